/*
 * Exposes one row of a DetailsResult, chosen by index, as a TradeDataSource. The buy/sell sides
 * are read once in the constructor, but other fields are built only when first requested and are
 * then cached by resolved field id. Every instance shares one static field schema table, which is
 * loaded on the first construction with non-null details, and getField needs it to resolve ids.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.util.SparseArray;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.response.DetailsResult;

import java.util.ArrayList;
import java.util.List;

public class MatchQueryItem extends TradeDataSource {
    private DetailsResult mDetailsCmdResult;
    private int mIndex;

    private List<Field> mFieldList = new ArrayList<Field>();
    /**
     * Maps a resolved field id to its position in mFieldList; getField grows both together so the
     * positions stay in step.
     */
    private SparseArray<Integer> mMapFID2Index = new SparseArray<Integer>();

    private static String SCHEMA_BS = "bs";
    private static String SCHEMA_BS1 = "bs1";
    private static String SCHEMA_BS2 = "bs2";
    private static FieldTableLoader mSchemaConfig = null;

    private OrderSide mBS = null;
    private OrderSide mBS1 = null;
    private OrderSide mBS2 = null;

    public MatchQueryItem(DetailsResult details, int index) {
        // With null details nothing is read, all three sides stay null, and this instance does not
        // load the schema table.
        if (details == null) return;

        if (mSchemaConfig == null) {
            mSchemaConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        }

        mDetailsCmdResult = details;
        mIndex = index;
        // Each side stays null when its detail is null or empty.
        String value = (String) mDetailsCmdResult.getDetail(index, SCHEMA_BS);
        if (!DjHelper.isNullOrEmpty(value)) {
            mBS = OrderSide.fromString(value);
        }
        value = (String) mDetailsCmdResult.getDetail(index, SCHEMA_BS1);
        if (!DjHelper.isNullOrEmpty(value)) {
            mBS1 = OrderSide.fromString(value);
        }
        value = (String) mDetailsCmdResult.getDetail(index, SCHEMA_BS2);
        if (!DjHelper.isNullOrEmpty(value)) {
            mBS2 = OrderSide.fromString(value);
        }
    }

    @Override
    public Field getField(int schemaId) {
        // Lookup uses the resolved id, so two schema ids that map to the same value id share one
        // cached Field.
        int fid = resolveFid(schemaId);
        Integer index = mMapFID2Index.get(fid);

        if (index != null) {
            // Returns null if the stored position is past the end of the list.
            Field field = index < mFieldList.size() ? mFieldList.get(index) : null;
            return field;
        } else { // add to mapping table
            // The current size is recorded before the add, so it equals the index the new field
            // receives.
            mMapFID2Index.put(fid, mFieldList.size());
            Field field = createField(fid);
            mFieldList.add(field);
            return field;
        }
    }

    protected Field createField(int fid) {
        Field field = null;

        // Ids 40151, 40155 and 40156 get multi-line text and 999 gets a symbol field; any other id
        // gets a plain text field.
        switch (fid) {
        case 40151:
        case 40155:
        case 40156:
            field = new MultipleLineTextField();
            break;

        case 999: //商品
            field = new SymbolIdxDefField();
            break;

        default:
            field = new TextField("");
            break;
        }

        // The value is read by the resolved id from this item's row, and the cast expects the
        // detail to be a String.
        field.value = (String) mDetailsCmdResult.getDetailBySchema(mIndex, fid);
        return field;
    }

    @Override
    public boolean isEnabled() {
        // True only until the first getField call; after that, the list is no longer empty and
        // this returns false.
        return mFieldList.size() == 0;
    }

    @Override
    public String getName() {
        return null;
    }

    // uses the schema's mapped id when one is defined
    private int resolveFid(int fid) {
        // For example, if the schema maps 100 to 200, this returns 200; if the mapped id is 0 or
        // negative, it returns 100.
        int mappedFid = mSchemaConfig.getField(fid).getValueFID();
        return mappedFid > 0 ? //
        mappedFid : fid;
    }

    public OrderSide getBS1() {
        return mBS1;
    }

    public OrderSide getBS2() {
        return mBS2;
    }
}
