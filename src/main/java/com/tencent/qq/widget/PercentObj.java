/*
 * Turns a file transfer record into a one-line status string for display. The constructor records
 * once whether the other party is online. getStatusText maps the record's state code to a fixed
 * message, and for other codes it builds a direction line with the transferred and total
 * kilobytes. updateProgress writes a new state into the record, so the next getStatusText call
 * reflects it, and setShowProgress decides whether the kilobyte counts are appended.
 */
package com.tencent.qq.widget;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.UICore;

public class PercentObj {
	
	/**
	 * Indexed by sendOrRecv: 0 gives the sending label and 1 the receiving one.
	 */
	public static final String[] DIRECTION_LABELS = new String[]{"发送","接收"};
	
	private FileMsg fileMsg;
	
	private String sizeText;
	
	private boolean onlineBuddy;
	
	public PercentObj(FileMsg fileMsg) {
		super();
		this.fileMsg = fileMsg;
		// Computed only here, so a later change in the buddy's status does not change the text.
		this.onlineBuddy = checkOnlineBuddy( fileMsg ) ;
	}

	private boolean showProgress = true;
	
	/**
	 * Integer division rounds down, and anything under 1024 bytes shows as 1KB. For example, 3000
	 * bytes gives 2KB and 500 bytes gives 1KB. The result is also cached in sizeText.
	 */
	private String formatTotalKb() {
		int totalKb = (int) fileMsg.fileSize / 1024;
		if(totalKb < 1)
			totalKb = 1;
		sizeText = totalKb + "KB";
		return sizeText;
	}
	
	private String formatDoneKb() {
		long doneKb = fileMsg.transferredBytes / 1024L;
		return doneKb + "KB";
	}
	
	private String formatProgressText() {
		StringBuffer buffer = new StringBuffer()
			.append(formatDoneKb()).append("/").append(formatTotalKb());
		return buffer.toString();
	}
	
	public String getStatusText() {
		String text = "";
		// A sendOrRecv of -1 always yields an empty string, whatever the state code.
		if(this.fileMsg.sendOrRecv == -1) {
			text = "";
		} else {
			switch(fileMsg.stateCode) {
				case 0:
					text = "等待好友接收...";
					break;
				case 1:
					text = "好友拒绝接收";
					break;
				case 2:
					text = "开始发送图片...";
					break;
				case 4:
					text = "您已经取消发送此图片";
					break;
				case 5:
					text = "好友已经取消接收此图片";
					break;
				case 6:
					text = "图片发送完毕";
					break;
				case 7:
					text = "图片发送请求超时";
					break;
				case 8:
					text = "开始上传文件.";
					break;
				case 9:
				case 10:
					text = "好友无回应.";
					break;
				case 12:
					text = "好友已成功接收图片.";
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					text = "您已拒绝接收图片";
					break;
				case 25:
					text = "图片接收请求超时";
					break;
				case 26:
					text = "好友已取消发送";
					break;
				case 27:
					text = "您已取消接收此图片";
					break;
				case 28:
					text = "收到文件请求..." + formatTotalKb();
					break;
				case 29:
					text = "您已同意接收图片";
					break;
				case 31:
					text = "图片接收完毕";
					break;
				case 32:
					text = "服务器未知错误";
					break;
				case 34:
					text = "收到离线文件";
					break;
				case 36:
					text = "发送链接错误";
					break;
				case 37:
					text = "接收失败.";
					break;
				default:
					// Codes without a fixed message land here. A send to a buddy who is not online
					// reads as offline sending; otherwise the direction label is used. With
					// progress shown, 2048 of 10240 bytes appends 2KB/10KB.
					if(!onlineBuddy && fileMsg.sendOrRecv == 0) {
						text = "离线发送..." + (isShowProgress() ? formatProgressText() : "");
					} else {
						text = "正在" + DIRECTION_LABELS[fileMsg.sendOrRecv] + "图片..."
								+ (isShowProgress() ? formatProgressText() : "");
					}
					
					break;
				
			}
		}
		return text;
	}
	
	public void updateProgress(int progress) {
		fileMsg.setState(progress);
	}

	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	
	public boolean checkOnlineBuddy(FileMsg msg) {
		UICore.getAccount();
		// A uin with no buddy record is treated as not online.
		BuddyRecord br = QQ.findBuddy(msg.oppositUin);
		if(br == null) {
			return false;
		} else {
			// 状态 30 或 10 视为在线
			return br.getOnlineStatus() == 30 || br.getOnlineStatus() == 10;
		}
	}
	
	public FileMsg getFileMsg() {
		return fileMsg;
	}
	
	public boolean isShowProgress() {
		return showProgress;
	}
	
}
