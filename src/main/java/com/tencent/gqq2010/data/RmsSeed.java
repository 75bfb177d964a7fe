package com.tencent.gqq2010.data;

/**
 * Record keys of CollectiveDataManager. Text slots 1 to 3 hold the collective notice texts; the
 * per-account keys are a seed plus the (int) uin.
 */
public class RmsSeed {
    /** Text: the random client id made on first start. */
    public static final int CLIENT_SEED = 4;
    /** Text: the address of the update package. */
    public static final int UPDATE_KEY = 5;
    /** Text: the description of the update. */
    public static final int UPDATE_INFO = 6;
    /** Bytes: message sequence ids of an account, key UIN_BYTES_SEED + uin. */
    public static final int UIN_BYTES_SEED = 0x100;
    /** Long: last message timestamp of an account, key TIMESTAMP_SEED + uin. */
    public static final int TIMESTAMP_SEED = 0x200;
    /** Bytes: selected groups of an account, key GROUP_RECORDS_SEED + uin. */
    public static final int GROUP_RECORDS_SEED = 0x300;
}
