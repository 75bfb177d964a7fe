package com.tencent.gqq2010.net;

import com.tencent.gqq2010.core.im.GroupPicListener;

/**
 * Reports a group picture upload of an ImageTransThread to its transfer listener and wakes the
 * thread when the upload has ended. States given to the listener: 2 sent, 0 failed.
 */
class SendProgressListener implements GroupPicListener {
    private final ImageTransThread thread;

    SendProgressListener(ImageTransThread thread) {
        this.thread = thread;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onTransferred(long transferred, long total) {
        if (thread.ImageTransListener != null) {
            thread.ImageTransListener.updateProgress(thread.index, transferred, total, thread.taskId);
        }
    }

    @Override
    public void onResult(int result, String message) {
        finish(result == 0 ? 2 : 0);
    }

    @Override
    public void onError(String message) {
        finish(0);
    }

    private void finish(int state) {
        if (thread.ImageTransListener != null && !thread.cancelled) {
            thread.ImageTransListener.updateState(thread.index, state, thread.taskId);
        }
        synchronized (thread.lock) {
            thread.sendDone = true;
            thread.lock.notifyAll();
        }
    }
}
