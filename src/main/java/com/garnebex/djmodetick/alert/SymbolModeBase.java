/*
 * Abstract base for tick modes tied to one symbol, built on TradeView. The constructor takes the
 * symbol info from the key, and setModeHost must run before setVisible(true) because that path
 * uses the quote service obtained from the host. Quote-field listener callbacks get empty
 * defaults, and Handler messages whose what equals mMessageID are routed to processMessage for
 * subclasses to override. Animation start and end toggle mInAnimation.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.view.b.SymbolHandler;
import com.garnebex.djcoretrade.base.TradeView;
import com.garnebex.djmodetick.SymbolCallback;
import com.garnebex.djmodetick.related.FilterFlag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymbolModeBase extends TradeView implements Handler.Callback, QuoteService.QuoteFieldListener {
    private static final Logger logger = LoggerFactory.getLogger(SymbolModeBase.class);

    protected UIConfig mUiConfig;
    protected DataManager mSymbolService;
    protected QuoteService mQuoteService;
    protected StockDetail mSymbolInfo;
    protected SymbolKey mSymbolKey;
    protected MarketData mSymbolQuote;
    protected ModeHost mModeHost;
    protected boolean mInAnimation = false;
    protected SymbolCallback mOnSubModeChangeListener;
    protected SymbolHandler mSetSymbolHandler;
    /**
     * Only messages with this what value reach processMessage; the default is 100.
     */
    protected int mMessageID = 100;
    /**
     * When set, its default messages are removed on every visibility change.
     */
    protected MessageHandler mHandler = null;

    public SymbolModeBase(Context context, SymbolKey symbolKey, UIConfig uiConfig) {
        super(context);
        mUiConfig = uiConfig;
        // symbolKey must be non-null, since it is dereferenced immediately.
        mSymbolInfo = symbolKey.getSymbolInfo();
        mSymbolKey = symbolKey;
    }

    abstract public void tearDown();

    public void setSubModeChangeListener(SymbolCallback listener) {
        mOnSubModeChangeListener = listener;
    }

    public FilterFlag getDisplayMode() {
        return FilterFlag.YES;
    }

    /**
     * Both services are read from the host once here, so a new host needs another call.
     */
    public void setModeHost(ModeHost modeHost) {
        mModeHost = modeHost;
        mSymbolService = mModeHost.SymbolSvc();
        mQuoteService = mModeHost.QuoteSvc();
    }

    public void setSymbolHandler(SymbolHandler handler) {
        mSetSymbolHandler = handler;
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Drops messages queued under the previous visibility before switching.
        if (mHandler != null) mHandler.removeDefaultMessages();
        super.setVisible(isVisible);
        if (isVisible) {
            if (mSymbolKey != null) {
                // Only becoming visible requests a quote refresh for the symbol code; hiding
                // requests nothing.
                mQuoteService.requestRefresh(mSymbolKey.getSymbolInfo().getCode());
            }
        }
        logger.debug("pagger changeVisible " + isVisible);
    }

    public boolean isDataPending() {
        return false;
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        // An empty array subscribes to no quote data item fields by default.
        return new int[0];
    }

    @Override
    public void onQuoteTableUpdate(String symbol, SettleState settle, QuoteValue[] value, Field[] field) {

    }

    @Override
    public int[] getQuoteFieldID() {
        // An empty array subscribes to no quote fields by default.
        return new int[0];
    }

    public abstract void onDataUpdate(SymbolKey symbolKey, Object event);

    public void onQuoteUpdate(QuoteTable quote) {
    }

    public void onEvent(Object obj) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other what values lets the Handler's own handleMessage process them.
        if (msg.what == mMessageID) {
            return processMessage(msg);
        }
        return false;
    }

    protected boolean processMessage(Message msg) {
        return false;
    }

    public void onAnimationStart(boolean isPageselected) {
        // Stays true until onAnimationEnd is called.
        mInAnimation = true;
    }

    public void onAnimationEnd(boolean isPageselected) {
        mInAnimation = false;
    }
}
