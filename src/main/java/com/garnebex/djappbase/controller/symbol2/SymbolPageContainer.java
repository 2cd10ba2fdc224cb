/*
 * Turns an OpenSymbolRequest into page navigation: the request's market type picks a URL template
 * from the app config's symbol-page defaults, the placeholders are filled with symbol, list, mode
 * and sub-mode, and the parsed UrlCommand goes to navigatePage. A ChangeSymbolID mode-window
 * notification builds a new request and re-enters openSymbol, while other actions are passed up to
 * the container host. A TA-chart mode request also schedules a delayed task that notifies the
 * host. A back-button drawable reported by onBackgroundChanged is stored and applied to the
 * current page whenever a page is shown.
 */
package com.garnebex.djappbase.controller.symbol2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.DJAppConfig;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemDefaultUrlSetItem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolPageContainer extends SymbolPageContainerBase {
    private static final Logger logger = LoggerFactory.getLogger(SymbolPageContainer.class);

    /**
     * getSymbolUrl compares these strings with each ElemDefaultUrlSetItem.mType; they are
     * protected and non-final, so a subclass can reassign them.
     */
    protected String UrlType_Stock = "STOCK";
    protected String UrlType_Option = "OPTION";
    protected String UrlType_Future = "FUTURE";
    protected String UrlType_Index = "INDEX";

    protected View mViewDock = null;

    /**
     * Set from every non-null request before the URL lookup, so it changes even when no template
     * is found.
     */
    protected String mSymbolID = "";
    @Override protected int getContainerId() { return AppResources.AppId.id_symbol_page_container; }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated only on the first call; later calls return the same cached view.
        if (mViewDock == null) {
            mViewDock = inflater.inflate(AppResources.AppLayout.layout_symbol_page_container, container);
        }
        return mViewDock;
    }

    /**
     * Null until onBackgroundChanged reports one; onPageShown pushes it to the current page.
     */
    protected Drawable mBackButtonDrawable = null;

    @Override protected PageBase createPage() { return new SymbolTitlePage(); }

    @Override public void openSymbol(OpenSymbolRequest request) {
        if (request == null) return;
        String strSymbolID = mSymbolID = request.mSymbolID;
        int predef = request.mST.getVersionCode();
        int SST = request.mSST;
        String ListID = request.mListID;
        if (ListID == null) ListID = "";

        String mode = request.mModeID;
        // This check uses the mode from the request, before a non-forced request replaces it with
        // the shown mode. The task is posted 200 ms later, even if no URL is found below.
        if (SymbolModes.Mode.SymbolTA.getName().equals(mode)) {
            if (mIPageContainerHost != null) {
                MainThread.postDelayed(new EnterTAChartTask(), 200);
            }
        }

        String subid = request.mSymbolChangeSource;
        String ModeFlag = request.mSubModeID;
        if (ModeFlag == null) ModeFlag = "";
        String GroupSymbolIDs = request.mGroupSymbolIDs;

        String url = getSymbolUrl(MarketType.fromValue(predef));
        // With no template for the market type, nothing is navigated; getSymbolUrl has already
        // logged the error.
        if (url.isEmpty()) return;

        // Unless the request forces a mode or no page exists yet, the active mode of pane 0
        // replaces the requested one, so the shown mode carries over to the new symbol.
        if (request.mForceChangeMode || mCurrentDJPageBase == null) {
            //do nothing
        } else {
            mode = mCurrentDJPageBase.getPane(0).getActiveModeID();
        }

        // For example, a template "sym?id=[SymbolID]&list=[ListID]" with symbol "A1" and a null
        // list ID becomes "sym?id=A1&list=".
        url = url.replace("[SymbolID]", strSymbolID).replace("[ListID]", ListID).replace("[Index]", mode).replace("[ModeFlag]", ModeFlag);
        UrlCommand command = UrlParser.parseUrl(url);
        // SymbolChangeSource is added only when present, while GroupSymbolIDs is always put, even
        // as null.
        if (subid != null) command.mArgs.put("SymbolChangeSource", subid.toString());
        command.mArgs.put("GroupSymbolIDs", GroupSymbolIDs);
        command.mUserObj = null;

        navigatePage(command);
    }

    protected String getSymbolUrl(MarketType pre) {
        DJAppConfig config = BaseApp.getInstance().getAppConfig();
        String type = UrlType_Stock;
        // Stock and future variants map to their own types, the two option types to OPTION, and
        // any other market type falls back to INDEX.
        switch (pre){
            case STOCK:
            case TW_STOCK:
            case DRSTOCK:
            case TW_EMGSTOCK: type = UrlType_Stock; break;

            case FUTURE:
            case FUTURESPOT:
            case TW_FUTURE:
            case TW_FUTURESPOT:
            case SG_FUTURE:
            case SG_FUTURESPOT: type = UrlType_Future; break;

            case TW_OPTION:
            case TW_OPTIONSPOT: type = UrlType_Option; break;

            default: type = UrlType_Index; break;
        }

        // The first item whose type matches wins; later items of the same type are ignored.
        for (ElemDefaultUrlSetItem item : config.mUIConfig.mDefaultUrl.mSymbolPage.mItems) {
            if (item.mType.equals(type)) {
                return item.mUrl;
            }
        }
        logger.error("Cannot find url {}", type);
        return "";
    }

    @Override public String getBackButtonResName() {
        return super.getBackButtonResName();
    }

    @Override public void onBackgroundChanged(Drawable drawable) {
        mBackButtonDrawable = drawable;
    }

    @Override protected void onPageShown() {
        super.onPageShown();
        if (getCurrentPage() != null) {
            getCurrentPage().setBackButtonDrawable(mBackButtonDrawable);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override protected String getPageTag() {return "DJSymbolPageContainer";}

    @Override public void onModeWindowNotify(Object sender, ModeAction action, List<?> args, Object values) {
        logger.debug("onModeWindowNotify {} {} {} {}", sender, action, args, values);
        switch (action) {
            case ChangeSymbolID:
                // Needs at least a symbol ID and a list ID; shorter argument lists are dropped
                // without effect. A third argument, if present, supplies the group symbol IDs.
                if (args.size() >= 2) {
                    String strSymbolID = (String) args.get(0);
                    String ListID = (String) args.get(1);
                    if ("RECENTSYMBOL".equals(ListID)) {
                        /// do nothing
                    } else {
                        // For every list other than "RECENTSYMBOL", the symbol's record is deleted
                        // from SymbolDataManager before the symbol is opened.
                        SymbolDataManager.getInstance().deleteRecord(strSymbolID);
                    }
                    OpenSymbolRequest request = new OpenSymbolRequest();
                    request.mSymbolID = strSymbolID;
                    request.mListID = ListID;
                    // Not forcing the mode lets openSymbol keep the mode currently shown.
                    request.mForceChangeMode = false;
                    if (args.size() >= 3) request.mGroupSymbolIDs = (String) args.get(2);
                    openSymbol(request);
                }
                break;
            default:
                // Other actions are forwarded unchanged to the host, or dropped when no host is
                // attached.
                if (mIPageContainerHost != null) {
                    mIPageContainerHost.onModeWindowNotify(sender, action, args, values);
                }
                break;
        }
    }

    /**
     * Runs on the main thread after the delay and checks the host again, since it may have
     * detached in the meantime. It first notifies the host of TA-chart mode with the value true,
     * then dispatches SetISymbolTitleView.
     */
    class EnterTAChartTask implements Runnable {
        public EnterTAChartTask() {}

        @Override
        public void run() {
            if (mIPageContainerHost != null) {
                mIPageContainerHost.onModeWindowNotify(EnterTAChartTask.this, ModeAction.NotifyEnterTAChartMode, null, true);
                dispatchModeAction(ModeEvent.SetISymbolTitleView, EnterTAChartTask.this, null, null);
            }
        }
    }
}
