package com.tencent.gqq2010.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request, or the response handed back for it. A request without a body is sent with
 * GET, a request with a body with POST, unless setRequestMethod says otherwise.
 */
public class HttpMsg {

    private String url;
    private byte[] body;
    private IProcessor processor;
    private String method;
    private final Map<String, String> requestProperties = new HashMap<String, String>();
    private boolean keepAlive;
    private boolean needProgress;
    private int priority;
    private int retryTimes;
    private Object userData;
    int requestId = -1;
    long timeout;
    volatile boolean cancelled;

    // response side
    private int responseCode;
    private byte[] responseData;
    private final Map<String, String> responseHeaders = new HashMap<String, String>();
    private String errorString;

    /**
     * @param sendNow kept for the callers' constructor form: the message is queued only when it
     *                is passed to HttpCommunicator.sendRequest.
     */
    public HttpMsg(String url, byte[] body, IProcessor processor, boolean sendNow) {
        this(url, body, processor);
    }

    public HttpMsg(String url, byte[] body, IProcessor processor) {
        this.url = url;
        this.body = body;
        this.processor = processor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getBody() {
        return body;
    }

    public IProcessor getProcessor() {
        return processor;
    }

    public String getRequestMethod() {
        if (method != null) {
            return method;
        }
        return body == null ? "GET" : "POST";
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    /** Keeps the connection open after the reply ("Connection: keep-alive"). */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    boolean isKeepAlive() {
        return keepAlive;
    }

    /** The transfer reports progress; the reply still arrives once, as a whole. */
    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    boolean isNeedProgress() {
        return needProgress;
    }

    /** Higher priorities are sent first. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }

    /** Number of extra attempts after a failed one. */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    int getRetryTimes() {
        return retryTimes;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /** Id given by HttpCommunicator.sendRequest, or -1 before it was sent. */
    public int getRequestId() {
        return requestId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    /** Response header by name, case-insensitive; null when absent. */
    public String getHeader(String name) {
        return name == null ? null : responseHeaders.get(name.toLowerCase());
    }

    public String getErrorString() {
        return errorString;
    }

    void setResponse(int code, byte[] data) {
        this.responseCode = code;
        this.responseData = data;
    }

    void putResponseHeader(String name, String value) {
        if (name != null) {
            responseHeaders.put(name.toLowerCase(), value);
        }
    }

    void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    HttpMsg newResponse() {
        HttpMsg resp = new HttpMsg(url, null, processor);
        resp.userData = userData;
        resp.requestId = requestId;
        return resp;
    }
}
