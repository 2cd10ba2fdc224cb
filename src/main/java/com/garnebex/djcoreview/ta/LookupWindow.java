/*
 * A FrameLayout that inflates a list layout into itself and binds a LookupWindowAdapter to
 * mLookupData. setSourceLookupData turns incoming styled strings into key/value rows in that same
 * list, then notifies the adapter. LookupWindowManager reads the adapter directly to measure row
 * widths.
 */
package com.garnebex.djcoreview.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 資訊提示框
 */
public class LookupWindow extends FrameLayout{
    private static final Logger logger = LoggerFactory.getLogger(LookupWindow.class);
    private final String TAG = getClass().getSimpleName();

    // Resource ids
    protected static final int LAYOUT_LOOKUP_WINDOW = ResourceIds.LayoutIds.layout_lookup_window;  // 提示框view layout
    protected static final int ID_ONLINE_SIGN_VIEW_LISTVIEW = ResourceIds.IdRes.id_lookup_window_listview; // 提示框listview

    protected ViewGroup mContentView; // 提示框內容view
    /**
     * This same list instance is handed to the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter sees each update.
     */
    protected ArrayList<LookupItem> mLookupData = new ArrayList<>();
    protected LookupWindowListView mLookupListView = null;
    protected LookupWindowAdapter mLookupWindowAdapter = null;
    protected Context mContext;


    public LookupWindow(Context context) {
        super(context);
        mContext = context;
        setContentView(LAYOUT_LOOKUP_WINDOW);
    }

    public LookupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setContentView(LAYOUT_LOOKUP_WINDOW);
    }

    public LookupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setContentView(LAYOUT_LOOKUP_WINDOW);
    }

    private void setContentView(int resource){
        final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view during inflation keeps the layout root's params and lets the
        // findViewById below reach the list.
        mContentView = (ViewGroup)li.inflate(resource, this, true);

        if (li != null){
            mLookupListView = (LookupWindowListView)findViewById(ID_ONLINE_SIGN_VIEW_LISTVIEW);

            mLookupWindowAdapter = new LookupWindowAdapter(mContext, mLookupData);
            mLookupListView.setAdapter(mLookupWindowAdapter);
        }
    }

    public void setSourceLookupData(ArrayList<Pair2<String, DefaultTextStyle>> sourceData){
        fillLookupData(sourceData);
        refreshList();
    }

    // 來源資料依序兩筆一組: 顯示項目, 顯示內容
    private void fillLookupData(ArrayList<Pair2<String, DefaultTextStyle>> sourceData){
        if (sourceData == null) {
            mLookupData.clear();
            return;
        }

        int sourceSize = sourceData.size();
        if (sourceSize == 0){
            mLookupData.clear();
            return;
        }

        mLookupData.clear();
        for (int i = 0; i < sourceSize; i += 2){
            LookupItem lookupItem = new LookupItem();
            // Each row gets new Pair2 objects built from the source pair's parts rather than
            // holding the source pairs themselves.
            lookupItem.mKey = new Pair2<String, DefaultTextStyle>(sourceData.get(i).first, sourceData.get(i).second);
            lookupItem.mValue = new Pair2<String, DefaultTextStyle>(sourceData.get(i + 1).first, sourceData.get(i + 1).second);
            mLookupData.add(lookupItem);
        }
    }

    private void refreshList(){
        if (mLookupWindowAdapter == null){
            if (AppDebug.isLogEnabled()) {
                logger.debug("mLookupWindowAdapter is null.");
            }
        }
        else {
            // After the adapter announces the change, the list view is asked to lay out its child
            // rows again.
            mLookupWindowAdapter.notifyDataSetChanged();
            mLookupListView.requestChildrenLayout();
        }
    }
}
