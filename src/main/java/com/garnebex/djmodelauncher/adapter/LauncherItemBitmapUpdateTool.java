/*
 * Chooses and loads the icon for one launcher menu item and keeps the decoded results in caches
 * shared across instances. bindIcon reads the item's imgPath first: resource, file and web image
 * schemes are handled there. With no imgPath or an unknown scheme it falls through to the item's
 * url, where web bookmarks get a favicon fetch via WebIconLoader. Downloaded bitmaps are written
 * as PNG files through the ModeHost bundle manager, and the adapter is told to redraw so the next
 * bind can show the saved file. onIconFetched finishes a favicon fetch and forwards it to the
 * callback given at construction.
 */
package com.garnebex.djmodelauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreview.util.ImageLoadTask;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.imageview.source.BitmapSource;

import java.io.File;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherItemBitmapUpdateTool implements WebIconLoader.IconCallback {
    public static final String EDIT_LAUNCHER_SHORTCUT = "EDIT_LAUNCHER_SHORTCUT";
    private static final String mExtPng = ".png";
    private static final Logger logger = LoggerFactory.getLogger(LauncherItemBitmapUpdateTool.class);

    /**
     * Static, so shared by every instance of this tool: one pending WebIconLoader per bookmark
     * URL, which stops a second bind of the same URL from starting another fetch until
     * onIconFetched removes the entry.
     */
    private static HashMap<String, WebIconLoader> mWebIconFetcherMap = new HashMap<>();
    /**
     * Also static and shared: BitmapSource objects keyed either by a remote image URL or by a
     * resolved icon path, so later binds reuse a decoded source instead of reading the file again.
     */
    private static HashMap<String, BitmapSource> mMenuItemBackgroundMap = new HashMap<>();
    private ModeHost mModeHost = null;
    private Context mContext = null;
    private BaseAdapter mAdapter = null;
    private WebIconLoader.IconCallback mWebIconFetcherCallback = null;

    public LauncherItemBitmapUpdateTool(Context context, ModeHost modeHost, BaseAdapter adapter, WebIconLoader.IconCallback webIconLoaderCallback) {
        mContext = context;
        mModeHost = modeHost;
        mWebIconFetcherCallback = webIconLoaderCallback;
        mAdapter = adapter;
    }

    /**
     * Icon files are named after the item's kila; kila "abc" gives "abc.png".
     */
    public String iconFileName(String kila) {
        return kila + mExtPng;
    }

    public void bindIcon(final BitmapFitImageView shortcutIcon, MenuItem2 menuItem) {
        final String icon = iconFileName(menuItem.kila);

        if (menuItem.imgPath == null || menuItem.imgPath.isEmpty()) {
            shortcutIcon.setImageBitmap(null);
        } else {
            UrlCommand urlCommand = UrlParser.parseUrl(menuItem.imgPath);

            // Every recognised imgPath scheme returns here; only the default case continues on to
            // the url-based lookup below.
            switch (urlCommand.mScheme) {
                case RES:
                    int resId = mContext.getResources().getIdentifier(urlCommand.mCtx, "drawable", mContext.getPackageName());
                    shortcutIcon.setBitmap(resId);
                    return;

                case FILE:
                    showCachedIcon(mModeHost, shortcutIcon, urlCommand.mCtx);
                    return;

                case HTTP:
                case HTTPS:
                    BitmapSource bitmapSource = mMenuItemBackgroundMap.get(menuItem.imgPath);
                    if (bitmapSource != null) {
                        shortcutIcon.setBitmapSource(bitmapSource);
                    } else {
                        if (mModeHost.BundleManager().hasFile(icon)) {
                            showCachedIcon(mModeHost, shortcutIcon, icon);
                        } else {
                            // The task is tagged with the icon file name, so the listener saves
                            // the bitmap under that name and then redraws the adapter, which
                            // rebinds this item.
                            ImageLoadTask imageLoadTask = new ImageLoadTask(icon, new ImageLoadTask.TagBitmapListener() {
                                @Override
                                public void onTagBitmapLoaded(String tag, Bitmap bm) {
                                    saveIconBitmap(tag, bm);
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }
                            });
                            imageLoadTask.execute(urlCommand.mUrl);
                            // A placeholder is shown at once while the download runs in the
                            // background.
                            showBookmarkDefault(mModeHost, shortcutIcon);
                        }
                    }
                    return;

                // An unknown imgPath scheme clears the image and then falls through to the url
                // handling below, like an empty imgPath.
                default:
                    shortcutIcon.setImageBitmap(null);
                    break;
            }
        }



        // The edit shortcut gets no url-based icon; whatever the imgPath branch set is kept.
        if (menuItem.url.equals(LauncherItemBitmapUpdateTool.EDIT_LAUNCHER_SHORTCUT)) {
            return;
        }

        UrlCommand urlCommand = UrlParser.parseUrl(menuItem.url);
        switch (urlCommand.mScheme) {
            case SYSPAGE:
            case DJCMD:
                showMenuDefault(mModeHost, shortcutIcon);
                break;

            case HTTP:
            case HTTPS:
                if (mModeHost.BundleManager().hasFile(icon)) {
                    showCachedIcon(mModeHost, shortcutIcon, icon);
                    break;
                }

                // A fetch is started only if none is pending for this URL; the placeholder is
                // shown either way.
                if (false == mWebIconFetcherMap.containsKey(menuItem.url)) {
                    WebIconLoader webIconFetcher = new WebIconLoader(mContext);
                    webIconFetcher.load(menuItem.kila, menuItem.url, this);
                    mWebIconFetcherMap.put(menuItem.url, webIconFetcher);
                }
                showBookmarkDefault(mModeHost, shortcutIcon);
                break;

            default:
                logger.error("should not be here!");
                break;
        }
    }

    protected void showBookmarkDefault(ModeHost modeHost, BitmapFitImageView shortcutIcon) {
        showCachedIcon(modeHost, shortcutIcon, "BOOKMARK_DEFAULT");
    }

    protected void showMenuDefault(ModeHost modeHost, BitmapFitImageView shortcutIcon) {
        showCachedIcon(modeHost, shortcutIcon, "MENU_DEFAULT");
    }

    /**
     * Resolves the path stored under the bundle key cache, then tries the in-memory map, then the
     * file on disk, then the bundle's isAvailable check, storing the view's BitmapSource under
     * that path on success. A failed lookup falls back to MENU_DEFAULT once; a failed MENU_DEFAULT
     * clears the image, which stops the recursion.
     */
    protected void showCachedIcon(ModeHost modeHost, BitmapFitImageView shortcutIcon, String cache) {
        String icon = modeHost.BundleManager().readText(cache);

        BitmapSource bitmapSource = mMenuItemBackgroundMap.get(icon);
        if (bitmapSource != null) {
            shortcutIcon.setBitmapSource(bitmapSource);

        } else if (new File(icon).exists()) {
            shortcutIcon.setBitmap(icon);
            mMenuItemBackgroundMap.put(icon, shortcutIcon.getBitmapSource());
        } else {

            if (modeHost.BundleManager().isAvailable(icon)) {
                shortcutIcon.setBitmap(icon);
                mMenuItemBackgroundMap.put(icon, shortcutIcon.getBitmapSource());
                return;
            }

            // Neither cached nor restorable: fall back to the default menu icon
            if (!"MENU_DEFAULT".equals(cache)) {
                showMenuDefault(modeHost, shortcutIcon);
            } else {
                shortcutIcon.setImageBitmap(null);
            }
        }
    }

    /**
     * Drops both the map entry for the stored path and the bundle file, and does nothing if the
     * bundle has no file under that key.
     */
    public void clearCachedIcon(String kila) {
        if (mModeHost.BundleManager().hasFile(kila)) {
            mMenuItemBackgroundMap.remove(mModeHost.BundleManager().readText(kila));

            mModeHost.BundleManager().deleteFile(kila);
        }
    }

    /**
     * Returns true only if the bytes were written; any exception while writing is logged and gives
     * false.
     */
    protected boolean saveIconBitmap(String fileName, Bitmap bm) {
        mModeHost.BundleManager().removeData(fileName);
        String path = mModeHost.BundleManager().readText(fileName);
        java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not lower the image quality.
        bm.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        try {
            AppFileUtil.writeBytes(path, byteArray);
            return true;
        } catch (Exception e) {
            logger.error("{}", e);
        }

        return false;
    }

    public void cacheIcon(String kila, Bitmap icon) {
        if (icon != null) {
            saveIconBitmap(iconFileName(kila), icon);
        }
    }

    @Override
    public void onIconFetched(String kila, String url, Bitmap icon) {
        cacheIcon(kila, icon);
        mWebIconFetcherMap.remove(url);

        if (mWebIconFetcherCallback != null) {
            mWebIconFetcherCallback.onIconFetched(kila, url, icon);
        }
    }
}
