/*
 * Process-wide cache of quantity limits for the current trade account, keyed per product type and,
 * for futures and options, per symbol as well. getQtyLimit returns a cached item on a hit. On a
 * miss it starts an asynchronous query through the account's info-query service and returns null.
 * onQtyItemResult later stores the answer and notifies every registered EventReceiver. The latest
 * service and a fresh tag object identify the outstanding query, so older replies are dropped. The
 * singleton exists only between create and destroy, and getInstance returns null outside that
 * window.
 */
package com.garnebex.djcoretrade.dataagent.qtylimit;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.QtyItemResult;
import com.garnebex.djcoretrade.response.TradeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class QtyLimitManager implements TradeService.QtyItemCallback {
    private static final Logger logger = LoggerFactory.getLogger(QtyLimitManager.class);
    private static final int ON_EVENT_MESSAGE = 100;
    private static QtyLimitManager gTradeQtyLimitEntry = null;

    protected TradeService mCurrentTsInfoSvc;
    private Object mQueryTag;
    private List<EventReceiver> mCallback = new ArrayList();
    /**
     * Keyed by buildKey: the product version code, plus "_" and the option key value for futures
     * and options.
     */
    private Map<String, QtyItem> mQtyLimitItemMap = new ConcurrentHashMap<>();

    protected ConcurrentHashMap<String, QuoteFields> mTradePriceItemMap = new ConcurrentHashMap<>();    //交易類報價資料

    protected TradeAccount mCurrentAccount;

    protected ProductType mTT;  //可交易產品
    protected StockDetail mSymbolInfo;

    private QtyLimitManager() {

    }

    public static QtyLimitManager getInstance() {
        return gTradeQtyLimitEntry;
    }

    /**
     * Returns the existing instance if there is one; otherwise it creates one and runs onCreate.
     */
    public static QtyLimitManager create() {
        if (gTradeQtyLimitEntry == null) {
            gTradeQtyLimitEntry = new QtyLimitManager();
            gTradeQtyLimitEntry.onCreate();
        }

        return gTradeQtyLimitEntry;
    }

    /**
     * Drops the receivers and state, then forgets the instance, so a later create builds a fresh
     * one with an empty cache.
     */
    public static void destroy() {
        if (gTradeQtyLimitEntry != null) {
            gTradeQtyLimitEntry.onDestroy();
            gTradeQtyLimitEntry = null;
        }
    }

    public void addCallback(EventReceiver callback) {
        mCallback.add(callback);
    }

    public void removeCallback(EventReceiver callback) {
        mCallback.remove(callback);
    }

    private void onCreate() {
        logger.debug("onCreate");
    }

    private void onDestroy() {
        logger.debug("onDestroy");

        if (mCallback != null) {
            mCallback.clear();
            mCallback = null;
        }

        mCurrentTsInfoSvc = null;
        mCurrentAccount = null;

        this.mSymbolInfo = null;
        this.mTT = null;
    }

    /**
     * Only a real account change clears the cached limits and the pending tag. Any in-flight reply
     * for the old account then no longer matches and is ignored.
     */
    public void setAccount(TradeAccount tradeAccount) {
        if (mCurrentAccount != tradeAccount) {
            mCurrentAccount = tradeAccount;
            mQtyLimitItemMap.clear();
            mQueryTag = null;
        }
    }

    public QtyItem getQtyLimit(ProductType tt) {
        return getQtyLimit(tt, null);
    }

    /**
     * Records tt and symbolInfo as the current request, which onQtyItemResult matches replies
     * against. A futures or options type with no symbol yields no key, so there is no lookup and
     * no query. On a miss this returns null at once, and the result arrives later through the
     * receivers.
     */
    public QtyItem getQtyLimit(ProductType tt, StockDetail symbolInfo) {
        mTT = tt;
        mSymbolInfo = symbolInfo;

        if (tt != null) {
            String symbolKey = null;
            if (isFutureOrOption(tt)) {
                if (symbolInfo != null)
                    symbolKey = buildKey(tt, symbolInfo.getSubInfo());
            } else {
                symbolKey = buildKey(tt, null);
            }

            if (!DjHelper.isNullOrEmpty(symbolKey)) {
                if (mQtyLimitItemMap.containsKey(symbolKey)) {
                    return mQtyLimitItemMap.get(symbolKey);
                } else {
                    queryQtyLimit(tt, symbolInfo, mCurrentAccount);
                }
            }
        }

        return null;
    }

    /**
     * If tt's version code is 3 and the option value is "ABC", the key is "3_ABC"; other types
     * give just "3". A null tt gives an empty key, which getQtyLimit treats as no key.
     */
    private String buildKey(ProductType tt, OptionKey symbolInfo) {
        if (tt != null) {
            if (isFutureOrOption(tt) && symbolInfo != null) {
                return tt.getVersionCode() + "_" + symbolInfo.getValue();
            }
            return String.valueOf(tt.getVersionCode());
        }

        return "";
    }

    /**
     * Does nothing without both a type and an account. Each call replaces mCurrentTsInfoSvc and
     * mQueryTag, so only the newest request's reply is accepted. Futures and options query by the
     * symbol's code if present, otherwise by its trade id. With neither, no request is sent,
     * although the tag has already been replaced. Any exception during lookup or sending is logged
     * and swallowed.
     */
    private void queryQtyLimit(ProductType tt, StockDetail symbolInfo, TradeAccount account) {
        if (tt != null && account != null) {
            try {
                TradeManagerService tradeManager = DataAgentFactory.getTradeManager(null);
                mCurrentTsInfoSvc = (TradeService) tradeManager.getTradeSvc(account.getTSID()).getService(SubSvcType.InfoQuery);

                Object tag = new Object();
                mQueryTag = tag;
                if (isFutureOrOption(tt)) {
                    if (symbolInfo != null) {
                        if (!DjHelper.isNullOrEmpty(symbolInfo.getCode())) {
                            mCurrentTsInfoSvc.callByIdWithParam(tt.getVersionCode(), symbolInfo.getCode(), QtyLimitManager.this, tag);
                        } else if (!DjHelper.isNullOrEmpty(symbolInfo.getTradeId())) {
                            mCurrentTsInfoSvc.requestByIdAsync(tt.getVersionCode(), symbolInfo.getTradeId(), QtyLimitManager.this, tag);
                        }
                    }
                } else {
                    mCurrentTsInfoSvc.callByIdWithData(tt.getVersionCode(), QtyLimitManager.this, tag);
                }
            } catch (Exception ex) {
                logger.error("queryQtyLimit, Exception, ex.msg={}", ex.getMessage());
            }
        }
    }

    private boolean isFutureOrOption(ProductType tt) {
        return ((tt != null) && (tt == ProductType.F_FUTURE || tt == ProductType.F_OPTION));
    }

    @Override
    public void onQtyItemResult(TradeService queryAgent, QtyItemResult rsp, Object tag) {
        // Answers from a service or request other than the latest one queried are ignored, for
        // example after the account changes.
        if (queryAgent == mCurrentTsInfoSvc && tag == mQueryTag) {
            if (rsp == null) {
                return;
            }

            // A service error reaches the receivers through onEventWithData with the error code
            // and name, and nothing is cached.
            if (rsp.error != null) {
                //失敗
                logger.error("onQtyLimitResult, error={}({})", rsp.error.getName(), rsp.error.getCode());
                if (mCallback != null && mCallback.size() > 0) {
                    for (EventReceiver callback : mCallback) {
                        callback.onEventWithData(QtyLimitManager.this, rsp.error.getCode(), rsp.error.getName());
                    }
                }
                return;
            }

            QtyItem qtyLimitItem = rsp.qtyItem;

            ProductType tt = null;
            String mapKey = null;

            // A type equal to Omits.OmitInt leaves tt null, and then nothing is stored or
            // notified.
            if (qtyLimitItem.tt != Omits.OmitInt) {
                tt = ProductType.fromCode(qtyLimitItem.tt);
            }

            String underlyingKey = null;
            if (!DjHelper.isNullOrEmpty(qtyLimitItem.xqId)) {
                underlyingKey = qtyLimitItem.xqId;
            }

            String tradeCode = null;
            if (!DjHelper.isNullOrEmpty(qtyLimitItem.tradeId)) {
                tradeCode = qtyLimitItem.tradeId;
            }

            // A futures or options reply matches when its xqId equals the current symbol's code or
            // its tradeId equals the current trade id, and it is keyed under the current symbol's
            // key. Other types, and futures or options with no current symbol, match only when the
            // type equals the last requested one, keyed by type alone.
            if (tt != null) {
                boolean isEqualSymbol = false;
                if (isFutureOrOption(tt) && mSymbolInfo != null) {
                    mapKey = buildKey(tt, mSymbolInfo.getSubInfo());

                    //等比對
                    if (((!DjHelper.isNullOrEmpty(underlyingKey)) && underlyingKey.equals(mSymbolInfo.getCode())) ||
                            (!DjHelper.isNullOrEmpty(tradeCode) && tradeCode.equals(mSymbolInfo.getTradeId()))) {
                        isEqualSymbol = true;
                    }
                } else {
                    if (mTT == tt) {
                        mapKey = buildKey(tt, null);  //key 為tt

                        isEqualSymbol = true;
                    }
                }

                if (isEqualSymbol) {
                    if (rsp.error != null) {
                        if (mCallback != null && mCallback.size() > 0) {
                            for (EventReceiver callback : mCallback) {
                                callback.onEventWithData(QtyLimitManager.this, rsp.error.getCode(), rsp.error.getName());
                            }
                        }
                    } else if (!DjHelper.isNullOrEmpty(mapKey)) {
                        if (mQtyLimitItemMap.containsKey(mapKey)) {
                            mQtyLimitItemMap.remove(mapKey);
                        }

                        // The new item replaces any older entry under that key, and each receiver
                        // then gets it through onEvent.
                        mQtyLimitItemMap.put(mapKey, qtyLimitItem);

                        if (mCallback != null && mCallback.size() > 0) {
                            for (EventReceiver callback : mCallback) {
                                callback.onEvent(QtyLimitManager.this, qtyLimitItem);
                            }
                        }
                    }
                }
            }
        }
    }
}
