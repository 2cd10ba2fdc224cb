package com.garnebex.djcoreview.trade.symbolselect.widget.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * Base of the full-screen option order boxes: the header's cancel button and selector area, the
 * switch between the option table (the box view) and the symbol list, the back key, the teardown
 * flag, and the end of the opening animation that table building waits for. Subclasses inflate
 * their layout, look up the header buttons and call initCancelButton (or initViews).
 */
public abstract class TradeSelectSymbolOptionOrderBoxBase extends FrameLayout
        implements TradeSymbolSelectView, BackPressListener {

    protected ViewGroup mFullScreenCancelBtn;
    protected ViewGroup mFullScreenBackBtn;
    protected View mFullScreenCompleteBtn;
    protected View mFullScreenResetBtn;
    /** The header's title area, enabled or disabled as a whole. */
    protected ViewGroup mFullScreenSelectorContainer;

    /** The option table, and the symbol list shown in its place. */
    protected View mSymbolSelBoxView;
    protected View mSymbolSelListView;

    /** Set on teardown; posted tasks and waiting threads stop when they see it. */
    protected volatile boolean mIsDestroy = false;

    /** Height of one row of the strike list, for scrolling to a row. */
    protected int mScrollItemHeight = 0;

    /** Lock and flag of the opening animation; true while no animation runs. */
    protected final Object mAnimationNotify = new Object();
    protected volatile boolean mIsAnimationEnd = true;

    public TradeSelectSymbolOptionOrderBoxBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Looks up the header views the base manages in the inflated layout.
     */
    protected void initViews() {
        initCancelButton();
    }

    /**
     * Finds the cancel button and the selector area of the header; the cancel button calls
     * onCancelClick.
     */
    protected void initCancelButton() {
        mFullScreenSelectorContainer = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_title_container);
        mFullScreenCancelBtn = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_select_symbol_fullscreen_cancel_btn);
        if (mFullScreenCancelBtn != null) {
            mFullScreenCancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick();
                }
            });
        }
    }

    /**
     * The cancel button was tapped: the box tells its listeners to close it.
     */
    protected abstract void onCancelClick();

    /**
     * Hiding keeps the button's room (INVISIBLE), so the header does not move.
     */
    protected void setCancelButtonVisible(boolean visible) {
        if (mFullScreenCancelBtn == null) {
            return;
        }
        int visibility = visible ? VISIBLE : INVISIBLE;
        if (mFullScreenCancelBtn.getVisibility() != visibility) {
            mFullScreenCancelBtn.setVisibility(visibility);
        }
    }

    /**
     * Enables or disables the group and every view in it.
     */
    protected void setGroupEnabled(ViewGroup group, boolean enabled) {
        if (group != null) {
            ViewUtils.setViewEnabled(group, enabled);
        }
    }

    /**
     * true shows the symbol list in place of the option table; false shows the table.
     */
    protected void switchSymbolSelView(boolean showList) {
        if (mSymbolSelListView != null) {
            mSymbolSelListView.setVisibility(showList ? VISIBLE : GONE);
        }
        if (mSymbolSelBoxView != null) {
            mSymbolSelBoxView.setVisibility(showList ? GONE : VISIBLE);
        }
    }

    protected void showSymbolListView(boolean show) {
        switchSymbolSelView(show);
    }

    protected boolean isSymbolListShown() {
        return mSymbolSelListView != null && mSymbolSelListView.getVisibility() == VISIBLE;
    }

    /**
     * Back from the symbol list returns to the option table; back from the table closes the box.
     */
    protected boolean handleBackPress() {
        if (mIsDestroy) {
            return false;
        }
        if (isSymbolListShown()) {
            switchSymbolSelView(false);
        } else {
            onCancelClick();
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    /**
     * Shows the box with its opening animation; code waiting on mAnimationNotify goes on when it
     * ends.
     */
    @Override
    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.grow_from_top);
        synchronized (mAnimationNotify) {
            mIsAnimationEnd = false;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                markAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }

    protected void markAnimationEnd() {
        synchronized (mAnimationNotify) {
            mIsAnimationEnd = true;
            mAnimationNotify.notifyAll();
        }
    }

    /**
     * Teardown: later callbacks see mIsDestroy, waiting threads are released, and the base's
     * views are dropped. Subclasses drop their own and call this.
     */
    protected void markDestroyed() {
        mIsDestroy = true;
        markAnimationEnd();
        mFullScreenCancelBtn = null;
        mFullScreenSelectorContainer = null;
        mSymbolSelBoxView = null;
        mSymbolSelListView = null;
    }
}
