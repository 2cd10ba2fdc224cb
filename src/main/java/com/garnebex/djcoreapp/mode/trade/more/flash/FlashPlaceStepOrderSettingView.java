/*
 * Horizontal row holding a step-order switch and a summary of two settings, a step from 1 to 3 and
 * an order count from 1 to 9, both starting at 1. Toggling the switch reports the new state, then
 * the current step and count, to the listener, and enables or disables the container that opens
 * the selection dialog. Confirming the dialog stores the picked values, reports them and refreshes
 * the summary text. resetSettings returns both values to 1 and turns the switch off.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.widget.dialog3.GridSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class FlashPlaceStepOrderSettingView extends LinearLayout {

    public interface StepOrderSettingListener {
        void onSwitchChanged(boolean isOn);

        void onOrderChanged(int step, int count);
    }

    /**
     * May be null; the switch and dialog then only update this view.
     */
    private StepOrderSettingListener mStepOrderSettingListener;
    private TextView mDesc;
    private TextView mSwitchDesc;
    private SwitchCompat mSwitch;
    private List<String> mStepList = new ArrayList<>();
    private List<String> mOrderList = new ArrayList<>();
    /**
     * Both values are 1-based; the dialog works with 0-based indexes, these values minus 1.
     */
    private int mOrderStep = 1;
    private int mOrderCount = 1;
    /**
     * Format string that buildSummary and the dialog fill with the step first and the count
     * second.
     */
    private String mSettingSummary;
    /**
     * Sizes of the option lists; with a step unit text "U" the step list is "1U", "2U", "3U".
     */
    private static final int STEP_NUMBER = 3;
    private static final int ORDER_NUMBER = 9;

    public FlashPlaceStepOrderSettingView(Context context) {
        this(context, null);
    }

    public FlashPlaceStepOrderSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashPlaceStepOrderSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void setStepOrderSettingListener(StepOrderSettingListener stepOrderSettingListener) {
        mStepOrderSettingListener = stepOrderSettingListener;
    }

    /**
     * The values are reset before the switch is unchecked, so when the switch was on, its change
     * listener reports onSwitchChanged(false) followed by onOrderChanged(1, 1).
     */
    public void resetSettings() {
        mOrderStep = 1;
        mOrderCount = 1;
        setSwitchChecked(false);
        mDesc.setText(buildSummary());
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flash_place_step_order_setting, this);
        setOrientation(HORIZONTAL);

        mDesc = findViewById(R.id.id_flash_place_step_order_desc);
        mSwitchDesc = findViewById(R.id.id_flash_place_step_order_switch_desc);
        mSwitch = findViewById(R.id.id_flash_place_step_order_switch);
        ViewGroup edit = findViewById(R.id.id_flash_place_step_order_container);
        // Starts disabled to match the unchecked switch; it is enabled only while the switch is
        // on.
        ViewUtils.setViewEnabled(edit, false);
        edit.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both callbacks fire on every change, including switching off, with the switch
                // state reported first.
                if (mStepOrderSettingListener != null) {
                    mStepOrderSettingListener.onSwitchChanged(isChecked);
                    mStepOrderSettingListener.onOrderChanged(mOrderStep, mOrderCount);
                }
                updateSwitchText(isChecked);
                ViewUtils.setViewEnabled(edit, isChecked);
            }
        });

        String step = getContext().getResources().getString(R.string.string_flash_place_step_order_setting_step_unit);
        String order = getContext().getResources().getString(R.string.string_flash_place_step_order_setting_order_unit);
        for (int num = 1; num <= STEP_NUMBER; num++) {
            mStepList.add(num + step);
        }

        for (int num = 1; num <= ORDER_NUMBER; num++) {
            mOrderList.add(num + order);
        }

        mSettingSummary = getContext().getResources().getString(R.string.string_flash_place_step_order_setting_desc);
    }

    private void updateSwitchText(boolean isOn) {
        if (isOn) {
            mSwitchDesc.setText(R.string.string_flash_place_step_order_switch_on);
        } else {
            mSwitchDesc.setText(R.string.string_flash_place_step_order_switch_off);
        }
    }

    /**
     * CompoundButton calls the change listener only when the state actually changes, so passing
     * the current state just refreshes the label text.
     */
    public void setSwitchChecked(boolean isChecked) {
        mSwitch.setChecked(isChecked);
        updateSwitchText(isChecked);
    }

    private void showSettingDialog() {
        GridSelectDialog dialog = new GridSelectDialog(getContext());
        // Holds the values picked while the dialog is open; the fields change only when the main
        // action is clicked.
        final int[] pending = {mOrderStep, mOrderCount};
        dialog.setTitle(R.string.string_flash_place_step_order_setting_title);
        dialog.setOptions(mStepList, mOrderList);
        dialog.setFirstTitle(R.string.string_flash_place_step_order_setting_first_value_title);
        dialog.setSecondTitle(R.string.string_flash_place_step_order_setting_second_value_title);
        dialog.setDialogListener(new GridSelectDialog.SummaryProvider() {
            @Override
            public String getSummary(int selectedIndex1, int selectedIndex2) {
                // The summary callback only records the picked values; the main action copies them
                // into the fields, tells the listener and refreshes mDesc.
                pending[0] = selectedIndex1 + 1;
                pending[1] = selectedIndex2 + 1;
                return String.format(mSettingSummary, pending[0], pending[1]);
            }
        });
        dialog.setMainActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderStep = pending[0];
                mOrderCount = pending[1];
                if (mStepOrderSettingListener != null) {
                    mStepOrderSettingListener.onOrderChanged(mOrderStep, mOrderCount);
                }
                mDesc.setText(buildSummary());
            }
        });
        // A step of 2 and a count of 5 preselect indexes 1 and 4.
        dialog.setSelectedIndexes(mOrderStep - 1, mOrderCount - 1);
        dialog.setSummary(buildSummary());
        dialog.show();
    }

    /**
     * A step of 2 and a count of 5 fill the two placeholders with 2 and 5.
     */
    private String buildSummary() {
        return String.format(mSettingSummary, mOrderStep, mOrderCount);
    }
}
