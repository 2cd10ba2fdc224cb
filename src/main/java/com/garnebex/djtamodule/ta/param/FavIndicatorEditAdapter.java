/*
 * List adapter for editing favourite indicators in a DragSortListView, where rows can be removed
 * or dragged to a new position. The list given to the constructor is kept by reference as the
 * cache, so remove and drop change the caller's list too before passing it back to the base
 * adapter through setAllGroups and refreshing. Each row shows the node's code as its name, and the
 * node's symbol string decides whether a platform icon and a different text color are shown.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.resource.DataAgentManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;

import java.util.List;

public class FavIndicatorEditAdapter extends NavigationAdapter implements DragSortListView.RemoveListener, DragSortListView.DropListener {

    protected static final int ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM = DataAgentManager.LayoutRes.layout_edit_favindicator_list_item;
    protected static final int ID_REMOVE_IMAGE  = DataAgentManager.IdRes.id_edit_favindicator_listitem_remove_image;
    protected static final int ID_GROUP_NAME    = DataAgentManager.IdRes.id_edit_favindicator_listitem_indicator_name;
    protected static final int ID_INDICATOR_PLATFORM = DataAgentManager.IdRes.id_edit_favindicator_listitem_indicator_platform;
    protected static final int ID_DRAG_IMAGE    = DataAgentManager.IdRes.id_edit_favindicator_listitem_drag_image;

    /**
     * Platform categories returned by getIndicatorPlatform and read by ItemViewHolder.bind.
     */
    protected static int INDICATOR_PLATFORM_NONE = 0;
    protected static int INDICATOR_PLATFORM_XQM = 1;
    protected static int INDICATOR_PLATFORM_PC = 2;
    protected static int INDICATOR_PLATFORM_XSSCRIPT = 3;


    protected final static float MULTIPLE_FONT_HEIGHT = 2.5f;

    protected int mFontIndex;
    private List<SymbolNode> mListViewCache;
    protected Context mContext;
    /**
     * Separator used to split a node's symbol; String.split treats it as a regular expression, so
     * metacharacters such as "|" need escaping.
     */
    protected String mHashCodeSpliter = ":";

    public FavIndicatorEditAdapter(Context context, List<SymbolNode> groups, String selectedHashCode)
    {
        super(context);

        setGroups(groups);
        setSelectedHashCode(selectedHashCode);

        mContext = context;
        mFontIndex = 0;
        mListViewCache = groups;
    }

    public  List<SymbolNode> getListViewCache () {
        return mListViewCache;
    }

    /* For updated Group Item View */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewGroup viewItem = null;
        ItemViewHolder ViewHolder;

        SymbolNode node = mListViewCache.get(position);

        // Views are inflated only when none is recycled; the holder is kept in the view's tag so
        // later calls reuse it, and bind runs for every position either way.
        if (convertView == null) {
            viewItem = (ViewGroup) LayoutInflater.from(mContext).inflate(ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM, parent, false);

            long height = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
            viewItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            //ViewHolder
            ViewHolder = new ItemViewHolder(viewItem);

            //favorite list, title can't change
            ViewHolder.mIndicatorName.setText(mListViewCache.get(position).getCode());

            viewItem.setTag(ViewHolder);
            convertView = viewItem;

        } else {
            ViewHolder = (ItemViewHolder) convertView.getTag();
        }

        ViewHolder.bind(node);
        return convertView;
    }

    private class ItemViewHolder {

        protected TextView mIndicatorName;
        protected XImageView mRemoveImage;
        protected XImageView mIndicatorPlatform;
        protected XImageView mDragImage;
        protected View mView;

        public ItemViewHolder(View view) {
            mView = view;
            mIndicatorName = (TextView) mView.findViewById(ID_GROUP_NAME);
            mRemoveImage = (XImageView) mView.findViewById(ID_REMOVE_IMAGE);
            mDragImage = (XImageView) mView.findViewById(ID_DRAG_IMAGE);
            mIndicatorPlatform = (XImageView) mView.findViewById(ID_INDICATOR_PLATFORM);
        }

        /**
         * Null nodes leave the row as it was. XQM and unknown platforms hide the icon and keep the
         * default color; PC and script indicators show the matching icon and switch the name to
         * the non-supported color.
         */
        public void bind(SymbolNode symbolAlert)
        {

            if (symbolAlert == null) return;

            mIndicatorName.setText(symbolAlert.getCode());
            mIndicatorName.setTextColor(ContextCompat.getColor(mContext, DataAgentManager.ColorRes.color_TAParams_Default));

            int indicatorType = getIndicatorPlatform(symbolAlert.getSymbol());

            if(INDICATOR_PLATFORM_XQM == indicatorType || INDICATOR_PLATFORM_NONE == indicatorType){
                mIndicatorPlatform.setVisibility(View.GONE);
            }else{
                mIndicatorPlatform.setVisibility(View.GONE);

                mIndicatorName.setTextColor(ContextCompat.getColor(mContext, DataAgentManager.ColorRes.color_xqm_non_support_favorite_indicator));

                mIndicatorPlatform.setVisibility(View.VISIBLE);
                if(INDICATOR_PLATFORM_PC == indicatorType){
                    mIndicatorPlatform.setImageResource(DataAgentManager.DrawableRes.icon_pc);
                }else
                {
                    mIndicatorPlatform.setImageResource(DataAgentManager.DrawableRes.icon_script);
                }

            }
        }
    }

    @Override
    public void remove(int which)
    {
        if(mListViewCache!=null) {
            // Deletes the row at the given position from the shared list, then refreshes the base
            // adapter and the view.
            mListViewCache.remove(which);

            setAllGroups(mListViewCache);
            notifyDataSetChanged();
        }
    }

    @Override
    public void drop(int from, int to)
    {

        if(from != to)
        {
            if(mListViewCache!=null) {
                // Moves by removing then reinserting; e.g. [A,B,C,D] with from 0 and to 2 becomes
                // [B,C,A,D], because the target index applies after the removal.
                mListViewCache.add(to, mListViewCache.remove(from));
                setAllGroups(mListViewCache);
                notifyDataSetChanged();
            }
        }
    }

    public void setHashCodeSpliter(String spliter){
        mHashCodeSpliter = spliter;
    }

    /**
     * Classifies a symbol string by how many parts the separator splits it into: one part is a
     * plain indicator number, three parts are type, middle field and group GUID, and anything else
     * is NONE.
     */
    private int getIndicatorPlatform(String indicatorNo){

        if(indicatorNo == null) return INDICATOR_PLATFORM_NONE;

        // String.split drops trailing empty strings, so "9999:abc:" yields two parts and ends as
        // NONE.
        String[] item =  indicatorNo.split(mHashCodeSpliter);
        //一般指標
        if(1 ==  item.length)
        {
            // A single part must be an integer or parseInt throws; e.g. "78" is XQM and "10005" is
            // PC because 10000 starts the PC range.
            int indType = Integer.parseInt(indicatorNo);

            if(indType >= FavIndicatorController.IndicatorItem.INDICATOR_TYPE_PC_START)
                return INDICATOR_PLATFORM_PC;
            else
                return INDICATOR_PLATFORM_XQM;
            //群組指標
        }else if(3 == item.length)
        {
            int indType = Integer.parseInt(item[0]); // 群組指標 0
            String indGroupGuid = item[2]; // 指標分類 guid
            // Only type 9999 is examined further: its group GUID decides between XQM-supported and
            // script-only.
            if(FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == indType)
            {
                if(IndicatorParamManager.isXqmSupportGuid(indGroupGuid))
                    return INDICATOR_PLATFORM_XQM;
                else
                    return INDICATOR_PLATFORM_XSSCRIPT;

            }else
            {
                return INDICATOR_PLATFORM_NONE;
            }

        }else
        {
            return INDICATOR_PLATFORM_NONE;
        }
    }
}
