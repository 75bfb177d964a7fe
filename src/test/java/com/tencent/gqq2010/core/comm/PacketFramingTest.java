/*
 * Builds LIST requests with ImMsgPkger and checks their frame. Each has a start byte, a header
 * that parseHeader reads back, a body that decrypts with DEFAULT_KEY into two unsigned 32-bit
 * versions, and an end byte. The other tests push such packets through a Buffer into
 * CommEngine.splitPackets the way a socket delivers them: two in one read, one over three reads,
 * and one after stray bytes. Each compares the output with what was built.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

import org.junit.Test;

/**
 * Requests built by ImMsgPkger, cut out of the byte stream by CommEngine.splitPackets and read
 * back.
 */
public class PacketFramingTest {
	private static final byte[] DEFAULT_KEY = "DEFAULT_KEY_HERE".getBytes();

	private final ImMsgPkger packer = new ImMsgPkger();
	/**
	 * Null handler and monitor are enough here because only splitPackets is called.
	 */
	private final CommEngine engine = new CommEngine(null, null);

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** What a server reads from a LIST request: the header, then the two versions in the body. */
	private void assertListRequest(byte[] pkt, short seq, long localVer, long superVer) {
		ImMsg head = new ImMsg();
		packer.parseHeader(head, pkt);
		// The header's length field counts the whole packet, including the start and end bytes.
		assertEquals(pkt.length, head.length);
		assertEquals(0x0608, head.version);
		assertEquals(0x54, head.command);
		assertEquals(seq, head.seq);
		assertEquals(10001L, head.uin);
		// The encrypted body starts at byte 14 and is OVERHEAD bytes shorter than the packet.
		byte[] body = new Cryptor().decrypt(pkt, 14, pkt.length - ImMsg.OVERHEAD, DEFAULT_KEY);
		assertNotNull(body);
		// The two versions take four bytes each, at offsets 0 and 4.
		assertEquals(localVer, PkgTools.readUInt(body, 0));
		assertEquals(superVer, PkgTools.readUInt(body, 4));
	}

	@Test
	public void packetHasHeaderBodyAndEndByte() {
		byte[] pkt = packer.buildListRequest(10001L, (short) 7, 5L, 9L);
		assertEquals(ImMsg.START, pkt[0]);
		assertEquals(ImMsg.END, pkt[pkt.length - 1]);
		assertEquals(0x54, packer.readCommand(pkt));
		assertListRequest(pkt, (short) 7, 5L, 9L);
	}

	@Test
	public void twoPacketsInOneRead() {
		byte[] a = packer.buildListRequest(10001L, (short) 1, 1L, 2L);
		byte[] b = packer.buildListRequest(10001L, (short) 2, 3L, 4L);
		Buffer buf = new Buffer();
		byte[] both = concat(a, b);
		buf.append(both, both.length);
		byte[][] pkgs = engine.splitPackets(buf);
		assertEquals(2, pkgs.length);
		assertArrayEquals(a, pkgs[0]);
		assertListRequest(pkgs[0], (short) 1, 1L, 2L);
		assertListRequest(pkgs[1], (short) 2, 3L, 4L);
		// Both packets come out whole and in order, and the buffer is left empty.
		assertEquals(0, buf.size());
	}

	@Test
	public void onePacketSplitAcrossReads() {
		byte[] a = packer.buildListRequest(10001L, (short) 3, 11L, 12L);
		Buffer buf = new Buffer();
		buf.append(a, 2);
		// With only 2 bytes buffered there is no whole packet, so null is returned. The bytes are
		// kept, since the third call succeeds.
		assertNull(engine.splitPackets(buf));
		byte[] rest = new byte[a.length - 2];
		System.arraycopy(a, 2, rest, 0, rest.length);
		// append copies only the first 10 bytes of rest, so 12 bytes are buffered, still short of
		// a packet.
		buf.append(rest, 10);
		assertNull(engine.splitPackets(buf));
		byte[] tail = new byte[rest.length - 10];
		System.arraycopy(rest, 10, tail, 0, tail.length);
		buf.append(tail, tail.length);
		byte[][] pkgs = engine.splitPackets(buf);
		assertEquals(1, pkgs.length);
		assertListRequest(pkgs[0], (short) 3, 11L, 12L);
	}

	@Test
	public void bytesBeforeAStartByteAreSkipped() {
		byte[] a = packer.buildListRequest(10001L, (short) 4, 0L, 0L);
		byte[] noisy = concat(new byte[] { 0x55, 0x00 }, a);
		Buffer buf = new Buffer();
		buf.append(noisy, noisy.length);
		byte[][] pkgs = engine.splitPackets(buf);
		assertEquals(1, pkgs.length);
		// The two leading bytes are dropped and the packet comes out byte for byte as built.
		assertArrayEquals(a, pkgs[0]);
	}
}
