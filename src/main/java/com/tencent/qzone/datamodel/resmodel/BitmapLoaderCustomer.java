/*
 * Worker that downloads a task's URL with Http.openStream and passes the stream to
 * FileCache.saveCacheFile. It acts as both its own task handler and its own cache handler.
 * LoaderThreadPool runs it on a thread through the inherited run loop.
 */
package com.tencent.qzone.datamodel.resmodel;

import com.tencent.qzone.datamodel.cache.FileCache;
import com.tencent.qzone.network.http.Http;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoaderCustomer extends ResLoaderCustomer implements CacheHandler, Taskhandler {
	
	private static String TAG = "BitmapLoaderCustomer";

	public BitmapLoaderCustomer(ResLoadListener listener) {
		super(listener);
		taskHandler = this;
		cacheHandler = this;
	}

	@Override
	public boolean handle(ResTask rt) throws IOException {
		InputStream inputStream = null;
		boolean b = true;
		try {
			inputStream = Http.openStream(rt.getUrl());

			if (cacheHandler != null) {
				b = cacheHandler.cache(rt.getUrl(), inputStream);
			}

		} catch (Exception e) {
			// Any download or save failure becomes false rather than an exception, so run calls
			// neither onComplete nor onError for it.
			b = false;
		} finally {
			if (inputStream != null) {
				// need close input stream
				inputStream.close();
			}
		}
		return b;

	}

	@Override
	public boolean cache(String url, InputStream in) {
		return FileCache.saveCacheFile(url, in);
	}

}
