/*
 * Draws a color text field as a single line, choosing a theme color pair from the field's color
 * ids and passing the text, colors and background style to the painter's drawText.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

public class ColorTextFieldRenderer extends FieldRendererBase {
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if(clipRect.isEmpty() || field == null || field.value == null)
            return;
        ColorPair pair = mUiTheme.getFieldColor(field.color);
        // Unlike the base renderer, any nonzero optionalColor counts here, negative values
        // included.
        if(field.color == 0 && field.optionalColor != 0) {
            pair = mUiTheme.getUiColor(field.optionalColor);
        }

        // Field 47 takes the default background unless its color is 12
        if (field instanceof ColorTextField) {
            ColorTextField colorTextField = (ColorTextField)field;
            if (colorTextField.getFid() == 47 && field.color != 12) {
                // Only the background is replaced; the foreground stays that of the chosen pair.
                pair.background = mUiTheme.getFieldColor(0).background;
            }
        }

        painter.drawText(canvas, field.value, clipRect,
                halign, valign, pair.foreground, pair.background,
                getStyle(field.color), drawShadow);
    }
}
