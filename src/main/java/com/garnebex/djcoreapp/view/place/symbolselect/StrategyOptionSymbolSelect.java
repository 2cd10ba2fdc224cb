/*
 * Adapts AbstractSymbolSelect to the strategy multi-order option box. It provides the box view and
 * its initial params, hands the box to the TRADE_FO_OPEN_SEARCH callback for display, and sends
 * that callback onDataReady from closeSearch. Both the callback's refresh and a symbol selection
 * call cancelSearch, and a selection is then forwarded to the listener set here.
 */
package com.garnebex.djcoreapp.view.place.symbolselect;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.AbstractSymbolSelect;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolStrategyOptionMOrderBox;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;

public class StrategyOptionSymbolSelect extends AbstractSymbolSelect implements OnSymbolSelectedListener {
    /**
     * Outer listener; when it is null, a selection only calls cancelSearch.
     */
    protected OnSymbolSelectedListener mOnOptionSymbolSelectedListener;

    public StrategyOptionSymbolSelect(Context context, ModeHost iModeHost, DataManager iSymbolService, ProductType tradeType) {
        super(context, iModeHost, iSymbolService, tradeType);
    }

    public void setOnOptionSymbolSelectedListener(OnSymbolSelectedListener listener) {
        mOnOptionSymbolSelectedListener = listener;
    }

    @Override
    protected TradeSymbolSelectView newSymbolBoxView() {
        return new TradeSelectSymbolStrategyOptionMOrderBox(mContext);
    }

    /**
     * Initial params: the title, option chains and contract info converted from null, the menu
     * view, and isNotFromMenu, in the same order as the other option boxes use.
     */
    @Override
    protected Object[] buildBoxParams(boolean isFromMenu) {
        return new Object[] { mTitle,
                              TradeDataConverter.toOptionChains(null),
                              TradeDataConverter.toContractInfo((IOptionContract)null),
                              mFoTradeSelectMenuView,
                              isNotFromMenu() };
    }

    /**
     * Returns null when findUniqueItem yields nothing, or yields an object that isn't a
     * TradeDataCallback.
     */
    protected TradeDataCallback getSearchCallback() {
        Object receiver = findUniqueItem("TRADE_FO_OPEN_SEARCH");
        if (receiver != null && receiver instanceof TradeDataCallback) {
            return (TradeDataCallback) receiver;
        }

        return null;
    }

    @Override
    protected void closeSearch() {
        notifyDataReady();
    }

    /**
     * Reached through closeSearch; with no search callback found, no one is notified.
     */
    protected void notifyDataReady() {
        TradeDataCallback searchCallback = getSearchCallback();
        if (searchCallback != null) {
            searchCallback.onDataReady();
        }
    }

    /**
     * Without a search callback, nothing presents the box. The refresh listener routes the
     * receiver's close request to cancelSearch, and this instance, as selection listener, is
     * passed in two argument positions.
     */
    @Override
    protected void attachSymbolBox(ProductType tradeType, TradeSymbolSelectView symbolBox) {
        TradeDataCallback callback = getSearchCallback();
        if (callback != null) {
            callback.notifyResultWithWidget(this, tradeType, new TradeRefreshListener() {
                @Override
                public void refresh() {
                    cancelSearch();
                }
            }, this, "", null, "", symbolBox);
        }
    }

    /**
     * cancelSearch runs before the listener is called, so the listener gets the selection only
     * after the search has been cancelled.
     */
    @Override
    public void onSymbolSelected(SymbolSelection symbol) {
        cancelSearch();
        if (mOnOptionSymbolSelectedListener != null) {
            mOnOptionSymbolSelectedListener.onSymbolSelected(symbol);
        }
    }
}
