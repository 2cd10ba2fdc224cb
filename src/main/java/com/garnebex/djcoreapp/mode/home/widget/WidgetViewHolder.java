/*
 * Holds one item view inside a container and starts an ItemTouchHelper drag as soon as the item's
 * drag view is pressed.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class WidgetViewHolder extends RecyclerView.ViewHolder {
    protected ViewGroup container;
    protected HomeWidgetSettingView mMainRef;
    protected View dragView;
    /**
     * Consumes ACTION_DOWN only when the owner has a touch helper; mMainRef must be set before any
     * touch arrives.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (mMainRef.mTouchHelper != null) {
                    mMainRef.mTouchHelper.startDrag(WidgetViewHolder.this);
                    return true;
                }
            }
            return false;
        }
    };

    public WidgetViewHolder(ViewGroup parent) {
        super(parent);
        this.container = parent;
    }

    /**
     * Keeps at most one child. The old child is removed, and the view leaves any old parent first,
     * since Android will not add a view that already has a parent.
     */
    protected void attachView(View view) {
        if (container.getChildCount() > 0) {
            container.removeViewAt(0);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        dragView = getDragView(view);
        dragView.setOnTouchListener(touchListener);
    }

    protected View getDragView(View content) {
        return content;
    }
}
