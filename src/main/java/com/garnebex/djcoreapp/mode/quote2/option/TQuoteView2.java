/*
 * Quote view for the option mode. It inflates its own layout and disables click effects on the
 * week and day labels. It also forwards clicks on the previous and next month containers to a
 * MonthChangeListener set by the owner. Clicks made before setActionListener is called are
 * dropped.
 */
package com.garnebex.djcoreapp.mode.quote2.option;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.listview.TQuoteView;

public class TQuoteView2 extends TQuoteView {

    private ViewGroup mPreviousMonthContainer;
    private ViewGroup mNextMonthContainer;

    private TQuoteView2.MonthChangeListener mActionListener;

    public TQuoteView2(Context context) {
        super(context);
    }

    public TQuoteView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TQuoteView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionListener(TQuoteView2.MonthChangeListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected void inflateLayout() {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its root and is attached to it.
        mLayoutInflater.inflate(AppResources.LayoutRes.layout_widget_t_quote2, this);
    }

    @Override
    protected void initViews() {
        // The parent's initViews runs first; mWeek and mDay are used right after it.
        super.initViews();
        mFieldPadding = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_6dp);
        mWeek.setEnableClickEffect(false);
        mDay.setEnableClickEffect(false);
        mPreviousMonthContainer = findViewById(AppResources.IdRes.id_widget_t_quote_month_previous);
        mNextMonthContainer = findViewById(AppResources.IdRes.id_widget_t_quote_month_next);

        mPreviousMonthContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onPreviousMonth();
                }
            }
        });
        mNextMonthContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onNextMonth();
                }
            }
        });
    }

    protected void initExtraViews() {

    }


    @Override
    public void setSelectMonthListener(View.OnClickListener listener) {
        // Month selection is started by tapping the week label.
        mWeek.setOnClickListener(listener);
    }

    //按字段高度计算需要的行数，并多留一行
    @Override
    protected int computeRowCount(int y) {
        // E.g. y of 360 with a field height of 36 gives 10 + 1 = 11 rows.
        return (int) Math.ceil((y) / mFieldHeight) + 1;
    }

    @Override
    protected int getFieldHeight() {
        // The height is the 36sp dimension, which getDimensionPixelSize rounds to whole pixels, at
        // least one.
        Resources res = mContext.getResources();
        return res.getDimensionPixelSize(AppResources.DimenRes.dimen_size_36sp);
    }


    /**
     * Callbacks for the previous and next month buttons; OptionQuoteMode answers them by stepping
     * its month index with wrap-around.
     */
    public interface MonthChangeListener {
        void onPreviousMonth();

        void onNextMonth();
    }
}
