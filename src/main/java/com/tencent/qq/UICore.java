/*
 * Central singleton that links the Android UI layer to the QQ core object. getQQ creates that
 * object on first use through initAccount, which also loads resources, restores settings and
 * registers the screen and alarm receiver. attachHandler passes one Handler to the three UI event
 * handlers. The rest of the class posts status-bar notifications for buddy, group, system and
 * running-state events, drives the captcha and confirm dialogs during login, plays alerts, handles
 * exit and logout, and writes files. Almost every method reads the shared context field, so
 * setContext must run before getQQ is first called and before any dialog or notification method.
 * The static messageState field carries the login-verification step from one handleLoginResult
 * call to the next.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.core.config.UIInterface4ADConfig;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.QQManager;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.coreui.ConfigDialog;
import com.tencent.gqq2010.utils.coreui.Form;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.qq.ui.ChatHeader;
import com.tencent.qq.ui.EmoWindow;
import com.tencent.qq.utils.Tools;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the ad-configuration interface; only showDialog has a body among its callbacks, and
 * the rest of the class is shared UI plumbing used as a singleton.
 */
public class UICore implements UIInterface4ADConfig {
    Toast localToast = null;
    /**
     * Id of the chat opened by the last buddy message notification.
     */
    public long chatId = 0;
    /**
     * Type of the chat opened by the last buddy message notification.
     */
    public int chatType = 0;
    /**
     * Fetched once by setupAlarms; its null check there also guards creating the wake-up and
     * suspend pending intents, so they are built only on the first call.
     */
    AlarmManager alarmManager = null;
    /**
     * Broadcast sent when the device should wake up.
     */
    PendingIntent wakeupIntent;
    /**
     * Broadcast sent when the device should suspend.
     */
    PendingIntent suspendIntent;
    PowerManager.WakeLock wakeLock = null;

    /**
     * Built when the class loads, so getInstance normally returns this object; getInstance and
     * attachHandler build a new one only if the field has become null.
     */
    private static UICore instance = new UICore();

    /**
     * Filled by the settings screen; saveGlobalSetting reads only indexes 2 and 4 and does nothing
     * while the array is null.
     */
    public boolean[] flags;


    /**
     * Set to 120000 ms by setupAlarms, next to suspendInterval at 60000 ms.
     */
    int wakeInterval;
    int suspendInterval;

    /**
     * Set through setService; when non-null, showRunningNotification posts the running
     * notification through it instead of directly through the NotificationManager.
     */
    private QQService_2 service;
    public BasicUIHandler basicUIHandler;
    public GroupUIHandler groupUIHandler;
    public SmsEventHandler smsEventHandler;
    /**
     * Looked up lazily by getNetworkInfo and then kept for later calls.
     */
    private ConnectivityManager connectivityManager;
    /**
     * The context the current inputDialog was built for; showPictureDialog rebuilds the dialog
     * whenever context differs from it, and setContext clears it to force that rebuild.
     */
    private Context lastContext;
    public Vector chatList;
    public Vector groupList;
    /**
     * The current UI context.
     */
    Context context;

    /**
     * Created lazily by initAccount through QQManager; getQQ is the usual way to reach it because
     * it triggers that creation.
     */
    private QQ qq;
    private boolean tickEnabled = false;
    private int retryCount = 0;
    private long timestamp = 0;
    /**
     * Keeps initAccount from running its setup twice; getQQ resets it to false when qq is missing
     * so the full setup runs again.
     */
    private boolean initialized = false;

    public boolean foreground = false;
    public boolean hidden = false;
    public boolean enabled = true;
    public boolean alive = false;
    private boolean stopped = false;
    private int mode = 1;
    /**
     * Number of buddy messages notified since the last reset.
     */
    int unreadCount = 0;
    /**
     * Stored by showLoginRequired together with loginPending when the login prompt goes to a
     * notification instead of a screen.
     */
    public String errorMessage;
    public ChatHeader chatHeader = null;
    public boolean loginPending = false;
    private boolean loggedOut = false;
    boolean updating = false;
    Runnable refreshTask = new UICoreMonitorRunnable(this);
    QqDialog confirmDialog;
    QqDialog inputDialog;
    /**
     * Set when playAlert starts a sound; while it is true, playAlert skips starting another player
     * so sounds don't overlap.
     */
    boolean playing;
    MediaPlayer mediaPlayer;

    private Handler uiHandler = null;

    private Vibrator vibrator;

    /**
     * Vibrator pattern of alternating off and on times in milliseconds, starting with a 100 ms
     * delay; playAlert passes -1 as the repeat index so it plays once.
     */
    long[] vibratePattern = {100, 200, 200, 200, 100};
    /**
     * Receives message 0 1500 ms after playAlert starts a sound; clearNotifications removes any
     * pending message 0.
     */
    Handler stopHandler = new WakeLockReleaseHandler(this);

    static ProgressHandler helper;
    /**
     * When this equals 9, showLoginRequired doesn't open the login screen in the online case.
     */
    public static int statusCode = 0;
    public static UpdateManager updateManager = new UpdateManager();
    /**
     * Shared toast reused by showToastText so repeated calls change its text instead of stacking
     * new toasts; cancelToast clears it.
     */
    public static Toast toast = null;
    boolean offLine = false;
    /**
     * Step of the login verification exchange read by handleLoginResult: 0 before the first
     * captcha, 1 after one was shown, 2 when a confirm dialog may follow; showPictureDialog resets
     * it to 0 when a new picture arrives.
     */
    public static byte messageState = 0;

    QqDialog offlineDialog;

    /**
     * Registered on the application context by setupAlarms for screen on/off and the two custom
     * wake-up and suspend actions.
     */
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    /**
     * Stores the service on the singleton; onAttach is called only for a non-null service, so
     * passing null just detaches it.
     */
    public static void setService(QQService_2 service) {
        instance.service = service;
        if (service != null) {
            service.onAttach();
        }
    }

    public void onStart() {
    }

    public static UICore getInstance() {
        if (instance == null) {
            instance = new UICore();
        }
        return instance;
    }

    public static QQ getAccount() {
        return getQQ();
    }

    /**
     * Unlike getQQ, this doesn't create the QQ object, so it can test for an account without side
     * effects.
     */
    public static boolean isAccountMissing() {
        return instance == null || instance.qq == null;
    }

    public static QQService_2 getService() {
        return instance.service;
    }

    /**
     * Goes through getQQ, so the QQ object is created and initialized first if it doesn't exist
     * yet, then stopped.
     */
    public void refreshAccount() {
        getQQ().stop();
    }

    public boolean isOffLineMode() {
        return offLine;
    }

    /**
     * Without a QQ object sound counts as enabled, while isVibrateEnabled returns false; both
     * otherwise read settings 8 and 9.
     */
    public boolean isSoundEnabled() {
        return qq != null ? qq.isSettingEnabled(8) : true;
    }

    public boolean isVibrateEnabled() {
        return qq == null ? false : qq.isSettingEnabled(9);
    }

    /**
     * Writes setting 8 as 0 when passed true and 1 when passed false; qq must already exist, as no
     * null check is made.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled) {
            qq.setSetting(8, (short) 0);
        } else {
            qq.setSetting(8, (short) 1);
        }
    }

    /**
     * Same encoding as setSoundEnabled, applied to setting 9.
     */
    public void setVibrateEnabled(boolean vibrateEnabled) {
        if (vibrateEnabled) {
            qq.setSetting(9, (short) 0);
        } else {
            qq.setSetting(9, (short) 1);
        }
    }

    /**
     * Returns the QQ object only if it was created before, else null.
     *
     * @return the QQ object or null
     */
    public static QQ peekQQ() {
        return instance.qq;
    }

    /**
     * Feeds the current values of settings 8 and 9 back through the setters; initAccount calls it
     * right after qq is created.
     */
    private void restoreSettings() {
        setSoundEnabled(qq.isSettingEnabled(8));
        setVibrateEnabled(qq.isSettingEnabled(9));
    }

    /**
     * Applies the login options changed on the settings screen; flags holds them in the order
     * OffLineModeController fills it (autoLogin, rememberPwd, streamSvr, connectByIP, hidePresence).
     */
    public void saveGlobalSetting() {
        // Index 2 goes to setLoginFlag and index 4 to setMuted; the other entries of flags are not
        // used here.
        if (flags != null) {
            getQQ().setLoginFlag(flags[2]);
            getQQ().setMuted(flags[4]);
        }
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public Handler getHandler() {
        return uiHandler;
    }

    private void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Hands the given handler to this instance and to all UI event handlers.
     */
    public static void attachHandler(Handler handler) {
        // Makes sure all three event handlers exist before setHandler is called on them; a fresh
        // instance gets new handlers, and an existing one gets them again if any is missing.
        if (instance == null) {
            instance = new UICore();
            instance.initHandlers();
        } else if (instance.basicUIHandler == null || instance.groupUIHandler == null
                || instance.smsEventHandler == null) {
            instance.initHandlers();
        }
        instance.setUiHandler(handler);
        instance.basicUIHandler.setHandler(handler);
        instance.groupUIHandler.setHandler(handler);
        instance.smsEventHandler.setHandler(handler);
        // Message 65 tells the new handler it has been attached; a null handler just clears the
        // references.
        if (handler != null) {
            handler.sendEmptyMessage(65);
        }
    }

    /**
     * Gives a 20 ms buzz when the vibrate setting is on; needs a non-null context to reach the
     * vibrator service.
     */
    public static void vibrateOnClick(View view) {
        if (getInstance().isVibrateEnabled()) {
            ((Vibrator) getInstance().context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The screen that currently holds the UI context (set through setContext).
     */
    public Context getCurrentActivity() {
        return context;
    }

    /** The core facade; controllers are reached through it. */
    public static QQ getCore() {
        return getQQ();
    }

    public static QQ getEngine() {
        return getQQ();
    }

    public static QQ getBuddyManager() {
        return getQQ();
    }

    public static QQ getSelf() {
        return getQQ();
    }

    public static QQ getFileManager() {
        return getQQ();
    }

    /**
     * Hides the soft keyboard of the current screen.
     */
    public static void hideSoftKeyboard() {
        // Works only when the current context is an Activity with a focused view, since the
        // keyboard is hidden through that view's window token.
        Context ctx = getInstance().context;
        if (ctx instanceof Activity) {
            View focus = ((Activity) ctx).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows the time of day for a timestamp from today and the date otherwise, using the locale
     * formats of the current context.
     */
    private CharSequence currentTimeText() {
        long currentTimeMillis = System.currentTimeMillis();
        Date currentDate = new Date(currentTimeMillis);
        String dateString;

        if (DateUtils.isToday(currentTimeMillis)) {
            dateString = DateFormat.getTimeFormat(context).format(currentDate);
        } else {
            dateString = DateFormat.getDateFormat(context).format(currentDate);
        }
        return dateString;
    }

    /**
     * Cancel all notifications of currently displayed buddy, group or sms notifications.
     */
    final void cancelNotifications() {
        // Resets the chat pointed to by the last buddy notification, then cancels the running
        // notification through the service and clears everything else; each step has its own try
        // so a failure in the first still lets cancelAll run.
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            chatId = 0;
            chatType = 0;
            try {
                getInstance();
                if (getService() != null) {
                    getInstance();
                    getService().cancelNotification(notificationManager, R.drawable.notify_id_running);
                }
            } catch (Exception e) {
            }

            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The context must be an Activity. On the login progress screen this returns to a fresh
     * LoginActivity and closes the progress screen; elsewhere OffLineModeController does the
     * logout.
     */
    final void logout() {
        getQQ().logout();
        ((Activity) context).getIntent().getExtras();
        if ((Activity) context instanceof LoginProcessActivity) {
            Intent i_login = new Intent(context, LoginActivity.class);
            i_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i_login);
            ((Activity) context).finish();
        } else {
            OffLineModeController.getInstance().logout();
        }
    }


    /**
     * Dismisses any captcha or confirm dialog first so only the disconnect prompt stays on screen,
     * and pauses the network before showing it.
     */
    private void showForceLogout() {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        getQQ().pauseNetwork();
        offlineDialog = new QqDialog(context, R.string.prompt_title, 1,
                context.getResources().getString(R.string.network_disconnected), context.getResources().getString(R.string.button_confirm), null);
        offlineDialog.setPositiveListener(new PanelCloseClickListener(this));
        offlineDialog.show();
    }

    /**
     * Sets up the wake-up and suspend broadcasts and listens for screen and alarm events.
     */
    private void setupAlarms() {
        // Called from initAccount once per initialization; the receiver is registered again on
        // each call, while the pending intents are built only once.
        wakeInterval = 120000;
        suspendInterval = 60000;
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent wakeup = new Intent("com.tencent.qq.action.DEVICE_TO_WAKEUP", null);
            wakeupIntent = PendingIntent.getBroadcast(context, 0, wakeup, 0);
            Intent suspend = new Intent("com.tencent.qq.action.DEVICE_TO_SUSPAND", null);
            suspendIntent = PendingIntent.getBroadcast(context, 0, suspend, 0);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.tencent.qq.action.DEVICE_TO_WAKEUP");
        filter.addAction("com.tencent.qq.action.DEVICE_TO_SUSPAND");
        context.getApplicationContext().registerReceiver(screenReceiver, filter);
    }

    /**
     * Marking offLine makes later login prompts go to the status bar instead of opening the login
     * screen, then the running notification is posted and stored messages begin restoring.
     */
    public void showActivityNotification(final Activity act, boolean errorCase) {
        if (context != null) {
            offLine = true;
            showRunningNotification(act, errorCase);
            RestoreManager.getInstance().startAsyncRestore();
        }
    }

    /**
     * Clearing lastContext makes the next showPictureDialog build its dialog for the new context.
     */
    public void setContext(Context context) {
        this.context = context;
        this.lastContext = null;
    }

    /**
     * Sends the given broadcast intent.
     *
     * @param intent The broadcast intent to send.
     */
    public void broadcastIntent(Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * Closes open dialogs, shows the confirm dialog, then prepares the captcha dialog with this
     * message's picture without showing it, and pauses the network while the user decides.
     */
    public void showConfirmDialog(Message message) {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = new QqDialog(context, R.layout.confirm_dialog);
        confirmDialog.setIconType(1);
        confirmDialog.setTitle(R.string.verify_title);
        confirmDialog.show();

        showPictureDialog(message, false);
        getQQ().pauseNetwork();
        View btnAccept = confirmDialog.findViewById(R.id.confirm_accept);
        Button btnCancel = (Button) confirmDialog.findViewById(R.id.confirm_cancel);
        btnAccept.setOnClickListener(new DialogShowClickListener(this));
        btnCancel.setOnClickListener(new DialogCancelClickListener(this));
        confirmDialog.setKeyBackButton(btnCancel);

    }

    public void dismissPictureDialog() {
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;

        }

    }

    /**
     * Prepares the picture verification code dialog and shows it if asked to.
     */
    public void showPictureDialog(Message message, boolean pictureDialog) {
        // Limits the typed verification code to 16 characters.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(16);
        // Reuses the existing dialog only while the context is unchanged; a dialog built for an
        // older screen is replaced.
        if (context != lastContext || inputDialog == null) {
            lastContext = context;
            inputDialog = new QqDialog(context, R.layout.input_dialog, R.id.dialogInputContent);
        }
        EditText captcha = (EditText) inputDialog.findViewById(R.id.dialogInputContent);
        captcha.setFilters(filters);
        inputDialog.setTitle(R.string.captcha_title);
        View btnAccept = inputDialog.findViewById(R.id.dialog_input_ok);
        btnAccept.setOnClickListener(new InputConfirmClickListener(this));
        Button btnCancel = (Button) inputDialog.findViewById(R.id.dialog_input_cancel);
        btnCancel.setOnClickListener(new InputCancelClickListener(this));
        inputDialog.setKeyBackButton(btnCancel);
        TextView link = (TextView) inputDialog.findViewById(R.id.dialog_input_change);
        link.setText(Html.fromHtml("<u>" + context.getResources().getString(R.string.captcha_change) + "</u>"));
        link.setOnClickListener(new InputResetClickListener(this));

        ImageView captchaImg = (ImageView) inputDialog.findViewById(R.id.dialogInputeProgress);
        captchaImg.setVisibility(View.VISIBLE);
        ImageView target = (ImageView) inputDialog.findViewById(R.id.dialogGrayProgress);
        target.setVisibility(View.INVISIBLE);
        // A message without picData leaves the previously shown image in place.
        byte[] picData = message.getData().getByteArray("picData");
        if (picData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length);
            float density = context.getResources().getDisplayMetrics().density;
            // Scales to 400/3 by 160/3 density-independent units; at density 1.5 that is 200 by 80
            // pixels, at density 1.0 it is 133 by 53 after truncation.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (400.0F * density / 3.0F), (int) (density * 160.0F / 3.0F), false);
            // createScaledBitmap can return the source itself when the size already matches, so
            // the source is recycled only if a new bitmap came back.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            captchaImg.setImageBitmap(scaledBitmap);
            // A newly received picture puts the exchange back to step 0.
            UICore.messageState = 0;
        }
        if (pictureDialog) {
            inputDialog.show();
        }
        // The network stays paused until the user answers the dialog.
        getQQ().pauseNetwork();
    }

    /**
     * Counts the message, remembers which chat the notification opens and posts it under the
     * notify_new_msg id, so each new buddy message replaces the previous notification with an
     * updated count.
     */
    public void notifyBuddyMessage(BuddyRecord buddy, MsgRecord message) {
        RestoreManager.getInstance().recordMessage(message);
        unreadCount++;
        Intent intent = new Intent(context, ChatWindowsActivity.class);
        intent.putExtra("id", buddy.getUin());
        intent.putExtra("type", (int) buddy.getType());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatType = buddy.getType();
        chatId = buddy.getUin();
        String popupMsg;
        // A message carrying olPicParam shows a fixed picture label instead of its text.
        if (message.olPicParam != null && message.olPicParam.length() != 0) {
            popupMsg = "图片";
        } else {
            popupMsg = EmoWindow.toPlainText(message.getMsgBody());
        }

        NotificationManager mnUIoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.notify_new_msg, buddy.getDisplayName() + ":" + popupMsg, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.ledARGB = Color.GREEN;
        notification.ledOffMS = 300;
        notification.ledOnMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // The first "X" in the title resource is replaced with the running count, for example 3
        // after three buddy messages since the last reset.
        notification.setLatestEventInfo(context, context.getText(R.string.notify_new_msg_title).toString().replaceFirst("X", String.valueOf(unreadCount)), buddy.getDisplayName() + ":" + popupMsg, contentIntent);
        mnUIoti.notify(R.drawable.notify_new_msg, notification);
    }

    /**
     * Records the message and posts a notification under its own notify_sys_msg id that opens
     * MainActivity, so it doesn't replace chat notifications.
     */
    public void notifySystemMessage(MsgRecord message) {
        RestoreManager.getInstance().recordMessage(message);
        Notification notification = new Notification(R.drawable.notify_sys_msg, message.getSenderName(), System.currentTimeMillis());
        Intent notificationIntent;
        if (context != null && context instanceof Activity) {
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "系统消息", "", contentIntent);
        NotificationManager mnUIoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mnUIoti.notify(R.drawable.notify_sys_msg, notification);
    }

    /**
     * Posts only while unreadCount is zero, because it uses the same notify_new_msg id and would
     * otherwise replace a pending buddy notification and its count.
     */
    public void notifyGroupMessage(QGroupInfoRecord group, MsgRecord message) {
        RestoreManager.getInstance().recordMessage(message);
        if (unreadCount == 0) {
            Intent intent = new Intent(context, ChatWindowsActivity.class);
            intent.putExtra("type", (int) group.getType());
            intent.putExtra("id", group.getGroupCode());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Notification notification = new Notification(R.drawable.notify_new_msg, group.getDisplayName() + ":" + EmoWindow.toPlainText(message.getMsgBody()), System.currentTimeMillis());
            notification.ledARGB = Color.GREEN;
            notification.ledOffMS = 300;
            notification.ledOnMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            NotificationManager mnUIoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification.setLatestEventInfo(context, group.getDisplayName(), context.getText(R.string.notify_group_msg_text), contentIntent);
            mnUIoti.notify(R.drawable.notify_new_msg, notification);
        }
    }

    // Callbacks of the ad configuration interface.

    @Override
    public void showDialog(ConfigDialog dialog, boolean flag) {
        // Only Form dialogs are shown; other ConfigDialog types are ignored.
        if (dialog instanceof Form) {
            Message.obtain();
            dialog.showDialog();
        }
    }

    /**
     * This and the interface callbacks below have empty bodies.
     */
    @Override
    public void showMessage(String text) {
    }

    @Override
    public void showTimedMessage(String text, int duration, boolean flag) {
    }

    @Override
    public void showTitledMessage(String title, String text) {
    }

    @Override
    public void showError(String text) {
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onConfigUpdated() {
    }

    @Override
    public void onConfigLoaded() {
    }

    @Override
    public void finishActivity() {
    }

    /**
     * Opens MainActivity with the URL as the "url" extra instead of a browser, on top of the given
     * context.
     */
    public void openUrl(String url, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void setChatList(Vector chatList) {
        this.chatList = chatList;
    }

    public void setGroupList(Vector groupList) {
        this.groupList = groupList;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setTickEnabled(boolean tickEnabled) {
        this.tickEnabled = tickEnabled;
    }

    /**
     * Acts only while the app is in the foreground. In offline mode it replaces the running
     * notification with an ongoing login prompt and remembers the error for later; otherwise it
     * opens LoginActivity with the error, unless statusCode is 9.
     */
    public void showLoginRequired(String errorMsg) {
        if (foreground) {
            if (offLine) {
                cancelNotifications();
                NotificationManager nm = (NotificationManager) ((Activity) context).getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification(R.drawable.notify_login, null, System.currentTimeMillis());
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.setLatestEventInfo((Activity) context, "手机QQ", errorMsg, contentIntent);
                nm.notify(R.drawable.notify_id_running, notification);
                loginPending = true;
                this.errorMessage = errorMsg;
            } else {
                if (statusCode != 9) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.putExtra("errorMsg", errorMsg);
                    context.startActivity(loginIntent);
                }
            }
        }
    }

    /**
     * Pauses the core while logged out. If logged out with status 20, the status getStateIcon
     * shows as offline, all databases are closed and the process is killed.
     */
    public void setLoggedOut(final boolean loggedOutState) {
        loggedOut = loggedOutState;
        getQQ().setPaused(loggedOutState);
        if (loggedOutState && qq.getOnlineStatus() == 20) {
            SQLiteManager.closeAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Clears notifications, then posts the notice as an ongoing notification under the running id;
     * the context must be an Activity.
     */
    public void showNotice(final String notice) {
        cancelNotifications();
        NotificationManager nm = (NotificationManager) ((Activity) context).getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.status_offline, null, System.currentTimeMillis());
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo((Activity) context, "手机QQ", notice, contentIntent);
        nm.notify(R.drawable.notify_id_running, notification);
    }

    /**
     * Returns null only when no manager was fetched yet and there is no context; after the first
     * lookup the cached manager is used even without a context.
     */
    public NetworkInfo getNetworkInfo() {
        if (connectivityManager == null) {
            if (context == null) {
                return null;
            }
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Returns an empty string without a context instead of calling PkgTools.
     */
    public String getPackageKey() {
        return context == null ? "" : PkgTools.getPackageKey(context);
    }

    /**
     * Writes a line, preceded by a UTF-8 byte order mark, to the given file.
     *
     * @return 0 on success, -1 without SD card, -2 if the folder can't be made,
     * -3 if the file can't be made, -4 if writing failed
     */
    public static int writeUtf8Line(final String filePath, final String fileName, final String line, boolean overwrite) {
        // Checks the fixed /sdcard path for storage, makes the folder if needed, creates the file
        // and writes the byte order mark plus the line with CRLF. The boolean is passed as
        // FileOutputStream's append flag: true appends, false truncates. Each call writes a new
        // mark before its line. Exceptions outside the write keep the current result.
        int result = 0;
        File file = new File(filePath);
        File sdCard = new File("/sdcard");
        File historyFile = new File(filePath + fileName);

        try {
            if (!sdCard.exists()) {
                result = -1;
            } else {
                // On -2 the folder still doesn't exist, so the later exists check skips all
                // writing.
                if (!file.exists() && !file.mkdirs()) {
                    result = -2;
                }

                if (file.exists()) {
                    if (!historyFile.exists()) {
                        try {
                            historyFile.createNewFile();
                        } catch (IOException e) {
                            // A failed create leaves -3 but still tries to open the stream, so a
                            // later write error turns it into -4.
                            result = -3;
                        }
                    }

                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(historyFile, overwrite);
                        String data = line + "\r\n";
                        // UTF-8 byte order mark
                        byte[] utf8ByteArray = {(byte) 0xef, (byte) 0xbb,
                                (byte) 0xbf};
                        if (null != output) {
                            output.write(utf8ByteArray);
                            output.write(data.getBytes("UTF-8"));
                            output.flush();
                            // Setting output to null after closing keeps the finally block from
                            // closing it a second time.
                            output.close();
                            output = null;
                        }
                    } catch (IOException iOException) {
                        result = -4;
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException closeException) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Makes a file name unique: if the file exists, a counter in brackets is inserted before
     * the given suffix and increased until no such file exists.
     *
     * @param filePath Path to file
     * @param fileName Name of the file, changed in place
     * @param dataType Suffix before which the counter is inserted
     * @return 0 on success, -1 without storage, -2 if the folder can't be made
     */
    public static int createUniqueFile(final String filePath, StringBuffer fileName, final String dataType) {
        // fileName must contain dataType, since the counter is inserted at its index. Example:
        // with "a.txt" and ".txt" present, the name becomes "a(0).txt" and the loop, still testing
        // the original file, raises it to "a(1).txt", then "a(2).txt" while that exists; the first
        // name tested is "a(1).txt".
        int result = 0;
        File file = new File(filePath);
        File fileCache = new File(Tools.getSdCardDir().getPath());
        File historyFile = new File(filePath + fileName.toString());

        if (!fileCache.exists()) {
            return -1;
        }

        // On -2 the folder is still missing, so the name is returned unchanged.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                result = -2;
            }
        }

        if (file.exists()) {
            if (historyFile.exists()) {
                int documentIdIndex = fileName.indexOf(dataType);
                fileName.insert(documentIdIndex, "(0)");

                while (historyFile.exists()) {
                    // The counter is the text between the first "(" and the first ")" in the name.
                    int startIndex = fileName.indexOf("(") + 1;
                    int endIndex = fileName.indexOf(")");
                    String value = fileName.substring(startIndex, endIndex);
                    int count = Integer.parseInt(value);
                    fileName.replace(startIndex, endIndex, String.valueOf(count + 1));
                    historyFile = new File(filePath + fileName);
                }
            }
        }

        return result;
    }

    /**
     * Uses the singleton's current context, so setContext must have run.
     */
    public static void showToast(int res) {
        final Toast offlineToast = QqToast.makeText(instance.context, res, 2000);
        offlineToast.show();
    }

    /**
     * Reuses the shared toast when present and otherwise creates it on the application context, so
     * it outlives the current screen.
     */
    public static void showToastText(String info) {
        if (toast != null) {
            toast.setText(info);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = QqToast.showToast(instance.context.getApplicationContext(), info, Toast.LENGTH_LONG, false);
        }
        toast.show();
    }

    /**
     * Clearing the field makes the next showToastText build a new toast.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    /**
     * Returns the QQ object, creating it on first use.
     *
     * @return the QQ object
     */
    public static QQ getQQ() {
        // When qq is missing, initialized is reset so initAccount runs its full setup, not just
        // object creation.
        if (getInstance().qq == null) {
            instance.initialized = false;
            instance.initAccount();
        }
        return instance.qq;
    }

    /**
     * Order matters: qq must exist before ResProvider reads resources through QQ.getContext and
     * before restoreSettings touches settings; setupAlarms runs last and needs the context field
     * set.
     */
    public void initAccount() {
        if (!initialized) {
            if (qq == null) {
                qq = QQManager.createQQ(this);
            }
            ResProvider.init(QQ.getContext().getResources());
            RestoreManager.getInstance().createTable();
            restoreSettings();
            initialized = true;
            setupAlarms();
        }
    }


    /**
     * A sub-command and result both 0xff mean a forced disconnect. Otherwise messageState 0 shows
     * the captcha and moves to 1; 1 shows it again; 2 shows the confirm dialog only when the
     * result is 1 and then returns to 1; other states do nothing.
     */
    public void handleLoginResult(Message message) {
        byte subCmd = message.getData().getByte("cSubCmd");
        byte result = message.getData().getByte("cResult");
        if (subCmd == (byte) 0xff && result == (byte) 0xff) {
            showForceLogout();
        } else {
            switch (UICore.messageState) {
                case 0:
                    showPictureDialog(message, true);
                    UICore.messageState = 1;
                    break;
                case 1:
                    showPictureDialog(message, true);
                    break;
                case 2:
                    if (result == 1) {
                        showConfirmDialog(message);
                    }
                    UICore.messageState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    public String getCurrentStateText() {
        return getStateText(getQQ().getOnlineStatus());
    }

    /**
     * Picks from the status_names array: 10 gives entry 0, 40 entry 1, 30 entry 2, 20 entry 3; any
     * other value gives an empty string. Needs a context.
     */
    public String getStateText(short state) {
        String stateString = "";
        if (state == 10) {
            stateString = context.getResources().getStringArray(R.array.status_names)[0];
        } else if (state == 40) {
            stateString = context.getResources().getStringArray(R.array.status_names)[1];
        } else if (state == 30) {
            stateString = context.getResources().getStringArray(R.array.status_names)[2];
        } else if (state == 20) {
            stateString = context.getResources().getStringArray(R.array.status_names)[3];
        }
        return stateString;
    }



    /**
     * Returns -1 for unknown states; showRunningNotification uses that -1 to skip the status image
     * and to pick the intent flags. State 0 is treated like 10.
     */
    private int getStateIcon(final short state) {
        int icon = -1;
        switch (state) {
            case 0:
            case 10:
                icon = R.drawable.status_icon_online;
                break;
            case 20:
                icon = R.drawable.status_icon_offline;
                break;
            case 30:
                icon = R.drawable.status_icon_away;
                break;
            case 40:
                icon = R.drawable.status_icon_invisible;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Starts from the offline icon, so 20 and any unknown state keep it; 0 is treated like 10.
     */
    private int getPresenceIcon(final short state) {
        int icon = R.drawable.status_offline;
        switch (state) {
            case 0:
            case 10:
                icon = R.drawable.status_online;
                break;
            case 30:
                icon = R.drawable.status_away;
                break;
            case 40:
                icon = R.drawable.status_invisible;
                break;
            default:
                break;
        }

        return icon;
    }


    /**
     * Show the notification on status bar
     *
     * @param act     Activity that the notification opens
     * @param isafter True to show a ticker text
     */
    private void showRunningNotification(final Activity act, boolean isafter) {
        // Builds the ongoing running-state notification with a custom layout; login screens get a
        // login icon and placeholder texts, other screens the avatar, nickname and status.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerInfo = isafter ? "手机QQ正在运行" : null;
        // The small icon is the login icon on login screens and otherwise follows the online
        // status.
        int presenceIcon = isLoginScreen(act) ? R.drawable.notify_login : getPresenceIcon(getQQ().getOnlineStatus());

        Notification notification = new Notification(presenceIcon, tickerInfo, System.currentTimeMillis());
        int statusIcon = getStateIcon(getQQ().getOnlineStatus());

        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_status);

        // The status image is set only off the login screens and only for a known status.
        if (!isLoginScreen(act) && statusIcon != -1) {
            notification.contentView.setImageViewResource(R.id.status_image, statusIcon);
        }

        Bitmap levelBitmap;
        String nick;
        String status;
        if (isLoginScreen(act)) {
            levelBitmap = ResProvider.getAvatar(0, false, -1L);
            nick = "";
            status = " 未登录";
        } else {
            // The avatar level is the core level divided by 3, plus 1: level 7 gives 7/3 = 2, then
            // 3; levels 0 to 2 give 1.
            int level = (getQQ().getLevel() / 3) + 1;
            long uin = QQ.getUin();
            levelBitmap = ResProvider.getAvatar(level, true, uin);
            nick = qq.getDisplayName();
            // A nickname longer than 8 characters is cut to 8 plus "..." and then wrapped in
            // parentheses.
            if (nick.length() > 8) {
                nick = nick.substring(0, 8) + "...";
            }
            nick = "(" + nick + ")";
            status = getStatusText(getQQ().getOnlineStatus());
            // Sends the widget update broadcast to the WidgetProvider class with a "widget" extra
            // of 40.
            Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetIntent.setClassName("com.tencent.qq", "com.tencent.qq.WidgetProvider");
            widgetIntent.putExtra("widget", 40L);
            broadcastIntent(widgetIntent);
        }
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView.setImageViewBitmap(R.id.level_image, levelBitmap);
        notification.contentView.setTextViewText(R.id.nick_text, "手机QQ " + nick);
        notification.contentView.setTextViewText(R.id.status_text, status);
        notification.contentView.setTextViewText(R.id.title_text_view, currentTimeText());


        // Tapping reopens the given activity's class. For an unknown status it clears the task
        // above it; otherwise it uses a launcher-style intent that brings the existing task
        // forward.
        Intent notificationIntent = new Intent(act, act.getClass());
        if (statusIcon == -1) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        notification.contentIntent = PendingIntent.getActivity(act, 0, notificationIntent, 0);
        // Read once into a local so the null check and the call use the same service.
        final QQService_2 monitor = this.service;
        if (monitor != null) {
            monitor.showNotification(nm, R.drawable.notify_id_running, notification);
        } else {
            nm.notify(R.drawable.notify_id_running, notification);
        }
    }

    /**
     * Covers the same states as getStateIcon, with 0 treated like 10 and an empty string for
     * anything else.
     */
    private String getStatusText(short s) {
        switch (s) {
            case 0:
            case 10:
                return "在线";
            case 20:
                return "离线";
            case 30:
                return "离开";
            case 40:
                return "隐身";
            default:
                return "";
        }
    }

    /**
     * Replaces all three handlers, so callers must pass the Handler again, as attachHandler does
     * right after calling this.
     */
    public void initHandlers() {
        basicUIHandler = new BasicUIHandler();
        groupUIHandler = new GroupUIHandler();
        smsEventHandler = new SmsEventHandler();
    }

    /**
     * LoginActivity counts as a login screen in every case; the help and login progress screens
     * count only while the app isn't in the foreground.
     */
    public boolean isLoginScreen(Activity act) {
        return act instanceof LoginActivity || (act instanceof HelpActivity && !foreground)
                || (act instanceof LoginProcessActivity && !foreground);
    }

    /**
     * Looks up the installed signatures of packageName. On the first match it runs
     * ReportLogRunnable with the report URL and returns true. It returns false when the package
     * isn't installed or no signature matches; a null url falls back to a default.
     */
    private boolean checkSignatureAndReport(final Context context, final String packageName,
                                           final String signature, String url) {
        if (url == null) {
            url = "http://report.example/login/";
        }
        final String reportUrl = url;
        PackageManager pm = context.getPackageManager();
        try {
            Signature[] signatures = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (int i = 0; i < signatures.length; i++) {
                if (signatures[i].toCharsString().equals(signature)) {
                    Runnable reportTask;

                    reportTask = new ReportLogRunnable(this, signature, packageName, reportUrl);

                    // Never report from the main thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        new Thread(reportTask).start();
                    } else {
                        reportTask.run();
                    }

                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Does nothing without a context; otherwise resets the buddy count and offline mode before
     * clearing notifications.
     */
    public void resetState() {
        if (context != null) {
            unreadCount = 0;
            offLine = false;
            cancelNotifications();
        }
    }

    /**
     * Besides clearing notifications, removes a pending message 0 from stopHandler so the delayed
     * stop posted by playAlert doesn't run afterwards.
     */
    public void clearNotifications() {
        Toast toast = QqToast.showToast(null, null, Toast.LENGTH_SHORT, true);
        if (toast != null) {
            toast.cancel();
        }
        cancelNotifications();
        stopHandler.removeMessages(0);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTickEnabled() {
        return tickEnabled;
    }

    /**
     * Empty; tasks given through the ad interface are not scheduled.
     */
    @Override
    public void scheduleTask(TimerTask task, long milliseconds, boolean fixedRate) {
    }

    /**
     * When not online, clears notifications, resets offline mode, closes the screen and marks the
     * account logged out, which can end the process at status 20. When online, it asks for
     * confirmation first.
     */
    public void handleExit() {
        if (!OffLineModeController.getInstance().isOnline()) {
            getInstance().clearNotifications();
            OffLineModeController.getInstance().reset();
            ((Activity) context).finish();
            getInstance().setLoggedOut(true);
        } else {
            QqDialog dialog = new QqDialog(context, R.string.exit_title, 2, ((Activity) context).getResources().getText(R.string.exit_message).toString(), ((Activity) context).getResources().getText(R.string.exit_ok).toString(), ((Activity) context).getResources().getText(R.string.exit_cancel).toString());
            dialog.show();
            dialog.setPositiveListener(new OfflineModeClickListener2(this));
        }
    }

    /**
     * When not online, unbinds the service and returns to a fresh LoginActivity. When online, it
     * attaches the controller to the basic handler and changes status to 20, with
     * OfflineLogoutListener receiving the result.
     */
    public void handleLogout() {
        getInstance().clearNotifications();
        if (getInstance().chatHeader != null) {
            getInstance().chatHeader.release();
        }

        if (!OffLineModeController.getInstance().isOnline()) {
            OffLineModeController.getInstance().unbindService();
            Intent i_login = new Intent(context, LoginActivity.class);
            i_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i_login);
            ((Activity) context).finish();
        } else {
            OffLineModeController.getInstance().attach(context, basicUIHandler.handler);
            OffLineModeController.getInstance().changeStatusDefault((short) 20, false, new OfflineLogoutListener(this));
        }
    }

    /**
     * Vibrates with the pattern or cancels vibration according to the setting. A sound starts only
     * when enabled and none is playing, and stopHandler gets message 0 after 1500 ms; any
     * exception, for example from a missing context, is swallowed.
     */
    public void playAlert(int mode) {
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (isVibrateEnabled()) {
                vibrator.vibrate(vibratePattern, -1);
            } else {
                vibrator.cancel();
            }

            if (isSoundEnabled() && !playing) {
                playing = true;
                // Modes 1 and 2 load the same sound resource.
                switch (mode) {
                    case 1:
                        mediaPlayer = MediaPlayer.create(context, R.raw.msg);
                        break;
                    case 2:
                        mediaPlayer = MediaPlayer.create(context, R.raw.msg);
                        break;
                    default:
                        break;
                }
                mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
                mediaPlayer.start();

                stopHandler.sendEmptyMessageDelayed(0, 1500);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Value 3 is split on "|": the first piece is the detail URL, the second the report URL. Value
     * 2 is split on ";", and the first entry starting with "ad:" is split on ","; each item is
     * split on "|" into signature first and package last. Example: "ad:S1|p.a,S2|p.b" tries p.a,
     * then p.b. The dialog with notice text 1 appears only for a match; otherwise the result is
     * false.
     */
    public boolean showAdDialog(final Context ctx) {
        try {
            final String ad = CollectiveDataManager.getValue(2);
            final String version = CollectiveDataManager.getValue(3);
            final String notice = CollectiveDataManager.getValue(1);

            String url = null;
            String culture = null;

            if (version != null) {
                Pattern vp = Pattern.compile("[^|]+");
                Matcher vm = vp.matcher(version);
                while (vm.find()) {
                    // A third piece or later in the version value is ignored.
                    if (url == null) {
                        url = vm.group();
                    } else if (culture == null) {
                        culture = vm.group();
                    }
                }
            }

            if (ad != null) {
                Pattern cp = Pattern.compile("[^;]+");
                Matcher cm = cp.matcher(ad);
                // Only the first "ad:" entry is used.
                String item;
                do {
                    if (!cm.find()) {
                        return false;
                    }
                    item = cm.group();
                } while (!item.startsWith("ad:"));
                String adVersion = item.substring("ad:".length());
                Pattern ap = Pattern.compile("[^,]+");
                Matcher am = ap.matcher(adVersion);
                String pkg;
                String sign;
                do {
                    if (!am.find()) {
                        return false;
                    }
                    // The first part is the signature, the last one the package name.
                    Pattern ip = Pattern.compile("[^|]+");
                    Matcher im = ip.matcher(am.group());
                    pkg = null;
                    sign = null;
                    // With more than two pieces the package becomes the last one, since each later
                    // piece overwrites pkg.
                    while (im.find()) {
                        if (sign == null) {
                            sign = im.group();
                            continue;
                        }
                        pkg = im.group();
                    }
                } while (sign == null || pkg == null || !checkSignatureAndReport(ctx, pkg, sign, culture));

                String buttonInfo = "详情";

                ControlledDialog adDialog = new ControlledDialog(this, ctx,
                        R.string.notice_title, 1, notice, buttonInfo,
                        "退出");
                adDialog.setPositiveListener(new AdDetailListener(this, url, ctx));
                adDialog.setNegativeListener(new BackClickListener(this, ctx, adDialog));
                // Not cancelable, so only the detail and exit buttons close it.
                adDialog.setCancelable(false);
                adDialog.show();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
