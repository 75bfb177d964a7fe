/*
 * Shows a navigation list of links and opens the chosen one either through an external browser app
 * or in an in-tab WebView, switching the tab between list mode and page mode. The mode is simply
 * whether the static webView is null: showWebPage sets it, destroyWebView clears it, and onResume,
 * the back-key path, the menus, touch dispatch, configuration and tab changes all branch on it.
 * Links enter from onChildClick or from the "url" intent extra, and both go through openUrl. In
 * page mode a button panel slides in from the expand button, and hideRunnable, posted through
 * scheduleHide, collapses it after three seconds.
 */
package com.tencent.qq;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.URI;
import com.tencent.log.UploadDataHandle;
import com.tencent.qq.data.NavigationPageListAdapter;

import org.w3c.dom.Node;

/**
 * Browser tab hosted by MainActivity. It shows a navigation list and opens chosen links in its
 * own WebView, or in the QQ browser app when that is installed. webView is static, so every
 * instance shares one WebView until destroyWebView clears it.
 */
public class QQBrowserActivity extends QqActivity implements View.OnClickListener,
        Animation.AnimationListener, ExpandableListView.OnChildClickListener,
        TabHost.OnTabChangeListener {
    ImageView backButton;
    ImageView forwardButton;
    ImageView expandButton;
    ImageView iconView;

    View slideView;
    View footerView;
    TextView titleView;

    private Animation slideInAnimation;

    Animation slideOutAnimation;
    private View slidePanel;
    ProgressBar progressBar;
    static String lastUrl;
    /**
     * Posted by scheduleHide, and run directly when the expand button is tapped in its "collapse"
     * state.
     */
    private Runnable hideRunnable = new CollapseAnimationRunnable(this);
    private Handler handler;
    private ExpandableListView navigationList;
    public static WebView webView;
    private ImageView homeButton;
    private ImageView refreshButton;

    /**
     * Set by suspendWebView so the next onResume reopens lastUrl in a fresh page.
     */
    private static boolean pendingLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_browser);
        // When RestoreManager has restored a session, the whole list setup below is skipped, so
        // navigationList, handler and mainActivity stay unset for this instance.
        if (!restoreState(savedInstanceState)) {
            // 初始化主页
            navigationList = (ExpandableListView) findViewById(R.id.navigationList);
            navigationList.setAdapter(new NavigationPageListAdapter(this));
            navigationList.setOnChildClickListener(this); // 设置页面点击的监听
            // Group index 1 is the second group of the adapter, opened so its links show without a
            // tap.
            navigationList.expandGroup(1); // 打开该群组页
            handler = new Handler();
            // The tab is hosted inside MainActivity, so the parent activity is the one whose
            // window and tab content this class changes.
            mainActivity = (MainActivity) getParent();
            ResProvider.init(getResources());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 设置软键盘属性
        mainActivity.getWindow().setSoftInputMode(
                hasNoWebView() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 判断启动方式
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // 从链接启动
            openUrl(url);
            // Removing the extra keeps a later resume from opening the same link again.
            getIntent().removeExtra("url");
        } else if (lastUrl != null && pendingLoad) {
            pendingLoad = false;
            openUrl(lastUrl);
        }
    }

    private void scheduleHide(int delayMillis)
    {
        // Dropping any earlier post first keeps at most one hide queued, so each tap restarts the
        // full delay instead of stacking timers.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }

    private void openUrl(String url)
    {
        // With the external browser installed, the link goes to it as a VIEW action carrying this
        // task's id; any exception while starting it falls back to a plain ACTION_VIEW intent for
        // the system to resolve.
        if (currentConfiguration()) {
            // 使用QQ浏览器打开链接
            try {
                Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.putExtra("TASK_ID", getTaskId());
                intent.setFlags(0x800000);
                startActivity(intent);
            } catch (Exception ex) {
                // 出错时使用系统内建浏览器
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else {
            // 使用内置浏览器
            showWebPage(url);
        }
    }

    /**
     * Opens url in this tab's own WebView: the page replaces the navigation list and the tab
     * header, with the clients and the button panel of this activity.
     */
    private void showWebPage(String url)
    {
        // A new page layout and WebView are built on every call, and the static webView now points
        // at this one.
        View page = getLayoutInflater().inflate(R.layout.qq_browser_page, null);
        webView = (WebView) page.findViewById(R.id.browser_webview);
        // The clients and download listener are attached before loadUrl at the end, so they see
        // the very first request.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        backButton = (ImageView) page.findViewById(R.id.browser_back);
        forwardButton = (ImageView) page.findViewById(R.id.browser_forward);
        refreshButton = (ImageView) page.findViewById(R.id.browser_refresh);
        homeButton = (ImageView) page.findViewById(R.id.browser_home);
        expandButton = (ImageView) page.findViewById(R.id.browser_expand);
        for (View button : new View[] {backButton, forwardButton, refreshButton, homeButton, expandButton}) {
            button.setOnClickListener(this);
        }
        progressBar = (ProgressBar) page.findViewById(R.id.browser_progress);
        iconView = (ImageView) page.findViewById(R.id.browser_icon);
        titleView = (TextView) page.findViewById(R.id.browser_title);
        slidePanel = page.findViewById(R.id.browser_slide_panel);
        slideView = page.findViewById(R.id.browser_slide);
        // Both animations are reloaded with each page, since onDestroy drops them and the panel
        // views belong to the newly inflated page.
        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The tab content is cleared before the page becomes this activity's content.
        mainActivity.setTabContent((View) null);
        setContentView(page);
        webView.loadUrl(url);
    }

    /**
     * Returns true only when targetPackage is non-empty and the package manager knows that
     * package; NameNotFoundException leaves the result false, which sends openUrl to the in-tab
     * WebView.
     */
    public boolean currentConfiguration() {
        boolean found = false;
        if (targetPackage != null && !"".equals(targetPackage)) {
            try {
                getPackageManager().getApplicationInfo(
                        targetPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
                found = true;
            } catch (PackageManager.NameNotFoundException ex) { // 程序未安装
            }
        }
        return found;
    }

    private boolean hasNoWebView()
    {
        return webView == null;
    }

    /**
     * Stops loading, clears the cache including disk files, releases the WebView and nulls the
     * static field, which is what puts every branch that tests hasNoWebView back into list mode.
     */
    private void destroyWebView()
    {
        if (webView != null) {
            webView.stopLoading();
            // 清除缓存
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    private void showNavigation() {
        // 调整软键盘属性
        mainActivity.getWindow().setSoftInputMode(0x20);

        // 初始化并设置窗口内容
        destroyWebView();
        mainActivity.initTabContent();
        // the list still sits in the tab's first layout, which is not shown any more
        if (navigationList.getParent() != null) {
            ((ViewGroup) navigationList.getParent()).removeView(navigationList);
        }
        // setContentView would throw if the list still had a parent, which is why it is detached
        // first.
        setContentView(navigationList);
    }

    /**
     * Back-key handler called from QqActivity.onKeyDown: it first steps back in page history, then
     * returns from a page to the list, and only in list mode lets the base class move the task to
     * the background. Returning true consumes the key.
     */
    @Override
    protected boolean registerActivity() {
        boolean success = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            success = true;
        } else if (!hasNoWebView()) {
            showNavigation();
            success = true;
        } else {
            success = super.registerActivity();
        }
        return success;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // On each touch while a page is shown, child views laid into the WebView are removed and
        // focus is pulled back to it before normal dispatch.
        if (!hasNoWebView()) {
            webView.removeAllViewsInLayout();
            if (!webView.hasFocus()) {
                webView.requestFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy()
    {
        // webView is static, so destroying it here also ends the page for any other instance that
        // shares it.
        mainActivity = null;
        destroyWebView();
        if (navigationList != null) {
            navigationList.setAdapter((NavigationPageListAdapter) null);
            navigationList.setOnChildClickListener(null);
            navigationList = null;
        }
        backButton = null;
        forwardButton = null;
        refreshButton = null;
        homeButton = null;
        expandButton = null;

        progressBar = null;
        slidePanel = null;
        slideView = null;
        footerView = null;
        titleView = null;
        iconView = null;
        slideInAnimation = null;
        slideOutAnimation = null;

        super.onDestroy();
    }

    /**
     * Releases the WebView but marks the page pending, so onResume reopens lastUrl when this tab
     * comes back.
     */
    public void suspendWebView()
    {
        pendingLoad = true;
        destroyWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_browser_nav:
                showNavigation();
                break;
            case R.id.menu_browser_refresh:
                // onPrepareOptionsMenu disables this item in list mode, so it is only reachable
                // while a WebView exists.
                webView.reload();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.browser_menu, menu);
        super.setMenuPending(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.menu_browser_nav).setEnabled(!hasNoWebView());
        menu.findItem(R.id.menu_browser_refresh).setEnabled(!hasNoWebView());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void restartActivity()
    {
        Intent intent = new Intent(this, getClass());
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        intent.putExtras(bundle);
        finish();
    }

    public boolean shouldRetainState() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the tab content is cleared again so the page keeps the
        // whole tab area.
        if (!hasNoWebView()) {
            mainActivity.setTabContent((View) null);
        }
    }

    @Override
    public void onClick(View v)
    {
        UICore.vibrateOnClick(v);

        // Back, forward and refresh act on the page and restart the three-second timer that
        // collapses the panel.
        if (v == backButton) {
            webView.goBack();
            scheduleHide(3000);
        } else if (v == forwardButton) {
            webView.goForward();
            scheduleHide(3000);
        } else if (v == refreshButton) {
            webView.reload();
            scheduleHide(3000);
        } else if (v == homeButton) {
            showNavigation();
        } else if (v == expandButton) {
            // The expand button works as a three-state toggle keyed by its tag: "stop" stops the
            // page load, "collapse" hides the panel at once and cancels the pending hide, and any
            // other tag, including none, opens the panel.
            expandButton.clearAnimation();
            if ("stop".equals(expandButton.getTag())) {
                webView.stopLoading();
            } else if ("collapse".equals(expandButton.getTag())) {
                hideRunnable.run();
                handler.removeCallbacks(hideRunnable);
            } else {
                expandButton.setTag("collapse");
                expandButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.browser_expand));
                // Widening the panel's parent to fill the width makes room for the slide-in;
                // onAnimationEnd sets it back to wrap content.
                ViewGroup.LayoutParams slideParams = ((ViewGroup) slidePanel
                        .getParent()).getLayoutParams();
                slideParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                slidePanel.setVisibility(View.VISIBLE);
                slideView.startAnimation(slideInAnimation);
                scheduleHide(3000);
            }
        }
    }

    private MainActivity mainActivity;
    private final String targetPackage = "com.tencent.mtt";

    /**
     * The clients are built with this activity and are shared by every page showWebPage creates in
     * this instance.
     */
    private WebViewClient webViewClient = new BrowserWebViewClient(this);
    private WebChromeClient chromeClient = new BrowserChromeClient(this);
    private DownloadListener downloadListener = new BrowserDownloadListener(this);

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Each list child is a DOM node whose attributes carry the entry: name, url and an
        // optional session flag.
        Node item = (Node) parent.getExpandableListAdapter().getChild(
                groupPosition, childPosition);

        if (item.getAttributes().getNamedItem("name").getNodeValue()
                .equals("系统消息")) {
            // 系统消息
            startActivity(new Intent(this, MessageBox.class));
        } else {
            // 普通网页
            String url = item.getAttributes().getNamedItem("url")
                    .getNodeValue();

            // When session is "true", the url goes through Config.buildUrl; for a result under the
            // portal prefix only its tail from "&g_q=" is encoded and appended to the original
            // url, otherwise the built url replaces it. For example, a result ending in "&g_q=abc"
            // adds the encoded "&g_q=abc" to the listed url.
            Node titleNode = item.getAttributes().getNamedItem("session");

            if (titleNode != null && "true".equals(titleNode.getNodeValue())) {
                String newUrl = Config.buildUrl(url, 4, "");
                if (newUrl.startsWith("http://android.portal.example")) {
                    url += URI.encode(newUrl.substring(newUrl.indexOf("&g_q=")),
                            true);
                } else {
                    url = newUrl;
                }

            }

            // The link is reported before it is opened, with the final url after any session
            // rewrite.
            UploadDataHandle.checkReport("browser_link" + url, false);

            openUrl(url);
        }

        // Returning true tells the list the child click was handled.
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Undoes the expand branch of onClick: the panel's parent returns to wrap content and the
     * panel is removed from layout.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        ViewGroup.LayoutParams slideParams = ((ViewGroup) slidePanel
                .getParent()).getLayoutParams();
        slideParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        slidePanel.setVisibility(View.GONE);
    }

    @Override
    public void onTabChanged(String tabId) {
        // In list mode the tab header and content are rebuilt; in page mode they are cleared so
        // the page stays full size.
        if (hasNoWebView()) {
            mainActivity.initTabContent();
        } else {
            mainActivity.setTabContent((View) null);
        }
    }
}
