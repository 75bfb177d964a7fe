package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.FileMsg;

/**
 * Follows the offline files exchanged with a buddy: a transfer offered or started, a finished
 * one moved to the history, and one that was dropped.
 */
public interface FileTransListener {
    /** A transfer with buddy uin begins; false when the listener does not take it. */
    boolean onFileAdded(long uin, FileMsg file);

    void onFileHistoryAdded(long uin, FileMsg file);

    void onFileRemoved(long uin, FileMsg file);
}
