/*
 * Supplies futures contract details built from parsed contract data and fills each contract's
 * items with symbol info as that info finishes loading. setContracts indexes contracts by id.
 * getFutureContract borrows a SymbolKey per item and returns a FutureData that is filled at once
 * if all keys are ready, or later when onEvent sees the last SymbolInfo event; that later fill
 * also posts a TradeFutureInfo event. Both entry points are synchronized because they share the
 * current contract, item list and key map. The instance registers on the EventBus when built and
 * unregisters in reload.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.option.FutureData;
import com.garnebex.djcore.data.trade.option.FutureItem;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureContract;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureContracts;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureItem;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeFutureInfo implements IContractProvider {
    private static final Logger logger = LoggerFactory.getLogger(TradeFutureInfo.class);

    public TradeFutureInfo() {
        EventBus.register(this);
    }

    public void setContracts(EFutureContracts data) {
        mContracts = data;
        // Clearing first drops contracts missing from the new data; a repeated id keeps the later
        // contract.
        mFtrContractsMap.clear();
        for (EFutureContract contract : data.mContracts) {
            mFtrContractsMap.put(contract.mID, contract);
        }
    }

    @Override
    public synchronized IFutureContract getFutureContract(String cid) {
        // Each call starts fresh state; an unknown cid returns an empty FutureData that is not
        // marked ready. Keys a previous contract still waits for are handed back first.
        releaseSymbolKeys();
        mCID = cid;
        mFutureData = new FutureData();
        mTradeFutureItems = new ArrayList<>();

        if (mFtrContractsMap.containsKey(cid)) {
            EFutureContract cont = mFtrContractsMap.get(cid);
            List<EFutureItem> items = cont.mItems;
            if (items != null) {
                for (EFutureItem item : items) {
                    // Keys are tracked before the month check, so an item skipped for a bad month
                    // still waits for its symbol to load.
                    SymbolKey key = SymbolDataManager.getInstance().createSymbolKey(item.mID);
                    if (key == null) continue;
                    mSymbolKeyMap.put(item.mID, key);

                    boolean suc = false;
                    String month = "";
                    try {
                        // The month must parse as an integer: "3" becomes "03", "12" stays "12",
                        // and a value such as "Mar" drops the item.
                        int imonth = Integer.parseInt(item.mMonth);
                        month = String.format("%02d", imonth);
                        suc = true;
                    } catch (NumberFormatException ignore) {
                    }
                    if (!suc) continue;

                    String name;
                    // The name is year, slash, two-digit month, plus the WContract suffix when
                    // present; year Y, month "3" and suffix W give "Y/03W".
                    if (!DjHelper.isNullOrEmpty(item.mWContract)) {
                        name = String.format("%s/%s%s", item.mYear, month, item.mWContract);
                    } else {
                        name = String.format("%s/%s", item.mYear, month);
                    }

                    mTradeFutureItems.add(new FutureItem(item.mID, item.mName, name, item.mYear, month, item.mWContract));
                }
            }
            // Keys still loading stay tracked so onEvent can publish once all of them are ready.
            fillIfAllReady();
        }
        // The returned object is the one later filled in place, so a caller holding it sees
        // readiness change; for a known cid with no trackable items it is ready at once.
        return mFutureData;
    }

    private void populateFutureData() {
        mFutureData.setReady(true);
        mFutureData.setFutureItemList(mTradeFutureItems);
        mFutureData.setContractID(mCID);
        mFutureData.setContractName(mFtrContractsMap.get(mCID).mName);
    }

    private void updateItemsFromSymbols() {
        // Copies the market type code, sub-type and validity from each item's key; state is 0 for
        // a valid detail and -1 otherwise.
        for (FutureItem item : mTradeFutureItems) {
            if (!mSymbolKeyMap.containsKey(item.getSymbolID())) continue;
            SymbolKey skey = mSymbolKeyMap.get(item.getSymbolID());
            StockDetail detail = skey.getStockDetail();
            item.setST(detail.getMarketType().getVersionCode());
            item.setSST(detail.getSubSymbolType());
            item.setState(detail.isValid() ? 0 : -1);
        }
    }

    @Override
    public void reload() {
        // After this no SymbolInfo events arrive, so onEvent no longer fills a contract that is
        // still waiting.
        EventBus.unregister(this);
        releaseSymbolKeys();
    }

    public synchronized void onEvent(DataEvent event) {
        if (event.mKind == DataEvent.DataEventKind.SymbolInfo) {
            Pair2 pair = (Pair2) event.mTypeObj;
            // The first element of the event payload is a comma-separated string whose first field
            // is the symbol id; "A,B" is matched as "A".
            String seq = (String) pair.first;
            String[] arr = seq.split(",");
            if (arr.length > 0) {
                String id = arr[0];
                // Keys are released once the data is filled, so later events for the same ids are
                // ignored and the TradeFutureInfo event is posted only once per contract.
                if (mSymbolKeyMap.containsKey(id)) {
                    SymbolKey key = mSymbolKeyMap.get(id);
                    key.refresh();
                    notifyIfAllReady(event);
                }
            }
        }
    }

    // Publishes the contract data once every pending symbol has been loaded.
    private void notifyIfAllReady(DataEvent event) {
        if (fillIfAllReady()) {
            event = new DataEvent(DataEvent.DataEventKind.TradeFutureInfo, null);
            EventBus.post(event);
        }
    }

    // Stops at the first key not ready, so nothing is filled until all tracked keys are ready;
    // then the contract data is filled and the keys are handed back.
    private boolean fillIfAllReady() {
        for (SymbolKey key : mSymbolKeyMap.values()) {
            if (!key.isReady()) {
                return false;
            }
        }
        updateItemsFromSymbols();
        populateFutureData();
        releaseSymbolKeys();
        return true;
    }

    /**
     * Returns every borrowed key to the manager before clearing, keeping
     * createSymbolKey/releaseSymbolKey calls paired.
     */
    private void releaseSymbolKeys() {
        for (SymbolKey key : mSymbolKeyMap.values()) {
            SymbolDataManager.getInstance().releaseSymbolKey(key);
        }
        mSymbolKeyMap.clear();
    }

    /**
     * State of the contract last requested; each getFutureContract call replaces it.
     */
    private String mCID;
    private FutureData mFutureData;
    private List<FutureItem> mTradeFutureItems;

    private HashMap<String, EFutureContract> mFtrContractsMap = new HashMap<>();
    private EFutureContracts mContracts;
    private Map<String, SymbolKey> mSymbolKeyMap = new ConcurrentHashMap<>();
}
