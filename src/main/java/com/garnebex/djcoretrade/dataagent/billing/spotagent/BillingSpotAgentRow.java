/*
 * A parsed spot billing row. Besides the TextField array from SpotFieldRow, it keeps a
 * name-to-value map that parseSpotRow fills from the model schema's value fields, splitting
 * semicolon-separated strings into arrays. Callers read values back as raw objects, as TextFields,
 * or as BigDecimal sums through getFieldValue. The SpotOrderProperty passed in sets the field
 * layout: its fid row position list sizes the TextField array and maps each position. The static
 * maps are filled per alias by initFieldMap during SpotAgentImpl.updateSchema and are shared by
 * every row.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcore.f.d.schema.SchemaSet.FieldList;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.dataagent.billing.SpotFieldRow;
import com.garnebex.djcoretrade.schema.ConfigIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcoretrade.schema.FieldLookup;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingSpotAgentRow extends SpotFieldRow implements FieldLookup {
	private static final String MULTILINE_SPLITTER = ";";

	private static final Logger logger = LoggerFactory.getLogger(BillingSpotAgentRow.class);
	static ConfigIndexMap _schema;
	static FieldList _schemaRow;
	static HashMap<String, int[]> mDisplayFIDListMap = new HashMap<String, int[]>();
	static HashMap<String, int[]> mFidRowPosListMap = new HashMap<String, int[]>();

	public BillingSpotAgentRow(SpotOrderProperty property) {
		super(property);
	}

	/**
	 * The per-alias maps keep one entry per alias, and a repeated alias replaces that alias's
	 * arrays. _schemaRow and _schema hold only the values from the most recent call, whatever its
	 * alias.
	 */
	public static void initFieldMap(FieldList mSchemaRow, ConfigIndexMap schema, int[] display_fid_list, int[] fid_row_pos_list, String alias){
		_schemaRow = mSchemaRow;
		_schema = schema;
		mDisplayFIDListMap.put(alias, display_fid_list);
		mFidRowPosListMap.put(alias, fid_row_pos_list);
	}

	// ------------- custom start -------------------------

	protected HashMap<String, Object> mFieldList = new HashMap<String, Object>();

	public void clearFieldList(){
		mFieldList.clear();
	}
	
	public void setField(String fieldName, Object value){
		this.mFieldList.put(fieldName, value);
	}
	
	public Object getField(String fieldName){
		return this.mFieldList.get(fieldName);
	}

	/**
	 * Returns a TextField built from the stored value. The three boxed number types go through
	 * String.valueOf and strings are used as is. Any other non-null object, such as the String[]
	 * made for multi-value fields, becomes its simple class name, e.g. "String[]". A null value or
	 * an unknown name gives null.
	 */
	public Field makeFieldBySchemaName(String fieldName){
		Object value = getField(fieldName);
		Field field = null;
		if(value instanceof Integer || value instanceof Float || value instanceof Double){
			field = (Field)new TextField(String.valueOf(value));
		}else if (value instanceof String) {
			field = (Field) new TextField((String) value);
		} else if (value != null) {
			field = (Field) new TextField(value.getClass().getSimpleName());
		}
		return field;
	}
	
	/**
	 * 將GETFIELD所拿到的值，強制轉換為BigDecimal並返回
	 * @param fieldName 欄位名稱
	 * @return 欄位數值，無法解析時為0
	 */
	public BigDecimal getFieldValue(String fieldName){
		Object value = getField(fieldName);
		BigDecimal ret = new BigDecimal("0");
		if (value != null) {
			if (value instanceof Integer || value instanceof Float || value instanceof Double) {
				// Going through String.valueOf keeps the printed decimal form, so a Double 0.1
				// becomes 0.1 rather than the long binary expansion that new BigDecimal(double)
				// would give.
				ret = new BigDecimal(String.valueOf(value));
			}else if (value instanceof String) {
				try {
					// The US-symbol pattern accepts comma grouping, so "1,234.50" parses to
					// 1234.5. parse reads a leading number and ignores any trailing text. On
					// failure ret stays 0 and only a warning is logged.
					DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
					ret = new BigDecimal(decimalFormat.parse((String) value).toString());
				} catch (Exception e) {
					logger.warn("field \"{}\" value parse warning, {}", fieldName, e.getMessage());
				}
			} else if (value instanceof String[]) {// 欄位值有半形的;才會有此情況
				try {
					String[] valueArray = (String[]) value;
					String valueString;
					for (int i = 0, size = valueArray.length; i <size; i++) {
						valueString = valueArray[i];
						if (!valueString.equals("-")) {
							DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
							BigDecimal tmpBigDecimal = new BigDecimal(decimalFormat.parse(valueString).toString());
							ret = ret.add(tmpBigDecimal);
						}
					}
				} catch (Exception e) {
					logger.warn("field \"{}\" value parse warning, {}", fieldName, e.getMessage());
				}
			}
		}
		return ret;
	}

	public TextField[] getTextFields() {
		// The inherited array itself is returned, so changes made through it affect this row.
		return super.mFields;
	}

	/**
	 * 重寫了父類的方法。
	 * 將資料列解析成為一堆Fields，並依欄位名稱存入mFieldList
	 * 
	 * @param row
	 *            透過一組data model欄位的schema資訊，進行field解析與儲存
	 * @throws Exception
	 */
	@Override
	public void parseSpotRow(IDataRow row) throws Exception {
		// The parent parse runs first. The map is then cleared so that values from a previously
		// parsed row do not carry over.
		super.parseSpotRow(row);
		clearFieldList();

		String name;
		for (int i = 0, count = mProperty.getModelSchema().getValues().size(); i < count; i++) {
			name = mProperty.getModelSchema().getValues().nameAt(i);
			// The row position comes from indexOf on the name, not from the loop counter i.
			Object obj = row.atPos(mProperty.getModelSchema().getValues().indexOf(name));

			// 在這邊把資料字串依據分號解析為array
			if (obj instanceof String) {
				// Only a split into two or more parts replaces the string. "5;6" becomes
				// {"5","6"}, while "5;" splits to {"5"} and so stays the original string "5;".
				String[] valueArray = parseMultiValue((String) obj);
				if (valueArray.length > 1)
					obj = valueArray;
			}
			mFieldList.put(name, obj);
		}
	}
	
	public void setProperty(SpotOrderProperty property){
		// Later buildField, getFidRowPos and index lookups use the new property's lists and
		// schema.
		this.mProperty = property;
	}

	// ------------- custom end ----------------------------

	// ------------- required override methods start -------

	@Override
	protected TextField[] buildField() {
		// Creates one empty TextField per fid row position, so the array length follows the
		// property's fid list.
		int sz = mProperty.getFidRowPosList().length;
		TextField[] tfs = new TextField[sz];

		for (int i = 0; i < sz; i++) {
			tfs[i] = new TextField("");
		}
		return tfs;
	}

	@Override
	protected int getFidRowPos(int i) {
		// i must be below the length of the fid row position list, or an
		// ArrayIndexOutOfBoundsException is thrown.
		return mProperty.getFidRowPosList()[i];
	}

	@Override
	protected int getIndexOfFid(int fid) {
		return mProperty.getSchema().getIndexByFid(fid);
	}

	@Override
	protected int getIndexOfSchemaName(String schemaName) {
		return mProperty.getSchema().getIndexBySchema(schemaName);
	}

	// ------------- required override methods end ---------

	public FieldIndexMap getSchema() {
		return mProperty.getSchema();
	}

	@Override
	public String getSectionText() {
		return "";
	}

	@Override
	public String toString() {
		return "";
	}

	// 將欄位值依分號拆成 String Array
	private String[] parseMultiValue(String valueString) {
		// String.split drops trailing empty strings, so "a;;" gives {"a"} and "" gives {""}.
		return valueString.split(MULTILINE_SPLITTER);
	}
}
