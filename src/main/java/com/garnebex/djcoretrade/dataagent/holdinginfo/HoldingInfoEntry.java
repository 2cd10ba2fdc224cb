/*
 * Keeps one account's holding-info spot model subscribed and exposes its rows as HoldingInfoRow
 * objects. query creates the SpotRef on first use with a full-range grid model and re-references
 * it afterwards. Resume and suspend re-reference it with a range slice that switches the
 * subscription on or off. onResponse checks that the updated model belongs to this entry, reads it
 * to catch parse failures, then signals readiness. getHoldingList decodes the rows with the static
 * SchemaSet set by the data agent.
 */
package com.garnebex.djcoretrade.dataagent.holdinginfo;

import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingInfoEntry extends TradeDataAgent implements SpotDetailListener {
    private static final Logger logger = LoggerFactory.getLogger(HoldingInfoEntry.class);
    protected boolean       mIsRef;
    protected SpotRef       mSpotRef = null;
    protected String        mTSID;
    /**
     * Shared by all entries and set only through setTradeSchema; while it is null, getHoldingList
     * returns an empty list.
     */
    protected static SchemaSet mTradeSchema;

    public HoldingInfoEntry(AgentHost host, int accKey, ResponseCallback respCB, String tsid) {
        super(host, accKey, respCB);
        mTSID = tsid;
        // mTradeAccount comes from the base constructor; when it is null only an error is logged,
        // and query later returns without subscribing.
        if(mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. AccKey={}", accKey);
        }
    }

    public static void setTradeSchema(SchemaSet schema){
        mTradeSchema = schema;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For a logged-in account any existing SpotRef is released and dropped, so the next query
        // builds a fresh model reference instead of re-referencing the old one.
        if(mTradeAccount != null && mTradeAccount.getLoginState() == LoginState.LOGINED) {
            if(mSpotRef != null) {
                mSpotRef.unref3();
                mSpotRef = null;
                mIsRef = false;
            }
        }
    }

    @Override
    protected void onResume() {
        // Subscription update runs after the base resume, with check true.
        super.onResume();
        subscribeSpot(true);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        subscribeSpot(false);
    }

    /**
     * Applies a full-range slice, where (0, -1) means every row. mSpotRef must be non-null, so
     * resume or suspend before any query will throw.
     */
    private void subscribeSpot(boolean check){
        Pair<Integer, Integer> range = new Pair<>(0, -1);
        mSpotRef.reref2(MidModelFactory.newRangeSlice(range, check));
        mIsRef = check;
    }

    public int getAccKey(){
        return mAccKey;
    }

    public String getTSID(){
        return mTSID;
    }

    public String getAccountName(){
        return mTradeAccount != null ? mTradeAccount.getRowKey() : "";
    }

    public ArrayList<HoldingInfoRow> getHoldingList(){
        int mid = MidModelFactory.holdingInfoMid(mTradeAccount);
        ArrayList<HoldingInfoRow> result = new ArrayList<>();
        // Reads the service's model for the account's mid; a missing model yields an empty list.
        SpotDataRows rows = mHost.getSvcRef().getModel(mid);
        if(rows != null && mTradeSchema != null){
            int size = rows.getRowCount();
            for(int i = 0; i < size; i++){
                // Entries can be null when a row is null or the schema set lacks the holding
                // model, since fromRow returns null then.
                result.add(HoldingInfoRow.fromRow(rows.getRow(i), mTradeSchema));
            }
        }
        return result;
    }

    public void query() {
        if (this.mDisposed) {
            return;
        } else if (mTradeAccount == null || mTradeAccount.getLoginState() != LoginState.LOGINED) {
            // Accounts that are missing or not LOGINED are refused before any SpotRef exists.
            if(mTradeAccount == null){
                logger.info("HoldingInfoEntry query return, account is null");
            } else {
                logger.info("HoldingInfoEntry query return, account:{}, loginState:{}",
                        mTradeAccount.getRowKey(), mTradeAccount.getLoginState());
            }
            return;
        }

        int mid = MidModelFactory.holdingInfoMid(mTradeAccount);
        // (0, -1) covers every row, matching the range used by subscribeSpot.
        Pair<Integer, Integer> range = new Pair<>(0, -1);

        if(mSpotRef == null){
            ModelConfig conf = MidModelFactory.newGridModelByMid(mid, range);
            this.mSpotRef = this.mHost.getSvcRef().createSpotRef(conf, this);
            mSpotRef.ref3();
        } else {
            // Later calls keep the same SpotRef and re-reference it with a range frame rather than
            // creating a new model.
            mSpotRef.reref2(MidModelFactory.newRangeFrame(range, true));
        }
        mIsRef = true;
        mSuspend = false;
    }

    public boolean isRef(){
        return mIsRef;
    }

    /**
     * Successful detail events need no handling; only failures are reported through notifyError.
     */
    @Override
    public void onDetail(SpotRef ref, SpotRefStatus status) {
        if (this.mDisposed) {
            return;
        } else if (!status.success) {
            this.notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }
    }

    @Override
    public void onDetailUpdate(SpotRef ref, SpotRefStatus status) {
        if (this.mDisposed) {
            return;
        } else if (!status.success) {
            this.notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }
    }

    @Override
    public void onSummary(SpotRef ref, SpotUnrefStatus status) {
    }

    @Override
    public void onResponse(ServiceRef ref, int mid, SpotDataUpdateStatus status) {
        // Ignores updates for other model ids, and all updates that arrive before query has
        // created the SpotRef.
        if(mSpotRef == null || mSpotRef.getMidId() != mid){
            return;
        } else if (this.mDisposed) {
            return;
        }
        try {
            // The model is read only to turn parse exceptions into E_SPOTPARSEERROR; the returned
            // value is discarded.
            ref.getModel(mid);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parse MatchQueryData exception:{}", e);
            this.notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
        }

        // Runs even after a parse error, so listeners get both the error and the ready signal.
        this.notifyReady(null);
    }
}
