/*
 * Turns each row's resized volume and total volume strings into display strings with a volume
 * unit, using QuoteFormatUtil.formatVolume for the symbol's exchange and the context's MarketType.
 * apply parses the exchange from the symbol id on every call and stores it, with the MarketType,
 * in fields that the helpers read. Only rows whose m_sResizeVolume or m_sResizeTotalVolume is
 * non-empty are touched, so nothing changes unless a handler such as OddLotVolumeHandler or
 * ResizeVolumeHandler has filled those strings.
 */
package com.garnebex.djcoretrade.quote.handler;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

import dj.collection.Pair;

import java.math.BigDecimal;

public class VolumeFactorHandler implements Feature {

    protected static final int Volume = 51;
    protected static final int TotalVolume = 52;

    protected Exchange mExId;
    protected String mSymbolID;
    protected static final int TickType = 197;
    /**
     * Set in apply before the row loop and passed to formatVolume by every helper.
     */
    MarketType mSt;

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        mSymbolID = tickData.getSymbolId();
        mExId = SymbolId.parseExchange(mSymbolID, false);
        // Without a recognised exchange no row is changed.
        if (mExId == null) return false;
        mSt = featureContext.getSt();
        final int[] fieldIds = tickData.getFieldIds();
        int fIdxVolume = -1;
        int fIdxTotalVolume = -1;
        int fIdxTickType = -1;

        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Volume) fIdxVolume = j;
            else if (fieldIds[j] == TotalVolume) fIdxTotalVolume = j;
            else if (fieldIds[j] == TickType) fIdxTickType = j;
        }
        // With neither volume column present there is nothing to format.
        if (fIdxVolume == -1 && fIdxTotalVolume == -1) return false;

        for (TickRow q : tickData.getData()) {
            if (q == null)
                continue;

            if (q.getFeatureData().m_sResizeVolume != null && !q.getFeatureData().m_sResizeVolume.isEmpty()) {
                // Hong Kong symbols that carry a TickType column go through the WithTick helpers;
                // all others go through applyVolume and applyTotalVolume.
                if (QuoteFormatUtil.isHk(mExId) && fIdxTickType != -1) {
                    applyVolumeWithTick(q.getFeatureData(), q.getValue(fIdxVolume), q.getValue(fIdxTickType));
                } else {
                    applyVolume(q.getFeatureData(), q.getValue(fIdxVolume));
                }
            }
            if (q.getFeatureData().m_sResizeTotalVolume != null && !q.getFeatureData().m_sResizeTotalVolume.isEmpty()) {
                if (QuoteFormatUtil.isHk(mExId) && fIdxTickType != -1) {
                    applyTotalVolumeWithTick(q.getFeatureData(), q.getValue(fIdxTotalVolume), q.getValue(fIdxTickType));
                } else {
                    applyTotalVolume(q.getFeatureData(), q.getValue(fIdxTotalVolume));
                }
            }
        }
        return false;
    }

    private void applyVolume(DisplayData data, String s) {

        String resizeVolume = data.m_sResizeVolume;
        // Keeps the raw column value in m_sVolume before the resized string is replaced.
        data.m_sVolume = s;
        // The resized string must be a plain decimal number, or new BigDecimal throws
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(resizeVolume);
        Pair<String, VolumeUnit> result = QuoteFormatUtil.formatVolume(mSt, mExId, bigDecimal);
        // The zero test is a string comparison: "0" stays "0" in both fields, while "0.0" goes
        // through the formatted branch. For example "12.35" gives m_sRealVolume "12.35" and
        // m_sResizeVolume set to whatever formatVolume returns.
        if (resizeVolume.equals("0")) {
            data.m_sResizeVolume = "0";
            data.m_sRealVolume = "0";
        } else {
            data.m_sResizeVolume = result.first;
            data.m_sRealVolume = bigDecimal.toString();
        }
        // The unit from formatVolume is stored even when the value is "0".
        data.m_volumeFactor = result.second;
    }

    private void applyTotalVolume(DisplayData data, String s) {
        // Same steps as applyVolume, writing the total-volume fields and m_totalVolumeFactor.
        String resizeTotalVolume = data.m_sResizeTotalVolume;
        data.m_sTotalVolume = s;
        BigDecimal bigDecimal = new BigDecimal(resizeTotalVolume);
        Pair<String, VolumeUnit> result = QuoteFormatUtil.formatVolume(mSt, mExId, bigDecimal);
        if (resizeTotalVolume.equals("0")) {
            data.m_sResizeTotalVolume = "0";
            data.m_sRealTotalVolume = "0";
        } else {
            data.m_sResizeTotalVolume = result.first;
            data.m_sRealTotalVolume = bigDecimal.toString();
        }
        data.m_totalVolumeFactor = result.second;
    }

    private void applyVolumeWithTick(DisplayData data, String s, String tick) {
        // Takes the same steps as applyVolume for Hong Kong rows that have a TickType column.
        String resizeVolume = data.m_sResizeVolume;
        data.m_sVolume = s;
        BigDecimal bigDecimal = new BigDecimal(resizeVolume);
        Pair<String, VolumeUnit> result = QuoteFormatUtil.formatVolume(mSt, mExId, bigDecimal);
        if (resizeVolume.equals("0")) {
            data.m_sResizeVolume = "0";
            data.m_sRealVolume = "0";
        } else {
            data.m_sResizeVolume = result.first;
            data.m_sRealVolume = bigDecimal.toString();
        }
        data.m_volumeFactor = result.second;
    }

    private void applyTotalVolumeWithTick(DisplayData data, String s, String tick) {
        // Total-volume counterpart of applyVolumeWithTick, writing m_sResizeTotalVolume,
        // m_sRealTotalVolume and m_totalVolumeFactor.
        String resizeTotalVolume = data.m_sResizeTotalVolume;
        data.m_sTotalVolume = s;
        BigDecimal bigDecimal = new BigDecimal(resizeTotalVolume);
        Pair<String, VolumeUnit> result = QuoteFormatUtil.formatVolume(mSt, mExId, bigDecimal);
        if (resizeTotalVolume.equals("0")) {
            data.m_sResizeTotalVolume = "0";
            data.m_sRealTotalVolume = "0";
        } else {
            data.m_sResizeTotalVolume = result.first;
            data.m_sRealTotalVolume = bigDecimal.toString();
        }
        data.m_totalVolumeFactor = result.second;
    }
}
