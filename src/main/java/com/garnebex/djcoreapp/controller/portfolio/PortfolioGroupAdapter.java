/*
 * Drives the list of portfolio groups held in a PortfolioLocalCache, building one row per
 * SymbolTree and keeping the icons and buttons in step with the list mode (EDIT or NON_EDIT) and
 * the display mode. In edit mode the DragSortListView calls drop to reorder groups and remove to
 * delete one. In ADD_PORTFOLIO mode the drag handle instead toggles each group between selected
 * and not selected. That toggle adds the pending symbol id, or the pending id list, to the group's
 * pairs or takes it back out. The local cache list and the group state list are read with the same
 * position index, so both must describe the same groups in the same order. selectItem saves the
 * prior state in mCatchItemState so that a later restoreItemState can undo it.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioGroupAdapter extends BaseAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener {
    protected int mResourceId;
    protected Context mContext;
    protected PortfolioLocalCache mCache;
    protected int mFontIndex;
    protected PortfolioView2.GroupListMode mPortfolioMode;
    protected PortfolioView2.DisplayMode mDisplayMode;
    /**
     * Shared by every adapter instance; getView and remove read colors and texts from it.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private final String TAG = getClass().getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(PortfolioGroupAdapter.class);

    protected static final int ID_REMOVE_IMAGE = AppResources.IdRes.id_item_remove_image;
    protected static final int ID_SYMBOL_GROUP_NAME = AppResources.IdRes.id_item_symbol_group_name;
    protected static final int ID_DRAG_IMAGE = AppResources.IdRes.id_item_drag_image;
    protected static final int ID_MENU_ARROW_IMAGE = AppResources.IdRes.id_item_menu_arrow_image;

    protected boolean mIsEnableDrag = true;
    public void setIsEnableDrag(boolean isEnableDrag) {
        mIsEnableDrag = isEnableDrag;
    }
    /**
     * Each row's height is the font height times this factor, rounded, so a font height of 20
     * gives rows 50 tall.
     */
    protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
    protected static final int DRAWABLE_GRABBER_IMAGE = AppResources.DrawableRes.icon_grabber;
    protected static final int DRAWABLE_INSERTION_IMAGE = AppResources.DrawableRes.icon_insertion;
    protected static final int DRAWABLE_MINUS_IMAGE = AppResources.DrawableRes.icon_minus;
    protected static final int DRAWABLE_CHECK_IMAGE = AppResources.DrawableRes.icon_check;

    protected static final int ID_ITEM_FOLDER_IMAGE = AppResources.IdRes.id_item_folder_image;

    /**
     * remove compares these with a group's getUrl(), and bindData compares them with
     * GroupInfo.getType(). Groups of type "1" or "2" cannot be removed and get a transparent
     * remove image.
     */
    public static final String PortfolioType_NORMAL  = "0";
    public static final String PortfolioType_SYSTEM_1= "1";
    public static final String PortfolioType_SYSTEM_2= "2";

    public PortfolioGroupAdapter(Context context_, int layout,
                                 PortfolioLocalCache cache, PortfolioView2.DisplayMode displayMode, PortfolioView2.GroupListMode mode, int fontIndex) {
        super();
        mFontIndex = fontIndex;
        mContext = context_;
        mResourceId = layout;
        mCache = cache;
        mDisplayMode = displayMode;
        mPortfolioMode = mode;
    }


    /**
     * The single pending symbol id, stored as the pair (id, ""). It is used only while
     * mAddSymbolIDList is null, because a non-null list takes precedence in both add and remove.
     */
    protected String mAddSymbolID = "";
    protected List<String> mAddSymbolIDList = null;

    @Override
    public int getCount() {
        // A null cache list counts as empty, so the list shows no rows instead of failing.
        if (mCache.getLocalCache() != null) {
            return mCache.getLocalCache().size();
        } else {
            return 0;
        }
    }

    public PortfolioLocalCache getCache() {
        if (mCache != null) {
            return  mCache;
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are disabled only in ADD_PORTFOLIO mode when a group's state is NONE; rows beyond
        // the state list are left enabled.
        if ((mCache.getGroupStateList().size() <= position) || (mDisplayMode != PortfolioView2.DisplayMode.ADD_PORTFOLIO) || (mCache.getGroupStateList().get(position).second != SelectState.NONE))  {
            return true;
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null check; it expects the cache list to exist whenever a
        // row is requested.
        return mCache.getLocalCache().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow rows, not groups, and change after a drop
        // or remove.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            // The height is fixed only when a row is first inflated; recycled rows keep the layout
            // params they already have.
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(mResourceId, viewGroup, false);
            float lineHeight = ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT;
            int height = Math.round(lineHeight);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        // The text color is reset on every bind because a recycled row may arrive with another
        // color.
        holder.mGroupName.setTextColor(mUITheme.getUiColor(AppResources.ColorRes.color_GEN_Default).foreground);

        // The position must be stored before bindData, which reads mCurrentPos to look up the
        // group's select state.
        holder.setCurrentPos(position);
        if (mCache.getLocalCache() != null) {
            SymbolTree group =  mCache.getLocalCache().get(position);
            if (group != null) {
                holder.bindData(group.getGroupInfo());
            }
        }
        return view;
    }

    public void setPortfolioMode(PortfolioView2.GroupListMode portfolioMode) {
        mPortfolioMode = portfolioMode;
        // Rebinding every row makes the icons and button layout follow the new mode.
        notifyDataSetChanged();
    }

    @Override
    public void drop(int from,  int to) {
        // Removes then inserts at the target index. For [A,B,C] with from 0 and to 2, removing
        // gives [B,C] and inserting at 2 gives [B,C,A].
        if (from != to) {
            logger.info("drop group, from:{} to:{}", from, to);
            SymbolTree group = mCache.removeLocalCache(from);
            mCache.insertLocalCache(to, group);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(int which) {
        // Only groups whose url is neither "1" nor "2" may be removed.
        boolean canRemoveGroup =(!(mCache.getLocalCache().get(which).getUrl().equals(PortfolioType_SYSTEM_1))) && (!(mCache.getLocalCache().get(which).getUrl().equals(PortfolioType_SYSTEM_2)));
        if (!canRemoveGroup) {
            // notifyDataSetChanged is still called when removal is refused, so the row is redrawn
            // from unchanged data.
            notifyDataSetChanged();
            return;
        }
        // The last remaining group is never removed; the user sees an error message instead.
        if (mCache.getLocalCache().size() == 1) {
            MessageBox.MessageBoxFactory.showMessage(mContext, mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_AtLeastOneGroup), true);
            notifyDataSetChanged();
            return;
        }
        logger.info("remove group, which:{}", which);
        mCache.removeLocalCache(which);
        notifyDataSetChanged();
    }

    /**
     * Switches STATE_SELECT to STATE_NO_SELECT and the reverse, swapping the icon and adding or
     * taking back the symbol. A group in NONE, or any other state, is left alone. The stored pair
     * keeps the original tree (first) and replaces only the state.
     */
    public void toggleSelect(XImageView xImageView, int position) {
        if (xImageView == null) {
            return;
        }

        Pair2<SymbolTree, SelectState> groupState = null;
        SelectState groupSelectState = mCache.getGroupStateList().get(position).second;
        if(groupSelectState == SelectState.STATE_SELECT) {
            xImageView.setImageResource(DRAWABLE_INSERTION_IMAGE);
            groupState = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_NO_SELECT);
            removeSymbolIdFromGroup(position);
        } else if (groupSelectState == SelectState.STATE_NO_SELECT) {
            xImageView.setImageResource(DRAWABLE_CHECK_IMAGE);
            groupState = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_SELECT);
            addSymbolIdToGroup(position);
        }
        if (groupState == null) {
            return;
        }
        mCache.setGroupState(position, groupState);
    }

    /**
     * Holds the state a group had before selectItem forced it to selected. It stays null until
     * selectItem runs.
     */
    protected SelectState mCatchItemState = null;
    /**
     * Forces the group to STATE_SELECT whatever its earlier state, even NONE, and adds the symbol.
     * The icon is not changed here.
     */
    public void selectItem(XImageView xImageView, int position) {
        if (xImageView == null) {
            return;
        }
        mCatchItemState = mCache.getGroupState(position).second;
        Pair2<SymbolTree, SelectState> groupState = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_SELECT);
        addSymbolIdToGroup(position);
        mCache.setGroupState(position, groupState);
    }

    private void addSymbolIdToGroup(int position) {
        SymbolTree group = mCache.getLocalCache().get(position);
        // The pairs are read before the branch, so the else path needs getPairs() to be non-null.
        List<Pair2<String, String>> groupPairs = group.getPairs();
        if (mAddSymbolIDList != null) {
            PortfolioUtils.setSymbolIds(group, mAddSymbolIDList);
        } else {
            Pair2<String, String> symbol = new Pair2<>(mAddSymbolID, "");
            // indexOf uses Pair2 equality, so a symbol already in the group is not added twice.
            if (groupPairs.indexOf(symbol) < 0) {
                groupPairs.add(symbol);
            }
        }
    }

    private void removeSymbolIdFromGroup(int position) {
        SymbolTree group = mCache.getLocalCache().get(position);
        // In list mode several ids were written at once, so the group's pairs are reset from the
        // tree kept in the state list rather than removed one by one.
        if (mAddSymbolIDList != null) {
            if (position < mCache.getGroupStateList().size()) {
                SymbolTree originGroup = mCache.getGroupStateList().get(position).first;
                if (originGroup != null && originGroup.getPairs() != null)
                    group.setPairs(originGroup.getPairs());
            }
        } else {
            Pair2<String, String> symbol = new Pair2<>(mAddSymbolID, "");
            // List.remove(Object) does nothing when the pair is absent, so removing twice is
            // harmless.
            group.getPairs().remove(symbol);
        }
    }

    public void setAddSymbolIdList(List<String> list_)  {
        mAddSymbolIDList = list_;
    }

    public void restoreItemState(int position) {
        // Only a group that was STATE_NO_SELECT before selectItem is reverted, and the cache is
        // then marked unchanged. If the earlier state was STATE_SELECT, or selectItem never ran
        // and the field is null, nothing changes.
        if (mCatchItemState != SelectState.NONE) {
            if (mCatchItemState == SelectState.STATE_NO_SELECT) {
                removeSymbolIdFromGroup(position);
                Pair2<SymbolTree, SelectState> groupState = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_NO_SELECT);
                mCache.setGroupState(position, groupState);
                mCache.setCacheChanged(false);
            } else {
            }
        }
    }

    /**
     * Caches one row's child views, stored as the row's tag. It also acts as the touch listener
     * for the remove image.
     */
    private class GroupViewHolder implements View.OnTouchListener{
        protected View mView;
        protected FieldTextView mGroupName;
        protected XImageView mRemoveImage;
        protected XImageView mDragImage;
        protected XImageView mMenuArrowImage;
        protected XImageView mItemFolderImage;

        /**
         * The adapter position from the most recent getView call.
         */
        protected int mCurrentPos;

        public GroupViewHolder(View view_) {
            mView = view_;

            mGroupName = (FieldTextView)mView.findViewById(ID_SYMBOL_GROUP_NAME);
            mRemoveImage = (XImageView)mView.findViewById(ID_REMOVE_IMAGE);
            mRemoveImage.setOnTouchListener(this);

            mDragImage = (XImageView)mView.findViewById(ID_DRAG_IMAGE);
            mMenuArrowImage = (XImageView)mView.findViewById(ID_MENU_ARROW_IMAGE);
            mItemFolderImage = (XImageView)mView.findViewById(ID_ITEM_FOLDER_IMAGE);

            mGroupName.setField(new MultipleLineTextField());
        }

        public void bindData(GroupInfo groupInfo) {
            if (mDragImage != null) {
                // A new listener replaces the old one on every bind. When drag is disabled it
                // consumes every touch, so no drag can start. Outside ADD_PORTFOLIO it returns
                // false, leaving the touch unconsumed.
                mDragImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!mIsEnableDrag) return true;
                        if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                View view = (View) v.getParent();
                                // The position comes from the list at touch time, not from
                                // mCurrentPos, so it stays right after rows are reordered or
                                // recycled. This depends on the nesting handle -> row ->
                                // DragSortListView.
                                int which = ((DragSortListView) view.getParent()).getPositionForView(view);
                                toggleSelect((XImageView) v, which);
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }

            // With null GroupInfo the row keeps whatever name and layout it had before recycling.
            if (groupInfo != null) {
                mGroupName.getField().value = groupInfo.getName();
                mGroupName.setUIFont(mFontIndex);
                mGroupName.invalidate();
                if (mPortfolioMode == PortfolioView2.GroupListMode.EDIT) {
                    if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO){
                        // Rows beyond the state list keep the icon they had before.
                        if (mCurrentPos < mCache.getGroupStateList().size()) {
                            mDragImage.setLineNum(1.4f);
                            SelectState state = mCache.getGroupStateList().get(mCurrentPos).second;

                            if (state == SelectState.NONE) {
                                mDragImage.setImageResource(DRAWABLE_MINUS_IMAGE);
                            } else if (state == SelectState.STATE_SELECT) {
                                mDragImage.setImageResource(DRAWABLE_CHECK_IMAGE);
                            } else if (state == SelectState.STATE_NO_SELECT) {
                                mDragImage.setImageResource(DRAWABLE_INSERTION_IMAGE);
                            } else {
                                mDragImage.setImageResource(DRAWABLE_INSERTION_IMAGE);
                            }
                        }
                        // In ADD_PORTFOLIO, updateButtonsLayout ignores both flags, so this call
                        // and the one below produce the same layout.
                        updateButtonsLayout(false, false);
                    }  else {
                        mDragImage.setImageResource(DRAWABLE_GRABBER_IMAGE);
                    }

                    boolean showRemoveButton = ((!(groupInfo.getType().equals(PortfolioType_SYSTEM_1))) && (!(groupInfo.getType().equals(PortfolioType_SYSTEM_2))));
                    updateButtonsLayout(mIsEnableDrag, showRemoveButton);
                } else if (mPortfolioMode == PortfolioView2.GroupListMode.NON_EDIT) {
                    setMenuArrowLayout();
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A transparent remove image swallows the touch
                return v.getAlpha() == 0.0f;
            }
            return true;
        }

        public void setCurrentPos(int currentPos_) {
            mCurrentPos = currentPos_;
        }

        /**
         * In ADD_PORTFOLIO only the drag image is shown, whatever the flags. Otherwise the remove
         * image stays VISIBLE and is hidden with alpha 0 so it keeps its layout space. The menu
         * arrow is INVISIBLE, which likewise keeps its space.
         */
        private void updateButtonsLayout(boolean isShowDragImage, boolean isShowMinusImage) {
            if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
                mRemoveImage.setVisibility(View.GONE);
                mDragImage.setVisibility(View.VISIBLE);
                mMenuArrowImage.setVisibility(View.GONE);

                RelativeLayout.LayoutParams relat = (RelativeLayout.LayoutParams) mGroupName.getLayoutParams();
                relat.addRule(RelativeLayout.LEFT_OF, mDragImage.getId());
                mGroupName.setLayoutParams(relat);
            } else {
                mRemoveImage.setVisibility(View.VISIBLE);
                if (isShowMinusImage) {
                    mItemFolderImage.setVisibility(View.GONE);
                    mRemoveImage.setAlpha(1.0f);
                } else {
                    mItemFolderImage.setVisibility(View.GONE);
                    mRemoveImage.setAlpha(0.0f);
                }
                if (isShowDragImage) {
                    mDragImage.setVisibility(View.VISIBLE);
                } else {
                    mDragImage.setVisibility(View.GONE);
                }
                mMenuArrowImage.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams relat = (RelativeLayout.LayoutParams) mGroupName.getLayoutParams();
                relat.addRule(RelativeLayout.LEFT_OF, mDragImage.getId());
                mGroupName.setLayoutParams(relat);
                mGroupName.invalidate();
            }
        }

        /**
         * Used in NON_EDIT mode: only the folder and arrow images show, and the name is laid out
         * to the left of the arrow.
         */
        private void setMenuArrowLayout() {
            mRemoveImage.setVisibility(View.GONE);
            mDragImage.setVisibility(View.GONE);
            mMenuArrowImage.setVisibility(View.VISIBLE);
            mItemFolderImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams relat = (RelativeLayout.LayoutParams) mGroupName.getLayoutParams();
            relat.addRule(RelativeLayout.LEFT_OF, mMenuArrowImage.getId());
            mGroupName.setLayoutParams(relat);
        }
    }
}
