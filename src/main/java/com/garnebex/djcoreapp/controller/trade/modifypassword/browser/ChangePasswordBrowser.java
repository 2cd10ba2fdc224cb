/*
 * Opens a password-change web page in the in-app browser by dispatching an OPEN_BROWSER command.
 * For the KGIAP trade system, a ChangePasswordTask builds the page address after querying session
 * data for the user. Any other system whitelists the given URL and opens it directly with no menu.
 * Both paths close the page when the user leaves it.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword.browser;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;

public class ChangePasswordBrowser {

    public void openChangePasswordPage(LoginInfo loginParam, String url) {
        // A null or empty URL opens nothing.
        if (DjHelper.isNullOrEmpty(url)) {
            return;
        }
        if (TradeSystem.KGIAP.matchesId(loginParam.mTSID)) {
            openBrowserForUser(loginParam.mUserID, url);
        } else {
            openBrowser(url);
        }
    }

    private void openBrowserForUser(String userID, String url) {
        ChangePasswordTask changePasswordTask = new ChangePasswordTask(userID, url);
        InAppWebViewOptions webViewOptions = new InAppWebViewOptions();
        // These options carry a loader instead of a URL; the address comes from
        // ChangePasswordTask.getUrl.
        webViewOptions.setUrlLoader(changePasswordTask);
        webViewOptions.setDismissWhenLeave(true);

        UrlCommand command = new UrlCommand(CommandId.OPEN_BROWSER);
        command.mUserObj = webViewOptions;
        CommandBus.dispatchCommand(command);
    }

    private void openBrowser(String url) {
        // Only this direct path adds the URL to the web view's whitelist.
        InAppWebView.addWhiteList(url);

        InAppWebViewOptions webViewOptions = new InAppWebViewOptions(url);
        webViewOptions.setMenuOptions(null);
        webViewOptions.setDismissWhenLeave(true);

        UrlCommand command = new UrlCommand(CommandId.OPEN_BROWSER);
        command.mUserObj = webViewOptions;
        CommandBus.dispatchCommand(command);
    }
}
