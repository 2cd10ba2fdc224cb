/*
 * Fills an alert list with one AlertListItemView2 per push message from the sensor data holder,
 * binding each row to its cached symbol info and, when the trade-button preference is on, to two
 * quote fields for its symbol. getView subscribes each row's symbol once; onQuoteTableUpdate
 * copies the quote table values into that symbol's slots and redraws. The quote service is taken
 * in onStart and released in onStop or when the host becomes null, while the subscribe-manager
 * listener follows host changes and release. Trade and symbol requests from rows are passed to a
 * QuoteMenuController.
 */
package com.garnebex.djmodealert;

import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertListAdapter extends BaseAlertAdapter implements
        SubscribeUpdateListener, QuoteService.QuoteFieldListener, AlertListItemView2.AlertCallback {
    private static final Logger logger = LoggerFactory.getLogger(AlertListAdapter.class);

    /**
     * Only the length of this array is read here, and it sizes each per-symbol Field array to two
     * slots.
     */
    private static final int[] gFieldIDs = new int[] {
            17,
            27
    };

    /**
     * A key here means that symbol is subscribed on mQuoteService, so key presence both prevents a
     * second subscribe and lists what onStop unsubscribes; the slots stay null until the first
     * quote update for that symbol.
     */
    protected HashMap<String, Field[]> mRefSymbol = new HashMap<>();
    protected QuoteService mQuoteService = null;

    /**
     * Created only once, with the first non-null host, so it keeps that host even if setHost later
     * passes a different one.
     */
    private QuoteMenuController mQuotePopupMenuController = null;

    @Override
    public void setHost(ModeHost host) {
        // Read before super.setHost overwrites mHost, so the listener can be removed from the
        // previous host and the add below skipped when the same host is set again, which avoids a
        // duplicate registration.
        ModeHost oldHost = mHost;
        if (oldHost != null && oldHost != host)
            oldHost.SymbolSvc().getSubscribeManager().removeListener(this);
        super.setHost(host);

        // A null host releases the quote subscriptions and drops the quote service reference; the
        // symbol-events listener is removed when the host changes or in release.
        if (host != null) {
            if (mQuotePopupMenuController == null)
                mQuotePopupMenuController = new QuoteMenuController(mContext, mHost);
            if (oldHost != host)
                mHost.SymbolSvc().getSubscribeManager().addListener(this);
        }
        else if (mQuoteService != null) {
            for (String symbol : mRefSymbol.keySet()) {
                mQuoteService.unsubscribe(symbol);
            }
            mRefSymbol.clear();
            mQuoteService.removeListener(this);
            mQuoteService = null;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, so the host and search mode are only applied to
        // views built here.
        AlertListItemView2 itemView = null;
        if (convertView != null)
            itemView = (AlertListItemView2) convertView;
        if (itemView == null) {
            itemView = AlertListItemView2.create(mContext, this);
            itemView.setIModeHost(mHost);
            itemView.setInSearchMode(mInSearchMode);
        }

        SensorPushMsg sf = mSensorDataHolder.getSensorAt(position);

        TradeSymbolInfo symbolInfo = null;
        if (sf != null) {
            // Returns null until the symbol info arrives; onSymbolInfoReady then redraws and the
            // next bind gets it.
            symbolInfo = getSymbolInfo(sf.mSymbolID);
        }

        // The third argument is null for a symbol that was never subscribed.
        itemView.bind(sf, symbolInfo, mRefSymbol.get(sf.mSymbolID));

        // The preference is read on every getView and defaults to false, so with it off no quote
        // subscriptions are made.
        if (AppContextHolder.getAppSetting().getBoolean(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON, false)) {
            // Subscribes only between onStart and onStop, while mQuoteService is set; repeated
            // getView calls for the same symbol subscribe it once.
            if (mQuoteService != null && !mRefSymbol.containsKey(sf.mSymbolID)) {
                mRefSymbol.put(sf.mSymbolID, new Field[gFieldIDs.length]);
                mQuoteService.subscribe(sf.mSymbolID);
            }
        }

        return itemView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An existing service is kept; if the host is not yet set here, no quote listener is added
        // until a later onStart.
        if (mQuoteService == null && mHost != null)
            mQuoteService = mHost.QuoteSvc();
        if (mQuoteService != null)
            mQuoteService.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing mRefSymbol lets the next onStart resubscribe symbols as rows are bound again.
        if (mQuoteService != null) {
            for (String symbol : mRefSymbol.keySet()) {
                mQuoteService.unsubscribe(symbol);
            }
            mRefSymbol.clear();
            mQuoteService.removeListener(this);
            mQuoteService = null;
        }
    }

    @Override
    public int[] getQuoteFieldID() {
        return null;
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        return null;
    }

    @Override
    public void release() {
        // Must run before super.release, which sets mHost to null and would leave the listener
        // registered.
        if (mHost != null)
            mHost.SymbolSvc().getSubscribeManager().removeListener(this);
        super.release();
    }

    @Override
    public void setSensorDataHolder(SensorDataReceiver sensorDataHolder) {
        super.setSensorDataHolder(sensorDataHolder);
    }

    @Override
    public void onQuoteTableUpdate(String symbolId, SettleState settleState, QuoteValue[] quoteValues, Field[] fields) {
        // Updates for symbols this adapter did not subscribe are ignored, and the arrays passed in
        // are not used: both slots are re-read from the service's quote table before redrawing.
        if (mRefSymbol.containsKey(symbolId)) {
            if (mQuoteService != null) {
                Field[] refField = mRefSymbol.get(symbolId);
                QuoteTable quoteTable = mQuoteService.getQuoteTable(symbolId);
                if (quoteTable != null) {
                    refField[0] = quoteTable.getField(6006);
                    refField[1] = quoteTable.getField(6007);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onOrderRequest(OrderSide orderSide, String symbol, String price, String qty) {
        if (mQuotePopupMenuController != null)
            mQuotePopupMenuController.requestTradeNormal(orderSide, symbol, price, qty);
    }

    @Override
    public void onSymbolRequest(String symbolID, StockDetail symbolInfo, String refClickActionPage, Object userInfo) {
        if(mQuotePopupMenuController != null){
            // The controller is checked before posting, and the page is opened inside the Runnable
            // given to MainThread.post.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary, symbolID, symbolInfo,
                            DataCategory.Sidebar, "RECENTSYMBOL", true, null, refClickActionPage, userInfo);
                }
            });
        }
    }

    @Override
    public void onSyncSubscribeUpdate() {
        refreshIfChanged();
    }

    @Override
    public void onSubscribeUpdate(DataEvent dataEvent) {
        refreshIfChanged();
    }

    /**
     * Subscribe updates redraw the list only when the holder's push message type is SC_ALL or
     * SC_Alert; with no holder or no push message info nothing happens.
     */
    protected void refreshIfChanged() {
        if (mSensorDataHolder == null || mSensorDataHolder.getPushMsgInfo() == null)
            return;
        PushMsgType pushMsgType = mSensorDataHolder.getPushMsgInfo().getType();
        if (pushMsgType == PushMsgType.SC_ALL || pushMsgType == PushMsgType.SC_Alert)
            notifyDataSetChanged();
    }
}
