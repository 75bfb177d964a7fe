/*
 * Builds a login request Bundle with request type 0, the uin and the ps string, and starts a
 * network task through QZoneNetCMD. No handler is set, so results go only through the data object.
 */
package com.tencent.qzone.command;

import android.os.Bundle;

import com.tencent.qzone.datamodel.QZoneBaseData;

public class QZoneLoginCMD extends QZoneBaseCMD {
   QZoneBaseData mData = null;
   String mPs = null;
   int mUin = 0;

   public QZoneLoginCMD(int uin, String ps, QZoneBaseData data) {
      this.mUin = uin;
      this.mPs = ps;
      this.mData = data;
   }

   public void excute() {
      Bundle bundle = new Bundle();
      bundle.putInt("QZ_requestTyPe", 0);
      bundle.putInt("QZ_uin", this.mUin);
      bundle.putString("QZ_ps", this.mPs);
      (new QZoneNetCMD(bundle, this.mData)).startNetTask();
   }
}
