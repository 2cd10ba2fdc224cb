/*
 * A page that pushes its keyword and back-button arguments into its mode container and paints its
 * root layout with the themed background colour. Each time updateArguments runs, it sends three
 * AppDefined actions in a fixed order: the KEYWORD pair, the HasBackButton pair, and then the
 * plain string ScrollToTop.
 */
package com.garnebex.djcoreapp.controller.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;

/**
 * Governs KW pages
 */
public class NewsKeywordPage extends PageBase {

    public NewsKeywordPage(String pageID)
    {
        super(pageID);
    }

    @Override
    protected void updateArguments()
    {
        // With no mode container attached, this call sends nothing at all.
        if(mModeContainer != null)
        {
            // A missing KEYWORD is still sent, as an empty string, so the container always
            // receives a keyword action.
            String strKeyword = "";
            if(mArguments.containsKey("KEYWORD"))
                strKeyword = mArguments.get("KEYWORD");

            mModeContainer.action(ModeEvent.AppDefined, this, null, new Pair2<String, String>("KEYWORD", strKeyword));

            // A missing HasBackButton is sent as "false", the text of Boolean.FALSE; a value that
            // is present is passed on as given.
            String hasBackButton = "";
            if(mArguments.containsKey("HasBackButton"))
                hasBackButton = mArguments.get("HasBackButton");
            else
                hasBackButton = Boolean.FALSE.toString();

            Pair2<String, String> pairBackButton = new Pair2<String, String>("HasBackButton", hasBackButton);
            mModeContainer.action(ModeEvent.AppDefined, this, null, pairBackButton);

            // Sent last, so the scroll request follows the new keyword and back-button settings.
            mModeContainer.action(ModeEvent.AppDefined, this, null, "ScrollToTop");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        View v = super.onCreateView(inflater, container);

        ThemeManager theme = ThemeManager.getInstance();
        int bgColor = theme.getUiColor(ColorRes.color_CHA_BG).background;
        // mLayout may still be null after super.onCreateView; then no colour is set and the view
        // is returned unchanged.
        if(mLayout != null)
            mLayout.setBackgroundColor(bgColor);
        return v;
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean forFullScreen)
    {
        ViewGroup v = null;
        // attachToRoot is false, so the layout takes its parameters from container but is returned
        // unattached for the base class to place.
        v = (ViewGroup)inflater.inflate(LayoutRes.layout_news_page, container, false);
        return v;
    }

}
