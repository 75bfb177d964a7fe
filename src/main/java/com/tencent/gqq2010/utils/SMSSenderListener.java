package com.tencent.gqq2010.utils;

/**
 * Told how sending a short message went.
 */
public interface SMSSenderListener {
	void onSendResult(int result, int seghead);
}
