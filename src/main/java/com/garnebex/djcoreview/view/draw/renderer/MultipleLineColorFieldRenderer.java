/*
 * Draws a field's text wrapped over several lines in one foreground color and no background,
 * taking the color pair from the field color, then from optionalColor, then from the field color
 * again.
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
 * 遞補顏色的多行計算字串
 */

public class MultipleLineColorFieldRenderer extends FieldRendererBase{
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if(clipRect.isEmpty() || field == null || field.value == null)
            return;

        ColorPair pair;
        // Colors 0 and 11 count as unset: color 11 with optionalColor 5 uses UI color 5, while
        // color 11 with optionalColor 0 keeps field color 11.
        if(field.color != 0 && field.color != 11) {
            pair = mUiTheme.getFieldColor(field.color);
        } else if (field.optionalColor > 0) {
            pair = mUiTheme.getUiColor(field.optionalColor);
        } else {
            pair = mUiTheme.getFieldColor(field.color);
        }

        // With no pair, the painter keeps the foreground left by its previous draw.
        if (pair != null) {
            painter.setForegroundColor(pair.foreground);
        }

        // Colors are set on the painter before wrapping, since drawMultiLineText takes no color
        // arguments; no background is drawn.
        painter.drawMultiLineText(canvas, field.value, clipRect,
                null, halign, valign);
    }
}
