/*
 * Decodes one holding-info data row into product type, symbol ID and trade ID. fromRow looks up
 * model schema "40" in the SchemaSet, finds each field's position by name in the schema's value
 * list, and reads the row at those positions.
 */
package com.garnebex.djcoretrade.dataagent.holdinginfo;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcoretrade.data.order.ProductType;

public class HoldingInfoRow {
    private static final String MODEL_NAME = "40";
    private static final String FIELD_TT = "tt";
    private static final String FIELD_XQID1 = "xqid1";
    private static final String FIELD_TRADEID = "tradeid1";

    public ProductType tt;
    public String symbolID;
    public String tradeID;

    private HoldingInfoRow(ProductType tt, String symbolID, String tradeID) {
        this.tt = tt;
        this.symbolID = symbolID;
        this.tradeID = tradeID;
    }

    public static HoldingInfoRow fromRow(IDataRow row, SchemaSet schemaSet) {
        SchemaSet.ModelSchema schema = schemaSet.getByName(MODEL_NAME);

        // A null row or a schema set without this model yields null rather than a partly filled
        // row.
        if (row == null || schema == null)
            return null;

        // The tt column holds an integer code that ProductType.fromCode converts.
        ProductType tt = ProductType.fromCode((int) row.atPos(schema.getValues().indexOf(FIELD_TT)));
        String symbolID = (String) row.atPos(schema.getValues().indexOf(FIELD_XQID1));
        String tradeID = (String) row.atPos(schema.getValues().indexOf(FIELD_TRADEID));
        return new HoldingInfoRow(tt, symbolID, tradeID);
    }
}
