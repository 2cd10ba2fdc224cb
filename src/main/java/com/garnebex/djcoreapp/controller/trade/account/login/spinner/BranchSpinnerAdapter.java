/*
 * Adapts a list of Branch entries to a spinner, showing each branch's name in one row layout. The
 * closed spinner view and the drop-down rows both inflate that layout and keep a ViewHolder in the
 * view's tag, so recycled rows skip the lookups. Drop-down rows hide the arrow and get a
 * pressed-state background. Callers set the list with setBranchInfoList and then call
 * notifyDataSetChanged, as LoginDialog does.
 */
package com.garnebex.djcoreapp.controller.trade.account.login.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoretrade.response.SubCompanyResult.Branch;

import java.util.List;

public class BranchSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Null until setBranchInfoList is called; the adapter holds the caller's list reference.
     */
    private List<Branch> mBranchInfoList;

    class ViewHolder {
        public TextView mNameTextView;
        public ImageView mArrowImageView;

        public ViewHolder(View convertView) {
            mNameTextView = convertView.findViewById(R.id.id_trade_account_login_spinner_nameTextView);
            mArrowImageView = convertView.findViewById(R.id.id_trade_account_login_spinner_arrowImageView);
        }

        public void hideArrow() {
            mArrowImageView.setVisibility(View.GONE);
        }
    }

    private LayoutInflater mInflater;

    public BranchSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setBranchInfoList(List<Branch> list) {
        mBranchInfoList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner can be attached before any branches are set.
        return mBranchInfoList == null ? 0 : mBranchInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return getBranchInfoAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Branches have no numeric ID, so the row position serves as one.
        return position;
    }

    /**
     * Needs a non-null list and a position below getCount(); otherwise the List call throws.
     */
    public Branch getBranchInfoAt(int position) {
        return mBranchInfoList.get(position);
    }

    /**
     * The holder is stored as the view's tag so that a recycled convertView hands it back without
     * new findViewById calls.
     */
    private ViewHolder createViewHolder(View convertView, boolean dropDown) {
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        if (dropDown) {
            viewHolder.hideArrow();
        }
        return viewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_trade_account_login_dialog_spinner, parent, false);
            holder = createViewHolder(convertView, false);
        } else {
            // A recycled view already carries the holder, and its arrow state, from when it was
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Branch branchInfo = getBranchInfoAt(position);
        holder.mNameTextView.setText(branchInfo.branchName);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_trade_account_login_dialog_spinner, parent, false);
            // The arrow is hidden and the background set only at inflation; recycled drop-down
            // rows keep both.
            holder = createViewHolder(convertView, true);
            convertView.setBackgroundResource(R.drawable.selector_bg_06_press_07);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Branch branchInfo = getBranchInfoAt(position);
        holder.mNameTextView.setText(branchInfo.branchName);
        return convertView;
    }
}
