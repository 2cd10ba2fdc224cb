/*
 * Panel that owns a SensorTickList built from the host's symbol service and a
 * StrategyListController over the given list view; setup() creates the controller and must come
 * before every method that uses it. Choosing a symbol clears the list and requests strategies: if
 * the wrapper already has data the rows refresh, but only while the panel is visible; otherwise
 * the loading view shows and a fetch is made. The direction starts as ALL and changes through
 * applyFilter.
 */
package com.garnebex.djmodetick.sensor;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyPanel implements QuoteBaseView.OnInitFinishedListener
{

    private static final Logger logger = LoggerFactory.getLogger(StrategyPanel.class);
    protected StrategyListController mStrategyListViewController;
    protected Context mContext;


    protected SensorTickList mWrapper;
    protected String mSymbolId;
    protected QuoteListView mListview;
    protected Direction mBsType;


    protected FieldTableLoader mEntryFieldConfig;
    protected TitleTableManager mEntryTitleConfig;
    protected boolean mIsRequested;
    protected boolean mIsVisible;

    public StrategyPanel(Context context, QuoteListView listView,ModeHost modeHost)
    {
        mContext = context;
        mListview = listView;
        mBsType = Direction.ALL;
        mWrapper = new SensorTickList(modeHost.SymbolSvc());

    }

    /**
     * Goes straight to the wrapper, so it may be called before setup.
     */
    public void setListener(SensorTickList.SensorCallback callback)
    {
        mWrapper.setCallback(callback);
    }
    public void setup()
    {
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mStrategyListViewController = new StrategyListController(mContext, mListview,
                "PUSH_NOTIFICATION_SYMBOL", "0", "",
                mEntryTitleConfig, mEntryFieldConfig, mWrapper);
        // The panel receives onInitFinished, and the starting direction is set before load.
        mStrategyListViewController.setQuotelistviewControllerListener(this);
        mStrategyListViewController.setBsType(mBsType);
        mStrategyListViewController.load();
    }


    /**
     * Becoming visible re-requests the stored symbol; hiding only records the flag, which stops
     * refreshRow from updating the list.
     */
    public void onVisibilityChanged(boolean isVisible)
    {
        logger.debug("onvisible:"+isVisible);
        mIsVisible = isVisible;
        if (isVisible)
        {
            mStrategyListViewController.onShow();
            if (mSymbolId != null)
            {
                requestStrategy(mSymbolId);
            }
        }
    }

    /**
     * 更新指定區間的資料
     */
    public void refreshRow(int maxIndex)
    {
        if (mIsVisible)
        {
            mStrategyListViewController.onDataUpdate(maxIndex);
        }
    }



    @Override
    public void onInitFinished()
    {
        logger.debug("onInitFinished");
        if (mSymbolId != null && !mSymbolId.isEmpty())
        {
            mIsRequested = true;
        }
    }




    /**
     * The symbol reaches the controller, and through it the wrapper, before the list is cleared
     * and the request made, so the request uses the new symbol.
     */
    public void setSymbol(String symbolId)
    {
        mSymbolId = symbolId;
        mStrategyListViewController.setSymbol(mSymbolId);
        clearList();
        requestStrategy(mSymbolId);
    }

    /**
     * When the wrapper is ready its count is passed on as the max index; otherwise the symbol is
     * pushed again and requestQuote makes the wrapper fetch all messages for it.
     */
    public void requestStrategy(String symbolId)
    {
        logger.debug("requestStrategy showLoadingView {} {} {}",mSymbolId,symbolId,mWrapper.isDataReady());
        if (mWrapper.isDataReady())
        {
            refreshRow(mWrapper.getCount());
        }
        else
        {
            mListview.setLoadingVisibility(true);
            mStrategyListViewController.setSymbol(symbolId);
            mStrategyListViewController.requestQuote();
        }
    }

    public void applyFilter(String symbolID,Direction direction)
    {
        mBsType = direction;
        mStrategyListViewController.filterStrategy(symbolID,mBsType);
    }

    public void clearList()
    {
        mStrategyListViewController.resetQuoteData();
    }

    /**
     * Destroys the controller but keeps the reference; setup builds a new one.
     */
    public void reset()
    {
        mStrategyListViewController.destroy();
    }


}
