/*
 * Gives each list row a horizontal swipe-to-dismiss gesture on top of a bare BaseAdapter whose
 * getView hands back the recycled view unchanged. setSwipeTouchListener installs a per-row handler
 * that drags the row right with a fading alpha, then settles it through animateSwipe: either fully
 * off to the right and transparent, or back to x 0 and opaque. One GestureDetector is shared by
 * all rows, and its FlingGestureListener records the fling direction in mCurrestFlingState, which
 * the handler reads right after feeding the event in. A tap without drag reports onItemClicked,
 * while onItemSwipedOut fires only when a rightward swipe animation ends.
 */
package com.garnebex.djappbase.controller.msn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsnItemAdapter extends BaseAdapter {
    private static final Logger logger = LoggerFactory.getLogger(MsnItemAdapter.class);

    // various fling state
    private static final int FLING_OUT = 1;
    private static final int FLING_IN = 2;
    /**
     * Shared by every row and written only by FlingGestureListener.onFling; it stays 0 until the
     * first fling.
     */
    protected int mCurrestFlingState;

    // various listener
    protected OnMsnEventListener mOnMsnEventListener;
    protected GestureDetector mGestureDetector;
    protected Context mContext;
    protected List mList;

    /**
     * The touch handler casts each row's tag to this, so a row tagged with another type throws
     * ClassCastException on release or fling.
     */
    public interface PositionTag {
        int getPosition();
    }

    public MsnItemAdapter(Context context, List list) {
        mList = list;
        mContext = context;
        // One detector serves every row, so fling state from one row's gesture is what the next
        // fling check reads.
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener());
    }

    public void setOnMsnEventListener(OnMsnEventListener lis) {
        mOnMsnEventListener = lis;
    }

    @Override
    public int getCount() {
        // A null list, as after release, yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**為每個item，設定上touch listent**/
    protected void setSwipeTouchListener(View view, final ViewGroup parent) {
        view.setOnTouchListener(new View.OnTouchListener() {
            //downx為目前手指點在 view 的位址 ; lastx，為view目前的實體位置; deltax為目前view可被移動的距離
            float downX = 0, lastX = 0, downY = 0;
            View targetView = null;
            boolean isDrag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                /*
                 * Touch event 先丟給 GestureDetector，如果是 swipe in/out，便在這邊解決，simple onGestureListener
                 * 會計算並記錄 fling 的狀態。
                 *
                 * 而非 onFling 事件，仍然給 switch-case 使用。
                 *
                 */
                if (mGestureDetector.onTouchEvent(event)) {
                    if(parent != null)
                        parent.requestDisallowInterceptTouchEvent(false);
                    //確認targetview不為空
                    if (targetView != null) {
                        PositionTag data = (PositionTag) v.getTag();
                        if (mCurrestFlingState == FLING_IN) {
                            animateSwipe(targetView, false, data.getPosition());
                        } else if (mCurrestFlingState == FLING_OUT) {
                            animateSwipe(targetView, true, data.getPosition());
                        }
                        isDrag = false;
                    }
                    return false;
                }

                int actionMask = event.getActionMasked();
                switch (actionMask) {

                    case MotionEvent.ACTION_DOWN:
                        //取得手指點的位址(up & down)
                        downY = event.getRawY();
                        downX = event.getRawX();
                        // Stops the parent list from stealing the gesture for scrolling while the
                        // finger rests on this row.
                        parent.requestDisallowInterceptTouchEvent(true);
                        if (targetView == null)
                        {
                            targetView = v;
                        }

                        // 取得view目前的位置
                        lastX = targetView.getX();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        float y = event.getRawY();
                        int loc[] = {0,0};

                        //取得view的螢幕位置
                        v.getLocationOnScreen(loc);
                        //y軸方向的起點與根點
                        int top = loc[1];
                        int bottom = loc[1] + v.getHeight();

                        //如果手指點超過item(view)y軸範圍
                        if (event.getRawY() > bottom || event.getRawY() < top) {

                            parent.requestDisallowInterceptTouchEvent(false);
                            //將移動置為false
                            isDrag = false;

                            PositionTag data = (PositionTag) v.getTag();

                            //targetview目前的x位置>等於view的寬度/2===>執行動畫切換該移除的過程
                            if(targetView.getX() >= targetView.getWidth()/2){
                                animateSwipe(targetView, true, data.getPosition());
                            }else{
                                animateSwipe(targetView, false, data.getPosition());
                            }

                            return false;
                        }

                        // 1. move的地方圖, 抓到(raw down x + delta x)的point. 並和raw down x比較差距像素.
                        // 2. 如果差距位置大於20, 會swipe拖動這個地方圖. 並且暫時停止scroll view, 讓他接管touch event
                        // 3. (AbsListView.OnTouchListener, "requestDisallowInterceptTouchEvent")
                        float x = event.getRawX();

                        //大於20個像素，便將isDrag設為true
                        if (Math.abs(x - downX) >= 20 || Math.abs(y - downY) >= 20) {
                            if (!isDrag) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                isDrag = true;
                            }

                        }

                        float deltaX = x - downX;

                        // The clamp to [0, width] allows only rightward travel: lastX 0, delta
                        // 150, width 400 gives x 150 and alpha 1 - 150/400 = 0.625.
                        float cx = lastX + deltaX;
                        cx = Math.min(cx, v.getWidth());
                        cx = Math.max(cx, 0);
                        targetView.setX(cx);
                        logger.debug("setX {}", cx);

                        float alpha = 1.0f - (cx / targetView.getWidth());
                        targetView.setAlpha(alpha);

                        break;
                    case MotionEvent.ACTION_UP:

                        // A dragged release settles by comparing x with the integer half width,
                        // e.g. width 401 gives a threshold of 200.
                        if (isDrag) {
                            isDrag = false;
                            parent.requestDisallowInterceptTouchEvent(false);

                            PositionTag data = (PositionTag) v.getTag();

                            if(targetView.getX() >= targetView.getWidth()/2){
                                animateSwipe(targetView, true, data.getPosition());
                            }else{
                                animateSwipe(targetView, false, data.getPosition());
                            }
                        } else {
                            // trigger click event
                            isDrag = false;

                            PositionTag data = (PositionTag) v.getTag();
                            if (mOnMsnEventListener != null) {
                                mOnMsnEventListener.onItemClicked(data.getPosition());
                            }

                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel does not animate; it only clears the drag flag and lets the
                        // parent intercept again.
                        isDrag = false;
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // disallow predecessor to process click event.
                return true;
            }
        });
    }

    /**將targetview移動到左移動到右，或是回到原位**/
    private void animateSwipe(final View targetView, final boolean swipeToRight, int position) {

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(new SwipeAnimatorListener(targetView, swipeToRight, position));

        ObjectAnimator xAnimator;
        ObjectAnimator alphaAnimator;
        //此判斷判別是否移動targetview
        if (swipeToRight) {
            xAnimator = ObjectAnimator.ofFloat(targetView, View.X, targetView.getWidth());

        } else {
            xAnimator = ObjectAnimator.ofFloat(targetView, View.X, 0f);

        }

        if (!swipeToRight) {
            alphaAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1f);
        } else
            alphaAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 0f);
        animatorSet.play(xAnimator).with(alphaAnimator);

        animatorSet.start();
    }

    /**
     * Needs the down and up events at least 80 px apart in x; velocityX above 200 means out, and
     * anything else, including a slow rightward fling such as Δx 100 with velocity 150, means back
     * in.
     */
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        //onfling = swipe
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //按下距離與離開距離，大於80
            if (Math.abs(e2.getX() - e1.getX()) >= 80) {
                //如果手指經過螢幕的x方向速度大於200
                if (velocityX > 200) {
                    mCurrestFlingState = FLING_OUT;
                } else {
                    mCurrestFlingState = FLING_IN;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Carries the row position captured when the swipe started, so the callback reports that
     * position even if the list changed meanwhile.
     */
    private class SwipeAnimatorListener extends AnimatorListenerAdapter {
        private boolean mSwipeOut;
        private int mPosition;
        private View v;
        public SwipeAnimatorListener(View v, boolean swipeout, int position) {
            mSwipeOut = swipeout;
            mPosition = position;
            this.v = v;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Android also calls onAnimationEnd after a cancel, so a cancelled swipe-out still
            // reports here.
            if (mSwipeOut && mOnMsnEventListener != null)
                mOnMsnEventListener.onItemSwipedOut(mPosition);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Drops the context, detector, listener and list; getCount then returns 0.
     */
    public void release() {
        mContext = null;
        mGestureDetector = null;
        mOnMsnEventListener = null;
        mList = null;
    }

    public interface OnMsnEventListener {
        void onItemClicked(int position);
        void onItemSwipedOut(int position);
    }

}
