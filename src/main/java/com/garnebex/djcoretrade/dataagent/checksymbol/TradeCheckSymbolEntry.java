/*
 * Process-wide singleton that works out which trade type a symbol ID or name belongs to and sends
 * results to registered EventReceivers as (symbol ID, ProductType, token) triples. Results arrive
 * two ways. CheckSymbol DataEvents from the EventBus are passed through a MessageHandler and
 * dispatched in handleMessage, while overseas lookups go through the InfoQuery TradeService and
 * return in onSymbolSearchResult. The overseas path needs setTradeAccount and
 * setOverseaSupportExchIDs before doOverseaSearch, and a per-request cookie ties each reply to the
 * latest search.
 */
package com.garnebex.djcoretrade.dataagent.checksymbol;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.SymbolSearchResult;
import com.garnebex.djcoretrade.response.TradeService;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 判斷SymbolID或Name屬於哪一種交易類型
 */
public class TradeCheckSymbolEntry implements Handler.Callback ,TradeService.SymbolSearchCallback{
    private static final Logger logger = LoggerFactory.getLogger(TradeCheckSymbolEntry.class);
    private static TradeCheckSymbolEntry    gTradeCheckSymbolEntry = null;
    /**
     * Receivers are kept in registration order without duplicates; addCallback ignores one already
     * present.
     */
    private        ArrayList<EventReceiver> mCallback              = new ArrayList<EventReceiver>();
    protected      MessageHandler           mUIThreadHandler;
    private static final int                ON_EVENT_MESSAGE = 101;
    protected DataManager mISymbolService = null;
    private static final String     OVERSEA_CKECKSYMBOL_COUNT    = "";
    private List<Exchange>    mOverseaSupportExchIDs;
    private TradeAccount      mTradeAccount;
    /**
     * Identity token for the outstanding overseas search; it is replaced on each doOverseaSearch
     * and cleared once a matching result is delivered.
     */
    private Object            mOverseaCheckSymbolCookie;

    private TradeCheckSymbolEntry(DataManager iSymbolService){
        mISymbolService = iSymbolService;
    }

    /**
     * Returns null until getInstance(DataManager) has run, and again after destroy.
     */
    public static TradeCheckSymbolEntry getInstance() {
        return gTradeCheckSymbolEntry;
    }

    /**
     * The DataManager is used only on first creation; later calls return the existing instance and
     * ignore the argument.
     */
    public static TradeCheckSymbolEntry getInstance(DataManager iSymbolService) {
        if(gTradeCheckSymbolEntry == null){
            gTradeCheckSymbolEntry = new TradeCheckSymbolEntry(iSymbolService);
            gTradeCheckSymbolEntry.init();
        }
        return gTradeCheckSymbolEntry;
    }

    public static void destroy(){
        if(gTradeCheckSymbolEntry != null){
            gTradeCheckSymbolEntry.release();
            // Dropping the instance after release means the next getInstance(DataManager) builds
            // and registers a fresh one.
            gTradeCheckSymbolEntry = null;
        }
    }

    public void addCallback(EventReceiver cb){
        if(!mCallback.contains(cb)){
            mCallback.add(cb);
        }
    }

    public void removeCallback(EventReceiver cb){
        mCallback.remove(cb);
    }

    private void init(){
        mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
        EventBus.register(this);
    }

    private void release(){
        EventBus.unregister(this);
        if(mUIThreadHandler != null){
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }
        mCallback.clear();
        mTradeAccount            = null;
        mOverseaSupportExchIDs   = null ;
        mOverseaCheckSymbolCookie = null;
    }

    public void searchSymbol(String data, ProductType... types){
        // Blank text or a null type array is ignored without touching the DataManager.
        if(!DjHelper.isNullOrEmpty(data) && types != null){
            mISymbolService.setTradeFilters(data, types);
        }
    }

    /**
     * Routes every bus event through the handler, so receivers are notified from handleMessage
     * rather than directly inside the bus delivery.
     */
    public void onEvent(DataEvent dataEvent){
        mUIThreadHandler.sendMessage(dataEvent);
    }

    protected void notifyCallbacks(Triple<String, ProductType, String> result) {
        // Iterates over a snapshot so receivers may add or remove callbacks while being notified;
        // each receiver gets its own copy of the triple.
        List<EventReceiver> callback = new ArrayList<EventReceiver>(mCallback);

        for (EventReceiver r : callback) {
            r.onEvent(this, new Triple<String, ProductType, String>(result.get1(), result.get2(), result.get3()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case ON_EVENT_MESSAGE:
                DataEvent dataEvent = (DataEvent)msg.obj;
                if(dataEvent.mKind == DataEvent.DataEventKind.CheckSymbol){
                    // Only CheckSymbol events are forwarded, their payload cast to a
                    // String/ProductType/String triple; other kinds are dropped.
                    notifyCallbacks((Triple<String, ProductType, String>)dataEvent.mTypeObj);
                }
                break;
        }
        return false;
    }

    //region 設定資訊 ================================
    public void setTradeAccount(TradeAccount account)
    {
        // 提供輸入參數的 TradeAccount？
        if (account == null)
        {
            logger.error("setOverseaTradeAccount : 提供的TradeAccount = null");
            return;
        }

        // TradeAccount 是否有提供正確的 TSID？
        if (DjHelper.isNullOrEmpty(account.getTSID()))
        {
            logger.error("setOverseaTradeAccount : 提供的TradeAccount.getTSID() = null");
            return;
        }

        // An account is stored only when it is non-null and has a TSID, because doOverseaSearch
        // uses that TSID to find the trade service; rejected input leaves any previous account in
        // place.
        mTradeAccount = account ;
    }

    public void setOverseaSupportExchIDs(List<Exchange> SupportExchanges)
    {
        // 提供輸入參數的 SupportExchIDs？
        if (SupportExchanges == null)
        {
            logger.error("setOverseaSupportExchID : 提供的SupportExchIDs = null");
            return;
        }

        mOverseaSupportExchIDs = SupportExchanges ;
    }
    //endregion

    //region 數據取得 =================================
    public void doOverseaSearch(String sym)
    {
        // TradeAccount 在 setTradeAccount 有被提供過？
        if (mTradeAccount == null)
        {
            logger.error("doOversearSearch : TradeAccount = null");
            return;
        }

        // SupportExchIDs 在 setOverseaSupportExchIDs 有被提供過？
        if (mOverseaSupportExchIDs == null || mOverseaSupportExchIDs.size() == 0)
        {
            logger.error("doOversearSearch : SupportExchIDs = null");
            return;
        }

        // Null exchanges are skipped, so entries [exchange with ID 5, null] yield ["5"].
        List<String> ExchIDs = new ArrayList<String>();
        for (Exchange item : mOverseaSupportExchIDs) {
            if (item != null) ExchIDs.add(String.valueOf(item.getID()));
        }

        // ExchIDs 裡面要有東西
        if (ExchIDs.size() == 0)
        {
            logger.error("doOversearSearch : SupportExchIDs 的內容是null");
            return;
        }

        // A new cookie per call means a reply to any earlier search no longer matches and is
        // ignored.
        mOverseaCheckSymbolCookie = new Object();
        try
        {
            // Lookup or request failures are only logged; no callback fires and the fresh cookie
            // stays set.
            TradeService service = (TradeService) DataAgentFactory.getTradeManager(null)
                    .getTradeSvc(mTradeAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);

            service.requestSymbolSearchAsync(
                    ExchIDs,
                    sym,
                    "",
                    this,
                    mOverseaCheckSymbolCookie);
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage());
        }
    }
    //endregion

    @Override
    public void onSymbolSearchResult(TradeService service, SymbolSearchResult result, Object userdata)
    {
        // 這不是回應本次要求的 cookie
        if (userdata != this.mOverseaCheckSymbolCookie) return ;

        // Both values stay empty when the result is null, carries an error or has no items, so
        // receivers still get a notification with an empty symbol ID.
        String symbolID = "";
        String token = "";

        if(result != null && result.error == null) {
            token = result.token;
            if(result.symbolSearchItemList.size() !=0){
                // Only the first match is used, preferring its xqId and falling back to tradeId
                // when xqId is empty.
                OverseaItem data = result.symbolSearchItemList.get(0);
                if(data != null){
                    if(!DjHelper.isNullOrEmpty(data.xqId)){
                        symbolID = data.xqId;
                    } else {
                        symbolID = data.tradeId;
                    }
                }
            }
        }
        Triple<String, ProductType, String> obj = new Triple<>(symbolID, ProductType.Oversea, token);

        notifyCallbacks(obj);

        // Clearing the cookie makes a repeated reply for the same search fail the identity check.
        mOverseaCheckSymbolCookie = null;
    }
}
