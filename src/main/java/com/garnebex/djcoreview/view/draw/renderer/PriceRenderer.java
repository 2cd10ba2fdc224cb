/*
 * Draws a price field as the price text followed by an optional status suffix, and measures a
 * sample string for layout. A delay, EOD or close quote permission supplies the suffix. Otherwise
 * the settle state supplies it. Texts and colors go through static two-slot buffers that are
 * cleared on every draw and then passed to the painter's text-pair call. Status colors are fetched
 * from the theme on first use and then kept in static fields.
 */
package com.garnebex.djcoreview.view.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer;

public class PriceRenderer extends FieldRendererBase {
    private static final int mCount = 2;
    private static String[] mTexts = new String[mCount];
    private static int[] mForegroundColors = new int[mCount];
    private static int[] mBackgroundColors = new int[mCount];

    private static AppPreferences mAppPreference;

    static {
        // The preferences are fetched once, at class load, and read later only by the sim-trade
        // policy check in draw.
        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    /**
     * Each of these is resolved on first need and then reused for every later field without
     * another theme lookup.
     */
    private static ColorPair gEODQuoteStateFGColorPair;
    private static ColorPair gDelayQuoteStateFGColorPair;
    private static ColorPair gCloseQuoteStateFGColorPair;
    private static ColorPair gSettleStatFGColorPair;
    private static ColorPair gSettleStatSimulateTradingFGColorPair;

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
        // Empty bounds, a null field or a null value draw nothing and leave the buffers unchanged.
        if (bounds.isEmpty()||field == null || field.value==null)
            return ;

        PriceField priceField = (PriceField)field;

        clearBuffers();

        // A price of exactly "-" blocks only the permission labels, so a dash with delay
        // permission still falls through to the settle-state branch.
        boolean isDash = field.value.equals("-");
        mTexts[0] = field.value;

        ColorPair colorPair = mUiTheme.getFieldColor(field.color);
        if (field.color == 0 && field.optionalColor>0)
            colorPair = mUiTheme.getUiColor(field.optionalColor);

        mBackgroundColors[0] = colorPair.background;
        mForegroundColors[0] = colorPair.foreground;

        SettleState settleState = priceField.settleState;

        // Permission labels take precedence over the settle state. Their slot 1 background stays 0
        // from clearBuffers, and only the foreground is set.
        if (priceField.quotePermission == DelayType.Delay && !isDash)
        {
            mTexts[1] = priceField.quotePermission.getLabel();
            if (gDelayQuoteStateFGColorPair == null)
                gDelayQuoteStateFGColorPair = mUiTheme.getUiColor(R.color.color_GEN_DelayQuoteFG);
            mForegroundColors[1] = gDelayQuoteStateFGColorPair.foreground;
        }
        else if (priceField.quotePermission == DelayType.EOD && !isDash)
        {
            mTexts[1] = priceField.quotePermission.getLabel();
            if (gEODQuoteStateFGColorPair == null)
                gEODQuoteStateFGColorPair = mUiTheme.getUiColor(R.color.color_GEN_EODQuoteFG);
            mForegroundColors[1] = gEODQuoteStateFGColorPair.foreground;
        }
        else if (priceField.quotePermission == DelayType.CLOSE && !isDash)
        {
            mTexts[1] = priceField.quotePermission.getLabel();
            if (gCloseQuoteStateFGColorPair == null)
                gCloseQuoteStateFGColorPair = mUiTheme.getUiColor(R.color.color_GEN_CloseQuoteFG);
            mForegroundColors[1] = gCloseQuoteStateFGColorPair.foreground;
        }
        else if (settleState != null )
        {
            String txt = settleState.getText();

            // 特定情況下詢問是否顯示模擬資料
            boolean isProcessSimTrade = true;
            if(settleState == SettleState.SimTrade3||
                    settleState == SettleState.ExtendTrading)
            {
                // For these two states the suffix appears only when the sim-trade data policy is
                // non-zero. Every other state skips this check.
                isProcessSimTrade = mAppPreference.getSimTradeDataPolicy()!=0;
            }

            // The Normal state adds no suffix, so slot 1 keeps its empty string.
            if (settleState != SettleState.Normal && isProcessSimTrade)
            {
                mTexts[1] = txt;
                // In this branch slot 1 shares the price's background, and only the foreground
                // varies by state.
                mBackgroundColors[1] = colorPair.background;

                if(settleState.isSimulateTrading()) //模擬交易資訊
                {
                    if (gSettleStatSimulateTradingFGColorPair == null)
                        gSettleStatSimulateTradingFGColorPair = mUiTheme.getUiColor(R.color.color_GEN_SettleStatSimulateTradingFG);
                    mForegroundColors[1] = gSettleStatSimulateTradingFGColorPair.foreground;
                }
                else if (settleState == SettleState.StopTrading)
                {
                    // StopTrading replaces colorPair with the field color for its trading status
                    // code and gives both of those colors to slot 1. Slot 0 keeps the colors set
                    // earlier.
                    colorPair = mUiTheme.getFieldColor(QuoteFormatUtil.getTradingStatusCode(settleState,12));
                    mBackgroundColors[1] = colorPair.background;
                    mForegroundColors[1] = colorPair.foreground;
                }
                else
                {
                    if (gSettleStatFGColorPair == null)
                        gSettleStatFGColorPair = mUiTheme.getUiColor(R.color.color_GEN_SettleStatFG);
                    mForegroundColors[1] = gSettleStatFGColorPair.foreground;
                }
            }
        }

        painter.drawTextPair(canvas, mTexts, bounds, horizontalAlignment, verticalAlignment,
                mForegroundColors, mBackgroundColors,
                getStyle(field.color),
                0, TextDrawer.LineStyle.None, isDrawId);
    }

    @Override
    public float measureField(Field field, Paint paint) {
        // The width comes from the value plus the Settle state's text as a sample suffix, whatever
        // suffix the field actually shows.
        String sample = field.value+SettleState.Settle.getText();

        return paint.measureText(sample);
    }
}
