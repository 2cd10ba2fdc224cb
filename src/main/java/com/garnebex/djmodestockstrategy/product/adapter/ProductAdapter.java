/*
 * Concrete product adapter that shows up to 15 symbol cards, plus a show-more footer when there
 * are more symbols. Only the visible cards are subscribed: onVisibleRangeChanged replaces the
 * adapter's subscriptions with the given range. onQuoteTableUpdate writes changed fields into
 * FieldCache and notifies the card, and onBindViewHolder reads them back from the cache.
 */
package com.garnebex.djmodestockstrategy.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common.FieldCache;
import com.garnebex.djmodestockstrategy.view.main.item.ProductViewHolder;

import java.util.Vector;

public class ProductAdapter extends BaseProductAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class handles the empty and footer types; a null result means an ordinary
        // product card.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mode_stock_strategy_product_item, parent, false);
        view.getLayoutParams().width = getItemWidth(parent.getContext());

        return new ProductViewHolder(view, this);
    }


    /**
     * Position 15 is the footer, which exists only when getItemCount adds the extra slot. For
     * example, 20 products give a count of 16, with cards at positions 0–14 and the footer at 15,
     * while 10 products give 10 cards and no footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (mProductList.isEmpty()) {
            return TYPE_EMPTY;
        }

        if (position == VISIBLE_ITEM_COUNT * 5) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (TYPE_EMPTY == type || TYPE_FOOTER == type) {
            return;
        }

        // Cards show whatever FieldCache holds for the symbol, so a card bound before its first
        // quote update shows cached or absent data.
        Field[] fields = FieldCache.getInstance().getFields(mProductList.get(position));
        ((ProductViewHolder) holder).bindFields(fields, mProductList.get(position));
    }


    @Override
    public void onVisibleRangeChanged(int start, int end) {

        // -1 is RecyclerView.NO_POSITION, reported when no item is visible.
        if (-1 == start || -1 == end) {
            return;
        }

        // Ranges that start at the footer slot or beyond are ignored, and the end is clamped to the
        // last card, so every index in the loop below is a real product.
        if (isSubscribed() == 0 || start >= isSubscribed()) {
            return;
        }
        // Example: with 20 products, a visible range of 13–15 is clamped to 13–14, because
        // position 15 is the footer.
        if (end >= isSubscribed()) {
            end = isSubscribed() - 1;
        }

        if (isProductListEmpty()) {
            return;
        }
        // 先做掉全部訂閱資訊
        mQuoteService.unsubscribeSymbols(mRefSymbol.keySet(), this.toString());
        mRefSymbol.clear();
        mIndexSymbol.clear();

        // 然後才塞新的資訊
        for (int i = start; i <= end; ++i) {
            String symbolID = mProductList.get(i);
            // Empty four-slot arrays stand for "no data yet", so the first update carrying any
            // field counts as a change.
            mRefSymbol.put(symbolID, new Field[4]);
            mIndexSymbol.put(symbolID, i);
        }

        if (start <= end) {
            // subList's end index is exclusive, hence end + 1 to include the last visible card.
            mQuoteService.subscribeSymbols(new Vector<>(mProductList.subList(start, end + 1)), this.toString());
        }
    }

    @Override
    public int getItemCount() {
        if (mProductList == null) {
            return COUNT_NULL_DATA;
        }

        if (mProductList.isEmpty()) {
            return COUNT_EMPTY_DATA;
        }

        // Capped product count, plus one slot for the footer when the list has more than 15
        // products.
        int subscribedCount = isSubscribed();
        if (mProductList.size() > MAX_PRODUCT_SIZE) {
            subscribedCount++;
        }

        return subscribedCount;
    }

    private int isSubscribed() {
        return mProductList.size() <= MAX_PRODUCT_SIZE ? mProductList.size() : MAX_PRODUCT_SIZE;
    }

    //================================================================================
    // QuoteService.QuoteFieldListener
    //================================================================================
    @Override
    public void onQuoteTableUpdate(String symbolID, SettleState state, QuoteValue[] quoteValues, Field[] fields) {
        // Updates in a not-ready or invalid state are dropped.
        if (SettleState.NotReady == state || SettleState.Invalid == state) {
            return;
        }

        // Symbols outside this adapter's current range are ignored, even if another page
        // subscribed them.
        if (!mRefSymbol.containsKey(symbolID)) {
            return;
        }
        if (isChanged(mRefSymbol.get(symbolID), fields)) {
            // update mRefSymbol
            mRefSymbol.put(symbolID, fields);
            int index = mIndexSymbol.get(symbolID);

            // The cache is written before notifyItemChanged so that the rebind reads the new
            // fields.
            FieldCache.getInstance().putFields(symbolID, fields);
            notifyItemChanged(index);
        }
    }

    /**
     * Compares slot by slot over the old array's length, so newFields must have at least that many
     * entries. A null new slot is skipped; a null old slot with a non-null new one is a change;
     * otherwise the values are compared by content. The first difference ends the scan.
     */
    private boolean isChanged(Field[] oldFields, Field[] newFields) {
        boolean isUpdated = false;
        for (int i = 0; i < oldFields.length; i++) {
            // empty
            if (null == newFields[i]) {

            } else if (null == oldFields[i]) {
                isUpdated = true;
                break;
            } else if (!oldFields[i].value.contentEquals(newFields[i].value)) {
                isUpdated = true;
                break;
            }
        }
        return isUpdated;
    }

    @Override
    public void onQuoteRemoved(String symbolID) {

    }
}
