/*
 * Builds the view state for the stock order box: which fields refresh on each kind of change,
 * which fields reset on init or product change, and the items for order type, quantity and the
 * cost and margin info panel. The overriding methods call the superclass first and then add to or
 * replace its result. The info panel is filled from the callback's buy/sell side and its stock
 * margin extra info. handleAction turns cost and margin-info requests into calls on the trade
 * order model, and getOrderPrice picks the price a cost request is sent with.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockinfo;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.orderbox.tradeinfo.TradeInfoPresenter;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.qty.DetailQtyCalc;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockTradeInfoGroup extends TradeInfoPresenter {
    /**
     * Shared by every instance; createViewItem and handleAction log through it under the
     * TRACE_COST tag.
     */
    protected static final Logger logger = LoggerFactory.getLogger(StockTradeInfoGroup.class);

    public StockTradeInfoGroup(Context context) {
        super(context);
    }

    /**
     * Fixes the product type to stock, and the methods below pass it on to the quantity
     * calculator, the default order type lookup and the margin label.
     */
    @Override
    public ProductType getTradeType() {
        return ProductType.Stock;
    }

    @Override
    public void bindCallback(OrderParams orderParams) {
        // A new quantity handler is made on each call, so it always works on the order params most
        // recently bound.
        this.mQtyHandler = new DetailQtyCalc(orderParams, getTradeType());
    }

    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap() {
        // Starts from the superclass map and overwrites the entries for trade type, order type,
        // price, quantity and buy/sell changes with stock-specific field lists.
        Map<ChangeType, Vector<TradeFieldId>> map = super.createViewEventOrderFieldIDMap();
        // A trade type change is the widest refresh, because order type, quantity, price, buttons
        // and info can all depend on it.
        Vector<TradeFieldId> vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_OT_GROUP);
        vector.add(TradeFieldId.FIELD_ID_QTY);
        vector.add(TradeFieldId.FIELD_ID_PRICE);
        vector.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        vector.add(TradeFieldId.FIELD_ID_INFO);
        vector.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.TT_CHANGE, vector);
        // The info panel is in every list below, since cost and margin text depend on order type,
        // price, quantity and side.
        vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_INFO);
        vector.add(TradeFieldId.FIELD_ID_BS);
        map.put(ChangeType.OT_CHANGE, vector);
        vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_INFO);
        vector.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.PRICE_CHANGE, vector);
        vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_INFO);
        vector.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.QTY_CHANGE, vector);
        vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_INFO);
        vector.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.BS_CHANGE, vector);
        // The visibility and account lists are taken from the superclass map and extended in place
        // rather than replaced.
        vector = map.get(ChangeType.VISIBLE_CHANGE);
        if (vector == null)
            vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_OT_GROUP);
        Vector<TradeFieldId> vector1 = map.get(ChangeType.ACCOUNT_CHANGE);
        vector = vector1;
        if (vector1 == null)
            vector = new Vector();
        vector.add(TradeFieldId.FIELD_ID_TT_GROUP);
        vector.add(TradeFieldId.FIELD_ID_OT_GROUP);
        return map;
    }

    @Override
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode) {
        // Adds stock group fields to the superclass reset list: on INIT with DEFAULT both trade
        // type and order type groups, on INIT with CLEAR only the info panel, and on a product
        // change with DEFAULT only the order type group; every other event and mode pair gets the
        // superclass list unchanged.
        List<TradeFieldId> list = super.getResetFieldList(eventType, clearMode);
        if (eventType == EventType.INIT) {
            if (clearMode == ClearMode.DEFAULT) {
                list.add(TradeFieldId.FIELD_ID_TT_GROUP);
                list.add(TradeFieldId.FIELD_ID_OT_GROUP);
            } else if (clearMode == ClearMode.CLEAR) {
                list.add(TradeFieldId.FIELD_ID_INFO);
            }
        } else if (eventType == EventType.CHANGE_PRODUCT && clearMode == ClearMode.DEFAULT) {
            list.add(TradeFieldId.FIELD_ID_OT_GROUP);
        }
        return list;
    }

    @Override
    protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> fieldList, ClearMode clearMode) {
        // Only the trade type group gets a stock-specific reset item here; entries the superclass
        // built for other fields stay in the map as they are.
        Map<TradeFieldId, ViewStateItemGroup> map = super.buildResetMap(fieldList, clearMode);
        if (fieldList != null && fieldList.size() > 0) {
            Iterator<TradeFieldId> iterator = fieldList.iterator();
            while (iterator.hasNext()) {
                TradeFieldId tradeFieldId = iterator.next();
                ViewStateItemGroup viewStateItemGroup = null;
                if (tradeFieldId == TradeFieldId.FIELD_ID_TT_GROUP) {
                    // The flag handed to createOrderBtnItem is true only for ClearMode.DEFAULT, so
                    // a CLEAR reset passes false.
                    boolean bool = false;
                    if (clearMode == ClearMode.DEFAULT)
                        bool = true;
                    Vector<Object> vector = new Vector();
                    vector.add(Boolean.valueOf(bool));
                    viewStateItemGroup = createOrderBtnItem(vector);
                }
                // Fields with no stock item leave the map untouched, so a superclass entry for
                // them is never overwritten with null.
                if (viewStateItemGroup != null)
                    map.put(tradeFieldId, viewStateItemGroup);
            }
        }
        return map;
    }

    @Override
    protected ViewStateItemGroup createViewItemGroup(ChangeType changeType, TradeFieldId fieldId, Vector<Object> params) {
        // Every field but the order type group returns the superclass item.
        ViewStateItemGroup viewStateItemGroup = super.createViewItemGroup(changeType, fieldId, params);
        switch (fieldId) {
            default:
                return viewStateItemGroup;
            case FIELD_ID_OT_GROUP:
                break;
        }
        // The order type group is built through createTtItem with one extra Boolean saying whether
        // to preselect the account's default order type.
        boolean selectDefaultOT = true;
        // On a trade type change the default is preselected only when the new trade type is
        // STK_ODD; any other change always preselects it.
        if (changeType == ChangeType.TT_CHANGE && this.mCallback.getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
            selectDefaultOT = false;
        // The flag is appended to the caller's params vector, so that vector gains one element.
        params.add(Boolean.valueOf(selectDefaultOT));
        return createTtItem(params);
    }

    @Override
    public ViewStateItemGroup createBsItem(Vector<Object> params) {
        // Reads the change type and the last Boolean from params, skips TradeLimitInfo entries,
        // and only changes the superclass item when the change is a trade type change.
        ViewStateItemGroup viewStateItemGroup = super.createBsItem(params);
        boolean isTtChange = false;
        ViewStateItem viewStateItem = null;
        boolean resetToDefault = true;
        ChangeType changeType = null;
        boolean showDefault = false;
        if (params != null && params.size() >= 1) {
            for (Object object : params) {
                if (object != null) {
                    if (object instanceof ChangeType) {
                        changeType = (ChangeType) object;
                        continue;
                    }
                    if (object instanceof TradeLimitInfo) {
                        continue;
                    }
                    if (object instanceof Boolean) {
                        showDefault = (Boolean) object;
                    }
                }
            }
        }

        String qtyValue = null;
        String qtyDispValue = null;
        // With TT_CHANGE and a true Boolean, the quantity reset value and display both come from
        // getQtyRuleText(true, true); with TT_CHANGE and false, the item is left null and
        // resetToDefault is false.
        if (changeType == ChangeType.TT_CHANGE) {
            isTtChange = true;
            if (showDefault) {
                qtyValue = getQtyRuleText(true, true);
                qtyDispValue = getQtyRuleText(true, true);
            } else {
                resetToDefault = false;
            }
        } else {
            // Any other change type, or no ChangeType in params, leaves the superclass group
            // unchanged.
            resetToDefault = false;
        }

        // only a trade type change resets the quantity item
        if (isTtChange) {
            if (resetToDefault) {
                viewStateItem = new ViewStateItem();
                viewStateItem.dispValue = qtyDispValue;
                viewStateItem.value = qtyValue;
            }
            // When no default is shown, FIELD_ID_QTY is still put into the map, mapped to null.
            viewStateItemGroup.defaultViewItem = viewStateItem;
            viewStateItemGroup.resetToDefault = resetToDefault;
            viewStateItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_QTY, viewStateItem);
        }
        return viewStateItemGroup;
    }

    @Override
    public ViewStateItemGroup createTtItem(Vector<Object> params) {
        boolean selectDefaultOT = true;
        // The last Boolean in params decides preselection; with no Boolean at all, the default
        // order type is preselected.
        ViewStateItemGroup viewStateItemGroup = super.createTtItem(params);
        if (params != null)
            for (Object object : params) {
                if (object instanceof Boolean)
                    selectDefaultOT = ((Boolean)object).booleanValue();
            }
        if (selectDefaultOT) {
            TradeAccount tradeAccount = this.mCallback.getTradeAccount();
            // The default order type comes from TradeDefaults for the stock product and the
            // callback's current trade account.
            AccountType accountType = TradeDefaults.getDefaultStockOT(getTradeType(), tradeAccount);
            // Every key of the superclass map is cast to AccountType, so the map must be keyed
            // only by order types; the last key equal to the default becomes the default item, and
            // if none matches the superclass default is kept.
            for (Object object : viewStateItemGroup.viewItemMap.keySet()) {
                if ((AccountType)object == accountType)
                    viewStateItemGroup.defaultViewItem = viewStateItemGroup.viewItemMap.get(object);
            }
        }
        return viewStateItemGroup;
    }

    @Override
    protected ViewStateItemGroup createTradeInfo(ClearMode clearMode) {
        // Builds a placeholder info panel that createViewItem later overwrites with real values.
        ViewStateItemGroup viewStateItemGroup = new ViewStateItemGroup();
        // every clear mode builds the same item set
        switch (clearMode) {
            default:
                OrderSide orderSide = this.mCallback.getBS();
                Map<Object, ViewStateItem> linkedHashMap = new LinkedHashMap<>();
                // The LinkedHashMap keeps this array's order, which sets the order the panel rows
                // are shown in.
                for (TradeInfoType tradeInfoType : new TradeInfoType[] { TradeInfoType.TRADE_INFO_COST, TradeInfoType.TRADE_INFO_UNIT, TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO, TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC, TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC, TradeInfoType.TRADE_INFO_MARK_DT, TradeInfoType.TRADE_INFO_MARGES_DESC, TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC, TradeInfoType.TRADE_INFO_QUOTA_DISPLAY_ALL }) {
                    ViewStateItem viewStateItem = new ViewStateItem();
                    // Cost and unit rows show their label with a "-" value; every other row gets
                    // an empty string until margin info arrives.
                    String str = "-";
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                        viewStateItem.dispValue = TradeViewHelper.getMarginLabel(this.mContext, getTradeType(), orderSide);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {
                        viewStateItem.dispValue = this.mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);
                    } else {
                        str = "";
                    }
                    viewStateItem.value = str;
                    linkedHashMap.put(tradeInfoType, viewStateItem);
                }
                viewStateItemGroup.viewItemMap = linkedHashMap;
                return viewStateItemGroup;
        }
    }

    @Override
    public ViewStateItemGroup createViewItem(Vector<Object> params) {
        logger.debug("TRACE_COST, getTradeInfoViewStateItemGroup");
        // Builds the info panel rows named in params, or a default set when none are named,
        // filling margin rows from the callback's stock margin extra info.
        ViewStateItemGroup viewStateItemGroup = new ViewStateItemGroup();
        OrderSide orderSide = this.mCallback.getBS();
        this.mCallback.getOT();
        Map<Object, ViewStateItem> linkedHashMap = new LinkedHashMap<>();
        Vector<TradeInfoType> infoTypes = new Vector<>();
        boolean resetToDefault = false;
        if (params != null && params.size() != 0) {
            for (Object param : params) {
                // A Vector param replaces the list outright, so TradeInfoType params placed before
                // it are dropped and those after it are added to the caller's own vector.
                if (param instanceof Vector) {
                    infoTypes = (Vector<TradeInfoType>) param;
                    continue;
                }
                if (param instanceof TradeInfoType) {
                    infoTypes.add((TradeInfoType) param);
                    continue;
                }
                // The last Boolean in params sets resetToDefault on the group; with none it stays
                // false.
                if (param instanceof Boolean)
                    resetToDefault = ((Boolean)param).booleanValue();
            }
        }
        // The default set has eight rows and leaves out TRADE_INFO_QUOTA_DISPLAY_ALL, which is
        // only built when asked for.
        if (infoTypes.size() == 0) {
            infoTypes.add(TradeInfoType.TRADE_INFO_COST);
            infoTypes.add(TradeInfoType.TRADE_INFO_UNIT);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_DT);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO);
        }
        for (TradeInfoType tradeInfoType : infoTypes) {
            ViewStateItem viewStateItem = new ViewStateItem();
            String str = "-";
            Integer integer = null;
            if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                viewStateItem.dispValue = TradeViewHelper.getMarginLabel(this.mContext, getTradeType(), orderSide);
            } else if (tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {
                viewStateItem.dispValue = this.mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);
            } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC || tradeInfoType == TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC || tradeInfoType == TradeInfoType.TRADE_INFO_MARK_DT || tradeInfoType == TradeInfoType.TRADE_INFO_MARGES_DESC || tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC || tradeInfoType == TradeInfoType.TRADE_INFO_QUOTA_DISPLAY_ALL) {
                ExtraInfo extraInfo = this.mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_STOCK_MARGIN_INFO);
                StockMarginInfo stockMarginInfo = null;
                if (extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0) {
                    Object typeObj = extraInfo.mTypeObjs.get(0);
                    if (typeObj instanceof StockMarginInfo)
                        stockMarginInfo = (StockMarginInfo)typeObj;
                }
                if (stockMarginInfo != null) {
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC) {
                        str = stockMarginInfo.markWarnMsgDesc;
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC) {
                        str = stockMarginInfo.markShortDellDesc;
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_DT) {
                        // The day-trade row is the only one carrying a number, so its value
                        // becomes a pair of text and that number.
                        str = stockMarginInfo.dtDesc;
                        integer = stockMarginInfo.dt;
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARGES_DESC) {
                        str = stockMarginInfo.qtyMargesDesc;
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                        str = stockMarginInfo.mainControlDesc;
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_QUOTA_DISPLAY_ALL) {
                        str = stockMarginInfo.quotaDisplayDesc;
                    } else {
                        str = "";
                    }
                } else {
                    // With no margin info the day-trade row still gets a pair, using -1 as the
                    // number; for example params holding only TRADE_INFO_MARK_DT give a value of
                    // ("", -1), while the other description rows get a plain "".
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_DT)
                        integer = -1;
                    str = "";
                }
            } else {
                // TRADE_INFO_STOCK_MARGIN_INFO and any other type not handled above get an empty
                // string value.
                str = "";
            }
            if (integer != null) {
                viewStateItem.value = new Pair2<>(str, integer);
            } else {
                viewStateItem.value = str;
            }
            linkedHashMap.put(tradeInfoType, viewStateItem);
        }
        viewStateItemGroup.resetToDefault = resetToDefault;
        viewStateItemGroup.viewItemMap = linkedHashMap;
        // The original params are kept on the group, so a consumer can see which rows and flag it
        // was built with.
        viewStateItemGroup.params = params;
        return viewStateItemGroup;
    }

    @Override
    public boolean handleAction(TradeRequestType requestType, Vector<Object> params) {
        // The superclass handles the request first; stock requests are tried only when it reports
        // the action as not handled.
        boolean isHandleAction = super.handleAction(requestType, params);
        if (isHandleAction)
            return true;
        logger.debug("TRACE_COST, updateTradeInfoGroupWithOrderViewStateItemGroup, queryTradeData, type={}", requestType);
        switch (requestType) {
            case TYPE_COST_STOCK:
                // A cost request needs at least nine params; with fewer it returns false and sends
                // nothing.
                if (params == null || params.size() < 9)
                    return false;
                TradeAccount tradeAccount = null;
                String symbolID = null;
                OrderSide orderSide = null;
                com.garnebex.djcoretrade.data.order.ProductType tradeType = null;
                AccountType accountType = null;
                PriceType priceType = null;
                QuoteFields quoteFields = null;
                String viewPrice = "";
                String qty = "";
                // Most params are matched by type, so if a type appears twice the later one wins,
                // but strings are matched by position: index 1 is the symbol, index 6 the quantity
                // and index 7 the price typed in the view.
                for (int i = 0; i < params.size(); i++) {
                    Object object = params.get(i);
                    if (object != null) {
                        if (object instanceof TradeAccount) {
                            tradeAccount = (TradeAccount)object;
                            continue;
                        }
                        if (object instanceof String) {
                            if (i == 1) {
                                symbolID = (String)object;
                                continue;
                            }
                            if (i == 6) {
                                qty = (String)object;
                                continue;
                            }
                            if (i == 7) {
                                viewPrice = (String)object;
                                continue;
                            }
                            // Strings at any other index are ignored.
                            continue;
                        }
                        if (object instanceof OrderSide) {
                            orderSide = (OrderSide)object;
                            continue;
                        }
                        if (object instanceof com.garnebex.djcoretrade.data.order.ProductType) {
                            tradeType = (com.garnebex.djcoretrade.data.order.ProductType)object;
                            continue;
                        }
                        if (object instanceof AccountType) {
                            accountType = (AccountType)object;
                            continue;
                        }
                        if (object instanceof PriceType) {
                            priceType = (PriceType)object;
                            continue;
                        }
                        if (object instanceof QuoteFields)
                            quoteFields = (QuoteFields)object;
                    }
                }
                logger.debug("TRACE_COST, updateTradeInfoGroupWithOrderViewStateItemGroup, requestCalcStock, viewPrice={}", viewPrice);
                // The price sent may be null when none can be derived, for example a limit order
                // whose view price is empty.
                String orderPrice = getOrderPrice(tradeType, priceType, orderSide, quoteFields, viewPrice);
                return this.mTradeOrderModel.requestCalcStock(tradeAccount, symbolID, orderSide, tradeType, accountType, qty, orderPrice);
            case TYPE_STOCK_MARGIN_INFO:
                // A margin info request casts index 0 to a trade account and index 1 to a symbol
                // string, so any other types there throw ClassCastException.
                if (params == null || params.size() < 2)
                    return false;
                return this.mTradeOrderModel.requestStockMarginInfo((TradeAccount)params.get(0), (String)params.get(1));
            case TYPE_CANCEL_COST:
                return this.mTradeOrderModel.cancelCost();
        }
        // Request types not handled here or by the superclass return false.
        return false;
    }

    protected String getOrderPrice(com.garnebex.djcoretrade.data.order.ProductType tradeType, PriceType priceType, OrderSide orderSide, QuoteFields quoteFields, String viewPrice) {
        // After-hours stock orders ignore the price type and use the quote's last price if it is
        // numeric, otherwise its previous close, and null when there is no quote.
        if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            if (quoteFields != null) {
                String priceValue = quoteFields.mPriceValue;
                if (!TradeUtil.isNumeric(priceValue))
                    return quoteFields.mPreClose;
                return priceValue;
            }
            return null;
        }
        // None and LIMIT use the view price; viewPrice must not be null, since equals is called on
        // it, and an empty string gives null.
        if (priceType == PriceType.None || priceType == PriceType.LIMIT) {
            if (!viewPrice.equals(""))
                return viewPrice;
            return null;
        }
        // Limit-down, limit-up and reference prices come from the matching quote field, and a
        // blank field falls through to null.
        if (quoteFields != null && priceType == PriceType.DOWNLIMIT && !QuoteFormatUtil.isBlankValue(quoteFields.mDownLimit))
            return quoteFields.mDownLimit;
        if (quoteFields != null && priceType == PriceType.UPLIMIT && !QuoteFormatUtil.isBlankValue(quoteFields.mUpLimit))
            return quoteFields.mUpLimit;
        if (quoteFields != null && priceType == PriceType.REFPRICE && !QuoteFormatUtil.isBlankValue(quoteFields.mPreClose))
            return quoteFields.mPreClose;
        // Any other price type, or a missing quote, gives null.
        return null;
    }
}
