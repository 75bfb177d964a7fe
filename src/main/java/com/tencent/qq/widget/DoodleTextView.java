/*
 * A handwriting pad. Each stroke is drawn full size into cacheBitmap, while a copy shrunk by
 * gridRows is gathered in currentPaths at the current text position. commitStroke writes that
 * glyph into textBitmap, advancing textRect like a text cursor and wrapping to the next ruled row.
 * Each committed glyph's paths, rectangle and colour go into three parallel lists that undo
 * replays. When a Handler is set, endStroke posts message 0 after 800 ms and startStroke cancels
 * it, so that message arrives only after a pause between strokes; the first draw also posts
 * message 2 after 600 ms.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DoodleTextView extends View
{
	private Bitmap backgroundTile;
	private Bitmap backgroundTileAlt;

	private Bitmap cacheBitmap;
	private Bitmap textBitmap;
	private Canvas cacheCanvas;
	private Canvas textCanvas;
	private Path currentPath;
	private Path pendingPath;
	private Paint bitmapPaint;
	private Paint penPaint;
	private Paint linePaint;
	private Paint strokePaint;
	private Paint selectionPaint;

	private boolean initialized = false;

	private float lastX;
	private float lastY;
	private float scaledX;
	private float scaledY;
	/**
	 * Horizontal extent of the current stroke in shrunk coordinates; strokeMinX/strokeMaxX extend
	 * it over every stroke of the pending glyph.
	 */
	private float minX;
	private float maxX;
	private float strokeMinX;
	private float strokeMaxX;

	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Height of one ruled row, viewHeight / gridRows; a stroke spanning the whole view height
	 * shrinks to exactly one row.
	 */
	private float rowHeight = 0;

	/**
	 * One entry per committed glyph, kept at matching indices with rectHistory and colorHistory.
	 */
	private ArrayList<ArrayList<Path>> pathsHistory = new ArrayList<ArrayList<Path>>();
	private ArrayList<RectF> rectHistory = new ArrayList<RectF>();
	private ArrayList<Integer> colorHistory = new ArrayList<Integer>();

	/**
	 * Box of the last placed glyph: top and bottom bound the current row, and right is where the
	 * next glyph starts and the caret is drawn.
	 */
	private RectF textRect = new RectF();

	/**
	 * Both the number of ruled rows and the factor strokes are shrunk by.
	 */
	private static int gridRows = 8;

	/**
	 * Gap added after each glyph, and half the width of the band toggleCursor repaints.
	 */
	private static int padding = 5;

	private boolean cursorVisible = false;

	private boolean strokeDrawn;
	private ArrayList<Path> currentPaths = new ArrayList<Path>();

	private Handler callbackHandler = null;

	public DoodleTextView(Context context)
	{
		super(context);
		init();
	}

	public DoodleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DoodleTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void setCallbackHandler(Handler handler)
	{
		callbackHandler = handler;
	}

	public void setColor(int color)
	{
		if (penPaint != null)
		{
			penPaint.setColor(color);
		}
		if (strokePaint != null)
		{
			strokePaint.setColor(color);
		}
	}

	/**
	 * When text has gone past the first row (bottom beyond rowHeight + 1, allowing for float
	 * error), the crop is full width down to the current row. Otherwise it is one row high and as
	 * wide as the caret position. With nothing written, right stays 0, so width is 0 and null is
	 * returned.
	 */
	public Bitmap cropBitmap()
	{
		Bitmap bitmap = null;
		int width, height;
		
		if (textRect.bottom > rowHeight + 1)
		{
			height = (int) textRect.bottom;
			if (height > viewHeight)
			{
				height = viewHeight;
			}
			width = viewWidth;
		} else
		{
			height = (int) rowHeight;
			width = (int) textRect.right;
			if (width > viewWidth)
			{
				width = viewWidth;
			}
		}

		if (width > 0 && height > 0)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas localCanvas = new Canvas(bitmap);

			localCanvas.drawColor(0xfff8f5ee);
			localCanvas.drawBitmap(this.textBitmap, 0.0F, 0.0F, this.bitmapPaint);
		}
		return bitmap;
	}

	public void setTiles(Bitmap tile, Bitmap tileAlt)
	{
		backgroundTile = tile;
		backgroundTileAlt = tileAlt;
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
		penPaint.setStrokeWidth(11F);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setColor(0xffdddbce);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1F);

		pendingPath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(2F);

		selectionPaint = new Paint();
		selectionPaint.setAntiAlias(true);
		selectionPaint.setDither(true);
		selectionPaint.setColor(0xff4b4b4b);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(2F);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		// Bitmaps are created at the first draw's size, and the cursor starts at the left of the
		// first row.
		if (cacheBitmap == null || cacheCanvas == null)
		{
			viewWidth = getWidth();
			viewHeight = getHeight();

			rowHeight = (float) viewHeight / gridRows;

			cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			textBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888);
			textCanvas = new Canvas(textBitmap);

			textRect.top = 0;
			textRect.bottom = rowHeight;
			textRect.left = 0;
			textRect.right = 0;

			Handler localHandler = callbackHandler;

			if (localHandler != null)
			{
				localHandler.sendEmptyMessageDelayed(2, 600L);
			}
		}

		int i = 0;

		int j = backgroundTile.getWidth();

		while (i < viewWidth)
		{
			canvas.drawBitmap(backgroundTile, i, 0, bitmapPaint);
			i += j;
		}

		float f = rowHeight;

		j = 1;
		// Draws rules at rowHeight, 2*rowHeight, up to (gridRows-1)*rowHeight; f then equals
		// viewHeight, so the last rule sits at viewHeight - 1. For an 800-pixel view the rules are
		// at 100 through 700, then 799.
		while (true)
		{
			int k = gridRows;
			if (j >= k)
				break;
			canvas.drawLine(0, f, viewWidth, f, linePaint);
			f += rowHeight;
			j++;
		}
		canvas.drawLine(0, f - 1, viewWidth, f - 1, linePaint);

		canvas.drawBitmap(textBitmap, 0, 0, bitmapPaint);
		int x;
		if (cursorVisible)
		{
			// The caret sits just right of the last glyph, clamped 2 pixels inside the right edge
			// and inset 5 pixels from the row's top and bottom.
			x = (int) (1.5 + textRect.right);
			if (x + 2 > viewWidth)
			{
				x = viewWidth - 2;
			}
			canvas.drawLine(x, (int) (5.5 + textRect.top), x,
					(int) (textRect.bottom - 5), selectionPaint);
		}

		canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(currentPath, penPaint);
	}

	public void toggleCursor()
	{
		cursorVisible = !cursorVisible;
		invalidate((int) textRect.right - padding, (int) textRect.top, (int) textRect.right
				+ padding, (int) textRect.bottom);
	}

	private void startStroke(float posX, float posY)
	{
		if (callbackHandler != null)
		{
			// Cancels the pending message 0, so a stroke starting within 800 ms of the last one
			// joins the same glyph.
			callbackHandler.removeMessages(0);
		}

		currentPath.reset();
		currentPath.moveTo(posX, posY);
		lastX = posX;
		lastY = posY;

		// Scaled-down copy of the stroke, placed at the current text position
		pendingPath = new Path();
		// A touch at (240, 400) maps to (30, 50), then is offset by textRect.right and
		// textRect.top.
		scaledX = posX / gridRows;
		scaledY = posY / gridRows;
		pendingPath.moveTo(scaledX + textRect.right, scaledY + textRect.top);

		minX = scaledX;
		maxX = scaledX;
		strokeDrawn = false;
	}

	private void moveStroke(float posX, float posY)
	{
		if (posY < 0 || posY > viewHeight)
		{
			return;
		}

		float dx = Math.abs(posX - lastX);
		float dy = Math.abs(posY - lastY);

		if (dx >= 4 || dy >= 4)
		{
			currentPath.quadTo(lastX, lastY, (lastX + posX) / 2.0F,
					(lastY + posY) / 2.0F);
			lastX = posX;
			lastY = posY;

			posX = posX / gridRows;
			posY = posY / gridRows;
			// The shrunk path follows the same smoothing, offset by the cursor position as it
			// stands now.
			pendingPath.quadTo(scaledX + textRect.right, scaledY + textRect.top,
					(scaledX + posX) / 2.0F + textRect.right, (scaledY + posY)
							/ 2.0F + textRect.top);

			scaledX = posX;
			scaledY = posY;
			minX = Math.min(minX, scaledX);
		    maxX = Math.max(maxX, scaledX);

			strokeDrawn = true;
		}
	}

	private void endStroke()
	{
		if (strokeDrawn)
		{
			// The full-size stroke stays in cacheBitmap only until commitStroke clears it; the
			// shrunk copy joins the pending glyph.
			currentPath.lineTo(lastX, lastY);
			cacheCanvas.drawPath(currentPath, penPaint);
			currentPath.reset();
			pendingPath.lineTo(scaledX + textRect.right, scaledY + textRect.top);
			strokeMinX = Math.min(minX, strokeMinX);
			strokeMaxX = Math.max(maxX, strokeMaxX);
			currentPaths.add(pendingPath);

			if (callbackHandler != null)
			{
				callbackHandler.sendEmptyMessageDelayed(0, 800L);
			}
		}
	}

	/**
	 * With a 480-pixel width, right at 440 and strokeMaxX 50, the total of 490 exceeds 480, so the
	 * glyph's paths move 440 left and one row down, and right becomes 55. Otherwise, with right
	 * 100 and strokeMaxX 30, left becomes 100 and right 135. With no pending strokes it only
	 * resets the extents and clears cacheBitmap.
	 */
	public void commitStroke()
	{
		int pathCount = currentPaths.size();
		int i;
		if (pathCount > 0)
		{
			// Wrap to the next row when the glyph does not fit on the current one
			if (this.textRect.right + strokeMaxX > viewWidth)
			{
				for (i = 0; i < pathCount; i++)
				{
					Path localPath = (Path) this.currentPaths.get(i);
					localPath.offset(0.0F - this.textRect.right, this.rowHeight);
				}
				this.textRect.top = this.textRect.bottom;
				this.textRect.bottom = (this.textRect.top + this.rowHeight);
				this.textRect.left = 0.0F;
				this.textRect.right = (this.strokeMaxX + padding);
			} else
			{
				this.textRect.left = this.textRect.right;
				this.textRect.right += (this.strokeMaxX + padding);
			}

			this.rectHistory.add(new RectF(this.textRect));
			this.pathsHistory.add(this.currentPaths);
			this.colorHistory.add(strokePaint.getColor());
		}

		pathCount = currentPaths.size();
		for (i = 0; i < pathCount; ++i)
		{
			// Glyphs are drawn with strokePaint, 2 pixels wide, in its current colour.
			textCanvas.drawPath(currentPaths.get(i), strokePaint);
		}
		// A fresh list is used because a committed list now lives in pathsHistory.
		this.currentPaths = new ArrayList<Path>();

		strokeMinX = 0;
		strokeMaxX = 0;

		cacheCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	public void finishStroke()
	{
		if (callbackHandler != null)
		{
			callbackHandler.removeMessages(0);
		}

		// Commits right away instead of waiting for the 800 ms message.
		commitStroke();
	}

	public void clear()
	{
		if (pathsHistory.size() > 0)
		{
			rectHistory.clear();
			pathsHistory.clear();
			colorHistory.clear();
		}

		currentPaths.clear();

		textRect.top = 0;
		textRect.bottom = rowHeight;
		textRect.left = 0;
		textRect.right = 0;

		cacheCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		textCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		invalidate();
	}

	public void undo()
	{
		// Commits any pending glyph first, so undo removes it like any other glyph.
		finishStroke();

		int colorHistotySize = colorHistory.size();
		int rectHistorySize = rectHistory.size();
		int pathsHistorySize = pathsHistory.size();

		if (pathsHistorySize > 0)
		{
			textCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			rectHistory.remove(rectHistorySize - 1);
			pathsHistory.remove(pathsHistorySize - 1);
			colorHistory.remove(colorHistotySize - 1);
			rectHistorySize = rectHistory.size();

			// The cursor returns to the rectangle of the glyph that is now last, or to the start
			// of the first row.
			if (rectHistorySize > 0)
			{
				RectF lastRec = rectHistory.get(rectHistorySize - 1);

				textRect.top = lastRec.top;
				textRect.bottom = lastRec.bottom;
				textRect.left = lastRec.left;
				textRect.right = lastRec.right;
			} else
			{
				textRect.top = 0;
				textRect.bottom = rowHeight;
				textRect.left = 0;
				textRect.right = 0;
			}

			// colorHistotySize now holds the current stroke colour, which is restored after the
			// replay.
			colorHistotySize = strokePaint.getColor();
			pathsHistorySize = pathsHistory.size();
			for (int i = 0; i < pathsHistorySize; i++)
			{
				ArrayList<Path> localArrayList = pathsHistory.get(i);
				int pathSize = localArrayList.size();
				strokePaint.setColor(colorHistory.get(i).intValue());
				for (int j = 0; j < pathSize; j++)
				{
					Path localObject = localArrayList.get(j);
					textCanvas.drawPath((Path) localObject, strokePaint);
				}

			}

			strokePaint.setColor(colorHistotySize);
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
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

}
