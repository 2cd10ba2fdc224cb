/*
 * Supplies BaseSymbolSelect with a multi-order option box and hands that box to the single
 * receiver registered on the event bus for TRADE_FO_OPEN_SEARCH. The receiver presents the box
 * through notifyResultWithWidget, and it is told onDataReady whenever the box closes. A selection
 * first dismisses the whole flow, then forwards the SymbolSelection to the listener set here.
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
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolOptionMOrderBox;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;

public class OptionMOrderSymbolSelect extends BaseSymbolSelect implements OnSymbolSelectedListener {
    /**
     * Outer listener; when it is null, a selection just closes the flow.
     */
    protected OnSymbolSelectedListener mOnOptionSymbolSelectedListener;

    public OptionMOrderSymbolSelect(Context context, ModeHost iModeHost, DataManager iSymbolService, ProductType tradeType) {
        super(context, iModeHost, iSymbolService, tradeType);
    }

    public void setOnOptionSymbolSelectedListener(OnSymbolSelectedListener listener) {
        mOnOptionSymbolSelectedListener = listener;
    }

    @Override
    protected TradeSymbolSelectView createTradeSelectBox() {
        return new TradeSelectSymbolOptionMOrderBox(mContext);
    }

    /**
     * Initial params, used before group data arrives: the title, chains and contract info
     * converted from null, the menu view, and isNotFromMenu, which reads the field openSymbolBox
     * set; a menu selection therefore gives false as the last element.
     */
    @Override
    protected Object[] getBoxParams(boolean isFromMenu) {
        return new Object[] { mTitle,
                              TradeDataConverter.toOptionChains(null),
                              TradeDataConverter.toContractInfo((IOptionContract)null),
                              mFoTradeSelectMenuView,
                              isNotFromMenu() };
    }

    /**
     * Returns null when zero or several receivers are registered, or when the single one found
     * isn't a TradeDataCallback.
     */
    protected TradeDataCallback getSearchCallback() {
        Object receiver = querySingleResult("TRADE_FO_OPEN_SEARCH");
        if (receiver != null && receiver instanceof TradeDataCallback) {
            return (TradeDataCallback) receiver;
        }

        return null;
    }

    @Override
    protected void closeBox() {
        notifyDataReady();
    }

    /**
     * Called from closeBox, so the search receiver hears onDataReady each time the box is closed,
     * including during dismissAll.
     */
    protected void notifyDataReady() {
        TradeDataCallback searchCallback = getSearchCallback();
        if (searchCallback != null) {
            searchCallback.onDataReady();
        }
    }

    /**
     * Without a search callback, nothing presents the box. The refresh listener lets the receiver
     * close the whole flow, and this instance, as selection listener, is passed in two argument
     * positions.
     */
    @Override
    protected void showSymbolBox(ProductType tradeType, TradeSymbolSelectView symbolBox) {
        TradeDataCallback callback = getSearchCallback();
        if (callback != null) {
            callback.notifyResultWithWidget(this, tradeType, new TradeRefreshListener() {
                @Override
                public void refresh() {
                    dismissAll();
                }
            }, this, "", null, "", symbolBox);
        }
    }

    /**
     * Dismisses before forwarding, so the receiver's onDataReady and the state reset both happen
     * before the listener sees the selection.
     */
    @Override
    public void onSymbolSelected(SymbolSelection symbol) {
        dismissAll();
        if (mOnOptionSymbolSelectedListener != null) {
            mOnOptionSymbolSelectedListener.onSymbolSelected(symbol);
        }
    }
}
