/*
 * Shows a management screen for one contact chosen by the "uin" and "type" intent extras: a
 * friend, a chat-log contact, a stranger or a group, each with its own layout. onCreate looks up
 * the record, checks the type against the friend list, inflates the matching layout and wraps it
 * with a title and a bar. onResume then runs bindViews on that layout to attach this activity as
 * click listener and to fill in the photo and nickname. Every tap goes through onClick, which
 * sends it to the group handler or the friend handler according to type. The buddy record and the
 * type field are set in onCreate and shared by all handlers.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.log.UploadDataHandle;
import com.tencent.qq.ui.AddFriend;
import com.tencent.qq.ui.Buddylist;
import com.tencent.qq.ui.GroupInfo;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;

public class ContactManagerActivity extends QqActivity implements
		View.OnClickListener {

	/**
	 * Contact kind taken from the intent. onCreate may switch it between 1 and 2 after checking
	 * the friend list, and onClick routes on whether it is 5.
	 */
	private int type;
	
	/**
	 * Record for uin. It is a QGroupInfoRecord when type is 5, and the handlers cast it to that
	 * class or to BuddyRecord.
	 */
	CommonBuddyRecord buddy;
	
	long uin;
	
	/**
	 * Rename dialog, non-null only between showMarkDialog and closeMarkDialog. onMarkNameOK reads
	 * the edited text from it.
	 */
	private QqDialog dialog;
	
	EditText nameEdit = null;
	
	/**
	 * Layout built in onCreate. It stays null when no record is found, and bindViews checks for
	 * that.
	 */
	View contentView = null;
	
	private View inflateStrangerLayout(final LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.stranger_list_item, null);
        return contentView;
	}
	
	/**
	 * Wires each row that exists in the given layout. The four layouts share only some ids, so
	 * findViewById returns null for rows a layout lacks and those rows are skipped. Runs from
	 * onResume, so it repeats each time the screen returns.
	 */
	void bindViews(View contentView) {
        View view = null;
        if (contentView != null) {
            if ((view = contentView.findViewById(R.id.start_chat_item)) != null) {
                view.setOnClickListener(this);
                OffLineModeController.getInstance().applyOffLineStyle(view,
                        R.id.start_chat_item_text, this);
            }
            if ((view = contentView.findViewById(R.id.online_status_item)) != null) {
                view.setOnClickListener(this);
                OffLineModeController.getInstance().applyOffLineStyle(view,
                        R.id.online_status_item_text, this);
            }
            if ((view = contentView.findViewById(R.id.delete_item)) != null) {
                view.setOnClickListener(this);
                OffLineModeController.getInstance().applyOffLineStyle(view,
                        R.id.delete_item_text, this);
            }
            if ((view = contentView.findViewById(R.id.add_friend_item)) != null) {
                view.setOnClickListener(this);
                OffLineModeController.getInstance().applyOffLineStyle(view,
                        R.id.add_friend_item_text, this);
            }
            TextView chatHistoryText;
            // Both history rows depend on this flag. With no stored messages they keep their
            // listener but are made unclickable, disabled and greyed, so taps never reach the
            // handler.
            boolean needVisible = buddy.hasMessages();
            if ((view = contentView.findViewById(R.id.chat_history_item)) != null) {
            	view.setOnClickListener(this);
            	if (!needVisible) {
                    view.setClickable(false);
                    view.setEnabled(false);
                    chatHistoryText = ((TextView) view.findViewById(R.id.chat_history_item_text));
                    chatHistoryText.setTextColor(getDisableColor());
            	}
            }
            if ((view = contentView.findViewById(R.id.zone_item)) != null) {
                view.setOnClickListener(this);
            }
            if ((view = contentView.findViewById(R.id.clear_chat_item)) != null) {
            	view.setOnClickListener(this);
            	if (!needVisible) {
                    view.setClickable(false);
                    view.setEnabled(false);
                    chatHistoryText = ((TextView) view.findViewById(R.id.clear_chat_item_text));
                    chatHistoryText.setTextColor(getDisableColor());
            	}
            }
            if ((view = contentView.findViewById(R.id.into_new_group_item)) != null) {
                view.setOnClickListener(this);
                OffLineModeController.getInstance().applyOffLineStyle(view, R.id.into_new_group_item_text, this);
            }

            if ((view = contentView.findViewById(R.id.send_mail)) != null) {
            	view.setOnClickListener(this);
            }
            
            final ImageView photoImage = (ImageView) contentView
                    .findViewById(R.id.contact_info_photo);
            // A group photo follows the group type: 1 gives the group avatar and any other value
            // the fixed icon, the same choice the message-flag toggle makes. Other contacts use a
            // face index, e.g. face 7 gives 7 / 3 + 1 = 3.
            if (photoImage != null) {
            	// 5: 群
            	if (type == 5) {
	                if (((QGroupInfoRecord) buddy).getGroupType() != 1) {
	                    photoImage.setImageBitmap(ResProvider.decodeResource(R.drawable.nongrp_icon));
	            	} else {
	            		photoImage.setImageBitmap(ResProvider.getGroupAvatar());
	            	}
            	} else {
            		photoImage.setImageBitmap(ResProvider.getAvatar(
                            buddy.getFace() / 3 + 1, OffLineModeController.getInstance().isOnline(),
                            uin));
            	}
            }
            final TextView qqNickText = (TextView) contentView
                    .findViewById(R.id.contact_info_nick);
            if (qqNickText != null) {
                qqNickText.setText(buddy.getDisplayName());
            }
        }
	}
	
	private View inflateChatLayout(final LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.chat_list_item, null);
		return contentView;
	}
	
	/**
	 * Handles taps when type is 5, so the record can be cast to QGroupInfoRecord here.
	 */
	private void onGroupItemClick(View view) {
		switch (view.getId()) {
		case R.id.online_status_item:
            showGroupInfo();
			break;
		case R.id.msg_alivable_users:
            // 取反消息接收标志
            byte recvFlag = (byte) (((QGroupInfoRecord) buddy).getGroupType() ^ 1);
            UICore.getQQ().setGroupFlag((QGroupInfoRecord) buddy, recvFlag);
            final ImageView photoImage = (ImageView) findViewById(R.id.contact_info_photo);
            if (recvFlag == 1) {
                photoImage.setImageBitmap(ResProvider.getGroupAvatar());
            } else {
                photoImage.setImageBitmap(ResProvider.decodeResource(R.drawable.nongrp_icon));
            }
            // currentConfiguration may return null; the message is sent only when a handler comes
            // back.
            final Handler handler = ContactListActivity.currentConfiguration();
            if(handler != null) {
            	handler.sendEmptyMessage(22);
            }
			break;
		case R.id.into_group:
            enterGroup();
			break;
			default:
				break;
		}
	}
	
	/**
	 * The message checkbox is bound here rather than in bindViews. It is disabled when offline and
	 * pre-checked when the group type is 1, matching the flag toggled in onGroupItemClick.
	 */
	private View inflateGroupMemberLayout(final LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.group_list_item, null);
		MyCheckBox cb = (MyCheckBox)view.findViewById(R.id.msg_alivable_users);
		if (cb != null) {
			cb.setOnClickListener(this);
			// 如果无法链接消服务器，则改为灰色字，不可选中
			if (!OffLineModeController.getInstance().isOnline()) {
				cb.setEnabled(false);
				cb.setTextColor(getDisableColor());
			}
		}
		if (((QGroupInfoRecord)buddy).getGroupType() == 1) {
			cb.setChecked(true);
		}
		View subView = view.findViewById(R.id.into_group);
		if (subView != null) {
			subView.setOnClickListener(this);
			OffLineModeController.getInstance().applyOffLineStyle(subView, R.id.into_group_text, this);
		}
		return view;
	}
	
	/**
	 * Handles taps for every type except 5, including the two rename-dialog buttons that
	 * showMarkDialog wires to this activity. Starting a chat or choosing a new group closes this
	 * screen; the browsing actions leave it open.
	 */
	private void onFriendItemClick(View view) {
		switch (view.getId()) {
		case R.id.start_chat_item:
            final Intent intent = new Intent(this, ChatWindowsActivity.class);
            intent.putExtra("id", uin);
            intent.putExtra("type", (int) buddy.getType());
            intent.setFlags(335544320);
            startActivity(intent);
            this.finish();
			break;
		case R.id.zone_item:
	        String addr = Config.buildUrl("http://z.qq.com/blog.jsp?B_UID=" + uin, 4, "");
	        UICore.getInstance().openUrl(addr, this);
	        UploadDataHandle.checkReport("view_qzone", false);
			break;
		case R.id.add_friend_item:
			// The screen closes only when addSelectBuddy2 returns true.
			if (AddFriend.addSelectBuddy2(this, uin)){
				this.finish();
			}
			break;
		case R.id.online_status_item:
			addr = "http://kiss.3g.qq.com/activeQQ/mq/5?g_t=2&";
			addr = Config.buildUrl(addr, 4, "&q=" + uin);
			UICore.getInstance().openUrl(addr,this);
			break;
		case R.id.send_mail:
            addr = Config.getUrl((byte) 20, 4, "&sb=1&to=" + uin + "@qq.com");
            UICore.getInstance().openUrl(addr, this);
            
            UploadDataHandle.checkReport("send_email", false);
			break;
		case R.id.chat_history_item:
	        final Intent intent2 = new Intent(this, ChatHistory.class);
	        intent2.putExtra("uid", uin);
	        intent2.putExtra("type", (int) buddy.getType());
	        startActivity(intent2);
			break;
		case R.id.clear_chat_item:
			// 清除聊天记录操作
			this.confirmClearChatHistory();
			break;
		case R.id.into_new_group_item:
			Intent chooseType = new Intent(this, FriendGroupManagerListActivity.class);
			// 0: 选择要移动到的分组
			chooseType.putExtra("type", 0);
			chooseType.putExtra("uin", uin);
			startActivity(chooseType);
			this.finish();
			break;
		case R.id.mark_name_ok:
			this.onMarkNameOK();
			break;
		case R.id.mark_name_cancel:
			this.closeMarkDialog();
			break;
		case R.id.edit_mark_name:
			this.showMarkDialog();
			break;
		case R.id.delete_item:
			this.deleteContact();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the account nickname, using empty text for a null name, and wires the rename row. The
	 * rows shared with the other layouts are bound later by bindViews.
	 */
	private View inflateFriendLayout(final LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.good_friend_list_item,
                null);
        final TextView qqNickText = (TextView) contentView
                .findViewById(R.id.contact_info_acc_nick);
        if (qqNickText != null) {
            String name = buddy.getDisplayName();
            qqNickText.setText(name == null ? "" : name);
        }
        View view = contentView.findViewById(R.id.edit_mark_name);
        if (view != null) {
            view.setOnClickListener(this);
            OffLineModeController.getInstance().applyOffLineStyle(view,
                    R.id.mark_name_text, this);
        }
        return contentView;
	}

    /**
     * Only asks for confirmation; the clearing itself runs in ContactManagerClickListener when the
     * positive button is pressed.
     */
    private void confirmClearChatHistory() {
        final QqDialog confirmDialog = new QqDialog(this, R.string.clear_chat_title, 0, "确认删除该好友的聊天记录",
                this.getString(R.string.ok), this.getString(R.string.dialog_cancel));
        confirmDialog.show();
        confirmDialog.setPositiveListener(new ContactManagerClickListener(this));
    }

    /**
     * Does nothing when no dialog is open. Clearing the field marks the rename dialog as closed.
     */
    private void closeMarkDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Needs the rename dialog to be open, since the new text is read from it. An unchanged name
     * skips the update call and just closes the dialog. On a zero return both nick views are
     * refreshed from the record rather than from newName, and then the search database and the
     * contact list are updated. Any other return only shows the failure toast.
     */
    private void onMarkNameOK() {
        final String newName = ((EditText) this.dialog
                .findViewById(R.id.editmarkname)).getText().toString();
        boolean needUpdate = false;
        if (!buddy.getDisplayName().equals(newName)) {
            needUpdate = true;
        }
        if (needUpdate) {
            final int returnCode = UICore.getQQ().getBuddyOption(
                    (BuddyRecord)buddy, newName);
            if (returnCode == 0) {
                showToast(this, 0, this.getString(R.string.minglingdekang)); // 打开提示窗
                ((TextView) this.findViewById(R.id.contact_info_nick))
                        .setText(buddy.getDisplayName());
                ((TextView) this.findViewById(R.id.contact_info_acc_nick))
                        .setText(buddy.getDisplayName());
                SearchDBTools.updateAlterName(buddy.getUin(),
                        newName); // 更新联系人的数据库
                this.notifyContactListChanged();
            } else {
                showToast(this, 1, this.getString(R.string.changefail)); // 打开提示窗
            }
        }
        this.closeMarkDialog();
    }

	/**
	 * 联系人管理 删除好友
	 */
	private void deleteContact() {
		// 4: 陌生人
		if (type == 4) {
			// Strangers are removed at once, without a dialog. A getBuddyType result of 0 drops
			// any open chat, deletes the stranger row and closes the screen; any other result
			// shows the failure toast. The contact list is told to refresh in both cases.
			if (UICore.getQQ().getBuddyType((BuddyRecord)buddy) == 0) {
                if (UICore.getInstance().chatHeader != null) {
                    UICore.getInstance().chatHeader.removeChat(buddy.getUin());
                }
                showToast(this, 0, this.getString(R.string.minglingdekang2));

                SearchDBTools.clearBuddy(buddy.getUin()); // 删除陌生人表
                this.finish();
			} else {
				showToast(this, 1, this.getString(R.string.minglingbukang));
			}
			this.notifyContactListChanged();

			return;
		}
		// Other types confirm through a dialog whose positive button runs
		// ContactManagerDeleteClickListener with this content view. The title and button read
		// calllog_del for chat-log contacts and del otherwise.
		final QqDialog.QqDialogBuilder transDialog = new QqDialog.QqDialogBuilder(this);
		final View delContentView = this.getLayoutInflater().inflate(
                R.layout.delete_linkman_content, null);
        int textId;
        // 2: 会话记录
        if (type == 2) {
            textId = R.string.calllog_del;
		} else {
            textId = R.string.del;
		}
        transDialog.setPositiveButton(textId, new ContactManagerDeleteClickListener(
				this, delContentView));
        transDialog.setNegativeButton(R.string.cancel, null);
        transDialog.setTitle(textId, R.drawable.confirm_dailog_icon);
        transDialog.setCustomView(delContentView);

        final TextView delMemberNick = (TextView) delContentView
                .findViewById(R.id.name_text);
        delMemberNick.setText(buddy.getDisplayName());
        final ImageView delMemberSlogo = (ImageView) delContentView
                .findViewById(R.id.delete_linkman_slogo);
        // Unlike bindViews, this avatar is always requested with the online flag set to true.
        delMemberSlogo.setImageBitmap(ResProvider.getAvatar(
                buddy.getFace() / 3 + 1, true,
                buddy.getUin()));

		transDialog.create().show();
	}
	
	/**
	 * Pre-fills the current name with all of it selected, so typing replaces it. The OK and cancel
	 * buttons come back through onClick into onFriendItemClick.
	 */
	private void showMarkDialog() {
        dialog = new QqDialog(this, R.layout.edit_mark_content, R.id.editmarkname);
        dialog.setTitle(R.string.mark_name);
        nameEdit = (EditText) dialog.findViewById(R.id.editmarkname);
        nameEdit.setText(buddy.getDisplayName());
        nameEdit.addTextChangedListener(new ContactManagerSearchTextWatcher(
				this));
        nameEdit.selectAll();
        ((Button) dialog.findViewById(R.id.mark_name_ok))
                .setOnClickListener(this);
        ((Button) dialog.findViewById(R.id.mark_name_cancel))
                .setOnClickListener(this);
        dialog.show();
	}

    private void showGroupInfo() {
        final Intent intent = new Intent(this, GroupInfo.class);
        intent.putExtra("uin", buddy.getUin());
        intent
                .putExtra("groupid", ((QGroupInfoRecord) buddy)
                        .getGroupCode());
        startActivity(intent);
    }

	/**
	 * 进入群成员列表
	 */
	private void enterGroup() {
        final Intent intent = new Intent(this, Buddylist.class);
		intent.putExtra("type", -1);
		intent.putExtra("uin", buddy.getUin());
		intent.putExtra("groupid", ((QGroupInfoRecord)buddy).getGroupCode());
		startActivity(intent);
	}
	
    /**
     * Asks the contact list to refresh after a rename or a delete. Nothing is sent when
     * currentConfiguration returns null.
     */
    final void notifyContactListChanged() {
        final Handler msgHandler = ContactListActivity.currentConfiguration();
        if(msgHandler != null){
        	// 通知ContactListActivity刷新
            msgHandler
                    .sendEmptyMessage(7);
        }
    }
	
	/**
	 * Vibrates first, then routes by type. Both layouts use online_status_item, so the same row
	 * opens group details for a group and a status page for anyone else.
	 */
	@Override
	public void onClick(final View viewClicked) {
        UICore.vibrateOnClick(viewClicked);
        if (type == 5) {
            onGroupItemClick(viewClicked);
        } else {
            onFriendItemClick(viewClicked);
        }
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        // A missing uin defaults to 0 and a missing type to 0; type 0 falls to the friend layout
        // in the switch below.
        uin = intent.getLongExtra("uin", 0);
        type = intent.getIntExtra("type", 0);
        
		if (type == 5) {
			buddy = UICore.getQQ().getGroupInfoById(uin);
		} else {
			buddy = UICore.getQQ().findBuddy(uin);
		}

		// With no record, no layout is built and no content view is set. onResume then binds
		// nothing, because contentView stays null.
		if (buddy == null) {
			return;
		}

		String title = "";
		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 以好友列表为准修正类型 (1: 好友, 2: 会话记录)
		if (type == 2
				&& UICore.getQQ().hasBuddy(uin)) {
			// For example, a chat-log entry (2) whose uin is now in the friend list is shown as a
			// friend (1), and a friend entry no longer in the list drops to 2. Types 4 and 5 are
			// never changed here.
			type = 1;
		} else if (type == 1
				&& !UICore.getQQ().hasBuddy(uin)) {
			type = 2;
		}
        // The default branch covers type 1 and any unlisted value, such as 0 or 3, all of which
        // get the friend layout.
        switch (type) {
            default: {
                contentView = inflateFriendLayout(inflater);
                title = this.getString(R.string.contact_info);
                break;
            }
            case 4: {
                contentView = inflateStrangerLayout(inflater);
                title = this.getString(R.string.stranger_info);
                break;
            }
            case 2: {
                contentView = inflateChatLayout(inflater);
                title = this.getString(R.string.chat_contact_info);
                break;
            }
            case 5: {
                contentView = inflateGroupMemberLayout(inflater);
                title = this.getString(R.string.group_info);
                break;
            }
        }
        // The chosen layout sits between a titled header and the default bar.
        this.setContentView(composeLayout(-1, createTitleView(title), -1, contentView, -1, createDefaultBar()));
    }
    
    @Override
    protected void onResume() {
    	// Binding here rather than in onCreate reads the message state and the photo again each
    	// time the screen comes back.
    	this.bindViews(contentView);
    	super.onResume();
    }
    
}
