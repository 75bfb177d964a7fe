package com.tencent.qq.taf.jce;

/**
 * jce编码异常
 */
public class JceEncodeException extends RuntimeException
{
    /**
     * 构造一个包含异常信息的jce编码异常
     * 
     * @param msg 异常信息
     */
    public JceEncodeException(String msg)
    {
        super(msg);
    }
}
