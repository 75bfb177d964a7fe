package com.tencent.gqq2010.net;

/**
 * One "name=value" item of a header; value is null for an item without '='.
 */
public class HttpHeadItem {
    public String name;
    public String value;

    public HttpHeadItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
