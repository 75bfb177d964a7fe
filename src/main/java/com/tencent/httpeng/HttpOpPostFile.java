package com.tencent.httpeng;

/**
 * File upload operation. HttpOp only holds a field of this type; no op type creates or runs one
 * yet.
 */
public class HttpOpPostFile extends HttpCallbackBase {

    public HttpOpPostFile(HttpOp httpOp) {
        super(httpOp);
    }
}
