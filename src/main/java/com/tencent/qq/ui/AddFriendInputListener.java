/*
 * Click handler that shows the add-friend input panel inside the AddFriend screen's ce_container.
 * It hides any earlier panel first, inflates add_such only when the container is empty, and then
 * pings the screen's resultHandler with empty message 0.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class AddFriendInputListener implements View.OnClickListener {
	final AddFriend addFriend;
	AddFriendInputListener(AddFriend addfriend) {
		this.addFriend = addfriend;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		if (this.addFriend.rootLayout != null) { // 有上一次生成的界面，先隐藏掉
			// 隐藏
			this.addFriend.rootLayout.setVisibility(View.GONE);
		}

		// The container is looked up again on every click and stored back in rootLayout, so later
		// clicks hide the same view.
		this.addFriend.rootLayout = (RelativeLayout) this.addFriend
				.findViewById(R.id.ce_container);
		// Inflation runs only for an empty container, so repeated clicks reuse one panel and the
		// input gets focus only when the panel is first built.
		if (this.addFriend.rootLayout.getChildCount() <= 0) { // 当前无界面，根据需要创建
			View innerLayout = this.addFriend.inflater.inflate(
					R.layout.add_such, null, false);
			this.addFriend.rootLayout.addView(innerLayout);

			((EditText) innerLayout.findViewById(R.id.ce_inputer))
					.requestFocus();
		}

		// 无论如何，最后总要保证显示正确
		this.addFriend.rootLayout.setVisibility(View.VISIBLE);
		this.addFriend.resultHandler.sendEmptyMessage(0);
	}
}
