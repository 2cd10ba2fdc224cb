/*
 * Holds one contract row from the spot data feed as typed public fields read out of a generic data
 * row. Every instance shares one schema set kept in static fields, so setSchemas must run before
 * any row is parsed or its fields are built. parseSpotRow finds each field's position in that
 * schema by name and reads the value there. The other overrides answer the base row's lookups of
 * columns, FIDs and schema names from the same static tables.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.billing.SpotFieldRow;
import com.garnebex.djcoretrade.schema.FidIndexMap;

public class ContractInfo extends SpotFieldRow
{
    /**
     * Schema field names that parseSpotRow looks up in _schemaRow; a name missing from the schema
     * leaves that field unreadable.
     */
    protected static final String FIELD_NAME_RID                          = "rid";
    protected static final String FIELD_NAME_CONTRACT_NO                  = "contractNo";
    protected static final String FIELD_NAME_CONTRACT_NAME                = "contractNameDesc";
    protected static final String FIELD_NAME_CONTRACT_DETAIL              = "contractDetailDesc";
    protected static final String FIELD_NAME_CONTRACT_CANSIGN             = "canSign";
    protected static final String FIELD_NAME_VERSION             = "sVersion";
    protected static final String FIELD_NAME_STATUS             = "status";
    protected static final String FIELD_NAME_STATUSDESC           = "statusDesc";
    protected static final String FIELD_NAME_GROUP              = "group";
    protected static final String FIELD_NAME_QUALIFIED_STATUS                = "qualifiedStatus";
    protected static final String FIELD_NAME_QUALIFIED_APP_DESC                = "qualifiedApplicantDesc";

    /**
     * Static, so one call to setSchemas replaces the schema for every ContractInfo at once.
     */
    static SchemaSet.FieldList _schemaRow;
    static FidIndexMap _schema;
    static int[] _fidRowPosList; // position in FieldRow of each field
    /**
     * Its length sets how many display fields buildField creates.
     */
    static int[] _displayFIDList;

    public int mRid;
    public String mContractNo;
    public String mContractName;
    public String mContractDetail;
    public int mCanSign;
    public String mVersion;
    public String mStatus;
    public String mStatusDesc;
    public String mGroup;
    public String mQualifiedStatus;
    public String mQualifiedApplicantDesc;


    /**
     * Lets the base class parse first, then looks up every index by name again on each call and
     * casts the value at that position.
     */
    @Override
    public void parseSpotRow(IDataRow fields) throws Exception
    {
        super.parseSpotRow(fields);

        int idxRid =               _schemaRow.indexOf(FIELD_NAME_RID);
        int idxNo =                 _schemaRow.indexOf(FIELD_NAME_CONTRACT_NO);
        int idxName =               _schemaRow.indexOf(FIELD_NAME_CONTRACT_NAME);
        int idxDetail =             _schemaRow.indexOf(FIELD_NAME_CONTRACT_DETAIL);
        int idxCanSign =            _schemaRow.indexOf(FIELD_NAME_CONTRACT_CANSIGN);
        int idxVersion =            _schemaRow.indexOf(FIELD_NAME_VERSION);
        int idxStatus =             _schemaRow.indexOf(FIELD_NAME_STATUS);
        int idxStatusDesc =         _schemaRow.indexOf(FIELD_NAME_STATUSDESC);
        int idxGroup =              _schemaRow.indexOf(FIELD_NAME_GROUP);
        int idxQualifiedStatus =    _schemaRow.indexOf(FIELD_NAME_QUALIFIED_STATUS);
        int idxQualifiedAppDesc =   _schemaRow.indexOf(FIELD_NAME_QUALIFIED_APP_DESC);

        //Data
        mRid = (int) fields.atPos(idxRid);
        // Each text position must hold a String, or the cast throws ClassCastException and
        // parseSpotRow passes it on.
        mContractNo = (String) fields.atPos(idxNo);
        mContractName = (String) fields.atPos(idxName);
        mContractDetail = (String) fields.atPos(idxDetail);
        // Like rid, canSign must be stored as an Integer, because the cast unboxes it into an int.
        mCanSign = (int) fields.atPos(idxCanSign);
        mVersion = (String) fields.atPos(idxVersion);
        mStatus = (String) fields.atPos(idxStatus);
        mStatusDesc = (String) fields.atPos(idxStatusDesc);
        mGroup = (String) fields.atPos(idxGroup);
        mQualifiedStatus = (String) fields.atPos(idxQualifiedStatus);
        mQualifiedApplicantDesc = (String) fields.atPos(idxQualifiedAppDesc);
    }

    /**
     * Must run before any instance is parsed or built, since every other method reads these
     * statics.
     */
    public static void setSchemas(SchemaSet.FieldList schemaRow, FidIndexMap schema, int[] displayFIDList, int[] fidRowPosList)
    {
        _schemaRow = schemaRow;
        _schema = schema;
        _displayFIDList = displayFIDList;
        _fidRowPosList = fidRowPosList;
    }

    /**
     * Builds one empty TextField per display FID, so a list of four FIDs gives four blank fields
     * to fill later.
     */
    @Override
    protected TextField[] buildField()
    {
        TextField[] arrField = new TextField[_displayFIDList.length];
        for (int i = 0; i < arrField.length; i++)
        {
            arrField[i] = new TextField("");
        }
        return arrField;
    }

    /**
     * colIdx indexes _fidRowPosList directly, so it must lie between zero and the array length
     * minus one.
     */
    @Override
    protected int getFidRowPos(int colIdx)
    {
        return _fidRowPosList[colIdx];
    }

    @Override
    protected int getIndexOfFid(int fid)
    {
        return _schema.getIndexByFid(fid);
    }

    @Override
    protected int getIndexOfSchemaName(String schemaName)
    {
        return _schema.getIndexBySchema(schemaName);
    }

    /**
     * Leaves out mStatus and mQualifiedStatus, and prints mCanSign through %s.
     */
    @Override
    public String toString() {
        String msg = String.format(
                "%s,mRid=%d,mContractNo=%s,mContractName=%s,mContractDetail=%s," +
                        "mCanSign=%s,mVersion=%s,mStatusDesc=%s,mQualifiedApplicantDesc=%s,mGroup=%s",
                super.toString(),mRid,mContractNo,mContractName,mContractDetail,
                mCanSign,mVersion,mStatusDesc,mQualifiedApplicantDesc,mGroup);

        return msg;
    }
}
