/*
 * Wraps one row of a holding-detail query result as a set of display fields looked up by fid. A
 * static block fixes the supported fids and maps each fid to its slot. The constructor fills one
 * Field per slot from the result row and reads the row's side. getField turns a requested fid,
 * after the schema's alias resolution, back into that slot. The schema loader, the fid list and
 * the fid-to-slot map are static and shared by every instance.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.util.SparseArray;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.response.DetailsResult;

import java.util.ArrayList;
import java.util.List;

public class HoldingDetailInfo extends TradeDataSource {
    /**
     * Loaded lazily by the first constructor call that gets a non-null result; resolveFid reads
     * it, so getField depends on such a call having run first.
     */
    private static FieldTableLoader mSchemaConfig;

    private int mIndex;
    private static List<Integer> mDisplayFIDList = new ArrayList<>();
    private static SparseArray<Integer> mMapFID2Index = new SparseArray<>();

    private Field[] mFields;
    private DetailsResult mDetailsCmdResult;

    private OrderSide mBS = null;

    static {
        // The order here fixes each fid's slot in mFields: 40301 to 40329 take slots 0 to 28, 999
        // takes slot 29 and 40398 takes slot 30.
        int[] SUPPORT_FIELDS = {
                40301,
                40302,
                40303,
                40304,
                40305,
                40306,
                40307,
                40308,
                40309,
                40310,
                40311,
                40312,
                40313,
                40314,
                40315,
                40316,
                40317,
                40318,
                40319,
                40320,
                40321,
                40322,
                40323,
                40324,
                40325,
                40326,
                40327,
                40328,
                40329,
                999,
                40398,
        };

        // Runs once when the class loads; a fid's position in the list equals its value in the
        // map, and getField relies on that to index mFields.
        for (int i = 0, m; i < SUPPORT_FIELDS.length; i++) {
            m = SUPPORT_FIELDS[i];
            mDisplayFIDList.add(m);
            mMapFID2Index.put(m, i);
        }
    }

    public HoldingDetailInfo(DetailsResult detailsCmdResult, int index) {
        // On a null result nothing is set, so mFields, mIndex and the side keep their default
        // values.
        if (detailsCmdResult == null)
            return;

        if (mSchemaConfig == null)
            mSchemaConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);

        this.mDetailsCmdResult = detailsCmdResult;
        this.mIndex = index;
        this.mFields = new Field[mDisplayFIDList.size()];

        // The Field subtype is chosen by fid, and every slot then gets its value from the row at
        // index through the schema lookup, cast to String.
        for (int i = 0, fid; i < mFields.length; ++i) {
            fid = mDisplayFIDList.get(i);
            switch (fid) {
                case 40303:
                case 40304:
                    mFields[i] = new MultipleLineTextField();
                    break;
                case 999:
                    mFields[i] = new SymbolIdxDefField();
                    break;
                case 40307:
                    mFields[i] = new TradeButtonField();
                    break;
                default:
                    mFields[i] = new TextField("");
                    break;
            }
            mFields[i].value = (String) detailsCmdResult.getDetailBySchema(index, fid);
        }

        // The side is read by key rather than by fid; when it is missing or empty, mBS stays null.
        String bs = (String) detailsCmdResult.getDetail(index, "bs");
        if (!DjHelper.isNullOrEmpty(bs))
            this.mBS = OrderSide.fromString(bs);

    }

    @Override
    public Field getField(int fid) {
        // Alias fids are resolved first, so an alias whose schema value fid is 40305 returns the
        // field in slot 4; fids outside the supported list give null.
        fid = resolveFid(fid);
        Integer schemaIndex = mMapFID2Index.get(fid);
        if(schemaIndex == null)
            return null;
        return mFields[schemaIndex];
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return mFields.length == 0;
    }

    public OrderSide getBS() {
        return mBS;
    }

    /**
     * 有的fid為欄位的別名, 需要解析為實際的fid
     */
    private int resolveFid(int fid) {
        // A value fid of zero or below means the fid is not an alias, so it is used as given.
        int realFid = mSchemaConfig.getField(fid).getValueFID();
        return realFid > 0 ? realFid : fid;
    }
}
