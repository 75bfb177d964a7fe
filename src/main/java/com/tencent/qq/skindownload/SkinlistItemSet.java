/*
 * Growable list of SkinlistItem filled during parsing; getLastItem returns the item being filled
 * and throws IndexOutOfBoundsException when the list is empty.
 */
package com.tencent.qq.skindownload;

import java.util.ArrayList;

public class SkinlistItemSet {

    private ArrayList items;

    public SkinlistItemSet() {
        items = new ArrayList();
    }

    public ArrayList getItems() {
        return items;
    }

    public SkinlistItem getLastItem() {
        SkinlistItem item = (SkinlistItem) items.get(items.size() - 1);
        return item;
    }
}
