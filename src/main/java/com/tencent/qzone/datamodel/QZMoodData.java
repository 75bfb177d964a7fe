/*
 * Loads one user's mood list page by page, a single mood with its comments, and the replies under
 * one comment, and posts comments and replies. Each public request method fills a Bundle keyed by
 * QZ_requestTyPe and hands it to QZoneNetCMD with this object as handler; buildRequest turns such
 * a Bundle into a UniPacket whose parameters are encrypted into its "cannon" attribute. Results
 * come back either through onPacketReply, which decrypts "cannon" and switches on the request
 * type, or through onServiceResponse, which switches on the service command and decodes Jce bytes.
 * Both paths fill moodList, moodCache and replyCache, then notify the observer, which reads them
 * back through popMoodWithComment and getCommentReplies.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Mood;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.MoodAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QZMoodData extends QZoneBaseData {
	/**
	 * Created lazily by getInstance; releaseInstance sets it back to null, so the next getInstance
	 * starts with fresh, empty caches.
	 */
	static QZMoodData instance = null;
	private final String tag = getClass().getSimpleName();
	/**
	 * uin and pageNum are set only by requestMoodList; total is overwritten by every mood-list
	 * reply.
	 */
	long uin = 0;// 当前请求的UIN
	int pageNum = 1;// 当前请求的页数
	int total = 0;
	/**
	 * Replaced when a page-1 list reply arrives, appended to by replies for later pages.
	 */
	List moodList = null;// 状态列表

	List pendingList = null;// 等待列表

	/**
	 * Maps a mood's tid to the MoodWithComment built from a single-mood reply; popMoodWithComment
	 * takes the entry out again.
	 */
	private HashMap moodCache = new HashMap();// 状态缓存

	String tid;

	private HashMap cacheMap = new HashMap();

	/**
	 * Maps the key tid + "_" + cmtid (for example "t1_c9") to the list of replies under that
	 * comment.
	 */
	private HashMap replyCache = new HashMap();

	public static QZMoodData getInstance() {
		if (instance == null) {
			instance = new QZMoodData();
		}
		return instance;
	}

	/**
	 * The lookup uses only tid; because the entry is removed, a second call for the same tid
	 * returns null until another single-mood reply arrives.
	 */
	public MoodWithComment popMoodWithComment(long buddyUin, String tid, int ps, int pn) {
		MoodWithComment myComment = (MoodWithComment) moodCache.get(tid);
		moodCache.remove(tid);
		return myComment;
	}

	/**
	 * 请求用户第一页的状态列表.
	 * 
	 * @param uin
	 */
	public void requestMoodList(long uin) {
		// Every call restarts at page 1 with a page size of 20; buildRequest sends this type as
		// getMoodListNew.
		this.uin = uin;
		this.pageNum = 1;

		Bundle b = new Bundle();
		b.putLong("uin", uin);
		b.putInt("ps", 20);
		b.putInt("pn", pageNum);
		b.putInt("QZ_requestTyPe", 201);
		QZoneNetCMD req = new QZoneNetCMD(b, this);
		req.startNetTask();
	}

	/** 读取一条 状态和评论 */
	public void requestMood(long uin, String tid) {
		Bundle b = new Bundle();
		// Type 204 becomes getMoodNew in buildRequest; only the first page of 20 comments is asked
		// for.
		b.putInt("QZ_requestTyPe", 204);
		b.putLong("buid", uin);
		b.putString("tid", tid);
		b.putInt("ps", 20);
		b.putInt("pn", 1);

		QZoneNetCMD req = new QZoneNetCMD(b, this);
		req.startNetTask();
	}

	/** 读取一条评论的回复 */
	public void requestCommentReplies(long uin, String tid, long cmtuin, String cmtid) {
		Bundle b = new Bundle();

		// Type 207 becomes getCommentReplyNew; the reply is stored under tid and cmtid, which is
		// how getCommentReplies finds it.
		b.putInt("QZ_requestTyPe", 207);
		b.putLong("buid", uin);
		b.putString("tid", tid);
		b.putLong("cmtuin", cmtuin);
		b.putString("cmtid", cmtid);
		b.putInt("ps", 20);
		b.putInt("pn", 1);
		b.putString("loginedqzone", "");

		QZoneNetCMD req = new QZoneNetCMD(b, this);
		req.startNetTask();

	}

	@Override
	public void onServiceResponse(Bundle requestOption, FromServiceMsg msg) {

		// The handlers below read pn, uin, tid and cmtid from the original request, so nothing can
		// be filed without it.
		if (requestOption == null)
			return;

		String servicename = msg.serviceCmd;
		if (!msg.isSuccess())
			;

		Bundle b = msg.extraData;
		// The mood list arrives as a serialized list of byte arrays, each one a Jce-encoded Mood.
		if ("QzoneService.FSgetMoodListNew".equals(servicename)) {
			if (msg.resultCode == 1000) {

				total = b.getInt("total");
				// An empty result on page 1 clears the list; on a later page it leaves the already
				// loaded pages as they are.
				if (total <= 0) {
					if (requestOption.getInt("pn") == 1) {
						this.moodList = new ArrayList();
					}

				} else {
					ArrayList moodListBytes = (ArrayList) b.getSerializable("moodBytesList");

					List moodLs = new ArrayList();

					if (moodListBytes != null) {
						int total = b.getInt("total");
						for (int j = 0; j < moodListBytes.size(); j++) {
							JceInputStream jis = new JceInputStream((byte[]) moodListBytes.get(j));
							Mood mood = new Mood();
							mood.readFrom(jis);
							moodLs.add(mood);
						}
					}

					// Only page 1 is written to the file cache through MoodAccess. Example: page 1
					// with 20 moods then page 2 with 15 leaves 35 in moodList but 20 saved.
					if (requestOption.getInt("pn") == 1) {
						this.moodList = moodLs;
						MoodAccess.getInstance().saveMoods(moodLs, requestOption.getLong("uin"));
					} else {
						for (int j = 0; j < moodLs.size(); j++) {
							this.moodList.add(moodLs.get(j));
						}

					}

				}
				notifyObserver(3052);

			} else {
				// Failure code -3 is treated as a user with no moods: an empty list is saved, and
				// onServiceError(-3) then notifies the observer with 901.
				int code = msg.getBusinessFailCode();
				if (code == -3) {
					this.moodList = new ArrayList();
					MoodAccess.getInstance().saveMoods(moodList, requestOption.getLong("uin"));
				}
				onServiceError(code);
			}
		} else if ("QzoneService.FSgetMoodNew".equals(servicename)) {

			if (msg.resultCode == 1000) {
				Mood mood = new Mood();
				byte[] moodBytes = b.getByteArray("moodBytes");
				JceInputStream jis = new JceInputStream(moodBytes);
				mood.readFrom(jis);

				ArrayList commentListBytes = (ArrayList) b.getSerializable("commentBytesList");

				List comments = new ArrayList();

				if (commentListBytes != null) {
					// Walking from the end reverses the order: bytes for comments [a, b, c] become
					// the list [c, b, a].
					for (int i = commentListBytes.size(); i > 0; i--) {
						jis = new JceInputStream((byte[]) commentListBytes.get(i - 1));
						Mood comment = new Mood();
						comment.readFrom(jis);
						comments.add(comment);
					}
				}

				MoodWithComment myComment = new MoodWithComment();
				myComment.mood = mood;
				myComment.comments = comments;
				myComment.visible = false;
				// Stored by the tid decoded from the mood, not the tid of the request, before the
				// observer is told to pick it up.
				moodCache.put(mood.tid, myComment);

				notifyObserver(307);

			}
		} else if ("QzoneService.FSgetCommentReplyNew".equals(servicename)) {
			if (msg.resultCode == 1000) {
				List replyLs = new ArrayList();

				ArrayList commentListBytes = (ArrayList) b.getSerializable("moodReplyListBytes");

				for (int j = 0; commentListBytes != null && j < commentListBytes.size(); j++) {
					JceInputStream jis = new JceInputStream((byte[]) commentListBytes.get(j));
					Mood comment = new Mood();
					comment.readFrom(jis);
					replyLs.add(comment);
				}

				// The key is built the same way as in getCommentReplies, so the two must stay in
				// step.
				replyCache.put(requestOption.getString("tid") + "_" + requestOption.getString("cmtid"), replyLs);

				notifyObserver(3034);
			}
		}
		// Posting replies are matched in a second if chain; a successful comment tells the UI,
		// marks the feed as changed and fetches the mood again so its comment list includes the
		// new one.
		if ("QzoneService.FSaddCommentNew".equals(servicename)) {
			if (msg.resultCode == 1000) {

				notifyUiObserver(2002);

				QZoneFeedData.getInstance().setMoodPosted(true);

				requestMood(requestOption.getLong("buid"), requestOption.getString("tid"));

			} else {
				int code = msg.getBusinessFailCode();
				// Only -4 produces an error message here; other failure codes give no notification
				// from this branch.
				if (code == -4) {
					notifyObserverError(201, "发送失败，请稍后再试");
				}
			}
		} else if ("QzoneService.FSaddReplyNew".equals(servicename)) {
			if (msg.resultCode == 1000) {

				notifyUiObserver(2004);

				QZoneFeedData.getInstance().setMoodPosted(true);

				// Fetches the replies again so replyCache holds the one just posted.
				requestCommentReplies(requestOption.getLong("buid"), requestOption.getString("tid"), requestOption
						.getLong("cmtuin"), requestOption.getString("cmtid"));

			} else {
				int code = msg.getBusinessFailCode();
				if (code == -4) {
					notifyObserverError(201, "发送失败，请稍后再试");
				}

			}
		}

	}

	@Override
	public void onPacketReply(Bundle requestOption, byte[] replyCommand, int replyCMD) {
		if (requestOption == null) return;

		try {
			// The outer packet carries iRet; any non-zero value goes through checkResult to
			// handleErrorCode and the reply is dropped.
			UniPacket resp = new UniPacket();
			resp.a("utf8");
			resp.a(replyCommand);
			Integer ret = (Integer) resp.b("iRet");
			if (!super.checkResult(ret.intValue()))
				return;

			// 解密并解析 cannon 协议包
			UniAttribute respQzone = new UniAttribute();
			respQzone.a("utf8");
			Cryptor dec = new Cryptor();
			// The "cannon" payload is decrypted with the same key buildRequest encrypts with, then
			// parsed as a UniAttribute.
			byte[] dec_up2 = dec.a(((byte[]) (byte[]) resp.b("cannon")), com.tencent.qzone.QZoneContant.encodedBytes);
			respQzone.a(dec_up2);

			int req_requestType = (requestOption.getInt("QZ_requestTyPe"));

			// A negative result is reported according to the request type: a failed comment (203)
			// or reply (206) gives a "posting failed" message, except that a reply with -4 reports
			// that the content no longer exists.
			int cgiRet = ((Integer) respQzone.b("ret")).intValue();
			if (cgiRet < 0) {
				if (req_requestType == 203 || (req_requestType == 206 && cgiRet != -4)) {
					this.notifyObserverError(201, "评论发表不成功!");
				} else if (req_requestType == 206 && cgiRet == -4) {
					this.notifyObserverError(201, "该条内容不存在");
				} else {
					// 通用的错误处理

					if (req_requestType == 201 && cgiRet == -3) {
						// 如果没有状态，也需要保存一下
						this.moodList = new ArrayList();
						MoodAccess.getInstance().saveMoods(moodList, requestOption.getLong("uin"));
					}

					this.onServiceError(cgiRet);
				}
				return;
			}

			switch (req_requestType) {
			case 201:
				// Same paging rules as the service path, but the moods arrive already decoded in
				// the "moodlist" attribute.
				total = ((Integer) respQzone.b("total")).intValue();
				if (total <= 0) {
					if (requestOption.getInt("pn") == 1) {
						this.moodList = new ArrayList();
					}

				} else {
					List moodLs = (List) respQzone.b("moodlist");
					if (requestOption.getInt("pn") == 1) {
						this.moodList = moodLs;
						MoodAccess.getInstance().saveMoods(moodLs, requestOption.getLong("uin"));
					} else {
						for (int j = 0; j < moodLs.size(); j++) {
							this.moodList.add(moodLs.get(j));
						}

					}

				}
				notifyObserver(3052);

				break;
			case 207: {

				List replyLs = (List) respQzone.b("replylist");

				replyCache.put(requestOption.getString("tid") + "_" + requestOption.getString("cmtid"), replyLs);

				notifyObserver(3034);
				break;
			}
			case 204: {

				Mood mood = (Mood) respQzone.b("mood");
				List comments = (List) respQzone.b("commentlist");
				// The comment count goes to the feed under the tid last given to setTid; a missing
				// comment list counts as 0.
				QZoneFeedData.getInstance().updateFeedStatus(tid, comments != null ? comments.size() : 0);

				List newcomments = new ArrayList();
				if (comments != null) {
					// Reversed the same way as in onServiceResponse, so both paths give comments
					// in the same order.
					for (int i = comments.size(); i > 0; i--) {
						newcomments.add(comments.get(i - 1));
					}
				}
				MoodWithComment myComment = new MoodWithComment();
				myComment.mood = mood;
				myComment.comments = newcomments;
				myComment.visible = false;

				moodCache.put(mood.tid, myComment);

				notifyObserver(307);
				break;
			}
			case 202: {
				// After a mood is posted, the first page of that user's list is reloaded and the
				// observer is notified with 305.
				requestMoodList(requestOption.getLong("uin"));

				notifyObserver(305);
				break;
			}
			case 203: {

				notifyUiObserver(2002);

				QZoneFeedData.getInstance().setMoodPosted(true);

				requestMood(requestOption.getLong("buid"), requestOption.getString("tid"));

				break;

			}
			case 206: {
				notifyUiObserver(2004);

				QZoneFeedData.getInstance().setMoodPosted(true);

				requestCommentReplies(requestOption.getLong("buid"), requestOption.getString("tid"), requestOption
						.getLong("cmtuin"), requestOption.getString("cmtid"));

				break;

			}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * The tid kept here is read only by the single-mood reply handler when it updates the feed's
	 * comment count.
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}

	/**
	 * Type 203 becomes addCommentNew; a success reply triggers a fresh requestMood for the same
	 * buid and tid.
	 */
	public void requestAddComment(String tid, long buid, String con) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 203);
		b.putString("tid", tid);
		b.putLong("buid", buid);
		b.putString("con", con);

		QZoneNetCMD req = new QZoneNetCMD(b, this);
		req.startNetTask();

	}

	/**
	 * Type 206 becomes addReplyNew; a success reply triggers requestCommentReplies for the same
	 * comment.
	 */
	public void requestAddReply(String tid, long buid, String cmtid, long cmtuin, String con) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 206);
		b.putString("tid", tid);
		b.putLong("buid", buid);
		b.putString("cmtid", cmtid);
		b.putLong("cmtuin", cmtuin);
		b.putString("con", con);

		QZoneNetCMD req = new QZoneNetCMD(b, this);
		req.startNetTask();

	}

	/**
	 * @param bundle
	 * @param pendBundle
	 * @return true,表示相同请求 false,表示不同请求
	 */
	@Override
	public boolean isSameRequest(Bundle bundle, Bundle pendBundle) {
		// 注意：如果请求参数中带请求时间,一定要去掉
		if (null == bundle || null == pendBundle)// 如果bundle参数有为空的，就表示是不同请求
		return false;
		// 请求的请求号不同，那肯定是不同请求
		if (bundle.getInt("QZ_requestTyPe") != pendBundle.getInt("QZ_requestTyPe")) return false;
		// Fields are compared per request type, strings without regard to case. Two list requests
		// for the same uin and pn are equal even if ps differs, and posting the same text to the
		// same mood counts as a duplicate while the first is pending.
		int requestType = bundle.getInt("QZ_requestTyPe");
		switch (requestType) {
		case 201:

			if (bundle.getLong("uin") != pendBundle.getLong("uin")) return false;
			if (bundle.getInt("pn") != pendBundle.getInt("pn")) return false;
			break;
		case 202:

			if (bundle.getLong("uin") != pendBundle.getLong("uin")) return false;
			if (bundle.getInt("emotion") != pendBundle.getInt("emotion")) return false;
			if (!isSameString(bundle.getString("con"), pendBundle.getString("con"))) return false;
			break;
		case 204:
			if (bundle.getLong("buid") != pendBundle.getLong("buid")) return false;
			if (bundle.getInt("pn") != pendBundle.getInt("pn")) return false;
			if (!isSameString(bundle.getString("tid"), pendBundle.getString("tid"))) return false;
			break;
		case 207:
			if (!isSameString(bundle.getString("tid"), pendBundle.getString("tid"))) return false;
			if (bundle.getLong("buid") != pendBundle.getLong("buid")) return false;
			if (!isSameString(bundle.getString("cmtid"), pendBundle.getString("cmtid"))) return false;
			if (bundle.getLong("cmtuin") != pendBundle.getLong("cmtuin")) return false;
			break;
		case 206:
			if (!isSameString(bundle.getString("tid"), pendBundle.getString("tid"))) return false;
			if (bundle.getLong("buid") != pendBundle.getLong("buid")) return false;
			if (!isSameString(bundle.getString("cmtid"), pendBundle.getString("cmtid"))) return false;
			if (bundle.getLong("cmtuin") != pendBundle.getLong("cmtuin")) return false;
			if (!isSameString(bundle.getString("con"), pendBundle.getString("con"))) return false;
			break;
		case 203:
			if (!isSameString(bundle.getString("tid"), pendBundle.getString("tid"))) return false;
			if (bundle.getLong("buid") != pendBundle.getLong("buid")) return false;
			if (!isSameString(bundle.getString("con"), pendBundle.getString("con"))) return false;

			break;

		}
		// Types without a case here are the same request whenever their type numbers match.
		return true;
	}

	/**
	 * Only tid and cmtid form the key; the other parameters do not affect the lookup.
	 */
	public List getCommentReplies(long buddyUin, String tid, long cmtuin, String cmtid) {
		List reply = (List) replyCache.get(tid + "_" + cmtid);
		return reply;
	}

	@Override
	public void clearData() {
		// moodList, uin, pageNum and total keep their values; only the pending list and the three
		// maps are cleared.
		pendingList = null;
		moodCache.clear();
		cacheMap.clear();
		replyCache.clear();
	}

	@Override
	public void onRequestSucceeded(Bundle requestParams) {
		if (requestParams == null) return;

		super.onRequestSucceeded(requestParams);
		// A finished page request additionally notifies the observer with 3080, after the base
		// class has handled it.
		switch ((int) requestParams.getInt("QZ_requestTyPe")) {
		case 201:

			notifyObserver(3080);

			break;
		}

	}

	@Override
	public void releaseInstance() {
		instance = null;
	}

	/**
	 * 根据请求参数，创建对应的请求数据包，请求参数可以从以下参数中提取
	 * 
	 * @param requestParam
	 */
	@Override
	public byte[] buildRequest(Bundle requestParam) {
		try {
			// A request equal to one already pending, by isSameRequest, yields no packet at all.
			if (addPendingRequest(requestParam) == false) return null;

			UniPacket send = new UniPacket();
			// The header carries the request id, the logged-in uin and sid from QZoneCheckData, a
			// fixed client version and the MoodServer servant.
			send.a(requestParam.getInt("QZ_requestId"));
			send.a("utf8");

			QZoneCheckData checkData = QZoneCheckData.getInstance();
			send.a("uin", Long.valueOf(checkData.getUin()));
			send.a("sid", checkData.getSid());
			send.a("version", Integer.valueOf("1091030"));
			send.c("MoodServer");
			UniAttribute temp_p = null;
			// Each type sets the server function name and its own parameter set; the keys must
			// match what the reply handlers read back.
			switch (requestParam.getInt("QZ_requestTyPe")) {
			case 201:
				send.d("getMoodListNew");

				send.a("mask", Integer.valueOf(2));

				temp_p = new UniAttribute();
				temp_p.a("utf8");

				temp_p.a("uin", Long.valueOf(requestParam.getLong("uin")));
				temp_p.a("ps", Integer.valueOf(requestParam.getInt("ps")));
				temp_p.a("pn", Integer.valueOf(requestParam.getInt("pn")));

				break;
			case 202:
				send.d("addMoodNew");
				temp_p = new UniAttribute();
				temp_p.a("utf8");
				temp_p.a("uin", Long.valueOf(requestParam.getLong("uin")));
				temp_p.a("emotion", Integer.valueOf(requestParam.getInt("emotion")));
				temp_p.a("tweet", Boolean.valueOf(true));
				temp_p.a("con", requestParam.getString("con"));
				break;
			case 204:
				send.d("getMoodNew");
				temp_p = new UniAttribute();
				temp_p.a("utf8");

				temp_p.a("buid", Long.valueOf(requestParam.getLong("buid")));
				temp_p.a("tid", requestParam.getString("tid"));
				temp_p.a("ps", Integer.valueOf(requestParam.getInt("ps")));
				temp_p.a("pn", Integer.valueOf(requestParam.getInt("pn")));
				break;
			case 207:
				send.d("getCommentReplyNew");
				temp_p = new UniAttribute();
				temp_p.a("utf8");

				temp_p.a("buid", Long.valueOf(requestParam.getLong("buid")));
				temp_p.a("tid", requestParam.getString("tid"));
				temp_p.a("cmtuin", Long.valueOf(requestParam.getLong("cmtuin")));
				temp_p.a("cmtid", requestParam.getString("cmtid"));
				temp_p.a("ps", Integer.valueOf(requestParam.getInt("ps")));
				temp_p.a("pn", Integer.valueOf(requestParam.getInt("pn")));
				break;
			case 206:
				send.d("addReplyNew");
				temp_p = new UniAttribute();
				temp_p.a("utf8");

				temp_p.a("tid", requestParam.getString("tid"));
				temp_p.a("buid", Long.valueOf(requestParam.getLong("buid")));
				temp_p.a("cmtid", requestParam.getString("cmtid"));
				temp_p.a("cmtuin", Long.valueOf(requestParam.getLong("cmtuin")));
				temp_p.a("con", requestParam.getString("con"));
				break;
			case 203:
				send.d("addCommentNew");
				temp_p = new UniAttribute();
				temp_p.a("utf8");

				temp_p.a("tid", requestParam.getString("tid"));
				temp_p.a("buid", Long.valueOf(requestParam.getLong("buid")));
				temp_p.a("con", requestParam.getString("con"));

				break;

			}
			// The parameters are serialized and encrypted into "cannon"; a request type with no
			// case leaves temp_p null and returns no packet.
			if (temp_p != null) {
				Cryptor enc = new Cryptor();
				byte[] buf = enc.b(temp_p.a(), com.tencent.qzone.QZoneContant.encodedBytes);
				send.a("cannon", buf);
			} else {
				return null;
			}
			return send.a();
		} catch (Exception e) {
			// Any exception while building also yields null, so no packet is sent.
			return null;
		}
	}

}
