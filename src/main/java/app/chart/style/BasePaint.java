package app.chart.style;

import android.graphics.Paint;

/**
 * Holds shared paint settings; fields are public and mutable after construction.
 */
public abstract class BasePaint {

    /** 样式: FILL, STROKE, FILL_AND_STROKE */
    public Paint.Style mPaintStyle;
    /** 颜色 */
    public int mColor;
    /** 是否抗锯齿 */
    public boolean mIsAntAlias ;

    /**
     * @param isAntAlias 绘线是否抗锯齿
     * @param style 绘线的样式
     * @param color 绘线的颜色
     */
    public BasePaint(boolean isAntAlias, Paint.Style style, int color) {
        mIsAntAlias = isAntAlias;
        mPaintStyle = style;
        mColor = color;
    }
}
