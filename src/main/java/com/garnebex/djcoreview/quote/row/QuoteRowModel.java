/*
 * Holds the display fields of one quote-list row, keyed by field id in a SparseArray, and serves
 * them through the row data-source methods. The fields are first built from a PageStyle template,
 * then applySymbolData or applyDataWithOdd refreshes them from a QuoteTable record. A record whose
 * symbol id ends in ':' only sets the row's group name. A record with a layout and market data
 * copies its loaded fields into the map, and any other record only fills in symbol id text. The
 * quote permission is read once from the layout, kept on the PriceField under id 48, and handed to
 * any replacement price field that getField creates.
 */
package com.garnebex.djcoreview.quote.row;

import android.util.SparseArray;

import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.util.WarrantNameMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteRowModel extends TradeDataSource {

    private static final Logger logger = LoggerFactory.getLogger(QuoteRowModel.class);
    /**
     * These field ids take their text from the record's row values, and only when
     * QuoteFormatUtil.isNonStandardExchange was false for the symbol.
     */
    private static final int[] NON_UNIT_DESC_VOLUME_FIELDS = new int[]{
            51,
            52
    };

    protected SparseArray<Field> mFieldMap;
    protected String mGroupName;
    private String mDisplaySymbolID;
    private boolean mIsOdd;
    private StockDetail mISymbolInfo;
    /**
     * Reported by getSchema; it stays NotReady until a record with market data is applied, or a
     * record is applied through applyDataWithOdd with isOdd true.
     */
    private SettleState mSettleState2 = SettleState.NotReady;
    private DelayType mQuotePermission;
    /**
     * Computed once per instance, with mIsGetBMKStock marking it as known; resetFields clears
     * neither flag.
     */
    boolean mIsBMKStock;
    boolean mIsGetBMKStock;

    public QuoteRowModel(PageStyle module) {
        mFieldMap = new SparseArray<>();
        initFields(module);
    }

    private void initFields(PageStyle module) {// 跟據模版設定field
        // With no template the map stays empty, so even the fixed entries below are absent.
        if(module == null) return;
        mFieldMap.put(999, new SymbolIdxDefField());
        mFieldMap.put(6015, new TextField());
        mFieldMap.put(12, new TextField());

        for (int j = 0, size = module.getSegments().size(); j < size; j++) {
            FieldItemList segment = module.getSegments().get(j);

            for (int i = 0, count = segment.size(); i < count; i++) {
                int fID = segment.get(i).getFieldID();
                Field field;
                if (fID == 48) {// 價格欄位
                    field = new PriceField();
                } else {
                    field = new TextField();
                }
                // A later duplicate id in the template replaces the earlier entry, and each new
                // field starts with QuoteFormatUtil.volumeText for its id as its text.
                mFieldMap.put(fID, field);
                field.value = QuoteFormatUtil.volumeText(fID);
            }
        }
    }

    public StockDetail getSymbolInfo() {
        return mISymbolInfo;
    }

    public String getDisplaySymbolID() {
        return mDisplaySymbolID;
    }

    public void resetFields(PageStyle module) {
        // Clears every entry, including fields copied from earlier records, before rebuilding from
        // the new template.
        mFieldMap.clear();
        initFields(module);
    }

    public void applyDataWithOdd(QuoteTable qRecord, boolean isOdd) {
        // The flag is set before the record is applied and is what isFiltered reports.
        mIsOdd = isOdd;
        applySymbolData(qRecord);

        if (qRecord == null) return;

        // Runs after applySymbolData, so when isOdd is true this state wins over whatever that
        // call set from getDataSource.
        if (isOdd) mSettleState2 = qRecord.getQuoteTable();
    }

    public void applySymbolData(QuoteTable qRecord) {
        if (qRecord == null) return;
        final String originalSymbolId = qRecord.getRowValue(1).getFieldValue();
        if (originalSymbolId.endsWith(":")) {// 表示這一行是名稱列
            logger.info("subtitle row, symbolID:{}", originalSymbolId);
            // The group name is the id with its trailing ':' dropped, and no field is touched for
            // this row.
            mGroupName = originalSymbolId.substring(0, originalSymbolId.length() - 1);
            return;
        }
        Field field = qRecord.getFieldById(1);
        if(field != null) mDisplaySymbolID = field.value;
        else mDisplaySymbolID = "";

        StockDetail iSymbolInfo = qRecord.getConfig();
        mISymbolInfo = iSymbolInfo;
        // Only the first layout with data sets the permission; later records don't change it.
        if (mQuotePermission == null && (qRecord.getLayout() != null && qRecord.getLayout().hasData())) {
            mQuotePermission = QuoteFormatUtil.getDelayInfo(qRecord.getLayout(), originalSymbolId);
        }

        if (qRecord.getLayout() != null && iSymbolInfo != null && iSymbolInfo.hasMarketType()) {
            for (int i = 0; i < mFieldMap.size(); i++) {
                int key = mFieldMap.keyAt(i);
                // The loaded check sits inside the loop, so an unloaded record copies nothing.
                // Putting values under keys already in the map leaves the key order being walked
                // unchanged.
                if (!qRecord.isLoaded()) break;

                Field recordField = qRecord.getFieldById(key);
                // Key 999 accepts only a SymbolIdxDefField, which keeps the cast on that entry in
                // the fallback path valid.
                if (recordField == null || (key == 999 && !(recordField instanceof SymbolIdxDefField))) continue;
                mFieldMap.put(key, recordField);
            }

            if (!mIsGetBMKStock) {
                mIsBMKStock = QuoteFormatUtil.isNonStandardExchange(iSymbolInfo.getMarketType(), iSymbolInfo.getMarket());
                mIsGetBMKStock = true;
            }

            if (!mIsBMKStock) {
                // Runs after the copy loop and sets the text of fields 51 and 52, which may now be
                // the record's own Field objects.
                applyNonUnitVolume(qRecord);
            }

            mSettleState2 = qRecord.getDataSource();
            applyOptionalColor(qRecord);
            applyQuotePermission();
            return;
        }

        // 沒有行情資料時只顯示代碼
        Field iFieldSymbolName = mFieldMap.get(2);
        Field iFieldSymbolId = mFieldMap.get(1);
        // The name and id fields both get the base id from SymbolId.getBaseId, while the 999 entry
        // keeps the full id.
        String configName = SymbolId.getBaseId(originalSymbolId, false);

        if (iFieldSymbolName != null) {
            iFieldSymbolName.value = configName;
        }
        if (iFieldSymbolId != null) {
            iFieldSymbolId.value = configName;
        }
        ((SymbolIdxDefField) mFieldMap.get(999)).symbolID = originalSymbolId;
        applyQuotePermission();
    }

    protected void applyQuotePermission() {
        Field field = mFieldMap.get(48);
        // Only a PriceField can carry the permission; any other field under 48 is left alone.
        if (field != null && field instanceof PriceField) {
            ((PriceField) field).quotePermission = mQuotePermission;
        }
    }

    protected void applyOptionalColor(QuoteTable qRecord) {
        if (qRecord == null) return;
        Field fieldType = qRecord.getFieldById(207);

        if (fieldType != null) {
            int warrantNameId = WarrantNameMapper.getWarrantNameId(fieldType.value);

            // A result of -1 from WarrantNameMapper means no mapping, and fields 2 and 1 keep
            // their colour.
            if (warrantNameId != -1) {
                Field bidfield = mFieldMap.get(2);
                if (bidfield != null) {
                    bidfield.setOptionalColor(warrantNameId);
                }

                bidfield = mFieldMap.get(1);
                if (bidfield != null) {
                    bidfield.setOptionalColor(warrantNameId);
                }
            }
        }
    }

    @Override
    public SettleState getSchema() {
        return mSettleState2;
    }

    private void applyNonUnitVolume(QuoteTable record) {
        for (int id : NON_UNIT_DESC_VOLUME_FIELDS) {
            Field field = mFieldMap.get(id);
            if (field != null) {
                // An unloaded record ends the loop, leaving the existing text in place.
                if (!record.isLoaded()) break;

                QuoteValue value = record.getRowValue(id);
                if (value == null) continue;

                String text = value.getFieldValue();
                // Blank values fall back to the same placeholder text that initFields sets.
                if (QuoteFormatUtil.isBlankValue(text)) {
                    text = QuoteFormatUtil.volumeText(id);
                }
                field.value = text;
            }
        }
    }

    @Override
    public Field getField(int fieldId) {
        Field field = mFieldMap.get(fieldId);
        // A "-" price is swapped for a fresh PriceField that carries the current permission, and
        // this is cached in the map. A missing field 48 is handled the same way.
        if (fieldId == 48 && (field == null || "-".equals(field.value))) {
            field = new PriceField("-", 0, SettleState.NotReady);
            ((PriceField) field).quotePermission = mQuotePermission;
            mFieldMap.put(fieldId, field);
        }
        return field;
    }

    @Override
    public String getName() {
        // Null until a subtitle row has been applied.
        return mGroupName;
    }

    @Override
    public boolean isFiltered() {
        return mIsOdd;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
