/*
 * Frame layout that holds a bitmap image view and a movable grid, both found by id after
 * inflation. While the image is visible, each measure pass sets the image's desired height to the
 * taller of this layout and the grid. releaseViews detaches the grid's adapter and listeners,
 * clears the bitmap, nulls both fields and removes all children.
 */
package com.garnebex.djmodelauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djmodelauncher.gridview.MovableGridView;

public class GridPageFrameLayout extends FrameLayout {

    protected BitmapFitImageView mBitmapImageView = null;
    protected MovableGridView mGridView = null;

    public GridPageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releaseViews() {
        if( mGridView != null ) {
            mGridView.setAdapter(null);
            mGridView.setOnItemClickListener(null);
            mGridView.setOnItemLongClickListener(null);
            mGridView.release();
            mGridView = null;
        }

        if( mBitmapImageView != null ) {
            mBitmapImageView.setImageBitmap(null);
            mBitmapImageView = null;
        }

        removeAllViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onMeasure dereferences both fields without checks, so these lookups must find the views
        // in the inflated layout.
        mBitmapImageView = (BitmapFitImageView)findViewById(LauncherResources.IdRes.id_shortcut_page_bitmap);
        mGridView = (MovableGridView)findViewById(LauncherResources.IdRes.id_shortcut_page_grid);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean bitmapVisible = (mBitmapImageView.getVisibility() == View.VISIBLE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if( bitmapVisible == true ) {
            final int thisHeight = getMeasuredHeight();
            final int gridHeight = mGridView.getMeasuredHeight();
            // The desired height is the larger of the two. A 600 px layout with an 800 px grid
            // gives 800, and with a 400 px grid gives 600.
            if (gridHeight <= thisHeight) {
                mBitmapImageView.setDesiredHeight(thisHeight);
            }
            else {
                mBitmapImageView.setDesiredHeight(gridHeight);
            }
        }

    }
}
