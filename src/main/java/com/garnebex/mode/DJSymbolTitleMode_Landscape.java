/*
 * Shows the current symbol's title and live quote fields in a landscape header, and lets the
 * volume keys step backward or forward through the symbol's group. A symbol change releases the
 * previous symbol key and quote reference, loads a new key and opens a new quote reference. When
 * the list ID differs, the group is also rebuilt before the title is updated. The position in the
 * group is kept in mListIndex, taken from the comma-separated ID list when one is given and from
 * the group's rows otherwise. Quote references are retained while the mode is visible and released
 * when it becomes invisible.
 */
package com.garnebex.mode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.column.RecentSymbolGroup;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.titleview.DJSymbolTitleView_Landscape;
import com.garnebex.djmodesymbol.titleview.SymbolTitleNavigator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJSymbolTitleMode_Landscape extends DalnoRoBase implements SymbolTitleNavigator {
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolTitleMode_Landscape.class);

    /**
     * Starts as an empty string rather than null, so the equals check in onSymbolIDChange cannot
     * throw on the first call.
     */
    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    protected SymbolRef mQuoteRef = null;
    /**
     * Comma-separated symbol IDs of the current group; when non-empty it takes precedence over
     * mGroupList for both navigation and index lookup.
     */
    private String mGroupSymbolIDs = null;
    private String mGroupListID;
    protected final String SYMBOL_LIST_SPLIT_TEXT = ",";
    protected DJSymbolTitleView_Landscape mSymbolTitleView;
    /**
     * Position of the current symbol in the group, with -1 meaning not found; navigation wraps it
     * modulo the group size.
     */
    protected int mListIndex = -1;
    /**
     * Rows loaded for mGroupListID; used only when mGroupSymbolIDs is null or empty.
     */
    protected RecentSymbolGroup mGroupList;

    public DJSymbolTitleMode_Landscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJSymbolTitleMode_Landscape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void onTerminate() {
        // Resets the view's touch state before the reference to it is dropped.
        super.onTerminate();
        if (mSymbolTitleView != null) {
            mSymbolTitleView.resetTouchState();
            mSymbolTitleView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // onInVisible runs first so the quote reference is released and the quote service
        // unregistered before clearSymbol releases the symbol key.
        super.onDestroy();
        onInVisible();
        clearSymbol();
    }

    /**
     * The quote reference and the view's symbol info are cleared only when a key is held;
     * mSymbolID is always reset, so a later onSymbolIDChange with the same ID is not skipped.
     */
    protected void clearSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().release(mSymbolKey);
            mSymbolKey = null;
            if (mQuoteRef != null) {
                mQuoteRef.releaseAll();
                mQuoteRef = null;
            }
            if (mSymbolTitleView != null) {
                mSymbolTitleView.setSymbolInfo(null);
            }
        }
        mSymbolID = "";
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Inflates only once; later calls return the cached view.
        if (mView == null) {
            mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_title_mode_landscape, container, attachToRoot);
            mSymbolTitleView = (DJSymbolTitleView_Landscape) mView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_title_view);
            // Passes this mode to the view as its SymbolTitleNavigator.
            mSymbolTitleView.setSymbolTitle(this);
            mSymbolTitleView.setModeHost(mHost);
        }
        return mView;
    }

    @Override
    public void onDataEvent(DataEvent evt) {
        // A SymbolInfo event rebuilds the title from the refreshed key.
        super.onDataEvent(evt);
        switch (evt.mKind) {
            case SymbolInfo:
                updateSymbolTitle();
                break;
        }
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String symbolIDList) {
        super.onSymbolIDChange(symbolID, listID, symbolIDList);
        // An unchanged symbol ID returns early, so the group, the ID list and the index are left
        // as they were even if listID or symbolIDList differ.
        if (mSymbolID.equals(symbolID)) {
            return;
        }

        mSymbolID = symbolID;
        // isGroupChanged must run before mGroupListID is overwritten, because it compares against
        // the stored value.
        boolean groupChange = isGroupChanged(listID);
        logger.debug("onSymbolIDChange symbolID={} groupListID={} isGroupChange={}", symbolID, listID, groupChange);
        if (groupChange) {
            mGroupListID = listID;
        }
        setGroupSymbolIDs(symbolIDList);
        refreshSymbolState(groupChange);
        updateSymbolTitle();
    }

    /**
     * Two nulls count as unchanged and exactly one null as changed; otherwise the IDs are compared
     * by content, so "A" against null is a change and "A" against "A" is not.
     */
    private boolean isGroupChanged(String listID) {
        if (mGroupListID == null && listID == null) {
            return false;
        }
        if ((mGroupListID == null && listID != null) ||
                (mGroupListID != null && listID == null)) {
            return true;
        }
        return !mGroupListID.contentEquals(listID);
    }

    public void setGroupSymbolIDs(String groupSymbolIDs) {
        mGroupSymbolIDs = groupSymbolIDs;
    }

    /**
     * The old key and quote reference are always dropped first. On a group change the old group is
     * released, the new quote is loaded, and then a fresh group is built, which also recomputes
     * the index. Otherwise only the index is recomputed for the new symbol.
     */
    private void refreshSymbolState(boolean isGroupChanged) {
        destroySymbolKey();
        if (isGroupChanged) {
            destroySymbolGroup();
        }
        refreshQuote();
        if (isGroupChanged) {
            createSymbolGroup();
        }
        if (!isGroupChanged) {
            updateGroupIndex();
        }
    }

    private void refreshQuote() {
        loadSymbolKey();
        createQuoteRef();
    }

    /**
     * Does nothing when a key is already held or the ID is empty. An exception from getSymbolKey
     * is logged and leaves mSymbolKey null, so createQuoteRef then skips.
     */
    private void loadSymbolKey() {
        if (mSymbolKey == null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            try {
                mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
                if (mSymbolTitleView != null && mSymbolKey != null && mSymbolKey.isReady()) {
                    requestFutureSplit();
                }
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }
    }

    /**
     * setTradeOption is called for the symbol's code, with no listener, only when the detail is a
     * future mini symbol.
     */
    private void requestFutureSplit() {
        mSymbolKey.refresh();
        StockDetail symbolInfo = mSymbolKey.getStockDetail();
        if (TradeUtil.isFutureMiniSymbol(symbolInfo)) {
            logger.debug("onRequestFutureSplit {}", symbolInfo.getCode());
            mHost.SymbolSvc().setTradeOption(symbolInfo.getCode(), (ConversionListener) null);
        }
    }

    /**
     * Any previous reference is released before it is replaced. The new one is retained here only
     * while the mode is active; otherwise onVisible retains it later.
     */
    private void createQuoteRef() {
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

    /**
     * The quote reference is released before the symbol key, and the title view is reinitialised
     * even when no key was held.
     */
    private void destroySymbolKey() {
        logger.debug("destroySymbolKey {}", mSymbolKey);
        if (mSymbolKey != null) {
            destroyQuoteRef();
            mHost.SymbolSvc().release(mSymbolKey);
            mSymbolKey = null;
        }
        if (mSymbolTitleView != null) {
            mSymbolTitleView.initView();
        }
    }

    private void destroyQuoteRef() {
        if (mQuoteRef != null) {
            mQuoteRef.releaseAll();
            mQuoteRef = null;
        }
    }

    /**
     * Does nothing while the mode is inactive. With no key the title is empty. With a key, the
     * detail's name is used if it has a market type and its display name if not; the raw symbol ID
     * is used if the detail is null.
     */
    protected void updateSymbolTitle() {
        if (!isModeActive()) {
            return;
        }
        if (mSymbolKey == null) {
            if (mSymbolTitleView != null) {
                mSymbolTitleView.setTitle("");
            }
        } else {
            mSymbolKey.refresh();
            StockDetail symbolInfo = mSymbolKey.getStockDetail();
            if (mSymbolTitleView != null) {
                String title;
                mSymbolTitleView.setSymbolInfo(symbolInfo);

                if (symbolInfo != null) {
                    if (symbolInfo.hasMarketType()) {
                        title = symbolInfo.getName();
                    } else {
                        title = symbolInfo.getDisplayName();
                    }
                } else {
                    title = mSymbolID;
                }
                mSymbolTitleView.setTitle(title);
            }
        }
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        return DJSymbolTitleView_Landscape.gQuoteDataItemFieldID;
    }

    @Override
    public int[] getQuoteFieldID() {
        return DJSymbolTitleView_Landscape.gQuoteFieldID;
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, SettleState settle, QuoteValue[] values, Field[] fields) {
        if (mSymbolKey != null && mSymbolKey.matches(symbolID)) {
            if (mSymbolTitleView != null) {
                mSymbolTitleView.updateFields(fields);
            }
        }
    }

    @Override
    protected void onVisible() {
        // Registers for quotes and retains the current quote reference, then redraws the title.
        super.onVisible();

        registerQuoteService();
        if (mQuoteRef != null) {
            mQuoteRef.retain();
        }
        updateSymbolTitle();
    }

    @Override
    protected void onInVisible() {
        // Calls release rather than releaseAll and keeps the reference, so the next onVisible can
        // retain it again.
        super.onInVisible();

        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        unregisterQuoteService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
        }
    }

    public FieldTextView getSymbolNameView() {
        return null;
    }

    @Override
    public void navigate(final Direction d) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                String newSymbol = null;

                if (d == null) return;

                if (mGroupSymbolIDs != null && !mGroupSymbolIDs.equals("")) {
                    String[] aSymbolIDList = mGroupSymbolIDs.split(SYMBOL_LIST_SPLIT_TEXT);
                    int symbolCount = aSymbolIDList.length;
                    if (d == Direction.Previous) {
                        mListIndex = (mListIndex - 1 + symbolCount) % symbolCount;
                    } else if (d == Direction.Next) {
                        mListIndex = (mListIndex + 1) % symbolCount;
                    }
                    newSymbol = aSymbolIDList[mListIndex];
                    if (!DjHelper.isNullOrEmpty(newSymbol)) {
                        sendChangeSymbolID(newSymbol, mGroupListID, mGroupSymbolIDs);
                    } else {
                        logger.error("symbol Id is null or empty.");
                    }
                } else if (d != null && mGroupList != null && !mGroupList.getRows().isEmpty()) {
                    int symbolCount = mGroupList.getRows().size();
                    if (d == Direction.Previous) {
                        mListIndex = ((mListIndex < 0 ? 0 : mListIndex) - 1 + symbolCount) % symbolCount;
                    } else if (d == Direction.Next) {
                        mListIndex = (mListIndex + 1) % symbolCount;
                    }
                    newSymbol = mGroupList.getRows().get(mListIndex).first;

                    if (!DjHelper.isNullOrEmpty(newSymbol)) {
                        sendChangeSymbolID(newSymbol, mGroupListID, "");
                    } else {
                        logger.error("symbol Id is null or empty.");
                    }
                }
            }
        });
    }

    @Override
    protected boolean onPreKeyUp(KeyEvent event) {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE != orientation) {
            return false;
        }

        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_PREVIOUS_SYMBOL.getValue(), "1");
            selectPrevious();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_NEXT_SYMBOL.getValue(), "1");
            selectNext();
            return true;
        }
        return false;
    }

    protected void selectPrevious() {
        navigate(Direction.Previous);
    }

    protected void selectNext() {
        navigate(Direction.Next);
    }

    /**
     * Releases the group's services and reloads it before dropping the reference.
     */
    private void destroySymbolGroup() {
        logger.debug("destroySymbolGroup {}", mGroupList);
        if (mGroupList != null) {
            mGroupList.releaseServices();
            mGroupList.reload();
            mGroupList = null;
        }
    }

    /**
     * When called from refreshSymbolState, destroySymbolGroup has already cleared mGroupList, so a
     * new group is created. Rows are then requested for mGroupListID and the index is recomputed.
     */
    private void createSymbolGroup() {
        logger.debug("createSymbolGroup {}", mGroupList);
        if (mGroupList == null) {
            mGroupList = new RecentSymbolGroup();
            mGroupList.setSymbolService(mHost.SymbolSvc());
        }
        mGroupList.getRowsFor(null, mGroupListID);
        updateGroupIndex();
    }

    /**
     * In the comma list the first match sets the index; if nothing matches, mListIndex keeps its
     * previous value. In both branches the group's services are released once the index is
     * computed.
     */
    private void updateGroupIndex() {
        if (mGroupSymbolIDs != null && !mGroupSymbolIDs.equals("")) {
            String[] aSymbolIDList = mGroupSymbolIDs.split(SYMBOL_LIST_SPLIT_TEXT);
            for (int i = 0; i < aSymbolIDList.length; i++) {
                if (aSymbolIDList[i].equals(mSymbolID)) {
                    mListIndex = i;
                    break;
                }
            }
            if (mGroupList != null) {
                mGroupList.releaseServices();
            }
        } else if (mGroupList != null && mGroupList.getRows() != null && !mGroupList.getRows().isEmpty()) {
            List<Pair2<String, String>> rows = mGroupList.getRows();
            mListIndex = -1;
            StringBuilder sb = new StringBuilder();
            sb.append("updateGroupList [");
            for (int i = 0; i < rows.size(); i++) {
                sb.append(" " + rows.get(i).first + ",");
                if (rows.get(i).first.contentEquals(mSymbolID)) {
                    mListIndex = i;
                }
            }
            sb.append("] index=" + mListIndex + " [" + mSymbolID + "]");
            logger.debug("updateGroupList {}", sb.toString());
            mGroupList.releaseServices();
        }
    }
}
