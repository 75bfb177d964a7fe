/*
 * Packs a toast request (message type 205, text and duration) into a Bundle and passes it to the
 * inherited sendBundle.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZoneToastCMD extends QZoneBaseCMD {
   int mDuration = 0;
   CharSequence mText = null;

   public QZoneToastCMD(Handler handler, CharSequence text, int duration) {
      this.setHandler(handler);
      this.mText = text;
      this.mDuration = duration;
   }

   public void excute() {
      Bundle bundle = new Bundle();
      bundle.putInt("QZ_messageType", 205);
      // mText must be non-null, since toString is called on it here and a null text throws
      // NullPointerException.
      bundle.putString("QZ_MSG_TOAST_MSG", this.mText.toString());
      bundle.putInt("QZ_MSG_TOAST_TIME", this.mDuration);
      this.sendBundle(bundle);
   }
}
