/*
 * Routes symbol keyword searches to one of two back ends and hands matching results to registered
 * EventReceivers. Domestic product types go through DataManager.setRange. Their replies arrive as
 * SymbolTradeSearch DataEvents on the EventBus, move to the UI thread through MessageHandler, are
 * filtered by keyword and are then handed back to the service. Oversea searches go through the
 * InfoQuery TradeService and come back on onSymbolSearchResult. One process-wide instance is made
 * by create and torn down by destroy, setVisible keeps the EventBus registration alive only while
 * a user counts itself in, and oversea searches need setTradeAccount and setOverseaSupportExchIDs
 * called first.
 */
package com.garnebex.djcoretrade.dataagent.search;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.SymbolSelectType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.SymbolSearchResult;
import com.garnebex.djcoretrade.response.TradeService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeKeywordSearchEntry implements Handler.Callback, TradeService.TradeCallback, TradeService.SymbolSearchCallback {
    private static final Logger logger = LoggerFactory.getLogger(TradeKeywordSearchEntry.class);

    /**
     * Singleton slot; it is null before create and after destroy, so getInstance can return null.
     */
    private static TradeKeywordSearchEntry gTradeKeywordSearchEntry = null;

    private static final int ON_EVENT_MESSAGE = 101;
    /**
     * Result limit passed to setRange; oversea requests send one less, so 99 with the default of
     * 100.
     */
    private int mSearchSize = 100;
    /**
     * Keyword of the latest search; replies whose token differs from it are dropped, which keeps
     * an older search's late reply away from receivers.
     */
    private String mKeyword;

    private TradeAccount mTradeAccount;
    /**
     * A fresh object per oversea search, compared by identity in onSymbolSearchResult so only the
     * reply to the latest request is delivered; it is cleared after delivery so a repeated reply
     * is ignored.
     */
    private Object mOverseaSymbolSearchCookie;
    private TradeService mTSInfoQuerySvcCatch; // 存下來是讓結果回來比對的
    private List<Exchange> mOverseaSupportExchIDs;

    /**
     * Receivers notified of every accepted result; addCallback keeps the list free of duplicates.
     */
    private ArrayList<EventReceiver> mCallback = new ArrayList<>();

    protected MessageHandler mUIThreadHandler;
    protected DataManager mISymbolService = null;
    /**
     * Number of setVisible(true) calls not yet balanced by setVisible(false); the EventBus
     * registration follows it going from 0 to 1 and back to 0.
     */
    private int mRefCount = 0;


    private TradeKeywordSearchEntry(DataManager symbolService) {
        mISymbolService = symbolService;
    }

    public static TradeKeywordSearchEntry getInstance() {
        return TradeKeywordSearchEntry.gTradeKeywordSearchEntry;
    }

    /**
     * A second call keeps the existing instance and ignores the new symbolService.
     */
    public static TradeKeywordSearchEntry create(DataManager symbolService) {
        if (gTradeKeywordSearchEntry == null) {
            gTradeKeywordSearchEntry = new TradeKeywordSearchEntry(symbolService);
            gTradeKeywordSearchEntry.initHandler();
        }

        return gTradeKeywordSearchEntry;
    }

    /**
     * Unregisters from the EventBus and drops the handler, receivers and oversea state before
     * clearing the slot, so a later create starts from scratch.
     */
    public static void destroy() {
        if (gTradeKeywordSearchEntry != null) {
            gTradeKeywordSearchEntry.release();
            gTradeKeywordSearchEntry = null;
        }
    }

    public void addCallback(EventReceiver oCallback) {
        if(!mCallback.contains(oCallback)) {
            mCallback.add(oCallback);
        }
    }

    public void removeCallback(EventReceiver oCallback) {
        mCallback.remove(oCallback);
    }

    /**
     * handleMessage acts only on ON_EVENT_MESSAGE, the code handed to MessageHandler here.
     */
    private void initHandler(){
        mUIThreadHandler = new MessageHandler(this, ON_EVENT_MESSAGE);
        mRefCount = 0;
    }

    /***
     * 命名怪怪的, 用來註冊建立、釋放 EventBus
     * @param bVisible true 時增加參考計數, false 時減少
     */
    public void setVisible(boolean bVisible) {
        if (bVisible) {
            //第一次被呼叫時會註冊EventBus
            mRefCount++;
            logger.debug("onVisible, visible={}, mRefCount={}", bVisible, mRefCount);
            // Example: two screens call true (count 1 registers, count 2 does nothing); one calls
            // false (count 1, still registered); the other calls false (count 0, unregistered).
            if (mRefCount == 1) {
                EventBus.register(this);
            }
        } else {
            //釋放EventBus之前需要減分支（referenceCount 不能為負數），如果為0就是沒有界面在使用Handler 直接釋放
            if (--mRefCount < 0) {
                mRefCount = 0;
            }
            logger.debug("onVisible, visible={}, mRefCount={}", bVisible, mRefCount);
            if (mRefCount == 0) {
                EventBus.unregister(this);
            }
        }
    }

    /**
     * 清除查詢的Symbol Code
     */
    public void clearKeyword() {
        mKeyword = "";
    }

    private void release() {
        // Unregisters only while some user still counts itself in, since at zero setVisible has
        // already unregistered.
        if (mRefCount > 0) {
            EventBus.unregister(this);
        }
        if (mUIThreadHandler != null) {
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }
        // With an empty keyword, any late search reply fails the token check.
        clearKeyword();
        mCallback.clear();
        mRefCount = 0;
        mTradeAccount = null;
        mOverseaSupportExchIDs = null;
        mOverseaSymbolSearchCookie = null;
    }

    /**
     * Keyword Search
     *
     * @param keyword  查詢Symbol名字
     * @param tradeType 交易類型
     */
    @Deprecated //建議改用 doTradeSearch(String, ProductType, boolean)
    public void doTradeSearch(String keyword, ProductType tradeType) {
        // An empty keyword or null type returns without touching mKeyword, so the previous search
        // stays current.
        if(DjHelper.isNullOrEmpty(keyword) || tradeType == null){
            return;
        }
        mKeyword = keyword;
        // Here Stock always takes the combined Stock and EmgStock select type, while EmgStock
        // takes it only when both types are enabled. For example, Stock with EmgStock disabled
        // still searches combined in this overload, but searches by Stock's own getValueSvc code
        // in the three-argument one.
        if (tradeType == ProductType.Stock ||
                (tradeType == ProductType.EmgStock && TradeUtil.isTradeTypeEnabled(ProductType.Stock) && TradeUtil.isTradeTypeEnabled(ProductType.EmgStock))) {
            mISymbolService.setRange(keyword, SymbolSelectType.tradeSymbolSelectStockEmg.getVersionCode(),
                    mSearchSize);
        } else if (tradeType == ProductType.Oversea) {
            // Oversea results come back asynchronously through onSymbolSearchResult rather than as
            // a DataEvent.
            doOverseaSearch(keyword);
        } else {
            mISymbolService.setRange(keyword, tradeType.getValueSvc(), mSearchSize);
        }
        logger.debug("TEST_SEARCH, doTradeSearch, keyword={}", keyword);
    }

    /**
     * ableTargetControlType 為 true 且 tradeType 為 Stock 或 EmgStock 時, 一併查詢 Stock 與 EmgStock
     *
     * @param keyword             查詢Symbol名字
     * @param tradeType           交易類型
     * @param ableTargetControlType 是否使用多類別查詢
     */
    public void doTradeSearch(String keyword, ProductType tradeType, boolean ableTargetControlType) {
        if(DjHelper.isNullOrEmpty(keyword) || tradeType == null){
            logger.error("doTradeSearch ： Keyword 或 TradeType為Null");
            return;
        }

        mKeyword = keyword;
        boolean isCheckStock = tradeType == ProductType.Stock || tradeType == ProductType.EmgStock;
        // The combined select type needs the flag, a Stock or EmgStock type, and both types
        // enabled; otherwise Stock and EmgStock search by their own getValueSvc codes.
        if (ableTargetControlType && isCheckStock && TradeUtil.isTradeTypeEnabled(ProductType.Stock) && TradeUtil.isTradeTypeEnabled(ProductType.EmgStock)) {
            mISymbolService.setRange(keyword, SymbolSelectType.tradeSymbolSelectStockEmg.getVersionCode(), mSearchSize);
        } else if (tradeType == ProductType.Oversea) {
            doOverseaSearch(keyword);
        } else {
            mISymbolService.setRange(keyword, tradeType.getValueSvc(), mSearchSize);
        }
        logger.debug("TEST_SEARCH, doTradeSearch, keyword={}", keyword);
    }

    /**
     * 把搜尋結果交還給 symbol service
     */
    public void destroyTradeSearch(OrderRecord tradeSearch) {
        if (tradeSearch != null) {
            logger.debug("TEST_SEARCH, destroyTradeSearch, mTradeSearch={}", tradeSearch);
            // Hands the result object back through addPosition; handleTradeSearch calls this for
            // every result, whether delivered or not.
            mISymbolService.addPosition(tradeSearch);
        }
    }

    /**
     * 交由EventBus, 到UI Thread
     */
    public void onEvent(DataEvent event) {
        // Called by the EventBus; the event is processed later in handleMessage on the handler's
        // thread, so receivers are notified there.
        mUIThreadHandler.sendMessage(event);
    }

    /**
     * 關鍵字相符時通知 callback, 之後釋放搜尋結果
     */
    protected void handleTradeSearch(OrderRecord tradeSearch) {
        // Results for an earlier keyword are skipped but are still handed back to the service
        // below.
        if (tradeSearch != null && tradeSearch.getSearchToken().equals(mKeyword)) {
            logger.debug("TEST_SEARCH, handleTradeSearch, keyword={}, mTradeSearch={}", mKeyword, tradeSearch);
            for (EventReceiver receiver : mCallback) {
                receiver.onEvent(this, tradeSearch);
            }
        }
        // Runs after the receivers have been called, and also for mismatched results.
        destroyTradeSearch(tradeSearch);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ON_EVENT_MESSAGE:
                DataEvent dataEvent = (DataEvent) msg.obj;
                if (dataEvent.mKind == DataEvent.DataEventKind.SymbolTradeSearch) {
                    handleTradeSearch((OrderRecord) dataEvent.mTypeObj);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler go on with its own handling of the message.
        return false;
    }

    public void setTradeAccount(TradeAccount account) {
        // A rejected account leaves the previously set one in place.
        if (account == null) {
            logger.error("setOverseaTradeAccount : 提供的TradeAccount = null");
            return;
        }
        if (DjHelper.isNullOrEmpty((account.getTSID()))) {
            logger.error("setOverseaTradeAccount : 提供的TradeAccount.getTSID() = null");
            return;
        }
        mTradeAccount = account;
    }

    /**
     * The list is kept by reference and read again at each oversea search.
     */
    public void setOverseaSupportExchIDs(List<Exchange> supportExchIDs) {
        if (supportExchIDs == null) {
            logger.error("setOverseaSupportExchID : 提供的SupportExchIDs = null");
            return;
        }
        mOverseaSupportExchIDs = supportExchIDs;
    }

    private void doOverseaSearch(String keyword) {
        if (mTradeAccount == null) {
            logger.error("doOversearSearch : TradeAccount = null");
            return;
        }
        if (mOverseaSupportExchIDs == null || mOverseaSupportExchIDs.size() == 0) {
            logger.error("doOversearSearch : SupportExchIDs = null");
            return;
        }

        // Null entries are skipped and each ID becomes a decimal string; for example, exchanges
        // with IDs 3, null and 7 give ["3", "7"]. If nothing is left, the search is abandoned.
        List<String> exchangeList = new ArrayList<>();
        for (Exchange exchange : mOverseaSupportExchIDs) {
            if (exchange == null) {
                continue;
            }
            exchangeList.add(String.valueOf(exchange.getID()));
        }

        if (exchangeList.size() == 0) {
            logger.error("doOversearSearch : SupportExchIDs 的內容是null");
            return;
        }

        // The cookie is replaced before the request, so even if the request throws, any reply
        // still pending for the previous search no longer matches.
        mOverseaSymbolSearchCookie = new Object();
        try {
            TradeService tradeService = (TradeService) DataAgentFactory.getTradeManager(null)
                    .getTradeSvc(mTradeAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            // Sends one less than mSearchSize as the count, which is "99" with the default.
            tradeService.requestSymbolSearch(exchangeList, keyword, String.valueOf(mSearchSize - 1), this, mOverseaSymbolSearchCookie);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The result arrives in onOverseaResult, which accepts it only from the service stored here. A
     * trade account must be set beforehand, and any failure, including a missing account, is only
     * logged.
     */
    public void queryTSInfo(List<String> exchangeList) {
        try {
            TradeService tradeService = (TradeService) DataAgentFactory.getTradeManager(null)
                    .getTradeSvc(mTradeAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            mTSInfoQuerySvcCatch = tradeService;
            // A new cookie object is passed but not kept, since onOverseaResult matches on the
            // service instead.
            tradeService.requestSymbolList(exchangeList, null, this, new Object());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    @Override
    public void onSymbolSearchResult(TradeService service, SymbolSearchResult symbolSearchResult, Object object) {
        // Identity check against the latest oversea search; it also rejects everything once the
        // cookie has been cleared after a delivery.
        if (object != mOverseaSymbolSearchCookie) {
            return;
        }

        if (symbolSearchResult == null || symbolSearchResult.error != null) {
            logger.error("onOverseaSearchSymbolResult : result有問題");
            return;
        }

        // Dropped when mKeyword has changed since this request, for example after clearKeyword or
        // a later domestic search; the cookie stays set in that case.
        if (!symbolSearchResult.token.equals(mKeyword)) {
            return;
        }

        for (EventReceiver receiver : mCallback) {
            receiver.onEvent(this, symbolSearchResult);
        }
        mOverseaSymbolSearchCookie = null;
    }

    /**
     * This callback and the next two ignore their results.
     */
    @Override
    public void onStrResult(TradeService tradeService, StrResult strResult, Object object) {

    }

    @Override
    public void onInfoResult(TradeService tradeService, MarginInfoResult marginInfoResult) {

    }


    @Override
    public void onLotSizeResult(TradeService tradeService, PairLotSizeResult pairResult) {

    }

    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult overseaItemMapResult) {
        // Only replies from the service last used by queryTSInfo are forwarded.
        if (service != mTSInfoQuerySvcCatch) {
            return;
        }

        if (overseaItemMapResult == null || overseaItemMapResult.error != null) {
            logger.error("onOverseaSearchSymbolResult : result有問題");
            return;
        }

        // Unlike symbol search replies, these are delivered every time they pass the checks, with
        // no keyword match or single-use token.
        for (EventReceiver receiver : mCallback) {
            receiver.onEvent(this, overseaItemMapResult);
        }
    }
}
