/*
 * Portfolio-mode sidebar presenter that extends the shared SidebarPresenter, adds two symbol-list
 * uploads, and takes over some edit events and pending notifications before falling back to the
 * superclass. Both uploads call SymbolListService with the app id and the user's encrypted full
 * id, then log the response text. On error they log it and show a network dialog posted to the
 * main thread. AddPortfolio and EditPortfolioItem go to the mode host, either at once through
 * handleEvent or later through firePendingNotify, and item edits also record a user-log event.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.trade;

import android.content.Context;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenter;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.service.symbollist.SymbolListService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioSidebarMode extends SidebarPresenter implements TradeSidebarView {
    public static final Logger logger = LoggerFactory.getLogger(PortfolioSidebarMode.class);

    public PortfolioSidebarMode(Context context, ModeHost modeHost) {
        super(context, modeHost);
    }

    @Override
    public void uploadSymbolListToPlatform() {
        SymbolListService svc = WebServiceHelper.getPortfolioModel();
        SystemStatus systemStatus = mIModeHost.UserSvc();
        // A null Response is only logged as an error and otherwise ignored, while a service error
        // also shows the network dialog.
        svc.uploadSymbolList(BaseApp.getInstance().getAppBuildInfo().getAppId(),
                systemStatus.getStatusInfo().getEncryptUserFullID(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> responseInfo) {
                        if (responseInfo == null) {
                            logger.error("UploadSymbolListToAcme responseInfo null");
                            return;
                        }
                        logger.info("UploadSymbolListToAcme {}", responseInfo.getData());
                    }

                    @Override
                    public void onError(ServiceException ex) {
                        logger.error("{}", ex);
                        showNetworkError(ex);
                    }
                });
    }

    @Override
    public void uploadSymbolListToBroker() {
        SymbolListService svc = WebServiceHelper.getPortfolioModel();
        SystemStatus systemStatus = mIModeHost.UserSvc();
        // Same flow as uploadSymbolListToPlatform, but it calls the broker upload endpoint.
        svc.uploadSymbolListToBroker(BaseApp.getInstance().getAppBuildInfo().getAppId(),
                systemStatus.getStatusInfo().getEncryptUserFullID(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> responseInfo) {
                        if (responseInfo == null) {
                            logger.error("UploadSymbolListToGlobex responseInfo null");
                            return;
                        }
                        logger.info("UploadSymbolListToGlobex {}", responseInfo.getData());
                    }

                    @Override
                    public void onError(ServiceException ex) {
                        logger.error("{}", ex);
                        showNetworkError(ex);
                    }
                });
    }

    protected void showNetworkError(final ServiceException ex) {
        // The dialog is built inside MainThread.post, so it is created on the main thread
        // whichever thread delivers the service error.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // The timeout check looks at the exception's cause, not the exception itself. A
                // timeout cause selects the timeout message; anything else selects the generic
                // network error.
                boolean isTimeOut = DjHelper.isTimeout(ex.getCause());

                IconMessageDialog dialog = new IconMessageDialog(mContext);
                // The back key and outside taps do not close this dialog.
                dialog.getDialog().setCancelable(false);
                if (isTimeOut) {
                    dialog.setMessageRes(AppResources.StringRes.string_GEN_Net_Timeout);
                } else {
                    dialog.setMessageRes(AppResources.StringRes.string_GEN_Net_Error);
                }
                dialog.setConfirmTextRes(AppResources.StringRes.string_LOG_XQOKMsg);
                dialog.apply();
            }
        });
    }

    @Override
    public void handleEvent(QuoteEditAction event) {
        // AddPortfolio and EditPortfolioItem are handled here and never reach the superclass;
        // every other event goes to super first.
        if (event == QuoteEditAction.AddPortfolio) {
            mIModeHost.onModeWindowNotify(this, ModeAction.AddPortfolioGroup, null, null);
        } else if (event == QuoteEditAction.EditPortfolioItem) {
            editSelectedPortfolioItem();
        } else {
            super.handleEvent(event);

            // The edit-group log entry is written after super.handleEvent has run.
            if (event == QuoteEditAction.EditPortfolio) {
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_PORTFOLIO_EDIT_GROUP.getValue());
            }
        }
    }

    @Override
    public void hideSidebar() {
        super.hideSidebar();
        // After the superclass hides the sidebar, the host is told to end its full-screen popup
        // view.
        mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
    }

    @Override
    public void firePendingNotify() {
        // The pending type is cleared before acting, so the same notification is not fired again.
        // Any other type is left for the superclass.
        if (mPendingNotifyType == ModeAction.AddPortfolioGroup) {
            mPendingNotifyType = null;
            mIModeHost.onModeWindowNotify(this, ModeAction.AddPortfolioGroup, null, null);
        } else if (mPendingNotifyType == ModeAction.EditPortfolioItem) {
            mPendingNotifyType = null;
            editSelectedPortfolioItem();
        } else {
            super.firePendingNotify();
        }
    }

    private void editSelectedPortfolioItem() {
        // With no selected group, nothing is sent and nothing is logged.
        SymbolNode item = mView.getSelectedGroup();
        if (item != null) {
            List<String> args = new ArrayList<String>();
            // The host receives a one-element argument list holding the selected symbol.
            args.add(item.getSymbol());
            mIModeHost.onModeWindowNotify(this, ModeAction.EditPortfolioItem, args, null);

            // The tag stays empty for ordinary items. When the parent symbol equals "PORTFOLIO"
            // ignoring case (for example "portfolio"), the tag becomes "2" and the edit-portfolio
            // page id is logged instead of the edit-item one.
            String userLogTag = "";
            if (item.getParent() != null
                    && "PORTFOLIO".equalsIgnoreCase(item.getParent().getSymbol())) {
                userLogTag = "2";
                UserLogDispatcher.logEventWithTag(this,
                        UserLogConstants.PageId.PAGE_PORTFOLIO_EDIT_PORTFOLIO.getValue(), userLogTag);
            } else {
                UserLogDispatcher.logEventWithTag(this,
                        UserLogConstants.PageId.PAGE_PORTFOLIO_EDIT_ITEM.getValue(), userLogTag);
            }
        }
    }
}
