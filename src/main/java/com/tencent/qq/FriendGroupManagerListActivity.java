/*
 * Lists the user's friend groups in one of two modes taken from the intent. In type 0 the user
 * picks the group to move the contact uin into; in type 1 groups can be reordered by dragging,
 * renamed, added and deleted. loadGroups builds the groups list, and the adapter and the drag and
 * drop listeners read and reorder it. saveOrderChanges sends the final order to the core and shows
 * the blocking sync dialog (id 2), which also starts a timeout message. While the screen is
 * resumed, its own handler is attached to UICore in place of the previous one.
 */
package com.tencent.qq;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qq.widget.MovableListView;
import com.tencent.qq.widget.MovableListView$BeforeDragListener;
import com.tencent.qq.widget.MovableListView$BeforeItemExpansionListener;
import com.tencent.qq.widget.MovableListView$DropListener;
import com.tencent.qq.widget.QqDialog;

import java.util.ArrayList;

public class FriendGroupManagerListActivity extends QqActivity {

    // 好友分组列表
    ArrayList groups = new ArrayList();

    MovableListView listView = null;

    FriendGroupAdapter adapter = null;

    /**
     * List position of the highlighted row; -1 means nothing is selected yet.
     */
    int selectedPosition = -1;

    Handler contactHandler = null;

    /**
     * Contact being moved in type 0. In type 1 it is 0, which chooseGroup treats as nothing to
     * move.
     */
    private long uin;

    // 0: 选择分组, 1: 管理分组
    int type;

    // 标题栏标题
    private String title;

    /**
     * Group at selectedPosition; the rename dialog reads it when it is first created.
     */
    public FriendGroupItem selectedGroup;

    // 分组名称输入框
    EditText groupNameEdit;

    // 阻塞对话框
    OffLineDialog progressDialog;

    // 同步超时处理, 180秒后触发
    private Handler timeoutHandler = new FriendGroupManagerListHandler(this);

    private MovableListView$BeforeItemExpansionListener expansionListener = new FriendGroupItemExpansionListener(
            this);

    private MovableListView$BeforeDragListener dragStartListener = new FriendGroupBeforeDragListener(
            this);

    private MovableListView$DropListener dropListener = new FriendGroupDropListener(
            this);

    /**
     * The delete itself runs in FriendGroupDeleteClickListener when the positive button is
     * pressed. The back key is mapped to the cancel button.
     */
    void showDeleteGroupDialog(final int groupId) {
        QqDialog dlg = new QqDialog(this,
                R.string.del_group_title, 0, 
                this.getResources().getString(R.string.del_group_msg), 
                this.getResources().getString(R.string.delete), 
                this.getResources().getString(R.string.cancel));
        dlg.setPositiveListener(new FriendGroupDeleteClickListener(this));
        dlg.setKeyBackButton(dlg.getNegativeButton());

        dlg.show();
    }

    /**
     * Each item carries its list position as an Integer tag, used both to find the old row again
     * and to index groups. In type 1 the old row loses its highlight and its mode views, and the
     * pressed row gains them; in type 0 only the selection is recorded. The old row is found only
     * while it is on screen, because findViewWithTag searches the list's current children.
     * Pressing the selected row again changes nothing.
     */
    final void selectItem(final View pressedItem) {
        if (pressedItem != null) {
            View selectedItem = null;

            if (this.selectedPosition >= 0) {
                selectedItem = this.listView
                        .findViewWithTag(this.selectedPosition);
            }

            if (selectedItem != pressedItem) {
                if (type != 0) {
                    if (selectedItem != null) {
                        selectedItem.setBackgroundDrawable(this.getResources()
                                .getDrawable(R.drawable.list_selector));

                        final View editModeView = selectedItem
                                .findViewById(R.id.group_editMode);
                        final View normalModeView = selectedItem
                                .findViewById(R.id.group_normalMode);
                        if ((editModeView != null) && (normalModeView != null)) {
                            editModeView.setVisibility(View.INVISIBLE);
                            normalModeView.setVisibility(View.INVISIBLE);
                        }
                    }

                    final View editModeView = pressedItem
                            .findViewById(R.id.group_editMode);
                    final View normalModeView = pressedItem
                            .findViewById(R.id.group_normalMode);
                    if ((normalModeView != null) && (editModeView != null)) {
                        normalModeView.setVisibility(View.VISIBLE);
                        editModeView.setVisibility(View.VISIBLE);
                    }

                    pressedItem.setBackgroundDrawable(this.getResources()
                            .getDrawable(R.drawable.manage_friends_list_item));
                }

                this.selectedPosition = ((Integer) pressedItem.getTag())
                        .intValue();
                selectedGroup = (FriendGroupItem) this.groups.get(this
                        .selectedPosition);
            }
        }
    }

    private void setListListeners(ListView list) {
        if (list != null) {
            list.setOnItemSelectedListener(new FriendGroupSpinnerSelectedListener(
                    this));
            list.setOnItemClickListener(new FriendGroupItemClickListener(this));
        }
    }

    /**
     * The first showDialog(1) builds the dialog in onCreateDialog, which fills the text from
     * selectedGroup because groupNameEdit is still null. Later calls reuse the cached dialog, so
     * the name is filled in again here from groupId.
     */
    void showRenameDialog(int groupId) {
        if (this.groupNameEdit != null) {
            this.groupNameEdit.setText(UICore.getQQ()
                    .getUserInfo(groupId));
            this.groupNameEdit.selectAll();
        }
        this.showDialog(1);
    }

    /**
     * Acts only in type 0 with a contact set. The update is skipped when the contact is already in
     * groupId, and the screen closes either way.
     */
    final void chooseGroup(int groupId) {
        if ((uin != 0) && (type == 0)) {
            if (UICore.getQQ().findBuddy(uin)
                    .getGroupId() != groupId) {
                final long[] uins = {uin};
                final int[] groupIds = {groupId};
                UICore.getQQ()
                        .updateGroupOrder(uins, groupIds);
            }
            this.finish();
        }
    }

    /** The arrow buttons move a group one row, as a drag onto the neighbouring row would. */
    final void moveGroupUp(int groupId) {
        // Row 0 has nothing above it, and a missing group (-1) is ignored.
        int index = indexOfGroup(groupId);
        if (index > 0) {
            dropListener.onDrop(index, index - 1);
        }
    }

    final void moveGroupDown(int groupId) {
        int index = indexOfGroup(groupId);
        // Only a missing group (-1) is ignored here.
        if (index >= 0) {
            dropListener.onDrop(index, index + 1);
        }
    }

    /**
     * Returns the first row whose item id matches, or -1 when none does or the list was released
     * in onDestroy.
     */
    private int indexOfGroup(int groupId) {
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (((FriendGroupItem) groups.get(i)).id == groupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every current position is sent as the new order. For example, after swapping A (sortOrder 0)
     * and B (sortOrder 1) the list is [B, A]; index 0 differs from B's sortOrder 1, so ids [B, A]
     * with orders [0, 1] are sent. An unchanged order sends nothing, but the sync dialog is shown
     * in both cases.
     */
    final boolean saveOrderChanges() {
        boolean modified = false;

        if (this.groups == null) {
            return false;
        } else {
            final int size = this.groups.size();

            final int[] ids = new int[size];
            final int[] ascs = new int[size];
            for (int i = 0; i < size; ++i) {
                final FriendGroupItem item = (FriendGroupItem) this.groups
                        .get(i);
                ids[i] = item.id;
                ascs[i] = i;

                if (!modified && (i != item.sortOrder)) {
                    modified = true;
                }
            }

            if (modified) {
                UICore.getQQ().updateGroupMembers(size, ids, ascs);
            }

            this.showDialog(2);

            return modified;
        }
    }

    /**
     * Rebuilds groups from the core's group ids, with a fixed unknown group of id 0 first in type
     * 0. A group with a null or empty name is skipped and takes no position, while its state is
     * still read at the same index as its id. E.g. in type 0, ids [3, 5, 8] with 5 unnamed give
     * positions 0 (unknown), 1 (group 3) and 2 (group 8).
     */
    final void loadGroups() {
        if (this.groups != null) {
            if (!this.groups.isEmpty()) {
                this.groups.clear();
            }
            final int[] ids = UICore.getQQ().getGroupIds();
            final String unknownGroupName = this.getResources().getString(
                    R.string.group_unknown);
            int addGroupPosition = 0;
            if (type == 0) {
                this.groups.add(new FriendGroupItem(this, unknownGroupName, 0,
                        0, 0));
                addGroupPosition += 1;
            }
            final int[] groupStates = UICore.getQQ().getGroupStates();
            if (ids != null) {
               for (int i = 0; i < ids.length; ++i) {
                    // 获取组的名称
                    final String name = UICore.getQQ().getUserInfo(
                            ids[i]);
                    final int mid = ids[i];
                    if ((name != null) && !name.equals("")) {
                        this.groups.add(new FriendGroupItem(this, name, mid,
                                groupStates[i], addGroupPosition));
                        addGroupPosition += 1;
                    }
                }
            }
        }
    }

    /**
     * In type 0 the divider is shrunk to 1 pixel and hidden, the add button gets no handler and
     * dragging is not wired, so the list is only for picking. Type 1 uses name_text as the drag
     * handle.
     */
    private void initViews() {
        final View contentView = this.getLayoutInflater().inflate(
                R.layout.group_manager_blank_content, null);

        final View bottomButtonView = LayoutInflater.from(this).inflate(
                R.layout.group_manager_bottom_button, null);
        bottomButtonView.findViewById(R.id.group_manager_close_button)
                .setOnClickListener(
                        new FriendGroupCloseClickListener(this));

        final View line = contentView.findViewById(R.id.group_manager_line);
        if (type != 0) {
            line.setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.group_manager_add_button)
                    .setOnClickListener(
                            new FriendGroupCreateClickListener(this));
        } else {
            ViewGroup.LayoutParams lp = line.getLayoutParams();
            lp.height = 1;
            line.setLayoutParams(lp);
            line.setVisibility(View.INVISIBLE);
        }
        final View view = composeLayout(-1, createTitleView(title), -1, contentView, -1,
                bottomButtonView);

        this.listView = (MovableListView) contentView
                .findViewById(R.id.group_manager_movable_list_id);

        this.setListListeners(this.listView);

        this.adapter = new FriendGroupAdapter(this, this);
        this.listView.setSelector(this.getResources().getDrawable(
                R.drawable.list_selector));
        if (type != 0) {
            this.listView.setDropListener(this.dropListener);
            this.listView.setBeforeDragListener(this.dragStartListener);

            this.listView.setHandleId(R.id.name_text);
            this.listView
                    .setBeforeItemExpansionListener(this.expansionListener);
        }
        this.listView.setAdapter(this.adapter);

        this.setContentView(view);
    }

    private Handler handler;

    /**
     * Created on first use and cleared in onDestroy, so a later call builds a new one.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new FriendGroupMessageHandler(this);
        return handler;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        this.type = intent.getIntExtra("type", 0);
       // Any type other than 0 or 1 closes the screen before any groups or views are built.
       switch (this.type) {
            case 0: {
                uin = intent.getLongExtra("uin", 0);
                this.title = "请选择您要移动到的分组：";
                break;
            }
            case 1: {
                uin = 0;
                this.title = " 分组管理";
                break;
            }
            default: {
                this.finish();
                return;
            }
        }

        this.loadGroups();
        this.initViews(); // 初始化控件
    }

    /**
     * Dialog ids are 0 for adding a group, 1 for renaming and 2 for blocking while syncing. The
     * framework caches each dialog after it is first created.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                final QqDialog.QqDialogBuilder addDialog = new QqDialog.QqDialogBuilder(this);
                final View addContentView = this.getLayoutInflater().inflate(
                        R.layout.group_manager_rename_content, null);
                final EditText nameEditText = (EditText) addContentView
                        .findViewById(R.id.group_manager_edit_name);
                addDialog
                        .setPositiveButton(
                                R.string.ok,
                                new FriendGroupAddClickListener(
                                        this, nameEditText));
                addDialog
                        .setNegativeButton(
                                R.string.clear,
                                new FriendGroupClearTextClickListener(
                                        this, nameEditText));
                addDialog.setTitle(R.string.add_group, R.drawable.question);
                addDialog.setCustomView(addContentView);
                dialog = addDialog.create();
                break;
            case 1:
                final QqDialog.QqDialogBuilder renameDialog = new QqDialog.QqDialogBuilder(this);
                final View renameContentView = this.getLayoutInflater().inflate(
                        R.layout.group_manager_rename_content, null);
                this.groupNameEdit = (EditText) renameContentView
                        .findViewById(R.id.group_manager_edit_name);
                if (this.selectedGroup != null) {
                    this.groupNameEdit.setText(UICore.getQQ()
                            .getUserInfo(this.selectedGroup.id));
                    this.groupNameEdit.selectAll();
                }
                renameDialog.setPositiveButton(R.string.ok,
                        new FriendGroupRenameClickListener(this));
                renameDialog.setNegativeButton(
                        R.string.clear, null);
                renameDialog.setTitle(R.string.rename_group,
                        R.drawable.confirm_dailog_icon);
                renameDialog.setCustomView(renameContentView);
                dialog = renameDialog.create();
                break;
            case 2:
                this.progressDialog = new OffLineDialog(this, "正在同步服务器，请稍候...");
                dialog = this.progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timeout so it cannot fire after the screen is gone.
        this.timeoutHandler.removeMessages(0);
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView.removeAllViewsInLayout();
            this.listView = null;
        }
        if (this.groups != null) {
            this.groups.clear();
            this.groups = null;
        }
        this.adapter = null;
        handler = null;
        
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Runs each time dialog 2 is shown, so every save posts a fresh timeout message 0.
            case 2:
                if (this.progressDialog != null) {
                    this.progressDialog.refresh();
                }
                // 启动超时更新功能
                this.timeoutHandler.sendEmptyMessageDelayed(0, 3 * 60 * 1000);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the handler that was attached before this screen, then attaches this screen's own.
        this.contactHandler = UICore.getInstance().getHandler();
        
        // 更改回调为当前group handler
        UICore.attachHandler(getHandler());
    }

    @Override
    protected void onStop() {
        // Only the managing mode flushes the core's cache when the screen stops.
        if (type == 1) {
            UICore.getQQ().flushCache();
        }

        super.onStop();
    }
}
