/*
 * Interface through which drag and swipe gestures on list items are reported, as adapter positions
 * or view holders.
 */
package com.garnebex.djcoreapp.mode.home;

import androidx.recyclerview.widget.RecyclerView;

public interface DragCallback {
    void onSwiped(int position);
    void onMoved(int fromPosition, int toPosition);
    void onSelected(RecyclerView.ViewHolder viewHolder);
    void onCleared(RecyclerView.ViewHolder viewHolder);
}
