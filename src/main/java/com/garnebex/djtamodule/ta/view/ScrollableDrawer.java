/*
 * Shows a horizontal window of a wider content bitmap inside a rectangle of a SurfaceHolder and
 * lets drags that start inside that rectangle scroll it. Touches arrive through onChildTouch. A
 * drag creates ScrollOffsetTask objects and hands them to the ChartDataReceiver. Each task's
 * prepare shifts the shared offset, and its execute locks just the rectangle and redraws.
 * clampOffset, draw and prepare all keep the offset between zero and bitmap width minus rectangle
 * width. setContentBitmap must come before draw or any clamp, since those read the bitmap's size.
 */
package com.garnebex.djtamodule.ta.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.garnebex.djtamodule.ta.chart.ChartDataReceiver;
import com.garnebex.djtamodule.ta.mainchart.TaGestureHandler;

import app.chart.render.task.ChartData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollableDrawer implements TaGestureHandler.ChildTouchListener {
    private static final Logger logger = LoggerFactory.getLogger(ScrollableDrawer.class);

    protected ChartDataReceiver mTADrawer;

    //Scrollable圖片
    protected Bitmap mContentBitmap;

    protected Rect       mDrawingRect;

    //是否有啟用
    protected boolean mIsEnable     = false;

    protected float   mDownX;
    protected float   mDownY;
    protected float   mMoveX;
    /**
     * True only between a DOWN inside the rectangle and the next UP or CANCEL; MOVE events scroll
     * only while it holds.
     */
    protected boolean mIsPressing = false;

    //畫下去圖片的位移(以圖左上方為原點)
    protected int mCurrentOffsetX;
    protected SurfaceHolder mHolder;
    /**
     * Whether the current gesture started inside the drawing rectangle; onChildTouch returns it to
     * claim or release the gesture.
     */
    protected boolean mIsHandleTouchEvent;

    public ScrollableDrawer(SurfaceHolder finHolder,
                            ChartDataReceiver finReceiver,
                            Rect drawingRect) {
        mHolder = finHolder;
        mTADrawer = finReceiver;

        mDrawingRect = drawingRect;
        mIsEnable = false;
        mCurrentOffsetX = 0;
        mIsHandleTouchEvent = false;
    }

    public Rect getDrawingRect() {
        return mDrawingRect;
    }

    public void setDrawingRect(Rect finDrawingRect) {
        this.mDrawingRect = finDrawingRect;
    }

    public void setEnable(boolean finbEnable) {
        mIsEnable = finbEnable;
    }

    public void setContentBitmap(Bitmap finBmp) {
        mContentBitmap = finBmp;
        clampOffset();
    }

    public void resetOffset() {
        mCurrentOffsetX = 0;
    }

    /**
     * Pulls the offset back so the window fits: bitmap 800 wide, rect 300, offset 600 becomes 500.
     * If the bitmap is narrower than the rect, the first step goes negative (200 - 300 = -100) and
     * the second resets it to 0.
     */
    private void clampOffset() {
        if(mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
            mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
        }

        if(mCurrentOffsetX < 0) {
            mCurrentOffsetX = 0;
        }
    }

    public void draw(Canvas canvas) {
        //保護偏移量
        clampOffset();

        // Crops only when the bitmap is wider than a non-empty rect; otherwise the whole bitmap is
        // drawn at the rect's top-left. The clamp above keeps offset plus rect width within the
        // bitmap, which createBitmap needs.
        Bitmap finDrawBitmap;
        if (mContentBitmap.getWidth() > mDrawingRect.width() &&
                mDrawingRect.width() > 0 &&
                mDrawingRect.height() > 0) {
            int finUpdateIndicatorHeight = mDrawingRect.height();
            // Crop height is limited to the bitmap's own height so the requested region stays
            // inside it.
            if (finUpdateIndicatorHeight > mContentBitmap.getHeight()) {
                finUpdateIndicatorHeight = mContentBitmap.getHeight();
                Log.d("", "Update_Indicator_Height: set to mContentBitmap.getHeight()");
            }

            finDrawBitmap = Bitmap.createBitmap(mContentBitmap, mCurrentOffsetX, 0, mDrawingRect.width(), finUpdateIndicatorHeight);
        } else {
            finDrawBitmap = mContentBitmap;
        }

        canvas.drawBitmap(finDrawBitmap, mDrawingRect.left, mDrawingRect.top, null);
    }

    @Override
    public boolean onChildTouch(View childView, MotionEvent childEvent) {
        // When disabled or without a rect, the gesture is released and false returned.
        if (mIsEnable && mDrawingRect != null) {
                int action = childEvent.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    mDownX = childEvent.getX();
                    mDownY = childEvent.getY();

                    //按在繪圖區域內才處理之後的事件
                    if(mDrawingRect.contains((int)mDownX, (int) mDownY))
                    {
                        mIsHandleTouchEvent = true;
                        mIsPressing = true;
                    } else {
                        mIsHandleTouchEvent = false;
                    }

                    logger.debug("ScrollableDrawer_DOWN");
                } else if (action == MotionEvent.ACTION_MOVE && mIsHandleTouchEvent) {
                    //圖片比繪圖區域寬時才可捲動
                    if (mContentBitmap != null) {
                        if (mContentBitmap.getWidth() > mDrawingRect.width()) {
                            if (mIsPressing) {
                                // Delta since the last scrolled position; the anchor moves by the
                                // part that was scrolled, so slow drags still add up.
                                mMoveX = childEvent.getX(0) - mDownX;
                                // Rounds the applied scroll to whole pixels: a 31 px move scrolls
                                // 15 px and advances the anchor 30 px, leaving 1 px for the next
                                // MOVE. The int cast truncates toward zero, so -31 gives -15 and
                                // -30.
                                mDownX += (int) (mMoveX / 2) * 2;
                                mDownY = childEvent.getY(0);

                                // Half the finger movement is applied, e.g. a 30 px drag scrolls
                                // 15 px. The receiver runs prepare and execute later.
                                mTADrawer.onDataChanged(new ScrollOffsetTask((int) (mMoveX / 2)));
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // UP ends pressing, but the handled flag stays set until the next DOWN, so
                    // this event is still claimed.
                    mMoveX = 0;
                    mIsPressing = false;

                    logger.debug("ScrollableDrawer_UP");
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    // CANCEL leaves mMoveX unchanged; it is recomputed on the next pressed MOVE
                    // anyway.
                    mIsPressing = false;

                    logger.debug("ScrollableDrawer_CANCEL");
                }
        } else {
            mIsHandleTouchEvent = false;
        }

        return mIsHandleTouchEvent;
    }

    /**
     * One scroll step queued on the receiver; it reads and writes the enclosing drawer's offset,
     * rect and bitmap.
     */
    class ScrollOffsetTask implements ChartData {
        protected int mMoveOffsetX;

        public ScrollOffsetTask(int finOffsetX) {
            mMoveOffsetX = finOffsetX;
        }

        @Override
        public void prepare() {
            // Positive steps (finger moving right) lower the offset, showing content further left;
            // the result is then clamped to 0 or to bitmap width minus rect width.
            mCurrentOffsetX -= mMoveOffsetX;
            if(mCurrentOffsetX < 0) {
                mCurrentOffsetX = 0;
            } else if(mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
                mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
            }
        }

        @Override
        public void execute() {
            // Locks only the drawing rectangle; when lockCanvas gives null, the frame is skipped.
            Canvas canvas = mHolder.lockCanvas(mDrawingRect);
            if(canvas != null) {
                draw(canvas);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }
}
