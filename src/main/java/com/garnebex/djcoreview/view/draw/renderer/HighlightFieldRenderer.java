/*
 * Draws a bid/ask color text field as one line, with lines above and/or below chosen by the
 * field's state and with current-row colors for odd states. The line choice and the color override
 * run only when AppConfig.ENABLE_PATENT is false; otherwise the field draws in its own field
 * colors with no line.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer.BackgroundStyle;
import com.garnebex.djcoreview.view.draw.TextDrawer.LineStyle;

/**
 * Draws a bid/ask field with its highlight state lines.
 */
public class HighlightFieldRenderer extends FieldRendererBase {
    /**
     * Both pairs are looked up once at class load; lineColor is this pair's foreground even when
     * no line is drawn.
     */
    protected static ColorPair mHLStateLineColorPair = mUiTheme.getUiColor(ResourceIds.ColorIds.color_GEN_HLStateLineFG);
    protected static ColorPair mHLStateCurrentTextColorPair = mUiTheme.getUiColor(ResourceIds.ColorIds.color_GEN_HLStateCurrentTextFG);

    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if(clipRect.isEmpty() || field == null || field.value == null)
            return;

        BAColorTextField baField = (BAColorTextField) field;

        int lineColor = mHLStateLineColorPair.foreground;
        LineStyle lineStyle = LineStyle.None;
        // Holds a color id, not a color, and only selects the background style through getStyle.
        int backgroundColor = field.color;
        int foregroundColor = mUiTheme.getFieldColor(field.color).foreground;
        // The background color passed to the painter, taken from the same field color pair as the
        // foreground.
        int bgForegroundColor = mUiTheme.getFieldColor(field.color).background;

        if(!AppConfig.ENABLE_PATENT) {
            // States 0 and 1 give no line, 2 and 3 a top line, 4 and 5 a bottom line, and 6 and 7
            // both; any other state keeps None. Each pair differs only in the odd bit that the
            // next switch reads.
            switch (baField.state) {
                case 0:
                    lineStyle = LineStyle.None;
                    break;
                case 1:
                    lineStyle = LineStyle.None;
                    break;
                case 2:
                    lineStyle = LineStyle.Top;
                    break;
                case 3:
                    lineStyle = LineStyle.Top;
                    break;
                case 4:
                    lineStyle = LineStyle.Bottom;
                    break;
                case 5:
                    lineStyle = LineStyle.Bottom;
                    break;
                case 6:
                    lineStyle = LineStyle.TopAndBottom;
                    break;
                case 7:
                    lineStyle = LineStyle.TopAndBottom;
                    break;
            }
        }

        // Odd states mark the current row; colors 4 and 5 keep their own colors
        if(!AppConfig.ENABLE_PATENT) {
            switch (baField.state) {
                case 1:
                case 3:
                case 5:
                case 7:
                    // Example: state 3 with color 2 draws a top line in current-row colors, while
                    // state 3 with color 4 keeps the top line in field color 4's pair.
                    if (field.color != 5 && field.color != 4) {
                        backgroundColor = 0;
                        foregroundColor = mHLStateCurrentTextColorPair.foreground;
                        bgForegroundColor = mHLStateCurrentTextColorPair.background;
                    }
                    break;
            }
        }

        // Because getStyle returns Fill for every id, resetting backgroundColor to 0 does not
        // change the style.
        BackgroundStyle style = getStyle(backgroundColor);
        painter.drawTextWithLine(canvas, field.value, clipRect,
                halign, valign, foregroundColor, bgForegroundColor,
                style,
                lineColor, lineStyle,
                drawShadow);
    }
}
