/*
 * Serves one symbol's quote data through two lazily filled caches keyed by field id: raw
 * QuoteValue items and display Field objects. ensureQuoteField and ensureField create an entry on
 * first request and fill it from the backing MarketData, then retry the fill on later calls while
 * the entry is still blank. getRowValue and getFieldById return copies of those entries, while
 * getQuoteField and getField2 return the cached objects themselves. clearFields empties entries in
 * place without removing them. The maps have no locking; only the loaded flag is volatile.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.BidAskField;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineColorTextField;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolQuoteTable implements QuoteTable {
    private static final Logger logger = LoggerFactory.getLogger(SymbolQuoteTable.class);

    private StockDetail mSymbolInfo;
    private MarketData mSymbolQuote;  //股价资料
    private String mSymbolID = "";


    /**
     * Raw values by field id, filled by ensureQuoteField or putQuoteField.
     */
    private Map<Integer, QuoteValue> mQuoteFieldMap = new HashMap<Integer, QuoteValue>();
    /**
     * Display fields by field id, filled by ensureField or setField.
     */
    private HashMap<Integer, Field> mFieldMap = new HashMap<Integer, Field>();


    /**
     * Volatile, so a flag set by one thread is seen by isLoaded on another.
     */
    private volatile boolean isQuoteDataVaild;

    private QuoteTable mBaseQuoteTable;

    public SymbolQuoteTable(MarketData symbolQuote) {
        mSymbolQuote = symbolQuote;
    }

    @Override
    public boolean isLoaded() {
        return isQuoteDataVaild;
    }

    public void setQuoteDataValid(boolean quoteDataValid) {
        this.isQuoteDataVaild = quoteDataValid;
    }

    public void setSymbolInfo(StockDetail mSymbolInfo) {
        this.mSymbolInfo = mSymbolInfo;
        // A null argument clears the symbol info but leaves the previous code in place.
        if (mSymbolInfo != null) {
            this.mSymbolID = mSymbolInfo.getCode();
        }
    }

    @Override
    public StockDetail getConfig() {
        return mSymbolInfo;
    }

    @Override
    public MarketData getLayout() {
        return mSymbolQuote;
    }

    @Override
    public SettleState getDataSource() {
        // Reports Invalid when there is no market data; otherwise returns its settle flag.
        if (mSymbolQuote == null) {
            return SettleState.Invalid;
        }
        return mSymbolQuote.getSettleFlag();
    }

    @Override
    public SettleState getQuoteTable() {
        // Same as getDataSource but reads the alternate settle flag.
        if (mSymbolQuote == null) {
            return SettleState.Invalid;
        }
        return mSymbolQuote.getSettleFlagAlt();
    }

    public QuoteTable getBaseQuoteTable() {
        return mBaseQuoteTable;
    }

    public void setBaseQuoteTable(QuoteTable baseQuoteTable) {
        this.mBaseQuoteTable = baseQuoteTable;
    }

    /**
     * Resets every cached value and clears every field while keeping the map keys. Objects callers
     * already got from getQuoteField or getField2 are emptied too. Whether the next ensure call
     * refills an entry depends on reset or clear leaving its value blank.
     */
    public void clearFields() {

        Iterator iQuoteFields = mQuoteFieldMap.values().iterator();
        while (iQuoteFields.hasNext()) {
            QuoteValue item = (QuoteValue) iQuoteFields.next();
            item.reset();
        }

        Iterator iFields = mFieldMap.values().iterator();
        while (iFields.hasNext()) {
            Field item = (Field) iFields.next();
            item.clear();
        }
    }

    /**
     * Returns a copy of an already cached value without loading anything; null when the id was
     * never cached.
     */
    @Override
    public QuoteValue getValue(int fieldId) {
        QuoteValue item = getQuoteField(fieldId);
        if (item != null) {
            return item.copy();
        }
        return null;
    }

    public QuoteValue getQuoteField(int fieldId) {
        return mQuoteFieldMap.get(fieldId);
    }

    public void putQuoteField(int fieldId, QuoteValue item) {
        mQuoteFieldMap.put(fieldId, item);
    }

    /**
     * Unlike getValue, this creates and fills the entry first. It hands back a copy, so changes by
     * the caller do not reach the cache.
     */
    @Override
    public QuoteValue getRowValue(int fieldId) {
        QuoteValue item = ensureQuoteField(fieldId);
        if (item != null) {
            return item.copy();
        }
        return null;
    }

    /**
     * On a miss it creates an item and caches it only when market data exists. Without market data
     * the fresh empty item is returned but not stored, so every call builds a new one. A cached
     * item that is still blank is retried from market data on each call, so a value that arrives
     * later is picked up. A non-blank cached value is never overwritten here.
     */
    public QuoteValue ensureQuoteField(int fieldId) {
        QuoteValue item = mQuoteFieldMap.get(fieldId);
        if (item == null) {
            item = createQuoteField(fieldId);
            if (mSymbolQuote != null) {
                // The market data value is cast to String; a value of another type throws
                // ClassCastException.
                String strValue = (String) mSymbolQuote.getValue(fieldId);

                // Cached before the value is set, so the entry exists even when the source value
                // is blank.
                mQuoteFieldMap.put(fieldId, item);

                if (!QuoteFormatUtil.isBlankValue(strValue)) {
                    item.setFieldValue(strValue);
                }
            }
        } else if (QuoteFormatUtil.isBlankValue(item.getFieldValue())) {
            if (mSymbolQuote != null) {
                String strValue = (String) mSymbolQuote.getValue(fieldId);

                if (!QuoteFormatUtil.isBlankValue(strValue)) {
                    item.setFieldValue(strValue);
                }
            }
        }
        return item;
    }

    @Override
    public Field getField(int fieldId) {
        // Cached fields only, returned as a duplicate; nothing is created on a miss.
        Field item = getField2(fieldId);
        if (item != null) {
            return item.duplicate();
        }
        return null;
    }

    public Field getField2(int fieldId) {
        return mFieldMap.get(fieldId);
    }

    /**
     * Static, so shared by every table. An entry for an id takes priority over the built-in
     * choices in createField, and each table receives its own newInstance of it.
     */
    private static HashMap<Object, Field> mDefaultQuoteFields = new HashMap<Object, Field>();

/**
 * Picks the field type by id: a registered prototype first, then the fixed ids 999 and 2, then the
 * QuoteFormatUtil id sets in the order written, with TextField for anything else. Because the
 * first match wins, id 2 always yields a MultipleLineColorTextField even if it also appears in the
 * price set.
 */
private Field createField(int fieldId) {
        Field field = mDefaultQuoteFields.get(fieldId);

        if(field != null){
        return field.newInstance();
        }

        if(fieldId == 999){
        return new SymbolIdxDefField();
        }


        if(fieldId == 2){
        return new MultipleLineColorTextField();
        }

        if (QuoteFormatUtil.gPriceFieldFieldIDs.contains(fieldId)) {
        return new PriceField();
        }else if (QuoteFormatUtil.gPriceChangeFieldFieldIDs.contains(fieldId)) {
        return new PriceChangeField();
        }else if (QuoteFormatUtil.gColorTextFieldFieldIDs.contains(fieldId)) {
        return new ColorTextField();
        }else if (QuoteFormatUtil.gBidAskFieldIDs.contains(fieldId)) {
        return new BidAskField();
        }else{
        return new TextField();
        }
        }



    /**
     * Returns null when the field is not cached and there is no market data; otherwise returns a
     * duplicate of the cached field.
     */
    @Override
    public Field getFieldById(int fieldId) {
        Field item = ensureField(fieldId);
        if (item != null) {
            return item.duplicate();
        }
        return null;
    }

    /**
     * Unlike ensureQuoteField, a miss with no market data returns null and caches nothing. On
     * creation, a blank source value is replaced by QuoteFormatUtil.volumeText for the id, and the
     * field is cached either way. A cached field whose value is null or empty is refilled from
     * market data, with the same fallback.
     */
    public Field ensureField(int fieldId) {
        Field item = mFieldMap.get(fieldId);
        if (item == null && mSymbolQuote != null) {

            item = createField(fieldId);
            String strValue = (String) mSymbolQuote.getValue(fieldId);
            if (!QuoteFormatUtil.isBlankValue(strValue)) {
                item.value = strValue;
            } else {
                item.value = QuoteFormatUtil.volumeText(fieldId);
            }
            mFieldMap.put(fieldId, item);
        } else if (item != null && DjHelper.isNullOrEmpty(item.value)) {
            if (mSymbolQuote != null) {
                item.value = (String) mSymbolQuote.getValue(fieldId);
                if (QuoteFormatUtil.isBlankValue(item.value)) {
                    item.value = QuoteFormatUtil.volumeText(fieldId);
                }
            }
        }
        return item;
    }

    /**
     * Replaces any cached field with the caller's own object, not a copy.
     */
    @Override
    public void setField(int fieldId, Field field) {
        mFieldMap.put(fieldId, field);
    }

    /**
     * The next ensureField for this id builds a new field from market data.
     */
    public void removeField(int fieldId) {
        mFieldMap.remove(fieldId);
    }

    /**
     * Volume ids, plus id 96, get a VolumeQuoteField, which also keeps a unit and a raw volume;
     * other ids get a plain QuoteValue. Both start with an empty value and zero color and flag.
     */
    private QuoteValue createQuoteField(int fieldId) {

        if (QuoteFormatUtil.gQuoteVolumeDataItemFieldIDs.contains(fieldId) || fieldId == 96) {
            return new VolumeQuoteField("", 0, 0);    //放入预设值
        }

        return new QuoteValue("", 0, 0);
    }

}
