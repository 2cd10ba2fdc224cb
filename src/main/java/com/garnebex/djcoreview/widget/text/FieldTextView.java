/*
 * Draws a single Field value as text through a FieldPainter, or hosts the field's own view when
 * the field is a WidgetField. setField picks the mode. Widget fields are added as a full-size
 * child and switch on default measuring and drawing. Any other field is painted in onDraw into a
 * rect sized from the view. When UI coloring is off, onDraw blanks the field's colors for the
 * paint call and then restores them, so the Field object is left as it was. Touch down and up
 * toggle a flag that, for an enabled TradeButtonField, draws a highlight over the field.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.field.WidgetField;
import com.garnebex.djcoreview.view.draw.FieldPainter;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.PressHighlight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldTextView extends AbsBaseTextView {
    private static final Logger logger = LoggerFactory.getLogger(FieldTextView.class);

    protected Field mField;
    protected Rect mRect;
    /**
     * When true, onDraw narrows the paint rect by 5 px on the right and asks the painter to fill
     * the background.
     */
    protected boolean mFillBackgroundEnable = true;
    /**
     * Created only outside the layout editor by initPaint, so it stays null in edit mode.
     */
    protected FieldPainter mFieldDrawer = null;
    protected boolean mTouchDown = false;
    /**
     * Press highlight. It is non-null only for an enabled TradeButtonField and is drawn over the
     * field while mTouchDown is set.
     */
    protected PaintDrawable mPaintDrawable = null;
    protected boolean mHasPercentSign;
    /**
     * When true, onDraw paints nothing itself. It is set for a null field and for a WidgetField.
     */
    private boolean mUseDefaultDrawFunction = false;
    /**
     * When false, onDraw draws with the field color made transparent and the view's mOptionalColor
     * in place of the field's optional color. It defaults to true from the enableUiColor
     * attribute.
     */
    protected boolean mUIColorEnabled;

    public FieldTextView(Context context) {
        this(context, null);
    }

    public FieldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This view hosts children through addView and removeAllViews, and ViewGroups skip onDraw
        // unless this flag is cleared.
        setWillNotDraw(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FieldTextView);
        mHasPercentSign = typedArray.getBoolean(ResourceIds.Styleable.FieldTextView_hasPercentSign, false);
        mUIColorEnabled = typedArray.getBoolean(ResourceIds.Styleable.FieldTextView_enableUiColor, true); // 預設啟用近來變色
        typedArray.recycle();

        initPaint();
    }

    private void initPaint() {
        // In the layout editor this returns early and leaves mFieldDrawer and mRect null. onDraw
        // also returns early there, so neither is touched.
        if (isInEditMode())
            return;

        mFieldDrawer = new FieldPainter(mPaint);
        mFieldDrawer.setFont(mFont);
        mRect = new Rect();
    }

    @Override
    public void refreshFont() {
        super.refreshFont();
        // Keeps the painter's font in step with the font the superclass just reloaded.
        mFieldDrawer.setFont(mFont);
    }

    public void setField(Field field) {
        // A null field clears the children and the highlight and switches to default measuring and
        // drawing. It does not clear mField, so getField still returns the previous field.
        if (field == null) {
            mPaintDrawable = null;
            removeAllViews();
            setUseDefaultMeasureFunction(true);
            mUseDefaultDrawFunction = true;
        } else {
            mField = field;
            this.setText(mField.value);
            // A WidgetField replaces any children with its own view, filling the whole area. Any
            // other field removes the children and turns on custom measuring and drawing. It gets
            // a highlight only when it is an enabled TradeButtonField.
            if (mField instanceof WidgetField) {
                if (getChildCount() > 0) {
                    removeAllViews();
                }
                setUseDefaultMeasureFunction(true);
                mUseDefaultDrawFunction = true;
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                addView(((WidgetField) mField).getView(), lparam);

            } else {
                if (getChildCount() > 0) {
                    removeAllViews();
                }
                setUseDefaultMeasureFunction(false);
                mUseDefaultDrawFunction = false;
                if (mField instanceof TradeButtonField) {
                    if (((TradeButtonField) mField).isEnable()) {
                        mPaintDrawable = PressHighlight.createHighlightDrawable();
                    } else {
                        mPaintDrawable = null;
                    }
                } else {
                    mPaintDrawable = null;
                }
            }
        }
    }

    /**
     * 取得原始資料
     *
     * @return Field
     */
    public Field getField() {
        return mField;
    }

    /**
     * 更新mField的值,及要顯示的值
     *
     * @param value 要更新的值
     */
    public void setFieldValue(String value) {
        // Writes into the Field object itself, so every holder of the same Field sees the new
        // value. Before any field is set this does nothing.
        if (mField != null) {
            mField.value = value;
            setText(value);
        }
    }

    /**
     * 更新mField的色碼,及字的顏色
     *
     * @param color 要更新的色碼
     */
    public void setFieldColor(int color) {
        if (mField != null) {
            mField.color = color;
            // Only invalidates, because onDraw reads mField.color at paint time.
            this.invalidate();
        }
    }

    /**
     * 是否要略過畫背景
     *
     * @param skipDrawBackground 是否略過
     */
    public void setSkipDrawBackground(boolean skipDrawBackground) {
        if (mFieldDrawer != null) {
            mFieldDrawer.setSkipDrawBackground(skipDrawBackground);
        }
    }

    public void setHasPercentSign(boolean hasPercentSign) {
        mHasPercentSign = hasPercentSign;
    }

    public void setUIColorEnabled(boolean uiColorEnabled) {
        if (mUIColorEnabled != uiColorEnabled) {
            mUIColorEnabled = uiColorEnabled;
            invalidate();
        }
    }

    public void setFillBackgroundEnable(boolean enable) {
        mFillBackgroundEnable = enable;
        invalidate();
    }

    public float getTextSize() {
        return mFieldDrawer.getTextSize();
    }

    /**
     * 設定字型的大小
     *
     * @param textSize 字型的大小
     */
    public void setTextSize(float textSize) {
        // Updates both the painter used by onDraw and mPaint used by measureTextWidth, so drawing
        // and measuring use the same size.
        mFieldDrawer.setTextSize(textSize);
        mPaint.setTextSize(textSize);
    }

    /**
     * 對應到{@link Typeface#NORMAL}、{@link Typeface#BOLD}、
     * {@link Typeface#ITALIC}、{@link Typeface#BOLD_ITALIC}
     *
     * @param style 詳見 android.graphics.Typeface
     */
    public void setTextStyle(int style) {
        mFieldDrawer.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    /**
     * @param fontFamily 字型家族
     * @see android.graphics.Typeface
     */
    public void setTextFontFamily(String fontFamily) {
        mFieldDrawer.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
    }

    public void setTextColor(int color) {
        mFieldDrawer.setForegroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is painted here in the layout editor, while a child view is shown, or in
        // default-draw mode.
        if (isInEditMode())
            return;

        if (getChildCount() > 0)
            return;

        if (mUseDefaultDrawFunction)
            return;

        // Example: with background fill, a 100 px wide view draws into x 0 to 95; without it, the
        // view draws into 0 to 100.
        if (mFillBackgroundEnable) {
            mRect.set(0, 0, getWidth() - 5, getHeight());
        } else {
            mRect.set(0, 0, getWidth(), getHeight());
        }

        if (mField == null && mText != null) { //在xml檔案設定mText,但是沒有設定mField(一般都是用setText(...))
            // The new TextField is kept in mField, so later draws and measureTextWidth reuse it.
            mField = new TextField();
            mField.value = mText;
        }

        // The colors are saved before the temporary override and written back after drawField.
        @ColorInt int originColor = mField.color;
        @ColorInt int originOptionalColor = mField.optionalColor;
        if (!mUIColorEnabled) {
            mField.color = Color.TRANSPARENT;
            mField.optionalColor = mOptionalColor;
        }

        // The shadow setting applies only to this one drawField call and is turned off again right
        // after.
        mFieldDrawer.setDrawTextShadow(mDrawTextShadow);

        mFieldDrawer.drawField(mField, canvas, mRect, mHAlignment, mVAlignment, mFillBackgroundEnable);

        mFieldDrawer.setDrawTextShadow(false);

        mField.color = originColor;
        mField.optionalColor = originOptionalColor;

        //繪製觸碰時的反光,由於此功能只有在下單按鈕上,所以寫死
        if (mTouchDown && mPaintDrawable != null) {
            // The highlight is inset by the themed margin on all four sides. For example, a 10 px
            // margin on a 200x80 canvas gives bounds from (10,10) to (190,70).
            int marginPx = (int) ThemeManager.getInstance().getDimension(ResourceIds.DimenIds.trade_button_margin);
            mPaintDrawable.setBounds(marginPx, marginPx, canvas.getWidth() - marginPx, canvas.getHeight() - marginPx);
            mPaintDrawable.draw(canvas);
        }
    }

    @Override
    public float measureTextWidth() {
        // Measures through the Field with mPaint when a field is set. Otherwise it falls back to
        // the superclass's text measurement.
        if (mField != null) {
            return FieldPainter.measureField(mField, mPaint);
        } else {
            return super.measureTextWidth();
        }
    }

    /**
     * for special use.
     *
     * @see #measureTextWidth()
     */
    public float getExpectedWith() {
        return measureTextWidth();
    }

    /**
     * for special use
     */
    public float getTextWidth() {
        // Unlike getExpectedWith, this always measures mField and has no fallback.
        return FieldPainter.measureField(mField, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only updates the press flag and redraws. Other actions, such as a move, leave the flag
        // as it is, and the superclass result is returned so click handling is unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchDown = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }
}
