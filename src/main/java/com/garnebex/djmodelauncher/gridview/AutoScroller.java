/*
 * Moves a list view toward a target position in timed steps. startScrolling picks a direction and
 * posts this runnable on the view; each run smooth-scrolls one step further and posts itself again
 * after mDelayTime milliseconds, until the target is reached or stopScrolling removes the
 * callback. The owning view feeds its scroll callbacks into updateScrollState, which keeps
 * mCurrentPos current and shrinks the look-ahead window. With a step of 0 the position never
 * advances, so setScrollStep needs a positive value, normally the column count.
 */
package com.garnebex.djmodelauncher.gridview;

import android.widget.AbsListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoScroller implements Runnable{

    private static final Logger logger = LoggerFactory.getLogger(AutoScroller.class);

    public enum ScrollDirection{
        SCROLL_UP,
        SCROLL_DOWN
    };

    protected AbsListView   mListView = null;
    protected boolean       mIsRunning = false;
    protected int           mScrollStep = 0;
    protected int           mTargetPos = 0;
    protected int           mCurrentPos = 0;
    /**
     * Look-ahead window in items; it starts large and updateScrollState only ever lowers it, never
     * raises it.
     */
    protected int           mMinimumVisibleCount = 1000;
    protected int           mTotalCount = 0;
    protected int           mDelayTime = 500;
    protected int           mStartPos = 0;
    protected ScrollDirection mDirection = ScrollDirection.SCROLL_DOWN;

    public AutoScroller( AbsListView listView ){
        mListView = listView;
    }

    public boolean isRunning(){
        return mIsRunning;
    }

    public void setScrollStep( int step ){
        mScrollStep = step;
    }

    @Override
    public void run() {

        int nextPos = 0;
        if( mDirection == ScrollDirection.SCROLL_UP ) {
            // Upward scrolling ends only when mStartPos lands exactly on the target, followed by
            // one last smooth scroll to it.
            if( mStartPos == mTargetPos ){
                mListView.smoothScrollToPosition( mStartPos );
                mIsRunning = false;
                return;
            }

            mStartPos -= mScrollStep;
            nextPos = mStartPos;
        }
        if( mDirection == ScrollDirection.SCROLL_DOWN ){

            // Downward scrolling ends once the target lies within the window below the first
            // visible item reported by the list, e.g. first 20, window 12, target 30 stops here.
            if( mTargetPos <= mCurrentPos + mMinimumVisibleCount ){
                mListView.smoothScrollToPosition( mTargetPos );
                mIsRunning = false;
                return;
            }


            mStartPos += mScrollStep;
            nextPos = mStartPos;
        }

        logger.debug( "run {}", nextPos );
        mListView.smoothScrollToPosition( nextPos );
        mListView.postDelayed( this, mDelayTime );
    }

    public void startScrolling( int targetPosition ){

        mTargetPos = targetPosition;
        if( mCurrentPos < 0 ) mCurrentPos = 0;
        if( mTargetPos < 0 ) mTargetPos = 0;
        mIsRunning = true;

        if( mTargetPos <= mCurrentPos ){
            mDirection = ScrollDirection.SCROLL_UP;
            mStartPos = mCurrentPos;
        }
        if( mTargetPos > mCurrentPos ){
            mDirection = ScrollDirection.SCROLL_DOWN;
            // Starts one step short of the window's far edge because run adds a step before
            // scrolling: current 0, window 12, step 4 gives 8, so the first scroll goes to 12.
            mStartPos = mCurrentPos + ( mMinimumVisibleCount - mScrollStep );
        }

        mListView.postDelayed( this, mDelayTime );
    }

    public void updateScrollState( AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount  ){
        if( listView != mListView ){
            return;
        }

        logger.debug( "onScroll {} {} {}", firstVisibleItem, visibleItemCount, totalItemCount );
        mCurrentPos = firstVisibleItem;
        if( visibleItemCount > 0 && mScrollStep > 0 ){

            // Rounds the visible count up to the next multiple of the step, strictly above it:
            // visible 10, step 4 gives (14/4)*4 = 12, and visible 12 gives 16.
            int roundUp = ( visibleItemCount + mScrollStep ) / mScrollStep;
            int roundVisible = roundUp * mScrollStep;

            // shrink down
            if( roundVisible < mMinimumVisibleCount ) {
                mMinimumVisibleCount = roundVisible;
            }
        }
        mTotalCount = totalItemCount;
    }

    public void stopScrolling(){
        // Cancels any pending run so no further step is posted.
        mListView.removeCallbacks( this );
        mIsRunning = false;
    }

    public boolean isScrollingUp(){
        return mDirection == ScrollDirection.SCROLL_UP;
    }

    public boolean isScrollingDown(){
        return mDirection == ScrollDirection.SCROLL_DOWN;
    }

}
