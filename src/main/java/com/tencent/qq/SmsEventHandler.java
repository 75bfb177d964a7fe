/*
 * Relays SMS validation results to an Android Handler; the detail and expiry callbacks do nothing.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.SmsValidateCodeEventHandler;

public class SmsEventHandler implements SmsValidateCodeEventHandler {    
	private Handler handler; 

	@Override
	public void onSmsValidateDetail(byte cSubCmd, long sPhoneNumber,
			byte cResult, String sNote, byte bType, byte bHint,
			String sHintWords, long dwOrderId, byte cCodeLen, byte cExpireTime) {
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
	
	@Override
	public void onSmsValidateResult(byte cSubCmd, byte cResult, String sNote,
			byte[] picData) {
		// Results that arrive before setHandler is called are dropped.
		if(handler == null) {
			return;
		}
		
		Message message = Message.obtain();
		// what = 4 marks this result for the receiving Handler, and the four fields travel in the
		// message's data Bundle under their parameter names.
		message.what = 4;
		Bundle data = message.getData();
		data.putByte("cSubCmd", cSubCmd);
		data.putByte("cResult", cResult);
		data.putString("sNote", sNote);
		data.putByteArray("picData", picData);
		handler.sendMessage(message);
	}

	@Override
	public void onSmsCodeExpired() {
	}
}
