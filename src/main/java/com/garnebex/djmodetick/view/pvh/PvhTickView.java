/*
 * Shows a symbol's price-volume histogram as a vertical layout: an optional title, a three-column
 * header, a ListView fed by PVHAdapter, a no-data view and a refresh indicator. setSymbolKey
 * records the key and asks PvhCalculator to compute rows. The calculator reports back through
 * onPvhDataUpdated, which discards results for another symbol and hands the rows to the adapter.
 * On the first complete download it also scrolls the current price row toward the middle of the
 * list. hasPvhData and hasAnyValue let callers ask whether the current key has anything to show,
 * and the constructor must run initViews before initAdapter because the adapter is attached to the
 * ListView found there.
 */
package com.garnebex.djmodetick.view.pvh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockLinearLayout;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.PvhCalculator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhTickView extends RequestLayoutBlockLinearLayout implements PvhCalculator.PvhCallback {

    private static final Logger logger = LoggerFactory.getLogger(PvhTickView.class);

    //get the theme instance
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Both flags are reset whenever a different key arrives. mIsFirstUpdate stays true until a
     * scroll to the current price happens.
     */
    protected boolean mPvhUpdate = false;

    protected boolean mIsFirstUpdate = true;

    protected static final int DEFAULT_FONT_INDEX = 0;
    protected static final float MULTIPLE_FONT_HEIGHT = 1.2f;
    protected static final int DEFAULT_COLOR_KEY = TickResourceIds.ColorKeys.color_CHA_BG;

    protected PVHAdapter mAdapter;

    protected UIFontTextView mPvhSubmodeTitle = null;

    protected ViewGroup mPVHTableHeader;

    protected FieldTextView mHeaderItem1;
    protected FieldTextView mHeaderItem2;
    protected FieldTextView mHeaderItem3;

    protected NoDataView mNoDataView;

    protected ListView mPVHTable;

    protected String mSymbolID = "";
    protected SymbolKey mISymbolKey = null;
    /**
     * Computes the PVH rows for a key; initAdapter registers this view as its callback.
     */
    protected PvhCalculator wrapper = new PvhCalculator();

    protected int mFontIndex;

    protected ColorPair mColorPair;
    /**
     * Field initializers run after super() and before the constructor body, so this colour pair is
     * ready when initViews reads it.
     */
    protected ColorPair mPvhTitleColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);

    protected ViewGroup mRefreshProgress;

    /**
     * Both stay -1 until scrollToPrice first runs.
     */
    protected int mCurrentPricePosition = -1;
    protected int mTopY = -1;

    private boolean mShowTitle = true;

    public PvhTickView(Context context, boolean isShowPvhSubmodeTitle) {
        this(context, null, isShowPvhSubmodeTitle);
    }

    public PvhTickView(Context context, AttributeSet attrs, boolean isShowPvhSubmodeTitle) {
        super(context, attrs);

        // Must be set before initViews, which decides from it whether the title is shown.
        mShowTitle = isShowPvhSubmodeTitle;

        // Font index and colour key come from XML attributes and fall back to the defaults when an
        // attribute is absent or when attrs is null, which is what the first constructor passes.
        TypedArray attribs = context.obtainStyledAttributes(attrs, TickResourceIds.RationbarStyleable.PVHView);
        mFontIndex = attribs.getInteger(TickResourceIds.RationbarStyleable.PVHView_fontIndex, DEFAULT_FONT_INDEX);
        mColorPair = mUITheme.getUiColor(attribs.getInteger(TickResourceIds.RationbarStyleable.PVHView_colorKey, DEFAULT_COLOR_KEY));
        // recycle hands the TypedArray back to the system, so it must not be read after this line.
        attribs.recycle();

        this.setOrientation(LinearLayout.VERTICAL);
        initViews();
        initAdapter();
    }

    /**
     * Only valid after construction, because it reaches the adapter and the header created there.
     */
    public void setFontIndex(int fontIndex) {
        mFontIndex = fontIndex;
        mAdapter.setFontIndex(fontIndex);
        adjustHeaderHeight(fontIndex);
    }

    private void adjustHeaderHeight(int fontIndex) {
        // Header height is the font height scaled by 1.2 and rounded; for example, a 20 px font
        // gives a 24 px header.
        int headerHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
        ViewGroup.LayoutParams params = mPVHTableHeader.getLayoutParams();
        params.height = headerHeight;
    }

    private void initAdapter() {
        wrapper.setPvhDataUpdateFinish(this);
        mAdapter = new PVHAdapter(getContext(), TickResourceIds.LayoutIds.layout_tick_pvh_view_item, mFontIndex);
        mPVHTable.setAdapter(mAdapter);
    }

    private void initViews() {
        //inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below search them.
        View rootView = inflater.inflate(TickResourceIds.LayoutIds.layout_tick_pvh_view, this);

        if(mColorPair !=null){
            rootView.setBackgroundColor(mColorPair.background);
        }

        mPVHTableHeader = (ViewGroup) findViewById(TickResourceIds.IdKeys.id_pvh_table_header);

        mHeaderItem1 = (FieldTextView) findViewById(TickResourceIds.IdKeys.id_pvh_table_header_item1);
        mHeaderItem2 = (FieldTextView) findViewById(TickResourceIds.IdKeys.id_pvh_table_header_item2);
        mHeaderItem3 = (FieldTextView) findViewById(TickResourceIds.IdKeys.id_pvh_table_header_item3);

        mPVHTable = (ListView) findViewById(TickResourceIds.IdKeys.id_pvh_table);
        mRefreshProgress = (ViewGroup) findViewById(TickResourceIds.IdKeys.id_pvh_refresh_progress);

        mPvhSubmodeTitle = (UIFontTextView) findViewById(TickResourceIds.IdKeys.id_symbol_pvh_submode_title);
        if (mShowTitle) {
            mPvhSubmodeTitle.setBackgroundColor(mPvhTitleColorPair.background);
            mPvhSubmodeTitle.setTextColor(mPvhTitleColorPair.foreground);
            mPvhSubmodeTitle.setVisibility(View.VISIBLE);
        } else {
            mPvhSubmodeTitle.setVisibility(View.GONE);
        }

        mNoDataView = (NoDataView) findViewById(TickResourceIds.IdKeys.id_pvh_list_nodata_view);

        // The string array must hold at least three entries, one per header column, or the
        // indexing below fails.
        String[] headers = getContext().getResources().getStringArray(TickResourceIds.StringIds.pvh_headers);

        setHeaderTexts(headers[0], headers[1], headers[2]);
    }

    private void setHeaderTexts(String title1, String title2, String title3) {

        applyHeaderHeight();

        applyHeaderBackground();

        // The header views are filled only when all three exist in the inflated layout.
        if (mHeaderItem1 != null && mHeaderItem2 != null && mHeaderItem3 != null) {
            mHeaderItem1.setField(new TextField(title1));
            mHeaderItem2.setField(new TextField(title2));

            mHeaderItem3.setField(new TextField(title3));
        }
    }

    private void applyHeaderHeight() {
        int headerHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
        ViewGroup.LayoutParams params = mPVHTableHeader.getLayoutParams();
        params.height = headerHeight;
    }

    private void applyHeaderBackground() {
        ColorPair headerColors = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_GEN_ListDefaultHeader);
        // The gradient runs from the header colour pair's foreground at the top to its background
        // at the bottom, with square corners.
        GradientDrawable headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{headerColors.foreground, headerColors.background});
        headerDrawable.setCornerRadius(0f);
        ViewUtils.setBackground(mPVHTableHeader, headerDrawable);
    }


    private void scrollToPrice(int pricePosition) {
        if (mPVHTable != null) {
            int listViewHeight = mPVHTable.getHeight();
            int lineHeight = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);

            this.mCurrentPricePosition = pricePosition;
            // keep the current price row vertically centred when enough rows follow it
            this.mTopY = listViewHeight / 2 - lineHeight / 2;
            // Example: a list height of 600 and a line height of 30 give mTopY 285. At position 30
            // of 50 rows, 30*20+285 = 885 exceeds 600, so the row is placed 285 px from the top.
            // At position 45, 30*5+285 = 435 does not exceed 600, so setSelection is used instead.
            if (lineHeight * (mAdapter.getCount() - pricePosition) + mTopY > listViewHeight) {
                mPVHTable.setSelectionFromTop(mCurrentPricePosition, mTopY);
            } else {
                mPVHTable.setSelection(pricePosition);
            }
        }
    }

    public void showRefreshProgress(boolean show) {
        if (show) {
            mRefreshProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the layout around it does
            // not shift.
            mRefreshProgress.setVisibility(View.INVISIBLE);
        }
    }

    public boolean hasPvhData() {
        if (mISymbolKey == null) {
            return false;
        }

        // The item count is read from the PVH view that getPvhData hands out; closePvhData
        // gives it back.
        PvhData pvhData = mISymbolKey.getPvhData();
        int pvhSize = pvhData.getItems().size();
        mISymbolKey.closePvhData(pvhData);
        if (pvhSize > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats text that DjHelper.isEmpty rejects, and the exact string "0", as no value. A string
     * such as "0.00" still counts as valid, because only string equality is checked.
     */
    protected boolean isValueValid(MarketData marketData, int quoteType) {
        String str = (String) marketData.getValue(quoteType);
        if (DjHelper.isEmpty(str)) {
            return false;
        }
        return (!str.equals("0"));
    }

    // true when PVH rows exist or any of the listed quote fields holds a non-zero value
    public boolean hasAnyValue() {
        if (mISymbolKey == null) {
            return false;
        }
        // PVH rows are checked first, and the quote fields are read only when there are none.
        if (hasPvhData()) {
            return true;
        }

        MarketData marketData = mISymbolKey.getMarketData();
        if (marketData == null) {
            return false;
        }
        // Fills the snapshot with the latest quote; no path in this method hands it back.
        mISymbolKey.updateQuote(marketData);

        // Checks stop at the first field that holds a value; the order only affects how many
        // fields are read.
        if (isValueValid(marketData, 17)) {
            return true;
        }

        if (isValueValid(marketData, 18)) {
            return true;
        }

        if (isValueValid(marketData, 19)) {
            return true;
        }

        if (isValueValid(marketData, 20)) {
            return true;
        }

        if (isValueValid(marketData, 21)) {
            return true;
        }

        if (isValueValid(marketData, 231)) {
            return true;
        }

        if (isValueValid(marketData, 232)) {
            return true;
        }

        if (isValueValid(marketData, 233)) {
            return true;
        }

        if (isValueValid(marketData, 234)) {
            return true;
        }

        if (isValueValid(marketData, 235)) {
            return true;
        }

        if (isValueValid(marketData, 27)) {
            return true;
        }

        if (isValueValid(marketData, 28)) {
            return true;
        }

        if (isValueValid(marketData, 29)) {
            return true;
        }

        if (isValueValid(marketData, 30)) {
            return true;
        }

        if (isValueValid(marketData, 31)) {
            return true;
        }

        if (isValueValid(marketData, 241)) {
            return true;
        }

        if (isValueValid(marketData, 242)) {
            return true;
        }

        if (isValueValid(marketData, 243)) {
            return true;
        }

        if (isValueValid(marketData, 244)) {
            return true;
        }

        if (isValueValid(marketData, 245)) {
            return true;
        }
        return false;
    }



    public void setSymbolKey(SymbolKey key, DataEvent.DataEventKind kind) {

        // A different key, including null, resets the update flags so that the next complete
        // result scrolls again. Passing the same key keeps the flags but still recalculates.
        if (key != mISymbolKey) {
            mPvhUpdate = false;
            mIsFirstUpdate = true;
            mISymbolKey = key;
        }

        // A null key starts no calculation.
        if (key != null) {
            wrapper.calculate(key);
        }
    }

    @Override
    public void onPvhDataUpdated(PvhCalculator.PvhResult result) {
        // Results for any symbol other than the current key's are dropped, as are all results
        // while no key is set.
        if (mISymbolKey == null || !mISymbolKey.matchesSymbol(result.mSymbolID)) {
            return;
        }

        mAdapter.setData(result.result, result.largestVolumeRatio);

        mPVHTable.getAdapter();
        mAdapter.notifyDataSetChanged();

        // Scrolling waits for a complete download. An index of 0 or less does not scroll and
        // leaves mIsFirstUpdate true, so a later result can still trigger the scroll.
        if (mIsFirstUpdate && result.allPvhDownload) {
            int showDefaultPriceIndex = result.currentPriceIndex;
            if (showDefaultPriceIndex > 0) {
                scrollToPrice(showDefaultPriceIndex);
                mIsFirstUpdate = false;
            }
        }
        // The progress indicator is hidden for every accepted result, whether or not a scroll
        // happened.
        showRefreshProgress(false);
    }

}
