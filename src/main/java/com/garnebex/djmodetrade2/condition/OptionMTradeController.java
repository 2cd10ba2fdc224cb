/*
 * Configures the order screen for the OptionM product type, which has two order legs. It supplies
 * a simple quantity calculator and extends the parent's map from change types to the field groups
 * to refresh. It adds the condition group to resets and validates prices against both legs.
 * handleAction lets the parent try first; only when the parent declines does the
 * TYPE_COST_OPTION_M case unpack ten positional arguments, turn the price type and quotes into a
 * price text, and pass both legs to the order model. The reset path and the change path both give
 * the condition group a boolean flag through createInfoItem.
 */
package com.garnebex.djmodetrade2.condition;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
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
 * 期權(OptionM)下單控制器
 */
public class OptionMTradeController extends BaseTradeOrderPresenter {
	/**
	 * Used only to log failures of the cost-estimate request in handleAction.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(OptionMTradeController.class);

	public OptionMTradeController(Context context) {
		super(context);
	}

	@Override
	public ProductType getTradeType() {
		return ProductType.OptionM;
	}

	@Override
	public void bindCallback(OrderParams orderParams) {
		// Replaces the quantity handler each time callbacks are bound, so the calculator works
		// from the order parameters passed in most recently and from this controller's product
		// type.
		mQtyHandler = new SimpleQtyCalc(orderParams, getTradeType());
	}

	/**
	 * override parent
	 * @return return[{@link ChangeType}, 受影響到的欄位群組List[{@link TradeFieldId}]
 	 */
	@Override
	protected Map<ChangeType, Vector<TradeFieldId>> createViewEventOrderFieldIDMap(){
		// Starts from the parent's map; put replaces any list the parent held for OT, price,
		// quantity and buy/sell changes.
		Map<ChangeType, Vector<TradeFieldId>> args = super.createViewEventOrderFieldIDMap();
		Vector<TradeFieldId> vec;

		vec = new Vector<>();
		vec.add(TradeFieldId.FIELD_ID_QTY);
		vec.add(TradeFieldId.FIELD_ID_INFO);
		args.put(ChangeType.OT_CHANGE, vec);

		// A price change also refreshes the condition group, and createViewItemGroup sets that
		// group's flag to false for this change type.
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
		// A buy/sell change refreshes the symbol name and the order buttons.
		vec.add(TradeFieldId.FIELD_ID_SYMBOL_NAME);
		vec.add(TradeFieldId.FIELD_ID_ORDER_BTN_GROUP);
		args.put(ChangeType.BS_CHANGE, vec);

		// For visible and account changes, a list the parent already holds is extended in place
		// rather than replaced.
		vec = args.get(ChangeType.VISIBLE_CHANGE);
		if(vec == null) {
			vec = new Vector<>();
		}
		vec.add(TradeFieldId.FIELD_ID_COND_GROUP);

		vec = args.get(ChangeType.ACCOUNT_CHANGE);
		if(vec == null) {
			vec = new Vector<>();
		}
		vec.add(TradeFieldId.FIELD_ID_OT_GROUP);
		vec.add(TradeFieldId.FIELD_ID_COND_GROUP);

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
		// Adds groups only when clearMode is DEFAULT: INIT resets both the OT group and the
		// condition group, and CHANGE_PRODUCT resets just the condition group. Any other event
		// returns the parent's list unchanged. The parent's list is modified in place, so it must
		// be mutable.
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
		// Only the condition group gets an entry here; every other id keeps what the parent built.
		// Its single value is true under DEFAULT clear mode and false otherwise, so a
		// CHANGE_PRODUCT reset in DEFAULT mode yields [true].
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
		// The parent's item is kept for every field except the condition group. That group is
		// rebuilt as an info item after appending a flag: false for PRICE_CHANGE, true for any
		// other change type. requiredValues is mutated, so the caller's vector gains that element.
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
		// Returns null when there is no order info. Otherwise the range validator gets both legs'
		// sides, symbol info and limit pairs, together with the trade type, price type, pre-order
		// flag and price text.
		if(orderInfo != null) {
			QtyCheckResult args = OrderPriceValidator.validatePriceRange(mContext, orderInfo.tt, orderInfo.pt, orderInfo.isPreOrder, orderInfo.strPrice,
					orderInfo.bs,
					orderInfo.bs2,
					orderInfo.symbolInfo,
					orderInfo.symbolInfo2,
					orderInfo.limitPair,
					orderInfo.limitPair2);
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
		// The parent gets the first chance; a true result ends handling here and skips the cases
		// below.
		if(super.handleAction(type,objects)){
			return true;
		}
		// Stays false when the arguments are null or fewer than ten, or when the request throws.
		boolean er = false;
		switch(type){
			/** OptionM 試算 */
			case TYPE_COST_OPTION_M:
				try {
					// The expected order is: account, symbol name, first side, first quantity,
					// second side, second quantity, price, price type, first quote, second quote.
					// A null entry leaves its variable null. An entry of the wrong type throws
					// ClassCastException, which the catch below logs.
					if(objects != null && objects.size() >= 10) {
						TradeAccount account = null;
						String symbolName = null;
						OrderSide o1 = null;
						String qty = null;
						OrderSide c1 = null;
						String qty2 = null;
						String price = null;
						PriceType priceType = null;

						QuoteFields quoteFields = null;
						QuoteFields quoteFields2 = null;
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
									qty = (String) val;
								} else if (x == 4) {
									c1 = (OrderSide)val;
								} else if (x == 5) {
									qty2 = (String)val;
								} else if (x == 6) {
									price = (String)val;
								}
								else if(x == 7){
									priceType = (PriceType)val;
								}
								else if(x == 8){
									quoteFields = (QuoteFields)val;
								}
								else if(x == 9){
									quoteFields2 = (QuoteFields)val;
								}
							}
						}

						// Market orders replace the typed price with a spread computed from both
						// quotes; see resolvePriceText.
						price = resolvePriceText(priceType, price, o1, c1, quoteFields, quoteFields2);

						er = mTradeOrderModel.submitOrder(account, symbolName, o1, qty, c1, qty2, price);
					}
				}
				catch (Exception e){
					logger.error("OptionM cost estimate failed", e);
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
	 * gen price
	 * @param priceType price type
	 * @param price value
	 * @param o1 side
	 * @param c1 cover
	 * @param quoteFields1 quote
	 * @param quoteFields2 quote
	 * @return return
	 */
	private String resolvePriceText(PriceType priceType, String price, OrderSide o1, OrderSide c1, QuoteFields quoteFields1, QuoteFields quoteFields2){
		// None and LIMIT return the typed price unless it is null or empty. MARKET derives a
		// spread from both quotes and sides through TradeUtil.calcSpread. Any other price type,
		// including null, yields null. Example: LIMIT with "12.5" returns "12.5", while LIMIT with
		// "" returns null.
		String args = null;
		if(priceType == PriceType.None || priceType == PriceType.LIMIT ){
			if(price != null && !price.equals("")){
				args = price;
			}
		}
		else if( priceType == PriceType.MARKET) {
			args = TradeUtil.calcSpread(quoteFields1, o1, quoteFields2, c1);
		}
		return args;
	}
}
