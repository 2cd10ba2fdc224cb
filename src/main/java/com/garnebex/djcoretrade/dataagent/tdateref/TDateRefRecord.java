/*
 * Parses one row of the trading-date model into a record read through getters, locating each
 * column by name through a schema shared by every instance. The schema must be set through
 * setServiceSchema before fromRow is called; otherwise fromRow logs the failure and returns null.
 * copyTo lets callers take a separate record holding the same values.
 */
package com.garnebex.djcoretrade.dataagent.tdateref;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.tradequery.QueryOrderType;

import dj.util.DateUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TDateRefRecord
{
	private static final Logger logger = LoggerFactory.getLogger(TDateRefRecord.class);

	private static final String MODEL_NAME = "1";

	private static final String FIELD_RID = "rid";
	private static final String FIELD_SESSION = "session";
	private static final String FIELD_TRADEID = "tradeId";
	private static final String FIELD_TDATE = "tDate";
	private static final String FIELD_XQID = "xqId";
	private static final String FIELD_TT = "tt";
	private static final String FIELD_STATE = "state";

	private static final String DATEFMT = "yyyyMMdd";

	protected Integer mRowId;
	protected ProductType mTT;
	protected String mXqId;
	protected String mTradeId;
	protected QueryOrderType mState;
	protected Date mTDate;
	protected String mSession;

	/** schema */
	private static SchemaSet m_ServiceSchema;
	public static void setServiceSchema(SchemaSet value)
	{
		m_ServiceSchema = value;
	}

	private static int getFieldIndex(String fieldName)
	{
		// Finds the column position by name within the value list of the schema entry named
		// MODEL_NAME. For example, a value list whose second name is "tt" gives 1 for FIELD_TT. A
		// name absent from the list gives -1, which is then passed to atPos.
		return m_ServiceSchema.getByName(MODEL_NAME).getValues().indexOf(fieldName);
	}

	public static TDateRefRecord fromRow(IDataRow row)
	{
		try
		{
			TDateRefRecord record = new TDateRefRecord();
			// Each column is cast to its expected type, so a missing schema, an absent column or a
			// type mismatch throws and the catch below turns that into a null return. An unknown
			// tt code falls back to ProductType.None, and tDate is parsed with the DATEFMT
			// pattern.
			record.mRowId = (Integer) row.atPos(getFieldIndex(FIELD_RID));
			record.mTT = ProductType.fromCodeOrDefault((Integer) row.atPos(getFieldIndex(FIELD_TT)), ProductType.None);
			record.mXqId = (String) row.atPos(getFieldIndex(FIELD_XQID));
			record.mTradeId = (String) row.atPos(getFieldIndex(FIELD_TRADEID));
			record.mState = QueryOrderType.fromValue((Integer) row.atPos(getFieldIndex(FIELD_STATE)));
			record.mTDate = DateUtil.parseDate((String)row.atPos(getFieldIndex(FIELD_TDATE)), DATEFMT);
			record.mSession = (String) row.atPos(getFieldIndex(FIELD_SESSION));

			return record;
		} catch (Exception ex)
		{
			logger.error("Internal error: TDate record parsing error:{}", ex);
		}
		return null;
	}

	public TDateRefRecord copyTo(TDateRefRecord record)
	{
		// Field references are copied, so the Date instance is shared with the target. A null
		// target returns null without copying.
		if (record == null)
			return null;

		record.mRowId = mRowId;
		record.mTT = mTT;
		record.mXqId = mXqId;
		record.mTradeId = mTradeId;
		record.mState = mState;
		record.mTDate = mTDate;
		record.mSession = mSession;
		return record;
	}

	public Integer getRowId()
	{
		return mRowId;
	}

	public ProductType getTT()
	{
		return mTT;
	}

	public String getXqId()
	{
		return mXqId;
	}

	public String getTradeId()
	{
		return mTradeId;
	}

	public QueryOrderType getState()
	{
		return mState;
	}

	public Date getTDate()
	{
		return mTDate;
	}

	public String getSession()
	{
		return mSession;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("TDateRefRecord={");
		sb.append("mRowId=").append(mRowId);
		sb.append(",mTT=").append(mTT);
		sb.append(", mXqId=").append(mXqId);
		sb.append(", mTradeId=").append(mTradeId);
		sb.append(", mState=").append(mState.getVersionCode());
		sb.append(", mTDate=").append(mTDate);
		sb.append(", mSession=").append(mSession);
		sb.append("}");
		return sb.toString();
	}
}
