/*
 * Tracks quote subscriptions per symbol, runs one calculation worker per subscribed symbol on a
 * pool of calculate handlers, caches each finished quote table and hands it to registered
 * listeners. Public methods only queue messages on mHandler, and handleMessage turns each message
 * into a do* method, so the subscription maps and flags are changed from message handling and not
 * from the callers. A refresh marks a worker dirty. A single delayed pass then posts every dirty,
 * idle worker to a calculate handler. The result comes back through onCalculateFinish, is cached,
 * is sent to listeners and marks dependent related symbols for refresh. initialize must run before
 * any request; terminate clears state and then shuts the handlers down.
 */
package com.garnebex.djdatasvc.QuoteService;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.sync.WaitEvent;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.CalculateRunnable;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the Handler.Callback for the request handler, the UI handler and every calculate
 * handler, so all MSG_ codes from every handler arrive in one handleMessage; it is also the finish
 * callback for each CalculateRunnable it creates.
 */
public class DJQuoteService implements Handler.Callback, QuoteService, CalculateRunnable.CalculateFinishCallback {
    /**
     * Message codes: each public request method queues one of these, and handleMessage maps each
     * code to the do* method that does the work.
     */
    protected static final int MSG_ADDREF_RELATED = 101;
    protected static final int MSG_DELREF_RELATED = 102;
    protected static final int MSG_TRIGGER = 103;
    protected static final int MSG_UPDATE_RELATED = 104;
    protected static final int MSG_REGISTER = 105;
    protected static final int MSG_UNREGISTER = 106;
    protected static final int MSG_QUIT = 107;
    protected static final int MSG_SUNRISE = 108;
    protected static final int MSG_PAUSE = 109;
    protected static final int MSG_RESUME = 110;
    protected static final int MSG_SET_QUOTE_CALCULATE_MODE = 111;
    protected static final int MSG_ADDREF_SINGLE = 112;
    protected static final int MSG_DELREF_SINGLE = 113;
    protected static final int MSG_QUOTE_TABLE_UPDATE = 114;
    protected static final int MSG_REQUEST_QUOTE = 115;
    protected static final int MSG_ADDREF_MULTIPLE = 116;
    protected static final int MSG_DELREF_MULTIPLE = 117;
    protected static final int MSG_CALCULATE_FIELD_CHANGED = 118;
    protected static final int MSG_TRIGGER_DIRTY_QUOTE_UPDATE = 119;
    protected static final int MSG_DUMP_REGISTER = 120;
    protected static final int MSG_REMOVE_ALL_REGISTER = 121;
    protected static final int MSG_CLEAR = 122;
    protected static final int MSG_CALCULATE_ALL = 123;
    protected static final int MSG_REMOVE_ALL_QUOTE_DATA_TABLE = 124;
    protected static final int MSG_CALCULATE_HANDLER_QUIT = 311;
    /**
     * Seed field set: every field set built in recalculateIfFieldsChanged starts from these IDs
     * before the listeners' own IDs are added.
     */
    protected static int[] gBaseCalculateQuoteItemFieldIDs = {2, 48, 6, 78, 79, 51, 52, 8, 9, 225};
    protected static int[] gBaseCalculateFieldIDs = {999, 2, 48, 6, 78, 79};
    /**
     * Delay handed to postDelayedMessage when a dirty-update pass is scheduled, so triggers that
     * arrive within this window are served by one pass.
     */
    protected static final int DIRTY_QUOTE_UPDATE = 50;
    protected static Set<Integer> gCalculateFieldIDs;
    private static DJQuoteService gSingleton = null;
    private static final Logger logger = LoggerFactory.getLogger(DJQuoteService.class);
    /**
     * Records which coalesced message codes are already queued, so that at most one copy of each
     * is pending; the do* method that handles the code removes it again.
     */
    static class PostedEventSet{
        protected LinkedList<Integer> mEventPosted;
        PostedEventSet(){
            mEventPosted = new LinkedList<Integer>();
        }
        /**
         * Returns true only when msg was not already recorded, and records it in that case; a
         * second call before unpost returns false. The lookup walks the list, which stays short
         * because only a few codes are ever recorded.
         */
        boolean tryPost(Integer msg){

            boolean yes;

            if ( mEventPosted.contains(msg) ){

                yes = false;
            }
            else{

                yes = mEventPosted.add(msg);
            }

            return yes;
        }
        void unpost(Integer msg){
            mEventPosted.remove(msg);
        }
        boolean isPosted(Integer msg){

            return mEventPosted.contains(msg);
        }
    }
    static {
        // The singleton is created at class load, but the empty constructor leaves every handler
        // null; until initialize runs, the public request methods find mHandler null and drop
        // their request.
        gSingleton = new DJQuoteService();
        gCalculateFieldIDs = new HashSet<Integer>();
        gCalculateFieldIDs.add(2);
        gCalculateFieldIDs.add(48);
        gCalculateFieldIDs.add(78);
        gCalculateFieldIDs.add(79);
        gCalculateFieldIDs.add(51);
        gCalculateFieldIDs.add(52);
        gCalculateFieldIDs.add(8);
        gCalculateFieldIDs.add(9);
        gCalculateFieldIDs.add(225);
        gCalculateFieldIDs.add(199);
        gCalculateFieldIDs.add(200);
        gCalculateFieldIDs.add(201);
        gCalculateFieldIDs.add(202);
        gCalculateFieldIDs.add(203);
        gCalculateFieldIDs.add(204);
        gCalculateFieldIDs.add(6006);
        gCalculateFieldIDs.add(6007);
        gCalculateFieldIDs.add(6013);
        gCalculateFieldIDs.add(6014);
        gCalculateFieldIDs.add(47);
        gCalculateFieldIDs.add(77);
        gCalculateFieldIDs.add(213);
    }
    private boolean mEnableLog = false;
    protected MessageHandler mUIHandler = null;
    protected WorkerMessageHandler mHandler = null;
    /**
     * Stays 1 until initialize replaces it with the processor count; getCalculateHandler uses it
     * as the modulus when choosing a handler.
     */
    protected int mCalculateHandlerCount = 1;
    /**
     * One handler per processor; each worker is always sent to the same slot, chosen from its
     * index.
     */
    protected WorkerMessageHandler[] mCalculateHandler = null;
    protected WaitEvent mQuitEvent = new WaitEvent(false);
    protected WaitEvent mCalculateQuitEvent = new WaitEvent(false);
    /**
     * Holds listeners as plain Objects; their type is checked with instanceof against
     * CalculateFieldListener and QuoteFieldListener whenever the list is read.
     */
    protected LinkedList<Object> mCallbackList = new LinkedList<Object>();
    /**
     * Last finished table per symbol. It is removed when the symbol's last reference goes, and it
     * is cleared whenever the listeners' field set changes.
     */
    protected ConcurrentHashMap<String, QuoteTable> mQuoteTableMap = new ConcurrentHashMap<String, QuoteTable>();
    /**
     * One worker per symbol. It is created on the first reference or related subscription and
     * removed when delQuoteRef reports zero.
     */
    protected HashMap<String, CalculateRunnable> mWorkerMap = new HashMap<String, CalculateRunnable>();
    /**
     * Maps a base symbol to its related symbols, each with a subscription count. When the base
     * symbol's table updates, every related symbol in this map is marked dirty and refreshed.
     */
    protected HashMap<String, HashMap<String, Integer>> mRelatedSymbolMap = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Nesting counter for pause and resume. While it is above zero, triggers only mark workers
     * dirty; no update pass is scheduled.
     */
    protected AtomicInteger mPauseCount = new AtomicInteger(0);
    protected HashSet<Integer> mCurrentCalculateQuoteItemFieldIDs = new HashSet<Integer>();
    protected HashSet<Integer> mCurrentCalculateFieldIDs = new HashSet<Integer>();
    protected AverageTimer mAverageCalculateTimeMeter = new AverageTimer();
    /**
     * Per symbol, the batch last posted to the UI handler, kept so it can be withdrawn if a newer
     * table arrives before it runs.
     */
    protected HashMap<String, CallbackRunnableList> mCallbackRunnableListMap = new HashMap<String, CallbackRunnableList>();
    protected PostedEventSet mPostEvent = new PostedEventSet();
    protected Vector<Object> mQueueMsg = new Vector<Object>(50, 50);
    /**
     * Returns the one instance made in the static block; initialize must still be called on it
     * before any request is queued.
     */
    public static DJQuoteService getInstance() {
        return gSingleton;
    }

    public DJQuoteService() {
    }

    /**
     * Must run once before any request. It creates the request handler, the UI handler and the
     * calculate handlers, then registers with EventBus so that onEvent starts receiving data
     * events.
     */
    public void initialize() {
        logger.info("initialize()");
        int processorCount = Runtime.getRuntime().availableProcessors();
        if (processorCount < 0) {
            processorCount = 1;
        }
        mCalculateHandlerCount = processorCount;
        // Informs CalculateRunnable of the handler count; getCalculateHandler still reduces each
        // worker index modulo this count.
        CalculateRunnable.setMaxIndex(processorCount);
        logger.info("Calculate Handler Count {} processor count {}",
                mCalculateHandlerCount,
                processorCount);
        mUIHandler = new MessageHandler(this, 0);
        mHandler = new WorkerMessageHandler(this);
        mCalculateHandler = new WorkerMessageHandler[mCalculateHandlerCount];
        for (int i = 0; i < mCalculateHandlerCount; i++) {
            mCalculateHandler[i] = new WorkerMessageHandler(this);
        }
        EventBus.register(this);
    }

    /**
     * Order matters: unregistering first stops new events, connect queues MSG_QUIT and waits up to
     * 3 s for doClear, and only then are the handlers destroyed.
     */
    public void terminate() {
        logger.info("terminate() ");
        EventBus.unregister(this);
        connect();
        destroyHandlers();
    }

    /**
     * Runs from MSG_REGISTER. Adding the same listener twice has no effect, and only a real
     * addition can change the needed field set, so only then is the set recomputed.
     */
    protected void doRegister(Object cb) {
        if (AppDebug.isLogEnabled())
            logger.debug("doRegister {}", cb);
        if (!mCallbackList.contains(cb)) {
            mCallbackList.add(cb);
            recalculateIfFieldsChanged();
        }
    }

    @Override
    public void addListener(Object listener) {
        if (AppDebug.isLogEnabled())
            logger.debug("register {}", listener);
        if (mHandler != null)
            mHandler.sendMessage(listener, MSG_REGISTER);
    }

    @Override
    public void setPaused(boolean paused) {
        if (mHandler != null)
            mHandler.sendMessage(paused, MSG_SET_QUOTE_CALCULATE_MODE);
    }

    protected void doUnregister(Object cb) {
        if (AppDebug.isLogEnabled())
            logger.debug("doUnregister {}", cb);
        // Builds a new list and swaps it in rather than removing in place, so a loop still holding
        // the previous list object is not disturbed. Removing an unknown listener is harmless, but
        // the field set is still recomputed.
        LinkedList<Object> list = new LinkedList<Object>(mCallbackList);
        list.remove(cb);
        mCallbackList = list;
        recalculateIfFieldsChanged();
    }

    /**
     * Pauses nest: two pause calls need two resume calls before updates start again. The counter
     * is changed directly on the calling thread, not through the handler.
     */
    public void pause() {
        logger.info("pause");
        doPause();
    }

    private void doPause() {
        logger.info("DJQuoteService pause {}", mPauseCount.incrementAndGet());
    }

    public void resume() {
        logger.info("resume");
        doResume();
    }

    /**
     * Only the call that brings the count back to exactly 0 queues a dirty-update pass, which
     * picks up every worker marked dirty while paused. Example: pause, pause, resume leaves 1 and
     * queues nothing; the next resume leaves 0 and queues the pass.
     */
    private void doResume() {
        int c = mPauseCount.decrementAndGet();
        if (c == 0) {
            if (mHandler != null)
                mHandler.sendMessage((Object) null, MSG_TRIGGER_DIRTY_QUOTE_UPDATE);
        }
        logger.info("DJQuoteService resume {}", c);
    }

    @Override
    public void removeListener(Object listener) {
        if (AppDebug.isLogEnabled())
            logger.debug("unregister {}", listener);
        if (mHandler != null)
            mHandler.sendMessage(listener, MSG_UNREGISTER);
    }

    /**
     * Runs from MSG_ADDREF_MULTIPLE. Each symbol's worker keeps its own reference count. Only
     * symbols that reach a count of 1 are collected and then subscribed together in one call at
     * the end.
     */
    protected void doAddQuoteRefs(Vector<String> symbolIDs) {
        if (symbolIDs == null || symbolIDs.isEmpty()) {
            logger.info("doAddQuoteRef error,  symbolIDs is null or empty");
            return;
        }
        logger.info("doAddQuoteRef {} {}", symbolIDs.size(), symbolIDs);
        SymbolSubscriptionList list = new SymbolSubscriptionList();
        for (int i = 0; i < symbolIDs.size(); i++) {
            String symbolID = symbolIDs.get(i);
            CalculateRunnable worker = getOrCreateWorker(symbolID);
            if (worker != null) {
                // Example: two subscribe calls for the same symbol. The first returns 1, so the
                // symbol is subscribed. The second returns 2, and if a table is already cached the
                // new listener gets it at once, without waiting for another calculation.
                int count = worker.addQuoteRef();
                logger.info("doAddQuoteRef {} count {}", symbolID, count);
                if (count == 1) {
                    list.addSymbol(symbolID);
                } else if (count > 1 && mQuoteTableMap.containsKey(symbolID)) {
                    notifyQuoteTableUpdate(worker, symbolID);
                    doTriggerRelated(symbolID);
                } else {
                    requestRefresh(symbolID);
                }
            } else {
                logger.error("doAddQuoteRef fail, get worker null {}", symbolID);
            }
        }
        list.subscribe();

    }

    /**
     * Wraps one symbol in a list so that single and multiple subscriptions share the same counting
     * and subscribe path. A null or empty ID is ignored.
     */
    protected void doAddQuoteRef(String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("doAddQuoteRef {}", symbolID);
        if (symbolID == null || symbolID.isEmpty())
            return;

        Vector<String> symbolIDs = new Vector<String>();
        symbolIDs.add(symbolID);
        doAddQuoteRefs(symbolIDs);
    }

    /**
     * Element 0 is the base symbol, and every later element depends on it. The base symbol gets a
     * normal reference; each related symbol gets a count in mRelatedSymbolMap and a worker that
     * knows its base.
     */
    protected void doAddQuoteRefRelated(Vector<String> symbolIDs) {
        if (symbolIDs == null) {
            logger.error("add related error, list is null");
            return;
        }
        if (symbolIDs.size() < 2) {
            logger.error("doAddQuoteRefRelated list size wrong");
            return;
        }
        logger.info("doAddQuoteRefRelated {} {}", symbolIDs.size(), symbolIDs);
        // The base reference is taken before the empty check; doAddQuoteRef itself ignores a null
        // or empty ID, so that case returns here with nothing changed.
        String baseSymbol = symbolIDs.get(0);
        doAddQuoteRef(baseSymbol);

        if (baseSymbol == null || baseSymbol.isEmpty()) {
            logger.error("add related error baseSymbol is empty");
            return;
        }

        HashMap<String, Integer> map = mRelatedSymbolMap.get(baseSymbol);
        if (map == null) {
            map = new HashMap<String, Integer>();
            mRelatedSymbolMap.put(baseSymbol, map);
        }
        // Example: subscribeWithKey with symbol X and base B, called twice, gives B a reference
        // count of 2 and mRelatedSymbolMap holding B mapped to X with count 2.
        for (int i = 1; i < symbolIDs.size(); i++) {
            String symbolID = symbolIDs.get(i);
            int count = 0;
            if (map.containsKey(symbolID)) {
                count = map.get(symbolID);
            }
            count++;
            map.put(symbolID, count);
            // Creates the related symbol's worker if needed, without adding a quote reference to
            // it, and records its base so that each dirty pass can hand it the base symbol's
            // cached table.
            CalculateRunnable worker = getOrCreateWorker(symbolIDs.get(i));
            worker.setBaseSymbolID(baseSymbol);
        }
    }

    @Override
    public void subscribeAll(Vector<String> symbolList) {
        if (AppDebug.isLogEnabled())
            logger.debug("addQuoteRef multiple {} {}", symbolList.size(), symbolList);

        // Copies the caller's vector before queueing it, so later changes by the caller do not
        // affect the queued request.
        Vector<String> list = new Vector<String>(symbolList);
        if (mHandler != null)
            mHandler.sendMessage(list, MSG_ADDREF_MULTIPLE);
    }

    @Override
    public void subscribe(String symbol) {
        if (AppDebug.isLogEnabled()) {
            Exception e = new Exception();
        }
        if (mHandler != null)
            mHandler.sendMessage(symbol, MSG_ADDREF_SINGLE);
    }

    private void addQuoteRefWithRelatedMulti(Vector<String> symbolList) {
        if (AppDebug.isLogEnabled())
            logger.debug("addQuoteRefWithRelated multiple {}", symbolList.size());

        if (mHandler != null)
            mHandler.sendMessage(symbolList, MSG_ADDREF_RELATED);
    }

    /**
     * Puts the base symbol (relatedSymbol) at index 0, which is the order doAddQuoteRefRelated
     * reads.
     */
    @Override
    public void subscribeWithKey(String symbol, String relatedSymbol) {
        if (AppDebug.isLogEnabled())
            logger.debug("addQuoteRefWithRelated {} base {}", symbol, relatedSymbol);

        // the base symbol goes first, followed by the related one
        Vector<String> list = new Vector<String>(2);
        list.add(relatedSymbol);
        list.add(symbol);

        addQuoteRefWithRelatedMulti(list);
    }

    /**
     * Runs from MSG_DELREF_MULTIPLE and mirrors doAddQuoteRefs. A symbol is unsubscribed, and its
     * worker and cached table removed, only when its count drops to 0; a symbol with no worker is
     * logged and skipped.
     */
    protected void doDelQuoteRefs(Vector<String> symbolIDs) {

        if (symbolIDs == null || symbolIDs.isEmpty()) {
            logger.info("doDelQuoteRef error, symbolIDs is null or empty");
            return;
        }
        logger.info("doDelQuoteRef {} {}", symbolIDs.size(), symbolIDs);
        SymbolSubscriptionList list = new SymbolSubscriptionList();
        for (int i = 0; i < symbolIDs.size(); i++) {
            String symbolID = symbolIDs.get(i);
            CalculateRunnable worker = mWorkerMap.get(symbolID);
            if (worker != null) {
                int count = worker.delQuoteRef();
                logger.info("doDelQuoteRef {} count {}", symbolID, count);
                if (count == 0) {
                    if (AppDebug.isLogEnabled()) logger.debug("doDelQuoteRef {} remove worker", symbolID);
                    list.addSymbol(symbolID);
                    // Removes the worker under its own symbol ID and also drops the cached table,
                    // so a later subscription starts from a fresh calculation.
                    removeWorkerById(worker.getSymbolID());
                }
            } else {
                logger.error("delQuoteRef fail, worker is null {}", symbolID);
            }
        }
        list.unsubscribe();
    }

    protected void doDelQuoteRef(String symbolID) {
        logger.info("doDelQuoteRef {}", symbolID);
        if (symbolID == null || symbolID.isEmpty())
            return;

        Vector<String> symbolIDs = new Vector<String>();
        symbolIDs.add(symbolID);
        doDelQuoteRefs(symbolIDs);
    }

    /**
     * Releases what doAddQuoteRefRelated added: one reference on the base symbol and one count per
     * related symbol. Example: B mapped to X with count 2 becomes count 1, then X is removed, and
     * finally the empty map for B is removed.
     */
    protected void doDelQuoteRefRelated(Vector<String> symbolIDs) {
        if (symbolIDs == null) {
            logger.error("doDelQuoteRefRelated list is null");
            return;
        }
        if (symbolIDs.size() < 2) {
            logger.error("doDelQuoteRefRelated list size error");
            return;
        }
        logger.info("doDelQuoteRefRelated {} {}", symbolIDs.size(), symbolIDs);
        String baseSymbolID = symbolIDs.get(0);

        doDelQuoteRef(baseSymbolID);

        if (baseSymbolID == null || baseSymbolID.isEmpty()) {
            logger.error("add related error baseSymbol is empty");
            return;
        }

        HashMap<String, Integer> map = mRelatedSymbolMap.get(baseSymbolID);

        if (map == null) {

            return;
        }
        for (int i = 1; i < symbolIDs.size(); i++) {
            String symbolID = symbolIDs.get(i);
            Integer countObj = map.get(symbolID);
            if (countObj != null) {
                // Integer is unboxed, decremented and boxed again, so the map must be updated with
                // put; a count reaching 0 removes the entry instead.
                countObj--;
                if (countObj == 0) {
                    map.remove(symbolID);
                } else {
                    map.put(symbolID, countObj);
                }
            } else {
                logger.error("related symbol ref count error");
            }
        }

        if (map.size() == 0) {
            mRelatedSymbolMap.remove(baseSymbolID);
        }
    }

    /**
     * Ignores a null list, then copies the vector before queueing it, like subscribeAll.
     */
    @Override
    public void unsubscribeAll(Vector<String> symbolList) {
        if (symbolList == null)
            return;
        if (AppDebug.isLogEnabled())
            logger.debug("delQuoteRef multiple {} {}", symbolList.size(), symbolList);

        Vector<String> list = new Vector<String>(symbolList);
        if (mHandler != null)
            mHandler.sendMessage(list, MSG_DELREF_MULTIPLE);
    }

    @Override
    public void unsubscribe(String symbol) {
        if (AppDebug.isLogEnabled())
            logger.debug("delQuoteRef {}", symbol);
        if (mHandler != null)
            mHandler.sendMessage(symbol, MSG_DELREF_SINGLE);
    }

    private void delQuoteRefWithRelatedMulti(Vector<String> symbolList) {
        if (symbolList == null)
            return;
        if (AppDebug.isLogEnabled())
            logger.debug("delQuoteRefWithRelated multiple {}", symbolList.size());
        Vector<String> list = new Vector<String>(symbolList);
        if (mHandler != null)
            mHandler.sendMessage(list, MSG_DELREF_RELATED);
    }

    @Override
    public void unsubscribeWithKey(String symbol, String relatedSymbol) {
        if (AppDebug.isLogEnabled())
            logger.debug("delQuoteRefWithRelated {} base {}", symbol, relatedSymbol);
        Vector<String> list = new Vector<String>(2);
        list.add(relatedSymbol);
        list.add(symbol);

        delQuoteRefWithRelatedMulti(list);
    }

    /**
     * Reads the cache directly on the caller's thread. The map is concurrent, so this works
     * alongside the handler's updates, but it returns null until the first calculation for the
     * symbol finishes or after the cache has been cleared.
     */
    @Override
    public QuoteTable getQuoteTable(String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("getQuoteTable {}", symbolID);
        QuoteTable dataTable = mQuoteTableMap.get(symbolID);
        if (dataTable == null && AppDebug.isLogEnabled())
            logger.debug("getQuoteTable {} is null", symbolID);
        return dataTable;
    }

    /**
     * Picks a calculate handler from the worker's index, so each worker always runs on the same
     * handler. Example with 4 handlers: index 5 gives 5 % 4 = 1, and index -3 gives -3 % 4 = -3,
     * which Math.abs turns into 3.
     */
    protected WorkerMessageHandler getCalculateHandler(CalculateRunnable worker) {
        int index = worker.getIndex();
        index = Math.abs(index % mCalculateHandlerCount);
        if (index < 0 || index >= mCalculateHandler.length) {
            logger.error("getCalculateHandler wrong index {} {}", mCalculateHandlerCount, worker.getIndex(), index);
        }
        WorkerMessageHandler handler = mCalculateHandler[index];

        if (handler == null) {
            logger.error("handler is null {} {}", index, mCalculateHandler);
        }
        return handler;
    }

    /**
     * Runs from MSG_TRIGGER_DIRTY_QUOTE_UPDATE after the delay. The coalescing mark is cleared
     * first so that triggers arriving during or after this pass can schedule the next one.
     */
    protected void doTriggerDirtyQuoteUpdate() {
        if (AppDebug.isLogEnabled())
            logger.debug("doTriggerDirtyQuoteUpdate");
        mPostEvent.unpost(MSG_TRIGGER_DIRTY_QUOTE_UPDATE);
        int count = 0;

        // Each dirty, idle worker is marked busy and clean before it is posted, so at most one
        // calculation per worker is in flight; onQuoteDataTableUpdate clears the busy flag when
        // the result comes back.
        for (CalculateRunnable worker : mWorkerMap.values()) {
            if (worker == null || !worker.isDirty())
                continue;

            // busy workers stay dirty and are retried by the next delayed update
            if (worker.isBusy()) {
                if (AppDebug.isLogEnabled()) logger.debug("doTriggerDirtyQuoteUpdate {} busy", worker.getSymbolID());
                count++;
                continue;
            }

            worker.setBusy(true);
            worker.setDirty(false);

            WorkerMessageHandler handler = getCalculateHandler(worker);

            if (handler != null) {
                if (AppDebug.isLogEnabled())
                    logger.debug("doTriggerDirtyQuoteUpdate post {}", worker.getSymbolID());
                // A related symbol's worker gets its base symbol's current cached table just
                // before it runs, which may be null if the base has no table yet.
                if (worker.hasBaseSymbolID()) {
                    String symbolID = worker.getBaseSymbolID();
                    worker.setBaseQuoteDataTable(symbolID, getQuoteTable(symbolID));
                }

                handler.post(worker);
            } else {
                logger.error("doTriggerDirtyQuoteUpdate null, {} {}", worker.getIndex(), mCalculateHandlerCount);
            }
        }
        // count holds the busy workers that were skipped; when any were skipped, another delayed
        // pass is scheduled so they are retried.
        if (count != 0) {
            postDirtyUpdateEvent();
        }

        if (AppDebug.isLogEnabled()) logger.debug("doTriggerDirtyQuoteUpdate end");
    }

    /**
     * Marks the symbol's worker dirty and, unless paused, schedules the shared delayed pass; it
     * never runs a calculation itself. A symbol with no worker, for example one that was already
     * unsubscribed, is ignored.
     */
    protected void doTriggerQuoteTableUpdate(int messageType, String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("doTriggerQuoteTableUpdate {}", symbolID);
        CalculateRunnable worker = mWorkerMap.get(symbolID);
        if (worker == null) {
            if (AppDebug.isLogEnabled()) logger.debug("doTriggerQuoteTableUpdate {} worker removed", symbolID);
            return;
        }
        // An empty current field set means no set has been computed since the last reset, so it is
        // computed here before the first calculation.
        if (mCurrentCalculateQuoteItemFieldIDs == null || mCurrentCalculateQuoteItemFieldIDs.isEmpty() || mCurrentCalculateFieldIDs == null || mCurrentCalculateFieldIDs.isEmpty()) {
            recalculateIfFieldsChanged();
        }
        // also load the configs of the exchange and market the symbol belongs to
        StockDetail symbol = SymbolDataManager.getInstance().loadConfig(symbolID, false);
        // Only a valid symbol that has a market type leads to further loads: the exchange's config
        // when an exchange name is set, then the market config named by that result.
        if (symbol != null && symbol.isValid() && symbol.hasMarketType()) {
            symbol = (symbol.getExchange() != null && !symbol.getExchange().isEmpty()) ? SymbolDataManager.getInstance().loadConfig(symbol.getExchange(), true) : symbol;
            String marketId = symbol != null ? symbol.getMarketName() : null;
            if (marketId != null && !marketId.isEmpty()) {
                StockDetail market = SymbolDataManager.getInstance().loadConfig(marketId, true);
            }
        }
        worker.setDirty(true);
        // While paused, the worker stays dirty, and the pass that resume queues picks it up.
        if (mPauseCount.get() <= 0) {
            postDirtyUpdateEvent();
        }
    }

    /**
     * Coalesces update requests: while one delayed MSG_TRIGGER_DIRTY_QUOTE_UPDATE is pending,
     * further calls do nothing. Example: ten triggers inside the delay window lead to one pass.
     */
    private void postDirtyUpdateEvent() {
        if (!mPostEvent.isPosted(MSG_TRIGGER_DIRTY_QUOTE_UPDATE)) {
            mPostEvent.tryPost(MSG_TRIGGER_DIRTY_QUOTE_UPDATE);
            mHandler.postDelayedMessage(null, DIRTY_QUOTE_UPDATE, MSG_TRIGGER_DIRTY_QUOTE_UPDATE);
        }
    }

    @Override
    public void requestRefresh(String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("triggerQuoteTableUpdate {}", symbolID);
        if (mHandler != null)
            mHandler.sendMessage(symbolID, MSG_TRIGGER);
    }

    /**
     * When a base symbol's table changes, marks each related symbol's worker dirty and queues a
     * refresh for it, so related calculations follow their base.
     */
    protected void doTriggerRelated(String symbolID) {
        HashMap<String, Integer> map = mRelatedSymbolMap.get(symbolID);
        if (map != null) {
            if (AppDebug.isLogEnabled())
                logger.debug("doTriggerRelated {}", symbolID);
            Set<String> keys = map.keySet();
            for (String sid : keys) {
                CalculateRunnable worker = mWorkerMap.get(sid);
                if (worker != null) {
                    worker.setDirty(true);
                }
                requestRefresh(sid);
            }
        }
    }

    /**
     * Runs from MSG_QUIT, queued by connect. It drops queued requests, releases every worker,
     * resets all maps and the pause count, and then signals mQuitEvent so that the waiting connect
     * call returns.
     */
    protected void doClear() {
        logger.info("doClear");
        // resetUiState already releases the workers and swaps in new maps, so the clears below act
        // on those fresh objects.
        resetUiState();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_QUOTE_TABLE_UPDATE);
            mHandler.removeMessages(MSG_DELREF_SINGLE);
            mHandler.removeMessages(MSG_ADDREF_SINGLE);
            mHandler.removeMessages(MSG_DELREF_MULTIPLE);
            mHandler.removeMessages(MSG_ADDREF_MULTIPLE);
            mHandler.removeMessages(MSG_ADDREF_RELATED);
            mHandler.removeMessages(MSG_TRIGGER);
            mHandler.removeMessages(MSG_UPDATE_RELATED);
            mHandler.removeMessages(MSG_REGISTER);
            mHandler.removeMessages(MSG_UNREGISTER);
        }

        mQuoteTableMap.clear();

        if (mWorkerMap.size() > 0) {
            for (CalculateRunnable worker : mWorkerMap.values()) {
                releaseWorker(worker);
            }
        }
        mWorkerMap.clear();
        mCallbackList.clear();
        mPauseCount.set(0);
        mRelatedSymbolMap.clear();
        mAverageCalculateTimeMeter.reset();
        mQuitEvent.signal();
    }

    /**
     * Queues MSG_QUIT and waits up to 3 s for doClear to signal. The event is reset before sending
     * so that only this round's doClear can end the wait.
     */
    @Override
    public void connect() {
        logger.info("clear");
        try {
            mQuitEvent.reset();
            mHandler.sendMessage((Object) null, MSG_QUIT);

            // waiting on the handler's own thread would block the clear itself
            if (mHandler.getThreadId() != Thread.currentThread().getId()) {
                mQuitEvent.await(3000, TimeUnit.MILLISECONDS);
            }
            logger.info("clear done");
        } catch (Exception e) {
            if (AppDebug.isLogEnabled())
                logger.debug("clear exception {}", e);
        }
    }

    /**
     * Called when a worker finishes. The table is forwarded as a MSG_QUOTE_TABLE_UPDATE message so
     * that caching and listener delivery happen in handleMessage, not in the caller.
     */
    @Override
    public void onCalculateFinish(CalculateRunnable worker, String symbolID, SymbolQuoteTable table, long calculateTime) {
        if (AppDebug.isLogEnabled())
            logger.debug("onQuoteCalculateFinish {}", symbolID);
        mHandler.sendMessage(MSG_QUOTE_TABLE_UPDATE, symbolID, table, calculateTime);
    }

    /**
     * Workers are keyed by symbol ID, and the map is also what the dirty pass, the full
     * recalculation and the reference methods walk.
     */
    protected CalculateRunnable getOrCreateWorker(String symbolID) {
        CalculateRunnable worker = mWorkerMap.get(symbolID);
        if (worker == null) {
            worker = new CalculateRunnable(this, SymbolDataManager.getInstance(), symbolID, this);
            mWorkerMap.put(symbolID, worker);
        }
        return worker;
    }

    /**
     * Sends the cached table for a symbol to every listener. A listener with calculate field IDs
     * is run at once on the current thread. Quote field listeners are collected into one batch,
     * which is posted to the UI handler.
     */
    protected void notifyQuoteTableUpdate(CalculateRunnable worker, String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("notifyQuoteTableUpdate {}", symbolID);
        if (worker == null)
            return;
        if (mUIHandler == null)
            return;

        QuoteTable table = mQuoteTableMap.get(symbolID);
        if (table == null) {
            logger.error("cannot get QuoteDataTable {}", symbolID);
            return;
        }

        // drop the callbacks still pending for this symbol before posting new ones
        CallbackRunnableList callbackRunnableList = mCallbackRunnableListMap.get(symbolID);
        if (callbackRunnableList != null) {
            mUIHandler.removeCallback(callbackRunnableList);
        }
        callbackRunnableList = new CallbackRunnableList();
        mCallbackRunnableListMap.put(symbolID, callbackRunnableList);
        for (Object cb : mCallbackList) {
            if (cb == null)
                continue;
            // A listener that implements both interfaces but returns null calculate field IDs
            // falls through and is served as a quote field listener.
            if (cb instanceof CalculateFieldListener) {
                CalculateFieldListener calculateCallback = (CalculateFieldListener) cb;
                if (calculateCallback.getCalculateFieldID() != null) {
                    Runnable task = createCalculateTask(calculateCallback, symbolID, table);
                    task.run();
                    continue;
                }
            }
            // The values are copied out of the table now, when the task is built, so the batch
            // delivers the snapshot taken at this moment.
            if (cb instanceof QuoteFieldListener) {
                QuoteFieldListener callback = (QuoteFieldListener) cb;
                callbackRunnableList.add(createFieldCallbackTask(callback, symbolID, table));
            }
        }


        mUIHandler.post(callbackRunnableList);
    }

    /**
     * Delivers the whole table to a CalculateFieldListener. An exception from the listener is
     * logged and swallowed, so one failing listener does not stop the caller.
     */
    static class QuoteTableUpdateTask implements Runnable {
        QuoteService.CalculateFieldListener mCallback = null;
        String mSymbolID = "";
        QuoteTable mQuoteTable = null;

        public QuoteTableUpdateTask() {
        }

        public void set(QuoteService.CalculateFieldListener callback,
                        String symbolID,
                        QuoteTable table) {
            mCallback = callback;
            mSymbolID = symbolID;
            mQuoteTable = table;
        }

        @Override
        public void run() {
            if (mCallback != null) {
                try {
                    mCallback.onQuoteTableUpdate(mSymbolID, mQuoteTable);
                } catch (Exception e) {
                    logger.error("{}", e);
                }

            }
        }
    }

    /**
     * Delivers the selected row values and fields to a QuoteFieldListener. Exceptions are
     * swallowed so that the remaining tasks in the same CallbackRunnableList still run.
     */
    static class QuoteDataUpdateTask implements Runnable {
        QuoteService.QuoteFieldListener mCallback = null;
        String mSymbolID = "";
        SettleState mSettleState = SettleState.Normal;
        QuoteValue[] mQuoteDataItems;
        Field[] mQuoteFields;

        public QuoteDataUpdateTask() {
        }

        public void set(QuoteService.QuoteFieldListener callback, String symbolID, SettleState settleState,
                        QuoteValue[] quoteDataItems, Field[] quoteFields) {
            mCallback = callback;
            mSymbolID = symbolID;
            mSettleState = settleState;
            mQuoteDataItems = quoteDataItems;
            mQuoteFields = quoteFields;
        }

        @Override
        public void run() {
            if (mCallback != null) {
                try {
                    mCallback.onQuoteTableUpdate(mSymbolID, mSettleState, mQuoteDataItems, mQuoteFields);
                } catch (Exception e) {
                    logger.error("{}", e);
                }

            }
        }
    }

    /**
     * Builds arrays that line up with the listener's ID arrays. Example: item IDs {10, 20} give
     * dataItems[0] from row 10 and dataItems[1] from row 20. A null or empty ID array passes null
     * instead of an array.
     */
    protected Runnable createFieldCallbackTask(QuoteFieldListener callback,
                                               String symbolID,
                                               QuoteTable table) {
        int itemIDs[] = callback.getQuoteDataItemFieldID();
        int fieldIDs[] = callback.getQuoteFieldID();
        QuoteValue[] dataItems = null;
        Field[] fields = null;

        if (itemIDs != null && itemIDs.length > 0) {
            dataItems = new QuoteValue[itemIDs.length];
            int index = 0;
            for (int id : itemIDs) {
                dataItems[index++] = table.getRowValue(id);
            }
        }

        if (fieldIDs != null && fieldIDs.length > 0) {
            fields = new Field[fieldIDs.length];
            int index = 0;
            for (int id : fieldIDs) {
                Field field = table.getFieldById(id);
                fields[index++] = field;
            }
        }

        QuoteDataUpdateTask r = new QuoteDataUpdateTask();
        // The table's data source is passed as the task's settle state argument.
        r.set(callback, symbolID, table.getDataSource(), dataItems, fields);
        return r;
    }

    protected Runnable createCalculateTask(CalculateFieldListener callback, String symbolID, QuoteTable table) {
        QuoteTableUpdateTask r = new QuoteTableUpdateTask();
        r.set(callback, symbolID, table);
        return r;
    }

    /**
     * Asks the worker to destroy itself; a null worker, as returned by removing an unknown ID, is
     * ignored.
     */
    protected void releaseWorker(CalculateRunnable worker) {
        if (AppDebug.isLogEnabled())
            logger.debug("removeWorker {}", worker);
        if (worker != null)
            worker.requestDestroy();
    }

    protected void removeWorkerById(String symbolID) {
        if (AppDebug.isLogEnabled())
            logger.debug("removeWorker {}", symbolID);
        releaseWorker(mWorkerMap.remove(symbolID));
        mQuoteTableMap.remove(symbolID);
    }

    /**
     * Coalesces full recalculations: only one MSG_CALCULATE_ALL is queued at a time;
     * doAllRecalculate clears the mark when it runs.
     */
    protected void postRecalculateAll() {
        if (!mPostEvent.isPosted(MSG_CALCULATE_ALL)) {
            mPostEvent.tryPost(MSG_CALCULATE_ALL);
            mHandler.sendMessage((Object) null, MSG_CALCULATE_ALL);
        }
    }

    /**
     * Triggers every worker that exists at this moment; all of them end up dirty and are picked up
     * by one shared delayed pass.
     */
    protected void doAllRecalculate() {
        if (AppDebug.isLogEnabled())
            logger.debug("doAllRecalculate");
        mPostEvent.unpost(MSG_CALCULATE_ALL);
        for (String symbolID : mWorkerMap.keySet()) {
            doTriggerQuoteTableUpdate(MSG_TRIGGER, symbolID);
        }
    }

    /**
     * Drops every listener, worker, related map and cached table, resets the pause count and the
     * field sets, and replaces the UI handler so that any callbacks still queued on the old one
     * are discarded.
     */
    protected void resetUiState() {
        mCallbackList.clear();
        mCallbackRunnableListMap.clear();
        mCallbackList = new LinkedList<>();
        mQuoteTableMap = new ConcurrentHashMap<String, QuoteTable>();
        for (CalculateRunnable worker : mWorkerMap.values()) {
            releaseWorker(worker);
        }
        mWorkerMap = new HashMap<String, CalculateRunnable>();
        mRelatedSymbolMap = new HashMap<String, HashMap<String, Integer>>();
        mPauseCount = new AtomicInteger(0);
        mCurrentCalculateQuoteItemFieldIDs = new HashSet<Integer>();
        mCurrentCalculateFieldIDs = new HashSet<Integer>();
        mUIHandler.clearHandler();
        mUIHandler = new MessageHandler(this, 0);
        mQueueMsg.clear();
    }

    /**
     * Unlike resetUiState, this keeps the registered listeners and the UI handler; it discards
     * workers, cached tables, related maps and field sets, and then clears the symbol data held by
     * SymbolDataManager.
     */
    protected void resetCalculateState() {
        mCallbackRunnableListMap.clear();
        mQuoteTableMap.clear();
        if (mWorkerMap.size() > 0) {
            for (CalculateRunnable worker : mWorkerMap.values()) {
                releaseWorker(worker);
            }
        }
        mWorkerMap.clear();
        mRelatedSymbolMap = new HashMap<String, HashMap<String, Integer>>();
        mPauseCount = new AtomicInteger(0);
        mCurrentCalculateQuoteItemFieldIDs = new HashSet<Integer>();
        mCurrentCalculateFieldIDs = new HashSet<Integer>();
        mQueueMsg.clear();
        SymbolDataManager.getInstance().clearSymbolData();
    }

    /**
     * Dispatches every queued request and always returns true, so each code is treated as handled,
     * including codes that no case matches.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_ADDREF_SINGLE:
                doAddQuoteRef((String) msg.obj);
                break;
            case MSG_DELREF_SINGLE:
                doDelQuoteRef((String) msg.obj);
                break;
            case MSG_ADDREF_RELATED:
                doAddQuoteRefRelated((Vector<String>) msg.obj);
                break;
            case MSG_DELREF_RELATED:
                doDelQuoteRefRelated((Vector<String>) msg.obj);
                break;
            case MSG_ADDREF_MULTIPLE:
                doAddQuoteRefs((Vector<String>) msg.obj);
                break;
            case MSG_DELREF_MULTIPLE:
                doDelQuoteRefs((Vector<String>) msg.obj);
                break;
            case MSG_TRIGGER:
                doTriggerQuoteTableUpdate(MSG_TRIGGER, (String) msg.obj);
                break;
            case MSG_UPDATE_RELATED:
                doTriggerRelated((String) msg.obj);
                break;
            case MSG_REGISTER:
                doRegister(msg.obj);
                break;
            case MSG_UNREGISTER:
                doUnregister(msg.obj);
                break;
            case MSG_DUMP_REGISTER:
                logRegisterList();
                break;
            case MSG_REMOVE_ALL_REGISTER:
                resetUiState();
                break;
            case MSG_QUIT:
                doClear();
                break;
            case MSG_CALCULATE_HANDLER_QUIT:
                WaitEvent event = (WaitEvent) msg.obj;
                event.signal();
                break;
            case MSG_SUNRISE:
                doTriggerQuoteTableUpdate(MSG_SUNRISE, (String) msg.obj);
                break;
            case MSG_PAUSE:
                doPause();
                break;
            case MSG_RESUME:
                doResume();
                break;
            case MSG_SET_QUOTE_CALCULATE_MODE:
                if (AppDebug.isLogEnabled())
                    logger.debug("set quote calculate less mode {}", ((Boolean) msg.obj).booleanValue());
                break;
            case MSG_QUOTE_TABLE_UPDATE: {
                if (msg.obj == null && AppDebug.isLogEnabled())
                    logger.debug("MSG_QUOTE_TABLE_UPDATE QuoteDataTable is null");
                // Expects msg.obj to be an array holding the symbol ID, the table and the
                // calculation time, in the order onQuoteDataTableUpdate reads them.
                Object array[] = (Object[]) msg.obj;
                onQuoteDataTableUpdate((String) array[0], (SymbolQuoteTable) array[1], (Long) array[2]);
                break;
            }
            case MSG_CALCULATE_FIELD_CHANGED:
                recalculateIfFieldsChanged();
                break;
            case MSG_CALCULATE_ALL:
                doAllRecalculate();
                break;
            case MSG_REMOVE_ALL_QUOTE_DATA_TABLE:
                resetCalculateState();
                break;
            case MSG_TRIGGER_DIRTY_QUOTE_UPDATE:
                doTriggerDirtyQuoteUpdate();
                break;
        }
        return true;
    }

    /**
     * Handles a finished calculation: records its time, clears the worker's busy flag, caches the
     * table, notifies listeners and refreshes related symbols. A result whose worker was removed
     * in the meantime is discarded.
     */
    protected void onQuoteDataTableUpdate(String symbolID, SymbolQuoteTable table, long time) {
        if (AppDebug.isLogEnabled())
            logger.debug("onQuoteDataTableUpdate {} {} {}", symbolID, table, time);

        long averageTime = mAverageCalculateTimeMeter.recordAndGetAverage(time);
        if (AppDebug.isLogEnabled())
            logger.debug("Average calculate Time count:{} time:{}", mAverageCalculateTimeMeter.getCount(), averageTime);

        CalculateRunnable worker = mWorkerMap.get(symbolID);
        if (worker == null) {
            if (AppDebug.isLogEnabled()) logger.debug("MSG_QUOTE_TABLE_UPDATE worker is null");
            return;
        }
        worker.setBusy(false);
        // A table without a config is not cached or delivered, and a null table is ignored; in
        // both cases the busy flag is still cleared, so the worker can run again.
        if (table != null && table.getConfig() == null) {
            if (AppDebug.isLogEnabled()) logger.debug("MSG_QUOTE_TABLE_UPDATE symbolInfo is null");
        } else {
            if (table != null) {
                // Only for the first table cached for a symbol: if field 6 is missing, empty or
                // "-", SymbolDataManager is asked to notify its host for that symbol.
                if (!mQuoteTableMap.containsKey(symbolID)) {
                    {
                        Field f = table.getField(6);
                        if(f == null || f.value == null || f.value.isEmpty() || f.value.equals("-")){
                            logger.error("{} without preclose. Trigger getQuote", symbolID);
                            SymbolDataManager.getInstance().notifyCHHost(symbolID);
                        }
                    }

                }
                mQuoteTableMap.put(symbolID, table);
                notifyQuoteTableUpdate(worker, symbolID);
                if (mRelatedSymbolMap.containsKey(symbolID)) {
                    doTriggerRelated(symbolID);
                }
            }

        }
    }

    /**
     * The request and UI handlers are cleared directly. Each calculate handler is first sent a
     * quit message carrying mCalculateQuitEvent; handling that message signals the event, and the
     * wait for it is capped at 3 s before the handler is cleared.
     */
    protected void destroyHandlers() {
        logger.info("destroyHandler");
        if (mHandler != null) {
            mHandler.clearHandler();
            mHandler = null;
        }
        if (mUIHandler != null) {
            mUIHandler.clearHandler();
            mUIHandler = null;
        }
        if (mCalculateHandler != null) {
            for (int i = 0; i < mCalculateHandlerCount; i++) {
                if (mCalculateHandler[i] != null) {
                    logger.info("destroy calculate handler {}", i);
                    // One event is reused for all handlers, so it is reset before each send and
                    // the handlers are shut down one at a time.
                    mCalculateQuitEvent.reset();
                    mCalculateHandler[i].sendMessage(mCalculateQuitEvent, MSG_CALCULATE_HANDLER_QUIT);
                    try {
                        mCalculateQuitEvent.await(3000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        logger.info("wait calculate thread quit fail {}", e);
                    }

                    mCalculateHandler[i].clearHandler();
                    mCalculateHandler[i] = null;
                    logger.info("destroy calculate handler {} done", i);
                }
            }
            mCalculateHandler = null;
        }
    }

    /**
     * Turns data events into refresh requests. Example: a SymbolInfo payload whose first element
     * is "A,B" queues refreshes for A and for B. SunRise uses MSG_SUNRISE, which ends up in the
     * same doTriggerQuoteTableUpdate.
     */
    public void onEvent(DataEvent event) {
        switch (event.mKind) {
            case SymbolInfo: {
                Pair2 payload = (Pair2) event.mTypeObj;
                String[] symbolIDs = ((String) payload.first).split(",");
                for (String symbolID : symbolIDs) {
                    requestRefresh(symbolID);
                }
                break;
            }
            case Quote:
                requestRefresh((String) event.mTypeObj);
                break;
            case SunRise:

                String stockSymbol = (event.mTypeObj != null) ? event.mTypeObj.toString() : null;
                mHandler.sendMessage(stockSymbol, MSG_SUNRISE);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the set of field IDs needed by all listeners. Each listener contributes its
     * calculate field IDs or, when those are null, its quote item IDs. When the set differs from
     * the current one, the cache is dropped and every worker is recalculated. With no workers it
     * returns at once and the set is not updated.
     */
    private void recalculateIfFieldsChanged() {
        if (mWorkerMap == null || mWorkerMap.size() == 0)
            return;

        HashSet<Integer> fieldIDS = new HashSet<Integer>();
        addFieldIDs(fieldIDS, gBaseCalculateQuoteItemFieldIDs);
        for (Object cb : mCallbackList) {
            int[] ids = null;
            try {
                if (cb instanceof CalculateFieldListener) {
                    ids = ((CalculateFieldListener) cb).getCalculateFieldID();
                }
                if (ids == null && cb instanceof QuoteFieldListener) {
                    ids = ((QuoteFieldListener) cb).getQuoteDataItemFieldID();
                }

                // An exception thrown while reading one listener's IDs is logged, and the loop
                // moves on to the next listener.
                addFieldIDs(fieldIDS, ids);
            } catch (Exception e) {
                logger.error("object {} error {}", cb, e);
            }
        }

        // Example: a listener adding an ID outside the seed set makes the new set differ, so
        // everything is recalculated; removing that listener makes the set differ again and
        // triggers another recalculation.
        if (!fieldIDS.equals(mCurrentCalculateQuoteItemFieldIDs)) {
            if (AppDebug.isLogEnabled())
                logger.debug("Calculate filed changed doAllRecalculate");
            mCurrentCalculateQuoteItemFieldIDs = fieldIDS;
            mQuoteTableMap.clear();
            postRecalculateAll();
        }
    }

    /**
     * Adds every ID from ids into outIDs; a null array adds nothing, and duplicates merge because
     * outIDs is a set.
     */
    private void addFieldIDs(HashSet<Integer> outIDs, int[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                outIDs.add(ids[i]);
            }
        }
    }

    /**
     * Queues the listing, so the listener list is logged when the message is handled rather than
     * from the caller.
     */
    public void dumpRegister() {
        if (mHandler != null)
            mHandler.sendMessage((Object) null, MSG_DUMP_REGISTER);
    }

    private void logRegisterList() {
        logger.info("Register Count {}", mCallbackList.size());
        for (Object cb : mCallbackList) {
            logger.info("Register : {}", cb);
        }
    }

    /**
     * Queues resetUiState, which drops every listener together with all workers and cached tables.
     */
    public void removeAllRegister() {
        if (mHandler != null)
            mHandler.sendMessage((Object) null, MSG_REMOVE_ALL_REGISTER);
    }

    /**
     * Removes queued triggers and finished-table messages before queueing the reset, so that stale
     * results do not refill the cache afterwards; results arriving later find no worker and are
     * dropped.
     */
    public void prepareRemoveAllQuoteData() {

        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER);
            mHandler.removeMessages(MSG_UPDATE_RELATED);
            mHandler.removeMessages(MSG_QUOTE_TABLE_UPDATE);
            mHandler.sendMessage((Object) null, MSG_REMOVE_ALL_QUOTE_DATA_TABLE);
        }
    }

    /**
     * One UI post per symbol update. The added objects are run in order and each must be a
     * Runnable, as those built by createFieldCallbackTask are.
     */
    static class CallbackRunnableList implements  Runnable {
        LinkedList<Object> mCallbacks;
        public CallbackRunnableList() {
            mCallbacks = new LinkedList<Object>();
        }

        public void add(final Object obj) {
            mCallbacks.add(obj);
        }

        @Override
        public void run() {
            for ( Object r : mCallbacks) {
                ((Runnable) r).run();
            }
        }
    }
}
