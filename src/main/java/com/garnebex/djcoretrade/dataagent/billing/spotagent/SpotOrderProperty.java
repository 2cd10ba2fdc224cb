/*
 * Holds the configuration of one spot agent: the model id and name it registers under, the model
 * and config schemas, the display field id list and the row positions. setSchemas sets the schema
 * data together, and getSpotParamFids looks up field ids against the spot model name.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.f.d.schema.SchemaSet.ModelSchema;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.schema.ConfigIndexMap;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 現貨agent屬性檔
 */

public class SpotOrderProperty {
    private String MIDNAME_NONE = "";
    private int mSpotParamMid = 0;
    private String spotParamMidName = "";

    private int mFieldRangeStart = 0;
    private int mFieldRangeEnd = 0;

    private int[] mDisplayFIDList;
    private int[] mFidRowPosList;

    private ArrayList<String> mSpotAttrList = new ArrayList<>();

    private ConfigIndexMap mSchema = null;
    private ModelSchema mModelSchema = null;

    private SubSvcType mTSSubSvcType;
    private TextField mFields[];

    public SpotOrderProperty(){

    }

    /**
     * Stores the given references as passed, replacing any earlier schemas.
     */
    public void setSchemas(ModelSchema schema, ConfigIndexMap configSchema,
                           int[] displayFIDList, int[] fidRowPosList) {
        mModelSchema = schema;
        mSchema = configSchema;
        mDisplayFIDList = displayFIDList;
        mFidRowPosList = fidRowPosList;
    }

    public ConfigIndexMap getSchema()
    {
        return mSchema;
    }

    public ModelSchema getModelSchema()
    {
        return mModelSchema;
    }
    public int[] getFidRowPosList()
    {
        return mFidRowPosList;
    }

    public String getSpotParamMidName() {
        return spotParamMidName;
    }

    /**
     * Despite the parameter names, these set the spot model name and id that the agent constructor
     * reads.
     */
    public void setSpotParamMidName(String cancelParamMidName) {
        this.spotParamMidName = cancelParamMidName;
    }

    public int getSpotParamMid() {
        return mSpotParamMid;
    }

    public void setSpotParamMid(int cancelParamMid) {
        this.mSpotParamMid = cancelParamMid;
    }


    /**
     * Relies on setSpotParamMidName having been called first; the lookup runs against the helper
     * passed in, not against the schemas stored here.
     */
    public Vector<Integer> getSpotParamFids(TradeSchemaHelper schemaHelper) {

        return schemaHelper.getQuoteCodeSchema().getFidsContaining(spotParamMidName);
    }

}
