/*
 * Displays a list of broker rows built from (display text, code) pairs and tracks which rows the
 * user has selected. getView inflates or recycles each row, gives it a height tied to the chosen
 * font, and highlights it when its code is in mSelectSymbolExList. toggleSymbol maintains that
 * code list, with the empty string standing for "all". toggleSelection keeps a similar list of
 * positions, where 0 stands for "all". Neither toggle refreshes any views: highlighting changes
 * only when getView runs again.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garnebex.common.CommonResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerListAdapter extends BaseAdapter {
    
    private static final Logger logger = LoggerFactory.getLogger(WarrantSubjectAdapter.class);    
    /**
     * Rows are this many font heights tall: with a font height of 18, getView sets the row height
     * to Math.round(18 * 2.5) = 45.
     */
    protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int ID_WARRANT_SEARCH_BROKER_ITEM_TEXT = AppResources.IdRes.id_warrant_search_broker_item_text;
    protected static final int ID_WARRANT_SEARCH_BROKER_SELECT_IMAGE = AppResources.IdRes.id_warrant_search_broker_select_image;    
    /**
     * Holds the row data as (display text, code) pairs. The constructor replaces this initial list
     * with the caller's list reference rather than a copy.
     */
    protected List<Pair2<String, String>> mList = new ArrayList<Pair2<String, String>>();
    /**
     * Holds the selected row positions, where 0 stands for the "all" row; only toggleSelection
     * changes it.
     */
    protected List<Integer> mSelectList = new ArrayList<Integer>();
    /**
     * Holds the selected codes, where the empty string stands for "all"; getView highlights a row
     * when its pair's second value is in this list.
     */
    protected List<String> mSelectSymbolExList = new ArrayList<String>();
    /**
     * Both colors are read from the theme once per adapter instance, when its fields are
     * initialised.
     */
    protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(CommonResources.ColorRes.color_Warrant_Search_text_default).foreground;
    protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(CommonResources.ColorRes.color_Warrant_Search_text_select).foreground;
    
    protected Context mContext;
    protected int mResourceId;
    private int mFontIndex;
    public BrokerListAdapter(Context context, int textViewResourceId, List<Pair2<String, String>> objects, int fontIndex){
        mContext = context;
        mResourceId = textViewResourceId;
        mFontIndex = fontIndex;
        mList = objects;
    };
    
    /**
     * Position 0 resets the selection to just [0]. Any other position first drops 0, then is added
     * if absent or removed if present, but a lone remaining entry is never removed. Example: [0]
     * then toggle 3 gives [3], and toggling 3 again leaves [3].
     */
    public void toggleSelection(int position){
        if(position == 0){
            mSelectList.clear();
            mSelectList.add(position);    //只要選到全部，其他通通都不要
        }else{        
            // Boxing to Integer makes List.remove match by value; an int argument would remove by
            // index instead.
            mSelectList.remove(new Integer(0));                
            final int index = mSelectList.indexOf(position);
            if(index == -1)
                mSelectList.add(position);
            else if(mSelectList.size() > 1)
                mSelectList.remove(new Integer(position));
        }
    }
    
    /**
     * Follows the same rules as toggleSelection, keyed by code. A null or empty code resets the
     * list to the "all" marker, and the last remaining code cannot be toggled off.
     */
    public void toggleSymbol(String code){
        if(DjHelper.isNullOrEmpty(code)){
            mSelectSymbolExList.clear();
            mSelectSymbolExList.add(new String(""));    // 全部
        }else{        
            mSelectSymbolExList.remove(new String(""));  //有選券商就要把全部移除
            final int index = mSelectSymbolExList.indexOf(new String(code));
            if(index == -1)
                mSelectSymbolExList.add(new String(code));
            else if(mSelectSymbolExList.size() > 1)
                mSelectSymbolExList.remove(new String(code));
        }
    }
    
    /**
     * Returns the live list, so later toggles show through and any change a caller makes affects
     * highlighting.
     */
    public List<String> getSelectedSymbols(){
        return mSelectSymbolExList;
    }
    
    @Override
    public int getCount() {
        return  mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the pair at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        if(convertView == null) {
            // New rows get layout params with a fixed height tied to the font, replacing those
            // from the inflated layout, so every row has the same height.
            convertView = (ViewGroup)LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
            
            int minHeight = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight));            
            holder = new ItemViewHolder(convertView);
            
            // Selection is re-evaluated on every bind, in both branches, because a recycled row
            // may still show the state of another position.
            if(mSelectSymbolExList.indexOf(new String(mList.get(position).second)) != -1)
                holder.setSelectedState(true);
            else
                holder.setSelectedState(false);
            // The holder is stored in the tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);            
        }else{
            holder = (ItemViewHolder)convertView.getTag();
            if(mSelectSymbolExList.indexOf(new String(mList.get(position).second)) != -1)
                holder.setSelectedState(true);
            else
                holder.setSelectedState(false);
        } 

        
        if(mList!=null)
            holder.bindText(mList.get(position).first);

        return convertView;
    }

    /**
     * Caches a row's text and check-image views; the text starts in the normal color until
     * setSelectedState recolors it.
     */
    private class ItemViewHolder{
        protected View mView;
        protected int mCurrentPos;
        protected UIFontTextView mWarrantItemText;
        protected XImageView mSelectImage;

        public ItemViewHolder(View pView){
            mView = pView;
            mWarrantItemText = (UIFontTextView) pView.findViewById(ID_WARRANT_SEARCH_BROKER_ITEM_TEXT);
            mWarrantItemText.setTextColor(COLOR_NORMAL);
            mSelectImage = (XImageView) pView.findViewById(ID_WARRANT_SEARCH_BROKER_SELECT_IMAGE);
        }
        
        public void bindText(String pText){
            mWarrantItemText.setText(pText);
            // The font is reapplied on every bind, together with the text.
            mWarrantItemText.setUIFont(mFontIndex);
        }
        
        public void setSelectedState(boolean bSelected){
            if(bSelected){
                mWarrantItemText.setTextColor(COLOR_SELECT);
                mSelectImage.setVisibility(View.VISIBLE);
            }else{
                mWarrantItemText.setTextColor(COLOR_NORMAL);
                // INVISIBLE keeps the image's space, so the text does not shift between states.
                mSelectImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
