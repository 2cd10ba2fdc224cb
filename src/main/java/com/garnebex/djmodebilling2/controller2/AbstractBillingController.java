/*
 * Supplies the shared lifecycle, status-view and error-dialog behaviour for billing controllers
 * that fetch and lay out data. The constructor takes the billing helper from BillingConfigManager
 * and asks it for the model's data provider and field factory, while subclasses supply loadData,
 * the views and the query setup. Each wrapper lifecycle call (onStart2, onStop2, onPause,
 * onDestroy2) runs the matching local hook before the base method. On start the quote adapter gets
 * the current account and this listener; refresh detaches the listener, stop clears the account,
 * and destroy deactivates the adapter and drops it. Account changes, filters and refreshes all
 * clear the one-shot error-popup flag and show the loading view.
 */
package com.garnebex.djmodebilling2.controller2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteListener;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;
import com.garnebex.djmodebilling2.quote.SpotBillingQuoteController;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.TradeBillingFooterController;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Base for model controllers who are in charge of fetch and arrange data.
 */
public abstract class AbstractBillingController extends TradeBillingViewControllerBase
        implements QuoteListener, BillingViewListener
{
    /**
     * Records data errors from onSymbolData, tagged with the model name.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractBillingController.class);

    // === members ===

    // Callback host
    protected ModeHost mModeHost;

    // Model
    protected String mMID;
    /**
     * Kept as given to the constructor, while the detail subclass's getViewID reads
     * mModelConfig.mViewID instead.
     */
    protected String mViewID;

    // Flags
    protected boolean mIsPopupErrMsg = false;

    // Data agent
    protected SpotEntryAgentHolder.SpotEntryAgent mTradeBillingEntryAgent;

    /**
     * Billing helper from BillingConfigManager; the constructor creates the data provider and
     * field factory below from it for this model config.
     */
    protected BillingModeBase   mBillingHelper;
    /**
     * Released and set to null in onDestroy; subclasses may replace it in isReady.
     */
    protected BillingDataProvider mBillingDataProvider;
    /**
     * Bound to the model config and to this controller in the constructor.
     */
    protected BillingFieldFactory mBillingFieldFactory;

    /**
     * Query parameters for the quote adapter; the subclasses shown create them in isReady.
     */
    protected SpotOrderParams mBillingSpotAgentParam;

    /**
     * Created on demand by getQuoteServiceAdapter, which onStart calls when it is null; onDestroy
     * sets it to null, so the next call builds a new one.
     */
    protected SpotBillingQuoteController mTradeBillingSvcAdapter;

    // View
    protected String            mBillingTitleStr;                   // 標題
    /**
     * Updated by setSelectedAccount, onAccountRefresh and onAccountChanged.
     */
    protected TradeAccount      mSelectedAccount;                   // 選取代操帳號
    /**
     * Receives forwarded field updates; every use here checks it for null, so it may stay unset.
     */
    protected BillingPageView   mBillingContentViewListener;

    /**
     * Not assigned at this level; the detail subclass creates one in its constructor.
     */
    protected BillingAccountListener        mTradeBillingAccManager;

    /**
     * Both are set only through setControllers; the footer is checked for null before each use.
     */
    protected BillingFilterControllerBase       mFilterController;
    protected TradeBillingFooterController      mFooterController;

    /**
     * Returned by getView, so it stays null until something assigns it.
     */
    protected ViewGroup     mMainDock;
    /**
     * Toggled by showLoading; while it is null, showLoading does nothing.
     */
    protected View          mLoadingView;
    /**
     * showNoDataState and setLoading cast this to NoDataView, so any view assigned here must be
     * one.
     */
    protected View          mNoDataView;

    // === constructor ===

    public AbstractBillingController(Context context, String viewId, QueryConfig config)
    {
        // The base receives null as its second argument; the context and config are stored
        // directly afterwards.
        super(context, null);

        mContext = context;
        mModelConfig = config;
        // Falls back to an empty model name when no config is given.
        mMID = mModelConfig != null ? mModelConfig.mModelName : "";
        mViewID = viewId;
        mBillingTitleStr = "";
        // The cast requires the configured helper to be a BillingModeBase, otherwise a
        // ClassCastException is thrown.
        mBillingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        mBillingDataProvider = mBillingHelper.getModelDataProvider(config);
        mBillingFieldFactory = mBillingHelper.getModelFieldFactory(config);
        // The factory must already exist at this point, since this registers the config and this
        // controller with it.
        mBillingFieldFactory.setModelAndViewController(mModelConfig, this);
    }

    /**
     * Runs the three-argument constructor, then stores the page view that receives forwarded field
     * updates.
     */
    public AbstractBillingController(Context context, String viewId, QueryConfig modelConfig, BillingPageView listener)
    {
        this(context, viewId, modelConfig);
        mBillingContentViewListener = listener;
    }

    /**
     * Can replace the page view after construction; passing null stops forwarding of field
     * updates.
     */
    public void setBillingContentViewListener(BillingPageView listener)
    {
        mBillingContentViewListener = listener;
    }

    /**
     * Showing the view triggers loadData, which is empty here and filled in by subclasses.
     */
    @Override
    public void onShow3() {
        loadData();
    }

    /**
     * Stored until onDestroy clears it.
     */
    @Override
    public void setModeHost(ModeHost host)
    {
        mModeHost = host;
    }

    // === override for children ===

    @Override
    public void loadData() {}

    @Override
    public void onSymbolDataUpdate(Object o, CommandStatus commandStatus)
    {

    }

    /**
     * Forwards updated row and columns to the page view when one is set.
     */
    @Override
    public void onFieldsUpdated(int row, int[] columns)
    {
        if (mBillingContentViewListener != null) {
            mBillingContentViewListener.onFieldsUpdated(row, columns);
        }
    }

    /**
     * Handled exactly like onFieldsUpdated; the isTrade flag is not used.
     */
    @Override
    public void onFieldsUpdatedFlagged(int row, int[] columns, boolean isTrade)
    {
        if (mBillingContentViewListener != null) {
            mBillingContentViewListener.onFieldsUpdated(row, columns);
        }
    }

    /**
     * Treats the item as an error report: builds a "name(code)" message, logs it, hides the
     * loading view, then shows either the network-error view when the network-failure flag is set
     * or the empty no-data view. The dialog appears only when isRecoverableError accepts the item
     * and no popup has been shown yet; a second error after the first popup is logged but not
     * shown.
     */
    @Override
    public void onSymbolData(Object userData, NamedItem data)
    {
        String errMsg = String.format("%s(%s)", data.getName(), data.getCode());
        logger.info("model: {} data error: {}", mMID, errMsg);

        showLoading(false);
        if (mIsNetworkFail) {
            showNoDataState(true, true);
        }
        else {
            setLoading(true);
        }

        boolean showMsg = isRecoverableError(data);
        // The flag is cleared again by account refresh or change, applyFilter, onRefresh2 and
        // setPopupErrMsg, which lets the next error pop up.
        if (!mIsPopupErrMsg && showMsg) {
            DialogFactory.getInstance().createIconMessageDialog(FullScreenHelper.getActivity())
                    .setMessage(errMsg)
                    .apply();
            mIsPopupErrMsg = true;
        }
    }

    /**
     * Key events are not consumed; returning false leaves them to the caller.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Arriving data only updates the footer, and only when setControllers supplied one.
     */
    @Override
    public void onDataLoaded(Object self, Object userData)
    {
        if (mFooterController != null) {
            mFooterController.updateFooterState();
        }
    }

    // === override for all models ===

    @Override
    public void onShow2() {}

    @Override
    public View getView() {
        return mMainDock;
    }

    /**
     * Both active bounds are fixed at zero at this level.
     */
    @Override
    public int getActiveStart() {
        return 0;
    }

    @Override
    public int getActiveEnd() {
        return 0;
    }

    @Override
    public void release() {}

    /**
     * Default column layout for controllers of this base type.
     */
    public BillingColumnType getDataSourceType()
    {
        return BillingColumnType.GENERAL_ROW;
    }

    /**
     * Runs the local start hook before the base start.
     */
    @Override
    public void onStart2()
    {
        onStart();
        super.start();
    }

    /**
     * Reuses the quote adapter or creates it, attaches it to the helper's current account and
     * registers this controller as its quote listener. The data provider then binds the current
     * entry agent under the config's view id; the subclasses shown create that agent in isReady.
     */
    @Override
    protected void onStart()
    {
        if(mTradeBillingSvcAdapter == null) {
            mTradeBillingSvcAdapter = (SpotBillingQuoteController)getQuoteServiceAdapter();
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setTradeAccount4(mBillingHelper.getCurrentAccount());
            mTradeBillingSvcAdapter.setQuoteServiceListener(this);
        }

        if (mBillingDataProvider != null) {
            mBillingDataProvider.bindEntryAgent(mModelConfig.mViewID, mTradeBillingEntryAgent);
        }
    }

    /**
     * Runs the refresh hook, which detaches this listener from the quote adapter, and then the
     * base refresh.
     */
    @Override
    public void onStop2()
    {
        onRefresh();
        super.refresh();
    }

    @Override
    protected void onRefresh()
    {
        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setQuoteServiceListener((QuoteListener) null);
        }
    }

    /**
     * Runs the stop hook, which clears the adapter's trade account, and then the base stop.
     */
    @Override
    public void onPause()
    {
        onStop();
        super.stop();
    }

    @Override
    protected void onStop()
    {
        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setTradeAccount4((TradeAccount) null);
            mTradeBillingSvcAdapter.onActivate();
        }
    }

    /**
     * Runs the destroy hook before the base destroy.
     */
    @Override
    public void onDestroy2()
    {
        onDestroy();
        super.destroy();
    }

    /**
     * Releases the provider and deactivates the adapter, setting both to null so later lifecycle
     * calls skip them, and drops the entry agent and host references.
     */
    @Override
    protected void onDestroy()
    {
        if (mBillingDataProvider != null) {
            mBillingDataProvider.release();
            mBillingDataProvider = null;
        }

        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.onDeactivate();
            mTradeBillingSvcAdapter = null;
        }

        mTradeBillingEntryAgent = null;
        mModeHost = null;
    }

    @Override
    public void setControllers(BillingFilterControllerBase filterController, TradeBillingFooterController footerController) {
        mFilterController = filterController;
        mFooterController = footerController;
    }

    public void setSelectedAccount(TradeAccount account)
    {
        mSelectedAccount = account;
    }

    /**
     * Account refresh and account change are handled alike here: remember the account, allow the
     * next error popup and show loading; subclasses start the actual query.
     */
    @Override
    public void onAccountRefresh(TradeAccount tradeAccount)
    {
        mSelectedAccount = tradeAccount;
        mIsPopupErrMsg = false;
        showLoading(true);
    }

    @Override
    public void onAccountChanged(TradeAccount tradeAccount)
    {
        mSelectedAccount = tradeAccount;
        mIsPopupErrMsg = false;
        showLoading(true);
    }

    /**
     * The filter map is not read at this level; this only resets the popup flag and shows loading.
     */
    @Override
    public void applyFilter(HashMap<String, String> filterTypeMap, boolean isInit)
    {
        mIsPopupErrMsg = false;
        showLoading(true);
    }

    @Override
    public void onRefresh2()
    {
        mIsPopupErrMsg = false;
        showLoading(true);
    }

    /**
     * Builds the adapter from the config's model name on first use and keeps it, so repeated calls
     * return the same instance until onDestroy clears it.
     */
    public QuoteBasePresenter getQuoteServiceAdapter() {
        if(mTradeBillingSvcAdapter == null) {
            mTradeBillingSvcAdapter = new SpotBillingQuoteController(mModelConfig.mModelName);
        }

        return mTradeBillingSvcAdapter;
    }

    /**
     * Sets the adapter query to an empty string; does nothing before an adapter exists.
     */
    @Override
    public void resetQuery() {
        if (mTradeBillingSvcAdapter != null) {
            mTradeBillingSvcAdapter.setQuery("");
        }
    }

    /**
     * Changes visibility only when it differs; hiding uses INVISIBLE, so the view keeps its layout
     * space.
     */
    @Override
    public void showLoading(boolean isLoading)
    {
        if (mLoadingView != null) {
            if (isLoading && mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            else if (!isLoading && mLoadingView.getVisibility() != View.INVISIBLE) {
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Records the network-failure flag even when no view is set; onSymbolData reads that flag. A
     * network error shows the no-data view with the network icon and text and hides loading;
     * otherwise the view is hidden if it is visible.
     */
    @Override
    public void showNoDataState(boolean isNetErr, boolean show)
    {
        mIsNetworkFail = isNetErr;
        if (mNoDataView != null) {
            if (isNetErr) {
                ((NoDataView) mNoDataView).setHintImg(BillingResources.drawable.icon_network_error);
                ((NoDataView) mNoDataView).setHintText(BillingResources.string.string_GEN_Net_Error);
                mNoDataView.setVisibility(View.VISIBLE);
                showLoading(false);
            }
            else if (!isNetErr) {
                if (mNoDataView.getVisibility() == View.VISIBLE) {
                    mNoDataView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Controls the no-data view rather than the loading view: true shows it with the empty-data
     * text and image, false hides it.
     */
    @Override
    public void setLoading(boolean isLoading)
    {
        if (mNoDataView != null) {
            if (isLoading) {
                ((NoDataView) mNoDataView).setHintText(BillingResources.string.ids_no_data);
                ((NoDataView) mNoDataView).setHintImg(BillingResources.drawable.nodatatemp);
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                mNoDataView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOrientationController(ScreenOrientationHelper controller)
    {

    }

    @Override
    public void setNeedRestartService(boolean isNeed) {

    }

    @Override
    public boolean isPopupErrMsgShown() {
        return mIsPopupErrMsg;
    }

    @Override
    public void setPopupErrMsg(boolean isPopupErrMsg) {
        mIsPopupErrMsg = isPopupErrMsg;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onHide2() {

    }

}
