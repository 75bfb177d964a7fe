/*
 * Exercises the settings screens of a logged-in account. Each test gets a core from
 * MainScreensTest.core plus the restored login options, and opens screens through open. A change
 * is checked in the running core and, where restart or a new login follows, in what a later start
 * reads back. Menu taps go through tapMenu, which drives the options menu as the activity shows
 * it: a dialog holding a grid. A signature edit is also checked on the local server and through a
 * second account's offline-info request.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.im.GlobalData;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.widget.MyCheckBox;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The setting screens behind the login, with the core set up as MainScreensTest does it and the
 * login options filled as MainStartupTask does (OffLineModeController.restoreSession).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Runs before each test, so every test starts from a core that was set up anew, not from the
     * previous test's changes.
     */
    @Before
    public void core() throws Exception {
        new MainScreensTest().core();
        OffLineModeController.getInstance().restoreSession();
    }

    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    /**
     * setup takes the activity through create, start, resume and visible; idling then runs posted
     * work such as adapter fills before the caller looks at views.
     */
    static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes the next started intent off the application's shadow, so each call returns the
     * following one and an intent is never seen twice.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The stored settings read again as a new start reads them: GlobalData loads from the database,
     * and the account made current loads its own rows.
     */
    private static void restart() throws Exception {
        // setAccessible lets the test call a constructor that GlobalData does not expose, giving a
        // second instance.
        Constructor<GlobalData> c = GlobalData.class.getDeclaredConstructor();
        c.setAccessible(true);
        // The new GlobalData replaces the loaded one, so the settings it holds come from the
        // database and not from memory.
        QQ.globalData = c.newInstance();
        UICore.getQQ().addBuddy(10001L, "alice123", (short) 4);
    }

    /** Opens the list's menu and taps the item of that title. */
    static void tapMenu(ContactListActivity list, String title) {
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        // The callbacks come in the order the framework uses (create, prepare, then opened), and
        // the last one shows the activity's own menu dialog.
        list.onMenuOpened(0, menu);
        GridView grid = ((QqMenuActivity$MenuDialog) ShadowDialog.getLatestDialog()).gridView;
        assertNotNull(grid);
        int item = -1;
        // Looks the title up in the activity's menuItems, whose index is the grid position; if
        // titles repeat, the last match wins.
        for (int i = 0; i < list.menuItems.size(); i++) {
            if (title.equals(((MenuItemWrapper) list.menuItems.get(i)).getMenuItem().getTitle().toString())) {
                item = i;
            }
        }
        assertTrue(title, item >= 0);
        // The view argument is null; the grid's listener gets the item by position and id, both
        // the index found.
        grid.performItemClick(null, item, item);
    }

    @Test
    public void settingsOpenFromTheMenuAndKeepVibrateAndSound() throws Exception {
        ContactListActivity list = open(ContactListActivity.class);
        tapMenu(list, "设置");
        // The menu only starts the settings activity; Robolectric does not run started activities,
        // so the test opens it itself next.
        assertEquals(SettingManagerActivity.class.getName(), nextStarted().getComponent().getClassName());

        SettingManagerActivity screen = open(SettingManagerActivity.class);
        MyCheckBox vibrate = (MyCheckBox) screen.findViewById(R.id.tx_mana_check_vibrate);
        MyCheckBox sound = (MyCheckBox) screen.findViewById(R.id.tx_mana_check_sound);
        boolean wasVibrate = vibrate.isChecked();
        boolean wasSound = sound.isChecked();
        vibrate.performClick();
        sound.performClick();
        // Each box is clicked once and checked against UICore, not against the box, so the change
        // must reach the core at once.
        assertEquals(!wasVibrate, UICore.getInstance().isVibrateEnabled());
        assertEquals(!wasSound, UICore.getInstance().isSoundEnabled());
        screen.finish();

        // After restart the new screen must show the flipped values, which shows they were stored
        // and not only held in memory.
        restart();
        screen = open(SettingManagerActivity.class);
        assertEquals(!wasVibrate, ((MyCheckBox) screen.findViewById(R.id.tx_mana_check_vibrate)).isChecked());
        assertEquals(!wasSound, ((MyCheckBox) screen.findViewById(R.id.tx_mana_check_sound)).isChecked());
    }

    /** The status dialog of the settings: each row names the status that it sets. */
    @Test
    public void theStatusRowsNameTheStatusesTheySet() throws Exception {
        open(SettingManagerActivity.class).findViewById(R.id.bt_power).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is the first child of its custom content container.
        ListView rows = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom_content_container)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        StringBuilder names = new StringBuilder();
        // StartRun.texts gives each row's texts; joined in row order they must name the four
        // statuses.
        for (int i = 0; i < rows.getChildCount(); i++) names.append(StartRun.texts(rows.getChildAt(i)));
        assertEquals("[在线][隐身][离开][离线]", names.toString());
        // Row 1, the second name, should set the own status to 40; the change lands
        // asynchronously, so the test waits.
        rows.getChildAt(1).findViewById(R.id.online_type_check_id).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(ImLoginTest.waitFor(() -> UICore.getQQ().getOnlineStatus() == 40));
    }

    /** The receive box, changed and shown again after the next start. */
    @Test
    public void theReceiveBoxKeepsItsStateOverANewStart() throws Exception {
        MyCheckBox receive = (MyCheckBox) open(SettingManagerActivity.class).findViewById(R.id.tx_mana_check_receive);
        boolean was = receive.isChecked();
        receive.performClick();
        // The logout and the new login stand for the next start; the box must come back flipped.
        UICore.getQQ().logout();
        LoginActivityTest.reachLogin();
        assertEquals(!was, ((MyCheckBox) open(SettingManagerActivity.class).findViewById(R.id.tx_mana_check_receive)).isChecked());
    }

    @Test
    public void sysOptionsSaveTheLoginOptions() {
        SysOptActivity screen = open(SysOptActivity.class);
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.id2_container)).getChildAt(0);
        boolean quiet = UICore.getInstance().flags[2];
        // Row 0's click must flip both flags[2] in the core and isQuietHint in the user data, so
        // both are compared against the old value.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(!quiet, UICore.getInstance().flags[2]);
        assertEquals(!quiet, QQ.getUserData().isQuietHint());
        // Row 2 opens the theme screen.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(ThemeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.finish();

        screen = open(SysOptActivity.class);
        list = (ListView) ((ViewGroup) screen.findViewById(R.id.id2_container)).getChildAt(0);
        // The box shows the opposite of flags[2]: after the flip it must read the old value,
        // quiet.
        assertEquals(quiet, ((MyCheckBox) list.getChildAt(0).findViewById(R.id.mycheckbox)).isChecked());
    }

    @Test
    public void personalOptionsShowTheStatusAndOpenProfileAndSignature() {
        // Only ContractListActivity (out of the build) opens this screen and SysOptActivity.
        PersonalOptActivity screen = open(PersonalOptActivity.class);
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.id2_container)).getChildAt(0);
        // Three rows: row 1 opens the profile of the own uin 10001 and row 2, the signature row,
        // opens SignatureSettingActivity.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("个性签名", ((TextView) list.getChildAt(2).findViewById(R.id.text_id)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = nextStarted();
        assertEquals(10001L, profile.getLongExtra("uin", 0));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(SignatureSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signatureIsEditedCountedAndSaved() throws Exception {
        SettingManagerActivity settings = open(SettingManagerActivity.class);
        settings.findViewById(R.id.tx_mana_check_modify_myself).performClick();
        assertEquals(SignatureSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        SignatureSettingActivity screen = open(SignatureSettingActivity.class);
        EditText text = (EditText) screen.findViewById(R.id.text);
        TextView count = (TextView) screen.findViewById(R.id.label_count);
        text.setText("今天天气不错");
        // The counter shows the text's length in characters: the six-character text gives 6, not
        // its 18 UTF-8 bytes.
        assertEquals("6", count.getText().toString());
        screen.findViewById(R.id.save_button).performClick();
        // Saving finishes the screen and stores the text in the core at once; the server copy
        // follows asynchronously, hence the wait below.
        assertTrue(screen.isFinishing());
        assertEquals("今天天气不错", UICore.getQQ().getSignature());
        // the server stores it, and a buddy asking for Alice's signature gets the new one
        assertTrue(ImLoginTest.waitFor(() -> "今天天气不错".equals(ImLoginTest.server.getDirectory().account(10001L).signature)));
        Peer bob = ImLoginTest.peer(10002, "bob123");
        // The second account asks for uin 10001 with 0 in the second array and waits for message
        // 0x6a, whose first signature must be the new text.
        bob.engine.getOfflineInfo(new long[] {10001L}, new long[] {0L}, bob);
        assertEquals("今天天气不错", ((GetOffInfoEchoMsg) bob.await(0x6a)).signatures[0]);

        // After restart the screen must load both the text and its count from storage.
        restart();
        screen = open(SignatureSettingActivity.class);
        assertEquals("今天天气不错", ((EditText) screen.findViewById(R.id.text)).getText().toString());
        assertEquals("6", ((TextView) screen.findViewById(R.id.label_count)).getText().toString());
    }

    @Test
    public void aScreenWithoutBottomBarKeepsTheBottomSlotHidden() {
        SysOptActivity screen = open(SysOptActivity.class);
        // composeLayout gets -1 for each id and null as its last view; with no bottom view, the
        // bottom container must stay GONE.
        android.view.View page = screen.composeLayout(-1, screen.createTitleView("t"), -1, new TextView(screen), -1, null);
        assertEquals(android.view.View.GONE, page.findViewById(R.id.id3_container).getVisibility());
    }
}
