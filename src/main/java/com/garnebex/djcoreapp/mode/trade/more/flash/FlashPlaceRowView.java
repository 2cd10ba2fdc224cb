/*
 * Keeps a scrolling parent from taking a touch that starts on this row until the finger has moved
 * more than OFFSET_Y pixels vertically. It also reports when touching starts and ends.
 * setParentView must be called before any touch arrives, because each down, up and cancel, and any
 * move past the threshold, calls the parent directly.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 類別描述：按下時禁止父層攔截觸控，垂直移動超過 OFFSET_Y 後再交還給父層
 */
public class FlashPlaceRowView extends FrameLayout{

    /*parent subview*/
    private ViewGroup mParentView;

    /**
     * Y position of the last ACTION_DOWN in this view's coordinates; it is cleared to 0 on up or
     * cancel.
     */
    private float mY = 0;

    /**
     * Threshold in raw pixels as reported by getY, not scaled for screen density.
     */
    private static float OFFSET_Y = 20;

    private UiInteractionListener mOnUiInteractionListener;

    public interface UiInteractionListener{

        public void onInteractionChanged(boolean interacting);
    }


    public FlashPlaceRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashPlaceRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * == Set events ==
     */
    public void setParentView(ViewGroup parentView){

        this.mParentView = parentView;
    }

    public void setOnUiInteractionListener(UiInteractionListener onUiInteractionListener){
        this.mOnUiInteractionListener = onUiInteractionListener;
    }

    /**
     * Only adjusts the parent's interception; the event is always passed on to the normal dispatch
     * afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float moveY = 0;
        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:
                mParentView.requestDisallowInterceptTouchEvent(true);

                if (null != this.mOnUiInteractionListener)
                    mOnUiInteractionListener.onInteractionChanged(true);

                mY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getY();
                // Example: down at y=100, move to 115 gives 15, so the parent stays blocked; a
                // move to 121 gives 21 and the parent may take over. Each move is measured against
                // the down position.
                if (Math.abs(mY-moveY) > OFFSET_Y)
                    mParentView.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (null != this.mOnUiInteractionListener)
                    mOnUiInteractionListener.onInteractionChanged(false);

                mY = 0;
                // Releases the parent at the end of every gesture, even one that never passed the
                // threshold.
                mParentView.requestDisallowInterceptTouchEvent(false);
                break;
        }

        /*recover touch event*/
        return super.dispatchTouchEvent(ev);
    }
}
