package com.garnebex.djcoreview.view.touchlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place and removed. A row is dragged by its drag
 * handle and removed by a tap on its remove handle: the row's views whose resource names end in
 * "drag_image" and "remove_image". An adapter that implements DropListener, DragListener or
 * RemoveListener hears the moves and removals (set with setAdapter).
 */
public class DragSortListView extends ListView {

    /** Called once when a dragged row is let go: the row moved from one position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Called while a row is dragged, each time the position under it changes. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Called when a row is removed through its remove handle. */
    public interface RemoveListener {
        void remove(int which);
    }

    private static final String DRAG_HANDLE_SUFFIX = "drag_image";
    private static final String REMOVE_HANDLE_SUFFIX = "remove_image";
    private static final int FLOAT_ALPHA = 0xB0;

    private DropListener mDropListener;
    private DragListener mDragListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;

    private boolean mDragging = false;
    private int mDragFrom = INVALID_POSITION;
    private int mDragOver = INVALID_POSITION;
    private View mDragRow;
    private Bitmap mFloatBitmap;
    private float mFloatTop;
    private float mTouchOffsetY;
    private final Paint mFloatPaint = new Paint();

    private View mRemoveDownView;
    private int mRemoveDownPosition = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatPaint.setAlpha(FLOAT_ALPHA);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled && mDragging) {
            stopDrag(false);
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mDropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
        mDragListener = adapter instanceof DragListener ? (DragListener) adapter : null;
        mRemoveListener = adapter instanceof RemoveListener ? (RemoveListener) adapter : null;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    /**
     * Tells the remove listener to take the row away.
     */
    public void removeItem(int which) {
        if (mRemoveListener != null && which >= 0 && which < getCount()) {
            mRemoveListener.remove(which);
        }
    }

    /**
     * Tells the drop listener that the row moved; a move onto itself is not reported.
     */
    public void moveItem(int from, int to) {
        if (mDropListener != null && from != to && from >= 0 && to >= 0
                && from < getCount() && to < getCount()) {
            mDropListener.drop(from, to);
        }
    }

    /** The deepest visible view under the point, in the coordinates of parent. */
    private static View findViewAt(View parent, int x, int y) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    return findViewAt(child, x - child.getLeft(), y - child.getTop());
                }
            }
        }
        return parent;
    }

    /** The view under the point, or one of its parents up to the row, whose id name ends so. */
    private View findHandle(View row, int x, int y, String suffix) {
        View v = findViewAt(row, x - row.getLeft(), y - row.getTop());
        Resources res = getResources();
        while (v != null) {
            int id = v.getId();
            if (id != NO_ID) {
                try {
                    if (res.getResourceEntryName(id).endsWith(suffix)) {
                        return v;
                    }
                } catch (Resources.NotFoundException e) {
                    // an id made in code has no name
                }
            }
            if (v == row || !(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mRemoveDownView = null;
            mRemoveDownPosition = INVALID_POSITION;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null) {
                    if (mDragEnabled && findHandle(row, x, y, DRAG_HANDLE_SUFFIX) != null) {
                        startDrag(position, row, y);
                        return true;
                    }
                    View remove = findHandle(row, x, y, REMOVE_HANDLE_SUFFIX);
                    if (remove != null && mRemoveListener != null) {
                        mRemoveDownView = remove;
                        mRemoveDownPosition = position;
                    }
                }
            }
        }
        if (mDragging) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mRemoveDownView != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            int which = mRemoveDownPosition;
            mRemoveDownView = null;
            mRemoveDownPosition = INVALID_POSITION;
            if (position == which) {
                removeItem(which);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                dragTo(ev.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    private void startDrag(int position, View row, int y) {
        mDragging = true;
        mDragFrom = position;
        mDragOver = position;
        mDragRow = row;
        mTouchOffsetY = y - row.getTop();
        mFloatTop = row.getTop();
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mFloatBitmap));
        }
        row.setVisibility(INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    /**
     * Position the dragged row stands over at this height; above the first row counts as the
     * first visible row, below the last as the last.
     */
    private int positionAt(float y) {
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION) {
            if (getChildCount() == 0) {
                return mDragFrom;
            }
            position = getLastVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                if ((int) y < getChildAt(i).getBottom()) {
                    position = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        return position;
    }

    private void dragTo(float y) {
        mFloatTop = Math.max(0, Math.min(y - mTouchOffsetY, getHeight() - (mDragRow != null ? mDragRow.getHeight() : 0)));
        int over = positionAt(y);
        if (over != mDragOver) {
            mDragOver = over;
            if (mDragListener != null) {
                mDragListener.drag(mDragFrom, over);
            }
        }
        invalidate();
    }

    private void stopDrag(boolean drop) {
        int from = mDragFrom;
        int to = mDragOver;
        mDragging = false;
        if (mDragRow != null) {
            mDragRow.setVisibility(VISIBLE);
        }
        mDragRow = null;
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        mDragFrom = INVALID_POSITION;
        mDragOver = INVALID_POSITION;
        invalidate();
        if (drop) {
            moveItem(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }
}
