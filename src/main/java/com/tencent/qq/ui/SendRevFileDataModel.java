package com.tencent.qq.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.widget.PercentObj;

/**
 * A picture sent or received in a chat row: its thumbnail and the transfer (FileMsg) behind it.
 * The thumbnail starts as the given bitmap and is replaced by the state icon as the transfer
 * goes on.
 */
public class SendRevFileDataModel {

	private Drawable thumbnail;
	private FileMsg fileMsg = null;
	private PercentObj percentObj = null;

	public SendRevFileDataModel(Bitmap bitmap) {
		this.thumbnail = bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public Drawable getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Drawable thumbnail) {
		this.thumbnail = thumbnail;
	}

	public FileMsg getFileMsg() {
		return fileMsg;
	}

	/**
	 * The status text of the row follows this transfer.
	 */
	public void setFileMsg(FileMsg fileMsg) {
		this.fileMsg = fileMsg;
		this.percentObj = fileMsg == null ? null : new PercentObj(fileMsg);
	}

	/**
	 * Status text maker of the transfer, null before setFileMsg.
	 */
	public PercentObj getPercentObj() {
		return percentObj;
	}
}
