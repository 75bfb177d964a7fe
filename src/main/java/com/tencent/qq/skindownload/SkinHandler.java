/*
 * SAX content handler that builds a SkinlistItemSet from the skin list. Each item element appends
 * a new SkinlistItem, and the title, downdir, file, size, icon and packagename elements that
 * follow fill the last-added item from their data attribute. Element text is ignored. The set is
 * created fresh in startDocument, so getItemSet returns null before any parse and the latest parse
 * result afterwards.
 */
package com.tencent.qq.skindownload;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkinHandler extends DefaultHandler {

    private SkinlistItemSet itemSet = null;

    private final String itemElement = "item";

    private boolean inItem = false;

    public SkinlistItemSet getItemSet() {
        return itemSet;
    }

    /**
     * Set this before parsing, since icon elements pass it to loadIcon to find the files
     * directory.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public SkinHandler() {
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals(itemElement)) {
            inItem = false;
        }
    }

    @Override
    public void startDocument() {
        itemSet = new SkinlistItemSet();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matching on localName relies on the parser being namespace-aware.
        if (localName.equals(itemElement)) {
            itemSet.getItems().add(new SkinlistItem());
            this.inItem = true;
        } else {
            // getValue returns null when the element has no data attribute, and that null is
            // stored as is.
            String dataValue = attributes.getValue("data");
            if (localName.equals("title")) {
                // A listed element before any item makes getLastItem throw
                // IndexOutOfBoundsException. Unlisted elements such as the root never touch the
                // set.
                itemSet.getLastItem().setTitle(dataValue);
            } else if (localName.equals("downdir")) {
                itemSet.getLastItem().setDownloadDir(dataValue);
            } else if (localName.equals("file")) {
                itemSet.getLastItem().setFileName(dataValue);
            } else if (localName.equals("size")) {
                itemSet.getLastItem().setSize(dataValue);
            } else if (localName.equals("icon")) {
                // The icon loads synchronously on the parsing thread, possibly over the network.
                itemSet.getLastItem().loadIcon(context, dataValue);
            } else if (localName.equals("packagename")) {
                itemSet.getLastItem().setPackageName(dataValue);
            }
        }
    }
}
