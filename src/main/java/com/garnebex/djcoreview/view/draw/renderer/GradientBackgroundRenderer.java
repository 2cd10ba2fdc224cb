/*
 * Fills a field's background with a vertical gradient chosen by its color code. Codes 1, 2 and 3
 * fade from the theme foreground to the background color. Codes 4 and 5 fade from the background
 * color to 0. Built gradients sit in static slots shared by every instance, one slot per code, and
 * a slot is rebuilt only when it is empty or a different bounds object arrives.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer;

public class GradientBackgroundRenderer extends FieldRendererBase {

    /**
     * Pairs a built gradient with the exact Rect object it was built for, so a later draw can
     * decide by identity whether to reuse it.
     */
    private static class GradientCache {
        public LinearGradient gradient;
        public Rect rect;
    }

    /**
     * Because these slots are static, every field with the same code shares one slot, and the last
     * bounds drawn for that code decide what stays cached.
     */
    private static GradientCache mPriceDownGradient = new GradientCache();
    private static GradientCache mPriceUpGradient = new GradientCache();
    private static GradientCache mPriceEvenGradient = new GradientCache();
    private static GradientCache mPriceUpLimitGradient = new GradientCache();
    private static GradientCache mPriceDownLimitGradient = new GradientCache();

    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect bounds, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment, boolean isDrawId) {
        final int countDown = 3;
        final int countUp = 2;
        final int countEven = 1;
        final int countUpLimit = 4;
        final int countDownLimit = 5;

        int value = field.color;
        ColorPair cp = ThemeManager.getInstance().getFieldColor(field.color);

        // This stays null when field.color matches none of the five cases, and it is then passed
        // to the fill call unchanged.
        LinearGradient lr = null;

        switch (value) {
            case countDown:
                // References are compared, not coordinates. Drawing code 3 twice with the same
                // Rect object reuses the gradient, while a new Rect with identical edges rebuilds
                // it.
                if (mPriceDownGradient.gradient==null||mPriceDownGradient.rect!=bounds) {
                    mPriceDownGradient.gradient = painter.createGradient(bounds, cp.foreground, cp.background, TextDrawer.GradientDirection.Vertical);
                    mPriceDownGradient.rect = bounds;
                }
                lr = mPriceDownGradient.gradient;
                break;
            case countUp:
                if (mPriceUpGradient.gradient==null||mPriceUpGradient.rect!=bounds) {
                    mPriceUpGradient.gradient = painter.createGradient(bounds, cp.foreground, cp.background, TextDrawer.GradientDirection.Vertical);
                    mPriceUpGradient.rect = bounds;
                }
                lr = mPriceUpGradient.gradient;
                break;
            case countEven:
                if (mPriceEvenGradient.gradient==null||mPriceEvenGradient.rect!=bounds) {
                    mPriceEvenGradient.gradient = painter.createGradient(bounds, cp.foreground, cp.background, TextDrawer.GradientDirection.Vertical);
                    mPriceEvenGradient.rect = bounds;
                }
                lr = mPriceEvenGradient.gradient;
                break;
            case countUpLimit:
                if (mPriceUpLimitGradient.gradient==null||mPriceUpLimitGradient.rect!=bounds) {
                    // The limit codes start from the theme background and end at color value 0,
                    // instead of starting from the foreground.
                    mPriceUpLimitGradient.gradient = painter.createGradient(bounds, cp.background, 0, TextDrawer.GradientDirection.Vertical);
                    mPriceUpLimitGradient.rect = bounds;
                }
                lr = mPriceUpLimitGradient.gradient;
                break;
            case countDownLimit:
                if (mPriceDownLimitGradient.gradient==null||mPriceDownLimitGradient.rect!=bounds) {
                    mPriceDownLimitGradient.gradient = painter.createGradient(bounds, cp.background, 0, TextDrawer.GradientDirection.Vertical);
                    mPriceDownLimitGradient.rect = bounds;
                }
                lr = mPriceDownLimitGradient.gradient;
                break;
        }

        // The whole bounds are filled with whichever gradient the switch picked.
        painter.fillRectWithGradient(canvas, bounds, lr);
    }
}
