/*
 * Implements GroupEventHandler with no-op callbacks, and onGroupMessage returns false, so
 * subclasses override only the group events they need.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

/**
 * Empty group-chat event handler providing default implementations of GroupEventHandler.
 */
class EmptyGroupEventHandler implements GroupEventHandler {
	@Override
	public boolean onGroupMessage(QGroupInfoRecord rec, MsgRecord msg) {
		return false;
	}

	@Override
	public void onGroupInfo(QGroupInfoRecord rec) {
	}

	@Override
	public void onGroupMembers(int b, Vector uins) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMessageReceived(long lUIN, long lCode, long lTime, byte id) {
	}
}
