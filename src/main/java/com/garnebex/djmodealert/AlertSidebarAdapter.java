/*
 * Supplies the rows of a sidebar list: row 0 is SC_ALL, then one row per type the registry lists
 * as visible when the adapter is built. getView builds each row in code (icon, name, plus button),
 * reuses recycled rows through a holder kept in the view's tag, and fills them from getTypeName
 * and getTypeIcon. The host maps a type to its row with indexOfType and passes it to
 * setSelectPosition, which triggers a redraw. Taps on the plus button go out through
 * OnAddClickListener.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert view's sidebar: one row for all messages, then one row per visible push type in the
 * order the alert view builds its lists. The selected row is marked; the alert row carries an add
 * button that asks for a new alert condition.
 */
public class AlertSidebarAdapter extends BaseAdapter {

    /**
     * Called with the row's type when its plus button is tapped; getView wires this only for
     * SC_Alert, so the argument is always SC_Alert.
     */
    public interface OnAddClickListener {
        void onAddClick(PushMsgType type);
    }

    private final Context mContext;
    private final DataStorage mBundleManager;
    private final OnAddClickListener mAddClickListener;
    /**
     * Filled only in the constructor, so the row count and order stay fixed for the adapter's
     * life.
     */
    private final List<PushMsgType> mTypes = new ArrayList<>();
    /**
     * Not range-checked; a value outside the rows leaves no row marked.
     */
    private int mSelectPosition = 0;

    public AlertSidebarAdapter(Context context, DataStorage bundleManager, OnAddClickListener listener) {
        mContext = context;
        mBundleManager = bundleManager;
        mAddClickListener = listener;
        mTypes.add(PushMsgType.SC_ALL);
        // Read once; a type that becomes visible later gets no row until a new adapter is built.
        for (String type : PushMsgRegistry.getInstance().getVisibleTypes()) {
            mTypes.add(PushMsgType.fromValue(type));
        }
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null instead of throwing for a position such as -1 or getCount().
     */
    public PushMsgType getType(int position) {
        if (position < 0 || position >= mTypes.size()) {
            return null;
        }
        return mTypes.get(position);
    }

    /** The row of the type, or 0 (all messages) for a type without a row. */
    public int indexOfType(PushMsgType type) {
        // A type that is not in the list gives -1 here, which falls back to row 0.
        int index = mTypes.indexOf(type);
        return (index >= 0) ? index : 0;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so the old mark is cleared and the new
     * one is set.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    private String getTypeName(PushMsgType type) {
        if (type == PushMsgType.SC_ALL) {
            return mContext.getString(R.string.string_message_center_page_all);
        }
        // A registry display name wins; a type without one falls back to its own getName.
        String name = PushMsgRegistry.getInstance().getVisibleNameByCategory(type);
        return (name != null) ? name : type.getName();
    }

    private Bitmap getTypeIcon(PushMsgType type) {
        // Without a DataStorage no row gets an icon, and getView then hides the image.
        if (mBundleManager == null) {
            return null;
        }
        // Only three types have icons, looked up by key in DataStorage; any other type returns
        // null.
        switch (type.getEnum()) {
            case SC_Sensor:
                return mBundleManager.getBitmap("ICON_PUSH_MSG_SENSOR");
            case SC_Radar:
                return mBundleManager.getBitmap("ICON_PUSH_MSG_RADAR");
            case SC_Alert:
                return mBundleManager.getBitmap("ICON_PUSH_MSG_ALERT");
            default:
                return null;
        }
    }

    private static class RowHolder {
        ImageView icon;
        TextView name;
        TextView add;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A row is built only when there is none to recycle; the holder in the tag lets a recycled
        // row skip building its children again.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_size_12dp);
            row.setPadding(padding, padding, padding, padding);

            holder = new RowHolder();
            holder.icon = new ImageView(mContext);
            row.addView(holder.icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.name = new TextView(mContext);
            // Width 0 with weight 1 gives the name all the space left after the icon and the plus
            // button, which pushes the plus to the right edge.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.add = new TextView(mContext);
            holder.add.setText("+");
            row.addView(holder.add, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        final PushMsgType type = getType(position);
        holder.name.setText(getTypeName(type));
        Bitmap icon = getTypeIcon(type);
        holder.icon.setImageBitmap(icon);
        // GONE rather than INVISIBLE, so a row without an icon gives its space to the name.
        holder.icon.setVisibility(icon != null ? View.VISIBLE : View.GONE);

        // Only the alert row offers to add a new alert condition.
        if (type == PushMsgType.SC_Alert && mAddClickListener != null) {
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddClickListener.onAddClick(type);
                }
            });
        } else {
            holder.add.setVisibility(View.GONE);
            // Rows are recycled, so a row once bound to the alert type would otherwise keep its
            // old click handler when it shows another type.
            holder.add.setOnClickListener(null);
        }

        // Both states are reset on every bind because a recycled row still carries the state of
        // the row it showed before.
        convertView.setSelected(position == mSelectPosition);
        convertView.setActivated(position == mSelectPosition);
        return convertView;
    }
}
