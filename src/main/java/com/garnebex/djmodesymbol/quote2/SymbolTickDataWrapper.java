/*
 * Keeps a buffer of formatted tick rows for one symbol and reports the buffered index range to a
 * listener. Public methods queue messages on mThreadHandler, and handleMessage then runs the
 * matching do- or load- method, so mTick1, the limits and the buffer change only in response to
 * that handler's messages. A symbol change must come first, because it gets the symbol key and
 * info and builds the feature context that tick loading and limit refresh rely on. Tick rows are
 * read from the tick object, run through the feature chain, wrapped as TickFields and stored by
 * index, and each new range is sent through mUIThreadHandler as a CallbackTask. Quote tables
 * supply the pre-close and limit prices, which recolour the buffered price fields.
 */
package com.garnebex.djmodesymbol.quote2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.h.model.FeatureChain;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.PreCloseLimits;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodesymbol.tick.TickFields;
import com.garnebex.djmodesymbol.tick.TickPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Passed as the callback to both mThreadHandler and mUIThreadHandler, so queued messages from
 * either handler arrive in handleMessage.
 */
public class SymbolTickDataWrapper implements Handler.Callback {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected String mSymbolID;

    /**
     * Obtained from the data manager on a symbol change and handed back through releaseSymbolKey
     * when resources are released. While it is null no symbol is loaded, and most operations
     * return early.
     */
    protected SymbolKey mSymbolKey;
    protected StockDetail mSymbolInfo;
    protected DataManager mSymbolService;

    public interface TickCallback
    {
        /**
         * Receives the symbol id and a pair holding the newest buffered tick index and the number
         * of buffered ticks, or an empty pair when nothing is buffered.
         */
        void onTickRange(String symbolId, TickPair range);
        /**
         * Called after tick updates are applied while the first query is still in effect.
         */
        void onTickChanged();
    }

    // data

    protected QuoteDataType mTickID1;
    /**
     * The tick object taken from the symbol key for mTickID1. It is null until the first request,
     * and again after a pause, detach or release.
     */
    protected Tick mTick1 = null;

    /**
     * DataConstants.INVALID_VALUE marks a price that is unknown or that arrived as blank or "-".
     */
    protected Double mPreClose = DataConstants.INVALID_VALUE;
    protected Double mUpLimit = DataConstants.INVALID_VALUE;
    protected Double mDownLimit = DataConstants.INVALID_VALUE;
    /**
     * Set when the limits changed or were reset, so the next tick load pushes them into the
     * feature context again.
     */
    protected boolean mIsUpDownLimitChange = true;
    /**
     * True from a symbol change until a request finds an existing tick object; it drives the
     * initial range load and the onTickChanged calls.
     */
    protected boolean mIsFirstQuery = true;
    /**
     * Whether a reference is held on the tick through refTick; releaseTick1 and detachTick1 drop
     * the reference and clear the flag.
     */
    protected boolean mIsTick1Active = false;

    /**
     * Set by releaseResources; while it is true, handleMessage drops every message except a symbol
     * change or dispose.
     */
    protected boolean mDeposed = false;




    /**
     * Width of a forced history query: a missing index k asks for indexes k-50 to k.
     */
    protected static  final int PROCESS_DURATION = 50;


    protected Spread mSpread;
    protected FeatureContext mTickFeatureHelper;
    protected FeatureChain mTickFeature;
    /**
     * Recorded from isTseSymbol on each limit refresh.
     */
    protected boolean mIsTSETypeSymbol;



    protected Context mContext;


    /**
     * Maps tick index to formatted fields. loadTickRange writes it on the handler, and getTickData
     * reads it directly from callers.
     */
    ConcurrentSkipListMap<Integer, TickFields> mRequestTickListData = null;



    /**
     * Field ids of the tick object, copied once per symbol by initFieldIds and reset to null on a
     * symbol change.
     */
    private int [] mFieldIDs;
    /**
     * Last range asked of the history request; the same range is not requested twice in a row.
     */
    protected Pair2<Integer,  Integer> mTickHistQueryRange;  // start, end range
    /**
     * Pending forced range, with first as the higher index and second as the lower; it is cleared
     * once the buffer is contiguous.
     */
    protected Pair2<Integer,  Integer> mForceRange;  // start, end range

    protected TickCallback mCallback;

    //worker thread
    static final int MSG_DISPOSE                      = 1008;
    static final int MSG_UPDATE_TICK_DATA_ARRAY_OBJECT = 1003;
    static final int MSG_GET_TICK_DATA                = 1002;
    static final int MSG_UPDATE_TICK_DATA               = 1004;
    static final int MSG_CHANGE_SYMBOL_ID               = 1000;
    static final int MSG_PROCESS_TICK_UPDATE_LIST       = 1012;
    static final int MSG_CHECK_TICK_LOST                = 1013;
    static final int MSG_PAUSE_TICK_REF                 = 1001;
    static final int MSG_SUNRISE                        = 1006;

    static final int MSG_QUOTE_DATA_TABLE_UPDATE        =  1010;
    static final int MSG_UPDATE_QUOTE_DATA              =  1007;
    static final int MSG_CLEAN_DATA                     =  1005;



    static final int MSG_REQUEST_TICK_DATA              = 1009;
    static final int MSG_FORCE_REFRESH_TICK             = 1011;

    //UI Thread
    static final int MSG_CALLBACK_RUNNABLE = 2000;


    /**
     * Both handlers are created with this object as callback, so the message codes in both lists
     * must stay distinct.
     */
    protected WorkerMessageHandler mThreadHandler = new WorkerMessageHandler(this);
    protected MessageHandler mUIThreadHandler = new MessageHandler(this);

    /**
     * Only ever reset to zero here; no shown method reads it.
     */
    protected long mLastProcessTime = 0;




    public void setCallback(TickCallback callback)
    {
        mCallback = callback;
    }

    // constructor
    protected SymbolTickDataWrapper ()
    {

    }
    /**
     * Creates the feature chain and the descending buffer; no symbol is loaded until a
     * changeSymbolId message is handled.
     */
    public SymbolTickDataWrapper(Context context, DataManager symbolService)
    {
        mSymbolService = symbolService;
        mContext = context;

        mTickFeature = createTickFeature();

        // newest tick index first
        mRequestTickListData = new ConcurrentSkipListMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return compareKeysDescending(o1, o2);
            }


            // With this ordering, keys 5, 9 and 7 iterate as 9, 7, 5, so firstKey gives the newest
            // index 9 and lastKey the oldest, 5.
            public int compareKeysDescending(Integer key1, Integer key2) {
                if (key1 > key2) {
                    return -1;
                } else if (key1 < key2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Overridable factory called from the constructor after mContext is assigned; subclass fields
     * are not yet initialised at that point.
     */
    protected FeatureChain createTickFeature() {
        return new FeatureChain(mContext);
    }


    /**
     * Clears queued default messages, then queues MSG_DISPOSE; the release itself runs later in
     * handleMessage, followed by clearHandler.
     */
    public void dispose()
    {

        if ( mThreadHandler != null ) {
            mThreadHandler.removeDefaultMessages();
            mThreadHandler.sendMessage(null, MSG_DISPOSE);
        }
    }

    /**
     * Drops the tick reference, empties the buffer, returns the symbol key and resets the limits.
     * Setting mDeposed first means queued messages other than a symbol change or dispose are
     * ignored afterwards. Both dispose and every symbol change reach this method, including any
     * subclass override.
     */
    protected void releaseResources()
    {// 繼承改寫

        mDeposed = true;
        detachTick1();
        clearPending();
        if ( mRequestTickListData != null ) {
            mRequestTickListData.clear();
        }
        if ( mSymbolKey != null ) {
            mSymbolService.releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        resetState();

        mThreadHandler.removeMessages(MSG_PROCESS_TICK_UPDATE_LIST);
    }


    /**
     * Must be set before requestTickData, which returns without work while the id is null or
     * Unknown.
     */
    public void setTickID1( QuoteDataType  tickId )
    {
        mTickID1 = tickId;
    }

    public QuoteDataType getTickID1 () { return mTickID1; }

    /**
     * Clears pending default messages so that queued work for the old symbol does not run after
     * the switch request.
     */
    public void changeSymbolId(String symbolID)
    {
        mThreadHandler.removeDefaultMessages();
        mThreadHandler.sendMessage(symbolID, MSG_CHANGE_SYMBOL_ID);
    }

    private void doChangeSymbolId(String symbolID)
    {

        logger.info("DJSymbolTickDataWrapper doChangeSymbolID {} {}",mSymbolID, symbolID );

        // Drops queued work and undelivered range callbacks of the previous symbol before its
        // resources are released.
        mThreadHandler.removeDefaultMessages();
        mUIThreadHandler.removeMessages(MSG_CALLBACK_RUNNABLE);

        // After this call mDeposed is true. Every early return below leaves it true, so later tick
        // messages are ignored until a change with a valid id, key and info succeeds.
        releaseResources();   // force clean

        // check service availability
        if (mSymbolService == null)
        {
            return;
        }



        mSymbolID = symbolID;

        if (mSymbolID == null || mSymbolID.isEmpty())
        {
            logger.error("DJSymbolTickDataWrapper doChangeSymbolID {} error", mSymbolID);
            return;
        }

        mSymbolKey = mSymbolService.getSymbolKey(mSymbolID);
        if (mSymbolKey == null)
        {
            logger.error("DJSymbolTickDataWrapper doChangeSymbolID mSymbolKey is null {} error", mSymbolID);
            return;
        }

        mSymbolInfo = mSymbolKey.getSymbolInfo();
        if (mSymbolInfo == null)
        {
            logger.error("DJSymbolTickDataWrapper doChangeSymbolID mSymbolInfo is null {} error", mSymbolID);
            return;
        }


        //reset
        mPreClose = DataConstants.INVALID_VALUE;
        mUpLimit = DataConstants.INVALID_VALUE;
        mDownLimit = DataConstants.INVALID_VALUE;
        mIsUpDownLimitChange = true;


        // Needs mSymbolInfo; it builds the spread and the feature context that refreshLimitConfig
        // and buildTickBatch use.
        initSpreadAndHelper();

        mIsFirstQuery = true;
        // Forces initFieldIds to read the new tick's field list on the next load.
        mFieldIDs = null;

        //set flag
        mDeposed = false;

    }

    private boolean isFirstQuery()
    {
        return mIsFirstQuery;
    }



    /**
     * Queues the request; totalSize is passed to refTick and also sets the size of the history
     * range.
     */
    public void requestTickData(int totalSize)
    {
        mThreadHandler.sendMessage( totalSize, MSG_REQUEST_TICK_DATA);
    }

    /**
     * Handles three cases. With no tick object it takes a reference and fetches the tick, which
     * marks a first query. With a paused tick it takes the reference again. With an active tick it
     * asks for older history ending just before the tick's start index.
     */
    protected void doRequestTickData(int totalSize)
    {
        if (mSymbolKey == null)
            return;

        if ( mTickID1 == null || mTickID1 == QuoteDataType.Unknown) {
            return;
        }


        if (mTick1 == null)
        {
            // default tick1 request all
            // when resume also need do this logic
            if (!mIsTick1Active) {
                // refTick runs before getTick so the fetched object is already referenced; the
                // active flag prevents a second reference while the data is still arriving.
                mSymbolKey.refTick(mTickID1, totalSize);
                mTick1 = mSymbolKey.getTick(mTickID1);
                mIsTick1Active = true;
            }else{
                // do nothing wait udpate
            }
            mIsFirstQuery = true;

        }else {
            mIsFirstQuery = false;
            if (!mIsTick1Active) {
                activateTick1(totalSize);
            } else {
                loadHistTick(mTick1, totalSize);
            }
        }

        // Only the first query loads an initial window of up to 150 ticks from the tick start
        // index and posts its range. When there are no ticks, an empty range is still posted so
        // the listener can clear its view.
        if (isFirstQuery())
        {
            if (getTickCount() > 0)
            {
                int startIndex = getTickStartIndex();
                int endIndex = getTickEndIndex();
                startIndex = getTickStartIndex();
                loadTickRange( startIndex, 150);
                postDataListRange(getDataListRange());
            }
            else
            {
                postDataListRange(new TickPair());
            }
        }


    }

    /**
     * Queues a batch of update tuples for doUpdateTickDataList.
     */
    public void updateTickDataArray( List<ArrayList<Object>> input)
    {
        mThreadHandler.sendMessage( input, MSG_UPDATE_TICK_DATA_ARRAY_OBJECT);
    }

    /**
     * Applies each tuple, then posts the resulting buffer range once for the whole batch; null or
     * empty input posts nothing.
     */
    private void doUpdateTickDataList(List<ArrayList<Object>> input)
    {
        if (input == null ) return;
        if ( input.size() == 0 ) {
            return;
        }
            if (AppDebug.isDebuggable()) {


                logger.debug("doUpdateTickDataList {}", input.size());
            }
        for (ArrayList<Object> data : input)
        {
            doUpdateTickData( data );
        }

            postDataListRange(getDataListRange());

        mThreadHandler.removeMessages(MSG_PROCESS_TICK_UPDATE_LIST);
    }



    /**
     * Reads the tuple as follows: index 0 is the symbol code, 2 the tick data type, 3 the start
     * index and 4 the count; index 1 is not read. Only tuples whose code matches the current
     * symbol, ignoring case, are applied, and a count of zero skips the update.
     */
    private void doUpdateTickData(  ArrayList<Object> tuple )
    {

        if ( mSymbolKey == null )
        {
            logger.error("DJSymbolTickDataWrapper symbol key is null");
            return;
        }

        if ( tuple == null ) return;


        int tickCount  =  (int)tuple.get(4);
        if ( tickCount > 0 )
        {
            String code =  (String)tuple.get(0);
            QuoteDataType dataType =   (QuoteDataType)tuple.get(2);
            int start =   (int)tuple.get(3);
            int count =   (int)tuple.get(4);
            if (AppDebug.isDebuggable()) {
                logger.debug("doUpdateTickData {} {} {} {}", code, dataType, start,  count);
            }

            if ( mSymbolInfo != null  && code.compareToIgnoreCase( mSymbolInfo.getCode()) == 0 ) {
                {

                    if (dataType == mTickID1 && mTick1 != null)
                    {

                        // The tick object is updated only for the tracked type, but the rows are
                        // reloaded into the buffer either way.
                        mSymbolKey.updateTick(mTick1, start, count);
                    }
                    loadTickRange(start, count);
                }

            }

        }

        if (isFirstQuery())
            mCallback.onTickChanged();
    }


    // update tick
    private void updateTick(QuoteDataType tickId, int startIndex,
                               int count)
    {

        // Ignored unless the type is the tracked one and a tick is attached.
        if ( mSymbolKey != null && tickId ==  mTickID1 && mTick1 != null )
        {
            mSymbolKey.updateTick(mTick1, startIndex, count);
        }
    }




    // update price limit
    protected boolean updatePriceLimits( String preCloseStr, String upLimitStr,	String downLimitStr)
    {

        // Returns true only when all three strings parse and at least one value differs from the
        // stored one. In that case the stored limits are replaced, the feature context is
        // refreshed, and the ask, bid and price fields of every buffered row are recoloured. For
        // example, a stored pre-close of 50.0 with a new "50.5" and unchanged limits returns true.
        // A string that fails to parse keeps the stored values and returns false.
        boolean isUpdated = false;
        Double preClose = DataConstants.INVALID_VALUE;
        Double upLimit = DataConstants.INVALID_VALUE;
        Double downLimit = DataConstants.INVALID_VALUE;

        try
        {
            // A blank, null or "-" string leaves the value as INVALID_VALUE instead of failing the
            // parse.
            if ( preCloseStr != null && !preCloseStr.isEmpty() && !preCloseStr.equals("-") )
            {
                preClose = Double.parseDouble(preCloseStr);
            }
            if ( upLimitStr != null && !upLimitStr.isEmpty() && !upLimitStr.equals("-") )
            {
                upLimit = Double.parseDouble(upLimitStr);
            }
            if ( downLimitStr != null && !downLimitStr.isEmpty() && !downLimitStr.equals("-") )
            {
                downLimit = Double.parseDouble(downLimitStr);
            }

            isUpdated = true;
        }
        catch (NumberFormatException e) {
            // mark invalid
        }

        // Cleared before the comparison, so an unchanged or unparsable quote leaves the flag false
        // until a reset sets it again.
        mIsUpDownLimitChange = false;

        if ( isUpdated &&
                (!mUpLimit.equals(upLimit) || !mDownLimit.equals(downLimit) || !mPreClose.equals(preClose))) {

            mIsUpDownLimitChange = true;
            mPreClose = preClose;
            mUpLimit = upLimit;
            mDownLimit = downLimit;
            refreshLimitConfig();
            Collection<TickFields> tickFieldsCollection = mRequestTickListData.values();
            for (TickFields tickFields : tickFieldsCollection)
            {
                setFieldColor(tickFields.getAskField() , preClose, upLimit, downLimit );
                setFieldColor(tickFields.getBidField() , preClose, upLimit, downLimit );
                setFieldColor(tickFields.getPriceField() , preClose, upLimit, downLimit );

            }


        }

        return mIsUpDownLimitChange;

    }

    /**
     * Requires mTickFeatureHelper, which exists only after initSpreadAndHelper has run for a
     * symbol.
     */
    protected void refreshLimitConfig()
    {//input preclose ,up, down
        mTickFeatureHelper.setPreCloseInfo(new PreCloseLimits(mPreClose, mUpLimit, mDownLimit));

    }

    /* return currnet tick range */
    public TickPair getDataListRange()
    {
        // For buffered indexes 120 down to 71 this returns the pair (120, 50): the newest index
        // and the count, not the oldest index.
        if ( mRequestTickListData != null && mRequestTickListData.size() > 0 )
        {
            return new TickPair( mRequestTickListData.firstKey(), mRequestTickListData.size()  );
        }else{
            return new TickPair();
        }
    }

    /**
     * Text that does not parse as a number, such as a blank field, keeps its colour; otherwise the
     * colour comes from the price's status against the pre-close and the limits.
     */
    private void setFieldColor(ColorTextField textField, double preCloseValue, double upLimitValue, double downLimitValue )
    {
        if ( textField == null ) return;


        boolean rc = false;
        double doublePrice = 0.0;

        try
        {
            doublePrice = Double.parseDouble(textField.value);
            rc = true;
        }
        catch (NumberFormatException e) {
        }

        if ( rc ) {

            PriceTrend ps = QuoteFormatUtil.getPriceStatus(doublePrice, preCloseValue, upLimitValue, downLimitValue);
            textField.setValueColor(textField.value, ps.getColor());

        }

    }

    /**
     * Zero while no tick is attached.
     */
    public int getTickCount()
    {
        if (mTick1 != null)
        {
            return mTick1.getCount();
        }
        else
            return 0;
    }

    /**
     * -1 means no tick is attached.
     */
    private int getTickStartIndex()
    {
        if (mTick1 != null)
            return mTick1.getStartIndex();
        else
            return -1;
    }

    private int getTickEndIndex()
    {
        if (mTick1 != null)
            return mTick1.getEndIndex();
        else
            return  -1;
    }




    /**
     * Reads rows start to start+count-1 from the tick into the buffer, replacing any entry with
     * the same index. Rows skipped by buildTickBatch leave existing entries untouched. Limits and
     * field ids are brought up to date first because the batch formatting depends on both.
     */
    private void loadTickRange(int startIndex, int count)
    {

        if (mRequestTickListData == null) return;

        if (mTick1 != null)
        {

            updateLimitsIfNeeded();

            if (mFieldIDs == null) {
                initFieldIds();
            }

            TickData tickData = buildTickBatch(startIndex, count);


            if ( tickData != null && tickData.getData() != null )
            {
                int tickIndex = 0;

                QuoteData dataEntity = null;

                TickRow[] array =  tickData.getData();
                for ( int i = 0; i < array.length; i++)
                {
                    if ( array[i] != null )
                    {
                        tickIndex = array[i].getIndex();
                        // The raw quote data is read again by index so each TickFields holds both
                        // the raw data and the formatted values with their feature data.
                        dataEntity = mTick1.getData(tickIndex);

                        // 修改取引擎資元方式, 取原始列字串
                        if (array[i] != null) {

                            TickFields tickFields = new TickFields( mSymbolInfo,
                                    tickIndex,
                                    dataEntity,
                                    array[i].getFeatureData(),
                                    array[i].getValues(), mFieldIDs  );
                            tickFields.setTickID(mTickID1);
                            mRequestTickListData.put( tickIndex, tickFields );
                        }


                    }

                }

                // the buffered ticks are contiguous, no forced range pending
                if ( ( mRequestTickListData.size() > 0 ) &&
                        ( ( ( mRequestTickListData.firstKey() - mRequestTickListData.lastKey() ) + 1 ) == mRequestTickListData.size() ) ) {
                    mForceRange = null;
                }
            }
        }


    }




    /**
     * Calls removeDefaultMessages on mUIThreadHandler, then sends a CallbackTask that carries the
     * symbol id and range as they were when posted.
     */
    protected  void postDataListRange( TickPair triple )
    {


        if ( mUIThreadHandler != null ) {
            mUIThreadHandler.removeDefaultMessages();

            mUIThreadHandler.sendMessage(new CallbackTask(  mCallback, mSymbolID, triple ), MSG_CALLBACK_RUNNABLE);
        }
    }


    /**
     * Holds the callback, symbol id and range captured at post time and is run when
     * MSG_CALLBACK_RUNNABLE is handled; it does nothing if no callback was set.
     */
    class CallbackTask implements  Runnable{
        TickCallback mCallback;
        TickPair mDataListRange;
        String mSymbolID;
;        CallbackTask( TickCallback  callback, String  symbolID, TickPair triple)
        {
            mCallback = callback;
            mSymbolID = symbolID;
            mDataListRange = triple;
;        }

        @Override
        public void run() {
            if ( mCallback == null ) return;
            mCallback.onTickRange(mSymbolID,  mDataListRange);
        }
    }


    /**
     * The spread comes from the shared spread table, looked up by spread type and precision. The
     * feature context combines it with the precision, the market type and the result of
     * isTwFutureLevelOne.
     */
    private void initSpreadAndHelper ()
    {

        if (mSymbolInfo != null)
        {
            SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);

            mSpread = spreadTable.getSpread(mSymbolInfo.getSpreadType(),
                    mSymbolInfo.getPrecision());

            mTickFeatureHelper = new FeatureContext(mSpread, mSymbolInfo.getPrecision(), mSymbolInfo.getMarketType(),
                    0, null, QuoteFormatUtil.isTwFutureLevelOne(mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType()));
        }
    }






    /**
     * Queues releaseTick1. That sets mTick1 to null, so a later request creates the tick object
     * again.
     */
    public void pauseTickRef()
    {
        mThreadHandler.sendMessage(null, MSG_PAUSE_TICK_REF);
    }

    /**
     * Acts only while a reference is held; clearing mTick1 makes the next request take a new
     * reference and count as a first query.
     */
    private void releaseTick1()
    {
        if (mSymbolKey != null && mTick1 != null)
        {
            if (mIsTick1Active)
            {
                mSymbolKey.unrefTick(mTick1.getTickID());// 释放 pauseTickRef
                mTick1 = null;
                mIsTick1Active = false;
            }
        }
    }


    /**
     * Called from doRequestTickData; it takes a reference with totalSize only when the tick exists
     * and is not already referenced.
     */
    public void activateTick1(int totalSize)
    {
        if ( mSymbolKey != null && mTick1 != null ) {
            if ( mIsTick1Active == false) {
                mSymbolKey.refTick(mTick1.getTickID(), totalSize);
                mIsTick1Active = true;
            }else{
                // do nothing
            }

        }
    }

    /**
     * Asks for the totalSize ticks before the tick's current start index, stopping at index 1.
     * With start 201 and totalSize 100 the range is 100 to 200; a start of 1 means there are no
     * older ticks and nothing is requested. The range is stored, so repeated calls with the same
     * start and size do not repeat the request.
     */
    private void loadHistTick(Tick tickObj, int totalSize)
    {
        int tickEnd = tickObj.getStartIndex();
        if ( tickEnd != 1 )
        {
            int tickFirst = Math.max( tickEnd - 1 - totalSize, 1);
            tickEnd = tickEnd - 1;
            if ( mTickHistQueryRange == null ||
                    mTickHistQueryRange.first.intValue() != tickFirst ||
                    mTickHistQueryRange.second.intValue() !=  tickEnd
               ) {
                mTickHistQueryRange = new Pair2<>(tickFirst, tickEnd);
                // Copies the cached ticks of the range and asks the server for the part not cached.
                mSymbolKey.requestTickHistory(tickObj, tickFirst, tickEnd);
                logger.info("getHistTick TickUpdatePacket {} {} {} {}", tickObj.getStartIndex(), tickFirst, tickEnd, totalSize);
            }
        }
    }



    /**
     * Market version codes 2, 3, 4 and 15 count here; requires mSymbolInfo.
     */
    private boolean isTseSymbol()
    {
        int marketId = mSymbolInfo.getMarketType().getVersionCode();
        return marketId == 2 || marketId ==3 || marketId == 4 || marketId == 15;
    }

    /**
     * True while the limits-changed flag is set or any of the three prices is still unknown.
     */
    private boolean needsLimitUpdate()
    {
        return mIsUpDownLimitChange ||
                mPreClose.equals(DataConstants.INVALID_VALUE) ||
                mUpLimit.equals(DataConstants.INVALID_VALUE) ||
                mDownLimit.equals(DataConstants.INVALID_VALUE);
    }

    /**
     * Pushes the limits to the feature context and records mIsTSETypeSymbol; nothing further
     * follows for either market type.
     */
    private void updateLimitsIfNeeded()
    {
        if (!needsLimitUpdate()) return;

        refreshLimitConfig();
        boolean isTseType = isTseSymbol();
        mIsTSETypeSymbol = isTseType;
        if (!isTseType)
        {
            return;
        }

    }

    /**
     * Unlike releaseTick1, this calls unrefTick without checking the active flag and also calls
     * releaseMinTick, leaving no tick attached.
     */
    private void detachTick1()
    {
        if (mSymbolKey != null && mTick1 != null)
        {
            mSymbolKey.unrefTick(mTick1.getTickID());
            mSymbolKey.releaseMinTick(mTick1);
            mTick1 = null;
            mIsTick1Active = false;

        }
    }

    /**
     * Leaves the tick attached while clearing the limits, the buffer and pending update-list
     * messages. Setting the changed flag makes the next load refresh the feature context.
     */
    protected void resetState()
    {
        mIsUpDownLimitChange = true;
        mPreClose = DataConstants.INVALID_VALUE;
        mDownLimit = DataConstants.INVALID_VALUE;
        mUpLimit = DataConstants.INVALID_VALUE;

        if (mRequestTickListData != null ) {
            mRequestTickListData.clear();
        }

        mLastProcessTime = 0;
        mThreadHandler.removeMessages(MSG_PROCESS_TICK_UPDATE_LIST);
    }


    /**
     * Copies the tick's field id list into an int array; mFieldIDs stays unchanged when there is
     * no tick or no list.
     */
    private void initFieldIds()
    {
        if (mTick1 != null && mTick1.getFieldIds() != null)
        {
            mFieldIDs = new int [mTick1.getFieldIds().size()];
            for ( int i = 0; i < mFieldIDs.length ; i++ )
            {
                mFieldIDs[i] = mTick1.getFieldIds().get(i);
            }
        }

    }

    /**
     * Builds one row slot per index from start to start+count-1; for start 10 and count 3 the
     * slots are indexes 10, 11 and 12. A slot stays null when the tick has no data there or any
     * field value is null or blank, so partial rows never reach the buffer. The feature chain then
     * runs over the batch with the feature context. An exception is logged, and the batch is still
     * returned if it was constructed.
     */
    private TickData buildTickBatch(int startIndex, int count)
    {
        if (mTick1 == null)
        {
            return  null;
        }

        if (mFieldIDs == null)
        {
            return null;
        }
        TickData rValue = null;
        if (isTseSymbol())
        {
            // For TSE-type symbols, the feature context receives the buffered prices by index
            // before the features run.
            mTickFeatureHelper.setDataMap(buildTickMap());
        }
        int lastPos = startIndex + count - 1;
        if ( mFieldIDs.length <= 0 ) initFieldIds();

        TickRow[] tickRows = new TickRow[lastPos - startIndex + 1];
        for (int i = startIndex; i <= lastPos; i++) {
            String [] strings = new String[ mFieldIDs.length ];
            QuoteData dataEntity = mTick1.getData(i);
            boolean requiredFieldEmpty = false;

            if ( dataEntity != null ) {

                for (int j = 0; j < mFieldIDs.length; j++) {
                    Object dat = dataEntity.getValue(mFieldIDs[j]);
                    if ( dat == null || QuoteFormatUtil.isBlankValue(dat.toString())  )
                    {
                        requiredFieldEmpty = true;
                        break;
                    }
                    strings[j] = dataEntity.getValue(mFieldIDs[j]).toString();
                }

                if (!requiredFieldEmpty) {
                    tickRows[i - startIndex] = new TickRow(i, strings);

                }
            }
        }
        try
        {
            // Uses the symbol code, the tick's trade date from get1 and the tracked type's version
            // code.
            rValue = new TickData(mSymbolInfo.getCode(), mTick1.getTDate().get1(),
                    mTickID1.getVersionCode(), mFieldIDs, tickRows);
            mTickFeature.execute(rValue, mTickFeatureHelper);
        }catch ( Exception ex )
        {
            logger.error("{}", ex);
        }

        return rValue;
    }

    /**
     * Copies each buffered index and its price text into an ascending map.
     */
    private TreeMap<Integer, String> buildTickMap()// tse only
    {
        TreeMap<Integer, String> tmap  = new TreeMap<Integer, String>();
        Set<Integer> keyset = mRequestTickListData.keySet();

        for (Integer i : keyset)
        {
            tmap.put(i, mRequestTickListData.get(i).getPriceField().value);
        }
        return tmap;
    }

    public void notifySunrise()
    {
        mThreadHandler.sendMessage(null, MSG_SUNRISE);
    }

    /**
     * Detaches the tick, requests the price tick type through updateTick and clears the state. It
     * then either loads rows based on the tick count or posts an empty range.
     */
    protected void doSunrise()
    {

        detachTick1();
        requestPriceTick();

        resetState();

        int tickEndIndex = getTickCount();
        if (tickEndIndex > 0) {
            loadTickRange( tickEndIndex, tickEndIndex - 1 );
        }
        else {
            postDataListRange( new TickPair() );
        }

    }


    /**
     * HK non-index symbols use the PricePlusEx type and others use Price; updateTick acts only
     * when that type is the tracked one and a tick is attached.
     */
    protected void requestPriceTick()
    {
        if (QuoteFormatUtil.isHkNonIndex(mSymbolInfo.getMarket(), mSymbolInfo.getMarketType()))
        {
            updateTick( QuoteDataType.PricePlusEx,  0, 0);
        }
        else {

            updateTick(QuoteDataType.Price,  0, 0);
        }
    }






    /**
     * Forwards the table only when a symbol is loaded and its key contains the given id.
     */
    public void updateQuoteData( String symbolId, QuoteTable quoteTable  )
    {
        if ( mSymbolKey != null ) {
            if (mSymbolKey.containsSymbol(symbolId))
                mThreadHandler.sendMessage(quoteTable, MSG_QUOTE_DATA_TABLE_UPDATE);
        }


    }

    /**
     * Passes quote fields 6, 10 and 11 as the pre-close, up-limit and down-limit strings. When
     * they changed, it posts the buffer range so the listener redraws the recoloured rows.
     */
    protected void handleQuoteTable(QuoteTable quoteData)
    {
        if (updatePriceLimits( quoteData.getField(6).value,
                        quoteData.getField(10).value,quoteData.getField(11).value   )
                )

        {
            postDataListRange(getDataListRange());
        }
    }




    /**
     * Both handlers deliver here. The symbol id, tick type and request size travel in obj, a tick
     * range in arg1 and arg2, and a lost key in arg1.
     */
    @Override
    public boolean handleMessage(Message message)
    {

        boolean handled = false;
        // Once resources are released, every later message except a symbol change or dispose is
        // dropped, including UI callbacks.
        // doChangeSymbolId clears the flag only after a valid symbol key and info are set up.
        if ( mDeposed && message.what != MSG_CHANGE_SYMBOL_ID && message.what != MSG_DISPOSE ) return true;


        switch (message.what)
        {
            case MSG_CHANGE_SYMBOL_ID:
                doChangeSymbolId((String)message.obj);
                handled = true;
                break;
            case MSG_PAUSE_TICK_REF:
                releaseTick1();
                handled = true;
                break;
            case MSG_UPDATE_TICK_DATA:
                updateTick((QuoteDataType)message.obj, message.arg1,message.arg2);
                handled = true;
                break;
            case MSG_GET_TICK_DATA:
                loadTickRange(message.arg1, message.arg2);
                handled = true;
                break;
            // Sent only through mUIThreadHandler, by postDataListRange.
            case MSG_CALLBACK_RUNNABLE:
                CallbackTask task = (CallbackTask) message.obj;
                task.run();
                break;
            case MSG_CHECK_TICK_LOST:
                checkLostTick(message.arg1);  // current key request position
                break;
            case MSG_REQUEST_TICK_DATA:
                doRequestTickData((int)message.obj);
                handled = true;
                break;
            case MSG_UPDATE_QUOTE_DATA:
                handled = true;
                break;
            case MSG_QUOTE_DATA_TABLE_UPDATE:
                handleQuoteTable( (QuoteTable)message.obj );
                handled = false;
                break;
            case MSG_FORCE_REFRESH_TICK:
                requestLatestTick();
                handled = false;
                break;
            case MSG_DISPOSE:
                releaseResources();
                mThreadHandler.clearHandler();
                handled = true;
                break;
            case MSG_SUNRISE:
                doSunrise();
                handled = true;
                break;
            case MSG_CLEAN_DATA:
                resetState();
                handled = true;
                break;
            case MSG_UPDATE_TICK_DATA_ARRAY_OBJECT:
                doUpdateTickDataList( (List <ArrayList<Object>> )message.obj );
                handled = true;
                break;
            case MSG_PROCESS_TICK_UPDATE_LIST:
            default:
                break;
        }
        return handled;
    }

    // use for table data
    public TickFields getTickData(int key)
    {
        // Called from outside the handler and reads the concurrent buffer directly. An empty
        // buffer returns null without a request, so missing keys are requested only once some rows
        // are loaded.
        TickFields rValue = null;

        if (mRequestTickListData != null && mRequestTickListData.size() != 0) {
            rValue = mRequestTickListData.get(key);

            // missing tick, ask the worker thread to fetch it
            if (rValue == null) {
                mThreadHandler.sendMessage(key, 0, MSG_CHECK_TICK_LOST);
            }



        }

        return rValue;
    }

    // get latest
    private void requestLatestTick()
    {
        // Runs for MSG_FORCE_REFRESH_TICK and needs an attached tick and symbol key.
        if ( mSymbolKey != null && mTick1 != null ) {
            mSymbolKey.forceTickHistory(mTick1, Omits.OmitInt, Omits.OmitInt);
        }

    }



    /**
     * Requests key-50 to key when the key falls outside the pending forced range. For example, key
     * 300 sets the range 300 to 250 and requests it. A later miss at 280 lies inside that range
     * and is skipped, while a miss at 240 starts a new range, 240 to 190.
     */
    private void checkLostTick(int key)
    {
        if ( AppDebug.isDebuggable() ) {
           logger.debug("doCheckLostTick key {}", key);
        }

        if (mTick1 != null && mSymbolKey != null  ) {

            if (  mForceRange != null && key <= mForceRange.first &&  key >= mForceRange.second ) {
                // do nothing (sharing range)
            } else if ( mForceRange == null || mForceRange.first != key ) {

                // forcing query
                mForceRange = new Pair2<Integer, Integer>( key, key - PROCESS_DURATION );
                logger.info("DJSymbolTickDataWrapper doCheckLostTick key getHistory {} {}", mForceRange.first, mForceRange.second   );
                mSymbolKey.forceTickHistory(mTick1, mForceRange.second, mForceRange.first);
            }
        }
    }




    private void clearPending()
    {
    }

}
