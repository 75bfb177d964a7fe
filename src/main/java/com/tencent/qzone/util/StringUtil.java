package com.tencent.qzone.util;

/**
 * Text helpers of the QZone screens.
 */
public class StringUtil {

    /** Zodiac signs by profile astro code 1 to 12; 0 means not set. */
    private static final String[] ZODIAC = { "", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

    /**
     * Collapses every run of spaces, tabs and full-width spaces into one space and trims the
     * ends, so text of spaces only becomes "". Line breaks are kept. A null text stays null.
     */
    public static String normalizeSpaces(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[ \\t\\u3000\\u00a0]+", " ").trim();
    }

    /**
     * Gender code 0 is female; any other code is male, as in ProfileModel.
     */
    public static String genderName(byte gender) {
        return gender == 0 ? "女" : "男";
    }

    /**
     * The sign for astro codes 1 to 12, "" for any other code.
     */
    public static String zodiacName(byte astro) {
        if (astro < 1 || astro >= ZODIAC.length) {
            return "";
        }
        return ZODIAC[astro];
    }
}
