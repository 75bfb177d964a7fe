/*
 * Carries a login from the entered credentials to the main screen. onCreate reads the account,
 * password and option switches from the launching Intent's extras and calls doLogin. doLogin packs
 * the switches into a bit mask and passes them with the account number to
 * UICore.getQQ().sendToBuddy. Progress and results arrive later as Messages to handleMessage,
 * because onResume attaches this activity's Handler through UICore.attachHandler. Message 1 leads
 * to MainActivity, message 2 to an error dialog, and returnToLogin leads back to LoginActivity.
 */
package com.tencent.qq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;
import com.tencent.qq.widget.QqDialog;

public class LoginProcessActivity extends QqActivity implements Handler.Callback {

  /**
   * Created in onCreate with this activity as its callback, attached to UICore in onResume and set
   * to null in onDestroy, so onResume relies on onCreate having run first.
   */
  private Handler handler;
  /**
   * Copied from the Intent extras in onCreate only when the retry extra is false; if doLogin runs
   * while uin or password is still null, it finishes the activity instead of sending anything.
   */
  private String uin;
  private String password;
  private boolean savePassword;
  private boolean autoLogin;
  private boolean invisible;
  private boolean quietMode;
  private boolean receiveGroupMessages;
  private boolean vibrate;
  /**
   * Message for dialog id 0; doLogin sets it just before showDialog(0) so that onCreateDialog has
   * text to show.
   */
  private String errorMessage;
  /**
   * Most recent dialog built here; onDestroy dismisses it if set.
   */
  Dialog dialog;
  private ServiceConnection serviceConnection;
  AnimationDrawable animation;

  /**
   * Fallback for failure messages whose errorType has no case of its own: a one-button dialog
   * whose RELOAD button runs LoginProcessReloadListener.
   */
  private void showErrorDialog(String errorMsg) {

    dialog = new QqDialog(this, R.string.prompt_title, 1, errorMsg,
                          getResources().getString(R.string.RELOAD),
                          null);
    dialog.show();
    ((QqDialog) dialog).setPositiveListener(new LoginProcessReloadListener(this));
  }

  /**
   * Null credentials end the activity, while empty ones only show a toast and leave the screen
   * open for another attempt.
   */
  void doLogin(boolean isProxy) {

    if (uin == null || password == null) {
      finish();
      return;
    }
    // 账号或密码为空
    if (uin.length() == 0 || password.length() == 0) {
      UICore.showToastText("帐号或密码不能为空");
      return;
    }

    // Each switch sets its own bit, and receiveGroupMessages sets bit 1 when it is off. Example:
    // savePassword and invisible on, group messages on, everything else off gives 4 | 2 = 6. The
    // largest bit, 1024, still fits the short cast below.
    int mask = 0;

    if (savePassword) {
      mask |= 4;

    }
    if (autoLogin) {
      mask |= 1024;
    }
    if (invisible) {
      mask |= 2;

    }
    if (quietMode) {
      mask |= 8;

    }
    if (!receiveGroupMessages) {
      mask |= 1;

    }
    if (vibrate) {
      mask |= 16;
    }

    // The event handlers are registered before sendToBuddy is called, so they are already in place
    // when the request is made.
    UICore.getQQ().setEventHandlers(UICore.getInstance().basicUIHandler, UICore.getInstance().groupUIHandler);
    QQ.setSmsEventHandler(UICore.getInstance().smsEventHandler);
    int ret = -1;

    ret = UICore.getQQ().sendToBuddy(Long.parseLong(uin), password, (short) mask);


    // Keeps five of the switches in this fixed order on UICore; autoLogin is not among them.
    UICore.getInstance().flags = new boolean[] { savePassword, invisible, quietMode, receiveGroupMessages, vibrate };

    // A return of -1 or -2 counts as rejection and goes through showDialog(0); any other value
    // leaves the screen waiting for handler messages.
    if (ret == -2 || ret == -1) {
      errorMessage = getResources().getString(R.string.ACCOUNT_REJECTED);
      showDialog(0);
    }
  }

  /**
   * Runs under QQ.lock and acts only when UICore.getAccount() reports no connection: it logs out
   * and opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
   * existing LoginActivity in the task. While connected it does nothing.
   */
  final void returnToLogin() {

    synchronized (QQ.lock) {
      if (UICore.getAccount().isConnected() == false) {
        UICore.getQQ().logout();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
      }
    }
  }

  // 登入成功后, 进入首页
  private void enterMainScreen() {
    // State flags are set and the logon broadcast is sent before MainActivity starts; the login
    // service is unbound before this activity finishes.
    OffLineModeController.getInstance().setOffLineMode(false);

    // 设置在线状态
    UICore.getService().setRunning(true);

    // 设置前台状态
    UICore.getInstance().foreground = true;
    Intent intent = new Intent();
    intent.setAction("android.qq.logonindicate");
    sendBroadcast(intent);
    if (UICore.getInstance().isOffLineMode()) {
      UICore.getInstance().showActivityNotification(this, true);
    }

    startActivity(new Intent(this, MainActivity.class));
    unbindLoginService();
    finish();
  }

  private void unbindLoginService() {

    // unbindService throws for a connection that is no longer registered, so the exception is
    // swallowed and the field cleared, which makes repeated calls do nothing.
    if (serviceConnection != null) {
      // 解绑服务
      try {
        unbindService(serviceConnection);
      } catch (Exception e) {}
      serviceConnection = null;
    }
  }

  @Override
  protected boolean registerActivity() {

    returnToLogin();// Back键退出, 返回登入界面
    return true;
  }

  /**
   * Returns false only for unknown what values, so the Handler then falls back to its own
   * handleMessage.
   */
  @Override
  public boolean handleMessage(Message msg) {

    boolean ret = true;
    switch (msg.what) {
      // Status text update, skipped while the text view is not on screen.
      case 0:
        TextView tv = (TextView) findViewById(R.id.logintextview);
        if (tv.isShown()) {
          tv.setText((String) msg.obj);
        }
        break;
      // Login succeeded: reporting data is recorded before the main screen is entered.
      case 1:
        UploadDataHandle.checkReport("load_time:" + UploadDataHandle.getUploadTag(), true);
        UploadDataHandle.recordBytes(QQ.getUin());
        ExceptionHandler.record("0 sucess:" + QQ.getUin(), true);
        enterMainScreen();
        break;
      // Login failed: the Bundle carries msg and errorType. Types 13, 40 to 42, and 80 have their
      // own dialogs, and every other type goes to showErrorDialog.
      case 2:
        String text = msg.getData().getString("msg");
        int errorType = msg.getData().getInt("errorType");

        // RELOGIN runs the cancel listener and cancel runs the refresh listener; the back key acts
        // as the negative button.
        if (errorType == 13) {
          QqDialog qqDialog = new QqDialog(this, R.string.session_invalid_title, 0, text,
                                           getResources().getString(R.string.RELOGIN),
                                           getResources().getString(R.string.button_cancel));
          dialog = qqDialog;
          qqDialog.setPositiveListener(new LoginProcessCancelListener(this));
          qqDialog.setNegativeListener(new LoginProcessRefreshListener(this));
          qqDialog.setKeyBackButton(qqDialog.getNegativeButton());
          qqDialog.show();
        } else if (errorType == 40 || errorType == 41
                   || errorType == 42) {
          QqDialog qqDialog = new QqDialog(this, R.string.login_prompt_title, 1, text,
                                           getResources().getString(R.string.UPDATE),
                                           getResources().getString(R.string.button_cancel));
          dialog = qqDialog;
          qqDialog.show();
          qqDialog.setPositiveListener(new LoginProcessExitListener(this));
          qqDialog.setNegativeListener(new LoginProcessRefreshListener(this));
          qqDialog.setKeyBackButton(qqDialog.getNegativeButton());
        } else if (errorType == 80) {
          String pm = msg.getData().getString("srvMsg");
          if (pm != null) {
            dialog = new QqDialog(this, R.string.prompt_title, 1, msg.getData()
                .getString("srvMsg"), getResources().getString(R.string.RELOAD),
                                  null);
            LoginActivity.autoFillEnabled = true;
            dialog.show();
            ((QqDialog) dialog).setPositiveListener(new LoginProcessTapListener(this));
            ((QqDialog) dialog).setKeyBackButton(((QqDialog) dialog).getPositiveButton());
          } else {
            final QqDialog qqDialog = new QqDialog(this, R.string.login_failed_title, 1,
                                                   text, getResources().getString(R.string.RELOAD),
                                                   null);
            LoginActivity.autoFillEnabled = true;
            dialog = qqDialog;
            qqDialog.show();
            qqDialog.setPositiveListener(new LoginProcessActionListener(this));
            qqDialog.setKeyBackButton(qqDialog.getPositiveButton());
          }
        } else {
          showErrorDialog(text);
        }
        break;
      case 4:
        UICore.getInstance().handleLoginResult(msg);
        break;
      default:
        ret = false;
    }
    return ret;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Created first so the status message below and the attachHandler call in onResume have a
    // handler.
    handler = new Handler(this);
    try {
      setContentView(
          composeLayout(-1, null, R.layout.login_logo, null, -1, createCancelBar(new LoginProcessRetryListener(this))));
      ImageView img = (ImageView) findViewById(R.id.logiinimage);
      if (img != null) {
        animation = (AnimationDrawable) img.getBackground();
      }

      // Sent through the handler rather than set directly; case 0 writes the text only once the
      // view is shown.
      Message dmsg = Message.obtain(handler, 0, "正在连接服务器...");
      handler.sendMessage(dmsg);

      Intent intent = getIntent();
      // Without an Intent or extras there are no credentials, so the activity tries to go back to
      // the login screen.
      if (intent == null) {
        returnToLogin();
        return;
      }
      Bundle bundle = intent.getExtras();
      UICore.getInstance().setContext(this);
      if (bundle == null) {
        // onCreate缺少Bundle(Intent生成为空)
        returnToLogin();
        return;
      }
      if (bundle.getBoolean("refreshList")) {
        QQ qq = UICore.getQQ();
        if (qq != null) {
          qq.start();
        }
      }

      // A retry launch neither reads credentials nor calls doLogin here.
      if (bundle.getBoolean("retry") == false) {
        uin = bundle.getString("uin");
        password = bundle.getString("pwd");
        savePassword = bundle.getBoolean("savepwdIsChecked");
        autoLogin = bundle.getBoolean("isAutoLogin");
        invisible = bundle.getBoolean("invisibleIsChecked");
        quietMode = bundle.getBoolean("quiteIsChecked");
        receiveGroupMessages = bundle.getBoolean("receivegroupmsgIsChecked");
        vibrate = bundle.getBoolean("openvibraIsChecked");
        if (QQ.config != null) {
          QQ.config.save();
        }
        doLogin(false);
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only id 0 yields a dialog, built from errorMessage; any other id returns null and clears the
   * dialog field.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    AlertDialog alertDialog = null;
    switch (id) {
      case 0:
        alertDialog =
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(" ")
                .setMessage(errorMessage)
                .setPositiveButton(R.string.CONFIRM,
                                   new LoginProcessDialogListener(this)).create();
        break;
      default:
        dialog = null;
        break;
    }
    return alertDialog;
  }

  @Override
  protected void onDestroy() {

    if (dialog != null) {
      dialog.dismiss();
    }
    // Pending status-text messages are dropped before the handler reference is cleared.
    handler.removeMessages(0);
    handler = null;
    super.onDestroy();
  }

  /**
   * Attaches this handler to UICore, sets UICore.statusCode and schedules LoginProcessRestartTask
   * 200 ms later on a Handler bound to the main looper.
   */
  @Override
  public void onResume() {

    super.onResume();
    UICore.attachHandler(handler);
    UICore.statusCode = 9;
    new Handler().postDelayed(new LoginProcessRestartTask(this), 200);
  }

  @Override
  protected void onStop() {

    super.onStop();
  }

}
