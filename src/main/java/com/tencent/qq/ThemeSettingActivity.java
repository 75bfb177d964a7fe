package com.tencent.qq;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.tencent.qq.skindownload.SkinlistItem;
import com.tencent.qq.utils.Tools;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqProgressDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Theme screen: row 0 is the default skin, row n is skinList[n-1] from the skin list that
 * SkinDownLoad fetches (skinconfig.xml). A skin is an apk package named "qq.skin.*"; rows show
 * whether it is installed (2, selectable), downloaded but not installed (1), not downloaded (0) or
 * unavailable without a storage card (3). Choosing an installed skin stores it and restarts the
 * screens through SkinEngine.
 */
public class ThemeSettingActivity extends QqActivity {
    /** Skin list parsed by DownloadProcessor; null until the first list has been read. */
    public static ArrayList skinList;
    /** skinList index of the skin being downloaded or installed. */
    public static int selectedIndex = 0;
    /** Target file of the running skin download (DlHttpCmd.download writes here). */
    public static String skinName;
    /** Set when the screen opens; the first list shown then checks for a newer list once. */
    public static boolean initialized = false;

    private static final String PREFS = "QQSharePrefs";
    private static final String UPDATE_TIME_KEY = "skin_list_update_time";
    /** The skin list is fetched again at most once a day. */
    private static final long UPDATE_INTERVAL = 24L * 60 * 60 * 1000;

    /** Directory the skin packages are downloaded to. */
    String skinDir;
    /** Rows for ThemeListAdapter: "img" the preview drawable, "skin" the title. */
    ArrayList skinItems = new ArrayList();
    /** Status of each skinList entry as last drawn by the adapter. */
    int[] itemPositions;
    ThemeListAdapter skinAdapter;
    Thread downloadThread;

    final ThemeDownloadHandler downloadCallback = new ThemeDownloadHandler(this);
    /** Shows the list (message 0) and starts a download once its address is known (message 1). */
    final Handler initHandler = new ThemeSettingHandler2(this);
    final Handler reloadHandler = initHandler;
    /** Redraws the rows after a package was installed or removed elsewhere. */
    private final Handler refreshHandler = new ThemeRefreshHandler(this);
    /** Completion of a skin download: 0 done, -1 failed. */
    private final Handler downloadDoneHandler = new ThemeSettingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinDir = Tools.getSdCardDir().getPath() + File.separator + "Tencent" + File.separator
                + "QQ" + File.separator + "skin";
        new File(skinDir).mkdirs();

        ListView list = new ListView(this);
        skinAdapter = new ThemeListAdapter(this);
        list.setAdapter(skinAdapter);
        list.setOnItemClickListener(new ThemeItemClickListener(this));
        setContentView(composeLayout(-1, createTitleView("主题设置"), -1, list, -1,
                createConfirmBar(new ThemeCloseClickListener(this))));

        initialized = true;
        refreshSkinList();
        initHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the package installer: statuses may have changed.
        if (skinList != null) {
            itemPositions = null;
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        initHandler.removeMessages(0);
        initHandler.removeMessages(1);
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
        super.onDestroy();
    }

    /** Package name of row position; row 0 is "default". */
    String getSkinName(int position) {
        if (position == 0 || skinList == null || position > skinList.size()) {
            return "default";
        }
        return ((SkinlistItem) skinList.get(position - 1)).getPackageName();
    }

    /** The skin currently stored as chosen. */
    String getSelectedSkinName() {
        return getSharedPreferences(PREFS, 0).getString("skin", "default");
    }

    /** Status of row position (1..skinList.size()): 0 to download, 1 to install, 2 installed, 3 unavailable. */
    int getSkinStatus(int position) {
        SkinlistItem item = (SkinlistItem) skinList.get(position - 1);
        if (isInstalled(item.getPackageName())) {
            return 2;
        }
        if (!"mounted".equals(Tools.getStorageState())) {
            return 3;
        }
        if (getSkinFile(item).exists()) {
            return 1;
        }
        return 0;
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private File getSkinFile(SkinlistItem item) {
        String[] s = item.getFileName().split("/");
        return new File(skinDir + File.separator + s[s.length - 1]);
    }

    /** Rebuilds the rows from skinList and redraws them. */
    void refreshSkinList() {
        skinItems.clear();
        HashMap row = new HashMap();
        row.put("img", getResources().getDrawable(R.drawable.skin_default_bg));
        row.put("skin", "默认皮肤");
        skinItems.add(row);
        if (skinList != null) {
            for (int i = 0; i < skinList.size(); i++) {
                SkinlistItem item = (SkinlistItem) skinList.get(i);
                row = new HashMap();
                row.put("img", new BitmapDrawable(getResources(), item.getIcon()));
                row.put("skin", item.getTitle());
                skinItems.add(row);
            }
        }
        itemPositions = null;
        skinAdapter.notifyDataSetChanged();
    }

    boolean isSkinUpdateNeeded() {
        long last = getSharedPreferences(PREFS, 0).getLong(UPDATE_TIME_KEY, 0L);
        return System.currentTimeMillis() - last > UPDATE_INTERVAL;
    }

    void saveUpdateTimestamp() {
        getSharedPreferences(PREFS, 0).edit().putLong(UPDATE_TIME_KEY, System.currentTimeMillis())
                .commit();
    }

    /**
     * Runs off the UI thread: the skin item lists its download directories separated by ";"; the
     * first one that answers for the file gives the address. Null when none answers.
     */
    String getDownloadUrl(int index) {
        SkinlistItem item = (SkinlistItem) skinList.get(index);
        String dirs = item.getDownloadDir();
        if (dirs == null) {
            return null;
        }
        String[] candidates = dirs.split(";");
        for (int i = 0; i < candidates.length; i++) {
            if (Thread.interrupted()) {
                return null;
            }
            String url = candidates[i] + item.getFileName();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("HEAD");
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
                    return url;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /** Downloads url into skinName with a progress dialog; ThemeSettingHandler gets the result. */
    void downloadSkin(String url) {
        SkinlistItem item = (SkinlistItem) skinList.get(selectedIndex);
        int maxK = 0;
        try {
            maxK = Integer.parseInt(item.getSize().replaceAll("[^0-9]", ""));
        } catch (Exception e) {
        }
        QqProgressDialog dialog = new QqProgressDialog(this, url, downloadDoneHandler,
                R.layout.progress_dialog, R.string.sdcard_title, 3, "正在下载 " + item.getTitle(), "后台下载",
                "取消", maxK);
        dialog.setFileName(skinName);
        dialog.setNegativeListener(new ThemeProgressClickListener(this));
        dialog.show();
    }

    /** Hands the downloaded package of skinList[index] to the system installer. */
    void installSkin(int index) {
        if (skinList == null || index < 0 || index >= skinList.size()) {
            return;
        }
        File file = getSkinFile((SkinlistItem) skinList.get(index));
        if (!file.exists()) {
            showDownloadConfirmDialog(index);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /** Asks to switch to the installed skin pkgName; the screens restart with it. */
    void showDownloadDialog(String pkgName) {
        QqDialog dialog = new QqDialog(this, R.string.sdcard_title, 1, "是否使用此皮肤？切换后界面将重新启动。", "确定", "取消");
        dialog.setPositiveListener(new ThemeApplyClickListener(this, pkgName));
        dialog.show();
    }

    /** Asks to download skinList[index]. */
    void showDownloadConfirmDialog(int index) {
        SkinlistItem item = (SkinlistItem) skinList.get(index);
        QqDialog dialog = new QqDialog(this, R.string.sdcard_title, 1, "下载皮肤“" + item.getTitle() + "”（"
                + item.getSize() + "）？", "下载", "取消");
        dialog.setDismissOnClick(false);
        dialog.setPositiveListener(new ThemeDownloadClickListener(this, dialog, index));
        dialog.setNegativeListener(new ThemeCancelClickListener(this));
        dialog.setKeyBackButton(dialog.getNegativeButton());
        dialog.show();
    }

    /**
     * The skin download finished: offers to install it. The package file stays in skinDir until
     * the skin is uninstalled (see SkinPackageRemovedReceiver).
     */
    void showDeleteSkinDialog() {
        itemPositions = null;
        skinAdapter.notifyDataSetChanged();
        QqDialog dialog = new QqDialog(this, R.string.sdcard_title, 1, "皮肤下载完成，是否立即安装？", "安装", "取消");
        dialog.setPositiveListener(new ThemeSettingClickListener(this));
        dialog.show();
    }

    /** Fetching the skin list failed: retry or close the screen. */
    void showRestartDialog() {
        QqDialog dialog = new QqDialog(this, R.string.sdcard_title, 0, "获取皮肤列表失败，是否重试？", "重试", "关闭");
        dialog.setPositiveListener(new ThemeRetryClickListener(this));
        dialog.setNegativeListener(new ThemeCloseClickListener(this));
        dialog.show();
    }
}
