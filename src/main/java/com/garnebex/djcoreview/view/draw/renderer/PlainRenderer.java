/*
 * Draws a field with no decoration of its own. Every argument goes unchanged to the base
 * renderer's draw, so the output is exactly what FieldRendererBase produces for the field.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;

public class PlainRenderer extends FieldRendererBase {
    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect bounds, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment, boolean isDrawId) {
        super.draw(painter, field, canvas, bounds, horizontalAlignment, verticalAlignment, isDrawId);
    }
}
