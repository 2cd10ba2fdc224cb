/*
 * Backs the RecyclerView that lists the setting view's widgets so the user can reorder them by
 * dragging, with mMainRef.modes as the item list. Each holder wraps a new LinearLayout built from
 * mMainRef's context, and binding attaches the view at that position of modes. Drag callbacks swap
 * entries in modes, notify the move and refresh the OK button, and selection toggles the item's
 * activated state. mMainRef must be set before any holder is created or bound.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.mode.home.DragCallback;

public abstract class HomeWidgetAdapter<T extends WidgetViewHolder> extends RecyclerView.Adapter implements DragCallback {

    protected HomeWidgetSettingView mMainRef;
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    /**
     * viewType is ignored, so every row gets the same wrap-content LinearLayout body, and the
     * holder shares mMainRef with the adapter.
     */
    public T createHolder(ViewGroup parent, int viewType) {
        LinearLayout bodyView = new LinearLayout(mMainRef.getContext());
        bodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        T holder = (T) new WidgetViewHolder(bodyView);
        holder.mMainRef = mMainRef;
        return holder;
    }
    
    public void bindHolder(T holder, int position) {
        holder.attachView(mMainRef.modes[position]);
    }
    
    @Override
    public int getItemCount() {
        return mMainRef.modes != null ? mMainRef.modes.length : 0;
    }

    @Override
    public void onSwiped(int position) {
        // NO operation for swipe
    }

    @Override
    public void onMoved(int fromPos, int toPos) {
        if (mMainRef.modes == null) return;

        // Equal positions, or either position outside modes, leave the list unchanged.
        if (fromPos == toPos || fromPos < 0 || fromPos >= mMainRef.modes.length || toPos < 0 || toPos >= mMainRef.modes.length) {
            return;
        }
        
        View viewFrom = mMainRef.modes[fromPos];
        View viewTo = mMainRef.modes[toPos];
        
        // The two entries are swapped: with modes [A,B,C], onMoved(0,1) gives [B,A,C].
        mMainRef.modes[fromPos] = viewTo;
        mMainRef.modes[toPos] = viewFrom;
        
        notifyItemMoved(fromPos, toPos);
        mMainRef.updateOkButton();
    }

    @Override
    public void onSelected(RecyclerView.ViewHolder holder) {
        holder.itemView.setActivated(true);
    }

    @Override
    public void onCleared(RecyclerView.ViewHolder holder) {
        holder.itemView.setActivated(false);
    }

}
