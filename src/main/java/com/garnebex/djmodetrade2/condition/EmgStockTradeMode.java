/*
 * Builds the order-box view state for EmgStock products on top of BaseTradeOrderPresenter and
 * forwards their cost requests to the order model. Base-class hooks are overridden to decide three
 * things: which fields refresh on each ChangeType, which fields reset on init or clear, and what
 * the trade-type, info and quantity groups contain. A TYPE_COST_STOCK action unpacks its
 * positional parameter vector, turns the price text into a request price through resolvePrice, and
 * calls requestCalcStock. A TYPE_CANCEL_COST action calls cancelCost. createTradeInfo reads the
 * current order side from mCallback.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.qty.DetailQtyCalc;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EmgStock 商品的委託模式
 */
public class EmgStockTradeMode extends BaseTradeOrderPresenter {
    protected static final Logger logger = LoggerFactory.getLogger(EmgStockTradeMode.class);

    public EmgStockTradeMode(Context _context) {
        super(_context);
    }

    @Override
    public ProductType getTradeType() {
        return ProductType.EmgStock;
    }

    /**
     * Only sets mQtyHandler to a new DetailQtyCalc tied to this callback and to EmgStock,
     * replacing any earlier handler.
     */
    @Override
    public void bindCallback(OrderParams callback) {
        mQtyHandler = new DetailQtyCalc(callback, getTradeType());
    }

    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap() {
        // Starts from the base map, then replaces the TT, price, quantity and BS entries outright
        // with fresh vectors, so whatever the base listed for those events is dropped.
        Map<ChangeType, Vector<TradeFieldId>> eventFieldIDs = super.createViewEventOrderFieldIDMap();
        Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
        // A trade-type switch refreshes the quantity field (built by createQtyItem) and the info
        // group.
        fieldIds.add(TradeFieldId.FIELD_ID_QTY);
        fieldIds.add(TradeFieldId.FIELD_ID_INFO);
        eventFieldIDs.put(ChangeType.TT_CHANGE, fieldIds);

        // Price, quantity and side changes each get their own vector listing the info and order
        // button groups, so changing one list later does not touch the others.
        fieldIds = new Vector<TradeFieldId>();
        fieldIds.add(TradeFieldId.FIELD_ID_INFO);
        fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        eventFieldIDs.put(ChangeType.PRICE_CHANGE, fieldIds);

        fieldIds = new Vector<TradeFieldId>();
        fieldIds.add(TradeFieldId.FIELD_ID_INFO);
        fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        eventFieldIDs.put(ChangeType.QTY_CHANGE, fieldIds);

        fieldIds = new Vector<TradeFieldId>();
        fieldIds.add(TradeFieldId.FIELD_ID_INFO);
        fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        eventFieldIDs.put(ChangeType.BS_CHANGE, fieldIds);



        // ACCOUNT_CHANGE is extended rather than replaced: the base vector keeps its fields and
        // gains the OT group, and a new vector is created only when the base had no entry.
        fieldIds = eventFieldIDs.get(ChangeType.ACCOUNT_CHANGE);
        if(fieldIds == null) {
            fieldIds = new Vector<TradeFieldId>();
            eventFieldIDs.put(ChangeType.ACCOUNT_CHANGE, fieldIds);
        }
        fieldIds.add(TradeFieldId.FIELD_ID_OT_GROUP);

        return eventFieldIDs;
    }

    @Override
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearModel) {
        // Adds to the base list in place, so the base must return a mutable list. INIT with
        // DEFAULT adds the TT group, INIT with CLEAR adds the info group, and ON_CLEAR with CLEAR
        // adds the TT group. Any other pair returns the base list unchanged.
        List<TradeFieldId> styles = super.getResetFieldList(eventType, clearModel);

        if (eventType == EventType.INIT) {
            if (clearModel == ClearMode.DEFAULT) {
                styles.add(TradeFieldId.FIELD_ID_TT_GROUP);
            } else if (clearModel == ClearMode.CLEAR) {
                styles.add(TradeFieldId.FIELD_ID_INFO);
            }
        } else if (eventType == EventType.ON_CLEAR) {
            if (clearModel == ClearMode.CLEAR) {
                styles.add(TradeFieldId.FIELD_ID_TT_GROUP);
            }
        }
        return styles;
    }



    @Override
    protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> resetTradeStyles, ClearMode defaultType) {
        // Only the TT group is rebuilt here: every other reset field keeps the group the base
        // built, while a TT group from the base is overwritten.
        Map<TradeFieldId, ViewStateItemGroup> viewItemMap = super.buildResetMap(resetTradeStyles, defaultType);
        if (resetTradeStyles != null && resetTradeStyles.size() > 0) {
            for (TradeFieldId resetStyle : resetTradeStyles) {
                ViewStateItemGroup data = null;
                if (resetStyle == TradeFieldId.FIELD_ID_TT_GROUP) {
                    // The flag tells createTtItem whether this reset restores defaults: DEFAULT
                    // gives true, and CLEAR or any other mode gives false.
                    boolean isDefault = (defaultType == ClearMode.DEFAULT) ? true : false;
                    Vector<Object> list1 = new Vector<Object>();
                    list1.add(isDefault);
                    data = createTtItem(list1);
                }
                if (data != null) {
                    viewItemMap.put(resetStyle, data);
                }
            }
        }
        return viewItemMap;
    }

    /**
     * Build ViewItemGroup of Order Trade Total Information
     */
    @Override
    protected ViewStateItemGroup createTradeInfo(ClearMode defaultType) {
        // Builds two rows, cost then unit, in a LinkedHashMap keyed by TradeInfoType so they keep
        // that order; both rows start with the value "-" whatever defaultType is.
        ViewStateItemGroup item = new ViewStateItemGroup();
        String resetInfo = "";
        ViewStateItem viewItem = null;

        switch (defaultType) {
            case CLEAR:
                break;
        }
        OrderSide bs = mCallback.getBS();
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        TradeInfoType[] infoStyles = {
                TradeInfoType.TRADE_INFO_COST, TradeInfoType.TRADE_INFO_UNIT
        };
        int count = infoStyles.length;
        for (int index = 0; index < count; index++) {
            TradeInfoType infoStyle = infoStyles[index];
            viewItem = new ViewStateItem();
            if (infoStyle == TradeInfoType.TRADE_INFO_COST) {
                // The cost label is looked up per product type and order side, so it can differ
                // between buy and sell on the next rebuild.
                viewItem.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), bs);

                resetInfo = "-";

            } else if (infoStyle == TradeInfoType.TRADE_INFO_UNIT) {
                viewItem.dispValue = mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);

                resetInfo = "-";
            }
            viewItem.value = resetInfo;

            viewItemMap.put(infoStyle, viewItem);
        }
        item.viewItemMap = viewItemMap;
        return item;

    }


    /**
     * TT_CHANGE 時依傳入的 Boolean 決定是否將數量欄位恢復預設值
     */
    @Override
    public ViewStateItemGroup createQtyItem(Vector<Object> params) {
        // Parameters arrive untyped and are sorted by runtime type; nulls are skipped and, when
        // several share a type, the last one wins. Only a TT_CHANGE with Boolean true builds a
        // default quantity item, whose value and display text both come from getQtyRuleText(true,
        // false).
        ViewStateItemGroup otViewGroup = super.createQtyItem(params);
        ViewStateItem otViewItem = null;
        ChangeType viewEventType = null;
        boolean isTT = false;
        boolean isChange = false;
        String dispText = null,dispText2 = null;
        // A null or empty vector returns the base group as it is.
        if (params == null || params.size() < 1) {
            return otViewGroup;
        }
        for (Object param: params){
            if(param == null) continue;
            if(param instanceof ChangeType) {
                viewEventType = (ChangeType) param;

            } else if(param instanceof TradeLimitInfo) {
                TradeLimitInfo limitInfo = (TradeLimitInfo)param;

            } else if(param instanceof Boolean) {
                isTT = (boolean)param;

            }
        }

        // Any ChangeType other than TT_CHANGE leaves isChange false, so the base group is returned
        // untouched.
        if(viewEventType != null) {
            switch (viewEventType) {

                case TT_CHANGE:
                    isChange = true;
                    if (isTT) {
                        dispText = getQtyRuleText(true, false);
                        dispText2 = getQtyRuleText(true, false);
                        otViewItem = new ViewStateItem();

                        otViewItem.value = dispText;
                        otViewItem.dispValue = dispText2;
                    }
                    break;
                default:
                    break;
            }
        }

        // Example: [TT_CHANGE, true] stores the rule item as the default, sets resetToDefault and
        // puts the item under FIELD_ID_QTY. [TT_CHANGE, false] stores null in all three places and
        // sets resetToDefault to false.
        if(isChange) {
            otViewGroup.defaultViewItem = otViewItem;
            otViewGroup.resetToDefault = (otViewItem != null)? true: false;
            otViewGroup.viewItemMap.put(TradeFieldId.FIELD_ID_QTY, otViewItem);
        }
        return otViewGroup;
    }

    @Override
    public boolean handleAction(TradeRequestType requestMode, Vector<Object> params) {
        // The base gets the first chance; only requests it does not handle fall through to the
        // EmgStock cases, and any other request type returns false.
        if(super.handleAction(requestMode, params)) return true;
        TradeAccount tAcnt = null;
        switch (requestMode) {
            case TYPE_COST_STOCK: {
                // With fewer than eight parameters no cost request is sent and the method returns
                // false.
                if (params == null || params.size() < 8) {
                    break;
                }

                String symbolID = null;
                OrderSide oc = null;
                com.garnebex.djcoretrade.data.order.ProductType tt = null;
                AccountType ot = null;

                String strPrice = ""; // disp String Price
                String strQty = "";
                PriceType pt = null;
                int paramCount = params.size();
                // Typed values (account, side, product type, account type, price type) are matched
                // at any index, but strings are positional: index 1 is the symbol ID, 6 the
                // quantity text and 7 the price text. Strings at other indexes are ignored.
                for (int i = 0; i < paramCount; i++) {
                    Object object = params.get(i);
                    if (object == null) {
                        continue;
                    }

                    if (object instanceof TradeAccount) {
                        tAcnt = (TradeAccount) object;
                    } else if (object instanceof String) {
                        if (i == 1) {
                            symbolID = (String) object;
                        } else if (i == 6) {
                            strQty = (String) object;
                        } else if (i == 7) {
                            strPrice = (String) object;
                        }
                    } else if (object instanceof OrderSide) {
                        oc = (OrderSide) object;

                    } else if (object instanceof com.garnebex.djcoretrade.data.order.ProductType) {
                        tt = (com.garnebex.djcoretrade.data.order.ProductType) object;
                    } else if (object instanceof AccountType) {
                        ot = (AccountType) object;

                    } else if (object instanceof PriceType) {
                        pt = (PriceType) object;
                    }
                }
                logger.debug("TRACE_COST, updateTradeInfoGroupWithOrderViewStateItemGroup, requestCalcStock, viewPrice={}", strPrice);
                // Any price type other than None or LIMIT, or empty price text, becomes null
                // before the request.
                strPrice = resolvePrice(pt, strPrice);
                // Returns whether the model sent the request; for example,
                // DefaultOrderValidator.requestCalcStock returns false for an empty or non-numeric
                // quantity.
                return mTradeOrderModel.requestCalcStock(tAcnt, symbolID, oc,  tt, ot, strQty, strPrice);
            }
            case TYPE_CANCEL_COST: {
                // Returns the model's answer, which in DefaultOrderValidator is true only when a
                // cost calculation was pending.
                return mTradeOrderModel.cancelCost();
            }
            default: {
                break;
            }

        }
        return false;
    }

    /**
     * Only None and LIMIT keep a price: LIMIT with "25.5" gives "25.5", while LIMIT with "" or any
     * other price type gives null.
     */
    protected String resolvePrice(PriceType pt, String strPrice) {
        String priceStr = null;
        if(pt == PriceType.None || pt == PriceType.LIMIT) {
            if(!strPrice.equals("")) {
                priceStr = strPrice;
            }
        }
        return priceStr;
    }
}
