/*
 * Counterpart of the other concrete selector for the single-order box
 * TradeSelectSymbolOptionOrderBox2. It attaches the box through the unique "TRADE_FO_OPEN_SEARCH"
 * callback and receives the box's picks as SymbolSelectionData. Each pick clears all selection
 * state through cancelSearch before being relayed to the registered listener.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.controller;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;

public class OrderSymbolSelect extends AbstractSymbolSelect implements TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener {

    protected TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener mOnOptionSymbolSelectedListener;

    public OrderSymbolSelect(Context ui, ModeWindowListener modeHost, DataManager service, ProductType tradeType) {
        super(ui, modeHost, service, tradeType);
    }

    public void setOnOptionSymbolSelectedListener(TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener listener) {
        mOnOptionSymbolSelectedListener = listener;
    }

    @Override
    protected TradeSymbolSelectView newSymbolBoxView() {
        return new TradeSelectSymbolOptionOrderBox2(mContext);
    }

    /**
     * Initial params are the stored title, chain and contract data converted from null, the menu
     * view and the menu flag. The flag is read from mIsFromMenu rather than the argument; both
     * carry the same value.
     */
    @Override
    protected Object[] buildBoxParams(boolean isFromMenu) {
        return new Object[]{mTitle,
                TradeDataConverter.toOptionChains(null),
                TradeDataConverter.toContractInfo((IOptionContract) null), mFoTradeSelectMenuView, isNotFromMenu()};
    }

    /**
     * A receiver counts only if it is the sole one under the key and is a TradeDataCallback;
     * otherwise this yields null.
     */
    private TradeDataCallback getOpenSearchCallback() {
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
     * Tells the host the search is over via onDataReady; this is a no-op without a unique host.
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
    public void onOptionSymbolSelected(SymbolSelectionData option) {
        cancelSearch();
        if (mOnOptionSymbolSelectedListener != null) {
            mOnOptionSymbolSelectedListener.onOptionSymbolSelected(option);
        }
    }
}
