package com.tencent.qzone.network;

import android.os.Bundle;

/**
 * Callbacks of a QZoneNetTask, called on the task's thread.
 */
public interface QZoneNetListener {

    /** The request could not be sent or the server answered with an error status. */
    public void onError(int nCommandId, String sSerial, int nErr);

    /** The reply body of the request. */
    public void onReceive(byte[] res, int nDataId);

    public void onStart();

    /**
     * Called once at the end of every request, whatever its outcome, with the bundle the task was
     * given, so that the request can leave the pending queue.
     */
    public void onRequestFailed(Bundle bundle);

    public void onFinish();
}
