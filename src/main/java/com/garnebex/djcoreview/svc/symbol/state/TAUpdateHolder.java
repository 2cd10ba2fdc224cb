/*
 * Declares only the nested value type TAUpdateStatus. It reports which series were updated (price
 * history, the main indicator or a sub indicator), each with a flag and a start/end index pair
 * that callers fill in directly.
 */
package com.garnebex.djcoreview.svc.symbol.state;

import com.garnebex.djcore.data.model.TechnicalIndicator;

/**
 * Interface describing how technical analysis data is updated.
 *
 */

public interface TAUpdateHolder {
    class TAUpdateStatus {
        public boolean histUpdate = false;
        public boolean mainTAUpdate = false;
        public boolean subTAUpdate = false;

        public TechnicalIndicator mainTA;
        public int mainTAStart;
        public int mainTAEnd;

        public TechnicalIndicator subTA;
        public int subTAStart;
        public int subTAEnd;

        public int histStart;
        public int histEnd;

        @Override
        public String toString () {
            // Prints each group as its flag, then its indicator where one exists, then start and
            // end, for logging.
            return String.format ("<TAUpdateStatus:hist={%s,%d,%d} main={%s,%s,%d,%d}, sub={%s,%s,%d,%d}>",
                    this.histUpdate, this.histStart, this.histEnd,
                    this.mainTAUpdate, this.mainTA, this.mainTAStart, this.mainTAEnd,
                    this.subTAUpdate, this.subTA, this.subTAStart, this.subTAEnd
                    );
        }

    }
}
