/*
 * A mode page for stock strategies that inflates its layout once and, on each start, sends its
 * mode an InitData event carrying four settings. It also passes the OPEN_STRATEGY_SETTING command
 * from the mode window on as an AppDefined event and ignores every other notification.
 */
package com.garnebex.djcoreapp.controller.stockstrategy;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.main.page.base.ModePage;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.config.permission.PermissionLevel;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebUrlItem;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.util.Dictionary;

public class StockStrategyPage extends ModePage {

    public StockStrategyPage(String tid) {
        super(tid);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The view is cached in mPageView, so later calls reuse it and ignore the new container
        // and attachToRoot.
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(R.layout.layout_stock_strategy_page, container, attachToRoot);
        }

        return mPageView;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //condition strategy
        List<Object> tagList = new ArrayList<>();
        // Only the first permission level is used, and the code needs at least one level plus
        // entries under both URL keys.
        PermissionLevel pl = XtmUIConfig.getXtmUIConfig().mStockStrategyCount.getPermissionLevels().get(0);
        Dictionary<ElemWebUrlItem> weburls = BaseApp.getInstance().getWebURLConfig().mWebUrls;
        tagList.add(pl.getCount());
        tagList.add(pl.getCondCount());
        tagList.add(weburls.get("4").mUrl);
        tagList.add(weburls.get("5").mUrl);
        action(ModeEvent.InitData, this, tagList, null);
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> pages, Object args) {
        super.onModeWindowNotify(sender, action, pages, args);
        // These guards drop every notification that is not a CommandID action whose first page is
        // a CommandId.
        if (action != ModeAction.CommandID)
            return;

        if (pages.size() < 1)
            return;

        if (!(pages.get(0) instanceof CommandId)) {
            return;
        }

        CommandId id = (CommandId) pages.get(0);
        if (id == CommandId.OPEN_STRATEGY_SETTING) {
            // The incoming sender, pages and args are passed on unchanged.
            action(ModeEvent.AppDefined, sender, pages, args);
        }
    }
}
