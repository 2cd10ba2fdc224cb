/*
 * Row holder for announcement messages in the alert list. The constructor looks up the four row
 * views and, when a listener is given, wires a click handler; bind then fills the row from a
 * SensorMessageItem. The click handler reads whichever item was bound last, so bind must run
 * before the row can be tapped, and the listener's onItemLongClick decides whether onItemClick
 * follows.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public class AnnounceViewHolder extends RecyclerView.ViewHolder {

    private ShadowTextView mNameTextView;
    private ShadowTextView mContentTextView;
    private ShadowTextView mTimeTextView;
    private View mUnreadView;

    /**
     * Item from the latest bind; the click handler reads its sensor type and passes both to the
     * listener.
     */
    private SensorMessageItem mMsgData;

    private SymbolListAdapter.ItemActionListener mItemClickListener;

    public AnnounceViewHolder(View itemView, SymbolListAdapter.ItemActionListener itemClickListener) {
        super(itemView);
        mItemClickListener = itemClickListener;

        initViews(itemView);
        setupItemClick();
    }

    private void initViews(View itemView) {
        mNameTextView = itemView.findViewById(AppResources.IdRes.id_announce_list_item_nameTextView);
        mUnreadView = itemView.findViewById(AppResources.IdRes.iid_announce_list_item_unreadView);
        mContentTextView = itemView.findViewById(AppResources.IdRes.id_announce_list_item_contentTextView);
        mTimeTextView = itemView.findViewById(AppResources.IdRes.id_announce_list_item_timeTextView);
    }

    private void setupItemClick() {
        // Without a listener no click handler is set, so the row ignores taps.
        if (mItemClickListener == null) {
            return;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先確認是否允許點擊，再發送 onItemClick
                if (mItemClickListener.onItemLongClick(mMsgData.getSensorData().mSensorType, mMsgData)) {
                    mItemClickListener.onItemClick(mMsgData.getSensorData().mSensorType, mMsgData);
                }
            }
        });
    }

    public void bind(SensorMessageItem data) {
        mMsgData = data;
        SensorPushMsg sensorData = data.getSensorData();
        // The title is always the fixed system-announcement string; only the content and time come
        // from the message.
        mNameTextView.setText(AppResources.StringRes.string_message_center_system_announce);
        mContentTextView.setText(sensorData.mDesc);

        // A null trigger time gives an empty time label, which also clears any text left over from
        // the item this recycled row showed before.
        if (sensorData.mTriggerTime != null) {
            mTimeTextView.setText(DateUtils.formatDateMinute(sensorData.mTriggerTime));
        } else {
            mTimeTextView.setText("");
        }
    }
}
