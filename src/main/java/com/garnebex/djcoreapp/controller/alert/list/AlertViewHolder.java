/*
 * Binds one alert row of a RecyclerView list to a SensorMessageViewModel and forwards taps to a
 * SymbolListAdapter.ItemActionListener and a QuoteMenuController. The constructor looks up the
 * child views and attaches the click handlers once. After that, bind runs for each item shown and
 * stores the model in mSymbolMsgData, which every click handler reads at tap time. Each row shows
 * either price figures or an event text, plus an optional fast-trade strip. Tapping buy or sell in
 * that strip sends the displayed quantity and price to the quote menu controller. Rows built with
 * observerNameLayout also resize the name view on layout passes, based on how wide the label is.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageViewModel;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djmodechart2.chart.MinTickChartWrapper;
import com.garnebex.djmodechart2.chart.SimpleTradeChartView;

import dj.util.StringUtil;

import java.util.Map;

public class AlertViewHolder extends RecyclerView.ViewHolder {
    private static final float DRAW_BITMAP_RATIO = 0.5f;
    /**
     * Set at the start of each bind, so the click handlers always act on the item most recently
     * bound to this recycled holder.
     */
    private SensorMessageViewModel mSymbolMsgData;
    private TextView mLongShortTextView;
    private TextView mCategoryTextView;
    private TextView mNameTextView;
    private ImageView mArrowImageView;

    private View mQuoteInfoLayout;
    private TextView mSymbolTextView;
    private TextView mLabelTextView;
    private View mPriceLayout;
    private TextView mPriceTextView;
    private TextView mQuoteChangeRatioTextView;
    private TextView mQuoteChangeTextView;
    private TextView mEventDetailTextView;
    private TextView mTimeTextView;
    private TextView mDescTextView;
    private ImageView mImageView;

    private View mFastTradeLayout;
    private TextView mFastTradeQuantityTextView;
    private View mFastTradeBuyLayout;
    private TextView mFastTradeBuyPriceTextView;
    private View mFastTradeSellLayout;
    private TextView mFastTradeSellPriceTextView;

    private QuoteMenuController mQuotePopupMenuController;
    /**
     * May be null; in that case bindClickListeners attaches no row, quote-info or arrow handlers.
     */
    private SymbolListAdapter.ItemActionListener mItemClickListener;

    public AlertViewHolder(View view, QuoteMenuController quotePopupMenuController,
                           SymbolListAdapter.ItemActionListener listener, boolean observerNameLayout) {
        // initViews must run before bindClickListeners, because the handlers are attached to views
        // that initViews looks up.
        super(view);
        mQuotePopupMenuController = quotePopupMenuController;
        mItemClickListener = listener;
        initViews(view, observerNameLayout);
        bindClickListeners();
    }

    private void initViews(View view, boolean observerNameLayout) {
        // 多空、分類、商品名
        AlertViewHolder.this.mLongShortTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_longShortTextView);
        AlertViewHolder.this.mCategoryTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_categoryTextView);
        AlertViewHolder.this.mNameTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_nameTextView);
        // Only rows created with observerNameLayout get the width adjustment. The listener is
        // registered only while the view is attached to a window.
        if (observerNameLayout) mNameTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is added on each attach and removed on each detach. A row that is
                // recycled and attached again therefore holds one registration, and a detached row
                // does not keep resizing.
                v.getViewTreeObserver().addOnGlobalLayoutListener(mNameGlobalLayoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(mNameGlobalLayoutListener);
            }
        });
        AlertViewHolder.this.mArrowImageView = view.findViewById(AppResources.IdRes.id_alert_list_item_arrowImageView);

        // 報價資訊：商品代號、標籤、現價、漲跌幅、漲跌、事件描述、時間
        AlertViewHolder.this.mQuoteInfoLayout = view.findViewById(AppResources.IdRes.id_alert_list_item_quoteInfoLayout);
        AlertViewHolder.this.mSymbolTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_symbolTextView);
        AlertViewHolder.this.mLabelTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_labelTextView);
        AlertViewHolder.this.mPriceLayout = view.findViewById(AppResources.IdRes.id_alert_list_item_priceLayout);
        AlertViewHolder.this.mPriceTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_priceTextView);
        AlertViewHolder.this.mQuoteChangeRatioTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_quoteChangeRatioTextView);
        AlertViewHolder.this.mQuoteChangeTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_quoteChangeTextView);
        AlertViewHolder.this.mEventDetailTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_eventDetailTextView);
        AlertViewHolder.this.mTimeTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_timeTextView);
        AlertViewHolder.this.mDescTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_descTextView);
        AlertViewHolder.this.mImageView = view.findViewById(AppResources.IdRes.id_alert_list_item_bitmap_view);

        // 極速下單：數量、買進、買進價、賣出、賣出價
        AlertViewHolder.this.mFastTradeLayout = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeLayout);
        AlertViewHolder.this.mFastTradeQuantityTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeQuantityTextView);
        AlertViewHolder.this.mFastTradeBuyLayout = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeBuyLayout);
        // Field initializers run before the constructor body, so mFastTradeClickListener is
        // already set here even though it is declared further down. Buy and sell share this one
        // listener.
        AlertViewHolder.this.mFastTradeBuyLayout.setOnClickListener(mFastTradeClickListener);
        AlertViewHolder.this.mFastTradeBuyPriceTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeBuyPriceTextView);
        AlertViewHolder.this.mFastTradeSellLayout = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeSellLayout);
        AlertViewHolder.this.mFastTradeSellLayout.setOnClickListener(mFastTradeClickListener);
        AlertViewHolder.this.mFastTradeSellPriceTextView = view.findViewById(AppResources.IdRes.id_alert_list_item_fastTradeSellPriceTextView);
    }

    private void bindClickListeners() {
        // With no listener, this holder attaches none of the three handlers below, so its code
        // does nothing for those taps.
        if (mItemClickListener == null) return;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener.onItemLongClick(mSymbolMsgData.getSensorData().mSensorType, mSymbolMsgData)) {
                    mItemClickListener.onItemClick(mSymbolMsgData.getSensorData().mSensorType, mSymbolMsgData);
                }
            }
        });

        mQuoteInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener.onItemMenuOpen(mSymbolMsgData.getSensorData().mSensorType, mSymbolMsgData)) {
                    mItemClickListener.onItemMenuClose(mSymbolMsgData.getSensorData().mSensorType, mSymbolMsgData);
                }
            }
        });
        mArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same check bindArrow uses for visibility, so onItemSelected is
                // reached only for sensor types whose arrow is shown.
                if (mItemClickListener.canSelectItem(mSymbolMsgData.getSensorData().mSensorType)) {
                    mItemClickListener.onItemSelected(mSymbolMsgData.getSensorData().mSensorType, mSymbolMsgData);
                }
            }
        });
    }

    public void bind(SensorMessageViewModel itemData, MinTickChartWrapper minTickChartWrapper,
                     SimpleTradeChartView photoTradeBarView, Map<String, Object> blackDataCallBinder) {
        // The field is stored first because some helpers and every click handler read
        // mSymbolMsgData rather than the argument.
        mSymbolMsgData = itemData;
        Context context = itemView.getContext();
        bindArrow(itemData);
        // Direction text, color, background and visibility all come from the model, so the row
        // hides or shows the direction badge entirely as the model decides.
        bindLongShort(context, mSymbolMsgData);
        bindCategoryAndName(itemData);
        bindSymbolAndPrice(context, itemData, minTickChartWrapper, photoTradeBarView, blackDataCallBinder);
        bindTime(itemData);
        bindFastTrade(itemData);
    }

    private void bindLongShort(Context context, SensorMessageViewModel msgData) {
        mLongShortTextView.setText(msgData.getDirectionText(context));
        mLongShortTextView.setTextColor(msgData.getDirectionColor(context));
        mLongShortTextView.setBackgroundResource(msgData.getDirectionIcon());
        mLongShortTextView.setVisibility(msgData.getDirectionVisibility());
    }

    private void bindCategoryAndName(SensorMessageViewModel itemData) {
        mCategoryTextView.setText(itemData.getTypeName());
        mNameTextView.setText(itemData.getMessageId());
    }

    private void bindArrow(SensorMessageViewModel itemData) {
        // The arrow is visible only when the listener allows selection for this sensor type. GONE
        // also removes the arrow from layout, not just from sight.
        boolean isArrowShown = mItemClickListener.canSelectItem(itemData.getSensorData().mSensorType);

        int visibility = isArrowShown ? View.VISIBLE : View.GONE;
        mArrowImageView.setVisibility(visibility);
    }

    private boolean isEventShown(SensorMessageViewModel sensorMsgData) {
        return sensorMsgData.isStockPurchase() || sensorMsgData.isAlertEvent()
                || sensorMsgData.isHawkEye() || mSymbolMsgData.isAutoTrade();
    }

    private void bindSymbolAndPrice(Context context, SensorMessageViewModel itemData, MinTickChartWrapper minTickChartWrapper,
                                    SimpleTradeChartView photoTradeBarView, Map<String, Object> blackDataCallBinder) {
        mSymbolTextView.setText(itemData.getSymbolTitle());
        mLabelTextView.setText(itemData.getLabel());
        // Messages for which isStockPurchase, isAlertEvent, isHawkEye or isAutoTrade holds show
        // content text in place of the price block. Both branches set both visibilities, because a
        // recycled holder keeps the previous item's state.
        if (isEventShown(itemData)) {
            mPriceLayout.setVisibility(View.GONE);
            mEventDetailTextView.setVisibility(View.VISIBLE);
            mEventDetailTextView.setText(itemData.getContentText());
        } else {
            mPriceLayout.setVisibility(View.VISIBLE);
            mEventDetailTextView.setVisibility(View.GONE);
            // The three price views are filled only in this branch. An event row leaves their old
            // text in place, hidden inside mPriceLayout.
            bindPrice(context, itemData);
            bindQuoteChangeRatio(context, itemData);
            bindQuoteChange(context, itemData);
        }
    }

    private void bindPrice(Context context, SensorMessageViewModel sensorMsgData) {
        mPriceTextView.setText(sensorMsgData.getPriceText());
        mPriceTextView.setTextColor(sensorMsgData.getPriceColor(context));
    }

    private void bindQuoteChangeRatio(Context context, SensorMessageViewModel sensorMsgData) {
        // The ratio view gets getPriceChange (the formatted ratio, despite its name) and the change
        // view gets getPriceRatioText (the price change with its mark). All three price views
        // share the same price color.
        mQuoteChangeRatioTextView.setText(sensorMsgData.getPriceChange());
        mQuoteChangeRatioTextView.setTextColor(sensorMsgData.getPriceColor(context));
    }

    private void bindQuoteChange(Context context, SensorMessageViewModel sensorMsgData) {
        mQuoteChangeTextView.setText(sensorMsgData.getPriceRatioText(context));
        mQuoteChangeTextView.setTextColor(sensorMsgData.getPriceColor(context));
    }

    private void bindTime(SensorMessageViewModel itemData) {
        // Time text is set for every item, whichever branch above was taken.
        mTimeTextView.setText(itemData.getTriggerTimeText());
    }

    private void bindFastTrade(SensorMessageViewModel itemData) {
        // Each branch sets both visibility and enabled state so that nothing carries over from a
        // recycled row. A hidden strip is also disabled, so its layouts take no clicks.
        if (itemData.isShowFastTrade()) {
            mFastTradeLayout.setVisibility(View.VISIBLE);
            // Buy shows the first value and sell shows the second. mFastTradeClickListener later
            // reads these same texts back as the order price.
            mFastTradeBuyPriceTextView.setText(itemData.getValueText());
            mFastTradeBuyPriceTextView.setTextColor(itemData.getValueForeground());
            mFastTradeSellPriceTextView.setText(mSymbolMsgData.getSecondValueText());
            mFastTradeSellPriceTextView.setTextColor(itemData.getSecondValueForeground());
            mFastTradeQuantityTextView.setText(mSymbolMsgData.getFastTradeQuantity());
            // When the item is not tradable, the strip stays visible but both buttons are
            // disabled.
            setFastTradeEnabled(itemData.isTradable());
        } else {
            mFastTradeLayout.setVisibility(View.GONE);
            setFastTradeEnabled(false);
        }
    }

    private void setFastTradeEnabled(boolean isEnabled) {
        mFastTradeBuyLayout.setEnabled(isEnabled);
        mFastTradeSellLayout.setEnabled(isEnabled);
    }

    /**
     * Runs on every global layout of the name view's tree while it is attached. When the label is
     * narrower than 30% of the parent's measured width, the name gets 70% of that width; otherwise
     * the name wraps its content. Example with a 1000 px parent: a 250 px label is under 300, so
     * the name becomes 700 px. A 320 px label makes the name WRAP_CONTENT.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mNameGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The parent's width drives the sizing, so nothing is done while the view has no
            // parent.
            if (mNameTextView.getParent() == null) return;

            ViewGroup parent = (ViewGroup) mNameTextView.getParent();
            double maxLabelW = (parent.getMeasuredWidth()) * 0.3;
            double maxMessageIdW = (parent.getMeasuredWidth()) * 0.7;
            ViewGroup.LayoutParams layoutParams = mNameTextView.getLayoutParams();
            // This is the width from before this pass, compared against the new one below.
            int width = layoutParams.width;
            if (mLabelTextView.getMeasuredWidth() < maxLabelW) {
                layoutParams.width = (int) maxMessageIdW;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Setting the params requests another layout pass, which runs this listener again, so
            // they are set only when the width changes.
            if (layoutParams.width != width) mNameTextView.setLayoutParams(layoutParams);
        }
    };

    //===========================================================
    //                    極速下單
    //===========================================================

    private View.OnClickListener mFastTradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pressed layout is identified by reference. Quantity and price are read from the
            // displayed texts, so the order uses whatever bindFastTrade last showed.
            if (view == mFastTradeBuyLayout) {
                placeFastTrade(OrderSide.B,
                        mFastTradeQuantityTextView.getText().toString(),
                        mFastTradeBuyPriceTextView.getText().toString());
            } else if (view == mFastTradeSellLayout) {
                placeFastTrade(OrderSide.S,
                        mFastTradeQuantityTextView.getText().toString(),
                        mFastTradeSellPriceTextView.getText().toString());
            }
        }
    };

    /**
     * A null or empty quantity passes through unchanged, and so does a quantity starting with a
     * digit. For example, "10" is kept as is. The symbol id comes from the bound item, so this
     * needs bind to have run.
     */
    public void placeFastTrade(OrderSide side, String finalQuantity, String finalPrice) {
        // 數量不是以數字開頭時，不帶入數量
        if (finalQuantity == null || finalQuantity.isEmpty() || StringUtil.isDigit(finalQuantity.charAt(0))) {

        } else {
            finalQuantity = "";
        }
        // The price string is sent exactly as it was shown, without parsing or checking.
        mQuotePopupMenuController.requestTradeNormal(side, mSymbolMsgData.getSymbolId(), finalQuantity, finalPrice);
    }
}
