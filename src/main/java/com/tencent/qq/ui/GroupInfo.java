package com.tencent.qq.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils$Canceler;
import com.tencent.qq.widget.QqListView;

/**
 * Information screen of a group, opened with the extras "uin" (group uin) and "groupid" (group
 * number). It shows what is known at once and asks the server again; GroupInfoHandler fills in
 * the answer (message 16) and calls initInfoList.
 */
public class GroupInfo extends QqActivity {

	long uin;
	long groupId;
	long creatorUin;
	String groupName;
	String groupNotice;
	String groupIntro;

	/**
	 * The loading toast while the server is asked, null once the answer came or the screen
	 * closed.
	 */
	IndefiniteLoadingToastUtils$Canceler loadingCanceler = null;

	private final List infoRows = new ArrayList();
	private GroupInfoAdapter adapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restoreState(savedInstanceState)) {
			return;
		}
		uin = getIntent().getLongExtra("uin", 0);
		groupId = getIntent().getLongExtra("groupid", 0);

		View body = composeLayout(R.layout.empty, null, R.layout.userinfo, null, -1,
				createCancelBar(new GroupInfoCloseListener(this)));
		setContentView(body);

		View section = findViewById(R.id.userinfo_basic);
		((TextView) section.findViewById(R.id.text2)).setText("群资料");
		findViewById(R.id.userinfo_other).setVisibility(View.GONE);
		QqListView list = new QqListView(this);
		list.setFocusable(false);
		((LinearLayout) section.findViewById(R.id.ce_userinfo_basic_list)).addView(list,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		adapter = new GroupInfoAdapter(this, this, infoRows, R.layout.info_row, new String[] { "name",
				"value" }, new int[] { R.id.text2, R.id.text3 });
		list.setAdapter(adapter);

		QGroupInfoRecord record = UICore.getQQ().getGroupInfoById(groupId);
		if (record != null) {
			creatorUin = record.getConstructorUin();
			groupName = record.getDisplayName();
			groupNotice = record.getNotice();
			groupIntro = record.getIntro();
		}
		initInfoList();

		loadingCanceler = IndefiniteLoadingToastUtils.show(this);
		handler = new GroupInfoHandler(this);
		UICore.attachHandler(handler);
		// asks the server for the group's information; the answer comes as message 16
		UICore.getQQ().joinGroup(uin);
	}

	@Override
	protected void onResume() {
		if (handler != null) {
			UICore.attachHandler(handler);
		}
		super.onResume();
	}

	/**
	 * Rebuilds the rows from the fields.
	 */
	void initInfoList() {
		infoRows.clear();
		addRow("群名称", groupName);
		addRow("群号码", groupId > 0 ? String.valueOf(groupId) : "");
		addRow("创建者", creatorUin > 0 ? String.valueOf(creatorUin) : "");
		addRow("群公告", groupNotice);
		addRow("群简介", groupIntro);
		adapter.notifyDataSetChanged();
	}

	private void addRow(String name, String value) {
		HashMap row = new HashMap();
		row.put("name", name);
		row.put("value", value == null ? "" : value);
		infoRows.add(row);
	}
}
