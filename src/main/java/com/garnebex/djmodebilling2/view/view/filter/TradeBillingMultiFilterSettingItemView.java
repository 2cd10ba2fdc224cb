/*
 * Row in the billing filter settings list that edits one filter type, read from the view's tag. A
 * date-period type opens a dialog with start and end date pickers. Any other type opens an action
 * sheet with the options of filter group 0. Either choice is written into the controller's
 * filter-type map and the whole map is passed to the controller through onDataReceived. The date
 * dialog keeps the chosen start and end in two yyyyMMdd string fields, shared by the pickers and
 * the confirm button.
 */
package com.garnebex.djmodebilling2.view.view.filter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TradeBillingMultiFilterSettingItemView extends LinearLayout implements ActionSheet.OnItemClickListener {
    protected QueryConfig mConfig;
    private BillingFilterControllerBase mFilterController;
    private TextView mTextView;
    /**
     * These start and end ids hold yyyyMMdd strings. showDateRangeDialog sets them on each call,
     * and the picker callbacks overwrite them.
     */
    private String mStartTimeRangeID;
    private String mEndTimeRangeID;
    private UIFontTextView mStartTimeRangeTv;
    private UIFontTextView mEndTimeRangeTv;
    private LinearLayout mStartTimeRangeDock;
    private LinearLayout mEndTimeRangeDock;
    private XButton mSettingBtn;
    private XButton mCancelBtn;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes it long, so day counts multiplied by
     * it are computed in long.
     */
    private final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;


    public TradeBillingMultiFilterSettingItemView(Context context, QueryConfig config, BillingFilterControllerBase controller) {
        super(context);
        mConfig = config;
        mFilterController = controller;
        initView();
    }

    public TradeBillingMultiFilterSettingItemView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_billing_multi_filter_itemview, this, true);
        mTextView = (TextView) findViewById(R.id.id_billing_multi_filter_setting_itemview_tv);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        mTextView.setSelected(selected);
    }

    /**
     * The filter type must already be stored as a tag under id_filter_main_setting_type.
     * "datePeriod" is matched ignoring case, and any other type goes to the option sheet.
     */
    public void onItemSelected(int index) {
        String filterType = (String) getTag(R.id.id_filter_main_setting_type);
        if (filterType.equalsIgnoreCase("datePeriod")) {
            showDateRangeDialog();
        } else {
            showOptionsDialog(index, filterType);
        }
    }

    private void showDateRangeDialog() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogTitle = inflater.inflate(R.layout.layout_billing_date_range_choose_dialog, null);
        mStartTimeRangeDock = (LinearLayout) dialogTitle.findViewById(R.id.id_date_range_start_dock);
        mEndTimeRangeDock = (LinearLayout) dialogTitle.findViewById(R.id.id_date_range_end_dock);
        mStartTimeRangeTv = (UIFontTextView) dialogTitle.findViewById(R.id.id_date_range_start_curr_tv);
        mEndTimeRangeTv = (UIFontTextView) dialogTitle.findViewById(R.id.id_date_range_end_curr_tv);
        mSettingBtn = (XButton) dialogTitle.findViewById(R.id.id_date_range_setting_btn);
        mCancelBtn = (XButton) dialogTitle.findViewById(R.id.id_date_range_cancel_btn);

        // Both the confirm listener and the picker setup use this map, and it is read once per
        // dialog opening.
        final HashMap<String, String> filterTypeMap = mFilterController.getFilterTypeConfig();
        String dateRange = "";
        if (filterTypeMap.containsKey("datePeriod")) {
            dateRange = filterTypeMap.get("datePeriod");
        }

        String dayNowDate;

        // Dates come from the system's last update time, not the device clock. The default is that
        // time minus mDatePeriodDefDay days: with a default of 1, the dialog opens on the day
        // before the last update.
        Date date = SystemStatus.getInstance().getLastUpdate();
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, -mConfig.mDatePeriodDefDay);

        final Date currentDate = cal.getTime();
        // With no stored period, start and end both show the default day. The display text uses
        // yyyy/MM/dd and the ids use yyyyMMdd, and formatting falls back to the current time if it
        // throws.
        if (DjHelper.isNullOrEmpty(dateRange)) {
            try {
                dayNowDate = DateUtils.format(currentDate, "yyyy/MM/dd");
            } catch (Exception e) {
                dayNowDate = DateUtils.formatNow("yyyy/MM/dd");
            }

            mStartTimeRangeTv.setText(dayNowDate);
            mEndTimeRangeTv.setText(dayNowDate);

            try {
                dayNowDate = DateUtils.format(currentDate, "yyyyMMdd");
            } catch (Exception e) {
                dayNowDate = DateUtils.formatNow("yyyyMMdd");
            }

            mEndTimeRangeID = dayNowDate;
            mStartTimeRangeID = dayNowDate;
        } else {
            // A stored period is two yyyyMMdd parts joined by "-". A part that fails to parse is
            // displayed as the default day, but its id keeps the raw stored string.
            String ranges[] = dateRange.split("-");
            Date monthStart = DateUtils.parseOrDefault(ranges[0], "yyyyMMdd", currentDate);
            Date monthEnd = DateUtils.parseOrDefault(ranges[1], "yyyyMMdd", currentDate);
            mStartTimeRangeTv.setText(DateUtils.format(monthStart, "yyyy/MM/dd"));
            mEndTimeRangeTv.setText(DateUtils.format(monthEnd, "yyyy/MM/dd"));

            mStartTimeRangeID = ranges[0];
            mEndTimeRangeID = ranges[1];
        }

        final MessageBox messageBox = MessageBox.MessageBoxFactory.create(getContext(), false)
                .setType(MessageBox.MessageType.MB_NO_BUTTON)
                .setCustomView(dialogTitle)
                .buildAndShow();
        Dialog dialog = messageBox.getDialog();
        dialog.setCancelable(true);

        // Shows the mask and the message box dialog, which closes on back because
        // setCancelable(true) is set above.
        MaskPopup.showMask((View) null);
        dialog.show();

        mStartTimeRangeDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every picker opens on the default day, not on the currently chosen start or end.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker reports months from 0, so 1 is added before building the
                        // date.
                        Date date = DateUtils.createDate(year, monthOfYear + 1, dayOfMonth);
                        mStartTimeRangeTv.setText(DateUtils.format(date, "yyyy/MM/dd"));

                        mStartTimeRangeID = DateUtils.format(date, "yyyyMMdd");
                    }
                },
                        DateUtils.getYear(currentDate), DateUtils.getMonth(currentDate), DateUtils.getDayOfMonth(currentDate));

                Window window = datePickerDialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(0));

                // The pickers only allow days from mDatePeriodMaxDay days before the default day
                // up to the default day itself. For example, a maximum of 30 sets the minimum 30 ×
                // 86,400,000 ms earlier.
                datePickerDialog.getDatePicker().setMinDate(currentDate.getTime() - mConfig.mDatePeriodMaxDay * MILLIS_PER_DAY);
                datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());

                datePickerDialog.show();
            }
        });

        mEndTimeRangeDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date = DateUtils.createDate(year, monthOfYear + 1, dayOfMonth);
                        mEndTimeRangeTv.setText(DateUtils.format(date, "yyyy/MM/dd"));

                        mEndTimeRangeID = DateUtils.format(date, "yyyyMMdd");
                    }
                },
                        DateUtils.getYear(currentDate), DateUtils.getMonth(currentDate), DateUtils.getDayOfMonth(currentDate));

                Window window = datePickerDialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(0));

                datePickerDialog.getDatePicker().setMinDate(currentDate.getTime() - mConfig.mDatePeriodMaxDay * MILLIS_PER_DAY);
                datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());

                datePickerDialog.show();
            }
        });

        mSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal-length zero-padded yyyyMMdd strings sort the same as the dates, so a plain
                // string comparison finds an end before the start. That case shows a message and
                // leaves the map unchanged.
                if (mEndTimeRangeID.compareTo(mStartTimeRangeID) < 0) {
                    Resources resources = getContext().getResources();
                    String string = resources.getString(R.string.string_billing_wrong_date_range_text);

                    MessageBox.MessageBoxFactory.showMessage(getContext(), string, false);
                } else {
                    String datePeriod = mStartTimeRangeID + "-" + mEndTimeRangeID;

                    filterTypeMap.put("datePeriod", datePeriod);

                    // When a period is confirmed, the filter key configured in
                    // mDatePeriodNotShowFilterKey is dropped from the map so it does not apply
                    // together with the date range.
                    if (!DjHelper.isNullOrEmpty(mConfig.mDatePeriodNotShowFilterKey))
                        filterTypeMap.remove(mConfig.mDatePeriodNotShowFilterKey);

                    if (mFilterController != null) {
                        mFilterController.onDataReceived(filterTypeMap);
                    }
                }

                // The dialog closes after both outcomes, so an invalid range is dropped rather
                // than left open for another try.
                messageBox.getDialog().dismiss();
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBox.getDialog().dismiss();
            }
        });
    }

    /**
     * Options always come from filter group 0. A filter type with no QueryFilter opens no sheet.
     */
    private void showOptionsDialog(int index, String filterType) {
        int defaultFilterGroupId = 0;

        QueryFilter queryFilter = mConfig.getFilter(defaultFilterGroupId).getFilterMap().get(filterType);

        if (queryFilter != null) {
            ArrayList<Pair2<String, String>> values = queryFilter.getPairList();

            ActionSheet actionSheet = new ActionSheet(getContext()).create();
            for (int i = 0; i < values.size(); i++) {
                // The label is the pair's second value. The first value must be a decimal integer
                // string: it is parsed into the identifier that onItemClick2 receives.
                actionSheet.addItem(values.get(i).second, ActionSheet.ItemColor.Normal, this, Integer.parseInt(values.get(i).first));
            }

            actionSheet.show();
        }
    }

    /**
     * Stores the chosen identifier as text under this row's filter type, then notifies the
     * controller with the updated map.
     */
    @Override
    public void onItemClick2(int index, int identifier) {
        HashMap<String, String> filterTypeMap = mFilterController.getFilterTypeConfig();

        String filterType = (String) getTag(R.id.id_filter_main_setting_type);
        filterTypeMap.put(filterType, String.valueOf(identifier));

        // Choosing a "kind" drops any stored date period.
        if (filterType.equals("kind"))
            filterTypeMap.remove("datePeriod");

        // The row's label is read from the controller after the put, so the lookup sees the map
        // with the new choice in it.
        mTextView.setText(mFilterController.getDisplayValue(filterType));

        mFilterController.onDataReceived(filterTypeMap);
    }
}
