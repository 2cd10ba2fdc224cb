/*
 * Grid of menu items that the user reorders by dragging. startDragging begins a platform drag with
 * this view as its own drag listener, and each drag location is mapped to a cell so the adapter
 * moves the dragged item there, while an AutoScroller pans the grid when the pointer nears the top
 * or bottom edge. mDragPosition holds where the dragged item currently sits and is mirrored to the
 * adapter through setDragPosition. Drags from elsewhere arrive in screen coordinates through
 * dragEnterAt and dropAt. The scroller and scroll listener are created in onFinishInflate, and a
 * MenuGridAdapter must be set before any drag method is called.
 */
package com.garnebex.djmodelauncher.gridview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djmodelauncher.adapter.MenuGridAdapter;
import com.garnebex.djmodelauncher.widget.ItemDragShadowBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovableGridView extends GridView implements View.OnDragListener, AbsListView.OnScrollListener {
    private static final Logger logger = LoggerFactory.getLogger(MovableGridView.class);

    protected ModeHost mHost = null;
    protected MenuGridAdapter mGridAdapterBase = null;
    protected boolean       mFreezeMode = false;       //true: 拖曳時不會自動調整位置(自動換位)
    protected boolean       mEditMode = false;
    protected boolean       mExpandHeight = false;
    protected Point         mDragViewSize = new Point();
    protected int           mFirstVisibleItem = 0;
    protected int           mVisibleCount = 0;
    protected View          mDragView = null;
    /**
     * Where the current drag began; read together with mDragPosition when a drag ends outside the
     * view.
     */
    protected int           mStartDragPosition = -1;
    protected int           mDragPosition = -1;
    /**
     * Set while the drag is outside the view; it makes getPositionAt report the last item and
     * makes drag end delete the dragged item.
     */
    protected boolean       mDragOutsideView = false;
    protected MenuItem2     mDragEmptyMenuItem = null;
    protected MenuItem2     mHintMenuItem = null;
    protected AutoScroller  mScrollAutoRunnable = null;

    public MovableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void setExpandHeight(boolean flag) {
        mExpandHeight = flag;
    }

    public void setFreezeMode( boolean flag){
        mFreezeMode = flag;

        if( null != mGridAdapterBase ){
            mGridAdapterBase.setFreezeMode(flag);
        }
    }

    public void setModeHost( ModeHost host ){
        this.mHost = host;
    }

    @Override
    public void setNumColumns( int value ){
        super.setNumColumns( value );
        // The step only reaches the scroller once onFinishInflate has created it; a column count
        // set before that leaves the step unchanged.
        if( mScrollAutoRunnable != null ){
            mScrollAutoRunnable.setScrollStep( value );
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a MenuGridAdapter throws ClassCastException here; null passes and
        // skips the freeze-mode sync.
        mGridAdapterBase = (MenuGridAdapter)adapter;
        if( null != mGridAdapterBase ) {
            mGridAdapterBase.setFreezeMode(mFreezeMode);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only inflated views get a scroller, because onFinishInflate runs only after inflation.
        mScrollAutoRunnable = new AutoScroller( this );
        setOnScrollListener( this );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if( mExpandHeight ) {
            // Measures against an AT_MOST height of 65535 instead of the parent's limit, so the
            // grid can grow tall enough for its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec( 65535, MeasureSpec.AT_MOST));
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        logger.debug( "onScroll {} {} {}", firstVisibleItem, visibleItemCount, totalItemCount );

        mFirstVisibleItem = firstVisibleItem;
        mVisibleCount = visibleItemCount;

        // Forwards position and visible count so the scroller knows where the list is and can
        // shrink its look-ahead window.
        if( mScrollAutoRunnable != null ){
            mScrollAutoRunnable.updateScrollState( view, firstVisibleItem, visibleItemCount, totalItemCount );
        }
    }

    public void startDragging( View dragView, int startPosition ){

        // remove hint item
        mHintMenuItem = mGridAdapterBase.getHintMenuItem();
        // The hint item is parked in mHintMenuItem and restored on ACTION_DRAG_ENDED.
        mGridAdapterBase.setHintMenuItem( (MenuItem2)null );

        mStartDragPosition = startPosition;
        setDragPosition( startPosition );

        mDragView = dragView;
        // The drag view's height sets the size of the edge zones in updateAutoScroll.
        mDragViewSize.x = dragView.getWidth();
        mDragViewSize.y = dragView.getHeight();

        // Starts a platform drag with no clip data and no local state; the shadow builder receives
        // the dragged cell.
        startDrag( null, new ItemDragShadowBuilder( dragView), null, 0 );
        // The listener is set only for this drag and is cleared again on ACTION_DRAG_ENDED.
        setOnDragListener(this );
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        logger.debug("onDrag {}", event);

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                mDragOutsideView = false;
                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                mDragOutsideView = false;
                break;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {

                // In freeze mode the grid neither auto-scrolls nor moves items while the pointer
                // moves.
                if( !mFreezeMode ) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    updateAutoScroll(x, y);
                    updateDragPosition(x, y);
                }
                mDragOutsideView = false;
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED: {
                // Leaving the view stops panning; with mDragOutsideView set, the reposition below
                // sends the item to the last index.
                stopAutoScroll();
                mDragOutsideView = true;

                if( !mFreezeMode) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    updateDragPosition(x, y);
                }
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED : {
                // A drag that ended outside the view deletes the item at its current position, and
                // when not frozen also swaps the start and current positions.
                if(mDragOutsideView) {
                    mGridAdapterBase.deleteItemAt( mDragPosition );
                    if(!mFreezeMode){
                        mGridAdapterBase.swapMenuItems( mStartDragPosition, mDragPosition );
                    }
                }

                setOnDragListener( null );
                // The original cell is made visible again whatever the drag's outcome.
                mDragView.setVisibility( View.VISIBLE );

                mGridAdapterBase.setDragPosition( INVALID_POSITION );
                mGridAdapterBase.setHintMenuItem(mHintMenuItem);

                mDragOutsideView = false;
                break;
            }
            case DragEvent.ACTION_DROP:{
                stopAutoScroll();
                break;
            }
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the rest of
        // the drag's events.
        return true;
    }

    protected void stopAutoScroll(){
        // Removes any pending scroller step posted on this view and resets the scroller's running
        // flag.
        removeCallbacks( mScrollAutoRunnable );
        if( mScrollAutoRunnable != null && mScrollAutoRunnable.isRunning() ){
            mScrollAutoRunnable.stopScrolling();
        }
    }

    protected void updateAutoScroll( int x, int y ) {
        // Edge zones are half the dragged cell's height: with a 200 px cell in a 1000 px grid, y
        // up to 100 scrolls toward item 0, y from 900 scrolls toward the last item, and anything
        // between stops scrolling. A running scroll is restarted only when it heads the wrong way.
        if( y <= mDragViewSize.y/2 ){
            // scroll to the beginning ...
            if( !mScrollAutoRunnable.isRunning()){
                mScrollAutoRunnable.startScrolling( 0 );
            }
            else{
                if( mScrollAutoRunnable.isScrollingDown() ){
                    mScrollAutoRunnable.stopScrolling();
                    mScrollAutoRunnable.startScrolling( 0 );
                }
            }
        }
        else if( y >= getHeight() - mDragViewSize.y/2 ) {
            int end = getAdapter().getCount() - 1;
            // scroll to the end ...
            if (!mScrollAutoRunnable.isRunning()) {
                mScrollAutoRunnable.startScrolling(end);
            } else {
                if (mScrollAutoRunnable.isScrollingUp()) {
                    mScrollAutoRunnable.stopScrolling();
                    mScrollAutoRunnable.startScrolling(end);
                }
            }
        }
        else{
            if( mScrollAutoRunnable.isRunning() ){
                mScrollAutoRunnable.stopScrolling();
            }
        }
    }


    protected void setDragPosition( int position ){
        mDragPosition = position;
        mGridAdapterBase.setDragPosition( position );
    }

    protected void updateDragPosition( int x, int y ){
        // A result of -1 marks a gap between cells and leaves the item where it is.
        int newPosition = getPositionAt( x, y );
        if( newPosition >= 0 ) {
            logger.debug("handleChangePosition {}", newPosition);

            // Repeated location events over the same cell cause no swap.
            if( mDragPosition == newPosition ){
                return;
            }
            mGridAdapterBase.swapMenuItems( mDragPosition, newPosition );
            setDragPosition( newPosition );
        }
    }

    protected int getPositionAt(int x, int y ){

        // Outside the view every point maps to the last menu item.
        if( mDragOutsideView ){
            return mGridAdapterBase.getMenuItemCount() - 1;
        }

        int first = getFirstVisiblePosition();
        int count = getChildCount();

        Rect frame = new Rect();
        // Only attached children are hit-tested, so a child index is offset by the first visible
        // position.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            frame.set( child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if( frame.contains(x, y)) {
                return first + i;
            }
        }

        // at trailing whitespace
        if( x <= frame.right && y <= frame.bottom ) {
            if (!mDragOutsideView) {
                return -1;
            }
        }
        // After the loop, frame holds the last child's bounds: a point that hit no cell and is not
        // below or right of that child's bottom-right corner is a gap and gives -1, while a point
        // below or right of it counts as past the end and gives the last item.
        return mGridAdapterBase.getMenuItemCount() - 1;
    }

    public void enterEditMode(){
        // Repeated calls are ignored, so the adapter is told only once.
        if( mEditMode ){
            return;
        }

        mEditMode = true;
        mGridAdapterBase.enterEditMode();
    }

    public void removeEmptyMenuItem(){

        if( null != mDragEmptyMenuItem){
            mGridAdapterBase.removeMenuItem( mDragEmptyMenuItem );
            mDragEmptyMenuItem = null;
            setDragPosition( INVALID_POSITION );
        }
    }

    protected void moveDragItemToEnd(){
        int lastPos = mGridAdapterBase.getCount() - 1;
        // Does nothing while no item is being dragged (negative position) or when it already sits
        // last.
        if( mDragPosition >= 0 && mDragPosition != lastPos ){
            mGridAdapterBase.swapMenuItems( mDragPosition, lastPos );
            setDragPosition(lastPos);
        }
    }

    public boolean toLocalCoords( float xInScreen, float yInScreen, int[] localCoord  ){

        int[] listLocationInScreen = new int[2];
        getLocationOnScreen( listLocationInScreen );

        // Edges count as inside; coordinates are truncated to whole pixels, and localCoord needs
        // at least two slots and is written only on success.
        if( listLocationInScreen[0] > xInScreen ) {
            return false;
        }
        if( listLocationInScreen[1] > yInScreen ) {
            return false;
        }

        if( xInScreen > listLocationInScreen[0] + getWidth() ) {
            return false;
        }
        if( yInScreen > listLocationInScreen[1] + getHeight() ) {
            return false;
        }

        localCoord[0] = (int)( xInScreen - listLocationInScreen[0]);
        localCoord[1] = (int)( yInScreen - listLocationInScreen[1]);

        return true;
    }

    /**
     * @return target position. return -1 if point (x,y) is not within this view.
     */
    public int dropAt( float xInScreen, float yInScreen, MenuItem2 item ){
        int[] localCoord = new int[2];
        if( !toLocalCoords( xInScreen, yInScreen, localCoord)){
            return -1;
        }
        logger.debug( "onDragDrop {} {} {} {}", xInScreen, yInScreen, localCoord[0], localCoord[1]);
        int target = getPositionAt( localCoord[0], localCoord[1] );
        if( target == -1 ){
            // A gap inside the grid becomes getCount(), the position just past the last item.
            target = mGridAdapterBase.getCount();
        }
        return target;
    }

    public void dragEnterAt( float xInScreen, float yInScreen, MenuItem2 item ){

        int[] localCoord = new int[2];
        // Inside the grid the dragged item follows the point; outside it is sent to the last
        // position.
        if( toLocalCoords( xInScreen, yInScreen, localCoord)) {
            logger.debug("onDragEnter {} {} {} {}", xInScreen, yInScreen, localCoord[0], localCoord[1]);
            updateDragPosition(localCoord[0], localCoord[1]);
        }
        else{
            // outside, move the target item to the end...
            moveDragItemToEnd();
        }
    }

    public void release(){
        // After release the adapter and scroller references are null, so drag and edit methods
        // must not be called again.
        mHost = null;
        mGridAdapterBase = null;
        mScrollAutoRunnable = null;
        setOnScrollListener( null );

        // Clears every child of the parent, not only this view.
        if( null != getParent() ) {
            ((ViewGroup) getParent()).removeAllViews();
        }
    }

}
