/*
 * Turns spot-data updates for model "22" into a list of row objects, each holding a HoldingRecord
 * (trade ID, product type, side, quantities, offset fields) plus text fields in display order.
 * setSchema resolves FIDs 60000–60014 into static tables shared by every instance. applyUpdate
 * checks the model's first row, the attribute row, against the query's filter and rebuilds only
 * the updated rows. It returns the changed index range. getCount and getItem read the resulting
 * list. A MatchRow can only be built after setSchema has filled the static tables.
 */
package com.garnebex.djcoretrade.dataagent.match;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingRecord;
import com.garnebex.djcoretrade.holding.list.model.HoldingValueSource;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;

import dj.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHolder extends TradeSchemaAgent
{
	private static final String MODEL_NAME = "22";

	/**
	 * This is a sparse list resized to the model's row count; slots that no update has touched may
	 * be empty, and getItem returns whatever the slot holds.
	 */
	protected ResizableArrayList<HoldingValueSource<HoldingRecord>> mList = new ResizableArrayList<>();
	protected String mCommListStr;
	protected Date mLastUpdateTime;
	/**
	 * Holds the smallest first-updated row index seen so far; it is -1 until an update with rows
	 * arrives.
	 */
	protected int m_topIndex = -1;
	protected int m_lastTopIndex = -1;
	/**
	 * These tables are static, so a successful setSchema on any instance replaces them for all
	 * MatchHolder and MatchRow objects; _fidRowPosList[i] is the row position read into display
	 * field i.
	 */
	static int[] _displayFIDList;
	static int[] _fidRowPosList;
	static FidIndexMap _schema ;

	
	
	private static final String FIELD_XQID = "xqid";
    private static final String FIELD_TRADEID = "tradeid";    //成交ID
    private static final String FIELD_TT = "tt"; //商品種類
    private static final String FIELD_BS = "bs"; //買賣別
    private static final int FIELD_POS_ACTION = 1;
    private static final String FIELD_KIND = "kind";  // 商品種類
    private static final String FIELD_CURRENTY = "currency"; // 幣別
    private static final String FIELD_QTY_INFO_0 = "qtyInfo0";
    private static final String FIELD_TT_OFFSET = "ttOffset";	// 商品種類 (沖銷)
    private static final String FIELD_BS_OFFSET = "bsOffset";	// 買賣別 (沖銷)
	private static final String FIELD_QTY_OFFSET = "qtyOffset";	// 成交口數/股數 (沖銷)
	private static final String FIELD_OT_OFFSET = "otOffset";	// 交易類別 (沖銷)
    private static final int POS_MAX = 25; // 資料列最少欄位數
    private static final int ATTR_MAX = 10; // 屬性列最少欄位數
    
	
	
	private static final String ATTR_QUERY = "query";
	private static final String ATTR_FILTER_PARAM = "filterParam";
	private static final String ATTR_FILTER_KIND = "filterKind";
	private static final String ATTR_SORT_NAME = "sortName";
	private static final String ATTR_SORT_DIRECTION = "sortDirection";
	private static final String ATTR_COMM_LIST = "commList";
	private static final String ATTR_AMT_BUG_DESC = "amtLongDesc";
	private static final String ATTR_AMT_SELL_DESC = "amtShortDesc";
	private static final String ATTR_CURRENTY_DESC = "currencyDesc";
	private static final String ATTR_LASTUPDATETIME = "lastModifyTime";
	
	private static final Logger logger = LoggerFactory.getLogger(QtyInfoAgent.class);

	public MatchHolder(TradeSchemaHelper schema2)
	{
		setSchema(schema2);
	}

	@Override
	public void setSchema(TradeSchemaHelper schemaSvc)
	{
		// A fresh map is filled, and the statics are replaced only when resolveFieldIndexes
		// returns non-null, so a failed resolution keeps the previous tables.
		FidIndexMap schema = new FidIndexMap();
		Pair<int[], int[] > fidRngInfo = resolveFieldIndexes(schemaSvc, schema, MODEL_NAME, 60000, 60014);
		if (fidRngInfo != null) {
		    _schema = schema;
		    _displayFIDList = fidRngInfo.first;
		    _fidRowPosList = fidRngInfo.second;
		}
		
	}

	/**
	 * Returns null when the attribute row is missing, has fewer than ATTR_MAX (10) values, or
	 * fails the filter. Otherwise it returns the first and last entries of updateRowIndices, for
	 * example {3,4,7} gives (3,7), or (-1,-1) when no row changed.
	 */
	public Pair<Integer, Integer> applyUpdate(HoldingQuery queryParam, SpotDataRows model, SpotDataUpdateStatus update) throws Exception
	{
		IDataRow dataRow = model.getFirstRow();
		if (dataRow == null || dataRow.getCount() < ATTR_MAX)
			return null;

		if (!matchesFilter(queryParam, dataRow)) {
			return null;
		}

		mCommListStr = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_COMM_LIST));
		// The list is resized before rows are placed, so each updated index lies inside it.
		mList.setSize(update.rowCount, null);

		if (update.updateRowIndices.length > 0) {
			for (int index : update.updateRowIndices) {
				IDataRow row = model.getRow(index);
				final MatchRow matchRow = new MatchRow();
				// fillRow throws on a short row; the exception leaves applyUpdate with the rows
				// already set still in mList.
				matchRow.fillRow(row);
				mList.set(index, matchRow);
			}

			// For example, with m_topIndex at 5, an update starting at 2 sets it to 2, while one
			// starting at 8 leaves it at 5.
			if (m_topIndex < 0)
				m_topIndex = update.updateRowIndices[0];
			else
				m_topIndex = Math.min(m_topIndex, update.updateRowIndices[0]);

			// 更新到上次頂端之前的列時, 重設 m_lastTopIndex
			if (m_topIndex < m_lastTopIndex) {
				m_lastTopIndex = -1;
			}
			
			int updateStart = update.updateRowIndices[0];
			int updateEnd = update.updateRowIndices[update.updateRowIndices.length - 1];
			return Pair.create(updateStart, updateEnd);
					
		}
  
		return Pair.create(-1, -1);
	}

	/**
	 * Compares the server's filter string with the query's filterParam as '&'-separated terms: the
	 * counts must be equal and every query term must be present, in any order. So "kind=1&cur=A"
	 * matches "cur=A&kind=1". Any exception, such as a null value, is logged and counts as no
	 * match.
	 */
	private boolean matchesFilter(HoldingQuery query, IDataRow dataRow)
	{
		try {
			String attrFilterKind = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_PARAM));
			// When filterParam is empty, filterKind is used instead; a bare value such as "1"
			// becomes "kind=1".
			if ( DjHelper.isNullOrEmpty(attrFilterKind) ) {
				attrFilterKind = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_KIND));
				if( !attrFilterKind.contains("=") ) {
					attrFilterKind = "kind="+attrFilterKind;
				}
			}
			Vector<String> attrFilterKindVector = new Vector<String>(Arrays.asList(attrFilterKind.split("&")));

			Vector<String> queryFilterKindStrVector = new Vector<String>(Arrays.asList(query.getFilterParam().split("&")));
			if (attrFilterKindVector.size() != queryFilterKindStrVector.size())
				return false;
			
			if (!attrFilterKindVector.containsAll(queryFilterKindStrVector))
				return false;

			String sortName = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_NAME));
			int sortDirection = StringUtil.fastParseInt((String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_DIRECTION)));
			
			return true;
		} catch (Exception e) {
			logger.error("parsing attribute exception={}", e);
		}
		return false;
	}

	public int getCount()
	{
		return mList.size();
	}

	/**
	 * Returns null for an out-of-range index; an in-range slot not yet filled by an update is
	 * returned as stored.
	 */
	public HoldingValueSource<HoldingRecord> getItem(int index)
	{
		if (index < 0 || index >= mList.size())
			return null;

		return mList.get(index);
	}
	
	/**
	 * One list entry: a typed HoldingRecord for callers, plus text fields in display-FID order
	 * that are looked up through the shared _schema by FID or by schema name.
	 */
	private class MatchRow implements HoldingValueSource {
		private HoldingRecord mDetailData = new HoldingRecord();
		/**
		 * The array is sized from the static _displayFIDList when the row is built, so setSchema
		 * must have succeeded first, or this line fails.
		 */
		private Field[] mFields = new Field[_displayFIDList.length];
		
		@Override
		public Object getValue()
		{
			return getDetailData();
		}
		
	    public MatchRow()
	    {
			// Setup label fields
			for ( int i = 0 ; i < mFields.length ; i++ )
				mFields[i] = new TextField("");
	    }
	    /**
	     * Rows with fewer than POS_MAX (25) values are rejected. Each named column is located
	     * through mTradeSchema.getFieldIndex and cast to the type the record expects.
	     */
	    public void fillRow(IDataRow dataRow) throws Exception
	    {
			if( dataRow.getCount() < POS_MAX ) {
				throw new Exception("column count incorrect");
			}
	
			mDetailData.xqID = (String) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_XQID));
			mDetailData.tradeID = (String) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TRADEID));
			mDetailData.tt = ProductType.fromCode( ( Integer ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT)));
			mDetailData.bs = OrderSide.fromString( ( String ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS)));
			mDetailData.qtyInfo0 = ( String ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY_INFO_0));
			mDetailData.currency = ( String ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CURRENTY));
			mDetailData.kind = ( String ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_KIND));
			
			mDetailData.ttOffset = ProductType.fromCode( ( Integer ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT_OFFSET)));
			mDetailData.bsOffset = OrderSide.fromString( ( String ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS_OFFSET)));
			Integer qtyOffsetValue = (Integer) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY_OFFSET));
			// A null offset quantity leaves qtyOffset at its HoldingRecord default.
			if (qtyOffsetValue != null) {
				mDetailData.qtyOffset = qtyOffsetValue;
			}

			int value ;
			// Future and option product types select the FUTOPT version code; every other type,
			// stock or not, uses STOCK, which is then combined with the otOffset column.
			switch( mDetailData.tt  )
			{
			case F_FUTURE:
			case F_OPTION:
				value = AccountType.FUTOPT.getVersionCode();
				break;
			case STK_ODD:
			case STK_AFTER:
			case STK_NORMAL:
				value = AccountType.STOCK.getVersionCode();
				break;
			default: 
				value = AccountType.STOCK.getVersionCode();
			}
			
			mDetailData.otOffset = AccountType.fromCodes(value, ( Integer ) dataRow.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_OT_OFFSET)));
			
			// Field i reads position _fidRowPosList[i], so that array must be at least as long as
			// _displayFIDList.
			for (int i = 0; i < mFields.length; i++) {
				mFields[i].value = (String) dataRow.atPos(_fidRowPosList[i]);
			}
	    }

		public HoldingRecord getDetailData()
	    {
	        return mDetailData;
	    }

		public FieldIndexMap getSchema() {
			return _schema;
		}

		@Override
		public Field getFieldByFID(int fid) {
			// The incoming FID is converted with toSchemaIndex before lookup; a negative index
			// (FID not in the schema) gives null.
			int lfid = TradeSchemaAgent.toSchemaIndex(fid);
			int idx = getSchema().getIndexByFid(lfid);
			if ( idx >= 0 ) {
				return mFields[idx];
			}
			return null;
		}

		@Override
		public Field getFieldBySchemaName(String schema) {
			int idx = getSchema().getIndexBySchema(schema);
			if ( idx >= 0 ) {
				return mFields[idx];
			}
			return null;
		}

		@Override
		public String getLabel(int row) {
			// Every row reports its xqID as its label, whatever row number is passed.
			return mDetailData.xqID;
		}

		@Override
		public String getSectionText() {
			return null;
		}
	}

}
