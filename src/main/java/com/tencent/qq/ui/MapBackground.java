package com.tencent.qq.ui;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Background of the video screen: the pattern bitmap repeated over the whole area.
 */
public class MapBackground extends BitmapDrawable {

	public MapBackground(Bitmap pattern) {
		super(pattern);
		setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
}
