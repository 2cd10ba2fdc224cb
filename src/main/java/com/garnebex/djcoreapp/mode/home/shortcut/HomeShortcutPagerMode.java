/*
 * Lays out the launcher shortcut items as rows of plain LinearLayouts, and acts as both the home
 * widget mode and its own widget, since the constructor passes itself to setWidget. Launcher data
 * may arrive before or after the view exists: setLauncherData only stores it until
 * createWidgetView has made mGrid, and rebinds at once after that. bindItems rebuilds the whole
 * grid from getShortcutItems on each call, and hasData asks the same method, so the empty state
 * follows what the grid shows. A tap sends the item's url to the host as a Command notification.
 */
package com.garnebex.djcoreapp.mode.home.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidget;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Home widget of the launcher shortcuts: the user's favourites when there are any, else the
 * configured app shortcuts, in rows of COLUMNS icons; a tap runs the item's command.
 */
public class HomeShortcutPagerMode extends HomeWidgetMode implements HomeWidget {

    /**
     * Each row's weight sum equals this value and each item has weight 1, so every item takes a
     * quarter of the row width. Example: with 6 items the second row holds 2 items, each a quarter
     * wide, and half that row stays empty.
     */
    static final int COLUMNS = 4;

    protected LauncherData mLauncherData;
    protected LinearLayout mGrid;

    public HomeShortcutPagerMode(Context context) {
        super(context);
        setWidget(this);
    }

    public void setLauncherData(LauncherData launcherData) {
        mLauncherData = launcherData;
        // Before createWidgetView runs, mGrid is null; that method then binds the data stored
        // here.
        if (mGrid != null) {
            bindItems();
        }
    }

    @Override
    protected View createWidgetView(LayoutInflater inflater) {
        mGrid = new LinearLayout(mContext);
        mGrid.setOrientation(LinearLayout.VERTICAL);
        bindItems();
        return mGrid;
    }

    protected List<MenuItem2> getShortcutItems() {
        // This method never returns null: missing data, or no usable list, gives an empty list.
        if (mLauncherData == null) {
            return new ArrayList<>();
        }
        // Favourites take priority only when their list has at least one item. An empty favourites
        // list falls back to the app shortcuts.
        if (mLauncherData.myFavorite != null) {
            LinkedList<MenuItem2> favorites = mLauncherData.listMenuItems(LauncherData.LauncherArea.MY_FAVORITE);
            if (favorites != null && !favorites.isEmpty()) {
                return favorites;
            }
        }
        if (mLauncherData.appShortcut != null) {
            LinkedList<MenuItem2> shortcuts = mLauncherData.listMenuItems(LauncherData.LauncherArea.APP_SHORTUCT);
            if (shortcuts != null) {
                return shortcuts;
            }
        }
        return new ArrayList<>();
    }

    protected void bindItems() {
        // Starts from an empty grid, so each call replaces all rows.
        mGrid.removeAllViews();
        List<MenuItem2> items = getShortcutItems();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts every COLUMNS items. Example: 9 items start rows at indexes 0, 4
            // and 8, giving rows of 4, 4 and 1. Index 0 always opens a row, so row is set before
            // the first addView.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                mGrid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItemView(items.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The empty state is updated only once mView is set.
        if (mView != null) {
            updateEmptyState();
        }
    }

    protected View createItemView(final MenuItem2 item) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(mContext);
        Bitmap bitmap = loadIcon(item.imgPath);
        // When no icon loads, the ImageView stays empty, but the item is still added with its text
        // and its click handler.
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        }
        itemView.addView(icon);

        TextView text = new TextView(mContext);
        text.setText(item.text);
        text.setGravity(Gravity.CENTER);
        itemView.addView(text);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        });
        return itemView;
    }

    /**
     * The icon file from the bundles; null when the item names none or it cannot be read.
     */
    protected Bitmap loadIcon(String imgPath) {
        if (DjHelper.isNullOrEmpty(imgPath)) {
            return null;
        }
        try {
            // The inner finally closes the stream whether or not decoding succeeds. Any exception
            // from opening, decoding or closing is logged and gives null, as does a stream that
            // cannot be decoded.
            InputStream in = BaseApp.getInstance().getBundleManager().openStream(imgPath);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logger.error("loadIcon {} {}", imgPath, e.getMessage());
            return null;
        }
    }

    /**
     * A custom url, when set, is run instead of the item's url.
     */
    protected void openItem(MenuItem2 item) {
        String url = DjHelper.isNullOrEmpty(item.customUrl) ? item.url : item.customUrl;
        // An empty custom url counts as unset. When neither url is set, or there is no host, a tap
        // does nothing.
        if (DjHelper.isNullOrEmpty(url) || mHost == null) {
            return;
        }
        mHost.onModeWindowNotify(this, ModeAction.Command, null, url);
    }

    @Override
    public HomeModeType getHomeModeID() {
        return HomeModeType.ShortcutMode;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean usesCustomTitleBar() {
        return false;
    }

    /**
     * This mode is its own widget.
     */
    @Override
    public void setMode(HomeWidgetMode mode) {
    }

    @Override
    public String getMoreCmd() {
        return null;
    }

    @Override
    public String getMoreDisplayText() {
        return null;
    }

    @Override
    public boolean isQuoteWidget() {
        return false;
    }

    @Override
    public boolean hasData() {
        // Builds the item list again on each call. It returns true as soon as the favourites or
        // the app shortcuts give at least one item.
        return !getShortcutItems().isEmpty();
    }

    @Override
    public void refresh() {
        // Before createWidgetView there is no grid to rebuild; the data is bound when the grid is
        // made.
        if (mGrid != null) {
            bindItems();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
    }

    @Override
    public boolean supportsEmptyView() {
        return true;
    }

    @Override
    public int[] getCalculateFieldID() {
        // No quote fields, since isQuoteWidget reports false.
        return null;
    }

    /**
     * The default title bar is the only one, so there is nothing to hide.
     */
    @Override
    public void setHideCustomTitleBar(boolean hide) {
    }

    @Override
    public void onQuoteTableUpdate(String symbol, QuoteTable quoteTable) {
    }
}
