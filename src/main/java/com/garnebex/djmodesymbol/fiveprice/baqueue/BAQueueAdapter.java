/*
 * Supplies the rows of a bid/ask queue list. Each row shows one level's bid and ask size bars and
 * prices, taken from a FivePriceList, and sends taps on those four views to a single listener. The
 * owning DJBAQueueView sets the row count, the largest volume and the clean-data flag, then
 * triggers notifyDataSetChanged. getView reads those values as each row is drawn. A ViewHolder
 * kept in the row's tag caches the four views, and a BAItemInfo kept in each view's tag carries
 * the price, field ID and side that onClick forwards.
 */
package com.garnebex.djmodesymbol.fiveprice.baqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodesymbol.SymbolResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BAQueueAdapter extends ArrayAdapter implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(BAQueueAdapter.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    /**
     * Receives the forwarded taps; while it is null, taps are ignored.
     */
    protected DJBAQueueView.OnBAItemClickListener mOnBAItemClickListener;
    protected int mLayoutResource;
    protected FivePriceList mSymbolWrapper;
    /**
     * Row count reported by getCount. It is set from outside and is not derived from
     * mSymbolWrapper, so positions 0 to mTotalCount-1 are passed to mSymbolWrapper.getItem.
     */
    protected int mTotalCount;
    /**
     * Handed to each holder before binding. A value of -1, which DJBAQueueView produces when no
     * largest size can be found, makes bound rows blank.
     */
    protected int mLargestVolume;
    /**
     * When true, every row is drawn blank whatever the quote data holds.
     */
    protected boolean mIsCleanData;

    public BAQueueAdapter(Context context, int resource, FivePriceList symbolWrapper) {
        super(context, resource, 0);
        mLayoutResource = resource;
        mSymbolWrapper = symbolWrapper;
        mTotalCount = 0;
        mLargestVolume = 0;
    }

    public void setOnBAItemClickListener(DJBAQueueView.OnBAItemClickListener listener) {
        mOnBAItemClickListener = listener;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        // This setter redraws the list itself, while setLargestVolume and setCleanData leave the
        // redraw to the caller.
        notifyDataSetChanged();
    }

    public void setLargestVolume(int value) {
        mLargestVolume = value;
    }

    public void setCleanData(boolean isCleanData) {
        mIsCleanData = isCleanData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the four views are looked
        // up only once per inflated row.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (!mIsCleanData) {
            BidAskItem quote = getQuote(position);
            // BidAskItem.Empty is compared by identity and marks a level that has no quote.
            if (quote == null || quote == BidAskItem.Empty) {
                holder.showEmpty();
            } else {
                holder.setLargestVolume(mLargestVolume);
                holder.bindQuote(quote);
            }
        } else {
            holder.showEmpty();
        }

        return view;
    }

    public BidAskItem getQuote(int index) {
        return mSymbolWrapper.getItem(index);
    }

    @Override
    public Object getItem(int position) {
        return getQuote(position);
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    @Override
    public void onClick(View v) {
        // The tag is null after showEmpty, so a tap on a blank row does nothing.
        BAItemInfo info = (BAItemInfo) v.getTag();
        if (null != mOnBAItemClickListener && null != info) {
            mOnBAItemClickListener.onItemClick(info.value, v, info.fieldIDValueStr, info.mBS);
        }
    }

    private class BAItemInfo {
        public String fieldIDValueStr;
        public String value;
        public OrderSide mBS;

        @Override
        public String toString() {
            return "BAItemInfo, mBS=" + mBS + ", fieldIDValueStr=" + fieldIDValueStr + ", value=" + value;
        }
    }

    private class ViewHolder {
        protected View mView;
        protected ShadowTextView mBidBar;
        protected FieldTextView mBidPrice;
        protected ShadowTextView mAskBar;
        protected FieldTextView mAskPrice;
        protected BAItemInfo mAskSizeInfo = new BAItemInfo();
        protected BAItemInfo mAskItemInfo = new BAItemInfo();
        protected ColorPair mTextColorPair;
        protected int mLargestVolume;
        private final String TAG = this.getClass().getSimpleName();

        public ViewHolder(View targetView) {
            mView = targetView;
            mBidBar = (ShadowTextView) mView.findViewById(SymbolResources.IdRes.id_mode_symbol_bid_size_bar);
            mBidPrice = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_mode_symbol_bid_price);
            // All four views share the adapter as their click listener; the tag set in bindQuote
            // tells them apart.
            mBidBar.setOnClickListener(BAQueueAdapter.this);
            mBidPrice.setOnClickListener(BAQueueAdapter.this);

            mAskBar = (ShadowTextView) mView.findViewById(SymbolResources.IdRes.id_mode_symbol_ask_size_bar);
            mAskPrice = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_mode_symbol_ask_price);
            mAskBar.setOnClickListener(BAQueueAdapter.this);
            mAskPrice.setOnClickListener(BAQueueAdapter.this);

            mBidPrice.setHasPercentSign(false);
            mAskPrice.setHasPercentSign(false);
        }

        public void showEmpty() {
            mBidPrice.setText("");
            mAskPrice.setText("");
            mBidBar.setText("");
            // Prices show a dash rather than nothing, while the size bars are left blank.
            mBidPrice.setField(new TextField("-"));
            mAskPrice.setField(new TextField("-"));
            mAskBar.setText("");
            // Clearing the tags stops a reused row from reporting the previous quote's price when
            // tapped.
            mBidBar.setTag(null);
            mBidPrice.setTag(null);
            mAskBar.setTag(null);
            mAskPrice.setTag(null);
        }

        public void bindQuote(BidAskItem quote) {
            // Checked again here because the holder can also be bound directly. With a largest
            // volume of -1 the row is blanked rather than filled.
            if (quote == null || mLargestVolume == -1 || quote == BidAskItem.Empty) {
                showEmpty();
                return;
            }
            mBidBar.setText(quote.mShowBidSize.value);
            // Float.parseFloat needs numeric size text; any other text throws a
            // NumberFormatException out of getView.
            float bidSize = Float.parseFloat(quote.mBidSize.value);

            mBidPrice.setField(quote.mBidPrice);
            // Bid views get a fresh BAItemInfo on each bind. Both carry the bid price as their
            // value and differ only in field ID: the size field for the bar and the price field
            // for the price.
            BAItemInfo info = new BAItemInfo();
            info.mBS = OrderSide.B;
            info.fieldIDValueStr = quote.mBidSizeFieldID;
            info.value = quote.mBidPrice.value;
            mBidBar.setTag(info);

            info = new BAItemInfo();
            info.mBS = OrderSide.B;
            info.fieldIDValueStr = quote.mBidFieldID;
            info.value = quote.mBidPrice.value;
            mBidPrice.setTag(info);

            mAskBar.setText(quote.mShowAskSize.value);
            float askSize = Float.parseFloat(quote.mAskSize.value);

            mAskPrice.setField(quote.mAskPrice);
            // Ask views instead reuse the holder's two BAItemInfo objects, which are overwritten
            // on every bind, so their tags hold this row's latest quote.
            mAskSizeInfo.mBS = OrderSide.S;
            mAskSizeInfo.fieldIDValueStr = quote.mAskSizeFieldID;
            mAskSizeInfo.value = quote.mAskPrice.value;
            mAskBar.setTag(mAskSizeInfo);

            mAskItemInfo.mBS = OrderSide.S;
            mAskItemInfo.fieldIDValueStr = quote.mAskFieldID;
            mAskItemInfo.value = quote.mAskPrice.value;
            mAskPrice.setTag(mAskItemInfo);
        }

        public void setLargestVolume(int largestVolume) {
            this.mLargestVolume = largestVolume;
        }
    }


}
