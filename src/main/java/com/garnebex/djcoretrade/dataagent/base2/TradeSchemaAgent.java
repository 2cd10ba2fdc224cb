/*
 * Base for agents that hold a TradeSchemaHelper and turn a range of quote field ids into positions
 * in one service's model. Subclasses receive the schema through setSchema and can call
 * resolveFieldIndexes, which merges the given schema into any schema held before.
 */
package com.garnebex.djcoretrade.dataagent.base2;

import android.util.Pair;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcoretrade.schema.FidIndexMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class TradeSchemaAgent {

    private static final Logger logger = LoggerFactory.getLogger(TradeSchemaAgent.class);

    protected TradeSchemaHelper mTradeSchema;

    public abstract void setSchema(TradeSchemaHelper tradeSchema);

    public void clear() {
    }

    /**
     * Returns (src, dst): src lists every id from fromIndex to toIndex inclusive, e.g. 5..7 gives
     * {5, 6, 7}, and dst holds each one's position in the service model, or -1 when absent. The
     * mapping uses the passed tradeSchema, not mTradeSchema. Null comes back when there is no
     * service schema or no model for serviceName. fidIndexMap is loaded before the model check, so
     * it is filled even when null is returned.
     */
    protected Pair<int[], int[]> resolveFieldIndexes(TradeSchemaHelper tradeSchema, FidIndexMap fidIndexMap, String serviceName, int fromIndex, int toIndex) {

        if (mTradeSchema != null) {
            mTradeSchema.copySchemaFrom(tradeSchema);
        } else {
            mTradeSchema = tradeSchema;
        }

        if (mTradeSchema == null || mTradeSchema.getServiceSchema() == null) {
            return null;
        }

        int count = toIndex - fromIndex + 1;

        int[] src = new int[count];
        for (int i = 0; i < count; i++) {
            src[i] = fromIndex + i;
        }

        // for record field/index mapping
        fidIndexMap.load(tradeSchema.getQuoteFieldSchema(), src);

        int[] dst = tradeSchema.mapFieldIndexes(serviceName, src);

        SchemaSet.ModelSchema mo = tradeSchema.getServiceSchema().getByName(serviceName);
        if (mo == null) {
            // no model schema for this service
            return null;
        }

        return new Pair<>(src, dst);
    }

    /**
     * A field with a positive value FID maps to that FID. An unknown field, or one whose value FID
     * is zero or negative, maps to its own index.
     */
    public static int toSchemaIndex(int index) {
        FieldDefinition def = ((FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema)).getField(index);

        if (def == null) {
            logger.info("schema is null:{}", index);
            return index;
        } else {
            int f = def.getValueFID();
            return f > 0 ? f : index;
        }
    }
}
