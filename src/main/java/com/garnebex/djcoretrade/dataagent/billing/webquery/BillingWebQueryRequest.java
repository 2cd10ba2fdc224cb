/*
 * Runs one billing web query for an account and forwards its raw replies to the query-entry
 * callback. The schema helper lives in a static field, so every request reads the value set by the
 * latest constructor call or by setTradeSchema from the data agent's schema event. onData drops
 * replies after disposal and turns a nonzero status into an error notification. Otherwise it hands
 * the data on and releases the command tracker.
 */
package com.garnebex.djcoretrade.dataagent.billing.webquery;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.dataagent.billing.BaseRowAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public class BillingWebQueryRequest extends BillingQueryAgent<BillingAttr, BillingWebQueryRow, BillingWebQueryParams> {

    protected static TradeSchemaHelper mTradeSchema;

    public BillingWebQueryRequest(AgentHost host, int accKey, ResponseCallback respCB, TradeSchemaHelper tradeSchema) {
        // Starts with base id 0 and an empty model name; setBaseInfo overwrites both.
        super(host, accKey, respCB, 0, "");
        mTradeSchema = tradeSchema;
    }

    public void setBaseInfo(int mid, String modelName){
        mBaseMid = mid;
        mModelName = modelName;
    }

    public static void setTradeSchema(TradeSchemaHelper schema) {
        mTradeSchema = schema;
    }

    @Override
    protected BaseRowAgent<BillingAttr, BillingWebQueryRow, BillingWebQueryParams> getSvcRef() {
        return null;
    }

    @Override
    protected TradeSchemaHelper clearSvcRef() {
        return mTradeSchema;
    }

    @Override
    protected BillingWebQueryParams buildQueryParam(BillingWebQueryParams params) {
        return new BillingWebQueryParams(params);
    }

    @Override
    public void onData(ServiceRef ref, Object data, CommandStatus status) {
        if (this.mDisposed) {
            return;
        } else if (status.statusCode != 0) {
            this.notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }

        this.mQueryEntryCB.onSuccess(ref, data, status);
        // The payload must be an Integer command id here; querying ends only once the tracker
        // reports that id released.
        if (this.mCmdTracker.release((int) data)) {
            this.mQuerying = false;
        }
    }
}
