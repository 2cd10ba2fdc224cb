/*
 * Controller for a list of strategy messages held by a SensorTickList shared with its parts:
 * StrategyServiceAdapter fetches and filters through it, StrategyRowProvider turns its entries
 * into rows, and StrategyQuoteDataAdapter displays them. Every refresh ends in updateDataView,
 * which weighs the wrapper's row count against the rows already exposed (the refed row count) and
 * mMaxUpdateIndex to show a loading view, a no-data hint or new rows. mMaxUpdateIndex goes back to
 * -1 after each full pass, so later passes add nothing until onFieldsUpdated, filterStrategy or
 * onDataUpdate sets it again.
 */
package com.garnebex.djmodetick.sensor;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodetick.TickResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyListController extends QuoteBaseView
{
    private static final Logger logger = LoggerFactory.getLogger(StrategyListController.class);
    protected StrategyServiceAdapter mStrategyServiceAdapter;
    protected StrategyRowProvider mDataEntry;
    protected StrategyQuoteDataAdapter mSymbolStrategyQuoteDataAdapter;
    protected NoDataView mNoDataView;

    protected SensorTickList mWrapper;

    /**
     * The service adapter and row provider get the same wrapper, so they see the same filtered
     * data; the no-data hint wraps over several lines instead of shrinking to fit.
     */
    public StrategyListController(Context context, QuoteListView listView,
                                  String titleKey, String styleKey, String actionKey,
                                  TitleTableManager titleConfig, FieldTableLoader fieldLoader,
                                  SensorTickList wrapper
                                  )
    {
        super(context, listView, titleKey, styleKey, actionKey,
                titleConfig, fieldLoader);

        mWrapper = wrapper;
        // 開啟快取模式
        setEnableCacheMode(true);

        mStrategyServiceAdapter = new StrategyServiceAdapter(wrapper);
        mDataEntry = new StrategyRowProvider();
        mDataEntry.setWrapper(wrapper);

        mNoDataView = listView.getNoDataView();
        mNoDataView.setHintTextAutoFit(false);
        mNoDataView.setHintTextMultipleLines(true);

        listView.setAllColumnsInOnePage(true,new int[]{41801});
    }

    @Override
    public QuoteBasePresenter createServiceAdapter()
    {
        return mStrategyServiceAdapter;
    }

    @Override
    public PagedRowSource createDataEntry()
    {
        return mDataEntry;
    }

    @Override
    public QuoteRowAdapter createAdapter()
    {
        mSymbolStrategyQuoteDataAdapter = new StrategyQuoteDataAdapter(mContext, mCurrentStyleKey,
                false, true, false);
        return mSymbolStrategyQuoteDataAdapter;
    }

    @Override
    public SymbolInfoListener createQuoteListener()
    {
        return null;
    }


    /**
     * Hands the inherited default ranges to the adapter, whose refreshActiveRange asks the wrapper
     * for every message of the current symbol.
     */
    @Override
    public void requestQuote()
    {
        mStrategyServiceAdapter.setRanges(mDefaultActive, mDefaultCache);
        mStrategyServiceAdapter.refreshActiveRange();
    }


    @Override
    public void initialize()
    {
        super.initialize();
    }

    public void setSymbol(String symbolId)
    {
        mStrategyServiceAdapter.setSymbol(symbolId);
    }

    public void setBsType(Direction bsType)
    {
        mStrategyServiceAdapter.setBsType(bsType);
    }

    /**
     * Resetting both counters to 0 makes updateDataView re-expose the whole list: with 8 rows,
     * appendIndex is 8 - 0 = 8, above the refed count of 0.
     */
    public void filterStrategy(String symbolID,Direction bsType)
    {
        logger.debug("filter");
        mStrategyServiceAdapter.setSymbolAndBsType(symbolID,bsType);
        mMaxUpdateIndex = 0;
        mDataEntry.setRefedRowCount(0);
        updateDataView();
    }

    /**
     * Shows the no-data view with a warning icon and the no-trigger text.
     */
    public void isReady()
    {
        mNoDataView.setHintImg(TickResourceIds.DrawableIds.icon_warning_no_msg);
        mNoDataView.setHintText(TickResourceIds.StringKeys.string_sensor_no_trigger);
        mNoDataView.setVisibility(View.VISIBLE);
    }
    /**
     * Same full reset as filterStrategy, then the loading indicator is hidden.
     */
    public void onDataUpdate(int maxIndex)
    {
        logger.debug("onDataUpdate");
        mMaxUpdateIndex = 0;
        mDataEntry.setRefedRowCount(0);
        updateDataView();
        mQuoteListView.setLoadingVisibility(false);
    }


    @Override
    public void resetQuoteData()
    {
        super.resetQuoteData();
    }

    @Override
    public void onFieldsUpdated(int updateType, int[] updateFieldIDs)
    {
        logger.debug("onModelDataUpdate");
        super.onFieldsUpdated(updateType, updateFieldIDs);
        // The first ID is taken as a row index and only the largest seen is kept; for example -1
        // then 3 gives 3. An empty array leaves it as is.
        if (updateFieldIDs.length > 0)
        {
            int updateTo =  updateFieldIDs[0];
            if(mMaxUpdateIndex < updateTo)
            {
                mMaxUpdateIndex = updateTo;
            }
        }


        // 批次更新進行中時先不更新listview
        if (mIsBatchStart)
        {
            return;
        }

       updateDataView();
        mQuoteListView.setLoadingVisibility(false);

    }

    @Override
    protected void updateDataView()
    {
        int currentRowCounts = mDataEntry.getCount();

        // Until the wrapper has data only the loading view shows; mMaxUpdateIndex is left as is so
        // the next pass still uses it.
        if(!mWrapper.isDataReady())
        {
            mQuoteListView.setLoadingVisibility(true);
            return;
        }

        // With no rows the refed count drops to 0 and the adapter is notified, so old rows vanish
        // before the no-data hint shows.
        if (currentRowCounts == 0)
        {
            mDataEntry.setRefedRowCount(0);
            mQuoteAdapter.notifyDataSetChanged();


            mQuoteListView.setNoDataViewVisibility(true);
            isReady();

            return;
        }
        else
        {
            mQuoteListView.setNoDataViewVisibility(false);
        }



        if (mMaxUpdateIndex == -1)
        {
            return;
        }

        // Rows from mMaxUpdateIndex on count as new: 10 rows with index 3 give 7, exposed only if
        // above the refed count. The adapter is attached on the first pass and notified after
        // that.
        int appendIndex = currentRowCounts - mMaxUpdateIndex;
        if (appendIndex > mDataEntry.getRefedRowCount())
        {
            mDataEntry.setRefedRowCount(appendIndex);
            if(mQuoteListView.getListView().getAdapter() == null)
            {
                mQuoteListView.setAdapter(mQuoteAdapter);
            }
            else
            {
                mQuoteAdapter.notifyDataSetChanged();
            }
        }

        mTotalRowCount = mDataEntry.getCount();
        // Once every row is exposed, over-scroll is turned always on.
        if (mDataEntry.getRefedRowCount() == mDataEntry.getCount())
        {
            if(mQuoteListView.getListView().getOverScrollMode() != View.OVER_SCROLL_ALWAYS)
            {
                mQuoteListView.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        }

        mMaxUpdateIndex = -1;
    }

    @Override
    public int getModelMode()
    {
        return 0;
    }

}
