/*
 * Supplies the stock-specific view states for an order entry screen on top of
 * BaseTradeOrderPresenter. Field-refresh tables and reset lists decide which field groups are
 * rebuilt on each change or reset event, and the create methods then build ViewStateItemGroup
 * objects for those fields from the side, trade type, account and extra info read through
 * mCallback. Order-type and quantity items take their defaults from TradeDefaults and
 * getQtyRuleText. The info group fills cost and unit placeholders plus text from the first
 * StockMarginInfo in the extra info. handleAction passes cost, cost-cancel and margin-info
 * requests to mTradeOrderModel once the superclass declines them, and calcStockPrice picks the
 * price sent with a cost request.
 */
package com.garnebex.djmodetrade2.condition;

import static com.garnebex.djmodetrade2.TradeInfoType.*;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.qty.DetailQtyCalc;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each override starts from the superclass result and only adds or replaces the stock-specific
 * entries, so behaviour it already provides for other fields is kept.
 */
public class StockTradeInfoGroup extends BaseTradeOrderPresenter {

    protected final static Logger logger = LoggerFactory.getLogger(StockTradeInfoGroup.class);

    public StockTradeInfoGroup(Context context) {
        super(context);
    }

    @Override
    public ProductType getTradeType() {
        return ProductType.Stock;
    }

    @Override
    public void bindCallback(OrderParams params) {
        // Each call replaces the quantity calculator with one bound to these params and the Stock
        // product type.
        mQtyHandler = new DetailQtyCalc(params, getTradeType());
    }


    @Override
    protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap() {
        // Each put below replaces any list the superclass registered for that change type, so
        // these five change types refresh exactly the fields listed here.
        Map<ChangeType, Vector<TradeFieldId>> viewEventFieldIdMap = super.createViewEventOrderFieldIDMap();
        {
            // A trade-type change refreshes the most fields, because order type, quantity rules,
            // price, buttons and info can all depend on it.
            Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
            fieldIds.add(TradeFieldId.FIELD_ID_OT_GROUP);
            fieldIds.add(TradeFieldId.FIELD_ID_QTY);
            fieldIds.add(TradeFieldId.FIELD_ID_PRICE);
            fieldIds.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
            fieldIds.add(TradeFieldId.FIELD_ID_INFO);
            fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
            viewEventFieldIdMap.put(ChangeType.TT_CHANGE, fieldIds);
        }

        {
            // An order-type change only refreshes the info group, which holds the cost and margin
            // text.
            Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
            fieldIds.add(TradeFieldId.FIELD_ID_INFO);
            viewEventFieldIdMap.put(ChangeType.OT_CHANGE,fieldIds);
        }

        {
            Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
            fieldIds.add(TradeFieldId.FIELD_ID_INFO);
            fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
            viewEventFieldIdMap.put(ChangeType.PRICE_CHANGE, fieldIds);
        }

        {
            Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
            fieldIds.add(TradeFieldId.FIELD_ID_INFO);
            fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);

            viewEventFieldIdMap.put(ChangeType.QTY_CHANGE, fieldIds);
        }

        {
            Vector<TradeFieldId> fieldIds = new Vector<TradeFieldId>();
            fieldIds.add(TradeFieldId.FIELD_ID_INFO);
            fieldIds.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
            viewEventFieldIdMap.put(ChangeType.BS_CHANGE, fieldIds);
        }

        {
            // The order-type group is appended to whatever VISIBLE_CHANGE list the superclass map
            // holds.
            Vector<TradeFieldId> visibleChangeFields = viewEventFieldIdMap.get(ChangeType.VISIBLE_CHANGE);
            if (visibleChangeFields == null) {
                visibleChangeFields = new Vector<TradeFieldId>();
            }
            visibleChangeFields.add(TradeFieldId.FIELD_ID_OT_GROUP);
        }

        {
            // The trade-type and order-type groups are appended to the ACCOUNT_CHANGE list from
            // the superclass map, because the default order type depends on the trade account (see
            // createTtItem).
            Vector<TradeFieldId> accountChangeFields = viewEventFieldIdMap.get(ChangeType.ACCOUNT_CHANGE);
            if (accountChangeFields == null) {
                accountChangeFields = new Vector<TradeFieldId>();
            }

            accountChangeFields.add(TradeFieldId.FIELD_ID_TT_GROUP);
            accountChangeFields.add(TradeFieldId.FIELD_ID_OT_GROUP);
        }

        return viewEventFieldIdMap;
    }

    @Override
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode) {
        List<TradeFieldId> fieldIdList = super.getResetFieldList(eventType, clearMode);
        // INIT with DEFAULT resets both selector groups to their defaults. INIT with CLEAR only
        // wipes the info group. CHANGE_PRODUCT with DEFAULT resets the order-type group. Any other
        // event and mode pair returns the superclass list unchanged.
        if (eventType == EventType.INIT) {
            if (clearMode == ClearMode.DEFAULT) {
                fieldIdList.add(TradeFieldId.FIELD_ID_TT_GROUP);
                fieldIdList.add(TradeFieldId.FIELD_ID_OT_GROUP);
            }
            else if (clearMode == ClearMode.CLEAR) {
                fieldIdList.add(TradeFieldId.FIELD_ID_INFO);
            }
        }
        else if (eventType == EventType.CHANGE_PRODUCT) {
            if (clearMode == ClearMode.DEFAULT) {
                fieldIdList.add(TradeFieldId.FIELD_ID_OT_GROUP);
            }
        }
        return fieldIdList;
    }

    @Override
    protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> fieldIdList, ClearMode clearMode) {
        Map<TradeFieldId, ViewStateItemGroup> totalMap = super.buildResetMap(fieldIdList, clearMode);
        if (fieldIdList != null && fieldIdList.size() > 0) {
            // Only FIELD_ID_TT_GROUP gets a replacement entry here. Every other field keeps the
            // group the superclass built, because viewItemGroup stays null for it and nothing is
            // put.
            for (TradeFieldId fieldId : fieldIdList) {
                ViewStateItemGroup viewItemGroup = null;
                if (fieldId == TradeFieldId.FIELD_ID_TT_GROUP) {
                    // The DEFAULT mode becomes a single Boolean parameter for createOrderBtnItem.
                    // Every other clear mode passes false.
                    boolean isDefault = clearMode == ClearMode.DEFAULT ? true : false;
                    Vector<Object> orderBtnItemParams = new Vector<Object>();
                    orderBtnItemParams.add(isDefault);
                    viewItemGroup = createOrderBtnItem(orderBtnItemParams);
                }

                if (viewItemGroup != null) {
                    totalMap.put(fieldId, viewItemGroup);
                }
            }
        }

        return totalMap;
    }

    @Override
    protected ViewStateItemGroup createViewItemGroup(ChangeType change, TradeFieldId fieldId, Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = super.createViewItemGroup(change, fieldId, params);
        switch (fieldId) {
            case FIELD_ID_OT_GROUP: {
                // The order-type group resets to its default unless the change is a trade-type
                // change to anything other than STK_ODD. For example, a TT_CHANGE to STK_AFTER
                // gives false, while a TT_CHANGE to STK_ODD or a VISIBLE_CHANGE gives true.
                boolean isDefault = true;
                if (change == ChangeType.TT_CHANGE && mCallback.getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                    isDefault = false;
                }

                // The flag is appended to the caller's params vector. createTtItem keeps the last
                // Boolean it finds, so this value wins over any Boolean already in params.
                params.add(isDefault);
                // The superclass group is discarded for this field and replaced by the result of
                // createTtItem.
                viewItemGroup = createTtItem(params);
            }
            break;
            default:
                break;
        }
        return viewItemGroup;
    }


    @Override
    public ViewStateItemGroup createBsItem(Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = super.createBsItem(params);
        ChangeType changeType = null;
        TradeLimitInfo limitInfo = null;
        boolean isDefault = false;

        // Parameters are recognised by type, not position, and a later ChangeType or Boolean
        // overrides an earlier one. The TradeLimitInfo is collected but not read below.
        if (params != null && params.size() >= 1) {
            for (Object param : params) {
                if (param == null) {
                    continue;
                }

                if (param instanceof ChangeType) {
                    changeType = (ChangeType) param;
                } else if (param instanceof TradeLimitInfo) {
                    limitInfo = (TradeLimitInfo) param;
                } else if (param instanceof Boolean) {
                    isDefault = (Boolean) param;
                }
            }
        }

        boolean hasItem = false;
        ViewStateItem viewItem = null;
        String value = null;
        String qtySupInfoDispValue = null;

        if (changeType != null) {
            switch (changeType) {
                // Only a trade-type change produces a quantity item. On a default reset the value
                // and the display text both come from getQtyRuleText(true, true).
                case TT_CHANGE: {
                    hasItem = true;
                    if (isDefault) {
                        value = getQtyRuleText(true, true);
                        qtySupInfoDispValue = getQtyRuleText(true, true);
                    }
                }
                break;
                default: {
                    hasItem = false;
                }
                break;
            }
        }

        if (hasItem) {
            // a non-default reset stores an empty (null) qty item
            if (isDefault) {
                viewItem = new ViewStateItem();
                viewItem.dispValue = qtySupInfoDispValue;
                viewItem.value = value;
            }
            // The same item, or null on a non-default reset, becomes the default item and the
            // FIELD_ID_QTY entry, so the view can restore it later.
            viewItemGroup.defaultViewItem = viewItem;
            viewItemGroup.resetToDefault = isDefault;
            viewItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_QTY, viewItem);
        }

        return viewItemGroup;
    }

    @Override
    public ViewStateItemGroup createTtItem(Vector<Object> params) {
        ViewStateItemGroup itemGroup = super.createTtItem(params);

        // With no Boolean in params the group resets to its default. When several Booleans are
        // present, the last one decides.
        boolean isDefault = true;
        if (params != null) {
            for (Object param : params) {
                if (param == null) {
                    continue;
                }

                if (param instanceof Boolean) {
                    isDefault = (Boolean) param;
                }
            }
        }
        if (isDefault) {
            TradeAccount tradeAccount = mCallback.getTradeAccount();
            // The default order type is looked up for the current trade account. The group's keys
            // are compared to it by identity, and each key must be an AccountType for the cast to
            // succeed.
            AccountType account = TradeDefaults.getDefaultStockOT(getTradeType(), tradeAccount);
            for (Object otObj : itemGroup.viewItemMap.keySet()) {
                if ((AccountType) otObj == account) {
                    // When no key matches, defaultViewItem stays as the superclass set it.
                    itemGroup.defaultViewItem = itemGroup.viewItemMap.get(otObj);
                }
            }
        }
        return itemGroup;
    }

    @Override
    protected ViewStateItemGroup createTradeInfo(ClearMode clearMode) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        switch (clearMode) {
            case DEFAULT:
            case CLEAR:
            default:
                break;
        }

        // The buy or sell side decides which margin label the cost row shows.
        OrderSide bs = mCallback.getBS();

        // A LinkedHashMap keeps the rows in the order of the array below, which is the order they
        // are iterated and shown.
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        TradeInfoType[] tradeInfoTypes = new TradeInfoType[] {TRADE_INFO_COST, TRADE_INFO_UNIT, TRADE_INFO_STOCK_MARGIN_INFO, TRADE_INFO_MARK_WARNING_MSG_DESC,
                TRADE_INFO_MARK_SHORT_SELL_DESC, TRADE_INFO_MARK_DT, TRADE_INFO_MARGES_DESC, TRADE_INFO_MAIN_CONTROL_DESC, TRADE_INFO_QUOTA_DISPLAY_ALL};
        for (TradeInfoType tradeInfoType : tradeInfoTypes) {
            ViewStateItem viewItem = new ViewStateItem();
            String value = "";
            // Cost and unit rows get a "-" placeholder value with their labels. Every other row,
            // including the margin-info and quota rows, starts with an empty value until
            // createViewItem fills it.
            if (tradeInfoType == TRADE_INFO_COST) {
                value = "-";
                viewItem.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), bs);
            }
            else if (tradeInfoType == TRADE_INFO_UNIT) {
                viewItem.dispValue = mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);
                value = "-";
            } else {
                value = "";
            }
            viewItem.value = value;
            viewItemMap.put(tradeInfoType, viewItem);
        }

        viewItemGroup.viewItemMap = viewItemMap;
        return viewItemGroup;
    }

    @Override
    public ViewStateItemGroup createViewItem(Vector<Object> params) {
        // Rebuilds the info rows from current data. Unlike createTradeInfo, it fills the margin
        // description rows from the stock margin info held in extra info.
        logger.debug("TRACE_COST, getTradeInfoViewStateItemGroup");
        ViewStateItemGroup itemGroup = new ViewStateItemGroup();

        OrderSide bs = mCallback.getBS();
        mCallback.getOT();
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        Vector<TradeInfoType> tradeInfoTypes = new Vector<TradeInfoType>();

        boolean isDefault = false;
        // A Vector parameter replaces the list gathered so far, and later TradeInfoType parameters
        // are then added into that same caller-owned vector. A TradeInfoType that comes before the
        // Vector is therefore dropped.
        if (params != null && params.size() != 0) {
            for (Object param : params) {
                if (param instanceof Vector<?>) {
                    tradeInfoTypes = (Vector<TradeInfoType>) param;
                } else if (param instanceof TradeInfoType) {
                    tradeInfoTypes.add((TradeInfoType) param);
                } else if (param instanceof Boolean) {
                    isDefault = (Boolean) param;
                }
            }
        }

        // When no types are requested, eight rows are built. TRADE_INFO_QUOTA_DISPLAY_ALL is built
        // only when it is asked for explicitly.
        if (tradeInfoTypes.size() == 0) {
            tradeInfoTypes.add(TRADE_INFO_COST);
            tradeInfoTypes.add(TRADE_INFO_UNIT);
            tradeInfoTypes.add(TRADE_INFO_MARK_WARNING_MSG_DESC);
            tradeInfoTypes.add(TRADE_INFO_MARK_SHORT_SELL_DESC);
            tradeInfoTypes.add(TRADE_INFO_MARK_DT);
            tradeInfoTypes.add(TRADE_INFO_MARGES_DESC);
            tradeInfoTypes.add(TRADE_INFO_MAIN_CONTROL_DESC);
            tradeInfoTypes.add(TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO);
        }

        for (TradeInfoType tradeInfoType : tradeInfoTypes) {
            ViewStateItem viewItem = new ViewStateItem();
            String value = "";
            if (tradeInfoType == TRADE_INFO_COST) {
                value = "-";
                viewItem.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), bs);
            } else if (tradeInfoType == TRADE_INFO_UNIT) {
                value = "-";
                viewItem.dispValue = mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);
            } else if (tradeInfoType == TRADE_INFO_MARK_WARNING_MSG_DESC || tradeInfoType == TRADE_INFO_MARK_SHORT_SELL_DESC || tradeInfoType == TRADE_INFO_MARK_DT
                    || tradeInfoType == TRADE_INFO_MARGES_DESC || tradeInfoType == TRADE_INFO_MAIN_CONTROL_DESC || tradeInfoType == TRADE_INFO_QUOTA_DISPLAY_ALL) {
                ExtraInfo extraInfo = null;
                // Only the first object in the margin extra info is used, and only when it is a
                // StockMarginInfo. If the extra info is missing, empty or of another type, every
                // description row falls back to an empty string.
                extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_STOCK_MARGIN_INFO);
                StockMarginInfo marginInfo = null;
                if (extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0) {
                    Object obj = extraInfo.mTypeObjs.get(0);
                    if (obj instanceof StockMarginInfo) {
                        marginInfo = (StockMarginInfo) obj;
                    }
                }

                // TRADE_INFO_STOCK_MARGIN_INFO does not reach this branch. It takes the final else
                // and always gets an empty value.
                if (marginInfo != null) {
                    if (tradeInfoType == TRADE_INFO_MARK_WARNING_MSG_DESC) {
                        value = getMarkWarnMsgDesc(marginInfo);
                    } else if (tradeInfoType == TRADE_INFO_MARK_SHORT_SELL_DESC) {
                        value = getMarkShortSellDesc(marginInfo);
                    }
                    else if (tradeInfoType == TRADE_INFO_MARK_DT) {
                        value = getDtDesc(marginInfo);
                    }
                    else if (tradeInfoType == TRADE_INFO_MARGES_DESC) {
                        value = getQtyMargesDesc(marginInfo);
                    }
                    else if (tradeInfoType == TRADE_INFO_MAIN_CONTROL_DESC) {
                        value = getMainControlDesc(marginInfo);
                    }
                    else if (tradeInfoType == TradeInfoType.TRADE_INFO_QUOTA_DISPLAY_ALL) {
                        value = getQuotaDisplayDesc(marginInfo);
                    }
                }
                else {
                    value = "";
                }
            } else {
                value = "";
            }
            viewItem.value = value;
            viewItemMap.put(tradeInfoType, viewItem);
        }

        // The incoming params are stored on the group, so a consumer can see which rows were
        // requested.
        itemGroup.resetToDefault = isDefault;
        itemGroup.viewItemMap = viewItemMap;
        itemGroup.params = params;

        return itemGroup;
    }


    /**
     * This and the accessors below each return one description string straight from the margin
     * info. They are protected so a subclass can change how a row's text is picked.
     */
    protected String getMarkWarnMsgDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.markWarnMsgDesc;
    }

    protected String getDtDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.dtDesc;
    }

    protected String getMarkShortSellDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.markShortDellDesc;
    }

    protected String getQtyMargesDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.qtyMargesDesc;
    }

    protected String getMainControlDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.mainControlDesc;
    }

    protected String getQuotaDisplayDesc(StockMarginInfo stockMarginInfo) {
        return stockMarginInfo.quotaDisplayDesc;
    }

    @Override
    public boolean handleAction(TradeRequestType type, Vector<Object> params) {
        // The superclass gets the first chance to handle every request. Only types it declines
        // reach the stock-specific cases below.
        boolean ret = super.handleAction(type, params);
        if (ret) {
            return true;
        }

        logger.debug("TRACE_COST, updateTradeInfoGroupWithOrderViewStateItemGroup, queryTradeData, type={}", type);

        switch (type) {
            case TYPE_COST_STOCK: {
                // A stock cost request needs at least nine parameters. Fewer than that returns
                // false without contacting the model.
                if (params == null || params.size() < 9) {
                    return false;
                }

                TradeAccount tradeAccount = null;
                String homeId = null;
                String priceType = "";
                String priceValue = "";
                PriceType refPriceType = null;
                OrderSide bs = null;
                AccountType otType = null;
                com.garnebex.djcoretrade.data.order.ProductType aTt = null;
                QuoteFields quoteFields = null;
                // strings are told apart by their position in params
                for (int index = 0; index < params.size(); index++) {
                    Object param = params.get(index);
                    if (param == null) {
                        continue;
                    }

                    if (param instanceof TradeAccount) {
                        tradeAccount = (TradeAccount) param;
                    }
                    else if (param instanceof String) {
                        if (index == 1) {
                            homeId = (String) param;
                        }
                        else if (index == 6) {
                            priceType = (String) param;
                        }
                        else if (index == 7) {
                            priceValue = (String) param;
                        }
                    }
                    else if (param instanceof OrderSide) {
                        bs = (OrderSide) param;
                    }
                    else if (param instanceof com.garnebex.djcoretrade.data.order.ProductType) {
                        aTt = (com.garnebex.djcoretrade.data.order.ProductType) param;
                    }
                    else if (param instanceof AccountType) {
                        otType = (AccountType) param;
                    }
                    else if (param instanceof PriceType) {
                        refPriceType = (PriceType) param;
                    }
                    else if (param instanceof QuoteFields) {
                        quoteFields = (QuoteFields) param;
                    }
                }

                logger.debug("TRACE_COST, updateTradeInfoGroupWithOrderViewStateItemGroup, requestCalcStock, viewPrice={}", priceValue);

                // The price sent to the model may differ from the typed price or be null; see
                // calcStockPrice.
                String dispPriceValue = calcStockPrice(aTt, refPriceType, quoteFields, priceValue);
                return mTradeOrderModel.requestCalcStock(tradeAccount, homeId, bs, aTt, otType, priceType, dispPriceValue);
            }
            case TYPE_CANCEL_COST:
                return mTradeOrderModel.cancelCost();
            case TYPE_STOCK_MARGIN_INFO: {
                if (params == null || params.size() < 2) {
                    return false;
                }
                // Position 0 must be a TradeAccount and position 1 a String. Any other types make
                // these casts throw.
                TradeAccount tradeAccount = (TradeAccount) params.get(0);
                return mTradeOrderModel.requestStockMarginInfo(tradeAccount, (String) params.get(1));
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Resolves the price for a cost calculation. It returns null whenever no usable price is
     * found, so the caller must accept a null price.
     */
    protected String calcStockPrice(com.garnebex.djcoretrade.data.order.ProductType aTt, PriceType refPriceType, QuoteFields quotationFields, String rawPrice) {
        String newPrice = null;

        //如果是收盤後交易, 再FORCE照舊價去帶
        if(aTt==com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER){
            // If the live price is not numeric, the previous close is used instead. Without quote
            // fields the result stays null.
            if(quotationFields!=null){
                String priceValue = quotationFields.mPriceValue;
                if(! TradeUtil.isNumeric(priceValue)){
                    newPrice=quotationFields.mPreClose;
                }else{
                    newPrice = priceValue;
                }
            }
        }else  {
            // For no price type or a limit price, the price the user typed is used as it is. An
            // empty string gives null.
            if (refPriceType == PriceType.None || refPriceType == PriceType.LIMIT ) {
                if (!rawPrice.equals("")) {
                    newPrice = rawPrice;
                }
            }
            else {
                // For the other price types, the price comes from the quote's down limit, up limit
                // or previous close. For example, UPLIMIT with mUpLimit "105.5" returns "105.5". A
                // blank quote value, missing quote fields or any other price type gives null.
                if (quotationFields != null && refPriceType == PriceType.DOWNLIMIT) {
                    if (!QuoteFormatUtil.isBlankValue(quotationFields.mDownLimit)) {
                        newPrice = quotationFields.mDownLimit;
                    }
                }
                else if (quotationFields != null && refPriceType == PriceType.UPLIMIT) {
                    if (!QuoteFormatUtil.isBlankValue(quotationFields.mUpLimit)) {
                        newPrice = quotationFields.mUpLimit;
                    }
                }
                else if (quotationFields != null && refPriceType == PriceType.REFPRICE) {
                    if (!QuoteFormatUtil.isBlankValue(quotationFields.mPreClose)) {
                        newPrice = quotationFields.mPreClose;
                    }
                }
            }
        }
        return newPrice;
    }

}
