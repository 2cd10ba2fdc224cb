/*
 * Builds a price-volume table for one symbol and hands it to a callback through MainThread.
 * calculate posts a new PvhCalcTask to a WorkerMessageHandler. The task takes the symbol's quote
 * and PVH data and merges the stored per-price volumes with the offer and bid levels from the
 * quote into one map ordered by integer price. It then fills in price flags and colours, formatted
 * prices, volume totals and percentage shares. Finally it posts a PvhResult, whose run method
 * calls the callback, and gives the quote and PVH handles back to the symbol key.
 */
package com.garnebex.djmodetick.alert;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodetick.view.pvh.PvhItem;

import dj.collection.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhCalculator {
    private static final Logger logger = LoggerFactory.getLogger(PvhCalculator.class);

    public interface PvhCallback {
        void onPvhDataUpdated(PvhCalculator.PvhResult result);
    }

    /**
     * Each task gets a copy of this callback when calculate runs, so replacing it later only
     * affects tasks posted afterwards.
     */
    protected PvhCallback mPvhDataUpdateFinish = null;
    protected WorkerMessageHandler mThreadHandler = new WorkerMessageHandler(null);


    public void setPvhDataUpdateFinish(PvhCallback cb) {
        mPvhDataUpdateFinish = cb;
    }

    /**
     * A null key is ignored, and each call builds a fresh task, so no per-run state carries over
     * from one calculation to the next.
     */
    public void calculate(SymbolKey symbolKey) {
        if (symbolKey == null) {
            return;
        }
        PvhCalcTask task = new PvhCalcTask(symbolKey);
        task.mPvhDataUpdateFinish = mPvhDataUpdateFinish;
        mThreadHandler.post(task);
    }

    /**
     * Posted to MainThread, so run, and with it the callback, executes wherever MainThread
     * executes posted work. result holds the rows in ascending price order.
     */
    public static class PvhResult implements java.lang.Runnable {
        public String mSymbolID = "";
        public Object[] result = null;
        public int currentPriceIndex = -1;
        public PvhCalculator.PvhCallback mCallback = null;
        /**
         * Largest per-row share of total volume, in percent with one decimal, for example 37.5.
         */
        public double largestVolumeRatio;
        /**
         * Stays false unless the PVH data reported a server count above zero.
         */
        public boolean allPvhDownload = false;

        public void run() {
            if (mCallback != null) {
                mCallback.onPvhDataUpdated(this);
            }
        }

    }
    private static int roundScale = 3;
    private static int percentScale = 1;
    private static int dividScale = 5;
    private static BigDecimal thousand = new BigDecimal(1000);
    private static BigDecimal hundred = new BigDecimal(100);
    public static final DecimalFormat Format = new DecimalFormat("#0.##");
    public static final DecimalFormat FormatHasZero = new DecimalFormat("#0.000");
    private static class PvhCalcTask implements java.lang.Runnable {
        /**
         * Scales used inside the task: three decimals for odd-lot volume divided by 1000, five
         * decimals for the intermediate quotient in percentOf, and one decimal for the final
         * percentage.
         */
        protected static int roundScale = 3;
        protected static int percentScale = 1;
        protected static int dividScale = 5;
        protected static BigDecimal thousand = new BigDecimal(1000);
        protected static BigDecimal hundred = new BigDecimal(100);

        /**
         * Format keeps up to two decimals (1234.567 gives "1234.57", 5.0 gives "5"), while
         * FormatHasZero always shows three decimals (0.5 gives "0.500").
         */
        public static final DecimalFormat Format = new DecimalFormat("#0.##");
        public static final DecimalFormat FormatHasZero = new DecimalFormat("#0.000");

        /**
         * Keyed by integer price in ascending order. Market-order levels are stored under
         * Long.MIN_VALUE and Long.MAX_VALUE, so they sort to the ends.
         */
        protected ConcurrentSkipListMap<Long, PvhItem> mMap;

        protected PvhCallback mPvhDataUpdateFinish = null;

        protected SymbolKey mISymbolKey = null;
        protected MarketData mSymbolQuote = null;
        protected PvhData mSymbolPvh = null;

        protected float mLargestVolumeRatio = 0;
        protected BigDecimal mAllTotalVolume;

        protected BigDecimal mVolumeFactor = new BigDecimal(1);
        protected int mCurrentPriceIndex = -1;

        protected String mSymbolID = "";
        protected Spread mSpread;
        protected int mDp;
        protected boolean mPvhAllDownload = false;
        protected MarketType mSt;
        protected Exchange mExchID;

        protected boolean isMarketPrice(String price){
            // sentinel price value that marks a market order
            return "999999999".equals(price);
        }

        public PvhCalcTask(SymbolKey symbolKey) {
            mISymbolKey = symbolKey;
            // Equivalent to natural Long ordering, so iteration and toArray yield rows from lowest
            // to highest price.
            mMap = new ConcurrentSkipListMap<>(new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareLongs((Long)lhs, (Long)rhs);
                }


                public int compareLongs(Long x, Long y) {
                    return (x > y) ? 1 : ((x < y) ? -1 : 0);
                }
            } );
        }

        @Override
        public void run() {
            runCalculation();
        }

        /**
         * The steps depend on this order: flags and spread formatting read mPriceOrg and mIndex
         * set during preparation, and the ratios need the totals computed in computeVolumes. A
         * failed preparation still notifies, with an empty map, and the finally block releases
         * handles even if parsing throws.
         */
        protected void runCalculation() {
            logger.debug("calculate");
            try {
                if (!prepareData()) {
                    notifyResult();
                    return;
                }
                computePriceFlags();
                assignPriceSpread();
                computeVolumes();
                computeVolumeRatios(mAllTotalVolume);
                notifyResult();
            } finally {
                releaseData();
            }
        }

        /**
         * Only handles actually taken in prepareData are returned, and nulling them ends this
         * run's use of them.
         */
        private void releaseData() {
            if (mISymbolKey != null) {
                if (mSymbolQuote != null) {
                    mISymbolKey.releaseQuote(mSymbolQuote);
                }
                if (mSymbolPvh != null) {
                    mISymbolKey.closePvhData(mSymbolPvh);
                }
            }
            mSymbolQuote = null;
            mSymbolPvh = null;
        }

        /**
         * Nothing is built when no callback is set. values() follows key order, so the array is
         * sorted by ascending price.
         */
        protected void notifyResult() {
            if (mPvhDataUpdateFinish != null) {
                PvhResult result = new PvhResult();
                result.mSymbolID = mISymbolKey.getStockDetail().getSymbolId();
                result.result = mMap.values().toArray();
                result.currentPriceIndex = findCurrentPriceIndex(result.result);
                result.mCallback = mPvhDataUpdateFinish;
                result.largestVolumeRatio = mLargestVolumeRatio;
                // The download flag computed in prepareData from the PVH record count is used.
                if(mSymbolPvh != null && mSymbolPvh.getServerCount() > 0) {
                    result.allPvhDownload = mPvhAllDownload;
                }
                // Quote and PVH locks taken in prepareData are released by releaseData after
                // the run, whether or not a callback is set.

                MainThread.post(result);
            }
        }

        /**
         * 每次計算都使用物件快照
         */
        protected boolean prepareData() {

            //准备数据
            mMap.clear();
            // Per-run state is reset first, so an early false return reports no rows and a zero
            // largest ratio.
            mLargestVolumeRatio = 0;

            if(mISymbolKey == null){
                return false;
            }

            mISymbolKey.refresh();

            StockDetail s = mISymbolKey.getStockDetail();
            // Until the symbol's info has arrived (hasMarketType) nothing is
            // taken, and notifyResult has nothing to hand back.
            if (!s.hasMarketType()) {
                return false;
            }
            //取得當前指定的報價物件與鎖碼，再用來取更新內容，避免每次更新都要重鎖物件
            mSymbolQuote = mISymbolKey.getQuote();
            mISymbolKey.updateQuote(mSymbolQuote);
            mSymbolPvh = mISymbolKey.getPvhData();

            //price set is change, so reset
            if(!mSymbolID.equals(mISymbolKey.getStockDetail().getSymbolId())) {
                mSymbolID = mISymbolKey.getStockDetail().getSymbolId();
                mCurrentPriceIndex = -1;
            }

            Object vObj = mSymbolQuote.getValue(128);
            if (vObj != null) {
                String currentPrice = (String) vObj;
                if (!DjHelper.isNullOrEmpty(currentPrice)) {
                    double cPrice = Double.parseDouble(currentPrice);
                }
            }

            // The volume factor scales every stored and order-book volume, for example a factor of
            // 1000 turns "5" into "5000".
            mVolumeFactor = new BigDecimal(mSymbolPvh.getVolumeFactor());
            SpreadTable st = (SpreadTable) AppObjectStore.get(DataTableType
                    .SpreabTable);
            // The spread comes from the app-wide spread table, chosen by the symbol's spread type
            // and precision, and is used later to format display prices.
            mSpread = st.getSpread(s.getSpreadType(), s.getPrecision());
            mDp = s.getPrecision();

            mSt = s.getMarketType();
            mExchID = s.getMarket();

            Collection<com.garnebex.djcore.data.model.PvhItem> itemList = mSymbolPvh.getItems();
            int iItemCount = 0;
            if (itemList != null) {
                iItemCount = itemList.size();
            }
            // The local record count is compared with the server count. With 120 on the server and
            // 80 held, more records are requested and the flag is false; with all 120 held, it is
            // true. A zero server count leaves the flag at false.
            if(mSymbolPvh.getServerCount() > 0) {
                int t = mSymbolPvh.getServerCount();
                if (t <= 0) {
                    mPvhAllDownload = true;
                } else if (itemList == null || t > itemList.size()) {
                    //get size tick if need
                    mISymbolKey.requestPvh(mSymbolPvh);
                    mPvhAllDownload = false;
                } else { //size == t
                    mPvhAllDownload = true;
                }
            }

            if (itemList != null) {
                // Each stored record becomes a view row whose three volumes are multiplied by the
                // factor and kept as decimal strings. A second record with the same price replaces
                // the first.
                for (com.garnebex.djcore.data.model.PvhItem d : itemList) {
                    PvhItem item = new PvhItem(d);
                    BigDecimal inVolume = new BigDecimal(item.mInVolume);
                    BigDecimal outVolume = new BigDecimal(item.mOutVolume);
                    BigDecimal avgVolume = new BigDecimal(item.mAvgVolume);
                    item.mInVolume = inVolume.multiply(mVolumeFactor).toString();
                    item.mOutVolume = outVolume.multiply(mVolumeFactor).toString();
                    item.mAvgVolume = avgVolume.multiply(mVolumeFactor).toString();

                    // The record's price must parse as a long, or a NumberFormatException ends the
                    // run; the finally block in runCalculation still releases the handles.
                    item.mPriceLong = Long.parseLong(d.mPrice);
                    mMap.put(item.mPriceLong, item);
                }
            }

            //揭示賣/揭示買/揭示賣價/揭示買價
            // bid/offer price/volume
            //賣1 Offer price and volume
            addPriceRange(17, 22, 1);
            addPriceRange(18, 23, 2);
            addPriceRange(19, 24, 3);
            addPriceRange(20, 25, 4);
            addPriceRange(21, 26, 5);
            // Levels six to ten use a second block of fields. As at every level, the volume field
            // is the price field plus five.
            addPriceRange(231, 236, 6);
            addPriceRange(232, 237, 7);
            addPriceRange(233, 238, 8);
            addPriceRange(234, 239, 9);
            addPriceRange(235, 240, 10);

            //Bid Price and volume
            addPriceRange(27, 32, -1);
            // Negative indexes mark the bid side, which findOrAddPrice and computePriceFlags use
            // to tell market orders on each side apart.
            addPriceRange(28, 33, -2);
            addPriceRange(29, 34, -3);
            addPriceRange(30, 35, -4);
            addPriceRange(31, 36, -5);
            addPriceRange(241, 246, -6);
            addPriceRange(242, 247, -7);
            addPriceRange(243, 248, -8);
            addPriceRange(244, 249, -9);
            addPriceRange(245, 250, -10);

            return true;
        }

        /**
         * @param stringfield quote field of the price
         * @param vField quote field of the volume
         * @param index offer level (positive) or bid level (negative)
         */
        private void addPriceRange(int stringfield, int vField, int index) {
            // A level is skipped when its price or volume is blank or its price is "0". Otherwise
            // it reuses the row already at that price, so an order-book level merges with the
            // stored volume row for the same price, and the last level written sets mIndex.
            String price = (String) mSymbolQuote.getValue(stringfield);
            if (QuoteFormatUtil.isBlankValue(price)){
                return;
            }

            String volString = (String) mSymbolQuote.getValue(vField);

            if (QuoteFormatUtil.isBlankValue(volString)) {
                return;
            }

            if (price.equals("0")) {
                return;
            }

            BigDecimal bb = new BigDecimal(volString);
            bb = bb.multiply(mVolumeFactor);
            Pair<String, VolumeUnit> data = QuoteFormatUtil.formatVolume(mSt, mExchID, bb);
            PvhItem item = findOrAddPrice(index, price);
            if (data == null) {
                item.setSize("0");
            } else {
                item.setSize(data.first + data.second.getDesc());
            }
            item.mIndex = index;
        }

        /**
         * Both sides may quote the market sentinel, so offers map to Long.MAX_VALUE and bids to
         * Long.MIN_VALUE. This keeps them as two rows at opposite ends instead of one row at
         * 999999999.
         */
        protected PvhItem findOrAddPrice(int index, String priceStr) {
            if(AppDebug.isLogEnabled()) {
                logger.debug("addPrice {}", priceStr);
            }
            PvhItem item = null;
            Long price = Long.parseLong(priceStr);

            //是否是市價
            if (isMarketPrice(priceStr)) {
                // condition of (index == 0) should not be happened
                if (index > 0) {
                    price = Long.MAX_VALUE;
                } else if (index < 0) {
                    price = Long.MIN_VALUE;
                }
            }

            if (mMap.containsKey(price)) {
                item = mMap.get(price);
            }

            // A new row keeps the raw price string in both mPrice and mPriceOrg, and
            // assignPriceSpread later formats it for display.
            if (item == null) {
                item = new PvhItem();
                item.mPrice = priceStr;
                item.mPriceOrg = priceStr;
                item.mPriceLong = price;
                mMap.put(price, item);
            }
            return item;
        }

        /**
         * Only rows whose display price is still empty are formatted. Market rows get the fixed
         * market-price text, and the others are converted with the symbol's precision mDp and
         * formatted by the spread at its own scale.
         */
        private void assignPriceSpread() {
            for(PvhItem p : mMap.values()) {
                if(p.mPriceField.value.isEmpty()) {
                    if (isMarketPrice(p.mPriceOrg)) {
                        p.setPrice(QuoteFormatUtil.MARKET_PRICE_STR);
                    } else {
                        double v = QuoteFormatUtil.parseScaledDouble(p.mPriceOrg, mDp);
                        p.setPrice(mSpread.formatPrice(v, mSpread.getScale()));
                    }
                }
            }
        }

        /**
         * Each row's total is in plus out plus average, and the grand total feeds
         * computeVolumeRatios. For TW_EMGSTOCK, odd-lot volumes are folded in and the total shows
         * three decimals; other markets show up to two. Non-standard exchanges show the formatted
         * value followed by its unit description.
         */
        private void computeVolumes() {
            BigDecimal allTotalVolume = BigDecimal.ZERO;
            boolean isEmgStock = mSt== MarketType.TW_EMGSTOCK;
            for (PvhItem p : mMap.values()) {
                p.mbInVolume = new BigDecimal(p.mInVolume);
                p.mbOutVolume = new BigDecimal(p.mOutVolume);
                p.mbAvgVolume = new BigDecimal(p.mAvgVolume);

                if (isEmgStock) {
                    p.mbInVolume = addOddVolume(p.mbInVolume, new BigDecimal(p.mOddInVolume));
                    p.mbOutVolume = addOddVolume(p.mbOutVolume, new BigDecimal(p.mOddOutVolume));
                    p.mbAvgVolume = addOddVolume(p.mbAvgVolume, new BigDecimal(p.mOddAvgVolume));
                }
                p.mbPvhTotalVolume = p.mbInVolume.add(p.mbOutVolume).add(p.mbAvgVolume);
                allTotalVolume = allTotalVolume.add(p.mbPvhTotalVolume);
                Pair<String, VolumeUnit> totalData = QuoteFormatUtil.formatVolume(mSt, mExchID,p.mbPvhTotalVolume);
                String totalString = "";
                if (isEmgStock) {
                    BigDecimal showTotalVolume = new BigDecimal(totalData.first);
                    totalString = FormatHasZero.format(showTotalVolume);
                } else {
                    BigDecimal showTotalVolume = new BigDecimal(totalData.first);
                    totalString = Format.format(showTotalVolume);
                }

                p.setTotalAvgVolume(p.mbAvgVolume.toString());
                p.setTotalInVolume(p.mbInVolume.toString());
                p.setTotalOutVolume(p.mbOutVolume.toString());
                p.setTotalAllVolume(p.mbPvhTotalVolume.toString());
                if (QuoteFormatUtil.isNonStandardExchange(mSt, mExchID)) {
                    p.setShowTotalVolume(totalData.first + totalData.second.getDesc()); //for case like 1xxx, 1 is factor, so add multiply suffix
                } else {
                    p.setShowTotalVolume(totalString);
                }
            }
            mAllTotalVolume = allTotalVolume;
        }

        /**
         * Odd-lot volume is converted to thousands at three decimals, rounding half up. For
         * example 1234 gives 1.234, 1 gives 0.001, and 0.4 gives 0.000.
         */
        private BigDecimal addOddVolume(BigDecimal standardVolume, BigDecimal oddVolume) {
            oddVolume = oddVolume.divide(thousand, roundScale, RoundingMode.HALF_UP);
            return standardVolume.add(oddVolume);

        }
        /**
         * For example 3 of 8 gives 0.37500, times 100 is 37.5; 1 of 3 gives 0.33333, which becomes
         * 33.3. A zero denominator would throw, which the caller rules out.
         */
        private BigDecimal percentOf(BigDecimal numerator, BigDecimal denominator) {
            BigDecimal result = numerator.divide(denominator, dividScale,
                    RoundingMode.HALF_UP);
            return result.multiply(hundred).setScale(percentScale, RoundingMode.HALF_UP);
        }

        private void computeVolumeRatios(BigDecimal allTotalVolume) {
            // With no positive total, no ratios are set and mLargestVolumeRatio stays 0, which
            // also avoids division by zero in percentOf.
            if (allTotalVolume.doubleValue() <= 0) {
                return;
            }

            for (PvhItem p : mMap.values()) {
                BigDecimal totalVolumeRatio = percentOf(p.mbPvhTotalVolume, allTotalVolume);
                BigDecimal volumeRatioIn = percentOf(p.mbInVolume, allTotalVolume);
                BigDecimal volumeRatioOut = percentOf(p.mbOutVolume, allTotalVolume);
                BigDecimal volumeRatioAvg = percentOf(p.mbAvgVolume, allTotalVolume);
                String inRatio = volumeRatioIn.toString();
                String outRatio = volumeRatioOut.toString();
                String avgRatio = volumeRatioAvg.toString();

                String totalString = Format.format(p.mbPvhTotalVolume);
                p.setInVolumeRatio(inRatio);
                p.setOutVolumeRatio(outRatio);
                p.setAvgVolumeRatio(avgRatio);
                p.setTotalVolume(totalString);
                p.setTotalVolumeRatio(totalVolumeRatio.toString());

                // The largest total share across all rows is what PvhResult reports as
                // largestVolumeRatio.
                float rateData = totalVolumeRatio.floatValue();
                if (rateData > mLargestVolumeRatio) {
                    mLargestVolumeRatio = rateData;
                }
            }

        }

        /**
         * Without a previous close (field 6), the method returns before touching any row, so no
         * row gets a state or colour here. Empty limit fields are replaced by Double.MAX_VALUE and
         * Double.MIN_VALUE before getPriceStatus. A price matching both the up limit and the open
         * gets flag 2|1 = 3.
         */
        private void computePriceFlags() {
            String prClose = "";
            prClose = (String) mSymbolQuote.getValue(6);
            if (QuoteFormatUtil.isBlankValue(prClose)){
                return;
            }
            String limitUp = (String) mSymbolQuote.getValue(8);
            String limitDown = (String) mSymbolQuote.getValue(9);
            String openPrice = (String) mSymbolQuote.getValue(48);
            Object highLimitObj = mSymbolQuote.getValue(10);
            Object lowLimitObj = mSymbolQuote.getValue(11);
            Double highLimit = highLimitObj.equals("") ? Double.MAX_VALUE : Double.parseDouble((String) highLimitObj);
            Double lowLimit = lowLimitObj.equals("") ? Double.MIN_VALUE : Double.parseDouble((String) lowLimitObj);
            Double pcPrice = Double.parseDouble(prClose);

            for (PvhItem p : mMap.values()) {
                PriceTrend trend = QuoteFormatUtil.getPriceStatus(Double.parseDouble(p.mPriceOrg), pcPrice, highLimit, lowLimit);
                int flag = 0;
                // A market row's colour comes from its side (offers up, bids down) instead of its
                // sentinel price, and its flag stays 0. With mIndex 0, the status computed above
                // is kept.
                if (isMarketPrice(p.mPriceOrg)) {
                    if (p.mIndex > 0) {
                        trend = PriceTrend.PriceUp;
                    } else if (p.mIndex < 0) {
                        trend = PriceTrend.PriceDown;
                    }
                } else {

                    trend = QuoteFormatUtil.getPriceStatus(Double.parseDouble(p.mPriceOrg), pcPrice, highLimit, lowLimit);
                    // price state bits: 2 limit up, 4 limit down, 1 open
                    if (limitUp.equals(p.mPriceOrg)) {
                        flag = 2;
                    }

                    if (limitDown.equals(p.mPriceOrg)) {
                        flag |= 4;
                    }

                    if (openPrice.equals(p.mPriceOrg)) {
                        flag |= 1;
                    }
                }
                p.setPriceState(flag);
                p.setPriceColor(trend.getColor());
            }
        }


        /**
         * The array is in ascending price order, so the position is counted from the end. With 5
         * rows and the current price at i = 1, the result is 3. It is -1 when no row has
         * mIsCurrentPrice set.
         */
        protected int findCurrentPriceIndex(Object[] result) {
            for (int i = 0; i < result.length; i++) {
                PvhItem p = (PvhItem) result[i];
                if (p.mIsCurrentPrice) {
                    return result.length - i - 1;
                }
            }
            return -1;
        }
    }
}
