/*
 * Base for the chart drawers. It holds the owning View, the style, the sub-chart settings and the
 * price formatter given at construction, plus drawing-area defaults (scale 1, no translation,
 * width and height -1) that subclasses fill in. It also offers a static helper that scales the
 * lookup-button drawable into a rectangle and draws it.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.render.task.ChartTask;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * @class DrawerBase
 * @brief 繪圖器的基底類別
 */
public abstract class DrawerBase {
    protected View   			mView;          //所屬的View
    protected float 			mScale = 1.0f;      //單位座標轉換成實際座標(螢幕座標)所需的縮放值
    protected int   			mTranslate = 0;     //所需平移的值
    protected int   			mWidth = -1;        //所需繪圖的區域寬度
    protected int   			mHeight = -1;       //所需繪圖的區域高度
    protected boolean 			mbIsSimpleChart = false;//是否是簡單版的看盤圖
    protected ChartStyle		mStyler;        //繪圖的風格模型
    protected ChartSettings		mSubChartStyler;    //繪圖的風格模型
    protected PriceFormatter 	mFormatter;     //使用者自定義的字串輸出

    public DrawerBase(View view, ChartStyle		styler, ChartSettings subChartStyler, PriceFormatter formatter)
    {
        mView     	    = view;
        mStyler 	    = styler;
        mSubChartStyler = subChartStyler;
        mFormatter      = formatter;
    }

    /**
     * @brief 建立幫助Draw的類別型態, 預設回傳 null
     */
    public ChartTask createHelper(int type, Object[] data)
    {
        return null;
    }
    
    /**
     * Decodes the drawable on every call; the d* arguments are insets inside the button rectangle.
     */
    public static Rect drawLookupButton(Canvas canvas, Context context, int left, int top, int rectWidth, 
    		int rectHeight, int dstLeft, int dstTop, int dstRight, int dstBottom)
    {
    	Bitmap source=BitmapFactory.decodeResource(context.getResources(),
				ResourceIds.DrawableRes.lookup_btn);
		int bmpWidth= source.getWidth();
		int bmpHeight= source.getHeight();
    	
		Matrix scaneMat = new Matrix();
		// Scales the bitmap to fill the rectangle minus its insets; for example, a 40-pixel-wide
		// rect with 4-pixel left and right insets and a 16-pixel-wide bitmap gives a factor of
		// 32/16 = 2.
		scaneMat.postScale((float)(rectWidth-dstLeft-dstRight)/bmpWidth, (float)(rectHeight-dstTop-dstBottom)/bmpHeight);
		Bitmap dst=Bitmap.createBitmap(source, 0, 0, bmpWidth, bmpHeight, scaneMat, false);
		
		Paint p=new Paint();
		p.setAntiAlias(true);
		
		// The returned Rect covers the whole button, insets included, while the image is drawn
		// offset by the left and top insets, so callers get the full area for hit-testing.
		Rect r = new Rect();
		r.left = left;
		r.right = left + rectWidth;
		r.top = top;
		r.bottom = top + rectHeight;
		canvas.drawBitmap(dst, left+dstLeft, top+dstTop, p);
		return r;
    }
}
