/*
 * Keeps a client-side cache of one account's blog titles and of per-blog comment lists, and issues
 * the network requests that fill them. Each public request method packs its arguments into a
 * Bundle tagged with a request type, then hands it to QZoneNetCMD. The request comes back to
 * buildRequest for encoding and later to onPacketReply or onServiceResponse, which decode the
 * reply and update shared state. Title pages pass through filterTitles and then mergeBlogTitles
 * into blogTitles, a newest-first list. Observers are notified by code after each update, and some
 * replies chain further requests, such as fetching comments after a blog or reloading comments
 * after a post.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.BlogComment;
import cannon.BlogInfo;
import cannon.BlogTitle;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.BlogAccess;
import com.tencent.qzone.datamodel.DataFileAccess.BlogListAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QZoneBlogData extends QZoneBaseData
{
	private  final String TAG = getClass().getSimpleName();
	/**
	 * Titles per page; the page count in the reply handlers divides by the same 10, so changing
	 * one without the other breaks the end-marker logic.
	 */
	final private int pageSize = 10;
	final private int maxCacheSize = 3000;
	List cachedTitles = null;
	List blogTitles = null;
	List cachedComments = null;
	String feedKey;
	private List pendingTitles = null;
	long lastUin = 0;
	int sortMode = 1;
	int unusedCounter = 0;
	int defaultPageSize = 20;
	BlogInfo currentBlog = null;
	/**
	 * Page number of the last title reply handled; the next-page follow-up request adds one to it.
	 */
	private int currentPage = -1;
	/**
	 * Set by mergeBlogTitles when the newest page it merged ended with a blogId -1 marker, meaning
	 * more pages remain on the server.
	 */
	private boolean hasEndMarker = false;
	/**
	 * True once page 1 of the titles has been handled; requestBlogTitles rewrites later page
	 * requests to page 1 until this is set.
	 */
	private boolean firstPageLoaded = false;
	/**
	 * Comment lists keyed by boxed blog id only, filled by comment replies and emptied for a blog
	 * after a comment or reply is posted there.
	 */
	HashMap commentCache = new HashMap();

	static QZoneBlogData instance = null;

	/**
	 * Creates the shared object on the first call and returns that same object on later calls.
	 */
	public static QZoneBlogData getInstance()
	{
		if (instance == null)
		{
			instance = new QZoneBlogData();
		}
		return instance;
	}

	public QZoneBlogData()
	{
		this.releaseInstance();
	}

	/**
	 * Merges a newest-first page into a newest-first list by pubDate and returns the merged list,
	 * which may be oldTitles itself mutated in place. A trailing title with blogId -1 marks that
	 * more pages exist and is never copied. Null or empty newTitles returns oldTitles unchanged
	 * and leaves hasEndMarker as it was.
	 */
	private List mergeBlogTitles(List newTitles, List oldTitles)
	{
		List result = oldTitles;
		if (newTitles != null && newTitles.size() != 0)
		{
			if (((BlogTitle) newTitles.get(newTitles.size() - 1)).blogId == -1)
			{
				hasEndMarker = true;
			}
			else
			{
				hasEndMarker = false;
			}
			if (newTitles != null && newTitles.size() != 0)
			{
				// No earlier list: copy the page without its end marker.
				if (oldTitles == null || oldTitles.size() == 0)
				{
					result = new ArrayList();
					int count = newTitles.size();
					if (hasEndMarker)
						count--;
					for (int m = 0; m < count; m++)
						result.add(newTitles.get(m));
				}
				else
				{
					// start is the page's newest date and end its oldest, which includes the
					// marker's date when one is present.
					int start = ((BlogTitle) newTitles.get(0)).pubDate;
					int end = ((BlogTitle) newTitles.get(newTitles.size() - 1)).pubDate;
					// The whole page is newer than anything held, so the result holds only the
					// page and the old titles are dropped.
					if (end > ((BlogTitle) oldTitles.get(0)).pubDate)
					{
						result = new ArrayList();
						for (int m = 0; m < newTitles.size(); m++)
						{
							if (((BlogTitle) newTitles.get(m)).blogId != -1)
								result.add(newTitles.get(m));
							else
								break;
						}
					}
					else
					{
						// The whole page is older than the oldest held title, so it is appended to
						// oldTitles in place, as when loading the next page.
						if (start < ((BlogTitle) oldTitles.get(oldTitles.size() - 1)).pubDate)
						{
							for (int m = 0; m < newTitles.size(); m++)
							{
								if (((BlogTitle) newTitles.get(m)).blogId != -1)
									oldTitles.add(newTitles.get(m));
								else
									break;
							}
							result = oldTitles;
						}
						else
						{
							// Overlapping ranges: old titles outside [end, start] are kept, and
							// the first run of old titles inside it is replaced by the page.
							// Example: old 100,90,80,70 and page 85,75 give 100,90,85,75,70,
							// because 80 is skipped and 70 is below end.
							result = new ArrayList();
							int m = 0;
							while (m < oldTitles.size())
							{
								if (((BlogTitle) oldTitles.get(m)).pubDate > start)
									result.add(oldTitles.get(m));
								else
								{
									if (((BlogTitle) oldTitles.get(m)).pubDate < end)
									{
										result.add(oldTitles.get(m));
									}
									else
									{
										while (m < oldTitles.size() && ((BlogTitle) oldTitles.get(m)).pubDate <= start && ((BlogTitle) oldTitles.get(m)).pubDate >= end)
										{
											m++;
										}
										// step back so the increment below does not skip the first title after the replaced range
										m--;
										for (int i = 0; i < newTitles.size(); i++)
										{
											if (((BlogTitle) newTitles.get(i)).blogId != -1)
												result.add(newTitles.get(i));
											else
												break;
										}
									}
								}
								m++;
							}
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * Trims a freshly received page against the cached list before merging. An empty page returns
	 * null, and an empty cache returns the page unchanged. A null result means nothing new to
	 * merge. uin is used only to request page 1 again.
	 */
	private List filterTitles(List titles, List cached, long uin)
	{
		List result = null;
		if (titles != null && titles.size() != 0)
		{
			if (cached != null && cached.size() != 0)
			{
				result = new ArrayList();
				int start = ((BlogTitle) titles.get(0)).pubDate;
				int end = ((BlogTitle) titles.get(titles.size() - 1)).pubDate;

				int cachedStart = ((BlogTitle) cached.get(0)).pubDate;
				int cachedEnd = ((BlogTitle) cached.get(cached.size() - 1)).pubDate;
				// The page lies wholly inside the cached range. If its newest title is older than
				// the cache's newest, page 1 is requested again, or, when page 1 has not yet
				// arrived, the cached titles newer than it are dropped.
				if (start <= cachedStart && end >= cachedEnd)
				{
					if (start < cachedStart)
					{
						if (this.firstPageLoaded)
							this.requestBlogTitles(uin, 0);
						else
							while (cached.size() > 0 && ((BlogTitle) cached.get(0)).pubDate > start)
								cached.remove(0);
					}
					result = null;
				}
				else
				{
					// The page is not wholly inside the cache and reaches no older than the cache,
					// so it is used whole.
					if (end >= cachedEnd)
					{
						result = titles;
					}
					else
					{
						// The page reaches older than the cache, so only titles strictly older
						// than the cache's oldest are kept. Example: cache 100..60 and page 70,50
						// keep just 50.
						for (int m = 0; m < titles.size(); m++)
						{
							if (((BlogTitle) titles.get(m)).pubDate < cachedEnd)
								result.add(titles.get(m));
						}
					}
				}
			}
			else
			{
				result = titles;
			}
		}
		return result;
	}

	/**
	 * Looks up one comment in the cached list for the blog and returns its reply list. Returns
	 * null when the comments are not cached or no comment has that id.
	 */
	public List getCommentReplies(long uin, int blogId, int cmtId)
	{
		List result = null;
		List comments = getCachedComments(uin, blogId);
		if (comments != null)
		{
			for (int m = 0; m < comments.size(); m++)
			{
				if (((BlogComment) comments.get(m)).cmtId == cmtId)
				{
					result = ((BlogComment) comments.get(m)).replyList;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Clears currentBlog first, so getBlogInfo keeps starting fetches until the reply sets it
	 * again.
	 */
	public void requestBlogInfo(long uin, int blogId)
	{
		currentBlog = null;
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 302);
		bundle.putLong("uin", uin);
		bundle.putInt("blogid", blogId);
		new QZoneNetCMD(bundle, this).startNetTask();
	}

	/**
	 * pageSize and pageNO go into the bundle, but buildRequest always encodes 100 per page and
	 * page 1 for this type.
	 */
	public void requestComments(long uin, int blogId, int pageSize, int pageNO)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 305);
		bundle.putLong("uin", uin);
		bundle.putInt("blogid", blogId);
		bundle.putInt("ps", pageSize);
		bundle.putInt("pn", pageNO);
		new QZoneNetCMD(bundle, this).startNetTask();
	}

	public void addCommentReply(long ownerId, int commentId, int blogId, String content)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 307);
		bundle.putLong("ownerid", ownerId);
		bundle.putInt("commentid", commentId);
		bundle.putInt("blogid", blogId);
		bundle.putString("content", content);
		new QZoneNetCMD(bundle, this).startNetTask();
	}

	public void addComment(long ownerId, int blogId, String content)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 306);
		bundle.putLong("ownerid", ownerId);
		bundle.putInt("blogid", blogId);
		bundle.putString("content", content);
		new QZoneNetCMD(bundle, this).startNetTask();
	}

	/**
	 * Handles replies that arrive already split into fields in extraData, with each title or
	 * comment carried as serialized Jce bytes. It mirrors the title, blog, comment and post
	 * branches of onPacketReply and treats result code 1000 as success.
	 */
	@Override
	public void onServiceResponse(Bundle requestPacket, FromServiceMsg fromService)
	{
		if (requestPacket != null)
		{

			String serviceCmd = fromService.serviceCmd;
			if (fromService.isSuccess() == false)
			{

			}
			Bundle data = fromService.extraData;
			if ("QzoneService.FSgetBlogTitleList".equals(serviceCmd))
			{
				if (fromService.resultCode == 1000)
				{
					int total = data.getInt("total");
					List titles = new ArrayList();
					ArrayList sources = (ArrayList) data.getSerializable("blogBytesList");
					if (sources != null)
					{
						for (int m = 0; m < sources.size(); m++)
						{
							JceInputStream jis = new JceInputStream((byte[]) sources.get(m));
							BlogTitle temp = new BlogTitle();
							temp.readFrom(jis);
							titles.add(temp);
						}
					}
					// requestPacket carries the original request, so its uin and pn tell which
					// account and page this reply belongs to.
					List filteredTitles = this.filterTitles(titles, blogTitles, requestPacket.getLong("uin"));
					// 增加返回刷新后的新鲜题目
					currentPage = requestPacket.getInt("pn");
					if (requestPacket.getInt("pn") <= 1)
						firstPageLoaded = true;
					if (filteredTitles != null && filteredTitles.size() > 0)
					{
						// Page count rounds up. For example, total 25 gives 3 pages, so pages 1
						// and 2 get an end marker and page 3 does not.
						int totalPageCount = (total % 10) == 0 ? total / 10 : total / 10 + 1;
						if (requestPacket.getInt("pn") < totalPageCount)
						{
							BlogTitle bt = new BlogTitle();
							bt.blogId = -1;
							// The marker's date is one below the last real title, so it sorts
							// right after the page in the date comparisons of mergeBlogTitles.
							bt.pubDate = ((BlogTitle) filteredTitles.get(filteredTitles.size() - 1)).pubDate - 1;
							filteredTitles.add(bt);
						}
						List mergedCacheTiles = this.mergeBlogTitles(this.pendingTitles, filteredTitles);
						this.pendingTitles = null;
						// The page is merged into blogTitles, but only the page itself, not the
						// whole list, is saved for this uin.
						blogTitles = this.mergeBlogTitles(mergedCacheTiles, blogTitles);
						BlogListAccess.getInstance().saveBlogList(mergedCacheTiles, requestPacket.getLong("uin"));
					}
					else if (titles != null && titles.size() > 0 && blogTitles != null && blogTitles.size() > 0)
					{
						// 如果这个列表不完全包含在已经存在的列表中，则继续请求
						if (((BlogTitle) titles.get(0)).pubDate != ((BlogTitle) blogTitles.get(0)).pubDate)
						{
							// The page brought nothing new but starts at a different date than the
							// list, so the next page is fetched to keep filling the gap.
							requestBlogTitles(requestPacket.getLong("uin"), currentPage + 1);
						}
					}

					notifyObserver(3062);

				}
				else
				{
					int code = fromService.getBusinessFailCode();
					handleErrorCode(code);
				}
			}
			else if ("QzoneService.FSgetBlogInfo".equals(serviceCmd))
			{
				if (fromService.resultCode == 1000)
				{

					// The blog arrives as Jce bytes and is decoded into a new BlogInfo.
					byte[] buff = data.getByteArray("blogBytes");
					JceInputStream jis = new JceInputStream(buff);
					this.currentBlog = new BlogInfo();
					this.currentBlog.readFrom(jis);
					if (this.currentBlog != null)
					{
						// A blog with comments is saved later, when its comment list arrives. One
						// without comments is saved now.
						if (currentBlog.comment > 0)
						{
							this.requestFirstCommentPage(currentBlog.uin, currentBlog.blogId);
						}
						else
						{
							BlogAccess.getInstance().saveBlog(this.currentBlog);
						}
						// Raises the read count to at least 1, which counts the current view.
						if (this.currentBlog.read < 1)
							this.currentBlog.read = 1;
						notifyObserver(302);

					}
					else
					{
						notifyObserverError(-10006, "\u8be5\u6761\u5185\u5bb9\u4e0d\u5b58\u5728");
					}

				}
				else
				{

					int code = fromService.getBusinessFailCode();
					// Codes -4 and -100 are reported to observers as a missing-content error
					// rather than passed to handleErrorCode.
					if (code == -4 || code == -100)
					{
						notifyObserverError(-10006, "\u8be5\u6761\u5185\u5bb9\u4e0d\u5b58\u5728");
					}
					else
					{
						handleErrorCode(code);
					}
				}
			}
			else if ("QzoneService.FSgetCommentList".equals(serviceCmd))
			{
				if (fromService.resultCode == 1000)
				{
					int total = data.getInt("total");
					if (total >= 0)
					{
						List comments = new ArrayList();
						ArrayList commentBytesList = (ArrayList) data.getSerializable("commentBytesList");
						if (commentBytesList != null)
						{
							for (int m = 0; m < commentBytesList.size(); m++)
							{
								JceInputStream jis = new JceInputStream((byte[]) commentBytesList.get(m));
								BlogComment temp = new BlogComment();
								temp.readFrom(jis);
								comments.add(temp);
							}
						}
						if (comments != null)
						{
							if (this.currentBlog != null)
							{
								// The comment count is set from the received list's size, not from
								// total.
								this.currentBlog.comment = comments.size();
								if (this.currentBlog.read < 1)
									this.currentBlog.read = 1;
							}
							// Comments are reordered oldest first when the last one is older than
							// the first. For example, dates 300,200,100 become 100,200,300. Lists
							// already in ascending order or shorter than two stay as they are.
							int len = comments.size();
							List resultr = comments;
							if (len > 1)
							{
								if (((BlogComment) comments.get(len - 1)).pubDate < ((BlogComment) comments.get(0)).pubDate)
								{
									resultr = new ArrayList();
									while (len > 0)
									{
										resultr.add(comments.get(len - 1));
										len--;
									}
								}
							}
							BlogAccess.getInstance().saveBlog(this.currentBlog);
							commentCache.put(requestPacket.getInt("blogid"), resultr);
							notifyObserver(302);
							notifyObserver(3032);
						}
					}

				}
				else
				{
					int code = fromService.getBusinessFailCode();
					handleErrorCode(code);
				}
			}
			// After a comment is posted, the blog's cached comments are dropped and page 1 is
			// fetched again, so the list shows the new comment.
			if ("QzoneService.FSaddComment".equals(serviceCmd))
			{
				if (fromService.resultCode == 1000)
				{
					notifyUiObserver(3001);
					QZoneFeedData.getInstance().setMoodPosted(true);
					commentCache.remove(requestPacket.getInt("blogid"));
					requestFirstCommentPage(requestPacket.getLong("ownerid"), requestPacket.getInt("blogid"));

				}
				else
				{
					int code = fromService.getBusinessFailCode();
					handleErrorCode(code);
				}
			}
			else if ("QzoneService.FSaddCommentReply".equals(serviceCmd))
			{
				if (fromService.resultCode == 1000)
				{
					notifyUiObserver(3003);
					QZoneFeedData.getInstance().setMoodPosted(true);
					commentCache.remove(requestPacket.getInt("blogid"));
					requestFirstCommentPage(requestPacket.getLong("ownerid"), requestPacket.getInt("blogid"));

				}
				else
				{
					int code = fromService.getBusinessFailCode();
					handleErrorCode(code);
				}
			}

		}
	}

	/**
	 * Handles raw reply bytes: reads iRet from the outer packet, checks it with checkResult, then
	 * reads the inner "cannon" attribute with the shared key bytes and dispatches on the original
	 * request type. Any exception thrown while reading or handling is caught and dropped with no
	 * observer notified.
	 */
	@Override
	public void onPacketReply(Bundle requestPacket, byte[] data, int requestId)
	{

		try
		{

			UniPacket packet = new UniPacket();
			packet.a("utf8");
			packet.a(data);
			if (requestPacket != null)
			{
				int iRet = ((Integer) packet.b("iRet")).intValue();

				if ((super.checkResult(iRet)))
				{
					UniAttribute attribute = new UniAttribute();
					attribute.a("utf8");
					byte[] pb = new Cryptor().a((byte[]) (byte[]) packet.b("cannon"), QZoneContant.encodedBytes);
					attribute.a(pb);
					int key = requestPacket.getInt("QZ_requestTyPe");

					// ret below zero goes to the error branch below, with no state change.
					int ret = ((Integer) attribute.b("ret")).intValue();
					if (ret >= 0)
					{
						switch (key)
						{

							// Same title handling as the FSgetBlogTitleList branch of
							// onServiceResponse, with the page list read directly from the
							// attribute.
							case 301:
								int total = ((Integer) attribute.b("total")).intValue();
								List titles = (List) attribute.b("titlelist");
								List filteredTitles = this.filterTitles(titles, blogTitles, requestPacket.getLong("uin"));
								// 增加返回刷新后的新鲜题目
								currentPage = requestPacket.getInt("pn");
								if (requestPacket.getInt("pn") <= 1)
									firstPageLoaded = true;
								if (filteredTitles != null && filteredTitles.size() > 0)
								{
									int totalPageCount = (total % 10) == 0 ? total / 10 : total / 10 + 1;
									if (requestPacket.getInt("pn") < totalPageCount)
									{
										BlogTitle bt = new BlogTitle();
										bt.blogId = -1;
										bt.pubDate = ((BlogTitle) filteredTitles.get(filteredTitles.size() - 1)).pubDate - 1;
										filteredTitles.add(bt);
									}
									List mergedCacheTiles = this.mergeBlogTitles(this.pendingTitles, filteredTitles);
									this.pendingTitles = null;
									blogTitles = this.mergeBlogTitles(mergedCacheTiles, blogTitles);
									BlogListAccess.getInstance().saveBlogList(mergedCacheTiles, requestPacket.getLong("uin"));
								}
								else if (titles != null && titles.size() > 0 && blogTitles != null && blogTitles.size() > 0)
								{
									// 如果这个列表不完全包含在已经存在的列表中，则继续请求
									if (((BlogTitle) titles.get(0)).pubDate != ((BlogTitle) blogTitles.get(0)).pubDate)
									{
										requestBlogTitles(requestPacket.getLong("uin"), currentPage + 1);
									}
								}

								notifyObserver(3062);
								break;
							// Here observers hear code 302 right away only when the blog has no
							// comments. Otherwise they hear it when the comment reply arrives.
							case 302:
								this.currentBlog = (BlogInfo) attribute.b("blog");
								if (this.currentBlog != null)
								{
									if (currentBlog.comment > 0)
									{
										this.requestFirstCommentPage(currentBlog.uin, currentBlog.blogId);
									}
									else
									{
										BlogAccess.getInstance().saveBlog(this.currentBlog);
										notifyObserver(302);
									}
									if (this.currentBlog.read < 1)
										this.currentBlog.read = 1;
								}
								else
								{
									notifyObserverError(-10006, "\u8be5\u6761\u5185\u5bb9\u4e0d\u5b58\u5728");
								}
								break;

							case 305:
								// The comment total is passed with feedKey to the feed data, so
								// setFeedKey must be called before this request for the right feed
								// entry to be updated.
								int comments_total = ((Integer) attribute.b("total")).intValue();
								if (comments_total >= 0)
								{
									QZoneFeedData.getInstance().updateFeedStatus(this.feedKey, comments_total);
									List comments = (List) attribute.b("commentlist");
									if (comments != null)
									{
										if (this.currentBlog != null)
										{
											this.currentBlog.comment = comments.size();
											if (this.currentBlog.read < 1)
												this.currentBlog.read = 1;
										}
										int len = comments.size();
										List resultr = comments;
										if (len > 1)
										{
											if (((BlogComment) comments.get(len - 1)).pubDate < ((BlogComment) comments.get(0)).pubDate)
											{
												resultr = new ArrayList();
												while (len > 0)
												{
													resultr.add(comments.get(len - 1));
													len--;
												}
											}
										}
										BlogAccess.getInstance().saveBlog(this.currentBlog);
										commentCache.put(requestPacket.getInt("blogid"), resultr);
									}
									notifyObserver(302);
									notifyObserver(3032);
								}
								break;

							case 3261:

								notifyUiObserver(3021);
								break;
							case 306:
								notifyUiObserver(3001);
								QZoneFeedData.getInstance().setMoodPosted(true);
								commentCache.remove(requestPacket.getInt("blogid"));
								requestFirstCommentPage(requestPacket.getLong("ownerid"), requestPacket.getInt("blogid"));
								break;
							case 307:
								notifyUiObserver(3003);
								QZoneFeedData.getInstance().setMoodPosted(true);
								commentCache.remove(requestPacket.getInt("blogid"));
								requestFirstCommentPage(requestPacket.getLong("ownerid"), requestPacket.getInt("blogid"));
								break;

							case 3161:
								// 处理上传日志成功
								notifyUiObserver(3011);
								break;

						}

					}
					else
					{
						// Codes -4 and -100 on a blog fetch, and any failure on a comment or reply
						// post, get dedicated messages. All other codes go to handleErrorCode.
						if (key == 302 && ret == -4)
						{
							notifyObserverError(-10006, "\u8be5\u6761\u5185\u5bb9\u4e0d\u5b58\u5728");
						}
						else if (key == 302 && ret == -100)
						{
							notifyObserverError(-10006, "\u8be5\u6761\u5185\u5bb9\u4e0d\u5b58\u5728");
						}
						else if (key == 306 || key == 307)
						{
							notifyObserverError(201, "\u8bc4\u8bba\u53d1\u8868\u4e0d\u6210\u529f,\u6709\u53ef\u80fd\u8be5\u65e5\u5fd7\u5df2\u7ecf\u88ab\u5220\u9664!");
						}
						else
						{
							handleErrorCode(ret);
						}

					}
				}

			}
		}
		catch (Exception ex)
		{
		}
	}

	public void setFeedKey(String key)
	{
		this.feedKey = key;
	}

	/**
	 * Treats two requests as the same when their types match and their identifying fields match:
	 * uin and page for titles, uin and blog id for a blog or its comments, and owner, ids and
	 * content for posts. Types with no case, such as 3161 and 3261, match on type alone, and a
	 * null bundle never matches.
	 */
	@Override
	public boolean isSameRequest(Bundle a, Bundle b)
	{
		boolean result = true;
		if (a == null || b == null)
		{
			result = false;
		}
		else
		{
			int key1 = a.getInt("QZ_requestTyPe");
			int key2 = b.getInt("QZ_requestTyPe");
			if (key1 != key2)
			{
				result = false;
			}
			else
			{
				switch (key1)
				{
					case 301:
						long uin1 = a.getLong("uin");
						long uin2 = b.getLong("uin");
						if (uin1 != uin2)
						{
							result = false;
						}
						else
						{
							// The page numbers are widened into the long variables, so the same
							// comparison serves.
							uin1 = a.getInt("pn");
							uin2 = b.getInt("pn");
							if (uin1 != uin2)
								result = false;
						}
						break;
					case 302:
						uin1 = a.getLong("uin");
						uin2 = b.getLong("uin");
						if (uin1 != uin2)
						{
							result = false;
						}
						else
						{
							int oid1 = a.getInt("blogid");
							int oid2 = b.getInt("blogid");
							if (oid1 != oid2)
								result = false;
						}
						break;
					case 305:
						uin1 = a.getLong("uin");
						uin2 = b.getLong("uin");
						if (uin1 != uin2)
						{
							result = false;
						}
						else
						{
							int pn1 = a.getInt("blogid");
							int pn2 = b.getInt("blogid");
							if (pn1 != pn2)
								result = false;
						}
						break;
					case 306:
						uin1 = a.getLong("ownerid");
						uin2 = b.getLong("ownerid");
						if (uin1 != uin2)
						{
							result = false;
						}
						else
						{
							int pn1 = a.getInt("blogid");
							int pn2 = b.getInt("blogid");
							if (pn1 != pn2)
							{
								result = false;
							}
							else
							{
								String content1 = a.getString("content");
								String content2 = b.getString("content");
								if (!this.isSameString(content1, content2))
									result = false;
							}
						}
						break;
					case 307:
						uin1 = a.getLong("ownerid");
						uin2 = b.getLong("ownerid");
						if (uin1 != uin2)
						{
							result = false;
						}
						else
						{
							int pn1 = a.getInt("commentid");
							int pn2 = b.getInt("commentid");
							if (pn1 != pn2)
							{
								result = false;
							}
							else
							{
								pn1 = a.getInt("blogid");
								pn2 = b.getInt("blogid");
								if (pn1 != pn2)
								{
									result = false;
								}
								else
								{
									String content1 = a.getString("content");
									String content2 = b.getString("content");
									if (!this.isSameString(content1, content2))
										result = false;
								}
							}
						}
						break;
					default:
						break;

				}
			}
		}

		return result;
	}

	/**
	 * Forgets the current blog and all cached comments. blogTitles and the paging flags are left
	 * as they are.
	 */
	@Override
	public void clearData()
	{
		currentBlog = null;
		cachedTitles = null;
		cachedComments = null;
		commentCache.clear();
	}

	public void requestFirstCommentPage(long uin, int blogId)
	{
		this.requestComments(uin, blogId, 10, 1);
	}

	/**
	 * Runs the base handling first, then posts code 3080 for title requests only.
	 */
	@Override
	public void onRequestSucceeded(Bundle requestPacket)
	{

		if (requestPacket != null)
		{
			super.onRequestSucceeded(requestPacket);
			int key = requestPacket.getInt("QZ_requestTyPe");
			switch (key)
			{
				case 301:
					notifyObserver(3080);
					break;
				default:
					break;
			}
		}

	}

	@Override
	public void releaseInstance()
	{
		this.instance = null;
	}

	/**
	 * Page numbers of zero or below become 1. Page 1 resets firstPageLoaded and pendingTitles. Any
	 * later page is turned into page 1 until page 1 has been handled, so the list always starts
	 * from the newest titles.
	 */
	public void requestBlogTitles(long uin, int pageNum)
	{
		if (pageNum <= 0)
			pageNum = 1;
		if (pageNum == 1)
		{
			this.firstPageLoaded = false;
			this.pendingTitles = null;
		}
		else
		{
			if (this.firstPageLoaded == false)
			{
				pageNum = 1;
			}

		}
		Bundle bundle = new Bundle();
		bundle.putLong("uin", uin);
		bundle.putInt("ps", pageSize);
		bundle.putInt("pn", pageNum);
		bundle.putInt("QZ_requestTyPe", 301);
		new QZoneNetCMD(bundle, this).startNetTask();
	}

	/**
	 * Encodes a request bundle into bytes to send, or returns null when addPendingRequest does not
	 * accept it, the type has no case here, or encoding throws. Common account fields go on the
	 * outer packet, and the per-call arguments go into an attribute that is stored under "cannon".
	 */
	@Override
	public byte[] buildRequest(Bundle requestPacket)
	{
		byte[] buffer = null;
		try
		{
			boolean result = addPendingRequest(requestPacket);
			if (result == false)
			{
				buffer = null;
			}
			else
			{
				UniPacket uniPacket = new UniPacket();
				uniPacket.a("utf8");
				QZoneCheckData accout = QZoneCheckData.getInstance();
				uniPacket.a("uin", Long.valueOf(accout.getUin()));
				uniPacket.a("sid", accout.getSid());
				uniPacket.a("version", Integer.valueOf("1091030"));
				uniPacket.c("BlogServer");
				UniAttribute attribute = null;

				switch (requestPacket.getInt("QZ_requestTyPe"))
				{
					case 301:
						uniPacket.d("getBlogTitleList");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("uin", Long.valueOf(requestPacket.getLong("uin")));
						attribute.a("pn", requestPacket.getInt("pn"));
						// Sends the fixed page size, not the bundle's "ps".
						attribute.a("ps", pageSize);
						attribute.a("cat", "");
						attribute.a("sort", 0);
						break;
					case 302:
						uniPacket.d("getBlogInfo");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("uin", Long.valueOf(requestPacket.getLong("uin")));
						attribute.a("blogid", requestPacket.getInt("blogid"));

						break;
					case 305:
						uniPacket.d("getCommentList");
						attribute = new UniAttribute();
						attribute.a("uin", Long.valueOf(requestPacket.getLong("uin")));
						attribute.a("blogid", requestPacket.getInt("blogid"));
						// Always asks for page 1 with up to 100 comments, whatever the caller
						// passed.
						attribute.a("ps", 100);
						attribute.a("pn", 1);
						break;
					// 评论
					case 306:
						uniPacket.d("addComment");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("ownerid", Long.valueOf(requestPacket.getLong("ownerid")));
						attribute.a("blogid", requestPacket.getInt("blogid"));
						attribute.a("content", requestPacket.getString("content"));
						break;
					// 评论回复
					case 307:
						uniPacket.d("addCommentReply");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("ownerid", Long.valueOf(requestPacket.getLong("ownerid")));
						attribute.a("commentid", requestPacket.getInt("commentid"));
						attribute.a("blogid", requestPacket.getInt("blogid"));
						attribute.a("content", requestPacket.getString("content"));
						break;
					case 3161:
						uniPacket.d("addBlogInfo");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("uin", Long.valueOf(requestPacket.getLong("uin")));
						attribute.a("title", requestPacket.getString("title"));
						attribute.a("content", requestPacket.getString("content"));
						attribute.a("category", "个人日记");
						attribute.a("isShowSignature", false);
						attribute.a("isverified", true);
						break;
					case 3261:
						uniPacket.d("quoteBlogById");
						attribute = new UniAttribute();
						attribute.a("utf8");
						attribute.a("uin", Long.valueOf(requestPacket.getLong("uin")));
						attribute.a("fromUin", Long.valueOf(requestPacket.getLong("fromUin")));
						attribute.a("blogid", requestPacket.getInt("blogid"));
						attribute.a("category", "个人日记");
						attribute.a("isShowSignature", false);
						attribute.a("isverified", true);
						break;
				}
				// Types with no case leave attribute null, so nothing is sent.
				if (attribute == null)
				{
					buffer = null;
				}
				else
				{
					uniPacket.a("cannon", new Cryptor().b(attribute.a(), QZoneContant.encodedBytes));
					buffer = uniPacket.a();
				}
			}
		}
		catch (Exception ex)
		{
		}

		return buffer;
	}

	/**
	 * Returns the cached comment list for the blog id, or null when none is cached. uin does not
	 * take part in the lookup.
	 */
	public List getCachedComments(long uin, int blogId)
	{
		Integer key = blogId;
		return (List) commentCache.get(key);
	}

	/**
	 * Returns currentBlog when it is the requested blog. Otherwise it starts a network fetch and,
	 * in the meantime, returns whatever BlogAccess has stored for that blog and uin. The fresher
	 * copy arrives later through the observers.
	 */
	public BlogInfo getBlogInfo(long uin, int blogId)
	{
		BlogInfo result = null;
		if (currentBlog != null && currentBlog.blogId == blogId)
			result = currentBlog;
		else
		{
			this.requestBlogInfo(uin, blogId);
			result = BlogAccess.getInstance().loadBlog(blogId, uin);
		}
		return result;
	}

}
