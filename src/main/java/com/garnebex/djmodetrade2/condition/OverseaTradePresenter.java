/*
 * Drives the overseas order form. It tells the shared order presenter which fields to refresh or
 * reset for each change, and it overrides the quantity and price items so that an area switch or a
 * missing account clears them. It also builds placeholder cost and unit info rows, and
 * bindCallback installs a DetailQtyCalc for the Oversea product type as the quantity handler.
 * handleAction lets the base presenter try each request first; otherwise it unpacks positional
 * parameters to request an overseas cost estimate, cancel it, or fetch trade IDs through
 * mTradeOrderModel.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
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
 * Oversea Trade display control
 */
public class OverseaTradePresenter extends BaseTradeOrderPresenter {
    /**
     * Shared by all instances; records the price-item debug trace and the failures of the two
     * model requests in handleAction.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OverseaTradePresenter.class);

    public OverseaTradePresenter(Context context) {
        super(context);
    }

    @Override
    public ProductType getTradeType() {
        return ProductType.Oversea;
    }

    @Override
    public void bindCallback(OrderParams oe) {
        // Each bind replaces the quantity handler with one built from the given order params and
        // this presenter's product type.
        mQtyHandler = new DetailQtyCalc(oe, getTradeType());
    }

    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap(){
        // Each block fetches the superclass's vector for a change type, appends this form's fields
        // and stores it back; a vector already present is mutated in place, so ids added by the
        // superclass come first.
        Map<ChangeType, Vector<TradeFieldId>> map = super.createViewEventOrderFieldIDMap();
        Vector<TradeFieldId> listids;

        // Price, quantity and side changes each refresh the info rows and the order button group.
        listids = map.get(ChangeType.PRICE_CHANGE);
        if(listids == null) {
            listids = new Vector<TradeFieldId>();
        }
        listids.add(TradeFieldId.FIELD_ID_INFO);
        listids.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.PRICE_CHANGE, listids);
        
        listids = map.get(ChangeType.QTY_CHANGE);
        if(listids == null) {
            listids = new Vector<TradeFieldId>();
        }
        listids.add(TradeFieldId.FIELD_ID_INFO);
        listids.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.QTY_CHANGE, listids);

        listids = map.get(ChangeType.BS_CHANGE);
        if(listids == null) {
            listids = new Vector<TradeFieldId>();
        }
        listids.add(TradeFieldId.FIELD_ID_INFO);
        listids.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        map.put(ChangeType.BS_CHANGE, listids);

        // Switching account refreshes the market area and currency choices and the symbol name.
        listids = map.get(ChangeType.ACCOUNT_CHANGE);
        if(listids == null) {
            listids = new Vector<TradeFieldId>();
        }
        listids.add(TradeFieldId.FIELD_ID_OVERSEA_AREA_GROUP);
        listids.add(TradeFieldId.FIELD_ID_OVERSEA_CURRENCY_GROUP);
        listids.add(TradeFieldId.FIELD_ID_SYMBOL_NAME);
        map.put(ChangeType.ACCOUNT_CHANGE, listids);

        // Changing the market area refreshes symbol, quantity, price, buttons, info and currency
        // together, in step with the area-change clearing done in createBsItem and
        // createPriceItem.
        listids = map.get(ChangeType.AREA_CHANGE);
        if(listids == null) {
            listids = new Vector<>();
        }
        listids.add(TradeFieldId.FIELD_ID_SYMBOL_NAME);
        listids.add(TradeFieldId.FIELD_ID_QTY);
        listids.add(TradeFieldId.FIELD_ID_PRICE);
        listids.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        listids.add(TradeFieldId.FIELD_ID_INFO);
        listids.add(TradeFieldId.FIELD_ID_OVERSEA_CURRENCY_GROUP);
        map.put(ChangeType.AREA_CHANGE, listids );

        //換幣
        listids = map.get(ChangeType.CURRENCY_CHANGE);
        if(listids == null) {
            listids =new Vector<>();
        }
        map.put(ChangeType.CURRENCY_CHANGE, listids);

        return map;
    }
    
    @Override
    protected List<TradeFieldId> getResetFieldList(EventType type, ClearMode mode){
        List<TradeFieldId> resetFieldList = super.getResetFieldList(type, mode);
        
        // 切換帳號與商品時的重設
        if(type == EventType.INIT) {
            if(mode == ClearMode.DEFAULT) {
                resetFieldList.add(TradeFieldId.FIELD_ID_OVERSEA_AREA_GROUP);
            }else if(mode == ClearMode.CLEAR) {
                resetFieldList.add(TradeFieldId.FIELD_ID_INFO);
            }
        }else if(type == EventType.CHANGE_PRODUCT) {
            //歸零
        }else if(type == EventType.ON_CLEAR) {
            //一鍵歸零
        }
        return resetFieldList;
    }

    @Override
    public ViewStateItemGroup createBsItem(Vector<Object> mFieldParams) {
        // Starts from the superclass's group and overrides only its quantity entry when this
        // method decides to reset it; otherwise that group is returned untouched.
        ViewStateItemGroup viewItemGroup = super.createBsItem(mFieldParams);

        boolean isUseDefault = false;
        TradeLimitInfo trade = null;
        ChangeType changeType = null;
        // Parameters are matched by type, with nulls skipped and the last of each type winning;
        // the use-default flag stays false unless a Boolean is passed.
        if(mFieldParams != null && mFieldParams.size() >= 1) {
            for(Object obj : mFieldParams) {
                if(obj == null) {
                    continue;
                }
                if(obj instanceof ChangeType) {
                    changeType = (ChangeType) obj;
                }else if(obj instanceof TradeLimitInfo) {
                    trade = (TradeLimitInfo) obj;
                }else if(obj instanceof Boolean) {
                    isUseDefault = (Boolean) obj;
                }
            }
        }

        boolean isClearByAC = false;
        if(changeType != null) {
            switch(changeType) {
                case AREA_CHANGE:
                    isClearByAC = true;
                    break;
            }
        }

        boolean resetToDefault = false;
        String value = null;
        String dispValue = null;

        // With the flag set, the quantity default uses the text from getQtyRuleText for both value
        // and display.
        if(isUseDefault) {
            value = getQtyRuleText(true, true);
            dispValue = getQtyRuleText(true, true);
            resetToDefault = true;
        }

        // The missing-account check runs after the flag check and overrides it: even with the flag
        // true, value and display become empty strings and a reset is forced.
        if(mCallback.getTradeAccount() == null) {
            value = "";
            dispValue = "";
            isClearByAC = true;
            resetToDefault = true;
        }

        if(isClearByAC) {
            resetToDefault = true;
        }

        // Worked cases: AREA_CHANGE without a flag gives a reset item whose value and display are
        // null; the flag set with an account gives the rule text; neither case leaves the
        // superclass group unchanged.
        boolean enable = isClearByAC || isUseDefault;
        ViewStateItem defaultViewItem = null;
        if(enable) {
            if(resetToDefault) {
                defaultViewItem = new ViewStateItem();
                defaultViewItem.dispValue = dispValue;
                defaultViewItem.value = value;
            }
            viewItemGroup.defaultViewItem = defaultViewItem;
            viewItemGroup.resetToDefault = resetToDefault;
            viewItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_QTY, defaultViewItem);
        }
        return viewItemGroup;
    }
    
    @Override
    public ViewStateItemGroup createPriceItem(Vector<Object> objParams) {
        // Only AREA_CHANGE changes the price item: the group is marked to reset and its
        // FIELD_ID_PRICE entry becomes an item with null value and display, which clears the
        // price; every other change returns the superclass group as is.
        ViewStateItemGroup viewItemGroup = super.createPriceItem(objParams);

        boolean isUseDefault = false;
        ChangeType changeType = null;
        if(objParams != null && objParams.size() >= 1) {
            for(Object obj : objParams) {
                if(obj == null) {
                    continue;
                }
                if(obj instanceof ChangeType) {
                    changeType = (ChangeType) obj;
                }
            }
        }

        boolean isClearByAC = false;
        if(changeType != null) {
            switch(changeType) {
                case AREA_CHANGE:
                    isClearByAC = true;
                    break;
            }
        }

        boolean resetToDefault = false;
        String dispValue = null;
        String value = null;
        if(isClearByAC) {
            resetToDefault = true;
            isUseDefault = true;
        }

        boolean enable = isClearByAC;
        ViewStateItem defaultViewItem = null;
        if(enable) {
            if(isUseDefault) {
                defaultViewItem = new ViewStateItem();
                defaultViewItem.dispValue = dispValue;
                defaultViewItem.value = value;
            }
            viewItemGroup.defaultViewItem = defaultViewItem;
            viewItemGroup.resetToDefault = resetToDefault;
            logger.debug("getPriceViewStateItemGroup, [value={}, dispValue={}, useDefault={}]", value, dispValue, resetToDefault);

            viewItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_PRICE, defaultViewItem);
        }

        return viewItemGroup;
    }

    @Override
    protected ViewStateItemGroup createTradeInfo(ClearMode mode) {
        // The ClearMode switch below takes no action, so DEFAULT and CLEAR produce the same rows.
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        String value = "";

        switch(mode) {
            case DEFAULT:
                break;
            case CLEAR:
                break;
        }

        OrderSide bs = mCallback.getBS();

        Map<Object, ViewStateItem> map = new LinkedHashMap<>();
        // The rows are cost then unit, kept in that order by the LinkedHashMap and keyed by
        // TradeInfoType; both show "-" as their value.
        TradeInfoType allInfoItem[] = new TradeInfoType[] {
                TradeInfoType.TRADE_INFO_COST,
                TradeInfoType.TRADE_INFO_UNIT
        };
        for(TradeInfoType inf : allInfoItem) {
            ViewStateItem infoItem = new ViewStateItem();
            if(inf == TradeInfoType.TRADE_INFO_COST) {
                // The cost label depends on the product type and on the current order side from
                // the callback.
                infoItem.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), bs);
                value = "-";
            }else if(inf == TradeInfoType.TRADE_INFO_UNIT) {
                infoItem.dispValue = mContext.getResources().getString(R.string.string_trade_unit);
                value = "-";
            }
            infoItem.value = value;

            map.put(inf, infoItem);
        }
        viewItemGroup.viewItemMap = map;
        return viewItemGroup;
    }
    
    @Override
    public boolean handleAction(TradeRequestType reqType, Vector<Object> objParams) {
        // The base presenter gets the first chance, and any request it handles is not processed
        // here.
        if(super.handleAction(reqType, objParams)) {
            return true;
        }
        
        TradeAccount account = null;
        OrderSide bs = null;
        String qty = null;
        String nPrice = null;
        AccountType at = null;
        String marketArea = null;
        String currency = null;
        List<String> cnyYields = null;
        List<String> legalBans = null;
        // Written fully qualified because the imported ProductType is a different class with the
        // same simple name.
        com.garnebex.djcoretrade.data.order.ProductType orderCategory = null;

        Exception error = null;

        switch(reqType) {
            case TYPE_COST_OVERSEA:
                try {
                    // Cost requests need at least eight positional parameters: account, order
                    // category, market area, currency, side, account type, quantity and price. A
                    // null slot leaves that argument null and extra entries are ignored; fewer
                    // than eight falls through to return false.
                    if(objParams != null && objParams.size() >= 8) {
                        for(int i = 0; i < objParams.size(); i++) {
                            Object obj = objParams.get(i);
                            if(obj == null) {
                                continue;
                            }
                            if(i == 0) {
                                account = (TradeAccount) obj;
                            }else if(i == 1) {
                                orderCategory = (com.garnebex.djcoretrade.data.order.ProductType) obj;
                            }else if(i == 2) {
                                marketArea = (String) obj;
                            }else if(i == 3) {
                                currency = (String) obj;
                            }else if(i == 4) {
                                bs = (OrderSide) obj;
                            }else if(i == 5) {
                                at = (AccountType) obj;
                            }else if(i == 6) {
                                qty = (String) obj;
                            }else if(i == 7) {
                                nPrice = (String) obj;
                            }
                        }
                        // The account id is read from the account itself, so a null account, like
                        // a wrong type in any slot, throws; the catch logs it and the method
                        // returns false.
                        return mTradeOrderModel.requestOverseaCost(account, orderCategory, account.getAID(), marketArea, currency, bs, at, qty, nPrice);
                    }
                }catch(Exception ex) {
                    error = ex;
                    logger.error("requestOverseaCost failed", ex);
                }
                break;
            case TYPE_CANCEL_COST:
                // Cancelling the cost request needs no parameters and returns the model's result
                // directly.
                return mTradeOrderModel.cancelCost();
            case TYPE_TRADE_IDS:
                try {
                    // Trade ID requests need at least three parameters, the account and then two
                    // string lists, and are passed on with a null fourth argument; a shorter
                    // vector or a failing cast ends in false.
                    if(objParams != null && objParams.size() >= 3) {
                        for(int i = 0; i < objParams.size(); i++) {
                            Object obj = objParams.get(i);
                            if(obj == null) {
                                continue;
                            }
                            if(i == 0) {
                                account = (TradeAccount) obj;
                            }else if(i == 1) {
                                cnyYields = (List<String>) obj;
                            }else if(i == 2) {
                                legalBans = (List<String>) obj;
                            }
                        }
                        return mTradeOrderModel.requestTradeIds(account, cnyYields, legalBans, null);
                    }
                }catch(Exception ex) {
                    error = ex;
                    logger.error("requestTradeIds failed", ex);
                }
                break;
        }
        // Request types not handled above, and requests that were short or failed, report false.
        return false;
    }
}
