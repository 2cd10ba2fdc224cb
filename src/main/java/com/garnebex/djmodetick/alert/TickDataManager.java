/*
 * Keeps one tick subscription for a symbol through its SymbolKey and pages its ticks into
 * TickRecord objects cached by tick index, colouring prices against the previous close and the
 * up/down limits. setTickID1 must come before requestTick. The first requestTick call references
 * the tick stream and fetches the MarketData; later calls either reference a held but inactive
 * stream again or ask for the history page just before the loaded range. loadTicks takes unknown
 * limits from that MarketData, builds rows from the tick's field ids, runs them through the
 * FeatureChain and stores them in the TreeMap that getTickItems and updateUpDownLimits also use.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.PriceTrend;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.h.model.FeatureChain;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.PreCloseLimits;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;
import com.garnebex.djmodetick.view.simulatetick.OddLotInfo;
import com.garnebex.djmodetick.view.simulatetick.TickRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages tick data subscription and loading.
 */
public class TickDataManager {

    private static final Logger logger = LoggerFactory.getLogger(TickDataManager.class);

    // === 共同變數
    protected boolean mIsTSETypeSymbol;
    protected MarketData mQuote;
    protected QuoteDataType mTickID1;
    /**
     * Set by the first requestTick and cleared by stopTick or releaseTick1; mIsTick1Active records
     * whether it is currently referenced.
     */
    protected Tick mTick1 = null;
    protected DataManager mSymbolService;
    protected SymbolKey mSymbolKey;
    protected Context mContext;
    protected StockDetail mSymbolInfo;
    // Helpers
    protected FeatureChain mTickFeature;
    protected FeatureContext mTickFeatureHelper;
    protected Spread mSpread;

    /**
     * While any of these is INVALID_VALUE, the next updateLimits reads all three from mQuote.
     */
    protected Double mPreClose = DataConstants.INVALID_VALUE, mUpLimit = DataConstants.INVALID_VALUE, mDownLimit = DataConstants.INVALID_VALUE;
    // 上次更新時漲跌停價是否改變
    protected boolean mIsUpDownLimitChange = false;
    /**
     * True when the latest requestTick created the subscription, false when it resubscribed or
     * asked for history.
     */
    protected boolean mIsFirstQuery = true;
    // 紀錄當前tick1是否已經訂閱
    protected boolean mIsTick1Active = false;
    // Data
    TreeMap<Integer, TickRecord> mRequstTickListData;
    /**
     * Last history range requested, kept so that an identical request is not sent twice.
     */
    protected Pair2<Integer/*from*/, Integer /*to*/> mTickHistQueryRange;
    /**
     * Tick field ids copied from mTick1; record columns follow this order.
     */
    private int[] mFieldIDs;

    /**
     * stockDetail must be non-null because initHelpers reads its spread type, precision and market
     * type during construction.
     */
    TickDataManager(Context context, DataManager symbolService, SymbolKey symbolKey, StockDetail stockDetail) {

        this.mRequstTickListData = new TreeMap<>();
        this.mSymbolService = symbolService;
        this.mSymbolKey = symbolKey;
        this.mContext = context;
        this.mSymbolInfo = stockDetail;
        mTickFeature = new FeatureChain(mContext);
        initHelpers();
    }

    /**
     * Unreferences and releases the tick before the quote, then runs the subclass hook; loadTicks
     * recreates the nulled cache if it is called later.
     */
    public void release() {
        releaseTick1();
        releaseQuote();
        onRelease();
        if (mRequstTickListData != null) {
            mRequstTickListData.clear();
            mRequstTickListData = null;
        }
    }

    public void setTickID1(QuoteDataType id) {
        this.mTickID1 = id;
    }

    public boolean isFirstQuery() {
        return mIsFirstQuery;
    }

    public void requestTick(int pageSize) {
        // With no tick held, this subscribes with pageSize and fetches the quote once; with a tick
        // held, it either references it again or requests the earlier history page.
        if (mTick1 == null) {
            if (!mIsTick1Active) {
                mSymbolKey.refTick(mTickID1, pageSize);
                mTick1 = mSymbolKey.getTick(mTickID1);
                mIsTick1Active = true;
            }
            if (mQuote == null) {
                mQuote = mSymbolKey.getMarketData();
            }
            mIsFirstQuery = true;
        } else {
            mIsFirstQuery = false;
            if (!mIsTick1Active) {//之前的tick已被删除，需要重新订阅范围
                subscribeTick(pageSize);
            } else {
                refreshTickRange(mTick1, pageSize);
            }
        }
    }

    /**
     * Applies only to the current tick type, and does nothing until requestTick has set mTick1.
     */
    public void updateTickRange(QuoteDataType id, int start, int count) {
        if (id != mTickID1) {
            return;
        }
        if (mTick1 != null) {
            mSymbolKey.updateTick(mTick1, start, count);
        }
    }

    public boolean updateUpDownLimits(String preClose, String upLimit, String downLimit) {
        boolean ret = false;
        Double preCloseDouble = DataConstants.INVALID_VALUE,
                upLimitDouble = DataConstants.INVALID_VALUE,
                downLimitDouble = DataConstants.INVALID_VALUE;
        // All three strings must parse; on NumberFormatException nothing is stored and false is
        // returned.
        try {
            preCloseDouble = Double.parseDouble(preClose);
            upLimitDouble = Double.parseDouble(upLimit);
            downLimitDouble = Double.parseDouble(downLimit);
            ret = true;
        } catch (NumberFormatException e) {
        }
        mIsUpDownLimitChange = false;
        // Only a new up or down limit counts, so a changed previous close alone is ignored; on a
        // change all three values are stored and every cached ask, bid and price is recoloured.
        // The flag is reset on each call, so it reflects only this call.
        if (ret && (!mUpLimit.equals(upLimitDouble) || !mDownLimit.equals(downLimitDouble))) {
            mIsUpDownLimitChange = true;
            mPreClose = preCloseDouble;
            mUpLimit = upLimitDouble;
            mDownLimit = downLimitDouble;
            for (TickRecord tr : mRequstTickListData.values()) {
                colorizeField(tr.getAsk(), preCloseDouble, upLimitDouble, downLimitDouble);
                colorizeField(tr.getBid(), preCloseDouble, upLimitDouble, downLimitDouble);
                colorizeField(tr.getPrice(), preCloseDouble, upLimitDouble, downLimitDouble);
            }
        }
        return mIsUpDownLimitChange;
    }

    /**
     * Returns a copy in ascending tick index order, or null after release.
     */
    public List<TickRecord> getTickItems() {
        if (mRequstTickListData != null) {
            return new ArrayList<>(mRequstTickListData.values());
        }
        return null;
    }

    /**
     * @param pc    昨收
     * @param lu    漲停
     * @param ld    跌停
     */
    private void colorizeField(ColorTextField field, double pc, double lu, double ld) {
        // A field whose text is not a number keeps its colour; otherwise its colour comes from the
        // PriceTrend that QuoteFormatUtil.getPriceStatus gives for that price against pc, lu and
        // ld.
        if (field == null) {
            return;
        }
        boolean vld = false;
        double df = 0.0;
        try {
            df = Double.parseDouble(field.value);
            vld = true;
        } catch (NumberFormatException e) {
        }
        if (vld) {
            PriceTrend pt = QuoteFormatUtil.getPriceStatus(df, pc, lu, ld);
            field.setValueColor(field.value, pt.getColor());
        }
    }

    // ========================================================== II. Tick Data

    /**
     * 刷新商品報價
     */
    public void onSymbolEvent(Object qt) {
        // qt must be a String symbol; the quote is refreshed only for a matching symbol and only
        // while mQuote is held.
        String symbol = (String) qt;
        if (mSymbolKey != null && mSymbolKey.matchesSymbol(symbol) && mQuote != null) {
            mSymbolKey.updateQuote(mQuote);
        }
    }

    /**
     * These three report 0, -1 and -1 when no tick is held.
     */
    public int getTickCount() {
        return mTick1 != null ? mTick1.getCount() : 0;
    }

    public int getTickStart() {
        return mTick1 != null ? mTick1.getStart() : -1;
    }

    public int getTickEnd() {
        return mTick1 != null ? mTick1.getEnd() : -1;
    }

    /**
     * 生成Tick項目
     */
    public List<TickRecord> loadTicks(int start, int count) {
        // Returns every cached record, not just this batch, in ascending index order. Each record
        // is stored under its tick index, so an overlapping range replaces older records. With no
        // tick held, the cache is returned unchanged.
        if (mRequstTickListData == null) {
            mRequstTickListData = new TreeMap<>();
        }
        if (mTick1 != null) {
            // Limits must be ready first, because the feature chain receives them through
            // mTickFeatureHelper.
            updateLimits();
            if (mFieldIDs == null) {
                initFieldIds();
            }
            TickData tick = buildTickRecords(start, count);
            TickRow[] elements = tick.getData();
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] != null) {
                    int key = elements[i].getIndex();
                    QuoteData quoteData = mTick1.getQuoteData(key);
                    if (elements[i] != null) {
                        TickRecord item = new TickRecord(mSymbolInfo, key, quoteData,
                                elements[i].getFeatureData(), elements[i].getValues(), mFieldIDs);
                        item.setTickType(mTickID1);
                        mRequstTickListData.put(key, item);
                    }
                }
            }
        }
        return new ArrayList<>(mRequstTickListData.values());
    }

    private void initHelpers() {
        // Spread for the symbol's spread type and precision from the shared SpreadTable;
        // updateLimits also uses it to format limit prices.
        Spread spreadSet = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable))
                .getSpread(mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision());
        mSpread = spreadSet;
        mTickFeatureHelper = new FeatureContext(spreadSet, mSymbolInfo.getPrecision(), mSymbolInfo.getMarketType(),
                0, null, QuoteFormatUtil.isTwFutureLevelOne(mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType()));
    }

    /**
     * 停止tick
     */
    public void stopTick() {
        // Unreferences only, without releaseTick; like releaseTick1 it clears mTick1, so the next
        // requestTick subscribes anew.
        if (mSymbolKey != null && mTick1 != null && mIsTick1Active) {
            mSymbolKey.unrefTick(mTick1.getTickId());
            mTick1 = null;
            mIsTick1Active = false;
        }
    }

    /**
     * 據MarketData拷貝OddLotInfo
     */
    public OddLotInfo createSnapshot() {
        // Uses mQuote as it currently is, which is null before requestTick and after releaseQuote.
        return new OddLotInfo(mQuote, mSymbolInfo);
    }

    /**
     * 重新訂閱Tick1
     */
    public void subscribeTick(int pagerSize) {
        // Acts only on a held but inactive tick, referencing it again by its id.
        if (mSymbolKey != null && mTick1 != null && !mIsTick1Active) {
            mSymbolKey.refTick(mTick1.getTickId(), pagerSize);
            mIsTick1Active = true;
        }
    }

    /**
     * 載入目前起點之前的Tick範圍
     */
    private void refreshTickRange(Tick tick, int count) {
        // Requests the page just before the earliest loaded tick, clamped at index 1: start 101
        // with count 50 asks for 50 to 100, and start 30 asks for 1 to 29.
        int lastIndex = tick.getStart();
        if (lastIndex == 1) {
            return;
        }
        int endIndex = lastIndex - 1;
        int startIndex = endIndex - count;
        if (startIndex < 1) {
            startIndex = 1;
        }
        if (mTickHistQueryRange == null || mTickHistQueryRange.first != startIndex || mTickHistQueryRange.second != endIndex) {
            mTickHistQueryRange = new Pair2<>(startIndex, endIndex);
            mSymbolKey.requestTickHistory(tick, startIndex, endIndex);
        }
    }

    /**
     * 判斷是否TSE類型商品
     */
    public boolean isTSEType() {
        int verCode = mSymbolInfo.getMarketType().getVersionCode();
        return verCode == 2 || verCode == 3 || verCode == 4 || verCode == 15;
    }

    // ---------------------------------------------------------- Utils

    private boolean needsLimitUpdate() {
        // True after a limit change or while any limit is still unset.
        return mIsUpDownLimitChange || mPreClose == DataConstants.INVALID_VALUE ||
                mUpLimit == DataConstants.INVALID_VALUE || mDownLimit == DataConstants.INVALID_VALUE;
    }

    private void updateLimits() {
        if (!needsLimitUpdate()) {
            return;
        }

        // Limits are read only while some are unset, so mQuote must be held: values at keys 6, 10
        // and 11 are scaled to the symbol's precision, formatted by the spread and parsed back to
        // doubles. After updateUpDownLimits, the stored limits are only passed on.
        if (mPreClose == DataConstants.INVALID_VALUE || mUpLimit == DataConstants.INVALID_VALUE || mDownLimit == DataConstants.INVALID_VALUE) {
            int d = mSymbolInfo.getPrecision();
            BigDecimal pc = QuoteFormatUtil.toScaledDecimal((String) mQuote.getValue(6), d);
            mPreClose = Double.parseDouble(mSpread.formatPrice(pc.doubleValue(), d));
            BigDecimal upLimir = QuoteFormatUtil.toScaledDecimal((String) mQuote.getValue(10), d);
            mUpLimit = Double.parseDouble(mSpread.formatPrice(upLimir.doubleValue(), d));
            BigDecimal downLimit = QuoteFormatUtil.toScaledDecimal((String) mQuote.getValue(11), d);
            mDownLimit = Double.parseDouble(mSpread.formatPrice(downLimit.doubleValue(), d));
        }
        // Pushed on every needed update so that the feature chain sees the current limits.
        mTickFeatureHelper.setPreCloseInfo(new PreCloseLimits(mPreClose, mUpLimit, mDownLimit));
        if (!isTSEType()) {
            mIsTSETypeSymbol = false;
        } else {
            mIsTSETypeSymbol = true;
        }
    }

    /**
     * 释放Tick1
     */
    public void releaseTick1() {
        if (mSymbolKey != null && mTick1 != null) {
            mSymbolKey.unrefTick(mTick1.getTickId());
            mSymbolKey.releaseTick(mTick1);
            mTick1 = null;
            mIsTick1Active = false;
        }
    }

    /**
     * 释放Quote
     */
    public void releaseQuote() {
        if (mSymbolKey != null && mQuote != null) {
            mSymbolKey.releaseQuote(mQuote);
            mQuote = null;
        }
    }

    /**
     * Empty hook that release runs after the tick and quote are released; subclasses can override
     * it.
     */
    protected void onRelease() {
    }

    /**
     * Clearing the cache together with the limits makes the next loadTicks read the limits again
     * and rebuild every record.
     */
    public void resetLimits() {
        mPreClose = DataConstants.INVALID_VALUE;
        mDownLimit = DataConstants.INVALID_VALUE;
        mUpLimit = DataConstants.INVALID_VALUE;
        if (mRequstTickListData != null) {
            mRequstTickListData.clear();
        }
    }

    private void initFieldIds() {
        // Column j of every row holds the value for mFieldIDs[j].
        mFieldIDs = new int[mTick1.getFieldIds().size()];
        for (int i = 0; i < mFieldIDs.length; i++) {
            mFieldIDs[i] = mTick1.getFieldIds().get(i);
        }
    }

    // rows with a missing or blank field are skipped
    private TickData buildTickRecords(int start, int count) {
        List<TickRow> tmpData = new ArrayList<>();
        // For TSE types, the helper gets a map of tick index to price text for records already
        // cached, before this batch is added.
        if (isTSEType()) {
            mTickFeatureHelper.setDataMap(collectTickValues());
        }
        // The end is inclusive: start 10 with count 5 covers ticks 10 to 14.
        int tickEndIndex = start + count - 1;
        if (mFieldIDs.length <= 0) {
            initFieldIds();
        }
        for (int i = start; i <= tickEndIndex; i++) {
            String[] record = new String[mFieldIDs.length];
            boolean stop = false;
            QuoteData data = mTick1.getQuoteData(i);
            if ((data == null)) {
                continue;
            }
            for (int j = 0; j < mFieldIDs.length; j++) {
                Object obj = data.getValue(mFieldIDs[j]);
                // One null or blank field drops the whole row, so the returned indexes can have
                // gaps.
                if (obj == null || QuoteFormatUtil.isBlankValue(obj.toString())) {
                    stop = true;
                    break;
                }
                record[j] = data.getValue(mFieldIDs[j]).toString();
            }
            if (!stop) {
                tmpData.add(new TickRow(i, record));
            }
        }
        TickData tick = new TickData(mSymbolInfo.getCode(), mTick1.getTDate().get1(), mTickID1.getVersionCode(),
                mFieldIDs, tmpData.toArray(new TickRow[0]));
        // Exceptions from the feature chain are swallowed, and the rows are returned with whatever
        // feature data was set.
        try {
            mTickFeature.execute(tick, mTickFeatureHelper);
        } catch (Exception ignored) {
        }
        return tick;
    }

    private TreeMap<Integer, String> collectTickValues() {
        TreeMap<Integer, String> okTickData = new TreeMap<>();
        // Takes each cached record's price text as it is shown, keyed by tick index.
        for (Integer key : mRequstTickListData.keySet()) {
            okTickData.put(key, mRequstTickListData.get(key).getPrice().value);
        }
        return okTickData;
    }
}
