/*
 * Drives CommEngine with two recording NetMonitors, one as the message handler and one as the net
 * monitor. It feeds the engine reply packets built with ImMsg the way a server would. fetchKey
 * sends GET_KEY as sequence 1 and answers it unencrypted; later replies are encrypted with KEY.
 * Each test checks where the decoded message lands: with the caller for its sequence, with the
 * handler for a push, or in the caller's failed list once a request goes unanswered past
 * TIMEOUT_TICKS timer ticks.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

import org.junit.Test;

import java.util.Vector;

/**
 * Replies reach the listener of the request with the same sequence, pushes go to the message
 * handler, and an unanswered request times out. Replies are built here the way a server would.
 */
public class ReplyRoutingTest {
	private static final long UIN = 10001L;
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	/**
	 * onMessage keeps decoded messages and onStateChanged keeps the commands reported as failed;
	 * the other two callbacks do nothing.
	 */
	static class Recorder implements NetMonitor {
		final Vector messages = new Vector();
		final Vector failed = new Vector();

		public void onMessage(ImMsg msg) {
			messages.addElement(msg);
		}

		public void onStateChanged(short cmd) {
			failed.addElement(Short.valueOf(cmd));
		}

		public void resetFailCount() {
		}

		public void onSocketError(int status, String message) {
		}
	}

	private final Recorder handler = new Recorder();
	private final Recorder monitor = new Recorder();
	private final CommEngine engine = new CommEngine(handler, monitor);

	private static byte[] reply(short cmd, short seq, byte[] body, byte[] key) {
		// A null key sends the body as is, which only the key reply uses.
		byte[] wire = key == null ? body : new Cryptor().encrypt(body, key);
		ImMsg msg = new ImMsg();
		msg.setBody(wire, wire.length);
		// The length field is the wire body plus ImMsg.OVERHEAD, and the version is the 0x0608
		// that LIST requests also carry.
		msg.setHeader((short) (wire.length + ImMsg.OVERHEAD), (short) 0x0608, cmd, seq, UIN, (byte) 0);
		return msg.toBytes();
	}

	private void receive(byte[] pkt) {
		// The whole packet arrives in one read.
		engine.onDataReceived(pkt, pkt.length, null);
	}

	/** Sends GET_KEY (sequence 1) and answers it with KEY. */
	private Recorder fetchKey() {
		Recorder caller = new Recorder();
		engine.requestKey(UIN, "lc", "seed", caller);
		// A 17-byte body: KEY in bytes 0 to 15 and a zero last byte.
		byte[] body = new byte[17];
		System.arraycopy(KEY, 0, body, 0, 16);
		receive(reply((short) 0x49, (short) 1, body, null));
		return caller;
	}

	@Test
	public void replyReachesTheListenerOfItsSequence() {
		Recorder caller = fetchKey();
		assertEquals(1, caller.messages.size());
		GetKeyEchoMsg echo = (GetKeyEchoMsg) caller.messages.elementAt(0);
		assertArrayEquals(KEY, echo.sessionKey);
		assertArrayEquals(KEY, engine.getPackerBuffer());
		assertEquals(0, handler.messages.size());
		// The key echo is connection-level, so the net monitor follows it too.
		assertEquals(1, monitor.messages.size());
	}

	@Test
	public void loginReplyFillsWhatTheLoginReads() {
		fetchKey();
		Recorder caller = new Recorder();
		// Login is the second request after fetchKey, so its reply below uses sequence 2.
		engine.login(UIN, "secret", (short) 10, (short) 0, "lc", null, null, caller);

		// The body is 77 bytes. It holds the uin at 0, zeros through byte 13, and 32 client-key
		// bytes from byte 14. The server time is at 46. At 50 come the bytes 2 and 1, a short 4,
		// and the session id 77 in bytes 54 to 57. At 58 come a byte 2 and a short 16, then KEY in
		// bytes 61 to 76, which ends the body exactly.
		byte[] body = new byte[4 + 2 + 4 + 2 + 2 + 32 + 4 + 1 + 7 + 19];
		int i = 0;
		PkgTools.writeUInt(body, i, UIN);
		i += 14;
		for (int k = 0; k < 32; k++) {
			body[i + k] = (byte) k;
		}
		i += 32;
		PkgTools.writeUInt(body, i, 1234567L);
		i += 4;
		body[i++] = 2;
		body[i++] = 1;
		PkgTools.writeShort(body, i, (short) 4);
		PkgTools.writeUInt(body, i + 2, 77L);
		i += 6;
		body[i++] = 2;
		PkgTools.writeShort(body, i, (short) 16);
		System.arraycopy(KEY, 0, body, i + 2, 16);
		receive(reply((short) 0x50, (short) 2, body, KEY));

		assertEquals(1, caller.messages.size());
		LoginEchoMsg echo = (LoginEchoMsg) caller.messages.elementAt(0);
		// Result 0 is read from a body whose only non-zero bytes are the ones written above.
		assertEquals(0, echo.getResult());
		assertEquals(1234567L, echo.serverTime);
		assertEquals(77L, echo.sessionId);
		assertArrayEquals(KEY, echo.serverKey);
		assertEquals(32, echo.clientKey.length);
	}

	@Test
	public void customFaceReplyKeepsTheFacesOfEveryBuddy() {
		fetchKey();
		Recorder caller = new Recorder();
		// Two buddies, so the reply lists two entries, again as sequence 2.
		engine.getBuddyState(new byte[] {1, 1}, new long[] {20002L, 20003L}, new byte[] {1, 1}, caller);

		// The body is 61 bytes. It holds a short 6 and a byte 1 at the front, and byte 8 holds the
		// entry count 2. Then comes one 19-byte entry per buddy, at bytes 9 and 28; the last 14
		// bytes stay zero.
		byte[] body = new byte[2 + 1 + 4 + 1 + 1 + 2 * (10 + 1 + 1 + 2 + 4 + 1) + 2 + 12];
		int i = 0;
		PkgTools.writeShort(body, i, (short) 6);
		body[i + 2] = 1;
		i += 8;
		body[i++] = 2;
		for (int k = 0; k < 2; k++) {
			PkgTools.writeUInt(body, i, 20002L + k);
			PkgTools.writeUInt(body, i + 4, 100L + k);
			PkgTools.writeShort(body, i + 8, (short) 1);
			i += 10;
			// Image type 1 for the first buddy and 3 for the second; imageTypes must keep this
			// order.
			body[i++] = (byte) (1 + 2 * k);
			body[i++] = 2;
			System.arraycopy(PkgTools.encodeString(k == 0 ? "a" : "b"), 0, body, i, 2);
			// Face sizes 11 and 22. i then skips the 2 name bytes, the 4 size bytes and one zero
			// byte.
			PkgTools.writeUInt(body, i + 2, 11L * (k + 1));
			i += 7;
		}
		receive(reply((short) 0x82, (short) 2, body, KEY));

		assertEquals(1, caller.messages.size());
		CustomFaceItem item = (CustomFaceItem) caller.messages.elementAt(0);
		assertArrayEquals(new long[] {20002L, 20003L}, item.uins);
		assertArrayEquals(new byte[] {1, 3}, item.imageTypes);
		assertArrayEquals(new String[] {"a", "b"}, item.faceNames);
		assertArrayEquals(new long[] {11L, 22L}, item.faceSizes);
	}

	@Test
	public void pushGoesToTheMessageHandler() {
		fetchKey();
		byte[] body = new byte[6];
		PkgTools.writeUInt(body, 0, 20002L);
		PkgTools.writeShort(body, 4, (short) 10);
		// Sequence 99 matches no pending request, so the packet is treated as a push. It reaches
		// the handler and the monitor, not a caller.
		receive(reply((short) 0x58, (short) 99, body, KEY));
		assertEquals(1, handler.messages.size());
		assertEquals(1, monitor.messages.size());
		UpdateStatEchoMsg push = (UpdateStatEchoMsg) handler.messages.elementAt(0);
		assertEquals(20002L, push.uin);
		assertEquals(10, push.status);
	}

	@Test
	public void pushBeforeAnyKeyIsReadWithTheDefaultKey() {
		byte[] body = new byte[6];
		PkgTools.writeUInt(body, 0, 20002L);
		PkgTools.writeShort(body, 4, (short) 10);
		// No key has been fetched yet; the push is encrypted with the same byte string the framing
		// tests decrypt with, and it is still decoded.
		receive(reply((short) 0x58, (short) 99, body, "DEFAULT_KEY_HERE".getBytes()));
		assertEquals(1, handler.messages.size());
		assertEquals(20002L, ((UpdateStatEchoMsg) handler.messages.elementAt(0)).uin);
	}

	@Test
	public void missingReplyTimesOut() {
		Recorder caller = new Recorder();
		engine.queryStatus((byte) 2, 0L, caller);
		// TIMEOUT_TICKS ticks alone do not fail the request. The failure comes on the next tick,
		// with the queried command 0x71, and one more tick adds nothing, so a request fails only
		// once.
		for (int i = 0; i < CommEngine.TIMEOUT_TICKS; i++) {
			engine.onTimer();
		}
		assertTrue(caller.failed.isEmpty());
		engine.onTimer();
		assertEquals(1, caller.failed.size());
		assertEquals(Short.valueOf((short) 0x71), caller.failed.elementAt(0));
		engine.onTimer();
		assertEquals(1, caller.failed.size());
	}
}
