/*
 * Base activity for the app's screens. It builds three-slot screens and confirm or cancel bars,
 * registers the current activity with UICore and OffLineModeController on both create and resume,
 * and resets offline state when that mode is on. The back key goes through registerActivity, which
 * subclasses such as QQBrowserActivity override, and the search key is blocked unless suppressKey
 * and UICore's foreground flag are both set. Starts of the app's own components are marked so that
 * in-app navigation does not trigger onUserLeaveHint.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.widget.QqToast;

public class QqActivity extends QqMenuActivity {
    protected boolean active = true;

    /**
     * Builds a three-slot screen. Each slot takes a layout id, or the given view when the id is
     * -1. A null top view hides the top container, and the bottom slot is filled only when the
     * frame has one and a bottom view is given.
     */
    public View composeLayout(int id1, View id1_content, int id2, View id2_content, int id3, View id3_content)
    {
        // 设置滚动列表的效果
        if (id2_content instanceof ListView) {
            // Only a ListView in the middle slot gets the shared page selector; other views are
            // left unchanged.
            ListView list = (ListView) id2_content;
            list.setSelector(getResources().getDrawable(R.drawable.page_list_selector));
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View id1_view = id1_content;
        View id2_view = id2_content;
        View id3_view = id3_content;
        // -1 means "no layout id", so the view passed beside it is used as given, possibly null.
        if (id1 != -1) {
            id1_view = inflater.inflate(id1, null); // 屏幕上面
        }
        if (id2 != -1) {
            id2_view = inflater.inflate(id2, null); // 中间
        }
        if (id3 != -1) {
            id3_view = inflater.inflate(id3, null); // 底部
        }

        View content = inflater.inflate(R.layout.page_frame, null); // 这里是界面的底层框架
        ViewGroup id1Container = (ViewGroup) content.findViewById(R.id.id1_container);
        ViewGroup id2Container = (ViewGroup) content.findViewById(R.id.id2_container);
        ViewGroup id3Container = (ViewGroup) content.findViewById(R.id.id3_container);

        // Top and bottom slots fill the width at their own height, while the middle slot fills the
        // rest of its container.
        ViewGroup.LayoutParams matchParentWidth = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 开始填充容器
        if (id1_view == null) {
            id1Container.setVisibility(View.GONE);
        } else {
            id1Container.addView(id1_view, matchParentWidth);
        }
        // The frame may lack a bottom container, so both the container and the view are checked
        // before the bottom slot is shown.
        if (id3Container != null && id3_view != null) {
            id3Container.addView(id3_view, matchParentWidth);
            id3Container.setVisibility(View.VISIBLE);
        }
        id2Container.addView(id2_view, layout_params);
        return content;
    }

    public View createTitleView(String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView titleView = (TextView) inflater.inflate(R.layout.title_text, null);
        titleView.setText(title);
        return titleView;
    }

    public View createDefaultBar() {
        // The confirm bar's button is given a CloseActivityClickListener built with this activity.
        return createConfirmBar(new CloseActivityClickListener(this));
    }

    public View createConfirmBar(View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View defaultBar = inflater.inflate(R.layout.confirm_bar, null);
        defaultBar.findViewById(R.id.confirm).setOnClickListener(listener);
        return defaultBar;
    }

    public View createCancelBar(View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View cancelBar = inflater.inflate(R.layout.cancel_bar, null);
        cancelBar.findViewById(R.id.cancel).setOnClickListener(listener);
        return cancelBar;
    }

    protected boolean restoreState(Bundle savedInstanceState)
    {
        // Returns true when RestoreManager restored this activity; subclasses use that to skip
        // their first-time setup.
        return RestoreManager.getInstance().tryRestore(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the online status is written; super is not called, so the framework's own view
        // state does not go into outState.
        RestoreManager.getInstance().saveOnlineStatus(outState);
        QLog.flush();
    }

    /**
     * Default back action: inside MainActivity the whole task moves to the background and true
     * reports the key as handled; otherwise false lets onKeyDown pass the key on.
     */
    protected boolean registerActivity()
    {
        boolean isSuccess = false;
        Activity parent = getParent();
        if (parent instanceof MainActivity) {
            parent.moveTaskToBack(true); // 把该activity放到后台
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public void onUserLeaveHint()
    {
        UICore.getInstance().showActivityNotification(this, false);
    }

    public static void showToast(Activity activity, int duration, String message)
    {
        try {
            // The toast from QqToast is reused with a custom view; the duration argument only
            // chooses the icon and every toast shows for LENGTH_LONG.
            Toast toast = QqToast.showToast(activity, null, 0, true);
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_with_picture, null);
            TextView textView = (TextView) view.findViewById(R.id.toast_text);
            textView.setText(message);
            ImageView picture = (ImageView) view.findViewById(R.id.toast_picture);
            // 0 with a network-error message shows the alert icon, 1 the notice icon and 6 the
            // warning icon; any other value keeps the layout's own picture.
            if (duration == 0 && message.startsWith("网络错误")) {
                picture.setImageResource(R.drawable.icon_alert);
            } else if (duration == 1) {
                picture.setImageResource(R.drawable.toast_icon_notice);
            } else if (duration == 6) {
                picture.setImageResource(R.drawable.toast_icon_warning);
            }
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both controllers are pointed at this activity before super.onCreate so they already
        // refer to it while the screen is created.
        OffLineModeController.getInstance().setContext((Context) this);

        // 设为当前界面
        UICore.getInstance().setContext(this);

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which subclasses call after this
        // method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (UICore.getInstance().isOffLineMode()) { // 如果是离线模式，则继续处理
            UICore.getInstance().resetState();
        }
        // The hardware volume keys then change the music stream while this activity is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 改变当前音量控制的类型
    }

    /**
     * Reset to false on every resume, so the search key stays blocked until something sets it
     * again.
     */
    public static boolean suppressKey = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean valid = true;
        // 未允许时屏蔽搜索键
        if (keyCode == KeyEvent.KEYCODE_SEARCH && (!suppressKey || !UICore.getInstance().foreground)) {
            valid = false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the first press of the back key runs registerActivity, and a handled press is
            // consumed; auto-repeat presses are always consumed.
            if (event.getRepeatCount() == 0) {
                valid = !registerActivity();
            } else {
                valid = false;
            }

        }

        if (valid) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    protected void onResume()
    {
        // Resume repeats the onCreate registration so UICore and the offline controller point at
        // whichever activity came to the front.
        suppressKey = false;
        super.onResume();

        OffLineModeController.getInstance().setContext((Context) this);
        UICore.getInstance().setContext(this);
        if (UICore.getInstance().isOffLineMode()) { // 如果是离线模式，则继续处理
            UICore.getInstance().resetState();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Offline-mode dialogs are dismissed before the activity is destroyed.
        OffLineModeController.getInstance().dismissAllDialogs();
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {

        ComponentName component = intent.getComponent();
        if (component != null) {
            if (component.getPackageName().startsWith("com.tencent.qq")) {

                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint on this activity, so opening
                // the app's own screens does not call showActivityNotification; intents without an
                // explicit component are left unchanged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            }
        }
        super.startActivityForResult(intent, requestCode);
    }
}
