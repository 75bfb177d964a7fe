/*
 * A lazily created singleton that loads and caches bitmaps: numbered face icons, user head images
 * read from files, and a few fixed drawables. Each image is kept in a colored and a grayscale
 * version. Static methods call getInstance or init first, so the resources and caches exist before
 * use. Grayscale copies are drawn through the shared grayPaint, which must get its filter before
 * any default icon is converted. release drops the fixed bitmaps, empties the caches and discards
 * the instance, so the next call builds a fresh one.
 */
package com.tencent.qq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.utils.Tools;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class ResProvider
{

	private static Bitmap defaultHead = null;
	private static Bitmap defaultHeadSmall = null;
	private static Bitmap statusIcon = null;
	private static Bitmap spareBitmap = null;
	private static Bitmap groupAvatar = null;
	private static Bitmap reservedAvatar = null;
	/**
	 * Head files are named by uin inside this directory; for example uin 12345 maps to headPath +
	 * "12345.png".
	 */
	public static final String headPath = (new StringBuilder(String.valueOf(Tools.getSdcardDir().getPath()))).append("/.QQ/head/").toString();
	private static ResProvider instance;
	/**
	 * Face icons are keyed by Integer icon number, while the two head maps are keyed by Long uin.
	 */
	private HashMap coloredIcons;
	static Paint grayPaint = new Paint();
	private HashMap grayIcons;
	/**
	 * Static but assigned in the constructor, so every static decode uses the resources of
	 * whichever instance was created last.
	 */
	private static Resources resources;
	boolean initialized;
	private HashMap coloredHeads;
	private HashMap grayHeads;
	private HashMap spareCache;

	/**
	 * initPaint sets up the gray filter and then loads the default icon. That order matters,
	 * because loadDefaults converts to grayscale through grayPaint.
	 */
	private ResProvider(Resources res)
	{
		coloredIcons = new HashMap();
		grayIcons = new HashMap();
		coloredHeads = new HashMap();
		grayHeads = new HashMap();
		spareCache = new HashMap();
		resources = res;
		initPaint();
	}

	public static Bitmap decodeResource(int resid)
	{
		getInstance();
		return BitmapFactory.decodeResource(resources, resid);
	}

	/**
	 * A positive uin is looked up first in the matching head cache, then in its head file. When
	 * neither yields a bitmap, the numbered face icon is used, with icon numbers outside 0 to 137
	 * forced to 0.
	 */
	public static final Bitmap getAvatar(int icon, boolean color, long uin)
	{
		init(resources);
		if (uin > 0L)
		{
			Bitmap bt = null;
			if (color)
				bt = (Bitmap)getInstance().coloredHeads.get(Long.valueOf(uin));
			else
				bt = (Bitmap)getInstance().grayHeads.get(Long.valueOf(uin));
			if (bt != null)
				return bt;
			else
			{
				bt = BitmapFactory.decodeFile(String.format("%s%d.png", new Object[] {
						headPath, Long.valueOf(uin)
				}));
				if (bt != null)
				{
					// Each head cache is emptied once it holds more than 5 entries, so it keeps at
					// most 6. For example, a 7th uin finds 6 entries, clears them and leaves only
					// itself.
					HashMap hm = color ? getInstance().coloredHeads : getInstance().grayHeads;
					if (hm.size() > 5)
						hm.clear();
					if (!color)
						bt = toGrayscale(bt);
					hm.put(Long.valueOf(uin), bt);
					return (Bitmap)hm.get(Long.valueOf(uin));
				}
			}
		}
		if (!getInstance().initialized)
			getInstance().loadDefaults();
		HashMap hm = color ? getInstance().coloredIcons : getInstance().grayIcons;
		if (icon < 0 || icon >= 138)
			icon = 0;
		if (!hm.containsKey(Integer.valueOf(icon)))
		{
			// Icon n decodes the drawable n - 1 steps after face_001, so icon 1 is face_001. Icon
			// 0 never reaches this line because loadDefaults already stored it.
			Bitmap original = BitmapFactory.decodeResource(resources, R.drawable.face_001 + icon - 1);
			if (!color)
				original = toGrayscale(original);
			hm.put(Integer.valueOf(icon), original);
		}
		return (Bitmap)hm.get(Integer.valueOf(icon));
	}

	/**
	 * The source is first copied to a mutable ARGB_8888 bitmap, then drawn through the
	 * zero-saturation paint onto a new bitmap of the same size. If drawing throws, the blank
	 * bitmap is returned.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		bmpOriginal = bmpOriginal.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		try
		{
			Canvas canvas = new Canvas(bmpGrayscale);
			canvas.drawBitmap(bmpOriginal, 0.0F, 0.0F, grayPaint);
		}
		catch (Exception exception) { }
		return bmpGrayscale;
	}

	public static void refreshAllActivities()
	{
		Vector allactivies = SkinActivity.getActivities();
		if (allactivies != null)
		{
			// Only activities that are not currently resumed are told about the skin change, each
			// while holding that activity's monitor.
			for (SkinActivity activity : (Vector<SkinActivity>) allactivies)
			{
				synchronized (activity)
				{
					if (activity != null && !activity.isActivityResumed())
						activity.onSkinChanged();
				}
			}

		}
	}

	/**
	 * Drops the uin from both head caches; the file on disk is deleted only when delFile is true
	 * and the file exists.
	 */
	public static void removeAvatar(long uin, boolean delFile)
	{
		getInstance().coloredHeads.remove(Long.valueOf(uin));
		getInstance().grayHeads.remove(Long.valueOf(uin));
		if (delFile)
		{
			String destpath = String.format("%s%d.png", new Object[] {
					headPath, Long.valueOf(uin)
			});
			File destfile = new File(destpath);
			if (destfile.exists())
				destfile.delete();
		}
	}

	public static void init(Resources res)
	{
		if (instance == null)
			instance = new ResProvider(res);
	}

	/**
	 * Returns true when the icon number is in either icon cache, so icon 0 is always true after
	 * defaults load. Otherwise it checks the head caches and finally the head file. A file that
	 * decodes is cached in both colored and grayscale form.
	 */
	public static boolean hasAvatar(int icon, long uin)
	{
		init(resources);
		if (!getInstance().initialized)
			getInstance().loadDefaults();
		if (getInstance().coloredIcons.containsKey(Integer.valueOf(icon)) || getInstance().grayIcons.containsKey(Integer.valueOf(icon)))
			return true;
		if (!getInstance().coloredHeads.containsKey(Long.valueOf(uin)) && !getInstance().grayHeads.containsKey(Long.valueOf(uin)))
		{
			Bitmap bt = BitmapFactory.decodeFile(String.format("%s%d.png", new Object[] {
					headPath, Long.valueOf(uin)
			}));
			if (bt != null)
			{
				getInstance().coloredHeads.put(Long.valueOf(uin), bt);
				getInstance().grayHeads.put(Long.valueOf(uin), toGrayscale(bt));
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return true;
		}
	}

	public static final Bitmap getDefaultHead()
	{
		if (defaultHead == null)
		{
			getInstance();
			defaultHead = BitmapFactory.decodeResource(resources, R.drawable.default_head);
		}
		return defaultHead;
	}

	/**
	 * Scaled once to 30 by 30 pixels without filtering from the default head, and reused after
	 * that.
	 */
	public static final Bitmap getDefaultHeadSmall()
	{
		if (defaultHeadSmall == null)
			defaultHeadSmall = Bitmap.createScaledBitmap(getDefaultHead(), 30, 30, false);
		return defaultHeadSmall;
	}

	public static final Bitmap getStatusIcon()
	{
		if (statusIcon == null)
		{
			getInstance();
			statusIcon = BitmapFactory.decodeResource(resources, R.drawable.msg_status_icon);
		}
		return statusIcon;
	}

	/**
	 * Avatar of a group chat.
	 */
	public static final Bitmap getGroupAvatar()
	{
		if (groupAvatar == null)
		{
			getInstance();
			groupAvatar = BitmapFactory.decodeResource(resources, R.drawable.group_head);
		}
		return groupAvatar;
	}

	/**
	 * Avatar of the system message box (the reserved record).
	 */
	public static final Bitmap getReservedAvatar()
	{
		if (reservedAvatar == null)
		{
			getInstance();
			reservedAvatar = BitmapFactory.decodeResource(resources, R.drawable.sysmsg);
		}
		return reservedAvatar;
	}

	/**
	 * After this, the next getInstance call builds a new provider from the global context's
	 * resources, and the icon caches start again from the defaults.
	 */
	public static void release()
	{
		recycleBitmaps();
		if (instance != null)
			instance.clearCaches();
		instance = null;
		refreshAllActivities();
		System.gc();
	}

	private void clearCaches()
	{
		clearMap(coloredIcons);
		clearMap(grayIcons);
		initialized = false;
		clearMap(coloredHeads);
		clearMap(grayHeads);
	}

	/**
	 * Only clears the static references; the bitmaps themselves are left for the garbage
	 * collector.
	 */
	private static void recycleBitmaps()
	{
		if (defaultHead != null)
			defaultHead = null;
		if (defaultHeadSmall != null)
			defaultHeadSmall = null;
		if (statusIcon != null)
			statusIcon = null;
		if (spareBitmap != null)
			spareBitmap = null;
		groupAvatar = null;
		reservedAvatar = null;
	}

	/**
	 * Marks the provider initialized before decoding, and stores face_001 as icon 0 in both
	 * caches.
	 */
	private void loadDefaults()
	{
		initialized = true;
		Bitmap defaultbit = BitmapFactory.decodeResource(resources, R.drawable.face_001);
		coloredIcons.put(Integer.valueOf(0), defaultbit);
		grayIcons.put(Integer.valueOf(0), toGrayscale(defaultbit));
		createNoMediaFile();
	}

	private void createNoMediaFile()
	{
		// The .nomedia file inside the head directory is only created when it is missing.
		String path = (new StringBuilder(String.valueOf(headPath))).append(".nomedia").toString();
		File file = new File(path);
		if (!file.exists())
			ImageUtil.createFile(path);
	}

	private void initExtras()
	{
	}

	/**
	 * Falls back to the global context's resources when nothing has called init yet.
	 */
	private static ResProvider getInstance()
	{
		if (instance == null)
			init(QQ.getContext().getResources());
		return instance;
	}

	public void clearMap(HashMap hm)
	{
		hm.clear();
	}

	/**
	 * A saturation of 0 in the color matrix removes all color, so every pixel drawn with grayPaint
	 * comes out gray.
	 */
	public void initPaint()
	{
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.0F);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		grayPaint.setColorFilter(f);
		loadDefaults();
		initExtras();
	}


}
