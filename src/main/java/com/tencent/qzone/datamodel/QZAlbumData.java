/*
 * Keeps the album list, the photo list of one selected album and per-photo comment lists for one
 * QZone user, filling them first from the local DataFileAccess caches and then from network
 * replies. Each load method packs a request Bundle tagged with QZ_requestTyPe and hands it to
 * QZoneNetCMD; buildRequest later turns that Bundle into a UniPacket, where 401 maps to
 * getAlbumList, 402 to getPhotoList, 404 to addPhotoComment, 407 to getPhoto and 408 to addReply.
 * Replies come back through onServiceResponse (serviceCmd plus serialized Jce bytes) or
 * onPacketReply (a packet carrying a 'cannon' block), and both paths update the same fields, save
 * pages to the caches and notify the observer with 3083, 401 or 403. The AlbumDataProvider methods
 * may return cached data at once while a request is still in flight, and paging forward goes
 * through loadNextAlbumPage and loadNextPhotoPage.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Album;
import cannon.Photo;
import cannon.PhotoCmt;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.AlbumListAccess;
import com.tencent.qzone.datamodel.DataFileAccess.PhotoListAccess;
import com.tencent.qzone.view.model.AlbumDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QZAlbumData extends QZoneBaseData implements AlbumDataProvider {
	/**
	 * Lazily created singleton. getInstance has no locking, and releaseInstance sets this back to
	 * null, so the next getInstance builds a fresh object with all list, cache and paging state
	 * empty.
	 */
	static QZAlbumData instance = null;
	private final String tag = getClass().getSimpleName();
	/**
	 * Baseline for album change detection. On a page-1 album reply, each new album's total is
	 * compared with the entry in this list, and the list is then replaced by the unfiltered page.
	 * getAlbums also sets it from the disk cache before starting a load.
	 */
	List albumList = null;
	/**
	 * Albums handed to the UI. When the requested uin is not the logged-in user, only albums with
	 * privacy 1 or 4 are kept. Page 1 replaces the list and later pages are appended to it.
	 */
	List albums = null;
	/**
	 * Photos read from PhotoListAccess for the selected album, served while photos is still null;
	 * loadNextPhotoPage grows it from the cache and finally promotes it to photos.
	 */
	List pendingPhotos = null;
	/**
	 * Network-loaded photos of the album whose id hash equals albumIdHash; null until a page-1
	 * reply for that album arrives, or after the album changes.
	 */
	List photos = null;
	int albumTotal = 0;
	int photoTotal = 0;
	long uin = 0;
	/**
	 * hashCode of the selected album id. Every album match in this class compares these hashes
	 * rather than the strings, so two ids with equal hashes count as the same album.
	 */
	int albumIdHash = 0;
	int albumPage = 0;
	/**
	 * Number of 20-album pages, rounded up from albumTotal. For example, a total of 45 gives 45/20
	 * = 2, and the remainder 5 adds one more, for 3 pages.
	 */
	int albumPageCount = 0;
	/**
	 * Page number of the last photo page requested; loadNextPhotoPage only advances it once
	 * lastRequest shows that this page's reply has arrived.
	 */
	int photoPage = 0;
	/**
	 * Cleared on a 401 packet reply; while it is true, getAlbums keeps serving the disk cache and
	 * starts another album load.
	 */
	private volatile boolean loading = false;
	/**
	 * Bundle of the latest successful photo-list reply. loadPhotoList clears it, so paging waits
	 * until page 1 of the new album has been answered.
	 */
	Bundle lastRequest = null;
	/**
	 * Comment lists keyed as "uin_albumId_photoId". getComments removes an entry when it reads it,
	 * so each fetched list is handed out once.
	 */
	HashMap commentCache = new HashMap();
	/**
	 * Set of album ids (each value is an empty string; only presence matters) whose total differed
	 * from the baseline. An id is removed when a photo page for that album arrives.
	 */
	HashMap changedAlbums = new HashMap();

	public QZAlbumData() {
		this.lastRequest = null;
		this.photos = null;
		this.pendingPhotos = null;
	}

	public static QZAlbumData getInstance() {
		if (instance == null) {
			instance = new QZAlbumData();
		}
		return instance;

	}

	/**
	 * On a miss, this starts loadComments for page 1 with 20 comments and returns null; the list
	 * appears later with observer code 403. On a hit, the entry is removed before it is returned,
	 * so the next call for the same photo fetches again.
	 */
	public List getComments(long paramLong, String paramString1,
			String paramString2) {
		List localList = (List) this.commentCache.get(paramLong + "_"
				+ paramString1 + "_" + paramString2);
		if (localList == null) {
			loadComments(paramLong, paramString1, paramString2, 20, 1);
			return localList;
		}
		this.commentCache.remove(paramLong + "_" + paramString1 + "_"
				+ paramString2);

		return localList;
	}

	/**
	 * Resets paging to page 1 with zero totals and asks for the first 20 albums. The stored uin
	 * lets loadNextAlbumPage and getAlbums tell whether later calls are about the same user.
	 */
	public void loadAlbumList(long paramLong) {
		this.uin = paramLong;
		this.albumPage = 1;
		this.albumTotal = 0;
		this.albumPageCount = 0;
		Bundle localBundle = new Bundle();
		localBundle.putInt("QZ_requestTyPe", 401);
		localBundle.putLong("uin", paramLong);
		localBundle.putInt("ps", 20);
		localBundle.putInt("pn", this.albumPage);
		localBundle.putBoolean("isvisible", false);
		new QZoneNetCMD(localBundle, this).startNetTask();
	}

	/**
	 * Selects the album by its id hash and fetches photo page 1. photoTotal is seeded from the
	 * matching Album.total in albums, and stays 0 when there is no match. lastRequest is cleared
	 * so loadNextPhotoPage will not advance until the page-1 reply arrives.
	 */
	public synchronized void loadPhotoList(long paramLong, String paramString) {
		this.uin = paramLong;
		this.albumIdHash = paramString.hashCode();
		this.photoPage = 1;
		this.photoTotal = 0;
		this.lastRequest = null;
		if (this.albums != null) {
			for (int i = 0; i < this.albums.size(); i++) {
				if (this.albumIdHash == ((Album) this.albums.get(i)).albumId
						.hashCode()) {
					this.photoTotal = ((Album) this.albums.get(i)).total;
					break;
				}
			}
		}
		Bundle localBundle = new Bundle();
		localBundle.putInt("QZ_requestTyPe", 402);
		localBundle.putLong("uin", paramLong);
		localBundle.putString("albumid", paramString);
		localBundle.putInt("ps", 20);
		localBundle.putInt("pn", this.photoPage);
		new QZoneNetCMD(localBundle, this).startNetTask();
	}

	/**
	 * Sends a reply to the comment identified by cmtid. On success the cached comments for that
	 * photo are dropped and reloaded.
	 */
	public void addReply(long paramLong, String paramString1,
			int paramInt, String paramString2, String paramString3) {
		Bundle localBundle = new Bundle();
		localBundle.putInt("QZ_requestTyPe", 408);
		localBundle.putLong("muin", paramLong);
		localBundle.putString("albumid", paramString1);
		localBundle.putInt("cmtid", paramInt);
		localBundle.putString("replyContent", paramString2);
		localBundle.putString("photoid", paramString3);
		new QZoneNetCMD(localBundle, this).startNetTask();
	}

	/**
	 * Requests one page of comments for a photo. The reply is cached under the uin, albumId and
	 * photoId taken from the returned photo.
	 */
	public void loadComments(long paramLong, String paramString1, String paramString2, int paramInt1, int paramInt2){
		Bundle localBundle = new Bundle();
		localBundle.putInt("QZ_requestTyPe", 407);
		localBundle.putLong("muin", paramLong);
		localBundle.putString("albumid", paramString1);
		localBundle.putString("photoid", paramString2);
		localBundle.putInt("ps", paramInt1);
		localBundle.putInt("pn", paramInt2);
		new QZoneNetCMD(localBundle, this).startNetTask();
	}

	/**
	 * Posts a new comment on a photo. On success the first 20 comments are reloaded.
	 */
	public void addPhotoComment(long paramLong, String paramString1,
			String paramString2, String paramString3) {
		Bundle localBundle = new Bundle();
		localBundle.putInt("QZ_requestTyPe", 404);
		localBundle.putLong("muin", paramLong);
		localBundle.putString("albumid", paramString1);
		localBundle.putString("content", paramString2);
		localBundle.putString("photoid", paramString3);
		new QZoneNetCMD(localBundle, this).startNetTask();

	}

	/**
	 * Sends a caller-built bundle unchanged; a null bundle is ignored.
	 */
	public void sendRequest(Bundle paramBundle) {
		if (paramBundle != null){

			new QZoneNetCMD(paramBundle, this).startNetTask();
		}
	}

	/**
	 * Handles replies whose data arrives in extraData, dispatching on serviceCmd. Only resultCode
	 * 1000 takes the success path; any other code is turned into an error through
	 * getBusinessFailCode. A null request bundle makes the whole reply be ignored.
	 */
	@Override
	public void onServiceResponse(Bundle paramBundle,
			FromServiceMsg paramFromServiceMsg) {
		if (paramBundle != null) {
			String str = paramFromServiceMsg.serviceCmd;
			paramFromServiceMsg.isSuccess();
			Bundle localBundle = paramFromServiceMsg.extraData;
			if ("QzoneService.FSgetAlbumList".equals(str)) {
				if (paramFromServiceMsg.resultCode == 1000){
					this.albumTotal = localBundle.getInt("total");
					// Page count is rounded up; for example, a total of 41 gives 2 full pages plus
					// 1 for the remainder, 3 in all.
					this.albumPageCount = (this.albumTotal / 20);
					if (this.albumTotal % 20 != 0)
						this.albumPageCount += 1;
					ArrayList localArrayList2;
					Object localObject;
					// An empty total clears albums only for page 1; for a later page the albums
					// already gathered are kept. The observer is still notified with 3083.
					if (this.albumTotal <= 0){
						if (paramBundle.getInt("pn") == 1)
							this.albums = new ArrayList();
						this.albumTotal = 0;
					}else{
						// Each element of albumBytesList is one Jce-encoded Album, which is
						// decoded in order.
						localArrayList2 = new ArrayList();
						localObject = (ArrayList) localBundle
								.getSerializable("albumBytesList");
						if (localObject != null)
							for (int m = 0; m < ((ArrayList) localObject)
									.size(); m++) {
								JceInputStream localJceInputStream = new JceInputStream(
										(byte[]) ((ArrayList) localObject)
												.get(m));
								Album localAlbum = new Album();
								localAlbum.readFrom(localJceInputStream);
								localArrayList2.add(localAlbum);
							}
						// A page holding exactly one album with an empty id is treated as carrying
						// no albums. Nothing is added, and on page 1 the current albums list,
						// created empty if it was null, is written to the cache.
						if ((localArrayList2.size() == 1)
								&& (((Album) localArrayList2.get(0)).albumId != null)
								&& (((Album) localArrayList2.get(0)).albumId
										.length() == 0)){
							if (this.albums == null)
								this.albums = new ArrayList();
							if (paramBundle.getInt("pn") == 1)
								AlbumListAccess.getInstance().saveAlbums(
										this.albums,
										paramBundle.getLong("uin"), 1);
						}else if (paramBundle.getInt("pn") == 1){
							// Page 1 rebuilds albums from scratch. The owner sees every album, and
							// anyone else sees only albums with privacy 1 or 4.
							this.albums = new ArrayList();
							for (int k = 0; k < localArrayList2.size(); k++)
								if (paramBundle.getLong("uin") == QZoneCheckData
										.getInstance().getUin()){
									this.albums.add(localArrayList2.get(k));
								} else if ((((Album) localArrayList2.get(k)).privacy == 1)|| (((Album) localArrayList2.get(k)).privacy == 4)){
									this.albums.add(localArrayList2.get(k));
								}
							// Change detection: for each kept album, this finds the baseline entry
							// with the same id hash and marks the album changed if its total
							// differs. For example, a cached total of 12 against a new total of 14
							// marks it, so getAlbumsByName refetches its photos.
							if (this.albumList != null)
								for (int j = 0; j < this.albums.size(); j++){
									int i1 = 0;
									while (i1 < this.albumList.size()){
										if (((Album) this.albums.get(j)).albumId
												.hashCode() != ((Album) this.albumList
												.get(i1)).albumId.hashCode()) {
											i1++;
											continue;
										}
										if (((Album) this.albums.get(j)).total != ((Album) this.albumList
												.get(i1)).total)
											this.changedAlbums.put(
													((Album) this.albums
															.get(j)).albumId,
													"");
										break;
									}
								}
							// The new baseline is the raw page, including albums hidden from other
							// viewers, and that raw page is what gets saved to the cache.
							this.albumList = localArrayList2;
							AlbumListAccess.getInstance().saveAlbums(
									localArrayList2,
									paramBundle.getLong("uin"), 1);
						}else{
							// Later pages only append, so albums must already exist from a page-1
							// reply.
							for (int n = 0; n < localArrayList2.size(); n++){
								if (paramBundle.getLong("uin") == QZoneCheckData
										.getInstance().getUin()){
									this.albums.add(localArrayList2.get(n));
								} else if ((((Album) localArrayList2.get(n)).privacy == 1)|| (((Album) localArrayList2.get(n)).privacy == 4)){
									this.albums.add(localArrayList2.get(n));
								}
							}
						}
						// A page with fewer than 10 albums immediately asks for the next one.
						// loadNextAlbumPage stops once albumPage passes albumPageCount or the uin
						// has changed.
						if (localArrayList2.size() < 10){
							Long localLong = Long.valueOf(paramBundle.getLong("uin"));
							loadNextAlbumPage(localLong.longValue());
						}
					}
					notifyObserver(3083);
				}else{
					int i1 = paramFromServiceMsg.getBusinessFailCode();
					// Fail code -3 empties albums and saves the empty list, with no error reported
					// to the observer.
					if (i1 == -3) {
						this.albums = new ArrayList();
						AlbumListAccess.getInstance().saveAlbums(this.albums,
								paramBundle.getLong("uin"), 1);

					} else {
						handleErrorCode(i1);
					}
				}
			} else if ("QzoneService.FSgetPhotoList".equals(str)) {
				if (paramFromServiceMsg.resultCode == 1000) {
					// Recorded before any album check, so loadNextPhotoPage sees this page as
					// answered even if the reply is later discarded.
					this.lastRequest = paramBundle;
					int j = localBundle.getInt("total");
					if (j <= 0) {
						if (paramBundle.getInt("pn") == 1)
							this.photos = new ArrayList();
					}else{

						ArrayList localArrayList1 = new ArrayList();
						Object localObject = (ArrayList) localBundle.getSerializable("photoBytesList");
						if (localObject != null)
							for (int i2 = 0; i2 < ((ArrayList) localObject).size(); i2++) {
								JceInputStream localJceInputStream2 = new JceInputStream((byte[]) ((ArrayList) localObject).get(i2));
								Photo localPhoto = new Photo();
								localPhoto.readFrom(localJceInputStream2);
								localArrayList1.add(localPhoto);
							}
						if (paramBundle.getInt("pn") == 1){
							// Before saving, every photo loses damnImgUrl and thumbnail, and every
							// photo after the first also loses albumId and albumName. These same
							// objects go into photos, so only the first photo of each page keeps
							// its albumId, and the stale-album check and the changedAlbums cleanup
							// below depend on that.
							for (int i3 = 0; i3 < localArrayList1.size(); i3++) {
								if (i3 > 0) {
									((Photo) localArrayList1.get(i3)).albumId = "";
									((Photo) localArrayList1.get(i3)).albumName = "";
								}
								((Photo) localArrayList1.get(i3)).damnImgUrl = "";
								((Photo) localArrayList1.get(i3)).thumbnail = "";
							}
							PhotoListAccess.getInstance().savePhotos(
									localArrayList1,
									paramBundle.getLong("uin"), paramBundle.getString("albumid"));
							// Page 1 is always cached, but it is adopted as photos only if its
							// album is still the selected one.
							if (paramBundle.getString("albumid")
									.hashCode() == this.albumIdHash) {
								this.photos = localArrayList1;
								this.photoTotal = j;
							}

						}else{
							// A later page is dropped without notifying the observer if the user
							// switched albums or photos was reset.
							if (paramBundle.getString("albumid")
									.hashCode() != this.albumIdHash)
								return;
							else if (this.photos == null)
								return;
							this.photoTotal = j;
							// If the held list's first photo belongs to another album, the list is
							// stale and is dropped.
							if ((this.photos.size() > 0)
									&& (this.albumIdHash != ((Photo) this.photos.get(0)).albumId.hashCode())) {
								this.photos = null;
								return;
							}

							for (int i3 = 0; i3 < localArrayList1.size(); i3++){
								if (i3 > 0){
									((Photo) localArrayList1.get(i3)).albumId = "";
									((Photo) localArrayList1.get(i3)).albumName = "";
								}
								((Photo) localArrayList1.get(i3)).damnImgUrl = "";
								((Photo) localArrayList1.get(i3)).thumbnail = "";
							}
							PhotoListAccess.getInstance().savePhotos(
									localArrayList1,
									paramBundle.getLong("uin"), paramBundle.getString("albumid"));
							for (int i4 = 0; i4 < localArrayList1.size(); i4++)
								this.photos.add(localArrayList1.get(i4));
						}
						// The first photo's albumId, which survives the trimming, clears the
						// album's changed mark.
						if (this.changedAlbums
								.get(((Photo) localArrayList1.get(0)).albumId) != null)
							this.changedAlbums.remove(((Photo) localArrayList1.get(0)).albumId);
					}
					notifyObserver(401);
				}else{
					int i2 = paramFromServiceMsg.getBusinessFailCode();
					// Fail code -4 is reported as -10006 with a fixed message; other codes go to
					// handleErrorCode.
					if (i2 == -4)
						notifyObserverError(-10006, "该条内容不存在");
					else
						handleErrorCode(i2);
				}
			} else if ("QzoneService.FSgetPhoto".equals(str)) {
				if (paramFromServiceMsg.resultCode == 1000){
					// The photo is decoded first because its uin, albumId and photoId form the
					// cache key for its comments.
					byte[] arrayOfByte = localBundle.getByteArray("photoBytes");
					JceInputStream localJceInputStream1 = new JceInputStream(arrayOfByte);
					Photo localPhoto = new Photo();
					localPhoto.readFrom(localJceInputStream1);
					ArrayList localArrayList3 = new ArrayList();
					ArrayList localArrayList1 = (ArrayList) localBundle
							.getSerializable("commentBytesList");
					if (localArrayList1 != null)
						for (int i6 = 0; i6 < localArrayList1
								.size(); i6++) {
							JceInputStream localJceInputStream3 = new JceInputStream(
									(byte[]) localArrayList1.get(i6));
							PhotoCmt localPhotoCmt = new PhotoCmt();
							localPhotoCmt
									.readFrom(localJceInputStream3);
							localArrayList3.add(localPhotoCmt);
						}
					// The list is never null here, so an empty comment list is cached too, and
					// getComments will return it rather than loading again.
					if (localArrayList3 != null) {
						if (localArrayList3.size() > 1)
							Collections.sort(localArrayList3,
									new PhotoCmtComparator(this));
						this.commentCache.put(localPhoto.uin + "_"
								+ localPhoto.albumId + "_"
								+ localPhoto.photoId, localArrayList3);
					}
					notifyObserver(403);
				}else{
					int i5 = paramFromServiceMsg.getBusinessFailCode();
					if (i5 == -4)
						notifyObserverError(-10006, "该条内容不存在");

					else
						handleErrorCode(i5);
				}
			} else if ("QzoneService.FSaddPhotoComment".equals(str)) {
				if (paramFromServiceMsg.resultCode == 1000) {
					// A successful comment sends state 4001, sets the feed's posted flag and
					// reloads the first page of comments.
					if (getObserver() != null)
						((UIDataObserver) getObserver())
								.onStateChanged(4001);
					QZoneFeedData.getInstance().setMoodPosted(true);
					loadComments(paramBundle.getLong("muin"),
							paramBundle.getString("albumid"),
							paramBundle.getString("photoid"), 20, 1);
				}else {
					int i4 = paramFromServiceMsg.getBusinessFailCode();
					handleErrorCode(i4);
				}
			} else if ("QzoneService.FSaddReply".equals(str)) {
				if (paramFromServiceMsg.resultCode == 1000) {
					if (getObserver() != null)
						((UIDataObserver) getObserver())
								.onStateChanged(4002);
					QZoneFeedData.getInstance().setMoodPosted(true);
					// The cached entry is removed first, so the following getComments misses and
					// starts a fresh loadComments. Only a success is acted on for replies.
					StringBuilder localStringBuilder2 = new StringBuilder();
					localStringBuilder2.append(paramBundle.getLong("muin")).append("_");
					localStringBuilder2.append(paramBundle.getString("albumid")).append("_");
					localStringBuilder2.append(paramBundle.getString("photoid"));
					this.commentCache.remove(localStringBuilder2.toString());
					getComments(paramBundle.getLong("muin"),
							paramBundle.getString("albumid"),
							paramBundle.getString("photoid"));
				}
			} else{
				// Any serviceCmd not matched above is treated as a failure.
				int i3 = paramFromServiceMsg.getBusinessFailCode();
				handleErrorCode(i3);
			}
		}
	}

	/**
	 * Handles raw packet replies. checkResult validates iRet; the bytes under 'cannon' are passed
	 * with QZoneContant.encodedBytes through Cryptor and read as a UniAttribute, mirroring how
	 * buildRequest writes them. A non-negative ret is dispatched on the request's own type, and a
	 * negative ret is mapped to errors. Any exception, including a missing or mistyped attribute,
	 * is caught and dropped, so the observer hears nothing.
	 */
	@Override
	public void onPacketReply(Bundle paramBundle,
			byte[] paramArrayOfByte, int paramInt) {
		if (paramBundle != null){
			try{
				UniPacket localUniPacket = new UniPacket();

				localUniPacket.a("utf8");
				localUniPacket.a(paramArrayOfByte);
				if (super.checkResult(((Integer) localUniPacket.b("iRet"))
						.intValue())){
					UniAttribute localUniAttribute = new UniAttribute();
					localUniAttribute.a("utf8");
					Cryptor localCryptor = new Cryptor();
					byte[] arrayOfByte = localCryptor.a(
							(byte[]) (byte[]) localUniPacket.b("cannon"),
							QZoneContant.encodedBytes);
					localUniAttribute.a(arrayOfByte);
					int i = paramBundle.getInt("QZ_requestTyPe");
					int j = ((Integer) localUniAttribute.b("ret")).intValue();
					if (j >= 0) {
						switch (i) {
						// Comments arrive already decoded in commentlist. They are sorted when
						// there is more than one and cached under the returned photo's key.
						case 407:
							Photo localPhoto = (Photo) localUniAttribute
									.b("photo");
							List localList = (List) localUniAttribute
									.b("commentlist");
							if (localList != null) {
								if (localList.size() > 1)
									Collections.sort(localList,
											new PhotoCmtComparator(this));
								this.commentCache.put(localPhoto.uin + "_"
										+ localPhoto.albumId + "_"
										+ localPhoto.photoId, localList);
							}
							notifyObserver(403);
							break;
						// Same handling as the FSgetAlbumList path, except that loading is cleared
						// first and the albums arrive as objects rather than bytes.
						case 401:

							setLoading(false);
							this.albumTotal = ((Integer) localUniAttribute
									.b("total")).intValue();
							this.albumPageCount = (this.albumTotal / 20);
							if (this.albumTotal % 20 != 0)
								this.albumPageCount += 1;

							if (this.albumTotal <= 0) {

								if (paramBundle.getInt("pn") == 1)
									this.albums = new ArrayList();
								this.albumTotal = 0;
							}else{
								List list = (List) localUniAttribute
										.b("albumlist");
								// A single album with an empty id is treated as carrying no
								// albums; on page 1 the current albums list is saved to the cache.
								if ((list.size() == 1)
										&& (((Album) list.get(0)).albumId != null)
										&& (((Album) list.get(0)).albumId
												.length() == 0)){
									if (this.albums == null)
										this.albums = new ArrayList();
									if (paramBundle.getInt("pn") == 1)
										AlbumListAccess.getInstance().saveAlbums(
												this.albums,
												paramBundle.getLong("uin"), 1);
								}else{
									if (paramBundle.getInt("pn") == 1){
										this.albums = new ArrayList();
										for (int i2 = 0; i2 < list.size(); i2++){
											if (paramBundle.getLong("uin") == QZoneCheckData.getInstance().getUin()){
												this.albums.add(list.get(i2));
												continue;
											}
											if ((((Album) list.get(i2)).privacy == 1)|| (((Album) list.get(i2)).privacy == 4))
												this.albums.add(list.get(i2));

										}
										// Compares totals against the baseline by album id hash
										// and marks any album whose total changed.
										if (this.albumList != null)
											for (int i3 = 0; i3 < this.albums
													.size(); i3++) {
												int i4 = 0;
												while (i4 < this.albumList
														.size()){
													if (((Album) this.albums
															.get(i3)).albumId
															.hashCode() != ((Album) this.albumList
															.get(i4)).albumId
															.hashCode()) {
														i4++;
														continue;
													}
													if (((Album) this.albums
															.get(i3)).total != ((Album) this.albumList
															.get(i4)).total)
														this.changedAlbums
																.put(((Album) this.albums
																		.get(i3)).albumId,
																		"");
													break;
												}
											}
										this.albumList = list;
										AlbumListAccess.getInstance()
												.saveAlbums(
														list,
														paramBundle
																.getLong("uin"),
														1);
									}else{
										for (int i1 = 0; i1 < list.size(); i1++) {
											if (paramBundle.getLong("uin") == QZoneCheckData
													.getInstance().getUin()) {
												this.albums.add(list.get(i1));
											} else if (((Album) list.get(i1)).privacy == 1
													|| ((Album) list.get(i1)).privacy == 4) {
												this.albums.add(list.get(i1));
											}
										}
									}
								}
								// Fewer than 10 albums on a page triggers the next page request at
								// once.
								if (list.size() < 10){
									long n = paramBundle.getLong("uin");
									loadNextAlbumPage(n);
								}
							}
							notifyObserver(3083);
							break;
						// A successful comment sends state 4001, sets the posted flag and reloads
						// page 1 of comments.
						case 404:
							if (getObserver() != null)
								((UIDataObserver) getObserver()).onStateChanged(4001);
							QZoneFeedData.getInstance().setMoodPosted(true);
							loadComments(paramBundle.getLong("muin"),
									paramBundle.getString("albumid"),
									paramBundle.getString("photoid"), 20, 1);
							break;
						// Dropping the cache entry makes getComments miss and request the comments
						// again.
						case 408:
							if (getObserver() != null)
								((UIDataObserver) getObserver()).onStateChanged(4002);
							QZoneFeedData.getInstance().setMoodPosted(true);
							StringBuilder localStringBuilder1 = new StringBuilder();
							localStringBuilder1.append(paramBundle.getLong("muin")).append("_");
							localStringBuilder1.append(paramBundle.getString("albumid")).append("_");
							localStringBuilder1.append(paramBundle.getString("photoid"));
							this.commentCache.remove(localStringBuilder1.toString());
							getComments(paramBundle.getLong("muin"), paramBundle.getString("albumid"),
									paramBundle.getString("photoid"));

							break;
						// Each break in this case leaves only the switch, so a discarded later
						// page skips notifyObserver(401).
						case 402:
							this.lastRequest = paramBundle;
							int k = ((Integer) localUniAttribute.b("total"))
									.intValue();
							if (k <= 0) {
								if (paramBundle.getInt("pn") == 1)
									this.photos = new ArrayList();
							}else{
								List localList1 = (List) localUniAttribute
										.b("photolist");
								if (paramBundle.getInt("pn") == 1) {
									// Same trimming as the service path: only the first photo
									// keeps albumId and albumName, and none keep damnImgUrl or
									// thumbnail.
									for (int i2 = 0; i2 < localList1.size(); i2++) {
										if (i2 > 0) {
											((Photo) localList1.get(i2)).albumId = "";
											((Photo) localList1.get(i2)).albumName = "";
										}
										((Photo) localList1.get(i2)).damnImgUrl = "";
										((Photo) localList1.get(i2)).thumbnail = "";
									}
									PhotoListAccess.getInstance().savePhotos(
											localList1,
											paramBundle.getLong("uin"), paramBundle.getString("albumid"));
									if (paramBundle.getString("albumid")
											.hashCode() == this.albumIdHash) {
										this.photos = localList1;
										this.photoTotal = k;
									}
								}else{
									if (paramBundle.getString("albumid")
											.hashCode() != this.albumIdHash)
										break;
									if (this.photos == null)
										break;
									this.photoTotal = k;
									// If the held list's first photo belongs to another album, the
									// list is dropped.
									if ((this.photos.size() > 0)
											&& (this.albumIdHash != ((Photo) this.photos
													.get(0)).albumId.hashCode())) {
										this.photos = null;
										break;
									}

									for (int i3 = 0; i3 < localList1.size(); i3++) {
										if (i3 > 0) {
											((Photo) localList1.get(i3)).albumId = "";
											((Photo) localList1.get(i3)).albumName = "";
										}
										((Photo) localList1.get(i3)).damnImgUrl = "";
										((Photo) localList1.get(i3)).thumbnail = "";
									}
									PhotoListAccess.getInstance().savePhotos(
											localList1,
											paramBundle.getLong("uin"), paramBundle.getString("albumid"));
									for (int m = 0; m < localList1.size(); m++)
										this.photos.add(localList1.get(m));
								}
								if (this.changedAlbums
										.get(((Photo) localList1.get(0)).albumId) != null)
									this.changedAlbums
											.remove(((Photo) localList1.get(0)).albumId);
							}
							notifyObserver(401);
							break;
						default:
							break;
						}
					}else{
						// Ret -4 for 407 or 402 becomes -10006 and for 404 becomes 201, each with
						// a fixed message. A 401 with -3 empties and saves albums, and then,
						// unlike the service path, still passes -3 to handleErrorCode.
						if ((i == 407) && (j == -4))
							notifyObserverError(-10006, "该条内容不存在或者已经被删除");
						else if ((i == 402) && (j == -4))
							notifyObserverError(-10006, "该条内容不存在或者已经被删除");
						else if ((i == 404) && (j == -4))
							notifyObserverError(201, "评论发表不成功,有可能该图片已经被删除!");
						else{
							if ((i == 401) && (j == -3)) {
								this.albums = new ArrayList();
								AlbumListAccess.getInstance().saveAlbums(
										this.albums, paramBundle.getLong("uin"), 1);

							}
							handleErrorCode(j);
						}

					}
				}
			}catch(Exception localException1){

			}
		}
	}

	public void setLoading(boolean paramBoolean) {
		this.loading = paramBoolean;
	}

	public boolean isLoading() {
		return this.loading;
	}

	/**
	 * Two bundles match when both are non-null, have the same type and agree on that type's
	 * identifying fields. For example, two 402 requests for the same uin and album but with pn 1
	 * and pn 2 differ. Type 403 ignores password, 407 ignores albumid, and a type missing from the
	 * switch matches on the type alone.
	 */
	@Override
	public boolean isSameRequest(Bundle paramBundle1, Bundle paramBundle2) {
		boolean bool1 = false;
		if ((paramBundle1 != null) && (paramBundle2 != null)) {
			int i = paramBundle1.getInt("QZ_requestTyPe");
			if (i == paramBundle2.getInt("QZ_requestTyPe")) {
				bool1 = true;
				switch (i) {
				case 401:
					if (paramBundle1.getLong("uin") != paramBundle2
							.getLong("uin"))
						bool1 = false;
					else if (paramBundle1.getInt("pn") != paramBundle2
							.getInt("pn"))
						bool1 = false;
					break;
				case 402:

					if (paramBundle1.getLong("uin") != paramBundle2
							.getLong("uin"))
						bool1 = false;
					else if (paramBundle1.getInt("pn") != paramBundle2
							.getInt("pn"))
						bool1 = false;
					else{
						boolean bool3 = isSameString(paramBundle1.getString("albumid"),paramBundle2.getString("albumid"));
						if (!bool3)
							bool1 = false;

					}
					break;
				case 403:
					if (paramBundle1.getLong("uin") != paramBundle2
							.getLong("uin"))
						bool1 = false;
					else{
						boolean bool2 = isSameString(
								paramBundle1.getString("albumid"),
								paramBundle2.getString("albumid"));
						if (!bool2)
							bool1 = false;

					}

					break;
				case 404:
					if (paramBundle1.getLong("muin") != paramBundle2
							.getLong("muin"))
						bool1 = false;
					else {
						boolean bool4 = isSameString(
								paramBundle1.getString("albumid"),
								paramBundle2.getString("albumid"));
						if (!bool4)
							bool1 = false;
						else{
							boolean bool5 = isSameString(
									paramBundle1.getString("content"),
									paramBundle2.getString("content"));
							if (!bool5)
								bool1 = false;
							else{
								boolean bool6 = isSameString(
											paramBundle1.getString("photoid"),
											paramBundle2.getString("photoid"));
								if (!bool6)
									bool1 = false;

							}
						}
					}
					break;
				case 406:
					if (paramBundle1.getInt("uploadTime") != paramBundle2
							.getInt("uploadTime"))
						bool1 = false;
					else{
						if (paramBundle1.getInt("forumIndex") != paramBundle2
								.getInt("forumIndex"))
							bool1 = false;
						else{
							boolean bool7 = isSameString(
									paramBundle1.getString("albumid"),
									paramBundle2.getString("albumid"));
							if (!bool7)
								bool1 = false;
							else{
								boolean bool8 = isSameString(
										paramBundle1.getString("sloccode"),
										paramBundle2.getString("sloccode"));
								if (!bool8)
									bool1 = false;
								else{
									boolean bool9 = isSameString(
											paramBundle1.getString("lloccode"),
											paramBundle2.getString("lloccode"));
									if (!bool9)
										bool1 = false;
								}
							}
						}
					}
					break;

				case 407:
					if (paramBundle1.getLong("muin") != paramBundle2
							.getLong("muin"))
						bool1 = false;
					else if (paramBundle1.getInt("pn") != paramBundle2
							.getInt("pn"))
						bool1 = false;
					else {
						boolean bool10 = isSameString(
								paramBundle1.getString("photoid"),
								paramBundle2.getString("photoid"));
						if (!bool10)
							bool1 = false;

					}
					break;
				case 408:
					if (paramBundle1.getLong("muin") != paramBundle2
							.getLong("muin"))
						bool1 = false;
					else {
						boolean bool11 = isSameString(
								paramBundle1.getString("albumid"),
								paramBundle2.getString("albumid"));
						if (!bool11)
							bool1 = false;
						else{
							if (paramBundle1.getInt("cmtid") != paramBundle2
									.getInt("cmtid"))
								bool1 = false;
							else {
								boolean bool12 = isSameString(
										paramBundle1
												.getString("replyContent"),
										paramBundle2
												.getString("replyContent"));
								if (!bool12)
									bool1 = false;
								else{
									boolean bool13 = isSameString(
											paramBundle1
													.getString("photoid"),
											paramBundle2
													.getString("photoid"));
									if (!bool13) {
										bool1 = false;
									}
								}
							}
						}
					}
					break;
				}
			}

		}
		return bool1;
	}

	/**
	 * Only presence in changedAlbums counts; the stored value is ignored.
	 */
	public boolean isAlbumChanged(String paramString) {
		boolean bool = false;
		if (this.changedAlbums.get(paramString) != null) {
			bool = true;

		}
		return bool;
	}

	/**
	 * After the base handling, a finished album-list request also notifies the observer with 3080.
	 */
	@Override
	public void onRequestSucceeded(Bundle paramBundle) {
		if (paramBundle != null) {
			super.onRequestSucceeded(paramBundle);
			switch (paramBundle.getInt("QZ_requestTyPe")) {
			default:
				break;
			case 401:
				notifyObserver(3080);
			}
		}
	}

	/**
	 * Needs the same uin and an existing albums list. albumPage is incremented before the bound
	 * check, so it keeps climbing even when nothing is sent. For example, with 3 pages and
	 * albumPage 3, it becomes 4, which is greater than 3, and the method returns false. True means
	 * a request was started.
	 */
	public boolean loadNextAlbumPage(long paramLong) {
		boolean bool = false;
		if (this.uin != paramLong || albums == null)
			bool = false;
		else{
			this.albumPage = (1 + this.albumPage);
			if (this.albumPageCount < this.albumPage) {
				bool = false;
			} else {
				Bundle localBundle = new Bundle();
				localBundle.putInt("QZ_requestTyPe", 401);
				localBundle.putLong("uin", paramLong);
				localBundle.putInt("ps", 20);
				localBundle.putInt("pn", this.albumPage);
				localBundle.putBoolean("isvisible", false);
				new QZoneNetCMD(localBundle, this).startNetTask();
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * Fails for a different uin or album. photoTotal is refreshed from albums before paging. There
	 * are two modes: cache mode while photos is null, and network mode once photos exists.
	 */
	public synchronized boolean loadNextPhotoPage(long paramLong, String paramString) {
		boolean bool = false;
		if (this.uin != paramLong)
			bool = false;
		else if (this.albumIdHash != paramString.hashCode())
			bool = false;
		else {
			if (this.albums != null) {
				for (int i = 0; i < this.albums.size(); i++) {
					if (this.albumIdHash == ((Album) this.albums.get(i)).albumId.hashCode()){
						this.photoTotal = ((Album) this.albums.get(i)).total;
						break;
					}
				}
			}
			if (this.photos == null) {
				// With no pending cache data, this returns true without sending anything.
				if (this.pendingPhotos == null)
					return true;
				if (pendingPhotos.size() <= 0)
					return true;
				// The cache already holds as many photos as the album's total, so there is nothing
				// more to fetch.
				if (pendingPhotos.size() >= photoTotal)
					return false;
				// Reads the next 20 cached photos, using the last pending photo's pubDate where
				// getAlbumsByName passes Integer.MAX_VALUE for the first read.
				List<Photo> list = PhotoListAccess.getInstance().loadPhotos(
						paramLong, paramString, ((Photo) this.pendingPhotos.get(this.pendingPhotos.size() - 1)).pubDate, 20);
				// Once the cache is exhausted, pending becomes photos and photoPage is derived
				// from its size. For example, 45 photos give 1 + 45/20 = 3, and control falls
				// through to request page 3 if the total is larger.
				if ((list == null) || (list.size() == 0)) {
					this.photos = this.pendingPhotos;
					this.pendingPhotos = null;
					this.photoPage = (1 + this.photos.size() / 20);
				} else {
					// More cached photos were found: they are appended, the observer is notified
					// and no network request is made.
					for (int i2 = 0; i2 < list.size(); i2++) {
						this.pendingPhotos.add(list.get(i2));
					}
					notifyObserver(401);
					return false;
				}
			}else if ((this.lastRequest == null)
					|| (this.lastRequest.getInt("pn") != this.photoPage))
				return false;
			else
				photoPage = (1 + this.photoPage);
			// A page is requested only while photos remain. For example, with a total of 50 and 40
			// held, the next page is sent.
			if (this.photoTotal > this.photos.size()) {
				Bundle localBundle = new Bundle();
				localBundle.putInt("QZ_requestTyPe", 402);
				localBundle.putLong("uin", paramLong);
				localBundle.putString("albumid", paramString);
				localBundle.putInt("ps", 20);
				localBundle.putInt("pn", this.photoPage);
				new QZoneNetCMD(localBundle, this).startNetTask();
				return true;
			} else {
				return false;
			}
		}
		return bool;
	}

	@Override
	public boolean hasAlbumName(String paramString) {
		// Reports whether the album is marked as changed.
		return isAlbumChanged(paramString);
	}

	/**
	 * A new uin discards albums. While albums is null or loading is set, this returns the first 20
	 * cached albums filtered by owner and privacy (null if none are cached), makes them the change
	 * baseline and starts loadAlbumList.
	 */
	@Override
	public List getAlbums(long paramLong) {
		if (this.uin != paramLong) {
			this.uin = paramLong;
			this.albums = null;
		}
		List<Album> list1;
		if ((this.albums == null)|| isLoading()) {
			List localList = AlbumListAccess.getInstance().loadAlbums(
					paramLong, 0, 20);
			if ((localList != null) && (localList.size() > 0)) {
				list1 = new ArrayList<Album>();
				for (int i = 0; i < localList.size(); i++) {
					if (paramLong == QZoneCheckData.getInstance().getUin()) {
						list1.add((Album) localList.get(i));
					} else if ((((Album) localList.get(i)).privacy == 1)|| (((Album) localList.get(i)).privacy == 4)) {
						list1.add((Album) localList.get(i));
					}
				}
			} else {
				list1 = null;
			}
			this.albumList = list1;
			loadAlbumList(paramLong);
		} else {
			list1 = this.albums;
		}
		return list1;
	}

	@Override
	public boolean isAlbumOwned(long paramLong, String paramString) {
		// Returns whatever loadNextPhotoPage returns for this album.
		return loadNextPhotoPage(paramLong, paramString);
	}

	/**
	 * Returns photos for the album rather than albums. Switching uin or album resets the held
	 * photos. Network photos win and are refetched if the album is marked changed. Otherwise
	 * pending cached photos are returned, or the first 20 are read from the cache; an empty cache
	 * starts loadPhotoList and returns null.
	 */
	@Override
	public List getAlbumsByName(long paramLong, String paramString) {
		if (this.uin != paramLong) {
			this.uin = paramLong;
			this.photos = null;
		}
		if (this.albumIdHash != paramString.hashCode()) {
			this.albumIdHash = paramString.hashCode();
			this.photos = null;
			this.pendingPhotos = null;
		}
		List localList1;
		if (photos != null){
			this.pendingPhotos = null;
			if (changedAlbums.get(paramString) != null)
				loadPhotoList(paramLong, paramString);
			localList1 = photos;
		}else{
			if (this.pendingPhotos != null){
				localList1 = this.pendingPhotos;
			}else{
				List localList2 = PhotoListAccess.getInstance().loadPhotos(paramLong, paramString, Integer.MAX_VALUE, 20);
				if ((localList2 == null) || (localList2.size() == 0)) {
					loadPhotoList(paramLong, paramString);
					localList2 = null;
				}
				if (changedAlbums.get(paramString) != null) {
					loadPhotoList(paramLong, paramString);
				}
				this.pendingPhotos = localList2;
				localList1 = localList2;
			}
		}
		return localList1;
	}

	@Override
	public void releaseInstance() {
		// Only the static reference is cleared; an object already held keeps its state.
		instance = null;
	}

	/**
	 * Builds the wire packet for a request bundle. When addPendingRequest returns false, it
	 * returns null and builds nothing.
	 */
	@Override
	public byte[] buildRequest(Bundle paramBundle) {
		byte[] arrayOfByte = null;
		if (!addPendingRequest(paramBundle)){
			return arrayOfByte;
		}else {
			UniPacket localUniPacket = new UniPacket();
			localUniPacket.a(paramBundle.getInt("QZ_requestId"));
			localUniPacket.a("utf8");
			QZoneCheckData localQZoneCheckData = QZoneCheckData.getInstance();
			// The header always carries the logged-in uin and sid from QZoneCheckData, not the uin
			// being browsed, plus a fixed version and AlbumServer.
			localUniPacket.a("uin",
					Long.valueOf(localQZoneCheckData.getUin()));
			localUniPacket.a("sid", localQZoneCheckData.getSid());
			localUniPacket.a("version",
					Integer.valueOf("1091030"));
			localUniPacket.c("AlbumServer");
			UniAttribute localUniAttribute = null;

			// Each case copies its bundle keys into attributes under the same names. No method in
			// this class builds 403 or 406 bundles, so those arrive only through sendRequest.
			switch (paramBundle.getInt("QZ_requestTyPe")) {
			case 401:
				localUniPacket.d("getAlbumList");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("uin",
						Long.valueOf(paramBundle.getLong("uin")));
				localUniAttribute.a("ps",
						Integer.valueOf(paramBundle.getInt("ps")));
				localUniAttribute.a("pn",
						Integer.valueOf(paramBundle.getInt("pn")));
				localUniAttribute.a("isvisible",
						Boolean.valueOf(paramBundle.getBoolean("isvisible")));
				break;
			case 402:
				localUniPacket.d("getPhotoList");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("uin",
						Long.valueOf(paramBundle.getLong("uin")));
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("ps",
						Integer.valueOf(paramBundle.getInt("ps")));
				localUniAttribute.a("pn",
						Integer.valueOf(paramBundle.getInt("pn")));
				break;
			case 403:
				localUniPacket.d("isValid");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("uin",
						Long.valueOf(paramBundle.getLong("uin")));
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("password",
						paramBundle.getString("password"));
				break;
			case 404:
				localUniPacket.d("addPhotoComment");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("muin",
						Long.valueOf(paramBundle.getLong("muin")));
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("content",
						paramBundle.getString("content"));
				localUniAttribute.a("photoid",
						paramBundle.getString("photoid"));
				break;
			case 406:
				localUniPacket.d("delPhoto");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("sloccode",
						paramBundle.getString("sloccode"));
				localUniAttribute.a("lloccode",
						paramBundle.getString("lloccode"));
				localUniAttribute.a("uploadTime",
						Integer.valueOf(paramBundle.getInt("uploadTime")));
				localUniAttribute.a("forumIndex",
						Integer.valueOf(paramBundle.getInt("forumIndex")));
				break;
			case 407:
				localUniPacket.d("getPhoto");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("muin",
						Long.valueOf(paramBundle.getLong("muin")));
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("photoid",
						paramBundle.getString("photoid"));
				localUniAttribute.a("ps",
						Integer.valueOf(paramBundle.getInt("ps")));
				localUniAttribute.a("pn",
						Integer.valueOf(paramBundle.getInt("pn")));
				break;
			case 408:
				localUniPacket.d("addReply");
				localUniAttribute = new UniAttribute();
				localUniAttribute.a("utf8");
				localUniAttribute.a("muin",
						Long.valueOf(paramBundle.getLong("muin")));
				localUniAttribute.a("albumid",
						paramBundle.getString("albumid"));
				localUniAttribute.a("cmtid",
						Integer.valueOf(paramBundle.getInt("cmtid")));
				localUniAttribute.a("replyContent",
						paramBundle.getString("replyContent"));
				localUniAttribute.a("photoid",
						paramBundle.getString("photoid"));
				break;
			}
			// A type not listed in the switch leaves the attributes null, and null is returned.
			if (localUniAttribute == null){
				return arrayOfByte;
			}else{
				// The attribute bytes are passed with QZoneContant.encodedBytes through Cryptor
				// and stored under 'cannon', the key onPacketReply reads back.
				Cryptor localCryptor = new Cryptor();
				localUniPacket.a(
						"cannon",
						localCryptor.b(localUniAttribute.a(),
								QZoneContant.encodedBytes));
				arrayOfByte = localUniPacket.a();
				return arrayOfByte;
			}
		}
	}


}
