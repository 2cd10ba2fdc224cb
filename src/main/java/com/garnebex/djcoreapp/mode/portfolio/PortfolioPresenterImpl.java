/*
 * Presenter that keeps the display mode, the edited group ID, the services taken from the host and
 * the symbols gathered by search, and drives the view from them. setModeHost must be called before
 * refreshSymbolList, getSymbolListItem or openSymbolSearch, because they use what it sets. A
 * visibility change refreshes the view and then reloads the symbol tree, scrolling to the edited
 * group when one is set. Save results go to the view, and in add mode a successful save also
 * notifies the listener. Symbol search starts through the host with the given IDs joined by
 * commas, and the symbols added are collected before the add flow ends.
 */
package com.garnebex.djcoreapp.mode.portfolio;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioHelper;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioPresenterImpl implements PortfolioContract.PortfolioPresenter {
    private final String TAG = this.getClass().getSimpleName();

    protected ModeHost mModeHost;
    protected PortfolioContract.PortfolioViewContract mPortfolioView;
    protected SymbolTree mSymbolListItem = null;
    protected Context mContext = null;
    protected QuoteSymbolGroup mQuoteSymbolIDList;
    protected UIConfig mUiConfig = null;
    protected List<String> mUserPortfolioList = new ArrayList<>();
    protected boolean mIsVisible = false;
    protected PortfolioView2.DisplayMode mDisplayMode = null;
    protected boolean mIsFirstGetData = true;
    protected DataManager mSymbolSvc = null;
    protected SystemStatus mUserSvc = null;
    protected PortfolioContract.AddPortfolioListener mAddPortfolioListener = null;
    /**
     * Empty means no group is being edited, and refreshSymbolList then skips scrolling.
     */
    protected String mGroupListID = "";

    private static final Logger logger =
            LoggerFactory.getLogger(PortfolioHelper.class);

    public PortfolioPresenterImpl(Context context) {
        mContext = context;
        mUiConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
    }

    @Override
    public void setModeHost(ModeHost host) {
        mModeHost = host;
        mSymbolSvc = mModeHost.SymbolSvc();
        mUserSvc = mModeHost.UserSvc();
        // Each call to setModeHost builds a fresh group bound to the symbol-search category.
        mQuoteSymbolIDList = new QuoteSymbolGroup();
        mQuoteSymbolIDList.setSymbolService(mSymbolSvc);
        mQuoteSymbolIDList.setGroupCategory(DataCategory.SymbolSearch);

    }

    @Override
    public void setAddPortfolioListener(PortfolioContract.AddPortfolioListener listener) {
        mAddPortfolioListener = listener;
    }

    @Override
    public void attachView(PortfolioContract.PortfolioViewContract view) {
        mPortfolioView = view;
    }

    @Override
    public void setAddPortfolioMode() {
        mDisplayMode = PortfolioView2.DisplayMode.ADD_PORTFOLIO;
    }

    @Override
    public void setEditPortfolioMode() {
        mDisplayMode = PortfolioView2.DisplayMode.EDIT_PORTFOLIO;
    }

    @Override
    public void setSymbolIDsToAdd2(List<String> symbolIDs) {
        mPortfolioView.setSymbolIDsToAdd(symbolIDs);
    }

    @Override
    public void setGroupListID(String groupListID) {
        mGroupListID = groupListID;
        mPortfolioView.setEditPortfolioList(groupListID);
    }

    @Override
    public void onViewVisible(boolean isVisible) {
        logger.debug(TAG + " onViewVisible : " + isVisible);

        mIsVisible = isVisible;
        if (isVisible) {
            mPortfolioView.onVisible();
            // The first visible refresh passes false; later ones pass true.
            if (mIsFirstGetData) {
                mPortfolioView.refreshView(mDisplayMode, mSymbolListItem,false);
                mIsFirstGetData = false;
            } else {
                mPortfolioView.refreshView(mDisplayMode, mSymbolListItem,true);
            }
        } else {
            mPortfolioView.onHidden();
        }
        // Runs on both show and hide.
        refreshSymbolList();

    }

    @Override
    public void refreshSymbolList() {
        SymbolTree tree = getSymbolListItem();
        if (tree != null) {

            if(!DjHelper.isNullOrEmpty(mGroupListID)){
                mPortfolioView.setSymbolListItem(tree);
                // If the ID is absent, findGroupIndex returns -1, and that value is passed on
                // unchanged.
                mPortfolioView.scrollToPosition(findGroupIndex(tree.getChildren(),mGroupListID));
            }else {
                mPortfolioView.setSymbolListItem(tree);
            }
        }
    }

    /**
     * Collects the group-info IDs of the children in order and returns the first match. For
     * example, IDs [A, B, C] with "B" give 1, and "D" gives -1.
     */
    protected int findGroupIndex(List<SymbolTree> list,String groupName){
        List<String> groupNameList = new ArrayList<>();
        for (SymbolTree item : list){
            groupNameList.add(item.getGroupInfo().getId());
        }

        return groupNameList.indexOf(groupName);
    }

    @Override
    public SymbolTree getSymbolListItem() {
        // The service's default request may be null, and refreshSymbolList then does nothing.
        SymbolTree item = mSymbolSvc.getDefaultRequest();
        if (item != null) {
            return item;
        } else {
            return null;
        }

    }

    @Override
    public void onSymbolSearch(String groupName) {


    }

    @Override
    public void onGroupsChanged() {

    }

    @Override
    public void onWebApiResponse(Object rptStr) {
        mPortfolioView.showResponse(rptStr);
    }

    @Override
    public void onPortfolioSaved() {
        logger.debug(TAG + " onSetPortfolioOk");
        mPortfolioView.onPortfolioSaved();
        // The view's display mode decides this, not mDisplayMode.
        if (mPortfolioView.getDisplayMode() == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            if (mAddPortfolioListener != null)
                mAddPortfolioListener.onAddPortfolioCompleted();
        }

    }

    @Override
    public void onPortfolioSaveFailed() {
        logger.debug(TAG + " onSetPortfolioFail");
        mPortfolioView.onPortfolioSaveFailed();
    }

    @Override
    public void saveSymbolListItem(SymbolTree tree) {
        mSymbolSvc.removeRequestResult(tree);
    }

    @Override
    public void closeAddPortfolio() {
        // Requires a listener; EditPortfolioMode sets one during construction.
        mAddPortfolioListener.onCloseAddPortfolio();
    }

    @Override
    public void openSymbolSearch(List<String> symbolIDs) {
        // Clearing here means onSymbolsAdded gathers only the symbols from this search.
        mUserPortfolioList.clear();
        SearchParams params = new SearchParams();
        params.mTradeType = ProductType.None;
        params.mModeID = "1";
        params.mOnlySearchMode = true;
        params.mHideRelatedSymbolItem = true;
        params.mItemClickToAddPortfolio = true;
        params.mIsPortfolioMode = true;

        String listToStr = "";

        if (symbolIDs != null) {
            StringBuilder builder = new StringBuilder();
            for (String id : symbolIDs) {
                builder.append(id);
                builder.append(",");
            }
            // Drops the trailing comma, so ["A", "B"] becomes "A,B". A null or empty list leaves
            // "".
            if (builder.length() != 0) {
                builder.setLength(builder.length() - 1);
            }
            listToStr = builder.toString();
        }
        params.mPortfolioList = listToStr;


        mModeHost.onModeWindowNotify(this, ModeAction.SymbolSearchStackMode, null, params);
    }

    @Override
    public List<String> getUserPortfolioList() {
        logger.debug(TAG + " getUserPorfolioList");
        return mUserPortfolioList;
    }

    @Override
    public void onSymbolsAdded(List<String> symbolIDs) {
        logger.debug(TAG + " onPortfolioModeCompleted");
        // Appends without checking, so duplicates are kept.
        mUserPortfolioList.addAll(symbolIDs);
        finishAddPortfolio();

    }

    /**
     * Shows the add view, then the edit view, then notifies the listener, which must be set.
     */
    private void finishAddPortfolio() {
        mPortfolioView.showAddPortfolio();
        mPortfolioView.showEditPortfolio();
        mAddPortfolioListener.onAddPortfolioCompleted();
    }


    @Override
    public void handleBackPressed() {
        if (mPortfolioView != null) {
            mPortfolioView.closePage();
        }
    }
}
