/*
 * Shows a tree of symbol groups as a sidebar of tabs, one page per child of the tree's root. Each
 * page is a SubGroupView built on demand by the inner adapter and found again by a tag made from
 * its position. A selection comes from setGroups through QuoteGroupLocator, or from page
 * callbacks. It updates mSelectedGroup, the adapter, the visible page and a per-tab browse record
 * that BrowseRecordStore keeps under the preference key. setBrowsePositionPreferenceKey and
 * setSidebarGroupList are expected before setGroups, and release ends use. A frequently-used
 * editor can replace the pager and receives back-key events while open.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecordList;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.widget.SlidingTabLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Every page the adapter creates reports clicks and browsing here through SubGroupViewListener,
 * and the editor controller reports through EditFreqUseListener. Key events arrive from EventBus
 * only between opening and closing the editor.
 */
public class GroupNavigationView extends RelativeLayout implements KeyEventListener, EditFreqUseController.EditFreqUseListener, SubGroupView.SubGroupViewListener {
    /**
     * Combined with a page position, for example "SubGroupView2" for the third tab. Each
     * findViewWithTag lookup relies on instantiateItem setting exactly this string.
     */
    private static final String SUB_GROUP_VIEW_TAG = "SubGroupView";
    /**
     * A node's ancestor at this level is one of the root's children, so its index among its
     * siblings is the tab index. The adapter builds its pages from the same list.
     */
    private static final int SUB_GROUP_LEVEL = 1; // 子群組根節點所在的層級
    /**
     * Filled from storage in setBrowsePositionPreferenceKey, seeded in initBrowseRecord and passed
     * to the store on every click or browse. HashMap keys match case-sensitively, even though IDs
     * elsewhere are compared ignoring case.
     */
    protected HashMap<String, SubGroupRecord> mSubGroupBrowseGroupIDMap = new HashMap<>(); // 記錄 上一次瀏覽位置的 map，k: mSubGroupRootID v: SubGroupRecord
    protected RelativeLayout mNavigationArea;
    protected SlidingTabLayout mSlidingTabLayout;
    protected NonScrollableViewPager mViewPager;
    protected GroupPagerAdapter mGroupPagerAdapter;
    /**
     * Holds the initial group info from setSidebarGroupList and the current target row, which
     * setGroups, getFreqUseGroup and showEditFreqUse read.
     */
    protected QuoteGroupLocator mSidebarGroupIDList;
    protected Context mContext;
    protected GroupNavViewEventListener mGroupNavViewEventListener;
    protected SoftKeyboardHelper mKeyboardStateWatcher;
    /**
     * The page the pager last reported as primary, which requestListFocus uses when the keyboard
     * is shown.
     */
    protected View mCurrentListView;
    protected EditFreqUseController mEditFreqUseController;
    protected SymbolTree mRootGroup;
    /**
     * Set true when a page reports browsing into another node, and false when setGroups moves to a
     * different list.
     */
    protected boolean mIsOnGroupBrowse;
    /**
     * The selected ID from the last setSidebarGroupList, held until the next setGroups seeds a
     * browse record for it and clears it.
     */
    protected String mRemoveBrowseRecordGruopID;
    /**
     * Remembers which page was shrunk for the keyboard, so the same page is restored on hide even
     * if the current tab changed meanwhile.
     */
    protected SubGroupView mResizedSubGroupView;
    /**
     * Key under which browse records are loaded and saved. It is null until
     * setBrowsePositionPreferenceKey runs.
     */
    protected String mPreferenceKey;
    protected SymbolNode mSelectedGroup; //根據 setGroups, onGroupClick 更新
    /**
     * Read by instantiateItem to decide which page shows its root. showParentGroup clears it.
     */
    protected boolean mRootMode; //點擊組別名字到根目錄模式

    /**
     * The three constructors all keep the context and call initViews, so the child views and
     * controllers exist however the view is created.
     */
    public GroupNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    public GroupNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public GroupNavigationView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Inflates the sidebar layout into this view, then wires the editor controller, the gradient
     * background, the locator, the adapter and the keyboard watcher. The adapter is set on the
     * pager before the tab layout is bound, so the tabs read its page titles.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.layout_quote_sidebar, this);

        mNavigationArea = (RelativeLayout)findViewById(ResourceIds.IdRes.id_quote_sidebar_navigation_container);

        mSlidingTabLayout = ((SlidingTabLayout)findViewById(ResourceIds.IdRes.id_quote_sidebar_tabs));

        mViewPager = ((NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sidebar_view_pager));

        mSlidingTabLayout.setTabViewIds(ResourceIds.LayoutIds.layout_sidebar_gruop_title, ResourceIds.IdRes.id_sidebar_title_text);

        EditFreqUseView editFreqUse = (EditFreqUseView) findViewById(ResourceIds.IdRes.id_quote_sub_group_edit_frequse_view);
        mEditFreqUseController = new EditFreqUseController();
        mEditFreqUseController.setView(editFreqUse);
        mEditFreqUseController.setListener(this);

        final ColorPair backgroundColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_QUO_GroupBase);
        final int titleContainerPadding = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.sidebar_group_title_container_padding);

        // Builds a horizontal gradient: solid background color up to the last 1.5 times the
        // padding, then a fade to the foreground color at the right edge. For width 300 and
        // padding 20, padingtotal is 30 and t1 is 270/300 = 0.9, so pixels 0 to 270 are solid.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                float padingtotal = (float)titleContainerPadding * 1.5f;
                float t1 = (width - padingtotal) / width;
                LinearGradient lg = new LinearGradient(0, 0, width, 0,
                        new int[] {backgroundColor.background, backgroundColor.background,backgroundColor.foreground},
                        new float[]{0f, t1, 1f}, Shader.TileMode.REPEAT);
                return lg;
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        ViewUtils.setBackground(this, p);

        // Returning 0 gives a fully transparent ARGB color, so no indicator or divider is drawn
        // under the tabs.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

        mSidebarGroupIDList = new QuoteGroupLocator(mContext);

        mGroupPagerAdapter = new GroupPagerAdapter();
        mViewPager.setAdapter(mGroupPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        mKeyboardStateWatcher = new SoftKeyboardHelper(this, new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                // The current page may not exist yet, so the lookup can return null and nothing is
                // resized.
                SubGroupView currentSubGroupView = (SubGroupView) mViewPager.findViewWithTag(
                        SUB_GROUP_VIEW_TAG + mViewPager.getCurrentItem());
                if(currentSubGroupView != null)
                {
                    mResizedSubGroupView = currentSubGroupView;
                    currentSubGroupView.updateViewPagerHeight(true, mKeyboardStateWatcher.getKeyboardHeight());
                }
            }

            @Override
            public void onKeyboardHidden() {
                if(mResizedSubGroupView != null) {
                    mResizedSubGroupView.updateViewPagerHeight(false, 0);
                    mResizedSubGroupView = null;
                }
            }
        });

    }

    /**
     * Unregisters from EventBus, releases the controller and watcher, and detaches the adapter and
     * tab layout. Most fields are nulled, so methods that use them, such as setGroups or onKeyUp,
     * must not be called afterwards.
     */
    public void release() {
        mGroupNavViewEventListener = null;

        EventBus.unregister("CALLBACK_KEYEVENT", this);

        if (mEditFreqUseController != null) {
            mEditFreqUseController.release();
            mEditFreqUseController = null;
        }

        mGroupPagerAdapter = null;
        mViewPager.setAdapter(null);
        mViewPager = null;

        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setCustomTabColorizer(null);
            mSlidingTabLayout.setViewPager(null);
            mSlidingTabLayout = null;
        }

        mSidebarGroupIDList = null;

        if (mKeyboardStateWatcher != null) {
            mKeyboardStateWatcher.release();
            mKeyboardStateWatcher = null;
        }

        mNavigationArea = null;

        mCurrentListView = null;

        mResizedSubGroupView = null;

        // Replaces the gradient drawable set in initViews with a transparent color.
        setBackgroundColor(0);
    }

    /**
     * Loads stored records for the key, keeps only those with both IDs non-empty, and indexes them
     * by sub-group root ID. A later record with the same root ID replaces an earlier one. The key
     * is then registered with the store, and saveBrowseRecord uses it later.
     */
    public void setBrowsePositionPreferenceKey(String key) {
        mPreferenceKey = key;
        SubGroupRecordList subGroupRecordList = BrowseRecordStore.loadBrowseRecord(key);
        if (subGroupRecordList != null && subGroupRecordList.mSubGroupRecords != null) {

            for (SubGroupRecord record : subGroupRecordList.mSubGroupRecords) {
                if (!DjHelper.isNullOrEmpty(record.mSubGroupRootID) && !DjHelper.isNullOrEmpty(record.mBrowseGroupID)) {
                    mSubGroupBrowseGroupIDMap.put(record.mSubGroupRootID, record);
                }
            }
        }
        BrowseRecordStore.addBrowseRecordKey(mPreferenceKey);
    }

    public void setGroupNavViewEventListener(GroupNavViewEventListener l) {
        mGroupNavViewEventListener = l;
    }

    /**
     * Clears the locator's current row and gives it the new initial info. The selected ID is kept
     * even when the locator is gone, and the next setGroups consumes it.
     */
    public void setSidebarGroupList(GroupType groupType, String listID, String orderedListIDs, String selectedGroupID) {
        if (mSidebarGroupIDList != null) {
            mSidebarGroupIDList.setCurrentSelectedRowData((SymbolNode)null);
            mSidebarGroupIDList.setInitGroupInfo(groupType, listID, orderedListIDs, selectedGroupID);
        }

        mRemoveBrowseRecordGruopID = selectedGroupID;
    }


    public void setISymbolService(DataManager dataManager) {
        if (mEditFreqUseController != null) {
            mEditFreqUseController.setSymbolService(dataManager);
        }
    }

    /**
     * 顯示/隱藏 虛擬鍵盤
     */
    public void setKeyboardShown(boolean onOff) {
        mKeyboardStateWatcher.setKeyboardVisible(onOff);
        if (onOff) {
            requestListFocus();
        }
        else {
            showParentGroup();
        }
    }


    /**
     * Asks the locator for the target node in the new tree, and returns without touching the pager
     * if there is none. When the target is a symbol list whose ID differs from the current
     * selection, ignoring case, the tab of its level-1 ancestor becomes the page to show. For root
     * children [A, B, C] and a target under C, that is 2. The adapter is then reloaded and re-set
     * on the pager, which rebuilds the pages.
     */
    public void setGroups(SymbolTree rootGroup) {

        mRootGroup = rootGroup;

        SymbolNode freequse = mSidebarGroupIDList.initTargetRowData(rootGroup);
        if (freequse == null) {
            return;
        }

        initBrowseRecord(freequse, mRemoveBrowseRecordGruopID);
        mRemoveBrowseRecordGruopID = null;

        // Stays on the current tab when the target is not a new symbol list.
        int groupTabPosition = mViewPager.getCurrentItem(); // default 目前的group tab

        boolean changeSelectedGroup;

        if (freequse.getKind() == SymbolTree.NodeKind.SymbolList) {
            changeSelectedGroup = true;
            if (mSelectedGroup != null && mSelectedGroup.getSymbol().equalsIgnoreCase(freequse.getSymbol())) {
                changeSelectedGroup = false;
            }
            else {
                SymbolNode subGroupRoot = freequse.getNodeAtLevel(SUB_GROUP_LEVEL);
                mIsOnGroupBrowse = false;
                if (subGroupRoot != null) {
                    groupTabPosition = subGroupRoot.getParent().getChildren().indexOf(subGroupRoot);
                }
            }
            mSelectedGroup = freequse;
        }
        else {
            changeSelectedGroup = false;
        }

        String selectedGroupID = mSelectedGroup != null ? mSelectedGroup.getSymbol() : "";
        //set data
        mGroupPagerAdapter.setGroupData(freequse.getRoot(), selectedGroupID);

        mViewPager.setAdapter(mGroupPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        // Position 0 is not set on the pager, but the tab layout is still told to select it.
        if (groupTabPosition > 0) {
            mViewPager.setCurrentItem(groupTabPosition);
        }
        mSlidingTabLayout.setCurrentViewSelected(groupTabPosition);

        if (changeSelectedGroup) {

            final int position = groupTabPosition;
            // Deferred so that the pager has created the page after the adapter reset. A missing
            // page means it was not instantiated, and nothing scrolls.
            mViewPager.post(new Runnable() {

                @Override
                public void run() {
                    SubGroupView subGroupView = (SubGroupView) mViewPager
                            .findViewWithTag(SUB_GROUP_VIEW_TAG + position);
                    if (subGroupView == null) {
                        return;
                    }
                    subGroupView.scrollToSelectedGroup();
                }
            });

        }

        // The listener is called without a null check here, so it must be set before setGroups
        // finds a symbol list.
        if (freequse.getKind() == SymbolTree.NodeKind.SymbolList) {
            mGroupNavViewEventListener.onGroupSelected(freequse, false);
        }
    }

    protected void requestListFocus() {
        if (mCurrentListView != null) {
            mCurrentListView.requestFocus();
        }
    }

    /**
     * Switches to the tab holding the selected group. After the page exists, a selection below
     * level 1 is given to the page as its shown node and selected ID. The tab strip then scrolls
     * to the tab and the page scrolls to the selection.
     */
    protected void showParentGroup() {
        mRootMode = false;

        if (mSelectedGroup == null) {
            return;
        }
        SymbolNode parent = mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);
        if (parent == null) {
            return;
        }

        final int position = parent.getParent().getChildren().indexOf(parent);


        mViewPager.setCurrentItem(position); //先使用 setCurrentItem 讓 view 生起來
        mSlidingTabLayout.setCurrentViewSelected(position);

        mViewPager.post(new Runnable() {

            @Override
            public void run() {
                SubGroupView subGroupView = (SubGroupView) mViewPager
                        .findViewWithTag(SUB_GROUP_VIEW_TAG + position);
                if (subGroupView == null) {
                    return;
                }

                // Identity comparison: when the selection is itself the level-1 node, the page
                // already shows it as its root, so it is not reloaded.
                if (mSelectedGroup != mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL)) {
                    subGroupView.setSelectedGroupID(mSelectedGroup.getSymbol());
                    subGroupView.setGroups(mSelectedGroup);
                }

                mSlidingTabLayout.scrollToTab(position, 0);
                subGroupView.scrollToSelectedGroupDeferred();
            }
        });
    }

    //根目錄 模式
    public void enterRootMode() {
        mRootMode = true;

        for (int i=0 ; i<mViewPager.getChildCount() ; i++) {
            ((SubGroupView)mViewPager.getChildAt(i)).setSubGroupViewEvenListener(null);
        }
        mViewPager.setAdapter(mGroupPagerAdapter); //清除快取的view


        if (mSelectedGroup == null) {
            return;
        }
        SymbolNode parent = mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);
        if (parent == null) {
            return;
        }

        mViewPager.setCurrentItem(parent.getParent().getChildren().indexOf(parent));
    }

    public SymbolNode getSelectedGroup() {
        return mSelectedGroup;
    }

    /**
     * Looks for the ID among the siblings of the current selection and selects a match as if
     * clicked. showParentGroup runs whether or not a match was found.
     */
    public void selectGroupById(String id) {
        if (mSelectedGroup == null) {
            return;
        }

        SymbolNode currentClickNode = mSelectedGroup.getParent();
        if (currentClickNode != null) {
            SymbolNode foundGroup = currentClickNode.findChild(id);
            if (foundGroup != null) {
                // The node's index in its parent is passed where onGroupClick expects an X
                // coordinate, so the browse record saves it as that value.
                onGroupItemSelected(foundGroup, false, foundGroup.getIndexInParent(), 0);
            }
        }

        showParentGroup();
    }

    /**
     * Returns null when there is no selected symbol list with a parent. Otherwise it returns the
     * IDs of the neighbouring lists, wrapping at the ends. For siblings [L1, F, L2] with L1
     * selected, both previous and next are L2.
     */
    public Pair2<String, String> getPreviousAndNextGroupListID() {
        if (mSelectedGroup == null || mSelectedGroup.getKind() != SymbolTree.NodeKind.SymbolList || mSelectedGroup.getParent() == null) {
            return null;
        }

        List<SymbolNode> symbolNodeList = mSelectedGroup.getParent().getChildren();
        SymbolNode preList = findAdjacentSymbolGroup(symbolNodeList, mSelectedGroup.getSymbol(), false);
        SymbolNode nextList = findAdjacentSymbolGroup(symbolNodeList, mSelectedGroup.getSymbol(), true);

        String previousID = preList == null ? null : preList.getSymbol();
        String nextID = nextList == null ? null : nextList.getSymbol();
        return new Pair2<String, String>(previousID, nextID);
    }

    /**
     * Moves the selection to the next or previous sibling list, wrapping at the ends, and then
     * shows its tab. Nothing happens when no list is found.
     */
    public void selectAdjacentGroup(boolean next) {
        if (mSelectedGroup == null || mSelectedGroup.getKind() != SymbolTree.NodeKind.SymbolList || mSelectedGroup.getParent() == null) {
            return;
        }

        SymbolNode foundGroup = findAdjacentSymbolGroup(mSelectedGroup.getParent().getChildren(), mSelectedGroup.getSymbol(), next);
        if (foundGroup != null) {
            onGroupItemSelected(foundGroup, false, foundGroup.getIndexInParent(), 0);

            showParentGroup();
        }
    }

    /**
     * Renames every node in the stored tree whose code matches the old name, ignoring case, and
     * then rebuilds the pager through setGroups. This does nothing before the first setGroups.
     */
    public void renameGroup(String oldGodeName, String newCodeName) {
        if (mRootGroup != null) {
            renameGroupRecursive(mRootGroup, oldGodeName, newCodeName);
            setGroups(mRootGroup);
        }
    }

    /**
     * Depth-first over the tree. A child that is the node itself is skipped, which prevents
     * endless recursion on a self-reference.
     */
    private void renameGroupRecursive(SymbolTree group, String oldGodeName, String newCodeName) {
        if (group == null) {
            return;
        }
        if (group.getCode().equalsIgnoreCase(oldGodeName)) {
            group.setCode(newCodeName);
        }

        if (group.getChildren() == null) {
            return;
        }
        for (SymbolTree child : group.getChildren()) {
            if (child == group) {
                continue;
            }
            renameGroupRecursive(child, oldGodeName, newCodeName);
        }
    }


    // 記錄目前選中組別所在的瀏覽位置
    private void initBrowseRecord(SymbolNode groupRoot, String selectedGroupID) {

        if (groupRoot == null || DjHelper.isNullOrEmpty(selectedGroupID)) {
            return;
        }

        SymbolNode group1 = groupRoot.getRoot();
        SymbolNode selectedGroup = group1.findChild(selectedGroupID);
        if (selectedGroup == null) {
            return;
        }
        SymbolNode subGroupRoot = selectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);
        if (subGroupRoot == null) {
            return;
        }

        String subGroupRootID = subGroupRoot.getSymbol();
        SubGroupRecord record = mSubGroupBrowseGroupIDMap.get(subGroupRootID);
        if (record == null || !selectedGroupID.equalsIgnoreCase(record.mBrowseGroupID)) {
            int position = selectedGroup.getParent().getChildren().indexOf(selectedGroup);
            SubGroupRecord newRecord = new SubGroupRecord(subGroupRoot.getSymbol(), selectedGroupID, selectedGroupID, position, 0);
            mSubGroupBrowseGroupIDMap.put(subGroupRootID, newRecord);
        }
    }

    /**
     * The first pass walks forward, or backward when findNext is false. It skips nodes until the
     * symbol matches, ignoring case, and then returns the next node of list kind. If none follows,
     * or the symbol is absent, the second pass returns the first list from the start in the same
     * direction. For [L1, F, L2, L3], the next list after L3 wraps to L1. With a single list, the
     * selection itself comes back.
     */
    private SymbolNode findAdjacentSymbolGroup(List<SymbolNode> symbolNodeList, String symbol, boolean findNext) {
        SymbolNode found = null;
        boolean findClickedNode = false;
        for (int i = 0; i < symbolNodeList.size(); i++) {
            SymbolNode node = symbolNodeList.get(findNext ? i : (symbolNodeList.size() - i - 1));
            if (!findClickedNode || node.getKind() != SymbolTree.NodeKind.SymbolList) {
                if (symbol.equalsIgnoreCase(node.getSymbol())) {
                    findClickedNode = true;
                }

                continue;
            }


            found = node;
            break;
        }
        // 找不到時從頭繞回
        if (found == null) {
            for (int i = 0; i < symbolNodeList.size(); i++) {
                SymbolNode node = symbolNodeList.get(findNext ? i : (symbolNodeList.size() - i - 1));
                if (node.getKind() == SymbolTree.NodeKind.SymbolList) {
                    found = node;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Opening gives the editor the root of the locator's target tree and hides the pager.
     * INVISIBLE keeps the pager's layout space. It also turns off tab padding and registers for
     * key events so the back key reaches onKeyUp. Closing reverses each of these steps.
     */
    private void showEditFreqUse(boolean showEditFreqUse) {
        if (showEditFreqUse) {
            if (mSidebarGroupIDList != null) {
                SymbolNode group0 = mSidebarGroupIDList.getTargetRowData();

                if (group0 != null) {
                    mEditFreqUseController.setRootGroup(group0.getRoot());
                }
            }

            mViewPager.setVisibility(View.INVISIBLE);
            mSlidingTabLayout.setPadingEnabled(false);

            EventBus.register("CALLBACK_KEYEVENT", this);
        }
        else {
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setPadingEnabled(true);

            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
    }

    /**
     * Finds the "FREQACT" node from the root of the locator's target tree. It returns null if any
     * step is missing.
     */
    private SymbolNode getFreqUseGroup() {
        SymbolNode group0 = mSidebarGroupIDList.getTargetRowData();
        if (group0 != null) {

            SymbolNode root = group0.getRoot();
            if (root != null) {

                return root.findChild("FREQACT");
            }
        }
        return null;
    }

    /**
     * Called by pages and by selectGroupById and selectAdjacentGroup. The adapter's ID is updated
     * so pages built later highlight the new selection, and the current page is updated directly.
     * The record stores the clicked group as both browse and selected ID, with the two passed
     * numbers as its position values.
     */
    @Override
    public void onGroupItemSelected(SymbolNode group, boolean isMarketMove, int clickXAxisOnScreen, int clickYAxisOnScreen) {
        mSelectedGroup = group;
        mSidebarGroupIDList.setCurrentSelectedRowData(mSelectedGroup);


        mGroupPagerAdapter.setSelectedGroupID(mSelectedGroup.getSymbol());
        SubGroupView subGroupView = (SubGroupView) mViewPager
                .findViewWithTag(SUB_GROUP_VIEW_TAG + mViewPager.getCurrentItem());
        if (subGroupView != null) {
            subGroupView.updateSelectedGroup(mSelectedGroup.getSymbol());
        }

        SymbolNode subGroupRoot = mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);

        // getNodeAtLevel(SUB_GROUP_LEVEL) is used without a null check, so a clicked group must have a
        // node at that level.
        SubGroupRecord subGroupBrowseRecord = new SubGroupRecord(subGroupRoot.getSymbol(), mSelectedGroup.getSymbol(),
                mSelectedGroup.getSymbol(), clickXAxisOnScreen, clickYAxisOnScreen);
        saveBrowseRecord(subGroupBrowseRecord);

        if (mGroupNavViewEventListener != null) {
            mGroupNavViewEventListener.onGroupSelected(group, isMarketMove);
        }
    }

    /**
     * Only the frequently-used edit action is handled here. Any other action goes to the listener,
     * and is dropped if none is set.
     */
    @Override
    public void onActionClicked(QuoteEditAction action) {
        if (action == QuoteEditAction.EditFreqUse) {
            showEditFreqUse(true);
        }
        else if (mGroupNavViewEventListener != null) {
            mGroupNavViewEventListener.onAction(action);
        }
    }


    /**
     * A page moved to another node. The tab's record now browses that node but keeps its earlier
     * selected ID, or "" if it has none, so the highlighted group survives browsing. Nothing is
     * saved when the node has no level-1 ancestor.
     */
    @Override
    public void onGroupChanged(SymbolNode groupRoot, int clickXAxisOnScreen, int clickYAxisOnScreen) {
        mIsOnGroupBrowse = true;

        SymbolNode subGroupRoot = groupRoot.getNodeAtLevel(SUB_GROUP_LEVEL);

        if (subGroupRoot != null) {
            SubGroupRecord recordFromMap = mSubGroupBrowseGroupIDMap.get(subGroupRoot.getSymbol());
            String selectedID = recordFromMap != null ? recordFromMap.mSelectedID : "";

            SubGroupRecord subGroupBrowseRecord = new SubGroupRecord(subGroupRoot.getSymbol(), groupRoot.getSymbol(),
                    selectedID, clickXAxisOnScreen, clickYAxisOnScreen);
            saveBrowseRecord(subGroupBrowseRecord);
        }
    }

    /**
     * Hands the preference key, the whole map and the new record to BrowseRecordStore.
     */
    private void saveBrowseRecord(SubGroupRecord subGroupBrowseRecord) {
        BrowseRecordStore.saveBrowseRecord(mPreferenceKey, mSubGroupBrowseGroupIDMap, subGroupBrowseRecord);
    }

    /**
     * The editor changed the frequently-used list. If that tab's page currently exists, the
     * FREQACT node's children are replaced in place, and every other holder of the tree sees the
     * change. The page is then refreshed. When the page is not instantiated, the tree is left
     * unchanged.
     */
    @Override
    public void onGroupsChanged(List<SymbolNode> freeQueUseSymbolNodes) {

        SymbolNode freeQueRoot = getFreqUseGroup();

        int position = 0;

        if (freeQueRoot != null && freeQueRoot.getParent() != null) {
            position = freeQueRoot.getParent().getChildren().indexOf(freeQueRoot);
        }
        else {
            return;
        }

        SubGroupView subGroupView = (SubGroupView) mViewPager.findViewWithTag(SUB_GROUP_VIEW_TAG + position);
        if (subGroupView != null) {
            freeQueRoot.getChildren().clear();
            freeQueRoot.getChildren().addAll(freeQueUseSymbolNodes);

            subGroupView.setGroups(freeQueRoot);
        }
    }

    @Override
    public void onClosed() {
        showEditFreqUse(false);
    }

    @Override
    public void onNotificationClick() {
        // The editor has closed itself before this call; the content comes back as on a close.
        showEditFreqUse(false);
    }

    /**
     * One page per child of the root node. Each page is built fresh in instantiateItem and
     * returned as its own key, so isViewFromObject compares by identity.
     */
    class GroupPagerAdapter extends PagerAdapter {

        protected SymbolNode mRootRowData;
        protected String mSelectedGroupID;

        /**
         * No notify call is made here. setGroups re-sets the adapter on the pager afterwards, and
         * that reloads the pages.
         */
        public void setGroupData(SymbolNode rowData,String selectedGroupID) {
            mRootRowData = rowData;
            mSelectedGroupID = selectedGroupID;
        }

        /**
         * Affects only pages instantiated later. The visible page is updated separately in
         * onGroupItemSelected.
         */
        public void setSelectedGroupID(String selectedGroupID) {
            mSelectedGroupID = selectedGroupID;
        }

        @Override
        public int getCount() {
            if (mRootRowData != null) {
                return mRootRowData.getChildren().size();
            }

            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        /**
         * The child's code becomes the tab title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (mRootRowData != null) {
                return mRootRowData.getChildren().get(position).getCode();
            }
            return super.getPageTitle(position);
        }

        /**
         * A saved record for the page's root supplies the selected ID and a browse node looked up
         * within that root. Otherwise the adapter's selected ID is used. In root mode with a
         * selection, only the selection's page shows its root. Without a selection, every page
         * does.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubGroupView subGroupView = new SubGroupView(mContext);
            subGroupView.setTag(SUB_GROUP_VIEW_TAG + position);
            subGroupView.setSubGroupViewEvenListener(GroupNavigationView.this);

            SymbolNode currentRootData = mRootRowData.getChildren().get(position);

            SubGroupRecord subGroupRecord = mSubGroupBrowseGroupIDMap.get(currentRootData.getSymbol());
            boolean gotBrowseNode = false;
            SymbolNode foundBrowseGroup = null;
            if (subGroupRecord != null) {
                if (!DjHelper.isNullOrEmpty(subGroupRecord.mBrowseGroupID)) {
                    foundBrowseGroup = currentRootData.findChild(subGroupRecord.mBrowseGroupID);
                    gotBrowseNode = true;
                }

                subGroupView.setSelectedGroupID(subGroupRecord.mSelectedID);
            }
            else {
                subGroupView.setSelectedGroupID(mSelectedGroupID);
            }


            //root mode 只有選中組別所在的頁面顯示根目錄
            boolean currentInRootMode = mRootMode;
            if (mSelectedGroup != null && mRootMode) {
                SymbolNode groupRoot = mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);
                currentInRootMode = groupRoot != null && groupRoot.getSymbol().equalsIgnoreCase(currentRootData.getSymbol());
            }

            // The page shows the browse node only when it was found and the page is not in root
            // mode. Otherwise it shows the page root and clears gotBrowseNode, so a stale browse
            // ID falls back to scrolling to the selection.
            if (foundBrowseGroup != null && !currentInRootMode) {
                subGroupView.setGroups(foundBrowseGroup);
            }
            else {
                subGroupView.setGroups(currentRootData);
                gotBrowseNode = false;
            }
            // A restored browse node reuses the saved list position. A root page instead scrolls
            // to the selected group once laid out.
            if (gotBrowseNode) {
                subGroupView.restoreListPosition(subGroupRecord.mFirstVisibleItem, subGroupRecord.mTopXOffset);
            }
            else {
                subGroupView.scrollToSelectedGroupDeferred();
            }
            container.addView(subGroupView);


            return subGroupView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the page on screen so requestListFocus focuses the right list.
            mCurrentListView = (View) object;

        }

        /**
         * Listeners are cleared before the page is removed, so a destroyed page sends no more
         * callbacks here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((SubGroupView) object).clearEventListener();
            container.removeView((View) object);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key closes the editor through its controller. Every key-up, back or not, is
     * reported as handled.
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {

        if(keycode == KeyEvent.KEYCODE_BACK) {
            mEditFreqUseController.show(false);

        }

        return true;
    }

    // Group選取的callback
    public interface GroupNavViewEventListener {
        /**
         * isMarketMove is false for selections from setGroups, selectGroupById and
         * selectAdjacentGroup. For page clicks it carries the page's value.
         */
        void onGroupSelected(SymbolNode selectedGroup, boolean isMarketMove);
        void onAction(QuoteEditAction action);
        /**
         * Called only from onSidebarCloseRequested, after the soft keyboard has been asked to
         * hide.
         */
        void onCloseSideBar();
    }

    /**
     * Without a listener nothing happens, and the keyboard is not hidden either.
     */
    public void onSidebarCloseRequested() {
        if(mGroupNavViewEventListener != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // hideSoftInputFromWindow hides the keyboard if shown and leaves it hidden
                // otherwise.
                imm.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            mGroupNavViewEventListener.onCloseSideBar();
        }
    }


}
