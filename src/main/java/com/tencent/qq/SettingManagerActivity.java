package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ui.ShowUserInfo;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqDialog.QqDialogBuilder;
import com.tencent.qq.widget.QqViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Settings screen. While resumed, its handler is published through activeHandler.
 */
public class SettingManagerActivity extends QqActivity implements
        View.OnClickListener {

    /**
     * Intent extra key. When true, onResume queues a refresh message after 10 ms.
     */
    public static String isSysKey = "isSys";

    /**
     * Cleared in onDestroy only if it still holds this instance's handler, so a newer instance's
     * handler survives.
     */
    private static Handler activeHandler = null;

    /**
     * The last status dialog shown. onDestroy cancels it if it is still showing.
     */
    static QqDialog settingDialog = null;

    private Handler handler = new SettingManagerHandler(this);

    private ColorStateList defaultTextColors;

    private ColorStateList defaultCheckBoxColors;

    /**
     * The four rows follow offline_types order, so that array needs at least four entries. Each
     * row is checked when the online status is 10, 40, 30 or 20 respectively.
     */
    public static void showSettingDialog(Context context) {

        QqDialogBuilder builder = new QqDialogBuilder(context);
        builder.setTitle(R.string.dialog_title_type_setting, R.drawable.qq_profile_online_type_icon);
        ListView lv = new ListView(context);
        lv.setItemsCanFocus(true);
        lv.setCacheColorHint(0);
        ArrayList list = new ArrayList();
        String terminal[] = context.getResources().getStringArray(
                R.array.offline_types);
        addDialogItem(list, R.drawable.qq_online_offline_icon, terminal[0],
                UICore.getQQ().getOnlineStatus() == 10);

        addDialogItem(list, R.drawable.qq_online_mobile_icon, terminal[1],
                UICore.getQQ().getOnlineStatus() == 40);

        addDialogItem(list, R.drawable.qq_online_pc_icon, terminal[2],
                UICore.getQQ().getOnlineStatus() == 30);

        addDialogItem(list, R.drawable.qq_online_cell_icon, terminal[3],
                UICore.getQQ().getOnlineStatus() == 20);

        SimpleAdapter adapter = new SimpleAdapter(context, list,
                R.layout.offline_item, new String[] {"img", "name","isChecked"}, new int[] {
                        R.id.imgstate, R.id.online_type_check_id,R.id.online_type_check_id});
        adapter.setViewBinder(new QqViewBinder());

        lv.setAdapter(null);
        lv.removeAllViewsInLayout();
        lv.setAdapter(adapter);

        builder.setCustomView(lv);
        builder.setPositiveButton(R.string.dialog_button_ok, new OfflineModeClickListener(lv,
                context));
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        QqDialog dialog = builder.create();
        dialog.show();
        settingDialog = dialog;

        // The dismiss listener is attached to the shown dialog after it is stored in
        // settingDialog.
        settingDialog.setOnDismissListener(new SettingDismissListener(context));

        // Posted rather than run inline, so it runs after this method returns and show() has been
        // called.
        Handler cbHandler = new Handler();
        cbHandler.post(new CheckBoxGroupSetup(lv));
    }

    private void onCheckBoxChanged(View v) {
        int id = v.getId();
        boolean isChecked = ((MyCheckBox) v).isChecked();
        switch (id) {
        // The stored flag and login flag are the inverse of the box. setupCheckBoxes inverts
        // flags[2] the same way; both places must change together.
        case R.id.tx_mana_check_start:
            UICore.getInstance().flags[2] = !isChecked;
            UICore.getQQ().setLoginFlag(!isChecked);
            Handler mtHandler = MainActivity.getMessageHandler();
            if (mtHandler != null) {
                mtHandler.sendEmptyMessage(36864);
            }
            break;

        case R.id.tx_mana_check_human:
            UICore.getInstance().flags[4] = isChecked;
            UICore.getQQ().setMuted(isChecked);
            mtHandler = MainActivity.getMessageHandler();
            if (mtHandler != null) {
                mtHandler.sendEmptyMessage(36864);
            }
            break;

        case R.id.tx_mana_check_vibrate:
            UICore.getInstance().setVibrateEnabled(isChecked);
            break;

        case R.id.tx_mana_check_sound:
            UICore.getInstance().setSoundEnabled(isChecked);
            updateOrientation();
            break;

        // The mask flag is the inverse of the box. Every filtered group gets flag 1 when the box is
        // checked and 0 otherwise.
        case R.id.tx_mana_check_receive_new_group_message:
            UICore.getQQ().setMaskFlag(!isChecked);
            byte groupFlag = (byte) (isChecked ? 1 : 0);
            for (QGroupInfoRecord qi : (Vector<QGroupInfoRecord>) UICore.getQQ().getFilteredGroups()) {
                UICore.getQQ().setGroupFlag(qi, groupFlag);
            }
            
            Handler mlHandler = ContactListActivity.currentConfiguration();
            if (mlHandler != null) {
                mlHandler.sendEmptyMessage(22);
            }
            break;

        case R.id.tx_mana_check_receive:
            UICore.getAccount().setReceiveEnabled(isChecked);
            break;

        default:
            break;
        }
    }

    /**
     * Keys must match the "from" array given to the SimpleAdapter.
     */
    private static void addDialogItem(List list, int imgid, String string, boolean b) {
        HashMap map = new HashMap();
        map.put("img", Integer.valueOf(imgid));
        map.put("name", string);
        map.put("isChecked", b);
        list.add(map);
    }

    public static Handler getActiveHandler() {
        return activeHandler;
    }

    final void scrollToSection() {
        ScrollView settingSv = (ScrollView) findViewById(R.id.tx_mana_main_tool);
        Rect visibleRect = new Rect();
        findViewById(R.id.tx_mana_options).getGlobalVisibleRect(visibleRect);
        int y = visibleRect.top;
        settingSv.scrollTo(0, y);
    }

    private void refreshHeader() {
        ImageView userHead = (ImageView) findViewById(R.id.avater_id);
        if (userHead != null) {
            // The avatar tier is level / 3 + 1; for example, level 7 gives tier 3.
            int lv = (int) (UICore.getQQ().getLevel() / 3 + 1);
            boolean isOnline = OffLineModeController.getInstance()
                    .isOnline();
            UICore.getQQ();
            userHead.setImageBitmap(ResProvider.getAvatar(lv, isOnline,
                    QQ.getUin()));
        }
        
        TextView userName = (TextView) findViewById(R.id.userName_id);
        if (userName != null) {
            userName.setText(UICore.getQQ().getDisplayName());
        }
    }

    final void refreshAll() {
        refreshHeader();
        setupButtons();
        setupCheckBoxes();
    }

    private void setupButtons() {
        TextView hBtnStatus = ((TextView) findViewById(R.id.human_btn_id));
        hBtnStatus.setText(UICore.getInstance().getCurrentStateText());

        TextView tvSign = (TextView) findViewById(R.id.name_sign_id);
        tvSign.setText(UICore.getQQ().getSignature());

        findViewById(R.id.bt_power).setOnClickListener(this);
        // Default colors are saved before the offline style changes them. The online branch
        // restores them only if they were captured earlier.
        if (!OffLineModeController.getInstance().isOnline()) {
            defaultTextColors = ((TextView) findViewById(R.id.tx_mana_name))
                    .getTextColors();
            OffLineModeController.getInstance().applyOffLineStyle(
                    findViewById(R.id.tx_mana_check_modify_myself),
                    R.id.tx_mana_name, this);
            OffLineModeController.getInstance().applyOffLineStyle(
                    findViewById(R.id.tx_mana_check_modify_myself),
                    R.id.name_sign_id, this);
            OffLineModeController.getInstance().applyOffLineStyle(
                    findViewById(R.id.group_manage),
                    R.id.manage_group_txt_id, this);
        } else {
            View v = findViewById(R.id.tx_mana_check_modify_myself);
            v.setOnClickListener(this);
            if (!v.isEnabled()) {
                v.setClickable(true);
                v.setEnabled(true);
                if (defaultTextColors != null) {
                    TextView t = (TextView) v.findViewById(R.id.tx_mana_name);
                    t.setTextColor(defaultTextColors);
                }
            }
        }

        findViewById(R.id.tx_mana_info).setOnClickListener(this);
    }

    private void setupCheckBoxes() {
        MyCheckBox checkBox;
        // tx_mana_check_start
        checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_start));
        if (UICore.getInstance().flags != null) {
            checkBox.setChecked(!UICore.getInstance().flags[2]);
        }
        checkBox.setOnClickListener(this);

        // tx_mana_check_human
        checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_human));
         if (UICore.getInstance().flags != null) {
         checkBox.setChecked(UICore.getInstance().flags[4]);
         }
         checkBox.setOnClickListener(this);
         
         checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_vibrate));
         checkBox.setChecked(UICore.getInstance().isVibrateEnabled());
         checkBox.setOnClickListener(this);

         checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_sound));
         checkBox.setChecked(UICore.getInstance().isSoundEnabled());
        
         checkBox.setOnClickListener(this);
         
        checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_receive_new_group_message));
         // Shown inverted, matching the write in onCheckBoxChanged.
         checkBox.setChecked(!(UICore.getQQ().isMaskFlag()));
         checkBox.setOnClickListener(this);

        // This box stays disabled while offline.
        if (!OffLineModeController.getInstance().isOnline()) {
            if (checkBox.isEnabled()) {
                defaultCheckBoxColors = checkBox.getTextColors();
            }
            checkBox.setEnabled(false);
            checkBox.setTextColor(getDisableColor());
        } else if (!checkBox.isEnabled()) {
            checkBox.setEnabled(true);
            if (defaultCheckBoxColors != null) {
                checkBox.setTextColor(defaultCheckBoxColors);
            }
        }

        checkBox = ((MyCheckBox) findViewById(R.id.tx_mana_check_receive));
        // Shown checked when bit 0x400 of getSelfFlags() is set, which setReceiveEnabled writes.
        checkBox.setChecked(((UICore.getAccount().getSelfFlags() 
                & 0x400)!=0));
        checkBox.setOnClickListener(this);

        findViewById(R.id.theme_bar).setOnClickListener(this);

        findViewById(R.id.group_manage).setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Vibration fires once per touch, on ACTION_DOWN. The event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            UICore.vibrateOnClick(getWindow().getCurrentFocus());
        }
        return Boolean.valueOf(super.dispatchTouchEvent(ev));
    }

    public void onClick(View v) {
        UICore.vibrateOnClick(v);

        switch (v.getId()) {

        case R.id.bt_power:
            try {
                showSettingDialog(this);
            } catch (Exception e) {
            }
            break;
        case R.id.tx_mana_check_modify_myself:
            Intent meAct = new Intent(this, SignatureSettingActivity.class);
            startActivity(meAct);
            break;

        case R.id.tx_mana_info:
            // open new activity,
            Intent intent = new Intent(this, ShowUserInfo.class);
            UICore.getQQ();
            intent.putExtra("uin", QQ.getUin());
            startActivity(intent);
            break;

        case R.id.group_manage:
            Intent intent2 = new Intent(this,
                    FriendGroupManagerListActivity.class);
            intent2.putExtra("type", 1);
            startActivity(intent2);
            // This screen closes after opening group management.
            finish();
            break;
        case R.id.theme_bar:
            startActivity(new Intent(this, ThemeSettingActivity.class));
            break;

        // check boxes
        default:
            try {
                onCheckBoxChanged(v);
            } catch (Exception e) {
                ((MyCheckBox) v).setChecked(!((MyCheckBox) v).isChecked());
            }
            break;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View innerContent = factory.inflate(R.layout.qq_manager_layout, null);
        View mgrView = this.composeLayout(
                -1,
                this.createTitleView(getString(R.string.title_settings)),
                -1, innerContent,
                -1, this.createDefaultBar());
        setContentView(mgrView);

    }

    protected void onDestroy() {
        // Clears only its own registration, then drops pending 36864 messages before the handler
        // reference is released.
        if (activeHandler == handler) {
            activeHandler = null;
        }
        if (null != handler) {
            handler.removeMessages(36864);
            handler = null;
        }
        if(null != settingDialog && settingDialog.isShowing()){
            settingDialog.cancel();
        }
        settingDialog = null;    
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Published before refreshAll so messages sent during the refresh reach this screen.
        activeHandler = handler;
        refreshAll();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isSysSetting = extras.getBoolean(isSysKey);
            if (isSysSetting) {
                Handler handler = new SettingRefreshHandler(this);
                handler.sendEmptyMessageDelayed(0, 10);
            }
        }
    }

}
