package com.tencent.gqq2010.core.im.util;

/**
 * Natural order of a record, used by VectorUtil.insertSorted(Vector, Object).
 */
public interface Comparable {
    int compareTo(Object obj);
}
