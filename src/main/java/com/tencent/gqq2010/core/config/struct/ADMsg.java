package com.tencent.gqq2010.core.config.struct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * An advertisement or notice: title, body, the link it opens and the label of its button.
 * Parsed values may still be URL-encoded until decode() is called.
 */
public class ADMsg {
    public String title;
    public String body;
    public String url;
    public String button;

    private boolean decoded;

    /** URL-decodes the fields (UTF-8) once; a field that cannot be decoded stays as it is. */
    public void decode() {
        if (decoded) {
            return;
        }
        decoded = true;
        title = decodeField(title);
        body = decodeField(body);
        url = decodeField(url);
        button = decodeField(button);
    }

    private static String decodeField(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
