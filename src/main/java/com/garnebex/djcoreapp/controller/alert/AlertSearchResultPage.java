/*
 * A layout that acts as the ModeHost for modes placed inside it. Whoever creates the page assigns
 * its public service fields, and the getters hand those fields to hosted modes unchanged. Mode
 * window notifications are relayed to mPageHost. A back press drops the page host reference and
 * hides the warning list's detail view if such a list is present.
 */
package com.garnebex.djcoreapp.controller.alert;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockLinearLayout;
import com.garnebex.djmodealert.SensorAlertView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertSearchResultPage extends RequestLayoutBlockLinearLayout implements ModeHost, BackPressListener {

    private static final Logger logger = LoggerFactory.getLogger(AlertSearchResultPage.class);

    // -----------------------------------------------
    public PageWindowListener mPageHost = null;
    /**
     * These start null and the getters return them as they are, so they must be set before a
     * hosted mode asks for a service.
     */
    public DataManager mISymbolService = null;
    public SystemStatus mIUserService = null;
    public TradeDataManager mITradeService = null;

    // -----------------------------------------------
    private SensorAlertView mWarningListView = null;
    private XIconButton mBackBtn = null;

    // -----------------------------------------------
    public AlertSearchResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // -----------------------------------------------
    // ModeHost overrides.
    // -----------------------------------------------

    @Override
    public String getModeHostID() {
        // A fixed ID that names this host to the modes it holds.
        return "AlertSearchResultPage";
    }

    @Override
    public DataManager SymbolSvc() {
        return mISymbolService;
    }

    @Override
    public QuoteService QuoteSvc() {
        // Always null, so modes hosted here get no quote service.
        return null;
    }

    @Override
    public SystemStatus UserSvc() {
        return mIUserService;
    }

    @Override
    public TradeDataManager TradeSvc() {
        return mITradeService;
    }

    @Override
    public DataStorage BundleManager() {
        // Taken from the application singleton on each call rather than from a field, so it needs
        // no setup on this page.
        return BaseApp.getInstance().getDataStorage();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> listIDs, Object obj) {
        // Each notification is passed on unchanged, which requires mPageHost to be non-null at
        // that moment.
        mPageHost.onModeWindowNotify(sender, action, listIDs, obj);
    }


    // ----------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onBackPressed() {
        clearAndClose();
        // Returns false after the cleanup in every case.
        return false;
    }

    protected void clearAndClose() {
        // Once this is cleared, the page no longer relays notifications to its former host.
        mPageHost = null;
        if (mWarningListView != null) {
            mWarningListView.hideDetail();
        }
    }
}
