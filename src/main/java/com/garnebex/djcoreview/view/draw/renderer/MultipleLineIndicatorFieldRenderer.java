/*
 * Draws a multi-line field's text with an optional bitmap, picking the foreground the same way as
 * the plain multi-line renderer and passing the field's indicator bitmap only when the field says
 * to show it.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineIndicatorTextField;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

/**
 * 支援多行計算字串的帶有小圖示繪圖
 */

public class MultipleLineIndicatorFieldRenderer extends FieldRendererBase {
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if (clipRect.isEmpty() || field == null || field.value == null)
            return;

        ColorPair pair;
        if (field.color == 0) {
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

        // The field must be a MultipleLineIndicatorTextField, as registered for this type id; a
        // field of another class throws ClassCastException here.
        MultipleLineIndicatorTextField indicatorField = (MultipleLineIndicatorTextField) field;
        // When the indicator is hidden, null is passed and getIndicatorBitmap is not called.
        painter.drawTextWithBitmap(canvas, field.value, clipRect,
                null, halign, valign, indicatorField.isShowIndicator() ? indicatorField.getIndicatorBitmap() : null);
    }


}
