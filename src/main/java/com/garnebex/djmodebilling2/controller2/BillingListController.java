/*
 * Drives a filtered, sorted billing list shown in a supplied list view. The constructor takes the
 * title, list view, header visibility, block style and default sort from the config. isReady then
 * loads data for the helper's current account, reads the filter map and builds query parameters in
 * filter-and-query mode with the default sort. It also creates the entry agent, shows the billing
 * view, connects a new data provider to the data entry, and hands the parameters, agent and
 * account to the quote adapter.
 */
package com.garnebex.djmodebilling2.controller2;

import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingListController extends BillingListPresenter
{
    private static final Logger logger = LoggerFactory.getLogger(BillingListController.class);

    // === constructor ===

    public BillingListController(BillingListView billingListView, BillingQuoteConfig config)
    {
        super(config);

        mContext = config.mContext;
        mBillingTitleStr = config.mBillingTitle;
        mBillingListView = billingListView;

        // The model config controls both header hiding and the block layout; a UI style of 1
        // selects the block list.
        if(mModelConfig.mIsHideHeader) {
            config.mListView.hideHeaderLayouts();
        }
        if(mModelConfig.mUIStyle == 1) {
            setBlockListView();
        }

        mDefaultSortParam = config.mDefaultSortParam;

        setQuotelistviewControllerListener(this);
    }

    @Override
    protected void isReady() {
        setQuotelistviewControllerListener(this);

        updateData(mBillingHelper.getCurrentAccount());

        // A filter controller must have been set through setControllers before isReady runs.
        setFilterTypeMap(mFilterController.getFilterTypeConfig());

        mBillingSpotAgentParam = new SpotOrderParams();
        mBillingSpotAgentParam.mIsFilter = true;
        mBillingSpotAgentParam.mIsQuery = true;
        // Spot filters are requested only when the config's filter source is 1.
        mBillingSpotAgentParam.mIsGetSpotFilter = mModelConfig.mFilterSrc == 1;
        mBillingSpotAgentParam.mIsNativeBillingEntry = true;
        mBillingSpotAgentParam.setExtra("query", mQuery);
        mBillingSpotAgentParam.getSortParam().mFID = mDefaultSortParam.mFID;
        mBillingSpotAgentParam.getSortParam().mDirection = mDefaultSortParam.mDirection;

        mTradeBillingEntryAgent = new SpotEntryAgentHolder.SpotEntryAgent();

        BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        mode.showBillingView(mModelConfig.mViewID, mModelConfig.mModelName, mTradeBillingEntryAgent);

        // Create the data provider of this model.
        mBillingDataProvider = mode.getModelDataProvider(mModelConfig);
        // The data entry reads from the new provider under this view id and column type.
        mDataEntry.setDataSource(getViewID(), mBillingDataProvider, restoreQuote());

        mTradeBillingSvcAdapter.setQueryParam(mBillingSpotAgentParam);
        mTradeBillingSvcAdapter.setTradeQueryController(mTradeBillingEntryAgent);
        mTradeBillingSvcAdapter.setTradeAccount4(mBillingHelper.getCurrentAccount());
        mTradeBillingSvcAdapter.setQuery((String)null);
    }
}
