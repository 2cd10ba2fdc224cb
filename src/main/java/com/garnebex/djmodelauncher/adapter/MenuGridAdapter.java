/*
 * Base grid adapter for launcher menu items: it holds the item list for one launcher area, the
 * edit, drag and dirty flags, and a LauncherItemBitmapUpdateTool that binds icons and reports
 * finished favicon fetches back here. load stores the settings, area and optional key list and
 * builds the list through loadMenuItems. Changes made through insertMenuItem, swapMenuItems and
 * removeMenuItem mark the adapter dirty so the caller knows to persist them. create picks a
 * subclass by an angle string; the base getView returns null, so the subclasses draw the cells.
 */
package com.garnebex.djmodelauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeHost;

import java.util.HashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuGridAdapter extends BaseAdapter implements WebIconLoader.IconCallback {
    private static final Logger logger = LoggerFactory.getLogger(MenuGridAdapter.class);

    protected Context mContext = null;
    protected ModeHost mModeHost = null;

    protected LauncherSettings mLauncherConfig = null;
    protected LauncherData mLauncherData = null;
    /**
     * Comma-separated kila list; when empty, every item of the area is shown in the launcher
     * data's own order.
     */
    protected String mItemKeyList = "";
    protected String mAppDataTag = "";
    protected LauncherData.LauncherArea mMenuType = LauncherData.LauncherArea.None;
    protected LinkedList<MenuItem2> mMenuItems = new LinkedList<>();
    /**
     * Keyed by kila, not URL, and filled only with items whose url is non-empty; onIconFetched
     * uses it to find the item for a fetched icon.
     */
    protected HashMap<String, MenuItem2> mUrlMap = new HashMap<>();

    /**
     * Extra trailing cell shown only in edit mode, at index mMenuItems.size().
     */
    protected MenuItem2 mHintMenuItem = null;
    protected boolean mEnableShake = false;
    protected boolean mEditMode = false;
    protected boolean mFreezeMode = false;
    /**
     * Position whose cell is hidden while dragging; -1 matches no position.
     */
    protected int mDragPosition = -1;
    protected boolean mIsDirty = false;

    protected GridAdapterCallback mGridAdapterCallback = null;

    protected LauncherItemBitmapUpdateTool mLauncherItemBitmapUpdateTool = null;

    public MenuGridAdapter(Context context, ModeHost modeHost, GridAdapterCallback gridAdapterCallBack) {
        mContext = context;
        mModeHost = modeHost;
        mGridAdapterCallback = gridAdapterCallBack;
        // The adapter is passed twice: as the BaseAdapter to refresh after downloads and as the
        // callback for favicon results.
        mLauncherItemBitmapUpdateTool = new LauncherItemBitmapUpdateTool(context, modeHost, MenuGridAdapter.this, this);
    }

    /**
     * After release the adapter cannot bind icons or report callbacks, so it must not be drawn
     * again.
     */
    public void release() {
        mModeHost = null;
        mGridAdapterCallback = null;
        mLauncherItemBitmapUpdateTool = null;
    }

    public LauncherItemBitmapUpdateTool getItemBitmapUpdateTool(){
        return mLauncherItemBitmapUpdateTool;
    }
    public void load(LauncherSettings launcherConfig, String appTag, String itemKeyList, LauncherData.LauncherArea area) {
        mLauncherConfig = launcherConfig;
        if (mLauncherConfig != null) {
            mLauncherData = mLauncherConfig.getLauncherData();
        }

        mAppDataTag = appTag;
        mItemKeyList = itemKeyList;
        mMenuType = area;
        reload();
    }

    protected void reload() {
        loadMenuItems();
    }

    public LauncherData.LauncherArea getMenuType() {
        return mMenuType;
    }

    /**
     * Without launcher data this returns early, leaving the list, map and view unchanged.
     */
    public void loadMenuItems() {
        if (mLauncherData == null) {
            return;
        }

        mUrlMap.clear();
        if (mItemKeyList == null || mItemKeyList.isEmpty()) {
            mMenuItems = mLauncherData.listMenuItems(mMenuType);
            for (MenuItem2 menuItem : mMenuItems) {
                if (menuItem.url.isEmpty() == false) {
                    mUrlMap.put(menuItem.kila, menuItem);
                }
            }

        } else {
            mMenuItems = new LinkedList<>();
            // With "a,b,x" where x is not in the area, the list becomes [a, b]; order follows the
            // key list and unknown keys are skipped.
            String[] kilas = mItemKeyList.split(",");
            if (kilas != null && kilas.length > 0) {
                for (String kila : kilas) {
                    MenuItem2 item = mLauncherData.findMenuItemIn(mMenuType, kila);
                    if (item != null) {
                        // Items are appended to the fresh list built for this call.
                        mMenuItems.add(item);
                        if (item.url.isEmpty() == false) {
                            mUrlMap.put(item.kila, item);
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public MenuItem2 getHintMenuItem() {
        return mHintMenuItem;
    }

    public void setHintMenuItem(MenuItem2 menuItem) {
        mHintMenuItem = menuItem;
        notifyDataSetChanged();
    }

    public void enterEditMode() {
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void exitEditMode() {
        if (mEditMode) {
            mEditMode = false;
            notifyDataSetChanged();
        }
    }

    public void markDirty() {
        mIsDirty = true;
        notifyDataSetChanged();
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void clearDirty() {
        mIsDirty = false;
        notifyDataSetChanged();
    }

    public int getMenuItemCount() {
        return mMenuItems.size();
    }

    @Override
    public int getCount() {
        // For example, 5 items plus a hint in edit mode gives 6; outside edit mode the hint is not
        // counted.
        if (mHintMenuItem != null && mEditMode) {
            return mMenuItems.size() + 1;
        }
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // The hint takes the slot one past the last real item; any other position goes straight to
        // the list, so an out-of-range position throws.
        if (mHintMenuItem != null && position == mMenuItems.size()) {
            return mHintMenuItem;
        }
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * The item is added to the launcher data and the URL map; the local list is not touched here.
     */
    public void insertMenuItem(MenuItem2 menuItem, int insertTo) {
        mLauncherData.addMenuItem(mMenuType, menuItem, insertTo);
        if (menuItem.url.isEmpty() == false) {
            mUrlMap.put(menuItem.kila, menuItem);
        }
        markDirty();

        notifyDataSetChanged();
    }

    @Override
    public void onIconFetched(String kila, String url, Bitmap bitmap) {
        // menuItem is null when the kila was never cached in mUrlMap, and it is still passed to
        // the callback.
        MenuItem2 menuItem = mUrlMap.get(kila);

        if (mGridAdapterCallback != null) {
            mGridAdapterCallback.onMenuItemUpdate(menuItem);
        }

        markDirty();
    }

    public void setDragPosition(int position) {
        mDragPosition = position;
        notifyDataSetChanged();
    }

    public void swapMenuItems(int indexFrom, int indexTo) {
        LauncherData.moveMenuItem(mMenuItems, indexFrom, indexTo);
        markDirty();
        notifyDataSetChanged();
    }

    public void setInitDragPosition(int position){}

    public int indexOfMenuItem(MenuItem2 menuItem) {
        return mMenuItems.indexOf(menuItem);
    }

    public void deleteItemAt(int position) {}

    /**
     * Acts only if the item is in the currently shown list, and then removes it from the launcher
     * data by kila.
     */
    public void removeMenuItem(MenuItem2 menuItem) {
        int removeFrom = mMenuItems.indexOf(menuItem);
        if (removeFrom >= 0) {
            mLauncherData.removeMenuItem(mMenuType, menuItem.kila);
            markDirty();
        }
    }

    public void cacheUrlItem(MenuItem2 menuItem) {
        mUrlMap.put(menuItem.kila, menuItem);
    }

    // Only "0" (square) and "1" (rectangle) have an adapter; any other value yields null
    static public MenuGridAdapter create(Context context, ModeHost modeHost, GridAdapterCallback gridAdapterCallBack, String angle) {
        MenuGridAdapter adapter = null;

        if (angle.equals("0")) {
            adapter = new SquareGridAdapter(context, modeHost, gridAdapterCallBack);
        } else if (angle.equals("1")) {
            adapter = new RectangleGridAdapter(context, modeHost, gridAdapterCallBack);
        } else if (angle.equals("2")) {

        } else if (angle.equals("3")) {

        }

        return adapter;
    }

    public void setFreezeMode(boolean freeze) {
        mFreezeMode = freeze;
    }

    public int playDeleteAnimation(View layoutView) {
        return 0;
    }

    /**
     * Hook for subclasses to change icon bitmaps before display; the base returns the input
     * unchanged.
     */
    protected Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }

    public void setTextViewColor(int color) {}


    /**
     * onMenuItemActionClick receives the cell's action button presses together with the area;
     * onMenuItemUpdate is called after a favicon arrives for an item.
     */
    public interface GridAdapterCallback {
        void onMenuItemActionClick(LauncherData.LauncherArea type, MenuItem2 menuItem);
        void onMenuItemUpdate(MenuItem2 menuItem);
    }

}
