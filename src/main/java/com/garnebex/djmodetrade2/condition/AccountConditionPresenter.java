/*
 * Builds the time-in-force choices shown in the order condition dropdown, on top of
 * StockTradeInfoGroup. The refresh map and the reset list tie the condition group to account
 * switches and to default initialisation. createInfoItem then rebuilds the choices from the
 * account's trade defaults. What it offers depends on the change that triggered the rebuild: a
 * price change can drop ROD, and price, TT_CHANGE and hide changes stop it from preselecting the
 * default.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 委託連動條件
 */
public class AccountConditionPresenter extends StockTradeInfoGroup {
    public AccountConditionPresenter(Context context) {
        super(context);
    }

    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap(){
        Map<ChangeType, Vector<TradeFieldId>> root = super.createViewEventOrderFieldIDMap();
        
        // The superclass map may already hold a vector for ACCOUNT_CHANGE, and that vector is
        // extended in place; a new one is created and stored only when none exists, so switching
        // account also rebuilds the condition group.
        Vector<TradeFieldId> listids = root.get(ChangeType.ACCOUNT_CHANGE);
        if(listids == null) {
            listids = new Vector<>();
            root.put(ChangeType.ACCOUNT_CHANGE, listids);
        }
        
        listids.add(TradeFieldId.FIELD_ID_COND_GROUP);
        
        return root;
    }
    
    @Override
    protected List<TradeFieldId> getResetFieldList(EventType opType, ClearMode clearMode){
        List<TradeFieldId> resetFieldList = super.getResetFieldList(opType, clearMode);
        
        boolean addToResetList = false;

        // 切換帳號與商品時的重設
        if(opType == EventType.INIT) {
            // Only INIT with ClearMode.DEFAULT re-defaults the condition group; CLEAR and every
            // other event return the superclass list unchanged.
            if(clearMode == ClearMode.DEFAULT) {
                // 為切換商品後需要再進行預設的項目
                addToResetList = true;
            }
            if(addToResetList) {
                resetFieldList.add(TradeFieldId.FIELD_ID_COND_GROUP);
            }
        }
        return resetFieldList;
    }

    @Override
    public ViewStateItemGroup createInfoItem(Vector<Object> mFieldParams) {
        boolean isUseDefault = true;
        PriceType priceType = null;
        ExtraInfo extraInfo = null;
        ChangeType changeType = null;
        boolean isVisible = true;

        // Parameters are matched by type, not position: the last Boolean sets the use-default
        // flag, the last ChangeType wins, and other objects are ignored; with null params the
        // default is applied.
        if(mFieldParams != null) {
            for(Object obj : mFieldParams) {
                if(obj instanceof Boolean) {
                    isUseDefault = (Boolean) obj;
                }else if(obj instanceof ChangeType) {
                    changeType = (ChangeType) obj;
                }
            }
        }

        // Each change type decides whether a default is preselected: PRICE_CHANGE reads the
        // current price type for the market filter below and turns the default off, while
        // ACCOUNT_CHANGE keeps the caller's flag.
        if(changeType != null) {
            switch(changeType) {
                case PRICE_CHANGE:
                    priceType = mCallback.getPT();
                    isUseDefault = false;
                    break;
                case ACCOUNT_CHANGE:

                    break;
                case VISIBLE_CHANGE:
                    // A hide request arrives as a Boolean first element of the visibility extra
                    // info; false turns off the default, while a missing or non-Boolean value
                    // leaves the flag as it was.
                    extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_VISIBLE);
                    if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0) {
                        Object typeObject = extraInfo.mTypeObjs.get(0);
                        if(typeObject instanceof Boolean) {
                            isVisible = (Boolean) typeObject;
                            if(!isVisible) {
                                isUseDefault = false;
                            }
                        }
                    }
                    break;
                case TT_CHANGE:

                    isUseDefault = false;
                    break;
            }
        }

        TradeAccount account = mCallback.getTradeAccount();
        
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        
        // Both the allowed conditions and the default condition come from TradeDefaults for the
        // current account and this presenter's trade type.
        DefaultTradeConditionItem defaultTradeConditionItem = TradeDefaults.getDefaultTradeConditionItem(account, getTradeType());

        TimeInForce defaultTif = TradeDefaults.getDefaultTradeCondition(account, getTradeType());
        ViewStateItem defaultViewItem = null;
        Map<Object, ViewStateItem> map = new LinkedHashMap<>();
        // 擷取下拉選單的內容
        if(defaultTradeConditionItem.list != null) {
            for(TimeInForce item : defaultTradeConditionItem.list) {
                // priceType is set only on PRICE_CHANGE, so ROD is dropped only during a price
                // change to MARKET or MARKETRANGE; for example, a defaults list of three entries
                // that includes ROD yields two rows.
                if(priceType == PriceType.MARKET || priceType == PriceType.MARKETRANGE) {
                    //非市價單/範圍市價單才可以組盤內單
                    if(item == TimeInForce.ROD) {
                        continue;
                    }
                }
                if(item == null) {
                    //null is not allowed
                    continue;
                }
                ViewStateItem viewItem = new ViewStateItem();
                viewItem.dispValue = TradeViewHelper.getTimeInForceLabel(mContext, item);
                viewItem.value = item;
                // Keys are the TimeInForce values in a LinkedHashMap, so the dropdown keeps the
                // order of the defaults list and a duplicate entry replaces the earlier row in its
                // original position.
                map.put(item, viewItem);
                if(isUseDefault) {
                    if(item == defaultTif) {
                        defaultViewItem = viewItem;
                        viewItemGroup.defaultViewItem = defaultViewItem;
                    }
                }
            }
        }

        // resetToDefault follows the flag even when no listed condition equals the default, and
        // the group then carries a null default item; the raw params travel with the group.
        viewItemGroup.resetToDefault = isUseDefault;
        viewItemGroup.viewItemMap = map;
        viewItemGroup.params = mFieldParams;

        return viewItemGroup;
    }
}
