/*
 * Shows a horizontally scrollable window onto a prepared content bitmap inside a fixed rectangle
 * of the chart view. A caller sets the bitmap first; drawContent then crops a rectangle-sized
 * slice at the current x offset and paints it at the rectangle's corner. As a child touch listener
 * it claims gestures that start inside the rectangle. It turns each move into a ScrollAction
 * queued on the view, whose prepare shifts and clamps the offset and whose draw repaints the chart
 * before the slice.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djmodechart2.chart.ChartTouchListener;
import com.garnebex.djmodechart2.chart.DJChartView;
import app.chart.render.task.ChartTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollableDrawer implements ChartTouchListener.ChildTouchListener {
    private static final Logger logger = LoggerFactory.getLogger(ScrollableDrawer.class);
    public enum VerticalAlign { TOP, CENTER, BOTTOM };

    protected DJChartView mView = null;
    protected Rect mDrawingRect;
    protected Bitmap mContentBitmap;

    protected int mCurrentOffsetX;
    protected boolean mIsHandleTouchEvent;
    protected float mDownX;
    protected float mDownY;
    protected float mMoveX;

    public ScrollableDrawer(DJChartView view, Rect drawingRect) {
        mView = view;
        mDrawingRect = drawingRect;
        mCurrentOffsetX = 0;
        mIsHandleTouchEvent = false;
    }

    /**
     * Returns a y offset from the rectangle's top. For a rectangle 100 tall and a 40 px bitmap,
     * TOP gives 40, CENTER gives 50 + 20 = 70 and BOTTOM gives 100. A bitmap as tall as the
     * rectangle or taller always gets the full height.
     */
    public int getAlignedOffset(VerticalAlign align, int bitmapHeight) {
        int halfHeight = mDrawingRect.height() / 2;
        int offsetDrawer = mDrawingRect.height();
        if (bitmapHeight < offsetDrawer) {
            switch (align)
            {
                case TOP:
                    offsetDrawer = bitmapHeight;
                    break;
                case CENTER:
                    offsetDrawer = halfHeight + (bitmapHeight / 2);
                    break;
                default:
                    offsetDrawer = mDrawingRect.height();
            }
        }

        return offsetDrawer;
    }

    public Rect getDrawingRect() {
        return mDrawingRect;
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        mContentBitmap = contentBitmap;
    }

    public void resetOffset() {
        mCurrentOffsetX = 0;
    }

    /**
     * Requires a content bitmap to be set first. If the bitmap is narrower than the rectangle, the
     * offset clamps to 0 and the crop takes the whole bitmap width.
     */
    public void drawContent(Canvas canvas) {
        //clamp offset to the bitmap bounds
        if (mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
            mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
        }
        if (mCurrentOffsetX < 0) {
            mCurrentOffsetX = 0;
        }
        //Draw and create temp bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                mContentBitmap,
                mCurrentOffsetX,
                0,
                Math.min(mDrawingRect.width(), mContentBitmap.getWidth()),
                mDrawingRect.height());

        // The slice is cut at the rectangle's full height, so the content bitmap must be at least
        // that tall.
        canvas.drawBitmap(bitmap, mDrawingRect.left, mDrawingRect.top, null);
    }

    @Override
    public boolean onChildTouch(View childView, MotionEvent ev) {
        if (mDrawingRect == null) {
            mIsHandleTouchEvent = false;
        } else {
            int touchedAction = ev.getAction() & MotionEvent.ACTION_MASK;
            if (touchedAction == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();

                // A gesture is claimed only when its down point falls inside the rectangle, and
                // moves are acted on only while that claim holds.
                if (mDrawingRect.contains((int)mDownX, (int)mDownY)) {
                    mIsHandleTouchEvent = true;
                } else {
                    mIsHandleTouchEvent = false;
                }
            } else if (mIsHandleTouchEvent && (touchedAction == MotionEvent.ACTION_MOVE)) {
                // Position is re-based by the part that was scrolled, so each scroll task carries
                // the step since the last scrolled position and slow drags still add up.
                mMoveX = ev.getX(0) - mDownX;
                // Down at x 100 and a move to 107 give a step of 7 / 2 = 3 and move the anchor by
                // 6 to 106. A move to 108 then gives a step of 1 and an anchor of 108.
                mDownX += (int)(mMoveX/2) * 2;
                mDownY = ev.getY(0);
                mView.executeDrawerTask(new ScrollAction((int)(mMoveX/2))); //Decrease the speed
            } else if (touchedAction == MotionEvent.ACTION_UP) {
                // Up clears only the move distance; the claim flag keeps its value until the next
                // down, so it is what this call returns.
                mMoveX = 0;
            }
        }

        return mIsHandleTouchEvent;
    }

    /**
     * Scroll step queued to the chart view: prepare moves the offset, then draw redraws the
     * chart and this strip over it.
     */
    class ScrollAction extends ChartTask {
        protected int mMoveOffsetX;

        public ScrollAction(int moveOffsetX) {
            super(DrawLevel.All.getLevel(), false, false);
            mMoveOffsetX = moveOffsetX;
        }

        @Override
        public void prepare() {
            // Dragging right gives a positive step, which lowers the offset and reveals content
            // further left.
            mCurrentOffsetX -= mMoveOffsetX;

            if (mCurrentOffsetX < 0) {
                mCurrentOffsetX = 0;
            } else if (mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
                mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (AppDebug.isDebuggable()) {
                logger.debug("ScrollableDrawer paint");
            }

            // The whole chart is repainted first so the strip's earlier pixels are covered before
            // the new slice goes on top.
            mView.drawChart(canvas);
            drawContent(canvas);
        }
    }
}
