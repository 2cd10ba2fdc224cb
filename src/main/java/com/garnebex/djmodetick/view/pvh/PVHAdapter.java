/*
 * Adapter for a price-volume history list. setData gives it an array of PvhItem and the largest
 * volume ratio, and getView shows the array last entry first. Each row shows a price, a bid/ask
 * index label, a size, a cumulative volume and a three-part percentage bar. The bar's total length
 * is the item's ratio against the largest ratio, split by the item's in, average and out ratios.
 * Rows cannot be selected, and each row's height is the font height for the current font index.
 */
package com.garnebex.djmodetick.view.pvh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.PercentageBar;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds.ColorKeys;
import com.garnebex.djmodetick.TickResourceIds.IdKeys;
import com.garnebex.djmodetick.TickResourceIds.StringKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PVHAdapter extends ArrayAdapter<PvhItem> {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * These static finals are resolved once, at class load, so later changes to the theme text are
     * not picked up here.
     */
    protected static final String STRING_RATIO_SIGN = mUITheme.getUIText(StringKeys.string_GEN_Percentage);
    protected static final String STRING_PREFIX_BID = mUITheme.getUIText(StringKeys.string_GEN_Bid);
    protected static final String STRING_PREFIX_ASK = mUITheme.getUIText(StringKeys.string_GEN_Ask);

    protected static final int COLOR_KEY_PERCENTAGE_BAR_LEFT = ColorKeys.color_GEN_DefaultPercentageLeftBarBG;
    protected static final int COLOR_KEY_PERCENTAGE_BAR_MIDDLE = ColorKeys.color_GEN_DefaultPercentageMiddleBarBG;
    protected static final int COLOR_KEY_PERCENTAGE_BAR_RIGHT = ColorKeys.color_GEN_DefaultPercentageRightBarBG;
    protected static final int COLOR_KEY_PERCENTAGE_BAR_TEXT = ColorKeys.color_GEN_DefaultPercentageBarTextFG;

    /**
     * A multiplier of 1 makes the row height equal to the font height.
     */
    protected static final float MULTIPLE_FONT_HEIGHT = 1f;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Divisor for the bar length. setData overwrites it, and 0 makes every bar empty.
     */
    protected double mLargestVolumeRatio = 100;

    /**
     * Entries are cast to PvhItem in getView, so any other type here throws ClassCastException.
     * Null entries are allowed.
     */
    protected Object[] mData = null;

    protected int mResourceId;

    protected int mFontIndex;
    protected boolean mIsCleanData;

    public PVHAdapter(Context context, int resourceId, int fontIndex) {
        // The row count and row content come from mData, not from ArrayAdapter's own item list.
        super(context, resourceId);
        this.mFontIndex = fontIndex;
        this.mResourceId = resourceId;
        this.mIsCleanData = true;
    }

    /**
     * Nothing is notified here, so the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setData(Object[] data, double largestVolumeRatio) {
        this.mData = data;
        this.mLargestVolumeRatio = largestVolumeRatio;
    }

    public void setFontIndex(int fontIndex) {
        // New binds use the new font, but a recycled row keeps the height it got when it was
        // inflated.
        this.mFontIndex = fontIndex;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list does not react to clicks or selection on rows.
        return false;
    }

    @Override
    public int getCount() {
        if (this.mData == null) {
            return 0;
        } else {
            return this.mData.length;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PVHViewHolder viewHolder;
        if(rowView == null) {
            // The view is inflated against the parent without attaching it, then given AbsListView
            // params: full width and a height of the rounded font height.
            ViewGroup parentView = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(mResourceId, parent, false);
            TextStyle adjectStyle = ThemeManager.getInstance().getFont(mFontIndex);
            int rowHeight = Math.round(adjectStyle.fontHeight * MULTIPLE_FONT_HEIGHT);
            parentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

            viewHolder = new PVHViewHolder(parentView);
            parentView.setTag(viewHolder);
            rowView = parentView;
        } else {
            viewHolder = (PVHViewHolder) rowView.getTag();
        }

        // 資料由後往前顯示
        if (this.mData != null) {
            // Reversed index: with 5 entries, position 0 reads index 4 and position 4 reads index
            // 0.
            PvhItem pvhItemData = (PvhItem) this.mData[this.mData.length - position - 1];
            // Null entries and PvhItem.Empty are shown as a blank row (bindRow clears it).
            viewHolder.bindRow(pvhItemData);
        }

        return rowView;
    }

    /**
     * Not static, so bindRow can read the adapter's current mFontIndex and mLargestVolumeRatio.
     */
    private class PVHViewHolder {

        protected View mView;

        protected FieldTextView mBAPrice;
        protected FieldTextView mBAIndex;
        protected FieldTextView mBASize;
        protected FieldTextView mVolume;
        protected PercentageBar mRatioBar;

        public PVHViewHolder(View view) {
            this.mView = view;

            this.mBAPrice = (FieldTextView) mView.findViewById(IdKeys.id_pvh_row_item1);
            this.mBAIndex = (FieldTextView) mView.findViewById(IdKeys.id_pvh_row_item2);
            this.mBASize = (FieldTextView) mView.findViewById(IdKeys.id_pvh_row_item3);
            this.mVolume = (FieldTextView) mView.findViewById(IdKeys.id_pvh_row_item4);
            this.mRatioBar = (PercentageBar) mView.findViewById(IdKeys.id_pvh_row_item5);
        }

        public void bindRow(PvhItem data) {
            // PvhItem.Empty is matched by identity, as is null, and both clear the row.
            if(data == null || data == PvhItem.Empty) {
                clearRow();
                return;
            }

            //價位與序號欄
            this.mBAPrice.setField(data.getPriceField());
            this.mBAPrice.setUIFont(mFontIndex);

            this.mBAIndex.setUIFont(mFontIndex);
            this.mBAIndex.setUIColorEnabled(false);
            // The sign of the index picks the label. A positive value gets the bid prefix and bid
            // color. A negative value gets the ask prefix with the number negated, so -3 shows as
            // the ask prefix plus 3. Zero shows blank.
            if (data.getIndex() > 0) {
                this.mBAIndex.setField(new TextField(STRING_PREFIX_BID + data.getIndex()));
                this.mBAIndex.setOptionalColorKey(ColorKeys.color_GEN_BidTextFG);
            } else if (data.getIndex() < 0) {
                int tmpAsk = (0 - data.getIndex());
                this.mBAIndex.setField(new TextField(STRING_PREFIX_ASK + tmpAsk));
                this.mBAIndex.setOptionalColorKey(ColorKeys.color_GEN_AskTextFG);
            } else {
                this.mBAIndex.setField(new TextField(""));
            }

            //買賣筆數欄
            this.mBASize.setUIFont(mFontIndex);
            this.mBASize.setField(data.getSizeField());

            //累計量欄
            this.mVolume.setUIFont(mFontIndex);
            this.mVolume.setField(data.getVolumeField());

            //百分比欄
            this.mRatioBar.setIsShowBorder(false);

            ColorPair tempColorPair;
            // Bar colors are looked up from the theme again on each bind. Segments take the
            // background color and text takes the foreground.
            tempColorPair = mUITheme.getUiColor(COLOR_KEY_PERCENTAGE_BAR_LEFT);
            this.mRatioBar.setLeftBarColor(tempColorPair.background);

            tempColorPair = mUITheme.getUiColor(COLOR_KEY_PERCENTAGE_BAR_MIDDLE);
            this.mRatioBar.setMiddleBarColor(tempColorPair.background);

            tempColorPair = mUITheme.getUiColor(COLOR_KEY_PERCENTAGE_BAR_RIGHT);
            this.mRatioBar.setRightBarColor(tempColorPair.background);

            tempColorPair = mUITheme.getUiColor(COLOR_KEY_PERCENTAGE_BAR_TEXT);
            this.mRatioBar.setLeftBarTextColor(tempColorPair.foreground);
            this.mRatioBar.setRightBarTextColor(tempColorPair.foreground);

            // The label is the raw ratio text plus the percent sign, shown whether or not it
            // parses below.
            this.mRatioBar.setLeftBarText(true, data.getVolumeRatioField().value + STRING_RATIO_SIGN);
            this.mRatioBar.setFontIndex(mFontIndex);

            try {
                // A zero largest ratio gives empty bars and keeps it out of the division.
                if (mLargestVolumeRatio == 0) {
                    this.mRatioBar.setLeftBarRatio(0);
                    this.mRatioBar.setMiddleBarRatio(0);
                    this.mRatioBar.setRightBarRatio(0);
                } else {
                    double volumeRatio = Double.parseDouble(data.getVolumeRatioField().value);
                    double volumeIn = Double.parseDouble(data.getInVolumeRatioField().value);
                    double volumeAvg = Double.parseDouble(data.getAvgVolumeRatioField().value);
                    double volumeOut = Double.parseDouble(data.getOutVolumeRatioField().value);
                    // Worked example: ratio 40 with largest 80 gives a total of 50. In 2, average
                    // 1 and out 1 give a sum of 4, so the three parts are 25, 12.5 and 12.5, which
                    // add up to the total of 50.
                    double rightBarRatio = (volumeRatio / mLargestVolumeRatio) * 100;
                    double baseDiv = volumeIn + volumeAvg + volumeOut;
                    double leftBarRatio = rightBarRatio * (volumeIn / baseDiv);
                    double middleBarRatio = rightBarRatio * (volumeAvg / baseDiv);
                    double rightBaRatio = rightBarRatio * (volumeOut / baseDiv);
                    this.mRatioBar.setLeftBarRatio(leftBarRatio);
                    this.mRatioBar.setMiddleBarRatio(middleBarRatio);
                    this.mRatioBar.setRightBarRatio(rightBaRatio);
                }
            } catch (Exception e) {
                this.mRatioBar.setLeftBarRatio(0);
                this.mRatioBar.setMiddleBarRatio(0);
                this.mRatioBar.setRightBarRatio(0);
            }

            // The bar is redrawn so its new ratios and colors show.
            this.mRatioBar.invalidate();
        }

        /**
         * Blanks every cell and empties the bar, so a recycled view shows nothing of its previous
         * row.
         */
        private void clearRow() {
            this.mBAPrice.setField(new TextField(""));
            this.mBAIndex.setField(new TextField(""));
            this.mBASize.setField(new TextField(""));
            this.mVolume.setField(new TextField(""));
            this.mRatioBar.setLeftBarText(true, "");
            this.mRatioBar.setLeftBarRatio(0);
            this.mRatioBar.setMiddleBarRatio(0);
            this.mRatioBar.setRightBarRatio(0);
            this.mRatioBar.invalidate();
        }

    }

}
