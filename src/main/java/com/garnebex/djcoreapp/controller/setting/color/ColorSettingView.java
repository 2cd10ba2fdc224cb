/*
 * Builds the color settings screen: a title bar, two selectable options (default and high
 * contrast) and a preview of sample quote rows and grid cells filled with fixed values and color
 * codes. The constructor creates the presenter and inflates the content without attaching it.
 * onInit asks the presenter to load, which calls back showColorSetting; that attaches the content
 * once and marks the stored option. A tap marks the option, saves it through the presenter, then
 * invalidates every preview view collected in mViewArrayList and notifies an optional listener.
 */
package com.garnebex.djcoreapp.controller.setting.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineColorTextField;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;

public class ColorSettingView
        extends BaseSettingView
        implements ColorSettingContract.Display {

    /**
     * This listener is optional and is told only after a user tap, not after the initial load.
     */
    private OnColorSettingChangedListener mOnColorSettingChangedListener;
    private TextView mDefaultTv;
    private TextView mHighContrastTv;
    private ColorSettingContract.Presenter mPresenter;
    /**
     * Holds every preview text view so a scheme change can redraw them all: 16 come from the list
     * rows and 16 from the grid cells.
     */
    private ArrayList<View> mViewArrayList = new ArrayList<>();
    /**
     * Inflated once in the constructor and attached to mSettingItemLayout only later, in
     * showColorSetting.
     */
    private View mContentView;

    public ColorSettingView(Context context) {
        super(context);

        // Overridable hook, so subclasses can supply a different presenter.
        mPresenter = createPresenter();

        // attachToRoot is false, so the parent only supplies layout params; showColorSetting adds
        // the view later so it is attached once.
        mContentView = LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.layout_setting_colorsetting,
                mSettingItemLayout, false);
        initViews();
    }

    protected ColorSettingContract.Presenter createPresenter() {
        return new ColorSettingPresenter(this);
    }

    public void setOnColorSettingChangedListener(OnColorSettingChangedListener onColorSettingChangedListener) {
        mOnColorSettingChangedListener = onColorSettingChangedListener;
    }

    /**
     * Runs from the constructor right after mContentView is inflated, so every lookup here goes
     * through that layout.
     */
    protected void initViews() {
        mDefaultTv = mContentView.findViewById(AppResources.IdRes.id_setting_colorsetting_default);
        mHighContrastTv = mContentView.findViewById(AppResources.IdRes.id_setting_colorsetting_high_contrast);

        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        appPreferences.isUseDefaultColorSetting();

        initSingleQuoteViews();

        initGridQuoteViews();

        mDefaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the selection is marked, then the preference and theme are
                // updated, and only then are the previews invalidated so they redraw after the
                // change.
                setColorSetting(ColorSetting.DEFAULT);
                mPresenter.save(ColorSetting.DEFAULT);
                notifyColorSettingChanged();
            }
        });

        // Mirror of the default handler for the high-contrast option.
        mHighContrastTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorSetting(ColorSetting.HIGH_CONTRAST);
                mPresenter.save(ColorSetting.HIGH_CONTRAST);
                notifyColorSettingChanged();
            }
        });
    }

    /**
     * Fills the list-style preview. It labels the four header cells from the quote field schema,
     * then inflates four rows of four cells each, choosing a field type for each column by its
     * field id.
     */
    private void initSingleQuoteViews() {
        LinearLayout container = mContentView.findViewById(
                AppResources.IdRes.id_setting_colorsetting_single_quote_container);
        LinearLayout headerContainer = mContentView.findViewById(
                AppResources.IdRes.id_setting_colorsetting_single_quote_header_container);

        // quote field ids of the header and row columns
        final int[] fieldId = new int[]{2, 48, 78, 79};

        FieldTableLoader fieldTableLoader
                = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        // Passed to getDisplay, so header labels depend on the user log info.
        String userLogText = AppContextHolder.getAppBuildInfo()
                .getAppUserLogInfo().toString();
        // The header container needs at least as many children as fieldId has entries, since each
        // child is cast to FieldTextView.
        int len = fieldId.length;
        for (int i = 0; i < len; i++) {
            FieldTextView header = (FieldTextView) headerContainer.getChildAt(i);
            header.setText(fieldTableLoader.getField(fieldId[i]).getDisplay(userLogText));
        }

        // One entry per preview row; the column order follows fieldId.
        final String[][] value = new String[][]{
                {"商品名稱", "323.0", "▲4.00", "+4.00"},
                {"商品名稱", "79.9", "▼0.20", "-0.20"},
                {"商品名稱", "112.5", "▼0.22", "-0.01"},
                {"商品名稱", "499.5", "▲1.05", "+1.05"}
        };

        // Color codes for each cell, copied into field.color; the first column is 0 in every row.
        final int[][] color = new int[][]{
                {0, 4, 2, 2},
                {0, 5, 3, 3},
                {0, 3, 3, 3},
                {0, 2, 2, 2}
        };

        for (int i = 0; i < 4; i++) {
            LinearLayout row = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    AppResources.LayoutRes.layout_setting_colorsetting_single_quote,
                    container, false);

            // Columns index fieldId, value and color in step, so all three arrays and the row
            // layout need four entries per row.
            for (int j = 0; j < 4; j++) {
                FieldTextView tv = (FieldTextView) row.getChildAt(j);
                Field field;
                switch (fieldId[j]) {
                    // Ids 78 and 79 render as price changes and 48 as a price; anything else, here
                    // only id 2, becomes a name cell.
                    case 78:
                    case 79:
                        field = new PriceChangeField();
                        break;
                    case 48:
                        field = new PriceField();
                        break;
                    default:
                        // Only the name cell gets the white optional color key and has UI coloring
                        // turned off.
                        tv.setOptionalColorKey(AppResources.ColorRes.color_default_white);
                        tv.setUIColorEnabled(false);
                        field = new MultipleLineColorTextField();
                        break;
                }
                field.value = value[i][j];
                field.color = color[i][j];
                tv.setField(field);
                mViewArrayList.add(tv);
            }

            // Rows alternate backgrounds: rows 0 and 2 get black, and rows 1 and 3 get the
            // FF1C1C1C color.
            if (i % 2 == 0) {
                row.setBackgroundColor(ThemeManager.getInstance().getColor(
                        AppResources.ColorRes.color_default_black));
            } else {
                row.setBackgroundColor(ThemeManager.getInstance().getColor(
                        AppResources.ColorRes.color_default_FF1C1C1C));
            }
            container.addView(row);
        }
    }

    /**
     * Fills the grid preview with two inflated rows of two cells. Each cell shows the same name,
     * price, change and change-ratio values but uses a different color row.
     */
    private void initGridQuoteViews() {
        LinearLayout container = mContentView.findViewById(
                AppResources.IdRes.id_setting_colorsetting_grid_quote_container);

        final String[] value = new String[]{"商品名稱", "241.50", "0.12", "1.22%"};

        final int[][] color = new int[][]{
                {0, 4, 2, 2},
                {0, 5, 3, 3},
                {0, 2, 2, 2},
                {0, 3, 3, 3}
        };

        // Counts cells across both rows from 0 to 3 and selects the color row; for example, row 1,
        // column 0 gives index 2, which uses {0, 2, 2, 2}.
        int index = 0;
        for (int i = 0; i < 2; i++) {
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    AppResources.LayoutRes.layout_setting_colorsetting_grid_quote,
                    container, false);

            for (int j = 0; j < 2; j++) {
                FrameLayout frameLayout = (FrameLayout) row.getChildAt(j);
                FieldTextView dispNameTv = frameLayout.findViewById(
                        AppResources.IdRes.id_quote_info_row_grid_disp_name);
                dispNameTv.setOptionalColorKey(AppResources.ColorRes.color_default_white);
                dispNameTv.setUIColorEnabled(false);
                FieldTextView priceTv = frameLayout.findViewById(
                        AppResources.IdRes.id_quote_info_row_grid_price);
                FieldTextView priceChangeTv = frameLayout.findViewById(
                        AppResources.IdRes.id_quote_info_row_grid_price_change);
                FieldTextView priceChangeRatioTv = frameLayout.findViewById(
                        AppResources.IdRes.id_quote_info_row_grid_price_change_ratio);

                // Each view gets its own new Field. The name cell gets no color code, while the
                // price and both change cells take columns 1 to 3 of the selected color row.
                Field field = new MultipleLineColorTextField();
                field.value = value[0];
                dispNameTv.setField(field);
                field = new PriceField();
                field.value = value[1];
                field.color = color[index][1];
                priceTv.setField(field);
                field = new PriceChangeField();
                field.value = value[2];
                field.color = color[index][2];
                priceChangeTv.setField(field);
                field = new PriceChangeField();
                field.value = value[3];
                field.color = color[index][3];
                priceChangeRatioTv.setField(field);

                index++;

                mViewArrayList.add(dispNameTv);
                mViewArrayList.add(priceTv);
                mViewArrayList.add(priceChangeTv);
                mViewArrayList.add(priceChangeRatioTv);
            }
            container.addView(row);
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        TitleBar titleBar = new TitleBar(context, parent);
        titleBar.setTitle(AppResources.StringRes.string_setting_color_setting);
        titleBar.showImageButtons();
        titleBar.setRightImageVisible(false);
        return titleBar.getContentView();
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // The presenter answers by calling showColorSetting with the stored scheme.
        mPresenter.load();
    }

    @Override
    public void showColorSetting(ColorSetting colorSetting) {
        // Guards against adding mContentView twice if load runs more than once.
        if (mContentView.getParent() == null) {
            mSettingItemLayout.addView(mContentView);
        }
        setColorSetting(colorSetting);
    }

    private void notifyColorSettingChanged() {
        for (View view : mViewArrayList) {
            view.invalidate();
        }
        if (mOnColorSettingChangedListener != null) {
            mOnColorSettingChangedListener.onColorSettingChanged();
        }
    }

    /**
     * Keeps exactly one option selected; it only changes view state and never saves.
     */
    private void setColorSetting(ColorSetting colorSetting) {

        switch (colorSetting) {
            case DEFAULT:
                mDefaultTv.setSelected(true);
                mHighContrastTv.setSelected(false);
                break;
            case HIGH_CONTRAST:
                mDefaultTv.setSelected(false);
                mHighContrastTv.setSelected(true);
                break;
        }
    }

    /**
     * Implemented by a host that needs to react once the user picks a scheme.
     */
    public interface OnColorSettingChangedListener {
        void onColorSettingChanged();
    }
}
