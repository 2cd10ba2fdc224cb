/*
 * Turns one order-detail snapshot, a JSON string in CommandStatus.data, into an OrderEntry
 * carrying its list of OrderDetail records, and exposes it through PlainOptions. The constructor
 * stores the model name and then calls setSchema, which asks the inherited resolveFieldIndexes for
 * a FID-to-index map plus two index lists. The inner DetailRow reads those outer fields, so rows
 * can only be built after a successful resolve. update2 builds and parses a fresh DetailRow per
 * snapshot and, on success, makes it the row at index 0 of m_list, which getCount, getRow and
 * clear then work on.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderDetail;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderDetailQueryAgent extends TradeSchemaAgent {
	private static final Logger logger = LoggerFactory.getLogger(OrderDetailQueryAgent.class);
	
	private static final int ATTR_REFRESH = 5;

	private static final String FMT_CREATE_TIME = "yyyy/MM/dd\nHH:mm:ss";

	/**
	 * Per instance, so each DetailRow uses the schema its own agent resolved for its model.
	 */
	FidIndexMap _schema;
	/**
	 * FIDs to display, taken from the first array of the resolved pair; its length sets how many
	 * TextFields each DetailRow holds.
	 */
	int[] _displayFIDList;
	int[] _fidRowPosList;
	
	/**
	 * Keys of the top-level snapshot object; a missing key falls back to the opt* default in
	 * parseRow.
	 */
	private static final String POS_MAIN_RID = "rid";
	private static final String POS_MAIN_TDATE = "tDate";
	private static final String POS_MAIN_TT = "tt";
	private static final String POS_MAIN_OT = "ot";
	private static final String POS_MAIN_COND = "cond";
	private static final String POS_MAIN_BS = "bs";
	private static final String POS_MAIN_BS1 = "bs1";
	private static final String POS_MAIN_BS2 = "bs2";
	private static final String POS_MAIN_SYMBOL1 = "xqId1";
	private static final String POS_MAIN_SYMBOL2 = "xqID2";
	private static final String POS_MAIN_DISPLAYNO = "displayNo";
	private static final String POS_MAIN_QTY_ORIGINAL = "qOriginal";
	private static final String POS_MAIN_PRICE = "price";
	private static final String POS_MAIN_PRICETYPE = "priceType";
	private static final String POS_MAIN_IS_FAIL = "isFail";
	private static final String POS_MAIN_CODE = "code";
	private static final String POS_MAIN_CODE_MSG = "codeMsg";
	private static final String POS_MAIN_DETAIL = "details";
	
	/**
	 * Keys of each object inside the details array read by parseDetails.
	 */
	private static final String POS_DETAIL_RID = "rid";
	private static final String POS_DETAIL_QCANCELDESC = "qCancelDesc";
	private static final String POS_DETAIL_QMATCHED1DESC = "qMatched1Desc";
	private static final String POS_DETAIL_QMATCHED2DESC = "qMatched2Desc";
	private static final String POS_DETAIL_QORIGINALDESC = "qOriginalDesc";
	private static final String POS_DETAIL_COND = "condDesc";
	private static final String POS_DETAIL_PRICE1DESC = "price1Desc";
	private static final String POS_DETAIL_PRICE2DESC = "price2Desc";
	private static final String POS_DETAIL_SELLOVER_DESC = "overSellDesc";
	private static final String POS_DETAIL_CREATETIME = "createTimeDesc";
	private static final String POS_DETAIL_STATE = "stateDesc";
	private static final String POS_DETAIL_REJECT_PRICE_DESC = "rejectPriceDesc";
	private static final String POS_DETAIL_COMM_NAME1_DESC = "commName1Desc";
	private static final String POS_DETAIL_COMM_NAME2_DESC = "commName2Desc";
	private static final String POS_DETAIL_CP1_DESC  = "cp1Desc";
	private static final String POS_DETAIL_CP2_DESC = "cp2Desc";
	private static final String POS_DETAIL_ORDERTYPE1_DESC = "orderType1Desc";
	private static final String POS_DETAIL_ORDERTYPE2_DESC = "orderType2Desc";
	private static final String POS_DETAIL_OPTION_STRIKE_PRICE1_DESC = "optionStrikePrice1Desc";
	private static final String POS_DETAIL_OPTION_STRIKE_PRICE2_DESC = "optionStrikePrice2Desc";
	private static final String POS_DETAIL_COMM_YM1_DESC = "commYM1Desc";
	private static final String POS_DETAIL_COMM_YM2_DESC = "commYM2Desc";
	private static final String POS_DETAIL_BS = "bs";
	private static final String POS_DETAIL_BS1 = "bs1";
	private static final String POS_DETAIL_BS2 = "bs2";
	private static final String POS_DETAIL_BS2_DESC= "bs2Desc";
	private static final String POS_DETAIL_BS1_DESC = "bs1Desc";
	private static final String POS_DETAIL_ACTION_DESC = "actionDesc";
	private static final String POS_DETAIL_TT_DESC  = "ttDesc";
	private static final String POS_DETAIL_QTY_CURRENT_DESC = "qCurrentDesc";
	private static final String POS_DETAIL_NEW_DATE_DESC = "newDateDesc";
	private static final String POS_DETAIL_NEW_TIME_DESC = "newTimeDesc";
	private static final String POS_DETAIL_SOURCE_DESC = "sourceDesc";
	private static final String POS_DETAIL_CODE_MSG_DESC = "codeMsgDesc";
	private static final String POS_DESTAIL_DISPLAYNO_DESC = "displayNoDesc";
	
	/**
	 * Read by setSchema, so it must be assigned before setSchema runs.
	 */
	protected String mModelName;	
	/**
	 * Empty until the first successful update2, which stores the parsed row at index 0.
	 */
	protected ResizableArrayList<PlainOptions> m_list = new ResizableArrayList<>();
	/**
	 * -1 means no row has been parsed yet; update2 sets this and m_lastTopIndex to 0 on success.
	 */
	protected int m_topIndex = -1;
	protected int m_lastTopIndex = -1;	
	protected Date m_lastUpdateTime;

	/**
	 * The model name is assigned first because setSchema passes it to resolveFieldIndexes.
	 */
	public OrderDetailQueryAgent(TradeSchemaHelper schema, String modelName) {
		mModelName = modelName;
		setSchema(schema);
	}

	@Override
	public void setSchema(TradeSchemaHelper schemaSvc) {
		FidIndexMap schema = new FidIndexMap();
		// The model name and the FID bounds 40061 and 40088 are passed as given.
		Pair<int[], int[]> pair = resolveFieldIndexes(schemaSvc, schema, mModelName, 40061, 40088);
		
		if (pair != null) {
			_schema = schema;
			_displayFIDList = pair.first;
			_fidRowPosList = pair.second;
		}

	}

	/**
	 * A new DetailRow is built for every snapshot and replaces the stored row only when parseRow
	 * returns true, so a failed parse leaves the previous row visible. A non-String data value, or
	 * a null _displayFIDList when the row's field array is sized, throws inside the try and is
	 * only logged.
	 */
	public void update2(CommandStatus snapshot) {
		try {
			DetailRow detailitem = new DetailRow();
			boolean ok = detailitem.parseRow((String) snapshot.data);
			if (ok) {
				m_list.setSize(1, null);
				m_list.set(0, detailitem);
				m_lastTopIndex = 0;
				m_topIndex = 0;
			}

			
		} catch (Exception e) {
			logger.error("TSOrderDetailQueryEntry::parseDetailData Exception in update()={}", e);
		}
	}

	/**
	 * Returns the number of OrderDetail records in the stored row, not the number of rows: a
	 * snapshot whose details array has three objects gives 3, and no parsed row gives 0.
	 */
	public int getCount() {
		if (m_list.size() > 0)
			return m_list.get(0).getCount();
		return 0;
	}

	/**
	 * Indexes outside 0 to size-1 return null instead of throwing.
	 */
	public PlainOptions getRow(int row) {
		return (row < 0 || row >= m_list.size()) ? null : m_list.get(row);
	}

	/**
	 * Only the row list is emptied; the schema and both top-index fields keep their values.
	 */
	@Override
	public void clear() {
		m_list.clear();
	}

	/**
	 * Non-static inner class, so every row reads its own agent's _schema and _displayFIDList; it
	 * reports no refresh, sort, detail or enabled state and no section text.
	 */
	private class DetailRow implements PlainOptions {

		
		private OrderEntry m_entry = new OrderEntry();
		/**
		 * Sized from the agent's FID list, so setSchema must have succeeded before any row is
		 * built, or this throws.
		 */
		private TextField[] m_fields = new TextField[_displayFIDList.length];
		
		/**
		 * Every display slot starts as an empty TextField, so a lookup with a mapped index never
		 * returns a null element.
		 */
		public DetailRow() {
			
			for (int i = 0; i < m_fields.length; i++) {
				m_fields[i] = new TextField("");
			}
			
		}

		@Override
		public OrderEntry getOrder() {
			return m_entry;
		}
		
		@Override
		public int getCount() {
			return m_entry.Detaillist.size();
		}

		
		@Override
		public OrderDetail getItem(int index) {
			return m_entry.Detaillist.get(index);
		}
		
		public FieldIndexMap getSchema() {
			return _schema;
		}
		
		/**
		 * Maps the FID to a slot through the agent's schema; a negative index means the FID is not
		 * mapped and gives null, while an index of 2, say, returns m_fields[2].
		 */
		@Override
		public Field getFieldByFID(int fid) {
			
			int index = getSchema().getIndexByFid(fid);
			
			return index >= 0 ? m_fields[index] : null;
		}
		
		/**
		 * Same lookup as getFieldByFID, keyed by schema name instead of FID.
		 */
		@Override
		public Field getFieldBySchemaName(String name) {
			
			int index = getSchema().getIndexBySchema(name);
			
			return index >= 0 ? m_fields[index] : null;
		}

		@Override
		public boolean isRefreshing() {
			return false;
		}

		@Override
		public boolean isSorted() {
			return false;
		}

		@Override
		public boolean isDetail() {
			return false;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public String getSectionText() {
			return null;
		}

		/**
		 * Uses opt* readers, so absent keys become 0 or an empty string instead of failing;
		 * malformed JSON, an unparseable date or any other runtime error is logged and turned into
		 * false, leaving m_entry partly filled.
		 */
		public boolean parseRow(String row) throws Exception {

			try {	
				JSONObject json = new JSONObject(row);

				m_entry.rid = json.optInt(POS_MAIN_RID);

				// Date(String) throws IllegalArgumentException on text it cannot parse, including
				// the empty string a missing key yields, which makes the whole row fail.
				m_entry.tdate = new Date(json.optString(POS_MAIN_TDATE));

				m_entry.tt = ProductType.fromCode(json.optInt(POS_MAIN_TT));

				// The product type decides which account type the order type code belongs to
				int accountType = AccountType.STOCK.getVersionCode();
				// STK_NORMAL, STK_ODD and STK_AFTER select STOCK, and F_FUTURE falls through with
				// F_OPTION to select FUTOPT; any other product type keeps the STOCK default. If
				// fromCode yields null, switching on it throws NullPointerException and the row
				// fails.
				switch (m_entry.tt){
					case STK_NORMAL:
					case STK_ODD:
					case STK_AFTER:
						accountType = AccountType.STOCK.getVersionCode(); break;
					case F_FUTURE:
					case F_OPTION:
						accountType = AccountType.FUTOPT.getVersionCode();
				}
				m_entry.ot = AccountType.fromCodes(accountType, json.optInt(POS_MAIN_OT));

				m_entry.cond = TimeInForce.fromCode(json.optInt(POS_MAIN_COND));
				m_entry.bs = OrderSide.fromString(json.optString(POS_MAIN_BS));

				m_entry.bs1 = OrderSide.fromString(json.optString(POS_MAIN_BS1));

				m_entry.bs2 = OrderSide.fromString(json.optString(POS_MAIN_BS2));

				m_entry.symbol = json.optString(POS_MAIN_SYMBOL1);

				m_entry.symbol2 = json.optString(POS_MAIN_SYMBOL2);

				m_entry.dispNo = json.optString(POS_MAIN_DISPLAYNO);

				m_entry.qtyOriginal = json.optInt(POS_MAIN_QTY_ORIGINAL);

				// optLong coerces a decimal value to a whole number, so a price of 12.5 in the
				// JSON is stored as 12.
				m_entry.price = json.optLong(POS_MAIN_PRICE);

				m_entry.pt = PriceType.fromCode(json.optInt(POS_MAIN_PRICETYPE));

				m_entry.isFail = json.optInt(POS_MAIN_IS_FAIL);

				m_entry.code = json.optString(POS_MAIN_CODE);

				m_entry.codeMsg = json.optString(POS_MAIN_CODE_MSG);

				// The details array arrives as its JSON text; the boolean parseDetails returns is
				// not checked, so parseRow still returns true when the details fail, keeping any
				// records appended before the failure.
				parseDetails(json.optString(POS_MAIN_DETAIL));

				return true;

			} catch (Exception ex) {
				logger.error("Exception in TSOrderDetailQueryRow()={}", ex);
				return false;
			}
			
		}

		/**
		 * Appends records in array order to m_entry.Detaillist without clearing it first.
		 */
		public boolean parseDetails(String detail) throws Exception {
			try {

				// Wrap the array text in an object so it can be read as a JSON array
				detail = "{" + "\"" + "Detail" + "\":" + detail + "}" ;

				JSONObject objetail = new JSONObject(detail);
				
				// optJSONArray returns null when the value is not an array, such as a plain
				// string, and the following length call then throws and is caught.
				JSONArray detaillist = objetail.optJSONArray("Detail");

				for (int i = 0; i < detaillist.length(); i++) {
					OrderDetail info = new OrderDetail();
					// An element that is not an object throws here, ending the loop with the
					// earlier records already added.
					JSONObject json = detaillist.getJSONObject(i);
					info.rid = json.optInt(POS_DETAIL_RID);
					info.qCancelDesc = json.optString(POS_DETAIL_QCANCELDESC);
					info.qMatched1Desc = json.optString(POS_DETAIL_QMATCHED1DESC);
					info.qMatched2Desc = json.optString(POS_DETAIL_QMATCHED2DESC);
					info.qOriginalDesc = json.optString(POS_DETAIL_QORIGINALDESC);
					info.condDesc = json.optString(POS_DETAIL_COND);
					info.price1Desc = json.optString(POS_DETAIL_PRICE1DESC);
					info.price2Desc = json.optString(POS_DETAIL_PRICE2DESC);
					info.sellOverDesc = json.optString(POS_DETAIL_SELLOVER_DESC);
					info.createTimeDesc = json.optString(POS_DETAIL_CREATETIME);
					info.statesDesc = json.optString(POS_DETAIL_STATE);
					info.rejectPriceDesc = json.optString(POS_DETAIL_REJECT_PRICE_DESC);
					info.commName1Desc = json.optString(POS_DETAIL_COMM_NAME1_DESC);
					info.commName2Desc = json.optString(POS_DETAIL_COMM_NAME2_DESC);
					info.cp1Desc = json.optString(POS_DETAIL_CP1_DESC);
					info.cp2Desc = json.optString(POS_DETAIL_CP2_DESC);
					info.orderType1Desc = json.optString(POS_DETAIL_ORDERTYPE1_DESC);
					info.orderType2Desc = json.optString(POS_DETAIL_ORDERTYPE2_DESC);
					info.optionStrikePrice1Desc = json.optString(POS_DETAIL_OPTION_STRIKE_PRICE1_DESC);
					info.optionStrikePrice2Desc = json.optString(POS_DETAIL_OPTION_STRIKE_PRICE2_DESC);
					info.commYM1Desc = json.optString(POS_DETAIL_COMM_YM1_DESC);
					info.commYM2Desc = json.optString(POS_DETAIL_COMM_YM2_DESC);
					info.bs1Desc = json.optString(POS_DETAIL_BS1_DESC);
					info.bs2Desc = json.optString(POS_DETAIL_BS2_DESC);
					info.actionDesc = json.optString(POS_DETAIL_ACTION_DESC);
					info.ttDesc= json.optString(POS_DETAIL_TT_DESC);
					info.qCurrentDesc = json.optString(POS_DETAIL_QTY_CURRENT_DESC);
					info.newDateDesc = json.optString(POS_DETAIL_NEW_DATE_DESC);
					info.newTimeDesc = json.optString(POS_DETAIL_NEW_TIME_DESC);
					info.sourceDesc = json.optString(POS_DETAIL_SOURCE_DESC);
					info.codeMsgDesc = json.optString(POS_DETAIL_CODE_MSG_DESC);
					// Side codes are decoded through OrderSide.fromString as for the top-level bs
					// fields; every other detail value is kept as plain text.
					info.bs = OrderSide.fromString(json.optString(POS_DETAIL_BS));
					info.bs1 = OrderSide.fromString(json.optString(POS_DETAIL_BS1));
					info.bs2 = OrderSide.fromString(json.optString(POS_DETAIL_BS2));
					info.displayNoDesc = json.optString(POS_DESTAIL_DISPLAYNO_DESC);


					m_entry.Detaillist.add(info);
				}
				return true;
			} catch (Exception ex) {
				logger.error("Exception in TSOrderDetailQueryRow()={}", ex);
				return false;
			}
		}
	}

	

}
