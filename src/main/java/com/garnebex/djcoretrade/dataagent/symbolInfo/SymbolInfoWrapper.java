/*
 * Resolves symbol ids to TradeSymbolInfo objects. It answers at once when the symbol service
 * already has usable detail, and otherwise parks the caller until a SymbolInfo event names the id.
 * Requests and EventBus events are both moved onto a worker thread through WorkerMessageHandler,
 * so the pending-callback map is touched only there, while ready callbacks run on the main thread
 * through MainThread.post. Pending entries are keyed by the upper-cased id, and each is removed
 * once its id appears in either the ready or the error list of an event. getInstance returns null
 * until create has run.
 */
package com.garnebex.djcoretrade.dataagent.symbolInfo;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolInfoWrapper implements Handler.Callback {
    private static final Logger logger = LoggerFactory.getLogger(SymbolInfoWrapper.class);

    private static final int ON_EVENT_MESSAGE = 1000;
    private static final int ON_REQUEST_SYMBOL_INFO = 1001;

    protected static SymbolInfoWrapper mInstance;

    /**
     * Pending callbacks per upper-cased id; LinkedHashSet drops a repeated callback and keeps
     * callbacks in the order they were registered.
     */
    protected HashMap<String, Set<SymbolInfoCallback>> mSymbolIdCalbackMap = new HashMap<>();
    protected DataManager mSymbolService;

    protected WorkerMessageHandler mThreadHandler = new WorkerMessageHandler(this);

    public static SymbolInfoWrapper getInstance() {
        return mInstance;
    }

    /**
     * A repeat call only logs an error and returns the existing instance, ignoring the new
     * service.
     */
    public static SymbolInfoWrapper create(DataManager symbolService) {
        logger.info("SymbolInfoWrapper create");
        if (mInstance == null) {
            mInstance = new SymbolInfoWrapper();
            mInstance.onCreate(symbolService);
        } else {
            logger.error("Create multiple instances!!!");
        }
        return mInstance;
    }

    public static void destroy() {
        logger.info("SymbolInfoWrapper destroy");
        if (mInstance != null) {
            mInstance.onDestroy();
            mInstance = null;
        }
    }

    private SymbolInfoWrapper() {

    }

    private void onCreate(DataManager symbolService) {
        logger.info("SymbolInfoWrapper onCreate");
        mSymbolService = symbolService;

        EventBus.register(this);
    }

    /**
     * Once the handler is cleared and nulled, requestSymbolInfo silently drops later requests.
     */
    private void onDestroy() {
        logger.info("SymbolInfoWrapper onDestroy");
        if (mThreadHandler != null) {
            mThreadHandler.clearHandler();
            mThreadHandler = null;
        }
        EventBus.unregister(this);
    }

    public DataManager getSymbolService() {
        return mSymbolService;
    }

    /**
     * Only queues the request; the lookup runs later on the worker thread in
     * handleSymbolInfoRequest.
     */
    public void requestSymbolInfo(String symbolID, SymbolInfoCallback callback) {
        if (mThreadHandler != null) {
            mThreadHandler.sendMessage(ON_REQUEST_SYMBOL_INFO, new Object[]{symbolID, callback});
        }
    }

    protected void handleSymbolInfoRequest(String symbolID, SymbolInfoCallback callback) {
        logger.info("requestSymbolInfo {} {}", symbolID, callback);

        // A null or empty id is ignored, and the callback is never called.
        if (symbolID != null && !symbolID.isEmpty()) {
            TradeSymbolInfo symbolInfo = getSymbolInfo(symbolID);
            if (symbolInfo != null) {
                // Ready results are delivered on the main thread, the same as from
                // notifySymbolInfoReady.
                MainThread.post(new Runnable() {
                    public void run() {
                        logger.info("requestSymbolInfo ready {} {}", symbolID, callback);
                        callback.onSymbolInfoReady(symbolID, callback, symbolInfo);
                    }
                });
            } else {
                // Upper-casing with Locale.US lets "abc" and "ABC" share one pending entry,
                // whatever the device locale.
                String uppserID = symbolID.toUpperCase(Locale.US);
                Set<SymbolInfoCallback> callbacks = mSymbolIdCalbackMap.get(uppserID);
                if (callbacks == null) {
                    callbacks = new LinkedHashSet<>();
                    mSymbolIdCalbackMap.put(uppserID, callbacks);
                }
                callbacks.add(callback);
            }
        }
    }

    /**
     * Returns null for empty input, an unknown key, or missing detail. It also returns null unless
     * the detail reports hasMarketType(). Otherwise it wraps the detail. The key is handed back via
     * releaseSymbolKey on every path past the lookup.
     */
    public TradeSymbolInfo getSymbolInfo(String symbolInfo) {
        if (DjHelper.isNullOrEmpty(symbolInfo)) {
            return null;
        }

        TradeSymbolInfo tTradeSymbolInfo = null;
        if (AppDebug.isDebuggable()) {
            logger.debug("getSymbolInfo {}", symbolInfo);
        }
        SymbolKey symbolKey = mSymbolService.createSymbolKey(symbolInfo);
        if (symbolKey == null) {
            logger.debug("getSymbolInfo symbolKey == null {}", symbolInfo);
            return null;
        }

        if (AppDebug.isDebuggable()) {
            logger.debug("getSymbolInfo {} {}", symbolInfo, symbolKey);
        }

        symbolKey.refresh();

        StockDetail symbol = symbolKey.getStockDetail();
        if (symbol == null) {
            if (AppDebug.isDebuggable()) {
                logger.debug("getSymbolInfo symbolInfo == null {}", symbolInfo);
            }
            mSymbolService.releaseSymbolKey(symbolKey);
            return null;
        }

        if (AppDebug.isDebuggable()) {
            logger.debug("getSymbolInfo {} {}", symbolInfo, symbol);
        }

        if (symbol.hasMarketType()) {
            if (AppDebug.isDebuggable()) {
                logger.debug("getSymbolInfo symbolInfo isReady {}", symbolInfo);
            }
            tTradeSymbolInfo = new TradeSymbolInfo(symbol);
        }

        mSymbolService.releaseSymbolKey(symbolKey);

        return tTradeSymbolInfo;
    }

    private void notifySymbolInfoError(String symbolID, String recvCmdId, String errorMsg) {
        // Error callbacks run directly on the worker thread, unlike ready callbacks, and each gets
        // the id spelled as in the event.
        String uppserID = symbolID.toUpperCase(Locale.US);
        Set<SymbolInfoCallback> callbacks = mSymbolIdCalbackMap.get(uppserID);
        if (callbacks != null && callbacks.size() > 0) {
            for (SymbolInfoCallback callback : callbacks) {
                // Each callback's exception is logged, so the remaining callbacks still run.
                try {
                    logger.info("onSymbolInfoError {} {} {} {}", symbolID, recvCmdId, errorMsg, callback);
                    callback.onSymbolInfoError(symbolID, recvCmdId, errorMsg);
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
            mSymbolIdCalbackMap.remove(uppserID);
        }
    }

    private void notifySymbolInfoReady(final String symbolID) {
        String uppserID = symbolID.toUpperCase(Locale.US);
        // The entry is removed on the worker thread before posting, so a request for the same id
        // arriving after this point is answered directly or parked afresh, not added to the set
        // being delivered.
        final Set<SymbolInfoCallback> callbacks = mSymbolIdCalbackMap.remove(uppserID);
        if (callbacks != null && callbacks.size() > 0) {
            MainThread.post(new Runnable() {
                public void run() {
                    // The info is fetched again on the main thread and may be null if the detail
                    // still lacks a market type, so ready callbacks can receive a null symbolInfo.
                    final TradeSymbolInfo symbolInfo = getSymbolInfo(symbolID);
                    for (SymbolInfoCallback callback : callbacks) {
                        try {
                            logger.info("onSymbolInfoReady {} {}", symbolID, callback);
                            callback.onSymbolInfoReady(symbolID, callback, symbolInfo);
                        } catch (Exception e) {
                            logger.error("{}", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * 交由EventBus, 到Worker Thread
     */
    public void onEvent(DataEvent event) {
        // Called by the EventBus; the event is processed again on the worker thread in
        // handleMessage.
        mThreadHandler.sendMessage(event, ON_EVENT_MESSAGE);
    }

    protected void handleSymbolUpdate(Object symbolModifiedIds) {
        if (symbolModifiedIds != null) {
            // The pair holds comma-separated ids: first the ready ones, second the failed ones.
            Pair2<String, String> mPair2 = (Pair2<String, String>) symbolModifiedIds;
            String errorIds = mPair2.second;
            // Errors are handled before ready ids, so an id listed in both gets only its error
            // callbacks, because its entry is gone by the time the ready pass reaches it. Empty
            // pieces, such as the middle one in "A,,B", are skipped.
            String[] errorArray = errorIds.split(",");
            for (String symbolID : errorArray) {
                if (symbolID == null || symbolID.isEmpty()) {
                    continue;
                }
                notifySymbolInfoError(symbolID, "", "");
            }

            String readyIds = mPair2.first;
            String[] readyArray = readyIds.split(",");
            for (String symbolID : readyArray) {
                if (symbolID == null || symbolID.isEmpty()) {
                    continue;
                }
                notifySymbolInfoReady(symbolID);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case ON_EVENT_MESSAGE:
                DataEvent dataEvent = (DataEvent) message.obj;
                if (dataEvent.mKind == DataEvent.DataEventKind.SymbolInfo) {
                    handleSymbolUpdate(dataEvent.mTypeObj);
                }
                break;
            case ON_REQUEST_SYMBOL_INFO:
                Object[] params = (Object[]) message.obj;
                // Unpacks the array built by requestSymbolInfo: the id first, the callback second.
                handleSymbolInfoRequest((String) params[0], (SymbolInfoCallback) params[1]);

                break;
        }
        // Returning false lets the Handler continue its own handling.
        return false;
    }
}
