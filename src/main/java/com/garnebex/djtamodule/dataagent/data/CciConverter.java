/*
 * Turns K-line items into CCI lines, one for each day count N in the TAParam_CCI parameter. Each
 * item's typical price (high+low+close)/3 is kept in mArrayTP, in the same order as the objects.
 * For each line, sliding N-wide averages of it give a moving average, the signed and absolute
 * difference of each TP from its own window average, and a second N-wide average of the absolute
 * differences (MD). CCI is the signed difference divided by (0.015 × MD). markConvertReady chooses
 * between a full rebuild, appending newly added history items, patching a real-time index range in
 * place, and rebuilding single lines whose N changed, and it records counts, a parameter copy and
 * the changed index range for the next call. The intermediate lists persist between calls so that
 * incremental passes can extend or patch them.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_CCI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 類別：轉換器-商品指標(波段操作線)<br>
 * 功能：轉成商品指標<br>
 */
public class CciConverter extends ConverterBase
{
    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////
    private final static Logger logger = LoggerFactory.getLogger(CciConverter.class);

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////
    /*
     公式 CCI (Commodity Channel Index)：
     CCI = (TP - SMA(TP,N)) / (.015 x MD)       註：MD = 最近N日 TP 與 SMA 差值的絕對值，再取平均數
     TP = .........................[今日最高價+今日最低價+今日收盤價] / 3
     SMA(TP,N) ...... 最近N日“今日 TP”的簡單移動平均線
     */

    /**
     * 計算商品指標用的陣例(TP)
     */
    protected ArrayList<Double> mArrayTP = new ArrayList<Double>();

    /**
     * 商品指標資料:<br>
     * HashMap
     *      - 在陣例<br>
     *          - Key    = 行索引(0~(N-1))<br>
     *          - Value = 對應N的商品指標資料<br>
     *             - HashMap(資料明細), Key為指標索引,可使用'INDEX_XX'作為索引,Value為資料陣列(ArrayList)<br>
     */
    protected HashMap[] mCCI_Info_Map = null;

    //--- 資料陣列索引參數
    protected int INDEX_MA = 0;             // Moving Average 均值
    /**
     * Index k in the MA and both difference lists belongs to the window that starts at TP index k,
     * so the three lists share positions. These constants are also the map keys, autoboxed to
     * Integer in both put and get.
     */
    protected int INDEX_TPMA_DIFF = 1;      // TP與MA的差值(範圍正負)
    protected int INDEX_TPMA_DIFF_ABS = 2;  // TP與MA差值的絕對值
    /**
     * MD index k averages TPMA_DIFF_ABS over k..k+N-1. With T typical prices the MA list holds
     * T-N+1 values and the MD and CCI lists hold T-2N+2, which is N-1 fewer.
     */
    protected int INDEX_MD = 3;             // 移動平均差異均值(TPMA均值)

    /**
     * CCI 公式中與 MD 相乘的係數。
     */
    protected double mdCoefficient = 0.015;

    //--- 日參數上下限
    protected int LIMIT_DAY_MAX = 90;
    /**
     * A day count outside 2..90 inclusive makes fullConvert, convertLine, convertHistPart and
     * convertRTPart log it and return false.
     */
    protected int LIMIT_DAY_MIN = 2;

    //////////////////////////////////////////////////////////////////////
    // Methods / Override
    //////////////////////////////////////////////////////////////////////
    /**
     * 啟動資料轉換
     *
     * @return 回傳是否啟動資料轉換成功
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean markConvertReady()
    {
        //---檢查條件
        if (!isInputValid())
            return false;

        // The map is built only while it is null, which is its state both at construction and
        // after clear3. It has to exist before any convert step reads mCCI_Info_Map.
        initCCIInfoMap();

        //---執行父類
        super.markConvertReady();

        ////////////////////////////////////////////////////
        //找出改變位置與資料填補
        //  1. 沒資料，全部填
        //  2. 即時價更新覆蓋且 有盤後單位 ，全填
        //  3. 即時價更新覆蓋且 沒盤後單位 ，歷史+即時
        //  4. Param改變的Line
        ////////////////////////////////////////////////////

        //--- 沒資料的填表
        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
            || (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))
        {
            // A full rebuild runs when nothing has been converted yet or when real-time data has
            // just become stored in the DB. convertFull records the counts, the parameter copy and
            // the update range itself, so the method returns here and skips the bookkeeping below.
            convertFull();
            return true;
        }

        //--- 歷史資料部分區段增量更新
        int nNewHistItemCount = mKLineInfo.getHistItems().size();
        // A larger history count than last time means new items at the end of the object list,
        // which convertHistPart appends to without touching stored values.
        if (nNewHistItemCount > mLastConvertHistItemCount)
        {
            convertHistPart();
            // The count is updated only after convertHistPart, because that method reads the
            // previous count to find where the new items start.
            mLastConvertHistItemCount = nNewHistItemCount;
        }

        //--- 即時資料部分區段覆蓋更新
        if (!mLastConvertRTExistInDB)
        {
            // The in-place real-time patch runs only while the last full conversion saw no
            // real-time data in the DB. A value of -1 at either end means no real-time range
            // changed.
            int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
            int nRTUpdateEnd   = mKLineInfo.getRTUpdateEnd();
            if (-1 != nRTUpdateStart && -1 != nRTUpdateEnd)
            {
                convertRTPart();
                // The real-time size is recorded so that the next convertRTPart can tell how many
                // real-time items were added in front.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //--- 額為的Line，要重算
        boolean bIsParamChanged = false;
        // Once any full conversion has run, mLastParam is set, so this loop compares each line's
        // current day count with the one used last time.
        if (null != mLastParam)
        {
            int nLineCount = mParam.getLineCount();
            for (int i = 0; i< nLineCount; i++)
            {
                if (true == isParamChanged(i))
                {
                    // A changed line is rebuilt whole from mArrayTP. convertHistPart and
                    // convertRTPart skip such lines, so this is the only pass that updates them.
                    convertLine(i);
                    bIsParamChanged = true;
                }
            }
        }

        ////////////////////////////////////////////////////
        //轉換完成，結束
        ////////////////////////////////////////////////////
        mLastParam = mParam.copy();

        //---保存更新資訊(歷史、即時)
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        // The copy of mParam made just above becomes the baseline that isParamChanged compares
        // against on the next call.
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        // A rebuilt line changes every index, so the reported history range widens to all objects
        // 0..size-1 and the real-time range is marked empty with -1, the same form convertFull
        // reports.
        if (bIsParamChanged)
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End   = -1;
        }

        //---啟動資料轉換成功
        mbIsConvertReady = true;

        return true;
    }

    /**
     * 轉換全部(歷史+即時)，並註記轉換紀錄資訊
     */
    private void convertFull()
    {
        //---轉換全部(歷史+即時)
        fullConvert();

        //--- 註記紀錄資訊
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        // When real-time items are stored in the DB, the real-time count is recorded as 0 instead
        // of the list size.
        if (true == bRTExistInDB)
        {
            mLastConvertRTItemCount = 0;
        }

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        // Recording the DB flag as true stops markConvertReady's DB check from forcing another
        // full rebuild, and it also turns off the in-place real-time path there.
        mLastConvertRTExistInDB = bRTExistInDB;
        mLastParam = mParam.copy();

        //---保存更新資訊(歷史、即時)
        mHistUpdateIndex_Start = 0;
        // A full conversion reports every object index as changed in the history range and reports
        // no separate real-time range.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End   = -1;
    }

    /**
     * 轉換全部(歷史+即時)
     *
     * @return 回傳是否執行成功
     */
    private boolean fullConvert()
    {
        //param協定參考
        //  1. TAParam_CCI

        TAParam_CCI param = (TAParam_CCI)mParam;

        //取得K線資訊
        int nObjCount = mKLineInfo.getObjectCount();

        //1. prepare TP array
        mArrayTP.clear();

        // prepareTPArray appends when its end index is the last object, so after the clear this
        // fills mArrayTP with one TP per object in object order. With no objects the end index is
        // -1, the range is rejected, and the method returns before any line is touched.
        if (false == prepareTPArray(0, nObjCount - 1))
            return false;

        //2. calculate CCI values and convert it to Line(ArrayList)
        int nLineCount = param.getLineCount();

        // Each line reads the same mArrayTP but has its own N and its own four lists in
        // mCCI_Info_Map[i], and it writes its output to mLineMap under key i.
        for (int i = 0; i < nLineCount; i++)
        {
            //取得日參數
            int nMAFreq = param.mDays[i];

            // An out-of-range N stops the whole pass, and later lines keep whatever they held.
            // Earlier lines in this loop are already rebuilt.
            if (LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
            {
                //debug message
                logger.debug("fullConvert, param error : maFreq = {}", nMAFreq);
                return false;
            }
            // With fewer objects than N no window fits, and this line's lists are left unchanged,
            // unlike convertLine, which empties them.
            if (nObjCount < nMAFreq)
                continue;

            //取得指標資料陣列
            ArrayList<Double> arrayInfo_MA = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MA);
            ArrayList<Double> arrayInfo_TPMA_DIFF = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF);
            ArrayList<Double> arrayInfo_TPMA_DIFF_ABS = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF_ABS);
            // The lists are cleared because the loop below inserts every value at the front.
            arrayInfo_MA.clear();
            arrayInfo_TPMA_DIFF.clear();
            arrayInfo_TPMA_DIFF_ABS.clear();

            //---計算商品指標資料
            //  nStart^        nEnd^          arraySrc
            //      |days|days|days|..........|
            //          |days|days|..........|
            //              |days|..........|
            //                        ......
            //                                |days|
            int nStart = mArrayTP.size() - nMAFreq;
            // k runs from the last full window down to 0 and each value is inserted at index 0, so
            // MA[k] ends up at index k. Example: 5 TP values with N=3 give k=2,1,0, and MA[0]
            // averages TP[0..2].
            for (int k = nStart; k >= 0; k--)
            {
                //MA
                Double maValue = calculateAverage(nMAFreq, mArrayTP, k);
                arrayInfo_MA.add(0, maValue);
                //TP與MA的差值
                Double diff_MATP_value = mArrayTP.get(k) - maValue;
                // This is the signed difference of TP[k], the first entry of window k, from that
                // window's average. CCI keeps the sign, and MD uses the absolute value stored
                // next.
                arrayInfo_TPMA_DIFF.add(0, diff_MATP_value);
                //TP與MA的差值的絕對值
                Double diff_abs_MATP_value = Math.abs(diff_MATP_value);
                arrayInfo_TPMA_DIFF_ABS.add(0, diff_abs_MATP_value);
            }

            //---計算移動平均的差異平均數(MD)
            ArrayList<Double> arrayInfo_MD = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MD);
            arrayInfo_MD.clear();

            // MD windows run over the absolute differences. With 5 TP values and N=3 the three
            // differences allow a single MD at k=0. With 4 TP values there are only two
            // differences, the loop does not run, and the CCI line stays empty.
            nStart = arrayInfo_TPMA_DIFF_ABS.size() - nMAFreq;
            for (int k = nStart; k >= 0; k--)
            {
                // MD[k] is the mean of the absolute differences of windows k..k+N-1.
                Double mdValue = calculateAverage(nMAFreq, arrayInfo_TPMA_DIFF_ABS, k);
                arrayInfo_MD.add(0, mdValue);
            }

            //---計算商品指標(CCI)
            ArrayList<Double> lineOut = (ArrayList<Double>)mLineMap.get(i);
            lineOut.clear();

            // CCI is written only where an MD exists, so CCI[k] pairs TPMA_DIFF[k] with MD[k] and
            // the line is as long as the MD list.
            nStart = arrayInfo_MD.size() - 1;
            for (int k = nStart; k >= 0; k--)
            {
                Double cciValue = 0.0;
                Double MD = arrayInfo_MD.get(k);
                // A zero MD, meaning all N absolute differences are zero as with a flat price,
                // would divide by zero, so 0.0 is written instead. Example: a difference of 3 with
                // MD 2 gives 3 / 0.03 = 100.
                if (0.0 != MD)
                    cciValue = arrayInfo_TPMA_DIFF.get(k) / (mdCoefficient * MD);
                lineOut.add(0, cciValue);
            }
        }

        return true;
    }

    /**
     * 轉換指定參數線
     *
     * @param index 指定參數線索引
     *
     * @return 回傳是否執行成功
     */
    private boolean convertLine(int index)
    {
        // Only this line is rebuilt, from the TP values already in mArrayTP, which is not
        // refreshed here. In markConvertReady it runs after the history and real-time passes have
        // brought mArrayTP up to date.
        TAParam_CCI param = (TAParam_CCI)mParam;

        //取得K線資訊
        int nObjCount = mKLineInfo.getObjectCount();

        //取得日參數
        int nMAFreq = param.mDays[index];
        if (LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
        {
            //debug message
            logger.debug("fullConvert, param error : maFreq = {}", nMAFreq);
            return false;
        }
        // Too few items for one window is not an error; the line and its lists are emptied.
        if (nObjCount < nMAFreq)
        {
            // The keys INDEX_MA..INDEX_MD are 0..3, so this empties all four intermediate lists.
            for (int jj = INDEX_MA; jj <= INDEX_MD; jj++)
                ((ArrayList<Double>)mCCI_Info_Map[index].get(jj)).clear();
            mLineMap.get(index).clear();
            return true;
        }

        //取得指標資料陣列
        ArrayList<Double> arrayInfo_MA = (ArrayList<Double>)mCCI_Info_Map[index].get(INDEX_MA);
        ArrayList<Double> arrayInfo_TPMA_DIFF = (ArrayList<Double>)mCCI_Info_Map[index].get(INDEX_TPMA_DIFF);
        ArrayList<Double> arrayInfo_TPMA_DIFF_ABS = (ArrayList<Double>)mCCI_Info_Map[index].get(INDEX_TPMA_DIFF_ABS);
        arrayInfo_MA.clear();
        arrayInfo_TPMA_DIFF.clear();
        arrayInfo_TPMA_DIFF_ABS.clear();

        ////////////////////////////////////////////////////
        //計算商品指標資料
        ////////////////////////////////////////////////////
        //  nStart^        nEnd^          arraySrc
        //      |days|days|days|..........|
        //          |days|days|..........|
        //              |days|..........|
        //                        ......
        //                                |days|
        int nStart = mArrayTP.size() - nMAFreq;
        // This uses the same front insertion as fullConvert, so index k in each list is the window
        // starting at TP index k.
        for (int k = nStart; k >= 0; k--)
        {
            //MA
            Double maValue = calculateAverage(nMAFreq, mArrayTP, k);
            arrayInfo_MA.add(0, maValue);
            //TP與MA的差值
            Double diff_MATP_value = mArrayTP.get(k) - maValue;
            arrayInfo_TPMA_DIFF.add(0, diff_MATP_value);
            //TP與MA的差值的絕對值
            Double diff_abs_MATP_value = Math.abs(diff_MATP_value);
            arrayInfo_TPMA_DIFF_ABS.add(0, diff_abs_MATP_value);
        }

        ////////////////////////////////////////////////////
        //計算移動平均的差異平均數(MD)
        ////////////////////////////////////////////////////
        ArrayList<Double> arrayInfo_MD = (ArrayList<Double>)mCCI_Info_Map[index].get(INDEX_MD);
        arrayInfo_MD.clear();

        // If there are too few differences for one MD window, nothing is added and the CCI line
        // below stays empty.
        nStart = arrayInfo_TPMA_DIFF_ABS.size() - nMAFreq;
        for (int k = nStart; k >= 0; k--)
        {
            Double mdValue = calculateAverage(nMAFreq, arrayInfo_TPMA_DIFF_ABS, k);
            arrayInfo_MD.add(0, mdValue);
        }

        ////////////////////////////////////////////////////
        //計算商品指標(CCI)
        ////////////////////////////////////////////////////
        ArrayList<Double> lineOut = (ArrayList<Double>)mLineMap.get(index);
        lineOut.clear();

        // A zero MD again gives 0.0 instead of a division by zero.
        nStart = arrayInfo_MD.size() - 1;
        for (int k = nStart; k >= 0; k--)
        {
            Double cciValue = 0.0;
            Double MD = arrayInfo_MD.get(k);
            if (0.0 != MD)
                cciValue = arrayInfo_TPMA_DIFF.get(k) / (mdCoefficient * MD);
            lineOut.add(0, cciValue);
        }

        return true;
    }

    /**
     * 轉換歷史資料變動部份
     *
     * @return 回傳是否執行成功
     */
    private boolean convertHistPart()
    {
        //param協定參考
        //  1. TAParam_CCI

        TAParam_CCI param = (TAParam_CCI)mParam;

        //取得K線資訊
        int nObjCount = mKLineInfo.getObjectCount();

        //1. 補上新增歷史資料的 TP
        if (false == prepareTPArray(mKLineInfo.getRTItemCount() + mLastConvertHistItemCount, nObjCount - 1))
            return false;

        //2. calculate CCI values and convert it to Line(ArrayList)
        int nLineCount = param.getLineCount();

        // The TP values for the new items were appended just above, starting at the real-time
        // count plus the previously converted history count and ending at the last object.
        for (int i = 0; i < nLineCount; i++)
        {
            //略過參數有變動的線段，之後會整條重算
            if (true == isParamChanged(i))
                continue;

            //取得日參數
            int nMAFreq = param.mDays[i];

            if (LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
            {
                //debug message
                logger.debug("convertRTItemsPart, param error : maFreq = {}", nMAFreq);
                return false;
            }
            // A line that was too short earlier has an MA length of 0, so once it gets enough
            // items the loops below build it whole from index 0.
            if (nObjCount < nMAFreq)
                continue;

            //取得指標資料陣列
            ArrayList<Double> arrayInfo_MA = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MA);
            ArrayList<Double> arrayInfo_TPMA_DIFF = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF);
            ArrayList<Double> arrayInfo_TPMA_DIFF_ABS = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF_ABS);

            ////////////////////////////////////////////////////
            // 更新差異部分
            ////////////////////////////////////////////////////

            //上一次計算Index位置
            int nLastIndex = arrayInfo_MA.size();

            //---開始計算差異部份
            int nStart = mArrayTP.size() - nMAFreq;
            // Descending k with insertion at the fixed position nLastIndex leaves the new values
            // in ascending order after the old ones. Example: 5 stored MA values and TP grown to
            // 10 with N=3 insert k=7, then 6 before it, then 5, so they end at indexes 5, 6 and 7.
            for (int k = nStart; k >= nLastIndex; k--)
            {
                //MA
                Double maValue = calculateAverage(nMAFreq, mArrayTP, k);
                arrayInfo_MA.add(nLastIndex, maValue);
                //TP與MA的差值
                Double diff_MATP_value = mArrayTP.get(k) - maValue;
                arrayInfo_TPMA_DIFF.add(nLastIndex, diff_MATP_value);
                //TP與MA的差值的絕對值
                Double diff_abs_MATP_value = Math.abs(diff_MATP_value);
                arrayInfo_TPMA_DIFF_ABS.add(nLastIndex, diff_abs_MATP_value);
            }

            ////////////////////////////////////////////////////
            //計算移動平均的差異平均數(MD)
            ////////////////////////////////////////////////////
            ArrayList<Double> arrayInfo_MD = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MD);

            //取得上次計算MD位置
            nLastIndex = arrayInfo_MD.size();

            nStart = arrayInfo_TPMA_DIFF_ABS.size() - nMAFreq;
            // MD resumes from its own length, which trails the difference lists by N-1, so the
            // windows that now reach into the new differences are added.
            for (int k = nStart; k >= nLastIndex; k--)
            {
                Double mdValue = calculateAverage(nMAFreq, arrayInfo_TPMA_DIFF_ABS, k);
                arrayInfo_MD.add(nLastIndex, mdValue);
            }

            ////////////////////////////////////////////////////
            //計算商品指標(CCI)
            ////////////////////////////////////////////////////

            ArrayList<Double> lineOut = (ArrayList<Double>)mLineMap.get(i);

            //記錄上一次CCI位置
            nLastIndex = lineOut.size();

            nStart = arrayInfo_MD.size() - 1;
            // CCI resumes from the line's own length up to the last MD index, pairing each new
            // MD[k] with TPMA_DIFF[k].
            for (int k = nStart; k >= nLastIndex; k--)
            {
                Double cciValue = 0.0;
                Double MD = arrayInfo_MD.get(k);
                if (0.0 != MD)
                    cciValue = arrayInfo_TPMA_DIFF.get(k) / (mdCoefficient * MD);
                lineOut.add(nLastIndex, cciValue);
            }
        }

        return true;
    }

    /**
     * 轉換即時資料變動部份
     *
     * @return 回傳是否執行成功
     */
    private boolean convertRTPart()
    {
        //param協定參考
        //  1. TAParam_CCI

        //--- 取得即時覆蓋範圍
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTUpdateStart || -1 == nRTUpdateEnd)
            return true;

        TAParam_CCI param = (TAParam_CCI)mParam;

        //取得K線資訊
        int nObjCount = mKLineInfo.getObjectCount();

        ////////////////////////////////////////////////////
        // 重新計算 MA & CCI
        ////////////////////////////////////////////////////
        //1. 取得即時資料前緣新增數量
        int nUpdateCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        //---頭部邊界要向前調整
        if (nUpdateCount > 0)
        {
            //前緣有新增資料，直接全算。
            convertFull();
            // A positive difference means real-time items were added in front, which moves every
            // index, so everything is rebuilt and convertFull records the new counts.
            return true;
        }

        //2. prepare TP array

        //--- 重算最後幾個的TP Array(歷史+即時)
        padFront(mArrayTP, nUpdateCount);
        // TP is recomputed over the real-time update range. If prepareTPArray rejects the range,
        // the pass stops before any line changes.
        if (false == prepareTPArray(nRTUpdateStart, nRTUpdateEnd))
            return false;

        //3. calculate CCI values and convert it to Line(ArrayList)
        int nLineCount = param.getLineCount();

        // Only lines whose N is unchanged and that already have MD values are patched in place.
        for (int i = 0; i < nLineCount; i++)
        {
            //略過參數有變動的線段，之後會整條重算
            if (true == isParamChanged(i))
                continue;

            //取得日參數
            int nMAFreq = param.mDays[i];

            if (LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
            {
                //debug message
                logger.debug("fullConvert, param error : maFreq = {}", nMAFreq);
                return false;
            }
            if (nObjCount < nMAFreq)
                continue;

            ArrayList<Double> arrayInfo_MD = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MD);

            //--- 尚無MD資料時略過
            if (0 == arrayInfo_MD.size())
                continue;

            //取得指標資料陣列
            ArrayList<Double> arrayInfo_MA = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_MA);
            ArrayList<Double> arrayInfo_TPMA_DIFF = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF);
            ArrayList<Double> arrayInfo_TPMA_DIFF_ABS = (ArrayList<Double>)mCCI_Info_Map[i].get(INDEX_TPMA_DIFF_ABS);

            //--- 補前緣新增的部份要向前調整
            padFront(arrayInfo_MA, nUpdateCount);
            padFront(arrayInfo_TPMA_DIFF, nUpdateCount);
            // The loop below rewrites the windows starting at nRTUpdateEnd+1 down to
            // nRTUpdateStart. Window k averages TP[k..k+N-1], so it reads the TP entries refreshed
            // just above.
            padFront(arrayInfo_TPMA_DIFF_ABS, nUpdateCount);

            //--- 計算差異MA部份
            for (int k = nRTUpdateEnd + 1; k >= nRTUpdateStart; k--)
            {
                //MA
                Double maValue = calculateAverage(nMAFreq, mArrayTP, k);
                // Each pass replaces the value at index k with the value computed for it.
                arrayInfo_MA.remove(k);
                arrayInfo_MA.add(k, maValue);

                //TP與MA的差值
                Double diff_MATP_value = mArrayTP.get(k) - maValue;
                arrayInfo_TPMA_DIFF.remove(k);
                arrayInfo_TPMA_DIFF.add(k, diff_MATP_value);

                //TP與MA的差值的絕對值
                Double diff_abs_MATP_value = Math.abs(diff_MATP_value);
                arrayInfo_TPMA_DIFF_ABS.remove(k);
                arrayInfo_TPMA_DIFF_ABS.add(k,diff_abs_MATP_value);
            }

            //--- 補前緣新增的部份要向前調整
            padFront(arrayInfo_MD, nUpdateCount);

            //--- 計算差異MD部份
            for (int k = nRTUpdateEnd + 1; k >= nRTUpdateStart; k--)
            {
                //MD
                Double mdValue = calculateAverage(nMAFreq, arrayInfo_TPMA_DIFF_ABS, k);
                // MD[k] is replaced in place like MA and reads the absolute differences already
                // rewritten by the loop above, so that loop has to run first.
                arrayInfo_MD.remove(k);
                arrayInfo_MD.add(k, mdValue);
            }

            //--- 補前緣新增的部份要向前調整
            ArrayList<Double> lineOut = (ArrayList<Double>)mLineMap.get(i);
            padFront(lineOut, nUpdateCount);

            //--- 差異 CCI 部份
            for (int k = nRTUpdateEnd + 1; k >= nRTUpdateStart; k--)
            {
                // CCI[k] is rebuilt from the rewritten TPMA_DIFF[k] and MD[k], with 0.0 again for
                // a zero MD.
                Double cciValue = 0.0;
                Double MD = arrayInfo_MD.get(k);
                if (0.0 != MD)
                    cciValue = arrayInfo_TPMA_DIFF.get(k) / (mdCoefficient * MD);

                lineOut.remove(k);
                lineOut.add(k, cciValue);
            }

        }

        return true;
    }

    /**
     * 目前陣列前緣補0
     *
     * @param arraySrc 指定目前陣列
     * @param nPadCount 指定前緣補0數量
     */
    private void padFront(ArrayList<Double> arraySrc, int nPadCount)
    {
        // A zero or negative count adds nothing. Each pass inserts at index 0, so n passes move
        // every stored value up by n.
        if (0 >= nPadCount)
            return;

        Double zeroValue = 0.0;
        for (int i = 0; i < nPadCount; i++)
            arraySrc.add(0, zeroValue);
    }

    /**
     * 指定參數線段索引檢查是否需要重算，確認方式是參數N值是否有變動
     *
     * @param index 參數線段索引
     * @return 如果有變動，回傳true<br>
     *         如果無變動，回傳false<br>
     */
    protected boolean isParamChanged(int index)
    {
        //0. 初始化錯誤
        if (null == mLastParam)
            return true;

        //param協定參考
        //  1. TAParam_CCI

        //1. 取得參數
        TAParam_CCI param = (TAParam_CCI)mParam;
        // A missing previous copy counts as changed for every index. Otherwise only the day count
        // at this index is compared, so mDays needs an entry at index in both parameter objects.
        TAParam_CCI lastParam = (TAParam_CCI)mLastParam;

        //2. 檢查是否有額為的Line，要重算
        return param.mDays[index] != lastParam.mDays[index];
    }

    /**
     * 設定 TP 陣列值<br>
     * 結束索引為最後一筆時以追加方式設定，否則覆蓋指定位置的值
     *
     * @param nStart 陣列起始索引
     * @param nEnd 陣列結束索引
     *
     * @return 回傳設定是否成功
     */
    private boolean prepareTPArray(int nStart, int nEnd)
    {
        //0. 取得K線資訊
        ArrayList<Object> kData = mKLineInfo.getObjects();

        //1. 檢查範圍
        int nKSize = kData.size();
        // The checks reject a negative start, an end at or past the object count, and a reversed
        // range. A single-index range where start equals end is accepted.
        if (    nStart < 0
            || nKSize <= nEnd
            || nStart > nEnd
            )
        {
            //debug message
            logger.debug("prepareTPArray-param error, nStart = {}, nEnd = {}", nStart, nEnd);

            return false;
        }

        //2. 調整範圍大小
        //  結束索引不超過最後一筆
        int nCount = nKSize - 1;
        int nEndFlag = 0;

        nEnd = (nEnd > nCount)? nCount:nEnd;

        //--- 結束索引為最後一筆時，以追加方式設定
        if (nEnd == nCount)
            nEndFlag = 1;

        //3. 設定範圍資料
        for (int i = nStart; i <= nEnd; i++)
        {
            KLineItem item = (KLineItem)kData.get(i);
            // Example: high 12, low 8 and close 10 give a TP of 10.
            Double TP = (item.mHigh + item.mLow + item.mClose) / 3f;
            // Append mode adds values at the end of mArrayTP, so they line up with object indexes
            // only when mArrayTP already holds exactly nStart values. That is the case after the
            // clear in fullConvert and when history is appended in convertHistPart.
            if (1 == nEndFlag)
                mArrayTP.add(TP);
            else
            {
                //直接覆蓋該位置的值
                mArrayTP.remove(i);
                mArrayTP.add(i, TP);
            }
        }


        return true;
    }

    /**
     * 計算平均值
     *
     * @param  nFreq 日參數
     * @param arraySrc 來源陣列
     * @param nSrcStartIndex 來源陣列開始索引
     *
     * @return 回傳平均值
     */
    public Double calculateAverage(int nFreq, ArrayList<Double> arraySrc, int nSrcStartIndex)
    {
        //--- 參數檢查
        if (null == arraySrc || 0 == arraySrc.size())
        {
            //debug message
            logger.debug("calculateAverage-srcArray is invalid.");
            // Each failed check returns ERROR_VALUE instead of throwing.
            return ERROR_VALUE;
        }
        int nSrcArrayCount = arraySrc.size();
        if (0 >= nFreq)
        {
            //debug message
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        int nMaxFreqIndex = nSrcStartIndex + nFreq;
        // The window is arraySrc[start..start+N-1]. Example: with size 5 and N=3, start 2 averages
        // indexes 2, 3 and 4, while start 3 would need index 5 and is rejected.
        if (nMaxFreqIndex > nSrcArrayCount)
        {
            //debug message
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        //--- 加總後取平均
        Double sumValue = 0.0;

        for (int i = nSrcStartIndex; i < nMaxFreqIndex; i++)
            sumValue += arraySrc.get(i);

        return sumValue / nFreq;
    }

    /**
     * 初始化商品指標資料陣列
     */
    private void initCCIInfoMap()
    {
        //--- 防呆，如果已經初始過了就不初始
        if (null != mCCI_Info_Map)
            return;

        //--- 初始商品指標資料
        mCCI_Info_Map = new HashMap[3];
        // Three maps are built, one for each line index 0..2, and each holds four empty lists
        // keyed 0..3 by autoboxed Integer, so later get(INDEX_*) calls with an int find them.
        for (int i = 0; i < 3; i++)
        {
            //---商品指標資料 Hash Map
            HashMap CCIInfo = new HashMap();
            //---商品指標資料陣列
            for (int k = INDEX_MA; k <= INDEX_MD; k++)
            {
                ArrayList<Double> arrayTemp = new ArrayList<Double>();
                CCIInfo.put(k, arrayTemp);
            }

            mCCI_Info_Map[i] = CCIInfo;
        }
    }

    /**
     * 清空資料
     */
    @Override
    public void clear3()
    {
        super.clear3();

        // The lists are emptied and their keys removed, then the array is dropped. The next
        // markConvertReady rebuilds it through initCCIInfoMap.
        if (null != mCCI_Info_Map)
        {
            for (int i = 0; i < 3; i++)
            {
                //---商品指標資料陣列
                for (int k = INDEX_MA; k <= INDEX_MD; k++)
                {
                    ArrayList<Double> arrayTemp = (ArrayList<Double>)mCCI_Info_Map[i].get(k);
                    arrayTemp.clear();
                }

                //---移除商品指標資料陣列
                for (int k = INDEX_MA; k <= INDEX_MD; k++)
                    mCCI_Info_Map[i].remove(k);
            }

            for (int i = 0; i < 3; i++)
                mCCI_Info_Map[i] = null;

            mCCI_Info_Map = null;
        }
    }

}
