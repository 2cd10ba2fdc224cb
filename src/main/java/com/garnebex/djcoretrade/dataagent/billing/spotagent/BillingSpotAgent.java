/*
 * Base for spot billing agents. It binds BaseRowAgent's type arguments to AttributeItem,
 * BillingSpotAgentRow and SpotOrderParams, and SpotAgentImpl reads these back by reflection to
 * build rows. Its static buildSchemaTriple resolves one model's schema. It merges the helper into
 * the shared mTradeSchema, loads the requested field ids into the given ConfigIndexMap and maps
 * them to code indexes. It then returns the model schema with both index arrays.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcore.f.d.schema.SchemaSet.ModelSchema;
import com.garnebex.djcoretrade.dataagent.billing.BaseRowAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.BillingRow;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.schema.ConfigIndexMap;

import dj.util.Triple;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class BillingSpotAgent<Attr extends BillingAttr, Row extends BillingRow, QueryParam extends BillingQueryParam> extends BaseRowAgent<AttributeItem, BillingSpotAgentRow, SpotOrderParams> {

	private static final Logger logger = LoggerFactory.getLogger(BillingSpotAgent.class);
	
    public static Triple<ModelSchema, int[], int[]> buildSchemaTriple(TradeSchemaHelper ts, ConfigIndexMap schema, String model, Vector<Integer> FidList) {

        // 已有共用的schema時，將新的schema內容併入既有物件
        if (mTradeSchema != null) {
            mTradeSchema.copySchemaFrom(ts);
        } else {
            mTradeSchema = ts;
        }
        
        // Each Integer is unboxed, so a null entry in FidList throws a NullPointerException before
        // any schema loading.
        int sz = FidList.size();
        int[] f_list = new int[sz];
        for (int i = 0; i < sz; i++) {
            f_list[i] = FidList.get(i);
        }
        
        schema.load(ts.getQuoteCodeSchema(), f_list);
        
        // The same fid array that was loaded into schema is mapped against the model, giving the
        // third element of the triple.
        int[] r_list = ts.mapCodeIndexes(model, f_list);

        ModelSchema modelSchema = ts.getServiceSchema().getByName(model);
        // This null return comes after mTradeSchema and schema have already been updated, so those
        // changes stay even when the model name is not found.
        if (modelSchema == null) {
            return null;
        }
        return new Triple<ModelSchema, int[], int[]>(modelSchema, f_list, r_list);
    }
}
