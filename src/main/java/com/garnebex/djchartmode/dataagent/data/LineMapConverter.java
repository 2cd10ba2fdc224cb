/*
 * Base for indicator converters that store each output line as a list of doubles in mLineMap,
 * keyed 0 to line count minus one and computed from a KLineDataAgent. setParam creates the map on
 * the first successful param set; reset empties and drops it so the next setParam builds it again.
 * isReady requires the agent, at least one item, a param and the map. getValue and
 * getObjectCountAt read lines by param index and return ERROR_VALUE or 0 when it is out of range.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineMapConverter extends DataConverter {
    private final static Logger logger = LoggerFactory.getLogger(LineMapConverter.class);
    protected KLineDataAgent mKLineInfo = null;

    protected HashMap<Integer, ArrayList> mLineMap = null;

    public void setKLineInfo(DataConverter kLineDataAgent) {
        // The argument must be a KLineDataAgent or the cast throws; null is stored as-is and makes
        // isReady fail.
        mKLineInfo = (KLineDataAgent) kLineDataAgent;
    }
    protected boolean isReady() {
        if (mKLineInfo == null) {
            logger.debug("TAConverter_Indicator:mKLineInfo is null");
            return false;
        }
        if (mKLineInfo.getObjectCount() == 0) {
            logger.debug("TAConverter_Indicator:mKLineInfo is empty.");
            return false;
        }
        if (mParam == null) {
            logger.debug("TAConverter_Indicator:no param.");
            return false;
        }
        if (null == mLineMap) {
            logger.debug("TAConverter_Indicator:mLineMap is null, need to set param to initial it.");
            return false;
        }
        return true;
    }

    protected boolean createLineMap() {
        mLineMap = new HashMap();

        // Sized from the param at creation time; later params keep the existing map, since
        // setParam only creates one when it is null.
        int lineCount = mParam.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            ArrayList<Double> arrayCoordinate = new ArrayList<Double>();
            mLineMap.put(i, arrayCoordinate);
        }

        return true;
    }

    protected boolean clearLineMap() {
        if (null == mLineMap)
            return true;
        // Relies on keys running 0 to size-1, as createLineMap builds them.
        int lineCount = mLineMap.size();

        for (int i = 0; i < lineCount; i++) {
            ArrayList<Double> arrayCoordinate = (ArrayList<Double>) mLineMap.get(i);
            arrayCoordinate.clear();
        }
        for (int i = 0; i < lineCount; i++) {
            mLineMap.remove(i);
        }

        mLineMap = null;
        return true;
    }

    @Override
    public boolean setParam(TAParam param) {
        boolean isSetSuccess = super.setParam(param);

        if (!isSetSuccess)
            return false;
        if (null == mLineMap)
            this.createLineMap();

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        clearLineMap();
    }

    @Override
    public int getObjectCountAt(int param) {
        if (this.mLineMap == null)
            return 0;
        if (param < 0 || param >= mParam.getLineCount())
            return 0;

        ArrayList<Double> tempArray = (ArrayList<Double>) this.mLineMap.get(param);
        if (tempArray == null) {
            return 0;
        } else {
            return tempArray.size();
        }
    }

    @Override
    public double getValue(int index, int param) {
        if (this.mLineMap == null)
            return ERROR_VALUE;
        if (param < 0 || param >= mParam.getLineCount())
            return ERROR_VALUE;

        ArrayList<Double> tempArray = (ArrayList<Double>) this.mLineMap.get(param);
        if (tempArray != null && index >= 0 && index < tempArray.size()) {
            return tempArray.get(index);
        } else {
            return ERROR_VALUE;
        }
    }


}
