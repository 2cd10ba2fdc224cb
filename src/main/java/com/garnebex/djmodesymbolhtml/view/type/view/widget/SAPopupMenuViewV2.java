/*
 * Builds a two-level picker of modes: a row of title buttons, one per item group, above a
 * swipeable pager that holds one button grid per group. Calling setSAItemGroupMapMappMap turns the
 * group map into titles, pages and a default selection, so setCurrentMode has to be called before
 * it for the current mode to be preselected. Tapping a title and swiping the pager each keep the
 * other in step, and both record the selected group in mCurrentSelectedModeMapping. Tapping a grid
 * button closes the popup from showPopup and reports that group's id and mode to the registered
 * listener.
 */
package com.garnebex.djmodesymbolhtml.view.type.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djmodesymbolhtml.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAPopupMenuViewV2 extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(SAPopupMenuViewV2.class);
    /**
     * One theme manager shared by all instances; it supplies the title colors and the font size
     * used for separator height.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    //interface
    public interface OnMenuItemClickListener{
        /**
         * Receives the itemGroupID of the group selected when the tap happened and the mode at the
         * tapped grid position.
         */
        void onMenuItemClick(String itemGroupId, UiModeConfig.Mode mode);
    }
    private OnMenuItemClickListener mMenuItemClickListener;

    //variables
    private LayoutInflater mInflater;
    private DJRadioGroup mTitleGroupView;
    private SAPopupMenuViewPager mViewPager;

    /**
     * Read only while titles are being built, so a later change has no effect until the map is set
     * again.
     */
    private String mCurrentMode;

    /**
     * The iteration order of this map decides the order of titles, pages and positions.
     */
    private Map<String,UiModeConfig.ModeMapping> mItemGroupMapMappingMap;

    /**
     * Both the title handler and the pager handler compare against this and return early on a
     * match, which stops each one's follow-up action from firing the other again.
     */
    private UiModeConfig.ModeMapping mCurrentSelectedModeMapping;
    private SubViewPagerAdapter mSubViewPagerAdapter;
    /**
     * Kept in the same order as the title buttons, so a title's position is also its page index;
     * each view carries its mapping as a keyed tag.
     */
    private List<View> mSubViewList;
    /**
     * Keyed by itemGroupID, with insertion order matching title order.
     */
    private Map<String,DJToolbarRadioButton> mTitleRadioBtnMap;
    /**
     * Stays -1 until initDefaultButton finds a position.
     */
    private int mCurrentItemGroupIndex=-1;
    private int mCurrentItemIndex=-1;
    private int mBtnWidth =0;
    /**
     * Set once the default grid item has been selected, so that later title changes leave the grid
     * selection alone.
     */
    private boolean mIsInitDone=false;

    //popup window
    protected PopupView mPopupWindow = null;


    public SAPopupMenuViewV2(Context context) {
        this(context, null);
    }

    public SAPopupMenuViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initViews();
    }

    //region layout
    private void initViews(){
        // Inflates into this view, so the title group and pager become its children.
        mInflater.inflate(R.layout.layout_symbol_sa_popup_menu_view_v2, this);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);

        mTitleGroupView =(DJRadioGroup)findViewById(R.id.id_sa_popup_menu_title_group);
        mViewPager = (SAPopupMenuViewPager)findViewById(R.id.id_sa_popup_menu_subview_viewpager);

        mTitleGroupView.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View theButton, int checkedBtnId) {
                UiModeConfig.ModeMapping modeMapping = getModeMappingByTitleId(checkedBtnId);
                // A tap on the title that is already selected does nothing, and so does a title
                // without a mapping tag.
                if ((modeMapping == mCurrentSelectedModeMapping) || (modeMapping==null)){
                    return;
                }
                // Recorded before the pager moves, so the pager's idle handler sees the same
                // mapping and does not click the title again.
                mCurrentSelectedModeMapping = modeMapping;

                //scroll current sub view to center
                int subViewIndex = indexOfSubView(modeMapping.itemGroupID);
                logger.debug("mTitleGroupView, onCheckedChanged, subViewIndex={}, modeMapping.itemGroupID={}, modeMapping.itemGroupName={}",
                        subViewIndex, modeMapping.itemGroupID, modeMapping.itemGroupName);
                if (subViewIndex>=0){
                    mViewPager.setCurrentItem(subViewIndex,true);
                }

                //on first initialization, select the current item in the grid once
                if (mIsInitDone==false){
                    View subView = findSubViewByItemGroupId(modeMapping.itemGroupID);
                    ButtonGridView buttonGridView = (ButtonGridView) subView.findViewById(R.id.id_sa_popup_menu_buttongridview);

                    logger.debug("mTitleGroupView, onCheckedChanged, mIsInitDone={}, mCurrentItemIndex={}",
                            mIsInitDone, mCurrentItemIndex);
                    // If the grid is not found or no item index is known, the flag stays false and
                    // the next title change tries again.
                    if ((buttonGridView != null) && (mCurrentItemIndex != -1)) {
                        buttonGridView.setSelection(mCurrentItemIndex);
                        mIsInitDone = true;
                    }
                }


            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page reported by onPageSelected; it starts at 0.
            int currentViewPos;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                logger.debug("mViewPager, onPageSelected, position={}", i);
                currentViewPos = i;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so syncing waits until a swipe or smooth
                // scroll has settled.
                if (state==0){
                    UiModeConfig.ModeMapping modeMapping = getModeMappingAtPage(currentViewPos);
                    if ((modeMapping == mCurrentSelectedModeMapping) || (modeMapping==null)){
                        return;
                    }
                    // Recorded before the title click, so the title handler returns early and does
                    // not move the pager again.
                    mCurrentSelectedModeMapping = modeMapping;

                    View subView = mSubViewList.get(currentViewPos);
                    ButtonGridView buttonGridView = (ButtonGridView) subView.findViewById(R.id.id_sa_popup_menu_buttongridview);

                    if (buttonGridView!=null){
                        // Blocking descendant focus lets the grid itself take focus instead of one
                        // of its buttons.
                        buttonGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        buttonGridView.requestFocus();
                    }

                    //scroll mTitleGroup and check title button
                    DJToolbarRadioButton titleRadioBtn = getTitleRadioButton(modeMapping.itemGroupID);
                    logger.debug("mViewPager, onPageScrollStateChanged, titleRadioBtn={}, modeMapping.itemGroupID={}, modeMapping.itemGroupName={}",
                            titleRadioBtn, modeMapping.itemGroupID, modeMapping.itemGroupName);
                    if (titleRadioBtn!=null){
                        // Clicking rather than only checking puts the title button through the
                        // radio group's normal tap handling.
                        titleRadioBtn.performClick();
                    }
                }
            }
        });
    }


    /**
     * get model mapping by title Id
     */
    private UiModeConfig.ModeMapping getModeMappingByTitleId(int titleId){
        // Looks the title up by view id inside the title group; the tag holds the mapping attached
        // in createTitleButtons.
        View theTitleView = mTitleGroupView.findViewById(titleId);
        if (theTitleView!=null){
            return (UiModeConfig.ModeMapping)theTitleView.getTag(R.id.id_sa_popup_menu_view_data);
        }
        return null;
    }

    /**
     * get DJToolbarRadioButton by item group id
     */
    private DJToolbarRadioButton getTitleRadioButton(String itemGroupId){
        DJToolbarRadioButton titleButton = null;
        // The id lookup here is case-sensitive, unlike findSubViewByItemGroupId.
        if ((!DjHelper.isNullOrEmpty(itemGroupId)) && (mTitleRadioBtnMap!=null)){
            titleButton = mTitleRadioBtnMap.get(itemGroupId);
        }
        return titleButton;
    }

    /**
     * get model mapping at certain page
     */
    private UiModeConfig.ModeMapping getModeMappingAtPage(int position){
        // Only the upper bound is checked; callers pass page positions from the pager.
        if ((mSubViewList!=null) && (position<mSubViewList.size())){
            View subView = mSubViewList.get(position);
            return (UiModeConfig.ModeMapping)subView.getTag(R.id.id_sa_popup_menu_view_data);
        }
        return null;
    }

    /**
     * get sub view' index of the current item group
     */
    private int indexOfSubView(String itemGroupId) {
        int position = -1;

        View subView = findSubViewByItemGroupId(itemGroupId);
        if (subView!=null){
            // indexOf matches by reference, so it returns the page index of that exact view.
            position = mSubViewList.indexOf(subView);
        }

        return position;
    }

    /**
     * find sub view by item group id
     */
    private View findSubViewByItemGroupId(String itemGroupId) {
        if ((!DjHelper.isNullOrEmpty(itemGroupId)) &&
            (mSubViewList!=null) && (mSubViewList.size()>0)){
            for (View subView:mSubViewList){
                if (subView==null){
                    continue;
                }
                UiModeConfig.ModeMapping modeMapping = (UiModeConfig.ModeMapping)subView.getTag(R.id.id_sa_popup_menu_view_data);
                // Ids are compared without regard to case, and every page is expected to carry a
                // mapping tag, which createSubViews always sets.
                if (itemGroupId.compareToIgnoreCase(modeMapping.itemGroupID)==0){
                    return subView;
                }
            }
        }


        return null;
    }
    //endregion

    //region callback
    public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener){
        mMenuItemClickListener = menuItemClickListener;
    }
    //endregion

    //region data binding
    public void setCurrentMode(String mode){
        mCurrentMode = mode;
    }
    /**
     * Each call rebuilds titles, pages and the default selection from the given map.
     */
    public void setSAItemGroupMapMappMap(Map<String,UiModeConfig.ModeMapping> itemGroupMapMappMap){
        mItemGroupMapMappingMap = itemGroupMapMappMap;

        //buildTitle
        buildTitleGroup();
    }

    /**
     * build title group
     */
    private void buildTitleGroup(){
        // A null or empty map leaves the current titles and pages as they are.
        if ((mItemGroupMapMappingMap == null) || (mItemGroupMapMappingMap.size()==0)){
            return;
        }

        List<DJToolbarRadioButton> titleRadioButtons = new ArrayList<>(); //DJRadioButton

        //create titles
        mTitleRadioBtnMap = createTitleButtons(mItemGroupMapMappingMap);
        if (mTitleRadioBtnMap.size()>0){
            mTitleGroupView.removeAllViews();

            int index=0;
            // Zero width with weight 1 makes all title buttons share the row width equally; the
            // one params object is reused for every button.
            LinearLayout.LayoutParams titleButtonParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
            Set<Map.Entry<String, DJToolbarRadioButton>> set = mTitleRadioBtnMap.entrySet();
            for (Map.Entry<String, DJToolbarRadioButton> entry : set) {
                DJToolbarRadioButton radioButton = entry.getValue();

                //separator View params
                int separatorWidth = (int)getContext().getResources().getDimension(R.dimen.sa_popup_menu_title_sep_width);
                // Each separator is as tall as the title text font, in pixels, and is centered
                // vertically.
                int separatorHeight = (int)mUITheme.getFont(radioButton.getTimeTextFont()).sizeInPx;
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(separatorWidth,separatorHeight);
                separatorParams.gravity = Gravity.CENTER_VERTICAL;

                //add radio button
                mTitleGroupView.addView(radioButton, titleButtonParams);

                //add separator except last button
                if ((set.size()>1) && (index>=0) && (index<(set.size()-1))){
                    mTitleGroupView.addView(createSeparatorView(), separatorParams);
                }

                //構造陣列
                titleRadioButtons.add(radioButton);

                index++;
            }
        }

        //set background
        setTradeOrderButtonBackground(titleRadioButtons);

        //setup sub view
        setupSubViewPager(titleRadioButtons);

        //initialize the default item
        initDefaultButton(titleRadioButtons);
    }

    /**
     * create separator view
     */
    private View createSeparatorView(){
        View view = new View(getContext());
        view.setBackgroundResource(R.color.color_symbol_sa_popup_menu_title_sep);

        return view;
    }

    /**
     * set radio button background
     */
    private void setTradeOrderButtonBackground(List<DJToolbarRadioButton> radioButtons){
        if ((radioButtons==null) || (radioButtons.size()==0)){
            return;
        }
        //一般模式
        ColorPair normalColorPari = mUITheme.getUiColor(R.color.color_SYM_SAPopupMenuTitle);
        // Both gradient stops use the same color, so the unchecked background is a single solid
        // color.
        GradientDrawable normalGroundBottomDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                normalColorPari.background, normalColorPari.background});

        //highlight mode
        ColorPair noColor = mUITheme.getUiColor(R.color.color_SYM_SAPopupMenuTitleHighlight);
        // In the checked state the highlight color sits under the normal background, which is
        // inset from the bottom by the focus height; only a highlight strip of that height shows
        // at the bottom.
        GradientDrawable checkColor = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                noColor.foreground, noColor.foreground });
        GradientDrawable noCheckColor = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                normalColorPari.background, normalColorPari.background });

        Drawable[] layers = {checkColor, noCheckColor};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(1, 0, 0, 0, (int)getContext().getResources().getDimension(R.dimen.sa_popup_menu_focus_height)); //focus height

        // Each button gets its own state list, but the layered and normal drawables are reused
        // across all of them.
        for (DJToolbarRadioButton item: radioButtons) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
            drawable.addState(new int[]{-android.R.attr.state_checked}, normalGroundBottomDrawable);

            ViewUtils.setBackground(item, drawable);
        }
    }


    /**
     * 設定default button
     */
    private void initDefaultButton(List<DJToolbarRadioButton> radioButtons){
        // First is the title position, second the item position inside that group's mode list.
        Pair2 modePositionPair = findHtmlModePosition(mItemGroupMapMappingMap, mCurrentMode);
        logger.debug("initDefaultButton, mCurrentMode={}, modePositionPair.first={}, modePositionPair.second={}",
                mCurrentMode, modePositionPair.first, modePositionPair.second);
        // -1 means the mode was not found and no group is flagged as default, so nothing is
        // preselected.
        if ((Integer) modePositionPair.first == -1) {
            return;
        }
        // Stored so the title handler can select this item in the grid on the first pass.
        mCurrentItemGroupIndex = (Integer)modePositionPair.first;
        mCurrentItemIndex = (Integer)modePositionPair.second;

        //check the default title
        if ((mCurrentItemGroupIndex>=0) && (mCurrentItemGroupIndex<radioButtons.size())){
            DJToolbarRadioButton defaultButton = radioButtons.get(mCurrentItemGroupIndex);
            // Clicking the title starts the same handling as a user tap, which moves the pager and
            // selects the grid item.
            defaultButton.performClick();
        }
    }

    /**
     * find default html mode position
     */
    private Pair2<Integer,Integer> findHtmlModePosition(Map<String, UiModeConfig.ModeMapping> itemGroupMapMappingMap, String currentMode) {
        logger.debug("findHtmlModePosition, currentModeId={}", currentMode);
        // Positions count only mappings that own a title button, so they line up with the title
        // list and page indices.
        int itemGroupPosition = 0;
        int htmlModePosition = 0;

        if (!DjHelper.isNullOrEmpty(currentMode)) {
            itemGroupPosition = 0;
            Set<Map.Entry<String, UiModeConfig.ModeMapping>> set = itemGroupMapMappingMap.entrySet();
            for (Map.Entry<String, UiModeConfig.ModeMapping> entry : set) {
                UiModeConfig.ModeMapping modeMapping = entry.getValue();
                if (modeMapping == null || !hasTitleButton(modeMapping)) {
                    continue;
                }
                htmlModePosition = 0;
                for (UiModeConfig.Mode mode : modeMapping.list) {
                    // Mode ids are compared without regard to case; the first match in map order
                    // wins.
                    if (currentMode.equalsIgnoreCase(mode.id)) {
                        logger.debug("findHtmlModePosition, itemGroupPosition={}, itemPosition={}",
                                itemGroupPosition, htmlModePosition);
                        return new Pair2<Integer, Integer>(itemGroupPosition, htmlModePosition);
                    }
                    htmlModePosition++;
                }
                itemGroupPosition++;
            }
        }

        // If no mode matched, or the mode is empty, the default group is used and its first item
        // is selected.
        itemGroupPosition =  findDefaultItemGroupIndex(itemGroupMapMappingMap);
        htmlModePosition = 0;
        logger.debug("findHtmlModePosition, defaultItemGroupIndex={}, itemPosition={}", itemGroupPosition, htmlModePosition);

        return new Pair2<Integer, Integer>(itemGroupPosition, htmlModePosition);
    }

    /**
     * find default item group index
     */
    private int findDefaultItemGroupIndex(Map<String,UiModeConfig.ModeMapping> itemGroupMapMappingMap){
        // The result is the title position of the first mapping flagged isDefaultItemGroup, or -1.
        int itemGroupIndex=-1;
        // Counts only titled mappings. For example, if entries A and B share an id and C has
        // another, A is position 0, B is skipped and C is position 1.
        int position=0;
        Set<Map.Entry<String, UiModeConfig.ModeMapping>> set = itemGroupMapMappingMap.entrySet();
        for (Map.Entry<String, UiModeConfig.ModeMapping> entry : set) {
            UiModeConfig.ModeMapping value = entry.getValue();
            if (value==null || !hasTitleButton(value)){
                continue;
            }
            if (value.isDefaultItemGroup){
                itemGroupIndex = position;
                break;
            }
            position++;
        }

        return itemGroupIndex;
    }

    private boolean hasTitleButton(UiModeConfig.ModeMapping modeMapping){
        DJToolbarRadioButton button = (mTitleRadioBtnMap!=null) ? mTitleRadioBtnMap.get(modeMapping.itemGroupID) : null;
        // The identity check rejects a mapping whose id matches a button that was built for a
        // different mapping, such as a dropped duplicate.
        return (button!=null) && (button.getTag(R.id.id_sa_popup_menu_view_data)==modeMapping);
    }

    /**
     * 設定sub view pager
     */
    private void setupSubViewPager(List<DJToolbarRadioButton> radioButtons) {

       // One adapter is reused across rebuilds; only its page list is replaced.
       if (mSubViewPagerAdapter==null){
           mSubViewPagerAdapter = new SubViewPagerAdapter();
       }

       mSubViewList = createSubViews(radioButtons);
       mSubViewPagerAdapter.setDataList(mSubViewList);
       // Setting the adapter again makes the pager drop its old pages and lay out the new list.
       mViewPager.setAdapter(mSubViewPagerAdapter);
    }

    /**
     * 建立 sub views
     */
    private List<View> createSubViews(List<DJToolbarRadioButton> radioButtons) {
        List<View> subViews = new ArrayList<>();
        if ((radioButtons==null) || (radioButtons.size()<=0)){
            return subViews;
        }

        for (DJToolbarRadioButton button:radioButtons){
            if (button==null){
                continue;
            }

            //inflate
            View subView =  mInflater.inflate(R.layout.layout_symbol_sa_popup_menu_sub_view, null);

            //binding grid view
            ButtonGridView buttonGridView = (ButtonGridView)subView.findViewById(R.id.id_sa_popup_menu_buttongridview);
            UiModeConfig.ModeMapping modeMapping = (UiModeConfig.ModeMapping)button.getTag(R.id.id_sa_popup_menu_view_data);
            bindButtonGrid(buttonGridView, modeMapping);

            // Other methods use this tag to map a page back to its group.
            subView.setTag(R.id.id_sa_popup_menu_view_data,modeMapping);

            //add data
            subViews.add(subView);
        }

        return subViews;
    }

    /**
     * ButtonGridView數據Binding
     */
    private void bindButtonGrid(ButtonGridView buttonGridView, UiModeConfig.ModeMapping modeMapping){
        if ((buttonGridView==null) || (modeMapping==null)){
            return;
        }

        List<String> modeTextList = toItemTexts(modeMapping.list);
        // The column count comes from the group's config; circular scroll is turned off, so
        // scrolling stops at the grid edges.
        buttonGridView.setNumColumns(modeMapping.itemGroupColumns);
        buttonGridView.setCircularScroll(false);
        buttonGridView.setDatasource(modeTextList);
        buttonGridView.setBottonClickListener(new ButtonGridView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // The popup is always dismissed first, so showPopup must have run before any grid
                // button can be tapped.
                mPopupWindow.dismiss();
                // The mode is taken from the currently selected group, not from the grid's own
                // mapping, which relies on the selection matching the visible page; out-of-range
                // positions only close the popup.
                if ((mCurrentSelectedModeMapping!=null) &&
                    position<mCurrentSelectedModeMapping.list.size()){
                    if (mMenuItemClickListener!=null){
                        mMenuItemClickListener.onMenuItemClick(mCurrentSelectedModeMapping.itemGroupID, DjHelper.getNonNullAt(mCurrentSelectedModeMapping.list, position));
                    }
                }
            }
        });
    }

    /**
     * 轉換Mode List
     */
    private List<String> toItemTexts(List<UiModeConfig.Mode> modeList){
        List<String> itemTextList = new ArrayList<>();
        // Null modes are skipped, so the grid gets text only for non-null modes.
        if ((modeList!=null) && (modeList.size()>0)){
            for (UiModeConfig.Mode mode:modeList){
                if (mode==null){
                    continue;
                }
                itemTextList.add(mode.text);
            }
        }

        return itemTextList;
    }

    /**
     * 建置Title
     */
    private Map<String,DJToolbarRadioButton> createTitleButtons(Map<String,UiModeConfig.ModeMapping> itemGroupMapMappingMap){
        Map<String,DJToolbarRadioButton> titleViewMap = new LinkedHashMap<>();

        Set<Map.Entry<String, UiModeConfig.ModeMapping>> set = itemGroupMapMappingMap.entrySet();
        for (Map.Entry<String, UiModeConfig.ModeMapping> entry : set) {
            UiModeConfig.ModeMapping modeMapping = entry.getValue();

            // The first mapping for each itemGroupID wins; mappings that are null or have an empty
            // name get no title.
            if (modeMapping ==null || titleViewMap.containsKey(modeMapping.itemGroupID) ||
                    DjHelper.isNullOrEmpty(modeMapping.itemGroupName)){
                continue;
            }

            // Inflated without a parent; buildTitleGroup adds it to the title group.
            DJToolbarRadioButton timeBtn =  (DJToolbarRadioButton) mInflater.inflate(R.layout.layout_symbol_sa_popup_menu_title_view, null);
            timeBtn.setTimeText(modeMapping.itemGroupName);

            //set data
            timeBtn.setTag(R.id.id_sa_popup_menu_view_data, modeMapping);

            titleViewMap.put(modeMapping.itemGroupID, timeBtn);
        }

        return titleViewMap;
    }
    //endregion

    //region popup window
    /**
     * 出現popup window
     */
    public void showPopup(View relativeView, boolean fullHeight){

        // Each call creates a new popup and replaces the previous reference, which the grid click
        // handler dismisses.
        mPopupWindow = new PopupView(getContext());
        //set layout size
        if (!fullHeight) {
            DisplayMetrics display = getContext().getResources().getDisplayMetrics();
            // When not full height, the popup spans the width and half the screen height, for
            // example 960 px on a 1920 px tall display.
            mPopupWindow.setSize(LayoutParams.MATCH_PARENT, display.heightPixels/2);
        }

        mPopupWindow.setContentView(this);
        mPopupWindow.show(relativeView, true, PopupView.PopupAlignment.ALIGN_LEFT);
    }
    //endregion
}
