/*
 * Checkable tab-like button: a vertical LinearLayout with a themed text view above a small arrow
 * view. Checking swaps the text between two colours from a ColorPair and decides whether the arrow
 * shows; state changes come from callers through setChecked or toggle.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class DJCheckedTextButton extends LinearLayout implements Checkable {
	protected static ThemeManager mUITheme = ThemeManager.getInstance();
	protected UIFontTextView mText = null;
	protected ArrowView mArrow = null;
	protected Context mContext = null;

	protected int mFontIndex = 0;
	protected int mTextKey = 0;
	protected int mArrowColor = 0;

	private boolean mChecked = false;
	private boolean mEnableArrow = false;
	private int mUnCheckedColor = 0;
	private int mCheckedColor = 0;

	public DJCheckedTextButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DJCheckedTextButton(Context context, AttributeSet attrs,
			int defaultRes) {
		super(context, attrs, defaultRes);

		mContext = context;

		// Attributes are read through the theme with defaultRes as the default style resource;
		// fontIndex defaults to 1, and a text id of 0 leaves the label empty.
		TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
				Styleable.Checkable, 0, defaultRes);
		mFontIndex = arr
				.getInteger(Styleable.Checkable_fontIndex, 1);
		String txt = "";
		int rsid = arr.getResourceId(Styleable.Checkable_text, 0);
		arr.recycle();
		if (rsid > 0) {
			txt = ThemeManager.getInstance().getUIText(rsid);
		}

		mText = new UIFontTextView(mContext);
		mText.setUIFont(mFontIndex);
		mText.setText(txt);

		mArrow = new ArrowView(mContext);
		mArrow.setVisibility(View.INVISIBLE);

		setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		// With weightSum 1.0 the text takes 70% of the height and the arrow 30%; a 100px tall
		// button gives 70px of text over 30px of arrow.
		lp3.weight = 0.30f;

		mArrow.setLayoutParams(lp3);

		lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp3.weight = 0.70f;
		mText.setLayoutParams(lp3);

		setWeightSum(1.0f);

		addView(mText);
		addView(mArrow);
	}

	public void setText(String str) {
		mText.setText(str);
	}

	/**
	 * Foreground becomes the unchecked text colour and background the checked one; they take
	 * effect at the next setChecked.
	 */
	public void setTextColorPair(ColorPair cp) {
		mUnCheckedColor = cp.foreground;
		mCheckedColor = cp.background;
	}

	public void setArrowColor(int color) {
		mArrowColor = color;
		if (mArrow != null) {
			mArrow.setColor(color);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (mChecked) {

			mText.setTextColor(mCheckedColor);
			// The arrow shows only while checked and enabled by mEnableArrow; otherwise INVISIBLE
			// still keeps its 30% of the height reserved.
			if (mEnableArrow)
				mArrow.setVisibility(View.VISIBLE);
			else
				mArrow.setVisibility(View.INVISIBLE);
		} else {
			mText.setTextColor(mUnCheckedColor);
			mArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private class ArrowView extends View {

		private Paint mPaint = null;
		private Path mPath = null;
		private int mColor = 0;

		public ArrowView(Context context) {
			super(context);
			mPaint = new Paint();
			mPath = new Path();
			invalidate();
		}

		/**
		 * Stored only; it is used at the next draw.
		 */
		public void setColor(int color) {
			mColor = color;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPaint.setColor(mColor);

			final int width = canvas.getWidth();
			final int height = canvas.getHeight();

			// Triangle pointing down: the apex sits at the bottom centre and the base runs a
			// quarter of the way down, from 40% to 60% of the width; at 100 by 40 the points are
			// (50,40), (60,10) and (40,10).
			mPath.moveTo(width / 2, height);
			mPath.lineTo(width * 6 / 10, height / 4);
			mPath.lineTo(width * 4 / 10, height / 4);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}
}
