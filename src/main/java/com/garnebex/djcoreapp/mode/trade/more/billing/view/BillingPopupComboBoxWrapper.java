/*
 * Builds a horizontal row of equal-width popup combo boxes, one per displayable filter in the
 * first filter group of a QueryConfig, and keeps their selections in step with the host filter
 * controller. setup must run first, because restoreSelections and resetFilterValue read
 * mModelConfig and the type tag that setup puts on each box. Both of those return early until
 * setHostFilterController has supplied a controller. Choosing an item either asks the controller
 * to show a date-period picker, or writes the chosen key into the group's type map and hands that
 * map to the controller. A chosen period comes back through updateFilterValue, which patches the
 * period item's label in place.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.BillingFilterController;
import com.garnebex.djcoretrade.config.FilterGroup;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoreview.widget.combobox.PopupComboBox;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.List;

/**
 * 篩選條件列，包含多個 PopupComboBox，
 * with key-value pairs and provides data for filter type controller and UI.
 */
public class BillingPopupComboBoxWrapper extends LinearLayout implements BillingFilterController.FilterSettingView {
    /**
     * Used to inflate the boxes and to read dimension resources.
     */
    private Context mContext;
    /**
     * Host controller: restore and reset read its shared filter type config, and item changes send
     * it the updated type map.
     */
    private BillingFilterControllerBase mFilterController;
    /**
     * Parallel per-box arrays: row i holds the item tags (filter keys) of child box i, and
     * mTextArr row i holds the matching display texts, so array row and child index refer to the
     * same box.
     */
    private Object[][] mTagArr;
    private String[][] mTextArr;
    /**
     * Config given to setup; restore and reset look up filters in its first group by each box's
     * stored type.
     */
    private QueryConfig mModelConfig;

    public BillingPopupComboBoxWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillingPopupComboBoxWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initOrientation();
    }

    @Override
    public void setHostFilterController(BillingFilterControllerBase filterController) {
        mFilterController = filterController;
    }

    @Override
    public void updateFilterValue(String type, String value, String dataArrayName) {
        for (int i = 0; i < getChildCount(); i++) {
            PopupComboBox comboBox = (PopupComboBox) getChildAt(i);
            // A box matches when its stored type equals type, or whenever dataArrayName equals
            // type, in which case the first child matches.
            if (((String) comboBox.getTag(AppResources.IdRes.id_filter_main_setting_type)).equals(type) || dataArrayName.equals(type)) {
                // For any other array name, the empty string never matches the date-range pattern,
                // so setComboBoxText only resets the text size to the normal filter size, and only
                // for the first matching box.
                if (!dataArrayName.equals("datePeriod")) {
                    setComboBoxText(comboBox, "");
                    return;
                }
                // Combobox for filtering trading record time interval
                String[] arr = value.split("-");
                if (arr.length > 1) {
                    value = arr[0] + "-" + arr[1];
                }
                // The period label is replaced only when its tag sits past position 0 and the
                // value is non-empty; the row is then re-applied so the box shows the new label,
                // split over two lines when it is an 8-digit range.
                int tabIndex = comboBox.indexOfTag(dataArrayName);
                if (tabIndex > 0 && !DjHelper.isNullOrEmpty(value)) {
                    mTextArr[i][tabIndex] = value;
                    setComboBoxText(comboBox, value);
                    comboBox.setItems(mTextArr[i], mTagArr[i]);
                    comboBox.setSelectIndex(tabIndex);
                    comboBox.getTextView().setText(formatDateRange(value));
                }
                // The loop stops after the first matching box, even if nothing was changed.
                break;
            }
        }
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds every box from the given config; earlier children are removed and the text and tag
     * arrays are reallocated.
     */
    public void setup(QueryConfig model) {
        removeAllViews();
        mModelConfig = model;
        final FilterGroup filterConfig = model.getFilter(0);
        int count = filterConfig.getFilterMap().size();
        mTextArr = new String[count][];
        mTagArr = new Object[count][];

        // i advances only when a box is added, so skipped filters leave no gap between array rows
        // and child indexes.
        int i = 0;
        for (final String key : filterConfig.getRawFilterMap().keySet()) {
            final QueryFilter filter = filterConfig.getRawFilterMap().get(key);
            // Filters with no value, or with a special tag, get no box.
            if (filter == null || filter.isEmptyValue()) {
                continue;
            }
            if (filter.isSpecialTag()) {
                continue;
            }

            // Each pair's first is the key used as item tag and stored as the filter value; second
            // is the label shown.
            List<Pair2<String, String>> pairArr = filter.getPairList();
            mTextArr[i] = new String[pairArr.size()];
            mTagArr[i] = new Object[pairArr.size()];
            for (int j = 0; j < pairArr.size(); j++) {
                mTextArr[i][j] = pairArr.get(j).second;
                mTagArr[i][j] = pairArr.get(j).first;
            }

            final PopupComboBox comboBox = createComboBox();
            // Storing the key under a resource-id tag lets the later passes map each child back to
            // its filter type.
            comboBox.setTag(AppResources.IdRes.id_filter_main_setting_type, key);
            comboBox.setItems(mTextArr[i], mTagArr[i]);
            comboBox.setOnItemChangeListener(new PopupComboBox.OnItemChangeListener() {
                @Override
                public void onItemChange(String text, Object tag) {
                    final String typeKey = key;
                    String selectedVal = (String) tag;

                    // The "datePeriod" item opens the picker instead of changing the filter; the
                    // chosen range arrives later through updateFilterValue.
                    if (selectedVal.equals("datePeriod")) {
                        //show period picker
                        setComboBoxText(comboBox, text);
                        ((BillingFilterController)mFilterController).showDatePeriodPicker(typeKey, text);
                    } else {
                        // With an empty array name this call only resets the box's text size.
                        updateFilterValue(typeKey, selectedVal, "");
                        filterConfig.getFilterTypeMap().put(typeKey, selectedVal);

                        if (mFilterController != null) {
                            //remove datePeriod type if kind type is changed
                            if (typeKey.equals("kind")) {
                                mFilterController.getFilterTypeConfig().remove("datePeriod");
                            }
                            mFilterController.onDataReceived(filterConfig.getFilterTypeMap());
                        }
                    }
                }
            });
            // Zero width with weight 1 gives each box an equal share of the row, and each box
            // after the first gets a left gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_5sp);
            }
            addView(comboBox, layoutParams);
            i++;
        }
    }

    /**
     * Re-selects each box from the controller's saved config and writes the key at the resolved
     * index back into that config.
     */
    public void restoreSelections() {
        if (mFilterController == null) {
            return;
        }
        String type;
        String value;
        for (int i = 0; i < getChildCount(); i++) {
            PopupComboBox comboBox = (PopupComboBox) getChildAt(i);
            type = (String) comboBox.getTag(AppResources.IdRes.id_filter_main_setting_type);
            value = mFilterController.getFilterTypeConfig().get(type);
            // With no saved value for this box's type, a non-empty "datePeriod" value takes over:
            // the lookup below then uses the "datePeriod" filter, and updateFilterValue patches
            // the period label on the first child.
            if (value == null) {
                // fall back to a custom date period
                String periodValue = mFilterController.getFilterTypeConfig().get("datePeriod");
                if (!DjHelper.isNullOrEmpty(periodValue)) {
                    type = "datePeriod";
                    value = periodValue;
                    updateFilterValue(type, value,type);
                }
            }
            QueryFilter filter = mModelConfig.getFilter(0).getRawFilterMap().get(type);

            if (filter != null) {
                // The saved value is turned into an index, and the key at that index replaces the
                // saved value.
                int selectedIndex = filter.indexOfKey(value);
                comboBox.setSelectIndex(selectedIndex);
                mFilterController.getFilterTypeConfig().put(type, filter.getKeyAt(selectedIndex));
            }
        }
    }

    @Override
    public void resetFilterValue() {
        if (mFilterController == null) {
            return;
        }
        String type;
        String value;
        for (int i = 0; i < getChildCount(); i++) {
            PopupComboBox comboBox = (PopupComboBox) getChildAt(i);
            type = (String) comboBox.getTag(AppResources.IdRes.id_filter_main_setting_type);
            value = mFilterController.getFilterTypeConfig().get(type);
            if (value == null) {
                // fall back to a custom date period
                String periodValue = mFilterController.getFilterTypeConfig().get("datePeriod");
                if (!DjHelper.isNullOrEmpty(periodValue)) {
                    type = "datePeriod";
                    value = periodValue;
                    updateFilterValue(type, value,type);
                }
            }
            QueryFilter filter = mModelConfig.getFilter(0).getRawFilterMap().get(type);
            if (filter != null) {
                comboBox.setSelectIndex(filter.indexOfKey(value));
            }
            setComboBoxText(comboBox, value);
        }
    }

    /**
     * Inflated without a parent, so setup supplies the layout params when it adds the box;
     * subclasses can return a different box.
     */
    protected PopupComboBox createComboBox() {
        return (PopupComboBox) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_billing_filter_combobox,null);
    }

    /**
     * Replaces the text only for two 8-digit parts joined by a hyphen, which also get the smaller
     * period size; any other non-null value keeps its text and gets the normal size, and null
     * changes nothing.
     */
    private void setComboBoxText(PopupComboBox comboBox, String value) {
        if (value != null) {
            //date range
            if (value.matches("^[0-9]{8}-[0-9]{8}$")) {
                String text = formatDateRange(value);
                comboBox.getTextView().setText(text);
                comboBox.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trade_billing_date_period_filter_text_size));
            } else {
                comboBox.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trade_billing_filter_text_size));
            }
        }

    }

    /**
     * Splits an 8-digit range over two lines, e.g. "12345678-87654321" becomes "12345678-", a line
     * separator, then "87654321"; any other text is returned unchanged.
     */
    private String formatDateRange(String text) {
        if (text.matches("^[0-9]{8}-[0-9]{8}$")) {
            //date range
            String[] arr = text.split("-");
            if (arr.length > 1) {
                text = String.format("%s-%n%s", arr[0], arr[1]);
            } else {
                text = arr[0];
            }
        }
        return text;
    }
}
