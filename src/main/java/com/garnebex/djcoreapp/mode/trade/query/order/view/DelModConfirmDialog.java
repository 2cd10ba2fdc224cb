/*
 * Confirmation dialog shown before an order is cancelled or has its quantity or price changed. It
 * is built on an input dialog base: the layout hook supplies the content, and the view-init hook
 * looks up the title, symbol and value rows and their containers. Callers fill the rows through
 * the getters. setTitle picks the heading from the order action, and setSide recolours the frame,
 * title bar and main button for buy versus other sides. The setters and getters all use views
 * assigned in initContentViews, so the base class must have run that hook before any of them is
 * called.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.dialog3.AbstractInputDialog;

public class DelModConfirmDialog extends AbstractInputDialog {

    private ViewGroup mTitleContainer;
    private TextView mTitleTv;
    private TextView mSymbolTv1;
    private TextView mSymbolTv2;
    private TextView mOriQtyTv;
    private TextView mOrderTypeTv;
    private TextView mPriceTv;
    private TextView mQtyTv;
    private TextView mCancelTv;

    /**
     * Row containers are exposed through getters alongside the value TextViews, so a caller can
     * act on a whole row rather than only on its text.
     */
    private ViewGroup mOriQtyContainer, mOrderTypeContainer, mPriceContainer, mQtyContainer,
            mCancelContainer;

    /**
     * 買非 用不同背景
     */
    private OrderSide mBS;

    public DelModConfirmDialog(Context context) {
        super(context);

        // The main button gets the del/mod submit string and the secondary button gets the cancel
        // string, both read from the app string resources.
        setMainActionText(AppResources.StringRes.string_trade_del_mod_submit);
        setSubActionText(AppResources.StringRes.string_UIT_Cancel);
    }

    /**
     * 買非 用不同背景
     */
    public void setSide(OrderSide side){
        mBS = side;

        // Only OrderSide.B gets the bid drawables and color_default_17; every other side value,
        // including null, falls through to the ask styling.
        if(mBS == OrderSide.B){
            ViewUtils.setBackgroundDrawable(mContext, mRootView,
                    AppResources.DrawableRes.drawable_del_mod_confirm_dialog_bid_bg);
            ViewUtils.setBackgroundDrawable(mContext, mTitleContainer,
                    AppResources.DrawableRes.drawable_del_mod_confirm_dialog_title_bid_bg);
            // mMainActionTextView belongs to the base dialog, so the side also decides the colour
            // of the submit button's label, not just the backgrounds.
            mMainActionTextView.setTextColor(ContextCompat.getColor(mContext,
                    AppResources.ColorRes.color_default_17));
        }else{
            ViewUtils.setBackgroundDrawable(mContext, mRootView,
                    AppResources.DrawableRes.drawable_del_mod_confirm_dialog_ask_bg);
            ViewUtils.setBackgroundDrawable(mContext, mTitleContainer,
                    AppResources.DrawableRes.drawable_del_mod_confirm_dialog_title_ask_bg);
            mMainActionTextView.setTextColor(ContextCompat.getColor(mContext,
                    AppResources.ColorRes.color_default_22));
        }
    }

    /**
     * 依動作設定標題
     *
     * @param action 動作
     * @param account 交易帳號資訊
     */
    public void setTitle(OrderAction action, TradeAccount account){
        // The suffix starts empty, so the title is the plain action text unless TradeUtil reports
        // the account as certificate-related.
        String systradeSuffix = "";

        //系統交易 標題加上後綴
        if (TradeUtil.isCertRelated(account)) {
            systradeSuffix = ThemeManager.getInstance().getUIText(AppResources.StringRes
                    .string_trade_del_mod_title_systrade_suffix);
        }

        // Actions other than the three handled cases leave the title text as it was. A null action
        // throws NullPointerException when the enum switch evaluates it.
        switch (action) {
            case ChangeQty:
                // The title is the action string followed directly by the suffix. For example, a
                // certificate-related account gets the change-qty text plus the systrade suffix,
                // and any other account gets the change-qty text alone.
                mTitleTv.setText(String.format("%s%s", ThemeManager.getInstance().getUIText(
                        AppResources.StringRes.string_trade_del_mod_title_change_qty), systradeSuffix));

                break;

            case Cancel:
                mTitleTv.setText(String.format("%s%s", ThemeManager.getInstance().getUIText(
                        AppResources.StringRes.string_trade_del_mod_title_cancel), systradeSuffix));

                break;

            case ChangePrice:
                mTitleTv.setText(String.format("%s%s", ThemeManager.getInstance().getUIText(
                        AppResources.StringRes.string_trade_del_mod_title_change_price), systradeSuffix));

                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        // The base dialog inflates this content layout and passes the result to initContentViews.
        return AppResources.LayoutRes.layout_daq_del_mod_confirm_dialog_content;
    }

    @Override
    protected void initContentViews(View contentView) {
        // Each lookup runs against the inflated content, so an id absent from that layout leaves
        // its field null.
        mTitleContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_title_container);
        mTitleTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_title_tv);
        mSymbolTv1 = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_symbol1_tv);
        mSymbolTv2 = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_symbol2_tv);
        mOriQtyTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_ori_value);
        mOrderTypeTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_ot);
        mPriceTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_ori_price);
        mQtyTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_qty);
        mCancelTv = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_cancel_value);

        mOriQtyContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_ori_qty_container);
        mOrderTypeContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_ot_container);
        mPriceContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_price_container);
        mQtyContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_qty_container);
        mCancelContainer = contentView.findViewById(AppResources.IdRes.id_del_mod_confirm_cancel_container);
    }

    /**
     * The getters return the live views themselves, so text or visibility set through them shows
     * in the dialog directly.
     */
    public TextView getSymbolTv1() {
        return mSymbolTv1;
    }

    public TextView getSymbolTv2() {
        return mSymbolTv2;
    }

    public TextView getOriQtyTv() {
        return mOriQtyTv;
    }

    public TextView getOrderTypeTv() {
        return mOrderTypeTv;
    }

    public TextView getPriceTv() {
        return mPriceTv;
    }

    public TextView getQtyTv() {
        return mQtyTv;
    }

    public TextView getCancelTv() {
        return mCancelTv;
    }

    public ViewGroup getOriQtyContainer() {
        return mOriQtyContainer;
    }
    public ViewGroup getOrderTypeContainer() {
        return mOrderTypeContainer;
    }
    public ViewGroup getPriceContainer() {
        return mPriceContainer;
    }
    public ViewGroup getQtyContainer() {
        return mQtyContainer;
    }
    public ViewGroup getCancelContainer() {
        return mCancelContainer;
    }
}
