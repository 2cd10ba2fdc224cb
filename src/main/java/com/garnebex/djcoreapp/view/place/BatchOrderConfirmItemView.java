/*
 * Displays one order of the batch confirmation as a vertical card. The constructor first inflates
 * its child layout into itself and then looks up the children, in that order. bindOrder fills the
 * number, side icon, account, order number, symbol lines, order text, price, quantity and delete
 * quantity from a BatchOrderItem, mostly through OrderPlaceText. The date text is owned by a
 * TDateLoader tied to the date TextView; setTDateInfo and resetTDate only forward to it. The three
 * visibility setters hide or show whole rows independently of the text that bindOrder writes.
 */
package com.garnebex.djcoreapp.view.place;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreapp.view.place.neworder.TDateLoader;

public class BatchOrderConfirmItemView extends LinearLayout {

    /**
     * Static, so it is shared by every instance and read from resources only by the first instance
     * to reach findViews. It is the format that receives the row number.
     */
    private static String mOrderNoStr;

    private TextView mNoTv;
    private ImageView mBsIv;
    private TextView mAccountTv;
    private TextView mTDateTv;
    private TextView mOrderNoTv;
    private TextView mSymbolName1Tv;
    private TextView mSymbolName2Tv;
    private TextView mOtTv;
    private TextView mPriceTv;
    private TextView mQtyTv;
    private TextView mDeleteQtyTv;
    private ViewGroup mDateRow;
    private ViewGroup mOrderNoRow;
    private ViewGroup mDeleteQtyRow;

    private TDateLoader mDisplayTDateHelper;

    /**
     * The two-argument constructor is the one that layout inflation calls, which is how the
     * adapter creates these views.
     */
    public BatchOrderConfirmItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatchOrderConfirmItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflateLayout must run first, because findViews looks up children that only exist after
        // inflation.
        inflateLayout();
        findViews();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the inflated children directly to this LinearLayout.
        inflater.inflate(LayoutRes.layout_batch_order_confirm_item_view, this);
    }

    protected void findViews() {
        setOrientation(VERTICAL);
        ViewUtils.setBackgroundDrawable(getContext(), this, DrawableRes.drawable_corner_5dp_solid_color00_bg);
        mNoTv = findViewById(IdRes.id_flash_place_confirm_no);
        mBsIv = findViewById(IdRes.id_flash_place_confirm_bs_icon);
        mAccountTv = findViewById(IdRes.id_flash_place_confirm_account);
        mTDateTv = findViewById(IdRes.id_flash_place_confirm_date);
        mOrderNoTv = findViewById(IdRes.id_flash_place_confirm_order_no);
        mSymbolName1Tv = findViewById(IdRes.id_flash_place_confirm_symbol1);
        mSymbolName2Tv = findViewById(IdRes.id_flash_place_confirm_symbol2);
        mOtTv = findViewById(IdRes.id_flash_place_confirm_order);
        mPriceTv = findViewById(IdRes.id_flash_place_confirm_price);
        mQtyTv = findViewById(IdRes.id_flash_place_confirm_qty);
        mDeleteQtyTv = findViewById(IdRes.id_flash_place_confirm_delete_qty);
        mDateRow = findViewById(IdRes.id_flash_place_date_row);
        mOrderNoRow = findViewById(IdRes.id_flash_place_order_no_row);
        mDeleteQtyRow = findViewById(IdRes.id_flash_place_confirm_delete_row);

        if (mOrderNoStr == null) {
            mOrderNoStr = getContext().getResources().getString(StringRes.string_place_cache_box_confirm_no);
        }

        // Created last so it is bound to the date TextView found above; setTDateInfo and
        // resetTDate depend on it.
        mDisplayTDateHelper = new TDateLoader(getContext(), mTDateTv);
    }

    public void bindOrder(BatchOrderItem order, int no) {
        // With no entry, the method returns before touching any view, so a recycled view keeps the
        // previous row's text.
        if (order.mOrderEntry == null) return;
        // For example, no = 3 fills the format with 3.
        mNoTv.setText(String.format(mOrderNoStr, no));
        // The icon's selected state is true for any value of bs other than OrderSide.B.
        mBsIv.setSelected((order.mOrderEntry.bs != OrderSide.B));
        mAccountTv.setText(TradeUtil.getBrokerShortName(order.mITradeAccount));
        mOrderNoTv.setText(order.mOrderEntry.orderNo);

        Pair2<String, String> symbolPair = OrderPlaceText.getSymbolDisplay(getContext(), OrderPlaceText.toProductType(order.mOrderEntry), order.mOrderEntry.bs, order.mChangeSymbolData);
        mSymbolName1Tv.setText(symbolPair.first);
        // The second symbol line is hidden when empty and shown otherwise.
        if (DjHelper.isNullOrEmpty(symbolPair.second)) {
            mSymbolName2Tv.setVisibility(GONE);
        } else {
            mSymbolName2Tv.setText(symbolPair.second);
            mSymbolName2Tv.setVisibility(VISIBLE);
        }
        TimeInForce cond = null;
        // The condition is passed to the order text only when the account is non-null and
        // isTradeableHolding accepts it; otherwise null is passed.
        if (order.mITradeAccount != null && TradeUtil.isTradeableHolding(order.mITradeAccount)) {
            cond = order.mOrderEntry.cond;
        }
        mOtTv.setText(OrderPlaceText.buildOrderConfirmText(
                getContext(), order.mITradeAccount,
                OrderPlaceText.toProductType(order.mOrderEntry),
                order.mOrderEntry.tt,
                order.mOrderEntry.ot,
                cond,
                order.mOrderEntry.bs));

        // the price description takes precedence over the numeric price
        String price = "" + order.mOrderEntry.price;
        String priceText = !DjHelper.isNullOrEmpty(order.priceDesc) ? order.priceDesc : price;
        String strPrice = OrderPlaceText.getPriceLabel(getContext(),
                order.mITradeAccount, order.mOrderEntry.tt,
                order.mOrderEntry.pt, priceText, "");

        mPriceTv.setText(strPrice);
        // mChangeSymbolData must be non-null here, since its symbolBaseInfo is read directly.
        mQtyTv.setText(OrderPlaceText.getQuantityWithUnit(getContext(),
                order.mITradeAccount,
                order.mOrderEntry,
                order.mChangeSymbolData.symbolBaseInfo,false));
        // Always set, even when the delete quantity row is hidden by setDeleteQtyRowVisible.
        mDeleteQtyTv.setText(order.mOrderEntry.getMaxQtyDesc());
    }

    public void setDateRowVisible(boolean enable) {
        mDateRow.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setOrderNoRowVisible(boolean enable) {
        mOrderNoRow.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setDeleteQtyRowVisible(boolean enable) {
        mDeleteQtyRow.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * In the adapter, isVisible comes from the item's mIsNeedCheckTDate and tDateString from the
     * TradeOrder's order number, or is empty.
     */
    public void setTDateInfo(boolean isVisible, TradeOrder tDate, String tDateString, ProductType pt) {
        mDisplayTDateHelper.updateTDate(isVisible, tDate, tDateString, pt);
    }

    public void resetTDate() {
        mDisplayTDateHelper.stopLoading();
    }
}
