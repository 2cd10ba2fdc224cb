/*
 * Shows message types in a RecyclerView, one row per MessageTypeItem with a name and a check box.
 * Rows never change their own check state: clicking an enabled row reports the wanted new state to
 * OnItemCheckedListener, and the row changes only when the owner updates the item and calls
 * notifyDataSetChanged to rebind it. Clicking a disabled row shows a no-authorisation dialog whose
 * button opens the adviser website.
 */
package com.garnebex.djcoreapp.controller.messagetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Select Message Type Adapter
 */

public class MessageTypeAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private List<MessageTypeItem> mDataList = new ArrayList<>();

    /**
     * Each ItemViewHolder copies this once when it is created, so it must be set before the first
     * rows are made; replacing it later does not reach existing holders.
     */
    private OnItemCheckedListener mSelectDataChangeListener;
    interface OnItemCheckedListener {
        void onItemChecked(final MessageTypeItem message, final boolean isChecked);
    }

    public MessageTypeAdapter(Context context) {
        super();
        mContext = context;
    }

    /**
     * Does not notify the RecyclerView, so callers follow with notifyDataSetChanged, as showItems
     * does.
     */
    public void setDataList(List<MessageTypeItem> datas) {
        mDataList = datas;
    }

    @Override
    public int getItemCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_select_message_type_item, parent, false);
        return new ItemViewHolder(itemView, mSelectDataChangeListener);
    }

    public void bindItem(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.bind(mDataList.get(position));
    }

    public void setSelectDataChangeListener(OnItemCheckedListener listener) {
        mSelectDataChangeListener = listener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private OnItemCheckedListener mSelectDataChangeListener;
        private MessageTypeItem mData;
        private TextView mNameTextView;
        private CheckBox mItemCheckBox;

        public ItemViewHolder(View v, OnItemCheckedListener listener) {
            super(v);
            mSelectDataChangeListener = listener;
            initViews(v);
        }

        private void initViews(View v) {
            // 點擊整個Item切換勾選；停用的項目改顯示對話框
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mData.isEnabled()) {
                        if (mSelectDataChangeListener != null) {
                            // Sends the opposite of the box's current state without toggling it;
                            // mData is the item last given to bind, so a recycled row reports for
                            // its current position.
                            mSelectDataChangeListener.onItemChecked(mData, !mItemCheckBox.isChecked());
                        }
                    } else {
                        PushMsgUtil.showNoAuthDialog(v.getContext(), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PushMsgUtil.openAdviserWebsite();
                            }
                        });
                    }
                }
            });

            // SUPPRESS CHECKSTYLE LineLength
            mNameTextView = v.findViewById(R.id.id_select_message_type_item_nameTextView);
            mItemCheckBox = v.findViewById(R.id.id_select_message_type_item_checkBox);
        }

        public void bind(MessageTypeItem data) {
            mData = data;
            mItemCheckBox.setEnabled(data.isEnabled());
            // Lets the box take pressed state from the whole row; turned off for disabled rows.
            mItemCheckBox.setDuplicateParentStateEnabled(data.isEnabled());
            mNameTextView.setText(data.getTypeName());
            if (!data.isEnabled()) {
                // Marks a disabled type with a trailing asterisk after its name.
                mNameTextView.append("*");
            }
            // Set on every bind so a reused holder shows this item's stored state, not the
            // previous one's.
            mItemCheckBox.setChecked(data.isChecked());
        }

    }

}
