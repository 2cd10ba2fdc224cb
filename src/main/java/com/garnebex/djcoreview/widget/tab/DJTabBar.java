/*
 * Shows a row of selectable tabs, each a clickable child view keyed by a "mode" string that addTab
 * stores as the view's tag and maps to the tab's TextView. setTabName creates tabs either from a
 * custom item layout or as centered text views, and marks the bar as changed so that onLayout
 * later rebuilds the per-position rounded backgrounds for default items. A click runs the
 * pre-click listeners, which may veto it, then setSelectedView deselects every tab, selects one
 * and resizes texts, and the click listeners are told last. The constructor reads the styling
 * attributes, and initStyle lazily builds the border layer, divider and text color list once. When
 * bound to a ViewPager, an adapter change rebuilds the tabs from page titles using page indices as
 * modes, and a page change selects the matching tab and notifies the selected listener.
 */
package com.garnebex.djcoreview.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DimenIds;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分頁籤 按鈕集合 (上方群組)
 */
public class DJTabBar extends LinearLayout implements View.OnClickListener, ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Shared logger; it is written to only when updateTabTitle or performTabClickByName gets a
     * mode that has no tab.
     */
    protected static Logger logger = LoggerFactory.getLogger(DJTabBar.class);
    //檢視區 狀態
    protected int mTabItemLayoutID = 0; //使用XML自訂佈局
    //群組中的選項
    protected LinkedHashMap<String, TextView> mModeTextViewMap = new LinkedHashMap<>();//mode (Key) 與 TextView
    //群組中內容佈局
    protected boolean mSupportHScrollView = false;
    /**
     * Defaults to the bar itself, and every child lookup, index and add/remove goes through it, so
     * a tab's index is its child position here; release() sets it to null.
     */
    protected LinearLayout mTabItemContainerLayout = this; //預設 群組中內容佈局 內容
    /**
     * Set once in onFinishInflate, true when the XML layout already declared child views; it is
     * only reported through hasPresetTab.
     */
    protected boolean mHasPresetTab = false;//有無預設加入分頁籤(XML layout)

    //Flag: 是否依文字長度分配每個MODE的寬度
    protected boolean mEqualWidthByTextLengh = false;

    //Style
    protected boolean mResetTextSizeAfterStateChanged = true;
    /**
     * True only when XML gives an active or inactive text color; custom inflated items then get
     * mTextColorStateList, while default items get it regardless of this flag.
     */
    protected boolean mIsSetTextColor = false;

    //Style: corner, border, divider
    protected int mBackgroundCornerRadius = 0, mBackgroundBorderColor = 0, mBackgroundBorderSize = 0, mDividerColor = 0, mDividerWidth = 0, mShowDivider = 0;
    //Style: commons
    protected int mActiveTextColor = Color.WHITE, mInactiveTextColor = Color.GRAY, mDisableTextColor = Color.GRAY, mActiveTextBackgroundColor = Color.GRAY, mInactiveTextBackgroundColor = Color.GRAY, mDisableTextBackgroundColor = Color.GRAY, mActiveTextSize = 0, mInactiveTextSize = 0,
            mTabWidth = 0;

    //Layouts
    protected LayerDrawable mBackgroundDrawable = null;
    /**
     * Built once by initStyle; being non-null is what stops it from being rebuilt, so later
     * changes to mDividerColor or mDividerWidth have no effect.
     */
    protected GradientDrawable mDividerDrawable = null;
    /**
     * Built on the first initStyle call and kept afterwards, so changing the text color fields
     * later does not change existing or new tabs.
     */
    protected ColorStateList mTextColorStateList = null;

    /**
     * The pager whose adapter and page listeners this bar registered; onAdapterChanged ignores
     * callbacks from any other pager.
     */
    protected ViewPager mViewPager = null;
    /**
     * Dirty flag set by setTabName and clearTabs and cleared by updateTabBackgrounds, so the
     * drawables are rebuilt once after the tab set changes rather than on every layout pass.
     */
    protected boolean mIsTabChanged = false;

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle 預設Style
     */
    public DJTabBar(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed both to LinearLayout and as the defStyleAttr when reading the
        // DJTabBar attributes below.
        super(context, attrs, defStyle);

        //1.0 Init UI
        final TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.DJTabBar, defStyle, 0); //讀取DJTabBar內容

        // The finally block recycles the TypedArray even if a resource lookup throws.
        try {
            final Resources resources = context.getResources();
            //設定 群組中每個選項layoutID
            mTabItemLayoutID = attributes.getResourceId(Styleable.DJTabBar_tab_item_layout_id, 0);

            //每個MODE寬度是否依文字長度分配
            mEqualWidthByTextLengh = attributes.getBoolean(Styleable.DJTabBar_equal_width_by_text_length, false);

            //狀態改變後 是否為每一個item 都做縮放大小的動作
            mResetTextSizeAfterStateChanged = attributes.getBoolean(Styleable.DJTabBar_reset_text_size_after_state_change, true);

            //Layout: 圓角、邊線和分隔線
            mBackgroundCornerRadius = attributes.getDimensionPixelSize(Styleable.DJTabBar_corner_radius, resources.getDimensionPixelSize(DimenIds.dimen_tab_bar_default_corner_radius));
            // Border size in pixels; initStyle builds the border layer only when this is above 0
            // and the border color is nonzero.
            mBackgroundBorderSize = attributes.getDimensionPixelSize(Styleable.DJTabBar_border_size, resources.getDimensionPixelSize(DimenIds.dimen_tab_bar_default_border_size));
            // A color value of 0 (fully transparent) also keeps initStyle from adding the border
            // layer.
            mBackgroundBorderColor = attributes.getColor(Styleable.DJTabBar_border_color, getResources().getColor(ColorIds.color_tab_bar_default_border_color));
            mDividerColor = attributes.getColor(Styleable.DJTabBar_divider_color, resources.getColor(ColorIds.color_tab_bar_default_divider_color));
            // A width of 0 means initStyle never creates or sets a divider drawable.
            mDividerWidth = attributes.getDimensionPixelSize(Styleable.DJTabBar_divider_width, resources.getDimensionPixelSize(DimenIds.dimen_tab_bar_default_divider_width));
            // showDividers is applied only when the attribute is present; otherwise LinearLayout
            // keeps its own setting and mShowDivider stays 0.
            if (attributes.hasValue(Styleable.DJTabBar_android_showDividers)) {
                mShowDivider = attributes.getInt(Styleable.DJTabBar_android_showDividers, mShowDivider);
                setShowDividers(mShowDivider);
            }

            //單個選項Color styling
            mIsSetTextColor = (attributes.hasValue(Styleable.DJTabBar_active_text_color) || attributes.hasValue(Styleable.DJTabBar_inactive_text_color));
            // Each color falls back to a resource default when the attribute is missing, so all
            // three text colors are set even if mIsSetTextColor is false.
            mActiveTextColor = attributes.getColor(Styleable.DJTabBar_active_text_color, getResources().getColor(ColorIds.color_tab_bar_default_active_text_color));
            mInactiveTextColor = attributes.getColor(Styleable.DJTabBar_inactive_text_color, getResources().getColor(ColorIds.color_tab_bar_default_inactive_text_color));
            mDisableTextColor = attributes.getColor(Styleable.DJTabBar_disable_text_color, getResources().getColor(ColorIds.color_tab_bar_default_disable_text_color));

            //單個選項Color styling Background
            mActiveTextBackgroundColor = attributes.getColor(Styleable.DJTabBar_active_text_background_color, getResources().getColor(ColorIds.color_tab_bar_default_active_text_background_color));
            mInactiveTextBackgroundColor = attributes.getColor(Styleable.DJTabBar_inactive_text_background_color, getResources().getColor(ColorIds.color_tab_bar_default_inactive_text_background_color));
            mDisableTextBackgroundColor = attributes.getColor(Styleable.DJTabBar_disable_text_background_color, getResources().getColor(ColorIds.color_tab_bar_default_disable_text_background_color));

            //單個選項Color styling size
            mActiveTextSize = attributes.getDimensionPixelSize(Styleable.DJTabBar_active_text_size, resources.getDimensionPixelSize(DimenIds.dimen_tab_bar_default_active_text_size));
            // Pixel sizes, applied with COMPLEX_UNIT_PX in deselectAllTabs and setSelectedView
            // when mResetTextSizeAfterStateChanged is true.
            mInactiveTextSize = attributes.getDimensionPixelSize(Styleable.DJTabBar_inactive_text_size, resources.getDimensionPixelSize(DimenIds.dimen_tab_bar_default_inactive_text_size));

            //單個選項大小
            mTabWidth = attributes.getDimensionPixelSize(Styleable.DJTabBar_tab_width, 0);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public DJTabBar(Context context, AttributeSet attrs) {
        // Passing 0 as defStyle means values come only from attrs and the theme.
        this(context, attrs, 0);
    }

    /**
     * 設定TabItem Layout Id
     *
     * @param itemLayoutID LayoutID
     */
    public void setTabItemLayoutID(int itemLayoutID) {
        // Affects only tabs added afterwards; a nonzero ID also makes updateTabBackgrounds leave
        // item backgrounds alone.
        mTabItemLayoutID = itemLayoutID;
    }

    /**
     * Listeners run in insertion order; in onClick the first pre-click veto stops the rest.
     */
    protected Vector<TabClickListener> mClickListenerList = new Vector<>();

    /**
     * 新增選項事件監聽
     *
     * @param listener 監聽器
     */
    public void addTabClickListener(TabClickListener listener) {
        // contains uses equals, so a listener already registered is not added again and is called
        // once per click.
        if (mClickListenerList.contains(listener))
            return;

        mClickListenerList.add(listener);
    }

    /**
     * A single listener, replaced by the setter; it is called from setSelectedTab, which
     * onPageSelected and selectTabByName use, but not from tab clicks.
     */
    protected TabSelectedListener mSelectedListener = null;

    public void setSelectedListener(TabSelectedListener selectedListener) {
        // Passing null stops onTabSelected notifications.
        mSelectedListener = selectedListener;
    }

    /**
     * 取得 群組 內選項View
     *
     * @param viewIndex 索引
     * @return View
     */
    public View getTabView(int viewIndex) {
        // ViewGroup.getChildAt returns null for an index out of range, so -1 from indexOfTab
        // yields null here.
        return mTabItemContainerLayout.getChildAt(viewIndex);
    }

    /**
     * 取得 群組 內選項View
     *
     * @param mode Key
     * @return View
     */
    public View getTabViewByName(String mode) {
        // For a mode with no tab, indexOfTab returns -1 and this returns null.
        return getTabView(indexOfTab(mode));
    }

    /**
     * 取得 Tab 個數
     *
     * @return 個數
     */
    public int getTabCount() {
        // Counts every child of the container, including tabs declared in XML.
        return mTabItemContainerLayout.getChildCount();
    }

    /**
     * 新增 每一個Tab
     *
     * @param mode Key
     * @return [Tab項布局, Tab項內容]
     */
    protected Pair<View, TextView> addTab(String mode) {
        // Null or empty modes add nothing and return null, so setTabName skips setting text and
        // layout params.
        if (mode == null || mode.isEmpty()) {
            return null;
        }

        // Set Style
        initStyle();

        //1.0 檢視區
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView textView = null;
        View item = null;

        // Inflating with the container as parent but attachToRoot false gives the item layout
        // params from its root element without adding it yet; those params are reused below.
        if (mTabItemLayoutID > 0) {
            item = inflater.inflate(mTabItemLayoutID, mTabItemContainerLayout, false); //建立布局

            // Finds the text view in order: the item itself when it is an XButton or TextView, the
            // first child of a BadgeButton with both badges hidden, or the first direct TextView
            // child of another ViewGroup; deeper children are not searched, so textView can stay
            // null.
            if (item instanceof XButton) {
                textView = (XButton) item;
            } else if (item instanceof BadgeButton) {
                ((BadgeButton) item).getBottomBadge().setVisibility(View.GONE); //移除badget
                ((BadgeButton) item).getTopBadge().setVisibility(View.GONE); //移除badget
                textView = (XButton) ((BadgeButton) item).getChildAt(0); //初始化Button
            } else if (item instanceof TextView) {
                textView = (TextView) item;
            } else if (item instanceof ViewGroup) {
                final ViewGroup itemViewGroup = (ViewGroup) item;
                for (int i = 0; i < itemViewGroup.getChildCount(); i++) {
                    final View childItem = itemViewGroup.getChildAt(i);
                    if (childItem instanceof TextView) {
                        textView = (TextView) childItem;
                        break;
                    }
                }
            }

            // Custom items keep the text colors from their own layout unless the active or
            // inactive color attribute was given.
            if (mIsSetTextColor) {
                if (item != null && textView != null) {
                    textView.setTextColor(mTextColorStateList);
                }
            }
        } else {
            // Default item: a ShadowTextView centered and colored by mTextColorStateList, serving
            // as both the clickable item and its text view.
            item = new ShadowTextView(getContext());
            ((TextView) item).setGravity(Gravity.CENTER);
            ((TextView) item).setTextColor(mTextColorStateList);
            textView = (TextView) item;
        }

        //2.1 設定TAG TEXT
        item.setTag(mode);
        //2.2 設定LISTENER
        item.setOnClickListener(this);

        // 新增子項目
        LinearLayout.LayoutParams params;
        // Custom items use the params from inflation; default items get a fixed mTabWidth or
        // wrap_content when scrolling is enabled, else width 0 with weight 1 so the bar's width is
        // split equally, e.g. four tabs in a 400px bar get about 100px each.
        if (mTabItemLayoutID > 0) {
            params = (LayoutParams) item.getLayoutParams();
        } else {
            if (mSupportHScrollView) {
                if (mTabWidth > 0) {
                    params = new LinearLayout.LayoutParams(mTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            } else {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
            }
        }
        // Tabs are appended, so insertion order equals child index and the values indexOfTab
        // returns.
        mTabItemContainerLayout.addView(item, params);

        //3.0 放置至LIST
        mModeTextViewMap.put(mode, textView);
        // The item's tag now holds the mode used by onClick, indexOfTab and setSelectedView;
        // re-adding an existing mode adds another view and replaces that mode's map entry, and the
        // TextView part may be null for a custom layout without a TextView.
        return new Pair<>(item, textView);
    }

    /**
     * 更新背景
     */
    private void updateTabBackgrounds() {
        // 初始化Style
        initStyle();
        // Counts the bar's own children and assigns backgrounds to them by position.
        final int count = getChildCount();
        // An empty bar returns before the dirty flag is read, so the flag stays set until tabs
        // exist.
        if (count == 0) { //無選項
            return;
        }

        //item為自訂，則父layout不需設定 相關背景
        if (mTabItemLayoutID != 0) {
            // Custom items keep their own backgrounds; this return also leaves mIsTabChanged set.
            return; //item為自訂，則父layout不需設定 相關背景
        }
        // onLayout calls this on every pass, so this check limits drawable rebuilding to passes
        // after a tab change.
        if (!mIsTabChanged) {
            return;
        }
        // Cleared before assigning so the layout passes caused by new backgrounds skip the
        // rebuild.
        mIsTabChanged = false;
        // A single tab is rounded on all corners; otherwise the first tab gets the left corners,
        // the last gets the right corners and the rest are square, e.g. three tabs get left,
        // square, right.
        switch (count) {
            case 1: //1個選項
                ViewUtils.setBackground(getChildAt(0), createRoundedStateDrawable());
                break;
            case 2: //2個選項時
                ViewUtils.setBackground(getChildAt(0), createLeftRoundedDrawable());
                ViewUtils.setBackground(getChildAt(1), createRightRoundedDrawable());
            default: //預設2個以上
                ViewUtils.setBackground(getChildAt(0), createLeftRoundedDrawable());
                // Covers indices 1 to count-2 and is empty when there are two tabs.
                for (int i = 1; i < count - 1; i++) {
                    final View view = getChildAt(i);
                    ViewUtils.setBackground(view, createStateDrawable());
                }
                ViewUtils.setBackground(getChildAt(count - 1), createRightRoundedDrawable());
                break;
        }
    }

    /**
     * Init Style
     */
    protected void initStyle() {
        // 設定選項背景
        if (mBackgroundDrawable == null && mBackgroundBorderSize > 0 && mBackgroundBorderColor != 0) {
            // Built once when a border is configured; an existing background is kept as the bottom
            // layer and the stroke with transparent fill is drawn over it, so the original
            // background still shows.
            final Drawable originalBackground = getBackground();
            // One layer when the view has no background, two when it has one.
            final int len = originalBackground == null ? 1 : 2;
            final Drawable[] layers = new Drawable[len];
            if (len == 2) {
                layers[0] = originalBackground;
            }
            final GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setStroke(mBackgroundBorderSize, mBackgroundBorderColor);
            borderDrawable.setColor(Color.TRANSPARENT);
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            if (len == 2) {
                layers[1] = borderDrawable;
            } else {
                layers[0] = borderDrawable;
            }
            // Uses the same radius as the end tab backgrounds so the border follows their rounded
            // corners.
            borderDrawable.setCornerRadius(mBackgroundCornerRadius);
            mBackgroundDrawable = new LayerDrawable(layers);
            // Replaces the bar's background; because mBackgroundDrawable is now non-null, later
            // calls do not wrap it again.
            ViewUtils.setBackground(this, mBackgroundDrawable);
        }

        //帶入分隔線
        if (mDividerDrawable == null && mDividerWidth > 0) {
            mDividerDrawable = new GradientDrawable();
            mDividerDrawable.setColor(mDividerColor);
            mDividerDrawable.setShape(GradientDrawable.RECTANGLE);
            // In a horizontal LinearLayout, the divider's intrinsic width sets the gap drawn
            // between children.
            mDividerDrawable.setSize(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            setDividerDrawable(mDividerDrawable);
        }

        //文字色
        if (mTextColorStateList == null) {
            // ColorStateList picks the first entry whose states match, so a tab both selected and
            // disabled shows the active color, and the empty state set must stay last as the
            // catch-all.
            int[] colors = new int[] { //欲套用的顏色
                    mActiveTextColor,
                    mDisableTextColor,
                    mInactiveTextColor
            };
            // A negative attribute means that state is absent, so the second entry matches
            // disabled views.
            int[][] state = new int[][] { //對應的狀態
                    new int[] { android.R.attr.state_selected },
                    new int[] { -android.R.attr.state_enabled },
                    new int[] { }
            };
            mTextColorStateList = new ColorStateList(state, colors);
        }
    }

    /**
     * 背景顏色配置 (圓角)
     */
    protected Drawable createRoundedStateDrawable() {
        // Builds a fully rounded background from three rectangles sharing mBackgroundCornerRadius,
        // with colors for selected, default and disabled states; each call creates new drawables
        // so no two tabs share an instance and its state.
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mActiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(mBackgroundCornerRadius);
        drawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mInactiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(mBackgroundCornerRadius);
        drawable.addState(new int[] { }, gradientDrawable);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mDisableTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(mBackgroundCornerRadius);
        drawable.addState(new int[] { -android.R.attr.state_enabled }, gradientDrawable);
        return drawable;
    }

    /**
     * 直角
     *
     * @return Drawable
     */
    protected Drawable createStateDrawable() {
        // Same three state colors as the rounded versions but with square corners, for tabs
        // between the two ends.
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mActiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        drawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mInactiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        drawable.addState(new int[] { }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mDisableTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        drawable.addState(new int[] { -android.R.attr.state_enabled }, gradientDrawable);
        return drawable;
    }

    /**
     * 左圓角
     */
    protected Drawable createLeftRoundedDrawable() {
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so this rounds only the left side, e.g. radius 12 gives
        // {12,12,0,0,0,0,12,12}.
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mActiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The same radius array is repeated for each of the three state drawables.
        gradientDrawable.setCornerRadii(new float[] {
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0,
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius
        });
        drawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mInactiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] {
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0,
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius
        });
        drawable.addState(new int[] { }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mDisableTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] {
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0,
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius
        });
        drawable.addState(new int[] { -android.R.attr.state_enabled }, gradientDrawable);
        return drawable;
    }

    /**
     * 右圓角
     *
     * @return Drawable
     */
    protected Drawable createRightRoundedDrawable() {
        // Mirror of the left version: only the top-right and bottom-right pairs get the radius,
        // for the last tab.
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mActiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // With radius 12 this gives {0,0,12,12,12,12,0,0}.
        gradientDrawable.setCornerRadii(new float[] {
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0
        });
        drawable.addState(new int[] { android.R.attr.state_selected }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mInactiveTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] {
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0
        });
        drawable.addState(new int[] { }, gradientDrawable);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mDisableTextBackgroundColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] {
                0,
                0,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                mBackgroundCornerRadius,
                0,
                0
        });
        drawable.addState(new int[] { -android.R.attr.state_enabled }, gradientDrawable);
        return drawable;
    }

    /**
     * 新增選項Item 並設定顯示名稱
     *
     * @param mode Key
     * @param name 顯示
     */
    public void setTabName(String mode, String name) {
        // Adds a new tab for any non-empty mode, even one already present; use updateTabTitle to
        // rename an existing tab.
        final Pair<View, TextView> pair = addTab(mode);
        // A null name leaves the text and layout params as addTab set them, but the tab still
        // counts as added.
        if (pair != null && name != null) {
            if (pair.second != null) {
                pair.second.setText(name);
            }
            if (pair.first == null) {
                return;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pair.first.getLayoutParams();
            // An empty name collapses the tab to zero width and zero weight, so it takes no space
            // in the row.
            if (name.isEmpty()) {
                params.width = 0;
                params.weight = 0;
            } else {
                //依文字長度分配寬度
                if (mEqualWidthByTextLengh) {
                    params.width = 0;
                    params.weight = name.length() + 2;
                    pair.first.setLayoutParams(params);
                }
            }
            // Writing the params back makes the container lay out the tab again with the new width
            // and weight.
            pair.first.setLayoutParams(params);
        }

        // Set even when addTab rejected the mode, so the next layout pass refreshes the
        // backgrounds.
        mIsTabChanged = true;
    }

    /**
     * 設定 TAB Title
     *
     * @param mode Key
     * @param name 顯示名稱
     */
    public void updateTabTitle(String mode, String name) {
        // Only changes the text of an existing tab; it adds no tab and does not recompute width
        // weights.
        final TextView button = mModeTextViewMap.get(mode);
        if (button != null) {
            button.setText(name);
        } else {
            // Unknown modes are logged instead of creating a tab.
            logger.error("{} changeTabName fail", mode);
        }
    }

    /**
     * 設定選項Item 點選事件
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // The tag holds the mode for tabs made by addTab; XML tabs get this listener in
        // onFinishInflate and are read with whatever String tag they carry.
        final String mode = (String) view.getTag(); //MODE
        if (mClickListenerList.size() > 0) {
            // The index is computed once and passed to every pre-click listener.
            final int tabIndex = indexOfTab(mode); //索引
            for (TabClickListener listener : mClickListenerList) {
                // The first listener returning true ends the click: no selection, no further
                // pre-click calls and no onTabBarItemClick.
                if (listener.onPreTabBarItemClick(tabIndex, mode, view)) {
                    return;
                }
            }
        }

        //選項被點選
        dispatchTabClick(mode, view);
    }

    /**
     * 選項點選
     *
     * @param mode MODE
     * @param view View
     */
    protected void dispatchTabClick(String mode, View view) {
        // Selection is applied before notifying, so listeners see the clicked view already
        // selected; mSelectedListener is not called on this path.
        setSelectedView(view);
        if (mClickListenerList.size() > 0) {
            // The index is looked up again after selection and passed to each click listener in
            // order.
            final int tabIndex = indexOfTab(mode); //索引
            for (TabClickListener listener : mClickListenerList) {
                listener.onTabBarItemClick(tabIndex, mode, view);
            }
        }
    }

    /**
     * 所有選項都設定取消
     */
    protected void deselectAllTabs() {
        // 取消選項群組內 所有選取
        for (int i = 0; i < mTabItemContainerLayout.getChildCount(); i++) {
            // Clears the selected state on every child, including children that have no map entry.
            final View child = mTabItemContainerLayout.getChildAt(i);
            child.setSelected(false);
        }

        // 重設文字大小
        for (TextView modeText : mModeTextViewMap.values()) {
            // When the flag is true, every mapped text view goes back to the inactive pixel size;
            // when it is false, sizes stay as last set.
            if (mResetTextSizeAfterStateChanged) {
                modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInactiveTextSize); //單位PX
            }
        }
    }

    /**
     * 設定第幾個選項被選取
     *
     * @param tabIndex 選項
     */
    public void selectTabAt(int tabIndex) {
        // An out-of-range index gives a null view, which deselects all tabs and selects none; no
        // listener is notified.
        setSelectedView(getTabView(tabIndex));
    }

    /**
     * 設定目前View為被選取
     *
     * @param view View
     */
    public void setSelectedView(View view) {
        //1.0 取消其他選項
        deselectAllTabs();

        //2.0 設定被選取
        if (view == null) {
            // With a null view, all tabs stay deselected.
            return;
        }
        view.setSelected(true); //設定選取

        //2.1 根據MODE取得TextView
        final Object tagValue = view.getTag();
        // Views without a String tag only get the selected state; their text size is left
        // unchanged.
        if (tagValue instanceof String) {
            final TextView text = mModeTextViewMap.get(tagValue);
            if (text != null) {
                if (mResetTextSizeAfterStateChanged) {
                    // Only the selected tab gets the active size; the others were reset in
                    // deselectAllTabs.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActiveTextSize); //被選取字體大小
                }
            }
        }
    }

    /**
     * 是否預設支援捲軸 (預設平均分配)
     *
     * @param supportH 支援HScrollView
     */
    public void setSupportHScrollView(boolean supportH) {
        // Affects only default tabs added later by addTab; existing tabs keep their layout params.
        mSupportHScrollView = supportH;
    }

    /**
     * 初始化完成
     */
    @Override
    protected void onFinishInflate() {
        // Runs after XML children are inflated, so the container already holds any preset tabs.
        super.onFinishInflate();
        if (mTabItemContainerLayout != null) {
            // Records whether XML declared tabs, and the loop sends their clicks through onClick
            // like tabs made by addTab.
            mHasPresetTab = mTabItemContainerLayout.getChildCount() > 0;
            for (int i = 0; i < mTabItemContainerLayout.getChildCount(); i++) {
                final View tabItem = mTabItemContainerLayout.getChildAt(i);
                tabItem.setOnClickListener(this);
            }
        }
    }

    /**
     * 清除全部選項內容
     */
    public void clearTabs() {
        if (mTabItemContainerLayout != null) {
            // Removes the tab views but keeps mModeTextViewMap and the listeners; adding the same
            // mode again replaces its map entry.
            mTabItemContainerLayout.removeAllViews();
        }

        // Marks the bar changed so backgrounds are rebuilt after new tabs are added and laid out.
        mIsTabChanged = true; //更新
    }

    /**
     * 取得選項索引
     *
     * @param mode MODE
     * @return 索引
     */
    public int indexOfTab(String mode) {
        // Linear scan in child order comparing each tag with the mode, so the first match wins and
        // -1 means not found, e.g. modes "0","1","2" give indexOfTab("2") = 2.
        for (int i = 0; i < mTabItemContainerLayout.getChildCount(); i++) {
            final String itemTagText = (String) mTabItemContainerLayout.getChildAt(i).getTag();
            if (mode.equals(itemTagText)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 是否有預設tab
     *
     * @return 狀態
     */
    public boolean hasPresetTab() {
        // Reflects the state at onFinishInflate, not tabs added later.
        return mHasPresetTab;
    }

    /**
     * 設定第幾個被選取
     *
     * @param tabIndex 索引
     */
    public void setSelectedTab(int tabIndex) {
        //1.0 選項內容
        final View view = mTabItemContainerLayout.getChildAt(tabIndex);
        //2.0 設定 被選取
        setSelectedView(view);
        //3.0 選取監聽者
        if (mSelectedListener != null && view != null) {
            // The selected listener is told only when a view exists at the index; unlike a click,
            // pre-click and click listeners are not involved.
            mSelectedListener.onTabSelected(tabIndex, (String) view.getTag(), view);
        }
    }

    /**
     * 依MODE設定被選取
     *
     * @param mode MODE
     */
    public void selectTabByName(String mode) {
        // An unknown mode gives -1, which deselects all tabs and notifies nobody.
        final int tabIndex = indexOfTab(mode); //取得選項
        setSelectedTab(tabIndex);
    }

    /**
     * 點選事件
     *
     * @param mode MODE
     */
    public void performTabClickByName(String mode) {
        // Goes through onClick, so pre-click vetoes and click listeners apply, unlike
        // selectTabByName.
        final View view = getTabViewByName(mode);
        if (view != null) {
            onClick(view);
        } else {
            logger.error("performClick {} null", mode);
        }
    }

    /**
     * 釋放資源
     */
    public void release() {
        // Drops listeners and the mode map before the views so no callback runs for views being
        // released.
        mClickListenerList.clear();
        mModeTextViewMap.clear();

        if (mTabItemContainerLayout != null) {
            for (int i = 0; i < mTabItemContainerLayout.getChildCount(); i++) {
                // Each child is passed to ViewUtils.releaseView before all children are removed.
                ViewUtils.releaseView(mTabItemContainerLayout.getChildAt(i));
            }
            mTabItemContainerLayout.removeAllViews();
            // Methods such as getTabCount and indexOfTab read the container, so release should be
            // the last call on this bar.
            mTabItemContainerLayout = null;
        }
    }

    /**
     * 設定ViewPager與之關聯
     *
     * @param viewPager ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager first so it no longer drives this bar.
        if (mViewPager != null) {
            mViewPager.removeOnAdapterChangeListener(this);
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        // Passing null only detaches; tabs are built in onAdapterChanged when the pager sets or
        // replaces its adapter.
        if (mViewPager != null) {
            mViewPager.addOnAdapterChangeListener(this);
            mViewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * ViewPager 區->Adapter改變
     *
     * @param viewPager  ViewPager
     * @param oldAdapter PagerAdapter
     * @param newAdapter PagerAdapter
     */
    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // Ignores callbacks from any pager other than the one bound by setViewPager.
        if (mViewPager != viewPager) {
            return;
        }
        // Old tabs are removed even when the new adapter is null, leaving an empty bar.
        clearTabs();
        if (newAdapter == null) {
            return;
        }
        // Each page index becomes the mode and a null title becomes "", which collapses that tab,
        // e.g. titles "A", null, "C" give modes "0","1","2" with tab "1" at zero width.
        final int count = newAdapter.getCount();
        CharSequence title;
        for (int i = 0; i < count; i++) {
            title = newAdapter.getPageTitle(i);
            setTabName(Integer.toString(i), title == null ? "" : title.toString());
        }
        // Refreshes backgrounds now instead of waiting for the next layout pass.
        updateTabBackgrounds();
    }

    /**
     * Scroll progress is not used; only the final page selection moves the tab.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Not Use
    }

    /**
     * 頁面改變時選取對應選項
     *
     * @param position 索引
     */
    @Override
    public void onPageSelected(int position) {
        // Selects the tab at the pager's current item and notifies mSelectedListener; click
        // listeners are not called.
        setSelectedTab(mViewPager.getCurrentItem());
    }

    /**
     * Scroll state changes are not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        //Not Use
    }

    /**
     * 監聽選項被點選
     */
    public interface TabClickListener {
        /**
         * 點選 MODE 監聽方法
         *
         * @param tabIndex 選項索引
         * @param mode     Key
         * @param itemView 選項View
         */
        void onTabBarItemClick(int tabIndex, String mode, View itemView);

        /**
         * 點選 MODE 監聽方法 (執行前)
         *
         * @param tabIndex 選項索引
         * @param mode     Key
         * @param itemView 選項View
         * @return True代表攔截，不再執行選取及 onTabBarItemClick
         */
        boolean onPreTabBarItemClick(int tabIndex, String mode, View itemView);
    }

    /**
     * Runs after children are positioned each layout pass; the dirty flag inside keeps most passes
     * from rebuilding drawables.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out first so the backgrounds apply to the current set of children.
        super.onLayout(changed, l, t, r, b);
        updateTabBackgrounds();
    }

    /**
     * 當選項改變時
     */
    public interface TabSelectedListener {
        /**
         * 當選項改變時
         *
         * @param tabIndex 選項索引
         * @param mode     Key
         * @param itemView 選項View
         */
        void onTabSelected(int tabIndex, String mode, View itemView);
    }
}
