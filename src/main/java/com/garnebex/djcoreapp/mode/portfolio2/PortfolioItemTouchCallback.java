/*
 * Adapts ItemTouchHelper gestures to an ItemTouchListener, forwarding moves and swipes as adapter
 * positions and drag start and end as view holders. Rows may move up or down and swipe left, but
 * long-press drag and swipe are both switched off with no setter, so gestures begin only when
 * started through the helper, such as ItemTouchHelper.startDrag.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PortfolioItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener mAdapter;
    private boolean mIsLongPressEnable = false;
    private boolean mIsSwipeEnable = false;
    private int mDragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    private int mSwipeFlag = ItemTouchHelper.LEFT;

    public PortfolioItemTouchCallback(ItemTouchListener adapter) {
        mAdapter = adapter;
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
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(mDragFlag, mSwipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        mAdapter.onItemMoved(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        // Returning true accepts every move, so the helper treats the row as now sitting at the
        // target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder ViewHolder, int direction) {
        mAdapter.onItemRemoved(ViewHolder.getAdapterPosition());
    }

    // notifies the adapter when an item starts being dragged
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state is forwarded; the idle state arrives with a null holder.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            mAdapter.onDragStarted(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when any gesture ends, so onDragFinished also follows a swipe.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onDragFinished(viewHolder);
    }
}
