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
        void reload();
        void onStop();
        void setAccountType(AccountType accountType);
        /**
         * Loads the flag-price texts (limit, market or market-range) of the account type.
         */
        void loadMarket(AccountType accountType);
        void setTradeData(ProductType productType);
        ProductType getTradeType();
        TradeSymbolInfo getSymbolInfo();
        /**
         * The trade accounts of the current account type.
         */
        List<TradeAccount> getHoldings();
        void selectSymbol(String symbolId);
        void showSymbolSelector();
        void setModeHost(ModeHost modeHost);
        void setOpenOnStart(boolean isOpen);
        void setPosition(int position);
        /**
         * start and end are the first and last visible rows of the price list.
         */
        void setRange(int start, int end);
        int indexOf(String price);
        /**
         * True when a trade account is active; otherwise the user is asked to open one.
         */
        boolean isEmpty();
        void increaseQty();
        void decreaseQty();
        void refreshOrderCondition();
        void updateStepOrder(int step, int count);
        void setStepOrderEnabled(boolean enabled);
        void sendBidOrder(String price);
        void sendAskOrder(String price);
        void buyAtUpLimit();
        void sellAtDownLimit();
        void deleteBidOrders();
        void deleteAskOrders();
        void deleteOrders(OrderSide side, String price);
        int getMaxChangeQty(OrderSide side, String price);
        void changeOrderPrice(OrderSide side, String oldPrice, String newPrice);
    }
    public interface View2 {
        Context getContext();
        void stopAutoLockTimer();
        void restartAutoLockTimer();
        void showMarket(AccountType accountType);
        void showSymbolInfo(StockDetail info);
        /**
         * openIndex, priceIndex and centerIndex are rows of priceList; -1 when there is none.
         */
        void updatePrice(List<FlashPrice> priceList, int openIndex, int priceIndex, int centerIndex, boolean allPriceMoreThenPrice);
        void showFields(Field[] fields);
        void showQty(String content);
        void showSymbolDescription(String text);
        void setSymbolSupportDayTrade(boolean isSupported);
        void showOrderInfoPrices(String bid, String ask);
        /**
         * Same argument order as HoldingQueryListener.onHoldingLoaded, so the helper's result can
         * be passed through unchanged; the last value holds the summed profit.
         */
        void showHoldingDetail(OrderSide side, String holdingCount, String holdingPrice, String holdingAmount, String profitExp, String earning, double earningRatio);
        void setQuoteText(String buy, String sell);
        void setLoadingViewVisibility(boolean isVisibility);
        void showAccount(TradeAccount account, AccountType accountType);
        void setPriceScrollable(boolean isEnabled);
        TimeInForce getCond();
        String getCurrentQty();
        /**
         * Field IDs the header quote row asks for.
         */
        int[] getHeaderQuoteFieldID();
        com.garnebex.djcoretrade.data.order.AccountType getOT();
    }
}
