/*
 * Billing row that copies a spot data row into a fixed array of text fields built by the subclass,
 * so the source row need not be kept. Subclasses map field positions to row columns, field ids to
 * array indexes, and schema names to indexes. The getters use these maps to find a field. A field
 * holding semicolon-separated values can be split and read one value at a time.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderProperty;

/**
 * 詢號Row,不保留原始SpotRow
 */
public abstract class SpotFieldRow extends BillingRow {

    protected TextField[] mFields;

    protected SpotOrderProperty mProperty = null;

    protected abstract int getFidRowPos(int col);

    protected abstract int getIndexOfFid(int fid);

    protected abstract int getIndexOfSchemaName(String schemaName);

    protected abstract TextField[] buildField();

    public SpotFieldRow() {
        // buildField is called from the constructor, so a subclass override runs before the
        // subclass's own fields are set.
        mFields = buildField();
    }

    public SpotFieldRow(SpotOrderProperty pProperty) {
        mProperty = pProperty;
        mFields = buildField();
    }

    /**
     * 依spotRow,id parsing成field陣列
     * 後續強制轉換成各種field可自行另外使用
     */
    @Override
    public void parseSpotRow(IDataRow model) throws Exception {
        // Each field reads the column that getFidRowPos gives for its position; a null row throws.
        if (model != null) {
            for (int i = 0; i < mFields.length; i++) {
                mFields[i].updateSpotData(model, getFidRowPos(i));
            }
        } else {
            throw new Exception("column count incorrect");
        }
    }

    public Field getFieldByIndex(int nIndex) {
        return mFields[nIndex];
    }

    public Field getFieldByFID(int nFId) {
        // Returns null when the subclass maps the id outside the array, such as -1 for an unknown
        // id.
        int nIndex = getIndexOfFid(nFId);
        return (nIndex < 0 || nIndex >= mFields.length) ? null : mFields[nIndex];
    }

    /**
     * 依fid取field,
     * 若多欄位則回傳index中的值,
     * 若單欄位則回傳TextField
     *
     * @param nFId  欄位索引
     * @param index 查詢索引
     * @return field 查詢後回傳
     */
    public Field getFieldAtIdxByFID(int nFId, int index) {
        int nIndex = getIndexOfFid(nFId);
        if (nIndex < 0 || nIndex >= mFields.length) {
            return null;
        }
        // For the value "a;b;c" and index 1, returns a new field holding "b". A single value, or
        // an index past the end, returns a copy of the whole field.
        String[] value = parseMultiRowValue(nFId);
        if (value.length > 1 && index < value.length) {
            return new TextField(value[index]);
        } else {
            return new TextField(mFields[nIndex]);
        }
    }

    public Field getFieldBySchemaName(String pName) {
        int nIndex = getIndexOfSchemaName(pName);
        return nIndex < 0 ? null : mFields[nIndex];
    }

    /**
     * 分隔特殊欄位
     * 依fid取field,
     * 若多欄位回傳split(";")的value,
     * 若單欄位回傳單元素陣列String[0] = value
     *
     * @param nFId 欄位索引
     * @return 若多欄位回傳split(";")的value
     */
    public String[] parseMultiRowValue(int nFId) {
        String fieldValue = getFieldByFID(nFId).value;
        if (DjHelper.isNullOrEmpty(fieldValue)) {
            return new String[]{""};
        } else {
            // String.split drops trailing empty strings, so "a;b;" gives two values.
            return fieldValue.split(";");
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (TextField field : mFields) {
            sb.append("field = " + field + ", ");
        }
        return sb.toString();
    }
}
