/*
 * Draws a bubble badge on top of the usual TextView content: the bubble drawable sized to the
 * bubble text, then that text in white, centred over it. Nothing extra is drawn while bubbleText
 * is null, and the setters do not invalidate, so changes show on the next redraw.
 */
package com.tencent.qq.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.tencent.qq.R;

public class BubbleView  extends TextView{
	private Paint paint;
	private Drawable bubbleDrawable;
	private float density = 1;
	String bubbleText;

	public BubbleView(Context context) {
		this(context, null);
	}
	public BubbleView(Context context, AttributeSet as) {
		super(context, as);
		this.paint = new Paint();
		this.bubbleDrawable = context.getResources().getDrawable(
				R.drawable.bubble);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setColor(Color.WHITE);
		this.paint.setAntiAlias(true);
		this.density = context.getResources().getDisplayMetrics().density;
	}
	public void setBubbleDrawable(Drawable bubbleDrawable) {
		this.bubbleDrawable = bubbleDrawable;
	}
	public void setBubbleText(String bubbleText) {
		this.bubbleText = bubbleText;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bubbleText == null)
			return;
		DisplayMetrics metrics = new DisplayMetrics();
		if (this.getContext() instanceof Activity) ((Activity) getContext()).getWindowManager() .getDefaultDisplay().getMetrics(metrics);
		// Text size is 12 scaled by density and rounded to the nearest pixel: at density 1.5 it is
		// 18.5, cast to 18.
		paint.setTextSize((int) (12 * density + 0.5f));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Line height from the top of the tallest glyph to the descent, rounded up; the bubble is
		// 10 taller than this.
		int h = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
		final float[] ws = new float[bubbleText.length()];
		int wstotal = 0;
		int wslen = paint.getTextWidths(bubbleText, ws);
		for (int i = 0; i < wslen; i++)
			wstotal += (int) Math.ceil(ws[i]);
		// Width pads the text by 30 before scaling by density: wstotal 40 at density 1 gives 70.
		bubbleDrawable.setBounds(0, 0, (int) ((30 + wstotal) * density + 0.5f), 10 + h);
		bubbleDrawable.draw(canvas);
		// The paint is centre-aligned, so x is the text's middle; subtracting the negative ascent
		// lowers the baseline so glyph tops sit at the top padding.
		canvas.drawText(bubbleText, getPaddingLeft() +(wstotal >> 1),getPaddingTop() - paint.ascent(), paint);
	}
}
