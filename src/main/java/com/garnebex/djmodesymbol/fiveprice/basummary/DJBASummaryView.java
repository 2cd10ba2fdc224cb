/*
 * A FrameLayout that inflates the bid/ask summary layout and drives two tables, bid/ask figures
 * and up/down stock counts, from one SymbolTseBaSummary. The constructor reads font family, style
 * and size from XML attributes into a TextStyle, then inflates the child views. Both tables stay
 * empty until setSymbolTSEBidAskWrapper builds the two adapters over the same wrapper, gives them
 * the font and attaches them. refresh() clears the wrapper's data before asking both adapters to
 * redraw, while redraw() only asks them to redraw.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJBASummaryView extends FrameLayout {

	protected static final float ROW_HEIGHT = 1.2f;
	protected static final float MULTIPLE_FONT_HEIGHT = 1.5f;
	
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected static final int DEFAULT_COLOR_KEY = SymbolResources.ColorRes.color_CHA_BG;
	protected static final int DEFAULT_FONT_INDEX = 0;
	protected LinearLayoutListView mBidAskTable;
	protected ViewGroup mBASummaryTableMiddle;
	protected LinearLayoutListView mUpDownTable;
	private String mTypeFaceName = "normal";
	protected int mTextStyle =0;
	protected int mTextSize =24;
	protected TextStyle mFont;

	protected SymbolTseBaSummary mSymbolTSEBidAskWrapper;
	protected BidAskListAdapter mBASummaryBidAskAdapter;
	protected UpDownListAdapter mBASummaryUpDownAdapter;
	protected XProgressBar mRefreshProgress;
	
	public DJBASummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// get style from xml
		TypedArray a = context.obtainStyledAttributes(attrs,SymbolResources.StyleableRes.DJBASummaryView);
		if(a.hasValue(SymbolResources.StyleableRes.DJBASummaryView_android_textStyle)){
			mTextStyle = a.getInteger(SymbolResources.StyleableRes.DJBASummaryView_android_textStyle,0);
		}
		if(a.hasValue(SymbolResources.StyleableRes.DJBASummaryView_android_fontFamily)){
			mTypeFaceName = a.getString(SymbolResources.StyleableRes.DJBASummaryView_android_fontFamily);
		}
		if(a.hasValue(SymbolResources.StyleableRes.DJBASummaryView_android_textSize)){
			mTextSize = a.getDimensionPixelSize(SymbolResources.StyleableRes.DJBASummaryView_android_textSize,10);
		}
		mFont = new TextStyle(DEFAULT_FONT_INDEX,mTypeFaceName,mTextStyle,mTextSize);

		// The TypedArray must be recycled once all values are read, so no attribute may be read
		// after this point.
		a.recycle();

		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children, so the findViewById
		// calls below resolve inside this view.
		inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_basummary_view, this);
		mRefreshProgress = (XProgressBar)findViewById(SymbolResources.IdRes.id_symbol_basummary_refresh_progress);
		mBidAskTable =  (LinearLayoutListView)findViewById(SymbolResources.IdRes.id_symbol_basummary_table_top);
		mBASummaryTableMiddle =  (ViewGroup)findViewById(SymbolResources.IdRes.id_symbol_basummary_table_middle);
		mUpDownTable =  (LinearLayoutListView)findViewById(SymbolResources.IdRes.id_symbol_basummary_table_bottom);
	}

	public void setSymbolTSEBidAskWrapper(SymbolTseBaSummary el_tse_items){
		mSymbolTSEBidAskWrapper = el_tse_items;
		mBASummaryBidAskAdapter = new BidAskListAdapter(getContext(), mSymbolTSEBidAskWrapper);
		mBASummaryUpDownAdapter = new UpDownListAdapter(getContext(),mSymbolTSEBidAskWrapper);
		// The font is set before the adapters are attached, so no row can be inflated while an
		// adapter still has no font.
		mBASummaryBidAskAdapter.setFont(mFont);
		mBASummaryUpDownAdapter.setFont(mFont);

		mBidAskTable.setAdapter(mBASummaryBidAskAdapter);
		mUpDownTable.setAdapter(mBASummaryUpDownAdapter);
	}

	public boolean hasWrapper(){
		return mSymbolTSEBidAskWrapper != null;
	}
	
	public void refresh() {
		updateTable(true);
	}
	
	public void redraw() {
		updateTable(false);
	}
	
	private void updateTable(boolean update) {
		// The adapters are also null until a wrapper is set, so this guard lets refresh() and
		// redraw() be called before setSymbolTSEBidAskWrapper.
		if(mSymbolTSEBidAskWrapper ==null){
			return;
		}
		if(update){
			mSymbolTSEBidAskWrapper.clear();
		}
		mBASummaryBidAskAdapter.notifyDataSetChanged();
		mBASummaryUpDownAdapter.notifyDataSetChanged();
	}
	
	public void setRefreshing(boolean isRefreshing) {
		if(isRefreshing){
			mRefreshProgress.setVisibility(VISIBLE);
		}else{
			// INVISIBLE keeps the progress bar's space in the layout, so showing and hiding it
			// does not shift the tables.
			mRefreshProgress.setVisibility(INVISIBLE);
		}
	}

}
