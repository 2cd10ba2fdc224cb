/*
 * Fills a TextView with an order's trade date, or with an animated loading text while that date is
 * not yet known. updateTDate picks the path. With the confirm view enabled and no TradeOrder yet,
 * LoadingTextTask reposts itself every 500 ms on mHandler and appends one of three suffixes in
 * turn. Once a record arrives, showTDateText cancels the animation and writes the formatted date
 * with the order type and, for futures and options when the session flag is on, a session label.
 * With the confirm view disabled only a pre-order label is shown.
 */
package com.garnebex.djcoreapp.view.place.neworder;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.data.order.ProductType;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TDateLoader
{
    private static final Logger logger = LoggerFactory.getLogger(TDateLoader.class);

    // fields
    private static final int LOADING_PERIOD = 500;

    /**
     * Resolved once when the class loads and kept as a final String.
     */
    private static final String LOADING_TEXT =
            ThemeManager.getInstance().getUIText(AppResources.StringRes.string_tdate_loading_text);
    /**
     * Static, so every TDateLoader advances and resets the same counter.
     */
    private static int loadingCounter = 0;

    private Context mContext;
    private Handler mHandler;
    private LoadingTextTask mLoadingProcessTask;
    private TextView mTDateView;

    private class LoadingTextTask implements Runnable
    {
        private TextView mLoadingTextView;
        private String[] loadingStr =
                {
                ThemeManager.getInstance().getUIText(AppResources.StringRes.string_tdate_loading_point1),
                ThemeManager.getInstance().getUIText(AppResources.StringRes.string_tdate_loading_point2),
                ThemeManager.getInstance().getUIText(AppResources.StringRes.string_tdate_loading_point3)
                };

        private boolean mCancel;

        public LoadingTextTask(TextView botView)
        {
            mLoadingTextView = botView;
        }

        public void setCancel(boolean cancel)
        {
            mCancel = cancel;
        }

        @Override
        public void run()
        {
            if(!mCancel)
            {
                // Cycles 0, 1, 2: a counter of 4 gives index 1, so the view shows LOADING_TEXT
                // plus the second suffix. The negative check covers the counter wrapping past
                // Integer.MAX_VALUE, where % would give a negative index.
                int idx = loadingCounter % loadingStr.length;
                if(idx < 0)
                {
                    idx = 0;
                }

                mLoadingTextView.setText(LOADING_TEXT + loadingStr[idx]);
                loadingCounter++;

                // Removing first keeps a single queued copy; reposting continues until
                // setCancel(true).
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, LOADING_PERIOD);
            }
        }
    }

    public TDateLoader(Context context, TextView tDateView)
    {
        mContext = context;
        mTDateView = tDateView;
        mHandler = new Handler();
    }

    public void stopLoading()
    {
        // Dropping the task makes the next loading start create a new one.
        cancelLoadingTask(true);
        mLoadingProcessTask = null;
    }

    public void updateTDate(boolean orderConfirmViewEnable, TradeOrder TDateRecord, String sessionCode, ProductType productCategory)
    {
        logger.debug("TRACE_TDATE_STATE, updateTDate, TDateRecord={}", TDateRecord);

        // Enabled: a null record means the date is still loading. Disabled: showTDateText shows
        // the pre-order label, but with a null record it returns early and leaves the view and any
        // running animation as they are.
        if(orderConfirmViewEnable)
        {
            if(TDateRecord != null)
            {
                showTDateText(orderConfirmViewEnable, TDateRecord, sessionCode, productCategory);
            }
            else
            {
                showLoadingText();
            }
        }
        else
        {
            showTDateText(orderConfirmViewEnable, TDateRecord, sessionCode, productCategory);
        }
    }

    private void showLoadingText()
    {
        // The base text shows at once; cancelling resets the counter so the animation restarts at
        // the first suffix.
        mTDateView.setText(LOADING_TEXT);
        cancelLoadingTask(true);
        startLoadingTask();
    }

    private void startLoadingTask()
    {
        if(mLoadingProcessTask == null)
        {
            mLoadingProcessTask = new LoadingTextTask(mTDateView);
        }

        // Needed because a reused task was left cancelled by cancelLoadingTask.
        mLoadingProcessTask.setCancel(false);
        mHandler.postDelayed(mLoadingProcessTask, LOADING_PERIOD);
    }

    private void cancelLoadingTask(boolean resetCounter)
    {
        // With no task, the counter is not reset either.
        if(mLoadingProcessTask == null)
            return;

        if(resetCounter)
        {
            loadingCounter = 0;
        }

        mHandler.removeCallbacks(mLoadingProcessTask);
        mLoadingProcessTask.setCancel(true);
    }

    private void showTDateText(boolean orderConfirmViewEnable, TradeOrder TDateRecord, String sessionCode, ProductType productCategory)
    {
        if(TDateRecord == null)
        {
            return;
        }

        cancelLoadingTask(true);

        if(orderConfirmViewEnable)
        {
            String tradeText = mContext.getResources().getString(AppResources.StringRes.string_custom_trade);

            // Passes the custom trade string, so when that resource has text buildTDateText
            // returns the date plus that text and skips the order-type and session parts.
            String tdateText = buildTDateText(productCategory, TDateRecord.getOrderDate(), TDateRecord.getOrderType(), sessionCode, tradeText);
            mTDateView.setText(tdateText);
        }
        else
        {
            mTDateView.setText(mContext.getResources().getString(AppResources.StringRes.string_custom_preorder));
        }
    }

    private String buildTDateText(ProductType pc, Date date, OrderType orderType, String sessionCode, String customText)
    {
        String dateStr = DateUtils.format2(date, "yyyy/MM/dd");
        StringBuilder sb = new StringBuilder(dateStr);

        // A non-empty custom text ends the build here.
        if(!DjHelper.isNullOrEmpty(customText))
        {
            return sb.append(" ").append(customText).toString();
        }

        if(orderType == OrderType.Trade)
        {
            sb.append(" ").append(mContext.getResources().getString(AppResources.StringRes.oq_TT_Trade));
        }
        else if(orderType == OrderType.PreOrder)
        {
            String preOrderText =  mContext.getResources().getString(AppResources.StringRes.string_custom_preorder);
            // The custom pre-order label takes precedence over oq_TT_PreOrder whenever it has
            // text.
            if(!DjHelper.isNullOrEmpty(preOrderText))
            {
                sb.append(" ").append(preOrderText);
            }
            else
            {
                sb.append(" ").append(mContext.getResources().getString(AppResources.StringRes.oq_TT_PreOrder));
            }
        }
        else if(orderType == OrderType.Stop)
        {
            sb.append(" ").append(mContext.getResources().getString(AppResources.StringRes.oq_TT_Stop));
        }

        AppContextHolder.getAppBuildInfo();
        // Session suffix only for F_FUTURE and F_OPTION with mEnableTradeOrderConfirmSession on;
        // for example, a Trade order with session "1" becomes the date, a space, the trade label,
        // then the oq_session_after label in parentheses.
        if(AppConfig.mEnableTradeOrderConfirmSession && (pc == ProductType.F_FUTURE || pc == ProductType.F_OPTION))
        {
            String sessionCodeText = getSessionText(sessionCode);
            if(!DjHelper.isNullOrEmpty(sessionCodeText))
            {
                sb.append("(").append(sessionCodeText).append(")");
            }
        }

        return sb.toString();
    }

    private String getSessionText(String sessionCode)
    {
        // Only "0" and "1" are recognised; any other code, null or empty gives an empty string, so
        // no parentheses are added.
        if(!DjHelper.isNullOrEmpty(sessionCode))
        {
            if(sessionCode.compareToIgnoreCase("0") == 0) // 一般
            {
                return mContext.getResources().getString(AppResources.StringRes.oq_session_normal);
            }
            else if(sessionCode.compareToIgnoreCase("1") == 0) // 夜盤
            {
                return mContext.getResources().getString(AppResources.StringRes.oq_session_after);
            }
        }
        return "";
    }
}
