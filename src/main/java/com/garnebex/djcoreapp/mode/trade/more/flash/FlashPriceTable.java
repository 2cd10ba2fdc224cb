/*
 * Keeps a ladder of price rows for one symbol and overlays quote volumes and own order quantities
 * on the matching rows. The ladder starts from the latest quote and grows a tick at a time toward
 * the up and down limits. updateQuote seeds a single row. A NonLimitCalcPriceTask then steps
 * prices with the price handler on a worker thread and posts a NonLimitCalcResultTask back to the
 * main thread, which splices the new rows into three parallel lists: price strings, price doubles
 * and FlashPrice rows. While a calculation is outstanding, quotes are parked in one pending task
 * and replayed when the result lands, and scrollTo asks for more rows when the view nears either
 * end. Results reach the UI through OnDataChangeListener.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.data.lightingorder.TransactionRevealType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.price.BasePriceHandler;
import com.garnebex.djmodetrade2.price.PriceHandlerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no locking. Worker tasks build their own Vectors and hand them back through MainThread.post.
 * From the shared instance they read mPriceHandler, mMarketPriceStr and the best bid and ask field
 * indexes.
 */
public class FlashPriceTable {
    // 順序：代碼、名稱、時間、開盤、成交、參考、漲停、跌停、賣價1~5、買價1~5、買量1~5、賣量1~5
    public static final  int[]  FIELD_ID = {47, 78, 52, 7, 48, 6, 10, 11, 27, 28, 29, 30, 31, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 32, 33, 34, 35, 36};
    private static final Logger logger = LoggerFactory.getLogger(FlashPriceTable.class);

    /**
     * Upper bound on ticks one task adds per side. A side stops earlier when it reaches its limit
     * price or when the price handler throws. A side with a null limit price adds no ticks at all.
     */
    private static final int NO_PRICE_LIMIT_RANGE = 150;
    /**
     * onHeaderFieldsChanged is called from updateQuote without a null check, so a listener must be
     * set before the first quote arrives.
     */
    public interface OnDataChangeListener {
        void onHeaderFieldsChanged(Field[] fields);
        /**
         * Receives the live row list, with preCloseIndex, priceIndex and pricePosition given as
         * positions in it or -1.
         */
        void onFlashPriceListChanged(List<FlashPrice> flashRows, int preCloseIndex, int priceIndex, int pricePosition, boolean showPreCloseLine);
        void onFlashTotalsChanged(String bidTotal, String askTotal);
    }
    /**
     * Holds a quote that arrived while a range calculation was in flight; run replays updateQuote
     * with it. Each deferral overwrites the field that holds the pending task, so only the newest
     * deferred quote is kept.
     */
    class PendingQuoteUpdateTask implements Runnable{
        private Field[]                 mFields;
        private TradeSymbolInfo mSuperSymbolInfo;

        public PendingQuoteUpdateTask(Field[] fields, TradeSymbolInfo symbolInfo) {
            mFields = fields;
            mSuperSymbolInfo = symbolInfo;
        }

        @Override
        public void run() {
            updateQuote(mFields,mSuperSymbolInfo);
        }
    }
    /**
     * Carries one finished calculation from the worker thread to the main thread, and run forwards
     * the captured lists unchanged. A side's lists are null when that side was not calculated.
     */
    class NonLimitCalcResultTask implements Runnable {
        private String                  mSymbolID;
        private Vector<String>          mUpperPriceList;
        private Vector<Double>          mUpperPriceDoubleList;
        private Vector<FlashPrice>   mUpperDataList;
        private Vector<String>          mBottomPriceList;
        private Vector<Double>          mBottomPriceDoubleList;
        private Vector<FlashPrice>   mBottomDataList;
        private Field[]                 mFields;
        public NonLimitCalcResultTask(String symbolID,
                                      Vector<String> upperPriceList,Vector<Double> upperPriceDoubleList ,Vector<FlashPrice> upperDataList,
                                      Vector<String> bottomPriceList,Vector<Double> bottomPriceDoubleList, Vector<FlashPrice> bottomDataList,
                                      Field[] fields){
            mSymbolID = symbolID;
            mUpperPriceList = upperPriceList;
            mUpperPriceDoubleList=upperPriceDoubleList;
            mUpperDataList = upperDataList;
            mBottomPriceList = bottomPriceList;
            mBottomPriceDoubleList=bottomPriceDoubleList;
            mBottomDataList = bottomDataList;
            mFields = fields;
        }
        @Override
        public void run() {
            handleNonLimitCalcResult(mSymbolID, mUpperPriceList,mUpperPriceDoubleList, mUpperDataList,
                    mBottomPriceList,mBottomPriceDoubleList, mBottomDataList, mFields);
        }
    }
    /**
     * Computes extra rows above firstPrice and below lastPrice on the worker thread, then posts
     * them back. The outer class also keeps the instance as a marker that a calculation is in
     * flight. scrollTo compares the marker's first and last prices to avoid queuing the same
     * request twice.
     */
    class NonLimitCalcPriceTask implements Runnable {
        private String                  mSymbolID;
        private String                  mFirstPrice;
        private String                  mLastPrice;
        private String                  mUpLimitPrice;
        private String                  mDownLimitPrice;
        private Field[]                 mFields;
        private ProductType             mTradeType;
        private boolean                 mCalcUpperRange;
        private boolean                 mCalcBottomRange;
        private Vector<String>          mUpperPriceList;
        private Vector<Double>          mUpperPriceDoubleList;
        private Vector<FlashPrice>   mUpperDataList;
        private Vector<String>          mBottomPriceList;
        private Vector<Double>          mBottomPriceDoubleList;
        private Vector<FlashPrice>   mBottomDataList;
        public NonLimitCalcPriceTask(String symbolID,
                                     String firstPrice, String lastPrice,
                                     String upLimitPrice, String downLimitPrice,
                                     Field[] fields,
                                     ProductType tradeType,
                                     boolean calcUpperRange, boolean calcBottomRange) {
            mSymbolID = symbolID;
            mFirstPrice = firstPrice;
            mLastPrice = lastPrice;
            mUpLimitPrice = upLimitPrice;
            mDownLimitPrice = downLimitPrice;
            mFields = fields;
            mTradeType = tradeType;
            mCalcUpperRange = calcUpperRange;
            mCalcBottomRange = calcBottomRange;
        }
        public String getFirstPrice() {
            return mFirstPrice;
        }
        public String getLastPrice() {
            return mLastPrice;
        }
        /**
         * The upper side runs before the lower side. The result is posted even when neither side
         * produced rows, so handleNonLimitCalcResult still gets the chance to release the
         * in-flight marker.
         */
        @Override
        public void run() {
            if (mCalcUpperRange) {
                addUpperPriceRange();
            }
            if (mCalcBottomRange) {
                addBottomPriceRange();
            }
            postCalcResult();
        }
        /**
         * Builds rows from one tick above mFirstPrice up to the up limit, inserting each at index
         * 0 so the finished lists run from highest to lowest. Example, with a handler stepping
         * 0.05: first 10.00 and limit 10.15 give [10.15, 10.10, 10.05], and the 10.15 row gets
         * color 4.
         */
        protected void addUpperPriceRange() {
            logger.info("addUpperPriceRange");
            mUpperPriceList = new Vector<>();
            mUpperPriceDoubleList = new Vector<>();
            mUpperDataList = new Vector<>();
            // Starting from mFirstPrice matters for the check after the loop. When the first row
            // already equals the limit, the loop is skipped and tmpPrice still equals the limit,
            // so the market-price row can still be added.
            String tmpPrice = mFirstPrice;
			/* mUpLimitPrice.compareTo(mFirstPrice) -> 如果這兩個不同，則要從 mFirstPrice 開始算起 */
            if(mUpLimitPrice != null && mUpLimitPrice.compareTo(mFirstPrice) != 0) {
                for (int i = 0; i < NO_PRICE_LIMIT_RANGE; i++) {
                    try {
                        tmpPrice = mPriceHandler.increasePrice(tmpPrice, null);
                        mUpperPriceList.add(0, tmpPrice);
                        mUpperPriceDoubleList.add(0, Double.valueOf(tmpPrice));
                        FlashPrice flashPrice = new FlashPrice();
                        flashPrice.mPrice = tmpPrice;
                        mUpperDataList.add(0, flashPrice);
                        // Limit and price are compared as text, so the limit is recognised only
                        // when the handler produces exactly the same string, including the number
                        // of decimals.
                        if(mUpLimitPrice!=null && mUpLimitPrice.compareTo(tmpPrice) == 0){
                            flashPrice.mPriceColor = 4;
                            break;
                        }
                    }
                    catch(Exception ex) { break; }
                }
            }

            // A market-price row goes on top only after the ladder has reached the up limit and
            // the best bid in the captured fields is the market-price label.
            if (mUpLimitPrice!=null && mUpLimitPrice.compareTo(tmpPrice) == 0) {
                Field fieldBestBidPrice1 = mFields[mBestBidFieldIndex];
                if(fieldBestBidPrice1!=null && mMarketPriceStr.compareTo(fieldBestBidPrice1.value)==0) {
                    mUpperPriceList.add(0, mMarketPriceStr);
                    // The double list needs one Double per row to stay parallel, so the market row
                    // gets 999999999 there. updateOrderQuantities finds market orders by comparing
                    // the label, not this number.
                    mUpperPriceDoubleList.add(0, Double.valueOf("999999999"));

                    FlashPrice flashPrice = new FlashPrice();
                    flashPrice.mPrice = mMarketPriceStr;
                    mUpperDataList.add(0, flashPrice);
                }
            }

        }
        /**
         * Mirror of addUpperPriceRange going down from mLastPrice, but appending, so these lists
         * also run from highest to lowest and can follow the ladder's last row. The down-limit row
         * gets color 5.
         */
        protected void addBottomPriceRange() {
            logger.info("addBottomPriceRange");
            mBottomPriceList = new Vector<>();
            mBottomPriceDoubleList=new Vector<>();
            mBottomDataList = new Vector<>();
            // Only stock products stop at a zero price. Other product types keep stepping until
            // the limit, the step cap or an exception.
            final boolean isStockTradeType = (mTradeType==ProductType.Stock);
            String tmpPrice = mLastPrice;
            if(mDownLimitPrice != null && mDownLimitPrice.compareTo(tmpPrice) != 0) {
                for (int i = 0; i < NO_PRICE_LIMIT_RANGE;  i++) {
                    try {
                        tmpPrice = mPriceHandler.decreasePrice(tmpPrice, null);
                        // Returning here keeps the rows gathered so far and skips the market-row
                        // step below, and run still posts the result. The price text must be
                        // exactly 0.00 to match.
                        if(isStockTradeType && "0.00".compareTo(tmpPrice) == 0) {
                            // 股票價格到 0 就不再往下計算
                            return;
                        }

                        mBottomPriceList.add(tmpPrice);
                        mBottomPriceDoubleList.add(Double.valueOf(tmpPrice));
                        FlashPrice flashPrice = new FlashPrice();
                        flashPrice.mPrice = tmpPrice;
                        mBottomDataList.add(flashPrice);
                        // Reaching the down limit ends the loop early; otherwise
                        // NO_PRICE_LIMIT_RANGE steps or a handler exception ends it.
                        if(mDownLimitPrice!=null && mDownLimitPrice.compareTo(tmpPrice) == 0){
                            flashPrice.mPriceColor = 5;
                            break;
                        }
                    }
                    catch(Exception ex) {
                        break;
                    }
                }
            }

            // Same rule as the upper side, mirrored: the market row is appended at the bottom with
            // 999999999 as its double, once the down limit is reached and the best ask is the
            // market label.
            if (mDownLimitPrice != null && mDownLimitPrice.compareTo(tmpPrice) == 0) {
                Field fieldBestAskPrice1 = mFields[mBestAskFieldIndex];
                if(fieldBestAskPrice1!=null && mMarketPriceStr.compareTo(fieldBestAskPrice1.value)==0) {
                    mBottomPriceList.add(mMarketPriceStr);
                    mBottomPriceDoubleList.add(Double.valueOf("999999999"));

                    FlashPrice flashPrice = new FlashPrice();
                    flashPrice.mPrice = mMarketPriceStr;
                    mBottomDataList.add(flashPrice);
                }
            }

        }

        /**
         * Wraps every list, including null ones for sides not calculated, with the symbol id and
         * the fields captured when the task was created, and posts them to the main thread.
         */
        private void postCalcResult() {
            NonLimitCalcResultTask calcResult = new NonLimitCalcResultTask(mSymbolID,
                    mUpperPriceList, mUpperPriceDoubleList,mUpperDataList,
                    mBottomPriceList,mBottomPriceDoubleList, mBottomDataList, mFields);
            MainThread.post(calcResult);
        }
    }

    /**
     * Created on first use by updateQuote from the trade type set at that moment and reused
     * afterward; clear only detaches its symbol info.
     */
    private BasePriceHandler mPriceHandler;
    private Context mContext;
    /**
     * Chooses which matched quantity, total or single, the order columns show; defaults to TOTAL.
     */
    private QtyMatchType mTradeOrderMatchDisplay = QtyMatchType.TOTAL;
    /**
     * Last order list passed to updateOrderData, kept so its rows can be blanked before the next
     * list replaces it.
     */
    private List<PriceLevel> mOrderDataList = new ArrayList<PriceLevel>();
    /**
     * mPriceIndexList, mPriceDoubleIndexList and mFlashPriceRows are parallel. Position i in each
     * describes the same row, with the top row highest, so every insert or removal touches all
     * three together.
     */
    private List<String> mPriceIndexList = new ArrayList<String>();
    private List<Double> mPriceDoubleIndexList = new ArrayList<Double>();
    private List<FlashPrice> mFlashPriceRows = new ArrayList<FlashPrice>();
    /**
     * Ladder positions of the last price, pre-close, open, best bid and best ask, where -1 means
     * not found. Each keeps its previous value when its quote field is blank.
     */
    private int mPriceIndex = -1;
    private int mPreCloseIndex = -1;
    private int mOpenIndex = -1;
    private int mBestBidIndex = -1;
    private int mBestAskIndex = -1;
    /**
     * Positions in a quote field array, found once from FIELD_ID. For example, the best-bid price
     * id is at position 13 of FIELD_ID, so mBestBidFieldIndex is 13. Callers must pass fields laid
     * out in FIELD_ID order.
     */
    private final int mPriceFieldIndex;
    private final int mUpLimitFieldIndex;
    private final int mDownLimitFieldIndex;
    private final int mOpenFieldIndex;
    private final int mPreCloseFieldIndex;
    private final int mBestBidFieldIndex;
    private final int mBestAskFieldIndex;
    /**
     * Ten slots: 0 to 4 hold the five bid price positions and 5 to 9 the five ask price positions.
     * mBestBidAskSizeFieldIndex holds the matching sizes in the same slots.
     */
    private final int[] mBestBidAskFieldIndex;
    private final int[] mBestBidAskSizeFieldIndex;
    private Field mUpLimitField;
    private Field mDownLimitField;
    /**
     * Symbol id a calculation result must match to be applied; set by setQuoteUpdateSymbolID or
     * from each quote's symbol info.
     */
    private String mQuoteUpdateSymbolID;

    /**
     * FIELD_ID copied into a list so indexOf can turn a field id into an array position.
     */
    private final List<Integer> mFieldArray;

    private TradeSymbolInfo mQuoteUpdateSymbolInfo;

    // 指示有哪些 Field需要顯示在 FlashPriceHeader
    private int[] mHeaderQuoteFieldIds;
    // 指示 Header 的 Field Index 對應回 mFieldArray列表中對應的索引
    private final int[] mHeaderQuoteFieldIndex;
    // 如果需要計算更多上下範圍之行情資料，就會先拋一個 runnable 出去，當計算完成之後，會回來這個 runnable ，在重新計算一次
    private PendingQuoteUpdateTask mPendingQuoteUpdateRunnable;
    // 目前是否正在計算上下範圍，若有；在 scroll 的動作時，有機會也會去進行更多上下範圍之行情資料增加之計算，這時會 ignore 那個動作，等現進在處理完。
    private NonLimitCalcPriceTask mNonLimitCalcPriceRunnable;

    private OnDataChangeListener mDataChangeListener;
    private ProductType         mTradeType;

    /**
     * Localized market-price label. It is the price text of market rows and is compared against
     * best bid, best ask and order prices.
     */
    private String              mMarketPriceStr;
    /**
     * Fields of the latest updateQuote, read by scrollTo, removeStalePrices and
     * notifyPriceChanged.
     */
    private Field[] mLastUpdateFields;
    // 五檔買賣價在價格列表中的索引
    private int[]   mBidAskFlashPriceDataIndex;
    /**
     * Worker queue that runs NonLimitCalcPriceTask; results return through MainThread.
     */
    private WorkerMessageHandler mWorkerThreadHandler;


    public FlashPriceTable(Context context, int[] headerQuoteFieldIds){
        mContext = context;
        List<Integer> mergedFieldList = new ArrayList<>();

        for (int fieldId : FIELD_ID) {
            mergedFieldList.add(fieldId);
        }

        for (int fieldId : headerQuoteFieldIds) {
            if (!mergedFieldList.contains(fieldId)) {
                mergedFieldList.add(fieldId);
            }
        }

        mFieldArray = new ArrayList<Integer>(FIELD_ID.length);
        for(int i=0; i<FIELD_ID.length; i++){
            mFieldArray.add(FIELD_ID[i]);
        }
        mHeaderQuoteFieldIds = headerQuoteFieldIds;
        mHeaderQuoteFieldIndex = new int[headerQuoteFieldIds.length];
        for (int i = 0; i < headerQuoteFieldIds.length; i++) {
            // Maps each header slot, in the order the ids were given, to its position in a
            // FIELD_ID-ordered field array.
            mHeaderQuoteFieldIndex[i] = mFieldArray.indexOf(headerQuoteFieldIds[i]);
        }
        mPriceFieldIndex = mFieldArray.indexOf(48);
        mUpLimitFieldIndex = mFieldArray.indexOf(10);
        mDownLimitFieldIndex = mFieldArray.indexOf(11);
        mOpenFieldIndex = mFieldArray.indexOf(7);
        mPreCloseFieldIndex = mFieldArray.indexOf(6);
        mBestBidFieldIndex = mFieldArray.indexOf(17);
        mBestAskFieldIndex = mFieldArray.indexOf(27);
        mBestBidAskFieldIndex = new int[] { mFieldArray.indexOf(17),
                mFieldArray.indexOf(18),
                mFieldArray.indexOf(19),
                mFieldArray.indexOf(20),
                mFieldArray.indexOf(21),
                mFieldArray.indexOf(27),
                mFieldArray.indexOf(28),
                mFieldArray.indexOf(29),
                mFieldArray.indexOf(30),
                mFieldArray.indexOf(31) };
        mBestBidAskSizeFieldIndex = new int[] {
                mFieldArray.indexOf(22),
                mFieldArray.indexOf(23),
                mFieldArray.indexOf(24),
                mFieldArray.indexOf(25),
                mFieldArray.indexOf(26),
                mFieldArray.indexOf(32),
                mFieldArray.indexOf(33),
                mFieldArray.indexOf(34),
                mFieldArray.indexOf(35),
                mFieldArray.indexOf(36)
        };
        // Starts as all zeros, not -1, so the first refresh blanks row 0 before recomputing the
        // positions.
        mBidAskFlashPriceDataIndex = new int[mBestBidAskFieldIndex.length];
        mWorkerThreadHandler = new WorkerMessageHandler();
        // Read once at construction, so the label follows the resources of the context given here.
        mMarketPriceStr = context.getResources().getString(AppResources.StringRes.string_market_price);
    }
    /**
     * Must be called before the first updateQuote. The price handler is picked by this type once
     * and is not replaced, and each range task captures the type when it is created.
     */
    public void setTradeType(ProductType tradeType) {
        mTradeType = tradeType;
    }
    /**
     * GrandTotal selects TOTAL; every other value, including null, selects SINGLE. Rows change
     * only at the next quantity update.
     */
    public void setOrderSummaryType(TransactionRevealType orderSummaryType) {
        if (orderSummaryType == TransactionRevealType.GrandTotal) {
            mTradeOrderMatchDisplay = QtyMatchType.TOTAL;
        } else {
            mTradeOrderMatchDisplay = QtyMatchType.SINGLE;
        }
    }

    public void setDataChangeListener(OnDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    /**
     * Resets the ladder, positions and cached limits. The listener, trade type, order list, price
     * handler and the in-flight task field are kept.
     */
    public void clear() {
        mPriceIndexList.clear();
        mPriceDoubleIndexList.clear();
        mBidAskFlashPriceDataIndex = new int[mBestBidAskFieldIndex.length];
        mFlashPriceRows.clear();
        mPriceIndex = -1;
        mPreCloseIndex = -1;
        mOpenIndex = -1;
        mBestBidIndex = -1;
        mBestAskIndex = -1;
        mUpLimitField = null;
        mDownLimitField = null;
        mQuoteUpdateSymbolInfo =null;
        mPendingQuoteUpdateRunnable = null;
        // Detaching the handler's symbol info pairs with updateQuote, which sets it only while
        // mQuoteUpdateSymbolInfo is null.
        if(mPriceHandler!=null)mPriceHandler.setSymbolInfo(null);
    }

    /**
     * Returns an empty string when no quote has arrived since construction or the last clear.
     */
    public String getUpLimitPrice() {
        return (mUpLimitField == null) ? "" : mUpLimitField.value;
    }

    public String   getDownLimitPrice(){
        return (mDownLimitField==null ) ? "" : mDownLimitField.value ;
    }
    public void setQuoteUpdateSymbolID(String symbolID){
        mQuoteUpdateSymbolID = symbolID;
    }

    /**
     * Exact text match against row prices, so 10.5 and 10.50 are different prices. Returns -1 when
     * DjHelper rejects the text or the price is absent.
     */
    public int indexOfPrice(String price) {
        if(!DjHelper.isNullOrEmpty(price) && mPriceIndexList!=null){
            return mPriceIndexList.indexOf(price);
        }
        return -1;
    }
    public String getPriceAt(int position) {
        if(mPriceIndexList!=null && position >= 0 && position < mPriceIndexList.size()){
            return mPriceIndexList.get(position);
        }
        return "";
    }
    /**
     * Out-of-range positions return Double.MAX_VALUE rather than throwing.
     */
    public double getPriceDoubleAt(int position){
        if(mPriceDoubleIndexList!=null && position>=0 && position<mPriceDoubleIndexList.size()) {
            return mPriceDoubleIndexList.get(position);
        }
        return Double.MAX_VALUE;
    }
    /**
     * clearOrderPrices must run before the stored list is replaced, because it blanks the rows of
     * the previous orders. The new list's rows are then filled and the ladder is re-sent to the
     * listener.
     */
    public void updateOrderData(List<PriceLevel> orderDataList) {
        clearOrderPrices();
        mOrderDataList.clear();
        if (mOrderDataList !=null){
            mOrderDataList.addAll(orderDataList);
        }

        if(mPriceIndexList!=null || mPriceIndexList.size()!=0) {
            updateOrderQuantities();
            notifyPriceChanged();
        }
    }

    /** 清除目前的委託數量 */
    private void clearOrderPrices() {

        if(mOrderDataList==null) {
            return;
        }
        // Orders whose price is not in the ladder are skipped. Only the order columns are blanked;
        // volumes stay.
        for (PriceLevel orderData : mOrderDataList) {

            final int orderPriceIndex = mPriceIndexList.indexOf(orderData.mOrderPrice);
            if(orderPriceIndex == -1) {
                continue;
            }

            FlashPrice flashRow = mFlashPriceRows.get(orderPriceIndex);
            flashRow.mBidOrder = "";
            flashRow.mAskOrder = "";

        }
    }

    /**
     * Writes each order's quantities to its row and sends bid and ask totals. With an empty ladder
     * it returns before the totals callback. An order that maps to no row is skipped and adds
     * nothing to the totals.
     */
    private void updateOrderQuantities() {
        if (mFlashPriceRows.size() == 0){
            return;
        }
        int totalBidOrder = 0;
        int totalBidSummary = 0;
        int totalAskOrder = 0;
        int totalAskSummary = 0;
        int bidOrderQty, askOrderQty;
        for (PriceLevel orderData : mOrderDataList) {
            // The first lookup is by numeric price. If it fails, the fallbacks below try the top
            // row for the up limit, the bottom row for the down limit, then the top and bottom
            // market rows.
            int orderPriceIndex = mPriceDoubleIndexList.indexOf(orderData.mPrice);
            // The up-limit fallback applies when the order price equals the parsed up limit and
            // the top row parses to that same value. A parse failure is logged and leaves the
            // order unmatched.
            if(orderPriceIndex == -1&& mUpLimitField!=null && !DjHelper.isNullOrEmpty(mUpLimitField.value)) {
                try {
                    Double upperPrice = Double.valueOf(mUpLimitField.value);
                    if (upperPrice.doubleValue() == orderData.mPrice) {
                        String curPrice = (mFlashPriceRows.size() > 0 ? mFlashPriceRows.get(0).mPrice : null);
                        if (!DjHelper.isNullOrEmpty(curPrice)
                                && Double.valueOf(curPrice).doubleValue() == upperPrice.doubleValue() ) {
                            orderPriceIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    logger.info("UpLimit price error:{}", mUpLimitField.value);
                    orderPriceIndex = -1;
                }
            }
            if(orderPriceIndex == -1 && mDownLimitField!=null && !DjHelper.isNullOrEmpty(mDownLimitField.value)) {
                try {
                    Double downPrice = Double.valueOf(mDownLimitField.value);
                    if (downPrice.doubleValue() == orderData.mPrice) {
                        // The bottom row is reached through the price-list size, which equals the
                        // row count while the parallel lists are in step.
                        String curPrice = (mFlashPriceRows.size() > 0 ? mFlashPriceRows.get(mPriceIndexList.size()-1).mPrice : null);
                        if (!DjHelper.isNullOrEmpty(curPrice)
                                && Double.valueOf(curPrice).doubleValue() == downPrice.doubleValue() ) {
                            orderPriceIndex = mPriceIndexList.size()-1;
                        }
                    }
                } catch (Exception e) {
                    logger.info("DownLimit price error:{}", mDownLimitField.value);
                    orderPriceIndex = -1;
                }
            }
            // Market orders are matched by label, ignoring case, first against the top row and
            // then against the bottom row. Each check runs only while no row has been found.
            if(orderPriceIndex == -1 && mMarketPriceStr.equalsIgnoreCase(orderData.mOrderPrice)){
                String curPrice = (mFlashPriceRows.size() > 0 ? mFlashPriceRows.get(0).mPrice : null);
                if ( orderData.mOrderPrice.equalsIgnoreCase(curPrice) ) {
                    orderPriceIndex = 0;
                }
            }
            if(orderPriceIndex == -1 && mMarketPriceStr.equalsIgnoreCase(orderData.mOrderPrice)){
                String curPrice = (mFlashPriceRows.size() > 0 ? mFlashPriceRows.get(mFlashPriceRows.size()-1).mPrice : null);
                if ( orderData.mOrderPrice.equalsIgnoreCase(curPrice) ) {
                    orderPriceIndex = mFlashPriceRows.size()-1;
                }
            }
            if (orderPriceIndex == -1){
                continue;
            }
            // TOTAL shows total matched quantities and SINGLE shows single matched ones; any other
            // value shows 0.
            switch (mTradeOrderMatchDisplay) {
                case TOTAL:
                    bidOrderQty = orderData.mBidQtyTotalMatch;
                    askOrderQty = orderData.mAskQtyTotalMatch;
                    break;
                case SINGLE:
                    bidOrderQty = orderData.mBidQtySingleMatch;
                    askOrderQty = orderData.mAskQtySingleMatch;
                    break;
                default:
                    bidOrderQty = 0;
                    askOrderQty = 0;
                    break;
            }
            FlashPrice flashRow = mFlashPriceRows.get(orderPriceIndex);
            // A side is blank only when all four of its quantities are zero. Otherwise
            // formatOrderQuantity gets the current quantity with matches removed, plus the chosen
            // matched quantity.
            if ( orderData.mBidQtyCurrent==0 && orderData.mBidQtyCurrentRemoveMatch == 0 && orderData.mBidQtySingleMatch == 0 && orderData.mBidQtyTotalMatch == 0) {
                flashRow.mBidOrder  = "";// 數量皆為0，顯示空白
            } else {
                flashRow.mBidOrder = formatOrderQuantity(orderData.mBidQtyCurrentRemoveMatch, bidOrderQty);
            }
            if ( orderData.mAskQtyCurrent==0 && orderData.mAskQtyCurrentRemoveMatch == 0 && orderData.mAskQtySingleMatch == 0 && orderData.mAskQtyTotalMatch == 0) {
                flashRow.mAskOrder = "";
            } else {
                flashRow.mAskOrder = formatOrderQuantity(orderData.mAskQtyCurrentRemoveMatch, askOrderQty);
            }
            // Totals add current quantity and total matched quantity, whatever the display mode.
            totalBidOrder+=orderData.mBidQtyCurrent;
            totalBidSummary+=orderData.mBidQtyTotalMatch;
            totalAskOrder+=orderData.mAskQtyCurrent;
            totalAskSummary+=orderData.mAskQtyTotalMatch;
        } //end for loop

        // Example: current bids 10 and 5 with total matches 4 and 0 give 15(4).
        String bidOrderTotalStr = String.format("%s(%s)", totalBidOrder, totalBidSummary);
        String askOrderTotalStr = String.format("%s(%s)", totalAskOrder, totalAskSummary);
        if(mDataChangeListener!=null){
            mDataChangeListener.onFlashTotalsChanged(bidOrderTotalStr, askOrderTotalStr);
        }
    }

    /**
     * Example in TOTAL: (0, 5) gives (5), (3, 5) gives 3(5), and (0, 0) gives an empty string. In
     * SINGLE the matched part follows the order part, so (0, 7) gives an empty string and (2, 7)
     * gives 2(7).
     */
    protected String formatOrderQuantity(int orderQty, int allQty) {
        boolean  showOrder=true, showAll=true;

        switch ( mTradeOrderMatchDisplay) {
            case TOTAL:
                showOrder = ( orderQty != 0 );
                showAll = ( allQty != 0 );
                break;
            case SINGLE:
                showOrder = ( orderQty != 0 );
                showAll = showOrder;
                break;
        }
        if((!showOrder) && (!showAll)){
            return "";
        }
        if((!showOrder) && showAll){
            return String.format("(%s)", allQty);
        }
        return String.format("%s(%s)", orderQty, allQty);
    }

    /**
     * Takes the visible row range. It asks the worker for more rows when the view is within ten
     * rows of an end that is not yet a limit or market row.
     */
    public void scrollTo(int firstPosition, int lastPosition) {
        if(mPriceHandler==null){
            return;
        }
        if(mPriceIndexList==null || mPriceIndexList.size()==0){
            logger.info("scrollTo startIndex:{} endIndex:{}, but priceIndexList size is 0", firstPosition, lastPosition);
            return;
        }
        logger.info("scrollTo=> startIndex:{}, endIndex:{}", firstPosition, lastPosition);
        // Example: with 40 rows and rows 5 to 20 visible, 5 < 10 asks for the upper side, while 20
        // + 10 = 30 is not above 40, so the lower side is left alone.
        boolean calcUpperPriceRange = (firstPosition < 10);     /* 快接近上端*/
        boolean calcBottomPriceRange = ((lastPosition + 10 )> mPriceIndexList.size()); /* 快接近下端*/

        final String firstPrice = mPriceIndexList.get(0);
        final String lastPrice = mPriceIndexList.get(mPriceIndexList.size()-1);

        // The in-flight task was built from the same first and last prices, so a second task would
        // compute the same rows again.
        if(mNonLimitCalcPriceRunnable!=null && !DjHelper.isNullOrEmpty(firstPrice) && !DjHelper.isNullOrEmpty(lastPrice)
                && firstPrice.compareTo(mNonLimitCalcPriceRunnable.getFirstPrice()) == 0
                && lastPrice.compareTo(mNonLimitCalcPriceRunnable.getLastPrice()) == 0) {
            logger.info("NonLimitCalcPriceRunnable is running, ignore calc more price");
            return;
        }

        Field fieldBestBidPrice1 = null;
        Field fieldBestAskPrice1 = null;
        if(mLastUpdateFields!=null){
            fieldBestBidPrice1 = mLastUpdateFields[mBestBidFieldIndex];
            fieldBestAskPrice1 = mLastUpdateFields[mBestAskFieldIndex];
        }
        if(calcUpperPriceRange){
            // When the best bid is the market label and the top row is not yet the market row, the
            // upper request is kept, even if the top row is already the up limit.
            if(fieldBestBidPrice1!=null && mMarketPriceStr.compareTo(fieldBestBidPrice1.value)==0 &&
                    mMarketPriceStr.compareTo(firstPrice)!=0){
                //有市場價但尚未顯示，需要計算
                calcUpperPriceRange = true;
            }else{
                // Otherwise the upper request is dropped once the top row is the up limit or the
                // market row.
                if((mUpLimitField!=null && !QuoteFormatUtil.isBlankValue(mUpLimitField.value) &&
                        mUpLimitField.value.compareTo(firstPrice)==0)
                        || mMarketPriceStr.compareTo(firstPrice)==0){
                    calcUpperPriceRange=false;//已到漲停價或市價則不加
                }
            }

        }
        if(calcBottomPriceRange){
            // Same rule for the bottom end, using the best ask and the down limit.
            if(fieldBestAskPrice1!=null && mMarketPriceStr.compareTo(fieldBestAskPrice1.value)==0 &&
                    mMarketPriceStr.compareTo(lastPrice)!=0){
                //有市場價但尚未顯示，需要計算
                calcBottomPriceRange = true;
            }else{
                //已到跌停價或市價則不加
                if((mDownLimitField!=null && !QuoteFormatUtil.isBlankValue(mDownLimitField.value) &&
                        mDownLimitField.value.compareTo(lastPrice)==0)
                        || mMarketPriceStr.compareTo(lastPrice)==0){
                    calcBottomPriceRange=false;
                }
            }
        }
        if(!calcUpperPriceRange && !calcBottomPriceRange) {
            logger.info("in price range.");
            return;
        }
        logger.info("calcUpperPriceRange:{}, calcBottomPriceRange:{}, firstPrice:{}, lastPrice:{}", calcUpperPriceRange, calcBottomPriceRange, firstPrice, lastPrice);

        // The task captures the current end prices, both limits and the latest fields. The field
        // is set before posting, so a scroll arriving meanwhile sees it.
        mNonLimitCalcPriceRunnable = new NonLimitCalcPriceTask(mQuoteUpdateSymbolID, firstPrice, lastPrice,
                mUpLimitField.value, mDownLimitField.value, mLastUpdateFields, mTradeType, calcUpperPriceRange, calcBottomPriceRange);
        mWorkerThreadHandler.post(mNonLimitCalcPriceRunnable);
    }
    /**
     * Entry point for each quote. It pushes the header fields and records the limits. It then
     * seeds and expands a new ladder, defers the quote while an expansion runs, or refreshes
     * volumes, orders and positions in place.
     */
    public void updateQuote(Field[] fields, TradeSymbolInfo symbolInfo){
        mLastUpdateFields = fields;
        // Header fields are sent before any check, so the header updates even when the ladder
        // cannot be built yet.
        dispatchHeaderFields(fields);

        if(mPriceHandler ==null){
            mPriceHandler = PriceHandlerFactory.getInstance(mContext).getHandler(mTradeType);
        }
        // Symbol info reaches the price handler only on the first quote after construction or
        // clear. Later quotes update the stored info but not the handler's.
        if(mQuoteUpdateSymbolInfo == null) {
            mPriceHandler.setSymbolInfo(symbolInfo);
        }

        mQuoteUpdateSymbolInfo = symbolInfo;
        if (symbolInfo != null) {
            mQuoteUpdateSymbolID = symbolInfo.getSymbolId();
        }
        // Both limit fields must be present, because their color is set below without a null
        // check.
        Field upLimitField = fields[mUpLimitFieldIndex];
        Field downLimitField = fields[mDownLimitFieldIndex];
        // 尚無價格列表時也視為需要重建
        boolean hasUpOrDownLimitChanged = (mPriceIndexList.size() == 0);

        // A change is detected by comparing the limit text with the previous quote's. The down
        // limit is checked only when the up limit has not already flagged one.
        if ( (mPriceIndexList.size() != 0)
                &&(mUpLimitField!=null && mUpLimitField.value!= null && upLimitField!=null)
                && (mUpLimitField.value.compareTo(upLimitField.value)!= 0) ) {
            hasUpOrDownLimitChanged = true;
        }
        if ((!hasUpOrDownLimitChanged) && (mPriceIndexList.size() != 0) && (mDownLimitField!= null) && (mDownLimitField.value!=null)
                && (downLimitField!=null)&&(mDownLimitField.value.compareTo(downLimitField.value)!= 0)) {
            hasUpOrDownLimitChanged = true;
        }
        mUpLimitField = upLimitField;
        // Color codes 4 and 5 are the same ones the range tasks give the up-limit and down-limit
        // rows.
        upLimitField.color = 4;
        mDownLimitField = downLimitField;
        downLimitField.color = 5;
        if (hasUpOrDownLimitChanged) {
            // 重畫所有資料
            logger.info("notifyAllDataUpdate");
            // With an empty ladder the first row comes from the last price, or from the pre-close
            // when the last price is blank or not numeric. Both sides are then calculated from
            // that single row.
            if(mPriceIndexList.size() == 0) {
                Field priceField = fields[mPriceFieldIndex];
                if(QuoteFormatUtil.isBlankValue(priceField.value) || !TradeUtil.isNumeric(priceField.value)) {
                    // 沒有成交價
                    priceField = fields[mPreCloseFieldIndex];
                }
                if(priceField==null  || QuoteFormatUtil.isBlankValue(priceField.value)) {
                    // 尚無可用的價格
                    logger.info("priceField is invailid, return");
                    return;
                }
                String firstPrice = priceField.value;
                mPriceIndexList.add(firstPrice);
                // A price text that does not parse still gets a row, with 0.0 in the double list
                // to keep the lists parallel.
                double tmpPrice = 0.0;
                try{
                    tmpPrice=Double.valueOf(firstPrice);
                }catch (Exception ignore){}

                mPriceDoubleIndexList.add(tmpPrice);
                final FlashPrice newData = new FlashPrice();
                newData.mPriceColor = priceField.color;
                newData.mPrice = priceField.value;

                mFlashPriceRows.add(newData);
                // First and last price are both the seed price, so the upper side starts above it
                // and the lower side below it. The seed row is not reported to the listener until
                // the result arrives.
                mNonLimitCalcPriceRunnable = new NonLimitCalcPriceTask(mQuoteUpdateSymbolID, priceField.value, priceField.value,
                        upLimitField.value, downLimitField.value, fields, mTradeType, true, true);
                mWorkerThreadHandler.post(mNonLimitCalcPriceRunnable);
            }
        }  else {
            logger.info("not notifyAllDataUpdate");
            // While a calculation is in flight, the ladder is about to gain rows and positions
            // computed now would shift. The quote is parked and replayed after the result is
            // applied.
            if(mNonLimitCalcPriceRunnable!=null) {
                logger.info("new mPendingQuoteUpdateRunnable");
                // 範圍計算完成後才處理此次行情
                mPendingQuoteUpdateRunnable = new PendingQuoteUpdateTask(fields, symbolInfo);

            } else {
                // Stale market rows go first, so the index lookups in refreshFlashPriceData see
                // the final row order.
                removeStalePrices(); // 移除已不適用的市價列
                refreshFlashPriceData(fields);
                notifyPriceChanged();
            }
        }
    }

    /**
     * Drops the top market row when the best bid is no longer the market label, and the bottom one
     * when the best ask is no longer it. All three parallel lists lose the same position.
     */
    private void removeStalePrices() {
        if(mLastUpdateFields==null) return;

        if(mPriceIndexList.size() == 0) return;
        final String first = mPriceIndexList.get(0);
        final String next = mPriceIndexList.get(mPriceIndexList.size()-1);

        Field fieldBestBidPrice1 = null;
        Field fieldBestAskPrice1 = null;
        if(mLastUpdateFields!=null){
            fieldBestBidPrice1 = mLastUpdateFields[mBestBidFieldIndex];
            fieldBestAskPrice1 = mLastUpdateFields[mBestAskFieldIndex];
        }

        if(fieldBestBidPrice1!=null  && mMarketPriceStr.compareTo(fieldBestBidPrice1.value) != 0) {
            //最佳買價已非市價，移除最前面的市價列
            if(mMarketPriceStr.compareTo(first)==0) {
                mPriceIndexList.remove(0);
                mPriceDoubleIndexList.remove(0);
                mFlashPriceRows.remove(0);

            }
        }
        if(fieldBestAskPrice1!=null  && mMarketPriceStr.compareTo(fieldBestAskPrice1.value) != 0) {
            //最佳賣價已非市價，移除最後面的市價列
            if(mMarketPriceStr.compareTo(next)==0 ) {
                mPriceIndexList.remove(mPriceIndexList.size()-1);
                mPriceDoubleIndexList.remove(mPriceDoubleIndexList.size()-1);
                mFlashPriceRows.remove(mFlashPriceRows.size()-1);
            }
        }
    }
    /**
     * Copies the header entries out of the full field array in header order and passes them to the
     * listener.
     */
    private void dispatchHeaderFields(Field[] fields) {
        Field[] headerFields = new Field[mHeaderQuoteFieldIds.length];
        for (int i = 0; i < mHeaderQuoteFieldIds.length; i++) {
            headerFields[i] = fields[mHeaderQuoteFieldIndex[i]];
        }
        mDataChangeListener.onHeaderFieldsChanged(headerFields);
    }
    // 當上下文計算完成後，會透過 MainThread，在 run 此 runnable， 以便讓後續的 UI 刷新計算的資料。
    protected void handleNonLimitCalcResult(String symbolID,
                                            Vector<String> upperPriceList,Vector<Double> upperPriceDoubleList, Vector<FlashPrice> upperDataList,
                                            Vector<String> bottomPriceList,Vector<Double> bottomPriceDoubleList, Vector<FlashPrice> bottomDataList,
                                            Field[] fields) {
        // A result for another symbol leaves the marker of a newer calculation in place.
        if (mNonLimitCalcPriceRunnable == null || symbolID == null
                || symbolID.equals(mNonLimitCalcPriceRunnable.mSymbolID)) {
            mNonLimitCalcPriceRunnable = null;
        }

        // Rows are applied only when the result's symbol matches the current one. Otherwise the
        // lists are dropped and any parked quote stays parked.
        if (mQuoteUpdateSymbolID.compareTo(symbolID)==0) {
            if (upperPriceList != null && upperPriceList.size() > 0) {
                // 將算好的上限價格加到最前頭
                logger.info("handleNonLimitCalcPriceResult, upperPriceList size:{}, ori price size:{}",upperPriceList.size(), mPriceIndexList.size());
                // Upper rows arrive highest first, so inserting the whole block at 0 keeps the
                // ladder descending. The same block goes into all three lists.
                mPriceIndexList.addAll(0,upperPriceList);
                mPriceDoubleIndexList.addAll(0,upperPriceDoubleList);
                mFlashPriceRows.addAll(0,upperDataList);
            }
            if (bottomPriceList != null && bottomPriceList.size() > 0) {
                logger.info("handleNonLimitCalcPriceResult, bottomPriceList size:{}, ori price size:{}",bottomPriceList.size(), mPriceIndexList.size());
                // Lower rows are appended as a block in the order they were produced, continuing
                // downward.
                mPriceIndexList.addAll(bottomPriceList);
                mPriceDoubleIndexList.addAll(bottomPriceDoubleList);
                mFlashPriceRows.addAll(bottomDataList);
            }

            // Rows were added in front, so the saved best-price positions are shifted by the
            // number of added rows to keep pointing at the right rows.
            if (mBidAskFlashPriceDataIndex != null && upperPriceList != null) {
                for (int j = 0; j < mBidAskFlashPriceDataIndex.length; j++) {
                    if (mBidAskFlashPriceDataIndex[j] != -1) mBidAskFlashPriceDataIndex[j] += upperPriceList.size();
                }
            }

            // A parked quote carries newer fields than the ones the task captured, so it is
            // replayed through the main thread instead of refreshing here. The field is cleared
            // after posting, so the quote runs once.
            if(mPendingQuoteUpdateRunnable != null){
                logger.info("run mPendingQuoteUpdateRunnable");
                //要跳回 main 來執行
                MainThread.post(mPendingQuoteUpdateRunnable);
                mPendingQuoteUpdateRunnable = null;
            }else {
                // Without a parked quote, the fields captured when the task was created place
                // volumes, orders and positions on the enlarged ladder.
                removeStalePrices(); // 移除已不適用的市價列
                refreshFlashPriceData(fields);     //加了上下限價格，需重刷行情
                notifyPriceChanged();
            }
        }
    }

    /**
     * Recomputes row positions from the given fields and rewrites the five-level volumes. Rows
     * filled by the previous call are blanked using the saved positions. Each current level is
     * then looked up by price text and its size written to the bid or ask column.
     */
    private void refreshFlashPriceData(Field[] fields) {
        if(fields==null) return;
        // Each position updates only when its field is non-blank, so a blank field keeps the
        // earlier position rather than resetting it to -1.
        final Field preCloseField = fields[mPreCloseFieldIndex];
        if (!QuoteFormatUtil.isBlankValue(preCloseField.value)) {
            mPreCloseIndex = mPriceIndexList.indexOf(preCloseField.value);
        }
        final Field priceField = fields[mPriceFieldIndex];
        if (!QuoteFormatUtil.isBlankValue(priceField.value)) {
            mPriceIndex = mPriceIndexList.indexOf(priceField.value);
        }

        final Field openField = fields[mOpenFieldIndex];
        if (!QuoteFormatUtil.isBlankValue(openField.value)) {
            mOpenIndex = mPriceIndexList.indexOf(openField.value);
        } else if (!QuoteFormatUtil.isBlankValue(preCloseField.value)) {
            // 沒有開盤價，則用參考價取代
            mOpenIndex = mPriceIndexList.indexOf(preCloseField.value);
        }

        final Field fieldBestAskPrice1 = fields[mBestAskFieldIndex];
        if (!QuoteFormatUtil.isBlankValue(fieldBestAskPrice1.value)) {
            mBestAskIndex = mPriceIndexList.indexOf(fieldBestAskPrice1.value);
        }
        final Field fieldBestBidPrice1 = fields[mBestBidFieldIndex];
        if (!QuoteFormatUtil.isBlankValue(fieldBestBidPrice1.value)) {
            mBestBidIndex = mPriceIndexList.indexOf(fieldBestBidPrice1.value);
        }

        // 先clear前五檔買賣，之後重新計算BestAskBid的行列index，此index表示必須清空該行資料的行列號；會影響到 mFlashPriceRows
        if(mBidAskFlashPriceDataIndex!=null) {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbCount = new StringBuilder();
            // Order columns on the old level rows are blanked along with volumes, and
            // updateOrderQuantities at the end refills them.
            for (int j = 0; j < mBidAskFlashPriceDataIndex.length; j++) {
                int data = mBidAskFlashPriceDataIndex[j];
                sb.append("[");
                sb.append(data);
                sb.append("]");
                sb.append(", ");
                // A saved position at or beyond the row count is ignored, which covers rows
                // removed since it was saved.
                if (data != -1 && data<mFlashPriceRows.size()) {
                    FlashPrice clearData =  mFlashPriceRows.get(data);
                    if (j < 5)
                       sbCount.append(clearData.mBidVolume).append(", ");
                    else
                       sbCount.append(clearData.mAskVolume).append(", ");
                    clearData.mBidVolume = "";
                    clearData.mAskVolume = "";
                    clearData.mBidOrder = "";
                    clearData.mAskOrder = "";
                }
            }
        }
        // 重新配置五檔索引
        if(mBidAskFlashPriceDataIndex==null) mBidAskFlashPriceDataIndex = new int[mBestBidAskFieldIndex.length];


        // 將 5 檔買賣的資料,刷新
        for (int j = 0; j < mBestBidAskFieldIndex.length ; j++) {

            // 5檔買賣 currentIndex
            Field field2 = fields[mBestBidAskFieldIndex[j]];

            // A blank level records -1, so the next call blanks nothing for that slot.
            if(field2 == null || QuoteFormatUtil.isBlankValue(field2.value)) {
                mBidAskFlashPriceDataIndex[j] = -1;
                continue;
            }
            // 刷新
            int currentIndex = mPriceIndexList.indexOf(field2.value);
            // A price not in the ladder still records -1 through currentIndex, and no volume is
            // written.
            if (currentIndex != -1) {
                FlashPrice priceRow = mFlashPriceRows.get(currentIndex);
                Field field3 = fields[mBestBidAskSizeFieldIndex[j]];
                // Example: the second ask level is slot 6. If its price is found at row 7, its
                // size goes into row 7's ask column and 7 is saved in slot 6.
                if (j < 5) {
                    priceRow.mBidVolume = field3.value;
                } else {
                    priceRow.mAskVolume = field3.value;
                }
            }
            mBidAskFlashPriceDataIndex[j] = currentIndex;
        }
        // Order quantities are rewritten last because the blanking above cleared the order columns
        // on the old level rows.
        updateOrderQuantities();
    }

    /**
     * Reports the row list with positions. pricePosition picks the best bid, else the best ask,
     * else the last price, else the pre-close.
     */
    private void notifyPriceChanged() {
        if (mDataChangeListener != null) {
            final int preCloseIndex = mPreCloseIndex;
            // Example: best bid at -1 and best ask at row 12 give 12. If all four are missing, the
            // result is -1, taken from mPreCloseIndex.
            int pricePosition = mBestBidIndex == -1
                    ? ( mBestAskIndex == -1 ? (mPriceIndex == -1 ? mPreCloseIndex : mPriceIndex ) : mBestAskIndex )
                    : mBestBidIndex;
            boolean showPreCloseLine = false;

            // 參考價不在價格列表中時，以列表首尾價格與參考價比較
            if(mPreCloseIndex == -1 && (mFlashPriceRows.size()>0)&&(mLastUpdateFields!=null)&&(mPreCloseFieldIndex<mLastUpdateFields.length)){
                Field fieldPreClose = mLastUpdateFields[mPreCloseFieldIndex];
                if(fieldPreClose!=null && !QuoteFormatUtil.isBlankValue(fieldPreClose.value)){
                    FlashPrice firstData= mFlashPriceRows.get(0);
                    FlashPrice lastData=mFlashPriceRows.get(mFlashPriceRows.size()-1);
                    if(firstData!=null && !QuoteFormatUtil.isBlankValue(firstData.mPrice)
                                && lastData!=null && !QuoteFormatUtil.isBlankValue(lastData.mPrice)){
                        try {
                            double preClose=Double.parseDouble(fieldPreClose.value);
                            double upLimit=Double.parseDouble(firstData.mPrice);
                            double downLimit=Double.parseDouble(lastData.mPrice);
                            // True when the first row's price is at least the pre-close and the
                            // last row's price is above it. Row text that does not parse as a
                            // number leaves it false.
                            showPreCloseLine = !(upLimit<preClose) && downLimit>preClose;

                        } catch (Exception ex) {

                        }
                    }
                }

            }

            // mFlashPriceRows itself is passed; no copy is made here.
            mDataChangeListener.onFlashPriceListChanged(mFlashPriceRows, preCloseIndex, mPriceIndex, pricePosition, showPreCloseLine);
        }
    }
}
