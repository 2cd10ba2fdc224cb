/*
 * Builds a search box with two states: an input state, where the clearable edit text has keyboard
 * focus and the display dock is hidden, and a display state, where the chosen text appears in a
 * single-line or multi-line view next to a settle-state icon. Clicking either display view
 * switches to input. A keyboard submit, or the controller's mask animation ending with the mask
 * hidden, switches back to display through setEditMode(true). Typing, submit, search, select-down,
 * focus and mode changes go to one SuggestionEventListener; without one, submit, search and
 * mask-end handling do nothing. The stored settle state and the hint decide the colors of both
 * display views, and resetState restores the hint.
 */
package com.garnebex.djcoreview.widget.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.IconButton;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite row whose children all come from one inflated layout; each view field is set once in
 * initViews, and the public setters use them without null checks.
 */
public class AutoSuggestionEditTextControl extends LinearLayout {

    public static final Logger logger = LoggerFactory.getLogger(AutoSuggestionEditTextControl.class);

    private ViewGroup mSearchBtnDock;
    private XProgressBar mTextProgressBar;
    private ClearableEditText mEditText;
    private ViewGroup mTextViewDock;
    private UIFontTextView mTextView;
    private XButton mExtraBtn;
    private ViewGroup mExtraBtnDock;
    private ViewGroup mSettleStateTextViewDock;
    private IconButton mSelectDownBtn;
    private FieldTextView mMultipleLineTextView;
    /**
     * Focus target used to pull focus off the edit text; setEditMode(true), requestCatcherFocus
     * and a mask click all send focus here.
     */
    private View mFocusCatcher;
    /**
     * Model that mMultipleLineTextView draws after setField; its text and color are changed on
     * this object, and then the view is invalidated, instead of being set on the view.
     */
    private MultipleLineTextField mMultipleLineTextField = new MultipleLineTextField();

    /**
     * Only stored by setHintText, so a new hint shows up after the next resetState or an empty
     * setText.
     */
    private String mHintText = "";

    /**
     * May stay null; every forwarding listener checks it before calling.
     */
    private SuggestionEventListener mOnEventListener;
    private ExtraBtnClickListener mOnExtraBtnClickListener;

    // 交易狀態
    private SettleState mSettleState;
    /**
     * Created in the field initializer, so it exists before initViews runs; the controller gets it
     * through the getter and calls back into this control.
     */
    private AutoSuggestionEditTextController.SuggestionEventListener mAutoSuggestionEditTextControllerEventListener = createControllerEventListener();
    /**
     * Holds what setEditTextString last stored, not the live edit text; setEnabled reads it to
     * choose colors, and resetState empties it.
     */
    private String mEditTextTextCache = "";

    public AutoSuggestionEditTextControl(Context context) {
        this(context, null);
    }

    public AutoSuggestionEditTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and looks up every child, then applies the defaults:
     * hidden progress bar, Normal settle icon with editable colors, the hint in the multi-line
     * view, and all listeners. The lookups must follow the inflate and the defaults must follow
     * the lookups, because each default call uses those fields.
     */
    private void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.layout_widget_auto_suggestion_edittext_control, this);

        setOrientation(HORIZONTAL);

        setBackgroundResource(R.drawable.bg_auto_suggestion_edit_text_dock);

        // 查詢按鈕Dock
        mSearchBtnDock = (ViewGroup) findViewById(R.id.id_select_symbol_control_search_btn_dock);

        // 搜尋時候的ProgressBar
        mTextProgressBar = (XProgressBar) findViewById(R.id.id_select_symbol_control_text_progressbar);

        // EditText
        mEditText = (ClearableEditText) findViewById(R.id.id_select_symbol_control_edittext);

        // TextView
        mTextViewDock = (ViewGroup) findViewById(R.id.id_select_symbol_control_text_dock);
        mTextView = (UIFontTextView) findViewById(R.id.id_select_symbol_control_text);

        // 下拉Button
        mSelectDownBtn = (IconButton) findViewById(R.id.id_btn_select_down);

        // Extra Btn
        mExtraBtnDock = (ViewGroup) findViewById(R.id.id_select_symbol_control_extra_btn_dock);
        mExtraBtn = (XButton) findViewById(R.id.id_select_symbol_control_extra_btn);

        // 交易狀態TextView
        mSettleStateTextViewDock = (ViewGroup) findViewById(R.id.id_select_symbol_control_settle_text_dock);

        // 多行顯示TextView
        mMultipleLineTextView = (FieldTextView) findViewById(R.id.id_select_symbol_control_multipleline_text);

        // FocusCatcher
        mFocusCatcher = findViewById(R.id.id_select_symbol_control_focus_catcher);

        // 預設一進來不顯示Search Button旁的進度條
        setProgressBarVisible(false);
        // 預設一進來顯示交易狀態Icon
        updateSettleState(true, SettleState.Normal);

        mSearchBtnDock.setOnClickListener(createSearchClickListener());

        // Extra Btn
        mExtraBtnDock.setOnClickListener(createExtraBtnClickListener());

        // Text click
        mTextView.setOnClickListener(createTextClickListener());

        // SelectDown Btn
        mSelectDownBtn.setOnClickListener(createSelectDownClickListener());

        // Multiple Line Text
        mMultipleLineTextView.setField(mMultipleLineTextField);

        // 初始化多行文字
        mMultipleLineTextView.setTextSize(ThemeManager.getInstance().getDimensionPixels(R.dimen.dimen_size_text_18sp));
        // Starts in the disabled hint color, the same as the editable state, because the control
        // opens showing the hint.
        setMultipleLineTextColor(R.color.tradebar_sell_button_hint_text_color_disable);
        setMultipleLineText(ThemeManager.getInstance().getUIText(R.string.string_auto_suggestion_edit_text_hint));
        mMultipleLineTextView.setOnClickListener(createMultipleLineClickListener());

        // 輸入搜尋字串的EditText
        mEditText.getEditText().setTypeface(null, Typeface.BOLD);


        // 初始化EditText的Search Event
        mEditText.setOnEditorActionListener(createEditorActionListener());

        // 處理TextChanged事件
        mEditText.setOnEditTextChangedListener(createTextChangedListener());

        // Focus also drives the clear button and the enabled state of the edit view; see
        // createFocusChangeListener.
        mEditText.setOnFocusChangeListener(createFocusChangeListener());

        mEditText.setTextColor(ViewUtils.getColor(getContext(), R.color.text_color_auto_suggestion_edittext_control_clearable_edit_text));
    }

    /**
     * Besides enabling the children, recolors the display for the stored settle state. Disabling
     * leaves the icon and colors untouched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // 下半部
        ViewUtils.setViewEnabled(mTextViewDock, enabled);
        if (enabled) {
            // Example: after resetState the cache is empty, so a StopTrading state still gets the
            // hint color; after setEditTextString with some text, the same state gets the settle
            // color.
            if (mEditText != null && DjHelper.isNullOrEmpty(mEditTextTextCache)) {
                updateSettleState(true, mSettleState);
            } else {
                updateSettleState(false, mSettleState);
            }
        }

        ViewUtils.setViewEnabled(mSearchBtnDock, enabled);
        ViewUtils.setViewEnabled(mExtraBtnDock, enabled);
        mSelectDownBtn.setEnabled(enabled);
    }

    /**
     * Records the state and swaps in its icon; editable true gives hint colors whatever the state.
     * setEditMode and resetState pass Normal, so they overwrite any state stored earlier.
     */
    public void updateSettleState(boolean editable, SettleState settle) {
        mSettleState = settle;

        // 顯示交易狀態Icon
        TextView settleView = TradeViewHelper.settleView(getContext(), settle);
        // Cleared first so the dock holds at most one icon; a state that yields no icon view
        // leaves the dock empty.
        mSettleStateTextViewDock.removeAllViews();
        if (settleView != null) {
            mSettleStateTextViewDock.addView(settleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 更新文字顏色
        updateTextColors(editable, settle);

        logger.debug("updateSettleTextViewDock, settle={}", settle);
    }

    /**
     * Colors both display views together. Editable always uses the disabled hint color; otherwise
     * StopTrading, ExtendTrading and SimulateTrading4 get the settle color and every other state
     * gets the enabled color. Example: editable false with Normal gives the enabled color, which
     * setText depends on.
     */
    private void updateTextColors(boolean editable, SettleState settle) {
        if (editable) {
            mTextView.setTextColor(ViewUtils.getColor(getContext(), R.color.tradebar_sell_button_hint_text_color_disable));
            setMultipleLineTextColor(R.color.tradebar_sell_button_hint_text_color_disable);
        } else {
            switch (settle) {
                case StopTrading:
                case ExtendTrading:
                case SimulateTrading4:
                    mTextView.setTextColor(ViewUtils.getColor(getContext(), R.color.tradebar_sell_button_hint_text_color_settle));
                    setMultipleLineTextColor(R.color.tradebar_sell_button_hint_text_color_settle);
                    break;
                default:
                    mTextView.setTextColor(ViewUtils.getColor(getContext(), R.color.tradebar_sell_button_hint_text_color_enable));
                    setMultipleLineTextColor(R.color.tradebar_sell_button_hint_text_color_enable);
                    break;
            }
        }
    }

    // true: 隱藏查詢按鈕；false: 顯示
    public void setSearchButtonVisible(boolean hidden) {
        // GONE takes the dock out of the layout. When hiding, an INVISIBLE dock is left as it is;
        // when showing, any non-VISIBLE dock becomes VISIBLE.
        if (hidden) {
            if (mSearchBtnDock.getVisibility() == VISIBLE) {
                mSearchBtnDock.setVisibility(GONE);
            }
        } else {
            if (mSearchBtnDock.getVisibility() != VISIBLE) {
                mSearchBtnDock.setVisibility(VISIBLE);
            }
        }
    }

    // 顯示/不顯示下拉按鈕 (true: 隱藏；false: 顯示)
    public void setSelectDownButtonVisible(boolean hidden) {
        if (hidden) {
            if (mSelectDownBtn.getVisibility() == VISIBLE) {
                mSelectDownBtn.setVisibility(GONE);
            }
        } else {
            if (mSelectDownBtn.getVisibility() != VISIBLE) {
                mSelectDownBtn.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Unlike the two methods above, true shows the dock here.
     */
    public void setExtraBtnVisible(boolean visible) {
        if (visible) {
            if (mExtraBtnDock.getVisibility() != VISIBLE) {
                mExtraBtnDock.setVisibility(VISIBLE);
            }
        } else {
            if (mExtraBtnDock.getVisibility() == VISIBLE) {
                mExtraBtnDock.setVisibility(GONE);
            }
        }
    }

    public void setExtraBtnText(String buttonText) {
        // A null text is ignored and the previous label stays.
        if (buttonText != null) {
            mExtraBtn.setText(buttonText);
        }
    }

    /**
     * Afterward exactly one of the single-line and multi-line views is VISIBLE and the other is
     * GONE; both keep receiving text and colors, so switching shows the current content.
     */
    public void setMultipleLineMode(boolean multipleLineMode) {
        if (multipleLineMode) {
            if (mTextView.getVisibility() != GONE) {
                mTextView.setVisibility(GONE);
            }

            if (mMultipleLineTextView.getVisibility() != VISIBLE) {
                mMultipleLineTextView.setVisibility(VISIBLE);
            }
        } else {
            if (mTextView.getVisibility() != VISIBLE) {
                mTextView.setVisibility(VISIBLE);
            }

            if (mMultipleLineTextView.getVisibility() != GONE) {
                mMultipleLineTextView.setVisibility(GONE);
            }
        }

    }

    public void setTextViewColor(int colorKey) {
        mTextView.setColorByColorKey(colorKey);
    }

    public void setTextViewFontIndex(int fontIndex) {
        mTextView.setUIFont(fontIndex);
    }

    public void setTextViewClickable(boolean clickable) {
        mTextView.setClickable(clickable);
    }

    public void setTextViewGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    /**
     * Only the IME_NULL, DONE, GO and SEARCH action ids make the editor listener submit; any other
     * option falls through to default handling.
     */
    public void setImeOptions(int imeOptions) {
        mEditText.getEditText().setImeOptions(imeOptions);
    }

    public ClearableEditText getEditText() {
        return mEditText;
    }

    /**
     * Changes only the cache that setEnabled reads; the edit text itself keeps its contents, so
     * getEditTextString does not return this value. Null is stored as an empty string.
     */
    public void setEditTextString(String text) {
        mEditTextTextCache = text == null ? "" : text;
    }

    /**
     * Reads the live edit text, separate from the cache written by setEditTextString.
     */
    public String getEditTextString() {
        return mEditText.getT_ext();
    }

    public void setEditTextFontIndex(int fontIndex) {
        mEditText.setFontIndex(fontIndex);
    }

    /**
     * Called when leaving input and on mask clicks, to move focus from the edit text to the
     * catcher view.
     */
    public void requestCatcherFocus() {
        mFocusCatcher.requestFocus();
    }

    // listeners
    public void setOnEventListener(SuggestionEventListener listener) {
        mOnEventListener = listener;
    }

    public void setOnExtraBtnClickListener(ExtraBtnClickListener listener) {
        mOnExtraBtnClickListener = listener;
    }

    public void setOnEditTextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        mEditText.setOnEdittextKeyboardEventListener(listener);
    }

    /**
     * Null or empty text resets the whole control to the hint. Any other text goes to both display
     * views with enabled colors, while the settle icon and the stored state are left as they are.
     */
    public void setText(String text) {
        if (DjHelper.isNullOrEmpty(text)) {
            resetState();
        } else {
            mTextView.setText(text);
            setMultipleLineText(text);
            updateTextColors(false, SettleState.Normal);
        }
    }

    /**
     * Empty display text falls back to the hint, which resets the control; otherwise the
     * suggestion part is extracted from the display text and compared with the hint.
     */
    public void backToNonEditText() {

        // 轉換回不能搜尋的狀態
        String text;
        if (DjHelper.isNullOrEmpty(mTextView.getText().toString())) {
            text = mHintText;
        } else {
            text = extractSuggestion(mTextView.getText().toString());
        }

        logger.debug("backToNonEditText, text={}", text);

        if (text.equals(mHintText)) {
            resetState();
        }

    }

    public void setHintText(String hintText) {
        mHintText = hintText;
    }

    /**
     * Restores the startup state: edit text and cache emptied, hint on both display views, Normal
     * icon with editable colors, and the progress bar hidden.
     */
    public void resetState() {
        mEditText.clearText();
        mEditTextTextCache = "";
        mTextView.setText(mHintText);
        setMultipleLineText(mHintText);
        updateSettleState(true, SettleState.Normal);
        setProgressBarVisible(false);

    }

    /**
     * Hides with INVISIBLE rather than GONE, so the bar keeps its space in the layout while no
     * search is running.
     */
    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            if (mTextProgressBar.getVisibility() != VISIBLE) {
                mTextProgressBar.setVisibility(VISIBLE);
            }
        } else {
            if (mTextProgressBar.getVisibility() == VISIBLE) {
                mTextProgressBar.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Returns the single instance created at construction; the controller calls its two methods.
     */
    public AutoSuggestionEditTextController.SuggestionEventListener getAutoSuggestionEditTextControllerEventListener() {
        return mAutoSuggestionEditTextControllerEventListener;
    }

    public void setSearchButtonBackgroundResource(int resId) {
        if (mSearchBtnDock != null) {
            mSearchBtnDock.setBackgroundResource(resId);
        }
    }

    public void setSearchButtonBackground(Drawable drawable) {
        if (mSearchBtnDock != null) {
            mSearchBtnDock.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 簡單模擬點擊Mode A 或 B 的文字
     */
    public void clickDisplayText() {
        // Both display click listeners call setEditMode(false), so a simulated click switches to
        // input. The single-line view wins when it is visible.
        if (mTextView == null || mTextViewDock == null) {
            return;
        }

        // While input mode has hidden the dock, a simulated click does nothing.
        if (mTextViewDock.getVisibility() != VISIBLE) {
            return;
        }

        if (mTextView.getVisibility() == VISIBLE) {
            mTextView.callOnClick();
        } else if (mMultipleLineTextView.getVisibility() == VISIBLE) {
            mMultipleLineTextView.callOnClick();
        }
    }


    // ======================================================================
    // inner classes
    // ======================================================================
    public interface SuggestionEventListener {
        /**
         * onTextChanged receives the trimmed full text, onEditorSubmit the trimmed content, and
         * onEditModeChanged the controller's mask flag as is.
         */
        void	onTextChanged(CharSequence s, int start, int before, int count);
        void    onEditorSubmit(String content);
        void 	onSearchClick();
        void	onFocusChanged(boolean hasFocus);
        void	onEditModeChanged(boolean isUseMode);
        void    onSelectDownClick();
    }

    /**
     * Fired by clicks on the extra button's dock.
     */
    public interface ExtraBtnClickListener {
        void    onExtraBtnClick();
    }


    // ======================================================================
    // private methods
    // ======================================================================
    private void setEditMode(boolean isEditMode) {
        // True shows the display dock and moves focus to the catcher; false hides that dock and
        // gives the edit text input focus. Display clicks pass false, while submit and mask end
        // pass true.
        if (isEditMode) {

            // 修正轉換交易狀態
            if (mTextView.getText().equals(mHintText)) {
                // A display still showing the hint keeps the hint colors, and any chosen text gets
                // the enabled color; the stored state becomes Normal in both cases.
                updateSettleState(true, SettleState.Normal);
            } else {
                updateSettleState(false, SettleState.Normal);
            }
            // Emptied on both paths, so leftover typing never shows on the next input.
            mEditText.clearText();

            // Show下半部
            mTextViewDock.setVisibility(VISIBLE);
            requestCatcherFocus();
        } else {
            // Enabled before focus is requested, since a disabled view does not take input.
            mEditText.getEditText().setEnabled(true);


            // Hide下半部
            mTextViewDock.setVisibility(INVISIBLE);

            mEditText.setText("");

            mEditText.requestInputFocus();
        }

    }

    /**
     * 依設定取最後一個空白之後或之前的文字；與提示文字相同時回傳空字串
     */
    private String extractSuggestion(String s) {
        // With a space, the new mode keeps what follows the last space and the old mode keeps what
        // comes before it; without a space the text stays whole. Example: "AB 12" gives "12" or
        // "AB", and "AB " gives an empty string in the new mode.
        if (!DjHelper.isNullOrEmpty(s)) {
            int index = s.lastIndexOf(" ");
            if (index != -1) {
                if (AppConfig.mIsNewAutoSuggestionEditText) {
                    s = s.substring(index + 1);
                } else {
                    s = s.substring(0, index);
                }
            }
        }

        // Case is ignored, so a suggestion that matches the hint in any case counts as no
        // suggestion.
        if (s.compareToIgnoreCase(mHintText) == 0) {
            s = "";
        }

        return s;
    }

    /**
     * Changes go through the field model, and invalidate makes the view redraw with them.
     */
    private void setMultipleLineTextColor(int colorKey) {
        mMultipleLineTextField.setOptionalColor(colorKey);
        mMultipleLineTextView.invalidate();
    }

    private void setMultipleLineText(String text) {
        mMultipleLineTextField.value = text;
        mMultipleLineTextView.invalidate();
    }


    // ======================================================================
    // click listeners
    // ======================================================================

    /**
     * Search Button click
     */
    private OnClickListener createSearchClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click does nothing, not even hiding the keyboard.
                if (mOnEventListener != null) {

                    // 先把Keyboard收起來
                    InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed before the callback, using the window token of the
                    // inner edit text.
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEditText.getEditText().getWindowToken(), 0);
                    }
                    mOnEventListener.onSearchClick();
                }
            }
        };
    }

    private OnClickListener createExtraBtnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnExtraBtnClickListener != null) {
                    mOnExtraBtnClickListener.onExtraBtnClick();
                }
            }
        };
    }

    /**
     * 按下Mode A
     */
    private OnClickListener createTextClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either display view click enters input: the dock hides and the edit text takes
                // focus.
                setEditMode(false);

            }
        };
    }

    /**
     * 按下Mode B
     */
    private OnClickListener createMultipleLineClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);

            }
        };
    }

    /**
     * 按下下拉鍵
     */
    private OnClickListener createSelectDownClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onSelectDownClick();
                }
            }
        };
    }

    private OnFocusChangeListener createFocusChangeListener() {
        return new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The listener is told first. The clear button is then enabled only while focused
                // and shown only when focused with non-blank text, and the reporting view is
                // enabled or disabled to match focus.
                if (mOnEventListener != null) {
                    mOnEventListener.onFocusChanged(hasFocus);
                }

                mEditText.setEnableClearBtn(hasFocus);
                mEditText.updateClearButton(!DjHelper.isNullOrEmpty(mEditText.getT_ext().trim()) && hasFocus);
                view.setEnabled(hasFocus);

            }
        };
    }

    private ClearableEditText.OnEditTextChangedListener createTextChangedListener() {
        return new ClearableEditText.OnEditTextChangedListener() {
            @Override
            public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
                if (mOnEventListener != null) {
                    // Sends the whole trimmed text, not the changed slice s; start, before and
                    // count still describe the raw edit. Example: typing "a" after a leading space
                    // sends "a" with offsets counted on " a".
                    mOnEventListener.onTextChanged(mEditText.getT_ext().trim(), start, before, count);
                }
            }
        };
    }

    private TextView.OnEditorActionListener createEditorActionListener() {


        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                // Trimmed before any check, so submit receives the text without outer spaces.
                String content = view.getText().toString().trim();

                // IME_NULL covers the hardware Enter key; other action ids return false and get
                // default handling.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With no listener, these actions are still consumed, but nothing is
                    // submitted.
                    if (mOnEventListener != null) {

                        // A key press delivers a down event and an up event; the up event is
                        // swallowed, so one press submits once.
                        if (
                                (event != null && event.getAction() == KeyEvent.ACTION_UP)
                        ) {
                            return true;
                        }

                        // Mask Animation還在播放中就return
                        if (AutoSuggestionEditTextController.isShowListAnimationEnable) {
                            // While the controller's list animation flag is set, the action is
                            // consumed without submitting.
                            return true;
                        }

                        // 除了執行onEditorSubmit之外、還需要更新下方文字
                        mOnEventListener.onEditorSubmit(content);
                        // The order is fixed: notify first, then leave the edit box (cleared, focus
                        // moved away) for the display, then copy the text to it. An empty content
                        // goes through setText, which resets the whole control to the hint.
                        setEditMode(true);
                        setText(content);

                    }

                    return true;
                }

                return false;
            }
        };
    }

    private AutoSuggestionEditTextController.SuggestionEventListener createControllerEventListener() {
        return new AutoSuggestionEditTextController.SuggestionEventListener() {

            @Override
            public void onMaskAnimationEnd(boolean isShowMask1) {

                // Without a listener the mask end is ignored and the mode is not switched.
                if (mOnEventListener == null) {
                    return;
                }

                // Mask hidden: switch to the display state, then let backToNonEditText decide
                // whether to reset to the hint.
                if (!isShowMask1) {
                    setEditMode(true);

                    // 切換回：EditText→TextView顯示、Settle Icon 顯示
                    backToNonEditText();

                }
                // Reported for both outcomes, after any switch, with the mask flag passed through
                // unchanged.
                mOnEventListener.onEditModeChanged(isShowMask1);
            }

            @Override
            public void onMaskClick() {
                // 這裡是Controller裡的Mask被按下去了，都要Focus到專門用來截取Focus的View
                requestCatcherFocus();
            }

        };
    }

}
