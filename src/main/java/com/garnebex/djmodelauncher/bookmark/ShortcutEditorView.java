/*
 * Edits a launcher's favorites on a working copy of its settings. A favorites page and a frozen
 * app shortcut page are built over that copy. Taps, action clicks, long presses and drag-and-drop
 * add shortcuts to favorites, remove them, or open a bookmark editor for web entries. A bookmark
 * icon change is written to the icon cache at once, or, for a bookmark already in the saved
 * settings, queued in mPendingWebIcon or mDeletedWebIcon. OK flushes those queues and hands the
 * copy's favorite list to the listener; Cancel or Back drops the queues and notifies the listener.
 * attach must run before the other methods, since it creates the views, adapters and bookmark
 * editor they use.
 */
package com.garnebex.djmodelauncher.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.data.launcher.MyFavoriteList;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.button.RCButton;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodelauncher.LauncherPage;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djmodelauncher.adapter.MenuGridAdapter;
import com.garnebex.djmodelauncher.theme.ResourcePack;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as drag listener, back-press handler, grid adapter callback and page listener; the
 * adapters and pages built in attach get this object as their callback or listener.
 */
public class ShortcutEditorView extends LinearLayout implements View.OnDragListener, BackPressListener, MenuGridAdapter.GridAdapterCallback, LauncherPage.PageListener {
  private static final Logger logger = LoggerFactory.getLogger(ShortcutEditorView.class);
  protected ModeHost mHost;
  protected Context mContext = null;
  protected View mView = null;
  protected View mTitleLayout = null;
  protected FrameLayout mScrollViewContainer = null;
  protected BitmapFitImageView mBitmapImageView = null;
  protected ScrollView mScrollView = null;
  /**
   * Holds the settings passed to attach; here it is only read, to tell whether a bookmark was
   * already a saved favorite.
   */
  protected LauncherSettings mSourceLauncherConfig = null;
  /**
   * Copy of the source settings that both adapters and both pages are built on; its favorite list
   * is what OK reports.
   */
  protected LauncherSettings mLauncherConfig = null;
  protected AutoFitTextView mTitleTextView = null;
  protected LinearLayout mPageContainer = null;
  protected RCButton mCancel = null;
  protected RCButton mOK = null;
  protected String mLayoutStyle = "";
  protected LauncherPage mFavPage = null;
  protected MenuGridAdapter mFavGridAdapterBase = null;
  protected LauncherPage mAppShortcutPage = null;
  protected MenuGridAdapter mAppShortcutGridAdapterBase = null;
  protected BookmarkEditor mBookmarkEditDialog = null;
  protected String mCurrentDefaultBookmarkName = "";
  protected String mAppKeyList = "";
  protected String mAppDataTag = "";
  /**
   * Icon file names of saved favorite bookmarks deleted in this session; they leave the cache only
   * in submitChanges.
   */
  protected LinkedList<String> mDeletedWebIcon = new LinkedList<>();
  /**
   * Replacement icons, keyed by kila, for saved favorite bookmarks whose url was edited; they are
   * written to the cache only in submitChanges.
   */
  protected HashMap<String, Bitmap> mPendingWebIcon = new HashMap<>();
  /**
   * Item carried by a drag; it is handed to the favorites grid on each location event and added to
   * favorites on a successful drop.
   */
  protected MenuItem2 mDragMenuItem = null;
  protected ShortcutEditorListener mCallback;

  /**
   * Only stores the arguments; appDataTag and appKeyList are used later to load the app shortcut
   * grid in attach.
   */
  public ShortcutEditorView(Context context, ShortcutEditorListener listener, String appDataTag, String appKeyList) {
    super(context);
    mContext = context;
    mCallback = listener;
    mAppKeyList = appKeyList;
    mAppDataTag = appDataTag;
  }

  public View attach(ModeHost host, LauncherSettings settings, String styleName) {
    mHost = host;
    mSourceLauncherConfig = settings;
    // Edits go to this copy, and the listener receives its favorite list only on OK.
    mLauncherConfig = settings.copy();
    mLayoutStyle = styleName;

    // With this view as root, inflate attaches the layout to this view and returns it, so mView is
    // this view itself.
    mView = LayoutInflater.from(mContext).inflate(LauncherResources.LayoutRes.layout_mode_shortcut_editor, this);
    mScrollViewContainer = mView.findViewById(LauncherResources.IdRes.id_launcher_scroll_view_container);
    mBitmapImageView = mView.findViewById(LauncherResources.IdRes.id_shortcut_mode_image_view);
    mBitmapImageView.setImageAlign(BitmapFitImageView.ImageAlign.bottom);
    mTitleLayout = mView.findViewById(LauncherResources.IdRes.id_shortcut_mode_editor_title_layout);
    mScrollView = mView.findViewById(LauncherResources.IdRes.id_launcher_shortcut_mode_editor_scrollview);
    mTitleTextView = mView.findViewById(LauncherResources.IdRes.id_shortcut_mode_editor_title);
    mPageContainer = mView.findViewById(LauncherResources.IdRes.id_launcher_shortcut_mode_editor_container);
    mCancel = mView.findViewById(LauncherResources.IdRes.id_shortcut_mode_editor_cancel);
    mOK = mView.findViewById(LauncherResources.IdRes.id_shortcut_mode_editor_ok);

    mFavGridAdapterBase = MenuGridAdapter.create(mContext, mHost, this, mLayoutStyle);
    // The favorites grid loads the MY_FAVORITE area with an empty tag and key list, while the
    // shortcut grid below uses the tag and key list given to the constructor.
    mFavGridAdapterBase.load(mLauncherConfig, "", "", LauncherData.LauncherArea.MY_FAVORITE);
    // The hint item's url makes onMenuItemClick ignore taps on it.
    mFavGridAdapterBase.setHintMenuItem(getHintMenuItem());
    mFavPage = new LauncherPage(mContext, mHost, mLauncherConfig, mFavGridAdapterBase);
    mFavPage.setListener(this);
    mFavPage.enableEditMode();
    mFavPage.setDraggable(true);

    mAppShortcutGridAdapterBase = MenuGridAdapter.create(mContext, mHost, this, mLayoutStyle);
    mAppShortcutGridAdapterBase.load(mLauncherConfig, mAppDataTag, mAppKeyList, LauncherData.LauncherArea.APP_SHORTUCT);
    mAppShortcutPage = new LauncherPage(mContext, mHost, mLauncherConfig, mAppShortcutGridAdapterBase);
    mAppShortcutPage.setListener(this);
    mAppShortcutPage.enableEditMode();
    mAppShortcutPage.setDraggable(true);
    mAppShortcutPage.setFreezeMode(true);
    // Favorites are added first, so they sit at the top of the scroll view that addToFavorites
    // scrolls to.
    mPageContainer.addView(mFavPage.createView(mPageContainer), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mPageContainer.addView(mAppShortcutPage.createView(mPageContainer), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mAppShortcutPage.setGridExpandHeight(true);
    mFavPage.setGridExpandHeight(true);

    // The stored default bookmark text is passed to the one BookmarkEditor that every bookmark
    // edit reuses.
    String bookmarkDefault = mHost.BundleManager().readText("BOOKMARK_DEFAULT");
    mBookmarkEditDialog = new BookmarkEditor(getContext(), bookmarkDefault);

    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelChanges();
      }
    });
    mOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitChanges();
      }
    });

    refresh();

    updateTitle();
    // Runs after both pages and adapters exist, because it sets their backgrounds and text colors.
    applyTheme();
    return this;
  }

  /**
   * Looks up each named resource in the current theme pack and applies it to the title bar, both
   * pages, both grids and the editor background.
   */
  protected void applyTheme() {
    ResourcePack resourcePack = ThemeManager.get();

    ViewUtils.setBackground(mTitleLayout, resourcePack.getDrawable(mContext, "drawable_launcher_title_bar_background"));
    mTitleTextView.setTextColor(resourcePack.getColor(mContext, "color_launcher_edit_mode_title_bar_text"));
    mFavPage.applyBackground(resourcePack.getDrawableId(mContext, "drawable_launcher_fav_page_background"));
    mAppShortcutPage.applyBackground(resourcePack.getDrawableId(mContext, "drawable_launcher_shortcut_page_background"));
    mAppShortcutGridAdapterBase.setTextViewColor(resourcePack.getColor(mContext, "color_launcher_shortcut_page_item_text"));
    mFavGridAdapterBase.setTextViewColor(resourcePack.getColor(mContext, "color_launcher_fav_page_item_text"));
    setBackgroundDrawable(resourcePack.getDrawableId(mContext, "drawable_launcher_mode_bg"));
  }

  /**
   * A bitmap drawable is shown in the bottom-aligned image view, which is then made visible; any
   * other drawable, such as a color, becomes the scroll container's background instead.
   */
  public void setBackgroundDrawable(int drawableRes) {
    Drawable drawable = ViewUtils.getDrawable(mContext, drawableRes);
    if (drawable instanceof BitmapDrawable) {
      mBitmapImageView.setBitmap(drawableRes);
      mBitmapImageView.setVisibility(VISIBLE);
    } else {
      ViewUtils.setBackground(mScrollViewContainer, drawable);
    }
  }

  /**
   * Builds a fresh placeholder each call, with kila and url both set to the marker that
   * onMenuItemClick checks; onDrag installs a new one after every drop.
   */
  protected MenuItem2 getHintMenuItem() {
    MenuItem2 menuItem = new MenuItem2();
    menuItem.kila = "EDIT_LAUNCHER_SHORTCUT";
    menuItem.url = "EDIT_LAUNCHER_SHORTCUT";

    return menuItem;
  }

  protected void refresh() {
    mFavGridAdapterBase.getMenuItemCount();

    updateTitle();
  }

  /**
   * The title's format string receives the favorites adapter's item count, for example 4 when four
   * shortcuts are shown.
   */
  protected void updateTitle() {
    String text = String.format(mContext.getString(LauncherResources.StringRes.launcher_shortcut_editor_title), mFavGridAdapterBase.getMenuItemCount());
    mTitleTextView.setText(text);
  }

  /**
   * Asks for confirmation with an OK/Cancel box that carries the item as user data; on OK, the
   * removal is run later on the main thread.
   */
  protected void confirmDelete(final MenuItem2 menuItem) {
    MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true);

    messageBox.setTitle(mContext.getString(LauncherResources.StringRes.launcher_delete_shortcut_title));
    messageBox.setType(MessageBox.MessageType.MB_OKCANCEL);
    messageBox.buildAndShow();
    messageBox.setMessage(String.format(mContext.getString(LauncherResources.StringRes.launcher_delete_shortcut_message), menuItem.text));
    messageBox.setUserData(menuItem);
    messageBox.setResultCallback(new MessageBox.ResultCallback() {
      @Override
      public void onResult(MessageBox.DialogResult result, Object userData) {
        if (result == MessageBox.DialogResult.IDOK) {
          final MenuItem2 item = (MenuItem2) userData;
          // The value from getItemOffset for this item is used as the delay before the removal
          // runs.
          int duration = mFavPage.getItemOffset(item);
          MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
              mFavGridAdapterBase.removeMenuItem(item);
              // Only bookmark-type items have icon files to handle, and only when the source
              // settings hold launcher data to check against.
              if (LauncherData.LauncherArea.BOOKMARK.getName().equals(item.type) && mSourceLauncherConfig.getLauncherData() != null) {
                String webIconName = mFavGridAdapterBase.getItemBitmapUpdateTool().iconFileName(item.kila);
                // A bookmark from the saved favorites keeps its icon until OK, since Cancel
                // restores it, so its file is queued. One added in this session had its icon
                // cached then, so that icon is cleared now.
                if (mSourceLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.MY_FAVORITE, item.kila) != null) {
                  mDeletedWebIcon.add(webIconName);
                } else {
                  mFavGridAdapterBase.getItemBitmapUpdateTool().clearCachedIcon(webIconName);
                }
              }
              // Both grids load from the same settings copy, so the shortcut grid is notified as
              // well.
              mAppShortcutGridAdapterBase.notifyDataSetChanged();
              if (mFavGridAdapterBase.getCount() <= 0) {
                mFavPage.clearChildAnimations();
              }
              refresh();
            }
          }, duration);
        }
      }
    });
  }

  /**
   * Adds by kila only once: an item already in favorites returns at once, without notifying,
   * scrolling or refreshing. A pos of -1 comes from an action click, a grid index from a drop.
   */
  protected void addToFavorites(MenuItem2 menuItem, int pos) {
    if (mLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.MY_FAVORITE, menuItem.kila) == null) {
      mLauncherConfig.getLauncherData().addMenuItem(LauncherData.LauncherArea.MY_FAVORITE, menuItem, pos);
    } else {
      return;
    }

    mFavGridAdapterBase.notifyDataSetChanged();
    mAppShortcutGridAdapterBase.notifyDataSetChanged();

    mScrollView.smoothScrollTo(0, 0);

    refresh();
  }

  /**
   * The new bookmark's icon goes into the cache right away rather than into mPendingWebIcon, and
   * the item is inserted with position -1, as an action click does.
   */
  public void addBookmark(MenuItem2 menuItem, Bitmap bitmap) {
    mFavGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(menuItem.kila, bitmap);
    mFavGridAdapterBase.insertMenuItem(menuItem, -1);

    refresh();
  }

  @Override
  public void onMenuItemUpdate(MenuItem2 menuItem) {
    // Called after a bookmark edit, so that the favorites adapter records the item's new text or
    // url.
    mFavGridAdapterBase.cacheUrlItem(menuItem);
  }

  @Override
  public void onMenuItemActionClick(LauncherData.LauncherArea area, MenuItem2 menuItem) {
    if (area.equals(LauncherData.LauncherArea.MY_FAVORITE)) {
      confirmDelete(menuItem);
    } else if (area.equals(LauncherData.LauncherArea.APP_SHORTUCT)) {
      addToFavorites(menuItem, -1);
    }
  }

  @Override
  public void onMenuItemClick(LauncherData.LauncherArea area, MenuItem2 menuItem, Bitmap bitmap) {
    if (menuItem.url.equals("EDIT_LAUNCHER_SHORTCUT"))
      return;
    LauncherData.LauncherArea menuArea = LauncherData.LauncherArea.fromValue(menuItem.type);
    if (menuArea == LauncherData.LauncherArea.None) {
      UrlCommand urlCommand = UrlParser.parseUrl(menuItem.url);
      switch (urlCommand.mScheme) {
        case HTTP:
        case HTTPS:
          editBookmark(menuItem, bitmap);
          break;
      }
    } else {
      switch (menuArea) {
        case BOOKMARK:
          editBookmark(menuItem, bitmap);
          break;
        default:
          onMenuItemActionClick(area, menuItem);
          break;
      }
    }
  }

  @Override
  public void onMenuItemLongClick(LauncherData.LauncherArea area, MenuItem2 menuItem, View view, int position) {
    switch (area) {
      case MY_FAVORITE:
        mFavPage.getGridView().startDragging(view, position);
        break;
    }
  }

  @Override
  public boolean onBackPressed() {
    cancelChanges();
    return true;
  }

  protected void submitChanges() {
    // Queued icon writes and deletions happen only on OK, once the edited favorites replace the
    // saved ones.
    for (Map.Entry<String, Bitmap> entry : mPendingWebIcon.entrySet()) {
      mFavGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(entry.getKey(), entry.getValue());
    }
    mPendingWebIcon.clear();
    for (String icon : mDeletedWebIcon) {
      mFavGridAdapterBase.getItemBitmapUpdateTool().clearCachedIcon(icon);
    }
    mDeletedWebIcon.clear();

    // After both queues are flushed and emptied, the copy's favorite list is reported if a
    // listener is set.
    if (mCallback != null) {
      mCallback.onShortcutEditorViewOK(mLauncherConfig.getLauncherData().myFavorite);
    }
  }

  protected void cancelChanges() {
    // Queued icon writes and deletions are dropped without touching the cache.
    mDeletedWebIcon.clear();
    mPendingWebIcon.clear();

    if (mCallback != null) {
      mCallback.onShortcutEditorViewCancel();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * Fills the shared editor with the item's url, its text as both default name and hint, and its
   * bitmap, then passes the item as user data to the result callback.
   */
  protected void editBookmark(final MenuItem2 menuItem, Bitmap bitmap) {
    mBookmarkEditDialog.reset();
    mBookmarkEditDialog.setBookmarkUrl(menuItem.url);
    mBookmarkEditDialog.setDefaultBookmarkName(menuItem.text);
    mBookmarkEditDialog.setBookmarkNameHint(menuItem.text);
    mBookmarkEditDialog.setBookmarkBitmap(bitmap);
    mBookmarkEditDialog.show(false, new MessageBox.ConfirmResultCallback() {
      @Override
      public boolean onResult(MessageBox.DialogResult result, Object userData) {
        MenuItem2 bookmark = (MenuItem2) userData;
        if (result == MessageBox.DialogResult.IDOK) {
          // If neither url nor name changed, the callback returns true and nothing is updated.
          boolean urlSame = bookmark.url.equals(mBookmarkEditDialog.getBookmarkUrl());
          boolean nameSame = bookmark.text.equals(mBookmarkEditDialog.getBookmarkName());
          if (urlSame && nameSame)
            return true;
          // As when adding, an empty url or one that is not http or https is refused.
          UrlScheme scheme = UrlParser.parseUrl(mBookmarkEditDialog.getBookmarkUrl()).mScheme;
          if (!urlSame && scheme != UrlScheme.HTTP && scheme != UrlScheme.HTTPS)
            return false;
          if (!nameSame) {
            bookmark.text = mBookmarkEditDialog.getBookmarkName();
          }
          if (!urlSame) {
            bookmark.url = mBookmarkEditDialog.getBookmarkUrl();

            // A new icon is saved only when the url changed; a rename keeps the current icon.
            // Icons of bookmarks in the saved favorites are written only on OK.
            Bitmap newIcon = mBookmarkEditDialog.getBookmarkBitmap();
            if (mSourceLauncherConfig.getLauncherData() != null && mSourceLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.MY_FAVORITE, bookmark.kila) != null) {
              mPendingWebIcon.put(bookmark.kila, newIcon);
            } else {
              mFavGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(bookmark.kila, newIcon);
            }
          }

          // Text and url were changed on the item object itself; these calls tell the favorites
          // adapter about the edit.
          onMenuItemUpdate(bookmark);
          mFavGridAdapterBase.markDirty();
        }
        return true;
      }
    }, menuItem);
  }

  /**
   * Passes the starting drag position through to the favorites adapter.
   */
  public void setInitDragPosition(int pos) {
    mFavGridAdapterBase.setInitDragPosition(pos);
  }

  @Override
  public boolean onDrag(View v, DragEvent event) {
    logger.debug("onDrag {}", event);
    switch (event.getAction()) {
      case DragEvent.ACTION_DRAG_LOCATION:
        // event coordinates are relative to this view; the grid expects screen coordinates
        int[] viewOffset = new int[2];
        mView.getLocationOnScreen(viewOffset);
        mFavPage.getGridView().dragEnterAt(viewOffset[0] + event.getX(), viewOffset[1] + event.getY(), mDragMenuItem);
        break;
      case DragEvent.ACTION_DROP:
        // The empty placeholder is removed before the drop position is computed.
        mFavPage.getGridView().removeEmptyMenuItem();
        viewOffset = new int[2];
        mView.getLocationOnScreen(viewOffset);
        int position = mFavPage.getGridView().dropAt(viewOffset[0] + event.getX(), viewOffset[1] + event.getY(), mDragMenuItem);
        // A negative position means the drop did not land on the grid and nothing is added. For
        // example, a position of 2 calls addToFavorites with 2, which still skips an item already
        // present by kila.
        if (position >= 0) {
          addToFavorites(mDragMenuItem, position);
        }
        // The hint item is restored after every drop, whether or not an item was added.
        mFavGridAdapterBase.setHintMenuItem(getHintMenuItem());
        refresh();
        break;
    }

    return true;
  }

  /**
   * OK receives the favorite list of the edited copy; cancel carries no data.
   */
  public interface ShortcutEditorListener {
    void onShortcutEditorViewOK(MyFavoriteList myFavoriteList);

    void onShortcutEditorViewCancel();
  }
}
