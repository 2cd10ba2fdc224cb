/*
 * Configures the order screen for the Option product type, which has a single order leg. It
 * supplies a simple quantity calculator, a map from change types to the field groups to refresh,
 * reset rules for the OT and condition groups, and fee-aware price validation. handleAction defers
 * to the parent, then handles TYPE_COST_OPTION by unpacking eight positional arguments. It derives
 * an order price from the account type, price type and quote, and passes one leg to the order
 * model. The reset path and the change path both give the condition group a boolean flag built
 * through createInfoItem.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.BaseTradeOrderPresenter;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.pricecheck.OrderPriceValidator;
import com.garnebex.djmodetrade2.qty.SimpleQtyCalc;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 期權下單控制器
 */
public class OptionTradeController extends BaseTradeOrderPresenter {
	protected static final Logger logger = LoggerFactory.getLogger(OptionTradeController.class);

	public OptionTradeController(Context context) {
		super(context);
	}

	@Override
	public ProductType getTradeType() {
		return ProductType.Option;
	}

	@Override
	public void bindCallback(OrderParams orderParams) {
		// Replaces the quantity handler on each bind, so it uses the order parameters passed in
		// most recently.
		mQtyHandler = new SimpleQtyCalc(orderParams, getTradeType());
	}

	/**
	 * override parent
	 * @return return[{@link ChangeType}, 受影響到的欄位群組List[{@link TradeFieldId}]
 	 */
	@Override
	protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap(){
		// Entries for OT, price, quantity and buy/sell changes replace the parent's lists, while
		// the entries for visible and account changes extend them.
		Map<ChangeType, Vector<TradeFieldId>> args = super.createViewEventOrderFieldIDMap();
		Vector<TradeFieldId> vec;

		vec = new Vector<>();
		vec.add(TradeFieldId.FIELD_ID_QTY);
		vec.add(TradeFieldId.FIELD_ID_INFO);
		args.put(ChangeType.OT_CHANGE, vec);

		// Price changes refresh the condition group, and createViewItemGroup sets that group's
		// flag to false for this change type.
		vec = new Vector<>();
		vec.add(TradeFieldId.FIELD_ID_COND_GROUP);
		vec.add(TradeFieldId.FIELD_ID_INFO);
		vec.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
		args.put(ChangeType.PRICE_CHANGE, vec);

		vec = new Vector<>();
		vec.add(TradeFieldId.FIELD_ID_INFO);
		vec.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
		args.put(ChangeType.QTY_CHANGE, vec);

		vec = new Vector<>();
		vec.add(TradeFieldId.FIELD_ID_INFO);
		vec.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
		args.put(ChangeType.BS_CHANGE, vec);

		// If the parent has no list for visible changes, a new one is created; the put below
		// stores it in either case, so the condition group is registered.
		vec = args.get(ChangeType.VISIBLE_CHANGE);
		if(vec == null) {
			vec = new Vector<>();
		}
		vec.add(TradeFieldId.FIELD_ID_COND_GROUP);
		args.put(ChangeType.VISIBLE_CHANGE, vec);

		// Account changes also refresh the OT group and the condition group, on top of whatever
		// the parent listed.
		vec = args.get(ChangeType.ACCOUNT_CHANGE);
		if(vec == null) {
			vec = new Vector<>();
		}
		vec.add(TradeFieldId.FIELD_ID_OT_GROUP);
		vec.add(TradeFieldId.FIELD_ID_COND_GROUP);
		args.put(ChangeType.ACCOUNT_CHANGE, vec);

		return args;
	}

	/**
	 * override parent
	 * @param eventType event type
	 * @param clearMode clear mode
	 * @return return
	 */
	@Override
	protected List<TradeFieldId> getResetFieldList(EventType eventType, ClearMode clearMode){
		// Groups are added only under DEFAULT clear mode: INIT adds the OT and condition groups,
		// and CHANGE_PRODUCT adds only the condition group. The parent's list is modified in
		// place.
		List<TradeFieldId> fieldList = super.getResetFieldList(eventType,clearMode);
		if(eventType == EventType.INIT){
			if(clearMode == ClearMode.DEFAULT){
				fieldList.add(TradeFieldId.FIELD_ID_OT_GROUP);
				fieldList.add(TradeFieldId.FIELD_ID_COND_GROUP);
			}
		}
		else if(eventType == EventType.CHANGE_PRODUCT) {
			if (clearMode == ClearMode.DEFAULT) {
				fieldList.add(TradeFieldId.FIELD_ID_COND_GROUP);
			}
		}
		return fieldList;
	}

	/**
	 * override parent
	 * @param tradeFieldIdList list
	 * @param clearMode clear mode
	 * @return return
	 */
	@Override
	protected Map<TradeFieldId, ViewStateItemGroup> buildResetMap(List<TradeFieldId> tradeFieldIdList, ClearMode clearMode) {
		// Only the condition group is overridden, with a single flag that is true under DEFAULT
		// clear mode and false otherwise.
		Map<TradeFieldId, ViewStateItemGroup> args = super.buildResetMap(tradeFieldIdList,clearMode);

		if(tradeFieldIdList != null && tradeFieldIdList.size() > 0){
			for(TradeFieldId fieldId : tradeFieldIdList){
				ViewStateItemGroup item = null;
				if(fieldId == TradeFieldId.FIELD_ID_COND_GROUP){
					boolean isReset = false;
					if(clearMode == ClearMode.DEFAULT) {
						isReset = true;
					}
					Vector<Object> val = new Vector<>();
					val.add(isReset);
					item = createInfoItem(val);
				}
				if(item != null) {
					args.put(fieldId, item);
				}
			}
		}

		return args;
	}

	/**
	 * override parent
	 * @param type change type
	 * @param fieldId filed id
	 * @param requiredValues values
	 * @return return
	 */
	@Override
	protected ViewStateItemGroup createViewItemGroup(ChangeType type, TradeFieldId fieldId, Vector<Object> requiredValues) {
		// For the condition group, the parent's item is discarded and rebuilt after appending
		// false for PRICE_CHANGE or true for any other type. This appends to the caller's
		// requiredValues.
		ViewStateItemGroup args = super.createViewItemGroup(type,fieldId,requiredValues);
		switch(fieldId){
			case FIELD_ID_COND_GROUP:
				requiredValues.add(type != ChangeType.PRICE_CHANGE);
				args = createInfoItem(requiredValues);
				break;
		}
		return args;
	}

	@Override
	public QtyCheckResult checkOrderPrice(OrderInfo orderInfo) {
		// Returns null for null order info. A missing limit pair leaves both bounds null.
		// Otherwise the pair's first and second elements go to validatePriceWithFee along with the
		// symbol info, trade type, price type, pre-order flag and price text.
		if(orderInfo != null) {
			String o1 = null;
			String c1 = null;

			if (orderInfo.limitPair != null) {
				o1 = orderInfo.limitPair.first;
				c1 = orderInfo.limitPair.second;
			}

			QtyCheckResult args = OrderPriceValidator.validatePriceWithFee(mContext, orderInfo.symbolInfo, orderInfo.tt, orderInfo.pt, orderInfo.isPreOrder, orderInfo.strPrice, o1, c1);

			return args;
		}
		else{
			return null;
		}
	}

	/**
	 * override parent
	 *
	 * @param type action type
	 * @param objects command parameters
	 * @return return
	 */
	@Override
	public boolean handleAction(TradeRequestType type, Vector<Object> objects) {
		if(super.handleAction(type,objects)){
			return true;
		}
		boolean er = false;
		switch(type){
			/** 期權試算 */
			case TYPE_COST_OPTION:
				try {
					// The expected order is: account, symbol name, side, account type, price type,
					// quantity, price, quote. Null entries leave their variables null. Any
					// exception, such as a ClassCastException from a wrong type, leaves the result
					// false and is not logged.
					if(objects != null && objects.size() >= 8) {
						TradeAccount account = null;
						String symbolName = null;
						OrderSide o1 = null;
						String qty = null;
						String price = null;
						AccountType account_type = null;
						PriceType price_type = null;
						QuoteFields quoteFields = null;
						for (int x = 0; x < objects.size(); x++) {
							Object val = objects.get(x);
							if (val != null) {
								if (x == 0) {
									account = (TradeAccount) val;
								} else if (x == 1) {
									symbolName = (String)val;
								} else if (x == 2) {
									o1 = (OrderSide)val;
								} else if (x == 3) {
									account_type = (AccountType)val;
								} else if (x == 4) {
									price_type = (PriceType)val;
								} else if (x == 5) {
									qty = (String) val;
								} else if (x == 6) {
									price = (String) val;
								} else if (x == 7) {
									quoteFields = (QuoteFields)val;
								}
							}
						}

						// The price is recomputed from the account type, price type and quote; see
						// resolveOrderPrice.
						price = resolveOrderPrice(account_type, price_type, price, quoteFields);

						er = mTradeOrderModel.submitOrder(account, symbolName, o1, qty, price);
					}
				}
				catch (Exception ignored){

				}
				break;
			// Cancelling takes no arguments and returns the model's result.
			case TYPE_CANCEL_COST:{
				er = mTradeOrderModel.cancelCost();
			}
		}
		return er;
	}

	/**
	 * gen order price
	 * @param accountType value
	 * @param priceType   type
	 * @param price value
	 * @param quoteFields quote
	 * @return order price
	 */
	protected String resolveOrderPrice(AccountType accountType, PriceType priceType, String price, QuoteFields quoteFields){
		// Returns null for F_OFFSET accounts. For None or LIMIT, the typed price is returned
		// unless it is empty. MARKET and MARKETRANGE take the quote's current price and fall back
		// to the previous close when the current price is blank. They give null if both are blank
		// or the quote is null, and every other type also gives null. Example: MARKET with a blank
		// current price and a previous close of "45" returns "45".
		String args = null;
		if(accountType != AccountType.F_OFFSET){
			if(priceType == PriceType.None || priceType == PriceType.LIMIT ){
				if(!price.equals("")){
					args = price;
				}
			}
			else {
				if (quoteFields != null) {
					if (priceType == PriceType.MARKET || priceType == PriceType.MARKETRANGE) {

						if(!QuoteFormatUtil.isBlankValue(quoteFields.mPriceValue)) {
							args = quoteFields.mPriceValue;
						}
						else if(!QuoteFormatUtil.isBlankValue(quoteFields.mPreClose)) {
							args = quoteFields.mPreClose;
						}

					}
				}
			}
		}
		return args;
	}
}
