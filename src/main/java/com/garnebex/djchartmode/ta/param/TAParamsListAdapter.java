/*
 * Binds the rows of an Android list of technical indicators, for either the main chart or one
 * numbered sub chart, from the label, mid and sub-page-flag maps of a TAParamSource. A row whose
 * mid equals MID_ITEM_GROUP becomes a header; every other row becomes an item coloured by whether
 * TAParamPrefence holds it as the chart's current indicator. Tapping an item's sub-page icon opens
 * a TAParamSubView for that indicator. When the sub view reports a change, the adapter stores the
 * indicator as the chart's current TA and forwards the event to mListener. In sub-chart mode a
 * check button adds or removes the indicator through the TAParamManager, and the isSubViewShow
 * flag blocks a second popup while one is open.
 */
package com.garnebex.djchartmode.ta.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.resources.AppResources;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAParamsListAdapter extends ArrayAdapter<TAParamSource>implements TAParamSubView.SubViewVisibleListener{
	
	private static final Logger logger = LoggerFactory.getLogger(TAParamsListAdapter.class);
	protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP = 
			AppResources.LayoutRes.layout_symbol_ta_param_row_view_group;
	protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = 
			AppResources.LayoutRes.layout_symbol_ta_param_row_view;
	protected static final int ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT = 
			AppResources.IdRes.id_symbol_ta_setting_item_group_text;
	protected static final int ID_SYMBOL_TA_SETTING_SELECT = 
			AppResources.IdRes.id_symbol_ta_setting_checkbox;
	protected static final int ID_SYMBOL_TA_SETTING_ITEMTEXT = 
			AppResources.IdRes.id_symbol_ta_setting_item_text;
	protected static final int ID_SYMBOL_TA_SETTING_SUBPAGE_ICON = 
			AppResources.IdRes.id_symbol_ta_setting_subpage_icon;
	protected static final int ID_SYMBOL_TA_SETTING_ICON_GROUP = 
			AppResources.IdRes.id_symbol_ta_setting_icon_group;
	
	protected Context mContext;
	protected int mResourceId;
	protected TAParamSource mDatasource;
	/**
	 * Holds the setting mode type. isMainChart picks which set of source maps is read; otherwise
	 * the mode type minus one is the sub chart index.
	 */
	protected ChartTabConfig mTASettingModeType = new ChartTabConfig();
	protected TAParamListener mListener;
	protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(
			AppResources.ColorRes.color_TAParams_Select).foreground;
	protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(
			AppResources.ColorRes.color_TAParams_Default).foreground;
	protected final int COLOR_BG_ITEM_SELECT = ThemeManager.getInstance().getUiColor(
			AppResources.ColorRes.color_TAParams_Item_Select).foreground;
	protected final int COLOR_BG_ITEM_NORMAL = ThemeManager.getInstance().getUiColor(
			AppResources.ColorRes.color_TAParams_Item_Default).foreground;
	/**
	 * Matches the two view types, 0 and 1, that getItemViewType returns, so ListView recycles a
	 * row only into a row of the same layout.
	 */
	protected final int VIWE_TYPE_COUNT = 2;
	protected final int MID_ITEM_DISABLE_INDICATOR = -1;
	/**
	 * Marker mid in the source's mid maps that turns a position into a header row.
	 */
	protected final int MID_ITEM_GROUP = -2;
	protected final int VIEW_TYPE_ITEM_NORMAL_ITEM	= 0;
	protected final int VIEW_TYPE_ITEM_GROUP	= 1;
	protected TAParamPrefence mPerference;
	protected int mTAFreq;
	/**
	 * Set true just before a popup is opened. It is cleared by onVisibleChanged, or by
	 * popupSubView when no parameters exist for the indicator.
	 */
	protected boolean isSubViewShow;
	protected ParamChangedListener mTAFavIndicatorChangeListener;
	private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();

    /**
     * Stays null until setTAIndicatorManager is called. Sub-chart item rows are left unpopulated
     * while it is null.
     */
    TAParamManager mTAIndicatorManager = null;

    /**
     * Holds the views of an item row. It is stored as the row's tag so that a recycled row reuses
     * these lookups.
     */
    private class ItemViewWrapper {
		protected View mView;
		protected TextView mItemText;
		protected XIconButton mSelected;
		protected XIconButton mSubPageIcon;
		protected LinearLayout mIconGroup;
	    /**
	     * Casts its argument to Integer, so anything other than an Integer position throws
	     * ClassCastException.
	     */
	    public void populateFrom(Object item){
	        populateFrom((Integer)item);
	    }
		public ItemViewWrapper(View base){
			mView = base;
			mItemText = (TextView)mView.findViewById(ID_SYMBOL_TA_SETTING_ITEMTEXT);
			mSelected = (XIconButton)mView.findViewById(ID_SYMBOL_TA_SETTING_SELECT);
			mSubPageIcon = (XIconButton)mView.findViewById(ID_SYMBOL_TA_SETTING_SUBPAGE_ICON);
			mIconGroup = (LinearLayout)mView.findViewById(ID_SYMBOL_TA_SETTING_ICON_GROUP);
		}

		/**
		 * index is the list position, used as the key into every source map.
		 */
		public void populateFrom(final Integer index) {
			if(mTASettingModeType.isMainChart()){	
				mItemText.setText(TAParamsListAdapter.this.mDatasource.getMainChartListItemMap().get(index));
				// A flag of 1 shows the sub-page icon. INVISIBLE hides it but keeps its space, so
				// row layout does not shift.
				if(TAParamsListAdapter.this.mDatasource.getMainChartSubPageFlag().get(index)==1){
					mIconGroup.setVisibility(View.VISIBLE);
					mSubPageIcon.setVisibility(View.VISIBLE);
				}else{
					mSubPageIcon.setVisibility(View.INVISIBLE);
				}
				// The check button is hidden in main-chart mode, where the current indicator is
				// chosen only through the sub-page popup.
				mSelected.setVisibility(View.INVISIBLE);
				
				// The row whose mid equals the preferred main-chart indicator gets the selected
				// text and background colours.
				if (mPerference.getMainChartTA().getMid() == TAParamsListAdapter.this.mDatasource.getMainChartListMidItemMap().get(index)){
					mItemText.setTextColor(COLOR_SELECT);
					mView.setBackgroundColor(COLOR_BG_ITEM_SELECT);
				}else {
					mItemText.setTextColor(COLOR_NORMAL);
					mView.setBackgroundColor(COLOR_BG_ITEM_NORMAL);
				}
				// The listener is set again on every bind so a recycled row opens the popup for
				// its current index, not an earlier one.
				mSubPageIcon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Ignores taps while a popup is already open.
						if(isSubViewShow){
							return;
						}
						isSubViewShow = true;
						// Remembered so the sub view's onChanged callback knows which indicator to
						// make current.
						mSelectedSubViewMid = TAParamsListAdapter.this.mDatasource.getMainChartListMidItemMap().get(index);
						popupSubView(index,TAParamsListAdapter.this.mDatasource.getMainChartSubPageItem().get(index),
								TAParamsListAdapter.this.mDatasource.getMainChartListItemMap().get(index),
								TAParamsListAdapter.this.mDatasource.getMainChartListMidItemMap().get(index));
					}
				});
			}else{
	    		if(mTAIndicatorManager==null)
	    			return;

				// Converts the mode type to a zero-based sub chart index; for example, mode 2
				// selects sub chart 1.
				final int subID = mTASettingModeType.getSettingModeType() - 1;
				mItemText.setText(mDatasource.getSubChartListItemMap().get(index));
				mIconGroup.setVisibility(View.VISIBLE);
				mSelected.setVisibility(View.VISIBLE);
                mSelected.setIcon(AppResources.IconRes.icon_28_e_01);
				if(mDatasource.getSubChartSubPageFlag().get(index)==1)
					mSubPageIcon.setVisibility(View.VISIBLE);
				else
					mSubPageIcon.setVisibility(View.INVISIBLE);
                int indicatorMid = mDatasource.getSubChartListMidItemMap().get(index);
				// Two separate states: selectedCurrentTA means this indicator is the one this sub
				// chart currently shows, and selectedIndicator means the manager holds it in its
				// selected set.
				final boolean selectedCurrentTA = mPerference.getSubChartTA(subID).getMid() == indicatorMid;
                boolean selectedIndicator = mTAIndicatorManager.isIndicatorSelected(indicatorMid);

                if (selectedIndicator) {
                    mSelected.setIcon(AppResources.IconRes.icon_28_e_01_select_active);
                } else {
                    mSelected.setIcon(AppResources.IconRes.icon_28_e_01);
                }

				// The current indicator always gets the select colours. Otherwise the background
				// is normal and the text uses the FavIndicator colour only when the manager holds
				// the indicator.
				if (selectedCurrentTA) {
					mItemText.setTextColor(COLOR_SELECT);
					mView.setBackgroundColor(COLOR_BG_ITEM_SELECT);
				} else {
					mView.setBackgroundColor(COLOR_BG_ITEM_NORMAL);
                    if (selectedIndicator) {
                        mItemText.setTextColor(ThemeManager.getInstance().getUiColor(
                                AppResources.ColorRes.color_TAParams_FavIndicator).foreground);
                    } else {
                        mItemText.setTextColor(COLOR_NORMAL);
                    }
				}
				mSubPageIcon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(isSubViewShow){
							return;
						}
						isSubViewShow = true;
						mSelectedSubViewMid = mDatasource.getSubChartListMidItemMap().get(index);
						popupSubView(index,mDatasource.getSubChartSubPageItem().get(index),
								mDatasource.getSubChartListItemMap().get(index),
								mDatasource.getSubChartListMidItemMap().get(index));
					}
				});

                // Toggles the indicator in the manager's set, provided the manager allows adding
                // it.
                mSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelected.setVisibility(View.VISIBLE);
                        final int indicatorMid = mDatasource.getSubChartListMidItemMap().get(index);
                        // When the manager refuses, the limit message is shown.
                        // mbExceedMaxIndicatorCountMsgShown suppresses further dialogs until OK or
                        // Cancel resets it.
                        if (!mTAIndicatorManager.canAddIndicator(indicatorMid)) {
                            if (mbExceedMaxIndicatorCountMsgShown) return;
                            mbExceedMaxIndicatorCountMsgShown = true;
                            mTAIndicatorManager.showExceedLimitMessage(new TAParamManager.ExceedLimitListener() {
                                @Override
                                public void onResult(MessageBox.DialogResult dialogResult, Object o) {
                                    if (dialogResult == MessageBox.DialogResult.IDOK) {
                                        mbExceedMaxIndicatorCountMsgShown = false;
                                    } else if (dialogResult == MessageBox.DialogResult.IDCANCEL) {
                                        mbExceedMaxIndicatorCountMsgShown = false;
                                    }
                                }
                            });
                        } else {
                            boolean selected = mTAIndicatorManager.isIndicatorSelected(indicatorMid);
                            boolean selectedCurrentTA = mPerference.getSubChartTA(subID).getMid() == mDatasource.getSubChartListMidItemMap().get(index);
                            // Removes an indicator that is already selected and adds one that is
                            // not. Only the icon is updated here; the text colour changes on the
                            // next bind.
                            if (selected) {
                                mTAIndicatorManager.removeIndicator(indicatorMid);
                                mSelected.setIcon(AppResources.IconRes.icon_28_e_01);
                            } else {
                                mTAIndicatorManager.addIndicator(indicatorMid);
                                mSelected.setIcon(AppResources.IconRes.icon_28_e_01_select_active);
                            }
                            // The favourite listener is optional and is called only after a
                            // successful add or remove.
                            if (mTAFavIndicatorChangeListener != null) {
                                mTAFavIndicatorChangeListener.onChanged();
                            }
                        }
                    }
                });

			}
		}
	}
	/**
	 * Holds the single label view of a header row. Headers have no buttons or selection colours.
	 */
	private class GroupItemViewWrapper {
		protected View mView;
		protected TextView mItemText;
	    public void populateFrom(Object item){
	        populateFrom((Integer)item);
	    }
		public GroupItemViewWrapper(View base){
			mView = base;
			mItemText = (TextView)mView.findViewById(ID_SYMBOL_TA_SETTING_GROUP_ITEMTEXT);
		}

		public void populateFrom(final Integer index) {
			if(mTASettingModeType.isMainChart()){
				mItemText.setText(mDatasource.getMainChartListItemMap().get(index));
			}else{
				int subID = mTASettingModeType.getSettingModeType();
				mItemText.setText(mDatasource.getSubChartListItemMap().get(index));
			}
		}
	}
	/**
	 * settingModeType chooses between main-chart and sub-chart mode for the whole adapter. freq is
	 * the frequency used to look up parameters when a popup opens.
	 */
	public TAParamsListAdapter(Context context, int resource, TAParamSource indatasource,int settingModeType,int freq) {
		super(context, resource);
		mContext = context;
		mResourceId = resource;
		mDatasource = indatasource;
		mTASettingModeType.setSettingModeType(settingModeType);
		mTAFreq = freq;
		mPerference = TAParamPrefence.getInstance();
	}

    @Override	
	public int getCount() {
		// The row count comes from the source for the current mode, so it must match the sizes of
		// the maps that getView reads by position.
		return mDatasource.getDataSize(mTASettingModeType.mSettingModeType);
	}
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	@Override
	public int getViewTypeCount(){
		return VIWE_TYPE_COUNT;
	}
	@Override
	public int getItemViewType(int position){
		if(mTASettingModeType.isMainChart()){
			if(MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)){
				return VIEW_TYPE_ITEM_GROUP;
			}
			else{
				return VIEW_TYPE_ITEM_NORMAL_ITEM;
			}
		}
		else{
			if(MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)){
				return VIEW_TYPE_ITEM_GROUP;
			}
			else{
				return VIEW_TYPE_ITEM_NORMAL_ITEM;
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemViewWrapper groupVH = null;
		ItemViewWrapper singleVH = null;
		// 12dp converted to pixels is used as the top padding of every header except the one at
		// position 0, which gets none.
		int zoom = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_12dp);
		// A new row inflates the layout for its type, builds the matching holder and stores that
		// holder as the row's tag.
		if (convertView == null) {
			if(mTASettingModeType.isMainChart()){
				if(MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)){
					convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
			        if(position==0)
			        	convertView.setPadding(convertView.getPaddingLeft(),0,convertView.getPaddingRight(),convertView.getPaddingBottom());
			        else
			        	convertView.setPadding(convertView.getPaddingLeft(),zoom,convertView.getPaddingRight(),convertView.getPaddingBottom());
					groupVH = new GroupItemViewWrapper(convertView);
					convertView.setTag(groupVH);
				}
				else{
					convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
					singleVH = new ItemViewWrapper(convertView);
					convertView.setTag(singleVH);
				}
			}
			else{
				if(MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)){
					convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW_GROUP, null);
			        if(position==0)
			        	convertView.setPadding(convertView.getPaddingLeft(),0,convertView.getPaddingRight(),convertView.getPaddingBottom());
			        else
			        	convertView.setPadding(convertView.getPaddingLeft(),zoom,convertView.getPaddingRight(),convertView.getPaddingBottom());
					groupVH = new GroupItemViewWrapper(convertView);
					convertView.setTag(groupVH);
				}
				else{
					convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, null);
					singleVH = new ItemViewWrapper(convertView);
					convertView.setTag(singleVH);
				}
			}
		}
		else{
			// A recycled row reuses the holder from its tag. Header padding is set again because
			// the row may have been bound at a different position before.
			if(mTASettingModeType.isMainChart()){
				if(MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)){
			        if(position==0)
			        	convertView.setPadding(convertView.getPaddingLeft(),0,convertView.getPaddingRight(),convertView.getPaddingBottom());
			        else
			        	convertView.setPadding(convertView.getPaddingLeft(),zoom,convertView.getPaddingRight(),convertView.getPaddingBottom());
					groupVH = (GroupItemViewWrapper) convertView.getTag();
				}
				else{
					singleVH = (ItemViewWrapper) convertView.getTag();
				}
			}
			else{
				if(MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)){
			        if(position==0)
			        	convertView.setPadding(convertView.getPaddingLeft(),0,convertView.getPaddingRight(),convertView.getPaddingBottom());
			        else
			        	convertView.setPadding(convertView.getPaddingLeft(),zoom,convertView.getPaddingRight(),convertView.getPaddingBottom());
					groupVH = (GroupItemViewWrapper) convertView.getTag();
				}
				else{
					singleVH = (ItemViewWrapper) convertView.getTag();
				}
			}
		}
		// Fills the row from the source maps whether it was new or recycled.
		if(mTASettingModeType.isMainChart()){
			if(MID_ITEM_GROUP == mDatasource.getMainChartListMidItemMap().get(position)){
				groupVH.populateFrom(position);
			}
			else{
				singleVH.populateFrom(position);
			}
		}
		else{
			if(MID_ITEM_GROUP == mDatasource.getSubChartListMidItemMap().get(position)){
				groupVH.populateFrom(position);
			}
			else{
				singleVH.populateFrom(position);
			}
		}

		return convertView;
	}
	public TAParamListener getTAParamChangeListener(){
		return mListener;
	}
	private String mSymbolID;

	/**
	 * True while the limit message is on screen, so repeated taps do not stack dialogs.
	 */
	private boolean mbExceedMaxIndicatorCountMsgShown = false;
	public void setSymbolID(String symbolID){
		mSymbolID = symbolID;
	}
	public void setTAParamChangedListener(TAParamListener listener){
		mListener = listener;
	}
	public void setTAFavIndicatorChangeListener(ParamChangedListener listener) {
		mTAFavIndicatorChangeListener = listener;
	}
	/**
	 * -1 means no popup is pending. It holds the mid of the row whose popup is open and is reset
	 * after onChanged or onTAParamClosed.
	 */
	private int mSelectedSubViewMid = -1;
	/**
	 * Called through the sub view's visibility listener. It clears isSubViewShow so the next icon
	 * tap can open a popup.
	 */
	@Override
	public void onVisibleChanged() {
		isSubViewShow = false;
	}
	/**
	 * Opens the popup only when TAParamPrefence has stored parameters for the indicator at
	 * mTAFreq. The parameter range is taken from the source's range map keyed by the mid.
	 */
	private void popupSubView(Integer index, String[] items, String title, final int techIndicatorMid) {
		// When no parameters exist, no popup is built and isSubViewShow is cleared so the icon
		// stays usable.
		TAParam param = mPerference.getParam(TechnicalIndicator.fromMid(techIndicatorMid),mTAFreq);
		if(param!=null){
			TAParamSubView subView = new TAParamSubView(mContext,
					param, items, title,
					mDatasource.getTAParamRagne().get(techIndicatorMid),
					mTAFreq,
					mIModeHost);
			subView.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
			subView.setOnTAParamChangeListener(new TAParamListener(){
				@Override
				public void onChanged() {
					// Makes the popup's indicator the chart's current TA when it differs from the
					// stored one, then refreshes the list so the highlight moves to that row.
					if (-1 <= mSelectedSubViewMid) {
						if(mTASettingModeType.isMainChart()){
							if(mPerference.getMainChartTA() != TechnicalIndicator.fromMid(mSelectedSubViewMid)){
								mPerference.setMainChartTA(TechnicalIndicator.fromMid(mSelectedSubViewMid));
								notifyDataSetChanged();
							}
						}
						else{
							// Uses the same mode-minus-one sub chart index as the rows.
							final int indexOfSubChart = mTASettingModeType.getSettingModeType() - 1;
							if(mPerference.getSubChartTA(indexOfSubChart)!= TechnicalIndicator.fromMid(mSelectedSubViewMid)){
								mPerference.setSubChartTA(indexOfSubChart,TechnicalIndicator.fromMid(mSelectedSubViewMid));
								notifyDataSetChanged();
							}
						}
					}
					// mListener is called without a null check, so setTAParamChangedListener must
					// be called before any popup reports a change or a close.
					mSelectedSubViewMid = -1;
					mListener.onChanged();
				}
				@Override
				public void onTAParamClosed() {
					mSelectedSubViewMid = -1;
					mListener.onTAParamClosed();
				}
			});
			// Registers the adapter so the sub view's visibility change clears isSubViewShow.
			subView.setSubViewVisibleListener(this);
			subView.show();
		}else{
			isSubViewShow = false;
		}
	}

    /**
     * Must be set before sub-chart rows can be populated or toggled.
     */
    public void setTAIndicatorManager(TAParamManager manager) {
        mTAIndicatorManager = manager;
    }

	private ModeHost mIModeHost = null;

	/**
	 * Passed to every TAParamSubView this adapter opens.
	 */
	public void setModeHost(ModeHost modeHost){
		mIModeHost = modeHost;
	}

	private List<Object> mPopupAnimationStyleParams = null;
	/**
	 * Applied to each sub view before it is shown.
	 */
	public void setPopupAnimationStyleParam(List<Object> params) {
		mPopupAnimationStyleParams = params;
	}
}
