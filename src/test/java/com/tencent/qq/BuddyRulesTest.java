/*
 * Checks two rules under the buddy jobs: search matching on pinyin initials, and the group screen
 * refusing an empty name. Before each test, the setup calls MainScreensTest's core method on a
 * fresh instance; ImLoginTest.stop runs after each test.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.SearchDBTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the buddy jobs rest on, with the core set up as MainScreensTest does it. */
@RunWith(RobolectricTestRunner.class)
public class BuddyRulesTest {
    @Before
    public void core() throws Exception {
        new MainScreensTest().core();
    }

    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    /** The search matches the pinyin initials of a Chinese nickname or remark, and their text. */
    @Test
    public void searchMatchesPinyinInitials() {
        // Buddy 90001 comes from the core that setup builds. Its record is changed here and then
        // passed to SearchDBTools.updateBuddy before any search runs.
        BuddyRecord r = QQ.findBuddy(90001);
        r.setNickname("张三");
        r.setAlertName("阿王");
        SearchDBTools.updateBuddy(r);
        // The row shows the remark 阿王. zs are the initials of 张三, AW are those of 阿王 in capitals,
        // and 三 is plain text. zw takes one initial from each name and matches nothing.
        assertEquals("[阿王 (90001)]", BuddyListJobsTest.search("zs"));
        assertEquals("[阿王 (90001)]", BuddyListJobsTest.search("AW"));
        assertEquals("[阿王 (90001)]", BuddyListJobsTest.search("三"));
        assertEquals("", BuddyListJobsTest.search("zw"));
    }

    /** An empty name neither creates nor renames a group: no request, no waiting dialog. */
    @Test
    public void anEmptyGroupNameIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendGroupManagerListActivity.class);
        intent.putExtra("type", 1);
        FriendGroupManagerListActivity screen = Robolectric.buildActivity(FriendGroupManagerListActivity.class,
                intent).setup().get();
        // Renames group 1 with an empty name, then adds a group with an empty name. progressDialog
        // still being null shows that neither press started a request.
        screen.showRenameDialog(1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.group_manager_edit_name)).setText("");
        rename.findViewById(R.id.ok).performClick();
        screen.findViewById(R.id.group_manager_add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.group_manager_edit_name)).setText("");
        add.findViewById(R.id.ok).performClick();
        assertNull(screen.progressDialog);
    }
}
