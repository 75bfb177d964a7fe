package com.tencent.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qq.QqActivity;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils$Canceler;

/**
 * Someone asks to add the user as a friend (extras "senderUin" and "senderName"). The user can
 * add the asker back, look at the asker's profile, or ignore the request. Adding shows the
 * loading toast until RequestHandler gets the add result (message 20) and closes the screen.
 */
public class RequestAuthorition extends QqActivity {

	private static final String[] OPTIONS = { "同意并添加对方为好友", "查看对方资料", "忽略" };

	long senderUin;
	String senderName;
	IndefiniteLoadingToastUtils$Canceler loadingCanceler = null;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		senderUin = getIntent().getLongExtra("senderUin", 0);
		senderName = getIntent().getStringExtra("senderName");

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText((senderName == null || senderName.length() == 0 ? "" : senderName) + "("
				+ senderUin + ")请求添加您为好友");
		content.addView(text);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, OPTIONS));
		list.setOnItemClickListener(new RequestItemClickListener(this));
		content.addView(list);

		setContentView(composeLayout(-1, createTitleView("好友请求"), -1, content, -1,
				createCancelBar(new RequestCloseListener(this))));
		handler = new RequestHandler(this);
		UICore.attachHandler(handler);
	}

	@Override
	protected void onResume() {
		UICore.attachHandler(handler);
		super.onResume();
	}

	/**
	 * Position 0 adds the asker back, 1 opens the asker's profile, 2 closes the screen.
	 */
	void handleItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			loadingCanceler = IndefiniteLoadingToastUtils.show(this);
			if (!AddFriend.addSelectBuddy2(this, senderUin)) {
				// refused at once: no result message will come
				loadingCanceler.cancel();
				loadingCanceler = null;
			}
			break;
		case 1:
			Intent intent = new Intent(this, ShowUserInfo.class);
			intent.putExtra("uin", senderUin);
			startActivity(intent);
			break;
		default:
			finish();
			break;
		}
	}
}
