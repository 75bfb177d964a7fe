package com.tencent.gqq2010.net;

/**
 * Receives the outcome of an HttpMsg sent through HttpCommunicator. Callbacks run on a
 * communicator worker thread.
 */
public interface IProcessor {

    /** The server answered; response holds the status code, headers and body. */
    void onHttpResponse(HttpMsg request, HttpMsg response);

    /** The request failed for good; response.getErrorString() tells why. */
    void onHttpError(HttpMsg request, HttpMsg response);

    /**
     * Attempt number count of request failed and a retry is allowed by its retry times.
     * Returning true sends it again, false gives up and leads to onHttpError.
     */
    boolean onHttpStatus(HttpMsg request, HttpMsg response, int count);
}
