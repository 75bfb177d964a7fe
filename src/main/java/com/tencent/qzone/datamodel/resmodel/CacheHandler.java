/*
 * Stores the data read from in under url and returns whether that succeeded.
 */
package com.tencent.qzone.datamodel.resmodel;

import java.io.InputStream;

public interface CacheHandler {
	public boolean cache(String url, InputStream in);

}
