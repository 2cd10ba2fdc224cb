/*
 * Shared base for product-card list adapters that also act as the quote listener for the cards
 * they show. The list holds symbol IDs, and subclasses decide the view types and which range of
 * symbols is live. subscribeQuotes registers with the shared QuoteSubscriptionManager and hands
 * the visible range to onVisibleRangeChanged, which fills mRefSymbol and subscribes.
 * unsubscribeQuotes releases every key of mRefSymbol under this adapter's toString() key and
 * detaches the listener. Quote data reaches the view holders through FieldCache, which the bind
 * paths read.
 */
package com.garnebex.djmodestockstrategy.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.common.FieldCache;
import com.garnebex.djmodestockstrategy.product.quote.QuoteSubscriptionManager;
import com.garnebex.djmodestockstrategy.mvp.contract.FieldContract;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;
import com.garnebex.djmodestockstrategy.view.main.item.ProductViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseProductAdapter extends RecyclerView.Adapter implements QuoteService.QuoteFieldListener, FieldContract.FieldPresenter {

    /**
     * Item counts returned for a null list and for an empty list; the empty case leaves room for
     * one placeholder row.
     */
    protected static final int COUNT_NULL_DATA = 0;
    protected static final int COUNT_EMPTY_DATA = 1;
    protected static final int VISIBLE_ITEM_COUNT = 3;
    /**
     * Cap on cards shown before the show-more footer: 3 × 5 = 15.
     */
    protected static final int MAX_PRODUCT_SIZE = VISIBLE_ITEM_COUNT * 5;


    protected static final int TYPE_HEADER = 0x0;
    protected static final int TYPE_ITEM = 0x1;
    protected static final int TYPE_EMPTY = 0x2;
    protected static final int TYPE_FAKE_ITEM = 0x3;
    protected static final int TYPE_FOOTER = 0x4;


    /**
     * Non-null only between subscribeQuotes and unsubscribeQuotes, and isSubscribed tests exactly
     * this.
     */
    protected QuoteSubscriptionManager mQuoteService = null;

    /**
     * Symbols this adapter currently subscribes, each mapped to its latest Field array; its key
     * set is what gets unsubscribed. mIndexSymbol maps the same symbols to their adapter positions
     * for notifyItemChanged.
     */
    protected Map<String, Field[]> mRefSymbol = new HashMap<>(); // symbolID : Field[]
    protected Map<String, Integer> mIndexSymbol = new HashMap<>(); // symbolID : index

    protected List<String> mProductList = new ArrayList<>();
    protected String mGroupSymbolID;
    private View.OnClickListener mShowMoreAction;

    private int mItemWidth = 0;

    /**
     * Builds only the empty placeholder and the show-more footer. Any other type returns null,
     * which tells a subclass to build its own holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (TYPE_EMPTY == viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mode_stock_strategy_product_item_empty, parent, false)) {
            };
        }

        if (TYPE_FOOTER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mode_stock_strategy_product_item_footer, parent, false);
            // The footer takes the same width as a card. It uses the listener held when the footer
            // is created, so setShowMoreAction must be called before that.
            view.getLayoutParams().width = getItemWidth(parent.getContext());
            view.setOnClickListener(mShowMoreAction);

            return new RecyclerView.ViewHolder(view) {
            };
        }

        return null;
    }

    /**
     * Computes the card width once and caches it: screen width minus a 42dp margin, split in
     * three. For example, if 42dp is 126 px on a 1080 px screen, the width is (1080 − 126) / 3 =
     * 318 px. A result of 0 is not kept and is computed again on the next call.
     */
    protected int getItemWidth(Context context){
        if (mItemWidth == 0) {
            int topHorizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_size_42dp);

            mItemWidth = (StrategyHelper.getScreenWidth(context) - topHorizontalMargin) / 3;
        }

        return mItemWidth;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A holder already removed from the adapter reports NO_POSITION, so there is no symbol to
        // look up.
        int position = holder.getAdapterPosition();

        if (RecyclerView.NO_POSITION == position) {
            return;
        }

        if(holder instanceof ProductViewHolder) {
            // Rebinds the recycled holder with the cached fields for its symbol.
            String symbol = mProductList.get(position);
            ((ProductViewHolder) holder).bindFields(FieldCache.getInstance().getFields(symbol), symbol);
        }
    }

    protected boolean isProductListEmpty() {
        return mProductList.isEmpty();
    }


    //================================================================================
    // FieldContract.FieldPresenter
    //================================================================================
    @Override
    public void onFieldSelected(String symbolID) {
        // Opens the symbol page and passes the group ID that setProductList built from the whole
        // product list.
        StockStrategyMode.getModeHost().goSymbolPage(symbolID, mGroupSymbolID);
    }


    //================================================================================
    // QuoteService.QuoteFieldListener
    //================================================================================
    @Override
    public int[] getQuoteFieldID() {
        // Four quote field IDs, matching the four-slot Field arrays placed in mRefSymbol.
        int[] fields = new int[4];
        fields[0] = 2;
        fields[1] = 48;
        fields[2] = 78;
        fields[3] = 79;

        return fields;
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        return new int[0];
    }

    //================================================================================
    //
    //================================================================================
    abstract public void onVisibleRangeChanged(int start, int end);

    public void subscribeQuotes(int start, int end) {
        // Prevents this adapter from being added as a listener twice.
        if (isSubscribed()) {
            return;
        }

        mQuoteService = QuoteSubscriptionManager.getInstance();
        mQuoteService.addListener(this);
        // The subclass subscribes the actual symbols, based on the visible range.
        onVisibleRangeChanged(start, end);
    }

    public void unsubscribeQuotes() {
        if (!isSubscribed()) {
            return;
        }

        // Uses the same toString() key passed at subscribe time, so only this adapter's claim on
        // each symbol is dropped.
        mQuoteService.unsubscribeSymbols(mRefSymbol.keySet(), this.toString());
        mRefSymbol.clear();
        mQuoteService.removeListener(this);
        mQuoteService = null;
    }


    private boolean isSubscribed() {
        return null != mQuoteService;
    }


    public void setProductList(List<String> symbolIds) {
        // A null list leaves the current products and group ID unchanged.
        if (symbolIds == null) {
            return;
        }

        mProductList.clear();
        mProductList.addAll(symbolIds);
        // 填入 groupID
        mGroupSymbolID = StockStrategyMode.getModeHost().joinSymbolIds(mProductList);
    }

    public void setShowMoreAction(View.OnClickListener clickListener) {
        mShowMoreAction = clickListener;
    }

    public abstract void onQuoteRemoved(String symbolID);

    @Override
    public Field transformField(Field field) {
        // Marks price-change fields so they always show their up/down state. The field is changed
        // in place and the same instance is returned; other fields pass through untouched.
        if(!(field instanceof PriceChangeField)){
            return field;
        }
        ((PriceChangeField) field).mForceShowUpdownState = true;

        return field;
    }
}
