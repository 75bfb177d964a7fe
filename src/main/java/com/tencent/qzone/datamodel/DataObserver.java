package com.tencent.qzone.datamodel;

import android.content.Context;

/**
 * DataObserver是观察者模式的观察者接口
 *
 */
public interface DataObserver {

	/**
	 * state发生变化
	 * 
	 * @param type
	 *            一个整数
	 */
	public void onStateChanged(int type);

	/**
	 * 发生错误时的提示
	 * 
	 * @param error
	 *            错误码
	 * @param field
	 *            错误描述
	 */
	public void onFailed(int error, String field);

    /**
     * 数据返回时回调
     * 
     * @param what 当前观察数据类型
     * @param from 数据源信息
     */
    public void onResult(int what, String from);
    
    
    /**
     * 返回观察者的上下文对象
     * @return 上下文
     */
    public Context hideOverlay();
}
