package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_KDJ;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDJConverter extends KDConverter {
    private final static Logger logger = LoggerFactory.getLogger(KDJConverter.class);

    public int INDEX_JVALUE = 3;

    /**
     * Counts as they stood before the latest KD pass; refreshed on every setConvertReady call.
     */
    protected int mLastConvertRTItemCountForKDJ = 0;
    protected int mLastConvertHistItemCountForKDJ = 0;

    @Override
    public boolean setConvertReady(){
        mLastConvertRTItemCountForKDJ = mLastConvertRTItemCount;
        mLastConvertHistItemCountForKDJ = mLastConvertHistItemCount;
        super.setConvertReady();

        // Stays false until J has been brought in line with the K and D just computed.
        mbIsConvertReady = false;
        if (true == mbKDFullConvert) {
            fullConvertJValue();
            mbIsConvertReady = true;
            return true;
        }

        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCountForKDJ) {
            // recalculate the full chart.
            fullConvertJValue();
            mbIsConvertReady = true;
            return true;
        }

        // recalculate RT hist-items part.
        if (false == mLastConvertRTExistInDB) {
            int startIndex = mKLineInfo.getRTUpdateStart();
            int endIndex = mKLineInfo.getRTUpdateEnd();
            if (-1 != startIndex && -1 != endIndex) {
                convertJValueHistItemsPart();
            }
        }

        mbIsConvertReady = true;
        return true;

    }

    /**
     * K and D must be the same length. For K 60 and D 55, 3k2d gives 180-110 = 70, and the other
     * form gives 165-120 = 45.
     */
    private boolean fullConvertJValue() {
        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        ArrayList<Double> arrayD = mLineMap.get(INDEX_DVALUE);
        ArrayList<Double> arrayJ = mLineMap.get(INDEX_JVALUE);
        if(null == arrayK || null == arrayD || arrayK.size() != arrayD.size()){
            logger.debug("fullConvertJValue: Invalid K or D array.");
            return false;
        }

        if(0 == arrayK.size() || 0 == arrayD.size()){
            logger.debug("fullConvertJValue:K or D size is 0, no need to do convert.");
            return true;
        }

        int size = arrayK.size();
        arrayJ.clear();
        boolean is3K = isJ3K2D();
        double jValue = 0;
        for (int i = 0; i < size; i++) {
            jValue = calcJValue(is3K, arrayK.get(i), arrayD.get(i));
            arrayJ.add(jValue);
        }

        return true;

    }

    private boolean convertJValueHistItemsPart(){
        int startIndex = mKLineInfo.getRTUpdateStart();
        int endIndex = mKLineInfo.getRTUpdateEnd();
        if(-1 == startIndex || -1 == endIndex) {
            return true;
        }

        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        ArrayList<Double> arrayD = mLineMap.get(INDEX_DVALUE);
        ArrayList<Double> arrayJ = mLineMap.get(INDEX_JVALUE);
        if(null == arrayJ || null == arrayK || null == arrayD || arrayK.size() != arrayD.size()){
            logger.debug("convertJValueHistItemsPart: Invalid K, D or J array.");
            return false;
        }

        if(0 == arrayK.size() || 0 == arrayD.size()){
            logger.debug("convertJValueHistItemsPart:K or D size is 0, no need to do convert.");
            return true;
        }

        // One 0.0 per newly added real-time item keeps J aligned with K and D, which the KD pass
        // already shifted the same way.
        int rtItemCount = mKLineInfo.getRTItemCount();
        int idxDist = rtItemCount - mLastConvertRTItemCountForKDJ;
        for(int i=0; i < idxDist; i++){
            arrayJ.add(0, 0.0);
        }

        boolean is3K = isJ3K2D();
        double jValue = 0;
        // Recomputed values are written at index i.
        for (int i = endIndex; i >= startIndex; i--) {
            jValue = calcJValue(is3K, arrayK.get(i), arrayD.get(i));
            arrayJ.set(i, jValue);
        }

        return true;

    }

    // Line 2 (J) is stored at map index 3 and line 3 (RSV) at map index 2.
    @Override
    public int getObjectCountAt(int index){
        if(null == mLineMap)
            return 0;

        // Line indices at or beyond the configured line count report 0, even if a list exists
        // under that key.
        if(index < 0 || index >= mParam.getLineCount())
            return 0;


        ArrayList<Double> array = null;
        if(1 >= index)
            array = mLineMap.get(index);
        else if(2 == index)
            array = mLineMap.get(3);
        else if(3 == index)
            array = mLineMap.get(2);

        if(null == array)
            return 0;

        return array.size();

    }

    @Override
    public double getValue(int index, int lineIndex){
        if(null == mLineMap)
            return ERROR_VALUE;

        if(lineIndex < 0 || lineIndex >= mParam.getLineCount())
            return ERROR_VALUE;

        ArrayList<Double> array = null;
        if(1 >= lineIndex)
            array = mLineMap.get(lineIndex);
        else if(2 == lineIndex)
            array = mLineMap.get(3);
        else if(3 == lineIndex)
            array = mLineMap.get(2);

        if(null == array)
            return ERROR_VALUE;

        // An out-of-range item index yields ERROR_VALUE instead of throwing.
        if(index < 0 || index >= array.size())
            return ERROR_VALUE;

        return array.get(index);        
    }

    @Override
    public void reset(){
        super.reset();
        mLastConvertRTItemCountForKDJ = 0;
        mLastConvertHistItemCountForKDJ = 0;
    }
    
    /**
     * Adds the J formula to the KD checks, so switching it takes the reset path in
     * setConvertReady.
     */
    @Override
    protected boolean isParamChanged(int type){
        if(null == mLastParam)
            return true;

        TAParam_KDJ param = (TAParam_KDJ)mParam;
        TAParam_KDJ lastParam = (TAParam_KDJ)mLastParam;

        if(param.mDay != lastParam.mDay
                || param.mRSVWeight != lastParam.mRSVWeight
                || param.mKWeight != lastParam.mKWeight
                || param.mJ != lastParam.mJ)
        {
            return true;
        }

        return false;

    }

    @Override
    protected int getDay(){
        TAParam_KDJ param = (TAParam_KDJ) mParam;
        return param.mDay;
    }

    @Override
    protected int getRSVWeight(){
        TAParam_KDJ param = (TAParam_KDJ) mParam;
        return param.mRSVWeight;
    }

    @Override
    protected int getKWeight(){
        TAParam_KDJ param = (TAParam_KDJ) mParam;
        return param.mKWeight;
    }

    private Double calcJValue(boolean is3K, Double kValue, Double dValue){
        Double jValue = 0.0;
        if(true == is3K){
            jValue =  (3 * kValue) - (dValue * 2);
        }else{
            jValue =  (3 * dValue) - (kValue * 2);
        }

        return jValue;
    }

    /**
     * Any mJ other than exactly 3k2d selects the 3D−2K form.
     */
    private boolean isJ3K2D(){
        TAParam_KDJ param = (TAParam_KDJ) mParam;
        return param.mJ.equals("3k2d") ? true : false;
    }

}
