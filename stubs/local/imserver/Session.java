/*
 * Local replacement for the app's IM server (which cannot be had): one client connection, which
 * answers each request packet the way the app's reply parsers (ImMsgPkger) read it.
 */
package local.imserver;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Packets are framed, numbered and encrypted as the app does it (ImMsg, ImMsgPkger, Cryptor): the
 * key exchange (0x49) is always refused, so bodies are encrypted with the app's default key. A reply carries the command and sequence
 * of its request; pushes (0x56, 0x58, 0x65, 0x94, 0x95, 0x66) carry sequences of their own.
 * Requests the server does not serve get no reply, so the app's request times out quietly.
 */
class Session implements Runnable {
	private static final short VERSION = 1544;
	private static final byte[] DEFAULT_KEY = "DEFAULT_KEY_HERE".getBytes();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Entries per page of the paged lists. */
	private static final int LIST_PAGE = 50;
	private static final int STAT_PAGE = 30;
	private static final int INFO_PAGE = 20;
	private static final int SEARCH_PAGE = 10;
	/** Seconds between keep-alives the server asks for in energy-save mode. */
	private static final int FRUGAL_INTERVAL = 300;

	private final ImServer server;
	private final Directory dir;
	private final Socket socket;
	private final OutputStream out;
	private final ImMsgPkger packer = new ImMsgPkger();
	private final Cryptor cryptor = new Cryptor();

	long uin;
	int status = ImServer.OFFLINE;
	boolean loggedIn;
	/** Set once the client has loaded its list; pushes go out directly from then on. */
	volatile boolean ready;
	private short pushSeq = (short) RANDOM.nextInt();
	/** A login held until the account's verification code is answered, and its body. */
	private ImMsg heldLogin;
	private byte[] heldBody;
	private boolean verified;

	Session(ImServer server, Socket socket) throws IOException {
		this.server = server;
		this.dir = server.dir;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(
					new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int start = in.read();
				if (start < 0) {
					break;
				}
				if (start != ImMsg.START) {
					continue;
				}
				int len = in.readUnsignedShort();
				if (len < ImMsg.OVERHEAD) {
					continue;
				}
				byte[] pkt = new byte[len];
				pkt[0] = ImMsg.START;
				PkgTools.writeShort(pkt, 1, (short) len);
				in.readFully(pkt, 3, len - 3);
				if (pkt[len - 1] != ImMsg.END) {
					continue;
				}
				try {
					handle(pkt);
				} catch (RuntimeException e) {
					// a request too short for its command gets no reply
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			close();
		}
	}

	void close() {
		if (loggedIn) {
			loggedIn = false;
			server.loggedOut(this);
		}
		server.ended(this);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Another login with the same uin: 0x66 tells the client, then the connection ends. */
	void kickOff() {
		loggedIn = false;
		push((short) 0x66, null);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	// ---- sending ----

	private synchronized void write(byte[] pkt) {
		try {
			out.write(pkt);
			out.flush();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
	}

	/** A packet with the reply code; the body is encrypted unless it is the key exchange. */
	private byte[] frame(short cmd, short seq, byte replyCode, byte[] body) {
		if (replyCode == 0 && cmd != 0x49) {
			return packer.buildPacket(uin, seq, cmd, body == null ? 0 : body.length, body);
		}
		byte[] b = body;
		if (b != null && b.length > 0 && cmd != 0x49) {
			b = cryptor.encrypt(b, cmd == 0x8c || packer.sessionKey == null ? DEFAULT_KEY
					: packer.sessionKey);
		}
		int blen = b == null ? 0 : b.length;
		ImMsg m = new ImMsg();
		m.setHeader((short) (ImMsg.OVERHEAD + blen), VERSION, cmd, seq, uin, replyCode);
		m.setBody(b, blen);
		return m.toBytes();
	}

	private void reply(ImMsg req, byte[] body) {
		write(frame(req.command, req.seq, (byte) 0, body));
	}

	/** Reply code 1: the body is a plain error text. */
	private void replyError(ImMsg req, String text) {
		write(frame(req.command, req.seq, (byte) 1, PkgTools.encodeString(text)));
	}

	/** A packet the client did not ask for. */
	void push(short cmd, byte[] body) {
		short seq;
		synchronized (this) {
			pushSeq++;
			if (pushSeq == 0) {
				pushSeq = 1;
			}
			seq = pushSeq;
		}
		write(frame(cmd, seq, (byte) 0, body));
	}

	// ---- receiving ----

	private void handle(byte[] pkt) {
		short cmd = packer.readCommand(pkt);
		if (cmd == -1) {
			return;
		}
		ImMsg req = new ImMsg();
		packer.parseHeader(req, pkt);
		byte[] body = new byte[0];
		if (cmd == 0x49) {
			body = new byte[pkt.length - ImMsg.OVERHEAD];
			PkgTools.readBytes(pkt, 14, body, body.length);
		} else if (pkt.length > ImMsg.OVERHEAD) {
			body = cmd == 0x8c ? null : packer.decryptWithSessionKey(pkt);
			if (body == null) {
				body = cryptor.decrypt(pkt, 14, pkt.length - ImMsg.OVERHEAD, DEFAULT_KEY);
			}
			if (body == null) {
				return;
			}
		}
		if (cmd != 0x49 && cmd != 0x50 && cmd != 0x8c && cmd != 0x77 && !loggedIn) {
			return;
		}
		switch (cmd) {
		case 0x49:
			getKey(req);
			break;
		case 0x50:
			login(req, body);
			break;
		case 0x51:
			reply(req, null);
			logout();
			break;
		case 0x54:
			list(req, body);
			break;
		case 0x55:
			setStatus(req, body);
			break;
		case 0x57:
			reply(req, null);
			becomeReady();
			break;
		case 0x5a:
			userInfo(req, body);
			break;
		case 0x5b:
			searchByAge(req, body);
			break;
		case 0x5d:
			reply(req, null);
			break;
		case 0x5e:
			removeBuddy(req, body);
			break;
		case 0x65:
			clientToClient(body);
			break;
		case 0x98:
			videoCall(body);
			break;
		case 0x69:
			nicksAndFaces(req, body);
			break;
		case 0x6a:
			signatures(req, body);
			break;
		case 0x6b:
			remarks(req, body);
			break;
		case 0x6c:
			buddyGroups(req, body);
			break;
		case 0x6d:
			chatGroup(req, body);
			break;
		case 0x6f:
			searchOnline(req);
			break;
		case 0x70:
			groupStates(req, body);
			break;
		case 0x71:
			statuses(req, body);
			break;
		case 0x72:
			friendFlags(req, body);
			break;
		case 0x77:
			verification(body);
			break;
		case 0x78:
			searchByNick(req, body);
			break;
		case 0x8a:
			reply(req, pack().u8(0).u32(FRUGAL_INTERVAL).bytes());
			break;
		case 0x8b:
			reply(req, new byte[] { body.length > 0 ? body[0] : 0 });
			break;
		case 0x8c:
			write(frame(req.command, req.seq, (byte) 0, new byte[] { 0, 0 }));
			break;
		case 0x90:
			offlineFile(req, body);
			break;
		case 0x91:
			validateInfo(req, body);
			break;
		case 0x92:
			addQuestion(req, body);
			break;
		case 0x93:
			addFriend(req, body);
			break;
		default:
			break;
		}
	}

	// ---- login ----

	/**
	 * 0x49 carries the app's licence code, which this replacement has nothing to check against: it
	 * always refuses (reply code 1 with a text). Tests begin behind it, at the login.
	 */
	private void getKey(ImMsg req) {
		replyError(req, "授权码无效");
	}

	/**
	 * 0x50: the wanted status (2; the app passes it as CommEngine.login's client type), 0 (2), 10
	 * (2), count (2), login token (16), digest length (1), digest, TLVs. The digest is MD5 of the password as typed, or of its MD5 in Latin-1 when the
	 * app hashes the password before sending. An account with a captcha gets the verification
	 * picture (0x77 type 1) instead of the reply, which waits for the right answer (verification).
	 */
	private void login(ImMsg req, byte[] body) {
		uin = req.uin;
		int wanted = PkgTools.readShort(body, 0);
		int dlen = body[24] & 0xff;
		byte[] digest = new byte[dlen];
		PkgTools.readBytes(body, 25, digest, dlen);
		Directory.Account a;
		synchronized (dir) {
			a = dir.account(uin);
		}
		if (a == null) {
			loginRefused(req, "帐号不存在");
			return;
		}
		byte[] once = MD5.digestString(a.password);
		byte[] twice = MD5.digestBytes(once);
		if (!PkgTools.bytesEqual(digest, once, 16) && !PkgTools.bytesEqual(digest, twice, 16)) {
			loginRefused(req, "密码错误，请重新输入");
			return;
		}
		if (a.field("captcha").length() > 0 && !verified) {
			heldLogin = req;
			heldBody = body;
			push((short) 0x77, pack().u8(1).str16("请输入验证码").raw(picture()).bytes());
			return;
		}
		status = wanted == ImServer.AWAY || wanted == ImServer.INVISIBLE ? wanted : ImServer.ONLINE;
		byte[] clientKey = new byte[32];
		RANDOM.nextBytes(clientKey);
		byte[] serverKey = new byte[16];
		RANDOM.nextBytes(serverKey);
		byte[] token = new byte[16];
		RANDOM.nextBytes(token);
		byte[] ip = socket.getInetAddress().getAddress();
		Out o = pack().u32(uin).u16(VERSION).raw(ip).u16(socket.getPort()).u16(status)
				.raw(clientKey).u32(a.listVersion).u8(3);
		o.u8(1).u16(4).u32(RANDOM.nextInt() & 0x7fffffffL);
		o.u8(2).u16(serverKey.length).raw(serverKey);
		o.u8(3).u16(token.length).raw(token);
		reply(req, o.bytes());
		loggedIn = true;
		ready = false;
		server.loggedIn(this);
	}

	/**
	 * 0x77 type 2: the answer typed for the verification picture (2-byte length, text). The right
	 * one lets the held login go on; else type 2 with result 1 and a new picture.
	 */
	private void verification(byte[] body) {
		if (heldLogin == null) {
			return;
		}
		byte[] t = new byte[PkgTools.readShort(body, 1)];
		PkgTools.readBytes(body, 3, t, t.length);
		if (body[0] != 2 || !PkgTools.decodeString(t).equals(self().field("captcha"))) {
			push((short) 0x77, pack().u8(2).u8(1).raw(picture()).bytes());
			return;
		}
		verified = true;
		login(heldLogin, heldBody);
		heldLogin = null;
	}

	/** The verification picture with its 2-byte length: a plain placeholder, as big as the app shows it at density 1. */
	private static byte[] picture() {
		byte[] png = local.qzoneserver.PlaceholderPng.solid(133, 53, 0xc0c0c0);
		return pack().u16(png.length).raw(png).bytes();
	}

	/** Reply code 3: a text the app shows (2-byte length, UTF-16BE). */
	private void loginRefused(ImMsg req, String text) {
		byte[] t = PkgTools.encodeString(text);
		write(frame(req.command, req.seq, (byte) 3, pack().u16(t.length).raw(t).bytes()));
	}

	private void logout() {
		if (loggedIn) {
			loggedIn = false;
			ready = false;
			server.loggedOut(this);
		}
	}

	/** The client has its list: held pushes go out now, new ones directly. */
	private void becomeReady() {
		if (ready) {
			return;
		}
		List<ImServer.Push> held;
		synchronized (server) {
			ready = true;
			held = server.takeHeld(uin);
		}
		for (ImServer.Push p : held) {
			push(p.cmd, p.body);
		}
		pushNotices();
	}

	/**
	 * The account's system notices ("notice.N = TYPE: text" in the data), each sent once as a 0x56
	 * of that message type from the system account 10000, after which the server forgets it.
	 */
	private void pushNotices() {
		List<String> texts = new ArrayList<String>();
		synchronized (dir) {
			Directory.Account a = self();
			if (a == null) {
				return;
			}
			for (String key : new java.util.TreeSet<String>(a.profile.keySet())) {
				if (key.startsWith("notice.")) {
					texts.add(a.profile.remove(key));
				}
			}
		}
		long now = System.currentTimeMillis() / 1000;
		for (String t : texts) {
			int colon = t.indexOf(':');
			push((short) 0x56, pack().u16(Integer.parseInt(t.substring(0, colon).trim())).u32(now)
					.u32(10000).str16(t.substring(colon + 1).trim()).bytes());
		}
	}

	private Directory.Account self() {
		return dir.account(uin);
	}

	// ---- list and statuses ----

	/**
	 * 0x54: request = page (4), list time (4). Buddies are type 1 with the group slot in bits 2..5
	 * of the last byte, chat groups type 4. The reply's seq is the next page, 0 on the last.
	 */
	private void list(ImMsg req, byte[] body) {
		int page = (int) PkgTools.readUInt(body, 0);
		Out o = pack();
		synchronized (dir) {
			Directory.Account a = self();
			List<long[]> entries = new ArrayList<long[]>();
			for (Long b : a.sortedBuddies()) {
				entries.add(new long[] { b, 1, a.buddies.get(b) });
			}
			for (Directory.QGroup g : dir.groupsOf(uin)) {
				entries.add(new long[] { g.uin, 4, 0 });
			}
			int from = page * LIST_PAGE;
			int to = Math.min(entries.size(), from + LIST_PAGE);
			o.u8(0).u32(to < entries.size() ? page + 1 : 0).u32(a.listVersion);
			for (int i = from; i < to; i++) {
				long[] e = entries.get(i);
				o.u32(e[0]).u8((int) e[1]).u8((int) ((e[2] & 0x0f) << 2));
			}
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x71: request = type (1), last uin (4); the buddies above that uin in uin order. The parser
	 * needs a record, so a user without buddies gets its own. endFlag 1 on the last page, after
	 * which the held pushes go out.
	 */
	private void statuses(ImMsg req, byte[] body) {
		long after = PkgTools.readUInt(body, 1);
		List<Long> uins = new ArrayList<Long>();
		synchronized (dir) {
			for (Long b : self().sortedBuddies()) {
				if (b > after) {
					uins.add(b);
				}
			}
		}
		boolean last = uins.size() <= STAT_PAGE;
		if (!last) {
			uins = uins.subList(0, STAT_PAGE);
		}
		if (uins.isEmpty()) {
			uins.add(uin);
		}
		Out o = pack().u8(last ? 1 : 0).u16(uins.size());
		for (Long b : uins) {
			Session s = server.sessionOf(b);
			int st = b == uin ? status : server.statusOf(b);
			boolean on = st != ImServer.OFFLINE;
			byte[] ip = on && s != null ? s.socket.getInetAddress().getAddress() : new byte[4];
			Directory.Account a;
			synchronized (dir) {
				a = dir.account(b);
			}
			o.u32(b).u8(st).raw(ip).u16(on && s != null ? s.socket.getPort() : 0).u16(0)
					.u16(a == null ? 0 : a.face).raw(new byte[16]).u32(0).u16(0).u8(on ? 1 : 0);
		}
		reply(req, o.bytes());
		if (last) {
			becomeReady();
		}
	}

	// ---- buddy details ----

	/** 0x69: request = start index (2); next index (-1 on the last page), count, records. */
	private void nicksAndFaces(ImMsg req, byte[] body) {
		int from = PkgTools.readShort(body, 0) & 0xffff;
		Out o = pack();
		synchronized (dir) {
			List<Long> all = self().sortedBuddies();
			int to = Math.min(all.size(), from + INFO_PAGE);
			int count = Math.max(0, to - from);
			o.u16(to < all.size() ? to : -1).u16(count);
			for (int i = from; i < to; i++) {
				Directory.Account b = dir.account(all.get(i));
				byte[] nick = PkgTools.encodeString(b == null ? "" : cut(b.nick, 63));
				o.u32(all.get(i)).u32(b == null ? 0 : b.level).u16(b == null ? 0 : b.face)
						.u8(b == null ? 0 : b.age).u8(b == null ? 0 : b.gender).u8(nick.length)
						.raw(nick);
			}
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x6a: sub 3 = signatures of the listed uins whose signature changed since the given sequence
	 * (count (2), then uin (4) and sequence (4) each); sub 1 = set the own signature.
	 */
	private void signatures(ImMsg req, byte[] body) {
		int sub = body[0];
		if (sub == 3) {
			int count = PkgTools.readShort(body, 1);
			Out o = pack().u8(3).u8(0).u32(System.currentTimeMillis() / 1000);
			synchronized (dir) {
				for (int i = 0; i < count; i++) {
					long u = PkgTools.readUInt(body, 3 + i * 8);
					long seen = PkgTools.readUInt(body, 7 + i * 8);
					Directory.Account a = dir.account(u);
					if (a != null && a.signatureSeq != seen) {
						o.u32(u).u32(a.signatureSeq).str16(a.signature);
					}
				}
			}
			reply(req, o.bytes());
		} else if (sub == 1) {
			int len = PkgTools.readShort(body, 2);
			synchronized (dir) {
				Directory.Account a = self();
				a.signature = PkgTools.decodeString(body, 4, len);
				a.signatureSeq++;
			}
			reply(req, pack().u8(1).u8(0).bytes());
		}
	}

	/**
	 * 0x6b: sub 0 = a page of remarks (page number (1)); sub 3 = the remark of one uin; sub 1 =
	 * set a remark (type (1), uin (4), 0, length (2), text).
	 */
	private void remarks(ImMsg req, byte[] body) {
		int sub = body[0];
		if (sub == 0) {
			int page = body[1] & 0xff;
			Out o = pack().u8(0).u8(0);
			synchronized (dir) {
				Directory.Account a = self();
				List<Long> with = new ArrayList<Long>();
				for (Long b : a.sortedBuddies()) {
					if (a.remarks.containsKey(b)) {
						with.add(b);
					}
				}
				int to = Math.min(with.size(), (page + 1) * INFO_PAGE);
				for (int i = page * INFO_PAGE; i < to; i++) {
					remarkEntry(o, with.get(i), a.remarks.get(with.get(i)));
				}
			}
			reply(req, o.bytes());
		} else if (sub == 3) {
			long u = PkgTools.readUInt(body, 1);
			Out o = pack().u8(3);
			synchronized (dir) {
				String r = self().remarks.get(u);
				if (r != null) {
					remarkEntry(o, u, r);
				}
			}
			reply(req, o.bytes());
		} else if (sub == 1) {
			long u = PkgTools.readUInt(body, 2);
			int len = PkgTools.readShort(body, 7);
			String r = PkgTools.decodeString(body, 9, len);
			synchronized (dir) {
				if (r.length() == 0) {
					self().remarks.remove(u);
				} else {
					self().remarks.put(u, r);
				}
			}
			reply(req, pack().u8(1).u8(0).bytes());
		}
	}

	private static void remarkEntry(Out o, long u, String remark) {
		o.u32(u).u8(0).str16(remark);
		for (int i = 0; i < 6; i++) {
			o.u16(0);
		}
	}

	/**
	 * 0x72: sub 1 = a page of buddy flags from the index (2), next index -1 on the last page; sub 2
	 * = the flags of one uin. The server keeps no flags, so each is one zero byte.
	 */
	private void friendFlags(ImMsg req, byte[] body) {
		if (body[0] == 1) {
			int from = PkgTools.readShort(body, 1) & 0xffff;
			Out o = pack();
			synchronized (dir) {
				List<Long> all = self().sortedBuddies();
				int to = Math.min(all.size(), from + INFO_PAGE);
				o.u8(1).u16(to < all.size() ? to : -1).u8(1);
				for (int i = from; i < to; i++) {
					o.u32(all.get(i)).u8(0);
				}
			}
			reply(req, o.bytes());
		} else if (body[0] == 2) {
			reply(req, pack().u8(2).u32(PkgTools.readUInt(body, 1)).u8(0).bytes());
		}
	}

	/** 0x5a: request = type (2: 1 nick, 2 short, 3 full), uin (4). */
	private void userInfo(ImMsg req, byte[] body) {
		int type = PkgTools.readShort(body, 0);
		long u = PkgTools.readUInt(body, 2);
		Out o = pack().u16(type).u32(u);
		synchronized (dir) {
			Directory.Account a = dir.account(u);
			if (a == null || type < 1 || type > 3) {
				replyError(req, "用户不存在");
				return;
			}
			if (type == 1) {
				o.str16(a.nick);
			} else if (type == 2) {
				o.u16(a.face).u16(a.age).u16(a.gender).str16(a.nick).str16(a.signature);
			} else {
				o.str16(a.nick).str16(a.field("job")).str16(a.signature).str16(a.field("email"))
						.str16(a.field("address")).str16(a.field("address2")).u16(a.age)
						.u16(a.gender).str16(a.field("company")).str16(a.field("homepage"))
						.str16(a.field("homepage2")).str16(a.field("mobile"))
						.str16(a.field("phone")).str16(a.field("fax")).str16(a.field("home"))
						.str16(a.field("homeplace")).str16(a.field("home2"))
						.str16(a.field("important")).str16(a.field("interests")).u16(a.face)
						.str16(a.field("college")).str16(a.field("major"))
						.str16(a.field("work_company")).str16(a.field("work_dept"))
						.str16(a.field("occupation")).str16(a.field("position"))
						.u8(num(a.field("education"))).u8(num(a.field("blood")))
						.u8(num(a.field("marriage"))).str16(a.field("webpage"))
						.u8(num(a.field("zodiac"))).u8(num(a.field("chinese_zodiac")))
						.u8(num(a.field("show")));
			}
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x55: the own status (4; the app sends it through BuddyInfoProcessor.requestFaceIndex), length
	 * (2), data. Online, away and invisible are taken; buddies are told (0x58).
	 */
	private void setStatus(ImMsg req, byte[] body) {
		int wanted = (int) PkgTools.readUInt(body, 0);
		if (wanted == ImServer.ONLINE || wanted == ImServer.AWAY || wanted == ImServer.INVISIBLE) {
			status = wanted;
		}
		reply(req, null);
		server.pushStatus(uin);
	}

	// ---- buddy groups ----

	/**
	 * 0x6c, first byte the sub command, then the own uin (4): 0x1f = group names; 0x1b = new group
	 * (slot, name length (1), name); 0x1d = rename (the same); 0x10 = slot/kind pairs (count, then
	 * pairs), the kind being the group's place in the order, kept and sent back with the names;
	 * 0x0c = remove a group (slot), its buddies go to slot 0; 0xaa = move buddies (count (2), then
	 * uin (4) and slot (1) each).
	 */
	private void buddyGroups(ImMsg req, byte[] body) {
		int sub = body[0] & 0xff;
		Out o = pack().u8(sub);
		synchronized (dir) {
			Directory.Account a = self();
			switch (sub) {
			case 0x1f:
				o.u8(0).u32(a.listVersion).u16(a.groups.size());
				for (Map.Entry<Integer, String> g : a.groups.entrySet()) {
					o.u8(g.getKey()).u8(num(a.field("order." + g.getKey()))).str16(g.getValue());
				}
				break;
			case 0x1b:
			case 0x1d: {
				int slot = body[5];
				String name = PkgTools.decodeString(body, 7, body[6] & 0xff);
				if (slot < 0 || slot >= 16) {
					o.u8(1);
					break;
				}
				a.groups.put(slot, name);
				a.listVersion++;
				o.u8(0).u32(a.listVersion).u8(slot).u8(0);
				break;
			}
			case 0x10:
				for (int i = 0; i < body[5]; i++) {
					a.profile.put("order." + body[6 + i * 2], String.valueOf(body[7 + i * 2]));
				}
				a.listVersion++;
				o.u8(0).u32(a.listVersion);
				break;
			case 0x0c: {
				int slot = body[5];
				if (slot <= 0 || !a.groups.containsKey(slot)) {
					o.u8(1);
					break;
				}
				a.groups.remove(slot);
				for (Map.Entry<Long, Integer> b : a.buddies.entrySet()) {
					if (b.getValue() == slot) {
						b.setValue(0);
					}
				}
				a.listVersion++;
				o.u8(0).u32(a.listVersion).u8(slot);
				break;
			}
			case 0xaa: {
				int count = PkgTools.readShort(body, 5);
				for (int i = 0; i < count; i++) {
					long b = PkgTools.readUInt(body, 7 + i * 5);
					int slot = body[11 + i * 5];
					if (a.buddies.containsKey(b) && slot >= 0 && slot < 16) {
						a.buddies.put(b, slot);
					}
				}
				a.listVersion++;
				o.u8(0);
				break;
			}
			default:
				return;
			}
		}
		reply(req, o.bytes());
	}

	// ---- chat groups ----

	/**
	 * 0x6d, first byte the sub command: 4 = info and members of a group (uin (4)); 11 = online
	 * members (uin (4)); 12 = nicks of members (group (4), uins); 0x1a = a message to the group
	 * (group (4), length (2), content: 10 bytes of format, then the text), passed on to the other
	 * members as 0x94.
	 */
	private void chatGroup(ImMsg req, byte[] body) {
		int sub = body[0];
		long id = PkgTools.readUInt(body, 1);
		Directory.QGroup g;
		synchronized (dir) {
			g = dir.qgroup(id);
		}
		if (sub == 0x1a) {
			if (g != null && g.members.contains(uin)) {
				int len = PkgTools.readShort(body, 5) & 0xffff;
				byte[] content = new byte[Math.min(len, body.length - 7)];
				PkgTools.readBytes(body, 7, content, content.length);
				groupMessage(g, content);
			}
			return;
		}
		Out o = pack().u8(sub);
		if (g == null || !g.members.contains(uin)) {
			o.u8(1).raw(PkgTools.encodeString("群不存在"));
			reply(req, o.bytes());
			return;
		}
		synchronized (dir) {
			if (sub == 4) {
				o.u8(0).u32(g.code).u32(g.uin).u8(1).u32(g.owner).u8(0).u32(0).u32(0)
						.str16(g.name).u16(g.face).str16(g.notice).str16(g.intro);
				for (Long m : g.members) {
					o.u32(m).u8(m == g.owner ? 1 : 0);
				}
			} else if (sub == 11) {
				o.u8(0).u32(g.uin).u8(0);
				for (Long m : g.members) {
					if (server.statusOf(m) != ImServer.OFFLINE) {
						o.u32(m);
					}
				}
			} else if (sub == 12) {
				o.u8(0).u32(g.uin);
				for (int off = 5; off + 4 <= body.length; off += 4) {
					long m = PkgTools.readUInt(body, off);
					Directory.Account a = dir.account(m);
					if (a == null || !g.members.contains(m)) {
						continue;
					}
					o.u32(m).u16(a.face).u8(a.age).u8(a.gender).str16(a.nick).u32(0);
				}
			} else {
				return;
			}
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x70: count (2), then state (1) and group code (4) for each group; state 1 means the
	 * account takes the group's messages, 0 that it takes none (the login option "receive group
	 * messages" off).
	 */
	private void groupStates(ImMsg req, byte[] body) {
		int count = body.length < 2 ? 0 : PkgTools.readShort(body, 0);
		synchronized (dir) {
			for (int i = 0; i < count && 7 + i * 5 <= body.length; i++) {
				long code = PkgTools.readUInt(body, 3 + i * 5);
				if (body[2 + i * 5] == 1) {
					self().profile.remove("groupmask." + code);
				} else {
					self().profile.put("groupmask." + code, "1");
				}
			}
		}
		reply(req, null);
	}

	/**
	 * 0x94 to each other member that takes the group's messages: type 1, the sender's group card
	 * (its nick when it has none; length (1), text), size (2), group code (4),
	 * content type 0, sender (4), group uin (4), time (4), message number (4), content length (2),
	 * content as the sender sent it.
	 */
	private void groupMessage(Directory.QGroup g, byte[] content) {
		List<Long> to;
		Out o = pack();
		synchronized (dir) {
			Directory.Account a = self();
			String name = g.cards.get(uin);
			byte[] card = PkgTools.encodeString(cut(name != null ? name : a.nick, 63));
			g.msgSeq++;
			o.u8(1).u8(card.length).raw(card).u16(21 + content.length).u32(g.code).u8(0).u32(uin)
					.u32(g.uin).u32(System.currentTimeMillis() / 1000).u32(g.msgSeq)
					.u16(content.length).raw(content);
			to = new ArrayList<Long>();
			for (Long m : g.members) {
				Directory.Account ma = dir.account(m);
				if (ma == null || !ma.profile.containsKey("groupmask." + g.code)) {
					to.add(m);
				}
			}
		}
		byte[] push = o.bytes();
		for (Long m : to) {
			if (m != uin) {
				server.deliver(m, (short) 0x94, push);
			}
		}
	}

	// ---- messages ----

	/**
	 * 0x65: receiver (4), length (2), type (2), payload. Type 0 (buddy text) goes to the receiver
	 * as 0x56 with message type 10 from a buddy, 9 from someone else; type 0x0B (auto reply: a
	 * byte, then the text) as a 0x65 text with the sender's head; 0xA9 and 0xB5 (file notices) as
	 * 0x65 in the form the receiver reads (fileNotice, fileAction). Other types are not passed on.
	 */
	private void clientToClient(byte[] body) {
		long to = PkgTools.readUInt(body, 0);
		int len = PkgTools.readShort(body, 4) & 0xffff;
		if (len < 2 || 6 + len > body.length) {
			return;
		}
		int type = PkgTools.readShort(body, 6) & 0xffff;
		boolean known;
		boolean buddy;
		synchronized (dir) {
			Directory.Account r = dir.account(to);
			known = r != null;
			buddy = known && r.buddies.containsKey(uin);
		}
		if (!known) {
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		if (type == 0) {
			byte[] text = new byte[len - 2];
			PkgTools.readBytes(body, 8, text, text.length);
			server.deliver(to, (short) 0x56, pack().u16(buddy ? 10 : 9).u32(now).u32(uin)
					.u16(text.length).raw(text).bytes());
		} else if (type == 0xA9 || type == 0xB5) {
			byte[] payload = new byte[len - 2];
			PkgTools.readBytes(body, 8, payload, payload.length);
			byte[] file = type == 0xA9 ? fileNotice(payload) : fileAction(payload);
			if (file != null) {
				Out o = pack().u32(uin).u16(VERSION).u8(0).u8(0).u32(to).u32(0).raw(new byte[16])
						.u16(type).u16(0).u32(now).u16(0).u32(0);
				server.deliver(to, (short) 0x65, o.raw(new byte[5]).raw(file).bytes());
			}
		} else if (type == 0x0B && len > 3) {
			byte[] text = new byte[len - 3];
			PkgTools.readBytes(body, 9, text, text.length);
			Out o = pack().u32(uin).u16(VERSION).u8(0).u8(0).u32(to).u32(0).raw(new byte[16])
					.u16(0x0B).u16(0).u32(now).u16(0).u32(0);
			server.deliver(to, (short) 0x65, o.u32(now).u8(0).raw(text).bytes());
		}
	}

	/**
	 * 0x98 (video call data of the video engine): receiver (4), then the engine's bytes, which go
	 * to the receiver after the sender's uin; if the receiver is not online, the sender gets back
	 * the receiver's uin and 8 (not online).
	 */
	private void videoCall(byte[] body) {
		if (body.length < 5) {
			return;
		}
		long to = PkgTools.readUInt(body, 0);
		if (server.statusOf(to) == ImServer.OFFLINE) {
			server.deliver(uin, (short) 0x98, pack().u32(to).u8(8).bytes());
			return;
		}
		byte[] data = new byte[body.length - 4];
		PkgTools.readBytes(body, 4, data, data.length);
		server.deliver(to, (short) 0x98, pack().u32(uin).raw(data).bytes());
	}

	/**
	 * 0xA9 as sent (state, file uuid) to the form the receiver reads: sub type 1 (a file is on the
	 * file server), the state, an empty name, the uuid (length (1), bytes), an empty path.
	 */
	private static byte[] fileNotice(byte[] p) {
		if (p.length < 1) {
			return null;
		}
		byte[] uuid = new byte[p.length - 1];
		System.arraycopy(p, 1, uuid, 0, uuid.length);
		return pack().u8(1).u8(p[0]).u16(0).u8(uuid.length).raw(uuid).u16(0).bytes();
	}

	/**
	 * 0xB5 as sent (action, then per action: 1/5 offer: type, size (4), name length (2), name,
	 * file key; 2/6 answer: result, file key; 3/7 cancel: file key) to the form the receiver
	 * reads: session (2), action, then 1/5: name (length (2), text), key (length (1), bytes), type,
	 * size (4); 2/6: result, key; 3/7: key.
	 */
	private static byte[] fileAction(byte[] p) {
		if (p.length < 1) {
			return null;
		}
		int action = p[0];
		Out o = pack().u16(0).u8(action);
		if (action == 1 || action == 5) {
			int nameLen = PkgTools.readShort(p, 6) & 0xffff;
			byte[] name = new byte[nameLen];
			PkgTools.readBytes(p, 8, name, nameLen);
			byte[] key = new byte[p.length - 8 - nameLen];
			PkgTools.readBytes(p, 8 + nameLen, key, key.length);
			o.u16(nameLen).raw(name).u8(key.length).raw(key).u8(p[1]).u32(PkgTools.readUInt(p, 2));
		} else if (action == 2 || action == 6) {
			o.u8(p[1]).u8(p.length - 2).raw(java.util.Arrays.copyOfRange(p, 2, p.length));
		} else if (action == 3 || action == 7) {
			o.u8(p.length - 1).raw(java.util.Arrays.copyOfRange(p, 1, p.length));
		} else {
			return null;
		}
		return o.bytes();
	}

	// ---- offline files (0x90) ----

	/** The send signatures handed out to this connection (sub type 6). */
	private final List<String> fileSigs = new ArrayList<String>();

	/**
	 * 0x90, by its first byte: 6 asks for a send signature; 1 asks to upload a file (with that
	 * signature) and gets the file server's address, the file's uuid and the upload key; 2 sets a
	 * file's state (0: uploaded for the buddy it names, which holds only when the file server has
	 * all of it; 3: taken); 3 with type 6 asks where the file with a uuid is, and gets the address
	 * and read key; 3 with type 5 asks for a page of the uploaded files not yet taken that were
	 * sent to this user, from a start index. Every reply begins: sub type, own uin (4), name
	 * (length (2), text).
	 */
	private void offlineFile(ImMsg req, byte[] body) {
		local.fileserver.FileServer files;
		try {
			files = server.files();
		} catch (IOException e) {
			return;
		}
		int sub = body[0];
		if (sub == 6) {
			byte[] sig = new byte[16];
			RANDOM.nextBytes(sig);
			synchronized (fileSigs) {
				fileSigs.add(PkgTools.bytesToHex(sig));
			}
			reply(req, pack().u8(6).u32(uin).u16(0).u32(0).u16(sig.length).raw(sig).bytes());
		} else if (sub == 1) {
			int i = 5;
			int sigLen = PkgTools.readShort(body, i) & 0xffff;
			byte[] sig = java.util.Arrays.copyOfRange(body, i + 2, i + 2 + sigLen);
			i += 2 + sigLen;
			i += 2 + (PkgTools.readShort(body, i) & 0xffff);
			int type = PkgTools.readShort(body, i);
			long size = PkgTools.readUInt(body, i + 2);
			int nameLen = PkgTools.readShort(body, i + 6) & 0xffff;
			byte[] name = java.util.Arrays.copyOfRange(body, i + 8, i + 8 + nameLen);
			i += 8 + nameLen;
			byte[] md5 = java.util.Arrays.copyOfRange(body, i + 1, i + 1 + (body[i] & 0xff));
			boolean known;
			synchronized (fileSigs) {
				known = fileSigs.remove(PkgTools.bytesToHex(sig));
			}
			Out o = pack().u8(1).u32(uin).u16(name.length).raw(name);
			if (!known) {
				reply(req, o.u32(1).u32(0).u16(0).u16(0).u16(0).u32(0).bytes());
				return;
			}
			local.fileserver.FileServer.Entry e = files.add(uin, PkgTools.decodeString(name), md5,
					size, type);
			reply(req, o.u32(0).u32(files.ip()).u16(files.port()).u16(e.uuid.length).raw(e.uuid)
					.u16(e.uKey.length).raw(e.uKey).u32(size).bytes());
		} else if (sub == 2) {
			int state = body[1];
			int len = PkgTools.readShort(body, 6) & 0xffff;
			local.fileserver.FileServer.Entry e = files.find(
					java.util.Arrays.copyOfRange(body, 8, 8 + len));
			boolean ok = e != null && (state != 0 || e.owner == uin && e.complete());
			if (ok) {
				files.setState(e, state, PkgTools.readUInt(body, 2));
			}
			reply(req, pack().u8(2).u32(uin).u16(0).u32(ok ? 0 : 1).bytes());
		} else if (sub == 3 && body[1] == 6) {
			int len = PkgTools.readShort(body, 8) & 0xffff;
			local.fileserver.FileServer.Entry e = files.find(
					java.util.Arrays.copyOfRange(body, 10, 10 + len));
			if (e != null && !e.complete()) {
				e = null;
			}
			Out o = pack().u8(3).u32(uin).u16(0).u8(6).u32(0).u16(e == null ? 0 : 1).u16(0)
					.u16(1).u16(e == null ? 0 : 1).u8(0);
			if (e != null) {
				fileInfo(o, e, files);
			}
			reply(req, o.bytes());
		} else if (sub == 3 && body[1] == 5) {
			int start = PkgTools.readShort(body, 4) & 0xffff;
			List<local.fileserver.FileServer.Entry> waiting = files.waitingFor(uin);
			int end = Math.min(waiting.size(), start + FILE_PAGE);
			Out o = pack().u8(3).u32(uin).u16(0).u8(5).u32(0).u16(waiting.size()).u16(start)
					.u16(FILE_PAGE).u16(Math.max(0, end - start)).u8(end < waiting.size() ? 1 : 0);
			for (int i = start; i < end; i++) {
				fileInfo(o, waiting.get(i), files);
			}
			reply(req, o.bytes());
		}
	}

	/** Offline files listed in one page. */
	private static final int FILE_PAGE = 2;

	/** A file's entry in a 0x90 sub type 3 reply: where it is and how to read it. */
	private static void fileInfo(Out o, local.fileserver.FileServer.Entry e,
			local.fileserver.FileServer files) {
		byte[] name = PkgTools.encodeString(e.name);
		o.u32(e.owner).u16(name.length).raw(name).u16(e.fileKey.length).raw(e.fileKey)
				.u8(e.fileKey.length).raw(e.fileKey).u8(0).u16(0).u8(0).u32(e.size)
				.u32(e.time).u16(e.type).u32(e.time + 7 * 24 * 3600).u32(files.ip())
				.u16(e.uuid.length).raw(e.uuid).u16(e.rKey.length).raw(e.rKey);
	}

	// ---- search and adding buddies ----

	/** 0x78: 0, uin (4), nick (length (2), text), ...: users whose nick holds the text. */
	private void searchByNick(ImMsg req, byte[] body) {
		int len = PkgTools.readShort(body, 5);
		String text = PkgTools.decodeString(body, 7, len);
		Out o = pack();
		synchronized (dir) {
			List<Directory.Account> found = dir.findByNick(text, uin);
			o.u16(found.size());
			for (Directory.Account a : found) {
				o.u32(a.uin).str16(a.nick).str16(a.field("location")).u16(a.face);
			}
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x5b: age range (2), gender (2), area (2), each the index the app's condition lists give it:
	 * ages <16, 16-22, 22-30, 30-40, >40; genders 0/1 as in the profile; area the profile's
	 * province. Users other than self that match all three, up to a page.
	 */
	private void searchByAge(ImMsg req, byte[] body) {
		int ageRange = PkgTools.readShort(body, 0);
		int gender = PkgTools.readShort(body, 2);
		int area = PkgTools.readShort(body, 4);
		int[] ageFrom = { 0, 16, 22, 30, 40 };
		Out o = pack();
		synchronized (dir) {
			int n = 0;
			for (Directory.Account a : dir.accounts.values()) {
				if (a.uin == uin || a.gender != gender || !a.field("province").equals("" + area)
						|| ageRange < 0 || ageRange >= ageFrom.length || a.age < ageFrom[ageRange]
						|| (ageRange + 1 < ageFrom.length && a.age >= ageFrom[ageRange + 1])
						|| n++ >= SEARCH_PAGE) {
					continue;
				}
				o.u32(a.uin).u16(a.face).u16(a.age).u16(a.gender).str16(a.nick)
						.str16(a.field("location"));
			}
		}
		reply(req, o.bytes());
	}

	/** 0x6f: the users online now (other than self). */
	private void searchOnline(ImMsg req) {
		List<Directory.Account> found = new ArrayList<Directory.Account>();
		synchronized (dir) {
			for (Directory.Account a : dir.accounts.values()) {
				if (a.uin != uin && server.statusOf(a.uin) != ImServer.OFFLINE
						&& found.size() < SEARCH_PAGE) {
					found.add(a);
				}
			}
		}
		Out o = pack().u16(found.size());
		for (Directory.Account a : found) {
			o.u32(a.uin).u8(server.statusOf(a.uin)).u8(a.gender).u16(a.face).str16(a.nick)
					.u8(a.age);
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x91: uin (4): how that user takes add requests; 0x99 for an unknown uin. A user that has
	 * asked to add the requester may be added at once (0).
	 */
	private void validateInfo(ImMsg req, byte[] body) {
		long u = PkgTools.readUInt(body, 0);
		Directory.Account a;
		boolean asked;
		synchronized (dir) {
			a = dir.account(u);
			asked = self().profile.containsKey("pending." + u);
		}
		Out o = pack().u32(u);
		if (a == null) {
			o.u8(0x99);
		} else {
			o.u8(0).u8(asked ? 0 : a.allow);
		}
		reply(req, o.bytes());
	}

	/** 0x92: 7, 0 (2), uin (4): the question that user asks (result 0 and the text, or 1). */
	private void addQuestion(ImMsg req, byte[] body) {
		String question;
		synchronized (dir) {
			Directory.Account a = dir.account(PkgTools.readUInt(body, 3));
			question = a == null ? "" : a.field("question");
		}
		Out o = pack().u8(body[0]).u16(0);
		if (question.length() == 0) {
			o.u8(1);
		} else {
			byte[] t = PkgTools.encodeString(cut(question, 127));
			o.u8(0).u8(t.length).raw(t);
		}
		reply(req, o.bytes());
	}

	/**
	 * 0x93: type (1), uin (4), data. Type 0 adds a user that lets anyone add, or accepts the
	 * pending request of uin: each is added to the other's list and uin gets a 0x95 notice (43).
	 * Types 1 and 2 send a request text to a user that wants verification, as a 0x95 notice (41),
	 * or the answer to a user that asks a question: the right answer adds at once (reply type 3).
	 * Type 16 accepts a pending request from uin, which adds each to the other's list. Added
	 * buddies go into group slot 0. Reply: type, uin, result (0, or 1 with a text).
	 */
	private void addFriend(ImMsg req, byte[] body) {
		int type = body[0] & 0xff;
		long u = PkgTools.readUInt(body, 1);
		String refused = null;
		byte[] notice = null;
		synchronized (dir) {
			Directory.Account me = self();
			Directory.Account other = dir.account(u);
			if (other == null || u == uin) {
				refused = "用户不存在";
			} else if (type == 0) {
				if (me.profile.remove("pending." + u) != null) {
					addBuddy(me, u);
					addBuddy(other, uin);
					notice = pack().u32(uin).u16(43).u8(0).bytes();
				} else if (other.allow != 0) {
					refused = "对方需要验证";
				} else {
					addBuddy(me, u);
				}
			} else if (type == 1 || type == 2) {
				byte[] text = new byte[body.length - 5];
				PkgTools.readBytes(body, 5, text, text.length);
				if (other.allow == 2) {
					refused = "对方拒绝被加为好友";
				} else if (other.allow == 0) {
					addBuddy(me, u);
				} else if (other.allow == 3) {
					if (PkgTools.decodeString(text).trim().equals(other.field("answer"))) {
						addBuddy(me, u);
						type = 3;
					} else {
						refused = "回答错误";
					}
				} else {
					other.profile.put("pending." + uin, "1");
					if (text.length > 254) {
						text = PkgTools.encodeString(cut(PkgTools.decodeString(text), 127));
					}
					notice = pack().u32(uin).u16(41).u8(text.length).raw(text).bytes();
					refused = "请求已发送，请等待对方验证";
				}
			} else if (type == 16) {
				if (me.profile.remove("pending." + u) == null) {
					refused = "没有对方的请求";
				} else {
					addBuddy(me, u);
					addBuddy(other, uin);
				}
			} else {
				return;
			}
		}
		if (notice != null) {
			server.deliver(u, (short) 0x95, notice);
		}
		Out o = pack().u8(type).u32(u);
		if (refused == null) {
			o.u8(0);
		} else {
			byte[] t = PkgTools.encodeString(cut(refused, 127));
			o.u8(1).u8(t.length).raw(t);
		}
		reply(req, o.bytes());
	}

	/** 0x5e: uin (4): takes that buddy (and its remark) off the own list. */
	private void removeBuddy(ImMsg req, byte[] body) {
		long u = PkgTools.readUInt(body, 0);
		synchronized (dir) {
			Directory.Account a = self();
			if (a.buddies.remove(u) != null) {
				a.remarks.remove(u);
				a.listVersion++;
			}
		}
		reply(req, null);
	}

	private static void addBuddy(Directory.Account a, long buddy) {
		if (!a.buddies.containsKey(buddy)) {
			if (!a.groups.containsKey(0)) {
				a.groups.put(0, "");
			}
			a.buddies.put(buddy, 0);
			a.listVersion++;
		}
	}

	// ---- helpers ----

	private static String cut(String s, int max) {
		return s.length() <= max ? s : s.substring(0, max);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Out pack() {
		return new Out();
	}

	/** A reply body: big-endian numbers, texts as UTF-16BE after a 2-byte length. */
	static class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		Out u8(int v) {
			buf.write(v);
			return this;
		}

		Out u16(int v) {
			return u8(v >> 8).u8(v);
		}

		Out u32(long v) {
			return u16((int) (v >> 16)).u16((int) v);
		}

		Out raw(byte[] b) {
			buf.write(b, 0, b.length);
			return this;
		}

		Out str16(String s) {
			byte[] b = PkgTools.encodeString(s);
			return u16(b.length).raw(b);
		}

		byte[] bytes() {
			return buf.toByteArray();
		}
	}
}
