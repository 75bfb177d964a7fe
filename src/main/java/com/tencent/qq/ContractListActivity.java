package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.ReservedBuddyRecord;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.qq.data.ContractListAdapter;
import com.tencent.qq.data.FriendExpandableListAdapter;
import com.tencent.qq.ui.AddFriend;
import com.tencent.qq.ui.Buddylist;
import com.tencent.qq.ui.GroupInfo;
import com.tencent.qq.ui.NewSign;
import com.tencent.qq.ui.RequestAuthorition;
import com.tencent.qq.ui.RequestDone;
import com.tencent.qq.ui.ShowUserInfo;
import com.tencent.qq.ui.SystemMessage;
import com.tencent.qq.widget.CustomedHeadShow;
import com.tencent.qq.widget.CustomedMenu;
import com.tencent.qq.widget.CustomedTabWidget;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ContractListActivity extends QqActivity implements
		CustomedTabWidget.ISwitchTabItemCB {
	public static final int NODE_MYFRIEND = 0;
	public static final int NODE_NOWCHATING = -1;
	public static final int NODE_TECENTSPACE = -2;
	public static final int NODE_QGROUP = -3;
	public static final int NODE_RECENT = -4;
	public static final int NODE_STRANGER = -5;
	public static final int NODE_BLACK = -6;
	public static final int NODE_MOBILE = -7;
	public static final int NODE_SMS_PHONE = -8;

	public TypedValue outValue = new TypedValue();

	List<TreeNode> groupData = new ArrayList<TreeNode>();
	List<List<CommonBuddyRecord>> childData = new ArrayList<List<CommonBuddyRecord>>();
	Vector<CommonBuddyRecord> listData = new Vector<CommonBuddyRecord>();
	private Vector<TreeNode> tmpGroup = new Vector<TreeNode>();
	private Vector<BuddyRecord> tmpFriend = new Vector<BuddyRecord>();

	Buddylist groupBuddyInfo;
	ShowUserInfo info;
	GroupInfo grupInfo;
	Handler handlerRefeshIcon;
	QqDialog.QqDialogBuilder delBuddyDlg;

	public int currentListType;

	public long selectUin;
	public CommonBuddyRecord selectTag;

	public View newSelect;

	/**
	 * 普通list Uin
	 */
	public long listSelectUin;
	/**
	 * 普通list
	 */
	public CommonBuddyRecord listSelectTag;
	/**
	 * 普通listSelect
	 */
	public View newListSelect;

	ExpandableListView expandList;
	ListView listView;

	private ContractListAdapter mListAdapter;

	public void emitChatter(CommonBuddyRecord rec) {
		if (rec != null) {
			Intent i = new Intent(ContractListActivity.this,
					ChatWindowsActivity.class);
			if (rec instanceof QGroupInfoRecord) {
				i.putExtra("type", 2);
				i.putExtra("id", ((QGroupInfoRecord) rec).getGroupCode());
			} else {
				i.putExtra("id", rec.getUin());
				i.putExtra("type", 0);
			}
			startActivity(i);
			isOwnedActivityStarted = true;
		}
	}

	private void displayInfo(CommonBuddyRecord rec) {
		if (rec != null) {
			Intent i = new Intent(ContractListActivity.this, ShowUserInfo.class);
			i.putExtra("uin", rec.getUin());
			startActivity(i);
			isOwnedActivityStarted = true;
		}
	}

	private void displayGroupInfo(CommonBuddyRecord rec) {
		Intent intent = new Intent(ContractListActivity.this, GroupInfo.class);
		intent.putExtra("uin", rec.getUin());
		intent.putExtra("groupid", ((QGroupInfoRecord) rec).getGroupCode());
		startActivity(intent);
		isOwnedActivityStarted = true;
	}

	private void displayGroupMember(CommonBuddyRecord rec) {
		Intent intent = new Intent(ContractListActivity.this, Buddylist.class);
		intent.putExtra("type", -1);
		intent.putExtra("uin", rec.getUin());
		intent.putExtra("groupid", ((QGroupInfoRecord) rec).getGroupCode());
		startActivity(intent);
		isOwnedActivityStarted = true;
	}

	protected void delBuddy(CommonBuddyRecord rec) {
		delBuddyDlg = new QqDialog.QqDialogBuilder(this);
		final View view = getLayoutInflater().inflate(R.layout.delbuddy, null);
		delBuddyDlg.setPositiveButton(R.string.del_buddy,
				new View.OnClickListener() {
					public void onClick(View v) {
						MyCheckBox box = (MyCheckBox) view
								.findViewById(R.id.toblacklist);
						int reason = 0;
						if (box.isChecked()) {
							UICore.core().addToBlack(
									(BuddyRecord) selectTag);
						} else {
							reason = UICore.core().removeBuddy(
									(BuddyRecord) selectTag);
						}
						if (reason == 0) {
							fromCore.sendEmptyMessage(7);
						}
					}
				});
		delBuddyDlg.setNegativeButton(R.string.cancel, null);
		delBuddyDlg
				.setTitle(R.string.del_buddy, R.drawable.qq_dialog_alert_icon);
		delBuddyDlg.setBody(view);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(rec.getName());
		ImageView face = (ImageView) view.findViewById(R.id.faceicon);
		Bitmap temp = ResProvider.getHeadById(rec.getFace()
				/ 3 + 1, true, rec.getUin());
		face.setImageBitmap(temp);

		QqDialog dialog = delBuddyDlg.create();
		dialog.show();
	}

	private void updateCurrentView() {
		switch (currentListType) {
		case 0:
			updateRecentList();
			break;

		case 1:
			updateBuddyList();
			break;

		case 2:
			updateGroupList();
			break;
		}
	}

	public void onTabItemChanged(int newId) {
		currentListType = newId;
		updateCurrentView();
		if (newId == 1) {
			expandList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			expandList.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	ExpandableListView.OnChildClickListener clickByKey = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			processClickItem(v, groupPosition, childPosition);
			return true;
		}
	};

	public View.OnClickListener clickByTouch = new View.OnClickListener() {

		public void onClick(View v) {
			if (v != null) {
				boolean intoChat = true;
				if (currentListType == 1 && selectTag != v.getTag()) {
					intoChat = false;
				} else if (currentListType == 2
						&& listSelectTag != v.getTag()) {
					intoChat = false;
				} else if (currentListType == 0) {
					switchSelectedItem(v);
				}
				if (intoChat) {
					if (v.getId() < (mExpandAdapter.getGroupCnt() - 1)) {
						emitChatter((CommonBuddyRecord) v.getTag());
					}
				} else
					switchSelectedItem(v);
			}
		}
	};

	public View.OnClickListener moreBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			showContextMenu(v);
		}

	};

	AdapterView.OnItemSelectedListener listSelected = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View view, int pos,
				long id) {
			if (currentListType != 1) {
				switchSelectedItem(view);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

	private boolean processClickItem(View v, int groupPosition, int childPosition) {
		if (v != null) {
			boolean intoChat = true;
			if (currentListType == 1 && selectTag != v.getTag()) {
				intoChat = false;
			} else if (currentListType == 2 && listSelectTag != v.getTag()) {
				intoChat = false;
			} else if (currentListType == 0) {
				switchSelectedItem(v);
			}
			if (intoChat) {
				if (currentListType != 1
						|| v.getId() < (mExpandAdapter.getGroupCnt() - 1)) {
					emitChatter((CommonBuddyRecord) v.getTag());
				}
			} else
				switchSelectedItem(v);
		}
		return false;
	}

	AdapterView.OnItemClickListener listClickByKey = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			processClickItem(v, 0, pos);
		}
	};

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		View select;
		if (currentListType == 1) {
			select = expandList.getSelectedView();
		} else {
			select = listView.getSelectedView();
		}

		if (select == null) {
			return false;
		}
		Object tag = select.getTag();
		if (currentListType == 1) {
			if (tag instanceof BuddyRecord) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
					newSelect = null;
					selectUin = 0;
					switchSelectedItemSync();
					int grouppos = ((BuddyRecord) tag).getGroupPos();
					expandList.collapseGroup(grouppos);
					View v = expandList.findViewWithTag(new Integer(grouppos));
					if (v != null) {
						v.setSelected(true);
					}
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
					View contbtn = select.findViewById(R.id.contextbtn);
					if (contbtn != null) {
						contbtn.performClick();
					}
					return false;
				}
			} else {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
					expandList.collapseGroup(((Integer) tag).intValue());
					return false;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
						|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
					expandList.expandGroup(((Integer) tag).intValue());
					return false;
				}
			}
		} else if (currentListType == 2) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
					|| event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
				View contbtn = select.findViewById(R.id.contextbtn);
				if (contbtn != null) {
					contbtn.performClick();
				}
				return false;
			}
		}
		switchSelectedItem(select);
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (currentListType != 1
					|| select.getId() < (mExpandAdapter.getGroupCnt() - 1)) {
				emitChatter((CommonBuddyRecord) tag);
			}
		}
		return false;
	}

	public final View.OnTouchListener expandItemTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switchSelectedItem(v);
			}
			return false;
		}

	};

	private void switchExpandListSelectItem() {
		View oldSelectView = null;
		stopAllMarquee();
		if (selectTag != null) {
			oldSelectView = expandList.findViewWithTag(selectTag);
			if (oldSelectView != null) {
				oldSelectView.findViewById(R.id.contextbtn).setVisibility(
						View.INVISIBLE);
				oldSelectView.setBackgroundResource(R.drawable.trans);
			}
			selectTag = null;
		}
		if (newSelect != null) {
			View contbtn = newSelect.findViewById(R.id.contextbtn);

			if (contbtn != null) {
				newSelect.setPadding(0, 0, 0, 0);
				newSelect.setBackgroundResource(outValue.resourceId);
				selectTag = (CommonBuddyRecord) newSelect.getTag();
				selectUin = selectTag.getUin();
				TextView signinfo = (TextView) newSelect
						.findViewById(R.id.info);
				if (signinfo != null) {
					signinfo.setSelected(true);
					marqueedView.add(signinfo);
				}
				if (currentListType != 0) {
					contbtn.setVisibility(View.VISIBLE);
					contbtn.setOnClickListener(moreBtnClick);
				}

			}
		}
	}

	private void switchListSelectItem() {
		View oldSelectView = null;
		stopAllMarquee();
		if (listSelectTag != null) {
			oldSelectView = listView.findViewWithTag(listSelectTag);
			if (oldSelectView != null) {
				oldSelectView.findViewById(R.id.contextbtn).setVisibility(
						View.INVISIBLE);
				oldSelectView.setBackgroundResource(R.drawable.trans);
				TextView view = (TextView) oldSelectView
						.findViewById(R.id.info);
			}
			listSelectTag = null;
		}
		if (newListSelect != null) {
			View contbtn = newListSelect.findViewById(R.id.contextbtn);
			if (contbtn != null) {
				newListSelect.setPadding(0, 0, 0, 0);
				newListSelect.setBackgroundResource(outValue.resourceId);
				listSelectTag = (CommonBuddyRecord) newListSelect.getTag();
				listSelectUin = listSelectTag.getUin();
				TextView signinfo = (TextView) newListSelect
						.findViewById(R.id.info);
				if (signinfo != null) {
					signinfo.setSelected(true);
					marqueedView.add(signinfo);
				}
				if (currentListType == 2) {
					contbtn.setVisibility(View.VISIBLE);
					contbtn.setOnClickListener(moreBtnClick);
				}

			}
		}
	}

	Handler chgBk = new Handler() {
		public void handleMessage(Message msg) {
			switchSelectedItemSync();
		}
	};

	public void switchSelectedItemSync() {
		if (currentListType == 1) {
			switchExpandListSelectItem();
		} else {
			switchListSelectItem();
		}
	}

	public void switchSelectedItem(View select) {
		if (currentListType == 1) {
			newSelect = select;
		} else {
			newListSelect = select;
		}
		switchSelectedItemSync();
	}

	private Set<View> marqueedView = new HashSet<View>();

	/**
	 * 关闭所有跑马灯
	 * */
	private void stopAllMarquee() {
		for (View view : marqueedView) {
			view.setSelected(false);
		}
		marqueedView.clear();
	}

	Rect rcContext = new Rect();

	private boolean isOwnedActivityStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contract_list);
		listView = (ListView) findViewById(R.id.recentlist);
		listView.setSelector(R.drawable.trans);
		listView.requestFocusFromTouch();
		listView.setOnItemClickListener(listClickByKey);

		expandList = (ExpandableListView) findViewById(R.id.contractlist);
		fetchFriendList();
		expandList.setSelector(R.drawable.trans);
		expandList.setOnChildClickListener(clickByKey);

		getTheme().resolveAttribute(R.attr.highlight_item_bg, outValue, true);

		// 绑定个人选项事件
		View vTopArea = findViewById(R.id.to_option_area);
		vTopArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent personalOptIntent = new Intent(
						ContractListActivity.this, PersonalOptActivity.class);
				startActivity(personalOptIntent);
				isOwnedActivityStarted = true;
			}
		});

		// 绑定系统选项事件
		vTopArea = findViewById(R.id.to_sys_option_area);
		vTopArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sysOptIntent = new Intent(ContractListActivity.this,
						SysOptActivity.class);
				startActivity(sysOptIntent);
				isOwnedActivityStarted = true;
			}
		});

		// 绑定 布局里的按钮事件
		//
		// 1. 消息按钮 （离线消息、系统消息）
		//
		ImageView btn = (ImageView) findViewById(R.id.msgBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			// 消息按钮事件
			public void onClick(View v) {
				CommonBuddyRecord last = UICore.core().firstUserHaveLastMsg();
				if ((null != last) && (last instanceof ReservedBuddyRecord)) {
					MsgRecord msg = ((ReservedBuddyRecord) last)
							.getSingleMsgToShow(true);
					String msgBody = null;
					Intent intent = null;
					switch (msg.getSubType()) {
					case 0:
						msgBody = new StringBuilder().append(msg.getSenderName())
								.append(":(").append(msg.getSenderUin())
								.append(")").append("同意您加他为好友").toString();
						intent = new Intent(ContractListActivity.this,
								SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					case 1:
						msgBody = new StringBuilder().append(msg.getSenderName())
								.append(":(").append(msg.getSenderUin())
								.append(")").append("拒绝添加您为好友").toString();
						intent = new Intent(ContractListActivity.this,
								SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(ContractListActivity.this,
								RequestDone.class);
						startActivity(intent);
						isOwnedActivityStarted = true;
						break;
					case 3:
					case 6:
						intent = new Intent(ContractListActivity.this,
								RequestAuthorition.class);
						intent.putExtra("senderUin", msg.getSenderUin());
						intent.putExtra("senderName", msg.getSenderName());
						startActivity(intent);
						isOwnedActivityStarted = true;
						break;
					case 4:
					case 5:break;
					case 7:
						msgBody = new StringBuilder().append(msg.getSenderName())
								.append(":(").append(msg.getSenderUin())
								.append(")").append("已添加您为好友").toString();
						intent = new Intent(ContractListActivity.this,
								SystemMessage.class);
						intent.putExtra("sysMsg", msgBody);
						startActivity(intent);
						break;
					case 8:break;
					}
				} else if (last instanceof BuddyRecord) {
					BuddyRecord buddyRecord = (BuddyRecord) last;
					emitChatter(buddyRecord);
				} else if (last instanceof QGroupInfoRecord) {
					QGroupInfoRecord group = (QGroupInfoRecord) last;
					emitChatter(group);
				}
			}

		});

		//
		// 2. 签名按钮
		//
		ImageView btn1 = (ImageView) findViewById(R.id.signBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			// 修改签名事件
			public void onClick(View v) {
				NewSign newsign = new NewSign(ContractListActivity.this,
						fromCore);
				newsign.setSign(UICore.core().getSelfOffInfo());
				newsign.show();
			}

		});

		//
		// 3. 选项按钮
		//
		ImageView btn2 = (ImageView) findViewById(R.id.optionBtn);
		btn2.setOnClickListener(new View.OnClickListener() {
			// 选项按钮事件
			public void onClick(View v) {
				openOptionsMenu();
			}

		});

		CustomedTabWidget tab = (CustomedTabWidget) findViewById(R.id.tabwidget);
		tab.setSwitchTabCallback(this);

		UICore.getInstance().setCurContext(this);
		UICore.mCurActivity = 2;

		LoginActivity.clearUserInfo();
	}

	private void updateFace() {
		CustomedHeadShow v = (CustomedHeadShow) findViewById(R.id.title_face);
		if (v != null) {
			int i = UICore.core().getSelfFace() / 3 + 1;
			Bitmap headById = ResProvider.getHeadById(i, true, QQ.getSelfUin());
			v.setFace(new BitmapDrawable(headById));
		}
		if (mExpandAdapter != null || mListAdapter != null) {
			if (currentListType == 1) {
				mExpandAdapter.notifyDataSetChanged();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void updateOnlineStatus() {
		ImageView statuicons = (ImageView) findViewById(R.id.statuicons1);
		switch (UICore.core().getSelfOnlineState()) {
		case (byte) 30:
			statuicons.setImageResource(R.drawable.status_away);
			break;
		case (byte) 40:
			statuicons.setImageResource(R.drawable.status_invisible);
			break;
		default:
			statuicons.setImageResource(R.drawable.status_online);
			break;
		}
	}

	int oldmenutype = -1;

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (oldmenutype != currentListType || currentListType == 2) {
			oldmenutype = currentListType;
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			switch (currentListType) {
			case 0:
				inflater.inflate(R.menu.recentlist, menu);
				break;
			case 1:
				inflater.inflate(R.menu.friendlist, menu);
				break;
			case 2:
				inflater.inflate(R.menu.grouplist, menu);
				MenuItem item = menu.getItem(0);
				if (UICore.core().isBlockGroupMsg()) {
					item.setTitle("接收群消息");
					item
							.setIcon(R.drawable.menu_recv_gmsg);
				} else {
					item.setTitle("屏蔽群消息");
					item
							.setIcon(R.drawable.menu_sys_block_gmsg);
				}
				break;
			}
		}
		return true;
	}

	public void onResume() {
		super.onResume();
		updateOnlineStatus();
		updateNotifiedHead();

		UICore.bindHandler(fromCore);
		UICore.getInstance().cancelInBackground(2, this);

		((TextView) findViewById(R.id.title))
				.setText(UICore.core().getSelfName());
		ImageView statuicons = (ImageView) findViewById(R.id.statuicons2);

		// 关闭跑马灯
		stopAllMarquee();
		// 关闭消息抖动
		stopAllShakedView();

		CustomedHeadShow v = (CustomedHeadShow) findViewById(R.id.title_face);
		if (v != null) {
			int i = UICore.core().getSelfFace() / 3 + 1;
			Bitmap headById = ResProvider.getHeadById(i, true, QQ.getSelfUin());
			v.setFace(new BitmapDrawable(headById));
		}

		if (UICore.core().getClientSettings(1) == 0) {
			statuicons.setImageResource(R.drawable.statue_vibrate);
		} else if (UICore.core().getClientSettings(0) == 0) {
			statuicons.setImageResource(R.drawable.statue_sound);
		} else {
			statuicons.setImageResource(R.drawable.statue_silence);
		}
		if (currentListType == 1){
			expandList.requestFocus();
		} else {
		    listView.requestFocus();
		}
	}

	public void onPause() {
		super.onPause();
		if (handlerRefeshIcon != null) {
			handlerRefeshIcon.removeMessages(0);
		}
	}

	public void onUserLeaveHint() {
		if (!isOwnedActivityStarted) {
			UICore.getInstance().goToBackground(2, this);
		}
		isOwnedActivityStarted = false;
		super.onUserLeaveHint();
	}

	private void showContextMenu(View contextBtn) {
		contextBtn.getGlobalVisibleRect(rcContext);
		int menuWidth = 155;

		int menutype = currentListType;
		if (currentListType == 1) {
			// 黑名单为5，陌生人为4，其余好友组为3
			menutype = newSelect.getId() - mExpandAdapter.getGroupCnt() + 6;
			if (menutype < 3) {
				menutype = 3;
			}
		} else if (currentListType == 2) {
			QGroupInfoRecord selectGroup = (QGroupInfoRecord) listSelectTag;
			byte type = selectGroup.getGroupMask();
			if (type == 1) {
				sContextMenu[menutype][0] = "屏蔽群消息";
				iIconMenu[menutype][0] = R.drawable.menu_block_gmsg;
			} else if (type == 0) {
				sContextMenu[menutype][0] = "接收群消息";
				iIconMenu[menutype][0] = R.drawable.menu_recv_gmsg;
			}
		}
		CustomedMenu menu = new CustomedMenu(this, 10, rcContext.bottom - 30,
				menuWidth, menutype, fromCore);
		menu.setItemContent(sContextMenu[menutype], iIconMenu[menutype]);
		menu.show();
	}

	private static final String sContextMenu[][] = { { "" }, { "" },
			{ "接收群消息", "查看群资料", "查看群成员", }, { "发起聊天", "查看资料", "删除好友" },
			{ "发起聊天", "查看资料", "加为好友", "从该组删除" } ,
			{"查看资料", "加为好友", "从该组删除"}};
	private static final int iIconMenu[][] = {
			{},
			{},
			{ R.drawable.menu_recv_gmsg,
					R.drawable.menu_detail_g,
					R.drawable.menu_member, },
			{ R.drawable.menu_chat, R.drawable.menu_detail,
					R.drawable.menu_del_buddy }, {
					R.drawable.menu_chat,
					R.drawable.menu_detail,
					R.drawable.menu_add_buddy,
					R.drawable.menu_del_buddy },{
						          R.drawable.menu_detail,
								R.drawable.menu_add_buddy,
								R.drawable.menu_del_buddy } };

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.personal_opt:
			Intent personalOptIntent = new Intent(this,
					PersonalOptActivity.class);
			startActivity(personalOptIntent);
			isOwnedActivityStarted = true;
			break;
		case R.id.system_opt:
			Intent sysOptIntent = new Intent(this, SysOptActivity.class);
			startActivity(sysOptIntent);
			isOwnedActivityStarted = true;
			break;
		case R.id.logout:
			performLogoutConfirm();
			break;
		case R.id.add_buddy:
			addFriend();
			break;
		case R.id.refresh_list:
			UICore.core().refreshList();
			Intent intent = new Intent(this, LoginProcessActivity.class);
			intent.putExtra("retry", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			isOwnedActivityStarted = true;
			finish();
			break;
		case R.id.help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			isOwnedActivityStarted = true;
			break;
		case R.id.switch_recv_gmsg:
			// 切换是否屏蔽群消息
			if (UICore.core().isBlockGroupMsg()) {
				UICore.core().setBlockGroupMsg(false);
			} else {
				UICore.core().setBlockGroupMsg(true);
			}
			oldmenutype = -1;
			byte type;
			boolean isBlockGroupMsg = UICore.core().isBlockGroupMsg();
			if (isBlockGroupMsg) {
				type = 0;
			} else {
				type = 1;
			}
			// 改变界面
			for (int i = 0; i < listView.getChildCount(); i++) {
				ImageView vFace = (ImageView) listView.getChildAt(i)
						.findViewById(R.id.headIcon);
				if (type == 1) {
					vFace.setImageResource(R.drawable.group_head);
				} else if (type == 0) {
					vFace.setImageResource(R.drawable.group_maskmsg_big);
				}
			}
			// 处理RecordGroup
			for (int i = 0; i < listView.getCount(); i++) {
				QGroupInfoRecord rec = (QGroupInfoRecord) listView.getAdapter()
						.getItem(i);
				UICore.core().setGroupMask(rec, type);
			}
			break;
		case R.id.remove_rec:
			UICore.core().clearRecentList();
			showToast(this, 0, "清除成功！");
			if (currentListType == 0) {
				updateRecentList();
			}
			break;
		}
		closeOptionsMenu();
		return true;
	}

	private void performLogoutConfirm() {

		// 注销界面
		QqDialog logoutDialog = new QqDialog(
						this,
						R.string.confirm_logout_title,
						2,
						getText(R.string.confirm_logout_text)
								.toString(),
						getString(R.string.button_ok),
						getString(R.string.button_back));
		logoutDialog.show();

		// 续写注销确认按钮反馈事件
		logoutDialog
				.setOkListener(new View.OnClickListener() {

					public void onClick(View v) {
						UICore.getInstance().close();
						UICore.core().stop();

						Intent intent = new Intent(
								ContractListActivity.this,
								LoginActivity.class);
						intent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ContractListActivity.this
								.startActivity(intent);
						isOwnedActivityStarted = true;
					}
				});
	}

	private void addFriend() {
		Intent i = new Intent(ContractListActivity.this, AddFriend.class);
		startActivity(i);
		isOwnedActivityStarted = true;
	}

	private void addBuddyByUin(long uin) {
		int reason = UICore.core().addBuddyByUin(uin);
		String res = "";
		switch (reason) {
		case 2:
			res = Local.getText(11);
			break;
		case 3:
			res = Local.getText(9);
			break;
		case 4:
			res = Local.getText(10);
			break;
		}
		if (res.length() > 0)
			Toast.makeText(ContractListActivity.this, res, Toast.LENGTH_LONG)
					.show();
	}

	void contextMenuHandler(Message msg) {
		int pos = msg.getData().getInt("position");
		switch (msg.getData().getInt("type")) {
		case 2: // 群
			handlerGroup(pos);
			break;
		case 3:
			handlerBuddy(pos);
			break;
		case 4:
			handlerStrange(pos);
			break;
		case 5:
			handlerBlackList(pos);
			break;
		}
	}

	private void handlerBuddy(int pos) {
		switch (pos) {
		case 0:
			emitChatter(selectTag);
			break;
		case 1:
			displayInfo(selectTag);
			break;
		case 2:
			delBuddy(selectTag);
			break;
		}
	}

	private void handlerGroup(int pos) {
		switch (pos) {
		case 0:
			// 接收群消息，屏蔽群消息
			QGroupInfoRecord selectGroup = (QGroupInfoRecord) newListSelect
					.getTag();
			byte type = selectGroup.getGroupMask();
			if (type == 1) {
				type = 0;
			} else {
				type = 1;
			}
			updateGroupMask(newListSelect, type);
			break;
		case 1:
			displayGroupInfo(listSelectTag);
			break;
		case 2:
			displayGroupMember(listSelectTag);
			break;
		}
	}

	private void updateGroupMask(View newSelect, byte type) {
		QGroupInfoRecord selectGroup = (QGroupInfoRecord) newSelect.getTag();
		UICore.core().setGroupMask(selectGroup, type);
		// 更新群头像
		ImageView vFace = (ImageView) newSelect.findViewById(R.id.headIcon);
		if (type == 1) {
			vFace.setImageResource(R.drawable.group_head);
		} else if (type == 0) {
			vFace.setImageResource(R.drawable.group_maskmsg_big);
		}
	}

	private void handlerStrange(int pos) {
		switch (pos) {
		case 0:
			emitChatter(selectTag);
			break;
		case 1:
			displayInfo(selectTag);
			break;
		case 2:
			addBuddyByUin(selectTag.getUin());
			break;
		case 3:
			delBuddy(selectTag);
			break;
		}
	}

	private void handlerBlackList(int pos) {
		switch (pos) {
		case 0:
			displayInfo(selectTag);
			break;
		case 1:
			addBuddyByUin(selectTag.getUin());
			break;
		case 2:
			int reason = UICore.core().removeBuddy(
					(BuddyRecord) selectTag);

			if (reason == 0) {
				fromCore.sendEmptyMessage(7);
			}
			break;
		}
	}

	Map<Integer, Bitmap> faceCache = new HashMap<Integer, Bitmap>();
	private Map<Integer, Long> faceCacheUin = new HashMap<Integer, Long>();

	protected void handleUserMsg() {
		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		Vector<CommonBuddyRecord> mBuddysWithUnReads = UICore.core()
				.getUnreadedList();
		if (mBuddysWithUnReads.size() <= 0) {
			handleNoneMsg();
		} else {
			CommonBuddyRecord rec = UICore.core().firstUserHaveLastMsg();
			int faceid = rec.getFace();
			Bitmap bmp;
			if (rec instanceof QGroupInfoRecord) {
				bmp = ResProvider.getGroupHead();
				bmp = Bitmap.createScaledBitmap(bmp, 30, 30, false);
			} else {
				if (faceCache.containsKey(faceid)
						&& Long.valueOf(rec.getUin()).equals(
								faceCacheUin.get(faceid))) {
					bmp = faceCache.get(faceid);
				} else {
					Bitmap bmpFace = ResProvider.getHeadById(
							faceid / 3 + 1, true, rec.getUin());
					bmp = Bitmap.createScaledBitmap(bmpFace, 30, 30, false);
					faceCache.put(faceid, bmp);
					faceCacheUin.put(faceid, Long.valueOf(rec.getUin()));
				}
			}

			shakeItem(showIcon, mBuddysWithUnReads);
			if (showIcon) {
				v.setPadding(5, 5, 5, 5);
				v.setImageBitmap(bmp);
			} else {
				v.setImageResource(R.drawable.trans);
			}
		}
	}

	protected void handleSvrMsg() {
		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		if (UICore.core().get10000().getUnreadMsgNum() <= 0) {
			v.setPadding(0, 0, 0, 0);
			v.setImageResource(R.drawable.trans);
			showIcon = true;
		} else {
			if (showIcon) {
				v.setImageResource(R.drawable.sysmsg);
				v.setPadding(5, 5, 5, 5);
			} else {
				v.setImageResource(R.drawable.trans);
			}
		}
	}

	/**
	 * 复位所有抖动的头像
	 * */
	private void stopAllShakedView() {
		for (View v : shakedView) {
			v.scrollTo(0, 0);
		}
		shakedView.clear();
	}

	protected void handleNoneMsg() {
		ImageView v = (ImageView) findViewById(R.id.msgBtn);
		v.setPadding(0, 0, 0, 0);
		v.setImageResource(R.drawable.trans);
		showIcon = true;
		stopAllShakedView();
	}

	private void updateNotifiedHead() {
		updateCurrentView();
		if (handlerRefeshIcon == null) {
			handlerRefeshIcon = new Handler() {
				final ImageView v = (ImageView) findViewById(R.id.msgBtn);

				public void handleMessage(Message msg) {
					showIcon = !showIcon;
					CommonBuddyRecord last = UICore.core()
							.firstUserHaveLastMsg();
					if (null != last) {
						if (last instanceof ReservedBuddyRecord) {
							handleSvrMsg();
						} else {
							handleUserMsg();
						}
					}

					if (UICore.core().getUnreadedList().size() <= 0) {
						handleNoneMsg();
					} else {
						handlerRefeshIcon.removeMessages(0);
						sendEmptyMessageDelayed(0, 500);
					}

				}
			};

		}
		handlerRefeshIcon.sendEmptyMessageDelayed(0, 500);
	}

	Rect outRect = new Rect();
	boolean showIcon = true;// 首次调用应该显示图标
	private Set<View> shakedView = new HashSet<View>();

	private void shakeItem(boolean toleft,
			Vector<CommonBuddyRecord> buddysWithUnReads) {
		stopAllShakedView();
		int offset = toleft ? -1 : 1;
		View v;
		if (currentListType != 1) {
			for (CommonBuddyRecord rec : buddysWithUnReads) {
				v = listView.findViewWithTag(rec);
				if (v != null) {
					v = v.findViewById(R.id.headIcon);
					v.scrollTo(offset, offset);
					shakedView.add(v);
				}
			}
		} else {
			for (CommonBuddyRecord rec : buddysWithUnReads) {
				v = expandList.findViewWithTag(rec);
				if (v != null) {
					v = v.findViewById(R.id.headIcon);
					v.scrollTo(offset, offset);
					shakedView.add(v);
				} else if (rec instanceof BuddyRecord) {
					v = (View) expandList.findViewWithTag(((BuddyRecord) rec)
							.getGroupPos());
					if (v != null) {
						v.setVisibility(toleft ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}
		}

	}

	private static Toast toast;

	public static void showToast(Activity cont, int type, String tip) {
		if (toast == null) {
			toast = new Toast(cont.getApplicationContext());
		}
		View view = LayoutInflater.from(cont.getApplicationContext()).inflate(
				R.layout.richtoast, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(tip);
		ImageView img = (ImageView) view.findViewById(R.id.icon);
		if (type == 1)
			img.setImageResource(R.drawable.qq_dialog_err_icon);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	Handler fromCore = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				onTabItemChanged(currentListType);
				break;
			case 8:
				updateNotifiedHead();
				break;
			case 9:
				contextMenuHandler(msg);
				break;
			case 12:
				// 更新签名
				UICore.core().changeSelfOffInfo(
						msg.getData().getString("sign"));
				UICore.core().setSelfOffInfoLocal(
						msg.getData().getString("sign"));
				showToast(ContractListActivity.this, 0, "签名更新成功！");
				break;
			case 18:
				updateNotifiedHead();
				break;
			case 20:
				AddFriend.handlerAddResult(ContractListActivity.this, msg);
				break;
			case 22:
			case 104:
			case 105:
				// 更新头像
				updateFace();
				break;
			}
		}
	};

	private void bindListAdapter() {
		if (mListAdapter == null) {
			mListAdapter = new ContractListAdapter(ContractListActivity.this,
					listData, R.layout.common_list_item, new int[] {
							R.id.headIcon, R.id.buddyStatue, R.id.name,
							R.id.info, });
			mListAdapter.contextIns = this;
			listView.setAdapter(mListAdapter);
		}
	}

	private void updateRecentList() {
		bindListAdapter();
		fetchRecentData();
		mListAdapter.setShowUnreadTip(true);
		mListAdapter.notifyDataSetChanged();
	}

	private void updateGroupList() {
		bindListAdapter();
		fetchGroupData();
		mListAdapter.setShowUnreadTip(false);
		mListAdapter.notifyDataSetChanged();
	}

	private void updateBuddyList() {
		fetchBuddyData();
		int ind = 0;
		for (List<CommonBuddyRecord> recs : childData) {
			for (CommonBuddyRecord rec : recs) {
				rec.setGroupPos(ind);
			}
			ind++;
		}
		mExpandAdapter.notifyDataSetChanged();
	}

	private void updateListData() {
		listData.clear();
		int groupChildSize = tmpGroup.elementAt(0).childrens.size();
		for (int j = 0; j < groupChildSize; j++)
			listData.add((CommonBuddyRecord) ((TreeNode) tmpGroup.elementAt(0).childrens
					.elementAt(j)).data);
	}

	private void updateTreeData() {
		groupData.clear();// 清空内容
		childData.clear();
		tmpFriend = UICore.core().getBuddyView();
		// 将好友放置到所属的组，找不到组的放到第一个组
		int i = 0;
		if (tmpGroup.size() > 1) {
			tmpGroup.get(0).childrens.removeAllElements();
			while (i < tmpFriend.size()) {
				BuddyRecord rc = tmpFriend.elementAt(i);
				int j = 0;
				for (; j < tmpGroup.size(); j++) {
					TreeNode dd = (TreeNode) tmpGroup.elementAt(j);
					if (((Integer) dd.data).intValue() == rc.getGroup()) {
						dd.childrens.addElement(TreeNode
								.createSubNode(rc.getName(), null, rc, dd));
						i++;
						break;
					}
				}
				// add to the default group.
				if (j >= tmpGroup.size()) {
					tmpGroup.get(0).childrens.addElement(TreeNode
							.createSubNode(rc.getName(), null, rc,
									tmpGroup.get(0)));
					i++;
				}
			}
		}
		int groupChildSize;
		int groupSize = tmpGroup.size();
		for (i = 0; i < groupSize; i++) {// 读取分类好友信息
			groupData.add((TreeNode) tmpGroup.elementAt(i));
			groupChildSize = tmpGroup.elementAt(i).childrens.size();
			List<CommonBuddyRecord> children = new ArrayList<CommonBuddyRecord>();
			for (int j = 0; j < groupChildSize; j++) {
				children.add((CommonBuddyRecord) ((TreeNode) tmpGroup.elementAt(i).childrens
						.elementAt(j)).data);
			}
			childData.add(children);
		}
	}

	private void fetchGroupData() {
		TreeNode ChatingNode;
		tmpGroup.removeAllElements();
		ChatingNode = TreeNode.createParentNode(Local.getText(174), null,
				new Integer(NODE_QGROUP));
		tmpGroup.add(ChatingNode);
		refreshOtherListView(ChatingNode);
		updateListData();
	}

	private void fetchRecentData() {
		TreeNode ChatingNode;
		// 只有一组
		tmpGroup.removeAllElements();
		ChatingNode = TreeNode.createParentNode(Local.getText(174), null,
				new Integer(NODE_RECENT));
		tmpGroup.add(ChatingNode);
		refreshOtherListView(ChatingNode);
		updateListData();
	}

	private void fetchBuddyData() {
		TreeNode ChatingNode;
		tmpGroup.removeAllElements();
		ChatingNode = TreeNode.createParentNode(Local.getText(152), null,
				new Integer(NODE_MYFRIEND));
		tmpGroup.add(ChatingNode);
		refreshOtherListView(ChatingNode);
		ChatingNode = TreeNode.createParentNode(Local.getText(175), null,
				new Integer(NODE_STRANGER));
		tmpGroup.add(ChatingNode);
		// 陌生人
		refreshOtherListView(ChatingNode);
		ChatingNode = TreeNode.createParentNode(Local.getText(176), null,
				new Integer(NODE_BLACK));
		// 黑名单
		tmpGroup.add(ChatingNode);
		refreshOtherListView(ChatingNode);
		updateTreeData();
	}

	private void refreshOtherListView(TreeNode parent) {
		Vector<CommonBuddyRecord> buddy;
		int type = ((Integer) parent.data).intValue();
		switch (type) {
		case NODE_NOWCHATING:
			return;
		case NODE_TECENTSPACE:
			return;
		case NODE_QGROUP:
			buddy = UICore.core().getQGroupList();
			break;
		case NODE_RECENT:
			buddy = UICore.core().getRecentList();
			break;
		case NODE_MYFRIEND:
			buddy = UICore.core().getBuddyView();
			int groupID[] = UICore.core().getGroupID();
			String groupName;
			if (groupID != null) {
				for (int i = 0; i < groupID.length; i++) {
					groupName = UICore.core().getGroupName(groupID[i]);
					if (groupName != null && groupName.length() > 0) {
						tmpGroup.addElement(TreeNode.createParentNode(
								groupName, null, new Integer(groupID[i])));
					}
				}
			}
			break;
		case NODE_STRANGER:
			buddy = UICore.core().getStrangerList();
			break;
		case NODE_BLACK:
			buddy = UICore.core().getBlackList();
			break;
		case NODE_MOBILE:
			return;
		case NODE_SMS_PHONE:
			return;
		default:
			return;
		}
		if (buddy != null) {
			parent.childrens.removeAllElements();
			for (int i = 0; i < buddy.size(); i++) {
				CommonBuddyRecord rc = (CommonBuddyRecord) buddy.elementAt(i);
				if (rc instanceof QGroupInfoRecord) {
					TreeNode child = TreeNode.createSubNode(null, null, rc,
							parent);
					parent.childrens.addElement(child);
				} else if (rc instanceof BuddyRecord) {
					parent.childrens.addElement(TreeNode.createSubNode(null,
							null, rc, parent));
				}

			}
		}
	}

	private FriendExpandableListAdapter mExpandAdapter;

	private void fetchFriendList() {
		if (UICore.getInstance().isLogined) {
			mExpandAdapter = new FriendExpandableListAdapter(this, groupData,
					android.R.layout.simple_gallery_item,// 组格式
					new int[] { android.R.id.text1 },// 组名
					childData,// 子项列表
					R.layout.child_list_item,// 子项格式
					new int[] { R.id.headIcon, R.id.buddyStatue, R.id.name,
							R.id.info, });// 子项内容
			mExpandAdapter.contextIns = this;
			expandList.setAdapter(mExpandAdapter);
			// 初始化
			updateBuddyList();
		}
	}

	protected boolean onSysBackClick() {
		performLogoutConfirm();
		return true;
	}

}
