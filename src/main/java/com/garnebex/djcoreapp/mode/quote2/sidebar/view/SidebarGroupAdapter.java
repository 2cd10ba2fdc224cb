/*
 * Renders navigation rows for a list of symbol groups. Each row shows the node's code, coloured to
 * highlight when its symbol equals the selected item's hash code and plain otherwise. A next arrow
 * appears only for nodes with children. setGroups also keeps the given list as the original groups
 * after the parent stores it.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.List;

public class SidebarGroupAdapter extends NavigationAdapter{
    public SidebarGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public void setGroups(List<SymbolNode> groups) {
        super.setGroups(groups);
        // Assigned after the parent call, so the list passed in replaces any value the parent
        // stored here.
        mOriGroups = groups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_navigation_row2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.groupName = (FieldTextView) convertView.findViewById(ID_NAME);
            viewHolder.nextIcon = (XImageView) convertView.findViewById(ID_NEXT);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SymbolNode row = mGroups.get(position);
        // A new field is built on every bind, so a recycled row never keeps the previous row's
        // colour.
        MultipleLineTextField field = new MultipleLineTextField();
        field.value = row.getCode();
        // getSymbol must not return null here, because equals is called on it.
        if (row.getSymbol().equals(mSelectedItemHashCode)) {
            field.setOptionalColor(AppResources.ColorRes.color_default_FF79C8FF);
        } else {
            field.setOptionalColor(AppResources.ColorRes.color_default_FFE6E6E6);
        }

        viewHolder.groupName.setField(field);

        int nextVisibility = XImageView.VISIBLE;
        // A leaf row hides the arrow with GONE, which frees its space. getChildren must not return
        // null.
        if (row.getChildren().size() == 0) {
            nextVisibility = XImageView.GONE;
        }

        viewHolder.nextIcon.setVisibility(nextVisibility);
        // Tags the arrow with its row position so code handling the arrow can find the row.
        viewHolder.nextIcon.setTag(position);
        return convertView;
    }
}
