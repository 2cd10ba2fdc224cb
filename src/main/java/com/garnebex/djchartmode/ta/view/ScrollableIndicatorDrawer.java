/*
 * Shows a horizontally scrollable window onto a content bitmap that is wider than a fixed drawing
 * rectangle on a SurfaceHolder, and turns horizontal drags inside that rectangle into scroll
 * steps. onChildTouch tracks the press and, on each move, passes a ScrollTask to the
 * ChartDataListener. That task holds both steps: prepare shifts and bounds mCurrentOffsetX, and
 * execute locks the rectangle's part of the surface and redraws it with drawContent. The offset,
 * bitmap and rectangle are mutable state shared by touch handling, the task and drawing.
 * setContentBitmap must run before any draw, because the clamping reads the bitmap.
 */
package com.garnebex.djchartmode.ta.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.garnebex.djchartmode.ta.chart.ChartDataListener;
import com.garnebex.djchartmode.ta.main.ChartTouchController;

import app.chart.render.task.ChartData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollableIndicatorDrawer implements ChartTouchController.ChildTouchListener{
    protected Rect mDrawingRect;

    private static final Logger logger = LoggerFactory.getLogger(ScrollableIndicatorDrawer.class);

    /**
     * Left edge, in bitmap pixels, of the visible slice, kept between 0 and bitmapWidth -
     * rectWidth by clampOffset and ScrollTask.prepare.
     */
    protected int mCurrentOffsetX;
    protected Bitmap mContentBitmap;
    /**
     * Until setEnabled(true) is called, touch handling ignores every event and reports it as
     * unhandled.
     */
    protected boolean mIsEnable = false;
    protected SurfaceHolder mHolder;
    protected ChartDataListener mTADrawer;

    //for handle event
    protected boolean mIsHandleTouchEvent;
    /**
     * Reference X of the drag, moved forward on each move by the even pixel amount used up, so
     * movement smaller than a step carries over to the next move.
     */
    protected float mDownX;
    protected float mDownY;
    protected float mMoveX;
    /**
     * True only between a DOWN inside the rectangle and the next UP or CANCEL; moves are ignored
     * while it is false.
     */
    protected boolean mIsPressing = false;

    public enum Alignment{
        TOP,
        CENTER,
        BOTTOM
    }

    public ScrollableIndicatorDrawer(SurfaceHolder holder, ChartDataListener chartdrawer, Rect DrayingRect){
        mHolder = holder;
        mTADrawer = chartdrawer;
        mDrawingRect = DrayingRect;
        mIsEnable = false;
        mCurrentOffsetX = 0;
        mIsHandleTouchEvent = false;
    }


    /**
     * Returns a vertical position inside the drawing height for content of height offset. TOP
     * gives offset itself, CENTER gives half the height plus half the offset, and BOTTOM, or any
     * offset not smaller than the height, gives the full height. For height 100 and offset 40: TOP
     * gives 40, CENTER gives 50 + 20 = 70, BOTTOM gives 100.
     */
    public int alignOffset(Alignment alignment, int offset){
        int drawingHeight = mDrawingRect.height();
        int OffsetTopZero = drawingHeight;            //case BOTTOM
        if(offset < drawingHeight) {
            switch (alignment) {
                case TOP:
                    OffsetTopZero = offset;
                    break;
                case CENTER:
                    OffsetTopZero = (drawingHeight / 2) + offset / 2;
                    break;
            }
        }

        return OffsetTopZero;
    }

    public Rect getDrawingRect(){
        return mDrawingRect;
    }

    public void setDrawingRect(Rect rect){
        mDrawingRect = rect;
    }

    public void setEnabled(boolean enable){
        mIsEnable = enable;
    }

    /**
     * Setting a new bitmap clamps the offset again, so a narrower bitmap does not leave the window
     * past its right edge; the bitmap must not be null.
     */
    public void setContentBitmap(Bitmap bitmap){
        mContentBitmap = bitmap;
        clampOffset();
    }

    public void resetOffset(){
        mCurrentOffsetX = 0;
    }

    /**
     * First pulls the offset back so the window ends at the bitmap's right edge, then raises a
     * negative value to zero. The order matters when the bitmap is narrower than the rectangle:
     * the first step gives a negative value and the second resets it to 0. With a 500 px bitmap
     * and a 200 px rect, offset 350 becomes 300; with a 150 px bitmap it becomes -50, then 0.
     */
    private void clampOffset(){
        if(mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
            mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
        }

        if(mCurrentOffsetX < 0){
            mCurrentOffsetX = 0;
        }
    }

    /**
     * Crops only when the bitmap is wider than a non-empty rectangle; otherwise the whole bitmap
     * is drawn at the rectangle's top-left corner.
     */
    public void drawContent(Canvas canvas){
        Bitmap bitmap = mContentBitmap;

        clampOffset();

        int bitmapW = mContentBitmap.getWidth();

        if(bitmapW > mDrawingRect.width() && mDrawingRect.width() > 0 && mDrawingRect.height() > 0 ) {
            int createMapH = mDrawingRect.height();
            // The crop height is capped at the bitmap height, since createBitmap throws if the
            // requested region goes past the source.
            if(createMapH > mContentBitmap.getHeight()){
                createMapH = mContentBitmap.getHeight();
                Log.d("", "Update_Indicator_Height: set to mContentBitmap.getHeight()");
            }
            // Makes a new bitmap on every draw; with offset 300 and a rect 200 px wide, columns
            // 300 to 499 are copied.
            bitmap = Bitmap.createBitmap(mContentBitmap, mCurrentOffsetX, 0,  mDrawingRect.width(), createMapH);
        }

        canvas.drawBitmap(bitmap, mDrawingRect.left, mDrawingRect.top, null);
    }


    @Override
    public boolean onChildTouch(View v, MotionEvent event) {
        // If the drawer is disabled or has no rectangle, it drops any gesture it holds, so the
        // event goes to other listeners.
        if(mIsEnable && mDrawingRect != null) {
            int action = event.getAction();
            int actionmasked = action & MotionEvent.ACTION_MASK;
            if(actionmasked == MotionEvent.ACTION_DOWN){
                mDownX = event.getX();
                mDownY = event.getY();
                // Only a press that lands inside the rectangle takes the gesture, and later moves
                // are handled only if this set the flag.
                if(mDrawingRect.contains((int) mDownX, (int) mDownY) ){
                    mIsHandleTouchEvent = true;
                    mIsPressing = true;
                }
                else{
                    mIsHandleTouchEvent = false;
                }
                logger.debug("ScrollableDrawer_DOWN");
            }else if(mIsHandleTouchEvent && actionmasked == MotionEvent.ACTION_MOVE) {
                // No scrolling happens when the content fits the rectangle, because the offset
                // would always clamp to 0.
                if(mContentBitmap != null && mContentBitmap.getWidth() > mDrawingRect.width() && mIsPressing) {

                    // The movement is halved and cut to a whole-number scroll step, and mDownX
                    // moves forward by twice that step, so the unused remainder stays pending.
                    // Moving 7 px right gives step 3 and moves mDownX by 6, which leaves 1 px for
                    // the next move.
                    mMoveX = event.getX(0) - mDownX;
                    mDownX += (int) (mMoveX / 2.0f) * 2;
                    mDownY = event.getY(0);

                    // A positive step (finger moving right) lowers the offset in prepare, which
                    // shows content further left.
                    mTADrawer.onDataUpdate(new ScrollTask((int) (mMoveX / 2.0f)));
                }

            }
            else if(actionmasked == MotionEvent.ACTION_UP){
                mMoveX = 0.0F;
                mIsPressing = false;
                logger.debug("ScrollableDrawer_UP");
            }
            else if(actionmasked == MotionEvent.ACTION_CANCEL){
                mIsPressing = false;
                logger.debug("ScrollableDrawer_CANCEL");
            }
        }
        else{
            mIsHandleTouchEvent = false;
        }
        // Returns true from a DOWN inside the rectangle until the next DOWN outside it, because UP
        // and CANCEL leave the flag set.
        return mIsHandleTouchEvent;
    }

    /**
     * Carries one scroll step. prepare changes the enclosing drawer's offset, execute repaints,
     * and isCacheable returns false for every step.
     */
    class ScrollTask implements ChartData{

        protected int mMoveOffsetX;
        public ScrollTask(int moveOffsetX){
            mMoveOffsetX = moveOffsetX;
        }

        @Override
        public void prepare(){
            // Subtracts the step and bounds the result; drawContent clamps again before cropping.
            // Offset 100 with step 30 gives 70, and with step 150 gives -50, raised to 0.
            mCurrentOffsetX -= mMoveOffsetX;
            if(mCurrentOffsetX < 0){
                mCurrentOffsetX = 0;
            }
            else if(mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()){
                mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
            }
        }

        @Override
        public void execute() {
            // Locks only the drawing rectangle, so the rest of the surface is not touched; a null
            // canvas, as when the surface is not ready, skips the frame.
            Canvas canvas = mHolder.lockCanvas(mDrawingRect);
            if (canvas != null) {
                drawContent(canvas);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

}
