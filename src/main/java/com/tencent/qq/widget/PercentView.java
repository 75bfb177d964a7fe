/*
 * Text view that shows a transfer's status and turns state changes into listener callbacks while
 * drawing. updateProgress pushes a state code into the attached PercentObj, refreshes the text and
 * invalidates. The following onDraw compares the state code and transferred bytes with the values
 * it saw last time. When either has changed, it calls the listener method for that state; if
 * automatic updates are off, only the completion states 6 and 31 are reported.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class PercentView extends TextView {
	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ImageTransceiverView.OnTransceiveProgressListener progressListener;
	
	/**
	 * setProgressObj must have been called first.
	 */
	public void updateProgress(int progress) {
		progressObj.updateProgress(progress);
		setText(progressObj.getStatusText());
		invalidate();
	}
	
	public void setProgressListener(ImageTransceiverView.OnTransceiveProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	private int lastState = -1;
	private long lastTotal = 0;
	private PercentObj progressObj;
	public void setProgressObj(PercentObj progressObj) {
		this.progressObj = progressObj;
	}

	private boolean autoUpdate = true;
	
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}
	
	public boolean isAutoUpdate() {
		return autoUpdate;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(progressObj != null) {
				final int currentState = progressObj.getFileMsg().stateCode;
				// lastState starts at -1, so the first draw with an object attached always counts
				// as a change.
				boolean shouldUpdate = lastState != currentState || lastTotal != progressObj.getFileMsg().transferredBytes;
				
				// 发送完毕(6)或接收完毕(31)时即使关闭自动更新也要通知
				if(shouldUpdate && (isAutoUpdate() || currentState == 6 || currentState == 31)) {
					// The listener is called without a null check, so setProgressListener has to
					// run before a changed state is drawn.
					switch(currentState) {
						case 0:
						case 2:
						case 3:
							progressListener.onTransferring();
							break;
						case 1:
						case 4:
							progressListener.onSendStopped();
							break;
						case 5:
							progressListener.onBuddyCancelledReceive();
							break;
						case 6:
						case 31:
							progressListener.onComplete();
							break;
						case 7:
							progressListener.onSendTimeout();
							break;
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							progressListener.onHidePrompt();
							break;
						case 25:
							progressListener.onReceiveTimeout();
							break;
						case 26:
							progressListener.onBuddyCancelledSend();
							break;
						case 27:
							progressListener.onReceiveCancelled();
							break;
						case 28:
							progressListener.onFileRequest();
							break;
						case 29:
						case 30:
						case 35:
							progressListener.onTransferring();
							break;
						case 32:
							progressListener.onServerError();
							break;
						default:
							break;
					} 
				}
				
				
				// These are stored even when no callback fired, so each change is reported at most
				// once.
				lastState = currentState;
				lastTotal = progressObj.getFileMsg().transferredBytes;
		}
		
		super.onDraw(canvas);
	}
}
