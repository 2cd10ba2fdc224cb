/*
 * Draws the price-volume histogram: a grid of vertical column lines and one horizontal line per
 * price, plus one horizontal bar per result row, with the bar's length proportional to that row's
 * volume. The only input is the PvhTask given to setPvhResult, which stores it and schedules a
 * redraw; onDraw reads its price list, volume list and result rows. Bar heights and the top
 * padding come from theme dimensions in the constructor, and onMeasure uses them to fix the view's
 * height. Without a task, or with empty lists or a zero largestVolumeRatio, only the grid is
 * drawn.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PriceVolumeLayout;
import com.garnebex.djmodesymbol.pvh.calc.PvhRowData;
import com.garnebex.djmodesymbol.pvh.calc.PvhTask;

public class DJPVHVolumeListView extends View
{
	/**
	 * Number of vertical grid lines: one per volume label plus one between each pair, e.g. 3
	 * labels give 5 lines.
	 */
	public static int mVolumeDivider = PriceVolumeLayout.mVisibleVolumeTextCount * 2 - 1;

	protected int mPaddingLeft = 0;
	protected int mPaddingTop = 0;
    /**
     * The defaults are always replaced by theme dimensions in the constructor before the view is
     * measured or drawn.
     */
    private int mVolumeBarHeightWithMargin = 10, mVolumeBarHeight = 10;
	protected Paint mLinePaintV, mLinePaintH;
    protected Paint mVolumeBarPaint, mCurrentPriceVolumeBarPaint;

	protected PvhTask mPvhResultRunnable = null;

	public DJPVHVolumeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

        // 圖表內部使用的繪圖物件
        Paint paintH = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintH.setColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_default_41));
        paintH.setStyle(Paint.Style.FILL_AND_STROKE);
        paintH.setAntiAlias(true);
        paintH.setStrokeWidth(ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_size_1dp));
        mLinePaintH = paintH;

        Paint paintV = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintV.setColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_default_41_A50));
        paintV.setStyle(Paint.Style.FILL_AND_STROKE);
        paintV.setAntiAlias(true);
        paintV.setStrokeWidth(ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_size_1dp));
        mLinePaintV = paintV;

        mVolumeBarHeightWithMargin = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_bar_height);
        mVolumeBarHeight = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_height);

        Paint paintVolumeBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintVolumeBar.setColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_default_14));
        paintVolumeBar.setStyle(Paint.Style.FILL_AND_STROKE);
        paintVolumeBar.setAntiAlias(true);
        // The stroke width is the bar height, so each bar is a thick line centred on its y
        // coordinate.
        paintVolumeBar.setStrokeWidth(mVolumeBarHeight);
        mVolumeBarPaint = paintVolumeBar;

        Paint paintVolumeBarCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintVolumeBarCurrent.setColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_default_16));
        paintVolumeBarCurrent.setStyle(Paint.Style.FILL_AND_STROKE);
        paintVolumeBarCurrent.setAntiAlias(true);
        paintVolumeBarCurrent.setStrokeWidth(mVolumeBarHeight);
        mCurrentPriceVolumeBarPaint = paintVolumeBarCurrent;

        // Reserves a strip three bar slots tall above the price rows; onDraw offsets every row by
        // it, and onMeasure adds it to the height.
        mPaddingTop = (mVolumeBarHeightWithMargin * 3);
		// The left padding is read once here, so padding changed after construction does not move
		// the grid or the bars.
		mPaddingLeft = getPaddingLeft();
	}

	public void setPvhResult(PvhTask task)
	{
		// Passing null clears the bars on the next draw; postInvalidate lets a result arrive from
		// a thread other than the UI thread.
		mPvhResultRunnable = task;
        postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int h = getHeight();
		int w = getWidth();

		float left = mPaddingLeft;
		// Column spacing, e.g. width 500, no padding and 5 lines give 100 px.
		int divide = (w - mPaddingLeft) / mVolumeDivider;
        // Without usable data the spacing doubles, so the lines fall at 0, 200 and 400 px,
        // matching every other line of the data layout.
        if (mPvhResultRunnable == null || mPvhResultRunnable.largestVolumeRatio == 0) divide = divide * 2;

		for (int i = 0; i < mVolumeDivider; i++)
		{
			canvas.drawLine(left, 0, left, h, mLinePaintV);
			left += divide;
		}

        canvas.drawLine(0, 0, w, 0, mLinePaintH);
        canvas.drawLine(0, h - 1, w, h - 1, mLinePaintH);

        if (mPvhResultRunnable == null) return;
        if (mPvhResultRunnable.volumeList == null || mPvhResultRunnable.volumeList.length == 0 || mPvhResultRunnable.largestVolumeRatio == 0) return;
        if (mPvhResultRunnable.priceFieldList == null || mPvhResultRunnable.priceFieldList.length == 0) return;

		// Rows are laid out in the height left below the top strip.
		int table_h = h - mPaddingTop;

		int count = mPvhResultRunnable.priceFieldList.length;
		// priceFieldList is taken as sorted ascending, so the first entry is the lowest price and
		// the last is the highest.
		Long minimumPrice = mPvhResultRunnable.priceFieldList[0].second;
		Long maximumPrice = mPvhResultRunnable.priceFieldList[count - 1].second;
		double priceRange = maximumPrice - minimumPrice;

        int y;
        if (count == 1)
        {
            y = (table_h / 2) + mPaddingTop;
            canvas.drawLine(0, y, w, y, mLinePaintH);
        } else
        {
            for (int j = 0; j < count; j++)
            {
                // Row 0 is drawn at the bottom and the last row at the top, e.g. 3 rows, table_h
                // 200 and top padding 30 give y = 230, 130 and 30.
                y = (int) ((1.0 - ((double) j / (double) (count - 1))) * table_h) + mPaddingTop;
                canvas.drawLine(0, y, w, y, mLinePaintH);
            }
        }

		int Max_Param = w - mPaddingLeft;
        double volumeRatio = mPvhResultRunnable.largestVolumeRatio;
        // The second entry of volumeList supplies both the label text and the volume that sets the
        // scale.
        String mbPvhTotalVolume = mPvhResultRunnable.volumeList[1].first;
        double maxVolume = mPvhResultRunnable.volumeList[1].second.doubleValue();
        // Scales so that maxVolume spans two columns, e.g. maxVolume 1000, width 500 and spacing
        // 100 give 2500, so a volume of 1000 is drawn 200 px long. An empty label makes every bar
        // zero length.
        double volumeMaxValue = mbPvhTotalVolume.isEmpty() ? 0 : maxVolume * Max_Param / (divide * 2);
        // With a single row the bar is centred on the table, on the one grid line drawn for count
        // == 1.
        if (mPvhResultRunnable.result.length == 1) {
            PvhRowData data = (PvhRowData) mPvhResultRunnable.result[0];
            int len = volumeMaxValue > 0 ? (int) (data.mbPvhTotalVolume.doubleValue() / volumeMaxValue * Max_Param) : 0;
            int ty = (table_h / 2) + mPaddingTop - (mVolumeBarHeight / 2);
            if (data.mIsCurrentPrice) {
                canvas.drawLine(mPaddingLeft, ty, mPaddingLeft + len, ty, mCurrentPriceVolumeBarPaint);
            } else {
                canvas.drawLine(mPaddingLeft, ty, mPaddingLeft + len, ty, mVolumeBarPaint);
            }
        } else {
            for (int j = 0; j < mPvhResultRunnable.result.length; j++) {
                PvhRowData data = (PvhRowData) mPvhResultRunnable.result[j];
                int len = volumeMaxValue > 0 ? (int) (data.mbPvhTotalVolume.doubleValue() / volumeMaxValue * Max_Param) : 0;
                // Maps the price linearly onto the table, highest at the top. For example, max
                // 110, min 100, price 105, table_h 200, top padding 30 and bar height 10 give y =
                // 125. The bar then spans 120 to 130, so its lower edge sits on that price's grid
                // line.
                int ty = (int) ((maximumPrice - data.mPriceLong) / priceRange * table_h) + mPaddingTop - (mVolumeBarHeight / 2);
                if (data.mIsCurrentPrice) {
                    canvas.drawLine(mPaddingLeft, ty, mPaddingLeft + len, ty, mCurrentPriceVolumeBarPaint);
                } else {
                    canvas.drawLine(mPaddingLeft, ty, mPaddingLeft + len, ty, mVolumeBarPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height ignores the measure spec: the maximum number of visible bar slots times the slot
        // height, plus the top strip.
        int height = PriceVolumeLayout.mMaxVisibleVolumeBarCount * mVolumeBarHeightWithMargin + mPaddingTop;
        setMeasuredDimension(getMeasuredWidth(), height);

    }
}
