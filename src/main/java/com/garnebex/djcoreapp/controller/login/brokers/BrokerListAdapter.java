/*
 * Feeds a RecyclerView with one row per Broker, each showing either a bitmap from the text bundle
 * or a drawable banner, plus the broker name. Holders are built by createHolder with whatever
 * click listener is set at that moment. bindBroker stores the Broker in the row's tag so the one
 * shared listener can tell which row was tapped. The list comes from setBrokers and is read in
 * place, and with no list set the count is zero.
 */
package com.garnebex.djcoreapp.controller.login.brokers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;

import java.util.List;

public class BrokerListAdapter extends RecyclerView.Adapter {

    static class BrokerViewHolder extends RecyclerView.ViewHolder {

        private BitmapFitImageView mBitmapImageView;
        private ImageView mImageView;
        private TextView mNameTextView;

        public BrokerViewHolder(final View itemView, View.OnClickListener listener) {
            super(itemView);
            bindViews(itemView, listener);
        }

        private void bindViews(final View itemView, View.OnClickListener listener) {
            // The whole row is the click target, and the listener is fixed for the life of this
            // holder.
            itemView.setOnClickListener(listener);
            mBitmapImageView = itemView.findViewById(AppResources.IdRes.id_brokers_open_account_list_item_bitmapImageView);
            mImageView = itemView.findViewById(AppResources.IdRes.id_brokers_open_account_list_item_imageView);
            mNameTextView = itemView.findViewById(AppResources.IdRes.id_brokers_open_account_list_item_nameTextView);
        }

        public void bindBroker(Broker broker){
            // The host's click listener reads this tag back to get the Broker, so it must be set
            // on every bind.
            itemView.setTag(broker);
            // A null or empty openAccount resource name skips the bundle read, leaving openAccount
            // as "" so the banner branch below runs.
            String openAccount = DjHelper.isNullOrEmpty(broker.resource.openAccount)?"":BaseApp.getInstance().getBundleManager().readText(broker.resource.openAccount);
            if(DjHelper.isNullOrEmpty(openAccount)){
                // Each branch clears the view it hides because holders are recycled, and a row
                // that once showed a bitmap must not keep it.
                mBitmapImageView.setBitmap("");
                mBitmapImageView.setVisibility(View.GONE);

                String bannerName = broker.resource.banner.toLowerCase();
                // getIdentifier returns 0 when no drawable matches the lowercased banner name, and
                // setImageResource(0) then shows no image.
                int drawableId = itemView.getContext().getResources().getIdentifier(bannerName, "drawable", itemView.getContext().getPackageName());
                mImageView.setImageResource(drawableId);
                mImageView.setVisibility(View.VISIBLE);
            }else{
                mImageView.setImageResource(0);
                mImageView.setVisibility(View.GONE);
                mBitmapImageView.setBitmap(openAccount);
                mBitmapImageView.setVisibility(View.VISIBLE);
            }
            mNameTextView.setText(broker.name);
        }
    }

    private LayoutInflater mInflater;
    private View.OnClickListener mItemClickListener;
    private List<Broker> mBrokerList;

    public BrokerListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindBroker((BrokerViewHolder) holder, position);
    }

    public BrokerViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(AppResources.LayoutRes.layout_brokers_open_account_list_item, parent, false);
        // The listener is captured here, so setItemClickListener must be called before the
        // RecyclerView creates holders; rows created earlier keep the old value.
        return new BrokerViewHolder(view, mItemClickListener);
    }

    public void bindBroker(BrokerViewHolder holder, int position) {
        holder.bindBroker(mBrokerList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list means setBrokers has not run yet, which is shown as an empty list.
        return mBrokerList == null ? 0 : mBrokerList.size();
    }

    public void setBrokers(List<Broker> brokerList) {
        // Replaces the list reference that getItemCount and bindBroker read directly.
        mBrokerList = brokerList;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
