/*
 * Adds a pixel line width to the anti-alias, style and color kept by BasePaint.
 */
package app.chart.style;

import android.graphics.Paint;

public class LineStyle extends BasePaint {
    public int  mLineWidth;

    public LineStyle(boolean isAntiAlias, Paint.Style style, int color, int mLineWidth) {
        super(isAntiAlias,style,color);
        this.mLineWidth = mLineWidth;
    }

}
