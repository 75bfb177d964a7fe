/*
 * Callbacks reporting progress, transferred versus total bytes, a result code with message, and
 * errors.
 */
package com.tencent.gqq2010.core.im;

public interface GroupPicListener {
    void onProgress(int progress);
    void onResult(int result, String message);
    void onTransferred(long transferred, long total);
    void onError(String message);
}
