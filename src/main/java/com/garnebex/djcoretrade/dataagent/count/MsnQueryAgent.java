/*
 * Turns the rows of two notice grids of one trade service into records and hands them to
 * registered HoldingCallbacks. refresh drops the kept records and refs both grids anew; notifyData
 * then parses each updated row, storing match rows as OrderRecords and only forwarding order rows
 * as OrderReportRecords. Parsing needs the SchemaSet from onEvent, so updates that arrive before
 * it are skipped. The stored records, locked on the list itself, back the count, removal and
 * account queries, while callbacks live in a copy-on-write list.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.api.HoldingCallback;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.SpotRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The order and match notices ("MSN") of one trade server: it refs the order-notice and
 * match-notice grids of the trade service, keeps every match notice as an OrderRecord (an order
 * notice is an OrderReportRecord, as MsnController takes them), and tells its callbacks of each new notice. The match counts are read from the kept records by account
 * row id (rid) and product type.
 */
public class MsnQueryAgent extends BaseSubSvc implements HoldingDataService, SpotDetailListener {
    private static final Logger logger = LoggerFactory.getLogger(MsnQueryAgent.class);

    /**
     * Copy-on-write, so iterating in notifyData and onError does not throw while a callback
     * registers or unregisters during delivery.
     */
    private final CopyOnWriteArrayList<HoldingCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Every read and write locks on this list, and getHoldings returns a copy so callers can
     * iterate without the lock.
     */
    private final List<OrderRecord> mRecords = new ArrayList<>();
    private SchemaSet mSchemaSet;
    private SpotRef mOrderSpotRef;
    private SpotRef mMatchSpotRef;

    public MsnQueryAgent(TradeServiceHost host) {
        super(host);
        this.mSubSvcType = SubSvcType.MSNQuery;
    }

    @Override
    protected String onStart() {
        return "djs:trade.V1";
    }

    @Override
    protected void onSvcRefSet() {
        // Runs once the base class has a service ref, so the grids are first ref'd here.
        refresh();
    }

    @Override
    public void onEvent(SchemaSet schemaSet) {
        mSchemaSet = schemaSet;
    }

    /** Refs both notice grids again, from their first row. */
    @Override
    public void refresh() {
        if (mSvcRef == null) {
            return;
        }
        // The previous refs are released before being replaced, so repeated refresh calls do not
        // leave earlier refs alive.
        if (mOrderSpotRef != null) {
            mOrderSpotRef.unref3();
        }
        if (mMatchSpotRef != null) {
            mMatchSpotRef.unref3();
        }
        // The new refs start again from the first row, so the records are cleared first; otherwise
        // every notice would be stored a second time.
        synchronized (mRecords) {
            mRecords.clear();
        }
        mOrderSpotRef = mSvcRef.createSpotRef(MidModelFactory.orderMsnModel(), this);
        mOrderSpotRef.ref3();
        mMatchSpotRef = mSvcRef.createSpotRef(MidModelFactory.matchMsnModel(), this);
        mMatchSpotRef.ref3();
    }

    /** New rows of a notice grid become records, and every callback hears of each. */
    @Override
    public void notifyData(int mid, SpotDataUpdateStatus updateStatus) {
        super.notifyData(mid, updateStatus);
        if (mSvcRef == null || mSchemaSet == null || updateStatus == null || updateStatus.updateRowIndices == null) {
            return;
        }
        // The mid id tells which of the two grids the update came from; updates of any other model
        // are ignored.
        boolean isOrder = mOrderSpotRef != null && mOrderSpotRef.getMidId() == mid;
        boolean isMatch = mMatchSpotRef != null && mMatchSpotRef.getMidId() == mid;
        if (!isOrder && !isMatch) {
            return;
        }
        SpotDataRows rows = mSvcRef.getModel(mid);
        if (rows == null) {
            return;
        }
        // Each index is read as its own notice, so an update of three rows yields three records
        // and three rounds of callbacks.
        for (int index : updateStatus.updateRowIndices) {
            IDataRow row = rows.getRow(index);
            if (isMatch) {
                OrderRecord record = OrderRecord.create(row, mSchemaSet, mid);
                // A row that OrderRecord.create cannot turn into a record is skipped: it is
                // neither stored nor announced.
                if (record == null) {
                    continue;
                }
                synchronized (mRecords) {
                    mRecords.add(record);
                }
                // Callbacks run outside the lock, and each one hears of the record twice: first as
                // the holding, then as trade data keyed by the record's rid as a string and its
                // TT.
                for (HoldingCallback cb : mCallbacks) {
                    cb.onHoldingLoaded(this, null, mTSID, record);
                    cb.onTradeDataLoaded(this, null, mTSID, String.valueOf(record.getAidRid()), record.getTT());
                }
            } else {
                OrderReportRecord report = OrderReportRecord.create(row, mSchemaSet, mid);
                if (report == null) {
                    continue;
                }
                // Order reports are only forwarded and never enter mRecords, so they are not
                // counted by getHoldingCount.
                for (HoldingCallback cb : mCallbacks) {
                    cb.onHoldingDetailLoaded(this, null, mTSID, report);
                }
            }
        }
    }

    @Override
    protected void onError(NamedItem error) {
        for (HoldingCallback cb : mCallbacks) {
            cb.onError(this, error);
        }
    }

    @Override
    public List<OrderRecord> getHoldings() {
        synchronized (mRecords) {
            return new ArrayList<>(mRecords);
        }
    }

    /**
     * Drops the records of accounts the trade server no longer has, and puts their rids (once
     * each) into pvAccounts.
     */
    @Override
    public void setAccountList(List<String> pvAccounts) {
        synchronized (mRecords) {
            Iterator<OrderRecord> it = mRecords.iterator();
            while (it.hasNext()) {
                OrderRecord record = it.next();
                // pvAccounts is filled in place and may already hold rids; the contains check
                // keeps it free of repeats, so two dropped records of rid 7 add "7" only once.
                if (getAccount(record.getAidRid()) == null) {
                    String rid = String.valueOf(record.getAidRid());
                    if (!pvAccounts.contains(rid)) {
                        pvAccounts.add(rid);
                    }
                    it.remove();
                }
            }
        }
    }

    /** Forgets the records of rid ("" for every rid) of type (ALL for every type). */
    @Override
    public void removeHolding(String id, ProductType type) {
        synchronized (mRecords) {
            Iterator<OrderRecord> it = mRecords.iterator();
            while (it.hasNext()) {
                if (matches(it.next(), id, type)) {
                    it.remove();
                }
            }
        }
    }

    /** The number of records of rid ("" for every rid) of type (ALL for every type). */
    @Override
    public int getHoldingCount(String id, ProductType type) {
        int count = 0;
        synchronized (mRecords) {
            for (OrderRecord record : mRecords) {
                if (matches(record, id, type)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean matches(OrderRecord record, String rid, ProductType type) {
        // A null or empty rid and a null or ALL type act as wildcards; otherwise the rid is
        // compared with the decimal string of getAidRid, so "12" matches rid 12 but "012" does
        // not.
        boolean ridMatches = rid == null || rid.isEmpty() || rid.equals(String.valueOf(record.getAidRid()));
        boolean typeMatches = type == null || type == ProductType.ALL || type == record.getTT();
        return ridMatches && typeMatches;
    }

    /** Registers pvCallback for the notices (the name is the one its callers use). */
    @Override
    public void removeAgent(HoldingCallback pvCallback) {
        // addIfAbsent keeps a callback from being registered twice, which would make it hear each
        // notice twice.
        mCallbacks.addIfAbsent(pvCallback);
    }

    @Override
    public void unregisterCallback(HoldingCallback pvCallback) {
        mCallbacks.remove(pvCallback);
    }

    @Override
    public void dispose() {
        // Stored records are left in place; only the refs and the callbacks are released here.
        if (mOrderSpotRef != null) {
            mOrderSpotRef.unref3();
            mOrderSpotRef = null;
        }
        if (mMatchSpotRef != null) {
            mMatchSpotRef.unref3();
            mMatchSpotRef = null;
        }
        mCallbacks.clear();
        super.dispose();
    }

    @Override
    public void onDetail(SpotRef item, SpotRefStatus status) {
        // A failed ref is logged and reported through notifyError; a successful one needs no
        // action here, because its rows arrive through notifyData.
        if (!status.success) {
            logger.error("msn ref failed: {}", status.errMessage);
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void onSummary(SpotRef item, SpotUnrefStatus status) {
    }

    @Override
    public void onDetailUpdate(SpotRef item, SpotRefStatus status) {
        // A ref update is judged like the first ref result, so a later failure is reported the
        // same way.
        onDetail(item, status);
    }
}
