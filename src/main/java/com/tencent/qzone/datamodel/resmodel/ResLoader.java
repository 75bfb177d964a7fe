/*
 * Process-wide loader: getImage checks the memory and file caches through CacheManager and, on a
 * miss, queues a ResTask and registers the caller's notifier. Two worker threads, started with the
 * singleton, take tasks from a priority queue and download them to the file cache. They then call
 * onComplete or onError, which remove the URL from the pending set and broadcast to every
 * notifier. pendingTasks keeps one task per URL, and sequence numbers make newer requests run
 * before older ones.
 */
package com.tencent.qzone.datamodel.resmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.qzone.datamodel.cache.CacheManager;
import com.tencent.qzone.datamodel.cache.FileCache;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

public class ResLoader implements ResLoadListener {

    private static volatile ResLoader instance;
    private int sequence = 0;
    private Vector notifiers = null;
    /**
     * take returns the element that compares lowest; ResTask reverses its priority comparison, so
     * the highest priority, usually the newest task, comes out first.
     */
    private PriorityBlockingQueue taskQueue = new PriorityBlockingQueue();
    /**
     * URLs that are queued or downloading, matched by ResTask.equals on the URL alone; entries
     * leave only through onComplete or onError.
     */
    private Set pendingTasks;
    private static LoaderThreadPool threadPool;


	public static ResLoader getInstance() {
        if (instance == null) {
            synchronized (ResLoader.class) {
                if (instance == null) {
                	instance = new ResLoader();
                	
                	// Threads start after instance is assigned, so workers calling getInstance in
                	// their loop receive this object instead of building another.
                	instance.startThreads();
                }
            }
        }
        return instance;
    }

	private ResLoader() {
		this.pendingTasks = Collections.synchronizedSet(new HashSet());

		threadPool = new LoaderThreadPool(2, this);
		this.notifiers = new Vector(3);
		this.sequence = 0;
	}
	
	/**
	 * <p>description : 加载图片</p>
	 */
	private Bitmap loadImage(String url, boolean isMemCache) {
		Bitmap image = CacheManager.loadBitmap(url, isMemCache);//从本地缓存获得图片
		Log.d("devin_debug", "image="+image+"\nisMemCache="+isMemCache);
		if (image == null) {//如果本地缓存没有，则发送网络访问请求
			ResTask task = new ResTask(url);
			task.setMemCache(isMemCache);
			// If the URL is already pending, enqueue returns false and no second download is
			// queued.
			enqueue(task);
		}

		return image;

	}


	public static String cachePathFor(String url) {
		// Two URLs with equal hashCode map to the same file name.
		return FileCache.FULL_CACHE_DIR + url.hashCode();
	}

	private void notifyError(ResTask rt, Exception ex) {
		for (Enumeration enumeration = this.notifiers.elements(); enumeration.hasMoreElements();) {
			ResNotifier notifier = (ResNotifier) enumeration.nextElement();
			notifier.onError(rt, ex);

		}

	}

	private boolean removeTask(ResTask rt) {
		return this.pendingTasks.remove(rt);
	}

	private void notifySuccess(ResTask rt) {
		Enumeration enumeration = notifiers.elements();
		while (enumeration.hasMoreElements()) {
			ResNotifier notifier = (ResNotifier) enumeration.nextElement();
			notifier.onComplete(rt);
		}
	}

	private boolean startThreads() {
		threadPool.startAll();
		return true;
	}

	private synchronized int nextSequence() {
		// synchronized so that two threads enqueuing at the same moment never get the same number.
		return this.sequence++;
	}

	public Bitmap getImage(String url) {
		return getImage(url, null, true);
	}
	
	public Bitmap getImage(String url, ResNotifier notifier) {
		Log.d("devin_debug", "url="+url+"\nnotifier="+notifier);
		return getImage(url, notifier, true);
	}
	
	public Bitmap getImage2(String url, ResNotifier notifier) {
		return getImage(url, notifier, false);
	}
	
	/**
	 * 
	 * <p>description :获取图片</p>
	 */
	public Bitmap getImage(String url,ResNotifier notifier,boolean isMemCache){
		// A null or empty URL returns null without queuing a task or registering the notifier.
		if (url == null || url.equals(""))
		{
			return null;
		}
		Bitmap image = loadImage(url,isMemCache);
		Log.d("devin_debug", "图片image="+image);
        if(image == null)
        {
            // Only a miss registers the notifier. It stays registered and receives every later
            // task, not only this URL, until removeNotifier or clearNotifiers runs.
            this.addNotifier(notifier);
        }
        return image;
	}

	public Bitmap getImage(String url,boolean isMemCache) {
		return getImage(url, null,isMemCache);
	}

	/**
	 * Like getImage(url, notifier, isMemCache), but on a miss the downloaded bitmap is later shown
	 * in imageView, provided the view's tag then holds url.
	 */
	public Bitmap loadBitmap(Context context, String url, boolean isMemCache, ImageView imageView) {
		return getImage(url, new ImageViewLoadNotifier(context, url, isMemCache, imageView), isMemCache);
	}

	public void addNotifier(ResNotifier notifier) {
		// Vector.contains uses equals, so the same notifier is added at most once.
		if (notifier != null && notifiers.contains(notifier) == false) {
			notifiers.add(notifier);
		}
	}

	public void removeNotifier(ResNotifier notifier) {
		notifiers.remove(notifier);
	}

	public void clearNotifiers() {
		notifiers.removeAllElements();
	}

	public boolean enqueue(ResTask task) {
		// Only a new URL is given a sequence number; the number raises its priority above tasks
		// already waiting.
		if (pendingTasks.add(task)) {
			task.setSequence(nextSequence());
			this.taskQueue.offer(task);
			return true;
		}
		return false;
	}

	public ResTask takeTask() throws InterruptedException {
		// Blocks until a task is available; the worker threads call this.
		return (ResTask) taskQueue.take();
	}

	// implement ResLoadListener interface
	public void onError(ResTask rt, Exception e) {
		// The task is removed before notifying, so a notifier that calls getImage again for the
		// URL can queue it anew.
		removeTask(rt);
		notifyError(rt, e);
	}

	public boolean onComplete(ResTask rt) {
		// Returns whether the task was still pending, while notifying in either case.
		boolean b = removeTask(rt);
		notifySuccess(rt);
		return b;
	}

}
