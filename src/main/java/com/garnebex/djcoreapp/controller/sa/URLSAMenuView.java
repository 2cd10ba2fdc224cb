/*
 * Builds a tabbed menu: a row of radio buttons, one per item group, above a pager whose pages each
 * hold a grid of that group's entry texts. setSAItemGroupMapMappMap drives the build: it makes
 * buttons, separators, checked and unchecked backgrounds and pager pages, then clicks the default
 * group's button. Button and page views carry their ItemGroup as a tag under one shared id.
 * mCurrentSelectedModeMapping is the shared state that keeps tab clicks and finished swipes in
 * step without looping. Grid taps are passed to MenuItemClickListener with the selected group's id
 * and entry, and the back button dispatches a NAV_BACK command.
 */
package com.garnebex.djcoreapp.controller.sa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbolhtml.ModeSymbolResources;
import com.garnebex.djmodesymbolhtml.view.type.view.widget.SubViewPagerAdapter;
import com.garnebex.djmodesymbolhtml.view.type.view.widget.SAMenuGridView;
import com.garnebex.djmodesymbolhtml.view.type.view.widget.SAPopupMenuViewPager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor inflates getSAMenuViewLayoutResource into this view, so that layout must contain
 * the radio group, pager, title and back button ids looked up in setupViews. The protected getters
 * are the points a subclass overrides to swap layouts and colors.
 */
public class URLSAMenuView extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(URLSAMenuView.class);

    /**
     * Raw group list as given; entries that are null or have an empty itemGroupName get no button
     * and no page.
     */
    private List<ModeMappingConfig.ItemGroup> mModeMappingList;

    /**
     * Buttons in display order; index i matches page i of mItemGroupSubViewList because the pages
     * are created from this list.
     */
    private List<DJToolbarRadioButton> mItemGroupRadioBtnList;

    private SAPopupMenuViewPager mViewPager;

    private MenuItemClickListener mMenuItemClickListener;

    /**
     * Group whose page and tab are shown. The early return on equality in both listeners is what
     * stops a tab click and a page swipe from re-triggering each other.
     */
    private ModeMappingConfig.ItemGroup mCurrentSelectedModeMapping;

    private int mBtnWidth = 0;

    protected ImageView mBackBtn;

    protected FieldTextView mTitleFieldTextView;

    private SubViewPagerAdapter mSubViewPagerAdapter;

    private List<View> mItemGroupSubViewList;

    private DJRadioGroup mItemGroupRadioGroup;

    private LayoutInflater mInflater;

    public URLSAMenuView(Context context) {
        this(context, null);
    }

    public URLSAMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupViews();
    }

    private void setupViews() {
        mInflater.inflate(getSAMenuViewLayoutResource(), this);

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);

        ViewUtils.setBackgroundRes(getContext(), this, AppResources.DrawableRes.bg_black);

        initBackButton();
        initTitle();

        mItemGroupRadioGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_url_sa_menu_itemgroup_radio_group);
        mViewPager = (SAPopupMenuViewPager) findViewById(AppResources.IdRes.id_url_sa_menu_subview_viewpager);

        // Tab path: resolve the checked button's group from its tag, update the title, then
        // animate the pager to that group's page. A repeat or an unknown id changes nothing.
        mItemGroupRadioGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View targetView, int checkedRadioButtonId) {
                ModeMappingConfig.ItemGroup modeMapping = getModeMappingAt(checkedRadioButtonId);
                if (modeMapping == mCurrentSelectedModeMapping || null == modeMapping) {
                    return;
                }

                mCurrentSelectedModeMapping = modeMapping;

                setTitle(modeMapping.listGroupName);

                int subViewIndex = indexOfItemGroup(modeMapping.itemGroupID);
                logger.debug("mItemGroupRadioGroup, onCheckedChanged, subViewIndex={}, modeMapping.itemGroupID={}, modeMapping.itemGroupName={}", subViewIndex, modeMapping.itemGroupID, modeMapping.itemGroupName);
                // indexOfItemGroup returns -1 when no page carries this group id, and in that case
                // the pager stays where it is.
                if (subViewIndex >= 0) {
                    mViewPager.setCurrentItem(subViewIndex, true);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page reported by onPageSelected; it starts at 0 and is only acted on once
            // scrolling stops.
            int currentViewPos;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                logger.debug("mViewPager, onPageSelected, position={}", position);
                currentViewPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so a swipe is handled once, after it
                // settles, rather than on every selection during a fling.
                if (state == 0) {//滑动完成
                    ModeMappingConfig.ItemGroup modeMapping = getModeMappingForSubView(currentViewPos);
                    if (modeMapping == mCurrentSelectedModeMapping || null == modeMapping) {
                        return;
                    }

                    mCurrentSelectedModeMapping = modeMapping;

                    setTitle(modeMapping.listGroupName);

                    View subView = mItemGroupSubViewList.get(currentViewPos);
                    SAMenuGridView menuGridView = subView.findViewById(AppResources.IdRes.id_sa_popup_menu_gridview);
                    if (null != menuGridView) {
                        // Blocking descendant focus lets the grid itself take focus instead of one
                        // of its child views.
                        menuGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        menuGridView.requestFocus();
                    }

                    DJToolbarRadioButton itemGroupRadioBtn = findRadioButton(modeMapping.itemGroupID);
                    logger.debug("mViewPager, onPageScrollStateChanged, itemGroupRadioBtn={}, modeMapping.itemGroupID={}, modeMapping.itemGroupName={}", itemGroupRadioBtn, modeMapping.itemGroupID, modeMapping.itemGroupName);
                    if (itemGroupRadioBtn != null) {
                        // Clicking the matching tab moves the radio group to the swiped page. Its
                        // listener then sees the same group as mCurrentSelectedModeMapping and
                        // returns at once, so the pager is not moved again.
                        itemGroupRadioBtn.performClick();
                    }
                }
            }
        });
    }

    protected void initTitle() {
        mTitleFieldTextView = findViewById(AppResources.IdRes.id_url_sa_menu_title);
        mTitleFieldTextView.setDrawTextShadow(false);
    }

    protected void initBackButton() {
        mBackBtn = findViewById(AppResources.IdRes.id_url_sa_menu_title_back_btn);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }

    /**
     * Null or empty titles are ignored, and the previous title stays.
     */
    protected void setTitle(String title) {
        if(!DjHelper.isNullOrEmpty(title)) {
            mTitleFieldTextView.setText(title);
        }
    }

    /**
     * Finds the button by id inside the radio group and returns the ItemGroup tagged on it, or
     * null when the id is not a child of the group.
     */
    private ModeMappingConfig.ItemGroup getModeMappingAt(int radioBtnId) {
        View view = mItemGroupRadioGroup.findViewById(radioBtnId);
        if (view != null) {
            return (ModeMappingConfig.ItemGroup) view.getTag(AppResources.IdRes.id_url_sa_menu_view_data);
        }
        return null;
    }

    /**
     * Linear scan, case-insensitive on itemGroupID, where the first match wins: "abc" finds a
     * button tagged "ABC". Returns null for an empty id or before any buttons exist.
     */
    private DJToolbarRadioButton findRadioButton(String itemGroupId) {
        DJToolbarRadioButton itemGroupRadioBtn = null;
        if (!DjHelper.isNullOrEmpty(itemGroupId) && mItemGroupRadioBtnList != null) {
            for (DJToolbarRadioButton button : mItemGroupRadioBtnList) {
                ModeMappingConfig.ItemGroup modeMapping = (ModeMappingConfig.ItemGroup) button.getTag(AppResources.IdRes.id_url_sa_menu_view_data);
                if (modeMapping.itemGroupID.compareToIgnoreCase(itemGroupId) == 0) {
                    itemGroupRadioBtn = button;
                    break;
                }
            }
        }

        return itemGroupRadioBtn;
    }

    private ModeMappingConfig.ItemGroup getModeMappingForSubView(int subViewPos) {
        // Positions at or past the end return null, so a stale pager position cannot read past the
        // list.
        if (mItemGroupSubViewList != null && subViewPos < mItemGroupSubViewList.size()) {
            View subView = mItemGroupSubViewList.get(subViewPos);
            return (ModeMappingConfig.ItemGroup) subView.getTag(AppResources.IdRes.id_url_sa_menu_view_data);
        }
        return null;
    }

    /**
     * Position of the page in mItemGroupSubViewList, found through indexOf after a
     * case-insensitive id match; -1 when no page matches.
     */
    private int indexOfItemGroup(String itemGroupId) {
        View subView = findSubViewByItemGroup(itemGroupId);
        if (subView != null) {
            return mItemGroupSubViewList.indexOf(subView);
        }
        return -1;
    }

    private View findSubViewByItemGroup(String itemGroupId) {
        if (!DjHelper.isNullOrEmpty(itemGroupId)) {
            if (mItemGroupSubViewList != null && mItemGroupSubViewList.size() > 0) {
                for (View subView: mItemGroupSubViewList) {
                    if (subView != null) {
                        ModeMappingConfig.ItemGroup modeMapping = (ModeMappingConfig.ItemGroup) subView.getTag(AppResources.IdRes.id_url_sa_menu_view_data);
                        if (itemGroupId.compareToIgnoreCase(modeMapping.itemGroupID) == 0) {
                            return subView;
                        }

                    }
                }
            }
        }

        return null;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Public entry point. Each call with a non-empty list rebuilds buttons, separators and pages
     * and resets the selection to the default group.
     */
    public void setSAItemGroupMapMappMap(List<ModeMappingConfig.ItemGroup> modeMappingList) {
        mModeMappingList = modeMappingList;

        populateItemGroups();
    }

    private void populateItemGroups() {
        // Nothing is torn down for a null or empty list, so any earlier buttons and pages stay on
        // screen.
        if (mModeMappingList == null || mModeMappingList.size() == 0) {
            return;
        }

        mItemGroupRadioBtnList = createItemGroupButtons(mModeMappingList);
        if (mItemGroupRadioBtnList.size() == 0) {
            return;
        }

        if (mItemGroupRadioBtnList.size() > 0) {
            mItemGroupRadioGroup.removeAllViews();

            int index = 0;

            // Zero width with weight 1 splits the group's width evenly among the buttons; one
            // params instance is reused for all of them.
            LinearLayout.LayoutParams radioBtnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

            ThemeManager themeManager = ThemeManager.getInstance();

            for (DJToolbarRadioButton radioButton : mItemGroupRadioBtnList) {
                float separatorWidth = getContext().getResources().getDimension(ModeSymbolResources.DimenRes.sa_popup_menu_title_sep_width);
                float textSize = themeManager.getFont(radioButton.getTimeTextFont()).sizeInPx;
                // Each separator is as wide as the dimension resource and as tall as the button's
                // font size in pixels, centred vertically.
                LinearLayout.LayoutParams separatorViewLayoutParams = new LinearLayout.LayoutParams((int) separatorWidth, (int) textSize);
                separatorViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                mItemGroupRadioGroup.addView(radioButton, radioBtnLayoutParams);

                if (mItemGroupRadioBtnList.size() > 1) {
                    // A separator follows every button but the last, so n buttons get n-1
                    // separators. For three buttons the row is button, separator, button,
                    // separator, button.
                    if (index >= 0 && index < mItemGroupRadioBtnList.size() - 1) {
                        mItemGroupRadioGroup.addView(createSeparatorView(), separatorViewLayoutParams);
                    }
                }

                index++;
            }
        }

        setItemGroupButtonBackground(mItemGroupRadioBtnList);
        // Pages are built before the default click because that click can reach the checked-change
        // listener, which looks up the page index in mItemGroupSubViewList.
        setupSubViewPager(mItemGroupRadioBtnList);

        selectDefaultItemGroup(mItemGroupRadioBtnList, mModeMappingList);
    }

    protected View createSeparatorView() {
        View view = new View(getContext());
        view.setBackgroundResource(AppResources.ColorRes.color_symbol_sa_popup_menu_title_sep);

        return view;
    }

    /**
     * Inflates one button per usable group, labels it with itemGroupName and tags it with the
     * group, so later lookups can map a button back to its data.
     */
    private List<DJToolbarRadioButton> createItemGroupButtons(List<ModeMappingConfig.ItemGroup> itemGroupList) {
        List<DJToolbarRadioButton> itemGroupRadioBtnList = new ArrayList<>();

        int index = 0;
        for (ModeMappingConfig.ItemGroup modeMapping: itemGroupList) {
            if (modeMapping == null || DjHelper.isNullOrEmpty(modeMapping.itemGroupName)) {
                continue;
            }

            DJToolbarRadioButton radioBtn = (DJToolbarRadioButton) mInflater.inflate(getItemGroupRadioButtonViewLayoutResource(), null);
            radioBtn.setTimeText(modeMapping.itemGroupName);
            radioBtn.setTag(AppResources.IdRes.id_url_sa_menu_view_data, modeMapping);

            itemGroupRadioBtnList.add(radioBtn);

            if (index == 0) {
                radioBtn.setBackgroundResource(AppResources.DrawableRes.bg_url_sa_itemgroup_radio_btn_left);
            } else if (index == itemGroupList.size() - 1) {
                radioBtn.setBackgroundResource(AppResources.DrawableRes.bg_url_sa_itemgroup_radio_btn_right);
            } else {
                radioBtn.setBackgroundResource(AppResources.DrawableRes.bg_url_sa_itemgroup_radio_btn_middle);
            }

            index++;
        }

        return itemGroupRadioBtnList;
    }

    /**
     * Gives every button a StateListDrawable. Unchecked shows a solid background color; checked
     * shows a layered drawable in which the indicator color appears only as a bottom strip.
     */
    private void setItemGroupButtonBackground(List<DJToolbarRadioButton> itemGroupRadioBtnList) {
        if (itemGroupRadioBtnList == null || itemGroupRadioBtnList.size() == 0) {
            return;
        }

        int colorBg = ViewUtils.resolveColor(getContext(), getItemGroupButtonBackgroundColorResource());

        // Two identical gradient stops make a solid fill.
        Drawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colorBg, colorBg});

        ColorPair colorPair = ThemeManager.getInstance().getUiColor(getItemGroupButtonIndicatorColorResource());

        Drawable focusDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colorPair.foreground, colorPair.foreground});

        Drawable[] drawables = {focusDrawable, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorBg, colorBg})};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        // Layer 1, the background, is inset from the bottom by sa_popup_menu_focus_height. That
        // leaves that many pixels of layer 0, the indicator color, visible below it: a 3px inset
        // leaves a 3px highlight bar.
        layerDrawable.setLayerInset(1, 0, 0, 0, (int) getContext().getResources().getDimension(AppResources.DimenRes.sa_popup_menu_focus_height));

        // Each button gets its own StateListDrawable, but the checked layer and the unchecked
        // drawable are the same instances for every button.
        for (DJToolbarRadioButton radioButton : itemGroupRadioBtnList) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, bgDrawable);

            ViewUtils.setBackgroundDrawable(radioButton, stateListDrawable);
        }
    }

    /**
     * Falls back to the first button when no group is flagged as default. populateItemGroups only
     * calls this with a non-empty button list, so get(0) is in range.
     */
    private void selectDefaultItemGroup(List<DJToolbarRadioButton> itemGroupRadioBtnList, List<ModeMappingConfig.ItemGroup> itemGroupList) {
        int defaultIndex = findDefaultItemGroupIndex(itemGroupList);
        if (defaultIndex < 0 && itemGroupRadioBtnList.size() > 0) {
            defaultIndex = 0;
        }
        DJToolbarRadioButton defaultButton = itemGroupRadioBtnList.get(defaultIndex);
        defaultButton.performClick();
    }

    /**
     * Uses the same skip rule as createItemGroupButtons, so the result indexes the button list:
     * for [null, B, C(default)] the buttons are [B, C] and the result is 1. Only the first flagged
     * entry counts, and the result is -1 when none is flagged.
     */
    private int findDefaultItemGroupIndex(List<ModeMappingConfig.ItemGroup> itemGroupList) {
        int defaultIndex = -1;

        // position among the entries that get a radio button
        int buttonIndex = 0;
        for (ModeMappingConfig.ItemGroup item: itemGroupList) {
            if (item == null || DjHelper.isNullOrEmpty(item.itemGroupName)) {
                continue;
            }
            if (item.isDefaultItemGroup) {
                defaultIndex = buttonIndex;
                break;
            }
            buttonIndex++;
        }

        return defaultIndex;
    }

    /**
     * The adapter is created once and reused; each rebuild replaces only its page list.
     */
    private void setupSubViewPager(List<DJToolbarRadioButton> itemGroupRadioBtnList) {
        if (mSubViewPagerAdapter == null) {
            mSubViewPagerAdapter = new SubViewPagerAdapter();
        }
        mItemGroupSubViewList = createSubViews(itemGroupRadioBtnList);
        mSubViewPagerAdapter.setDataList(mItemGroupSubViewList);
        mViewPager.setAdapter(mSubViewPagerAdapter);
        // The pager is back on page 0, so the default tab click must not be taken as a repeat.
        mCurrentSelectedModeMapping = null;
    }

    /**
     * Creates one page per button, in button order, so page i belongs to button i. Each page is
     * tagged with the same ItemGroup as its button.
     */
    private List<View> createSubViews(List<DJToolbarRadioButton> itemGroupRadioBtnList) {
        List<View> subViewList = new ArrayList<>();

        if (itemGroupRadioBtnList != null && itemGroupRadioBtnList.size() > 0) {
            for (DJToolbarRadioButton radioBtn: itemGroupRadioBtnList) {
                if (radioBtn == null) {
                    continue;
                }

                View view = mInflater.inflate(getURLSAMenuSubViewLayoutResource(), null);

                final SAMenuGridView menuGridView = (SAMenuGridView) view.findViewById(AppResources.IdRes.id_sa_popup_menu_gridview);
                // Fixed 70dp button height, converted to pixels for the current screen density.
                menuGridView.setCustomButtonHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics()));
                menuGridView.setUIFont(getMenuGridViewUIFont());

                ModeMappingConfig.ItemGroup modeMapping = (ModeMappingConfig.ItemGroup) radioBtn.getTag(AppResources.IdRes.id_url_sa_menu_view_data);
                bindGridView(menuGridView, modeMapping);

                view.setTag(AppResources.IdRes.id_url_sa_menu_view_data, modeMapping);
                subViewList.add(view);
            }
        }

        return subViewList;
    }

    protected TextStyle getMenuGridViewUIFont() {
        return ThemeManager.getInstance().getFont(2);
    }

    /**
     * Fills a grid with the group's entry texts in itemGroupColumns columns, with wrap-around
     * scrolling turned off.
     */
    private void bindGridView(final SAMenuGridView menuGridView, ModeMappingConfig.ItemGroup itemGroup) {
        if (menuGridView == null || itemGroup == null) {
            return;
        }

        List<String> itemNameList = extractTexts(itemGroup.list);
        menuGridView.setNumColumns(itemGroup.itemGroupColumns);
        menuGridView.setCircularScroll(false);
        menuGridView.setDatasource(itemNameList);

        menuGridView.setMenuClickListener(new SAMenuGridView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are resolved against mCurrentSelectedModeMapping, not the group this grid
                // was bound with. They are dropped when no group is selected, the position is past
                // that group's list, or no listener is set. The grid's selection is cleared before
                // the callback.
                if (mCurrentSelectedModeMapping != null && position < mCurrentSelectedModeMapping.list.size()) {
                    if (mMenuItemClickListener != null) {
                        menuGridView.clearSelection();
                        mMenuItemClickListener.onMenuItemClick(mCurrentSelectedModeMapping.itemGroupID, DjHelper.getNonNullAt(mCurrentSelectedModeMapping.list, position));
                    }
                }
            }
        });
    }

    /**
     * Null entries are skipped; an entry's text is added as it is, even when null.
     */
    private List<String> extractTexts(List<ModeMappingConfig.ItemEntry> modeList) {
        List<String> textList = new ArrayList<>();
        if (modeList != null && modeList.size() > 0) {
            for (ModeMappingConfig.ItemEntry modeEntry: modeList) {
                if (modeEntry == null) {
                    continue;
                }

                textList.add(modeEntry.text);
            }
        }

        return textList;
    }

    /**
     * Back navigation goes through CommandBus as a NAV_BACK UrlCommand.
     */
    protected void onBackClicked() {
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    protected int getItemGroupButtonBackgroundColorResource() {
        return AppResources.ColorRes.color_url_sa_menu_bg;
    }

    protected int getItemGroupRadioButtonViewLayoutResource() {
        return AppResources.LayoutRes.layout_url_sa_menu_itemgroup_radio_btn_view;
    }

    protected int getSAMenuViewLayoutResource() {
        return AppResources.LayoutRes.layout_url_sa_menu_view;
    }

    protected int getItemGroupButtonIndicatorColorResource() {
        return AppResources.ColorRes.color_SYM_SAPopupMenuTitleHighlight;
    }

    protected int getURLSAMenuSubViewLayoutResource() {
        return AppResources.LayoutRes.layout_url_sa_menu_sub_view;
    }

    /**
     * Callback for grid taps, given the selected group's itemGroupID and the tapped entry.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(String itemGroupId, ModeMappingConfig.ItemEntry item);
    }
}
