/*
 * Base for renderers that draw into a SurfaceView, holding its SurfaceHolder, a DrawScheduler
 * created per instance, and scale and translate state; it implements ChartHandler but consumes
 * nothing by default.
 */
package app.chart.render;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.chart.PriceFormatter;
import app.chart.render.task.DrawScheduler;

/**
 * Base for renderers that draw on a SurfaceView through its holder and a DrawScheduler.
 */
public abstract class SurfaceChartRenderer implements ChartHandler {

    protected SurfaceView mSurfaceView;
    protected SurfaceHolder mHolder;

    protected DrawScheduler mDrawExcutor;

    protected PriceFormatter mFormatter;
    protected float mScale = 1;
    protected int mTranslate = 0;

    public SurfaceChartRenderer(SurfaceView surfaceView, PriceFormatter formatter){
        mSurfaceView = surfaceView;
        mHolder = mSurfaceView.getHolder();
        mFormatter = formatter;

        mDrawExcutor = new DrawScheduler();
    }

    @Override
    public boolean handle(int id, Object[] params) {
        // 不做任何處理
        return false;
    }
}
