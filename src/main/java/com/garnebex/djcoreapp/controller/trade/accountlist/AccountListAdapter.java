/*
 * Feeds a mixed list of ItemType entries into a RecyclerView, choosing a layout and holder by each
 * item's getType value. Every rebind passes the current delete mode to the rows. In delete mode, a
 * tap on an account's delete icon moves that account out of the list into a delete list and
 * notifies an optional listener. The delete list is cleared whenever delete mode is set.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;
import com.garnebex.djcoreapp.controller.trade.account.select.BannerProvider;
import com.garnebex.djcoreapp.controller.trade.account.select.broker.BrokerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so removals made by the delete listener also change the
     * caller's list.
     */
    private List<ItemType> mAccountDataList;
    private View.OnClickListener mItemClickListener;
    private View.OnClickListener mAddAccountClickListener;

    private boolean mIsDeleteMode;

    /**
     * Login parameters of accounts removed in the current delete session; getDeleteList hands out
     * this live list.
     */
    private List<LoginInfo> mDeleteList = new ArrayList<LoginInfo>();
    private AccountDeleteListener mChangeListener;

    public AccountListAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
    }

    public void setAccountDataList(List<ItemType> accountDataList) {
        mAccountDataList = accountDataList;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setAddAccountClickListener(View.OnClickListener addAccountClickListener) {
        mAddAccountClickListener = addAccountClickListener;
    }

    /**
     * Because the list is cleared here, deletions must be read with getDeleteList before the mode
     * is set again. Redrawing the rows is left to the caller.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        mDeleteList.clear();
    }

    public interface AccountDeleteListener {
        void onAccountDeleted(LoginInfo pLoginInfo);
    }

    public void setChangeListener(AccountDeleteListener pChangeListener) {
        this.mChangeListener = pChangeListener;
    }

    public List<LoginInfo> getDeleteList() {
        return mDeleteList;
    }

    @Override
    public int getItemViewType(int position) {
        // Requires setAccountDataList to have been called; getItemCount reports zero until then.
        return mAccountDataList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // View types are 0 for a subtitle, 1 for an account row, 2 for the add-account row and 4
        // for a broker row; any other value creates no holder.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_list_subtitle, parent, false);
                return new SubtitleViewHolder(view);

            case 1:
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_list_item, parent, false);
                return new AccountItemViewHolder(view, mItemClickListener, mDeleteClickListener);

            case 2:
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_list_add_account, parent, false);
                return new AddAccountViewHolder(view, mAddAccountClickListener);

            case 4: //券商list
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_broker_list_item, parent, false);
                return new BrokerViewHolder(view, mItemClickListener);

            default:
                break;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemType item = mAccountDataList.get(position);
        int viewType = item.getType();

        // Each type is cast to its matching holder and item class, so an item's getType must agree
        // with its class; for example, type 2 must be an AddAccountItem.
        switch (viewType) {
            case 0:
                ((SubtitleViewHolder) viewHolder).bind((SubtitleItem) item, position);
                break;

            case 1:
                ((AccountItemViewHolder) viewHolder).bind((LoginItem) item, mIsDeleteMode);
                break;

            case 2:
                ((AddAccountViewHolder) viewHolder).bind((AddAccountItem) item, mIsDeleteMode);
                break;

            case 4:
                ((BrokerViewHolder) viewHolder).bind((BannerProvider) item);
                break;

            default:
                break;
        }
    }

    /**
     * Initialized with the adapter instance, so it is ready before onCreateViewHolder hands it to
     * account rows.
     */
    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the LoginItem set by AccountItemViewHolder.bind; views with any other tag
            // are ignored.
            if (!(v.getTag() instanceof LoginItem)) {
                return;
            }
            // The account is recorded before it is removed and the list redrawn. The listener is
            // called last and gets the same login parameters.
            mDeleteList.add(((LoginItem) v.getTag()).getLoginParam());
            mAccountDataList.remove(v.getTag());
            notifyDataSetChanged();

            if (mChangeListener != null) {
                mChangeListener.onAccountDeleted(((LoginItem) v.getTag()).getLoginParam());
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        return mAccountDataList == null ? 0 : mAccountDataList.size();
    }
}
