/*
 * Builds a numeric stepper control from an inflated layout. It holds a decrease button, an
 * editable numeric field with optional front text and unit label, an increase button, a progress
 * indicator and, in the standard layout, an error message line. The buttons never change the value
 * themselves: clicks and long-press repeats go to the increase and decrease listeners, and callers
 * push results back through setCurrentValue, which stores the string and writes it to the field 50
 * ms later on the main looper. Active mode enables the children, while inactive mode clears the
 * field and turns each touch release into an OnEventCallbackListener call. Error and focus
 * highlighting share a two-bit state that picks the background of the field's parent.
 */
package com.garnebex.djcoreview.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EditTextReader;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own TextWatcher for the value field, as the click listener for that field only, and
 * as the numeric keyboard's show and hide listener.
 */
public class XNumberPicker extends LinearLayout implements TextWatcher, View.OnClickListener, NumericEditText.KeyboardEventListener {
    /**
     * While false, setFontIndex, setLineNum and EditValueTask (unless mEnableValueWithDisableState
     * is set) clear the field instead of writing mCurrentValue.
     */
    protected boolean mCurrentActiveMode;
    /**
     * When true, EditValueTask writes mCurrentValue to the field even in inactive mode instead of
     * clearing it.
     */
    protected boolean mEnableValueWithDisableState;
    protected float mButtonWidth;
    protected float mButtonHeight;
    /**
     * Layout variant. "1" selects the v1 layout with XIconButton buttons and leaves the error
     * message view unset; any other value, including the default "0", selects the standard layout.
     */
    protected final String mVer;
    protected ViewGroup mMainDock;
    /**
     * Parent of the value field, whose background shows the error and focus highlights. It is only
     * assigned when the error message view exists, so the highlight calls do nothing otherwise.
     */
    protected View mSubDock;
    protected ViewGroup mDecreaseButtonGroup;
    protected View mDecreaseButton;
    protected ViewGroup mIncreaseButtonGroup;
    protected View mIncreaseButton;
    protected NumericEditText mValueArea;
    protected TextView mUnitArea;
    protected XProgressBar mTextProgressBar;
    protected ViewGroup mTextArea;
    protected TextView mFrontTextView;
    protected TextView mErrMsgTextView;

    protected Handler mHandler;

    /**
     * Snapshots taken by the TextWatcher callbacks; hasTextChanged compares them to filter out
     * edits that leave the text unchanged.
     */
    protected String mBeforeText;
    protected String mAfterText;

    protected int mFontIndex;
    protected float mLineNum;
    protected String mUnitText;
    protected boolean mHasUnit;
    protected String mHintText;
    protected boolean mHintInEmpty;
    protected String mFrontText;
    protected boolean mHasFrontText;
    protected int mInputType;
    /**
     * Resolved color applied to the field after each edit, where -1 skips that step. Field
     * initializers run after the LinearLayout constructor, so getContext is already valid here.
     */
    protected int mTextColor = ViewUtils.getColor(this.getContext(), R.color.color_xnumberpicker_text_enable);
    /**
     * Color resource id, resolved on each use; -1 means no hint color is applied.
     */
    protected int mHintColor = -1;
    /**
     * Last value passed to setCurrentValue, or the "NaN" sentinel after construction and after
     * deactivating resets, meaning no value. In that case updateValueText leaves the field's text
     * untouched.
     */
    protected String mCurrentValue = INVALID_CURRENT_TEXT;
    /**
     * When true, the picker drives its own focus highlight from keyboard show and hide; when
     * false, the static setFocusEffect applies it instead.
     */
    protected boolean mEnableFocusEffect;

    /**
     * Long-press repeat state: a long click raises a flag, touch release or cancel clears it, and
     * each RepeatTask reposts itself every REP_DELAY (250 ms) while a flag is up.
     */
    private Handler mRepeatHandler = new Handler();
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private long REP_DELAY = 250;

    protected OnEditClickListener mEditClickListener;
    protected OnValueChangeListener mValueChangeListener;
    protected OnIncreaseClickListener mIncreaseClickListener;
    protected OnDecreaseClickListener mDecreaseClickListener;
    protected OnValueFocusChangeListener mValueFocusChangedListener;
    protected OnEventCallbackListener mOnEventCallbackListener;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Single reusable runnable that applies mCurrentValue. It is created in initHandlers, so it
     * stays null until the constructor finishes.
     */
    private EditValueTask mEdittextValueHandlerTask;

    private static final float INIT_LINE_NUM = 1.5f;
    private static final int INIT_FONT_INDEX = 0;
    private static final boolean INIT_HAS_UNIT = false;
    private static final boolean INIT_HAS_FRONT_TEXT = false;
    private static final float DEFAULT_MULTIPLE_BUTTON_WIDTH_TO_HEIGHT = 1.2f;
    /**
     * Float NaN as a string, used as the no-value sentinel for mCurrentValue.
     */
    public static final String INVALID_CURRENT_TEXT = String.valueOf(Float.NaN);

    /**
     * Bit flags combined in mSubDockBGState: 0x01 is error, 0x02 is focus, 0x03 is both.
     */
    protected static final short _SubDockBGState_Err = 0x01;
    protected static final short _SubDockBGState_Focus = 0x02;

    private Drawable _ErrSubDocBG = null;
    private Drawable _FocusSubDocBG = null;
    protected Drawable mSubDockBG = null;
    protected short mSubDockBGState = 0x00;
    /**
     * Holds one of the ERR_HINT_ constants; with 0 the error state never changes the background.
     */
    protected int mErrHintType = 0x00;
    public static final int ERR_HINT_DISABLED = 0x00;
    public static final int ERR_HINT_BORDER_ONLY = 0x01;
    public static final int ERR_HINT_WITH_MSG = 0x02;

    private ThemeManager mUITheme = ThemeManager.getInstance();


    public XNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In layout-editor mode only mVer is assigned, so no children are inflated and no handlers
        // exist.
        if (this.isInEditMode()) {
            mVer = "0";
            return;
        }

        //defines
        mCurrentActiveMode = false;
        mButtonWidth = 0;
        mButtonHeight = 0;

        //retrieve xml argument
        TypedArray _aTypedArray = context.obtainStyledAttributes(attrs, R.styleable.XNumberPicker);
        mFontIndex = _aTypedArray.getInteger(R.styleable.XNumberPicker_fontIndex, INIT_FONT_INDEX);
        mLineNum = _aTypedArray.getFloat(R.styleable.XNumberPicker_lineNum, INIT_LINE_NUM);
        // A resource id of 0 means the attribute is absent, so the hint text stays null.
        int _hintTextResId = _aTypedArray.getResourceId(R.styleable.XNumberPicker_hintText, 0);
        if (_hintTextResId > 0)
            mHintText = ThemeManager.getInstance().getUIText(_hintTextResId);
        mHintInEmpty = _aTypedArray.getBoolean(R.styleable.XNumberPicker_hintInEmpty, false);
        mInputType = _aTypedArray.getInt(R.styleable.XNumberPicker_android_inputType, InputType.TYPE_CLASS_NUMBER);
        boolean _activeMode = _aTypedArray.getBoolean(R.styleable.XNumberPicker_enablePicker, false);
        mHasUnit = _aTypedArray.getBoolean(R.styleable.XNumberPicker_hasUnit, INIT_HAS_UNIT);
        int _unitTextResId = _aTypedArray.getResourceId(R.styleable.XNumberPicker_unitText, 0);
        if (_unitTextResId > 0)
            mUnitText = ThemeManager.getInstance().getUIText(_unitTextResId);
        mHasFrontText = _aTypedArray.getBoolean(R.styleable.XNumberPicker_hasFrontText, INIT_HAS_FRONT_TEXT);
        int _frontTextResId = _aTypedArray.getResourceId(R.styleable.XNumberPicker_frontText, 0);
        if (_frontTextResId > 0)
            mFrontText = ThemeManager.getInstance().getUIText(_frontTextResId);

        String _ver = _aTypedArray.getString(R.styleable.XNumberPicker_ver);
        if (_ver != null) {
            mVer = _ver;
        } else {
            mVer = "0";
        }

        // Read as a string and accepted only when it is a single digit from 0 to 2; any other
        // value keeps ERR_HINT_DISABLED.
        String _errHT = _aTypedArray.getString(R.styleable.XNumberPicker_enableErrHint);
        if (_errHT != null && _errHT.matches("[0-2]")) {
            mErrHintType = Integer.parseInt(_errHT);
        }

        mEnableFocusEffect = _aTypedArray.getBoolean(R.styleable.XNumberPicker_focusEffect, false);

        _aTypedArray.recycle();

        // From here on the unit text is never null, so setText always receives a string.
        if (mUnitText == null) mUnitText = "";

        // initViews runs before initHandlers, so nothing in it may post the value task.
        initViews(_activeMode);
        initHandlers();
    }

    /**
     * Inflates the chosen layout into this view, looks up the children, and wires the text, click,
     * long-press and touch listeners. It ends by applying the initial active mode, which for an
     * inactive picker clears the field and hides the unit.
     */
    public void initViews(boolean activeMode) {
        // ..initial child elements
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the standard layout looks up the error message view, so setErrHintType, which
        // dereferences it, runs only in this branch.
        if ("1".equals(mVer)) {
            inflater.inflate(R.layout.layout_widget_xnumberpicker_v1, this);
        } else {
            inflater.inflate(R.layout.layout_widget_xnumberpicker, this);
            mErrMsgTextView = (TextView) findViewById(R.id.id_xnumberpicker_error_message);
            setErrHintType(mErrHintType);

        }
        mMainDock = (ViewGroup) findViewById(R.id.id_xnumberpicker_main_dock);
        mDecreaseButtonGroup = (ViewGroup) this.findViewById(R.id.id_xnumberpicker_button_decrease_group);
        mDecreaseButton = this.findViewById(R.id.id_xnumberpicker_button_decrease);
        mIncreaseButtonGroup = (ViewGroup) this.findViewById(R.id.id_xnumberpicker_button_increase_group);
        mIncreaseButton = this.findViewById(R.id.id_xnumberpicker_button_increase);
        mValueArea = (NumericEditText) this.findViewById(R.id.id_xnumberpicker_text);
        mValueArea.setOnClickListener(this);
        mValueArea.setOnKeyboardEventListener(this);

        mUnitArea = (TextView) this.findViewById(R.id.id_xnumberpicker_unit);
        mTextProgressBar = (XProgressBar) this.findViewById(R.id.id_xnumberpicker_text_progress);
        mTextArea = (ViewGroup) this.findViewById(R.id.id_xnumberpicker_text_group);
        mFrontTextView = (TextView) this.findViewById(R.id.id_xnumberpicker_front_text);

        mValueArea.addTextChangedListener(this);

        mValueArea.setInputType(mInputType);

        setValueAreaHint(mHintText);
        mFrontTextView.setText(mFrontText);
        updateFrontTextVisibility();

        mUnitArea.setText(mUnitText);

        // mCurrentActiveMode is still false here, so this clears the field; mSubDock is not yet
        // set, so the state reset does nothing.
        updateValueText(!mCurrentActiveMode);

        setFontIndex(mFontIndex);
        setLineNum(mLineNum);

        //initial buttons
        ButtonClickListener _buttonClickListener = new ButtonClickListener();
        // The button and its surrounding group share one listener that tells them apart by view
        // id, so a tap anywhere in the group counts.
        this.mDecreaseButtonGroup.setOnClickListener(_buttonClickListener);
        this.mDecreaseButton.setOnClickListener(_buttonClickListener);

        if ("1".equals(mVer)) {
            ((XIconButton)mDecreaseButton).setIcon(createIconDrawable(R.drawable.icon_down));
        } else {
            ((ImageView) this.mDecreaseButton).setImageResource(R.drawable.icon_xnumber_picker_decrease);
        }

        // Returning false leaves the long press unconsumed, so the ordinary click still fires on
        // release as well.
        mDecreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                // The first repeat runs at once, and later ones follow every 250 ms until the flag
                // is cleared.
                mRepeatHandler.post(new RepeatTask());
                return false;
            }
        });

        // Clears the repeat flag on release or cancel. Returning false keeps the normal press and
        // click handling, and the next RepeatTask run then finds no flag and stops posting.
        mDecreaseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        this.mIncreaseButtonGroup.setOnClickListener(_buttonClickListener);
        this.mIncreaseButton.setOnClickListener(_buttonClickListener);

        if ("1".equals(mVer)) {
            ( (XIconButton) this.mIncreaseButton ).setIcon( this.createIconDrawable(R.drawable.icon_up) );
        } else {
            ((ImageView) this.mIncreaseButton)
                    .setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.icon_xnumber_picker_increase));
        }

        // Same repeat scheme as the decrease button, but for increases; if both flags are up,
        // RepeatTask serves the increment.
        mIncreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                mRepeatHandler.post(new RepeatTask());
                return false;
            }
        });

        mIncreaseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        // The highlight backgrounds and the saved base background are set up only with the
        // standard layout; mSubDockBG is what clearing error and focus restores.
        if (mErrMsgTextView != null) {
            mSubDock = (View) mValueArea.getParent();
            setErrorBackgroundRes(R.drawable.bg_widget_xnumberpicker_text_error);
            setFocusBackgroundRes(R.drawable.bg_widget_xnumberpicker_text_focused);

            if (mSubDock != null) {
                mSubDockBG = mSubDock.getBackground();
            }
        }

        // Applies the XML enablePicker value; showUnitByValue true makes an active picker show the
        // unit when hasUnit is set.
        setActiveModeAndReset(activeMode, true);
    }


    /**
     * Sends the background to the main dock instead of this view, and makes the sub dock and text
     * area transparent, recording the transparent one as the new base restored after error or
     * focus. The null checks matter because the base View constructor can call this before
     * initViews has found the children.
     */
    @Override
    public void setBackground(Drawable drawable) {
        if (mMainDock != null) {
            mMainDock.setBackground(drawable);
            if (mSubDock != null) {
                mSubDock.setBackgroundResource(R.drawable.bg_transparent);
                mSubDockBG = mSubDock.getBackground();
            }
        }
        if (mTextArea != null) {
            mTextArea.setBackgroundResource(R.drawable.bg_transparent);
        }
    }

    /**
     * Apply the background to the main dock
     *
     * @param drawable The background
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (mMainDock != null) {
            mMainDock.setBackgroundDrawable(drawable);
        }
        // Unlike setBackground, this leaves the sub dock and its saved base background as they
        // are; only the text area is made transparent.
        if (mTextArea != null)
            mTextArea.setBackgroundResource(R.drawable.bg_transparent);
    }


    /**
     * Binding to the main looper makes the value task run on the UI thread whichever thread posts
     * it.
     */
    private void initHandlers() {
        mHandler = new Handler(Looper.getMainLooper());
        mEdittextValueHandlerTask = new EditValueTask();
    }

    /**
     * Builds a state list in which pressed and enabled shows the icon with the press highlight
     * layered above it, and every other state shows the bare icon. The pressed entry must be added
     * first, because a StateListDrawable uses the first matching entry and the empty set matches
     * everything.
     */
    private Drawable createIconDrawable(int resId) {
        PaintDrawable modify = PressHighlight.createHighlightDrawable();
        Drawable unit = this.getContext().getResources().getDrawable(resId);
        Drawable[] renew = {unit, modify};
        LayerDrawable st = new LayerDrawable(renew);
        StateListDrawable params = new StateListDrawable();
        params.addState(PRESSED_ENABLED_STATE_SET, st);
        params.addState(EMPTY_STATE_SET, unit);
        return params;
    }

    /**
     * INVISIBLE rather than GONE keeps the front text's space, so the layout does not shift when
     * it is toggled.
     */
    private void updateFrontTextVisibility() {
        if (mHasFrontText)
            mFrontTextView.setVisibility(VISIBLE);
        else
            mFrontTextView.setVisibility(INVISIBLE);
    }

    /**
     * Only stores the flag; the unit label changes on the next call that evaluates unit
     * visibility, such as setCurrentValue or an active-mode switch.
     */
    public void setHasUnit(boolean hasUnit) {
        this.mHasUnit = hasUnit;
    }

    public void setUnitText(String unitText) {
        this.mUnitText = unitText;
        this.mUnitArea.setText(unitText);
    }

    public void setHasFrontText(boolean hasFrontText) {
        this.mHasFrontText = hasFrontText;
        updateFrontTextVisibility();
    }

    public void setFrontText(String frontText) {
        this.mFrontText = frontText;
        this.mFrontTextView.setText(frontText);
    }

    public void setHintText(String hintText) {
        this.mHintText = hintText;
        setValueAreaHint(hintText);
    }

    /**
     * Takes a color resource id, not a color value, and reapplies it after each edit that leaves
     * the field empty.
     */
    public void setHintColor(int color) {
        mHintColor = color;
        mValueArea.setHintTextColor(ViewUtils.getColor(this.getContext(), mHintColor));
    }

    public void setHintInEmpty(boolean hintInEmpty) {
        mHintInEmpty = hintInEmpty;
    }

    /**
     * Takes a resolved color, which the field receives only on its next text change.
     */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Every theme lookup uses the same index, so the typeface and size come from one font entry.
     * The value, unit and front text share that size, and in the v1 layout the icon buttons take
     * the whole font. Ends by rewriting or clearing the field according to the active mode.
     */
    public void setFontIndex(int fontIndex) {
        this.mFontIndex = fontIndex;
        mValueArea.setTypeface(this.mUITheme.getFont(this.mFontIndex).typeface);

        mValueArea.setTextSize(this.mUITheme.getFont(this.mFontIndex).unit, this.mUITheme.getFont(this.mFontIndex).size);
        mUnitArea.setTextSize(this.mUITheme.getFont(this.mFontIndex).unit, this.mUITheme.getFont(this.mFontIndex).size);
        mFrontTextView.setTextSize(this.mUITheme.getFont(this.mFontIndex).unit, this.mUITheme.getFont(this.mFontIndex).size);

        if (mDecreaseButton instanceof XIconButton) {
            XIconButton btn = (XIconButton) mDecreaseButton;
            btn.setUIFont(this.mUITheme.getFont(this.mFontIndex));
        }
        if (mIncreaseButton instanceof XIconButton) {
            XIconButton btn = (XIconButton) mIncreaseButton;
            btn.setUIFont(this.mUITheme.getFont(this.mFontIndex));
        }
        updateValueText(!mCurrentActiveMode);
    }

    public void setLineNum(float lineNum) {
        this.mLineNum = lineNum;
        // Button height scales the font height by the line count; a font height of 20 with the
        // default 1.5 gives 30.
        this.mButtonHeight = this.mUITheme.getFont(this.mFontIndex).fontHeight * this.mLineNum;

        if (mDecreaseButton instanceof XIconButton) {
            XIconButton btn = (XIconButton) mDecreaseButton;
            btn.setLineNum(lineNum);
        }
        if (mIncreaseButton instanceof XIconButton) {
            XIconButton btn = (XIconButton) mIncreaseButton;
            btn.setLineNum(lineNum);
        }
        updateValueText(!mCurrentActiveMode);
    }

    public void setEnableValueWithDisableState(boolean enable) {
        this.mEnableValueWithDisableState = enable;
    }

    public void setOnValueChangeListener(final OnValueChangeListener listener) {
        this.mValueChangeListener = listener;
    }

    public void setOnValueFocusChangeListener(final OnValueFocusChangeListener listener) {
        this.mValueFocusChangedListener = listener;
    }

    public void setOnEditClickListener(final OnEditClickListener listener) {
        mEditClickListener = listener;
    }

    public void setOnIncreaseClickListener(final OnIncreaseClickListener listener) {
        mIncreaseClickListener = listener;
    }

    public void setOnDecreaseClickListener(final OnDecreaseClickListener listener) {
        mDecreaseClickListener = listener;
    }

    public void setOnEventCallbackListener(final OnEventCallbackListener listener) {
        mOnEventCallbackListener = listener;
    }

    /**
     * Hiding uses INVISIBLE, so the space stays reserved.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            if (!isProgressVisible()) {
                mTextProgressBar.setVisibility(VISIBLE);
            }
        } else {
            if (isProgressVisible()) {
                mTextProgressBar.setVisibility(INVISIBLE);
            }
        }
    }

    public boolean isProgressVisible() {
        return mTextProgressBar.getVisibility() == VISIBLE;
    }

    /**
     * Updates the hint and unit at once but defers the text: the value is stored, and
     * EditValueTask writes it 50 ms later. Until then getCurrentValue still returns the old field
     * text. Calls in quick succession each post the same runnable, and every run reads the latest
     * stored value.
     */
    public void setCurrentValue(String value) {
        if (mHasUnit)
            setValueAreaHint(null);
        // applyValueHint returns true for a null or empty value after handling the hint and unit
        // itself; for any other value, the unit is shown when hasUnit is set.
        if (!applyValueHint(value, mHasUnit, mValueArea.hasFocus()))
            updateUnitVisibility(false);

        mCurrentValue = value;
        mEdittextValueHandlerTask.resetCancel();
        mHandler.postDelayed(mEdittextValueHandlerTask, DELAY_VAULE_UPDATE_TIMMER);
    }

    /**
     * Expects the error message view, which only the standard layout supplies. WITH_MSG keeps the
     * message line INVISIBLE so its space is reserved, while the other types remove it with GONE.
     */
    public void setErrHintType(int type) {
        mErrHintType = type;

        if (mErrHintType == XNumberPicker.ERR_HINT_WITH_MSG) {
            mErrMsgTextView.setVisibility(INVISIBLE);
        } else {
            mErrMsgTextView.setVisibility(View.GONE);
        }
    }

    public void setErrorBackgroundRes(int resId) {
        setErrorBackground(ViewUtils.getDrawable(this.getContext(), resId));
    }

    /**
     * Only stored; it is shown the next time the error state turns on.
     */
    public void setErrorBackground(Drawable bg) {
        _ErrSubDocBG = bg;
    }

    public void setFocusBackgroundRes(int resId) {
        setFocusBackground(ViewUtils.getDrawable(this.getContext(), resId));
    }

    public void setFocusBackground(Drawable bg) {
        _FocusSubDocBG = bg;
    }

    /**
     * Does nothing in inactive mode, without the sub dock or error view, or with
     * ERR_HINT_DISABLED. Text appears only for WITH_MSG with a non-empty message; otherwise only
     * the border changes. For example, BORDER_ONLY with "Too high" sets the error background and
     * shows no text.
     */
    public void setErrorMessage(String err) {
        if (mErrMsgTextView != null && mSubDock != null && mCurrentActiveMode && mErrHintType > 0) {
            if (mErrHintType == XNumberPicker.ERR_HINT_WITH_MSG && !DjHelper.isNullOrEmpty(err)) {
                if (mErrMsgTextView.getVisibility() != VISIBLE)
                    mErrMsgTextView.setVisibility(VISIBLE);

                mErrMsgTextView.setText(err);
            }

            setErrorState(true);
        }
    }

    /**
     * Acts only when the requested state differs from the current error bit, and turning the error
     * on is ignored while inactive. With ERR_HINT_DISABLED neither the background nor the bit
     * changes, but the selected state is still refreshed.
     */
    public void setErrorState(boolean err) {
        if (mSubDock != null && hasSubDockState(_SubDockBGState_Err) != err) {
            if (mErrHintType > 0) {
                if (err) {
                    if (!mCurrentActiveMode) {
                        return;
                    }

                    mSubDock.setBackground( _ErrSubDocBG );
                    setSubDockEffect(_SubDockBGState_Err);
                } else {
                    // When the error clears while focus is still flagged, the focus background is
                    // restored instead of the base one.
                    if (hasSubDockState(_SubDockBGState_Focus)) {
                        mSubDock.setBackground(_FocusSubDocBG);
                    } else {
                        mSubDock.setBackground( mSubDockBG );
                    }
                    clearSubDockState(_SubDockBGState_Err);
                    // The message line returns to INVISIBLE, not GONE, matching what
                    // setErrHintType set for WITH_MSG.
                    if (mErrMsgTextView != null && mErrHintType == XNumberPicker.ERR_HINT_WITH_MSG) {
                        mErrMsgTextView.setText("");
                        mErrMsgTextView.setVisibility(INVISIBLE);
                    }
                }
            }

            refreshSelectedState();
        }
    }

    /**
     * Mirrors setErrorState for the focus bit, except that it does not depend on the error hint
     * type. Leaving focus falls back to the error background if the error bit is still set.
     */
    public void setFocusState(boolean focus) {
        if (mSubDock != null && hasSubDockState(_SubDockBGState_Focus) != focus) {
            if (focus) {
                if (!mCurrentActiveMode) {
                    return;
                }
                mSubDock.setBackground(_FocusSubDocBG);
                setSubDockEffect(_SubDockBGState_Focus);
            } else {
                if (hasSubDockState(_SubDockBGState_Err)) {
                    mSubDock.setBackground(_ErrSubDocBG);
                } else {
                    mSubDock.setBackground(mSubDockBG);
                }
                clearSubDockState(_SubDockBGState_Focus);
            }
            refreshSelectedState();
        }
    }

    /**
     * Clears focus before error so the backgrounds unwind in order. From 0x03, dropping focus
     * shows the error background and leaves 0x01; dropping error then restores the base background
     * and leaves 0.
     */
    protected void resetSubDockState() {
        if (mSubDock != null && mSubDockBGState > 0) {
            setFocusState(false);
            setErrorState(false);
            refreshSelectedState();
        }
    }

    /**
     * Marks the field selected while any highlight bit is set, so its selector drawables can react
     * to error or focus.
     */
    protected void refreshSelectedState() {
        if (mSubDockBGState > 0) {
            mValueArea.setSelected(true);
        } else {
            mValueArea.setSelected(false);
        }
    }

    /**
     * Tests every bit of the given mask, so a combined mask such as 0x03 needs both bits set.
     */
    protected boolean hasSubDockState(short state) {
        return (mSubDockBGState & state) == state;
    }

    /**
     * Any value other than the two single-bit constants is ignored.
     */
    protected void setSubDockEffect(short state) {
        if (state == _SubDockBGState_Err || state == _SubDockBGState_Focus) {
            mSubDockBGState |= state;
        }

    }

    /**
     * XOR clears the bit only because the bit is known to be set, so 0x03 ^ 0x01 gives 0x02.
     * Without that check, XOR would set a cleared bit.
     */
    protected void clearSubDockState(short state) {
        if ((state == _SubDockBGState_Err || state == _SubDockBGState_Focus) && hasSubDockState(state)) {
            mSubDockBGState ^= state;
        }
    }

    /**
     * Reads the field, not mCurrentValue, so it reflects typed input and lags setCurrentValue by
     * the 50 ms delay.
     */
    public String getCurrentValue() {
        return EditTextReader.readText(mValueArea).toString();
    }


    /**
     * Always ends by clearing the field and resetting the error and focus highlights, whatever the
     * flags are.
     */
    public void setUnitAndValueVisibility(boolean valueVisibility, boolean unitVisibility) {
        if (unitVisibility)
            mUnitArea.setVisibility(View.VISIBLE);
        else
            mUnitArea.setVisibility(View.GONE);

        if (valueVisibility) {
            mValueArea.setVisibility(View.VISIBLE);
        } else {
            mValueArea.setVisibility(View.GONE);
        }

        updateValueText(true);
    }

    public boolean getActiveMode() {
        return mCurrentActiveMode;
    }

    /**
     * Enables or disables the buttons, their groups, the field and the text area together.
     * Deactivating with ResetValue hides the unit, drops the stored value to the sentinel and
     * clears the field; without ResetValue, text and unit stay as they are. Activating never
     * restores text, which reappears only on the next value write.
     */
    public void setActiveMode(boolean active, boolean showUnitByValue, boolean ResetValue) {
        mCurrentActiveMode = active;

        mDecreaseButtonGroup.setEnabled(active);
        mDecreaseButton.setEnabled(active);

        mIncreaseButtonGroup.setEnabled(active);
        mIncreaseButton.setEnabled(active);

        mValueArea.setEnabled(active);
        mTextArea.setEnabled(active);

        if (!mCurrentActiveMode) {
            if (ResetValue) {
                updateUnitVisibility(true);
                mCurrentValue = INVALID_CURRENT_TEXT;
                updateValueText(true);
            }
        } else {
            if (showUnitByValue) {
                updateUnitVisibility(false);
            }
        }
    }

    /**
     * Same as setActiveMode with ResetValue always true.
     */
    public void setActiveModeAndReset(boolean active, boolean showUnitByValue) {
        mCurrentActiveMode = active;

        mDecreaseButtonGroup.setEnabled(active);
        mDecreaseButton.setEnabled(active);

        mIncreaseButtonGroup.setEnabled(active);
        mIncreaseButton.setEnabled(active);

        mValueArea.setEnabled(active);
        mTextArea.setEnabled(active);

        if (!mCurrentActiveMode) {
            updateUnitVisibility(true);
            mCurrentValue = INVALID_CURRENT_TEXT;
            updateValueText(true);
        } else {
            if (showUnitByValue) {
                updateUnitVisibility(false);
            }
        }
    }

    /**
     * reset empties the field and resets the highlight state. Otherwise the stored value is
     * written unless it is the sentinel, in which case the field keeps its current text.
     */
    private void updateValueText(boolean reset) {
        if (reset) {
            mValueArea.setTextValue("");
        } else if (!INVALID_CURRENT_TEXT.equals(mCurrentValue)) {
            mValueArea.setTextValue(mCurrentValue);
        }

        if (reset) {
            resetSubDockState();
        }
    }

    /**
     * reset hides the unit regardless of hasUnit; otherwise the label follows hasUnit, and the
     * visibility checks skip redundant calls.
     */
    public void updateUnitVisibility(boolean reset) {
        if (reset) {
            mUnitArea.setVisibility(GONE);
        } else {
            if (mHasUnit) {
                if (mUnitArea.getVisibility() != VISIBLE)
                    mUnitArea.setVisibility(VISIBLE);
            } else {
                if (mUnitArea.getVisibility() == VISIBLE)
                    mUnitArea.setVisibility(GONE);
            }
        }
    }


    /**
     * Walks up the ancestors, recursing while no picker is found and fallbacks is below 4.
     * Starting at 1 from findPicker, the calls run with 1, 2, 3 and 4, so at most four ancestor
     * levels are checked before null is returned.
     */
    static protected XNumberPicker findPickerInParents(ViewParent parent, int fallbacks) {
        XNumberPicker picker = (parent instanceof XNumberPicker) ? ((XNumberPicker) parent) : null;
        if (picker == null && parent != null && fallbacks < 4)
            picker = findPickerInParents(parent.getParent(), fallbacks + 1);
        return picker;
    }

    static public XNumberPicker findPicker(NumericEditText editText) {
        if (editText != null) {
            return findPickerInParents(editText.getParent(), 1);
        }
        return null;
    }

    /**
     * Sets the focus highlight only for pickers with focusEffect off. Pickers with it on highlight
     * themselves in onKeyboardShow and onKeyboardHide, so the two paths never both act on one
     * picker.
     */
    static public void setFocusEffect(NumericEditText editText, boolean focus) {
        XNumberPicker picker = findPicker(editText);
        if (picker != null && !picker.mEnableFocusEffect) {
            picker.setFocusState(focus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBeforeText = s.toString();
    }

    /**
     * Clearing the field re-evaluates the hint and unit; the listener hears only edits whose full
     * text differs from the text before.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mAfterText = s.toString();

        //Set Unit
        if (s.length() == 0) {
            if (!applyValueHint(s.toString(), mHasUnit, mValueArea.hasFocus())) {
                updateUnitVisibility(false);
            }
        }

        if (hasTextChanged() && mValueChangeListener != null)
            mValueChangeListener.onValueChanged();
    }

    /**
     * Colors are reapplied after every edit, and the hint color only when the field ends up empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mTextColor != -1)
            this.mValueArea.setTextColor(mTextColor);
        if (mHintColor != -1 && s.toString().length() <= 0)
            this.mValueArea.setHintTextColor(ViewUtils.getColor(this.getContext(), mHintColor));
    }

    /**
     * False until both snapshots exist. For example, replacing "12" with "12" yields false, while
     * "12" to "125" yields true.
     */
    public boolean hasTextChanged() {
        if (mBeforeText != null && mAfterText != null) {
            return !mBeforeText.equals(mAfterText);
        }
        return false;
    }

    /**
     * In inactive mode, a release or cancel also stops any long-press repeat, because a release is
     * consumed here and never reaches the buttons' own touch listeners. The release is then
     * reported to the event callback instead of reaching the children, while other actions still
     * pass through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isEventConsume;
        if (!this.mCurrentActiveMode
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mAutoIncrement = false;
            mAutoDecrement = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !this.mCurrentActiveMode) {
            if (mOnEventCallbackListener != null)
                mOnEventCallbackListener.onEvent();
            isEventConsume = true;
        } else {
            isEventConsume = super.dispatchTouchEvent(event);
        }
        return isEventConsume;
    }

    /**
     * Registered only on the value field; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(this.mValueArea)) {
            if (this.mEditClickListener != null)
                this.mEditClickListener.onEditClick(this, this.mValueArea);
        }
    }

    /**
     * Notifies the edit click listener directly.
     */
    public void invokeEditClick() {
        if (this.mEditClickListener != null)
            this.mEditClickListener.onEditClick(this, this.mValueArea);
    }

    public NumericEditText getNumericEditText() {
        return mValueArea;
    }

    /**
     * Shared by each button and its group; matching by id lets one instance serve both directions.
     */
    private class ButtonClickListener implements OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.id_xnumberpicker_button_decrease
                    || id == R.id.id_xnumberpicker_button_decrease_group) {
                this.notifyDecrease();
            } else if (id == R.id.id_xnumberpicker_button_increase
                    || id == R.id.id_xnumberpicker_button_increase_group) {
                this.notifyIncrease();
            }
        }

        private void notifyDecrease() {
            if (mDecreaseClickListener != null)
                mDecreaseClickListener.onDecrease();
        }

        private void notifyIncrease() {
            if (mIncreaseClickListener != null)
                mIncreaseClickListener.onIncrease();
        }
    }

    /**
     * For an empty or null value, sets the hint and unit and returns true; any other value changes
     * nothing and returns false. With a unit and empty text, focus shows the unit with no hint,
     * and no focus shows the hint and hides the unit. Without a unit, or with null text,
     * hintInEmpty always shows the hint; otherwise focus hides it and no focus shows it.
     */
    private boolean applyValueHint(String cur, boolean hasUnit, boolean focus) {
        boolean clearDefaultValue = false;
        if (hasUnit && cur != null && cur.length() == 0) {
            if (focus) {
                setValueAreaHint(null);
                updateUnitVisibility(false);
            } else {
                setValueAreaHint(mHintText);
                updateUnitVisibility(true);
            }
            clearDefaultValue = true;
        } else if (cur == null || cur.length() == 0) {
            if (mHintInEmpty) {
                setValueAreaHint(mHintText);
            } else if (focus) {
                setValueAreaHint(null);
            } else {
                setValueAreaHint(mHintText);
            }
            clearDefaultValue = true;
        }

        return clearDefaultValue;
    }

    /**
     * Overrides the requested hint with none while the field is focused, empty and has a unit, so
     * no hint appears then, whatever is passed.
     */
    private void setValueAreaHint(String hint) {
        if (mValueArea.hasFocus() && mHasUnit && mValueArea.getText().toString().length() == 0) {
            mValueArea.setHint(null);
        } else {
            mValueArea.setHint(hint);
        }
    }

    /**
     * Posts a fresh instance each time until both flags are down; increments take precedence if
     * both flags are set.
     */
    private class RepeatTask implements Runnable {
        public void run() {
            if (XNumberPicker.this.mAutoIncrement) {
                notifyIncrease();
                mRepeatHandler.postDelayed(new RepeatTask(), REP_DELAY);
            } else if (XNumberPicker.this.mAutoDecrement) {
                notifyDecrease();
                mRepeatHandler.postDelayed(new RepeatTask(), REP_DELAY);
            }
        }

        private void notifyDecrease() {
            if (mDecreaseClickListener != null)
                mDecreaseClickListener.onDecrease();
        }

        private void notifyIncrease() {
            if (mIncreaseClickListener != null)
                mIncreaseClickListener.onIncrease();
        }
    }

    /**
     * Called from a value-field click or from invokeEditClick, with this picker and its field.
     */
    public interface OnEditClickListener {
        void onEditClick(XNumberPicker picker, NumericEditText value);
    }

    public interface OnValueChangeListener {
        void onValueChanged();
    }

    /**
     * Receives the field's actual focus at keyboard show or hide, not a fixed true or false.
     */
    public interface OnValueFocusChangeListener {
        void onFocusChanged(boolean onFocus);
    }

    public interface OnIncreaseClickListener {
        void onIncrease();
    }

    public interface OnDecreaseClickListener {
        void onDecrease();
    }

    /**
     * Fired on each touch release while the picker is inactive.
     */
    public interface OnEventCallbackListener {
        void onEvent();
    }

    /**
     * Re-evaluates the hint and unit against the live text and focus, and notifies the focus
     * listener. With focusEffect on, it raises the focus highlight, which is ignored while
     * inactive.
     */
    @Override
    public void onKeyboardShow() {
        applyValueHint(mValueArea.getText().toString(), mHasUnit, mValueArea.hasFocus());
        if (this.mValueFocusChangedListener != null)
            this.mValueFocusChangedListener.onFocusChanged(mValueArea.hasFocus());


        if (mEnableFocusEffect)
            this.setFocusState(true);
    }

    /**
     * Lowers the focus highlight on hide, so the error background returns if the error bit is
     * still set.
     */
    @Override
    public void onKeyboardHide() {
        applyValueHint(mValueArea.getText().toString(), mHasUnit, mValueArea.hasFocus());
        if (this.mValueFocusChangedListener != null)
            this.mValueFocusChangedListener.onFocusChanged(mValueArea.hasFocus());

        if (mEnableFocusEffect)
            this.setFocusState(false);
    }

    /**
     * Delay in milliseconds between setCurrentValue and the field update.
     */
    protected static final long DELAY_VAULE_UPDATE_TIMMER = 50;

    /**
     * Applies the stored value: it resets the hint to the configured text, then either writes the
     * value or, in inactive mode, clears the field.
     */
    private class EditValueTask implements Runnable {

        /**
         * Cleared by resetCancel before each post; while set, run does nothing.
         */
        private boolean isCancel = false;

        public void resetCancel(){
                isCancel = false;
        }

        @Override
        public void run() {
            if (!isCancel) {

                setValueAreaHint(mHintText);

                // enableValueWithDisableState lets the stored value show while inactive; otherwise
                // inactive mode clears the field and the highlights.
                if (mEnableValueWithDisableState)
                    updateValueText(false);
                else
                    updateValueText(!mCurrentActiveMode);
            }
        }
    }
}
