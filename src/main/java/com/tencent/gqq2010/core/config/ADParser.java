package com.tencent.gqq2010.core.config;

import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.QQManager;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.gqq2010.net.HttpMsg;

import java.util.Hashtable;

/**
 * Reads advertisements and notices. Their text is a list of KEY=value fields joined by '&', the
 * form of the space links' adStr, e.g.
 * "SUBJECT=title&DESC=body&RESPDESC=button&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://...".
 * Values are URL-encoded, so a '&' inside a value is written %26. SUBJECT is the title, DESC the
 * body, RESPDESC the button label, RESPDEST the link (for RESPCONTENTTYPES=LOCAL the link is in
 * RESPCONTENTS), and ADTYPE the kind of advertisement (0 when absent).
 */
public class ADParser {

    /** Parses text; the values stay encoded until ADMsg.decode(). Null for empty text. */
    public static ADMsg parse(String text) {
        return parse(text, false);
    }

    /** Parses text, decoding the values at once when decode is set. Null for empty text. */
    public static ADMsg parse(String text, boolean decode) {
        Hashtable fields = split(text);
        if (fields == null) {
            return null;
        }
        ADMsg msg = new ADMsg();
        msg.title = (String) fields.get("SUBJECT");
        msg.body = (String) fields.get("DESC");
        msg.button = (String) fields.get("RESPDESC");
        if ("LOCAL".equals(fields.get("RESPCONTENTTYPES"))) {
            msg.url = (String) fields.get("RESPCONTENTS");
        } else {
            msg.url = (String) fields.get("RESPDEST");
        }
        if (decode) {
            msg.decode();
        }
        return msg;
    }

    /**
     * Parses the fields that follow the first occurrence of root in text; without root in the
     * text the whole text is parsed.
     */
    public static ADMsg parseWithRoot(String root, String text, boolean decode) {
        if (text != null && root != null && root.length() > 0) {
            int i = text.indexOf(root);
            if (i >= 0) {
                text = text.substring(i + root.length());
            }
        }
        return parse(text, decode);
    }

    /** A decoded notice, or null when it has neither title nor body. */
    public static ADMsg parseNotice(String text) {
        ADMsg msg = parse(text, true);
        if (msg == null || (isBlank(msg.title) && isBlank(msg.body))) {
            return null;
        }
        return msg;
    }

    /** The ADTYPE field: 0 when absent, -1 when the text is empty or the value no number. */
    public static int getAdType(String text) {
        Hashtable fields = split(text);
        if (fields == null) {
            return -1;
        }
        String t = (String) fields.get("ADTYPE");
        if (t == null) {
            return 0;
        }
        try {
            return Integer.parseInt(t.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Fetches the content the advertisement links to for a reserved buddy; the record receives
     * the reply as its pinned message.
     */
    public static void applyAd(String text, ReservedBuddyRecord record) {
        ADMsg msg = parse(text, true);
        if (msg == null || isBlank(msg.url) || QQManager.communicator == null) {
            return;
        }
        QQManager.communicator.sendRequest(new HttpMsg(msg.url, null, record));
    }

    private static Hashtable split(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Hashtable fields = new Hashtable();
        String[] parts = text.trim().split("&");
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                fields.put(parts[i].substring(0, eq).trim().toUpperCase(), parts[i].substring(eq + 1));
            }
        }
        return fields;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
