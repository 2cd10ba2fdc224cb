/*
 * Abstract base for a billing quote list that copies a BillingQuoteConfig into QuoteBaseView's
 * fields and leaves adapter creation and model mode to subclasses. Columns come from a title id:
 * refreshTitleFields, switchTitle and applyOrientation each look up a PageTitle in the current
 * trade title table, fall back to a default id, and push the first style's field groups and
 * columns into the BillingListView. Between load and destroy the view is registered with
 * AccountService for login status, and an account change relays out the columns when the trade
 * system changes. Scroll events go to a ScrollPageLoader together with the quote controller, and
 * requestCost swaps in a one-off cost query.
 */
package com.garnebex.djmodebilling2.controller2;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.StatusCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.titletable.FieldGroup;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.ScrollPageLoader;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;
import com.garnebex.djmodebilling2.quote.SpotBillingQuoteController;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.adapter.BillingInfoAdapter;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public abstract class BillingQuoteView extends QuoteBaseView implements SwipeRefreshLayout.OnRefreshListener, StatusCallback {

    protected BillingDataProvider mBillingDataProvider;
    protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;

    protected String mStrLang;
    protected BillingPageView mBillingContentViewListener;
    protected QueryConfig mModelConfig;

    protected TradeAccount mITradeAccount;
    /**
     * Cleared by requestCost before each cost query.
     */
    protected boolean mIsPopupErrMsg = false;

    protected BillingListView mBillingListView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the most recent listener that applyOrientation added. Each listener removes itself
     * after its first layout pass.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    protected SortOption mDefaultSortParam;
    protected ScrollPageLoader mRefRangeHelper;

    protected BillingInfoAdapter mTradeBillingDataAdapter;

    /**
     * Receives query params and refreshActiveRange calls. It is not assigned in this class, and
     * requestCost does nothing while it is null.
     */
    protected SpotBillingQuoteController mTradeBillingSvcAdapter;

    /**
     * The entry for key 0, item 0, is the default title id that every fallback path resets to.
     */
    protected SparseArray<Vector<String>> mTitleIDList;

    /**
     * The query params that requestCost puts back after its temporary cost query.
     */
    protected SpotOrderParams mBillingSpotAgentParam;

    protected SpotEntryAgentHolder.SpotEntryAgent mTradeBillingEntryAgent;

    protected BillingModeBase mBillingHelper;

    /**
     * Copies the config into the base-class fields. It needs a config built with a non-null
     * QueryConfig, because mModelConfig and mListView are dereferenced here.
     */
    public BillingQuoteView(BillingQuoteConfig entryBag) {
        super();
        mContext = entryBag.mContext;
        mStrLang = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();
        mModelConfig = entryBag.mModelConfig;
        mQuoteListView = entryBag.mListView;
        mBillingListView = entryBag.mListView;
        mCurrentStyleKey = entryBag.mStyleID;
        mTitleTableFileObj =      DataTableType.TradeTitleTable;
        mTitleIDList = mModelConfig.mTitleKeyList;

        // SparseArray.get(0) looks up key 0, not index 0. If that key is missing or its vector is
        // empty, construction throws.
        mTitleId = mTitleIDList.get(0).get(0);
        mTitleConfig = entryBag.mEntryTitleConfig;
        mCurrentGroup = GroupKey.parse(entryBag.mQuoteKey);
        mBatchUpdateStatus = new ArrayList<>();
        mDefaultSortParam = entryBag.mDefaultSortParam;

        // This must run after mBillingListView is assigned above, since it reads the swipe layout
        // from it.
        initSwipeRefresh();

        // The row count provider always reports 1.
        mRefRangeHelper = new ScrollPageLoader(new ScrollPageLoader.RowCountProvider() {
            @Override
            public int getCount() {
                return 1;
            }
        });

        // The billing helper must be a BillingModeBase, or this cast throws ClassCastException.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        mBillingContentViewListener = entryBag.mBillingContentViewListener;
        // The columns are laid out once the subclass has made its list adapter (refreshTitleFields);
        // applyOrientation needs that adapter, so it is not called here.
    }

    @Override
    public void load() {
        super.load();
        // Registration here is paired with removal in destroy, so status callbacks reach
        // onStatusChanged only while the view is loaded.
        AccountService.getInstance().addStatusCallback(this);
    }

    @Override
    public void destroy() {
        AccountService.getInstance().removeStatusCallback(this);
        super.destroy();
    }

    public void initSwipeRefresh()
    {
        mSwipeRefreshLayout = mBillingListView.getSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            // This turns off the pull-to-refresh gesture, which matches onRefresh having no body.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupListView() {
        mCurrentModelMode = getModelMode();
        mQuoteAdapter = createAdapter();
        // If the subclass's createAdapter returns null, a plain QuoteRowAdapter is used instead.
        if (mQuoteAdapter == null) {
            mQuoteAdapter = new QuoteRowAdapter(mContext, mCurrentStyleKey, true, true, false);
        }

        mQuoteAdapter.setOnRowClickListener(this);
        mQuoteAdapter.setDataEntry(mDataEntry);
        mQuoteListView.setQuoteListViewEventListener(this);
        mQuoteListView.getListView().setOnScrollListener(this);
        // This is a one-shot listener that unregisters itself on the first finished layout.
        mQuoteListView.setOnLayoutListener(new QuoteListView.OnLayoutListener() {

            @Override
            public void onLayoutFinished() {
                mQuoteListView.setOnLayoutListener(null);
            }
        });
    }

    protected void refreshTitleFields() {

        // The current table is fetched again on every call, so a reloaded or edited title table is
        // picked up.
        mTitleConfig = TradeTitleTableManager.getInstance().getCurrentTable();

        PageTitle pageTitle = mTitleConfig.findGroupOrNew(mTitleId);

        // If the current id has no styles, it is reset to the default id and looked up once more.
        // If that also fails, the method returns before touching the data adapter or the list.
        if (pageTitle == null || pageTitle.getStyles() == null) {
            mTitleId = mTitleIDList.get(0).get(0); // Default
            pageTitle = mTitleConfig.findGroupOrNew(mTitleId);
        }

        if(pageTitle == null || pageTitle.getStyles() == null)
            return;

        // mTradeBillingDataAdapter must already be set by the subclass when this is reached.
        mTradeBillingDataAdapter.setTitleKeyId(mTitleId);
        try {
            // An empty style list throws here, and the catch falls back to style key "0".
            PageStyle pageStyle = pageTitle.getStyles().get(0);
            mCurrentStyleKey = pageStyle.getStyleID();
        } catch (Exception ignored) {
            mCurrentStyleKey = "0";
        }
        PageStyle pageStyle = pageTitle.getStyle(mCurrentStyleKey);
        // The field groups are set before populateColumns, which then lays out the chosen style.
        mBillingListView.setFieldGroup(pageStyle.getFieldGroups( ));
        mBillingListView.populateColumns(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(),pageStyle, mEnableMultiLine);
    }

    protected void switchTitle(String theTitleId) {

        mTitleConfig = TradeTitleTableManager.getInstance().getCurrentTable();

        // Nothing happens if the id matches the current one, ignoring case. mTitleId takes the new
        // id before the lookup and keeps it even if this method returns early, so a repeated call
        // with the same id is a no-op.
        if(!mTitleId.equalsIgnoreCase(theTitleId)) {

            mTitleId = theTitleId;

            PageTitle pageTitle = mTitleConfig.findGroupOrNew(mTitleId);

            String[] strings;

            if (pageTitle == null || pageTitle.getStyles() == null) {

                // For settle-checked configs, an id whose last underscore part is all digits loses
                // its last two characters. For example, "T_3" becomes "T". If the last part is not
                // all digits, pageTitle stays null and the method returns at the next check.
                if(mModelConfig.mCheckAccountSettle) {
                    strings = mTitleId.split("_");

                    if (TextUtils.isDigitsOnly(strings[strings.length - 1])) {
                        mTitleId = mTitleId.substring(0, mTitleId.length() - 2);
                        pageTitle = mTitleConfig.findGroupOrNew(mTitleId);
                    }//if
                }//if
                else {
                    //Always default
                    mTitleId = mTitleIDList.get(0).get(0);
                    pageTitle = mTitleConfig.findGroupOrNew(mTitleId);
                }//else
            }//if

            if(pageTitle == null || pageTitle.getStyles() == null)
                return;

            mTradeBillingDataAdapter.setTitleKeyId(mTitleId);
            // The first style's id is read with no guard, so the title needs at least one style
            // here, unlike in refreshTitleFields.
            mCurrentStyleKey = pageTitle.getStyles().get(0).getStyleID();
            PageStyle pageStyle = pageTitle.getStyle(mCurrentStyleKey);
            mBillingListView.setFieldGroup(pageStyle.getFieldGroups( ));
            mBillingListView.populateColumns(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(),pageStyle, mEnableMultiLine);
        }//if
    }

    @Override
    protected void initColumns() {
        //NOT_USED
    }

    /**
     * The orientation is always stored in the config. Columns are laid out again only when the
     * helper's field width mode for this view id is 2.
     */
    public void applyOrientation(int theOrientation) {
        mTitleConfig = TradeTitleTableManager.getInstance().getCurrentTable();
        BillingModeBase billingHelper =
                (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        mModelConfig.mOrientation = theOrientation;

        if (billingHelper.getFieldWidthMode(mModelConfig.mViewID) == 2) {

            PageTitle pageTitle = mTitleConfig.findGroupOrNew(mTitleId);

            String[] strings;
            // Unlike switchTitle, the fallback here runs only when no title is found, not when the
            // title has no styles. A missing style list still ends at the null check below.
            if(pageTitle == null) {
                //If need check need settle account
                if(mModelConfig.mCheckAccountSettle) {
                    strings = mTitleId.split("_");

                    if (TextUtils.isDigitsOnly(strings[strings.length-1])) {
                        mTitleId = mTitleId.substring(0, mTitleId.length()-2);
                        pageTitle = mTitleConfig.findGroupOrNew( mTitleId);
                    }//if
                }//if
                else {
                    //Always default
                    mTitleId = mTitleIDList.get(0).get(0);
                    pageTitle = mTitleConfig.findGroupOrNew(mTitleId);
                }//else
            }//if

            if(pageTitle == null || pageTitle.getStyles() == null)
                return;

            mTradeBillingDataAdapter.setTitleKeyId(mTitleId);
            mCurrentStyleKey = pageTitle.getStyles().get(0).getStyleID();
            final PageStyle style = pageTitle.getStyle(mCurrentStyleKey);

            mBillingListView.setFieldGroup(style.getFieldGroups());

            // Populate the columns once the list view has been laid out
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeOnGlobalLayoutListener(mBillingListView, this);
                    mBillingListView.populateColumns(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(), style, mEnableMultiLine);
                }
            };
            mBillingListView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public abstract QuoteRowAdapter createAdapter();

    @Override
    public void onRefresh()
    {
        //NOT_USED
    }

    /**
     * Returns false for the timeout and spot-parse error codes and true for any other code. errID
     * and its code must be non-null, because contentEquals throws on null.
     */
    public boolean isNewError(NamedItem errID)
    {
        return  (!ErrorCode.E_TIMEOUT.getCode()
                .contentEquals(errID.getCode())
                && !ServiceErrorCode.E_SPOTPARSEERROR
                .getCode().contentEquals(errID.getCode()));
    }

    @Override
    public abstract int getModelMode();

    @Override
    protected boolean hasSortFieldInTitle()
    {
        // Reads the current table rather than mTitleConfig. It returns true at the first visible
        // field whose id equals the current sort field id, and false if there is none.
        final PageTitle pageTitle = TradeTitleTableManager.getInstance().getCurrentTable().findGroupOrNew(mTitleId);
        final PageStyle style = pageTitle.getStyle(mCurrentStyleKey);
        List<FieldItemList> fieldItems = style.getSegments();
        for (FieldItemList fieldItemList : fieldItems) {
            for (FieldItem fieldItem : fieldItemList) {
                if (fieldItem.isVisible()){
                    if (fieldItem.getFieldID() == mSortParam.fid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
        // The list's initial row, the data entry and the controller are passed on so the loader
        // can refresh the range that is in view.
        mRefRangeHelper.onScroll(mQuoteListView.getInitialRow(), firstVisibleItem, visibleCount, mDataEntry, mTradeBillingSvcAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mRefRangeHelper.onScrollChanged(mQuoteListView.getInitialRow(), scrollState, mDataEntry, mTradeBillingSvcAdapter);
    }

    public void openFieldEdit() {

        // Five arguments are added in a fixed order: title id, style key, billing trade mode, the
        // localized page title and true.
        List<Object> modelArgs = new ArrayList<>();

        //Used to edit TitleID
        modelArgs.add(mTitleId);
        //Used to edit style
        modelArgs.add(mCurrentStyleKey);
        modelArgs.add(TradeParams.TradeMode.Billing);
        //Title of the field setting page
        modelArgs.add(mContext.getString(BillingResources.string.string_QUO_QuoteFieldSetting));
        modelArgs.add(true);

        mBillingHelper.getBillingModel().notifyModeWindow(this, ModeAction.OpenQuoteFieldEdit, modelArgs , null, true);
    }

    /**
     * Puts the trade title table back to its defaults (the user's column edits are dropped) and
     * lays the list out again with this view's default columns.
     */
    public void resetFields() {
        mTitleConfig = TitleTableManager.reloadTradeTitleTable();
        // The lookup uses the current title id and style key with no null check on the style.
        applyColumnConfig(mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey).getSegments());
    }

    public void requestCost() {
        if ((this.mTradeBillingSvcAdapter != null)) {
            // show the loading indicator
            mBillingListView.setLoadingVisibility(true);
            mIsPopupErrMsg = false;

            // query the cost with a temporary parameter set
            SpotOrderParams param = new SpotOrderParams();
            param.mIsCost = true;
            HashMap<String, String> mapExt = new HashMap<>();
            mapExt.put("kind", "D");
            String costReq = this.mBillingHelper.buildRequestBody(this.mModelConfig.mTSID, this.mModelConfig.mViewID, this.mModelConfig.mModelName, -1, null, mapExt);
            param.setExtra("cost", costReq);
            param.getSortParam().mFID = 0;
            param.getSortParam().mDirection = SortOption.SortDirection.None;
            mTradeBillingSvcAdapter.setQueryParam(param);
            // The cost params are in place only during this refresh. Afterwards the saved agent
            // params are restored.
            mTradeBillingSvcAdapter.refreshActiveRange();
            // restore the original parameters
            mTradeBillingSvcAdapter.setQueryParam(this.mBillingSpotAgentParam);
        }
    }

    @Override
    public void onStatusChanged(String tsid, String pid, LoginState state) {
        // A match needs the same TSID, ignoring case, and either the same PID, ignoring case, or a
        // bound account on the SYSTRADE system. Only then is the new login state applied.
        TradeAccount iTradeAccount = mITradeAccount;
        if( iTradeAccount != null ) {
            String iTsId = iTradeAccount.getTSID();
            if( iTsId.equalsIgnoreCase(tsid) &&
                    (iTradeAccount.getPID().equalsIgnoreCase(pid) || iTradeAccount.getTSID().equals(TradeSystem.SYSTRADE.getSID())))
            {
                onLoginStateChanged(state);
            }
        }
    }

    @Override
    protected void updateByTradeAccount(TradeAccount account) {
        super.updateByTradeAccount(account);
        // The previous account is kept so the trade system check can compare old and new.
        TradeAccount previousAccount = mITradeAccount;
        mITradeAccount = account;

        if(account != null) {
            // Login state is applied while the new account is bound. The old account is then bound
            // for a moment so updateFieldsForAccount sees it, and the new one is restored. A null
            // account clears mITradeAccount and skips both steps.
            onLoginStateChanged(account.getLoginState());
            mITradeAccount = previousAccount;
            updateFieldsForAccount(account);
            mITradeAccount = account;
        }//if
    }

    protected void updateFieldsForAccount(TradeAccount account) {

        // When both column lists exist and are empty, nothing has been laid out yet, so the
        // columns are built whatever the account.
        if ((mBillingListView.getInfoColumnInfo() != null && mBillingListView.getInfoColumnInfo().size() == 0) &&
                (mBillingListView.getTitleColumnInfo() != null && mBillingListView.getTitleColumnInfo().size() == 0)) {
            refreshTitleFields();
            return;
        }

        // updateByTradeAccount calls this with the previously bound account still in
        // mITradeAccount, so the trade system check compares old and new.
        if(mITradeAccount == null) {
            refreshTitleFields();
            return;
        }

        if(account != null) {
            String iTsId = account.getTSID();
            String iId = mITradeAccount.getTSID();
            // The columns are rebuilt only when the trade system id changes, ignoring case. For
            // example, with the same TSID on both the old and new account, the layout is left
            // alone.
            if (!iTsId.equalsIgnoreCase(iId)) {
                refreshTitleFields();
            }
        }
    }
}
