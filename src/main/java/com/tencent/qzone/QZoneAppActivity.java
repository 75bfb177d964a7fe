/*
 * Shows a list of eight web apps and, when one is selected, a WebView page in the same screen;
 * onCreate starts in list mode with the web area hidden. Listeners built in field initialisers for
 * the icons, top bar buttons, list clicks and web clients each receive this activity. Back in web
 * mode walks the WebView history and, at its start, returns to list mode. Back in list mode opens
 * the launcher.
 */
package com.tencent.qzone;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qq.UICore;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

import java.util.ArrayList;

public class QZoneAppActivity extends QZoneBaseActivity {
	LayoutInflater layoutInflater;
	LinearLayout webContainer;
	LinearLayout topBarLayout;
	ImageView backIcon;
	ImageView homeIcon;
	ImageView exitIcon;
	ImageView refreshIcon;
	ListView appListView;
	WebView webView;
	/**
	 * Entry i of appUrls, appIconIds and appNameIds describes the same app, so the three arrays
	 * must keep the same order and length, matching the adapter's itemCount of 8.
	 */
	public String [] appUrls = new String[]{
	        		"http://app54.z.qq.com/qzone_app/index.jsp?appid=353",
	        		"http://app54.z.qq.com/qzone_app/index.jsp?appid=347",  			
	        		"http://app54.z.qq.com/qzone_app/index.jsp?appid=345",
	        		"http://cw8.3g.qq.com/index.jsp?channel=qzone&g_ut=1&g_f=226",
	        		"http://app54.z.qq.com/love_qzone/love.jsp?",
	        		"http://blog17.z.qq.com/privblog/bloglist.jsp?",
	        		"http://blog17.z.qq.com/friend_article_list.jsp?",
	        		"http://blog17.z.qq.com/info_share/info_share_friend.jsp?dl=0&offset=0&type=share",
		};
	int [] appIconIds = new int [] {
				R.drawable.qzone_app_icon_1,
				R.drawable.qzone_app_icon_2,
				R.drawable.qzone_app_icon_3,
				R.drawable.qzone_app_icon_4,
				R.drawable.qzone_app_icon_5,
				R.drawable.qzone_app_icon_6,
				R.drawable.qzone_app_icon_7,
				R.drawable.qzone_app_icon_8,
				};
	int [] appNameIds = new int [] {
				R.string.qzone_app_name_1,
				R.string.qzone_app_name_2,
				R.string.qzone_app_name_3,
				R.string.qzone_app_name_4,
				R.string.qzone_app_name_5,
				R.string.qzone_app_name_6,
				R.string.qzone_app_name_7,
				R.string.qzone_app_name_8,
				};
	ArrayList urlHistory = null;
	boolean isWebShowing;
	private ViewGroupBarFacade topBar;
	public static String lastUrl = null;
	public QZoneAppActivity$MainAdapter adapter = null;
	/**
	 * One listener instance is set on all four icons, so it must tell them apart by the clicked
	 * view.
	 */
	private View.OnClickListener iconClickListener = new NavigationButtonListener(
			QZoneAppActivity.this);
	View.OnClickListener barLeftListener = new ConfirmExitListener(QZoneAppActivity.this);
	View.OnClickListener barRightListener = new CancelExitListener(QZoneAppActivity.this);
	private WebViewClient webViewClient = new  WebPageClient(this);
	private WebChromeClient webChromeClient = new WebProgressClient(this);
	
	
	@Override
	public boolean handleActivityResult(int arg0, int arg1, Intent intent) {
		
		if(arg1==464646){
			releaseData();
			this.setResult(464646);
			finish();
			return true;
		}
		return true;
	}

	
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display.getWidth();
		display.getHeight();
	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		layoutInflater = LayoutInflater.from(context);
		
        setContentView(R.layout.qzone_app);
        topBarLayout = ((LinearLayout)findViewById(R.id.top_bar_layout));
        webContainer = (LinearLayout)this.findViewById(R.id.block);
        
    	topBar = QZoneUIUtil.createBottomBar(context, handler);
    	// Bar element 0 gets the confirm listener and element 1 the cancel listener.
    	topBar.setElementClickListener(0, barLeftListener);
    	topBar.setElementClickListener(1, barRightListener);
    	
    	
    	topBarLayout.removeAllViews();
    	topBarLayout.addView(topBar.getContainer());
    	
    	
        webView = ((WebView)findViewById(R.id.webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(this.webViewClient );
        webView.setWebChromeClient(this.webChromeClient);
        
        
        urlHistory = new ArrayList();
		
        appListView = (ListView)findViewById(R.id.appList);
        adapter = new QZoneAppActivity$MainAdapter(this, this);
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new UrlItemClickListener(this));
        
        this.setTitle(" 应用");
        
		backIcon = (ImageView)this.findViewById(R.id.back_img);
		backIcon.setOnClickListener(this.iconClickListener);
		homeIcon = (ImageView)this.findViewById(R.id.home_img);
		homeIcon.setOnClickListener(this.iconClickListener);
		exitIcon = (ImageView)this.findViewById(R.id.exit_img);
		exitIcon.setOnClickListener(this.iconClickListener);
		refreshIcon = (ImageView)this.findViewById(R.id.refesh_img);
		refreshIcon.setOnClickListener(this.iconClickListener);
		
        webContainer.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        topBarLayout.setVisibility(View.VISIBLE);
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {    
			if ( appListView.getVisibility() == View.VISIBLE){
				
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(intent);
				
			} else	{
				if (webView.canGoBack()){
					webView.goBack();
				}else {
					// The page is replaced with blank content before switching back to list mode.
					webView.loadData(" ", "", "");
			        webContainer.setVisibility(View.GONE);
			        webView.setVisibility(View.GONE);
			        appListView.setVisibility(View.VISIBLE);
			        topBarLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// Back is consumed in both modes.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case 11:
			webView.reload();
			break;
		case 12:
			UICore core = UICore.getInstance();
			core.handleLogout();
			
			break;
		case 13:
            AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
            normalDia.setTitle("退出程序");
            normalDia.setIcon(R.drawable.qzone_info_icon);
            normalDia.setMessage("你确定要退出程序吗?");
            
            normalDia.setNegativeButton("取消",new NoOpDialogListener(this));
            normalDia.setNeutralButton("确定",new ClearAndExitListener(this));
            normalDia.create().show();
            break;
		default:
			return super.onOptionsItemSelected(item);
		}	
		return true;
	}
    

}
