/*
 * Backs a list of technical indicator rows for either the main chart or one sub chart, chosen by
 * the setting mode type given at construction. Each position maps to a mid in the provider's maps.
 * A mid of MID_ITEM_GROUP gives a group header row; any other mid gives an indicator row.
 * Indicator rows colour their name by the current chart preference, open a parameter popup through
 * popupSubView, and in sub chart mode toggle favourites through TAParamManager. isSubViewShow,
 * mSelectedSubViewMid and mShowIndicatorHint are shared by row listeners, the popup callbacks and
 * notifyDataSetChanged. setTAIndicatorManager must come before sub chart rows can bind.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// View Holder Pattern
public class TAParamsListAdapter extends ArrayAdapter<ChartParamProvider> implements TAParamSubView.SubViewVisibleListener {
    private final static Logger logger = LoggerFactory.getLogger(TAParamsListAdapter.class);

    /**
     * The two layouts match the two view types: the group header layout for MID_ITEM_GROUP rows,
     * and the row layout for every other mid.
     */
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP = com.base.res.R.LayoutRes.layout_symbol_ta_param_row_view_group;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = com.base.res.R.LayoutRes.layout_symbol_ta_param_row_view;
    protected static final int ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT = com.base.res.R.IdRes.id_symbol_ta_setting_item_group_text;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = com.base.res.R.IdRes.id_ta_setting_edit_favindicator;
    protected static final int ID_SYMBOL_TA_SETTING_GROUP_HINT = com.base.res.R.IdRes.id_symbol_ta_setting_group_hint;
    protected static final int ID_SYMBOL_TA_SETTING_SELECT_HOLDER = com.base.res.R.IdRes.id_symbol_ta_setting_checkbox_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SELECT = com.base.res.R.IdRes.id_symbol_ta_setting_checkbox;
    protected static final int ID_SYMBOL_TA_SETTING_ITEMTEXT = com.base.res.R.IdRes.id_symbol_ta_setting_item_text;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER = com.base.res.R.IdRes.id_symbol_ta_setting_subpage_icon_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON = com.base.res.R.IdRes.id_symbol_ta_setting_subpage_icon;
    protected static final int ID_SYMBOL_TA_SETTING_ICON_GROUP = com.base.res.R.IdRes.id_symbol_ta_setting_icon_group;

    protected Context mContext;
    protected int mResourceId;
    protected ChartParamProvider mDatasource;
    /**
     * The mode type picks main chart versus sub chart in every branch below. For sub charts, the
     * mode type minus one is the index passed to the preference's sub chart getters and setters.
     */
    protected ChartTabSettings mTASettingModeType = new ChartTabSettings();
    /**
     * Stays null until setTAIndicatorManager is called. While it is null, sub chart indicator rows
     * return before binding, and the hint flag is not recomputed.
     */
    TAParamManager mTAIndicatorManager = null;
    /**
     * Set when a tap tries to add a favourite that the manager refuses. Further refused taps are
     * ignored until the exceed-limit listener reports OK or Cancel and clears it.
     */
    private boolean mbExceedMaxIndicatorCountMsgShown = false;
    /**
     * Holds the mid of the row whose parameter popup is open, and -1 otherwise. A sub page icon
     * tap sets it, the popup's onChanged reads it, and both popup callbacks reset it to -1.
     */
    private int mSelectedSubViewMid = -1;
    protected TAParamPrefence mPerference;
    protected int mTAFreq;
    /**
     * True while a parameter popup is open, so a second tap cannot open another one. It is cleared
     * by onVisibleChanged, or by popupSubView when no parameter is found.
     */
    protected boolean isSubViewShow;
    protected TAParamListener mListener;
    protected ChangeListener mTAFavIndicatorChangeListener;
    protected EditorOpenListener mTAFavIndicatorEditButtonListener;
    private String mSymbolID;
    /**
     * The edit button of the favourite group header, captured when that header binds.
     * updateEditBtnStatus reads it.
     */
    private View mFavIndicatorEditView;
    /**
     * True when the manager has no selected indicators. The favourite group header shows its hint
     * only while this is true.
     */
    private boolean mShowIndicatorHint = false;
    private ModeHost mIModeHost = null;
    private List<Object> mPopupAnimationStyleParams = null;
    /**
     * The four colours are read from ThemeManager once per adapter instance, when the field is
     * initialised.
     */
    protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(com.base.res.R.ColorRes.color_TAParams_Select).foreground;
    protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(com.base.res.R.ColorRes.color_TAParams_Default).foreground;
    protected final int COLOR_BG_ITEM_SELECT = ThemeManager.getInstance().getUiColor(com.base.res.R.ColorRes.color_TAParams_Item_Select).foreground;
    protected final int COLOR_BG_ITEM_NORMAL = ThemeManager.getInstance().getUiColor(com.base.res.R.ColorRes.color_TAParams_Item_Default).foreground;

    /**
     * ListView needs every value returned by getItemViewType to lie in 0 to this count minus one.
     * VIEW_TYPE_ITEM_NORMAL_ITEM (0) and VIEW_TYPE_ITEM_GROUP (1) keep that rule.
     */
    protected final int VIWE_TYPE_COUNT = 2;
    protected final int MID_ITEM_DISABLE_INDICATOR = -1;
    /**
     * The mid maps use this sentinel to mark a position as a group header rather than an
     * indicator.
     */
    protected final int MID_ITEM_GROUP = -2;
    protected final int VIEW_TYPE_ITEM_NORMAL_ITEM = 0;
    protected final int VIEW_TYPE_ITEM_GROUP = 1;
    // Max support subchart count
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();

    /**
     * No item list is passed to ArrayAdapter. The row count comes from the overridden getCount,
     * and row content comes from mDatasource.
     */
    public TAParamsListAdapter(Context context, int textViewResourceId, ChartParamProvider data, int settingModeType, int settingFreq) {
        super(context, textViewResourceId);

        mContext = context;
        mResourceId = textViewResourceId;
        mDatasource = data;
        mTASettingModeType.setSettingModeType(settingModeType);
        mTAFreq = settingFreq;

        mPerference = TAParamPrefence.getInstance();
    }

    @Override
    public int getCount() {
        // The provider returns a separate size for each mode type, so main and sub chart lists of
        // different lengths share this adapter class.
        return mDatasource.getDataSize(mTASettingModeType.mSettingModeType);
    }

    @Override
    public void notifyDataSetChanged() {
        // The hint flag is recomputed before super so that the redraw it triggers binds the group
        // header with the current flag. For example, removing the last favourite gives a size of
        // 0, so the hint becomes visible. With no manager set, the previous flag value is kept.
        if (mTAIndicatorManager != null) {
            mShowIndicatorHint = (mTAIndicatorManager.getSelectedIndicators().size() == 0) ? true : false;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIWE_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is taken from the position's mid: MID_ITEM_GROUP means header and anything
        // else means indicator. getView repeats this test, so the two always agree.
        if (mTASettingModeType.isMainChart()) { //-- Main Chart
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                return VIEW_TYPE_ITEM_GROUP;
            } else {
                return VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        } else {    //-- Sub Chart
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                return VIEW_TYPE_ITEM_GROUP;
            } else {
                return VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        }
    }

    /**
     * Creates or reuses a row of the right layout, keeps its wrapper in the view tag, then binds
     * the wrapper for this position. The same mid test chooses the layout, the wrapper type and
     * the binding call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ItemViewWrapper itemViewWrapper = null;
        GroupItemViewWrapper groupItemViewWrapper = null;

        if (convertView == null) {
            // Create Row view
            if (mTASettingModeType.isMainChart()) { //-- Main Chart
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                    // Inflating with a null parent means layout_* attributes on the layout's root
                    // are not applied. The row relies on its own padding, which is adjusted just
                    // below.
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
                    // Both branches set the top padding of a header row to 0, whatever the
                    // position, and keep the other three sides.
                    if (position == 0) {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    } else {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    }
                    groupItemViewWrapper = new GroupItemViewWrapper(v);
                    v.setTag(groupItemViewWrapper);
                } else {
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    itemViewWrapper = new ItemViewWrapper(v);
                    v.setTag(itemViewWrapper);
                }
            } else { //-- Sub Chart
                if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
                    if (position == 0) {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    } else {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    }
                    groupItemViewWrapper = new GroupItemViewWrapper(v);
                    v.setTag(groupItemViewWrapper);
                } else {
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    itemViewWrapper = new ItemViewWrapper(v);
                    v.setTag(itemViewWrapper);
                }
            }
        } else {
            // ListView hands back a convertView only of the same view type. The tag therefore
            // holds the wrapper kind that matches this position's mid test.
            v = convertView;
            // Reuse existing row ViewGroup
            if (mTASettingModeType.isMainChart()) { //-- Main Chart
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                    if (position == 0) {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    } else {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    }
                    groupItemViewWrapper = (GroupItemViewWrapper) v.getTag();
                } else {
                    itemViewWrapper = (ItemViewWrapper) v.getTag();
                }
            } else { //-- Sub Chart
                if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                    if (position == 0) {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    } else {
                        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
                    }
                    groupItemViewWrapper = (GroupItemViewWrapper) v.getTag();
                } else {
                    itemViewWrapper = (ItemViewWrapper) v.getTag();
                }
            }

        }

        // Binding happens on both fresh and reused rows, so every field and listener a wrapper
        // sets must be set again each time.
        if (mTASettingModeType.isMainChart()) { //-- Main Chart
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                groupItemViewWrapper.populateFrom(position);
            } else {
                itemViewWrapper.populateFrom(position);
            }
        } else { //-- Sub Chart
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                groupItemViewWrapper.populateFrom(position);
            } else {
                itemViewWrapper.populateFrom(position);
            }
        }

        return v;
    }

    /**
     * Caches the child views of one indicator row and rebinds them for whichever position the row
     * currently shows.
     */
    private class ItemViewWrapper {
        /**
         * Casts to Integer and calls the Integer overload. A non-Integer argument throws
         * ClassCastException.
         */
        public void populateFrom(Object item) {
            populateFrom((Integer) item);
        }

        protected View mView;
        protected TextView mItemText;
        protected View mSelectedHolder;
        protected XIconButton mSelected;
        protected View mSubPageIconHolder;
        protected XIconButton mSubPageIcon;
        protected LinearLayout mIconGroup; // 最愛微服區 icon group

        public ItemViewWrapper(View view) {
            mView = view;
            mItemText = (TextView) mView.findViewById(ID_SYMBOL_TA_SETTING_ITEMTEXT);
            mSelectedHolder = mView.findViewById(ID_SYMBOL_TA_SETTING_SELECT_HOLDER);
            mSelected = (XIconButton) mView.findViewById(ID_SYMBOL_TA_SETTING_SELECT);
            mSubPageIconHolder = mView.findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER);
            mSubPageIcon = (XIconButton) mView.findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON);
            mIconGroup = (LinearLayout) mView.findViewById(ID_SYMBOL_TA_SETTING_ICON_GROUP);

            // Taps on the larger holder areas are forwarded to the icon buttons, so the button
            // listeners set in populateFrom handle both.
            mSelectedHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected.performClick();
                }
            });

            mSubPageIconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubPageIcon.performClick();
                }
            });

            // The sub page icon's drawable is set once per row view, because populateFrom only
            // changes its visibility.
            mSubPageIcon.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_f_01));
        }

        /**
         * Rows are recycled, so each bind resets text, visibility, icons and colours, and replaces
         * the click listeners. The new listeners capture the current position.
         */
        public void populateFrom(final Integer position) {
            if (mTASettingModeType.isMainChart()) { //-- Main Chart
                mItemText.setText((CharSequence) mDatasource.getMainChartListItemMap().get(position));
                // A flag of 1 means the indicator has a parameter sub page, so the icon and its
                // holder are shown. Otherwise they are made invisible but keep their space.
                if (mDatasource.getMainChartSubPageFlag().get(position) == 1) {
                    mIconGroup.setVisibility(View.VISIBLE);
                    mSubPageIcon.setVisibility(View.VISIBLE);
                    mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else {
                    mSubPageIcon.setVisibility(View.INVISIBLE);
                    mSubPageIconHolder.setVisibility(View.INVISIBLE);
                }

                // Main chart rows have no favourite star, so the star and its holder are hidden.
                mSelected.setVisibility(View.INVISIBLE);
                mSelectedHolder.setVisibility(View.INVISIBLE);

                // Set indicator color
                if (mPerference.getMainChartTA().getMid() == mDatasource.getMainChartListMidItemMap().get(position)) {
                    mItemText.setTextColor(COLOR_SELECT);
                } else {
                    mItemText.setTextColor(COLOR_NORMAL);
                }

                // Taps are ignored while a popup is open. Otherwise the row's mid is recorded for
                // the popup's onChanged, and the popup opens with this row's sub page items, name
                // and mid.
                mSubPageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSubViewShow) {
                            return;
                        }
                        isSubViewShow = true;
                        mSelectedSubViewMid = mDatasource.getMainChartListMidItemMap().get(position);
                        popupSubView(position, mDatasource.getMainChartSubPageItem().get(position), mDatasource.getMainChartListItemMap().get(position),
                                mDatasource.getMainChartListMidItemMap().get(position));
                    }
                });
            } else { //-- Sub Chart
                // Without a manager, favourite state cannot be read, so the row keeps whatever a
                // recycled view last showed.
                if (mTAIndicatorManager == null) {
                    return;
                }

                // For example, a mode type of 2 gives chartIndex 1. The listeners below capture
                // that index.
                final int chartIndex = mTASettingModeType.getSettingModeType() - 1; // -1 = main chart index

                mItemText.setText((CharSequence) mDatasource.getSubChartListItemMap().get(position));
                mIconGroup.setVisibility(View.VISIBLE);
                mSelected.setVisibility(View.VISIBLE);
                mSelectedHolder.setVisibility(View.VISIBLE);
                // Selection and icon are reset first, because a recycled row may still show
                // another indicator's star state.
                mSelected.setSelected(false);

                // The old-style build uses four star icons: solid or hollow for favourite, and
                // active or non-active for whether the row is the current sub chart. The other
                // build keeps one drawable and relies on setSelected alone.
                if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                    mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_hollow_non_active);
                } else {
                    mSelected.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_e_01));
                }

                if (mDatasource.getSubChartSubPageFlag().get(position) == 1) {
                    mSubPageIcon.setVisibility(View.VISIBLE);
                    mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else {
                    mSubPageIcon.setVisibility(View.INVISIBLE);
                    mSubPageIconHolder.setVisibility(View.INVISIBLE);
                }

                // Two independent facts drive the row: whether this mid is the indicator of this
                // sub chart in the preferences, and whether the manager holds it as a favourite.
                final int mid = mDatasource.getSubChartListMidItemMap().get(position);
                final boolean isSubChartSelected = mPerference.getSubChartTA(chartIndex).getMid() == mid;
                boolean isStarSelected = mTAIndicatorManager.hasIndicator(mid);
                if (isStarSelected) {
                    mSelected.setSelected(true);
                    if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                        if (isSubChartSelected) {
                            mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_solid_active);
                        } else {
                            mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_solid_non_active);
                        }
                    } else {
                        mSelected.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_e_01));
                    }
                } else {
                    mSelected.setSelected(false);
                    if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                        if (isSubChartSelected) {
                            mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_hollow_active);
                        } else {
                            mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_hollow_non_active);
                        }
                    } else {
                        mSelected.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_e_01));
                    }
                }

                // Set indicator color
                if (isSubChartSelected) {
                    // Text colour precedence is: the current sub chart indicator first, then a
                    // favourite, then normal. A row that is both current and a favourite shows
                    // COLOR_SELECT.
                    mItemText.setTextColor(COLOR_SELECT);
                } else if (isStarSelected) {
                    mItemText.setTextColor(ThemeManager.getInstance().getUiColor(com.base.res.R.ColorRes.color_TAParams_FavIndicator).foreground);
                } else {
                    mItemText.setTextColor(COLOR_NORMAL);
                }

                // Same guard and bookkeeping as the main chart listener, but reading the sub chart
                // maps.
                mSubPageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSubViewShow) {
                            return;
                        }
                        isSubViewShow = true;
                        mSelectedSubViewMid = mDatasource.getSubChartListMidItemMap().get(position);
                        popupSubView(position, mDatasource.getSubChartSubPageItem().get(position), mDatasource.getSubChartListItemMap().get(position),
                                mDatasource.getSubChartListMidItemMap().get(position));
                    }
                });

                // Toggles this row's favourite state, updates the star to match, tells the owner,
                // then redraws the whole list.
                mSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelected.setVisibility(View.VISIBLE);
                        mSelectedHolder.setVisibility(View.VISIBLE);

                        final int mid = mDatasource.getSubChartListMidItemMap().get(position);
                        // When the manager refuses the mid, the flag makes later taps return at
                        // once. The installed listener clears the flag on OK or Cancel, and this
                        // tap changes nothing else.
                        if (!mTAIndicatorManager.canAddFavorite(mid)) {
                            if (mbExceedMaxIndicatorCountMsgShown) {
                                return;
                            }

                            mbExceedMaxIndicatorCountMsgShown = true;
                            mTAIndicatorManager.setExceedLimitListener(new TAParamManager.OnExceedLimitListener() {
                                @Override
                                public void onResult(MessageBox.DialogResult result, Object object) {
                                    if (result == MessageBox.DialogResult.IDOK) {
                                        mbExceedMaxIndicatorCountMsgShown = false;
                                    } else if (result == MessageBox.DialogResult.IDCANCEL) {
                                        mbExceedMaxIndicatorCountMsgShown = false;
                                    }
                                }
                            });
                            return;
                        }

                        // The state is read again at tap time rather than taken from bind time,
                        // because other taps may have changed the favourites or the chart
                        // selection since this row bound.
                        boolean isSelected = mTAIndicatorManager.hasIndicator(mid);
                        // Re-check at click time whether this row is the current sub chart indicator
                        boolean isChartSelected = mPerference.getSubChartTA(chartIndex).getMid()
                                == mDatasource.getSubChartListMidItemMap().get(position);
                        String text = "";
                        // A favourite is removed, and a non-favourite is added through
                        // addSystemFavorite. The star and the toast text follow the new state.
                        if (isSelected) {
                            mSelected.setSelected(false);
                            mTAIndicatorManager.removeFavorite(mid);
                            if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                                if (isChartSelected) {
                                    mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_hollow_active);
                                } else {
                                    mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_hollow_non_active);
                                }
                            } else {
                                mSelected.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_e_01));
                            }
                            text = ThemeManager.getInstance().getUIText(com.base.res.R.IndicatorStringRes.longpress_indicator_button_remove_fav_indicator);
                        } else {
                            mSelected.setSelected(true);
                            mTAIndicatorManager.addSystemFavorite(mid);
                            if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                                if (isChartSelected) {
                                    mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_solid_active);
                                } else {
                                    mSelected.setIcon(com.base.res.R.DrawableRes.icon_star_solid_non_active);
                                }
                            } else {
                                mSelected.setIcon(mContext.getDrawable(com.base.res.R.DrawableRes.drawable_28_e_01));
                            }
                            text = ThemeManager.getInstance().getUIText(com.base.res.R.IndicatorStringRes.longpress_indicator_button_add_fav_indicator);
                        }

                        // log user action
                        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FAV_INDICATOR.getValue(), "1");

                        // The toast shows the add or remove text chosen above, with 3000 as the
                        // duration argument.
                        ToastHelper.show(mContext, text, 3000);

                        // After the owner is told, updateEditBtnStatus refreshes the edit button's
                        // enabled state from the new favourite count. This needs the favourite
                        // group header to have bound at least once.
                        if (mTAFavIndicatorChangeListener != null) {
                            mTAFavIndicatorChangeListener.onChanged();
                        }

                        updateEditBtnStatus();
                        // This goes through this class's override, so mShowIndicatorHint is
                        // recomputed for the new favourite set before the rows redraw.
                        TAParamsListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public TAParamListener getTAParamChangeListener() {
        return mListener;
    }

    public void setSymbolID(String id) {
        mSymbolID = id;
    }

    /**
     * The popup callbacks call this listener without a null check, so it has to be set before any
     * sub page icon is tapped.
     */
    public void setTAParamChangedListener(TAParamListener listener) {
        mListener = listener;
    }

    public void setTAFavIndicatorChangeListener(ChangeListener listener) {
        mTAFavIndicatorChangeListener = listener;
    }

    /**
     * Called when the favourite group header's edit button is tapped.
     */
    public void setTAFavIndicatorEditButtonListener(EditorOpenListener listener) {
        mTAFavIndicatorEditButtonListener = listener;
    }

    /**
     * TAParamSubView calls this after popupSubView registers the adapter. Clearing the flag lets
     * the next sub page icon tap open a popup.
     */
    @Override
    public void onVisibleChanged() {
        isSubViewShow = false;
    }

    /**
     * Binds group header rows. Only the sub chart favourite group gets the edit button and the
     * empty-favourites hint.
     */
    private class GroupItemViewWrapper {
        public void populateFrom(Object item) {
            populateFrom((Integer) item);
        }

        protected View mView;
        protected TextView mItemText;
        protected TextView mGroupEdit;
        protected TextView mGroupHint;

        public GroupItemViewWrapper(View view) {
            mView = view;
            mItemText = (TextView) mView.findViewById(ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT);
            mGroupEdit = (TextView) mView.findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
            mGroupHint = (TextView) mView.findViewById(ID_SYMBOL_TA_SETTING_GROUP_HINT);
        }

        /**
         * Main chart headers show only their title. In sub chart mode the title also becomes the
         * edit button's tag.
         */
        public void populateFrom(Integer position) {
            if (mTASettingModeType.isMainChart()) { //-- Main Chart
                mItemText.setText((CharSequence) mDatasource.getMainChartListItemMap().get(position));
            } else {
                int chartIndex = mTASettingModeType.getSettingModeType();
                String title = mDatasource.getSubChartListItemMap().get(position);

                mItemText.setText(title);

                UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
                mGroupEdit.setTag(title);

                // The favourite group is recognised by its title matching the UIConfig parameter
                // unit stored under INDICATOR_UI_GROUP_ID. Every other header hides both extras.
                if (title.equals(uiConfig.getTaParamUnits().get(FavIndicatorController.IndicatorItem.INDICATOR_UI_GROUP_ID))) {
                    // The hint flag comes from notifyDataSetChanged or setTAIndicatorManager, so
                    // it reflects the favourite count at the last refresh.
                    if (mShowIndicatorHint) {
                        mGroupHint.setVisibility(View.VISIBLE);
                        mGroupHint.setText(ThemeManager.getShared().getUIText(com.base.res.R.IndicatorStringRes.string_ta_setting_group_hint_common_usage));
                    } else {
                        mGroupHint.setVisibility(View.GONE);
                    }

                    mGroupEdit.setVisibility(View.VISIBLE);

                    mGroupEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTAFavIndicatorEditButtonListener != null) {
                                mTAFavIndicatorEditButtonListener.openEditorView();
                            }
                        }
                    });

                    // This header's button becomes the one updateEditBtnStatus adjusts. The call
                    // right after sets its enabled state from the current count.
                    setFavIndicatorEditView(mGroupEdit);

                    updateEditBtnStatus();
                } else {
                    mGroupHint.setVisibility(View.GONE);
                    mGroupEdit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads the parameters for the mid at the current frequency and shows a popup for them. With
     * no parameters, the guard flag is cleared and nothing opens, so the icon can be tapped again.
     */
    private void popupSubView(Integer rowPosition, String[] taSubPageItemList, String indiName, int mid) {
        TAParam taParam = mPerference.getParam(TechnicalIndicator.fromMid(mid), mTAFreq);
        if (taParam == null) {
            isSubViewShow = false;
            return;
        }

        // The mid's entry in the provider's range map is passed to the popup as a raw ArrayList,
        // together with the frequency and mode host.
        TAParamSubView popupView = new TAParamSubView(mContext, taParam, taSubPageItemList, indiName,
                (ArrayList) mDatasource.getTAParamRagne().get(mid), mTAFreq, mIModeHost);

        // Set Popup Animation style if needed
        popupView.setTASettingModeType(mTASettingModeType);
        popupView.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
        // The popup calls onChanged when parameters change and onTAParamClosed when it closes.
        // Both clear mSelectedSubViewMid and forward to mListener.
        popupView.setOnTAParamChangeListener(new TAParamListener() {
            @Override
            public void onChanged() {
                if (-1 <= mSelectedSubViewMid) {
                    if (mTASettingModeType.isMainChart()) { //-- Main Chart
                        // The preference is written and the list redrawn only when the popup's
                        // indicator differs from the chart's current one. Editing the current
                        // indicator only forwards onChanged.
                        if (mPerference.getMainChartTA() != TechnicalIndicator.fromMid(mSelectedSubViewMid)) {
                            mPerference.setMainChartTA(TechnicalIndicator.fromMid(mSelectedSubViewMid));
                            TAParamsListAdapter.this.notifyDataSetChanged();
                        }
                    } else { //-- Sub Chart
                        // The sub chart index is recomputed here, for example mode type 3 gives
                        // index 2, and is used to set that sub chart's indicator.
                        final int chartIndex = mTASettingModeType.getSettingModeType() - 1; // -1 = main chart index
                        if (mPerference.getSubChartTA(chartIndex) != TechnicalIndicator.fromMid(mSelectedSubViewMid)) {
                            mPerference.setSubChartTA(chartIndex, TechnicalIndicator.fromMid(mSelectedSubViewMid));
                            TAParamsListAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
                mSelectedSubViewMid = -1;

                mListener.onChanged();
            }

            @Override
            public void onTAParamClosed() {
                mSelectedSubViewMid = -1;
                mListener.onTAParamClosed();
            }
        });

        // Registering the adapter means the popup's visibility change reaches onVisibleChanged,
        // which reopens the icons.
        popupView.setSubViewVisibleListener(this);
        popupView.show();
    }

    /**
     * This needs the edit view, which is set when the favourite group header is bound; with no
     * mTAIndicatorManager it does nothing. The enabled state and colour change only when they would
     * flip, so repeated calls are cheap.
     */
    public void updateEditBtnStatus() {
        TextView editBtn = (TextView) TAParamsListAdapter.this.getFavIndicatorEditView();
        if (editBtn.getVisibility() == View.VISIBLE && mTAIndicatorManager != null) {
            // For example, one favourite gives indSize 1, so a disabled button is enabled with the
            // can-edit colour. Removing it gives 0, so the button is disabled with the
            // can-not-edit colour.
            int indSize = mTAIndicatorManager.getSelectedIndicators().size();
            if (indSize > 0) {
                if (!editBtn.isEnabled()) {
                    editBtn.setEnabled(true);
                    editBtn.setTextColor(ViewUtils.getColor(getContext(), com.base.res.R.ColorRes.color_edit_button_can_edit));
                }
            } else {
                if (editBtn.isEnabled()) {
                    editBtn.setEnabled(false);
                    editBtn.setTextColor(ViewUtils.getColor(getContext(), com.base.res.R.ColorRes.color_edit_button_can_not_edit));
                }
            }
        }
    }

    private View getFavIndicatorEditView() {
        return mFavIndicatorEditView;
    }

    private void setFavIndicatorEditView(View view) {
        mFavIndicatorEditView = view;
    }

    /**
     * The hint flag is computed here so the first bind after this call uses the right value. This
     * method does not redraw the list itself.
     */
    public void setTAIndicatorManager(TAParamManager mgr) {
        mTAIndicatorManager = mgr;
        if (mTAIndicatorManager != null) {
            mShowIndicatorHint = (mTAIndicatorManager.getSelectedIndicators().size() == 0) ? true : false;
        }
    }

    public void setModeHost(ModeHost modeHost) {
        mIModeHost = modeHost;
    }

    /**
     * The same params list is handed as is to every popup that popupSubView opens.
     */
    public void setPopupAnimationStyleParam(List<Object> params) {
        mPopupAnimationStyleParams = params;
    }

    public ChartParamProvider getDataSource() {
        return mDatasource;
    }

    /**
     * Replaces the provider without notifying the list, so a notifyDataSetChanged call is needed
     * for rows and counts to reflect it.
     */
    public void updateDataSource(ChartParamProvider provider) {
        mDatasource = provider;
    }
}
