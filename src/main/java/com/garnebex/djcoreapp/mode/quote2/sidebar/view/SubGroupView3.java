/*
 * Sidebar panel of nested symbol groups shown as pager pages, one list per level, with a tappable
 * top bar, a search box and a no-data hint. Tapping the top bar steps back one page and one parent
 * node together while keeping the selected group highlighted. Typing in the search box filters the
 * current page's adapter and shows the hint when nothing matches. setGroups stores the root for
 * refreshGroups, then sets up the footer action from the remark of the node at level 1. Footer
 * edit and add requests are passed on as edit actions to the sub-group event listener.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.sidebar.SubGroupView2;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.NonScrollableViewPager;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.List;

public class SubGroupView3 extends SubGroupView2 implements PortfolioFooterView.PortfolioFooterViewListener {

    private ImageView mSearchIcon;

    /**
     * Last tree passed to setGroups; refreshGroups applies it again.
     */
    private SymbolNode mRootGroupRowData;
    private NoDataView mNoDataView;

    public SubGroupView3(Context context) {
        this(context, null);
    }

    public SubGroupView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubGroupView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates into this view itself, so the ids looked up in initViews come from this layout.
        inflater.inflate(AppResources.LayoutRes.layout_sub_group_view2, this);

    }

    @Override
    protected void initViews() {

        setOrientation(VERTICAL);
        // Each lookup fills a field shared with the parent class; an id missing from the layout
        // leaves that field null.
        mSearchContainer = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_container);
        mSearchEditTextView = (ClearableEditText) findViewById(ResourceIds.IdRes.id_quote_sub_group_search_edittext);

        mViewPager = (NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sub_group_viewpager);
        mTitleTextView = (FieldTextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_title);
        mActionTextView = (TextView) findViewById(ResourceIds.IdRes.id_quote_sub_group_action);
        mTopLayout = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_sub_group_top_layout);
        mActionIcon = (XImageView) findViewById(ResourceIds.IdRes.quote_sub_group_action_icon);
        mActionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.quote_sub_group_action_container);

        mSearchIcon = (ImageView) findViewById(AppResources.IdRes.quote_sub_group_search_icon);
        mNoDataView = (NoDataView) findViewById(AppResources.IdRes.id_quote_sub_group_no_data);
        mNoDataView.setHintText(AppResources.StringRes.ids_no_data);
        mTitleTextView.setUIColorEnabled(false);
        mTitleTextView.setOptionalColorKey(AppResources.ColorRes.color_default_white);
        mTitleTextView.setField(new MultipleLineTextField());

        // Steps back one level, moving the page index and the current node up together so the
        // title and search hint match the page shown. On the first page nothing moves, but the top
        // layout visibility is still updated.
        mTopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentGroupRowData == null) {
                    return;
                }
                int index = mViewPager.getCurrentItem();
                if (index > 0) {
                    index--;
                    mCurrentGroupRowData = mCurrentGroupRowData.getParent();
                    mTitleTextView.setFieldValue(mCurrentGroupRowData.getCode());
                    //keep selection
                    ListView listView = mListViews.get(index);
                    ((NavigationAdapter) listView.getAdapter()).selectGroup(mSelectedGroupID);
                    // The page switches after that adapter is updated, and onPageSelected then
                    // clears the search box.
                    mViewPager.setCurrentItem(index);

                    updateSearchHint(mCurrentGroupRowData);
                }
                updateTopLayoutVisibility();
            }
        });
        mActionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the listener to highlight the group named by the current node's remark.
                if (mCurrentGroupRowData != null && mSubGroupViewEvenListener != null) {
                    mSubGroupViewEvenListener.onViewEvent(QuoteEditAction.highlightGroup(mCurrentGroupRowData.getRemark()));
                }
            }
        });

        mSearchEditTextView.setOnEditTextChangedListener(new ClearableEditText.OnEditTextChangedListener() {
            @Override
            public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
                // The search icon shows only while the box is empty.
                int noDataViewVisibility = NoDataView.VISIBLE;
                if (s.length() == 0) {
                    mSearchIcon.setVisibility(VISIBLE);
                } else {
                    mSearchIcon.setVisibility(INVISIBLE);
                }
                // Only the visible page's adapter is filtered; with no current list the no-data
                // view keeps its state.
                ListView listView = getCurrentListView();
                if (listView == null) {
                    return;
                }

                NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
                if (adapter != null) {
                    // The keyword is set, applied, and the list redrawn; the count read afterwards
                    // decides the hint. Example: a keyword matching no row leaves a count of 0 and
                    // shows the no-data view.
                    adapter.setSearchKeyword(s.toString());
                    adapter.applySearchFilter();
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        noDataViewVisibility = NoDataView.VISIBLE;
                    } else {
                        noDataViewVisibility = NoDataView.INVISIBLE;
                    }
                    mNoDataView.setVisibility(noDataViewVisibility);

                }

            }
        });

        // The presenter is created only after every view above exists.
        mPresenter = createPresenter();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // 切換頁面時清空過濾搜尋框
                mSearchEditTextView.clearText();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void setGroups(SymbolNode rootGroups) {

        // rootGroups must not be null, since getNodeAtLevel is called on it after the parent call.
        mRootGroupRowData = rootGroups;
        super.setGroups(rootGroups);

        // The node at level 1 decides the footer action; a root with no such node skips this
        // part and only clears the search box.
        SymbolNode portfolioNode = rootGroups.getNodeAtLevel(1);

        if (portfolioNode != null) {
            // Footer setup runs only when the action view is enabled, but the child check below
            // runs in every case.
            if (mEnableActionView) {
                if ("PORTFOLIO".equalsIgnoreCase(portfolioNode.getRemark())) {
                    // The portfolio footer replaces the container's children and its click
                    // handling, so the highlight action set in initViews no longer fires. Edit and
                    // add then arrive through onEditRequested and onAddRequested.
                    mActionContainer.removeAllViews();
                    mActionContainer.setOnClickListener(null);
                    mActionContainer.setClickable(false);
                    final PortfolioFooterView footerView = new PortfolioFooterView(getContext());
                    footerView.setPortfolioFooterViewListener(this);
                    mActionContainer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else if ("TREASURYSTOCK".equalsIgnoreCase(portfolioNode.getRemark())) {
                    mActionContainer.setVisibility(GONE);
                } else if ("FREQACT".equalsIgnoreCase(portfolioNode.getRemark())) {

                    List<SymbolNode> symbolNodeList = portfolioNode.getChildren();
                    // FREQACT gets its own hint text. An empty or null child list also disables
                    // the action container and its text.
                    mNoDataView.setHintText(AppResources.StringRes.string_quote_no_freq_desc);
                    if (symbolNodeList == null || symbolNodeList.size() == 0) {
                        mActionContainer.setEnabled(false);
                        mActionTextView.setEnabled(false);
                        mNoDataView.setVisibility(VISIBLE);
                    } else {
                        mNoDataView.setVisibility(INVISIBLE);
                        mActionContainer.setEnabled(true);
                        mActionTextView.setEnabled(true);
                    }
                }
            }
            // Applies to every remark, so for FREQACT it repeats the visibility chosen above. Null
            // or empty children show the hint.
            if (portfolioNode.getChildren() == null || portfolioNode.getChildren().size() == 0) {
                mNoDataView.setVisibility(VISIBLE);

            } else {
                mNoDataView.setVisibility(INVISIBLE);
            }

        }

        // Runs whether or not a level-1 node was found.
        mSearchEditTextView.clearText();
    }

    @Override
    public void onEditRequested() {
        // The footer's edit request becomes an EditPortfolio action; without a listener nothing
        // happens.
        if (mSubGroupViewEvenListener != null) {
            mSubGroupViewEvenListener.onViewEvent(QuoteEditAction.EditPortfolio);
        }
    }

    @Override
    public void onAddRequested() {
        if (mSubGroupViewEvenListener != null) {
            mSubGroupViewEvenListener.onViewEvent(QuoteEditAction.EditPortfolioItem);
        }
    }

    @Override
    protected NavigationAdapter createAdapter() {
        return new SidebarGroupAdapter(mContext);
    }

    @Override
    public void setExpanded(boolean expanded, int maxFooterHeightPixels) {

        FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        FrameLayout.LayoutParams noDataViewParams = (FrameLayout.LayoutParams) mNoDataView.getLayoutParams();

        if (expanded) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            Rect rectangle = new Rect();
            mViewPager.getWindowVisibleDisplayFrame(rectangle);
            int top = rectangle.bottom;
            int currentBottomMargin = dm.heightPixels - top;
            viewPagerParams.bottomMargin = currentBottomMargin;
            noDataViewParams.bottomMargin = currentBottomMargin;
        } else {
            if (mViewPager != null) {
                viewPagerParams.bottomMargin = 0;
            }

            noDataViewParams.bottomMargin = 0;
        }
        mViewPager.setLayoutParams(viewPagerParams);
        mNoDataView.setLayoutParams(noDataViewParams);
    }

    /**
     * Runs setGroups again on the stored tree, then scrolls to the selected group later; it does
     * nothing before the first setGroups.
     */
    public void refreshGroups() {
        if (mRootGroupRowData != null) {
            setGroups(mRootGroupRowData);
            scrollToSelectedGroupLater();
        }
    }

    public void scrollToSelectedGroupLater() {
        // Posting moves the scroll to a later turn of the main thread's message queue instead of
        // running it now.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedGroup();
            }
        });
    }

    private void scrollToSelectedGroup() {
        ListView listView = getCurrentListView();
        if (listView == null) {
            return;
        }

        NavigationAdapter adapter = (NavigationAdapter) listView.getAdapter();
        // indexOfGroup returns -1 when the selected group is not on this page; the list is then
        // left as is.
        int index = adapter.indexOfGroup(mSelectedGroupID);
        if (index == -1) {
            return;
        }
        listView.setAdapter(adapter);
        listView.setSelection(index);

    }
}
