/*
 * A TextView that takes its typeface, text size, colors and text from the shared ThemeManager
 * through styled attributes, and can shrink its text to fit the view. The constructor reads those
 * attributes. If no font index is given, it builds a TextStyle from the typeface and size already
 * applied. It also captures the original background for the press highlight. With autofit on, text
 * changes, size changes and setUIFont all run fitTextToBounds, which lowers the size one unit at a
 * time from the font's size. onMeasure sizes the view from a sample string's width and the font
 * height times a line count, and saves the specs so setUIFont can measure again.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.PressHighlight;

public class UIFontTextView extends  RCTextView {

	/**
	 * Fallback resource id, used only when the colorKey attribute is present but getResourceId
	 * cannot resolve it.
	 */
	private final static int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_Default;

	private static final float DEFAULT_LINE_NUM = 1;

	private static final int DEFAULT_FONT_INDEX = 0;

	/**
	 * One ThemeManager reference shared by every instance, fetched when the class loads; it
	 * supplies fonts, color pairs and UI strings.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * After the constructor runs outside edit mode this is set; its unit and size are the largest
     * size autofit will use.
     */
    protected TextStyle mFont;

	protected ColorPair mColorPair;

	/**
	 * The width of this string in mFont sets the view's measured width; the constructor replaces
	 * the empty initial value.
	 */
	protected String mEstWidthText = "";

	/**
	 * Float, so fractional line counts work: fontHeight 20 with mLineNum 1.5 gives an estimated
	 * height of 30.
	 */
	protected float mLineNum;

	protected boolean mAutoFit;

    protected PaintDrawable mPaintdrawable;

    private StateListDrawable mStateListDrawable;

    /**
     * The android:background drawable from the layout, kept so buildClickHighlight can use it as
     * the unpressed and layered background.
     */
    private Drawable mOriBackground;

    protected boolean mUseClickHighlight;

    /**
     * Recorded only by onMeasure on its autofit path; both stay 0 until then.
     */
    private int mWidthMeasureSpec;

    private int mHeightMeasureSpec;

    protected boolean mIsMultiLine = false;
	// ---------------------------------------------------------------------
	// Section: Constructors
	// ---------------------------------------------------------------------
	public UIFontTextView(Context context) {
		this(context,  null);
	}
	public UIFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public UIFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor no theme lookups run, so mFont stays null and onMeasure falls back
		// to plain TextView measuring.
		if (isInEditMode()) {
			return;
		}
        TypedArray a;
		a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.UIFontTextView);

		if (a.hasValue(ResourceIds.styleable.UIFontTextView_fontIndex)) {
			mFont = mUITheme.getFont(a.getInteger(ResourceIds.styleable.UIFontTextView_fontIndex, DEFAULT_FONT_INDEX));
			setTypeface(mFont.typeface);
			setTextSize(mFont.unit, mFont.size);
		}
		// With no fontIndex, wrap the typeface style and pixel size the TextView already has, so
		// later code reading mFont always finds a value.
		if (mFont == null) {
			Typeface tf = getTypeface();
			int style = 0;
			if (tf!=null) {
				style = tf.getStyle();				
			}
			mFont = new TextStyle(0, "normal", style, this.getTextSize());
		}
		if (a.hasValue(ResourceIds.styleable.UIFontTextView_colorKey)) {
			mColorPair = mUITheme.getUiColor(a.getResourceId(ResourceIds.styleable.UIFontTextView_colorKey, DEFAULT_COLOR_KEY));
			setTextColor(mColorPair.foreground);
			setBackgroundColor(mColorPair.background);
		}
		// I need this attribute for autofit
		if (a.hasValue(ResourceIds.styleable.UIFontTextView_lineNum)) {
			mLineNum = a.getFloat(ResourceIds.styleable.UIFontTextView_lineNum,
                    DEFAULT_LINE_NUM);
		} else {
			mLineNum = DEFAULT_LINE_NUM;
		}

		// getResourceId returns 0 when the attribute is absent, so only positive ids are looked
		// up; a null or empty theme string keeps whatever text the XML set.
		int textKey = a.getResourceId(ResourceIds.styleable.UIFontTextView_text, 0);

		if (textKey > 0) {
			String text = ThemeManager.getInstance().getUIText(textKey);
			if (text != null && text.length() > 0) {
				setText(text);
			}
		}
		mEstWidthText = a.getString(ResourceIds.styleable.UIFontTextView_estWidthText);
		if (mEstWidthText == null || mEstWidthText.length() == 0) {
			mEstWidthText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.estWidthText_Default);
		}
		// Autofit is on unless the layout turns it off; the press highlight is off unless turned
		// on.
		mAutoFit = a.getBoolean(ResourceIds.styleable.UIFontTextView_autoFit, true);
        mUseClickHighlight = a.getBoolean(ResourceIds.styleable.UIFontTextView_useClickHighlight, false);
		a.recycle();

        // The background is read after the custom attributes and before applyClickHighlight, so
        // mOriBackground is ready for buildClickHighlight.
        a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background});
        mOriBackground = a.getDrawable(0);
        a.recycle();

        applyClickHighlight();
	}
    /**
     * The true passed here is setClickHighlight's enable flag.
     */
    private void applyClickHighlight() {
        if (mUseClickHighlight) {
            boolean useDefaultBackground = true;
            setClickHighlight(useDefaultBackground);
        }
    }
    /**
     * The StateListDrawable is built on the first enable and reused afterwards; disabling sets the
     * background to null instead of restoring the earlier one.
     */
    public void setClickHighlight(boolean enable) {
        if (enable) {
            if (mStateListDrawable==null) {
                initClickHighlight();
            }
            ViewUtils.setBackground(this, mStateListDrawable);
        } else {
            ViewUtils.setBackground((View) this, (Drawable) null);
        }
    }

    /**
     * Always rebuilds the highlight and the state list. When useDefaultBackground is set and an
     * original background exists, the pressed state is a LayerDrawable that draws the highlight
     * first and the background over it. The result is then applied or cleared according to
     * mUseClickHighlight.
     */
    public void buildClickHighlight(boolean useDefaultBackground) {
        mPaintdrawable = PressHighlight.createHighlightDrawable();
        Drawable highlightDrawable = null;
        if (useDefaultBackground) {
            Drawable baseDrawable = mOriBackground;
            if (baseDrawable!=null) {
                highlightDrawable = new LayerDrawable(new Drawable[] { mPaintdrawable, baseDrawable });
            } else {
                highlightDrawable = mPaintdrawable;
            }
        } else {
            highlightDrawable = mPaintdrawable;
        }
        mStateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and EMPTY_STATE_SET matches every
        // state, so the pressed entry must be added first.
        mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, highlightDrawable);
        mStateListDrawable.addState(EMPTY_STATE_SET, mOriBackground);

        setClickHighlight(mUseClickHighlight);
    }

    public TextStyle getUIFont() {
		return mFont;
	}
    /**
     * newFont must not be null, because its fields are read at once. With autofit on, the size may
     * shrink to the current width and height before the view measures itself again.
     */
    public void setUIFont(TextStyle newFont) {
        mFont = newFont;
        setTypeface(mFont.typeface);
        setTextSize(mFont.unit, mFont.size);
        if (mAutoFit ) {
            fitTextToBounds(getText().toString(), getWidth(), getHeight());	
        }
        // If onMeasure has not yet run with autofit on, both specs are 0, which MeasureSpec reads
        // as UNSPECIFIED with size 0.
        measure(mWidthMeasureSpec, mHeightMeasureSpec);
    }
	public void setUIFont(int id) {
		setUIFont(mUITheme.getFont(id));
	}
	public String getEstWidthText() {
		return mEstWidthText;
	}

	public void setEstWidthText(String mEstWidthText) {
		this.mEstWidthText = mEstWidthText;
	}

	public float getLineNum() {
		return mLineNum;
	}

	/**
	 * Takes effect at the next onMeasure; no layout is requested here.
	 */
	public void setLineNum(float mLineNum) {
		// for adjusting mLineNum dynamically
		this.mLineNum = mLineNum;
	}

	public void setTextKey(int textKey) {
		setText(mUITheme.getUIText(textKey));
	}

	/**
	 * Applies both colors but leaves mColorPair unchanged.
	 */
	public void setColorByColorKey(int colorKey) {
		ColorPair colorPair = mUITheme.getUiColor(colorKey);
		setTextColor(colorPair.foreground);
		setBackgroundColor(colorPair.background);
	}

	public void setBackGroundColor(int background_color) {
		setBackgroundColor(background_color);
	}

	/**
	 * Only sets the flag; no refit happens until the text, size or font next changes.
	 */
	public void setAutoFix(boolean autoFit) {
		mAutoFit = autoFit;
	}

    /**
     * Uses the current background, not mOriBackground, so a color applied from colorKey in the
     * constructor becomes the unpressed state.
     */
    protected void initClickHighlight() {
        mPaintdrawable = PressHighlight.createHighlightDrawable();
        Drawable backgroundDrawable = getBackground();
        mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, mPaintdrawable);
        mStateListDrawable.addState(EMPTY_STATE_SET, backgroundDrawable);
    }
	/**
	 * Does nothing for empty text or a width or height of 0 or less, as before the first layout.
	 * Starts at mFont.size in mFont.unit and converts to pixels for the Paint. Example: at 20 sp
	 * the text is too wide, at 19 still too wide, and at 18 it fits, so the view ends at 18 sp.
	 * The height loop then continues from that size.
	 */
	private void fitTextToBounds(String text, int w, int h) {
		if (text != null && text.length() > 0 && w > 0 && h > 0) {
			Rect mTextBounds = new Rect();
			float maxTextSize = mFont.size;
	        setTextSize(mFont.unit, maxTextSize);
	        float applyDimension = TypedValue.applyDimension(mFont.unit, maxTextSize, getContext().getResources().getDisplayMetrics());
	        getPaint().setTextSize(applyDimension);
	        getPaint().getTextBounds(text, 0, text.length(), mTextBounds);
	        // The right edge is replaced with the measureText advance, so the width covers the
	        // full advance rather than just the glyph ink.
	        mTextBounds.set(mTextBounds.left, mTextBounds.top, (int) Math.ceil(mTextBounds.left + getPaint().measureText(text)), mTextBounds.bottom);

			while (mTextBounds.width() > w) {
				maxTextSize = maxTextSize - 1;
				setTextSize(mFont.unit, maxTextSize);
				applyDimension = TypedValue.applyDimension(mFont.unit,maxTextSize, getContext().getResources().getDisplayMetrics());
				getPaint().setTextSize(applyDimension);
				getPaint().getTextBounds(text, 0, text.length(), mTextBounds);
				mTextBounds.set(mTextBounds.left, mTextBounds.top, (int) Math.ceil(mTextBounds.left + getPaint().measureText(text)), mTextBounds.bottom);
			}
			// Only the getTextBounds height is checked here, and the size stops lowering once it
			// reaches 1.
			while (mTextBounds.height() > h) {

				if ((maxTextSize <= 1)) {
					break;
				} else {
					maxTextSize = maxTextSize - 1;
				}
		        setTextSize(mFont.unit, maxTextSize);
		        applyDimension = TypedValue.applyDimension(mFont.unit, maxTextSize, getContext().getResources().getDisplayMetrics());
				getPaint().setTextSize(applyDimension);
			    getPaint().getTextBounds(text, 0, text.length(), mTextBounds);
			}
		}
	}


	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// The size is refit before TextView handles the new text.
		if (mAutoFit) {
			fitTextToBounds(text.toString(), getWidth(), getHeight());
		}
		super.onTextChanged(text, start, before, after);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mAutoFit) {
			// Refits only when the size really changed.
			if (w != oldw || h != oldh) {
				fitTextToBounds(getText().toString(), w, h);
			}
		}
	}
    @Override
    public void setSingleLine(boolean singleLine) {
        // Recorded so onMeasure can take its height from the previous measure for multi-line text.
        mIsMultiLine=!singleLine;
        super.setSingleLine(singleLine);
    }
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// when setText, and mAutoFix == true, layout will be changed and measure
		// will be called.
		if (mFont == null) {
			// Edit-mode path, where no theme font was loaded.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float estimatedWidth = mFont.measureWidth(mEstWidthText);

		// Without autofit, the estimated text width only caps the width and normal TextView
		// measuring applies.
		if (!mAutoFit) {
			// Caps the width at the sample string's width and leaves the rest to TextView.
			setMaxWidth((int)estimatedWidth);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

        // kept so that setUIFont can measure again
        mWidthMeasureSpec=widthMeasureSpec;
        mHeightMeasureSpec=heightMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float widthMeasuredSize = MeasureSpec.getSize(widthMeasureSpec);
        float heightMeasuredSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: fontHeight 24 and mLineNum 2 give an estimate of 48.
        float estimatedHeight = mFont.fontHeight * mLineNum;
        // A single-line count on a multi-line view uses the height measured on the previous pass,
        // which is 0 on the first pass.
        if (mLineNum == 1 && mIsMultiLine) { //multiline
            estimatedHeight = getMeasuredHeight();
        }
        // UNSPECIFIED keeps the estimate, AT_MOST takes the smaller value, and EXACTLY uses the
        // parent's size; for example, an estimate of 120 under AT_MOST 100 gives 100.
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                estimatedWidth = Math.min(estimatedWidth, widthMeasuredSize);
                break;
            case MeasureSpec.EXACTLY:
                estimatedWidth = widthMeasuredSize;
                break;
            default:
                estimatedWidth = 0;
        }
        // UNSPECIFIED uses the estimate, AT_MOST takes the smaller value, and EXACTLY keeps the
        // spec's size.
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                heightMeasuredSize = estimatedHeight;
                break;
            case MeasureSpec.AT_MOST:
                heightMeasuredSize = Math.min(estimatedHeight,
                        heightMeasuredSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                heightMeasuredSize = 0;
        }
        // Both values are truncated to int, and on this path the measured size comes only from
        // these estimates.
        setMeasuredDimension((int) estimatedWidth, (int) heightMeasuredSize);
	}

}
