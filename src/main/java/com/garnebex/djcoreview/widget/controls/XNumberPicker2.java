/*
 * A compound number-picker view that inflates its own layout and reads styled attributes for font,
 * line multiple, hint, input type, unit text and front text. The constructor reads every attribute
 * before calling initViews, because initViews applies those fields to the child views. An active
 * mode turns the increase and decrease buttons and the text group on or off together, and an
 * inactive reset puts the "NaN" marker back into mCurrentValue. As a TextWatcher it records the
 * text before and after each edit and calls the ValueChangeListener only when the two differ. When
 * the text or the given value is empty, the unit's visibility and the hint depend on whether the
 * value area has focus.
 */
package com.garnebex.djcoreview.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EditTextReader;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XNumberPicker2 extends XNumberPicker implements TextWatcher, View.OnClickListener, NumericEditText.KeyboardEventListener {

    /**
     * Keyed to the runtime class, so a subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Marker held in mCurrentValue while the picker is inactive or after a reset, until
     * setCurrentValue stores a real value.
     */
    public static final String INVALID_CURRENT_TEXT = "NaN";

    private static final int INIT_FONT_INDEX = 0;
    /**
     * Multiplier applied to the theme font height to get the button height.
     */
    private static final float INIT_LINE_NUM = 1.5f;
    private static final boolean INIT_HAS_FRONT_TEXT = false;
    private static final boolean INIT_HAS_UNIT = false;

    private static final float DEFAULT_MULTIPLE_BUTTON_WIDTH_TO_HEIGHT = 1.2f;
    protected static final long DELAY_VAULE_UPDATE_TIMMER = 50;

    private ThemeManager mUITheme = ThemeManager.getInstance();

    protected ViewGroup mDecreaseButtonGroup;
    protected XIconButton mDecreaseButton;
    protected ViewGroup mIncreaseButtonGroup;
    protected XIconButton mIncreaseButton;
    protected EditText mValueArea;

    protected TextView mUnitArea;
    protected XProgressBar mTextProgressBar;
    protected ViewGroup mTextArea;

    protected TextView mFrontTextView;

    protected float mButtonWidth;
    protected float mButtonHeight;

    protected IncreaseClickListener mIncreaseClickListener;
    protected DecreaseClickListener mDecreaseClickListener;
    protected EditClickListener mEditClickListener;
    protected ValueChangeListener mValueChangeListener;
    protected ValueFocusChangeListener mValueFocusChangedListener;

    protected int mFontIndex;
    protected float mLineNum;
    protected String mHintText;
    protected int mHintColor = -1;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    protected int mTextColor = ViewUtils.getColor(getContext(), R.color.color_xnumberpicker_text_enable);
    protected int mInputType;
    protected boolean mHasUnit;
    protected String mUnitText;

    protected boolean mHasFrontText;
    protected String mFrontText;

    protected boolean mEnableValueWithDisableState;

    protected String mCurrentValue = INVALID_CURRENT_TEXT;

    private Handler mRepeatHandler = new Handler();

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    private long REP_DELAY = 250;

    /**
     * Snapshots filled by beforeTextChanged and onTextChanged, which hasTextChanged compares.
     */
    protected String mBeforeText;
    protected String mAfterText;
    protected boolean mCurrentActiveMode = false;      //default disable

    public XNumberPicker2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview, no attributes are read and nothing is inflated, so all
        // child view fields stay null.
        if (isInEditMode()) {
            return;
        }

        TypedArray mypa = context.obtainStyledAttributes(attrs, R.styleable.XNumberPicker);

        mFontIndex = mypa.getInteger(R.styleable.XNumberPicker_fontIndex, INIT_FONT_INDEX);
        mLineNum = mypa.getFloat(R.styleable.XNumberPicker_lineNum, INIT_LINE_NUM);

        int hintTextResourceId = mypa.getResourceId(R.styleable.XNumberPicker_hintText, 0);
        // A resource id of 0 means the attribute is absent; then mHintText stays null.
        if (hintTextResourceId > 0) {
            mHintText = ThemeManager.getInstance().getUIText(hintTextResourceId);
        }

        // Defaults to the number input class when the layout sets no android:inputType.
        mInputType = mypa.getInt(R.styleable.XNumberPicker_android_inputType, InputType.TYPE_CLASS_NUMBER);

        // Passed to initViews, which uses it as the starting active mode.
        boolean isEnablePickerButton = mypa.getBoolean(R.styleable.XNumberPicker_enablePicker, false);

        mHasUnit = mypa.getBoolean(R.styleable.XNumberPicker_hasUnit, INIT_HAS_UNIT);
        int unitResourceId = mypa.getResourceId(R.styleable.XNumberPicker_unitText, 0);
        if (unitResourceId > 0) {
            mUnitText = ThemeManager.getInstance().getUIText(unitResourceId);
        }

        mHasFrontText = mypa.getBoolean(R.styleable.XNumberPicker_hasFrontText, INIT_HAS_FRONT_TEXT);
        int frontTextResourceId = mypa.getResourceId(R.styleable.XNumberPicker_frontText, 0);
        if (frontTextResourceId > 0) {
            mFrontText = ThemeManager.getInstance().getUIText(frontTextResourceId);
        }

        // The TypedArray must not be used after recycle, so every attribute is read before this
        // call.
        mypa.recycle();

        // Ensures the unit text is a string after construction even when the attribute is missing.
        if (mUnitText == null) mUnitText = "";

        // Must follow the attribute reads above, since initViews applies mInputType, mHintText,
        // mFrontText, mUnitText, mFontIndex and mLineNum to the views.
        initViews(isEnablePickerButton);
        initHandlers();
    }

    private void initHandlers() {
    }


    @Override
    public void initViews(boolean isEnablePickerButton) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into this attaches the children to the picker itself, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.layout_widget_xnumberpicker, this );

        mDecreaseButtonGroup = (ViewGroup)findViewById(R.id.id_xnumberpicker_button_decrease_group);
        mDecreaseButton = (XIconButton)findViewById(R.id.id_xnumberpicker_button_decrease);
        mIncreaseButtonGroup = (ViewGroup)findViewById(R.id.id_xnumberpicker_button_increase_group);
        mIncreaseButton = (XIconButton)findViewById(R.id.id_xnumberpicker_button_increase);
        mValueArea = (EditText)findViewById(R.id.id_xnumberpicker_text);
        mUnitArea = (TextView)findViewById(R.id.id_xnumberpicker_unit);
        mTextProgressBar = (XProgressBar)findViewById(R.id.id_xnumberpicker_text_progress);
        mTextArea = (ViewGroup)findViewById(R.id.id_xnumberpicker_text_group);

        mFrontTextView = (TextView)findViewById(R.id.id_xnumberpicker_front_text);

        mValueArea.setInputType(mInputType);
        setValueAreaHint(mHintText);
        mFrontTextView.setText(mFrontText);
        updateFrontTextVisibility();

        mUnitArea.setText(mUnitText);

        // mCurrentActiveMode is still false here, so this passes removeUnit = true.
        updateValueText(!mCurrentActiveMode);
        setFontIndex(mFontIndex);
        // Runs after setFontIndex because it computes the button height from the font at
        // mFontIndex.
        setLineNum(mLineNum);
        mDecreaseButton.setIcon(ViewUtils.getDrawable(getContext(), R.drawable.icon_xnumber_picker_decrease));
        mIncreaseButton.setIcon(ViewUtils.getDrawable(getContext(), R.drawable.icon_xnumber_picker_increase));

        // Applies the enablePicker attribute last: false (the default) disables the controls and
        // resets the value to "NaN"; true shows the unit if mHasUnit is set.
        setActiveModeAndReset(isEnablePickerButton, true);
    }

    private void updateFrontTextVisibility() {
        if (mHasFrontText) {
            mFrontTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the front text still takes its space in the layout.
            mFrontTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setHasUnit(boolean hasUnit) {
        // Only stores the flag; the unit view changes at the next updateUnitVisibility call.
        this.mHasUnit = hasUnit;
    }

    @Override
    public void setUnitText(String unitText) {
        this.mUnitText = unitText;
        mUnitArea.setText(unitText);

    }

    @Override
    public void setHasFrontText(boolean hasFrontText) {
        this.mHasFrontText = hasFrontText;
        updateFrontTextVisibility();
    }

    @Override
    public void setFrontText(String frontText) {
        this.mFrontText = frontText;
        mFrontTextView.setText(frontText);
    }

    @Override
    public void setHintText(String hintText) {
        this.mHintText = hintText;
        setValueAreaHint(hintText);
    }

    @Override
    public void setHintColor(int hintColor) {
        this.mHintColor = hintColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    @Override
    public void setFontIndex(int fontIndex) {
        this.mFontIndex = fontIndex;

        // The text view takes the unit and size from the theme font, while the buttons get the
        // whole font object.
        mFrontTextView.setTextSize(mUITheme.getFont(mFontIndex).unit, mUITheme.getFont(mFontIndex).size);

        mDecreaseButton.setUIFont(mUITheme.getFont(mFontIndex));
        mIncreaseButton.setUIFont(mUITheme.getFont(mFontIndex));
        updateValueText(!mCurrentActiveMode);
    }

    @Override
    public void setLineNum(float lineNum) {
        this.mLineNum = lineNum;
        // For example, a font height of 20 with lineNum 1.5 gives a button height of 30.
        mButtonHeight = mUITheme.getFont(mFontIndex).fontHeight * mLineNum;

        mDecreaseButton.setLineNum(lineNum);
        mIncreaseButton.setLineNum(lineNum);
        updateValueText(!mCurrentActiveMode);
    }


    @Override
    public void setEnableValueWithDisableState(boolean isEnable) {
        this.mEnableValueWithDisableState = isEnable;
    }

    public void setOnValueChangeListener(ValueChangeListener valueChangeListener) {
        mValueChangeListener = valueChangeListener;
    }

    public void setOnValueFocusChangeListener(ValueFocusChangeListener listener) {
        mValueFocusChangedListener = listener;
    }

    public void setOnEditClickListener(EditClickListener listener) {
        mEditClickListener = listener;
    }

    public void setOnIncreaseClickListener(IncreaseClickListener listener) {
        mIncreaseClickListener = listener;
    }

    public void setOnDecreaseClickListener(DecreaseClickListener listener) {
        mDecreaseClickListener = listener;
    }


    @Override
    public void setProgressVisible(boolean isVisible) {
        // only change visibility when it really differs, so the progress animation is not restarted
        if (isVisible) {
            if (!isProgressVisible()) {
                mTextProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (isProgressVisible()) {
                mTextProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isProgressVisible() {
        // Counts only VISIBLE as showing; INVISIBLE and GONE both return false.
        return ( mTextProgressBar.getVisibility() == View.VISIBLE );
    }

    /**
     * set external number data
     */
    @Override
    public void setCurrentValue(String value) {

        // With a unit, the hint is cleared first; applyValueHint puts it back only for an empty
        // value without focus.
        if (mHasUnit) {
            setValueAreaHint(null);
        }

        // For example, with a unit, value "" and no focus, the hint returns, the unit is hidden
        // and this is true; a non-empty value gives false, and the unit is then shown if mHasUnit
        // is set.
        boolean isExecFireHintValue = applyValueHint(value, mHasUnit, mValueArea.hasFocus());

        if (!isExecFireHintValue) {
            updateUnitVisibility(false);
        }

        // Only the field changes here; getCurrentValue reads the EditText, not this field.
        mCurrentValue = value;
    }

    @Override
    public String getCurrentValue() {
        // Reads the live text of the value area through EditTextReader.
        return EditTextReader.readText(mValueArea).toString();
    }

    /**
     * hide unit text and money value
     *
     * @param isVisible shows the value area
     * @param isVisibleInactive shows the unit text
     */
    @Override
    public void setUnitAndValueVisibility(boolean isVisible, boolean isVisibleInactive) {
        if (isVisibleInactive) {
            mUnitArea.setVisibility(View.VISIBLE);
        }else{
            // GONE also removes the unit's space from the layout.
            mUnitArea.setVisibility(View.GONE);
        }
        if (isVisible) {
            mValueArea.setVisibility(View.VISIBLE);
        }else{
            mValueArea.setVisibility(View.GONE);
        }
        updateValueText(true);
    }

    @Override
    public boolean getActiveMode() {
        return mCurrentActiveMode;
    }

    @Override
    public void setActiveMode(boolean isActive, boolean isShowRightButton, boolean resetValue) {
        // Stored before the checks below, which read the field rather than the parameter.
        mCurrentActiveMode = isActive;

        mDecreaseButtonGroup.setEnabled(isActive);
        mDecreaseButton.setEnabled(isActive);
        mIncreaseButtonGroup.setEnabled(isActive);
        mIncreaseButton.setEnabled(isActive);
        mTextArea.setEnabled(isActive);
        // Inactive with resetValue false leaves both the unit and mCurrentValue as they are;
        // active without isShowRightButton leaves the unit's visibility unchanged.
        if (!mCurrentActiveMode) {
            if(resetValue){
                updateUnitVisibility(true);
                mCurrentValue = INVALID_CURRENT_TEXT;
                updateValueText(true);
            }
        } else if (isShowRightButton) {
            // Shows the unit only if mHasUnit is set, otherwise hides it (see
            // updateUnitVisibility).
            updateUnitVisibility(false);
        }
    }

    @Override
    public void setActiveModeAndReset(boolean isActive, boolean isShowRightButton){
        // Same steps as setActiveMode with resetValue always true, so deactivating always resets
        // the value to "NaN".
        mCurrentActiveMode = isActive;

        mDecreaseButtonGroup.setEnabled(isActive);
        mDecreaseButton.setEnabled(isActive);
        mIncreaseButtonGroup.setEnabled(isActive);
        mIncreaseButton.setEnabled(isActive);
        mTextArea.setEnabled(isActive);
        if (!mCurrentActiveMode) {
            updateUnitVisibility(true);
            mCurrentValue = INVALID_CURRENT_TEXT;
            updateValueText(true);
        } else if (isShowRightButton) {
            updateUnitVisibility(false);
        }
    }

    /**
     * Returns true only when there is a unit and the value is non-null and empty; then the hint
     * and unit follow focus: focused shows the unit without a hint, unfocused shows the hint and
     * hides the unit.
     */
    private boolean applyValueHint(String value, boolean hasUnit, boolean hasFocus) {
        boolean isExecFireHintValue = false;
        if (hasUnit && value != null ) {
            if(value.length() == 0){
                if (hasFocus) {
                    setValueAreaHint(null);
                    updateUnitVisibility(false);
                } else {
                    setValueAreaHint(mHintText);
                    updateUnitVisibility(true);
                }
                isExecFireHintValue = true;
            }
        }
        return isExecFireHintValue;
    }

    private void updateValueText( boolean removeUnit) {
        if (removeUnit) {

        } else {

            boolean isInvalidCurrentText = INVALID_CURRENT_TEXT.equals(mCurrentValue);

            if (!isInvalidCurrentText) {

            }

        }
    }

    /**
     * isHide always hides; otherwise the unit is shown only when mHasUnit is set, and visibility
     * is written only when it actually differs.
     */
    @Override
    public void updateUnitVisibility(boolean isHide) {
        if (isHide) {
            mUnitArea.setVisibility(View.GONE);
        } else if (mHasUnit) {
            if (mUnitArea.getVisibility() != View.VISIBLE) {
                mUnitArea.setVisibility(View.VISIBLE);
            }
        } else {
            if (mUnitArea.getVisibility() == View.VISIBLE) {
                mUnitArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ValueChangeListener
     */
    public interface ValueChangeListener {
        public void onValueChanged();
    }

    public interface ValueFocusChangeListener {
    }

    public interface EditClickListener{
        public void onEditClick(XNumberPicker widget, NumericEditText oldEditText);
    }

    public interface IncreaseClickListener{
    }

    public interface DecreaseClickListener{
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Taken before each edit so onTextChanged can compare it with the new text.
        mBeforeText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mAfterText = s.toString();

        // Empty text gets the same hint and unit handling as setCurrentValue, using the field's
        // current focus.
        if (s.length() == 0) {
            boolean isExecFireHintValue = applyValueHint(s.toString(), mHasUnit, mValueArea.hasFocus());
            if (!isExecFireHintValue) {
                updateUnitVisibility(false);
            }
        }

        // The listener is called only when the text really changed, not on every watcher call.
        if (hasTextChanged()){
            if (mValueChangeListener != null) mValueChangeListener.onValueChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * compare text is changed or not
     */
    @Override
    public boolean hasTextChanged(){
        // Returns false until both snapshots exist, that is before the first edit has been seen.
        if (mBeforeText != null && mAfterText != null){
            return !mBeforeText.equals(mAfterText);
        }

        return false;
    }

    private void setValueAreaHint(String hintText) {
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the value area are handled; the listener gets this picker and a null old
        // edit text.
        if (v.equals(mValueArea)) {
            if (mEditClickListener != null) mEditClickListener.onEditClick(this, null);
        }
    }

    @Override
    public NumericEditText getNumericEditText() {
        return null;
    }

    @Override
    public void onKeyboardShow() {
    }

    @Override
    public void onKeyboardHide() {
    }

    @Override
    public void invokeEditClick() {
        // Same callback as a click on the value area, but with no view event.
        if (mEditClickListener != null) mEditClickListener.onEditClick(this, null);
    }

}
