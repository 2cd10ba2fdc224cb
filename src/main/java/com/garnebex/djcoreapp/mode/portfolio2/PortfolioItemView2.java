/*
 * Shows one portfolio group as a titled RecyclerView of symbols with cancel, OK and add-symbol
 * controls, and reports user actions through PortfolioItemViewListener. bindPortfolio copies the
 * group, may append one symbol, and loads it into a fresh PortfolioItemEntry and
 * PortfolioItemAdapter. updateTitle, addSymbols, refreshSymbols and the buttons all work on that
 * entry, so most of them need a bind first. Scrolling keeps the entry's active range in step with
 * the visible rows.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioItemEntry;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;

import java.util.List;

public class PortfolioItemView2 extends LinearLayout implements View.OnClickListener {
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Passed to each new adapter; setFontIdex ignores zero and negatives, so this stays 0 until a
     * positive index arrives.
     */
    protected int mFontIdex = 0;
    /**
     * Cached by onScrolled from the layout manager and read by the idle branch of the scroll
     * listener to set the entry's active range.
     */
    protected int mListFirstVisiblePosition = 0;
    protected int mVisibleItemCount = 0;
    protected int mListItemTotal = 0;
    
    /**
     * Stays -1 until setCurrentSymbolGroupIndex is called; passed unchanged to the title-click and
     * edit callbacks.
     */
    protected int mCurrentSymbolGroupIndex = -1;

    protected ViewGroup mAddPortfolioItemRow;
    protected ViewGroup mTitleContainer;
    protected TextView mPortfolioTitle = null;
    protected ImageView mEditIv;
    protected RecyclerView mPortfolioListView;
    protected PortfolioItemAdapter mListAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    
    protected TextView mCancelButton = null;
    protected TextView mOKButton = null;

    /**
     * Working copy of the bound group, replaced by each bindPortfolio; null before the first bind,
     * when the scroll listener returns early.
     */
    protected PortfolioItemEntry mPortfolioItemEntry;
    protected PortfolioItemViewListener mPortfolioItemViewListener;

    public PortfolioItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PortfolioItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_portfolio_group_view2, this);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        
        mAddPortfolioItemRow = (ViewGroup) findViewById(R.id.id_add_portfolio_item_row);
        mPortfolioListView = (RecyclerView) findViewById(R.id.id_portfolio_table);
        mTitleContainer = (ViewGroup) findViewById(R.id.id_portfolio_title_container);
        mPortfolioTitle = (TextView) findViewById(R.id.id_portfolio_title);
        mCancelButton = (TextView) findViewById(R.id.id_portfolio_cancel_button);
        mOKButton = (TextView) findViewById(R.id.id_portfolio_edit_button);
        mEditIv = (ImageView) findViewById(R.id.id_portfolio_title_icon);

        mCancelButton.setOnClickListener(this);
        mOKButton.setOnClickListener(this);
        mAddPortfolioItemRow.setOnClickListener(this);
        
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPortfolioListView.setLayoutManager(mLinearLayoutManager);
        
        mPortfolioListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
    
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Scroll ended
                    if (mPortfolioItemEntry == null)
                        return;
                    int first = mListFirstVisiblePosition;
                    int last = mListFirstVisiblePosition + mVisibleItemCount;
                    if (mPortfolioItemEntry.getActiveStart() != first || mPortfolioItemEntry.getActiveEnd() != last) {
                        
                        // The range set includes the last visible row: with first 10 and 8 visible
                        // children, last is 10 + 8 - 1 = 17, lowered to getSymbolCount() when that
                        // is smaller.
                        first = mListFirstVisiblePosition;
                        last = mVisibleItemCount + mListFirstVisiblePosition - 1;
                        last = Math.min(mPortfolioItemEntry.getSymbolCount(), last);
                        mPortfolioItemEntry.setActiveRange(first, last);
                    }
                }
            }
    
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first, total, visible;
                first = mLinearLayoutManager.findFirstVisibleItemPosition();
                total = mLinearLayoutManager.getItemCount();
                visible = mLinearLayoutManager.getChildCount();
                mListFirstVisiblePosition = first;
                mListItemTotal = total;
                mVisibleItemCount = visible;
                if (total != 0) {
                    // The idle branch is called directly with state 0 (SCROLL_STATE_IDLE), so the
                    // active range follows every scroll step and the zero-offset call RecyclerView
                    // makes after a layout, not only the end of a fling; an empty list skips it.
                    onScrollStateChanged(recyclerView, 0);
                }
            }
        });
        
        mTitleContainer.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mPortfolioItemViewListener != null) {
                    mPortfolioItemViewListener.onGroupTitleClicked(mCurrentSymbolGroupIndex);
                }
            }
        });
        
        mTitleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the width check, so the title is sized from the
                // first layout pass only, and a zero width then leaves it with no max width.
                ViewUtils.removeGlobalLayoutListener(mTitleContainer, this);
                int width = mTitleContainer.getWidth();
                if (width == 0)
                    return;
                LayoutParams param = (LayoutParams)mEditIv.getLayoutParams();
                // Title max width is the container width minus the icon width and its horizontal
                // margins, e.g. 300 - (24 + 8 + 8) = 260 px.
                int mWidth = width - (mEditIv.getWidth()+param.leftMargin+param.rightMargin) ;
                mPortfolioTitle.setMaxWidth(mWidth);
            }
        });
    }

    public void setPortfolioItemViewListener(com.garnebex.djcoreapp.mode.portfolio2.PortfolioItemView2.PortfolioItemViewListener l) {
        mPortfolioItemViewListener = l;
    }

    public void updateTitle(String name) {
        mPortfolioTitle.setText(name);
        // The name also goes into the entry's synced group and the entry is marked dirty, so the
        // OK button reports the rename.
        mPortfolioItemEntry.syncSymbolGroup().getGroupInfo().setName(name);
        mPortfolioItemEntry.setDirty(true);
    }

    public void setFontIdex(int fontIndex) {
        if (fontIndex > 0)
            mFontIdex = fontIndex;
    }
    
    public void setCurrentSymbolGroupIndex(int index) {
        mCurrentSymbolGroupIndex = index;
    }
    
    public void setTitleTextColor(int color) {
        mPortfolioTitle.setTextColor(color);
    }

    public void bindPortfolio(SymbolTree groupItem, PortfolioView2.GroupListMode mode, PortfolioView2.DisplayMode displayMode, List<String> addIDs,
            boolean firstAdd) {
        if (groupItem == null)
            return;
        SymbolTree symbolGroup = groupItem.copy();
        boolean isAddList = false;
        int sourceSize = 0;
        int scrollPos = -1;
        
        // Only a single add id is appended, at the end; isAddList compares old and new size: a
        // 5-symbol group growing to 6 gives scrollPos 5 and 5 != 6, so dirty, while a size that
        // stays 5 gives scrollPos 4 and no dirt; an empty group that does not grow leaves
        // scrollPos -1 and no scroll.
        if (addIDs != null && addIDs.size() == 1) {
            String addID = addIDs.get(0);
            if (!DjHelper.isNullOrEmpty(addID)) {
                sourceSize = symbolGroup.getSize();
                symbolGroup.insertSymbol(sourceSize, addID);
                scrollPos = symbolGroup.getSize() - 1;
                isAddList = (sourceSize!=scrollPos + 1);
            }
        }

        // initialize group list
        if (groupItem.getGroupInfo() != null) {
            mPortfolioTitle.setText(groupItem.getGroupInfo().getName());
        }
        // Any other display mode leaves the add row's visibility as it was.
        if (displayMode == PortfolioView2.DisplayMode.EDIT_PORTFOLIO) {
            mAddPortfolioItemRow.setVisibility(View.VISIBLE);
        } else if (displayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
            mAddPortfolioItemRow.setVisibility(View.GONE);
        }

        // Each bind replaces the entry and adapter, dropping any previous ones and their state.
        mPortfolioItemEntry = new PortfolioItemEntry();
        mPortfolioItemEntry.loadSymbolGroup(symbolGroup);
        mPortfolioItemEntry.setDirty(isAddList);
        mListAdapter = new PortfolioItemAdapter(getContext(), mPortfolioItemEntry, mode, mFontIdex);
        mListAdapter.setAddSymbolIDList(addIDs);
        mListAdapter.setDragEnabled(mode == PortfolioView2.GroupListMode.EDIT); // for drag
        mListAdapter.attachTouchHelper(mPortfolioListView);
        mPortfolioListView.setAdapter(mListAdapter);
        if (scrollPos != -1) {
            mPortfolioListView.scrollToPosition(scrollPos);
        }

        // An empty group on the first add reports its empty id list through onSymbolsSelected at
        // once; the listener must already be set, since notifyPortfolioChanged calls it directly.
        if (mPortfolioItemEntry.getSymbolCount() == 0 && firstAdd) {
            notifyPortfolioChanged();
        }
    }
    
    public void addSymbols(List<String> symbols) {
        if (symbols == null)
            return;
        for (String symbol : symbols) {
            mPortfolioItemEntry.addSymbol(symbol);
        }
        // The adapter is set again, rebinding every row, whenever the entry is dirty, including
        // dirtiness left from bind or updateTitle, not only from these additions.
        if (mPortfolioItemEntry.isDirty()) {
            mPortfolioListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (mPortfolioItemViewListener == null)
            return;
        if (v.getId() == R.id.id_add_portfolio_item_row) {
            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_PORTFOLIO_NEW_SYMBOL.getValue());
            notifyPortfolioChanged();
        } else if (v.getId() == R.id.id_portfolio_edit_button) {
            if (mPortfolioItemEntry != null) {
                // OK hands the listener the entry's synced tree, the group index and whether
                // anything changed.
                mPortfolioItemViewListener.onEditRequested(mPortfolioItemEntry.syncSymbolGroup(),
                        mCurrentSymbolGroupIndex, mPortfolioItemEntry.isDirty());
            }
        } else if (v.getId() == R.id.id_portfolio_cancel_button) {
            // Keys held by the entry are released before the listener hears of the cancel.
            mPortfolioItemEntry.releaseAllKeys();
            mPortfolioItemViewListener.onCancel();
        }
    }

    protected void notifyPortfolioChanged() {
        mPortfolioItemViewListener.onSymbolsSelected(mPortfolioItemEntry.getSymbolIds());
    }

    public void updateFromPair(Object data) {
        if (data == null)
            return;
        // data must be a Pair2 of Strings or the casts throw ClassCastException; the
        // comma-separated symbols in first are refreshed, so "A,B" refreshes A then B.
        Pair2 pairData = (Pair2)data;
        String[] ids = ((String)pairData.second).split(",");
        refreshSymbols(((String)pairData.first).split(","));
    }
    
    protected void refreshSymbols(String[] symbols) {
        if (symbols == null || symbols.length == 0 || mPortfolioItemEntry == null) {
            return;
        }
        for (int i = 0; i < symbols.length; i++) {
            String symbol = symbols[i];
            // Each symbol is updated in the entry, then only its own row is redrawn; a symbol the
            // entry does not hold (index below 0) gets no redraw.
            mPortfolioItemEntry.updateSymbol(symbol);
            int index = mPortfolioItemEntry.indexOfSymbol(symbol);
            if (index >= 0) {
                mListAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Callbacks to the owning screen; the group index passed is mCurrentSymbolGroupIndex, -1 if
     * never set.
     */
    public interface PortfolioItemViewListener {
        void onGroupTitleClicked(int currentGroupIndex);
        void onEditRequested(SymbolTree newTree, int currentGroupIndex, boolean isDirty);
        void onSymbolsSelected(List<String> symbolIDList);
        void onCancel();
    }
}
