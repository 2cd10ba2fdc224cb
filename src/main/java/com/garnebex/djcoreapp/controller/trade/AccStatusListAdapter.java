/*
 * Feeds a ListView with the trade accounts of the current login. Each row is a
 * TradeAccStatusListItemView that shows the account's display ID. The constructor loads the list
 * once through reloadAccStatus, and later calls to it refresh the list from the same contract.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;

import java.util.List;

@Deprecated
public class AccStatusListAdapter extends BaseAdapter {
    private List<TradeAccount> mAccStatusList;
    private Context mContext;
    private TradeAccViewContract mTradeAccManager;
    protected LayoutInflater mLayoutInflater;

    public AccStatusListAdapter(Context context, TradeAccViewContract tradeAccManager) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mTradeAccManager = tradeAccManager;
        reloadAccStatus();
    }

    /**
     * 設定帳號清單
     */
    public void reloadAccStatus() {
        // When no account data comes back, the previous list is kept, so a failed reload leaves
        // the rows as they were instead of emptying them.
        UserAccountData userAccountData = mTradeAccManager.getLoginData().getAccountData(mTradeAccManager.getCurrentAccount());
        if (userAccountData != null) {
            mAccStatusList = userAccountData.getAccounts();
        }
    }

    @Override
    public int getCount() {
        if (mAccStatusList != null) {
            return mAccStatusList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mAccStatusList != null) {
            return mAccStatusList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position outside the list returns convertView untouched. A recycled view is cast to
        // TradeAccStatusListItemView, so a view of any other type ends in the catch below.
        if (mAccStatusList != null && position < mAccStatusList.size()) {
            if (convertView == null) {
                convertView = new TradeAccStatusListItemView(mContext);
            }

            try{
                ((TradeAccStatusListItemView) convertView).setAccountStatus(mAccStatusList.get(position).getDisplayAID());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return convertView;
    }
}
