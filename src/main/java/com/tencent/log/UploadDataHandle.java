package com.tencent.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;
import com.tencent.qq.utils.Tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static counters and helpers for traffic statistics; Flow_Statistical saves rows to the
 * qq_flow_statistical table.
 */
public class UploadDataHandle {

    private static String reportUrl = "http://stats.example/report/debug/?hexHead=";
    // 流量的字节
    private static long flowBytes0 = 0;
    private static long flowBytes1 = 0;
    private static long flowBytes2 = 0;
    private static long flowBytes3 = 0;


    /**
     * Bucket selectors for addFlow. Each value picks one counter: 0 is flowBytes0, 1 is
     * flowBytes1, 2 is flowBytes2, 3 is flowBytes3.
     */
    private final static int GPRS_Wap = 0;
    private final static int GPRS_Net = 1;
    private final static int WIFI_Wap = 2;
    private final static int WIFI_Net = 3;

    private static StringBuffer logBuffer = new StringBuffer();
    private static String uploadTag = "UL";
    private static StringBuffer reportBuffer = new StringBuffer();

    public static UploadDataHandle instance = new UploadDataHandle();

    /**
     * recordFlow添加流量记录
     */
    public static void recordFlow(boolean isWifi, boolean isProxy, long bytes) {

        // A proxied connection is counted in a *_Net bucket and a direct one in a *_Wap bucket.
        // For example, WiFi with a proxy adds to flowBytes3.
        if (!isWifi) {
            if (isProxy) {
                addFlow(bytes, GPRS_Net);
            } else {
                addFlow(bytes, GPRS_Wap);
            }
        } else {
            if (isProxy) {
                addFlow(bytes, WIFI_Net);
            } else {
                addFlow(bytes, WIFI_Wap);
            }
        }
    }


    /**
     * Any other netType is ignored. The amount is added as given, so a negative value lowers the
     * total.
     */
    private static void addFlow(long bytes, int netType) {
        switch (netType) {
            case GPRS_Wap:
                flowBytes0 += bytes;
                break;
            case GPRS_Net:
                flowBytes1 += bytes;
                break;
            case WIFI_Wap:
                flowBytes2 += bytes;
                break;
            case (WIFI_Net):
                flowBytes3 += bytes;
                break;
            default:
                break;
        }
    }

    /**
     * The bytes counted so far in one bucket of addFlow (0-3); any other index gives 0.
     */
    public static long getFlow(int netType) {
        switch (netType) {
            case GPRS_Wap:
                return flowBytes0;
            case GPRS_Net:
                return flowBytes1;
            case WIFI_Wap:
                return flowBytes2;
            case WIFI_Net:
                return flowBytes3;
            default:
                return 0;
        }
    }

    /**
     * The stored totals: the first row of qq_flow_statistical, or null when there is none.
     */
    public static Flow_Statistical getFlowStatistical() {
        return (Flow_Statistical) SQLiteManager.queryFirst(instance.new Flow_Statistical(),
                "qq_flow_statistical", null, null, null);
    }

    /**
     * Zeroes the four counters and deletes the stored totals.
     */
    public static void clearFlow() {
        flowBytes0 = 0;
        flowBytes1 = 0;
        flowBytes2 = 0;
        flowBytes3 = 0;
        SQLiteManager.deleteRows(instance.new Flow_Statistical(), "qq_flow_statistical", null, null);
    }

    public static void recordBytes(long size) {
    }

    public static void init(Context ctx) {
    }

    /**
     * Adds a report line; with bForceClean the lines gathered so far are posted (on a thread of
     * their own) to the report address and dropped. Returns the number of characters posted.
     */
    public static int checkReport(String errMsg, boolean bForceClean) {
        final String report;
        synchronized (reportBuffer) {
            reportBuffer.append(errMsg).append('\n');
            if (!bForceClean) {
                return 0;
            }
            report = reportBuffer.toString();
            reportBuffer.setLength(0);
        }
        new Thread() {
            public void run() {
                post(report);
            }
        }.start();
        return report.length();
    }

    /**
     * Posts the report, with the upload tag in hex as the head, to reportUrl, or to the address
     * in its form that the setting (system property) "log.report.url" gives in its place. A
     * failed post drops the report.
     */
    private static void post(String report) {
        String address = System.getProperty("log.report.url", reportUrl);
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            String url = address + Tools.encodeBytes(uploadTag.getBytes("utf-8"));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            out = conn.getOutputStream();
            out.write(report.getBytes("utf-8"));
            out.close();
            conn.getResponseCode();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getUploadTag() {
        return uploadTag;
    }


    //流量统计表 qq_flow_statistical
    public class Flow_Statistical implements TableData {
        public long chatUp;
        public long chatDown;
        public long picUp;
        public long picDown;
        public int rowId;

        public Flow_Statistical() {
            chatUp = 0;
            chatDown = 0;
            picUp = 0;
            picDown = 0;
            rowId = 0;
        }

        @Override
        public TableData fromCursor(Cursor cur) {
            Flow_Statistical d = new Flow_Statistical();
            // The cursor must come from qq_flow_statistical with these column names. Values are
            // read with getLong, as 64-bit values; rowId is read with getInt.
            d.rowId = cur.getInt(cur.getColumnIndex("_ID"));
            d.chatUp = cur.getLong(cur.getColumnIndex("chat_Statistical_up"));
            d.chatDown = cur.getLong(cur.getColumnIndex("chat_Statistical_down"));
            d.picUp = cur.getLong(cur.getColumnIndex("pic_Statistical_up"));
            d.picDown = cur.getLong(cur.getColumnIndex("pic_Statistical_down"));
            return d;
        }

        @Override
        public void createTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS qq_flow_statistical (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chat_Statistical_up LONG," + "chat_Statistical_down LONG,"
                    + "pic_Statistical_up LONG," + "pic_Statistical_down LONG);";
            db.execSQL(sql);
        }

        @Override
        public long insertRow(SQLiteDatabase db) {
            // The table is created first, so the insert works on a fresh database. IF NOT EXISTS
            // makes repeated calls harmless.
            createTable(db);
            ContentValues content = new ContentValues();
            // rowId is not written, because AUTOINCREMENT assigns _ID.
            content.put("chat_Statistical_up", chatUp);
            content.put("chat_Statistical_down", chatDown);
            content.put("pic_Statistical_up", picUp);
            content.put("pic_Statistical_down", picDown);
            return db.insert("qq_flow_statistical", null, content);
        }
    }

}
