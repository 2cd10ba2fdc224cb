/*
 * Shows the entries of a PortfolioItemEntry in a RecyclerView, rendering an entry as a section
 * header when its second string is non-empty and as a symbol row otherwise. Reordering runs
 * through an ItemTouchHelper whose PortfolioItemTouchCallback calls back into this adapter's
 * ItemTouchListener methods, which move the entry in the data first and then notify the view. A
 * symbol row's remove button deletes its entry through removeItem. In EDIT mode each symbol row
 * shows a drag handle plus either a status icon (symbol in the pending add list) or a remove
 * button. Dragging works only after attachTouchHelper has bound the helper to a RecyclerView.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioItemEntry;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  ItemTouchListener {

    /**
     * Returned by getItemViewType: section rows are entries with a non-empty second value.
     */
    protected static final int VIEW_TYPE_ITEM = 0;
    protected static final int VIEW_TYPE_SECTION = 1;

    protected Context mContext;
    /**
     * Built in the constructor around a callback holding this adapter; it handles touches only
     * after attachTouchHelper.
     */
    protected ItemTouchHelper mItemTouchHelper;

    protected PortfolioItemEntry mPortfolioItemEntry;
    /**
     * Symbol ids pending addition; rows whose id is in it show the status icon instead of the
     * remove button.
     */
    protected List<String> mAddSymbolIDList;
    protected PortfolioView2.GroupListMode mMode;
    protected int mFontIndex;

    private static final Logger logger = LoggerFactory.getLogger(PortfolioItemAdapter.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    public PortfolioItemAdapter(Context context, PortfolioItemEntry entry, PortfolioView2.GroupListMode mode, int fontIndex) {
        mFontIndex = fontIndex;
        mContext = context;
        mPortfolioItemEntry = entry;
        mMode = mode;

        ItemTouchHelper.Callback callback = new PortfolioItemTouchCallback(this);
        mItemTouchHelper = new ItemTouchHelper(callback);
    }

    public void attachTouchHelper(RecyclerView recyclerView) {
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to count-1 index section and symbol entries alike, since getItemViewType
        // reads both through getSymbolEntry.
        return mPortfolioItemEntry.getSymbolCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        View itemView = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // Each view type inflates its own layout and wraps it in the matching holder.
                itemView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_portfolio_symbol_list_item2, parent, false);
                viewholder = new SymbolViewHolder(itemView);
                break;
            case VIEW_TYPE_SECTION:
                itemView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_portfolio_table_section, parent, false);
                viewholder = new SectionViewHolder(itemView);
                break;
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holders return early on a null entry, so a missing entry leaves the recycled row as
        // it was.
        Pair2<String, String> entry = mPortfolioItemEntry.getSymbolEntry(position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                ((SymbolViewHolder) holder).bindSymbol(entry);
                break;
            case VIEW_TYPE_SECTION:
                ((SectionViewHolder) holder).bindSection(entry);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ("X", "") is a symbol row, while an entry whose second value is "Tech" is a
        // section titled "Tech". A null entry falls back to the default type 0, which equals
        // VIEW_TYPE_ITEM.
        Pair2 entry = mPortfolioItemEntry.getSymbolEntry(position);
        if (entry != null) {
            final String groupName = (String) entry.second;
            return (!groupName.equals("")) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onItemMoved(int source, int target) {
        logger.info("onItemMove=> from:{} to:{}, entry size:{}", source, target, mPortfolioItemEntry.getSymbolCount());
        // The data moves before notifyItemMoved, so positions stay in step with the entry during
        // each step of a drag.
        mPortfolioItemEntry.moveSymbol(source, target);
        notifyItemMoved(source, target);
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // Dims and marks the lifted row during a drag; onDragFinished restores alpha 1 and clears
        // the activated flag.
        viewHolder.itemView.setActivated(true);
        viewHolder.itemView.setAlpha(0.6f);
    }

    @Override
    public void onDragFinished(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setActivated(false);
        viewHolder.itemView.setAlpha(1.0f);
    }

    public void removeItem(int which) {
        // Called from a row's remove button with its current adapter position; the whole list is
        // then rebound.
        logger.info("remove=> which:{}, entry size:{}", which, mPortfolioItemEntry.getSymbolCount());
        mPortfolioItemEntry.removeSymbol(which);
        notifyDataSetChanged();
    }

    public void setDragEnabled(boolean enable) {
    }

    public void setAddSymbolIDList(List<String> addSymbolIDList) {
        mAddSymbolIDList = addSymbolIDList;
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private UIFontTextView mSectionName;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mSectionName = itemView.findViewById(AppResources.IdRes.id_item_section);
        }

        public void bindSection(Pair2<String, String> data) {
            if (data == null) {
                return;
            }

            // For a section entry, the second value is the label shown.
            mSectionName.setText(data.second);
            mSectionName.setUIFont(mFontIndex);
        }
    }

    private class SymbolViewHolder extends RecyclerView.ViewHolder {
        protected TextView mSymbolId;
        protected FieldTextView mSymbolName;
        protected ImageView mStatusImage;
        protected ImageView mRemoveImage;
        protected ImageView mDragImage;

        public SymbolViewHolder(View itemView) {
            super(itemView);
            mSymbolId = itemView.findViewById(AppResources.IdRes.id_item_symbol_id);
            mSymbolName = itemView.findViewById(AppResources.IdRes.id_item_symbol_name);
            mStatusImage = itemView.findViewById(AppResources.IdRes.id_portfolio_item_list_item_status_image);
            mRemoveImage = itemView.findViewById(AppResources.IdRes.id_portfolio_item_list_item_remove_image);
            mDragImage = itemView.findViewById(AppResources.IdRes.id_item_drag_image);
            // The name field uses its optional color and a MultipleLineTextField for its text.
            mSymbolName.setOptionalColorKey(AppResources.ColorRes.color_default_FFE6E6E6);
            mSymbolName.setField(new MultipleLineTextField());

            // The tag holds the holder, so a click reads the row's position at click time rather
            // than at bind time.
            mRemoveImage.setTag(this);
            mDragImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dragging starts as soon as the handle is pressed, with no long press needed;
                    // the down event is consumed so the row does not also handle it.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mItemTouchHelper != null) {
                        mItemTouchHelper.startDrag(SymbolViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
            mRemoveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SymbolViewHolder mTag = (SymbolViewHolder) v.getTag();
                    if (mTag != null) {
                        int index = mTag.getAdapterPosition();
                        // -1 is RecyclerView's NO_POSITION, reported while the holder is not bound
                        // to a position; such clicks remove nothing.
                        if (index != -1) {
                            removeItem(index);
                        }
                    }
                }
            });
        }

        public void bindSymbol(Pair2<String, String> data) {
            if (data == null) {
                return;
            }

            // Looks up the quote for the symbol id and builds a display pair of id and name. When
            // the quote is ready, the name is resolved from the display name plus the primary name
            // and market fields; otherwise the display pair's name is shown.
            StockDetail stockDetail = mPortfolioItemEntry.getSymbolData(data.first);
            Pair2<String, String> disDataPair = SymbolUtils.toDispPair(data.first, stockDetail, true);
            if (SymbolUtils.isQuoteReady(stockDetail)) {
                final String name = TradeUtil.resolveDisplayName(disDataPair.second,
                        stockDetail.getPrimaryName(), disDataPair.first,
                        stockDetail.getMarketType(),
                        stockDetail.getSubSymbolType(),
                        stockDetail.getMarket());
                mSymbolName.getField().value = name;
            } else {
                mSymbolName.getField().value = disDataPair.second;
            }
            mSymbolId.setText(disDataPair.first);
            mSymbolName.setUIFont(mFontIndex);
            mSymbolName.invalidate();

            // EDIT always shows the drag handle and either the status icon or the remove button;
            // NON_EDIT hides all three.
            if (mMode == PortfolioView2.GroupListMode.EDIT) {
                updateStatusIcons(data.first);
                showDragHandle();
            } else if (mMode == PortfolioView2.GroupListMode.NON_EDIT) {
                hideAllActions();
            }
        }

        private void showDragHandle() {
            mDragImage.setVisibility(View.VISIBLE);
        }


        private void hideAllActions() {
            mStatusImage.setVisibility(View.GONE);
            mRemoveImage.setVisibility(View.GONE);
            mDragImage.setVisibility(View.GONE);
        }

        private void updateStatusIcons(String symbolId) {
            if (isInAddList(symbolId)) {
                mStatusImage.setVisibility(View.VISIBLE);
                // INVISIBLE instead of GONE keeps the hidden icon's space, so the row layout does
                // not shift between the two cases.
                mRemoveImage.setVisibility(View.INVISIBLE);
            } else {
                mStatusImage.setVisibility(View.INVISIBLE);
                mRemoveImage.setVisibility(View.VISIBLE);
            }
        }

        private boolean isInAddList(String symbolId) {
            // False for a null list or a null or empty id, so such rows show the remove button.
            return mAddSymbolIDList != null &&
                    !DjHelper.isNullOrEmpty(symbolId) && mAddSymbolIDList.contains(symbolId);
        }

    }

}
