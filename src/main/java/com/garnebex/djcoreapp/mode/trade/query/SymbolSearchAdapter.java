/*
 * Binds symbol search results to list rows: each entry of the data source is a String array whose
 * first element is shown as the symbol name and whose second is passed through
 * SymbolId.normalizeBaseId and shown as the ID. Rows keep a ViewHolder in the view tag, so the two
 * field views are looked up only once for each inflated row.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class SymbolSearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty. setDataSource replaces this reference with the caller's list, and getCount
     * treats a null list as zero rows.
     */
    private List<String[]> mDataSource = new ArrayList<>();

    public SymbolSearchAdapter(Context context) {
        this.mContext = context;
    }

    public void setDataSource(List<String[]> DataSource) {
        this.mDataSource = DataSource;
    }

    public List<String[]> getDataSource() {
        return this.mDataSource;
    }



    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v= null;
        ViewHolder holder= null;
        // A recycled row already carries its ViewHolder as its tag, so inflation and findViewById
        // run only for a new row.
        if (view==null){
            holder= new ViewHolder();
            v= LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_trade_query_symbol_search_item, null);
            holder.mSymbolName=v.findViewById(AppResources.IdRes.filter_symbol_search_result_name);
            holder.mSymbolID=v.findViewById(AppResources.IdRes.filter_symbol_search_result_id);
            v.setTag(holder);
        }else {
            v=view;
            holder=(ViewHolder)v.getTag();
        }
        MultipleLineTextField f = new MultipleLineTextField();
        // Each entry must hold at least two elements: index 0 is the display name and index 1 the
        // raw ID. New field objects are built for every bind.
        String[] s = mDataSource.get(i);
        f.value = s[0];
        holder.mSymbolName.setField(f);
        TextField tf = new TextField();
        tf.value = SymbolId.normalizeBaseId(s[1]);
        holder.mSymbolID.setField(tf);
        return v;
    }


    static class ViewHolder{
        private FieldTextView mSymbolName, mSymbolID;
    }
}
