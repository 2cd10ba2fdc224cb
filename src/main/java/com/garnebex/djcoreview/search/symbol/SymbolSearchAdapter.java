/*
 * Fills search-result rows with a symbol's code, name and status icon, reading rows from a
 * SymbolDataEntry. getView inflates a row once and caches its text and icon views in a ViewHolder
 * stored as the row's tag, then reads the holder back on reuse. A row's text comes from the
 * entry's search item or, if there is none, from one built by SymbolUtils.toDispItem.
 * updateStatusIcon then picks the icon from two symbol-id lists. getItem and getItemId carry no
 * data, so callers use getSymbol to map a row to its symbol id.
 */
package com.garnebex.djcoreview.search.symbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief The adapter listing symbols with their portfolio status icon
 */
public class SymbolSearchAdapter extends BaseAdapter {
    /**
     * Looked up once when the class loads; mRowColorPair reads its color from it as each adapter
     * is built.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int ID_SYMBOL_PORTFOLIO_PRODUCT_NAME = IdRes.id_symbol_portfolio_product_name;
    protected static final int ID_SYMBOL_PORTFOLIO_PRODUCT_CODE = IdRes.id_symbol_portfolio_product_code;
    protected static final int ID_SYMBOL_PORTFOLIO_ICON = IdRes.id_symbol_portfolio_icon;

    protected static final int ICON_INSERTION = DrawableRes.icon_insertion;
    protected static final int ICON_MINUS    = DrawableRes.icon_minus;
    protected static final int ICON_CHECK = DrawableRes.icon_check;
    
    protected Context mContext = null;

    protected List<String> mPorfolioList = new ArrayList();
    protected SymbolDataEntry mSymbolDataEntry = null;
    protected int mResourceId = 0;
    protected LayoutInflater mInflater = null;
    protected List<String> mUserPorfolioList;
    protected ColorPair mRowColorPair = mUITheme.getUiColor(ColorIds.color_SYM_SymbolSearchTextFG);


    /**
     * dataEntry must be non-null for getCount and reset, and porfolioList replaces the default
     * empty list and is kept by reference.
     */
    public SymbolSearchAdapter(Context context, int resource, List<String> porfolioList, SymbolDataEntry dataEntry) {
        mContext = context;
        mResourceId = resource;
        mPorfolioList = porfolioList;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSymbolDataEntry = dataEntry;
    }

    /**
     * Inner rather than static so it can read mRowColorPair; both text colors are set once when
     * the holder is built.
     */
    public class ViewHolder {
        public UIFontTextView productName;
        public UIFontTextView productCode;
        public XImageView statusIcon;

        public ViewHolder(View v) {
            productName = v.findViewById(ID_SYMBOL_PORTFOLIO_PRODUCT_NAME);
            productName.setTextColor(mRowColorPair.foreground);

            productCode = v.findViewById(ID_SYMBOL_PORTFOLIO_PRODUCT_CODE);
            productCode.setTextColor(mRowColorPair.foreground);

            statusIcon = v.findViewById(ID_SYMBOL_PORTFOLIO_ICON);
        }
    }

    @Override
    public int getCount() {
        return mSymbolDataEntry.getSymbolCount();
    }

    @Override
    public Object getItem(int idx) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int idx) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * get SymbolId At Row
     * @param rowIdx
     * @return Symbol id
     */
    public String getSymbol(int rowIdx) {
        // Returns getSymbolIdAt(rowIdx) when a data entry is set, otherwise null.
        if (mSymbolDataEntry != null) {
            if (mSymbolDataEntry.getSymbolIdAt(rowIdx) != null)
                return mSymbolDataEntry.getSymbolIdAt(rowIdx);
        }
        return null;
    }

    /**
     * Update User Portfolio List
     * @param list
     */
    public void setUserPortfolioList(List<String> list) {
        // Kept by reference and read on the next getView, so visible rows only change icon after
        // notifyDataSetChanged.
        mUserPorfolioList = list;
    }

    /**
     *  Reset List
     */
    public void reset() {
        // Clears the entry's data and redraws, so the row count is read again from getSymbolCount.
        mSymbolDataEntry.clearAll();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder = null;
        View row = null;

        // convertView means the row is already on the screen.
        if (convertView == null) {
            // inflate a new row if there is no existing row on the screen.
            row = mInflater.inflate(mResourceId, null);

            // prepare a view holder instance to store the row data.
            holder = new ViewHolder(row);

            // set OnTouchListener
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final UIFontTextView productName = view.findViewById(ID_SYMBOL_PORTFOLIO_PRODUCT_NAME);
                    final UIFontTextView productCode = view.findViewById(ID_SYMBOL_PORTFOLIO_PRODUCT_CODE);

                    // Every touch resets both texts to the row foreground color; returning false
                    // leaves the event unconsumed, so the list's own click and selection handling
                    // still run.
                    productName.setTextColor(mRowColorPair.foreground);
                    productCode.setTextColor(mRowColorPair.foreground);
                    return false;
                }
            });

            // The holder rides on the row as its tag, so a recycled convertView yields its cached
            // views without new lookups.
            row.setTag(holder);
        } else {
            // re-use the convertView if existing.
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // Positions past the entry's count leave a recycled row showing its previous content.
        if ((mSymbolDataEntry != null) && (position < mSymbolDataEntry.getSymbolCount())) {
            SymbolDetail item = mSymbolDataEntry.getSearchItemAt(position);

            // With no ready search item, a display item is built from the id and its related stock
            // info.
            if (item == null) {
                String symbolID = mSymbolDataEntry.getSymbolIdAt(position);
                StockDetail symbolRelatedInfo = mSymbolDataEntry.getSymbolRelatedInfoAt(position);
                item = SymbolUtils.toDispItem(symbolID, symbolRelatedInfo, true);
            }

            holder.productCode.setText(item.dispID);
            holder.productName.setText(item.dispName);
            
            // The icon is keyed by the raw symbol id, not the displayed code.
            updateStatusIcon(mSymbolDataEntry.getSymbolIdAt(position), holder);
        }
        return row;
    }

    /**
     * Update StatusIcon
     * @param symId
     * @param holder
     */
    public void updateStatusIcon(String symId, ViewHolder holder) {
        // Icon precedence is check over minus over insertion: an id in both lists ends with the
        // check icon, since the user list is scanned last. The loops do not stop at a match, and
        // symId must be non-null whenever either list has entries.
        holder.statusIcon.setImageResource(ICON_INSERTION);

        int i;

        for (i = 0; i < mPorfolioList.size(); i++)
            if (symId.equals(mPorfolioList.get(i)))
                holder.statusIcon.setImageResource(ICON_MINUS);

        if (mUserPorfolioList != null) {
            for (i = 0; i < mUserPorfolioList.size(); i++)
                if (symId.equals(mUserPorfolioList.get(i)))
                    holder.statusIcon.setImageResource(ICON_CHECK);
        }
    }

}
