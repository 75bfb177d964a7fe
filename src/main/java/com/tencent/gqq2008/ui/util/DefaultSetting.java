/*
 * Holds app-wide constants: phone model codes, application name and build label, QQ show path
 * fragments, feature switches and WAP request parameters. It also holds one string computed when
 * the class is first loaded. The class is abstract and only has static members, so callers read
 * its values directly and never create an instance.
 */
package com.tencent.gqq2008.ui.util;

import com.tencent.gqq2008.core.im.QQ;

public abstract class DefaultSetting {

    public static final int PHONE_UNKNOWN = -1;

    public static final int PHONE_N_3TH = 1;

    public static final int PHONE_SE_K800 = 2;

    public static final int PHONE_M_E2 = 3;

    private static int phoneType;

    public static final int getPhoneType() {
        return phoneType;
    }

    public static final String appName = "手机QQ1.0(Android)";
    public static final String buildVer = "Build0096";
	 
	 public static final String qqShowFullType = "/10/00/";
	 public static final String qqShowHalfType = "/11/00/";
    
	public static final boolean WITH_BROWSER = false;
	public static final boolean WITH_CHATROOM = false;
	public static final boolean WITH_FILE_TRANSFER = false;
    
   //wap上网参数
	public static final String WAP_PARA_S_CHAN = "03";
	public static final String WAP_PARA_S_FR =  "java_qq_KQQ2008";
	/**
	 * Not final and has no initializer, so it stays null until some code assigns it.
	 */
	public static String WAP_PARA_S_MOD;
    
    private static final byte[] lcKey = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    private static final byte[] lcCommon = {86, -76, -84, 88, -27, 86, -125, 9, 33, 86, -8, 40, 
        44, -40, -78, -95, -45, 39, -126, -50, -125, 22, 59, 63, -71, 72, 5, -12, 84, 19, -52, 107};
    public static byte[] lcdata;
    /**
     * Computed once, when the class is initialized, by passing lcCommon and lcKey to
     * QQ.decodeCryptor; lcdata is not assigned here.
     */
    public static String lc = QQ.decodeCryptor(lcCommon, lcKey);

    public static final int MIN_REMAIN_HEAP = 100000;
}
