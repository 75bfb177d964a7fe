package com.tencent.qzone.datamodel;

import android.os.Bundle;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.service.QzoneServiceHandler;

import java.util.Vector;

public class QZoneBaseData implements QzoneServiceHandler {
	/**
	 * This queue is static, so one queue is shared by every data class and instance.
	 * addPendingRequest and removePendingRequest lock the queue itself; the other synchronized methods lock only their
	 * own instance, and Vector locks each single call.
	 */
	protected static Vector pendingRequests = new Vector();// 等待请求队列

	public DataObserver observer = null;

	public void notifyObserver(int msgId) {
		if (getObserver() != null) {

			getObserver().onStateChanged(msgId);
		}
	}

	public void notifyObserverWithMessage(int qq_reg_number_not_ok, String register_number) {
		if (getObserver() != null) {
			// This goes to onResult, not to onFailed as notifyObserverError does.
			getObserver().onResult(qq_reg_number_not_ok, register_number);
		}
	}

	@Override
	public void onServiceResponse(Bundle requestOption, FromServiceMsg msg) {

	}

	/**
	 * 请求包的返回数据，该方法用来子类继承使用
	 */
	public void onPacketReply(Bundle requestOption, byte[] replyCommand, int replyCMD) {
		return;
	}

	public DataObserver getObserver() {
		return observer;
	}

	public void setObserver(DataObserver observer) {
		this.observer = observer;
	}

	/**
	 * @param bundle
	 * @param pendBundle
	 * @return true,表示相同请求 false,表示不同请求
	 */
	public boolean isSameRequest(Bundle bundle, Bundle pendBundle) {
		// 注意：如果请求参数中带请求时间,一定要去掉
		if (null == bundle || null == pendBundle) // 如果bundle参数有为空的，就表示是不同请求
		return false;
		// 请求的请求号不同，那肯定是不同请求
		if (bundle.getInt("QZ_requestTyPe") != pendBundle.getInt("QZ_requestTyPe")) return false;

		// In the base rule, any two non-null requests of the same type match. Subclasses add field
		// checks.
		return true;
	}

	/**
	 * 处理错误的Code代码
	 * 
	 * @param code
	 */
	public void handleErrorCode(int code) {
		switch (code) {
		case -100:
			this.notifyObserverWithMessage(-100, "请先开通QQ空间");
			break;
		case -5:
			this.notifyObserverError(-5, "服务器异常，请稍后重试");
			break;
		// This code needs the observer to be a UIDataObserver, and message 103 goes to its
		// handler.
		case -4:
			if (getObserver() != null) ((UIDataObserver) getObserver()).getHandler().sendEmptyMessage(103);
			break;
		// -3 and -1 are reported to no one here.
		case -3:
		case -1:
			break;
		case -2:
			this.notifyObserverWithMessage(-2, "很抱歉，您没有访问权限");
			break;
		case 101:
			this.notifyObserverWithMessage(101, "请输入验证码");
			break;
		case 102:
			this.notifyObserverWithMessage(102, "请先输入短信确认信息");
			break;
		case 201:
			this.notifyObserverError(201, "操作失败，请稍后重试");
			break;
		case 202:
			this.notifyObserverWithMessage(202, "操作失败，请稍后再试");
			break;
		case 203:
			this.notifyObserverWithMessage(203, "密码错误，请重新输入");
			break;
		case 209:
			this.notifyObserverWithMessage(209, "验证码错误，请重新输入");
			break;
		default:
			this.notifyObserverError(-1000000, "出现未知错误");
			break;
		}
	}

	/**
	 * 处理服务返回的错误码
	 */
	@Override
	public void onServiceError(int errorcode) {
		switch (errorcode) {
		// -88888 and -20 give the same deleted-item message.
		case -88888:
		case -20:
			this.notifyObserverError(-10005, "该条内容已经被删除!");
			break;
		case -100:
			this.notifyObserverError(101, "服务器繁忙，请稍后重试");
			break;
		case -4:
			break;
		// -3 becomes state 901 rather than a failure, and -4 sends nothing.
		case -3:
			this.notifyObserver(901);
			break;
		case -2:
			this.notifyObserverError(101, "服务器繁忙，请稍后重试");
			break;
		case -1:
			this.notifyObserverError(-10001, "操作失败，请稍后再试");
			break;
		case 203:
			this.notifyObserverError(203, "密码错误，请重新输入");
			break;
		default:
			this.notifyObserverError(-1000000, "出现未知错误");
			break;
		}
	}

	/**
	 * 检测返回值，为0表示成功
	 * 
	 * @param checkint
	 * @return
	 */
	public boolean checkResult(int checkint) {
		// 0 is success. Any other value goes to handleErrorCode, which may notify the observer,
		// and false is returned.
		if (checkint == 0) {
			return true;
		} else {
			handleErrorCode(checkint);
			return false;
		}
	}

	/**
	 * Returns false for a null bundle, or when the caller's isSameRequest matches a queued bundle.
	 * Otherwise the bundle is queued and true is returned.
	 */
	public synchronized boolean addPendingRequest(Bundle bundle) {
		synchronized (pendingRequests) {
		// 如果传进来的请求为空
		if (null == bundle) return false;

		// 如果已有请求队列不为空
		if (!pendingRequests.isEmpty()) {
			boolean existed = false; // 默认是新请求
			Bundle pendBundle;
			for (int i = 0; i < pendingRequests.size(); ++i) {
				pendBundle = (Bundle) pendingRequests.get(i);
				if (isSameRequest(bundle, pendBundle)) {
					existed = true;
					break;
				}
			}
			if (existed) { // 已经存在相同请求，就直接退出
				return false;
			}
		}
		pendingRequests.add(bundle); // 添加进请求队列
		return true;
		}
	}

	/**
	 * Removes queued bundles that isSameRequest matches. Any exception is dropped.
	 */
	public synchronized void removePendingRequest(Bundle bundle) {
		synchronized (pendingRequests) {
		try {
			if (null == bundle || pendingRequests.isEmpty()) return;
			Bundle pendBundle;
			for (int i = 0; i < pendingRequests.size(); ++i) {

				pendBundle = (Bundle) pendingRequests.get(i);
				if (isSameRequest(bundle, pendBundle)) {

					pendingRequests.remove(pendBundle);
				}
			}
		} catch (Exception e) {
		}
		}
	}

	/**
	 * 是否两个字符串相等。
	 * 
	 * @param a
	 *            字符串a
	 * @param b
	 *            字符串b
	 * @return a与b相等返回真，否则返回假
	 */
	public boolean isSameString(String a, String b) {
		// The match ignores case, so "Abc" and "aBC" are equal. Two nulls are equal, and one null
		// is not.
		if (a != null && b != null) // 两个都不空
		return a.compareToIgnoreCase(b) == 0;
		if (a == null && b == null)
		return true;
		return false;
	}

	/**
	 * 清除缓存数据，子类继承使用
	 */
	public void clearData() {
	}

	/**
	 * 通知 UI请求获取数据成功，进行UI刷新
	 */
	public void notifyUiObserver(int msgId) {
		if (getObserver() != null) {
			UIDataObserver dataObserver = null;

			// The observer must be a UIDataObserver, or this cast throws ClassCastException.
			dataObserver = (UIDataObserver) getObserver();

			dataObserver.sendEmptyMessage2(msgId);
		}

	}

	/**
	 * 向 Observer 发送错误通知
	 */
	public void notifyObserverError(int errCode, String errMsg) {
		if (getObserver() != null) getObserver().onFailed(errCode, errMsg);
	}

	/**
	 * 请求获取数据成功
	 * 
	 * @param requestParams
	 */
	public void onRequestSucceeded(Bundle requestParams) {
	}

	/**
	 * 提供对象释放操作
	 */
	public void releaseInstance() {
	}

	/**
	 * Called before a view is shown. The data classes read their file caches when asked for data,
	 * so there is nothing to load up front.
	 */
	public void load() {
	}

	/**
	 * Drops the singleton, so the next getInstance starts with empty state.
	 */
	public void release() {
		releaseInstance();
	}

	/**
	 * 根据请求参数，创建对应的请求数据包，请求参数可以从以下参数中提取
	 * 
	 * @param requestParams
	 */
	public byte[] buildRequest(Bundle requestParams) {
		return null;
	}

}
