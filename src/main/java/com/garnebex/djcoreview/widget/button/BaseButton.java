/*
 * Stacks up to three children top to bottom over the full width and swaps its background between a
 * pressed highlight and the background it had at construction. Subclasses register children with
 * the set*View methods. Positions are computed only in onSizeChanged, so views set after the size
 * is known are not placed until the next size change. resetBackground always returns to the
 * construction-time background.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.util.ViewUtils;

public class BaseButton extends ViewGroup
{

    protected PaintDrawable paintDrawable;

    /**
     * Fractions of the height for the top and middle bands; the bottom takes the rest, so rounding
     * leaves no gap. Example h = 47: top 0-9, middle 9-37, bottom 37-47.
     */
    private static final float TOP_VIEW_WEIGHT = 0.2f;
    private static final float MIDDLE_VIEW_WEIGHT = 0.6f;
    private static final float ICON_TEXT_WEIGHT = 0.75f;

    private View mTopView;
    private View mMiddleView;
    private View mBottomView;

    private StateListDrawable stateListDrawable;
    private Drawable pressedDrawable;
    private LayerDrawable pressedLayerDrawable;
    private Drawable defaultDrawable;


    public BaseButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDrawables();
    }

    /**
     * Intentionally empty: the children are laid out in onSizeChanged.
     */
	@Override
    protected void onLayout(boolean changed, int i, int j, int k, int l){

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutChildren(w, h, oldw, oldh);
    }

    protected void layoutChildren(int w, int h, int oldw, int oldh)
    {
        // Branches go from the most children to the fewest. A top and middle with no bottom fall
        // to the middle-only branch, where the top view gets no bounds.
        if (mTopView != null && mMiddleView != null && mBottomView != null)
        {
            int topViewHeight = Math.round(h * TOP_VIEW_WEIGHT);
            int middleViewBottom = topViewHeight + Math.round(h * MIDDLE_VIEW_WEIGHT);
            mTopView.layout(0, 0, w, topViewHeight);
            mMiddleView.layout(0, topViewHeight, w, middleViewBottom);
            mBottomView.layout(0, middleViewBottom, w, h);
        }
        else if (mMiddleView != null && mBottomView != null)
        {
            int topViewHeight = Math.round(h * ICON_TEXT_WEIGHT);
            mMiddleView.layout(0, 0, w, topViewHeight);
            mBottomView.layout(0, topViewHeight, w, h);
        }

        else if (mMiddleView != null)
        {
            mMiddleView.layout(0, 0, w, h);
        }
        else if (mBottomView != null)
        {
            mBottomView.layout(0, 0, w, h);
        }
    }

    /**
     * Calling a setter again adds the new view without removing the earlier child, which is then
     * not laid out here.
     */
    protected void setTopView(View view)
    {
        mTopView = view;
        if (view != null)
        {
            addView(mTopView);
        }
    }

    /**
     * Adds the view without a null check, so a middle view must be supplied.
     */
    protected void setMiddleView(View view)
    {
        mMiddleView = view;
        addView(mMiddleView);
    }

    protected void setBottomView(View view)
    {
        mBottomView = view;
        if (view != null)
        {
            addView(mBottomView);
        }
    }

    private void initDrawables()
    {
        stateListDrawable = new StateListDrawable();
        paintDrawable = PressHighlight.createHighlightDrawable();
        defaultDrawable = getBackground();

        // A StateListDrawable uses the first entry that matches, and the empty set matches every
        // state, so the pressed entry has to be added first.
        stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, paintDrawable);
        stateListDrawable.addState(EMPTY_STATE_SET, defaultDrawable);

        ViewUtils.setBackground(this, stateListDrawable);
    }

    /**
     * A null drawable changes nothing. Each call builds a new state list that replaces the
     * construction-time one. With keepPaintDrawable the highlight is stacked above the given
     * drawable in one layer; otherwise the drawable alone is the entry for every state.
     */
    public void setPressedDrawable(Drawable drawable, boolean keepPaintDrawable)
    {
        if (drawable != null)
        {
            if (keepPaintDrawable)
            {
                pressedDrawable = drawable;
                pressedLayerDrawable = new LayerDrawable(new Drawable[]{pressedDrawable, paintDrawable});

                stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(EMPTY_STATE_SET, null);
                stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedLayerDrawable);

            }
            else
            {
                pressedDrawable = drawable;
                pressedLayerDrawable = new LayerDrawable(new Drawable[]{pressedDrawable});

                stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(EMPTY_STATE_SET, pressedLayerDrawable);

            }

            ViewUtils.setBackground(this, stateListDrawable);
        }
    }

    public void resetBackground()
    {
        ViewUtils.setBackground(this, defaultDrawable);
    }

    public void applyPaintBackground()
    {
        ViewUtils.setBackground(this, paintDrawable);
    }
}
