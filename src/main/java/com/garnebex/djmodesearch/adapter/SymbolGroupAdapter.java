/*
 * Feeds a list widget with one row per SymbolNode, showing each node's code in a text view
 * inflated from the layout id the caller passes in. Rows are recycled through a ViewHolder kept as
 * the row view's tag, and callers read the node behind a row with getGroupItem.
 */
package com.garnebex.djmodesearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesearch.R2;

import java.util.List;

/**
 * 商品群組列表 Adapter
 */
public class SymbolGroupAdapter extends BaseAdapter {

    protected Context mContext = null; // context
    protected List<SymbolNode> mListData = null; // 資料列表
    protected int mResourceId = 0; // layout id
    protected LayoutInflater mInflater = null;
    /**
     * Text color pair looked up from the theme once, when the adapter is built.
     */
    protected ColorPair mRowColorPair;

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int ID_SYMBOL_GROUP_NAME = R2.Id.id_symbol_group_node_name;
    protected static final int ID_SYMBOL_GROUP_ARROW = R2.Id.id_symbol_grouplist_arrow;

    /**
     * The context must be non-null because the inflater is fetched from it at once; the list is
     * kept by reference, so later edits to it show after notifyDataSetChanged.
     */
    public SymbolGroupAdapter(Context context, final int resource, List<SymbolNode> pData) {
        this.mContext = context;
        this.mListData = pData;
        this.mResourceId = resource;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mRowColorPair = mUITheme.getUiColor(R2.Color2.color_SYM_SymbolSearchTextFG);
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return mListData.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads straight from the list, so a position outside 0..size-1 throws as List.get does.
     */
    public SymbolNode getGroupItem(int position) {
        return mListData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only a freshly inflated row gets a new ViewHolder and touch listener; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            // Inflating with a null root means the layout params of the resource's root element
            // are not applied.
            convertView = mInflater.inflate(mResourceId, null);
            holder = new ViewHolder();
            holder.groupName = convertView.findViewById(ID_SYMBOL_GROUP_NAME);
            holder.nextIcon = convertView.findViewById(ID_SYMBOL_GROUP_ARROW);
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView mSymbolName = v.findViewById(ID_SYMBOL_GROUP_NAME);
                    // Returning false leaves the touch unconsumed, so the list's own click and
                    // selection handling still runs.
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (mListData != null) {
            // The text is set on every call, for new and recycled rows alike, so a reused row
            // never keeps the previous row's code.
            holder.groupName.setText(mListData.get(position).getCode());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView groupName;
        ImageView nextIcon;
    }

}
