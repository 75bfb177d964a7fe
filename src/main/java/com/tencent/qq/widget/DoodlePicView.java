/*
 * A finger-drawing view. Each touch stroke is smoothed into currentPath; on release it is baked
 * into cacheBitmap and recorded in three parallel history lists (path, colour, width) that undo
 * replays. Behind the strokes it tiles a background strip and can centre a photo overlay.
 * setPicture only records the file and orientation: the picture is decoded, scaled and rotated on
 * the next onDraw, once the view size is known, and installed through setOverlay. setTiles must be
 * called before the first draw, since onDraw reads the tile's width.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qq.DoodleUtil;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class DoodlePicView extends View
{

	private Bitmap tileBitmap;
	private Bitmap tileBitmapAlt;
	private Bitmap cacheBitmap;
	private Bitmap overlayBitmap;
	private Canvas cacheCanvas;
	private Path currentPath;
	private Paint bitmapPaint;
	private Paint penPaint;
	private Paint linePaint;

	private boolean initialized = false;

	private float lastX;
	private float lastY;
	private boolean moved;

	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Entries at the same index across these three lists describe one finished stroke.
	 */
	private ArrayList<Path> pathHistory = new ArrayList<Path>();
	private ArrayList<Integer> colorHistory = new ArrayList<Integer>();
	private ArrayList<Float> widthHistory = new ArrayList<Float>();

	private String picPath;
	private boolean pathLoaded;
	/**
	 * Number of quarter turns loadPicture rotates the picture by; 1 and 3 swap the width and
	 * height limits.
	 */
	private int orientation;

	public DoodlePicView(Context context)
	{
		super(context);
		overlayBitmap = null;
		pathLoaded = false;
		orientation = 0;
		init();
	}

	public DoodlePicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		overlayBitmap = null;
		pathLoaded = false;
		orientation = 0;
		init();
	}

	public DoodlePicView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		overlayBitmap = null;
		pathLoaded = false;
		orientation = 0;
		init();
	}

	public void setPicture(String path, int newOrientation)
	{
		picPath = path;
		orientation = newOrientation;
		pathLoaded = false;
	}

	public void setStrokeWidth(int width)
	{
		if (penPaint != null)
		{
			penPaint.setStrokeWidth(width);
		}
	}

	public void setColor(int color)
	{
		if (penPaint != null)
		{
			penPaint.setColor(color);
		}
	}

	public void setTiles(Bitmap tile, Bitmap tileAlt)
	{
		tileBitmap = tile;
		tileBitmapAlt = tileAlt;
	}

	public void init()
	{
		if (initialized)
		{
			return;
		}

		initialized = true;

		currentPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		penPaint = new Paint();
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setColor(0xffdddbce);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		// The cache and viewWidth/viewHeight are fixed at the size the view has on its first draw.
		if (cacheBitmap == null || cacheCanvas == null)
		{
			viewWidth = getWidth();
			viewHeight = getHeight();

			cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		}

		// pathLoaded is set even when loading fails, so each setPicture call leads to one load
		// attempt.
		if (!pathLoaded && picPath != null)
		{
			loadPicture(picPath);
			pathLoaded = true;
		}

		int i = 0;
		int j = tileBitmap.getWidth();
		// Repeats the tile along the top edge: a width of 480 with a 100-pixel tile draws at x =
		// 0, 100, 200, 300, 400.
		while (i < viewWidth)
		{
			canvas.drawBitmap(tileBitmap, i, 0, bitmapPaint);
			i += j;
		}
		canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, linePaint);

		if (overlayBitmap != null)
		{
			canvas.drawBitmap(overlayBitmap, (viewWidth - overlayBitmap.getWidth()) / 2.0F, (viewHeight - overlayBitmap.getHeight()) / 2.0F,
					bitmapPaint);
		}
		// Layer order: tiles, bottom rule, centred overlay, finished strokes, then the stroke
		// still being drawn.
		canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(currentPath, penPaint);
	}

	public int getViewWidth()
	{
		return viewWidth;
	}

	public int getViewHeight()
	{
		return viewHeight;
	}

	/**
	 * The previous overlay is recycled, so a caller must not keep using a bitmap once it has been
	 * replaced.
	 */
	public void setOverlay(Bitmap bitmap)
	{
		if (overlayBitmap != null)
		{
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		overlayBitmap = bitmap;
	}

	public Bitmap exportBitmap()
	{
		// Renders through draw, so the result holds tiles, overlay and strokes at the cached size.
		Bitmap localBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		draw(localCanvas);
		return localBitmap;
	}

	public boolean isEmpty()
	{
		// A stroke still in progress does not count; only a finished stroke or an overlay makes
		// the view non-empty.
		return overlayBitmap == null && pathHistory.size() < 1;
	}

	private void startStroke(float posX, float posY)
	{
		currentPath.reset();
		currentPath.moveTo(posX, posY);
		lastX = posX;
		lastY = posY;
		moved = false;
	}

	private void moveStroke(float posX, float posY)
	{
		// Points above or below the view are dropped, and moves under 4 pixels on both axes are
		// skipped.
		if (posY < 0.0F || posY > viewHeight)
		{
			return;
		}

		float dx = Math.abs(posX - lastX);
		float dy = Math.abs(posY - lastY);

		if (dx >= 4.0F || dy >= 4.0F)
		{
			// Adds a quadratic segment with the previous point as control and the midpoint as end,
			// which gives a smooth curve: from (10,10) to (18,12) it adds quadTo(10,10,14,11).
			currentPath.quadTo(lastX, lastY, (lastX + posX) / 2.0F,
					(lastY + posY) / 2.0F);
			lastX = posX;
			lastY = posY;
			moved = true;
		}
	}

	private void endStroke()
	{
		// A tap with no accepted movement records nothing. A finished stroke is closed to its last
		// point, baked into the cache, and copied before currentPath is reset for reuse.
		if (moved)
		{
			currentPath.lineTo(lastX, lastY);
			cacheCanvas.drawPath(currentPath, penPaint);
			pathHistory.add(new Path(currentPath));
			colorHistory.add(penPaint.getColor());
			widthHistory.add(penPaint.getStrokeWidth());
			currentPath.reset();
		}
	}

	public void clear()
	{
		pathHistory.clear();
		colorHistory.clear();
		widthHistory.clear();
		cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if (overlayBitmap != null)
		{
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		invalidate();
	}

	/**
	 * Removes the last stroke, clears the cache and redraws the remaining strokes with their own
	 * colour and width, then restores the pen settings that were active.
	 */
	public void undo()
	{
		int i = pathHistory.size();

		if (i > 0)
		{
			pathHistory.remove(i - 1);
			colorHistory.remove(i - 1);
			widthHistory.remove(i - 1);

			cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			i = pathHistory.size();

			int color = penPaint.getColor();
			float width = penPaint.getStrokeWidth();

			for (int j = 0; j < i; j++)
			{
				penPaint.setColor((Integer)colorHistory.get(j));
				penPaint.setStrokeWidth((Float) widthHistory.get(j));
				cacheCanvas.drawPath((Path) pathHistory.get(j), penPaint);
			}

			penPaint.setColor(color);
			penPaint.setStrokeWidth(width);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			moveStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			endStroke();
			invalidate();
			break;
		}
		// Returning true keeps the view receiving the MOVE and UP events of the gesture.
		return true;
	}

	/**
	 * Scales the picture to a width limit, then to a height limit, keeping the aspect ratio, then
	 * rotates it. With a 480x800 view and orientation 0, a 960x1280 image becomes 480x640 and
	 * needs no height step. With orientation 1 the limits are 800 wide and 480 high, so the image
	 * becomes 800x1067, then 360x480, and rotating by 90 gives 480x360 on screen.
	 */
	private void loadPicture(String path)
	{

		if (path == null || !new File(path).exists())
		{
			return;
		}

		File file = new File(path);
		FileInputStream fileInputStream = null;
		try
		{
			fileInputStream = new FileInputStream(file);
			// Only the dimensions are needed here; the stream is closed before the file is opened
			// again for the full decode.
			BitmapFactory.Options options = ImageUtil.decodeBounds(fileInputStream);
			int orignalWidth = options.outWidth;
			int orignalHeight = options.outHeight;
			try
			{
				fileInputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			int maxWidth = getViewWidth();
			int maxHeight = getViewHeight();
			// After a quarter turn the picture's width lies along the view's height, so the width
			// limit becomes the view height.
			if(orientation == 1 || orientation == 3) maxWidth = maxHeight;
			
			if (orignalWidth > maxWidth)
			{
				int scaleHeight = (int) ((float) orignalHeight / orignalWidth * maxWidth + 0.5F);
				if(orientation == 1 || orientation == 3)	scaleHeight = (int) ((float) orignalHeight / orignalWidth * maxWidth + 0.5F);
				
				// Asks ImageUtil.scaleToFile for a copy at twice the limits, written to temp.jpg
				// under DoodleUtil.qqRootDir. That copy is decoded instead only if a different
				// non-null path comes back.
				String tempPath = ImageUtil.scaleToFile(this.getContext(), path,
						DoodleUtil.qqRootDir + "photo/thumbnail/temp.jpg",
						maxWidth + maxWidth, scaleHeight + scaleHeight);

				if (tempPath != null && (!path.equals(tempPath)))
				{
					file = new File(tempPath);
				}
			}

			fileInputStream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
			try
			{
				fileInputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// A missing or undecodable file leaves the overlay unchanged.
			if (bitmap == null)
			{
				return;
			}

			orignalWidth = bitmap.getWidth();
			orignalHeight = bitmap.getHeight();
			
			maxWidth = getViewWidth();
			maxHeight = getViewHeight();
			if(orientation == 1 || orientation == 3) maxWidth = maxHeight;
			
			if (orignalWidth > maxWidth)
			{
				int scaledHeight = orientation == 1 || orientation == 3? (int) ((float) orignalHeight / orignalWidth * maxWidth + 0.5F) 
						: (int) ((float) orignalHeight / orignalWidth * maxWidth + 0.5F);
				Bitmap scaleBitmap = ImageUtil.scaleBitmap(bitmap, maxWidth, scaledHeight);
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				bitmap = scaleBitmap;
			}

			orignalWidth = bitmap.getWidth();
			orignalHeight = bitmap.getHeight();
			
			maxWidth = getViewWidth();
			maxHeight = getViewHeight();
			// Height limit: view height when upright, view width when rotated by 90 or 270 degrees
			if(orientation != 1 && orientation != 3) maxWidth = maxHeight;
			
			if (orignalHeight > maxWidth)
			{
				int scaleWidth = (orientation == 1 || orientation == 3)? (int) ((float) orignalWidth / orignalHeight * maxWidth + 0.5F) 
						: (int) ((float) orignalWidth / orignalHeight * maxWidth + 0.5F);
				Bitmap scaleBitmap = ImageUtil.scaleBitmap(bitmap, scaleWidth, maxWidth);
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				bitmap = scaleBitmap;
			}

			// Orientation 2 turns the picture 180 degrees without changing the limits used above.
			if (orientation == 1 || orientation == 2 || orientation == 3)
			{
				bitmap = ImageUtil.rotateBitmap(bitmap, orientation * 90);
			}
			setOverlay(bitmap);
			
		} catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
	}
}
