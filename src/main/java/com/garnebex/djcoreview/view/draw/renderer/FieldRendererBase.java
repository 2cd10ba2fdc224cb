/*
 * Default field renderer and base class for the type-specific ones: it draws the field value as
 * one line of text in a theme color pair and measures it with the given Paint. Subclasses override
 * draw and reuse getStyle and the shared theme field. The default color pair is looked up once,
 * when the class loads.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer.BackgroundStyle;

public class FieldRendererBase {
    protected static ThemeManager mUiTheme = ThemeManager.getInstance();
    private static ColorPair mDefaultColorPair = mUiTheme.getUiColor(ResourceIds.ColorIds.color_GEN_Default);

    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if(clipRect.isEmpty() || field == null || field.value == null)
            return;

        ColorPair pair = mDefaultColorPair;
        // The field's own color is ignored here, and only a positive optionalColor with color 0
        // replaces the default pair; for example, color 3 with optionalColor 7 still draws in the
        // default pair.
        if(field.color == 0 && field.optionalColor > 0) {
            pair = mUiTheme.getUiColor(field.optionalColor);
        }
        painter.drawText(canvas, field.value, clipRect,
                halign, valign, pair.foreground, pair.background,
                getStyle(field.color), drawShadow);
    }

    /**
     * Every branch, default included, returns Fill, so any color id gives a filled background.
     */
    public BackgroundStyle getStyle(int colorId){
        switch (colorId){
            case 1:
            case 2:
            case 3:
                return BackgroundStyle.Fill;
            case 4:
                return BackgroundStyle.Fill;
            case 5:
                return BackgroundStyle.Fill;
            case 6:
            case 7:
            case 8:
                return BackgroundStyle.Fill;
            case 9:
            case 10:
                return BackgroundStyle.Fill;
            case 11:
            case 12:
            case 13:
            default:
                return BackgroundStyle.Fill;
        }
    }


    public float measureField(Field field, Paint paint) {
        // field.value must be non-null; FieldPainter.measureField checks this before calling
        // through the registry.
        return paint.measureText(field.value);

    }
}
