/*
 * Supplies rows for a drag-sortable list of symbol nodes, and each row shows a node's code. It
 * reuses the parent adapter's cached list and context. It inflates a row layout only when no
 * recycled view is given, and stores the row's views in a holder kept as the view's tag, so
 * recycled rows skip the view lookups. The class declares the remove and drop listener roles but
 * defines neither callback, so both come from the parent adapter.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.quote.FavoriteEditAdapter;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.List;

public class EditCommonUseListAdapter extends FavoriteEditAdapter implements DragSortListView.RemoveListener,
        DragSortListView.DropListener {


    public EditCommonUseListAdapter(Context context, List<SymbolNode> list, NavigationAdapter currentAdapter, String itemHashCode) {
        super(context, list, currentAdapter, itemHashCode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditCommonUseListAdapter.GroupItemHolder holder;
        // Each call reads the item for this position, whether the row view is new or recycled.
        SymbolNode item = this.mListViewCache.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(AppResources.LayoutRes.layout_editcommonuse_list_item2, parent, false);
            holder = new EditCommonUseListAdapter.GroupItemHolder(convertView);
            String itemName = this.mListViewCache.get(position).getCode();
            holder.mGroupName.setText(itemName);
            convertView.setTag(holder);
        } else {
            holder = (EditCommonUseListAdapter.GroupItemHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so a recycled row shows the current item's
        // code and not the code of the item it was first made for.
        holder.bind(item);
        return convertView;
    }


    /**
     * Caches the row's name text and its remove and drag images; bind writes only the name.
     */
    class GroupItemHolder {

        protected AutoFitTextView mGroupName;

        protected ImageView mRemoveImage;

        protected ImageView mDragImage;

        protected View mView;

        public GroupItemHolder(View view) {
            mView = view;
            mGroupName = (AutoFitTextView) view.findViewById(AppResources.IdRes.id_editcommonuse_group_name);
            mRemoveImage = (ImageView) mView.findViewById(AppResources.IdRes.id_item_remove_image);
            mDragImage = (ImageView) mView.findViewById(AppResources.IdRes.id_item_drag_image);
        }

        public void bind(SymbolNode item) {

            // A null item leaves the previous text in place.
            if (item != null) {
                mGroupName.setText(item.getCode());
            }
        }
    }


}
