/*
 * Drives a trade billing list screen. It turns filter maps into a query string stored as the
 * "query" extra of the spot agent parameters, and reloads rows through the service adapter after
 * filter, sort, account or refresh changes. Row clicks are matched against an ordered chain of
 * billing-helper button checks; each match sends an order, sends a cost request or opens another
 * view named from the view ID. Service replies arrive in onSymbolDataUpdate and onSymbolData,
 * which hide the loading indicator, update the net-fail and error-popup flags and notify the
 * adapter. Start, stop, pause and destroy hooks create, detach and release the adapters in a fixed
 * order.
 */
package com.garnebex.djmodebilling2.controller2;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.response.FilterConfig;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteListener;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory;
import com.garnebex.djmodebilling2.controller.BillingOrderHandler;
import com.garnebex.djmodebilling2.quote.SpotBillingQuoteController;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.BillingView;
import com.garnebex.djmodebilling2.view.adapter.BillingInfoAdapter;
import com.garnebex.djmodebilling2.view.controller.TradeBillingFooterController;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for billing list screens. Subclasses can change behaviour through restoreQuote,
 * isReady, onExtraInit and handleClickFallback; the rest of the flow is shared.
 */
public abstract class BillingListPresenter extends BillingQuoteView implements TradeService.FilterCallback, QuoteBaseView.OnInitFinishedListener,
        BillingViewListener {
    private static final Logger logger = LoggerFactory.getLogger(BillingListPresenter.class);
    protected BillingFilterControllerBase mFilterController;
    protected TradeBillingFooterController mFooterController;
    /**
     * Read only by createAdapter, which copies it into the model config the first time the adapter
     * is built, so setBlockListView must run before that to affect the adapter.
     */
    protected boolean mIsBlockListView;

    protected String mBillingTitleStr;
    /**
     * Query string built from the current filter map; applyFilter compares it with the stored
     * "query" extra to skip reloading an unchanged filter.
     */
    protected String mQuery;
    protected BillingView mDataEntry;
    /**
     * Starts as the first entry of the first title list and is replaced whenever the filter
     * controller's title text differs from it.
     */
    protected String mTitleID;
    protected HashMap<String, String> mFilterTypeMap;
    /**
     * Deferred restart request set through setNeedRestartService and consumed once in
     * onInitFinished.
     */
    protected boolean mNeedRestartService;
    protected BillingAccountListener mTradeBillingAccManager;
    protected TextView mTitleTv;
    protected BillingPageView mBillingContentViewListener;
    protected ScreenOrientationHelper mOrientationController;
    protected boolean mIsInitFinished;

    /**
     * Column type passed to every button lookup in onRowClick; subclasses override it to make
     * those lookups match another row layout.
     */
    public BillingColumnType restoreQuote() {
        return BillingColumnType.GENERAL_ROW;
    }

    /**
     * The title list and its first inner list must each hold at least one entry, because the first
     * one is read here.
     */
    public BillingListPresenter(BillingQuoteConfig cfg) {
        super(cfg);
        mTitleID = mTitleIDList.get(0).get(0);
        mBillingContentViewListener = cfg.mBillingContentViewListener;
    }


    @Override
    public void initialize() {
        super.initialize();
        // Hook for subclasses, run only after the base initialization has finished.
        isReady();
    }

    protected void isReady() {
    }

    /**
     * Must be called after setControllers, because the query string is built through
     * mFilterController.
     */
    protected void setFilterTypeMap(HashMap<String, String> filterTypeMap) {
        mFilterTypeMap = filterTypeMap;
        mQuery = mFilterController.toQueryString(mFilterTypeMap);
    }

    @Override
    public void setControllers(BillingFilterControllerBase filterController, TradeBillingFooterController footerController) {
        mFilterController = filterController;
        mFooterController = footerController;
    }

    /**
     * Gives rows a transparent divider with the block divider height, so rows appear as separate
     * blocks instead of lines.
     */
    public void setBlockListView() {
        mIsBlockListView = true;
        ListView listView = mBillingListView.getListView();
        listView.setDivider(ViewUtils.getDrawable(mContext, BillingResources.drawable.bg_transparent));
        listView.setDividerHeight((int) mContext.getResources().getDimension(BillingResources.dimen.dimen_billing_block_listview_divider_height));
    }


    /**
     * Handles each check in a fixed order and stops at the first match: plain trade, margin buy,
     * margin sell, cost, detail, adjust, calculate, edit, delete, symbol menu, full view, then the
     * fallback. The hit view is read from a tag on the row view, and when view2 is null it is
     * null.
     */
    @Override
    public void onRowClick(View view1, View view2, int row, int column) {
        View hitView = view2 == null ? null :
                (View) view2.getTag(BillingResources.id.id_quote_tag_hit_view);
        Field field = mBillingHelper.getOrderTradeButtonField(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2,
                hitView, row);
        if (field != null) {
            BillingOrderHandler fieldModel = mBillingHelper.createTradeFieldModel(mModelConfig);
            // A plain trade button sends the row's order with no extra side or account type.
            fieldModel.sendOrderFromRow(mModelConfig.mViewID, restoreQuote(), mBillingDataProvider, row, null);
            return;
        }
        //buy
        field = mBillingHelper.getMarginLongTradeButtonField(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row);
        if (field != null) {
            BillingOrderHandler fieldModel = mBillingHelper.createTradeFieldModel(mModelConfig);
            // The margin buy order carries side B under "bsOffset" and the margin-long account
            // type code under "otOffset"; the sell branch below uses side S and the margin-short
            // code.
            HashMap<String, String> bsDtInfo = new HashMap<>();
            bsDtInfo.put("bsOffset", OrderSide.B.getName());
            bsDtInfo.put("otOffset", String.valueOf(AccountType.STK_MARGIN_LONG.getVersionCode()));
            fieldModel.sendOrderFromRow(mModelConfig.mViewID, restoreQuote(), mBillingDataProvider, row, bsDtInfo);
            return;
        }
        //sell
        field = mBillingHelper.getMarginShortTradeButtonField(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row);
        if (field != null) {
            BillingOrderHandler fieldModel = mBillingHelper.createTradeFieldModel(mModelConfig);
            HashMap<String, String> bsDtInfo = new HashMap<>();
            bsDtInfo.put("bsOffset", OrderSide.S.getName());
            bsDtInfo.put("otOffset", String.valueOf(AccountType.STK_MARGIN_SHORT.getVersionCode()));
            fieldModel.sendOrderFromRow(mModelConfig.mViewID, restoreQuote(), mBillingDataProvider, row, bsDtInfo);
            return;
        }
        //cost
        Field costField = mBillingHelper.getCustomTradeButtonField(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row);
        if (costField != null) {
            if (costField.value != null) {
                if (mTradeBillingSvcAdapter != null) {
                    // The cost request reuses the query path: a request body for the row, holding
                    // the button's value under "cost", is attached as the "cost" extra. Sorting is
                    // cleared to field 0 and no direction, and refreshActiveRange sends it. Its
                    // reply comes back in onSymbolDataUpdate under the "cost" command.
                    SpotOrderParams orderParam = new SpotOrderParams();
                    orderParam.mIsCost = true;
                    HashMap<String, String> costBtnInfo = new HashMap<>();
                    costBtnInfo.put("cost", costField.value);
                    orderParam.setExtra("cost",
                            mBillingHelper.buildRequestBody(mModelConfig.mTSID, mModelConfig.mViewID, mModelConfig.mModelName, row, costBtnInfo, null));
                    orderParam.getSortParam().mFID = 0;
                    orderParam.getSortParam().mDirection = SortOption.SortDirection.None;
                    mTradeBillingSvcAdapter.setQueryParam(orderParam);
                    mTradeBillingSvcAdapter.refreshActiveRange();
                }

                // restore the list's own query parameters after the cost request
                if (mTradeBillingSvcAdapter != null) {
                    mTradeBillingSvcAdapter.setQueryParam(mBillingSpotAgentParam);
                }
            }
            // A matched cost button always ends the click here, even when it has no value and
            // nothing is sent.
            return;
        }
        // Detail opens the view name the helper derives for this cell; the next branches open
        // fixed suffixes of the view ID instead, so for view ID V the adjust button opens
        // V_Adjust.
        if (mBillingHelper.canShowDetailButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = mBillingHelper.getTargetViewName(mModelConfig, restoreQuote(), view1, view2, hitView, row, column);
            mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            return;
        }
        if (mBillingHelper.hasAdjustButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = getViewID() + "_Adjust";
            mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            return;
        }
        if (mBillingHelper.canShowKeyboardButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = getViewID() + "_Calculate";
            mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            return;
        }
        if (mBillingHelper.canShowModifyButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = getViewID() + "_Edit";
            mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            return;
        }
        if (mBillingHelper.canShowChangeButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = getViewID() + "_Delete";
            mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            return;
        }
        //symbol menu
        field = mBillingHelper.getSymbolMenuPopupField(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row);
        if (field != null && mTradeBillingDataAdapter != null) {
            if (mOrientationController != null) {
                mOrientationController.forcePortrait();
            }
            mTradeBillingDataAdapter.openSymbolMenuForRow(row, view2);
            return;
        }
        // The full view V_SpotLight is opened with updateView, which gets no row index, and only
        // when one of the clicked views yields a root view.
        if (mBillingHelper.canShowFullButton(mModelConfig.mViewID, restoreQuote(), mModelConfig.mModelName, view1, view2, hitView, row)) {
            String viewName = getViewID() + "_SpotLight";
            View rootView = null;
            if (view2 != null)
                rootView = view2.getRootView();
            else if (view1 != null)
                rootView = view1.getRootView();

            if (rootView != null) {
                mBillingHelper.updateView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, mFilterController, null);
            }
            return;
        }
        handleClickFallback(view1, view2, hitView, row, column);
    }

    /**
     * Used only when no button matched. Acts only when the click hit no view or hit a field text
     * view, and treats an empty target name as no target, so the helper must return a non-null
     * name.
     */
    protected void handleClickFallback(View view1, View view2, View hitView, int row, int column) {
        if (hitView == null || (hitView instanceof FieldTextView)) {
            String viewName = mBillingHelper.getTargetViewName(mModelConfig, restoreQuote(), view1, view2, hitView, row, column);
            if (!viewName.isEmpty()) {
                mBillingHelper.refreshView(mBillingContentViewListener.getNativeRootView(), viewName, mModelConfig, row, mFilterController, null);
            }
        }
    }

    @Override
    public void onInitFinished() {
        // Clears the restart flag before resetQuery so the restart runs once, then shows or hides
        // the net-fail view from the current state.
        mIsInitFinished = true;
        if (mNeedRestartService) {
            mNeedRestartService = false;
            resetQuery();
        }
        showNoDataState(mIsNetFail, true);
    }

    @Override
    protected void initQuoteData() {
        super.initQuoteData();
        updateActiveRange();
    }

    /**
     * Supported billing codes get an active window of rows 0 to 199, which is 200 rows, and clear
     * the service adapter's state. Any other code gets start 0 and end -1, an empty range.
     * getActiveStart and getActiveEnd report these values.
     */
    public void updateActiveRange() {
        if (mBillingHelper.isSupportedBillingCode(mModelConfig.mViewID)) {
            mDataEntry.mActiveStart = 0;
            if (mBillingListView.getInitialRow() != 0) {
                mBillingListView.getInitialRow();
            }

            mDataEntry.mActiveEnd = 199;
            mDefaultActive = new ModeRange(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
            if (mTradeBillingSvcAdapter != null) {
                mTradeBillingSvcAdapter.clearState();
            }

            logger.info("viewID: {}, setInitRow => row on screen:{}, init ref row: {}",
                    mModelConfig.mViewID, mBillingListView.getInitialRow(), mDataEntry.mActiveEnd);
        }
        else {
            mDataEntry.mActiveStart = 0;
            mDataEntry.mActiveEnd = -1;
            mDefaultActive = new ModeRange(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
        }
    }

    @Override
    public void onFieldsUpdated(int updateType, int[] updatedFields) {
        refreshTitleFields();

        if (mBillingDataProvider != null) {
            // Normal mode means the adapter exists and is not in multi-line mode; without an
            // adapter the provider is told the mode is not normal.
            boolean isNormalMode = mTradeBillingDataAdapter != null && !mTradeBillingDataAdapter.isMultiLineMode();
            mBillingDataProvider.updateDisplayMode(mModelConfig.mViewID, isNormalMode);
        }

        if (mBillingContentViewListener != null) {
            mBillingContentViewListener.onFieldsUpdated(updateType, updatedFields);
        }
        super.onFieldsUpdated(updateType, updatedFields);
    }

    /**
     * Dispatches on the request's command. Every handled command except "sort" hides the loading
     * indicator 300 ms later on the main thread, and a status code of 0 marks success.
     */
    @Override
    public void onSymbolDataUpdate(Object caller, CommandStatus status) {
        ModelRequest param = status.param;
        if (param != null) {
            if (param.cmd.equals("query")) { //query
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 300);

                if (status.statusCode == 0) {
                    mIsNetFail = false;
                    mTradeBillingDataAdapter.notifyDataSetChanged();
                    // A successful query clears the net-fail flag before the adapter and provider
                    // are notified, so later refresh paths are no longer skipped.
                    mBillingDataProvider.notifyDataReady(this, "");
                }
            }
            else if (param.cmd.equals("sort")) {
                // Sort replies are handled only while onSortChanged has marked a sort as running;
                // the flag is cleared after the first reply, so later sort replies are ignored.
                if (mIsExecuteSort) {
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                        }
                    }, 300);

                    int statusCode = status.statusCode;
                    switch (statusCode) {
                        case -1:
                            // A failed sort (-1) falls back to a normal update; a successful one
                            // (0) shows the new sort column and resets the referenced row count to
                            // 0 before redrawing.
                            mModelReturnType = QuoteBaseView.UpdateType.NormalUpdate;
                            break;
                        case 0:
                            mBillingListView.setCurrentSortFid(mCurrentSortFid);
                            mDataEntry.setRefedRowCount(0);
                            mIsNetFail = false;
                            mTradeBillingDataAdapter.notifyDataSetChanged();

                            break;
                    }
                    mIsExecuteSort = false;
                }
            }
            else if (param.cmd.equals("cost")) {
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 300);

                // The success message is shown only for status 0, but the filter controller
                // refreshes after every cost reply so the list reloads either way.
                if (status.statusCode == 0) {
                    String hint = mContext.getResources().getString(BillingResources.string.string_billing_detail_cost_ok_message);
                    DialogFactory.getInstance().createProgressDialog(FullScreenHelper.getActivity()).setMessage(hint).apply();
                }

                if (mFilterController != null) {
                    mFilterController.onRefresh2();
                }
            }
            else if (param.cmd.equals("order")) {
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 300);

                int statusCode = status.statusCode;
            }
        }
        else {
            // A reply without a request cannot be matched to a command, so only its error code and
            // message are logged.
            logger.error("{}, onReturn, errCode={}, errMsg={}",
                    mModelConfig.mModelName, status.errCode, status.errMessage);
        }
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        // Created once and reused; flushPendingUpdates also calls this when the adapter is
        // missing.
        if (mTradeBillingSvcAdapter == null)
            mTradeBillingSvcAdapter = new SpotBillingQuoteController(this.mModelConfig, this);
        return mTradeBillingSvcAdapter;
    }

    @Override
    public void onFilterResult(TradeService service, FilterConfig config, Object obj) {
        // Server filter definitions are loaded into filter slot 0, and filter source 1 marks them
        // as server-provided, which makes onShow3 request them again on the next show.
        mModelConfig.getFilter(0).loadFilters(config.mFilter, config.mFilterKey, "", config.mFilterDefault);
        mModelConfig.mFilterSrc = 1;
        mFilterController.refreshModel(mModelConfig.mViewID, mModelConfig);
    }


    /**
     * Called for a failed item. It shows the net-fail view when the network failed, otherwise the
     * no-data view. The error dialog reads "name(code)" and is shown only when no popup has been
     * shown yet, the error is new and billing is enabled for the view. Sort, requestQuote,
     * account, filter and refresh paths clear the popup flag so one dialog can show again.
     */
    @Override
    public void onSymbolData(Object caller, NamedItem item) {
        refreshTitleFields();

        BillingModeBase billingMode = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

        showLoading(false);
        if (mIsNetFail) {
            showNoDataState(true, true);
        }
        else {
            setNoDataVisible(true);
        }

        String hint = String.format("%s(%s)", item.getName(), item.getCode());
        logger.warn("model: {} data error: {}", mModelConfig.mModelName, hint);

        boolean bErr = isNewError(item);
        if (!mIsPopupErrMsg && bErr && billingMode.isBillingEnabled(mModelConfig.mViewID)) {
            DialogFactory.getInstance().createIconMessageDialog(FullScreenHelper.getActivity()).setMessage(hint).apply();
            mIsPopupErrMsg = true;
        }
    }

    @Override
    public boolean isPopupErrMsgShown() {
        return mIsPopupErrMsg;
    }

    @Override
    public void setPopupErrMsg(boolean isPopupErrMsg) {
        mIsPopupErrMsg = isPopupErrMsg;
    }

    /**
     * Ignores fields whose sort setting is 0 or below and fields with no group in the title
     * config. Ascending and descending are copied to the agent parameters; any other direction
     * restores the default sort.
     */
    @Override
    public void onSortChanged(int sortFid, SortOptions.SortDirection direction) {
        mIsPopupErrMsg = false;
        FieldDefinition field = mBillingHelper.getPriceCache().getField(sortFid);
        if (field != null) {
            if (field.getSort() <= 0) {
                return;
            }
        }

        if (!mTitleConfig.containsGroup(sortFid)) {
            return;
        }

        super.onSortChanged(sortFid, direction);

        // While the network is failing, only the sort column marker is updated; the reload below
        // is skipped.
        if (mIsNetFail) {
            showNoDataState(mIsNetFail, true);
            mBillingListView.setCurrentSortFid(sortFid);
        }

        mIsExecuteSort = true;
        mCurrentSortFid = sortFid;
        mBillingSpotAgentParam.getSortParam().mFID = mCurrentSortFid;

        if (direction == SortOptions.SortDirection.Asc)
            mBillingSpotAgentParam.getSortParam().mDirection = SortOption.SortDirection.Asc;
        else if (direction == SortOptions.SortDirection.Desc)
            mBillingSpotAgentParam.getSortParam().mDirection = SortOption.SortDirection.Desc;
        else
            resetSortParams();

        if (!mIsNetFail) {
            // Detaches the adapter and clears all rows before refreshActiveRange, so rows from the
            // old sort order are not shown while the sorted rows load.
            mBillingListView.setAdapter(null);
            updateByTradeAccount(mBillingHelper.getCurrentAccount());

            mTradeBillingDataAdapter.clearAllRows();
            mTradeBillingSvcAdapter.refreshActiveRange();
        }
    }

    @Override
    protected void resetSortParams() {
        if (mBillingSpotAgentParam != null) {
            mCurrentSortFid = mDefaultSortParam.mFID;
            mBillingSpotAgentParam.getSortParam().mFID = mDefaultSortParam.mFID;
            mBillingSpotAgentParam.getSortParam().mDirection = mDefaultSortParam.mDirection;
        }
    }

    @Override
    public void requestQuote() {
        // No request is sent while the network is marked failed; showNoDataState with a false flag
        // lifts this.
        if (mIsNetFail) {
            return;
        }
        mIsPopupErrMsg = false;
        mTradeBillingSvcAdapter.refreshActiveRange();
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // Only the first call sets up the config and builds the adapter and its field factory;
        // later calls return the cached adapter. On an exception the error is logged and the
        // adapter can stay null, so callers check it.
        if (mTradeBillingDataAdapter == null) {
            mModelConfig.mViewID = getViewID();
            mModelConfig.mStyleID = mCurrentStyleKey;

            mModelConfig.mEnableFieldScroll = true;
            mModelConfig.mEnlargeMultiLine = true;
            mModelConfig.mEnableSelectSymbolHighlight = false;

            try {
                mModelConfig.mTitleID = mTitleID;
                mModelConfig.mIsBlockListView = mIsBlockListView;

                BillingModeBase billingMode = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
                mTradeBillingDataAdapter = billingMode.createListAdapter(mModelConfig, mBillingListView);

                BillingFieldFactory fieldFactory = billingMode.getModelFieldFactory(mModelConfig);
                fieldFactory.setModelViewAndAdapter(mModelConfig, this, mTradeBillingDataAdapter);

                mTradeBillingDataAdapter.setBillingFieldFactory(fieldFactory);
            }
            catch (Exception e) {
                logger.error("Billing DataAdapter init fail! mid={} {}", mModelConfig.mModelName, e.getMessage());
                e.printStackTrace();
            }
        }
        return mTradeBillingDataAdapter;
    }

    @Override
    public int getActiveStart() {
        // Returns 0 until createDataEntry has created the row source.
        return mDataEntry == null ? 0 : mDataEntry.mActiveStart;
    }

    @Override
    public int getActiveEnd() {
        return mDataEntry == null ? 0 : mDataEntry.mActiveEnd;
    }

    @Override
    public PagedRowSource createDataEntry() {
        // Each call replaces the row source that the active range and row counts are kept in.
        mDataEntry = new BillingView();
        return mDataEntry;
    }

    @Override
    public void onDataLoaded(Object caller, Object argument) {
        if (mFooterController != null) {
            mFooterController.updateFooterState();
        }

        if (mTradeBillingDataAdapter != null) {
            // The argument is read as a list of at least two strings, the filter type and a second
            // filter value; a null argument clears both to empty strings.
            if (argument != null) {
                Vector<String> filterType = (Vector<String>) argument;
                String debugFilterType = filterType.get(0);
                mTradeBillingDataAdapter.setFilterInfo(debugFilterType, filterType.get(1));
            }
            else
                mTradeBillingDataAdapter.setFilterInfo("", "");
        }
    }

    public void updateData(TradeAccount account) {
        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.setSelectedAccount(account);
        }
    }

    /**
     * Unlike onAccountChanged, this also registers the view with the billing model and reloads the
     * filter query from the controller before switching the service to the account.
     */
    @Override
    public void onAccountRefresh(TradeAccount account) {
        mBillingHelper.getBillingModel().pushBillingView(this);
        mIsPopupErrMsg = false;

        resetQuoteData();
        applyFilterQuery(false);
        updateByTradeAccount(account);

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.switchTradeAccount(account);
        }

        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.setSelectedAccount(account);
        }

        showNoDataState(mIsNetFail, true);
    }

    /**
     * With reset false, the filter map is read again from the controller and rebuilt into mQuery;
     * with reset true, the current mQuery is reused. Either way it becomes the agent's "query"
     * extra. A changed title is stored without switchTitle, unlike applyFilter.
     */
    protected void applyFilterQuery(boolean reset) {
        if (mFilterController != null) {
            if (!reset) {
                mFilterTypeMap = mFilterController.getFilterTypeConfig();
                if (mFilterTypeMap == null || mFilterTypeMap.isEmpty()) { //恢復model本身的default
                    mFilterTypeMap = mFilterController.restoreFilterPrefs();
                }
                mQuery = mFilterController.toQueryString(mFilterTypeMap);
            }

            mBillingSpotAgentParam.setExtra("query", mQuery);

            String titleIDFilter = ((BillingModeBase)BillingConfigManager.getInstance().getBillingHelper()).getTitleText(mModelConfig.mViewID, mModelConfig, mFilterController);
            if (!mTitleID.equals(titleIDFilter)) {
                mTitleID = titleIDFilter;
                mTitleId = titleIDFilter;
            }
        }
    }

    @Override
    public void onAccountChanged(TradeAccount account) {
        mIsPopupErrMsg = false;

        resetQuoteData();
        updateByTradeAccount(account);

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.switchTradeAccount(account);
        }

        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.setSelectedAccount(account);
        }

        showNoDataState(mIsNetFail, true);
    }

    @Override
    public void onStatusChanged(String status, String accountID, LoginState loginState) {
        super.onStatusChanged(status, accountID, loginState);
    }

    /**
     * Skips the reload when the new query equals the one already sent, unless a reset is forced.
     * Otherwise it switches the title if needed, resets scrolling, detaches the adapter, stores
     * the query, recomputes the active range, clears rows and provider data, and then requests the
     * first page.
     */
    @Override
    public void applyFilter(HashMap<String, String> filterTypeMap, boolean isResetFilter) {
        mIsPopupErrMsg = false;

        mQuery = mFilterController.toQueryString(filterTypeMap);
        if (!isResetFilter && mQuery.equals(mBillingSpotAgentParam.getExtra("query")))
            return;

        String titleIDFilter = ((BillingModeBase) BillingConfigManager.getInstance().getBillingHelper()).getTitleText(mModelConfig.mViewID,
                mModelConfig, mFilterController);

        if (!mTitleID.equals(titleIDFilter)) {
            mTitleID = titleIDFilter;
            switchTitle(titleIDFilter);
        }

        mBillingListView.resetScrollPositions();
        mBillingListView.setAdapter(null);
        updateByTradeAccount(mBillingHelper.getCurrentAccount());

        mBillingSpotAgentParam.setExtra("query", mQuery);
        updateActiveRange();
        // Resetting the referenced row count to 0 together with clearing rows keeps the new result
        // from being merged with rows of the old filter.
        mDataEntry.setRefedRowCount(0);
        mTradeBillingDataAdapter.clearAllRows();
        mBillingDataProvider.clearData();
        mTradeBillingSvcAdapter.refreshActiveRange();
    }

    @Override
    public void reloadQuote() {
        resetSortParams();
        if (mBillingListView != null) {
            if (mCurrentSortFid != 0)
                mBillingListView.setCurrentSortFid(mCurrentSortFid);
        }
    }

    @Override
    public void resetQuery() {
        mNeedRestartService = false;
        mBillingListView.setAdapter(null);
        updateByTradeAccount(mBillingHelper.getCurrentAccount());
        mQuoteWrapper.onSymbolChanged("");
    }

    @Override
    public void onRefresh2() {
        mIsPopupErrMsg = false;

        mBillingListView.setAdapter(null);
        updateByTradeAccount(mBillingHelper.getCurrentAccount());

        mTradeBillingDataAdapter.clearAllRows();
        mTradeBillingSvcAdapter.refreshActiveRange();
    }

    @Override
    public void showNoDataState(boolean isNetFail, boolean showNoData) {
        mIsNetFail = isNetFail;
        if (mIsNetFail && showNoData) {
            mDataEntry.setRefedRowCount(0);
            mTradeBillingDataAdapter.notifyDataSetChanged();
            mBillingListView.setNetFailViewVisibility(true);
            showLoading(false);
            if (mFooterController != null) {
                mFooterController.clearFooter();
            }
        }
        else {
            mBillingListView.setNetFailViewVisibility(false);
            updateByTradeAccount(mBillingHelper.getCurrentAccount());
        }
    }

    @Override
    public void setNeedRestartService(boolean restart) {
        mNeedRestartService = restart;
    }

    public void setNoDataVisible(boolean visible) {
        mBillingListView.setNoDataViewVisibility(visible);
    }

    @Override
    public void onHide2() {
        if (mTradeBillingDataAdapter != null)
            mTradeBillingDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        clearListView();
    }

    protected void clearListView() {
        if (mBillingListView != null) {
            ViewUtils.removeOnGlobalLayoutListener(mBillingListView, mGlobalLayoutListener);
            mBillingListView.unregisterListeners();
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setTradeAccount4((TradeAccount) null);
            mTradeBillingSvcAdapter.clearState();
        }
    }

    @Override
    public void onDestroy2() {
        super.destroy();

        if (mBillingListView != null)
            mBillingListView.setAdapter(null);

        if (mBillingDataProvider != null) {
            mBillingDataProvider.release();
            mBillingDataProvider = null;
        }

        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.release();
            mTradeBillingDataAdapter = null;
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.onPause();
            mTradeBillingSvcAdapter = null;
        }

        if (mDataEntry != null) {
            mDataEntry.release();
            mDataEntry = null;
        }

        mTradeBillingEntryAgent = null;
        mModeHost = null;
    }

    @Override
    public void onShow3() {
        super.load();
        if (mModelConfig.mFilterSrc == 1 /*server filter*/) {
            TradeService service = mTradeBillingEntryAgent.getEntry().getInfoQuery();
            if (null != service) {
                service.requestSubCompany("billing", mModelConfig.mModelName, this, null);
            }
        }
    }

    @Override
    public void onStart2() {
        flushPendingUpdates();
        super.onShow();
        MessageCallbacks.register(this);
    }

    /**
     * Creates any missing adapter, restarts price updates, binds the current account and this
     * listener to the service adapter, binds the entry agent to the data provider and recomputes
     * the active range.
     */
    protected void flushPendingUpdates() {
        if (mTradeBillingDataAdapter == null) {
            mTradeBillingDataAdapter = (BillingInfoAdapter) createAdapter();
        }

        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.startPriceUpdates();
        }

        if (mTradeBillingSvcAdapter == null) {
            mTradeBillingSvcAdapter = (SpotBillingQuoteController) createServiceAdapter();
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setTradeAccount4(this.mBillingHelper.getCurrentAccount());
            mTradeBillingSvcAdapter.setQuoteServiceListener(this);
        }

        if (mBillingDataProvider != null) {
            mBillingDataProvider.bindEntryAgent(mModelConfig.mViewID, mTradeBillingEntryAgent);
        }


        updateActiveRange();
    }

    @Override
    public void onStop2() {
        super.onHide();
        pauseCache();
        MessageCallbacks.unregister(this);
    }

    protected void pauseCache() {
        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.stopPriceUpdates();
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setQuoteServiceListener((QuoteListener) null);
        }
    }

    @Override
    public void showLoading(boolean show) {
        mBillingListView.setLoadingVisibility(show);
    }

    protected void onExtraInit() {
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        onExtraInit();
    }

    @Override
    public void initSwipeRefresh() {
        mSwipeRefreshLayout = mBillingListView.getSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(mModelConfig.mEnableSwipeRefresh);
            if (mModelConfig.mEnableSwipeRefresh) {
                mSwipeRefreshLayout.setOnRefreshListener(this);
                mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                    @Override
                    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                        QueryConfig modelConfig = mModelConfig;
                        if (modelConfig == null || !modelConfig.mEnableSwipeRefresh) {
                            return true;
                        }
                        ListView listView = mBillingListView.getListView();
                        if (listView == null || child == null) {
                            return false;
                        }
                        int childCount = listView.getChildCount();
                        int firstVisible = listView.getFirstVisiblePosition();
                        if (childCount > 0) {
                            if (firstVisible > 0) {
                                return true;
                            }
                            else {
                                View firstChild = listView.getChildAt(0);
                                if (firstChild.getTop() < child.getPaddingTop()) {
                                    return true;
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void applyColumnConfig(SegmentList segmentList) {
        mBillingListView.updateVisibleColumns(segmentList);
        mTradeBillingDataAdapter.setTitleColumnInfo(mBillingListView.getTitleColumnInfo());
        mTradeBillingDataAdapter.setInfoColumnInfo(mBillingListView.getInfoColumnInfo());
        mBillingListView.setAdapter(mTradeBillingDataAdapter);
    }

    @Override
    public void onMessage2(String titleId) {
        if (DjHelper.isNullOrEmpty(titleId)) return;
        if (!titleId.equals(mTitleId)) return;
        mBillingHelper.releaseModelFieldFactory(mModelConfig);
        mTitleConfig = TitleTableManager.loadTradeTitleTable();
        if (mIsVisible) {
            applyColumnConfig(mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey).getSegments());
        }
        else {
            super.onMessage2(titleId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mSwipeRefreshLayout != null && mModelConfig.mEnableSwipeRefresh) {
            mSwipeRefreshLayout.setEnabled(!mSwipeRefreshLayout.canChildScrollUp());
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onRefresh() {
        onRefresh2();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        if (mTradeBillingDataAdapter != null) {
            mTradeBillingDataAdapter.applyConfiguration(configuration);
        }
    }

    @Override
    public void onClose() {
        if (mBillingListView != null) {
            updateFieldsForAccount(mITradeAccount);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public SymbolInfoListener createQuoteListener() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public View getView() {
        return mBillingListView;
    }

    @Override
    public int getModelMode() {
        return 0;
    }

    @Override
    public String getViewID() {
        return mModelConfig.mViewID;
    }

}
