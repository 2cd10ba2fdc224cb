package com.garnebex.djcoreview.widget.compat.switcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch drawn as a track with a thumb that carries the on or off text, usable on every
 * API level. Clicking toggles it (CompoundButton), and the thumb sits at the right when checked.
 * The measured text layouts, paddings and widths are protected so subclasses can size the switch
 * after super.onMeasure.
 */
public class Switch extends CompoundButton {

	private static final int THUMB_TEXT_PADDING_DP = 6;
	private static final int SWITCH_MIN_WIDTH_DP = 48;
	private static final int SWITCH_PADDING_DP = 8;

	private static final int TRACK_ON_COLOR = 0xFF3C8DDE;
	private static final int TRACK_OFF_COLOR = 0xFF9E9E9E;
	private static final int THUMB_COLOR = Color.WHITE;
	private static final int THUMB_TEXT_COLOR = 0xFF333333;

	protected Drawable mThumbDrawable;
	protected GradientDrawable mTrackDrawable;
	protected int mThumbTextPadding;
	protected int mSwitchMinWidth;
	protected int mSwitchPadding;
	protected CharSequence mTextOn;
	protected CharSequence mTextOff;

	protected int mSwitchWidth;
	protected int mSwitchHeight;
	protected int mThumbWidth;

	protected TextPaint mTextPaint;
	protected Layout mOnLayout;
	protected Layout mOffLayout;

	/** Padding of the thumb drawable, read in onMeasure. */
	protected final Rect mTempRect = new Rect();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mThumbTextPadding = (int) (THUMB_TEXT_PADDING_DP * density + 0.5f);
		mSwitchMinWidth = (int) (SWITCH_MIN_WIDTH_DP * density + 0.5f);
		mSwitchPadding = (int) (SWITCH_PADDING_DP * density + 0.5f);

		mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(getTextSize());
		mTextPaint.setColor(THUMB_TEXT_COLOR);

		GradientDrawable thumb = new GradientDrawable();
		thumb.setColor(THUMB_COLOR);
		thumb.setCornerRadius(2 * density);
		mThumbDrawable = thumb;
		mTrackDrawable = new GradientDrawable();
		mTrackDrawable.setCornerRadius(2 * density);

		// android:textOn and android:textOff, in attribute id order.
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.textOn, android.R.attr.textOff });
		mTextOn = a.getText(0);
		mTextOff = a.getText(1);
		a.recycle();

		// The switch draws itself; the default check-box mark is not shown.
		setButtonDrawable(null);
		setClickable(true);
	}

	public CharSequence getTextOn() {
		return mTextOn;
	}

	public void setTextOn(CharSequence textOn) {
		mTextOn = textOn;
		mOnLayout = null;
		requestLayout();
	}

	public CharSequence getTextOff() {
		return mTextOff;
	}

	public void setTextOff(CharSequence textOff) {
		mTextOff = textOff;
		mOffLayout = null;
		requestLayout();
	}

	private Layout makeLayout(CharSequence text) {
		CharSequence t = text == null ? "" : text;
		int width = (int) Math.ceil(Layout.getDesiredWidth(t, mTextPaint));
		return new StaticLayout(t, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOnLayout == null) {
			mOnLayout = makeLayout(mTextOn);
		}
		if (mOffLayout == null) {
			mOffLayout = makeLayout(mTextOff);
		}

		mThumbDrawable.getPadding(mTempRect);
		final int maxTextWidth = Math.max(mOnLayout.getWidth(), mOffLayout.getWidth());
		mThumbWidth = maxTextWidth + mThumbTextPadding * 2;
		// The track holds the thumb twice: one place for off, one for on.
		mSwitchWidth = Math.max(mSwitchMinWidth, mThumbWidth * 2 + mTempRect.left + mTempRect.right);
		mSwitchHeight = Math.max(mOnLayout.getHeight(), mOffLayout.getHeight())
				+ mThumbTextPadding + mTempRect.top + mTempRect.bottom;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() < mSwitchHeight) {
			setMeasuredDimension(getMeasuredWidth(), mSwitchHeight);
		}
	}

	/**
	 * The switch takes the right end of the view; any text of the button is laid out left of it.
	 */
	@Override
	public int getCompoundPaddingRight() {
		int padding = super.getCompoundPaddingRight() + mSwitchWidth;
		if (!TextUtils.isEmpty(getText())) {
			padding += mSwitchPadding;
		}
		return padding;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	/** Left edge of the thumb inside the track: the far right when checked. */
	protected int getThumbLeft(int switchLeft) {
		int thumbWidth = getThumbWidth();
		int travel = mSwitchWidth - mTempRect.left - mTempRect.right - thumbWidth;
		return switchLeft + mTempRect.left + (isChecked() ? travel : 0);
	}

	/** The thumb fills half the track when the track is wider than two labels need. */
	protected int getThumbWidth() {
		return Math.max(mThumbWidth, (mSwitchWidth - mTempRect.left - mTempRect.right) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mOnLayout == null || mOffLayout == null) {
			return;
		}

		final int switchRight = getWidth() - getPaddingRight();
		final int switchLeft = switchRight - mSwitchWidth;
		final int switchTop = Math.max(getPaddingTop(), (getHeight() - mSwitchHeight) / 2);
		final int switchBottom = switchTop + mSwitchHeight;

		mTrackDrawable.setColor(isEnabled() ? (isChecked() ? TRACK_ON_COLOR : TRACK_OFF_COLOR)
				: Color.LTGRAY);
		mTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
		mTrackDrawable.draw(canvas);

		final int thumbLeft = getThumbLeft(switchLeft);
		final int thumbRight = thumbLeft + getThumbWidth();
		mThumbDrawable.setBounds(thumbLeft, switchTop + mTempRect.top, thumbRight,
				switchBottom - mTempRect.bottom);
		mThumbDrawable.draw(canvas);

		Layout label = isChecked() ? mOnLayout : mOffLayout;
		mTextPaint.setColor(isEnabled() ? THUMB_TEXT_COLOR : Color.GRAY);
		mTextPaint.drawableState = getDrawableState();
		canvas.save();
		canvas.translate((thumbLeft + thumbRight) / 2 - label.getWidth() / 2,
				(switchTop + switchBottom) / 2 - label.getHeight() / 2);
		label.draw(canvas);
		canvas.restore();
	}
}
