/*
 * Drives file and picture transfers between the app, logged in as 10001, and a scripted peer 10002
 * over the local servers set up by ImLoginTest. The peer's engine sends raw packets, and await and
 * notice poll its received list for the app's answers. The app side is worked through its
 * activities (chat window, picture viewer, doodle, camera), with click helpers that search view
 * trees by visible text. After each upload the test compares the file server's stored bytes with
 * the source. Every test logs in itself, and tearDown stops the shared servers afterwards.
 */
package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Files and pictures between the logged-in app (Alice) and Bob through the local servers. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @After
    public void tearDown() throws Exception {
        // Each test logs in and sets up peers on its own, so the shared state is stopped after
        // every test.
        ImLoginTest.stop();
    }

    /**
     * First OLFileCCMsg with subType 1 in the peer's received list, or null; tests read its uuid
     * to look the file up on the file server.
     */
    private static OLFileCCMsg notice(Peer p) {
        for (ImMsg m : p.received) {
            if (m instanceof OLFileCCMsg && ((OLFileCCMsg) m).subType == 1) return (OLFileCCMsg) m;
        }
        return null;
    }

    /**
     * Polls the received list until a message of the given type passes the predicate. The
     * one-element array carries the match out of the lambda. On a waitFor timeout it returns null,
     * and a caller reading a field from the result then throws.
     */
    private static <T extends ImMsg> T await(Peer p, Class<T> type, java.util.function.Predicate<T> which)
            throws Exception {
        Object[] found = new Object[1];
        ImLoginTest.waitFor(() -> {
            for (ImMsg m : p.received) {
                if (type.isInstance(m) && which.test(type.cast(m))) { found[0] = m; return true; }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Posts the first chunk of a file to the file server as the app's upload does. */
    private static HttpURLConnection postFirstChunk(long ip, int port, byte[] uKey, byte[] fileMd5, long size,
            byte[] chunk) throws Exception {
        // filekey and filesize describe the whole file, while bmd5 is the MD5 of this chunk only.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PkgTools.ipToString(ip) + ":" + port
                + "/?ver=1223&ukey=" + PkgTools.bytesToHex(uKey) + "&filekey=" + PkgTools.bytesToHex(fileMd5)
                + "&filesize=" + size + "&bmd5=" + PkgTools.bytesToHex(MD5.digestBytes(chunk))).openConnection();
        c.setRequestMethod("POST");
        // Declares that the chunk starts at byte 0 of the file.
        c.setRequestProperty("Range", "bytes=0-");
        c.setDoOutput(true);
        // The request goes out when the caller first reads the response, here through
        // getHeaderField.
        c.getOutputStream().write(chunk);
        return c;
    }

    /** Bob's side of sending a file as the app does it: signature, upload grant, HTTP upload, state, notice. */
    private static void bobUploads(Peer bob, String name, byte[] data) throws Exception {
        byte[] md5 = MD5.digestBytes(data);
        // Asks the server for a signature; the reply with subType 6 carries it.
        bob.engine.sendThreeLongs(10001, 0, 0, bob);
        byte[] sig = await(bob, OfflineFileMsg.class, m -> m.subType == 6).sig;
        // The signature and the file MD5 are each passed twice, and the size is the whole data
        // length.
        bob.engine.sendComplexPacket(0, sig, sig, (short) 0, data.length, name, md5, md5, "C:\\", bob);
        // The grant (subType 1) gives the file server's ip and port, the uKey for the upload URL
        // and the uuid that later packets name.
        OfflineFileMsg grant = await(bob, OfflineFileMsg.class, m -> m.subType == 1);
        // The whole file goes up as one chunk, and a User-ReturnCode of "0" is required.
        HttpURLConnection c = postFirstChunk(grant.ip, grant.port, grant.uKey, md5, data.length, data);
        assertEquals("0", c.getHeaderField("User-ReturnCode"));
        // Reports the upload for the uuid; the app's answer with subType 2 must carry result 0.
        bob.engine.sendBytesByte(10001, grant.uuid, (byte) 0, bob);
        assertEquals(0, await(bob, OfflineFileMsg.class, m -> m.subType == 2).result);
        // Sends the packet with command byte -127 for the uuid to 10001, the step that gives the
        // receiver the file notice.
        bob.engine.sendCCBytePacket(10001, (byte) -127, grant.uuid, bob);
    }

    @Test
    public void halfAMinuteAfterTheLoginTheOfflineFileListIsAskedForPageByPage() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        for (int i = 0; i < 3; i++) {
            // Clearing before each round matters because await returns the first match, so a stale
            // signature or grant from an earlier round would be reused.
            bob.received.clear();
            bobUploads(bob, "list" + i + ".txt", new byte[] { 1, 2, (byte) i });
        }
        // Timed from before the login, so the check at the end covers the whole delay after
        // logging in.
        long start = System.currentTimeMillis();
        ImLoginTest.loginToMain("10001", "alice123");
        // Reads the pool's current controller and its remoteFinished flag by reflection, since the
        // test sees no other sign that the last page came back.
        Object pool = com.tencent.gqq2010.core.im.OffLineFileControllerPool.getInstance();
        java.lang.reflect.Field current = pool.getClass().getDeclaredField("current");
        current.setAccessible(true);
        java.lang.reflect.Field finished = com.tencent.gqq2010.core.im.OffLineFileController.class
                .getDeclaredField("remoteFinished");
        finished.setAccessible(true);
        // The list is asked for only after more than 30 seconds, so waitFor is tried up to three
        // times; the loop has no body.
        for (int i = 0; i < 3 && !ImLoginTest.waitFor(() -> finished.getBoolean(current.get(pool))); i++);
        assertTrue("the list's last page is reached", finished.getBoolean(current.get(pool)));
        assertTrue(System.currentTimeMillis() - start > 30000);
    }

    @Test
    public void anUploadGoesOnFromWhatTheFileServerAlreadyHolds() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        byte[] data = new byte[30000];
        // A fixed seed gives the same 30000 bytes on every run.
        new Random(3).nextBytes(data);
        File file = new File(com.tencent.qq.utils.Tools.getTempDir(), "resume.bin");
        java.nio.file.Files.write(file.toPath(), data);
        byte[] md5 = MD5.digestBytes(data);
        local.fileserver.FileServer files = ImLoginTest.server.files();
        // Registers the file on the server by hand, which gives the uKey and uuid that the later
        // requests name.
        local.fileserver.FileServer.Entry entry = files.add(10001, "resume.bin", md5, data.length, 3);
        // an earlier try got the first 11000 bytes across
        byte[] part = java.util.Arrays.copyOf(data, 11000);
        // The server answers with a Range of 11000, the count it already holds of this file.
        HttpURLConnection c = postFirstChunk(files.ip(), files.port(), entry.uKey, md5, data.length, part);
        assertEquals("11000", c.getHeaderField("Range"));

        // Builds the transfer as the app would for an upload to 10002, pointing at the local file
        // server and this entry's uKey, file key and uuid.
        FileMsg fm = new FileMsg();
        fm.inputStream = new com.tencent.gqq2010.utils.QQInputStream(com.tencent.gqq2010.utils.FileSystemTool
                .openFile(file.getName(), file.getParent() + "/", 1, false));
        fm.fileRealName = file.getName();
        fm.sendOrRecv = 0;
        fm.oppositUin = 10002;
        fm.reqUrl = "http://" + PkgTools.ipToString(files.ip()) + ":" + files.port();
        fm.uKey = PkgTools.bytesToHex(entry.uKey);
        fm.curFileKey = PkgTools.bytesToHex(md5);
        fm.sUuid = entry.uuid;
        // curFileMsg is set before the upload starts, as the controller's own paths do.
        com.tencent.gqq2010.core.im.OffLineFileController upload = new com.tencent.gqq2010.core.im.OffLineFileController(0);
        upload.curFileMsg = fm;
        upload.startUploadFile(fm, 0);
        assertTrue("uploaded", ImLoginTest.waitFor(() -> fm.stateCode == 6));
        // The stored bytes must equal the whole file: the first 11000 from the earlier post and
        // the rest from the controller.
        assertArrayEquals(data, entry.bytes());
    }

    /** Bob logged in, Alice logged in and seeing him online, the SD card mounted. */
    private static Peer aliceWithBobOnlineAndACard() throws Exception {
        // Bob logs in first so that Alice's buddy list can show him with online status 10 once she
        // logs in.
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ImLoginTest.waitFor(() -> com.tencent.gqq2010.core.im.QQ.findBuddy(10002) != null
                && com.tencent.gqq2010.core.im.QQ.findBuddy(10002).getOnlineStatus() == 10);
        // A mounted external storage state is needed before pictures can be taken or stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return bob;
    }

    private static ChatWindowsActivity openChat(long uin) {
        // The chat screen reads the peer's uin from "id" and a "type" of 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class);
        intent.putExtra("id", uin);
        intent.putExtra("type", 0);
        ChatWindowsActivity chat = Robolectric.buildActivity(ChatWindowsActivity.class, intent).setup().get();
        // Runs tasks that creation posted to the main looper, so the chat is ready when returned.
        ShadowLooper.idleMainLooper();
        return chat;
    }

    /** Clicks the button with this text in the newest message of the chat. */
    private static boolean click(ChatWindowsActivity chat, String text) {
        android.widget.ListView list = chat.findViewById(R.id.ChatList);
        // Selecting the last row makes the list lay it out, and the looper is idled before the
        // newest visible child is searched.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        return click(list.getChildAt(list.getChildCount() - 1), text);
    }

    /** Clicks the shown text view with this text under v. */
    private static boolean click(View v, String text) {
        // Only shown TextViews count, Buttons included; performClick is true only when a click
        // listener ran, so a view with none is passed over.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        // Depth-first search of the children, stopping at the first click that succeeds.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aPictureFromBobIsTakenAndStoredOnTheSdCard() throws Exception {
        File dir = new File(FileMsg.tencentDir + "10001/photo");
        // Old files are removed so the count of RevPhoto files later sees only this test's
        // picture.
        clear(dir);
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ImLoginTest.waitFor(() -> com.tencent.gqq2010.core.im.QQ.findBuddy(10002) != null);
        byte[] data = new byte[30000];
        new Random(1).nextBytes(data);
        // This offer arrives before external storage is mounted, and the app must refuse it with
        // result 2.
        bob.engine.sendCCDataPacket(10001, "no-sd.jpg", new byte[16], (byte) 2, data.length, bob);
        assertEquals("refused without an SD card", 2,
                await(bob, OLFileInteractionCCMsg.class, m -> m.action == 2).result);
        // Clears Bob's list so the next await can't match the refusal already there.
        bob.received.clear();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bob.engine.sendCCDataPacket(10001, "cat.jpg", new byte[] { 1, 2, 3 }, (byte) 2, data.length, bob);
        ChatWindowsActivity chat = openChat(10002);
        // The click is retried until the offer row with its "停止" button is on screen.
        assertTrue("offer shown", ImLoginTest.waitFor(() -> click(chat, "停止")));
        assertEquals("refused", 2, await(bob, OLFileInteractionCCMsg.class, m -> m.action == 2).result);
        bob.received.clear();

        // This offer's key is the MD5 of the data that Bob uploads afterwards.
        bob.engine.sendCCDataPacket(10001, "dog.jpg", MD5.digestBytes(data), (byte) 2, data.length, bob);
        assertTrue("offer shown", ImLoginTest.waitFor(() -> click(chat, "接收")));
        assertEquals("accepted", 1, await(bob, OLFileInteractionCCMsg.class, m -> m.action == 2).result);

        bobUploads(bob, "dog.jpg", data);
        // The app names a received picture with "RevPhoto"; the wait requires exactly one such
        // file with the full length before the bytes are compared.
        java.io.FileFilter jpg = f -> f.getName().contains("RevPhoto");
        assertTrue("stored", ImLoginTest.waitFor(() -> dir.listFiles(jpg) != null && dir.listFiles(jpg).length == 1
                && dir.listFiles(jpg)[0].length() == data.length));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(dir.listFiles(jpg)[0].toPath()));
        // StartRun.texts gathers the screen's texts; the "图片接收完毕" line must appear once the
        // picture has arrived.
        assertTrue(ImLoginTest.waitFor(() -> StartRun.texts(chat.getWindow().getDecorView()).contains("图片接收完毕")));

        // a tap on the received picture opens it in the viewer
        ViewGroup shown = (ViewGroup) transceiver(chat).getChildAt(0);
        // The inner view's click starts the viewer for a result, with the picture's file in the
        // "path" extra.
        shown.getChildAt(0).performClick();
        Intent view = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(dir.listFiles(jpg)[0], new File(view.getStringExtra("path")));
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, view).setup().get();
        // looker.loaded is polled because the picture loads after setup returns.
        assertTrue(ImLoginTest.waitFor(() -> looker.loaded));
    }

    /** The picture's row view in the newest message of the chat. */
    private static com.tencent.qq.widget.ImageTransceiverView transceiver(ChatWindowsActivity chat) {
        android.widget.ListView list = chat.findViewById(R.id.ChatList);
        // Breadth-first search of the newest row for the picture view, or null when it has none.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(list.getChildAt(list.getChildCount() - 1));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof com.tencent.qq.widget.ImageTransceiverView) {
                return (com.tencent.qq.widget.ImageTransceiverView) v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /** The transfer shown in the newest message of the chat. */
    private static FileMsg shownFile(ChatWindowsActivity chat) {
        // Throws when the newest row holds no picture view, because transceiver then returns null.
        return transceiver(chat).getFileMsg();
    }

    @Test
    public void anAcceptedFileIsCancelledFromEitherSide() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ImLoginTest.waitFor(() -> com.tencent.gqq2010.core.im.QQ.findBuddy(10002) != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] first = { 7, 7, 1 };
        // The offer names a 5000-byte file under the key {7, 7, 1}, which Bob must get back when
        // Alice stops it.
        bob.engine.sendCCDataPacket(10001, "a.jpg", first, (byte) 2, 5000, bob);
        ChatWindowsActivity chat = openChat(10002);
        assertTrue("offer shown", ImLoginTest.waitFor(() -> click(chat, "接收")));
        assertEquals("accepted", 1, await(bob, OLFileInteractionCCMsg.class, m -> m.action == 2).result);
        // Cleared after the acceptance so the await below matches only the stop's answer.
        bob.received.clear();
        assertTrue("Alice stops it", ImLoginTest.waitFor(() -> click(chat, "停止")));
        assertArrayEquals("Bob is told", first, await(bob, OLFileInteractionCCMsg.class, m -> m.result == 2).fileKey);
        // Alice stopping leaves the shown transfer in state 27.
        assertEquals("stopped", 27, shownFile(chat).stateCode);

        byte[] second = { 7, 7, 2 };
        bob.engine.sendCCDataPacket(10001, "b.jpg", second, (byte) 2, 5000, bob);
        assertTrue("offer shown", ImLoginTest.waitFor(() -> click(chat, "接收")));
        // Waits for the acceptance before Bob cancels, so the cancel hits a transfer already under
        // way.
        await(bob, OLFileInteractionCCMsg.class, m -> m.result == 1);
        // Bob cancels with command 3 and the same key, and the shown transfer moves to state 26.
        bob.engine.sendCmdLongBytes(10001, (byte) 3, second, bob);
        assertTrue("Bob cancels", ImLoginTest.waitFor(() -> shownFile(chat).stateCode == 26));
    }

    @Test
    public void aPictureChosenFromTheGalleryIsSentToBob() throws Exception {
        Peer bob = aliceWithBobOnlineAndACard();
        // noise, so the file takes several upload chunks (1 KB, then 10 KB each)
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(120, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        Random random = new Random(2);
        // One random colour per pixel keeps the PNG from compressing small; the check further down
        // needs over three 10 KB chunks.
        for (int i = 0; i < 120 * 120; i++) noise.setRGB(i % 120, i / 120, random.nextInt());
        File chosen = new File(com.tencent.qq.utils.Tools.getStorageRoot(), "DCIM/g1.png");
        chosen.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(noise, "png", chosen);

        ChatWindowsActivity chat = openChat(10002);
        // The picture button opens a dialog, and its "从相册选择" item starts a GET_CONTENT pick for a
        // result.
        chat.findViewById(R.id.image_picture).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // the gallery answers with the chosen picture
        chat.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(chosen)));
        // After the pick the chat starts the viewer for a result, which is built here from that
        // intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult look =
                org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, look.intent).setup().get();
        assertTrue(ImLoginTest.waitFor(() -> looker.loaded));
        // The confirm button is shown only when the picture may be sent; its result goes back to
        // the chat under the viewer's request code.
        assertTrue("can be sent", looker.findViewById(R.id.imagebtn_comfirm).isShown());
        looker.findViewById(R.id.imagebtn_comfirm).performClick();
        chat.onActivityResult(look.requestCode, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(looker).getResultIntent());

        assertTrue("Bob is told", ImLoginTest.waitFor(() -> notice(bob) != null));
        // Bob's offer (action 1) must carry the MD5 of the chosen file.
        assertArrayEquals("Bob was offered it first", MD5.digestBytes(java.nio.file.Files.readAllBytes(chosen.toPath())),
                await(bob, OLFileInteractionCCMsg.class, m -> m.action == 1).fileKey);
        assertTrue(chosen.length() > 3 * 10240);
        // The file server's entry under the notice's uuid must hold every byte of the file.
        assertArrayEquals(java.nio.file.Files.readAllBytes(chosen.toPath()),
                ImLoginTest.server.files().find(notice(bob).uuid).bytes());
    }

    /**
     * Writes a side×side PNG that is black except pixel (0,0), which takes the value side, so
     * pictures of different sizes differ; parent folders are made and the path is returned for
     * chaining.
     */
    private static String png(String path, int side) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, side);
        new File(path).getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", new File(path));
        return path;
    }

    /** Opens a received picture in the viewer as the chat does, waits for it, presses save; true when the toast says shown. */
    private static boolean saveAsEmoticon(String path, String shown) throws Exception {
        // showOption false opens the viewer as the chat does for a received picture, where the
        // save button must be shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageLooker.class)
                .putExtra("path", path).putExtra("showOption", false);
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, intent).setup().get();
        assertTrue(ImLoginTest.waitFor(() -> looker.loaded));
        assertTrue(looker.findViewById(R.id.imagebtn_save).isShown());
        looker.findViewById(R.id.imagebtn_save).performClick();
        // The toast appears as a window manager view, so the added views' texts are searched; the
        // result is returned rather than asserted so callers can assert each message.
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE));
        return ImLoginTest.waitFor(() -> wm.getViews().stream()
                .anyMatch(v -> StartRun.texts(v).toString().contains(shown)));
    }

    private static void clear(File dir) {
        File[] old = dir.listFiles();
        // Deletes only the folder's direct files; a missing folder gives null and nothing happens.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    @Test
    public void aReceivedPictureIsSavedAsACustomEmoticonWithinTheLimits() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String photos = com.tencent.qq.utils.Tools.getSdCardDir() + "/Tencent/QQ/10001/photo/";
        File emo = new File(com.tencent.qq.utils.Tools.getSdCardDir(), "Tencent/QQ/10001/emo");
        clear(emo);
        String small = png(photos + "r1.png", 120);
        assertTrue(saveAsEmoticon(small, "成功添加为自定义表情!"));
        // The first save of a 120-pixel picture leaves exactly one .emo file.
        assertEquals(1, emo.list((d, n) -> n.endsWith(".emo")).length);
        assertTrue(saveAsEmoticon(small, "该表情已存在!"));
        // A 201-pixel side is over the limit that the "最大支持200x200" message names.
        assertTrue(saveAsEmoticon(png(photos + "r2.png", 201), "最大支持200x200"));
        // With the first emoticon plus 29 empty .emo files, a further save must give the "数量已达上限"
        // message.
        for (int i = 0; i < 29; i++) new File(emo, i + ".emo").createNewFile();
        assertTrue(saveAsEmoticon(png(photos + "r3.png", 50), "数量已达上限"));
        // Emptied again so the files made here don't carry into other tests.
        clear(emo);
    }

    @Test
    public void aDoodleIsDrawnAndSavedAsAPictureToSend() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        DoodleActivity doodle = Robolectric.buildActivity(DoodleActivity.class).setup().get();
        android.view.View canvas = doodle.drawingView;
        // the screen draws the view once, as a device does before any touch
        canvas.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(canvas.getWidth(),
                canvas.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // One stroke: down at (10,10), a move to (60,40), and up there, all in the same gesture.
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        assertTrue("a stroke", !doodle.drawingView.isEmpty());

        // "发送" finishes the screen with the saved picture's path in "picPath".
        assertTrue(click(doodle.getWindow().getDecorView(), "发送"));
        assertTrue(doodle.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(doodle).getResultIntent();
        File pic = new File(result.getStringExtra("picPath"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(pic.toPath());
        // The picture must be under a /photo/ folder and start with 0xFF 0xD8, the JPEG
        // start-of-image marker.
        assertTrue(pic.getPath(), pic.getPath().contains("/photo/") && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    /** The camera of the device: the shutter hands over a JPEG picture, as a camera does. */
    @Implements(android.hardware.Camera.class)
    public static class CameraWithPicture extends org.robolectric.shadows.ShadowCamera {
        /**
         * Set by the test before the shutter is pressed; static because the shadow is made by the
         * test runner, not by the test.
         */
        static byte[] jpeg;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpg) {
            // Only the JPEG callback is called, with the prepared bytes; the shutter and raw
            // callbacks get nothing.
            jpg.onPictureTaken(jpeg, null);
        }
    }

    @Test
    @Config(shadows = CameraWithPicture.class)
    public void aCameraPictureIsShrunkSentInChatAndBobIsTold() throws Exception {
        Peer bob = aliceWithBobOnlineAndACard();
        // A 1600x1200 all-black JPEG serves as the camera's picture.
        java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(1600, 1200,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(shot, "jpg", jpeg);
        CameraWithPicture.jpeg = jpeg.toByteArray();

        ChatWindowsActivity chat = openChat(10002);
        // the dialog's "拍照" starts this (here the platform's file-to-MediaStore step of targetSdk 8 has no provider)
        Intent take = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output",
                android.net.Uri.fromFile(new File(com.tencent.qq.utils.Tools.getTempDir(), "camera.jpg")));
        CameraCapture camera = Robolectric.buildActivity(CameraCapture.class, take).setup().get();
        SurfaceHolder holder = ((android.view.SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder();
        // surfaceCreated is called with the view's holder so the capture screen reaches its ready
        // state before the shutter is pressed.
        camera.surfaceCreated(holder);
        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(ImLoginTest.waitFor(camera::isFinishing));
        java.awt.image.BufferedImage taken = javax.imageio.ImageIO.read(
                new File(com.tencent.qq.utils.Tools.getStorageRoot(), "camera.jpg"));
        // A width of 1200 from a 1600x1200 shot shows the picture was turned.
        assertEquals("turned upright", 1200, taken.getWidth());
        // The camera's result reaches the chat under request code 1, and the chat then opens the
        // viewer.
        chat.onActivityResult(1, org.robolectric.Shadows.shadowOf(camera).getResultCode(),
                org.robolectric.Shadows.shadowOf(camera).getResultIntent());
        Intent look = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageLooker looker = Robolectric.buildActivity(ImageLooker.class, look).setup().get();
        assertTrue(ImLoginTest.waitFor(() -> looker.loaded));
        looker.findViewById(R.id.imagebtn_comfirm).performClick();
        Intent looked = org.robolectric.Shadows.shadowOf(looker).getResultIntent();
        File sent = new File(looked.getStringExtra("picPath"));
        java.awt.image.BufferedImage small = javax.imageio.ImageIO.read(sent);
        android.util.DisplayMetrics screen = looker.getResources().getDisplayMetrics();
        // The sent copy must be narrower than the 1600-pixel shot and at most twice the screen's
        // size in each direction.
        assertTrue(small.getWidth() + "x" + small.getHeight(), small.getWidth() < 1600
                && small.getWidth() <= screen.widthPixels * 2 && small.getHeight() <= screen.heightPixels * 2);
        // The viewer's result reaches the chat under request code 0, which starts the send.
        chat.onActivityResult(0, Activity.RESULT_OK, looked);

        assertTrue("Bob is told the picture is on the file server",
                ImLoginTest.waitFor(() -> notice(bob) != null));
        // The file server must hold exactly the shrunk copy, found by the notice's uuid.
        assertArrayEquals(java.nio.file.Files.readAllBytes(sent.toPath()),
                ImLoginTest.server.files().find(notice(bob).uuid).bytes());
        assertTrue(ImLoginTest.waitFor(() -> StartRun.texts(chat.getWindow().getDecorView()).contains("图片发送完毕")));
    }
}
