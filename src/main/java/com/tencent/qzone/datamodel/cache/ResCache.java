/*
 * Empty abstract base that ImageCache extends; it declares no members.
 */
package com.tencent.qzone.datamodel.cache;

public abstract class ResCache {
}
