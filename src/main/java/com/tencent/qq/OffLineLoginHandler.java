/*
 * Receives login progress messages for the offline-mode controller and drives its dialogs and
 * state. Codes 1 and 63 leave offline mode, restore the account status, reattach statusHandler to
 * UICore, dismiss the offline dialog and show a notification or a reconnect toast. Code 2 opens an
 * error dialog chosen by errorType, 62 shows the default offline dialog, 64 restores the session
 * and logs in again, and 32768 settles back into offline mode. uiContext is cast to Activity in
 * several branches, so it must be an activity.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.log.UploadDataHandle;
import com.tencent.qq.widget.QqDialog;

class OffLineLoginHandler extends Handler
{
    final OffLineModeController controller;

    OffLineLoginHandler(OffLineModeController controller)
    {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg)
    {
        QqDialog sessionInvalidDialog = null;
        QqDialog normalDialog = null;
        String errorMessage;

        switch (msg.what)
        {
            // The offline flags are cleared before notifyStatusChanged runs, so anything it calls
            // already finds offLineMode false.
            case 1:
            	UploadDataHandle.checkReport("lite_login",true);
                this.controller.offLineDialogShown = false;
                UICore.getInstance().foreground = true;
                this.controller.offLineMode = false;

                Intent intent = new Intent();
                // The logon broadcast goes out through uiContext and carries only an action, with
                // no extras.
                intent.setAction("android.qq.logonindicate");
                this.controller.uiContext.sendBroadcast(intent);
                // controller.statusCode is applied to the account only here, once login has
                // succeeded.
                UICore.getAccount().setStatus(this.controller.statusCode);
                UICore.attachHandler(this.controller.statusHandler);
                this.controller.notifyStatusChanged();
                this.controller.dismissOffLineDialog();
                this.controller.setDebugMode(false);

                // In offline mode a notification replaces the toast; otherwise the reconnected
                // toast appears only when needReconnect is set.
                if (UICore.getInstance().isOffLineMode())
                {
                	UICore.getInstance().showActivityNotification((Activity) this.controller.uiContext,
                		true);
                }
                else
                {
                    if (this.controller.needReconnect)
                    {
                        QqActivity.showToast((Activity) this.controller.uiContext, 0,
                            this.controller.uiContext.getString(R.string.reconnected));
                    }
                }

                break;

            case 2:

                // The bundle carries the text under "msg" and the error kind under "errorType".
                errorMessage = msg.getData().getString("msg");

                // errorType 13 gets a retry/cancel dialog whose back key acts as cancel: retry
                // logs out and logs in again, while cancel only logs out.
                if (msg.getData().getInt("errorType") == 13)
                {
                    sessionInvalidDialog = new QqDialog(this.controller.uiContext,
                    		R.string.session_invalid_title, 0, errorMessage,
                        this.controller.uiContext.getResources().getString(R.string.button_retry),
                        this.controller.uiContext.getResources().getString(R.string.button_cancel));
                    // Each dialog built here is kept in controller.dialog, which cases 62 and 63
                    // dismiss.
                    this.controller.dialog = sessionInvalidDialog;
                    sessionInvalidDialog.setPositiveListener(new OffLineRetryClickListener(this));
                    sessionInvalidDialog.setNegativeListener(new OffLineCancelClickListener(this));
                    sessionInvalidDialog.setKeyBackButton(sessionInvalidDialog.getNegativeButton());
                    sessionInvalidDialog.show();

                    break;
                }

                switch (msg.getData().getInt("errorType"))
                {
                    // errorTypes 40 to 42 offer settings or cancel; settings logs out and opens
                    // NothingActivity.
                    case 40:
                    case 41:
                    case 42:
                    	normalDialog = new QqDialog(this.controller.uiContext,
                                R.string.login_prompt_title, 1, errorMessage,
                                this.controller.uiContext.getResources().getString(R.string.button_settings),
                                this.controller.uiContext.getResources().getString(R.string.button_cancel));
                        this.controller.dialog = normalDialog;
                        normalDialog.show();
                        normalDialog.setPositiveListener(new OffLineSettingsClickListener(this));
                        normalDialog.setNegativeListener(new OffLineDialogCloseListener(this));
                        normalDialog.setKeyBackButton(normalDialog.getNegativeButton());

                        break;

                    // 0x50 (80) shows a single confirm button that logs out and also enables login
                    // autofill; the back key acts as confirm.
                    case 0x50:
                    	normalDialog = new QqDialog(this.controller.uiContext,
                                R.string.login_failed_title, 1, errorMessage,
                                this.controller.uiContext.getResources().getString(R.string.button_confirm),
                                null);
                        LoginActivity.autoFillEnabled = true;
                        this.controller.dialog = normalDialog;
                        normalDialog.show();
                        normalDialog.setPositiveListener(new OffLineDialogOkListener(this));
                        normalDialog.setKeyBackButton(normalDialog.getPositiveButton());

                        break;

                    // Other errors show one confirm button that reattaches the status handler and
                    // dismisses the offline dialog, with no back-key button assigned.
                    default:
                    	normalDialog = new QqDialog(this.controller.uiContext,
                                R.string.prompt_title, 1, errorMessage,
                                this.controller.uiContext.getResources().getString(R.string.button_confirm),
                                null);
                        this.controller.dialog = normalDialog;
                        normalDialog.show();
                        normalDialog.setPositiveListener(new OffLineNetworkRetryListener(this));

                        break;
                }

                break;

            case 4:
                UICore.getInstance().handleLoginResult(msg);

                break;

            case 62:

                // Any error dialog still open is closed before the offline dialog takes its place.
                if (this.controller.dialog != null)
                {
                    this.controller.dialog.dismiss();
                }

                // what 36864 is sent to statusHandler before the offline dialog is marked shown
                // and displayed.
                Message invalidMessage = this.controller.statusHandler.obtainMessage(36864);

                this.controller.statusHandler.sendMessage(invalidMessage);
                this.controller.offLineDialogShown = true;

                this.controller.showDefaultOffLineDialog();

                break;
            case 63:

                if (this.controller.dialog != null)
                {
                    this.controller.dialog.dismiss();
                }

                this.controller.offLineDialogShown = false;
                UICore.getInstance().foreground = true;
                this.controller.offLineMode = false;
                // Unlike case 1, the status comes from the account's online status, and a 36864
                // message to statusHandler takes the place of notifyStatusChanged.
                this.controller.statusCode = UICore.getAccount().getOnlineStatus();
                UICore.getAccount().setStatus(this.controller.statusCode);
                UICore.attachHandler(this.controller.statusHandler);

                Message r = this.controller.statusHandler.obtainMessage(36864);
                this.controller.statusHandler.sendMessage(r);
                this.controller.dismissOffLineDialog();
                this.controller.setDebugMode(false);

                if (UICore.getInstance().isOffLineMode())
                {
                	UICore.getInstance().showActivityNotification((Activity) this.controller.uiContext,
                		false);
                }
                else
                {
                    // Here the reconnected toast shows whenever the app is not in offline mode,
                    // without checking needReconnect.
                    QqActivity.showToast((Activity) this.controller.uiContext, 0,
                        this.controller.uiContext.getString(R.string.reconnected));
                }

                break;

            case 64:

                // Saving the current status into statusCode first means that case 1, on success,
                // sets that same status back, unless statusCode changes in between.
                this.controller.statusCode = UICore.getAccount().getStatus();
                this.controller.restoreSession();
                this.controller.relogin(true);

                break;

            // Settles into offline mode without reconnecting: the handler is reattached, listeners
            // are notified and the waiting dialog closes. The offline_now toast depends only on
            // needReconnect, so it can appear alongside the notification.
            case 32768:
                this.controller.offLineDialogShown = false;
                UICore.attachHandler(this.controller.statusHandler);
                this.controller.notifyStatusChanged();
                this.controller.dismissWaitingDialog();

                if (UICore.getInstance().isOffLineMode())
                {
                	UICore.getInstance().showActivityNotification((Activity) this.controller.uiContext,
                		true);
                }

                if (this.controller.needReconnect)
                {
                    QqActivity.showToast((Activity) this.controller.uiContext, 0,
                        this.controller.uiContext.getString(R.string.offline_now));
                }

                break;

            default:
                break;
        }
    }

}
