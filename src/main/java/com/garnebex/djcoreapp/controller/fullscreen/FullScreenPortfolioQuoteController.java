/*
 * Hosts a full-screen PopupPortfolioQuoteMode inside a ModePage and relays warrant traffic in both
 * directions. EditWarrantFilter notifications go up with this controller as the user object.
 * Warrant items that arrive through onItemsLoaded go back out as a WarrantSearchCondition action
 * that carries the items. The base container calls the create hooks; this class only chooses the
 * page, the mode and the tag.
 */
package com.garnebex.djcoreapp.controller.fullscreen;

import android.content.Context;

import com.garnebex.djappbase.page.FullScreenModePageContainer;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.mode.quote2.PopupPortfolioQuoteMode;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;

import java.util.List;

public class FullScreenPortfolioQuoteController extends FullScreenModePageContainer
    implements WarrantDataListener
{
    @Override
    protected PageBase createPage() 
    {
        return new com.garnebex.djcoreapp.controller.main.page.base.ModePage(this.getDefaultModePageId());
    }

    @Override
    protected DalnoRoBase createMode(Context cxt)
    {
        DalnoRoBase m = new PopupPortfolioQuoteMode(cxt);
        // The themed string_portfolio_mode_parameter text is added before the mode is returned, so
        // the container never gets the mode without it.
        m.addParameter(ThemeManager.getInstance().getUIText(StringRes.string_portfolio_mode_parameter));
        return m;
    }

    @Override
    protected String getPageTag()
    {
        return "FullScreenPortfolioQuoteModeController";
    }

    @Override
    public void onModeWindowNotify(
            Object mode, ModeAction action, List<?> args, Object userObj)
    {
        if (action == ModeAction.EditWarrantFilter)
        {
            // Replacing the caller's user object with this hands the handler a reference to this
            // controller, which implements WarrantDataListener; every other action keeps the
            // original userObj.
            super.onModeWindowNotify(mode, action, args, this);
        }
        else
        {
            super.onModeWindowNotify(mode, action, args, userObj);
        }
    }

    @Override
    public void onItemsLoaded(List<Object> items)
    {
        this.dispatchModeAction(ModeEvent.WarrantSearchCondition, this, items, null);
    }
}
