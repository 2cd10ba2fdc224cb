/*
 * Builds a price-volume histogram for one symbol on a worker thread and posts the finished rows to
 * the main thread. run calls calculate, which first has prepareData pull the quote and PVH data
 * from the SymbolKey. prepareData scales each row's volumes and merges in the best-price levels,
 * all keyed by integer price in one sorted map. Colors, price labels, volume totals and percentage
 * ratios are then filled in on those shared rows in that order, because each later step reads
 * fields an earlier one set. buildResult snapshots the rows and releases the quote and PVH data,
 * and notifyResult posts the task to the callback.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import dj.collection.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhDataCalculator implements Runnable {

    protected static final Logger logger = LoggerFactory.getLogger(PvhDataCalculator.class);

    /**
     * Decimal places used by addScaledVolume when odd-lot volume is divided by 1000. percentOf
     * divides at dividScale places, multiplies by 100, then rounds to percentScale places.
     */
    protected static int roundScale = 3;
    protected static int percentScale = 1;
    protected static int dividScale = 5;
    protected static BigDecimal thousand = new BigDecimal(1000);
    protected static BigDecimal hundred = new BigDecimal(100);
    /**
     * Format shows up to two decimals and drops trailing zeros, so 12.5 stays 12.5, while
     * FormatHasZero always shows three, so 12.5 becomes 12.500. formatVolume picks the latter for
     * the emerging-stock market type.
     */
    public static final DecimalFormat Format = new DecimalFormat("#0.##");
    public static final DecimalFormat FormatHasZero = new DecimalFormat("#0.000");

    /**
     * Rows keyed by integer price and kept in ascending order by the comparator built in the
     * constructor. prepareData clears and refills the map on each run, and every later step
     * iterates it in that order.
     */
    protected ConcurrentSkipListMap<Long, PvhRowData> mMap;
    protected SymbolKey mISymbolKey = null;
    protected MarketData mSymbolQuote = null;
    protected PvhData mSymbolPvh = null;
    protected Spread mSpread;
    protected MarketType mSt = MarketType.ST_NONE;
    protected Exchange mExchID;
    /**
     * Highest per-row total-volume percentage found by computeVolumeRatios; bar lengths are scaled
     * against it so that row reaches 100.
     */
    protected float mLargestVolumeRatio = 0;
    /**
     * Multiplier applied to every raw volume, taken from the PVH scaling factor; a non-positive
     * factor is replaced by 1.
     */
    protected BigDecimal mVolumeFactor = new BigDecimal(1);
    /**
     * Reset to -1 whenever prepareData sees a symbol code different from the one stored in
     * mSymbolID.
     */
    protected int mCurrentPriceIndex = -1;
    protected String mSymbolID = "";
    protected BigDecimal mAllTotalVolume = BigDecimal.ZERO;
    protected BigDecimal mLargestVolume = BigDecimal.ZERO;
    protected int mDp;
    protected boolean mPvhAllDownload = false;

    protected PvhCallback mPvhDataUpdateFinish = null;

    /**
     * When set, prepareData drops every row whose mIndex is still 0, that is, any price that was
     * not also one of the best-price levels added by addBestPrice, which only passes nonzero
     * indexes.
     */
    protected boolean mShowBestPriceOnly = false;
    /**
     * When set, prepareData merges the best-price levels from the quote into the map.
     */
    protected boolean mAddBestBidAsk = true;


    public PvhDataCalculator(SymbolKey iSymbolKey) {
        mISymbolKey = iSymbolKey;
        // Orders the Long price keys numerically ascending, so market-price rows placed at
        // Long.MIN_VALUE sort first and those at Long.MAX_VALUE sort last.
        mMap = new ConcurrentSkipListMap<>(new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {
                return this.compareKeys((Long) object1, (Long) object2);
            }

            public int compareKeys(Long key1, Long key2) {
                if (key1 > key2) {
                    return 1;
                } else if (key1 < key2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void run() {
        calculate();
    }

    /**
     * The steps run in a fixed order: colors and labels need the quote and spread set by
     * prepareData, and computeVolumeRatios reads the BigDecimal volumes and the total set by
     * computeVolumes. On failure the callback still receives a result, with an empty row set,
     * since every early return in prepareData comes before any row is added.
     */
    protected void calculate() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("calculate");
        }

        if (!prepareData()) {
            notifyResult();
            return;
        }
        computePriceColors();
        fillPriceLabels();
        computeVolumes();
        computeVolumeRatios(mAllTotalVolume);
        notifyResult();
    }

    protected PvhTask buildResult() {
        PvhTask task = new PvhTask();
        // Uses the live symbol code when a key is present, otherwise the code remembered from the
        // last run.
        task.mSymbolID = mISymbolKey != null ? mISymbolKey.getStockDetail().getCode() : mSymbolID;
        task.result = mMap.values().toArray();
        task.currentPriceIndex = findCurrentPriceIndex(task.result);
        task.mCallback = mPvhDataUpdateFinish;
        task.largestVolumeRatio = mLargestVolumeRatio;
        //determine all pvh is downloaded completely or not.
        if (mSymbolPvh != null && mSymbolPvh.getServerCount() > 0) {
            // allPvhDownload keeps its default when there is no PVH data or the server count is
            // not positive; otherwise it is false only when the server reports more rows than the
            // result array holds.
            int totalCount = mSymbolPvh.getServerCount();
            if (totalCount <= 0) {
                //total size was zero
                task.allPvhDownload = true;
            } else {
                if (totalCount > task.result.length) {
                    task.allPvhDownload = false;
                } else {
                    task.allPvhDownload = true;
                }
            }
        }
        // Detach here pairs with the getMarketData and getPvhData calls in prepareData. It must
        // happen after the result array is built from the map.
        if (mISymbolKey != null) {
            if (mSymbolQuote != null) {
                mISymbolKey.releaseQuote(mSymbolQuote);
                mSymbolQuote = null;
            }

            if (mSymbolPvh != null) {
                mISymbolKey.closePvhData(mSymbolPvh);
                mSymbolPvh = null;
            }
        }
        return task;
    }

    /**
     * Nothing is built or posted without a callback. buildResult is where the quote and PVH data
     * are released, so that release also happens only when a callback is set.
     */
    protected void notifyResult() {
        if (mPvhDataUpdateFinish != null) {
            PvhTask task = buildResult();

            if (task == null) {
                return;
            }

            // Hands the finished task to the main thread so the callback runs there rather than on
            // this worker thread.
            MainThread.post(task);
        }
    }

    /**
     * Compares against a fixed sentinel price string. Such rows get the market-price label, a
     * side-based color and a key at one end of the map.
     */
    protected boolean isMarketPrice(String price) {
        return "999999999".equals(price);
    }

    protected boolean prepareData() {
        // Cleared before any early return so a failed run never reports rows left over from the
        // previous run.
        mMap.clear();
        mLargestVolumeRatio = 0;
        if (mISymbolKey == null) {
            return false;
        }

        //detach when notify final result.
        mISymbolKey.refresh();

        StockDetail detail = mISymbolKey.getStockDetail();

        // hasMarketType() is true once the symbol's info has arrived (SymbolInfo: a market type is
        // set); a symbol without it is not computed.
        if (!detail.hasMarketType()) {
            return false;
        }

        mSymbolQuote = mISymbolKey.getMarketData();
        //if quote is null, skip calculating
        if (mSymbolQuote == null) {
            return false;
        }
        mISymbolKey.updateQuote(mSymbolQuote);   // refills the quote
        mSymbolPvh = mISymbolKey.getPvhData();

        //if symbol key change,  clear current price index again
        if (!mSymbolID.equals(mISymbolKey.getStockDetail().getCode())) {
            // A new code also means the previous current-price position no longer applies.
            mSymbolID = mISymbolKey.getStockDetail().getCode();
            mCurrentPriceIndex = -1;
        }


        Object objPrice = mSymbolQuote.getValue(128);
        String currentPrice = "";
        if (objPrice != null) {
            currentPrice = (String) objPrice;
            if (!DjHelper.isNullOrEmpty(currentPrice)) {
                double value = Double.parseDouble(currentPrice);
            }
        }

        // Example: a scaling factor of 1000 turns a raw row volume of 5 into 5000 in the loop
        // below.
        mVolumeFactor = new BigDecimal(mSymbolPvh.getScalingFactor());
        if (mVolumeFactor.doubleValue() <= 0D) {
            logger.error("PVH volume factor is {}", mVolumeFactor.doubleValue());
            mVolumeFactor = new BigDecimal(1);
        }

        // The spread rules looked up here by spread type and precision are what fillPriceLabels
        // uses to format each price.
        mSpread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(detail.getSpreadType(), detail.getPrecision());
        mDp = detail.getPrecision();
        mSt = detail.getMarketType();
        mExchID = detail.getMarket();

        Collection<PvhItem> srcItems = mSymbolPvh.getPvhValues();
        if (srcItems != null) {
            int numItems = srcItems.size();

        }
        // When the server reports more rows than have arrived, another PVH request is issued and
        // this run continues with the partial set.
        if (mSymbolPvh.getServerCount() > 0) {
            int totalCount = mSymbolPvh.getServerCount();
            if (totalCount <= 0) {
                //total size was zero
                mPvhAllDownload = true;
            } else {
                if (srcItems != null && totalCount <= srcItems.size()) {
                    mPvhAllDownload = true;
                } else {
                    //not all pvh downloaded, request PVH again.
                    mISymbolKey.requestPvh(mSymbolPvh);
                    mPvhAllDownload = false;
                }

            }
        }

        //build price array
        if (srcItems != null) {
            for (PvhItem pvhItem : srcItems) {
                PvhRowData rowData = new PvhRowData(pvhItem);
                BigDecimal bigDecimal1 = new BigDecimal(rowData.mInVolume);
                BigDecimal bigDecimal2 = new BigDecimal(rowData.mOutVolume);
                BigDecimal bigDecimal3 = new BigDecimal(rowData.mAvgVolume);
                // Volumes arrive as strings and are rewritten as scaled decimal strings, which
                // computeVolumes later parses back into BigDecimal.
                rowData.mInVolume = bigDecimal1.multiply(mVolumeFactor).toString();
                rowData.mOutVolume = bigDecimal2.multiply(mVolumeFactor).toString();
                rowData.mAvgVolume = bigDecimal3.multiply(mVolumeFactor).toString();
                // The raw integer price string becomes the map key, so a later best-price level
                // with the same string lands on this same row.
                rowData.mPriceLong = Long.parseLong(pvhItem.mPrice);
                mMap.put(rowData.mPriceLong, rowData);
            }
        }

        // Each call pairs a quote price field with its size field. Positive indexes 1 to 10 mark
        // one side's levels and negative ones the other side's; the sign decides where a market
        // price sorts and which color it gets.
        if (mAddBestBidAsk) {
            addBestPrice(17, 22, 1);
            addBestPrice(18, 23, 2);
            addBestPrice(19, 24, 3);
            addBestPrice(20, 25, 4);
            addBestPrice(21, 26, 5);

            addBestPrice(231, 236, 6);
            addBestPrice(232, 237, 7);
            addBestPrice(233, 238, 8);
            addBestPrice(234, 239, 9);
            addBestPrice(235, 240, 10);


            addBestPrice(27, 32, -1);
            addBestPrice(28, 33, -2);
            addBestPrice(29, 34, -3);
            addBestPrice(30, 35, -4);
            addBestPrice(31, 36, -5);

            addBestPrice(241, 246, -6);
            addBestPrice(242, 247, -7);
            addBestPrice(243, 248, -8);
            addBestPrice(244, 249, -9);
            addBestPrice(245, 250, -10);
        }

        if (mShowBestPriceOnly) {
            // Keys are copied first so rows can be removed while walking them.
            Vector<Long> keysToRemove = new Vector<>(mMap.keySet());
            for (Long key : keysToRemove) {
                PvhRowData val = mMap.get(key);

                if (val != null) {
                    if (val.mIndex == 0) {
                        mMap.remove(key);    // remove not quote price
                    }
                }
            }
        }
        return true;
    }

    /**
     * Add one pvh line from a best price with its size.
     *
     * @param quoteRowPrice best price
     * @param quoteRowSize  best size
     * @param index         the index of price, positive or negative depending on its side.
     */
    void addBestPrice(int quoteRowPrice, int quoteRowSize, int index) {

        // Returns without adding a row if the price or size is blank, or if the price is the
        // string 0.
        String strPrice = (String) mSymbolQuote.getValue(quoteRowPrice);

        if (QuoteFormatUtil.isBlankValue(strPrice)) {
            return;
        }

        String strVol = (String) mSymbolQuote.getValue(quoteRowSize);

        if (QuoteFormatUtil.isBlankValue(strVol)) {
            return;
        }

        if (strPrice.equals("0")) {
            return;
        }

        // Example: a size of 3 with a volume factor of 1000 becomes 3000 before formatVolume turns
        // it into a number and unit for display.
        BigDecimal volInt = new BigDecimal(strVol);
        BigDecimal vol = volInt.multiply(mVolumeFactor);

        // do formatVolume calculation
        Pair<String, VolumeUnit> volumePair = QuoteFormatUtil.formatVolume(mSt, mExchID, vol);
        // If a PVH row already exists at this price, the size and index are set on it instead of
        // creating a second row.
        PvhRowData pvhRowData = getOrAddPrice(index, strPrice);
        if (volumePair == null) {
            pvhRowData.setSize("0");
        } else {
            pvhRowData.setSize(volumePair.first + volumePair.second.getDesc());
        }

        pvhRowData.mIndex = index;
    }

    protected PvhRowData getOrAddPrice(int index, String mPrice) {

        if (AppDebug.isLogEnabled()) {
            logger.debug("addPrice {}", mPrice);
        }
        // Parsing happens before the market check, so the price must be an integer string. A
        // market price is then moved to Long.MAX_VALUE for positive indexes or Long.MIN_VALUE for
        // negative ones, keeping one such row per side at the ends of the map.
        Long lPrice = Long.parseLong(mPrice);
        if (isMarketPrice(mPrice)) {
            // only set the maximal one when has market buy/sell
            if (index > 0) {
                lPrice = Long.MAX_VALUE;
            } else if (index < 0) {
                lPrice = Long.MIN_VALUE;
            }
        }

        PvhRowData pvhRowData = null;
        if (mMap.containsKey(lPrice)) {
            pvhRowData = mMap.get(lPrice);
        }
        if (pvhRowData == null) {
            pvhRowData = new PvhRowData();
            // Both price fields keep the raw string, which computePriceColors compares against the
            // quote's high, low and close.
            pvhRowData.mPrice = mPrice;
            pvhRowData.mPriceOrg = mPrice;
            pvhRowData.mPriceLong = lPrice;
            mMap.put(lPrice, pvhRowData);
        }
        return pvhRowData;
    }

    protected void fillPriceLabels() {
        for (PvhRowData rowData : mMap.values()) {
            // Only rows without a price label are filled. Market-price rows get the fixed market
            // label, and the others are converted with the symbol's precision and formatted by the
            // spread.
            if (rowData.mPriceField.value.isEmpty()) {
                if (isMarketPrice(rowData.mPriceOrg)) {
                    // special price , market price
                    rowData.setPrice(QuoteFormatUtil.MARKET_PRICE_STR);
                } else {
                    double price = QuoteFormatUtil.parseScaledDouble(rowData.mPriceOrg, mDp);
                    rowData.setPrice(mSpread.formatPrice(price, mSpread.getScale()));
                }
            }
        }
    }

    protected void computeVolumes() {
        mAllTotalVolume = BigDecimal.ZERO;
        mLargestVolume = BigDecimal.ZERO;
        BigDecimal totalVolume = BigDecimal.ZERO;
        boolean isEmergingStock = mSt == MarketType.TW_EMGSTOCK;

        for (PvhRowData rowData : mMap.values()) {
            rowData.mbInVolume = new BigDecimal(rowData.mInVolume);
            rowData.mbOutVolume = new BigDecimal(rowData.mOutVolume);
            rowData.mbAvgVolume = new BigDecimal(rowData.mAvgVolume);

            // For the emerging-stock market type the odd-lot volumes are added in thousands, so an
            // odd-lot in-volume of 250 adds 0.250 to the in-volume.
            if (isEmergingStock) {
                rowData.mbInVolume = addScaledVolume(rowData.mbInVolume, new BigDecimal(rowData.mOddInVolume));
                rowData.mbOutVolume = addScaledVolume(rowData.mbOutVolume, new BigDecimal(rowData.mOddOutVolume));
                rowData.mbAvgVolume = addScaledVolume(rowData.mbAvgVolume, new BigDecimal(rowData.mOddAvgVolume));
            }

            // A row's total is its in, out and average volumes together. The running sum becomes
            // mAllTotalVolume, the divisor for every percentage.
            rowData.mbPvhTotalVolume = rowData.mbInVolume.add(rowData.mbOutVolume).add(rowData.mbAvgVolume);
            mLargestVolume = mLargestVolume.max(rowData.mbPvhTotalVolume);
            totalVolume = totalVolume.add(rowData.mbPvhTotalVolume);
            rowData.setShowTotalVolume(formatVolume(rowData.mbPvhTotalVolume));

            rowData.setTotalAvgVolume(rowData.mbAvgVolume.toString());
            rowData.setTotalInVolume(rowData.mbInVolume.toString());
            rowData.setTotalOutVolume(rowData.mbOutVolume.toString());
            rowData.setTotalAllVolume(rowData.mbPvhTotalVolume.toString());
        }

        mAllTotalVolume = totalVolume;
    }

    protected String formatVolume(BigDecimal volume) {
        String strFormat;
        boolean isEmergingStock = mSt == MarketType.TW_EMGSTOCK;
        Pair<String, VolumeUnit> formattedVolume = QuoteFormatUtil.formatVolume(mSt, mExchID, volume);
        // A null result from QuoteFormatUtil.formatVolume yields an empty string.
        if (formattedVolume == null) {
            strFormat = "";
        } else {
            // Example: a formatted value of 12.5 shows as 12.500 for emerging stocks and as 12.5
            // otherwise.
            if (isEmergingStock) {
                strFormat = FormatHasZero.format(new BigDecimal(formattedVolume.first));
            } else {
                strFormat = Format.format(new BigDecimal(formattedVolume.first));
            }

            /*If has the special exchange key, we will not do format, just return formatVolume directly.*/
            if (QuoteFormatUtil.isNonStandardExchange(mSt, mExchID)) {
                strFormat = formattedVolume.first + formattedVolume.second.getDesc();
            }
        }
        return strFormat;
    }

    protected BigDecimal addScaledVolume(BigDecimal target, BigDecimal base) {
        // Rounds half up at three places, so 1234 becomes 1.234 and 1 becomes 0.001.
        base = base.divide(thousand, roundScale, RoundingMode.HALF_UP);
        return target.add(base);
    }

    protected BigDecimal percentOf(BigDecimal target, BigDecimal base) {
        // Divides at five places before scaling, so 1 of 3 gives 0.33333, then 33.33300, then 33.3
        // after rounding to one place.
        return target.divide(base, dividScale, RoundingMode.HALF_UP).multiply(hundred).setScale(percentScale, RoundingMode.HALF_UP);
    }

    protected void computeVolumeRatios(BigDecimal totalVol) {
        // A zero total leaves every ratio and bar unset, which also avoids dividing by zero.
        if (totalVol.doubleValue() <= 0)
            return;

        for (PvhRowData rowData : mMap.values()) {
            // The first pass stores the percentages and finds the largest total percentage. The
            // second pass needs that maximum, so the two passes cannot be merged.
            BigDecimal totalVolumeRatio = percentOf(rowData.mbPvhTotalVolume, totalVol);
            BigDecimal inVolumeRatio = percentOf(rowData.mbInVolume, totalVol);
            BigDecimal outVolumeRatio = percentOf(rowData.mbOutVolume, totalVol);
            BigDecimal avgVolumeRatio = percentOf(rowData.mbAvgVolume, totalVol);
            String strTotalVolume = Format.format(rowData.mbPvhTotalVolume);
            rowData.setInVolumeRatio(inVolumeRatio);
            rowData.setOutVolumeRatio(outVolumeRatio);
            rowData.setAvgVolumeRatio(avgVolumeRatio);
            rowData.setTotalVolume(strTotalVolume);
            rowData.setTotalVolumeRatio(totalVolumeRatio);
            float ratio = totalVolumeRatio.floatValue();
            if (ratio > mLargestVolumeRatio) {
                mLargestVolumeRatio = ratio;
            }
        }
        for (PvhRowData rowData : mMap.values()) {
            BigDecimal totalVolumeRatio = percentOf(rowData.mbPvhTotalVolume, totalVol);
            BigDecimal inVolumeRatio = percentOf(rowData.mbInVolume, totalVol);
            BigDecimal outVolumeRatio = percentOf(rowData.mbOutVolume, totalVol);
            BigDecimal avgVolumeRatio = percentOf(rowData.mbAvgVolume, totalVol);

            // The row with the largest total gets a bar of 100 and the others are proportional;
            // each bar is then split among in, average and out by their share. Example: with a
            // largest of 40.0 and this row at 20.0 the bar is 50, and in 12.0, out 6.0, average
            // 2.0 split it into 30, 15 and 5.
            double totalVolumeBarRatio = totalVolumeRatio.doubleValue() / mLargestVolumeRatio * 100d;
            double totalInOutVolumeRatio = inVolumeRatio.doubleValue() + outVolumeRatio.doubleValue() + avgVolumeRatio.doubleValue();
            double inVolumeBarRatio = totalInOutVolumeRatio == 0 ? 0 : inVolumeRatio.doubleValue() / totalInOutVolumeRatio * totalVolumeBarRatio;
            double avgVolumeBarRatio = totalInOutVolumeRatio == 0 ? 0 : avgVolumeRatio.doubleValue() / totalInOutVolumeRatio * totalVolumeBarRatio;
            double outVolumeBarRatio = totalInOutVolumeRatio == 0 ? 0 : outVolumeRatio.doubleValue() / totalInOutVolumeRatio * totalVolumeBarRatio;

            rowData.setInVolumeBarRatio(inVolumeBarRatio);
            rowData.setAvgVolumeBarRatio(avgVolumeBarRatio);
            rowData.setOutVolumeBarRatio(outVolumeBarRatio);
        }
    }

    protected void computePriceColors() {
        // Without a base price the method returns early, and no row gets a color or highlight
        // state.
        String strBasePrice = (String) mSymbolQuote.getValue(6);
        if (QuoteFormatUtil.isBlankValue(strBasePrice)) {
            return;
        }

        String strHighPrice = (String) mSymbolQuote.getValue(8);
        String strLowPrice = (String) mSymbolQuote.getValue(9);
        String strClosePrice = (String) mSymbolQuote.getValue(48);
        Object objtmpUpRate = mSymbolQuote.getValue(10);
        Object objtmpDownRate = mSymbolQuote.getValue(11);

        // An empty up or down rate is replaced by an extreme value before the status lookup.
        Double dtmpUpRate = objtmpUpRate.equals("") ? Double.MAX_VALUE : Double.parseDouble((String) objtmpUpRate);
        Double dtmpDownRate = objtmpDownRate.equals("") ? Double.MIN_VALUE : Double.parseDouble((String) objtmpDownRate);
        Double dBasePrice = Double.parseDouble(strBasePrice);

        for (PvhRowData rowData : mMap.values()) {
            PriceTrend colorState;
            int state = 0;

            // special price , market price
            if (isMarketPrice(rowData.mPriceOrg)) {
                // Market-price rows are colored by side alone and never get high, low or close
                // highlights.
                if (rowData.mIndex > 0) {
                    colorState = PriceTrend.PriceUp;
                } else if (rowData.mIndex < 0) {
                    colorState = PriceTrend.PriceDown;
                } else {
                    colorState = PriceTrend.PriceEven;
                }
            } else {
                // Highlights use exact string equality with the raw price, so a row can carry
                // several bits at once, e.g. 3 when it is both the high and the close.
                colorState = QuoteFormatUtil.getPriceStatus(Double.parseDouble(rowData.mPriceOrg), dBasePrice, dtmpUpRate, dtmpDownRate);

                // highlight high, low & close price, add them to price label's color state
                if (strHighPrice.equals(rowData.mPriceOrg)) {
                    state |= 2;    // 0x0002, 0010 = state part 2
                }
                if (strLowPrice.equals(rowData.mPriceOrg)) {
                    state |= 4;    // 0x0004, 0100 = state part 4
                }
                if (strClosePrice.equals(rowData.mPriceOrg)) {
                    state |= 1;    // 0x0001, 0001 = state part 1
                }
            }

            if (AppDebug.isLogEnabled()) {
                logger.debug("calculatePriceColorState {} {}", strClosePrice, rowData.mPriceOrg);
            }

            rowData.setState(state);
            rowData.setColor(colorState.getValue());
        }
    }

    /**
     * The map iterates in ascending price, so the position is counted from the highest price down.
     * With five rows and the flag on the second-lowest (i = 1) it returns 3; -1 means no row is
     * flagged.
     */
    protected int findCurrentPriceIndex(Object[] data) {
        for (int i = 0; i < data.length; i++) {
            PvhRowData rowData = (PvhRowData) data[i];

            if (rowData.mIsCurrentPrice) {
                return data.length - i - 1;
            }
        }
        return -1;
    }
}
