/*
 * RecyclerView adapter listing branches by display name and marking the one whose branchID equals
 * the selected branch. Every row shares one click listener and carries its Branch as the view tag,
 * so the listener can read which branch was tapped. The data list and selection are set by
 * setters; the caller must call notifyDataSetChanged for a new list to show.
 */
package com.garnebex.djcoreapp.controller.login.subcompany;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.response.SubCompanyResult;

import java.util.List;

public class SubCompanyListAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private List<SubCompanyResult.Branch> mDataList;
    private SubCompanyResult.Branch mSelectedInfo;
    private View.OnClickListener mItemClickListener;

    public SubCompanyListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedInfo(SubCompanyResult.Branch selectedInfo) {
        mSelectedInfo = selectedInfo;
    }

    public void setDataList(List<SubCompanyResult.Branch> dataList) {
        mDataList = dataList;
    }

    /**
     * The listener is handed to each holder when it is created, so it must be set before rows are
     * inflated.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All holders come from createItemView, so the cast to SubCompanyViewHolder holds.
        bindItem((SubCompanyViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public SubCompanyViewHolder createItemView(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(AppResources.LayoutRes.layout_subcompany_list_item, parent, false);
        return new SubCompanyViewHolder(v, mItemClickListener);
    }

    public void bindItem(SubCompanyViewHolder holder, int position) {
        SubCompanyResult.Branch info = mDataList.get(position);
        // Matches by branchID, so branchID must not be null for any listed branch.
        boolean isSelected = (mSelectedInfo != null && info.branchID.equals(mSelectedInfo.branchID));
        holder.bind(info, isSelected);
    }

    static class SubCompanyViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameTextView;

        public SubCompanyViewHolder(@NonNull View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
            mNameTextView = itemView.findViewById(AppResources.IdRes.id_subcompany_list_item_nameTextView);
        }

        private void bind(SubCompanyResult.Branch info, boolean isSelected) {
            // The tag lets the shared click listener recover the tapped branch.
            itemView.setTag(info);
            mNameTextView.setText(info.branchDispXQM);
            // The selected state drives how the name is drawn.
            mNameTextView.setSelected(isSelected);
        }
    }
}
