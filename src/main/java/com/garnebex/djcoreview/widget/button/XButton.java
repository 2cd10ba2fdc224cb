/*
 * Button that takes its font, text color keys and background from styled attributes and the shared
 * ThemeManager. The constructor reads the attributes, applies the font and, unless resource colors
 * are requested, the themed text color. It then creates the press highlight and an optional
 * gradient background. Color keys resolve to the theme's foreground colors, and setEnabled
 * re-applies the key that matches the new state. setPressedDrawable replaces the background with a
 * state list that layers the highlight over a given drawable.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

public class XButton extends RCButton {

    private static final int DEFAULT_FONT_SIZE = 10;

    /**
     * Theme singleton captured once and shared by every instance.
     */
    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    protected Drawable UseGradientBG;

    protected Paint mPaint;

    protected float mLineNum;

    protected int mFontIndex;
    protected TextStyle mFont = null;
    /**
     * 0 means no fontSize attribute; getUIFont and getResourceFontSize treat values of 0 or below
     * as unset.
     */
    protected int mFontSize = 0;
    protected int mColorKey;
    protected int mDisableColorKey;
    /**
     * 0 means no separate pressed color; setTextColorKey then falls back to mColorKey.
     */
    protected int mPressedColorKey;
    protected boolean mUseGradientBG;
    protected boolean mUseResColor;

    protected int gradientBG;

    protected StateListDrawable mStateListDrawable;

    protected Context mContext;

    /**
     * Press highlight laid over the pressed drawable. In edit mode the constructor returns before
     * initBackground, so this field stays null.
     */
    protected PaintDrawable paintDrawable;
    private StateListDrawable stateListDrawable;
    private LayerDrawable pressedLayerDrawable;
    private Drawable pressedDrawable;

    public XButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // The layout preview skips attribute reading, theming and background setup.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                ResourceIds.Styleable.XButton, 0, defStyle);

        try {
            if (a.hasValue(ResourceIds.Styleable.XButton_fontIndex)) {
                mFontIndex = a.getInteger(ResourceIds.Styleable.XButton_fontIndex, 0);
                mFont = mUITheme.getFont(mFontIndex);
            }

            if (a.hasValue(ResourceIds.Styleable.XButton_fontSize)) {

                // Stored in pixels but not applied here; getUIFont uses it only when no font index
                // was given.
                mFontSize = a.getDimensionPixelSize(ResourceIds.Styleable.XButton_fontSize, DEFAULT_FONT_SIZE);
            }

            mLineNum = a.getFloat(ResourceIds.Styleable.XButton_lineNum, 1.0f);

            // Both keys default to the same color, so without these attributes the disabled text
            // looks the same as the enabled text.
            mColorKey = a.getResourceId(ResourceIds.Styleable.XButton_colorKey, ResourceIds.ColorIds.color_GEN_XButton);
            mDisableColorKey = a.getResourceId(ResourceIds.Styleable.XButton_disableColorKey, ResourceIds.ColorIds.color_GEN_XButton);
            mPressedColorKey = a.getResourceId(ResourceIds.Styleable.XButton_pressedColorKey, 0);

            mUseGradientBG = a.getBoolean(ResourceIds.Styleable.XButton_useGradientBG, false);
            mUseResColor = a.getBoolean(ResourceIds.Styleable.XButton_useResColor, false);
            gradientBG = a.getResourceId(ResourceIds.Styleable.XButton_gradientBG, ResourceIds.DrawableRes.xbutton_bg);

            if (mFont != null) {
                setTextSize(mFont.unit, mFont.size);
                setTypeface(mFont.typeface);
            }

            // With useResColor the color set in XML or the style is kept; otherwise the theme
            // color key overrides it.
            if (!mUseResColor) {
                setTextColorKey(mColorKey);
            }
        } finally {
            a.recycle();
        }


        initBackground(context);
    }

    private void initBackground(Context context) {
        paintDrawable = PressHighlight.createHighlightDrawable();

        if (mUseGradientBG) {
            ViewUtils.setBackground(this, context.getResources().getDrawable(gradientBG));
        }
    }

    /**
     * Resolves the font lazily: the indexed font first, then a style built from mFontSize, then
     * theme font 0. The fallbacks go through setUIFont, so calling this also changes the text size
     * and typeface.
     */
    public TextStyle getUIFont() {
        if (mFont != null) {
            return mFont;
        } else if (mFontSize > 0) {
            setUIFont(new TextStyle(0, "normal", 0, mFontSize));
        } else {
            setUIFont(mUITheme.getFont(0));
        }
        return mFont;
    }

    public void setUIFont(int resIdx) {
        mFontIndex = resIdx;
        setUIFont(mUITheme.getFont(resIdx));
    }

    /**
     * uiFont is dereferenced at once, so it must not be null.
     */
    public void setUIFont(TextStyle uiFont) {
        mFont = uiFont;
        setTextSize(mFont.unit, mFont.size);
        setTypeface(mFont.typeface);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // super runs first, so the isEnabled check in setTextColorKey sees the new state.
        if (!mUseResColor) {
            if (enabled) {
                setTextColorKey(mColorKey);
            } else {
                setTextColorKey(mDisableColorKey);
            }
        }
    }

    public void setTextColorKey(int colorKey) {

        if (isEnabled()) {

            // The pressed fallback is mColorKey, not the colorKey argument. Example:
            // setTextColorKey(K) on an enabled button with no pressed key shows mColorKey when
            // pressed and K otherwise.
            int _Use = mPressedColorKey == 0 ? mColorKey : mPressedColorKey;

            // ColorStateList takes the first matching entry, and the empty set matches every
            // state, so the pressed entry must come first.
            ColorStateList csl = new ColorStateList(new int[][]{
                    new int[]{
                            android.R.attr.state_pressed,
                    },
                    new int[]{},

            }, new int[]{
                    mUITheme.getUiColor(_Use).foreground,
                    mUITheme.getUiColor(colorKey).foreground,
            });
            setTextColor(csl);
        } else {
            setTextColor(mUITheme.getUiColor(colorKey).foreground);
        }

        setHighlightColor(mUITheme.getUiColor(colorKey).foreground);
    }

    /**
     * Null is ignored. States are added most specific first, because StateListDrawable picks the
     * first match and EMPTY_STATE_SET matches everything. With AddBG only the pressed state shows
     * the highlight layered over the drawable; without it, every state shows the drawable wrapped
     * in a one-layer LayerDrawable. AddUnable adds a disabled background ahead of the fallback.
     */
    public void setPressedDrawable(Drawable drawable, boolean AddBG , boolean AddUnable) {
        if (drawable == null)
            return;
        if(AddBG) {
            pressedDrawable = drawable;
            Drawable[] layers = {pressedDrawable, paintDrawable};
            pressedLayerDrawable = new LayerDrawable(layers);
            // 新增state_pressed狀態
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedLayerDrawable);
            if(AddUnable)
                stateListDrawable.addState(new int[] {-android.R.attr.state_enabled} ,
                        getContext().getResources().getDrawable(ResourceIds.DrawableRes.bg_btn_disable));
            stateListDrawable.addState(EMPTY_STATE_SET , drawable);
        }else{
            pressedDrawable = drawable;
            Drawable[] layers = {pressedDrawable};
            pressedLayerDrawable = new LayerDrawable(layers);
            stateListDrawable = new StateListDrawable();
            if(AddUnable)
                stateListDrawable.addState(new int[] {-android.R.attr.state_enabled} ,
                        getContext().getResources().getDrawable(ResourceIds.DrawableRes.bg_btn_disable));
            stateListDrawable.addState(EMPTY_STATE_SET , pressedLayerDrawable);
        }
        ViewUtils.setBackground(this, stateListDrawable);
    }

    // 取得內建的 Height
    public int getResourceHeight() {
        // A positive resource id is resolved to pixels through the theme; otherwise the method
        // gives 0.
        if (mHelper.mResourceIDHeight > 0) {
            return ThemeManager.getInstance().getDimensionPixels(mHelper.mResourceIDHeight);
        }
        return 0;
    }

    public int getResourceFontSize() {
        // Returns 0 for a font size that is unset or negative.
        if (mFontSize <= 0) {
            return 0;
        }
        return mFontSize;
    }
}
