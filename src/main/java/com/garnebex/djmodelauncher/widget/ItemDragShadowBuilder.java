package com.garnebex.djmodelauncher.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class ItemDragShadowBuilder extends View.DragShadowBuilder
{

    public ItemDragShadowBuilder(View view) {
        super(view);
    }

    public ItemDragShadowBuilder()
    {
        super();
    }

    @Override
    public void onProvideShadowMetrics(Point sz, Point touch)
    {
        // Shadow is 1.2 times the view size; the touch point sits horizontally
        // centered at the original view height
        View v = getView();
        if (v != null) {

            // The shadow is 1.2 times the view size; e.g. a 100x50 view gives a 120x60 shadow.
            sz.set((int)(1.2f * v.getWidth()), (int)(1.2f * v.getHeight()));
            // Horizontally centered, vertically at the original height; in the 120x60 example the
            // touch point is (60, 50).
            touch.set(sz.x/2, (int)(sz.y/1.2f));
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }
}
