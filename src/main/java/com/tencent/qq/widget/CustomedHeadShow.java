/*
 * Draws a user avatar inside a frame: the frame drawable at its intrinsic size offset to (5, 2),
 * then the avatar drawable over it starting at (8, 5). setAvatarDrawable swaps the avatar and
 * invalidates so the new image is drawn at once.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qq.R;

/**
 * 显示用户自定义头像的框框.
 */
public class CustomedHeadShow extends View {
	private float density = 1;
	private Drawable avatarDrawable;
	private Drawable frameDrawable;
	private Paint paint;
	private Rect bounds;
	
	/**
	 * Plain pixel offsets, not scaled by density, unlike the avatar's right and bottom edges.
	 */
	final int frameLeft = 5;
	final int frameTop = 2;
	final int avatarLeft = 8;
	final int avatarTop = 5;
	
	public CustomedHeadShow(Context context) {
		this(context, null);
	}
	public CustomedHeadShow(Context context, AttributeSet as) {
		super(context, as);
		this.avatarDrawable = context.getResources().getDrawable(R.drawable.customed_avatar_dafault);
		this.frameDrawable = context.getResources().getDrawable(R.drawable.bcg_avatar);
		this.bounds = new Rect();
		this.paint = new Paint();
		this.density = getContext().getResources().getDisplayMetrics().density;
		bounds.set(5, 5, 42, 42);
	}
	public void setAvatarDrawable(Drawable avatarDrawable) {
		this.avatarDrawable = avatarDrawable;
		this.invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Saves canvas state so restoreToCount at the end returns it to this depth.
		int sc = canvas.save();
		frameDrawable.setBounds(frameLeft, frameTop, frameLeft +frameDrawable.getIntrinsicWidth(), frameTop + frameDrawable.getIntrinsicHeight());
		frameDrawable.draw(canvas);
		// Right and bottom are density-scaled and rounded: at density 2 the avatar spans (8, 5) to
		// (72, 66).
		avatarDrawable.setBounds(avatarLeft, avatarTop, (int) (36 * density+ 0.5f), (int) (33 * density + 0.5f));
		avatarDrawable.draw(canvas);
		canvas.restoreToCount(sc);
	}
}
