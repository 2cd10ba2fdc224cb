/*
 * Draws a field's text wrapped over several lines in the foreground of its theme color pair, with
 * no background, using the UI color named by optionalColor only when the field color is 0.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

/**
 * 多行計算字串
 *
 * */
public class MultipleLineFieldRenderer extends FieldRendererBase {
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if(clipRect.isEmpty() || field == null || field.value == null)
            return;

        ColorPair pair;
        // Color 0 with optionalColor 3 uses UI color 3, and color 0 with optionalColor 0 or below
        // uses field color 0; unlike the multi-line color renderer, color 11 always uses field
        // color 11.
        if(field.color == 0) {
            if (field.optionalColor > 0) {
                pair = mUiTheme.getUiColor(field.optionalColor);
            } else {
                pair = mUiTheme.getFieldColor(field.color);
            }
        } else {
            pair = mUiTheme.getFieldColor(field.color);
        }

        if(pair != null) {
            painter.setForegroundColor(pair.foreground);
        }

        painter.drawMultiLineText(canvas, field.value, clipRect,
                null, halign, valign);
    }
}
