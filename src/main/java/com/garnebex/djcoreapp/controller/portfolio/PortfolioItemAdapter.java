/*
 * Feeds a DragSortListView with rows built from a PortfolioItemEntry, which holds one group's
 * id/name pairs. A pair with a non-empty second value becomes a section header; any other pair
 * becomes a stock row, whose display id and name come from the entry's stock data. Each row is
 * inflated once per view type, and a PortfolioItemViewHolder is cached in the view's tag and
 * rebound whenever the row is reused. In EDIT mode each stock row shows a status icon and a drag
 * handle. Removes and drops from the list are passed to the entry, which edits its pair list and
 * index, and then the list is refreshed.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the row source and the remove/drop callback of the drag-sort list, so list
 * positions and entry indexes are the same numbers, with header rows included.
 */
public class PortfolioItemAdapter extends BaseAdapter implements DragSortListView.RemoveListener, DragSortListView.DropListener
{
    private static final Logger logger = LoggerFactory.getLogger(PortfolioItemAdapter.class);
    private final String TAG = this.getClass().getSimpleName();
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * getItemViewType returns only these two values, and getViewTypeCount reports VIEW_TYPE_COUNT.
     * The ListView keeps a separate recycle pool per type, so a new type must stay below the count
     * and the count must be raised with it.
     */
    protected static final int VIEW_TYPE_ITEM = 0; // 股票項目
    protected static final int VIEW_TYPE_SECTION = 1;// 標題列
    protected static final int VIEW_TYPE_COUNT = 2;


    protected static final int LAYOUT_SECTION_HEADER = AppResources.LayoutRes.layout_portfolio_table_section;

    protected static final int ID_SECTION = AppResources.IdRes.id_item_section;
    protected static final int ID_STATUS_IMAGE = AppResources.IdRes.id_item_remove_image;
    protected static final int ID_SYMBOL_NAME = AppResources.IdRes.id_item_symbol_name;
    protected static final int ID_SYMBOL_ID = AppResources.IdRes.id_item_symbol_id;
    protected static final int ID_DRAG_IMAGE = AppResources.IdRes.id_item_drag_image;

    // 圖檔裝態
    protected static final int DRAWABLE_CHECK_IMAGE = AppResources.DrawableRes.icon_check;// 勾勾
    protected static final int DRAWABLE_REMOVE_IMAGE = AppResources.DrawableRes.icon_delete;// 刪除

    // item顯示行高
    protected static final float MULTIPLE_FONT_HEIGHT_ITEM = 2.5f;
    protected static final float MULTIPLE_FONT_HEIGHT_SECTION = 1.8f;

    protected Context mContext;
    protected int mResourceId;

    protected PortfolioItemEntry mPortfolioItemEntry;
    protected PortfolioView2.GroupListMode mMode;
    protected int mFontIndex;
    // 要新增的商品Id清單
    protected List<String> mAddSymbolIDList;

    /**
     * 自選股清單Adapter
     *
     * @param pContext context
     * @param pLayoutId 定義item的layout xml檔id
     * @param pItemEntry List資料內容
     */
    public PortfolioItemAdapter(Context pContext, int pLayoutId, PortfolioItemEntry pItemEntry, PortfolioView2.GroupListMode pMode, int pFontIndex)
    {
        this.mFontIndex = pFontIndex;
        mContext = pContext;
        mResourceId = pLayoutId;
        mPortfolioItemEntry = pItemEntry;
        mMode = pMode;
    }

    @Override
    public int getCount()
    {
        // Header rows and stock rows share one pair list, so this count includes both.
        return mPortfolioItemEntry.getSymbolCount();
    }

    @Override
    public Object getItem(int pPosition)
    {
        return 0;
    }

    @Override
    public long getItemId(int pPosition)
    {
        return pPosition;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int pPosition)
    {
        // Past the end of the list the entry returns null, and BaseAdapter's default of 0 makes
        // such a position an item row.
        Pair2 p = mPortfolioItemEntry.getSymbolEntry(pPosition);

        if (null != p)
        {
            if (!((String) p.second).equals(""))
            {
                return VIEW_TYPE_SECTION;
            }
            else
                return VIEW_TYPE_ITEM;
        }
        else
            return super.getItemViewType(pPosition);
    }

    @Override
    public boolean isEnabled(int pPosition)
    {
        // No row can be selected or clicked through the ListView. The only touch handling here is
        // the status icon's own listener in the holder.
        return false;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {
        // The type is worked out first because a recycled view comes from the pool of the same
        // type. Its cached holder therefore already has the child views this type needs.
        int type = getItemViewType(pPosition);

        PortfolioItemViewHolder holder;

        View v = pConvertView;
        if (v == null)
        {
            if (type == VIEW_TYPE_ITEM)
            {
                v = LayoutInflater.from(mContext).inflate(mResourceId, pParent, false);
            }
            else if (type == VIEW_TYPE_SECTION)
            {
                v = LayoutInflater.from(mContext).inflate(LAYOUT_SECTION_HEADER, pParent, false);
                // The theme color is applied only when the header is inflated, so a reused header
                // keeps the color it was given then.
                v.setBackgroundColor(mUITheme.getUiColor(AppResources.ColorRes.color_GEN_PortfolioSection).background);
            }

            // The holder's type is fixed for the life of the view. bind relies on it to decide
            // which cached fields exist.
            holder = new PortfolioItemViewHolder(v, type);

            v.setTag(holder);
        }
        else
        {
            holder = (PortfolioItemViewHolder) v.getTag();
        }

        // A null pair, which only happens past the end of the list, leaves the view showing
        // whatever it was last bound to.
        holder.bind(mPortfolioItemEntry.getSymbolEntry(pPosition));

        TextStyle fontStyle = ThemeManager.getInstance().getFont(mFontIndex);

        int section_height = Math.round(fontStyle.fontHeight * MULTIPLE_FONT_HEIGHT_SECTION);
        int item_height = Math.round(fontStyle.fontHeight * MULTIPLE_FONT_HEIGHT_ITEM);

        int viewHeight = item_height;

        if (type == VIEW_TYPE_SECTION)
        {
            viewHeight = section_height;
        }

        // Layout params are replaced on every call, so a change of font index reaches recycled
        // rows too. The height depends only on the row type.
        v.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, viewHeight));

        return v;
    }

    /**
     * which counts header rows as well, because it is an index into the entry's full pair list.
     * The entry also marks its tree modified.
     */
    @Override
    public void remove(int which)
    {
        // 寫在資料整存起來
        mPortfolioItemEntry.removeSymbol(which);
        // 讓lisview更新
        notifyDataSetChanged();

        logger.info("remove symbol: {}", which);
    }

    /**
     * The entry returns at once when which equals to, but the list is still refreshed.
     */
    @Override
    public void drop(int which, int to)
    {
        // 資料整修改並更改已存入資料整資料
        mPortfolioItemEntry.moveSymbol(which, to);
        // 更新lisview
        notifyDataSetChanged();

        logger.info("drop symbol, from:{} to:{} ", which, to);
    }

    /**
     * The list is kept by reference and read again on every bind, so later changes to it show up
     * the next time rows are bound.
     */
    public void setAddSymbolIdList(List<String> pAddSymbolIDList)
    {
        // 要新增到自選股的資料 資料整
        mAddSymbolIDList = pAddSymbolIDList;
    }


    /**
     * Caches one row's child views and is also the touch listener of that row's status icon.
     */
    private class PortfolioItemViewHolder implements View.OnTouchListener
    {
        protected View mView;
        protected int mViewType;
        protected UIFontTextView mSectionName;
        protected FieldTextView mSymbolName;
        protected UIFontTextView mSymbolId;
        protected XImageView mStatusImage;
        protected XImageView mDragImage;

        public PortfolioItemViewHolder(View pView, int pViewType)
        {
            mView = pView;
            mViewType = pViewType;

            // A header row looks up only its title view, and every stock-row field stays null.
            // bind must therefore branch on mViewType before touching any field.
            if (pViewType == VIEW_TYPE_SECTION)
            {
                mSectionName = (UIFontTextView) pView.findViewById(ID_SECTION);
            }
            else
            {
                mSymbolName = (FieldTextView) pView.findViewById(ID_SYMBOL_NAME);
                mSymbolId = (UIFontTextView) mView.findViewById(ID_SYMBOL_ID);
                mStatusImage = (XImageView) mView.findViewById(ID_STATUS_IMAGE);
                // The listener is registered once, when the row is created. What it later acts on
                // is the drawable id that updateStatusImage stores as the icon's tag.
                mStatusImage.setOnTouchListener(this);
                mDragImage = (XImageView) mView.findViewById(ID_DRAG_IMAGE);

                // The field is installed once. bind then writes each new name into it and
                // invalidates the view so the text is redrawn.
                mSymbolName.setField(new MultipleLineTextField());
            }
        }

        public void bind(Pair2<String, String> pData)
        {
            if (pData == null) return;

            if (mViewType == VIEW_TYPE_SECTION)
            {
                mSectionName.setText(pData.second);
                mSectionName.setUIFont(mFontIndex);
            }
            else
            {
                // If no symbol key is cached yet, getSymbolData creates one through the entry, so
                // binding a row can register the symbol with the data service.
                StockDetail data = mPortfolioItemEntry.getSymbolData(pData.first);
                Pair2<String, String> p = SymbolUtils.toDispPair(pData.first, data, true);
                mSymbolId.setText(p.first);
                mSymbolId.setUIFont(mFontIndex);

                mSymbolName.getField().value = p.second;
                mSymbolName.setUIFont(mFontIndex);
                mSymbolName.invalidate();

                // In any mode other than EDIT or NON_EDIT, visibility is left as it was, including
                // from an earlier binding of a recycled row.
                if (mMode == PortfolioView2.GroupListMode.EDIT)
                {
                    updateStatusImage(pData.first);
                    showEditControls();
                }
                else if (mMode == PortfolioView2.GroupListMode.NON_EDIT)
                {
                    hideEditControls();
                }
            }

        }

        private void showEditControls()
        {
            mStatusImage.setVisibility(View.VISIBLE);
            mDragImage.setVisibility(View.VISIBLE);
        }

        private void hideEditControls()
        {
            mStatusImage.setVisibility(View.GONE);
            mDragImage.setVisibility(View.GONE);
        }

        private void updateStatusImage(String pSymbolId)
        {
            if (isAddedSymbol(pSymbolId))
            {
                mStatusImage.setImageResource(DRAWABLE_CHECK_IMAGE);
                // The tag records which icon is showing, so onTouch can tell a checked row from a
                // removable one.
                mStatusImage.setTag(DRAWABLE_CHECK_IMAGE);
            }
            else
            {
                mStatusImage.setImageResource(DRAWABLE_REMOVE_IMAGE);
                mStatusImage.setTag(DRAWABLE_REMOVE_IMAGE);
            }
        }

        /**
         * Returns false when there is no add list, or when the id is empty or null, such as for a
         * pair that has only a name.
         */
        private boolean isAddedSymbol(String pSymbolId)
        {
            if (null == mAddSymbolIDList)
                return false;

            if (!DjHelper.isNullOrEmpty(pSymbolId))
            {
                return mAddSymbolIDList.contains(pSymbolId);
            }
            else
            {
                return false;
            }
        }

        // 禁用勾勾，允許刪除紅色
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // On ACTION_DOWN the check icon returns true and consumes the press, while the delete
            // icon returns false and lets the press pass on. Every other action is consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // on key down
                if ((Integer) v.getTag() == DRAWABLE_CHECK_IMAGE)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // on key other
                return true;
            }
        }
    }
}
