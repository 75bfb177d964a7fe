package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.QQInputStream;

/**
 * Uploads one group picture: the file is posted to the picture upload service of the
 * configuration, and the listener hears the bytes sent, then the result or the error.
 */
public class GroupPicSendController implements IProcessor {

    /** Id of the picture upload service among the configuration's web addresses. */
    public static final byte UPLOAD_URL_ID = 43;

    /** Set by the sender to drop the transfer; a reply that comes later is ignored. */
    public volatile boolean aborted = false;

    private HttpCommunicator communicator;
    private GroupPicListener listener;
    private long size;

    public void setCommunicator(HttpCommunicator communicator) {
        this.communicator = communicator;
    }

    public void setListener(GroupPicListener listener) {
        this.listener = listener;
    }

    /**
     * Sends size bytes of stream as picture of group groupUin from selfUin; isGif is 1 for a
     * GIF picture.
     */
    public void upload(long groupUin, long selfUin, long size, QQInputStream stream, int isGif) {
        this.size = size;
        byte[] data = stream.read((int) size);
        String base = Config.getUrl(UPLOAD_URL_ID);
        if (communicator == null || data == null || base.length() == 0) {
            if (listener != null) {
                listener.onError(data == null ? "file not readable" : "no upload address");
            }
            return;
        }
        String url = base + (base.indexOf('?') < 0 ? "?" : "&") + "gid=" + groupUin + "&uin=" + selfUin
                + "&gif=" + isGif + "&size=" + data.length;
        HttpMsg msg = new HttpMsg(url, data, this);
        msg.setRequestMethod("POST");
        msg.setRequestProperty("Content-Type", "application/octet-stream");
        communicator.sendRequest(msg);
    }

    @Override
    public void onHttpResponse(HttpMsg request, HttpMsg response) {
        if (aborted || listener == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            listener.onTransferred(size, size);
            listener.onProgress(100);
            byte[] body = response.getResponseData();
            listener.onResult(0, body == null ? "" : new String(body));
        } else {
            listener.onResult(response.getResponseCode(), response.getErrorString());
        }
    }

    @Override
    public void onHttpError(HttpMsg request, HttpMsg response) {
        if (!aborted && listener != null) {
            listener.onError(response.getErrorString());
        }
    }

    @Override
    public boolean onHttpStatus(HttpMsg request, HttpMsg response, int count) {
        return !aborted;
    }
}
