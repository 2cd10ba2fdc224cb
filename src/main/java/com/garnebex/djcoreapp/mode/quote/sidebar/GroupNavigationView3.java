/*
 * Drives a tabbed group sidebar whose pager adapter creates one SubGroupView2 page per child of
 * the tree root. Each page is tagged with its position, so other methods can find the live page by
 * tag. setGroups rebuilds the pages and moves to the tab of the selected list. The page callbacks
 * update mSelectedGroup and a browse record per tab, which is also persisted once a preference key
 * is set. Edit mode puts the frequent-group editor in place of the pages and takes key events
 * until it closes; hiding the sidebar, or a hide animation ending, asks the presenter to send its
 * waiting notification.
 */
package com.garnebex.djcoreapp.mode.quote.sidebar;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.BrowseRecordStore;
import com.garnebex.djcoreview.view.quote.EditFreqUseController;
import com.garnebex.djcoreview.view.quote.EditFreqUseView;
import com.garnebex.djcoreview.view.quote.NonScrollableViewPager;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecordList;
import com.garnebex.djcoreview.widget.SlidingTabLayout;

import java.util.HashMap;
import java.util.List;

/**
 * The group sidebar of the quote modes: one tab per top group, each page a SubGroupView2. The
 * groups come from a SidebarPresenterInterface; a selected list goes to the
 * OnGroupSelectedListener, edit actions go back to the presenter.
 */
public class GroupNavigationView3 extends RelativeLayout implements SidebarView, KeyEventListener,
        Animator.AnimatorListener, EditFreqUseController.EditFreqUseListener, SubGroupView2.SubGroupViewListener {

    /**
     * Page tags are this prefix plus the page position, for example "SubGroupView2" for the third
     * page; findViewWithTag returns null for a page the pager has not created.
     */
    protected static final String SUB_GROUP_VIEW_TAG = "SubGroupView";
    /** The level of the tab roots below the root. */
    protected static final int SUB_GROUP_LEVEL = 1;

    /**
     * Called by setGroups with false when a list is passed, and by onGroupItemSelected with the
     * page's flag.
     */
    public interface OnGroupSelectedListener {
        /**
         * @param isClick true when the user picked the group, false when it was selected by the
         *                presenter or by code
         */
        void onGroupSelected(SymbolNode group, boolean isClick);
    }

    protected Context mContext;
    protected SlidingTabLayout mSlidingTabLayout;
    protected NonScrollableViewPager mViewPager;
    protected GroupPagerAdapter mGroupPagerAdapter;
    /**
     * Listens only while the sidebar is visible; see setSidebarVisible.
     */
    protected SoftKeyboardHelper mKeyboardStateWatcher;
    /**
     * The page expanded for the keyboard, kept so onKeyboardHidden shrinks that same page even if
     * the current tab changed meanwhile.
     */
    protected SubGroupView2 mResizedSubGroupView;
    protected EditFreqUseController mEditFreqUseController;
    protected SidebarPresenterInterface mPresenter;
    protected OnGroupSelectedListener mGroupNavViewEventListener;
    /**
     * One browse record per tab root symbol: loaded in setBrowsePositionPreferenceKey, replaced by
     * each page callback, read when a page is instantiated.
     */
    protected HashMap<String, SubGroupRecord> mSubGroupBrowseGroupIDMap = new HashMap<>();
    /**
     * Null until setBrowsePositionPreferenceKey runs; until then records live in memory only.
     */
    protected String mPreferenceKey;
    /**
     * The pager's primary page, set in setPrimaryItem and focused in onSidebarShown.
     */
    protected View mCurrentListView;
    /** The selected list; updated by setGroups and by the user's choice. */
    protected SymbolNode mSelectedGroup;
    /** In root mode the page of the selected group shows its tab root instead of the browsed group. */
    protected boolean mRootMode;
    /**
     * Set only by setSidebarVisible; onAnimationEnd reads it to tell a hide from a show.
     */
    protected boolean mSidebarShown;

    /**
     * Every constructor runs the same init.
     */
    public GroupNavigationView3(Context context) {
        super(context);
        init(context);
    }

    public GroupNavigationView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupNavigationView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated first so initViews can find its views; initComponents then fills in
     * what a subclass's initViews may have left unset.
     */
    private void init(Context context) {
        mContext = context;
        inflateLayout();
        initViews();
        initComponents();
    }

    protected void inflateLayout() {
        LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_quote_sidebar, this);
    }

    protected void initViews() {
        mSlidingTabLayout = (SlidingTabLayout) findViewById(ResourceIds.IdRes.id_quote_sidebar_tabs);
        mViewPager = (NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sidebar_view_pager);
        // Tab views are inflated from this layout, with their title text in the given view id.
        mSlidingTabLayout.setTabViewIds(ResourceIds.LayoutIds.layout_sidebar_gruop_title, ResourceIds.IdRes.id_sidebar_title_text);

        EditFreqUseView editFreqUse = (EditFreqUseView) findViewById(ResourceIds.IdRes.id_quote_sub_group_edit_frequse_view);
        mEditFreqUseController = new EditFreqUseController();
        mEditFreqUseController.setView(editFreqUse);
        mEditFreqUseController.setListener(this);

        mGroupPagerAdapter = new GroupPagerAdapter();
        mViewPager.setAdapter(mGroupPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        mKeyboardStateWatcher = new SoftKeyboardHelper(this, new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                // Only the page at the current position is expanded, by the height the watcher
                // reports.
                SubGroupView2 groupView = (SubGroupView2) mViewPager.findViewWithTag(SUB_GROUP_VIEW_TAG + mViewPager.getCurrentItem());
                if (groupView != null) {
                    mResizedSubGroupView = groupView;
                    groupView.setExpanded(true, mKeyboardStateWatcher.getKeyboardHeight());
                }
            }

            @Override
            public void onKeyboardHidden() {
                // Null when no page was expanded, for example because the current page had not
                // been created when the keyboard showed.
                if (mResizedSubGroupView != null) {
                    mResizedSubGroupView.setExpanded(false, 0);
                    mResizedSubGroupView = null;
                }
            }
        });
    }

    /**
     * Runs after initViews: a layout without the frequent-group editor still gets a controller, so
     * the symbol service and the edit mode work with every layout.
     */
    protected void initComponents() {
        if (mEditFreqUseController == null) {
            mEditFreqUseController = new EditFreqUseController();
            mEditFreqUseController.setListener(this);
        }
        // Sets the adapter only when an overridden initViews left the pager without one.
        if (mViewPager.getAdapter() == null && mGroupPagerAdapter != null) {
            mViewPager.setAdapter(mGroupPagerAdapter);
        }
    }

    /**
     * Page factory used by the adapter; subclasses can return their own SubGroupView2 type.
     */
    protected SubGroupView2 createSubGroupView() {
        return new SubGroupView2(mContext);
    }

    @Override
    public void setPresenter(SidebarPresenterInterface presenter) {
        mPresenter = presenter;
    }

    public void setGroupNavViewEventListener(OnGroupSelectedListener listener) {
        mGroupNavViewEventListener = listener;
    }

    public void setISymbolService(DataManager dataManager) {
        // The controller exists for every layout after initComponents, so this reaches the editor
        // unless a subclass clears it.
        if (mEditFreqUseController != null) {
            mEditFreqUseController.setSymbolService(dataManager);
        }
    }

    /**
     * Loads the pages browsed last under this key and keeps them under it from now on.
     */
    public void setBrowsePositionPreferenceKey(String key) {
        mPreferenceKey = key;
        SubGroupRecordList recordList = BrowseRecordStore.loadBrowseRecord(key);
        if (recordList != null && recordList.mSubGroupRecords != null) {
            for (SubGroupRecord record : recordList.mSubGroupRecords) {
                // Records with an empty root id or browse id are dropped, since pages look records
                // up by root symbol and open the browse id.
                if (!DjHelper.isNullOrEmpty(record.mSubGroupRootID) && !DjHelper.isNullOrEmpty(record.mBrowseGroupID)) {
                    mSubGroupBrowseGroupIDMap.put(record.mSubGroupRootID, record);
                }
            }
        }
        // The key is registered with the store even when no record was loaded for it.
        BrowseRecordStore.addBrowseRecordKey(key);
    }

    @Override
    public void setGroups(SymbolNode rootGroups) {
        // A null tree leaves the pages as they are.
        if (rootGroups == null) {
            return;
        }
        // Starts from the current tab, so a tree that is not a list keeps the tab the user is on.
        int tabPosition = mViewPager.getCurrentItem();
        boolean isList = rootGroups.getKind() == SymbolTree.NodeKind.SymbolList;
        if (isList) {
            // For a list, its ancestor at level 1 decides the tab: a list under the third child of
            // the root gives position 2.
            SymbolNode tabRoot = rootGroups.getNodeAtLevel(SUB_GROUP_LEVEL);
            if (tabRoot != null && tabRoot.getParent() != null) {
                tabPosition = tabRoot.getParent().getChildren().indexOf(tabRoot);
            }
            // A non-list argument leaves mSelectedGroup as it was, so the earlier selection's
            // symbol still marks the page.
            mSelectedGroup = rootGroups;
        }
        // Empty id when nothing has been selected yet.
        String selectedGroupID = mSelectedGroup != null ? mSelectedGroup.getSymbol() : "";
        // The adapter always gets the root of the tree, whatever node was passed.
        mGroupPagerAdapter.setGroupData(rootGroups.getRoot(), selectedGroupID);

        // Setting the adapter again rebuilds the pages with the new data.
        mViewPager.setAdapter(mGroupPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Only positions from 1 to count minus one are applied; for 0, -1 from indexOf or an index
        // past the new count, the pager keeps the item it has after setAdapter.
        if (tabPosition > 0 && tabPosition < mGroupPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(tabPosition);
        }
        // Re-syncs the tab highlight with the pager in every case.
        mSlidingTabLayout.setCurrentViewSelected(mViewPager.getCurrentItem());

        // Listeners hear only of list selections here, always with isClick false.
        if (isList && mGroupNavViewEventListener != null) {
            mGroupNavViewEventListener.onGroupSelected(rootGroups, false);
        }
    }

    @Override
    public SymbolNode getSelectedGroup() {
        return mSelectedGroup;
    }

    @Override
    public void selectGroup(String groupId) {
        // The search starts from the parent of the current selection; with no selection or no
        // parent the call does nothing, not even bringing the page forward.
        if (mSelectedGroup == null || mSelectedGroup.getParent() == null) {
            return;
        }
        SymbolNode found = mSelectedGroup.getParent().findChild(groupId);
        if (found != null) {
            // Takes the same path as a pick on a page, so the browse record and the listener are
            // updated, with isClick false.
            onGroupItemSelected(found, false, 0, 0);
        }
        // Brings the selected group's tab forward whether or not the id was found.
        onSidebarShown();
    }

    @Override
    public void setSelectedSymbol(String groupId) {
        // The adapter keeps the id for pages created later; only the current page, if it exists,
        // is updated now.
        mGroupPagerAdapter.setSelectedGroupID(groupId);
        SubGroupView2 subGroupView = (SubGroupView2) mViewPager.findViewWithTag(SUB_GROUP_VIEW_TAG + mViewPager.getCurrentItem());
        if (subGroupView != null) {
            subGroupView.updateSelectedGroup(groupId);
        }
    }

    @Override
    public void setSidebarVisible(boolean visible) {
        mSidebarShown = visible;
        // The keyboard watcher runs only while the sidebar is shown.
        mKeyboardStateWatcher.setListening(visible);
        if (visible) {
            onSidebarShown();
        } else if (mPresenter != null) {
            // On hide the presenter sends any waiting notification; onAnimationEnd does the same
            // when a hide animation ends.
            mPresenter.firePendingNotify();
        }
    }

    /**
     * Shown after setSidebarVisible(true), or while the view itself is on screen (subclasses that
     * track their own state do not call the base setSidebarVisible).
     */
    @Override
    public boolean isSidebarVisible() {
        return mSidebarShown || isShown();
    }

    /**
     * Leaves root mode and brings forward the page of the selected group.
     */
    protected void onSidebarShown() {
        // Root mode is reset before the early returns, so it is left even when nothing is
        // selected.
        mRootMode = false;
        if (mSelectedGroup == null) {
            return;
        }
        SymbolNode tabRoot = mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL);
        if (tabRoot == null || tabRoot.getParent() == null) {
            return;
        }
        // The index among the tab root's siblings is the page position, since the pages are the
        // children of the root.
        int position = tabRoot.getParent().getChildren().indexOf(tabRoot);
        mViewPager.setCurrentItem(position);
        mSlidingTabLayout.setCurrentViewSelected(position);
        if (mCurrentListView != null) {
            mCurrentListView.requestFocus();
        }
    }

    /**
     * Shows the frequent-group editor in place of the pages, or the pages again.
     */
    protected void setEditMode(boolean visible) {
        if (visible) {
            if (mPresenter != null && mPresenter.getGroups() != null) {
                // The editor gets the root of whatever node the presenter currently returns.
                mEditFreqUseController.setRootGroup(mPresenter.getGroups().getRoot());
            }
            mViewPager.setVisibility(View.INVISIBLE);
            mSlidingTabLayout.setPadingEnabled(false);
            // Registering lets onKeyUp take keys while the editor is open; the other branch
            // unregisters.
            EventBus.register("CALLBACK_KEYEVENT", this);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setPadingEnabled(true);
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
    }

    /**
     * Rebuilds the page at this position from its tab root.
     */
    protected void refreshSubGroupView(int position) {
        // Does nothing when that page has not been created or the position has no tab root.
        SubGroupView2 subGroupView = (SubGroupView2) mViewPager.findViewWithTag(SUB_GROUP_VIEW_TAG + position);
        SymbolNode tabRoot = mGroupPagerAdapter.getTabRoot(position);
        if (subGroupView != null && tabRoot != null) {
            subGroupView.setGroups(tabRoot);
        }
    }

    @Override
    public void onGroupItemSelected(SymbolNode group, boolean canScrollableToGroup, int firstVisible, int scrollOffset) {
        // The picked group becomes the selection before the listener is told, so getSelectedGroup
        // already returns it there.
        mSelectedGroup = group;
        setSelectedSymbol(group.getSymbol());
        SymbolNode tabRoot = group.getNodeAtLevel(SUB_GROUP_LEVEL);
        // A group with no level-1 ancestor is selected but not recorded.
        if (tabRoot != null) {
            // Stores the picked group as both the browsed and the selected id, with the scroll
            // position, so the tab reopens at it.
            saveBrowseRecord(new SubGroupRecord(tabRoot.getSymbol(), group.getSymbol(), group.getSymbol(), firstVisible, scrollOffset));
        }
        if (mGroupNavViewEventListener != null) {
            mGroupNavViewEventListener.onGroupSelected(group, canScrollableToGroup);
        }
    }

    @Override
    public void onGroupChanged(SymbolNode group, int firstVisible, int scrollOffset) {
        // Records that the page now browses this group; the selected id from the tab's earlier
        // record is kept, or left empty when the tab has none.
        SymbolNode tabRoot = group.getNodeAtLevel(SUB_GROUP_LEVEL);
        if (tabRoot == null) {
            return;
        }
        SubGroupRecord old = mSubGroupBrowseGroupIDMap.get(tabRoot.getSymbol());
        String selectedID = old != null ? old.mSelectedID : "";
        saveBrowseRecord(new SubGroupRecord(tabRoot.getSymbol(), group.getSymbol(), selectedID, firstVisible, scrollOffset));
    }

    @Override
    public void onViewEvent(QuoteEditAction action) {
        // Only the frequent-group edit is handled here; every other action goes to the presenter
        // and is dropped when there is none.
        if (action == QuoteEditAction.EditFreqUse) {
            setEditMode(true);
        } else if (mPresenter != null) {
            mPresenter.handleEvent(action);
        }
    }

    private void saveBrowseRecord(SubGroupRecord record) {
        // The map holds one record per tab root, so a new record replaces that tab's old one.
        mSubGroupBrowseGroupIDMap.put(record.mSubGroupRootID, record);
        if (mPreferenceKey != null) {
            BrowseRecordStore.saveBrowseRecord(mPreferenceKey, mSubGroupBrowseGroupIDMap, record);
        }
    }

    @Override
    public void onGroupsChanged(List<SymbolNode> groups) {
        if (mSelectedGroup == null) {
            return;
        }
        // Finds the frequent-use group under the root of the current selection and replaces its
        // children in place with the edited list.
        SymbolNode freqGroup = mSelectedGroup.getRoot().findChild("FREQACT");
        if (freqGroup == null || freqGroup.getParent() == null) {
            return;
        }
        freqGroup.getChildren().clear();
        freqGroup.getChildren().addAll(groups);
        // Its index among its siblings is its page position, used to refresh that page if it has
        // been created.
        int position = freqGroup.getParent().getChildren().indexOf(freqGroup);
        SubGroupView2 subGroupView = (SubGroupView2) mViewPager.findViewWithTag(SUB_GROUP_VIEW_TAG + position);
        if (subGroupView != null) {
            subGroupView.setGroups(freqGroup);
        }
    }

    @Override
    public void onClosed() {
        // Closing the editor shows the pages again and stops the key handling.
        setEditMode(false);
    }

    @Override
    public void onNotificationClick() {
        // Same as onClosed: the editor is left and the pages shown.
        setEditMode(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are never consumed.
        return false;
    }

    /**
     * While the editor is open every key-up is taken; back closes the editor.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mEditFreqUseController.show(false);
        }
        return true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * A hide animation that has ended lets the presenter send what waited for the sidebar to
     * close.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // A show animation ends with mSidebarShown true and sends nothing.
        if (!mSidebarShown && mPresenter != null) {
            mPresenter.firePendingNotify();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * One page per child of the root; each page opens at the group browsed last under that tab,
     * or at the tab root.
     */
    public class GroupPagerAdapter extends PagerAdapter {

        /**
         * Root of the whole tree; its children are the tab roots, one per page.
         */
        protected SymbolNode mRootRowData;
        /**
         * Selection id for pages whose tab has no browse record.
         */
        protected String mSelectedGroupID;

        public void setGroupData(SymbolNode rootRowData, String selectedGroupID) {
            mRootRowData = rootRowData;
            mSelectedGroupID = selectedGroupID;
        }

        public void setSelectedGroupID(String selectedGroupID) {
            mSelectedGroupID = selectedGroupID;
        }

        SymbolNode getTabRoot(int position) {
            // A missing tree or an out-of-range position gives null.
            if (mRootRowData == null || position < 0 || position >= getCount()) {
                return null;
            }
            return mRootRowData.getChildren().get(position);
        }

        @Override
        public int getCount() {
            return mRootRowData != null && mRootRowData.getChildren() != null ? mRootRowData.getChildren().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SymbolNode tabRoot = getTabRoot(position);
            // The tab title is the tab root's code.
            return tabRoot != null ? tabRoot.getCode() : super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubGroupView2 subGroupView = createSubGroupView();
            subGroupView.setTag(SUB_GROUP_VIEW_TAG + position);
            subGroupView.setSubGroupViewEvenListener(GroupNavigationView3.this);
            SymbolNode tabRoot = getTabRoot(position);

            // A record for this tab reopens the page at its browsed group, if that group is still
            // found under the tab root, and restores its selected id even when the browse id is
            // empty.
            SubGroupRecord record = mSubGroupBrowseGroupIDMap.get(tabRoot.getSymbol());
            SymbolNode browsed = null;
            if (record != null) {
                if (!DjHelper.isNullOrEmpty(record.mBrowseGroupID)) {
                    browsed = tabRoot.findChild(record.mBrowseGroupID);
                }
                subGroupView.setSelectedGroupID(record.mSelectedID);
            } else {
                subGroupView.setSelectedGroupID(mSelectedGroupID);
            }
            // In root mode only the tab holding the selected group falls back to its tab root;
            // other tabs still open at their browsed group. Symbols are compared ignoring case.
            boolean showRoot = mRootMode && mSelectedGroup != null
                    && mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL) != null
                    && mSelectedGroup.getNodeAtLevel(SUB_GROUP_LEVEL).getSymbol().equalsIgnoreCase(tabRoot.getSymbol());
            // Falls back to the tab root when there is no record or the browsed group is no longer
            // found.
            subGroupView.setGroups(browsed != null && !showRoot ? browsed : tabRoot);
            container.addView(subGroupView);
            return subGroupView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the primary page so onSidebarShown can focus it.
            mCurrentListView = (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((SubGroupView2) object).clearEventListener();
            // The page's listener is cleared before the page is removed from the container.
            container.removeView((View) object);
        }
    }
}
