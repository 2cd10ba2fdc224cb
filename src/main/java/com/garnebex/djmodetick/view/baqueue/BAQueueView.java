/*
 * A vertical layout made of a list of bid/ask rows and a summary row with bid and ask totals; a
 * BAQueueAdapter drives the rows. The constructor reads font index, row count and color key from
 * XML attributes, then inflates and finds the child views. setSymbolWrapper creates the adapter,
 * so it has to run before refresh or refreshDisplay. refresh computes one largest volume across
 * all items, writes the totals, then rebinds the rows; refreshDisplay(true) blanks every row
 * instead. The click listener reaches the adapter only if it is set before setSymbolWrapper.
 */
package com.garnebex.djmodetick.view.baqueue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;

import dj.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BAQueueView extends LinearLayout {

    public static final int DEFAULT_QUOTE_ROW_NUM = 5;
    protected static final int DEFAULT_FONT_INDEX = 6;
    protected static final int DEFAULT_COLOR_KEY = TickResourceIds.ColorKeys.color_CHA_BG;
    protected static final int COLOR_KEY_BAQUEUE_DIVIDER = TickResourceIds.ColorKeys.color_GEN_BAQueueDividerFG;
    protected static final int COLOR_KEY_BAQUEUE_BID_BAR = TickResourceIds.ColorKeys.color_GEN_BAQueueBidBarBG;
    protected static final int COLOR_KEY_BAQUEUE_ASK_BAR = TickResourceIds.ColorKeys.color_GEN_BAQueueAskBarBG;
    protected static final int COLOR_KEY_BAQUEUE_BID_ASK_BAR_TEXT = TickResourceIds.ColorKeys.color_GEN_BAQueueTextFG;
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected int mFontIndex;
    protected ColorPair mColorPair;
    protected FivePriceList mSymbolWrapper;
    protected ListView mListView;
    protected ViewGroup mSumViewGroup;
    protected ViewGroup mRefreshProgress;
    protected int mTotalCount;
    protected int mQuoteRowNum;
    protected UIFontTextView mBidTotal;
    protected UIFontTextView mAskTotal;
    private BAQueueAdapter mAdapter;
    protected OnBAItemClickListener mOnBAItemClickListener;

    public BAQueueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BAQueueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                TickResourceIds.RationbarStyleable.BAQueueView);
        mFontIndex = typedArray.getInteger(
                TickResourceIds.RationbarStyleable.BAQueueView_fontIndex,
                DEFAULT_FONT_INDEX);
        mQuoteRowNum = typedArray.getInt(
                TickResourceIds.RationbarStyleable.BAQueueView_quoteRowNum,
                DEFAULT_QUOTE_ROW_NUM);
        int color_key = typedArray
                .getInteger(
                        TickResourceIds.RationbarStyleable.BAQueueView_colorKey,
                        DEFAULT_COLOR_KEY);
        // The background pair is resolved once here; a later theme change does not update it.
        mColorPair = mUITheme.getUiColor(color_key);
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // after recycle.
        typedArray.recycle();

        initViews();
    }

    public void setOnBAItemClickListener(OnBAItemClickListener listener) {
        this.mOnBAItemClickListener = listener;
    }

    /**
     * Each call builds a new adapter. The listener and total count are copied in at this moment,
     * so a listener set afterwards does not reach the rows until the next call.
     */
    public void setSymbolWrapper(FivePriceList newWrapper) {
        this.mSymbolWrapper = newWrapper;
        mAdapter = new BAQueueAdapter(getContext(), TickResourceIds.LayoutIds.layout_tick_baqueue_row, mSymbolWrapper, mFontIndex, mColorPair);
        mAdapter.setOnBAItemClickListener(mOnBAItemClickListener);
        mAdapter.setTotalCount(mTotalCount);
        mListView.setAdapter(mAdapter);
    }

    public void setTotalCount(int totalCount) {
        // Stored as well as forwarded, so an adapter created later by setSymbolWrapper gets the
        // same count.
        mTotalCount = totalCount;
        if (mAdapter != null) {
            mAdapter.setTotalCount(totalCount);
        }
        mListView.requestLayout();
    }

    private void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(TickResourceIds.LayoutIds.layout_tick_baqueue_view, this);

        // set Orientation
        setOrientation(LinearLayout.VERTICAL);
        if (mColorPair != null) {
            setBackgroundColor(mColorPair.background);
        }
        mListView = (ListView) findViewById(TickResourceIds.IdKeys.id_baqueue_listview);
        mRefreshProgress = (ViewGroup) findViewById(TickResourceIds.IdKeys.id_baqueue_refresh_progress);
        mSumViewGroup = (ViewGroup) findViewById(TickResourceIds.IdKeys.id_baqueue_sum);
        // The summary row is one font height tall, matching each list row.
        mSumViewGroup.setBackgroundColor(mColorPair.background);
        int fontHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight);
        ViewGroup.LayoutParams lp = mSumViewGroup.getLayoutParams();
        lp.height = fontHeight;
        mSumViewGroup.setLayoutParams(lp);
        mBidTotal = (UIFontTextView) findViewById(TickResourceIds.IdKeys.id_bid_total_size);
        mAskTotal = (UIFontTextView) findViewById(TickResourceIds.IdKeys.id_ask_total_size);
    }

    public void setFontIndex(int fontIndex) {
        // Affects only adapters created later and the summary row height; the current adapter
        // keeps its own font index.
        mFontIndex = fontIndex;
    }

    public void refresh() {
        ArrayList<BidAskItem> items = mSymbolWrapper.getItems();
        // The scale is the maximum over every item in the wrapper, not just the visible rows, so
        // all bars share one reference.
        mAdapter.setLargestVolume(findLargestVolume(items));

        TextField bidField = mSymbolWrapper.getBidField();
        TextField askField = mSymbolWrapper.getAskField();
        // Totals are shown in parentheses; a bid total value of 1200 is shown as "(1200)".
        mBidTotal.setText("(" + bidField.value + ")");
        mAskTotal.setText("(" + askField.value + ")");

        refreshDisplay(false);
    }

    public void refreshDisplay(boolean isCleanData) {
        if (mSymbolWrapper != null) {
            mAdapter.setCleanData(isCleanData);
            refreshRows();

            int fontHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight);
            ViewGroup.LayoutParams lp = mSumViewGroup.getLayoutParams();
            lp.height = fontHeight;
            if (lp.height != fontHeight) {
                lp.height = fontHeight;
                mSumViewGroup.setLayoutParams(lp);
            }
        }
    }

    private void refreshRows() {
        mAdapter.notifyDataSetChanged();
        // Visible rows are rebound directly only when every row is laid out as a child. Passing
        // the existing child as convertView makes getView update that same view in place.
        // Otherwise the redraw is left to notifyDataSetChanged.
        if (mListView.getChildCount() == mAdapter.getCount()) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mAdapter.getView(i, mListView.getChildAt(i), mListView);
                child.invalidate();
            }
        }

        mSumViewGroup.requestLayout();
    }

    /**
     * Collects both bid and ask sizes and returns their maximum. Bid sizes 40 and 10 with ask
     * sizes 80 and 20 give 80. Null items are skipped. The result is -1 for a null list, for an
     * empty or all-null list (Collections.max throws on an empty list), and whenever anything in
     * the loop throws. -1 makes the adapter blank every row.
     */
    private int findLargestVolume(ArrayList<BidAskItem> listItems) {
        int maxVolume = -1;
        if (listItems != null) {
            List<Integer> listVolume = new ArrayList<>();

            try {
                for (BidAskItem item : listItems) {
                    if (item != null) {
                        listVolume.add(StringUtil.fastParseInt(item.mBidSize.value));
                        listVolume.add(StringUtil.fastParseInt(item.mAskSize.value));
                    }
                }

                maxVolume = Collections.max(listVolume);
            } catch (Exception e) {

            }

        }
        return maxVolume;
    }

    /**
     * INVISIBLE hides the progress view but keeps its layout space, so the other views do not
     * shift.
     */
    public void setRefreshProgressVisible(boolean visible) {
        if (visible)
            mRefreshProgress.setVisibility(View.VISIBLE);
        else
            mRefreshProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the clicked side's price, the clicked view, the field ID of that cell and the order
     * side, B for bid or S for ask.
     */
    public interface OnBAItemClickListener {
        void onItemClick(String price, View view, String fieldIDValueStr, OrderSide mBS);
    }

}
