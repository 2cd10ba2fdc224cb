/*
 * Runs the launcher's favorites area, a grid of bookmarks and app shortcuts that the user can add,
 * rename, re-target and delete. Host events arrive in onAction, which adds items, ends edit mode
 * or reloads the grid, and item clicks open one of two editor dialogs. onCreateView builds both
 * dialogs, so it must run before any add or edit path. Adds and edits change the grid adapter and
 * then ask the host to persist the list. The counter for suggested bookmark names lives in the
 * shared launcher data.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djmodelauncher.LauncherShortcutMode;
import com.garnebex.djmodelauncher.bookmark.BookmarkEditor;
import com.garnebex.djmodelauncher.bookmark.ShortcutNameEditor;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  收藏夾
 */
public class DJLauncherFavoriteMode extends LauncherShortcutMode {

    private static final Logger logger = LoggerFactory.getLogger(DJLauncherFavoriteMode.class);

    /**
     * Built in onCreateView and reused by both addBookmark and editBookmark; each use starts with
     * reset() so no earlier input carries over.
     */
    protected BookmarkEditor mBookmarkEditDialog = null;
    protected ShortcutNameEditor mShortcutEditDialog = null;
    /**
     * Name suggested for the bookmark now being added; on confirm it is compared with the entered
     * name to decide whether the name counter advances.
     */
    protected String mCurrentDefaultBookmarkName = "";

    public DJLauncherFavoriteMode(Context context) {
        super(context);
        mMenuItemType = LauncherData.LauncherArea.MY_FAVORITE;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        // The text stored under "BOOKMARK_DEFAULT" goes unchanged into the bookmark editor's
        // constructor.
        String hit = mHost.BundleManager().readText("BOOKMARK_DEFAULT");
        mBookmarkEditDialog = new BookmarkEditor(getContext(), hit);
        mShortcutEditDialog = new ShortcutNameEditor(getContext());
        return view;
    }

    @Override
    protected Object onAction(ModeEvent event, Object args, List<?> args2, Object result) {
        // The base class sees every event first. Its result is returned unless the event is
        // handled below with mModeData.ID.
        Object defResult = super.onAction(event, args, args2, result);

        switch (event) {
            case LauncherAddBookmark:
                addBookmark();
                return mModeData.ID;

            case LauncherAddToMyFavorite:
                // The two type checks are independent: a single item or a collection is added, and
                // any other result adds nothing but still returns the ID.
                if (result instanceof MenuItem2) {
                    addMenuItem((MenuItem2) result, -1);
                }

                if (result instanceof Collection) {
                    // The collection's elements must be MenuItem2, since each one is passed to
                    // insertMenuItem in the loop.
                    addMenuItems((Collection<MenuItem2>) result, -1);
                }

                return mModeData.ID;

            case LauncherStartEditMyFavorite:
                startEditMode();
                return mModeData.ID;

            case LauncherEndEditMyFavorite:
                endEditMode();
                return mModeData.ID;

            case LauncherMyFavoriteUpdated:
                // Reloads the adapter's items and redraws without asking the host to save.
                mGridAdapterBase.loadMenuItems();
                mGridAdapterBase.notifyDataSetChanged();
                break;

            default:
                break;
        }

        return defResult;
    }

    protected void startEditMode() {
    }

    protected void addBookmark() {
        mBookmarkEditDialog.reset();
        mCurrentDefaultBookmarkName = this.getContext().getString(LauncherResources.StringRes.launcher_default_bookmark_name);
        // The suggestion is the localized base name plus the counter, e.g. a base of "Bookmark"
        // and a counter of 3 give "Bookmark3".
        mCurrentDefaultBookmarkName += mLauncherData.myFavorite.autoShortcutNameIndex.toString();
        mBookmarkEditDialog.setDefaultBookmarkName(mCurrentDefaultBookmarkName);
        mBookmarkEditDialog.setBookmarkNameHint(mCurrentDefaultBookmarkName);
        // The callback returns false when the URL is rejected and true in every other case,
        // including cancel.
        mBookmarkEditDialog.show(true, new MessageBox.ConfirmResultCallback() {
            @Override
            public boolean onResult(MessageBox.DialogResult result, Object userData) {
                if (result == MessageBox.DialogResult.IDOK) {
                    MenuItem2 menuItem = new MenuItem2();
                    menuItem.type = LauncherData.LauncherArea.BOOKMARK.getName();
                    menuItem.text = mBookmarkEditDialog.getBookmarkName();
                    // The random "EXT_" key is what the icon cache below is keyed on.
                    menuItem.kila = "EXT_" + UUID.randomUUID().toString();
                    menuItem.url = mBookmarkEditDialog.getBookmarkUrl();

                    //網址沒連結
                    if (menuItem.url.isEmpty()) {
                        return false;
                    }

                    //只可以是 http開頭
                    UrlCommand urlCmd = UrlParser.parseUrl(menuItem.url);
                    // Schemes are classified by UrlParser, so a URL with any other scheme is
                    // refused here.
                    if (urlCmd.mScheme != UrlScheme.HTTP && urlCmd.mScheme != UrlScheme.HTTPS) {
                        return false;
                    }

                    // 如果是使用預設書籤名字, 需要更新流水號
                    if (menuItem.text.equals(mCurrentDefaultBookmarkName)) {
                        // Only an exact match advances the counter: keeping "Bookmark3" makes the
                        // next suggestion "Bookmark4", while typing "News" leaves it at 3.
                        mLauncherData.myFavorite.autoShortcutNameIndex++;
                    }

                    Bitmap bitmap = mBookmarkEditDialog.getBookmarkBitmap();
                    //記錄 image 後新增捷徑
                    mGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(menuItem.kila, bitmap);

                    // Goes through addMenuItem, so the new bookmark is also saved.
                    addMenuItem(menuItem, -1);
                }

                return true;
            }
        }, null);
    }

    protected void saveMyFavorite() {
        // The list is persisted by the host, not here; this class only sends the
        // LauncherSaveMyFavorite notification.
        mHost.onModeWindowNotify(this, ModeAction.LauncherSaveMyFavorite, null, null);
    }

    protected void addMenuItem(MenuItem2 menuItem, int index) {
        mGridAdapterBase.insertMenuItem(menuItem, index);
        saveMyFavorite();
    }

    protected void addMenuItems(Collection<MenuItem2> menuItems, int index) {
        for (MenuItem2 menuItem : menuItems) {
            // Every item gets the same index, and one save follows the loop, even for an empty
            // collection.
            mGridAdapterBase.insertMenuItem(menuItem, index);
        }
        saveMyFavorite();
    }

    @Override
    public void onMenuItemUpdate(MenuItem2 menuItem) {
        // Both editors call this after changing the item in place, so the adapter cache is
        // refreshed before the save.
        mGridAdapterBase.cacheUrlItem(menuItem);
        saveMyFavorite();
    }

    @Override
    public void onMenuItemActionClick(LauncherData.LauncherArea area, MenuItem2 menuItem) {
        MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true);
        messageBox.setTitle(mContext.getString(LauncherResources.StringRes.launcher_delete_shortcut_title));
        messageBox.setType(MessageBox.MessageType.MB_OKCANCEL);
        messageBox.buildAndShow();
        messageBox.setMessage(String.format(mContext.getString(LauncherResources.StringRes.launcher_delete_shortcut_message), menuItem.text));
        // The item travels as user data and comes back as the callback's data argument, which is
        // cast back to MenuItem2.
        messageBox.setUserData(menuItem);
        messageBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object data) {
                if (result == MessageBox.DialogResult.IDOK) {
                    mGridAdapterBase.removeMenuItem((MenuItem2) data);

                    // When the last item is removed, the page remeasures its grid.
                    if(mGridAdapterBase.getCount() <=0) {
                        mPage.remeasureGrid();
                    }

                }
            }
        });
    }

    protected void endEditMode() {
        // Only saves when the adapter is in edit mode, so a repeated end event does nothing.
        if (mGridAdapterBase.isEditMode()) {
            saveMyFavorite();
            mGridAdapterBase.exitEditMode();
        }
    }

    @Override
    public void onMenuItemClick(LauncherData.LauncherArea area, MenuItem2 menuItem, Bitmap icon) {
        // A type that maps to None is judged by URL instead: an http or https link opens the
        // bookmark editor, and any other scheme opens the rename-only editor.
        LauncherData.LauncherArea itemType = LauncherData.LauncherArea.fromValue(menuItem.type);
        if (itemType == LauncherData.LauncherArea.None) {
            UrlCommand urlCmd = UrlParser.parseUrl(menuItem.url);
            switch (urlCmd.mScheme) {
                case HTTP:
                case HTTPS:
                    editBookmark(menuItem, icon);
                    break;

                default:
                    editShortcutName(menuItem, icon);
                    break;
            }
        } else {
            switch (itemType) {
                case BOOKMARK:
                    editBookmark(menuItem, icon);
                    break;

                default:
                    editShortcutName(menuItem, icon);
                    break;
            }
        }

        // The base handler runs after the dialog is opened, for every click.
        super.onMenuItemClick(area, menuItem, icon);
    }

    protected void editBookmark(final MenuItem2 menuItem, Bitmap bitmap) {
        mBookmarkEditDialog.reset();
        mBookmarkEditDialog.setBookmarkUrl(menuItem.url);
        mBookmarkEditDialog.setDefaultBookmarkName(menuItem.text);
        mBookmarkEditDialog.setBookmarkNameHint(menuItem.text);
        mBookmarkEditDialog.setBookmarkBitmap(bitmap);
        // false marks an edit rather than a new bookmark; the item is passed as user data and read
        // back inside the callback.
        mBookmarkEditDialog.show(false, new MessageBox.ConfirmResultCallback() {
            @Override
            public boolean onResult(MessageBox.DialogResult result, Object userData) {
                MenuItem2 menuItem = (MenuItem2) userData;

                if (result == MessageBox.DialogResult.IDOK) {
                    boolean urlChanged = !menuItem.url.equals(mBookmarkEditDialog.getBookmarkUrl()); //網址是否有變更
                    boolean nameChanged = !menuItem.text.equals(mBookmarkEditDialog.getBookmarkName()); //捷徑名稱是否有改變

                    // With nothing changed the dialog is accepted and nothing is saved.
                    if (!urlChanged && !nameChanged) {
                        return true;
                    }

                    // The new URL is checked before any field is written, so rejected input leaves
                    // the item untouched.
                    if (urlChanged) {
                        String newUrl = mBookmarkEditDialog.getBookmarkUrl();
                        //網址沒連結
                        if (newUrl.isEmpty()) {
                            return false;
                        }
                        //只可以是 http開頭
                        UrlCommand newUrlCmd = UrlParser.parseUrl(newUrl);
                        if (newUrlCmd.mScheme != UrlScheme.HTTP && newUrlCmd.mScheme != UrlScheme.HTTPS) {
                            return false;
                        }
                    }

                    if (nameChanged) {
                        menuItem.text = mBookmarkEditDialog.getBookmarkName();
                    }

                    // The icon is touched only on a URL change: a new bitmap replaces the cached
                    // one under the item's key, and a null bitmap clears it. Name-only edits keep
                    // the icon.
                    if (urlChanged) {
                        menuItem.url = mBookmarkEditDialog.getBookmarkUrl();

                        Bitmap newBitmap =  mBookmarkEditDialog.getBookmarkBitmap();

                        if (newBitmap != null) {
                            mGridAdapterBase.getItemBitmapUpdateTool().cacheIcon(menuItem.kila, newBitmap);
                        } else {
                            String idKey = mGridAdapterBase.getItemBitmapUpdateTool().iconFileName(menuItem.kila);
                            mGridAdapterBase.getItemBitmapUpdateTool().clearCachedIcon(idKey);
                        }
                    }

                    // Saves first, then redraws the grid.
                    onMenuItemUpdate(menuItem);
                    mGridAdapterBase.notifyDataSetChanged();
                }

                return true;
            }
        }, menuItem);
    }

    protected void editShortcutName(final MenuItem2 menuItem, Bitmap bitmap) {
        mShortcutEditDialog.reset();
        mShortcutEditDialog.setIcon(bitmap);
        mShortcutEditDialog.setHint(menuItem.text);
        mShortcutEditDialog.showDialog(new MessageBox.ConfirmResultCallback() {
            @Override
            public boolean onResult(MessageBox.DialogResult result, Object userData) {
                MenuItem2 menuItem = (MenuItem2) userData;

                if (result == MessageBox.DialogResult.IDOK) {
                    // An unchanged name closes the dialog without a save or redraw.
                    if (menuItem.text.equals(mShortcutEditDialog.getName())) {
                        return true;
                    }
                    menuItem.text = mShortcutEditDialog.getName();
                    onMenuItemUpdate(menuItem);
                    mGridAdapterBase.notifyDataSetChanged();
                }

                return true;
            }
        }, menuItem);
    }

    @Override
    protected void onLoginStateChanged() {
        super.onLoginStateChanged();
    }
}
