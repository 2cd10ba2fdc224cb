/*
 * Button that draws a text shadow tinted with its current text color. The constructor turns the
 * shadow on when the styled shadowRadius attribute is positive. enableShadow then either loads the
 * radius and offsets from dimension resources, or zeroes them and clears the layer. onDraw
 * compares the text color with the last one applied and calls setShadowLayer only when it differs,
 * so the shadow follows pressed or disabled colors without being reset on every frame.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

public class ShadowButton extends Button {

	protected float mShadowRadius = 0.0f;
	protected float mShadowDx = 0.0f;
	protected float mShadowDy = 0.0f;

	/**
	 * Color last passed to setShadowLayer; 0 stands for none applied yet.
	 */
	protected int mLastTextColor = 0;

	public ShadowButton(Context context) {
		this(context, null);
	}

	public ShadowButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ShadowTextView);
		// Only whether this value is positive matters; the radius actually drawn comes from the
		// dimension resource.
		float rSR = a.getFloat(ResourceIds.Styleable.ShadowTextView_android_shadowRadius, 0.0f);
		if (rSR > 0.0f) enableShadow(true);
		a.recycle();
	}

	/**
	 * Passing false zeroes the radius, so onDraw stops touching the shadow layer, and clears a
	 * layer already set.
	 */
	public void enableShadow(boolean isEnable) {
		if (isEnable) {
			mShadowRadius = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
			mShadowDx = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dx);
			mShadowDy = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dy);
		} else {
			mShadowRadius = 0.0f;
			mShadowDx = 0.0f;
			mShadowDy = 0.0f;
			setShadowLayer(0.0f, 0.0f, 0.0f, 0);
			// Resetting to 0 makes the next draw after re-enabling apply the layer again, even if
			// the text color has not changed.
			mLastTextColor = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShadowRadius > 0.0f) {
			int color = getCurrentTextColor();
			// only update the shadow when the text color changed
			if (color != mLastTextColor) {
				setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, color);
				mLastTextColor = color;
			}
		}
		// The layer is set before super draws, so this frame already uses the new color.
		super.onDraw(canvas);
	}
}
