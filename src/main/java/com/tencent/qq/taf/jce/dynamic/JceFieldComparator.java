/*
 * Sorts JceField objects by ascending tag through the raw Comparator interface, casting both
 * arguments before comparing.
 */
package com.tencent.qq.taf.jce.dynamic;

import java.util.Comparator;

// orders fields by ascending tag
final class JceFieldComparator implements Comparator {
    
    public int compareByTag(JceField a, JceField b) {
        return a.getTag()-b.getTag();
    }
    
    @Override
    public int compare(Object a, Object b) {
        return compareByTag((JceField) a, (JceField) b);
    }
}
