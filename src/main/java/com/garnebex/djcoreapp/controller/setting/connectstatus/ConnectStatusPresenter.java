/*
 * Drives the connection-status screen between its view and the setting repository. start registers
 * a status listener with the trade service host and pushes the full group list to the view. Each
 * later status change re-reads the client IP, quote and changed spot's trade rows and pushes them
 * to the view one at a time. stop removes the same listener instance, so the field must not be
 * reassigned between the two calls.
 */
package com.garnebex.djcoreapp.controller.setting.connectstatus;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.util.List;

public class ConnectStatusPresenter implements ConnectStatusContract.Presenter {

    private ConnectStatusContract.View mView;
    private SettingRepository mRepository;

    public ConnectStatusPresenter(ConnectStatusContract.View view, SettingRepository repository) {

        mView = view;
        mRepository = repository;
    }

    @Override
    public void start() {

        TradeServiceHost.addStatusCallback(statusCallback);
        mView.showSettingGroups(mRepository.getSettingGroups());
    }

    /**
     * Refreshes existing rows in place instead of rebuilding groups; the repository returns only
     * rows it created in an earlier getSettingGroups call, so start must have run for any row to
     * update.
     */
    private SpotConnectionManager.StatusChangeListener statusCallback = new SpotConnectionManager.StatusChangeListener() {
        @Override
        public void onStatusChange(Object sender, String spotName, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {

            showSettingItems(mRepository.getClientIpItems());
            showSettingItems(mRepository.getQuoteItems());
            showSettingItems(mRepository.getTradeItems(spotName));
        }
    };

    private void showSettingItems(List<SettingData> items) {
        for (SettingData item : items) {
            mView.showSettingItem(item);
        }
    }

    @Override
    public void stop() {

        TradeServiceHost.removeStatusCallback(statusCallback);
    }
}
