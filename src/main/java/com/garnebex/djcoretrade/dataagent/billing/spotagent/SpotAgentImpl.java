/*
 * Concrete spot billing agent that turns data rows into AttributeItem attributes and
 * BillingSpotAgentRow rows, and decides whether a record matches a query. updateSchema must first
 * run for a property. It builds the schema triple, registers it with BillingSpotAgentRow under the
 * model alias and stores it on the property. createAttributes and parseSpotRow then read these
 * from the property. matchesQuery compares the record's stored query string and sort fields with
 * SpotOrderParams, using the shared mTradeSchema to find their positions.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcore.f.d.schema.SchemaSet.FieldList;
import com.garnebex.djcore.f.d.schema.SchemaSet.ModelSchema;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.BillingRow;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.schema.ConfigIndexMap;

import dj.util.StringUtil;
import dj.util.Triple;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotAgentImpl extends BillingSpotAgent {

	private static final Logger logger = LoggerFactory.getLogger(SpotAgentImpl.class);

	// ----------------------------
	// attribute 解析用參數
	// ----------------------------
	private static final String ATTR_LASTMODIFYTIME = "lastModifyTime";
	private static final String ATTR_QUERYPARAM = "queryParam";
	private static final String ATTR_SORTNAME = "sortName";
	private static final String ATTR_SORTDIRECTION = "sortDirection";
	private static final String ATTR_QUERY = "query";
	private static final String ATTR_FILTERKIND = "filterKind";

	/**
	 * Supplies the model schema and model name for this agent, and is passed to every row it
	 * creates.
	 */
	private SpotOrderProperty mProperty = null;

	public SpotAgentImpl(SpotOrderProperty property) {
		super();
		mProperty = property;
	}

	@Override
	public BillingAttr parseAttr(IDataRow row) {
		// Returns null for a null row or when reading any attribute throws.
		return createAttributes(row);
	}

	@Override
	protected BillingRow createRow(IDataRow row) {
		return createRow2(row);
	}

	@Override
	protected boolean acceptsQuery(BillingQueryParam queryParam, IDataRow record) {
		// The cast sits outside the try in matchesQuery, so a non-SpotOrderParams argument throws
		// ClassCastException to the caller.
		return matchesQuery((SpotOrderParams) queryParam, record);
	}

	public static void updateSchema(TradeSchemaHelper ts,SpotOrderProperty property) {
		
		Vector<Integer> schemaList = property.getSpotParamFids(ts);
		ConfigIndexMap schema = new ConfigIndexMap();

		Triple<ModelSchema, int[], int[]> triple = BillingSpotAgent.buildSchemaTriple(
				ts, schema, property.getSpotParamMidName(), schemaList);		
		// A null triple means the model was not found. The property is then left unchanged,
		// although mTradeSchema was already updated.
		if (triple != null) {
			BillingSpotAgentRow.initFieldMap(triple.get1().getValues(), schema, triple.get2(), triple.get3(),property.getSpotParamMidName());
			
			property.setSchemas(triple.get1(),schema,triple.get2(),triple.get3());
		}
		else{
			logger.warn("billing {} updateSchema result is null", property.getSpotParamMidName());
		}
	}

	/**
	 * The row class comes from the type arguments BillingSpotAgent gives BaseRowAgent (this class
	 * extends BillingSpotAgent raw); it needs a (SpotOrderProperty) constructor. When more than one
	 * argument matches, the last one is used.
	 */
	protected BillingSpotAgentRow createRow2(IDataRow row) {
		// Reads the declared superclass of BillingSpotAgent, not of this class, so the row type
		// always comes from BillingSpotAgent's own declaration.
		Type[] types = ((ParameterizedType) BillingSpotAgent.class.getGenericSuperclass()).getActualTypeArguments();
		BillingSpotAgentRow r = null;
		for (Type cI : types) {
			if (cI instanceof Class && BillingRow.class.isAssignableFrom((Class<?>) cI)) {
				try {
					r = (BillingSpotAgentRow) ((Class<?>) cI).getConstructor(SpotOrderProperty.class).newInstance(mProperty);
					// r is assigned before parsing, so if parseSpotRow throws, the partly parsed
					// row is still returned after the error is logged.
					r.parseSpotRow(row);
				} catch (InvocationTargetException e) {
					// This branch is taken when the constructor itself threw, and it logs that
					// underlying cause.
					logger.error("createRow exception: {}", e.getTargetException());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("createRow exception: {}", e);
				}
			}
		}
		// Returns null when no type argument produced a row.
		return r;
	}

	protected boolean matchesQuery(SpotOrderParams params, IDataRow record) {
		try {
			String modelName = mProperty.getSpotParamMidName();
			int nodeIdx;
			nodeIdx = mTradeSchema.getDataIndex(modelName, ATTR_QUERYPARAM);
			String qString = (String) record.atPos(nodeIdx);
			// A record with no stored query string skips the query comparison and is checked on
			// sort alone.
			if (qString != null) {
				// 產出query字串
				String query;
				// In Spot mode with no extra query the expected string is "kind=-1". In another
				// mode, an extra query "a=1" with mode X gives "a=1&mode=X", or just "mode=X" when
				// there is no extra query.
				if (params.getDataModeName().equals(BillingQueryParam.DataMode.Spot.getValue())) {// DataMode.Spot
					query = params.getExtra(ATTR_QUERY);
					if (DjHelper.isNullOrEmpty(query)) {
						query = "kind=-1";
					}
				} else {
					
					if (DjHelper.isNullOrEmpty(params.getExtra(ATTR_QUERY))) {
						query = String.format("mode=%s", params.getDataModeName());
					} else {
						query = String.format("%s&mode=%s", params.getExtra(ATTR_QUERY), params.getDataModeName());
					}
				}

				// Parts are compared by count and membership, ignoring order, so a stored
				// "mode=X&a=1" matches an expected "a=1&mode=X".
				Vector<String> queryParts = new Vector<String>(Arrays.asList(qString.split("&")));
				Vector<String> dataFlexParts = new Vector<String>(Arrays.asList(query.split("&")));

				if (queryParts.size() == dataFlexParts.size() && queryParts.containsAll(dataFlexParts)) {
				} else {
					return false;
				}
			}

			// --------比對排序條件
			String sortName = (String) record.atPos(mTradeSchema.getDataIndex(modelName,ATTR_SORTNAME ));
			// The sort name and direction are read from the model's own data positions for these
			// attribute names.
			String sortDirection = (String) record.atPos(mTradeSchema.getDataIndex(modelName,ATTR_SORTDIRECTION ));

			// If the record lacks a sort name or a direction, the sort check is skipped and the
			// record passes on sort.
			if (!DjHelper.isNullOrEmpty(sortName) && !DjHelper.isNullOrEmpty(sortDirection)) {
				int dirInt = StringUtil.fastParseInt(sortDirection);
				if (! matchesSort(params.getSortParam(), sortName, dirInt)) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("parsing attribute exception={}", e);
			return false;
		}
		return true;
	}

	private boolean matchesSort(SortOption dataFlexSort, String sortName, int sortDirection) {
		// matchesSort is only reached with a non-empty sortName, so params with mFID 0 always
		// reject the record here.
		if (dataFlexSort.mFID == 0) {
			return sortName.equals("");
		}
		// The record must carry both the model's code field name for the requested fid and the
		// direction's version code.
		return sortName.equals(mTradeSchema.getCodeFieldName(mProperty.getSpotParamMidName(),dataFlexSort.mFID)) && sortDirection == dataFlexSort.mDirection.getVersionCode();
	}

	public AttributeItem createAttributes(IDataRow row) {
		if (row == null) {
			return null;
		}
		try {
			AttributeItem attr = new AttributeItem();
			attr.clearAttributes();
			String name;

			// Uses the model schema's attribute fields, while BillingSpotAgentRow.parseSpotRow
			// reads the value fields.
			FieldList fs = mProperty.getModelSchema().getAttributes();

			for (int i = 0, count = fs.size(); i < count; i++) {
				name = fs.nameAt(i);

				// Each attribute's position in the row comes from indexOf on its name.
				attr.setAttribute(name, row.atPos(fs.indexOf(name)));
			}

			return attr;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("parsing attribute exception={}", e);
			return null;
		}
	}
}
