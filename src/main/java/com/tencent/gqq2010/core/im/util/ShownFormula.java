package com.tencent.gqq2010.core.im.util;

/**
 * Display order of two records: negative when a is shown before b, positive after, 0 when equal.
 */
public interface ShownFormula {
    int compare(Object a, Object b);
}
