/*
 * Adapts ItemTouchHelper's callback to a DragCallback, allowing vertical dragging and forwarding
 * moves, swipes, drag start and the end of an interaction. The listener passed in must be
 * non-null, so every later forward can call it without a null check.
 */
package com.garnebex.djcoreapp.mode.home;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Set only in the constructors, so it is non-null for the life of the object.
     */
    private DragCallback mDragCallback;
    /**
     * When false, ItemTouchHelper does not start a drag on long press, so the drag has to be
     * started some other way.
     */
    private boolean mIsLongPressEnable = false;
    private boolean mIsSwipeEnable = false;
    private int mDragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    /**
     * No swipe directions are allowed.
     */
    private int mSwipeFlag = 0;

    public DragSwipeCallback(DragCallback dragCallback) {
        if (dragCallback == null) {
            throw new RuntimeException("DragCallback can't be null");
        }
        this.mDragCallback = dragCallback;
    }

    public DragSwipeCallback(DragCallback dragCallback, boolean isLongPressEnable) {
        this(dragCallback);
        this.mIsLongPressEnable = isLongPressEnable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(mDragFlag, mSwipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder targetViewHolder) {
        // Passes the dragged and target adapter positions, so the listener is expected to reorder
        // its data to match.
        mDragCallback.onMoved(
                viewHolder.getAdapterPosition(),
                targetViewHolder.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so later moves are reported
        // from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mDragCallback.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mIsLongPressEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mIsSwipeEnable;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is forwarded; swipe and idle state changes are not.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            mDragCallback.onSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called once the gesture and its animation are over, after the base class has reset the
        // view.
        mDragCallback.onCleared(viewHolder);
    }
}
