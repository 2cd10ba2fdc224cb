package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.List;

/**
 * Presenter and view contracts for the flash-place screen; the presenter drives the view through
 * View2.
 */
public class FlashPlaceContract {
    public interface Presenter {
        void pause();
        void startQuery();
        void stopQuery();
        void release();
        void showMode(ModeHost host);
        void selectSymbol(String symbol);
        void setSymbol(String symbol);
        void onSymbolSelected(AccountType type);
        void setPosition(int position);
        /**
         * cond is passed as a string, while View2.getCond returns a TimeInForce.
         */
        void setOrderType(OrderSide side, String cond);
        void setOrderDetail(OrderSide side, String orderType, String qty);
        void showError(String text);
        void setLoading(boolean loading);
        int indexOf(String symbolId);
        int findIndex(OrderSide orderSide, String symbolId);
        void loadMarket(AccountType type);
        void updateItem(int position, int market);
        TradeSymbolInfo getSymbolInfo();
        /**
         * start and end mark a window of the symbol list, in line with the start and length given
         * to showSymbolList.
         */
        void setRange(int start, int end);
        boolean isEmpty();
        void notifyDataChanged();
        void setProcessing(boolean isProcessing);
        void setTradeData(ProductType productType);
        ProductType getOrderInfo();
        List<TradeAccount> getHoldings();
        void reload();
        void refresh();
        void clear();
        void resume();
        void dismiss2();
    }
    public interface View2 {
        void setQuoteText(String buy, String sell);
        void setRefreshing(boolean refresh);
        void clearResults();
        void hideLoading();
        void showFields(Field[] fields);
        void showMarket(AccountType accountType);
        /**
         * start and length select a slice of prices; refresh and autoRun control how the view
         * updates that slice.
         */
        void showSymbolList(List<FlashPrice> prices, int start, int length, int refresh, boolean autoRun);
        Context getContext();
        void showMessage(String text);
        void showTitleMessage(String title, String msg);
        void showBillingData(StockDetail stockDetail);
        void setLoadingViewVisibility(boolean isVisibility);
        void showHolding(TradeAccount account, AccountType accountType);
        /**
         * Same argument order as HoldingQueryListener.onHoldingLoaded, so the helper's result can
         * be passed through unchanged; value holds the summed profit.
         */
        void showHoldingDetail(OrderSide side, String qtyLabel, String priceLabel, String priceLabel2, String priceLabel3, String profitLabel, double value);
        TimeInForce getCond();
        String getCurrentQty();
        void setSymbolId(String symbolId);
        void setEnabledState(boolean enabled);
        /**
         * Field IDs the header quote row asks for.
         */
        int[] getHeaderQuoteFieldID();
        com.garnebex.djcoretrade.data.order.AccountType getOT();
    }
}
