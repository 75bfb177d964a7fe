// Local replacement for the app's QZone server (which cannot be had): the calls it answers. Each
// reads the parameters the app's data classes put in buildRequest and fills the reply keys their
// onPacketReply reads, built from the data in QZoneStore.
package local.qzoneserver;

import cannon.Album;
import cannon.BlogComment;
import cannon.BlogFeed;
import cannon.BlogInfo;
import cannon.BlogTitle;
import cannon.CommentReply;
import cannon.GuestMessage;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.MoreFeed;
import cannon.Photo;
import cannon.PhotoCmt;
import cannon.PhotoCommentFeed;
import cannon.PhotoReply;
import cannon.PhotoUploadFeed;
import cannon.Profile;
import cannon.QzoneFeed;

import com.qq.taf.jce.JceStruct;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jutil.crypto.MD5;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import local.qzoneserver.QZoneStore.AlbumItem;
import local.qzoneserver.QZoneStore.BlogItem;
import local.qzoneserver.QZoneStore.Entry;
import local.qzoneserver.QZoneStore.MessageItem;
import local.qzoneserver.QZoneStore.MoodItem;
import local.qzoneserver.QZoneStore.PhotoItem;
import local.qzoneserver.QZoneStore.User;

/**
 * Answers one call by servant and function name. "ret" in the reply is 0 on success and -4 when
 * the mood, comment, blog, message, album, photo or user asked for does not exist; a missing
 * parameter throws, which the server answers with an error iRet.
 */
final class QZoneCalls {
	/** Application ids put in each feed's type byte. */
	static final byte APP_BLOG = 1;
	static final byte APP_MESSAGE = 2;
	static final byte APP_MOOD = 3;
	static final byte APP_PHOTO = 4;

	static final int NOT_FOUND = -4;

	private final QZoneStore store;
	private final QZoneServer server;

	QZoneCalls(QZoneStore store, QZoneServer server) {
		this.store = store;
		this.server = server;
	}

	/**
	 * Fills out for the call made by user me; false if no such call is served.
	 */
	boolean handle(String servant, String function, long me, UniAttribute in, UniAttribute out) {
		synchronized (store) {
			String call = servant + "." + function;
			int ret;
			if (call.equals("QzoneServer.login")) {
				ret = login(me, in, out);
			} else if (call.equals("QzoneServer.getUserPortraitBatch")) {
				ret = portraits(in, out);
			} else if (call.equals("QzoneServer.getUserInfo")) {
				ret = userInfo(in, out);
			} else if (call.equals("FeedServer.getFeedList")) {
				ret = feedList(in, out);
			} else if (call.equals("FeedServer.getFriendFeedV2")) {
				ret = friendFeeds(in, out);
			} else if (call.equals("MoodServer.getMoodListNew")) {
				ret = moodList(in, out);
			} else if (call.equals("MoodServer.getMoodNew")) {
				ret = mood(in, out);
			} else if (call.equals("MoodServer.getCommentReplyNew")) {
				ret = moodReplies(in, out);
			} else if (call.equals("MoodServer.addMoodNew")) {
				ret = addMood(me, in);
			} else if (call.equals("MoodServer.addCommentNew")) {
				ret = addMoodComment(me, in);
			} else if (call.equals("MoodServer.addReplyNew")) {
				ret = addMoodReply(me, in);
			} else if (call.equals("BlogServer.getBlogTitleList")) {
				ret = blogTitles(in, out);
			} else if (call.equals("BlogServer.getBlogInfo")) {
				ret = blog(in, out);
			} else if (call.equals("BlogServer.getCommentList")) {
				ret = blogComments(in, out);
			} else if (call.equals("BlogServer.addComment")) {
				ret = addBlogComment(me, in);
			} else if (call.equals("BlogServer.addCommentReply")) {
				ret = addBlogReply(me, in);
			} else if (call.equals("MessageServer.getMessage")) {
				ret = message(in, out);
			} else if (call.equals("MessageServer.addMessageReply")) {
				ret = addMessageReply(me, in);
			} else if (call.equals("AlbumServer.getAlbumList")) {
				ret = albumList(in, out);
			} else if (call.equals("AlbumServer.getPhotoList")) {
				ret = photoList(in, out);
			} else if (call.equals("AlbumServer.getPhoto")) {
				ret = photo(in, out);
			} else if (call.equals("AlbumServer.addPhotoComment")) {
				ret = addPhotoComment(me, in);
			} else if (call.equals("AlbumServer.addReply")) {
				ret = addPhotoReply(me, in);
			} else {
				return false;
			}
			out.a("ret", Integer.valueOf(ret));
			return true;
		}
	}

	/**
	 * Stores a photo sent to the upload page by user uin, in the user's upload album; with a
	 * mood text (album type 7) a mood showing the photo is posted as well. Returns the text the
	 * upload page answers.
	 */
	String upload(long uin, Map<String, String> fields, byte[] picture) {
		synchronized (store) {
			int time = store.stamp();
			AlbumItem album = store.uploadAlbum(uin, time);
			String name = value(fields, "filename");
			if (name.endsWith(".jpg")) {
				name = name.substring(0, name.length() - 4);
			}
			PhotoItem photo = store.addPhoto(album, name, value(fields, "filedesc"), time);
			photo.picture = picture;
			String taotao = value(fields, "taotao");
			if ("7".equals(fields.get("albumtype")) && taotao.length() > 0) {
				store.addMood(uin, 0, taotao, album.id + "/" + photo.id, time);
			}
			return "result=0\nalbumid=" + album.id + "\nphotoid=" + photo.id + "\n";
		}
	}

	/** The uploaded bytes of the photo at image key "photo/ALBUM/PHOTO", or null. */
	byte[] picture(String key) {
		synchronized (store) {
			String[] parts = key.split("/");
			PhotoItem p = parts.length == 3 && parts[0].equals("photo") ? store.photo(parts[1], parts[2]) : null;
			return p == null ? null : p.picture;
		}
	}

	private static String value(Map<String, String> fields, String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	// QzoneServer

	private int login(long me, UniAttribute in, UniAttribute out) {
		String pwd = str(in, "pwd");
		User u = store.users.get(me);
		if (u == null) {
			return -100;
		}
		if (u.password.length() > 0 && !MD5.a(u.password).equalsIgnoreCase(pwd)) {
			return 203;
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(me, sid);
		out.a("sid", sid);
		return 0;
	}

	private int portraits(UniAttribute in, UniAttribute out) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String s : str(in, "uinlist").split(",")) {
			if (s.trim().length() > 0) {
				long uin = Long.parseLong(s.trim());
				urls.add(uin + "|" + portraitUrl(uin));
			}
		}
		out.a("purllist", urls);
		return 0;
	}

	private int userInfo(UniAttribute in, UniAttribute out) {
		User u = store.users.get(lng(in, "uin"));
		if (u == null) {
			return NOT_FOUND;
		}
		Profile p = new Profile();
		p.uin = u.uin;
		p.nickname = u.nick;
		p.qzoneName = u.qzoneName;
		p.vip = u.vip;
		// The app reads gender 0 as a woman, other values as a man; birthdays as seconds since 1970.
		p.gender = (byte) (u.gender == 2 ? 0 : 1);
		p.age = u.age;
		p.birthday = u.birthday == 0 ? 0 : (int) (LocalDate.of(u.birthday / 10000, u.birthday / 100 % 100,
				u.birthday % 100).toEpochDay() * 86400L + 43200L); // noon UTC: the same day in the app's zone
		p.birthdayStr = u.birthdayStr;
		p.astro = u.astro;
		p.marriage = u.marriage;
		p.country = u.country;
		p.province = u.province;
		p.city = u.city;
		p.portrait = portraitUrl(u.uin);
		out.a("profile", p);
		return 0;
	}

	// FeedServer

	/** One feed: who did what, when, in whose space. */
	private static final class Event extends QZoneStore.Item {
		long actor;
		long space;
		byte app;
		String name;
		JceStruct data;

		Event(int time, long actor, long space, byte app, String name, JceStruct data) {
			this.time = time;
			this.actor = actor;
			this.space = space;
			this.app = app;
			this.name = name;
			this.data = data;
		}
	}

	/** The feeds of user uin's own space, newer than lastfeedtime (0 for all). */
	private int feedList(UniAttribute in, UniAttribute out) {
		long uin = lng(in, "uin");
		int after = integer(in, "lastfeedtime");
		List<Event> picked = new ArrayList<Event>();
		for (Event e : events()) {
			if (e.space == uin && e.time > after) {
				picked.add(e);
			}
		}
		out.a("feedlist", feedPage(picked, integer(in, "ps")));
		return 0;
	}

	/**
	 * The feeds of user buid and buid's friends: the newest page, or with a timestamp other than
	 * 0 and Integer.MAX_VALUE the page from that time back.
	 */
	private int friendFeeds(UniAttribute in, UniAttribute out) {
		long buid = lng(in, "buid");
		int before = integer(in, "aftertimestamp");
		String cached = str(in, "cachedtimestamp");
		User u = store.users.get(buid);
		List<Event> picked = new ArrayList<Event>();
		for (Event e : events()) {
			boolean mine = e.actor == buid || (u != null && u.friends.contains(e.actor));
			if (mine && (before == 0 || before == Integer.MAX_VALUE || e.time <= before)) {
				picked.add(e);
			}
		}
		out.a("feedlist", feedPage(picked, integer(in, "ps")));
		out.a("cachedtimestamp", cached);
		return 0;
	}

	/** Newest first, at most ps; a "MoreFeed" entry ends the list when more are left. */
	private ArrayList<QzoneFeed> feedPage(List<Event> events, int ps) {
		ArrayList<QzoneFeed> feeds = new ArrayList<QzoneFeed>();
		int count = ps > 0 ? Math.min(ps, events.size()) : events.size();
		for (int i = 0; i < count; i++) {
			Event e = events.get(i);
			feeds.add(feed(e.app, e.actor, store.nick(e.actor), e.time, e.name, e.data));
		}
		if (count < events.size()) {
			MoreFeed more = new MoreFeed();
			more.setBeginTime(events.get(count).time);
			more.setEndTime(events.get(0).time);
			more.setSum(events.size() - count);
			int last = count > 0 ? events.get(count - 1).time : events.get(0).time;
			feeds.add(feed((byte) 0, 0L, "", last - 1, "MoreFeed", more));
		}
		return feeds;
	}

	private static QzoneFeed feed(byte app, long uin, String name, int time, String feedName, JceStruct data) {
		UniAttribute attr = new UniAttribute();
		attr.a("utf8");
		attr.a(feedName, data);
		QzoneFeed f = new QzoneFeed();
		f.setFeedType(app);
		f.setOpUin(uin);
		f.setOpName(name);
		f.setPubDate(time);
		f.setFeedName(feedName);
		f.setFeedData(attr.a());
		return f;
	}

	/** Every mood, blog, guest-book message, photo upload and photo comment, newest first. */
	private List<Event> events() {
		List<Event> events = new ArrayList<Event>();
		for (MoodItem m : store.moods) {
			MoodFeed f = new MoodFeed();
			f.setType((byte) 0);
			f.setMoodId(m.id);
			f.setStringMoodId(m.id);
			f.setMood(m.text);
			f.setMoodUin(m.uin);
			f.setMoodNick(store.nick(m.uin));
			f.setCmtNum(m.comments.size());
			f.setUrl1(m.photoKey.length() > 0 ? imageUrl("photo/" + m.photoKey, 's') : "");
			events.add(new Event(m.time, m.uin, m.uin, APP_MOOD, "MoodFeed", f));
		}
		for (BlogItem b : store.blogs) {
			BlogFeed f = new BlogFeed();
			f.setType((byte) 3);
			f.setBlogId(b.id);
			f.setTitle(b.title);
			f.setSummary(b.text.length() > 60 ? b.text.substring(0, 60) : b.text);
			f.setAuthorId(b.uin);
			f.setAuthorName(store.nick(b.uin));
			f.setCmtNum(b.comments.size());
			events.add(new Event(b.time, b.uin, b.uin, APP_BLOG, "BlogFeed", f));
		}
		for (MessageItem g : store.messages) {
			MessageFeed f = new MessageFeed();
			f.type = 0;
			f.uin = g.owner;
			f.msgid = g.id;
			f.message = g.text;
			f.pubdate = g.time;
			f.replylist = messageReplies(g.replies);
			f.replistsize = f.replylist.size();
			events.add(new Event(g.time, g.uin, g.owner, APP_MESSAGE, "MessageFeed", f));
		}
		for (AlbumItem a : store.albums) {
			for (PhotoItem p : a.photos) {
				PhotoUploadFeed f = new PhotoUploadFeed();
				f.setAlbumId(a.id);
				f.setAlbumName(a.title);
				f.setPhotoId(p.id);
				f.setPhotoUrl(photoUrl(p, 's'));
				f.setPrivacy(a.privacy);
				f.setReplyCount(p.comments.size());
				events.add(new Event(p.time, a.uin, a.uin, APP_PHOTO, "PhotoUploadFeed", f));
				for (Entry c : p.comments) {
					PhotoCommentFeed cf = new PhotoCommentFeed();
					cf.setType((byte) 0);
					cf.setAlbumId(a.id);
					cf.setPhotoId(p.id);
					cf.setTitle(p.title);
					cf.setPhotoUrl(photoUrl(p, 's'));
					cf.setComment(c.text);
					cf.setPubDate(c.time);
					cf.setReplyList(commentReplies(c.replies));
					cf.setReplyListSize(c.replies.size());
					cf.setCmtUin(c.uin);
					cf.setCmtId(Integer.parseInt(c.id));
					cf.setAlbumUin(a.uin);
					events.add(new Event(c.time, c.uin, a.uin, APP_PHOTO, "PhotoCommentFeed", cf));
				}
			}
		}
		Collections.sort(events, QZoneStore.NEWEST_FIRST);
		return events;
	}

	// MoodServer

	private int moodList(UniAttribute in, UniAttribute out) {
		long uin = lng(in, "uin");
		List<MoodItem> owned = new ArrayList<MoodItem>();
		for (MoodItem m : store.moods) {
			if (m.uin == uin) {
				owned.add(m);
			}
		}
		Collections.sort(owned, QZoneStore.NEWEST_FIRST);
		ArrayList<Mood> list = new ArrayList<Mood>();
		for (MoodItem m : page(owned, integer(in, "ps"), integer(in, "pn"))) {
			list.add(mood(m));
		}
		out.a("total", Integer.valueOf(owned.size()));
		out.a("moodlist", list);
		return 0;
	}

	/** A mood and a page of its comments, newest first. */
	private int mood(UniAttribute in, UniAttribute out) {
		lng(in, "buid");
		MoodItem m = store.mood(str(in, "tid"));
		if (m == null) {
			return NOT_FOUND;
		}
		ArrayList<Mood> comments = new ArrayList<Mood>();
		for (Entry c : page(QZoneStore.newestFirst(m.comments), integer(in, "ps"), integer(in, "pn"))) {
			Mood cm = entryMood(c);
			cm.setReplyCount(c.replies.size());
			cm.setReplyList(commentReplies(c.replies));
			cm.setReplyListSize(c.replies.size());
			comments.add(cm);
		}
		out.a("mood", mood(m));
		out.a("commentlist", comments);
		return 0;
	}

	/** The replies to a mood comment, oldest first. */
	private int moodReplies(UniAttribute in, UniAttribute out) {
		lng(in, "buid");
		lng(in, "cmtuin");
		MoodItem m = store.mood(str(in, "tid"));
		Entry c = m == null ? null : QZoneStore.find(m.comments, str(in, "cmtid"));
		if (c == null) {
			return NOT_FOUND;
		}
		ArrayList<Mood> replies = new ArrayList<Mood>();
		for (Entry r : page(c.replies, integer(in, "ps"), integer(in, "pn"))) {
			replies.add(entryMood(r));
		}
		out.a("replylist", replies);
		return 0;
	}

	private int addMood(long me, UniAttribute in) {
		store.addMood(me, integer(in, "emotion"), str(in, "con"), "", store.stamp());
		return 0;
	}

	private int addMoodComment(long me, UniAttribute in) {
		lng(in, "buid");
		MoodItem m = store.mood(str(in, "tid"));
		String con = str(in, "con");
		if (m == null) {
			return NOT_FOUND;
		}
		String id = store.newId("c");
		while (QZoneStore.find(m.comments, id) != null) {
			id = store.newId("c");
		}
		m.comments.add(QZoneStore.newEntry(id, me, store.stamp(), con));
		return 0;
	}

	private int addMoodReply(long me, UniAttribute in) {
		lng(in, "buid");
		lng(in, "cmtuin");
		MoodItem m = store.mood(str(in, "tid"));
		Entry c = m == null ? null : QZoneStore.find(m.comments, str(in, "cmtid"));
		String con = str(in, "con");
		if (c == null) {
			return NOT_FOUND;
		}
		c.replies.add(QZoneStore.newEntry(store.newId("r"), me, store.stamp(), con));
		return 0;
	}

	private Mood mood(MoodItem m) {
		Mood mood = new Mood();
		mood.setUin(m.uin);
		mood.setNickname(store.nick(m.uin));
		mood.setMoodId(m.id);
		mood.setTid(m.id);
		mood.setEmotion(m.emotion);
		mood.setContent(m.text);
		mood.setPubDate(m.time);
		mood.setReplyCount(m.comments.size());
		if (m.photoKey.length() > 0) {
			mood.setRichType(1);
			mood.setRichVal1(imageUrl("photo/" + m.photoKey, 's'));
			mood.setRichVal2(imageUrl("photo/" + m.photoKey, 'b'));
		}
		return mood;
	}

	/** A mood comment or reply in the Mood form the app reads them in. */
	private Mood entryMood(Entry e) {
		Mood mood = new Mood();
		mood.setUin(e.uin);
		mood.setNickname(store.nick(e.uin));
		mood.setMoodId(e.id);
		mood.setTid(e.id);
		mood.setContent(e.text);
		mood.setPubDate(e.time);
		return mood;
	}

	// BlogServer

	private int blogTitles(UniAttribute in, UniAttribute out) {
		long uin = lng(in, "uin");
		String cat = str(in, "cat");
		List<BlogItem> owned = new ArrayList<BlogItem>();
		for (BlogItem b : store.blogs) {
			if (b.uin == uin && (cat.length() == 0 || cat.equals(b.cat))) {
				owned.add(b);
			}
		}
		Collections.sort(owned, QZoneStore.NEWEST_FIRST);
		ArrayList<BlogTitle> titles = new ArrayList<BlogTitle>();
		for (BlogItem b : page(owned, integer(in, "ps"), integer(in, "pn"))) {
			BlogTitle t = new BlogTitle();
			t.setUin(b.uin);
			t.setBlogId(b.id);
			t.setTitle(b.title);
			t.setRead(b.read);
			t.setComment(b.comments.size());
			t.setPubDate(b.time);
			t.setCategory(b.cat);
			t.setContent(b.text.length() > 60 ? b.text.substring(0, 60) : b.text);
			titles.add(t);
		}
		out.a("total", Integer.valueOf(owned.size()));
		out.a("titlelist", titles);
		return 0;
	}

	private int blog(UniAttribute in, UniAttribute out) {
		lng(in, "uin");
		BlogItem b = store.blog(integer(in, "blogid"));
		if (b == null) {
			return NOT_FOUND;
		}
		BlogInfo info = new BlogInfo();
		info.setUin(b.uin);
		info.setBlogId(b.id);
		info.setTitle(b.title);
		info.setContent(b.text);
		info.setCat(b.cat);
		info.setPubDate(b.time);
		info.setRead(b.read);
		info.setComment(b.comments.size());
		info.setAuthorId(b.uin);
		info.setAuthorName(store.nick(b.uin));
		out.a("blog", info);
		return 0;
	}

	/** A page of a blog's comments, newest first, each with its replies. */
	private int blogComments(UniAttribute in, UniAttribute out) {
		lng(in, "uin");
		BlogItem b = store.blog(integer(in, "blogid"));
		if (b == null) {
			return NOT_FOUND;
		}
		ArrayList<BlogComment> comments = new ArrayList<BlogComment>();
		for (Entry c : page(QZoneStore.newestFirst(b.comments), integer(in, "ps"), integer(in, "pn"))) {
			BlogComment bc = new BlogComment();
			bc.setBlogId(b.id);
			bc.setCmtId(Integer.parseInt(c.id));
			bc.setUserId(c.uin);
			bc.setUserName(store.nick(c.uin));
			bc.setContent(c.text);
			bc.setPubDate(c.time);
			bc.setReplyList(commentReplies(c.replies));
			bc.setReplyCount(c.replies.size());
			bc.setReplyListSize(c.replies.size());
			comments.add(bc);
		}
		out.a("total", Integer.valueOf(b.comments.size()));
		out.a("commentlist", comments);
		return 0;
	}

	private int addBlogComment(long me, UniAttribute in) {
		lng(in, "ownerid");
		BlogItem b = store.blog(integer(in, "blogid"));
		String content = str(in, "content");
		if (b == null) {
			return NOT_FOUND;
		}
		String id = String.valueOf(QZoneStore.nextNumber(b.comments));
		b.comments.add(QZoneStore.newEntry(id, me, store.stamp(), content));
		return 0;
	}

	private int addBlogReply(long me, UniAttribute in) {
		lng(in, "ownerid");
		BlogItem b = store.blog(integer(in, "blogid"));
		Entry c = b == null ? null : QZoneStore.find(b.comments, String.valueOf(integer(in, "commentid")));
		String content = str(in, "content");
		if (c == null) {
			return NOT_FOUND;
		}
		c.replies.add(QZoneStore.newEntry(store.newId("r"), me, store.stamp(), content));
		return 0;
	}

	// MessageServer

	private int message(UniAttribute in, UniAttribute out) {
		lng(in, "uin");
		MessageItem g = store.message(integer(in, "msgid"));
		if (g == null) {
			return NOT_FOUND;
		}
		GuestMessage m = new GuestMessage();
		m.msgid = g.id;
		m.userid = g.uin;
		m.username = store.nick(g.uin);
		m.content = g.text;
		m.pubdate = g.time;
		m.replylist = messageReplies(g.replies);
		m.replistsize = m.replylist.size();
		out.a("message", m);
		return 0;
	}

	private int addMessageReply(long me, UniAttribute in) {
		lng(in, "ownerid");
		integer(in, "archive");
		MessageItem g = store.message(integer(in, "messageid"));
		String content = str(in, "content");
		if (g == null) {
			return NOT_FOUND;
		}
		g.replies.add(QZoneStore.newEntry(store.newId("r"), me, store.stamp(), content));
		return 0;
	}

	// AlbumServer

	/** All of the user's albums, newest first; the app itself hides private ones from others. */
	private int albumList(UniAttribute in, UniAttribute out) {
		long uin = lng(in, "uin");
		List<AlbumItem> owned = new ArrayList<AlbumItem>();
		for (AlbumItem a : store.albums) {
			if (a.uin == uin) {
				owned.add(a);
			}
		}
		Collections.sort(owned, QZoneStore.NEWEST_FIRST);
		ArrayList<Album> list = new ArrayList<Album>();
		for (AlbumItem a : page(owned, integer(in, "ps"), integer(in, "pn"))) {
			List<PhotoItem> photos = QZoneStore.newestFirst(a.photos);
			Album album = new Album();
			album.setPrivacy(a.privacy);
			album.setUin(a.uin);
			album.setAlbumId(a.id);
			album.setTitle(a.title);
			album.setCover(photos.isEmpty() ? imageUrl("album/" + a.id, 's') : photoUrl(photos.get(0), 's'));
			album.setTotal(photos.size());
			album.setCreateTime(a.time);
			album.setUpdateTime(photos.isEmpty() ? a.time : photos.get(0).time);
			list.add(album);
		}
		out.a("total", Integer.valueOf(owned.size()));
		out.a("albumlist", list);
		return 0;
	}

	private int photoList(UniAttribute in, UniAttribute out) {
		lng(in, "uin");
		AlbumItem a = store.album(str(in, "albumid"));
		if (a == null) {
			return NOT_FOUND;
		}
		List<PhotoItem> photos = QZoneStore.newestFirst(a.photos);
		ArrayList<Photo> list = new ArrayList<Photo>();
		for (PhotoItem p : page(photos, integer(in, "ps"), integer(in, "pn"))) {
			list.add(photo(p));
		}
		out.a("total", Integer.valueOf(photos.size()));
		out.a("photolist", list);
		return 0;
	}

	/** A photo and a page of its comments, each with its replies. */
	private int photo(UniAttribute in, UniAttribute out) {
		lng(in, "muin");
		PhotoItem p = store.photo(str(in, "albumid"), str(in, "photoid"));
		if (p == null) {
			return NOT_FOUND;
		}
		ArrayList<PhotoCmt> comments = new ArrayList<PhotoCmt>();
		for (Entry c : page(QZoneStore.newestFirst(p.comments), integer(in, "ps"), integer(in, "pn"))) {
			PhotoCmt pc = new PhotoCmt();
			pc.setCommentUserId(c.uin);
			pc.setAlbumId(p.album.id);
			pc.setLargeLoc(p.id);
			pc.setSmallLoc(p.id);
			pc.setCommentId(Integer.parseInt(c.id));
			pc.setCommentTime(c.time);
			pc.setCommentContent(c.text);
			pc.setNickname(store.nick(c.uin));
			pc.setReplyNum(c.replies.size());
			ArrayList<PhotoReply> replies = new ArrayList<PhotoReply>();
			for (Entry r : c.replies) {
				PhotoReply pr = new PhotoReply();
				pr.setReplyUserId(r.uin);
				pr.setReplyTime(r.time);
				pr.setReplyContent(r.text);
				pr.setReplyNickname(store.nick(r.uin));
				replies.add(pr);
			}
			pc.setReplyList(replies);
			comments.add(pc);
		}
		out.a("photo", photo(p));
		out.a("commentlist", comments);
		return 0;
	}

	private int addPhotoComment(long me, UniAttribute in) {
		lng(in, "muin");
		PhotoItem p = store.photo(str(in, "albumid"), str(in, "photoid"));
		String content = str(in, "content");
		if (p == null) {
			return NOT_FOUND;
		}
		String id = String.valueOf(QZoneStore.nextNumber(p.comments));
		p.comments.add(QZoneStore.newEntry(id, me, store.stamp(), content));
		return 0;
	}

	private int addPhotoReply(long me, UniAttribute in) {
		lng(in, "muin");
		PhotoItem p = store.photo(str(in, "albumid"), str(in, "photoid"));
		Entry c = p == null ? null : QZoneStore.find(p.comments, String.valueOf(integer(in, "cmtid")));
		String content = str(in, "replyContent");
		if (c == null) {
			return NOT_FOUND;
		}
		c.replies.add(QZoneStore.newEntry(store.newId("r"), me, store.stamp(), content));
		return 0;
	}

	private Photo photo(PhotoItem p) {
		Photo photo = new Photo();
		photo.setUin(p.album.uin);
		photo.setAlbumId(p.album.id);
		photo.setPhotoId(p.id);
		photo.setTitle(p.title);
		photo.setDesc(p.desc);
		photo.setPubDate(p.time);
		photo.setThumbnail(photoUrl(p, 's'));
		photo.setUrl(photoUrl(p, 'b'));
		photo.setSmartSizeUrl(photoUrl(p, 'm'));
		photo.setAlbumName(p.album.title);
		photo.setAlbumNum(p.album.photos.size());
		photo.setCmtNum(p.comments.size());
		photo.setWidth(QZoneServer.imageWidth('b'));
		photo.setHeight(QZoneServer.imageHeight('b'));
		return photo;
	}

	// Shared pieces

	private ArrayList<CommentReply> commentReplies(List<Entry> replies) {
		ArrayList<CommentReply> list = new ArrayList<CommentReply>();
		for (Entry r : replies) {
			CommentReply cr = new CommentReply();
			cr.uin = r.uin;
			cr.nickname = store.nick(r.uin);
			cr.content = r.text;
			cr.pubdate = r.time;
			list.add(cr);
		}
		return list;
	}

	private ArrayList<MessageReply> messageReplies(List<Entry> replies) {
		ArrayList<MessageReply> list = new ArrayList<MessageReply>();
		for (Entry r : replies) {
			MessageReply mr = new MessageReply();
			mr.uin = r.uin;
			mr.nickname = store.nick(r.uin);
			mr.content = r.text;
			mr.pubdate = r.time;
			list.add(mr);
		}
		return list;
	}

	/** Page pn (from 1) of ps items; all items when ps is not positive. */
	private static <T> List<T> page(List<T> items, int ps, int pn) {
		if (ps <= 0) {
			return items;
		}
		int from = Math.max(pn, 1) * ps - ps;
		if (from >= items.size()) {
			return new ArrayList<T>();
		}
		return items.subList(from, Math.min(from + ps, items.size()));
	}

	private String portraitUrl(long uin) {
		return imageUrl("portrait/" + uin, 's');
	}

	private String photoUrl(PhotoItem p, char size) {
		return imageUrl("photo/" + p.album.id + "/" + p.id, size);
	}

	private String imageUrl(String key, char size) {
		return server.imageUrl(key, size);
	}

	// Parameters; a missing one throws.

	private static Object arg(UniAttribute in, String name) {
		Object v = in.b(name);
		if (v == null) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return v;
	}

	private static long lng(UniAttribute in, String name) {
		return ((Number) arg(in, name)).longValue();
	}

	private static int integer(UniAttribute in, String name) {
		return ((Number) arg(in, name)).intValue();
	}

	private static String str(UniAttribute in, String name) {
		return (String) arg(in, name);
	}
}
