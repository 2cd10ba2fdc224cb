/*
 * A vertical LinearLayout popup that inflates a title bar, a web view container and a progress
 * bar, then hosts a WebView for a URL command. The parameter getters read a HashMap stored as the
 * command's user object under the PARAM_ keys: title, caption bar flag, URL, an existing web view,
 * JS interfaces and a close notifier. createWebView builds and starts loading a WebView, registers
 * the JS interfaces and records their names, and setWebView places a web view in the container. As
 * an animator listener, the window tears itself down through terminate2 when an animation ends
 * while mbVisible is false, or when any animation is cancelled. After that its view fields are
 * null, so later calls that touch them fail.
 */
package com.garnebex.djcoreview.view.popupwebview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every view field is bound in the constructor, so other methods can assume them until terminate2
 * nulls them.
 */
public class SystemWebviewPopupWindow extends LinearLayout implements Animator.AnimatorListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = this.getClass().getSimpleName();
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    public static final String PARAM_SETTITLE = "SETTITLE";
    public static final String PARAM_SHOWCAPTIONBAR = "SHOWCAPTIONBAR";
    public static final String PARAM_ADD_JS_INTERFACE = "ADD_JS_INTERFACE";
    public static final String PARAM_WEBVIEWOBJ = "WEBVIEWOBJ";
    public static final String PARAM_WEBURL = "URL";
    public static final String PARAM_CLOSE_WINDOW_NOTIFY = "CLOSE_WINDOW_NOTIFY";

    protected Context mContext = null;
    protected static final int ID_SYSTEM_POPUPWEBVIEW_CLOSE_BUTTON =
            ResourceIds.IdRes.id_common_titleBar_leftTextView;
    protected static final int ID_SYSTEM_POPUPWEBVIEW_TITLE_LAYOUT =
            ResourceIds.IdRes.id_common_title_bar_rootLayout;
    protected static final int ID_SYSTEM_POPUPWEBVIEW_TITLE =
            ResourceIds.IdRes.id_common_titleBar_titleTextView;
    protected static final int ID_SYSTEM_POPUPWEBVIEW_WEBVIEW_CONTAINER
            = ResourceIds.IdRes.id_widget_system_popupwebview_webview_container;
    protected static final int ID_SYSTEM_POPUPWEBVIEW_PROGRESS
            = ResourceIds.IdRes.id_popup_webview_progressbar;
    protected static final int LAYOUT_SYSTEM_POPUPWEBVIEW_VIEW =
            ResourceIds.LayoutIds.layout_widget_system_popup_webview;
    protected TextView mCloseButton = null;
    protected TextView mTitle = null;
    protected ViewGroup mTitleLayout = null;
    protected WebView mWebView = null;
    private LinearLayout mWebViewContainer = null;
    /**
     * Set through setVisible before an animation runs; onAnimationEnd tears the window down only
     * when it is false.
     */
    protected boolean mbVisible = false;
    /**
     * terminate2 removes each of these names from mWebView and then empties the list.
     */
    protected ArrayList<String> mJSInterfaceName = new ArrayList<String>();//添加的所有JS Interface name

    /**
     * Both colour pairs are read from the theme singleton when the instance is created; only the
     * list background is applied in setContentView.
     */
    protected ColorPair mTitleColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_GEN_SettingTitle);
    protected ColorPair mListColorPair = mUITheme.getUiColor(ResourceIds.ColorIds.color_GEN_SystemSettingListBG);

    protected OnClickListener mOnCloseClickListener = null;
    protected XProgressBar mProgressbar = null;

    public SystemWebviewPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setContentView(LAYOUT_SYSTEM_POPUPWEBVIEW_VIEW);
    }

    private void setContentView(int layoutId) {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(true);
        mTitleLayout = (ViewGroup) findViewById(ID_SYSTEM_POPUPWEBVIEW_TITLE_LAYOUT);
        mCloseButton = (TextView) findViewById(ID_SYSTEM_POPUPWEBVIEW_CLOSE_BUTTON);
        mTitle = (TextView) findViewById(ID_SYSTEM_POPUPWEBVIEW_TITLE);
        // The right-hand title bar text is always hidden.
        findViewById(ResourceIds.IdRes.id_common_titleBar_rightTextView).setVisibility(View.GONE);
        mWebViewContainer = (LinearLayout) findViewById(ID_SYSTEM_POPUPWEBVIEW_WEBVIEW_CONTAINER);
        mProgressbar = (XProgressBar) findViewById(ID_SYSTEM_POPUPWEBVIEW_PROGRESS);
        // The progress bar starts visible, and only createWebView's page-finished handler hides
        // it.
        setProgressVisible(true);

        this.setBackgroundColor(mListColorPair.background);
    }

    /**
     * A null listener is ignored, so the previous listener stays on the close button.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        if (listener == null) return;
        mOnCloseClickListener = listener;
        mCloseButton.setOnClickListener(listener);
    }

    /**
     * Returns true when there is no command, no map or no flag, e.g. a map without SHOWCAPTIONBAR.
     * A present value must be a Boolean, otherwise the cast throws ClassCastException.
     */
    public boolean isShowCaptionBar(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return true;

        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        Object showCaptionBar = hmap.get(PARAM_SHOWCAPTIONBAR);
        if (showCaptionBar == null) return true;
        return (Boolean) showCaptionBar;
    }

    /**
     * Returns "" rather than null when the command, map or title is missing.
     */
    public String getTitleParam(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return "";
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        String sTitle = (String) hmap.get(PARAM_SETTITLE);
        if (sTitle == null) return "";
        return sTitle;
    }

    /**
     * Falls back to the command's mUrl only when a map exists without a URL entry. With no map at
     * all it returns "" even if mUrl is set.
     */
    public String getUrlParam(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return "";

        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        String url = (String) hmap.get(PARAM_WEBURL);
        if (url == null) url = urlCommand.mUrl;
        return url;
    }

    public WebView getWebViewParam(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return null;
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        return (WebView) hmap.get(PARAM_WEBVIEWOBJ);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Object> getJsInterfaces(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return null;
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        ArrayList<Object> list = null;
        Object reobj = hmap.get(PARAM_ADD_JS_INTERFACE);
        if (reobj != null) list = (ArrayList<Object>) reobj;
        return list;
    }

    @SuppressWarnings("unchecked")
    public CloseWindowNotify getCloseWindowNotify(UrlCommand urlCommand) {
        if (urlCommand == null || urlCommand.mUserObj == null) return null;
        HashMap<String, Object> hmap = (HashMap<String, Object>) urlCommand.mUserObj;
        CloseWindowNotify cloNoti = null;
        Object reobj = hmap.get(PARAM_CLOSE_WINDOW_NOTIFY);
        if (reobj != null) cloNoti = (CloseWindowNotify) reobj;
        return cloNoti;
    }

    /**
     * Returns null when there is no context. Otherwise the page loads with JavaScript on, zoom
     * off, a wide viewport and a black background.
     */
    public WebView createWebView(final String fUrl, ArrayList<Object> jsInterfaces) {
        if (mContext == null) return null;
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar only when the finished URL equals fUrl exactly, so when a
                // page finishes at any other URL the bar stays visible.
                if (url.equals(fUrl)) setProgressVisible(false);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.setBackgroundColor(0xFF000000);

        // Software layer rendering is used only when DeviceInfo.isNotMi2() returns false.
        if (!DeviceInfo.isNotMi2())
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (jsInterfaces != null) {
            int cc = jsInterfaces.size();
            if (cc > 0) {
                for (int i = 0; i < cc; i++) {
                    // Each pair holds the interface object in first and its JavaScript name, which
                    // must be a String, in second.
                    Pair2 pair = (Pair2) jsInterfaces.get(i);
                    Object jsInterface = pair.first;
                    String objName = (String) pair.second;
                    WebViewReflector.addJsInterface(webView, jsInterface, objName);
                    // Recorded so that terminate2 can unregister the name later.
                    addJsInterfaceName(objName);//save name to delete
                }
            }
        }
        // Loading starts before the view is attached; setWebView attaches it to the container.
        WebViewReflector.loadUrl(webView, fUrl);
        return webView;
    }

    public void setTitleLayoutVisible(boolean isShow) {
        if (isShow) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }
    }

    public void setTitle(String sTitle) {
        if (sTitle == null) {
            mTitle.setText("");
        }
        mTitle.setText(sTitle);
    }

    /**
     * A view can have only one parent, so the web view is detached from its current ViewGroup
     * before addView, which would otherwise throw IllegalStateException. Any earlier contents of
     * the container are replaced.
     */
    public void setWebView(WebView wv) {
        if (wv == null) return;
        if (wv.getParent() != null) {
            if (wv.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) wv.getParent();
                parent.removeView(wv);
            }
        }

        mWebViewContainer.removeAllViews();
        mWebViewContainer.addView(wv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mWebView = wv;
    }

    /**
     * Resets the soft input mode first, which needs mContext to be an Activity. The container is
     * emptied before the recorded JS interface names are removed from mWebView. It is safe to
     * repeat, since each step checks for null or clears the list.
     */
    public void terminate2() {
        setSoftInputAdjust(false);
        if (mWebViewContainer != null) mWebViewContainer.removeAllViews();
        if (mWebView != null) {
            int cc = mJSInterfaceName.size();
            for (int i = 0; i < cc; i++) {
                mWebView.removeJavascriptInterface(mJSInterfaceName.get(i));
            }
        }
        mJSInterfaceName.clear();
        mTitleColorPair = null;
        mListColorPair = null;
        mCloseButton = null;
        mTitle = null;
        mTitleLayout = null;
        mWebView = null;
        mWebViewContainer = null;
        mbVisible = false;
        mOnCloseClickListener = null;
    }

    public void setVisible(boolean isVisible) {
        mbVisible = isVisible;
    }

    public void loadUrl(String fUrl) {
        if (mWebView != null) {
            WebViewReflector.loadUrl(mWebView, fUrl);
        }
    }

    public void addJsInterfaceName(String name) {
        if (mJSInterfaceName != null) {
            mJSInterfaceName.add(name);
        }
    }

    /**
     * Casts mContext to Activity, so any other context throws. true sets resize mode; false sets
     * always-hidden combined with pan.
     */
    public void setSoftInputAdjust(boolean adjust) {
        //设置输入法方式为随着界面调整
        int mode = adjust ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        ((Activity) mContext).getWindow().setSoftInputMode(mode);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The end of a show animation, with mbVisible true, leaves the window intact.
        if (!mbVisible) {
            terminate2();
            logger.debug("onAnimationEnd, call terminate()");
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancel tears the window down whatever mbVisible holds.
        terminate2();
        logger.debug("onAnimationEnd, call terminate() onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    public void setProgressVisible(boolean isShow) {
        if (isShow) {
            mProgressbar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            mProgressbar.setVisibility(INVISIBLE);
        }
    }
}
