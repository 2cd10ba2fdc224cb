/*
 * Shows a drill-down browser over a SymbolNode tree as pages of a NonScrollableViewPager, one
 * ListView per group level, with a back bar, a search box and an action button. setGroups builds
 * the pages from the chain of groups above a given node and jumps to the deepest one. Tapping a
 * group row fills or appends the next page and moves forward, while tapping the top layout moves
 * back to the parent page. mCurrentGroupRowData, mSelectedGroupID and mListViews are kept in step
 * by these handlers. The listener gets the list's first visible row and pixel offset, which
 * restoreListPosition can later reapply.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.LinkedList;
import java.util.List;

/**
 *  個股群組子頁面
 *
 */

public class SubGroupView extends RelativeLayout {

    /**
     * Callbacks to the owner of this view; every call passes the list position so the owner can
     * restore the scroll later.
     */
    public interface SubGroupViewListener {

        /**
         * Sent from notifySelectionChanged after moving back, after drilling into a group row, and
         * whenever a page's list stops scrolling; scrollOffset is the value from
         * getListScrollOffset.
         */
        void onGroupChanged(SymbolNode node, int firstVisible, int scrollOffset);

        /**
         * Sent when a row that is not a SymbolGroup is tapped; in this class canScrollableToGroup
         * is passed as true.
         */
        void onGroupItemSelected(SymbolNode node, boolean canScrollableToGroup, int firstVisible, int scrollOffset);

        /** 使用者點選了 "編輯"或"醒目提醒" 時會call這個 method */
        void onActionClicked(QuoteEditAction editAction);
    }

    private static final int SUB_GROUP_LEVEL = 1;

    /**
     * Reads mListViews directly, so notifyDataSetChanged must follow any change to that list, as
     * ensureListViewAt does.
     */
    private ListPagerAdapter mPagerAdapter = new ListPagerAdapter();

    /**
     * Page i of the pager shows mListViews.get(i), and each later page is one level deeper in the
     * tree, so pager index and tree depth move together.
     */
    private LinkedList<ListView> mListViews = new LinkedList<>();

    private NonScrollableViewPager mViewPager;

    private XIconButton mBackButton;

    private FieldTextView mTitleTextView;

    private TextView mActionTextView;

    private LinearLayout mTopLayout;

    // 下碼所在目前群組
    private SymbolNode mCurrentGroupRowData;

    private SubGroupViewListener mSubGroupViewEvenListener;

    // search related
    private ClearableEditText mSearchEditTextView;

    /**
     * Symbol of the selected leaf row; handed to each page's adapter so the matching row is drawn
     * as selected.
     */
    private String mSelectedGroupID;

    private LinearLayout mSearchContainer;

    private LinearLayout mActionContainer;

    private XImageView mActionIcon;

    private Context mContext;

    /**
     * Kept so later calls to updateSearchVisibility and setActionButtonDescription keep the
     * containers hidden when disabled.
     */
    private boolean mEnableSearchView = true;
    private boolean mEnableActionView = true;

    public SubGroupView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public SubGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public SubGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    /**
     *  初始化view元件
     */
    private void initViews() {
        LayoutInflater inflater;
        inflater = LayoutInflater.from(getContext());
        // Inflates with this as the root, so the layout's children become children of this
        // RelativeLayout before the findViewById calls below.
        inflater.inflate(ResourceIds.LayoutIds.layout_sub_group_view, this);

        mSearchContainer = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_container);
        mSearchEditTextView = (ClearableEditText) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_edittext);
        mViewPager = (NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sub_group_viewpager);
        mBackButton = (XIconButton) findViewById(ResourceIds.IdRes.id_quote_sub_group_back);
        mTitleTextView = (FieldTextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_title);
        mActionTextView = (TextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_action);
        mTopLayout = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_top_layout);
        mActionIcon = (XImageView) findViewById(ResourceIds.IdRes.quote_sub_group_action_icon);
        mActionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.quote_sub_group_action_container);

        // search edittext height
        mSearchEditTextView.setTextColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.color_GEN_Default));
        // Search box height and icon size both derive from the large font size; for example a 20px
        // font gives round(36.0) = 36px, used for the edit text height and both icon sides.
        int search_diameter = Math.round(ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_font_size_large) * 1.8f);
        ViewGroup.LayoutParams params = mSearchEditTextView.getLayoutParams();
        params.height = search_diameter;
        mSearchEditTextView.setLayoutParams(params);

        ImageView search_icon = (ImageView) findViewById(ResourceIds.IdRes.quote_sub_group_search_icon);
        params = search_icon.getLayoutParams();
        params.width = search_diameter;
        params.height = search_diameter;

        search_icon.setLayoutParams(params);

        // The unpressed colour is also the bottom layer of the pressed drawable, so the highlight
        // is drawn over the same background.
        ColorDrawable textview_default = new ColorDrawable(ViewUtils.getColor(mContext, ResourceIds.ColorIds.group_navigation_action_bg));
        Drawable[] layers = new Drawable[2];
        layers[0] = textview_default;
        layers[1] = PressHighlight.createHighlightDrawable();

        LayerDrawable textview_press = new LayerDrawable(layers);
        StateListDrawable states = new StateListDrawable();

        // 最上層的先trigger
        states.addState(new int[]{android.R.attr.state_pressed}, textview_press);
        // An empty state set matches any state, so as the last entry it acts as the default;
        // adding it first would hide the pressed entry.
        states.addState(new int[]{}, textview_default);

        ViewUtils.setBackground(mActionContainer, states);

        final View backButtonParent = (View)mBackButton.getParent();
        Field fld = new MultipleLineTextField();
        fld.setOptionalColor(ResourceIds.ColorIds.group_navigation_group_bg_selected);
        mTitleTextView.setField(fld);

        // Posted so it runs after layout, when getHitRect returns the button's real bounds instead
        // of an empty rectangle.
        backButtonParent.post(new Runnable() {
            public void run() {
                final Rect bounds = new Rect();
                mBackButton.getHitRect(bounds);
                final int halfHeight = bounds.height()/2;
                final int halfWidth = bounds.width()/2;
                // Grows the touch area by half the size on each side, so a 40x40 button becomes an
                // 80x80 target around the same centre.
                bounds.top -= halfHeight;
                bounds.left -= halfWidth;
                bounds.bottom += halfHeight;
                bounds.right += halfWidth;
                backButtonParent.setTouchDelegate(new TouchDelegate(bounds, mBackButton));
            }
        });

        // Back navigation: moves one page left only when not already on page 0, but the top
        // layout's visibility is refreshed either way.
        mTopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mCurrentGroupRowData != null ) {
                    int currentPagerIndex = mViewPager.getCurrentItem();
                    if (currentPagerIndex > 0) {
                        currentPagerIndex--;
                        // Because pages follow tree depth, the parent of the current group is the
                        // group shown on the previous page.
                        mCurrentGroupRowData = mCurrentGroupRowData.getParent();
                        mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
                        ListView listView = mListViews.get(currentPagerIndex);

                        NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
                        // The previous page may have been shown with an older selection, so it is
                        // re-highlighted before becoming visible.
                        adapter.selectGroup(mSelectedGroupID);

                        mViewPager.setCurrentItem(currentPagerIndex);

                        // notify the listener of the group change and the list position
                        notifySelectionChanged(mCurrentGroupRowData, listView);
                    }

                    updateTopLayoutVisibility();
                }
            }
        });

        // Sends the current group's remark with the highlight action; nothing is sent before
        // setGroups has set a group or while no listener is set.
        mActionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentGroupRowData != null && mSubGroupViewEvenListener != null) {
                    mSubGroupViewEvenListener.onActionClicked(QuoteEditAction.highlightGroup(mCurrentGroupRowData.getRemark()));
                }
            }
        });

        // Filtering only applies to the page shown when the text changes; other pages keep
        // whatever keyword their adapter last had.
        mSearchEditTextView.setOnEditTextChangedListener(new ClearableEditText.OnEditTextChangedListener() {
            @Override
            public void onEditTextChanged(View view, CharSequence text, int start, int before, int count) {
                ListView listView = getCurrentListView();
                if (listView == null) return;

                NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.setSearchKeyword(text.toString());
                    adapter.applySearchFilter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setSubGroupViewEvenListener(SubGroupViewListener subGroupViewEvenListener) {
        mSubGroupViewEvenListener = subGroupViewEvenListener;
    }

    public void setSelectedGroupID(String selectedGroupID) {
        mSelectedGroupID = selectedGroupID;
    }

    /**
     * With isFromTop the pager fills the window below its own top: display height plus
     * visible-frame top minus the list margin minus the pager's window y; for example 1920 + 72 -
     * 100 - 300 = 1592px. Passing 0 to ABOVE removes that anchor. Otherwise it wraps its content
     * and sits above the action container.
     */
    public void updateViewPagerHeight(boolean isFromTop, int groupListTopMargin) {
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();

        if (isFromTop) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int viewPagerTop[] = new int[2];
            mViewPager.getLocationInWindow(viewPagerTop);

            Rect rect = new Rect();
            mViewPager.getWindowVisibleDisplayFrame(rect);
            // view pager height = display height + group list start position - margin top of group list - view pager start position in window
            int newHeight = metrics.heightPixels + rect.top - groupListTopMargin - viewPagerTop[1];
            ((RelativeLayout.LayoutParams) params).height = newHeight;
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE, 0);

        } else if (mViewPager != null) {
            ((RelativeLayout.LayoutParams) params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE, mActionContainer.getId());
        }

        mViewPager.setLayoutParams(params);
    }

    /**
     * A null argument returns early and leaves the existing pages unchanged.
     */
    public void setGroups(SymbolNode groups) {
        if( groups == null ) {
            return;
        }

        // The old pages are dropped before new ones are built; the adapter is set again below so
        // the pager picks up the new list.
        mListViews.clear();
        // generate list pagers according to the group
        if( groups != null ) {
            LinkedList<SymbolNode>nodes = new LinkedList<SymbolNode>();
            // collect the groups that have children and a parent, outermost first
            for (SymbolNode node = groups; node.getParent() != null; node = node.getParent()) {
                if(node.getChildren().size() > 0)
                    nodes.addFirst(node);
                if (node == node.getParent()) break;
            }

            ListView listView;
            for (SymbolNode subNode : nodes) {
                listView = createListView(subNode);
                mListViews.add(listView);
            }

            // For a leaf symbol list, its parent becomes the current group and the leaf becomes
            // the selection; any other kind is itself the current group.
            if( groups.getKind() == SymbolTree.NodeKind.SymbolList ) {
                mCurrentGroupRowData = groups.getParent();
                mSelectedGroupID = groups.getSymbol();
            } else {
                mCurrentGroupRowData = groups;
            }
        }

        mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
        // The action button's label and icon come from the node that getNodeAtLevel(1) returns,
        // not from the current group.
        if(groups.getNodeAtLevel(1) != null)
            setActionButtonDescription(groups.getNodeAtLevel(1));

        updateTopLayoutVisibility();
        updateSearchVisibility(mCurrentGroupRowData);

        // The adapter is set only after the pages exist; the pager then moves to the last page,
        // the deepest group, and with a single page it stays on index 0.
        mViewPager.setAdapter(mPagerAdapter);

        if (mListViews.size() > 1) {
            mViewPager.setCurrentItem(mListViews.size() - 1);
        }
    }

    public void clearEventListener() {
        mSubGroupViewEvenListener = null;
    }

    /**
     * Posts twice, first so the pager has settled on its current page and then so that page's list
     * has laid out, before applying a position reported by the listener.
     */
    public void restoreListPosition(final int firstVisiblePosition, final int top) {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                final ListView listview = getCurrentListView();
                if (listview == null) return;

                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = listview;
                        if (listView == null) return;

                        listView.setSelectionFromTop(firstVisiblePosition, top);
                    }
                });
            }
        });
    }

    /**
     * Deferred through the pager's queue so the current page is known before the scroll is
     * computed.
     */
    public void scrollToSelectedGroupDeferred() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedGroup();
            }
        });
    }

    public void scrollToSelectedGroup() {

        final ListView listview = getCurrentListView();
        if (listview == null) return;

        NavigationAdapter adapter = (NavigationAdapter) listview.getAdapter();
        final int selection = adapter.indexOfGroup(mSelectedGroupID);
        // Nothing happens when the selected group is not on the current page.
        if (selection == -1) return;
        int firstVisibleItem = listview.getFirstVisiblePosition();
        int lastVisibleItem = listview.getLastVisiblePosition();

        // A selection strictly between the first and last visible rows is left alone, while one on
        // the edge rows, which may be partly cut off, still scrolls.
        if (selection > firstVisibleItem && selection < lastVisibleItem) {
            return;
        }

        // Places the selection near the middle: with rows 10 to 19 visible, half is 5, so
        // selection 30 gives setSelection(26) and row 30 shows fifth; selection 2 gives -2,
        // clamped to 0.
        int halfItemCount = (lastVisibleItem - firstVisibleItem + 1) / 2;
        int tempSelection = selection - halfItemCount + 1;
        int newSelection = tempSelection < 0 ? 0 : tempSelection;

        listview.post(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(newSelection);
                listview.requestFocus();
            }
        });
    }


    /** 更新每一頁的selected group
     */
    public void updateSelectedGroup(String newGroupID) {
        // Unlike a row tap, which only re-highlights the current page, this updates every page.
        mSelectedGroupID = newGroupID;

        for (ListView listView : mListViews) {
            if (listView == null) continue;

            NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.selectGroup(mSelectedGroupID);
            }
        }
    }

    public void setSearchViewVisibility(boolean isVisible) {
        mEnableSearchView = isVisible;
        mSearchContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setActionTextViewVisibility(boolean isVisible) {
        mEnableActionView = isVisible;
        mActionContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when the pager's index has no page, for example before setGroups has built any.
     */
    private ListView getCurrentListView() {

        int currentPageIndex = mViewPager.getCurrentItem();
        if (currentPageIndex < mListViews.size()) {
            return mListViews.get(currentPageIndex);
        }
        return null;
    }


    /**
     * 通知與group更換相關的事件
     *
     * @param groupNode     更換的群組node
     * @param listView      更換時的listview
     */
    private void notifySelectionChanged(SymbolNode groupNode, ListView listView) {
        // With no list the listener gets position 0 and offset 0.
        if (mSubGroupViewEvenListener != null) {
            int pos = 0;
            int top = 0;

            if (listView != null) {
                pos = listView.getFirstVisiblePosition();
                top = getListScrollOffset(listView);
            }

            mSubGroupViewEvenListener.onGroupChanged(groupNode, pos, top);
        }

        // update search view visibility
        updateSearchVisibility(groupNode);
    }

    /**
     * Offset is the first visible row's top minus the list's top padding, negative when that row
     * is partly scrolled off; a row at 8px with 8px padding gives 0. setSelectionFromTop in
     * restoreListPosition takes the same pair.
     */
    private int getListScrollOffset(ListView listView) {
        View view = listView.getChildAt(0);
        return view != null ? (view.getTop() - listView.getPaddingTop()) : 0;
    }

    private void updateSearchVisibility(SymbolNode currNode) {
        // A disabled search view stays hidden whatever the node is.
        if(!mEnableSearchView) {
            mSearchContainer.setVisibility(View.GONE);
            mSearchEditTextView.setHint("");
            return;
        }

        boolean isVisible = isSearchEnabledFor(currNode);

        mSearchContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            // The hint is changed only while the box is empty; the symbol of the current node
            // picks the text, and any unlisted symbol uses the category hint.
            if (mSearchEditTextView.getT_ext().isEmpty()) {
                if ("PORTFOLIO".equalsIgnoreCase(currNode.getSymbol())) {
                    String hint = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringResources.quote_sidebar_search_hint_text_portfolio);
                    mSearchEditTextView.setHint(hint);
                } else if ("AUTOSTRATEGY".equalsIgnoreCase(currNode.getSymbol())) {
                    String hint = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringResources.quote_sidebar_search_hint_text_auto_strategy);
                    mSearchEditTextView.setHint(hint);
                }  else if ("TREASURYSTOCK".equalsIgnoreCase(currNode.getSymbol())) {
                    String hint = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringResources.quote_sidebar_search_hint_text_holding_account);
                    mSearchEditTextView.setHint(hint);
                } else if ("FREQACT" .equalsIgnoreCase(currNode.getSymbol())){
                    String hint = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringResources.quote_sidebar_search_hint_text_frequse);
                    mSearchEditTextView.setHint(hint);
                }else {
                    String hint = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringResources.quote_sidebar_search_hint_text_category);
                    mSearchEditTextView.setHint(hint);
                }
            }
        } else {
            mSearchEditTextView.setHint("");
        }
    }

    private boolean isSearchEnabledFor(SymbolNode currNode) {
        // Search shows only for a non-null node whose title equals "1", ignoring case.
        return (currNode != null) && "1".equalsIgnoreCase(currNode.getTitle());
    }

    private void updateTopLayoutVisibility() {
        // The back bar shows only when the current group has both a parent and a grandparent; with
        // root→A→B it is hidden at A and shown at B.
        if (mCurrentGroupRowData.getParent() != null && mCurrentGroupRowData.getParent().getParent() != null) {
            mTopLayout.setVisibility(View.VISIBLE);
        }
        else {
            mTopLayout.setVisibility(View.GONE);
        }
    }

    private void setActionButtonDescription(SymbolNode currNode) {
        // Only the three listed remarks show the action container; any other remark, a null node
        // or a disabled action view hides it.
        if(mEnableActionView && currNode != null) {
            mActionContainer.setVisibility(View.VISIBLE);
            if ("PORTFOLIO".equalsIgnoreCase(currNode.getRemark())) {
                String text = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.quote_sidebar_edit_portfolio);
                mActionTextView.setText(text);
                mActionIcon.setImageResource(ResourceIds.DrawableRes.icon_sidebar_edit);
            } else if ("TREASURYSTOCK".equalsIgnoreCase(currNode.getRemark())) {
                String text = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.quote_sidebar_edit_holding_account);
                mActionTextView.setText(text);
                mActionIcon.setImageResource(ResourceIds.DrawableRes.icon_sidebar_member);
            } else if("FREQACT".equalsIgnoreCase(currNode.getRemark()) ) {
                String text = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.quote_sidebar_edit_frequse);
                mActionTextView.setText(text);
                mActionIcon.setImageResource(ResourceIds.DrawableRes.icon_sidebar_edit);
            }
            else {
                mActionContainer.setVisibility(View.GONE);
            }
        } else {
            mActionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one page listing the children of the given group, highlighted with the current
     * mSelectedGroupID. It is inflated with no parent because ListPagerAdapter adds it to the
     * pager.
     */
    protected ListView createListView(SymbolNode item) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ListView listView = (ListView)inflater.inflate(ResourceIds.LayoutIds.layout_quote_sidebargroup, null);

        NavigationAdapter adapter = new NavigationAdapter(mContext);
        adapter.setGroups(item.getChildren());
        adapter.setSelectedHashCode(mSelectedGroupID);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView tempListView = (ListView)parent;
                NavigationAdapter adapter = (NavigationAdapter)tempListView.getAdapter();
                List<?> nodes = adapter.getGroups();

                // Rows are looked up in the adapter's own list, so the position matches the
                // filtered rows shown on screen.
                SymbolNode temp = (SymbolNode) nodes.get(position);
                SymbolTree.NodeKind nodeKind = temp.getKind();
                // A SymbolGroup row drills in one level; any other kind is a leaf that becomes the
                // selection.
                if( nodeKind == SymbolTree.NodeKind.SymbolGroup ) {

                    mCurrentGroupRowData = temp;
                    int currentPageIndex = mViewPager.getCurrentItem();
                    // The next page must exist before setCurrentItem moves to it, and
                    // mListViews.get(nextPageIndex) below relies on this.
                    ensureListViewAt(temp, currentPageIndex);
                    int nextPageIndex = currentPageIndex + 1;
                    mViewPager.setCurrentItem(nextPageIndex);
                    mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
                    mTopLayout.setVisibility(View.VISIBLE);
                    ListView listView1 = mListViews.get(nextPageIndex);

                    notifySelectionChanged(mCurrentGroupRowData, listView1);
                } else {
                    int pos = 0;
                    int top = 0;


                    // Only the current page is re-highlighted here, and the leaf's position is
                    // reported so the owner can restore this scroll.
                    mSelectedGroupID = temp.getSymbol();
                    ListView listView = getCurrentListView();

                    if( listView != null ) {
                        NavigationAdapter adapter1 = (NavigationAdapter)listView.getAdapter();
                        // 此時，這頁要加上反灰的顯示方式，表示對應到此頁內的 GroupItem 被選取
                        adapter1.selectGroup(mSelectedGroupID);
                    }

                    if(listView != null) {
                        pos = listView.getFirstVisiblePosition();
                        top = getListScrollOffset(listView);
                    }

                    if( mSubGroupViewEvenListener != null ) {
                        mSubGroupViewEvenListener.onGroupItemSelected(temp, true, pos, top);
                    }
                }
            }
        });
        // When scrolling stops, the position is reported so the owner can keep it for a later
        // restoreListPosition.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    notifySelectionChanged(mCurrentGroupRowData, (ListView)absListView);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return listView;
    }


    /**
     * Reuses the page after pageIndex by swapping in the group's children, or appends a new page
     * and tells the pager adapter. Pages further right are not touched here, but a move right in
     * this class passes through this method first.
     */
    protected void ensureListViewAt(SymbolNode group, int pageIndex) {

        int nextPageIndex = pageIndex + 1;
        if( nextPageIndex < mListViews.size() ) {
            ListView listView = mListViews.get(nextPageIndex);
            NavigationAdapter adapter = (NavigationAdapter)listView.getAdapter();
            if( adapter != null ) {
                // reset the group reflect from pageIndex
                adapter.selectGroup(mSelectedGroupID);

                adapter.setAllGroups(group.getChildren());
            }
        } else {
            mListViews.add(createListView(group));
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /***********************************************************************
     * 由左到右所群組的ViewPager (ListViews)
     ***********************************************************************/
    class ListPagerAdapter extends PagerAdapter {
        /**
         * Page count follows mListViews, so pages added or cleared there only appear after
         * notifyDataSetChanged or setAdapter.
         */
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same ListView objects are put back on each call, so a page's adapter and scroll
            // survive while it is off-screen.
            ListView listView = mListViews.get(position);
            container.addView(listView);

            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only detaches the view; the ListView stays in mListViews for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ListView itself as the key, so identity with the view is
            // enough.
            return object == view;
        }
    }

}
