/*
 * Copies each row's raw Volume and TotalVolume strings unchanged into DisplayData's
 * m_sResizeVolume and m_sResizeTotalVolume, with no odd-lot merging or unit scaling; a row without
 * a column leaves that field as it was.
 */
package com.garnebex.djcoretrade.quote.handler;

import com.garnebex.djcoretrade.h.model.DisplayData;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

import java.math.BigDecimal;

public class ResizeVolumeHandler implements Feature {

    protected static final int Volume = 51;
    protected static final int TotalVolume = 52;

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        final int[] fieldIds = tickData.getFieldIds();

        int fIdxVolume = -1;
        int fIdxTotalVolume = -1;

        // The last matching column wins; -1 marks an absent column, and with both absent the row
        // loop changes nothing.
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] == Volume) fIdxVolume = j;
            else if (fieldIds[j] == TotalVolume) fIdxTotalVolume = j;
        }

        // Null rows are skipped, so the data array may contain gaps.
        for (TickRow quote : tickData.getData()) {
            if (quote == null)
                continue;

            // VolumeFactorHandler reads this string, parses it as a BigDecimal and replaces it
            // with the formatted volume.
            if (fIdxVolume != -1) {
                String resizeVolume = quote.getValue(fIdxVolume);
                DisplayData data = quote.getFeatureData();
                data.m_sResizeVolume = resizeVolume;
            }
            if (fIdxTotalVolume != -1) {
                String resizeTotalVolume = quote.getValue(fIdxTotalVolume);
                DisplayData data = quote.getFeatureData();
                data.m_sResizeTotalVolume = resizeTotalVolume;
            }

        }
        return false;
    }

    /**
     * 判斷BigDecimal是否有小數後數值
     */
    private boolean hasFraction(BigDecimal n) {
        boolean hasFraction = false;
        try {
            int i = n.intValue();
            if (n.compareTo(new BigDecimal(i)) != 0) hasFraction = true;
        } catch (Exception e) {
        }
        return hasFraction;
    }
}
