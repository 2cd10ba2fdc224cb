/*
 * Custom RelativeLayout that shows a summary quote as a list of rows built by SymbolQuoteAdapter.
 * The constructor reads the font index and color key from XML attributes, sets 3 columns, loads
 * the FID label schema and inflates the layout. createAdapter or resetAdapter must run before
 * updateQuoteData, which uses mAdapter without a null check. Font and column changes take effect
 * only in the next adapter created. refresh rebinds the visible rows in place when the row count
 * is unchanged.
 */
package com.garnebex.djcoreview.symbolquote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoreview.view.ResourceIds;

public class SymbolQuoteView extends RelativeLayout {
    protected static final int DEFAULT_FONT_INDEX = 0;

    protected static final int DEFAULT_MARGIN_INDEX = 0;

    protected static final int DEFAULT_NUM_COLUMN = 3;
    protected static final int DEFAULT_COLOR_KEY = ResourceIds.ColorIds.color_CHA_BG;

    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected ListView mListViewQuoteTable;
    protected SymbolQuoteAdapter mAdapter;
    protected FidIndexMap mQuoteSchema;
    protected int mNumColumn;
    protected ViewGroup mRefreshProgress;
    protected Integer[] mRevIndexList;

    protected int mFontIndex;

    protected ColorPair mColorPair;
    protected TouchInterceptCallback mCustomInterceptTouchEventCallback;

    public SymbolQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SymbolQuoteView);
        mFontIndex = a.getInteger(ResourceIds.Styleable.SymbolQuoteView_fontIndex, DEFAULT_FONT_INDEX);
        // The color key attribute falls back to the chart background color key.
        mColorPair = mUITheme.getUiColor(a.getInteger(ResourceIds.Styleable.SymbolQuoteView_colorKey, DEFAULT_COLOR_KEY));

        // The TypedArray is released once both values are read.
        a.recycle();

        initDefaultNumColumn();
        initQuoteSchema();
        initViews();
    }

    private void initDefaultNumColumn() {
        mNumColumn = DEFAULT_NUM_COLUMN;
    }

    private void initQuoteSchema() {
        mQuoteSchema = new FidIndexMap();
        // The schema is loaded only when the table is present in AppObjectStore; otherwise the
        // adapter's label lookups go against an unloaded map.
        FieldTableLoader lTable = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        if (lTable != null) {
            mQuoteSchema.load(lTable, SymbolQuoteData.summaryQuoteFIDList);
        }
    }

    protected void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.layout_tick_symbolquote_view, this);

        if(mColorPair != null) {
            setBackgroundColor(mColorPair.background);
        }

        mRefreshProgress = (ViewGroup) findViewById(ResourceIds.IdRes.id_symbol_quote_refresh_progress);

        mListViewQuoteTable = (ListView) findViewById(ResourceIds.IdRes.id_symbol_quote_table);
    }

    public void setFontIndex(int index) {
        // Does not affect an adapter that already exists.
        mFontIndex = index;
    }

    public int getFontIndex(){
        return mFontIndex;
    }

    public void setNumColumn(int numColumn) {
        this.mNumColumn = numColumn;
    }

    public void setRefreshProgressVisible(boolean visible) {
        if (visible) {
            mRefreshProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the progress area's space in the layout.
            mRefreshProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void resetAdapter() {
        // A margin of -1 selects the adapter's default margin scheme.
        createAdapter(-1);
    }

    public void createAdapter(int margin){
        // Starts with an empty FID list; rows appear after setFIDList and refresh.
        mAdapter = new SymbolQuoteAdapter(getContext(), ResourceIds.LayoutIds.layout_tick_symbolquote_view_item, mNumColumn, mFontIndex, mQuoteSchema, new Integer[]{}, margin);
        mListViewQuoteTable.setAdapter(mAdapter);
    }

    public void updateQuoteData(Field[] fields) {
        mAdapter.updateQuoteFields(fields);
    }

    public  void setFIDList(int[] tempFIDList){
        // Calls made before an adapter exists are ignored.
        if(mAdapter != null) {
            mAdapter.setFIDList(tempFIDList);
        }
    }
    public void refresh(boolean resetData) {
        if(mAdapter == null) return;

        if (resetData) {
            mAdapter.resetQuoteData();
        }

        updateRows();
    }

    private void updateRows() {
        // If the row count changed, the list rebuilds through notifyDataSetChanged; otherwise each
        // visible child is rebound by passing it back to getView as convertView, with its child
        // index as the row position.
        if (mListViewQuoteTable.getChildCount() != mAdapter.getCount()) {
            mAdapter.notifyDataSetChanged();
        } else {
            for (int index = 0; index < mListViewQuoteTable.getChildCount(); index++) {
                mAdapter.getView(index, mListViewQuoteTable.getChildAt(index), mListViewQuoteTable);
            }
        }

        mListViewQuoteTable.requestLayout();
    }

    public void setCustomInterceptTouchEventCallback(TouchInterceptCallback callback){
        this.mCustomInterceptTouchEventCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a callback is set, it alone decides whether touches are intercepted.
        if(mCustomInterceptTouchEventCallback != null){
            return mCustomInterceptTouchEventCallback.onInterceptTouch(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public interface TouchInterceptCallback{
        boolean onInterceptTouch(MotionEvent ev);
    }
}
