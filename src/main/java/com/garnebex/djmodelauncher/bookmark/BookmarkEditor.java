/*
 * Builds a dialog for adding or editing a bookmark, with an icon, a name field and a URL field,
 * and fetches the entered URL in an offscreen WebView so the page's icon and title can fill the
 * icon and the name hint. Each change to the URL field clears the fetched state and starts a new
 * load. The WebView callbacks record errors and the page title in shared fields, which
 * onPageFinished reads to choose the name hint. show() creates the WebView before it fills the URL
 * field, so that first fill already starts a load, and dismissing the dialog destroys the WebView.
 */
package com.garnebex.djmodelauncher.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.RCTextView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djmodelauncher.LauncherResources.IdRes;
import com.garnebex.djmodelauncher.LauncherResources.LayoutRes;
import com.garnebex.djmodelauncher.LauncherResources.StringRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookmarkEditor {

    private static final Logger logger = LoggerFactory.getLogger(BookmarkEditor.class);

    protected Context mContext = null;
    protected ViewGroup mBookmarkEditView = null;
    protected BitmapFitImageView mBookmarkIcon = null;
    protected EditText mBookmarkNameEdit = null;
    protected EditText mBookmarkUrlEdit = null;
    protected RCTextView mBookmarkEditTitle = null;

    protected Bitmap mBookmarkBitmap = null;
    protected String mBookmarkUrl = "";
    /**
     * URL held when edit mode opened; onPageFinished compares the current URL field to it so an
     * unchanged URL keeps the default name hint.
     */
    protected String mOrgBookmarkUrl = "";

    protected WebView mWebView = null;
    /**
     * Set by either onReceivedError overload and cleared on every URL edit; when set,
     * onPageFinished falls back to the default name hint.
     */
    protected boolean mReceiveError = false;
    protected boolean mPageFinished = false;
    /**
     * Last title reported by onReceivedTitle for the current load; empty means no title arrived
     * yet.
     */
    protected String mTempTitle = "";

    protected String mDefaultBookmarkIconPath = "";
    protected String mDefaultBookmarkName = "";
    /**
     * Copied from show() before the URL field is filled, so the callbacks from that first load
     * already see the right mode.
     */
    protected boolean mAddMode = false;

    public BookmarkEditor(Context context, String defaultBookmarkIconPath)
    {
        mContext = context;
        mDefaultBookmarkIconPath = defaultBookmarkIconPath;
        initViews();
    }

    public void setDefaultBookmarkName(String name)
    {
        mDefaultBookmarkName = name;
    }

    protected void initViews()
    {
        mBookmarkEditView = (ViewGroup) LayoutInflater.from(mContext).inflate(LayoutRes.layout_launcher_edit_bookmark, null);
        mBookmarkEditTitle = mBookmarkEditView.findViewById(IdRes.id_launcher_bookmark_title);
        mBookmarkIcon = mBookmarkEditView.findViewById(IdRes.id_launcher_bookmark_icon);

        mBookmarkNameEdit = mBookmarkEditView.findViewById(IdRes.id_launcher_bookmark_name_edit);
        mBookmarkNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBookmarkUrlEdit = mBookmarkEditView.findViewById(IdRes.id_launcher_bookmark_url_edit);
        mBookmarkUrlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Runs for user typing and for every setText on this field, including those in show()
            // and reset(), so each of them clears the old icon and title and reloads.
            @Override
            public void afterTextChanged(Editable s) {
                logger.debug("post url {}", s);

                mReceiveError = false;
                mPageFinished = false;
                mTempTitle = "";
                setBookmarkBitmap(null);
                setBookmarkUrl(s.toString());

                if (mWebView != null) {
                    // Only loads when show() has created the WebView; before show() or after
                    // dismissal, edits just update the stored URL.
                    WebViewReflector.loadUrl(mWebView, s.toString());
                }
            }
        });
    }

    /**
     * An empty field returns the hint instead, e.g. empty text with the hint "News" gives "News",
     * so a fetched or default name is used unless the user typed one.
     */
    public String getBookmarkName()
    {
        String name = mBookmarkNameEdit.getText().toString();
        if (name.isEmpty()) {
            name = mBookmarkNameEdit.getHint().toString();
        }
        return name;
    }

    public String getBookmarkUrl()
    {
        return mBookmarkUrl;
    }

    public Bitmap getBookmarkBitmap()
    {
        return mBookmarkBitmap;
    }

    public void setBookmarkNameHint(String nameHint)
    {
        mBookmarkNameEdit.setHint(nameHint);
    }

    public void setBookmarkUrl(String url)
    {
        mBookmarkUrl = url;
    }

    /**
     * A null bitmap makes the icon view show the image at mDefaultBookmarkIconPath, so the icon is
     * never left blank.
     */
    public void setBookmarkBitmap(Bitmap bitmap)
    {
        mBookmarkBitmap = bitmap;
        mBookmarkIcon.setImageBitmap(mBookmarkBitmap);

        if (mBookmarkBitmap == null) {
            mBookmarkIcon.setBitmap(mDefaultBookmarkIconPath);
        }
    }

    /**
     * Clearing the URL field here also fires afterTextChanged, which resets the fetch flags and,
     * while a WebView exists, calls loadUrl with the empty text.
     */
    public void reset() {
        mDefaultBookmarkName = "";
        setBookmarkUrl("");
        setBookmarkBitmap(null);
        mBookmarkNameEdit.setHint("");
        mBookmarkNameEdit.setText("");
        mBookmarkUrlEdit.setText("");
    }

    /**
     * Creates a fresh WebView on each show(); its callbacks write into this editor's fields, not
     * into the visible dialog directly.
     */
    protected void initWebView()
    {
        mWebView = new WebView(mContext);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                logger.debug("onPageStarted {}", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logger.debug("onPageFinished {}", url);
                mPageFinished = true;

                if (!mReceiveError) {
                    if (mTempTitle.isEmpty()) {
                        mBookmarkNameEdit.setHint(mDefaultBookmarkName);
                    }
                    else {
                        if (mAddMode) {
                            mBookmarkNameEdit.setHint(mTempTitle);
                        }
                        else {
                            String currentUrl = mBookmarkUrlEdit.getText().toString();
                            if (!mOrgBookmarkUrl.equals(currentUrl)) {
                                mBookmarkNameEdit.setHint(mTempTitle);
                            }
                            else {
                                mBookmarkNameEdit.setHint(mDefaultBookmarkName);
                            }
                        }
                    }
                }
                else {
                    mBookmarkNameEdit.setHint(mDefaultBookmarkName);
                }
            }

            // Returning false keeps redirects loading inside this WebView, so the final page's
            // title and icon are the ones captured.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("shouldOverrideUrlLoading {}", url);
                return false;
            }

            // This older overload and the request-based one below are called by different platform
            // levels; both just flag the error for onPageFinished.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                logger.debug("onReceivedError {}", description);
                mReceiveError = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                logger.debug("onReceivedError {}", error);
                mReceiveError = true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                logger.debug("onReceivedIcon {}", icon);
                setBookmarkBitmap(icon);
                WebViewReflector.loadUrl(mWebView,"about:blank");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                logger.debug("onReceivedTitle {}", title);
                mTempTitle = title;
            }
        });
    }

    public void show(boolean addMode, MessageBox.ConfirmResultCallback callback, Object userData)
    {
        // Must come before the URL field is filled below, otherwise that setText would not start a
        // load.
        initWebView();

        MessageBox editBookmarkBox = MessageBoxFactory.create(mContext, true);

        mAddMode = addMode;

        if (addMode) {
            //添加
            mBookmarkNameEdit.setHint(mDefaultBookmarkName);
            mBookmarkEditTitle.setText(mContext.getString(StringRes.launcher_menu_add_bookmark));

            if (mBookmarkUrl.isEmpty()) {
                mBookmarkUrlEdit.setText("http://");
                mBookmarkUrlEdit.requestFocus();
            }
            else {
                mBookmarkUrlEdit.setText(mBookmarkUrl);
                mBookmarkNameEdit.requestFocus();
            }
        }
        else {
            //编辑
            mBookmarkEditTitle.setText(mContext.getString(StringRes.launcher_menu_edit_bookmark));
            mBookmarkUrlEdit.setText(mBookmarkUrl);
            // Saved after setText, which has already started the load; onPageFinished runs after
            // the page loads, by which time this field holds the original URL.
            mOrgBookmarkUrl = mBookmarkUrl;
        }

        editBookmarkBox.setTitleVisible(false);
        editBookmarkBox.setType(MessageBox.MessageType.MB_OKCANCEL);
        editBookmarkBox.setEmbeddedView(mBookmarkEditView);
        editBookmarkBox.setUserData(userData);
        editBookmarkBox.buildAndShow();

        editBookmarkBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface v) {
                // Destroying and nulling the WebView stops later URL edits from loading into it;
                // the next show() creates a new one.
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });

        // The callback is passed on unchanged; it can read the result through getBookmarkName,
        // getBookmarkUrl and getBookmarkBitmap.
        editBookmarkBox.setConfirmCallback(callback);
    }

}
