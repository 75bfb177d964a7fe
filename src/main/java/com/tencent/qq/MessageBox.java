/*
 * Shows the messages drained from the reserved buddy as a paged list of ten records per page, and
 * it opens on the last page. onCreate loads the records once. rebuildItems then turns the current
 * page into a Vector of MessageItem rows, with a date header above each run of same-day messages
 * and blank rows padding short pages, and refreshAdapter hands that Vector to the adapter. The
 * paging methods move currentPage and pageOffset together, and they rely on pageSize still holding
 * the size of the page being left. Delete and reply actions go through QqDialog instances whose
 * listeners receive this activity.
 */
package com.tencent.qq;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.qq.data.MsgBoxListAdapter;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.MessageListView;
import com.tencent.qq.widget.QqDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class MessageBox
        extends QqActivity {
    ClipboardManager clipboardManager = null;
    private ImageView deleteButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private TextView pageIndicator;
    private ImageView actionButton;

    public Intent intent;
    MessageListView listView;

    /**
     * Holds the root view found in onCreate, typed through the Drawable.Callback interface that
     * View implements, and is passed to the adapter, so it must be set before initListView runs.
     */
    private Drawable.Callback contentView;
    private MsgBoxListAdapter adapter;

    /**
     * Paging state: pageCount and currentPage are 1-based once loadRecords has run, pageOffset is
     * the index in records of the first record shown, and pageSize is the record count of the page
     * last built by rebuildItems.
     */
    private int pageCount = 0;
    private int currentPage = -1;
    private int itemCount = 0;
    private int pageOffset = 0;
    private int pageSize = 0;

    private QqDialog dialog = null;

    String pendingText = null;
    /**
     * Compares a date already formatted with the same year-month-day pattern against today,
     * yesterday and the day before, and returns the matching relative-day label; any other date,
     * or a string in another format, comes back unchanged.
     */
    private String relativeDateLabel(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("",
                Locale.SIMPLIFIED_CHINESE);
        fmt.applyPattern("yyyy年MM月dd日");

        Calendar calendar = Calendar.getInstance();
        String d1 = fmt.format(calendar.getTime());

        calendar.add(Calendar.DATE, -1);
        String d2 = fmt.format(calendar.getTime());

        calendar.add(Calendar.DATE, -1);
        String d3 = fmt.format(calendar.getTime());

        calendar.add(Calendar.DATE, 2);// 恢复日期
        if (date.equals(d1)) {
            return "今天";
        } else if (date.equals(d2)) {
            return "昨天";
        } else if (date.equals(d3)) {
            return "前天";
        }
        return date;
    }

    /**
     * Creates the adapter and wires the click and long-click listeners; it must run before
     * refreshAdapter, which dereferences both adapter and listView.
     */
    private void initListView() {
        listView = (MessageListView) findViewById(R.id.msg_box_list);
        adapter = new MsgBoxListAdapter(this, getSkinContext(), true,
                contentView);

        listView.setSelector(R.drawable.talk_list_item_selector);
        listView
                .setOnItemClickListener(new MessageBoxItemClickListener(this));
        listView
                .setOnItemLongClickListener(new MessageBoxItemLongClickListener(this));
        listView.setAdapter(adapter);
    }

    /**
     * Filled once by loadRecords and read by position: index 0 falls on the last page, which is
     * the one shown first.
     */
    private Vector records = null;

    /**
     * Rows for the current page, cleared and refilled by rebuildItems and passed to the adapter as
     * is; rows are inserted at index 0, so the list shows a page's records in reverse of their
     * order in records.
     */
    Vector items = new Vector();

    /**
     * 显示删除系统消息对话框
     */
    final void showDeleteDialog() {
        dialog = new QqDialog(this, R.string.msg_batch_delete_title,
                0, getString(R.string.msg_batch_delete),
                getString(R.string.msg_sel_all), getString(R.string.close));
        dialog.setPositiveListener(new MessageBoxReplyListener(this));
        dialog.show();
    }


    /**
     * pageCount is the ceiling of itemCount / 10, so 23 records give 3 pages and 20 give 2; with
     * no records it is 0, which rebuildItems later raises to 1.
     */
    private void loadRecords() {
        records = UICore.getQQ().getReservedBuddy().drainMessages();
        itemCount = records.size();

        // 总共应该显示的页数
        pageCount = (itemCount % 10 == 0) ? (itemCount / 10) : (itemCount / 10+ 1);

        // 默认显示最后一页
        currentPage = pageCount;

    }

    /**
     * 翻上一页
     */

    final void showPreviousPage() {
        currentPage--;
        // pageSize still holds the size of the page being left, so adding it moves the offset just
        // past that page. With 23 records, page 3 covers indexes 0-2, going back gives offset 3
        // for page 2, and then offset 13 for page 1.
        pageOffset += pageSize;

        if (currentPage == 1) {
            prevButton.setClickable(false);
        }
        nextButton.setClickable(true);

        // rebuildItems must follow the change to currentPage because it derives the new pageSize
        // from it.
        rebuildItems();
        refreshAdapter();

        pageIndicator
                .setText(currentPage + "/" + pageCount);
    }

    /**
     * 翻下一页
     */
    final void showNextPage() {
        currentPage++;
        // Subtracting the size of the page being left steps back one full page. From page 2 at
        // offset 3 this gives -7, and the clamp restores 0, the start of the shorter last page.
        pageOffset -= pageSize;
        if (pageOffset < 0) {
            pageOffset = 0;
        }

        if (currentPage == pageCount) {
            nextButton.setClickable(false);
        }
        prevButton.setClickable(true);

        rebuildItems();
        refreshAdapter();

        pageIndicator
                .setText(currentPage + "/" + pageCount);
        if (currentPage == 1) {
            prevButton.setClickable(false);
        }
    }

    /**
     * Builds rows for records[pageOffset .. pageOffset + pageSize). Records are walked in order
     * and each row goes to the top, so positions are set as seen from the bottom: the first record
     * of a same-day run becomes Last and later ones Common. When the date changes, the row then on
     * top is promoted, and the header for the closed run goes above it.
     */
    private void rebuildItems() {
        items.clear();

        // With no records the page is a placeholder made of a header with the today label and six
        // blank rows, and the action button is disabled. pageCount and currentPage are forced to
        // 1, so the indicator reads 1/1.
        if (itemCount == 0) {
            pageCount = 1;
            currentPage = 1;
            items.add(0, new MessageItem(MessageItem.Type.His_Date,
                    "今天", "", "", MessageItem.Position.Common));

            items.add(new MessageItem(MessageItem.Type.Self, "",
                    "", "",
                    MessageItem.Position.First));
            for (int i = 0; i < 4; i++) {
                items.add(new MessageItem(MessageItem.Type.Self,
                        "", "",
                        "", MessageItem.Position.Common));
            }
            items.add(new MessageItem(MessageItem.Type.Self,
                    "", "",
                    "", MessageItem.Position.Last));
            actionButton.setEnabled(false);
        } else {
            String buffer;
            SimpleDateFormat sdf = new SimpleDateFormat("",
                    Locale.SIMPLIFIED_CHINESE);
            SimpleDateFormat sdf1 = new SimpleDateFormat("",
                    Locale.SIMPLIFIED_CHINESE);
            int count = 0;

            sdf.applyPattern("yyyy年MM月dd日");
            sdf1.applyPattern("HH:mm:ss");

            // Only the last page can be short: with 23 records, page 3 holds 23 - 2 * 10 = 3
            // records, and every other page holds 10.
            if (currentPage == pageCount) {
                pageSize = itemCount - (currentPage - 1) * 10;
            } else {
                pageSize = 10;
            }
            if (pageSize != 0) {

                // buffer starts as the date of the page's first record, so that record never opens
                // a new group and count rises from 0 to 1 on it.
                buffer = sdf.format(Long.valueOf(((MsgRecord) records
                        .get(pageOffset)).getTimeflag()));
            } else {
                buffer = sdf.format(Long.valueOf(System.currentTimeMillis()));
            }
            for (int i = pageOffset; i < pageSize + pageOffset; i++) {
                MsgRecord msg = (MsgRecord) records.get(i);

                if (!buffer.equals(sdf.format(Long.valueOf(msg.getTimeflag())))) {

                    // The item now on top is the newest of the closed group, so it becomes that
                    // group's First, or Single when it is alone.
                    if (items.size() != 0) {
                        ((MessageItem) items.get(0))
                                .setPosition((count == 1) ? MessageItem.Position.Single
                                        : MessageItem.Position.First);
                    }
                    // 添加日期
                    MessageItem item = new MessageItem(MessageItem.Type.His_Date,
                            relativeDateLabel(buffer), "", "",
                            MessageItem.Position.Common);
                    // This header is labelled with the closed run's date, but it carries the
                    // subtype, sender name and sender uin of the record that starts the next run.
                    item.setFlag((short) msg.getSubType());
                    item.setMsgKey(msg.getSenderName());
                    item.setTime(msg.getSenderUin());
                    items.add(0, item);

                    buffer = sdf.format(Long.valueOf(msg.getTimeflag()));
                    count = 1;

                } else {

                    count++;
                }
                String time = sdf1.format(Long.valueOf(msg.getTimeflag()));

                // 添加内容
                MessageItem item = null;

                // Subtypes 6 and 10 pass the subtype to the constructor and the others do not, but
                // all three branches then set the flag from the subtype below.
                if (msg.getSubType() == 6) { // 系统消息
                    item = new MessageItem(MessageItem.Type.Buddy,
                            "系统消息", msg.getMsgBody(), time,
                            (count == 1) ? MessageItem.Position.Last
                                    : MessageItem.Position.Common, (short) 6);
                    item.setTime(msg.getSenderUin());
                    item.setMsgKey(msg.getSenderName());

                } else if (msg.getSubType() == 10) { // 广告消息
                    // Advertisement bodies are parsed and decoded to get a title; the row shows
                    // that title plus a prompt to view details, and it also keeps the raw body.
                    ADMsg tadMsg = ADParser.parse(msg
                            .getMsgBody());
                    tadMsg.decode();
                    String strTitle = tadMsg.title
                            + "\n点击查看详情";
                    item = new MessageItem(MessageItem.Type.Buddy, "广告消息",
                            strTitle, msg
                            .getMsgBody(), time, (count == 1) ? MessageItem.Position.Last
                            : MessageItem.Position.Common, (short) 10);
                } else {
                    item = new MessageItem(MessageItem.Type.Buddy,"系统消息", msg
                            .getMsgBody(), time, (count == 1) ? MessageItem.Position.Last
                            : MessageItem.Position.Common);
                }
                item.setTime(msg.getSenderUin());
                item.setMsgKey(msg.getSenderName());
                item.setFlag((short) msg.getSubType());

                items.add(0, item);
            }
            // Closes the final run the same way the loop does, and its date header is then put on
            // top.
            if (items.size() != 0) {
                if (count == 1) {
                    ((MessageItem) items.get(0))
                            .setPosition(MessageItem.Position.Single);
                } else {
                    ((MessageItem) items.get(0))
                            .setPosition(MessageItem.Position.First);
                }
            }

            // 添加日期
            items.add(
                    0,
                    new MessageItem(MessageItem.Type.His_Date, relativeDateLabel(buffer),
                            "", "",
                            MessageItem.Position.Common));

            // Pages with fewer than eight records get blank Self rows to fill a fixed height. When
            // at most six rows were built, the result is seven rows: a header plus three same-day
            // records (4 rows) gets its bottom record set to Common, then 6 - 4 = 2 Common blanks
            // and one Last blank.
            if (pageSize < 8) {// 用空项目补足空间
                int emptyMsgQuantity;
                if (items.size() == 1) {
                    emptyMsgQuantity = 5;
                    items.add(new MessageItem(MessageItem.Type.Self,
                            "",
                            "", "",
                            MessageItem.Position.First));
                } else if (items.size() == 2) {
                    ((MessageItem) items.get(1))
                            .setPosition(MessageItem.Position.First);
                    // A header and one record: that record, set to Single above, becomes First, so
                    // the four Common blanks and the Last blank continue its group.
                    emptyMsgQuantity = 4;
                } else {
                    // With more than six rows this goes negative, the loop adds no blanks, and
                    // only the closing Last row is appended.
                    emptyMsgQuantity = 6 - items.size();
                    if (((MessageItem) items.get(items.size() - 2))
                            .getType() != MessageItem.Type.His_Date) {
                        ((MessageItem) items.get(items.size() - 1))
                                .setPosition(MessageItem.Position.Common);
                    } else {
                        ((MessageItem) items.get(items.size() - 1))
                                .setPosition(MessageItem.Position.First);
                    }
                    if (((MessageItem) items.get(items.size() - 1))
                            .getType() == MessageItem.Type.His_Date) {
                        items.add(new MessageItem(MessageItem.Type.Self,
                                "",
                                "", "",
                                MessageItem.Position.First));
                    }
                }
                for (int i = 0; i < emptyMsgQuantity; i++) {

                    items.add(new MessageItem(MessageItem.Type.Self,
                            "",
                            "", "",
                            MessageItem.Position.Common));
                }
                items.add(new MessageItem(MessageItem.Type.Self,
                        "", "",
                        "", MessageItem.Position.Last));
            }
        }

    }

    /**
     * Passes the shared items Vector to the adapter and scrolls back to the first row after every
     * rebuild.
     */
    private void refreshAdapter() {

        adapter.setItems(items, null);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * Asks for confirmation before deleting system messages; the positive button goes to
     * SystemMessageDeleteListener, which receives this activity.
     */
    final void confirmDelete() {
        QqDialog dialog2 = new QqDialog(this,
                R.string.delete_sysmsg_title, 0,
                "确认删除系统消息", getString(R.string.ok),
                getString(R.string.cancel));
        dialog2.show();
        dialog2.setPositiveListener(new SystemMessageDeleteListener(this));
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messagebox);

        contentView = findViewById(R.id.rootbox);
        // When restoreState handles the saved bundle, onCreate stops here, so the buttons,
        // clipboard and list are not set up in this call.
        if (restoreState(icicle))
            return;

        prevButton = (ImageView) findViewById(R.id.prev);
        nextButton = (ImageView) findViewById(R.id.next);
        pageIndicator = (TextView) findViewById(R.id.pageindicator);
        deleteButton = (ImageView) findViewById(R.id.delete);
        actionButton = (ImageView) findViewById(R.id.send);

        clipboardManager = (ClipboardManager) this
                .getSystemService(CLIPBOARD_SERVICE);

        prevButton.setOnClickListener(new MessageBoxFirstButtonListener(this));
        nextButton.setOnClickListener(new MessageBoxSecondButtonListener(this));
        deleteButton
                .setOnClickListener(new MessageBoxClearAndCloseListener(this));
        actionButton.setOnClickListener(new MessageBoxThirdButtonListener(this));

        // Order matters here: the views are found before rebuildItems, which can disable
        // actionButton, and the list exists before refreshAdapter.
        initListView();

        loadRecords();
        rebuildItems();
        refreshAdapter();
        pageIndicator
                .setText(currentPage + "/" + pageCount);

        // The first page shown is the last one, so there is nothing after it; with a single page
        // there is nothing before it either.
        nextButton.setClickable(false);
        if (currentPage == 1)
            prevButton.setClickable(false);

    }

}
