package com.tencent.gqq2010.core.im.util;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;

import java.util.Vector;

/**
 * Ordered-list helpers for the buddy, recent and group vectors. Every method locks the vector.
 */
public class VectorUtil {

    /** Index of the first element equal to obj, or -1. */
    public static int indexOf(Vector v, Object obj) {
        if (v == null || obj == null) {
            return -1;
        }
        synchronized (v) {
            for (int i = 0; i < v.size(); i++) {
                if (obj.equals(v.elementAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the first record with the same uin, or -1. */
    public static int indexOfRecord(Vector v, CommonBuddyRecord rec) {
        if (v == null || rec == null) {
            return -1;
        }
        synchronized (v) {
            for (int i = 0; i < v.size(); i++) {
                Object o = v.elementAt(i);
                if (o instanceof CommonBuddyRecord && ((CommonBuddyRecord) o).getUin() == rec.getUin()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds obj in a vector kept in formula order: a binary search finds the run of elements
     * that compare equal, and that run is scanned for an element equal to obj.
     */
    public static int indexOfSorted(Vector v, Object obj, ShownFormula formula) {
        if (v == null || obj == null) {
            return -1;
        }
        synchronized (v) {
            int pos = lowerBound(v, obj, formula);
            for (int i = pos; i < v.size(); i++) {
                Object o = v.elementAt(i);
                if (obj.equals(o)) {
                    return i;
                }
                if (formula.compare(o, obj) != 0) {
                    break;
                }
            }
            // The element may have changed its sort key since it was inserted.
            return indexOf(v, obj);
        }
    }

    /**
     * Inserts obj at its place in formula order. Returns false, leaving the vector unchanged,
     * when an equal element is already present.
     */
    public static boolean insertSorted(Vector v, Object obj, ShownFormula formula) {
        if (v == null || obj == null) {
            return false;
        }
        synchronized (v) {
            if (indexOf(v, obj) >= 0) {
                return false;
            }
            v.insertElementAt(obj, upperBound(v, obj, formula));
            return true;
        }
    }

    /** Inserts obj in the natural order of Comparable elements, after any equal ones. */
    public static boolean insertSorted(Vector v, Object obj) {
        return insertSorted(v, obj, NATURAL);
    }

    /** Inserts obj in formula order even when an equal element is present. */
    public static void insertByFormula(Vector v, Object obj, ShownFormula formula) {
        if (v == null || obj == null) {
            return;
        }
        synchronized (v) {
            v.insertElementAt(obj, upperBound(v, obj, formula));
        }
    }

    /**
     * Moves obj to the front (most recent first) and drops elements beyond limit. Returns false
     * when obj already was the first element.
     */
    public static boolean addWithLimit(Vector v, Object obj, int limit) {
        if (v == null || obj == null) {
            return false;
        }
        synchronized (v) {
            int i = indexOf(v, obj);
            if (i == 0) {
                return false;
            }
            if (i > 0) {
                v.removeElementAt(i);
            }
            v.insertElementAt(obj, 0);
            while (v.size() > limit) {
                v.removeElementAt(v.size() - 1);
            }
            return true;
        }
    }

    /** Appends obj unless an equal element is present; true when it was appended. */
    public static boolean addUnique(Vector v, Object obj) {
        if (v == null || obj == null) {
            return false;
        }
        synchronized (v) {
            if (indexOf(v, obj) >= 0) {
                return false;
            }
            v.addElement(obj);
            return true;
        }
    }

    /** Removes the first element equal to obj; true when one was removed. */
    public static boolean remove(Vector v, Object obj) {
        if (v == null || obj == null) {
            return false;
        }
        synchronized (v) {
            int i = indexOf(v, obj);
            if (i < 0) {
                return false;
            }
            v.removeElementAt(i);
            return true;
        }
    }

    private static final ShownFormula NATURAL = new ShownFormula() {
        public int compare(Object a, Object b) {
            return ((Comparable) a).compareTo(b);
        }
    };

    /** First index whose element does not sort before obj. */
    private static int lowerBound(Vector v, Object obj, ShownFormula formula) {
        int lo = 0;
        int hi = v.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (formula.compare(v.elementAt(mid), obj) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** First index whose element sorts after obj. */
    private static int upperBound(Vector v, Object obj, ShownFormula formula) {
        int lo = 0;
        int hi = v.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (formula.compare(v.elementAt(mid), obj) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }
}
