package com.tencent.qq.taf.jce;

/**
 * jce解码异常
 */
public class JceDecodeException extends RuntimeException
{
    /**
     * 构造包含异常信息的jce解码异常
     * 
     * @param msg 异常信息
     */
    public JceDecodeException(String msg)
    {
        super(msg);
    }
}
