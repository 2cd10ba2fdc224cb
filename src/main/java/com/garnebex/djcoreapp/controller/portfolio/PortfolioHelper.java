/*
 * Owns a PortfolioView2, registers itself as its helper, save listener and symbol search listener,
 * and fills it with the default symbol tree from the DataManager. Search results go to the symbol
 * search controller while search mode is open and to the portfolio view otherwise. When search
 * mode completes or is cancelled, restoreMainView swaps the search view back out for the portfolio
 * view. Ids chosen in search are collected in mUserPortfolioList, which the view reads through
 * getSymbolIds.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchController;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioHelper implements PortfolioView2.SavePortfolioListener, PortfolioView2.SymbolIdsListener, SymbolSearchView.PortfolioModeListener{
    private final String TAG = getClass().getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(PortfolioHelper.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected SymbolTree mSymbolListItem = null;
    protected Context mContext = null;
    protected UIConfig mUiConfig = null;
    protected PortfolioView2 mPortfolioView = null;
    protected SymbolSearchController mSymbolSearchController = null;
    /**
     * The same list object is returned by getSymbolIds, so callers see later additions. In this
     * class it only grows, through addAll.
     */
    protected List<String> mUserPortfolioList = new ArrayList<String>();
    protected boolean mIsVisible      = false;
    protected PortfolioView2.DisplayMode mDisplayMode = null;
    protected boolean mIsFirstGetData = true;
    protected boolean mIsOpenSymbolSearchMode = false;

    protected DataManager mSymbolSvc = null;
    protected SystemStatus mUserSvc = null;

    public void setAddPortfolioListener(AddPortfolioListener addPortfolioListener) {
        mAddPortfolioListener = addPortfolioListener;
    }

    /**
     * closeAddPortfolio calls this without a null check, so it must be set first; onSetPortfolioOk
     * checks for null.
     */
    protected AddPortfolioListener mAddPortfolioListener = null;
    protected QuoteSymbolGroup mQuoteSymbolIDList;
    /**
     * When empty, refreshGroupList loads the groups without selecting one.
     */
    protected String mGroupListID = "";

    public PortfolioHelper(Context context, DataManager symbolSvc, UIConfig uiconfig) {
        mContext = context;
        mUiConfig = uiconfig;
        mSymbolSvc = symbolSvc;
        mUserSvc = SessionDataService.getInstance4();
        // The quote symbol list is built before the view is created and wired.
        initQuoteSymbolList();
        createPortfolioView();
    }

    public void refreshPortfolioView() {
        mPortfolioView.clearTempCache();
    }

    public void cancelPortfolioSetting() {
        mPortfolioView.resetState();
        mIsOpenSymbolSearchMode = false;
    }

    public interface AddPortfolioListener {
        void onAddPortfolioCompleted();
        void onCloseAddPortfolio();
    }


    private void createPortfolioView() {
        logger.debug(" PortfolioHelper createUI");
        mPortfolioView = new PortfolioView2(mContext);

        mPortfolioView.setHelper(this);
        mPortfolioView.setSavePortfolioListener(this);
        mPortfolioView.setSymbolSearchListener(this);
    }

    public View getPortfolioView() {
        return mPortfolioView;
    }

    public void initQuoteSymbolList() {
        logger.debug(" PortfolioHelper Init");
        mQuoteSymbolIDList = new QuoteSymbolGroup();
        mQuoteSymbolIDList.setSymbolService(mSymbolSvc);
        mQuoteSymbolIDList.setGroupCategory(DataCategory.SymbolSearch);
    }

    public void refreshGroupList() {
        SymbolTree listItem = getSymbolListItem();
        if (listItem != null) {
            if (!DjHelper.isNullOrEmpty(mGroupListID)) {
                mPortfolioView.setGroupData(listItem);
                // findGroupIndex returns -1 for an id that is not found, and that value is passed
                // to selectGroup as is.
                mPortfolioView.selectGroup(findGroupIndex(listItem.getChildren(), mGroupListID));
            } else {
                mPortfolioView.setGroupData(listItem);
            }
        }
    }

    /**
     * Collects the children's group ids in order and returns the first match. For ids [a, b, c]
     * and "b" this gives 1; a missing id gives -1.
     */
    private int findGroupIndex(List<SymbolTree> list, String groupID) {
        List<String> idList = new ArrayList<String>();
        for(SymbolTree item : list) {
            idList.add(item.getGroupInfo().getId());
        }
        return idList.indexOf(groupID);
    }

    /**
     * Returns the DataManager's default request unchanged, including null when there is none.
     */
    public SymbolTree getSymbolListItem() {
        SymbolTree result = mSymbolSvc.getDefaultRequest();
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    public void onSymbolSearchSelected(String symbol) {
        if (mSymbolSearchController != null) {
            String nodeId = getCurrentSearchNodeId();
            // Refreshes only when the chosen symbol is the current search node. With no current
            // node the id is "", so only an empty symbol matches.
            if (symbol.equals(nodeId)) {
                mSymbolSearchController.refreshActiveRange();
            }
        }
    }

    /**
     * Requires mSymbolSearchController to be non-null; onSymbolSearchSelected checks this before
     * calling.
     */
    private String getCurrentSearchNodeId() {
        SymbolSearchView searchView = (SymbolSearchView)mSymbolSearchController.getSearchPresenter().getView();
        if (searchView.getCurrentNode() != null) {
            return searchView.getCurrentNode().getId();
        } else {
            return "";
        }
    }

    protected void dispatchSearchData(Object data) {
        // While search mode is flagged but no controller exists, the data is dropped and not sent
        // to the portfolio view.
        if (mIsOpenSymbolSearchMode) {
            if (mSymbolSearchController != null) {
                mSymbolSearchController.handleVerifiedSymbols(data);
            }
        } else {
            mPortfolioView.setItemData(data);
        }
    }

    public void onSetPortfolioOk() {
        logger.info(TAG + " onSetPortfolioOk");
        mPortfolioView.onSaveFinished();

        // The add listener is told of completion only in ADD_PORTFOLIO mode; other modes only
        // finish the save on the view.
        if (mPortfolioView.getDisplayMode() == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            if (mAddPortfolioListener != null) {
                mAddPortfolioListener.onAddPortfolioCompleted();
            }
        }
    }

    public void onSetPortfolioFail() {
        // On failure only the network status is hidden; the add listener is not notified.
        logger.info(TAG + " onSetPortfolioFail");
        mPortfolioView.hideNetworkStatus();
    }

    @Override
    public void onSavePortfolio(SymbolTree data) {
        logger.info(TAG + " savePortfolio");
        mSymbolSvc.removeRequestResult(data);
    }

    public void closeAddPortfolio() {
        logger.info(TAG + " closeAddPortfolio");
        mAddPortfolioListener.onCloseAddPortfolio();
    }

    @Override
    public List<String> getSymbolIds() {
        logger.debug(TAG + " getUserPorfolioList");
        return mUserPortfolioList;
    }

    @Override
    public void onPortfolioComplete() {
        logger.debug(TAG + " onPortfolioModeCompleted");
        if (mSymbolSearchController != null) {
            List<String> addIds = mSymbolSearchController.getSearchPresenter().getPortfolioList();
            // Ids are appended without checking for duplicates, so choosing the same symbol in two
            // sessions lists it twice.
            mUserPortfolioList.addAll(addIds);
        }
        restoreMainView();
    }

    @Override
    public void onPortfolioCancel() {
        logger.debug(TAG + " onPortfolioModeCancel");
        restoreMainView();
    }

    private void restoreMainView() {
        // Does nothing when no search controller exists.
        if (mSymbolSearchController != null) {
            ViewGroup searchView = mSymbolSearchController.getSearchView();
            ViewGroup parent =  (ViewGroup) searchView.getParent();
            // The views are swapped only if the search view is attached, so the portfolio view
            // takes the same parent.
            if (parent != null) {
                parent.removeView(searchView);
                parent.addView(mPortfolioView);
            }

            mPortfolioView.setItemStyle();
            mPortfolioView.updateSearchSymbols();
            // SymbolSearchView.addPortfolioModeListener takes the listener off (see its comment).
            mSymbolSearchController.getSearchPresenter().addPortfolioModeListener(this);
            mSymbolSearchController.getSearchPresenter().setVisible(false);
            // Clearing the controller and the flag sends later dispatchSearchData calls back to
            // the portfolio view.
            mSymbolSearchController = null;
            mIsOpenSymbolSearchMode = false;
        }
    }

    public void handleBack() {
        // Back closes the search page and returns to the portfolio view if search is open;
        // otherwise it cancels the pending save.
        if (mSymbolSearchController != null) {
            mSymbolSearchController.closeSearchPage();
            onPortfolioCancel();
        } else if (mPortfolioView != null){
            mPortfolioView.onSaveCancelled();
        }
    }

    public void setKeepSearchState() {
        if (mSymbolSearchController != null) {
            mSymbolSearchController.getSearchPresenter().setGroupRefresh(true);
        }
    }
}
