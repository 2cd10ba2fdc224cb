/*
 * Manages one value row of an alert condition's settings screen: bind inflates the row and shows
 * either a choice label, when the parameter has a ParamMap, or a numeric EditText, then fills it
 * from the parameter's default value or from a quote field map. User edits pass through
 * mValueInputTextWatcher, which validates them, stores the accepted string in the view's tag and
 * notifies the ValueChangedListener. Once the user types, quote-driven updates stop until a
 * rejected value turns them back on. setOnClickListener and setFieldMap should be called before
 * bind, because bind and refreshValueView read them at that time; updateStatus rechecks the stored
 * value when the market type changes, and release drops the held references.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.math.BigDecimal;

public class AlertConditionValueItem {

    private Context                             mContext;
    private int                                 mIndex;
    private int                                 mST = MarketType.ST_NONE.getVersionCode();
    /**
     * A sub-type of -1 means not yet known; while it is -1, validateValue accepts any price value.
     */
    private int                                 mSST = -1;
    private AlertCondition                      mAlertCondition;
    private AlertCondition.AlertParam           mParam;
    private View                                mView;
    private View                                mValueView;
    /**
     * The symbol the field map was built for; tryApplyQuoteValue reads the map only when this is
     * null or equals mSymbolID.
     */
    private String                              mFieldMapSymbolId;
    private SparseArray<String>                 mFieldMap = new SparseArray<>();

    private ValueChangedListener                mAlertConditionValueListener;
    private View.OnClickListener                mOnClickListener;
    private MessageBox                          mMessageBox;
    /**
     * Stays true until the user edits the value; while false, updateValueFromQuote and
     * setValueSilently do nothing.
     */
    private boolean                             mIsEnableUpdateValueByQuote;
    private String                              mSymbolID;


    public AlertConditionValueItem() {
    }

    public void setValueChangedListener(ValueChangedListener l) {
        mAlertConditionValueListener = l;
    }

    /**
     * Must be set before bind, since bind hands the current listener to the choice view and later
     * calls do not reach it.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public void setFieldMap(String symbolId, SparseArray<String> fieldMap) {
        mFieldMapSymbolId = symbolId;
        mFieldMap = fieldMap;
    }

    /**
     * Each call inflates a new row and turns quote-driven updates back on.
     */
    public void bind(Context context,
                     final AlertCondition ac,
                     int index,
                     int st,
                     int sst,
                     String symbolId) {
        mContext = context;
        mIndex = index;
        mST = st;
        mSST = sst;
        mSymbolID = symbolId;
        mAlertCondition = ac;
        mIsEnableUpdateValueByQuote = true;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_alert_condition_setting_value_item, null);
        AutoFitTextView atvTitle = (AutoFitTextView) mView.findViewById(R.id.alert_condition_setting_value_title);
        TextView tvValueChoice = (TextView) mView.findViewById(R.id.alert_condition_setting_value_choice);
        EditText etValueInput = (EditText) mView.findViewById(R.id.alert_condition_setting_value_input);

        // With a null condition the row is inflated but no value view is chosen and no parameter
        // is loaded.
        if (ac == null) return;

        mParam = ac.getParam(index);

        // A non-empty ParamMap means the value is picked from fixed choices, so the caller's click
        // listener handles selection instead of typing.
        if (mParam.ParamMap.size() != 0) {
            etValueInput.setVisibility(View.GONE);
            tvValueChoice.setVisibility(View.VISIBLE);
            mValueView = tvValueChoice;
            tvValueChoice.setOnClickListener(mOnClickListener);
        } else {
            etValueInput.setVisibility(View.VISIBLE);
            tvValueChoice.setVisibility(View.GONE);
            mValueView = etValueInput;
            etValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss a trailing dot is dropped, for example "12." becomes "12", and
                    // the listener is told about the change.
                    if (!hasFocus) {
                        String value = (String) mValueView.getTag();
                        if (value.endsWith(".")) {
                            value = value.substring(0, value.length() - 1);
                            ((EditText) mValueView).setText(value);
                            v.setTag(value);

                            if (mAlertConditionValueListener != null)
                                mAlertConditionValueListener.onValueChanged();
                        }
                    }
                }
            });
        }

        // refreshValueView and updateInputType both remove the watcher before adding it, so it
        // stays registered once.
        refreshValueView();
        updateInputType();

        atvTitle.setText(mParam.getParamTitle());
    }

    /**
     * Applies only to the input row, as it casts the value view to EditText; unlike the focus
     * handler it does not call the listener itself.
     */
    public void trimTrailingDot() {
        String value = (String) mValueView.getTag();
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
            ((EditText) mValueView).setText(value);
            mValueView.setTag(value);
        }
    }

    /**
     * Rechecks the stored value under the new type; for example, a negative price accepted while
     * the sub-type was unknown is rejected once the type is known and is not a future mini.
     */
    public void updateStatus(int st, int sst) {
        mST = st;
        mSST = sst;
        updateInputType();
        if (DjHelper.isNullOrEmpty((String) mValueView.getTag())) return;

        validateValue((String) mValueView.getTag());
    }

    /**
     * An empty string counts as valid. VOLUME rejects negatives, and PRICE rejects negatives
     * unless TradeUtil.isFutureMini holds. A rejection shows an alert and resets the view to the
     * quote or default value.
     */
    private boolean validateValue(final String str) {
        if (DjHelper.isNullOrEmpty(str)) return true;

        BigDecimal value = new BigDecimal(str);

        if (mAlertCondition == null) return false;

        // compareTo returns -1 only below zero, so "-0" is not treated as negative.
        boolean isNegativeNumber = (value.compareTo(BigDecimal.ZERO) == -1);

        if (mAlertCondition.getType() == ConditionCategory.VOLUME) {
            if (isNegativeNumber) {
                showNegativeNumberAlert();
                // The flag must be set again before refreshValueView, because setValueSilently
                // ignores calls while it is false.
                mIsEnableUpdateValueByQuote = true;
                refreshValueView();
                return false;
            }
        } else if (mAlertCondition.getType() == ConditionCategory.PRICE) {
            if (mST == 0 || mSST == -1) return true;

            if (isNegativeNumber) {
                if (!TradeUtil.isFutureMini(mST, mSST)) {
                    showNegativeNumberAlert();
                    mIsEnableUpdateValueByQuote = true;
                    refreshValueView();
                    return false;
                }
            }
        }
        return true;
    }

    private void showNegativeNumberAlert() {
        // The message box is built once and reused for later alerts.
        if (mMessageBox == null) {
            mMessageBox = MessageBox.MessageBoxFactory.create(mContext, true);
            mMessageBox.setTitle(mContext.getString(R.string.app_name));
            mMessageBox.setType(MessageBox.MessageType.MB_OK);
            mMessageBox.buildAndShow();
            mMessageBox.setMessage(mContext.getResources().getString(R.string.alert_condition_negative_number_alert_msg));
        }

        mMessageBox.show();
    }

    public void refreshValueView() {
        if (mParam == null) return;

        TextView tv = (TextView) mValueView;

        // Choice rows are cleared here; only input rows get a hint and a quote or default value.
        if (mParam.ParamMap.size() != 0) {
            setValueSilently(tv, "");
        } else {
            tv.setHint(mContext.getResources().getString(R.string.alert_condition_setting_value_hint) + mParam.getParamTitle());
            if (!tryApplyQuoteValue())
                setValueSilently(tv, "");
        }

    }

    /**
     * An explicit default value wins; otherwise the default field id is looked up in the field
     * map, skipping missing entries and the "-" placeholder. For example, a default fid "125"
     * reads mFieldMap.get(125).
     */
    private boolean tryApplyQuoteValue() {
        if (mParam.getDefaultValue() != null) {
            updateValueFromQuote(mParam.getDefaultValue());
            return true;
        }

        if (mParam.getDefaultFid() != null) {
            if (mFieldMap == null) {
                return false;
            }

            if (mFieldMapSymbolId == null || mFieldMapSymbolId.equals(mSymbolID)) {
                // The default field id must be a decimal integer string.
                int fid = Integer.parseInt(mParam.getDefaultFid());
                String mappedValue = mFieldMap.get(fid);
                if (mappedValue != null && !mappedValue.equals("-")) {
                    updateValueFromQuote(mappedValue);
                    return true;
                }
            }
        }

        return false;
    }

    public void updateValueFromQuote(String value) {
        if (!mIsEnableUpdateValueByQuote)
            return;

        TextView tv = (TextView) mValueView;
        // Choice rows display the name from getParamName but keep the raw value in the tag.
        if (mParam.ParamMap.size() != 0) {
            tv.setText(mParam.getParamName(value));
            tv.setTag(value);
        } else {
            setValueSilently(tv, value);
        }
    }

    /**
     * Detaching the watcher keeps programmatic text from counting as a user edit, which would
     * switch off quote updates and run validation.
     */
    private void setValueSilently(TextView tv, String value) {
        if (!mIsEnableUpdateValueByQuote)
            return;

        tv.removeTextChangedListener(mValueInputTextWatcher);
        tv.setText(value);
        tv.setTag(value);
        tv.addTextChangedListener(mValueInputTextWatcher);
    }

    public AlertCondition.AlertParam getParam() {
        return mParam;
    }

    public View getValueView() {
        return mValueView;
    }

    public View getView() {
        return mView;
    }

    /**
     * The views and field map are kept; only the condition, context, listeners and message box are
     * dropped.
     */
    public void release() {
        mAlertCondition = null;
        mST = 0;
        mSST = 0;
        mMessageBox = null;
        mParam = null;
        mContext = null;
        mAlertConditionValueListener = null;
        mOnClickListener = null;
    }

    private void updateInputType() {
        // Only TW future mini types allow a minus sign in the keyboard's input type.
        int inputType = TradeUtil.isTwFutureMini(mST, mSST) ?
                                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                                  : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

        // Choice rows are plain TextViews, so they need no input type.
        if (!(mValueView instanceof EditText)) return;
        EditText et = (EditText) mValueView;
        et.removeTextChangedListener(mValueInputTextWatcher);
        et.setInputType(inputType);
        et.addTextChangedListener(mValueInputTextWatcher);
    }

    /**
     * Keeps the view's tag as the committed value: it is updated only after validateValue passes;
     * a rejected edit resets the view and its tag to the quote or default value. An accepted edit
     * turns off quote-driven updates, so later quote or default values never overwrite what the
     * user typed.
     */
    TextWatcher mValueInputTextWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
            String tmp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            String tmp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s){
            // Any change that reaches the watcher switches quote updates off; a rejected value
            // switches them back on inside validateValue.
            mIsEnableUpdateValueByQuote = false;
            String str = s.toString();

            // A lone "." becomes "0." with the cursor after it, and the setText call runs the
            // watcher again with "0.". A lone "-" returns early, because BigDecimal cannot parse
            // it, so the tag keeps its previous value.
            if (str.length() == 1) {
                if (str.equalsIgnoreCase(".")) {
                    ((EditText) mValueView).setText("0.");
                    ((EditText) mValueView).setSelection(2);
                    return;
                } else if (str.equalsIgnoreCase("-")) {
                    return;
                }
            } else if (str.length() == 2) {
                // "-." is likewise expanded to "-0." so that the following parse succeeds.
                if (str.equalsIgnoreCase("-.")) {
                    ((EditText) mValueView).setText("-0.");
                    ((EditText) mValueView).setSelection(3);
                    return;
                }
            }

            if (validateValue(str)) {
                mValueView.setTag(s.toString());
                if (mAlertConditionValueListener != null)
                    mAlertConditionValueListener.onValueChanged();
            }
        }
    };

    /**
     * Called after an accepted edit or after the focus handler trims a trailing dot.
     */
    public interface ValueChangedListener {
        void onValueChanged();
    }

}
