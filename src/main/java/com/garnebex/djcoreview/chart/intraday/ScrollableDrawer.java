/*
 * Draws a horizontally scrollable crop of a content bitmap inside a fixed rectangle and turns
 * touch drags into scrolling. onChildTouch claims a gesture only when it starts inside the
 * rectangle. Each move then posts a ScrollOffsetAction to the chart view. The action's prepare
 * step changes and clamps mCurrentOffsetX; its draw step redraws the chart and then the cropped
 * content on top. setContentBitmap must be called before drawContent or any scroll action runs,
 * since both read the bitmap's width.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.chart.render.task.ChartTask;
import com.garnebex.djcoreview.chart.ChartTouchHandler;
import com.garnebex.djcoreview.chart.DJChartView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles raw touch events on its drawing area and draws a horizontally
 * scrolled crop of the content bitmap.
 */
public class ScrollableDrawer implements ChartTouchHandler.ChildTouchListener {
    private static final Logger logger = LoggerFactory.getLogger(ScrollableDrawer.class);

    protected DJChartView mView;
    protected Rect mDrawingRect;

    protected boolean mIsHandleTouchEvent;
    protected float mDownX, mDownY, mMoveX;

    protected Bitmap mContentBitmap;
    protected int mCurrentOffsetX;

    public ScrollableDrawer(DJChartView view, Rect drawingRect) {
        this.mView = view;
        this.mDrawingRect = drawingRect;

        this.mCurrentOffsetX = 0;
        this.mIsHandleTouchEvent = false;
    }

    /**
     * Returns a vertical offset within the drawing rectangle, or its full height when the text is
     * not shorter than the rectangle. For example, with height 40 and text height 12, TOP gives
     * 12, CENTER gives 20+6 = 26, and BOTTOM falls through to 40.
     */
    public int alignOffset(VerticalAlign verticalAlign, int textHeight) {
        int clipHeight = mDrawingRect.height();
        int offset = mDrawingRect.height();
        if (textHeight < clipHeight) {
            switch (verticalAlign) {
                case TOP:
                    offset = textHeight;
                    break;
                case CENTER:
                    offset = clipHeight / 2 + textHeight / 2;
                    break;
                default:
                    break;
            }
        }
        return offset;
    }

    public enum VerticalAlign {
        TOP,
        CENTER,
        BOTTOM
    }

    public Rect getDrawingRect() {
        return mDrawingRect;
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.mContentBitmap = contentBitmap;
    }

    /**
     * Scrolls back to the bitmap's left edge for the next draw.
     */
    public void resetOffset(){
        mCurrentOffsetX=0;
    }
    /**
     * The offset is clamped so the crop stays inside the bitmap. For example, a 300 px bitmap with
     * a 100 px rectangle turns offset 250 into 200. A bitmap narrower than the rectangle drives
     * the offset negative, which the second check resets to 0, and the crop width then shrinks to
     * the bitmap's width. A new cropped bitmap is created on every call.
     */
    public void drawContent(Canvas canvas) {
        if (mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
            mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
        }
        if (mCurrentOffsetX < 0) {
            mCurrentOffsetX = 0;
        }
        canvas.drawBitmap(Bitmap.createBitmap(mContentBitmap, mCurrentOffsetX, 0,
                        Math.min(mDrawingRect.width(), mContentBitmap.getWidth()), mDrawingRect.height()),
                mDrawingRect.left, mDrawingRect.top, null);
    }

    @Override
    public boolean onChildTouch(View view, MotionEvent motionEvent) {
        // With no rectangle there is nothing to hit-test, so the gesture is never claimed.
        if (mDrawingRect == null) {
            mIsHandleTouchEvent = false;
            return mIsHandleTouchEvent;
        }

        int action = motionEvent.getAction();
        // Masking drops the pointer index bits, so multi-touch action codes compare equal to the
        // plain constants.
        action = action & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                // Ownership of the gesture is decided once, on down. Later moves scroll only if
                // the press began inside the rectangle.
                if (mDrawingRect.contains((int) mDownX, (int) mDownY)) {
                    mIsHandleTouchEvent = true;
                } else {
                    mIsHandleTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up clears the move but not the ownership flag, which is reset on the next down.
                mMoveX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsHandleTouchEvent) {
                    // Relative move since the last scrolled position, as mDownX is moved forward by
                    // the part that was scrolled; it is halved before scrolling so the content
                    // moves at half the finger speed.
                    mMoveX = motionEvent.getX(0) - mDownX;
                    mDownX += (int) (mMoveX / 2.0f) * 2;
                    mDownY = motionEvent.getY(0);
                    // For example, a finger 15 px right of mDownX gives a scroll of 7, mDownX
                    // advances 14, and the 1 px left over carries into the next move. Because
                    // prepare subtracts this value, dragging right lowers the offset and reveals
                    // content further left.
                    mView.postTask(new ScrollOffsetAction((int) (mMoveX / 2.0f)));
                }
                break;
        }
        // Returns whether this drawer owns the current gesture.
        return mIsHandleTouchEvent;
    }

    /**
     * Runs on the chart view as a posted task: prepare updates the shared offset and draw
     * repaints.
     */
    class ScrollOffsetAction extends ChartTask {
        protected int mMoveOffsetX;

        public ScrollOffsetAction(int moveOffsetX) {
            super(DrawLevel.All.getValue(), false, false);

            this.mMoveOffsetX = moveOffsetX;
        }

        @Override
        public void prepare() {
            // Clamping here mirrors drawContent. If the bitmap is narrower than the rectangle the
            // upper clamp can go negative, and drawContent resets it to 0 before cropping.
            mCurrentOffsetX -= mMoveOffsetX;
            if (mCurrentOffsetX < 0) {
                mCurrentOffsetX = 0;
            } else if (mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
                mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            logger.debug("ScrollableDrawer paint");
            // The chart is redrawn first so the cropped content is painted over it.
            mView.drawChart(canvas);
            drawContent(canvas);
        }
    }
}
