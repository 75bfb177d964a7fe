/*
 * Shows the user's contacts in three tabs: one expandable list grouped into sections, and two flat
 * lists that share one ListView but use different adapters and row layouts. Each refresh first
 * builds a tree of TreeNode roots in treeNodes from the buddy-manager vectors selected by each
 * root's Integer id. That tree is then flattened, either into groupNodes and childRecordLists for
 * the expandable adapter or into allRecords for the flat adapters. Row selection is tracked per
 * list through a view, its tagged record and a uin, and is driven by taps, key presses and the
 * action button. While the activity is paused, tab switches and refresh messages are only flagged,
 * and onResume replays them.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.data.ContactListAdapter;
import com.tencent.qq.data.FriendExpandableListAdapter;
import com.tencent.qq.ui.AddFriend;
import com.tencent.qq.ui.Buddylist;
import com.tencent.qq.ui.GroupInfo;
import com.tencent.qq.ui.ShowUserInfo;
import com.tencent.qq.widget.CustomedTabWidget$ISwitchTabItemCB;
import com.tencent.qq.widget.IphoneTreeView;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqDialog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Activity for the contact tabs. It receives Handler messages through handleMessage, which always
 * forwards them to messageHandler, and receives tab switches through onTabSelected. The static
 * instance field exposes the live activity to other code.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ContactListActivity extends QqActivity implements Handler.Callback,
        CustomedTabWidget$ISwitchTabItemCB
{
    // Created lazily by scheduleRefresh. onDestroy removes its pending what-0 messages and drops
    // it.
    Handler refreshHandler;

    private static final String TAG = ContactListActivity.class.getSimpleName();

    // Adapter for the expandable list on tab 1. It is built over groupNodes and childRecordLists,
    // so the rebuild methods clear and refill those lists in place rather than reassigning them.
    FriendExpandableListAdapter friendAdapter;

    // Used on tab 2. It shares allRecords with flatAdapter but inflates contact_list_item rows and
    // has the unread bubble turned off.
    private ContactListAdapter contactAdapter;

    // Used on tab 0. It reads the same allRecords vector as contactAdapter, inflates
    // contact_flat_item rows and shows the unread bubble.
    private ContactListAdapter flatAdapter;

    MainActivity mainActivity;

    float lastX;

    // Set true when selectExpandableItem or selectListItem marks an info TextView as selected;
    // clearSelection resets it to false.
    boolean hasSelection;
    ExpandableListView friendListView;
    ListView flatListView;
    MotionEvent lastTouchEvent;
    // Uin of the record highlighted on tab 1. It is copied from the selected row's tag and reset
    // to 0 when key navigation drops the selection.
    public long selectedUin;
    // Uin of the record highlighted in the flat list on tabs 0 and 2.
    public long selectedListUin;
    // Record whose expandable-list row is highlighted. handleViewTap compares a tapped row's tag
    // with it, so a second tap on the same row opens the chat instead of only selecting it.
    public CommonBuddyRecord selectedRecord;

    public CommonBuddyRecord selectedListRecord;

    // Row chosen on tab 1. setSelectedView stores here only when currentTab is 1; otherwise it
    // stores into selectedListView.
    public View selectedView;

    public View selectedListView;
    ShowUserInfo showUserInfo;
    GroupInfo groupInfo;

    Buddylist buddyList;
    ViewFlipper viewFlipper;
    QqDialog.QqDialogBuilder dialogBuilder;
    public TypedValue outValue = new TypedValue();
    GestureDetector gestureDetector = null;
    private boolean resumed = false;
    // Set in onCreate before super.onCreate runs. onDestroy clears it only while it still points
    // at this activity, so a newer instance is never unset by an older one.
    public static ContactListActivity instance;
    // Set when onTabSelected or message 36864 arrives while the activity is paused. onResume
    // consumes it by sending message 7 to messageHandler.
    private boolean pendingRefresh = false;
    // One root TreeNode per section, in tree order. Index i lines up with index i of
    // childRecordLists, which is how the expandable adapter pairs headers with their rows.
    List groupNodes = new ArrayList();
    // For each entry of groupNodes, a list of the CommonBuddyRecord data of that node's children.
    // refreshExpandableView also uses the list's position as the sort index of every record inside
    // it.
    List childRecordLists = new ArrayList();
    // Flat record list read by both ContactListAdapters. rebuildAllRecords refills it from the
    // children of the first tree root.
    Vector allRecords = new Vector();
    // Root nodes of the tree currently being built. Each root carries an Integer in its data
    // field, and populateNode uses that Integer to choose the vector its children come from.
    private Vector treeNodes = new Vector();
    private Vector buddyRecords = new Vector();
    // 0 is the flat tab backed by flatAdapter, 1 is the expandable tree and 2 is the flat list
    // backed by contactAdapter. The initial value of 1 makes the tree the first tab shown.
    public int currentTab = 1;
    Rect visibleRect = new Rect();

    // Puts every head icon that scrollRecordViews shifted back to offset (0,0) and forgets it.
    // Without this, repeated calls would leave icons shifted on rows that are no longer in the
    // set.
    private void resetScrolledViews()
    {
        Iterator iterator = scrolledViews.iterator();

        while (iterator.hasNext())
        {
            ((View) iterator.next()).scrollTo(0, 0);
        }

        scrolledViews.clear();
    }

    // Posts an empty what-0 message to the lazily created ContactListUpdateHandler, to be handled
    // 500 ms later. Each call queues another delayed message; earlier ones are not replaced.
    final void scheduleRefresh()
    {
        if (refreshHandler == null)
        {
            refreshHandler = new ContactListUpdateHandler(this);
        }

        refreshHandler.sendEmptyMessageDelayed(0, 500L);
    }

    // Creates the flat adapter once and keeps reusing it. The list is detached, emptied of its
    // child views and then reattached, so no row inflated from contactAdapter's layout is recycled
    // into this adapter's rows.
    private void bindFlatAdapter()
    {
        if (flatAdapter == null)
        {
            flatAdapter = new ContactListAdapter(this, allRecords,
                    R.layout.contact_flat_item, new int[]
                    { R.id.headIcon, R.id.buddyStatue,
                            R.id.name, R.id.info });

            // Gives the adapter a back-reference to this activity.
            flatAdapter.activity = this;
        }

        flatListView.setAdapter(null);
        flatListView.removeAllViewsInLayout();
        flatListView.setAdapter(flatAdapter);
    }

    // Same rebinding as bindFlatAdapter, but for the tab-2 adapter and its contact_list_item
    // layout.
    private void bindContactAdapter()
    {
        if (contactAdapter == null)
        {
            contactAdapter = new ContactListAdapter(this, allRecords,
                    R.layout.contact_list_item, new int[]
                    { R.id.headIcon, R.id.buddyStatue,
                            R.id.name, R.id.info });

            contactAdapter.activity = this;
        }

        flatListView.setAdapter(null);
        flatListView.removeAllViewsInLayout();
        flatListView.setAdapter(contactAdapter);
    }

    // Binding comes before the rebuild because the adapter must exist before it is told about the
    // data. buildTempTree refills the allRecords vector that the adapter already holds, and
    // notifyDataSetChanged then redraws the list from it.
    private void refreshFlatView()
    {
        bindFlatAdapter();
        buildTempTree();
        flatAdapter.setShowUnreadBubble(true);
        flatAdapter.notifyDataSetChanged();
    }

    // Same steps as refreshFlatView, except the tree is rooted at id -3 (getFilteredGroups) and
    // the bubble is turned off.
    private void refreshContactView()
    {
        bindContactAdapter();
        buildFriendTree();
        contactAdapter.setShowUnreadBubble(false);
        contactAdapter.notifyDataSetChanged();
    }

    // Rebuilds the whole sectioned tree and then gives each record the index of the section list
    // that holds it. Example: every record in the third list of childRecordLists gets sort index
    // 2. scrollRecordViews, openChat, onPause and onKeyUp later look up a record's section header
    // view by that index.
    final void refreshExpandableView()
    {
        buildOnlineTree();
        Iterator iterator = childRecordLists.iterator();

        for (int i = 0; iterator.hasNext(); i++)
        {
            Iterator iterator1 = ((List) iterator.next()).iterator();

            while (iterator1.hasNext())
            {
                ((CommonBuddyRecord) iterator1.next()).setSortIndex(i);
            }
        }

        // The sticky header is refreshed only after the adapter is notified, so it reflects the
        // rebuilt sections.
        friendAdapter.notifyDataSetChanged();
        ((IphoneTreeView) friendListView).updateStickyHeader(true);
    }

    // Precondition: treeNodes holds at least one root, because elementAt(0) throws on an empty
    // vector. The vector is cleared first so records are not added twice, and only the direct
    // children of root 0 are copied.
    private void rebuildAllRecords()
    {
        allRecords.clear();
        TreeNode treenode = (TreeNode) treeNodes.elementAt(0);
        Enumeration enumeration = treenode.children.elements();
        while (enumeration.hasMoreElements())
        {
            allRecords.add((CommonBuddyRecord) ((TreeNode) enumeration
                    .nextElement()).data);
        }
    }

    // rebuild group record lists

    private void rebuildGroupLists()
    {
        // The recent-buddies vector replaces the previous buddyRecords reference. Every record in
        // it is placed into a section below.
        buddyRecords = UICore.getBuddyManager().getRecentBuddies();
        Enumeration enumeration;
        // The lock covers only the creation of the enumeration. The walk over it runs afterwards
        // without holding the lock.
        synchronized (buddyRecords)
        {
            enumeration = buddyRecords.elements();
        }
        // Records are distributed only when a second root exists; buildOnlineTree always creates
        // one, with id 0. Clearing that root first replaces the children that populateNode had
        // given it with the fallback records.
        if (treeNodes.size() > 1)
        {
            TreeNode treenode = (TreeNode) treeNodes.get(1);
            treenode.children.removeAllElements();
            // each buddy goes to the node of its group, else to the second node
            nextRecord:
            while (enumeration.hasMoreElements())
            {
                BuddyRecord buddyrecord = (BuddyRecord) enumeration.nextElement();
                Enumeration enumeration2;
                Vector vector = treeNodes;
                synchronized (vector)
                {
                    enumeration2 = treeNodes.elements();
                }
                while (enumeration2.hasMoreElements())
                {
                    TreeNode treenode1 = (TreeNode) enumeration2.nextElement();
                    // Each root's Integer id is compared with the record's group id, and the first
                    // match wins because of continue nextRecord. Example: a record with group id 4
                    // goes under the node that populateNode case 0 created for id 4. A record
                    // whose id matches no root falls through to root 1.
                    if (((Integer) treenode1.data).intValue() == buddyrecord.getGroupId())
                    {
                        treenode1.children.addElement(TreeNode.createChildNode(
                                buddyrecord.getDisplayName(), null, buddyrecord, treenode1));
                        continue nextRecord;
                    }
                }
                treenode.children.addElement(TreeNode.createChildNode(
                        buddyrecord.getDisplayName(), null, buddyrecord, treenode));
            }
        }
        treeNodes.size();
        Object obj = treeNodes;
        synchronized (obj)
        {
            enumeration = treeNodes.elements();
        }
        // Both lists are cleared and refilled under one lock on groupNodes, so their entries stay
        // index-aligned.
        obj = groupNodes;
        synchronized (obj)
        {
            groupNodes.clear();
            childRecordLists.clear();
            while (enumeration.hasMoreElements())
            {
                TreeNode treenode2 = (TreeNode) enumeration.nextElement();
                groupNodes.add(treenode2);
                int i = treenode2.children.size();
                // A list is added even for a root with no children, so childRecordLists always has
                // exactly one entry per groupNodes entry.
                List list = new ArrayList();

                for (int k = 0; k < i; k++)
                {
                    list.add((CommonBuddyRecord) ((TreeNode) treenode2.children
                            .elementAt(k)).data);
                }

                childRecordLists.add(list);
            }
        }
    }

    // Single root with id -3, filled from getFilteredGroups and flattened into allRecords for tab
    // 2. The root is replaced while treeNodes is locked.
    private void buildFriendTree()
    {
        synchronized (treeNodes)
        {
            treeNodes.removeAllElements();
            TreeNode treenode = TreeNode.createNode(getResources().getString(
                    R.string.friend_tree_friends), null,
                    new Integer(-3));

            treeNodes.add(treenode);
            populateNode(treenode);
        }

        rebuildAllRecords();
    }

    // Single root with id -4, filled from getRecentList and flattened into allRecords for tab 0.
    private void buildTempTree()
    {
        synchronized (treeNodes)
        {
            treeNodes.removeAllElements();
            TreeNode treenode = TreeNode.createNode(getResources().getString(
                    R.string.friend_tree_friends), null,
                    new Integer(-4));

            treeNodes.add(treenode);
            populateNode(treenode);
        }

        rebuildAllRecords();
    }

    // Roots are added in this order: id -9 at index 0, id 0 at index 1, then one root per named
    // group appended by populateNode(treenode1), then the -5 and -6 roots. The group sections
    // therefore sit between root 1 and the last two roots. populateNode(treenode1) locks treeNodes
    // again; Java monitors are reentrant, so the nested lock is harmless. rebuildGroupLists then
    // moves the recent buddies into their sections.
    private void buildOnlineTree()
    {
        synchronized (treeNodes)
        {
            treeNodes.removeAllElements();
            // Unlike the other roots, this root's label is a string literal rather than a
            // resource.
            TreeNode treenode = TreeNode.createNode("\u5728\u7EBF\u597D\u53CB",
                    null, new Integer(-9));
            treeNodes.add(treenode);
            populateNode(treenode);

            TreeNode treenode1 = TreeNode.createNode(getResources().getString(
                    R.string.friend_tree_my_friends), null,
                    new Integer(0));
            treeNodes.add(treenode1);
            populateNode(treenode1);
            TreeNode treenode2 = TreeNode.createNode(getResources().getString(
                    R.string.friend_tree_strangers), null,
                    new Integer(-5));

            treeNodes.add(treenode2);
            populateNode(treenode2);
            TreeNode treenode3 = TreeNode.createNode(getResources().getString(
                    R.string.friend_tree_blacklist), null,
                    new Integer(-6));
            treeNodes.add(treenode3);
            populateNode(treenode3);
        }

        rebuildGroupLists();
    }

    // Groups are drawn with the platform simple_gallery_item layout into text1, and children with
    // contact_friend_item. The listeners are attached before refreshExpandableView fills the
    // shared lists, so the first rebuild is already shown through this adapter.
    private void setupExpandableAdapter()
    {
        friendAdapter = new FriendExpandableListAdapter(this, groupNodes,
                android.R.layout.simple_gallery_item, new int[]
                { android.R.id.text1 }, childRecordLists, R.layout.contact_friend_item,
                new int[]
                { R.id.headIcon, R.id.buddyStatue,
                        R.id.name, R.id.info });

        friendListView.setOnScrollListener(new ContactListIdleScrollListener(this));

        // Gives the adapter a back-reference to this activity.
        friendAdapter.contactActivity = this;
        friendListView.removeAllViewsInLayout();
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnChildClickListener(childClickListener);
        friendListView.setOnGroupExpandListener(groupExpandListener);
        refreshExpandableView();
    }

    // Disconnects only when UICore reports that an account is present. It then starts
    // LoginProcessActivity with the retry and refreshList extras set to true and finishes this
    // activity.
    final void relogin()
    {
        if (!UICore.isAccountMissing())
        {
            UICore.getQQ().disconnect();
        }

        Intent intent = new Intent(this, LoginProcessActivity.class);
        intent.putExtra("retry", true);
        intent.putExtra("refreshList", true);
        intent.setFlags(0x4000000);
        startActivity(intent);
        finish();
    }

    // The root's Integer id chooses which buddy-manager vector supplies its children. An id not
    // listed in the switch returns without touching the node. Precondition: data holds a non-null
    // Integer, because the switch unboxes it.
    private void populateNode(TreeNode treenode)
    {
        Vector vector;
        switch ((Integer) treenode.data)
        {
            case -9:
            {
                vector = UICore.getBuddyManager().getVisibleBuddies();
                break;
            }
            case -6:
            {
                vector = UICore.getBuddyManager().getGroupList();
                break;
            }
            case -5:
            {
                vector = UICore.getBuddyManager().getAllBuddies();
                break;
            }
            case -4:
            {
                vector = UICore.getBuddyManager().getRecentList();
                break;
            }
            case -3:
            {
                vector = UICore.getBuddyManager().getFilteredGroups();
                break;
            }
            case 0:
            {
                // For id 0, the children are the recent buddies. Each group id whose name is
                // non-null and non-empty also becomes a new root appended to treeNodes, while the
                // caller is still adding roots. Groups without a name get no root, so
                // rebuildGroupLists places their buddies under root 1.
                vector = UICore.getBuddyManager().getRecentBuddies();
                int[] ai = UICore.getBuddyManager().getGroupIds();
                if (ai != null)
                {
                    for (int i = 0; i < ai.length; i++)
                    {
                        String s = QQ.getUserData().getGroupName(ai[i]);
                        if (s != null && s.length() > 0)
                        {
                            synchronized (treeNodes)
                            {
                                treeNodes.addElement(
                                        TreeNode.createNode(s, null, new Integer(
                                                ai[i])));
                            }

                        }
                    }

                }
                break;
            }
            default:
            {
                return;
            }
        }
        // A null vector leaves the node's existing children as they are. Otherwise the children
        // are replaced with one child node per record.
        if (vector != null)
        {
            treenode.children.removeAllElements();
            Enumeration enumeration;
            synchronized (vector)
            {
                enumeration = vector.elements();
            }
            while (enumeration.hasMoreElements())
            {
                CommonBuddyRecord commonBuddyRecord = (CommonBuddyRecord) enumeration.nextElement();

                // Child labels are null here, unlike rebuildGroupLists, which labels each child
                // with the record's display name.
                treenode.children.addElement(TreeNode.createChildNode(
                        null, null, commonBuddyRecord, treenode));
            }
        }
    }

    // Static bridge that lets code outside this class call private refreshTab.
    static void access$2500(ContactListActivity activity, int i)
    {
        activity.refreshTab(i);
    }

    // Static bridge that lets code outside this class call private openContactManager.
    static void access$2600(ContactListActivity activity, CommonBuddyRecord commonbuddyrecord)
    {
        activity.openContactManager(commonbuddyrecord);
    }

    // Shifts the head icon of each listed record's visible row by one pixel on both axes: -1 when
    // flag is true and +1 otherwise. The previous shifts are undone first, so only this set stays
    // shifted. On the flat tabs, records without a visible row are skipped.
    private void scrollRecordViews(boolean flag, Vector vector)
    {
        resetScrolledViews();
        int i;
        if (flag)
        {
            i = -1;
        }
        else
        {
            i = 1;
        }
        if (currentTab != 1)
        {
            Iterator iterator = vector.iterator();

            while (iterator.hasNext())
            {
                CommonBuddyRecord commonbuddyrecord = (CommonBuddyRecord) iterator.next();
                View view3 = flatListView.findViewWithTag(commonbuddyrecord);
                if (view3 != null)
                {
                    View view4 = view3.findViewById(R.id.headIcon);
                    view4.scrollTo(i, i);
                    scrolledViews.add(view4);
                }
            }
        }
        else
        {
            Iterator iterator1 = vector.iterator();
            while (iterator1.hasNext())
            {
                CommonBuddyRecord commonbuddyrecord1 = (CommonBuddyRecord) iterator1.next();

                View view = friendListView.findViewWithTag(commonbuddyrecord1);
                if (view != null)
                {
                    View view1 = view.findViewById(R.id.headIcon);
                    view1.scrollTo(i, i);
                    scrolledViews.add(view1);
                    continue;
                }

                if (!(commonbuddyrecord1 instanceof BuddyRecord))
                {
                    continue;
                }

                int j = ((BuddyRecord) commonbuddyrecord1).getSortIndex();
                View view2 = friendListView.findViewWithTag(new Integer(j));
                if (view2 != null)
                {
                    TextView textview = (TextView) view2
                            .findViewById(R.id.name);
                    TextView textview1 = (TextView) view2
                            .findViewById(R.id.contact_msg_flag);
                    if (textview != null && textview1 != null)
                    {
                        textview.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                        textview1.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        }
    }

    // A tap opens the chat only when the tapped row's tag is already the selected record for tab 1
    // or tab 2. Any other tap just selects the row. On tab 0 the row is selected and then opened
    // in the same tap. On tab 1 the chat opens only when the view id is below getGroupSize() - 1.
    // Always returns false.
    private boolean handleViewTap(View view, int i, int j)
    {
        if (view != null)
        {
            boolean flag;
            if (currentTab == 1 && selectedRecord != view.getTag())
            {
                flag = false;
            }
            else if (currentTab == 2 && selectedListRecord != view.getTag())
            {
                flag = false;
            }
            else
            {
                if (currentTab == 0)
                {
                    setSelectedView(view);
                }
                flag = true;
            }

            if (flag)
            {
                if (currentTab != 1
                        || view.getId() < friendAdapter.getGroupSize() - 1)
                {
                    openChat((CommonBuddyRecord) view.getTag());
                }
            }
            else
            {
                setSelectedView(view);
            }
        }
        return false;
    }

    // Static bridge that lets code outside this class call private handleViewTap.
    static boolean access$2700(ContactListActivity activity, View view, int i, int j)
    {
        return activity.handleViewTap(view, i, j);
    }

    // Type-5 records are read as QGroupInfoRecord and send their group code as the uin extra; no
    // activity is started when that code is 0 or negative. Other records send getUin(). The short
    // type is widened to int for the type extra.
    private void openContactManager(CommonBuddyRecord commonbuddyrecord)
    {
        if (commonbuddyrecord != null)
        {
            Intent intent = new Intent(this, ContactManagerActivity.class);
            short word0 = commonbuddyrecord.getType();
            if (word0 == 5)
            {
                long l = ((QGroupInfoRecord) commonbuddyrecord).getGroupCode();
                if (l <= 0L)
                {
                    return;
                }
                else
                {
                    intent.putExtra("uin", ((QGroupInfoRecord) commonbuddyrecord).getGroupCode());
                }
            }
            else
            {
                intent.putExtra("uin", commonbuddyrecord.getUin());
            }
            intent.putExtra("type", (int) word0);
            startActivity(intent);
        }
    }

    // Rebuilds the data for the given tab index; indexes other than 0, 1 and 2 rebuild nothing.
    // When both lists exist, scrollHandler also gets message 1 after 100 ms.
    private void refreshTab(int i)
    {
        switch (i)
        {
            case 1:
                refreshExpandableView();
                break;
            case 0:
                refreshFlatView();
                break;
            case 2:
                refreshContactView();
                break;
            default:
                break;
        }
        if (friendListView != null && flatListView != null)
        {
            scrollHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    // Returns the live activity's messageHandler, or null when no instance exists. It also returns
    // null after onDestroy has cleared the handler.
    public static Handler currentConfiguration()
    {
        if (instance != null)
        {
            return instance.messageHandler;
        }
        else
        {
            return null;
        }
    }

    // Clears the selected state of every view that selectExpandableItem or selectListItem marked,
    // then forgets those views.
    final void clearSelection()
    {
        Iterator iterator = selectedViews.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            ((View) iterator.next()).setSelected(false);
        } while (true);

        selectedViews.clear();
        hasSelection = false;
    }

    // Works in two phases. First it restores the default background and hides the action button of
    // the previously selected record's row; when that row is no longer laid out, only the record
    // is forgotten. Then it highlights selectedView. Only a row that contains a contextbtn view is
    // highlighted, and its tag becomes selectedRecord, from which selectedUin is taken.
    private void selectExpandableItem()
    {
        clearSelection();
        if (selectedRecord != null)
        {
            View view = friendListView.findViewWithTag(selectedRecord);
            if (view != null)
            {
                View view2 = view.findViewById(R.id.contextbtn);
                if (view2 != null)
                {
                    view2.setVisibility(View.INVISIBLE);
                }
                view.setBackgroundResource(R.drawable.contact_item_bg);
            }
            selectedRecord = null;
        }
        if (selectedView != null)
        {
            View view1 = selectedView.findViewById(R.id.contextbtn);
            if (view1 != null)
            {
                selectedView
                        .setPadding(0, 0, 0, 0);
                selectedView
                        .setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.contact_selected_bg));
                selectedRecord = (CommonBuddyRecord) selectedView.getTag();
                selectedUin = selectedRecord.getUin();
                TextView textview = (TextView) selectedView
                        .findViewById(R.id.info);
                if (textview != null)
                {
                    // Setting the info TextView selected and remembering it lets clearSelection
                    // undo exactly this change.
                    hasSelection = true;
                    textview.setSelected(true);
                    selectedViews.add(textview);
                }
                // The action button is shown only when the current tab is not 0, and its click
                // goes to actionClickListener.
                if (currentTab != 0)
                {
                    view1.setVisibility(View.VISIBLE);
                    view1.setOnClickListener(actionClickListener);
                }
            }
        }
    }

    // Same two phases as selectExpandableItem, but for the flat list and its record and uin
    // fields. Here the action button is shown only on tab 2.
    private void selectListItem()
    {
        clearSelection();
        if (selectedListRecord != null)
        {
            View view = flatListView
                    .findViewWithTag(selectedListRecord);
            if (view != null)
            {
                View view2 = view.findViewById(R.id.contextbtn);
                if (view2 != null)
                {
                    view2.setVisibility(View.INVISIBLE);
                }
                view.setBackgroundResource(
                        R.drawable.contact_item_bg);
            }
            selectedListRecord = null;
        }

        if (selectedListView != null)
        {
            View view1 = selectedListView.findViewById(R.id.contextbtn);
            if (view1 != null)
            {
                selectedListView
                        .setPadding(0, 0, 0, 0);
                selectedListView
                        .setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.contact_selected_bg));
                selectedListRecord = (CommonBuddyRecord) selectedListView.getTag();
                selectedListUin = selectedListRecord.getUin();
                TextView textview = (TextView) selectedListView
                        .findViewById(R.id.info);
                if (textview != null)
                {
                    textview.setSelected(true);
                    hasSelection = true;
                    selectedViews.add(textview);
                }
                if (currentTab == 2)
                {
                    view1.setVisibility(View.VISIBLE);
                    view1.setOnClickListener(actionClickListener);
                }
            }
        }
    }

    // Order matters: the layout must be set before any findViewById call, and friendListView must
    // be found before setupExpandableAdapter uses it. The parent is cast to MainActivity, so this
    // activity expects to be hosted by one.
    private void initViews()
    {
        setContentView(R.layout.contact_list);
        mainActivity = (MainActivity) getParent();
        viewFlipper = (ViewFlipper) findViewById(R.id.contact_flipper);
        initGestureDetector();
        flatListView = (ListView) findViewById(R.id.contact_flat_list);
        flatListView.setOnTouchListener(new ContactListTouchListener(this));
        flatListView.setSelector(R.drawable.contact_item_bg);
        flatListView.requestFocusFromTouch();
        flatListView.setOnItemClickListener(itemClickListener);
        flatListView.setOnScrollListener(new ContactListScrollListener(this));
        friendListView = (ExpandableListView) findViewById(R.id.contact_friend_list);
        friendListView.setOnTouchListener(new ContactListSwipeTouchListener(this));
        setupExpandableAdapter();
        friendListView.setSelector(getResources().getDrawable(R.drawable.contact_item_bg));

        // A nonzero chatId stored in UICore opens that chat once. chatId is reset to 0 before the
        // activity starts, so a later initViews does not reopen it.
        if (UICore.getInstance().chatId != 0)
        {
            Intent intent = new Intent(this, ChatWindowsActivity.class);
            intent.putExtra("id", UICore.getInstance().chatId);
            intent.putExtra("type", UICore.getInstance().chatType);

            UICore.getInstance().chatId = 0;
            startActivity(intent);
        }
    }

    // Creates a new GestureDetector whose listener calls back into this activity.
    private void initGestureDetector()
    {
        gestureDetector = null;
        gestureDetector = new GestureDetector(new ContactListGestureListener(
                this));
    }

    // Notifies only the adapter of the current tab. Tab 0 returns early, tab 1 notifies
    // friendAdapter, and tab 2 notifies contactAdapter.
    final void notifyAdapters()
    {
        if (friendAdapter != null || contactAdapter != null || flatAdapter != null)
        {
            if (currentTab == 1)
            {
                friendAdapter.notifyDataSetChanged();
            }
            else if (currentTab == 0)
            {
                flatAdapter.notifyDataSetChanged();
                return;
            }

            if (currentTab == 2)
            {
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    // Hides whichever list is not active and shows the selected row's action button. On tab 1 the
    // button appears only when the row's drawable state contains state_pressed or state_focused.
    // Does nothing when either list or the selected view is missing.
    final void showSelectedAction()
    {
        if (friendListView == null || flatListView == null)
        {
            return;
        }

        View view;
        if (currentTab == 1)
        {
            flatListView.setVisibility(View.INVISIBLE);
            if (selectedView == null)
            {
                return;
            }

            view = selectedView.findViewById(R.id.contextbtn);
        }
        else
        {
            friendListView.setVisibility(View.INVISIBLE);
            flatListView.requestFocus();
            if (selectedListView == null)
            {
                return;
            }

            view = selectedListView.findViewById(R.id.contextbtn);
        }

        if (view != null)
        {
            view.setOnClickListener(actionClickListener);

            if (currentTab == 1 && selectedView != null)
            {
                int[] ai = selectedView.getDrawableState();
                boolean flag = false;

                for (int i = 0; i < ai.length; i++)
                {
                    if (ai[i] != android.R.attr.state_pressed
                            && ai[i] != android.R.attr.state_focused)
                    {
                        continue;
                    }

                    flag = true;
                    break;
                }

                if (!flag)
                {
                    return;
                }
            }

            view.setVisibility(View.VISIBLE);
            view.requestFocus();
        }
    }

    // The positive listener is attached right after show(). The confirmation handling is done by
    // ContactListClearHistoryClickListener.
    private void showClearHistoryDialog()
    {
        QqDialog qqdialog = new QqDialog(this, R.string.delete_history_title, 0,
                "\u786E\u8BA4\u5220\u9664\u6240\u6709\u597D\u53CB\u7684\u804A\u5929\u8BB0\u5F55",
                getString(R.string.button_sure),
                getString(R.string.button_no));

        qqdialog.show();
        qqdialog.setPositiveListener(new ContactListClearHistoryClickListener(this));
    }

    private void openAddFriend()
    {
        Intent intent = new Intent(this, AddFriend.class);
        startActivity(intent);
    }

    public void onSwitchTabItem()
    {
    }

    // While the activity is paused, the switch only sets pendingRefresh, and currentTab keeps its
    // old value. Otherwise the tab's data is rebuilt, and the expandable list is shown for tab 1
    // and the flat list for the other tabs.
    @Override
    public void onTabSelected(int i)
    {
        if (!resumed)
        {
            pendingRefresh = true;
            return;
        }

        currentTab = i;

        refreshTab(i);
        if (i == 1)
        {
            friendListView.setVisibility(View.VISIBLE);
            flatListView.setVisibility(View.INVISIBLE);
        }
        else
        {
            friendListView.setVisibility(View.INVISIBLE);
            flatListView.setVisibility(View.VISIBLE);
        }
    }

    // The view goes to selectedView on tab 1 and to selectedListView on the other tabs.
    // refreshSelection then redraws the highlight.
    public void setSelectedView(View view)
    {
        if (currentTab == 1)
        {
            selectedView = view;
        }
        else
        {
            selectedListView = view;
        }
        refreshSelection();
    }

    // Group records send their group code as the id extra. Any other record is cast to
    // BuddyRecord, sends its uin, and has its section header's name and contact_msg_flag views
    // made visible again. The chat is started for a result with request code 0.
    public void openChat(CommonBuddyRecord commonbuddyrecord)
    {
        if (commonbuddyrecord != null)
        {
            Intent intent = new Intent(this, ChatWindowsActivity.class);
            intent.setFlags(0x4000000);
            if (commonbuddyrecord instanceof QGroupInfoRecord)
            {
                intent.putExtra("id",
                        ((QGroupInfoRecord) commonbuddyrecord).getGroupCode());
            }
            else
            {
                intent.putExtra("id",
                        commonbuddyrecord.getUin());
                View view = friendListView.findViewWithTag(((BuddyRecord) commonbuddyrecord).getSortIndex());
                if (view != null)
                {
                    TextView textview = (TextView) view.findViewById(R.id.name);
                    TextView textview1 = (TextView) view.findViewById(R.id.contact_msg_flag);
                    if (textview != null && textview1 != null)
                    {
                        textview.setVisibility(View.VISIBLE);
                        textview1.setVisibility(View.VISIBLE);
                    }
                }
            }
            intent.putExtra("type", (int) commonbuddyrecord.getType());
            startActivityForResult(intent, 0);
        }
    }

    // Moves by i only while the result stays inside 0..2. Example: from tab 1 with i = -1 it moves
    // to tab 0; from tab 2 with i = 1 nothing changes. The new tab is selected on the parent's tab
    // strip.
    protected void moveTab(int i)
    {
        int j = currentTab;
        if (i < 0 && currentTab > 0 || i > 0 && currentTab < 2)
        {
            j += i;
        }
        if (j != currentTab && mainActivity != null
                && mainActivity.getTabStrip() != null)
        {
            mainActivity.getTabStrip().selectTab(j);
        }
    }

    // Saves instance state into a new intent's extras and then finishes the activity.
    @Override
    public void restartActivity()
    {
        Intent intent = new Intent(this, getClass());
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        intent.putExtras(bundle);
        finish();
    }

    @Override
    public boolean registerActivity()
    {
        return false;
    }

    // Dispatches to the selection routine of the current tab: the expandable list on tab 1, the
    // flat list otherwise.
    public void refreshSelection()
    {
        if (currentTab == 1)
        {
            selectExpandableItem();
            return;
        }
        else
        {
            selectListItem();
            return;
        }
    }

    // When getUnreadBuddies returns a non-empty vector, its clone is passed on, so the loops in
    // scrollRecordViews iterate over a snapshot. An empty vector resets the icon shifts instead.
    protected void reloadPending()
    {
        Vector vector = UICore.getBuddyManager().getUnreadBuddies();
        if (vector.size() <= 0)
        {
            resetPendingState();
            return;
        }
        else
        {
            scrollRecordViews(showAllGroups, (Vector) vector.clone());
            return;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    // Sets showAllGroups back to true and undoes every icon shift.
    protected void resetPendingState()
    {
        showAllGroups = true;
        resetScrolledViews();
    }

    // Every message goes to messageHandler first. Message 36864 also rebuilds the tree, or just
    // sets pendingRefresh while paused. Always returns true, so each message counts as handled.
    @Override
    public boolean handleMessage(Message message)
    {
        messageHandler.handleMessage(message);
        switch (message.what)
        {
            default:
                return true;

            case 36864:
            {
                if (!resumed)
                {
                    pendingRefresh = true;
                    return true;
                }
                refreshExpandableView();
                return true;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // instance is published before super.onCreate, so it is already set while the base class
        // runs.
        instance = this;
        super.onCreate(bundle);
        requestWindowFeature(1);
        initViews();
        UICore.statusCode = 2;
        UICore.getInstance().setContext(this);
        UICore.getBuddyManager();
        // State is restored from intent extras only on a fresh creation; restartActivity puts
        // saved state into such extras.
        if (bundle == null && getIntent().getExtras() != null)
        {
            onRestoreInstanceState(getIntent().getExtras());
        }
        // The static UpdateManager.enabled flag limits the update prompt to a fresh start with no
        // restore bundle. Once it is set, this path does not prompt again.
        if (!UpdateManager.enabled && bundle == null
                && RestoreManager.getInstance().getRestoreBundle() == null)
        {
            UICore.updateManager.showUpdatePrompt(this);
            UpdateManager.enabled = true;
        }
        Handler handler = new Handler();
        // ContactListPluginRunnable is posted to run 100 ms after creation.
        handler.postDelayed(new ContactListPluginRunnable(this), 100L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Marks the menu as pending before the base class builds it; the actual items are inflated
        // in onPrepareOptionsMenu.
        super.setMenuPending(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        UICore.getInstance().onStart();
        // The UICore context is cleared only if it still refers to this activity, so a newer
        // activity's context is kept.
        if (UICore.getInstance().getCurrentActivity() == this)
        {
            UICore.getInstance().setContext((Context) null);
        }
        if (friendAdapter != null)
        {
            friendAdapter.release();
            friendAdapter = null;
        }

        if (contactAdapter != null)
        {
            contactAdapter.clearRecords();
            contactAdapter = null;
        }

        if (flatAdapter != null)
        {
            flatAdapter.clearRecords();
            flatAdapter = null;
        }

        if (refreshHandler != null)
        {
            // Only what-0 messages are removed from these handlers before they are dropped.
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }
        if (clickHandler != null)
        {
            clickHandler.removeMessages(0);
            clickHandler = null;
        }

        // The adapters and listeners are detached from both lists before the references are
        // nulled. Any call into the list views after this point would find null fields.
        friendListView.setAdapter((ExpandableListAdapter) null);
        friendListView.setOnChildClickListener(null);
        friendListView.setOnGroupExpandListener(null);
        friendListView.removeAllViewsInLayout();
        friendListView = null;
        flatListView.setAdapter(null);
        flatListView.setOnScrollListener(null);
        flatListView.removeAllViewsInLayout();
        flatListView = null;
        if (instance == this)
        {
            if (instance.messageHandler != null)
            {
                instance.messageHandler.removeMessages(0);
                instance.messageHandler = null;
            }
            instance = null;
        }
        clickListener = null;
        childClickListener = null;
        childRecordLists = null;
        dialogBuilder = null;
        animationListener = null;
        if (viewFlipper != null && viewFlipper.getInAnimation() != null)
        {
            viewFlipper.getInAnimation().setAnimationListener(null);
        }
        viewFlipper = null;
        buddyList = null;

        if (scrollHandler != null)
        {
            scrollHandler.removeMessages(0);
            scrollHandler = null;
        }
        itemClickListener = null;
        selectedListRecord = null;
        actionClickListener = null;
        groupExpandListener = null;
        lastTouchEvent = null;
        buddyRecords = null;
        treeNodes = null;
        scrolledViews = null;
        selectedView = null;
        selectedListView = null;
        selectedViews.clear();
        mainActivity = null;
        showUserInfo = null;
        groupInfo = null;
        groupNodes = null;
        super.onDestroy();
    }

    // Handles key-up on the selected row of the current list; super.onKeyUp's result is ignored.
    // On tab 1, a record row and an Integer-tagged header row react differently to the same key
    // codes. Returns true only when a record row's group is collapsed; every other path returns
    // false.
    public boolean onKeyUp(int i, KeyEvent keyevent)
    {
        super.onKeyUp(i, keyevent);
        View view;
        if (currentTab == 1)
        {
            view = friendListView.getSelectedView();
        }
        else
        {
            view = flatListView.getSelectedView();
        }

        if (view == null)
        {
            return false;
        }

        Object obj = view.getTag();
        if (currentTab == 1)
        {
            if (obj instanceof BuddyRecord)
            {
                if (keyevent.getKeyCode() == 21
                        || keyevent.getKeyCode() == 1)
                {
                    selectedView = null;
                    selectedUin = 0L;
                    refreshSelection();
                    // The group to collapse is the record's sort index, which
                    // refreshExpandableView set to its section's position. The header view, tagged
                    // with that index, is then marked selected.
                    int k = ((BuddyRecord) obj).getSortIndex();
                    friendListView.collapseGroup(k);
                    View view2 = friendListView.findViewWithTag(new Integer(k));
                    if (view2 != null)
                    {
                        view2.setSelected(true);
                    }
                    return true;
                }

                if (keyevent.getKeyCode() == 22
                        || keyevent.getKeyCode() == 2)
                {
                    view = view.findViewById(R.id.contextbtn);
                    if (view != null)
                    {
                        view.performClick();
                    }
                    return false;
                }
            }
            else if (obj instanceof Integer)
            {
                // Header rows carry their group position as an Integer tag. Key codes 21 or 1
                // collapse the group and 22 or 2 expand it. Key codes 20 or 19 only drop the
                // record selection.
                if (keyevent.getKeyCode() == 21
                        || keyevent.getKeyCode() == 1)
                {
                    friendListView.collapseGroup(((Integer) obj).intValue());
                    return false;
                }

                if (keyevent.getKeyCode() == 22
                        || keyevent.getKeyCode() == 2)
                {
                    friendListView.expandGroup(((Integer) obj).intValue());
                    return false;
                }

                if (keyevent.getKeyCode() == 20
                        || keyevent.getKeyCode() == 19)
                {
                    selectedView = null;
                    selectedUin = 0L;
                    refreshSelection();
                    return false;
                }
            }
        }
        else if (currentTab == 2
                && (keyevent.getKeyCode() == 22 || keyevent
                .getKeyCode() == 2))
        {
            view = view.findViewById(R.id.contextbtn);
            if (view != null)
            {
                view.performClick();
                return false;
            }
            return false;
        }

        // Any row that is not a header becomes the selection. Key code 23 then opens its chat
        // under the same getGroupSize() - 1 limit that handleViewTap uses on tab 1.
        if (!(obj instanceof Integer))
        {
            setSelectedView(view);
        }
        if (keyevent.getKeyCode() == 23)
        {
            if ((currentTab != 1 || view.getId() < friendAdapter
                    .getGroupSize() - 1)
                    && !(obj instanceof Integer))
            {
                openChat((CommonBuddyRecord) obj);
            }
            return false;
        }

        return false;
    }

    // Every branch ends by closing the options menu and returning true.
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
            case R.id.menu_clear_history:
            {
                showClearHistoryDialog();
                break;
            }

            case R.id.menu_contact_settings:
            {
                QqDialog qqdialog = new QqDialog(this, R.string.settings_prompt_title, 0,
                        getResources().getString(R.string.settings_prompt_message),
                        getResources().getString(R.string.settings_prompt_ok),
                        getResources().getString(R.string.button_cancel));
                qqdialog.setPositiveListener(new ContactListClickListener(this));
                qqdialog.setKeyBackButton(qqdialog.getNegativeButton());
                qqdialog.show();
                break;
            }

            case R.id.menu_add_friend:
            {
                openAddFriend();
                break;
            }

            case R.id.menu_search:
            {
                onSearchRequested();
                break;
            }

            case R.id.menu_clear_recent:
            {
                // Clearing recent contacts calls the buddy manager's onLogout and shows a toast.
                // The flat view is rebuilt only when tab 0 is visible.
                UICore.getBuddyManager().onLogout();
                showToast(this, 0, "\u6E05\u9664\u6210\u529F\uFF01");
                if (currentTab == 0)
                {
                    refreshFlatView();
                }
                break;
            }

            case R.id.menu_toggle_group_msg:
            {
                View view;
                int i;
                int j;
                // Flips the buddy manager's mask flag and resets lastExpandedGroup to -1. i
                // becomes 0 when the flag is now on and 1 when it is off. Visible rows get
                // default_head_group_hidden for 0 or default_head for 1, and each adapter position
                // is sent to updateGroupSync with i. Precondition: every adapter item is a
                // QGroupInfoRecord.
                if (UICore.getBuddyManager().isMaskFlag())
                {
                    UICore.getBuddyManager()
                            .setMaskFlag(false);
                }
                else
                {
                    UICore.getBuddyManager().setMaskFlag(true);
                }
                lastExpandedGroup = -1;
                if (UICore.getBuddyManager().isMaskFlag())
                {
                    i = 0;
                }
                else
                {
                    i = 1;
                }
                for (j = 0; j < flatListView.getChildCount(); j++)
                {
                    view = flatListView.getChildAt(j)
                            .findViewById(R.id.headIcon);
                    if (i == 1)
                    {
                        ((ImageView) view)
                                .setImageResource(R.drawable.default_head);
                    }
                    else if (i == 0)
                    {
                        ((ImageView) view)
                                .setImageResource(R.drawable.default_head_group_hidden);
                    }
                    QGroupInfoRecord item1 = (QGroupInfoRecord)
                            flatListView.getAdapter().getItem(j);
                    UICore.getBuddyManager().updateGroupSync(
                            item1, (byte) i);
                }

                for (j = 0; j < flatListView.getCount(); j++)
                {
                    QGroupInfoRecord item1 = (QGroupInfoRecord)
                            flatListView.getAdapter().getItem(j);
                    UICore.getBuddyManager()
                            .updateGroupSync(item1, (byte) i);
                }

                break;
            }

            default:
            {
                break;
            }
        }

        closeOptionsMenu();
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing resumed makes tab switches and message 36864 only set pendingRefresh until
        // onResume.
        resumed = false;
        CommonBuddyRecord commonbuddyrecord = UICore.getBuddyManager().getCurrentBuddy();
        // The current buddy's section header gets its name and contact_msg_flag views shown again,
        // the same restore that openChat performs.
        if (commonbuddyrecord instanceof BuddyRecord)
        {
            View view = friendListView.findViewWithTag(((BuddyRecord) commonbuddyrecord).getSortIndex());
            if (view != null)
            {
                TextView textview = (TextView) view.findViewById(R.id.name);
                TextView textview1 = (TextView) view.findViewById(R.id.contact_msg_flag);
                if (textview != null && textview1 != null)
                {
                    textview.setVisibility(View.VISIBLE);
                    textview1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt on every open, from a resource chosen by the current tab and by
        // whether OffLineModeController reports online. A tab index outside 0..2 leaves the menu
        // empty.
        menu.clear();
        super.setMenuPending(true);
        MenuInflater menuinflater = getMenuInflater();
        switch (currentTab)
        {
            case 1:
            {
                if (!OffLineModeController.getInstance().isOnline())
                {
                    menuinflater.inflate(R.menu.contact_friend_offline, menu);
                }
                else
                {
                    menuinflater.inflate(R.menu.contact_friend_online, menu);
                }

                // On tab 1, the clear-history item is disabled when the buddy manager's isMuted()
                // returns false.
                if (!UICore.getBuddyManager().isMuted())
                {
                    menu.findItem(R.id.menu_clear_history).setEnabled(false);
                }
                break;
            }

            case 0:
            {
                if (!OffLineModeController.getInstance().isOnline())
                {
                    menuinflater.inflate(R.menu.contact_recent_offline, menu);
                }
                else
                {
                    menuinflater.inflate(R.menu.contact_recent_online, menu);
                }

                Vector vector = UICore.getBuddyManager().getRecentList();
                // On tab 0, clear-recent is disabled when the recent list is null or empty.
                if (vector == null || vector.size() <= 0)
                {
                    menu.findItem(R.id.menu_clear_recent).setEnabled(false);
                }
                break;
            }

            case 2:
            {
                if (!OffLineModeController.getInstance().isOnline())
                {
                    menuinflater.inflate(R.menu.contact_group_offline,
                            menu);
                }
                else
                {
                    menuinflater.inflate(R.menu.contact_group_online, menu);
                }

                // On tab 2, the first menu item's title and icon depend on the mask flag, matching
                // the toggle in onOptionsItemSelected.
                MenuItem menuitem = menu.getItem(0);
                if (UICore.getBuddyManager().isMaskFlag())
                {
                    menuitem.setTitle("\u63A5\u6536\u7FA4");
                    menuitem.setIcon(R.drawable.menu_recv_gmsg);
                }
                else
                {
                    menuitem.setTitle("\u5C4F\u853D\u7FA4");
                    menuitem.setIcon(R.drawable.menu_sys_block_gmsg);
                }
                break;
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (UpdateManager.getChannel() == 1)
        {
            UICore.updateManager.showUpdatePrompt(this);
        }
        suppressKey = true;
        // resumed is set before the tab is refreshed, so a deferred switch or message no longer
        // waits. The current tab is rebuilt, and the adapter is recreated first if it was dropped.
        resumed = true;
        UICore.statusCode = 2;
        scheduleRefresh();
        notifyAdapters();
        refreshTab(currentTab);
        if (friendAdapter == null)
        {
            setupExpandableAdapter();
            refreshTab(currentTab);
        }
        // Replays a refresh that was deferred while paused, as message 7 to messageHandler.
        if (pendingRefresh)
        {
            pendingRefresh = false;
            messageHandler.sendEmptyMessage(7);
        }
        UICore.getInstance().setContext(this);
        // Old highlights and icon shifts are cleared on every resume. The parent tab strip is then
        // synced to currentTab.
        clearSelection();
        resetScrolledViews();
        if (currentTab == 2 && friendListView != null
                && flatListView != null)
        {
            scrollHandler.sendEmptyMessageDelayed(1, 100L);
        }
        if (getParent() != null)
        {
            ((MainActivity) getParent()).getTabStrip().selectTab(currentTab);
        }
    }

    // These listeners are built during construction and hold this activity. onDestroy nulls most
    // of them.
    ExpandableListView.OnGroupExpandListener groupExpandListener = new ContactListGroupExpandListener(this);
    ExpandableListView.OnChildClickListener childClickListener = new ContactListChildClickListener(this);
    public View.OnClickListener clickListener = new ContactListViewClickListener(this);
    public View.OnClickListener actionClickListener = new ContactListActionClickListener(this);
    AdapterView.OnItemSelectedListener itemSelectedListener = new ContactListItemSelectedListener(this);
    AdapterView.OnItemClickListener itemClickListener = new ContactListItemClickListener2(this);

    public final View.OnTouchListener touchListener = new ContactListItemTouchListener(this);

    // Its pending what-0 messages are removed in onDestroy.
    Handler clickHandler = new ContactListClickHandler(this);

    Rect hitRect = new Rect();
    Animation.AnimationListener animationListener = new ContactListAnimationListener(this);
    int[] selectedIndices = new int[0];
    // -1 means no group is recorded; the mask toggle resets it to -1.
    int lastExpandedGroup;
    // Receives message 1, 100 ms after refreshTab or onResume, when both lists exist.
    Handler scrollHandler = new ContactListScrollHandler(this);
    // Receives every message that handleMessage gets, and is exposed to other code through
    // currentConfiguration.
    Handler messageHandler;
    // Passed as the flag to scrollRecordViews by reloadPending; resetPendingState sets it back to
    // true.
    boolean showAllGroups;
    // Head icons currently shifted by scrollRecordViews, so resetScrolledViews can move them back.
    private Set scrolledViews;
    // Info TextViews currently marked selected, so clearSelection can unmark them.
    private Set selectedViews;

    {
        // This instance initializer runs at construction, after the field initializers above it in
        // textual order. It creates the message handler and both view sets before onCreate can use
        // them.
        selectedRecord = null;

        selectedListRecord = null;
        selectedView = null;
        selectedListView = null;
        showUserInfo = null;
        groupInfo = null;
        buddyList = null;
        lastExpandedGroup = -1;
        messageHandler = new ContactListMessageHandler(this);
        showAllGroups = true;
        scrolledViews = new HashSet();
        selectedViews = new HashSet();
    }
}
