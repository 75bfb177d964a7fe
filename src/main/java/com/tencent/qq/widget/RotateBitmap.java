/*
 * Pairs a bitmap with a rotation in degrees and builds the matrix that turns it about its centre
 * into the rotated bounds, whose width and height swap on odd quarter turns.
 */
package com.tencent.qq.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
    private Bitmap bitmap;
    
    private int degrees;

    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degrees = 0;
    }

    public RotateBitmap(Bitmap bitmap, int degrees) {
        this.bitmap = bitmap;
        // Reduced modulo 360 here, while setDegrees stores the value as given.
        this.degrees = degrees % 360;
    }

    public int getDegrees() {
        return degrees;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();

        // For a 100x50 bitmap at 90 degrees: translate by (-50, -25), rotate, then translate by
        // (25, 50) so the result fills a 50x100 box at the origin.
        if (degrees != 0) {
            // Translate image (by half its height and width) to put
            // it on origin point for rotation
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));

            // AffineMatrix *= RotationMatrix
            matrix.postRotate(degrees);

            // Translate image back again, centred in the rotated bounds
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return matrix;
    }

    public boolean isQuarterTurned() {
        // True for an odd number of whole quarter turns: 90 and 270 yes, 180 and 45 no; -90 gives
        // -1 and also counts.
        return (degrees / 90) % 2 != 0;
    }

    public int getRotatedHeight() {
        return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotatedWidth() {
        return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
