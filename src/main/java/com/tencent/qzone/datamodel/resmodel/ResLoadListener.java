/*
 * Callbacks a worker uses to report a task's success or failure back to ResLoader.
 */
package com.tencent.qzone.datamodel.resmodel;

public interface ResLoadListener{
	public void onError(ResTask rt, Exception e);
	public boolean onComplete(ResTask rt);
}
