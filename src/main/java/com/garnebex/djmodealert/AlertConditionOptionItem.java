/*
 * Builds one editable row for an alert condition option and keeps its current value as a string
 * tag on the value widget. createView picks the widget from the option type, matched ignoring
 * case: a switch for bool, a text field for int or string. Each edit rewrites the tag and then
 * calls the optional listener. The live value is therefore the tag of mValueView, while mExtVal
 * keeps only the starting value.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.garnebex.djcoreview.widget.text.AutoFitTextView;

public class AlertConditionOptionItem {
    String mExtID = "";
    String mExtName = "";
    String mExtType = "";
    String mExtVal = "";
    /**
     * The switch or text field whose tag holds the live value; null until createView builds a
     * supported type.
     */
    View mValueView;
    View mView;
    private ConditionOptionListener mConditionOptionListener;

    public AlertConditionOptionItem(String extID, String extName, String extType, String extVal) {
        mExtID = extID;
        mExtName = extName;
        mExtType = extType;
        mExtVal = extVal;
    }

    public void setConditionOptionListener(ConditionOptionListener conditionOptionListener) {
        this.mConditionOptionListener = conditionOptionListener;
    }

    public void createView(Context context) {
        // Any other type leaves mView and mValueView null, so getView then returns null.
        if (!mExtType.equalsIgnoreCase("bool") && !mExtType.equalsIgnoreCase("int") && !mExtType.equalsIgnoreCase("string")) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so whoever adds the row supplies its layout parameters.
        mView = inflater.inflate(R.layout.layout_alert_condition_option_item, null);

        AutoFitTextView optionName = (AutoFitTextView)mView.findViewById(R.id.alert_condition_setting_option_name);
        LinearLayout optionSwitchContainer = (LinearLayout)mView.findViewById(R.id.alert_condition_setting_option_switch_container);
        Switch optionSwich = (Switch)mView.findViewById(R.id.alert_condition_setting_option_switch);
        EditText optionEditText = (EditText)mView.findViewById(R.id.alert_condition_setting_option_edittext);

        optionName.setText(mExtName);

        if (mExtType.equalsIgnoreCase("bool")) {
            optionEditText.setVisibility(View.GONE);
            mValueView = optionSwich;
            // The tag starts as the raw value, which may be something other than "1" or "0" until
            // the switch is first toggled.
            optionSwich.setTag(mExtVal);

            // Only a value of "1" turns the switch on; "0", empty or any other value leaves it
            // off.
            if (mExtVal.equalsIgnoreCase("1")) {
                optionSwich.setChecked(true);
            } else {
                optionSwich.setChecked(false);
            }
            optionSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The switch stores "1" or "0" and notifies the listener, like
                    // the text field.
                    mValueView.setTag(b ? "1" : "0");
                    // The listener is read at event time, so it may be set before or after
                    // createView.
                    if (mConditionOptionListener != null) {
                        mConditionOptionListener.onOptionValueChanged();
                    }
                }
            });
        } else if ( mExtType.equalsIgnoreCase("int") || mExtType.equalsIgnoreCase("string")) {
            optionSwitchContainer.setVisibility(View.GONE);
            mValueView = optionEditText;
            // setText runs before the watcher is added, so loading the start value does not notify
            // the listener; the tag is set directly instead.
            optionEditText.setText(mExtVal);
            optionEditText.setTag(mExtVal);
            optionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The tag follows every edit, and a cleared field gives an empty string.
                    mValueView.setTag(editable.toString());
                    if (mConditionOptionListener != null) {
                        mConditionOptionListener.onOptionValueChanged();
                    }
                }
            });
        }
    }

    public View getView() {
        return mView;
    }
    public interface ConditionOptionListener {
        void onOptionValueChanged();
    }
}
