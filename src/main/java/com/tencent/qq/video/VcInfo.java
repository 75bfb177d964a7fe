package com.tencent.qq.video;

/**
 * Information the video engine reports about the running session.
 */
public class VcInfo {
}
