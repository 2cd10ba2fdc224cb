/*
 * Presenter for the strategy list that sends symbol, direction and fetch requests to a shared
 * SensorTickList and leaves most QuoteBasePresenter hooks empty. Ranges are stored by setRanges,
 * but refreshActiveRange asks for all messages of mSymbolId whatever the range. It reports not
 * tradable, not enabled and not multi-select, with every row counted as selected.
 */
package com.garnebex.djmodetick.sensor;

import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;

public class StrategyServiceAdapter extends QuoteBasePresenter
{
    protected ModeRange mActiveRange;
    protected ModeRange mCacheRange;

    protected String mSymbolId;
    protected String mPausedSymbolId;
    protected Direction mBsType;

    protected SensorTickList mWrapper;

    public StrategyServiceAdapter(SensorTickList wrapper)
    {
        mWrapper = wrapper;
    }

    public void setRanges(ModeRange activeRange, ModeRange cacheRange)
    {
        this.mActiveRange = activeRange;
        this.mCacheRange = cacheRange;
    }

    /**
     * Unlike setSymbolAndBsType, this also pushes the symbol to the wrapper.
     */
    public void setSymbol(String symbolId)
    {
        mSymbolId = symbolId;
        mWrapper.setSymbolID(mSymbolId);
    }

    public void setBsType(Direction bsType)
    {
        mBsType = bsType;
    }

    /**
     * Only the direction reaches the wrapper here; the symbol is kept for the next
     * refreshActiveRange.
     */
    public void setSymbolAndBsType(String symbolID,Direction bsType)
    {
        mSymbolId = symbolID;
        mBsType = bsType;
        mWrapper.setCurrentType(mBsType);
    }
    /**
     * 切換商品
     */
    @Override
    public void onSymbolChanged(String symbolId)
    {
        mWrapper.unsubscribe();
    }

    /**
     * 抓取active區間資料
     */
    @Override
    public void refreshActiveRange()
    {
        // mSymbolId is null until setSymbol or setSymbolAndBsType runs.
        mWrapper.requestAll(mSymbolId);
    }

    @Override
    public boolean isTradable()
    {
        return false;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public boolean isMultiSelect()
    {
        return false;
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {
        mWrapper.subscribe();
    }

    @Override
    public void clearState()
    {

    }

    @Override
    public void setActive(boolean active)
    {

    }

    @Override
    public boolean isRowSelected(int position)
    {
        return true;
    }

    @Override
    public void onRowUpdate(int position, ModeRange activeRange, ModeRange cacheRange, SortOptions.SortItem sortItem)
    {

    }

    @Override
    public BillingQueryAgent createBillingApi()
    {
        return null;
    }

    /**
     * 更新快取資料
     */
    @Override
    public void updateRange(ModeRange prev, ModeRange current)
    {

    }

    @Override
    public String getTitle()
    {
        return null;
    }
}
