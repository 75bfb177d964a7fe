package com.tencent.qq.ui;

import java.util.Vector;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.SendRevFileAction;

/**
 * A group picture as a transfer worker needs it: own pictures (type 1) are uploaded from the
 * photo dir, received ones (type 2) are downloaded from the record's first URL into it. The local
 * file name is the record's olPicParam.
 */
public class GroupPicDataModel {

	private int type;
	private long uin;
	private String fileKey;
	private String photoDir;
	private Vector urls = new Vector();

	/**
	 * Takes direction, group uin, file name and URLs from a group picture record (body type 4).
	 */
	public void loadRecord(MsgRecord record) {
		type = record.isSelf() ? 1 : 2;
		// a group message is addressed to the group, whoever sent it
		uin = record.getReceiverUin();
		fileKey = record.olPicParam;
		photoDir = SendRevFileAction.getPhotoDir(QQ.getUin() + "/photo/");
		urls = record.getBodies() == null ? new Vector() : record.getBodies();
	}

	public int getType() {
		return type;
	}

	public long getUin() {
		return uin;
	}

	public String getFileKey() {
		return fileKey;
	}

	public String getPhotoDir() {
		return photoDir;
	}

	public Vector getUrls() {
		return urls;
	}
}
