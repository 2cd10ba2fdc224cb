/*
 * Hosts a bid/ask queue: it inflates a layout holding a list, bid and ask total labels and a
 * refresh progress view, and drives a BAQueueAdapter over a FivePriceList. setSymbolWrapper must
 * run before refresh or clearData, because it creates the adapter those methods use. The click
 * listener and total count are kept in fields and handed to each new adapter, so they may be set
 * before or after the wrapper. refresh recomputes the largest size and the totals from the wrapper
 * and redraws the rows, while clearData blanks both.
 */
package com.garnebex.djmodesymbol.fiveprice.baqueue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;
import com.garnebex.djmodesymbol.SymbolResources;

import dj.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DJBAQueueView extends FrameLayout {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected OnBAItemClickListener mOnBAItemClickListener;

    protected ViewGroup mSumViewGroup;
    protected TextField mBidTotalField = new TextField();
    protected TextView mBidTotal;
    protected TextField mAskTotalField = new TextField();
    protected TextView mAskTotal;

    private String mTypeFaceName = "normal";
    protected int mTextStyle = 0;
    protected int mTextSize = 24;
    protected TextStyle mFont;
    protected int mQuoteRowNum;
    protected FivePriceList mSymbolWrapper;
    protected int mTotalCount;
    protected LinearLayoutListView mListView;
    private BAQueueAdapter mAdapter;
    protected View mRefreshProgress;
    public static final int DEFAULT_QUOTE_ROW_NUM = 5;

    /**
     * Receives the tapped level's price, the tapped view, that view's field ID and its side: B for
     * bid views and S for ask views.
     */
    public interface OnBAItemClickListener {
        void onItemClick(String price, View textView, String fieldIDValueStr, OrderSide bs);
    }

    public DJBAQueueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Each style attribute is read only if present, so otherwise the field defaults hold: face
        // "normal", style 0 and size 24. quoteRowNum falls back to DEFAULT_QUOTE_ROW_NUM.
        TypedArray a = context.obtainStyledAttributes(attrs, SymbolResources.Styleable.DJBAQueueView);
        mQuoteRowNum = a.getInt(SymbolResources.Styleable.DJBAQueueView_quoteRowNum, DEFAULT_QUOTE_ROW_NUM);
        if (a.hasValue(SymbolResources.Styleable.DJBAQueueView_android_textStyle)) {
            mTextStyle = a.getInteger(SymbolResources.Styleable.DJBAQueueView_android_textStyle, 0);
        }
        if (a.hasValue(SymbolResources.Styleable.DJBAQueueView_android_fontFamily)) {
            mTypeFaceName = a.getString(SymbolResources.Styleable.DJBAQueueView_android_fontFamily);
        }

        if (a.hasValue(SymbolResources.Styleable.DJBAQueueView_android_textSize)) {
            mTextSize = a.getDimensionPixelSize(SymbolResources.Styleable.DJBAQueueView_android_textSize, 10);
        }
        mFont = new TextStyle(0, mTypeFaceName, mTextStyle, mTextSize);
        // The TypedArray is recycled before the layout is inflated.
        a.recycle();

        initView();
    }

    public DJBAQueueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnBAItemClickListener(OnBAItemClickListener onBAItemClickListener) {
        mOnBAItemClickListener = onBAItemClickListener;
        // Without an adapter the listener is only stored; setSymbolWrapper passes it on later.
        if (null != mAdapter) {
            mAdapter.setOnBAItemClickListener(onBAItemClickListener);
        }
    }

    public void setSymbolWrapper(FivePriceList symbolWrapper) {
        this.mSymbolWrapper = symbolWrapper;
        // Each call replaces any earlier adapter, so the listener and count are replayed from this
        // view's fields.
        mAdapter = new BAQueueAdapter(getContext(), SymbolResources.LayoutRes.layout_mode_symbol_baqueue_view_row,
                mSymbolWrapper);
        mAdapter.setOnBAItemClickListener(mOnBAItemClickListener);
        mAdapter.setTotalCount(mTotalCount);
        mListView.setAdapter(mAdapter);
    }

    public void setTotalCount(int count) {
        if (null != mAdapter) {
            mAdapter.setTotalCount(count);
        }
        // Stored so that a later setSymbolWrapper passes it to the new adapter. If an adapter
        // already exists, it also redraws through the adapter's setTotalCount.
        mTotalCount = count;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(SymbolResources.LayoutRes.layout_mode_symbol_baqueue_view, this);
        mListView = (LinearLayoutListView) findViewById(SymbolResources.IdRes.id_baqueue_listview);
        mRefreshProgress = findViewById(SymbolResources.IdRes.id_baqueue_refresh_progress);

        mSumViewGroup = (ViewGroup) findViewById(SymbolResources.IdRes.id_baqueue_sum);
        mBidTotal = (TextView) findViewById(SymbolResources.IdRes.id_mode_symbol_bid_total_size);
        mAskTotal = (TextView) findViewById(SymbolResources.IdRes.id_mode_symbol_ask_total_size);
    }

    public void refresh() {
        ArrayList<BidAskItem> lists = mSymbolWrapper.getItems();
        // A result of -1 makes the adapter blank every row it binds.
        mAdapter.setLargestVolume(getLargestVolume(lists));
        TextField bidTotal = mSymbolWrapper.getBidField();
        TextField askTotal = mSymbolWrapper.getAskField();
        mBidTotal.setText(bidTotal.value);
        mAskTotal.setText(askTotal.value);
        // The flag is set and the redraw runs last, so rows are drawn with the new largest volume.
        setCleanData(false);
    }

    public void clearData() {
        mAdapter.setLargestVolume(0);
        mBidTotalField.value = "";
        mBidTotal.setText("");
        mAskTotalField.value = "";
        mAskTotal.setText("");
        // Setting the clean flag blanks all rows without touching the wrapper's data.
        setCleanData(true);
    }

    public void setCleanData(boolean bClean) {
        // The guard checks the wrapper rather than the adapter; setSymbolWrapper sets both
        // together.
        if (null != mSymbolWrapper) {
            mAdapter.setCleanData(bClean);
            notifyDataChanged();
        }
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    // Largest bid/ask size among the items, or -1 when none can be determined
    private int getLargestVolume(ArrayList<BidAskItem> baQueueViewItems) {
        if (baQueueViewItems != null) {
            List<Integer> allSizes = new ArrayList<Integer>();
            try {
                for (BidAskItem item : baQueueViewItems) {
                    if (item != null) {
                        allSizes.add(StringUtil.fastParseInt(item.mBidSize.value));
                        allSizes.add(StringUtil.fastParseInt(item.mAskSize.value));
                    }
                }
                // For example, bid/ask sizes of 300/120 and 50/900 give 900. Collections.max
                // throws on an empty list, such as when every item is null, and that exception,
                // like any parse failure, becomes -1.
                return Collections.max(allSizes);
            } catch (Exception ex) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public void setRefreshProgressVisible(boolean isVisible) {
        if (isVisible)
            mRefreshProgress.setVisibility(VISIBLE);
        else
            mRefreshProgress.setVisibility(INVISIBLE);
    }
}
