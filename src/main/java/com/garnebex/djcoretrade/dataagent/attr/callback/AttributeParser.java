/*
 * Reads query attributes out of a trade data row and decides whether a stored row answers a given
 * query. Every field is found by name in the "0092" schema through mTradeSchema and read by
 * position with atPos. parseAttr copies the six values into a QueryAttributes. acceptsQuery casts
 * the query to SigningRequest and passes it to matchParam, which first compares the query
 * parameter strings and then calls matchSort for the sort field and direction. Exceptions inside
 * the parse or match bodies are logged and turned into null or false.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.schema.SchemaSet.FieldList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.billing.BaseRowAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

import dj.util.StringUtil;
import dj.util.Triple;

import java.util.Arrays;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AttributeParser extends BaseRowAgent {

    private static final Logger logger =
            LoggerFactory.getLogger(AttributeParser.class);

    private static final String ATTR_LASTMODIFYTIME = "lastModifyTime";
    private static final String ATTR_FILTERKIND = "filterKind";
    private static final String ATTR_SORTNAME = "sortName";
    private static final String ATTR_SORTDIRECTION = "sortDirection";
    private static final String ATTR_QUERY = "query";
    private static final String ATTR_QUERYPARAM = "queryParam";

    /**
     * Equals the number of attribute name constants declared above.
     */
    private static final int ATTR_MAX = 6;

    /**
     * Looks up a fixed field range of the "0092" schema into a new FidIndexMap. Only a non-null
     * result reaches ContractInfo.setSchemas, as a field list plus two int arrays; otherwise
     * nothing is set.
     */
    public static void loadFields(TradeSchemaHelper tradeSchema) {
        FidIndexMap fl = new FidIndexMap();

        Triple t =
                BaseRowAgent.queryRange(tradeSchema, fl, "0092", 42001, 42004);

        if (t != null)
            ContractInfo.setSchemas((FieldList) t.get1(), fl, (int[]) t.get2(), (int[]) t.get3());
    }


    public AttributeParser() {
    }

    @Override
    public BillingAttr parseAttr(IDataRow row) {

        return parseAttributes(row);
    }

    @Override
    protected boolean acceptsQuery(BillingQueryParam query, IDataRow row) {
        // The cast sits outside matchParam's try block, so a query that is not a SigningRequest
        // throws ClassCastException to the caller instead of returning false.
        return matchParam((SigningRequest) query, row);
    }

    protected boolean matchParam(SigningRequest qp, IDataRow row) {
        try {
            String param = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_QUERYPARAM));
            // A row with an empty or null queryParam skips the parameter comparison and is judged
            // on sort settings alone.
            if (!DjHelper.isNullOrEmpty(param)) {
                // A null or empty source name falls back to "kind=-1", so the row must then hold
                // exactly that one parameter.
                String queryParam = qp.getSourceName() == null ? null : String.format("%s", qp.getSourceName());
                if (DjHelper.isNullOrEmpty(queryParam))
                    queryParam = "kind=-1";

                Vector<String> aryQueryParam = new Vector<String>(Arrays.asList(queryParam.split("&")));
                Vector<String> aryRowParam = new Vector<String>(Arrays.asList(param.split("&")));
                // Splits both strings on "&" and ignores order: query "a=1&b=2" matches row
                // "b=2&a=1". Only the counts and containment are checked, so query "a=1&a=1" also
                // matches row "a=1&b=2" (two items each, and the row contains "a=1").
                if (aryQueryParam.size() != aryRowParam.size() || !aryRowParam.containsAll(aryQueryParam))
                    return false;
            }

            String sSortName = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_SORTNAME));
            String sSortDirection = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_SORTDIRECTION));

            if (!matchSort(qp.getSortParam(), sSortName, StringUtil.fastParseInt(sSortDirection)))
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parsing attribute exception={}", e);
            return false;
        }

        return true;
    }

    /**
     * An option FID of 0 means no sort, and only a row with an empty sort name matches. Otherwise
     * the row's name must equal the schema field name for that FID, and its direction must equal
     * the option's direction code.
     */
    private boolean matchSort(SortOption so, String sSortName, int sSortDirection) {
        if (so.mFID == 0) {
            if (sSortName.equals(""))
                return true;
            else
                return false;
        } else {
            if (sSortName.equals(mTradeSchema.getFieldName("0092", so.mFID))
                    && sSortDirection == so.mDirection.getVersionCode()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a null row, or when any lookup or cast fails. The query field is cast to
     * Integer; the other five are cast to String.
     */
    public QueryAttributes parseAttributes(IDataRow row) {
        if (row == null)
            return null;

        try {
            String lastModifyTime = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_LASTMODIFYTIME));
            String filterKind = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_FILTERKIND));
            String sortName = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_SORTNAME));
            String sortDirection = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_SORTDIRECTION));
            Integer query = (Integer) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_QUERY));
            String queryParam = (String) row.atPos(mTradeSchema.getDataIndex("0092", ATTR_QUERYPARAM));

            QueryAttributes attr = new QueryAttributes();
            attr.lastModifyTime = lastModifyTime;
            attr.filterKind = filterKind;
            attr.sortName = sortName;
            attr.sortDirection = sortDirection;
            attr.query = query;
            attr.queryParam = queryParam;

            return attr;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parsing attribute exception={}", e);
            return null;
        }
    }
}
