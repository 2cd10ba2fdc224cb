/*
 * A compound search field that lays a tappable display text over an editable field. It adds a
 * search dock, an extra button, a drop-down button, a progress bar and a settle-state badge.
 * setEditMode switches between the two layers, and setSettleState restyles the display layer's
 * background, badge and text color. The inner edit field's text, editor-action and focus callbacks
 * come back to this control, which passes typing and submits on to an OnEventListener. reset,
 * setText and backToNonEditText move text between the two layers and fall back to the hint when
 * nothing usable is left.
 */
package com.garnebex.djmodebilling2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.IconButton;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodebilling2.BillingResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the three listener interfaces so that initViews can register this instance on the
 * inner ClearableEditText for text, editor-action and focus events.
 */
public class BillingAutoSuggestionEditTextControl extends RelativeLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener, ClearableEditText.OnEditTextChangedListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * May stay null; every callback that reaches it checks for null first, so a listener can be
     * attached at any time after construction.
     */
    public OnEventListener mOnEventListener;

    public void setOnExtraBtnClickListener(OnExtraBtnClickListener mOnExtraBtnClickListener) {
        this.mOnExtraBtnClickListener = mOnExtraBtnClickListener;
    }

    public OnExtraBtnClickListener mOnExtraBtnClickListener;
    private ViewGroup mSearchBtnDock;
    private ViewGroup mSettleStateTextViewDock;
    private ViewGroup mExtraBtnDock;
    private XProgressBar mTextProgressBar;
    private ViewGroup mEditTextDock;
    private ClearableEditText mEditText;
    private ViewGroup mTextViewDock;
    private UIFontTextView mTextView;
    private XButton mExtraBtn;
    private IconButton mSelectDownBtn;
    /**
     * Starts empty, so until setHintText is called, reset shows an empty display text.
     */
    private String mHintText = "";
    /**
     * Last state passed to setSettleState; setEnable(true) re-applies it to restore the background
     * that disabling replaced.
     */
    private SettleState mSettleState;
    /**
     * Trimmed copy of the edit field's text, refreshed on each change only while a listener is
     * attached.
     */
    private String mKeyword;

    public BillingAutoSuggestionEditTextControl(Context context) {
        this(context, null);
    }

    public BillingAutoSuggestionEditTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(BillingResources.layout.layout_billing_widget_auto_suggestion_edittext_control, this);
        mSearchBtnDock = (ViewGroup) view.findViewById(BillingResources.id.id_select_symbol_control_search_btn_dock);
        mTextProgressBar = (XProgressBar) view.findViewById(BillingResources.id.id_select_symbol_control_text_progressbar);
        mEditTextDock = (ViewGroup) view.findViewById(BillingResources.id.id_select_symbol_control_edittext_dock);
        mEditText = (ClearableEditText) view.findViewById(BillingResources.id.id_select_symbol_control_edittext);
        mTextViewDock = (ViewGroup) view.findViewById(BillingResources.id.id_select_symbol_control_text_dock);

        mTextView = (UIFontTextView) view.findViewById(BillingResources.id.id_select_symbol_control_text);
        mSelectDownBtn = (IconButton) view.findViewById(BillingResources.id.id_btn_select_down);
        mExtraBtnDock = (ViewGroup) view.findViewById(BillingResources.id.id_select_symbol_control_extra_btn_dock);
        mExtraBtn = (XButton) view.findViewById(BillingResources.id.id_select_symbol_control_extra_btn);
        mSettleStateTextViewDock = (ViewGroup) view.findViewById(BillingResources.id.id_select_symbol_control_settle_text_dock);

        // Starts with the progress bar hidden and a Normal settle look. The disabled text color is
        // used because the display text is still empty.
        setProgressVisible(false);
        setSettleState(true, SettleState.Normal);

        // The listener is read when the click happens, not when it is registered, so
        // setOnEventListener can be called later.
        mSearchBtnDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onSearchClick();
                }
            }
        });

        mExtraBtnDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnExtraBtnClickListener != null) {
                    mOnExtraBtnClickListener.onExtraBtnClick();
                }
            }
        });

        // Tapping the display text enters edit mode: the text layer becomes INVISIBLE and the edit
        // field requests focus.
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        mEditText.getEditText().setTypeface(null, Typeface.BOLD);
        mEditText.setOnEditorActionListener(this);
        mEditText.setOnEditTextChangedListener(this);
        mEditText.setOnFocusChangeListener(this);

        mEditText.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.text_color_auto_suggestion_edittext_control_clearable_edit_text));

        mSelectDownBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onSelectDownClick();
                }
            }
        });

    }

    public void setTextColor(int color) {
    }

    /**
     * The disable flag only picks the text color; the background and badge depend on state alone.
     * The badge dock is emptied before a new badge is added, so it never holds more than one. If
     * TradeViewHelper returns null for a state, no badge is shown.
     */
    public void setSettleState(boolean disable, SettleState state) {
        mSettleState = state;
        Drawable bg = TradeViewHelper.settleBackground(getContext(), state, BillingResources.color.color_xnumberpicker_button_enable_color);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTextViewDock.setBackground(bg);
        } else {
            mTextViewDock.setBackgroundDrawable(bg);
        }
        TextView settleTextView = TradeViewHelper.settleView(getContext(), state);
        mSettleStateTextViewDock.removeAllViews();
        if (settleTextView != null)
            mSettleStateTextViewDock.addView(settleTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateTextColor(disable, state);
        logger.debug("updateSettleTextViewDock, settle={}", state);
    }

    /**
     * Disabled wins over any state. Otherwise ExtendTrading, StopTrading and SimulateTrading4
     * share the settle color and every other state gets the enable color. For example, (false,
     * StopTrading) gives the settle color and (true, StopTrading) gives the disable color.
     */
    private void updateTextColor(boolean disable, SettleState settleState) {
        // 輸入區文字顏色設定
        if (disable) {
            mTextView.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.tradebar_sell_button_hint_text_color_disable));
        } else {
            switch (settleState) {
                case ExtendTrading:
                case StopTrading:
                case SimulateTrading4:
                    mTextView.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.tradebar_sell_button_hint_text_color_settle));
                    break;
                default:
                    mTextView.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.tradebar_sell_button_hint_text_color_enable));
                    break;

            }
        }
    }

    /**
     * Disabling only swaps the background and leaves the text color as it was. Enabling calls
     * setSettleState(false, mSettleState), which restores both the background and the badge.
     */
    public void setEnable(boolean enable) {
        mTextViewDock.setEnabled(enable);
        mTextView.setEnabled(enable);
        if (enable) {
            setSettleState(false, mSettleState);
        } else {
            Drawable bg = ViewUtils.getDrawable(getContext(), BillingResources.drawable.bg_widget_xnumberpicker_text_disable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTextViewDock.setBackground(bg);
            } else {
                mTextViewDock.setBackgroundDrawable(bg);
            }
        }

        mSearchBtnDock.setEnabled(enable);
        mExtraBtnDock.setEnabled(enable);
        mSelectDownBtn.setEnabled(enable);

    }

    /**
     * Hidden uses GONE, so the dock gives up its layout space. The visibility check skips
     * redundant calls that would change nothing.
     */
    public void setSearchBtnHidden(boolean hidden) {
        if (hidden) {
            if (mSearchBtnDock.getVisibility() == VISIBLE)
                mSearchBtnDock.setVisibility(GONE);
        } else {
            if (mSearchBtnDock.getVisibility() != VISIBLE)
                mSearchBtnDock.setVisibility(VISIBLE);
        }
    }

    public void setSelectDownBtnHidden(boolean hidden) {
        if (hidden) {
            if (mSelectDownBtn.getVisibility() == VISIBLE)
                mSelectDownBtn.setVisibility(GONE);
        } else {
            if (mSelectDownBtn.getVisibility() != VISIBLE)
                mSelectDownBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Inverse sense to the two hide setters: true shows the extra-button dock, false removes it
     * with GONE.
     */
    public void setExtraBtnVisible(boolean visible) {
        if (visible) {
            if (mExtraBtnDock.getVisibility() != VISIBLE)
                mExtraBtnDock.setVisibility(VISIBLE);
        } else {
            if (mExtraBtnDock.getVisibility() == VISIBLE)
                mExtraBtnDock.setVisibility(GONE);
        }
    }

    public void setImeOptions(int imeOptions) {
        mEditText.getEditText().setImeOptions(imeOptions);
    }

    /**
     * A null text is ignored, so the button keeps its previous label.
     */
    public void setExtraBtnText(String text) {
        if (text != null) {
            mExtraBtn.setText(text);
        }
    }

    public ClearableEditText getEditText() {
        return mEditText;
    }

    public UIFontTextView getText() {
        return mTextView;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.mOnEventListener = listener;
    }

    public void setOnEdittextKeyboardEventListener(XKeyboardEditText.OnKeyboardEventListener listener) {
        this.mEditText.setOnEdittextKeyboardEventListener(listener);
    }

    /**
     * Null or empty text behaves like reset(). Otherwise the control returns to the display layer,
     * which resets the settle state to Normal. The text is then shown in the enabled Normal color.
     */
    public void setText(String text) {
        if (DjHelper.isNullOrEmpty(text)) {
            reset();
        } else {
            setEditMode(true);
            mTextView.setText(text);
            updateTextColor(false, SettleState.Normal);
        }
    }

    /**
     * Copies the shown text back into the edit field without its trailing name part. For example,
     * "AB12 Apple" becomes "AB12". An empty display, or one that strips down to exactly the hint,
     * resets the control instead.
     */
    public void backToNonEditText() {
        setEditMode(true);
        String text = DjHelper.isNullOrEmpty(mTextView.getText().toString()) ? mHintText : stripSuggestion(mTextView.getText().toString());
        logger.debug("backToNonEditText, text={}", text);
        if (text.equals(mHintText)) {
            reset();
        } else {
            mEditText.setText(text);
        }
    }


    /**
     * 商品搜尋的Auto Suggestion 存在格式: "代號 名稱" 中間有空白字元,
     * 當需要"轉回為文字"模式時, 需要 ignore 空白字元及之後的字元
     */
    private String stripSuggestion(String text) {
        // Cuts at the last space, so a value with several spaces keeps all but the last word. For
        // example, "A B C" gives "A B", and a value with no space is kept whole.
        if (!DjHelper.isNullOrEmpty(text)) {
            int index = text.lastIndexOf(" ");
            if (index != -1) {
                text = text.substring(0, index);
            }
        }
        // A value equal to the hint, ignoring case, counts as no input and comes back as "".
        return (text.compareToIgnoreCase(mHintText) == 0) ? "" : text;
    }

    public void setHintText(String text) {
        mHintText = text;
    }

    public void setEditTextString(String text) {
        mEditText.setText(text);
    }

    /**
     * Also clears the edit field, so after reset both layers show only the hint and the progress
     * bar is hidden.
     */
    public void reset() {
        setEditMode(true);
        mEditText.clearText();
        mTextView.setText(mHintText);
        setSettleState(true, SettleState.Normal);
        setProgressVisible(false);
    }

    /**
     * true means the display (non-edit) mode and false means edit mode. The listener receives the
     * negation, so onEditModeChanged(true) means editing has started.
     */
    private void setEditMode(boolean nvm) {
        if (nvm) {// switch to non-edit (text) mode
            // Here disable=true selects the disabled hint color and false the enabled color. Both
            // calls also reset the settle state to Normal and drop any badge.
            if (mTextView.getText().equals(mHintText))
                setSettleState(true, SettleState.Normal);
            else
                setSettleState(false, SettleState.Normal); // 根據目前狀態 updateBackground

            if (mTextViewDock.getVisibility() != VISIBLE)
                mTextViewDock.setVisibility(VISIBLE);
            mEditText.clearFocus();
        } else {
            // INVISIBLE rather than GONE keeps the layer's space in the RelativeLayout, so the
            // layout does not shift while editing.
            if (mTextViewDock.getVisibility() == VISIBLE)
                mTextViewDock.setVisibility(INVISIBLE);
            mEditText.requestFocus();
        }

        if (mOnEventListener != null) {
            mOnEventListener.onEditModeChanged(!nvm);
        }
    }

    /**
     * Hiding uses INVISIBLE, so showing or hiding the spinner never resizes the control.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            if (mTextProgressBar.getVisibility() != VISIBLE)
                mTextProgressBar.setVisibility(VISIBLE);
        } else {
            if (mTextProgressBar.getVisibility() == VISIBLE)
                mTextProgressBar.setVisibility(INVISIBLE);
        }
    }

    /****
     * EditText events
     ***/
    @Override
    public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
        // start, before and count describe the raw edit, while the keyword passed with them is
        // trimmed. Offsets can therefore run past the keyword's length when the text has leading
        // or trailing spaces.
        if (mOnEventListener != null) {
            mKeyword = mEditText.getT_ext().trim();
            mOnEventListener.onTextChanged(mKeyword, start, before, count);
        }
    }

    /**
     * Done, Go, Search and IME_NULL (the hardware Enter key) are all consumed by returning true,
     * even when no listener is set. A hardware key sends both DOWN and UP, so onSubmit fires only
     * on DOWN or when the event is null, as it is for soft-keyboard actions. The untrimmed text is
     * submitted.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = v.getText().toString();
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (mOnEventListener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                mOnEventListener.onSubmit(text);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        logger.debug("onFocusChange, hasFocus={}", hasFocus);
    }

    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mEditText, 0);
            }
        }
    };

    private void setKeyboardVisibility(boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * onTextChanged gets the trimmed keyword. onEditModeChanged gets true on entering edit mode
     * and false on returning to the display text.
     */
    public interface OnEventListener {
        void onSubmit(String text);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onSearchClick();

        void onSelectDownClick();

        void onEditModeChanged(boolean isEdit);
    }

    /**
     * Fired from the extra-button dock's click handler. It is kept separate from OnEventListener
     * and is set through setOnExtraBtnClickListener.
     */
    public interface OnExtraBtnClickListener {
        void onExtraBtnClick();
    }
}
