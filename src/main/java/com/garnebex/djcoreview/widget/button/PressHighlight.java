/*
 * Builds rectangular PaintDrawables filled with a radial gradient that runs from an inner to an
 * outer pressed-highlight color, centred in the drawable's bounds. Every drawable uses one static
 * shader factory, which the platform calls with the new width and height. The factory caches one
 * gradient per size in a static SparseArray, so drawables of equal size share a shader. Colors are
 * read from the theme only when a size is first seen.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.SparseArray;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

public class PressHighlight {

    private static SparseArray<RadialGradient> mRadialGradientArray = new SparseArray<RadialGradient>();
    private static ShapeDrawable.ShaderFactory gShaderFactory = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {
            int dim = Math.min(width, height);
            // Packs the size into one key with width in the upper 16 bits: 100x40 gives 6553600 +
            // 40 = 6553640.
            int key = (width << 16) + height;

            RadialGradient radial = mRadialGradientArray.get(key);
            if(radial == null) {
                Context context = AppDebug.getContext();
                int color1 = ViewUtils.getColor(context,ResourceIds.ColorIds.color_pressed_highlight_effect_in);
                int color2 = ViewUtils.getColor(context,ResourceIds.ColorIds.color_pressed_highlight_effect_out);

                // The radius is half the shorter side, so a 100x40 area gets radius 20 centred at
                // (50,20). color1 holds to 10% of the radius, blends to color2 by 80%, and CLAMP
                // keeps color2 beyond that.
                radial = new RadialGradient(
                        width/2,height/2,dim/2,
                        new int[]{color1,color2},
                        new float[]{0.1f,0.8f},
                        Shader.TileMode.CLAMP
                );

                // A cached entry keeps the colors read when it was created, so later theme color
                // changes don't reach sizes already seen.
                mRadialGradientArray.append(key, radial);
            }
            return radial;
        }
    };

    public static PaintDrawable createHighlightDrawable() {
        PaintDrawable pd = new PaintDrawable();
        pd.setShape(new RectShape());
        pd.setShaderFactory(gShaderFactory);
        return pd;
    }
}
