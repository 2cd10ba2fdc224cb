/*
 * Spot-order version of the billing presenter. It obtains a SpotOrderAgentFactory from the trade
 * service under the model name, creates one SpotOrderAgent for the account and hands it to the
 * entry agent. Queries use the SpotOrderParams set from outside, optionally carrying query text.
 * Range updates query only when the end has not dropped below the last requested end, and
 * clearState resets that mark.
 */
package com.garnebex.djmodebilling2.quote;

import android.util.Pair;

import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgent;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.entry.BillingEntryAgent;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotBillingQuoteController extends BillingQuoteController {

    private static final Logger logger = LoggerFactory.getLogger(SpotBillingQuoteController.class);
    private SpotOrderAgent mBillingEntry;
    protected String mMID;
    protected QueryConfig mModelConfig;
    private SpotOrderParams mQueryParam;
    /**
     * Highest range end already queried; updateRange skips ranges ending below it.
     */
    protected int mCurEndIndex;

    /**
     * Leaves the config and the view listener null, so updateRange never queries and refreshes
     * fall back to queryByIndex.
     */
    public SpotBillingQuoteController(String mid) {
        mMID = mid;
    }

    public SpotBillingQuoteController(QueryConfig config, BillingViewListener controller) {
        mMID = config.mModelName;
        mModelConfig = config;
        mBillingViewController = controller;
    }

    public void setQueryParam(SpotOrderParams params) {
        mQueryParam = params;
    }

    @Override
    protected BillingQueryParam createQueryParam() {
        // Null until setQueryParam is called.
        return getSpotOrderParams();
    }

    @Override
    public BillingQueryAgent createBillingApi() {
        return mBillingEntry;
    }

    @Override
    protected void createBillingEntry() {
        // Any previous agent is disposed first, so only one is live.
        if (mBillingEntry != null) {
            mBillingEntry.dispose();
            mBillingEntry = null;
        }
        // Any exception from the lookup, the casts or agent creation is only logged. mBillingEntry
        // is then left null or, if the failure came after creation, holding the new agent.
        try {
            if (mTSSvc != null) {
                SpotOrderAgentFactory dgf = (SpotOrderAgentFactory) mTSSvc.getService(
                        mMID);
                if (dgf != null) {
                    mBillingEntry = dgf.createOrderAgent(mTradeAccount.getAccKey(), this);

                    ((BillingEntryAgent) mBillingEntryAgent).setEntry(mBillingEntry);
                }
            }
        } catch (Exception e) {
            logger.warn("create Billing Entry meet fail. {}", e.getMessage());
        }
    }

    /**
     * Puts the query text into the query parameters (null keeps the text they hold) and starts
     * the requested ranges afresh; the next range update or refresh sends it.
     */
    public void setQuery(String query) {
        if (query != null && mQueryParam != null) {
            mQueryParam.setExtra("query", query);
        }
        clearState();
    }

    protected SpotOrderParams getSpotOrderParams() {
        return mQueryParam;
    }

    @Override
    public void updateRange(com.garnebex.djcoreview.view.quote.ModeRange oldRange, com.garnebex.djcoreview.view.quote.ModeRange newRange) {
        BillingModeBase base = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        // Queries only for a supported view id and only while an agent exists.
        if (mModelConfig != null && base.isSupportedBillingCode(mModelConfig.mViewID) &&
                mBillingEntry != null) {
            logger.info("moveTo => {} ~ {}, currenEndIndex: {}", oldRange.getStart(),
                    oldRange.getEnd(), mCurEndIndex);

            // With mCurEndIndex at 40, an end of 30 is skipped, while an end of 40 or 60 records
            // the new end and queries from the old range's start to that end.
            if (oldRange.getEnd() < mCurEndIndex)
                return;

            mCurEndIndex = oldRange.getEnd();

            if (mBillingViewController != null) {
                mBillingViewController.showLoading(true);
                mBillingViewController.onHide2();
            }
            mBillingEntry.queryByRange(mQueryParam,
                    new Pair<Integer, Integer>(oldRange.getStart(), oldRange.getEnd()));
        }
    }

    @Override
    public void clearState() {
        mCurEndIndex = 0;
    }

}
