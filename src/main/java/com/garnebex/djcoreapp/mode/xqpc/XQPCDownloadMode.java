/*
 * Shows a full-screen pop-up mode that presents a download link read from the broker
 * configuration, loads that link into a web view, and lets the user copy it or have it emailed.
 * onCreateModeView inflates the layout, wires the back, copy and submit controls, and ends with
 * initWebView, which prefills the email from the login session and creates the keyboard helper.
 * onVisible and onInVisible register and release the soft-keyboard watcher. While the keyboard is
 * up, KeyboardMoveHelper shifts the content dock and title bar, then undoes exactly the offsets it
 * stored. Sending goes through the web service, whose reply is either a bare "0" or an XML Result
 * parsed into SendResultResponse, and each outcome ends in a dialog.
 */
package com.garnebex.djcoreapp.mode.xqpc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode view whose view fields are found once at inflation. Window positions are captured at
 * AnimationEnd, and mKeyboardStateWatcher is non-null only between registerKeyboardWatcher and
 * unregisterKeyboardWatcher.
 */
public class XQPCDownloadMode extends DalnoRoBase {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Shows loading while an email request is pending; every result dialog calls hideAll on it
     * first.
     */
    protected StatusViewHelper mStatusController;
    /**
     * Window Y read at AnimationEnd; onKeyboardShown compares the title's current window Y against
     * it to decide how far to move the title.
     */
    protected float mTitlePosY; //標題列在夢網頁中移動的Y位置
    /**
     * Captured at AnimationEnd from the dock's window location, the same way as mTitlePosY.
     */
    protected float mContentPosY; //內容列移動前的正確Y位置

    protected View mBackView; //返回
    protected View mContentViewDock; //內容的容器
    protected TextView mDownloadUrlView; //顯示下載網址
    protected WebView mWebView; //簡介
    protected EditText mEmailInput; //信箱
    protected View mCopyUrlView; //複製下載網址文字
    protected View mSubmitView; //送出(確認按鈕)

    /**
     * Null when the broker configuration has no matching entry; loading, display and copying are
     * all skipped or fail for an empty link.
     */
    protected String mDownloadLink;
    /**
     * Taken from the login session in initWebView; written into the input only when it matches the
     * email pattern.
     */
    protected String mEmailAddress;

    /**
     * Created at the end of initWebView, so registerKeyboardWatcher does nothing until
     * onCreateModeView has run.
     */
    protected KeyboardMoveHelper mKeyboardMoveUIHelper;
    /**
     * The keyboard callbacks check this for null so events arriving after unregister are ignored.
     */
    protected SoftKeyboardHelper mKeyboardStateWatcher;
    protected View mTitleBar; //標題列
    /**
     * Set true in onKeyboardShown and false in onKeyboardHidden; hideKeyboard does nothing while
     * it is false.
     */
    protected boolean mIsKeyboardShown; //是否開啟軟鍵盤

    public XQPCDownloadMode(Context context) {
        // Delegates with no XML attributes.
        this(context, null);
    }

    public XQPCDownloadMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateModeView(LayoutInflater layoutInflater, ViewGroup root, boolean attachToRoot) {
        View view = layoutInflater.inflate(LayoutRes.layout_mode_xqpc_download, root, attachToRoot);
        mTitleBar = view.findViewById(IdRes.id_xqpc_title_bar);
        mBackView = view.findViewById(IdRes.id_title_bar_back);
        mContentViewDock = view.findViewById(IdRes.id_xqpc_download_content_dock);
        mCopyUrlView = view.findViewById(IdRes.id_xqpc_copy_link);
        mDownloadUrlView = view.findViewById(IdRes.id_xqpc_download_url);
        mWebView = view.findViewById(IdRes.id_xqpc_introduce_web_view);
        mEmailInput = view.findViewById(IdRes.id_xqpc_input_email);
        mSubmitView = view.findViewById(IdRes.id_xqpc_btn_submit);

        // Status helper bound to the inflated view, used for the loading state during sendEmail.
        mStatusController = new StatusViewHelper(view);

        //返回
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        //複製網址
        mCopyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyDownloadLink();
            }
        });
        //送出按鈕 - 送Email並顯示提示訊息,並有連結到首頁
        mSubmitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For empty input nothing happens; the text watcher below normally keeps submit
                // disabled for that case anyway.
                String emailAddress = mEmailInput.getText().toString();
                if (DjHelper.isNullOrEmpty(emailAddress)) {
                    //就不改狀態... ..
                } else {
                    //送出
                    sendEmail(emailAddress);
                }
            }
        });
        //email輸入改變
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || DjHelper.isNullOrEmpty(s.toString()) || !android.util.Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    setViewEnabled(mSubmitView, false);
                } else {
                    setViewEnabled(mSubmitView, true);
                }
            }
        });

        // Runs last because it reads mWebView, mEmailInput and mDownloadUrlView found above.
        initWebView();
        return view;
    }

    /**
     * Configures the web view for a zoomable wide-viewport page, then fills in the email and the
     * link and creates the keyboard helper.
     */
    protected void initWebView() {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            ViewUtils.setupWebView(mWebView);
            // Text zoom is capped at 100: a reported 130 is reset to 100 and logged, while values
            // at or below 100 are left as they are.
            final int val = mWebView.getSettings().getTextZoom();
            if (val > 100) {
                mWebView.getSettings().setTextZoom(100);
                logger.debug("init - checkout web-view TextZoom {} and change to {}", val, mWebView.getSettings().getTextZoom());
            }
        }

        mEmailAddress = getEmailAddress();
        // Only a valid session email is put into the input; setText fires the text watcher, which
        // enables submit. Otherwise the field stays empty and updateEmailInputBackground gives it
        // the empty style and disables submit.
        if (DjHelper.isNullOrEmpty(mEmailAddress) || !android.util.Patterns.EMAIL_ADDRESS.matcher(mEmailAddress).matches()) {
            updateEmailInputBackground();
        } else {
            mEmailInput.setText(mEmailAddress);
            updateEmailInputBackground();
        }

        mDownloadLink = getDownloadLink();
        // The same link is loaded into the web view and shown as text for copying.
        if (!DjHelper.isNullOrEmpty(mDownloadLink)) {
            mWebView.loadUrl(mDownloadLink);
            mDownloadUrlView.setText(mDownloadLink);
        }


        //總控制元件
        mKeyboardMoveUIHelper = new KeyboardMoveHelper();
        mIsKeyboardShown = false;
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        hideKeyboard();
        this.unregisterKeyboardWatcher();
    }

    @Override
    public void onVisible() {
        // Listening starts each time the mode becomes visible; registerKeyboardWatcher skips
        // creation if a watcher already exists.
        super.onVisible();
        this.registerKeyboardWatcher();
    }

    @Override
    public void onInVisible() {
        // Releases the watcher while hidden, so keyboard callbacks only arrive while the mode is
        // on screen.
        super.onInVisible();
        this.unregisterKeyboardWatcher();
    }

    @Override
    protected Object onAction(ModeEvent e, Object sender, java.util.List<?> via, Object data) {
        super.onAction(e, sender, via, data);
        switch (e) {
            case AnimationEnd:
                if (mTitleBar != null) {
                    // getLocationInWindow fills x into index 0 and y into index 1, so only index 1
                    // is kept; the array is reused for the dock.
                    int[] location = new int[2];
                    mTitleBar.getLocationInWindow(location);
                    mTitlePosY = location[1];
                    mContentViewDock.getLocationInWindow(location);
                    mContentPosY = location[1];
                    logger.debug("onAction - AnimationEnd title y {} dock y {} mode height {} ", mTitlePosY, mContentPosY, getHeight());
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Scans urlList and returns the value of the first entry keyed "XQLiteDownloadLink". It
     * returns null when the config, its urls or the list is null, or when no entry matches.
     */
    private String getDownloadLink() {
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (null != config
                && null != config.urls
                && null != config.urls.urlList) {
            for (UrlConfig.UrlEntry entry : config.urls.urlList) {
                if ("XQLiteDownloadLink".equals(entry.key)) {
                    if (AppDebug.isLogEnabled()) {
                        logger.debug("find XQLite Download Link from Broker Config {} ", entry.value);
                    }
                    return entry.value;
                }
            }
        }
        logger.warn("can not find XQLite Download Link from Broker Config ");
        return null;
    }

    private String getEmailAddress() {
        // 取得登入使用者的email，沒有則回傳null
        UserSession session = BaseApp.getInstance().getDataSource().getStatusInfo();
        if (null != session) {
            return session.getUserEmail();
        }
        return null;
    }

    /**
     * An empty field gets the empty-style background and disables submit. A non-empty field only
     * changes the background and leaves enabling to the text watcher.
     */
    private void updateEmailInputBackground() {
        if (mEmailInput != null) {
            if (DjHelper.isNullOrEmpty(mEmailInput.getText().toString())) {
                mEmailInput.setBackgroundResource(DrawableRes.bg_xqpc_input_field_empty);
                setViewEnabled(mSubmitView, false);
            } else {
                mEmailInput.setBackgroundResource(DrawableRes.bg_xqpc_input_field);
            }
        }
    }

    /**
     * 寄信
     *
     * @param emailAddress
     */
    protected void sendEmail(String emailAddress) {
        WebServiceHelper.getDataModel().sendXqUrlEmail(emailAddress, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.getData();
                logger.debug("SendXQUrlEmail - response {}", body);
                // Stays false unless one of the two success paths sets it, so every other outcome
                // reaches showSendFailed exactly once below.
                boolean sentSuccess = false;
                if (!DjHelper.isNullOrEmpty(body)) {
                    // A bare "0" body counts as success without any XML parsing.
                    if ("0".equals(body)) {
                        sentSuccess = true;
                        showSentDialog(StringRes.string_xqpc_download_sent_mail_success);
                    } else {
                        try {
                            // Any other body is parsed as XML. It succeeds only if parsing yields
                            // an object with an empty Err, e.g. a Result carrying only MID and
                            // Time attributes; a Result with an Err element fails.
                            SendResultResponse ret = DjHelper.readXmlString(SendResultResponse.class, body);
                            logger.debug("SendXQUrlEmail - process response {} ", ret);
                            if (null == ret || !DjHelper.isNullOrEmpty(ret.err)) {
                                if (ret != null) {
                                    logger.error("SendXQUrlEmail - fail with error {} ", ret.err);
                                } else {
                                    logger.warn("SendXQUrlEmail - fail cause parsing fail! {} ", body);
                                }
                            } else {
                                logger.debug("SendXQUrlEmail - process response {} {} {}", ret, ret.mid, ret.time);
                                sentSuccess = true;
                                showSentDialog(StringRes.string_xqpc_download_sent_mail_success);
                            }
                        } catch (Exception e) {
                            logger.error("SendXQUrlEmail - process response fail! {} \n cause: {}", body, e.getMessage());
                        }
                    }
                } else {
                    logger.warn("SendXQUrlEmail response an empty body!?");
                }

                if (!sentSuccess) {
                    showSendFailed();
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.error("SendXQUrlEmail fail status code:{} err message:{}", e.getStatusCode(), e.getMessage());
                showSendFailed();
            }
        });
        hideKeyboard();
        mStatusController.showLoading();
    }

    /**
     * 送出成功後 顯示dialog
     */
    protected void showSentDialog(int msgId) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mStatusController.hideAll();
                DialogFactory.getInstance()
                        .createTitleMessageDialog(mContext)
                        .setTitleRes(msgId)
                        .setMessageRes(StringRes.string_xqpc_download_stay_introduce)
                        .setConfirmButton(StringRes.string_xqpc_download_dialog_ok, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openHome();
                            }

                        })
                        .apply();
            }
        });
    }

    /**
     * 顯示寄送失敗訊息
     */
    protected void showSendFailed() {
        // Shows the send-failure text through the generic message dialog.
        showDialog(StringRes.string_xqpc_download_sent_mail_fail);
    }

    /**
     * 只顯示訊息
     *
     * @param msgResId
     */
    protected void showDialog(final int msgResId) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mStatusController.hideAll();
                DialogFactory.getInstance()
                        .createTitleMessageDialog(mContext)
                        .setTitleRes(msgResId)
                        .setConfirmTextRes(StringRes.string_xqpc_download_dialog_ok)
                        .apply();
            }
        });
    }

    /**
     * Success puts the link on the clipboard and shows the copy-ready dialog, returning early. An
     * empty link or a clipboard exception falls through to the process-failure dialog.
     */
    protected void copyDownloadLink() {
        if (!DjHelper.isNullOrEmpty(mDownloadLink)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Text", mDownloadLink));
                showSentDialog(StringRes.string_xqpc_download_copy_ready);
                return;
            } catch (Exception ex) {
                logger.error("copy download url fail! {}", ex.getMessage());
            }
        } else {
            logger.warn("XQLite download url is empty!");
        }
        //失敗
        showDialog(StringRes.string_xqpc_download_process_fail);
    }

    /**
     * The keyboard is hidden first, then the host is asked to end the full-screen pop-up; with no
     * host only the keyboard step happens.
     */
    protected void closeWindow() {
        hideKeyboard();
        if (mHost != null) {
            mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }

    /**
     * Sends the home command string to the host, which performs the navigation; nothing happens
     * without a host.
     */
    protected void openHome() {
        if (mHost != null) {
            mHost.onModeWindowNotify(this, ModeAction.Command, null, "djcmd://home");
        }
    }


    //region Keyboard Watching
    protected void registerKeyboardWatcher() {
        logger.debug("registerKeyboardStateWatcher - {} {} ", mKeyboardMoveUIHelper, mKeyboardStateWatcher);
        // Creates a watcher only when the helper exists and none is registered, so repeated
        // onVisible calls don't stack watchers.
        if (mKeyboardMoveUIHelper != null && mKeyboardStateWatcher == null) {
            mKeyboardStateWatcher = new SoftKeyboardHelper(this, mKeyboardMoveUIHelper);
            mKeyboardStateWatcher.setListening(true);
        }
    }

    protected void unregisterKeyboardWatcher() {
        logger.debug("unregisterKeyboardStateWatcher - {} {} ", mKeyboardMoveUIHelper, mKeyboardStateWatcher);
        // Stops listening and releases before dropping the reference. A second call finds null,
        // only logs, and leaves the field null.
        if (mKeyboardStateWatcher != null) {
            mKeyboardStateWatcher.setListening(false);
            mKeyboardStateWatcher.release();
        }
        mKeyboardStateWatcher = null;
    }

    protected void hideKeyboard() {
        // Hides via the mode's own window token, and only when the helper has recorded the
        // keyboard as shown.
        if (mIsKeyboardShown) {
            if (mContext != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    protected void setViewEnabled(View view, boolean enabled) {
        // For a ViewGroup the group and its direct children are set; deeper descendants are not
        // touched. Any other view sets only itself.
        if(view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            v.setEnabled(enabled);
            int count = v.getChildCount();
            for (int i = 0; i < count; ++i) {
                v.getChildAt(i).setEnabled(enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    private int getDimen(int dimenId) {
        // Converts a dimension resource to whole pixels for the offset arithmetic in
        // KeyboardMoveHelper.
        return mContext.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Receives keyboard callbacks from SoftKeyboardHelper. It moves the dock up and realigns the
     * title on show, then restores both on hide using the stored distances.
     */
    public class KeyboardMoveHelper implements SoftKeyboardHelper.DelayedKeyboardListener {
        protected boolean mIsNeedMoved = false; //是否已調整
        /**
         * While true, onKeyboardShown and onPreHide do nothing; the shown code never sets it.
         */
        protected boolean mNoAutoMove = false; //不作任何調整
        /**
         * Distance the dock was raised; onKeyboardHidden adds back exactly this amount.
         */
        protected int mNeedMoveDist; //需要調整的位置
        /**
         * Distance the title was moved to return to mTitlePosY; subtracted again on hide and then
         * reset to 0.
         */
        protected int mNeedMoveDist2;
        /**
         * Largest keyboard height seen so far across openings.
         */
        protected int mMaxKeyboardHeight; //Keyboard高度
        @Override
        public void onKeyboardShown() {
            logger.debug("onKeyboardOpened - start {} ", mNoAutoMove);
            if (!mNoAutoMove) {
                //調整位置
                if (mKeyboardStateWatcher != null) {
                    mIsKeyboardShown = true;
                    mMaxKeyboardHeight = Math.max(mMaxKeyboardHeight, mKeyboardStateWatcher.getKeyboardHeight());
                    // 檢查機型
                    int cutout = 0;
                    // Top safe inset of a display cutout when the device supports one, else 0.
                    if (FullScreenHelper.isCutoutSupported()) {
                        cutout = FullScreenHelper.getDisplayCutout().getSafeInsetTop();
                    }

                    mNeedMoveDist = 0;
                    // The dock is raised by margin plus block height, or by the cutout inset if
                    // that is larger: e.g. 16 + 48 = 64 px against an 80 px cutout raises it 80
                    // px.
                    int tmpDist = getDimen(DimenRes.dimen_xqpc_download_operation_sub_block_margin_vertical) + getDimen(DimenRes.dimen_xqpc_download_operation_sub_block_height);
                    logger.debug("onKeyboardOpened - cutout {} tmpDist {} ", cutout, tmpDist);
                    tmpDist = Math.max(tmpDist, cutout);
                    if (tmpDist > 0) {
                        mNeedMoveDist = tmpDist;
                        mIsNeedMoved = true;
                        mContentViewDock.setY(mContentViewDock.getY() - mNeedMoveDist);
                    }

                    //把標題調到合理的位置
                    int location[] = new int[2];
                    mTitleBar.getLocationInWindow(location);
                    // Moves the title back to its recorded Y: if mTitlePosY is 0 and the title is
                    // now at -120, the distance is 120 and the title moves down 120 px.
                    mNeedMoveDist2 = Math.round(mTitlePosY - location[1]);
                    if (mNeedMoveDist2 != 0) {
                        mTitleBar.setY(mTitleBar.getY() + mNeedMoveDist2);
                    }
                    // Undoes the INVISIBLE state that onPreHide may have set.
                    if (mTitleBar.getVisibility() != VISIBLE) {
                        mTitleBar.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onKeyboardHidden() {
            // Ignores callbacks that arrive after unregisterKeyboardWatcher cleared the watcher.
            if (mKeyboardStateWatcher == null)
                return;
            mIsKeyboardShown = false;
            if (mIsNeedMoved) { //有調整位置才去復原
                mIsNeedMoved = false;
                mContentViewDock.setY(mContentViewDock.getY() + mNeedMoveDist);
            }
            // Reverses the title shift and resets it, so a later show computes a fresh distance.
            if (mNeedMoveDist2 != 0) {//把標題調回來
                mTitleBar.setY(mTitleBar.getY() - mNeedMoveDist2);
                mNeedMoveDist2 = 0;
            }
            if(mTitleBar.getVisibility() != VISIBLE) {
                mTitleBar.setVisibility(VISIBLE);
            }

            // Clearing focus and refreshing the background lets an empty field regain its empty
            // style and disabled submit.
            if(mEmailInput != null) {
                mEmailInput.clearFocus();
            }
            updateEmailInputBackground();
        }

        @Override
        public void onPreHide() {
            if (!mNoAutoMove) {
                if (mEmailInput != null && mTitleBar != null) {
                    if (mEmailInput.isFocused()) {
                        mTitleBar.setVisibility(INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onPreShow() {

        }
    }
    //endregion

    @Root(name = "Result", strict = false)
    public static class SendResultResponse {
        @Attribute(name = "MID", required = false)
        String mid;

        @Attribute(name = "Time", required = false)
        String time;

        @Element(name = "Err", required = false)
        String err;
    }
}
