/*
 * Base for chart renderers that keeps the target View, style and price formatter, plus scale,
 * translate and size fields for subclasses. createExecutor returns null here and is meant to be
 * overridden so that a subclass supplies a ChartTask for each id. The static drawBitmapRect uses
 * no instance state: it decodes one drawable, scales it into a box and draws it.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.render.task.ChartTask;
import com.garnebex.djcoreview.view.ResourceIds;

public abstract class ChartRenderer {

    protected View mView;

    protected float mScale = 1;
    protected int mTranslate = 0;
    protected int mWidth = -1, mHeight = -1;
    protected boolean mbIsSimpleChart = false;

    protected ChartStyle mStyler;
    protected PriceFormatter mFormatter;

    public ChartRenderer(View view, ChartStyle styler, PriceFormatter formatter) {
        mView = view;
        mStyler = styler;
        mFormatter = formatter;
    }

    /**
     * 由子類提供的ChartTask物件
     */
    public ChartTask createExecutor(int id, Object[] params){
        // The default supplies no task, so callers must allow for null.
        return null;
    }

    public static Rect drawBitmapRect(Canvas canvas, Context context, int centerX, int centerY, int width, int height, int widthPadding, int heightPadding, int widthMargin, int heightMargin) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.lookup_btn);

        int wOriginalWidth = originalBitmap.getWidth();
        int wOriginalHeight = originalBitmap.getHeight();
        Matrix matrix = new Matrix();

        // The scale factors fit the image into the box less padding and margin; for example, width
        // 100, padding 10, margin 10 and a 40-pixel-wide source give 80/40 = 2.0.
        matrix.postScale(((float) (width-widthPadding-widthMargin)) / ((float) wOriginalWidth),
                ((float) (height-heightPadding-heightMargin)) / ((float) wOriginalHeight));

        Bitmap bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, wOriginalWidth, wOriginalHeight,
                matrix, false);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect();

        // The returned rect covers the whole box with (centerX, centerY) as its top-left corner,
        // not only the drawn image.
        rect.left = centerX;
        rect.right = centerX + width;
        rect.top = centerY;
        rect.bottom = centerY + height;

        canvas.drawBitmap(bitmap, centerX+widthPadding, centerY+heightPadding, paint);

        return rect;
    }
}
