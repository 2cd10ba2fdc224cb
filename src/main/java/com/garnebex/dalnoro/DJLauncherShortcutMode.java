/*
 * Builds the launcher's shortcut screen: a favorites grid stacked above the inherited app grid
 * inside a scroll view, over a themed background, with an optional web-page ad strip below.
 * Clicks, long clicks, drags and mode events end in calls to the host through onModeWindowNotify,
 * which launches items, shows or closes the shortcut editor, and persists the favorite list.
 * Favorites change through the bookmark dialog, drops onto the favorites grid, or the editor's OK
 * callback; each path updates the favorites adapter, runs checkFavMenuItemCount and asks the host
 * to save. When the launcher_can_add_fav resource is true, a one-time help dialog appears until
 * its OK button stores a preference flag.
 */
package com.garnebex.dalnoro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.data.launcher.MyFavoriteList;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djmodelauncher.LauncherShortcutMode;
import com.garnebex.djmodelauncher.LauncherPage;
import com.garnebex.djmodelauncher.R;
import com.garnebex.djmodelauncher.adapter.MenuGridAdapter;
import com.garnebex.djmodelauncher.bookmark.BookmarkEditor;
import com.garnebex.djmodelauncher.bookmark.ShortcutEditorView;
import com.garnebex.djmodelauncher.theme.ResourcePack;
import com.garnebex.djmodelauncher.theme.ThemeManager;
import com.garnebex.djmodelauncher.widget.AutoResizeWebView;
import com.garnebex.djmodelauncher.widget.ScrollViewEx;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for drags so items can be dropped into the favorites grid, and for shortcut editor
 * results.
 */
public class DJLauncherShortcutMode extends LauncherShortcutMode implements View.OnDragListener, ShortcutEditorView.ShortcutEditorListener {
    private static final Logger logger = LoggerFactory.getLogger(DJLauncherShortcutMode.class);

    protected FrameLayout mView = null;
    protected BitmapFitImageView mBitmapImageView = null;
    protected ScrollViewEx mScrollView = null;
    protected ViewGroup mContainer = null;
    protected AutoResizeWebView mAdView = null;

    /**
     * Favorites page, separate from the inherited mPage that shows the app grid.
     */
    protected LauncherPage mFavPage = null;
    protected MenuGridAdapter mFavGridAdapterBase = null;

    protected BookmarkEditor mBookmarkEditDialog = null;
    protected String mCurrentDefaultBookmarkName = "";

    /**
     * Non-null only while the editor is open; addBookmark routes new bookmarks into it instead of
     * the grid.
     */
    protected ShortcutEditorView mShortcutEditorView = null;

    /**
     * LayoutType parameter read in onCreateView; it picks the favorites adapter and is passed
     * again to the editor.
     */
    protected String mLayoutType = "";

    /**
     * Item carried by the current drag; onDrag passes it to the grid preview and inserts it on
     * drop.
     */
    protected MenuItem2 mDragMenuItem = null;

    /**
     * Read from a resource in onCreateView; when false the favorites page is hidden, long clicks
     * are ignored and the favorite actions in onAction do nothing beyond the base.
     */
    protected Boolean mCanAddFav = true;

    public DJLauncherShortcutMode(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(LayoutInflater inflator, ViewGroup container) {
        super.onCreateView(inflator, container);
        // The view is built once and the cached instance is returned on later calls; onDestroy
        // clears it.
        if (mView == null) {
            mCanAddFav = getContext().getResources().getBoolean(R.bool.launcher_can_add_fav);
            mView = (FrameLayout) inflator.inflate(R.layout.layout_mode_shortcut, container, false);
            mBitmapImageView = (BitmapFitImageView) mView.findViewById(R.id.id_shortcut_mode_image_view);
            mBitmapImageView.setImageAlign(BitmapFitImageView.ImageAlign.bottom);

            mScrollView = (ScrollViewEx) mView.findViewById(R.id.id_shortcut_mode_scroll_view);
            mContainer = (ViewGroup) mView.findViewById(R.id.id_launcher_shortcut_mode_container);

            // The adapter must exist before updateLauncherConfig loads it with the MY_FAVORITE
            // area, and before LauncherPage is built around it.
            mFavGridAdapterBase = getAdapter(mLayoutType = mModeData.getParamXmlValue("LayoutType"));
            updateLauncherConfig();

            mFavPage = new LauncherPage(getContext(), mHost, mLauncherConfig, mFavGridAdapterBase);
            mFavPage.setListener(this);
            // Adding the favorites page first places it above the app page in the container.
            mContainer.addView(mFavPage.createView(mContainer), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mContainer.addView(mPage.createView(mContainer), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPage.setGridExpandHeight(true);
            mPage.setFreezeMode(true);

            mFavPage.setGridExpandHeight(true);
            // Hides the favorites page right away when favorites are disabled.
            checkFavMenuItemCount();

            // Needs mView inflated, since the ad view is looked up inside it.
            initAD();

            // The bookmark dialog gets the stored default name text from the bundle manager.
            String defaultBookmarkName = mHost.BundleManager().readText("BOOKMARK_DEFAULT");
            mBookmarkEditDialog = new BookmarkEditor(getContext(), defaultBookmarkName);

            // Must run after mFavPage and the adapter are set, because updateView dereferences
            // both.
            updateView();

            // Posted so the help check runs later on the main thread, after this method has
            // returned the view.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if(mCanAddFav){
                        doPlayHelp();
                    }
                }
            });
        }
        return mView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mFavPage) {
            mFavPage.release();
            mFavPage = null;
        }
        if (null != mFavGridAdapterBase) {
            mFavGridAdapterBase.release();
            mFavGridAdapterBase = null;
        }

        // The anonymous client and touch listener hold a reference to this mode, so they are
        // detached before the view is dropped.
        if (null != mAdView) {
            mAdView.setWebViewClient(null);
            mAdView.setOnTouchListener(null);
            mAdView = null;
        }
        mView = null;
        if (null != mBitmapImageView) {
            mBitmapImageView.setImageBitmap(null);
            mBitmapImageView = null;
        }

        mContainer.removeAllViews();
        mContainer = null;

        mScrollView.removeAllViews();
        mScrollView = null;

        mBookmarkEditDialog = null;
        mShortcutEditorView = null;
        removeAllViews();
    }

    /**
     * Looks up theme resources by name; only valid after onCreateView has created mFavPage and the
     * adapter.
     */
    @Override
    protected void updateView() {
        super.updateView();
        ResourcePack resPack = ThemeManager.get();
        mFavPage.applyBackground(resPack.getDrawableId(mContext, "drawable_launcher_fav_page_background"));
        mFavGridAdapterBase.setTextViewColor(resPack.getColor(mContext, "color_launcher_fav_page_item_text"));

        setBackgroundDrawable(resPack.getDrawableId(mContext, "drawable_launcher_mode_bg"));
    }

    /**
     * A config change reloads the favorites from the new config and reapplies the ad settings.
     */
    @Override
    protected void onLauncherConfigChanged() {
        super.onLauncherConfigChanged();
        updateLauncherConfig();
        loadAdSettings();
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    protected void updateLauncherConfig() {
        if (null != mFavGridAdapterBase) {
            mFavGridAdapterBase.load(mLauncherConfig, "", "", LauncherData.LauncherArea.MY_FAVORITE);
        }
    }

    /**
     * Bitmap drawables go to the image view, which onCreateView set to bottom alignment; any other
     * drawable, such as a color or shape, becomes the view's background.
     */
    public void setBackgroundDrawable(int bgId) {
        Drawable d = ViewUtils.getDrawable(mContext, bgId);
        if (d instanceof BitmapDrawable) {
            mBitmapImageView.setBitmap(bgId);
            mBitmapImageView.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setBackground(mView, d);
        }
    }

    /**
     * Links tapped inside the ad are not loaded in place: shouldOverrideUrlLoading returns true
     * and hands the URL to the host to open in the browser.
     */
    private void initAD() {
        mAdView = (AutoResizeWebView) mView.findViewById(R.id.id_launcher_ad_web_view);

        mAdView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logger.debug("onPageStarted {}", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logger.debug("onPageFinished {}", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("shouldOverrideUrlLoading {}", url);
                mHost.onModeWindowNotify(DJLauncherShortcutMode.this, ModeAction.OpenBrowser, null, url);
                return true;
            }
        });

        // Asks the parents, such as the scroll view, not to intercept, so gestures stay in the ad;
        // returning false still lets the WebView handle the event.
        mAdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAdView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Without launcher data no ad settings can be read, so the ad view keeps its inflated
        // state.
        if (null == mLauncherData) {
            return;
        }

        loadAdSettings();
    }

    /**
     * When web-page ads are configured, JavaScript is enabled, the URL is loaded and the
     * configured width and height are stored on the view; otherwise the ad view is set to GONE.
     */
    protected void loadAdSettings() {
        if (null == mLauncherData) {
            return;
        }

        if (mLauncherData.hasWebPageAds()) {
            WebSettings webSettings = mAdView.getSettings();
            // setMixedContentMode exists only from API 21, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            WebViewReflector.loadUrl(mAdView, mLauncherData.webPageAdsSetting.webviewUrl);
            mAdView.mWidth = mLauncherData.webPageAdsSetting.width;
            mAdView.mHeight = mLauncherData.webPageAdsSetting.height;
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    //
    // shortcut editor
    //
    protected void startEditMode() {
        // A new editor is created on each call; its view goes to the host under
        // LauncherEditMyFavorite, and the OK and Cancel callbacks later send the same action with
        // a null view.
        mShortcutEditorView = new ShortcutEditorView(mContext, this, mAppDataTag, mAppKeyList);
        View editorView = mShortcutEditorView.attach(mHost, mLauncherConfig, mLayoutType);
        mHost.onModeWindowNotify(this, ModeAction.LauncherEditMyFavorite, null, editorView);
    }

    @Override
    public void onMenuItemUpdate(MenuItem2 menuItem) {
        // An item may appear in both grids, so both adapters are refreshed.
        mFavGridAdapterBase.notifyDataSetChanged();
        mGridAdapterBase.notifyDataSetChanged();
    }

    @Override
    public void onMenuItemClick(LauncherData.LauncherArea launcherArea, MenuItem2 menuItem, Bitmap bitmap) {
        // When the help dialog is shown, the click is consumed and nothing launches.
        if (mCanAddFav) {
            if (doPlayHelp()) {
                return;
            }
        }
        // The sentinel URL built by getHintMenuItem opens the editor instead of launching.
        if (menuItem.url.equals("EDIT_LAUNCHER_SHORTCUT")) {
            startEditMode();
        } else {
            mHost.onModeWindowNotify(this, ModeAction.LauncherLaunchItem, null, menuItem);
        }
    }

    @Override
    public void onMenuItemLongClick(LauncherData.LauncherArea launcherArea, MenuItem2 menuItem, View view, int position) {
        if (!mCanAddFav) {
            return;
        }

        if (doPlayHelp()) {
            return;
        }
        switch (launcherArea) {
            // add to fav
            case APP_SHORTUCT:
                // An app shortcut opens the editor only if no favorite has the same kila;
                // otherwise a toast reports it. Areas other than the two cases below do nothing.
                if (null == mLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.MY_FAVORITE, menuItem.kila)) {
                    startEditMode();
                } else {
                    // already added
                    Toast.makeText(mContext, R.string.launcher_already_added_in_favorite, Toast.LENGTH_LONG).show();
                }
                break;
            // edit fav
            case MY_FAVORITE:
                startEditMode();
                break;
        }
    }

    @Override
    protected Object onAction(ModeEvent action, Object src, List<?> args, Object param) {
        // The base class handles the event first; its result is returned unless a case below
        // replaces it with mModeID.
        Object result = super.onAction(action, src, args, param);
        switch (action) {
            case LauncherMyFavoriteUpdated: {
                if (mCanAddFav) {
                    if (null != mFavGridAdapterBase) {
                        mFavGridAdapterBase.loadMenuItems();
                        mFavGridAdapterBase.notifyDataSetChanged();
                        // The item count may have changed, so the grid is remeasured before the
                        // count check.
                        mFavPage.remeasureGrid();
                        checkFavMenuItemCount();
                    }
                }
            }
            break;
            case LauncherAddBookmark: {
                if (mCanAddFav) {
                    // For this event, param carries the bookmark URL string.
                    addBookmark((String) param);
                    result = mModeID;
                }
            }
            break;
            case LauncherStartEditMyFavorite: {
                if (mCanAddFav) {
                    startEditMode();
                    result = mModeID;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Default name is the localized prefix plus autoShortcutNameIndex; with a prefix "Bookmark"
     * and index 3 the dialog offers "Bookmark3".
     */
    protected void addBookmark(final String bookmark) {
        mBookmarkEditDialog.reset();
        mCurrentDefaultBookmarkName = getContext().getString(R.string.launcher_default_bookmark_name);
        mCurrentDefaultBookmarkName += mLauncherData.myFavorite.autoShortcutNameIndex.toString();
        mBookmarkEditDialog.setBookmarkUrl(bookmark);
        mBookmarkEditDialog.setDefaultBookmarkName(mCurrentDefaultBookmarkName);
        mBookmarkEditDialog.setBookmarkNameHint(mCurrentDefaultBookmarkName);
        // The callback returns false for an empty URL or a scheme other than HTTP or HTTPS, and
        // true otherwise, including when the dialog is not confirmed with IDOK.
        mBookmarkEditDialog.show(true, new MessageBox.ConfirmResultCallback() {
            @Override
            public boolean onResult(MessageBox.DialogResult result, Object tag) {
                if (result == MessageBox.DialogResult.IDOK) {
                    MenuItem2 menuItem = new MenuItem2();
                    menuItem.type = LauncherData.LauncherArea.BOOKMARK.getName();
                    menuItem.text = mBookmarkEditDialog.getBookmarkName();
                    // The "EXT_" prefix plus a random UUID gives each bookmark its own kila.
                    menuItem.kila = "EXT_" + UUID.randomUUID().toString();
                    menuItem.url = mBookmarkEditDialog.getBookmarkUrl();

                    // check menu item url
                    if (menuItem.url.isEmpty())
                        return false;
                    UrlCommand uc = UrlParser.parseUrl(menuItem.url);
                    if (uc.mScheme != UrlScheme.HTTP
                            && uc.mScheme != UrlScheme.HTTPS)
                        return false;

                    // The index advances only when the user kept the generated name, so the next
                    // default in the example becomes "Bookmark4".
                    if (menuItem.text.equals(mCurrentDefaultBookmarkName))
                        mLauncherData.myFavorite.autoShortcutNameIndex++;
                    Bitmap iconBitmap = mBookmarkEditDialog.getBookmarkBitmap();

                    // With no editor open, the icon is cached under the new kila, the item is
                    // inserted at position -1 and saved at once; with the editor open, the item
                    // joins the editor's list and is saved only on OK.
                    if (null == mShortcutEditorView) {
                        mGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(menuItem.kila, iconBitmap);
                        mFavGridAdapterBase.insertMenuItem(menuItem, -1);
                        saveMyFavorite();
                        checkFavMenuItemCount();
                    } else {
                        mShortcutEditorView.addBookmark(menuItem, iconBitmap);
                    }
                }
                return true;
            }
        }, null);
    }

    /**
     * Saving is left to the host.
     */
    protected void saveMyFavorite() {
        mHost.onModeWindowNotify(this, ModeAction.LauncherSaveMyFavorite, null, null);
    }

    /**
     * Its kila and url match the sentinel that onMenuItemClick checks to open the editor.
     */
    protected MenuItem2 getHintMenuItem(){
        ResourcePack resPack = ThemeManager.get();
        resPack.getDrawableId(mContext, "icon_launcher_grid_add_to_fav_hint");

        MenuItem2 hintMenuItem = new MenuItem2();
        hintMenuItem.kila = "EDIT_LAUNCHER_SHORTCUT";
        hintMenuItem.url = "EDIT_LAUNCHER_SHORTCUT";
        return hintMenuItem;
    }

    /**
     * When favorites are disabled, the page is hidden; otherwise the page updates its own grid
     * visibility.
     */
    protected void checkFavMenuItemCount(){
        if(!mCanAddFav){
            // hide layout
            mFavPage.hidePage();
            return;
        }

        int columnCount = mFavPage.getColumnCount();
        int itemCount = mFavGridAdapterBase.getMenuItemCount();
        if (itemCount > 0) {
            int remainder = itemCount % columnCount;
        }
        mFavPage.updateGridVisibility();
    }

    @Override
    public void onShortcutEditorViewOK(MyFavoriteList myFavoriteList) {
        // The editor's list replaces the favorites; the adapter reloads, the list is saved, the
        // host closes the editor view, and clearing the field sends later bookmarks back to the
        // grid.
        mLauncherData.myFavorite = myFavoriteList;
        mFavGridAdapterBase.loadMenuItems();
        checkFavMenuItemCount();
        saveMyFavorite();
        mHost.onModeWindowNotify(this, ModeAction.LauncherEditMyFavorite, null, null);
        mShortcutEditorView = null;
    }

    @Override
    public void onShortcutEditorViewCancel() {
        // Edits are discarded; the host only closes the editor view.
        mHost.onModeWindowNotify(this, ModeAction.LauncherEditMyFavorite, null, null);
        mShortcutEditorView = null;
    }

    @Override
    protected void onActive(boolean activated, boolean userAction) {
        // Runs only for user-driven activation; the runnable checks each field for null because
        // onDestroy may clear them before it runs.
        super.onActive(activated, userAction);
        if (activated && userAction) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mScrollView) {
                        mScrollView.saveScrollPosition();
                    }
                    if (null != mFavPage) {
                        mFavPage.getGridView().requestFocus();
                    }
                    if (null != mPage) {
                        mPage.getGridView().requestFocus();
                    }
                }
            });
        }
    }

    //
    // Drag drop view
    //
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Event coordinates are offset by mView's screen position before the grid gets them;
        // returning true for every event, including DRAG_STARTED, keeps this listener receiving
        // the drag.
        logger.debug("onDrag {}", event);
        switch(event.getAction()){
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // The empty item is removed from the grid before dropAt computes the index.
                mFavPage.getGridView().removeEmptyMenuItem();
                int[] pos = new int[2];
                mView.getLocationOnScreen(pos);
                int index = mFavPage.getGridView().dropAt(event.getX() + pos[0], event.getY() + pos[1], mDragMenuItem);
                // A negative index leaves the favorites unchanged, but the count check still runs.
                if (index >= 0) {
                    mFavGridAdapterBase.insertMenuItem(mDragMenuItem, index);
                    saveMyFavorite();
                }
                checkFavMenuItemCount();
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                int[] posMove = new int[2];
                mView.getLocationOnScreen(posMove);
                mFavPage.getGridView().dragEnterAt(event.getX() + posMove[0], event.getY() + posMove[1], mDragMenuItem);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The dialog has no buttons and cannot be cancelled, so only the custom OK view closes it; OK
     * stores the flag as 1, asks the host to play the GIF, dismisses the dialog and hides the
     * mask.
     */
    protected void showHelpConfirmMessageBox(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.layout_launcher_help_confirm, null);

        MessageBox msgBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_NO_BUTTON)
                .setCustomView(dialogView);
        final Dialog dialog = msgBox.buildAndShow().getDialog();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_launcher_help_confirm_background);
        MaskPopup.showMask(null);
        dialog.show();
        dialogView.findViewById(R.id.id_launcher_help_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContextHolder.getAppSetting().setInt(PreferenceKey.LAUNCHER_SHOW_DRAG_DROP_HELP, 1);
                mHost.onModeWindowNotify(DJLauncherShortcutMode.this, ModeAction.PlayGifMovie, null, null);
                dialog.dismiss();
                MaskPopup.hideMask();
            }
        });
    }

    /**
     * Returns true when it showed the dialog, and callers then stop handling the current action; a
     * stored flag above 0 (default 0) skips the help.
     */
    protected boolean doPlayHelp(){
        // check settings if need to help
        if(AppContextHolder.getAppSetting().getInt(PreferenceKey.LAUNCHER_SHOW_DRAG_DROP_HELP, 0) > 0){
            return false;
        }
        showHelpConfirmMessageBox();
        return true;
    }
}
