// Local replacement for the app's QZone server (which cannot be had): the data it serves. Read
// from a plain text data file; what the app adds is kept in memory, so the next read shows it.
package local.qzoneserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, moods, blogs, guest-book messages and albums with photos, each with its comments and
 * replies. The data file holds one record per line, "kind | key=value | key=value ...", in the
 * order the records refer to each other (a comment after its mood, a photo after its album).
 * Blank lines and lines starting with '#' are skipped; a value cannot hold '|'.
 */
final class QZoneStore {

	/** Anything with a time, in seconds since 1970. */
	static class Item {
		int time;
	}

	/** Newest first. */
	static final Comparator<Item> NEWEST_FIRST = new Comparator<Item>() {
		@Override
		public int compare(Item x, Item y) {
			return x.time > y.time ? -1 : (x.time < y.time ? 1 : 0);
		}
	};

	/** A copy of the items, newest first. */
	static <T extends Item> List<T> newestFirst(List<T> items) {
		List<T> list = new ArrayList<T>(items);
		Collections.sort(list, NEWEST_FIRST);
		return list;
	}

	static final class User {
		long uin;
		String nick = "";
		String qzoneName = "";
		String password = "";
		byte vip;
		byte gender;
		byte age;
		int birthday;
		String birthdayStr = "";
		byte astro;
		byte marriage;
		String country = "";
		String province = "";
		String city = "";
		List<Long> friends = new ArrayList<Long>();
	}

	/** A comment or a reply; comments hold their replies. */
	static final class Entry extends Item {
		String id;
		long uin;
		String text;
		List<Entry> replies = new ArrayList<Entry>();
	}

	static final class MoodItem extends Item {
		String id;
		long uin;
		int emotion;
		String text;
		/** Key of the photo posted with the mood, or empty. */
		String photoKey = "";
		List<Entry> comments = new ArrayList<Entry>();
	}

	static final class BlogItem extends Item {
		int id;
		long uin;
		String title;
		String cat = "";
		String text;
		int read;
		List<Entry> comments = new ArrayList<Entry>();
	}

	static final class MessageItem extends Item {
		int id;
		/** Whose guest book the message is in. */
		long owner;
		/** Who wrote it. */
		long uin;
		String text;
		List<Entry> replies = new ArrayList<Entry>();
	}

	static final class AlbumItem extends Item {
		String id;
		long uin;
		String title;
		byte privacy = 1;
		List<PhotoItem> photos = new ArrayList<PhotoItem>();
	}

	static final class PhotoItem extends Item {
		String id;
		AlbumItem album;
		String title = "";
		String desc = "";
		/** The uploaded bytes, or null for a photo of the data file (served as a placeholder). */
		byte[] picture;
		List<Entry> comments = new ArrayList<Entry>();
	}

	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final List<MoodItem> moods = new ArrayList<MoodItem>();
	final List<BlogItem> blogs = new ArrayList<BlogItem>();
	final List<MessageItem> messages = new ArrayList<MessageItem>();
	final List<AlbumItem> albums = new ArrayList<AlbumItem>();
	/** Session ids handed out by login, by uin. */
	final Map<Long, String> sessions = new HashMap<Long, String>();

	private int nextId = 1;
	/** The latest time of any item; stamp() hands out later ones. */
	private int lastStamp;

	static QZoneStore load(File dataFile) throws IOException {
		QZoneStore store = new QZoneStore();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
		try {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				try {
					store.addRecord(line);
				} catch (RuntimeException e) {
					throw new IOException(dataFile + ":" + lineNo + ": " + e.getMessage(), e);
				}
			}
		} finally {
			in.close();
		}
		return store;
	}

	private void addRecord(String line) {
		String[] parts = line.split("\\|");
		String kind = parts[0].trim();
		Map<String, String> f = new HashMap<String, String>();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("expected key=value, got \"" + part + "\"");
			}
			f.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		if (kind.equals("user")) {
			User u = new User();
			u.uin = num(f, "uin");
			u.nick = opt(f, "nick", String.valueOf(u.uin));
			u.qzoneName = opt(f, "qzone", u.nick);
			u.password = opt(f, "password", "");
			u.vip = (byte) optInt(f, "vip");
			u.gender = (byte) optInt(f, "gender");
			u.age = (byte) optInt(f, "age");
			u.birthday = optInt(f, "birthday");
			u.birthdayStr = opt(f, "birthdaystr", "");
			u.astro = (byte) optInt(f, "astro");
			u.marriage = (byte) optInt(f, "marriage");
			u.country = opt(f, "country", "");
			u.province = opt(f, "province", "");
			u.city = opt(f, "city", "");
			String friends = opt(f, "friends", "");
			for (String s : friends.split(",")) {
				if (s.trim().length() > 0) {
					u.friends.add(Long.valueOf(s.trim()));
				}
			}
			users.put(u.uin, u);
		} else if (kind.equals("mood")) {
			MoodItem m = new MoodItem();
			m.id = req(f, "id");
			m.uin = num(f, "uin");
			m.time = time(f);
			m.emotion = optInt(f, "emotion");
			m.text = req(f, "text");
			m.photoKey = opt(f, "photo", "");
			moods.add(m);
		} else if (kind.equals("moodcomment")) {
			MoodItem m = mood(req(f, "mood"));
			need(m, "mood " + f.get("mood"));
			m.comments.add(entry(f, req(f, "id")));
		} else if (kind.equals("moodreply")) {
			MoodItem m = mood(req(f, "mood"));
			need(m, "mood " + f.get("mood"));
			Entry c = find(m.comments, req(f, "comment"));
			need(c, "comment " + f.get("comment"));
			c.replies.add(entry(f, opt(f, "id", newId("r"))));
		} else if (kind.equals("blog")) {
			BlogItem b = new BlogItem();
			b.id = (int) num(f, "id");
			b.uin = num(f, "uin");
			b.time = time(f);
			b.title = req(f, "title");
			b.cat = opt(f, "cat", "");
			b.text = req(f, "text");
			b.read = optInt(f, "read");
			blogs.add(b);
		} else if (kind.equals("blogcomment")) {
			BlogItem b = blog((int) num(f, "blog"));
			need(b, "blog " + f.get("blog"));
			b.comments.add(entry(f, String.valueOf(num(f, "id"))));
		} else if (kind.equals("blogreply")) {
			BlogItem b = blog((int) num(f, "blog"));
			need(b, "blog " + f.get("blog"));
			Entry c = find(b.comments, String.valueOf(num(f, "comment")));
			need(c, "comment " + f.get("comment"));
			c.replies.add(entry(f, opt(f, "id", newId("r"))));
		} else if (kind.equals("message")) {
			MessageItem g = new MessageItem();
			g.id = (int) num(f, "id");
			g.owner = num(f, "owner");
			g.uin = num(f, "uin");
			g.time = time(f);
			g.text = req(f, "text");
			messages.add(g);
		} else if (kind.equals("messagereply")) {
			MessageItem g = message((int) num(f, "message"));
			need(g, "message " + f.get("message"));
			g.replies.add(entry(f, opt(f, "id", newId("r"))));
		} else if (kind.equals("album")) {
			AlbumItem a = new AlbumItem();
			a.id = req(f, "id");
			a.uin = num(f, "uin");
			a.title = req(f, "title");
			a.time = time(f);
			a.privacy = (byte) optInt(f, "privacy", 1);
			albums.add(a);
		} else if (kind.equals("photo")) {
			AlbumItem a = album(req(f, "album"));
			need(a, "album " + f.get("album"));
			PhotoItem p = new PhotoItem();
			p.id = req(f, "id");
			p.album = a;
			p.time = time(f);
			p.title = opt(f, "title", "");
			p.desc = opt(f, "desc", "");
			a.photos.add(p);
		} else if (kind.equals("photocomment")) {
			PhotoItem p = photo(req(f, "album"), req(f, "photo"));
			need(p, "photo " + f.get("photo"));
			p.comments.add(entry(f, String.valueOf(num(f, "id"))));
		} else if (kind.equals("photoreply")) {
			PhotoItem p = photo(req(f, "album"), req(f, "photo"));
			need(p, "photo " + f.get("photo"));
			Entry c = find(p.comments, String.valueOf(num(f, "comment")));
			need(c, "comment " + f.get("comment"));
			c.replies.add(entry(f, opt(f, "id", newId("r"))));
		} else {
			throw new IllegalArgumentException("unknown record kind \"" + kind + "\"");
		}
	}

	private Entry entry(Map<String, String> f, String id) {
		Entry e = new Entry();
		e.id = id;
		e.uin = num(f, "uin");
		e.time = time(f);
		e.text = req(f, "text");
		return e;
	}

	/** The record's time in seconds since 1970. */
	private int time(Map<String, String> f) {
		int t = (int) num(f, "time");
		lastStamp = Math.max(lastStamp, t);
		return t;
	}

	/**
	 * The time for an item the app adds: now, or one second after the latest item if that is not
	 * earlier, so each addition is newer than everything before it.
	 */
	int stamp() {
		int t = (int) (System.currentTimeMillis() / 1000L);
		if (t <= lastStamp) {
			t = lastStamp + 1;
		}
		lastStamp = t;
		return t;
	}

	private static String req(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	private static String opt(Map<String, String> f, String key, String dflt) {
		String v = f.get(key);
		return v == null ? dflt : v;
	}

	private static long num(Map<String, String> f, String key) {
		return Long.parseLong(req(f, key));
	}

	private static int optInt(Map<String, String> f, String key) {
		return optInt(f, key, 0);
	}

	private static int optInt(Map<String, String> f, String key, int dflt) {
		String v = f.get(key);
		return v == null ? dflt : Integer.parseInt(v);
	}

	private static void need(Object found, String what) {
		if (found == null) {
			throw new IllegalArgumentException(what + " is not defined above");
		}
	}

	// Look-ups; null when there is no such item.

	String nick(long uin) {
		User u = users.get(uin);
		return u == null ? String.valueOf(uin) : u.nick;
	}

	MoodItem mood(String id) {
		for (MoodItem m : moods) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	BlogItem blog(int id) {
		for (BlogItem b : blogs) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	MessageItem message(int id) {
		for (MessageItem g : messages) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	AlbumItem album(String id) {
		for (AlbumItem a : albums) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	PhotoItem photo(String albumId, String photoId) {
		AlbumItem a = album(albumId);
		if (a != null) {
			for (PhotoItem p : a.photos) {
				if (p.id.equals(photoId)) {
					return p;
				}
			}
		}
		return null;
	}

	static Entry find(List<Entry> entries, String id) {
		for (Entry e : entries) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	// Additions from the app.

	/** A string id with the prefix not yet used by any item. */
	String newId(String prefix) {
		while (true) {
			String id = prefix + "n" + (nextId++);
			if (mood(id) == null && album(id) == null && !photoIdUsed(id)) {
				return id;
			}
		}
	}

	private boolean photoIdUsed(String id) {
		for (AlbumItem a : albums) {
			for (PhotoItem p : a.photos) {
				if (p.id.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** One above the largest numeric id among the entries. */
	static int nextNumber(List<Entry> entries) {
		int max = 0;
		for (Entry e : entries) {
			max = Math.max(max, Integer.parseInt(e.id));
		}
		return max + 1;
	}

	static Entry newEntry(String id, long uin, int time, String text) {
		Entry e = new Entry();
		e.id = id;
		e.uin = uin;
		e.time = time;
		e.text = text;
		return e;
	}

	MoodItem addMood(long uin, int emotion, String text, String photoKey, int time) {
		MoodItem m = new MoodItem();
		m.id = newId("m");
		m.uin = uin;
		m.time = time;
		m.emotion = emotion;
		m.text = text;
		m.photoKey = photoKey;
		moods.add(m);
		return m;
	}

	/** The album uploads go to: the user's album with id "mobile<uin>", made on first use. */
	AlbumItem uploadAlbum(long uin, int time) {
		String id = "mobile" + uin;
		AlbumItem a = album(id);
		if (a == null) {
			a = new AlbumItem();
			a.id = id;
			a.uin = uin;
			a.title = "Mobile uploads";
			a.time = time;
			albums.add(a);
		}
		return a;
	}

	PhotoItem addPhoto(AlbumItem a, String title, String desc, int time) {
		PhotoItem p = new PhotoItem();
		p.id = newId("p");
		p.album = a;
		p.time = time;
		p.title = title;
		p.desc = desc;
		a.photos.add(p);
		return p;
	}
}
