/*
 * Computes the three DMI lines, DI+, DI- and ADX, from the high, low and close of the K-line
 * items, where index 0 holds the newest item and each item's predecessor sits at the next index.
 * setConvertReady chooses between saveConvertState, which runs fullConvert over every item, and
 * convertRTItemsPart, which prepends placeholder zeros and recomputes only the reported real-time
 * range. Both paths run the same chain: prepareDmTr fills +DM, -DM and TR, smoothSeries turns them
 * into ADM+, ADM- and ATR, prepareDiDx derives DI+, DI- and DX, and smoothSeries turns DX into
 * ADX. Intermediate series live in mDMI_Info_Map, drawn lines in mLineMap.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_DMI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技术指标－DMI 的数据转换器.
 * <ul>
 *   主要功能：
 *   <li>准备好一份技术指标物件的 &lt;LineMap&gt; 内所需的资料.</li>
 *   <li>提供 Reset动作 以清除所有data.</li>
 * </ul>
 *
 * <ul>
 *   DMI 有3条曲线: DI+、DI-、ADX.
 * </ul>
 *
 */
public class DmiConverter extends ReconvertBaseConverter
{
    private static final Logger logger = LoggerFactory.getLogger(DmiConverter.class);


    // <members> For DMI.
    protected HashMap mDMI_Info_Map = null;

    protected int INDEX_DM_POS		= 0;
    protected int INDEX_DM_NEG		= 1;
    protected int INDEX_TR			= 2;
    protected int INDEX_ADM_POS		= 3;
    protected int INDEX_ADM_NEG		= 4;
    protected int INDEX_ATR			= 5;
    protected int INDEX_DX			= 6;


    /**
     * Keys of mLineMap for the three drawn lines, separate from the intermediate keys above.
     */
    protected int INDEX_DI_POS		= 0;
    protected int INDEX_DI_NEG		= 1;
    protected int INDEX_ADX			= 2;

    /**
     * Accepted range for mDay; fullConvert and convertRTItemsPart reject anything outside 2 to 90.
     */
    protected int LIMIT_DAY_MAX     = 90;
    protected int LIMIT_DAY_MIN     = 2;



    /**
     * 准备好需要绘图用的数据. 子类可以实作各自不同的转换。.
     *
     */
    @Override
    public boolean setConvertReady() {
        // Step1. check 參數內容
        boolean bParamReady = isReady();
        if (bParamReady == false) {
            return false;
        }

        // Step2. ensure dmiHashMap
        initDmiInfoMap();

        // Step2, check history data.
        super.setConvertReady();


        // Step3, check real-time data, 已经有紀錄所以能直接用.
        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) || (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {
            // A full recalculation runs when nothing has been converted yet, or when real-time
            // data kept apart last time is now reported as stored in the database.
            saveConvertState();
            return true;
        }

        /**
         * 以下假設有歷史資料,而且無论有无RT资料.
         */
        // 判斷依据: 这次的history item比上一次取得的多,就直接全部重算一次.
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            // Any growth in history items since the last conversion also forces a full
            // recalculation instead of an incremental one.
            saveConvertState();
            return true;
        }

        // 再確認「前次轉換history資料時」無RT資料、而且RT需要更新資料，才接著做.
        if (false == mLastConvertRTExistInDB) {
            // 判斷依据：这次的RT item 有在物件内,就直接增量转换.
            int nUpdateStart			= mKLineInfo.getRTUpdateStart();
            int nUpdateEnd				= mKLineInfo.getRTUpdateEnd();
            // Incremental work runs only when the last conversion kept real-time items apart and
            // both update bounds are real; -1 at either end means nothing to convert.
            if ((-1 != nUpdateStart) && (-1 != nUpdateEnd)) {
                convertRTItemsPart();
                // This count is what convertRTItemsPart subtracts next time to find how many new
                // front slots to add.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }


        // Final step. 启动 Convertor 的准备工作.
        mLastParam							= mParam.copy();

        // Here the update ranges are taken from the K-line info as reported, whereas
        // saveConvertState marks the whole history as updated.
        mHistUpdateIndex_Start				= mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End				= mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start				= mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End					= mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady					= true;


        return true;
    }


    /**
     * 处理全量转换的情况, 并记录本次转换的状态.
     */
    private void saveConvertState() {
        // Step1, 直接进行全部重算.
        fullConvert();

        // Step2, 改写內部相關成員.
        boolean bRTExistInDB				= mKLineInfo.isRTInfoExistInDB();
        // Real-time items already stored in the database are not counted as real-time, so the
        // count becomes 0 in that case.
        mLastConvertRTItemCount				= mKLineInfo.getRTItems().size();
        if (true == bRTExistInDB) {
            mLastConvertRTItemCount			= 0;
        }

        mLastConvertHistItemCount			= mKLineInfo.getHistItems().size();
        mbIsConvertReady					= true;
        mLastConvertRTExistInDB				= bRTExistInDB;
        mLastParam							= mParam.copy();

        // After a full recalculation every history index counts as updated, and -1 for both
        // real-time bounds marks no real-time range.
        mHistUpdateIndex_Start				= 0;
        mHistUpdateIndex_End				= mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start				= -1;
        mRTUpdateIndex_End					= -1;
    }


    private boolean fullConvert() {
        boolean bSuccess					= true;

        TAParam_DMI mdmiParam				= (TAParam_DMI)mParam;
        int nTotalSize						= mKLineInfo.getObjectCount();
        int nDay							= mdmiParam.mDay;

        // An mDay outside the limits returns false before any series is cleared.
        if ((LIMIT_DAY_MIN > nDay) || (LIMIT_DAY_MAX < nDay)) {
            logger.debug("fullConvert, param error : maFreq = {}", nDay);
            return false;
        }

        // Fewer items than mDay returns true without clearing, so the previous lines stay as they
        // were.
        if (nTotalSize < nDay) {
            return bSuccess;
        }

        // +DI、-DI：可理解為上漲/下跌力道是否一定高過另一方而定，兩者間的差距越大，則強弱越分明。
        // ADX：圖表中+DI 與-DI 穿越的位置，就是ADX 發訊的日期。而在市場氣氛轉熱時，
        // ADX 會有轉升的現象，顯示出上漲/下跌的帶動力道越來越強。
        // Step1. Compute.	+DM, -DM, TR
        ArrayList arrayDmPos				= (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS);
        ArrayList arrayDmNeg				= (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG);
        ArrayList arrayTR					= (ArrayList)mDMI_Info_Map.get(INDEX_TR);
        arrayDmPos.clear();
        arrayDmNeg.clear();
        arrayTR.clear();

        bSuccess							= prepareDmTr(0, nTotalSize - 1);

        if (false == bSuccess)
            return bSuccess;

        // Step2. Smooth	+ADM、-ADM、TR
        ArrayList arrayAdmPos				= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS);
        ArrayList arrayAdmNeg				= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG);
        ArrayList arrayATR					= (ArrayList)mDMI_Info_Map.get(INDEX_ATR);
        arrayAdmPos.clear();
        arrayAdmNeg.clear();
        arrayATR.clear();

        // Smoothing starts at the oldest entry; with INVALID_VALUE the oldest source value is the
        // seed, so the oldest ADM+ and ADM- equal close / 10000 and the oldest ATR equals 5 ×
        // close / 10000.
        smoothSeries(arrayDmPos, arrayAdmPos, nDay, 0, arrayDmPos.size() - 1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayDmNeg, arrayAdmNeg, nDay, 0, arrayDmNeg.size() - 1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayTR, arrayATR, nDay, 0, arrayTR.size() - 1, DataConstants.INVALID_VALUE);

        // Step3. Compute DI+, DI-, DX
        ArrayList arrayDI_Pos				= mLineMap.get(INDEX_DI_POS);
        ArrayList arrayDI_Neg				= mLineMap.get(INDEX_DI_NEG);
        ArrayList arrayDX					= (ArrayList)mDMI_Info_Map.get(INDEX_DX);
        arrayDI_Pos.clear();
        arrayDI_Neg.clear();
        arrayDX.clear();

        // From those seeds the oldest entry gets DI+ = DI- = 100 × (c / 10000) / (5c / 10000) = 20
        // and DX = 0.
        bSuccess							= prepareDiDx(0, arrayATR.size() - 1);

        if (false == bSuccess)
            return bSuccess;

        // Step4. Compute ADX
        ArrayList arrayADX					= mLineMap.get(INDEX_ADX);
        arrayADX.clear();

        // ADX alone gets an explicit seed of 20 for its oldest entry instead of the oldest DX
        // value.
        smoothSeries(arrayDX, arrayADX, nDay, 0, arrayDX.size() - 1, 20.0f);

        return bSuccess;
    }


    /**
     * 判断是否要做增量转换.每一次加入新的历史资料或RT资料都必须判断一次.
     * <p>[ 这次的RT item 有在物件内,就直接增量转换 ]
     */
    private boolean convertRTItemsPart() {
        boolean bSuccess					= true;

        int nUpdateStart					= mKLineInfo.getRTUpdateStart();
        int nUpdateEnd						= mKLineInfo.getRTUpdateEnd();

        if ((-1 == nUpdateStart) || (-1 == nUpdateEnd)) {
            // 没有资料需要被转换., 就什么都不做.
            return bSuccess;
        }

        TAParam_DMI mdmiParam				= (TAParam_DMI) mParam;

        int nTotalSize						= mKLineInfo.getObjectCount();
        int nLastHistIndex					= mKLineInfo.getLastUpdateFirstHistItemPosition();
        // The first history item's position minus the real-time items converted last time gives
        // the new front slots: first history at 5 with 3 converted before gives 2 zeros for every
        // series.
        int nPrependZerosCount				= nLastHistIndex - mLastConvertRTItemCount;
        int nDay							= mdmiParam.mDay;

        if ((LIMIT_DAY_MIN > nDay) || (LIMIT_DAY_MAX < nDay)) {
            logger.debug("convertRTItemsPart, param error : maFreq = {}", nDay);
            return false;
        }

        if (nTotalSize < nDay) {
            return bSuccess;
        }

        // Step1. Prepend zeros and Modify index range for computing to update part.
        ArrayList arrayDmPos				= (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS);
        ArrayList arrayDmNeg				= (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG);
        ArrayList arrayTR					= (ArrayList)mDMI_Info_Map.get(INDEX_TR);

        // The zeros keep each series index matched to its K-line item index and give the later
        // steps positions to overwrite in place.
        prependZeros(arrayDmPos, nPrependZerosCount);
        prependZeros(arrayDmNeg, nPrependZerosCount);
        prependZeros(arrayTR, nPrependZerosCount);


        // Step2. Compute.	+DM, -DM, TR
        bSuccess							= prepareDmTr(nUpdateStart, nUpdateEnd + 1);

        // Every step passes nUpdateEnd + 1 so one older entry is recomputed too; the helpers clamp
        // it to the last index, and reaching that index switches them from replacing to inserting.
        // A failed step ends the chain, leaving the later series unrefreshed.
        if (false == bSuccess)
            return bSuccess;

        // Step3. Prepend zeros and Modify index range for computing to update part.
        ArrayList arrayAdmPos				= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS);
        ArrayList arrayAdmNeg				= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG);
        ArrayList arrayATR					= (ArrayList)mDMI_Info_Map.get(INDEX_ATR);

        prependZeros(arrayAdmPos, nPrependZerosCount);
        prependZeros(arrayAdmNeg, nPrependZerosCount);
        prependZeros(arrayATR, nPrependZerosCount);

        // Step4. Smooth	+ADM、-ADM、TR
        smoothSeries(arrayDmPos, arrayAdmPos, nDay, nUpdateStart, nUpdateEnd + 1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayDmNeg, arrayAdmNeg, nDay, nUpdateStart, nUpdateEnd + 1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayTR, arrayATR, nDay, nUpdateStart, nUpdateEnd + 1, DataConstants.INVALID_VALUE);

        // Step5. Prepend zeros and Modify index range for computing to update part.
        ArrayList arrayDI_Pos				= mLineMap.get(INDEX_DI_POS);
        ArrayList arrayDI_Neg				= mLineMap.get(INDEX_DI_NEG);
        ArrayList arrayDX					= (ArrayList)mDMI_Info_Map.get(INDEX_DX);

        prependZeros(arrayDI_Pos, nPrependZerosCount);
        prependZeros(arrayDI_Neg, nPrependZerosCount);
        prependZeros(arrayDX, nPrependZerosCount);

        // Step6. Compute DI+, DI-, DX
        bSuccess							= prepareDiDx(nUpdateStart, nUpdateEnd + 1);

        if (false == bSuccess)
            return bSuccess;


        // Step7. Prepend zeros and Compute ADX and update part.
        ArrayList arrayADX					= mLineMap.get(INDEX_ADX);
        prependZeros(arrayADX, nPrependZerosCount);

        // Unlike fullConvert, ADX here is seeded with INVALID_VALUE, so if the range reaches the
        // oldest entry the oldest DX value becomes its start.
        smoothSeries(arrayDX, arrayADX, nDay, nUpdateStart, nUpdateEnd + 1, DataConstants.INVALID_VALUE);

        return bSuccess;
    }

    /**
     * Inserts the zeros at index 0; a zero or negative count adds nothing.
     */
    private void prependZeros(ArrayList<Double> arrayValues, int nPrependZerosCount) {
        if (nPrependZerosCount <= 0)
            return;

        Double tempZero						= Double.valueOf(0.0);
        for(int i = 0; i < nPrependZerosCount; i++) {
            arrayValues.add(0, tempZero);
        }
    }

    // Compute +DM, -DM, TR
    private boolean prepareDmTr(int nStart, int nEnd) {
        boolean bSuccess					= true;
        ArrayList<Object> arrayKLineItems	= mKLineInfo.getObjects();
        int nSize							= arrayKLineItems.size();

        boolean bRealTime					= false;

        // The range must satisfy 0 ≤ nStart ≤ nEnd < item count, or false is returned and no
        // series changes.
        if ((0 <= nStart) && (nSize > nEnd) && (nStart <= nEnd)) {
            // Compute DM+, DM-, TR or Update it.
            ArrayList arrayDmPos			= (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS);
            ArrayList arrayDmNeg			= (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG);
            ArrayList arrayTR				= (ArrayList)mDMI_Info_Map.get(INDEX_TR);

            double dHigh					= 0.0;		// 需注意是否要除10000 ?
            double dLow						= 0.0;
            int nEndHistIndex				= nSize - 1;

            if (nEnd > nEndHistIndex) {	// 確保有足夠資料.
                nEnd						= nEndHistIndex;
            }

            // 確認範圍內有無實時資料.
            if (nEnd == nEndHistIndex) {
                // When the range reaches the oldest item, values are inserted at nStart instead of
                // replacing, as in fullConvert where the series were just cleared.
                bRealTime					= true;
            }

            if (nStart > 0) {
                // TR needs one previous non-zero data. try to go forward one more.
                nStart--;
            }

            double pdDM_Pos					= 0.0;
            double pdDM_Neg					= 0.0;
            double pdTR						= 0.0;
            double dPreHigh					= 0.0;
            double dPreLow					= 0.0;
            double dPreClose				= 0.0;

            for (int i = nEnd; i >= nStart; i--) {
                // The oldest item has no predecessor, so it gets seed values; TR takes five times
                // the DM seed, e.g. close 200000 gives DMs of 20 and TR of 100.
                if (i == nEnd && i == nEndHistIndex) {
                    KLineItem preKLineItem	= (KLineItem)arrayKLineItems.get(arrayKLineItems.size() - 1);
                    double dPreClose1		= preKLineItem.mClose;
                    double dPreClose2		= dPreClose1 / 10000.0;

                    // 末笔:以收盘价的万分之一作为起始值
                    arrayDmPos.add(nStart, dPreClose2);
                    arrayDmNeg.add(nStart, dPreClose2);
                    arrayTR.add(nStart, 5.0 * dPreClose2);
                    continue;
                }

                dHigh						= ((KLineItem) arrayKLineItems.get(i)).mHigh;
                dPreHigh					= ((KLineItem) arrayKLineItems.get(i + 1)).mHigh;
                dLow						= ((KLineItem) arrayKLineItems.get(i)).mLow;
                dPreLow						= ((KLineItem) arrayKLineItems.get(i + 1)).mLow;
                // A high rising from 11 to 12 against a low rising from 9 to 10 gives +DM 1 and
                // -DM 0; the check below keeps only the larger move.
                pdDM_Neg					= (dPreLow - dLow) >= 0 ? (dPreLow - dLow) : 0;
                pdDM_Pos					= (dHigh - dPreHigh) >= 0 ? (dHigh - dPreHigh) : 0;

                if(pdDM_Pos > pdDM_Neg)		pdDM_Neg						= 0;
                else if(pdDM_Pos < pdDM_Neg)pdDM_Pos						= 0;
                else {
                    // 两者相同时都不计
                    pdDM_Pos				= 0;
                    pdDM_Neg				= 0;
                }

                // 取得前一筆的收盘价
                dPreClose					= ((KLineItem) arrayKLineItems.get(i + 1)).mClose;

                // With high 12, low 10 and previous close 13, TR becomes max(2, 1, 3) = 3.
                double pdTemp				= Math.abs(dHigh - dPreClose);
                // TR : 取 (高-低)、|高-前收|、|低-前收| 的最大值
                pdTR						= dHigh - dLow;
                pdTR						= Math.max(pdTR, pdTemp);

                pdTemp						= Math.abs(dLow - dPreClose);
                pdTR						= Math.max(pdTR, pdTemp);

                // 实时:从头插入; 否则替换原位置的资料
                if(true == bRealTime) {
                    // 后进先出,使用Add:从头开始加起
                    arrayDmPos.add(nStart, pdDM_Pos);
                    arrayDmNeg.add(nStart, pdDM_Neg);
                    arrayTR.add(nStart, pdTR);
                }
                else {
                    // Removing and then adding at i swaps one value without shifting the rest.
                    arrayDmPos.remove(i);		arrayDmNeg.remove(i);	arrayTR.remove(i);

                    // 不能使用Add:不是从最后一笔开始加起
                    arrayDmPos.add(i, pdDM_Pos);
                    arrayDmNeg.add(i, pdDM_Neg);
                    arrayTR.add(i, pdTR);
                }
            } // for() over
        } // if() over
        else {
            bSuccess						= false;
            logger.debug("prepare_DM_TR-param error, nStart = {}, nEnd = {}", nStart, nEnd);
        }

        return bSuccess;
    }


    // Compute +DI , -DI, DX
    private boolean prepareDiDx(int nStart, int nEnd) {
        boolean bSuccess					= true;

        ArrayList arrayATR					= (ArrayList)mDMI_Info_Map.get(INDEX_ATR);
        int nSize							= arrayATR.size();

        boolean bRealTime					= false;

        // The bound comes from ATR's length, so the ADM and DI series must be at least as long for
        // the reads and replacements below.
        if ((0 <= nStart) && (nSize > nEnd) && (nStart <= nEnd)) {
            // Get data.
            ArrayList arrayAdmPos			= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS);
            ArrayList arrayAdmNeg			= (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG);
            ArrayList arrayDX				= (ArrayList)mDMI_Info_Map.get(INDEX_DX);
            ArrayList arrayDI_Pos			= mLineMap.get(INDEX_DI_POS);
            ArrayList arrayDI_Neg			= mLineMap.get(INDEX_DI_NEG);
            int nEndHistIndex				= nSize - 1;

            if (nEnd > nEndHistIndex) {	// 確保有足夠資料.
                nEnd						= nEndHistIndex;
            }

            // 確認範圍內有無實時資料.
            if (nEnd == nEndHistIndex)		bRealTime					= true;

            if (nStart > 0) {
                // 不确定实时资料是否可能从头更新,所以向前计算
                nStart--;
            }

            for (int i = nEnd; i >= nStart; i--) {
                double dAdmPos				= (Double)arrayAdmPos.get(i);
                double dAdmNeg				= (Double)arrayAdmNeg.get(i);
                double dATR					= (Double)arrayATR.get(i);

                // 提高倍率
                double dDI_Pos				= 100.0 * dAdmPos / dATR;
                double dDI_Neg				= 100.0 * dAdmNeg / dATR;
                // ADM+ 3, ADM- 1 and ATR 10 give DI+ 30, DI- 10 and DX 100 × 20 / 40 = 50.
                double dDX					= 100.0 * (Math.abs(dDI_Pos - dDI_Neg)) / (dDI_Pos + dDI_Neg);

                // 实时:从头插入; 否则替换原位置的资料
                if(true == bRealTime) {
                    // 后进先出,使用Add:从头开始加起
                    arrayDI_Pos.add(nStart, dDI_Pos);
                    arrayDI_Neg.add(nStart, dDI_Neg);
                    arrayDX.add(nStart, dDX);
                }
                else {
                    arrayDI_Pos.remove(i);		arrayDI_Neg.remove(i);	arrayDX.remove(i);

                    // 不能使用Add:不是从最后一笔开始加起
                    arrayDI_Pos.add(i, dDI_Pos);
                    arrayDI_Neg.add(i, dDI_Neg);
                    arrayDX.add(i, dDX);
                }
            }
        }
        else {
            bSuccess						= false;
            logger.debug("prepare_DM_TR-param error, nStart = {}, nEnd = {}", nStart, nEnd);
        }


        return bSuccess;
    }

    /**
     * 以平滑移动平均(SMA)计算 arraySrc 在 [nStart, nEnd] 範圍的資料, 写入 arrayDst.
     * @param arraySrc					原始资料
     * @param arrayDst					平滑後的资料
     * @param nMaFreq					SMA的个数
     * @param nStart					更新资料的start
     * @param nEnd						更新资料的end (超过 arraySrc 末笔时以末笔为准)
     * @param dStartSPrev				末笔的起始值; 为 INVALID_VALUE 时使用 arraySrc 的末笔
     * @return							成功与否
     */
    protected boolean smoothSeries(ArrayList<Double> arraySrc, ArrayList<Double> arrayDst, int nMaFreq, int nStart, int nEnd, double dStartSPrev) {
        // An end past the last source index is clamped to it, and an empty range after clamping
        // returns true with no change.
        int nObjectCount					= arraySrc.size() - 1;
        if (nEnd > nObjectCount) {
            nEnd							= nObjectCount;
        }

        if(nStart > nEnd)
            return true;

        double dSPrev						= 0.0;

        boolean bRealTime					= false;

        // 取得 nEnd 之后一笔的值作为 dSPrev 的起点
        {
            // When the range reaches the oldest entry the seed is dStartSPrev, or the oldest
            // source value when it is INVALID_VALUE.
            if(nEnd == nObjectCount) {
                if(DataConstants.INVALID_VALUE == dStartSPrev)
                    dSPrev						= arraySrc.get(nObjectCount).doubleValue();
                else
                    dSPrev						= dStartSPrev;
            }
            else {
                // Otherwise smoothing continues from the smoothed value just older than the range,
                // falling back to the raw source value when the destination does not reach that
                // far.
                int nSPrevIndex					= nEnd + 1;
                if(nSPrevIndex >= arrayDst.size())
                    dSPrev						= arraySrc.get(nEnd + 1).doubleValue();
                else
                    dSPrev						= arrayDst.get(nEnd + 1).doubleValue();

            }

            for (int i = nEnd; i >= nStart ; i--) {
                // The oldest entry copies the seed unchanged and switches the rest of the loop to
                // insert mode.
                if(nEnd == i && nEnd == nObjectCount)	{
                    // 标记bRealTime为true,记录资料更新入口
                    bRealTime					= true;

                    // 盘中资料＆count#1:直接从dest插入,无需使用公式算
                    arrayDst.add(nStart, dSPrev);
                    continue;
                }

                // SMA: A = A_prev + (N - A_prev) / M
                dSPrev							+= (arraySrc.get(i)-dSPrev)/nMaFreq;
                if(true == bRealTime) {
                    arrayDst.add(nStart, dSPrev);
                }
                else {
                    // Outside insert mode the value at i is replaced without shifting neighbours.
                    arrayDst.remove(i);
                    arrayDst.add(i, dSPrev);
                }
            } // for() over
        }

        return true;
    }

    private void initDmiInfoMap() {
        if (null == mDMI_Info_Map) {
            mDMI_Info_Map					= new HashMap();

            // Creates seven empty lists keyed 0 to 6 once; the loop relies on INDEX_DM_POS through
            // INDEX_DX being consecutive.
            for (int i = INDEX_DM_POS; i <= INDEX_DX; ++i) {
                ArrayList dmiArrayList		= new ArrayList();
                mDMI_Info_Map.put(i, dmiArrayList);
            }
        }
    }


    @Override
    public int getObjectCountAt(int nLine)	{
        int nSize								= 0;
        if (null == mLineMap)					return nSize;

        ArrayList data							= mLineMap.get(nLine);
        if (null == data)						return nSize;

        TAParam_DMI mdmiParam					= (TAParam_DMI)mParam;
        // The oldest mDay entries are left out of the count: 100 stored values with mDay 14 give
        // 86.
        nSize									= data.size() - mdmiParam.mDay;
        return nSize;
    }
    @Override
    public double getValue(int dataIndex, int nLine)	{
        double dValue							= ERROR_VALUE;

        if (null == mLineMap)																		return dValue;
        // nLine must be below the parameter's line count as well as present in mLineMap.
        if ((nLine < 0) || (nLine >= mParam.getLineCount()))										return dValue;

        ArrayList dataArray						= mLineMap.get(nLine);
        if(null == dataArray || dataIndex < 0 || dataIndex >= dataArray.size())						return dValue;

        TAParam_DMI mdmiParam					= (TAParam_DMI)mParam;
        // Indices at or past size minus mDay return ERROR_VALUE, matching getObjectCountAt.
        if(dataIndex >= dataArray.size() - mdmiParam.mDay)											return dValue;

        return ((Double)dataArray.get(dataIndex)).doubleValue();
    }

    @Override
    public void reset() {
        super.reset();

        if (null != mDMI_Info_Map) {
            int mapSize = mDMI_Info_Map.size();
            // Keys are the Integers 0 to size - 1 set by initDmiInfoMap, so clearing and removing
            // by index reaches every list; the null map is rebuilt on the next setConvertReady.
            for(int index = 0; index < mapSize; ++index) {
                ((ArrayList)mDMI_Info_Map.get(index)).clear();
            }

            for (int i = 0; i < mapSize; ++i) {
                mDMI_Info_Map.remove(i);
            }

            mDMI_Info_Map		= null;
        }

    }
}
