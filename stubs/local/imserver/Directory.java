/*
 * Local replacement for the app's IM server (which cannot be had): the accounts, buddy groups,
 * buddies, remarks and chat groups it serves, read from a plain text data file at start.
 */
package local.imserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The server's data. The file holds blocks; a block starts with a line "[account UIN]" or
 * "[qgroup UIN]" and goes on with "key = value" lines. Lines starting with '#' and blank lines are
 * skipped; the file is UTF-8.
 * <p>
 * Account keys: password, nick, signature, face, age, gender (0 male, 1 female), level, allow (how
 * others may add this account: 0 anyone, 1 after verification, 2 nobody, 3 after answering the
 * profile field question with the field answer), "group.N = Name: uin uin ..." (buddy group N,
 * 0..15, with its buddies), "remark.UIN = text", "notice.N = TYPE: text" (a system notice sent
 * once at the next login, see Session.pushNotices), province (the number the app's condition
 * search sends for it), captcha (a verification code the login asks for, see Session.login),
 * and any profile field
 * read by name for the full profile (email, job, desc, address, company, homepage, mobile, phone,
 * college, occupation ...).
 * <p>
 * Chat group keys: code, name, owner, face, notice, intro, members (uins separated by blanks),
 * "card.UIN = text" (the group card a member shows in the group).
 * Changes made while running (new buddies, groups, remarks, signatures) stay in memory.
 */
public class Directory {

	/** One user. */
	public static class Account {
		public final long uin;
		public String password = "";
		public String nick = "";
		public String signature = "";
		public long signatureSeq = 1;
		public int face;
		public int age;
		public int gender;
		public int level;
		public int allow;
		/** Buddy group names by slot. */
		public final TreeMap<Integer, String> groups = new TreeMap<Integer, String>();
		/** Buddy uin to its group slot, in the order read. */
		public final LinkedHashMap<Long, Integer> buddies = new LinkedHashMap<Long, Integer>();
		public final HashMap<Long, String> remarks = new HashMap<Long, String>();
		public final HashMap<String, String> profile = new HashMap<String, String>();
		/**
		 * Sent as the list time; starts at the load time and grows with every change to the buddy
		 * list or the groups, so the app reloads a list it has cached.
		 */
		public long listVersion = System.currentTimeMillis() / 1000;

		Account(long uin) {
			this.uin = uin;
		}

		public String field(String key) {
			String v = profile.get(key);
			return v == null ? "" : v;
		}

		/** Buddies sorted by uin. */
		public List<Long> sortedBuddies() {
			List<Long> out = new ArrayList<Long>(buddies.keySet());
			Collections.sort(out);
			return out;
		}
	}

	/** One chat group. */
	public static class QGroup {
		public final long uin;
		public long code;
		public String name = "";
		public long owner;
		public int face;
		public String notice = "";
		public String intro = "";
		public final List<Long> members = new ArrayList<Long>();
		/** Group cards: the name a member shows in this group. */
		public final HashMap<Long, String> cards = new HashMap<Long, String>();
		public long msgSeq;

		QGroup(long uin) {
			this.uin = uin;
		}
	}

	public final TreeMap<Long, Account> accounts = new TreeMap<Long, Account>();
	public final TreeMap<Long, QGroup> qgroups = new TreeMap<Long, QGroup>();

	public static Directory load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return load(in);
		} finally {
			in.close();
		}
	}

	public static Directory load(InputStream in) throws IOException {
		Directory d = new Directory();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Account account = null;
		QGroup group = null;
		String line;
		int lineNo = 0;
		while ((line = r.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String[] head = line.substring(1, line.length() - 1).trim().split("\\s+");
				if (head.length != 2) {
					throw new IOException("line " + lineNo + ": bad block head " + line);
				}
				long uin = Long.parseLong(head[1]);
				account = null;
				group = null;
				if (head[0].equals("account")) {
					account = new Account(uin);
					d.accounts.put(uin, account);
				} else if (head[0].equals("qgroup")) {
					group = new QGroup(uin);
					d.qgroups.put(uin, group);
				} else {
					throw new IOException("line " + lineNo + ": unknown block " + head[0]);
				}
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0 || (account == null && group == null)) {
				throw new IOException("line " + lineNo + ": expected key = value in a block");
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (account != null) {
				setAccountKey(account, key, value);
			} else {
				setGroupKey(group, key, value);
			}
		}
		return d;
	}

	private static void setAccountKey(Account a, String key, String value) {
		if (key.equals("password")) {
			a.password = value;
		} else if (key.equals("nick")) {
			a.nick = value;
		} else if (key.equals("signature")) {
			a.signature = value;
		} else if (key.equals("face")) {
			a.face = Integer.parseInt(value);
		} else if (key.equals("age")) {
			a.age = Integer.parseInt(value);
		} else if (key.equals("gender")) {
			a.gender = Integer.parseInt(value);
		} else if (key.equals("level")) {
			a.level = Integer.parseInt(value);
		} else if (key.equals("allow")) {
			a.allow = Integer.parseInt(value);
		} else if (key.startsWith("group.")) {
			int slot = Integer.parseInt(key.substring(6));
			int colon = value.indexOf(':');
			String name = colon < 0 ? value : value.substring(0, colon).trim();
			a.groups.put(slot, name);
			if (colon >= 0) {
				for (String u : value.substring(colon + 1).trim().split("\\s+")) {
					if (u.length() > 0) {
						a.buddies.put(Long.parseLong(u), slot);
					}
				}
			}
		} else if (key.startsWith("remark.")) {
			a.remarks.put(Long.parseLong(key.substring(7)), value);
		} else {
			a.profile.put(key, value);
		}
	}

	private static void setGroupKey(QGroup g, String key, String value) {
		if (key.equals("code")) {
			g.code = Long.parseLong(value);
		} else if (key.equals("name")) {
			g.name = value;
		} else if (key.equals("owner")) {
			g.owner = Long.parseLong(value);
		} else if (key.equals("face")) {
			g.face = Integer.parseInt(value);
		} else if (key.equals("notice")) {
			g.notice = value;
		} else if (key.equals("intro")) {
			g.intro = value;
		} else if (key.startsWith("card.")) {
			g.cards.put(Long.parseLong(key.substring(5)), value);
		} else if (key.equals("members")) {
			for (String u : value.split("\\s+")) {
				if (u.length() > 0) {
					g.members.add(Long.parseLong(u));
				}
			}
		}
	}

	public Account account(long uin) {
		return accounts.get(uin);
	}

	/** A chat group by its uin or by its code. */
	public QGroup qgroup(long id) {
		QGroup g = qgroups.get(id);
		if (g != null) {
			return g;
		}
		for (QGroup q : qgroups.values()) {
			if (q.code == id) {
				return q;
			}
		}
		return null;
	}

	/** The chat groups the user is a member of, by uin. */
	public List<QGroup> groupsOf(long uin) {
		List<QGroup> out = new ArrayList<QGroup>();
		for (QGroup g : qgroups.values()) {
			if (g.members.contains(uin)) {
				out.add(g);
			}
		}
		return out;
	}

	/** The users that have uin in their buddy list. */
	public List<Account> watchersOf(long uin) {
		List<Account> out = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a.buddies.containsKey(uin)) {
				out.add(a);
			}
		}
		return out;
	}

	/** Accounts (not self) whose nick holds the text, ignoring case, or whose uin is the text. */
	public List<Account> findByNick(String text, long self) {
		String t = text.trim().toLowerCase();
		List<Account> out = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a.uin != self && (a.nick.toLowerCase().contains(t) || String.valueOf(a.uin).equals(t))) {
				out.add(a);
			}
		}
		return out;
	}
}
