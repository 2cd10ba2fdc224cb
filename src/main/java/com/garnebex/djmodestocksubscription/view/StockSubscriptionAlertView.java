/*
 * A FrameLayout that inflates the subscription alert layout and keeps its list, no-data view and
 * progress bar. Callers fill the list through getListView and toggle the progress bar with
 * showProgress.
 */
package com.garnebex.djmodestocksubscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.dalnoro.R;

public class StockSubscriptionAlertView extends FrameLayout {
    private ListView mListView;
    private NoDataView mNoDataView;
    private XProgressBar mProgressBar;

    public StockSubscriptionAlertView(Context context) {
        this(context, null);
    }

    public StockSubscriptionAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_subscription_alert_listview, this);
        mNoDataView = findViewById(R.id.id_stock_subscription_alert_nodata_view);
        mListView = findViewById(R.id.id_stock_subscription_alert_list);
        mProgressBar = findViewById(R.id.id_stock_subscription_alert_progress_bar);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Posts the change through MainThread, so callers on any thread can use it; INVISIBLE hides
     * the bar but keeps its space in the layout.
     */
    public void showProgress(final boolean isShown) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (isShown)
                    mProgressBar.setVisibility(VISIBLE);
                else
                    mProgressBar.setVisibility(INVISIBLE);
            }
        });
    }
}
