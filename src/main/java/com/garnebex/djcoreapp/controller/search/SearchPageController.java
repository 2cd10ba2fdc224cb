/*
 * A fragment that runs a search page. startSearch flattens optional SearchParams into a string map
 * on a SEARCH UrlCommand, and handleCommand queues the page registered under PAGE_NAME with that
 * map and a user object. startSearch also replaces the optional animation listener, and that
 * listener then receives the start and end callbacks of this fragment's animations. A back press
 * is handed to the current page when one exists.
 */
package com.garnebex.djcoreapp.controller.search;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.params.AnimatorListener;
import com.garnebex.djcoreview.trade.callback.param.OverseaDataParams;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.params.OverseaDataParam;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a page controller for searching and search result
 */

public class SearchPageController extends DJPageFragment
{
	private static final Logger logger = LoggerFactory.getLogger(SearchPageController.class);
    /**
     * The same key registers the page in initialize and queues it in handleCommand; the two must
     * stay equal or the queued page will not match the registered one.
     */
    protected static final String PAGE_NAME = "SEARCH";    

    protected View mSearchHolder = null;

    /**
     * Overwritten by every startSearch call, and may be null; the animation callbacks check for
     * null first.
     */
    protected AnimatorListener mAnimationListener = null;
    /**
     * set animation listener
     */
    public void setAnimationListener(AnimatorListener listener)
    {
        mAnimationListener = listener;
    }

	@Override
	protected PageBase createPage()
	{
		// An unnamed SearchPage, separate from the named instance that initialize registers under
		// PAGE_NAME.
		return new SearchPage();
	}

	@Override
	protected void initialize()
	{	    
		//search home page
		mCustomizedPageMap.put(PAGE_NAME, new SearchPage(PAGE_NAME));
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

	    // Runs after super.onStop and switches the activity window to pan mode, so the soft
	    // keyboard shifts the window rather than resizing it.
	    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void terminate()
	{
	    // Logged before super.terminate runs.
	    logger.debug("terminate");

		super.terminate();
	}

	@Override
	public boolean onBackPressed()
	{
		// The back press is consumed whenever a current page exists, whatever the page's own
		// onBackPressed returns; with no page, false lets the caller handle it.
		if(mCurrentDJPageBase !=null)
		{
			mCurrentDJPageBase.onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	protected String getPageTag()
	{
		return "DJSearchPageContainer";
	}

    @Override
    public void onAnimationStart(Animator animation)
    {
        // The base class handles the event first, then the optional listener is told.
        super.onAnimationStart(animation);
        if ( mAnimationListener != null )
            mAnimationListener.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        if ( mAnimationListener != null )
            mAnimationListener.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        // Cancel and repeat go only to the base class; mAnimationListener receives start and end
        // only.
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
        super.onAnimationRepeat(animation);
    }

    public void handleCommand(UrlCommand cmd)
    {
        // Only SEARCH is handled; any other command id is ignored without logging.
        switch (cmd.mCmdID)
        {
            case SEARCH:
                // Once the fragment is terminated, a SEARCH command is logged as an error and
                // dropped rather than queued.
                if ( mTerminated )
                {
                    logger.error("page was terminated!!!");
                    return;
                }
                // cmd.mArgs becomes the page arguments; for commands built by startSearch, every
                // key is present, and an empty string means the value was not set.
                this.queuePage(PAGE_NAME, cmd.mArgs, cmd.mUserObj);
                break;
        }
    }

    /**
     * start search
     */
    public void startSearch(List<?> fromId, Object userData)
    {
        // fromId is not read; only userData shapes the command.
        UrlCommand cmd = new UrlCommand();
        cmd.mCmdID = CommandId.SEARCH;

        String listId;
        String modeId;
        ProductType tradeType;
        TradeSide futureMTradeType;
        String optionMonthId;
        OverseaDataParam overseaDataParam;
        Boolean forceSymbolSelect;
        Boolean isSymbolTradeStockEmg;
        Boolean hideSearchPaneBar;
        Boolean onlySearchMode;
        Boolean showAddSinglePageToPortfolioUI;
        Boolean lookupGroupForTreasuryStock;
        Boolean hideAddToPortfolioUI;
        Boolean hideRelatedSymbolItem;
        Boolean itemClickToAddPortfolio;
        Boolean isOverseaSymbolTradeSHSZ;
        String givenSymbolIDList;
        Boolean isPortfolioMode;
        String portfolioList;
        Boolean disableRelatedSymbolClick;
        Boolean showFullScreenHeader;
        Boolean showListTradeRow;
        Boolean changeOddButtonToBoard;

        Object useObj;

        AnimatorListener mAnimationCallback;

        //use default value
        listId = "";
        // Defaults: the id strings are empty, the trade type is ProductType.None, every optional
        // flag and list is null, and the user object is userData itself.
        modeId = "";
        tradeType = ProductType.None;
        futureMTradeType = null;
        optionMonthId = "";
        overseaDataParam = null;
        forceSymbolSelect = null;
        isSymbolTradeStockEmg = null;
        hideSearchPaneBar = null;
        onlySearchMode = null;
        showAddSinglePageToPortfolioUI = null;
        lookupGroupForTreasuryStock = null;
        hideAddToPortfolioUI = null;
        hideRelatedSymbolItem = null;
        itemClickToAddPortfolio = null;
        isOverseaSymbolTradeSHSZ = null;
        givenSymbolIDList = null;
        isPortfolioMode = null;
        portfolioList = null;
        disableRelatedSymbolClick = null;
        showFullScreenHeader = null;
        showListTradeRow = null;
        changeOddButtonToBoard = null;
        useObj = userData;
        mAnimationCallback = null;

        // Only a SearchParams replaces the defaults. Any other userData keeps every default and is
        // passed through unchanged as the user object.
        if (userData != null && userData instanceof SearchParams)
        {
            SearchParams sp = (SearchParams)userData;
            listId = (sp.mListID!=null?sp.mListID:"");
            modeId = (sp.mModeID!=null?sp.mModeID:"");
            tradeType = (sp.mTradeType!=null?sp.mTradeType:ProductType.None);
            futureMTradeType = (sp.mFutureMTradeType!=null?sp.mFutureMTradeType:null);
            optionMonthId = (sp.mOptionMonthID!=null?sp.mOptionMonthID:"");
            // A callback that is not an AnimatorListener is treated as absent and does not cause a
            // cast failure.
            mAnimationCallback = ((sp.mAnimationCallback!=null && sp.mAnimationCallback instanceof AnimatorListener)?
                    (AnimatorListener)sp.mAnimationCallback : null);
            overseaDataParam = (sp.mOverseaDataParam!=null?sp.mOverseaDataParam:null);
            forceSymbolSelect = (sp.mForceSymbolSelect!=null?sp.mForceSymbolSelect:null);
            isSymbolTradeStockEmg = (sp.mIsSymbolTradeStockEmg!=null?sp.mIsSymbolTradeStockEmg:null);
            hideSearchPaneBar = (sp.mHideSearchPaneBar!=null?sp.mHideSearchPaneBar:null);
            onlySearchMode = sp.mOnlySearchMode!=null?sp.mOnlySearchMode:null;
            showAddSinglePageToPortfolioUI = (sp.mShowAddSinglePageToPortfolioUI!=null?sp.mShowAddSinglePageToPortfolioUI:null);
            lookupGroupForTreasuryStock = (sp.mLookupGroupForTreasuryStock!=null?sp.mLookupGroupForTreasuryStock:null);
            hideAddToPortfolioUI = (sp.mHideAddToPortfolioUI!=null?sp.mHideAddToPortfolioUI:null);
            hideRelatedSymbolItem = (sp.mHideRelatedSymbolItem!=null?sp.mHideRelatedSymbolItem:null);
            itemClickToAddPortfolio = (sp.mItemClickToAddPortfolio!=null?sp.mItemClickToAddPortfolio:null);
            isOverseaSymbolTradeSHSZ = (sp.mIsOverseaSymbolTradeSHSZ!=null?sp.mIsOverseaSymbolTradeSHSZ:null);
            givenSymbolIDList = (sp.mGivenSymbolIDList!=null?sp.mGivenSymbolIDList:null);
            isPortfolioMode = (sp.mIsPortfolioMode!=null?sp.mIsPortfolioMode:null);
            portfolioList = (sp.mPortfolioList!=null?sp.mPortfolioList:null);
            disableRelatedSymbolClick = (sp.mDisableRelatedSymbolClick!=null?sp.mDisableRelatedSymbolClick:null);
            showFullScreenHeader = (sp.mShowFullScreenHeader!=null?sp.mShowFullScreenHeader:null);
            showListTradeRow = (sp.mShowListTradeRow!=null?sp.mShowListTradeRow:null);
            changeOddButtonToBoard = (sp.mChangeOddButtonToBoard!=null?sp.mChangeOddButtonToBoard:null);
            // Falls back to the SearchParams object itself when it carries no separate user
            // object.
            useObj = (sp.mUseObj!=null?sp.mUseObj:userData);
        }

        // Called even when the callback is null, so a listener left over from an earlier search is
        // cleared.
        this.setAnimationListener(mAnimationCallback);

        // A new map is built for every search. Keys such as LookUpGroupForTreasuryStock and
        // GivenSymbolIdList are spelled differently from their variables, and the receiving page
        // must read these exact strings.
        cmd.mArgs = new HashMap<String, String>();
        cmd.mArgs.put("ListID", listId);
        cmd.mArgs.put("ModeID", modeId);
        // The product type is sent as its version code in decimal; with no SearchParams, this is
        // the code of ProductType.None.
        cmd.mArgs.put("TradeTypeID", String.valueOf(tradeType.getVersionCode()));
        // The Boolean flags below are three-way. For example, mForceSymbolSelect of TRUE is sent
        // as "true", FALSE as "false", and null as "", so the page can tell an unset flag from an
        // explicit false.
        cmd.mArgs.put("FutureMTradeID", futureMTradeType!=null?String.valueOf(futureMTradeType.getVersionCode()):"");
        cmd.mArgs.put("OptionMonthID", optionMonthId==null?"":optionMonthId);
        // The oversea parameter is serialised by OverseaDataParams.toParamString; an absent one
        // becomes an empty string.
        cmd.mArgs.put("OverseaDataParam", (overseaDataParam!=null? OverseaDataParams.toParamString(overseaDataParam):""));
        cmd.mArgs.put("ForceSymbolSelect", (forceSymbolSelect!=null?String.valueOf(forceSymbolSelect):""));
        cmd.mArgs.put("IsSymbolTradeStockEmg", (isSymbolTradeStockEmg!=null?String.valueOf(isSymbolTradeStockEmg):""));
        cmd.mArgs.put("HideSearchPaneBar", (hideSearchPaneBar!=null?String.valueOf(hideSearchPaneBar):""));
        cmd.mArgs.put("OnlySearchMode", (onlySearchMode!=null? String.valueOf(onlySearchMode):""));
        cmd.mArgs.put("ShowAddSinglePageToPortfolioUI", (showAddSinglePageToPortfolioUI!=null? String.valueOf(showAddSinglePageToPortfolioUI):""));
        cmd.mArgs.put("LookUpGroupForTreasuryStock", (lookupGroupForTreasuryStock!=null? String.valueOf(lookupGroupForTreasuryStock):""));
        cmd.mArgs.put("HideAddToPortfolioUI", (hideAddToPortfolioUI!=null? String.valueOf(hideAddToPortfolioUI):""));
        cmd.mArgs.put("HideRelatedSymbolItem", (hideRelatedSymbolItem!=null? String.valueOf(hideRelatedSymbolItem):""));
        cmd.mArgs.put("ItemClickToAddPortfolio", (itemClickToAddPortfolio!=null? String.valueOf(itemClickToAddPortfolio):""));
        cmd.mArgs.put("IsOverseaSymbolTradeSHSZ", (isOverseaSymbolTradeSHSZ!=null? String.valueOf(isOverseaSymbolTradeSHSZ):""));
        cmd.mArgs.put("GivenSymbolIdList", (givenSymbolIDList!=null? givenSymbolIDList:""));
        cmd.mArgs.put("IsPortfolioMode", (isPortfolioMode!=null? String.valueOf(isPortfolioMode):""));
        cmd.mArgs.put("PortfolioList", (portfolioList!=null? portfolioList:""));
        cmd.mArgs.put("DisableRelatedSymbolClick", (disableRelatedSymbolClick!=null? String.valueOf(disableRelatedSymbolClick):""));
        cmd.mArgs.put("ShowFullScreenHeader", (showFullScreenHeader!=null? String.valueOf(showFullScreenHeader):""));
        cmd.mArgs.put("ShowListTradeRow", (showListTradeRow!=null? String.valueOf(showListTradeRow):""));
        cmd.mArgs.put("ChangeOddButtonToBoard", (changeOddButtonToBoard!=null? String.valueOf(changeOddButtonToBoard):""));
        // The command is handled in place, so in a terminated fragment a search started here is
        // dropped.
        cmd.mUserObj = useObj;

        //search now
        this.handleCommand(cmd);
    }

}
