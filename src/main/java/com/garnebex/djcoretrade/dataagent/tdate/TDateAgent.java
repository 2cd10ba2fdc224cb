/*
 * Keeps the trading-date records sent by the service and looks them up by product type and symbol.
 * Once the service ref is set, a SpotRef is opened on the order query model; data notifications
 * for its mid are parsed row by row into TDateRecord objects stored by row id. Registered
 * callbacks get onEvent after a change and onError on a failure. The schema arrives through
 * onEvent and must be set before rows can parse, because TDateRecord looks up field positions in
 * it; rows that arrive earlier fail to parse and are skipped.
 */
package com.garnebex.djcoretrade.dataagent.tdate;

import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查詢下單日期
 */
public class TDateAgent extends BaseSubSvc implements TradeOrderFactory, SpotDetailListener {

    private static final Logger logger = LoggerFactory.getLogger(TDateAgent.class);

    /**
     * Non-null only between onSvcRefSet and clearSvcRef; notifyData uses its mid to filter
     * notifications.
     */
    protected SpotRef mSpotRef;
    /**
     * Copy-on-write, so the notify loops iterate a snapshot even if the list changes during a
     * callback.
     */
    protected CopyOnWriteArrayList<ResultCallback> mListStatusCB = new CopyOnWriteArrayList<>();
    /**
     * Keyed by row id: a later row with the same id replaces the earlier record. Nothing here
     * removes entries.
     */
    protected volatile ConcurrentHashMap<Integer, TDateRecord> mTDateMap = new ConcurrentHashMap<Integer, TDateRecord>();

    /**
     * Constructor
     *
     * @param host 服務主機
     */
    public TDateAgent(final TradeServiceHost host) {
        super(host);
        mSubSvcType = SubSvcType.TDate;
    }

    @Override
    protected void onSvcRefSet() {
        ModelConfig config = MidModelFactory.orderQueryModel();
        mSpotRef = mSvcRef.createSpotRef(config, this);
        // Each ref3 here is undone by the unref3 in clearSvcRef.
        mSpotRef.ref3();
    }

    @Override
    protected void clearSvcRef() {
        if (mSpotRef != null) {
            mSpotRef.unref3();
            // Cleared so that notifyData ignores any later notifications.
            mSpotRef = null;
        }
    }

    @Override
    protected void onError(final NamedItem err) {
        notifyDataError(err);
    }

    @Override
    protected String onStart() {
        return "dj:tdate.V1";
    }

    @Override
    public TradeOrder createOrder(ProductType tt, String symbolID) {
        logger.debug("getTDate, tt={}, symbolID={}", tt, symbolID);
        String id;     // symbolID 中 "." 之前的部分
        TDateRecord defaultDate = null;   // Default的TDateRecord
        int idx = symbolID.indexOf(".");
        if (idx > -1) {
            id = symbolID.substring(0, idx);
        } else {
            id = symbolID;
        }
        // A record of the same type whose id list contains the id wins at once. A record with an
        // empty list becomes the default. If several defaults exist, the last one visited is kept,
        // and ConcurrentHashMap gives no iteration order. Returns null if nothing matches.
        for (TDateRecord value : mTDateMap.values()) {
            if (value.getAccountInfo() == tt) {
                if (value.getDetails() != null && value.getDetails().size() > 0) {
                    // 假如id在tdateRecord ID List中，回傳該物件
                    if (value.getDetails().contains(id)) {
                        logger.debug("getTDate, in IDList, tt={}, symbolID={}", tt, symbolID);
                        return value;
                    }
                } else {
                    // 沒有 ID List 的視為預設，先暫存給defaultDate
                    logger.debug("getTDate, in default, tt={}, symbolID={}", tt, symbolID);
                    defaultDate = value;
                }
            }
        }

        // 沒找到，且defaultDate有，回傳defaultDate，沒有就回傳null
        logger.debug("getTDate, use default, tt={}, symbolID={}", tt, symbolID);

        return defaultDate;
    }

    @Override
    public void onDetail(SpotRef spotRef, SpotRefStatus status) {
        // Only failures are forwarded; a successful status is ignored.
        if (!status.success) {
            notifyDataError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void notifyData(int mid, SpotDataUpdateStatus status) {
        // Notifications for other mids are ignored, and so is everything after disposal.
        if (mSpotRef != null && mid == mSpotRef.getMidId()) {
            if (mDisposed) return;
            SpotDataRows tdateSet = mSvcRef.getModel(mid);
            // Callbacks are told only when at least one row parsed into a record.
            if (parseUpdateRows(tdateSet, status)) {
                notifyDataUpdate();
            }
        }
    }

    @Override
    public void onSummary(SpotRef spotRef, SpotUnrefStatus status) {

    }

    @Override
    public void onDetailUpdate(SpotRef spotRef, SpotRefStatus status) {

    }

    @Override
    public void onEvent(SchemaSet schemaSet) {
        // Stored statically, so the schema is shared by every TDateRecord parse.
        TDateRecord.setServiceSchema(schemaSet);
    }

    /**
     * 解析更新的 T-DATE 資料
     *
     * @param tdateSet    T-DATE 資料清單
     * @param updateState {@link SpotDataUpdateStatus} update
     * @return {@code true} 有資料更新
     */
    private boolean parseUpdateRows(final SpotDataRows tdateSet, final SpotDataUpdateStatus updateState) {
        // A null index list means nothing changed.
        if (updateState.updateRowIndices == null)
            return false;
        try {
            boolean isUpdated = false;

            //將更新的 row 資料 parse 到 Record 中
            for (int idx : updateState.updateRowIndices) {
                final IDataRow row = tdateSet.getRow(idx);
                // Rows that fail to parse give null and are skipped without stopping the loop.
                final TDateRecord record = TDateRecord.fromRow(row);
                if (record == null)
                    continue;
                isUpdated = true;
                mTDateMap.put(record.getRowId(), record);
            }
            return isUpdated;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parseTDate exception:{}", e);
            notifyDataError(new ErrorInfo(ErrorCode.E_EXCEPTION.getCode(), e.getMessage()));
            return false;
        }
    }

    //Notify call backs that data updated
    private void notifyDataUpdate() {
        // Each callback's exception is caught and logged, so one failing callback does not stop
        // the rest.
        for (ResultCallback cb : mListStatusCB) {
            try {
                cb.onEvent(this, null);

            } catch (Exception e) {
                e.printStackTrace();
                logger.error("onDataUpdate exception:{}", e);
            }
        }
    }

    //Notify call backs that data error
    private void notifyDataError(final NamedItem status) {
        // As in notifyDataUpdate, a throwing callback is logged and the loop continues.
        for (ResultCallback cb : mListStatusCB) {
            try {
                cb.onError(this, status);

            } catch (Exception e) {
                e.printStackTrace();
                logger.error("onDataError exception:{}", e);
            }
        }
    }
}
