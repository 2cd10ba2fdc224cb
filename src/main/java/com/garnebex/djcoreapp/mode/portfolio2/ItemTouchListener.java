/*
 * Callbacks the touch callback sends to the list adapter: moves and removals by adapter position,
 * drag start and end by view holder.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchListener {
    void onItemMoved(int from, int to);
    void onItemRemoved(int position);
    void onDragStarted(RecyclerView.ViewHolder holder);
    void onDragFinished(RecyclerView.ViewHolder holder);
}
