/*
 * Renders each condition of a warrant search list as a row showing its name, a status text and a
 * menu arrow, with the row's views cached in a holder stored as the view tag. A condition whose
 * field is tied to the list type is locked: BaseID in a SameBase list or BrokerID in a SameBroker
 * list. A locked row gets the themed item background and its arrow is hidden. The status text is
 * an all-values label when SetValue equals AllValue ignoring case, and otherwise a value formatted
 * by ConditionTextFormatter.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.ConditionTextFormatter;

public class WarrantSearchAdapter extends com.garnebex.djcoreapp.warrant.WarrantSearchAdapter {
    /**
     * Read once from the theme when the adapter is created.
     */
    private int mItemBackgroundColor = ThemeManager.getShared().getColor(AppResources.ColorRes.color_quote_warrant_search_item_bg);

    public WarrantSearchAdapter(Context ctx, int resID, ConditionList list, int type) {
        super(ctx, resID, list, type);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ConditionViewHolder viewHolder;
        // A row is inflated only when no recycled view is passed in, and its holder is kept in the
        // tag for later reuse.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);

            viewHolder = new ConditionViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ConditionViewHolder) view.getTag();
        }

        viewHolder.setCurrentPos(pos);

        Condition condition = null;
        // With no list, the holder keeps whatever it showed before and the row is treated as
        // enabled.
        if (mList != null) {
            condition = mList.conditions.get(pos);
            viewHolder.bindCondition(condition);
        }

        boolean isEnabled = isConditionEnabled(condition);

        // Enabled rows get colour 0, which is fully transparent, and locked rows get the themed
        // background, e.g. the BaseID row of a SameBase list.
        view.setBackgroundColor(isEnabled ? 0 : mItemBackgroundColor);

        return view;
    }

    /**
     * Returns false only for BaseID in a SameBase list or BrokerID in a SameBroker list; a null
     * condition and every other field count as enabled.
     */
    protected boolean isConditionEnabled(Condition condition) {
        if (condition == null)
            return true;

        StockField s = StockField.fromValue(condition.ID);

        if (s == StockField.BaseID) {
            if (mType == SearchType.SameBase)
                return false;
        } else if (s == StockField.BrokerID) {
            if (mType == SearchType.SameBroker)
                return false;
        }

        return true;
    }

    class ConditionViewHolder {
        protected TextView mWarrantSearchConditionName;
        protected TextView mWarrantSearchConditionStatus;
        protected ImageView mMenuArrowImage;
        protected View mView;

        protected int mCurrentPos;

        public ConditionViewHolder(View view) {
            mView = view;

            mWarrantSearchConditionName = (TextView)view.findViewById(ID_WARRANT_SEARCH_NAME);
            mWarrantSearchConditionStatus = (TextView)view.findViewById(ID_WARRANT_SEARCH_STATUS);
            mMenuArrowImage = (ImageView)view.findViewById(ID_WARRANT_SEARCH_ITEM_MENU_ARROW_IMAGE);
        }

        public void setCurrentPos(int pos) {
            mCurrentPos = pos;
        }

        public void bindCondition(Condition condition) {
            StockField sf = StockField.fromValue(condition.ID);

            mWarrantSearchConditionName.setText(condition.Name);
            // The name is selected when the condition is at its all-value and the status is
            // selected when it is not, so exactly one of the two is selected.
            mWarrantSearchConditionName.setSelected(condition.AllValue.equalsIgnoreCase(condition.SetValue));

            mWarrantSearchConditionStatus.setSelected(!condition.AllValue.equalsIgnoreCase(condition.SetValue));
            mWarrantSearchConditionStatus.setText(getStatusText(condition));

            updateMenuArrow(condition);
        }

        /**
         * The arrow is hidden for exactly the rows that isConditionEnabled reports as locked.
         */
        private void updateMenuArrow(Condition condition) {
            StockField sf = StockField.fromValue(condition.ID);
            // Only BaseID and BrokerID can hide the arrow. It is INVISIBLE rather than GONE, so the
            // layout keeps its space.
            switch (sf) {
                case BaseID:
                    if (mType == SearchType.SameBase)
                        mMenuArrowImage.setVisibility(View.INVISIBLE);
                    else
                        mMenuArrowImage.setVisibility(View.VISIBLE);
                    break;
                case BrokerID:
                    if (mType == SearchType.SameBroker)
                        mMenuArrowImage.setVisibility(View.INVISIBLE);
                    else
                        mMenuArrowImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    mMenuArrowImage.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * BaseID and Kind show one item name and BrokerID joins all item names. PDRatio and MatchD
         * format the set value, and Share, IV, EGR and WVol show one item name. Each case falls
         * back to an all-values string when SetValue equals AllValue ignoring case. BrokerID uses
         * its own broker string, and the PDRatio and Share groups share a second one. Any field
         * not listed yields an empty string.
         */
        private String getStatusText(Condition condition) {
            StockField sf = StockField.fromValue(condition.ID);

            String txt = "";

            switch (sf) {
                case BaseID:
                case Kind:
                    if (!condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                        txt = ConditionTextFormatter.findItemName(condition);
                    } else {
                        txt = mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status);
                    }
                    break;
                case BrokerID:
                    if (!condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                        txt = ConditionTextFormatter.joinItemNames(condition);
                    } else {
                        txt = mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_broker_status);

                    }
                    break;
                case PDRatio:
                case MatchD:
                    if (!condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                        txt = ConditionTextFormatter.formatConditionValue(condition.ID, condition.SetValue, condition);
                    } else {
                        txt = mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case Share:
                case IV:
                case EGR:
                case WVol:
                    if (!condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                        txt = ConditionTextFormatter.findItemName(condition);
                    } else {
                        txt = mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
            }

            return txt;
        }
    }
}
