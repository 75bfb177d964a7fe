package com.tencent.qzone.service;

import android.os.Bundle;

import com.tencent.qphone.base.remote.FromServiceMsg;

/**
 * Receiver of replies and errors from the QZone service.
 */
public interface QzoneServiceHandler {

    public void onServiceResponse(Bundle requestOption, FromServiceMsg msg);

    public void onServiceError(int errorcode);
}
