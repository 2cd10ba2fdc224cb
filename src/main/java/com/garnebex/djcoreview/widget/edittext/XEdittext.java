/*
 * EditText styled from the app theme. Its XML attributes choose a font, a color pair, a sample
 * text for width and a line count. The constructors read the attributes first and then build the
 * paint, the rounded background and the text size, because applyStyle needs the font that
 * readAttributes loads. onMeasure sizes the view from the sample text width and the font height
 * times the line count, not from the typed text.
 */
package com.garnebex.djcoreview.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

public class XEdittext extends RCEditText {

    /**
     * One theme singleton, taken at class load and shared by all instances.
     */
    protected static ThemeManager mUITheme = ThemeManager.getInstance();
    /**
     * setCornerRadius takes pixels, so this radius is not scaled by screen density.
     */
    private static final int ROUND_RADIUS = 7;

    protected int mFontIndex;

    protected int mColorKey;

    protected String mEstWidthText;

    protected float mLineNum;

    protected GradientDrawable bg;

    protected Paint mPaint;
    protected TextStyle mFont;

    public XEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        applyStyle();
    }

    public XEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument form passes 0 as the default style attribute, so only XML and theme
        // values apply.
        readAttributes(context, attrs, 0);
        applyStyle();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // The TypedArray must be recycled; the finally block does this even if getFont throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.XEdittext, defStyleAttr, 0);
        try {

            mFontIndex = attributes.getInteger(ResourceIds.Styleable.XEdittext_fontIndex, 0);
            mEstWidthText = attributes.getString(ResourceIds.Styleable.XEdittext_estWidthText);
            mColorKey = attributes.getResourceId(ResourceIds.Styleable.XEdittext_textColorKey, 0);
            // Defaults: font index 0, no width text, color key 0 meaning no theme color, and one
            // line.
            mLineNum = attributes.getFloat(ResourceIds.Styleable.XEdittext_lineNum, 1);

            this.mFont = mUITheme.getFont(mFontIndex);

        } finally {

            attributes.recycle();
        }
    }

    private void applyStyle() {

        mPaint = new Paint();
        mPaint.setTypeface(mFont.typeface);
        mPaint.setTextSize(mFont.sizeInPx);

        bg = new GradientDrawable();
        bg.setCornerRadius(ROUND_RADIUS);
        // A key of 0 keeps the default text color on a white background.
        if (mColorKey != 0) {
            ColorPair colorPair = mUITheme.getUiColor(mColorKey);
            setTextColor(colorPair.foreground);
            bg.setColor(colorPair.background);
        } else {
            bg.setColor(Color.WHITE);
        }
        ViewUtils.setBackground(this, bg);

        // The view's text size uses the font's own unit, while mPaint, used for measuring, is set
        // with the pixel size.
        setTextSize(mFont.unit, mFont.size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float widthSize = MeasureSpec.getSize(widthMeasureSpec);
        float heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //设置自定义最小宽度是否设置
        float estWidthSize = 0;
        // With no width text, the estimated width stays 0.
        if (mEstWidthText != null) {
            estWidthSize = mPaint.measureText(mEstWidthText);
        }
        float childMeasuredWidth = 0;
        if (estWidthSize > 0) {
            childMeasuredWidth = Math.max(estWidthSize, 0);
        }

        // For example, a fontHeight of 40 px and a lineNum of 1.5 give a height of 60.
        float childMeasuredHeight = mFont.fontHeight * mLineNum;

        // AT_MOST takes the smaller of the estimate and the limit (120 vs 300 gives 120; with no
        // width text it gives 0), EXACTLY keeps the parent's size, and UNSPECIFIED uses the
        // estimate.
        switch (widthMode) {

            case MeasureSpec.AT_MOST:
                widthSize = Math.min(childMeasuredWidth, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                widthSize = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSize = childMeasuredWidth;
                break;

            default:
                widthSize = 0;
                break;
        }

        // Height follows the same three cases, using the line-based height in place of the width
        // estimate.
        switch (heightMode) {

            case MeasureSpec.AT_MOST:
                heightSize = Math.min(childMeasuredHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                heightSize = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSize = childMeasuredHeight;
                break;

            default:
                heightSize = 0;
                break;
        }

        // The int cast truncates, so 60.7 becomes 60.
        setMeasuredDimension((int) widthSize, (int) heightSize);
    }
}
