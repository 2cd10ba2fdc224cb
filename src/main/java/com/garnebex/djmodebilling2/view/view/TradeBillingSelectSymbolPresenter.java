/*
 * Presenter that turns the user's stock symbol choice into full symbol info and shows it in a
 * symbol-select control. attach wires the control: a search request opens the search screen
 * through the single receiver registered on the event bus, and results come back through
 * onResultReceived. A query whose base info is not a SimpleSymbolInfo triggers a SymbolInfoWrapper
 * request; onSymbolInfoReady then stores the info, redraws the control and notifies the
 * InfoReadyListener. mSymbolData is the shared state, so onResultReceived must run before the
 * symbol info callback arrives.
 */
package com.garnebex.djmodebilling2.view.view;

import android.content.Context;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.clearable.edittext.XKeyboardEditText;
import com.garnebex.djmodebilling2.R;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeBillingSelectSymbolPresenter implements SymbolInfoCallback, TradeRefreshListener, ResultReceiver {
    /**
     * Held in a static field, so the control passed to the most recent attach call is the one
     * every instance of this presenter drives.
     */
    private static TradeBillingSelectSymbolControl mSelectSymbolControl;
    /**
     * Must be set before any result or symbol info arrives, because both onResultReceived and
     * onSymbolInfoReady call it without a null check.
     */
    protected InfoReadyListener mInfoReadyListener;
    private Context mContext;
    private SymbolQuery mSymbolData;
    private SymbolInfoWrapper mSymbolInfoWrapper;

    private static final Logger logger = LoggerFactory.getLogger(TradeBillingSelectSymbolPresenter.class);


    public interface InfoReadyListener {
        void onInfoReady(Object obj, SymbolQuery symbolQuery);
    }

    /**
     * Must be called before any other method, since every later path goes through
     * mSelectSymbolControl and mContext.
     */
    public void attach(Context context, TradeBillingSelectSymbolControl selectSymbolControl) {
        mContext = context;
        mSelectSymbolControl = selectSymbolControl;

        mSelectSymbolControl.setTradeType(ProductType.Stock);
        mSelectSymbolControl.setOnEventListener(new TradeBillingSelectSymbolControl.SearchRequestListener() {
            @Override
            public void onSearchRequest(Object obj) {
                // Sets the fullscreen host to ignore the match count before the search opens, so
                // the setting is in place when the search screen uses it.
                setFullscreenIgnoreMatchCount(true);
                openSymbolSearch(obj);
            }
        });

        mSelectSymbolControl.setOnEdittextKeyboardEventListener(new XKeyboardEditText.OnKeyboardEventListener() {
            @Override
            public void onKeyboardShown() {
            }

            @Override
            public void onKeyboardHidden() {
            }
        });

        // Registers this presenter with the control for stock selection, in addition to the search
        // route below.
        mSelectSymbolControl.addStockSelectedListener(this);
    }

    public void setInfoReadyListener(InfoReadyListener listener){
        this.mInfoReadyListener = listener;
    }

    /**
     * Stores the query first, because onSymbolInfoReady and refreshSelectSymbolControl both read
     * it later.
     */
    @Override
    public void onResultReceived(SymbolQuery data) {
        this.mSymbolData = data;
        if (needsSymbolInfo(data)) {
            loadSymbolInfo(data.symbolBaseInfo.getSymbolId());
        } else {
            // With an empty symbol id the control is reset, and the listener is told with a null
            // query that no full info will follow.
            if (DjHelper.isNullOrEmpty(data.symbolBaseInfo.getSymbolId())) {
                mSelectSymbolControl.refreshEditControl();
            }
            this.mInfoReadyListener.onInfoReady(this, null);
        }
    }

    /**
     * Creates the SymbolInfoWrapper on first use; an empty or null symbol sends no request, so no
     * callback and no listener call follow.
     */
    private void loadSymbolInfo(String symbol) {
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        if (!DjHelper.isNullOrEmpty(symbol)) {
            mSymbolInfoWrapper.requestSymbolInfo(symbol, this);
        }
    }

    // Full symbol info is only requested when the query carries base info that is not a simple one
    private boolean needsSymbolInfo(SymbolQuery query) {
        return query != null && query.symbolBaseInfo != null &&
                (query.symbolBaseInfo == null || !(query.symbolBaseInfo instanceof SimpleSymbolInfo));
    }

    @Override
    public void onSymbolInfoReady(String symbol, SymbolInfoCallback callback, TradeSymbolInfo info) {
        // Replaces the base info inside the query stored by onResultReceived, so the listener
        // receives the same query object with full info.
        mSymbolData.symbolBaseInfo = info;

        refreshSelectSymbolControl();
        this.mInfoReadyListener.onInfoReady(this, mSymbolData);
    }

    @Override
    public void onSymbolInfoError(String symbol, String code, String errorMessage) {
        // Errors are only logged: the control is not redrawn and the listener is not notified.
        logger.debug("{}", errorMessage);
    }

    /**
     * With no stored query the edit control is reset; otherwise the symbol is shown and its text
     * recoloured.
     */
    public void refreshSelectSymbolControl() {
        if (mSymbolData != null) {
            // Id and name are shown only when the trading state is 0 and the market type differs
            // from MarketType.ST_NONE's code; in every other case the display id is shown with an
            // empty name.
            if (mSymbolData.symbolBaseInfo.getTradingState() == 0 && this.mSymbolData.symbolBaseInfo.getMarketType() != MarketType.ST_NONE.getVersionCode()) {
                mSelectSymbolControl.showSymbol(new Pair2<String, String>(this.mSymbolData.symbolBaseInfo.getSymbolId(), this.mSymbolData.symbolBaseInfo.getSymbolName()), null);
            } else {
                mSelectSymbolControl.showSymbol(new Pair2<String, String>(this.mSymbolData.symbolBaseInfo.getDisplaySymbolId(), ""), null);
            }
            mSelectSymbolControl.setEditTextColor(ViewUtils.getColor(mContext, R.color.tradebar_sell_button_hint_text_color_enable));
        } else {
            mSelectSymbolControl.refreshEditControl();
        }
    }

    /**
     * Acts only when exactly one receiver is registered under this key; with none or several,
     * nothing changes.
     */
    private void setFullscreenIgnoreMatchCount(boolean ignoreMatchCount) {
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            ((TradeScreenHost) receivers.get(0)).setIgnoreMatchCount(ignoreMatchCount);
        }
    }

    private void openSymbolSearch(Object anchor) {
        String file;
        // The list id of the current query goes to the search handler; before any result arrives
        // an empty string is used.
        SymbolQuery localSymbolQuery = this.mSymbolData;
        if (localSymbolQuery != null) {
            file = localSymbolQuery.listID;
        } else {
            file = "";
        }

        // Like the fullscreen setting, the search opens only when exactly one handler is
        // registered. The presenter itself fills three of the handler's arguments.
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (receivers.size() == 1) {
            ((TradeDataHandler) receivers.get(0)).handleResult(this, ProductType.Stock, this, this, anchor, file);
        }
    }

    @Override
    public void refresh() {

    }
}
