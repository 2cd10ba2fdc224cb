/*
 * Drives a list of symbol search results as the ListView's adapter and click listener. It owns the
 * current SymbolSearchResponse and hands it back to the host's symbol service when it is replaced
 * or released. It resizes the list as the soft keyboard opens and closes, measuring the keyboard
 * against the window frame captured at construction. Choosing a row asks the mode host to open
 * that symbol's page and then hides the list.
 */
package com.garnebex.djappbase.controller.launcher.symbolsearch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolSearchController extends BaseAdapter implements AdapterView.OnItemClickListener, SoftKeyboardHelper.KeyboardStateListener {

    private static final Logger logger = LoggerFactory.getLogger(SymbolSearchController.class);

    protected Context mContext = null;
    protected ListView mListView = null;
    protected SoftKeyboardHelper mSoftKeyboardStateWatcher = null;
    protected ModeHost mModeHost = null;
    /** Symbol Search 结果 */
    protected SymbolSearchResponse mSymbolSearch = null;
    protected Rect mVisibleDisplayFrameRect = new Rect();


    public SymbolSearchController(Context context, ListView listView, ModeHost modeHost) {

        mContext = context;
        mListView = listView;
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(this);
        // This frame is the keyboard baseline: onKeyboardShown takes the keyboard's height as the
        // rise of the visible frame's bottom edge from this value.
        mListView.getWindowVisibleDisplayFrame(mVisibleDisplayFrameRect);
        mSoftKeyboardStateWatcher = new SoftKeyboardHelper(mListView, this);
        mModeHost = modeHost;
    }

    /**
     * Set symbol search result to popup list
     * @param symbolSearch symbol search result
     */
    public void setSymbolSearch(SymbolSearchResponse symbolSearch) {
        // release old search
        if(mSymbolSearch != null) {

            // Passing the same response again keeps it without releasing it; a different one, or
            // null, releases the old response first, and null leaves the list empty.
            if (mSymbolSearch != symbolSearch) {
                mModeHost.SymbolSvc().releaseSearch(mSymbolSearch);
                mSymbolSearch = null;
            }
        }


        mSymbolSearch = symbolSearch;

        notifyDataSetChanged();
    }

    public void release() {

        if(mSoftKeyboardStateWatcher != null) {
            mSoftKeyboardStateWatcher.release();
        }

        if(mSymbolSearch != null) {

            // Unlike setSymbolSearch, release tolerates a missing host or service, and the
            // reference is dropped either way.
            if (mModeHost != null && mModeHost.SymbolSvc() != null) {
                mModeHost.SymbolSvc().releaseSearch(mSymbolSearch);
            }
            mSymbolSearch = null;
        }
    }

    public boolean isListVisible() {
        return mListView.getVisibility() == View.VISIBLE;
    }

    public void setListVisible(boolean flag) {

        if (flag) {
            // Only a hidden-to-visible change sizes the list to its parent and attaches the
            // keyboard listener, so repeated calls do not attach it again.
            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
                View parentView = ((View) mListView.getParent());
                int newHeight = parentView.getHeight();
                mListView.getLayoutParams().height = newHeight;
                mSoftKeyboardStateWatcher.attachListener();
            }
        } else {
            // Hiding uses INVISIBLE and detaches the keyboard listener on every call, even when
            // the list is already hidden.
            mListView.setVisibility(View.INVISIBLE);
            mSoftKeyboardStateWatcher.detachListener();
        }
    }

    @Override
    public void onKeyboardShown() {
        View parentView = ((View) mListView.getParent());
        int newHeight = parentView.getHeight();
        Rect newRtRect = new Rect();
        mListView.getWindowVisibleDisplayFrame(newRtRect);

        logger.debug("onKeyboardOpened {} {}", mVisibleDisplayFrameRect, newRtRect);
        // Example: baseline bottom 1920, current bottom 1120, parent 1700, toolbar 150: height =
        // 1700 - (1920 - 1120) + 150 = 1050.
        newHeight -= (mVisibleDisplayFrameRect.bottom - newRtRect.bottom);

        Resources r = mContext.getResources();
        int toolBarHeight = r.getDimensionPixelSize(AppResources.AppDimen.dimen_main_toolbar_height);
        newHeight += toolBarHeight;

        mListView.getLayoutParams().height = newHeight;
        mListView.requestLayout();
    }

    @Override
    public void onKeyboardHidden() {
        View parentView = ((View) mListView.getParent());
        int newHeight = parentView.getHeight();

        // With the keyboard closed, the list fills its parent's height again.
        mListView.getLayoutParams().height = newHeight;
        mListView.requestLayout();
    }

    @Override
    public int getCount() {

        // No search means an empty list, so getView and onItemClick only see positions when
        // mSymbolSearch is non-null.
        return mSymbolSearch == null ? 0 : mSymbolSearch.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mSymbolSearch == null ? null : mSymbolSearch.getItem(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position serves as the row ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(AppResources.AppLayout.layout_launcher_symbol_search_list_item, parent, false);
        }

        AutoFitTextView symbolNameTextView = (AutoFitTextView) convertView.findViewById(AppResources.AppId.id_launcher_symbol_search_symbol_name);
        AutoFitTextView symbolIdTextView = (AutoFitTextView) convertView.findViewById(AppResources.AppId.id_launcher_symbol_search_symbol_id);

        GroupInfo groupInfo = mSymbolSearch.getItem(position);

        symbolNameTextView.setText(groupInfo.getName());
        symbolIdTextView.setText(SymbolId.getBaseId(groupInfo.getId(), false));

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        GroupInfo groupInfo = mSymbolSearch.getItem(position);

        // Notification params are the symbol ID followed by 0, 0 and an empty string, while the
        // request object carries the same ID as the data argument.
        List<Object> info = new ArrayList<>();
        info.add(groupInfo.getId());
        info.add(0);
        info.add(0);
        info.add("");

        OpenSymbolRequest openSymbolRequest = new OpenSymbolRequest();
        openSymbolRequest.mSymbolID = groupInfo.getId();

        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, info, openSymbolRequest);
        // The list is hidden only after the host has been notified, which also detaches the
        // keyboard listener.
        setListVisible(false);
    }
}
