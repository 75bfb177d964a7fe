/*
 * Declares an empty class whose only constructor is package-private.
 */
package com.tencent.qzone.datamodel;

public class QZone {
	QZone() {
	}
}
