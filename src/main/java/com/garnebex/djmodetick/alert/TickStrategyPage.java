/*
 * Shows a strategy signal list for one symbol, with All, Buy and Sell filter buttons that show
 * counts, plus a five-price bid/ask keyboard that can start an order. The constructor reads symbol
 * info when ready and creates a MessageHandler; release() then builds the bid/ask presenter,
 * inflates the layout and wires the StrategyPanel and keyboard. Visibility changes and tearDown
 * use those objects without null checks, so release() must run first. Quote events for this symbol
 * post a message whose processMessage marks data clean or dirty by visibility. Becoming visible
 * subscribes the keyboard and presenter and requests strategy data; becoming hidden unsubscribes
 * them.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.BsFlagResolver;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceButton;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboard;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds.IdKeys;
import com.garnebex.djmodetick.TickResourceIds.LayoutIds;
import com.garnebex.djmodetick.TickResourceIds.StringKeys;
import com.garnebex.djmodetick.sensor.SensorTickList;
import com.garnebex.djmodetick.sensor.StrategyPanel;

import java.util.ArrayList;

import org.slf4j.LoggerFactory;

public class TickStrategyPage extends SymbolModeBase {

    static private final org.slf4j.Logger logger  = LoggerFactory.getLogger(TickStrategyPage.class);

    protected View mView = null;

    /**
     * Keyboard, filter buttons and panel are created in initViews and stay null until release()
     * runs.
     */
    protected TradeFivePriceKeyboard mFivePriceKeyboard;
    protected TextView mFilterAll, mFilterBuy, mFilterSell;
    protected StrategyPanel mStrategyController;

    protected StockDetail mSymbolInfo;
    protected String mSymbolId;

    /**
     * Both flags start true in initData and are then set by processMessage from visibility; only
     * isBAQueueDataDirty decides whether refreshFivePrice refreshes.
     */
    protected boolean isQuoteViewDataDirty, isBAQueueDataDirty;

    protected BidAskPresenter mBidAskWrapper;

    /**
     * Turns a tapped bid/ask field and order side into the side passed to the order helper.
     */
    protected BsFlagResolver mTradeBSTypeHelper = new BsFlagResolver();

    private UIFontTextView mUIFontTextView_Title;
    private boolean mShowTitle = true;

    public TickStrategyPage(final Context context, SymbolKey symbolKey, UIConfig uiRes, boolean showTitle) {
        super(context, symbolKey, uiRes);
        mShowTitle = showTitle;
        mSymbolQuote = mSymbolKey.getMarketData();


        // Info is applied only when ready; otherwise a later SymbolInfo event supplies it. Here
        // the keyboard and panel are still null, so setSymbolInfo only stores the info and code,
        // and initViews later passes the code to the panel.
        if (symbolKey.isInfoReady()) {
            setSymbolInfo(mSymbolKey.getSymbolInfo());
        }

        // The handler delivers messages to processMessage. tearDown() clears it and sets it to
        // null.
        mHandler = new MessageHandler(this, mMessageID);
    }

    @Override
    public void tearDown() {
        clearSymbolState();
        if (mHandler != null) {
            mHandler.clearHandler();
            mHandler = null;
        }
    }


    private void clearSymbolState() {
        mSymbolInfo = null;
        // Needs mStrategyController, so tearDown must follow release().
        mStrategyController.reset();
    }

    private void setKeyboardVisible(boolean visible) {
        if (mFivePriceKeyboard != null) {
            if (visible) {
                mFivePriceKeyboard.setVisibility(View.VISIBLE);
            } else {
                mFivePriceKeyboard.setVisibility(View.GONE);
            }
        }
    }

    private void refreshFivePrice(boolean force) {
        // Example: with force false and isBAQueueDataDirty false, the keyboard is not refreshed;
        // either one being true refreshes it.
        if (force || isBAQueueDataDirty) {
            mFivePriceKeyboard.refresh();
        }
    }


    public void setSymbolInfo(StockDetail symbolInfo) {
        // Null info is ignored, keeping the previous symbol.
        if (symbolInfo == null) {
            return;
        }

        mSymbolInfo = symbolInfo;
        mSymbolId = symbolInfo.getCode();

        if (mFivePriceKeyboard != null) {
            // Old prices are cleared before the new symbol's code reaches the panel and keyboard
            // visibility is set.
            mFivePriceKeyboard.clearPrices();
        }

        if (mStrategyController != null) {
            mStrategyController.setSymbol(mSymbolId);
        }

        // The keyboard is shown only for a symbol TradeUtil accepts as tradeable, and hidden
        // otherwise.
        setKeyboardVisible(TradeUtil.isTradeableSymbol(mSymbolInfo));
    }

    @Override
    public void onDataUpdate(SymbolKey symbolKey, Object data) {

        // While hidden, every event is ignored, SymbolInfo included.
        if (!isVisible()) {
            return;
        }

        logger.debug("onDataReady, symbolKey={} {}", symbolKey, data);

        DataEvent dataEvt = (DataEvent) data;
        DataEvent.DataEventKind eventKind = dataEvt.mKind;

        switch (eventKind) {

            case Quote:

                logger.debug("onDataReady, Quote");

                String symbolId = (String) dataEvt.mTypeObj;
                if (mSymbolKey != null && mSymbolKey.matches(symbolId)) {
                    // Pending messages are removed before a new one is sent, so a burst of quotes
                    // leads to one processMessage run rather than one per event.
                    mHandler.removeDefaultMessages();
                    mHandler.sendMessage(null);
                }

                break;

            case SymbolInfo:

                logger.debug("onDataReady, SymbolInfo");

                Pair2<String, ?> symbolInfo = (Pair2<String, ?>) dataEvt.mTypeObj;
                // The first element holds comma-separated codes; the loop stops at the first match
                // and refreshes the key before reading its info.
                String[] symbols = symbolInfo.first.split(",");
                for (String symbol : symbols) {
                    if (mSymbolKey.matches(symbol)) {

                        logger.debug("onDataReady, SymbolInfo {}", symbol);

                        mSymbolKey.refresh();
                        setSymbolInfo(mSymbolKey.getSymbolInfo());
                        break;
                    }
                }
        }
    }

    @Override
    protected boolean processMessage(final Message msg) {
        logger.debug("onMessage");
        // Both updates only record whether the page was visible when the message ran.
        updateQuoteViewState();
        updateBAQueueState();
        return true;
    }

    private void updateQuoteViewState() {
        if (isVisible()) {
            isQuoteViewDataDirty = false;
        } else {
            isQuoteViewDataDirty = true;
        }
        logger.debug("onQuoteViewDataReady, isQuoteViewDataDirty={}", isQuoteViewDataDirty);
    }

    private void updateBAQueueState() {
        if (isVisible()) {
            isBAQueueDataDirty = false;
        } else {
            isBAQueueDataDirty = true;
        }
    }
    
    @Override
    public View getView() {
        return mView;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        logger.debug("onViewVisible, isVisible={}", isVisible);

        // The panel is told first, then the five-price subscription is started or stopped.
        mStrategyController.onVisibilityChanged(isVisible);
        if (isVisible) {
            startFivePriceQuote();
        } else {
            stopFivePriceQuote();
        }
    }

    protected void requestRemoveUnread() {
        // A null or empty code sends no request; otherwise the host gets a one-element list with
        // this symbol.
        if (mSymbolId != null && !mSymbolId.isEmpty()) {
            ArrayList<String> symbols = new ArrayList<String>();
            symbols.add(mSymbolId);
            mModeHost.onModeWindowNotify(this, ModeAction.RemoveUnreadSensor, symbols, null);
        }
    }

    private void startFivePriceQuote() {
        logger.info("TRACE_TRADE_FIVE_PRICE_CRASH, toVisible, mSymbolId={}", mSymbolId);
        // The keyboard loads the current code before the presenter is attached to the host's quote
        // service and data is requested.
        mFivePriceKeyboard.loadSymbol(mSymbolId);
        mBidAskWrapper.attachQuoteService(mModeHost.QuoteSvc());
        // Passing false means the keyboard refreshes only if bid/ask data was marked dirty.
        requestQuoteData(false);
        requestRemoveUnread();
    }

    private void stopFivePriceQuote() {
        mFivePriceKeyboard.unsubscribe();
        mBidAskWrapper.detachQuoteService(mModeHost.QuoteSvc());
        stopAllQuotes();
    }

    private void stopAllQuotes() {
        onEmptyHook();
    }

    
    @Override
    public void release() {
        // initData must come first, since initViews hands mBidAskWrapper to the keyboard.
        initData();
        initViews();
    }

    private void initData() {

        logger.debug("initData");

        isQuoteViewDataDirty = true;
        isBAQueueDataDirty = true;

        // Built with the symbol info known at this point, which is null when it was not ready in
        // the constructor.
        mBidAskWrapper = new BidAskPresenter(mSymbolInfo);

    }

    private void initViews() {
        mView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.layout_tick_strategy, null);

        mUIFontTextView_Title = (UIFontTextView) mView.findViewById(IdKeys.id_symbol_strategy_title);
        if (mShowTitle) {
            mUIFontTextView_Title.setVisibility(View.VISIBLE);
        } else {
            mUIFontTextView_Title.setVisibility(View.GONE);
        }

        QuoteListView strategyList = (QuoteListView) mView.findViewById(IdKeys.id_symbol_strategy_list);

        // 篩選按鈕
        mFilterAll = (TextView) mView.findViewById(IdKeys.id_symbol_strategy_filter_all);
        mFilterBuy = (TextView) mView.findViewById(IdKeys.id_symbol_strategy_filter_buy);
        mFilterSell = (TextView) mView.findViewById(IdKeys.id_symbol_strategy_filter_sell);
        // Labels show zero until the panel's callback reports counts.
        updateFilterCounts(0, 0, 0);
        mFilterAll.setSelected(true); // 預設選中全部

        mStrategyController = new StrategyPanel(mContext, strategyList, mModeHost);
        // 設置回調，當資料更新時更新篩選按鈕的數量
        mStrategyController.setListener(new SensorTickList.SensorCallback() {
            @Override
            public void onCountsChanged(int all, int buy, int sell) {
                updateFilterCounts(all, buy, sell);
            }

            @Override
            public void onCurrentCountChanged(int current) {
                // 當前區域資料更新時，刷新對應的 item
                mStrategyController.refreshRow(current);
            }
        });
        // The panel is set up before it receives the symbol code.
        mStrategyController.setup();
        mStrategyController.setSymbol(mSymbolId);

        mFivePriceKeyboard = (TradeFivePriceKeyboard) mView.findViewById(IdKeys.id_symbol_strategy_fiveprice);
        mFivePriceKeyboard.setWrapper(mBidAskWrapper);
        mFivePriceKeyboard.setTopLayoutVisible(View.GONE);
        mFivePriceKeyboard.setOnKeyboardClickListener(new TradeFivePriceKeyboard.OnKeyboardClickListener() {
            @Override
            public void onPriceSelected(String priceValue, String valueField, View fivePriceButton, OrderSide orderSide) {
                // Taps on a non-tradeable symbol do nothing; otherwise the side comes from the
                // button's bid/ask field ID and the tapped order side.
                if (TradeUtil.isTradeableSymbol(mSymbolInfo)) {
                    FivePriceButton btn = (FivePriceButton) fivePriceButton;
                    String bidOrAsk = btn.getBidAskFieldID();
                    OrderSide bsFlag = mTradeBSTypeHelper.resolveBsType(bidOrAsk, orderSide);
                    String variety = "";
                    new SymbolTradeHelper().initOrder(mModeHost, mSymbolId, bsFlag, variety, priceValue);
                }
            }

            @Override
            public void onClose2() {

            }
        });

        // 依商品設定五檔下單區是否顯示
        if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
            setKeyboardVisible(TradeUtil.isTradeableSymbol(mSymbolInfo));
        }

        // 篩選按鈕事件
        mFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter(v);
                filterByType(Direction.ALL);
            }
        });

        mFilterBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter(v);
                filterByType(Direction.BUY);
            }
        });

        mFilterSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilter(v);
                filterByType(Direction.SELL);
            }
        });

    }
    // 更新篩選按鈕的數量顯示
    private void updateFilterCounts(int all, int buy, int sell) {
        // A negative count leaves that label unchanged. Example: all = 12 sets the All label to
        // its text followed by "(12)".
        if (mFilterAll != null && all >= 0) {
            mFilterAll.setText(mContext.getResources().getString(StringKeys.strategy_bs_type_all) + "(" + all + ")");
        }
        if (mFilterBuy != null && buy >= 0) {
            mFilterBuy.setText(mContext.getResources().getString(StringKeys.strategy_bs_type_buy) + "(" + buy + ")");
        }
        if (mFilterSell != null && sell >= 0) {
            mFilterSell.setText(mContext.getResources().getString(StringKeys.strategy_bs_type_sell) + "(" + sell + ")");
        }
    }

    private void selectFilter(View selected) {
        // Exactly the clicked button ends up selected and the other two are cleared.
        mFilterAll.setSelected(selected == mFilterAll);
        mFilterBuy.setSelected(selected == mFilterBuy);
        mFilterSell.setSelected(selected == mFilterSell);
    }

    private void filterByType(final Direction direction) {
        // The filter is applied with the current symbol code, so it follows the latest
        // setSymbolInfo.
        mStrategyController.applyFilter(mSymbolId, direction);
    }

    private void requestQuoteData(boolean force) {

        logQuoteRequest(force);

        // The five-price refresh happens before the strategy list is requested for the same code.
        refreshFivePrice(force);

        mStrategyController.requestStrategy(mSymbolId);
    }

    @Override
    public void onQuoteUpdate(QuoteTable quote) {
    }

    private void logQuoteRequest(boolean force) {
        logger.debug("askQuoteExData, force={}, isQuoteViewDataDirty={}", force, isQuoteViewDataDirty);

    }


    private void onEmptyHook() {
    }
    
}
