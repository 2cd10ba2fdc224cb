/*
 * Builds a 300 ms ObjectAnimator for a page transition and a direction, without starting it. Every
 * case animates a property on the object returned by EmptyViews.getEmptyView(). The passed view is
 * read only for its width or height, which sets the slide distance. Null comes back only when no
 * case matches.
 */
package com.garnebex.djappbase.page;

import android.animation.ObjectAnimator;
import android.view.View;

import com.garnebex.djcore.util.EmptyViews;

public class PageTransitionAnimator {
	public static ObjectAnimator createAnimator(View view, PageTransition pageTransition, boolean isGoForward) {

		ObjectAnimator animator = null;

		switch (pageTransition) {
			case none:
				if (isGoForward) {
					// none still returns an animator: translationZ rises to 10 and falls back to 0
					// (or dips to -10 going back), so callers get the same timing with no net
					// change.
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "translationZ", 0, 10, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "translationZ", 0, -10, 0);
				}
				break;
			case in_fade_out_fade:
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "alpha", 0f, 1f);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "alpha", 1f, 0f);
				}
				break;
			case in_left_out_left:
				// The size is read at call time, so a view that has not been laid out yet reports
				// 0 and the slide covers no distance. For example, a width of 1080 going forward
				// animates x from -1080 to 0.
				int sWidth = view.getWidth();
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", -sWidth, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", 0, -sWidth);
				}
				break;
			case in_bottom_out_bottom:
				int sHeight = view.getHeight();
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "y", sHeight, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "y", 0, sHeight);
				}
				break;
			case in_right_out_right:
				int tWidth = view.getWidth();
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", tWidth, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", 0, tWidth);
				}
				break;
			// Going forward this enters from the left like in_left_out_left, but going back it
			// exits to the right (0 to +width) instead.
			case in_left_out_right:
				int uWidth = view.getWidth();
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", -uWidth, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", 0, uWidth);
				}
				break;
			case in_right_out_left:
				int vWidth = view.getWidth();
				if (isGoForward) {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", vWidth, 0);
				} else {
					animator = ObjectAnimator.ofFloat(EmptyViews.getEmptyView(), "x", 0, -vWidth);
				}
				break;
			default:

				break;
		}

		if (animator != null) {
			// Every transition shares this fixed duration, in milliseconds.
			animator.setDuration(300);
		}

		return animator;
	}
}
