package com.tencent.qq;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.graphics.GIFDrawable;
import com.tencent.graphics.GIFFormatException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class SkinResources extends Resources {
    private Resources fallbackResources;
    final SkinEngine engine;
    private final HashMap drawableCache;
    private final Resources appResources;

    public SkinResources(SkinEngine engine) {
        super(engine.listener.getActivity2().getBaseContext().getResources().getAssets(), engine.listener.getActivity2().getBaseContext().getResources().getDisplayMetrics(), engine.listener.getActivity2().getBaseContext().getResources().getConfiguration());
        this.drawableCache = new HashMap();
        this.engine = engine;
        this.appResources = engine.listener.getActivity2().getBaseContext().getResources();
    }

    @Override
    public Drawable getDrawable(int id) {
        GIFDrawable cached;
        Drawable drawable;
        if(this.drawableCache.containsKey(Integer.valueOf(id))) {
            cached = (GIFDrawable)((WeakReference)this.drawableCache.get(Integer.valueOf(id))).get();
            if(cached != null) {
                return ((Drawable)cached);
            }
        }

        if(!this.engine.isDefaultSkin()) {
            try {
                // Look up a drawable with the same file name in the skin package.
                String path = this.appResources.getString(id);
                int slashIndex = path.lastIndexOf(0x2F);
                int dotIndex = path.lastIndexOf(0x2E);
                if((dotIndex > slashIndex) && (slashIndex > 0)) {
                    String name = path.substring(slashIndex + 1, dotIndex);
                    if(name.endsWith(".9")) {
                        name = name.substring(0, name.length() - 2);
                    }

                    int skinId = this.fallbackResources.getIdentifier(name, "drawable", this.engine.skinName);
                    if(skinId > 0) {
                        String skinKey = this.engine.skinName + "/" + skinId;
                        if(this.drawableCache.containsKey(skinKey)) {
                            Drawable skinCached = (GIFDrawable)((WeakReference)this.drawableCache.get(skinKey)).get();
                            if(skinCached != null) {
                                return ((Drawable)skinCached);
                            }
                        }

                        if(path.endsWith(".gif")) {
                            drawable = new GIFDrawable(this.openRawResource(skinId));
                            this.drawableCache.put(skinKey, new WeakReference(drawable));
                            return ((Drawable)drawable);
                        }
                        else {
                            drawable = this.fallbackResources.getDrawable(skinId);
                            return ((Drawable)drawable);
                        }
                    }
                }
            }
            catch(Exception e) {
            }
        }

        String resourcePath = this.getString(id);
        if(resourcePath.endsWith(".gif")) {
            try {
                drawable = new GIFDrawable(this.openRawResource(id));
                this.drawableCache.put(Integer.valueOf(id), new WeakReference(drawable));
                return ((Drawable)drawable);
            }
            catch(GIFFormatException e) {
            }
        }

        drawable = null;
        try {
            drawable = super.getDrawable(id);
        }
        catch(Throwable e) {
        }

        return ((Drawable)drawable);
    }

    public void setFallbackResources(Resources fallbackResources) {
        this.fallbackResources = fallbackResources;
    }
}
