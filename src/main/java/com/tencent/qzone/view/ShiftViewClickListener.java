/*
 * On click, sends a QZoneShiftViewCMD that names the feed list view class through the handler,
 * then resets the shared selected index to 0, as FeedChildClickListener also does.
 */
package com.tencent.qzone.view;

import android.os.Handler;
import android.view.View;

import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.QZoneTempData;

final class ShiftViewClickListener implements View.OnClickListener {
	final Handler handler;

	ShiftViewClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		QZoneShiftViewCMD cmd = new QZoneShiftViewCMD(
				QZoneContant.feedListViewClassName, handler);
		cmd.sendShiftView();
		QZoneTempData.selectedIndex = 0;

	}

}
