/*
 * Drives a warrant quote list screen: it wraps the inherited quote list in a WarrantView, builds a
 * search condition for the selected group row, and runs a field query whose result rows become the
 * list's symbols. setGroupRowData and setCurrentCondition feed this flow. A condition is filled,
 * flattened into field/value pairs, and turned into a call/put/all filter from its Kind pair;
 * WarrantSearchTask then posts the query result back to the main thread into applySearchResult.
 * The title view above the list shows quotes for one base symbol, and mTitleQuoteRefStatus records
 * the subscription state of each symbol so that show, hide and condition changes subscribe or
 * unsubscribe a symbol only when its state changes. Search groups can be renamed or saved under
 * another search group through an action sheet and a dialog, and the condition is then stored
 * through the condition manager.
 */
package com.garnebex.djmodequote;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.field.OrderField;
import com.garnebex.djcore.data.field.SortOrder;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.field.result.RowResult;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.ResultHandler;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.SelectGroupUtil;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoreview.util.ConditionItemLoader;
import com.garnebex.djcoreview.view.quote.QuoteSubscriptionHandler;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodequote.WarrantView.WarrantType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for ActionSheet items in the save-as menu and for WarrantView filter
 * and refresh taps.
 */
public class WarrantQuoteViewController extends SymbolQuoteListView
        implements ActionSheet.OnItemClickListener, WarrantView.WarrantFilterListener {

    private static final Logger logger = LoggerFactory.getLogger(WarrantQuoteViewController.class);

    /**
     * Code of the sidebar child group whose children are the warrant groups; showSaveAsMenu and
     * onGroupChanged both look it up.
     */
    private static final String WARRANT_GROUP_ID = "WARRANT";
    /**
     * Kind values that resolveFilterType matches without regard to case; any other Kind value
     * leaves the filter at ALL.
     */
    private static final String WARRANT_ATTR_CALL = "C";
    private static final String WARRANT_ATTR_PUT = "P";

    /**
     * Called from renameGroup with the code of the group being renamed and the new name, before
     * the condition is saved.
     */
    public interface WarrantQuoteViewControllerListener {
        void onGroupNameChange(String groupId, String groupName);
    }

    protected WarrantView mWarrantView;
    protected WarrantQuoteViewControllerListener mWarrantQuoteViewControllerListener;

    /**
     * Sidebar row the screen was opened for. Its GroupInfo search type decides which views show,
     * which condition fields are filled and whether a search runs. It is null until
     * setGroupRowData is called.
     */
    protected SymbolNode mGroupRowData;
    /**
     * Condition last applied through setCurrentCondition. It is cleared on changeGroup and reused
     * by refresh, and rename and save-as do nothing without it.
     */
    protected ConditionList mCurrentCondition;
    protected WarrantType mLastFilter = WarrantType.CALL;
    /**
     * Search-type children of the warrant group, in the order they appear in the save-as sheet;
     * the position of a sheet item indexes into this list.
     */
    protected List<SymbolTree> mWarrantSearchList = new ArrayList<>();
    /**
     * Maps each title symbol to whether it is subscribed, so a symbol is subscribed or
     * unsubscribed only when its state actually changes.
     */
    protected HashMap<String, Boolean> mTitleQuoteRefStatus = new HashMap<>();
    /**
     * The constructor installs this same object as both mQuoteSymbolIDList and mSymbolIDList, so
     * base-class list operations and search results share one list.
     */
    protected WarrantQuoteList mWarrantSymbolIDList;
    protected Pair2<String, ConditionList> mLastCondition;

    public WarrantQuoteViewController(Context context,
                                      QuoteListView quoteListView,
                                      String attKey,
                                      String styleKey,
                                      String quoteKey,
                                      TitleTableManager titleTableManager,
                                      FieldTableLoader fieldTableLoader,
                                      ModeHost modeHost) {
        super(
                context,
                quoteListView,
                attKey,
                styleKey,
                quoteKey,
                titleTableManager,
                fieldTableLoader,
                modeHost);
        // The view is created before the lists are set up. createWarrantView is overridable, so a
        // subclass can supply its own view.
        mWarrantView = createWarrantView(context);
        mWarrantView.setOnWarrantFilterListener(this);
        mWarrantView.addQuoteListView(quoteListView);
        mWarrantSymbolIDList = new WarrantQuoteList();
        mWarrantSymbolIDList.setSymbolService(mModeHost.SymbolSvc());
        // With the inherited list fields aliased to the warrant list, base-class calls such as
        // getRowsFor and getSymbolIds act on the search results.
        mQuoteSymbolIDList = mWarrantSymbolIDList;
        mSymbolIDList = mQuoteSymbolIDList;
    }

    protected WarrantView createWarrantView(Context context) {
        return new WarrantView(context);
    }

    public void setListener(WarrantQuoteViewControllerListener l) {
        mWarrantQuoteViewControllerListener = l;
    }

    /**
     * Returns the warrant container, which holds the quote list view added in the constructor,
     * rather than the bare list.
     */
    @Override
    public View applyPendingUpdates() {
        return mWarrantView;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Runs after super.initialize so that the inherited popup menu controller exists before it
        // is handed to the title view.
        mWarrantView.getQuoteTitleView().setQuotePopupMenuController(mQuotePopupMenuController);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Subscribes the title symbols that are not yet subscribed; onHide releases them, so
        // subscriptions stay active only while the screen is visible.
        setTitleQuoteRefs(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        setTitleQuoteRefs(false);
    }

    @Override
    public void changeGroup(GroupKey groupKey) {
        super.changeGroup(groupKey);
        // A new group starts with no condition, so refresh and rename have nothing to reuse until
        // a condition is set again.
        mCurrentCondition = null;
        mWarrantView.setConditionDescription(null);
    }

    @Override
    protected void sortSymbols(int column, FieldValue sort) {
        // Search groups sort inside the warrant list, which holds the search result rows; other
        // groups use the base sort.
        if (SelectGroupUtil.isSearchGroup(mGroupRowData)) {
            mWarrantSymbolIDList.sortSymbols(column, sort);
        } else {
            super.sortSymbols(column, sort);
        }
    }

    /**
     * Sets the title quote view and filter bar per search type. SameBase and Search show both,
     * SameBroker shows only the filter bar, and Ranking hides both. A null type leaves the views
     * unchanged.
     */
    protected void updateViewsForBrokerType(SearchType brokerType) {
        if (brokerType == null) {
            return;
        }
        switch (brokerType) {
            case SameBase: {
                mWarrantView.setQuoteTitleViewVisibility(true);
                mWarrantView.setFilterViewVisibility(true);
                break;
            }
            case SameBroker: {
                mWarrantView.setQuoteTitleViewVisibility(false);
                mWarrantView.setFilterViewVisibility(true);
                break;
            }
            case Ranking: {
                mWarrantView.setQuoteTitleViewVisibility(false);
                mWarrantView.setFilterViewVisibility(false);
                break;
            }
            case Search: {
                mWarrantView.setQuoteTitleViewVisibility(true);
                mWarrantView.setFilterViewVisibility(true);
                break;
            }
        }
    }

    /**
     * Rebuilds the condition for a row. It looks up a saved condition by the row's key; if none
     * exists or it has no entries, it falls back to createDefaultCondition named after the row.
     * Rows without a search type are ignored.
     */
    protected void applyGroupRowFilter(SymbolNode row) {
        GroupInfo filter = row.getGroupInfo();
        SearchType brokerType = filter != null ? filter.getSearchType() : null;
        if (brokerType == null) {
            return;
        }

        updateViewsForBrokerType(brokerType);

        String searchKey = resolveRowKey(row);
        // The key is the FutureOptionUtils code for SameBase and SameBroker rows, the row code for
        // Search rows, and empty otherwise.
        ConditionList condition = mModeHost.SymbolSvc().getConditionManager().findCondition(searchKey);
        if (condition == null || condition.conditions == null) {
            condition = createDefaultCondition();
            if (condition != null) {
                condition.Name = resolveRowName(row);
            }
        }
        if (condition != null) {
            // The base or broker value is taken from mGroupRowData, not from the row argument.
            if (brokerType == SearchType.SameBase) {
                applyConditionValues(condition, StockField.BaseID, mGroupRowData);
            } else if (brokerType == SearchType.SameBroker) {
                applyConditionValues(condition, StockField.BrokerID, mGroupRowData);
            }
        }
        // setCurrentCondition returns at once on null, so a missing condition leaves the previous
        // one in place.
        setCurrentCondition(condition);
    }

    // Only the first condition for the given field is filled in.
    protected void applyConditionValues(ConditionList currentCondition, StockField filedID,
                                        SymbolNode row) {
        // Returns without change when the list, its conditions, the row or its GroupInfo is
        // missing.
        if (currentCondition == null || currentCondition.conditions == null || row == null
                || row.getGroupInfo() == null) {
            return;
        }

        GroupInfo filter = row.getGroupInfo();
        for (Condition condition : currentCondition.conditions) {
            StockField stockFiled = StockField.fromValue(condition.ID);
            if (stockFiled != filedID) {
                continue;
            }
            // For BaseID, SetValue gets the base symbol id. When there are at least two items, the
            // item at index 1 also gets that id and the symbol name, and item 0 is left as is.
            // BrokerID updates only SetValue.
            if (filedID == StockField.BaseID) {
                condition.SetValue = filter.getSymbolId();
                if (condition.items.size() > 1) {
                    ConditionItem conditionItem = condition.items.get(1);
                    conditionItem.Value = filter.getSymbolId();
                    conditionItem.Name = filter.getSymbolName();
                }
            } else if (filedID == StockField.BrokerID) {
                condition.SetValue = filter.getSymbolId();
            }
            break;
        }
    }

    /**
     * Returns an empty key when the row has no search type, when it is Ranking, and for SameBase
     * or SameBroker rows that lack a parent node or symbol service.
     */
    protected String resolveRowKey(SymbolNode row) {
        String searchKey = "";
        GroupInfo filter = row.getGroupInfo();
        SearchType brokerType = filter != null ? filter.getSearchType() : null;
        if (brokerType == null) {
            return searchKey;
        }
        if (brokerType == SearchType.SameBase || brokerType == SearchType.SameBroker) {
            if (row.getParentNode() != null && mModeHost != null && mModeHost.SymbolSvc() != null) {
                searchKey = FutureOptionUtils.getCode(row, mModeHost.SymbolSvc());
            }
        } else if (brokerType == SearchType.Search) {
            searchKey = row.getCode();
        }
        return searchKey;
    }

    protected String resolveRowName(SymbolNode row) {
        // Defaults to the row code. SameBase and SameBroker rows with a parent instead use the
        // name FutureOptionUtils derives from mGroupRowData.
        String searchName = row.getCode();
        GroupInfo filter = row.getGroupInfo();
        SearchType brokerType = filter != null ? filter.getSearchType() : null;
        if ((brokerType == SearchType.SameBase || brokerType == SearchType.SameBroker)
                && row.getParentNode() != null && mModeHost != null
                && mModeHost.SymbolSvc() != null) {
            searchName = FutureOptionUtils.getName(mGroupRowData, mModeHost.SymbolSvc());
        }
        return searchName;
    }

    /**
     * Hands the current group row to the mode host as a one-element list with the
     * EditWarrantFilter action.
     */
    protected void openWarrantFilterEditor() {
        List<SymbolNode> listData = new ArrayList<SymbolNode>();
        listData.add(mGroupRowData);
        mModeHost.onModeWindowNotify(this, ModeAction.EditWarrantFilter, listData, null);
    }

    /**
     * Applies only to Search groups. It finds the first BaseID condition and either points the
     * title view at its selected symbol or hides the view when the selection equals the all-value.
     * Current title subscriptions are released first, so the old symbol is unsubscribed before the
     * new one replaces it.
     */
    protected void applyBaseIdCondition(ConditionList condition) {
        if (mGroupRowData == null || mGroupRowData.getGroupInfo() == null
                || condition == null || condition.conditions == null) {
            return;
        }

        GroupInfo filter = mGroupRowData.getGroupInfo();
        if (filter.getSearchType() != SearchType.Search) {
            return;
        }

        for (Condition c : condition.conditions) {
            if (c == null) {
                continue;
            }

            StockField field = StockField.fromValue(c.ID);
            if (field == null) {
                continue;
            }

            if (field == StockField.BaseID) {
                setTitleQuoteRefs(false);
                // The comparison ignores case; the title view shows only when a specific base
                // symbol is chosen.
                if (!c.SetValue.equalsIgnoreCase(c.AllValue)) {
                    // set title quote
                    mWarrantView.getQuoteTitleView().setSymbols(c.SetValue, null);
                    setTitleQuoteRefs(true);
                    mWarrantView.setQuoteTitleViewVisibility(true);
                } else {
                    mWarrantView.setQuoteTitleViewVisibility(false);
                }
                break;
            }
        }
    }

    @Override
    public void restoreQuote() {
        super.restoreQuote();
    }

    /**
     * Non-Search groups carry a fixed symbol in their GroupInfo, so the title view switches to it
     * at once, after the old title subscriptions are dropped. Search groups get their title symbol
     * later, from applyBaseIdCondition.
     */
    public void setGroupRowData(SymbolNode dataRow) {
        mGroupRowData = dataRow;
        if (mGroupRowData == null) {
            return;
        }

        setTitleQuoteRefs(false);
        GroupInfo filter = mGroupRowData.getGroupInfo();
        if (filter.getSearchType() != SearchType.Search) {
            mWarrantView.getQuoteTitleView().setSymbols(filter.getSymbolId(), null);
            setTitleQuoteRefs(true);
        }
    }

    @Override
    public void updateSymbolRow(String symbol) {
        super.updateSymbolRow(symbol);
        // Each updated row symbol is also checked against the title view, so its quote refreshes
        // there too.
        refreshTitleQuote(symbol);
    }

    // WarrantView.WarrantFilterListener
    @Override
    public void onFilterTapped() {
        openWarrantFilterEditor();
    }

    @Override
    public void onRefreshClicked() {
        // Reapplies the stored condition, which reruns the search; with no stored condition this
        // call returns at once.
        setCurrentCondition(mCurrentCondition);
        resetQuoteData();
        mQuoteWrapper.refreshActiveRange();
    }

    @Override
    protected void pauseCache() {
        // Rebuilds the condition from the current group row each time the base class calls this
        // hook.
        applyGroupRowFilter(mGroupRowData);
    }

    /**
     * Main apply path. It stores the condition, updates the title view, lets ConditionItemLoader
     * fill it, flattens it into pairs and derives the call/put/all filter for the view and the
     * list. It then clears quote data, reloads rows and starts a search unless the group is
     * Ranking or has no row data. Null input is ignored.
     */
    public void setCurrentCondition(ConditionList currentCondition) {
        if (currentCondition == null) {
            return;
        }

        mCurrentCondition = currentCondition;
        applyBaseIdCondition(currentCondition);
        ConditionItemLoader.fillConditions(mModeHost.SymbolSvc(), mCurrentCondition);
        List<Pair2<StockField, String>> conditionList = buildConditionList(mCurrentCondition);
        WarrantType warrantType = resolveFilterType(conditionList);
        mWarrantView.setWarrantFilterActive(warrantType);
        mWarrantView.setConditionDescription(mCurrentCondition);

        resetQuoteData();
        // The list receives the filter before getRowsFor, so the reloaded rows are filtered by the
        // new type.
        mWarrantSymbolIDList.setLastFilter(warrantType);
        mSymbolIDList.getRowsFor(null, mQuoteGroup.getGroupID());
        if (mGroupRowData == null || mGroupRowData.getGroupInfo() == null) {
            return;
        }
        // Ranking groups stop after getRowsFor, and no search query runs for them.
        if (mGroupRowData.getGroupInfo().WarrantType == SearchType.Ranking) {
            return;
        }
        searchWarrants(mQuoteGroup.getGroupID(), conditionList);
    }

    public void openRenameDialog() {
        if (mGroupRowData == null) {
            return;
        }
        showRenameDialog(mGroupRowData.getCode(), mGroupRowData.getTitle());
    }

    /**
     * Lists the Search-type children of the sidebar warrant group in an action sheet and marks as
     * selected the one whose code matches the current row. Picking an item reaches onItemClick2
     * with its position. No sheet appears when there are no such children.
     */
    public void showSaveAsMenu() {
        SymbolTree currentGroup = mModeHost.SymbolSvc().getGroup(DataCategory.Sidebar);
        if (currentGroup == null) {
            return;
        }

        SymbolTree warrantGroup = currentGroup.findChild(WARRANT_GROUP_ID);
        if (warrantGroup == null) {
            return;
        }

        mWarrantSearchList = new ArrayList<>();
        for (SymbolTree child : warrantGroup.getChildren()) {
            GroupInfo pair = child.getGroupInfo();
            if (pair == null || pair.getSearchType() != SearchType.Search) {
                continue;
            }
            mWarrantSearchList.add(child);
        }
        if (mWarrantSearchList.size() > 0) {
            ActionSheet actionSheet = new ActionSheet(mContext).create().setCancelable(false)
                    .setCancelOnTouchOutside(true)
                    .setTitle(mContext.getResources().getString(R.string.warrant_action_saveas));

            for (int i = 0; i < mWarrantSearchList.size(); i++) {
                SymbolTree item = mWarrantSearchList.get(i);
                ActionSheet.ItemColor itemColor = ActionSheet.ItemColor.Normal;
                if (item.getCode().equalsIgnoreCase(mGroupRowData.getCode())) {
                    itemColor = ActionSheet.ItemColor.Selected;
                }
                // The index i passed here comes back as index2 in onItemClick2.
                actionSheet.addItem(item.getTitle(), itemColor, this, i);
            }
            actionSheet.show();
        }
    }

    /**
     * Out-of-range positions are ignored. A valid pick opens the rename dialog for that search
     * group, but only when a condition is current, and then the list is cleared so any later
     * position falls out of range.
     */
    @Override
    public void onItemClick2(int index1, int index2) {
        if (index2 >= mWarrantSearchList.size()) {
            return;
        }

        SymbolTree item = mWarrantSearchList.get(index2);
        if (mCurrentCondition != null && item != null) {
            showRenameDialog(item.getCode(), item.getTitle());
        }
        mWarrantSearchList.clear();
    }

    /**
     * Builds a dialog prefilled with targetName that does not close on an outside touch. Submit
     * renames srcSymbol to the typed text, and both buttons call hideSoftInput before dismissing
     * the dialog.
     */
    protected void showRenameDialog(final String srcSymbol, String targetName) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_warrant_rename, null);
        FieldTextView renameTitle = (FieldTextView) layout.findViewById(R.id.id_warrant_rename_title);
        MultipleLineTextField filed = new MultipleLineTextField();
        filed.value = targetName;
        renameTitle.setField(filed);
        XButton cancel = (XButton) layout.findViewById(R.id.id_warrant_rename_cancel);
        XButton submit = (XButton) layout.findViewById(R.id.id_warrant_rename_submit);
        final ClearableEditText renameEdit = (ClearableEditText) layout
                .findViewById(R.id.id_warrant_rename_edittext);
        renameEdit.setText(targetName);
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newGroupName = renameEdit.getT_ext();
                renameGroup(srcSymbol, newGroupName);
                hideSoftInput();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                dialog.dismiss();
            }
        });
        // Runs once after the first layout: the listener removes itself, then calls hideSoftInput
        // 100 ms later.
        renameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeOnGlobalLayoutListener(renameEdit, this);
                renameEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftInput();
                    }
                }, 100);
            }
        });
        DialogTracker.show(dialog, null);
    }

    /**
     * Calls toggleSoftInput with HIDE_NOT_ALWAYS, and does nothing if the input method service is
     * unavailable.
     */
    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rejects blank names: all whitespace is stripped before the empty check, so a name of two
     * spaces shows the empty-name message. A valid name goes to the listener, the row and the
     * condition, and the condition is then saved under srcSymbol. Without a current condition
     * nothing happens.
     */
    protected void renameGroup(String srcSymbol, String newGroupName) {
        if (newGroupName == null || DjHelper.isNullOrEmpty(newGroupName.replaceAll("\\s", ""))) {
            showMessageDialog(mContext.getResources().getString(R.string.warrant_rename_empty_desc));
            return;
        }
        if (mCurrentCondition != null) {
            if (mWarrantQuoteViewControllerListener != null && mGroupRowData != null) {
                mWarrantQuoteViewControllerListener.onGroupNameChange(srcSymbol, newGroupName);
            }
            mGroupRowData.setName(newGroupName);
            mCurrentCondition.Name = newGroupName;
            saveSearchCondition(srcSymbol, mCurrentCondition);
        }
    }

    /**
     * A single-button OK box titled with the app name.
     */
    private void showMessageDialog(String message) {
        MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true);
        messageBox.setTitle(mContext.getResources().getString(R.string.app_name));
        messageBox.setType(MessageBox.MessageType.MB_OK);
        messageBox.buildAndShow();
        messageBox.setMessage(message);
        messageBox.show();
    }

    /**
     * Copies base items into the condition through ConditionItemLoader, then submits it to the
     * condition manager under srcSymbol. The result is only logged.
     */
    private void saveSearchCondition(String srcSymbol, ConditionList condition) {
        if (condition == null) {
            return;
        }

        ConditionItemLoader.copyBaseItems(mModeHost.SymbolSvc(), condition);
        mModeHost.SymbolSvc().getConditionManager()
                .search(srcSymbol, condition, new ResultHandler() {
                    @Override
                    public void onResult(String groupName, boolean success, String message,
                                         ConditionList condition) {
                        if (success) {
                            logger.debug("SetWarrantSearchConditionOK");
                        } else {
                            logger.debug("SetWarrantSearchConditionFail");
                        }
                    }
                });
    }

    /**
     * Returns the type of the first Kind pair whose value is C or P in any case; for example, the
     * pairs (BaseID, X) and (Kind, p) give PUT. Kind pairs with other values are skipped, and no
     * match gives ALL.
     */
    protected WarrantType resolveFilterType(List<Pair2<StockField, String>> conditionList) {
        for (Pair2<StockField, String> condition : conditionList) {
            if (condition.first == StockField.Kind) {
                if (WARRANT_ATTR_CALL.equalsIgnoreCase(condition.second)) {
                    return WarrantType.CALL;
                } else if (WARRANT_ATTR_PUT.equalsIgnoreCase(condition.second)) {
                    return WarrantType.PUT;
                }
            }
        }
        return WarrantType.ALL;
    }

    private void searchWarrants(String groupId, List<Pair2<StockField, String>> conditionList) {
        // Order and direction are null, so the query runs without an order.
        new WarrantSearchTask(groupId, conditionList, null, null).execute();
    }

    /**
     * Starts from the condition manager's current list and fills it in place for the current row.
     * BaseID gets the symbol id, and item 1 gets the id and name, only for SameBase rows; BrokerID
     * gets the id only for SameBroker rows. Returns null without a list, conditions or row
     * GroupInfo.
     */
    protected ConditionList createDefaultCondition() {
        ConditionList condition = mModeHost.SymbolSvc().getConditionManager().getCurrentList();
        if (condition != null && condition.conditions != null && mGroupRowData != null
                && mGroupRowData.getGroupInfo() != null) {
            GroupInfo filter = mGroupRowData.getGroupInfo();
            for (Condition item : condition.conditions) {
                StockField stockID = StockField.fromValue(item.ID);
                // A condition ID that maps to no field gives null here and is skipped.
                if (stockID == null) {
                    continue;
                }
                switch (stockID) {
                    case BaseID: {
                        if (filter.getSearchType() == SearchType.SameBase) {
                            item.SetValue = filter.getSymbolId();
                            if (item.items.size() > 1) {
                                ConditionItem conditionItem = item.items.get(1);
                                conditionItem.Value = filter.getSymbolId();
                                conditionItem.Name = filter.getSymbolName();
                            }
                        }
                        break;
                    }
                    case BrokerID: {
                        if (filter.getSearchType() == SearchType.SameBroker) {
                            item.SetValue = filter.getSymbolId();
                        }
                        break;
                    }
                }
            }
            return condition;
        }
        return null;
    }

    /**
     * Flattens each condition into field/value pairs with DjHelper.buildFilterPairs, keeping
     * condition order; null input gives an empty list.
     */
    protected List<Pair2<StockField, String>> buildConditionList(ConditionList searchCondition) {
        List<Pair2<StockField, String>> conditionList = new ArrayList<>();
        if (searchCondition == null || searchCondition.conditions == null) {
            return conditionList;
        }

        for (Condition c : searchCondition.conditions) {
            conditionList.addAll(DjHelper.buildFilterPairs(c));
        }

        return conditionList;
    }

    /**
     * A one-shot search: the filter type is fixed at construction from the pairs, and execute adds
     * each pair with a non-empty value to the quote cache query.
     */
    public class WarrantSearchTask {

        private String mGroupID;
        private List<Pair2<StockField, String>> mConditionList;
        private OrderField mSearchOrder;
        private SortOrder mSearchDir;
        private WarrantType mFilter;

        public WarrantSearchTask(String groupId,
                                 List<Pair2<StockField, String>> conditionList,
                                 OrderField searchOrder, SortOrder searchDir) {
            mGroupID = groupId;
            mConditionList = conditionList;
            mFilter = resolveFilterType(conditionList);
            mSearchOrder = searchOrder;
            mSearchDir = searchDir;
        }

        public void execute() {
            FieldQuery query = mModeHost.SymbolSvc().getQuoteCache();
            for (Pair2<StockField, String> condition : mConditionList) {
                // Pairs with an empty value are left out of the query.
                if (!condition.second.isEmpty()) {
                    query.withField(condition.first, condition.second);
                }
            }
            // An order is applied only when both the order field and the direction are given.
            if (mSearchOrder != null && mSearchDir != null) {
                query.withOrder(mSearchOrder, mSearchDir);
            }
            // Both callbacks post to the main looper before handing off, so the view work in
            // handleWarrantSearchResult runs on the UI thread.
            query.setCallback(new FieldQuery.FieldQueryCallback() {
                @Override
                public void onFieldAdded(FieldQuery query, final RowResult result) {
                    logger.info("onWarrantSearchOK");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handleWarrantSearchResult(mGroupID, result, mFilter);
                        }
                    });
                }

                // Treated as a failed search: a null result is passed on, which clears the list.
                @Override
                public void onQueryChanged(FieldQuery query, String e) {
                    logger.info("onWarrantSearchFailed");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handleWarrantSearchResult(mGroupID, null, mFilter);
                        }
                    });
                }
            });
        }
    }

    /**
     * Skipped once the controller is destroyed, since the post can arrive late. A missing or empty
     * result resets the data entry and redraws an empty list; otherwise the rows go to
     * applySearchResult.
     */
    protected void handleWarrantSearchResult(String groupId, RowResult result, WarrantType filter) {
        if (isDestroyed()) {
            return;
        }
        if (result == null || result.mRows == null || result.mRows.size() == 0) {
            logger.info("handleWarrantSearchAfterQueryFinish => result is empty");
            ((QuoteSubscriptionHandler) mQuoteWrapper).onActivate();
            mQuoteDataEntry.reset();
            updateDataView();
        } else {
            applySearchResult(groupId, result, filter);
        }
    }

    protected void applySearchResult(String groupId, RowResult result, WarrantType filter) {
        if (isDestroyed()) {
            return;
        }

        if (result == null) {
            updateDataView();
            return;
        }

        // True from applySymbolResult means the list was replaced, so the data entry is reset and
        // refilled. Otherwise, if only symbols changed, the ids are updated without a reset or
        // redraw.
        if (mWarrantSymbolIDList.applySymbolResult(groupId, result, filter)) {
            ((QuoteSubscriptionHandler) mQuoteWrapper).onActivate();
            mQuoteDataEntry.reset();
            mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), false);
            updateDataView();
        } else if (mWarrantSymbolIDList.hasSymbolChanges()) {
            mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), false);
        }
    }

    /**
     * Looks up the symbol in the title view; -1 means it is not shown, so nothing is bound.
     */
    protected void refreshTitleQuote(String symbol) {
        TQuoteTitleView titleView = mWarrantView.getQuoteTitleView();
        int index = titleView.indexOfSymbol(symbol);
        if (index != -1) {
            titleView.bindQuote(index, mModeHost.QuoteSvc().getQuoteTable(symbol));
        }
    }

    /**
     * Walks the title view's displayed symbols and skips null or empty ones. Each symbol not yet
     * marked is subscribed, or each marked one unsubscribed, and the new state is recorded. A
     * symbol missing from the map counts as unsubscribed.
     */
    protected void setTitleQuoteRefs(boolean enabled) {
        if (mWarrantView == null) {
            return;
        }
        String[] symbols = mWarrantView.getQuoteTitleView().getDisPlaySymbolIDs();
        if (symbols == null) {
            return;
        }

        for (String symbol : symbols) {
            if (DjHelper.isNullOrEmpty(symbol)) {
                continue;
            }
            Boolean flag = mTitleQuoteRefStatus.get(symbol);
            boolean refs = flag != null ? flag : false;
            if (enabled) {
                //turn on
                if (!refs) {
                    mTitleQuoteRefStatus.put(symbol, true);
                    mModeHost.QuoteSvc().subscribe(symbol);
                }
            } else {
                //turn off
                if (refs) {
                    mTitleQuoteRefStatus.put(symbol, false);
                    mModeHost.QuoteSvc().unsubscribe(symbol);
                }
            }
        }
    }

    /**
     * Reloads only when groupID is a child of the sidebar warrant group and matches this screen's
     * key, ignoring case. The key is the FutureOptionUtils code for SameBase or SameBroker rows
     * with a parent, and the quote group id otherwise. While hidden, it marks the group dirty and
     * returns false instead of reloading.
     */
    @Override
    public boolean onGroupChanged(String groupID) {
        logger.info("warrant controller handleGroupItems:{}", groupID);
        if (mQuoteGroup == null || mGroupRowData == null || mGroupRowData.getGroupInfo() == null) {
            return false;
        }

        SymbolTree banker = mModeHost.SymbolSvc().findGroup(DataCategory.Sidebar, WARRANT_GROUP_ID);
        if (banker == null || banker.findChild(groupID) == null) {
            return false;
        }

        String groupName = mQuoteGroup.getGroupID();
        GroupInfo filter = mGroupRowData.getGroupInfo();
        String searchKey = ((SearchType.SameBroker == filter.getSearchType()
                || SearchType.SameBase == filter.getSearchType())
                && mGroupRowData.getParentNode() != null
                && mModeHost != null
                && mModeHost.SymbolSvc() != null)
                ? FutureOptionUtils.getCode(mGroupRowData, mModeHost.SymbolSvc()) : groupName;
        if (!searchKey.equalsIgnoreCase(groupID)) {
            return false;
        }

        if (!mIsVisible) {
            mIsGroupItemDirty = true;
            return false;
        }
        reloadGroupData();
        return true;
    }
}
