/*
 * A NestedScrollView that coordinates an inner scrolling child with a sticky view. The offset
 * between the sticky view's Y and this view's scrollY decides whether nested scrolls and flings
 * are handled here. onLayout keeps the sticky view sized to this view, and onStartNestedScroll
 * accepts only while the two are aligned. onNestedPreScroll spends upward movement on closing the
 * gap, and onNestedPreFling can snap straight to the sticky view. Giving a child focus never
 * scrolls it, because requestChildFocus is swallowed.
 */
package com.garnebex.djmodesymbol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stick View，可用於上滑置頂畫面造成2個layer up/down的使用場合
 */
public class NestedScrollViewStickView extends NestedScrollView {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Optional. While it is null, nested scrolls behave as in the superclass, except that
	 * pre-flings are never reported as consumed.
	 */
	protected ViewGroup mStickyView = null;

	/**
	 * Holds the scroll position after the last nested scroll, not a touch coordinate;
	 * onNestedPreFling compares it with the current position.
	 */
	private float mLastMotionY;
	
	//###############################################################################################
	/**
	 * Set View 
	 * @param viewGroup
	 */
	public void setStickyView(ViewGroup viewGroup) {
		mStickyView = viewGroup;
	}	
		
	//###############################################################################################
	//constructor
	public NestedScrollViewStickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedScrollViewStickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	//###############################################################################################
	//override method
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		/**
		 * 確保StickyView 大小都跟自己一致。
		 */
		if (mStickyView != null) {
			// Assumes the sticky view already has layout params. They are reassigned only when the
			// size differs, since setLayoutParams requests another layout and would otherwise
			// repeat on every pass.
			ViewGroup.LayoutParams lp = mStickyView.getLayoutParams();
			if (lp.width != getWidth() || lp.height != getHeight()) {
				lp.width = getWidth();
				lp.height = getHeight();
				mStickyView.setLayoutParams(lp);
			}			
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
		boolean supportPreScroll = super.onStartNestedScroll(child, target, nestedScrollAxes, type);
		// Both overloads refuse a nested scroll while the sticky view's Y differs from scrollY,
		// for example a Y of 300 against a scrollY of 120.
		if (supportPreScroll) {
			if (mStickyView != null) {
				float viewY = mStickyView.getY();
				float scrollY = (float) getScrollY();
				if (viewY != scrollY) {
					supportPreScroll = false;
				}
			}
		}
		return supportPreScroll;
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int axes) {
		boolean supportPreScroll = super.onStartNestedScroll(child, target, axes);
		if (supportPreScroll) {
			if (mStickyView != null) {
				float viewY = mStickyView.getY();
				float scrollY = (float) getScrollY();
				if (viewY != scrollY) {
					supportPreScroll = false;
				}
			}
		}
		return supportPreScroll;
	}	
	
	@Override
	public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
		super.onNestedScrollAccepted(child, target, nestedScrollAxes);
	}

	@Override
	public void onStopNestedScroll(View target) {
		super.onStopNestedScroll(target);
	}
	
	@Override
	public void onNestedScroll(View target, int dxConsumed, 
			int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		mLastMotionY = getScrollY();
	}
	
	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(target, dx, dy, consumed);
		//dy已全部被消化時，不需再處理
		if (consumed[1] == dy) {
			return;
		}
		
		//只有上滑時，才有可能階段scroll的效果
		if (mStickyView != null) {
			float viewY = mStickyView.getY();
			float scrollY = (float) getScrollY();
			if (viewY != scrollY && dy > 0) {
				
				//只消化dy
				consumed[0] = 0;
				// Example: viewY 300, scrollY 120, dy 250 with nothing consumed yet. min(180, 250)
				// takes 180, scrollBy brings scrollY to 300, and the remaining 70 stays for the
				// child.
				int dyConsumed = Math.min((int)(viewY - scrollY), dy - consumed[1]);
				consumed[1] += dyConsumed;
				scrollBy(0, dyConsumed);
			}
		}
	}
	
	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		return super.onNestedFling(target, velocityX, velocityY, consumed);
	}
	
	
	
	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		boolean isPreProcessFlying = super.onNestedPreFling(target, velocityX, velocityY);
		if (isPreProcessFlying) {
			if (mStickyView != null) {
				float viewY = mStickyView.getY();
				float scrollY = (float) getScrollY();
				// When aligned, the fling is left to others. Otherwise only a positive velocityY
				// is claimed, and if the last nested scroll ended above the current position this
				// jumps straight to the sticky view's Y. A negative or zero velocity is not
				// claimed.
				if (viewY == scrollY) {
					isPreProcessFlying = false;
				} else {
					if (velocityY > 0) {
						if (mLastMotionY < scrollY) {
							scrollTo(0, (int)viewY);
						}
					} else {
						isPreProcessFlying = false;
					}
				}
			} else {
				isPreProcessFlying = false;
			}
		}
		return isPreProcessFlying;
	}

	@Override
	public int getNestedScrollAxes() {
		return super.getNestedScrollAxes();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
    public void requestChildFocus(View child, View focused) {
        //忽略子項取得焦點的要求，避免畫面因此自動捲動
    }

}
