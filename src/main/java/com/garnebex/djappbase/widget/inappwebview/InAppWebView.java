/*
 * Hosts a WebView inside a FrameLayout with back, forward, menu and close buttons, and decides for
 * each navigated URL whether it loads inside the view, goes to another app, or brings up a dialog
 * asking the user to leave the app. A static host allow list and a static block list of Uris are
 * shared by every instance. They are filled by initInAppWhiteList from a server response or by
 * addWhiteList and addBlockList, and read through isUrlAllowed, which checks the block list before
 * the allow list. Load calls made while the entrance animation runs are stored in one
 * PendingAction slot, which onAnimationEnd or onAnimationCancel later runs. handleUrl routes each
 * URL by scheme to the action callback, to the WebView with remembered headers, to an intent, to
 * the custom URL registry, or to mail and dial intents. closeView works only once an InAppCallback
 * is set, and it releases the WebView after a short delay.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.service.urlscheme.CustomUrlRegistry;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 簡單的 In-App WebView
 */
public class InAppWebView extends FrameLayout implements Animator.AnimatorListener, View.OnClickListener, InAppFrontPage.UrlClickListener, BackPressListener, MatchReportCallbacks.MatchReportListener, ActionSheet.OnItemClickListener
{
    private static Logger logger = LoggerFactory.getLogger(InAppWebView.class);

    /**
     * 錯誤處理模式：離開
     */
    public static final int ERR_MODE_EXIT = 1;
    /**
     * 錯誤處理模式：繼續
     */
    public static final int ERR_MODE_CONTINUE = 2;
    /**
     * 錯誤處理模式：回上頁
     */
    public static final int ERR_MODE_BACK = 3;

    /**
     * A list contains hosts which allows load in app
     */
    protected static List<String> InAppWhiteList = new Vector<>();

    /**
     * 應該從外轉開的網頁
     */
    protected static List<Uri> InAppBlockList = new ArrayList<Uri>(10);

    /**
     * 檢查時使用首尾完全比對
     */
    protected static boolean EXACT_WHITE_CHECK = true;

    /**
     * 允許所有 URL loading 在 InApp
     */
    private static boolean ALLOW_ALL_URL = false;

    /**
     * 表示允許所有 URL 的白名單項目
     */
    private static final String[] ALLOW_ALL_SIGNAL = new String[]{"*", "http://*", "https://*"};

    /**
     * 尚未檢查
     */
    protected static final int CHECK_FLAG_NOT_YET = 0;
    /**
     * 可在 App 內開啟網頁
     */
    protected static final int CHECK_FLAG_ALLOW_IN_APP = 1;
    /**
     * 不可在 App 內開啟網頁
     */
    protected static final int CHECK_FLAG_NOT_IN_APP = 2;

    /**
     * 在選單上以外部瀏覽器開啟按鈕的 Tag
     */
    protected static final int BTN_TAG_EXT_BROWSER = 1;

    /**
     * 在選單上複製連結按鈕的 Tag
     */
    protected static final int BTN_TAG_CLIPURL = 2;

    /**
     * 在選單上重新整理按鈕的 Tag
     */
    protected static final int BTN_TAG_RELOAD = 3;


    /**
     * Static, so one value covers all instances: showExitDialog sets it to true after showing its
     * dialog, and that dialog's dismiss listener sets it back to false.
     */
    static boolean sAlertDialogShowing = false;

    /**
     * 前一頁
     */
    protected View mGoBackBtn;
    /**
     * 下一頁
     */
    protected View mGoForwardBtn;

    /**
     * 網頁內容
     */
    protected WebView mWebView;

    /**
     * 更多選項按鈕
     */
    protected View mMenuBtn;
    /**
     * 關閉按鈕
     */
    protected View mCloseBtn;
    /**
     * 動畫結束後要執行的載入動作
     */
    protected PendingAction mActiveUrl;

    /**
     * 是否正在播放動畫
     */
    protected boolean mInAnim = false;
    protected boolean enableProgressingState = true;
    /**
     * 設定點選 Back 按鈕時啟用返回功能
     */
    protected boolean enableOnBackPressedToBack = true;
    /**
     * 點選網址時的攔截器
     */
    protected InAppCallback mActionCallback;
    /**
     * 標題文字
     */
    protected TextView mTitleText;
    /**
     * 正在Loading的指示動畫
     */
    protected View mProgressing;
    /**
     * 初始網址
     */
    protected Uri mBaseUrl;
    /**
     * 瀏覽步數
     */
    int stepCount = 0;

    /**
     * Switched on by menu tag -99 in onItemClick2; logDebugInfo returns at once while it is false.
     */
    boolean inDebugLogMode = false;
    /**
     * 首頁 View
     */
    protected InAppFrontPage mFrontPage;
    /**
     * 首頁容器
     */
    protected ViewGroup mFrontPageContainer;
    /**
     * Title given to setTitle(String, boolean), or null when that title was empty;
     * setTitle(String) falls back to it, and shows only it while mFixTitle is set.
     */
    protected String mTitle;
    /**
     * 以網址記錄的 POST 內容
     */
    protected Map<String, String> mPostData;
    /**
     * Notified by closeView after the action callback; setOptions replaces it only when the
     * options carry one.
     */
    protected CloseListener mCloseListener;
    /**
     * Headers from the last loadUrl, postUrlWithHeaders or loadDataWithBaseUrl call that had any;
     * handleUrl resends them only to URLs whose host equals the host of mBaseUrl.
     */
    protected Map<String, String> mReqHeaders;
    /**
     * 是否鎖定標題 (相反的 Web Title 會有動態行為)
     */
    protected boolean mFixTitle;

    /**
     * 加入應從外部開啟的網址
     *
     * @param urls 網址
     */
    public static void addBlockList(String... urls)
    {
        // Entries are kept as parsed Uris rather than strings, so isBlocked can compare host and
        // path separately. Entries are appended even if already present, and a null element throws
        // NullPointerException at toLowerCase.
        if (urls != null && urls.length > 0)
        {
            for (String url : urls)
            {
                logger.debug("in-app block list check url {} ", url);
                String checkUrl = url.toLowerCase().trim();
                if (!checkUrl.startsWith("http://") && !checkUrl.startsWith("https://"))
                    checkUrl = "http://".concat(checkUrl);
                Uri uri = Uri.parse(checkUrl);
                if (uri.getHost() != null)
                {
                    InAppBlockList.add(uri);
                    logger.debug("add {} into in-app block list ", url);
                }
            }
        }
    }

    /**
     * 加入可在 App 內開啟的網址，遇到全部允許的項目則不再處理後續項目
     *
     * @param urls 網址
     */
    public static void addWhiteList(String... urls)
    {
        // Only the host of each entry is stored, so any path is ignored. Items are handled in
        // order, and the first allow-all signal ends the call, so items after it are never added.
        if (urls != null && urls.length > 0)
        {
            for (String url : urls)
            {
                logger.debug("in-app white list check url {} ", url);
                String checkUrl = url.toLowerCase().trim();
                for (String signal : ALLOW_ALL_SIGNAL)
                {
                    if (signal.equals(checkUrl))
                    {
                        ALLOW_ALL_URL = true;
                        return;
                    }
                }
                if (!checkUrl.startsWith("http://") && !checkUrl.startsWith("https://"))
                    checkUrl = "http://".concat(checkUrl);
                String host = Uri.parse(checkUrl).getHost();
                // Rejects hosts built only from '*', '|' and '.', such as '*.*', and skips hosts
                // already listed; a host like '*.example.com' is kept, and matchList treats it as
                // a suffix pattern.
                if (host != null && !host.matches("[*|.]+") && !InAppWhiteList.contains(host))
                {
                    InAppWhiteList.add(host);
                    logger.debug("add {} into in-app white list ({})", host, url);
                }
            }
        }
    }

    /**
     * Same as isUrlAllowed(url, false), so launcher URLs known to CustomUrlRegistry count as
     * allowed.
     */
    public static boolean isUrlAllowed(String url)
    {
        return isUrlAllowed(url, false);
    }

    /**
     * 檢查網址是否可在 App 內開啟
     *
     * @param url             網址
     * @param skipCustomCheck 是否略過客製化網址的檢查
     * @return 是否可在 App 內開啟
     */
    public static boolean isUrlAllowed(String url, boolean skipCustomCheck)
    {
        if (DjHelper.isNullOrEmpty(url)) return true;
        String lowerUrl = url.toLowerCase();
        if (ALLOW_ALL_URL && !lowerUrl.endsWith(".pdf")) return true;
        if (matchList("block", lowerUrl)) return false;
        if (matchList("white", lowerUrl)) return true;
        // The lowercased URL is parsed here, so the registry sees a lowercased scheme, host and
        // path.
        if (!skipCustomCheck && CustomUrlRegistry.isLauncherUrl(Uri.parse(lowerUrl))) return true;
        if (InAppWhiteList.isEmpty())
            logger.warn(" in-app white list is empty ");
        logger.debug(" in-app white list no match {} >> {} ", lowerUrl, InAppWhiteList);
        return false;
    }

    /**
     * 比對指定名單
     *
     * @param listType "block" 或 "white"
     * @param url      網址
     * @return 是否符合名單
     */
    static boolean matchList(String listType, String url)
    {
        // The block list is delegated to isBlocked; any other listType value is checked against
        // the allow list.
        if ("block".equals(listType)) return isBlocked(url);
        List<String> list = InAppWhiteList;
        // Only hosts are compared, so a missing scheme is added to let Uri find the host; a URL
        // whose host is null or empty matches nothing.
        if (!url.contains("://"))
            url = "http://".concat(url);
        String host = Uri.parse(url).getHost();
        if (host != null && !host.isEmpty())
        {
            for (String item : list)
            {
                boolean matched;
                // With exact checking, host 'm.example.com' matches item 'm.example.com' or
                // '*.example.com' (suffix '.example.com'), but 'example.com' does not match
                // '*.example.com'. Without it, any item contained in the host matches, e.g. item
                // 'example.com' matches host 'shop.example.com.tw'.
                if (EXACT_WHITE_CHECK)
                    matched = host.equals(item) || (item.startsWith("*") && host.endsWith(item.substring(1)));
                else
                    matched = host.contains(item) || (item.startsWith("*") && host.contains(item.substring(1)));
                if (!matched) continue;
                // The first matching item decides. A match on a URL ending in .pdf returns true
                // for any listType other than 'white', and isPdfSupported() for 'white'. The test
                // is on the whole string, so 'x.pdf?v=1' does not count as a PDF.
                if (!url.endsWith(".pdf")) return true;
                logger.debug(" in-app {} list match {} >> but this is pdf check out pdf support [{}] ", listType, url,
                        isPdfSupported());
                return !"white".equals(listType) || isPdfSupported();
            }
        }
        return false;
    }

    /**
     * 檢查網址是否在應從外部開啟的名單內
     *
     * @param url 網址
     * @return 是否應從外部開啟
     */
    static boolean isBlocked(String url)
    {
        // Null or blank input counts as blocked; isUrlAllowed never passes empty input here
        // because it returns true first.
        if (url == null || url.trim().isEmpty()) return true;
        if (InAppBlockList.size() > 0)
        {
            // The URL is lowercased because block entries were lowercased when added, so host and
            // path compare regardless of case.
            Uri uri = Uri.parse(url.toLowerCase());
            for (Uri blocked : InAppBlockList)
            {
                // Each block entry has a host, since addBlockList drops entries without one; a URL
                // with no host never equals it.
                if (blocked.getHost().equals(uri.getHost()))
                {
                    String blockedPath = blocked.getPath();
                    String path = uri.getPath();
                    if (blockedPath != null && !blockedPath.trim().isEmpty() && !"/".equals(blockedPath))
                    {
                        if (path != null && !path.trim().isEmpty())
                            return path.equals(blockedPath);
                        continue;
                    }
                    return !(path != null && !path.trim().isEmpty() && !"/".equals(path));
                }
            }
        }
        return false;
    }

    /**
     * 由伺服器載入 In-App 白名單及應從外部開啟的名單
     *
     * @param actionSuccess 成功時執行
     * @param actionFail    失敗時執行
     */
    public static void initInAppWhiteList(final Runnable actionSuccess, final Runnable actionFail)
    {
        try
        {
            // Both lists and the allow-all flag are reset before the request. Until a response
            // arrives, isUrlAllowed passes only empty input and launcher URLs.
            InAppWhiteList.clear();
            InAppBlockList.clear();
            ALLOW_ALL_URL = false;
            // The flag given to getSvcModel equals ServerRegistry.isXtm(), since isXQ is its
            // negation.
            boolean isXQ = !ServerRegistry.isXtm();
            logger.debug("initInAppWhiteList - isXQ {}", isXQ);
            WebServiceHelper.getSvcModel(!isXQ).getWebViewWhiteList(new RequestCallback<UrlFilterResponse>()
            {
                @Override
                public void onSuccess(Response<UrlFilterResponse> response)
                {
                    try
                    {
                        UrlFilterResponse body = response.getData();
                        String content = null;
                        logger.debug("white list result {} \n {}", body,
                                body != null && body.result != null ? body.result.whiteList : null);
                        // Allowed entries are added before blocked ones. Because addWhiteList
                        // stops at an allow-all signal, allowed entries after that signal are not
                        // added.
                        if (body != null && body.result != null && body.result.whiteList != null)
                        {
                            addWhiteList(body.result.getAllowedUrls());
                            addBlockList(body.result.getBlockedUrls());
                        }
                        else
                        {
                            // A body without a list leaves both lists empty. The raw stream is
                            // read only to log it, and actionSuccess still runs in this case.
                            InputStream stream = response.getStream();
                            if (stream != null)
                            {
                                byte[] bytes = AppFileUtil.readBytes(stream);
                                content = bytes != null && bytes.length > 0 ? new String(bytes, Charsets.UTF_8) : "{}";
                            }
                            logger.warn("unable to load white list from server with request success! {} ", content);
                        }
                        if (actionSuccess != null) actionSuccess.run();
                    }
                    catch (Exception e)
                    {
                        // A failure while applying the result runs actionFail and keeps whatever
                        // entries were already added.
                        logger.warn("API GetWebViewWhiteList failure {} ", e);
                        if (actionFail != null) actionFail.run();
                    }
                }

                @Override
                public void onError(ServiceException error)
                {
                    logger.error("API GetWebViewWhiteList failure {}", error.getStatusCode());
                    // When the request fails, every URL except PDFs is allowed through the '*'
                    // signal, and then actionFail runs.
                    addWhiteList(new String[]{"*"});
                    if (actionFail != null) actionFail.run();
                }
            });
        }
        catch (Exception e)
        {
            logger.error("initInAppWhiteList unable to invoke API GetWebViewWhiteList {}", e);
            // The same allow-all fallback applies when the request cannot be issued at all.
            addWhiteList(new String[]{"*"});
            if (actionFail != null) actionFail.run();
        }
    }

    /**
     * 以外部動作開啟網址
     *
     * @param context 目前使用的 Context
     * @param ac      自定的動作回調，為 null 時以 Intent 開啟
     * @param uri     要開啟的網址
     */
    public static void openExternal(Context context, InAppCallback ac, Uri uri)
    {
        if (uri != null)
        {
            try
            {
                // A set callback receives the URL string through handleScript instead of an
                // ACTION_VIEW intent; an exception from either path shows a toast containing the
                // URL.
                if (ac != null)
                    ac.handleScript(uri.toString());
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                logger.warn("open url by external action failure {}", e);
                Toast.makeText(context,
                        context.getString(R.string.string_widget_inapp_webview_open_external_fail, uri.toString()),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // A null Uri shows the same failure toast with an empty URL argument.
            Toast.makeText(context, context.getString(R.string.string_widget_inapp_webview_open_external_fail, ""),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 顯示離開 App 以外部開啟網址的確認視窗
     *
     * @param context 顯示發出的 Activity Context
     * @param url     要跳過去的網址
     */
    public static void showExitDialog(final Context context, final String url)
    {
        // The leave-app message is formatted with the app name resource.
        final String message = context.getString(R.string.string_widget_inapp_webview_exit_app,
                context.getString(R.string.app_name));
        new TitleMessageDialog2(context).setMessage(message)
                .setMainAction(R.string.string_widget_inapp_webview_open_url, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A null callback is passed, so the confirm button always opens the URL
                        // with an ACTION_VIEW intent.
                        openExternal(context, null, Uri.parse(url));
                    }
                }).setSubAction(R.string.string_widget_inapp_webview_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        sAlertDialogShowing = false;
                    }
                }).show();
        // Set after show(); the dismiss listener above clears it again.
        sAlertDialogShowing = true;
    }

    public InAppWebView(Context context)
    {
        this(context, null, 0);
    }

    public InAppWebView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Instances inflated from layout XML get no client, so setupWebView builds a default
     * InAppWebViewClient.
     */
    public InAppWebView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, null, attrs, defStyle);
    }

    public InAppWebView(Context context, InAppWebViewClient client)
    {
        this(context, client, null, 0);
    }

    /**
     * Every other constructor ends here; init inflates the layout and configures the WebView
     * before the constructor returns.
     */
    public InAppWebView(Context context, InAppWebViewClient client, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(client);
    }

    private void init(InAppWebViewClient client)
    {
        // Inflates getLayoutRes() into this view. An override must supply every id looked up
        // below, since the results are used without null checks.
        inflate(getContext(), getLayoutRes(), this);
        mGoBackBtn = findViewById(R.id.id_widget_inapp_webview_go_back);
        mGoForwardBtn = findViewById(R.id.id_widget_inapp_webview_go_forward);
        mTitleText = (TextView) findViewById(R.id.id_widget_inapp_webview_title_text);
        mMenuBtn = findViewById(R.id.id_widget_inapp_webview_menu);
        mCloseBtn = findViewById(R.id.id_widget_inapp_webview_close);
        mWebView = (WebView) findViewById(R.id.id_widget_inapp_webview_browser);
        mProgressing = findViewById(R.id.id_widget_inapp_webview_loading);
        mFrontPageContainer = (ViewGroup) findViewById(R.id.id_widget_inapp_webview_front_page);
        logger.debug("mProgressing {}", mProgressing);
        // All four buttons share this view as their listener, and onClick tells them apart by
        // identity.
        mGoBackBtn.setOnClickListener(this);
        mGoForwardBtn.setOnClickListener(this);
        mMenuBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        setupWebView(mWebView, client);
    }

    /**
     * 設定自定的按鈕動作回調
     *
     * @param actionListener
     */
    public void setActionListener(InAppCallback actionListener)
    {
        mActionCallback = actionListener;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only button states change: super.setEnabled is not called, so the FrameLayout's own
        // enabled state stays as it was, and the close button stays enabled either way.
        setButtonState(enabled);
    }

    /**
     * 設定接最新訊息通知
     *
     * @param options 要設定的選項
     */
    public void setMatchReportNotification(short options)
    {
        // A positive value registers this view; zero or a negative value unregisters it only if it
        // was registered before. Bit 1 makes onMatchReportShowLeaveDialog return true and bit 2
        // closes the view on a notification click, so 3 turns on both.
        if (options > 0) MatchReportCallbacks.addListener(this);
        else if (mMatchReportNotification > 0)
            MatchReportCallbacks.removeListener(this);
        this.mMatchReportNotification = options;
    }

    /**
     * 開啟指定網址
     *
     * @param url
     * @param headers
     * @param initTitle
     * @param fixedTitle 是否固定標頭字，若為 false 表示當文件標題改變時自動亦更新為新的標頭字
     */
    public void loadUrl(final String url, final Map<String, String> headers, final String initTitle, boolean fixedTitle)
    {
        setTitle(initTitle, fixedTitle);
        if (headers != null && headers.size() > 0)
        {
            // Only loads with headers record the base URL and the headers, which handleUrl later
            // resends to same-host URLs.
            mBaseUrl = Uri.parse(url); // store base url
            // During the entrance animation the load is kept in mActiveUrl, replacing any earlier
            // pending action, and the spinner shows meanwhile; the headers are stored only when
            // the action runs.
            if (mInAnim)
            {
                mProgressing.setVisibility(VISIBLE);
                mActiveUrl = new PendingAction()
                {
                    public void execute()
                    {
                        mReqHeaders = headers;
                        WebViewReflector.loadUrlWithHeaders(mWebView, url, headers);
                    }
                };
            }
            else
            {
                mReqHeaders = headers;
                WebViewReflector.loadUrlWithHeaders(mWebView, url, headers);
            }
        }
        else WebViewReflector.loadUrl(mWebView, url);
        // Runs right after the load is started or deferred, so the buttons reflect the history as
        // it stands at this moment.
        updateNavButtons();
    }

    /**
     * 發出 POST 請求
     *
     * @param url
     * @param postData
     * @param initTitle
     * @param fixedTitle 是否固定標頭字，若為 false 表示當文件標題改變時自動亦更新為新的標頭字
     */
    public void postUrl(final String url, final byte[] postData, final String initTitle, boolean fixedTitle)
    {
        setTitle(initTitle, fixedTitle);
        // As in loadUrl, an animated entrance defers the post into the single pending slot.
        if (mInAnim)
        {
            mProgressing.setVisibility(VISIBLE);
            mActiveUrl = new PendingAction()
            {
                public void execute()
                {
                    mWebView.postUrl(url, postData);
                }
            };
        }
        else
        {
            mWebView.postUrl(url, postData);
        }
        updateNavButtons();
    }

    /**
     * 發出 POST 請求
     *
     * @param url
     * @param postData
     * @param headers
     * @param initTitle
     * @param fixedTitle 是否固定標頭字，若為 false 表示當文件標題改變時自動亦更新為新的標頭字
     */
    public void postUrlWithHeaders(final String url, final byte[] postData, final Map<String, String> headers, final String initTitle, boolean fixedTitle)
    {
        setTitle(initTitle, fixedTitle);
        if (headers != null && headers.size() > 0)
        {
            // Headers are kept for later same-host loads in handleUrl, but this method does not
            // set mBaseUrl. With headers present the body is stored as UTF-8 text under its URL in
            // a case-insensitive map, so postData must be non-null or new String throws.
            mReqHeaders = headers;
            if (mPostData == null)
                mPostData = new CaseInsensitiveMap();
            mPostData.put(url, new String(postData, StandardCharsets.UTF_8));
        }

        if (mInAnim)
        {
            mProgressing.setVisibility(VISIBLE);
            mActiveUrl = new PendingAction()
            {
                public void execute()
                {
                    mWebView.postUrl(url, postData);
                }
            };
        }
        else
        {
            mWebView.postUrl(url, postData);
        }
        updateNavButtons();
    }

    public void loadData(final String baseUrl, final String data, final String encoding, final String title, boolean fixedTitle)
    {
        // Passes no headers, so mBaseUrl and mReqHeaders keep their values.
        loadDataWithBaseUrl(baseUrl, data, encoding, null, title, fixedTitle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadDataWithBaseUrl(final String baseUrl, final String content, String encoding, Map<String, String> headers, String title, boolean fixedTitle)
    {
        setTitle(title, fixedTitle);
        // An empty encoding falls back to utf-8; the MIME type is always text/html and the history
        // URL is null.
        final String cEncoding = DjHelper.isNullOrEmpty(encoding) ?
                "utf-8" :
                encoding;
        // The base URL and headers are recorded only together: a base URL without headers leaves
        // both fields untouched.
        if ((!DjHelper.isNullOrEmpty(baseUrl)) && (headers != null && headers.size() > 0))
        {
            mBaseUrl = Uri.parse(baseUrl);
            mReqHeaders = headers;
        }

        if (mInAnim)
        {
            mProgressing.setVisibility(VISIBLE);
            mActiveUrl = new PendingAction()
            {
                public void execute()
                {
                    mWebView.loadDataWithBaseURL(baseUrl, content, "text/html", cEncoding, null);
                }
            };
        }
        else
        {
            mWebView.loadDataWithBaseURL(baseUrl, content, "text/html", cEncoding, null);
        }
        updateNavButtons();
    }

    protected int getLayoutRes()
    {
        // A subclass may return another layout, as long as that layout has every view id that init
        // looks up.
        return R.layout.layout_widget_inapp_webview;
    }

    /**
     * 設定選項
     *
     * @param options 要設定的選項
     */
    public void setOptions(InAppWebViewOptions options)
    {
        // A null options object changes nothing.
        if (options != null)
        {
            // The one-argument setTitle respects a title fixed earlier and leaves mTitle
            // unchanged; a non-empty fixed title then replaces it and locks it.
            setTitle(options.getTitle());
            if (!DjHelper.isNullOrEmpty(options.getFixedTitle()))
            {
                setTitle(options.getFixedTitle(), true);
            }
            // Only positive values are applied, so options cannot switch notifications off here.
            if (options.getMatchReportNotificationAction() > 0) setMatchReportNotification(options.getMatchReportNotificationAction());
            mMenuOptions = options.mMenuOption;
            // A zero option set hides the menu button; INVISIBLE keeps its space in the layout.
            if (mMenuOptions == 0) mMenuBtn.setVisibility(INVISIBLE);
            if (options.mFrontPage != null)
            {
                mFrontPage = options.mFrontPage;
                mFrontPageContainer.removeAllViews();
                // A View can have only one parent, so the front page is detached from any earlier
                // container before it is added here, and its mOnUrlClickListener is pointed at
                // this view.
                if (mFrontPage.getParent() != null)
                    ((ViewGroup) mFrontPage.getParent()).removeView(mFrontPage);
                mFrontPage.mOnUrlClickListener = this;
                mFrontPageContainer.addView(mFrontPage);
                // A visible container puts the view in front-page mode, which goBack, goForward
                // and updateNavButtons read through its visibility.
                mFrontPageContainer.setVisibility(VISIBLE);
            }
            if (options.mJsInjector != null)
            {
                options.mJsInjector.attachTo(mWebView);
                options.mJsInjector.setWebView(mWebView);
            }

            if (options.mExtraHosts != null)
            {
                for (String host : options.mExtraHosts)
                {
                    // Extra hosts are added as given, without lowercasing; shouldLoadInApp
                    // compares them ignoring case.
                    if (!DjHelper.isNullOrEmpty(host) && !mExtraHost.contains(host))
                        mExtraHost.add(host);
                }
                logger.debug("extra host for loading {}", mExtraHost);
            }
            if (options.mCloseListener != null)
            {
                mCloseListener = options.mCloseListener;
            }
            mProcessAppLink = options.isProcessAppLink();
        }
    }

    /**
     * Whether intent:// links are opened in their apps; set from the options.
     */
    protected boolean mProcessAppLink = true;

    /**
     * Hosts that shouldLoadInApp lets load in the view without consulting the allow list; the
     * entry '*' matches any http or https host.
     */
    protected final HashSet<String> mExtraHost = new HashSet<String>();

    /**
     * 允許重新導向時忽略白名單
     */
    protected boolean mAllowRedirectIgnoreWhiteList = true;

    /**
     * 因為是動畫顯示，需要標記並於動畫結束執行其他動作
     */
    public void markInAnim()
    {
        // Set before the animator starts, so loads issued before onAnimationStart are deferred as
        // well.
        mInAnim = true;
    }

    protected void runPendingAction()
    {
        // The action runs once and the slot is then cleared, so a later animation end does not
        // repeat it.
        if (mActiveUrl != null)
        {
            mActiveUrl.execute();
            mActiveUrl = null;
        }
    }

    /**
     * 延遲移除並釋放 WebView
     */
    public void destroyWebView()
    {
        if (mWebView != null)
        {
            // The runnable keeps its own reference to the WebView because mWebView is cleared
            // right below; after 300 ms it detaches and destroys that instance.
            postDelayed(new Runnable()
            {
                WebView view = mWebView;

                @Override
                public void run()
                {
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                    view.destroy();
                }
            }, 300);
            // From here mWebView is null. Among the methods that use it, only updateNavButtons and
            // isSameUrl check for null, so the others must not run after this. Clearing
            // mActionCallback also makes a second closeView return false.
            mWebView = null;
            mActionCallback = null;
        }
    }

    protected void setButtonState(boolean enabled)
    {
        // Enabling recomputes back and forward from the history instead of switching them on
        // blindly; the close button is always enabled so the view can still be left.
        if (enabled) updateNavButtons();
        else
        {
            mGoBackBtn.setEnabled(false);
            mGoForwardBtn.setEnabled(false);
        }
        mMenuBtn.setEnabled(enabled);
        mCloseBtn.setEnabled(true);
    }

    protected void updateNavButtons()
    {
        if (mWebView != null)
        {
            // In front-page mode, back means returning to the front page and is allowed once that
            // page is hidden. Forward means revealing the WebView and is allowed when there is
            // forward history or any loaded URL.
            if (mFrontPage != null)
            {
                mGoBackBtn.setEnabled(mFrontPageContainer.getVisibility() == View.GONE);
                mGoForwardBtn.setEnabled(mWebView.canGoForward() || !DjHelper.isNullOrEmpty(mWebView.getUrl()));
            }
            else
            {
                mGoBackBtn.setEnabled(mWebView.canGoBack());
                mGoForwardBtn.setEnabled(mWebView.canGoForward());
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView view, InAppWebViewClient client)
    {
        if (view != null)
        {
            // The common setup sets a plain client, so it runs before this view's own client.
            ViewUtils.configureWebView(view);
            // A given client is bound to this view with setWebView; otherwise a default client is
            // built around it.
            if (client == null)
                client = new InAppWebViewClient(this);
            else client.setWebView(this);
            view.setWebViewClient(client);

            view.setWebChromeClient(new InAppChromeClient(this));
            // JavaScript is enabled, and pages are laid out at a wide viewport scaled to fit, with
            // zooming turned off.
            view.getSettings().setJavaScriptEnabled(true);
            view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            view.setScrollbarFadingEnabled(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setBuiltInZoomControls(false);
            view.getSettings().setSupportZoom(false);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    boolean hasBackHistory()
    {
        // With a front page, back history counts as present only while the front page is hidden,
        // whatever the WebView's own history holds.
        if (mFrontPage != null)
            return mFrontPageContainer.getVisibility() == View.GONE;
        else return mWebView.canGoBack();
    }

    protected final boolean goBack()
    {
        // Web history is used first, and stepCount never drops below zero. Only when the WebView
        // has no back entry is a hidden front page shown again, which resets stepCount. A false
        // result means nothing was done, and onBackPressed then closes the view.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
            if (stepCount > 0) stepCount--;
            return true;
        }
        else if (mFrontPage != null && mFrontPageContainer.getVisibility() != View.VISIBLE)
        {
            mFrontPageContainer.setVisibility(View.VISIBLE);
            stepCount = 0;
            return true;
        }
        return false;
    }

    protected final boolean goForward()
    {
        // Hiding a front page that is not GONE counts as the first step, so stepCount becomes 1;
        // web forward history is used only otherwise.
        if (mFrontPage != null && mFrontPageContainer.getVisibility() != View.GONE)
        {
            mFrontPageContainer.setVisibility(View.GONE);
            stepCount = 1;
            return true;
        }
        else if (mWebView.canGoForward())
        {
            mWebView.goForward();
            stepCount++;
            return true;
        }
        return false;
    }

    /**
     * Bitmask of menu items; the default value shows all three items.
     */
    protected int mMenuOptions = InAppWebViewOptions.defaultMenuOption;

    protected void showMenu()
    {
        ActionSheet actionSheet = new ActionSheet(getContext()).create();
        // For other values, each item is added only when all bits of its MenuOption code are set;
        // e.g. a mask holding the ExtBrowse and Reload bits yields two items. Each item carries a
        // BTN_TAG value that onItemClick2 switches on.
        if (mMenuOptions != InAppWebViewOptions.defaultMenuOption)
        {
            if ((mMenuOptions & InAppWebViewOptions.MenuOption.ExtBrowse.getVersionCode()) == InAppWebViewOptions.MenuOption.ExtBrowse.getVersionCode())
                actionSheet.addItem(getString(R.string.string_widget_inapp_webview_open_external), ActionSheet.ItemColor.Normal, this, BTN_TAG_EXT_BROWSER);
            if ((mMenuOptions & InAppWebViewOptions.MenuOption.ClipUrl.getVersionCode()) == InAppWebViewOptions.MenuOption.ClipUrl.getVersionCode())
                actionSheet.addItem(getString(R.string.string_widget_inapp_webview_copy_link), ActionSheet.ItemColor.Normal, this, BTN_TAG_CLIPURL);
            if ((mMenuOptions & InAppWebViewOptions.MenuOption.Reload.getVersionCode()) == InAppWebViewOptions.MenuOption.Reload.getVersionCode())
                actionSheet.addItem(getString(R.string.string_widget_inapp_webview_reload), ActionSheet.ItemColor.Normal, this, BTN_TAG_RELOAD);
        }
        else actionSheet.addItem(getString(R.string.string_widget_inapp_webview_open_external),
                ActionSheet.ItemColor.Normal, this, BTN_TAG_EXT_BROWSER).
                addItem(getString(R.string.string_widget_inapp_webview_copy_link),
                        ActionSheet.ItemColor.Normal, this, BTN_TAG_CLIPURL).
                addItem(getString(R.string.string_widget_inapp_webview_reload),
                        ActionSheet.ItemColor.Normal, this, BTN_TAG_RELOAD);
        actionSheet.show();
    }

    /**
     * 比對回報通知選項
     */
    protected short mMatchReportNotification = 0;

    /**
     * 關閉 InAppWebView
     */
    protected boolean closeView()
    {
        // Closing needs an action callback; without one the call is only logged and the view
        // stays. Buttons are disabled and the listeners notified while the WebView still exists,
        // and the WebView is released last.
        if (mActionCallback != null)
        {
            setButtonState(false);
            mActionCallback.notifyReady();
            if (mCloseListener != null)
            {
                mCloseListener.onClose();
            }
            // Unregisters only when setMatchReportNotification or setOptions registered this view.
            if (mMatchReportNotification > 0) MatchReportCallbacks.removeListener(this);
            destroyWebView();
            return true;
        }
        else logger.error("ActionListener missing unable to close InAppWebView!");
        return false;
    }

    /**
     * 將網址附到剪貼簿
     *
     * @param url
     */
    protected void copyLink(final String url)
    {
        Context context = getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is 'Text', and a toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("Text", url));
        Toast.makeText(context, R.string.string_widget_inapp_webview_link_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * 重新整理頁面
     */
    protected void reloadPage()
    {
        logger.debug("reload {}", mWebView.getUrl());
        mWebView.reload();
    }

    /**
     * 處理網址，決定是否在 InAppWebView 內開啟
     *
     * @param url
     * @param mode  檢查旗標 {@link InAppWebView#CHECK_FLAG_NOT_YET} {@link InAppWebView#CHECK_FLAG_ALLOW_IN_APP} {@link InAppWebView#CHECK_FLAG_NOT_IN_APP}
     * @return 攔截此網址是否在App內處理
     */
    protected boolean handleUrl(final String url, int mode)
    {
        return handleUrl(url, null, mode);
    }

    /**
     * 處理網址，決定是否在 InAppWebView 內開啟
     *
     * @param url
     * @param header
     * @param mode  檢查旗標 {@link InAppWebView#CHECK_FLAG_NOT_YET} {@link InAppWebView#CHECK_FLAG_ALLOW_IN_APP} {@link InAppWebView#CHECK_FLAG_NOT_IN_APP}
     * @return 攔截此網址是否在App內處理
     */
    protected final boolean handleUrl(final String url, Map<String, String> header, int mode)
    {
        // Null or empty input returns false, meaning the URL is not intercepted.
        if (url == null || url.isEmpty()) return false;
        Uri uri = Uri.parse(url);
        UrlCommand cmdUrl = UrlParser.parseUrl(url);
        // The command scheme goes straight to the action callback, so the callback must be set
        // before such a URL arrives.
        if (UrlScheme.DJCMD == cmdUrl.mScheme)
        {
            mActionCallback.handleUrl(url);
            return true;
        }
        else if (UrlScheme.HTTP == cmdUrl.mScheme || UrlScheme.HTTPS == cmdUrl.mScheme)
        {
            // A URL not allowed in the view shows the leave-app dialog and still returns true, so
            // the view itself never loads it.
            boolean allowInApp = shouldLoadInApp(uri, mode);
            if (!allowInApp)
            {
                showExitDialog(getContext(), url);
                return true;
            }
            else if (header != null)
            {
                WebViewReflector.loadUrlWithHeaders(mWebView, url, header);
                stepCount++;
                mProgressing.setVisibility(VISIBLE);
                return true;
            }
            else if (mReqHeaders != null && uri.getHost() != null && mBaseUrl != null &&
                    uri.getHost().equals(mBaseUrl.getHost()))
            {
                WebViewReflector.loadUrlWithHeaders(mWebView, url, mReqHeaders);
                stepCount++;
                mProgressing.setVisibility(VISIBLE);
                return true;
            }
            WebViewReflector.loadUrl(mWebView, url);
            mProgressing.setVisibility(VISIBLE);
            stepCount++;
            return true;
        }
        else if (mProcessAppLink && url.toLowerCase().startsWith("intent://"))
        {
            try
            {
                Context context = getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                logger.debug("handleUrl - url by {} intent {}", url, intent);
                if (intent != null)
                {
                    // With CATEGORY_BROWSABLE added and the component and selector cleared, only
                    // activities whose filters match the intent and accept the browsable category
                    // can receive it. resolveActivity is checked first, so an intent nothing can
                    // handle is only logged.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    final PackageManager packageManager = context.getPackageManager();
                    final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null)
                    {
                        context.startActivity(intent);
                    }
                    else
                    {
                        logger.warn("unable to resolve intent of url {} ", url);
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Can't resolve intent:// of url {}", url, e);
            }
            return true;
        }
        else
        {
            // 支援客製化網址
            UrlCommand specialCmdUrl = CustomUrlRegistry.convertStringToCmdUrl(url);
            // A URL the registry converts goes to handleRequest; without a callback, an error
            // dialog is shown with mode 0, which attaches no exit or back action.
            if (specialCmdUrl != null)
            {
                if (mActionCallback != null)
                    mActionCallback.handleRequest(specialCmdUrl);
                else
                {
                    showError(getString(R.string.string_widget_inapp_webview_open_external_fail, url),
                            new NullPointerException("Action Callback missing unable to execute CMD " + url), true);
                }

                return true;
            }

            // Any remaining URL is tried as mailto or tel; other schemes return false.
            return handleSpecialScheme(uri);
        }
    }

    /**
     * 檢查指定網址是否應該在App內處理
     *
     * @param uri
     * @param mode 檢查旗標 {@link InAppWebView#CHECK_FLAG_NOT_YET} {@link InAppWebView#CHECK_FLAG_ALLOW_IN_APP} {@link InAppWebView#CHECK_FLAG_NOT_IN_APP}
     * @return 返回 true 表示此網址應在App內處理
     */
    protected boolean shouldLoadInApp(Uri uri, final int mode)
    {
        boolean handleByInApp = true;
        // Any mode other than CHECK_FLAG_NOT_IN_APP or CHECK_FLAG_NOT_YET, including
        // CHECK_FLAG_ALLOW_IN_APP, skips every check and returns true.
        if (mode == CHECK_FLAG_NOT_IN_APP || mode == CHECK_FLAG_NOT_YET)
        {
            //Check extra host early
            if (mExtraHost.size() > 0 && uri.getScheme().matches("http(s)?"))
            {
                handleByInApp = false;
                for (String eHost : mExtraHost)
                {
                    if (("*".equals(eHost) || eHost.equalsIgnoreCase(uri.getHost())))
                    {
                        handleByInApp = true;
                        break;
                    }
                }

                logger.debug("check {} in extra host as {}", uri.toString(), handleByInApp);
            }
            else handleByInApp = false;
            // 尚未檢查時再以白名單判斷
            if (mode == CHECK_FLAG_NOT_YET && !handleByInApp)
                handleByInApp = isUrlAllowed(uri.toString());
        }
        // With CHECK_FLAG_NOT_IN_APP, only an extra host can allow the URL; with
        // CHECK_FLAG_NOT_YET, a miss falls back to isUrlAllowed, which includes the launcher
        // check.
        return handleByInApp;
    }

    protected void setExtraHost(String... extraHost)
    {
        // Hosts are lowercased here and the HashSet drops repeats; null or empty entries are
        // skipped.
        if (extraHost != null && extraHost.length > 0)
        {
            for (String host : extraHost)
            {
                if (!DjHelper.isNullOrEmpty(host))
                    mExtraHost.add(host.toLowerCase());
            }
        }
    }

    /**
     * 以外部動作開啟網址
     *
     * @param uri
     */
    protected final void openExternal(Uri uri)
    {
        // Uses this view's callback, so when one is set the URL goes to handleScript rather than
        // to an intent.
        InAppWebView.openExternal(getContext(), mActionCallback, uri);
    }

    /**
     * 處理特殊網址，如電子郵件或撥號（如果有）
     *
     * @param uri
     * @return 是否已處理此網址
     */
    protected boolean handleSpecialScheme(Uri uri)
    {
        // Only mailto and tel are handled, compared ignoring case, and the Uri is passed unchanged
        // as the intent data.
        if (uri != null)
        {
            String scheme = uri.getScheme();
            if (scheme != null && !scheme.isEmpty())
            {
                if ("mailto".equalsIgnoreCase(scheme))
                {
                    // mailto :[收件者電子郵件地址]?cc=[副本收件者電子郵件地址]&subject=[郵件主旨]&body=[郵件內容]
                    getContext().startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                    return true;
                }
                else if ("tel".equalsIgnoreCase(scheme))
                {
                    // tel 電話操作
                    getContext().startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 由頁面內容讀取標題
     *
     * @param view
     * @param url
     */
    protected void updateTitleFromPage(WebView view, String url)
    {
        setTitle(!DjHelper.isNullOrEmpty(view.getTitle()) &&
                !DjHelper.isNullOrEmpty(url) &&
                view.getTitle() != null &&
                !url.contains(view.getTitle()) ? view.getTitle() : null);
        updateNavButtons();
    }

    /**
     * 設定標題
     *
     * @param title
     * @param fixTitle 標題為固定的
     */
    protected void setTitle(String title, boolean fixTitle)
    {
        logger.debug("setTitle {} {}", title, fixTitle);
        // The lock state is stored on every call, so a later unfixed call unlocks the title.
        mFixTitle = fixTitle;
        // An empty title clears mTitle and shows the app name instead.
        if (DjHelper.isNullOrEmpty(title))
        {
            mTitle = null;
            mTitleText.setText(R.string.app_name);
        }
        else
        {
            mTitle = title;
            mTitleText.setText(title);
        }
        logger.debug("check Title attribute {} {}", mTitle, mFixTitle);
    }

    /**
     * 設定標題，若標題固定則使用原設定的標題
     *
     * @param title web接收title
     */
    protected void setTitle(String title)
    {
        // A fixed title always wins over the page title. An unfixed title uses the page title,
        // then mTitle, and otherwise leaves the text unchanged.
        if (mFixTitle)
            mTitleText.setText(mTitle);
        else if (!DjHelper.isNullOrEmpty(title))
            mTitleText.setText(title);
        else if (!DjHelper.isNullOrEmpty(mTitle))
            mTitleText.setText(mTitle);
    }

    /**
     * 檢查指定網址是否與目前網址相同
     *
     * @param url
     * @return 兩網址頁面是否一致
     */
    protected boolean isSameUrl(String url)
    {
        return mWebView != null && mWebView.getUrl() != null && url != null
                && mWebView.getUrl().equalsIgnoreCase(url);
    }

    /**
     * 取得字串資源
     *
     * @param resId
     * @param formatArgs
     * @return Id 指定的字串
     */
    protected String getString(int resId, Object... formatArgs)
    {
        return getContext().getString(resId, formatArgs);
    }

    protected void showError(String message, Throwable throwable, boolean useConfirm)
    {
        // Mode 0 matches no case below, so the error is shown or logged without closing the view
        // or going back.
        showError(message, throwable, useConfirm, 0);
    }

    protected void showError(String message, Throwable throwable, boolean useConfirm, int errorMode)
    {
        // The spinner is hidden first in every mode.
        mProgressing.setVisibility(GONE);
        if (useConfirm)
        {
            IconMessageDialog mgrDialog3 = DialogFactory.getInstance().createIconMessageDialog(getContext()).setMessage(message);
            // ERR_MODE_CONTINUE and any unknown mode attach no confirm action, so the dialog only
            // shows the message.
            switch (errorMode)
            {
                case ERR_MODE_EXIT:
                    mgrDialog3.setConfirmButton(R.string.string_widget_inapp_webview_confirm_exit, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            closeView();
                        }
                    });
                    break;
                case ERR_MODE_BACK:
                    mgrDialog3.setConfirmButton(R.string.string_widget_inapp_webview_confirm_back, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            goBack();
                        }
                    });
                    break;
            }
            mgrDialog3.apply();
        }
        else
        {
            // Without a dialog, the chosen recovery runs at once.
            switch (errorMode)
            {
                case ERR_MODE_EXIT:
                    closeView();
                    break;
                case ERR_MODE_BACK:
                    goBack();
                    break;
            }
        }
        // Logged in every branch, together with the current URL while the WebView still exists.
        logger.info("in-app from {} go into same wrong state: {}\n{}",
                mWebView != null ? mWebView.getUrl() : null, message, throwable);
    }

    /**
     * 除錯模式下輸出瀏覽狀態與歷史紀錄
     */
    void logDebugInfo()
    {
        // Dumps the button states, stepCount and the whole back-forward list, one line per history
        // item.
        if (!inDebugLogMode) return;
        logger.debug("[DEBUG] ==================================================================================================");
        logger.debug("[DEBUG] GoBackBtn={}, GoForwardBtn={}", mGoBackBtn.isEnabled(), mGoForwardBtn.isEnabled());
        logger.debug("[DEBUG] cnaGoBack={}, canGoForward={}", mWebView.canGoBack(), mWebView.canGoForward());
        logger.debug("[DEBUG] stepCount={}, mFrontPage={}", stepCount, mFrontPage);
        WebBackForwardList backForwardList = mWebView.copyBackForwardList();
        if (backForwardList != null)
        {
            logger.debug("[DEBUG] History.Size={}, History.currentIdx={}", backForwardList.getSize(), backForwardList.getCurrentIndex());
            logger.debug("[DEBUG] --------------------------------------------------------------------------------------------------");
            for (int i = 0; i < backForwardList.getSize(); i++)
            {
                WebHistoryItem item = backForwardList.getItemAtIndex(i);
                logger.debug("[DEBUG] {}. url={}, original-url={}", i, item.getUrl(), item.getOriginalUrl());
            }
        }
        logger.debug("[DEBUG] ==================================================================================================");
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by identity against the fields set in init.
        if (v == mGoBackBtn) goBack();
        else if (v == mGoForwardBtn) goForward();
        else if (v == mMenuBtn) showMenu();
        else if (v == mCloseBtn) closeView();
    }

    @Override
    public void onItemClick2(int index, int tag)
    {
        switch (tag)
        {
            case BTN_TAG_EXT_BROWSER:
                // Without a current URL a null Uri is passed, which shows the failure toast.
                openExternal(mWebView.getUrl() != null ? Uri.parse(mWebView.getUrl()) : null);
                break;
            case BTN_TAG_CLIPURL:
                String url = mWebView.getUrl();
                // Only URLs starting with http are copied, which also covers https; others such as
                // 'about:blank' copy an empty string.
                copyLink(url == null || !url.toLowerCase().startsWith("http") ? "" : url);
                break;
            case BTN_TAG_RELOAD:
                reloadPage();
                break;
            // Tag -99 switches debug logging on and dumps the state at once.
            case -99:
                inDebugLogMode = true;
                logDebugInfo();
                break;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // The view closes when back handling is off or goBack had nothing to do. The press is
        // always reported as consumed, even if closeView fails.
        if (!enableOnBackPressedToBack || !goBack())
        {
            closeView();
        }
        return true;
    }

    /**
     * 是否顯示離開提示
     *
     * @return 是否顯示警告訊息
     */
    @Override
    public boolean onMatchReportShowLeaveDialog()
    {
        // Bit 1 of the options asks for a leave dialog: options 1 or 3 give true, and 2 gives
        // false.
        return (mMatchReportNotification & 1) == 1;
    }

    /**
     * 點選比對回報通知
     *
     * @param report
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType report)
    {
        // Bit 2 closes the view when a notification is tapped.
        if ((mMatchReportNotification & 2) == 2)
            closeView();
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        mInAnim = true;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Only the first end after the flag was set runs the pending action.
        if (mInAnim)
        {
            mInAnim = false;
            runPendingAction();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        // A cancelled animation runs the pending action only when no page is loaded yet; otherwise
        // the flag stays set and the action stays pending.
        if (mInAnim && DjHelper.isNullOrEmpty(mWebView.getUrl()))
        {
            mInAnim = false;
            runPendingAction();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    /**
     * 延後執行的動作
     */
    private interface PendingAction
    {
        /**
         * Called once per stored action, through runPendingAction.
         */
        public void execute();
    }

    /**
     * A case insensitive map implements
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class CaseInsensitiveMap extends HashMap
    {
        // Maps each lowercased key to the spelling it was first stored with; the entries
        // themselves live in the map under the lowercased keys.
        private HashMap<String, String> keyHolder = new HashMap<String, String>();

        @Override
        public Object get(Object key)
        {
            return getIgnoreCase(key);
        }

        @Override
        public Object put(Object key, Object value)
        {
            // Both arguments are cast to String, so other types throw ClassCastException.
            return putIgnoreCase((String) key, (String) value);
        }

        @Override
        public Object remove(Object key)
        {
            return removeIgnoreCase(key);
        }

        @Override
        public Object replace(Object key, Object value)
        {
            return replaceValue((String) key, (String) value);
        }

        @Override
        public boolean replace(Object key, Object oldValue, Object newValue)
        {
            return replaceIfEqual((String) key, (String) oldValue, (String) newValue);
        }

        public String putIgnoreCase(String key, String value)
        {
            if (key == null)
                throw new NullPointerException("map key can not be null");
            String lowerCase = key.toLowerCase();
            if (!this.containsKey(lowerCase))
                keyHolder.put(lowerCase, key);
            return (String) super.put(lowerCase, value);
        }

        public String getIgnoreCase(Object key)
        {
            // Non-String keys, including null, throw instead of returning null.
            if (!(key instanceof String))
                throw new IllegalArgumentException("key must be an available String " + key);
            return (String) super.get(((String) key).toLowerCase());
        }

        @Override
        public boolean containsKey(Object key)
        {
            // Same rule as getIgnoreCase; putIgnoreCase calls this with a key that is already
            // lowercased.
            if (!(key instanceof String))
                throw new IllegalArgumentException("key must be an available String " + key);
            return super.containsKey(((String) key).toLowerCase());
        }

        public String removeIgnoreCase(Object key)
        {
            if (key instanceof String)
            {
                String lowerCase = ((String) key).toLowerCase();
                try
                {
                    // The finally block drops the spelling even if the removal throws, which keeps
                    // keyHolder aligned with the entries.
                    return (String) super.remove(lowerCase);
                }
                finally
                {
                    keyHolder.remove(lowerCase);
                }
            }
            return null;
        }

        @Override
        public boolean remove(Object key, Object value)
        {
            if (key instanceof String)
            {
                String lowerCase = ((String) key).toLowerCase();
                boolean flag = super.remove(lowerCase, value);
                // The spelling is dropped only when the entry was removed, that is, when the value
                // matched.
                if (flag)
                    keyHolder.remove(lowerCase);
                return flag;
            }
            return false;
        }

        @Override
        public Set<String> keySet()
        {
            // Returns keyHolder's key set, which holds the lowercased keys.
            return keyHolder.keySet();
        }

        public boolean replaceIfEqual(String key, String oldValue, String newValue)
        {
            // The key is lowercased to reach the stored entry; a null key throws
            // NullPointerException.
            return super.replace(key.toLowerCase(), oldValue, newValue);
        }

        public String replaceValue(String key, String value)
        {
            return (String) super.replace(key.toLowerCase(), value);
        }

        @Override
        public void putAll(Map map)
        {
            if (map != null && map.size() != 0)
            {
                // A null or empty source adds nothing. Each source key is cast to String and
                // stored through putIgnoreCase, so keys that differ only in case collapse into one
                // entry, and the value met last in the source's iteration order wins.
                Object[] objs = map.keySet().toArray();
                for (Object o : objs)
                {
                    String key = (String) o;
                    this.putIgnoreCase(key, (String) map.get(key));
                }
            }
        }
    }

    protected static boolean isPdfSupported()
    {
        // Returns false, so matchList rejects allow-list matches on URLs ending in .pdf, and
        // isUrlAllowed refuses such PDFs unless allow-all or the launcher check lets them through.
        return false;
    }
}
