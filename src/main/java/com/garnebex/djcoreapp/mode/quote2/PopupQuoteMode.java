/*
 * A popup quote screen for popup symbol groups that decides, for each list-ID change request,
 * whether to reload the quote list, point it at a group remembered from earlier browsing, or stay
 * on the current page. Requests that arrive before the symbol tree exists are parked in
 * mPendChangeListId and replayed by onGroupSelected. onChangeListID finds the requested group and
 * its ancestor just below the top, looks up a browse record saved for that root, and compares it
 * with the previous record and the current row using future-group filters. It then either returns
 * or passes an adjusted copy of the arguments, with the second element forced to "true", to the
 * parent. Through mSaveLog, reselectCurrentGroup calls onGroupRowChanged only when nothing has
 * called it since the request began.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote2.toolbar.Quote2ToolbarContract;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djmodequote.FutureOptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupQuoteMode extends QuoteMode {
    private static final Logger logger = LoggerFactory.getLogger(PopupQuoteMode.class);

    public PopupQuoteMode(Context context) {
        super(context);
    }

    public PopupQuoteMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupQuoteMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Code of the browse-record group seen on the previous change request; if the next request
     * finds the same code, the saved combination is treated as unchanged.
     */
    private String mLastQuoteRecordGroup;
    /**
     * The sidebar preference key as it was before onCreate adds a suffix to it; both keys are
     * passed to the browse-record lookup.
     */
    protected String mQuoteSidebarBrowsePreferenceKey;
    protected String mPendChangeListId;

    @Override
    protected void onInitialize() {
        // Assigned before calling the parent, so mQuoteType already holds the popup group type
        // during the parent's initialization.
        mQuoteType = GroupType.PopupSymbolGroup;
        super.onInitialize();
    }


    @Override
    protected void onCreate(final Context context) {
        super.onCreate(context);
        // The unsuffixed key must be copied before the next line overwrites the field.
        mQuoteSidebarBrowsePreferenceKey = mSidebarBrowsePreferenceKey;
        // Example: a base key K becomes "K_" followed by the string form of mQuoteType, so this
        // screen's sidebar preference is stored apart from the unsuffixed key.
        mSidebarBrowsePreferenceKey = String.format("%s_%s",mSidebarBrowsePreferenceKey,mQuoteType);
        mSaveLogInOnActive = false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View v = super.onCreateView(inflater, container);
        mKgiQuoteToolBar.setButtonVisible(Quote2ToolbarContract.IQuoteToolbarView.ToolbarButton.BACK, true);
        return v;
    }

    @Override
    protected void refreshQuoteGroup() {

        if (mActiveQuoteViewController != null && mQuoteGroup != null) {
            mActiveQuoteViewController.changeGroup(mQuoteGroup);
            mActiveQuoteViewController.runRequestQuote();
            showEmptyState();
        }
        if (mChangeListIDInInvisible) {
            mChangeListIDInInvisible = false;
        }
    }

    @Override
    public void onGroupSelected(SymbolNode item, boolean hidden) {

        // Only a visible selection replays a pending ID; the field is cleared first, so if the
        // tree is still missing onChangeListID stores the ID again and the parent's
        // onGroupSelected is skipped for this event.
        if (!hidden && !DjHelper.isNullOrEmpty(mPendChangeListId)) {

            logger.info("handle pendChangeListId:{}", mPendChangeListId);
            List<String> arg = new ArrayList<String>();
            arg.add(mPendChangeListId);
            mPendChangeListId = null;
            onChangeListID(arg);

            return;
        }

        super.onGroupSelected(item, hidden);

    }

    @Override
    protected void refreshActiveQuoteList() {
        super.refreshActiveQuoteList();
        showEmptyState();
    }

    /**
     * Only applies while the list controller is active, because the casts treat it as a
     * SortableQuoteListMode; a symbol-group row gets a redraw and the string_quote_no_freq_desc
     * hint, and any other row or none gets ids_no_data.
     */
    protected void showEmptyState(){
        if (mActiveQuoteViewController != mQuoteListViewController) {
            return;
        }
        if (mCurrentGroupRowData != null && (mCurrentGroupRowData.getKind() == SymbolTree.NodeKind.SymbolGroup)) {
            mActiveQuoteViewController.refreshListView();
            ((SortableQuoteListMode)mActiveQuoteViewController).setNoDataHint(AppResources.StringRes.string_quote_no_freq_desc);
        } else {
            ((SortableQuoteListMode)mActiveQuoteViewController).setNoDataHint(AppResources.StringRes.ids_no_data);
        }
    }

    /**
     * Reset to false at the start of each list change, set to true by onGroupRowChanged, and read
     * by reselectCurrentGroup.
     */
    private  boolean mSaveLog;// 進報價畫面後，避免重複prog記錄

    @Override
    protected void onChangeListID(final List<?> listID) {
        mSaveLog = false;
        // A null tree means the groups are not loaded; only the first argument is kept for replay.
        SymbolTree symbolGroupRoot = mHost.SymbolSvc().getSymbolTree(getSidebarType(mQuoteType));
        if (symbolGroupRoot == null) {
            logger.info("handleChangeListID at group not ready: {}", listID.get(0));
            mPendChangeListId = (String) listID.get(0);
            return;
        }

        //分析listIds
        String rootID = null;               //根節點下一層的祖先群組ID
        SymbolTree targetGroup = null;

        // 第二個參數為 true 時直接交給上層處理
        boolean isReBuild = false;
        // Example: arguments [X, "true"] go straight to the parent; [X] or [X, "false"] go through
        // the matching below. Boolean.parseBoolean ignores case and gives false for anything other
        // than "true", including null.
        if (listID.size() > 1) {
            String flag = (String) listID.get(1);
            isReBuild = Boolean.parseBoolean(flag);
        }

        if (isReBuild) {
            super.onChangeListID(listID);
            reselectCurrentGroup();
            return;
        }

        // rootID becomes the code of the requested group's ancestor just below the top of its
        // parent chain; it stays null if the group is not found.
        if (symbolGroupRoot.getChildren() != null) {
            targetGroup = findSymbolGroup((String) listID.get(0), true);
            if (targetGroup != null) {
                SymbolTree root = getGroupAncestor(targetGroup, 1);
                if (root != null) {
                    rootID = root.getCode();
                }
            }
        }

        // The forwarded list is a new list, so the caller's list is not changed. Example: [X]
        // becomes [X, "true"] and [X, "false", Y] becomes [X, "true", Y], the same flag this
        // method reads as a rebuild.
        List<Object> feedListID = new ArrayList<>();
        feedListID.addAll(listID);
        if (feedListID.size() >= 2) {
            feedListID.set(1, "true");
        }else{
            feedListID.add("true");
        }

        // The target and the current row each have their group-info type set to FutureSelect when
        // isFutureGroupWithoutSelect accepts their code; this changes the tree nodes themselves.
        if (targetGroup != null && FutureOptionUtils.isFutureGroupWithoutSelect( targetGroup.getCode())
                && targetGroup.getGroupInfo() != null) {
            targetGroup.getGroupInfo().Type = "FutureSelect";
        }

        if(mCurrentGroupRowData != null && FutureOptionUtils.isFutureGroupWithoutSelect( mCurrentGroupRowData.getSymbol())
                && mCurrentGroupRowData.getGroupInfo() != null) {
            mCurrentGroupRowData.getGroupInfo().Type = "FutureSelect";
        }

        // Future-group handling applies only when both the target and the current row have a
        // strategy ancestor.
        boolean isFutureGroup = FutureOptionUtils.hasStrategyAncestorNode(targetGroup);
        boolean isFutureAncestor = FutureOptionUtils.hasStrategyAncestor(mCurrentGroupRowData);
        isFutureGroup = isFutureGroup && isFutureAncestor;
        // Both filters default to empty: the target filter is its parent's exchange and the
        // current filter is its parent's symbol.
        String targetFilter = "";
        if(targetGroup != null && targetGroup.getParent() != null) {
            targetFilter = targetGroup.getParent().getExchange();
        }

        String currentFilter = "";
        if(mCurrentGroupRowData != null && mCurrentGroupRowData.getParent() != null) {
            currentFilter = mCurrentGroupRowData.getParent().getSymbol();
        }

        // With no browse record for rootID, only the same-page check below decides whether the
        // parent is called.
        SymbolTree browseRecordGoup = findBrowsePreferredGroup(rootID);
        if (browseRecordGoup != null) {

            String lastDataFlag = mLastQuoteRecordGroup;
            mLastQuoteRecordGroup =  browseRecordGoup.getCode();

            // The same record code twice in a row, together with a target that matches the current
            // row, keeps the page; only the group-row callback may still run.
            if (lastDataFlag != null && lastDataFlag.equalsIgnoreCase(browseRecordGoup.getCode())) {
                //自訂組合沒有變更時, 不重新Reload畫面
                if (matchesQuoteSelection(isFutureGroup, currentFilter, targetFilter, mCurrentGroupRowData, targetGroup)) {
                    reselectCurrentGroup();
                    return; //返回同一頁
                }
            }

            //選擇期貨選股，且報價的選股ID與點選之選股ID相同
            if (FutureOptionUtils.isSelectNode(targetGroup)) {
                if (targetGroup.getRemark().equalsIgnoreCase(browseRecordGoup.getRemark())) {
                    feedListID.set(0, browseRecordGoup.getCode());
                }
            } else if (isFutureGroup) {
                if (browseRecordGoup.getParent() != null) {
                    if (FutureOptionUtils.isSubsetOfCodes(browseRecordGoup.getParent().getExchange(), targetFilter)) {
                        feedListID.set(0, browseRecordGoup.getCode());
                    }
                } else {
                    if (FutureOptionUtils.isSubsetOfCodes("", targetFilter)) {
                        feedListID.set(0, browseRecordGoup.getCode());
                    }
                }
            } else {
                if (targetGroup != null && targetGroup.hasCode( browseRecordGoup.getName())) {
                    feedListID.set(0, browseRecordGoup.getCode());
                }
            }
        } else {

            // Without a record, a target that matches the current row returns without calling the
            // parent or reselectCurrentGroup.
            if (matchesQuoteSelection(isFutureGroup, currentFilter, targetFilter, mCurrentGroupRowData, targetGroup)) {
                return; //返回同一頁
            }
        }

        super.onChangeListID(feedListID);
        // Runs onGroupRowChanged only if the parent's handling did not already call it during this
        // request.
        reselectCurrentGroup();
    }

    @Override
    protected void onGroupRowChanged(SymbolNode result) {
        // The flag is set before the parent runs, so reselectCurrentGroup knows the row change for
        // this request has been handled.
        mSaveLog = true;
        super.onGroupRowChanged(result);
    }

    private void reselectCurrentGroup() {
        if(!mSaveLog) {
            //若之前已記錄過，則不再重複記錄
            onGroupRowChanged(mCurrentGroupRowData);
        }
    }

    /**
     * Decides whether the candidate is what is already shown. Select nodes compare remark with the
     * current row's group-info parent, ignoring case. Future groups test whether currentFilter is
     * a subset of targetFilter. Other groups check that the candidate has the current row's ID,
     * which is false when either is null.
     */
    private boolean matchesQuoteSelection(boolean isFutureGroup, String currentFilter, String targetFilter, SymbolNode currentRow, SymbolTree candidate) {
        if(FutureOptionUtils.isSelectNode(candidate)){
            String currentFuture = currentRow != null && currentRow.getGroupInfo() != null ? currentRow.getGroupInfo().getParent() : "";
            return candidate.getRemark().equalsIgnoreCase(currentFuture);
        }

        if (isFutureGroup) {
            return FutureOptionUtils.isSubsetOfCodes(currentFilter, targetFilter);
        }

        return currentRow != null && candidate != null && candidate.hasCode(currentRow.getId());
    }

    private SymbolTree findBrowsePreferredGroup(String rootId){

        // The saved sub-group record is looked up with both the unsuffixed and the suffixed
        // preference keys and the root ID.
        SubGroupRecord subGroupRecord = FutureOptionUtils.findSubGroupRecord(
                                            mQuoteSidebarBrowsePreferenceKey, mSidebarBrowsePreferenceKey, rootId);

        if(subGroupRecord == null){
            return null;
        }

        // The record's selected ID is resolved to a loaded group and marked FutureSelect under the
        // same rule onChangeListID uses.
        SymbolTree symbolTree =  findSymbolGroup(subGroupRecord.mSelectedID, true);
        if(symbolTree != null && FutureOptionUtils.isFutureGroupWithoutSelect( symbolTree.getCode())
                && symbolTree.getGroupInfo() != null) {
            symbolTree.getGroupInfo().Type = "FutureSelect";
        }

        return symbolTree;
    }

    /**
     * Walks from node up through its parents, then counts down from the topmost node: 0 is the top
     * and 1 the node just below it. Example: for chain C, B, A with A at the top, expands is [C,
     * B, A], and an index of 1 gives (3 - 1) - 1 = 1, which is B. A chain no longer than the
     * index, including a null node, gives null.
     */
    public SymbolTree getGroupAncestor(SymbolTree node, int indexFromBottom ){

        List<SymbolTree> expands = new ArrayList<SymbolTree>();
        SymbolTree pre = node;
        while(pre != null){
            expands.add(pre);
            pre = pre.getParent();
        }
        if(indexFromBottom < expands.size() ){
            int targetIndex = (expands.size() - 1) - indexFromBottom;
            return expands.get(targetIndex);
        }
        return null;
    }

    @Override
    protected void setDefaultGroup(SymbolTree rootTree, String groupID, String listID) {

        String quoteKeyValue = mDefaultQuotekeyValue;

        if ("FREQACT".equalsIgnoreCase(listID)) {

            // The current row counts as under FREQACT only when the FREQACT child of mSymbolGroup
            // contains the row's symbol and that child's code equals the row's parent symbol,
            // ignoring case.
            boolean isFreqAct = false;
            if (mCurrentGroupRowData != null&& mCurrentGroupRowData.getParent()!=null){
                SymbolTree freqAct = mSymbolGroup.findChild("FREQACT");
                if(freqAct != null && freqAct.findChild(mCurrentGroupRowData.getSymbol())!=null
                        && mCurrentGroupRowData.getParent()!=null
                        && freqAct.getCode().equalsIgnoreCase(mCurrentGroupRowData.getParent().getSymbol())){
                    isFreqAct = true;
                }
            }

            if (isFreqAct) {
                //繼續保持現在的頁面
                return;
            }

            // The first child of rootTree becomes both the list ID and the quote key, and the root
            // title becomes the group ID; a root with no children uses its own code and its
            // parent's title.
            if (rootTree.getChildren().size() > 0) {
                SymbolTree first = rootTree.getChildAt(0);
                if (first != null) {
                    listID = first.getCode();
                    quoteKeyValue = listID;
                    groupID = rootTree.getTitle();
                }

            } else {
                quoteKeyValue = rootTree.getCode();
                groupID = rootTree.getParent().getTitle();
            }
        }

        logger.info("setGroupWhileHandleChangeListID => defaultQuoteKeyValue:{}, listID:{}",quoteKeyValue, listID);
        // Any list ID other than FREQACT reaches here with the caller's groupID and listID and
        // with mDefaultQuotekeyValue.
        mSidebarPresenter.setQueryParams(mQuoteType, groupID, quoteKeyValue, listID);
        mSidebarPresenter.setGroups(mSymbolGroup);
    }


}
