/*
 * Shows a picker for a warrant search's volume condition: one row per condition item, plus
 * action-sheet rows inserted at mActionIndex. setEditCondition fills the rows and marks the one
 * matching the condition's SetValue. Tapping a normal row only moves the adapter's selection,
 * while the action row opens a sheet whose choice updates the condition's Key and that row's
 * label. Complete maps the selected row back to an item Value, stores it as SetValue and passes
 * the condition to the listener; Cancel only dismisses.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.volume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.warrant.WarrantStringListAdapter;
import com.garnebex.djcoreapp.warrant.WarrantVolumeView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeLayout extends RelativeLayout implements View.OnClickListener, VolumeView, ActionSheet.OnItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger(VolumeLayout.class);

    protected static final int LAYOUT_WARRANT_SEARCH_VOLUME_VIEW = AppResources.LayoutRes.layout_warrant_volume_view;
    protected static final int LAYOUT_WARRANT_SEARCH_VOLUME_ROW_VIEW = AppResources.LayoutRes.layout_warrant_search_volume_row_view;
    protected static final int ID_WARRANT_SEARCH_VOLUME_TITLE = AppResources.IdRes.id_warrant_search_volume_title;
    protected static final int ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_volume_complete;
    protected static final int ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN = AppResources.IdRes.id_warrant_search_volume_cancel;

    protected ViewGroup mContentView = null;
    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected AutoFitTextView mTitle = null;
    protected XButton mCompleteBtn = null;
    protected XButton mCancelBtn = null;
    protected ListView mVolumeListView = null;
    protected WarrantStringListAdapter madapter = null;
    protected WarrantSearchListener mOnWarrantSubViewListener = null;
    protected Condition mEditCondition = null;
    /**
     * Row labels. refreshVolumeList appends to this list, and onItemClick2 overwrites the label at
     * mActionIndex through the adapter's list.
     */
    protected List<String> mVolumeList = new ArrayList<>();
    private int mActionIndex = 1; // list row that opens the action sheet
    protected int mFontIndex = 0;


    public VolumeLayout(Context context, WarrantSearchListener listener) {
        super(context);
        mContext = context;
        mOnWarrantSubViewListener = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    private void initViews() {
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_SEARCH_VOLUME_VIEW, null);
        addView(mContentView);

        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_VOLUME_TITLE);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_wvol));

        mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN);
        mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mVolumeListView = (ListView) findViewById(AppResources.IdRes.id_warrant_search_volume_listview);
        // Built while the list is still empty and mFontIndex is still 0; rows arrive in
        // setEditCondition.
        madapter = new WarrantStringListAdapter(getContext(), LAYOUT_WARRANT_SEARCH_VOLUME_ROW_VIEW, mVolumeList, mFontIndex, new WarrantVolumeView.VolumeSelectListener() {
        });
        madapter.setActionSheetIndex(mActionIndex);
        mVolumeListView.setAdapter(madapter);
        bindItemClick();
    }

    @Override
    public void setEditCondition(Condition editCondition) {
        mEditCondition = editCondition;
        refreshVolumeList();
    }

    @Override
    public void onClick(View v) {
        // Only Complete writes to the condition; both buttons dismiss through the listener.
        if (v.getId() == ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN) {
            commitSelection();
            mOnWarrantSubViewListener.onDismiss();
        } else if (v.getId() == ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN) {
            mOnWarrantSubViewListener.onDismiss();
        }
    }

    private void bindItemClick() {
        mVolumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // A tap on the action row opens the sheet and doesn't change the selected row.
                if (position == mActionIndex) {
                    showActionSheet();
                } else {
                    madapter.setSelectIndex(position);
                    madapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Row 0 stands for AllValue, compared ignoring case. Otherwise the first item whose Value
     * equals SetValue exactly selects row index+1; for example, a match at item 1 selects row 2.
     * With no match, the adapter's selection is left unchanged.
     */
    private void setVolumeSelect(Condition editCondition) {
        if (editCondition == null) {
            return;
        }
        boolean clearSet = false;
        if (editCondition.SetValue.equalsIgnoreCase(editCondition.AllValue)) {
            clearSet = true;
        }
        if (!clearSet) {
            for (int index = 0; index < editCondition.items.size(); index++) {
                if (editCondition.items.get(index).Value.equals(editCondition.SetValue)) {
                    madapter.setSelectIndex(index + 1);
                    return;
                }
            }
        } else {
            madapter.setSelectIndex(0);
        }
    }

    /**
     * Appends each item's Name. Just before the item at mActionIndex, it inserts the names of any
     * action-sheet items whose Value equals Key. Example: items A, B, C with one matching
     * action-sheet item S give the rows A, S, B, C, so row 1 is the action row and row k≥2 stands
     * for item k−1. Without an actionSheetCondition nothing is inserted.
     */
    private void refreshVolumeList() {
        if (mEditCondition == null) {
            return;
        }

        for (int index = 0; index < mEditCondition.items.size(); index++) {
            ConditionItem item = mEditCondition.items.get(index);
            if (mEditCondition.actionSheetCondition != null) {
                if (index == mActionIndex) {
                    for (ConditionItem subItem : mEditCondition.actionSheetCondition.items) {
                        if (subItem.Value.equals(mEditCondition.Key)) {
                            mVolumeList.add(subItem.Name);
                        }
                    }
                }
            }
            mVolumeList.add(item.Name);

        }
        setVolumeSelect(mEditCondition);
        madapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without an actionSheetCondition. The entry whose Value equals the current Key
     * is drawn Selected, and every entry reports back to this layout with slot 0.
     */
    private void showActionSheet() {
        if (mEditCondition.actionSheetCondition != null) {
            ActionSheet actionSheet = new ActionSheet(mContext).create().setCancelable(true)
                    .setCancelOnTouchOutside(true).setTitle(mEditCondition.actionSheetCondition.Name);
            for (ConditionItem item : mEditCondition.actionSheetCondition.items) {
                if (mEditCondition.Key.equals(item.Value)) {
                    actionSheet.addItem(item.Name, ActionSheet.ItemColor.Selected, this, 0);
                } else {
                    actionSheet.addItem(item.Name, ActionSheet.ItemColor.Normal, this, 0);
                }
            }
            actionSheet.show();
        }
    }

    @Override
    public void onItemClick2(int id, int slot) {
        ConditionItem item = mEditCondition.actionSheetCondition.items.get(id - 1);
        mEditCondition.Key = item.Value;
        mEditCondition.actionSheetCondition.SetValue = item.Value;
        madapter.getList().set(mActionIndex, item.Name);
        madapter.notifyDataSetChanged();
    }


    private void commitSelection() {
        // Maps the selected row back to an item: rows 0 and 1 both give item 0, and row k≥2 gives
        // item k−1 (with rows A, S, B, C, row 2 gives B). With no selection (-1) SetValue keeps
        // its old value, and the condition is passed on either way.
        int id = madapter.getSelectIndex();
        if (id != -1) {
            if (id == 0) {
                mEditCondition.SetValue = mEditCondition.items.get(id).Value;
            } else {
                mEditCondition.SetValue = mEditCondition.items.get(id - 1).Value;
            }
        }
        mOnWarrantSubViewListener.copyCondition(mEditCondition);
    }
}
