/*
 * Binds a list of FlashPrice rows into a RecyclerView price ladder. Each price cell is coloured by
 * where its row sits relative to an opening row, and taps on the bid and ask order and volume
 * cells are forwarded to a FlashPriceListener. Data enters through setFlashPriceData, which stores
 * the rows and the index settings that are read at bind time. Every created row registers this
 * adapter as its click and long-click listener and stores its position as each cell's tag, so the
 * handlers can look the row up again. A long press that the listener accepts is remembered as a
 * side plus an index, reapplied as the selected state whenever rows rebind, and reset by
 * clearLongPress, while double taps on any price cell go through one shared gesture detector to
 * onDoubleTap2.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashPriceAdapter extends RecyclerView.Adapter implements View.OnClickListener,
                                                                       View.OnLongClickListener {

    protected static final Logger logger = LoggerFactory.getLogger(FlashPriceAdapter.class);

    private List<FlashPrice> mFlashPriceDataList = new ArrayList<>();
    private FlashPriceListener mFlashPriceListener;

    private Context mContext;
    private RecyclerView mRecyclerView;

    /**
     * Row index of the opening price; -1 means none, and then every row without its own colour is
     * coloured from mAllPriceMoreThenPrice instead.
     */
    private int mOpenIndex;
    private int mCenterIndex;
    /**
     * Row whose price dock is drawn activated on bind.
     */
    private int mPriceIndex;

    /**
     * Read only when mOpenIndex is -1 and the row has no colour of its own: true paints every
     * price as up, false as down.
     */
    private boolean mAllPriceMoreThenPrice;

    private OrderSide mLongPressBs;         // 長按的是 買 or 賣
    private int mLongPressIndex = -1;       // 長按是哪一個 index 被 selected

    //價格欄位顏色
    final int mPriceEvenColor;
    final int mPriceUpColor;
    final int mPriceDownColor;

    /**
     * One detector-backed listener shared by the price dock of every row.
     */
    private DoubleTapTouchListener mDoubleClickOnTouchListener;

    /**
     * Market-price label loaded from resources; rows whose price text equals it, ignoring case,
     * are relabelled as buy or sell in bindRowViewHolder.
     */
    private String mMarketPriceDesc;
    private String mMarketPriceBuyDesc;
    private String mMarketPriceSellDesc;

    public FlashPriceAdapter(Context context, RecyclerView recyclerView) {

        mContext = context;
        mRecyclerView = recyclerView;

        //初始化欲使用的顏色
        mPriceEvenColor = ContextCompat.getColor(context, AppResources.ColorRes.color_field_index_01_fg);
        mPriceUpColor = ContextCompat.getColor(context, AppResources.ColorRes.color_field_index_02_fg);
        mPriceDownColor = ContextCompat.getColor(context, AppResources.ColorRes.color_field_index_03_fg);

        mDoubleClickOnTouchListener = new DoubleTapTouchListener(context);

        mMarketPriceDesc = context.getResources().getString(AppResources.StringRes.string_market_price);
        mMarketPriceBuyDesc = context.getResources().getString(AppResources.StringRes.string_market_price_buy);
        mMarketPriceSellDesc = context.getResources().getString(AppResources.StringRes.string_market_price_sell);
    }

    public void setFlashPriceListener(FlashPriceListener listener) {
        mFlashPriceListener = listener;
    }

    /**
     * Replaces the rows and index settings read on the next bind, and a null list leaves the
     * adapter empty. It does not notify the RecyclerView, so the caller must trigger a refresh for
     * visible rows to change.
     */
    public void setFlashPriceData(List<FlashPrice> flashPriceList,
                                  int openIndex,
                                  int priceIndex,
                                  int centerIndex,
                                  boolean allPriceMoreThenPrice) {
        // The caller's list object is not kept; its elements are added to this adapter's own list.
        mFlashPriceDataList.clear();
        mOpenIndex = openIndex;
        mCenterIndex = centerIndex;
        mPriceIndex = priceIndex;
        mAllPriceMoreThenPrice = allPriceMoreThenPrice;

        if (flashPriceList != null) {
            mFlashPriceDataList.addAll(flashPriceList);
        }
    }

    /**
     * Returns null when idx is at or beyond the end instead of throwing.
     */
    public FlashPrice getItem(int idx) {
        if (mFlashPriceDataList != null && idx < mFlashPriceDataList.size()) {
            return mFlashPriceDataList.get(idx);
        }
        return null;
    }

    /**
     * Inflates one row, wires it to the shared handlers and returns its holder. Only the two order
     * cells take long clicks, and the price cell gets the double-tap touch listener rather than a
     * click listener.
     */
    public FlashPriceRowHolder createRowViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext())
                                     .inflate(AppResources.LayoutRes.layout_flash_place_price_row_view,
                                              parent,
                                              false);
        FlashPlaceRowView rowView = (FlashPlaceRowView) v;

        rowView.setParentView(mRecyclerView);
        // Forwards the row view's interaction state to the listener when one is set.
        rowView.setOnUiInteractionListener(new FlashPlaceRowView.UiInteractionListener() {
            @Override
            public void onInteractionChanged(boolean isInteractionReleased) {
                if (mFlashPriceListener != null) {
                    mFlashPriceListener.onInteractionChanged(isInteractionReleased);
                }
            }
        });

        FlashPriceRowHolder holder = new FlashPriceRowHolder(rowView);
        holder.mBidOrderTv.setOnClickListener(this);
        holder.mBidOrderTv.setOnLongClickListener(this);
        holder.mBidVolumeTv.setOnClickListener(this);
        holder.mAskVolumeTv.setOnClickListener(this);
        holder.mAskOrderTv.setOnClickListener(this);
        holder.mAskOrderTv.setOnLongClickListener(this);
        // A clickable dock consumes ACTION_DOWN through its own touch handling, so the rest of the
        // gesture keeps reaching the shared touch listener even when the detector returns false
        // for the first event.
        holder.mPriceTvDock.setClickable(true);
        holder.mPriceTvDock.setOnTouchListener(mDoubleClickOnTouchListener);

        return holder;
    }

    /**
     * Fills a possibly recycled row from the FlashPrice at position and resets every piece of
     * per-row state (tags, colour, label, activation, long-press selection), since the view may
     * still carry values from another position.
     */
    public void bindRowViewHolder(@NonNull FlashPriceRowHolder holder, int position) {

        FlashPrice flashPrice = mFlashPriceDataList.get(position);

        holder.mBidOrderTv.setText(flashPrice.mBidOrder);
        holder.mBidVolumeTv.setText(flashPrice.mBidVolume);
        holder.mAskVolumeTv.setText(flashPrice.mAskVolume);
        holder.mAskOrderTv.setText(flashPrice.mAskOrder);
        // Tags carry the position so onClick and onLongClick can find the row without a holder
        // reference.
        holder.mBidOrderTv.setTag(position);
        holder.mBidVolumeTv.setTag(position);
        holder.mPriceTv.setTag(position);
        holder.mAskVolumeTv.setTag(position);
        holder.mAskOrderTv.setTag(position);

        // field.color is cleared; the area colour is passed through optionalColor instead.
        Field field = new PriceField();
        field.color = 0;
        field.value = flashPrice.mPrice;

        // Area code chosen below and passed to getPriceBgColor: 0 means the row's own colour, 1
        // even, 2 up, 3 down.
        int priceArea;

        // A non-zero colour on the row takes precedence over every index rule.
        if (flashPrice.mPriceColor != 0) {

            field.optionalColor = getPriceBgColor(flashPrice.mPriceColor);
            priceArea = 0;

        } else if (mOpenIndex != -1) {

            // Rows before the opening index are shown as up and rows after it as down; for example
            // with mOpenIndex 5, position 3 gets area 2, position 5 gets area 1 (even) and
            // position 7 gets area 3.
            if (position >= mOpenIndex) {

                if (position > mOpenIndex) {

                    field.optionalColor = getPriceBgColor(3);
                    priceArea = 3;

                } else {

                    field.optionalColor = getPriceBgColor(1);
                    priceArea = 1;
                }

            } else {

                field.optionalColor = getPriceBgColor(2);
                priceArea = 2;
            }

        } else if (!mAllPriceMoreThenPrice) {

            // With no opening row, mAllPriceMoreThenPrice picks one colour for all rows: false
            // gives down here, true gives up in the next branch.
            field.optionalColor = getPriceBgColor(3);
            priceArea = 3;

        } else {    // mAllPriceMoreThenPrice == true

            field.optionalColor = getPriceBgColor(2);
            priceArea = 2;
        }

        // market price text is shown as buy (up areas) or sell (down areas)
        if (mMarketPriceDesc.equalsIgnoreCase(field.value)) {

            // Rows in areas 0 and 1 keep the market-price text unchanged, since neither branch
            // matches them.
            if (priceArea == 2 || priceArea == 4) {

                field.value = mMarketPriceBuyDesc;

            } else if (priceArea == 3 || priceArea == 5) {

                field.value = mMarketPriceSellDesc;
            }
        }
        holder.mPriceTv.setField(field);

        // highlight the row at mPriceIndex
        holder.mPriceTvDock.setActivated(position == mPriceIndex);

        holder.mBidOrderTv.setTag(position);
        holder.mAskOrderTv.setTag(position);

        // 買價下單 委託量鍵 highlight (long press)
        holder.mBidOrderTv.setSelected(mLongPressBs == OrderSide.B && mLongPressIndex == position);
        // 賣價下單 委託量鍵 highlight (long press)
        holder.mAskOrderTv.setSelected(mLongPressBs == OrderSide.S && mLongPressIndex == position);
    }

    /**
     * Maps an area code to a background colour resource id: 2 and 4 give up and up-limit, 3 and 5
     * give down and down-limit, and any other value falls back to even.
     */
    private int getPriceBgColor(int priceColor) {

        final int bgColorResId;

        switch (priceColor) {

            case 2:
                bgColorResId = AppResources.ColorRes.bg_color_price_up;
                break;

            case 3:
                bgColorResId = AppResources.ColorRes.bg_color_price_down;
                break;

            case 4:
                bgColorResId = AppResources.ColorRes.bg_color_price_up_limit;
                break;

            case 5:
                bgColorResId = AppResources.ColorRes.bg_color_price_down_limit;
                break;

            default:
                bgColorResId = AppResources.ColorRes.bg_color_price_even;
                break;
        }
        return bgColorResId;
    }

    @Override
    public int getItemCount() {
        return mFlashPriceDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRowViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on onCreateViewHolder always building a FlashPriceRowHolder.
        bindRowViewHolder((FlashPriceRowHolder) viewHolder, position);
    }

    /**
     * Resolves the clicked cell to its row through the position tag and calls the listener method
     * that matches the view id. It does nothing when no listener is set, the tag is missing, or
     * the position is past the end of the current data.
     */
    @Override
    public void onClick(View view) {

        // Logging runs before the listener check, so every click is logged even when nothing
        // handles it.
        logger.info("FlashPrice row click at position: {}", view.getTag());

        if (mFlashPriceListener == null) {
            return;
        }

        Integer index = (Integer) view.getTag();

        if (index == null) {
            return;
        }

        // get the row data
        FlashPrice flashPriceRow = null;

        if (index < mFlashPriceDataList.size()) {
            flashPriceRow = mFlashPriceDataList.get(index);
        }

        if (flashPriceRow != null) {
            int viewId = view.getId();
            if (viewId == AppResources.IdRes.id_flash_place_row_bid_order) {

                mFlashPriceListener.onBidOrderClick(flashPriceRow);

            } else if (viewId == AppResources.IdRes.id_flash_place_row_bid_volume) {

                mFlashPriceListener.onBidVolumeClick(flashPriceRow);

            } else if (viewId == AppResources.IdRes.id_flash_place_row_ask_volume) {

                mFlashPriceListener.onAskVolumeClick(flashPriceRow);

            } else if (viewId == AppResources.IdRes.id_flash_place_row_ask_order) {

                mFlashPriceListener.onAskOrderClick(flashPriceRow);
            }
        }
    }

    /**
     * Returns true on every path, so the long press is reported as consumed even when no listener,
     * tag or row is found or the listener declines.
     */
    @Override
    public boolean onLongClick(View view) {

        if (mFlashPriceListener == null) {
            return true;
        }

        Integer viewIndex = (Integer) view.getTag();

        if (viewIndex == null) {
            return true;
        }

        FlashPrice flashPriceRow = null;

        if (viewIndex < mFlashPriceDataList.size()) {
            flashPriceRow = mFlashPriceDataList.get(viewIndex);
        }

        if (flashPriceRow != null) {

            boolean longPressHandled = false;

            int viewId = view.getId();
            if (viewId == AppResources.IdRes.id_flash_place_row_bid_order) {

                longPressHandled = mFlashPriceListener.onBidOrderLongClick(flashPriceRow);

                // Selection is recorded only when the listener accepts the long press, and the
                // stored side and index let bindRowViewHolder redraw the highlight after
                // recycling. Only the pressed view is marked selected here, so an earlier
                // highlight on another row stays until that row rebinds or clearLongPress runs.
                if (longPressHandled) {
                    mLongPressBs = OrderSide.B;
                    mLongPressIndex = (Integer) view.getTag();
                    view.setSelected(true);
                }

            } else if (viewId == AppResources.IdRes.id_flash_place_row_ask_order) {

                longPressHandled = mFlashPriceListener.onAskOrderLongClick(flashPriceRow);

                if (longPressHandled) {
                    mLongPressBs = OrderSide.S;
                    mLongPressIndex = (Integer) view.getTag();
                    view.setSelected(true);
                }
            }
        }

        return true;
    }

    /**
     * Drops the long-press selection and rebinds all rows so that no order cell stays selected.
     */
    public void clearLongPress() {
        mLongPressBs = null;
        mLongPressIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's cells once by id, so binding doesn't search the view tree each time.
     */
    public static class FlashPriceRowHolder extends RecyclerView.ViewHolder {

        private TextView mBidOrderTv;
        private TextView mBidVolumeTv;
        private ViewGroup mPriceTvDock;
        private FieldTextView mPriceTv;
        private TextView mAskOrderTv;
        private TextView mAskVolumeTv;
        private View mDividerLine;

        public FlashPriceRowHolder(View itemView) {
            super(itemView);

            mBidOrderTv = itemView.findViewById(AppResources.IdRes.id_flash_place_row_bid_order);
            mBidVolumeTv = itemView.findViewById(AppResources.IdRes.id_flash_place_row_bid_volume);
            mPriceTvDock = itemView.findViewById(AppResources.IdRes.id_flash_place_row_price_dock);
            mPriceTv = itemView.findViewById(AppResources.IdRes.id_flash_place_row_price);
            mAskOrderTv = itemView.findViewById(AppResources.IdRes.id_flash_place_row_ask_order);
            mAskVolumeTv = itemView.findViewById(AppResources.IdRes.id_flash_place_row_ask_volume);
            mDividerLine = itemView.findViewById(AppResources.IdRes.id_flash_place_row_divider_line);
        }
    }

    /**
     * Feeds touches on any price dock into one GestureDetector and remembers the last touched
     * view. The detector's return value decides whether the touch is consumed.
     */
    private class DoubleTapTouchListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;
        private View view;

        public DoubleTapTouchListener(Context ctx){
            gestureDetector = new GestureDetector(ctx, new DoubleTapGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            this.view = v;
            return gestureDetector.onTouchEvent(event);
        }

        private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener  {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps add nothing beyond the base behaviour.
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener is notified without any row data, so which price was double-tapped
                // is not passed on.
                if (mFlashPriceListener != null) {
                    mFlashPriceListener.onDoubleTap2();
                }
                return super.onDoubleTap(e);
            }
        }
    }


    /**
     * Callbacks for the host screen. The two long-click methods return whether the long press was
     * taken, which decides whether the adapter marks the cell selected.
     */
    public interface FlashPriceListener {

        void onBidOrderClick(FlashPrice price);

        void onBidVolumeClick(FlashPrice price);

        void onAskVolumeClick(FlashPrice price);

        void onAskOrderClick(FlashPrice price);

        boolean onBidOrderLongClick(FlashPrice price);

        boolean onAskOrderLongClick(FlashPrice price);

        void onInteractionChanged(boolean isInteractionReleased);

        void onDoubleTap2();

    }
}
