/*
 * Shows one tab of the group sidebar as a stack of ListViews in a pager, one page for each level
 * of the tree that has children, and moves between them in code. setGroups rebuilds the whole
 * stack from the tab root down to a given node. Tapping a group pushes a page, reusing a deeper
 * ListView if one exists, and the header click pops one page. The current node
 * mCurrentGroupRowData and the selected id mSelectedGroupID drive the title, the header
 * visibility, the search hint and the highlight in every adapter. The nested SubGroupPresenter
 * decides the rules, ListPagerAdapter serves mListViews to the pager, and the listener hears about
 * level changes, scroll stops, selections and edit actions.
 */
package com.garnebex.djcoreapp.mode.quote.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.NonScrollableViewPager;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of the group sidebar: the groups under one tab, drilled into level by level, one list
 * per level in a pager. Tapping a group goes one level deeper, tapping a list selects it, tapping
 * the header goes one level back.
 */
public class SubGroupView2 extends LinearLayout {

    /**
     * Every callback is guarded by a null check, so a view with no listener, or one cleared by
     * clearEventListener, simply stops reporting.
     */
    public interface SubGroupViewListener {

        /**
         * Fired when the shown level changes (back through the header or into a group) and when a
         * page stops scrolling; firstVisible and scrollOffset describe that page's scroll position
         * as computed by getScrollOffset.
         */
        void onGroupChanged(SymbolNode node, int firstVisible, int scrollOffset);

        /**
         * Fired when a node that is not a SymbolGroup is tapped; this class always passes true for
         * canScrollableToGroup, and the position values are those of the current page.
         */
        void onGroupItemSelected(SymbolNode node, boolean canScrollableToGroup, int firstVisible, int scrollOffset);

        /** The user asked for an edit action of the group shown (edit portfolio, accounts, ...). */
        void onViewEvent(QuoteEditAction action);
    }

    protected Context mContext;
    /**
     * Pages in pager order, so an index here is a pager position. Going back does not remove
     * deeper pages; they stay so that ensureListViewAt can reuse them, which means the list can be
     * longer than the current depth.
     */
    protected LinkedList<ListView> mListViews = new LinkedList<>();
    /**
     * Reads mListViews directly, so any change to that list must be followed by
     * notifyDataSetChanged or setAdapter before the pager sees it.
     */
    protected ListPagerAdapter mPagerAdapter = new ListPagerAdapter();
    protected NonScrollableViewPager mViewPager;
    protected FieldTextView mTitleTextView;
    protected TextView mActionTextView;
    protected LinearLayout mTopLayout;
    protected LinearLayout mSearchContainer;
    protected ClearableEditText mSearchEditTextView;
    protected LinearLayout mActionContainer;
    protected XImageView mActionIcon;

    /** The group whose children the current page lists. */
    protected SymbolNode mCurrentGroupRowData;
    /**
     * Id of the selected symbol list. New pages take it in createListView, reused pages in
     * ensureListViewAt, so the highlight follows the user between levels.
     */
    protected String mSelectedGroupID;
    protected SubGroupViewListener mSubGroupViewEvenListener;
    /**
     * Built at the end of initViews through createPresenter, so it exists before setGroups or any
     * click can use it.
     */
    protected SubGroupPresenter mPresenter;
    /**
     * Remembered so that later updateSearchHint calls keep the box hidden even where the presenter
     * would offer a search.
     */
    protected boolean mEnableSearchView = true;
    /**
     * Likewise keeps the action hidden in setActionDescription once it has been turned off.
     */
    protected boolean mEnableActionView = true;

    public SubGroupView2(Context context) {
        this(context, null);
    }

    public SubGroupView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubGroupView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The layout must be inflated before initViews, which looks up its children by id.
        inflateLayout();
        initViews();
    }

    protected void inflateLayout() {
        // Inflates with this as the root, so the layout's children are attached directly to this
        // LinearLayout.
        LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_sub_group_view, this);
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        mSearchContainer = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_container);
        mSearchEditTextView = (ClearableEditText) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_edittext);
        mViewPager = (NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sub_group_viewpager);
        mTitleTextView = (FieldTextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_title);
        mActionTextView = (TextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_action);
        mTopLayout = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_top_layout);
        mActionIcon = (XImageView) findViewById(ResourceIds.IdRes.quote_sub_group_action_icon);
        mActionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.quote_sub_group_action_container);
        mTitleTextView.setField(new MultipleLineTextField());

        // Pops one level. For example, on page 2 showing group G, index becomes 1, the current
        // node becomes G's parent, page 1 re-highlights the selection and the pager moves back;
        // the page for G stays in mListViews. On page 0 nothing moves and only the header
        // visibility is refreshed.
        mTopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shown before the first setGroups.
                if (mCurrentGroupRowData == null) {
                    return;
                }
                int index = mViewPager.getCurrentItem();
                if (index > 0) {
                    index--;
                    mCurrentGroupRowData = mCurrentGroupRowData.getParent();
                    mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
                    ListView listView = mListViews.get(index);
                    ((NavigationAdapter) listView.getAdapter()).selectGroup(mSelectedGroupID);
                    mViewPager.setCurrentItem(index);
                    notifyGroupChanged(mCurrentGroupRowData, listView);
                    updateSearchHint(mCurrentGroupRowData);
                }
                updateTopLayoutVisibility();
            }
        });
        // Asks the listener to highlight the current group, identified by its remark.
        mActionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentGroupRowData != null && mSubGroupViewEvenListener != null) {
                    mSubGroupViewEvenListener.onViewEvent(QuoteEditAction.highlightGroup(mCurrentGroupRowData.getRemark()));
                }
            }
        });
        // Filters only the page shown; the other pages keep whatever keyword their adapters
        // already had.
        mSearchEditTextView.setOnEditTextChangedListener(new ClearableEditText.OnEditTextChangedListener() {
            @Override
            public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
                ListView listView = getCurrentListView();
                if (listView == null) {
                    return;
                }
                NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.setSearchKeyword(s.toString());
                    adapter.applySearchFilter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mPresenter = createPresenter();
    }

    /**
     * Hook for subclasses that need other page rules.
     */
    protected SubGroupPresenter createPresenter() {
        return new SubGroupPresenter();
    }

    /**
     * Hook for subclasses; every page, new or reused, is filled through the adapter this returns.
     */
    protected NavigationAdapter createAdapter() {
        return new NavigationAdapter(mContext);
    }

    public void setSubGroupViewEvenListener(SubGroupViewListener listener) {
        mSubGroupViewEvenListener = listener;
    }

    /**
     * Reaches only pages created or reused later; updateSelectedGroup also re-marks the existing
     * pages.
     */
    public void setSelectedGroupID(String selectedGroupID) {
        mSelectedGroupID = selectedGroupID;
    }

    /**
     * Applies at once, and through mEnableSearchView also to every later hint update.
     */
    public void setSearchViewVisibility(boolean isVisible) {
        mEnableSearchView = isVisible;
        mSearchContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies at once, and through mEnableActionView also to the next setGroups.
     */
    public void setActionTextViewVisibility(boolean isVisible) {
        mEnableActionView = isVisible;
        mActionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the pages from the tab root down to groups; a symbol list given here is the selected
     * one and its parent's page is shown.
     */
    public void setGroups(SymbolNode groups) {
        // A null tree leaves the pages shown unchanged.
        if (groups == null) {
            return;
        }
        mListViews.clear();
        // Example: root > tab A > group B > list L, where L has no children. setGroups(L) gives
        // the pages [A, B], the current node B and the selected id of L, and the pager then moves
        // to the last page, which is B.
        for (SymbolNode pageNode : mPresenter.buildPages(groups)) {
            mListViews.add(createListView(pageNode));
        }
        if (groups.getKind() == SymbolTree.NodeKind.SymbolList && groups.getParent() != null) {
            mCurrentGroupRowData = groups.getParent();
            mSelectedGroupID = groups.getSymbol();
        } else {
            mCurrentGroupRowData = groups;
        }
        mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
        // The node at level 1 is passed as the tab root whose remark decides the edit action.
        setActionDescription(groups.getNodeAtLevel(1));
        updateTopLayoutVisibility();
        updateSearchHint(mCurrentGroupRowData);

        // The adapter is set again so that the pager re-reads the rebuilt mListViews.
        mViewPager.setAdapter(mPagerAdapter);
        if (mListViews.size() > 1) {
            mViewPager.setCurrentItem(mListViews.size() - 1);
        }
    }

    /**
     * Marks the group on every page.
     */
    public void updateSelectedGroup(String groupID) {
        // Stored as well as applied, so pages created later get the same highlight.
        mSelectedGroupID = groupID;
        for (ListView listView : mListViews) {
            NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.selectGroup(groupID);
            }
        }
    }

    /**
     * Makes room for the soft keyboard: the pager gets a bottom padding of the keyboard height
     * while expanded.
     */
    public void setExpanded(boolean expanded, int maxFooterHeightPixels) {
        // Only the bottom padding changes; the other three are kept.
        mViewPager.setPadding(mViewPager.getPaddingLeft(), mViewPager.getPaddingTop(),
                mViewPager.getPaddingRight(), expanded ? maxFooterHeightPixels : 0);
    }

    public void clearEventListener() {
        mSubGroupViewEvenListener = null;
    }

    /**
     * Null when the pager position has no page, for example while mListViews is still empty.
     */
    protected ListView getCurrentListView() {
        int index = mViewPager.getCurrentItem();
        if (index < mListViews.size()) {
            return mListViews.get(index);
        }
        return null;
    }

    /**
     * Shows the search box only where the presenter allows it; the hint is set only while the box
     * is empty, so typed text is kept.
     */
    protected void updateSearchHint(SymbolNode node) {
        // A hint of 0 means this level has no search, so the box is hidden and its hint cleared.
        int hintRes = mEnableSearchView ? mPresenter.getSearchHint(node) : 0;
        mSearchContainer.setVisibility(hintRes != 0 ? View.VISIBLE : View.GONE);
        if (hintRes == 0) {
            mSearchEditTextView.setHint("");
        } else if (mSearchEditTextView.getT_ext().isEmpty()) {
            mSearchEditTextView.setHintTextKey(hintRes);
        }
    }

    /**
     * The header that leads one level back shows only two or more levels below the root.
     */
    protected void updateTopLayoutVisibility() {
        // Example: root > tab > group. With the group current, its parent is the tab and the tab's
        // parent is the root, so the header shows; with the tab current, it hides, because there
        // is no level to go back to.
        if (mCurrentGroupRowData != null && mCurrentGroupRowData.getParent() != null
                && mCurrentGroupRowData.getParent().getParent() != null) {
            mTopLayout.setVisibility(View.VISIBLE);
        } else {
            mTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The action shows only when enabled and the presenter gives text for the tab root;
     * TREASURYSTOCK tabs get the member icon and all others the edit icon.
     */
    private void setActionDescription(SymbolNode tabRoot) {
        int textRes = (mEnableActionView && tabRoot != null) ? mPresenter.getActionText(tabRoot) : 0;
        if (textRes == 0) {
            mActionContainer.setVisibility(View.GONE);
            return;
        }
        mActionContainer.setVisibility(View.VISIBLE);
        mActionTextView.setText(ThemeManager.getInstance().getUIText(textRes));
        mActionIcon.setImageResource("TREASURYSTOCK".equalsIgnoreCase(tabRoot.getRemark())
                ? ResourceIds.DrawableRes.icon_sidebar_member : ResourceIds.DrawableRes.icon_sidebar_edit);
    }

    /**
     * Builds one page listing the children of group, with the current selection already
     * highlighted; its click listener decides between drilling in and selecting.
     */
    protected ListView createListView(SymbolNode group) {
        ListView listView = (ListView) LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_quote_sidebargroup, null);
        NavigationAdapter adapter = createAdapter();
        adapter.setGroups(group.getChildren());
        adapter.setSelectedHashCode(mSelectedGroupID);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationAdapter clicked = (NavigationAdapter) parent.getAdapter();
                SymbolNode node = clicked.getGroups().get(position);
                if (node.getKind() == SymbolTree.NodeKind.SymbolGroup) {
                    // A group opens the next page, reused or created.
                    mCurrentGroupRowData = node;
                    // nextPage is at most mListViews.size(), so ensureListViewAt either reuses an
                    // existing page or appends exactly one.
                    int nextPage = mViewPager.getCurrentItem() + 1;
                    ensureListViewAt(node, nextPage);
                    mViewPager.setCurrentItem(nextPage);
                    mTitleTextView.setFieldValue(node.getCode());
                    // Shown directly: after drilling in from the page of a tab root, the new group
                    // is at least two levels below the root.
                    mTopLayout.setVisibility(View.VISIBLE);
                    notifyGroupChanged(node, mListViews.get(nextPage));
                    updateSearchHint(node);
                } else {
                    // A list or symbol becomes the selection on every page, and the listener gets
                    // the scroll position of the page it was tapped on.
                    updateSelectedGroup(node.getSymbol());
                    ListView current = getCurrentListView();
                    if (mSubGroupViewEvenListener != null) {
                        mSubGroupViewEvenListener.onGroupItemSelected(node, true,
                                current != null ? current.getFirstVisiblePosition() : 0, getScrollOffset(current));
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports the position only once scrolling stops, for the group the current page
                // lists.
                if (scrollState == SCROLL_STATE_IDLE) {
                    notifyGroupChanged(mCurrentGroupRowData, (ListView) view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    /**
     * Reuses the page at pageIndex by swapping in the new children, or appends a new page and
     * notifies the pager so that getCount has grown before setCurrentItem moves to it.
     */
    private void ensureListViewAt(SymbolNode group, int pageIndex) {
        if (pageIndex < mListViews.size()) {
            NavigationAdapter adapter = (NavigationAdapter) mListViews.get(pageIndex).getAdapter();
            adapter.selectGroup(mSelectedGroupID);
            adapter.setAllGroups(group.getChildren());
        } else {
            mListViews.add(createListView(group));
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void notifyGroupChanged(SymbolNode group, ListView listView) {
        // A null group sends nothing.
        if (mSubGroupViewEvenListener != null && group != null) {
            mSubGroupViewEvenListener.onGroupChanged(group,
                    listView != null ? listView.getFirstVisiblePosition() : 0, getScrollOffset(listView));
        }
    }

    /**
     * Offset of the first visible child from the top padding; for example, a top of -30 with a
     * padding of 0 gives -30. A null list or an empty one gives 0. Together with
     * getFirstVisiblePosition this is the pair that ListView.setSelectionFromTop takes.
     */
    private int getScrollOffset(ListView listView) {
        View first = listView != null ? listView.getChildAt(0) : null;
        return first != null ? first.getTop() - listView.getPaddingTop() : 0;
    }

    /**
     * The rules of the sub-group pages: which levels get a page, where search is offered and which
     * edit action a tab offers.
     */
    public static class SubGroupPresenter {

        /**
         * The levels from the top down to groups, each with children; the root itself has none.
         */
        public List<SymbolNode> buildPages(SymbolNode groups) {
            // Walks up from groups and adds each node that has children at the front, so the top
            // level comes first. The node whose parent is null is never added, and a node that is
            // its own parent ends the walk. The example at setGroups gives [A, B].
            LinkedList<SymbolNode> pages = new LinkedList<>();
            for (SymbolNode node = groups; node != null && node.getParent() != null; node = node.getParent()) {
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    pages.addFirst(node);
                }
                if (node == node.getParent()) {
                    break;
                }
            }
            return pages;
        }

        /**
         * Search is offered in groups whose title is "1"; the hint names what is searched. 0 when
         * there is no search.
         */
        public int getSearchHint(SymbolNode node) {
            if (node == null || !"1".equalsIgnoreCase(node.getTitle())) {
                return 0;
            }
            // Among the symbols with a search, each of the four known ones has its own hint; any
            // other symbol gets the category hint.
            String symbol = node.getSymbol();
            if ("PORTFOLIO".equalsIgnoreCase(symbol)) {
                return ResourceIds.StringResources.quote_sidebar_search_hint_text_portfolio;
            } else if ("AUTOSTRATEGY".equalsIgnoreCase(symbol)) {
                return ResourceIds.StringResources.quote_sidebar_search_hint_text_auto_strategy;
            } else if ("TREASURYSTOCK".equalsIgnoreCase(symbol)) {
                return ResourceIds.StringResources.quote_sidebar_search_hint_text_holding_account;
            } else if ("FREQACT".equalsIgnoreCase(symbol)) {
                return ResourceIds.StringResources.quote_sidebar_search_hint_text_frequse;
            }
            return ResourceIds.StringResources.quote_sidebar_search_hint_text_category;
        }

        /**
         * The edit action text of a tab root, by its remark; 0 when the tab has none.
         */
        public int getActionText(SymbolNode tabRoot) {
            // Chosen by the remark, not by the symbol used for the search hint; tabs other than
            // these three offer no edit action.
            String remark = tabRoot.getRemark();
            if ("PORTFOLIO".equalsIgnoreCase(remark)) {
                return ResourceIds.StringResources.quote_sidebar_edit_portfolio;
            } else if ("TREASURYSTOCK".equalsIgnoreCase(remark)) {
                return ResourceIds.StringResources.quote_sidebar_edit_holding_account;
            } else if ("FREQACT".equalsIgnoreCase(remark)) {
                return ResourceIds.StringResources.quote_sidebar_edit_frequse;
            }
            return 0;
        }
    }

    /**
     * Serves the same ListView objects each time instead of creating views, so the scroll state
     * and the adapter of each page survive moving between pages.
     */
    protected class ListPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView listView = mListViews.get(position);
            // Android refuses to add a view that still has a parent, so a page is detached from
            // any old container first.
            if (listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).removeView(listView);
            }
            container.addView(listView);
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the page from the pager; it stays in mListViews for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
