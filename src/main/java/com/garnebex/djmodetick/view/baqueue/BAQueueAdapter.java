/*
 * Fills a list of bid/ask rows from a FivePriceList: each row has a bid size bar, a bid price, an
 * ask price and an ask size bar. The owning view sets the row count, the largest volume used to
 * scale the bars and the clean-data flag, then asks for a redraw. getView reads these values and
 * binds a new or recycled row through its RowViewHolder. At bind time each clickable widget gets a
 * BAItemInfo tag. The adapter is the click listener for all of them and passes the tag contents to
 * the registered item listener; a cleared row has null tags, so clicks on it do nothing.
 */
package com.garnebex.djmodetick.view.baqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.widget.PercentageBar;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetick.TickResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No backing objects are given to ArrayAdapter. Row count and items come from mTotalCount and the
 * FivePriceList through the overridden getCount and getItem.
 */
public class BAQueueAdapter extends ArrayAdapter implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(BAQueueAdapter.class);
    protected static final int COLOR_KEY_BAQUEUE_BID_BAR = TickResourceIds.ColorKeys.color_GEN_BAQueueBidBarBG;
    protected static final int COLOR_KEY_BAQUEUE_ASK_BAR = TickResourceIds.ColorKeys.color_GEN_BAQueueAskBarBG;
    protected static final int COLOR_KEY_BAQUEUE_BID_ASK_BAR_TEXT = TickResourceIds.ColorKeys.color_GEN_BAQueueTextFG;
    /**
     * Theme singleton shared by every adapter instance; it supplies the row font height and the
     * bar colors.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected int mLayoutResource;
    protected FivePriceList mSymbolWrapper;
    protected int mFontIndex;
    protected ColorPair mColorPair;
    /**
     * Row count shown by the list. It is set by the owning view and is not taken from the
     * FivePriceList.
     */
    protected int mTotalCount;
    /**
     * When true, getView clears every row whatever data the wrapper holds.
     */
    protected boolean mIsCleanData;
    /**
     * Shared scale for bar fill. -1 means no valid scale and makes bind blank the row; 0 leaves
     * the bars empty.
     */
    protected int mLargestVolume;
    protected BAQueueView.OnBAItemClickListener mOnBAItemClickListener;

    public BAQueueAdapter(Context context, int textViewResourceId,
                          FivePriceList symbolWrapper, int fontIndex, ColorPair colorPair) {
        super(context, textViewResourceId, 0);
        mLayoutResource = textViewResourceId;
        mSymbolWrapper = symbolWrapper;
        mFontIndex = fontIndex;
        mColorPair = colorPair;
        mTotalCount = 0;
        mLargestVolume = 0;
    }

    public void setOnBAItemClickListener(BAQueueView.OnBAItemClickListener listener) {
        this.mOnBAItemClickListener = listener;
    }

    @Override
    public Object getItem(int index) {
        return getItemData(index);
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public void setLargestVolume(int largestVolume) {
        mLargestVolume = largestVolume;
    }

    public void setCleanData(boolean isCleanData) {
        mIsCleanData = isCleanData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        View row = null;
        if (convertView == null) {
            // Each row is exactly one font height tall, the same height the owning view gives its
            // summary row.
            row = (ViewGroup) LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
            int fontHeight = Math.round(mUITheme.getFont(mFontIndex).fontHeight);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, fontHeight));
            // The holder is made once per inflated row and kept in the row's tag, so a recycled
            // convertView brings back its already-found widgets and click wiring.
            holder = new RowViewHolder(row);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (RowViewHolder) row.getTag();
        }

        if (!mIsCleanData) {
            BidAskItem bidAskItem = getItemData(position);
            // A missing item or the Empty marker gives a blank row, not a bind.
            if (bidAskItem == null || bidAskItem == BidAskItem.Empty) {
                holder.clear();
            } else {
                // The largest volume is pushed in before bind, because bind blanks the row when
                // the volume is -1.
                holder.setLargestVolume(mLargestVolume);
                holder.bind(bidAskItem);
            }
        } else {
            holder.clear();
        }

        return row;
    }

    /**
     * Position maps straight to the wrapper's item at that index; no offset or reordering is
     * applied.
     */
    public BidAskItem getItemData(int position) {
        return mSymbolWrapper.getItem(position);
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    @Override
    public void onClick(View view) {
        // The tag is the BAItemInfo set in bind, or null after clear; null skips the listener.
        BAItemInfo itemInfo = (BAItemInfo) view.getTag();
        if (mOnBAItemClickListener != null && itemInfo != null) {
            // For both the bar and the price cell of one side, the first argument is that side's
            // price, so a size click and a price click report the same price with different field
            // IDs.
            mOnBAItemClickListener.onItemClick(itemInfo.value, view, itemInfo.fieldIDValueStr, itemInfo.mBS);
        }
    }

    /**
     * Holds one row's four widgets. Each widget registers the outer adapter as its click listener
     * once, here, and recycled rows keep that wiring. Its mLargestVolume is a copy refreshed by
     * getView before every bind.
     */
    private class RowViewHolder {

        private final String TAG = getClass().getSimpleName();
        protected View mView;
        protected PercentageBar mBidBar;
        protected FieldTextView mBidPrice;
        protected PercentageBar mAskBar;
        protected FieldTextView mAskPrice;
        protected int mLargestVolume;

        public RowViewHolder(View view) {
            mView = view;
            mBidBar = (PercentageBar) mView.findViewById(TickResourceIds.IdKeys.id_bid_size_bar);
            mBidPrice = (FieldTextView) mView.findViewById(TickResourceIds.IdKeys.id_bid_price);
            mBidBar.setOnClickListener(BAQueueAdapter.this);
            mBidPrice.setOnClickListener(BAQueueAdapter.this);

            mAskBar = (PercentageBar) mView.findViewById(TickResourceIds.IdKeys.id_ask_size_bar);
            mAskPrice = (FieldTextView) mView.findViewById(TickResourceIds.IdKeys.id_ask_price);
            mAskBar.setOnClickListener(BAQueueAdapter.this);
            mAskPrice.setOnClickListener(BAQueueAdapter.this);
            // Price cell backgrounds come from the view's color pair and are set only once, when
            // the holder is created.
            mBidPrice.setBackgroundColor(mColorPair.background);
            mAskPrice.setBackgroundColor(mColorPair.background);
        }

        /**
         * Resets the bars to a 0 ratio with empty text, sets both price fields to "-" and drops
         * the click tags.
         */
        public void clear() {
            mBidPrice.setText("");
            mAskPrice.setText("");
            // The bid bar fills its right segment and the ask bar its left one, so the two bars
            // grow toward each other.
            mBidBar.setRightBarRatio(0.00d);
            mBidBar.setLeftBarText(true, "");
            mBidPrice.setField(new TextField("-"));
            mAskBar.setLeftBarRatio(0.00d);
            mAskPrice.setField(new TextField("-"));
            mAskBar.setLeftBarText(true, "");
            mBidBar.setTag(null);
            mBidPrice.setTag(null);
            mAskBar.setTag(null);
            mAskPrice.setTag(null);
        }

        public void bind(BidAskItem item) {
            // Blanks the row when no valid scale exists, so it does not keep whatever it showed
            // before.
            if (item == null || item == BidAskItem.Empty) return;
            if (mLargestVolume == -1) {
                clear();
                return;
            }
            // bid
            ColorPair stateColorPair = mUITheme.getUiColor(COLOR_KEY_BAQUEUE_BID_ASK_BAR_TEXT);
            mBidBar.setLeftBarTextColor(stateColorPair.foreground);
            mBidBar.setRightBarTextColor(stateColorPair.foreground);
            mAskBar.setLeftBarTextColor(stateColorPair.foreground);
            mAskBar.setRightBarTextColor(stateColorPair.foreground);
            mBidBar.setFontIndex(mFontIndex);
            mBidBar.setIsShowBorder(false);
            ColorPair bidBarColor = mUITheme.getUiColor(COLOR_KEY_BAQUEUE_BID_BAR);
            mBidBar.setRightBarColor(bidBarColor.background);
            // The bar label uses the display string mShowBidSize, while the fill ratio is parsed
            // from the raw mBidSize.
            mBidBar.setLeftBarText(true, item.mShowBidSize.value);
            // Bar fill is a percentage of the shared maximum. A bid of 40 against a largest volume
            // of 80 gives 50. A largest volume of 0 gives an empty bar, and an unparseable size
            // throws NumberFormatException here.
            float bidRatio = mLargestVolume > 0 ? (Float.parseFloat(item.mBidSize.value) / mLargestVolume) * 100 : 0;
            mBidBar.setRightBarRatio(bidRatio);
            mBidPrice.setField(item.mBidPrice);
            mBidPrice.setUIFont(mFontIndex);
            // Both bid tags carry side B and the bid price. The bar tag holds the bid size field
            // ID and the price tag holds the bid price field ID.
            BAQueueAdapter.BAItemInfo bidSizeInfo = new BAQueueAdapter.BAItemInfo();
            bidSizeInfo.mBS = OrderSide.B;
            bidSizeInfo.fieldIDValueStr = item.mBidSizeFieldID;
            bidSizeInfo.value = item.mBidPrice.value;
            mBidBar.setTag(bidSizeInfo);
            BAQueueAdapter.BAItemInfo bidItemInfo = new BAQueueAdapter.BAItemInfo();
            bidItemInfo.mBS = OrderSide.B;
            bidItemInfo.fieldIDValueStr = item.mBidFieldID;
            bidItemInfo.value = item.mBidPrice.value;
            mBidPrice.setTag(bidItemInfo);
            // ask
            mAskBar.setFontIndex(mFontIndex);
            mAskBar.setIsShowBorder(false);
            ColorPair askBarColor = mUITheme.getUiColor(COLOR_KEY_BAQUEUE_ASK_BAR);
            mAskBar.setLeftBarColor(askBarColor.background);
            mAskBar.setLeftBarText(true, item.mShowAskSize.value);
            // Same scaling as the bid: an ask of 20 against a largest volume of 80 gives 25.
            float askRatio = mLargestVolume > 0 ? (Float.parseFloat(item.mAskSize.value) / mLargestVolume) * 100 : 0;
            mAskBar.setLeftBarRatio(askRatio);
            mAskPrice.setField(item.mAskPrice);
            mAskPrice.setUIFont(mFontIndex);
            // The bar tag holds the ask size field ID and the price tag holds the ask field ID.
            // Both carry the ask price.
            BAQueueAdapter.BAItemInfo askSizeInfo = new BAQueueAdapter.BAItemInfo();
            askSizeInfo.mBS = OrderSide.S;
            askSizeInfo.fieldIDValueStr = item.mAskSizeFieldID;
            askSizeInfo.value = item.mAskPrice.value;
            mAskBar.setTag(askSizeInfo);
            logger.debug("populateFrom, askSizeInfo, askSizeInfo={}", askSizeInfo);
            BAQueueAdapter.BAItemInfo askItemInfo = new BAQueueAdapter.BAItemInfo();
            askItemInfo.mBS = OrderSide.S;
            askItemInfo.fieldIDValueStr = item.mAskFieldID;
            askItemInfo.value = item.mAskPrice.value;
            mAskPrice.setTag(askItemInfo);
            logger.debug("populateFrom, askItemInfo, askItemInfo={}", askItemInfo);
        }

        public void setLargestVolume(int volume) {
            mLargestVolume = volume;
        }

    }

    /**
     * Click payload stored as a widget tag: the order side, the field ID of the clicked cell and
     * the price string handed to the listener.
     */
    private class BAItemInfo {
        public OrderSide mBS;
        public String fieldIDValueStr;
        public String value;

        @Override
        public String toString() {
            return "BAItemInfo, mBS=" + mBS + ", fieldIDValueStr=" + fieldIDValueStr + ", value=" + value;
        }

    }


}
