/*
 * Base list adapter whose row count comes from the sensor data holder and whose item ids are
 * positions, leaving getView for subclasses. It caches TradeSymbolInfo per symbol: getSymbolInfo
 * requests missing entries from the SymbolInfoWrapper singleton, and onSymbolInfoReady stores the
 * reply and redraws. release drops the host, holder and cache.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.HashMap;

public class BaseAlertAdapter extends BaseAdapter implements SymbolInfoCallback {

    protected Context mContext = null;
    protected ModeHost mHost = null;
    protected SensorDataReceiver mSensorDataHolder = null;
    protected boolean mInSearchMode = false;

    protected SymbolInfoWrapper mSymbolInfoWrapper = null;
    protected HashMap<String, TradeSymbolInfo> mSymbolInfoMap = new HashMap<>();

    public void setContext(Context context) {
        mContext = context;
    }

    public void setHost(ModeHost host) {
        mHost = host;
    }

    public void setSensorDataHolder(SensorDataReceiver sensorDataHolder) {
        this.mSensorDataHolder = sensorDataHolder;
    }

    /**
     * Reloads the holder's data before redrawing; with no holder it only redraws.
     */
    public void refresh() {
        if (mSensorDataHolder != null)
            mSensorDataHolder.loadSensorData();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first call for a symbol returns null and sends a request; because the key is added only
     * when a reply arrives, each call before then sends another request.
     */
    protected TradeSymbolInfo getSymbolInfo(String symbolID) {
        if (mSymbolInfoWrapper == null)
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        if (!mSymbolInfoMap.containsKey(symbolID))
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        return mSymbolInfoMap.get(symbolID);
    }

    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
        mSymbolInfoMap.put(symbolId, symbolInfo);
        notifyDataSetChanged();
    }

    /**
     * Errors add no cache entry, so the next getSymbolInfo for that symbol requests again.
     */
    @Override
    public void onSymbolInfoError(String symbolId, String error1, String error2) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        // Zero when no holder is set, for example after release.
        return mSensorDataHolder == null ? 0 : mSensorDataHolder.getVisibleCount();
    }

    public void release() {
        // Nulled so the next getSymbolInfo fetches the singleton again.
        mSymbolInfoWrapper = null;
        mSymbolInfoMap.clear();
        mHost = null;
        mSensorDataHolder = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
