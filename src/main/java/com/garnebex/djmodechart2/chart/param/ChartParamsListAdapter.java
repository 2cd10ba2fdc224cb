/*
 * Backs a ListView of chart indicator settings with two kinds of rows: group header rows and
 * indicator rows. The rows are built from the position-keyed maps of a ChartParamProvider.
 * mChartSettingModeType decides whether every lookup reads the main-chart maps or the sub-chart
 * maps. Indicator rows show the name, an optional permission mark and a colour for the chosen
 * indicator. In sub-chart mode each row also has a star that adds or removes a favourite through
 * ChartIndicatorManager. A subpage icon opens a ChartParamSubView, whose callbacks write the
 * chosen indicator into the shared ChartParamPrefence singleton and refresh the list.
 * setChartIndicatorManager must be called before sub-chart rows are bound, and the favourites
 * header must have been bound before its star handler calls updateEditBtnStatus.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamPrefence;
import com.garnebex.djtamodule.ta.util.TAUtils;
import com.shared.resources.SharedResources.DrawableRes;
import com.shared.resources.SharedResources.IndicatorStringRes;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SubViewVisibleListener so that each ChartParamSubView it opens can clear
 * isSubViewShow through onVisibleChanged, which lets the subpage icons respond again.
 */
public class ChartParamsListAdapter extends ArrayAdapter<ChartParamProvider> implements ChartParamSubView.SubViewVisibleListener {
    private static final Logger logger = LoggerFactory.getLogger(ChartParamsListAdapter.class);
    /**
     * Layout inflated for group header rows, the view type returned when the row's mid is
     * MID_ITEM_GROUP.
     */
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP = AppResources.LayoutRes.layout_symbol_chart_param_row_view_group;
    /**
     * Layout inflated for indicator rows; ItemViewWrapper looks up the views below inside it.
     */
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_row_view;

    /**
     * View ids looked up by GroupItemViewWrapper inside the group header layout.
     */
    protected static final int ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT = AppResources.IdRes.id_symbol_ta_setting_item_group_text;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = AppResources.IdRes.id_ta_setting_edit_favindicator;

    protected static final int ID_SYMBOL_TA_SETTING_GROUP_HINT = AppResources.IdRes.id_symbol_ta_setting_group_hint;

    /**
     * View ids looked up by ItemViewWrapper; each holder view is a larger click target that
     * forwards its click to the button it contains.
     */
    protected static final int ID_SYMBOL_TA_SETTING_SELECT_HOLDER = AppResources.IdRes.id_symbol_ta_setting_checkbox_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SELECT = AppResources.IdRes.id_symbol_ta_setting_checkbox;
    protected static final int ID_SYMBOL_TA_SETTING_ITEMTEXT = AppResources.IdRes.id_symbol_ta_setting_item_text;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER = AppResources.IdRes.id_symbol_ta_setting_subpage_icon_holder;
    protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON = AppResources.IdRes.id_symbol_ta_setting_subpage_icon;
    protected static final int ID_SYMBOL_TA_SETTING_ICON_GROUP = AppResources.IdRes.id_symbol_ta_setting_icon_group;
    /**
     * Set true when a subpage icon opens a sub view, and checked first by both icon click handlers
     * so a second tap cannot open another one. It is cleared by onVisibleChanged, or by
     * popupSubView when no parameters exist for the mid.
     */
    protected boolean isSubViewShow;
    /**
     * Preference
     */
    protected ChartParamPrefence mPerference;

    /**
     * isMainChart picks the main or sub maps in every method. getSettingModeType minus one is the
     * sub-chart slot passed to the preference.
     */
    protected ChartTabConfig mChartSettingModeType = new ChartTabConfig(false);

    /**
     * SubPageItem 子頁面組成需要
     */
    protected int mST = 0;
    /**
     * 指標參數Change監聽
     */
    protected ChartParamStateListener mListener;

    /**
     * 我的最愛指標改變的監聽
     */
    protected ParamChangeListener mTAFavIndicatorChangeListener;

    /**
     * Called by the favourites group header's edit button, and only when it is not null.
     */
    protected EditorViewOpener mTAFavIndicatorEditButtonListener;

    /**
     * Used to load drawables, string resources and toasts inside the row wrappers.
     */
    protected Context mContext;

    protected int mResourceId;

    /**
     * Supplies parallel maps keyed by list position: names, mids, subpage flags and subpage items,
     * each in a main and a sub variant. It also supplies parameter ranges keyed by mid.
     */
    protected ChartParamProvider mDatasource;

    /**
     * Holds the favourite indicators and stays null until setChartIndicatorManager. While it is
     * null, sub-chart indicator rows return from populateFrom before touching any view.
     */
    ChartIndicatorManager mChartIndicatorManager = null;

    private String mSymbolID;

    /**
     * Once canAddIndicator refuses, this stays true and later star taps return at once. The limit
     * listener resets it when the dialog result is IDOK or IDCANCEL.
     */
    private boolean mbExceedMaxIndicatorCountMsgShown = false;

    /**
     * Mid of the indicator whose sub view is open, with -1 meaning none. A subpage icon click sets
     * it, and both sub view callbacks reset it to -1.
     */
    private int mSelectedSubViewMid = -1;

    /**
     * True when the favourites list is empty. It is recomputed in notifyDataSetChanged and
     * setChartIndicatorManager, and decides whether the favourites header shows its hint text.
     */
    private boolean mShowIndicatorHint = false;

    /**
     * Passed through to every ChartParamSubView this adapter creates.
     */
    private ModeHost mIModeHost = null;

    /**
     * Forwarded unchanged to each ChartParamSubView before it is shown.
     */
    private List<Object> mPopupAnimationStyleParams = null;

    /**
     * When true, rows without a subpage hide the icon as INVISIBLE, which keeps its space so names
     * line up. When false, the icon is GONE.
     */
    private boolean mbSupportParamEdit = false;

    /**
     * These colours are read once when the adapter is constructed, so rows use the colours of the
     * theme active at that moment.
     */
    protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAParams_Select).foreground;
    protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAParams_Default).foreground;
    protected final int COLOR_BG_ITEM_SELECT = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAParams_Item_Select).foreground;
    protected final int COLOR_BG_ITEM_NORMAL = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAParams_Item_Default).foreground;

    /**
     * 編輯我的最愛按鈕
     */
    private View mFavIndicatorEditView;

    /**
     * Matches the two values getItemViewType returns (0 and 1). ListView then hands getView only
     * convertViews of the same type, so the cast of the tag to the wrapper class matches.
     */
    protected final int VIWE_TYPE_COUNT = 2; //ListView Row View Type Total

    protected final int MID_ITEM_DISABLE_INDICATOR = -1;

    /**
     * A position whose mid map entry equals -2 is a group header row rather than an indicator.
     */
    protected final int MID_ITEM_GROUP = -2;

    protected final int VIEW_TYPE_ITEM_NORMAL_ITEM = 0;   //Normal Item (give default value = 0)

    protected final int VIEW_TYPE_ITEM_GROUP = 1;         //Group Item

    /**
     * settingModeType selects main or sub chart mode. st is kept as mST and used as the second
     * index of the preference's sub-chart lookups.
     */
    public ChartParamsListAdapter(Context context,
                                  int textViewResourceId,
                                  ChartParamProvider datasource,
                                  int settingModeType,
                                  int st) {
        // The ArrayAdapter's own item list is never filled; count, view types and views all come
        // from the overrides below.
        super(context, textViewResourceId);
        mContext = context;
        mResourceId = textViewResourceId;
        mDatasource = datasource;
        mChartSettingModeType.setSettingModeType(settingModeType);
        mPerference = ChartParamPrefence.getInstance();
        mST = st;
    }

    /**
     * The count is the data size for the current mode, except that without a TSID the sub-chart
     * list drops four entries.
     */
    @Override
    public int getCount() {
        if(TAUtils.hasTSID()) {
            return mDatasource.getDataSize(mChartSettingModeType.mSettingModeType);
        } else {
            if (mChartSettingModeType.isMainChart()) {
                return mDatasource.getDataSize(mChartSettingModeType.mSettingModeType);
            } else {
                // Example: a sub-chart data size of 12 gives 8 rows, so positions 0 to 7 are
                // requested. A size of 3 gives -1, which is clamped to 0.
                int count = mDatasource.getDataSize(mChartSettingModeType.mSettingModeType) - 4;
                return count < 0 ? 0 : count;
            }
        }
    }

    /**
     * Recomputes the hint flag before calling super so that the rows rebuilt by the refresh see
     * the current favourites count.
     */
    @Override
    public void notifyDataSetChanged() {
        if(mChartIndicatorManager != null) {
            mShowIndicatorHint = mChartIndicatorManager.getFavoriteIndicators().size() == 0;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Reads the mid map of the current mode at this position; the value -2 (MID_ITEM_GROUP) yields
     * the group type 1, and any other value yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = VIEW_TYPE_ITEM_NORMAL_ITEM;

        if (mChartSettingModeType.isMainChart()) {
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                itemViewType = VIEW_TYPE_ITEM_GROUP;
            } else {
                itemViewType = VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        } else {
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                itemViewType = VIEW_TYPE_ITEM_GROUP;
            } else {
                itemViewType = VIEW_TYPE_ITEM_NORMAL_ITEM;
            }
        }

        return itemViewType;
    }

    /**
     * Reuses convertView when given, otherwise inflates the layout for the row's type and stores a
     * new wrapper as its tag. Then it binds the row through that wrapper's populateFrom.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewGroup;
        ItemViewWrapper wrapper = null;
        GroupItemViewWrapper groupWrapper = null;
        // New row: inflated with a null parent, and the wrapper is created once here so later
        // reuse skips the findViewById calls.
        if (null == convertView) {
            if (mChartSettingModeType.isMainChart()) {
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                    viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
                    if(position == 0) {
                        // Group rows always get a top padding of 0, keeping their left, right and
                        // bottom padding.
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    } else {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    }
                    groupWrapper = new GroupItemViewWrapper(viewGroup);
                    viewGroup.setTag(groupWrapper);
                } else {
                    viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    wrapper = new ItemViewWrapper(viewGroup);
                    viewGroup.setTag(wrapper);
                }
            } else {
                if(MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                    viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
                    if(position == 0) {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    } else {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    }
                    groupWrapper = new GroupItemViewWrapper(viewGroup);
                    viewGroup.setTag(groupWrapper);
                } else {
                    viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
                    wrapper = new ItemViewWrapper(viewGroup);
                    viewGroup.setTag(wrapper);
                }
            }
        } else {
            // Recycled row: the padding is reapplied and the wrapper is taken back from the tag
            // set when the row was inflated.
            viewGroup = convertView;
            if (mChartSettingModeType.isMainChart()) {
                if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                    if(position == 0) {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    } else {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    }
                    groupWrapper = (GroupItemViewWrapper) viewGroup.getTag();
                } else {
                    wrapper = (ItemViewWrapper) viewGroup.getTag();
                }
            } else {
                if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                    if(position == 0) {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    } else {
                        viewGroup.setPadding(viewGroup.getPaddingLeft(), 0,
                                viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                    }
                    groupWrapper = (GroupItemViewWrapper) viewGroup.getTag();
                } else {
                    wrapper = (ItemViewWrapper) viewGroup.getTag();
                }
            }
        }

        // The row type is checked again because only one of the two wrappers was assigned above.
        if (mChartSettingModeType.isMainChart()) {
            if (MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)) {
                groupWrapper.populateFrom(position);
            } else {
                wrapper.populateFrom(position);
            }
        } else {
            if (MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)) {
                groupWrapper.populateFrom(position);
            } else {
                wrapper.populateFrom(position);
            }
        }
        return viewGroup;
    }

    /**
     * Returns the listener set through setChartParamChangedListener, or null if none was set.
     */
    public ChartParamStateListener getTAParamChangeListener() {
        return mListener;
    }

    public void setSymbolID(String id) {
        mSymbolID = id;
    }

    /**
     * 設置指標動態改變的回饋
     */
    public void setChartParamChangedListener(ChartParamStateListener listener) {
        mListener = listener;
    }

    /**
     * 設置我的最愛指標改變的回饋
     */
    public void setTAFavIndicatorChangeListener(ParamChangeListener listener) {
        mTAFavIndicatorChangeListener = listener;
    }

    /**
     * 設置我的最愛編輯按鈕的監聽
     */
    public void setTAFavIndicatorEditButtonListener(EditorViewOpener listener) {
        mTAFavIndicatorEditButtonListener = listener;
    }

    /**
     * Binds a group header: its title, the favourites edit button and the hint under the title.
     */
    private class GroupItemViewWrapper {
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
         * Entry point taking Object; the argument must be an Integer position or the cast throws.
         */
        public void populateFrom(Object obj) {
            populateFrom((Integer) obj);
        }

        /**
         * In main-chart mode only the title is set. In sub-chart mode the title is compared with
         * the favourites group label, and the edit button and hint are shown only on that header.
         */
        public void populateFrom(final Integer position) {
            if (mChartSettingModeType.isMainChart()) {
                mItemText.setText(mDatasource.getMainChartListItemMap().get(position));
            } else {
                int subType = mChartSettingModeType.getSettingModeType();
                String groupNameString = mDatasource.getSubChartListItemMap().get(position);
                mItemText.setText(groupNameString);

                // The UIConfig is fetched from AppObjectStore on every bind. The favourites group
                // label is the entry at INDICATOR_UI_GROUP_ID in getChartParamLabels(false).
                UIConfig mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
                // The group name is stored as the edit button's tag before the visibility is
                // decided, so every header's button carries its own name.
                mGroupEdit.setTag(groupNameString);
                if(groupNameString.equals(
                        mUIConfig.getChartParamLabels(false).get(FavIndicatorManager2.FavIndicator.INDICATOR_UI_GROUP_ID))){
                    // The hint is visible only while there are no favourites, as computed by the
                    // last refresh.
                    if(mShowIndicatorHint) {
                        mGroupHint.setVisibility(View.VISIBLE);
                        mGroupHint.setText(ThemeManager.getShared().getUIText(
                                AppResources.ChartStrings.string_ta_setting_group_hint_common_usage));
                    } else {
                        mGroupHint.setVisibility(View.GONE);
                    }
                    mGroupEdit.setVisibility(View.VISIBLE);
                    mGroupEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mTAFavIndicatorEditButtonListener != null)
                                mTAFavIndicatorEditButtonListener.openEditorView();
                        }
                    });

                    // Remembers this header's edit button as the one updateEditBtnStatus updates.
                    // The button is then enabled or disabled to match the current favourites
                    // count.
                    setFavIndicatorEditView(mGroupEdit);
                    updateEditBtnStatus();
                } else {
                    // On other headers both views are GONE, so a recycled favourites header does
                    // not keep its button or hint.
                    mGroupHint.setVisibility(View.GONE);
                    mGroupEdit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds an indicator row: its name, the star (select) button and the subpage icon, plus the
     * LinearLayout that groups the icons.
     */
    private class ItemViewWrapper {
        protected View mView;
        protected TextView mItemText;

        protected View mSelectedHolder;
        protected XIconButton mSelected;

        protected View mSubPageIconHolder;
        protected XIconButton mSubPageIcon;
        protected LinearLayout mIconGroup;

        public ItemViewWrapper(View view) {
            mView = view;
            mItemText = (TextView) mView.findViewById(ID_SYMBOL_TA_SETTING_ITEMTEXT);

            mSelectedHolder = mView.findViewById(ID_SYMBOL_TA_SETTING_SELECT_HOLDER);
            mSelected = (XIconButton) mView.findViewById(ID_SYMBOL_TA_SETTING_SELECT);

            mSubPageIconHolder = mView.findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON_HOLDER);
            mSubPageIcon = (XIconButton) mView.findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON);
            mIconGroup = (LinearLayout) mView.findViewById(ID_SYMBOL_TA_SETTING_ICON_GROUP);

            // Taps on either holder are forwarded with performClick, so they run whatever listener
            // populateFrom last set on the button inside.
            mSelectedHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelected.performClick();
                }
            });

            mSubPageIconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubPageIcon.performClick();
                }
            });

            // The subpage icon image is set once per wrapper; populateFrom only changes its
            // visibility and click listener.
            mSubPageIcon.setIcon(mContext.getDrawable(DrawableRes.drawable_28_f_01));
        }

        public void populateFrom(Object obj) {
            populateFrom((Integer) obj);
        }

        /**
         * Binds the row at position. Both modes read name and mid from the same position in their
         * maps, so the maps must stay in step with one another.
         */
        public void populateFrom(final Integer position) {
            if (mChartSettingModeType.isMainChart()) {

                String itemName = mDatasource.getMainChartListItemMap().get(position);
                TickIndicator indicator = TickIndicator.fromMid(mDatasource.getMainChartListMidItemMap().get(position));

                // The permission mark is appended only when TAUtils reports no pay authorisation
                // and the indicator requires a permission check.
                if(!TAUtils.hasPayAuth() && indicator.needsPermissionCheck())
                    itemName += mContext.getResources().getString(AppResources.ChartStrings.ta_indicator_permission_indicator_mark);

                mItemText.setText(itemName);

                // A subpage flag of 1 shows the icon; any other value hides it, as INVISIBLE or
                // GONE depending on mbSupportParamEdit.
                if (mDatasource.getMainChartSubPageFlag().get(position) == 1) {
                    mIconGroup.setVisibility(View.VISIBLE);
                    mSubPageIcon.setVisibility(View.VISIBLE);
                    mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else if (mbSupportParamEdit) {
                    mSubPageIcon.setVisibility(View.INVISIBLE);
                    mSubPageIconHolder.setVisibility(View.INVISIBLE);
                } else {
                    mSubPageIcon.setVisibility(View.GONE);
                    mSubPageIconHolder.setVisibility(View.GONE);
                }

                // Main-chart rows never show a star; INVISIBLE keeps the star's space in the
                // layout.
                mSelected.setVisibility(View.INVISIBLE);
                mSelectedHolder.setVisibility(View.INVISIBLE);

                // The row is drawn in the selected colour when its mid equals the mid of the
                // preference's current main chart.
                if (ChartParamsListAdapter.this.mPerference.getMainChart().getMid() ==
                        mDatasource.getMainChartListMidItemMap().get(position)) {
                    mItemText.setTextColor(COLOR_SELECT);
                } else {
                    mItemText.setTextColor(COLOR_NORMAL);
                }

                // The listener is replaced on every bind because it captures position, and a
                // recycled row would otherwise open the sub view of its previous position.
                mSubPageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSubViewShow)
                            return;
                        isSubViewShow = true;
                        // The mid is recorded before popupSubView so that the sub view's onChanged
                        // callback knows which indicator to make current.
                        mSelectedSubViewMid = mDatasource.getMainChartListMidItemMap().get(position);
                        popupSubView(position, mDatasource.getMainChartSubPageItem().get(position),
                                mDatasource.getMainChartListItemMap().get(position),
                                mDatasource.getMainChartListMidItemMap().get(position));
                    }
                });
            } else {
                // Without a manager the favourite state cannot be read, so the row is left as it
                // was inflated or last bound.
                if(mChartIndicatorManager == null)
                    return;

                int subType = mChartSettingModeType.getSettingModeType();

                String itemName = mDatasource.getSubChartListItemMap().get(position);
                TickIndicator indicator = TickIndicator.fromMid(mDatasource.getSubChartListMidItemMap().get(position));

                if(!TAUtils.hasPayAuth() && indicator.needsPermissionCheck())
                    itemName += mContext.getResources().getString(AppResources.ChartStrings.ta_indicator_permission_indicator_mark);

                mItemText.setText(itemName);

                mIconGroup.setVisibility(View.VISIBLE);
                mSelected.setVisibility(View.VISIBLE);
                mSelectedHolder.setVisibility(View.VISIBLE);

                // The star is reset to unselected and the hollow icon first, then set to its real
                // state below.
                mSelected.setSelected(false);
                // With the old style flag the icon itself encodes favourite and selected state.
                // Otherwise the same drawable is used and only setSelected changes.
                if(AppConfig.mIsOldXQMStyleTA) {
                    mSelected.setIcon( DrawableRes.icon_star_hollow_non_active);
                } else {
                    mSelected.setIcon(mContext.getDrawable(DrawableRes.drawable_28_e_01));
                }

                if (mDatasource.getSubChartSubPageFlag().get(position) == 1) {
                    mSubPageIcon.setVisibility(View.VISIBLE);
                    mSubPageIconHolder.setVisibility(View.VISIBLE);
                } else if (mbSupportParamEdit) {
                    mSubPageIcon.setVisibility(View.INVISIBLE);
                    mSubPageIconHolder.setVisibility(View.INVISIBLE);
                } else {
                    mSubPageIcon.setVisibility(View.GONE);
                    mSubPageIconHolder.setVisibility(View.GONE);
                }

                int indicatorId = mDatasource.getSubChartListMidItemMap().get(position);
                // The preference slot is subType - 1, so setting mode type 1 reads slot 0, paired
                // with mST.
                boolean isSelected = ChartParamsListAdapter.this.mPerference.getSubChart(subType - 1, mST).getMid() == indicatorId;
                boolean isFav = mChartIndicatorManager.hasIndicator(indicatorId);
                // Old-style icon choice: a favourite gets a solid star and a non-favourite a
                // hollow star, each in its active variant when the row is the current sub chart.
                if (isFav) {
                    mSelected.setSelected(true);
                    if(AppConfig.mIsOldXQMStyleTA) {
                        if (isSelected) {
                            mSelected.setIcon( DrawableRes.icon_star_solid_active);
                        } else {
                            mSelected.setIcon( DrawableRes.icon_star_solid_non_active);
                        }
                    } else {
                        mSelected.setIcon(mContext.getDrawable(DrawableRes.drawable_28_e_01));
                    }
                } else {
                    mSelected.setSelected(false);
                    if(AppConfig.mIsOldXQMStyleTA) {
                        if (isSelected) {
                            mSelected.setIcon( DrawableRes.icon_star_hollow_active);
                        } else {
                            mSelected.setIcon( DrawableRes.icon_star_hollow_non_active);
                        }
                    } else {
                        mSelected.setIcon(mContext.getDrawable(DrawableRes.drawable_28_e_01));
                    }
                }

                // Text colour priority: the current sub chart uses COLOR_SELECT, then a favourite
                // uses the favourite colour, and everything else uses COLOR_NORMAL.
                if (isSelected) {
                    mItemText.setTextColor(COLOR_SELECT);
                } else {
                    if (isFav)
                        mItemText.setTextColor(ThemeManager.getInstance()
                                .getUiColor(AppResources.ColorRes.color_TAParams_FavIndicator).foreground);
                    else
                        mItemText.setTextColor(COLOR_NORMAL);
                }

                mSubPageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSubViewShow)
                            return;
                        isSubViewShow = true;

                        mSelectedSubViewMid = mDatasource.getSubChartListMidItemMap().get(position);
                        popupSubView(position, mDatasource.getSubChartSubPageItem().get(position),
                                mDatasource.getSubChartListItemMap().get(position),
                                mDatasource.getSubChartListMidItemMap().get(position));
                    }
                });

                // The star toggles the favourite state of this row's indicator. It first asks the
                // manager whether the indicator may be added.
                mSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelected.setVisibility(View.VISIBLE);
                        mSelectedHolder.setVisibility(View.VISIBLE);

                        int indicatorId = mDatasource.getSubChartListMidItemMap().get(position);

                        // When canAddIndicator refuses, only the first refused tap registers a
                        // result listener with the manager. Later taps are ignored until that
                        // listener sees IDOK or IDCANCEL.
                        if (mChartIndicatorManager.canAddIndicator(indicatorId) == false) {
                            if (mbExceedMaxIndicatorCountMsgShown == true) {
                                return;
                            } else {
                                mbExceedMaxIndicatorCountMsgShown = true;
                                mChartIndicatorManager.setExceedLimitListener(
                                        new ChartIndicatorManager.ExceedLimitListener() {
                                            @Override
                                            public void onResult(MessageBox.DialogResult result, Object lParam) {
                                                if (MessageBox.DialogResult.IDOK == result) {
                                                    ChartParamsListAdapter.this.mbExceedMaxIndicatorCountMsgShown = false;
                                                    return;
                                                } else if (MessageBox.DialogResult.IDCANCEL == result) {
                                                    ChartParamsListAdapter.this.mbExceedMaxIndicatorCountMsgShown = false;
                                                }
                                            }
                                        });
                            }
                        } else {
                            // The favourite and selected state are read again at click time rather
                            // than taken from the bind, since other rows or the sub view may have
                            // changed them.
                            String toastMsg = "";
                            boolean isFav = mChartIndicatorManager.hasIndicator(indicatorId);
                            boolean isSelected = ChartParamsListAdapter.this.mPerference.getSubChart(subType - 1, mST).getMid() ==
                                    mDatasource.getSubChartListMidItemMap().get(position);
                            // An existing favourite is removed and its star turns hollow.
                            // Otherwise setSystemGroup is called on the manager and the star turns
                            // solid. Each branch picks the matching toast text.
                            if (isFav) {
                                mSelected.setSelected(false);
                                mChartIndicatorManager.removeIndicator(indicatorId);
                                if(AppConfig.mIsOldXQMStyleTA) {
                                    if (isSelected) {
                                        mSelected.setIcon( DrawableRes.icon_star_hollow_active);
                                    } else {
                                        mSelected.setIcon( DrawableRes.icon_star_hollow_non_active);
                                    }
                                } else {
                                    mSelected.setIcon(mContext.getDrawable(DrawableRes.drawable_28_e_01));
                                }
                                toastMsg = ThemeManager.getInstance().getUIText(
                                        IndicatorStringRes.longpress_indicator_button_remove_fav_indicator);
                            } else {
                                mSelected.setSelected(true);
                                mChartIndicatorManager.setSystemGroup(indicatorId);

                                if(AppConfig.mIsOldXQMStyleTA) {
                                    if (isSelected) {
                                        mSelected.setIcon( DrawableRes.icon_star_solid_active);
                                    } else {
                                        mSelected.setIcon( DrawableRes.icon_star_solid_non_active);
                                    }
                                } else {
                                    mSelected.setIcon(mContext.getDrawable(DrawableRes.drawable_28_e_01));
                                }
                                toastMsg = ThemeManager.getInstance().getUIText(
                                        IndicatorStringRes.longpress_indicator_button_add_fav_indicator);
                            }

                            // Toast, listener callback, edit button update and then a list
                            // refresh, so the hint and colours reflect the new favourites.
                            ToastHelper.show(mContext, toastMsg, 3000);
                            if (mTAFavIndicatorChangeListener != null) {
                                mTAFavIndicatorChangeListener.onChanged();
                            }

                            updateEditBtnStatus();

                            // This class's refresh, so the hint flag is recomputed for the
                            // favourites just changed.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * show出指標參數的SubView Page
     */
    private void popupSubView(final Integer position, String[] subPageItem, String persetName, int mid) {
        // Opens the parameter sub view for this mid, using the preference's current parameters for
        // the indicator and the provider's range for that mid.
        ChartParam originParam = mPerference.getParam(TickIndicator.fromMid(mid));
        if (originParam != null) {
            ChartParamSubView subView = new ChartParamSubView(mContext, originParam, subPageItem, persetName,
                    mDatasource.getChartParamRagne().get(mid), mIModeHost);
            // Animation params and mode host are only passed through from the adapter's setters;
            // either may still be null.
            subView.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
            subView.setOnChartParamChangeListener(new ChartParamStateListener() {
                @Override
                public void onChanged() {
                    if (-1 <= mSelectedSubViewMid) {
                        // If the edited indicator is not the current one for this chart, it
                        // becomes current in the preference and the list refreshes. This way,
                        // changing an indicator's parameters also selects it.
                        if (mChartSettingModeType.isMainChart()) {
                            if (mPerference.getMainChart() !=
                                    TickIndicator.fromMid(mSelectedSubViewMid)) {
                                mPerference.setMainChart(TickIndicator.fromMid(mSelectedSubViewMid));
                                notifyDataSetChanged();
                            }
                        } else {
                            int subType = mChartSettingModeType.getSettingModeType();
                            // Sub-chart mode uses the same slot as binding: subType - 1, together
                            // with mST.
                            if (mPerference.getSubChart(subType - 1, mST) !=
                                    TickIndicator.fromMid(mSelectedSubViewMid)) {
                                mPerference.setSubChart(subType - 1, mST, TickIndicator.fromMid(mSelectedSubViewMid));
                                notifyDataSetChanged();
                            }
                        }
                    }

                    // mListener is called without a null check, so setChartParamChangedListener
                    // must be called before any sub view is opened.
                    mSelectedSubViewMid = -1;
                    mListener.onChanged();
                }

                @Override
                public void onChartParamClosed() {
                    mSelectedSubViewMid = -1;
                    mListener.onChartParamClosed();
                }
            });

            // Registering the adapter lets the sub view clear isSubViewShow through
            // onVisibleChanged.
            subView.setSubViewVisibleListener(this);
            subView.show();
        } else {
            // No parameters exist for this mid, so no view will appear to clear the flag; it is
            // cleared here so the icon stays usable.
            isSubViewShow = false;
        }
    }

    /**
     * Acts only while the remembered edit button is visible. It enables the button and sets the
     * edit colour when favourites exist, and disables it with the non-edit colour when there are
     * none. The state changes only when it differs, e.g. 0 favourites with an enabled button leads
     * to disabled.
     */
    public void updateEditBtnStatus(){
        TextView editBtn = (TextView) getFavIndicatorEditView();
        if (editBtn.getVisibility() == View.VISIBLE){
            if(mChartIndicatorManager.getFavoriteIndicators().size() > 0){
                if(!editBtn.isEnabled()){
                    editBtn.setEnabled(true);
                    editBtn.setTextColor(ViewUtils.getColorCompat(getContext(), AppResources.ColorRes.color_edit_button_can_edit));
                }
            } else {
                if(editBtn.isEnabled()){
                    editBtn.setEnabled(false);
                    editBtn.setTextColor(ViewUtils.getColorCompat(getContext(),
                            AppResources.ColorRes.color_edit_button_can_not_edit));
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
     * Called by a ChartParamSubView this adapter registered, to allow the next subpage icon click.
     */
    @Override
    public void onVisibleChanged() {
        isSubViewShow = false;
    }

    /**
     * Also computes the hint flag immediately, so the first bind after this call shows or hides
     * the favourites hint correctly.
     */
    public void setChartIndicatorManager(ChartIndicatorManager manager)
    {
        mChartIndicatorManager = manager;
        if(mChartIndicatorManager != null) {
            mShowIndicatorHint = mChartIndicatorManager.getFavoriteIndicators().size() == 0;
        }
    }

    public void setModeHost(ModeHost modeHost) {
        mIModeHost = modeHost;
    }

    public void setPopupAnimationStyleParam(List<Object> populateAnimationStyleParams) {
        mPopupAnimationStyleParams = populateAnimationStyleParams;
    }

    public ChartParamProvider getDataSource() {
        return mDatasource;
    }

    /**
     * Only swaps the provider; the caller must call notifyDataSetChanged for the list to show the
     * new data.
     */
    public void updateDataSource(ChartParamProvider datasource) {
        mDatasource = datasource;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, 2 here.
     */
    @Override
    public int getViewTypeCount() {
        return VIWE_TYPE_COUNT;
    }
}
