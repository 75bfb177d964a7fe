package com.tencent.gqq2010.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.config.struct.SpaceConf;
import com.tencent.gqq2010.core.config.struct.SpaceEntry;
import com.tencent.gqq2010.core.config.struct.TextConf;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.util.Hashtable;
import java.util.List;

/**
 * Client configuration: the IM server lists with their fail-over order, the web addresses, and
 * the link list of the reserved buddies. Every group has built-in defaults, is replaced by what
 * is stored in the database, and is saved back with save().
 * <p>
 * The server lists can be replaced by a setting, so that the client talks to a server of one's
 * own, e.g. one on this machine: the system property {@value #SERVER_PROPERTY}, or else the
 * string {@value #SERVER_PREF_KEY} in the shared preferences file {@value #SERVER_PREFS}. Its
 * value is one or more addresses separated by commas, such as
 * "socket://127.0.0.1:14000,socket://127.0.0.1:14001"; they are tried in that order.
 */
public class Config {

    public static final String SERVER_PROPERTY = "gqq.server";
    public static final String SERVER_PREFS = "gqq_settings";
    public static final String SERVER_PREF_KEY = "server";

    /** IM server list. */
    public static final byte SERVER_LIST = 0;
    /** Servers tried after the IM server list. */
    public static final byte BACKUP_SERVER_LIST = 1;
    /** Servers used while the session flag is set. */
    public static final byte SESSION_SERVER_LIST = 13;
    /** Links shown as reserved buddies. */
    public static final byte SPACE_LINKS = 10;

    /** Set when the configuration differs from what is stored; the next login saves it. */
    public static boolean needsSave;
    /** Screen size level (3 small, 4 medium, 5 large) reported to the config server. */
    public static byte clientType = 4;
    public static byte screenMode;

    public static TextConf serverConf;
    public static TextConf backupServerConf;
    public static TextConf sessionServerConf;
    public static SpaceConf spaceConf;

    /** Web addresses by id, as given by the server. */
    private static final Hashtable urls = new Hashtable();

    private static QQ qq;

    /**
     * Builds the groups and loads them. The communicator is the one the web services use; ui
     * shows the configuration's alerts.
     */
    public Config(HttpCommunicator communicator, UIInterface4ADConfig ui, QQ qq) {
        Config.qq = qq;
        ConfigManager.setUi(ui);
        serverConf = new TextConf((short) 0, SERVER_LIST);
        backupServerConf = new TextConf((short) 0, BACKUP_SERVER_LIST);
        sessionServerConf = new TextConf((short) 0, SESSION_SERVER_LIST);
        spaceConf = new SpaceConf((short) 0, SPACE_LINKS);
        load();
    }

    public static void setScreenLevel(byte level, byte mode) {
        clientType = level;
        screenMode = mode;
    }

    private BaseConf[] all() {
        return new BaseConf[]{serverConf, backupServerConf, sessionServerConf, spaceConf};
    }

    /**
     * Fills every group with its defaults and then with the stored items. Groups that were not
     * stored yet set needsSave. The server setting, if any, replaces the server lists.
     */
    public synchronized void load() {
        BaseConf[] confs = all();
        for (int i = 0; i < confs.length; i++) {
            BaseConf conf = confs[i];
            conf.loadDefaults();
            List defaults = conf.entries;
            try {
                conf.load();
            } catch (RuntimeException e) {
                // no database (yet): keep the defaults
                conf.entries = defaults;
            }
            if (conf.entries == null || conf.entries.isEmpty()) {
                conf.entries = defaults;
                needsSave = true;
            }
            conf.removeInvalid();
        }
        applyServerSetting();
    }

    /** Stores every group; the server setting itself is never stored. */
    public synchronized void save() {
        SQLiteDatabase db;
        try {
            db = SQLiteManager.getDefaultDatabase();
        } catch (RuntimeException e) {
            return;
        }
        if (getServerSetting() != null) {
            // the lists hold the setting, not the configuration
            spaceConf.insertRow(db);
            return;
        }
        BaseConf[] confs = all();
        for (int i = 0; i < confs.length; i++) {
            confs[i].insertRow(db);
        }
        needsSave = false;
    }

    /** Starts over from the stored configuration, e.g. before a new login. */
    public void reset() {
        load();
    }

    // ---- IM servers ----

    /**
     * The server to use after status failed attempts: the IM server list is walked round, so
     * every server gets its turn.
     */
    public String getServerUrl(int status) {
        int n = serverConf.entries.size();
        if (n == 0) {
            return null;
        }
        return serverConf.getItem(Math.abs(status) % n);
    }

    /** The first IM server. */
    public String getDefaultServerUrl() {
        return serverConf.getItem(0);
    }

    /** The first server of the session list. */
    public String getSessionServerUrl() {
        return sessionServerConf.getItem(0);
    }

    /**
     * The server after current in its list (the IM or the session list); null when current is
     * the last one. An address in neither list, e.g. one given by a redirect, is followed by the
     * first IM server.
     */
    public String nextServer(String current) {
        String next = nextIn(serverConf, current);
        if (next != null || serverConf.entries.contains(current)) {
            return next;
        }
        next = nextIn(sessionServerConf, current);
        if (next != null || sessionServerConf.entries.contains(current)) {
            return next;
        }
        return firstOrNull(serverConf);
    }

    /**
     * Like nextServer, but after the last IM server the backup servers follow; null after the
     * last backup server.
     */
    public String nextBackupServer(String current) {
        if (backupServerConf.entries.contains(current)) {
            return nextIn(backupServerConf, current);
        }
        if (serverConf.entries.contains(current)) {
            String next = nextIn(serverConf, current);
            return next != null ? next : firstOrNull(backupServerConf);
        }
        String first = firstOrNull(serverConf);
        return first != null ? first : firstOrNull(backupServerConf);
    }

    private static String nextIn(TextConf conf, String current) {
        int i = conf.entries.indexOf(current);
        if (i < 0 || i + 1 >= conf.entries.size()) {
            return null;
        }
        return conf.getItem(i + 1);
    }

    private static String firstOrNull(TextConf conf) {
        return conf.entries.isEmpty() ? null : conf.getItem(0);
    }

    /** The server setting (see the class comment), or null when there is none. */
    static String getServerSetting() {
        String value = System.getProperty(SERVER_PROPERTY);
        if (value == null || value.trim().length() == 0) {
            Context context = QQ.getContext();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
                value = prefs.getString(SERVER_PREF_KEY, null);
            }
        }
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    private void applyServerSetting() {
        String setting = getServerSetting();
        if (setting == null) {
            return;
        }
        TextConf[] lists = {serverConf, backupServerConf, sessionServerConf};
        String[] servers = setting.split(",");
        for (int i = 0; i < lists.length; i++) {
            lists[i].clear();
            for (int j = 0; j < servers.length; j++) {
                if (servers[j].trim().length() > 0) {
                    lists[i].addValue(servers[j].trim());
                }
            }
        }
    }

    // ---- reserved buddies (type 10 links) ----

    public int getItemCount(int type) {
        BaseConf conf = byType(type);
        return conf == null ? 0 : conf.entries.size();
    }

    /** Name of item idx of the group of this type, "" outside the list. */
    public String getItemName(int type, int idx) {
        BaseConf conf = byType(type);
        if (conf == null || idx < 0 || idx >= conf.entries.size()) {
            return "";
        }
        if (conf == spaceConf) {
            String d = ((SpaceEntry) conf.entries.get(idx)).description;
            return d == null ? "" : d;
        }
        return ((TextConf) conf).getItem(idx);
    }

    public long getItemUin(int idx) {
        return spaceConf.getUin(idx);
    }

    /** Picture id of link idx (see SpaceConf.getParsedId). */
    public short getItemExtra(int idx) {
        return spaceConf.getParsedId(idx);
    }

    private BaseConf byType(int type) {
        BaseConf[] confs = all();
        for (int i = 0; i < confs.length; i++) {
            if (confs[i] != null && confs[i].type == type) {
                return confs[i];
            }
        }
        return null;
    }

    // ---- web addresses ----

    /** Sets the address of web service id (from the server configuration). */
    public static void setUrl(byte id, String url) {
        if (url == null) {
            urls.remove(Byte.valueOf(id));
        } else {
            urls.put(Byte.valueOf(id), url);
        }
    }

    /** The address of web service id, "" when the configuration names none. */
    public static String getUrl(byte id) {
        String url = (String) urls.get(Byte.valueOf(id));
        return url == null ? "" : url;
    }

    /** The address of web service id with the session parameters, see buildUrl. */
    public static String getUrl(byte id, int channel, String extra) {
        return buildUrl(getUrl(id), channel, extra);
    }

    /**
     * Adds the session parameters to url: "sid" (the login's web session id), "g_q" with channel
     * (left out for a negative channel) and "B_UID" with the own number, then extra, which is
     * appended with a leading '&' if it lacks one.
     */
    public static String buildUrl(String url, int channel, String extra) {
        if (url == null) {
            url = "";
        }
        StringBuffer sb = new StringBuffer(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        String sid = "";
        if (qq != null) {
            String[] info = qq.getAccountInfo(false);
            if (info != null && info.length > 1 && info[1] != null) {
                sid = info[1];
            }
        }
        sb.append("sid=").append(sid);
        if (channel >= 0) {
            sb.append("&g_q=").append(channel);
        }
        sb.append("&B_UID=").append(QQ.getUin());
        if (extra != null && extra.length() > 0) {
            if (extra.charAt(0) != '&') {
                sb.append('&');
            }
            sb.append(extra);
        }
        return sb.toString();
    }
}
