/*
 * Paged list of sensor symbol summaries. loadNext asks the symbol packet handler for the page
 * after the rows already held. The reply arrives as a SymbolSummaryUpdate: merge accepts it when
 * it carries this list's tag, and apply inserts its rows at the given start index and records the
 * server's total.
 */
package com.garnebex.djdatasvc.SymbolService.push;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummary;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.SymbolPacketHandler;

import java.util.Map;

public class PushSensorList
        extends PushListBase<SymbolSummary>
        implements SensorSummaryStore {

    public PushSensorList(Map<Object, Object> filter) {
        mFilter = filter;
    }

    public PushSensorList() {

    }

    @Override
    public boolean merge(SymbolSummaryUpdate packet) {
        // Claims an update only when its filter text contains this list's pi= tag; updates with no
        // filter are refused.
        if (packet != null && packet.mFilter != null) {
            return packet.mFilter.contains(mIndexString);
        }

        return false;
    }

    @Override
    public void apply(SymbolSummaryUpdate packet) {
        mHadDataUpdated = true;
        mServerCount = packet.mServercount;
        if (packet.mList.size() > 0) {
            // mStartidx is 1-based. With 30 rows held, a start index of 31 inserts at 30, which
            // appends; an index past size + 1 makes Vector.addAll throw.
            mList.addAll(packet.mStartidx - 1, packet.mList);
        }
    }

    @Override
    public void loadNext() {
        // Built once on the first call and reused, so later changes to the filter map do not reach
        // the requests.
        if (mFilterToken == null) {
            mFilterToken = buildFilterToken();
        }

        SymbolPacketHandler packetHandler = SymbolDataManager
                .getInstance().getCHHost();

        int startIndex = DataConstants.INVALID_GINDEX.intValue();
        if (mList.size() > 0) {
            startIndex = (int) mList.lastElement().mDataKey;
        }

        // Asks for mFetchCount rows starting at offset mList.size(), using the SC_ALL type and the
        // cached token.
        packetHandler.sendXsSensorSymbolSummary(
                mSensorIDs,
                PushMsgType.SC_ALL,
                mList.size(),
                mFetchCount,
                mFilterToken);
    }

    @Override
    public SymbolSummary getRow(int rowIndex) {
        // An out-of-range row index returns null instead of throwing.
        if (rowIndex < 0 || rowIndex >= mList.size()) {
            return null;
        }

        return mList.get(rowIndex);
    }
}
