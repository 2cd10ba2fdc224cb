/*
 * Shows a list of LoginInfo accounts, each row with a name and a delete image. Tapping the image
 * moves that account from the shown list to a separate deleted list, redraws the list and tells an
 * optional OnDeleteListener. The caller supplies the list with setAccountList and later reads the
 * collected deletions with getDeletedAccountList. The list passed in is held and changed in place,
 * so its owner sees the removals.
 */
package com.garnebex.djcoreapp.controller.trade.account.delete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.AppResources;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter {

    private OnDeleteListener mChangeListener = null;

    /**
     * Starts empty, so getItemCount is 0 until setAccountList is called; a null list from the
     * caller also counts as 0 items.
     */
    private List<LoginInfo> mAccountList = new ArrayList<>();
    private List<LoginInfo> mDeletedAccountList = new ArrayList<>();

    public AccountListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the caller's list itself and does not redraw, so the caller calls notifyDataSetChanged
     * after setting it.
     */
    public void setAccountList(List<LoginInfo> accountList) {
        mAccountList = accountList;
    }

    /**
     * Returns the live list, which keeps growing with each delete tap and is not cleared here.
     */
    public synchronized List<LoginInfo> getDeletedAccountList() {
        return mDeletedAccountList;
    }

    public void setChangeListener(OnDeleteListener changeListener) {
        mChangeListener = changeListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((AccountViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createAccountViewHolder(viewGroup, type);
    }

    public AccountViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_delete_account_list_item, parent, false);
        return new AccountViewHolder(view);
    }

    public void bindViewHolder(AccountViewHolder holder, int position) {
        // The row's account is stored as the image's tag, so the one shared click listener can
        // tell which account was tapped without tracking positions.
        holder.bind(mAccountList.get(position), mDeleteImageClickListener);
    }

    @Override
    public int getItemCount() {
        return mAccountList == null ? 0 : mAccountList.size();
    }

    private LayoutInflater mInflater = null;

    /**
     * One listener serves every row. The account is recorded as deleted before it leaves the shown
     * list, then the whole list is redrawn, and only then is the listener told.
     */
    private View.OnClickListener mDeleteImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginInfo accountItem = (LoginInfo) v.getTag();
            mDeletedAccountList.add(accountItem);
            // remove(Object) drops the first element equal to the tagged account.
            mAccountList.remove(accountItem);
            notifyDataSetChanged();

            if (mChangeListener != null)
                mChangeListener.onDelete(accountItem);
        }
    };

    public interface OnDeleteListener {

        void onDelete(LoginInfo account);

    }

    /**
     * Looks up the two child views once per inflated row, so binding only updates the text, the
     * tag and the listener.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView mDeleteImageView = null;
        TextView mAccountTextView = null;

        AccountViewHolder(View itemView) {
            super(itemView);

            mDeleteImageView = itemView.findViewById(AppResources.IdRes.id_trade_delete_account_list_item_deleteImageView);
            mAccountTextView = itemView.findViewById(AppResources.IdRes.id_trade_delete_account_list_itemaccountTextView);
        }

        public void bind(LoginInfo account, View.OnClickListener deleteImageClickListener) {
            mAccountTextView.setText(account.mDisplayUserName);
            mDeleteImageView.setTag(account);
            mDeleteImageView.setOnClickListener(deleteImageClickListener);
        }
    }

}
