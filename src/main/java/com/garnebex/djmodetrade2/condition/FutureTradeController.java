/*
 * Configures the shared trade-order presenter for the Future product type by extending each base
 * result instead of replacing it. Binding callbacks installs a SimpleQtyCalc, and the change-type
 * map lists which view fields each kind of change rebuilds. The condition group is added to reset
 * lists and gets its own reset and change view states. Future cost requests the base class does
 * not handle are sent to the trade order model.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.qty.SimpleQtyCalc;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FutureTradeController extends BaseTradeOrderPresenter {
    public FutureTradeController(Context context) {
        super(context);
    }


    @Override
    public ProductType getTradeType() {
        // bindCallback passes this type to SimpleQtyCalc, so the quantity rules follow the Future
        // product.
        return ProductType.Future;
    }
    @Override
    public void bindCallback(OrderParams orderParams) {
        // Rebuilt on every bind, replacing any earlier quantity handler.
        mQtyHandler = new SimpleQtyCalc(orderParams, getTradeType());
    }


    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap() {
        // The base map is reused, with the OT, price, quantity and buy/sell entries replaced and
        // the visible and account entries extended.
        Map<ChangeType, Vector<TradeFieldId>> tempMap = super.createViewEventOrderFieldIDMap();

        //OT change
        Vector<TradeFieldId> orderFieldIDs = new Vector<>();
        orderFieldIDs.add(TradeFieldId.FIELD_ID_QTY);
        orderFieldIDs.add(TradeFieldId.FIELD_ID_INFO);
        tempMap.put(ChangeType.OT_CHANGE, orderFieldIDs);

        //Price change
        orderFieldIDs = new Vector<>();
        // A price change refreshes the condition group and the order buttons but not the info
        // area.
        orderFieldIDs.add(TradeFieldId.FIELD_ID_COND_GROUP);
        orderFieldIDs.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        tempMap.put(ChangeType.PRICE_CHANGE, orderFieldIDs);

        //Qty change
        orderFieldIDs = new Vector<>();
        orderFieldIDs.add(TradeFieldId.FIELD_ID_INFO);
        orderFieldIDs.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        tempMap.put(ChangeType.QTY_CHANGE, orderFieldIDs);

        //Bs change
        orderFieldIDs = new Vector<>();

        // A buy/sell change refreshes only the order buttons.
        orderFieldIDs.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        tempMap.put(ChangeType.BS_CHANGE, orderFieldIDs);

        //Visible change
        orderFieldIDs = tempMap.get(ChangeType.VISIBLE_CHANGE);
        if(orderFieldIDs==null)orderFieldIDs=new Vector<>();
        orderFieldIDs.add(TradeFieldId.FIELD_ID_COND_GROUP);

        //Account change
        orderFieldIDs = tempMap.get(ChangeType.ACCOUNT_CHANGE);
        if(orderFieldIDs==null)orderFieldIDs=new Vector<>();
        orderFieldIDs.add(TradeFieldId.FIELD_ID_OT_GROUP);
        orderFieldIDs.add(TradeFieldId.FIELD_ID_COND_GROUP);
        return tempMap;
    }

    @Override
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode) {
        // Adds to the base list in place, only for ClearMode.DEFAULT: INIT adds the order-type and
        // condition groups, and CHANGE_PRODUCT adds only the condition group.
        List<TradeFieldId> clearFieldList = super.getResetFieldList(eventType, clearMode);
        if (eventType==EventType.INIT){
            if(clearMode== ClearMode.DEFAULT){
                clearFieldList.add(TradeFieldId.FIELD_ID_OT_GROUP);
                clearFieldList.add(TradeFieldId.FIELD_ID_COND_GROUP);
            }
        }
        else if (eventType==EventType.CHANGE_PRODUCT){
            if(clearMode== ClearMode.DEFAULT){
                clearFieldList.add(TradeFieldId.FIELD_ID_COND_GROUP);
            }
        }
        return clearFieldList;
    }


    @Override
    protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> clearFieldList, ClearMode clearMode) {
        // Only the condition group entry is replaced after the base reset map is built.
        Map<TradeFieldId, ViewStateItemGroup> viewMap = super.buildResetMap(clearFieldList, clearMode);

        if (clearFieldList != null && clearFieldList.size() > 0) {
            ViewStateItemGroup viewStateItem = null;
            for (TradeFieldId tradeFieldId : clearFieldList) {
                viewStateItem = null;
                if (tradeFieldId == TradeFieldId.FIELD_ID_COND_GROUP) {
                    // The reset item holds a single flag, e.g. [true] for DEFAULT and [false] for
                    // any other clear mode.
                    boolean isDefault = (clearMode== ClearMode.DEFAULT);
                    Vector<Object> objVector = new Vector<>();
                    objVector.add(isDefault);
                    viewStateItem=createInfoItem(objVector);
                }

                if (viewStateItem != null) {
                    viewMap.put(tradeFieldId, viewStateItem);
                }
            }
        }
        return viewMap;
    }

    @Override
    protected ViewStateItemGroup createViewItemGroup(ChangeType changeType, TradeFieldId fieldId, Vector<Object> objVector) {
        ViewStateItemGroup viewStateItemGroup = super.createViewItemGroup(changeType, fieldId, objVector);
        switch (fieldId)
        {
            case FIELD_ID_COND_GROUP:
            {
                // The caller's vector gains a trailing flag, false for a price change and true
                // otherwise, before the item is rebuilt from it.
                objVector.add(changeType!=ChangeType.PRICE_CHANGE);
                viewStateItemGroup = createInfoItem(objVector);
            }
            break;
        }

        return viewStateItemGroup;
    }

    @Override
    public boolean handleAction(TradeRequestType type, Vector<Object> vector) {
        // Requests the base class accepts return true at once; anything else reaching the end
        // returns false.
        boolean handled = super.handleAction(type, vector);
        if (handled) {
            return true;
        } else {
            switch (type) {
                case TYPE_COST_FUTURE:
                    try {
                        // Needs five positional arguments, read by index: account, buy/sell,
                        // account type, order type and price, with null elements left null and
                        // extras ignored.
                        if (vector == null || vector.size() < 5) {
                            return false;
                        }
                        TradeAccount tradeAccount = null;
                        String strBs = null;
                        AccountType category = null;
                        String strOt = null;
                        String strPrice = null;
                        for (int i = 0; i < vector.size(); i++) {
                            Object value = vector.get(i);
                            if (value != null) {
                                if (i == 0) {
                                    tradeAccount = (TradeAccount) vector.get(i);
                                } else if (i == 1) {
                                    strBs = (String) vector.get(i);
                                } else if (i == 2) {
                                    category = (AccountType) vector.get(i);

                                } else if (i == 3) {
                                    strOt = (String) vector.get(i);
                                } else if (i == 4) {
                                    strPrice = (String) vector.get(i);
                                }
                            }

                        }
                        return mTradeOrderModel.queryFutureCost(tradeAccount, strBs, category, strOt, strPrice);
                    } catch (Exception e) {
                        // A wrong element type lands here, is logged, and the break exits the
                        // switch so the result is false.
                        logger.error("Future cost query failed", e);
                        break;
                    }

                case TYPE_CANCEL_COST:
                    // Cancels the current cost query and returns the model's result.
                    return mTradeOrderModel.cancelCost();
                default:
                    break;
            }
        }

        return false;
    }
}
