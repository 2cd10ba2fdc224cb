/*
 * Fills each row's m_sResizeVolume and m_sResizeTotalVolume in DisplayData, merging odd-lot
 * quantities into the board volume when the odd-lot columns are present. Without OddVolume or
 * OddTotalVolume, the raw Volume or TotalVolume string is copied as is. With them, the odd-lot
 * value is divided by VolumeUnit.VolumeK's decimal, added to the volume and rounded to two places
 * if a fraction remains. The raw odd-lot strings are kept in m_sOddVolume and m_sTotalOddVolume.
 */
package com.garnebex.djcoretrade.quote.handler;

import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class OddLotVolumeHandler implements Feature {

    protected static final int OddVolume = 229;
    protected static final int OddTotalVolume = 1001;
    protected static final int Volume = 51;
    protected static final int TotalVolume = 52;

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        final int[] fieldIds = tickData.getFieldIds();

        int fIdxVolume = -1;
        int fIdxOddVolume = -1;
        int fIdxTotalVolume = -1;
        int fIdxOddTotalVolume = -1;

        // Each id maps to its last matching column; -1 means absent.
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Volume) fIdxVolume = j;
            else if (fieldIds[j] == OddVolume) fIdxOddVolume = j;
            else if (fieldIds[j] == TotalVolume) fIdxTotalVolume = j;
            else if (fieldIds[j] == OddTotalVolume) fIdxOddTotalVolume = j;

        }

        for (TickRow quote : tickData.getData()) {
            if (quote == null)
                continue;

            if (fIdxVolume != -1) {
                String resizeVolume = quote.getValue(fIdxVolume);
                if (fIdxOddVolume == -1) {
                    DisplayData data = quote.getFeatureData();
                    data.m_sResizeVolume = resizeVolume;
                } else {
                    String sOddLotVolume = quote.getValue(fIdxOddVolume);
                    // new BigDecimal throws NumberFormatException if the odd-lot or volume string
                    // is not a plain number, and divide without a rounding mode throws
                    // ArithmeticException if the quotient does not terminate.
                    BigDecimal bResizeVolume = new BigDecimal(sOddLotVolume);
                    bResizeVolume = new BigDecimal(sOddLotVolume);
                    BigDecimal bd1000 = VolumeUnit.VolumeK.getBidDecimal();
                    // Example, taking the divisor as 1000: volume "12" and odd lot "350" give
                    // 0.35, then 12.35; odd lot "3555" gives 15.555, which HALF_UP turns into
                    // 15.56.
                    bResizeVolume = bResizeVolume.divide(bd1000);
                    bResizeVolume = new BigDecimal(resizeVolume).add(bResizeVolume);
                    // A whole result such as 12 + 1000/1000 = 13 keeps its own scale and prints
                    // without decimals.
                    if (hasFraction(bResizeVolume)) {
                        bResizeVolume = bResizeVolume.setScale(2, RoundingMode.HALF_UP);
                    }
                    DisplayData data = quote.getFeatureData();
                    data.m_sResizeVolume = bResizeVolume.toString();
                    data.m_sOddVolume = sOddLotVolume;
                }
            }

            if (fIdxTotalVolume != -1) {
                String resizeTotalVolume = quote.getValue(fIdxTotalVolume);
                if (fIdxOddTotalVolume == -1) {
                    DisplayData data = quote.getFeatureData();
                    data.m_sResizeTotalVolume = resizeTotalVolume;
                } else {
                    // Same merge as for Volume, applied to the total columns.
                    String sOddResizeTotalVolume = quote.getValue(fIdxOddTotalVolume);
                    BigDecimal bResizeTotalVolume = new BigDecimal(sOddResizeTotalVolume);
                    bResizeTotalVolume = new BigDecimal(sOddResizeTotalVolume);
                    BigDecimal bd1000 = VolumeUnit.VolumeK.getBidDecimal();
                    bResizeTotalVolume = bResizeTotalVolume.divide(bd1000);
                    bResizeTotalVolume = new BigDecimal(resizeTotalVolume).add(bResizeTotalVolume);
                    if (hasFraction(bResizeTotalVolume)) {
                        bResizeTotalVolume = bResizeTotalVolume.setScale(2, RoundingMode.HALF_UP);
                    }
                    DisplayData data = quote.getFeatureData();
                    data.m_sResizeTotalVolume = bResizeTotalVolume.toString();
                    data.m_sTotalOddVolume = sOddResizeTotalVolume;
                }
            }

        }
        return false;
    }

    /**
     * 判斷BigDecimal是否有小數後數值
     */
    private boolean hasFraction(BigDecimal n) {
        // Compares the value with its integer part, so 12.35 against 12 gives true, and 13.00
        // against 13 gives false since compareTo ignores scale; any exception leaves false.
        boolean hasFraction = false;
        try {
            BigInteger i = n.toBigInteger();
            if (n.compareTo(new BigDecimal(i)) != 0) hasFraction = true;
        } catch (Exception e) {
        }
        return hasFraction;
    }
}
