package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;

/**
 * Base of the views that paint their own text (FieldTextView): it keeps the text, the theme font
 * and its paint, the alignments and the line count, and measures itself from the font rather than
 * from children unless told to use the default measuring (for a child widget).
 */
public abstract class AbsBaseTextView extends LinearLayout {

    private static final int DEFAULT_FONT_INDEX = 0;
    private static final float DEFAULT_LINE_NUM = 1.0f;

    protected Paint mPaint;
    protected TextStyle mFont;
    protected String mText;
    protected String mEstWidthText;
    protected float mLineNum = DEFAULT_LINE_NUM;
    protected HorizontalAlignment mHAlignment = HorizontalAlignment.LEFT;
    protected VerticalAlignment mVAlignment = VerticalAlignment.CENTER;
    /** Theme colour key used for the text when the field's own colour is not used; 0 for none. */
    protected int mOptionalColor = 0;
    protected boolean mDrawTextShadow = false;
    protected boolean mUseDefaultMeasureFunction = false;

    public AbsBaseTextView(Context context) {
        this(context, null);
    }

    public AbsBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!isInEditMode()) {
            mFont = ThemeManager.getInstance().getFont(DEFAULT_FONT_INDEX);
            applyFontToPaint();
        }
    }

    private void applyFontToPaint() {
        if (mFont != null) {
            mPaint.setTypeface(mFont.typeface);
            mPaint.setTextSize(mFont.sizeInPx);
        }
    }

    /**
     * Puts the present font back into the paint, e.g. after the theme's fonts changed.
     */
    public void refreshFont() {
        applyFontToPaint();
        requestLayout();
        invalidate();
    }

    public TextStyle getUIFont() {
        return mFont;
    }

    public void setUIFont(TextStyle font) {
        if (font == null) {
            return;
        }
        mFont = font;
        refreshFont();
    }

    public void setUIFont(int fontIndex) {
        setUIFont(ThemeManager.getInstance().getFont(fontIndex));
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        boolean widthMayChange = mEstWidthText == null
                && (mText == null ? text != null : !mText.equals(text));
        mText = text;
        if (widthMayChange) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * A sample text whose width the view takes instead of its own text's width.
     */
    public void setEstWidthText(String estWidthText) {
        mEstWidthText = estWidthText;
        requestLayout();
    }

    public float getLineNum() {
        return mLineNum;
    }

    public void setLineNum(float lineNum) {
        mLineNum = lineNum;
        requestLayout();
    }

    /**
     * Height the view asks for: the font's line height times the line count.
     */
    public int getEstHeight() {
        if (mFont == null) {
            return 0;
        }
        return (int) Math.ceil(mFont.fontHeight * mLineNum);
    }

    public HorizontalAlignment getHAlignment() {
        return mHAlignment;
    }

    public void setHAlignment(HorizontalAlignment alignment) {
        mHAlignment = alignment;
        invalidate();
    }

    public VerticalAlignment getVAlignment() {
        return mVAlignment;
    }

    public void setVAlignment(VerticalAlignment alignment) {
        mVAlignment = alignment;
        invalidate();
    }

    public void setOptionalColorKey(int colorKey) {
        mOptionalColor = colorKey;
        invalidate();
    }

    public void setDrawTextShadow(boolean drawTextShadow) {
        mDrawTextShadow = drawTextShadow;
        invalidate();
    }

    /**
     * true: measure as a LinearLayout (a child view fills it); false: measure from the font.
     */
    public void setUseDefaultMeasureFunction(boolean useDefault) {
        if (mUseDefaultMeasureFunction != useDefault) {
            mUseDefaultMeasureFunction = useDefault;
            requestLayout();
        }
    }

    /**
     * Width of the text as the paint draws it.
     */
    public float measureTextWidth() {
        if (mText == null) {
            return 0;
        }
        return mPaint.measureText(mText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mUseDefaultMeasureFunction || mFont == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float textWidth = mEstWidthText != null ? mPaint.measureText(mEstWidthText) : measureTextWidth();
        int wantedWidth = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = getEstHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }
}
