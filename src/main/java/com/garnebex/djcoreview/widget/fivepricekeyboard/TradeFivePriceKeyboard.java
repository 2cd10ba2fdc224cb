/*
 * Shows a five-level bid/ask price picker with a current-price button above it. It fills the rows
 * from a FivePriceList wrapper and the current price from TradePriceQuery. onFinishInflate binds
 * the row views and click handlers. loadSymbol registers this view with both shared data sources
 * and switches the symbol. The wrapper's update() callback redraws the rows through refresh and
 * updateData, and onEvent repaints only the current price. Tapping a usable price writes it into
 * the target EditText and notifies the listener, then closeKeyboard calls onClose2 and unsubscribe
 * releases every callback.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.bidask.TradeBidAskEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;
import com.garnebex.djcoreview.view.ResourceIds.DimenIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.widget.text.ClickEffectTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener for its own buttons, as the EventReceiver for TradePriceQuery and
 * TradeBidAskEntry events, and as a FivePriceList.FivePriceItem so the wrapper can trigger a
 * redraw.
 */
public class TradeFivePriceKeyboard extends RelativeLayout implements View.OnClickListener, EventReceiver, FivePriceList.FivePriceItem {
    private static final Logger logger = LoggerFactory.getLogger(TradeFivePriceKeyboard.class);

    /**
     * Fixes the length of mPriceItems and caps how many wrapper rows updateData copies.
     */
    private static int ITEM_COUNT = 5;
    /**
     * Stays empty until the first loadSymbol; loadSymbol compares it with the new symbol to decide
     * whether to drop the old subscriptions, and unsubscribe passes it to both sources.
     */
    protected String mSymbolID = "";

    protected FivePriceCurrentPriceButton mCurrentPriceButton = null;
    protected ClickEffectTextView mCloseButton = null;
    protected ProgressBar mProgressBar = null;
    /**
     * The slots are only filled in onFinishInflate, so clearPrices and getValuesById would hit
     * null entries before then or in edit mode.
     */
    protected PriceItem[] mPriceItems = new PriceItem[ITEM_COUNT];
    protected EditText mTargetEditText = null;
    protected RelativeLayout mTopLayout;
    /**
     * Holds the quote for mSymbolID. It is null when the symbol is not tradeable, when settle data
     * is not ready, or after unsubscribe, and updateData paints the current price only when it is
     * non-null.
     */
    protected QuoteFields mPriceItem = null;

    /**
     * Both data sources are fetched lazily in loadSymbol and set to null by unsubscribe, so the
     * next loadSymbol fetches them again and re-registers this callback.
     */
    protected TradePriceQuery mTradePriceEntry;
    private TradeBidAskEntry mBidAskEntry = null;
    protected FivePriceList mBidAskWrapper;

    private OnKeyboardClickListener mOnKeyboardClickListener;
    private Context mContext;

    public interface OnKeyboardClickListener {
        /**
         * The side is OrderSide.B or S for a row button and OrderSide.None for the current-price
         * button; count is the row's size text, or "" for the current price.
         */
        public void onPriceSelected(String price, String count, View priceView, OrderSide bidask);

        public void onClose2();
    }

    /**
     * Holds one row: bid size, bid price button, ask price button and ask size, all assigned in
     * onFinishInflate.
     */
    private static class PriceItem {
        public TextView mBidCountTextView;//買
        public FivePriceButton mBidButton;
        public FivePriceButton mAskButton;
        public TextView mAskCountTextView;//賣

        public PriceItem() {
        }

        /**
         * The "-" value it leaves on both buttons is what onClick treats as no price, so a cleared
         * button cannot be selected.
         */
        public void clear() {
            mBidCountTextView.setText("0");
            mBidButton.update("-", 0, 0);
            mBidButton.setEmpty();
            mAskCountTextView.setText("0");
            mAskButton.update("-", 0, 0);
            mAskButton.setEmpty();

        }
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        mOnKeyboardClickListener = listener;
    }

    public TradeFivePriceKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeFivePriceKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    /**
     * Registering here lets the wrapper call update(); loadSymbol adds the same callback again and
     * unsubscribe removes it.
     */
    public void setWrapper(FivePriceList wrapper) {
        mBidAskWrapper = wrapper;
        wrapper.addCallback(this);
    }

    public FivePriceList getWrapper() {
        return mBidAskWrapper;
    }

    public void setEditText(EditText editText) {
        mTargetEditText = editText;
    }

    @Override
    protected void onFinishInflate() {
        // The layout, background and padding are applied before the edit-mode return so the layout
        // preview still shows them; the view lookups and listeners only run in the app.
        super.onFinishInflate();
        LayoutInflater.from(mContext).inflate(LayoutIds.layout_fiveprice, this, true);
        // setBackground is used from Jelly Bean on, setBackgroundResource below it; both use the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mContext.getResources().getDrawable(DrawableRes.bg_fiveprice_keyboard));
        } else {
            setBackgroundResource(DrawableRes.bg_fiveprice_keyboard);
        }
        int margin = (int) ThemeManager.getInstance().getDimension(DimenIds.fiveprice_margin);
        setPadding(margin, margin, margin, margin);

        if (isInEditMode()) {
            return;
        }
        mTopLayout = (RelativeLayout) findViewById(IdRes.fiveprive_top_layout);
        mCurrentPriceButton = (FivePriceCurrentPriceButton) findViewById(IdRes.id_five_price);
        mCurrentPriceButton.setOnClickListener(this);
        mCurrentPriceButton.setTag(OrderSide.None);
        mCloseButton = (ClickEffectTextView) findViewById(IdRes.id_five_close);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setEnableClickEffect(true);
        mProgressBar = (ProgressBar) findViewById(IdRes.id_five_progress_bar);
        // Every slot must exist before the row fields below are assigned.
        for (int i = 0; i < ITEM_COUNT; i++) {
            mPriceItems[i] = new PriceItem();
        }
        mPriceItems[0].mBidCountTextView = (TextView) findViewById(IdRes.id_five_buyprice1);
        mPriceItems[0].mBidButton = (FivePriceButton) findViewById(IdRes.id_five_buybtn1);
        mPriceItems[0].mAskButton = (FivePriceButton) findViewById(IdRes.id_five_sellbtn1);
        mPriceItems[0].mAskCountTextView = (TextView) findViewById(IdRes.id_five_sellprice1);

        mPriceItems[1].mBidCountTextView = (TextView) findViewById(IdRes.id_five_buyprice2);
        mPriceItems[1].mBidButton = (FivePriceButton) findViewById(IdRes.id_five_buybtn2);
        mPriceItems[1].mAskButton = (FivePriceButton) findViewById(IdRes.id_five_sellbtn2);
        mPriceItems[1].mAskCountTextView = (TextView) findViewById(IdRes.id_five_sellprice2);

        mPriceItems[2].mBidCountTextView = (TextView) findViewById(IdRes.id_five_buyprice3);
        mPriceItems[2].mBidButton = (FivePriceButton) findViewById(IdRes.id_five_buybtn3);
        mPriceItems[2].mAskButton = (FivePriceButton) findViewById(IdRes.id_five_sellbtn3);
        mPriceItems[2].mAskCountTextView = (TextView) findViewById(IdRes.id_five_sellprice3);

        mPriceItems[3].mBidCountTextView = (TextView) findViewById(IdRes.id_five_buyprice4);
        mPriceItems[3].mBidButton = (FivePriceButton) findViewById(IdRes.id_five_buybtn4);
        mPriceItems[3].mAskButton = (FivePriceButton) findViewById(IdRes.id_five_sellbtn4);
        mPriceItems[3].mAskCountTextView = (TextView) findViewById(IdRes.id_five_sellprice4);

        mPriceItems[4].mBidCountTextView = (TextView) findViewById(IdRes.id_five_buyprice5);
        mPriceItems[4].mBidButton = (FivePriceButton) findViewById(IdRes.id_five_buybtn5);
        mPriceItems[4].mAskButton = (FivePriceButton) findViewById(IdRes.id_five_sellbtn5);
        mPriceItems[4].mAskCountTextView = (TextView) findViewById(IdRes.id_five_sellprice5);

        // Only price buttons get listeners, so onClick only sees the close button, the
        // current-price button or a row button.
        mPriceItems[0].mBidButton.setOnClickListener(this);
        mPriceItems[0].mAskButton.setOnClickListener(this);
        mPriceItems[1].mBidButton.setOnClickListener(this);
        mPriceItems[1].mAskButton.setOnClickListener(this);
        mPriceItems[2].mBidButton.setOnClickListener(this);
        mPriceItems[2].mAskButton.setOnClickListener(this);
        mPriceItems[3].mBidButton.setOnClickListener(this);
        mPriceItems[3].mAskButton.setOnClickListener(this);
        mPriceItems[4].mBidButton.setOnClickListener(this);
        mPriceItems[4].mAskButton.setOnClickListener(this);

    }

    public void loadSymbol(String symbolID) {
        // Clearing first keeps the old symbol's rows from showing while the progress bar spins
        // until updateData hides it.
        clearPrices();
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            logger.info("TRACE_TRADE_FIVE_PRICE_CRASH, init, mTradePriceEntry={}", mTradePriceEntry);
            mTradePriceEntry.addCallback(this);
        }
        // Both sources are obtained before the symbol check below, because that check calls them.
        if (mBidAskEntry == null) {
            mBidAskEntry = TradeBidAskEntry.getInstance();
            mBidAskEntry.addCallback(this);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mBidAskWrapper != null) {
            mBidAskWrapper.addCallback(this);
        }

        // Loading "A" and then "B" drops A from both sources, loading "A" twice keeps it
        // subscribed, and the first load with an empty mSymbolID drops nothing.
        if (!DjHelper.isNullOrEmpty(mSymbolID) && !mSymbolID.equals(symbolID)) {
            mBidAskEntry.unsubscribe(mSymbolID);
            mTradePriceEntry.removeSymbols(mSymbolID);
        }
        // Must be set before refreshPriceItem, which reads mSymbolID.
        mSymbolID = symbolID;
        refreshPriceItem();
    }

    public void setTopLayoutVisible(int visible) {
        mTopLayout.setVisibility(visible);
    }

    /**
     * The quote is queried only when the symbol is tradeable and its settle data is ready.
     * Otherwise mPriceItem is cleared and the current price arrives later through
     * onEvent.
     */
    private void refreshPriceItem() {
        mPriceItem = null;
        if (TradeUtil.isSymbolTradeable(mSymbolID, false) && mTradePriceEntry.isSymbolIDSettleReady(mSymbolID)) {
            mTradePriceEntry.querySymbols(mSymbolID);
            mPriceItem = mTradePriceEntry.getTradePriceItem(mSymbolID);
        }
    }

    /**
     * Each source is released only if held, so a second call just hides the progress bar and
     * removes the wrapper callback; mSymbolID is kept, so a later loadSymbol with another symbol
     * passes it to the sources' unsubscribe and removeSymbols calls again.
     */
    public void unsubscribe() {
        if (mBidAskEntry != null) {
            mBidAskEntry.unsubscribe(mSymbolID);
            mBidAskEntry.removeCallback(this);
            mBidAskEntry = null;
        }
        if (mTradePriceEntry != null) {
            mTradePriceEntry.removeSymbols(mSymbolID);
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        if (mBidAskWrapper != null) {
            mBidAskWrapper.removeCallback(this);
        }
        mPriceItem = null;


    }


    /**
     * Needs onFinishInflate to have bound the views, because every slot and the current-price
     * button are dereferenced.
     */
    public void clearPrices() {
        PriceItem[] arr = mPriceItems;
        for (PriceItem item : arr) {
            item.clear();
        }
        mCurrentPriceButton.update("-", 0, SettleState.Normal);
    }

    protected void updateData() {
        Log.i("test", "updatedata");
        if (mBidAskWrapper == null) {
            return;
        }
        clearPrices();

        // With 8 wrapper rows only rows 0 to 4 are drawn; with 3 rows, slots 3 and 4 keep the
        // cleared look from clearPrices.
        int count = mBidAskWrapper.getItems().size();
        if (count > ITEM_COUNT) {
            count = ITEM_COUNT;
        }
        for (int i = 0; i < count; i++) {
            BidAskItem bidAskItem = mBidAskWrapper.getItem(i);
            // Rows the wrapper reports as empty are skipped and keep their cleared "-" and "0"
            // values.
            if (mBidAskWrapper.isEmptyRow(bidAskItem)) {
                continue;
            }
            // A missing price is replaced by the volumeText(48) text and written back into the
            // wrapper's own item. A button showing that text is then marked empty.
            if (DjHelper.isNullOrEmpty(bidAskItem.mBidPrice.value)) {
                bidAskItem.mBidPrice.value = QuoteFormatUtil.volumeText(48);
            }
            mPriceItems[i].mBidCountTextView.setText(bidAskItem.mShowBidSize.value);
            mPriceItems[i].mBidButton.update(bidAskItem.mBidPrice.value, bidAskItem.mBidPrice.color, bidAskItem.mBidPrice.state);
            // The tag is read back in onClick as the OrderSide passed to onPriceSelected.
            mPriceItems[i].mBidButton.setTag(OrderSide.B);
            if (bidAskItem.mBidPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                mPriceItems[i].mBidButton.setEmpty();
            }
            mPriceItems[i].mBidButton.setBidAskFieldID(bidAskItem.mBidFieldID);

            if (DjHelper.isNullOrEmpty(bidAskItem.mAskPrice.value)) {
                bidAskItem.mAskPrice.value = QuoteFormatUtil.volumeText(48);
            }
            mPriceItems[i].mAskButton.update(bidAskItem.mAskPrice.value, bidAskItem.mAskPrice.color, bidAskItem.mAskPrice.state);
            mPriceItems[i].mAskButton.setTag(OrderSide.S);
            mPriceItems[i].mAskButton.setBidAskFieldID(bidAskItem.mAskFieldID);
            if (bidAskItem.mAskPrice.value.contentEquals(QuoteFormatUtil.volumeText(48))) {
                mPriceItems[i].mAskButton.setEmpty();
            }
            mPriceItems[i].mAskCountTextView.setText(bidAskItem.mShowAskSize.value);
        }
        // clearPrices reset the current price to "-", so the cached quote is painted again here.
        if (mPriceItem != null) {
            resetDashPrice(mPriceItem);
            mCurrentPriceButton.update(mPriceItem.mPriceValue, mPriceItem.mPriceColor, mPriceItem.mSettle);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Changes the given quote in place and returns it: a "-" price gets SettleState.Normal and
     * color 0, so a missing price is drawn like the cleared button.
     */
    private QuoteFields resetDashPrice(QuoteFields priceItem) {
        if (priceItem == null) {
            return priceItem;
        }
        if (priceItem.mPriceValue.equals("-")) {
            priceItem.mSettle = SettleState.Normal;
            priceItem.mPriceColor = 0;
        }
        return priceItem;
    }

    public void refresh() {
        updateData();
    }

    /**
     * Returns {price, size}. The current-price button gives an empty size, an id that matches
     * nothing gives two empty strings, and the loop stops at the first row whose ask or bid button
     * id matches.
     */
    protected String[] getValuesById(int itemId) {
        String[] result = {"", ""};

        if (itemId == IdRes.id_five_price) {
            result[0] = mCurrentPriceButton.getValue();
        } else {
            PriceItem[] arr = mPriceItems;
            int i = 0;
            for (PriceItem item : arr) {
                Log.i("test", "i:" + i);
                if (itemId == item.mAskButton.getId()) {
                    result[0] = item.mAskButton.getValue();
                    result[1] = item.mAskCountTextView.getText().toString();
                    break;
                } else if (itemId == item.mBidButton.getId()) {
                    result[0] = item.mBidButton.getValue();
                    result[1] = item.mBidCountTextView.getText().toString();
                    break;
                }
                i++;
            }
        }
        return result;
    }


    protected void closeKeyboard() {
        if (mOnKeyboardClickListener != null) {
            mOnKeyboardClickListener.onClose2();
        }
        unsubscribe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button does nothing unless a listener is set.
        if (id == IdRes.id_five_close) {

            if (mOnKeyboardClickListener != null) {
                closeKeyboard();
            }
        } else {
            String[] result = getValuesById(id);

            OrderSide bs = (OrderSide) v.getTag();
            // A "-", empty or null price is ignored, so the keyboard stays open; for example,
            // tapping a cleared row leaves the EditText unchanged.
            if (result[0] != null && !result[0].isEmpty() && !result[0].equals("-")) {
                // A disabled EditText is left untouched, but the listener is still notified.
                if (mTargetEditText != null && mTargetEditText.isEnabled()) {
                    mTargetEditText.setText(result[0]);
                }
                if (mOnKeyboardClickListener != null) {
                    mOnKeyboardClickListener.onPriceSelected(result[0], result[1], v, bs);
                }
                // Closing after a selection also unsubscribes, so loadSymbol must be called again
                // before the keyboard shows live prices.
                closeKeyboard();
            }
        }
    }

    @Override
    public void onEvent(Object source, Object value) {
        logger.debug("{}, onDataUpdate");
        // Only String events from the price source are handled, and only for the current symbol
        // once its settle data is ready. This repaints the current price and leaves the rows
        // alone.
        if (source == mTradePriceEntry && value instanceof String) {

            String symbol = (String) value;
            if (mTradePriceEntry.isSymbolIDSettleReady(symbol) && symbol.equals(mSymbolID)) {
                mPriceItem = mTradePriceEntry.getTradePriceItem(mSymbolID);
                if (mPriceItem != null) {
                    resetDashPrice(mPriceItem);
                    mCurrentPriceButton.update(mPriceItem.mPriceValue, mPriceItem.mPriceColor, mPriceItem.mSettle);
                }
            }
        }
    }

    @Override
    public void onEventWithData(Object source, String key, String value) {
        // Errors from the price source are only logged, with key as the error code; the UI and the
        // progress bar are not changed.
        if (mTradePriceEntry == source) {
            logger.error("onDataError errCode = {}, errorMsg = {}", key, value);
        }
    }

    @Override
    public void update() {
        refresh();
    }
}
