/*
 * Shows one symbol with a title mode, an info sub-page and a no-data view, which are inflated
 * once. An OpenSymbolRequest placed in mUserObj drives updateArguments. That method either
 * switches only the mode, or it stores the symbol, broadcasts ChangeSymbolID, refreshes the
 * no-data view and picks the sub-page mode. ChangeSymbolID notifications from child modes become a
 * new request that goes through the same path, and SymbolInfo data events re-run the no-data
 * check. Configuration callbacks switch between the portrait and landscape layouts, and portrait
 * restores the sub-page margins saved at inflation.
 */
package com.garnebex.djcoreapp.controller.symbol;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqOddSymbolInfoSubPage;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqSymbolSubPageContainer;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.mode.DJSymbolTitleMode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 零股頁面
 */
public class OddSymbolPage extends PageBase implements ConfigurationCallbacks.ConfigurationListener, DataEventDispatcher.SymbolDataListener {
    private static final Logger logger = LoggerFactory.getLogger(OddSymbolPage.class);
    /**
     * Holds "" rather than null for "no symbol", so getSymbolInfo and updateNoDataView can call
     * isEmpty and equals on it directly.
     */
    protected String mSymbolID = "";
    /**
     * Exists only during one ChangeSymbolID broadcast: it is built as [symbolID, listID, optional
     * group IDs] and set back to null right after the action call.
     */
    protected ArrayList<String> mChangeSymbolList = null;
    protected DJSymbolTitleMode mSymbolTitleMode = null;
    protected NoDataView mNoDataView;//無資料時出現的View
    protected ModeContainer mSubPageModeContainer;//pageModeContainer, 專門設定模式切換到哪個子頁面用的
    protected DaqSymbolSubPageContainer mSubPageLayoutHolder;//子頁面的容器
    protected DaqOddSymbolInfoSubPage mDaqOddSymbolInfoSubPage;//零股的資訊子頁面

    //子頁面容器原本的邊界, 切回直向時還原用
    private int mSubPageHolderMarginLeft = 0, mSubPageHolderMarginTop = 0, mSubPageHolderMarginRight = 0, mSubPageHolderMarginBottom = 0;

    public OddSymbolPage(String pageId) {
        super(pageId);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates and looks up views only on the first call and returns the cached view
        // afterwards, so the margins are saved once, from the inflated layout.
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_daq_symbol_page_odd, container, attachToRoot);
            mSymbolTitleMode = mPageView.findViewById(AppResources.IdRes.id_symbol_page_symbol_title_mode);//標題模式頁面
            mSymbolTitleMode.enableDayTradeOddMode();
            mSubPageLayoutHolder = mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_holder);
            mDaqOddSymbolInfoSubPage = mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_info);
            mNoDataView = mPageView.findViewById(AppResources.IdRes.id_symbol_page_sub_page_no_data);
            // Must run before any orientation change replaces the holder's layout params, or
            // portrait would restore the landscape margins.
            saveSubPageMargins();
        }
        return mPageView;
    }

    @Override
    protected void updateArguments() {
        // A null or any other user object leaves the page as it is.
        if (!(mUserObj instanceof OpenSymbolRequest)) return;

        //先取得subPage的ModeContainer
        if (mSubPageModeContainer == null) mSubPageModeContainer = mSubPageLayoutHolder.getModeContainerBase();

        OpenSymbolRequest symbolRequest = (OpenSymbolRequest) mUserObj;
        String symbolId = symbolRequest.mSymbolID;
        String listID = symbolRequest.mListID;//例如 RECENTSYMBOL
        // Mode-only switch: an empty or null symbol, with mForceChangeMode set and a mode ID,
        // changes the container mode and returns without touching mSymbolID, the broadcast or the
        // no-data view.
        if ((symbolId == null || symbolId.isEmpty()) && symbolRequest.mForceChangeMode && (!DjHelper.isNullOrEmpty(symbolRequest.mModeID))) {
            //只換mode不換標的!!
            mSubPageModeContainer.onModeIdChanged(symbolRequest.mModeID);
            // A sub-mode is applied only when the mode is INFO, because the info sub-page is the
            // only one driven here.
            if (!DjHelper.isNullOrEmpty(symbolRequest.mSubModeID))
                if (SymbolInfoType.INFO.getName().equals(symbolRequest.mModeID))
                    mDaqOddSymbolInfoSubPage.setActiveModeByID(symbolRequest.mSubModeID);
            return;
        }

        // A null symbol ID with no forced mode reaches here and is stored as an empty symbol.
        mSymbolID = symbolId == null ? "" : symbolId;

        //換股
        if (mSymbolID.isEmpty()) {
            mChangeSymbolList = null;
        } else {
            // Example: symbol X from list RECENTSYMBOL with group IDs G gives [X, RECENTSYMBOL,
            // G]; without group IDs there are two entries, matching the size checks in
            // onModeWindowNotify.
            mChangeSymbolList = new ArrayList<>();
            mChangeSymbolList.add(mSymbolID);
            mChangeSymbolList.add(listID);
            if (symbolRequest.mGroupSymbolIDs != null) {
                mChangeSymbolList.add(symbolRequest.mGroupSymbolIDs);
            }
        }

        // The symbol change is broadcast before mode selection, and the list is cleared afterwards
        // because it serves only as this call's argument.
        action(ModeEvent.ChangeSymbolID, this, mChangeSymbolList, null);
        mChangeSymbolList = null;//reset
        updateNoDataView();

        // Stops before mode selection and the sub-page reset when true; the method is protected,
        // so a subclass can override it.
        if (shouldSkipArgumentUpdate()) return;

        //先判斷要切換成哪個mode再切換, 包含mode及subMode
        if (symbolRequest.mForceChangeMode) {
            String modeID = symbolRequest.mModeID;
            String subModeID = symbolRequest.mSubModeID;

            // This value is only used by the middle branch, which accepts SymbolSummary alongside
            // INFO.
            SymbolModes.Mode mode = SymbolModes.Mode.fromModeId(modeID);
            // Every branch points the container at the info sub-page's mode ID. They differ only
            // in the sub-mode, which is QUOTE unless an accepted mode arrives with a non-empty
            // sub-mode ID.
            if (modeID == null || modeID.isEmpty()) {
                mSubPageModeContainer.onModeIdChanged(mDaqOddSymbolInfoSubPage.getModeID());
                mDaqOddSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
            } else if (!(SymbolInfoType.INFO.getName().equals(modeID) || mode == SymbolModes.Mode.SymbolSummary)) {
                //並不是商品資訊或是商品總覽模式, 改用預設的子模式
                logger.error("modeID is wrong. {}", modeID);
                mSubPageModeContainer.onModeIdChanged(mDaqOddSymbolInfoSubPage.getModeID());
                mDaqOddSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
            } else {
                //走到這行, 表示mode為商品資訊或是商品總覽
                mSubPageModeContainer.onModeIdChanged(mDaqOddSymbolInfoSubPage.getModeID());
                if (subModeID != null && !subModeID.isEmpty()) {
                    mDaqOddSymbolInfoSubPage.setActiveModeByID(subModeID);
                } else {
                    mDaqOddSymbolInfoSubPage.setActiveModeByID(SymbolFeedType.QUOTE.getName());
                }
            }
        }
        // Runs for every request that gets this far, forced or not, so each symbol change leaves
        // the info sub-page in its default state.
        mDaqOddSymbolInfoSubPage.resetToDefault();
    }

    /**
     * Shows the no-data view when the exchange parsed from the symbol is rejected, or when a stock
     * detail that has a market type is invalid or not foreign.
     */
    protected void updateNoDataView() {
        boolean symbolInvalid = false;
        String symbolID = mSymbolID;

        //判斷商品的交易所是否支援
        if (QuoteFormatUtil.isValidExchange(SymbolId.parseKey(symbolID, false).mExchID)) {
            //依商品屬性判斷, 商品屬性可能尚未下載
            StockDetail si = getSymbolInfo();
            // A null detail, or one without a market type yet, leaves symbolInvalid false, so the
            // view stays hidden until a SymbolInfo event re-runs this check.
            if (si != null && si.hasMarketType()) {
                if (!si.isValid()) {
                    logger.info("{} symbolInfo {} {}", mSymbolID, si.hasMarketType(), si.isValid());
                    symbolInvalid = true;
                } else if (!si.isForeign()) {
                    // A valid but non-foreign symbol also counts as no data on this page.
                    symbolInvalid = true;
                }
            }
        } else {
            symbolInvalid = true;
            logger.info("{} exch is not valid", symbolID);
        }

        if (symbolInvalid) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the view's layout space.
            mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 取得股票之商品屬性
     */
    private StockDetail getSymbolInfo() {
        // Each missing link, whether the symbol, the service or the key, yields null, which
        // updateNoDataView treats as "not downloaded yet".
        if (mSymbolID.isEmpty()) return null;
        DataManager symbolSvc = SymbolSvc();
        if (symbolSvc == null) return null;
        SymbolKey symbolKey = symbolSvc.getSymbolKey(mSymbolID);
        if (symbolKey == null) return null;
        return symbolKey.getStockDetail();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction actionID, List<?> args, Object param) {
        switch (actionID) {
            case ChangeSymbolID:
                //換股
                if (args.size() >= 2) {
                    String symbolID = (String) args.get(0);
                    String listID = (String) args.get(1);

                    // The record for the symbol is deleted through SymbolSvc unless the list ID is
                    // RECENTSYMBOL.
                    if (!"RECENTSYMBOL".equals(listID)) {
                        SymbolSvc().deleteRecord(symbolID);
                    }

                    // Replacing mUserObj lets updateArguments read this request. With
                    // mForceChangeMode false, the current mode is kept and only the symbol, the
                    // no-data view and the sub-page reset change.
                    mUserObj = new OpenSymbolRequest();
                    OpenSymbolRequest symbolRequest = (OpenSymbolRequest) mUserObj;
                    symbolRequest.mSymbolID = symbolID;
                    symbolRequest.mListID = listID;
                    symbolRequest.mForceChangeMode = false;

                    if (args.size() >= 3) {
                        symbolRequest.mGroupSymbolIDs = (String) args.get(2);
                    }
                    symbolRequest.mInDayTradeOdd = true; //零股頁面
                    updateArguments();
                }
                break;
            default:
                // Every other action is handled by PageBase.
                super.onModeWindowNotify(sender, actionID, args, param);
                break;
        }
    }

    @Override
    protected void onPageViewVisible() {
        super.onPageViewVisible();
        // The page listens for configuration changes only while it is visible, and the listener is
        // removed in onPageViewInvisible.
        ConfigurationCallbacks.addListener(this);
        mDaqOddSymbolInfoSubPage.setModeViewVisible(true);
    }

    @Override
    protected void onPageViewInvisible() {
        super.onPageViewInvisible();
        ConfigurationCallbacks.removeListener(this);
        // Shows the status bar again on leaving, because the landscape layout hides it.
        setStatusBarVisible(true);
        mDaqOddSymbolInfoSubPage.setModeViewVisible(false);
    }

    private void saveSubPageMargins() {
        // The cast relies on the holder's parent in the inflated layout giving it FrameLayout
        // params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSubPageLayoutHolder.getLayoutParams();
        mSubPageHolderMarginLeft = layoutParams.leftMargin;
        mSubPageHolderMarginTop = layoutParams.topMargin;
        mSubPageHolderMarginRight = layoutParams.rightMargin;
        mSubPageHolderMarginBottom = layoutParams.bottomMargin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than portrait, including an undefined one, gets the landscape
        // layout.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }

    /**
     * 將OddSymbolPage整體設置成直向的layout
     */
    private void applyPortraitLayout() {
        setStatusBarVisible(true);

        // Each switch installs new WRAP_CONTENT params, so only the saved margins carry over from
        // the inflated layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mSubPageHolderMarginLeft, mSubPageHolderMarginTop, mSubPageHolderMarginRight, mSubPageHolderMarginBottom);
        mSubPageLayoutHolder.setLayoutParams(layoutParams);

        mSymbolTitleMode.setVisibility(View.VISIBLE);
    }

    /**
     * 將OddSymbolPage整體設置成橫向的layout
     */
    private void applyLandscapeLayout() {
        setStatusBarVisible(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is zero while the title mode is GONE, and portrait brings back the saved
        // top margin.
        layoutParams.setMargins(mSubPageHolderMarginLeft, 0, mSubPageHolderMarginRight, mSubPageHolderMarginBottom);
        mSubPageLayoutHolder.setLayoutParams(layoutParams);

        mSymbolTitleMode.setVisibility(View.GONE);
    }

    /**
     * 控制Status bar的顯示or隱藏
     */
    private void setStatusBarVisible(boolean visible) {
        // The host decides how the status bar is shown or hidden, and the page only sends the
        // request.
        if (visible) mIPageHost.onModeWindowNotify(this, ModeAction.StatusBarShow, null, null);
        else mIPageHost.onModeWindowNotify(this, ModeAction.StatusBarHide, null, null);
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent dataEvent) {
        // SymbolInfo is the only event kind handled here, and other kinds do nothing.
        switch (dataEvent.mKind) {
            case SymbolInfo:
                // Events without a Pair2 payload are ignored, as are all events while no symbol is
                // set.
                if (dataEvent.mTypeObj == null || !(dataEvent.mTypeObj instanceof Pair2)
                        || DjHelper.isNullOrEmpty(mSymbolID)) return;

                Pair2<String, String> pair2 = (Pair2) dataEvent.mTypeObj;
                // A match on first means new info for the current symbol, and a match on second
                // means its info was invalidated. Both re-run the check, and events for other
                // symbols change nothing.
                if (mSymbolID.equals(pair2.first)) {
                    //當前的商品資訊
                    updateNoDataView();
                } else if (mSymbolID.equals(pair2.second)) {
                    //商品資訊失效
                    logger.info("{} {} symbol info is invalid", mSymbolID, pair2.second);
                    updateNoDataView();
                }
                // The result is discarded, so only an override's own side effects have any effect.
                shouldSkipArgumentUpdate();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Data events reach the page from onStart until the listener is removed in onStop.
        DataEventDispatcher.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataEventDispatcher.removeListener(this);
    }

    /**
     * Returns false, so in this class updateArguments always goes on to mode selection and the
     * sub-page reset.
     */
    protected boolean shouldSkipArgumentUpdate() {
        return false;
    }
}
