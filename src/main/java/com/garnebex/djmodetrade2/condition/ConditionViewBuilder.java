/*
 * Builds the selectable order-condition (time-in-force) list for the trade view, and adjusts
 * several margin-info descriptions by product type. The condition group is rebuilt on account
 * change and reset on a default init, because its choices and default come from account-based
 * trade defaults. createInfoItem reads a Boolean and a ChangeType from its params. The change type
 * decides whether the default is reapplied and whether ROD is offered, and each configured
 * TimeInForce then becomes a display item. The description getters return empty text, or an
 * alternate day-trade field, when TradeUtil.isOddType accepts the current product type.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConditionViewBuilder extends StockTradeInfoGroup {
    public ConditionViewBuilder(Context context) {
        super(context);
    }

    /**
     * Adds the condition group to the fields refreshed on ACCOUNT_CHANGE, because createInfoItem
     * takes its list and default from the current account.
     */
    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap() {
        Map<ChangeType, Vector<TradeFieldId>> viewEventOrderFieldIDMap = super.createViewEventOrderFieldIDMap();

        Vector<TradeFieldId> vfid = viewEventOrderFieldIDMap.get(ChangeType.ACCOUNT_CHANGE);
        // When the parent has no entry for ACCOUNT_CHANGE, a fresh vector is made and put into the
        // map so the added field takes effect.
        if (vfid == null) {
            vfid = new Vector<>();
            viewEventOrderFieldIDMap.put(ChangeType.ACCOUNT_CHANGE, vfid);
        }
        vfid.add(TradeFieldId.FIELD_ID_COND_GROUP);

        return viewEventOrderFieldIDMap;
    }

    /**
     * The condition group is added to the reset list only for an INIT event with DEFAULT clear
     * mode; any other event or mode returns the parent's list unchanged.
     */
    @Override
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode) {
        List<TradeFieldId> reset = super.getResetFieldList(eventType, clearMode);

        if (eventType == EventType.INIT && clearMode == ClearMode.DEFAULT){
            reset.add(TradeFieldId.FIELD_ID_COND_GROUP);
        }

        return reset;
    }

    @Override
    public ViewStateItemGroup createInfoItem(Vector<Object> vObjs) {
        boolean mIsODD = false;          //市價單時不提供ROD
        boolean mIsResetToDef = true;   //判斷是否需要重row預設值
        ChangeType evChangType = null;

        // Params are scanned in order, so when several Booleans or ChangeTypes are present the
        // last of each wins; a null list keeps the reset flag true and leaves no change type.
        if (vObjs != null) {
            for (Object obj : vObjs) {
                if (obj instanceof Boolean) {
                    mIsResetToDef = (Boolean) obj;

                } else if (obj instanceof ChangeType) {
                    evChangType = (ChangeType) obj;
                }
            }
        }

        //依變動事件調整預設值與可選項目
        if (evChangType != null) {
            // Change types without a case here keep the reset flag taken from the params and keep
            // ROD available.
            switch (evChangType) {
                case TT_CHANGE: {
                    // A TT_CHANGE never reapplies the default, whatever the params said.
                    mIsResetToDef = false;
                    break;
                }
                case VISIBLE_CHANGE: {
                    ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_VISIBLE);
                    // Only a first visible extra that is Boolean false suppresses the reset; a
                    // missing or empty extra, a non-Boolean or true leaves the flag as passed in.
                    if (extraInfo != null && extraInfo.mTypeObjs != null
                            && extraInfo.mTypeObjs.size() > 0) {
                        Object o = extraInfo.mTypeObjs.get(0);
                        if (o instanceof Boolean && !(Boolean) o) {
                            mIsResetToDef = false;
                        }
                    }
                    break;
                }
                case PRICE_CHANGE: {
                    PriceType pt = mCallback.getPT();
                    // For MARKET or MARKETRANGE the ROD entry is dropped from the list, and a
                    // price change never reapplies the default.
                    if (pt == PriceType.MARKET || pt == PriceType.MARKETRANGE) {
                        mIsODD = true;
                    }
                    mIsResetToDef = false;
                    break;
                }
            }
        }

        final Context context = mContext;
        TradeAccount account = mCallback.getTradeAccount();
        ViewStateItemGroup group = new ViewStateItemGroup();

        DefaultTradeConditionItem cfg = TradeDefaults.getDefaultTradeConditionItem(account, getTradeType());
        TimeInForce def = TradeDefaults.getDefaultTradeCondition(account, getTradeType());

        // Insertion order is kept, so items follow cfg.list; a duplicate TimeInForce in the list
        // replaces the earlier item but keeps its first position.
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<>();

        if (cfg.list != null) {
            for (TimeInForce tif : cfg.list) {
                if ((mIsODD && tif == TimeInForce.ROD) || tif == null) {
                    continue;
                }

                ViewStateItem item = new ViewStateItem();
                item.dispValue = TradeViewHelper.getTimeInForceLabel(context, tif);
                item.value = tif;
                viewItemMap.put(tif, item);

                // The default item is set only when a reset is wanted and def passed the filter;
                // if def is null or absent from cfg.list, defaultViewItem stays unset even though
                // resetToDefault is true.
                if (mIsResetToDef && tif == def) {
                    group.defaultViewItem = item;
                }
            }
        }
        group.resetToDefault = mIsResetToDef;
        group.viewItemMap = viewItemMap;
        // The original params are passed through, not the values derived from them.
        group.params = vObjs;
        return group;
    }

    @Override
    protected String calcStockPrice(ProductType pt, PriceType ptc,
                                    QuoteFields qf, String strbsprice) {
        // TradeUtil works out the order price from the current buy/sell side, with OrderSide.None
        // used when no callback is set.
        return TradeUtil.getOrderPrice(pt, ptc,
                mCallback != null ? mCallback.getBS()
                        : OrderSide.None
                , qf, strbsprice);
    }

    @Override
    protected String getMarkWarnMsgDesc(StockMarginInfo info) {
        // In this and the following description getters, a product type accepted by
        // TradeUtil.isOddType hides the text by returning an empty string; without a callback,
        // ProductType.None is tested.
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return "";
        }

        return info.markWarnMsgDesc;
    }

    @Override
    protected String getDtDesc(StockMarginInfo info) {
        // Unlike the other getters, the odd case here swaps in dtOddDesc instead of blanking the
        // description.
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return info.dtOddDesc;
        }

        return info.dtDesc;
    }

    @Override
    protected String getMarkShortSellDesc(StockMarginInfo info) {
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return "";
        }

        return info.markShortDellDesc;
    }

    @Override
    protected String getQtyMargesDesc(StockMarginInfo info) {
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return "";
        }

        return info.qtyMargesDesc;
    }

    @Override
    protected String getMainControlDesc(StockMarginInfo info) {
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return "";
        }

        return info.mainControlDesc;
    }

    @Override
    protected String getQuotaDisplayDesc(StockMarginInfo info) {
        if (TradeUtil.isOddType(mCallback != null ? mCallback.getTT() : ProductType.None)) {
            return "";
        }

        return info.quotaDisplayDesc;
    }
}
