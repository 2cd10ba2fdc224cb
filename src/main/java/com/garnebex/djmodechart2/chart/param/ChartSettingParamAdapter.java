/*
 * Shows the indicator settings list of a chart settings page, for the main chart or, when the mode
 * type is not main chart, for one sub-chart slot. Each row is either a group header, marked by
 * MID_ITEM_GROUP in the mid list, or an indicator item, and getView inflates the matching layout,
 * keeps a holder in the view tag and lets that holder bind the row. Item rows open a
 * ChartParamSubView2 parameter dialog from their sub-page icon, and in sub-chart mode also toggle
 * a favourite through IndicatorManager. When the dialog reports a change, the tapped indicator is
 * written to ChartParamManager as the main chart or the slot's default chart, and the change is
 * passed on to the listener given to setListener. The row state the binders read (isSubViewShow,
 * mSelectedSubViewMid, mShowIndicatorHint and the recorded edit view) is shared across all rows of
 * one adapter.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shared.ui.SharedResources;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamManager;
import com.garnebex.djtamodule.ta.util.TAUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SubViewVisibleListener so that the parameter dialog opened by showChartParamDialog
 * can call back into onVisibilityChanged and clear isSubViewShow.
 */
public class ChartSettingParamAdapter extends ArrayAdapter<ChartParamData>
        implements ChartParamSubView2.SubViewVisibleListener {
    private static final Logger logger = LoggerFactory.getLogger(ChartSettingParamAdapter.class);

    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP = AppResources.LayoutRes.layout_symbol_chart_param_row_view_group;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_row_view;

    protected static final int ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT = AppResources.IdRes.id_symbol_ta_setting_item_group_text;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = AppResources.IdRes.id_ta_setting_edit_favindicator;
    protected static final int ID_SYMBOL_TA_SETTING_GROUP_HINT = AppResources.IdRes.id_symbol_ta_setting_group_hint;

    protected static final int ID_SYMBOL_TA_SETTING_SELECT_HOLDER = AppResources.IdRes.id_symbol_ta_setting_checkbox_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SELECT = AppResources.IdRes.id_symbol_ta_setting_checkbox;

    protected static final int ID_SYMBOL_TA_SETTING_ITEMTEXT = AppResources.IdRes.id_symbol_ta_setting_item_text;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER = AppResources.IdRes.id_symbol_ta_setting_subpage_icon_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON = AppResources.IdRes.id_symbol_ta_setting_subpage_icon;
    protected static final int ID_SYMBOL_TA_SETTING_ICON_GROUP = AppResources.IdRes.id_symbol_ta_setting_icon_group;
    /**
     * Static, so one value is shared by every adapter instance; while false the star of sub-chart
     * rows is hidden (INVISIBLE) and the favourite group header shows neither the edit button nor
     * the hint.
     */
    protected static boolean ENABLE_SHOW_FAVORITE_GROUP = false;
    /**
     * Set when a sub-page icon is tapped and cleared by onVisibilityChanged or by
     * showChartParamDialog when no dialog opens, so at most one parameter dialog is started from
     * this adapter at a time.
     */
    protected boolean isSubViewShow;
    private String mSymbolID;
    protected Context mContext;
    /**
     *  mDatasource:(ChartParamData 是 Adapter 的 Data Model 實體類別)
     */
    protected ChartParamData mDatasource;
    protected int mResourceId;
    protected ChartParamManager mPerference;

    protected ChartParamStateListener mListener;
    protected ParamChangeListener mTAFavIndicatorChangeListener;
    protected EditorViewOpener mTAFavIndicatorEditButtonListener;
    /**
     * isMainChart picks the main-chart or sub-chart lists of mDatasource in every lookup; in
     * sub-chart mode getSettingModeType minus one is the slot index passed to ChartParamManager.
     */
    protected ChartTabConfig mChartSettingModeType = new ChartTabConfig(true);
    /**
     * Second key, next to the slot index, for getDefaultSTChart and setDefaultSTChart.
     */
    protected int mST = 0;

    IndicatorManager mChartIndicatorManager = null;

    /**
     * Stops a repeated star tap from registering another exceed-limit listener while one is still
     * waiting for IDOK or IDCANCEL.
     */
    private boolean mbExceedMaxIndicatorCountMsgShown = false;
    /**
     * Mid of the row whose dialog is open, read by the dialog's onChanged callback; -1 when no row
     * is pending.
     */
    private int mSelectedSubViewMid = -1;
    /** mShowIndicatorHint:(是否顯示提示資訊). */
    private boolean mShowIndicatorHint = false;
    private ModeHost mIModeHost = null;
    private List<Object> mPopupAnimationStyleParams = null;
    private View mFavIndicatorEditView;
    private boolean mbSupportParamEdit = false;
    /**
     * The colours are read from ThemeManager once in the constructor, so a theme change made
     * afterwards is only seen by a new adapter.
     */
    protected final int COLOR_SELECT;
    protected final int COLOR_NORMAL;
    protected final int COLOR_BG_ITEM_SELECT;
    protected final int COLOR_BG_ITEM_NORMAL;
    /**
     * Must match the two values getItemViewType returns, 0 for items and 1 for group headers, so
     * the list recycles each row only into a view of its own kind.
     */
    protected final int VIWE_TYPE_COUNT = 2;
    protected final int MID_ITEM_DISABLE_INDICATOR = -1;
    /**
     * Mid stored in a mid list for rows that are group headers rather than indicators.
     */
    protected final int MID_ITEM_GROUP = -2;
    protected final int VIEW_TYPE_ITEM_NORMAL_ITEM = 0;
    protected final int VIEW_TYPE_ITEM_GROUP = 1;

    /**
     * Holds the child views of an indicator row so recycled rows skip findViewById; it is stored
     * as the view tag by getView.
     */
    private class ItemViewHolder {

        protected View mView;
        protected TextView mItemText;
        protected View mSelectedHolder;
        protected XIconButton mSelected;

        protected View mSubPageIconHolder;
        protected XIconButton mSubPageIcon;
        protected LinearLayout mIconGroup;

        public ItemViewHolder(View view) {

            this.mView = view;
            this.mItemText = (TextView) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_ITEMTEXT);

            this.mSelectedHolder = this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_SELECT_HOLDER);
            this.mSelected = (XIconButton) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_SELECT);
            this.mSubPageIconHolder = this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER);
            this.mSubPageIcon = (XIconButton) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON);
            this.mIconGroup = (LinearLayout) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_ICON_GROUP);

            // A tap on the holder area runs whatever click listener bindItem last set on the star
            // button.
            this.mSelectedHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected.performClick();
                }
            });

            // Same forwarding for the sub-page icon, whose listener is also replaced at each bind.
            this.mSubPageIconHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubPageIcon.performClick();
                }
            });

            // Done once per inflated view because the icon never changes with the bound row.
            mSubPageIcon.setIcon(mContext.getDrawable(SharedResources.DrawableRes.drawable_28_f_01));
        }

        /**
         * Binds the row at index from the main-chart or sub-chart lists; every listener is set
         * again here because a recycled view may still carry the listeners of its previous
         * position.
         */
        public void bindItem(final Integer index) {

            // Main-chart rows have no favourite star; their only action is the sub-page icon.
            if (mChartSettingModeType.isMainChart()) {
                String item = mDatasource.getMainChartListItemMap()
                        .get(index.intValue());
                TickIndicator indicator = TickIndicator
                        .fromMid((Integer) mDatasource
                                .getMainChartListMidItemMap()
                                .get(index.intValue()));
                // Without pay authorisation an indicator that needs a permission check gets the
                // permission mark appended to its name.
                if (!TAUtils.hasPayAuth() && indicator.needsPermissionCheck()) {
                    item += mContext.getResources().getString(
                            AppResources.ChartStrings.ta_indicator_permission_indicator_mark);
                }

                this.mItemText.setText(item);
                // Flag 1 shows the sub-page icon; otherwise it is INVISIBLE, keeping its space,
                // when parameter editing is supported, or GONE, removing its space.
                if (mDatasource.getMainChartSubPageFlag().get(
                        index.intValue()).intValue() == 1) {
                    this.mIconGroup.setVisibility(View.VISIBLE);
                    this.mSubPageIcon.setVisibility(View.VISIBLE);
                    this.mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else {
                    if (mbSupportParamEdit) {
                        this.mSubPageIcon.setVisibility(View.INVISIBLE);
                        this.mSubPageIconHolder.setVisibility(View.INVISIBLE);
                    } else {
                        this.mSubPageIcon.setVisibility(View.GONE);
                        this.mSubPageIconHolder.setVisibility(View.GONE);
                    }
                }
                this.mSelected.setVisibility(View.INVISIBLE);
                this.mSelectedHolder.setVisibility(View.INVISIBLE);
                // The row whose mid equals the current main chart's mid is drawn in COLOR_SELECT.
                if (mPerference.getMainChart().getMid() == mDatasource
                        .getMainChartListMidItemMap().get(index.intValue()).intValue()) {
                    this.mItemText.setTextColor(COLOR_SELECT);
                } else {
                    this.mItemText.setTextColor(COLOR_NORMAL);
                }

                this.mSubPageIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isSubViewShow blocks a second dialog from a quick repeat tap. It is
                        // cleared when no dialog opens, otherwise in onVisibilityChanged, which the
                        // dialog calls back because showChartParamDialog registers this adapter as
                        // its SubViewVisibleListener.
                        if (isSubViewShow)
                            return;
                        isSubViewShow = true;

                        mSelectedSubViewMid = mDatasource
                                .getMainChartListMidItemMap().get(
                                        index.intValue()).intValue();
                        // Passes the row's sub-page item, title and mid; the mid also picks the
                        // stored ChartParam and the range list inside showChartParamDialog.
                        showChartParamDialog(
                                index,
                                mDatasource.getMainChartSubPageItem()
                                        .get(index.intValue()),
                                mDatasource.getMainChartListItemMap()
                                        .get(index.intValue()),
                                mDatasource
                                        .getMainChartListMidItemMap().get(
                                                index.intValue()).intValue());

                    }
                });
            } else {
                // Sub-chart rows need the indicator manager for their selection state, so without
                // one set by setChartIndicatorManager nothing is bound.
                if (mChartIndicatorManager == null) return;
                // Slot index for ChartParamManager, for example a setting mode type of 2 gives
                // slot 1.
                final int subID = mChartSettingModeType.getSettingModeType() - 1;
                final String item = mDatasource.getSubChartListItemMap()
                        .get(index.intValue());
                final TickIndicator indicator = TickIndicator
                        .fromMid((Integer) mDatasource
                                .getSubChartListMidItemMap().get(index.intValue()));
                // item2 is a separate final variable so item stays the bare name.
                final String item2;
                if (!TAUtils.hasPayAuth() && indicator.needsPermissionCheck()) {
                    item2 = item + mContext.getResources().getString(
                            AppResources.ChartStrings.ta_indicator_permission_indicator_mark);
                } else {
                    item2 = item;
                }

                this.mItemText.setText(item2);
                // The static flag decides whether the star and its holder can be seen at all.
                if (ENABLE_SHOW_FAVORITE_GROUP) {
                    this.mIconGroup.setVisibility(View.VISIBLE);
                    this.mSelected.setVisibility(View.VISIBLE);
                    this.mSelectedHolder.setVisibility(View.VISIBLE);
                }
                else {
                    this.mIconGroup.setVisibility(View.INVISIBLE);
                    this.mSelected.setVisibility(View.INVISIBLE);
                    this.mSelectedHolder.setVisibility(View.INVISIBLE);
                }
                // Cleared first so a recycled view never keeps the selected state of its previous
                // row.
                this.mSelected.setSelected(false);

                AppContextHolder.getInstance();
                // The old-style flag selects the four-icon star set; otherwise one drawable is
                // used and the state is shown only through setSelected.
                if (AppConfig.mIsOldXQMStyleTA) {
                    mSelected.setIcon(
                            SharedResources.DrawableRes.icon_star_hollow_non_active);
                } else {
                    mSelected.setIcon(mContext.getDrawable(SharedResources.DrawableRes.drawable_28_e_01));
                }

                if (mDatasource.getSubChartSubPageFlag().get(
                        index.intValue()).intValue() == 1) {
                    this.mSubPageIcon.setVisibility(View.VISIBLE);
                    this.mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else {
                    if (mbSupportParamEdit) {
                        this.mSubPageIcon.setVisibility(View.INVISIBLE);
                        this.mSubPageIconHolder.setVisibility(View.INVISIBLE);
                    } else {
                        this.mSubPageIcon.setVisibility(View.GONE);
                        this.mSubPageIconHolder.setVisibility(View.GONE);
                    }
                }

                final int milID = mDatasource
                        .getSubChartListMidItemMap().get(index.intValue());
                // side chart
                final boolean isSideChart = mPerference.getDefaultSTChart(subID,
                        mST).getMid() == milID;

                final boolean isSelected = mChartIndicatorManager
                        .isIndicatorEnabled(milID);

                // Old style icons: enabled and default gives solid active, enabled only gives
                // solid non active, default only gives hollow active, neither gives hollow non
                // active.
                if (isSelected) {
                    this.mSelected.setSelected(true);
                    AppContextHolder.getInstance();
                    if (AppConfig.mIsOldXQMStyleTA) {
                        if (isSideChart) {
                            mSelected.setIcon(
                                    SharedResources.DrawableRes.icon_star_solid_active);
                        } else {
                            mSelected.setIcon(
                                    SharedResources.DrawableRes.icon_star_solid_non_active);
                        }
                    } else {
                        mSelected.setIcon(mContext.getDrawable(SharedResources.DrawableRes.drawable_28_e_01));
                    }

                } else {
                    this.mSelected.setSelected(false);
                    AppContextHolder.getInstance();
                    if (AppConfig.mIsOldXQMStyleTA) {
                        if (isSideChart) {
                            mSelected.setIcon(
                                    SharedResources.DrawableRes.icon_star_hollow_active);
                        } else {
                            mSelected.setIcon(
                                    SharedResources.DrawableRes.icon_star_hollow_non_active);
                        }

                    } else {
                        mSelected.setIcon(mContext.getDrawable(SharedResources.DrawableRes.drawable_28_e_01));
                    }

                }

                // Colour priority is default chart first, then enabled favourite in the theme's
                // favourite colour, else COLOR_NORMAL.
                if (isSideChart) {
                    this.mItemText.setTextColor(COLOR_SELECT);
                } else if (isSelected) {
                    this.mItemText
                            .setTextColor(ThemeManager
                                    .getInstance()
                                    .getUiColor(
                                            AppResources.ColorRes.color_TAParams_FavIndicator).foreground);
                } else {
                    this.mItemText.setTextColor(COLOR_NORMAL);
                }

                this.mSubPageIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same double-tap guard and dialog start as the main-chart branch, but
                        // with the sub-chart lists.
                        if (isSubViewShow) return;
                        isSubViewShow = true;

                        mSelectedSubViewMid = mDatasource
                                .getSubChartListMidItemMap().get(index.intValue());
                        showChartParamDialog(
                                index,
                                mDatasource.getSubChartSubPageItem()
                                        .get(index.intValue()),
                                mDatasource.getSubChartListItemMap()
                                        .get(index.intValue()),
                                mDatasource
                                        .getSubChartListMidItemMap().get(
                                                index.intValue())
                                        .intValue());
                    }
                });

                // Toggles the row's favourite; the star and holder are made visible first so the
                // new icon can be seen.
                this.mSelected.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSelected.setVisibility(View.VISIBLE);
                        mSelectedHolder.setVisibility(View.VISIBLE);

                        int mid = mDatasource.getSubChartListMidItemMap()
                                .get(index.intValue());
                        // When the manager refuses the mid, only an exceed-limit listener is
                        // registered, once, and the flag is cleared again on IDOK or IDCANCEL so a
                        // later tap can register it anew.
                        if (!mChartIndicatorManager.canAddFavorite(mid)) {
                            if (mbExceedMaxIndicatorCountMsgShown)
                                return;
                            mbExceedMaxIndicatorCountMsgShown = true;
                            mChartIndicatorManager
                                    .setExceedLimitListener(new IndicatorManager.ExceedLimitListener() {
                                        @Override
                                        public void onExceedLimitResult(MessageBox.DialogResult result, Object tag) {
                                            if (result == MessageBox.DialogResult.IDOK) {
                                                mbExceedMaxIndicatorCountMsgShown = false;
                                            }
                                            else if (result == MessageBox.DialogResult.IDCANCEL) {
                                                mbExceedMaxIndicatorCountMsgShown = false;
                                            }
                                        }
                                    });
                        }
                        else {

                            // Read again at tap time instead of using the values captured at bind,
                            // since the favourite set may have changed since the row was bound.
                            boolean isSelected = mChartIndicatorManager
                                    .isIndicatorEnabled(mid);

                            boolean isSideChart = mPerference.getDefaultSTChart(
                                    subID, mST)
                                    .getMid() == mDatasource
                                    .getSubChartListMidItemMap().get(index.intValue());
                            String strToastText = "";
                            // Enabled rows are removed from the favourites and others added, with
                            // the star icon following the same four-way rule as at bind time.
                            if (isSelected) {
                                mSelected.setSelected(false);
                                mChartIndicatorManager.removeFavorite(mid);

                                AppContextHolder.getInstance();
                                if (AppConfig.mIsOldXQMStyleTA) {
                                    if (isSideChart) {
                                        mSelected.setIcon(
                                                SharedResources.DrawableRes.icon_star_hollow_active);
                                    } else {
                                        mSelected.setIcon(
                                                SharedResources.DrawableRes.icon_star_hollow_non_active);
                                    }
                                } else {
                                    mSelected.setIcon(mContext.getDrawable(
                                                    SharedResources.DrawableRes.drawable_28_e_01));
                                }

                                strToastText = ThemeManager
                                        .getInstance()
                                        .getUIText(
                                                SharedResources.StringRes.longpress_indicator_button_remove_fav_indicator);
                            } else {
                                mSelected.setSelected(true);
                                mChartIndicatorManager.addFavorite(mid);

                                AppContextHolder.getInstance();
                                if (AppConfig.mIsOldXQMStyleTA) {
                                    if (isSideChart) {
                                        mSelected.setIcon(
                                                SharedResources.DrawableRes.icon_star_solid_active);
                                    } else {
                                        mSelected.setIcon(
                                                SharedResources.DrawableRes.icon_star_solid_non_active);
                                    }
                                } else {
                                    mSelected.setIcon(mContext.getDrawable(
                                                    SharedResources.DrawableRes.drawable_28_e_01));
                                }

                                strToastText = ThemeManager
                                        .getInstance()
                                        .getUIText(
                                                SharedResources.StringRes.longpress_indicator_button_add_fav_indicator);
                            }
                            // Shows the add or remove text for 3000 ms.
                            ToastHelper.show(mContext, strToastText, 3000);
                            // Lets the owner react to the changed favourite set.
                            if (mTAFavIndicatorChangeListener != null)
                                mTAFavIndicatorChangeListener.onChanged();

                            // Enables or greys the group edit button now that the favourite count
                            // may have reached or left zero.
                            updateEditButtonState();
                            // Calls this class's override, so mShowIndicatorHint is recomputed
                            // for the favourite set that has just changed.
                            notifyDataSetChanged();
                        }

                    }
                });

            }

        }
    }

    /**
     * resource goes to super and mResourceId, but rows are inflated from the two layout constants,
     * and getCount reads mDatasource instead of the adapter's own list.
     */
    public ChartSettingParamAdapter(Context context, int resource,
            ChartParamData data, int settingModeType, int st) {
        super(context, resource);

        // Resolved before any row is bound because they are final and read in every bind.
        COLOR_SELECT = ThemeManager.getInstance()
                .getUiColor(AppResources.ColorRes.color_TAParams_Select).foreground;
        COLOR_NORMAL = ThemeManager.getInstance()
                .getUiColor(AppResources.ColorRes.color_TAParams_Default).foreground;
        COLOR_BG_ITEM_SELECT = ThemeManager.getInstance()
                .getUiColor(AppResources.ColorRes.color_TAParams_Item_Select).foreground;
        COLOR_BG_ITEM_NORMAL = ThemeManager.getInstance()
                .getUiColor(AppResources.ColorRes.color_TAParams_Item_Default).foreground;

        this.mContext = context;
        this.mResourceId = resource;
        this.mDatasource = data;
        // Must happen in the constructor, since getCount and every bind branch on this mode type.
        this.mChartSettingModeType.setSettingModeType(settingModeType);
        // Shared singleton holding the main chart, the default sub charts and the stored
        // parameters.
        mPerference = ChartParamManager.getInstance();
        this.mST = st;
    }

    /**
     * Row count of the list set chosen by the mode type, group headers included.
     */
    @Override
    public int getCount() {

        return this.mDatasource.getDataSize(mChartSettingModeType.mSettingModeType);
    }

    /**
     * Recomputes the empty-favourites hint flag before the list redraws, so the favourite group
     * header shows the hint only while no indicator is selected.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mChartIndicatorManager != null)
            mShowIndicatorHint = (mChartIndicatorManager
                    .getSelectedIndicators().size() == 0);

        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIWE_TYPE_COUNT;
    }

    /**
     * The mid list of the current mode decides the view type, MID_ITEM_GROUP giving a group row
     * and any other mid an item row.
     */
    @Override
    public int getItemViewType(int position) {
        if (mChartSettingModeType.isMainChart()) {
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap()
                    .get(position)) {
                return VIEW_TYPE_ITEM_GROUP;
            } else {
                return VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        } else {
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(
                    position)) {
                return VIEW_TYPE_ITEM_GROUP;
            } else {
                return VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        }
    }

    /**
     * Builds or reuses the row view, then binds it with the holder kept in its tag.
     */
    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        ItemViewHolder itemHolder = null;
        // A new view is inflated with the group or item layout and gets a new holder of the
        // matching kind as its tag.
        if (null == convertView) {
            if (mChartSettingModeType.isMainChart()) {
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(
                        position)) {
                    convertView = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP,
                                    null);
                    // Both branches zero the top padding and keep the left, right and bottom
                    // padding.
                    if (position == 0) {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    else {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    groupHolder = new GroupViewHolder(convertView);
                    convertView.setTag(groupHolder);
                } else {
                    convertView = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    itemHolder = new ItemViewHolder(convertView);
                    convertView.setTag(itemHolder);
                }
            } else {
                if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap()
                        .get(position)) {
                    convertView = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP,
                                    null);
                    if (position == 0) {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    else {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    groupHolder = new GroupViewHolder(convertView);
                    convertView.setTag(groupHolder);
                } else {
                    convertView = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    itemHolder = new ItemViewHolder(convertView);
                    convertView.setTag(itemHolder);
                }
            }
        } else {
            // A reused view comes from the same view type, so its tag can be cast to the holder
            // for that type.
            if (mChartSettingModeType.isMainChart()) {
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(
                        position)) {
                    if (position==0) {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    else {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    groupHolder = (GroupViewHolder) convertView.getTag();
                } else {
                    itemHolder = (ItemViewHolder) convertView.getTag();
                }
            } else {
                if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(
                        position)) {
                    if (position==0) {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    else {
                        convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),convertView.getPaddingBottom());
                    }
                    groupHolder = (GroupViewHolder) convertView.getTag();
                } else {
                    itemHolder = (ItemViewHolder) convertView.getTag();
                }
            }
        }
        // Binding runs for new and reused views alike, after exactly one of the two holders has
        // been set.
        if (mChartSettingModeType.isMainChart()) {
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(
                    position)) {
                groupHolder.bindGroup(position);
            } else {
                itemHolder.bindItem(position);
            }
        } else {
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(
                    position)) {

                groupHolder.bindGroup(position);
            }

            else {

                itemHolder.bindItem(position);
            }
        }

        return convertView;
    }

    /**
     * 
     * setSymbolID:(設定商品ID程式名稱). <br>
     *
     * @param symbolID
     */
    public void setSymbolID(String symbolID) {
        this.mSymbolID = symbolID;
    }

    /**
     * The dialog callbacks call this listener without a null check, so it has to be set before any
     * dialog reports back.
     */
    public void setListener(ChartParamStateListener iChartTAModeListener) {
        this.mListener = iChartTAModeListener;
    }

    /**
     * Called after each favourite toggle made in a sub-chart row.
     */
    public void setTAFavIndicatorChangeListener(
            ParamChangeListener iTAFavIndicatorChangeListener) {
        this.mTAFavIndicatorChangeListener = iTAFavIndicatorChangeListener;
    }

    /**
     * Called when the favourite group's edit button is tapped.
     */
    public void setTAFavIndicatorEditButtonListener(
            EditorViewOpener iTAFavIndicatorEditButtonListener) {
        this.mTAFavIndicatorEditButtonListener = iTAFavIndicatorEditButtonListener;
    }

    @Override
    public void onVisibilityChanged() {
        this.isSubViewShow = false;
    }

    /**
     * 
     * showChartParamDialog:(顯示參數編輯頁面). <br>
     *
     * @param index
     * @param params
     * @param title
     * @param mid
     */
    private void showChartParamDialog(Integer index, String[] params,
            String title, int mid) {
        // Without a stored ChartParam for this mid no dialog opens, and isSubViewShow, which the
        // click already set, is cleared again.
        ChartParam param = mPerference.getChartParam(TickIndicator
                .fromMid(mid));
        // The guard flag was set by the click handler, so it has to be cleared here or no dialog
        // could be opened again.
        if (param == null) {
            isSubViewShow = false;
            return;
        }
        // The range list is looked up in the data source by the same mid.
        ChartParamSubView2 paramDialog = new ChartParamSubView2(mContext, param,params,
                title, (ArrayList) mDatasource.getChartParamRagne().get(mid), mIModeHost);
        paramDialog.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
        paramDialog.setOnChartParamChangeListener(new ChartParamStateListener() {

            @Override
            public void onChanged() {
                // Only a row mid of -1 or above leads to a write; the comparison is by reference
                // to the TickIndicator for the mid, and notifyDataSetChanged runs only when the
                // stored chart actually changes.
                if (-1 <= mSelectedSubViewMid) {// -1:DISABLE

                    if (mChartSettingModeType.isMainChart()) {

                        if (mPerference.getMainChart() != TickIndicator
                                .fromMid(mSelectedSubViewMid)) {
                            mPerference.setMainChart(TickIndicator
                                    .fromMid(mSelectedSubViewMid));
                            notifyDataSetChanged();
                        }
                    } else {
                        // Same slot index as in bindItem, for example mode type 3 gives slot 2.
                        int settingModeType = mChartSettingModeType.getSettingModeType() - 1;
                        if (mPerference.getDefaultSTChart(settingModeType, mST) != TickIndicator
                                .fromMid(mSelectedSubViewMid)) {
                            mPerference.setDefaultSTChart(settingModeType, mST,
                                    TickIndicator.fromMid(mSelectedSubViewMid));
                            notifyDataSetChanged();
                        }
                    }
                }
                // Reset before forwarding so the next dialog starts with no pending row.
                mSelectedSubViewMid = -1;
                mListener.onChanged();
            }

            @Override
            public void onChartParamClosed() {
                // Closing without a change also drops the pending mid.
                mSelectedSubViewMid = -1;
                mListener.onChartParamClosed();
            }
        });

        // Lets the dialog report its visibility so isSubViewShow can be cleared.
        paramDialog.setSubViewVisibleListener(this);
        paramDialog.showFullScreenPopup();
    }

    /**
     * 
     * updateEditButtonState:(更新Indicator編輯Button狀態). <br>
     */
    public void updateEditButtonState() {
        TextView tv = (TextView) getFavIndicatorEditView();
        if (tv.getVisibility() == View.VISIBLE) {
            // One or more selected indicators enable the button, zero disables it.
            if (mChartIndicatorManager.getSelectedIndicators().size() > 0) {
                //有選擇的Indicator
                if (!tv.isEnabled()) {
                    tv.setEnabled(true);
                    tv.setTextColor(ViewUtils.getColor(getContext(),
                            AppResources.ColorRes.color_edit_button_can_edit));
                }
            } else {
                //沒有選擇的Indicator
                if (tv.isEnabled()) {
                    tv.setEnabled(false);
                    tv.setTextColor(ViewUtils.getColor(getContext(),
                            AppResources.ColorRes.color_edit_button_can_not_edit));
                }
            }
        }
    }

    /**
     * setFavIndicatorEditView:(設定FavIndicatorEditView). <br>
     *
     * @param favIndicatorEditView
     */
    private void setFavIndicatorEditView(View favIndicatorEditView) {
        // Called from bindGroup each time the favourite header binds, so it holds the latest bound
        // edit button.
        this.mFavIndicatorEditView = favIndicatorEditView;
    }

    /**
     * 
     * getFavIndicatorEditView:(取得FavIndicatorEditView). <br>
     *
     * @return
     */
    private View getFavIndicatorEditView() {
        return this.mFavIndicatorEditView;
    }

    /**
     * 
     * setChartIndicatorManager:(設定ChartIndicatorManager). <br>
     *
     * @param mgr
     */
    public void setChartIndicatorManager(IndicatorManager mgr) {
        // Sets the hint flag right away, the same way notifyDataSetChanged does, but does not
        // redraw the list.
        this.mChartIndicatorManager = mgr;
        if (mChartIndicatorManager != null)
            mShowIndicatorHint = (mChartIndicatorManager
                    .getSelectedIndicators().size() == 0);
    }

    /**
     * 
     * setIModeHost:(設定ModeHost). <br>
     *
     * @param modeHost
     */
    public void setIModeHost(ModeHost modeHost) {
        // Passed to each ChartParamSubView2 that showChartParamDialog creates.
        this.mIModeHost = modeHost;
    }

    /**
     * 
     * setPopupAnimationStyleParams:(設定頁面動畫). <br>
     *
     * @param params
     */
    public void setPopupAnimationStyleParams(List<Object> params) {
        // Passed on to each parameter dialog before it is shown.
        this.mPopupAnimationStyleParams = params;
    }

    public ChartParamData getDatasource() {
        return mDatasource;
    }

    /**
     * Replaces the data without a redraw, so the caller has to call notifyDataSetChanged for rows
     * and count to follow.
     */
    public void setDatasource(ChartParamData datasource) {
        this.mDatasource = datasource;
    }

    /**
     * Holds the title, edit button and hint of a group header row.
     */
    private class GroupViewHolder {

        protected View mView;
        protected TextView mItemText;
        protected TextView mGroupEdit;
        protected TextView mGroupHint;

        public GroupViewHolder(View view) {
            this.mView = view;
            this.mItemText = (TextView) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT);
            this.mGroupEdit = (TextView) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
            this.mGroupHint = (TextView) this.mView
                    .findViewById(ID_SYMBOL_TA_SETTING_GROUP_HINT);

        }

        /**
         * Main-chart headers show only their title, while sub-chart headers also decide on the
         * hint and edit button.
         */
        public void bindGroup(Integer index) {
            if (mChartSettingModeType.isMainChart()) {
                String item = mDatasource.getMainChartListItemMap()
                        .get(index.intValue());
                this.mItemText.setText(item);
            } else {
                mChartSettingModeType.getSettingModeType();
                final String item = mDatasource.getSubChartListItemMap()
                        .get(index.intValue());

                this.mItemText.setText(item);
                // The favourite group is found by its label in UIConfig, not by position.
                UIConfig uiConfig = (UIConfig) AppObjectStore
                        .get(DataTableType.UIConfig);
                // The header title goes on the edit button's tag.
                mGroupEdit.setTag(item);
                // Only the header whose title equals the favourite group label gets the hint and
                // edit button; any other header hides both.
                if (item.equals(uiConfig.getChartParamLabels(true).get(FavIndicatorManager2.FavIndicator.INDICATOR_UI_GROUP_ID))) {
                    // The hint appears only when no indicator is selected and the favourite group
                    // is shown.
                    if (mShowIndicatorHint && ENABLE_SHOW_FAVORITE_GROUP) {
                        this.mGroupHint.setVisibility(View.VISIBLE);
                        this.mGroupHint.setText(ThemeManager
                                .getShared()
                                .getUIText(
                                        AppResources.ChartStrings.string_ta_setting_group_hint_common_usage));
                    } else
                        this.mGroupHint.setVisibility(View.GONE);

                    if (ENABLE_SHOW_FAVORITE_GROUP)
                        this.mGroupEdit.setVisibility(View.VISIBLE);
                    else
                        this.mGroupEdit.setVisibility(View.GONE);
                    // Opens the favourite editor through the listener given to
                    // setTAFavIndicatorEditButtonListener, and nothing happens if none was set.
                    this.mGroupEdit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mTAFavIndicatorEditButtonListener != null)
                                mTAFavIndicatorEditButtonListener
                                        .openEditorView();
                        }
                    });
                    // Records this button for updateEditButtonState, which then runs so it is
                    // enabled only while one or more indicators are selected.
                    setFavIndicatorEditView(mGroupEdit);
                    updateEditButtonState();
                } else {
                    this.mGroupHint.setVisibility(View.GONE);
                    this.mGroupEdit.setVisibility(View.GONE);
                }

            }

        }
    }
}
