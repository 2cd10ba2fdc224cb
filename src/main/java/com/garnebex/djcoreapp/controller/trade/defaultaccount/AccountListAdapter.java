/*
 * Feeds a RecyclerView a flat list of subtitle rows and account rows, and tracks which account the
 * user has picked as the default for each account type. Rows are created and bound by their
 * getType code: 3 is an account row and 0 is a subtitle. Tapping an account row replaces the map
 * entry for that account's type and rebinds every row, so each type shows at most one checked
 * account, as judged by equals. setAccountList and setDefaultAccountMap only swap references, so
 * the caller must follow them with notifyDataSetChanged.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    /**
     * 帳號列表資料
     */
    private List<ItemType> mAccountList = new ArrayList<>();

    /**
     * Holds at most one account per type, because put replaces any earlier entry. After
     * setDefaultAccountMap this is the very map the caller passed, so writes here change that map
     * too.
     */
    private Map<AccountType, TradeAccount> mDefaultTypeAccountMap = new HashMap<>();

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rows whose tag was set to a TradeAccountItem by AccountViewHolder.bind react;
            // any other tag is ignored.
            if (!(v.getTag() instanceof TradeAccountItem)) {
                return;
            }
            putDefaultAccount(((TradeAccountItem) v.getTag()).getTradeAccount());
            // A full refresh is needed because the previous default of the same type, which may
            // sit in any other row, must lose its check.
            notifyDataSetChanged();
        }
    };

    public AccountListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given reference and does not notify, so showAccountList calls notifyDataSetChanged
     * right after it.
     */
    public void setAccountList(List<ItemType> accountList) {
        mAccountList = accountList;
    }

    /**
     * The key is the account's own type, so picking a second Stock account replaces the first
     * Stock entry.
     */
    public void putDefaultAccount(TradeAccount tradeAccount) {
        mDefaultTypeAccountMap.put(tradeAccount.getAccType(), tradeAccount);
    }

    /**
     * Returns the live map, not a copy; its values are what the view saves.
     */
    public Map<AccountType, TradeAccount> getDefaultAccountMap() {
        return mDefaultTypeAccountMap;
    }

    @Override
    public int getItemViewType(int position) {
        return mAccountList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mAccountList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3: {
                // 帳號項目
                View itemView = mInflater.inflate(LayoutRes.layout_trade_account_set_default_account_item,
                        parent, false);
                return new AccountViewHolder(itemView, mItemClickListener);
            }
            case 0: {
                // 子標題
                View itemView = mInflater.inflate(LayoutRes.layout_trade_account_set_default_account_subtitle_item,
                        parent, false);
                return new SubtitleViewHolder(itemView);
            }
            // Any other type code yields a null holder, so the item list must hold only items of
            // type 3 or 0.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemType itemType = mAccountList.get(position);
        switch (itemType.getType()) {
            case 3: {
                TradeAccountItem accountItem = (TradeAccountItem) itemType;
                AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
                // The checked state is recomputed from the default map on every bind, so a
                // recycled holder never shows the radio state of its previous row.
                accountViewHolder.bind(accountItem, isDefaultAccount(accountItem.getTradeAccount()));
                break;
            }
            case 0: {
                SubtitleItem subtitleItem = (SubtitleItem) itemType;
                SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;
                // The position lets the holder hide its spacer when it is the first row.
                subtitleViewHolder.bind(subtitleItem, position);
                break;
            }
        }
    }

    /**
     * Looks up the default for the account's own type and compares it with equals. A Stock account
     * is checked only if it equals the Stock entry, and it is unchecked when there is no Stock
     * entry.
     */
    private boolean isDefaultAccount(TradeAccount tradeAccount) {
        TradeAccount defaultAccount = mDefaultTypeAccountMap.get(tradeAccount.getAccType());
        if (defaultAccount == null) {
            return false;
        }
        return defaultAccount.equals(tradeAccount);
    }

    /**
     * The presenter passes its own map here, so taps write straight into the presenter's defaults.
     */
    public void setDefaultAccountMap(Map<AccountType, TradeAccount> defaultTypeAccountMap) {
        mDefaultTypeAccountMap = defaultTypeAccountMap;
    }
}
