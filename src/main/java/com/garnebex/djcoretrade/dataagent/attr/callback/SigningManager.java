/*
 * Keeps a single SigningAgent for the current account, turns its contract rows into SignItem
 * copies and reports readiness or failure to one detail listener. getOrCreateEntry must create the
 * agent before updates arrive. notifyData accepts only updates whose key equals the active
 * account's model id plus 92; it feeds each one to the agent, rebuilds the sign item list and then
 * signals the listener. Callers read the results through fillSignItems, which gives out copies.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.dataagent.billing.BillingDataAgent;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.SpotRef;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningManager extends BillingDataAgent<QueryAttributes, ContractInfo, SigningRequest, SigningAgent> implements SpotDetailListener
{
    private static final Logger logger = LoggerFactory.getLogger(SigningManager.class);
    /**
     * Rebuilt in full by parseSignItems after each accepted update, and read out only through
     * copies.
     */
    private ArrayList<SignItem> mSignItemList = new ArrayList<>();
    private ArrayList<SignItem> mSignDetailList = new ArrayList<>();
    private SigningAgent mEntry = null;
    /**
     * The only receiver of ready and failure notices; while it is null, those notices are dropped.
     */
    private DetailResponseListener mStatusCallback = null;
    private TradeAccount mActiveAccount = null;

    public SigningManager(TradeServiceHost host, String name)
    {
        super(host, name);
    }

    /**
     * Stores the listener and replaces any earlier one; passing null turns notices off.
     */
    public void removeAgent(DetailResponseListener statusCallback)
    {
        mStatusCallback = statusCallback;
    }

    public void setActiveAccount(TradeAccount acc)
    {
        mActiveAccount = acc;
    }

    /**
     * After the base class takes the new schema, pushes it to the static state shared by all
     * SigningAgents.
     */
    @Override
    public void onEvent(SchemaSet sch)
    {
        super.onEvent(sch);
        SigningAgent.setTradeSchema(mSchemaSvc);
    }

    /**
     * Reuses the agent when opCode matches its account key; otherwise it makes a new agent with
     * opCode as that key and drops the old reference.
     */
    public SigningAgent getOrCreateEntry(int opCode, ResponseCallback qry)
    {
        if (mEntry != null)
        {
            if (opCode == mEntry.getAccKey())
            {
                return mEntry;
            }
            mEntry = null;
        }

        mEntry = new SigningAgent(this, opCode, qry, mSchemaSvc);
        unregisterCallback(mEntry);
        return mEntry;
    }

    /**
     * Reports disposed when no agent exists yet, so callers treat that case as unusable.
     */
    public boolean isEntryDisposed()
    {
        boolean disposed = true;
        if (mEntry != null)
        {
            disposed = mEntry.isDisposed();
        }

        return disposed;
    }

    /**
     * Empties the given list, then adds a fresh copy of each item. It returns false only for a
     * null list, and an empty list is still a success.
     */
    public boolean fillSignItems(ArrayList<SignItem> items)
    {
        if (items == null)
        {
            return false;
        }

        items.clear();
        int iSize = mSignItemList.size();
        for (int i = 0; i < iSize; i++)
        {
            SignItem oItem = new SignItem();
            oItem.copyFrom(mSignItemList.get(i));
            items.add(oItem);
        }

        return true;
    }

    public void clearSignLists()
    {
        mSignItemList.clear();
        mSignDetailList.clear();
    }

    /**
     * Only failures are passed on; a successful detail response produces no notice here.
     */
    @Override
    public void onDetail(SpotRef ref, SpotRefStatus status)
    {
        if (status.success == false)
        {
            notifyDataParseFail(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void onDetailUpdate(SpotRef ref, SpotRefStatus status)
    {
        logger.error("onSpotRerefStatus");
    }

    @Override
    public void onSummary(SpotRef ref, SpotUnrefStatus status)
    {
        logger.error("onSpotUnrefStatus");
    }

    /**
     * With an active model id of 5, only accKey 97 is handled. mEntry must already exist by then,
     * because it is used without a null check.
     */
    @Override
    public void notifyData(int accKey, SpotDataUpdateStatus dataStatus)
    {
        if (mSvcRef != null && mActiveAccount != null)
        {
            if (accKey == (mActiveAccount.getModelID() + 92))
            {
                if (mDisposed)
                {
                    return;
                }

                mEntry.onResponse(mSvcRef, accKey, dataStatus);
                // The returned model is not used.
                mSvcRef.getModel(accKey);

                boolean parseOk = false;
                parseOk = parseSignItems(mEntry);
                if (parseOk)
                {
                    notifyDataParseReady();
                }
            }
        }
    }

    /**
     * Clears the list before filling it, so a row that throws leaves only the items added before
     * it and reports the failure to the listener.
     */
    private boolean parseSignItems(SigningAgent entry)
    {
        try
        {
            int iSize = entry.getItemCount();
            mSignItemList.clear();
            for (int i = 0; i < iSize; i++)
            {
                ContractInfo oRow = entry.toSpotRange(i);
                mSignItemList.add(new SignItem(oRow));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            logger.error("parse SignItem exception:{}", e);
            notifyDataParseFail(new ErrorInfo(ErrorCode.E_EXCEPTION.getCode(), e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Passes no data; the listener is expected to call fillSignItems.
     */
    private void notifyDataParseReady()
    {
        logger.debug("notifyDataParseReady");
        if (mStatusCallback != null)
        {
            mStatusCallback.onDetailData(this, null);
        }
    }

    private void notifyDataParseFail(NamedItem errItem)
    {
        logger.debug("notifyDataParseFail");
        if (mStatusCallback != null)
        {
            mStatusCallback.onDetailError(this, errItem);
        }
    }
}
