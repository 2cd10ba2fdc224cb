/*
 * Turns incoming spot-data rows for model "31" into position rows that offset views read.
 * setSchema resolves field ids 40301 to 40329 into three static maps shared by every instance, and
 * PositionRow construction depends on them, so setSchema must run before any row is built; the
 * constructor calls it first. queryRows checks the first row against the query parameter, resizes
 * m_list to the reported row count and rebuilds each updated row from the data rows. Each
 * PositionRow parses named columns into an OffsetEntry through mTradeSchema and copies display
 * fields by position through the static maps.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.TradeRes.ColorRes;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PositionDataAgent extends BaseQueryAgent {
	private final static Logger logger= LoggerFactory.getLogger(OptionPositionAgent.class);
	private final static String MODEL_NAME = "31";
	/**
	 * Row id is read straight from position 0 of the data row, not looked up through the schema.
	 */
	private final static int POS_RID = 0;
	/**
	 * Base index for getLabel: base+0 gives xqId1 and base+1 gives xqId2.
	 */
	private final static int FIELD_POS_ACITON = 0;
	/**
	 * Minimum column count the first row must have before it is compared with the query.
	 */
	private final static int ATTR_MAX = 5;
	private final static String FIELD_GROUPID = "groupid";
	private final static String FIELD_TT = "tt";
	private final static String FIELD_TT_OFFSET = "ttOffset";
	private final static String FIELD_OT_OFFSET = "otOffset";
	private final static String FIELD_BS = "bs";
	private final static String FIELD_BS1 = "bs1";
	private final static String FIELD_XQID1 = "xqid1";
	private final static String FIELD_BS2 = "bs2";
	private final static String FIELD_XQID2 = "xqid2";
	private final static String FIELD_QTY = "qty";
	private final static String FIELD_QTY_OFFSET = "qtyOffset";
	private final static String FIELD_BS_OFFSET = "bsOffset";
	private final static String FIELD_CURRENCY = "currency";
	private final static String FIELD_CONTACT_VALUE = "contractValue";
	private final static String FIELD_AVG_PRICE1 = "avgPrice";
	private final static String FIELD_AVG_PRICE2 = "avgPrice2";
	private final static String FIELD_REF_PRICE1 = "refPrice1";
	private final static String FIELD_REF_PRICE2 = "refPrice2";
	private final static String FIELD_DIVIDENDL_DQTY = "dividendIDQty";
	private final static String FIELD_ORIGINAL_BASIS = "originalBasis";
	private final static String FIELD_ADJUSTED_BASIS = "adjustedBasis";
	private final static String FIELD_TDATE_DESC = "tDateDesc";
	private final static String FIELD_ORDER_NO_Desc = "orderNoDesc";
	private final static String FIELD_AVG_PRICE1_DESC =  "avgPriceDesc";
	private final static String FIELD_AVG_PRICE2_DESC =  "avgPrice2Desc";
	private final static String FIELD_PREMIUM_DESC = "premiumDesc";
	private final static String FIELD_DAYTRADE_DESC = "dayTradeDesc";
	/**
	 * Minimum column count of a data row; updateFromRow throws below it.
	 */
	private final static int POS_MAX = 27;
	/**
	 * These statics are shared by every instance and row, and are replaced together on each
	 * successful setSchema call.
	 */
	static int[] _displayFIDList;
	static int[] _fidRowPosList;
	static FidIndexMap _schema;
	public PositionDataAgent(TradeSchemaHelper schema) {
		super();
		setSchema(schema);
	}

	/**
	 * One position line: display fields in _displayFIDList order, plus an OffsetEntry, currency,
	 * contract value and group id parsed from named columns.
	 */
	private class PositionRow implements OffsetSummaryView{
		private Field[] mFields;
		private String mCurrency;
		private Double mContractValue;
		private OffsetEntry mEntry;
		private Integer mGroupId = null;
		private ThemeManager mUITheme;
		
		public PositionRow(){
			mUITheme = ThemeManager.getInstance();
			mEntry = new OffsetEntry();
			// Array length matches _displayFIDList, so slot i is later filled from data-row
			// position _fidRowPosList[i].
			mFields = new Field[_displayFIDList.length];
			for (int i = 0; i < mFields.length; ++i) {
				switch (_displayFIDList[i]){
				case 40303:
				case 40304:
					mFields[i] = new MultipleLineTextField();
					break;
				case 40307:
					mFields[i] = new TradeButtonField();
					break;
				default:
					mFields[i] = new TextField("");
					break;
				}
			}
		}
		
		/**
		 * Requires at least POS_MAX columns, else throws. Each cast must match the column's type
		 * or a ClassCastException ends the update part way through.
		 */
		public void updateFromRow(IDataRow row) throws Exception{
			if (row.getCount() >= POS_MAX){
				mGroupId = (Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_GROUPID));
				mEntry.rid = (Integer)row.atPos(POS_RID);
				mEntry.tt = ProductType.fromCode((Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT)));
				mEntry.otOffset = AccountType.fromCodes(AccountType.FUTOPT.getVersionCode(), (Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_OT_OFFSET)));
				mEntry.bs = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS)));
				mEntry.xqId1 = (String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_XQID1));
				mEntry.xqId2 = (String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_XQID2));
				mEntry.bs1 = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS1)));
				mEntry.bs2 = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS2)));
				mEntry.qty = (Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY));
				mEntry.qtyOffset = (Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY_OFFSET));
				mEntry.bsOffset = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS_OFFSET)));
				mEntry.ttOffset = ProductType.fromCode((Integer)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT_OFFSET)));
				mCurrency = (String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CURRENCY));
				// Numeric columns are parsed from their trimmed text, so " 12.5 " gives 12.5; a
				// blank value makes valueOf throw NumberFormatException and aborts the update.
				mContractValue = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CONTACT_VALUE)).toString().trim());
				mEntry.avgPriceDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE1_DESC)), String.class);
				mEntry.avgPrice2Desc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE2_DESC)), String.class);
				mEntry.avgPrice1 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_AVG_PRICE1)).toString().trim());
				mEntry.avgPrice2 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_AVG_PRICE2)).toString().trim());
				mEntry.refPrice1 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_REF_PRICE1)).toString().trim());
				mEntry.refPrice2 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_REF_PRICE2)).toString().trim());
				mEntry.dividendlDQty = Integer.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_DIVIDENDL_DQTY)).toString().trim());
				mEntry.originalBasis = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_ORIGINAL_BASIS)).toString().trim());
				mEntry.adjustedBasis = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME,FIELD_ADJUSTED_BASIS)).toString().trim());
				mEntry.tDateDesc = (String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TDATE_DESC));
				mEntry.orderNoDesc = (String)row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_ORDER_NO_Desc));
				mEntry.premiumDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_PREMIUM_DESC)), String.class);
				mEntry.dayTradeDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_DAYTRADE_DESC)), String.class);
			}else{
				throw new Exception("column count incorrect");
			}
			// Display fields are filled only after the entry is parsed, so a short row leaves them
			// untouched.
			for (int i = 0; i < mFields.length; ++i) {
				mFields[i].updateSpotData(row, _fidRowPosList[i]);
			}
			// Runs after the copy so the PriceField takes the freshly updated value; fids 40313
			// and 40314 end up as PriceField objects.
			replaceWithPriceField(40313);
			replaceWithPriceField(40314);
		}
		
		/**
		 * The fid must be present in _schema, since the returned index is used directly as an
		 * array index.
		 */
		private void replaceWithPriceField(int i){
			int idx = getSchema().getIndexByFid(i);
			PriceField pf = new PriceField();
			pf.value = mFields[idx].value;
			mFields[idx] = pf;
		}
		
		/**
		 * The view accessors map onto this row: description is the currency, price the contract
		 * value, and count the group id, which stays null until updateFromRow succeeds.
		 */
		@Override
		public String getDesc() {
			return mCurrency;
		}

		@Override
		public Double getPrice() {
			return mContractValue;
		}

		@Override
		public OffsetEntry getOffsetEntry() {
			return mEntry;
		}

		@Override
		public Integer getCount() {
			return mGroupId;
		}

		/**
		 * Position rows carry no section heading.
		 */
		@Override
		public String getSectionText() {
			return null;
		}		
		
		/**
		 * Indexes other than 0 and 1 return null.
		 */
		@Override
		public String getLabel(int index) {
			String result = null;
			switch (index){
			case FIELD_POS_ACITON+0:
				result = mEntry.xqId1;
				break;
			case FIELD_POS_ACITON+1:
				result = mEntry.xqId2;
				break;
			}
			return result;
		}

		/**
		 * Indexes other than 0 and 1 return an empty string rather than null.
		 */
		public String getAvgPriceDesc(int index) {
			String result = "";
			switch (index) {
			case 0:
				result = mEntry.avgPriceDesc;
				break;
			case 1:
				result = mEntry.avgPrice2Desc;
				break;
			}
			return result;
		}
		
		/**
		 * Returns the static map, so every row sees the same schema.
		 */
		public FieldIndexMap getSchema() {
			return _schema;
		}
		
		/**
		 * The fid is first turned into a schema index. A known fid returns the stored field, with
		 * 40305/40306 coloured buy only when bs1/bs2 is B and sell otherwise, including a null
		 * side. An unknown fid of 40398 or 40399 yields a new TextField holding the average-price
		 * text on each call. Any other unknown fid gives null.
		 */
		@Override
		public Field getFieldByFID(int fid){
			Field field = null;
			fid = TradeSchemaAgent.toSchemaIndex(fid);
			int fieldIndex = getSchema().getIndexByFid(fid); 
			if(fieldIndex >= 0){
				switch(fid){
				case 40303:
				case 40304: 
					mFields[fieldIndex].optionalColor = ColorRes.color_TRA_TradeListFirstColumn;
					break;
				case 40305: 
					if(mEntry.bs1 == OrderSide.B){
						mFields[fieldIndex].optionalColor = ColorRes.color_TRA_HoldingBuy;
					}else{
						mFields[fieldIndex].optionalColor = ColorRes.color_TRA_HoldingSell;
					}
					break;
				case 40306: 
					if(mEntry.bs2 == OrderSide.B){
						mFields[fieldIndex].optionalColor = ColorRes.color_TRA_HoldingBuy;
					}else{
						mFields[fieldIndex].optionalColor = ColorRes.color_TRA_HoldingSell;
					}
					break;
				}
				field = mFields[fieldIndex];
			}else{
				TextField tmpTextField = null;
				switch(fid){
				case 40398: // 均價資訊1
					tmpTextField = new TextField(getAvgPriceDesc(0));
					field = tmpTextField;
					break;
				case 40399: // 均價資訊2
					tmpTextField = new TextField(getAvgPriceDesc(1));
					field = tmpTextField;
					break;
				}
			}
			return field;
		}
		/**
		 * Returns null when the schema has no field by that name.
		 */
		@Override
		public Field getFieldBySchemaName(String schema){
			Field field = null;
			int fieldIndex = getSchema().getIndexBySchema(schema); 
			if(fieldIndex >= 0){
				field = mFields[fieldIndex];
			}
			return field;
		}
	}

	/**
	 * The statics are replaced only when resolution returns a result, so a failed resolution keeps
	 * the previous maps; fidRequest is filled by resolveFieldIndexes and kept as _schema.
	 */
	@Override
	public void setSchema(TradeSchemaHelper schema){
		FidIndexMap fidRequest = new FidIndexMap();
		int fieldFidMin = 40301;
		int fieldFidMax = 40329;
		Pair<int[],int[]> result =  resolveFieldIndexes(schema, fidRequest, MODEL_NAME, fieldFidMin, fieldFidMax);
		if(result != null){
			_schema = fidRequest;
			_displayFIDList = result.first;
			_fidRowPosList =  result.second;
		}
	}
	
	/**
	 * Returns the first and last updated indices, (-1,-1) when the query matches but nothing
	 * changed, or null when there is no usable first row or no match.
	 */
	@Override
	public Pair<Integer, Integer> queryRows(
			OffsetQueryParam queryingParam, 
			SpotDataRows rows,
			SpotDataUpdateStatus updateStatus)
			throws Exception {
		Pair<Integer, Integer> result = null;
		IDataRow circuit = rows.getFirstRow();
		// Without a first row of at least ATTR_MAX columns, updateStatus is nulled so the list is
		// left as is and null is returned.
		if(circuit != null && circuit.getCount() >= ATTR_MAX){
			if(matchesQuery(queryingParam, circuit)){
				// Growing pads with null; only indices in updateRowIndices get a fresh
				// PositionRow, and other slots keep their earlier objects.
				m_list.setSize(updateStatus.rowCount, null);
				if(updateStatus.updateRowIndices.length > 0){
					for(int i : updateStatus.updateRowIndices){
						IDataRow nextRow = rows.getRow(i);
						PositionRow row = new PositionRow();
						row.updateFromRow(nextRow);
						m_list.set(i,row);
					 }
				}
			}else{
				m_list.setSize(0,null); // 無交集，主動清空
				// Nulling updateStatus skips the index bookkeeping below and makes the method
				// return null.
				updateStatus = null;
			}
		}else{
			updateStatus = null;
		}
		if(updateStatus != null){
			if(updateStatus.updateRowIndices.length > 0){
				// m_topIndex keeps the smallest first-updated index seen, with -1 meaning unset;
				// e.g. 5 followed by updates starting at 3 gives 3.
				if(m_topIndex < 0){
					m_topIndex = updateStatus.updateRowIndices[0];
				}else{
					m_topIndex = Math.min(m_topIndex, updateStatus.updateRowIndices[0]);
				}
				// If the top moves above the last recorded top, that record is reset to -1.
				if(m_topIndex < m_lastTopIndex){
					m_lastTopIndex = -1;
				}
				// E.g. updateRowIndices [3,4,7] gives (3,7).
				result = Pair.create(updateStatus.updateRowIndices[0], updateStatus.updateRowIndices[updateStatus.updateRowIndices.length-1]);
			}else{
				result = Pair.create(-1, -1);
			}
		}
		
		return result;
	}
	
	@Override
	public String getModelName() {
		return MODEL_NAME;
	}
}
