/*
 * List adapter that shows related symbols, each row holding a symbol's name and display id. The
 * rows come from the vector in a Pair2, whose first value is attached to every row. Rows are sized
 * from the theme font height and reuse their child views through a ViewHolder kept in the view
 * tag. resetRelationDatas swaps in an empty list, so getCount becomes zero.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcoreapp.mode.news.model.NewsList;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelationSymbolAdapter extends ArrayAdapter<NewsList.SymbolEntry> {
    static class ViewHolder {
        protected UIFontTextView symbolName;
        protected UIFontTextView symbolId;
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = this.getClass().getSimpleName();
    protected int mLayoutResource;
    protected int mFontIndex;
    protected final static float MULTIPLE_FONT_HEIGHT = 2.0f;
    /**
     * second holds the entries shown, in order, and sets the row count; first is paired with each
     * row's SymbolKey.
     */
    Pair2<String, Vector<NewsList.SymbolEntry>> mRelationDatas;

    public RelationSymbolAdapter(Context context, int resource, int fontIndex, Pair2<String, Vector<NewsList.SymbolEntry>> relationDatas) {
        super(context, resource, 0);
        mLayoutResource = resource;
        mFontIndex = fontIndex;
        mRelationDatas = relationDatas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        RelationSymbolAdapter.ViewHolder viewHolder;

        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);

            // Example: a theme font height of 18 gives rows Math.round(36.0) = 36 pixels tall; the
            // height is set only when a row is inflated, so recycled rows keep their height.
            final int height = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

            viewHolder = new RelationSymbolAdapter.ViewHolder();
            viewHolder.symbolName = (UIFontTextView) view.findViewById(AppResources.id.id_item_relation_symbol_name);
            viewHolder.symbolId = (UIFontTextView) view.findViewById(AppResources.id.id_item_relation_symbol_id);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (RelationSymbolAdapter.ViewHolder) view.getTag();
        }

        // Rows are filled only when the list is non-empty. The keyed tag stores the Pair2 first
        // value with this entry's SymbolKey and leaves the ViewHolder in the unkeyed tag
        // untouched.
        if(mRelationDatas != null && mRelationDatas.second.size() > 0) {
            NewsList.SymbolEntry relationData = mRelationDatas.second.get(position);
            view.setTag(AppResources.id.id_news_newscontent_view_data_relation_product_item, new Pair2<String, SymbolKey>(mRelationDatas.first, relationData.getSymbolKey()));

            viewHolder.symbolName.setText(relationData.getName());
            viewHolder.symbolId.setText(relationData.getDispId());

            logger.debug("{}, updateRelationSymbolRow, getView, position={}, relationData.name={}, relationData.id={}", TAG, position, relationData.getName(), relationData.getId());
        }

        return view;
    }

    @Override
    public int getCount() {
        return mRelationDatas.second.size();
    }

    public void resetRelationDatas() {
        mRelationDatas = new Pair2<String, Vector<NewsList.SymbolEntry>>("", new Vector<NewsList.SymbolEntry>());
    }
}
