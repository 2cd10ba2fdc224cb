/*
 * Runs a symbol-search screen for trading by delegating display and searching to a
 * SymbolSearchController and relaying its requests to the host through onModeWindowNotify. Host
 * actions arrive in onAction and store the parent list ID, the product type and one type-specific
 * value, each setting a ready flag. doActive configures the presenter only after the list ID, the
 * trade type and the value that type needs have all arrived, so these actions may come in any
 * order. Data events are dispatched in onDataEvent, and the future and option handlers push
 * keywords to the controller only when the incoming data matches the contract cached by the
 * getters. Termination unregisters events and finiMode clears every flag and cache.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchController;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchPresenter;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchView;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 期權 金融商品選擇模組
 *
 */
@Deprecated
public class DJSymbolSearchMode2 extends DalnoRoBase
        implements FullScreenButtonListener, SymbolSearchController.ChangeGroupAction, SymbolSearchController.RelateSymbolGroupListener, SymbolSearchController.SymbolItemAction, SymbolSearchController.TradeOrderBoxActionHandler {


    private static final Logger logger = LoggerFactory.getLogger(DJSymbolSearchMode2.class);

    /**
     * Created in onCreate and dereferenced without null checks by most methods, so onCreate has to
     * run before any action, data event or view request reaches this mode.
     */
    private SymbolSearchController mSymbolSearchController;

    /**
     * Contract ID of the most recent future or option lookup, shared by all four getters and
     * compared against incoming update events; cleared by resetOrderBoxData and finiMode.
     */
    protected String mCurrentCID;
    /**
     * needShortDay value used for the cached full option data; a call with a different value
     * forces a new getOptionContract call.
     */
    protected boolean mNeedShortDay;
    /**
     * Future contract cached for mCurrentCID by getFutureData and checked by
     * handleTradeFutureInfoUpdate.
     */
    protected IFutureContract mFutureData;
    /**
     * Obtained lazily from the symbol service's trade session; destroyTradeFutureInfo calls
     * reload() on it and drops the reference.
     */
    protected IContractProvider mTradeFutureInfo;
    /**
     * User object passed with SearchTradeTypeChange; it is also handed to the controller.
     */
    protected Object mTradeSearchCallback;

    /**
     * Parent group ID from ChangeListID, or the symbol of the view's current node saved on
     * deactivation; an empty value makes doActive turn group refresh off.
     */
    protected String mListID = "";
    /**
     * Chooses which extra value doActive waits for: FutureM needs a trade side, Option a month ID
     * and Oversea a data parameter.
     */
    protected ProductType mTradeType;
    protected TradeSide mFutureMTradeMode = null;
    protected String mOptionMonthID = null;

    protected OverseaDataParam mRequestOverseaDataParam = null;

    // action flag
    private boolean mIsChangeListIDReady = false;
    /**
     * Like the other ready flags, set only by its matching action and reset only in finiMode, so a
     * value stays ready across deactivation.
     */
    private boolean mIsSearchTradeTypeChangeReady = false;
    private boolean mIsFutureMTradeModeReady = false;
    private boolean mIsOptionMonthIDReady = false;
    private boolean mIsOverseaDataReady = false;
    /**
     * Created lazily by the first option getter that needs it and shared by all three option
     * getters; later calls reuse it whatever OptionKey they pass.
     */
    protected ContractRepository mTradeOptionInfo = null;
    protected IOptionGroup mOptionInfo = null;
    protected IOptionMonthData mMonthOptionData = null;
    /**
     * Month info list taken from mFullOptionData; it keeps its previous value when the full data
     * is not ready.
     */
    protected List<FileMeta> mFullOptionMonthInfoList = null;
    protected IOptionContract mFullOptionData = null;

    public DJSymbolSearchMode2(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        logger.debug("Initialize");
        // 註冊事件
        registerEvent();
    }

    @Override
    protected void onTerminate() {
        // 移除註冊事件
        unregisterEvent();
        // Events are unregistered first, then all state is cleared, and the base class terminates
        // last.
        finiMode();
        super.onTerminate();
    }

    /**
     * The controller is released first, then every ready flag and cached value is cleared, so a
     * later activation has to collect its parameters again.
     */
    private void finiMode() {
        logger.debug("finiMode");
        mSymbolSearchController.release();
        mTradeType = null;
        mListID = "";
        // actionFlag
        mIsChangeListIDReady = false;
        mIsSearchTradeTypeChangeReady = false;
        mIsFutureMTradeModeReady = false;
        mIsOptionMonthIDReady = false;
        mIsOverseaDataReady = false;
        // values
        mFutureMTradeMode = null;
        mOptionMonthID = null;
        mRequestOverseaDataParam = null;
        // future & option
        mCurrentCID = null;
        // contractRepository
        mFutureData = null;
        mOptionInfo = null;
        mMonthOptionData = null;
        mNeedShortDay = false;

        // demoteReference
        destroyTradeFutureInfo();
        destroyTradeOptionInfo();

        mTradeSearchCallback = null;
    }

    @Override
    protected Object onAction(ModeEvent action, Object sender, List<?> parameters, Object param) {
        // The base class gets the action first; a non-null result means it handled the action, and
        // this switch is skipped.
        Object ret = super.onAction(action, sender, parameters, param);
        if (ret != null) {
            return ret;
        }

        switch (action) {
            // 設定 父群組ID
            case ChangeListID:
                // Setting the list ID only triggers doActive, which does nothing until
                // SearchTradeTypeChange (and any type-specific value) has also arrived.
                mIsChangeListIDReady = true;
                mListID = (String) parameters.get(0);
                doActive();
                break;

            case SearchByKeyWord:
                logger.debug("DJSymbolSearch By Keyword {}", parameters.get(0));
                handleSearchKeyword((String) parameters.get(0));
                break;

            case SearchTabChange:
                logger.debug("Action, SearchTabChange, keyword={}", parameters.get(0));
                handleSearchKeyword((String) parameters.get(0));
                break;

            case SearchTradeTypeChange:
                logger.debug("Action, SearchTradeTypeChange, tradeType={}, userObj={}", parameters.get(0), param);
                // forceSelect stays false when only the trade type is sent; a second parameter is
                // unboxed as a boolean.
                boolean forceSelect = false;
                mIsSearchTradeTypeChangeReady = true;
                mTradeType = (ProductType) parameters.get(0);
                if (parameters.size() > 1) {
                    forceSelect = (boolean) parameters.get(1);
                }
                mSymbolSearchController.setTradeType(mTradeType);
                mSymbolSearchController.setForceSelectSymbol(forceSelect);
                addTradeSearchCallback(param);
                doActive();
                break;

            case SearchFutureMTradeMode:
                // The trade side is stored even when the trade type is not FutureM; doActive uses
                // it only for FutureM.
                mFutureMTradeMode = (TradeSide) parameters.get(0);
                mIsFutureMTradeModeReady = true;
                doActive();
                break;

            case SearchOptionMonthID:
                // The month ID becomes the month that handleTradeMonthOptionUpdate matches
                // incoming data against, and getMonthOptionData overwrites it.
                mOptionMonthID = (String) parameters.get(0);
                mIsOptionMonthIDReady = true;
                doActive();
                break;

            case SearchOverseaDataParam:
                mRequestOverseaDataParam = (OverseaDataParam) parameters.get(0);
                mIsOverseaDataReady = true;
                doActive();
                break;

            case UpdateTradeTitleVisibility:
                mSymbolSearchController.setFilterEnabled((Boolean) parameters.get(0));
                break;

            case ReturnTradeSymbolGroup:
                mSymbolSearchController.resetSearchState();
                break;

            case CheckSymbol:
                // The symbol goes through the controller's forced-order check first. The Oversea
                // branch reads tsID and exchList from the stored oversea parameter, so
                // SearchOverseaDataParam has to have arrived. Other types restrict the symbol
                // service's trade filter to the current type alone.
                mSymbolSearchController.checkForceOrderSymbol((String) parameters.get(0));
                if (mTradeType == ProductType.Oversea) {
                    mSymbolSearchController.checkOverseaSymbol(mRequestOverseaDataParam.tsID, mRequestOverseaDataParam.exchList, (String) parameters.get(0), 1);
                } else {
                    mHost.SymbolSvc().setTradeFilters((String) parameters.get(0), new ProductType[]{mTradeType});
                }
                break;

            default:
                break;
        }

        // Actions handled here return null, so the host cannot tell them from unhandled ones by
        // the result.
        return null;
    }

    private void addTradeSearchCallback(Object param) {
        mTradeSearchCallback = param;
        mSymbolSearchController.setTradeSearchCallback(param);
    }

    @Override
    protected void onCreate(Context ctx) {
        super.onCreate(ctx);
        // This mode is passed as each of the five listener interfaces it implements, and null is
        // passed as the last argument.
        mSymbolSearchController = new SymbolSearchController(ctx, mHost.SymbolSvc(), mHost.UserSvc(), this, this, this, this, this, null);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The mode's view is the controller's search view, so the controller from onCreate must
        // already exist.
        return mSymbolSearchController.getSearchView();
    }

    @Override
    protected void onActive(boolean isTopMost, boolean forward) {
        super.onActive(isTopMost, forward);
        logger.debug("onActive, active={}, foreground={}", isTopMost, forward);
        // Only the two pure cases act: topmost and forward activates, neither deactivates, and
        // mixed combinations change nothing.
        if (isTopMost && forward) {
            // do initialize  => active
            doActive();
        }

        if (!isTopMost && !forward) {
            doInActive();
        }
    }

    private void doActive() {
        logger.debug("doActive, mIsChangeListIDReady={}, mIsSearchTradeTypeChangeReady={}", mIsChangeListIDReady, mIsSearchTradeTypeChangeReady);
        // Gate on readiness. Example: with list ID and type Option set but no month ID yet, this
        // returns early; when SearchOptionMonthID arrives it calls doActive again and the setup
        // runs.
        if (mIsChangeListIDReady && mIsSearchTradeTypeChangeReady) {
            if ((mTradeType == ProductType.FutureM && !mIsFutureMTradeModeReady)
                    || (mTradeType == ProductType.Option && !mIsOptionMonthIDReady)
                    || (mTradeType == ProductType.Oversea && !mIsOverseaDataReady)) {
                // 還沒設定值，先返回等值設定好的時後再進來時再往下執行
                return;
            }

            // 如果是顯示中的話就先關閉
            if (mSymbolSearchController != null && mSymbolSearchController.getSearchPresenter().isVisible()) {
                mSymbolSearchController.getSearchPresenter().setVisible(false);
            }
            logger.debug("doActive, mListID={}, mTradeType={}", mListID, mTradeType);
            // 以上都 ready了，所以就開始設定了~~~
            SymbolSearchPresenter presenter = mSymbolSearchController.getSearchPresenter();

            if (mTradeType == ProductType.FutureM) {
                presenter.setFutureMTradeMode(mFutureMTradeMode);
            } else if (mTradeType == ProductType.Option) {
                presenter.setOptionMonthId(mOptionMonthID);
            } else if (mTradeType == ProductType.Oversea) {
                if (mRequestOverseaDataParam != null) {
                    logger.debug("doActive, mRequestOverseaDataParam.areaName={}, exchList.size={}, " +
                                    "isTradeOnly={}, symbolID={}, tsID={}, count={}",
                            mRequestOverseaDataParam.areaName, mRequestOverseaDataParam.exchList.size(),
                            mRequestOverseaDataParam.isTradeOnly, mRequestOverseaDataParam.symbolID,
                            mRequestOverseaDataParam.tsID, mRequestOverseaDataParam.count);
                }
                // The oversea parameter is passed on even when it is null; only the debug log is
                // skipped.
                presenter.setOverseaParamForPresenter(mRequestOverseaDataParam);
            }

            // Both branches set the list ID; a non-empty ID also turns group refresh on.
            if (!DjHelper.isNullOrEmpty(mListID)) {
                presenter.setGroupRefresh(true);
                presenter.setListID(mListID);
            } else {
                presenter.setGroupRefresh(false);
                presenter.setListID(mListID);
            }

            if (mSymbolSearchController != null) {
                mSymbolSearchController.getSearchPresenter().setVisible(true);
            }
        }
    }

    /**
     * Hides the presenter and remembers the current group so the next doActive reopens at that
     * group.
     */
    private void doInActive() {
        if (mSymbolSearchController != null) {
            mSymbolSearchController.getSearchPresenter().setVisible(false);
            saveListID();
        }
    }

    /**
     * Keeps the previous mListID when the view has no current node.
     */
    private void saveListID() {
        SymbolSearchView view = (SymbolSearchView) mSymbolSearchController.getSearchPresenter().getSearchView();
        if (view.getCurrentNode() != null) {
            mListID = view.getCurrentNode().getSymbol();
        }
    }

    /**
     * Returns an empty string when the view has no current node, so GroupItems events then match
     * only an event object equal to "".
     */
    private String getCurrentGroupListID() {
        SymbolSearchView view = (SymbolSearchView) mSymbolSearchController.getSearchPresenter().getSearchView();
        if (view.getCurrentNode() != null) {
            return view.getCurrentNode().getSymbol();
        } else {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // DataEvent 統一在這邊接收後分派
    @Override
    public void onDataEvent(DataEvent event) {

        switch (event.mKind) {

            case SymbolSearch:
                mSymbolSearchController.onSymbolSearchResponse((SymbolSearchResponse) event.mTypeObj);
                break;

            case SymbolTradeSearch:
                mSymbolSearchController.onOrderRecord((OrderRecord) event.mTypeObj);
                break;

            case WebAPIResponse:
                mSymbolSearchController.handleWebApiResponse(event.mTypeObj);
                break;

            // 群組名稱
            case Group:
                mSymbolSearchController.handleGroupUpdate(event.mTypeObj.toString());
                break;

            case GroupItems:
                // Refreshes only when the changed group is the one now shown; updates for other
                // groups are ignored.
                if (event.mTypeObj.equals(getCurrentGroupListID())) {
                    mSymbolSearchController.refreshActiveRange();
                }
                break;

            case SymbolInfo:
                mSymbolSearchController.handleVerifiedSymbols(event.mTypeObj);
                break;

            case TradeFutureInfo:
                // The event payload is not used; the handler checks the cached future data
                // instead.
                handleTradeFutureInfoUpdate();
                break;

            case TradeMonthOption:
                logger.debug("TradeOptionInfo, onDataEvent, type={}", event.mKind);
                handleTradeMonthOptionUpdate(event.mTypeObj);
                break;

            case TradeFullOption:
                handleTradeFullOptionUpdate();
                break;

            case TradeOptionExecurise:
                logger.debug("onDataEvent, TradeOptionExecurise, optionData.exercise={}", event.mTypeObj);
                handleTradeOptionATMExercise(event.mTypeObj);
                break;

            case TradeFullOptionExecurise:
                logger.debug("onDataEvent, TradeFullOptionExecurise, fullOptionData.exercise={}", event.mTypeObj);
                // The payload is a Pair2, and only its second element is used as the exercise
                // string.
                handleTradeOptionMATMExercise(((Pair2<?, ?>) event.mTypeObj).second);
                break;

            case CheckSymbol:
                // Unchecked cast of the payload; only get1() is passed to the controller.
                Triple<String, Object, long[]> data = (Triple<String, Object, long[]>) event.mTypeObj;
                mSymbolSearchController.handleCheckSymbolID(data.get1());
                break;

            default:
                break;
        }
    }

    /**
     * 處理關鍵字資料查詢
     *
     * <p> 依輸入查詢的字串查詢後，並回傳畫面呈現
     * @param keyword 查詢的關鍵字字串
     */
    private void handleSearchKeyword(String keyword) {
        mSymbolSearchController.onKeywordSubmitted(keyword);
    }

    @Override
    public void onOpenSymbolPage(List<Object> param, OpenSymbolRequest request) {
        // Search events are unregistered and the full-screen popup ended before the host opens the
        // symbol page with the given parameters and request.
        closeSearchPage();
        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, param, request);
    }

    @Override
    public void onOpenOddSymbolPage(OpenSymbolRequest request) {
        closeSearchPage();
        // Same as onOpenSymbolPage, but with no parameter list.
        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }

    @Override
    public void closeSearchPage() {
        // 移除註冊事件
        unregisterEvent();
        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
    }

    @Override
    public void closeKeywordSearchChangeFullScreenTitleName() {
        // Sends the current node's code as the new title, then shows the cancel button only when
        // that node has a parent. When there is no current node, nothing is sent.
        SymbolSearchView view = (SymbolSearchView) mSymbolSearchController.getSearchPresenter().getSearchView();
        List<Object> params = new ArrayList();
        SymbolNode node = view.getCurrentNode();
        if (node != null) {
            params.add(view.getCurrentNode().getCode());
            mHost.onModeWindowNotify(this, ModeAction.closeKeywordSearchChangeFullScreenTitleName, params, null);
            if (node.getParent() == null) {
                showAndHideCancleBtn(false);
            } else {
                showAndHideCancleBtn(true);
            }
        }
    }

    private void showAndHideCancleBtn(boolean show) {
        List<Object> params = new ArrayList<>();
        params.add(show);
        mHost.onModeWindowNotify(this, ModeAction.KeywordSearchCancleShowHideCancleBtn, params, null);
    }

    @Override
    public void destroyTradeFutureInfo() {
        // reload() is called before the reference is dropped, so the next getFutureData fetches a
        // new session.
        if (mTradeFutureInfo != null) {
            mTradeFutureInfo.reload();
            mTradeFutureInfo = null;
        }
    }

    @Override
    public void destroyTradeOptionInfo() {
        if (mTradeOptionInfo != null) {
            mTradeOptionInfo.reload();
            mTradeOptionInfo = null;
        }
    }

    @Override
    public void resetOrderBoxData() {
        logger.debug("resetOrderBoxData");
        // With mCurrentCID cleared, the next getFutureData or getOptionInfoData call fetches again
        // even for the same contract ID.
        mCurrentCID = null;
    }

    @Override
    public void resetOptionMOrderBoxData() {
        // Also clears the short-day flag and full option data, so the next getFullOptionData call
        // always refetches.
        resetOrderBoxData();
        mNeedShortDay = false;
        mFullOptionData = null;
    }

    @Override
    public IFutureContract getFutureData(String cid) {
        // Fetches only for a non-empty ID that differs from mCurrentCID; otherwise it returns the
        // cache. Because other getters also set mCurrentCID, getFullOptionData("A") followed by
        // getFutureData("A") returns the older mFutureData without a fetch.
        if (!DjHelper.isNullOrEmpty(cid) && !cid.equals(mCurrentCID)) {
            mCurrentCID = cid;
            if (mTradeFutureInfo == null) {
                mTradeFutureInfo = mHost.SymbolSvc().getTradeSession();
            }
            mFutureData = mTradeFutureInfo.getFutureContract(cid);
        }
        return mFutureData;
    }

    private void handleTradeFutureInfoUpdate() {
        // Pushes the keyword only when the cached future belongs to the current contract and
        // reports ready; updates for other contracts are dropped.
        if (mFutureData != null && mFutureData.matchesContractID(mCurrentCID) && mFutureData.isReady()) {
            mSymbolSearchController.setKeyword(mCurrentCID);
        }
    }

    @Override
    public IOptionGroup getOptionInfoData(String cid, OptionKey optionKey) {
        // Uses the same ID-changed test as getFutureData. The repository is built with the
        // optionKey only if none exists yet, and mOptionInfo stays unchanged when the repository
        // is unavailable.
        if (!DjHelper.isNullOrEmpty(cid) && !cid.equals(mCurrentCID)) {
            mCurrentCID = cid;
            if (mTradeOptionInfo == null) {
                mTradeOptionInfo = mHost.SymbolSvc().getContractRepository(optionKey, cid);
            }
            if (mTradeOptionInfo != null) {
                mOptionInfo = mTradeOptionInfo.getOptionGroup(cid);
            }
            logger.debug("getMonthOptionData, getOptionInfoData, mTradeOptionInfo={}, mOptionInfo={}, CID={}",
                    mTradeOptionInfo, mOptionInfo, cid);
        }
        return mOptionInfo;
    }

    @Override
    public IOptionMonthData getMonthOptionData(String cid, String monthId) {
        // Needs both IDs non-empty, otherwise it returns the cached month data unchanged. It
        // refetches only when the cache is missing or belongs to another contract or month.
        // Example: ("A","M1") then ("A","M2") fetches twice, and a repeat of ("A","M2") reuses the
        // cache.
        if (!DjHelper.isNullOrEmpty(cid) && !DjHelper.isNullOrEmpty(monthId)) {
            mCurrentCID = cid;
            mOptionMonthID = monthId;
            if (mTradeOptionInfo == null) {
                mTradeOptionInfo = mHost.SymbolSvc().getContractRepository(OptionKey.Null, cid);
            }
            if (mTradeOptionInfo != null && (mMonthOptionData == null
                    || !mCurrentCID.equals(mMonthOptionData.getContractID())
                    || !mOptionMonthID.equals(mMonthOptionData.getCurrentMonth()))) {
                mMonthOptionData = mTradeOptionInfo.getOptionMonthData(cid, monthId);
                logger.debug("LenaTestMonthOptionData, getMonthOptionData, mMonthOptionData={}, mTradeOptionInfo={}, CID={}, mMonthOptionData.CID={}, monthID={}, mMonthOptionData.monthID={}, mMonthOptionData.isReady={}",
                        mMonthOptionData, mTradeOptionInfo, cid, mMonthOptionData.getContractID(), monthId, mMonthOptionData.getCurrentMonth(), mMonthOptionData.isReady());
            }
        }
        return mMonthOptionData;
    }

    public List<FileMeta> getFullOptionMonthInfoList(String cid) {
        // The list is refreshed only when the full option data is ready and cid is non-empty; cid
        // itself is not otherwise used, and the previous list, possibly null, is returned.
        if (mFullOptionData != null && mFullOptionData.isReady()) {
            if (!DjHelper.isNullOrEmpty(cid)) {
                mFullOptionMonthInfoList = mFullOptionData.getMonthInfoList();
            }
        }
        return mFullOptionMonthInfoList;
    }

    @Override
    public IOptionContract getFullOptionData(String cid, boolean needShortDay) {
        // Refetches when nothing is cached, the contract ID differs or needShortDay changed.
        // Example: ("A", false) then ("A", true) fetches twice. With no repository, the result is
        // null.
        if (!DjHelper.isNullOrEmpty(cid)) {
            mCurrentCID = cid;
            if (mTradeOptionInfo == null) {
                mTradeOptionInfo = mHost.SymbolSvc().getContractRepository(OptionKey.Null, cid);
            }
            if (mFullOptionData == null
                    || !cid.equals(mFullOptionData.getContractID())
                    || mNeedShortDay != needShortDay) {
                mFullOptionData = mTradeOptionInfo == null ? null : mTradeOptionInfo.getOptionContract(cid, needShortDay);
                mNeedShortDay = needShortDay;
            }
        }
        return mFullOptionData;
    }

    @Override
    public void showFOTradeSelectBox(View parent) {
        List<Object> params = new ArrayList<>();
        params.add(parent);
        mHost.onModeWindowNotify(this, ModeAction.StartTradeFOOrderSelectBoxView, params, null);
        mHost.onModeWindowNotify(this, ModeAction.CloseSearchSoftKeyboard, null, null);
    }

    @Override
    public void hideFOTradeSelectBoxView(View arrow) {
        List<Object> params = new ArrayList<>();
        params.add(arrow);
        // The arrow view is passed to the host as the only parameter.
        mHost.onModeWindowNotify(this, ModeAction.EndTradeFOOrderSelectBoxView, params, null);
    }

    private void handleTradeMonthOptionUpdate(Object monthOptionData) {
        if (monthOptionData == null) {
            return;
        }

        IOptionMonthData optionData = (IOptionMonthData) monthOptionData;
        // Accepts the update only when it matches both the current contract and month. Ready data
        // then sets the controller's keyword and type from the data's own contract and month.
        if (optionData.matchesContractPair(mCurrentCID, mOptionMonthID)) {
            mMonthOptionData = optionData;
            logger.debug("LenaTestMonthOptionData, TradeOptionInfo, handleTradeMonthOptionUpdate, mMonthOptionData.isReady()={}, getOptionMonthRowList.size={}", optionData.isReady(), mMonthOptionData.getOptionMonthRowList().size());
            if (mMonthOptionData != null && mMonthOptionData.isReady()) {
                mSymbolSearchController.setKeywordAndType(mMonthOptionData.getContractID(), mMonthOptionData.getCurrentMonth());
            }
        }
    }

    private void handleTradeFullOptionUpdate() {
        // The event payload is ignored; only the cached full option data is checked, and
        // mCurrentCID becomes the order keyword.
        if (mFullOptionData != null && mFullOptionData.isReady()) {
            mSymbolSearchController.setOrderKeyword(mCurrentCID);
        }
    }

    private void handleTradeOptionATMExercise(Object atm) {
        if (atm == null) {
            return;
        }
        logger.debug("handleTradeOptionATMExercise, atmExecurise={}", atm);
        // The per-month exercise value goes to setCode, while the full-option value in
        // handleTradeOptionMATMExercise goes to setSymbolCode; both must be strings.
        mSymbolSearchController.setCode((String) atm);
    }

    private void handleTradeOptionMATMExercise(Object mAtm) {
        if (mAtm == null) {
            return;
        }
        logger.debug("handleTradeOptionMATMExercise, atmExecurise={}", mAtm);
        mSymbolSearchController.setSymbolCode((String) mAtm);
    }

    @Override
    public void onCancelBtnClick() {
        // The cancel button is turned into a NAV_BACK command for the host.
        doNavBackNotify();
    }

    private void doNavBackNotify() {
        List<Object> params = new ArrayList<>();
        params.add(CommandId.NAV_BACK);
        mHost.onModeWindowNotify(this, ModeAction.CommandID, params, null);
    }

    @Override
    public void updateTradeSearchBackBtnAndTitle(Pair2<Boolean, String> pair) {
        List<Object> params = new ArrayList<>();
        params.add(pair);
        // The back-button flag and title pair is forwarded to the host unchanged.
        mHost.onModeWindowNotify(this, ModeAction.UpdateTradeSearchBackBtnAndTitle, params, null);
    }

    /**
     * 關聯群組的名稱 action
     *
     * @param groupId 群組ID
     */
    @Override
    public void onRelateSymbolGroupId(String groupId) {
        List<Object> params = new ArrayList<>();
        params.add(groupId);
        mHost.onModeWindowNotify(this, ModeAction.RelateSymbolGroupId, params, null);
    }

}
