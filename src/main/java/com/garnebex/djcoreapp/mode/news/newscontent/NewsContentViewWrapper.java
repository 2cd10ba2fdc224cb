/*
 * Drives one news article screen: it binds the title, date, web view, status views, toolbar
 * buttons and symbol tags found under a root view, and switches among loading, content,
 * no-content, not-ready and error layouts. Article HTML reaches the web view through populateFrom;
 * the web view client then calls back here, and onLoadFinished applies the stored font size and
 * highlight before showing the content. Link, mail, PDF and keyword taps inside the page become,
 * in turn, a browser command, a mail intent, a background PDF download opened through a
 * FileProvider URI, or a symbol change on the owning NewsContentView. Toolbar and symbol tag taps
 * go to the listener given to setEventHandler, and the app bar offset drives both swipe refresh
 * and the toolbar title.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.HttpStreamUtil;
import com.garnebex.djcore.util.IntentUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.mode.news.model.NewsBase;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.model.NewsList;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import dj.util.OutputStreamUtil;
import dj.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.garnebex.djcoreapp.AppResources.color.*;
import static com.garnebex.djcoreapp.AppResources.dimen.*;
import static com.garnebex.djcoreapp.AppResources.drawable.*;
import static com.garnebex.djcoreapp.AppResources.id.*;
import static com.garnebex.djcoreapp.AppResources.string.*;

public class NewsContentViewWrapper implements View.OnClickListener, NewsContentWebViewClient.WebViewClientEventListener {

    private static final Logger logger = LoggerFactory.getLogger(NewsContentViewWrapper.class);
    private static final String TAG = NewsContentViewWrapper.class.getSimpleName();

    private static final int WEBVIEW_BACKGROUND_COLOR = color_NEW_NewsContent;
    /**
     * Read once when the class loads; only its unit is used, and only when the owning view already
     * holds a valid title size.
     */
    private static final TextStyle mTitleFont = ThemeManager.getInstance().getFont(10);

    protected TextView mTitleTextView;
    private UIFontTextView mDateTextView;
    protected NewsContentWebView mWebView;
    private NoDataView mNoContentView;

    private ViewGroup mNotReadyView;
    protected ViewGroup mProgressBar;
    private ViewGroup mHighlightProgressBar;
    private ViewGroup mMyErrorView;
    protected Context mContext;
    private NewsContentView mNewsContentView;
    protected ViewGroup mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private XIconButton mRefreshBtn;

    private static final String MIME_PDF = "application/pdf";
    private static final String PDF_DOWNLOAD_FOLDER = "DownloadPDF";
    /**
     * Static, so one name is shared by every instance; the download thread writes it and the
     * handler reads it to build the file URI, then resets it to empty once a viewer is started.
     */
    private static String pdfFileName = "";
    /**
     * Receives SUCCESS or FAIL from the download thread; it is created by the constructor's
     * thread, so its messages are handled there rather than on the download thread.
     */
    private Handler mPdfDownloadHandler;
    /**
     * Message codes for mPdfDownloadHandler; the handler opens the file only for SUCCESS and hides
     * the progress for any code.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;

    private FlexboxLayout mSymbolTagContainer;

    /**
     * Set by onLoadFinished and cleared by onLoadStarted; font size and highlight are pushed to
     * the page right away only while this is true, otherwise they wait for the next load to
     * finish.
     */
    private boolean m_bIsLoadPageDone = false;
    private int m_nFontSize;
    /**
     * Last requested highlight state, kept so onLoadFinished can reapply it to a freshly loaded
     * page.
     */
    private boolean m_nIsHighlight;

    private XIconButton mRelationButton, mHighlightButton, mFontSizeButton, mShareButton;

    private AppBarLayout mAppBarLayout;
    /**
     * True only when the app bar is scrolled up by its whole range; getTitle reads it to pick the
     * toolbar title.
     */
    private boolean mIsAppBarCollapsed = false;

    private View.OnClickListener mEventHandler;

    /**
     * Distinct codes returned by getViewState; showContent and showNoContent both report
     * HAVE_DATA.
     */
    private static final int VIEW_STATE_DISCONNECTED = 48;
    static final int VIEW_STATE_HAVE_DATA = 32;
    private static final int VIEW_STATE_LOADING = 16;
    private static final int VIEW_STATE_NOT_READY = 64;
    private int mViewState = VIEW_STATE_LOADING;

    /**
     * The font size is read from the owning view before binding, and the handler is created last,
     * on the calling thread, which must have a looper for the no-argument Handler constructor.
     */
    public NewsContentViewWrapper(ViewGroup rootView, NewsContentView newsContentView, Context context) {
        mContext = context;
        mNewsContentView = newsContentView;
        mRootView = rootView;

        if (rootView instanceof SwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView;
        }

        m_nFontSize = (int) mNewsContentView.getFontSize();
        logger.debug("{}, NewsContentViewWrapper3, mFontSize={}", TAG, m_nFontSize);
        bindViews(mNewsContentView.getWebViewPager(), context);

        mPdfDownloadHandler = createPdfDownloadHandler();
    }

    /**
     * Takes the title size from the dimension resource in pixels, stores it on the owning view so
     * later wrappers can reuse it, and applies it with the pixel unit to match.
     */
    private void updateTitleFontSize() {
        Resources resources = mContext.getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(dimen_news_content_title_text_size);
        mNewsContentView.setTitleFontSize(dimensionPixelSize);

        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
    }

    /**
     * Finds every child view under the root, styles them, sets up the web view and hooks the
     * refresh button and app bar; the state is reset to loading even when there is no root.
     */
    protected void bindViews(NewsWebViewPager myViewPager, Context context) {
        mViewState = VIEW_STATE_LOADING;
        // With no root every view field stays null, so the show and set methods below must not be
        // called.
        if (mRootView == null) {
            return;
        }
        mNotReadyView = (NoDataView) mRootView.findViewById(id_news_content_not_ready_view);
        mProgressBar = mRootView.findViewById(id_news_content_refresh_progress);
        mProgressBar.setVisibility(View.INVISIBLE);

        mHighlightProgressBar = mRootView.findViewById(id_news_content_highlight_progress);
        mHighlightProgressBar.setVisibility(View.INVISIBLE);

        mMyErrorView = mRootView.findViewById(id_news_content_error_view);
        mMyErrorView.setVisibility(View.INVISIBLE);

        mTitleTextView = mRootView.findViewById(id_news_content_title);
        mDateTextView = mRootView.findViewById(id_news_content_date);

        mNoContentView = mRootView.findViewById(id_news_content_no_content_view);

        mWebView = mRootView.findViewById(id_news_content_webview);
        mRefreshBtn = mRootView.findViewById(id_news_content_refresh_btn);

        mTitleTextView.setTextColor(ThemeManager.getInstance().getUiColor(color_NEW_NewsTitle).foreground);

        // An invalid stored size is recomputed from resources and saved back; a valid one is
        // applied with the theme font's unit.
        if (!mNewsContentView.isTitleFontSizeValid(mNewsContentView.getTitleFontSize())) {
            updateTitleFontSize();
        } else {
            mTitleTextView.setTextSize(mTitleFont.unit, mNewsContentView.getTitleFontSize());
        }

        mWebView.setBackgroundColor(ThemeManager.getInstance().getUiColor(WEBVIEW_BACKGROUND_COLOR).background);
        mWebView.setMyViewPager(myViewPager);
        mWebView.setVisibility(View.INVISIBLE);

        // Text zoom is fixed at 100 so the system font scale does not resize page text; size
        // changes go through setFontSize instead.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebChromeClient(new NewsContentChromeClient());

        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms it out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setScrollbarFadingEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // The universal file URL access setting exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // Page start, finish and link events come back to this wrapper through the
        // WebViewClientEventListener methods below.
        mWebView.setWebViewClient(new NewsContentWebViewClient(this));

        // Wrap-content height lets the web view's height follow the loaded page.
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWebView.setLayoutParams(layoutParams);

        mRefreshBtn.setOnClickListener(createRefreshClickListener());

        // Offset changes update swipe refresh, mIsAppBarCollapsed and the toolbar title.
        mAppBarLayout = mRootView.findViewById(id_news_content_appbar);
        mAppBarLayout.addOnOffsetChangedListener(createAppBarOffsetListener());

        mRefreshBtn.resetBackground();

        mRelationButton = mRootView.findViewById(id_news_content_toolbar_news_relation_button);
        mRelationButton.resetBackground();

        mHighlightButton = mRootView.findViewById(id_news_content_toolbar_news_highlight_button);
        mHighlightButton.resetBackground();
        // Hidden from the start; it is only enabled, selected or tagged by the setters below.
        mHighlightButton.setVisibility(View.GONE);

        mFontSizeButton = mRootView.findViewById(id_news_content_toolbar_news_fontsize_button);
        mFontSizeButton.resetBackground();

        mShareButton = mRootView.findViewById(id_news_content_toolbar_news_share_button);
        mShareButton.resetBackground();

        mSymbolTagContainer = mRootView.findViewById(id_news_content_symboltag_container);
    }

    private void sendRefreshUserLog() {
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_NEWS_CONTENT_REFRESH.getValue());
    }

    /**
     * A null or empty argument leaves that view's current text as it is, so a title or date can be
     * updated alone.
     */
    public void setTitleAndDate(String title, String date) {
        if (title != null && title.length() > 0) {
            mTitleTextView.setText(title);
            mTitleTextView.requestLayout();
        }
        if (date != null && date.length() > 0) {
            mDateTextView.setText(date);
        }
    }

    /**
     * Blank HTML skips the web view and shows the no-content layout at once; otherwise the page is
     * loaded, and the switch to the content layout waits for onLoadFinished. A null item changes
     * nothing on screen.
     */
    public void populateFrom(NewsItem content) {
        if (content != null) {
            mTitleTextView.setText(content.getTitle());
            mDateTextView.setText(content.getDate());

            boolean contentEmpty = NewsHelper2.isBlankHtml(content.getContent());
            if (!contentEmpty) {
                // Only reached when the content is not blank, so the flag passed here is false.
                mWebView.loadNewsContent(new NewsBase(content.getToken(), content.getContent()), contentEmpty);
            } else {
                showNoContent();
            }
        } else {
            logger.debug("{}, populateFrom, content is null", TAG);
        }
    }

    /**
     * The size is written into the HTML for later loads, and pushed to the live page only after it
     * has finished loading; symbol tags are resized in both cases.
     */
    public void setFontSize(int value) {
        m_nFontSize = value;

        mWebView.setHtmlFontSize(m_nFontSize);
        if (m_bIsLoadPageDone) {
            mWebView.setFontSize(m_nFontSize);
        }
        updateSymbolTagFontSize();
    }

    /**
     * Applied now if the page is loaded, otherwise onLoadFinished applies the stored value.
     */
    public void updateHighlight(boolean isHighlight) {
        logger.debug("{}, updateHighlight, m_bIsLoadPageDone={}", TAG, m_bIsLoadPageDone);
        m_nIsHighlight = isHighlight;

        if (m_bIsLoadPageDone) {
            mWebView.setHighlight(m_nIsHighlight);
        }
    }

    public void setRelationKeywords(Vector<NewsList.SymbolEntry> vector) {
        if (vector != null) {
            mWebView.setRelationKeywordList(vector);
        }
    }

    public int getViewState() {
        return mViewState;
    }

    /**
     * Each show method sets the state code and makes exactly one of the status layouts or the web
     * view visible, keeps the refresh button visible and asks the owning view to refresh its share
     * button.
     */
    public void showLoading() {
        mViewState = VIEW_STATE_LOADING;
        mNotReadyView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mNoContentView.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        mMyErrorView.setVisibility(View.INVISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNewsContentView.updateShareButton();
        mSymbolTagContainer.setVisibility(View.GONE);
    }

    public void showContent() {
        mViewState = VIEW_STATE_HAVE_DATA;
        mNotReadyView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mMyErrorView.setVisibility(View.INVISIBLE);
        mNoContentView.setVisibility(View.INVISIBLE);
        mWebView.setMyViewPager(mNewsContentView.getWebViewPager());
        mWebView.resetState();
        mWebView.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNewsContentView.updateShareButton();
        mSymbolTagContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reports HAVE_DATA like showContent, but hides the web view and symbol tags and shows the
     * no-content view instead.
     */
    public void showNoContent() {
        mViewState = VIEW_STATE_HAVE_DATA;
        mNotReadyView.setVisibility(View.INVISIBLE);
        mMyErrorView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHighlightProgressBar.setVisibility(View.INVISIBLE);
        mNoContentView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNewsContentView.updateShareButton();
        mSymbolTagContainer.setVisibility(View.GONE);
    }

    /**
     * Besides switching layouts, routes taps on the root view to this wrapper's onClick.
     */
    public void showNotReady() {
        mViewState = VIEW_STATE_NOT_READY;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
        mNotReadyView.setVisibility(View.VISIBLE);
        mRootView.setOnClickListener(this);
        mProgressBar.setVisibility(View.INVISIBLE);
        mNoContentView.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        mMyErrorView.setVisibility(View.INVISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNewsContentView.updateShareButton();
        mSymbolTagContainer.setVisibility(View.GONE);
    }

    /**
     * Also serves as the spinner for a PDF download: onPdfClicked shows it and the download
     * handler hides it.
     */
    void showHighlightProgress(boolean isShow) {
        logger.debug("{}, showHighlightProgressing, enable={}", TAG, isShow);
        if (isShow) {
            mHighlightProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHighlightProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The only state that reports DISCONNECTED; it also hides the highlight progress.
     */
    public void showError() {
        mViewState = VIEW_STATE_DISCONNECTED;
        mNotReadyView.setVisibility(View.INVISIBLE);
        mMyErrorView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHighlightProgressBar.setVisibility(View.INVISIBLE);
        mNoContentView.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mNewsContentView.updateShareButton();
        mSymbolTagContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
        // Cleared so font or highlight changes made during a load only update the stored values.
        m_bIsLoadPageDone = false;
    }

    @Override
    public void onLoadFinished(String url) {
        // The blank page does not count as loaded content; for any other URL the stored font size,
        // when positive, and the highlight are applied before the content is shown.
        if (!url.equals("about:blank")) {
            m_bIsLoadPageDone = true;
            if (mWebView != null) {
                if (m_nFontSize > 0) {
                    mWebView.setFontSize(m_nFontSize);
                }
                mWebView.setHighlight(m_nIsHighlight);
            }
            showContent();
        }
    }

    @Override
    public void onUrlClicked(String url) {
        // Opening the link is left to whatever handles OPEN_BROWSER on the command bus.
        UrlCommand openInBrowser = new UrlCommand(CommandId.OPEN_BROWSER);
        openInBrowser.mUrl = url;
        CommandBus.dispatchCommand(openInBrowser);
    }

    @Override
    public void onMailToClicked(String mail) {
        // ACTION_SEND with the message/rfc822 type asks for apps that send mail; if starting it
        // throws, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        IntentUtil.putStringArrayExtra(intent, Intent.EXTRA_EMAIL, new String[]{mail});
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "There is no email applications installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when at least one installed activity answers ACTION_VIEW for the PDF MIME type.
     */
    private boolean hasPdfViewer() {
        PackageManager pm = mContext.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_PDF);
        List<ResolveInfo> list = pm.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private boolean isPdfUrl(String pdfUrl) {
        return !DjHelper.isNullOrEmpty(pdfUrl) && pdfUrl.toLowerCase().endsWith(".pdf") && pdfUrl.lastIndexOf("/") != -1;
    }

    /**
     * Compares canonical paths, so a name with parent references such as "../x.pdf" resolves
     * outside the folder and yields false; the trailing separator stops a sibling folder whose
     * name starts with the same text from matching.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Runs the network and file work on a new thread and reports through mPdfDownloadHandler,
     * which opens the saved file on the handler's thread.
     */
    private void downloadPdf(String pdfUrl) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(pdfUrl);
                    HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
                    // Any response other than 200 reports FAIL without reading the body.
                    if (urlconn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        mPdfDownloadHandler.sendEmptyMessage(FAIL);
                        return;
                    }

                    String contentDisposition = urlconn.getHeaderField("Content-Disposition");
                    // The URL's last path segment is the default name; a usable filename in
                    // Content-Disposition replaces it.
                    pdfFileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
                    if (contentDisposition != null) {
                        String target = "filename=";
                        // Example: for the header attachment; filename="report.pdf"; size=10 the
                        // value after "filename=" is cut at the first semicolon to "report.pdf"
                        // with quotes, trimmed, and unquoted to report.pdf. Only a match past the
                        // start of the header is used.
                        int index = contentDisposition.indexOf(target);
                        if (index > 0) {
                            String name = contentDisposition.substring(index + target.length());
                            int end = name.indexOf(';');
                            if (end != -1) {
                                name = name.substring(0, end);
                            }
                            name = name.trim();
                            // drop the surrounding quotes, if any
                            if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                                name = name.substring(1, name.length() - 1);
                            }
                            if (!name.isEmpty()) {
                                pdfFileName = name;
                            }
                        }
                    }

                    InputStream is = HttpStreamUtil.getConnectionStream(urlconn);
                    FileOutputStream fos = null;
                    boolean isDownloaded = false;
                    try {
                        // The folder under the app's files directory holds one download at a time:
                        // an existing folder is emptied before each new file is written.
                        File localFile = new File(mContext.getFilesDir(), PDF_DOWNLOAD_FOLDER);
                        if (!localFile.exists()) {
                            localFile.mkdirs();
                        } else {
                            File[] filelist = localFile.listFiles();
                            if (filelist != null && filelist.length != 0) {
                                for (File file : filelist) {
                                    file.delete();
                                }
                            }
                        }

                        File filePath = new File(localFile, pdfFileName);
                        // The chosen name must resolve inside the download folder, otherwise an
                        // IOException ends the write and FAIL is reported.
                        if (!isInsideFolder(localFile, filePath)) {
                            throw new IOException("file name outside download folder: " + pdfFileName);
                        }
                        if (!filePath.exists()) {
                            filePath.createNewFile();
                        }
                        fos = new FileOutputStream(filePath);
                        byte[] buffer = new byte[1024];
                        // Copies the response in 1024-byte blocks until read returns -1; only a
                        // full copy sets isDownloaded.
                        while (true) {
                            int count = is.read(buffer);
                            if (count == -1) {
                                break;
                            }
                            OutputStreamUtil.write(fos, buffer, 0, count);
                        }
                        isDownloaded = true;
                    } catch (FileNotFoundException e) {
                        logger.error("downloadPDF, error, FileNotFoundException, msg={}", e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        logger.error("downloadPDF, error, IOException 1, msg={}", e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        Message msg = new Message();
                        msg.what = isDownloaded ? SUCCESS : FAIL;
                        mPdfDownloadHandler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    logger.error("downloadPDF, error, MalformedURLException, msg={}", e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    logger.error("downloadPDF, error, IOException 2, msg={}", e.getMessage());
                    e.printStackTrace();
                    mPdfDownloadHandler.sendEmptyMessage(FAIL);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onPdfClicked(String pdfUrl) {
        // Both an installed PDF viewer and a URL ending in .pdf with a slash are needed; failing
        // either shows the same toast.
        if (hasPdfViewer() && isPdfUrl(pdfUrl)) {
            showHighlightProgress(true);
            downloadPdf(pdfUrl);
        } else {
            Toast.makeText(mContext, "There is no pdf applications installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onKeywordClicked(String url) {
        logger.debug("onKeywordClicked, keyword={}", url);
        if (url != null) {
            // The keyword link is expected as five colon-separated fields: for example "a:b:1:2:3"
            // yields the strings "a" and "b" and the integers 1, 2 and 3 passed on in that order.
            String[] temp = url.split(":");
            mNewsContentView.notifySymbolChange(temp[0], temp[1],
                                                StringUtil.fastParseInt(temp[2]),
                                                StringUtil.fastParseInt(temp[3]),
                                                StringUtil.fastParseInt(temp[4]));
        }
    }

    /**
     * Applies the shared symbol tag size to each TextView child; the container is null only when
     * bindViews returned early.
     */
    private void updateSymbolTagFontSize() {
        if (mSymbolTagContainer == null) {
            return;
        }
        int fontSize = NewsHelper2.getSymbolTagTextSize(mContext);

        for (int i = 0; i < mSymbolTagContainer.getChildCount(); ++i) {
            View target = mSymbolTagContainer.getChildAt(i);

            if (target instanceof TextView) {
                TextView textView = (TextView) target;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
        }
    }

    /**
     * A missing SwipeRefreshLayout is only logged, and an unchanged state makes no call.
     */
    private void setSwipeRefreshEnabled(boolean enabled) {
        if (mSwipeRefreshLayout == null) {
            logger.warn("setSwipeRefreshLayoutEnable ： 沒有SwipeRefreshLayout可以設定");
            return;
        }
        if (enabled == mSwipeRefreshLayout.isEnabled()) {
            return;
        }
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * The listener is also attached to each symbol tag when it is created, so this must be called
     * before showSymbolTags; tags built earlier keep the listener they had.
     */
    void setEventHandler(View.OnClickListener eventHandler) {
        mEventHandler = eventHandler;
        mRelationButton.setOnClickListener(mEventHandler);
        mHighlightButton.setOnClickListener(mEventHandler);
        mFontSizeButton.setOnClickListener(mEventHandler);
        mShareButton.setOnClickListener(mEventHandler);
    }

    void setRelationEnabled(boolean isEnabled) {
        mRelationButton.setEnabled(isEnabled);
    }

    void setHighlightSelected(boolean isSelected) {
        mHighlightButton.setSelected(isSelected);
    }

    void setHighlightTag(Object newTag) {
        mHighlightButton.setTag(newTag);
    }

    void setHighlightEnabled(boolean isEnabled) {
        mHighlightButton.setEnabled(isEnabled);
    }

    void setFontSizeEnabled(boolean isEnabled) {
        mFontSizeButton.setEnabled(isEnabled);
    }

    void setShareEnabled(boolean isEnabled) {
        mShareButton.setEnabled(isEnabled);
    }

    /**
     * A null relation leaves the current tags; otherwise old tags are removed and the container is
     * tagged with the token, so an empty list leaves it empty.
     */
    void showSymbolTags(String token, NewsList newsRelation) {
        if (newsRelation == null) {
            return;
        }

        mSymbolTagContainer.setTag(token);
        mSymbolTagContainer.removeAllViews();

        Vector<NewsList.SymbolEntry> targets = newsRelation.getList();

        if (targets.size() == 0) {
            return;
        }

        int size = NewsHelper2.getSymbolTagTextSize(mContext);
        // The text size is read once and shared by all new tags.
        for (NewsList.SymbolEntry target : targets) {
            TextView tv = createSymbolTag(token, target, size);
            mSymbolTagContainer.addView(tv);
            // Margins are set after addView because the container then holds its own
            // margin-capable layout params, which the cast in applySymbolTagMargin relies on.
            applySymbolTagMargin(tv);
        }
    }

    /**
     * Reloads the key of each tag whose stored SymbolKey matches the ID and, once its detail is
     * present with a market type, rewrites that tag's text; tags with no pair or key are skipped.
     */
    void updateSymbolTag(String symbolID) {
        if (DjHelper.isNullOrEmpty(symbolID)) {
            logger.error("updateSymbolTag ： SymbolID為空");
            return;
        }
        logger.debug("updateSymbolTag ： 更新的SymbolID = {}", symbolID);

        for (int i = 0; i < mSymbolTagContainer.getChildCount(); ++i) {
            // Every child is added by showSymbolTags through createSymbolTag, so each one is a
            // TextView.
            TextView textView = (TextView) mSymbolTagContainer.getChildAt(i);
            Pair2<String, SymbolKey> pair = NewsHelper2.asPair(textView.getTag(id_news_newscontent_view_data_relation_product_item));
            if (pair == null) {
                logger.warn("updateSymbolTag ： SymbolTag中沒有存放Token & SymbolKey的Pair");
                continue;
            }
            SymbolKey key = NewsHelper2.asDataItem(pair.second);
            if (key == null) {
                logger.warn("updateSymbolTag ： SymbolTag存放的Pair中沒有存SymbolKey");
                continue;
            }
            if (key.isSameSymbol(symbolID)) {
                key.reload();
                StockDetail target = key.getStockDetail();
                if (target != null && target.hasMarketType()) {
                    textView.setText(getSymbolTagText(target.getName(), target.getDisplayName()));
                } else {
                    logger.warn("updateSymbolTag ： SymbolInfo為Null or 尚未準備完成");
                }
            }
        }
    }

    void clearSymbolTags() {
        mSymbolTagContainer.removeAllViews();
    }

    boolean isAppBarCollapsed() {
        return mIsAppBarCollapsed;
    }

    /**
     * When the app bar is collapsed the article title shown in the page header is used; otherwise
     * the owning view's default title, or the string resource if there is no owning view.
     */
    String getTitle() {
        String title = mNewsContentView != null ? mNewsContentView.getDefaultTitleText()
                : mContext.getString(string_news_content_title);
        return mIsAppBarCollapsed ? mTitleTextView.getText().toString() : title;
    }

    void expandAppBar() {
        // The second argument turns off animation, so the app bar opens at once.
        mAppBarLayout.setExpanded(true, false);
    }

    private String getSymbolTagText(String group, String displayName) {
        return mContext.getString(string_news_content_symbol_tag_text, group, displayName);
    }

    /**
     * Sets the default margin on the top and right only, which spaces the tags as they wrap.
     */
    private void applySymbolTagMargin(TextView target) {
        int margin = mContext.getResources().getDimensionPixelOffset(dimen_news_content_symbol_tag_default_margin);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        lp.topMargin = margin;
        lp.rightMargin = margin;
        target.setLayoutParams(lp);
    }

    /**
     * The entry's name and display ID are the fallback text; a ready key replaces them with the
     * stock detail's names. The token and key pair is stored under a view tag key for
     * updateSymbolTag and the click listener.
     */
    private TextView createSymbolTag(String token, NewsList.SymbolEntry target, int fontSize) {
        int padding = mContext.getResources().getDimensionPixelOffset(dimen_news_content_symbol_tag_padding);

        SymbolKey key = target.getSymbolKey();
        Pair2<String, SymbolKey> data = new Pair2<>(token, key);
        String group = target.getName(), text = target.getDispId();

        if (key == null) {
            logger.error("createSymbolTag ： NewsRelation中的SymbolKey為Null");
        } else {
            if (key.isReady()) {
                StockDetail info = key.getStockDetail();
                group = info.getName();
                text = info.getDisplayName();
            }
        }

        TextView tv = new TextView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                               ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setText(getSymbolTagText(group, text));
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, 0, padding, 0);
        tv.setBackgroundResource(getSymbolTagBackground());
        tv.setTextColor(ContextCompat.getColor(mContext, color_default_white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // mEventHandler is read now, so a handler set later does not reach this tag.
        tv.setOnClickListener(mEventHandler);
        tv.setId(id_news_content_symbol_tag);
        tv.setTag(id_news_newscontent_view_data_relation_product_item, data);
        return tv;
    }

    protected int getSymbolTagBackground() {
        return drawable_news_content_symbol_tag_bg;
    }

    private Handler createPdfDownloadHandler() {
        // Any message first hides the progress; on SUCCESS a content URI for the saved file is
        // built from an authority formatted with the package name, and a viewer is started with
        // read permission on it.
        return new Handler() {
            @Override
            public void handleMessage(Message message) {
                showHighlightProgress(false);
                if (message.what == SUCCESS) {
                    try {
                        logger.debug("downloadPdf, success");
                        File path = new File(mContext.getFilesDir(), PDF_DOWNLOAD_FOLDER);
                        String authority = mContext.getString(string_news_pdf_download_authority, mContext.getPackageName());
                        Uri fileUri = FileProvider.getUriForFile(mContext, authority, new File(path.getPath(), pdfFileName));

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(fileUri, MIME_PDF);
                        mContext.startActivity(intent);
                        // Reached only after startActivity returns; any exception on the way is
                        // logged and leaves the name set.
                        pdfFileName = "";
                    } catch (Exception ex) {
                        logger.error("downloadPdf, error, ex.msg={}", ex.getMessage());
                    }
                }
            }
        };
    }

    /**
     * Switches to loading, then passes the token stored on the focused view, or an empty string
     * when nothing is focused, to the owning view, and logs the refresh.
     */
    private View.OnClickListener createRefreshClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                String token = "";
                View focused = mNewsContentView.getCurrentFocusedView();
                if (focused != null) {
                    token = (String) focused.getTag(id_news_newscontent_view_data_token);
                }
                mNewsContentView.notifyButtonClick(token);
                sendRefreshUserLog();
            }
        };
    }

    /**
     * Offset 0 means fully expanded, and only then is swipe refresh allowed; collapse means an
     * offset of minus the whole range, for example -300 with a range of 300, while -150 counts as
     * neither.
     */
    private AppBarLayout.BaseOnOffsetChangedListener createAppBarOffsetListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (mNewsContentView == null) {
                    logger.warn("onOffsetChanged ： NewsContentView的Instance有問題");
                    return;
                }
                setSwipeRefreshEnabled(verticalOffset == 0);
                mIsAppBarCollapsed = verticalOffset == -appBarLayout.getTotalScrollRange();
                // Runs after mIsAppBarCollapsed is updated so the toolbar title, read through
                // getTitle, follows the new state.
                mNewsContentView.updateToolbarTitle();
            }
        };
    }

    @Override
    public void onClick(View view) {
    }
}
