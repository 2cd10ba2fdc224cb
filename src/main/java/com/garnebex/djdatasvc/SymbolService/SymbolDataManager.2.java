package com.garnebex.djdatasvc.SymbolService;

import android.text.TextUtils;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.PushMessage;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.Component.BrokerInfoMap;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJEmgBrokerInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeOptionInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionContract;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolData;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyType;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djdatasvc.SymbolService.cache.ResponseCode;
import com.garnebex.djdatasvc.SymbolService.cache.NewsProvider;
import com.garnebex.djdatasvc.SymbolService.database.NewsManager;
import com.garnebex.djdatasvc.SymbolService.listsync.SymbolListCallback;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.ServiceException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pkt.java.ErrorPacket;

import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.DisconnectStatusPacket;
import pkts.ErrorStatusPacket;
import pkts.NewsUpdatePacket;
import pkts.RTMessagePacket;
import pkts.UserDataUpdatePacket;

// Symbol data service: news requests, reference counting of quote, tick and minute-tick
// subscriptions, and handlers for incoming push packets.
public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback {

    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);

    private DataProvider mAppSvcHost = null;
    private SymbolPacketHandler mCHHost = null;
    private ConnectPacket mConnPkt;
    private com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataHost mSymbolDataHost = new com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataHost();

    private LinkedHashMap<String, NewsProvider> mNewsAll = new LinkedHashMap<>(7);
    private NewsManager mNewsMgr = null;
    private String mDataSet;

    private Map<String,String> mOptionGroupIDCIDMap = null;
    private BrokerInfoMap mEmgBrokerTable = null;

    public interface UserDataListener {
        boolean isActive();

        boolean onSymbolGroup(DefaultSymbolGroup group);

        boolean onUserDataUpdate(UserDataUpdatePacket packet);
    }

    /**
     * Maps each option contract list ID to its contract ID. Repeated loads add entries and
     * overwrite duplicates, and they never clear older ones.
     */
    private void loadOptionGroupIdCidMap(DJTradeOptionInfoData data) {
        if (data == null) {
            return;
        }

        if (mOptionGroupIDCIDMap == null) {
            mOptionGroupIDCIDMap = new HashMap<String,String>();
        }

        for (EOptionContract contract : data.mEOptionContracts.mContracts) {
            mOptionGroupIDCIDMap.put(contract.mListID, contract.mID);
        }
    }

    @Override
    public void dispatchArgs(Object... args) {
        // Expects five arguments in order: first symbol, first OrderSide, second symbol, second
        // OrderSide, and the EventReceiver. With fewer than five it returns without calling the
        // receiver. A wrong type in any slot throws ClassCastException, which the outer catch
        // reports as code "-1".
        if (args == null || args.length < 5) {
            return;
        }

        final EventReceiver callback;
        if (args.length >= 5) {
            callback = (EventReceiver) args[4];
        } else {
            callback = null;
        }

        try {
            String firstSymbol = (String) args[0];
            OrderSide firstSide = (OrderSide) args[1];
            String secondSymbol = (String) args[2];
            OrderSide secondSide = (OrderSide) args[3];

            WebServiceHelper.getSvcModel(false).requestOptionStrategyType(firstSymbol, firstSide, secondSymbol, secondSide, new RequestCallback<String>() {
                @Override
                public void onSuccess(Response<String> result) {
                    logger.debug("requestOptionStrategyType：onRequestSuccess：{}", result.getData());
                    try {
                        DJOptionStrategyType data = DjHelper.readByFormat(ContentType.XML.getName(), DJOptionStrategyType.class, result.getStream());
                        if (callback != null) {
                            // The receiver is handed the anonymous RequestCallback as the source,
                            // not this manager.
                            callback.onEvent(this, data);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            // A parse failure is reported as code "-1". A service error is
                            // reported with its HTTP-style status code as a string.
                            callback.onEventWithData(this, "-1", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(ServiceException ex) {
                    logger.error("requestOptionStrategyType：ErrorMessage：{} ErrorStatusCode：{}", ex.getMessage(), ex.getStatusCode());
                    if (callback != null) {
                        callback.onEventWithData(this, String.valueOf(ex.getStatusCode()), ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            logger.error("requestOptionStrategyType, Exception, msg={}", e.getMessage());
            if (callback != null) {
                callback.onEventWithData(this, "-1", e.getMessage());
            }
        }
    }

    /**
     * Requests history for every registered news provider in one call, as comma-joined provider
     * keys. It needs mConnPkt, so it must run after onConnectPacket.
     */
    public void fetchNewsList() {
        String allNews = TextUtils.join(",", mNewsAll.keySet());
        WebServiceHelper.getDataModel().requestNewsList(allNews, mDataSet, mConnPkt.m_lang, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                try {
                    ENewsListData tmpData;
                    DJNewsList data = DjHelper.readXml(DJNewsList.class, result.getStream());

                    for(int i = 0; i < data.mDatas.size(); ++i)
                    {
                        tmpData = data.mDatas.get(i);
                        // Each entry is routed by its Provider name. A provider missing from
                        // mNewsAll gives null here, and the exception is caught and logged, which
                        // stops the loop and skips the NewsManager update below.
                        mNewsAll.get(tmpData.Provider).loadHistory(tmpData);
                    }

                    // The NewsManager is created lazily on the first successful list. Until then,
                    // addNews and the other add methods that use mNewsMgr directly would throw
                    // NullPointerException. Only refreshNews checks for null.
                    if (mNewsMgr == null) {
                        mNewsMgr = new NewsManager(mNewsAll);
                    } else {
                        mNewsMgr.setNewsProviders(mNewsAll);
                    }

                    mNewsMgr.mNewsListExpiredTime = data.Expires;
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException ex) {
                ErrorInfo error = DjHelper.toErrorResult(ex);
                logger.info("{}", error);
            }
        });
    }

    /**
     * Loads the broker table off the calling thread from stored stream "INFO.1". Only the first
     * data entry is used. A missing stream or an empty list leaves mEmgBrokerTable unchanged.
     */
    protected void loadEmgBrokerInfo() {
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {
                InputStream stream = mAppSvcHost.getDataStorage().getStream("INFO.1");
                if(stream != null){
                    try {
                        DJEmgBrokerInfo data = DjHelper.readXml(DJEmgBrokerInfo.class, stream);
                        if(data == null || data.mData.size() == 0){
                            return;
                        }

                        mEmgBrokerTable = new BrokerInfoMap(data.mData.get(0));
                    }catch (Exception e){
                        logger.error("{}", e);
                    }
                }
            }
        });
    }


    /**
     * The connect packet must be stored before connecting, because later requests read the
     * language from it.
     */
    public void onConnectPacket(ConnectPacket connPkt) {
        mConnPkt = connPkt;
        NetManager.getInstance().connect(mCHHost);
    }

    public void stopQuoteService() {
        NetManager.getInstance().disconnect(false);
        WebServiceHelper.resetModels();
    }

    public void onDisconnectStatus(DisconnectStatusPacket pkt) {
        logger.info("Received DisconnectStatus: {} [{}]", pkt.m_msg, pkt.m_err);
        // Only disconnects that carry an error code raise system events. The switch-server check
        // is reached only when m_err is non-null, even if the code is unknown.
        if (pkt.m_err != null)
        {
            ResponseCode code = ResponseCode.fromValue(pkt.m_err);
            if (code != null)
            {
                if (code == ResponseCode.DupUser)
                {
                    logger.info("onDisconnectStatus DupUser");
                    EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.DupUser, null));
                }
            }

            if(pkt.isSwitchQuoteServer()){
                logger.info("onDisconnectStatus switch quote server");
                EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.SwitchQuoteServer, null));
            }
        }
    }

    public void onConnectStatus(ConnectStatusPacket csPkt) {
        logger.info("<< Received ConnectStatus and Resend RefPackets");
        // A connect status that carries an error is ignored. References are resent only on a clean
        // connect, so the server is resubscribed to everything counted locally.
        if (!DjHelper.isNullOrEmpty(csPkt.m_err)) {
            return;
        }
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postResendRefs(mCHHost);
        }
    }

    public void onRTMessage(RTMessagePacket rt) {
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.RTMsg, new PushMessage(rt)));
    }

    public void onErrorPacket(pkt.java.ErrorPacket pkt){
        logger.error("MrtPkt <= Error {}", pkt.toJsonString());
        ErrorInfo error = new ErrorInfo();
        error.mErrDomain = ErrorInfo.ErrorDomain.SymbolDomain;
        error.mErrCode = "-1";
        error.mErrMsg = pkt.getMsg();
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ShowError, error));
    }

    public void onErrorStatus(pkts.ErrorStatusPacket errPkt) {
        logger.error("MrtPkt <= Error Status {}", errPkt.toJsonString());
        ErrorInfo error = new ErrorInfo();
        error.mErrDomain = ErrorInfo.ErrorDomain.SymbolDomain;
        error.mErrCode = errPkt.m_err;
        error.mErrMsg = errPkt.m_msg;
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ShowError, error));
    }

    public SymbolInfo getSymbolByCode(SymbolId symbolId, boolean needSubscribe) {
        return getSymbol(symbolId.mExchID, symbolId.mBaseID, needSubscribe);
    }

    public SymbolInfo getSymbol(Exchange e, String baseID, boolean needSubscribe) {
        SymbolInfo si = mSymbolDataHost.createSymbolInfo(e, baseID);
        // Subscribes when the symbol is not halted or could not be created. A halted symbol is not
        // subscribed even if needSubscribe is true.
        if ((si == null || !si.isHalted()) && needSubscribe) {
            subscribeQuote(SymbolId.buildKey(baseID, e, true));
        }

        return si;
    }

    public void subscribeQuote(String id) {
        mCHHost.sendGetSymInfo(id);
    }

    public void addSymbol(SymbolInfo si) {
        mSymbolDataHost.updateSymbolInfo(si);
    }

    public void refSymbolQuote(Exchange exch, String baseID, boolean del) {
        refSymbols(Arrays.asList(new Pair2(baseID, exch)), del);
    }

    /**
     * Builds one batched quote reference request for every symbol whose count crosses zero.
     * Symbols with no cached SymbolData are skipped without changing any count. For example, two
     * symbols going from 0 to 1 and from 2 to 3 send only the first key.
     */
    public void refSymbols(List<Pair2<String,Exchange>> symbolIds, boolean del) {

        Vector<String> refs = new Vector<>();
        Vector<String> checkSums = new Vector<>();
        for(Pair2<String,Exchange> ids : symbolIds) {
            SymbolData sd = mSymbolDataHost.getSymbolData(ids.second, ids.first);
            if (sd == null) continue;

            Integer refCount = sd.mRT.getRefCount();
            Integer newCount;
            boolean send=false;
            if (del) {
                // A delete that drives the count below zero is logged and clamped to 0. That case
                // sets no send flag, so an over-released symbol never sends a second unsubscribe.
                newCount = refCount - 1;
                if(newCount==0)
                    send=true;
                if(newCount<0) {
                    logger.error("Quote Reference count error![{}]", ids.first);
                    newCount = 0;
                }
            } else {
                if(refCount==0)
                    send=true;
                newCount = refCount + 1;
            }

            sd.mRT.setRefCount(newCount);
            String ref = null;
            String checkSum="";
            if(send){
                // A leading "-" marks an unsubscribe. The same key format is used by refTick,
                // refMinTick and refNews.
                ref = String.format("%s%s",del ? "-" : "", SymbolId.buildKey(ids.first, ids.second, true));
            }
            if(ref!=null) {
                refs.add(ref);
                // Only halted symbols send their cached checksum. Every other symbol sends an
                // empty entry, so checkSums always has the same length and order as refs and the
                // two joined lists line up entry by entry.
                if(sd.mSI.isHalted()) {
                    checkSum=sd.mSI.getChecksum();
                }
                checkSums.add(checkSum);
            }
        }

        // Nothing is sent when no count crossed zero.
        if (refs.size() > 0) {
            String jsRef = TextUtils.join(";", refs);
            String jsCheck = TextUtils.join(";", checkSums);
            mCHHost.sendQuoteRef(jsRef,jsCheck);
        }
    }

    /**
     * Subscribes or releases tick data for one symbol and data type. A request goes to the server
     * only when updateRefCount reports that the count crossed zero.
     */
    public void refTick(Exchange exchID, String baseID, QuoteDataType qdt, boolean del, int mode) {
        SymbolData sd = mSymbolDataHost.getSymbolData(exchID, baseID);
        if (sd == null) {
            logger.error("getSymbolData null {} {}", exchID, baseID);
            return;
        }

        ConcurrentHashMap<QuoteDataType, Integer> tickMap = sd.mRT.getTickMap();
        String ref = null;
        boolean send = updateRefCount(tickMap, qdt, del);
        if (send) ref = String.format("%s%s", del ? "-" : "", SymbolId.buildKey(baseID, exchID, true));

        if (ref != null) {
            mCHHost.sendTickRef(ref, qdt, mode);
        }
        logger.info("TickRef: {}{} {} {} ref {}", del ? "-" : "+", baseID, qdt, mode, send);
    }

    /**
     * Same as refTick for minute ticks, with counts kept separately for each MinTickType and
     * frequency.
     */
    public void refMinTick(Exchange exchID, String baseID, FreqType convertPrimaryFreq, boolean del, MinTickType type) {
        SymbolData sd = mSymbolDataHost.getSymbolData(exchID, baseID);
        if (sd == null) {
            logger.error("getSymbolData null {} {}", exchID, baseID);
        }

        if (sd != null) {
            ConcurrentHashMap<FreqType, Integer> minTickMap = sd.mRT.getMinTickMap(type);
            String ref = null;
            boolean send = updateRefCount(minTickMap, convertPrimaryFreq, del);
            if (send) ref = String.format("%s%s", del ? "-" : "", SymbolId.buildKey(baseID, exchID, true));

            if (ref != null) {
                mCHHost.sendMinTickRef(ref, convertPrimaryFreq, type);
            }
            logger.info("MinTickRef: {}{} {} {} ref {}", del ? "-" : "+", baseID, convertPrimaryFreq, type, send);
        }
    }

    /**
     * Shared reference counter for tick and minute-tick subscriptions, keyed by data type or
     * frequency. Returns true only when the count crosses 0 to 1 on add, or 1 to 0 on delete, so
     * the server gets one subscribe and one unsubscribe per key however many callers share it. A
     * delete at count 0 leaves the key at 0 and sends nothing.
     */
    protected <T> boolean updateRefCount(ConcurrentHashMap<T, Integer> ref, T qdt, boolean del) {
        Integer refCount = 0;
        boolean send = false;
        //check if T is refed
        if (!ref.containsKey(qdt)) {
            ref.put(qdt, 0);
        } else {
            refCount = ref.get(qdt);
        }

        if (del) {
            if (refCount < 1) {
                logger.error("Del Reference count({}) error![{}] ", qdt);
                ref.put(qdt, 0);
            } else if (refCount == 1) {
                //del T from the map
                ref.remove(qdt);
                send = true;
            } else {
                ref.put(qdt, refCount - 1);
            }
        } else {
            if (refCount == 0) {
                send = true;
            }
            ref.put(qdt, refCount + 1);
        }

        return send;
    }

    public Exchange[] getSymbolIds() {
        return mSymbolDataHost != null ? mSymbolDataHost.exchangeKeys() : null;
    }

    /**
     * Sends every ID every time, with no reference counting, unlike quotes and ticks. An empty
     * list sends nothing.
     */
    public void refNews(List<String> newsRefs, boolean del) {
        if (newsRefs == null) {
            logger.error("newsRefs arrID is null {}", del);
            return;
        }

        List<String> keys = new ArrayList<>();
        for(String id : newsRefs)
        {
            if (del) {
                keys.add("-"+id);
            }else {
                keys.add(id);
            }
        }

        if (keys.size() > 0) {
            String data = TextUtils.join(";", keys);
            mCHHost.sendNewsRef(data);
            logger.info("newsRefs {}", data);
        }
    }

    public void unsubscribeTopic(String msgId) {
        mCHHost.sendGetNewsStatus(msgId);
    }

    public void subscribeSymbol(String msgId, int itemCount, int pageIndex, int dataCount) {
        mCHHost.sendGetNewsHist(msgId, itemCount, pageIndex, dataCount);
    }

    public void addNews(String topic, String symbol, int itemCount, int pageIndex) {
        mNewsMgr.addNews(topic,symbol,itemCount,pageIndex);
    }

    public void addNewsUpdate(String msgID, String URL, int msgTime, int receiveTime,
                              int tPackOrder, int tSOrder, NewsUpdatePacket.NewsData newsUpdateData, boolean isAllIdx, ArrayList<String> noNeedPush) {
        mNewsMgr.addNewsUpdate(msgID,URL,msgTime,receiveTime,tPackOrder,tSOrder,newsUpdateData,isAllIdx,noNeedPush);
    }

    public void addNewsRange(String topic, String symbol, int fIdx, int lIdx, int tPackOrder, int tSOrder) {
        mNewsMgr.addNewsRange(topic,symbol,fIdx,lIdx,tPackOrder,tSOrder);
    }

    public void addNewsItem(String msgID, String msgURL, int itemIdx) {
        mNewsMgr.addNewsItem(msgID,msgURL,itemIdx);
    }

    public void addNewsById(String topic, String symbol) {
        mNewsMgr.addNewsById(topic,symbol);
    }

    public void refreshNews() {
        if (mNewsMgr != null) mNewsMgr.refreshNews();
    }

    /**
     * component interface
     **/
    public QuoteSnapshot getSymbolComponent(Exchange exchange, String baseCode) {
        return mSymbolDataHost != null ? mSymbolDataHost.createQuote(exchange, baseCode) : null;
    }

    /**
     * This calls destroyQuote despite the name add.
     */
    public void addSymbolComponent(QuoteSnapshot abs) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyQuote(abs);
    }

    /**
     * This calls updateQuote despite the name remove.
     */
    public void removeSymbolComponent(QuoteSnapshot abs) {
        if (mSymbolDataHost != null) mSymbolDataHost.updateQuote(abs);
    }

    public QuoteSeries getSymbolTick(Exchange exchange, String baseCode, QuoteDataType qType) {
        return mSymbolDataHost != null ? mSymbolDataHost.createTick(exchange, baseCode, qType) : null;
    }

    public void addTick(QuoteSeries ats) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyTick(ats);
    }

    public void addTickRange(QuoteSeries ats, int fIdx, int lIdx) {
        if (mSymbolDataHost != null) mSymbolDataHost.updateTick(ats, fIdx, lIdx);
    }

    /**
     * Requests tick history only for the index range returned by tickHistory. A null result means
     * there is nothing to request.
     */
    public void removeTickRange(QuoteSeries ats, int fIdx, int lIdx) {
        if (mSymbolDataHost == null) return;
        Pair2<Integer, Integer> idx = mSymbolDataHost.tickHistory(ats, fIdx, lIdx);
        if (idx != null) {
            mCHHost.sendGetTickHist(SymbolId.buildKey(ats.getBaseID(), ats.getExchID(), true), ats.mTickID, idx.first, idx.second, ats.getTDateCount());
        }
    }

    public void subscribeTick(QuoteSeries series, int idxFirst, int idxLast) {
        // Sends the request only when hasTickCache returns true for the range.
        if (mSymbolDataHost == null || !mSymbolDataHost.hasTickCache(series, idxFirst, idxLast)) return;
        mCHHost.sendGetTickHist(SymbolId.buildKey(series.getBaseID(), series.getExchID(), true), series.mTickID, idxFirst, idxLast, series.getTDateCount());
    }

    public QuoteSeries getMinTick(Exchange exchange, String baseCode, FreqType convertPrimaryFreq, MinTickType type) {
        return mSymbolDataHost != null ? mSymbolDataHost.createMinTick(exchange, baseCode, convertPrimaryFreq, type) : null;
    }

    public void removeTick(QuoteSeries ats) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyMinTick(ats);

    }
}
