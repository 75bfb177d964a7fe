/*
 * A single shared map from URL strings to soft references of bitmaps, so the garbage collector may
 * drop an image under memory pressure and getBitmap then returns null. The map is synchronized,
 * and putBitmap keeps it to a few entries.
 */
package com.tencent.qzone.datamodel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageCache extends ResCache {
    
	private static BitmapFactory.Options decodeOptions = null;
    private Map cacheMap = null;
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile ImageCache instance ;
    
	public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                	instance = new ImageCache();
                }
            }
        }
        return instance;
    }
	
	
    private ImageCache() {
        cacheMap = Collections.synchronizedMap(new WeakHashMap());
    }
    
    protected Map getMap() {
        return cacheMap;
    }
    
    
    public Bitmap getBitmap(String key) {
        SoftReference ref = (SoftReference)getMap().get(key);
        // Null both when the key is absent and when its soft reference has been cleared.
        return ref != null ? (Bitmap)ref.get() : null;
    }
    
    public boolean putBitmap(String key, Object r) {
    	// 缓存超过3项时清空
        if(getMap().size()>3){
        	getMap().clear();
        }
        getMap().put(key, new SoftReference(r));
        return true;
    }
    
    
}
