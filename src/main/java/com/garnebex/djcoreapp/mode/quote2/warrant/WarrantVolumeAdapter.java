/*
 * Draws the rows of the volume list, reusing each inflated row through a holder kept in the view's
 * tag. Each row gets its text from the inherited list, an arrow when its position is the
 * action-sheet index and a check mark when it is the selected index.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.warrant.WarrantStringListAdapter;

import java.util.List;

public class WarrantVolumeAdapter extends WarrantStringListAdapter {

    public WarrantVolumeAdapter(Context context, int resourceId, List<String> list) {
        super(context, resourceId, list, 0, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Both flags are set on every bind because a recycled view keeps the visibility left from
        // its previous position.
        holder.setArrowImageVisible(mActionSheetIndex == position);
        holder.setSelectImageVisible(mSelectIndex == position);

        if (mList != null) {
            holder.setItemText(mList.get(position));
        }

        return convertView;
    }


    /**
     * Caches one row's three child views so that findViewById runs once per inflated view; hidden
     * images use GONE so they take no space.
     */
    private class ItemHolder {

        private TextView mItemText;
        private ImageView mSelectImage;
        private ImageView mArrowImage;

        public ItemHolder(View view) {
            mItemText = (TextView) view.findViewById(R.id.id_warrant_search_volume_item_text);
            mSelectImage = (ImageView) view.findViewById(R.id.id_warrant_search_volume_select_image);
            mArrowImage = (ImageView) view.findViewById(R.id.id_warrant_search_volume_arrow_image);
        }

        public void setItemText(String text) {
            mItemText.setText(text);
        }

        public void setSelectImageVisible(boolean visible) {
            mSelectImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setArrowImageVisible(boolean visible) {
            mArrowImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
