/*
 * Forwards trade settings screen actions to the repository, refreshing a single item view after a
 * successful value change.
 */
package com.garnebex.djcoreapp.controller.setting.trade;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

public class TradeSettingPresenter implements TradeSettingContract.Presenter {
    private TradeSettingContract.View2 mView;
    private TradeSettingRepository mRepository;

    public TradeSettingPresenter(TradeSettingContract.View2 view, TradeSettingRepository repository) {
        mView = view;
        mRepository = repository;
    }

    @Override
    public PushMsgType getPushMsgType() {
        // The push type is fixed by the repository at construction.
        return mRepository.getPushMsgType();
    }

    @Override
    public void loadSettings() {
        mView.showSettingGroups(mRepository.getSettingGroupList());
    }

    @Override
    public void setSettingValue(String brokerId, String newValue) {
        // The key is the broker id used as item tag; an unknown id leaves the view as it was.
        if (!mRepository.updateItemValue(brokerId, newValue)) {
            return;
        }

        mView.updateItemView(brokerId, mRepository.getItem(brokerId));
    }

    @Override
    public void saveSettings() {
        mRepository.saveAll();
    }
}
