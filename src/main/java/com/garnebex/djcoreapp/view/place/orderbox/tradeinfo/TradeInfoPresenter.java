/*
 * Builds the view-state groups an order box renders: trade-info rows, order-type choices and the
 * price field, plus a quantity-limit check. Each builder reads side, account or product type
 * through mCallback and picks hints out of a loosely typed params vector by runtime type. It
 * returns a ViewStateItemGroup whose viewItemMap is keyed by enum or field id, with resetToDefault
 * and usually the params echoed back. Prices are stepped by the handler PriceHandlerFactory gives
 * for the trade type. Orders over getMaxQty show a non-cancelable dialog instead of reaching the
 * parent check; getMaxQty here returns null, so unless it is overridden every non-null limit goes
 * to the parent.
 */
package com.garnebex.djcoreapp.view.place.orderbox.tradeinfo;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreview.trade.Refreshable;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.DefaultTradeOTItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.price.BasePriceHandler;
import com.garnebex.djmodetrade2.price.PriceHandlerFactory;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

public abstract class TradeInfoPresenter extends BaseTradeOrderPresenter {

    public TradeInfoPresenter(Context c) {
        super(c);
    }

    public final boolean mForceDisableOTSellShort = false;

    /**
     * Always yields a single TRADE_INFO_COST row labelled with the margin text for the trade type
     * and side, with "-" as a placeholder value; clearMode does not change the result.
     */
    @Override
    protected ViewStateItemGroup createTradeInfo(ClearMode clearMode) {

        ViewStateItemGroup info = new ViewStateItemGroup();

        clearMode.ordinal();

        OrderSide orderSide = mCallback.getBS();

        Map<Object, ViewStateItem> map = new LinkedHashMap<>();
        TradeInfoType[] tradeInfoTypeList = new TradeInfoType[1];
        tradeInfoTypeList[0] = TradeInfoType.TRADE_INFO_COST;

        for (int i = 0; i < tradeInfoTypeList.length; i++) {

            TradeInfoType infoType = tradeInfoTypeList[i];

            ViewStateItem item = new ViewStateItem();
            String value = "";

            if (infoType == TradeInfoType.TRADE_INFO_COST) {

                item.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), orderSide);
                value = "-";

            }

            item.value = value;
            map.put(infoType, item);
        }

        info.viewItemMap = map;
        return info;

    }

    @Override
    public ViewStateItemGroup createViewItem(Vector<Object> params) {

        logger.debug("TRACE_COST, getTradeInfoViewStateItemGroup");

        ViewStateItemGroup info = new ViewStateItemGroup();

        OrderSide orderSide = mCallback.getBS();

        Map<Object, ViewStateItem> map = new LinkedHashMap<>();

        boolean resetToDefault = false;
        Vector<TradeInfoType> tradeInfoTypeList = new Vector<TradeInfoType>();

        // Params are scanned in order. A Vector replaces the list built so far, so later
        // TradeInfoType entries are added into that same vector object, and the last Boolean sets
        // resetToDefault. Example: [TRADE_INFO_UNIT, true] yields one unit row with resetToDefault
        // true.
        if (params != null && params.size() != 0) {

            for (Object obj : params) {

                if (obj instanceof Vector) {

                    tradeInfoTypeList = (Vector<TradeInfoType>) obj;

                } else if (obj instanceof TradeInfoType) {

                    tradeInfoTypeList.add((TradeInfoType) obj);

                } else if (obj instanceof Boolean) {

                    resetToDefault = (boolean) obj;

                }
            }
        }

        if (tradeInfoTypeList.size() == 0) {
            //回復預設的情況
            tradeInfoTypeList.add(TradeInfoType.TRADE_INFO_COST);
        }

        for (TradeInfoType infoType : tradeInfoTypeList) {

            ViewStateItem item = new ViewStateItem();
            String value = "";

            // Only COST and UNIT get a label and "-"; any other type still gets a row, with an
            // empty value.
            if (infoType == TradeInfoType.TRADE_INFO_COST) {

                item.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), orderSide);
                value = "-";

            } else if (infoType == TradeInfoType.TRADE_INFO_UNIT) {

                item.dispValue = mContext.getResources().getString(AppResources.StringRes.string_trade_unit);
                value = "-";
            }

            item.value = value;
            map.put(infoType, item);

        }

        info.resetToDefault = resetToDefault;
        info.viewItemMap = map;
        info.params = params;

        return info;

    }

    @Override
    public ViewStateItemGroup createTtItem(Vector<Object> params) {

        // Unlike createViewItem, reset defaults to true here, and the last Boolean in params
        // overrides it.
        boolean resetToDefault = true;

        if (params != null) {
            for (Object obj : params) {
                if (obj instanceof Boolean) {
                    resetToDefault = (boolean) obj;
                }
            }
        }

        TradeAccount tradeAccount = mCallback.getTradeAccount();

        ViewStateItemGroup item = new ViewStateItemGroup();

        // The list and the default order type come from TradeDefaults for this account and trade
        // type; a null list yields an empty map and no default item.
        DefaultTradeOTItem defaultTradeOTItem = TradeDefaults.getDefaultTradeOTItem(tradeAccount, getTradeType());

        AccountType defaultOt = defaultTradeOTItem.ot;

        Map<Object, ViewStateItem> tradeOtList = new LinkedHashMap<>();

        if(defaultTradeOTItem.list != null) {

            for (AccountType ot : defaultTradeOTItem.list) {

                if (ot != null) {

                    ViewStateItem child = new ViewStateItem();

                    String displayValue = OrderBoxUtils.getOrderTypeText(mContext, ot);

                    child.dispValue = displayValue;
                    child.value = ot;

                    // Keyed by AccountType, so a duplicate in the list keeps its first position in
                    // the LinkedHashMap but holds the later item.
                    tradeOtList.put(ot, child);

                    //找到預設的OT化為被選到狀態
                    //若有需重置狀態, 才需要比對
                    if (resetToDefault && ot == defaultOt) {
                        item.defaultViewItem = child;
                    }

                }

            }

        }

        item.resetToDefault = resetToDefault;
        item.viewItemMap = tradeOtList;
        item.params = params;

        return item;

    }

    /**
     * Empty input gives null and any numeric text gives None. Otherwise a recognized price keyword
     * wins, with the passed orderType as the fallback. Example: "101.5" gives None.
     */
    @Override
    public PriceType resolvePriceType(PriceType orderType, String strPrice) {

        if (DjHelper.isNullOrEmpty(strPrice)) return null;

        if (TradeUtil.isNumeric(strPrice)) {

            return PriceType.None;

        } else {

            PriceType pt = TradeViewHelper.parsePriceType(strPrice);

            if (pt != null)
                return pt;

            return orderType;

        }

    }

    @Override
    public ViewStateItemGroup createPriceItem(Vector<Object> params) {

        // A null params becomes a vector holding an empty pair, so the pair step below then sets
        // both price and type to null.
        if (params == null) {
            params = new Vector<>();
            params.add(new Pair2<PriceType, String>(null, null));
        }

        ChangeType changeType = null;
        OrderInfo orderInfo = null;
        Pair2<PriceType, String> pair = null;

        if (params == null || params.size() < 1){
            pair = new Pair2<>(null, null);
        } else {

            // Null entries are skipped, and for each kind the last one found wins.
            for (Object obj : params) {

                if (obj == null) {
                    continue;
                } else if (obj instanceof ChangeType) {
                    changeType = (ChangeType) obj;
                } else if (obj instanceof OrderInfo) {
                    orderInfo = (OrderInfo) obj;
                } else if (obj instanceof Pair2) {
                    pair = (Pair2<PriceType, String>) obj;
                }

            }
        }

        String strDefaultPrice = null;
        PriceType priceType = null;
        boolean resetToDefault = false;
        boolean isNumeric = false;

        if (changeType != null) {

            switch (changeType) {

                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    // Stepping needs the current price and limits from orderInfo. A numeric
                    // stepped result sets the type to None, a non-numeric one forces a reset, and
                    // without orderInfo nothing changes.
                    if (orderInfo != null) {

                        BasePriceHandler priceHandler = PriceHandlerFactory.getInstance(mContext).getHandler(getTradeType());
                        priceHandler.setSymbolInfo(orderInfo.symbolInfo);

                        switch (changeType) {
                            case PRICE_INCREASE:
                                strDefaultPrice = priceHandler.increasePrice(orderInfo.strPrice, orderInfo.limitPair);
                                break;

                            case PRICE_DECREASE:
                                strDefaultPrice = priceHandler.decreasePrice(orderInfo.strPrice, orderInfo.limitPair);
                                break;
                        }

                        if (TradeUtil.isNumeric(strDefaultPrice)) {

                            priceType = PriceType.None;

                        } else {

                            resetToDefault = true;
                        }
                    } else {
                        resetToDefault = false;
                        strDefaultPrice = null;
                    }
                    break;

                case TT_CHANGE:
                    // TT_CHANGE and VISIBLE_CHANGE clear the price only while a symbol is set.
                    if (!DjHelper.isNullOrEmpty(mCallback.getSymbolID())) {
                        resetToDefault = true;
                        strDefaultPrice = null;
                    }
                    break;

                case VISIBLE_CHANGE:
                    if (!DjHelper.isNullOrEmpty(mCallback.getSymbolID())) {
                        resetToDefault = true;
                        strDefaultPrice = null;
                    }
                    break;

            }

        }

        //有傳入價格時以其為預設值
        if (pair != null) {
            // A pair overrides whatever the change step produced, including a stepped price,
            // though a reset already requested still clears it below.
            priceType = pair.first;
            strDefaultPrice = pair.second;
        }

        // For STK_AFTER the price is always cleared.
        if (mCallback.getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER){
            resetToDefault = true;
            strDefaultPrice = null;
        }

        if(!resetToDefault){

            if (TradeUtil.isNumeric(strDefaultPrice)) {

                // Zero or negative prices are kept only for FutureM and OptionM. Example: "0"
                // resets the field on other trade types but is kept for FutureM.
                if (Double.parseDouble(strDefaultPrice) > 0 ||
                        getTradeType() == ProductType.FutureM ||
                        getTradeType() == ProductType.OptionM) {
                    isNumeric = true;
                } else {
                    resetToDefault = true;
                    strDefaultPrice = null;
                    priceType = null;
                }

            } else {

                // For text, a parsed keyword replaces the type. LIMIT and None then drop the text,
                // other known types keep it formatted, and an unknown type clears both.
                PriceType pt = TradeViewHelper.parsePriceType(strDefaultPrice);

                if (pt != null)
                    priceType = pt;

                if (priceType == PriceType.LIMIT || priceType == PriceType.None) {

                    strDefaultPrice = null;
                    isNumeric = true;

                } else if (priceType != null) {

                    strDefaultPrice = formatValue(strDefaultPrice);
                    isNumeric = true;

                } else {

                    strDefaultPrice = null;
                    priceType = null;
                }

            }

        } else {

            strDefaultPrice = null;
            priceType = null;

        }

        // From here, resetToDefault means an item is supplied: a cleared one with null text and
        // type when a reset was asked for, or the validated price and type when one was found.
        // Otherwise no item is built.
        if(resetToDefault){

            strDefaultPrice = null;
            priceType = null;

        }else{

            resetToDefault = isNumeric;

        }

        ViewStateItemGroup info = new ViewStateItemGroup();

        Map<Object, ViewStateItem> itemMap = new LinkedHashMap<>();
        ViewStateItem item = null;

        if (resetToDefault) {

            item = new ViewStateItem();

            item.dispValue = strDefaultPrice;
            item.value = priceType;

        }

        info.defaultViewItem = item;
        info.resetToDefault = resetToDefault;

        // The price key is always present, mapped to null when no item was built.
        itemMap.put(TradeFieldId.FIELD_ID_PRICE, item);
        info.viewItemMap = itemMap;
        info.params = params;

        return info;

    }

    //有口數上限時, 超過上限則顯示提示
    @Override
    public QtyCheckResult checkOrderQty(TradeLimitInfo limitInfo) {

        // A null limitInfo returns null without any check.
        if (limitInfo != null) {

            boolean isVip;

            Integer maxQty = getMaxQty(limitInfo.tradeAccount, getTradeType(), limitInfo.tt);

            if (maxQty != null) {

                int strQtyInt = Omits.OmitInt;

                if (TradeUtil.isNumeric(limitInfo.strQty))
                    strQtyInt = Integer.valueOf(limitInfo.strQty);

                // A non-numeric quantity counts as over the limit. Example: with maxQty 10, "10"
                // passes, while "11" or "abc" shows the dialog and returns null.
                isVip = (strQtyInt != Omits.OmitInt) && strQtyInt <= maxQty;

            } else {
                isVip = true;
            }

            if (isVip)
                return super.checkOrderQty(limitInfo);

            initialize();
        }

        return null;

    }

    //顯示超過口數上限的對話框
    private void initialize() {

        // The dialog cannot be cancelled; its main action has no listener, and the sub action
        // calls openTradePage.
        IconMessageDialog2 dialog = new IconMessageDialog2(mContext);
        dialog.setMessage(ThemeManager.getInstance().getUIText(AppResources.StringRes.error_msg_max_qty));
        dialog.getDialog().setCancelable(false);
        dialog.setMainAction(AppResources.StringRes.string_submit_max_qty_dialog, null);
        dialog.setSubAction(AppResources.StringRes.string_UIT_Setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage();
            }
        });
        dialog.show();

    }

    @Override
    protected void openTradePage() {

        // Acts only when exactly one receiver is registered under that key; with none or several,
        // nothing happens.
        LinkedList<Object> receivers = EventBus.getReceivers("CALLBACK_OPEN_TRADE_PAGE");

        if (receivers.size() == 1) {

            Refreshable receiver = (Refreshable) receivers.get(0);
            receiver.refresh();

        }

    }

    @Override
    protected Integer getMaxQty(TradeAccount tradeAccount, ProductType tradeType, com.garnebex.djcoretrade.data.order.ProductType tt) {

        // The setting data is read and discarded, and returning null means no quantity limit
        // applies.
        TradeSettingHelper.getInstance().getTradeSettingData();

        return null;

    }

}
