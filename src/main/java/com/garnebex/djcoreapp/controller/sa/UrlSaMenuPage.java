/*
 * Shows a menu of URL-based items for one list group and routes item taps. createContentView reads
 * the item groups for mListGroupID from the shared UIConfig, so setListGroupID has to be called
 * before the view is built. A tap on an entry whose URL passes SaApi's server-name check either
 * asks the container host to open a web page identified by list group, item group and entry id,
 * or, when the entry has no URL id, hands the URL string to the callback stored by
 * addAnimationStyle. Back presses are always consumed and become a NAV_BACK command on the command
 * bus.
 */
package com.garnebex.djcoreapp.controller.sa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.startup.ResultCallback;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPageParam;
import com.garnebex.djcoreapp.mode.sa.url.DaqURLSAMenuView;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;
import com.garnebex.djmodesymbolhtml.view.type.view.QuoteListNavigator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlSaMenuPage extends DJPageFragment implements BackPressListener {

    // ---------------------------------
    // Constants
    // ---------------------------------
    private static final Logger logger = LoggerFactory.getLogger(UrlSaMenuPage.class);

    // ---------------------------------
    // Variables
    // ---------------------------------
    // View
    protected URLSAMenuView mSAUrlMenuView = null;

    // Argument
    private String mListGroupID;

    // Listener
    protected QuoteListNavigator mURLSubViewEventHandler;
    /**
     * Callback stored by addAnimationStyle; it receives plain URLs through onResult2. While it is
     * null, taps on entries without a URL id do nothing.
     */
    protected ResultCallback mHomePageEventListener = null;

    // ---------------------------------
    // Implementation
    // ---------------------------------
    public void setListGroupID(String listGroupID) {
        mListGroupID = listGroupID;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // get SAUrlMapping from ListGroup
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // The UIConfig is fetched from the global object store at view-creation time, and the
        // current mListGroupID is passed through unchanged, even when null.
        List<ModeMappingConfig.ItemGroup> itemGroupList = uiConfig.getURLSAItemGroups(mListGroupID);

        // create view
        URLSAMenuView saMenuView = createMenuView();
        // The menu view comes from createMenuView, so a subclass can supply its own; it gets the
        // groups before the click listener is attached.
        saMenuView.setSAItemGroupMapMappMap(itemGroupList);
        saMenuView.setMenuItemClickListener(new URLSAMenuView.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(String itemGroupID, ModeMappingConfig.ItemEntry mode) {
                // A tap with a null entry is ignored.
                if(mode != null) {
                    String url = mode.getFormattedUrl();
                    logger.debug("onMenuItemClick, itemGroupID={}, "
                                    + "mode.id={}, mode.text={}, mode.isContainsURLID={}, mode.getUrl()={}",
                            itemGroupID, mode.id, mode.text, mode.isContainsURLID, url);

                    // Returns early when SaApi reports the URL's server name as null, so neither
                    // branch below runs.
                    if (SaApi.isURLSAServerNameNull(url)) {
                        return;
                    }

                    // Creates a SymbolChangeHandler bound to the container host on the first tap
                    // that gets this far; later taps reuse it.
                    ensureUrlSubViewEventHandler();
                    // 有 URL ID 時開啟 SA 網頁，否則直接交由首頁處理 URL
                    if (mode.isContainsURLID) {
                        // Example: list group A, item group B and entry id C give a web-page
                        // request tagged with the UrlSa source that carries A, B and C, plus the
                        // host so the opened page can notify it in turn.
                        SaWebPageParam param = new SaWebPageParam(SaApi.SaSource.UrlSa);
                        param.setListGroupID(mListGroupID);
                        param.setItemGroupID(itemGroupID);
                        param.setApiID(mode.id);
                        param.setModeWindowNotify(mIPageContainerHost);
                        // Inside the anonymous listener, this refers to the listener object, not
                        // the page, so that is what the host receives as sender.
                        mIPageContainerHost.onModeWindowNotify(this, ModeAction.OpenSaWebPage, null, param);
                    } else {
                        if (mHomePageEventListener != null) {
                            // Null or empty URLs are not forwarded to the callback.
                            if (!DjHelper.isNullOrEmpty(url)) {
                                mHomePageEventListener.onResult2(url);
                            }
                        }
                    }
                }
            }
        });

        saMenuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The same instance is returned as the content view and kept for later access.
        mSAUrlMenuView = saMenuView;

        return saMenuView;
    }

    private void ensureUrlSubViewEventHandler() {
        if (mURLSubViewEventHandler == null) {
            // The handler is built from the host at the moment of the first call, so a host
            // assigned later is not picked up.
            mURLSubViewEventHandler = new SymbolChangeHandler(mIPageContainerHost);
        }
    }

    public void addAnimationStyle(ResultCallback l) {
        mHomePageEventListener = l;
    }

    // ---------------------------------
    // Override methods
    // ---------------------------------
    @Override
    public boolean onBackPressed() {
        // Returning true marks the press as handled, so the base back handling does not run.
        dispatchNavBack();
        return true;
    }

    protected void dispatchNavBack() {
        // Back navigation is sent as a command on the command bus instead of being handled here.
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    protected URLSAMenuView createMenuView() {
        return new DaqURLSAMenuView(getActivity());
    }

    @Override
    protected String getPageTag() {
        return "URLSAPageContainer";
    }

    @Override
    protected int getContainerId() {
        return 0;
    }
}
