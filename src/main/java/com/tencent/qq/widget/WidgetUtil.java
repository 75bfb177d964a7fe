package com.tencent.qq.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class WidgetUtil {
    private WidgetUtil() {
    }

    /**
     * Applies the supplied shape to the given skin.
     *
     * @param d The drawable to shape
     * @param isProgress Whether bitmaps are wrapped in a horizontal clip drawable
     * @param s The shape to apply
     *
     * @return The supplied skin, but with the shape applied
     */
    public static Drawable applyShape(Drawable d, boolean isProgress, Shape s) {
        // Recurses into layers and states; drawables of any other type are returned unchanged.
        if (d instanceof LayerDrawable) {
            // Accumulate drawables with the shape applied

            LayerDrawable l = (LayerDrawable) d;
            int nbrLayers = l.getNumberOfLayers();
            Drawable[] drawables = new Drawable[nbrLayers];

            for (int i = 0; i < nbrLayers; i++) {
                int id = l.getId(i);
                // Only progress layers are clipped, so their level sets the visible width.
                drawables[i] = applyShape(l.getDrawable(i), (id == android.R.id.progress)
                        || (id == android.R.id.secondaryProgress), s);
            }

            LayerDrawable layerDrawable = new LayerDrawable(drawables);

            // Layer ids are copied so lookups by id keep working on the new drawable.
            for (int i = 0; i < nbrLayers; i++) {
                layerDrawable.setId(i, l.getId(i));
            }

            d = layerDrawable;
        } else if (d instanceof StateListDrawable) {
            // Accumulate states with the shape applied
            StateListDrawable l = (StateListDrawable) d;
            StateListDrawable stateListDrawable = new StateListDrawable();
            d = stateListDrawable;

            // Iterates the source's current state attributes, each used as a one-attribute state.
            // With an empty current state the result has no states. setState leaves the source in
            // the last state tried.
            int nbrStates = l.getState().length;

            for (int i = 0; i < nbrStates; i++) {
                int[] state = new int[] { l.getState()[i]
                };
                l.setState(state);
                stateListDrawable.addState(state, applyShape(l.getCurrent(), isProgress, s));
            }
        } else if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            ShapeDrawable shapeDrawable = new ShapeDrawable(s);
            // Repeats horizontally and extends the edge pixels vertically.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // With LEFT gravity the clip keeps the left part and trims from the right as the level
            // drops.
            d = (isProgress) ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
                    : shapeDrawable;
        }

        return d;
    }

    /**
     * Replaces one view with another.
     *
     * @param current The view to replace
     * @param replacement The view to put in its place; must not have a parent
     *
     * @return true if successful
     */
    public static boolean replaceView(View current, View replacement) {
        boolean result = false;

        if ((current != null) && (replacement != null)) {
            ViewGroup parent = (ViewGroup) current.getParent();

            if ((parent != null) && (replacement.getParent() == null)) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) == current) {
                        // Inserts at the old index before removing, so the replacement takes the
                        // old position. It keeps its own layout params, not those of current.
                        parent.addView(replacement, i);
                        parent.removeView(current);

                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
