/*
 * Draws a bid/ask field as up to two texts in one row: the field value in its field color and,
 * when the field has a nonzero trade state, the theme's label for that state in one fixed
 * trade-state color. Both texts go to drawTextArray through class-wide static arrays that are
 * cleared at the start of each draw. measureField reserves room for the value plus one trade state
 * label.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.BidAskField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer;

public class BidAskFieldRenderer extends FieldRendererBase {
    private static final int mCount = 2;
    private static ColorPair mTradeStateFGColorPair;
    /**
     * Shared by every draw call and every instance; slot 0 holds the value and slot 1 the trade
     * state label.
     */
    private static String[] mTexts = new String[mCount];
    private static int[] mForegroundColors = new int[mCount];
    private static int[] mBackgroundColors = new int[mCount];

    private static void clearBuffers(){
        for (int i = 0; i < mCount; i++) {
            mTexts[i] = "";
            mForegroundColors[i] = 0;
            mBackgroundColors[i] = 0;
        }
    }

    @Override
    public void draw(FieldPainter painter, Field field, Canvas canvas, Rect clipRect, HorizontalAlignment halign, VerticalAlignment valign, boolean drawShadow) {
        if (clipRect.isEmpty() || field == null || field.value == null)
            return;
        // Clearing first leaves slot 1 empty with zero colors when this field has no trade state,
        // instead of keeping the previous field's label.
        clearBuffers();

        BidAskField bidAskField = (BidAskField) field;
        mTexts[0] = field.value;
        ColorPair colorPair;
        colorPair = mUiTheme.getFieldColor(field.color);
        // optionalColor replaces the field color only when the color is 0 and optionalColor is
        // positive.
        if(field.color == 0 && field.optionalColor > 0) {
            colorPair = mUiTheme.getUiColor(field.optionalColor);
        }
        mBackgroundColors[0] = colorPair.background;
        mForegroundColors[0] = colorPair.foreground;

        if (bidAskField.tradeState != 0) {
            mTexts[1] = mUiTheme.getTradeState(bidAskField.tradeState);
            // Looked up on first use and then kept for the life of the class.
            if (mTradeStateFGColorPair == null)
                mTradeStateFGColorPair = mUiTheme.getUiColor(ResourceIds.ColorIds.color_GEN_TradeStateFG);
            mBackgroundColors[1] =  mTradeStateFGColorPair.background;
            mForegroundColors[1] = mTradeStateFGColorPair.foreground;
        }
        painter.drawTextArray(canvas, mTexts, clipRect,
                halign, valign, mForegroundColors, mBackgroundColors,
                getStyle(field.color), 0, TextDrawer.LineStyle.None,
                drawShadow);
    }

    @Override
    public float measureField(Field field, Paint paint) {
        // Always adds the label for trade state 2, whatever the field's own state, so the measured
        // width does not change when the state does.
        return paint.measureText(field.value + ThemeManager.getInstance().getTradeState(2));
    }
}
