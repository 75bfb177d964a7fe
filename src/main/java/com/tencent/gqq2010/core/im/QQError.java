/*
 * Turns error codes from commands, sub-commands and offline events into text and passes it to
 * QQ.basicHandler.notifyError. The three static methods share no state. reportCmdError and
 * reportOfflineError also shut the network controller down after notifying, but reportSubCmdError
 * leaves the connection alone. Only reportOfflineError records and uploads the code through
 * ExceptionHandler and UploadDataHandle.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.R;
import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;

public class QQError
{
  /**
   * Builds the message from errMsg and the command id, and returns whether an alert was requested.
   * Example: cmd 105 with errMsg "x" gives "x命令ID105" and returns true. Cases 80, 73 and 84 use a
   * different suffix and turn the alert off, so they return false.
   */
  public static boolean reportCmdError(int cmd, String errMsg)
  {
    boolean bShowAlert = true;
    StringBuffer msg = new StringBuffer();
    switch (cmd)
    {
    // An unrecognised cmd ignores errMsg but still shows an alert and closes the connection.
    default:
      msg.append("unknow error: unknow cmd");
      break;
    case 105:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 107:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 108:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 106:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 109:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 90:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 121:
      // mail info failure is silently ignored
      msg.append("邮件信息无法获取");
      // Returns true before notifyError and the close below, so for this command no notice is sent
      // and the connection stays open.
      return true;
    case 86:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 91:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 80:
      msg.append(errMsg).append(".错误ID=").append(cmd);
      bShowAlert = false;
      break;
    case 73:
      msg.append(errMsg).append(".错误ID=").append(cmd);
      bShowAlert = false;
      break;
    case 113:
      msg.append(errMsg).append("命令ID").append(cmd);
      break;
    case 84:
      msg.append(errMsg).append(".错误ID=").append(cmd);
      bShowAlert = false;
    }
    // The third argument is 0 here, while reportOfflineError passes its type code in that slot.
    QQ.basicHandler.notifyError(msg, bShowAlert, 0);
    // close() is only called when the controller reports it is still open.
    if (!QQ.networkController.isClosed())
    {
      QQ.networkController.close();
    }
    return bShowAlert;
  }

  /**
   * Only cmd 109 is recognised. Within it, errCode 1 to 5 is returned unchanged and any other code
   * yields -1. Example: cmd 109 with errCode 9 gives "unknow error: unknow subcmd" and returns -1.
   * An alert is always requested, and the network is not closed.
   */
  public static int reportSubCmdError(int cmd, int subCmd, int errCode, String errMsg)
  {
    int result = errCode;
    StringBuffer msg = new StringBuffer();
    switch (cmd)
    {
    default:
      msg.append("unknow error: unknow cmd and subcmd");
      result = -1;
      break;
    case 109:

      switch (errCode)
      {
      default:
        msg.append("unknow error: unknow subcmd");
        result = -1;
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        msg.append(errMsg).append("错误ID").append(errCode).append("命令ID").append(cmd).append("子命令ID").append(subCmd);
        break;
      // Code 5 replaces errMsg with a fixed text but keeps the error, command and sub-command ids.
      case 5:
        msg.append("被查用户没有设置个人信息").append("错误ID").append(errCode).append("命令ID").append(cmd).append("子命令ID").append(subCmd);
      }
      break;
    }
    QQ.basicHandler.notifyError(msg, true, 0);
    return result;
  }

  /**
   * Picks a localized string resource by type, then appends the client_no_err text and "=type".
   * Types 10 to 15 and 40 to 42 share the wrong-password text, and unlisted types get the common
   * message.
   */
  public static void reportOfflineError(int type)
  {
    StringBuffer msg = new StringBuffer();
    switch (type)
    {
    case 1:
      msg.append(QQ.getContext().getResources().getString(R.string.kick_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 2:
      msg.append(QQ.getContext().getResources().getString(R.string.force_quit_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      // Type 2 also sends a separate "force_quit2" report, in addition to the "error_offline"
      // report every type gets below.
      UploadDataHandle.checkReport("force_quit" + type, true);
      break;
    case 3:
      msg.append(QQ.getContext().getResources().getString(R.string.no_reponse_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 17:
      msg.append(QQ.getContext().getResources().getString(R.string.no_signin_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 40:
    case 41:
    case 42:
    	msg.append(QQ.getContext().getResources().getString(R.string.password_wrong))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 16:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_signin_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 33:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_f_signin_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 32:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_e_signin_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 60:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_malformedPackage_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 31:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_a_signin_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    case 50:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_email_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
      break;
    default:
    	msg.append(QQ.getContext().getResources().getString(R.string.error_common_msg))
        .append(QQ.getContext().getResources().getString(R.string.client_no_err))
        .append('=').append(type);
    }
    // The alert flag is false, and the type code is handed on as the last argument.
    QQ.basicHandler.notifyError(msg, false, type);
    ExceptionHandler.addRecord("error_offline" + type);
    UploadDataHandle.checkReport("error_offline" + type, true);
    // requestStop runs only while the connection is open, but close() below is called in every
    // case.
    if (!QQ.networkController.isClosed())
    {
      QQ.requestStop();
    }
    QQ.networkController.close();
  }
}
