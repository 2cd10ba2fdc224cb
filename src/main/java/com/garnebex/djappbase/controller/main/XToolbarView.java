/*
 * Builds a toolbar that inflates its layout into itself, then turns a list of Item entries into
 * equal-width buttons in the right container, each tagged with its item id. Clicks on those
 * buttons come back to onClick, which looks up the item's id and url, asks the OnItemClickListener
 * which view to mark selected, and moves the selection there. mItemList is shared by setItems,
 * getButtonByID and onClick, so setItems has to run before the other two. clear empties the
 * caller's list and drops the containers, so the view should not be used after it.
 */
package com.garnebex.djappbase.controller.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djcoreview.widget.button.XIconButton;

import java.util.List;

public class XToolbarView extends LinearLayout implements View.OnClickListener {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /** tab click event */
    protected OnItemClickListener mOnClickListener;
    protected OnMeasureListener mOnMeasureListener;
    /**
     * Asked once per item during populateItems; returning true skips the default button for that
     * item.
     */
    protected OnCreateItemListener mOnCreateItemListener;

    /**
     * This is the same list object passed to setItems, not a copy, so clear empties the caller's
     * list too.
     */
    protected List<XToolbarView.Item> mItemList;
    /** tab icon text style instance */
    protected TextStyle mFont;

    /**
     * Receives the view given to setAppStatusItem.
     */
    protected LinearLayout mLeftLayout;
    /**
     * Holds the item buttons and any views from addItemView; getItemContainer returns it.
     */
    protected LinearLayout mRightLayout;
    /** 最外層的layout */
    protected LinearLayout mRootView;
    /** 作為toolbar左上水平線的LinearLayout */
    protected LinearLayout mLine1;
    /** 作為toolbar左下水平線的LinearLayout */
    protected LinearLayout mLine2;

    /**
     * Inflating with this view as root and attach set returns the root, so this field refers to
     * this view itself.
     */
    protected ViewGroup mContentView;
    protected View mAppStatusItem;
    /**
     * last selected item
     */
    protected View mLastSelectedView = null;

    //需要有Attributes參數的constructor
    public XToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation runs during construction, so the container fields are set before any other
        // method runs, as long as the inflater service is available.
        setContentView(R.layout.layout_widget_xtoolbarview);
    }

    protected void setContentView(int resId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, every view field stays null.
        if (inflater != null) {
            mContentView = (ViewGroup) inflater.inflate(resId, this);
            mRootView = (LinearLayout) mContentView.findViewById
                    (R.id.id_widget_xtoolbar_relativelayout);
            mLine1 = (LinearLayout) mContentView.findViewById
                    (R.id.id_widget_xtoolbar_line1);
            mLine2 = (LinearLayout) mContentView.findViewById
                    (R.id.id_widget_xtoolbar_line2);
            mLeftLayout = (LinearLayout) mContentView.findViewById
                    (R.id.id_widget_xtoolbar_left_linearlayout);
            mRightLayout = (LinearLayout) mContentView.findViewById
                    (R.id.id_widget_xtoolbar_right_linearlayout);
            mLine1.setBackgroundColor(ViewUtils.getColor(getContext(), R.color.color_xtoolbarview_line1_background));
            mLine2.setBackgroundColor(ViewUtils.getColor(getContext(), R.color.color_xtoolbarview_line2_background));
        }
    }

    /**
     * Get the XToolbarView items
     *
     * @return 取得Item物件資料集合
     */
    public List<Item> getItems() {
        return mItemList;
    }

    public void setItems(List<Item> itemList) {
        // The list is stored before populating so onClick and getButtonByID can look items up;
        // populateItems only appends, so calling setItems again adds buttons after the existing
        // ones.
        mItemList = itemList;
        populateItems(itemList);
    }

    /**
     * 設定系統連線狀態Item
     */
    public void setAppStatusItem(View appStatusView) {
        // Null is ignored. Each call appends another view to the left container, and
        // mAppStatusItem points at the latest one.
        if (appStatusView != null) {
            mAppStatusItem = appStatusView;
            // The width equals the toolbar height dimension, so the status view is as wide as the
            // bar is tall; its height fills the parent.
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_main_toolbar_height);
            mLeftLayout.addView(appStatusView, new LayoutParams(height, LayoutParams.MATCH_PARENT));
        }
    }

    public void setAppStatusItemVisibility(int visibility) {
        if (mAppStatusItem != null) {
            mAppStatusItem.setVisibility(visibility);
        }
    }

    public LinearLayout getItemContainer() {
        return mRightLayout;
    }

    /**
     * populate tab items
     * <p>
     * 依據传入的 {@link Item} 集合，創建每个 Item 的按鈕物件放入 mRightLayout
     * </p>
     */
    private void populateItems(List<XToolbarView.Item> itemList) {
        if (itemList == null) return;
        for (int i = 0; i < itemList.size(); i++) {
            Item member = itemList.get(i);
            // position comes from the list index even for items the create listener skips, so
            // positions follow the list, not the child order in mRightLayout.
            member.position = i;

            if (mOnCreateItemListener != null) {
                if (mOnCreateItemListener.onCreateItem(member.id)) {
                    continue;
                }
            }
            // The name match ignores case; a null, empty or any other className yields a plain
            // XIconButton.
            if (member.className != null && member.className.equalsIgnoreCase("BadgeButton")) {
                BadgeButton btnIcon = new BadgeButton(getContext());
                // The wrapper and its inner icon button share the item id as tag, but only the
                // wrapper gets the click listener, so onClick reads the wrapper's tag.
                btnIcon.setTag(member.id);
                btnIcon.getBottomBadge().setVisibility(GONE);
                btnIcon.getTopBadge().setVisibility(GONE);

                XIconButton xIconBtn = new XIconButton(getContext());
                xIconBtn.setShowSubText(true);
                xIconBtn.setLineNum(3f);
                xIconBtn.setText(member.name);
                xIconBtn.setIcon(member.iconID);
                xIconBtn.setTag(btnIcon.getTag());
                xIconBtn.setIconResource(R.drawable.bg_icontext_button_actiondown, true);
                xIconBtn.setTextColor(member.textColorKey);
                xIconBtn.setColorFilter(ViewUtils.getColor(getContext(), R.color.color_main_toolbar_btn));
                btnIcon.setOnClickListener(this);
                RelativeLayout.LayoutParams attachRelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                attachRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                btnIcon.attachContent(xIconBtn, attachRelLayoutParams);
                // Zero width with weight 1 makes all default items share the container width
                // equally.
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                mRightLayout.addView(btnIcon, layoutParams);
            } else {
                XIconButton xIconBtn = new XIconButton(getContext(), null, 0);
                xIconBtn.setTag(member.id);
                xIconBtn.setShowSubText(true);
                xIconBtn.setIcon(member.iconID);
                xIconBtn.setText(member.name);
                xIconBtn.setIconResource(R.drawable.bg_icontext_button_actiondown, true);
                xIconBtn.setOnClickListener(this);
                xIconBtn.setTextColor(member.textColorKey);
                xIconBtn.setColorFilter(ViewUtils.getColor(getContext(), R.color.color_main_toolbar_btn));
                mRightLayout.addView(xIconBtn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
    }

    /**
     * 透過ID取出指定的按鈕
     */
    public BadgeButton getButtonByID(String pageID) {
        // find view
        BadgeButton result = null;
        // Every matching item is checked, so the last match wins; a plain XIconButton yields null.
        for (Item member : mItemList) {
            // The match ignores case, but the lookup below uses the item's own id. A null pageID
            // matches nothing and gives null.
            if (member.id.equalsIgnoreCase(pageID)) {
                // findViewWithTag checks a group before its children, so for a badge item it
                // returns the BadgeButton wrapper rather than the inner icon button with the same
                // tag.
                View found = mRightLayout.findViewWithTag(member.id);
                result = found instanceof BadgeButton ? (BadgeButton) found : null;
            }
        }
        return result;
    }

    // ------------------------------------------------
    // inner class
    // ------------------------------------------------

    /**
     * TabItem
     */
    protected static class ItemBase {
        public int position;
    }

    public static class Item extends ItemBase {
        /**
         * Serves as the button tag and as the key used by onClick, getButtonByID and selectItem.
         */
        public String id = "";
        public String icon = "";
        public int iconID = 0;
        public int iconID_ON = 0;
        public String name = "";
        /**
         * Passed to the click listener as the tab url.
         */
        public String url = "";
        // class name
        public String className = "";
        /** 文字顏色鍵值 */
        public int textColorKey = 0;
        /** ON狀態下文字的顏色鍵值 */
        public int textColorKey_ON = 0;

        public Item() {
        }

        public Item(String id) {
            this.id = id;
        }
    }

    public void setOnXToolbarViewItemClick(OnItemClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnXToolbarViewMeasure(OnMeasureListener listener) {
        this.mOnMeasureListener = listener;
    }

    public void setOnXToolbarViewCreateItem(OnCreateItemListener listener) {
        // Only consulted while populating, so it must be set before setItems to affect the buttons
        // created.
        this.mOnCreateItemListener = listener;
    }

    @Override
    public void onClick(View v) {
        // get selected tag
        String pageID = "", pageURL = "";
        // The tag is cast to String. A view from addItemView with no tag gives null, which matches
        // no item, so the listener gets an empty id and url.
        String tag = (String) v.getTag();

        // find view
        for (Item member : mItemList) {
            // This match is case-sensitive, unlike getButtonByID; with duplicate ids the last
            // matching item wins.
            if (member.id.equals(tag)) {
                pageURL = member.url;
                pageID = member.id;
            }
        }

        if (mOnClickListener != null) {
            // The listener's return value becomes the new selection; if it returns null, every
            // child is deselected and nothing is selected. Without a listener the selection does
            // not change.
            mLastSelectedView = mOnClickListener.onItemClick(v, pageID, pageURL, mLastSelectedView);
            // set selected
            this.deselectAll();
            setViewSelected(mLastSelectedView, true);
        }
    }

    public void clear() {
        mOnClickListener = null;
        if (mItemList != null) {
            mItemList.clear();
        }
        if (mRightLayout != null) {
            mRightLayout.removeAllViews();
        }
        // mLeftLayout and mAppStatusItem keep their references. After this, mRightLayout and the
        // lines are null, so addItemView, deselectAll, selectItem and setLinesVisible must not be
        // called.
        mContentView = null;
        mLine1 = null;
        mLine2 = null;
        mRightLayout = null;
        mRootView = null;
        this.removeAllViews();
    }

    public void addItemView(View itemView, float weight) {
        // Clicks go through onClick, which needs the tag to be a String or null. The weight is
        // relative to the weight 1 of default items; weight 2 takes twice an item's width.
        itemView.setOnClickListener(this);
        mRightLayout.addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
    }

    /** 設定XToolbarView 的上下水平細線顯示與否 */
    public void setLinesVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden lines take no space.
        int newVis = visible ? View.VISIBLE : View.GONE;
        mLine1.setVisibility(newVis);
        mLine2.setVisibility(newVis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the listener can read the measured size; it fires on
        // every measure pass, which may happen more than once per layout.
        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasured();
        }
    }

    /**
     * deselect all
     */
    protected void deselectAll() {
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            // A plain view added through addItemView is deselected itself rather than through
            // its children.
            setViewSelected(mRightLayout.getChildAt(i), false);
        }
    }

    /**
     * set view selected
     *
     * @param selected selected
     */
    protected void setViewSelected(View view, boolean selected) {
        // A group is not marked itself; only its direct children are, one level deep. For a badge
        // item the selection therefore lands on the wrapper's children, not on the wrapper.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setSelected(selected);
            }
        } else if (view != null) {
            view.setSelected(selected);
        }
    }

    protected void setChildrenSelected(ViewGroup viewGroup, boolean selected) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setSelected(selected);
        }
    }

    /**
     * Select item with the specified id.
     *
     * @param id the id of the item to select
     */
    public void selectItem(String id) {
        // Unlike onClick, this does not call the click listener. id must not be null, and each
        // child tag must be a String or null because of the cast.
        deselectAll();
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            View v = mRightLayout.getChildAt(i);
            if (id.equals((String) v.getTag())) {
                setViewSelected(v, true);
                mLastSelectedView = v;
                // Only the first child with that tag is selected. If none matches, everything
                // stays deselected and mLastSelectedView keeps its old value.
                break;
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Returns the view to mark selected; lastSelected is the view that was selected before
         * this click.
         */
        public View onItemClick(View view, String tabID, String tabURL, View lastSelected);
    }

    public interface OnMeasureListener {
        public void onMeasured();

    }

    public interface OnCreateItemListener {
        /**
         * Returns true to stop the toolbar from building the default button for pageID.
         */
        public boolean onCreateItem(String pageID);

    }
}
