/*
 * Holds the child views of one price-volume row and fills them from a PvhRowData. The constructor
 * looks up six children by id and fixes colour keys for size and volume; bind then writes price, a
 * bid or ask depth label, size, volume, a ratio percentage text and a three-part percentage bar.
 * Colours for the depth label and the bar switch between default and high-contrast sets by the app
 * preference fetched in the constructor. bind reads only the stored largest volume ratio, so
 * setLargestVolumeRatio must come first for its value to count.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.PercentageBar;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhRowData;

public class PvhRowHolder {

    /**
     * Static final texts, looked up once when the class loads and fixed for its lifetime.
     */
    protected static final String STRING_RATIO_SIGN = ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_GEN_Percentage);
    protected static final String STRING_PREFIX_BID = ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_GEN_Bid);
    protected static final String STRING_PREFIX_ASK = ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_GEN_Ask);
    protected static final float MULTIPLE_FONT_HEIGHT = 1.0f;

    protected Context mContext;
    protected View mView;

    protected FieldTextView mBAPrice;
    protected FieldTextView mBAIndex;
    protected FieldTextView mBASize;
    protected FieldTextView mVolume;
    protected PercentageBar mRatioBar;
    protected TextView mRatioBarText;

    /**
     * Starts at 100; bind only checks whether it is zero.
     */
    protected double mLargestVolumeRatio = 100.0;

    protected AppPreferences mAppPrefs;

    public PvhRowHolder(View view) {
        mView = view;
        mContext = view.getContext();

        mBAPrice = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item1);
        mBAIndex = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item2);
        mBASize = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item3);
        mBASize.setUIColorEnabled(false);
        mBASize.setOptionalColorKey(SymbolResources.ColorRes.color_pvh_ba_size);
        // Debuggable builds force the size column visible; otherwise it keeps the visibility from
        // the layout.
        if (AppDebug.isDebuggable()) {
            mBASize.setVisibility(View.VISIBLE);
        }
        mVolume = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item4);
        mVolume.setUIColorEnabled(false);
        mVolume.setOptionalColorKey(SymbolResources.ColorRes.color_pvh_volume);
        mRatioBar = (PercentageBar) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item5);
        mRatioBarText = (TextView) mView.findViewById(SymbolResources.IdRes.id_pvh_row_item6);

        // Fetched once per holder and reused by every bind to pick default or high-contrast
        // colours.
        mAppPrefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    public void setLargestVolumeRatio(double largestVolumeRatio) {
        this.mLargestVolumeRatio = largestVolumeRatio;
    }

    public void bind(PvhRowData rowData) {
        // Null or the shared Empty row clears every child, so a recycled view does not keep
        // whatever the previous binding set.
        if ((rowData == null) || (rowData == PvhRowData.Empty)) {
            mBAPrice.setField(new TextField(""));
            mBAIndex.setField(new TextField(""));
            mBASize.setField(new TextField(""));
            mVolume.setField(new TextField(""));
            mRatioBarText.setText("");
            mRatioBar.setLeftBarRatio(0);
            mRatioBar.setMiddleBarRatio(0);
            mRatioBar.setRightBarRatio(0);
            mRatioBar.invalidate();
            return;
        }

        mBAPrice.setField(rowData.getPriceField());
        mBAIndex.setUIColorEnabled(false);

        // The index sign chooses the side: 3 shows the bid prefix plus "3", -2 shows the ask
        // prefix plus "2", and 0 clears the label.
        if (rowData.getIndex() > 0) {
            mBAIndex.setField(new TextField(STRING_PREFIX_BID + rowData.getIndex()));

            if(mAppPrefs.isUseDefaultColorSetting()){
                mBAIndex.setOptionalColorKey(SymbolResources.ColorRes.color_GEN_BidTextFG);
            }else{
                mBAIndex.setOptionalColorKey(SymbolResources.ColorRes.color_default_price_up_high_contrast);
            }

        } else if (rowData.getIndex() < 0) {
            int index = 0 - rowData.getIndex();
            mBAIndex.setField(new TextField(STRING_PREFIX_ASK + index));

            if(mAppPrefs.isUseDefaultColorSetting()){
                mBAIndex.setOptionalColorKey(SymbolResources.ColorRes.color_GEN_AskTextFG);
            }else{
                mBAIndex.setOptionalColorKey(SymbolResources.ColorRes.color_default_price_down_high_contrast);
            }
        } else {
            mBAIndex.setField(new TextField(""));
        }
        mBASize.setField(rowData.getSizeField());
        mVolume.setField(rowData.getVolumeField());
        mRatioBar.setIsShowBorder(false);

        // The bar's end colours follow the same default or high-contrast choice as the depth
        // label; the middle and text colours do not.
        if(mAppPrefs.isUseDefaultColorSetting()){
            mRatioBar.setLeftBarColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_left_bg));
            mRatioBar.setRightBarColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_right_bg));
        }else {
            mRatioBar.setLeftBarColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_left_bg_high_contrast));
            mRatioBar.setRightBarColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_right_bg_high_contrast));
        }
        mRatioBar.setMiddleBarColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_middle_bg));
        mRatioBar.setLeftBarTextColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_text));
        mRatioBar.setRightBarTextColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_percentage_bar_text));

        // The ratio field's value is followed by the percentage sign text from the theme.
        mRatioBarText.setText(rowData.getVolumeRatioField().value + STRING_RATIO_SIGN);

        // Any exception while reading the row's bar ratios falls back to an empty bar instead of
        // leaving partial values.
        try {
            // A largest ratio of zero blanks all three segments whatever the row's own ratios.
            if (mLargestVolumeRatio == 0) {
                mRatioBar.setLeftBarRatio(0);
                mRatioBar.setMiddleBarRatio(0);
                mRatioBar.setRightBarRatio(0);
            } else {
                mRatioBar.setLeftBarRatio(rowData.getInVolumeBarRatio());
                mRatioBar.setMiddleBarRatio(rowData.getAvgVolumeBarRatio());
                mRatioBar.setRightBarRatio(rowData.getOutVolumeBarRatio());
            }


        } catch (Exception e) {
            mRatioBar.setLeftBarRatio(0);
            mRatioBar.setMiddleBarRatio(0);
            mRatioBar.setRightBarRatio(0);
        }
        // Forces the bar to redraw with the new ratios and colours.
        mRatioBar.invalidate();
    }
}
