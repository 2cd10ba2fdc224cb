/*
 * Shows one announcement in the message center: a title bar, a title text, a web view for the body
 * and a status overlay for loading, empty, timeout and error states. showAnnouncement sets the
 * title, shows loading and asks the user message service for the announcement by app ID, encrypted
 * user ID and message ID. The callback parses the reply into MessageListResponse and renders its
 * first item, wrapping plain fragments in a bundled HTML template. Empty replies and failures
 * switch to the matching status view. Links tapped in the page are routed back to the host as
 * commands or browser openings.
 */
package com.garnebex.djcoreapp.controller.messagecenter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.userMsg.UserMsgService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnounceView extends LinearLayout {
    public static final String DJCMD_CTX = "messageCenterAnnounce";
    public static final String MSG_ID_KEY = "messageCenterAnnounceMsgKey";
    public static final String MSG_TITLE_KEY = "messageCenterAnnounceMsgTitleKey";

    private static final Logger logger = LoggerFactory.getLogger(AnnounceView.class);

    private Context mContext;
    private ModeWindowListener mIModeWindowNotify;
    private TitleBar mTitleBar;
    private View mContentLayout;
    private DataManager mSymbolSvc;
    private UserMsgService mWebAlertModel;
    private WebView mWebView;
    private String mUserId;
    private StatusViewHelper mStatusViewController;
    private TextView mTextAnnounceTitleTextView;
    private TextView mTextAnnounceContentTextView;
    private PushMsgType pushMsgType;

    public AnnounceView(Context context, ModeWindowListener iModeWindowNotify) {
        super(context);
        mContext = context;
        mIModeWindowNotify = iModeWindowNotify;
        mSymbolSvc = SymbolDataManager.getInstance();
        mWebAlertModel = WebServiceHelper.getAlertUserDataModel();
        // The encrypted user ID is read once here and reused for every later request from this
        // view.
        mUserId = TradeAuthManager.getInstance2().getUserInfo().getEncryptUserFullID();
        initView();
    }

    public void initView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is attached to this view, so the findViewById calls that follow search the
        // inflated children.
        inflater.inflate(AppResources.LayoutRes.layout_message_center_personal_message_announce, this, true);
        initTitleBar();
        initTextViews();
        initWebView();
        mContentLayout = findViewById(AppResources.IdRes.id_message_center_personal_message_announce_contentLayout);
        mStatusViewController = new StatusViewHelper(this);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        mTitleBar.setLeftImageVisible(false);
        mTitleBar.setTitle(AppResources.StringRes.string_message_center_normal_announce);
    }

    private void initTextViews() {
        mTextAnnounceTitleTextView = (TextView) findViewById(AppResources.IdRes.id_message_center_personal_message_announce_textAnnounceTitleTextView);
        mTextAnnounceContentTextView = (TextView) findViewById(AppResources.IdRes.id_message_center_personal_message_announce_textAnnounceContentTextView);
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(AppResources.IdRes.id_message_center_personal_message_announce_webView);
        ViewUtils.setupWebView(mWebView);
        // Cache and history are cleared each time the view is built, so a new instance starts
        // without earlier announcements.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.setBackgroundResource(AppResources.ColorRes.color_default_black);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        // Text zoom is fixed at 100 percent so the system font size setting does not rescale
        // announcement text.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView's default handling.
                if (url == null) {
                    return false;
                }

                final UrlCommand urlCommand = UrlParser.parseUrl(url);
                // DJCMD scheme links are handed to the host as commands and not loaded; the
                // anonymous WebViewClient, not AnnounceView, is passed as the source because this
                // refers to it here.
                if (UrlScheme.DJCMD == urlCommand.mScheme) {
                    mIModeWindowNotify.onModeWindowNotify(this, ModeAction.Command, null, url);
                    return true;
                }

                final String lcUrl = url.toLowerCase(Locale.US);
                if (lcUrl.startsWith("http://") || lcUrl.startsWith("https://")) {
                    mIModeWindowNotify.onModeWindowNotify(this, ModeAction.OpenBrowser, null, url);
                    return true;
                }
                // Any other scheme is loaded inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error page is replaced with a blank page so the failed load leaves nothing
                // visible in the web view.
                WebViewReflector.loadUrl(mWebView, "about:blank");
            }
        });
    }

    private Boolean isTimeoutError(Throwable throwable) {
        return DjHelper.isTimeout(throwable);
    }

    /**
     * The title passed in is shown while loading; a successful load replaces it with the title
     * from the server item.
     */
    public void showAnnouncement(String msgId, String title) {
        mTextAnnounceTitleTextView.setText(title);
        showLoading();
        loadMessage(msgId);
    }

    private void loadMessage(String msgId) {
        mWebAlertModel
                .getAnnouncementMsg(AppContextHolder.getAppBuildInfo().getAppId(),
                        mUserId, msgId, new RequestCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // A null stream means no body came back and is treated like an
                                // empty list.
                                if (response.getStream() == null) {
                                    showEmpty();
                                    return;
                                }
                                MessageListResponse responseResult = GsonUtil.fromJson(response.getData(), MessageListResponse.class);
                                // A null parse result, or a null or empty Result list, shows the
                                // empty state; otherwise only the first item is rendered, even if
                                // more arrive.
                                if (responseResult == null || responseResult.isEmpty()) {
                                    showEmpty();
                                    return;
                                }
                                setWebViewData(responseResult.result.get(0));
                            }

                            @Override
                            public void onError(ServiceException e) {
                                logger.error("Get Message List error:{}", e);
                                // The cause, not the ServiceException itself, decides between the
                                // timeout and the generic error message.
                                showError(isTimeoutError(e.getCause()));
                            }
                        });
    }

    private void setWebViewData(final MessageListResponse.MessageItem result) {
        // All view changes here go through MainThread.post, as they do in every other status
        // method except showLoading.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mTextAnnounceTitleTextView.setText(result.title);
                String msg = result.msg;
                // The template check works on a lowercase copy so tags in any case count, while
                // the original casing is what gets loaded.
                final String lcMsg = msg.toLowerCase(Locale.US);
                String data = msg;
                if (needsTemplate(lcMsg)) {
                    // 加上公告範本
                    data = applyTemplate(msg);
                }

                // The message is loaded as HTML text with UTF-8 encoding rather than from a URL.
                mWebView.loadDataWithBaseURL("", data,
                        ContentType.HTML.getMimeType(), "UTF-8", "");
                // The web view is shown and the plain content text view hidden before the status
                // overlay is cleared.
                setWebViewVisible(true);
                showContent();
            }
        });
    }

    /**
     * Unlike the other status methods, this does not post to MainThread, so it runs on the
     * caller's thread; showAnnouncement calls it directly.
     */
    private void showLoading() {
        mStatusViewController.showLoading();
    }

    private void showContent() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mContentLayout.setVisibility(VISIBLE);
                mStatusViewController.hideAll();
            }
        });
    }

    private void showEmpty() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mContentLayout.setVisibility(GONE);
                mStatusViewController.showNoData(getContext().getString(AppResources.StringRes.string_message_center_announce_empty));
            }
        });
    }

    private void showError(final Boolean isTimeout) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mContentLayout.setVisibility(GONE);
                if (isTimeout) {
                    mStatusViewController.showTimeOut(mContext.getString(AppResources.StringRes.string_message_center_timeout));
                } else {
                    mStatusViewController.showError(mContext.getString(AppResources.StringRes.string_message_center_error));
                }
            }
        });
    }

    /**
     * For example, hello has neither tag and gets the template, while <p>x</p><body> contains
     * <body> and is used as is; only exact opening tags match, so <body class=x> alone still gets
     * the template.
     */
    private boolean needsTemplate(String msg) {
        // 是否需要加上公告範本
        if (!msg.contains("<html>") && !msg.contains("<body>")) {
            return true;
        }
        return false;
    }

    private String applyTemplate(String msg) {
        // Every {Content} occurrence in the bundled AnnouncementTemplate file is replaced by the
        // message.
        byte[] bytes = BaseApp.getInstance().getBundleManager().readFile("AnnouncementTemplate");
        try {
            String template = new String(bytes, Charsets.UTF_8);
            return template.replace("{Content}", msg);
        } catch (Exception e) {
            logger.error("Get TemplateFail:{}", e);
        }

        return msg;
    }

    /**
     * The web view and the content text view are mutually exclusive: showing one hides the other.
     */
    private void setWebViewVisible(boolean isShow) {
        mWebView.setVisibility(isShow ? VISIBLE : GONE);
        mTextAnnounceContentTextView.setVisibility(isShow ? GONE : VISIBLE);
    }
}
