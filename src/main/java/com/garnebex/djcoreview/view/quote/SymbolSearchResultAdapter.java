/*
 * Shows symbol search results in a list, one row per String array whose first element is the name
 * and whose second is the raw id. The caller supplies the list through setDataSource, and getView
 * binds each entry into two FieldTextViews, normalizing the id with SymbolId.normalizeBaseId. Rows
 * reuse inflated views through a ViewHolder kept in the view tag, and both text views use a fixed
 * colour key with UI colouring turned off.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class SymbolSearchResultAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 before any list is set.
     */
    private List<String[]> mDataSource = new ArrayList<>();

    public SymbolSearchResultAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the given list reference without notifying observers, so callers call
     * notifyDataSetChanged afterwards; a null list shows no rows.
     */
    public void setDataSource(List<String[]> list) {
        mDataSource = list;
    }

    public List<String[]> getDataSource() {
        return mDataSource;
    }

    @Override
    public int getCount() {
        if (mDataSource == null) {
            return 0;
        }
        return mDataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Each new row is inflated once and its colour settings applied once; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_filter_symbol_result_item, null);
            viewHolder.mSymbolName = (FieldTextView) convertView.findViewById(ResourceIds.IdRes.filter_symbol_search_result_name);
            viewHolder.mSymbolID = (FieldTextView) convertView.findViewById(ResourceIds.IdRes.filter_symbol_search_result_id);
            viewHolder.mSymbolName.setOptionalColorKey(ResourceIds.ColorIds.filter_symbol_result_text_color);
            viewHolder.mSymbolName.setUIColorEnabled(false);
            viewHolder.mSymbolID.setOptionalColorKey(ResourceIds.ColorIds.filter_symbol_result_text_color);
            viewHolder.mSymbolID.setUIColorEnabled(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each entry needs at least two elements: index 0 is shown as the name, and index 1 is
        // normalized and shown as the id.
        MultipleLineTextField name = new MultipleLineTextField();
        String[] items = mDataSource.get(i);
        name.value = items[0];
        viewHolder.mSymbolName.setField(name);

        // New field objects are built on every bind rather than reused from the holder.
        TextField id = new TextField();
        id.value = SymbolId.normalizeBaseId(items[1]);
        viewHolder.mSymbolID.setField(id);
        return convertView;
    }

    static class ViewHolder {
        private FieldTextView mSymbolName;
        private FieldTextView mSymbolID;
    }

}
