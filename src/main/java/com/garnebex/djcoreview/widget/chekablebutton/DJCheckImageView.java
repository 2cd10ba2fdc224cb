/*
 * Checkable image button: a RelativeLayout that centres one CheckedImageView, reads its image from
 * XML and shows a highlight background while pressed. setChecked mirrors the flag into the image,
 * refreshes the drawable states and notifies two listeners, and clicks run through performClick
 * and toggle. Turning clickable off can tint the image dark grey, depending on a flag.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.button.PressHighlight;

public class DJCheckImageView extends RelativeLayout implements
		CheckableWidget {
	protected Context mContext;
	protected boolean mChecked = false;

	protected CheckedImageView mImageView;

	public DJCheckImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		// obtainStyledAttributes 可以轉出自己在 attrs.xml 定義的 attrs set
		mContext = context;
		TypedArray typedArray = mContext.obtainStyledAttributes(attrSet,
				Styleable.Checkable);
		// -1 marks a missing image_src attribute, in which case the image is left empty.
		int serial = typedArray.getResourceId(
				Styleable.Checkable_image_src, -1);
		typedArray.recycle();
		initImageView(serial);
	}

	private void initImageView(int serial) {

		mStateListDrawable = new StateListDrawable();
		mPaintDrawable = PressHighlight.createHighlightDrawable();
		// Keeps the background the XML set, so it can be restored when the press highlight is
		// turned off.
		mDefaultBG = getBackground();

		// Order matters: a StateListDrawable uses the first entry that matches, and
		// EMPTY_STATE_SET matches every state, so the pressed entry must be added first.
		mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, mPaintDrawable);
		mStateListDrawable.addState(EMPTY_STATE_SET, mDefaultBG);
		ViewUtils.setBackground(this, mStateListDrawable);

		mImageView = new CheckedImageView(mContext);
		if (serial != -1) {
			mImageView.setImageResource(serial);
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(rlp);
		rlp.addRule(CENTER_IN_PARENT);
		mImageView.setId(1);

		// Lets taps reach performClick; through the override below, this also clears any colour
		// filter on the image.
		setClickable(true);

		addView(mImageView);
	}

	protected PaintDrawable mPaintDrawable;
	private Drawable mDefaultBG;
	private StateListDrawable mStateListDrawable;
	private boolean isEnableClickableColor = true ;

	/**
	 * Switches between the press-highlight list and the saved original background, and can be
	 * called again to switch back.
	 */
	public void setPressedShineEnable(boolean enable){
		if(enable){
			ViewUtils.setBackground(this, mStateListDrawable);
		}else{
			ViewUtils.setBackground(this, mDefaultBG);
		}
	}


	@Override
	public void setChecked(boolean checked) {
		// Only a real change refreshes and notifies, so repeated calls with the same value are
		// silent.
		if (mChecked != checked) {
			mChecked = checked;

			mImageView.setChecked(checked);
			refreshDrawableState();
			mImageView.refreshDrawableState();

			if (mCheckChangeListener != null) {
				mCheckChangeListener.onCheckedChanged(this, mChecked);
			}

			if (mOnCheckedChangeWidgetListener != null) {
				mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	public void setOnCheckChangeListener(
			CheckedChangeListener checkChangeListener) {
		this.mCheckChangeListener = checkChangeListener;
	}

	protected CheckedChangeListener mCheckChangeListener;

	@Override
	public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
		mOnCheckedChangeWidgetListener = listener;
	}

	protected CheckedChangeListener mOnCheckedChangeWidgetListener;

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	public void setButtonDrawableResource(int resid) {
		mImageView.setImageResource(resid);

	}

	@Override
	public void toggle() {
		// change states and notify outside
		setChecked(!mChecked);
	}

	private static final int[] CheckedStateSet = { android.R.attr.state_checked };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}

	@Override
	public boolean performClick() {
		// change states and notify outside
		toggle();

		return super.performClick();
	}

	public void setImageResource(int resid) {
		mImageView.setImageResource(resid);
	}

	/**
	 * 設定不可點擊時是否改變圖示顏色
	 * @param isEnableClickableColor
	 */
	public void setClickColorChange(boolean isEnableClickableColor){
		// The flag is only stored; the filter changes at the next setClickable call.
		this.isEnableClickableColor = isEnableClickableColor;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Example: with the flag on, setClickable(false) multiplies the image by DKGRAY and
		// setClickable(true) clears it; with the flag off, the filter is cleared either way.
		if(isEnableClickableColor){
			if (clickable) {
				mImageView.clearColorFilter();
			} else {
				mImageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY );
			}
		}else{
			mImageView.clearColorFilter();
		}


	}
}
