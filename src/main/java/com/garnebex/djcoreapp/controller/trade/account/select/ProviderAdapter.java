/*
 * RecyclerView adapter that renders ProviderItem rows and picks a view holder by each item's
 * getType(). Broker items get the broker row layout and a BrokerViewHolder. Group and branch items
 * share the group row layout and a GroupViewHolder. The click listener is handed to holders only
 * when they are created, so holders made before setItemClickListener keep the earlier listener.
 * AbstractProviderSelectView therefore sets the listener before attaching the adapter.
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.select.broker.BrokerViewHolder;
import com.garnebex.djcoreapp.controller.trade.account.select.group.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * for displaying ProviderItem list
 *
 */
public class ProviderAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<ProviderItem> mProviderList = new ArrayList<>();

    /**
     * These are the view-type ids returned by ProviderItem.getType(). onCreateViewHolder and
     * onBindViewHolder switch on the same values, so a new type needs a case in both.
     */
    public static final int BROKER_PROVIDER_VIEW_TYPE = 0;
    public static final int GROUP_PROVIDER_VIEW_TYPE = 1;
    public static final int BRANCH_PROVIDER_VIEW_TYPE = 2;


    private View.OnClickListener mItemClickListener;
    private String mKeyword;

    public ProviderAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * The list is kept by reference, not copied, and may be null. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setProviders(List<ProviderItem> providerItemList) {
        mProviderList = providerItemList;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        ProviderItem item = mProviderList.get(position);
        return item.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (i) {
            case BROKER_PROVIDER_VIEW_TYPE: {
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_broker_list_item, viewGroup, false);
                holder = new BrokerViewHolder(view, mItemClickListener);
                break;
            }
            case GROUP_PROVIDER_VIEW_TYPE:
                //pass through to Branch's viewHolder creation
            case BRANCH_PROVIDER_VIEW_TYPE: {
                view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_group_list_item, viewGroup, false);
                holder = new GroupViewHolder(view, mItemClickListener);
                break;
            }
            default: {
                // unknown view type: no holder
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvViewHolder, int i) {
        // The holder type follows the item's type, so a BROKER item must implement BannerProvider
        // or the cast fails.
        ProviderItem provider = mProviderList.get(i);

        switch (provider.getType()) {
            case BROKER_PROVIDER_VIEW_TYPE:
                ((BrokerViewHolder) rvViewHolder).bind((BannerProvider) provider);
                break;
            case GROUP_PROVIDER_VIEW_TYPE:
            case BRANCH_PROVIDER_VIEW_TYPE:
                ((GroupViewHolder) rvViewHolder).bind(provider);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which lets clearProviders pass null.
        return mProviderList == null ? 0 : mProviderList.size();
    }

}
