/*
 * Supplies one row per condition of a ConditionList to a list view, reusing row views through a
 * view holder kept in each row's tag. Each bind gets the condition's field from StockField and
 * compares SetValue with AllValue, ignoring case. A condition at its all value shows its own name,
 * a status line and one theme color, while a set condition shows its chosen value, often behind a
 * field label, with the status hidden. The type from setType hides the arrow for BaseID on
 * same-base searches and for BrokerID on same-broker searches. setList and setType only store the
 * value and call no notify method.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

public class WarrantSearchAdapter extends BaseAdapter {
    protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;

    /**
     * Layout inflated for each new row.
     */
    protected int mResourceId = 0;
    protected ConditionList mList = null;
    /**
     * Search type from setType; while it is null no arrow is hidden.
     */
    protected SearchType mType = null;
    protected Context mContext = null;
    private int mFontIndex = 0;

    protected static final int ID_WARRANT_SEARCH_NAME = AppResources.IdRes.id_warrant_search_condition_name;
    protected static final int ID_WARRANT_SEARCH_STATUS = AppResources.IdRes.id_warrant_search_condition_status;
    protected static final int ID_WARRANT_SEARCH_ITEM_MENU_ARROW_IMAGE = AppResources.IdRes.id_warrant_search_item_menu_arrow_image;


    /**
     * Stores the list as given; a null list is allowed and gives no rows.
     */
    public WarrantSearchAdapter(Context context, int resourceId, ConditionList list, int fontIndex) {
        this.mContext = context;
        this.mResourceId = resourceId;
        this.mFontIndex = fontIndex;
        this.mList = list;
    }

    public void setList(ConditionList list) {
        this.mList = list;
    }

    public void setType(SearchType type) {
        this.mType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no row views.
        if (null != mList) {
            return mList.conditions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the condition; callers read the condition from the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tempView = convertView;

        ConditionViewHolder holder = null;

        // A new row is inflated against the parent without attaching, so it gets the list's layout
        // params, and its holder goes into the tag; a recycled row reuses its holder and keeps
        // whatever visibility its last bind left.
        if (tempView == null) {
            tempView = (ViewGroup) LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
            holder = new ConditionViewHolder(tempView);
            tempView.setTag(holder);

        } else {
            holder = (ConditionViewHolder) tempView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so each visual state a bind
        // touches has to be set in every case.
        holder.setCurrentPos(position);
        if (mList != null) {
            holder.bindCondition(mList.conditions.get(position));
        }
        return tempView;
    }

    /**
     * Inner rather than static, so holders read the adapter's context and search type at bind
     * time.
     */
    public class ConditionViewHolder {
        protected int mCurrentPos = 0;

        protected View mView = null;
        protected UIFontTextView mWarrantSearchConditionName = null;
        protected UIFontTextView mWarrantSearchConditionStatus = null;
        protected XImageView mMenuArrowImage = null;

        public ConditionViewHolder(View v) {
            this.mView = v;

            mWarrantSearchConditionName = (UIFontTextView) mView.findViewById(ID_WARRANT_SEARCH_NAME);
            mWarrantSearchConditionStatus = (UIFontTextView) mView.findViewById(ID_WARRANT_SEARCH_STATUS);
            mMenuArrowImage = (XImageView) mView.findViewById(ID_WARRANT_SEARCH_ITEM_MENU_ARROW_IMAGE);
        }

        public void setCurrentPos(int pos) {
            mCurrentPos = pos;
        }

        public void bindCondition(Condition c) {
            // The name is built first because buildName also sets the status and arrow visibility
            // before the status text is filled.
            mWarrantSearchConditionName.setText(buildName(c));

            // The all state and the set state take two different theme colors, each using its
            // foreground.
            if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                mWarrantSearchConditionName.setTextColor(mUITheme.getUiColor(AppResources.ColorRes.color_Warrant_Search_condition_name_select_bg).foreground);
            } else {
                mWarrantSearchConditionName.setTextColor(mUITheme.getUiColor(AppResources.ColorRes.color_Warrant_Search_condition_name_select).foreground);
            }

            mWarrantSearchConditionStatus.setText(buildStatus(c));

            // Text and color both change, so both views are redrawn.
            mWarrantSearchConditionName.invalidate();
            mWarrantSearchConditionStatus.invalidate();
        }

        /**
         * Returns the row title and, as a side effect, sets status visibility and, for BaseID and
         * BrokerID, the arrow visibility (other fields show the arrow). An unknown field returns ""
         * and leaves the status as the recycled row had it.
         */
        private String buildName(Condition c) {
            String name = "";
            StockField field = StockField.fromValue(c.ID);
            // Reset on every bind, so a recycled row hidden by a same-base or same-broker case
            // gets its arrow back unless its own case hides it again.
            mMenuArrowImage.setVisibility(View.VISIBLE);
            switch (field) {
                case BaseID:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = ConditionTextFormatter.findItemName(c);
                        setStatusVisible(false);
                    }

                    // On a SameBase search the base is fixed, so the arrow is hidden.
                    if (mType == SearchType.SameBase) {
                        mMenuArrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        mMenuArrowImage.setVisibility(View.VISIBLE);
                    }
                    break;

                case Kind:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = ConditionTextFormatter.findItemName(c);
                        // Kind hides the status by setting INVISIBLE directly, which unlike
                        // setStatusVisible also applies when the view is GONE.
                        mWarrantSearchConditionStatus.setVisibility(View.INVISIBLE);
                    }
                    break;

                case BrokerID:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        // A broker condition can hold several ';'-separated symbols, as
                        // commitSelection in WarrantBrokerView writes them, and it uses
                        // joinItemNames where the other fields use findItemName.
                        name = ConditionTextFormatter.joinItemNames(c);
                        setStatusVisible(false);
                    }

                    if (mType == SearchType.SameBroker) {
                        mMenuArrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        mMenuArrowImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case PDRatio:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = String.format("%s", ConditionTextFormatter.formatConditionValue(c.ID, c.SetValue, c));
                        setStatusVisible(false);
                    }
                    break;

                case MatchD:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        // MatchD, Share, IV and EGR put a fixed label from resources before the
                        // value; MatchD formats SetValue while the other three look up the item
                        // name.
                        name = String.format("%s%s", mContext.getResources().getString(AppResources.StringRes.string_warrant_search_match_day), ConditionTextFormatter.formatConditionValue(c.ID, c.SetValue, c));
                        setStatusVisible(false);
                    }
                    break;

                case Share:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = String.format("%s%s", mContext.getResources().getString(AppResources.StringRes.string_warrant_search_share), ConditionTextFormatter.findItemName(c));
                        setStatusVisible(false);
                    }
                    break;

                case IV:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = String.format("%s%s", mContext.getResources().getString(AppResources.StringRes.string_warrant_search_iv), ConditionTextFormatter.findItemName(c));
                        setStatusVisible(false);
                    }
                    break;

                case EGR:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        name = String.format("%s%s", mContext.getResources().getString(AppResources.StringRes.string_warrant_search_egr), ConditionTextFormatter.findItemName(c));
                        setStatusVisible(false);
                    }
                    break;

                case WVol:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        name = c.Name;
                        setStatusVisible(true);
                    } else {
                        // WVol takes its prefix from getActionSheetItemName instead of a fixed
                        // resource label.
                        name = String.format("%s%s", ConditionTextFormatter.getActionSheetItemName(c), ConditionTextFormatter.findItemName(c));
                        setStatusVisible(false);
                    }
                    break;
                default:
                    break;
            }
            return name;
        }

        private String buildStatus(Condition c) {
            // Returns "" for every set condition and for an unknown field. The all-state texts
            // come in three kinds: one shared by BaseID and Kind, one for BrokerID, and one for
            // the other six fields.
            String status = "";
            StockField field = StockField.fromValue(c.ID);
            switch (field) {
                case BaseID:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status);
                    }
                    break;
                case Kind:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status);
                    }
                    break;
                case BrokerID:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_broker_status);
                    }
                    break;
                case PDRatio:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case MatchD:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case Share:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case IV:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case EGR:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                case WVol:
                    if (c.AllValue.equalsIgnoreCase(c.SetValue)) {
                        return mContext.getResources().getString(AppResources.StringRes.string_warrant_search_all_value_status2);
                    }
                    break;
                default:
                    break;
            }
            return status;
        }

        /**
         * Switches only between VISIBLE and INVISIBLE, so a GONE status view stays GONE either
         * way; INVISIBLE keeps the view's space, so hiding the status does not move the name.
         */
        private void setStatusVisible(boolean visible) {
            if (visible) {
                if (mWarrantSearchConditionStatus.getVisibility() == View.INVISIBLE) {
                    mWarrantSearchConditionStatus.setVisibility(View.VISIBLE);
                }
            } else {
                if (mWarrantSearchConditionStatus.getVisibility() == View.VISIBLE) {
                    mWarrantSearchConditionStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Fetched once when the class loads and shared by every holder; being static, it is set before
     * any row binds even though it is declared last.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
}
