/*
 * A two-picker panel for choosing a start and end date, confirmed or cancelled by two text
 * buttons. It listens for key events on the EventBus under CALLBACK_KEYEVENT from construction
 * until OK, Cancel or Back removes it, and Back is turned into an onDismiss callback. initPickers
 * must run before use: it limits both pickers to a window ending at the system's last update time
 * and sets their first dates. OK hands both dates to the DatePeriodListener only when the end is
 * not before the start.
 */
package com.garnebex.djcoreview.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.Calendar;
import java.util.Date;

public class DatePeriodView extends RelativeLayout implements KeyEventListener {

    private DatePicker mStartDatePicker;
    private DatePicker mEndDatePicker;
    private TextView mTextViewTitle;
    private TextView mTextViewCancel;
    private TextView mTextViewOK;

    private DatePeriodListener mDatePeriodViewListener;

    private OnDismissListener mOnDismissListener;

    private final static long MILLIS_PER_DAY = 24 * 3600 * 1000L;


    public DatePeriodView(Context context) {
        this(context, null);
    }

    public DatePeriodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePeriodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

        // Registration starts here, so a view built but never closed through OK, Cancel or Back
        // stays registered.
        EventBus.register("CALLBACK_KEYEVENT", this);
    }

    private void initViews() {

        LayoutInflater.from(this.getContext()).inflate(ResourceIds.LayoutIds.layout_date_period, this, true);

        this.setClickable(true);

        // Fully transparent background; setClickable above makes the panel consume touches instead
        // of letting them pass to views behind it.
        this.setBackgroundColor(0x00000000);

        mStartDatePicker = (DatePicker)findViewById(ResourceIds.IdRes.date_period_date_picker_start);
        mEndDatePicker = (DatePicker)findViewById(ResourceIds.IdRes.date_period_date_picker_end);

        mTextViewCancel = (TextView)findViewById(ResourceIds.IdRes.date_period_cancel);
        mTextViewOK = (TextView)findViewById(ResourceIds.IdRes.date_period_ok);
        mTextViewTitle = (TextView)findViewById(ResourceIds.IdRes.date_period_title);



        mTextViewOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering happens before validation; an invalid range registers again so
                // Back still reaches this view while the message box shows.
                unregisterKeyListener();

                // With no listener set, OK only unregisters and the dates are never checked.
                if ( mDatePeriodViewListener != null ) {

                    Date startDate = getDateFromPicker(mStartDatePicker);
                    Date endDate = getDateFromPicker(mEndDatePicker);

                    // before is strict, so the same day in both pickers passes; both dates carry
                    // the current time of day, and the end is read after the start, so its time is
                    // not earlier.
                    if(endDate.before(startDate)){
                        EventBus.register("CALLBACK_KEYEVENT", DatePeriodView.this);
                        MessageBox.MessageBoxFactory.showMessage(getContext(), getContext().getResources().getString(ResourceIds.StringResources.string_filter_date_period_error),false);
                    }else{
                        mDatePeriodViewListener.onConfirm(startDate, endDate);
                    }
                }
            }
        });

        mTextViewCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unregisterKeyListener();

                if ( mDatePeriodViewListener != null ) {
                    mDatePeriodViewListener.onCancel();
                }
            }
        });
    }

    public void unregisterKeyListener(){
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    public void setTitle(String title){
        mTextViewTitle.setText(title);
    }

    public void setDatePeriodViewListener(DatePeriodListener listener){
        mDatePeriodViewListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener){
        mOnDismissListener = listener;
    }

    /**
     * maxDaysAgo sets how far back either picker can go: with 30, each allows dates from 30 days
     * before the last update up to the last update itself. A null start or end date defaults to
     * the last update.
     */
    public void initPickers(Date startDate, Date endDate,int maxDaysAgo){

        Date lastUpdate = SystemStatus.getInstance().getLastUpdate();

        if(startDate == null){
            startDate = lastUpdate;
        }
        Calendar startCc = Calendar.getInstance();
        startCc.setTime(startDate);
        mStartDatePicker.setMinDate(DateUtils.addDays(lastUpdate, -maxDaysAgo).getTime());
        mStartDatePicker.setMaxDate(lastUpdate.getTime());
        // Calendar months are zero-based, matching what DatePicker.init expects. The change
        // listener does nothing; the dates are read only when OK is pressed.
        mStartDatePicker.init(startCc.get(Calendar.YEAR), startCc.get(Calendar.MONTH), startCc.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

            }
        });


        if(endDate == null){
            endDate = lastUpdate;
        }
        Calendar endCc = Calendar.getInstance();
        endCc.setTime(endDate);
        mEndDatePicker.setMinDate(DateUtils.addDays(lastUpdate, -maxDaysAgo).getTime());
        mEndDatePicker.setMaxDate(lastUpdate.getTime());
        mEndDatePicker.init(endCc.get(Calendar.YEAR), endCc.get(Calendar.MONTH), endCc.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });

    }

    /**
     * Builds a Date from the picker's day, month and year; fields not set here, such as the time
     * of day, keep the current clock values.
     */
    private Date getDateFromPicker(DatePicker datePicker){

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,day);

        return calendar.getTime();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent aEvent) {
        // Only Back is handled: it stops listening and reports a dismiss. OK and Cancel never call
        // onDismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unregisterKeyListener();
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }
        // Every key-up reports true, Back or not, while key-down always reports false.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public interface DatePeriodListener{
        void onConfirm(Date startDate,Date endData);
        void onCancel();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
