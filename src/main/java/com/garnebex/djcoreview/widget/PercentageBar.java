/*
 * Draws a horizontal bar split into up to three coloured segments whose widths are percentages of
 * the content width, with optional text labels over its left and right parts. The constructor
 * reads every setting from styleable XML attributes and the ThemeManager singleton. onDraw turns
 * each ratio into a pixel width and hands each segment to drawBar, which builds a fresh box style
 * and passes it to BoxDrawer. It then draws the labels through drawBarText and the shared
 * FieldPainter. Only the two text setters call invalidate; every other setter just stores its
 * value until the view is next drawn.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.draw.BoxDrawer;
import app.chart.style.api.BoxStyle;
import app.chart.style.api.DefaultBoxStyle;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.draw.TextDrawer.BackgroundStyle;

/**
 * 用來繪製百分比bar
 * 可設定左中右的顏色/比例以及左右的文字
 */

public class PercentageBar extends View {

    /**
     * Default color key
     */
    protected static final int DEFAULT_COLOR_KEY = ResourceIds.Colors.color_GEN_DefaultPercentageBar;

    /**
     * UI theme manager.
     */

    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Field drawer.
     */

    public FieldPainter mFieldDrawer = new FieldPainter();

    protected static final int DEFAULT_FONT_INDEX = 0;
    protected static final boolean DEFAULT_IS_SHOW_BORDER = true;
    /**
     * With the default width of 0, turning the border on still adds no padding around any segment.
     */
    protected static final int DEFAULT_BORDER_WIDTH = 0;
    protected static final int DEFAULT_BORDER_COLOR = Color.WHITE;
    protected static final boolean DEFAULT_IS_BAR_ALIGN_LEFT = true;
    /**
     * Segment colours default to 0, which as an Android ARGB int is fully transparent.
     */
    protected static final int DEFAULT_LEFT_BAR_COLOR = 0;
    protected static final int DEFAULT_MIDDLE_BAR_COLOR = 0;
    protected static final int DEFAULT_RIGHT_BAR_COLOR = 0;
    protected static final boolean DEFAULT_IS_SHOW_LEFT_BAR_TEXT = false;
    protected static final int DEFAULT_LEFT_BAR_TEXT_COLOR = Color.WHITE;
    protected static final boolean DEFAULT_IS_SHOW_RIGHT_BAR_TEXT = false;
    protected static final int DEFAULT_RIGHT_BAR_TEXT_COLOR = Color.WHITE;
    /**
     * Zero default ratios mean a bar with no ratio attributes draws zero-width segments.
     */
    protected static final float DEFAULT_LEFT_BAR_RATIO = 0;
    protected static final float DEFAULT_MIDDLE_BAR_RATIO = 0;
    protected static final float DEFAULT_RIGHT_BAR_RATIO = 0;

    /**
     * These run as field initialisers right after the View constructor has applied the XML
     * padding. Padding changed later with setPadding does not move the bars or the labels.
     */
    protected int mPaddingLeft = this.getPaddingLeft();
    protected int mPaddingTop = this.getPaddingTop();
    protected int mPaddingRight = this.getPaddingRight();
    protected int mPaddingBottom = this.getPaddingBottom();

    protected int mFontIndex;
    protected ColorPair mColorPair;
    protected boolean mIsShowBorder;
    protected int mBorderWidth;
    protected int mBorderColor;
    protected boolean mIsBarAlignLeft;
    protected int mLeftBarColor;
    protected int mMiddleBarColor;
    protected int mRightBarColor;
    protected boolean mIsShowLeftBarText;
    protected String mLeftBarText;
    protected int mLeftBarTextColor;
    protected boolean mIsShowRightBarText;
    protected String mRightBarText;
    protected int mRightBarTextColor;
    /**
     * Each ratio is a percentage of the content width, so 25 means a quarter of it. onDraw divides
     * it by 100 before scaling.
     */
    protected double mLeftBarRatioValue;
    protected double mMiddleBarRatioValue;
    protected double mRightBarRatioValue;

    public PercentageBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 讀取所有設定
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PercentageBar);

        // Indexes into the theme's fonts; drawBarText uses the same index to pick the label font.
        mFontIndex = typedArray.getInteger(ResourceIds.Styleable.PercentageBar_fontIndex, DEFAULT_FONT_INDEX);

        // 資源檔註冊顏色
        final int colorKey = typedArray.getResourceId(ResourceIds.Styleable.PercentageBar_colorKey, DEFAULT_COLOR_KEY);
        // May be null; it is used only to set the view background below.
        mColorPair = mUITheme.getUiColor(colorKey);

        // 是否要有邊框
        mIsShowBorder = typedArray.getBoolean(ResourceIds.Styleable.PercentageBar_hasBorder, DEFAULT_IS_SHOW_BORDER);
        // Read as a plain integer rather than a dimension, and used unchanged as the box padding
        // in drawBar.
        mBorderWidth = typedArray.getInteger(ResourceIds.Styleable.PercentageBar_borderWidth1, DEFAULT_BORDER_WIDTH);
        mBorderColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_borderColor, DEFAULT_BORDER_COLOR);

        // 由左方向右方長條圖
        mIsBarAlignLeft = typedArray.getBoolean(ResourceIds.Styleable.PercentageBar_barAlignLeft, DEFAULT_IS_BAR_ALIGN_LEFT);

        // Because the default is 0, a segment whose colour attribute is missing draws transparent.
        mLeftBarColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_leftBarColor, DEFAULT_LEFT_BAR_COLOR);
        mMiddleBarColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_middleBarColor, DEFAULT_MIDDLE_BAR_COLOR);
        mRightBarColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_rightBarColor, DEFAULT_RIGHT_BAR_COLOR);

        // 是否要有左方的文字
        mIsShowLeftBarText = typedArray.getBoolean(ResourceIds.Styleable.PercentageBar_hasLeftBarText, DEFAULT_IS_SHOW_LEFT_BAR_TEXT);
        // A resource id of 0 means the attribute is absent. The text is then left null, and onDraw
        // skips the left label even when hasLeftBarText is true.
        final int leftBarTextKey = typedArray.getResourceId(ResourceIds.Styleable.PercentageBar_leftBarText, 0);
        if (leftBarTextKey > 0) {
            mLeftBarText = ThemeManager.getInstance().getUIText(leftBarTextKey);
        }
        mLeftBarTextColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_leftBarTextColor, DEFAULT_LEFT_BAR_TEXT_COLOR);

        // 是否要有右方的文字
        mIsShowRightBarText = typedArray.getBoolean(ResourceIds.Styleable.PercentageBar_hasRightBarText, DEFAULT_IS_SHOW_RIGHT_BAR_TEXT);
        final int rightBarTextKey = typedArray.getResourceId(ResourceIds.Styleable.PercentageBar_rightBarText, 0);
        if (rightBarTextKey > 0) {
            mRightBarText = ThemeManager.getInstance().getUIText(rightBarTextKey);
        }
        mRightBarTextColor = typedArray.getColor(ResourceIds.Styleable.PercentageBar_rightBarTextColor, DEFAULT_RIGHT_BAR_TEXT_COLOR);

        // Read as floats and widened to the double fields, so fractional percentages such as 12.5
        // are kept.
        mLeftBarRatioValue = typedArray.getFloat(ResourceIds.Styleable.PercentageBar_leftBarRatioValue, DEFAULT_LEFT_BAR_RATIO);
        mMiddleBarRatioValue = typedArray.getFloat(ResourceIds.Styleable.PercentageBar_middleBarRatioValue, DEFAULT_MIDDLE_BAR_RATIO);
        mRightBarRatioValue = typedArray.getFloat(ResourceIds.Styleable.PercentageBar_rightBarRatioValue, DEFAULT_RIGHT_BAR_RATIO);

        // Returns the TypedArray to the system, so it must come after the last attribute read.
        typedArray.recycle();

        // The background is only set when the theme returned a colour pair for the key.
        if (mColorPair != null) {
            setBackgroundColor(mColorPair.background);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Passed on to drawBarText as the text size. drawBarText also sets the full theme font on
        // the painter.
        float fontSize = mUITheme.getFont(mFontIndex).sizeInPx;

        // Width and height inside the padding captured at construction. Every segment and label
        // position below is offset by that padding.
        final int contentWidth = this.getWidth() - mPaddingLeft - mPaddingRight;
        final int contentHeight = this.getHeight() - mPaddingTop - mPaddingBottom;

        // Left alignment draws the segments from the left edge. Otherwise only the middle and
        // right ratios are drawn, anchored at the right edge.
        if (mIsBarAlignLeft) {
            // 左中右長條都有
            if (mMiddleBarRatioValue != 0) {
                // 繪製左方長條圖
                int leftBarWidth = (int) (contentWidth * (mLeftBarRatioValue / 100));
                // Example: with a content width of 400 and ratios 30/50/20, the segments are 120,
                // 200 and 80 px wide, starting at x 0, 120 and 320. The int cast truncates, so
                // 33.3% of 400 gives 133.
                drawBar(canvas, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                        mPaddingLeft, mPaddingTop,
                        leftBarWidth, contentHeight,
                        mBorderColor, mBorderWidth, mLeftBarColor, BarSide.LEFT);

                // 繪製中間長條圖
                int middleBarWidth = (int) (contentWidth * (mMiddleBarRatioValue / 100));
                // The middle segment takes border padding on all four sides, so its border
                // separates it from both neighbours.
                drawBar(canvas, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                        mPaddingLeft + leftBarWidth, mPaddingTop,
                        middleBarWidth, contentHeight,
                        mBorderColor, mBorderWidth, mMiddleBarColor, BarSide.BOTH);

                // 繪製右方長條圖
                int rightBarWidth = (int) (contentWidth * (mRightBarRatioValue / 100));
                drawBar(canvas, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                        mPaddingLeft + leftBarWidth + middleBarWidth, mPaddingTop,
                        rightBarWidth, contentHeight,
                        mBorderColor, mBorderWidth, mRightBarColor, BarSide.RIGHT);
            } else {
                // 只有左右長條
                int leftBarWidth = (int) (contentWidth * (mLeftBarRatioValue / 100));
                // A middle ratio of exactly 0 chooses this two-segment layout. Example: 40/60 of
                // 400 gives a 160 px left segment with a full border, then a 240 px right segment
                // starting at x 160.
                drawBar(canvas, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                        mPaddingLeft, mPaddingTop,
                        leftBarWidth, contentHeight,
                        mBorderColor, mBorderWidth, mLeftBarColor, BarSide.BOTH);

                int rightBarWidth = (int) (contentWidth * (mRightBarRatioValue / 100));
                drawBar(canvas, HorizontalAlignment.LEFT, VerticalAlignment.TOP,
                        mPaddingLeft + leftBarWidth, mPaddingTop,
                        rightBarWidth, contentHeight,
                        mBorderColor, mBorderWidth, mRightBarColor, BarSide.RIGHT);
            }
        } else {
            // 繪製中間長條圖
            int middleBarWidth = (int) (contentWidth * (mMiddleBarRatioValue / 100));
            // The content's right edge is passed as the anchor with right alignment. Example: a
            // content width of 400 with middle 25 gives a 100 px segment anchored at x 400.
            drawBar(canvas, HorizontalAlignment.RIGHT, VerticalAlignment.TOP,
                    mPaddingLeft + contentWidth, mPaddingTop,
                    middleBarWidth, contentHeight,
                    mBorderColor, mBorderWidth, mMiddleBarColor, BarSide.RIGHT);

            // 繪製右方長條圖
            int rightBarWidth = (int) (contentWidth * (mRightBarRatioValue / 100));
            // The right-ratio segment is anchored middleBarWidth pixels left of the right edge, at
            // x 300 in the example above. Its border goes on its left side, while the middle
            // segment's border goes on its right side.
            drawBar(canvas, HorizontalAlignment.RIGHT, VerticalAlignment.TOP,
                    mPaddingLeft + contentWidth - middleBarWidth, mPaddingTop,
                    rightBarWidth, contentHeight,
                    mBorderColor, mBorderWidth, mRightBarColor, BarSide.LEFT);
        }

        // The label is drawn only when its flag is set and its text is non-null. Its rectangle
        // covers the left three quarters of the content, x 0 to 300 for a width of 400, and the
        // text is left-aligned in it.
        if (mIsShowLeftBarText && mLeftBarText != null) {
            // 繪製左方的文字
            int leftPartWidth = contentWidth * 3 / 4;
            drawBarText(BarTextPosition.LEFT, canvas,
                    mPaddingLeft, mPaddingTop,
                    mPaddingLeft + leftPartWidth, mPaddingTop + contentHeight,
                    mLeftBarText, mLeftBarTextColor, fontSize);
        }

        if (mIsShowRightBarText && mRightBarText != null) {
            // 繪製右方的文字
            int rightPartWidth = contentWidth * 1 / 4;
            // This rectangle runs from one quarter of the content width to the right edge of the
            // content, for example 100 to 400 px with no padding. The text is
            // right-aligned in it.
            drawBarText(BarTextPosition.RIGHT, canvas,
                    mPaddingLeft + rightPartWidth, mPaddingTop,
                    mPaddingLeft + contentWidth, mPaddingTop + contentHeight,
                    mRightBarText, mRightBarTextColor, fontSize);
        }
    }


    /**
     * Draw box for each bar.
     *
     * @param canvas The canvas.
     * @param hAlign Horizontal alignment.
     * @param vAlign Vertical alignment.
     * @param left Position, the left position.
     * @param top Position, the top position.
     * @param width Box width.
     * @param height Box height.
     * @param borderColor Border color.
     * @param borderWidth Border width.
     * @param boxColor Box color.
     * @param barSide Sides of the bar that get a border.
     */
    private void drawBar(Canvas canvas,
                         HorizontalAlignment hAlign, VerticalAlignment vAlign,
                         int left, int top, int width, int height,
                         int borderColor, int borderWidth,
                         int boxColor, BarSide barSide) {

        // A new style object is built for each segment, so no settings carry over between
        // segments.
        BoxStyle box = new DefaultBoxStyle();
        box.setRectColor(boxColor);
        box.setAlignment(hAlign, vAlign);

        // The border is shown as box padding of borderWidth on the sides chosen by barSide, over a
        // background in borderColor. LEFT pads left, top and bottom; RIGHT pads right, top and
        // bottom; BOTH pads all four sides.
        if (mIsShowBorder) {
            if (barSide == BarSide.LEFT) {
                box.setPadding(borderWidth, borderWidth, 0, borderWidth);
            } else if (barSide == BarSide.RIGHT) {
                box.setPadding(0, borderWidth, borderWidth, borderWidth);
            } else if (barSide == BarSide.BOTH) {
                box.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
            }

            box.setBackgroundColor(borderColor);
        } else {
            // With no border, padding is zero and the background comes from the theme's
            // percentage-bar text colour pair.
            box.setPadding(0, 0, 0, 0);
            box.setBackgroundColor(mUITheme.getUiColor(ResourceIds.Colors.color_GEN_DefaultPercentageBarTextFG).background);
        }

        // Draws the box at the given anchor and size; the alignment set above tells BoxDrawer how
        // to place it.
        BoxDrawer.drawBox(canvas, box, left, top, width, height);
    }


    /**
     * Draw the bar text.
     *
     * @param barTextPosition Bar text position.
     * @param canvas The canvas.
     * @param left Position, the left position.
     * @param top Position, the top position.
     * @param right Position, the right position.
     * @param bottom Position, the bottom position.
     * @param text Text.
     * @param textColor The text color.
     * @param textSize The text size.
     */
    private void drawBarText(BarTextPosition barTextPosition, Canvas canvas,
                             int left, int top,
                             int right, int bottom,
                             String text,
                             int textColor, float textSize) {

        // Both label colours come from the theme's percentage-bar text colour pair: its foreground
        // for the text and its background for the filled text background.
        ColorPair textColorPair = mUITheme.getUiColor(ResourceIds.Colors.color_GEN_DefaultPercentageBarTextFG);
        Rect rect = new Rect();
        rect.set(left, top, right, bottom);
        // The painter is shared by both labels, so its font is set again before every draw.
        mFieldDrawer.setFont(mUITheme.getFont(mFontIndex));

        switch (barTextPosition) {
            case LEFT:
                mFieldDrawer.drawText(canvas, text, rect,
                        HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
                        textColorPair.foreground, textColorPair.background,
                        BackgroundStyle.Fill, false);
                break;
            case RIGHT:
                mFieldDrawer.drawText(canvas, text, rect,
                        HorizontalAlignment.RIGHT, VerticalAlignment.CENTER,
                        textColorPair.foreground, textColorPair.background,
                        BackgroundStyle.Fill, false);
                break;
            // MIDDLE lands here, so a middle label draws nothing.
            default:
                // bypass
        }
    }


    /**
     * Like the other non-text setters, this only stores the value; the change appears when the
     * view next redraws.
     */
    public void setFontIndex(int fontIndex) {
        mFontIndex = fontIndex;
    }

    public void setIsShowBorder(boolean isShowBorder) {
        mIsShowBorder = isShowBorder;
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setLeftBarColor(int color) {
        mLeftBarColor = color;
    }

    /**
     * The value is a percentage of the content width, for example 50 for half.
     */
    public void setLeftBarRatio(double value) {
        mLeftBarRatioValue = value;
    }

    /**
     * Calls invalidate so the new text is drawn at once. Passing false or null text hides the left
     * label.
     */
    public void setLeftBarText(boolean isShow, String text) {
        mIsShowLeftBarText = isShow;
        mLeftBarText = text;
        invalidate();
    }

    public void setLeftBarTextColor(int color) {
        mLeftBarTextColor = color;
    }

    public void setMiddleBarColor(int color) {
        mMiddleBarColor = color;
    }

    public void setMiddleBarRatio(double value) {
        mMiddleBarRatioValue = value;
    }

    public void setRightBarColor(int color) {
        mRightBarColor = color;
    }

    public void setRightBarRatio(double value) {
        mRightBarRatioValue = value;
    }

    /**
     * Passing false or null text hides the right label; invalidate redraws the view straight away.
     */
    public void setRightBarText(boolean isShow, String text) {
        mIsShowRightBarText = isShow;
        mRightBarText = text;
        invalidate();
    }

    public void setRightBarTextColor(int color) {
        mRightBarTextColor = color;
    }

    // region enum and constant

    public enum BarTextPosition {
        LEFT(0x10),
        MIDDLE(0x02),
        RIGHT(0x20);

        protected int mValue;

        BarTextPosition(int value) {
            mValue = value;
        }
    }

    /**
     * Chooses which sides of a segment get border padding in drawBar.
     */
    public enum BarSide {
        LEFT,
        RIGHT,
        BOTH
    }

    // endregion
}
