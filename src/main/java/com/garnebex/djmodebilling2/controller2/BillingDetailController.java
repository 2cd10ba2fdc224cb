/*
 * Shows the detail rows of one billing item in an inflated panel with a title and a close button,
 * and lets a row's cost field send an edited cost. isReady builds a detail query from the config,
 * the position given to the constructor and the current filters, and hands it to the quote
 * adapter. Account changes and refreshes register this object as the details callback and run the
 * query again. Results arrive in onResult4, which stores them, feeds the data adapter and switches
 * between the list and the no-data view, while onError clears them. The close button asks the page
 * view to reload, and release hands display back through the billing helper.
 */
package com.garnebex.djmodebilling2.controller2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderCallback;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;
import com.garnebex.djmodebilling2.widget.BillingStateButtonField;
import com.garnebex.djmodebilling2.widget.NumericEditField;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the billing detail list.
 */
public class BillingDetailController extends BillingListPresenter
        implements SpotOrderCallback
{
    private static final Logger logger = LoggerFactory.getLogger(BillingListController.class);

    // === members ===

    protected String mTitle;

    /**
     * Inflated panel returned by getView; built in onExtraInit.
     */
    protected ViewGroup mMainDock;
    /**
     * Holds the list view, which is added to fill it.
     */
    protected ViewGroup mContentDock;
    protected View mCloseBtn;

    /**
     * Position from the constructor, passed to buildRequestUrl when isReady builds the detail
     * query.
     */
    protected int mPos;

    /**
     * Last detail result; null before the first result and after onError.
     */
    protected DetailsResult mDetailsResult;

    /**
     * Row whose cost field was last tapped; onRowClick reads the edit field from its tag.
     */
    protected View mCurrentFocusRowView;

    // === constructor ===

    public BillingDetailController(String tsId, BillingQuoteConfig config, int queryDeltaOrPosition, BillingFilterControllerBase filterController)
    {
        super(config);

        mContext = config.mContext;
        mPos = queryDeltaOrPosition;
        mTitleIDList = mModelConfig.mTitleKeyList;

        BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        // The billing helper derives the title id from the ts id, the config and the filter
        // controller.
        mTitleId = mode.getTitleText(tsId, mModelConfig, filterController);

        // The shown title is the config's billing title with the detail-title string appended.
        mTitle = config.mBillingTitle + mContext.getResources().getString(BillingResources.string.string_billing_detail_title);

        // Each detail controller gets its own account listener.
        mTradeBillingAccManager = new BillingAccountListener();

        // Registers this controller for list callbacks such as onRowClick.
        setQuotelistviewControllerListener(this);

        mBillingListView.setInfoColumnClickListener(null); // Detail view mustn't have info column view.
    }

    /**
     * Pushes this view onto the billing model, resets the popup flag and applies the account. It
     * then clears the adapter query, points the details callback at this object and refreshes, so
     * onResult4 or onError follows. Finally it applies the inherited network-failure flag, which
     * shows the error view when set and otherwise hides the no-data view.
     */
    @Override
    public void onAccountRefresh( TradeAccount tradeAccount )
    {
        mBillingHelper.getBillingModel().pushBillingView(this);

        mIsPopupErrMsg = false;

        updateByTradeAccount(tradeAccount);

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setQuery((String) null);
            mTradeBillingSvcAdapter.createBillingApi().setDetailsQueryCallback(this);
            mTradeBillingSvcAdapter.onRefresh();
        }

        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.setSelectedAccount(tradeAccount);
        }

        showNoDataState(mIsNetFail, true);
    }

    @Override
    public void onAccountChanged( TradeAccount tradeAccount )
    {
        // Switching accounts follows the same path as a refresh, including pushing the view again.
        onAccountRefresh(tradeAccount);
    }

    /**
     * Detaches the list adapter so stale rows disappear, reapplies the helper's current account,
     * clears all rows and runs the detail query again. Unlike onAccountRefresh it does no null
     * checks, so both adapters must exist before a refresh.
     */
    @Override
    public void onRefresh2() {
        mIsPopupErrMsg = false;

        mBillingListView.setAdapter(null);

        updateByTradeAccount(mBillingHelper.getCurrentAccount());

        mTradeBillingDataAdapter.clearAllRows();

        mTradeBillingSvcAdapter.createBillingApi().setDetailsQueryCallback(this);
        mTradeBillingSvcAdapter.onRefresh();
    }

    /**
     * Creates the entry agent and a detail-mode parameter set, copies the filter controller's
     * current map (left empty without a filter controller), and stores the built request URL under
     * the "detail" extra. The adapter then receives the parameters, agent and current account, and
     * the helper shows the billing view before a new data provider replaces any earlier one.
     */
    @Override
    protected void isReady() {
        mTradeBillingEntryAgent = new SpotEntryAgentHolder.SpotEntryAgent();
        setQuotelistviewControllerListener(this);

        mBillingSpotAgentParam = new SpotOrderParams();
        // mIsDetail selects a detail query. onRowClick later clears it for a cost update and
        // never sets it back.
        mBillingSpotAgentParam.mIsDetail = true;

        BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();

        HashMap<String, String> filter_by_hashmap = new HashMap<String, String>();
        if (mFilterController != null) {
            mFilterTypeMap = mFilterController.getFilterTypeConfig();

            // Copies each entry into a new map for this request.
            for (String s : mFilterTypeMap.keySet()) {
                filter_by_hashmap.put(s, mFilterTypeMap.get(s));
            }
        }

        // The filter copy goes into the URL, and null is passed as the request data map.
        mBillingSpotAgentParam.setExtra("detail", mode.buildRequestUrl(mModelConfig.mTSID, mModelConfig.mViewID, mModelConfig.mModelName, mPos, filter_by_hashmap, null));

        mTradeBillingSvcAdapter.setQueryParam(mBillingSpotAgentParam);
        mTradeBillingSvcAdapter.setTradeQueryController(mTradeBillingEntryAgent);
        mTradeBillingSvcAdapter.setTradeAccount4(mBillingHelper.getCurrentAccount());
        mTradeBillingSvcAdapter.setQuery((String)null);

        mode.showBillingView(mModelConfig.mViewID, mModelConfig.mModelName, mTradeBillingEntryAgent);

        // Create the data provider of this model.
        mBillingDataProvider = mode.getModelDataProvider(mModelConfig);
    }

    /**
     * Inflates the panel without a parent, sets the title and adds the list view to fill the
     * content dock. The close button does not release this controller; it only asks the page view,
     * if one is set, to reload.
     */
    @Override
    protected void onExtraInit() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainDock = (ViewGroup) inflater.inflate(BillingResources.layout.layout_billing_detail_list_view, null);
        mCloseBtn = mMainDock.findViewById(BillingResources.id.id_billing_detail_list_view_close_btn);

        mTitleTv = (TextView) mMainDock.findViewById(BillingResources.id.id_billing_detail_list_view_title);
        mTitleTv.setText(mTitle);

        mContentDock = (ViewGroup) mMainDock.findViewById(BillingResources.id.id_billing_detail_list_view_content_dock);
        ViewUtils.addView(mContentDock,
                mBillingListView,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBillingContentViewListener != null) {
                    mBillingContentViewListener.reload();
                }
            }
        });
    }

    /**
     * After the base release, asks the helper to show the data view for this controller's view id.
     */
    @Override
    public void release() {
        super.release();

        BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        mode.showDataView(this, getViewID());
    }

    @Override
    public View getView() {
        return mMainDock;
    }

    /**
     * Reads the view id from the model config rather than from constructor arguments.
     */
    @Override
    public String getViewID() {
        return mModelConfig.mViewID;
    }

    /**
     * Column type passed to the data provider when onRowClick reads row values.
     */
    @Override
    public BillingColumnType restoreQuote() {
        return BillingColumnType.DETAILS;
    }

    /**
     * Remembers the tapped row, handles the cost field itself and passes every other field to the
     * base. When the cost field's state button is enabled, the parameter object given to the
     * adapter in isReady switches to cost mode. The order type and id at position pos are read
     * from the provider and the edited value from the row's edit field. The built request body
     * goes under the "cost" extra, and the adapter refreshes while loading shows and the keyboard
     * closes. A disabled button does nothing, and the method returns in both cases.
     */
    @Override
    public void onRowClick(View rowView, View view, int pos, int fieldId) {
        mCurrentFocusRowView = rowView;
        // Cost field: send the edited cost when its button is enabled.
        if (fieldId == 50428) {
            // The state button comes from the clicked view's tag and the edit field from the row's
            // tag; a missing tag gives null and fails on first use.
            BillingStateButtonField stateButtonField = (BillingStateButtonField)view.getTag(BillingResources.id.id_billing_detail_cost_state_button_field);
            if (stateButtonField.isButtonEnabled()) {

                // mIsQuery is cleared as well, and this method never restores any of these flags.
                mBillingSpotAgentParam.mIsQuery = false;
                mBillingSpotAgentParam.mIsDetail = false;
                mBillingSpotAgentParam.mIsCost = true;

                HashMap<String, String> requestData = new HashMap<String, String>();
                // Each value is looked up for the clicked position alone, passed as a one-element
                // array.
                requestData.put("kind", mBillingDataProvider.getValue(mModelConfig.mViewID, restoreQuote(), "orderType", new int[]{pos}));
                requestData.put("xqId", mBillingDataProvider.getValue(mModelConfig.mViewID, restoreQuote(), "xqId", new int[]{pos}));

                NumericEditField numericEditField = (NumericEditField)mCurrentFocusRowView.getTag(BillingResources.id.id_billing_detail_cost_edittext_field);
                requestData.put("cost", numericEditField.getEditText().getValueString());

                BillingModeBase mode = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
                mBillingSpotAgentParam.setExtra("cost", mode.buildRequestBody(mModelConfig.mTSID, mModelConfig.mViewID, mModelConfig.mModelName, pos, null, requestData));
                mTradeBillingSvcAdapter.onRefresh();

                mQuoteListView.setLoadingVisibility(true);

                numericEditField.closeKeyboard();
            }
            return;
        }

        super.onRowClick(rowView, view, pos, fieldId);
    }

    /** Redraws the detail list from the last detail result (none after an error). */
    protected void refreshDetails() {
        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.setDetailsResult(mDetailsResult);
            mTradeBillingDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any field update redraws the whole detail list; the position and columns are not used.
     */
    @Override
    public void onFieldsUpdated(int pos, int[] columns)
    {
        refreshDetails();
    }

    /**
     * Stores the result and redraws, then reattaches the data adapter, which onRefresh2 detaches,
     * and picks the view state. A null or zero-count result shows the no-data view, otherwise the
     * list; loading is hidden in both cases. Unlike refreshDetails, this requires the data adapter
     * to exist.
     */
    @Override
    public void onResult4(ServiceRef serviceRef, DetailsResult result) {
        mDetailsResult = result;
        refreshDetails();

        mTradeBillingDataAdapter.setDetailsResult(mDetailsResult);

        mBillingListView.setAdapter(mTradeBillingDataAdapter);

        if (result == null || result.getDetailsCount() == 0) {
            mBillingListView.setNoDataViewVisibility(true);
            mBillingListView.setLoadingVisibility(false);
        }
        else {
            mBillingListView.setNoDataViewVisibility(false);
            mBillingListView.setLoadingVisibility(false);
        }
    }

    /**
     * Drops the last result, redraws the list empty, shows the network-error state and clears the
     * footer when one is set; the message text is not displayed.
     */
    @Override
    public void onError(ServiceRef serviceRef, String errMsg) {
        mDetailsResult = null;
        refreshDetails();
        showNoDataState(true, true);
        if (mFooterController != null) {
            mFooterController.clearFooter();
        }
    }

    /**
     * Both filter hooks are empty, so the detail query uses only the filters copied once in
     * isReady.
     */
    @Override
    protected void applyFilterQuery(boolean isMID) {
    }

    @Override
    public void applyFilter(HashMap<String, String> filterTypeMap, boolean isInit) {
    }
}
