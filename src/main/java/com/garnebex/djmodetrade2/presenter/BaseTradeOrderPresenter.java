/*
 * Builds the view state of an order-entry form and checks orders before they are sent. An event's
 * change type selects the affected fields from a lazily built id map, fillFieldParams adds the
 * change type to each field's parameter vector, and createViewItemGroup sends each field to its
 * builder. getResetFieldList and buildResetMap do the same for reset events, choosing fields from
 * a settings map plus fixed rules for each event type. The builders read the current account,
 * symbol, product type, price and quantity from the OrderParams given to setParams, which must
 * come before any builder runs. Quantity, symbol, trade-date and certification requests are passed
 * to an OrderValidator created in the constructor, and refresh() detaches and drops both it and
 * the UI handler.
 */
package com.garnebex.djmodetrade2.presenter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.trade.Refreshable;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.defaults.DefaultTradeConditionItem;
import com.garnebex.djcoretrade.defaults.DefaultTradeOTItem;
import com.garnebex.djcoretrade.defaults.DefaultTradeTTItem;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.OrderAction;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.pricecheck.OrderPriceValidator;
import com.garnebex.djmodetrade2.price.BasePriceHandler;
import com.garnebex.djmodetrade2.price.PriceHandlerFactory;
import com.garnebex.djmodetrade2.qty.QtyCalcBase;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.query.DefaultOrderValidator;
import com.garnebex.djmodetrade2.query.OrderValidator;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.CurrencyItem;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public abstract class BaseTradeOrderPresenter implements EventReceiver, TradeMode {
    private static final int ON_EVENT_MESSAGE = 100;
    protected static final Logger logger = LoggerFactory.getLogger(BaseTradeOrderPresenter.class);
    public static final boolean ENABLE_REAL_PRICE = false;

    /**
     * Empty text used as the reset value of quantity, price and info items. The cost info item
     * instead gets RESET_INFO_COST_VALUE as its value.
     */
    public static final String RESET_QTY_VALUE = "";
    public static final String RESET_PRICE_VALUE = "";
    public static final String RESET_INFO_VALUE = "";
    public static final String RESET_INFO_COST_VALUE = "-";


    /**
     * Lazily built by getViewEventOrderFieldIDMap. It maps each change type to the ordered field
     * ids that the change refreshes. buildViewItemMap, buildViewItemMapWith and fillFieldParams
     * all read this same map, so its order is the order of the result maps.
     */
    protected Map<ChangeType,Vector<TradeFieldId>> mViewEventOrderFieldIDMap;
    protected Context mContext;
    /**
     * Source of the form's current state: account, symbol id, buy/sell side, product type, price,
     * quantity and extra info. Most builders dereference it, so setParams must run before them.
     */
    protected OrderParams mCallback;
    /**
     * Validator that the request, quantity and certification paths delegate to. It is set to null
     * by refresh().
     */
    protected OrderValidator mTradeOrderModel;
    /**
     * Created by setCallback. onEvent posts every non-null event through it.
     */
    protected MessageHandler mUIThreadHandler;
    abstract public void bindCallback(OrderParams callback);
    abstract public com.garnebex.djcore.data.trade.ProductType getTradeType();
    /**
     * Quantity calculator. It is not assigned in this class, and createBsItem, getQtyRuleText and
     * destroy call it whenever rule info or a quantity step is present.
     */
    protected QtyCalcBase mQtyHandler;


    /**
     * Builds the validator right away and registers this presenter as its listener, so the handle
     * and certify calls work before setParams is called.
     */
    public BaseTradeOrderPresenter(Context context){
        mContext = context;
        initialize();

    }
    private void initialize() {
        createTradeOrderModel();

    }
    /**
     * Subclasses may override this to supply another validator. It must set mTradeOrderModel and
     * register the listener, because refresh() later removes that listener.
     */
    protected void createTradeOrderModel(){
        mTradeOrderModel = new DefaultOrderValidator();
        mTradeOrderModel.setListener(this);
    }
    /**
     * Clears and drops both the UI handler and the validator. The listener is removed before
     * clear() is called, so clearing sends no callbacks back into this presenter.
     */
    @Override
    public void refresh(){
        if(mUIThreadHandler != null){
            mUIThreadHandler.clearHandler();
            mUIThreadHandler = null;
        }
        if(mTradeOrderModel != null){
            mTradeOrderModel.removeListener(this);
            mTradeOrderModel.clear();
            mTradeOrderModel = null;
        }
    }
    /**
     * Wraps the callback in a MessageHandler built with ON_EVENT_MESSAGE. Calling this again
     * replaces the earlier handler.
     */
    @Override
    public void setCallback(Handler.Callback callback) {
        mUIThreadHandler = new MessageHandler(callback, ON_EVENT_MESSAGE);
    }
    /**
     * Stores the params before calling the subclass hook, so bindCallback can already read
     * mCallback.
     */
    @Override
    public void setParams(OrderParams callback){
        mCallback = callback;
        bindCallback(mCallback);
    }
    @Override
    public boolean isSupportedTradeType(com.garnebex.djcore.data.trade.ProductType tradeType){
        return TradeViewHelper.isConfirmUiEnabled(tradeType);
    }

    /**
     * Returns null both when tradeLimitInfo is null and when the max-quantity dialog is shown.
     * Only the path that goes on to stock validation returns that validator's result.
     */
    @Override
    public QtyCheckResult checkOrderQty(TradeLimitInfo tradeLimitInfo) {
        QtyCheckResult checkResult = null;
        if(tradeLimitInfo != null){
            boolean checkMaxQty = true;
            // A null limit means the limit setting is off or the product type has no limit. In
            // that case the quantity goes straight to stock validation.
            final Integer maxQty = getMaxQty(tradeLimitInfo.tradeAccount, getTradeType(), tradeLimitInfo.tt);
            if(maxQty != null){
                int inputQty = Omits.OmitInt;
                if(TradeUtil.isInteger(tradeLimitInfo.strQty)){
                    inputQty = Integer.valueOf(tradeLimitInfo.strQty);
                }else{
                    inputQty = Omits.OmitInt;
                }
                // A quantity that is not a whole number fails whenever a limit is active. For
                // example, with a limit of 50, both "abc" and "60" show the dialog, while "50"
                // goes on to the stock validation.
                if(inputQty == Omits.OmitInt || inputQty > maxQty){
                    checkMaxQty = false;
                }
            }
            // checkMaxQty is true when there is no limit or the parsed quantity is within it.
            if(checkMaxQty) {
                checkResult = OrderPriceValidator.validateOrderWithStock(mContext, tradeLimitInfo.tradeAccount,
                        tradeLimitInfo.tradeType, tradeLimitInfo.symbolInfo, tradeLimitInfo.strLotSize, tradeLimitInfo.tt,
                        tradeLimitInfo.strQty);
            }else{
                showMaxQtyDialog();
            }
        }
        return checkResult;
    }
    /**
     * Non-cancelable dialog with the max-quantity error text. The main action has no listener of
     * its own, and the sub action opens the trade page through the event bus.
     */
    private void showMaxQtyDialog(){
        final IconMessageDialog2 dialog = new IconMessageDialog2(mContext);
        dialog.setMessage(ThemeManager.getInstance().getUIText(AppResIds.StringIds.error_msg_max_qty));
        dialog.getDialog().setCancelable(false);
        dialog.setMainAction(AppResIds.StringIds.string_submit_max_qty_dialog,null);
        dialog.setSubAction(AppResIds.StringIds.string_UIT_Setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage();
            }
        });
        dialog.show();
    }
    /**
     * Refreshes the receiver registered under "CALLBACK_OPEN_TRADE_PAGE". It does so only when
     * exactly one is registered; with none or several, nothing happens.
     */
    protected void openTradePage(){
        LinkedList<Object> list = EventBus.getReceivers("CALLBACK_OPEN_TRADE_PAGE");
        if(list.size() == 1){
            Refreshable receiver = (Refreshable)list.get(0);
            receiver.refresh();
        }
    }
    /**
     * Chooses the limit from the trade settings by product type and product subtype. For example,
     * a Stock order with STK_ODD uses mMaxSTKOddQty, while a plain stock subtype uses mMaxSTKQty.
     * Product types with no case here, and a disabled or missing setting, return null.
     */
    protected Integer getMaxQty(TradeAccount tradeAccount,com.garnebex.djcore.data.trade.ProductType pt,ProductType tt){
        Integer ret = null;
        TradeSettingData settingData = TradeSettingHelper.getInstance().getTradeSetting();
        if(settingData != null && settingData.mMaxQtyEnable){
            switch (pt){
                case Stock:
                    ret = settingData.mMaxSTKQty;
                    if(tt == ProductType.STK_ODD || tt == ProductType.STK_QUOTE_ODD ){
                        ret = settingData.mMaxSTKOddQty;
                    }
                    break;
                case EmgStock:
                    // EmgStock first resolves the effective subtype for the account. Only STK_EMG
                    // uses the board-lot limit; any other effective subtype uses the odd-lot
                    // limit.
                    final ProductType effectiveTT = TradeUtil.getEffectiveType(tradeAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tt);
                    if(effectiveTT == ProductType.STK_EMG){
                        ret = settingData.mMaxSTKQty;
                    }else{
                        ret = settingData.mMaxSTKOddQty;
                    }
                    break;
                case Future:
                case FutureM:
                    ret = settingData.mMaxFUTQty;
                    break;
                case Option:
                case OptionM:
                    ret = settingData.mMaxOPTQty;
                    break;
            }
        }
        return ret;

    }

    /**
     * Unpacks the optional limit pair, with the first element as the lower bound and the second as
     * the upper bound. Everything else goes unchanged to the price validator. A null orderInfo
     * gives null.
     */
    @Override
    public QtyCheckResult checkOrderPrice(OrderInfo orderInfo) {
        QtyCheckResult checkResult = null;
        if(orderInfo != null){
            String lowerLee = null;
            String upperLee = null;
            // When there is no pair, both bounds stay null and are passed as null.
            if(orderInfo.limitPair != null){
                lowerLee = orderInfo.limitPair.first;
            }
            if(orderInfo.limitPair != null){
                upperLee = orderInfo.limitPair.second;
            }
            checkResult = OrderPriceValidator.validatePriceWithType(mContext, orderInfo.symbolInfo,
                    orderInfo.tradeType, orderInfo.tt, orderInfo.pt, orderInfo.isPreOrder, orderInfo.strPrice,
                    lowerLee, upperLee);
        }
        return checkResult;
    }
    /**
     * Builds the map on first use and caches it. A subclass override of
     * createViewEventOrderFieldIDMap therefore takes effect only once per presenter.
     */
    public Map<ChangeType,Vector<TradeFieldId>> getViewEventOrderFieldIDMap() {
        if(mViewEventOrderFieldIDMap == null) {
            mViewEventOrderFieldIDMap = createViewEventOrderFieldIDMap();
        }
        return mViewEventOrderFieldIDMap;
    }
    /**
     * Each entry gets its own Vector, and a LinkedHashMap keeps the insertion order. The builders
     * also handle TT_CHANGE and PRICE_CHANGE, but those types only reach them when a subclass map
     * lists them.
     */
    protected Map<ChangeType,Vector<TradeFieldId>> createViewEventOrderFieldIDMap(){
        Map<ChangeType,Vector<TradeFieldId>> map = new LinkedHashMap<ChangeType,Vector<TradeFieldId>>();
        Vector<TradeFieldId> ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_INFO);
        ids.add(TradeFieldId.FIELD_ID_BS);
        ids.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        // An account switch refreshes the info, buy/sell and order-button fields.
        map.put(ChangeType.ACCOUNT_CHANGE, ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_PRICE);
        ids.add(TradeFieldId.FIELD_ID_QTY);
        ids.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
        ids.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        map.put(ChangeType.VISIBLE_CHANGE, ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_PRICE);
        map.put(ChangeType.PRICE_BUTTON_CLICK,ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_PRICE);
        map.put(ChangeType.PRICE_INCREASE,ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_PRICE);
        map.put(ChangeType.PRICE_DECREASE,ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_QTY);
        map.put(ChangeType.QTY_INCREASE,ids);
        ids = new Vector<TradeFieldId>();
        ids.add(TradeFieldId.FIELD_ID_QTY);
        map.put(ChangeType.QTY_DECREASE,ids);

        return map;
    }

    /**
     * Creates an empty parameter vector for each field that the change type affects.
     */
    @Override
    public Map<TradeFieldId, Vector<Object>> buildViewItemMap(ChangeType changeType){
        // A change type missing from the id map gives an empty map. The keys follow the id map's
        // order, so callers fill the vectors in the order the fields will be built.
        Map<TradeFieldId, Vector<Object>> retMap = new LinkedHashMap<TradeFieldId, Vector<Object>>();
        Vector<TradeFieldId> idList = getViewEventOrderFieldIDMap().get(changeType);
        if(idList != null){
            for(TradeFieldId id : idList){
                retMap.put(id,new Vector<Object>());
            }
        }
        return retMap;
    }
    /**
     * Expects a change type listed in the id map. Fields whose builder returns null are left out
     * of the result, and the LinkedHashMap keeps the id map order.
     */
    @Override
    public Map<TradeFieldId,ViewStateItemGroup> buildViewItemMapWith(ChangeType changeType, Map<TradeFieldId,Vector<Object>> fillObjsMap){
        // After this step, each caller vector also carries the change type, which the builders
        // read to choose their case.
        Map<TradeFieldId,Vector<Object>> finalParams = fillFieldParams(changeType, fillObjsMap);
        Map<TradeFieldId,ViewStateItemGroup> resultMap = new LinkedHashMap<TradeFieldId,ViewStateItemGroup>();
        ViewStateItemGroup viewItemGroup = null;
        Vector<TradeFieldId> fieldIDVector = getViewEventOrderFieldIDMap().get(changeType);
        for (TradeFieldId fieldID : fieldIDVector) {
            viewItemGroup = createViewItemGroup(changeType, fieldID, finalParams.get(fieldID));
            if(viewItemGroup != null){
                resultMap.put(fieldID, viewItemGroup);
            }
        }
        return resultMap;
    }
    /**
     * Adds the change type to the caller's own vectors, once per vector, so a second call with the
     * same vectors adds no duplicate. The returned map shares those vector objects with
     * fillObjsMap.
     */
    protected Map<TradeFieldId,Vector<Object>> fillFieldParams(ChangeType changeType, Map<TradeFieldId,Vector<Object>> fillObjsMap){
        Vector<TradeFieldId> fieldIDs = getViewEventOrderFieldIDMap().get(changeType);
        Map<TradeFieldId,Vector<Object>> finalParams = new HashMap<TradeFieldId,Vector<Object>>();
        Vector<Object> params;
        for(TradeFieldId id : fieldIDs){
            params = fillObjsMap.get(id);
            // contains() keeps the change type from being added twice when the same fill map is
            // reused for repeated events.
            if(fillObjsMap != null && fillObjsMap.containsKey(id) && params!= null && !params.contains(changeType)){
                params.add(changeType);
            }
            //default value
            if(changeType == ChangeType.ACCOUNT_CHANGE){
                if(id == TradeFieldId.FIELD_ID_TT_GROUP){
                    params.add(true);
                }else if(id == TradeFieldId.FIELD_ID_OVERSEA_AREA_GROUP){
                    params.add(true);
                }else if(id == TradeFieldId.FIELD_ID_OVERSEA_CURRENCY_GROUP){
                    params.add(true);
                }
            }
            finalParams.put(id,params);
        }
        return finalParams;
    }
    /**
     * Dispatches a field id to the builder that produces that field's view state. FIELD_ID_QTY
     * goes to createBsItem, which builds the quantity item, and FIELD_ID_BS goes to createOtItem,
     * which builds the None/B/S items. Ids without a case give null and are dropped by
     * buildViewItemMapWith.
     */
    protected ViewStateItemGroup createViewItemGroup(ChangeType changeType, TradeFieldId fieldID, Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = null;
        switch (fieldID) {
            case FIELD_ID_INFO:
                viewItemGroup = createViewItem(params);
                break;
            case FIELD_ID_BS:
                viewItemGroup = createOtItem(params);
                break;
            case FIELD_ID_OT_GROUP:
                viewItemGroup = createTtItem(params);
                break;
            case FIELD_ID_TT_GROUP:
                viewItemGroup = createOrderBtnItem(params);
                break;
            case FIELD_ID_COND_GROUP:
                viewItemGroup = createInfoItem(params);
                break;
            case FIELD_ID_PRICE:
                viewItemGroup = createPriceItem(params);
                break;
            case FIELD_ID_BUTTON_GROUP:
                viewItemGroup = createConditionItem(params);
                break;
            case FIELD_ID_QTY:
                viewItemGroup = createBsItem(params);
                break;
            case FIELD_ID_ORDER_BTN_GROUP:
                viewItemGroup = createAreaItem(params);
                break;
            case FIELD_ID_SYMBOL_NAME:
                viewItemGroup = createQtyItem(params);
                break;
            case FIELD_ID_OVERSEA_AREA_GROUP:
                viewItemGroup =createOverseaAreaViewItem(params);
                break;
            case FIELD_ID_OVERSEA_CURRENCY_GROUP:
                viewItemGroup =createOverseaCurrencyViewItem(params);
                break;
        }
        return viewItemGroup;
    }

    /**
     * Collects the fields that the event resets with the given clear mode.
     */
    protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode){
        // The result may hold the same field twice, once from the settings map and once from the
        // fixed rules below. buildResetMap stores the groups in a map keyed by field id, so a
        // duplicate only builds that field again.
        List<TradeFieldId> retList = new ArrayList<TradeFieldId>();

        boolean symbolEmpty = false;
        // The setting is expected to map each event type to a map of field id to clear mode. Any
        // other shape is ignored, and only the fixed rules below apply.
        Object actionMap = TradeSettingHelper.getInstance().getSetting(TradeSettingKey.ORDER_ACTION_RESET_ACTION_MAP);
        if(actionMap != null && actionMap instanceof Map){
            Map<TradeFieldId,ClearMode> fieldMap = (Map<TradeFieldId,ClearMode>)((Map)actionMap).get(eventType);
            if(fieldMap != null){
                // When the settings clear the symbol for this event, the quantity and price cannot
                // keep values, so their mode is changed to DISABLE below.
                ClearMode clearModeContain = fieldMap.get(TradeFieldId.FIELD_ID_SYMBOL_NAME);
                if(clearModeContain != null && clearModeContain == ClearMode.CLEAR){
                    symbolEmpty = true;
                }
                Set<TradeFieldId> keySet = fieldMap.keySet();
                for(TradeFieldId fieldId : keySet ){
                    ClearMode tempClearMode = fieldMap.get(fieldId);
                    // For example, if the settings give QTY CLEAR together with SYMBOL_NAME CLEAR,
                    // QTY counts as DISABLE. It is then returned for a DISABLE request and not for
                    // a CLEAR request.
                    if(fieldId == TradeFieldId.FIELD_ID_QTY || fieldId == TradeFieldId.FIELD_ID_PRICE){
                        if(symbolEmpty){
                            tempClearMode = ClearMode.DISABLE;
                        }
                    }
                    if(tempClearMode == clearMode) {
                        retList.add(fieldId);
                    }
                }
            }
        }

        // Fixed rules for each event, added after the configured fields. For INIT, DISABLE adds
        // quantity and price, CLEAR adds info and both button groups, and DEFAULT adds the
        // buy/sell field.
        if(eventType == EventType.INIT){
            if(clearMode == ClearMode.DISABLE){
                retList.add(TradeFieldId.FIELD_ID_QTY);
                retList.add(TradeFieldId.FIELD_ID_PRICE);
            } else
                if (clearMode == ClearMode.CLEAR){
                    retList.add(TradeFieldId.FIELD_ID_INFO);
                    retList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
                    retList.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
                } else
                    if (clearMode == ClearMode.DEFAULT){
                        retList.add(TradeFieldId.FIELD_ID_BS);
                    }
        }else if(eventType == EventType.CHANGE_PRODUCT){
            // A product change resets info and both button groups for either CLEAR or DEFAULT.
            if(clearMode == ClearMode.CLEAR || clearMode == ClearMode.DEFAULT){
                retList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
                retList.add(TradeFieldId.FIELD_ID_INFO);
                retList.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
            }
        }else if(eventType == EventType.ON_CLEAR){
            // A clear event also resets the buy/sell field in CLEAR mode.
            if(clearMode == ClearMode.CLEAR){
                retList.add(TradeFieldId.FIELD_ID_BS);
                retList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
                retList.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
                retList.add(TradeFieldId.FIELD_ID_INFO);
            }
        }else if(eventType == EventType.SEND_ORDER){
            // After sending, the button groups and info reset only when the settings also clear
            // the symbol for SEND_ORDER.
            if(symbolEmpty){
                if(clearMode == ClearMode.CLEAR){
                    retList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
                    retList.add(TradeFieldId.FIELD_ID_INFO);
                    retList.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
                }
            }
        }
        return retList;
    }
    /**
     * Builds the reset view states of the fields that the event resets with the given clear mode.
     */
    @Override
    public Map<TradeFieldId, ViewStateItemGroup> buildResetViewItemMap(EventType eventType, ClearMode clearMode){
        // The field list and the clear mode are passed through unchanged, so each reset builder
        // picks its values from the same mode that selected the field.
        return buildResetMap(getResetFieldList(eventType, clearMode), clearMode);
    }

    /**
     * Null or empty lists give an empty map. Ids without a reset builder here are skipped, and
     * null groups are dropped.
     */
    protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> fieldList, ClearMode clearMode){
        Map<TradeFieldId, ViewStateItemGroup> resetMap = new HashMap<TradeFieldId, ViewStateItemGroup>();
        ViewStateItemGroup viewItemGroup;
        if(fieldList != null && fieldList.size() > 0) {
            // Several branches call the normal builders with null params, which makes them build
            // their items without the default flag or a change type.
            for (TradeFieldId fieldId : fieldList) {
                viewItemGroup = null;
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    viewItemGroup = createSymbolNameResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_BS) {
                    viewItemGroup = createBsResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    viewItemGroup = createQtyResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    viewItemGroup = createButtonResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    viewItemGroup = createPriceResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    viewItemGroup = createTradeInfo(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_ORDER_BTN_GROUP) {
                    viewItemGroup = createOrderBtnResetGroup(clearMode);
                } else if (fieldId == TradeFieldId.FIELD_ID_TT_GROUP) {
                    viewItemGroup = createOrderBtnItem(null);
                } else if (fieldId == TradeFieldId.FIELD_ID_OT_GROUP) {
                    viewItemGroup = createTtItem(null);
                } else if (fieldId == TradeFieldId.FIELD_ID_COND_GROUP) {
                    viewItemGroup = createInfoItem(null);
                }else if (fieldId == TradeFieldId.FIELD_ID_OVERSEA_AREA_GROUP) {
                    viewItemGroup = createOverseaAreaViewItem(null);
                }else if (fieldId == TradeFieldId.FIELD_ID_OVERSEA_CURRENCY_GROUP) {
                    viewItemGroup = createOverseaCurrencyViewItem(null);
                }
                if (viewItemGroup != null) {
                    resetMap.put(fieldId, viewItemGroup);
                }
            }
        }
        return resetMap;
    }
    /**
     * The clear mode is not used: a symbol reset always gives the single empty symbol-name item
     * from createQtyItem.
     */
    protected ViewStateItemGroup createSymbolNameResetGroup(ClearMode clearMode){
        ViewStateItemGroup viewItemGroup = null;
        viewItemGroup = createQtyItem(null);

        return viewItemGroup;
    }

    /**
     * One item keyed by FIELD_ID_SYMBOL_NAME, with empty display and value. It serves both the
     * symbol-name field and its reset.
     */
    @Override
    public ViewStateItemGroup createQtyItem(Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();

        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        viewItem = new ViewStateItem();
        viewItem.dispValue = RESET_QTY_VALUE;
        viewItem.value = RESET_QTY_VALUE;
        viewItemMap.put(TradeFieldId.FIELD_ID_SYMBOL_NAME, viewItem);

        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }

    /**
     * CLEAR selects the default and then puts an OrderSide.None item in place of it. DEFAULT keeps
     * the account's initial side as the default. Every other mode builds the group without a
     * default item.
     */
    protected ViewStateItemGroup createBsResetGroup(ClearMode clearMode) {
        boolean useDefault = false;
        boolean useReset = true;
        switch (clearMode){
            case CLEAR:
                useDefault = true;
                break;
            case DEFAULT:
                useDefault = true;
                // falls through: DEFAULT keeps the group without the None reset item
            default:
                useReset = false;
                break;
        }

        // The Boolean is the flag that createOtItem reads to decide whether to mark a default
        // item.
        Vector<Object> params = new Vector<Object>();
        params.add(useDefault);
        ViewStateItemGroup viewItemGroup = createOtItem(params);
        /**
         * The reset default is OrderSide.None instead of the account's default side.
         */
        if(useReset && viewItemGroup != null && viewItemGroup.defaultViewItem != null) {
            // The None key is always in the map built by createOtItem, so the replacement below
            // always runs when the reset applies.
            OrderSide bs = OrderSide.None;
            ViewStateItem viewItem = new ViewStateItem();
            viewItem.dispValue = TradeViewHelper.getBuySellLabel(mContext, bs);
            viewItem.value = bs;
            viewItemGroup.defaultViewItem = viewItem;
            //replace the matching item in the map with the reset item
            if(viewItemGroup.viewItemMap.containsKey(bs)){
                viewItemGroup.viewItemMap.remove(bs);
                viewItemGroup.viewItemMap.put(bs,viewItem);
            }
        }
        return viewItemGroup;
    }
    /**
     * Builds the None, B and S items in that order. When several Booleans are present, the last
     * one wins. The default item is marked only when the flag is true and the side matches the
     * account's initial tab type; otherwise defaultViewItem stays unset.
     */
    @Override
    public ViewStateItemGroup createOtItem(final Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        boolean useDefault = false;
        if(params != null){
            for(Object obj : params){
                if(obj instanceof Boolean){
                    useDefault = (Boolean)obj;
                }
            }
        }
        // Dereferences mCallback, so this builder requires setParams to have run.
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        final OrderSide defaultOT = TradeDefaults.getInitTabType(tradeAccount, getTradeType());
        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        OrderSide[] bsArray = {OrderSide.None, OrderSide.B, OrderSide.S};

        for(int i = 0; i < bsArray.length; ++i){
            OrderSide bs = bsArray[i];
            if(bs != null){
                viewItem = new ViewStateItem();
                viewItem.dispValue = TradeViewHelper.getBuySellLabel(mContext, bs);
                viewItem.value = bs;
                viewItemMap.put(bs, viewItem);
                if(useDefault && bs == defaultOT){
                    viewItemGroup.defaultViewItem = viewItem;
                }
            }
        }
        // resetToDefault follows the flag even when no item matched the initial side.
        viewItemGroup.resetToDefault = useDefault;
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }

    /**
     * Starts from the quantity group built with null params, which holds an item with null values.
     * CLEAR replaces it with an empty item and DEFAULT with the rule quantity. DISABLE stores null
     * with resetToDefault false, and other modes keep the group unchanged.
     */
    private ViewStateItemGroup createQtyResetGroup(ClearMode clearMode) {
        ViewStateItem viewItem = null;
        // With null params, createBsItem always creates an item, because resetQty stays true.
        ViewStateItemGroup viewItemGroup = createBsItem(null);
        boolean resetEnable = true;
        boolean useDefault = false;
        String dispValue = null;
        String value = null;
        switch (clearMode){
            case CLEAR:
                dispValue = value = RESET_QTY_VALUE;
                useDefault = true;
                break;
            case DEFAULT:
                // DEFAULT uses the rule quantity in buy mode with the default forced. Without rule
                // info, getQtyRuleText gives "1".
                dispValue = value = getQtyRuleText(true, true);
                useDefault = true;
                break;
            case DISABLE:
                useDefault = false;
                break;
            default:
                resetEnable = false;
                break;
        }

        // The map entry is replaced even when viewItem is null, so DISABLE leaves the quantity key
        // mapped to null.
        if(resetEnable){
            if(useDefault){
                viewItem = new ViewStateItem();
                viewItem.dispValue = dispValue;
                viewItem.value = value;
            }
            viewItemGroup.defaultViewItem = viewItem;
            viewItemGroup.resetToDefault = useDefault;
            logger.debug("getQtyViewStateItemGroupWithResetAction, " +
                    "[value={}, dispValue={}, useDefault={}]", value, dispValue, useDefault);
            viewItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_QTY,viewItem);
        }
        return viewItemGroup;
    }
    /**
     * Builds the quantity field's view state. The change type picks a step up or down, a
     * visibility reset or nothing, and a true Boolean forces the rule default. With null params an
     * item is always created, and with params one is created only when some path produced a value.
     */
    @Override
    public ViewStateItemGroup createBsItem(final Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        ViewStateItem viewItem = null;

        ChangeType changeType = null;
        boolean resetToDefault = false;

        String dispValue = null;
        String value = null;
        OrderQtyInfo orderInfo = null;

        boolean useDefault = false;
        // Scans the params by type. When an object of the same type appears more than once, the
        // last one wins.
        if(params != null) {
            for (Object obj : params) {
                if(obj != null){
                    if(obj instanceof ChangeType){
                        changeType = (ChangeType)obj;
                    }else if(obj instanceof OrderQtyInfo){
                        orderInfo = (OrderQtyInfo)obj;
                    }else if(obj instanceof Boolean){
                        resetToDefault = (Boolean)obj;
                    }
                }
            }
        }
        // A null change type skips the switch, leaving only the Boolean flag to decide.
        if(changeType != null){
            switch (changeType) {
                case QTY_INCREASE:
                case QTY_DECREASE:
                    if( orderInfo != null){
                        switch (changeType){
                            case QTY_INCREASE:
                                // The buy and sell texts come from the quantity calculator, given
                                // the current order and whether the quantity may be adjusted.
                                dispValue = value = mQtyHandler.buildBuyQtyText(orderInfo, isQtyAdjustable());
                                break;
                            case QTY_DECREASE:
                                dispValue = value = mQtyHandler.buildSellQtyText(orderInfo, isQtyAdjustable());
                                break;
                        }
                        useDefault = true;
                        // A step that yields non-numeric text falls back to the rule quantity,
                        // with neither flag forced. Without rule info that is "1".
                        if(!TradeUtil.isNumeric(value)){
                            value = getQtyRuleText(false, false);
                            dispValue = getQtyRuleText(false, false);
                        }
                    }
                    break;
                // When the visible flag in extra info is true and a symbol is set, the quantity
                // resets to the rule default. A hidden form or an empty symbol leaves it
                // unchanged.
                case VISIBLE_CHANGE:
                    ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_VISIBLE);
                    if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0){
                        final Object visibleObj = extraInfo.mTypeObjs.get(0);
                        final boolean visible = (visibleObj != null && visibleObj instanceof Boolean) ? (Boolean)visibleObj : false;
                        if(visible){
                            final String symbolID = mCallback.getSymbolID();
                            if(!DjHelper.isNullOrEmpty(symbolID)){
                                resetToDefault = true;
                            }
                        }
                    }
                    break;
            }
        }
        // The reset overwrites any step result, even when a step and a true Boolean arrive
        // together.
        if(resetToDefault){
            useDefault = true;
            value = getQtyRuleText(false, true);
            dispValue = getQtyRuleText(false, true);
        }
        // without params the quantity is always reset
        boolean resetQty = true;
        // For example, with params holding only QTY_INCREASE and no OrderQtyInfo, useDefault stays
        // false. The field then gets a null item and resetToDefault false.
        if(params != null){
            resetQty = useDefault;
        }
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        if(resetQty){
            viewItem = new ViewStateItem();
            viewItem.dispValue = dispValue;
            viewItem.value = value;
        }
        viewItemGroup.defaultViewItem = viewItem;
        viewItemGroup.resetToDefault = resetQty;
        viewItemMap.put(TradeFieldId.FIELD_ID_QTY, viewItem);
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }
    /**
     * Emerging-stock odd-lot orders cannot have their quantity adjusted; every other combination
     * can.
     */
    protected boolean isQtyAdjustable() {
        final boolean ret;
        final com.garnebex.djcore.data.trade.ProductType productType = getTradeType();
        if (productType == com.garnebex.djcore.data.trade.ProductType.EmgStock && mCallback.getTT() == ProductType.STK_ODD) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Rebuilds the calculator from the rule info in extra info and returns its quantity as text.
     * resetCalculator must come first, so the values loaded afterwards replace the previous
     * symbol's. Without OrderQtyInfo in extra info the result is "1".
     */
    protected String getQtyRuleText(final boolean forceBuyMode, final boolean forceDefault){
        if( mCallback != null){
            ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_QTY_RULE_PARAM);
            if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0){
                // Only the first object of the extra info is checked.
                final Object infoObj = extraInfo.mTypeObjs.get(0);
                if(infoObj != null && infoObj instanceof OrderQtyInfo){
                    final OrderQtyInfo orderInfo = (OrderQtyInfo)infoObj;

                    // load the quantity rule parameters before calculating
                    mQtyHandler.resetCalculator();

                    mQtyHandler.showMessage(orderInfo.symbolID);
                    mQtyHandler.showError(orderInfo.lotSize);
                    mQtyHandler.handleQtyLimit(orderInfo.qtyLimit);
                    mQtyHandler.handleSymbolInfo(orderInfo.symbolInfo);
                    mQtyHandler.setTradeTool(orderInfo.tt);

                    // forceBuyMode and forceDefault are passed through together with whether the
                    // quantity may be adjusted.
                    int ruleQty = mQtyHandler.calcQty(orderInfo.tradeAccount, forceBuyMode, isQtyAdjustable(), forceDefault);

                    return String.valueOf(ruleQty);
                }
            }
        }
        return String.valueOf(1);
    }

    /**
     * Reloads the quantity calculator with the current rule info, in the same order as
     * getQtyRuleText but without calculating. Without a callback or OrderQtyInfo it does nothing.
     */
    @Override
    public void destroy() {
        if( mCallback != null) {
            ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_QTY_RULE_PARAM);
            if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0){
                final Object infoObj = extraInfo.mTypeObjs.get(0);
                if(infoObj != null && infoObj instanceof OrderQtyInfo){
                    final OrderQtyInfo orderInfo = (OrderQtyInfo)infoObj;
                    mQtyHandler.resetCalculator();

                    mQtyHandler.showMessage(orderInfo.symbolID);
                    mQtyHandler.showError(orderInfo.lotSize);
                    mQtyHandler.handleQtyLimit(orderInfo.qtyLimit);
                    mQtyHandler.handleSymbolInfo(orderInfo.symbolInfo);
                    mQtyHandler.setTradeTool(orderInfo.tt);
                }
            }
        }
    }

    /**
     * The clear mode is not used: the button group always resets to the single empty item.
     */
    protected ViewStateItemGroup createButtonResetGroup(ClearMode clearMode) {
        return createConditionItem(null);
    }

    /**
     * One item with empty display and value, keyed by the empty string and marked as default.
     */
    @Override
    public ViewStateItemGroup createConditionItem(Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewButtonItemMap = new LinkedHashMap<Object, ViewStateItem>();
        viewItem = new ViewStateItem();
        viewItem.dispValue = RESET_INFO_VALUE;
        viewItem.value = RESET_INFO_VALUE;
        viewButtonItemMap.put(RESET_INFO_VALUE, viewItem);
        viewItemGroup.defaultViewItem = viewItem;

        viewItemGroup.viewItemMap = viewButtonItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }
    /**
     * Starts from the price group built with null params. CLEAR stores an item with empty display
     * text, and DEFAULT stores an item with null display. Both have a null price type, so they
     * differ only in the display text. Other modes keep the group unchanged.
     */
    private ViewStateItemGroup createPriceResetGroup(ClearMode clearMode) {
        ViewStateItemGroup viewItemGroup = createPriceItem(null);
        boolean usePriceable = true;
        boolean resetPrice = true;

        String dispValue = null;
        PriceType priceType = null;
        switch (clearMode){
            case CLEAR:
                dispValue = RESET_PRICE_VALUE;
                break;
            case DEFAULT:
                break;
            default:
                usePriceable = false;
                resetPrice = false;
                break;
        }

        // usePriceable and resetPrice always have the same value here, so a reset always stores an
        // item.
        if(usePriceable){
            ViewStateItem viewItem = null;
            if(resetPrice){
                viewItem = new ViewStateItem();
                viewItem.dispValue = dispValue;
                viewItem.value = priceType;
            }
            viewItemGroup.defaultViewItem = viewItem;
            viewItemGroup.resetToDefault = resetPrice;
            logger.debug("getPriceViewStateItemGroup, " +
                    "[value={}, dispValue={}, useDefault={}]", priceType, dispValue, resetPrice);
            viewItemGroup.viewItemMap.put(TradeFieldId.FIELD_ID_PRICE,viewItem);
        }
        return viewItemGroup;
    }

    /**
     * Works out the price item from the change type, then from any price pair, then from the
     * product subtype, and finally checks the resulting text. A reset gives an item with null
     * values, a usable price gives an item with its text and type, and any other case gives no
     * item.
     */
    @Override
    public ViewStateItemGroup createPriceItem(Vector<Object> params) {
        ChangeType changeType = null;
        PriceType priceType = null;
        boolean usePriceable = true;
        boolean resetPrice = false;
        boolean bPrice = false;

        String dispValue = null;
        OrderInfo orderInfo = null;
        Pair2<PriceType,String> pair = null;

        // Null params are replaced by a vector holding an empty pair, so the pair override below
        // clears both values.
        if(params == null){
            params = new Vector<Object>();
            params.add(new Pair2<PriceType,String>(null, null));
        }
        if(params != null && params.size() >= 1) {
            for (Object obj : params) {
                if(obj != null){
                    if(obj instanceof ChangeType){
                        changeType = (ChangeType)obj;
                    }else if(obj instanceof OrderInfo){
                        orderInfo = (OrderInfo)obj;
                    }else if(obj instanceof Pair2){
                        pair = (Pair2<PriceType,String>)obj;
                    }
                }
            }
        }else{
            pair = new Pair2<PriceType,String>(null, null);
        }
        // VISIBLE_CHANGE and TT_CHANGE reset the price only when a symbol is set.
        if(changeType != null){
            switch (changeType) {
                case VISIBLE_CHANGE:
                    final String symbolID = mCallback.getSymbolID();
                    if(!DjHelper.isNullOrEmpty(symbolID)){
                        resetPrice = true;
                    }
                    break;
                case TT_CHANGE:
                    final String tt_symbolID = mCallback.getSymbolID();
                    if(!DjHelper.isNullOrEmpty(tt_symbolID)){
                        resetPrice = true;
                    }
                    break;
                // A step runs only with OrderInfo. A numeric step result counts as a plain price
                // of type None, and a non-numeric one resets the field.
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    if(orderInfo != null) {
                        // The handler is chosen by the presenter's trade type and is given the
                        // symbol before each step.
                        BasePriceHandler priceHandler = PriceHandlerFactory.getInstance(mContext).getHandler(getTradeType());
                        priceHandler.setSymbolInfo(orderInfo.symbolInfo);
                        String priceTmp = null;

                        switch (changeType) {
                            case PRICE_INCREASE:
                                priceTmp = priceHandler.increasePrice(orderInfo.strPrice, orderInfo.limitPair);
                                break;
                            case PRICE_DECREASE:
                                priceTmp = priceHandler.decreasePrice(orderInfo.strPrice, orderInfo.limitPair);
                                break;
                        }
                        dispValue = priceTmp;
                        if(TradeUtil.isNumeric(priceTmp)){
                            priceType = PriceType.None;
                        }else{
                            resetPrice = true;
                        }
                    }
                    break;
                case PRICE_BUTTON_CLICK:
                    break;
            }
        }

        // a given price pair overrides the values above
        if(pair != null){
            priceType = pair.first;
            dispValue = pair.second;
        }

        // Read after the pair override, so an STK_AFTER subtype resets the price even when a pair
        // supplied one.
        final ProductType tt = mCallback.getTT();
        // STK_AFTER always resets the price
        if(tt == ProductType.STK_AFTER){
            resetPrice = true;
        }
        // Numeric text is kept unless it is negative. For example, "-5" on a Stock form resets the
        // field, while "-5" on FutureM or OptionM is kept as a price.
        if(!resetPrice){
            if(TradeUtil.isNumeric(dispValue)){
                if(Double.parseDouble(dispValue) < 0 && getTradeType() != com.garnebex.djcore.data.trade.ProductType.FutureM
                		&& getTradeType() != com.garnebex.djcore.data.trade.ProductType.OptionM){
                    dispValue = null;
                    priceType = null;
                    resetPrice = true;
                }else{
                    bPrice = true;
                }
            }else{
                // For non-numeric text, a parsed type replaces the current one. LIMIT and None
                // then keep their type with no display text. A still-null type gives no item. Any
                // other type keeps its text after formatValue.
                PriceType tmpPT = TradeViewHelper.parsePriceType(dispValue);
                if(tmpPT != null){
                    priceType = tmpPT;
                }
                if(priceType == PriceType.LIMIT || priceType == PriceType.None){
                    dispValue = null;
                    bPrice = true;
                }else if(priceType == null){
                    dispValue = null;
                    priceType = null;
                }else{
                    bPrice = true;
                    //format with the product's own style
                    dispValue = formatValue(dispValue);
                }
            }
       }
        // When nothing reset the field and no usable price was found, usePriceable becomes false
        // and no item is stored.
        if(resetPrice){
            dispValue = null;
            priceType = null;
        }else{
            usePriceable = bPrice;
        }

        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        ViewStateItem viewItem = null;
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        if(usePriceable){
            viewItem = new ViewStateItem();
            viewItem.dispValue = dispValue;
            viewItem.value = priceType;
        }
        viewItemGroup.defaultViewItem = viewItem;
        viewItemGroup.resetToDefault = usePriceable;
        viewItemMap.put(TradeFieldId.FIELD_ID_PRICE, viewItem);
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }
    /**
     * Returns the text unchanged. createPriceItem calls it for prices given as non-numeric text
     * with a named type.
     */
    protected String formatValue(String dispValue) {// subclasses may format the price text
        return dispValue;
    }
    /**
     * Resolves the price type of the entered price text.
     */
    @Override
    public PriceType resolvePriceType(PriceType priceType, String value) {
        // For example, "" gives null and "12.5" gives None. Text that names a price type gives
        // that type, and any other text keeps the given type.
        if(DjHelper.isNullOrEmpty(value)){
            return null;
        }else if(TradeUtil.isNumeric(value)){
            return PriceType.None;
        }
        PriceType currentPriceType = TradeViewHelper.parsePriceType(value);
        if(currentPriceType != null){
            return currentPriceType;
        }
        return priceType;
    }

    /**
     * Reads the quote-field setting for buying or selling. Any other side gives null.
     */
    @Override
    public QuoteField getQuoteField(OrderSide BS) {
        QuoteField quoteField = null;
        if(BS == OrderSide.B){
            quoteField = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_B);
        }else if(BS == OrderSide.S){
            quoteField = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_S);
        }
        return quoteField;
    }
    /**
     * The cost type is the only info type, and it always sets the value to "-" and the display to
     * the margin label. Its values replace those set by the clear-mode switch, so CLEAR and
     * DEFAULT give the same item.
     */
    protected ViewStateItemGroup createTradeInfo(ClearMode clearMode){
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();

        String value = null;
        String dispValue = null;

        switch (clearMode){
            case CLEAR:
                dispValue = value = RESET_INFO_VALUE;
                break;
            case DEFAULT:
                break;
        }

        ViewStateItem viewItem;
        OrderSide BS = mCallback.getBS();
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        // Each info type becomes one item keyed by that type.
        TradeInfoType[] infoTypes = new TradeInfoType[]{TradeInfoType.TRADE_INFO_COST};
        for(int i = 0; i < infoTypes.length; ++i){
            TradeInfoType infoType = infoTypes[i];

            viewItem = new ViewStateItem();
            if(infoType == TradeInfoType.TRADE_INFO_COST){
                value = RESET_INFO_COST_VALUE;
                dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), BS);
            }
            viewItem.dispValue = dispValue;
            viewItem.value = value;
            viewItemMap.put(infoType, viewItem);
        }

        viewItemGroup.viewItemMap = viewItemMap;

        return viewItemGroup;
    }

    /**
     * Builds one item per info type. A Vector param replaces the type list, and any later
     * TradeInfoType params are added to that same vector object. With no types, only the cost item
     * is built.
     */
    @Override
    public ViewStateItemGroup createViewItem(Vector<Object> params) {

        logger.debug("TRACE_COST, getTradeInfoViewStateItemGroup");

        String value = "";
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();

        OrderSide BS = mCallback.getBS();

        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        Vector<TradeInfoType> infoTypes = new Vector<TradeInfoType>();
        boolean useDefault = false;

        // A Boolean sets resetToDefault. It does not choose a default item, because this group
        // never sets defaultViewItem.
        if(params != null && params.size() != 0){
            for(Object item : params ){
                if(item instanceof Vector){
                    infoTypes = (Vector<TradeInfoType>)item;
                }else if(item instanceof TradeInfoType){
                    infoTypes.add((TradeInfoType)item);
                }else if(item instanceof Boolean){
                    useDefault = (Boolean)item;
                }
            }
        }
        if(infoTypes.size() == 0){
            infoTypes.add(TradeInfoType.TRADE_INFO_COST);
        }
        for(TradeInfoType tempType : infoTypes){
            viewItem = new ViewStateItem();
            // Cost and unit items get "-" as their value and a label as their display text. Any
            // other type gets an empty value and no display text.
            value = RESET_INFO_COST_VALUE;
            if(tempType == TradeInfoType.TRADE_INFO_COST){
                viewItem.dispValue = TradeViewHelper.getMarginLabel(mContext, getTradeType(), BS);
            }else if(tempType == TradeInfoType.TRADE_INFO_UNIT){
                viewItem.dispValue = mContext.getResources().getString(AppResIds.StringIds.string_trade_unit);
            }else{
                value = RESET_INFO_VALUE;
            }
            viewItem.value = value;
            viewItemMap.put(tempType, viewItem);
        }
        viewItemGroup.resetToDefault = useDefault;
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;

        return viewItemGroup;
    }

    /**
     * Starts from the current order-button group and, for the handled modes, replaces its items.
     * The action list always starts with CLEAR, which becomes the default item. DISABLE and CLEAR
     * add NONE. DEFAULT adds BUY or SELL when the order is ready, and NONE when it is not.
     */
    protected ViewStateItemGroup createOrderBtnResetGroup(ClearMode clearMode) {
        boolean usePriceable = true;

        ViewStateItemGroup viewItemGroup = createAreaItem(null);
        Vector<OrderAction> actions = new Vector<OrderAction>();
        // CLEAR is always first, so the i == 0 check below always selects it as the default item.
        actions.add(OrderAction.CLEAR);

        switch (clearMode){
            case DISABLE:
            case CLEAR:
                actions.add(OrderAction.NONE);
                break;
            case DEFAULT:
                final boolean priceable;
                // After-hours stock orders carry no price, so for them an empty price does not
                // block the order.
                if(getTradeType() == com.garnebex.djcore.data.trade.ProductType.Stock && mCallback.getTT() == ProductType.STK_AFTER){
                    priceable = false;
                }else{
                    priceable = true;
                }
                // Ready means an account, a symbol id, a present product subtype, a price (unless
                // not needed) and a non-empty quantity. When the order is ready but the side is
                // neither buy nor sell, nothing is added and only CLEAR remains.
                if (mCallback.getTradeAccount() != null && mCallback.getSymbolID() != null
                        && ProductType.isPresent(mCallback.getTT()) && (!priceable || !DjHelper.isNullOrEmpty(mCallback.getPrice())) && !DjHelper.isNullOrEmpty(mCallback.getQty())){
                    OrderSide bs = mCallback.getBS();
                    if(TradeViewHelper.isBuyAction(bs)){
                        actions.add(OrderAction.BUY);
                    }else if(TradeViewHelper.isSellAction(bs)){
                        actions.add(OrderAction.SELL);
                    }
                }else{
                    actions.add(OrderAction.NONE);
                }
                break;
            default:
                usePriceable = false;
                break;
        }

        // Clearing the map first drops the items that createAreaItem built, and the labels are
        // then rebuilt with getOrderActionLabel.
        if(usePriceable){
            viewItemGroup.viewItemMap.clear();
            for(int i = 0; i < actions.size(); ++i){
                if(usePriceable){
                    OrderAction action = actions.get(i);
                    if(action != null){
                        ViewStateItem viewItem = new ViewStateItem();
                        viewItem.dispValue = TradeViewHelper.getOrderActionLabel(mContext, action);
                        viewItem.value = action;
                        viewItemGroup.viewItemMap.put(action, viewItem);
                        if(i == 0){
                            viewItemGroup.defaultViewItem = viewItem;
                        }
                    }
                }
            }
        }
        return viewItemGroup;
    }

    /**
     * Builds the order-button items: CLEAR first as the default, followed by one action item. The
     * action is BUY or SELL when the order is ready, and NONE otherwise. Labels come from
     * getOrderActionLabelWithSystem with the current account.
     */
    @Override
    public ViewStateItemGroup createAreaItem(Vector<Object> params) {
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        Vector<OrderAction> actions = new Vector<OrderAction>();
        actions.add(OrderAction.CLEAR);

        // from is only used for the labels. mCallback is still dereferenced below, so setParams
        // must run before this builder.
        TradeAccount from = null;
        if(mCallback != null){
            from = mCallback.getTradeAccount();
        }

        final boolean priceable;
        if(getTradeType() == com.garnebex.djcore.data.trade.ProductType.Stock && mCallback.getTT() == ProductType.STK_AFTER){
            priceable = false;
        }else{
            priceable = true;
        }
        // The same readiness test as createOrderBtnResetGroup. For example, a Stock STK_AFTER
        // order with quantity "1000", an empty price and a buy side gets BUY.
        if (mCallback.getTradeAccount() != null && mCallback.getSymbolID() != null
                && ProductType.isPresent(mCallback.getTT()) && (!priceable || !DjHelper.isNullOrEmpty(mCallback.getPrice())) && !DjHelper.isNullOrEmpty(mCallback.getQty())){
            OrderSide bs = mCallback.getBS();
            if(TradeViewHelper.isBuyAction(bs)){
                actions.add(OrderAction.BUY);
            }else if(TradeViewHelper.isSellAction(bs)){
                actions.add(OrderAction.SELL);
            }else{
                actions.add(OrderAction.NONE);
            }
        }else{
            actions.add(OrderAction.NONE);
        }

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        // Items are keyed by action, so the map holds at most one CLEAR and one other action.
        for(int i = 0; i < actions.size(); ++i){
            OrderAction action =  actions.get(i);
            if(action != null){
                ViewStateItem viewItem = new ViewStateItem();
                viewItem.dispValue = TradeViewHelper.getOrderActionLabelWithSystem(mContext, action, from);
                viewItem.value = action;
                viewItemMap.put(action, viewItem);
                if(i == 0){
                    viewItemGroup.defaultViewItem = viewItem;
                }
            }
        }

        viewItemGroup.viewItemMap = viewItemMap;

        viewItemGroup.params = params;
        return viewItemGroup;
    }
    /**
     * Builds one item per product subtype from the account's defaults, with labels for the
     * presenter's trade type. useDefault starts as false, so the default subtype is marked only
     * when a true Boolean is passed. It requires the defaults' list holder to be non-null.
     */
    @Override
    public ViewStateItemGroup createOrderBtnItem(Vector<Object> params) {
        boolean useDefault = false;
        if(params != null) {
            for (Object obj : params) {
                if (obj instanceof Boolean) {
                    useDefault = (Boolean) obj;
                }
            }
        }
        // Dereferences mCallback, so this builder requires setParams to have run.
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        final DefaultTradeTTItem defaultTT = TradeDefaults.getDefaultTradeTTItem(tradeAccount, getTradeType());
        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        if(defaultTT.list != null) {
            for (ProductType pt : defaultTT.list) {
                if (pt != null) {
                    viewItem = new ViewStateItem();
                    viewItem.dispValue = TradeViewHelper.getTradeTypeLabel(mContext, getTradeType(), pt);
                    viewItem.value = pt;
                    viewItemMap.put(pt, viewItem);
                    // Only the subtype equal to the defaults' tt becomes the default item.
                    if(useDefault && (pt == defaultTT.tt)){
                        viewItemGroup.defaultViewItem = viewItem;
                    }
                }
            }
        }
        viewItemGroup.resetToDefault = useDefault;
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }
    /**
     * Builds one item per account type from the account's defaults. Unlike createOrderBtnItem, the
     * flag starts as true, so null params mark the default account type.
     */
    @Override
    public ViewStateItemGroup createTtItem(Vector<Object> params) {
        // Null params and params without a Boolean both keep the default selection on.
        boolean useDefault = true;
        if(params != null) {
            for (Object obj : params) {
                if (obj instanceof Boolean) {
                    useDefault = (Boolean) obj;
                }
            }
        }
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        // The list and the default come from the same defaults object, so the default is found
        // only when it appears in that list.
        final DefaultTradeOTItem defaultOT = TradeDefaults.getDefaultTradeOTItem(tradeAccount, getTradeType());
        final AccountType ot = defaultOT.ot;
        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        if(defaultOT.list != null){
            for(AccountType tempOT : defaultOT.list){
                if(tempOT != null){
                    viewItem = new ViewStateItem();
                    viewItem.dispValue = TradeViewHelper.getAccountTypeLabel(mContext, tempOT);
                    viewItem.value = tempOT;
                    viewItemMap.put(tempOT, viewItem);
                    if(useDefault && (tempOT == ot)){
                        viewItemGroup.defaultViewItem = viewItem;
                    }
                }
            }
        }
        viewItemGroup.resetToDefault = useDefault;
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }

    /**
     * View state of the time-in-force group.
     */
    @Override
    public ViewStateItemGroup createInfoItem(Vector<Object> params) {
        // The Boolean is read first, but a change type can turn the default off afterwards.
        // VISIBLE_CHANGE does so only when the visible flag is false. PRICE_CHANGE always does,
        // and also hides ROD for market price types.
        ChangeType changeType = null;
        boolean useDefault = true;
        boolean useDispDef = true;
        if(params != null) {
            for (Object obj : params) {
                if(obj instanceof Boolean){
                    useDefault = (Boolean)obj;
                } else if(obj instanceof ChangeType){
                    changeType = (ChangeType)obj;
                }
            }
        }
        if(changeType != null){
            switch (changeType) {
                case VISIBLE_CHANGE:
                    ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_VISIBLE);
                    if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0){
                        final Object visibleObj = extraInfo.mTypeObjs.get(0);
                        if(visibleObj instanceof Boolean && !(Boolean)visibleObj){
                            useDefault = false;
                        }
                    }
                    break;
                // For example, with MARKET or MARKETRANGE the list leaves out ROD and marks no
                // default. With a limit price, ROD stays in the list but no default is marked.
                case PRICE_CHANGE:
                    // market price types leave ROD out of the list
                    final PriceType pt = mCallback.getPT();
                    if(pt == PriceType.MARKET || pt == PriceType.MARKETRANGE){
                        useDefault = false;
                        useDispDef = false;
                    }else{
                        useDefault = false;
                    }
                    break;
            }
        }

        // The list and the default condition come from two separate TradeDefaults calls for the
        // same account and trade type.
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        final DefaultTradeConditionItem defaultCondition = TradeDefaults.getDefaultTradeConditionItem(tradeAccount, getTradeType());
        final TimeInForce condition = TradeDefaults.getDefaultTradeCondition(tradeAccount, getTradeType());
        ViewStateItem viewItem;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();

        if(defaultCondition.list != null){
            for(TimeInForce tempCond : defaultCondition.list){
                // Null entries are skipped. ROD is skipped only when a market price type turned
                // useDispDef off.
                boolean skipROD = !useDispDef && tempCond == TimeInForce.ROD;
                if(!skipROD && (tempCond != null)){
                    viewItem = new ViewStateItem();
                    viewItem.dispValue = TradeViewHelper.getTimeInForceLabel(mContext, tempCond);
                    viewItem.value = tempCond;
                    viewItemMap.put(tempCond, viewItem);
                    if(useDefault && (tempCond == condition)){
                        viewItemGroup.defaultViewItem = viewItem;
                    }
                }
            }
        }
        viewItemGroup.resetToDefault = useDefault;
        viewItemGroup.viewItemMap = viewItemMap;
        viewItemGroup.params = params;
        return viewItemGroup;
    }

    /**
     * Builds one item per market area of the account's broker. Each item's value wraps the area in
     * a TradeMarketInfo, and the default is picked by the broker's defaultArea index. Without an
     * account, the group gets an empty map and resetToDefault false.
     */
    public ViewStateItemGroup createOverseaAreaViewItem(Vector<Object> params){
        boolean useDefault = true;
        ChangeType event = null;
        if(params != null) {
            for (Object obj : params) {
                if(obj instanceof Boolean){
                    useDefault = (Boolean)obj;
                } else if(obj instanceof ChangeType){
                    event = (ChangeType)obj;
                }
            }
        }

        // Dereferences mCallback, so this builder requires setParams to have run.
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        BrokerList.Broker.OverseaSetting overseaSetting= null;
        if(tradeAccount != null) {
            // The broker is looked up by the account's TSID in the trade cache. If no broker is
            // found, the group's fields are left unset.
            final BrokerList.Broker brokerItem = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(tradeAccount.getTSID());
            if(brokerItem != null) {
                overseaSetting = brokerItem.overseaSetting;
                if(overseaSetting != null && overseaSetting.areaList != null) {
                    ViewStateItem viewItem;
                    for (int i = 0; i < overseaSetting.areaList.size(); ++i) {
                        BrokerList.Broker.OverseaSetting.ExchangeCodeType tempArea  = overseaSetting.areaList.get(i);
                        viewItem = new ViewStateItem();
                        viewItem.dispValue = selectDisplayName(tempArea.name, tempArea.shortName);
                        viewItem.value = new TradeMarketInfo(tempArea);
                        viewItemMap.put(tempArea, viewItem);
                        // defaultArea is used as a list index. For example, with three areas and
                        // defaultArea 1, the second area becomes the default when the flag is
                        // true.
                        if (useDefault && (i == overseaSetting.defaultArea)) {
                            viewItemGroup.defaultViewItem = viewItem;
                        }
                    }
                }
                viewItemGroup.resetToDefault = useDefault;
                viewItemGroup.viewItemMap = viewItemMap;
                viewItemGroup.params = params;
            }
        }else{
            viewItemGroup.resetToDefault = false;
            viewItemGroup.viewItemMap = viewItemMap;
            viewItemGroup.params = params;
        }
        return viewItemGroup;
    }
    /**
     * Builds one item per currency of the market area chosen in extra info. The default is the
     * currency at the index that TradeDefaults gives for the account's TSID. Without an account or
     * a chosen area, the group gets an empty map and resetToDefault false.
     */
    public ViewStateItemGroup createOverseaCurrencyViewItem(Vector<Object> params){
        ChangeType event = null;
        boolean useDefault = true;
        if(params != null) {
            for (Object obj : params) {
                if(obj instanceof ChangeType){
                    event = (ChangeType)obj;
                }else if(obj instanceof Boolean){
                    useDefault = (Boolean)obj;
                }
            }
        }
        // Only a TradeMarketInfo in the first extra info slot is used; anything else leaves
        // marketInfo null.
        TradeMarketInfo marketInfo = null;
        ExtraInfo extraInfo = mCallback.getExtraInfo(ExtraInfo.ExtraType.EXTRA_TYPE_OVERSEA_AREA);
        if(extraInfo != null && extraInfo.mTypeObjs != null && extraInfo.mTypeObjs.size() > 0){
            final Object marketInfoObj = extraInfo.mTypeObjs.get(0);
            marketInfo = (marketInfoObj != null && (marketInfoObj instanceof TradeMarketInfo)) ? (TradeMarketInfo)marketInfoObj : null;
        }

        ViewStateItemGroup viewItemGroup = new ViewStateItemGroup();
        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<Object, ViewStateItem>();
        final TradeAccount tradeAccount = mCallback.getTradeAccount();
        if(tradeAccount != null && marketInfo != null){
            final int currencyIndex = TradeDefaults.getDefaultCurrency(tradeAccount.getTSID());
            // When the default index is omitted, no items are built, but resetToDefault still
            // follows the flag.
            if(currencyIndex != Omits.OmitInt){
                ViewStateItem viewItem;
                for(int i = 0; i < marketInfo.currencyList.size(); ++i){
                    CurrencyItem currencyItem = marketInfo.currencyList.get(i);
                    viewItem = new ViewStateItem();
                    viewItem.dispValue = currencyItem.currencyName;
                    viewItem.value = currencyItem;
                    // Items are keyed by currency name, so two currencies with the same name leave
                    // only the later one.
                    viewItemMap.put(currencyItem.currencyName, viewItem);
                    // The default item is set from the index whether or not the flag is true.
                    if(i == currencyIndex ){
                        viewItemGroup.defaultViewItem = viewItem;
                    }
                }
            }
            viewItemGroup.resetToDefault = useDefault;
            viewItemGroup.viewItemMap = viewItemMap;
            viewItemGroup.params = params;
        }else{
            viewItemGroup.resetToDefault = false;
            viewItemGroup.viewItemMap = viewItemMap;
            viewItemGroup.params = params;
        }
        return viewItemGroup;
    }
    /**
     * Returns the full name, whatever the short name is.
     */
    private String selectDisplayName(String name, String shortName) {
        return name;
    }

    /**
     * Dispatches a request type to the validator and returns its boolean result. Request types
     * without a case return false. The validator calls receive null as their last argument.
     */
    @Override
    public boolean handleAction(TradeRequestType type, Vector<Object> params) {
        logger.debug("TEST_REQUEST_DATA, queryTradeData, type={}, params={}", type, params);
        boolean result = false;
        TradeAccount tradeAccount = null;
        String symbolId = null;
        String priceStr = null;
        // -1 stays as the quantity when the fourth param is null.
        int qty = -1;
        switch (type){
            // Params are read by position: account, symbol id, price text and an Integer quantity.
            // Fewer than four params skip the check, a null entry keeps the local's starting
            // value, and a wrong type throws ClassCastException, which is caught and leaves result
            // false.
            case TYPE_TRADE_ID:
                try{
                if(params != null && params.size() >= 4){
                    for(int i = 0; i < params.size(); ++i){
                        Object param = params.get(i);
                        if(param != null){
                            if(i == 0){
                                tradeAccount = (TradeAccount)param;
                            }else if(i == 1){
                                symbolId = (String)param;
                            }else if(i == 2){
                                priceStr = (String)param;
                            }else if(i == 3) {
                                qty = (Integer) param;
                            }
                        }
                    }
                    // Runs only after all four positions have been read.
                    result = mTradeOrderModel.checkQty(tradeAccount, symbolId, priceStr, qty, null);
                }

                }catch (Exception e){
                }
                break;
            // Params are read by type, in any order. The product subtypes and trade dates must be
            // non-empty arrays of equal length, and the batch check receives them in the same
            // order.
            case TYPE_TDATE:
                if(params != null){
                    ProductType[] tts = null;
                    String[] tradeDates = null;
                    TradeAccount account = null;
                    com.garnebex.djcore.data.trade.ProductType pt = null;

                    for(int i = 0; i < params.size(); ++i){
                        Object obj = params.get(i);
                        if(obj != null){
                            if(obj instanceof TradeAccount){
                                account = (TradeAccount)obj;
                            }else if(obj instanceof com.garnebex.djcore.data.trade.ProductType){
                                pt = (com.garnebex.djcore.data.trade.ProductType)obj;
                            }else if(obj instanceof ProductType[]){
                                tts = (ProductType[])obj;
                            }else if(obj instanceof String[]){
                                tradeDates = (String[])obj;
                            }
                        }
                    }

                    // For example, two subtypes with two dates are checked, while two subtypes
                    // with one date leave result false.
                    if(tts != null && tts.length > 0 && tradeDates != null && tts.length == tradeDates.length){
                        for(final ProductType oldTT : tts){
                            if((pt != null && pt == com.garnebex.djcore.data.trade.ProductType.EmgStock)){
                                TradeUtil.getEffectiveType(account, pt, oldTT);
                            }
                        }
                        result = mTradeOrderModel.checkBatchArray(account, tts, tradeDates, null);
                    }
                }
                break;
            // The first param must be the symbol id; a wrong type is caught and gives false.
            case TYPE_SYMBOL_INFO:
                try{
                if(params != null && params.size() >= 1){
                        String symbolID = (String)params.get(0);
                        result = mTradeOrderModel.checkInput(symbolID, null);
                }
                }catch (Exception e){
                    result = false;
                }
                break;
            // The price and cancel cases both pass the first param as a string vector. They differ
            // only in which checkErrors overload they call.
            case TYPE_TRADE_PRICE:
                try {
                    if (params != null && params.size() >= 1) {
                        Vector<String> vector = (Vector<String>)(params.get(0));
                        result = mTradeOrderModel.checkErrors(vector, null);
                    }
                }catch (Exception e){
                    result = false;
                }
                break;
            case TYPE_CANCEL_PRICE:
                try{
                if(params != null && params.size() >= 1){
                        Vector<String> vector = (Vector<String>)(params.get(0));
                        result = mTradeOrderModel.checkErrors(vector);
                }
                }catch (Exception e){
                    result = false;
                }
                break;
            // Params are read by type. Only the product subtype is required; the account and the
            // stock detail may stay null when they are absent.
            case TYPE_QTY_LIMIT:
                if(params != null){
                    ProductType tt = null;
                    TradeAccount ta = null;
                    StockDetail detail = null;
                    for(int i = 0; i < params.size(); ++i){
                        Object obj = params.get(i);
                        if(obj != null){
                            if(obj instanceof TradeAccount){
                                ta = (TradeAccount)obj;
                            }else if(obj instanceof StockDetail){
                                detail = (StockDetail)obj;
                            }else if(obj instanceof ProductType){
                                tt = (ProductType)obj;
                            }
                        }
                    }
                    if(tt != null){
                        result = mTradeOrderModel.checkOrder(ta, detail, tt, null);
                    }

                }
                break;
        }
        return result;
    }

    /**
     * Passes the presenter's context and moves the account ahead of the sync flag to match the
     * validator's signature. The validator's result pair is returned unchanged.
     */
    @Override
    public Pair2<String, Boolean> certifyOrder(OrderEntry order, boolean sync, TradeAccount tradeAccount, final ICertFlowCallback cb,NewOrderHandler.ResultListener listener) {
        return mTradeOrderModel.certifyOrder(mContext,order,tradeAccount,sync,cb,listener);
    }
    /**
     * Same as the overload above, with the NFC pair passed on before the listener.
     */
    @Override
    public Pair2<String, Boolean> certifyOrder(OrderEntry order, boolean sync, TradeAccount tradeAccount
            , final ICertFlowCallback cb,Pair2<ICertOperationResult,String> nfcPair,NewOrderHandler.ResultListener listener) {
        return mTradeOrderModel.certifyOrder(mContext,order,tradeAccount,sync,cb,nfcPair,listener);
    }

    /**
     * Batch form: the list of orders is certified through the validator's batch call, and it
     * returns the list of strings with the flag.
     */
    @Override
    public Pair2<List<String>, Boolean> certifyOrders(List<OrderEntry> order, boolean sync, TradeAccount tradeAccount,
                                                      final ICertFlowCallback cb,NewOrderHandler.ResultListener listener) {
        return mTradeOrderModel.certifyOrders(mContext,order,tradeAccount,sync,cb,listener);
    }

    @Override
    public Pair2<List<String>, Boolean> certifyOrders(List<OrderEntry> order, boolean sync, TradeAccount tradeAccount,
                                                      final ICertFlowCallback cb,Pair2<ICertOperationResult,String> nfcPair,NewOrderHandler.ResultListener listener) {
        return mTradeOrderModel.certifyOrders(mContext,order,tradeAccount,sync,cb,nfcPair,listener);
    }
    /**
     * Null events are dropped. Any other event is posted through the UI handler, so setCallback
     * must run first.
     */
    @Override
    public void onEvent(Object uiObject, Object paramObjEvent) {
        if(paramObjEvent == null){
            return;
        }
        mUIThreadHandler.sendMessage(paramObjEvent);
    }

    /**
     * Data events are ignored by this presenter.
     */
    @Override
    public void onEventWithData(Object o, String mid, String message) {

    }
}
