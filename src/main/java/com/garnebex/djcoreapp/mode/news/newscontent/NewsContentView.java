/*
 * Shows news stories one per page in a swipeable pager, under a toolbar, and handles the reader
 * tools: related-symbol and font-size popups, keyword highlight and sharing. Each page view keeps
 * its state in view tags: its position, token, title, share guid, share-support flag, an isupdate
 * flag and a NewsContentViewWrapper that renders it. Story content and relation lists arrive from
 * outside by token and are routed to the matching page. Font size and highlight are pushed to
 * every view in a NewsContentViewPool, both used and unused. Pager callbacks, back presses, swipes
 * and symbol taps go out to listeners set through setters. Many methods use the pool and the pager
 * adapter without null checks, so setNewsContentViewPool and setViewPagerAdapter need to run
 * before them.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.callback.ActivityResultListener;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.IntentUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.RawRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.AppResources.Styleable;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.model.NewsList;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Animator callbacks are passed on to mAnimatorListener. Share results come back through
 * onActivityResult, back presses through onBackPressed, and pager events through the
 * PageChangeCallback methods onPageChosen, onDragStarted and onScrollIdle.
 */
public class NewsContentView extends RelativeLayout implements Animator.AnimatorListener, ActivityResultListener,
        BackPressListener, NewsPageChangeListener.PageChangeCallback {

    /**
     * Called by notifySymbolChange with the code, name, market type value, sub symbol type and
     * market id from the tapped symbol's StockDetail.
     */
    public interface SymbolChangeListener {
        void onSymbolChanged(String symbolId, String symbolName, int st, int sst, int exch);
    }

    /**
     * onBackClicked receives the focused page's token from handleBackClick. onContentClicked is
     * reached only through notifyButtonClick.
     */
    public interface ButtonClickListener {
        void onBackClicked(String guid);

        void onContentClicked(String guid);
    }

    /**
     * onPageChanged gets a page position and that page's token, from onScrollIdle or from
     * goToPreviousPage and goToNextPage. onPageReset fires when a drag starts.
     */
    public interface PageChangeListener {
        void onPageChanged(int position, String guid);

        void onPageReset();
    }

    /**
     * ERROR is set by setRelationError and stops syncHighlightState from requesting relations
     * again. onHighlightClick and setContentRelation set it back to NORMAL.
     */
    public enum ContentRelationState {
        NORMAL,
        ERROR,
    }

    /**
     * MIME type of the ACTION_SEND intent built by shareCurrentContent.
     */
    protected final static String STRING_TEXT_INTENT_TYPE = "text/plain";

    /**
     * Sentinel held by mTitleFontSize until setTitleFontSize is called. isTitleFontSizeValid
     * rejects it.
     */
    public static final float INVALID_TITLE_FONTSIZE = (float) -1.0;
    /**
     * 15 dp turned into pixels with the theme's display metrics and rounded up. It is computed
     * once when the class loads, then used as the left margin of the relation no-data text.
     */
    private static final int RELATION_NO_DATA_STRING_LEFT_MARGIN_PX = (int) Math.ceil(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15f, ThemeManager.getInstance().getDisplayMetrics2()));
    /**
     * Multiplies the theme font height to give the no-data text height. For example, a font height
     * of 20 gives round(30.0) = 30 px.
     */
    protected static final float RELATION_NO_DATA_STRING_MULTIPLE_HEIGHT = 1.5f;
    public static final int DEFAULT_VIEW_POOL_MAXSIZE = 4;
    /**
     * Request code that onActivityResult matches before deleting the share image file.
     */
    public static final int SHARE_NEWS_CONTENT_REQUEST = 1;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();

    protected String[] mValidProviders;
    protected LayoutInflater mInflater;
    protected ViewGroup mNewsContentToolbar;
    private TextView mToolbarTitle;
    /**
     * Holds the page views. Font size, highlight and relation tags go to both its used and unused
     * lists, so a view taken from the pool later already carries the current settings.
     */
    protected NewsContentViewPool mNewsContentViewPool;

    protected NewsWebViewPager mWebViewPager;
    protected NewsContentPagerAdapter mPagerAdapter;

    /**
     * One instance serves the back button and is handed to the pool, so every button id listed in
     * its onClick ends up here.
     */
    protected ToolbarClickListener mEventHandler;

    //////////////////////////////////////// Relation ////////////////////////////////////////
    protected ListView mRelationListView = null;
    /**
     * The relation popup fields stay null until showRelationPopup builds the dialog the first
     * time.
     */
    protected ViewGroup mRelationProgressView = null;
    protected ViewGroup mRelationNoDataView = null;
    protected UIFontTextView mRelationNoDataString = null;
    protected ViewGroup mNoDataView;
    //////////////////////////////////////// Relation ////////////////////////////////////////

    protected RelationSymbolAdapter mNewsContentRelationAdapter;
    /**
     * Popup width in pixels: 400 dp, truncated by the cast. At density 2.0 this is 800 px. Both
     * popups use it.
     */
    protected int mPopupViewWidth;
    protected PopupView mRelationPopupView;
    protected ViewGroup mRelationDialog;
    protected PopupView mSharePopupView;
    protected PopupView mFontSizePopupView;
    protected ViewGroup mFontSizeDialog;
    protected SeekBar mFontSizeBar;
    protected AppPreferences m_app_prefs;

    protected ContentRelationState mContentRelationState;
    protected ButtonClickListener mOnBtnClickListener;
    private SymbolChangeListener mOnChangeSymbolListener;
    private PageChangeListener mPageChangeListener;

    /**
     * Path of a share image file. deleteFile runs on it after a share result, when scrolling
     * settles and in resetContent.
     */
    private String mShareImagePath;

    /**
     * Global highlight switch. It is flipped by onHighlightClick, turned off by clearHighlight and
     * pushed to every pooled view.
     */
    protected boolean mIsHighlight = false;
    protected float mFontSize;
    /**
     * Public and unchanged until setTitleFontSize. Only the getter and the logging read it here.
     */
    public float mTitleFontSize = INVALID_TITLE_FONTSIZE;
    /**
     * Receives every Animator callback this view gets, when it is not null.
     */
    private Animator.AnimatorListener mAnimatorListener;

    private StatusViewHelper mCommonStatusViewController;
    private String mDefaultTitle;
    /**
     * Theme font index taken from the fontIndex styleable attribute, default 0. It styles the
     * relation popup's no-data text and its list adapter.
     */
    private int mFontIndex;

    /**
     * Sets up state from preferences and XML attributes, then builds the view tree through
     * initView.
     */
    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDefaultTitle = getContext().getString(
                AppResources.StringRes.string_news_content_title);

        mRelationListView = null;
        mRelationProgressView = null;
        mRelationNoDataView = null;
        mRelationNoDataString = null;

        m_app_prefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);

        mContentRelationState = ContentRelationState.NORMAL;

        mIsHighlight = false;

        // With null attrs, as from the one-argument constructor, the styled lookup gives the
        // default index 0. recycle returns the TypedArray before initView runs.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NewsContentView);
        mFontIndex = a.getInteger(Styleable.NewsContentView_fontIndex, 0);
        a.recycle();

        initView();
    }

    public NewsContentView(Context context) {
        this(context, null);
    }

    /**
     * Passes on the ToolbarClickListener created in initView, so buttons in pooled pages report to
     * this view. A null pool throws here.
     */
    public void setNewsContentViewPool(NewsContentViewPool viewPool) {
        this.mNewsContentViewPool = viewPool;
        mNewsContentViewPool.setEventHandler(mEventHandler);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    /**
     * Inflates the layout, wires the back button and the pager, and makes sure the shared HTML
     * template is loaded. The status helper starts with everything hidden.
     */
    public void initView() {
        Context context = getContext();
        mInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view, which the
        // findViewById calls below depend on.
        mInflater.inflate(getLayoutResource(), this);

        mEventHandler = new ToolbarClickListener();

        mNewsContentToolbar = (ViewGroup) findViewById(IdRes.id_page1_news_content_toolbar);
        View backBtn = findViewById(IdRes.id_news_content_toolbar_news_back_button);
        backBtn.setOnClickListener(mEventHandler);

        mToolbarTitle = (TextView) findViewById(IdRes.id_news_content_toolbar_title);

        mWebViewPager = (NewsWebViewPager) findViewById(IdRes.id_news_content_view_pager);
        // The listener gets this view as its PageChangeCallback, so the pager's events come back
        // to onPageChosen, onDragStarted and onScrollIdle.
        mWebViewPager.addOnPageChangeListener(new NewsPageChangeListener(this));
        // A swipe gesture on the pager acts as a back press (see createGestureListener).
        mWebViewPager.setGestureListener(createGestureListener());

        mNoDataView = (ViewGroup) findViewById(IdRes.id_news_content_no_data_view);

        mPopupViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, context.getResources().getDisplayMetrics());

        loadContentHtml();

        mCommonStatusViewController = new StatusViewHelper(this);
        mCommonStatusViewController.hideAll();
    }

    /**
     * Subclasses may supply another layout. It must contain every id looked up in initView.
     */
    protected int getLayoutResource() {
        return LayoutRes.layout_news_content;
    }

    /**
     * Does not move the pager. It only reports the neighbouring page's token to the listener,
     * which decides what to do. If the current item is 3, the page tagged 2 is looked up.
     */
    public void goToPreviousPage() {
        setOnKeyUpVolume(mWebViewPager.getCurrentItem() - 1);
    }

    public void goToNextPage() {
        setOnKeyUpVolume(mWebViewPager.getCurrentItem() + 1);
    }

    /**
     * Pages are tagged with their boxed position, so findViewWithTag finds only pages the pager
     * has built. If no page with that position exists, nothing is reported.
     */
    private void setOnKeyUpVolume(int nextPageIndex) {
        View newContentInnerView = mWebViewPager.findViewWithTag(nextPageIndex);
        if (newContentInnerView != null) {
            String currentToken = (String) newContentInnerView.getTag(IdRes.id_news_newscontent_view_data_token);
            String title = (String) newContentInnerView.getTag(IdRes.id_news_newscontent_view_data_title);

            mPageChangeListener.onPageChanged(nextPageIndex, currentToken);
        }
    }

    /**
     * Reads the stored size through NewsHelper2 and pushes it to every pooled view.
     */
    public void refreshFontSize() {
        applyFontSize(loadFontSize());
    }

    public void clearViewPool() {
        mNewsContentViewPool.initPool();
    }

    /**
     * Reads the raw HTML template and hands it to NewsContentFactory. When getInstance() already
     * returns a factory, it returns at once, so the file is read only while no factory exists.
     */
    protected void loadContentHtml() {
        if (NewsContentFactory.getInstance() != null) {
            return;
        }
        String html = null;
        char[] buffer = new char[1024];
        OutputStreamWriter osw = null;
        InputStreamReader isr = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            osw = new OutputStreamWriter(baos, "UTF-8");
            // With no charset given, InputStreamReader decodes the resource with the platform
            // default. The characters are then re-encoded as UTF-8 into baos.
            isr = new InputStreamReader(getContext().getResources().openRawResource(getNewsContentHtmlSource()));
            int len, start = 0;

            // Copies up to 1024 chars per read until read returns -1. flush moves the writer's
            // buffered bytes into baos so that toString sees all of them.
            while ((len = isr.read(buffer)) != -1) {
                osw.write(buffer, start, len);
                osw.flush();
            }

            html = baos.toString("UTF-8");

        } catch (Exception e) {
            // On any failure the error is logged and html stays null, so no template reaches the
            // factory.
            logger.error("Exception: {}", e.getMessage().toString());
        } finally {
            try {
                isr.close();
            } catch (Exception e) {
                logger.error("Exception: {}", e.getMessage().toString());
            }

            try {
                osw.close();
            } catch (Exception e) {
                logger.error("Exception: {}", e.getMessage().toString());
            }

            try {
                baos.close();
            } catch (Exception e) {
                logger.error("Exception: {}", e.getMessage().toString());
            }
        }

        // The factory is handed a template only when the read succeeded.
        if (html != null) {
            NewsContentFactory.getInstance(html);
        }
    }

    /**
     * Raw resource holding the template. Subclasses may override it.
     */
    protected int getNewsContentHtmlSource() {
        return RawRes.newscontent_source;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setOnBtnClickListener(ButtonClickListener listener) {
        mOnBtnClickListener = listener;
    }

    public void setOnChangeSymbolListener(SymbolChangeListener listener) {
        mOnChangeSymbolListener = listener;
    }

    public void setFontIndex(int index) {
        this.mFontIndex = index;
    }

    /**
     * The stored mFontSize is overwritten the next time loadFontSize runs, through getFontSize,
     * refreshFontSize or a visibility change.
     */
    public void setFontSize(float size) {
        mFontSize = size;
        applyFontSize(size);
    }

    /**
     * The float is truncated for the wrappers, so 17.8 becomes 17. Both pool lists are updated so
     * spare views match when they are reused.
     */
    protected void applyFontSize(float newFontSize) {
        for (View view : mNewsContentViewPool.getUsedViews()) {
            NewsContentViewWrapper viewWrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            viewWrapper.setFontSize((int) newFontSize);
        }

        for (View view : mNewsContentViewPool.getUnusedViews()) {
            NewsContentViewWrapper viewWrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            viewWrapper.setFontSize((int) newFontSize);
        }
    }

    public void setTitleFontSize(float size) {
        logger.debug("NewsContentViewWrapper, setTitleFontSize, fontSize={}", size);
        mTitleFontSize = size;
    }

    public float getTitleFontSize() {
        logger.debug("NewsContentViewWrapper, getTitleFontSize, fontSize={}", mTitleFontSize);
        return mTitleFontSize;
    }

    /**
     * True only for positive sizes: -1, 0 and any negative value give false, and 12.5 gives true.
     * NaN passes, because both comparisons are false for it.
     */
    public boolean isTitleFontSizeValid(float size) {
        logger.debug("NewsContentViewWrapper, isTitleFontSizeValid, fontSize={}", size);
        return !(size == -1 || size <= 0);
    }

    /**
     * Reloads the size from NewsHelper2 on each call, so a value set through setFontSize is not
     * what comes back.
     */
    public float getFontSize() {
        return loadFontSize();
    }

    public void setValidProviders(String[] providers) {
        mValidProviders = providers;
    }

    /**
     * INVISIBLE keeps the pager's layout space. Button state is changed only on the current page's
     * wrapper.
     */
    public void showNoData() {
        mNoDataView.setVisibility(VISIBLE);
        mWebViewPager.setVisibility(INVISIBLE);
        disableToolbarButtons();
        mCommonStatusViewController.hideAll();
    }

    public void showContent() {
        mNoDataView.setVisibility(INVISIBLE);
        mWebViewPager.setVisibility(VISIBLE);
        enableToolbarButtons();
        mCommonStatusViewController.hideAll();
    }

    protected void disableToolbarButtons() {
        setToolbarButtonEnable(false);
    }

    /**
     * Share follows canShareCurrent for the current page. With no current page there is nothing to
     * update.
     */
    public void updateShareButton() {
        NewsContentViewWrapper wrapper = getCurrentNewsContentViewWrapper();
        if (wrapper == null) {
            return;
        }

        wrapper.setShareEnabled(canShareCurrent());
    }

    /**
     * True only when the focused page is tagged as supporting share links and has a non-empty
     * share guid.
     */
    protected boolean canShareCurrent() {
        View view = getCurrentFocusedView();
        if (view != null) {
            boolean isShareLinkSupport = (Boolean) view
                    .getTag(IdRes.id_news_newscontent_view_data_is_share_link_support);
            String shareUrl = (String) view.getTag(IdRes.id_news_newscontent_view_data_share_guid);
            if (isShareLinkSupport && !DjHelper.isNullOrEmpty(shareUrl)) {
                return true;
            }
        }
        return false;
    }

    protected void enableToolbarButtons() {
        setToolbarButtonEnable(true);
    }

    /**
     * Results for any token other than the focused page's are dropped, such as replies that arrive
     * after paging on. The state reset and the adapter's requested flag are cleared before the
     * null check, so a null list still clears them.
     */
    public void setContentRelation(String token, NewsList data) {
        logger.debug("TEST_CONTENT_RELATION, setContentRelationData, token={}, isCurrentFocusedViewToken={}", token,
                isFocusedToken(token));
        if (!isFocusedToken(token))
            return;

        mContentRelationState = ContentRelationState.NORMAL;
        mPagerAdapter.setRelationsRequested(false);
        logger.debug("TEST_CONTENT_RELATION, setContentRelationData 1, token={}, data={}", token, data);
        if (data != null) {
            logger.debug("TEST_CONTENT_RELATION, setContentRelationData 2, token={}, relation.size={}", token, data.getList().size());
            View view = getCurrentFocusedView();
            if (view != null) {
                NewsContentViewWrapper wrapper = (NewsContentViewWrapper) view.getTag(IdRes.id_news_newscontent_view_data_wrapper);
                // The spinner started by syncHighlightState is stopped here. Keywords are set and
                // the highlight redrawn only when the list is present.
                wrapper.showHighlightProgress(false);
                if (data.getList() != null) {
                    wrapper.setRelationKeywords(data.getList());
                    wrapper.updateHighlight(mIsHighlight);
                }
            }
        }

    }

    /**
     * False when there is no focused page or the token is null or empty. The match is exact and
     * case-sensitive, unlike setRelationToView.
     */
    private boolean isFocusedToken(String token) {
        View view = getCurrentFocusedView();
        if (view != null) {
            String focusedToken = (String) view.getTag(IdRes.id_news_newscontent_view_data_token);
            return !DjHelper.isNullOrEmpty(token) && token.equals(focusedToken);
        }
        return false;
    }

    /**
     * Tags the first matching page in each pool list with the relation symbols, then refreshes the
     * related-symbols pop-up if it is open.
     */
    public void setRelationForAllViews(String token, NewsList data) {
        setRelationToView(mNewsContentViewPool.getUsedViews(), token, data);
        setRelationToView(mNewsContentViewPool.getUnusedViews(), token, data);
        // the open related-symbols pop-up lists the focused story's relations, or its no-data view
        if (mRelationPopupView != null && mRelationPopupView.isShowing() && data != null && isFocusedToken(token)) {
            mNewsContentRelationAdapter.mRelationDatas = new Pair2<>(token, data.getList());
            mNewsContentRelationAdapter.notifyDataSetChanged();
            mRelationProgressView.setVisibility(View.INVISIBLE);
            // An empty list shows the no-data view in place of the list. The spinner is hidden in
            // both cases.
            mRelationListView.setVisibility(data.getList().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            mRelationNoDataView.setVisibility(data.getList().isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateContent(String token, NewsItem item, boolean isReady) {
        updateContentForToken(token, item, isReady);
    }

    /**
     * Only used pool views are searched, through findViewByToken. An item or page that is missing
     * ends the call quietly.
     */
    private void updateContentForToken(String token, NewsItem item, boolean isReady) {
        if (item == null) {
            return;
        }

        View innerView = findViewByToken(token);
        if (innerView == null) {
            return;
        }

        NewsContentViewWrapper wrapper = (NewsContentViewWrapper) innerView
                .getTag(IdRes.id_news_newscontent_view_data_wrapper);

        // Without content, the page shows not-ready only when the caller says the data is ready
        // and the item is invalid. Otherwise it keeps waiting.
        if (item.getContent() == null) {
            if (isReady && !item.isValid()) {
                wrapper.showNotReady();
            }

            return;
        }

        // view state 32: content already loaded
        boolean isContentLoaded = wrapper.getViewState() == 32;
        // Short-circuit: the isupdate tag is read only for a loaded page, so a page still loading
        // needs no such tag.
        boolean isNeedToUpdate = !isContentLoaded
                || (Boolean) innerView.getTag(IdRes.id_news_newscontent_view_data_isupdate);

        if (isNeedToUpdate) {
            wrapper.populateFrom(item);
            // Clearing the flag stops repeated calls with the same item from repopulating a loaded
            // page.
            innerView.setTag(IdRes.id_news_newscontent_view_data_isupdate, false);
        }
    }

    /**
     * Syncs the focused page's relation request first, then redraws highlight on every pooled view
     * using mIsHighlight.
     */
    public void refreshHighlight() {
        syncHighlightState();

        for (View view : mNewsContentViewPool.getUsedViews()) {
            NewsContentViewWrapper viewWrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            viewWrapper.updateHighlight(mIsHighlight);
        }

        for (View view : mNewsContentViewPool.getUnusedViews()) {
            NewsContentViewWrapper viewWrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            viewWrapper.updateHighlight(mIsHighlight);
        }
    }

    /**
     * Sets the current page's highlight button to selected or not, to match mIsHighlight.
     */
    protected void updateCurrentHighlight() {
        NewsContentViewWrapper viewWrapper = getCurrentNewsContentViewWrapper();
        if (viewWrapper == null) {
            return;
        }

        if (mIsHighlight) {
            viewWrapper.setHighlightSelected(true);
        }
        else {
            viewWrapper.setHighlightSelected(false);
        }
    }

    /**
     * Does nothing when highlight is already off, so it causes no redraw or relation request.
     */
    public void clearHighlight() {
        if (mIsHighlight) {
            mIsHighlight = false;
            refreshHighlight();
        }
    }

    /**
     * The focused page's spinner stops. Because the state is ERROR, syncHighlightState will not
     * request relations again until the state is reset.
     */
    public void setRelationError() {
        mContentRelationState = ContentRelationState.ERROR;

        View view = getCurrentFocusedView();
        if (view != null) {
            NewsContentViewWrapper wrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            if (wrapper != null)
                wrapper.showHighlightProgress(false);
        }
    }

    /**
     * Empties the pool and pager, then attaches the adapter again so pages are built anew. It also
     * removes the share file and closes any popups that have been created.
     */
    public void resetContent() {
        mNewsContentViewPool.clearPool();

        mWebViewPager.removeAllViews();
        // Detaching first makes the pager take the same adapter as a new one.
        mWebViewPager.setAdapter(null);
        mWebViewPager.setAdapter(mPagerAdapter);

        deleteFile(mShareImagePath);
        mShareImagePath = null;

        if (mRelationPopupView != null) {
            mRelationPopupView.dismiss();
        }

        if (mSharePopupView != null) {
            mSharePopupView.dismiss();
        }

        if (mFontSizePopupView != null) {
            mFontSizePopupView.dismiss();
        }
    }

    /**
     * The adapter is also used to request relations, clear the requested flag and prefix share
     * links.
     */
    public void setViewPagerAdapter(NewsContentPagerAdapter adapter) {
        this.mPagerAdapter = adapter;
        mWebViewPager.setAdapter(adapter);
    }

    /**
     * Only the toolbar title changes here. The listener is told in onScrollIdle, once scrolling
     * has settled.
     */
    @Override
    public void onPageChosen(int position) {
        updateToolbarTitle();
    }

    /**
     * false jumps straight to the page without a smooth scroll.
     */
    public void setCurrentPage(int position) {
        mWebViewPager.setCurrentItem(position, false);
    }

    public void notifyButtonClick(String token) {
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onContentClicked(token);
        }
    }

    /**
     * A share result with any result code deletes the share file. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult, requestCode={}, resultCode={}", requestCode, resultCode);
        switch (requestCode) {
            case SHARE_NEWS_CONTENT_REQUEST:
                deleteFile(mShareImagePath);
                break;
        }
    }

    /**
     * Lets the listener reset its page state as soon as the user starts dragging.
     */
    @Override
    public void onDragStarted() {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageReset();
        }
    }


    /**
     * Reports the settled page's position and token every time scrolling stops, even when the page
     * did not change.
     */
    @Override
    public void onScrollIdle() {
        deleteFile(mShareImagePath);

        if (mPageChangeListener != null) {
            View view = getCurrentFocusedView();
            if (view != null) {
                String token = (String) view.getTag(IdRes.id_news_newscontent_view_data_token);
                String title = (String) view.getTag(IdRes.id_news_newscontent_view_data_title);

                mPageChangeListener.onPageChanged(mWebViewPager.getCurrentItem(), token);
            }
        }
    }

    /**
     * A null path or a missing file returns early, so repeated calls are harmless. The delete
     * result is ignored and exceptions are only logged.
     */
    private void deleteFile(String fileName) {
        if (fileName == null) {
            return;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        try {
            file.delete();
        } catch (Exception ex) {
            logger.error("deleteFile, ex={}", ex.getMessage());
        }
    }

    /**
     * While the state is NORMAL and highlight is on, the focused page shows a spinner and its
     * CONTENT_RELATION list is requested by token. setContentRelation or setRelationError stops
     * the spinner later. In every other case the spinner is hidden. All pooled views then get the
     * highlight flag.
     */
    public void syncHighlightState() {

        View view = getCurrentFocusedView();
        if (view != null) {
            NewsContentViewWrapper wrapper = (NewsContentViewWrapper) view
                    .getTag(IdRes.id_news_newscontent_view_data_wrapper);
            if (mContentRelationState == ContentRelationState.NORMAL && mIsHighlight) {
                String token = (String) view.getTag(IdRes.id_news_newscontent_view_data_token);
                wrapper.showHighlightProgress(true);
                if (token != null && token.length() > 0)
                    mPagerAdapter.loadRelations(token, NewsList.ListType.CONTENT_RELATION);
            }
            else {
                wrapper.showHighlightProgress(false);
            }

            wrapper.updateHighlight(mIsHighlight);
            updateCurrentHighlight();
        }

        applyHighlightToViews(mNewsContentViewPool.getUsedViews());
        applyHighlightToViews(mNewsContentViewPool.getUnusedViews());
    }

    /**
     * Both the tag and the drawn highlight follow mIsHighlight. A null or empty list is skipped.
     */
    private void applyHighlightToViews(Vector<View> views) {
        if ((views == null) || (views.size() == 0))
            return;

        for (View view : views) {
            NewsContentViewWrapper wrapper = getViewWrapper(view);
            wrapper.setHighlightTag(mIsHighlight);
            wrapper.updateHighlight(mIsHighlight);
        }
    }

    /**
     * Tokens are compared ignoring case, and views without a token are skipped. The return leaves
     * only this list, so setRelationForAllViews still searches the other list.
     */
    private void setRelationToView(Vector<View> views, String token, NewsList data) {
        if ((views == null) || (views.size() == 0))
            return;

        for (View view : views) {
            String viewToken = NewsHelper2.asString(view.getTag(IdRes.id_news_newscontent_view_data_token));
            if (DjHelper.isNullOrEmpty(viewToken))
                continue;

            if (viewToken.equalsIgnoreCase(token)) {
                NewsContentViewWrapper wrapper = getViewWrapper(view);
                if (wrapper != null)
                    wrapper.showSymbolTags(token, data);
                return;
            }

        }
    }

    public NewsWebViewPager getWebViewPager() {
        return mWebViewPager;
    }

    /**
     * Null when the pager has not built the page at that position.
     */
    public View getViewAt(int index) {
        return mWebViewPager.findViewWithTag(index);
    }

    /**
     * Null while the current page's view is not built, for example right after resetContent.
     * Callers check for this.
     */
    public View getCurrentFocusedView() {
        logger.debug("{}, getCurrentFocusedView, index={}, view={}", TAG, mWebViewPager.getCurrentItem(),
                mWebViewPager.findViewWithTag(mWebViewPager.getCurrentItem()));
        return mWebViewPager.findViewWithTag(mWebViewPager.getCurrentItem());
    }

    /**
     * Only used views are searched, with an exact match. A null token never matches, because
     * equals(null) is false.
     */
    public View findViewByToken(String token) {
        for (View view : mNewsContentViewPool.getUsedViews()) {
            String title = (String) view.getTag(IdRes.id_news_newscontent_view_data_title);
            String viewToken = (String) view.getTag(IdRes.id_news_newscontent_view_data_token);
            logger.debug("{}, findNewsContentInnerViewByGuid, viewTag={}, title={}", TAG, viewToken, title);
            if (viewToken != null && viewToken.equals(token)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Silently ignored when no listener is set.
     */
    public void notifySymbolChange(final String id, final String name, final int st, final int sst, final int exch) {
        if (mOnChangeSymbolListener == null) {
            return;
        }

        logger.debug("changeSymbol, symbolId={}, symbolName={}, st={}, sst={}, exchId={}", id, name, st, sst, exch);
        mOnChangeSymbolListener.onSymbolChanged(id, name, st, sst, exch);
    }

    /**
     * Also refreshes mFontSize as a side effect.
     */
    protected float loadFontSize() {
        mFontSize = NewsHelper2.getContentTextSize(getContext());
        return mFontSize;
    }

    /**
     * Returns true, consuming the back press, whenever a focused page exists, even with no
     * listener. A NewsReadEnd event is posted each time. Without a page it returns false so the
     * caller can handle back.
     */
    public boolean handleBackClick() {
        View view = getCurrentFocusedView();
        if (view != null) {
            String token = (String) view.getTag(IdRes.id_news_newscontent_view_data_token);
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onBackClicked(token);
            }
            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsReadEnd, false));
            return true;

        }

        return false;
    }

    /**
     * A swipe counts as back only when a button listener is registered.
     */
    private NewsWebViewPager.SwipeListener createGestureListener() {
        return new NewsWebViewPager.SwipeListener() {
            @Override
            public void onSwipe() {
                if (mOnBtnClickListener != null) {
                    handleBackClick();
                }
            }
        };
    }

    private void logShareClick() {
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_NEWS_CONTENT_SHARE.getValue());
    }

    /**
     * Only this view's own visibility is checked, not its parents'.
     */
    @Override
    public boolean onBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            return handleBackClick();
        }
        return false;
    }

    /**
     * The four animator callbacks pass each event on unchanged when a listener is set.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        logger.debug("{}, TEST_CONTENT, onAnimationStart", TAG);
        if (mAnimatorListener != null) {
            mAnimatorListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        logger.debug("{}, TEST_CONTENT, onAnimationEnd", TAG);
        if (mAnimatorListener != null) {
            mAnimatorListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mAnimatorListener != null) {
            mAnimatorListener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (mAnimatorListener != null) {
            mAnimatorListener.onAnimationRepeat(animation);
        }
    }

    /**
     * When the view turns INVISIBLE with a page showing, NewsReadEnd is posted. GONE does not post
     * it. Font size is reloaded on every change, so a size changed elsewhere shows up when the
     * view returns.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        View view = getCurrentFocusedView();
        if (visibility == View.INVISIBLE && view != null) {
            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsReadEnd, false));
        }
        applyFontSize(loadFontSize());
    }

    /**
     * Shows the story title once the page's app bar is collapsed, and the default title otherwise.
     */
    public void updateToolbarTitle() {
        NewsContentViewWrapper wrapper = getCurrentNewsContentViewWrapper();
        if (wrapper == null) {
            return;
        }
        if (wrapper.isAppBarCollapsed()) {
            setToolbarTitleText(wrapper.getTitle());
        } else {
            setToolbarTitleText(mDefaultTitle);
        }
    }

    public String getDefaultTitleText() {
        return mDefaultTitle;
    }

    /**
     * Stores the seek bar position. The seek bar listener then reloads the size through
     * NewsHelper2 right away.
     */
    private void saveFontIndex(int index) {
        AppContextHolder.getAppSetting().setInt(PreferenceKey.NewsContentTextSizeIndex, index);
    }

    public void setDefaultTitleText(String title) {
        mDefaultTitle = title;
    }

    /**
     * Calls setText only when the text actually differs, so an unchanged title does not reset the
     * TextView.
     */
    private void setToolbarTitleText(String title) {
        if (mToolbarTitle.getText().toString().contentEquals(title)) {
            return;
        }

        mToolbarTitle.setText(title);
    }

    private NewsContentViewWrapper getCurrentNewsContentViewWrapper() {
        View view = getCurrentFocusedView();
        if (view == null) {
            return null;
        }

        return getViewWrapper(view);
    }

    /**
     * Returns null when the tag is missing or of another type.
     */
    private NewsContentViewWrapper getViewWrapper(View view) {
        Object viewWrapper = view
                .getTag(IdRes.id_news_newscontent_view_data_wrapper);

        if (viewWrapper instanceof NewsContentViewWrapper) {
            return (NewsContentViewWrapper) viewWrapper;
        } else {
            return null;
        }
    }

    /**
     * Highlight, relation and font-size buttons follow enable. Share always follows
     * canShareCurrent, whatever enable is.
     */
    private void setToolbarButtonEnable(boolean enable) {
        NewsContentViewWrapper wrapper = getCurrentNewsContentViewWrapper();
        if (wrapper == null) {
            return;
        }

        wrapper.setHighlightEnabled(enable);
        wrapper.setRelationEnabled(enable);
        wrapper.setFontSizeEnabled(enable);
        wrapper.setShareEnabled(canShareCurrent());
    }

    /**
     * The relation, font-size and share buttons are disabled on click and enabled again by the
     * popup's dismiss listener or at the end of onShareClick. This keeps a second tap from opening
     * a second popup.
     */
    public class ToolbarClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.id_news_content_toolbar_news_back_button) {
                handleBackClick();
            } else if (id == IdRes.id_news_content_toolbar_news_relation_button) {
                v.setEnabled(false);
                onRelationClick(v);
            } else if (id == IdRes.id_news_content_toolbar_news_fontsize_button) {
                v.setEnabled(false);
                onFontSizeClick(v);
            } else if (id == IdRes.id_news_content_toolbar_news_highlight_button) {
                onHighlightClick(v);
            } else if (id == IdRes.id_news_content_toolbar_news_share_button) {
                v.setEnabled(false);
                onShareClick(v);
            } else if (id == IdRes.id_news_content_symbol_tag) {
                // The tag holds a Pair2 of token and SymbolKey. A null pair ends handling.
                Object itemTag = v.getTag(IdRes.id_news_newscontent_view_data_relation_product_item);
                Pair2<String, SymbolKey> data = NewsHelper2.asPair(itemTag);
                if(data == null){
                    return;
                }

                SymbolKey item = NewsHelper2.asDataItem(data.second);
                if (item != null) {
                    StockDetail detail = item.getStockDetail();
                    notifySymbolChange(detail.getCode(), detail.getName(), detail.getMarketType().getValue(),
                            detail.getSubSymbolType(), detail.getMarket().getId());
                    logRelatedSymbolEvent();
                }
            }
        }

        /**
         * onRelationDismiss is an empty hook called before each show.
         */
        void onRelationClick(final View view) {
            onRelationDismiss(view);
            showRelationPopup(view);
        }

        /**
         * The dialog is built on first use and reused after that. Each show re-parents it, sets
         * its title and shows the spinner until setRelationForAllViews fills the list with the
         * RELATION result.
         */
        private void showRelationPopup(final View view) {
            if (mPagerAdapter == null) {
                return;
            }

            if (mRelationDialog == null) {
                mRelationPopupView = new PopupView(getContext());
                mRelationPopupView.setOutsideTouchable(false);
                mRelationPopupView.setArrowDirection(1);
                mRelationDialog = (ViewGroup) mInflater.inflate(
                        AppResources.LayoutRes.layout_news_content_dialog_relation_view, null);
                mRelationListView = (ListView) mRelationDialog
                        .findViewById(IdRes.id_news_relation_dialog_listView);
                mRelationProgressView = (ViewGroup) mRelationDialog
                        .findViewById(IdRes.id_news_relation_refresh_progress);
                mRelationNoDataView = (ViewGroup) mRelationDialog
                        .findViewById(IdRes.id_news_relation_no_data_view);
                mRelationNoDataString = (UIFontTextView) mRelationDialog
                        .findViewById(IdRes.id_news_relation_no_data_string);

                //size the relation no-data string on the relation popup
                TextStyle textStyle = ThemeManager.getInstance().getFont(mFontIndex);
                // With a font height of 20 the text is 30 px tall, with a left margin of 15 dp in
                // pixels.
                int paddingSize = Math.round(textStyle.fontHeight * RELATION_NO_DATA_STRING_MULTIPLE_HEIGHT);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRelationNoDataString.getLayoutParams();
                params.height = paddingSize;
                params.leftMargin = RELATION_NO_DATA_STRING_LEFT_MARGIN_PX;

                // Starts with an empty token and an empty symbol list.
                if (mNewsContentRelationAdapter == null) {
                    mNewsContentRelationAdapter = new RelationSymbolAdapter(
                            getContext(),
                            AppResources.LayoutRes.layout_news_content_dialog_relation_listview_item,
                            mFontIndex, new Pair2<String, Vector<NewsList.SymbolEntry>>("", new Vector<NewsList.SymbolEntry>()));
                }


                mRelationListView.setAdapter(mNewsContentRelationAdapter);
                mRelationListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Each row's tag carries its pair. The listener is told about the
                                // symbol, and then the popup closes.
                                Pair2<String, SymbolKey> data = (Pair2<String, SymbolKey>) view.
                                        getTag(IdRes.id_news_newscontent_view_data_relation_product_item);
                                SymbolKey item = data.second;
                                StockDetail detail = item.getStockDetail();
                                notifySymbolChange(detail.getCode(), detail.getName(), detail.getMarketType().getValue(),
                                        detail.getSubSymbolType(), detail.getMarket().getId());

                                mRelationPopupView.dismiss();
                            }
                        });
            }

            FieldTextView vTitle = mRelationDialog.findViewById(IdRes.id_news_relation_dialog_title);
            vTitle.setUIColorEnabled(false);
            vTitle.setField(new TextField(ThemeManager.getInstance().getUIText(StringRes.string_NEW_NewsRelated)));

            // A view may have only one parent, so the reused dialog is detached before being set
            // as content again.
            if (mRelationDialog.getParent() != null)
                ((ViewGroup) mRelationDialog.getParent())
                        .removeView(mRelationDialog);

            mRelationPopupView.setContentView(mRelationDialog);

            setRelationPopupWidth();
            mRelationPopupView
                    .setOnDismissListener(new PopupView.PopupViewDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the data stops the next opening from showing the previous
                            // story's symbols. The button that was disabled on click is enabled
                            // again here.
                            mNewsContentRelationAdapter.resetRelationDatas();
                            mNewsContentRelationAdapter
                                    .notifyDataSetChanged();
                            onRelationDismiss(view);
                            view.setEnabled(true);
                        }
                    });
            mRelationPopupView.show(view, true,
                    PopupView.PopupAlignment.ALIGN_CENTER);

            View focusedView = getCurrentFocusedView();
            if (focusedView != null) {
                String token = (String) focusedView
                        .getTag(IdRes.id_news_newscontent_view_data_token);

                mRelationProgressView.setVisibility(View.VISIBLE);
                mRelationListView.setVisibility(View.INVISIBLE);
                mRelationNoDataView.setVisibility(View.INVISIBLE);

                if (token != null && token.length() > 0)
                    mPagerAdapter.loadRelations(token, NewsList.ListType.RELATION);
            }
        }

        private void setRelationPopupWidth() {
            mRelationPopupView.setWidth(mPopupViewWidth);
        }

        void onRelationDismiss(View view) {

        }

        void onFontSizeClick(final View view) {
            onFontSizeDismiss(view);
            showFontSizePopup(view);
        }

        /**
         * Built on first use. Later shows only move the seek bar to the stored index.
         */
        private void showFontSizePopup(final View view) {
            if (mPagerAdapter == null) {
                return;
            }
            if (mFontSizeDialog == null) {
                mFontSizePopupView = new PopupView(
                        getContext());
                mFontSizePopupView.setOutsideTouchable(false);
                mFontSizePopupView
                        .setArrowDirection(3);
                mFontSizeDialog = (ViewGroup) mInflater.inflate(
                        AppResources.LayoutRes.layout_news_content_dialog_fontsize_view, null);
                mFontSizeBar = (SeekBar) mFontSizeDialog
                        .findViewById(IdRes.id_font_seekbar);
                if (mFontSizeBar != null)
                    setupFontSizeBar();
            }
            else {
                syncFontSizeBar();
            }

            if (mFontSizeDialog.getParent() != null)
                ((ViewGroup) mFontSizeDialog.getParent())
                        .removeView(mFontSizeDialog);

            mFontSizePopupView.setContentView(mFontSizeDialog);

            sizeFontSizePopup();
            mFontSizePopupView
                    .setOnDismissListener(new PopupView.PopupViewDismissListener() {
                        @Override
                        public void onDismiss() {
                            onFontSizeDismiss(view);
                            view.setEnabled(true);
                            logFontSizeEvent();
                        }
                    });
            mFontSizePopupView.show(view, true,
                    PopupView.PopupAlignment.ALIGN_CENTER);
        }

        /**
         * Logs the current text size as the event detail.
         */
        private void logFontSizeEvent() {
            final String param = String.valueOf(NewsHelper2.getContentTextSize(getContext()));
            UserLogDispatcher.logEventWithDetails(this, UserLogConstants.PageId.PAGE_NEWS_CONTENT_TEXT_SIZE.getValue(), "", param);
        }

        private void logRelatedSymbolEvent() {
            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_NEWS_CONTENT_RELATED_SYMBOL.getValue());
        }

        /**
         * Height is the rounded double font height of theme font 2 plus 10 dp. A font height of 18
         * at density 2 gives 36 + 20 = 56 px.
         */
        private void sizeFontSizePopup() {
            TextStyle fontStyle = ThemeManager.getInstance().getFont(2);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int height = Math.round(fontStyle.fontHeight * 2.0f) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            mFontSizePopupView.setDimAmount(0.8f);
            mFontSizePopupView.setSize((int) Math.ceil(mPopupViewWidth), height);
        }

        /**
         * Max is the array length minus one, so progress indexes the sizes: five sizes give 0 to
         * 4. The first sync runs before the listener is attached, so it saves nothing.
         */
        void setupFontSizeBar() {
            mFontSizeBar.setMax(NewsHelper2.getContentTextSizeResourceArray().length - 1);
            mFontSizeBar.setThumbOffset(getContext()
                    .getResources()
                    .getDimensionPixelSize(
                            AppResources.DimenRes.dimen_size_1sp));
            syncFontSizeBar();
            mFontSizeBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Each change is saved and applied at once, including changes not made
                            // by the user. Later syncs, which run with the listener attached, save
                            // the same index back.
                            saveFontIndex(progress);
                            applyFontSize(loadFontSize());
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
        }

        void syncFontSizeBar() {
            mFontSizeBar
                    .setProgress(NewsHelper2.getContentTextSizeIndex());
        }

        void onFontSizeDismiss(View view) {

        }

        /**
         * A Boolean tag on the button wins: the new state is its negation. Without a tag,
         * mIsHighlight is flipped. The state reset lets an earlier relation error allow a new
         * request.
         */
        void onHighlightClick(View view) {
            if (mPagerAdapter == null) {
                return;
            }

            XIconButton btHighlight = (XIconButton) view;

            if (btHighlight.getTag() != null) {
                mIsHighlight = !(Boolean) btHighlight.getTag();
            }
            else {
                mIsHighlight = !mIsHighlight;
            }

            mContentRelationState = ContentRelationState.NORMAL;

            refreshHighlight();
        }

        /**
         * There is no popup here, so the button is enabled again at once. The click is logged even
         * when sharing is not possible.
         */
        void onShareClick(View view) {
            if (canShareCurrent()) {
                shareCurrentContent();
            }
            view.setEnabled(true);
            logShareClick();
        }

        /**
         * Share text is the adapter's content id followed by the page's share guid. For example,
         * "p/" and "123" give "p/123". The subject is the page title.
         */
        private void shareCurrentContent() {
            View view = getCurrentFocusedView();
            String title = (String) view.getTag(IdRes.id_news_newscontent_view_data_title);
            String shareUrl = mPagerAdapter.getContentId() + (String) view.getTag(IdRes.id_news_newscontent_view_data_share_guid);
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType(STRING_TEXT_INTENT_TYPE);
            IntentUtil.putStringExtra(sharingIntent, android.content.Intent.EXTRA_TEXT, shareUrl);
            IntentUtil.putStringExtra(sharingIntent, android.content.Intent.EXTRA_SUBJECT, title);
            getContext().startActivity(sharingIntent);
        }

        /**
         * Forwards to notifyButtonClick, which does nothing without a button listener.
         */
        public void dispatchButtonClick(String token) {
            notifyButtonClick(token);
        }
    }


}
