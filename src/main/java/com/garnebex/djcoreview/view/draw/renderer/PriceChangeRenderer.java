/*
 * Draws a price-change field as two text segments, an optional up/down mark and then the value,
 * both in the same colors. It also measures a sample string for layout. Text and colors are staged
 * in static two-slot buffers shared by all instances, cleared at the start of each draw and then
 * handed to the painter's text-array call.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer;

public class PriceChangeRenderer extends FieldRendererBase {
    private static final int mCount = 2;
    private static String[] mTexts = new String[mCount];
    private static int[] mForegroundColors = new int[mCount];
    private static int[] mBackgroundColors = new int[mCount];

    private static void clearBuffers() {
        for (int i = 0; i < mCount; i++) {
            mTexts[i] = "";
            mForegroundColors[i] = 0;
            mBackgroundColors[i] = 0;
        }
    }

    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect bounds,
                     HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment, boolean isDrawId)
    {
        // Empty bounds, a null field or a null value draw nothing and leave the shared buffers as
        // they were.
        if (bounds.isEmpty()||field == null || field.value==null)
            return ;

        // The field must be a PriceChangeField, since any other Field type fails this cast.
        PriceChangeField changeField = (PriceChangeField)field;

        clearBuffers();

        // Color code 0 with a positive optionalColor switches to a UI color. An optionalColor of
        // zero or less keeps the field-color lookup.
        ColorPair colorPair = mUiTheme.getFieldColor(field.color);
        if (field.color == 0 && field.optionalColor>0)
            colorPair = mUiTheme.getUiColor(field.optionalColor);

        String upDownText = "";

        // The mark appears when the global setting is on or the field forces it. Otherwise slot 0
        // holds an empty string.
        if (TextDrawer.isShowUpDownMark() || changeField.mForceShowUpdownState)
        {
            upDownText = mUiTheme.getUpDownState(changeField.updownState);
        }

        mTexts[0] = upDownText;
        mBackgroundColors[0] = colorPair.background;
        mForegroundColors[0] = colorPair.foreground;

        mTexts[1] = field.value;
        mBackgroundColors[1] = colorPair.background;
        mForegroundColors[1] = colorPair.foreground;

        painter.drawTextArray(canvas, mTexts, bounds, horizontalAlignment, verticalAlignment,
                mForegroundColors, mBackgroundColors,
                getStyle(field.color),
                0, TextDrawer.LineStyle.None, isDrawId);
    }

    @Override
    public float measureField(Field field, Paint paint) {
        PriceChangeField priceChangeField = (PriceChangeField)field;
        // The sample is the value with the up/down mark for state 4 in front, so the width leaves
        // room for a mark even when none is shown.
        String sample = ThemeManager.getInstance().getUpDownState(4)+priceChangeField.value;

        return paint.measureText(sample);
    }
}
