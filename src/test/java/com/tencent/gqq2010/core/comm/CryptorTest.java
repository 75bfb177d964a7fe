/*
 * Builds a short request with one session key and checks that decrypting it with that key returns
 * its body. Decryption returns null both through a packer holding a different key and through a
 * plain Cryptor using the framing tests' default key.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

import org.junit.Test;

/**
 * An encrypted body opens only with its key.
 */
public class CryptorTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] OTHER = "fedcba9876543210".getBytes();

	@Test
	public void packetBodyOpensOnlyWithTheSessionKey() {
		ImMsgPkger client = new ImMsgPkger();
		client.sessionKey = KEY;
		byte[] pkt = client.buildShortRequest(10001L, (short) 1, (short) 5);

		byte[] body = client.decryptWithSessionKey(pkt);
		assertNotNull(body);
		// The short 5 comes back as the bytes 0 and 5, high byte first.
		assertArrayEquals(new byte[] { 0, 5 }, body);

		ImMsgPkger stranger = new ImMsgPkger();
		stranger.sessionKey = OTHER;
		assertNull(stranger.decryptWithSessionKey(pkt));
		// Decrypting the same body span directly with a key other than the session key also fails.
		assertNull(new Cryptor().decrypt(pkt, 14, pkt.length - ImMsg.OVERHEAD,
				"DEFAULT_KEY_HERE".getBytes()));
	}
}
