/*
 * Checks that ProfileAccess's file cache hands back what it stored: the anonymous subclass points
 * getBasePath into the per-test temporary folder, saveProfile writes a filled struct, and
 * loadProfile with the same uin must return a non-null struct equal to it.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cannon.Profile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A cannon struct goes through the qzone profile cache file and comes back equal. */
public class ProfileCacheTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void savedProfileLoadsBackEqual() {
    final File root = tmp.getRoot();
    ProfileAccess access = new ProfileAccess() {
      @Override
      String getBasePath(String baseFileName) {
        return new File(root, baseFileName).getPath();
      }
    };
    Profile profile = new Profile();
    // 4000000001 is above Integer.MAX_VALUE, so the uin needs more than 32 bits to survive the
    // save.
    profile.uin = 4000000001L;
    // The nickname mixes ASCII with non-ASCII characters, so strings with multibyte characters are
    // covered too.
    profile.nickname = "nick \u6635\u79f0";
    profile.gender = 1;
    profile.age = 30;
    profile.birthday = 19900101;
    profile.city = "Shenzhen";

    assertTrue(access.saveProfile(profile));
    Profile loaded = access.loadProfile(profile.uin);

    assertNotNull(loaded);
    assertEquals(profile, loaded);
  }
}
