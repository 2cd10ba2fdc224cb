/*
 * Builds model identifiers and the ModelConfig and ModelState objects that open a grid model over
 * a row range or switch its refresh between active and paused.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import android.util.Pair;

import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.f.d.schema.ModelType;

public class BillingModelFactory
{
    /**
     * Adds an offset to the account's model ID, e.g. account model ID 1000 plus MID_ONLINE_SIGNING
     * 92 gives 1092.
     */
    public static int computeMid(BaseTradeAccount account, int mid) {
        return account.getModelID() + mid;
    }
    
    public static final int MID_ONLINE_SIGNING = 92;
    public static final String MIDNAME_ONLINE_SIGNING = "0092";

    /**
     * Both ends of range are unboxed, so a null element throws.
     */
    public static ModelConfig createModelInfo(int mid, String modelName, Pair<Integer, Integer> range)
    {
	    ModelConfig m = new ModelConfig();
	    m.mid = mid;
	    m.modelName = modelName;
	    m.modelType = ModelType.GRID;
	    m.refMode = ModelConfig.RefMode.ACTIVE;
	    m.start = range.first.intValue();
	    m.end = range.second.intValue();
	    return m;
    }

    /**
     * on selects ACTIVE and off selects PAUSE, over the same start and end as the range.
     */
    public static ModelState createRangeInfo(Pair<Integer, Integer> range, boolean on)
    {
	    ModelState n = new ModelState();
	    n.start = range.first.intValue();
	    n.end = range.second.intValue();
	    n.refMode = on ? ModelConfig.RefMode.ACTIVE : ModelConfig.RefMode.PAUSE;
	    return n;
    }
}
