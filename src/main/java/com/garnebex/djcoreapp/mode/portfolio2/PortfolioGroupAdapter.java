/*
 * Shows the portfolio groups held in a PortfolioLocalCache as rows of a drag-sort list and edits
 * that cache in place. Drops reorder the cache list, and removals delete from it unless the group
 * is a system type or the only one left. In ADD_PORTFOLIO display mode, updateCheckState toggles a
 * group's selection, adds or removes the pending symbols, and reports the selected-index count to
 * GroupListener. The cache's group list and its group state list are read with the same positions,
 * so position N in one must describe group N in the other.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioLocalCache;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioUtils;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;
import com.garnebex.djcoreapp.controller.portfolio.SelectState;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioGroupAdapter extends BaseAdapter implements DragSortListView.RemoveListener, DragSortListView.DropListener {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Shared theme lookup, used here only for the text of the "at least one group" message in
	 * remove.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();

	/**
	 * Drag-handle icon, shown in EDIT mode outside ADD_PORTFOLIO.
	 */
	protected static final int DRAWABLE_GRABBER_IMAGE = AppResources.DrawableRes.icon_28_f_02;
	/**
	 * Icon for an unselected group in ADD_PORTFOLIO mode.
	 */
	protected static final int DRAWABLE_INSERTION_IMAGE = AppResources.DrawableRes.drawable_28_e_04;
	protected static final int DRAWABLE_DISABLE_IMAGE = AppResources.DrawableRes.icon_28_e_04_select_disable;
	/**
	 * Icon for a selected group in ADD_PORTFOLIO mode.
	 */
	protected static final int DRAWABLE_CHECK_IMAGE = AppResources.DrawableRes.icon_28_e_04_active;

	protected boolean mIsEnableDrag = true;
	protected Context mContext;
	protected int mResourceId;
	protected PortfolioView2.GroupListMode mPortfolioMode;
	protected PortfolioView2.DisplayMode mDisplayMode;
	protected PortfolioLocalCache mCache;
	/**
	 * Single symbol to add or remove, as the pair (id, ""), used only while mAddSymbolIDList is
	 * null.
	 */
	protected String mAddSymbolID = "";

	/**
	 * When non-null, takes precedence over mAddSymbolID: the whole list is written into a group,
	 * and undoing it restores the pairs saved in the state list.
	 */
	protected List<String> mAddSymbolIDList = null;
	/**
	 * Only STATE_NO_SELECT makes resetCatchItem roll a group back.
	 */
	protected SelectState mCatchItemState = null;
	/**
	 * Positions currently selected in ADD_PORTFOLIO mode; its size is the count passed to
	 * onSelectionChanged.
	 */
	protected Set<Integer> mAddGroupIndexSet = new HashSet<>();

	protected int mFontIndex;
	/**
	 * Type codes: "1" and "2" mark system groups that cannot be deleted, checked against
	 * SymbolTree.getUrl in remove and GroupInfo.getType in bindData.
	 */
	public static final String PortfolioType_NORMAL = "0";
	public static final String PortfolioType_SYSTEM_1 = "1";
	public static final String PortfolioType_SYSTEM_2 = "2";

	private static final Logger logger = LoggerFactory.getLogger(PortfolioGroupAdapter.class);

	protected GroupListener mPortfolioGroupListener;

	public PortfolioGroupAdapter(Context context, int resource, PortfolioLocalCache cache, PortfolioView2.DisplayMode mode,
								 PortfolioView2.GroupListMode portfolioMode, int fontIndex) {
		this.mFontIndex = fontIndex;
		this.mContext = context;
		this.mResourceId = resource;
		this.mCache = cache;
		this.mDisplayMode = mode;
		this.mPortfolioMode = portfolioMode;
	}

	public void setGroupListener(GroupListener portfolioGroupListener) {
		this.mPortfolioGroupListener = portfolioGroupListener;
	}

	public void setEnableDrag(boolean isEnable) {
		this.mIsEnableDrag = isEnable;
	}

	public void clearAddGroupSelection() {
		mAddGroupIndexSet.clear();
	}

	@Override
	public int getCount() {
		// A null cache list counts as empty, so the list shows no rows.
		if (mCache.getLocalCache() != null) {
			return mCache.getLocalCache().size();
		} else {
			return 0;
		}
	}

	public PortfolioLocalCache getCache() {
		if(mCache != null) {
			return mCache;
		} else {
			return null;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are enabled unless in ADD_PORTFOLIO mode with a state list whose entry is NONE; rows
		// beyond the state list are enabled.
		return mCache.getGroupStateList().size() <= position ||
				mDisplayMode != PortfolioView2.DisplayMode.ADD_PORTFOLIO ||
				(mCache.getGroupStateList().get(position)).second != SelectState.NONE;
	}

	@Override
	public Object getItem(int position) {
		return mCache.getLocalCache().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Recycled rows reuse the holder stored in the view tag instead of looking up their child
		// views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Set before bindData, which reads the state list at mCurrentPos; the edit click also
		// reports this value.
		holder.setCurrentPos(position);

		if (mCache.getLocalCache() != null) {
			// bind data
			SymbolTree tree = mCache.getLocalCache().get(position);
			if (tree != null) {
				holder.bindData(tree.getGroupInfo());
			}
		}
		return convertView;
	}

	public void setPortfolioMode(PortfolioView2.GroupListMode groupListMode) {
		this.mPortfolioMode = groupListMode;
		// Rebinds every visible row so its buttons match the new mode.
		this.notifyDataSetChanged();
	}

	@Override
	public void drop(int from, int to) {
		// Equal indices skip a needless refresh. Example: [A,B,C] with from 0 and to 2: removing
		// gives [B,C], inserting at 2 gives [B,C,A].
		if (from != to) {
			SymbolTree tree = mCache.removeLocalCache(from);
			mCache.insertLocalCache(to, tree);
			notifyDataSetChanged();
		}
	}

	@Override
	public void remove(int which) {
		boolean isEditable = !mCache.getLocalCache().get(which).getUrl().equals(PortfolioType_SYSTEM_1) &&
				!mCache.getLocalCache().get(which).getUrl().equals(PortfolioType_SYSTEM_2);
		if (!isEditable){
			// Refreshes even though nothing is removed, so the row the list acted on is drawn
			// again in place.
			notifyDataSetChanged();
			return ;
		}

		//表示是自己的投組
		if (mCache.getLocalCache().size() == 1) {
			MessageBox.MessageBoxFactory.showMessage(mContext, mUITheme.getUIText(AppResources.StringRes.string_POR_ERR_AtLeastOneGroup), true);
			notifyDataSetChanged();
			return;
		}

		mCache.removeLocalCache(which);
		notifyDataSetChanged();
	}

	/**
	 * Toggles one group between STATE_SELECT and STATE_NO_SELECT. Example: position 2 in
	 * STATE_NO_SELECT shows the check icon, gets the symbols, joins mAddGroupIndexSet and becomes
	 * STATE_SELECT; the listener then gets (2, set size). A listener must already be set.
	 */
	public void updateCheckState(ImageView imageView, int position) {
		if (imageView == null) {
			return;
		}

		// Stays null for NONE or any other state, so those rows are left unchanged.
		Pair2<SymbolTree, SelectState> statePair = null;
		SelectState state = mCache.getGroupStateList().get(position).second;
		if (state == SelectState.STATE_SELECT) {
			imageView.setImageResource(DRAWABLE_INSERTION_IMAGE);
			// The new pair keeps the stored tree (first), so the snapshot removeSymbolFromGroup
			// restores from survives the toggle.
			statePair = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_NO_SELECT);
			// remove symbol from group
			this.removeSymbolFromGroup(position);
			mAddGroupIndexSet.remove(position);
		} else if (state == SelectState.STATE_NO_SELECT) {
			imageView.setImageResource(DRAWABLE_CHECK_IMAGE);
			statePair = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_SELECT);
			// add symbol to group
			this.addSymbolToGroup(position);
			mAddGroupIndexSet.add(position);
		}
		if (statePair == null) {
			return;
		}
		mCache.setGroupState(position, statePair);
		mPortfolioGroupListener.onSelectionChanged(position, mAddGroupIndexSet.size());
	}

	/**
	 * List mode replaces the group's symbols through PortfolioUtils.setSymbolIds. Single mode
	 * appends (id, "") only if an equal pair is absent, so toggling twice never adds a duplicate.
	 */
	private void addSymbolToGroup(int position) {
		SymbolTree tree = mCache.getLocalCache().get(position);
		List<Pair2<String, String>> pairs = tree.getPairs();

		if (mAddSymbolIDList != null) {
			PortfolioUtils.setSymbolIds(tree, mAddSymbolIDList);
		} else {
			Pair2<String, String> pair = new Pair2<>(mAddSymbolID, "");
			if (pairs.indexOf(pair) < 0)
				pairs.add(pair);
		}
	}

	/**
	 * Undoes addSymbolToGroup. List mode copies back the pairs of the tree saved in the state
	 * list, skipping when the position is outside that list or the saved tree or its pairs are
	 * null. Single mode removes the pair equal to (id, "").
	 */
	private void removeSymbolFromGroup(int position) {
		SymbolTree tree = mCache.getLocalCache().get(position);
		if (mAddSymbolIDList != null) {
			if (position < mCache.getGroupStateList().size()) {
				SymbolTree cacheValue = mCache.getGroupStateList().get(position).first;
				if (((cacheValue != null) && (cacheValue.getPairs() != null))) {
					tree.setPairs(cacheValue.getPairs());
				}
			}
		} else {
			Pair2<String, String> pair = new Pair2<>(mAddSymbolID, "");
			tree.getPairs().remove(pair);
		}
	}

	public void setAddSymbolIDList(List<String> addSymbolIDList) {
		mAddSymbolIDList = addSymbolIDList;
	}


	/**
	 * For STATE_NO_SELECT, strips the added symbols from the group, stores STATE_NO_SELECT, and
	 * marks the cache as unchanged; other states do nothing.
	 */
	public void resetCatchItem(int position) {
		if (mCatchItemState != SelectState.NONE) {
			Pair2<SymbolTree, SelectState> statePair;
			if (mCatchItemState == SelectState.STATE_NO_SELECT) {
				this.removeSymbolFromGroup(position);
				statePair = new Pair2<>(mCache.getGroupStateList().get(position).first, SelectState.STATE_NO_SELECT);
				mCache.setGroupState(position, statePair);
				mCache.setCacheChanged(false);
			}
		}
	}


	/**
	 * Holds one row's views and serves as the touch listener of its remove icon.
	 */
	private class GroupViewHolder implements View.OnTouchListener {
		protected FieldTextView mGroupName;
		protected ImageView mRemoveImage;
		protected ImageView mDragImage;
		protected ImageView mEditImage;
		protected View mView;
		protected int mCurrentPos;

		public GroupViewHolder(View rowView) {
			
			mView = rowView;
			mGroupName = (FieldTextView) mView.findViewById(AppResources.IdRes.id_item_symbol_group_name);
			mRemoveImage = (ImageView) mView.findViewById(AppResources.IdRes.id_item_remove_image);
			// See onTouch: a transparent remove icon swallows presses.
			mRemoveImage.setOnTouchListener(this);
			mDragImage = (ImageView) mView.findViewById(AppResources.IdRes.id_item_drag_image);
			mEditImage = (ImageView) mView.findViewById(AppResources.IdRes.id_item_edit_image);

			mGroupName.setField(new MultipleLineTextField());
			// Reports the row's current position; clicks are ignored while no listener is set.
			mEditImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mPortfolioGroupListener != null) {
						mPortfolioGroupListener.onEditClicked(mCurrentPos);
					}
				}
			});
		}

		public void bindData(GroupInfo data) {
			if (data != null) {
				// Field value, font and color are set first; the invalidate below redraws the row
				// with them.
				mGroupName.getField().value = data.getName();
				mGroupName.setUIFont(mFontIndex);
				mGroupName.getField().optionalColor = AppResources.ColorRes.color_default_FFE6E6E6;
				if (mPortfolioMode == PortfolioView2.GroupListMode.EDIT) {
					if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
						// Rows beyond the state list keep whatever icon the recycled view already
						// showed.
						if (mCurrentPos < mCache.getGroupStateList().size()) {
							SelectState state = mCache.getGroupStateList().get(mCurrentPos).second;
							switch (state) {
								case STATE_SELECT:
									mDragImage.setImageResource(DRAWABLE_CHECK_IMAGE);
									break;
								case NONE:
									mDragImage.setImageBitmap(null);
									break;
								case STATE_NO_SELECT:
								default:
									mDragImage.setImageResource(DRAWABLE_INSERTION_IMAGE);
									break;
							}
						}
						// In ADD_PORTFOLIO, updateButtons ignores its arguments, so this call and
						// the one below yield the same visibility.
						updateButtons(false, false);
					} else {
						mDragImage.setImageResource(DRAWABLE_GRABBER_IMAGE);
					}
					// Deletability comes from the group type: system types "1" and "2" get a
					// transparent remove icon.
					boolean isDelete = !data.getType().equals(PortfolioType_SYSTEM_1)&&
							   		   !data.getType().equals(PortfolioType_SYSTEM_2);
					updateButtons(mIsEnableDrag, isDelete);
				} else if (mPortfolioMode == PortfolioView2.GroupListMode.NON_EDIT) {
					// NON_EDIT hides remove and drag; the edit icon's visibility is left as it
					// was.
					hideButtons();
				}

				mGroupName.invalidate();
			}
		}

		public void setCurrentPos(int pos) {
			this.mCurrentPos = pos;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A down event is consumed only when the icon is fully transparent, that is, for an
			// undeletable group, so pressing it starts nothing. A visible icon returns false,
			// letting the press go on to normal handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return view.getAlpha() == 0.0f;
			}
			return true;
		}

		/**
		 * ADD_PORTFOLIO shows only the drag-slot image, used there as the check icon. Otherwise
		 * the remove icon stays VISIBLE but has alpha 0 when not deletable, keeping its space and
		 * letting onTouch tell it apart by alpha.
		 */
		private void updateButtons(boolean isDraggable, boolean isDeletable) {
			if (mDisplayMode == PortfolioView2.DisplayMode.ADD_PORTFOLIO) {
				mRemoveImage.setVisibility(View.GONE);
				mDragImage.setVisibility(View.VISIBLE);
				mEditImage.setVisibility(View.GONE);
			} else {
				
				mRemoveImage.setVisibility(View.VISIBLE);
				if (isDeletable) {
					mRemoveImage.setAlpha(1.0f);
				} else {
					mRemoveImage.setAlpha(0f);
				}
				
				if (isDraggable) {
					mDragImage.setVisibility(View.VISIBLE);
				} else {
					mDragImage.setVisibility(View.GONE);
				}
			}
		}

		private void hideButtons() {
			mRemoveImage.setVisibility(View.GONE);
			mDragImage.setVisibility(View.GONE);
		}
	}

	/**
	 * onEditClicked gets the row position; onSelectionChanged gets the toggled position and the
	 * number of selected groups.
	 */
	public interface GroupListener {
		void onEditClicked(int which);
		void onSelectionChanged(int which, int size);
	}

}
