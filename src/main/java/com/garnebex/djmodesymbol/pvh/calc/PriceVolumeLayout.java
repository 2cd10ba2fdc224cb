/*
 * Lays out a price-by-volume chart for one symbol from the superclass's price-keyed row map mMap,
 * whose keys are prices scaled by 10^mDp. calculate() runs the steps in a fixed order:
 * updatePriceRange drops the Long.MAX_VALUE and Long.MIN_VALUE end keys and adds rows for each
 * spread step between low and high; compressVolumeBars folds rows into buckets; buildPriceList and
 * createPriceFields build the price axis labels. buildResult then copies those labels into the
 * task and derives evenly spaced volume axis labels from the largest volume. The steps share mMap,
 * mHighPrice, mLowPrice, mCurrentPriceItem and mPriceFieldTextPair, so buildPriceList depends on
 * the range set by updatePriceRange.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceVolumeLayout extends PvhDataCalculator {
    protected final static Logger logger = LoggerFactory.getLogger(PriceVolumeLayout.class);
    /**
     * Upper bound on price labels; buildPriceList widens its label step until (count - 1) steps
     * span the price range. Being static and mutable, a change affects every instance.
     */
    public static int mMaxVisiblePriceTextCount = 15;

    /**
     * Number of volume axis labels; buildResult divides by this minus one, so it must be at least
     * 2.
     */
    public static int mVisibleVolumeTextCount = 6;
    /**
     * Row cap; compressVolumeBars merges rows into buckets once mMap holds more than this.
     */
    public static int mMaxVisibleVolumeBarCount = 50;
    private static boolean mDebugLog = AppDebug.isDebuggable();

    protected Long mHighPrice;
    protected BAColorTextField mHighPriceField;
    protected Long mLowPrice;
    protected BAColorTextField mLowPriceField;
    protected FieldLongPair[] mPriceFieldTextPair = null;
    protected PvhRowData mCurrentPriceItem = null;
    /**
     * Candidate volume label steps, ascending across rows and within each row; buildResult takes
     * the first value not below the average step, so the ascending order must be kept.
     */
    protected long[][] VOLUME_STEP = {{10L, 20L, 30L, 40L, 50L, 60L, 80L, 100L, 150L, 200L, 250L},
            {300L, 400L, 500L, 600L, 800L, 1000L, 1500L, 2000L, 2500L},
            {3000L, 4000L, 5000L, 6000L, 8000L, 10000L, 15000L, 20000L, 25000L},
            {30000L, 40000L, 50000L, 60000L, 80000L, 100000L, 150000L, 200000L, 250000L},
            {300000L, 400000L, 500000L, 600000L, 800000L, 1000000L, 1500000L, 2000000L, 2500000L}};

    public PriceVolumeLayout(SymbolKey _lineModel) {
        super(_lineModel);
        mAddBestBidAsk = false;
    }

    /**
     * Adds a row for each price from highPrice down to just above lowPrice, e.g. (1050, 1000, 10)
     * adds 1050, 1040, 1030, 1020, 1010 but not 1000. The step must be positive for the loop to
     * end.
     */
    protected void addPriceRange(Long highPrice, Long lowPrice, Long step) {
        if (mDebugLog) logger.debug("addPriceRange {} {} {}", highPrice, lowPrice, step);
        for (Long price = highPrice; price > lowPrice; price -= step) {
            getOrAddPrice(0, price.toString());
        }
    }

    /**
     * Finds the real high and low keys, trims mMap to them, then fills missing prices between them
     * using the spread band step at each end.
     */
    protected void updatePriceRange() {
        if (mMap.size() == 0) return;
        mLowPrice = (long) 0;
        mHighPrice = (long) 0;
        Long topPrice;
        Long bottomPrice;
        // Keys are ascending, so firstKey is the lowest price and lastKey the highest.
        bottomPrice = mMap.firstKey();
        topPrice = mMap.lastKey();

        mHighPrice = topPrice;
        mLowPrice = bottomPrice;

        // The end keys may be Long.MAX_VALUE or Long.MIN_VALUE sentinels; the nearest real key
        // inside them becomes the range end.
        if (mHighPrice.equals(Long.MAX_VALUE)) {
            mHighPrice = mMap.lowerKey(topPrice);
        }

        if (mLowPrice.equals(Long.MIN_VALUE)) {
            mLowPrice = mMap.higherKey(bottomPrice);
        }
        if (mLowPrice == 0 || mHighPrice == 0)
            return;

        // When a sentinel was skipped, the map is rebuilt with only keys within [mLowPrice,
        // mHighPrice], dropping the sentinel rows.
        if (!mMap.firstKey().equals(mLowPrice) || !mMap.lastKey().equals(mHighPrice)) {
            ConcurrentSkipListMap<Long, PvhRowData> tmpMap = new ConcurrentSkipListMap<>();
            Set<Map.Entry<Long, PvhRowData>> entrySet = mMap.entrySet();
            for (Map.Entry<Long, PvhRowData> info : entrySet) {
                if (info.getKey() <= mHighPrice && info.getKey() >= mLowPrice) {
                    tmpMap.put(info.getKey(), info.getValue());
                }
            }
            mMap = tmpMap;
        }
        // A single row has no gaps to fill and needs no band lookup.
        if (mMap.size() == 1)
            return;

        Double _highPrice = QuoteFormatUtil.scaleDown(mHighPrice, mDp);
        Double _lowPrice = QuoteFormatUtil.scaleDown(mLowPrice, mDp);
        Spread.Band highRule = mSpread.getBand(_highPrice);
        Spread.Band lowRule = mSpread.getBand(_lowPrice);

        if (highRule == null) {
            logger.error("highRule is null {}", mHighPrice);
            return;
        }
        if (lowRule == null) {
            logger.error("lowRule is null {}", mLowPrice);
            return;
        }

        // Band steps are decimal, so they are scaled to the key units, e.g. step 0.05 with mDp 2
        // gives 5.
        Long highStep = (long) (highRule.step * Math.pow(10, mDp));
        Long lowStep = (long) (lowRule.step * Math.pow(10, mDp));

        // With both ends in open-ended bands (max -1) and mDp 4, only the high step is multiplied
        // by 100, e.g. 0.01 becomes 100 and then 10000.
        if (highRule.max == -1 && lowRule.max == -1 && mDp == 4) {
            highStep = (long) (highStep * Math.pow(10, 2));
        }

        // One fill when both ends share a band or the high band starts at 0; otherwise the range
        // is split at the band border, e.g. mDp 2, high 10.50 in a band from 10 with step 0.05 and
        // low 9.80 in a band up to 10 with step 0.01 adds 1050..1005 by 5, then 1000..981 by 1.
        if (highRule.min == 0 || lowRule.min == highRule.min) {
            addPriceRange(mHighPrice, mLowPrice, highStep);
        } else {
            if (_lowPrice < highRule.min) {
                addPriceRange(mHighPrice, Math.round(highRule.min * Math.pow(10, mDp)), highStep);
                addPriceRange(Math.round(lowRule.max * Math.pow(10, mDp)), mLowPrice, lowStep);
            }
        }
    }

    /**
     * Returns true when rows were merged; e.g. 120 rows with a cap of 50 give bucket size
     * ceil(2.4) = 3, leaving 40 rows.
     */
    protected boolean compressVolumeBars() {
        if (mMap.size() <= mMaxVisibleVolumeBarCount)
            return false;

        int bucketSize = (int) Math.ceil(
                (double) mMap.size() / mMaxVisibleVolumeBarCount
        );
        mergeBuckets(bucketSize);
        return true;
    }

    /**
     * Adds two volume strings as doubles and returns Double.toString, so "100" and "50" give
     * "150.0"; a non-numeric input throws NumberFormatException.
     */
    protected String sumVolume(String v1, String v2) {
        Double a = Double.parseDouble(v1);
        Double b = Double.parseDouble(v2);
        String sum = Double.valueOf(a + b).toString();
        if (mDebugLog) logger.debug("mergeVolume {} {} -> {}", v1, v2, sum);
        return sum;
    }

    /**
     * Rebuilds mMap by walking buckets from the highest price down: each bucket keeps its top row
     * and adds into it the six volume fields of up to bucketSize - 1 rows below. With 7 rows and
     * bucketSize 3, row 6 absorbs 5 and 4, row 3 absorbs 2 and 1, and row 0 stays alone, giving 3
     * rows. A merged bucket is marked current when any of its rows has mPriceOrg equal to quote
     * value 48.
     */
    protected void mergeBuckets(int bucketSize) {
        // values() follows ascending key order, so index 0 is the lowest price.
        Collection<PvhRowData> col = mMap.values();
        ArrayList<PvhRowData> volumeList = new ArrayList(col);
        String currentPrice = (String) mSymbolQuote.getValue(48);
        // The rows are copied first because the map is cleared; the kept row objects are mutated
        // in place and put back.
        mMap.clear();
        mCurrentPriceItem = null;

        if (mDebugLog)
            logger.debug("mergeVolumeAndPrice {} {}", volumeList.size(), bucketSize);

        // bucket by bucket from top to low
        for (int index = volumeList.size() - 1; index >= 0; index -= bucketSize) {
            if (mDebugLog)
                logger.debug("mergeVolumeAndPrice at {}", index);
            PvhRowData mergePriceItem = volumeList.get(index);
            if (mergePriceItem.mPriceOrg.equals(currentPrice)) {
                mergePriceItem.mIsCurrentPrice = true;
                mCurrentPriceItem = mergePriceItem;
            }
            // Stops at index 0 or at the bucket's lower edge, whichever comes first, so the lowest
            // bucket may be short.
            for (int subIndex = index - 1; subIndex >= 0 && subIndex > index - bucketSize; --subIndex) {
                PvhRowData removeItem = volumeList.get(subIndex);
                mergePriceItem.mInVolume = sumVolume(mergePriceItem.mInVolume, removeItem.mInVolume);
                mergePriceItem.mOutVolume = sumVolume(mergePriceItem.mOutVolume, removeItem.mOutVolume);
                mergePriceItem.mAvgVolume = sumVolume(mergePriceItem.mAvgVolume, removeItem.mAvgVolume);
                mergePriceItem.mOddInVolume = sumVolume(mergePriceItem.mOddInVolume, removeItem.mOddInVolume);
                mergePriceItem.mOddOutVolume = sumVolume(mergePriceItem.mOddOutVolume, removeItem.mOddOutVolume);
                mergePriceItem.mOddAvgVolume = sumVolume(mergePriceItem.mOddAvgVolume, removeItem.mOddAvgVolume);
                if (removeItem.mPriceOrg.equals(currentPrice)) {
                    mergePriceItem.mIsCurrentPrice = true;
                    mCurrentPriceItem = mergePriceItem;
                }
                if (mDebugLog)
                    logger.debug("mergeVolumeAndPrice merge {} {}", index, subIndex);
            }
            if (mDebugLog)
                logger.debug("mergeVolumeAndPrice merge {} {}", mergePriceItem.mPriceOrg, index);
            // Each merged row stays keyed by its bucket's top price.
            mMap.put(mergePriceItem.mPriceLong, mergePriceItem);
        }
        if (mDebugLog)
            logger.debug("mergeVolumeAndPrice merge result count {} to {}", volumeList.size(), mMap.size());
    }

    @Override
    protected void fillPriceLabels() {
        super.fillPriceLabels();
        if (mMap.size() == 0) {
            return;
        }
    }

    @Override
    protected void computeVolumes() {
        super.computeVolumes();
    }

    protected void buildPriceList() {
        if (mMap.size() == 0) return;

        if (mHighPrice == null || mLowPrice == null || mHighPrice == 0 || mLowPrice == 0)
            return;

        mPriceFieldTextPair = null;

        int volumeCount = mMap.size();
        ArrayList<Long> priceList = new ArrayList<>();
        if (mDebugLog) {
            logger.debug("high price {} low price {}", mHighPrice, mLowPrice);
        }
        if (mMap.size() == 1) {
            priceList.add(mHighPrice);
            createPriceFields(priceList);
            return;
        }
        else {
            Double dPrice = QuoteFormatUtil.scaleDown(mHighPrice, mDp);
            Spread.Band spreadRule = mSpread.getBand(dPrice);
            if (spreadRule == null) {
                logger.error("spreadRule is null {}", mHighPrice);
                return;
            }

            // Label step starts at one band step in key units; for mDp 4 or more it is multiplied
            // by 100 and both ends are floored to it, e.g. step 10000 floors 123456 to 120000.
            long step = (long) (spreadRule.step * Math.pow(10, mDp));

            if (mDp >= 4) {
                step *= 100;
            }
            long maxPriceReal = mHighPrice;
            long minPriceReal = mLowPrice;

            if (mDp >= 4) {
                maxPriceReal = (maxPriceReal / step) * step;
                minPriceReal = (minPriceReal / step) * step;
            }

            long priceRange = maxPriceReal - minPriceReal;

            // smallest multiple of step that covers the range within the visible price labels
            long priceStep = step;
            // Smallest multiple of step whose (count - 1) spans reach the top; e.g. min 1000, max
            // 1300, step 5 and 15 labels: 14 × 20 = 280 falls short, 14 × 25 = 350 covers, so
            // priceStep is 25.
            while ((mMaxVisiblePriceTextCount - 1) * priceStep + minPriceReal < maxPriceReal) {
                priceStep += step;
            }
            if (mDebugLog)
                logger.debug("priceRange {} priceOneStepRule {} priceStep {}",
                        priceRange, step, priceStep);

            // A blank quote value 11 becomes Long.MIN_VALUE so the bottom label falls back to the
            // walked price; any other non-numeric text throws NumberFormatException.
            String responseValue = (String) mSymbolQuote.getValue(11);
            Long ipos = (responseValue.equals("")) ? Long.MIN_VALUE : Long.parseLong(responseValue);

            // The list is built ascending by inserting at the front; with the numbers above it
            // walks 1300, 1275, ..., 1025 and stops at 1000.
            priceList.add(maxPriceReal); //最上面一筆
            while (true) {
                maxPriceReal -= priceStep;
                if (mDebugLog)
                    logger.debug("add price list {}", maxPriceReal);
                if (maxPriceReal <= minPriceReal) {
                    break;
                }
                priceList.add(0, maxPriceReal);
            }

            // The bottom label is the larger of the first walked price at or below the low end and
            // quote value 11.
            priceList.add(0, maxPriceReal >= ipos ? maxPriceReal : ipos); //最下面一筆

            if (mDebugLog)
                logger.debug("volumeCount {} visiblePriceCount {}", volumeCount, priceList.size());
            createPriceFields(priceList);
        }
    }

    /**
     * Builds one coloured label per price, in list order, with a trend against the parsed price
     * and state flags from exact string matches against quote values 8, 9 and 48 in scaled-long
     * form.
     */
    protected void createPriceFields(ArrayList<Long> priceList) {
        if (priceList == null) return;
        if (priceList.size() == 0) return;
        FieldLongPair[] priceFieldTextPairTemp = new FieldLongPair[priceList.size()];
        String mPriceLimitUp = (String) mSymbolQuote.getValue(8);
        String mPriceLimitDown = (String) mSymbolQuote.getValue(9);
        String mRefPrice = (String) mSymbolQuote.getValue(48);

        // with a single price row and no current price, fall back to the reference price
        String responseValue = (String) mSymbolQuote.getValue(6);
        if (QuoteFormatUtil.isBlankValue(responseValue) && priceList.size() == 1) {
            responseValue = mRefPrice;
        }

        Object UpLimitValue = mSymbolQuote.getValue(10);
        Object DownLimitValue = mSymbolQuote.getValue(11);
        boolean noCurrentPrice = QuoteFormatUtil.isBlankValue(responseValue);

        // Unset limits stay at the double extremes; a parse failure is logged and skips the parses
        // after it, so those values keep their defaults.
        double refPrice = 0, limitUp = Double.MAX_VALUE, limitDown = Double.MIN_VALUE;
        try {
            if (!QuoteFormatUtil.isBlankValue((String) UpLimitValue)) {
                limitUp = Double.parseDouble((String) UpLimitValue);
            }
            if (!QuoteFormatUtil.isBlankValue((String) DownLimitValue)) {
                limitDown = Double.parseDouble((String) DownLimitValue);
            }
            if (!noCurrentPrice) {
                refPrice = Double.parseDouble(responseValue);
            }
        } catch (Exception ex) {
            logger.error("{}", ex);
        }

        long realMaxPrice = mHighPrice;
        long realMinPrice = priceList.get(0);

        for (int index = 0; index < priceList.size(); ++index) {
            Long iPrice = priceList.get(index);
            String priceStr = iPrice.toString();
            PriceTrend priceTrend = PriceTrend.PriceEven;
            // Without a price to compare against, every label keeps PriceEven.
            if (!noCurrentPrice) {
                priceTrend = QuoteFormatUtil.getPriceStatus(iPrice.doubleValue(), refPrice, limitUp, limitDown);
            }
            // state flags: 2 = limit up, 4 = limit down, 1 = reference price
            int state;
            // Flags combine by bit, e.g. a price equal to both quote value 8 and the reference
            // gives state 3.
            if (mPriceLimitUp.equals(priceStr)) {
                state = 2;
            } else {
                state = 0;
            }
            if (mPriceLimitDown.equals(priceStr)) {
                state |= 4;
            }
            if (mRefPrice.equals(priceStr)) {
                state |= 1;
            }

            double aPrice = QuoteFormatUtil.scaleDown(iPrice.longValue(), mDp);
            BAColorTextField field = new BAColorTextField(mSpread.formatPrice(aPrice, mSpread.getScale()), priceTrend.getValue(), state);
            priceFieldTextPairTemp[index] = new FieldLongPair(field, iPrice);
        }
        // The field is assigned only after the whole array is filled, so no partly built array is
        // published.
        mPriceFieldTextPair = priceFieldTextPairTemp;
    }

    /**
     * Derives the volume axis: e.g. a largest volume of 2300 with 6 labels gives an average step
     * of 460, the first table value at or above it is 500, and the labels read 0, 500, 1000, 1500,
     * 2000, 2500.
     */
    @Override
    protected PvhTask buildResult() {
        PvhTask task = super.buildResult();
        task.priceFieldList = mPriceFieldTextPair;

        long averageStep = mLargestVolume.divide(
                new BigDecimal(mVisibleVolumeTextCount - 1), RoundingMode.HALF_UP).longValue();
        long volumeStep;
        // pick the first VOLUME_STEP value not below the average step
        if (!mAllTotalVolume.equals(BigDecimal.ZERO)) {
            volumeStep = 0;
            for (int i = 0; i < VOLUME_STEP.length; ++i) {
                for (int j = 0; j < VOLUME_STEP[i].length; ++j) {
                    if (VOLUME_STEP[i][j] >= averageStep) {
                        volumeStep = VOLUME_STEP[i][j];
                        break;
                    }
                }
                if (volumeStep != 0) {
                    break;
                }
            }
            // Above the largest table value, the last row is tried again times ten, a hundred and
            // so on until one of its values covers the average step.
            if (volumeStep == 0) {
                int iMaxLen = VOLUME_STEP.length - 1;
                // E.g. an average step of 4,200,000: the last row times 10 gives 3,000,000,
                // 4,000,000, then 5,000,000, which is chosen.
                for (long scale = 10; volumeStep == 0; scale *= 10) {
                    for (int j = 0; j < VOLUME_STEP[iMaxLen].length; ++j) {
                        if (VOLUME_STEP[iMaxLen][j] * scale >= averageStep) {
                            volumeStep = VOLUME_STEP[iMaxLen][j] * scale;
                            break;
                        }
                    }
                }
            }
        } else {
            // With zero total volume the smallest table step, 10, is used.
            volumeStep = VOLUME_STEP[0][0];
        }

        BigDecimal volumeRecord = new BigDecimal(0);

        task.volumeList = new StringDoublePair[mVisibleVolumeTextCount];
        for (int i = 0; i < mVisibleVolumeTextCount; i++) {
            task.volumeList[i] = new StringDoublePair("", Double.NaN);
        }
        BigDecimal VolumeStepBigDecimal = new BigDecimal(volumeStep);
        // Label i is i × volumeStep, starting from zero.
        for (int i = 0; i < mVisibleVolumeTextCount; i++) {
            String volumeStr = formatVolume(volumeRecord);
            task.volumeList[i] = new StringDoublePair(volumeStr, volumeRecord.doubleValue());
            volumeRecord = volumeRecord.add(VolumeStepBigDecimal);
        }
        return task;
    }

    @Override
    protected void calculate() {
        if (mDebugLog)
            logger.debug("calculate");

        // When prepareData reports nothing to lay out, listeners are still notified, with the
        // earlier state.
        if (!prepareData()) {
            notifyResult();
            return;
        }

        updatePriceRange();
        compressVolumeBars();

        computePriceColors();

        // Within this class only mergeBuckets sets mCurrentPriceItem, so this re-marks the merged
        // current bucket after computePriceColors and does nothing when no merge happened.
        if (mCurrentPriceItem != null) {
            mCurrentPriceItem.mIsCurrentPrice = true;
        }

        fillPriceLabels();

        buildPriceList();

        computeVolumes();
        computeVolumeRatios(mAllTotalVolume);
        notifyResult();
    }
}
