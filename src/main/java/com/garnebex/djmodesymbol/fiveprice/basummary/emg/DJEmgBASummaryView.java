/*
 * Shows a four-column broker bid/ask table under a fixed header row, with a progress indicator for
 * refreshes. The constructor reads text style, font family and text size from XML attributes into
 * a TextStyle, then inflates the layout and labels the header cells from a string array. setData()
 * must be called before the refresh methods do anything; it wraps the EmgBidAskList in a new
 * adapter, and later calls either redraw or clear that adapter.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary.emg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJEmgBASummaryView extends FrameLayout
{
	protected static final int DEFAULT_FONT_INDEX = 0;
	protected static final int DEFAULT_COLOR_KEY = SymbolResources.ColorRes.color_CHA_BG;

	private static ThemeManager mUITheme = ThemeManager.getInstance();

	/**
	 * Font family name used when the fontFamily attribute is absent.
	 */
	private String mTypeFaceName = "normal";

	protected int mTextStyle = Typeface.NORMAL;
	/**
	 * Text size used when the textSize attribute is absent; when the attribute is present its
	 * dimension is converted to pixels.
	 */
	protected int mTextSize = 24;
	protected TextStyle mFont;

	protected LinearLayoutListView mBASummaryTable;
	protected BaSummaryAdapter mAdapter;
	protected XProgressBar mRefreshProgress;

	protected ViewGroup mBASummaryTableHeader;

	private String[] mLeabels;

	protected View mHeaderView;
	protected FieldTextView mItem1, mItem2, mItem3, mItem4;

	public DJEmgBASummaryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, SymbolResources.Styleable.DJEmgBASummaryView);

		if (array.hasValue(SymbolResources.Styleable.DJEmgBASummaryView_android_textStyle))
		{
			mTextStyle = array.getInteger(SymbolResources.Styleable.DJEmgBASummaryView_android_textStyle, Typeface.NORMAL);
		}

		if (array.hasValue(SymbolResources.Styleable.DJEmgBASummaryView_android_fontFamily))
		{
			mTypeFaceName = array.getString(SymbolResources.Styleable.DJEmgBASummaryView_android_fontFamily);
		}

		if (array.hasValue(SymbolResources.Styleable.DJEmgBASummaryView_android_textSize))
		{
			mTextSize  = array.getDimensionPixelSize(SymbolResources.Styleable.DJEmgBASummaryView_android_textSize, 10);
		}

		mFont = new TextStyle(DEFAULT_FONT_INDEX, mTypeFaceName, mTextStyle, mTextSize);

		// Recycled only after every attribute has been read, since a recycled TypedArray must not
		// be read again.
		array.recycle();

		initViews();
	}

	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_emg_basummary_view, this);

		mBASummaryTable = (LinearLayoutListView) findViewById(SymbolResources.IdRes.id_symbol_emg_basummary_table);

		mRefreshProgress = (XProgressBar) findViewById(SymbolResources.IdRes.id_symbol_emg_basummary_refresh_progress);

		// The array needs at least four entries, one per header cell.
		mLeabels = getResources().getStringArray(SymbolResources.ArrayRes.quote_summary_emg_bidask_headers);

		mHeaderView = findViewById(SymbolResources.IdRes.id_symbol_emg_basummary_table_header);

		mItem1 = (FieldTextView) findViewById(SymbolResources.IdRes.id_emg_basummary_row_item1);
		mItem2 = (FieldTextView) findViewById(SymbolResources.IdRes.id_emg_basummary_row_item2);
		mItem3 = (FieldTextView) findViewById(SymbolResources.IdRes.id_emg_basummary_row_item3);
		mItem4 = (FieldTextView) findViewById(SymbolResources.IdRes.id_emg_basummary_row_item4);

		// Header cells get fixed text with theme coloring off, matching how the adapter styles
		// TextField broker names.
		mItem1.setField(new TextField(mLeabels[0]));
		mItem1.setUIColorEnabled(false);
		mItem1.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);

		mItem2.setField(new TextField(mLeabels[1]));
		mItem2.setUIColorEnabled(false);
		mItem2.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);

		mItem3.setField(new TextField(mLeabels[2]));
		mItem3.setUIColorEnabled(false);
		mItem3.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);

		mItem4.setField(new TextField(mLeabels[3]));
		mItem4.setUIColorEnabled(false);
		mItem4.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);
		
		mHeaderView.setBackgroundColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_list_view_title_bg));
	}

	/**
	 * Each call replaces the adapter, so the table rebinds from scratch even if the same list is
	 * passed.
	 */
	public void setData(EmgBidAskList data)
	{
		mAdapter = new BaSummaryAdapter(getContext(), data, mFont);
		mBASummaryTable.setAdapter(mAdapter);
	}

	public boolean hasData()
	{
		// True once setData() has run; it says nothing about whether the list has rows.
		return mAdapter != null;
	}

	public void notifyDataChanged()
	{
		refreshAdapter(false);
	}

	public void refreshData()
	{
		refreshAdapter(true);
	}

	/**
	 * true empties the current rows' fields through the adapter; false only redraws from the list
	 * as it stands. Both do nothing before setData().
	 */
	public void refreshAdapter(boolean clear)
	{
		if (mAdapter == null)
		{
			return;
		}

		if (clear)
		{
			mAdapter.clear();
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	public void showRefreshProgress(boolean isShow)
	{
		if (isShow)
		{
			mRefreshProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the indicator's space, so the layout does not shift when it toggles.
			mRefreshProgress.setVisibility(View.INVISIBLE);
		}
	}
}
