/*
 * Shows one symbol group as a list that can be reordered by drag, with cancel, complete and
 * add-symbol actions reported through ItemViewListener. bind inserts at most one new symbol into a
 * copy of the group, wraps it in a PortfolioItemEntry and builds a PortfolioItemAdapter over that
 * entry; addSymbols, onClick and addSymbolNames then work on that entry, so bind has to come
 * first. Scroll callbacks record the visible window and pass it to the entry as its active range.
 * Symbol updates redraw only rows that are on screen, by handing the existing row view back to the
 * adapter's getView.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2.DisplayMode;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2.GroupListMode;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

public class PortfolioItemView extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener
{
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	public interface ItemViewListener
	{
		public void onCancel();

		public void onEdit(SymbolTree symbolGroup, int idexOfSymbolGroup, boolean isDirty);

		public void onAdd(List<String> list);
	}
	/**
	 * Passed to each adapter built by bind; setFontIdex leaves it at zero unless given a positive
	 * value.
	 */
	protected int mFontIdex = 0;
	/**
	 * Scroll window from the last onScroll call; addSymbolNames and refreshRow use the first
	 * position to turn a list index into a child index.
	 */
	protected int mListFirstVisiblePosition = 0;
	protected int mVisibleItemCount = 0;
	protected int mListItemTotal = 0;
	/**
	 * Stays -1 until setCurrentSymbolGroupIndex is called, and is sent back unchanged in onEdit.
	 */
	protected int mCurrentSymbolGroupIndex = -1;
	protected UIFontTextView mPortfolioTitle = null;
	protected XButton mCancelButton = null;
	protected XButton mOKButton = null;
	protected ViewGroup mAddPortfolioItemRow;

	protected LinearLayout mAddPortfolioSymbolDivider;

	protected UIFontTextView mAddPortfolioItemRowString;

	protected DragSortListView mPortfolioListView;

	protected PortfolioItemAdapter mListAdapter;

	protected PortfolioItemEntry mPortfolioItemEntry;

	protected ItemViewListener mPortfolioItemViewListener;

	public PortfolioItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}

	public PortfolioItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(AppResources.LayoutRes.layout_portfolio_group_view, this);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.BLACK);

		mAddPortfolioItemRow = (ViewGroup)findViewById(AppResources.IdRes.id_add_portfolio_item_row);
		mAddPortfolioItemRowString = (UIFontTextView)findViewById(AppResources.IdRes.id_add_portfolio_item_row_string);
		mPortfolioListView = (DragSortListView)findViewById(AppResources.IdRes.id_portfolio_table);
		mAddPortfolioSymbolDivider = (LinearLayout)findViewById(AppResources.IdRes.id_add_portfolio_item_row_bottom_divider);

		mPortfolioTitle = (UIFontTextView)findViewById(AppResources.IdRes.id_portfolio_title);
		mCancelButton = (XButton)findViewById(AppResources.IdRes.id_portfolio_cancel_button);
		mOKButton = (XButton)findViewById(AppResources.IdRes.id_portfolio_edit_button);

		int fc = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_PortfolioClearableEditTextBG).background;
		mPortfolioTitle.setTextColor(fc);
		mOKButton.setText(mUITheme.getString(AppResources.StringRes.string_UIT_Complete));
		mCancelButton.setOnClickListener(this);
		mOKButton.setOnClickListener(this);
		mAddPortfolioItemRow.setOnClickListener(this);
		mPortfolioListView.setOnScrollListener(this);

	}

	public void setPortfolioItemViewListener(ItemViewListener listener)
	{
		mPortfolioItemViewListener = listener;
	}

	public void setFontIdex(int idex)
	{
		if(idex > 0)
		{
			mFontIdex = idex;
		}
	}

	public void setCurrentSymbolGroupIndex(int idex)
	{
		mCurrentSymbolGroupIndex = idex;
	}

	public void setTitleTextColor(int color)
	{
		mPortfolioTitle.setTextColor(color);
	}

	public void setListMargins(int left, int top, int right, int bottom)
	{

		// A negative argument keeps that side's current margin, so setListMargins(-1, 8, -1, -1)
		// changes only the top; the list's layout params must be LinearLayout params.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mPortfolioListView.getLayoutParams();
		p.leftMargin = (left < 0 ? p.leftMargin : left);
		p.topMargin = (top < 0 ? p.topMargin : top);
		p.rightMargin = (right < 0 ? p.rightMargin : right);
		p.bottomMargin = (bottom < 0 ? p.bottomMargin : bottom);
		mPortfolioListView.setLayoutParams(p);
	}

	public void hideAddSymbolDivider()
	{
		mAddPortfolioSymbolDivider.setVisibility(GONE);
	}

	public void bind(SymbolTree symbolGroup, GroupListMode mode, DisplayMode dm, List<String> addSymbolIdList)
	{
		if(symbolGroup == null)
			return;

		// The added symbol goes into the copy, not into symbolGroup.
		SymbolTree groupCopy = symbolGroup.copy();
		boolean dependentItem = false;
		int firstVisibleItem = -1;

		// Only a list of exactly one non-empty id is inserted, at index equal to the old size: a
		// group of 5 becomes 6, marks the entry dirty and selects position 6. If the size stays 5,
		// dirty stays false but position 5 is still selected.
		if(addSymbolIdList != null && addSymbolIdList.size() == 1)
		{
			String addedItem = addSymbolIdList.get(0);
			if(!DjHelper.isNullOrEmpty(addedItem))
			{
				int originalSize = groupCopy.getSize();
				groupCopy.insertSymbol(originalSize, addedItem);
				int newSize = groupCopy.getSize();
				if(originalSize != newSize)
					dependentItem = true;
				firstVisibleItem = newSize;
			}
		}

		if(symbolGroup.getGroupInfo() != null)
		{
			mPortfolioTitle.setText(symbolGroup.getGroupInfo().getName());
		}

		// Other display modes leave the add row's visibility as it was.
		if(dm == DisplayMode.EDIT_PORTFOLIO)
		{
			mAddPortfolioItemRow.setVisibility(View.VISIBLE);
		}else if(dm == DisplayMode.ADD_PORTFOLIO)
		{
			mAddPortfolioItemRow.setVisibility(View.GONE);
		}
		// Rows can be dragged only in GroupListMode.EDIT.
		mPortfolioListView.setDragEnabled(mode == GroupListMode.EDIT);

		// A new entry and adapter replace any from an earlier bind; the dirty flag records whether
		// the insertion above changed the size.
		mPortfolioItemEntry = new PortfolioItemEntry();
		mPortfolioItemEntry.loadSymbolGroup(groupCopy);
		mPortfolioItemEntry.setDirty(dependentItem);

		mListAdapter = new PortfolioItemAdapter(getContext(), AppResources.LayoutRes.layout_portfolio_symbol_list_item, mPortfolioItemEntry, mode, mFontIdex);
		mListAdapter.setAddSymbolIdList(addSymbolIdList);
		mPortfolioListView.setAdapter(mListAdapter);
		if(firstVisibleItem != -1)
		{
			mPortfolioListView.setSelection(firstVisibleItem);
		}
	}

	/**
	 * The adapter is set again only when the entry reports dirty after the additions, which makes
	 * the list rebuild its rows; a null list does nothing.
	 */
	public void addSymbols(List<String> addSymbolIdList)
	{
		if(addSymbolIdList == null)
			return;

		for(String s : addSymbolIdList)
		{
			mPortfolioItemEntry.addSymbol(s);
		}
		if(mPortfolioItemEntry.isDirty())
		{
			mPortfolioListView.setAdapter(mListAdapter);
		}

	}

	@Override
	public void onClick(View v)
	{
		// No click does anything until a listener is set.
		if(mPortfolioItemViewListener == null)
			return;
		// The add row switches the title to the add-item text and passes the entry's current
		// symbol ids; the complete button sends the synced group, the stored group index and the
		// dirty flag; cancel releases the entry's keys before onCancel.
		if(v.getId() == AppResources.IdRes.id_add_portfolio_item_row)
		{
			mPortfolioTitle.setText(mUITheme.getString(AppResources.StringRes.string_POR_AddPortfolioItemTitle));
			mPortfolioItemViewListener.onAdd(mPortfolioItemEntry.getSymbolIds());
		}else if(v.getId() == AppResources.IdRes.id_portfolio_edit_button)
		{
			if(mPortfolioItemEntry != null)
			{
				mPortfolioItemViewListener.onEdit(mPortfolioItemEntry.syncSymbolGroup(), mCurrentSymbolGroupIndex, mPortfolioItemEntry.isDirty());
			}
		}else if(v.getId() == AppResources.IdRes.id_portfolio_cancel_button)
		{
			mPortfolioItemEntry.releaseAllKeys();
			mPortfolioItemViewListener.onCancel();
		}
	}

	/**
	 * On idle, turns the recorded window into an inclusive range and hands it to the entry only
	 * when it differs from the entry's range: with first 4, 6 visible and 20 symbols, end 10
	 * differs, endIndex is 9, min(20, 9) keeps 9, so the range becomes 4 to 9.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if(mPortfolioItemEntry == null)
				return;

			int start = mListFirstVisiblePosition;
			int end = start + mVisibleItemCount;
			if(mPortfolioItemEntry.getActiveStart() != start || mPortfolioItemEntry.getActiveEnd() != end)
			{
				int endIndex = mVisibleItemCount + start - 1;

				endIndex = Math.min(mPortfolioItemEntry.getSymbolCount(), endIndex);

				mPortfolioItemEntry.setActiveRange(start, endIndex);
			}
		}

	}

	/**
	 * Stores the window on every scroll and, once the list has items, runs the idle logic at once,
	 * so the active range follows the list while it moves.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		mListFirstVisiblePosition = firstVisibleItem;
		mListItemTotal = totalItemCount;
		mVisibleItemCount = visibleItemCount;
		if(totalItemCount != 0)
		{
			onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * data must be a Pair2 of comma-separated strings, and only the first is applied: "A,B"
	 * updates symbols A and B.
	 */
	public void onSymbolsChanged(Object data)
	{
		if(data == null)
			return;
		Pair2<String, String> symbolPair = (Pair2<String, String>)data;
		String sInitial = symbolPair.second;
		String[] sInitialArray = sInitial.split(",");
		String s = symbolPair.first;
		addSymbolNames(s.split(","));
	}

	/**
	 * Updates each id in the entry, then redraws its row only if the row is on screen: with the
	 * list at position 10, index 12 maps to child 2, while index 3 gives child -7, for which
	 * getChildAt returns null and the row is skipped; ids the entry does not hold give a negative
	 * index and are skipped.
	 */
	protected void addSymbolNames(String[] sNameArray)
	{
		String symbolId;
		int len = sNameArray == null ? 0 : sNameArray.length;
		if(sNameArray == null || len == 0)
			return;

		if(mPortfolioItemEntry == null)
			return;

		for(int i = 0; i < len; i++)
		{
			symbolId = sNameArray[i];

			mPortfolioItemEntry.updateSymbol(symbolId);

			final int idex = mPortfolioItemEntry.indexOfSymbol(symbolId);
			if(idex >= 0)
			{

				int firstOn = idex - mListFirstVisiblePosition;
				View itemView = mPortfolioListView.getChildAt(firstOn);
				if(itemView == null)
					continue;
				refreshRow(idex);
			}
		}
	}

	/**
	 * The view the adapter returns is discarded, so only changes the adapter makes to the passed
	 * row view show up.
	 */
	private void refreshRow(int idex)
	{
		int firstOn = idex - mListFirstVisiblePosition;
		View itemView = mPortfolioListView.getChildAt(firstOn);
		if(itemView == null)
			return;
		// The list holds the row views themselves, with no wrapper around them.
		View contentView = itemView;
		if(contentView != null)
		{
			contentView = mListAdapter.getView(idex, contentView, mPortfolioListView);
		}
	}
}
