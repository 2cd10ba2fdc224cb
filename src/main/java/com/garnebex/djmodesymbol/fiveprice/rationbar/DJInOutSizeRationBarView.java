/*
 * Shows the in/out size split of a quote as two bars with percentage labels, driven by four fields
 * taken from a QuoteTable. setTradeOddMode must be called before setQuoteDataTable, because the
 * mode decides which field ids are bound there and is not read again. refreshRatioBar reads the
 * bound fields' current string values, parses the two ratios, picks full or clip drawables by
 * ratio and colour preference, and sets clip levels. It switches between a placeholder dock and
 * the bar dock, and exactly one of them is visible after each call. clearQuoteData drops the table
 * so later refreshes do nothing until a new table is set.
 */
package com.garnebex.djmodesymbol.fiveprice.rationbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 內外盤比例RationBar View
 */
public class DJInOutSizeRationBarView extends FrameLayout {
    protected static final int DEFAULT_FONT_INDEX = 0;
    /**
     * Static theme shared by every instance; here it is only used to fetch the percent suffix in
     * the constructor.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Null means no quote is bound; refreshRatioBar does nothing while it is null.
     */
    QuoteTable mQuoteDataTable = null;
    /**
     * Suffix appended to both ratio labels, fetched once at construction.
     */
    protected String mPercentage = "";

    /**
     * Placeholder dock, shown whenever there is no usable ratio; it always has the opposite
     * visibility of mInOutRationBarDock.
     */
    protected View mInOutRationBarDefaultDock;
    protected View mInOutRationBarDock;
    protected TextView mRationBarLeft;
    protected TextView mRationBarRight;
    protected TextView mInSizeText;
    protected TextView mOutSizeText;

    /**
     * Empty placeholders until setQuoteDataTable replaces them with the table's own fields;
     * refresh reads .value on each call rather than keeping a copy.
     */
    protected Field mOutSizeField = new TextField();
    protected Field mInSizeField = new TextField();
    protected Field mOutSizeRatioField = new TextField();
    protected Field mInSizeRatioField = new TextField();

    /**
     * Read only inside setQuoteDataTable, so changing it has no effect until the table is set
     * again.
     */
    protected boolean mTradeOddMode = false;

    public DJInOutSizeRationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPercentage = mUITheme.getUIText(SymbolResources.StringRes.string_GEN_Percentage);
        initViews();
    }

    public void setTradeOddMode(final boolean isOddMode) {
        mTradeOddMode = isOddMode;
    }

    /**
     * The table must not be null, because its fields are looked up at once; the four references
     * stay bound until the next call, even after clearQuoteData.
     */
    public void setQuoteDataTable(QuoteTable table) {
        mQuoteDataTable = table;

        // Odd-lot and regular modes bind separate sets of field ids, each with an in size, an out
        // size and a ratio per side.
        if (mTradeOddMode) {
            mInSizeField = mQuoteDataTable.getFieldById(855);
            mOutSizeField = mQuoteDataTable.getFieldById(856);
            mInSizeRatioField = mQuoteDataTable.getFieldById(30040);
            mOutSizeRatioField = mQuoteDataTable.getFieldById(30041);
        } else {
            mInSizeField = mQuoteDataTable.getFieldById(14);
            mOutSizeField = mQuoteDataTable.getFieldById(15);
            mInSizeRatioField = mQuoteDataTable.getFieldById(2001);
            mOutSizeRatioField = mQuoteDataTable.getFieldById(2002);
        }
    }

    /**
     * Inflates the layout into this frame and starts on the placeholder, so nothing shows until a
     * refresh finds a non-zero ratio.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_rationbar_view, this);

        mInOutRationBarDefaultDock = this.findViewById(SymbolResources.IdRes.id_symbol_inout_rationbar_default_text);
        mInOutRationBarDock = this.findViewById(SymbolResources.IdRes.id_symbol_inout_rationbar_dock);
        mRationBarLeft = (TextView) this.findViewById(SymbolResources.IdRes.id_ration_bar_left);
        mRationBarRight = (TextView) this.findViewById(SymbolResources.IdRes.id_ration_bar_right);
        mInSizeText = (TextView) this.findViewById(SymbolResources.IdRes.id_symbol_inout_rationbar_insize_text);
        mOutSizeText = (TextView) this.findViewById(SymbolResources.IdRes.id_symbol_inout_rationbar_outsize_text);

        mInOutRationBarDefaultDock.setVisibility(View.VISIBLE);
        mInOutRationBarDock.setVisibility(View.INVISIBLE);
    }

    public void refreshRatioBar() {
        if (mQuoteDataTable != null) {
            try {

                final String inSize = mInSizeField.value;
                final String outSize = mOutSizeField.value;
                float inSizeRatio = 0;
                // Empty or "-" counts as 0; any other non-numeric text throws
                // NumberFormatException, which the catch below turns into the placeholder.
                if(!mInSizeRatioField.value.isEmpty() && !mInSizeRatioField.value.equals("-")) {
                        inSizeRatio = Float.valueOf(mInSizeRatioField.value);
                }
                float outSizeRatio = 0;
                if(!mOutSizeRatioField.value.isEmpty() && !mOutSizeRatioField.value.equals("-")){
                    outSizeRatio = Float.valueOf(mOutSizeRatioField.value);
                }

                // For example, ratios "-" and "" give 0 and 0, so the placeholder stays and the
                // drawables and labels are left as they were.
                if (inSizeRatio == 0.0F && outSizeRatio == 0.0F) {
                    mInOutRationBarDefaultDock.setVisibility(View.VISIBLE);
                    mInOutRationBarDock.setVisibility(View.INVISIBLE);
                } else {
                    mInOutRationBarDefaultDock.setVisibility(View.INVISIBLE);
                    mInOutRationBarDock.setVisibility(View.VISIBLE);

                    // Preferences are fetched on each refresh, so a colour setting change shows at
                    // the next refresh; default colours or high contrast pick the drawable family.
                    AppPreferences prefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
                    // A ratio of 100 or more gets the full bar drawable; anything below gets the
                    // clip variant, whose level is set further down.
                    if (inSizeRatio >= 100.0F) {
                        if (prefs.isUseDefaultColorSetting()) {
                            mRationBarLeft.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_left);
                        } else {
                            mRationBarLeft.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_left_high_contrast);
                        }
                    } else {
                        if (prefs.isUseDefaultColorSetting()) {
                            mRationBarLeft.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_left_clip);
                        } else {
                            mRationBarLeft.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_left_clip_high_contrast);
                        }
                    }
                    if (outSizeRatio >= 100.0F) {
                        if (prefs.isUseDefaultColorSetting()) {
                            mRationBarRight.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_right);
                        } else {
                            mRationBarRight.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_right_high_contrast);
                        }
                    } else {
                        if (prefs.isUseDefaultColorSetting()) {
                            mRationBarRight.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_right_clip);
                        } else {
                            mRationBarRight.setBackgroundResource(SymbolResources.DrawableRes.drawable_ration_bar_right_clip_high_contrast);
                        }
                    }

                    // ClipDrawable levels run from 0 to 10000, so a ratio of 35.5 gives 355000 /
                    // 100 = 3550, showing about 35.5% of the bar; the int cast truncates, and the
                    // level is set only when the background really is a ClipDrawable.
                    Drawable leftDrawable = mRationBarLeft.getBackground();
                    if (leftDrawable instanceof ClipDrawable) {
                        ((ClipDrawable) leftDrawable).setLevel((int) ((inSizeRatio * 10000) / 100));
                    }
                    // Labels use the raw field strings, not the parsed floats, so a value like
                    // "42.10" keeps its format.
                    mInSizeText.setText(mInSizeRatioField.value + mPercentage);
                    mOutSizeText.setText(mOutSizeRatioField.value + mPercentage);

                    Drawable rightDrawable = mRationBarRight.getBackground();
                    if (rightDrawable instanceof ClipDrawable) {
                        ((ClipDrawable) rightDrawable).setLevel((int) ((outSizeRatio * 10000) / 100));
                    }
                }
            } catch (Exception e) {
                // Any failure during refresh falls back to the placeholder dock.
                logger.error("{}", e);
                mInOutRationBarDefaultDock.setVisibility(View.VISIBLE);
                mInOutRationBarDock.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Later refreshes are skipped until setQuoteDataTable is called again.
     */
    public void clearQuoteData() {
        mQuoteDataTable = null;
        mInOutRationBarDefaultDock.setVisibility(View.VISIBLE);
        mInOutRationBarDock.setVisibility(View.INVISIBLE);
    }
}
