/*
 * Turns horizontal drags on a view into symbol switches. onTouchEvent scrolls the view's content
 * with the finger and, from the total displacement, records the direction and whether it reaches a
 * share of the view's width; on release it slides the view off-screen or snaps it back. After a
 * slide the view is recentred and the SymbolTitleListener, if set, gets the direction;
 * changeDirection runs the same slide without a drag.
 */
package com.garnebex.djcoreview.symbol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 商品名稱切換手指接觸控制
 *
 */
@SuppressWarnings("unused")
public class SymbolNameToucher {

    public enum ToucherListener{
        Next, Previous
    }

    protected View mAnimatedView;
    /**
     * Fraction of the view width the finger must travel from its start to switch symbol; on a
     * 400-pixel view that is 60 pixels.
     */
    protected float PULL_TO_CHANGE_THRESHOLD = (float)0.15;
    protected float mInitalMotionX;
    protected float mLastMotionX;
    protected float mCurrentViewPosition;
    protected boolean mIsBeingDrag;
    protected boolean mIsChangeSymbol;  //是否拖曳距離已經達成切換商品的閥值
    protected int mTouchSlop; //偵測拖曳手勢啟動的起始距離

    protected ToucherListener mChangeDirection; //切換方向
    protected SymbolTitleListener mSymbolTitleView;

    public SymbolNameToucher(View animatedView){
        this.mAnimatedView = animatedView;

        final ViewConfiguration vc = ViewConfiguration.get(mAnimatedView.getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Releases the view; setAnimatedView must supply one before further touch events or slides,
     * since each calls methods on it.
     */
    public void reset() { mAnimatedView = null; }

    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指觸摸到屏幕
                float initialMotionX = ev.getX();
                mLastMotionX = initialMotionX;
                mInitalMotionX = initialMotionX;
                mCurrentViewPosition = 0;
                mIsBeingDrag = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指左右拖曳，動態更新
                float currentMotionX = ev.getX();
                // Positive when the finger moved left since the last applied step.
                final float deltaX = mLastMotionX - currentMotionX;
                
                //依拖曳方向決定切換方向
                if(mInitalMotionX - currentMotionX > 0 ) mChangeDirection= ToucherListener.Next;
                else mChangeDirection=ToucherListener.Previous;

                // 情況1：用戶手勢開始滑動，相對小於<touch起始距離>時，不做動作
                if (Math.abs(deltaX) > mTouchSlop) {

                    // 情況2：用戶手指滑動位置超過<touch起始距離>，改變mCurrentViewPosition
                    mCurrentViewPosition += deltaX;
                    // The slop test measures from the last applied position, not the start: with
                    // slop 8, last X 100 and current X 90, deltaX is 10, content scrolls 10
                    // further and 90 becomes the new reference.
                    mAnimatedView.scrollTo((int) mCurrentViewPosition, 0);
                    mLastMotionX = currentMotionX;
                    mIsBeingDrag = true;
                }

                //判斷滑動距離是否達到切換商品的閥值
                if((Math.abs(mInitalMotionX - currentMotionX) / mAnimatedView.getWidth()) >= PULL_TO_CHANGE_THRESHOLD){

                    //達到閥值，準備執行商品切換
                    mIsChangeSymbol = true;
                }else mIsChangeSymbol = false;   //否則不進行商品切換

                // Each move recomputes the switch flag from total displacement: start X 300,
                // current X 230 on a 400-pixel view gives 70/400 = 0.175, reaching 0.15; dragging
                // back below it clears the flag.
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a lift, so a cancelled drag past the threshold still switches
            // symbol.
            case MotionEvent.ACTION_UP:
                // 手指抬起
                if (mIsBeingDrag) {
                    mIsBeingDrag = false;
                    if(mIsChangeSymbol) animateSlideOut();
                    else animateBackToCenter(-1);   //未達到切換閾值，把畫面掃回中心
                    return true;
                }
                break;
        }

        return false;
    }

    public void setSymbolTitleView(SymbolTitleListener view){
        mSymbolTitleView = view;
    }

    public void changeDirection(ToucherListener direction) {
        mChangeDirection = direction;
        animateSlideOut();
    }

    public void setAnimatedView(View animatedView){
        this.mAnimatedView = animatedView;
    }

    /**
     * Animates the view's X position, not its scroll, one full width right for Previous or left
     * for Next, for example to 400 or -400 on a 400-pixel view.
     */
    private void animateSlideOut() {
        //滑出螢幕：已拉左邊，則滑出螢幕右側（模擬顯示前一個）；已拉右邊，則滑出螢幕左側（模擬顯示下一個）
        int targetX = mChangeDirection == ToucherListener.Previous ?
                mAnimatedView.getWidth() : mAnimatedView.getWidth()*-1;

        //增加listener，把現有的listener拔掉，再把畫面刷回中心
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(mAnimatedView, View.X, targetX);
        translateIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {  }
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);

                //最開始的動畫複位
                animateBackToCenter(0);

                // The listener hears of the switch only after the view snaps back with zero
                // duration, and gets mChangeDirection as it stands when the animation ends.
                if(mSymbolTitleView != null) mSymbolTitleView.onChangeDirection(mChangeDirection);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

        });
        translateIn.start();
    }

    private void animateBackToCenter(long duration) {
        mAnimatedView.scrollTo(0, 0);
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(mAnimatedView, View.X, 0);
        // A negative duration, as passed after a short drag, keeps the animator's default
        // duration; zero makes the reset immediate.
        if(duration >= 0) translateIn.setDuration(duration);
        translateIn.start();
    }
}
