/*
 * Shows a horizontally scrollable window onto a content bitmap that can be wider than its drawing
 * rectangle. The window starts at mCurrentOffsetX, which clampOffset and ScrollMoveTask.prepare
 * keep between 0 and bitmap width minus rectangle width. When enabled, a press inside the
 * rectangle claims the gesture, and each move hands a ScrollMoveTask to the chart view. That
 * task's prepare shifts the offset, and its draw repaints the chart, its overlay and then this
 * window. Lookup on the ChartDrawer is switched on at the press and off at release or cancel.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djmodechart2.chart.ChartTouchListener.ChartDrawer;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.drawer.DrawLevel;

import app.chart.render.task.ChartTask;

public class ScrollableDrawer implements SubChartTouchDispatcher.ChildTouchListener {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ScrollableDrawer.class);    
	
	 /**
	  * Screen area the window is drawn into; its width is the visible slice of the bitmap, and a
	  * null rectangle makes handleTouch decline every event.
	  */
	 protected Rect mDrawingRect;
	 /**
	  * Touch handling runs only while this is true; it starts false, so setIsEnable(true) is
	  * needed before drags scroll.
	  */
	 protected boolean mIsEnable = false;
	 /**
	  * Left edge of the visible slice in bitmap pixels; draw reads it and ScrollMoveTask.prepare
	  * changes it.
	  */
	 protected int mCurrentOffsetX;
	 protected SurfaceHolder mHolder;
	 protected Bitmap mContentBitmap;
	 protected AnalysisDrawer mTADrawer;
	 /**
	  * True from a down inside the rectangle until the matching up or cancel; moves scroll only
	  * while it is set.
	  */
	 protected boolean mIsPressing = false;
	 /**
	  * Whether this drawer has claimed the current gesture; handleTouch returns it, so the
	  * dispatcher stops at this child.
	  */
	 protected boolean mIsHandleTouchEvent;
	 protected ChartDrawer mOnTouchListener;
	 /**
	  * Reference point for drag distance; set on down, then advanced by the amount already
	  * scrolled.
	  */
	 protected float mDownX;
	 protected float mDownY;
	 protected float mMoveX;
	
	 /**
	  * Receives scroll tasks through executeDrawerTask and repaints the chart beneath this window.
	  */
	 protected DJChartView mChartView;
	
	 public ScrollableDrawer(
	        SurfaceHolder holder,
	        AnalysisDrawer taDrawer,
	        Rect drawingRect,
	        ChartDrawer onTouchListener,
	        DJChartView chartView
	        )
	 {
		 mHolder = holder;
		 mTADrawer = taDrawer;
		 mDrawingRect = drawingRect;
		 mIsEnable = false;
		 mCurrentOffsetX = 0;
		 mIsHandleTouchEvent = false;
		 mOnTouchListener = onTouchListener;
		 mChartView = chartView;
	 }
	
	 public void setDrawingRect(Rect drawingRect) {
		 mDrawingRect = drawingRect;
	 }
	
	 public void setIsEnable(boolean enable) {
		 mIsEnable = enable;
	 }
	
	 /**
	  * Re-clamps at once because the new bitmap may be narrower than the old one; the drawing
	  * rectangle must already be non-null.
	  */
	 public void setContentBitmap(Bitmap contentBitmap) {
		 mContentBitmap = contentBitmap;
		 clampOffset();
	 }
	
	 public void resetOffset() {
		 mCurrentOffsetX = 0;
	 }
	
	 /**
	  * Keeps the offset within 0..(bitmap width - rect width): bitmap 1000, rect 300, offset 800
	  * gives 700. If the bitmap is narrower than the rect, the first test yields a negative value
	  * and the second resets it to 0. Both bitmap and rect must be non-null.
	  */
	 private void clampOffset() {
		 if (mCurrentOffsetX + mDrawingRect.width() > mContentBitmap.getWidth()) {
			 mCurrentOffsetX = mContentBitmap.getWidth() - mDrawingRect.width();
		 }
		
		 if (mCurrentOffsetX < 0) {
			 mCurrentOffsetX = 0;
		 }
	 }
	
	 /**
	  * Crops only when the bitmap is wider than a non-empty rectangle; otherwise the whole bitmap
	  * is drawn at the rectangle's top-left corner.
	  */
	 public void draw(Canvas canvas) {
		 clampOffset();
		
		 Bitmap drawBitmap = mContentBitmap;
		
		 if (mContentBitmap.getWidth() > mDrawingRect.width() && mDrawingRect.width() > 0 && mDrawingRect.height() > 0) {
			
			 int _height = mDrawingRect.height();
			
			 // The cropped region must lie inside the source bitmap, so its height is capped: a
			 // bitmap 200 high in a 250-high rect yields a 200-high slice.
			 if (_height > mContentBitmap.getHeight()) {
				 _height = mContentBitmap.getHeight();
				
				 Log.d("", "Update_Indicator_Height: set to mContentBitmap.getHeight()");
			 }
			
			 // Clamping at the start of draw keeps offset plus width within the bitmap width, as
			 // createBitmap requires.
			 drawBitmap = Bitmap.createBitmap(
			 mContentBitmap,
			 mCurrentOffsetX,
			 0,
			 mDrawingRect.width(),
			 _height
			 );
		 }
		
		 canvas.drawBitmap(drawBitmap, mDrawingRect.left, mDrawingRect.top, null);
	 }

	 
	 
	 @Override
	 public boolean handleTouch(View v, MotionEvent event) {
		 if (mIsEnable == false
			|| mDrawingRect == null) {
			 mIsHandleTouchEvent = false;
			 return mIsHandleTouchEvent;
		 }
		
		 int action = event.getAction();
		 int actionCode = action & MotionEvent.ACTION_MASK;
		
		 if (actionCode == MotionEvent.ACTION_DOWN) {
			 
			 mDownX = event.getX();
			 mDownY = event.getY();
			
			 // Only a press inside the rectangle claims the gesture and turns lookup on; after a
			 // press elsewhere, every later move is left to other listeners.
			 if (mDrawingRect.contains((int) mDownX, (int) mDownY)) {
				 mIsHandleTouchEvent = true;
				 mIsPressing = true;
				 if (mOnTouchListener != null) {
					 mOnTouchListener.setLookupActive(true);
				 }
			 } else {
				 mIsHandleTouchEvent = false;
			 }
			
			 if (AppDebug.isDebuggable()) {
				 logger.debug("ScrollableDrawer_DOWN");
			 }
			
		 } else if (mIsHandleTouchEvent &&  actionCode == MotionEvent.ACTION_MOVE) {
			
			 // Scrolling needs a bitmap wider than the window; with a narrower one the claimed
			 // moves are still consumed but nothing scrolls.
			 if (mContentBitmap != null
				 && mContentBitmap.getWidth() > mDrawingRect.width()
				 && mIsPressing == true) {
				
				 // Movement is measured from the last scrolled position, which advances by the part
				 // that was scrolled, so slow drags still add up.
				 mMoveX = event.getX(0) - mDownX;
				 
				 // Only even pixel counts are used up: from downX 100 to x 107, mMoveX is 7, the
				 // task scrolls 3 and downX becomes 106, so 1 pixel carries over to the next move.
				 mDownX += (int) (mMoveX / 2.0f) * 2;
				 mDownY = event.getY(0);

				 // Content shifts by half the finger travel; a rightward drag gives a positive
				 // step, which prepare subtracts, moving the window toward earlier content.
				 mChartView.executeDrawerTask(new ScrollMoveTask((int) (mMoveX / 2.0f)));
			 }
		 } else if (actionCode == MotionEvent.ACTION_UP) {
			
			 // Releasing lookup here pairs with turning it on at the press; the gesture claim is
			 // dropped whether or not the finger lifted inside the rectangle.
			 mMoveX = 0;
			 mIsPressing = false;
			
			 if (AppDebug.isDebuggable()) {
				 logger.debug("ScrollableDrawer_UP");
			 }
			
			 if (mOnTouchListener != null) {
				 mOnTouchListener.setLookupActive(false);
			 }
			
			 int _x = (int) event.getX();
			 int _y = (int) event.getY();
			
			 if (mDrawingRect.contains(_x, _y)) {
				 mIsHandleTouchEvent = false;
			 }
			 mIsHandleTouchEvent = false;
		 } else if (actionCode == MotionEvent.ACTION_CANCEL) {
			 // Same reset as on up, without looking at where the pointer is.
			 mMoveX = 0;
			 mIsPressing = false;
			
			 if (mOnTouchListener != null) {
				 mOnTouchListener.setLookupActive(false);
			 }
			 mIsHandleTouchEvent = false;
			
			 if (AppDebug.isDebuggable()) {
				 logger.debug("ScrollableDrawer_CANCEL");
			 }
		 }
		
		 return mIsHandleTouchEvent;
	 }
	
	 /**
	  * Always false, so this drawer never reports an overlap with the main-sub chart area.
	  */
	 @Override
	 public boolean hitTest(int x, int y) {
		 return false;
	 }
	
	 /**
	  * True inside the drawing rectangle, which reports the point as part of an indicator area.
	  */
	 @Override
	 public boolean hitTestLookup(int x, int y) {
		 return mDrawingRect != null && mDrawingRect.contains(x, y);		
	 }
	
	 /**
	  * One scroll step handed to the chart view: prepare moves the outer drawer's offset before
	  * draw repaints with it.
	  */
	 class ScrollMoveTask extends ChartTask {
	
		 protected int mMoveOffsetX;
	
		 public ScrollMoveTask(int moveOffsetX) {
			 super(DrawLevel.All.getLevel(), false, false);
			
			 mMoveOffsetX = moveOffsetX;
		 }
	
		 @Override
		 public void prepare() {
			 // A rightward step lowers the offset: offset 50 minus a step of 80 gives -30, which
			 // is clamped to 0.
			 mCurrentOffsetX -= mMoveOffsetX;
			
			 if (mCurrentOffsetX < 0) {
				 mCurrentOffsetX = 0;
			 } else if (ScrollableDrawer.this.mCurrentOffsetX + ScrollableDrawer.this.mDrawingRect.width() > ScrollableDrawer.this.mContentBitmap.getWidth()) {
				 mCurrentOffsetX = ScrollableDrawer.this.mContentBitmap.getWidth() - ScrollableDrawer.this.mDrawingRect.width();
			 }
		 }
	
		 @Override
		 public void draw(Canvas canvas) {
			 // Chart and overlay are painted first so that the scrolled window lies on top of
			 // them.
			 ScrollableDrawer.this.mChartView.drawChart(canvas);
			 ScrollableDrawer.this.mChartView.drawOverlay(canvas);
			
			 ScrollableDrawer.this.draw(canvas);
		 }
	 }	
}
