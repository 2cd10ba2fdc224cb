/*
 * Holds one trading-date row: product type, order type, date, symbol id list and session. fromRow
 * reads each field by name, finding its position in model "0" of a static schema shared by all
 * instances. The TradeOrder getters expose these fields; getOrderNo returns the session, and
 * getSerialNo returns what setMessage stored.
 */
package com.garnebex.djcoretrade.dataagent.tdate;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;

import dj.util.DateUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TDateRecord implements TradeOrder {

    private static final Logger logger = LoggerFactory.getLogger(TDateAgent.class);
    /**
     * Set through TDateAgent.onEvent; while it is null, every fromRow call fails and returns null.
     */
    private static SchemaSet serviceSchema = null;

    /**
     * Same string as MidModelFactory.MIDNAME_ORDERQUERY, the model TDateAgent refs.
     */
    private static final String MODEL_NAME = "0";
    private static final String FIELD_RID = "rid";
    private static final String FIELD_TT = "tt";
    private static final String FIELD_STATE = "state";
    private static final String FIELD_TDATE = "tDate";
    private static final String FIELD_ID_LIST = "idList";
    private static final String FIELD_SESSION = "session";

    /**
     * Session values returned by getOrderNo.
     */
    public static final String TDATE_SESSION_NORMAL = "0";     //正常單
    public static final String TDATE_SESSION_AFTER = "1";      //盤後單

    private static final String DATEFMT = "yyyyMMdd";

    protected Integer mRowId; //row ID
    protected ProductType mTT;
    protected OrderType mState;
    protected Date mDate;
    protected String[] mIDList;
    protected String mSession;
    protected String mXqId;

    //Construct
    public TDateRecord() {
    }

    /**
     * Leaves the row id, id list and serial id unset.
     */
    public TDateRecord(final ProductType tt, final OrderType state, final Date date, final String session) {
        mTT = tt;
        mState = state;
        mDate = date;
        mSession = session;
    }


    public Integer getRowId() {
        return mRowId;
    }

    public static void setServiceSchema(SchemaSet schema) {
        serviceSchema = schema;
    }

    /**
     * Each field is read at the position found by name and then cast or parsed. An unknown tt code
     * falls back to ProductType.None. Any exception from a lookup, cast or date parse is logged,
     * and null is returned instead of a partial record.
     */
    public static TDateRecord fromRow(final IDataRow fields) {
        try {
            final TDateRecord record = new TDateRecord();
            record.mRowId = (Integer) fields.atPos(lookupFieldIndex(FIELD_RID));
            record.mTT = ProductType.fromCodeOrDefault(((Integer) fields.atPos(lookupFieldIndex(FIELD_TT))).intValue(), ProductType.None);
            record.mState = OrderType.fromValue((Integer) fields.atPos(lookupFieldIndex(FIELD_STATE)));
            record.mDate = DateUtil.parseDate((String) fields.atPos(lookupFieldIndex(FIELD_TDATE)), DATEFMT);
            record.mIDList = splitIdList((String) fields.atPos(lookupFieldIndex(FIELD_ID_LIST)));
            record.mSession = (String) fields.atPos(lookupFieldIndex(FIELD_SESSION));
            return record;
        } catch (Exception e) {
            logger.error("Internal error: TDate record parsing error:{}", e);
            return null;
        }
    }

    /**
     * Never returns null: a null or empty value gives an empty array. "A,B" gives ["A","B"], and
     * "A,,B" keeps the empty middle entry, since String.split drops only trailing empty strings.
     */
    private static String[] splitIdList(final String value) {
        String[] ids = new String[0];
        if (!DjHelper.isNullOrEmpty(value)) {
            try {
                ids = value.split(",");
                logger.debug("parseMulitData, value={}, result={}", value, ids.length);
            } catch (Exception ex) {
                logger.debug("parseMulitData, Exception, value={}, result={}, ex.msg={}", value, ids.length, ex.getMessage());
            }
        }

        return ids;
    }

    /**
     * indexOf gives -1 when the name is not in the schema's values. A null schema throws here, and
     * fromRow catches it.
     */
    private static int lookupFieldIndex(final String fieldName) {
        return serviceSchema.getByName(MODEL_NAME).getValues().indexOf(fieldName);
    }

    @Override
    public ProductType getAccountInfo() {
        return mTT;
    }

    @Override
    public OrderType getOrderType() {
        return mState;
    }

    @Override
    public Date getOrderDate() {
        return mDate;
    }

    /**
     * A fixed-size list backed by mIDList; for records from fromRow it is never null, and it is
     * empty when the row had no ids.
     */
    @Override
    public List<String> getDetails() {
        return Arrays.asList(mIDList);
    }

    @Override
    public String getOrderNo() {
        return mSession;
    }

    /**
     * The value is kept only for getSerialNo.
     */
    @Override
    public void setMessage(final String msg) {
        mXqId = msg;
    }

    @Override
    public String getSerialNo() {
        return mXqId;
    }
}
