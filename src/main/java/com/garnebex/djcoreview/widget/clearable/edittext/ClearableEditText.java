/*
 * Compound widget: a RelativeLayout that inflates a layout holding an XKeyboardEditText, a clear
 * button and a search icon, configures them from styled XML attributes and the theme, and
 * registers itself as the inner field's text watcher. Every text change reaches onTextChanged,
 * which forwards it to the custom listener and shows the clear button when there is text, and
 * shows the search icon when the text is empty if that icon is enabled. Most public methods
 * delegate straight to the inner field. The IDs looked up after inflation must exist with the cast
 * types, or construction throws.
 */
package com.garnebex.djcoreview.widget.clearable.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EditTextReader;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可清除文字按鈕 EditText, 支援customColor, customFont
 * <p/>
 * callback函式:
 * - onTextChanged() 改呼叫 onEditTextChangedListener
 * - afterTextChanged(), beforeTextChanged() => {} 空函式
 */
public class ClearableEditText extends RelativeLayout implements android.text.TextWatcher {

    private static final Logger logger = LoggerFactory.getLogger(ClearableEditText.class);

    /**
     * Static, so it is fetched once for the class and shared by every instance.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected static final int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_GEN_ClearableEditTextBG;
    protected static final float DEFAULT_LINE_NUM  = 1.0f;
    protected static final int   DEFAULT_FONT_INDEX = 0;

    /**
     * Fetched in the constructor; focusAndShowKeyboard looks up its own manager instead of using
     * this one.
     */
    protected InputMethodManager mInputMethodMgr = null;

    public interface OnEditTextChangedListener {
        void onEditTextChanged(View view, CharSequence s, int start, int before, int count);
    }

    protected OnEditTextChangedListener mOnEditTextChangedListener; //自定義的edittext change listener
    protected XKeyboardEditText mEditText;
    protected ImageView mClearBtn;
    protected ImageView mSearchIcon;
    protected String mHintText;
    protected boolean mShowSearchIcon = false;

    protected int mFontIndex;
    protected float mLineNum;
    protected ColorPair mColorPair;
    protected int mInputType;

    // 為true時忽略文字變更事件
    protected boolean mIgnoreEvent = false;

    /**
     * When false, the clear button keeps whatever state setClearBtnVisible last gave it.
     */
    protected boolean mEnableClearBtn = true; // 是否在輸入記號後自動把X號顯示出來

    /**
     * Attributes are read and the array is recycled before the layout is inflated. The inner field
     * is cleared before this object registers as its watcher, so that first clear triggers no
     * onTextChanged here.
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInputMethodMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        //Read attributes specify from layout
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ClearableEditText);
        //get styleable index
        mFontIndex = array.getInteger(ResourceIds.Styleable.ClearableEditText_fontIndex, DEFAULT_FONT_INDEX);
        mLineNum   = array.getFloat(ResourceIds.Styleable.ClearableEditText_lineNum, DEFAULT_LINE_NUM);
        // The themed background color is used only when no background resource is given.
        mColorPair = mUITheme.getUiColor(array.getResourceId(ResourceIds.Styleable.ClearableEditText_colorKey, DEFAULT_COLOR_KEY));
        int resText = array.getResourceId(ResourceIds.Styleable.ClearableEditText_hintText, 0); // 直接帶入hintText字串
        // A resource ID of 0 means the attribute is absent; real IDs are positive.
        if (resText > 0) {
            mHintText = ThemeManager.getInstance().getUIText(resText); // 從資源取出多國語系字串
        }
        else {
            mHintText = "";
        }
        mInputType = array.getInt(ResourceIds.Styleable.ClearableEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
        mShowSearchIcon = array.getBoolean(ResourceIds.Styleable.ClearableEditText_showSearchIcon, false);

        // Get current style
        int editTextColor = array.getColor(ResourceIds.Styleable.ClearableEditText_editTextColor, 0);
        int hintTextColor = array.getColor(ResourceIds.Styleable.ClearableEditText_hintTextColor, 0);
        // -1 means no textSize attribute, and the theme font size stays in effect.
        int textSize      = array.getDimensionPixelSize(ResourceIds.Styleable.ClearableEditText_android_textSize, -1);
        int textStyle     = array.getInteger(ResourceIds.Styleable.ClearableEditText_android_textStyle, 0);
        String textFamily = array.hasValue(ResourceIds.Styleable.ClearableEditText_android_fontFamily) ?
                            array.getString(ResourceIds.Styleable.ClearableEditText_android_fontFamily) : "normal";

        int resBackground = array.getResourceId(ResourceIds.Styleable.ClearableEditText_background, 0);
        if (resBackground > 0) {
            setBackgroundResource(resBackground);
        } else {
            setBackgroundColor(mColorPair.background);
        }

        array.recycle();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.layout_widget_clearable_edittext, this);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_VERTICAL);
        this.setLayoutParams(params);

        this.mEditText = (XKeyboardEditText) findViewById(ResourceIds.IdRes.id_clearable_edittext);
        this.mClearBtn = (ImageView)findViewById(ResourceIds.IdRes.id_clearable_button);
        this.mSearchIcon = (ImageView) findViewById(ResourceIds.IdRes.id_search_icon);

        clearText();

        // The inner field always takes its background from this fixed key, whatever colorKey the
        // XML names.
        ColorPair defaultColor = mUITheme.getUiColor(ResourceIds.ColorIds.color_GEN_ClearableEditTextBG);
        mEditText.setBackgroundColor(defaultColor.background);

        if (this.mHintText != null) {
            mEditText.setHint(this.mHintText);
        }
        // The theme font size is applied first; a textSize attribute, if present, overrides it in
        // pixels further down.
        TextStyle style = mUITheme.getFont(mFontIndex);
        mEditText.setTextSize(style.unit, style.size);
        mEditText.setInputType(mInputType);
        mEditText.addTextChangedListener(this);
        // Long text is cut at the start, so the end of the text stays visible.
        mEditText.setEllipsize(TextUtils.TruncateAt.START);
        // initial hide the X button
        mClearBtn.setVisibility(GONE);
        if (mShowSearchIcon) {
            mSearchIcon.setVisibility(VISIBLE);
        }
        // Default clear action; setClearBtnClickListener can replace it.
        mClearBtn.setOnClickListener(new ClearClickListener(this.mEditText));
        if (editTextColor != 0) {
            mEditText.setTextColor(editTextColor);
        } else {
            mEditText.setTextColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.Black));
        }
        if (hintTextColor != 0) {
            mEditText.setHintTextColor(hintTextColor);
        }
        if (textSize != -1) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Combines the fontFamily attribute, defaulting to "normal", with the textStyle flags.
        mEditText.setTypeface(Typeface.create(textFamily, textStyle));
    }

    public void setIgnoreEvent(boolean Ignore) {
        mIgnoreEvent = Ignore;
    }

    public void setTextGravity(int gravity) {
        mEditText.setGravity(gravity);
    }

    public void setOnEditTextChangedListener(OnEditTextChangedListener listener) {
        mOnEditTextChangedListener = listener;
    }

    public void setImeOptions(int ImeOptions) {
        if (mEditText != null) {
            mEditText.setImeOptions(ImeOptions);
        }
    }

    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        mEditText.setOnKeyboardEventListener(listener);
    }

    /**
     * The container and the inner field get the same listener, so it may be called for either
     * view; the View argument tells which one.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        super.setOnFocusChangeListener(listener);
        mEditText.setOnFocusChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        mClearBtn.setEnabled(enabled);
    }

    /**
     * If mEnableClearBtn is true, the next text change overrides what is set here.
     */
    public void setClearBtnVisible(boolean visible) {
        if (visible) {
            mClearBtn.setVisibility(VISIBLE);
        } else {
            mClearBtn.setVisibility(GONE);
        }
    }

    public void setEnableClearBtn(boolean flag) {
        mEnableClearBtn = flag;
    }

    public void clearText() {
        mEditText.setText("");
    }

    /**
     * Gaining focus already makes the inner field request the keyboard; the explicit call also
     * covers a field that already had focus, where no focus change happens.
     */
    public void focusAndShowKeyboard() {
        requestInputFocus();
        InputMethodManager mngr =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mngr != null) {
            mngr.showSoftInput(mEditText, 0);
        }
    }

    public void requestInputFocus() {
        mEditText.requestFocus();
    }

    public void clearInputFocus() {
        mEditText.clearFocus();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public XKeyboardEditText getEditText() {
        return mEditText;
    }

    /**
     * Returns "" when the reader gives null.
     */
    public String getT_ext() {
        Editable text = EditTextReader.readText(mEditText);
        if (text != null) {
            return text.toString();
        }
        return "";
    }

    public int getFontIndex() {
        return mFontIndex;
    }

    public void setHintTextKey(int text_resource_id) {
        setHint(mUITheme.getUIText(text_resource_id));
    }

    public void setHint(String hintText) {
        mEditText.setHint(hintText);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }


    /**
     * 變更字型TextStyle
     *
     * @param style bold, italic, bold_italic
     */
    public void setTextStyle(int style) {
        // A null typeface makes TextView use the default family for the style, so a fontFamily
        // from XML is dropped.
        mEditText.setTypeface(null, style);
    }

    /**
     * Also overrides any pixel textSize taken from XML.
     */
    public void setFontIndex(int index) {
        mFontIndex = index;
        TextStyle style = mUITheme.getFont(index);
        mEditText.setTextSize(style.unit, style.size);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        mEditText.setHintTextColor(color);
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);

    }

    /**
     * Null is ignored. Watchers added here are not affected by mIgnoreEvent.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            mEditText.addTextChangedListener(textWatcher);
        }
    }
    public void removeTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            mEditText.removeTextChangedListener(textWatcher);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    /**
     * Only the inner field gets the key listener; the container keeps none.
     */
    @Override
    public void setOnKeyListener(OnKeyListener keyListener) {
        mEditText.setOnKeyListener(keyListener);
    }

    /**
     * Null is ignored, so the default clear action cannot be removed this way.
     */
    public void setClearBtnClickListener(OnClickListener listener) {
        if (listener != null) {
            mClearBtn.setOnClickListener(listener);
        }
    }

    public void selectAllText() {
        mEditText.selectAll();
    }

    /**
     * Resets the typeface to the default, dropping the family and style set from XML.
     */
    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
        mEditText.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Visibility is only changed when it differs from the wanted state. The search icon is left
     * alone unless mShowSearchIcon is set.
     */
    public void updateClearButton(boolean hasText) {
        if (hasText) {

            //clear button
            if (mClearBtn.getVisibility() != VISIBLE) {
                mClearBtn.setVisibility(VISIBLE);
            }

            //icon button -> hide search icon
            if (mShowSearchIcon && (mSearchIcon.getVisibility() == VISIBLE)) {
                mSearchIcon.setVisibility(GONE);
            }

        } else {

            //clear button
            if (mClearBtn.getVisibility() == VISIBLE) {
                mClearBtn.setVisibility(GONE);
            }

            //icon button -> show search icon
            if (mShowSearchIcon && (mSearchIcon.getVisibility() != VISIBLE)) {
                mSearchIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,int count) {
        if (mIgnoreEvent == false) {
            if (this.mClearBtn != null) {

                // The listener receives this container, not the inner field, as the view.
                if (mOnEditTextChangedListener != null) {
                    mOnEditTextChangedListener.onEditTextChanged(this, s, start, before, count);
                }

                if (mEnableClearBtn) {
                    // Typing "a" (length 1) shows the button; deleting back to "" (length 0) hides
                    // it again.
                    if (s.length() > 0) {
                        updateClearButton(true);
                    } else {
                        updateClearButton(false);
                    }
                }
            }
        }
    }
    public void setEditTextOnTouchListener(OnTouchListener listener) {
        mEditText.setOnTouchListener(listener);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
