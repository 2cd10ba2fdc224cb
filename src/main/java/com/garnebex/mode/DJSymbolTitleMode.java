/*
 * A mode window that draws the title bar for one symbol, with back, search, add-to-portfolio and
 * previous/next buttons around a DJSymbolTitleView. When the host reports a new symbol
 * (onSymbolIDChange) or the symbol search returns a pick (onResultReceived), the mode swaps its
 * SymbolKey and SymbolRef, rebuilds or re-indexes the navigation list, and redraws the title.
 * Navigation walks the comma-separated mGroupSymbolIDs when it is non-empty, otherwise the rows of
 * a RecentSymbolGroup, with mListIndex as the shared cursor. The chosen id goes back to the host
 * through sendChangeSymbolID. The quote reference is retained in onVisible and released in
 * onInVisible.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NoOpListener;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.view.quote.column.RecentSymbolGroup;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.R;
import com.garnebex.djmodesymbol.titleview.DJSymbolTitleView;
import com.garnebex.djmodesymbol.titleview.SymbolTitleNavigator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ResultReceiver and passes itself as the search's mUseObj, so a pick arrives in
 * onResultReceived. It also implements SymbolTitleNavigator and is handed to the title view in
 * onCreateView, so the title view can call navigate.
 */
public class DJSymbolTitleMode extends DalnoRoBase implements ResultReceiver, SymbolTitleNavigator
{
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTitleMode.class);

    /**
     * One separator serves both the split in navigate and updateGroupListIndex and the join in
     * onResultReceived, so changing it changes the parsing and the building of mGroupSymbolIDs
     * together.
     */
    protected final String        SYMBOL_LIST_SPLIT_TEXT = ",";

    protected FrameLayout         mBackButton = null;
    protected TextView            mSunriseTestButton = null;
    protected View                mTitleView = null;
    protected AutoFitTextView     mTitle = null;
    protected ViewGroup   		  mTwoLineTitleContainer = null;
    protected AutoFitTextView     mTwoLineSymbolID = null;
    protected AutoFitTextView     mTwoLineSymbolName = null;
    protected FrameLayout         mAddPortfolio = null;
    protected DJSymbolTitleView   mSymbolTitleView;
    /**
     * Starts empty and clearSymbol resets it to empty. It is compared with equals in several
     * places, so it is expected to stay non-null.
     */
    protected String              mSymbolID = "";
    /**
     * Created from mSymbolID by the symbol service and held here until it is passed back to
     * destroySymbolKey.
     */
    protected SymbolKey           mSymbolKey = null;
    /**
     * Quote subscription for mSymbolID. retain and release are paired with visibility, and
     * releaseAll drops it when the symbol changes.
     */
    protected SymbolRef           mQuoteRef = null;
    protected FieldTextView       mVolumeUnit_Landscape = null;

    protected ViewGroup           mTitleContainer = null;

    protected RecentSymbolGroup   mGroupList;
    private   String              mGroupListID;
    /**
     * Cursor into whichever list navigate uses. A value of -1 means the current symbol was not
     * found in the row list.
     */
    protected int                 mListIndex = -1;
    protected FrameLayout         mPreviousSymbolButton = null;
    protected FrameLayout         mNextSymbolButton = null;
    protected FrameLayout         mSearchSymbolButton = null;

    protected ImageView           mPreviousSymbolImageView = null;
    protected ImageView           mNextSymbolImageView = null;

    /**
     * Set by enableDayTradeOddMode and never cleared here. It is forwarded to the search
     * parameters and makes the title view refresh its drag views.
     */
    protected boolean			  mInDayTradeOddMode = false;
    /**
     * Suffix appended to every title text. It stays empty unless odd mode is enabled.
     */
    protected String              mOddString = "";
    /**
     * Comma-separated ids. When non-empty, this list takes priority over mGroupList for navigation
     * and indexing.
     */
    private   String              mGroupSymbolIDs = null;

    public DJSymbolTitleMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJSymbolTitleMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void onTerminate() {
        // Click listeners are swapped for NoOpListener so that clicks arriving after termination
        // no longer reach goBack or addToPortfolio.
        super.onTerminate();
        mTitleContainer = null;
        mBackButton.setOnClickListener(new NoOpListener());
        mTitleView.setOnClickListener(new NoOpListener());
        mAddPortfolio.setOnClickListener(new NoOpListener());

        mSymbolTitleView.resetTouchState();
        mSymbolTitleView = null;
        releaseGroupList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs onInVisible first so the quote retain is released and the service unregistered
        // before clearSymbol drops the key and reference.
        onInVisible();
        clearSymbol();
        mSymbolTitleView.setListID(null);
    }

    protected void clearSymbol()
    {
        // The quote reference is only released inside this branch, that is, when a key exists.
        // mSymbolID is reset in every case.
        if (mSymbolKey != null) {
            mHost.SymbolSvc().destroySymbolKey(mSymbolKey);
            mSymbolKey = null;
            if (mQuoteRef != null) {
                mQuoteRef.releaseAll();
                mQuoteRef = null;
            }
            mSymbolTitleView.setSymbolInfo(null);
        }
        mSymbolID = "";
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates only once; later calls return the cached view without attaching the listeners
        // again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_mode_symbol_title_mode, container, false);
            mBackButton = mView.findViewById(R.id.id_symbol_title_mode_button_back);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goBack();
                }
            });
            mSunriseTestButton = (TextView) mView.findViewById(R.id.id_symbol_title_mode_button_sunrise);
            // The layout may not contain this button, so it is wired only when found.
            if (mSunriseTestButton != null) {
                mSunriseTestButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onSunriseButtonClick();
                    }
                });
            }

            mTitleView = mView.findViewById(R.id.id_symbol_title_mode_symbol_name_view);
            mTitle = mView.findViewById(R.id.id_symbol_title_mode_symbol_name);
            mAddPortfolio = mView.findViewById(R.id.id_page_title_bar_add_portfolio);
            mAddPortfolio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addToPortfolio();
                }
            });

            mSymbolTitleView = mView.findViewById(R.id.id_symbol_title_mode_title_view);
            mSymbolTitleView.setSymbolTitle(this);
            mSymbolTitleView.setModeHost(mHost);
            // If odd mode was enabled before the view existed, enableDayTradeOddMode could not
            // refresh the title view, so the refresh happens here.
            if( mInDayTradeOddMode ) {
                mSymbolTitleView.refreshDragViews();
            }

            mTitleContainer = mView.findViewById(R.id.id_symbol_title_mode_title_container);

            mTwoLineTitleContainer = mView.findViewById(R.id.id_symbol_title_mode_two_line_symbol_name_container);
            mTwoLineSymbolID       = mTwoLineTitleContainer.findViewById(R.id.id_symbol_title_mode_two_line_symbol_id);
            mTwoLineSymbolName     = mTwoLineTitleContainer.findViewById(R.id.id_symbol_title_mode_two_line_symbol_name);

            mPreviousSymbolButton = mView.findViewById(R.id.id_symbol_title_mode_previous_symbol);
            mPreviousSymbolButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectPreviousSymbol();
                }
            });

            mNextSymbolButton = mView.findViewById(R.id.id_symbol_title_mode_next_symbol);
            mNextSymbolButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectNextSymbol();
                }
            });
            
            mSearchSymbolButton = mView.findViewById(R.id.id_symbol_title_mode_symbol_search);
            mSearchSymbolButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openSymbolSearch();
                }
            });

            // Applies any group data that arrived before the view was created.
            updateNavigationVisibility();
        }
        return mView;
    }
    protected void selectPreviousSymbol() {
        navigate(Direction.Previous);
    }

    protected void selectNextSymbol() {
        navigate(Direction.Next);
    }

    protected void updateNavigationVisibility() {
        // The explicit list can navigate only when it contains a separator, meaning two or more
        // entries: "A,B" shows the arrows, while "A" alone does not.
        boolean hasClassicNavigation = mGroupSymbolIDs != null && !mGroupSymbolIDs.equals("") && mGroupSymbolIDs.contains(SYMBOL_LIST_SPLIT_TEXT);

        // the group list is only consulted when the explicit id list cannot navigate
        final int visible = (hasClassicNavigation
                || (mGroupList != null && !mGroupList.getRows().isEmpty() && mGroupList.getRows().size() > 1))
                ? View.VISIBLE : View.INVISIBLE;
        // Null checks are needed because setGroupSymbolIDs can run before onCreateView has found
        // the buttons.
        if (mPreviousSymbolButton != null) {
            mPreviousSymbolButton.setVisibility(visible);
        }
        if (mNextSymbolButton != null) {
            mNextSymbolButton.setVisibility(visible);
        }
    }

    protected void goBack() {
        // Back navigation is delegated to the host as a NAV_BACK command.
        mHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK );
    }

    protected void onSunriseButtonClick()
    {
        // Reads field 6 of the key's market data as a decimal string and passes it, with a fixed
        // first value, to setTimeRange for the key form of the current id. A non-numeric field
        // would throw NumberFormatException.
        MarketData marketData = mSymbolKey.getMarketData();
        SymbolId symbolId = SymbolId.parseKey(mSymbolID, false);
        mHost.SymbolSvc().setTimeRange(symbolId.toKey(true), 20191112, Integer.parseInt((String) marketData.getValue(6)));
    }

    protected void openSymbolSearch()
    {
        // A missing group list id is sent as "none".
        String listID = mGroupListID == null ? "none" : mGroupListID;
        SearchParams searchParams = new SearchParams();
        searchParams.mModeID = "1";
        searchParams.mListID = listID;
        searchParams.mOnlySearchMode = true;
        searchParams.mTradeType = ProductType.None;
        searchParams.mForceSymbolSelect = true;
        searchParams.mHideAddToPortfolioUI = true;
        searchParams.mChangeOddButtonToBoard = mInDayTradeOddMode;
        // The search is configured for symbol selection only, with the add-to-portfolio UI hidden,
        // and it returns its pick to onResultReceived on this object.
        searchParams.mUseObj = this;

        mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, searchParams);
    }

    protected void addToPortfolio()
    {
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_ADD_PORTFOLIO_BUTTON.getValue());
        // The host receives a one-element list holding the current id.
        ArrayList<String> list = new ArrayList<>();
        list.add(mSymbolID);
        mHost.onModeWindowNotify(this, ModeAction.AddPortfolio, list, null);
    }

    @Override
    public void onDataEvent(DataEvent event)
    {
        super.onDataEvent(event);
        // Only SymbolInfo events are handled, and the title is redrawn only when the event's id
        // matches the current symbol.
        switch(event.mKind) {
            case SymbolInfo:
                Pair2<String, SymbolInfo> data = (Pair2<String, SymbolInfo>) event.mTypeObj;
                if (mSymbolID.equals(data.first)) {
                    updateTitleView();
                }
                break;
        }
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String symbolIDs)
    {
        // The list id and id string are stored before the same-symbol early return, so navigation
        // data stays current even when the symbol itself does not change.
        super.onSymbolIDChange(symbolID, listID, symbolIDs);
        boolean isGroupChange = isGroupListChanged(listID);
        logger.debug("onSymbolIDChange symbolID={} groupListID={} isGroupChange={}", symbolID, listID, isGroupChange);
        if (isGroupChange) {
            mGroupListID = listID;
        }
        setGroupSymbolIDs(symbolIDs);

        if (mSymbolID.equals(symbolID)) {
            return;
        }

        mSymbolID = symbolID;
        applySymbolChange(isGroupChange);
        updateTitleView();
    }

    /**
     * Null-aware comparison: both null gives false, exactly one null gives true, otherwise the
     * contents are compared.
     */
    private boolean isGroupListChanged(String newGroupListID) {
        if (mGroupListID == null && newGroupListID == null) {
            return false;
        } else if (mGroupListID == null && newGroupListID != null || mGroupListID != null && newGroupListID == null) {
            return true;
        } else {
            return !mGroupListID.contentEquals(newGroupListID);
        }
    }

    private void applySymbolChange(boolean isGroupListChanged) {
        // Order matters: the old key and quote reference go first, the old group list goes only on
        // a list change, and the new key and reference are loaded. Then the list is either rebuilt
        // (which also re-indexes) or only re-indexed.
        releaseSymbolKey();
        if (isGroupListChanged) {
            releaseGroupList();
        }

        loadSymbolData();

        if (isGroupListChanged) {
            createGroupList();
        }
        if (!isGroupListChanged) {
            updateGroupListIndex();
        }
    }

    private void loadSymbolData() {
        loadSymbolKey();
        refreshQuoteReference();
    }

    private void loadSymbolKey() {
        // Acts only when no key exists, which is why callers release first. An empty id leaves the
        // key null, and a thrown exception is logged with the key left null.
        if (mSymbolKey == null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            try {
                mSymbolKey = mHost.SymbolSvc().createSymbolKey(mSymbolID);
                // The future split request is sent only once the title view exists and the key is
                // valid.
                if (mSymbolTitleView != null && mSymbolKey != null && mSymbolKey.isValid()) {
                    requestFutureSplit();
                }
            } catch (Exception ex) {
                logger.error("{}", ex);
            }
        }
    }

    private void requestFutureSplit() {
        // The key is refreshed before its stock detail is read. Only future mini symbols trigger
        // setTradeOption, and they get a null listener.
        mSymbolKey.refresh();
        StockDetail stkD = mSymbolKey.getStockDetail();
        if (TradeUtil.isFutureMiniSymbol(stkD)) {
            logger.debug("onRequestFutureSplit {}", stkD.getCode());
            mHost.SymbolSvc().setTradeOption(stkD.getCode(), (ConversionListener) null);
        }
    }

    private void refreshQuoteReference() {
        // Skipped when there is no key. The old reference is released fully before replacement,
        // and the new one is retained at once if the mode is active, because onVisible's retain
        // has already run.
        if (mSymbolKey != null) {
            if (mQuoteRef != null) {
                mQuoteRef.releaseAll();
            }
            mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
            if (isModeActive()) {
                mQuoteRef.retain();
            }
        }
    }

    private void releaseSymbolKey() {
        logger.debug("destroySymbolKey {}", mSymbolKey);
        // initView runs even when no key existed, so the title view is reset on every symbol
        // change.
        if (mSymbolKey != null) {
            releaseQuoteReference();
            mHost.SymbolSvc().destroySymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        if (mSymbolTitleView != null) {
            mSymbolTitleView.initView();
        }
    }

    private void releaseQuoteReference() {
        if (mQuoteRef != null) {
            mQuoteRef.releaseAll();
            mQuoteRef = null;
        }
    }

    private void releaseGroupList() {
        logger.debug("destroySymbolGroup {}", mGroupList);
        // Drops the list entirely. createGroupList builds a fresh one with the symbol service set.
        if (mGroupList != null) {
            mGroupList.releaseServices();
            mGroupList.reload();
            mGroupList = null;
        }
    }

    private String getDisplaySymbolText(StockDetail detail) {
        return buildDisplayText(detail, 1);
    }

    private String buildDisplayText(StockDetail detail, int type) {
        // Only type 1 is ever requested. TW_STOCK or TW_EMGSTOCK with a sub type other than 2
        // yields "name code", for example name N and code C give "N C" after normalizeBaseId.
        // Special codes use the normalized display name, and everything else uses the name alone.
        MarketType market = detail.getMarketType();
        int rank = detail.getSubSymbolType();
        boolean isSpecialCode = QuoteFormatUtil.isSpecialStockCode(market, rank);

        if (type == 1) {
            if ((market == MarketType.TW_STOCK || market == MarketType.TW_EMGSTOCK) && rank != 2) {
                return String.format("%s %s", detail.getName(), SymbolId.normalizeBaseId(detail.getCode()));
            } else if (isSpecialCode) {
                return SymbolId.normalizeBaseId(detail.getDisplayName());
            }
        }
        return String.format("%s", detail.getName());
    }

    // SymbolTile部分由 DJSymbolTitleView.java 管理
    protected void updateTitleView()
    {
        // Skipped while inactive; onVisible calls this again once the mode shows.
        if (!isModeActive()) {
            return;
        }

        // With no key, the single-line title is blanked and the two-line block hidden.
        if (mSymbolKey == null) {
            mTitle.setText("");
            mTwoLineTitleContainer.setVisibility(View.INVISIBLE);
        }
        else {
            // The key is refreshed so the stock detail reflects the latest symbol data before the
            // title view receives it.
            mSymbolKey.refresh();
            StockDetail detail = mSymbolKey.getStockDetail();
            mSymbolTitleView.setSymbolInfo(detail);
            mSymbolTitleView.setListID(mGroupListID);

            // Without detail, the raw id plus suffix is shown. The return skips the visibility
            // switch, so mTitle keeps its previous visibility.
            if (detail == null) {
                mTitle.setText(mSymbolID + mOddString);
                mTwoLineTitleContainer.setVisibility(View.INVISIBLE);
                return;
            }
            // Special codes use the two-line layout (id line and name line); others use the single
            // line. Both texts are set either way, so switching layouts needs no re-fetch.
            if (QuoteFormatUtil.isSpecialStockCode(detail.getMarketType(), detail.getSubSymbolType())) {
                mTitle.setVisibility(View.INVISIBLE);
                mTwoLineTitleContainer.setVisibility(View.VISIBLE);
            }
            else {
                mTitle.setVisibility(View.VISIBLE);
                mTwoLineTitleContainer.setVisibility(View.INVISIBLE);
            }
            // Without a market type, the bare code is used instead of the formatted text.
            String displayText = detail.hasMarketType() ? getDisplaySymbolText(detail) : detail.getCode();
            mTwoLineSymbolID.setText(displayText + mOddString);
            mTitle.setText(displayText + mOddString);

            String symbolName = detail.getPrimaryName();
            // Falls back to getName when the primary name is null or empty.
            if (symbolName == null || symbolName.isEmpty()) {
                symbolName = detail.getName();
            }
            mTwoLineSymbolName.setText(symbolName);
        }
    }

    /************************* Subscript Market Data *****************************/
    @Override
    public int[] getCalculateFieldID() { return DJSymbolTitleView.gQuoteFieldID; }

    @Override
    public void onQuoteTableUpdate(String baseID, QuoteTable data) {
        // Ignores updates when there is no key or when the update belongs to another base id.
        if (mSymbolKey == null || !mSymbolKey.matchesSymbol(baseID)) {
            return;
        }
        if (mSymbolTitleView != null) {
            mSymbolTitleView.updateQuote(data);
        }
    }

    /********************* Life Cycle **************************/
    @Override
    protected void onVisible() {
        // Registers the quote service and retains the reference. It recreates the group list when
        // a list id is known (createGroupList reuses an existing list), then redraws the title
        // that updateTitleView skipped while inactive.
        super.onVisible();
        registerQuoteService();
        if (mQuoteRef != null) {
            mQuoteRef.retain();
        }
        if (mGroupListID != null) {
            createGroupList();
        }
        updateTitleView();
    }

    @Override
    protected void onInVisible() {
        // Releases one retain to balance onVisible and stops quote updates.
        super.onInVisible();
        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        unregisterQuoteService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // GONE in landscape, so the container takes no space; any other orientation restores it.
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        if (isLandscape) {
            mTitleContainer.setVisibility(View.GONE);
        }
        else {
            mTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    /***************** Previous and Next Symbol ***************/
    private void createGroupList() {
        // Creates the list lazily and loads rows for the current list id, then recomputes the
        // cursor and arrow visibility.
        logger.debug("createSymbolGroup {}", mGroupList);
        if (mGroupList == null) {
            mGroupList = new RecentSymbolGroup();
            mGroupList.setSymbolService(mHost.SymbolSvc());
        }
        mGroupList.getRowsFor(null, mGroupListID);
        updateGroupListIndex();
    }

    private void updateGroupListIndex() {
        // Explicit string path: the cursor moves to the first exact match, for example "A,B,C"
        // with id "B" gives 1. When nothing matches, mListIndex keeps its previous value rather
        // than -1. Group list services are released here as well.
        if (mGroupSymbolIDs != null && !mGroupSymbolIDs.equals("")) {
            String[] symbolIDs = mGroupSymbolIDs.split(SYMBOL_LIST_SPLIT_TEXT);
            for (int i = 0; i < symbolIDs.length; i++) {
                if (symbolIDs[i].equals(mSymbolID)) {
                    mListIndex = i;
                    break;
                }
            }
            if (mGroupList != null) {
                mGroupList.releaseServices();
            }
        }
        else if (mGroupList != null && mGroupList.getRows() != null && !mGroupList.getRows().isEmpty()) {
            // Row path: the cursor is reset to -1 and the last matching row wins, since the loop
            // does not break. The log string lists every row id.
            List<Pair2<String, String>> list = mGroupList.getRows();
            mListIndex = -1;
            StringBuilder sb = new StringBuilder();
            sb.append("updateGroupList [");
            for (int i = 0; i < list.size(); i++) {
                sb.append(" " + list.get(i).first + ",");
                if (list.get(i).first.contentEquals(mSymbolID)) {
                    mListIndex = i;
                }
            }
            sb.append("] index=" + mListIndex + " [" + mSymbolID + "]");
            logger.debug("updateGroupList {}", sb.toString());
            mGroupList.releaseServices();
        }

        // Arrow visibility is refreshed after every re-index, whichever path ran.
        updateNavigationVisibility();
    }

    @Override
    public void navigate(final Direction symbolChange)
    {
        // Posted to the main thread, so mListIndex and the lists are read when the runnable runs,
        // not when the arrow was pressed.
        MainThread.post(new Runnable() {
            public void run() {
                if (symbolChange == null) {
                    return;
                }
                // The explicit id string takes priority; the row list is used only when the string
                // is null or empty.
                if (mGroupSymbolIDs != null && !mGroupSymbolIDs.equals("")) {
                    String[] symbolIDs = mGroupSymbolIDs.split(SYMBOL_LIST_SPLIT_TEXT);
                    int countSymbols = symbolIDs.length;
                    if (symbolChange == Direction.Previous) {
                        // Wraps at both ends. With 3 ids, previous from 0 gives (-1+3)%3=2 and
                        // next from 2 gives 3%3=0. From the initial -1, previous gives 1 and next
                        // gives 0.
                        mListIndex = (--mListIndex + countSymbols) % countSymbols;
                    }
                    else if (symbolChange == Direction.Next) {
                        mListIndex = (++mListIndex) % countSymbols;
                    }

                    // An empty segment such as the middle of "A,,B" is logged, not sent. split
                    // drops trailing empty segments, so they never count toward the length.
                    String changedSymbolID = symbolIDs[mListIndex];
                    if (!DjHelper.isNullOrEmpty(changedSymbolID)) {
                        // The same id string is passed back so the host keeps navigating this
                        // explicit list.
                        sendChangeSymbolID(changedSymbolID, mGroupListID, mGroupSymbolIDs);
                    }
                    else
                        logger.error("symbol Id is null or empty.");
                }
                else if (symbolChange != null && mGroupList != null && !mGroupList.getRows().isEmpty()) {
                    int countSymbols = mGroupList.getRows().size();
                    if (symbolChange == Direction.Previous) {
                        // A cursor of -1 is clamped to 0 before stepping back, so with 4 rows,
                        // previous from -1 gives 3, the last row. Next from -1 gives 0.
                        mListIndex = ((mListIndex < 0 ? 0 : mListIndex) - 1 + countSymbols) % countSymbols;
                    }
                    else if (symbolChange == Direction.Next) {
                        mListIndex = (++mListIndex) % countSymbols;
                    }
                    String changedSymbolID = (String) ((Pair2) mGroupList.getRows().get(mListIndex)).first;
                    if (!DjHelper.isNullOrEmpty(changedSymbolID)) {
                        // An empty id string is sent, so navigation stays on the row list.
                        sendChangeSymbolID(changedSymbolID, mGroupListID, "");
                    }
                    else
                        logger.error("symbol Id is null or empty.");
                }
            }
        });
    }

    /**
     * Public entry for the explicit list; arrow visibility follows immediately.
     */
    public void setGroupSymbolIDs(String groupSymbolIDs) {
        mGroupSymbolIDs = groupSymbolIDs;
        updateNavigationVisibility();
    }

    @Override
    public void onResultReceived(SymbolQuery data) {
        // Null data counts as no list and no pick. A missing or empty list id defaults to
        // "RECENTSYMBOL".
        String listID = data == null ? null : data.listID;
        SymbolInfo info = data == null ? null : data.symbolBaseInfo;
        listID = (listID == null || listID.isEmpty()) ? "RECENTSYMBOL" : listID;

        boolean isGroupListChanged = isGroupListChanged(listID);

        // Rows are reloaded on a list change and always for the recent list, then joined into
        // mGroupSymbolIDs. Rows A and B become "A,B", so later navigation takes the explicit
        // string path.
        if (isGroupListChanged || listID.equals("RECENTSYMBOL")) {
            mGroupListID = listID;
            if (mGroupList != null) {
                mGroupList.getRowsFor(null, listID);
                if (mGroupList.getRows() != null && !mGroupList.getRows().isEmpty()) {
                    List<Pair2<String, String>> list = mGroupList.getRows();
                    String ids = "";
                    for (int i = 0; i < list.size(); i++) {
                        ids += list.get(i).first;
                        if (i < list.size() - 1) {
                            ids += SYMBOL_LIST_SPLIT_TEXT;
                        }
                    }
                    mGroupSymbolIDs = ids;
                    // Repeats the future split request for the current key after the list reload.
                    if (mSymbolKey != null) {
                        requestFutureSplit();
                    }
                    mGroupList.releaseServices();
                }
            } else {
                // Without a group list, only the error is logged, although mGroupListID has
                // already been updated.
                logger.error("mGroupList = null");
            }
        }
        if (info != null) {
            String symbolID = info.getSymbolId();
            // deleteRecord runs for the picked id before the empty and same-symbol checks.
            mHost.SymbolSvc().deleteRecord(symbolID);
            if (!DjHelper.isNullOrEmpty(symbolID)) {
                // Picking the current symbol returns without re-applying the change or notifying
                // the host.
                if (mSymbolID.equals(symbolID)) {
                    return;
                }
                mSymbolID = symbolID;
                // The change is applied and drawn locally before the host is told, with an empty
                // id string.
                applySymbolChange(isGroupListChanged);
                updateTitleView();
                sendChangeSymbolID(mSymbolID, mGroupListID, "");
            }
            else
                logger.error("symbol Id is null or empty.");
        }
        else
            logger.error("ISymbolBaseInfo is null.");
    }

    @Override
    protected boolean onPreKeyDown(KeyEvent keyevent) {
        int keyCode = keyevent.getKeyCode();

        // Both volume keys are consumed on key down so the system volume does not change; the
        // navigation happens on key up.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            return true;
        }

        return false;
    }

    @Override
    protected boolean onPreKeyUp(KeyEvent keyevent) {
        int keyCode = keyevent.getKeyCode();

        // Volume up selects the previous symbol and volume down the next, each logged with tag
        // "1".
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_PREVIOUS_SYMBOL.getValue(), "1");
            selectPreviousSymbol();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_NEXT_SYMBOL.getValue(), "1");
            selectNextSymbol();
            return true;
        }

        return false;
    }

    public void enableDayTradeOddMode() {
        mInDayTradeOddMode = true;
        // The suffix comes from a string resource and reaches the title on the next
        // updateTitleView. The title view is refreshed only if it already exists; otherwise
        // onCreateView does it.
        mOddString = getContext().getString(R.string.string_symbol_page_title_mode_odd_desc);
        if (mSymbolTitleView != null) {
            mSymbolTitleView.refreshDragViews();
        }
    }

    public FieldTextView getSymbolNameView() {
        // Always returns null.
        return null;
    }
}
