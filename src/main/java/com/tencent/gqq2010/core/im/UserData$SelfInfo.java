/*
 * Holds one row of the qq_selfInfo SQLite table for an account: its uin, the password (kept
 * encrypted in the table), login options, profile, custom face, session id, hint switches and
 * saved pre-session options. fromCursor builds a fresh instance from a query row. insertRow
 * creates the table if needed and inserts every field. save first updates the row keyed by uin and
 * falls back to insertRow when no row matched. The four quiet booleans share one integer column as
 * bits 0x01, 0x02, 0x04 and 0x08, and preGroupMasks is stored as comma-joined text.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

/**
 * 本人的个人信息, 对应数据库中的 qq_selfInfo 表
 */
public class UserData$SelfInfo implements TableData {
     /**
      * The UserData that created this record; fromCursor hands it to every row it builds, so
      * records read back share the same owner.
      */
     final UserData owner;

     /** 本人QQ */
     public long uin;

    /** 密码 */
    String password;

    /** 是否记住密码 */
    boolean flag;

    /** 是否自动登陆 */
    boolean autoLogin;

    /** 本人状态 */
    short status;
    /** 本人登录状态 */
    short loginState;

    /**
     * Defaults to true in the constructor and in reset; UserData.setAllGroupsState sets it to the
     * opposite of its allCleared argument.
     */
    boolean maskFlag;

    /** 用户名称 */
    private String nickname;

    /** 头像索引 */
    short face;

    /** 年龄 */
    short age;

    /** 性别 */
    byte gender;

    /** 省份 */
    String province;

    /** 个人签名 */
    String offInfo;

    /**
     * Stored next to offInfo; UserData.setOffInfo always sets the two together.
     */
    long offSeq;

    /** 自定头像, 可能为null */
    byte[] customFace;

    /**
     * Set together with customFace by UserData.setCustomFace and read back by
     * UserData.getFaceTimestamp.
     */
    long customFaceTimestamp;

    /** 当前登录Uin的Sid */
    String sid;

    /**
     * UserData.setSid sets this to System.currentTimeMillis(), and UserData.isSidSaved treats any
     * value above 0 as a stored sid.
     */
    long sidTimestamp;

    //以下为个人标志位
    
    /** 是否闪烁显示 */
    boolean vibrateHint;
    /** 是否语音提示 */
    boolean phonicPicHint;
    /** 是否邮件提示 */
    boolean mailHint;
    /** 是否空间提示 */
    boolean qzoneHint;
    /** 是否好友登陆提示 */
    boolean buddyLoginHint;
    /** 是否安静 */
    boolean quietBit1;

    /**
     * Bit 0x02 of the quietHint column; setSelfInfoWithFlags fills it from login flag bit 0x800.
     */
    boolean quietBit2;

    /**
     * Bit 0x04 of the quietHint column; setSelfInfoWithFlags fills it from login flag bit 0x1000.
     */
    boolean quietBit4;

    /**
     * Bit 0x08 of the quietHint column; setSelfInfoWithFlags fills it from login flag bit 0x2000.
     */
    boolean quietBit8;

    /** 是否省电模式 */
    boolean savingMode;
    /** 是否空闲模式 */
    private boolean dormancyMode;

    //以下为会话前设置项
    /** 保存上次的安静标志 */
    private boolean preQuietHint;
    /** 保存上次的闪烁标志 */
    private boolean preVibrateHint;
    /** 保存上次的语音自动播放标志 */
    private boolean prePhonicPicHint;
    /** 保存上次的邮箱提示标志 */
    private boolean preMailHint;
    /** 保存上次的空间提示标志 */
    private boolean preQzoneHint;
    /** 保存上次的好友登陆提示标志 */
    private boolean preBuddyLoginHint;
    /** 保存之前的浏览时是否显示图片的标志 */
    private boolean preBrowserShowPicHint;
    /** 保存的组索引 */
    private int preGroupNo;
    /** 保存的组内成员勾选数组 */
    private long[] preGroupMasks;

    /** QQ会员等级 */
    long mqqLevel;

    /**
     * Sets every field to its empty value. face -1 and maskFlag true are the only non-zero
     * defaults, and sid starts as "00", whereas reset sets it to "".
     */
    public UserData$SelfInfo(UserData owner) {
        this.owner = owner;
        uin = 0;
        password = "";
        flag = false;
        autoLogin = false;
        status = 0;
        loginState = 0;
        maskFlag = true;
        nickname = "";
        face = (short) -1;
        age = 0;
        gender = 0;
        province = "";
        offInfo = "";
        offSeq = 0;
        customFace = null;
        customFaceTimestamp = 0;

        sid = "00";
        sidTimestamp = 0;
        vibrateHint = false;
        phonicPicHint = false;
        mailHint = false;
        qzoneHint = false;
        buddyLoginHint = false;
        quietBit1 = false;
        quietBit2 = false;
        quietBit4 = false;
        quietBit8 = false;

        savingMode = false;
        dormancyMode = false;
        preQuietHint = false;
        preVibrateHint = false;
        prePhonicPicHint = false;
        preMailHint = false;
        preQzoneHint = false;
        preBuddyLoginHint = false;
        preBrowserShowPicHint = false;
        preGroupNo = 0;
        preGroupMasks = null;
        mqqLevel = 0;
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        UserData$SelfInfo item = new UserData$SelfInfo(owner);
        item.uin = cursor.getLong(cursor.getColumnIndex("uin"));

        // 解密密码
        item.password = UserData.decryptToString(cursor.getBlob(cursor.
                getColumnIndex("psw")));
        // Each boolean column counts as true only when it holds exactly 1. insertRow and save
        // write booleans through ContentValues, which SQLite stores as 1 or 0.
        item.flag = cursor.getInt(cursor.getColumnIndex("flag")) == 1;
        item.autoLogin = cursor.getInt(cursor.getColumnIndex("autologin")) ==
                         1;
        item.loginState = (short) cursor.getInt(cursor.getColumnIndex(
                "login_state"));
        item.maskFlag = cursor.getInt(cursor.getColumnIndex("mask_flag")) == 1;

        // 用户信息
        item.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        // The int columns are narrowed with casts, so a value outside the short or byte range
        // would wrap.
        item.face = (short) cursor.getInt(cursor.getColumnIndex("face"));
        item.age = (short) cursor.getInt(cursor.getColumnIndex("age"));
        item.gender = (byte) cursor.getInt(cursor.getColumnIndex("gender"));
        item.province = cursor.getString(cursor.getColumnIndex("province"));
        item.offInfo = cursor.getString(cursor.getColumnIndex("offInfo"));
        item.offSeq = cursor.getLong(cursor.getColumnIndex("offSeq"));

        // 自定义头像
        item.customFace = cursor.getBlob(cursor.getColumnIndex("customFace"));
        item.customFaceTimestamp = cursor.getLong(cursor.getColumnIndex(
                "customFace_timestamp"));

        // SID
        item.sid = cursor.getString(cursor.getColumnIndex("str3gSid"));
        item.sidTimestamp = cursor.getLong(cursor.getColumnIndex("sidTimeStamp"));

        // 各类提示
        item.vibrateHint = cursor.getInt(cursor.getColumnIndex("vibrateHint")) ==
                           1;
        item.phonicPicHint = cursor.getInt(cursor.getColumnIndex("phonicPicHint")) ==
                             1;
        item.mailHint = cursor.getInt(cursor.getColumnIndex("mailHint")) == 1;
        item.qzoneHint = cursor.getInt(cursor.getColumnIndex("qzoneHint")) == 1;
        item.buddyLoginHint = cursor.getInt(cursor.getColumnIndex("buddyLoginHint")) ==
                              1;
        item.mqqLevel = cursor.getLong(cursor.getColumnIndex("MQQLevel"));

        item.savingMode = cursor.getInt(cursor.getColumnIndex("savingMode")) ==
                          1;
        item.dormancyMode = cursor.getInt(cursor.getColumnIndex("dormancyMode")) ==
                            1;

        // The quiet bits come back out of one packed integer. For example, a stored 5 (0x01 |
        // 0x04) gives quietBit1 and quietBit4 true and the other two false.
        int quiet = cursor.getInt(cursor.getColumnIndex("quietHint"));
        item.quietBit1 = (quiet & 0x01) != 0;
        item.quietBit2 = (quiet & 0x02) != 0;
        item.quietBit4 = (quiet & 0x04) != 0;
        item.quietBit8 = (quiet & 0x08) != 0;

        item.preQuietHint = cursor.getInt(cursor.getColumnIndex("prequietHint")) ==
                            1;
        item.preVibrateHint = cursor.getInt(cursor.getColumnIndex("preVibrateHint")) ==
                              1;
        item.prePhonicPicHint = cursor.getInt(cursor.getColumnIndex(
                "prePhonicPicHint")) == 1;
        item.preMailHint = cursor.getInt(cursor.getColumnIndex("preMailHint")) ==
                           1;
        item.preQzoneHint = cursor.getInt(cursor.getColumnIndex("preQzoneHint")) ==
                            1;
        item.preBuddyLoginHint = cursor.getInt(cursor.getColumnIndex(
                "preBuddyLoginHint")) == 1;
        item.preBrowserShowPicHint = cursor.getInt(cursor.getColumnIndex(
                "preBrowserShowPicHint")) == 1;

        // insertRow and save write preGroupNo only when preGroupMasks is non-null, so a row saved
        // without masks holds NULL in this column.
        item.preGroupNo = cursor.getInt(cursor.getColumnIndex("preGroupNo"));
        String preStrMasks = cursor.getString(cursor.getColumnIndex(
                "preGroupMasks"));
        // A NULL or empty column leaves preGroupMasks null, the same as the constructor default.
        if (preStrMasks == null || preStrMasks.length() == 0) {
            item.preGroupMasks = null;
        }
        else {
            // The stored text has a comma after every value. String.split drops trailing empty
            // strings, so "3,7," splits into {"3","7"}.
            String[] containers = preStrMasks.split(",");
            for (int i = 0; i < containers.length; i++) {
                item.preGroupMasks[i] = Long.valueOf(containers[i]);
            }
        }
        return item;
    }

    /**
     * Clears the account, profile, face and sid fields back to empty values. status, the hint
     * switches, the quiet bits and the pre-session fields keep their values. UserData calls this
     * when it switches to a new account and when no stored record was found.
     */
    public void reset() {
        uin = 0;
        password = "";
        flag = false;
        autoLogin = false;
        loginState = 0;
        maskFlag = true;
        setNickname("");
        face = (short) -1;
        age = 0;
        gender = 0;
        province = "";
        offInfo = "";
        offSeq = 0;
        customFace = null;
        customFaceTimestamp = 0;

        sid = "";
        sidTimestamp = 0;

        mqqLevel = 0;

        savingMode = false;
        dormancyMode = false;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS qq_selfInfo (uin INTEGER PRIMARY KEY," +
                     "pswLength INTEGER,psw BLOB,flag INTEGER,autologin INTEGER," +
                     "login_state INTEGER,mask_flag INTEGER," +
                     "nickname TEXT,face INTEGER,age INTEGER,gender INTEGER,province String,offInfo String,offSeq INTEGER," +
                     "customFace BLOB,customFace_timestamp INTEGER," +
                     "str3gSid TEXT,sidTimeStamp INTEGER," +
                     "vibrateHint INTEGER,phonicPicHint INTEGER," +
                     "mailHint INTEGER,qzoneHint INTEGER,buddyLoginHint INTEGER," +
                     "MQQLevel INTEGER," +
                     "quietHint INTEGER," +
                     "savingMode INTEGER,dormancyMode INTEGER," +
                     "prequietHint INTEGER,preVibrateHint INTEGER,prePhonicPicHint INTEGER," +
                     "preMailHint INTEGER,preQzoneHint INTEGER,preBuddyLoginHint INTEGER,preBrowserShowPicHint INTEGER," +
                     "preGroupNo INTEGER,preGroupMasks TEXT);";
        db.execSQL(sql);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public long insertRow(SQLiteDatabase db) {
        createTable(db);

        // 执行插入
        ContentValues values = new ContentValues();
        values.put("uin", uin);

        byte[] encryptedPassordBytes = UserData.encryptToBytes(password);
        // A null or empty encryption result stores pswLength 0 and leaves psw NULL, which
        // decryptToString turns back into "".
        if (encryptedPassordBytes != null && encryptedPassordBytes.length > 0) {
            values.put("pswLength", encryptedPassordBytes.length);
            values.put("psw", encryptedPassordBytes);
        }
        else {
            values.put("pswLength", 0);
        }

        values.put("flag", flag);
        values.put("autologin", autoLogin);
        values.put("login_state", loginState);
        values.put("mask_flag", maskFlag);

        values.put("nickname", nickname);
        values.put("face", face);
        values.put("age", age);
        values.put("gender", gender);
        values.put("province", province);
        values.put("offInfo", offInfo);
        values.put("offSeq", offSeq);

        values.put("customFace", customFace);
        values.put("customFace_timestamp", customFaceTimestamp);

        values.put("str3gSid", sid);
        values.put("sidTimeStamp", sidTimestamp);

        values.put("vibrateHint", vibrateHint);
        values.put("phonicPicHint", phonicPicHint);
        values.put("mailHint", mailHint);
        values.put("qzoneHint", qzoneHint);
        values.put("buddyLoginHint", buddyLoginHint);
        values.put("MQQLevel", mqqLevel);

        values.put("savingMode", savingMode);
        values.put("dormancyMode", dormancyMode);
        values.put("prequietHint", preQuietHint);
        values.put("preVibrateHint", preVibrateHint);
        values.put("prePhonicPicHint", prePhonicPicHint);
        values.put("preMailHint", preMailHint);
        values.put("preQzoneHint", preQzoneHint);
        values.put("preBuddyLoginHint", preBuddyLoginHint);
        values.put("preBrowserShowPicHint", preBrowserShowPicHint);

        // Packs the quiet booleans into the bits that fromCursor unpacks. For example, quietBit1
        // and quietBit8 set give 0x01 | 0x08 = 9.
        int quietHint = (quietBit1 ? 0x01 : 0) | (quietBit2 ? 0x02 : 0) |
                        (quietBit4 ? 0x04 : 0) | (quietBit8 ? 0x08 : 0);
        values.put("quietHint", quietHint);

        // When preGroupMasks is null, neither preGroupNo nor preGroupMasks is written, so those
        // columns stay NULL in a new row.
        if (preGroupMasks != null) {
            values.put("preGroupNo", preGroupNo);
            // Each value is followed by a comma, so {3, 7} becomes "3,7,". The trailing comma
            // disappears again when fromCursor splits the text.
            StringBuffer masks = new StringBuffer();
            for (int i = 0; i < preGroupMasks.length; i++) {
                masks.append(preGroupMasks[i]);
                masks.append(",");
            }
            values.put("preGroupMasks", masks.toString());
        }
        long result = db.insert("qq_selfInfo", null, values);
        return result;
    }

    public String getNickname() {
        return nickname;
    }

    public short getFace() {
        return this.face;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isFlag() {
        return this.flag;
    }

    /** Whether this account logs in by itself at start. */
    public boolean isAutoLogin() {
        return this.autoLogin;
    }

    /**
     * 保存个人信息
     */
    public void save() {
        // Holds the same columns as insertRow except uin, which instead selects the row in the
        // update below. On fallback, insertRow builds its own values, uin included.
        ContentValues values = new ContentValues();

        byte[] encryptedPassordBytes = UserData.encryptToBytes(password);
        if (encryptedPassordBytes != null && encryptedPassordBytes.length > 0) {
            values.put("pswLength", encryptedPassordBytes.length);
            values.put("psw", encryptedPassordBytes);
        }
        else {
            values.put("pswLength", 0);
        }

        values.put("flag", flag);
        values.put("autologin", autoLogin);
        values.put("login_state", loginState);
        values.put("mask_flag", maskFlag);

        values.put("nickname", nickname);
        values.put("face", face);
        values.put("age", age);
        values.put("gender", gender);
        values.put("province", province);
        values.put("offInfo", offInfo);
        values.put("offSeq", offSeq);

        values.put("customFace", customFace);
        values.put("customFace_timestamp", customFaceTimestamp);

        values.put("str3gSid", sid);
        values.put("sidTimeStamp", sidTimestamp);

        values.put("vibrateHint", vibrateHint);
        values.put("phonicPicHint", phonicPicHint);
        values.put("mailHint", mailHint);
        values.put("qzoneHint", qzoneHint);
        values.put("buddyLoginHint", buddyLoginHint);
        values.put("MQQLevel", mqqLevel);

        int quietHint = (quietBit1 ? 0x01 : 0) | (quietBit2 ? 0x02 : 0) |
                        (quietBit4 ? 0x04 : 0) | (quietBit8 ? 0x08 : 0);
        values.put("quietHint", quietHint);

        values.put("savingMode", savingMode);
        values.put("dormancyMode", dormancyMode);
        values.put("prequietHint", preQuietHint);
        values.put("preVibrateHint", preVibrateHint);
        values.put("prePhonicPicHint", prePhonicPicHint);
        values.put("preMailHint", preMailHint);
        values.put("preQzoneHint", preQzoneHint);
        values.put("preBuddyLoginHint", preBuddyLoginHint);
        values.put("preBrowserShowPicHint", preBrowserShowPicHint);

        if (preGroupMasks != null) {
            values.put("preGroupNo", preGroupNo);
            StringBuffer masks = new StringBuffer();
            for (int i = 0; i < preGroupMasks.length; i++) {
                masks.append(preGroupMasks[i]);
                masks.append(",");
            }
            values.put("preGroupMasks", masks.toString());
        }

        //保存当前记录到数据库, 无记录时插入
        int rowCount = SQLiteManager.updateRows(this,
                                                "qq_selfInfo",
                                                values,
                                                "uin=?",
                                                new String[] {
                                                String.valueOf(uin)});
        // If updateRows changed no row for this uin, the record has never been stored, so it is
        // inserted into the default database. insertRow also creates the table when it is missing.
        if (rowCount == 0) {
            insertRow(SQLiteManager.getDefaultDatabase());
        }
    }

}
