/*
 * Caches parsed support/pressure tables per symbol in one reference-counted shared instance, and
 * merges them with live quote rows to feed registered callbacks. Table file paths arrive as
 * event-bus events, quote tables arrive through onQuoteUpdate, and callback add/remove requests
 * are sent as messages through one WorkerMessageHandler whose codes handleMessage dispatches.
 * requestData asks the symbol service for data unless an unexpired, non-empty cached table exists.
 * Each notification builds a new merged list, marks and colors the rows, and posts the result to
 * every accepting callback on the main thread.
 */
package com.garnebex.djmodesymbol.supportpressure;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.supportpressure.table.PressureItem;
import com.garnebex.djmodesymbol.supportpressure.table.PressureResult;
import com.garnebex.djmodesymbol.supportpressure.table.PressureTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Handler.Callback so that messages sent through mThreadHandler end up in
 * handleMessage.
 */
public class DJSymbolSupportPressureTableDataHost implements Handler.Callback {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Created lazily by getInstance and never reset to null; only the event-bus registration and
     * the result cache follow the reference count.
     */
    protected static DJSymbolSupportPressureTableDataHost gDataHost = null;

    /**
     * trimCache evicts only when the map already holds more than this, and it runs before the put,
     * so the map can reach MAX_CACHE + 1 = 6 entries.
     */
    private final int MAX_CACHE = 5;
    private final int MSG_DATA_UPDATE = 1000;
    private final int MSG_QUOTE_UPDATE = MSG_DATA_UPDATE + 1;
    private final int MSG_ADD_CALLBACK = MSG_QUOTE_UPDATE + 1;
    private final int MSG_REMOVE_CALLBACK = MSG_ADD_CALLBACK + 1;

    /**
     * handleQuoteUpdate reads the rows in this order, and notifyCallbacks depends on the
     * positions: index 0 is the price, indices 1 to 5 feed the other five values. Reordering the
     * ids changes which slot means what.
     */
    protected int[] mQuoteItemIDs = {48,
            6,
            6006,
            6007,
            10,
            11
    };

    /**
     * Counts getInstance calls not yet matched by release. Going from 0 to 1 registers on the
     * event bus, and going from 1 to 0 unregisters and clears the cache.
     */
    protected AtomicInteger mRefCount = new AtomicInteger(0);
    /**
     * Insertion-ordered and guarded by synchronizing on the map itself, so trimCache can drop the
     * oldest inserted symbol. Putting an existing key again keeps its original position.
     */
    protected LinkedHashMap<String, PressureResult> mResultMap = new LinkedHashMap();

    /**
     * Latest quote snapshot per symbol, written by handleQuoteUpdate; notifyCallbacks sends
     * nothing for a symbol with no entry here.
     */
    protected HashMap<String, QuoteValue[]> mQuoteDataItemMap = new HashMap();

    protected WorkerMessageHandler mThreadHandler = new WorkerMessageHandler(this);
    /**
     * Changed only by the internal add/remove methods, which run from handleMessage, and
     * duplicates are rejected.
     */
    protected LinkedList<PressureCallback> mCallbacks = new LinkedList();

    /**
     * The host passed most recently to requestData; notifyCallbacks uses it for symbol lookup and
     * does nothing while it is null.
     */
    protected ModeHost mModeHost = null;
    protected String mCurrentPrice = "";

    /**
     * Results reach these methods on the main thread: accepts filters by symbol, and isUpDownOnly
     * chooses between the full list and the neighbour rows around the current price.
     */
    public interface PressureCallback {
        /**
         * Pressure data updated
         *
         * @param outCurrentPriceIndex Current price location, maybe -1
         * @param items                All items to be displayed
         */
        abstract public void onUpdate(int outCurrentPriceIndex, Vector<PressureItem> items);

        abstract public boolean isUpDownOnly(); // Is just update up and down list, or the whole list

        abstract public boolean accepts(String symbolid); // The pressure data that you care or not
    }


    /**
     * Queues the registration instead of changing mCallbacks here, so list changes happen in
     * handleMessage, the same place notifyCallbacks is reached from.
     */
    public void addCallback(final PressureCallback callback) {

        if (mThreadHandler != null)
            mThreadHandler.sendMessage(callback, MSG_ADD_CALLBACK);
    }

    protected void addCallbackInternal(PressureCallback callback) {

        // Rejecting a callback that is already registered keeps it from being notified twice per
        // update.
        if (mCallbacks.contains(callback)) {
            return;
        }

        mCallbacks.add(callback);
    }

    public void removeCallback(PressureCallback callback) {

        if (mThreadHandler != null)
            mThreadHandler.sendMessage(callback, MSG_REMOVE_CALLBACK);
    }

    protected void removeCallbackInternal(PressureCallback callback) {

        // Removes by equals; removing a callback that was never registered has no effect.
        mCallbacks.remove(callback);
    }

    // region lifecycle

    private DJSymbolSupportPressureTableDataHost() {

        // Label for the current-price row, loaded once from theme text.
        mCurrentPrice = ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_field_price);
    }

    /**
     * Each call adds one reference, so every caller must pair it with exactly one release.
     */
    public static DJSymbolSupportPressureTableDataHost getInstance() {
        if (gDataHost == null)
            gDataHost = new DJSymbolSupportPressureTableDataHost();
        gDataHost.acquire();
        return gDataHost;
    }

    public void release() {

        releaseRef();
    }

    private void acquire() {

        // Only the first holder registers, so onEvent receives each event once however many users
        // share the instance.
        if (mRefCount.incrementAndGet() == 1) {

            EventBus.register(this);
        }
    }

    private void releaseRef() {

        // On the last release the instance stays in gDataHost but stops receiving events and drops
        // the cached tables. Quote snapshots and callbacks remain, and a later getInstance
        // registers it again.
        if (mRefCount.decrementAndGet() == 0)
            destroy();
    }

    private void destroy() {

        EventBus.unregister(this);

        synchronized (mResultMap) {
            mResultMap.clear();
        }
    }

    // endregion lifecycle

    // region public method interface
    public void requestData(final ModeHost host, String symbolID, MarketType marketType) {

        if (host == null) {

            logger.error("host is null!!!");
            return;
        }

        // Stored before the cache check, so later notifications use this host even when no
        // download is started.
        mModeHost = host;

        boolean downloadFile = true;

        PressureResult result;
        synchronized (mResultMap) {
            result = mResultMap.get(symbolID);
        }

        // The cache is reused only for a non-empty result that has a parsed expiry date.
        if (result != null && result.mDataList != null && result.mDataList.size() > 0 && result.mExpireDate != null) {

            Date serverDate = host.UserSvc().getLastUpdate();
            Date expireDate = result.mExpireDate;
            long diffDays = DateUtils.compareDates(serverDate, expireDate);

            // A negative compareDates(server, expire) result keeps the cached table; zero or
            // positive falls through to a download.
            if (diffDays < 0) {
                logger.info("DJSymbolSupportPressureTableDataResult {} not expire {} {}", symbolID, expireDate, serverDate);
                downloadFile = false;
            }
        }

        if (downloadFile) {
            host.SymbolSvc().setOption(symbolID, marketType);
        }
    }

    // endregion }}}



    // region message handling

    private void queueData(Object obj) {
        // Moves the event payload onto the worker handler, where handleData treats it as a file
        // path.
        mThreadHandler.sendMessage(obj,
                MSG_DATA_UPDATE);
    }

    protected void handleData(Object obj) {

        // Only a String payload counts as a path; any other object is dropped without logging.
        if (!(obj instanceof String)) {
            return;
        }

        String filePath = (String) obj;

        if (AppDebug.isDebuggable()) {
            logger.debug("{}", filePath);
        }

        try {
            // Any exception from parsing or the steps below is logged, and the update is abandoned
            // without touching the cache.
            PressureResult result = DjHelper.readXmlString(PressureResult.class, filePath);

            // An empty list is rejected because the cache key is taken from the first row.
            if (result.mDataList == null || result.mDataList.size() == 0) {
                logger.error("DJSymbolSupportPressureTableDataResult mDataList == null || size is 0");
                return;
            }

            String expires = result.mExpires;

            // With no expiry string nothing is assigned here, and requestData reuses the entry
            // only if mExpireDate is non-null.
            if (expires != null && !expires.isEmpty()) {

                result.mExpireDate = DateUtils.parseDate(expires, "yyyMMdd-HHmmss");
            } else {
                logger.error("DJSymbolSupportPressureTableDataResult Expires is {}", expires);
            }

            result.buildTable();
            
            // Trimming before the insert means the new entry is never the one evicted.
            trimCache();

            // The key comes from the file's first row, not from the symbol that was requested.
            String symbolId = result.mDataList.get(0).mSymbolID;
            synchronized (mResultMap) {
                mResultMap.put(symbolId, result);
            }

            notifyCallbacks(symbolId);

        } catch (Exception e) {

            logger.error("{}", e.getLocalizedMessage());
        }
    }

    protected void trimCache() {

        synchronized (mResultMap) {
            // Evicts at most one entry per call, the first in insertion order. It also drops that
            // symbol's quote snapshot, so the symbol produces no notifications until new quotes
            // arrive.
            if (mResultMap.size() > MAX_CACHE) {

                // Access order is false
                Iterator<PressureResult> iterator = mResultMap.values().iterator();
                if (iterator.hasNext()) {
                    PressureResult result = iterator.next();
                    mResultMap.remove(result.mDataList.get(0).mSymbolID);
                    mQuoteDataItemMap.remove(result.mDataList.get(0).mSymbolID);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_DATA_UPDATE:
                handleData(msg.obj);
                break;
            case MSG_QUOTE_UPDATE:
                handleQuoteUpdate((QuoteTable) msg.obj);
                break;
            case MSG_ADD_CALLBACK:
                addCallbackInternal((PressureCallback) msg.obj);
                break;
            case MSG_REMOVE_CALLBACK:
                removeCallbackInternal((PressureCallback) msg.obj);
                break;
        }

        // Returns true for every code, unknown ones included, which marks the message as handled.
        return true;
    }
    // endregion }}}

    // region data receiving
    public void onEvent(DataEvent dataEvent) {

        Object data = dataEvent.mTypeObj;
        DataEventKind dataKind = dataEvent.mKind;

        // Only SupportPressureTable events are acted on; their payload is forwarded unchecked and
        // validated in handleData.
        switch (dataKind) {

            case SupportPressureTable:
                queueData(data);
                break;
        }
    }
    // endregion }}}


    // region quote receiving

    protected void handleQuoteUpdate(QuoteTable table) {

        // Replaces any earlier snapshot for this symbol with an array aligned to mQuoteItemIDs,
        // then notifies the callbacks again.
        String symbolId = table.getConfig().getSymbolId();

        QuoteValue[] itemValues = new QuoteValue[mQuoteItemIDs.length];
        for (int i = 0; i < mQuoteItemIDs.length; i++) {

            QuoteValue qv = table.getRowValue(mQuoteItemIDs[i]);
            itemValues[i] = qv;
        }

        mQuoteDataItemMap.put(symbolId, itemValues);
        notifyCallbacks(symbolId);
    }

    /**
     * A lone dash is excluded along with null and empty text, which keeps placeholder text out of
     * parsePrice and formatting.
     */
    protected boolean hasValue(QuoteValue value) {

        return value != null && value.getFieldValue() != null && !value.getFieldValue().isEmpty()
                && !value.getFieldValue().equals("-");
    }
    // endregion }}}


    // region update UI
    /**
     * Notify callbacks
     */
    protected void notifyCallbacks(String symbolID) {

        // Skips the work when nobody is listening; the stored data is not replayed automatically
        // when a callback registers later.
        if (mCallbacks.size() == 0) {
            logger.info("mCallbacks is 0");
            return;
        }

        if (mModeHost == null) {
            return;
        }

        StockDetail stockDetail = mModeHost.SymbolSvc().createSymbolKey(symbolID).getStockDetail();
        Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable))
                .getSpread(stockDetail.getSpreadType(), stockDetail.getPrecision());
        stockDetail.getPrecision();
        PressureResult result;
        synchronized (mResultMap) {
            result = mResultMap.get(symbolID);
        }
        // Without a cached table the merge starts empty, so rows taken from the quotes can still
        // be shown.
        PressureTable table = result == null ? new PressureTable() : result.mTableData;
        QuoteValue[] quoteValues = mQuoteDataItemMap.get(symbolID);

        // Without a quote snapshot there is no current price reference, so nothing is sent.
        if (quoteValues == null) {
            return;
        }

        QuoteValue priceValue = quoteValues[0]; // 现价
        QuoteValue ma21Value = quoteValues[1];
        QuoteValue bap1Value = quoteValues[2];
        QuoteValue bap8Value = quoteValues[3];
        QuoteValue uncover_profitValue = quoteValues[4];
        QuoteValue uncover_profit_rateValue = quoteValues[5];

        // This value is the reference for the above/below coloring; without it, rows get color 1
        // unless they match one of the two special prices.
        boolean hasMa21 = hasValue(ma21Value);
        long currentPrice = 0L;
        if (hasMa21) {
            currentPrice = PressureTable.parsePrice(ma21Value.getFieldValue());
        }

        // Left at 0 when missing, so a row whose parsed price is 0 would match it and get color 4.
        long ub_price = 0L;
        if (hasValue(uncover_profitValue)) {
            ub_price = PressureTable.parsePrice(uncover_profitValue.getFieldValue());
        }

        long ur_price = 0L;
        if (hasValue(uncover_profit_rateValue)) {
            ur_price = PressureTable.parsePrice(uncover_profit_rateValue.getFieldValue());
        }

        // Works on a new table filled from the cached one instead of adding rows to
        // result.mTableData directly.
        PressureTable resultTable = new PressureTable();
        resultTable.putAll(table);

        PressureItem newCurrentItem = null;
        PressureItem newCurrentItem_price = null;

        if (hasValue(priceValue)) {

            // With a quote price, a labelled current-price row is added, its text is reformatted
            // with the symbol's spread and precision, and the row stays in the output.
            newCurrentItem = resultTable.addItem(true, "", priceValue.getFieldValue(), mCurrentPrice);
            newCurrentItem.mPriceField.value = spread.format(Double.parseDouble(priceValue.getFieldValue()), stockDetail.getPrecision());
        } else {

            // Long.MIN_VALUE marks a missing side, then is reset to 0 so the sum below is just the
            // price that exists.
            long bid = hasValue(bap1Value) ? PressureTable.parsePrice(bap1Value.getFieldValue()) : Long.MIN_VALUE;
            boolean hasBid = bid != Long.MIN_VALUE;
            if (!hasBid) {
                bid = 0L;
            }

            long ask = hasValue(bap8Value) ? PressureTable.parsePrice(bap8Value.getFieldValue()) : Long.MIN_VALUE;
            boolean hasAsk = ask != Long.MIN_VALUE;
            if (!hasAsk) {
                ask = 0L;
            }

            // Average when both sides exist, otherwise use the one that does
            long tPrice = bid + ask;
            // For example, bid 100 and ask 104 give 102, and bid 100 and ask 103 give 101 after
            // truncation; a bid of 100 alone gives 100 + 0 = 100.
            if (hasBid && hasAsk) {
                tPrice /= 2;
            }

            // With neither side, the ma21 value becomes the marker row; with no ma21 either, no
            // current row is added and the index stays -1.
            if (!hasBid && !hasAsk) {
                if (hasMa21) {
                    newCurrentItem_price = resultTable.addItem(true, "", ma21Value.getFieldValue(), "");
                }
            } else {
                newCurrentItem_price = resultTable.addItem(true, "", PressureTable.formatPrice(tPrice), "");
            }
        }

        if (resultTable.isEmpty())
            return;

        Vector<PressureItem> allItems = new Vector<>();
        Vector<PressureItem> upDownItems = new Vector<>();

        // A single key makes first equal to last, so the else branch runs, which for one group
        // keeps its item order.
        if (resultTable.firstKey() > resultTable.lastKey()) {
            // Keys already run from high to low
            for (List<PressureItem> items : resultTable.values()) {
                allItems.addAll(items);
            }
        } else {
            // Keys run from low to high: put each later group in front
            for (List<PressureItem> items : resultTable.values()) {
                // Example: groups [a,b] then [c] build [a,b] first, then c goes in at 0, giving
                // [c,a,b]; items inside a group keep their order.
                int idx = 0;
                for (PressureItem p : items) {
                    allItems.insertElementAt(p, idx++);
                }
            }
        }

        int currentPriceIndex = -1;

        for (int i = 0; i < allItems.size(); i++) {

            PressureItem vi = allItems.get(i);
            // Cleared on every row first, so only a row added in this pass ends up marked as
            // current.
            vi.mCurrentPrice = false;

            // The checks run in order: the ub price wins over the ur price, both win over the ma21
            // comparison, and a row equal to currentPrice gets color 1.
            if (vi.mIntPrice == ub_price) {
                vi.mPriceField.color = 4;
            } else if (vi.mIntPrice == ur_price) {
                vi.mPriceField.color = 5;
            } else if (hasMa21 && vi.mIntPrice > currentPrice) {
                vi.mPriceField.color = 2;
            } else if (hasMa21 && vi.mIntPrice < currentPrice) {
                vi.mPriceField.color = 3;
            } else {
                vi.mPriceField.color = 1;
            }

            if (vi == newCurrentItem || vi == newCurrentItem_price) {

                vi.mCurrentPrice = true;
                currentPriceIndex = i;
            }
        }

        // Copied into an effectively final local so the posted Runnable can read it.
        int outCurrentPriceIndex = currentPriceIndex;
        if (currentPriceIndex >= 0) {

            // Neighbours are the nearest rows on each side whose price differs from the current
            // row. Example: prices [110, 105, 105*, 100] with current index 2 skip the other 105
            // and give [110, 100].
            long currPrice = 0;
            if (newCurrentItem != null) {
                currPrice = newCurrentItem.mIntPrice;
            } else if (newCurrentItem_price != null) {
                currPrice = newCurrentItem_price.mIntPrice;
            }
            for (int j = currentPriceIndex - 1; j >= 0; j--) {
                PressureItem vi = allItems.get(j);
                if (vi.mIntPrice != currPrice) {

                    upDownItems.add(vi);
                    break;
                }
            }
            for (int i = currentPriceIndex + 1; i < allItems.size(); i++) {
                PressureItem vi = allItems.get(i);

                if (vi.mIntPrice != currPrice) {

                    upDownItems.add(vi);
                    break;
                }
            }
        }

        // The bid/ask or ma21 marker is removed after its index was taken, so outCurrentPriceIndex
        // then points at the row that followed it.
        if (newCurrentItem_price != null) {
            allItems.remove(newCurrentItem_price);
        }

        // New copies are handed to the main thread, so the posted runnables read lists this method
        // no longer changes.
        final Vector retFullVectorCopy = new Vector(allItems);
        final Vector retPriceUpDownRowVectorCopy = new Vector(upDownItems);

        for (final PressureCallback callback : mCallbacks) {

            if (!callback.accepts(symbolID))
                continue;

            // Each accepting callback gets its own post, and the choice between the two lists is
            // made when the runnable runs.
            MainThread.post(new Runnable() {
                @Override
                public void run() {

                    if (callback.isUpDownOnly())
                        callback.onUpdate(outCurrentPriceIndex, retPriceUpDownRowVectorCopy);
                    else
                        callback.onUpdate(outCurrentPriceIndex, retFullVectorCopy);
                }
            });
        }
    }


    /**
     * Quote tables are not processed here but handled later on the worker handler, in the same
     * queue as data and callback changes.
     */
    public void onQuoteUpdate(QuoteTable table) {

        if (mThreadHandler != null)
            mThreadHandler.sendMessage(table,
                    MSG_QUOTE_UPDATE);
    }
}
