/*
 * Turns one instrument's raw quote values and static details into display text for a quote header
 * table. fillQuote clears the table, writes the name, code, change, note and start-day fields from
 * the StockDetail, then builds a SparseArray of strings from the MarketData through a fixed chain
 * of fill methods, most of which also write the matching Field directly. The array is then copied
 * into the table's QuoteValue holders. A feature chain post-processes the table, and an index
 * field and an up/down sign field are attached, both taking their color from field 48. Spread and
 * price-diff state are set once in init, while the pre-market flag and the intrinsic-value cache
 * change on every fill.
 */
package com.garnebex.djcoretrade.calculate;

import android.util.SparseArray;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.field.BidAskField;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineColorTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.UpDownSignField;
import com.garnebex.djcore.util.DjHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteHeaderFiller {
    private static final Logger logger = LoggerFactory.getLogger(QuoteHeaderFiller.class);

    // ===== 常量 / 靜態對照表 =====
    protected static final BigDecimal HUNDRED  = new BigDecimal("100");
    protected static final BigDecimal THOUSAND = new BigDecimal("1000");

    /**
     * Parallel to reCountHeaderDefaultFields: fillCountFields reads both at the same index i, so
     * the two arrays must keep the same length (24 today) and order. This one is public, static
     * and not final, so a change here affects every instance.
     */
    public static int[] reCountHeaderFieldIDs = {
            39998,
            48, 49, 50, 6, 7, 8,
            9, 10, 11, 226, 227, 228,
            468, 39, 848, 30022, 850, 851, 852, 853, 854, 866, 181};

    /**
     * These ids are formatted like the count ids but are always backed by a BidAskField, and their
     * max sentinel is shown as MARKET_PRICE_STR.
     */
    public static final int[] reCountHeaderBidAskFields = {
            6006, 6007
    };

    /**
     * Values for these ids go through applyDecimalScale with the symbol precision rather than the
     * spread-aware formatter, and are shown in a ColorTextField.
     */
    public static final int[] reSizeHeaderFieldType2 = {77};

    /**
     * These 40 ids are read through calcreSizeHeaderBidAskFields by fillBidAskSizeFields, and
     * every one gets a BidAskField.
     */
    public static final int[] reSizeHeaderBidAskFields = {
            17,
            18,
            19,
            20,
            21,
            27,
            28,
            29,
            30,
            31,
            231,
            232,
            233,
            234,
            235,
            241,
            242,
            243,
            244,
            245,
            827,
            828,
            829,
            830,
            831,
            837,
            838,
            839,
            840,
            841,
            670,
            671,
            672,
            673,
            674,
            680,
            681,
            682,
            683,
            684
    };

    protected boolean isFillDataFromSymbolInfo;

    // ===== 依賴 =====
    protected DefaultFeatureChain mQuoteFeature;

    // ===== 狀態 =====
    protected Spread mSpread;

    /**
     * Resolved from AppObjectStore in a field initializer, which runs before any constructor body,
     * so the spread table must already be registered when a filler is built. If the store returns
     * null, loadSpreadInfo fails with a NullPointerException.
     */
    protected final SpreadTable SpreadTableConfig = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);

    // 與 reCountHeaderFieldIDs 依索引一一對應的預設欄位型別
    protected Field[] reCountHeaderDefaultFields = new Field[] {
            new PriceField(),
            new PriceField(),
            new ColorTextField(),
            new ColorTextField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new TextField(),
            new TextField(),
            new ColorTextField(),
            new ColorTextField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new PriceField(),
            new TextField(),
            new TextField(),
            new PriceField(),
            new TextField()

    };

    /**
     * This id is handled by fillSizeFields3 and is also read by fillIntrinsicValue. It also
     * appears in reSizeHeaderForFuture, and because fillFutureFields runs later, its raw value
     * replaces what fillSizeFields3 stored.
     */
    protected int[] reSizeHeaderFieldType3 = new int[]{
            6012
    };
    /**
     * This holds the same array object as the static table, not a copy. Reassigning it changes
     * only this instance's list, but writing into its elements changes the shared static array.
     */
    protected int[] calcreSizeHeaderBidAskFields = reSizeHeaderBidAskFields;
    protected int[] reSizeHeaderForFuture = new int[]{
            6012
    };

    /**
     * Ids formatted to two decimals by fillChangeFields, each of which also feeds the sign-flipped
     * field 30011.
     */
    protected int[] formatHeaderByDP = new int[]{
            6011
    };
    /**
     * Set in init from the symbol's market and sub type. When true, zero values in the count, size
     * and bid/ask fills go through the formatter instead of getting volumeText placeholder text.
     */
    protected boolean mIsPriceDiff = false;
    /**
     * Refreshed from the settle flag at the start of each buildHeaderValues. While true, it blocks
     * the intrinsic-value recomputation.
     */
    protected boolean mIsPreMarket = false;

    /**
     * Holds the last raw intrinsic value seen, so an unchanged input skips all the work. It starts
     * empty.
     */
    protected String  m_sIntrinsicValue = "";
    /**
     * Decimal count of the cached value. -1 means nothing has been computed yet, so the first
     * qualifying value always differs from it.
     */
    protected int     mIntrinsicDP = -1;

    protected MarketData mSymbolQuote;
    /**
     * init accepts null here, but fillQuote and fillSymbolFields call its getters directly, so
     * filling requires it to be set.
     */
    protected StockDetail mSymbolInfo;

    // 預設建構
    protected QuoteHeaderFiller() { }

    // ===== 對外主要入口 =====
    public QuoteHeaderFiller(MarketData symbolQuote, StockDetail symbolInfo) {
        mSymbolQuote = symbolQuote;
        mSymbolInfo  = symbolInfo;
        // init must run after both fields are assigned because it reads mSymbolInfo. The protected
        // no-arg constructor skips init and leaves mQuoteFeature null, and in that case fillQuote
        // only logs and returns.
        init();
    }

    protected void init() {
        // Without a market type there is no spread lookup: the spread is cleared and price-diff
        // mode is off, so every fill takes its non-price-diff branches.
        if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
            this.loadSpreadInfo();
        }else{
            mSpread = null;
            mIsPriceDiff = false;
        }
        // A chain already set by a subclass is kept; otherwise a default chain is created.
        if (mQuoteFeature == null) {
            mQuoteFeature = new DefaultFeatureChain();
        }
    }


    protected void loadSpreadInfo() {
        /*
         * 讀取 Spread 資料
         */
        mSpread = SpreadTableConfig.getSpread(mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision());
        // Price-diff mode applies only to what QuoteFormatUtil judges a level-one TW future, and
        // it changes how zero values are rendered.
        mIsPriceDiff = QuoteFormatUtil.isTwFutureLevelOne(mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType());
    }

    protected void fillQuote(SymbolQuoteTable symbolQuoteTable) {
        if (mQuoteFeature == null) {
            logger.error("mQuoteFeature is null");
            return;
        }

        // Runs before any fill so each update starts from a cleared table. Each later step reuses
        // a Field when getField2 returns one and creates it otherwise.
        symbolQuoteTable.clearFields();
        fillSymbolFields(symbolQuoteTable);

        // 先把 header 的文字集合起來，再寫入資料模型
        SparseArray<String> values = buildHeaderValues(symbolQuoteTable);
        // Holders are updated only after every fill method has run, so when two methods write the
        // same id (6012), the later method's value is the one copied.
        applyToFields(values, symbolQuoteTable);
        // The array is local to this call, so clearing it just drops the entries once they have
        // been copied.
        values.clear();

        // 最後執行特徵作業
        try {
            // Features run after the header values are in place and see the current spread,
            // price-diff and pre-market flags. Any exception is logged, and the rest of the fill
            // still runs.
            FeatureContext featureContext = new FeatureContext(mSpread, mIsPriceDiff,  mIsPreMarket, mSymbolInfo);
            mQuoteFeature.processAll(symbolQuoteTable, featureContext);
        } catch (Exception ex) {
            logger.error("doFeature error {}", ex);
        }

        symbolQuoteTable.getField2(999);
        // The index field at 999 is rebuilt on every fill from the symbol's code, market type
        // version code, sub type and market.
        SymbolIdxDefField symbolIdx = new SymbolIdxDefField();
        symbolIdx.symbolID = mSymbolInfo.getCode();
        symbolIdx.value = mSymbolInfo.getCode();
        symbolIdx.st = mSymbolInfo.getMarketType().getVersionCode();
        symbolIdx.sst = mSymbolInfo.getSubSymbolType();
        symbolIdx.exchID = mSymbolInfo.getMarket();
        symbolQuoteTable.setField(999, symbolIdx);
        // The tick index comes from layout value 133 as a string. When DjHelper reports it null or
        // empty, 0 is kept; any other text must parse as an int, or Integer.valueOf throws
        // NumberFormatException out of fillQuote.
        String sTickIdx = (String) symbolQuoteTable.getLayout().getValue(133);
        int nTickIdx = 0;

        if (!DjHelper.isNullOrEmpty(sTickIdx)) {
            nTickIdx = Integer.valueOf(sTickIdx);
        }
        // Color is read from field 48 after the features ran, so any color a feature set there is
        // what the index and up/down fields show. Without field 48, the index color stays at its
        // default.
        Field priceCell = symbolQuoteTable.getField2(48);
        if (priceCell != null) {
            symbolIdx.color = priceCell.color;
        }
        // getState yields 0 when the symbol has a market type and -2 when it does not.
        symbolIdx.state = getState(mSymbolInfo);
        symbolIdx.tickIdx = nTickIdx;

        // The up/down sign field is created only when absent and gets the code only at creation.
        // Its color follows the index color on every fill.
        Field upDownCell = symbolQuoteTable.getField2(99999);
        if (upDownCell == null) {
            upDownCell = new UpDownSignField();
            symbolQuoteTable.setField(99999, upDownCell);
            upDownCell.value = mSymbolInfo.getCode();
        }
        upDownCell.color = symbolIdx.color;
    }

    public void update(SymbolQuoteTable model) {
        // Public entry point that simply runs fillQuote on the given table.
        fillQuote(model);
    }

    // ========= 子類可選覆蓋 =========

    public void fillSymbolFields(SymbolQuoteTable model) {
        // Each block below mirrors one value into both the QuoteValue holder and the Field of the
        // same id, creating the Field with a fixed type when it is absent.
        String symbolName = mSymbolInfo.getName();
        QuoteValue holder = model.ensureQuoteField(2);
        // For special codes the primary name replaces the regular name, and a null or empty
        // primary name falls back to the display name.
        boolean isSpecail = QuoteFormatUtil.isSpecialStockCode(mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType());

        if (isSpecail) {
            symbolName = mSymbolInfo.getPrimaryName();
            if(symbolName == null || symbolName.isEmpty())symbolName = mSymbolInfo.getDisplayName();
        }

        holder.setFieldValue(symbolName);
        Field symbolCell = model.getField2(2);
        if(symbolCell == null) {
            symbolCell = new MultipleLineColorTextField();
            model.setField(2, symbolCell);
        }
        symbolCell.value = symbolName;

        holder = model.ensureQuoteField(1);
        holder.setFieldValue(mSymbolInfo.getCode());
        symbolCell = model.getField2(1);
        if(symbolCell == null) {
            symbolCell = new TextField();
            model.setField(1, symbolCell);
        }
        symbolCell.value = mSymbolInfo.getCode();

        holder = model.ensureQuoteField(207);
        holder.setFieldValue(mSymbolInfo.getChangeText());
        symbolCell = model.getField2(207);
        if(symbolCell == null) {
            symbolCell = new ColorTextField();
            model.setField(207, symbolCell);
        }
        symbolCell.value = mSymbolInfo.getChangeText();

        holder = model.ensureQuoteField(210);
        // String.valueOf gives the plain Java text of the percent and change values, with no
        // rounding, sign or precision applied.
        holder.setFieldValue(String.valueOf(mSymbolInfo.getPercent()));
        symbolCell = model.getField2(210);
        if(symbolCell == null) {
            symbolCell = new ColorTextField();
            model.setField(210, symbolCell);
        }
        symbolCell.value = String.valueOf(mSymbolInfo.getPercent());

        holder = model.ensureQuoteField(208);
        holder.setFieldValue(mSymbolInfo.getNote());
        symbolCell = model.getField2(208);
        if(symbolCell == null) {
            symbolCell = new TextField();
            model.setField(208, symbolCell);
        }
        symbolCell.value = mSymbolInfo.getNote();

        holder = model.ensureQuoteField(209);
        holder.setFieldValue(String.valueOf(mSymbolInfo.getChange()));
        symbolCell = model.getField2(209);
        if(symbolCell == null) {
            symbolCell = new TextField();
            model.setField(209, symbolCell);
        }
        // Here the field copies back the holder's value rather than converting the change again.
        symbolCell.value = holder.getFieldValue();

        holder = model.ensureQuoteField(254);
        // The start date is converted by QuoteFormatUtil.getDaysFromStart, and holder and field
        // share that text.
        holder.setFieldValue(QuoteFormatUtil.getDaysFromStart(mSymbolInfo.getStartDate()));
        symbolCell = model.getField2(254);
        if(symbolCell == null) {
            symbolCell = new TextField();
            model.setField(254, symbolCell);
        }
        symbolCell.value = holder.getFieldValue();
    }

    /**
     * The first two checks cover every case, so this method only ever returns 0 when halted and -2
     * otherwise. The isValid branch and the final return are never reached.
     */
    private int getState(StockDetail symbolInfo){
        if(symbolInfo.hasMarketType()){
            return 0;
        }
        if(!symbolInfo.hasMarketType()){
            return -2;
        }
        if(!symbolInfo.isValid()){
            return -1;
        }
        return 0;
    }

    // ============== 私有：構建 header 值集合 ==============
    private SparseArray<String> buildHeaderValues(SymbolQuoteTable model) {
        // Must run first, because fillIntrinsicValue reads mIsPreMarket.
        updatePreMarket();
        SparseArray<String> buffer = new SparseArray<>();

        // fillIntrinsicValue puts 151 into the buffer only when it recomputes; on other passes the
        // buffer has no 151 entry.
        fillIntrinsicValue(buffer, model);
        fillChangeFields(buffer, model);
        fillCountFields(buffer, model);
        fillSizeFields2(buffer, model);
        fillSizeFields3(buffer, model);
        fillBidAskSizeFields(buffer, model);
        // Runs last, so its raw 6012 value overrides the one fillSizeFields3 wrote, in both the
        // buffer and the field.
        fillFutureFields(buffer, model);
        return buffer;
    }

    private void updatePreMarket() {
        SettleState ss = mSymbolQuote.getSettleFlag();
        // A missing settle flag counts as not pre-market.
        mIsPreMarket = (ss == null) ? false : ss.isPreMarket();
    }

    /* ======= 內在價值 ======= */
    private void fillIntrinsicValue(SparseArray<String> buf, SymbolQuoteTable model) {
        // Nothing happens for a blank value, or when the raw text equals the cached one.
        String raw = (String) mSymbolQuote.getValue(6012);
        if (!QuoteFormatUtil.isBlankValue(raw)) {
            if (raw.equals(m_sIntrinsicValue))
                return;
            // Only TW options outside pre-market recompute. The cache is updated before the
            // decimal check, so a new value with the same number of decimals is remembered but
            // does not refresh field 151.
            if (QuoteFormatUtil.isTwOption(mSymbolInfo.getMarketType()) && !mIsPreMarket) {
                m_sIntrinsicValue = raw;
                int tmpDP = m_sIntrinsicValue.lastIndexOf(".");
                // Decimals are counted from the text: raw "12.345" gives lastIndexOf 2 and length
                // 6, so 6 - 2 - 1 = 3. A value with no dot gives 0.
                int newDP = (tmpDP == -1) ? 0 : m_sIntrinsicValue.length() - tmpDP - 1;
                if(newDP == mIntrinsicDP) return;
                mIntrinsicDP = newDP;
                String underlyingRaw = (String) mSymbolQuote.getValue(151);
                if (QuoteFormatUtil.isBlankValue(underlyingRaw)) return;
                // The underlying value is divided by 100 and cut to that many decimals with FLOOR:
                // "1234567" with 3 decimals gives 12345.670. A non-numeric string makes the
                // BigDecimal constructor throw NumberFormatException.
                String val = new BigDecimal(underlyingRaw).divide(HUNDRED, mIntrinsicDP, RoundingMode.FLOOR).toString();

                // Id 151 goes into the buffer for its holder and straight into the field, reusing
                // the field or creating a TextField.
                buf.put(151, val);
                Field underlyingCell = model.getField2(151);
                if (underlyingCell == null) {
                    model.setField(151, new TextField(val));
                } else {
                    underlyingCell.value = val;
                }
            }
        }
    }

    /* ======= 計數欄位 ======= */
    private void fillCountFields(SparseArray<String> buf, SymbolQuoteTable model) {
        // reCountHeaderFieldIDs
        for (int i = 0; i < reCountHeaderFieldIDs.length; i++) {
            int id = reCountHeaderFieldIDs[i];
            // The default field at the same index only supplies the type for a new instance,
            // through newInstance.
            Field def = reCountHeaderDefaultFields[i];

            // These ids get no isBlankValue check, so getValue must return a String for each one,
            // because raw is dereferenced right away.
            String raw = (String) mSymbolQuote.getValue(id);
            boolean zero = raw.equals("0");
            boolean blank = raw.isEmpty();

            // A zero in price-diff mode goes through the spread-aware formatter like any price.
            // Any other zero or empty value gets the placeholder text that volumeText returns for
            // that id.
            if (zero || blank) {
                if (mIsPriceDiff && zero) {
                    QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                    String v = buf.get(id);
                    // putFormattedValue writes into the buffer itself, so the result is read back
                    // from it. When nothing was stored for the id, the field is left as it is.
                    if (v != null) {
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = def.newInstance();
                            model.setField(id, f);
                        }
                        f.value = v;

                    }
                } else if (id == 468 && blank) {
                    String v = QuoteFormatUtil.volumeText(id);
                    buf.put(id, v);
                    Field f = model.getField2(id);
                    if (f == null){
                        f = def.newInstance();
                        model.setField(id, f);
                    }
                    f.value = v;
                } else if (zero || blank) {
                    String v = QuoteFormatUtil.volumeText(id);
                    buf.put(id, v);
                    Field f = model.getField2(id);
                    if (f == null){
                        f = def.newInstance();
                        model.setField(id, f);
                    }
                    f.value = v;
                }
            } else {
                // A raw value that isMinSentinel accepts gets neither a buffer entry nor a field
                // write in this pass.
                if (QuoteFormatUtil.isMinSentinel(raw)) {
                    // 最小值標記不處理
                } else {
                    QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                    String v = buf.get(id);
                    if (v != null) {
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = def.newInstance();
                            model.setField(id, f);
                        }
                        f.value = v;
                    }
                }
            }
        }

        // reCountHeaderBidAskFields
        for (int id : reCountHeaderBidAskFields) {
            String raw = (String) mSymbolQuote.getValue(id);

            // Here the blank check comes first: a value isBlankValue treats as blank gets the
            // placeholder and skips the rest of the loop body.
            if (QuoteFormatUtil.isBlankValue(raw)) {
                String v = QuoteFormatUtil.volumeText(id);
                buf.put(id, v);
                Field f = model.getField2(id);
                if (f == null) {
                    f = new BidAskField();
                    model.setField(id, f);
                }
                f.value = v;
                continue;
            }

            boolean zero = raw.equals("0");
            boolean blank = raw.isEmpty();
            boolean maxToMarket = QuoteFormatUtil.isMaxSentinel(raw);

            if (zero || blank) {
                if (mIsPriceDiff && zero) {
                    QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                    String v = buf.get(id);
                    if (v != null) {
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = new BidAskField();
                            model.setField(id, f);
                        }
                        f.value = v;
                    }
                } else if (zero || blank) {
                    String v = QuoteFormatUtil.volumeText(id);
                    buf.put(id, v);
                    Field f = model.getField2(id);
                    if (f == null) {
                        f = new BidAskField();
                        model.setField(id, f);
                    }
                    f.value = v;
                }
            } else {
                // The max sentinel is shown as QuoteFormatUtil.MARKET_PRICE_STR instead of a
                // number.
                if (maxToMarket) {
                    buf.put(id, QuoteFormatUtil.MARKET_PRICE_STR);
                    Field f = model.getField2(id);
                    if (f == null) {
                        f = new BidAskField();
                        model.setField(id, f);
                    }
                    f.value = QuoteFormatUtil.MARKET_PRICE_STR;
                } else {
                    if (mIsPriceDiff && maxToMarket) {
                        if (mIsPriceDiff && maxToMarket) {
                            buf.remove(id);
                            model.removeField(id);
                        }
                    } else {
                        // Other values go through the spread-aware formatter with the symbol
                        // precision and are read back from the buffer, as in the count loop.
                        QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                        String v = buf.get(id);
                        if (v != null) {
                            Field f = model.getField2(id);
                            if (f == null) {
                                f = new BidAskField();
                                model.setField(id, f);
                            }
                            f.value = v;
                        }
                    }
                }
            }

        }
    }

    /* ======= reSizeHeaderFieldType2 欄位 ======= */
    private void fillSizeFields2(SparseArray<String> buf, SymbolQuoteTable model) {
        for (int id : reSizeHeaderFieldType2) {
            String raw = (String) mSymbolQuote.getValue(id);

            if (QuoteFormatUtil.isBlankValue(raw)) {
                String v = QuoteFormatUtil.volumeText(id);
                buf.put(id, v);
                Field f = model.getField2(id);
                if (f == null) {
                    f = new ColorTextField();
                    model.setField(id, f);
                }
                f.value = v;
            } else {
                boolean zero = raw.equals("0");
                boolean blank = raw.isEmpty();

                // A zero in price-diff mode is scaled by the precision instead of getting a
                // placeholder, and a zero otherwise gets volumeText. An empty string outside
                // price-diff mode removes the id from both the buffer and the table.
                if (zero || blank) {
                    if (mIsPriceDiff && zero) {
                        buf.put(id, QuoteFormatUtil.applyDecimalScale(raw, mSymbolInfo.getPrecision()));
                        String v = buf.get(id);
                        if (v != null) {
                            Field f = model.getField2(id);
                            if (f == null) {
                                f = new ColorTextField();
                                model.setField(id, f);
                            }
                            f.value = v;
                        }
                    } else if (zero) {
                        String v = QuoteFormatUtil.volumeText(id);
                        buf.put(id, v);
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = new ColorTextField();
                            model.setField(id, f);
                        }
                        f.value = v;
                    } else if (!mIsPriceDiff) {
                        buf.remove(id);
                        model.removeField(id);
                    }
                } else {
                    if (mIsPriceDiff && QuoteFormatUtil.isMinSentinel(raw)) {
                        if (mIsPriceDiff && QuoteFormatUtil.isMinSentinel(raw)) {
                            buf.remove(id);
                            model.removeField(id);
                        }
                    } else {
                        // The value is scaled by applyDecimalScale with the symbol precision, and
                        // buffer and field receive the same string.
                        buf.put(id, QuoteFormatUtil.applyDecimalScale(raw, mSymbolInfo.getPrecision()));
                        String v = buf.get(id);
                        if (v != null) {
                            Field f = model.getField2(id);
                            if (f == null) {
                                f = new ColorTextField();
                                model.setField(id, f);
                            }
                            f.value = v;
                        }
                    }
                }
            }

        }
    }

    /* ======= reSizeHeaderFieldType3 欄位 ======= */
    private void fillSizeFields3(SparseArray<String> buf, SymbolQuoteTable model) {
        for (int id : reSizeHeaderFieldType3) {
            String raw = (String) mSymbolQuote.getValue(id);
            // A blank value gets placeholder text in a ColorTextField, and a raw "0" becomes
            // "0.00" in a TextField. Any other value writes nothing here.
            if (QuoteFormatUtil.isBlankValue(raw)) {
                String v = QuoteFormatUtil.volumeText(id);
                buf.put(id, v);
                Field f = model.getField2(id);
                if (f == null) {
                    f = new ColorTextField();
                    model.setField(id, f);
                }
                f.value = v;
            } else {
                if (raw.equals("0")) {
                    buf.put(id, "0.00");
                    Field f = model.getField2(id);
                    if (f == null) {
                        f = new TextField();
                        model.setField(id, f);
                    }
                    f.value = "0.00";
                }
            }
        }
    }

    /* ======= 買賣欄位 ======= */
    private void fillBidAskSizeFields(SparseArray<String> buf, SymbolQuoteTable model) {

        // Uses the instance alias, so assigning another list to it replaces the default 40 ids.
        // The rules match the bid/ask count loop, except that an empty string reaching the zero
        // checks writes nothing, where the count loop would write volumeText.
        for (int id : calcreSizeHeaderBidAskFields) {
            String raw = (String) mSymbolQuote.getValue(id);

            if (QuoteFormatUtil.isBlankValue(raw)) {
                String v = QuoteFormatUtil.volumeText(id);
                buf.put(id, v);
                Field f = model.getField2(id);
                if (f == null) {
                    f = new BidAskField();
                    model.setField(id, f);
                }
                f.value = v;
            } else {
                boolean zero = raw.equals("0");
                boolean blank = raw.isEmpty();
                boolean maxToMarket = QuoteFormatUtil.isMaxSentinel(raw);

                if (zero || blank) {
                    if (mIsPriceDiff && zero) {
                        QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                        String v = buf.get(id);
                        if (v != null) {
                            Field f = model.getField2(id);
                            if (f == null) {
                                f = new BidAskField();
                                model.setField(id, f);
                            }
                            f.value = v;
                        }
                    } else if (zero) {
                        String v = QuoteFormatUtil.volumeText(id);
                        buf.put(id, v);
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = new BidAskField();
                            model.setField(id, f);
                        }
                        f.value = v;
                    }
                } else {
                    if (maxToMarket) {
                        buf.put(id, QuoteFormatUtil.MARKET_PRICE_STR);
                        Field f = model.getField2(id);
                        if (f == null) {
                            f = new BidAskField();
                            model.setField(id, f);
                        }
                        f.value = QuoteFormatUtil.MARKET_PRICE_STR;
                    } else {
                        if (mIsPriceDiff && maxToMarket) {
                            // 不處理
                        } else {
                            QuoteFormatUtil.putFormattedValue(buf, id, raw, mSpread, mSymbolInfo.getPrecision());
                            String v = buf.get(id);
                            if (v != null) {
                                Field f = model.getField2(id);
                                if (f == null) {
                                    f = new BidAskField();
                                    model.setField(id, f);
                                }
                                f.value = v;
                            }
                        }
                    }
                }
            }

        }
    }

    /* ======= reSizeHeaderForFuture 欄位（原值直接寫入） ======= */
    private void fillFutureFields(SparseArray<String> buf, SymbolQuoteTable model) {

        // Values are copied as they are, with no blank check, so whatever getValue returns is
        // stored in the buffer and shown in the field.
        for (Integer id : reSizeHeaderForFuture) {
            String raw = (String) mSymbolQuote.getValue(id);
            buf.put(id, raw);
            Field f = model.getField2(id);
            if (f == null) {
                f = new TextField();
                model.setField(id, f);
            }
            f.value =
                    raw;
        }
    }

    /* ======= 依小數位格式化的漲跌欄位及其反向值 ======= */
    private void fillChangeFields(SparseArray<String> buf, SymbolQuoteTable model) {

        for (Integer id : formatHeaderByDP) {
            String raw = (String) mSymbolQuote.getValue(id);
            // Integer.MIN_VALUE as text marks an error value, which is shown as "-".
            boolean err = raw.equals("-2147483648");
            boolean zero = raw.equals("0");
            boolean blank = raw.isEmpty();

            // Zero and empty values are skipped entirely, so neither 6011 nor 30011 is written in
            // this pass.
            if (zero || blank) continue;

            double value;
            String v;
            if (err) {
                v = "-";
                value = 0;
            } else {
                value = new BigDecimal(raw).doubleValue();
                // Locale.US keeps the decimal point a dot, at two places: "1.5" becomes "1.50".
                v = String.format(Locale.US, "%.2f", value);
            }
            Field f = model.getField2(id);
            if (f == null) {
                f = new TextField();
                model.setField(id, f);
            }
            // Field 30011 holds the sign-flipped value of the same raw input. Both fields are
            // written here and never put in the buffer, so applyToFields does not update their
            // holders.
            Field negatedField = model.getField2(30011);
            if (negatedField == null) {
                negatedField = new TextField();
                model.setField(30011, negatedField);
            }

            // && binds tighter than ||, so the dash is used for the error value, or for TW futures
            // with sub type 1.
            if (err || mSymbolInfo.getMarketType() == MarketType.TW_FUTURE && mSymbolInfo.getSubSymbolType() == 1) {
                f.value = "-";
                negatedField.value = "-";
            } else {
                f.value = v;
                // Positive values get an explicit plus: "1.5" shows "+1.50" with negation "-1.50",
                // and "-0.25" shows "-0.25" with "+0.25". A tiny positive such as 0.001 still
                // shows "+0.00", and its negation shows "-0.00".
                if (value > 0) f.value = "+" + v;
                else f.value = v;

                double negatedValue = (new BigDecimal(raw).doubleValue()) * -1.0;
                raw = String.format(Locale.US, "%.2f", negatedValue);
                negatedField.value = raw;
                if (negatedValue > 0) negatedField.value = "+" + raw;
                else negatedField.value = raw;

            }
        }

    }

    /* ======= 寫入資料模型（Holder） ======= */
    private void applyToFields(SparseArray<String> buf, SymbolQuoteTable model) {
        // Copies every buffered id into its QuoteValue holder in ascending key order, the order
        // SparseArray keeps, passing each stored string to setFieldValue as it is.
        for (int i = 0; i < buf.size(); i++) {
            int id = buf.keyAt(i);
            String value = buf.valueAt(i);
            QuoteValue h = model.ensureQuoteField(id);
            h.setFieldValue(value);
        }
    }
}
