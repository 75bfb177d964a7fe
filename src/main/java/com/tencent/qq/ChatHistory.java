/*
 * Shows the stored chat history of one buddy or group in pages of 15 records, with paging,
 * delete-all and export-to-text actions. onCreate reads the "uid" and "type" extras, wires the
 * buttons, and then calls initPaging, loadPage and refreshList in that order: initPaging derives
 * the page counts from the record's message count, loadPage queries one page anchored on the
 * timeflag of the current page's edge and rebuilds messageItems, and refreshList hands that shared
 * vector to the adapter. Export first picks a unique file name in exportHistory, then, after
 * confirmation, exportAllHistory walks every record in batches of 200 and appends them to the
 * file.
 */
package com.tencent.qq;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.data.ChatMsgListAdapter;
import com.tencent.qq.ui.EmoWindow;
import com.tencent.qq.ui.GroupPicDataModel;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.MessageListView;
import com.tencent.qq.ui.SendRevFileDataModel;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qzone.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class ChatHistory extends QqActivity {

	long buddyUin;
	/**
	 * Taken from the "type" extra; ChatWindowsActivity.isVideoMsgType(chatType) chooses the group
	 * path (getGroupInfoById, sender names stored in records) over the buddy path everywhere in
	 * this class.
	 */
	int chatType;
	CommonBuddyRecord buddyRecord;
	private int totalPages = 0;
	private int currentPage = -1;
	/**
	 * Record count of the page shown first (page totalPages), which loadPage fetches with timeflag
	 * 0 and direction 0; every other page holds 15.
	 */
	private int lastPageCount = 0;
	/**
	 * Set last in onCreate and cleared in onDestroy; the export confirm callback reloads
	 * buddyRecord when this is false.
	 */
	private boolean isActive = false;
	/**
	 * Records of the page on screen; its first and last timeflags anchor the next page query, and
	 * it becomes null after a delete.
	 */
	private Vector msgRecords = null;
	private Vector messageItems = new Vector();
	private ImageView deleteButton;
	private ImageView prevButton;
	private Drawable.Callback headerView;
	private ChatMsgListAdapter adapter;
	private TextView pageIndicator;
	private MessageListView messageListView;
	private ImageView backButton;
	private ImageView nextButton;
	private ImageView exportButton;
	private int totalMsgCount = 0;
	/**
	 * Whether the lowercased path contains "sdcard" picks the SD card or internal storage wording
	 * in showExportResult.
	 */
	private static final String exportDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/Examplesoft/QQ/Chat/";
	/**
	 * Filled by exportHistory and passed to createUniqueFile; exportAllHistory then reads it as
	 * the target file name.
	 */
	private StringBuffer exportFileName = new StringBuffer();

	/**
	 * Builds a new formatter per call with a year-month-day plus 24-hour time-with-seconds
	 * pattern; used only for export lines.
	 */
	private String formatTime(long data) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		mDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		return mDateFormat.format(Long.valueOf(data));
	}

	private String getSenderName(MsgRecord mr) {
		String senderName;
		if (!isSelf(getSenderUin(mr))) {
			senderName = getSenderNick(mr);
		} else {
			senderName = UICore.getInstance().getQQ().getSelfNick();
		}
		return senderName;
	}
	
	/**
	 * The label must use the same year-month-day pattern as loadPage's mDateFormat, otherwise none
	 * of the three comparisons can match and the label comes back unchanged.
	 */
	private String formatDateLabel(String dateLabel) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		mDateFormat.applyPattern("yyyy年MM月dd日");
		Calendar cal = Calendar.getInstance();
		String today = mDateFormat.format(cal.getTime());
		cal.add(Calendar.DATE, -1);
		String yestoday = mDateFormat.format(cal.getTime());
		cal.add(Calendar.DATE, -1);
		String beforeYestoday = mDateFormat.format(cal.getTime());
		cal.add(Calendar.DATE, 2);
		if (dateLabel.equals(today)) {
			dateLabel = "今天";
		} else if (dateLabel.equals(yestoday)) {
			dateLabel = "昨天";
		} else if (dateLabel.equals(beforeYestoday)) {
			dateLabel = "前天";
		}
		return dateLabel;
	}
	
	/**
	 * Codes come from createUniqueFile or writeUtf8Line: 0 is success, -1 means no SD card, -2 not
	 * writable, -3 and -4 no space, and any other value gets the generic failure toast.
	 */
	private void showExportResult(int exportResult) {
		switch (exportResult) {
		case 0:
			UICore.showToastText("聊天记录导出成功");
			break;
		case -1:
			UICore.showToastText("未安装SD卡，导出失败");
			break;
		case -2:
			if (exportDir.toLowerCase().contains("sdcard")) {
				UICore.showToastText("SD卡无法写入，导出失败");
			} else {
				UICore.showToastText("内置存储无法写入，导出失败");
			}
			break;
		case -3:
		case -4:
			if (exportDir.toLowerCase().contains("sdcard")) {
				UICore.showToastText("SD卡空间不够，导出失败");
			} else {
				UICore.showToastText("内置存储空间不够，导出失败");
			}
			break;
		default:
			UICore.showToastText("聊天记录导出失败");
			break;
		}
	}

	/**
	 * Reads through the buddyRecord field in batches of 200: the first query uses timeflag 0 and
	 * direction 0, and each later one uses direction -1 from the last record's timeflag. Each
	 * record becomes "time  sender:\r\n" plus its content, and only the result of the final write
	 * is reported. Example: 450 records give batches of 200, 200 and 50, and the short third batch
	 * ends the loop; with exactly 400, a third query returns nothing and the while test ends it.
	 */
	void exportAllHistory(CommonBuddyRecord _r) {
		String msgContent;
		StringBuffer linesBuffForWrite = new StringBuffer();
		int exportResult = 0;
		String destFileName = exportFileName.toString();
		int count = 200;
		long timeflag = 0;
		int direction = 0;
		Vector _record = buddyRecord.queryMessages(1,
				count, timeflag, direction);
		while (_record.size() > 0) {
			for (int i = 0; i < _record.size(); i++) {
				msgContent = formatTime(((MsgRecord) _record.get(i)).getTimeflag()) + "  "
						+ getSenderName((MsgRecord) _record.get(i)) + ":\r\n"
						+ getMsgContent((MsgRecord) _record.get(i));
				linesBuffForWrite.append(msgContent + "\r\n");
			}
			// 保存到sd卡
			exportResult = UICore.writeUtf8Line(exportDir, destFileName,
					linesBuffForWrite.toString(), true);
			// The buffer must be emptied after each write, or earlier batches would be appended
			// again.
			linesBuffForWrite.delete(0, linesBuffForWrite.length());
			timeflag = ((MsgRecord) _record.lastElement()).getTimeflag();
			// A batch smaller than the request size means the history is exhausted.
			if (count > _record.size()) {
				break;
			} else {
				direction = -1;
			}
			_record = buddyRecord.queryMessages(1, count,
					timeflag, direction);
		}
		showExportResult(exportResult);
	}

	final void showDeleteDialog() {
		String confirmMessage = "";
		if (!ChatWindowsActivity.isVideoMsgType(chatType)) {
			confirmMessage = "确认删除该好友的聊天记录";
		} else if (ChatWindowsActivity.isVideoMsgType(chatType)) {
			confirmMessage = "确认删除该群组聊天记录";
		}
		final QqDialog deleteDialog = new QqDialog(this,
				R.string.delete_history_title, 0, confirmMessage,
				getString(R.string.confirm),
				getString(R.string.canel));
		deleteDialog.show();
		// Deletes only when the current page holds records; it then empties the list and disables
		// all four action buttons so they cannot act on the deleted history.
		deleteDialog.setPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
					{
						if (msgRecords != null && msgRecords.size() > 0) {
							UICore.getQQ().deleteChatHistory(buddyRecord.getUin());
							msgRecords = null;
							messageItems.clear();
							adapter.setMessages(messageItems, null);
							adapter.notifyDataSetChanged();
							prevButton.setClickable(false);
							nextButton.setClickable(false);
							deleteButton.setClickable(false);
							exportButton.setClickable(false);
							UICore.showToastText("聊天记录删除成功");
						}
				}
			}
		});
	}

	/**
	 * For buddy chats the file is named after the other party: the receiver uin when self sent the
	 * record, otherwise the sender uin (self sending to 12345 gives "12345.txt"). Group chats use
	 * buddyUin.
	 */
	private String getExportFileName(MsgRecord msgRecord) {
		String mchatFileName = "";
		if (!ChatWindowsActivity.isVideoMsgType(chatType)) {
			mchatFileName = (isSelf(getSenderUin(msgRecord)) ? msgRecord
					.getReceiverUin() : msgRecord.getSenderUin())
					+ ".txt";
		} else if (ChatWindowsActivity.isVideoMsgType(chatType)) {
			mchatFileName = buddyUin + ".txt";
		}
		return mchatFileName;
	}

	private void loadPage(int direction) {
		messageItems.clear();
		/*
		 * 聊天记录为空,直接显示为空模板
		 */
		if (this.totalMsgCount <= 0) {
			this.totalPages = 1;
			this.currentPage = 1;
			this.messageItems.add(0, new MessageItem(MessageItem.Type.His_Date,
					"今天", "", "", MessageItem.Position.Common));
			this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
					"", MessageItem.Position.First));
			for (int i = 0; i < 4; i++) {
				this.messageItems.add(new MessageItem(MessageItem.Type.Self, "",
						"", "", MessageItem.Position.Common));
			}
			this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
					"", MessageItem.Position.Last));
			this.exportButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			return;
		}

		SimpleDateFormat mDateFormat = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		SimpleDateFormat mTimeFormat = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		mDateFormat.applyPattern("yyyy年MM月dd日");
		mTimeFormat.applyPattern("HH:mm:ss");
		// True on the page numbered totalPages, which is fetched from timeflag 0 with
		// lastPageCount records.
		if (this.totalPages - this.currentPage + 1 <= 1) {
			// 查询最后一页
			msgRecords = buddyRecord.queryMessages(1,
					lastPageCount, 0, 0);
		} else {
			long flag = 0;
			// Going back (direction < 0) anchors on the last record's timeflag and going forward
			// on the first. If msgRecords is null or empty, no query runs and the old vector
			// stays.
			if (msgRecords != null && msgRecords.size() > 0) {
				if (direction < 0) {
					flag = ((MsgRecord) msgRecords.lastElement()).getTimeflag();
				} else if (direction > 0) {
					flag = ((MsgRecord) msgRecords.firstElement())
							.getTimeflag();
				}
				msgRecords = buddyRecord.queryMessages(1,
						15, flag, direction);
			}
		}
		String date = null;
		String time = null;
		int recordCount = msgRecords.size();
		if (recordCount != 0) {
			date = mDateFormat.format(Long
					.valueOf(((MsgRecord) msgRecords.get(0)).getTimeflag()));
		} else {
			date = mDateFormat.format(Long.valueOf(System.currentTimeMillis()));
		}
		// 一页中同一天的记录
		int sameDays = 0;
		for (int i = 0; i < recordCount; i++) {
			MsgRecord mr = (MsgRecord) msgRecords.get(i);
			long msgTime = mr.getTimeflag();
			if (date.equals(mDateFormat.format(Long.valueOf(msgTime)))) {
				sameDays++;
			} else {
				/*
				 * 判断某一天最后一条记录的Position
				 */
				if (messageItems.size() != 0)
					((MessageItem) messageItems.get(0))
							.setPosition(MessageItem.Position.First);
				messageItems.add(0, new MessageItem(MessageItem.Type.His_Date,
						formatDateLabel(date), "", "",
						MessageItem.Position.Common));
				date = mDateFormat.format(Long.valueOf(msgTime));
				sameDays = 1;
			}
			time = mTimeFormat.format(Long.valueOf(msgTime));
			// Body type 3 is a file or picture message described by olPicParam. A sent file
			// defaults to type 6 with direction 0, and a received one to type 31 with direction 1.
			if (mr.getMsgBodyType() == 3) {
				String[] ss = new String[] { mr.olPicParam };
				SendRevFileDataModel[] imagePathAndDesc = new SendRevFileDataModel[ss.length];
				for (int j = 0; j < imagePathAndDesc.length; j++) {
					boolean isSelf = mr.isSelf();
					int direction_s = 0;
					int fileType = isSelf ? 6 : 31;
					if (isSelf) {
						direction_s = 0;
					} else {
						direction_s = 1;
						fileType = 31;
					}
					String desDir = "";
					if (ss[j].length() <= 2) { // short values hold the file type itself
						fileType = Integer.parseInt(ss[j].trim());
					} else {
						int st = mr.getSubType();
						if (st > 0) {
							fileType = st;
						}
						// desDir keeps only the file name after the last '/'.
						desDir = ss[j].substring(ss[j].lastIndexOf("/") + 1);
					}
					try {
						// A cancel-type file with no live FileMsg for this row id is normalized
						// before the icon lookup.
						if (FileMsg.isCancelType(fileType)) {
							FileMsg fm = SendRevFileAction.getInstance().findMsgByUin(
									isSelf, mr.getRowId());
							if (fm == null) {
								fileType = FileMsg.normalizeType(fileType);
							}
						}
						String targetDir = ImageUtil.getImageDir();
						FileMsg _fm = new FileMsg(direction_s, fileType, desDir,
								targetDir, ss[j]);
						// Paths under "/emo/" are decoded directly; others use the thumbnail path,
						// and an empty desDir skips decoding.
						Bitmap bitmap = desDir != "" ? BitmapFactory
								.decodeFile(ss[j].contains("/emo/") ? ss[j]
										: SendRevFileAction.getThumbnailPath(_fm))
								: null;
						// Falls back to the type's icon, or to the gray default when iconFor
						// returns 0 or less.
						if (bitmap == null) {
							int iconId = FileMsg.iconFor(fileType, isSelf);
							if (iconId <= 0) {
								iconId = R.drawable.default_gray_gif;
							}
							bitmap = BitmapFactory.decodeResource(getResources(),
									iconId);
						}
						imagePathAndDesc[j] = new SendRevFileDataModel(bitmap);
						_fm.oppositUin = isSelf ? mr.getReceiverUin() : mr
								.getSenderUin();
						imagePathAndDesc[j].setFileMsg(_fm);
					} catch (Exception e) {
						QLog.logException(e);
					}
				}
				MessageItem mi = new MessageItem(isSelf(getSenderUin((MsgRecord) msgRecords.get(i))) ? MessageItem.Type.Self
						: MessageItem.Type.Buddy,
						isSelf(getSenderUin(mr)) ? UICore.getQQ().getSelfNick()
								: getSenderNick(mr), mr.getMsgBody(), time,
						imagePathAndDesc, (MsgRecord) msgRecords.get(i),
						(short) 0);
				messageItems.add(0, mi);
			} else if (mr.getMsgBodyType() == 4) {
				GroupPicDataModel gp_model = new GroupPicDataModel();
				gp_model.loadRecord(mr);
				MessageItem mi = new MessageItem(
						isSelf(getSenderUin(mr)) ? MessageItem.Type.Self
								: MessageItem.Type.Buddy, isSelf(getSenderUin(mr)) ? UICore
								.getInstance().getQQ().getSelfNick()
								: getSenderNick(mr),
						((MsgRecord) msgRecords.get(i)).getMsgBody(), time,
						sameDays == 1 ? MessageItem.Position.Last
								: MessageItem.Position.Common, gp_model);
				messageItems.add(0, mi);
			} else {
				messageItems.add(0, new MessageItem(isSelf(getSenderUin(mr)) ? MessageItem.Type.Self
						: MessageItem.Type.Buddy, isSelf(getSenderUin(mr)) ? UICore
						.getInstance().getQQ().getSelfNick() : getSenderNick(mr),
						((MsgRecord) msgRecords.get(i)).getMsgBody(), time,
						sameDays == 1 ? MessageItem.Position.Last
								: MessageItem.Position.Common));
			}
		}
		// The top item ends the last day group read, so it becomes Single when that group has one
		// record, else First.
		if (messageItems.size() != 0) {
			if (sameDays == 1) {
				((MessageItem) messageItems.get(0))
						.setPosition(MessageItem.Position.Single);
			} else {
				((MessageItem) messageItems.get(0))
						.setPosition(MessageItem.Position.First);
			}
		}
		messageItems.add(0, new MessageItem(MessageItem.Type.His_Date,
				formatDateLabel(date), "", "", MessageItem.Position.Common));
		// Short pages are padded with blank Self rows so that at least seven rows follow the
		// header. A lone header gets a First blank, five Common and a Last; header plus one item
		// marks that item First and adds four Common and a Last. Otherwise 6 minus the size Common
		// blanks are added (none when the result is negative), then a Last; size 4 gives two
		// Common blanks.
		if(recordCount < 8){
			int emptyNums = 0;
			if(messageItems.size() == 1){
				emptyNums = 5;
				this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
						"", MessageItem.Position.First));	
			}else if(messageItems.size() == 2){
				emptyNums = 4;
				((MessageItem) messageItems.get(1))
				.setPosition(MessageItem.Position.First);
			}else{
				emptyNums = 6 - messageItems.size();
				if(((MessageItem) messageItems.get(messageItems.size() - 2)).getType() != MessageItem.Type.His_Date){
					((MessageItem) messageItems.get(messageItems.size() - 1))
					.setPosition(MessageItem.Position.Common);
				}else{
					((MessageItem) messageItems.get(messageItems.size() - 1))
					.setPosition(MessageItem.Position.First);
				}
				if(((MessageItem) messageItems.get(messageItems.size() - 1)).getType() == MessageItem.Type.His_Date){
					this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
						"", MessageItem.Position.First));
				}
			}
			for(int i = 0; i < emptyNums; i++){
				this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
						"", MessageItem.Position.Common));
			}
			this.messageItems.add(new MessageItem(MessageItem.Type.Self, "", "",
					"", MessageItem.Position.Last));
		}
	}

	/**
	 * Compares against the logged-in account's uin.
	 */
	private boolean isSelf(long DestId) {
		return UICore.getQQ().getSelfUin() == DestId;
	}

	/**
	 * Emoticon codes become text only for a non-empty body, and multimedia records get the
	 * multi_media string appended.
	 */
	private String getMsgContent(MsgRecord mr) {
		String mContent = mr.getMsgBody();
		if(mContent != null && mContent.length() > 0){
			mContent = EmoWindow.convertToText(mr.getMsgBody());
		}
		if (mr.isMultimedia()) {
			mContent += getString(R.string.multi_media);
		}
		return mContent;
	}

	private long getSenderUin(MsgRecord mr) {
		return mr.getSenderUin();
	}

	/**
	 * Buddy chats look up the sender's buddy record for the nickname; group chats use the name
	 * stored in the record.
	 */
	private String getSenderNick(MsgRecord mr) {
		String sNick = null;
		if (!ChatWindowsActivity.isVideoMsgType(chatType)) {
			sNick = UICore.getQQ()
					.findBuddy(mr.getSenderUin()).getNickname();
		} else if (ChatWindowsActivity.isVideoMsgType(chatType)) {
			sNick = mr.getSenderName();
		}
		return sNick;
	}

	/**
	 * Runs only when the current page has records, because the file name comes from the first one.
	 * A non-zero createUniqueFile result is shown as an error and no dialog opens; otherwise the
	 * dialog shows the full target path. On confirm, the export uses the current buddyRecord while
	 * the activity is active, else it re-fetches the record by chat type first.
	 */
	final void exportHistory() {
		if (msgRecords.size() > 0) {
			exportFileName
					.setLength(0);
			exportFileName
					.append(getExportFileName((MsgRecord) msgRecords.get(0)));
			int fileNum = UICore.createUniqueFile(exportDir,
					exportFileName, ".txt");
			if (fileNum != 0) {
				showExportResult(fileNum);
			} else {
				String confirmMessage = "确认聊天记录导出到" + exportDir
						+ exportFileName;
				final QqDialog exportDialog = new QqDialog(this,
						R.string.export_history_title, 0, confirmMessage,
						getString(R.string.confirm),
						getString(R.string.commit));
				exportDialog.show();

				exportDialog
						.setPositiveListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
									{
										if (isActive) {
											exportAllHistory(buddyRecord);
										} else {
											// 重新获取记录
											if (!ChatWindowsActivity.isVideoMsgType(chatType)) {
												buddyRecord = UICore.getQQ()
														.findBuddy(buddyUin);
											} else if (ChatWindowsActivity.isVideoMsgType(chatType)) {
												buddyRecord = UICore.getQQ()
														.getGroupInfoById(buddyUin);
											}
											exportAllHistory(buddyRecord);
										}
									}
							}
						});
			}
		}
	}

	private void initListView() {
		messageListView = (MessageListView) this
				.findViewById(R.id.message_listview);
		// Needs headerView, so it must run after onCreate has found the views.
		adapter = new ChatMsgListAdapter(this, getSkinContext(), true,
				headerView);
		adapter.setEditable(true);
		messageListView.setAdapter(adapter);
		messageListView.setSelector(R.drawable.tran);
	}

	/**
	 * Splits the message count into pages of 15 and starts on the last page. Example: 37 messages
	 * give lastPageCount 7 and totalPages 3; 30 give 2 pages with lastPageCount 15; 0 leave
	 * currentPage at 0 until loadPage's empty branch sets 1/1.
	 */
	private void initPaging() {
		if (!ChatWindowsActivity.isVideoMsgType(chatType)) {
			buddyRecord = UICore.getQQ()
					.findBuddy(buddyUin);
		} else if (ChatWindowsActivity.isVideoMsgType(chatType)) {
			buddyRecord = UICore.getQQ()
					.getGroupInfoById(buddyUin);
		} else {
			return;
		}
		totalMsgCount = buddyRecord.getMessageCount();
		lastPageCount = totalMsgCount % 15;
		totalPages = totalMsgCount / 15;
		if (lastPageCount != 0) {
			totalPages += 1;
		}
		if (lastPageCount == 0) {
			lastPageCount = 15;
		}
		this.currentPage = this.totalPages;
	}

	private void refreshList() {
		adapter.setMessages(messageItems, null);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top of the rebuilt page.
		messageListView.setSelection(0);
	}
	
	/**
	 * Moving back is anchored on the last record of the current page; reaching page 1 disables the
	 * prev button.
	 */
	final void prevPage() {
		currentPage--;
		if (currentPage >= 1) {
			if (currentPage == 1) {
				prevButton.setClickable(false);
			}
			nextButton.setClickable(true);
			loadPage(-1);
			refreshList();
			pageIndicator.setText(String.valueOf(currentPage) + "/" + String.valueOf(totalPages));
		}
	}
	
	/**
	 * Moving forward is anchored on the first record; reaching totalPages disables the next
	 * button.
	 */
	final void nextPage() {
		currentPage++;
		if (currentPage <= totalPages) {
			if (currentPage == totalPages) {
				nextButton.setClickable(false);
			}
			prevButton.setClickable(true);
			loadPage(1);
			refreshList();
			pageIndicator.setText(String.valueOf(currentPage) + "/" + String.valueOf(totalPages));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Detaching and reattaching the adapter discards the old row views so that rows are
		// rebuilt for the new configuration.
		messageListView.setAdapter(null);
		messageListView.removeAllViewsInLayout();
		messageListView.setAdapter(adapter);
		adapter.setMessages(messageItems, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = getIntent();
		// Both extras default to -1 when absent.
		buddyUin = i.getLongExtra("uid", -1);
		chatType = i.getIntExtra("type", -1);

		setContentView(R.layout.chat_history);
		
		headerView = findViewById(R.id.setting_header);
		prevButton = (ImageView) findViewById(R.id.button1);
		nextButton = (ImageView) findViewById(R.id.button2);
		pageIndicator = (TextView) findViewById(R.id.page_indicator);
		exportButton = (ImageView) findViewById(R.id.button3);
		deleteButton = (ImageView) findViewById(R.id.button4);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new ChatHistoryCloseListener(this));
		prevButton.setOnClickListener(new ChatHistoryFirstActionListener(this));
		nextButton.setOnClickListener(new ChatHistorySecondActionListener(this));
		exportButton.setOnClickListener(new ChatHistoryFourthActionListener(this));
		deleteButton.setOnClickListener(new ChatHistoryThirdActionListener(this));

		initListView();
		initPaging();
		loadPage(0);
		refreshList();
		pageIndicator.setText(String.valueOf(currentPage) + "/" + String.valueOf(totalPages));
		// The first page shown is page totalPages, so there is never a next page at start.
		nextButton.setClickable(false);
		if(currentPage == 1){
			prevButton.setClickable(false);
		}
		isActive = true;
	}

	@Override
	public void onDestroy() {
		// A still-open export dialog that is confirmed after this point re-fetches buddyRecord
		// before exporting.
		isActive = false;
		super.onDestroy();
	}
}
