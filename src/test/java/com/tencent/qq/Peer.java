package com.tencent.qq;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.qq.video.AbstractNetChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second account on the local IM server, through the app's own CommEngine. Like the app in the
 * tests, it begins behind GET_KEY (the licence code is hidden), under the code's default key.
 */
public class Peer implements ImListener {
    public final CommEngine engine = new CommEngine(this, null);
    public final List<ImMsg> received = new CopyOnWriteArrayList<ImMsg>();
    /** The channel of this account's video engine, which takes its video call packets (0x98). */
    public AbstractNetChannel video;

    /** Logs in and reads its statuses, after which the server sends it what it held. */
    public Peer(String url, long uin, String password) throws Exception {
        engine.setServerUrl(url);
        engine.connect();
        engine.msgPacker.sessionKey = "DEFAULT_KEY_HERE".getBytes();
        engine.login(uin, password, (short) 10, (short) 0, "", null, null, this);
        await(0x50);
        engine.queryStatus((byte) 2, 0, this);
        await(0x71);
    }

    public void onMessage(ImMsg msg) {
        if (msg.getCommand() == 0x98 && video != null) {
            video.receiveVideoCall(msg.toBytes(), engine.getPackerBuffer());
            return;
        }
        received.add(msg);
    }

    public void onStateChanged(short cmd) {
    }

    /** The first message with this command, waiting up to 10 s; null if none came. */
    public ImMsg await(int cmd) {
        for (int i = 0; i < 200; i++) {
            for (ImMsg m : received) {
                if (m.getCommand() == cmd) return m;
            }
            StartRun.sleep(50);
        }
        return null;
    }

    /** The last status that the server told of for uin, or -1. */
    public int statusOf(long uin) {
        int status = -1;
        for (ImMsg m : received) {
            if (m instanceof UpdateStatEchoMsg && ((UpdateStatEchoMsg) m).uin == uin) {
                status = ((UpdateStatEchoMsg) m).status;
            }
        }
        return status;
    }

    public void close() {
        engine.close();
    }
}
