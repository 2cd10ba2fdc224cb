/*
 * Composite checkbox: a RelativeLayout holding a CheckedImageView for the box and a platform
 * CheckedTextView for the label. setChecked is the single path for state changes; it pushes the
 * state to both children, refreshes the drawable states and calls both listeners. A click runs
 * performClick, then toggle, then setChecked, and after that the normal click handling.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class DJCheckBox extends RelativeLayout implements CheckableWidget {
	protected Context mContext;
	protected boolean mChecked = false;

	protected CheckedImageView mImageView;
	protected android.widget.CheckedTextView mCheckTextView;

	public DJCheckBox(Context context, AttributeSet attrs) {
	    super(context, attrs);
		mContext = context;

		initViews();
	}

	private void initViews() {

		mImageView = new CheckedImageView(mContext);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(rlp);
		rlp.addRule(CENTER_VERTICAL);
		rlp.addRule(ALIGN_PARENT_LEFT);
		// Id 1 lets the label's RIGHT_OF rule find the image; the rules added after
		// setLayoutParams still count because the view holds this same params object.
		mImageView.setId(1);

		mCheckTextView = new android.widget.CheckedTextView(mContext);
		RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCheckTextView.setLayoutParams(textlp);
		textlp.addRule(RIGHT_OF, 1);
		textlp.addRule(CENTER_VERTICAL);
		mCheckTextView.setGravity(Gravity.CENTER_VERTICAL);

		// Makes taps on the layout reach performClick, which drives the toggle.
		setClickable(true);
		addView(mImageView);
		addView(mCheckTextView);
	}

	public void setText(String str) {
		mCheckTextView.setText(str);
	}

	@Override
	public void setChecked(boolean checked) {
		// Nothing happens when the state is unchanged, so listeners fire only on a real change;
		// for example, calling setChecked(true) twice notifies once.
		if (mChecked != checked) {
			mChecked = checked;

			mCheckTextView.setChecked(mChecked);
			mImageView.setChecked(checked);
			refreshDrawableState();
			mCheckTextView.refreshDrawableState();
			mImageView.refreshDrawableState();

			// Both listeners get the same call; one is set by outside code directly, the other
			// through the CheckableWidget interface.
			if (mCheckChangeListener != null) {
				mCheckChangeListener.onCheckedChanged(this, mChecked);
			}

			if (mOnCheckedChangeWidgetListener != null) {
				mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	public void setOnCheckChangeListener(CheckedChangeListener checkChangeListener) {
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

	public void setTextColorResource(int resid) {
		// Parses the resource as an XML colour state list, so the label colour can vary with the
		// checked state.
		XmlResourceParser parser = mContext.getResources().getXml(resid);
		ColorStateList csl = null;

		try {
			csl = ColorStateList.createFromXml(mContext.getResources(), parser);
		} catch (Exception e) {
		}

		mCheckTextView.setTextColor(csl);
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

}
