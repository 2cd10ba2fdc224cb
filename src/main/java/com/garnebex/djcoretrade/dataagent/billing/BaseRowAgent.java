/*
 * Keeps a list of billing rows that mirrors a server row set and rebuilds only the rows an update
 * names. loadRows checks the first raw row with acceptsQuery, grows mList to the reported row
 * count and fills the updated slots through createRow. createRow builds each row by reflection
 * from the subclass's Row type argument, and getRow and getRowCount then read that list. The
 * static queryRange prepares row and field index arrays for a range request and shares one schema
 * holder across every agent.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import android.util.Pair;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;

import dj.util.Triple;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRowAgent<Attr extends BillingAttr, Row extends BillingRow, QueryParam extends BillingQueryParam>
{
    /**
     * Parsed rows indexed by server row position; slots added by setSize but not yet updated hold
     * null.
     */
    protected ResizableArrayList<Row> mList = new ResizableArrayList<>();

    /**
     * 第一筆有資料的位置
     */
    protected int mTopIndex = -1;

    /**
     * -1 means unset; loadRows resets it to -1 whenever mTopIndex moves above it, and nothing else
     * here assigns it.
     */
    protected int mLastTopIndex = -1;

    public BaseRowAgent()
    {
    }

    public abstract Attr parseAttr(IDataRow head);

    protected abstract boolean acceptsQuery(QueryParam qp, IDataRow head);

    /**
     * Requires the concrete subclass to extend BaseRowAgent directly with concrete type arguments,
     * since the generic superclass is cast to ParameterizedType; the row class is made with its
     * no-arg constructor, and null comes back if no type argument is a BillingRow class.
     */
    @SuppressWarnings("unchecked")
    protected Row createRow(IDataRow raw)
    {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType t = (ParameterizedType) type;
        Type[] types = t.getActualTypeArguments();
        Row row = null;
        for (Type tp : types) {
            if (tp instanceof Class
                    && BillingRow.class.isAssignableFrom((Class) tp)) {
                try {
                    row = ((Class<Row>) tp).newInstance();
                    row.parseSpotRow(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("createRow exception: {}", e);
                }
                try {
                    row.parseSpotRow(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("parsing Row exception={}", e);
                }
            }
        }

        return row;
    }

    /**
     * Returns null when there is no first row or acceptsQuery rejects it, (-1,-1) when no rows
     * changed, else the first and last updated indices; e.g. indices {3,4,5} with rowCount 10 give
     * a list of size 10, rows 3 to 5 rebuilt, and (3,5).
     */
    public Pair<Integer, Integer> loadRows(QueryParam qp, SpotDataRows updatedRawRows, SpotDataUpdateStatus updateStatus)
            throws Exception
    {
        IDataRow head = updatedRawRows.getFirstRow();
        if (head == null) {
            return null;
        }
        if (!acceptsQuery(qp, head)) {
            return null;
        }

        if (updateStatus.updateRowIndices.length > 0) {
            // Padding with null keeps every updated index in bounds, so set cannot fail for an
            // index below rowCount.
            mList.setSize(updateStatus.rowCount, null);
            for (int rowIndex : updateStatus.updateRowIndices) {
                mList.set(rowIndex, createRow(updatedRawRows.getRow(rowIndex)));
            }

            // The first entry of updateRowIndices is taken as the new candidate, so after updates
            // at {5,6} and then {2} mTopIndex is 2.
            if (mTopIndex < 0) {
                mTopIndex = updateStatus.updateRowIndices[0];
            }
            else {
                mTopIndex = Math.min(mTopIndex, updateStatus.updateRowIndices[0]);
            }
            if (mTopIndex < mLastTopIndex) {
                mLastTopIndex = -1;
            }

            return Pair.create(updateStatus.updateRowIndices[0],
                    updateStatus.updateRowIndices[updateStatus.updateRowIndices.length - 1]);
        }
        else {
            return Pair.create(-1, -1);
        }
    }

    public int getRowCount()
    {
        return mList.size();
    }

    /**
     * Gives null both for an index out of range and for a slot that was never filled.
     */
    public Row getRow(int rowIndex)
    {
        if (rowIndex < 0 || rowIndex >= mList.size()) {
            return null;
        }
        return mList.get(rowIndex);
    }

    private static final Logger logger = LoggerFactory.getLogger(BaseRowAgent.class);

    /**
     * Shared by every agent: the first queryRange call stores the given helper, and later calls
     * copy their schema into it.
     */
    @Deprecated
    protected static TradeSchemaHelper mTradeSchema;

    public static Triple<SchemaSet.FieldList, int[],int[]> queryRange(TradeSchemaHelper schema, FidIndexMap columnMap, String fieldNames, int start, int end)
    {
        if (mTradeSchema != null) {
            mTradeSchema.copySchemaFrom(schema);
        }
        else {
            mTradeSchema = schema;
        }

        // Range is inclusive: start 2 and end 4 give count 3 and row indices {2,3,4}; end below
        // start by more than one gives a negative count and the array allocation throws.
        int count = end - start + 1;

        int[] rowIndices = new int[count];
        for (int i = 0; i < count; i++) {
            rowIndices[i] = start + i;
        }

	    // columnMap is loaded before the schema lookup, so it is already filled even when the
	    // method then returns null.
	    columnMap.load(schema.getQuoteFieldSchema(), rowIndices);
	    
        int[] fieldIndices = schema.mapFieldIndexes(fieldNames, rowIndices);
    
        SchemaSet.ModelSchema s = schema.getServiceSchema().getByName(fieldNames);
        if (s == null) {
            return null;
        }
        SchemaSet.FieldList fields = s.getValues();

        Triple<SchemaSet.FieldList, int[],int[]> query = new Triple<>(fields, rowIndices, fieldIndices);

        return query;
    }

    /**
     * Only the rows are dropped; mTopIndex and mLastTopIndex keep their values.
     */
    public void clear() {
        mList.clear();
    }
}
