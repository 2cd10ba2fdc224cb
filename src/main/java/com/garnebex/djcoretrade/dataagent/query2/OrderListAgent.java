/*
 * Turns rows of a server order list into display items for a trade order screen. setSchema
 * resolves the column layout for the model name, and updateRows reads it. updateRows first checks
 * the attribute row against the caller's filter and sort. It then builds one OrderItem for each
 * updated row index and stores it in mList, which getItem and getListSize read. Each OrderItem
 * copies every column into an OrderEntry and fills one display Field per display position.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.FillStatus;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderDetail;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;

import dj.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds server order-list rows to display items. The first row carries list attributes, and the
 * rest are orders. Each instance keeps its own column layout, and each row the layout it was
 * built with.
 */
class OrderListAgent extends TradeSchemaAgent {

	private static final Logger logger = LoggerFactory.getLogger(OrderListAgent.class);

	/**
	 * Column of the row id; bindRow reads it directly instead of looking it up through the schema.
	 */
	private static final int POS_RID = 0;

    /**
     * The newline splits the last-update time into a date line and a time line.
     */
    private static final String FMT_LASTUPDATETIME = "yyyy/MM/dd\nHH:mm:ss";

	/**
	 * updateRows drops an attribute row that has fewer than this many values.
	 */
	private static final int ATTR_MAX = 6;
	private static final int ATTR_REFRESH = 5;

	/**
	 * Format of the trade-date column, parsed only when the column is non-empty.
	 */
	private static final String TDATE_FMT = "yyyyMMdd";

    private static final String FIELD_TDATE = "tDate";
    private static final String FIELD_AID = "aid";
    private static final String FIELD_DISPNO = "displayNo";

    private static final String FIELD_TT = "tt";
    private static final String FIELD_OT = "ot";
    private static final String FIELD_SYMBOL1 = "xqid1";
    private static final String FIELD_SYMBOL2 = "xqid2";

    private static final String FIELD_BS = "bs";
    private static final String FIELD_BS1 = "bs1";
    private static final String FIELD_BS2 = "bs2";
    private static final String FIELD_PRICE = "price";
    private static final String FIELD_PT = "priceType";

    private static final String FIELD_COND = "cond";

    private static final String FIELD_QTY_ORIGINAL = "qOriginal";
    private static final String FIELD_QTY_MAX = "qMax";
    private static final String FIELD_QTY_CURRENT = "qCurrent";
    private static final String FIELD_QTY_MATCHED = "qMatched";
    private static final String FIELD_QTY_CANCEL = "qCancel";

    private static final String FIELD_QTY_ORIGINAL_DESC = "qOriginalDesc";
    private static final String FIELD_QTY_MAX_DESC = "qMaxDesc";
    private static final String FIELD_QTY_CURRENT_DESC = "qCurrentDesc";
    private static final String FIELD_QTY_MATCH_DESC = "qMatchedDesc";
    private static final String FIELD_QTY_CANCEL_DESC = "qCancelDesc";

    private static final String FIELD_CURRENCY_DESC = "currencyDesc";
    private static final String FIELD_LOTSIZE = "lotSize";
    private static final String FIELD_REJECT_PRICE = "rejectPrice";
    private static final String FIELD_REJECT_PRICE_DESC = "rejectPriceDesc";
    private static final String FIELD_TRADEID1 = "tradeId1";
    private static final String FIELD_TRADEID2 = "tradeId2";
    private static final String FIELD_ORDER_NO = "orderNo";
    private static final String FIELD_SESSION_DESC = "sessionDesc";
    private static final String FIELD_SESSION = "session";
    private static final String FIELD_SELLOVER_DESC = "sellOverDesc";
    private static final String FIELD_IS_PREORDER = "isPreOrder";
    private static final String FIELD_IS_FAIL = "isFail";
    private static final String FIELD_CAN_DELETE = "canDelete";
    private static final String FIELD_CANCALCLOTSIZE = "canCalcLotSize";
    private static final String FIELD_CAN_MODIFYQTY = "canModifyQty";
    private static final String FIELD_CAN_MODIFYPRICE = "canModifyPrice";
    private static final String FIELD_REJECT_FLAG = "rejectFlag";
    private static final String FIELD_TRADEDATE_DESC = "tDateDesc";
    private static final String FIELD_CANCEL_CONFIRM_DESC = "qCancelConfirmDesc";
    private static final String FIELD_CURRENT_CONFIRM_DESC = "qCurrentConfirmDesc";
    private static final String FIELD_ORIGINAL_CONFIRM_DESC = "qOriginalConfirmDesc";
    private static final String FIELD_MATCHED_CONFIRM_DESC = "qMatchedConfirmDesc";
    private static final String FIELD_MAX_CONFIRM_DESC = "qMaxConfirmDesc";
    private static final String FIELD_TRADING_SESSION_DESC = "tradingSessionDesc";
    private static final String FIELD_ST = "st";
    private static final String FIELD_SST = "sst";
    private static final String FIELD_EMGTYPE = "EMGType";
    private static final String FIELD_HAS_DETAIL = "canDetail";
    private static final String FIELD_MATCH_FLAG = "matchFlag";
    private static final String FIELD_ORDERTYPE1_DESC = "orderType1Desc";
    private static final String FIELD_ORDERTYPE2_DESC = "orderType2Desc";
    private static final String FIELD_CID = "cid";


    /**
     * Attribute names, resolved with getDataIndex against the first row rather than with
     * getFieldIndex against order rows.
     */
    private static final String ATTR_VERSION = "version";
	private static final String ATTR_LAST_MODIFY_TIME = "lastModifyTime";
	private static final String ATTR_FILTER_PARAM = "filterParam";
	private static final String ATTR_FILTER_KIND = "filterKind";
	private static final String ATTR_SORT_NAME = "sortName";
	private static final String ATTR_SORT_DIRECTION = "sortDirection";
	private static final String ATTR_COMM_LIST = "commList";

	/**
	 * Maps display positions to schema fields.
	 */
	private FidIndexMap mSchema;
	/**
	 * Parallel to mFidRowPosList: entry i is the display FID at position i, and mFidRowPosList[i]
	 * is its column in the data row.
	 */
	private int[] mDisplayFIDList;
	private int[] mFidRowPosList;


	/**
	 * One slot per server row index; updateRows sizes it to the reported row count and overwrites
	 * only the slots that changed.
	 */
	protected ResizableArrayList<PlainOptions> mList = new ResizableArrayList<>();
	
	/**
	 * Smallest row index updated so far, or -1 before any update.
	 */
	protected int mTopIndex = -1;
	/**
	 * Reset to -1 by updateRows whenever mTopIndex moves above it.
	 */
	protected int mLastTopIndex = -1;
	
	/**
	 * Copied from the attribute row on every update that passes the filter check.
	 */
	protected String mVersion;
	protected Date mLastUpdateTime;
	protected String mCommListStr;
	protected String mModelName;

	/**
	 * One order row, exposed through the PlainOptions interface: its OrderEntry, its display
	 * fields, and four permission flags.
	 */
	private class OrderItem implements PlainOptions {
		/**
		 * These initializers run when the item is built, so they keep the outer layout arrays
		 * current at that moment even if setSchema swaps them later.
		 */
		private final FidIndexMap _schema = mSchema;
		private final int[] _displayFIDList = mDisplayFIDList;
		private final int[] _fidRowPosList = mFidRowPosList;
		private Field[] m_fields;

		/**
		 * Positions of display FIDs 40005 and 40006; if a layout lacks one, its index stays 0 and
		 * the symbol text comes from the first field.
		 */
		private int mSymbol1Index;
		private int mSymbol2Index;
		private ThemeManager mUITheme;

		private String mModelName;
		private OrderEntry m_entry;
		private boolean m_canDelete;
		private boolean m_canModifyQty;
		private boolean m_canModifyPrice;
		private boolean m_hasDetail;
		
		
		/**
		 * Creates one Field per display position, and the kind of Field depends on the FID. FIDs
		 * 40001 and 40021 get button fields, a fixed set of FIDs gets multi-line text fields, and
		 * every other FID gets a single-line text field.
		 */
		public OrderItem(String modelName) {
			super();
			this.mUITheme = ThemeManager.getInstance();
			this.m_entry = new OrderEntry();
			this.mModelName = modelName;

			m_fields = new Field[_displayFIDList.length];
			for (int i = 0; i < m_fields.length; ++i) {
				// 40001: order action buttons, 40021: detail button
				if (_displayFIDList[i] == 40001) {
					m_fields[i] = new  TradeButtonField();
				} else if (_displayFIDList[i] == 40021) {
					m_fields[i] = new  TradeButtonField();
				} else if (_displayFIDList[i] == 40018 ||
						   _displayFIDList[i] == 40005 ||
						   _displayFIDList[i] == 40006  ||
						   _displayFIDList[i] == 40016  ||
						   _displayFIDList[i] == 40020  ||
						   _displayFIDList[i] == 40039 ||
						   _displayFIDList[i] == 40040  ||
						   _displayFIDList[i] == 40051) {
					m_fields[i] = new MultipleLineTextField();
					if (_displayFIDList[i] == 40005) {
						mSymbol1Index = i;
					}
					if (_displayFIDList[i] == 40006) {
						mSymbol2Index = i;
					}
					// Only the two symbol columns get the symbol-name colour.
					if (_displayFIDList[i] == 40005 || _displayFIDList[i] == 40006) {
						m_fields[i].setOptionalColor(ResourceIds.ColorRes.color_QUO_SymbolNameFG);
					}
				} else {
					m_fields[i] = new TextField("");
				}
			}
		}
		
		/**
		 * Copies every named column of the row into m_entry through schema lookups on mModelName,
		 * then fills the display fields. The code casts each column directly to Integer or String,
		 * so a value of another type throws from here. updateRows propagates that exception.
		 */
		public void bindRow(IDataRow dvRow) throws Exception {
			// Each permission flag is true only when its column holds the Integer 1.
			m_canDelete = ((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CAN_DELETE))).intValue() == 1;
			m_canModifyQty = ((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CAN_MODIFYQTY))).intValue() == 1;
			m_canModifyPrice = ((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CAN_MODIFYPRICE))).intValue() == 1;
			m_hasDetail = ((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_HAS_DETAIL))).intValue() == 1;
			m_entry.rid = (Integer)dvRow.atPos(POS_RID);
			String tdatestr = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TDATE));
			// An empty or missing trade date leaves tdate unset rather than failing the parse.
			if (!DjHelper.isNullOrEmpty(tdatestr)) {
				m_entry.tdate = DateUtils.parse2(tdatestr, TDATE_FMT);
			}
			m_entry.aid = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_AID));
			m_entry.dispNo = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_DISPNO));
			m_entry.tt = ProductType.fromCode((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TT)));
			
			// Futures and options map to the FUTOPT account code, and every other product type
			// ends up with the STOCK code. That code and the ot column together pick the
			// AccountType.
			int accountType;
			switch(m_entry.tt)
			{
				case F_FUTURE:
				case F_OPTION:
					accountType = AccountType.FUTOPT.getVersionCode();
					break;
				case STK_NORMAL:
				case STK_ODD:
				case STK_AFTER:
					accountType = AccountType.STOCK.getVersionCode();
				default:
					accountType = AccountType.STOCK.getVersionCode();
					break;
			}
			m_entry.ot = AccountType.fromCodes(accountType,  (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_OT)));
	
			m_entry.symbol = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL1));
			m_entry.symbol2 = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL2));
			m_entry.tradeID = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADEID1));
			m_entry.tradeID2 = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADEID2));
			
			m_entry.bs = OrderSide.fromString((String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS)));
			m_entry.bs1 = OrderSide.fromString((String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS1)));
			m_entry.bs2 = OrderSide.fromString((String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS2)));
			m_entry.pt = PriceType.fromCode((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_PT)));
			// The price column is read twice. price takes any Number, while pricef is set only for
			// Double, Float or Integer values and stays unchanged for other types.
			m_entry.price = ((Number)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_PRICE))).floatValue();
			{
				Object priceObj = dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_PRICE));
				if (priceObj instanceof Double) {
					m_entry.pricef = ((Double)priceObj).floatValue();
				} else if (priceObj instanceof Float) {
					m_entry.pricef = (Float)priceObj;
				} else if (priceObj instanceof	 Integer) {
					m_entry.pricef = ((Integer)priceObj).floatValue();
				}
			}
			m_entry.cond = TimeInForce.fromCode(((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_COND))).intValue());
	
			m_entry.qtyOriginal = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_ORIGINAL));
			m_entry.qtyMax = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_MAX));
			m_entry.qtyMaxDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_MAX_DESC));
			
			m_entry.qtyCurrent = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_CURRENT));
			
			m_entry.qtyMatch = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_MATCHED));			
			m_entry.qtyCancel = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_CANCEL));
			
			m_entry.orderNo = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_ORDER_NO));

			m_entry.qtyOriginalDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_ORIGINAL_DESC));
			
			m_entry.qtyCurrentDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_CURRENT_DESC));
			
			m_entry.qtyMatchDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_MATCH_DESC));
			
			m_entry.qtyCancelDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_QTY_CANCEL_DESC));
			
			m_entry.currenyDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CURRENCY_DESC));
			
			m_entry.sellOver = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SELLOVER_DESC));
			
			// These optional columns go through TradeUtil.castOrDefault instead of a bare cast.
			m_entry.sessionDesc = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SESSION_DESC)), String.class);
			m_entry.tradeDateDesc = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADEDATE_DESC)), String.class);
			m_entry.lotSize = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_LOTSIZE)), Integer.class).intValue();
			m_entry.session = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SESSION)), String.class);
			m_entry.canCalcLotSize = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CANCALCLOTSIZE)), Integer.class).intValue();
			
			m_entry.rejectPrice = ((Number)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_REJECT_PRICE))).doubleValue();
			m_entry.rejectFlag = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_REJECT_FLAG));
			
			m_entry.rejectPriceDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_REJECT_PRICE_DESC));
			
			m_entry.originalConfirmDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_ORIGINAL_CONFIRM_DESC));
			m_entry.currentConfirmDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CURRENT_CONFIRM_DESC));
			
			m_entry.cancelConfirmDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CANCEL_CONFIRM_DESC));
			m_entry.matchedConfirmDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_MATCHED_CONFIRM_DESC));
			m_entry.maxConfirmDesc = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_MAX_CONFIRM_DESC));
			
			m_entry.tradingSessionDesc = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADING_SESSION_DESC)), String.class);
			
			m_entry.st = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_ST)), Integer.class).intValue();
			m_entry.sst = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SST)), Integer.class).intValue();
			
			m_entry.orderType1Desc = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_ORDERTYPE1_DESC)), String.class);
			m_entry.orderType2Desc = TradeUtil.castOrDefault(dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_ORDERTYPE2_DESC)), String.class);
			
			// express quantities in lots
			if (m_entry.canCalcLotSize == 1) {
				// With lotSize 1000, a qtyMax of 5000 becomes 5 and an original quantity of 500
				// stays 500, because a quantity below one lot is left in units. Matched and
				// cancelled quantities are never converted.
				if (m_entry.qtyMax > 0 && m_entry.qtyMax >= m_entry.lotSize) {
				m_entry.qtyMax /= m_entry.lotSize;
				}
				if (m_entry.qtyOriginal > 0 && m_entry.qtyOriginal >= m_entry.lotSize) {
				m_entry.qtyOriginal /= m_entry.lotSize;
				}
				if (m_entry.qtyCurrent > 0 && m_entry.qtyCurrent >= m_entry.lotSize) {
				m_entry.qtyCurrent /= m_entry.lotSize;
				}
			}

			String emgFlag = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_EMGTYPE));
			// Only "1", compared ignoring case, marks the order as an EMG round; a null value
			// counts as false.
			if (emgFlag != null && emgFlag.compareToIgnoreCase("1") == 0) {
				m_entry.isEMGRound = true;
			} else {
				m_entry.isEMGRound = false;
			}
	
			m_entry.isPreOrder = ((Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_IS_PREORDER))).intValue() == 1;
			m_entry.cid = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_CID));
			m_entry.isFail = (Integer)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_IS_FAIL));
			
			
			{
				String match = (String)dvRow.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_MATCH_FLAG));
				// "1" means partly filled and "2" fully filled; any other value means no fill.
				if (match.compareTo("1") == 0) {
					m_entry.matchFlag = FillStatus.Partial;
				} else if (match.compareTo("2") == 0) {
					m_entry.matchFlag = FillStatus.Complete;
				} else {
					m_entry.matchFlag = FillStatus.None;
				}
			}
			
			String text;
			for (int i = 0; i < m_fields.length; ++i) {
				// Button fields get their state from the flags rather than from a row column.
				if (_displayFIDList[i] == 40001) {
					((TradeButtonField)m_fields[i]).UpdateData(TradeButtonField.FLAG_CANDELETE, m_canDelete);
					((TradeButtonField)m_fields[i]).UpdateData(TradeButtonField.FLAG_CANMODIFYVOL, m_canModifyQty);
					((TradeButtonField)m_fields[i]).UpdateData(TradeButtonField.FLAG_CANMODIFYPRICE, m_canModifyPrice);
					
					// Text stays empty without a theme or when deletion is not allowed. Otherwise
					// Type2 text is used if either modification is allowed, and Type1 text if only
					// deletion is.
					text = "";
					if (mUITheme != null && m_canDelete == true) {
						text = (m_canModifyQty == true || m_canModifyPrice == true ) ? mUITheme.getUIText(ResourceIds.StringRes.string_Tradebutton_Type2) : mUITheme.getUIText(ResourceIds.StringRes.string_Tradebutton_Type1);
					}
					((TradeButtonField)m_fields[i]).UpdateDisplayText(text);
					
				} else if (_displayFIDList[i] == 40021) {
					((TradeButtonField)m_fields[i]).UpdateData(TradeButtonField.FLAG_CANDETAIL, m_hasDetail);
					
					// The detail button shows Type3 text only when the row has detail and a theme
					// is available.
					text = "";
					if (mUITheme != null && m_hasDetail == true) {
						text = mUITheme.getUIText(ResourceIds.StringRes.string_Tradebutton_Type3);
					}
					((TradeButtonField)m_fields[i]).UpdateDisplayText(text);
				} else {
					// Other fields read their value from the data-row column mapped to this
					// display position.
					m_fields[i].updateSpotData(dvRow, _fidRowPosList[i]);
				}
			}

			// This must follow the field loop, because the symbol descriptions are the text those
			// fields were just given.
			m_entry.symbolDesc1 = m_fields[mSymbol1Index].toString();
			m_entry.symbolDesc2 = m_fields[mSymbol2Index].toString();
		}
		
		/**
		 * The four PlainOptions flags return, in order, the modify-quantity, modify-price, delete
		 * and detail permissions read in bindRow.
		 */
		@Override
		public boolean isRefreshing() {
			return m_canModifyQty;
		}
		@Override
		public boolean isSorted() {
			return m_canModifyPrice;
		}
		@Override
		public boolean isDetail() {
			return m_canDelete;
		}
		@Override
		public boolean isEnabled() {
			return m_hasDetail;
		}
		@Override
		public OrderEntry getOrder() {
			return m_entry;
		}
		public FieldIndexMap getSchema() {
			return _schema;
		}

		/**
		 * @return null if no matched field
		 */
		@Override
		public Field getFieldByFID(int schemaFid) {
			// Converts the incoming FID to a schema index before the lookup; returns null when the
			// layout has no such field.
			schemaFid = TradeSchemaAgent.toSchemaIndex(schemaFid);
			int idx = getSchema().getIndexByFid(schemaFid);
			if (idx >= 0)
				return m_fields[idx];
			else
				return null;
		}

		/**
		 * @return null if no matched field
		 */
		@Override
		public Field getFieldBySchemaName(String schemaName) {
			int idx = getSchema().getIndexBySchema(schemaName);
			
			if (idx >= 0){
				return m_fields[idx];
			}
			else {
				return null;
			}
		}
		/**
		 * A single order has no sub-items, so getItem returns null and getCount returns 0.
		 */
		@Override
		public OrderDetail getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}
		@Override
		public String getSectionText() {
			return null;
		}

	}
	
	
	/**
	 * mModelName must be set before setSchema, because resolving the layout needs the model name.
	 */
	public OrderListAgent(TradeSchemaHelper schema, String modelName) 
	{
		mModelName = modelName;
		setSchema(schema);
	
	}

	/**
	 * Builds a fresh FidIndexMap on every call and installs it together with both arrays, so the
	 * three always describe the same layout.
	 */
	@Override
	public void setSchema(TradeSchemaHelper schema) {
		FidIndexMap cmap = new FidIndexMap();
		// Resolves display FIDs 40001 through 40051 for this model. If resolution returns null,
		// the previous layout is kept.
		Pair<int[], int[]> pair = resolveFieldIndexes(schema, cmap, mModelName, 40001, 40051);
		if (pair != null) {
			mSchema = cmap;
			mDisplayFIDList = pair.first;
			mFidRowPosList = pair.second;
		}
	}

    /**
     * Returns null when the attribute row is missing, too short or not for this filter. It returns
     * the first and last updated row index when rows changed, and (-1, -1) when none did.
     */
    public Pair<Integer, Integer> updateRows(PlainQueryParam filter, SpotDataRows dvb, SpotDataUpdateStatus status) throws Exception {
		// the first row carries the list attributes
		IDataRow dvC = dvb.getFirstRow();
		// The attribute row must hold at least ATTR_MAX values before any attribute is read.
		if (dvC == null || dvC.getCount() < ATTR_MAX) {
			return null;
		}
		if (matchesFilter(filter, dvC) == false) {
			return null;
		}

		// Version, update time and list string are stored only after the filter check passes.
		mVersion = (String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_VERSION));
		mLastUpdateTime = DateUtils.parse2((String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_LAST_MODIFY_TIME)), FMT_LASTUPDATETIME);
		mCommListStr = (String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_COMM_LIST));
		if (status.updateRowIndices.length > 0) {
			// Resizes the list to the reported row count before filling any slot. Slots not named
			// in updateRowIndices keep their earlier items.
			mList.setSize(status.rowCount, null);

            // Each update builds a new item, so an updated row always uses the layout in effect
            // right now.
            for (int i : status.updateRowIndices) {
                IDataRow dvrow = dvb.getRow(i);
                OrderItem item = new OrderItem(mModelName);
                item.bindRow(dvrow);
                mList.set(i, item);
            }
			// The first updated index is used as the top candidate, so indices are taken as
			// ascending. Example: mTopIndex 10 with updates [3, 7] gives 3; if mLastTopIndex was
			// 5, it becomes -1.
			if (mTopIndex < 0) {
				mTopIndex = status.updateRowIndices[0];
			} else {
				mTopIndex = Math.min(mTopIndex, status.updateRowIndices[0]);
			}
			if (mTopIndex < mLastTopIndex) {
				mLastTopIndex = -1;
			}
			return Pair.create(status.updateRowIndices[0], status.updateRowIndices[status.updateRowIndices.length-1]);
		}
		else {
			// No updated rows and an empty row set mean the list is now empty.
			if(dvb.getRowCount() <= 0){				
				mList.clear();
			}
		}
		return Pair.create(-1, -1);
	}

	/**
	 * Compares the row's filter and sort attributes with the caller's filter. Any exception while
	 * reading them is logged and treated as a mismatch.
	 */
	private boolean matchesFilter(PlainQueryParam filter, IDataRow dvC) {
		try {
			String filterParamTemp = (String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_FILTER_PARAM));
			
			// When filterParam is empty, filterKind is used instead; a bare value such as "3"
			// becomes "kind=3".
			if((DjHelper.isNullOrEmpty(filterParamTemp) == true)){
				filterParamTemp = (String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_FILTER_KIND));
			
				if (!filterParamTemp.contains("=")) {
					filterParamTemp = "kind=" + filterParamTemp;
				}
			}
			
			// compare the filter parameters regardless of their order
			Vector<String> listParam = new Vector<String>( Arrays.asList(filterParamTemp.split("&")) );
			Vector<String> listSubscribe = new Vector<String>(Arrays.asList(filter.getFilterParam().split("&")));
			
			// The parts must have the same count, and every subscribed part must appear among the
			// row's parts, so "a=1&b=2" matches "b=2&a=1".
			if(listParam.size() == listSubscribe.size()){
				if(listParam.containsAll(listSubscribe)==false){
					return false;
				}
			}else {
				return false;
			}
			
			String sortName = (String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_SORT_NAME));
			// The sort direction arrives as text and is parsed to an int for comparison with the
			// option's version code.
			int sortDirection = StringUtil.fastParseInt((String)dvC.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_SORT_DIRECTION)));
			if (matchesSort(filter.mSortParam, sortName, sortDirection, mModelName) == false) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("parsing attribute exception={}", e);
			return false;
		}
		return true;
	}

	/**
	 * With mFID 0, meaning no sort field, only an empty sortName matches. Otherwise the option's
	 * FID is mapped to this model's field name, and both the name and the direction code must be
	 * equal.
	 */
	private boolean matchesSort(SortOption sortOption, String sortName, int sortDirection, String modelName) {
		boolean bRet = false;
		
		if (sortOption.mFID == 0){
			bRet = (sortName.equals(""))? true:false;
		}
		else{
			String fidStr = this.mTradeSchema.getFieldName(modelName, sortOption.mFID);
			
			if(sortName.equals(fidStr)){
				bRet = (sortDirection == sortOption.mDirection.getVersionCode());
			}
		}
		return bRet;
	}


	public String getVersion() {
		return mVersion;
	}

	public int getListSize() {
		return mList.size();
	}
	
	/**
	 * Returns null for positions outside the list. Slots sized in but never bound hold the fill
	 * value passed to setSize.
	 */
	public PlainOptions getItem(int position) {
		if (position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	/**
	 * Only the items are dropped; the version, update time and top indices stay as they were.
	 */
	@Override
	public void clear() {
		mList.clear();
	}

	
}
