/*
 * Decides whether the toolbar's group name may swipe out, either by finger drag through the
 * SwipeOutView callbacks or by swipeByDirection. At the start of each swipe it asks the listener
 * for the previous and next group ids. It allows the swipe only if a group exists in that
 * direction. mLastSwipeDirection lives from the start of a swipe until onSwipeAnimationEnd, and
 * the listener hears that direction only when an animation was played.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.widget.swipe.SwipeOutView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GroupNameContainer provides capability to swipe content horizontally(left/right), call listener to return group name can be loaded.
 *
 */
public class GroupNameContainer extends SwipeOutView {

    private final static Logger logger = LoggerFactory.getLogger(GroupNameContainer.class);

    public enum SwipeDirection
    {
        Pervious,
        Next,
    }

    /**
     * Null between swipes; canSwipeOut compares it with the neighbour ids.
     */
    private SwipeDirection      mLastSwipeDirection;

    /**
     * Neighbour ids from the listener; null means there is no group in that direction.
     */
    private String              mPerviousGroup = null;

    private String              mNextGroup = null;

    private GroupNameSwipeListener  mGroupNameSwipeListener;
    /**
     * False from the start of a programmatic swipe until its animation ends, so repeated calls are
     * dropped.
     */
    private boolean 						mAllowSwipe = true;

    public interface GroupNameSwipeListener {

        Pair2<String, String> getPreviousAndNextGroupListID(SwipeDirection swipeDirection);

        void onSwipeOut(SwipeDirection swipeDirection);
    }

    public GroupNameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onSwipeOut2() {

        if (mLastSwipeDirection == null) {

            // The direction is set once per gesture from the sign of mLastLeftX: positive gives
            // Pervious and negative gives Next. Zero leaves it null, which canSwipeOut rejects.
            if (mLastLeftX > 0)
                mLastSwipeDirection = SwipeDirection.Pervious;
            else if (mLastLeftX < 0)
                mLastSwipeDirection = SwipeDirection.Next;

            loadAdjacentGroups(mLastSwipeDirection);
        }

        boolean canSwipeOut = canSwipeOut();

        logger.debug("onSwipeOut() canSwipeOut: {}", canSwipeOut);

        return canSwipeOut;
    }

    @Override
    protected void onSwipeAnimationEnd(boolean playAnimation) {
        // State is reset whether or not an animation was played.
        if (mGroupNameSwipeListener != null && playAnimation)
            mGroupNameSwipeListener.onSwipeOut(mLastSwipeDirection);

        mLastSwipeDirection = null;

        mAllowSwipe = true;
    }

    public void setGroupNameSwipeListener(GroupNameSwipeListener listener) {
        mGroupNameSwipeListener = listener;
    }

    public void swipeByDirection(SwipeDirection direction)
    {
        if (direction == null || mAllowSwipe == false)
            return;

        mLastSwipeDirection = direction;

        loadAdjacentGroups(direction);

        // With no neighbour that way, the direction is cleared, nothing animates and mAllowSwipe
        // stays true.
        if (!canSwipeOut())
        {
            mLastSwipeDirection = null;
            return;
        }

        mAllowSwipe = false;

        View swipeView = mSwipeView != null ? mSwipeView : getChildAt(0);

        // mSwipeView may be null
        if (mSwipeView != null) {
            mOriLeftX = mSwipeView.getX();
        }

        int width = getWidth();

        // With a width of 400, Next slides from 0 to -400 and Pervious to +400 while alpha falls
        // from 1 to 0, both over ANIMATTION_DUATION.
        AnimationSet animationSet = new AnimationSet(false);
        if (mLastSwipeDirection == SwipeDirection.Next)
            animationSet.addAnimation(new TranslateAnimation(0, -width, 0, 0));
        else
            animationSet.addAnimation(new TranslateAnimation(0, width, 0, 0));
        logger.debug("swipeout() by volume key event: {}", mLastSwipeDirection);
        animationSet.addAnimation(new AlphaAnimation(1f, 0.0f));
        animationSet.setAnimationListener(new SwipeAnimationListener(true));
        animationSet.setDuration(ANIMATTION_DUATION);
        swipeView.startAnimation(animationSet);
    }

    protected boolean canSwipeOut() {

        if (mLastSwipeDirection == SwipeDirection.Pervious) {

            if (mPerviousGroup != null)
                return true;
        } else if (mLastSwipeDirection == SwipeDirection.Next) {
            if (mNextGroup != null)
                return true;
        }

        return false;
    }

    protected void loadAdjacentGroups(SwipeDirection direction)
    {
        if (mGroupNameSwipeListener != null)
        {
            Pair2<String,String> adjacent = mGroupNameSwipeListener.getPreviousAndNextGroupListID(direction);

            // A null pair keeps the earlier neighbour ids.
            if (adjacent != null) {
                mPerviousGroup = adjacent.first;
                mNextGroup = adjacent.second;
            }
        }
    }
}
