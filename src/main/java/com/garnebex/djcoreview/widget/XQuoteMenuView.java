/*
 * Popup menu of icon buttons for quote actions. The constructor inflates a layout that holds a
 * dock and a loading view. setQuotePopupItems rebuilds the dock with one button per QuoteItem.
 * Each button keeps its item as its tag and is indexed by the item's tag string. Clicks on any
 * button are routed through this view to the registered listener, which gets the tagged item.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XIconButton;

import java.util.HashMap;
import java.util.List;

public class XQuoteMenuView extends RelativeLayout implements View.OnClickListener
{
    public interface OnQuoteItemClickListener
    {
        void onQuoteItemClick(QuoteItem item);
    }

    /**
     * Data for one menu button; tag is the key in the child map and is matched against "buy" and
     * "sell".
     */
    public static class QuoteItem
    {
        public int id;
        public int selectedIndex;
        public String tag;
        public String name;
        public int icon;
    }

    /**
     * One theme instance, shared by all menus and used for the button font.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int ID_QUOTE_ITEM_DOCK = ResourceIds.IdRes.id_widget_quote_popupview;
    protected static final int LAYOUT_XQUOTE_MENUVIEW = ResourceIds.LayoutIds.layout_widget_quote_menuview;
    protected static final int TAG_SYMOL = ResourceIds.StringResources.string_widget_xquote_menu_tag_symbol;
    protected static final int TAG_TA = ResourceIds.StringResources.string_widget_xquote_menu_tag_ta;
    protected static final int TAG_BUY = ResourceIds.StringResources.string_widget_xquote_menu_tag_buy;
    protected static final int TAG_SELL = ResourceIds.StringResources.string_widget_xquote_menu_tag_sell;
    protected static final int TAG_ADD_PORTFOLIO = ResourceIds.StringResources.string_widget_xquote_menu_tag_addPortfolio;

    protected LinearLayout mRootView;
    protected OnQuoteItemClickListener mItemClickListener;
    protected View mLoadingView;
    protected HashMap<String, XIconButton> mChildViewMap;

    /**
     * Inflation runs before the map is created; if no inflater is available, mRootView and
     * mLoadingView stay null.
     */
    public XQuoteMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(LAYOUT_XQUOTE_MENUVIEW);
        mChildViewMap = new HashMap<String, XIconButton>();
    }

    public void setOnQuotePopupItemClickListener(OnQuoteItemClickListener l ) {
        this.mItemClickListener = l;
    }

    private void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(layoutResID, this);

            mRootView = (LinearLayout)findViewById(ID_QUOTE_ITEM_DOCK);
            mLoadingView = findViewById(ResourceIds.IdRes.id_quote_popupview_loading);
        }
    }

    /**
     * Clears the old buttons and map before adding new ones. A null list leaves an empty dock. If
     * two items share a tag, the map keeps the last button, but both stay in the dock.
     */
    public void setQuotePopupItems(List<QuoteItem> infos) {
        mRootView.removeAllViews();
        mChildViewMap.clear();
        if (infos != null) {
            for (QuoteItem info : infos) {
                XIconButton itemBtn = new XIconButton(getContext());
                itemBtn.setTag(info);
                itemBtn.setShowSubText(true);
                itemBtn.setText(info.name);
                itemBtn.setIcon(info.icon);
                itemBtn.setOnClickListener(this);
                itemBtn.setUIFont(mUITheme.getFont(0));
                itemBtn.setLineNum(2.0f);
                mChildViewMap.put(info.tag, itemBtn);
                // Every button has the same weight, so each gets an equal share of the dock.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.1f);
                // Side margins are 10 dp (26 px at density 2.625). The bottom margin is a raw 5
                // px.
                params.setMargins(dpToPx(10), 0, dpToPx(10), 5);
                mRootView.addView(itemBtn, params);
            }
        }

        mRootView.invalidate();
    }

    public void setMenuWidth(int w) {
        // Changes the existing params in place without requesting layout, so the width applies on
        // the next layout pass.
        if (mRootView != null)
            mRootView.getLayoutParams().width = w;
    }

    /**
     * Walks the dock's children rather than the map, so every button whose item tag is "buy" or
     * "sell" is changed, including duplicates.
     */
    public void setTradeButtonVisibility(int visibility) {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View v = mRootView.getChildAt(i);
            QuoteItem item = (QuoteItem) v.getTag();
            if (item != null && (item.tag.equals(("buy")) || item.tag.equals("sell")))
                v.setVisibility(visibility);
        }
    }

    public void setLoadingViewVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public HashMap<String, XIconButton> getChildViewMap() {
        return mChildViewMap;
    }

    @Override
    public void onClick(View v) {
        // Needs a listener set through setOnQuotePopupItemClickListener before any button is
        // clicked.
        mItemClickListener.onQuoteItemClick((QuoteItem)v.getTag());
    }

    private int dpToPx(int dp) {
        // Uses system display metrics and truncates; at density 2.625, 10 dp gives 26.25, stored
        // as 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


}
