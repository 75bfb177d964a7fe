/*
 * Static helpers for checking a typed-in QQ number and for making text display across lines; the
 * private constructor prevents instances.
 */
package com.tencent.gqq2008.ui.util;

import java.io.UnsupportedEncodingException;

public class Tools {
    private Tools() {
    }
    
    /**
     * 验证输入的号码是否合法
     * @param qq
     * @return -2 为空或无法解析 ，-1 为超出范围 ， 其他为正确qq号码
     */
    public static int verifyQQ(String qq){
        // Traces: "10001" returns 10001; "10000" and "2147483648" return -1; "abc" or null makes
        // parseLong throw and leaves -2.
        int uin = -2;
        try{
            long in = Long.parseLong(qq);
            if( (in <= 10000) || (in > Integer.MAX_VALUE) ){
                //对qq号的合法性校验
                uin = -1;
            }else{
                uin = (int)in;
            }
        }catch(NumberFormatException nfe){}
        return uin;
    }
    /**
     * 处理一些默认的字符串，去除一些特定的符号所造成不分行现象
     */
    public static String dealString(String str){
        if(str == null){
            return null;
        }
        String ret = null;
        try {
            byte[] b = str.getBytes("utf-8");
            for(int i=0; i < b.length; i++){
                // Byte 13 is a carriage return. In UTF-8, multi-byte characters only use bytes of
                // 0x80 and above, so the swap never splits a character. On an encoding error the
                // method returns null.
                if(b[i] == 13){
                    b[i] = ' ';
                }
            }
            ret = new String(b,"utf-8");
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
