/*
 * Drives a web page screen. It takes page params, hands them to the session model, and pushes the
 * model's title, JavaScript bridge and URL into the view. Params opened with the stack flag save
 * the previous page's params on a list. Back navigation pops that list one entry at a time; once
 * it is empty, the host is told to change symbol and then to navigate back. Three listeners (trade
 * connection status, alert subscriptions and symbol data) are registered and removed through the
 * visibility callbacks. They react by reloading the URL, by pushing subscription JSON into the
 * page, or by rebuilding the page. Nothing loads until the view reports it is initialized, so
 * onViewCreated must be called again once it is.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.view.View;
import android.webkit.WebView;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaWebPagePresenter implements SaWebPresenter {

    public static final Logger logger = LoggerFactory.getLogger(SaWebPagePresenter.class);
    /**
     * Back stack of earlier page params, newest last. An entry is null when the previous model had
     * no API ID.
     */
    private List<SaWebPageParam> mSaWebDataStack = new ArrayList<>();
    private SaSessionModel mModel;
    private SaWebView mView;

    public SaWebPagePresenter(SaWebView view, SaSessionModel model) {
        mModel = model;
        mView = view;
        // The view gets this presenter right away, so view callbacks can reach it before any
        // params are set.
        mView.setPresenter(this);

        // Web content debugging is enabled process-wide on every server type except RTM.
        WebView.setWebContentsDebuggingEnabled(ServerRegistry.getServerType() != ServerType.RTM);//只有在非正式環境開放checkchrome://inspect/#devices
    }

    @Override
    public void setSaParams(SaWebPageParam saParam) {

        /**
         * 將當前資訊 塞入堆疊
         */
        if (saParam.isNeedStack()) {
            // The current params are saved before being replaced, and may be null; onBackPressed pops
            // this entry later.
            mSaWebDataStack.add(mModel.getSaParams());
        }


        // The model re-resolves its page entry here. The stack push above must come first, because
        // after this call getSaParams describes the new page.
        mModel.setSaParams(saParam);

        // If the view is not yet created, nothing is loaded here; the new params only take effect
        // on a later onViewCreated.
        onViewCreated();
    }

    @Override
    public View getContentView() {
        return mView.getView();
    }

    @Override
    public String getTitle() {
        // The title is the model's symbol ID, which for SaWebPageModel is the matched entry's
        // text.
        return mModel.getSymbolId();
    }

    @Override
    public void onViewCreated() {

        // The early return leaves the params stored in the model, so a later call after view init
        // loads them.
        if (!mView.isViewInitialized()) {
            logger.info("updatePage：View尚未準備完成");
            return;
        }

        // The title is set first, then the bridge and URL; updateWebView also refreshes the mode
        // host before it loads.
        mView.showContent();
        updateTitle();
        updateWebView();
    }

    @Override
    public void close() {
        logger.info("releaseCache");

        // All three listeners are removed before the model is reset, so none of them reads the
        // cleared model afterwards.
        onContainerVisibleChanged(false);
        onSessionVisibleChanged(false);
        onSymbolVisibleChanged(false);

        mView.clearViewCache();
        // After this, SaWebPageModel's getSaParams returns null, so a later stack push stores
        // null.
        mModel.refreshSession();
    }

    @Override
    public void onSessionVisibleChanged(boolean enabled) {

        if (enabled) {
            logger.info("registerConnectionStatus");
            // Removal finds the same instance that was added, because the callback is created once
            // per presenter.
            TradeServiceHost.addStatusCallback(mIDSConnectionStatusCallback);
        } else {
            logger.info("unregisterConnectionStatus");
            TradeServiceHost.removeStatusCallback(mIDSConnectionStatusCallback);
        }
    }


    @Override
    public void onBackPressed() {
        logger.info("closePage");

        // An empty stack means this is the first page: alerts are unsubscribed, the host receives
        // the current symbol, and then it receives a back command.
        if ((mSaWebDataStack == null) || (mSaWebDataStack.size() == 0)) {
            onContainerVisibleChanged(false);
            sendChangeSymbolNotify();
            sendBackNotify();
        } else {
            // Pops the newest entry. For example, with stack [A, null], the first pop gets null
            // and recurses, and the second pop gets A and reloads it. Params built by getSaParams
            // have needStack false, so restoring A pushes nothing.
            SaWebPageParam saParam = mSaWebDataStack.remove(mSaWebDataStack.size() - 1);
            if (saParam == null) {//沒有param，多回到上一層
                onBackPressed();
            } else {
                setSaParams(saParam);
            }
        }
    }

    @Override
    public void changeSymbol(int moveIndex) {
        List<String> symbolList = mModel.getExchs();
        int symbolListSize = symbolList.size();
        // With fewer than two symbols there is nothing to switch to; SaWebPageModel always returns
        // an empty list, so this returns.
        if (symbolListSize < 2) {
            logger.error("changeSymbol：沒有上下檔商品");
            return;
        }

        StockDetail symbolInfo = mModel.getSymbolInfo();
        if (symbolInfo == null) {
            logger.error("changeSymbol：SymbolInfo為Null");
            return;
        }

        // Adding the size before the modulo keeps the index non-negative and wraps at both ends.
        // For example, with size 5: index 4 plus 1 gives 4 + 1 + 5 = 10, and 10 % 5 = 0. Index 0
        // minus 1 gives 4. A code not in the list (-1) plus 1 gives 0.
        int index = symbolList.indexOf(symbolInfo.getCode());
        index += moveIndex;
        index += symbolListSize;
        index %= symbolListSize;
        String newSymbolID = symbolList.get(index);
        logger.info("changeSymbol：newSymbolID = {}", newSymbolID);

        mModel.setSymbolId(newSymbolID);

        onViewCreated();
    }

    @Override
    public void onContainerVisibleChanged(boolean enabled) {

        // If either service is missing, the alert listener is neither added nor removed.
        DataManager symbolService = BaseApp.getInstance().getSymbolDataService();
        if (symbolService == null) {
            logger.error("registerAlertSubscribeUpdateListener：SymbolService為Null");
            return;
        }

        AlertRepository alertSubscribeSvc = symbolService.getSubscribeManager();
        if (alertSubscribeSvc == null) {
            logger.error("registerAlertSubscribeUpdateListener：AlertSubscribeSvc為Null");
            return;
        }

        if (enabled) {
            logger.info("registerAlertSubscribeUpdateListener");
            alertSubscribeSvc.addListener(mAlertSubscribeUpdateListener);
        } else {
            logger.info("unregisterAlertSubscribeUpdateListener");
            alertSubscribeSvc.removeListener(mAlertSubscribeUpdateListener);
        }
    }

    @Override
    public void onSymbolVisibleChanged(boolean enabled) {

        if (enabled) {
            logger.info("registerSymbolDataEvent");
            DataEventDispatcher.addListener(mSymbolDataEventCallback);
        } else {
            logger.info("unregisterSymbolDataEvent");
            DataEventDispatcher.removeListener(mSymbolDataEventCallback);
        }
    }

    @Override
    public void updateModeHost() {

        // Skipped until the view is ready; updateWebView calls this again each time it runs.
        if (mView.isViewInitialized() == false) return;

        StockDetail symbolInfo = mModel.getSymbolInfo();
        String listID = mModel.getExchange();
        String symbolChangeSrc = mModel.getJDKey();
        logger.info("updateWebView：updateWebViewClient symbolInfo = {} , listID = {} , symbolChangeSrc = {}", symbolInfo, listID, symbolChangeSrc);
        // Passes the model's symbol, list ID and symbol-change source to the web view client;
        // SaWebPageModel leaves each of these null or empty.
        mView.updateWebViewClient(symbolInfo, listID, symbolChangeSrc);
    }

    private void updateTitle() {

        String titleText = mModel.getSymbolId();
        mView.setTitle(titleText);

        boolean isSymbolButtonVisible = false;
        List<String> symbolList = mModel.getExchs();
        // The button shows only with at least two symbols, matching the guard in changeSymbol.
        if (symbolList != null && symbolList.size() > 1) {
            isSymbolButtonVisible = true;
        }
        mView.setChangeSymbolButtonVisible(isSymbolButtonVisible);

        logger.info("updateTitle：TitleText = {} , SymbolButtonVisible = {}", titleText, isSymbolButtonVisible);
    }

    private void updateWebView() {

        SaJavaScriptApi updateWebViewJavaScriptApi = mModel.getSaData();
        logger.info("updateWebView：updateWebViewJavaScriptApi = {}", updateWebViewJavaScriptApi);
        // The bridge is registered under the name "SAApi" even when the model returns null.
        mView.updateWebViewJavaScriptApi(updateWebViewJavaScriptApi, "SAApi");

        updateModeHost();

        boolean isWebViewVisible = mView.isWebViewVisible();
        // A visible web view gets the JavaScript navigate URL and a hidden one gets the plain page
        // URL; the matching load method below is chosen the same way.
        String updateWebUrl = (isWebViewVisible ? mModel.getUrl() : mModel.getTitle());

        //進入畫面一開始包含呼籲網址、更換api後的網址都會在這載入網址
        if (DjHelper.isNullOrEmpty(updateWebUrl)) return;
        if (SaApi.isURLSAServerNameNull(updateWebUrl)) return;
        // "about:blank" shows the empty state instead of being loaded.
        if ("about:blank".equals(updateWebUrl)) {
            logger.info("updateWebView：showEmpty");
            mView.showEmpty();
            return;
        }


        if (isWebViewVisible) {
            logger.info("updateWebView：loadJavaScriptUrl = {}", updateWebUrl);
            mView.loadJavaScriptUrl(updateWebUrl);
        } else {
            logger.info("updateWebView：loadUrl = {}", updateWebUrl);
            mView.loadUrl(updateWebUrl);
        }
    }

    private void sendChangeSymbolNotify() {

        // The model's listener takes priority; the view's own listener is used only when the model
        // has none, and with neither, nothing is sent.
        ModeWindowListener modeWindowNotify = mModel.getModeHost();
        if (modeWindowNotify == null) {
            logger.info("sendChangeSymbolNotify：未自訂ModeWindowNotify 改用View本身的");
            modeWindowNotify = mView.getModeWindowNotify();
            if (modeWindowNotify == null) {
                logger.error("sendChangeSymbolNotify：ModeWindowNotify為Null");
                return;
            }
        }

        StockDetail symbolInfo = mModel.getSymbolInfo();
        if (symbolInfo == null) {
            logger.info("sendChangeSymbolNotify：SymbolInfo為Null");
            return;
        }

        String listID = mModel.getExchange();
        if (listID == null) {
            listID = "";
        }

        // The payload is ordered as symbol code, list ID (empty instead of null), then JD key.
        List<String> sendList = new ArrayList<>();
        sendList.add(symbolInfo.getCode());
        sendList.add(listID);//交易所ID
        sendList.add(mModel.getJDKey());
        modeWindowNotify.onModeWindowNotify(this, ModeAction.ChangeSymbolID, sendList, null);
    }

    private void sendBackNotify() {

        ModeWindowListener modeWindowNotify = mModel.getModeHost();
        if (modeWindowNotify == null) {
            logger.info("sendBackNotify：未自訂ModeWindowNotify 改用View本身的");
            modeWindowNotify = mView.getModeWindowNotify();
            if (modeWindowNotify == null) {
                logger.error("sendBackNotify：ModeWindowNotify為Null");
                return;
            }
        }

        // The back action is sent as a command with no payload list.
        modeWindowNotify.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
    }

    /**
     * DSConnectionStatusCallback
     */
    private SpotConnectionManager.StatusChangeListener mIDSConnectionStatusCallback = createDsConnectionStatusCallback();
    /**
     * Created once through a field initializer, so the same instance is both added and removed.
     */
    private SpotConnectionManager.StatusChangeListener createDsConnectionStatusCallback() {
        return new SpotConnectionManager.StatusChangeListener() {

            @Override
            public void onStatusChange(Object sender, String ipAddr, SpotConnectionManager.SpotStatus net_or_msg, ConnectionInfo info) {

                // Only connected states trigger a reload; other status changes are ignored.
                if (!SpotConnectionManager.SpotStatus.isConnectedState(net_or_msg)) return;
                // Always uses the plain page URL with loadUrl, even when the web view is visible.
                String url = mModel.getTitle();
                logger.info("DSConnectionStatusCallback_StatusChange：url = {}", url);

                //進入畫面一開始包含呼籲網址、更換api後的網址都會在這載入網址
                if (DjHelper.isNullOrEmpty(url)) return;
                if (SaApi.isURLSAServerNameNull(url)) return;
                if ("about:blank".equals(url)) {
                    logger.info("updateWebView：showEmpty");
                    mView.showEmpty();
                    return;
                }
                mView.loadUrl(url);
            }
        };
    }


    /**
     * AlertSubscribeUpdateListener
     */
    private SubscribeUpdateListener mAlertSubscribeUpdateListener = createAlertSubscribeUpdateListener();
    private SubscribeUpdateListener createAlertSubscribeUpdateListener() {
        return new SubscribeUpdateListener() {

            // The template text is read once, when the listener is created during presenter
            // construction.
            final String mLoadSubscribeFromAppUrl = ThemeManager.getInstance().getUIText(AppResources.string.string_sa_symbol_web_mode_js_load_sub_scribe_from_app_url);

            @Override
            public void onSyncSubscribeUpdate() {

                SaJavaScriptApi saJavaScriptApi = mModel.getSaData();
                // Models without a JavaScript bridge ignore alert updates.
                if (saJavaScriptApi == null) {
                    logger.info("onSyncSubscribeUpdate：非行事曆不需處理警示更新");
                    return;
                }

                String alertUserSubscribeJsonString = saJavaScriptApi.loadAlertUserSubscribeJsonString();
                // The subscription JSON fills the template, and the result runs as JavaScript in
                // the loaded page.
                String javaScriptUrl = String.format(mLoadSubscribeFromAppUrl, alertUserSubscribeJsonString);
                mView.loadJavaScriptUrl(javaScriptUrl);
                logger.info("onSyncSubscribeUpdate：javaScriptUrl = {}", javaScriptUrl);
            }

            @Override
            public void onSubscribeUpdate(DataEvent eventSubscribe) {

                // Same refresh as onSyncSubscribeUpdate; the event's contents are not read.
                SaJavaScriptApi saJavaScriptApi = mModel.getSaData();
                if (saJavaScriptApi == null) {
                    logger.info("onSyncSubscribeUpdate：非行事曆不需處理警示更新");
                    return;
                }

                String alertUserSubscribeJsonString = saJavaScriptApi.loadAlertUserSubscribeJsonString();
                String javaScriptUrl = String.format(mLoadSubscribeFromAppUrl, alertUserSubscribeJsonString);
                mView.loadJavaScriptUrl(javaScriptUrl);
                logger.info("onSyncSubscribeUpdate：javaScriptUrl = {}", javaScriptUrl);
            }
        };
    }

    /**
     * SymbolDataEvent
     */
    private DataEventDispatcher.SymbolDataListener mSymbolDataEventCallback = createSymbolDataEventCallback();
    private DataEventDispatcher.SymbolDataListener createSymbolDataEventCallback() {
        return new DataEventDispatcher.SymbolDataListener() {

            @Override
            public void onSymbolDataEventCallback(DataEvent djEvtMsgSymbol) {

                if (djEvtMsgSymbol == null) {
                    logger.error("onSymbolDataEventCallback：DJEvtMsgSymbol為Null");
                    return;
                }

                // Only SymbolInfo events are handled, and nothing is rebuilt when there is no
                // current symbol.
                if (djEvtMsgSymbol.mKind != DataEvent.DataEventKind.SymbolInfo) return;

                StockDetail symbolInfo = mModel.getSymbolInfo();
                if (symbolInfo == null) return;

                // The event payload is a Pair2 whose first value is a comma-separated list of
                // symbol IDs.
                String _symbolArry = (String) ((Pair2) djEvtMsgSymbol.mTypeObj).first;
                // Each occurrence of the current code clears the model's session and rebuilds the
                // page, so a code listed twice rebuilds twice. Empty pieces, such as the one in
                // "A,,B", are skipped.
                for (String symbolID : _symbolArry.split(",")) {
                    if (DjHelper.isNullOrEmpty(symbolID)) continue;
                    if (!symbolID.equals(symbolInfo.getCode())) continue;

                    logger.info("onSymbolDataEventCallback：updateSymbolInfo ID = {}", symbolID);
                    mModel.clearSession();
                    onViewCreated();
                }
            }
        };
    }
}
