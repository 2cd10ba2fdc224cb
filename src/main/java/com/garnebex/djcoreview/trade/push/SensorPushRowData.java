/*
 * Row model for a pushed sensor record that exposes eleven typed fields by numeric field ID
 * through getField. The constructor fills mFieldMap from each FID in rowFIDList to its position,
 * and getField uses that position to index mFieldArray. A shared static instance is the one object
 * for which isEnabled returns true.
 */
package com.garnebex.djcoreview.trade.push;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.base.TradeDataSource;

public class SensorPushRowData extends TradeDataSource {
    public static final String SENSOR_ID = "Sensorid";
    public static final String SENSOR_NAME = "SensorName";
    public static final String SENSOR_BS_TYPE = "SensorBSType";
    public static final String MSG_ID = "Msgid";
    public static final String SYMBOL_ID = "SymbolID";
    public static final String SYMBOL_NAME = "SymbolName";
    public static final String SENSOR_TIME = "SensorTime";
    public static final String SENSOR_PRICE = "SensorPrice.Value";
    public static final String SENSOR_RATIO = "SensorRatio.Value";
    public static final String SENSOR_READ_FLAG = "SensorReadFlag";
    public static final String SENSOR_SOURCE = "SensorSource";
    public static final String RID = "rid";

    public TextField sensorId = new TextField();
    public MultipleLineTextField sensorName = new MultipleLineTextField();
    public TextField bsType = new TextField();
    public TextField msgId = new TextField();
    public TextField symbolId = new TextField();
    public TextField symbolName = new TextField();
    public TextField time = new TextField();
    public PriceField price = new PriceField();
    public PriceChangeField ratio = new PriceChangeField();
    public TextField isRead = new TextField();
    public TextField source = new TextField();
    public int rid;
    /**
     * Index order must match rowFIDList position by position, for example FID 41807 sits at index
     * 7 and resolves to price. The fields above are initialized first because they are declared
     * before this array.
     */
    private Field mFieldArray[] = {sensorId, sensorName, bsType, msgId, symbolId, symbolName,
            time, price, ratio, isRead, source};

    // FIDs, in the same order as mFieldArray
    static final int rowFIDList[] = {41800, 41801, 41802, 41803, 41804, 41805,
            41806, 41807, 41808, 41809, 41810};

    private java.util.HashMap<Integer, Integer> mFieldMap = new java.util.HashMap<Integer, Integer>();
    /**
     * rowFIDList is declared before this static instance, so it is already set when this
     * constructor runs during class initialization; reordering them would make the loop read a
     * null array.
     */
    protected static SensorPushRowData Empty_PushSymbolRowData = new SensorPushRowData();

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Field getField(int fid) {
        // An FID absent from rowFIDList returns null here instead of failing when unboxing a
        // missing index.
        if (mFieldMap.get(fid) == null) {
            return null;
        }
        return mFieldArray[mFieldMap.get(fid).intValue()];
    }

    @Override
    public boolean isEnabled() {
        // Only the shared static instance compares equal, so every other instance reports false.
        return this == Empty_PushSymbolRowData;
    }

    public SensorPushRowData() {
        // Each FID maps to its array position; rid has no FID and cannot be reached through
        // getField.
        for (int i = 0; i < rowFIDList.length; i++) {
            mFieldMap.put(Integer.valueOf(rowFIDList[i]), Integer.valueOf(i));
        }
    }
}
