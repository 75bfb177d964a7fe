/*
 * Posts message 50 to the handler given at construction, carrying the parameter and a view.
 */
package com.tencent.qzone.command;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class QZoneSetInputCMD extends QZoneBaseCMD {
   int mParameter;
   View mView;

   public QZoneSetInputCMD(Handler handler, int parameter, View view) {
      this.setHandler(handler);
      this.mParameter = parameter;
      this.mView = view;
   }

   public void excute() {
      this.sendMessage(50, this.mParameter, this.mView);
   }

   /**
    * Sends nothing when no handler was set. Otherwise the parameter goes in arg1, arg2 is 0, and
    * the view travels as the message's obj.
    */
   protected void sendMessage(int type, int parameter, View view) {
      if(this.handler != null) {
         Message message = this.handler.obtainMessage(type, parameter, 0, view);
         this.handler.sendMessage(message);
      }

   }
}
