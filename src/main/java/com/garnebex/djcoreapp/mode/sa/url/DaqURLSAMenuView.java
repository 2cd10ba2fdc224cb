/*
 * Supplies the resources and views that the base URL SA menu needs: the menu and sub-view layouts,
 * the radio button layout for item groups, their background and indicator colors, the grid font
 * and a separator view. The base class calls these hooks. The title view is looked up in initTitle
 * and later written by setTitle, so setTitle depends on initTitle having run first.
 */
package com.garnebex.djcoreapp.mode.sa.url;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.sa.URLSAMenuView;

public class DaqURLSAMenuView extends URLSAMenuView {


    /**
     * Cached by initTitle so that setTitle does not repeat the view lookup.
     */
    private TextView mTitleTextView;



    public DaqURLSAMenuView(Context context) {
        super(context);
    }

    public DaqURLSAMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initTitle() {
        mTitleTextView = (TextView)findViewById(AppResources.IdRes.id_url_sa_menu_title);
    }

    @Override
    protected void setTitle(String title) {
        // A null or empty title leaves the text already shown in place instead of clearing it.
        if (!DjHelper.isNullOrEmpty(title)) {
            mTitleTextView.setText(title);
        }
    }

    @Override
    protected int getSAMenuViewLayoutResource() {
        return AppResources.LayoutRes.layout_daq_url_sa_menu_view;
    }

    @Override
    protected int getItemGroupRadioButtonViewLayoutResource() {
        return AppResources.LayoutRes.layout_daq_url_sa_menu_itemgroup_radio_btn_view;
    }

    @Override
    protected int getItemGroupButtonBackgroundColorResource() {
        return AppResources.ColorRes.color_default_79;
    }

    @Override
    protected int getItemGroupButtonIndicatorColorResource() {
        return AppResources.ColorRes.color_default_FF79C8FF;
    }

    @Override
    protected int getURLSAMenuSubViewLayoutResource() {
        return AppResources.LayoutRes.layout_daq_url_sa_menu_sub_view;
    }

    @Override
    protected TextStyle getMenuGridViewUIFont() {
        // Font slot 3 is read from the shared ThemeManager instance each time this is called.
        return ThemeManager.getInstance().getFont(3);
    }

    @Override
    protected View createSeparatorView() {
        View separatorView = new View(getContext());
        // The separator uses the same color resource as the item-group button background, so the
        // two match.
        separatorView.setBackgroundResource(AppResources.ColorRes.color_default_79);
        return separatorView;
    }

}
