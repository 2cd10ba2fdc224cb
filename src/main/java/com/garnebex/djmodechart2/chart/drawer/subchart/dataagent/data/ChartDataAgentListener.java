/*
 * Declares the callbacks a chart data agent's listener receives: symbol details ready, a request
 * status, and a list of per-indicator update ranges after conversion. UpdateStatus bundles one
 * indicator ID with start/end indices for updated history, updated real-time data and newly added
 * real-time data. Every index defaults to -1 and the ID to null until set. RequestStatus carries
 * an int code for each status.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;

import java.util.List;

public interface ChartDataAgentListener {
    enum RequestStatus {
        REQUEST_HISTORY_FAIL(0x0000),
        ;

        /**
         * Set only by the constructor; REQUEST_HISTORY_FAIL uses 0.
         */
        private int value = 0x0000;
        // 宣告enum建構子的存取修飾子宣告為private只有enum內部可以建立，外部看不見
        private RequestStatus(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    void onSymbolInfoReady(StockDetail detail);

    void onRequestStatus(RequestStatus status);

    void onConvertReady(List<UpdateStatus> status);

    class UpdateStatus {
        public IndicatorMid UPDATED_MID = null;
        public int UPDATE_HIST_START = -1;
        public int UPDATE_HIST_END = -1;
        public int UPDATE_RT_START = -1;
        public int UPDATE_RT_END = -1;
        public int NEW_RT_START = -1;
        public int NEW_RT_END = -1;

        public UpdateStatus() {}

        /**
         * A null source leaves every field at its default (null ID, -1 indices), which gives an
         * unset status instead of an exception.
         */
        public UpdateStatus(UpdateStatus copyMe) {
            if (null != copyMe) {
                UPDATED_MID       = copyMe.UPDATED_MID;
                UPDATE_HIST_START = copyMe.UPDATE_HIST_START;
                UPDATE_HIST_END   = copyMe.UPDATE_HIST_END;
                UPDATE_RT_START   = copyMe.UPDATE_RT_START;
                UPDATE_RT_END     = copyMe.UPDATE_RT_END;
                NEW_RT_START      = copyMe.NEW_RT_START;
                NEW_RT_END        = copyMe.NEW_RT_END;
            }
        }

        public UpdateStatus(final IndicatorMid $Mid,
                            int $UpdateHistStart, final int $UpdateHistEnd,
                            int $RtUpdateStart, final int $RtUpdateEnd,
                            int $NewRtStart, final int $NewRtEnd) {
            UPDATED_MID       = $Mid;
            UPDATE_HIST_START = $UpdateHistStart;
            UPDATE_HIST_END   = $UpdateHistEnd;
            UPDATE_RT_START   = $RtUpdateStart;
            UPDATE_RT_END     = $RtUpdateEnd;
            NEW_RT_START      = $NewRtStart;
            NEW_RT_END        = $NewRtEnd;
        }

        @Override
        public String toString() {
            // A null ID is printed as "null", because %d formats a null argument that way.
            return String.format("<ChartDataAgentUpdateStatus:{%d, %d, %d, %d, %d, %d, %d}>",
                UPDATED_MID == null ? null : UPDATED_MID.getMid(), UPDATE_HIST_START, UPDATE_HIST_END,
                UPDATE_RT_START, UPDATE_RT_END, NEW_RT_START, NEW_RT_END);
        }
    }
}
