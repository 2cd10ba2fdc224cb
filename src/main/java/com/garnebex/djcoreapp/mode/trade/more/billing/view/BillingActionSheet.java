/*
 * Builds a cancelable action sheet of billing menu entries from a query config and a list of item
 * keys. Each time show() runs, it collects an ordered list of ActionType values: a symbol-filter
 * entry first when the config's first filter has an "xqId" entry, followed by an all-symbol entry
 * if setFilterValue received a non-empty value, then one entry per recognized key. A title-setting
 * key is always moved to the front. Each action becomes a sheet item titled from string resources,
 * carrying the action's version code and sharing one click listener. create() applies
 * cancel-on-touch-outside behaviour and the cancel text colour.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.content.res.Resources;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

import java.util.Vector;

public class BillingActionSheet extends ActionSheet {
    /**
     * Keys compared with the whole item data string, or with the part after its first colon, in
     * buildActionItems.
     */
    private static final String FUNCTION_DESCRIPTION = "{FunctionDescription}";
    private static final String RESET = "{Reset}";
    private static final String TITLE_SETTING = "{TitleSetting}";
    private static final String FILTER_SYMBOL_GROUP = "{FilterSymbol_Group}";
    private static final String FILTER_SYMBOL_STOCK = "{FilterSymbol_Stock}";
    private static final String FILTER_SYMBOL = "{FilterSymbol}";
    private static final String FILTER_ALL_SYMBOL = "{FilterAllSymbol}";
    private static final String TOTAL_ATTR = "{TotalAttr}";

    /**
     * Recreated on every show; its order is the order in which items are added to the sheet.
     */
    private Vector<ActionType> mActionIDVector;
    private String mViewID;
    private OnItemClickListener mItemClickListener;
    private Vector<String> mItemDataList;
    private QueryConfig mModelConfig;
    private String mCurrTag;
    /**
     * Set only by setFilterValue and read only while items are built, so it must be set before
     * show to take effect.
     */
    private boolean mHasSymbolFilterValue = false;

    /**
     * modelConfig must not be null, because its mViewID field is read here.
     */
    public BillingActionSheet(Context context, QueryConfig modelConfig, Vector<String> itemDataList, String currTag, OnItemClickListener clickListener) {
        super(context);
        mModelConfig = modelConfig;
        mViewID = modelConfig.mViewID;
        mItemDataList = itemDataList;
        mCurrTag = currTag;
        mItemClickListener = clickListener;
    }

    @Override
    public ActionSheet create() {
        return layoutItems();
    }

    /**
     * Runs the base create first and then applies the cancel settings; it returns this so calls
     * can be chained.
     */
    public BillingActionSheet layoutItems() {
        super.create();
        setCancelable(true);
        setCancelOnTouchOutside(true);
        setCancelTextColor(ViewUtils.getColor(mContext, AppResources.ColorRes.color_billing_more_actionsheet_cancel_text));
        return this;
    }

    public BillingActionSheet setFilterValue(String filterValue){
        // A null or empty value counts as having no symbol filter.
        mHasSymbolFilterValue = !DjHelper.isNullOrEmpty(filterValue);
        return this;
    }

    @Override
    public void show() {
        // Items are built just before the base sheet is shown, so they reflect the filter state at
        // that moment.
        buildActionItems();
        super.show();
    }

    //region private
    private void buildActionItems() {
        mActionIDVector = new Vector<>();

        // Runs before the key loop, so the symbol-filter entries come ahead of every key-based
        // entry except title setting.
        addFilterSymbolItems();

        for(String key : mItemDataList) {
            // A key such as "a:{Reset}" splits into ["a", "{Reset}"] and uses "{Reset}", while a
            // plain "{Reset}" is used as it is; with "a:b:c" the part "b" is used.
            String [] itemIDs = key.split(":");
            String itemID = itemIDs[0];
            if(itemIDs.length > 1) {
                itemID = itemIDs[1];
            }

            // Keys with no matching case add nothing, and repeated keys add repeated items.
            switch (itemID) {
                case FILTER_SYMBOL_GROUP:
                    mActionIDVector.add(ActionType.FILTER_SYMBOL_GROUP);
                    break;
                case FILTER_SYMBOL_STOCK:
                    mActionIDVector.add(ActionType.FILTER_SYMBOL_STOCK);
                    break;
                case FUNCTION_DESCRIPTION:
                    mActionIDVector.add(ActionType.FUNCTION_DESCRIPTION);
                    break;
                case RESET:
                    mActionIDVector.add(ActionType.RESET);
                    break;
                case TITLE_SETTING:
                    // Inserting at index 0 puts title setting ahead of everything, including the
                    // symbol-filter entries; if the key appears twice, the later one ends up
                    // first.
                    mActionIDVector.add(0, ActionType.TITLE_SETTING);
                    break;
            }
        }

        for (ActionType aActionIDItem : mActionIDVector) {
            addItem(getActionTitle(mModelConfig.mViewID, aActionIDItem), ItemColor.Normal, mItemClickListener, aActionIDItem.getVersionCode());
        }
    }

    private void addFilterSymbolItems(){
        // Assumes the config has a filter at index 0; only whether "xqId" is present in its map
        // matters, not its value.
        QueryFilter isXqContained = mModelConfig.getFilter(0).getFilterMap().get("xqId");
        if(isXqContained != null) {
            mActionIDVector.add(ActionType.FILTER_SYMBOL);
            // The all-symbol entry can only appear directly after the symbol entry.
            if(mHasSymbolFilterValue) mActionIDVector.add(ActionType.FILTER_ALL_SYMBOL);
        }
    }

    /**
     * Each action maps to one string resource; since every current ActionType has a case, the
     * empty default is returned only for a constant without one.
     */
    private String getActionTitle(String viewID, ActionType action) {
        String title = "";
        Resources resource = mContext.getResources();

        switch (action) {
            case FILTER_SYMBOL:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_symbol);
                break;

            case FILTER_SYMBOL_GROUP:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_symbol_group);
                break;

            case FILTER_SYMBOL_STOCK:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_symbol_stock);
                break;

            case FILTER_ALL_SYMBOL:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_all_symbol);
                break;

            case TOTAL_ATTR:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_summary);
                break;

            case FUNCTION_DESCRIPTION:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_info);
                break;

            case TITLE_SETTING:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_field_option);
                break;

            case RESET:
                title = resource.getString(AppResources.StringRes.string_billing_action_sheetitem_reset);
                break;
        }

        return title;
    }

    //endregion 

    //region enum class
    public enum ActionType implements VersionedItem {
        FUNCTION_DESCRIPTION(0),
        RESET(1),
        TITLE_SETTING(2),
        FILTER_SYMBOL_GROUP(3),
        FILTER_SYMBOL(4),
        TOTAL_ATTR(5),
        FILTER_ALL_SYMBOL(6),
        FILTER_SYMBOL_STOCK(7);

        /**
         * Built once from all constants when the enum class is initialized.
         */
        static IdItemMap<ActionType> BY_VALUE_MAP = new IdItemMap<ActionType>(ActionType.values());
        public static ActionType fromValue(int value) {
            return BY_VALUE_MAP.get(value);
        }

        private int mValue;
        ActionType(int value) {
            mValue = value;
        }
        @Override
        public int getVersionCode() {
            return mValue;
        }
    }
    //endregion
}
