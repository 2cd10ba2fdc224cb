/*
 * Title view for one symbol that shows its last price, change, change percent and best bid and
 * ask. updateQuote reads either regular or odd-lot fields from a QuoteTable, stores the chosen
 * fields, and posts itself so that run copies them into the text views on the main thread. Touch
 * handling builds on SwipeOutView. A tap on the buy or sell area opens a trade request, with the
 * side possibly swapped by a trade setting, and a finished swipe moves to the next or previous
 * symbol. resetTouchState releases the menu controller and clears all held references.
 */
package com.garnebex.djmodesymbol.titleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.widget.swipe.SwipeOutView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

/**
 * 個股標題資訊 View
 */
public class DJSymbolTitleView extends SwipeOutView implements Runnable {

    public static int[] gQuoteDataItemFieldID = new int[]{

    };

    /**
     * Holds every field ID that the two update methods read, plus some IDs this class does not
     * read.
     */
    public static int[] gQuoteFieldID = new int[]{

            // 快速報價欄位
            48,
            78,
            79,
            3,
            47,
            6006,
            6007,
            714,
            30022,
            30023,
            30024,
            837,
            827,
    };

    // 各內容Ctrl
    protected ViewGroup mContentView;
    // 成交資訊
    protected FieldTextView mPriceTextView = null;
    protected FieldTextView mPriceChangeTextView = null;
    protected FieldTextView mPriceChangeRatioTextView = null;
    // Dynamic位子的變數
    protected TextView mBuyTextView = null;
    protected TextView mSellTextView = null;
    protected FieldTextView mPriceBuyTextView = null;
    protected FieldTextView mPriceSellTextView = null;
    // 標題資訊容器
    protected LinearLayout mTitleInfoContainer = null;
    // 個股基本資料
    protected StockDetail mSymbolInfo = null;
    // 所屬Mode Host
    protected ModeHost mModeHost = null;
    // 報價選單
    protected QuoteMenuController mQuotePopupMenuController = null;
    // 判斷點擊位置用的元件座標
    protected int[] mViewPosition = new int[2];
    // 列表的ID
    protected String mListID = null;
    // 推價的值
    protected Field mPriceField = null;
    protected Field mPriceChangeField = null;
    protected Field mPriceChangeRatioField = null;
    /**
     * Written by updateRegularQuote or updateOddQuote and read only by run. Bid and ask come from
     * 6006 and 6007 in regular mode and from 827 and 837 in odd-lot mode.
     */
    protected Field mBestBidField = null;
    protected Field mBestAskField = null;
    // 盤中零股標示
    protected boolean mInDayTradeOddMode = false;

    /**
     * Set through setSymbolTitle and cleared only by resetTouchState. onSwipeOut2 calls its
     * navigate method.
     */
    protected SymbolTitleNavigator mSymbolTitleView;

    /**
     * Views are inflated in the constructor, so the setters and update methods can use them right
     * after construction.
     */
    public DJSymbolTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public void setModeHost(ModeHost modeHost) {
        mModeHost = modeHost;
    }

    public void setSymbolInfo(StockDetail stockInfo) {
        mSymbolInfo = stockInfo;

        if (mSymbolInfo != null) {
            // The buy and sell labels are enabled from isValid, and a null symbol disables
            // both.
            mBuyTextView.setEnabled(mSymbolInfo.isValid());
            mSellTextView.setEnabled(mSymbolInfo.isValid());
        } else {
            mBuyTextView.setEnabled(false);
            mSellTextView.setEnabled(false);
        }
    }

    public void setListID(String ltsID) {
        mListID = ltsID;
    }

    /**
     * Inflates the layout into this view itself. If the inflater service is unavailable, every
     * view field stays null.
     */
    private void bindViews() {

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {

            mContentView = (ViewGroup) inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_title_view, this);
            // Dynamic 的元件
            mPriceTextView = (FieldTextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_text_view);
            mPriceChangeTextView = (FieldTextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_change_text_view);
            mPriceChangeRatioTextView = (FieldTextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_change_ratio_text_view);
            // 揚示補的資料
            mPriceSellTextView = (FieldTextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_sell_price_text_view);
            mPriceBuyTextView = (FieldTextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_buy_price_text_view);
            // 揚示補文字
            mBuyTextView = (TextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_buy_text_view);
            mSellTextView = (TextView) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_sell_text_view);

            mTitleInfoContainer = (LinearLayout) mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_info_container);

            // 設定不需要畫Cell背景
            mPriceTextView.setFillBackgroundEnable(false);
            mPriceSellTextView.setFillBackgroundEnable(false);
            mPriceBuyTextView.setFillBackgroundEnable(false);
        }
    }

    /**
     * One shared TextField showing "-" fills all five views until the first quote arrives.
     */
    public void initView() {

        TextField field = new TextField();
        field.value = "-";
        mPriceTextView.setField(field);
        mPriceChangeTextView.setField(field);
        mPriceChangeRatioTextView.setField(field);
        mPriceBuyTextView.setField(field);
        mPriceSellTextView.setField(field);
    }

    public void updateQuote(QuoteTable quoteTable) {

        // Odd-lot mode is turned on only by refreshDragViews, and nothing in this class turns it
        // off again.
        if (mInDayTradeOddMode) {
            updateOddQuote(quoteTable);
        } else {
            updateRegularQuote(quoteTable);
        }
    }

    public void updateRegularQuote(QuoteTable quoteTable) {

        // 推價, 漲跌, 漲跌百分比
        Field priceField = quoteTable.getField(48);
        // Precondition: when the price has a real value, both the 714 field and mSymbolInfo are
        // dereferenced, so the table must contain that field and setSymbolInfo must already have
        // received a symbol.
        Field delayField = quoteTable.getFieldById(714);

        if (priceField instanceof PriceField) {
            if (priceField.value != null && !priceField.value.isEmpty() && !priceField.value.equals("-")) {
                ((PriceField) priceField).quotePermission = QuoteFormatUtil.getDelayInfo(delayField.value, mSymbolInfo.getCode());
            }
            // If the result is not a PriceField, mPriceField keeps its previous value. The same
            // holds for both change fields in regular mode.
            mPriceField = priceField;
        }

        Field priceChangeField = quoteTable.getField(78);

        if (priceChangeField instanceof PriceChangeField) {
            mPriceChangeField = priceChangeField;
            ((PriceChangeField) priceChangeField).mForceShowUpdownState = true;
        }

        Field priceChangePctField = quoteTable.getField(79);

        if (priceChangePctField instanceof PriceChangeField) {
            if (priceChangePctField.value != null && !priceChangePctField.value.isEmpty() && !priceChangePctField.value.equals("-")) {
                // Changes the table's own field in place, so "1.25" becomes "1.25%". Empty values
                // and the "-" placeholder are left unchanged.
                priceChangePctField.value = priceChangePctField.value + "%";
            }
            mPriceChangeRatioField = priceChangePctField;
            ((PriceChangeField) priceChangePctField).mForceShowUpdownState = true;
        }

        // Bid and ask are stored without a type check and then shown by run once the post reaches
        // the main thread.
        mBestBidField = quoteTable.getField(6006);
        mBestAskField = quoteTable.getField(6007);

        // 在主執行緒更新畫面
        post(this);
    }

    public void updateOddQuote(QuoteTable quoteTable) {

        // 盤中零股推價, 漲跌, 漲跌百分比
        mPriceField = quoteTable.getField(30022);

        // Unlike regular mode, a missing or wrongly typed change field is replaced by a "-"
        // placeholder, so no value from the regular session remains on screen.
        Field priceChangeField = quoteTable.getField(30023);

        if (priceChangeField instanceof PriceChangeField) {
            mPriceChangeField = priceChangeField;
            ((PriceChangeField) priceChangeField).mForceShowUpdownState = true;
        } else {
            mPriceChangeField = new PriceChangeField();
            mPriceChangeField.value = "-";
            ((PriceChangeField) mPriceChangeField).mForceShowUpdownState = true;
        }

        Field priceChangePctField = quoteTable.getField(30024);

        if (priceChangePctField instanceof PriceChangeField) {
            if (priceChangePctField.value != null && !priceChangePctField.value.isEmpty() && !priceChangePctField.value.equals("-")) {
                priceChangePctField.value = priceChangePctField.value + "%";
            }
            mPriceChangeRatioField = priceChangePctField;
            ((PriceChangeField) priceChangePctField).mForceShowUpdownState = true;
        } else {
            mPriceChangeRatioField = new PriceChangeField();
            mPriceChangeRatioField.value = "-";
            ((PriceChangeField) mPriceChangeRatioField).mForceShowUpdownState = true;
        }

        // Note that odd-lot bid reads 827 and ask reads 837, the reverse of their order in
        // gQuoteFieldID.
        mBestBidField = quoteTable.getField(827);
        mBestAskField = quoteTable.getField(837);

        // 在主執行緒更新畫面
        post(this);
    }

    /**
     * Runs on the main thread through post. The null checks skip any view that resetTouchState
     * cleared after the post was queued.
     */
    @Override
    public void run() {

        if (mPriceTextView != null) {
            mPriceTextView.setField(mPriceField);
        }

        if (mPriceChangeTextView != null) {
            mPriceChangeTextView.setField(mPriceChangeField);
        }

        if (mPriceChangeRatioTextView != null) {
            mPriceChangeRatioTextView.setField(mPriceChangeRatioField);
        }

        if (mPriceBuyTextView != null) {
            mPriceBuyTextView.setField(mBestBidField);
        }

        if (mPriceSellTextView != null) {
            mPriceSellTextView.setField(mBestAskField);
        }

    }

    /**
     * A null argument is ignored and does not clear the current navigator.
     */
    public void setSymbolTitle(SymbolTitleNavigator symbolTitleView) {
        if (symbolTitleView == null) {
            return;
        }
        mSymbolTitleView = symbolTitleView;
    }

    /**
     * The checks run in order: the symbol must be known with a market type, then TradeUtil must
     * accept it as tradeable. The menu controller is created on first use and then reused, and the
     * odd-lot flag is passed along with the price text.
     */
    protected void showPopupMenu(final OrderSide bs, String price) {

        // The menu opens only for a known symbol for which hasMarketType returns true.
        if (mSymbolInfo == null || !mSymbolInfo.hasMarketType()) {
            return;
        }

        if (!TradeUtil.isTradeableSymbol(mSymbolInfo)) {
            return;
        }

        if (mQuotePopupMenuController == null) {
            mQuotePopupMenuController = new QuoteMenuController(getContext(), mModeHost);
        }

        mQuotePopupMenuController.requestTrade(bs, mSymbolInfo.getCode(), "", price, mInDayTradeOddMode);
    }

    /**
     * Runs only when the base class reports no swipe and no drag is in progress. The last down
     * point is tested against the buy label or bid price first and then against the sell pair. A
     * hit opens a trade request with that view's price text and logs the event. The method still
     * returns false, so a tap never counts as a swipe.
     */
    @Override
    protected boolean shouldSwipeOut() {

        if (super.shouldSwipeOut()) {
            return true;
        }

        if (isBeingDragged()) {
            return false;
        }

        if (isTouchInside(mBuyTextView, mLastDownX, mLastDownY) || isTouchInside(mPriceBuyTextView, mLastDownX, mLastDownY)) {
            showPopupMenu(applyBsDirect(OrderSide.B), mPriceBuyTextView.getText());
            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_BUY_BUTTON.getValue());
        } else if (isTouchInside(mSellTextView, mLastDownX, mLastDownY) || isTouchInside(mPriceSellTextView, mLastDownX, mLastDownY)) {
            showPopupMenu(applyBsDirect(OrderSide.S), mPriceSellTextView.getText());
            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_SELL_BUTTON.getValue());
        }

        return false;
    }

    /**
     * Converts the down point, which is relative to this view, into window coordinates by adding
     * this view's window offset, then compares it with the target's window rectangle with the
     * edges included. For example, if this view is at (0,100) and the down point is (30,20), the
     * window point is (30,120), which lies inside a 50x40 target at (10,110). mViewPosition is
     * reused as scratch space for both lookups.
     */
    private boolean isTouchInside(View view, float lastDownX, float lastDownY) {
        getLocationInWindow(mViewPosition);

        int touchX = (int) lastDownX + mViewPosition[0];
        int touchY = (int) lastDownY + mViewPosition[1];

        view.getLocationInWindow(mViewPosition);

        if (touchX < mViewPosition[0])
            return false;

        if (touchX > mViewPosition[0] + view.getWidth())
            return false;

        if (touchY < mViewPosition[1])
            return false;

        if (touchY > mViewPosition[1] + view.getHeight())
            return false;

        return true;
    }

    /**
     * The BSDIRECT setting applies only when trade settings are enabled. Same keeps the side,
     * Reverse swaps B and S, and None turns either side into OrderSide.None. Any other setting
     * value, or disabled trade settings, returns the side unchanged.
     */
    private OrderSide applyBsDirect(OrderSide orderSide) {

        if (TradeUtil.isTradeSettingEnabled()) {

            ReverseMode mode = (ReverseMode) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.BSDIRECT);

            if (mode == ReverseMode.Same) {
                return orderSide;
            } else if (mode == ReverseMode.Reverse) {
                if (orderSide == OrderSide.B) {
                    orderSide = OrderSide.S;
                } else if (orderSide == OrderSide.S) {
                    orderSide = OrderSide.B;
                }
            } else if (mode == ReverseMode.None) {
                orderSide = OrderSide.None;
            }
        }

        return orderSide;
    }

    /**
     * A left swipe goes to the next symbol and any other direction goes to the previous one. The
     * method returns true even when no navigator is set.
     */
    @Override
    protected boolean onSwipeOut2() {

        if (mSymbolTitleView != null) {
            if (getSwipeDirection() == SwipeDirection.left) {
                mSymbolTitleView.navigate(SymbolTitleNavigator.Direction.Next);

                // 建立下一檔 UserLog
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_NEXT_SYMBOL.getValue(), "2");
            } else {
                mSymbolTitleView.navigate(SymbolTitleNavigator.Direction.Previous);

                // 建立上一檔 UserLog
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_PREVIOUS_SYMBOL.getValue(), "2");
            }
        }

        return true;
    }

    public void resetTouchState() {

        // Drops the host and releases the popup menu controller before nulling it, so a later
        // showPopupMenu call would build a new controller.
        mModeHost = null;

        if (mQuotePopupMenuController != null) {
            mQuotePopupMenuController.release();
            mQuotePopupMenuController = null;
        }

        mSymbolTitleView = null;

        mTitleInfoContainer = null;
        mContentView = null;

        // 各式內容Ctrl
        mPriceTextView = null;
        mPriceChangeTextView = null;
        mPriceChangeRatioTextView = null;
        mBuyTextView = null;
        mSellTextView = null;
        mPriceBuyTextView = null;
        mPriceSellTextView = null;
        mTitleInfoContainer = null;

        mSymbolInfo = null;
        mListID = null;
    }

    /**
     * Switches to odd-lot mode for good. Later updateQuote calls read the odd-lot fields, trade
     * requests carry the odd-lot flag, and the buy and sell labels take the odd-lot strings.
     */
    public void refreshDragViews() {
        mInDayTradeOddMode = true;

        mBuyTextView.setText(ThemeManager.getInstance().getString(SymbolResources.StringRes.string_mode_symbol_title_view_bid_price_odd));
        mSellTextView.setText(ThemeManager.getInstance().getString(SymbolResources.StringRes.string_mode_symbol_title_view_ask_price_odd));
    }
}
