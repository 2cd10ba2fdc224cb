/*
 * Controller that hosts a single DaqTradeOrderStockViewV3. prepareView creates the view,
 * addViewToParent attaches it, and each symbol change is passed straight to it. Events, visibility
 * changes and data setup do nothing here, and no trade-date id is requested. onSymbolDataChanged
 * dereferences mView, so prepareView has to run before any symbol change arrives.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

/**
 * for emg
 *
 */
public class DaqTradeOrderStockControllerV3 extends AbsBaseTradeOrderController
{
    public DaqTradeOrderStockControllerV3(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    protected void prepareView()
    {
        mView = new DaqTradeOrderStockViewV3(mContext);
    }

    @Override
    protected void addViewToParent()
    {
        addStockView();
    }

    private void addStockView()
    {
        // The view is added with no layout params, so the container's defaults apply.
        addView(mView);
    }

    //#################### Event ##################################################

    @Override
    public void onEvent(Object event, Object data)
    {
    }

    @Override
    public void onEventWithData(Object event, String phs, String data)
    {
    }

    @Override
    public void onSymbolDataChanged(SymbolQuery data)
    {
        mView.onSymbolSelected(data);
    }

    @Override
    public String getRequestTDateID()
    {
        // Returning null means this controller asks for no trade-date id.
        return null;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible)
    {

    }

    @Override
    protected void initData()
    {
    }
}
