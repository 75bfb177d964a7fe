package com.tencent.qq.jutil.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CryptorTest {
  private final byte[] key = "0123456789abcdef".getBytes();
  private final byte[] data = "cannon payload".getBytes();

  @Test
  public void decryptGivesBackWhatWasEncrypted() {
    Cryptor cryptor = new Cryptor();
    assertArrayEquals(data, cryptor.a(cryptor.b(data, key), key));
  }

  @Test
  public void wrongKeyFails() {
    Cryptor cryptor = new Cryptor();
    byte[] otherKey = "0123456789abcdeF".getBytes();
    assertNull(cryptor.a(cryptor.b(data, key), otherKey));
  }
}
