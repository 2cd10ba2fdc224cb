/*
 * Runs a symbol screen that switches between an info sub-page and a TA sub-page inside one mode
 * container. An OpenSymbolRequest stored as the page's user object drives updateArguments. That
 * method sends the symbol change to child modes and refreshes the no-data overlay. When the
 * request forces a mode, it also picks the active sub-page and sub-mode. Child notifications feed
 * back into this path: ChangeSymbolID builds a fresh request and reruns updateArguments, and the
 * switch commands move the container between the two sub-pages. Configuration callbacks are
 * registered only while the page is visible, and symbol data events only between onStart and
 * onStop.
 */
package com.garnebex.djcoreapp.controller.symbol;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolPeriod;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqSymbolInfoSubPage;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqSymbolSubPageContainer;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqSymbolTaSubPage;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.mode.DJSymbolTitleMode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqSymbolPage extends PageBase implements ConfigurationCallbacks.ConfigurationListener, DataEventDispatcher.SymbolDataListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqSymbolPage.class);

    /**
     * Kept non-null because updateArguments maps a null request ID to an empty string, and
     * getSymbolInfo calls isEmpty on it directly.
     */
    protected String mSymbolID = "";
    /**
     * When built, entries are ordered symbolID, listID, then the group IDs if any, matching the
     * indices that onModeWindowNotify reads back.
     */
    protected ArrayList<String> mChangeSymbolList = null; // save symbolID, listID, group symbolIDs only for change symbol feature, discard later

    protected DJSymbolTitleMode mSymbolTitleMode = null;
    protected DaqSymbolSubPageContainer mSubPageLayoutHolder;    // used for subPage Layout
    protected ModeContainer mSubPageModeContainer;              // used for subPage.
    protected DaqSymbolInfoSubPage mDaqSymbolInfoSubPage;
    protected DaqSymbolTaSubPage mDaqSymbolTaSubPage;
    protected NoDataView mNoDataView;

    /**
     * Margins read from the inflated layout, so portrait can restore all four and landscape can
     * drop only the top one.
     */
    private int mSubPageHolderMarginLeft = 0;
    private int mSubPageHolderMarginTop = 0;
    private int mSubPageHolderMarginRight = 0;
    private int mSubPageHolderMarginBottom = 0;
    /**
     * Set by a forced-mode request and consumed by the next switch to data mode, which resets the
     * TA tabs once and clears it.
     */
    protected boolean mResetTATabStatus = false;

    public DaqSymbolPage(String pageTag) {
        super(pageTag);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater lInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated once; later calls return the cached view, so the lookups and
        // setModeHost run only on the first call.
        if (mPageView == null) {
            mPageView = (ViewGroup) lInflater.inflate(AppResources.LayoutRes.layout_daq_symbol_page, viewGroup, attachToParent);

            mSymbolTitleMode = (DJSymbolTitleMode) mPageView.findViewById(AppResources.IdRes.id_symbol_page_symbol_title_mode); // in portrait mode
            mSubPageLayoutHolder = (DaqSymbolSubPageContainer) mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_holder);

            mDaqSymbolInfoSubPage = (DaqSymbolInfoSubPage) mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_info);
            mDaqSymbolTaSubPage = (DaqSymbolTaSubPage) mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_ta);
            mDaqSymbolTaSubPage.setModeHost(this);

            mNoDataView = (NoDataView) mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_no_data);

            // Must run after the holder is found and before any orientation change replaces its
            // layout params, or the original margins are lost.
            captureHolderMargins();
        }
        return mPageView;
    }

    @Override
    protected void updateArguments() {
        // Any other kind of user object leaves the page unchanged.
        if (!(mUserObj instanceof OpenSymbolRequest))
            return;

        // The container is fetched lazily from the holder, so the page view must already be
        // created.
        if (mSubPageModeContainer == null) {
            mSubPageModeContainer = mSubPageLayoutHolder.getModeContainerBase();
        }

        OpenSymbolRequest userData = (OpenSymbolRequest) mUserObj;
        String symbolID = userData.mSymbolID == null ? "" : userData.mSymbolID;
        String listID = userData.mListID;

        // Mode-only request: the container switches modes without touching mSymbolID, sending
        // ChangeSymbolID or refreshing the overlay; a sub-mode is applied only for the INFO mode.
        if ((symbolID == null || symbolID.isEmpty()) && userData.mForceChangeMode && !DjHelper.isNullOrEmpty(userData.mModeID)) {
            // no symbol given: only switch to the requested mode
            mSubPageModeContainer.onModeIdChanged(userData.mModeID);
            if (!DjHelper.isNullOrEmpty(userData.mSubModeID) && SymbolInfoType.INFO.getName().equals(userData.mModeID)) {
                mDaqSymbolInfoSubPage.setActiveModeByID(userData.mSubModeID);
            }
            return;
        }

        // Set before the hold check below, so a held update still leaves the TA tab reset pending.
        if (userData.mForceChangeMode) {
            mResetTATabStatus = true;
        }

        mSymbolID = symbolID;
        mDaqSymbolTaSubPage.setSymbolID(mSymbolID);

        // An empty symbol sends a null list to the child modes; listID may be null in the list.
        if (!symbolID.isEmpty()) {
            mChangeSymbolList = new ArrayList<String>();
            mChangeSymbolList.add(symbolID);
            mChangeSymbolList.add(listID);
            if (userData.mGroupSymbolIDs != null) {
                mChangeSymbolList.add(userData.mGroupSymbolIDs);
            }
        }  else {
            mChangeSymbolList = null;
        }

        // The list is only handed to children here and not kept, hence it is cleared right after.
        action(ModeEvent.ChangeSymbolID, this, mChangeSymbolList, null);
        mChangeSymbolList = null;

        // Runs before the hold check so the overlay reflects the new symbol even when mode
        // switching is held.
        refreshNoDataView();

        // Returning true skips both the mode selection and resetToDefault.
        if (shouldHoldUpdate()) {
            return;
        }

        // Example: modeID is the TA name with no subModeID, so the TA sub-page becomes active on
        // the DAY period. An empty modeID or an unknown one falls back to the info sub-page on
        // QUOTE.
        if (userData.mForceChangeMode) {
            String modeID = userData.mModeID;
            String subModeID = userData.mSubModeID;

            SymbolModes.Mode mode = SymbolModes.Mode.fromModeId(modeID);

            if (modeID == null || modeID.isEmpty()) {
                mSubPageModeContainer.onModeIdChanged(mDaqSymbolInfoSubPage.getModeID());
                mDaqSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
            }
            else if (SymbolInfoType.INFO.getName().equals(modeID)
                     || mode == SymbolModes.Mode.SymbolSummary){
                mSubPageModeContainer.onModeIdChanged(mDaqSymbolInfoSubPage.getModeID());

                if (subModeID != null && !subModeID.isEmpty()) {
                    mDaqSymbolInfoSubPage.setActiveModeByID(subModeID);

                    // The extra user object reaches the info sub-page as an AppDefined action only
                    // when a sub-mode was named.
                    if (userData.mUserObject != null) {
                        mDaqSymbolInfoSubPage.action(ModeEvent.AppDefined, this, null, userData.mUserObject);
                    }
                } else {
                    mDaqSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
                }
            }
            else if (SymbolInfoType.TA.getName().equals(modeID)
                     || mode == SymbolModes.Mode.SymbolTA) {
                mSubPageModeContainer.onModeIdChanged(mDaqSymbolTaSubPage.getModeID());

                if (subModeID != null && !subModeID.isEmpty()) {
                    mDaqSymbolTaSubPage.setActiveModeByID(subModeID);
                } else {
                    mDaqSymbolTaSubPage.setActiveModeByID(SymbolPeriod.DAY.getName());
                }
            }
            else {
                logger.error("modeID is wrong. {}", modeID);
                mSubPageModeContainer.onModeIdChanged(mDaqSymbolInfoSubPage.getModeID());
                mDaqSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
            }
        }

        // Runs on every update that is not held, forced mode or not.
        mDaqSymbolInfoSubPage.resetToDefault();
    }

    /**
     * Shows the overlay when the exchange parsed from mSymbolID is invalid. It also shows it when
     * the detail has a market type or is ready but is not valid. A missing detail keeps the
     * exchange result, so a not-yet-loaded symbol on a valid exchange hides it.
     */
    protected void refreshNoDataView() {
        boolean isValidExch = QuoteFormatUtil.isValidExchange(SymbolId.parseKey(mSymbolID, false).mExchID);

        if (isValidExch) {
            StockDetail symbolInfo = getSymbolInfo();
            if (symbolInfo != null) {
                if ((symbolInfo.hasMarketType() || symbolInfo.isReady()) && !symbolInfo.isValid()) {
                    isValidExch = false;
                    logger.info("{} symbolInfo {} {}", mSymbolID, symbolInfo.hasMarketType(), symbolInfo.isValid());
                }
            }
        } else {
            logger.info("{} exch is not valid", mSymbolID);
        }

        if (isValidExch) {
            mNoDataView.setVisibility(View.INVISIBLE);
        }  else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each failed lookup step returns null: empty ID, no data manager, or no key.
     */
    private StockDetail getSymbolInfo() {
        if (mSymbolID.isEmpty()) {
            return null;
        }

        DataManager dataManager = SymbolSvc();
        if (dataManager == null) {
            return null;
        }

        SymbolKey symbolKey = dataManager.createSymbolKey(mSymbolID);
        if (symbolKey == null) {
            return null;
        }

        return symbolKey.getStockDetail();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction modeAction, List<?> dataList, Object userObject) {
        switch (modeAction) {
            case ChangeSymbolID:
                // Expects symbolID and listID, plus optional group IDs at index 2. Shorter lists
                // are ignored, and this action returns without reaching the base class either way.
                if (dataList.size() >= 2) {
                    String symbolID = (String) dataList.get(0);
                    String listID = (String) dataList.get(1);
                    if (listID == null) listID = "";

                    // A null list ID becomes empty, so deleteRecord still runs for it.
                    if (!listID.contentEquals("RECENTSYMBOL")) {
                        SymbolSvc().deleteRecord(symbolID);
                    }

                    // The flag is carried over because the request below starts from a fresh
                    // object.
                    boolean inDayTradeOdd = false;
                    if (mUserObj instanceof OpenSymbolRequest) {
                        inDayTradeOdd = ((OpenSymbolRequest)mUserObj).mInDayTradeOdd;
                    }

                    // use current children state, and keep is as the same as current state
                    mUserObj = new OpenSymbolRequest();
                    OpenSymbolRequest openInfo = (OpenSymbolRequest) mUserObj;
                    openInfo.mSymbolID = symbolID;
                    openInfo.mListID = listID;
                    // Not forcing the mode keeps the current sub-page and sub-mode, so only the
                    // symbol changes.
                    openInfo.mForceChangeMode = false;
                    if (dataList.size() >= 3) {
                        openInfo.mGroupSymbolIDs = (String) dataList.get(2);    // maybe null.
                    }
                    openInfo.mInDayTradeOdd = inDayTradeOdd;

                    // mUserObj is replaced first because updateArguments reads the request from
                    // it.
                    this.updateArguments();
                }
                return;

            case AppDefined:
                // Data-mode and info-mode commands switch the container and return without
                // reaching the base class. Other string commands only send NotifyEnterTAChartMode
                // with false when auto-rotate is on, then fall through to the base class.
                if (userObject instanceof String) {
                    String command = (String) userObject;
                    if (DaqSymbolInfoSubPage.ACTION_SWITCH_TO_DATA_MODE.equals(command)) {
                        if (mResetTATabStatus) {
                            mDaqSymbolTaSubPage.resetTabState();
                            mResetTATabStatus = false;
                        }
                        mSubPageModeContainer.onModeIdChanged(mDaqSymbolTaSubPage.getModeID());
                        if ((mDaqSymbolTaSubPage != null) && mDaqSymbolTaSubPage.isAutoRotateEnabled()){
                            // This self-call takes the default branch and so reaches the base
                            // class with the enter flag true.
                            this.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, true);
                        }

                        return;
                    }
                    else if (DaqSymbolTaSubPage.ACTION_SWITCH_TO_INFO_MODE.equals(command)) {
                        mSubPageModeContainer.onModeIdChanged(mDaqSymbolInfoSubPage.getModeID());
                        if ((mDaqSymbolTaSubPage != null) && mDaqSymbolTaSubPage.isAutoRotateEnabled()){
                            this.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
                        }

                        return;
                    } else if ((mDaqSymbolTaSubPage != null) && mDaqSymbolTaSubPage.isAutoRotateEnabled()){
                        this.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
                    }

                }
                break;
            default:
                break;
        }
        // Everything not returned above, including non-string AppDefined objects, goes to the base
        // class.
        super.onModeWindowNotify(sender, modeAction, dataList, userObject);
    }

    @Override
    protected void onPageViewVisible() {
        super.onPageViewVisible();

        // Paired with the unregister in onPageViewInvisible, so orientation changes apply only
        // while the page is shown.
        ConfigurationCallbacks.register(this);
        mDaqSymbolInfoSubPage.setModeViewVisible(true);
    }

    @Override
    protected void onPageViewInvisible() {
        super.onPageViewInvisible();

        ConfigurationCallbacks.unregister(this);
        // Needed because the landscape layout hides the status bar.
        setStatusBarVisible(true); // resume status bar as default
        mDaqSymbolInfoSubPage.setModeViewVisible(false);

    }

    private void captureHolderMargins()
    {
        // The cast assumes the holder sits in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSubPageLayoutHolder.getLayoutParams();
        mSubPageHolderMarginLeft = layoutParams.leftMargin;
        mSubPageHolderMarginTop = layoutParams.topMargin;
        mSubPageHolderMarginRight = layoutParams.rightMargin;
        mSubPageHolderMarginBottom = layoutParams.bottomMargin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than portrait, including undefined, takes the landscape layout.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }

    private void applyPortraitLayout()
    {
        setStatusBarVisible(true);
        // Fresh WRAP_CONTENT params replace the inflated ones; only the captured margins are
        // carried over.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(mSubPageHolderMarginLeft, mSubPageHolderMarginTop, mSubPageHolderMarginRight, mSubPageHolderMarginBottom);
        mSubPageLayoutHolder.setLayoutParams(layoutParams);

        mSymbolTitleMode.setVisibility(View.VISIBLE);
    }

    private void applyLandscapeLayout()
    {
        setStatusBarVisible(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Zeroing the top margin and removing the title with GONE lets the sub-page holder start
        // at the top edge.
        layoutParams.setMargins(mSubPageHolderMarginLeft, 0, mSubPageHolderMarginRight, mSubPageHolderMarginBottom);
        mSubPageLayoutHolder.setLayoutParams(layoutParams);

        mSymbolTitleMode.setVisibility(View.GONE);
    }

    private void setStatusBarVisible(boolean isShow) {
        // Without a host the show or hide request is dropped.
        if (mIPageHost == null)
            return;

        if (isShow) {
            mIPageHost.onModeWindowNotify(this, ModeAction.StatusBarShow, null, null);
        } else {
            mIPageHost.onModeWindowNotify(this, ModeAction.StatusBarHide, null, null);
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent dataEvent) {
        // Only SymbolInfo events with a Pair2 payload are handled. The overlay is re-checked when
        // the current symbol matches either element of the pair.
        switch (dataEvent.mKind) {
            case SymbolInfo:
                if ((dataEvent.mTypeObj != null) && (dataEvent.mTypeObj instanceof Pair2)) {
                    boolean isHold = false;
                    if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                        Pair2 dstSymbol = (Pair2) dataEvent.mTypeObj;
                        if (mSymbolID.equals(dstSymbol.first)) {
                            refreshNoDataView();
                        }
                        else if (mSymbolID.equals(dstSymbol.second)) {
                            logger.info("{} {} symbol info is invalid", mSymbolID, dstSymbol.second);
                            refreshNoDataView();
                        }

                        isHold = shouldHoldUpdate();
                    }

                    if (isHold) {
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so data events arrive only while the page is
        // started.
        DataEventDispatcher.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataEventDispatcher.removeListener(this);

    }

    /**
     * Hook for subclasses; returning true stops updateArguments and the data callback after the
     * overlay refresh.
     */
    protected boolean shouldHoldUpdate() {
        return false;
    }
}
