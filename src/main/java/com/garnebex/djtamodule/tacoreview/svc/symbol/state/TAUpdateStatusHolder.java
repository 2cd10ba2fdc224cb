/*
 * Carries the result of one update as public fields: for the history, the main indicator and the
 * sub indicator, a flag says whether that part updated, and start and end values go with it.
 * toString prints all eleven fields in one line for logging.
 */
package com.garnebex.djtamodule.tacoreview.svc.symbol.state;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public interface TAUpdateStatusHolder {
    class TAUpdateStatus {
        public boolean histUpdate = false;
        public int histStart;
        public int histEnd;
        public boolean mainTAUpdate = false;
        public TechnicalIndicator mainTA;
        public int mainTAStart;
        public int mainTAEnd;
        public boolean subTAUpdate = false;
        public TechnicalIndicator subTA;
        public int subTAStart;
        public int subTAEnd;

        @Override
        public String toString() {
            return String.format("<TAUpdateStatus:hist={%s,%d,%d} main={%s,%s,%d,%d}, sub={%s,%s,%d,%d}>",
                    histUpdate, histStart, histEnd,
                    mainTAUpdate, mainTA, mainTAStart, mainTAEnd,
                    subTAUpdate, subTA, subTAStart, subTAEnd);
        }
    }
}
