/*
 * Packs a hide-progress request into a Bundle with message type 111 and passes it to the inherited
 * sendBundle, using the handler given at construction.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZoneHidePrograssCMD extends QZoneBaseCMD {
   private boolean mBlock;
   private int mType;

   public QZoneHidePrograssCMD(Handler handler, int type, boolean isBlock) {
      this.setHandler(handler);
      this.mBlock = isBlock;
      this.mType = type;
   }

   public void excute() {
      Bundle bundle = new Bundle();
      bundle.putInt("QZ_messageType", 111);
      // The type value travels under the toast-time key, so a receiver reads it from
      // QZ_MSG_TOAST_TIME.
      bundle.putInt("QZ_MSG_TOAST_TIME", this.mType);
      bundle.putBoolean("QZ_MSG_PROGRASS_BLOCK", this.mBlock);
      this.sendBundle(bundle);
   }
}
