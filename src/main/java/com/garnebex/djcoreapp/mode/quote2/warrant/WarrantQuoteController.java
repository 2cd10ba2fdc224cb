/*
 * Drives a warrant quote list whose rows come either from a condition-based warrant search or from
 * a ranking group, chosen by the warrant type of the current group row. setGroupRowData comes
 * first and switches the view to the row's type. setCurrentCondition then stores the condition
 * list, updates the filter, title and description views, and either starts a WarrantSearchTask or
 * copies already loaded ranking ids into the quote data entry. onShow registers for messages and
 * calls onGroupChanged. onGroupChanged reloads only when the named group belongs to this
 * controller and the conditions it should show differ from the ones stored; while the list is
 * hidden it only marks the items dirty. Tapping a row either opens a shared action sheet or opens
 * the symbol summary page directly.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.field.OrderField;
import com.garnebex.djcore.data.field.SortOrder;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoreapp.mode.quote2.QuoteDefaultAdapter;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.util.ConditionItemLoader;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.QuoteSubscriptionHandler;
import com.garnebex.djcoreview.widget.dialog3.EditTextMessageDialog;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodequote.FutureOptionUtils;
import com.garnebex.djmodequote.WarrantQuoteViewController;
import com.garnebex.djmodequote.WarrantView;
import com.garnebex.djmodequote.adapter.SymbolQuoteAdapter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantQuoteController extends WarrantQuoteViewController{
    private final static Logger logger =  LoggerFactory.getLogger(WarrantQuoteController.class);
    /**
     * Created on the first row tap in mode 1, 2 or 999 and reused after that; destroy and
     * openSymbolPage dismiss it.
     */
    protected QuoteActionSheet mQuoteActionSheet;

    /**
     * Static defaults shared by every instance: a non-ranking search sorts by RD in direction D
     * only when the list's sort direction is Normal; otherwise the search task gets null for both.
     */
    protected static OrderField mDefaultSearchOrder = OrderField.RD;
    protected static SortOrder mDefaultSearchOrderDir = SortOrder.D;


    public WarrantQuoteController(Context ctx, QuoteListView view, String titleID, String layoutID, String quoteID, TitleTableManager ttm,
                                  FieldTableLoader ftl, ModeHost mode) {
        super(ctx, view, titleID, layoutID, quoteID, ttm, ftl, mode);

        mUsePopSortDialog = true;
    }

    @Override
    protected WarrantView createWarrantView(Context ctx) {
        // Later code casts mWarrantView to WarrantView2 throughout, so this factory must keep
        // returning that type.
        return new WarrantView2(ctx);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Paired with the unregisterCallback call in destroy.
        MessageCallbacks.registerCallback(this);

        // For SameBase and SameBroker groups with a parent row, the name passed on is the parent's
        // symbol; every other case uses the quote group id.
        if (mQuoteGroup != null && mGroupRowData != null && mGroupRowData.getGroupInfo() != null) {
            boolean isSameBase = SearchType.SameBase == mGroupRowData.getGroupInfo().getWarrantType();
            boolean isSameBroker =  SearchType.SameBroker == mGroupRowData.getGroupInfo().getWarrantType();
            String groupId = mQuoteGroup.getGroupID();
            String grouName = (isSameBroker || isSameBase) && mGroupRowData.getParent() != null ?
                    mGroupRowData.getParent().getSymbol() : groupId;

            // The result is not used; the call re-runs the match and staleness checks when the
            // list is shown, so it reloads if the conditions changed.
            onGroupChanged(grouName);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        MessageCallbacks.unregisterCallback(this);

        // The sheet is dismissed here so it does not stay open after the controller is gone.
        if (mQuoteActionSheet != null)
            mQuoteActionSheet.dismiss();
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // The row adapter takes the current style key together with the field-scroll, multi-line
        // and highlight flags; symbol status display follows the app preference read from
        // AppObjectStore at the moment the adapter is created.
        QuoteDefaultAdapter adapter = new WarrantSearchFieldView(mContext, mCurrentStyleKey, mEnableFieldScroll, mEnableMultiLine, mEnableSelectSymbolHighlight);
        adapter.setShowSymbolStatus(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSymbolStatus());
        return adapter;
    }

    /**
     * Returns true only after a reload, which needs every check below to pass. The sidebar's
     * WARRANT branch must hold a child named groupName. That name must equal this controller's
     * code, ignoring case. For every type except Ranking, isConditionChanged must also report a
     * change. If the list is hidden at that point, the method sets the dirty flag and returns
     * false.
     */
    @Override
    public boolean onGroupChanged(String groupName) {
        logger.info("warrant controller handleGroupItems:{}",groupName);

        //-- 判断权值分类有没有变
        if (mQuoteGroup == null || mGroupRowData == null || mGroupRowData.getGroupInfo() == null)
            return false;

        //-- Check Field view is equal the Quote List
        SymbolTree sidebarRoot = mModeHost.SymbolSvc().getGroup(DataCategory.Sidebar);
        // A missing sidebar tree or a missing WARRANT branch is treated like an unknown group and
        // rejects the update.
        SymbolTree branch4Sidebar = sidebarRoot != null ? sidebarRoot.findChild("WARRANT") : null;
        if (branch4Sidebar == null || branch4Sidebar.findChild(groupName) == null)
            return false;

        String groupId = mQuoteGroup.getGroupID();
        boolean isSameBase = SearchType.SameBase == mGroupRowData.getGroupInfo().getWarrantType();
        boolean isSameBroker =  SearchType.SameBroker == mGroupRowData.getGroupInfo().getWarrantType();
        // SameBase and SameBroker rows with a parent compare against the code FutureOptionUtils
        // derives from the row and the symbol service. Every other case compares against the quote
        // group id, e.g. group id "X" accepts "x".
        String grouName = (isSameBroker || isSameBase) && mGroupRowData.getParent() != null && mModeHost != null && mModeHost.SymbolSvc() != null ?
                FutureOptionUtils.getCode(mGroupRowData,mModeHost.SymbolSvc()) : groupId;
        if (!grouName.equalsIgnoreCase(groupName)) {
            return false;
        }

        // -- Handle Ranking check the category directly
        if (SearchType.Ranking != mGroupRowData.getGroupInfo().getWarrantType()) {
            if (!isConditionChanged())
                return false;
        }

        //-- Refresh Quote View
        if (!mIsVisible) {
            // A hidden list only records that its items are stale instead of loading now.
            mIsGroupItemDirty = true;
            return false;
        }

        reloadGroupData();
        return true;
    }

    /**
     * Shows the name from the key's detail as the condition text; a null or invalid key leaves the
     * text unchanged.
     */
    @Override
    protected void releaseSymbol(SymbolKey symbolKey) {
        if (symbolKey != null && symbolKey.isValid())
            ((WarrantView2) mWarrantView).setConditionText(symbolKey.getDetail().getName());
    }

    /**
     * A non-null type always shows the filter view. The quote title is shown for Search and
     * SameBase and hidden for SameBroker and Ranking, and the filter icon is hidden only for
     * Ranking. Any other type changes only the filter view.
     */
    @Override
    protected void updateViewsForBrokerType(SearchType type) {
        if (type == null) return;

        mWarrantView.setFilterViewVisibility(true);

        switch (type) {
            case Search:
                mWarrantView.setQuoteTitleViewVisibility(true);

                ((WarrantView2) mWarrantView).setFilterIconVisibility(true);
                break;
            case SameBroker:
                mWarrantView.setQuoteTitleViewVisibility(false);

                ((WarrantView2) mWarrantView).setFilterIconVisibility(true);
                break;
            case SameBase:
                mWarrantView.setQuoteTitleViewVisibility(true);

                ((WarrantView2) mWarrantView).setFilterIconVisibility(true);
                break;
            case Ranking:
                mWarrantView.setQuoteTitleViewVisibility(false);

                ((WarrantView2) mWarrantView).setFilterIconVisibility(false);
                break;
        }
    }

    /**
     * Rebuilds the condition list this group should show and compares it with mCurrentCondition;
     * any missing row, type, name, list or value counts as changed. The expected list is the one
     * stored for the row key. If none is stored, it is a default named after the row. SameBase and
     * SameBroker rows have BaseID or BrokerID applied from the row. The method returns false only
     * when the names match ignoring case, the sizes match, and every SetValue matches at the same
     * position, e.g. [A, B] against [B, A] counts as changed.
     */
    private boolean isConditionChanged() {
        if (mGroupRowData == null)
            return true;

        SearchType searchType = null;
        GroupInfo group =  mGroupRowData.getGroupInfo();
        if (group != null) {
            searchType = group.getWarrantType();
        }

        if (searchType == null)
            return true;

        String groupId = resolveRowKey(mGroupRowData);
        ConditionList cond = mModeHost.SymbolSvc().getConditionManager().findCondition(groupId);
        // A stored entry whose conditions list is null is replaced by the default as well, and the
        // default takes the row's name.
        if (cond == null || cond.conditions == null) {
            cond = createDefaultCondition();

            if (cond != null)
                cond.Name = resolveRowName(mGroupRowData);
        }

        if (cond != null) {
            if (searchType == SearchType.SameBase) {
                applyConditionValues(cond, StockField.BaseID, mGroupRowData);
            } else if (searchType == SearchType.SameBroker) {
                applyConditionValues(cond, StockField.BrokerID, mGroupRowData);
            }
        }

        //-- 判斷顯示的是否相符

        //-- 1.title name
        if (mCurrentCondition == null || cond == null ||
                DjHelper.isNullOrEmpty(mCurrentCondition.Name) || DjHelper.isNullOrEmpty(mCurrentCondition.Name) ||
                !mCurrentCondition.Name.equalsIgnoreCase(cond.Name))
            return true;

        //-- 2.condition count
        if (mCurrentCondition.conditions == null || cond.conditions == null || mCurrentCondition.conditions.size() != cond.conditions.size()) {
            return true;
        }

        //-- 3.current value
        for (int i=0; i<cond.conditions.size(); i++) {
            Condition curCondition = mCurrentCondition.conditions.get(i);
            Condition newCondition = cond.conditions.get(i);

            if (curCondition == null || newCondition == null || curCondition.SetValue == null || newCondition.SetValue == null)
                return true;

            // SetValue is compared case-sensitively, unlike the name check above.
            if (!curCondition.SetValue.equals(newCondition.SetValue))
                return true;
        }

        return false;
    }

    /**
     * After the superclass stores the row, the view is switched to the row's warrant type. Ranking
     * rows, and rows without a row or group info, have their condition text cleared.
     */
    @Override
    public void setGroupRowData(SymbolNode groupRowData) {
        super.setGroupRowData(groupRowData);

        if (mGroupRowData != null && mGroupRowData.getGroupInfo() != null) {
            ((WarrantView2)mWarrantView).applyGroupType(mGroupRowData.getGroupInfo().getWarrantType());

            if (mGroupRowData.getGroupInfo().getWarrantType() == SearchType.Ranking) {
                ((WarrantView2) mWarrantView).setConditionText("");
            }
        } else {
            ((WarrantView2)mWarrantView).setConditionText("");
        }
    }


    /**
     * A null argument is ignored and keeps the previous condition. Otherwise the steps run in
     * order. The condition is stored and its BaseID title applied, its items are filled, and the
     * filter pairs and filter type are derived. The description is then updated, the quote data
     * reset, and the matching load path run.
     */
    @Override
    public void setCurrentCondition(ConditionList condition) {
        if (condition == null)
            return;

        mCurrentCondition = condition;

        // Runs before fillConditions, so the BaseID title uses SetValue and AllValue exactly as
        // passed in.
        applyBaseIdCondition(mCurrentCondition);

        ConditionItemLoader.fillConditions(mModeHost.SymbolSvc(), condition);

        // The same pair list drives the filter indicator here and the search request further down.
        List<Pair2<StockField,String>> conditionList = buildConditionList(mCurrentCondition);
        WarrantView.WarrantType filterState = resolveFilterType(conditionList);
        mWarrantView.setWarrantFilterActive(filterState);

        if (mGroupRowData != null && mGroupRowData.getGroupInfo() != null && mGroupRowData.getGroupInfo().getWarrantType() != SearchType.Ranking)
            mWarrantView.setConditionDescription(mCurrentCondition);
        else
            ((WarrantView2)mWarrantView).setConditionText("");

        // Quote data is reset before either load path below fills it again.
        resetQuoteData();

        mWarrantSymbolIDList.setLastFilter(filterState);

        if (mGroupRowData != null && mGroupRowData.getGroupInfo() != null) {
            //-- Load Data
            GroupInfo group = mGroupRowData.getGroupInfo();
            // Only non-ranking groups query their symbols by warrant search.
            mWarrantSymbolIDList.setQuerySymbolByWarrantSearch(group.getWarrantType() != SearchType.Ranking);

            // Requests the group's rows; the ranking branch copies them only if isLoaded already
            // reports true at that point.
            mSymbolIDList.getRowsFor(null, mQuoteGroup.getGroupID());

            if (group.getWarrantType() != SearchType.Ranking) {
                OrderField ofChg = null;
                SortOrder dir = null;

                // A user-chosen sort (any direction other than Normal) leaves both values null, so
                // the task does not override that sort.
                if (mQuoteListView.getSortDirection() == SortOptions.SortDirection.Normal) {
                    ofChg = mDefaultSearchOrder;
                    dir = mDefaultSearchOrderDir;
                }

                //-- Update title
                if (group.getWarrantType() == SearchType.Search &&
                        mWarrantQuoteViewControllerListener != null && mGroupRowData != null) {
                    mWarrantQuoteViewControllerListener.onGroupNameChange(mGroupRowData.getSymbol(), mCurrentCondition.Name);
                }

                // Each call starts a new search task for the quote group id with the pairs and the
                // optional order.
                loadWarrantList(mQuoteGroup.getGroupID(), conditionList, ofChg, dir);
            } else {
                if (mSymbolIDList.isLoaded()) {
                    ((QuoteSubscriptionHandler) mQuoteWrapper).setActive(false);
                    mQuoteDataEntry.reset();
                    mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), false);

                    refreshListView();
                }

                // A valid sort-order key on the ranking list supplies the condition text through
                // releaseSymbol.
                if (mSymbolIDList.getSortOrder() != null && mSymbolIDList.getSortOrder().isValid()) {
                    releaseSymbol(mSymbolIDList.getSortOrder());
                }
            }
        }
    }

    /**
     * Acts only for Search, SameBase and SameBroker groups, and only on the first BaseID
     * condition; nulls are skipped. If its SetValue differs from AllValue ignoring case, the quote
     * title shows SetValue as its symbol, title quote refs are turned on and the title is made
     * visible. Otherwise the title is hidden. With no BaseID condition, the title is left as it
     * was.
     */
    @Override
    protected void applyBaseIdCondition(ConditionList condition) {
        if (mGroupRowData == null || mGroupRowData.getGroupInfo() == null || condition == null || condition.conditions == null)
            return;

        SearchType type = mGroupRowData.getGroupInfo().getWarrantType();

        if (type != SearchType.Search && type != SearchType.SameBase && type != SearchType.SameBroker)
            return;

        for (Condition c : condition.conditions) {
            if (c == null)
                continue;

            StockField sf = StockField.fromValue(c.ID);

            if (sf == null || sf != StockField.BaseID)
                continue;

            if (!c.SetValue.equalsIgnoreCase(c.AllValue)) {
                mWarrantView.getQuoteTitleView().setSymbols(c.SetValue, null);
                setTitleQuoteRefs(true);
                mWarrantView.setQuoteTitleViewVisibility(true);
            } else {
                mWarrantView.setQuoteTitleViewVisibility(false);
            }

            break;
        }
    }

    /**
     * ofChg and dir may both be null when the user has chosen a sort.
     */
    private void loadWarrantList(String code, List<Pair2<StockField,String>> list, OrderField ofChg, SortOrder dir) {
        WarrantSearchTask task = new WarrantSearchTask(code, list, ofChg, dir);
        task.execute();
    }

    /**
     * Looks up the tapped row and reads its symbol field from field 999. It refreshes the group
     * symbol ids from the adapter's non-subtitle ids. Modes 1, 2 and 999 then show the action
     * sheet, and any other mode opens the symbol summary page directly. listID stays empty and
     * listType null when the id list or the quote group is missing. A position with no row model
     * returns before any state changes.
     */
    @Override
    public void onLayoutChanged(View v ,View underViewMenuView, int position, int mode) {
        QuoteRowModel model = (QuoteRowModel) mQuoteDataEntry.getRow(position);
        if (model == null)
            return;

        mSelectedSi = (SymbolIdxDefField)model.getField(999);
        StockDetail symbolDetail = model.getSymbolInfo();

        String listID = "";
        DataCategory listType = null;
        if (mSymbolIDList != null && mQuoteGroup != null) {
            listType = mSymbolIDList.getConfig();
            listID = mQuoteGroup.getGroupID();
        }

        //-- Update Symbol Selected List if need it.
        setGroupSymbolIDs(((SymbolQuoteAdapter)mDataEntry).joinNonSubtitleIds());

        if (mode == 2 || mode == 1 || mode == 999) {
            if (mQuoteActionSheet == null) {
                mQuoteActionSheet = new QuoteActionSheet(mContext, mModeHost);
                // The listener is attached once, when the sheet is created; only action 6 is
                // handled, and every other action returns false.
                mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
                    @Override
                    public boolean onActionSelected(int actionId, String symbolID, StockDetail stockDetail, String listId, String groupSymbolIDs) {
                        switch (actionId) {
                            case 6: // open the symbol page
                                openSymbolPage(symbolID, stockDetail, listId, groupSymbolIDs);
                                return true;
                        }

                        return false;
                    }
                });
            }

            mQuoteActionSheet.show(listType, listID, mSelectedSi.symbolID, symbolDetail, mGroupSymbolIDs);
        } else {
            mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary,
                    mSelectedSi.symbolID, model.getSymbolInfo(),
                    listType, listID, true, mGroupSymbolIDs,"",null);
        }
    }

    /**
     * Builds the request for the INFO mode and DATA sub-mode; symbol type and sub-type are filled
     * only when the detail is non-null and has a market type. The action sheet is dismissed before
     * the host is notified, so it does not stay over the new page.
     */
    protected void openSymbolPage(String symbolID, StockDetail detail, String listId, String groupSymbolIDs) {
        OpenSymbolRequest symbolRequest = new OpenSymbolRequest();
        symbolRequest.mSymbolID = symbolID;

        if (detail != null && detail.hasMarketType()) {
            symbolRequest.mST = detail.getSymbolType();
            symbolRequest.mSST = detail.getSubSymbolType();
        }

        symbolRequest.mListID = listId;
        symbolRequest.mGroupSymbolIDs = groupSymbolIDs;
        symbolRequest.mModeID = SymbolInfoType.INFO.getName();
        symbolRequest.mSubModeID = SymbolFeedType.DATA.getName();

        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
        mModeHost.onModeWindowNotify(this,ModeAction.OpenSymbolPage,null, symbolRequest);
    }

    /**
     * Acts only on a message equal to this controller's title id, and reloads the title table in
     * that case. A visible list applies the current style's segments directly, while a hidden one
     * passes the message to the superclass. Other messages, including null or empty ones, reach
     * neither branch.
     */
    @Override
    public void onMessage2(String message) {
        if (!DjHelper.isNullOrEmpty(message) && message.equals(mTitleId)) {
            mTitleConfig = TitleTableManager.loadQuoteTitleTable();
            if (mIsVisible) {
                applyColumnConfig(mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey).getSegments());
            } else {
                super.onMessage2(message);
            }
        }
    }

    /**
     * The edit box starts with the current name, with the cursor at its end when the name is
     * non-empty. Submit passes the edited text as typed, even when empty, to renameGroup with the
     * original group id.
     */
    @Override
    protected void showRenameDialog(final String targetGroupID, String targetGroupName) {
        final EditTextMessageDialog popupDialog = new EditTextMessageDialog(mContext);
        popupDialog.setTitle(targetGroupName);
        popupDialog.setMessage(AppResources.StringRes.warrant_rename_desc);
        popupDialog.getEditText().setText(targetGroupName);

        if (!DjHelper.isNullOrEmpty(targetGroupName)) {
            popupDialog.getEditText().setSelection(targetGroupName.length());
        }

        popupDialog.setMainAction(AppResources.StringRes.string_UIT_Submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newGrouName = popupDialog.getEditText().getText().toString();
                renameGroup(targetGroupID, newGrouName);
            }
        });
        popupDialog.setSubActionText(AppResources.StringRes.string_UIT_Cancel);

        popupDialog.getEditText().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the soft keyboard is
                // hidden once, 100 ms after that pass.
                ViewUtils.removeGlobalLayoutListener(popupDialog.getEditText(), this);
                popupDialog.getEditText().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftInput();
                    }
                }, 100);
            }
        });

        popupDialog.show();
    }

}
