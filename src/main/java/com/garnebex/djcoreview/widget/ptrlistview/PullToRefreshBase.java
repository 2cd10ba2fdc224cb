/*
 * Handles touches in two stages: onInterceptTouchEvent watches down and move events and claims the
 * gesture once a vertical move passes the touch slop in a direction the mode permits, while the
 * subclass reports the view at that edge. onTouchEvent then turns the pull distance into a state,
 * and lifting the finger either starts a refresh or resets. setState is the one place that
 * switches the header or footer row on or off and calls the refresh listener. Subclasses supply
 * the scrolling view and the two edge checks.
 */
package com.garnebex.djcoreview.widget.ptrlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout around one scrolling view (the refreshable view): dragging past its start or
 * end, as the mode allows, and letting go starts a refresh; the owner ends it with
 * onRefreshComplete. A loading row with a progress spinner and a last-update label shows at the
 * pulled end while the pull and the refresh last.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Sets which edges may be pulled. DISABLED makes canPull false, so no gesture is ever claimed.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * RESET hides both rows. PULL_TO_REFRESH means a pull below the threshold and
     * RELEASE_TO_REFRESH a pull past it. REFRESHING lasts until onRefreshComplete.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Sets text on both loading rows.
     */
    public class LoadingLayoutProxy {
        /**
         * Both rows get the label, so it is correct whichever end was pulled.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            mHeaderLayout.setLabel(label);
            mFooterLayout.setLabel(label);
        }
    }

    /** One loading row: spinner and label. */
    private static class LoadingLayout extends LinearLayout {
        private final TextView mLabel;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            mLabel = new TextView(context);
            // This padding is in raw pixels, not dp.
            mLabel.setPadding(16, 8, 16, 8);
            addView(mLabel);
            setVisibility(GONE);
        }

        void setLabel(CharSequence label) {
            mLabel.setText(label);
            // A null or empty label hides the text and leaves only the spinner.
            mLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }

    /** How far, as a share of the view's height, a pull must go before letting go refreshes. */
    private static final float RELEASE_RATIO = 0.15f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;

    /**
     * By default only pulls from the start are allowed.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mPullToRefreshEnabled = true;
    private OnRefreshListener<T> mOnRefreshListener;

    /**
     * The Y of ACTION_DOWN in this layout's coordinates; every pull distance is measured from it.
     */
    private float mInitialY;
    private boolean mIsBeingDragged = false;
    /**
     * Chooses which row setState shows. The value stays the same after a reset until the next drag
     * sets it.
     */
    private boolean mPullingFromStart = true;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        // This runs inside the base constructor, so an override must not depend on the subclass's
        // own instance fields, which are still unset.
        mRefreshableView = createRefreshableView(context, attrs);
        // The index -1 appends, which gives the order header, scrolling view, footer. The middle
        // view has height 0 and weight 1, so it takes the space the two rows leave.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The refreshable view shows its first item from the top. */
    protected abstract boolean isReadyForPullStart();

    /** The refreshable view shows its last item to the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final State getState() {
        return mState;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    /**
     * Ends the refresh and hides the loading rows.
     */
    public final void onRefreshComplete() {
        // RESET does not call the listener. Calling this while no refresh is running only hides
        // the rows.
        setState(State.RESET);
    }

    private void setState(State state) {
        mState = state;
        boolean showing = state != State.RESET;
        mHeaderLayout.setVisibility(showing && mPullingFromStart ? VISIBLE : GONE);
        mFooterLayout.setVisibility(showing && !mPullingFromStart ? VISIBLE : GONE);
        // The listener is called synchronously, so onRefresh runs inside the touch handling of the
        // finger lift.
        if (state == State.REFRESHING && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private boolean canPull() {
        // While a refresh runs, no new pull is claimed.
        return mPullToRefreshEnabled && mMode != Mode.DISABLED && mState != State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive diff means the finger moved down. With a slop of 16 and a down at
                // y=100, y=120 starts a pull from the start if the view is ready there, and y=80
                // starts a pull from the end.
                float diff = event.getY() - mInitialY;
                if (diff > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mPullingFromStart = true;
                    mIsBeingDragged = true;
                } else if (-diff > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mPullingFromStart = false;
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which then gets
        // ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that were not claimed as a drag stay unhandled here.
        if (!mIsBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The distance is positive toward the pull direction and counted from the down
                // point, so it includes the slop.
                float pulled = mPullingFromStart ? event.getY() - mInitialY : mInitialY - event.getY();
                // For a height of 800 the threshold is 120 px: a pull of 150 gives
                // RELEASE_TO_REFRESH and a pull of 100 gives PULL_TO_REFRESH.
                State next = pulled > getHeight() * RELEASE_RATIO ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                // setState runs only on a change, not on every move.
                if (next != mState) {
                    setState(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // A lift or a cancel past the threshold starts the refresh and calls the listener;
                // anything else resets and hides the rows.
                setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
        }
        return true;
    }
}
