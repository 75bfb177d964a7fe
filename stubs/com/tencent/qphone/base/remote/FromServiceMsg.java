// Replacement for outside code: stands in for the vendor's service SDK message
// (com.tencent.qphone.base.remote.FromServiceMsg), which no package registry serves. Only the
// members the qzone data models read.
package com.tencent.qphone.base.remote;

import android.os.Bundle;

/** A reply from the background service for one command. */
public class FromServiceMsg {
	/** 1000 means the command succeeded. */
	public int resultCode;
	public String serviceCmd;
	public Bundle extraData = new Bundle();
	/** The server's own error code when the command failed. */
	public int businessFailCode;

	public boolean isSuccess() {
		return this.resultCode == 1000;
	}

	public int getBusinessFailCode() {
		return this.businessFailCode;
	}
}
