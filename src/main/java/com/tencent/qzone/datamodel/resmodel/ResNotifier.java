/*
 * Callbacks that ResLoader broadcasts to every registered notifier whenever any task succeeds or
 * fails.
 */
package com.tencent.qzone.datamodel.resmodel;

public interface ResNotifier {

	public void onError(ResTask rt, Exception e);
	public boolean onComplete(ResTask rt);
	
}
