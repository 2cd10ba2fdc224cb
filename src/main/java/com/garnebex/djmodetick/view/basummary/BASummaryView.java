/*
 * Shows a bid/ask summary made of a top list of bid/ask rows, a middle section and a bottom list
 * of up/down stock counts, plus a progress bar. The constructor reads a font index and a color key
 * from XML attributes and inflates the layout. setSymbolWrapper then builds both adapters around
 * one BidAskSummaryUpdater and attaches them. refresh rebinds both lists from that shared updater
 * and setRefreshing toggles the progress bar. setSymbolWrapper must come first for refresh to do
 * anything.
 */
package com.garnebex.djmodetick.view.basummary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.BidAskSummaryUpdater;

public class BASummaryView extends RelativeLayout {
	
	/**
	 * Passed to both adapters as the line number of every cell.
	 */
	protected static final float ROW_HEIGHT = 1.2f;
	/**
	 * The middle section is this many font heights tall; a font height of 20 gives
	 * Math.round(30.0), which is 30.
	 */
	protected static final float MULTIPLE_FONT_HEIGHT = 1.5f;
	protected static final int DEFAULT_FONT_INDEX = 0;
	protected static final int DEFAULT_COLOR_KEY = TickResourceIds.ColorKeys.color_CHA_BG;
	
	protected int mFontIndex;
	protected ColorPair mColorPair;
	
	/**
	 * Shared singleton that supplies fonts and colors for every instance.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	protected BidAskSummaryUpdater mSymbolTSEBidAskWrapper;
	
	protected XProgressBar mRefreshProgress;
	protected ListView mBidAskTable;
	protected ViewGroup mBASummaryTableMiddle;
	protected ListView mUpDownTable;
	
	protected BASummaryBidAskAdapter mBASummaryBidAskAdapter;
	protected BASummaryUpDownAdapter mBASummaryUpDownAdapter;

	public BASummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, TickResourceIds.RationbarStyleable.BASummaryView);
		mFontIndex = a.getInteger(TickResourceIds.RationbarStyleable.BASummaryView_fontIndex, DEFAULT_FONT_INDEX);
		int coloyKey = a.getInteger(TickResourceIds.RationbarStyleable.BASummaryView_colorKey, DEFAULT_COLOR_KEY);
		mColorPair = mUITheme.getUiColor(coloyKey);
		// The TypedArray is recycled once its values are copied into fields; initViews uses only
		// the copies.
		a.recycle();
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(TickResourceIds.LayoutIds.layout_tick_basummary_view, this);
		// With no color pair, the background from the inflated layout stays.
		if(mColorPair != null) {
			setBackgroundColor(mColorPair.background);
		}
		mRefreshProgress = (XProgressBar)findViewById(TickResourceIds.IdKeys.id_symbol_basummary_refresh_progress);
		mBidAskTable = (ListView)findViewById(TickResourceIds.IdKeys.id_symbol_basummary_table_top);
		mBASummaryTableMiddle = (ViewGroup)findViewById(TickResourceIds.IdKeys.id_symbol_basummary_table_middle);
		mUpDownTable = (ListView)findViewById(TickResourceIds.IdKeys.id_symbol_basummary_table_bottom);
		// the middle row is sized from the font height
		TextStyle tickFont = mUITheme.getFont(mFontIndex);
		ViewGroup.LayoutParams lp = mBASummaryTableMiddle.getLayoutParams();
		lp.height = Math.round(tickFont.fontHeight * MULTIPLE_FONT_HEIGHT);
	}	
	
	public void setSymbolWrapper(final BidAskSummaryUpdater symbolWrapper) {
		mSymbolTSEBidAskWrapper = symbolWrapper;
		mBASummaryBidAskAdapter = new BASummaryBidAskAdapter(getContext(), mSymbolTSEBidAskWrapper);
		mBASummaryUpDownAdapter = new BASummaryUpDownAdapter(getContext(), mSymbolTSEBidAskWrapper);
		// The font index is fixed into the adapters here; later setFontIndex calls resize only the
		// middle section.
		mBASummaryBidAskAdapter.setDisplayOptions(mFontIndex, ROW_HEIGHT);
		mBASummaryUpDownAdapter.setDisplayOptions(mFontIndex, ROW_HEIGHT);
		mBidAskTable.setAdapter(mBASummaryBidAskAdapter);
		mUpDownTable.setAdapter(mBASummaryUpDownAdapter);
	}
	
	public boolean hasSymbolWrapper() {
		return (mSymbolTSEBidAskWrapper != null);
	}	
	
	public void setFontIndex(int fontIndex) {
		mFontIndex = fontIndex;
		updateTableHeight(mFontIndex);
	}	
	
	private void updateTableHeight(int fontIndex) {
		TextStyle tickFont = mUITheme.getFont(fontIndex);
		if(mBASummaryTableMiddle != null) {
			ViewGroup.LayoutParams lp = mBASummaryTableMiddle.getLayoutParams();
			lp.height = Math.round(tickFont.fontHeight * MULTIPLE_FONT_HEIGHT);
		}
	}	
	
	public void refresh() {
		refreshAdapters(false);
	}
	
	private void refreshAdapters(boolean clear) {
		// Before setSymbolWrapper the adapters are null too, so this check also guards the notify
		// calls.
		if(mSymbolTSEBidAskWrapper == null) {
			return;
		}
		// With clear set, the updater's data is emptied before the lists rebind.
		if(clear) {
			mSymbolTSEBidAskWrapper.clear();
		}
		mBASummaryBidAskAdapter.notifyDataSetChanged();
		mBASummaryUpDownAdapter.notifyDataSetChanged();
	}		
	
	public void setRefreshing(boolean isRefreshing) {
		if(isRefreshing) {
			mRefreshProgress.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the bar's space in the layout, so the tables do not shift.
			mRefreshProgress.setVisibility(View.INVISIBLE);
		}
	}
	
}
