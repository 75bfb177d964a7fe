package com.tencent.gqq2010.core.config.struct;

/**
 * A group of items that show a picture and may carry an advertisement.
 */
public abstract class PicAndAdConf extends BaseConf {

    /** Whether the items of this group may show advertisements. */
    public boolean adEnabled = true;

    public PicAndAdConf(short confID, byte type) {
        super(confID, type);
    }
}
