/*
 * Holds a section heading for the list, either as a string resource resolved against a Context
 * when asked or as a plain name taken from a broker or group; getType returns 0.
 */
package com.garnebex.djcoreapp.controller.trade.account.item;

import android.content.Context;

import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoretrade.response.SubGroupResult;

public class SubtitleItem implements ItemType {

    /**
     * Boxed so that null can mean no resource was given.
     */
    private Integer mSubtitleNameRes = null;
    private String mSubtitleName = null;

    public SubtitleItem(int subtitleNameRes) {
        mSubtitleNameRes = subtitleNameRes;
    }

    public SubtitleItem(BrokerList.Broker broker) {
        mSubtitleName = broker.name;
    }

    public SubtitleItem(SubGroupResult.SubGroup group) {
        // A null group leaves both fields null, so getSubtitle returns null.
        if (group != null)
            mSubtitleName = group.groupName;
    }

    public SubtitleItem(AccountType type) {
        // Any other AccountType value leaves both fields null, so getSubtitle returns null.
        switch (type) {
            case RealAccount:
                mSubtitleNameRes = AppResources.StringRes.string_trade_account_realAccount;
                break;
            case SimAccount:
                mSubtitleNameRes = AppResources.StringRes.string_trade_account_simAccount;
                break;
        }
    }

    public String getSubtitle(Context context) {
        // The resource wins when set; each constructor sets at most one of the two fields.
        if (mSubtitleNameRes == null)
            return mSubtitleName;

        return context.getString(mSubtitleNameRes);
    }

    @Override
    public int getType() {
        return 0;
    }

}
