/*
 * Screen listing buddy search results or group members. The "type" extra picks which engine
 * request onCreate sends: group members, nick search, advanced search, or a direct uin lookup.
 * Replies reach the lazily created handler, which is attached to UICore before the request and
 * again on each resume. A loading indicator is shown, and a message keyed by the list type is
 * posted for sixty seconds later and removed in onDestroy. Tapping a row opens a dialog for
 * viewing the user or adding them as a friend.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.qq.QqActivity;
import com.tencent.qq.UICore;
import com.tencent.qq.data.BuddyListAdapter;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils$Canceler;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqDialog.QqDialogBuilder;

import java.util.Vector;

public class Buddylist extends QqActivity implements AdapterView.OnItemClickListener {
	private BuddyListAdapter adapter;
	private ListView listView;
	private View.OnClickListener backClickListener;

	/**
	 * Shared with the adapter, so the adapter must be built after the switch, which may replace
	 * this vector.
	 */
	Vector<BuddyRecord> buddies = new Vector<BuddyRecord>();
	/**
	 * Static, so the record picked in the last click stays readable from other classes.
	 */
	public static BuddyRecord selectedRecord;
	/**
	 * Types seen here are -1 group members, 0 uin lookup, 1 nick search and 2 advanced search.
	 */
	int listType;

	IndefiniteLoadingToastUtils$Canceler loadingCanceler = null;

	/**
	 * Makes the list redraw from the shared buddies vector; needs onCreate to have built the
	 * adapter first.
	 */
	final void refreshAdapter() {
		if (adapter == null) {
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean registerActivity() {
		// Runs the back listener with a null view, then reports the activity as handled.
		this.backClickListener.onClick(null);
		return true;
	}

	/**
	 * Empties UICore's chat and group lists, checking each for null first.
	 */
	public void clearCaches() {
		if (UICore.getInstance().chatList != null)
			UICore.getInstance().chatList.clear();
		if (UICore.getInstance().groupList != null)
			UICore.getInstance().groupList.clear();
	}

	private Handler lazyHandler;

	/**
	 * Created once and reused, so the attach in onCreate and the one in onResume register the same
	 * handler.
	 */
	public Handler getLazyHandler() {
		if (this.lazyHandler == null)
			this.lazyHandler = new BuddylistRefreshHandler(this);

		return lazyHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		this.listType = intent.getIntExtra("type", 0);

		this.clearCaches();
		// Attached before the request goes out, so that an answer coming before onResume finds
		// this screen.
		UICore.attachHandler(this.getLazyHandler());

		String title;
		switch (this.listType) {
		case -1: {
			// Group uin comes from the intent and is 0 when missing.
			Long group_uin = getIntent().getLongExtra("uin", 0);
			UICore.getEngine().requestGroupMembers(group_uin);
			title = "\u7fa4\u6210\u5458\u5217\u8868";
			break;
		}
		case 1: {
			String nick = getIntent().getStringExtra("nick");
			UICore.getEngine().searchByNick(nick);
			title = "\u67e5\u627e\u7ed3\u679c";
			break;
		}
		// The block has no break of its own, so control goes on to the shared title assignment
		// below. Each extra is masked to 16 bits before the short cast; for example 70000 & 0xffff
		// is 4464.
		case 2: {
			UICore
					.getEngine()
					.searchAdvanced(
							(short) (intent.getIntExtra("age", 0) & 0xffff),
							(short) (intent.getIntExtra("gender", 0) & 0xffff),
							(short) (intent.getIntExtra("area", 0) & 0xffff),
							false);
		}
			title = "\u67e5\u627e\u7ed3\u679c";
			break;
		case 0: {
			Long uin = getIntent().getLongExtra("uin", 0);
			// Only the uin lookup fills buddies at once; the other cases leave it empty for the
			// reply handler to fill.
			buddies = UICore.getEngine().searchByUin(uin);
			title = "\u67e5\u627e\u7ed3\u679c";
			break;
		}
		default:
			title = "\u67e5\u627e\u7ed3\u679c";
			break;
		}

		listView = new ListView(this);
		listView.setOnItemClickListener(this);
		backClickListener = new BuddylistBackClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listViewFooter = inflater.inflate(R.layout.buddylist_footer, null);
		adapter = new BuddyListAdapter(this, this.buddies,
				R.layout.buddylist_item, new int[] { R.id.buddy_avatar,
						R.id.buddy_extra, R.id.buddy_uin, R.id.buddy_name });
		// The footer layout is added as a header, so it sits above the rows and takes position 0.
		listView.addHeaderView(listViewFooter);
		listView.setAdapter(adapter);
		setContentView(composeLayout(-1,
				createTitleView(title),
				-1, listView,
				-1, this.createCancelBar(backClickListener)));

		// Keeps the canceler so the loading indicator can be closed later.
		this.loadingCanceler = IndefiniteLoadingToastUtils.show(this);
		// the list type doubles as the message id, so onDestroy can cancel it
		this.delayedHandler.sendEmptyMessageDelayed(this.listType, 1000 * 60);
	}

	/**
	 * Gets the message posted sixty seconds after onCreate.
	 */
	Handler delayedHandler = new BuddylistMessageHandler(this);

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		UICore.vibrateOnClick(view);

		// The record comes from the row view's tag rather than the position, so a view without a
		// tag gives null and opens no dialog.
		Buddylist.selectedRecord = (BuddyRecord) view.getTag();
		if (Buddylist.selectedRecord != null) {
			final QqDialog dialog = new QqDialogBuilder(this).setCustomLayout(
					R.layout.buddylist_dialog).create();
			dialog.setTitle("\u9009\u62e9");
			long uin = ((BuddyRecord) view.getTag()).getUin();
			// The add button is disabled when the uin is already a buddy.
			if (UICore.getEngine().hasBuddy(uin)) {
				dialog.findViewById(R.id.action_button_b)
						.setEnabled(false);
			}
			dialog.show();
			dialog.findViewById(R.id.action_button_a).setOnClickListener(
					new OpenUserInfoClickListener(this, uin, dialog));
			dialog.findViewById(R.id.action_button_b).setOnClickListener(
					new AddFriendDialogClickListener(this, uin, dialog));
			dialog.findViewById(R.id.dialog_dismiss).setOnClickListener(
					new DialogDismissClickListener(this, dialog));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending message so it cannot arrive after the screen is gone.
		this.delayedHandler.removeMessages(this.listType);
	}

	@Override
	public void onResume() {
		// Reattached before super.onResume runs.
		UICore.attachHandler(this.getLazyHandler());
		super.onResume();
	}

}
