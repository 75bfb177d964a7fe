// Replacement for outside code: stands in for the vendor's cipher utility
// (com.tencent.qq.jutil.crypto.Cryptor), which no package registry serves. Written from the
// callers, on the JDK's AES; it does not interoperate with the original.
package com.tencent.qq.jutil.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with a 16-byte key (AES-128 in GCM mode; the output is a 12-byte random nonce followed
 * by the ciphertext and its 16-byte tag). Decrypting with another key, or data that was altered,
 * gives null.
 */
public class Cryptor {
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Decrypts; null if the key is wrong or the data is not what b produced. */
	public byte[] a(byte[] data, byte[] key) {
		if (data == null || key == null || data.length < NONCE_LENGTH) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
			return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Encrypts; null if the key is not a valid AES key. */
	public byte[] b(byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
			byte[] out = new byte[NONCE_LENGTH + cipher.getOutputSize(data.length)];
			System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
			cipher.doFinal(data, 0, data.length, out, NONCE_LENGTH);
			return out;
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
