/*
 * Groups a Mood with its list of comments and a visibility flag.
 */
package com.tencent.qzone.datamodel;

import cannon.Mood;

import java.util.List;

/**
 * 一条说说及其评论列表
 *
 */
public class MoodWithComment {
    public Mood mood;
    public List comments;
    public boolean visible;//是否可见
}
