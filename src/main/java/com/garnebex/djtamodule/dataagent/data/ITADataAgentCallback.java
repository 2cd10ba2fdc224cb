/*
 * Defines how a data agent reports back: a new StockDetail status, the outcome of a history
 * request as a HistoryRequestStatus, and a list of UpdateStatus records giving which index ranges
 * of an indicator changed. UpdateStatus is a mutable holder whose public fields are read and
 * written directly.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.StockDetail;

import app.chart2.IndicatorType;

import java.util.List;

public interface ITADataAgentCallback {
    void onStatusChanged(StockDetail status);
    void onRequestResult(HistoryRequestStatus status);

    void onItemsUpdated(List<UpdateStatus> updateStatus);

    /**
     * Only one outcome exists, a failed history request, and getCode returns 0 for it.
     */
    enum HistoryRequestStatus {
        REQUEST_HISTORY_FAIL(0);

        private int code = 0;
        HistoryRequestStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    class UpdateStatus {
        public IndicatorType UPDATED_MID;
        /**
         * Every range bound starts at -1, so a bound that is never assigned stays -1; history
         * updates, real-time updates and new real-time items each have a start and end pair.
         */
        public int UPDATE_HIST_START = -1;
        public int UPDATE_HIST_END = -1;
        public int UPDATE_RT_START = -1;
        public int UPDATE_RT_END = -1;
        public int NEW_RT_START = -1;
        public int NEW_RT_END = -1;

        public UpdateStatus() {

        }

        /**
         * A null source leaves the new record with a null indicator and all six bounds at -1, the
         * same as the no-arg constructor; otherwise each field is copied, and both records share
         * the same IndicatorType reference.
         */
        public UpdateStatus(UpdateStatus src) {
            if(null == src) {

            } else {
                this.UPDATED_MID = src.UPDATED_MID;
                this.UPDATE_HIST_START = src.UPDATE_HIST_START;
                this.UPDATE_HIST_END = src.UPDATE_HIST_END;
                this.UPDATE_RT_START = src.UPDATE_RT_START;
                this.UPDATE_RT_END = src.UPDATE_RT_END;
                this.NEW_RT_START = src.NEW_RT_START;
                this.NEW_RT_END = src.NEW_RT_END;
            }
        }

        public UpdateStatus(IndicatorType mid,
                            int updateHistStart, int updateHistEnd, int updateRTStart, int updateRTEnd, int newRTStart, int newRTEnd) {
            this.UPDATED_MID = mid;
            this.UPDATE_HIST_START = updateHistStart;
            this.UPDATE_HIST_END = updateHistEnd;
            this.UPDATE_RT_START = updateRTStart;
            this.UPDATE_RT_END = updateRTEnd;
            this.NEW_RT_START = newRTStart;
            this.NEW_RT_END = newRTEnd;
        }

        /**
         * A null indicator, as the no-arg and null-copy constructors leave it, is printed as null.
         */
        @Override
        public String toString() {
            return String.format("<TADataAgentUpdateStatus:{%d, %d, %d, %d, %d, %d, %d}>",
                    this.UPDATED_MID == null ? null : this.UPDATED_MID.getMid(),
                    this.UPDATE_HIST_START,
                    this.UPDATE_HIST_END,
                    this.UPDATE_RT_START,
                    this.UPDATE_RT_END,
                    this.NEW_RT_START,
                    this.NEW_RT_END
            );
        }
    }
}
