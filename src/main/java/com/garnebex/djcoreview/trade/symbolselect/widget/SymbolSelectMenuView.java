/*
 * A pop-up symbol picker that shows one tab and one ViewPager page per child of a symbol group
 * tree, and hands the chosen symbol to whichever future or option listener the constructor
 * received. A TradeSymbolSelectPresenter loads and searches, calling back onGroupDataLoaded,
 * showProgress, showSearchResults and setSuccessGetData. Data events from DataEventDispatcher are
 * received only between showMenu and hideMenu and are routed to the presenter. Both of those
 * methods are driven by this view's visibility and by window attach and detach. On pages whose
 * child title equals "1" a keyword box is shown. Typing in it starts a search whose results
 * temporarily replace that page's list adapter, and clearing the text puts the saved adapter back.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;

import java.util.Map;

public class SymbolSelectMenuView extends LinearLayout implements DataEventDispatcher.SymbolDataListener,
    SymbolSelectContract.View, SoftKeyboardHelper.KeyboardStateListener {
    /**
     * Set only by the future constructor. Neither constructor sets both listeners, so at most one
     * of this and mFOMenuListenerForOption is non-null, and callers notify whichever is set.
     */
    private ComboOrderBoxListener mFOMenuListenerForFuture = null;
    private OptionMenuListener mFOMenuListenerForOption = null;
    private SymbolSelectContract.Presenter mPresenter;
    private ModeWindowListener mHost;
    /**
     * Symbol to preselect. selectInitialTab opens the page whose type row holds a child with this
     * symbol, or page 0 when it is null or not found.
     */
    private String mCID = null;
    private Context mContext;

    private ViewGroup mProgressBar;
    private HorizontalScrollView mTypeTabScrollView;
    private LinearLayout mTypeTabLayout;
    private ImageView mCloseImageView;
    private FrameLayout mGroupListView;
    private ViewPager mViewPager;
    private FoMenuPagerAdapter mPagerAdapter;

    /**
     * Root of the group tree last delivered by the presenter. Child i is both tab i and pager page
     * i, so indexes into getChildren() must stay in range of the rendered tabs and pages.
     */
    private SymbolNode mGroupRowData;

    //FO鍵盤
    private ViewGroup mKeywordViewGroup;
    private ClearableEditText mKeywordEditText;
    private SoftKeyboardHelper mKeyboardStateWatcher;

    //動態取得listViewAdapter
    private final SparseArray<GroupMenuAdapter> mBackupAdapters = new SparseArray<>();
    /**
     * Watcher currently attached to the keyword box. It is replaced on each switch to a search
     * page, so searches carry that page's group id and never run through two watchers at once.
     */
    private KeywordTextWatcher mKeywordTextWatcher = null;

    //現在選擇的view
    private int mPosition;

    private View mContentView = null;

    /**
     * True between showMenu and hideMenu. Visibility changes and attach and detach can call those
     * methods repeatedly, so this guard keeps listener registration and helper creation from
     * happening twice.
     */
    private boolean mIsViewVisible = false;
    /**
     * Set by the presenter once the web API reports this trade type's group as loaded. While it is
     * false, every showMenu asks the presenter to load the group again.
     */
    private boolean mIsSuccessGetData = false;

    /**
     * constructor for FO
     */
    public SymbolSelectMenuView(ModeWindowListener host, Context context, DataManager svc,
        ProductType tradeType, ComboOrderBoxListener FOListener) {
        super(context);

        mHost = host;
        mContext = context;

        // The presenter keeps this view and calls back into it. initViews runs afterwards, so the
        // views exist before any load that showMenu triggers.
        mPresenter = new TradeSymbolSelectPresenter(this, svc, tradeType);
        mFOMenuListenerForFuture = FOListener;

        initViews(context);
    }

    /**
     * constructor for FO
     */
    public SymbolSelectMenuView(ModeWindowListener host, Context context, DataManager svc,
        ProductType tradeType, OptionMenuListener FOOListener) {
        super(context);

        mHost = host;
        mContext = context;

        // The option variant keeps the same order: the presenter first, then the listener, then
        // the views.
        mPresenter = new TradeSymbolSelectPresenter(this, svc, tradeType);
        mFOMenuListenerForOption = FOOListener;

        initViews(context);
    }

    /**
     * Only stores the symbol if no group data has arrived yet, because selectInitialTab returns
     * early. renderTabs applies the stored symbol once the tree is loaded.
     */
    public void setCID(String cid) {
        mCID = cid;
        selectInitialTab();
    }

    public void showMenu() {
        if (mIsViewVisible) {
            return;
        }

        mIsViewVisible = true;

        // Paired with removeListener in hideMenu, so data events reach this view only while the
        // menu is shown.
        DataEventDispatcher.addListener(this);
        if (!mIsSuccessGetData) {
            mPresenter.loadGroupRowData();
        }
        // A fresh keyboard helper is made for each show, and hideMenu releases it. While it is
        // null, setKeyboardVisible and toggleKeyboard do nothing.
        mKeyboardStateWatcher = new SoftKeyboardHelper(getRootView(), this);
        mKeyboardStateWatcher
            .setAdjustType(mContext, mGroupListView, SoftKeyboardHelper.AdjustType.ZOOM_OUT);
        mKeyboardStateWatcher.setListening(true);
        // Reopens the keyboard when the menu is shown again on a search page, whose child title is
        // "1".
        if (mGroupRowData != null && mGroupRowData.getChildren().get(mPosition).getTitle() != null
            && mGroupRowData.getChildren().get(mPosition).getTitle().equals("1")) {
            setKeyboardVisible(true);
        }
    }

    public void hideMenu() {
        if (!mIsViewVisible) {
            return;
        }

        mIsViewVisible = false;

        DataEventDispatcher.removeListener(this);

        // The keyboard is hidden before the helper is released, because setKeyboardVisible ignores
        // calls once the helper is null.
        if (mKeyboardStateWatcher != null) {
            setKeyboardVisible(false);
            mKeyboardStateWatcher.setListening(false);
            mKeyboardStateWatcher.release();
            mKeyboardStateWatcher = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Visibility changes of ancestors are also reported here. Only this view's own change
        // shows or hides the menu.
        if (changedView != this) {
            return;
        }

        if (visibility == VISIBLE) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Covers a view that is added while already visible. The guard in showMenu makes a
        // repeated call harmless.
        if (getVisibility() == View.VISIBLE) {
            showMenu();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from the dispatcher and releases the keyboard helper before the view leaves
        // the window.
        hideMenu();

        super.onDetachedFromWindow();
    }

    @Override
    public void setSuccessGetData(boolean isSuccessGetData) {
        mIsSuccessGetData = isSuccessGetData;
    }
    //region Views

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with this view as the parent, so findViewById on this view reaches the layout's
        // children.
        mContentView = inflater.inflate(R.layout.layout_fo_trade_select_menu, this);

        setupViews(mContentView);

        mProgressBar = findViewById(R.id.id_fo_trade_select_menu_progressbar);
        mCloseImageView = findViewById(R.id.id_fo_trade_select_menu_close);
        // Closing hides the menu and then tells the listener that is set that the menu was
        // dismissed.
        mCloseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                if (mFOMenuListenerForFuture != null) {
                    mFOMenuListenerForFuture.onFutureMenuDismiss();
                }
                if (mFOMenuListenerForOption != null) {
                    mFOMenuListenerForOption.onOptionMenuDismiss();
                }
            }
        });

        // A tap on the inner edit text toggles the soft keyboard, so a second tap closes it.
        mKeywordEditText = findViewById(R.id.id_fo_menu_keyword_edit_text);
        mKeywordViewGroup = findViewById(R.id.id_fo_menu_keyword_view_group);

        //切換鍵盤狀態
        mKeywordEditText.getEditText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleKeyboard();
            }
        });
    }

    private void setupViews(View contentView) {
        setupTabLayout(contentView);

        setupViewPager(contentView);
    }

    private void setupTabLayout(View contentView) {
        mTypeTabScrollView = contentView
            .findViewById(R.id.id_fo_trade_select_menu_typeTabScrollView);
        mTypeTabLayout = contentView.findViewById(R.id.id_fo_trade_select_menu_typeTabLayout);
    }

    private void setupViewPager(View contentView) {
        mPagerAdapter = new FoMenuPagerAdapter(mContext);
        // Picks made inside pages are forwarded to the constructor's listener. The adapter's own
        // dismiss callbacks are left empty.
        mPagerAdapter.setFutureMenuListener(new ComboOrderBoxListener() {
            @Override
            public void onFutureMenuSelect(SymbolNode groupInfo, SymbolInfo symbolInfo) {
                if (mFOMenuListenerForFuture != null) {
                    mFOMenuListenerForFuture.onFutureMenuSelect(groupInfo, symbolInfo);
                }
            }

            @Override
            public void onFutureMenuDismiss() {
            }
        });
        mPagerAdapter.setOptionMenuListener(new OptionMenuListener() {
            @Override
            public void onOptionMenuSelect(SymbolNode groupInfo, SymbolInfo symbolInfo) {
                if (mFOMenuListenerForOption != null) {
                    mFOMenuListenerForOption.onOptionMenuSelect(groupInfo, symbolInfo);
                    // Only an option pick made in a page hides the menu. A future pick leaves it
                    // open.
                    hideMenu();
                }
            }

            @Override
            public void onOptionMenuDismiss() {
            }
        });

        mGroupListView = contentView.findViewById(R.id.id_fo_trade_select_group_list_view);

        mViewPager = contentView.findViewById(R.id.id_fo_trade_select_menu_conditionViewPager);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes. mPosition then becomes the page index
                // used by keyword searches and by adapter restore.
                selectTab(position);
                mPosition = position;
                // Each time a search page is selected, the previous TextWatcher is replaced by
                // one for that page's group.
                if (mGroupRowData != null
                    && mGroupRowData.getChildren().get(mPosition).getTitle() != null
                    && mGroupRowData.getChildren().get(mPosition).getTitle().equals("1")) {
                    // Search pages show the keyword box and open the keyboard.
                    mKeywordViewGroup.setVisibility(VISIBLE);
                    if (mKeywordTextWatcher != null) {
                        mKeywordEditText.getEditText().removeTextChangedListener(mKeywordTextWatcher);
                    }
                    mKeywordTextWatcher = new KeywordTextWatcher(
                        mGroupRowData.getChildren().get(mPosition).getUpdateTime());
                    mKeywordEditText.getEditText().addTextChangedListener(mKeywordTextWatcher);
                    setKeyboardVisible(true);
                } else {
                    // Other pages hide the box and the keyboard. The watcher from the last search
                    // page stays attached, but the hidden box takes no input.
                    mKeywordViewGroup.setVisibility(GONE);
                    setKeyboardVisible(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Once the pager has been laid out, tab 0 is marked selected a single time. The listener
        // removes itself so that later layouts do not reset the selection.
        mViewPager.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeGlobalLayoutListener(mViewPager, this);
                    selectTab(0);
                }
            });
    }

    private void selectTab(int position) {
        setTabSelect(position);
    }

    /**
     * Returns the index of the first type row that has a child whose symbol equals groupKey. It
     * returns 0 for a null tree, a null or empty key, or no match. For example, a key found only
     * under children[2] returns 2, which selects the third tab and page.
     */
    private int findGroupIndex(SymbolNode groupRow, String groupKey) {
        if (groupRow == null) {
            return 0;
        }

        if (groupKey == null || groupKey.equals("")) {
            return 0;
        }

        for (int i = 0; i < groupRow.getChildren().size(); i++) {
            SymbolNode typeRow = groupRow.getChildren().get(i);

            for (int j = 0; j < typeRow.getChildren().size(); j++) {
                // getSymbol is read from every child that is scanned, so each child must carry a
                // non-null symbol.
                if (typeRow.getChildren().get(j).getSymbol().equals(groupKey)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Rebuilds the tab strip from scratch with one tab per child. Each click captures its own
     * position, marks that tab and moves the pager to the same index.
     */
    private void renderTabs(SymbolNode groupRow) {
        mTypeTabLayout.removeAllViews();

        for (int i = 0; i < groupRow.getChildren().size(); i++) {
            View tabView = createTabView(i, groupRow);

            final int position = i;

            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelect(position);
                    mViewPager.setCurrentItem(position);
                }
            });

            mTypeTabLayout.addView(tabView);
        }

        // Runs before onGroupDataLoaded passes the children to the pager adapter. The delayed
        // selection lets that happen first.
        selectInitialTab();
    }

    /**
     * Does nothing until a tree exists. The selection is posted 100 ms later on the UI thread, so
     * it runs after the caller's remaining steps, such as feeding and notifying the pager adapter.
     */
    private void selectInitialTab() {
        if (mGroupRowData == null) {
            return;
        }

        postDelayed(new Runnable() {
            public void run() {
                if (mCID == null) {
                    setTabSelect(0);
                    mViewPager.setCurrentItem(0);
                } else {
                    int indx = findGroupIndex(mGroupRowData, mCID);
                    setTabSelect(indx);
                    mViewPager.setCurrentItem(indx);
                }
            }
        }, 100L);
    }

    /**
     * Marks only the tab at position as selected and scrolls the strip just enough to show it. For
     * example, with scrollX 0, width 300 and a tab spanning 280 to 360, the strip scrolls to 360 -
     * 300 = 60. A tab starting at 40 while scrollX is 100 scrolls it to 40. A position outside the
     * tab range clears every tab.
     */
    private void setTabSelect(int position) {
        for (int i = 0; i < mTypeTabLayout.getChildCount(); i++) {
            View tabView = mTypeTabLayout.getChildAt(i);
            if (i == position) {
                if (mTypeTabScrollView.getScrollX() > tabView.getLeft()) {
                    mTypeTabScrollView.scrollTo(tabView.getLeft(), mTypeTabScrollView.getScrollY());
                } else if (tabView.getRight()
                    > mTypeTabScrollView.getScrollX() + mTypeTabScrollView.getWidth()) {
                    mTypeTabScrollView.scrollTo(
                        tabView.getRight() - mTypeTabScrollView.getWidth(),
                        mTypeTabScrollView.getScrollY());
                }

                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    /**
     * Each tab is a FrameLayout with the selector background, wrapping a centred label that shows
     * the child's code. Tabs get equal layout weight and 8 dp margins on the left and right.
     */
    private View createTabView(int position, SymbolNode groupRow) {
        int paddingHorizontal = ViewUtils.dpToPx(mContext, 6.0f);
        int paddingVertical = ViewUtils.dpToPx(mContext, 8.0f);
        int margin = ViewUtils.dpToPx(mContext, 8.0f);

        TextView typeLabel = new TextView(mContext);

        typeLabel.setText(groupRow.getChildren().get(position).getCode());

        // The theme returns a size already in pixels, so it is applied in PX units instead of
        // being scaled again as sp.
        float textsize = ThemeManager.getInstance().getDimensionPixels(R.dimen.dimen_size_text_18sp);
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        typeLabel
            .setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        typeLabel.setTextColor(
            ContextCompat
                .getColorStateList(mContext, R.color.color_fo_menu_tab_text));
        typeLabel.setGravity(Gravity.CENTER);

        FrameLayout tabView = new FrameLayout(mContext);
        tabView.setBackgroundResource(R.drawable.selector_fo_menu_tab_background);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(margin, 0, margin, 0);
        tabView.setLayoutParams(params);

        tabView.addView(typeLabel);

        return tabView;
    }

    //endregion

    //region Progressbar

    @Override
    public void showProgress() {
        setProgressVisible(true);
    }

    /**
     * Changes visibility only when it differs from the current state. Hiding uses GONE, so the bar
     * takes no space.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            if (mProgressBar.getVisibility() != VISIBLE) {
                mProgressBar.setVisibility(VISIBLE);
            }
        } else {
            if (mProgressBar.getVisibility() == VISIBLE) {
                mProgressBar.setVisibility(GONE);
            }
        }
    }

    //endregion

    //region Data handler

    @Override
    public void onGroupDataLoaded(SymbolNode groupRow) {
        setProgressVisible(false);

        mGroupRowData = groupRow;
        // Tabs are rendered before the adapter receives the list. The delayed initial-tab
        // selection therefore lands after both steps.
        renderTabs(mGroupRowData);

        mPagerAdapter.setGroupRowDataList(mGroupRowData.getChildren());
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSearchResults(Map<String, SymbolDetail> symbolData, int queryType) {
        setProgressVisible(false);

        // A new adapter is built for every result set. A click passes the picked symbol with a
        // null group to whichever listener is set.
        SymbolSearchAdapter symbolSearchviewAdapter = new SymbolSearchAdapter(mContext);
        symbolSearchviewAdapter.setItemMap(symbolData);
        symbolSearchviewAdapter.setSymbolIDs(SymbolUtils.keysOf(symbolData));
        symbolSearchviewAdapter.setOnClickSearchItemListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows tagged with a view holder count as picks.
                if (!(v.getTag() instanceof SymbolSearchAdapter.SymbolViewHolder)) {
                    return;
                }

                SymbolSearchAdapter.SymbolViewHolder holdder = (SymbolSearchAdapter.SymbolViewHolder) v
                    .getTag();
                SymbolInfo item = SymbolUtils.toSymbolInfo(holdder.mSymbolSearchItem);

                if (mFOMenuListenerForFuture != null) {
                    mFOMenuListenerForFuture.onFutureMenuSelect(null, item);
                }
                if (mFOMenuListenerForOption != null) {
                    mFOMenuListenerForOption.onOptionMenuSelect(null, item);
                }
            }
        });

        // Pages are found by a tag equal to queryType and their lists by "listview" plus that
        // number; results are dropped if the page is not currently created.
        ViewGroup page = (ViewGroup) mViewPager.findViewWithTag(queryType);
        if (page == null) {
            return;
        }
        // The page found for queryType is expected to contain a ListView tagged with this name.
        ListView lv = (ListView) page.findViewWithTag("listview" + queryType);

        //backUp adapter
        if (lv.getAdapter() instanceof GroupMenuAdapter) {
            mBackupAdapters.put(queryType, (GroupMenuAdapter) lv.getAdapter());
        }

        lv.setAdapter(symbolSearchviewAdapter);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Puts back the page's saved group adapter. If nothing was saved, the current adapter stays.
     * The page for queryType is expected to be created at the time of the call.
     */
    public void restoreListAdapter(int queryType) {
        ViewGroup page = (ViewGroup) mViewPager.findViewWithTag(queryType);
        ListView lv = (ListView) page.findViewWithTag("listview" + queryType);

        GroupMenuAdapter backup = mBackupAdapters.get(queryType);
        if (backup != null) {
            lv.setAdapter(backup);
        }
    }

    //endregion

    //region SymbolDataListener

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        // Group updates pass the request id as text, web API responses pass the raw object, and
        // trade searches pass an OrderRecord. Other kinds are ignored.
        switch (event.mKind) {
            case Group:
                mPresenter.onGroupDataUpdated(event.mTypeObj.toString());
                break;
            case WebAPIResponse:
                mPresenter.onWebApiResponse(event.mTypeObj);
                break;
            case FOSymbolTradeSearch:
                mPresenter.onSymbolSearchResult((OrderRecord) event.mTypeObj);
                break;
            default:
                break;
        }
    }

    //endregion

    //region Other

    @Override
    public void onKeyboardShown() {
        // Focus follows the keyboard only while the keyword box is visible, so hidden pages never
        // take input focus.
        if (mKeywordEditText == null) {
            return;
        }

        if (isKeywordVisible()) {
            mKeywordEditText.getEditText().requestFocus();
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (mKeywordEditText == null) {
            return;
        }

        if (isKeywordVisible()) {
            mKeywordEditText.getEditText().clearFocus();
        }
    }

    public boolean isKeywordVisible() {
        return mKeywordViewGroup.getVisibility() == VISIBLE;
    }

    /**
     * Uses the helper's opened state to choose the direction. It does nothing while the menu is
     * hidden and the helper is released.
     */
    private void toggleKeyboard() {
        if (mKeyboardStateWatcher == null) {
            return;
        }

        if (!mKeyboardStateWatcher.isKeyboardOpened()) {
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    public void setKeyboardVisible(boolean isVisible) {
        // Returns when the helper is released or the keyboard already matches the request.
        if (mKeyboardStateWatcher == null || mKeywordEditText == null) {
            return;
        }

        if (isVisible == mKeyboardStateWatcher.isKeyboardOpened()) {
            return;
        }

        mKeyboardStateWatcher.setKeyboardVisible(isVisible);

        // If the helper still reports the old state after the first request, the request is sent
        // once more.
        if (isVisible != mKeyboardStateWatcher.isKeyboardOpened()) {
            mKeyboardStateWatcher.setKeyboardVisible(isVisible);
        }

        // Focus follows the requested state, whether or not the keyboard actually changed.
        if (isVisible) {
            mKeywordEditText.getEditText().requestFocus();
        } else {
            mKeywordEditText.getEditText().clearFocus();
        }
    }

    //endregion

    class KeywordTextWatcher implements TextWatcher {
        /**
         * Group id sent with every search from this watcher. It is taken from the page child's
         * getUpdateTime value when the watcher is created.
         */
        private String mGid;

        public KeywordTextWatcher(String gid) {
            mGid = gid;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is trimmed. Blank or whitespace-only text restores the current page's group
            // list instead of searching. mPosition is read at the moment of each change, not when
            // the watcher was made.
            if (DjHelper.isNullOrEmpty(s.toString().trim())) {
                restoreListAdapter(mPosition);
                return;
            }
            mPresenter.searchSymbols(s.toString().trim(), mGid, mPosition);
        }
    }
}
