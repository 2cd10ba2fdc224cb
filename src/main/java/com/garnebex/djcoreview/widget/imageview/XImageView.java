/*
 * An ImageView styled from the shared ThemeManager. Layout attributes choose a font index, a color
 * key and a line count, and the color key sets the background. Measuring sizes the view to the
 * font height times the line count wherever the parent does not fix the size. In the layout editor
 * styling is skipped, leaving mFont null so measuring falls back to ImageView.
 */
package com.garnebex.djcoreview.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;

public class XImageView extends ImageView {

    protected TextStyle mFont;
    protected ColorPair mColorPair;
    /**
     * Multiplier on the font height used as the wanted size; fractional values are allowed.
     */
    protected float mLineNum;

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    private static final int DEFAULT_FONT_INDEX = 0;
    private static final float DEFAULT_LINE_NUM = 1.0f;
    private static final int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_Default;

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Returning here keeps mFont null, which onMeasure treats as plain ImageView measuring.
        if (isInEditMode())
            return;

        TypedArray tid = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.XImageView);

        // set font from UI Config
        int fontIndex = tid.getInteger(ResourceIds.Styleable.XImageView_fontIndex, DEFAULT_FONT_INDEX);
        mFont = mUITheme.getFont(fontIndex);

        int key = tid.getInteger(ResourceIds.Styleable.XImageView_colorKey, DEFAULT_COLOR_KEY);
        mColorPair = mUITheme.getUiColor(key);
        // set background color from UI Config
        this.setBackgroundColor(mColorPair.background);

        mLineNum = tid.getFloat(ResourceIds.Styleable.XImageView_lineNum, DEFAULT_LINE_NUM);

        // The TypedArray is recycled only after all three attributes have been read.
        tid.recycle();

    }

    public TextStyle getUIFont() {
        return mFont;
    }

    public void setUIFont(TextStyle font) {
        this.mFont = font;
    }

    /**
     * Changes only the background; mColorPair keeps the pair read at construction.
     */
    public void setColorByColorKey(int colorKey) {
        ColorPair colorPair = mUITheme.getUiColor(colorKey);
        this.setBackgroundColor(colorPair.background);
    }

    public float getLineNum() {
        return mLineNum;
    }

    public void setLineNum(float num) {
        mLineNum = num;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);
        if (mFont == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // fontHeight 20 with mLineNum 1.5 gives 30. AT_MOST 100 then yields 30, UNSPECIFIED yields
        // 30, and EXACTLY keeps the parent's size, each axis independently.
        float fontHeight = mFont.fontHeight * mLineNum;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = Math.min(fontHeight, width);
                break;

            case MeasureSpec.UNSPECIFIED:
                width = fontHeight;
                break;

            case MeasureSpec.EXACTLY:
                break;

            // A mode outside the three MeasureSpec modes measures as 0.
            default:
                width = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(fontHeight, height);
                break;

            case MeasureSpec.UNSPECIFIED:
                height = fontHeight;
                break;

            case MeasureSpec.EXACTLY:
                break;

            default:
                height = 0;
                break;
        }

        // Casting truncates toward zero, so 30.7 becomes 30.
        setMeasuredDimension((int) width, (int) height);
    }

}
