/*
 * Feeds a RecyclerView with broker rows, each inflated from the login broker item layout and
 * showing the broker's name. The caller sets the list and one shared click listener. Each bound
 * row's view carries its Broker as the view tag, so a click handler can get the broker back with
 * getTag.
 */
package com.garnebex.djcoreapp.controller.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.R;

import java.util.List;

public class BrokerListAdapter extends RecyclerView.Adapter {
    private List<Broker> mBrokerList;
    private View.OnClickListener mOnItemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here only ever returns a BrokerViewHolder.
        bindItemViewHolder((BrokerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    LayoutInflater mInflater;
    public BrokerListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public BrokerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params resolve against it.
        View view = mInflater.inflate(R.layout.layout_login_broker_list_item, parent, false);
        // The listener is read when the holder is created, so setOnItemClickListener must run
        // before rows exist; holders made earlier keep the older value, possibly null.
        return new BrokerViewHolder(view, mOnItemClickListener);
    }

    public void bindItemViewHolder(BrokerViewHolder vh, int position) {
        vh.bind(mBrokerList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before setBrokerList is called, counts as empty.
        return mBrokerList == null ? 0 : mBrokerList.size();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setBrokerList(List<Broker> list) {
        // The list is kept by reference and no notify call is made here, so the caller has to
        // refresh the adapter after swapping it.
        mBrokerList = list;
    }

    static class BrokerViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTextView;

        public BrokerViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            mNameTextView = (TextView) itemView.findViewById(R.id.id_login_broker_list_item_nameTextView);
        }

        public void bind(Broker item) {
            itemView.setTag(item);
            mNameTextView.setText(item.name);
        }
    }
}
