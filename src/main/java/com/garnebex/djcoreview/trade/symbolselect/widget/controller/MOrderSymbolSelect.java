/*
 * Concrete selector that builds a TradeSelectSymbolOptionMOrderBox and hands it to the single
 * TradeDataCallback registered under "TRADE_FO_OPEN_SEARCH". It serves as both the host's widget
 * owner and the box's selection listener. A pick first clears the whole selection through
 * cancelSearch and is then passed to the listener set by setOnOptionSymbolSelectedListener.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.controller;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolOptionMOrderBox;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;

public class MOrderSymbolSelect extends AbstractSymbolSelect implements AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener {

    protected AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener mOnOptionSymbolSelectedListener;

    public MOrderSymbolSelect(Context ui, ModeHost modeHost, DataManager service, ProductType tradeType) {
        super(ui, modeHost, service, tradeType);
    }

    public void setOnOptionSymbolSelectedListener(AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener listener) {
        mOnOptionSymbolSelectedListener = listener;
    }

    @Override
    protected TradeSymbolSelectView newSymbolBoxView() {
        return new TradeSelectSymbolOptionMOrderBox(mContext);
    }

    /**
     * The isFromMenu argument is not read. isNotFromMenu() reflects the same flag, which
     * setSelection stored before the box was created.
     */
    @Override
    protected Object[] buildBoxParams(boolean isFromMenu) {
        return new Object[]{mTitle,
                TradeDataConverter.toOptionChains(null),
                TradeDataConverter.toContractInfo((IOptionContract) null), mFoTradeSelectMenuView, isNotFromMenu()};
    }

    /**
     * Returns null when there is no receiver, more than one, or one that is not a
     * TradeDataCallback.
     */
    protected TradeDataCallback getOpenSearchCallback() {
        Object receiver = findUniqueItem("TRADE_FO_OPEN_SEARCH");
        if (receiver != null && receiver instanceof TradeDataCallback) {
            return (TradeDataCallback) receiver;
        }
        return null;
    }

    @Override
    protected void closeSearch() {
        hideOpenSearch();
    }

    /**
     * Signals the search host through onDataReady; with no unique host this does nothing.
     */
    protected void hideOpenSearch() {
        TradeDataCallback callback = getOpenSearchCallback();
        if (callback != null) {
            callback.onDataReady();
        }
    }

    @Override
    protected void attachSymbolBox(ProductType tradeType, TradeSymbolSelectView selectSymbol) {
        TradeDataCallback callback = getOpenSearchCallback();
        if (callback != null) {
            callback.notifyResultWithWidget(this, tradeType, new TradeRefreshListener() {
                @Override
                public void refresh() {
                    cancelSearch();
                }
            }, this, "", null, "", selectSymbol);
        }
    }

    @Override
    public void onSymbolSelected(SymbolSelection option) {
        cancelSearch();
        if (mOnOptionSymbolSelectedListener != null) {
            mOnOptionSymbolSelectedListener.onSymbolSelected(option);
        }
    }
}
