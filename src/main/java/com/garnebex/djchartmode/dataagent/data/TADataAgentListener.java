/*
 * Callback interface for a chart data agent: onStatusUpdate delivers a list of UpdateStatus
 * records, onPeriodChanged the new StockDetail, and onError an ErrorType. UpdateStatus pairs an
 * indicator type with start and end indices for updated history, updated real-time and new
 * real-time items, each -1 until set.
 */
package com.garnebex.djchartmode.dataagent.data;

import app.chart2.IndicatorType;
import com.garnebex.djcore.data.model.StockDetail;

import java.util.List;

public interface TADataAgentListener {

    void onStatusUpdate(List<UpdateStatus> list);

    void onPeriodChanged(StockDetail periodChanged);

    void onError(ErrorType errorType);

    //region ====== TADataAgentUpdateStatus ======
    class UpdateStatus {

        public IndicatorType UPDATED_MID;
        public int UPDATE_HIST_START = -1;
        public int UPDATE_HIST_END = -1;
        public int UPDATE_RT_START = -1;
        public int UPDATE_RT_END = -1;
        public int NEW_RT_START = -1;
        public int NEW_RT_END = -1;

        public UpdateStatus() {
        }

        /**
         * A null source leaves every field at its default, a null type and -1 bounds. Otherwise
         * fields are copied one by one, so the IndicatorType reference is shared.
         */
        public UpdateStatus(UpdateStatus src) {
            if (src != null) {
                UPDATED_MID = src.UPDATED_MID;
                UPDATE_HIST_START = src.UPDATE_HIST_START;
                UPDATE_HIST_END = src.UPDATE_HIST_END;
                UPDATE_RT_START = src.UPDATE_RT_START;
                UPDATE_RT_END = src.UPDATE_RT_END;
                NEW_RT_START = src.NEW_RT_START;
                NEW_RT_END = src.NEW_RT_END;
            }
        }

        /**
         * The history pair comes before the two real-time pairs, matching the field order.
         */
        public UpdateStatus(
                IndicatorType mid,
                int UPDATE_HIST_START, int UPDATE_HIST_END,
                int UPDATE_RT_START, int UPDATE_RT_END,
                int NEW_RT_START, int NEW_RT_END) {
            this.UPDATED_MID = mid;
            this.UPDATE_HIST_START = UPDATE_HIST_START;
            this.UPDATE_HIST_END = UPDATE_HIST_END;
            this.UPDATE_RT_START = UPDATE_RT_START;
            this.UPDATE_RT_END = UPDATE_RT_END;
            this.NEW_RT_START = NEW_RT_START;
            this.NEW_RT_END = NEW_RT_END;
        }

        /**
         * Prints the type's mid followed by the six bounds in field order.
         */
        @Override
        public String toString() {
            // A null UPDATED_MID is printed as null.
            return String.format("<TADataAgentUpdateStatus:{%d, %d, %d, %d, %d, %d, %d}>",
                    this.UPDATED_MID == null ? null : this.UPDATED_MID.getMid(),
                    this.UPDATE_HIST_START, this.UPDATE_HIST_END,
                    this.UPDATE_RT_START, this.UPDATE_RT_END,
                    this.NEW_RT_START, this.NEW_RT_END);
        }
    }
    //endregion

    //region ===== Enums ======
    enum ErrorType {
        /**
         * The only error constant, carrying value 0, which getValue returns.
         */
        REQUEST_HISTORY_FAIL(0);

        private int value = 0;

        private ErrorType(int value) {
            this.value = value;
        }

        /**
         * @return Int 值
         */
        public int getValue() {
            return this.value;
        }
    }

    //endregion
}
