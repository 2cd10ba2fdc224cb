/*
 * Builds a themed option order list from an inflated layout: it binds the title fields, bottom
 * dock, progress overlay, list and arrow images, and colors them from the shared ThemeManager. It
 * registers itself as the list's scroll listener. onScroll caches the first, last and total
 * positions in fields, and updateArrowVisibility reads them back to show or hide the up and down
 * arrows. As the adapter's order-button listener, it wraps each clicked SymbolInfo in a new
 * SymbolQuery and hands it to the registered OnSymbolSelectedListener. Everything is bound inside
 * the constructor, and the progress overlay starts visible until a caller hides it.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.widget.OptionListAdapter;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSelectSymbolOptionOrderList extends RequestLayoutBlockRelativeLayout
		implements AbsListView.OnScrollListener, OptionListAdapter.OnOrderButtonClickListener{
	private final String TAG = this.getClass().getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolOptionOrderList.class);
	//Resources
	protected ViewGroup mContentView;
	/**
	 * A static field, so every instance reads its colors from the same ThemeManager obtained when
	 * the class loads.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	//Layout ID's
	protected static final int LAYOUT_TRADE_SELECT_SYMBOL_OPTION_LIST     	  = ResourceIds.LayoutIds.layout_trade_select_symbol_option_order_list;
	protected static final int LAYOUT_TRADE_SELECT_SYMBOL_OPTION_LIST_ROW     = ResourceIds.LayoutIds.layout_trade_select_symbol_option_list_row;
	protected static final int ID_OPTION_TITLE_DOCK                           = ResourceIds.IdRes.id_trade_symbol_search_option_list_title;
	protected static final int ID_OPTION_LEFT_FIELD        				      = ResourceIds.IdRes.id_trade_symbol_search_option_list_left_field;
	protected static final int ID_OPTION_RIGHT_FIELD        				  = ResourceIds.IdRes.id_trade_symbol_search_option_list_right_field;
	protected static final int ID_OPTION_CENTER_FIELD        				  = ResourceIds.IdRes.id_trade_symbol_search_option_list_center_field;
	protected static final int iD_OPTION_LIST_BOTTOM_DOCK        			  = ResourceIds.IdRes.id_trade_select_symbol_option_bottom_layout;
	protected static final int ID_OPTION_LIST_LEFT_BOTTOM_DOCK    		      = ResourceIds.IdRes.id_trade_select_symbol_option_left_dock;
	protected static final int ID_OPTION_LIST_RIGHT_BOTTOM_DOCK    		      = ResourceIds.IdRes.id_trade_select_symbol_option_right_dock;
	protected static final int ID_OPTION_LIST_CENTER_BOTTOM_DOCK    		  = ResourceIds.IdRes.id_trade_select_symbol_option_center_dock;
	protected static final int ID_OPTION_LIST_PROGRESSBAR                     = ResourceIds.IdRes.id_trade_symbol_option_order_list_progressbar;
	protected static final int ID_OPTION_LIST_ARROW_UP                        = ResourceIds.IdRes.id_trade_symbol_option_list_arrow_up;
	protected static final int ID_OPTION_LIST_ARROW_DOWN                      = ResourceIds.IdRes.id_trade_symbol_option_list_arrow_down;
	protected static final int ID_OPTION_LIST                    			  = ResourceIds.IdRes.id_trade_symbol_search_option_dataList;

	protected Context mContext;
	protected LayoutInflater mInflater;
	//Members
	//instances
	protected OptionListAdapter mAdapter = null;
	protected RelativeLayout mProgressBarLayout = null;
	protected LinearLayout mOptionListTitleDock = null;
	protected UIFontTextView mOptionListLeftField = null;
	protected UIFontTextView mOptionListRightField = null;
	protected UIFontTextView mOptionListCenterField = null;
	protected RelativeLayout mOptionListBottomDock = null;
	protected TextView mLeftBottomDock = null;
	protected TextView mRightBottomDock = null;
	protected ListView mOptionList = null;
	protected XImageView mArrowUp = null;
	protected XImageView mArrowDown = null;
	/**
	 * These three positions are adapter indices written only by onScroll; before the first scroll
	 * callback they are all 0.
	 */
	protected int mListFirstVisiblePosition = 0;
	protected int mListItemTotal = 0;
	protected int mListLastVisiblePosition = 0;
	protected OnSymbolSelectedListener mOnSymbolSelectedListener = null;
	/**
	 * Becomes true the first time the list settles into SCROLL_STATE_IDLE; nothing in this class
	 * sets it back to false.
	 */
	protected boolean mIsScrolled = false;

	/**
	 * initViews runs here, so every view field below is assigned by the time the constructor
	 * returns, provided the inflated layout contains each looked-up id.
	 */
	public TradeSelectSymbolOptionOrderList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	public void setOnSymbolSelectedListener(OnSymbolSelectedListener listener) {
		this.mOnSymbolSelectedListener = listener;
	}

	private void initViews() {
		// The layout is inflated with no parent and then added as a child of this view.
		mContentView = (ViewGroup)mInflater.inflate(LAYOUT_TRADE_SELECT_SYMBOL_OPTION_LIST, null);
		addView(mContentView);
		mProgressBarLayout = (RelativeLayout) mContentView.findViewById(ID_OPTION_LIST_PROGRESSBAR);
		mOptionListTitleDock = (LinearLayout) mContentView.findViewById(ID_OPTION_TITLE_DOCK);
		mOptionListLeftField = (UIFontTextView) mContentView.findViewById(ID_OPTION_LEFT_FIELD);
		mOptionListRightField = (UIFontTextView) mContentView.findViewById(ID_OPTION_RIGHT_FIELD);
		mOptionListCenterField = (UIFontTextView) mContentView.findViewById(ID_OPTION_CENTER_FIELD);
		// Each ColorPair carries a foreground and a background; the fields below pick one side or
		// the other for text and fill.
		ColorPair optionFieldColors =  mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionFieldBG);
		ColorPair optionFieldTextColors =  mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionFieldText);
		ColorPair optionStrikePriceColors =  mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionStrikePrice);
		mOptionListLeftField.setBackGroundColor(optionFieldColors.background);
		mOptionListLeftField.setTextColor(optionFieldTextColors.foreground);
		mOptionListRightField.setBackGroundColor(optionFieldColors.background);
		mOptionListRightField.setTextColor(optionFieldTextColors.background);
		mOptionListCenterField.setTextColor(optionStrikePriceColors.foreground);
		mOptionListBottomDock = (RelativeLayout) mContentView.findViewById(iD_OPTION_LIST_BOTTOM_DOCK);
		ColorPair bottomDockBoxColors = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionOrderBoxBottomBG);
		mOptionListBottomDock.setBackgroundColor(bottomDockBoxColors.background);
		ColorPair boxColors = mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_OptionOrderBoxBG);
		mLeftBottomDock = (TextView) mContentView.findViewById(ID_OPTION_LIST_LEFT_BOTTOM_DOCK);
		mLeftBottomDock.setBackgroundColor(boxColors.background);
		mRightBottomDock = (TextView) mContentView.findViewById(ID_OPTION_LIST_RIGHT_BOTTOM_DOCK);
		mRightBottomDock.setBackgroundColor(boxColors.background);
		mOptionList = (ListView) mContentView.findViewById(ID_OPTION_LIST);
		mArrowUp = (XImageView) mContentView.findViewById(ID_OPTION_LIST_ARROW_UP);
		mArrowDown = (XImageView) mContentView.findViewById(ID_OPTION_LIST_ARROW_DOWN);
		// Without this registration onScroll never fires and the arrows keep whatever visibility
		// the layout gives them.
		mOptionList.setOnScrollListener(this);
		// The overlay starts shown; callers hide it with setProgressBarVisible(false) once the
		// list has data.
		setProgressBarVisible(true);
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the overlay keeps its space and the siblings laid
	 * out around it do not shift.
	 */
	public void setProgressBarVisible(boolean visible){
		if(visible)
			mProgressBarLayout.setVisibility(View.VISIBLE);
		else
			mProgressBarLayout.setVisibility(View.INVISIBLE);
	}

	private void setArrowUpVisible(boolean visible){
		if(visible)
			mArrowUp.setVisibility(View.VISIBLE);
		else
			mArrowUp.setVisibility(View.INVISIBLE);
	}

	private void setArrowDownVisible(boolean visible){
		if(visible)
			mArrowDown.setVisibility(View.VISIBLE);
		else
			mArrowDown.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Other scroll states such as touch scrolling and flinging are ignored; only reaching idle
		// sets the flag.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mIsScrolled = true; //Flag to judge if listView have been scrolled
		}
	}

	private void updateArrowVisibility() {
		// The up arrow means rows exist above the viewport, which is the case whenever the first
		// visible index is not 0.
		if (mListFirstVisiblePosition != 0) {
			setArrowUpVisible(true);
		} else {
			setArrowUpVisible(false);
		}

		// Hide the down arrow once the last item of the list is visible
		if (mListLastVisiblePosition == mListItemTotal - 1) {
			setArrowDownVisible(false);
		} else {
			setArrowDownVisible(true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mListFirstVisiblePosition = firstVisibleItem;
		mListItemTotal = totalItemCount;
		// Example: firstVisibleItem 3, visibleItemCount 5 and totalItemCount 8 give a last index
		// of 7, which equals 8 - 1, so the down arrow hides and the up arrow shows. An empty list
		// gives 0, 0, 0, so the last index is -1, which matches 0 - 1, and both arrows hide.
		mListLastVisiblePosition = (firstVisibleItem + visibleItemCount) - 1;
		updateArrowVisibility();
	}

	/**
	 * Wraps the row's SymbolInfo in a fresh SymbolQuery; other query fields keep the defaults that
	 * new SymbolQuery() gives them.
	 */
	@Override
	public void onLeftButtonClick(SymbolInfo symbolBaseInfo) {
		SymbolQuery symbolQuery = new SymbolQuery();
		symbolQuery.symbolBaseInfo = symbolBaseInfo;
		if (mOnSymbolSelectedListener != null) {
			mOnSymbolSelectedListener.onSymbolSelected(symbolQuery);
		}
	}

	@Override
	public void onRightButtonClick(SymbolInfo symbolBaseInfo) {
		// Builds the same query as onLeftButtonClick, so the listener cannot tell which button was
		// pressed.
		SymbolQuery symbolQuery = new SymbolQuery();
		symbolQuery.symbolBaseInfo = symbolBaseInfo;
		if (mOnSymbolSelectedListener != null) {
			mOnSymbolSelectedListener.onSymbolSelected(symbolQuery);
		}
	}

	//CallBack
	public static interface OnSymbolSelectedListener {
		/**
		 * Receives only the query built from the clicked row; nothing is delivered when no
		 * listener is set.
		 */
		public void onSymbolSelected(SymbolQuery s);
	}
}
