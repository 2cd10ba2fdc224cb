/*
 * Shows the volume choices of one warrant search condition as a list, with one row that opens an
 * action sheet instead of being selectable. setEditCondition builds the rows from the condition's
 * items, inserting the current action-sheet choice at row mActionIndex, and highlights the row for
 * SetValue. Tapping any other row only moves the highlight; the complete button maps it back to an
 * item value, writes that into the condition and hands the condition to the listener. A pick in
 * the action sheet updates the condition's Key at once and relabels that row.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.volume.VolumeView;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantVolumeView extends LinearLayout implements View.OnClickListener, VolumeView, ActionSheet.OnItemClickListener {
    private final static Logger logger = LoggerFactory.getLogger(WarrantVolumeView.class);

    protected TextView mTitle = null;
    protected TextView mCompleteBtn = null;
    protected TextView mCancelBtn = null;
    protected ListView mVolumeListView = null;
    protected WarrantVolumeAdapter madapter = null;
    protected WarrantSearchListener mOnWarrantSubViewListener = null;

    protected Condition mEditCondition = null;
    protected List<String> mVolumeList = new ArrayList<String>();

    /**
     * Row position of the action-sheet entry. With the value 1 and one matching choice, row 0 is
     * items[0], row 1 is the choice, and any row r from 2 up shows items[r-1].
     */
    private int mActionIndex = 1;

    public WarrantVolumeView(Context context, WarrantSearchListener l) {
        super(context);
        mOnWarrantSubViewListener = l;
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_quote_warrant_volume2, this);
        setOrientation(VERTICAL);
        ViewUtils.setBackgroundDrawable(getContext(), this, R.drawable.bg_black);

        mTitle = (TextView) this.findViewById(R.id.id_warrant_search_title);
        mTitle.setText(this.getResources().getString(R.string.string_warrant_search_wvol));

        mCompleteBtn = (TextView) this.findViewById(R.id.id_warrant_search_complete_button);
        mCancelBtn = (TextView) this.findViewById(R.id.id_warrant_search_cancel_button);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mVolumeListView = (ListView) this.findViewById(R.id.id_warrant_search_volume_listview);
        madapter = new WarrantVolumeAdapter(getContext(),
                R.layout.layout_quote_warrant_volume_item,
                mVolumeList);
        madapter.setActionSheetIndex(mActionIndex);
        mVolumeListView.setAdapter(madapter);

        setupVolumeClickListener();
    }

    @Override
    public void setEditCondition(Condition edit) {
        mEditCondition = edit;

        refreshVolumeList();
    }

    @Override
    public void onClick(View v) {
        // Complete writes the highlighted volume before dismissing; cancel dismisses without
        // writing SetValue, though a Key picked in the action sheet is already stored.
        if (v.getId() == R.id.id_warrant_search_complete_button) {
            applySelectedVolume();
            mOnWarrantSubViewListener.onDismiss();
        } else if (v.getId() == R.id.id_warrant_search_cancel_button) {
            mOnWarrantSubViewListener.onDismiss();
        }
    }

    private void setupVolumeClickListener() {
        mVolumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action row opens the sheet and leaves the highlight where it was.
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
     * Item i is highlighted at row i+1 to step past the inserted action row; e.g. SetValue equal
     * to items[2].Value highlights row 3. When SetValue equals AllValue ignoring case, row 0 is
     * highlighted; when no item matches, the highlight is left unchanged.
     */
    private void setVolumeSelect(Condition condition) {
        if (condition == null) return;

        if (!condition.SetValue.equalsIgnoreCase(condition.AllValue)) {
            for (int i = 0; i < condition.items.size(); i++) {
                if (condition.items.get(i).Value.equals(condition.SetValue)) {
                    madapter.setSelectIndex(i + 1);
                    return;
                }
            }
        } else {
            madapter.setSelectIndex(0);
        }

    }


    /**
     * The row arithmetic in setVolumeSelect, onItemClick2 and applySelectedVolume assumes exactly
     * one action-sheet item has a Value equal to Key, which adds exactly one row here.
     */
    private void refreshVolumeList() {
        if (mEditCondition == null) {
            return;
        }


        for (int i = 0; i < mEditCondition.items.size(); i++) {
            ConditionItem child = mEditCondition.items.get(i);
            // the current action sheet choice is listed before the item at mActionIndex
            if (mEditCondition.actionSheetCondition != null) {
                if (i == mActionIndex) {
                    for (ConditionItem item : mEditCondition.actionSheetCondition.items) {
                        if (item.Value.equals(mEditCondition.Key)) {
                            mVolumeList.add(item.Name);
                        }
                    }
                }
            }
            mVolumeList.add(child.Name);
        }
        setVolumeSelect(mEditCondition);
        madapter.notifyDataSetChanged();
    }

    /**
     * Lists every sheet item, marks as Selected the one whose Value equals the current Key, and
     * registers this view as each item's click listener.
     */
    private void showActionSheet() {
        if (mEditCondition.actionSheetCondition != null) {
            ActionSheet mActionSheet = new ActionSheet(getContext())
                    .create()
                    .setCancelable(true)
                    .setCancelable(false)
                    .setCancelOnTouchOutside(true)
                    .setTitle(mEditCondition.actionSheetCondition.Name);

            for (ConditionItem item : mEditCondition.actionSheetCondition.items) {
                if (mEditCondition.Key.equals(item.Value)) {
                    mActionSheet.addItem(item.Name, ActionSheet.ItemColor.Selected, this, 0);
                } else {
                    mActionSheet.addItem(item.Name, ActionSheet.ItemColor.Normal, this, 0);
                }
            }

            mActionSheet.show();
        }

    }

    /**
     * which is treated as 1-based; e.g. which 2 stores items[1].Value of the action-sheet
     * condition in both Key and the sheet's SetValue, and writes items[1].Name into row
     * mActionIndex of the adapter's list.
     */
    @Override
    public void onItemClick2(int which, int id) {
        ConditionItem item = mEditCondition.actionSheetCondition.items.get(which - 1);
        mEditCondition.Key = item.Value;
        mEditCondition.actionSheetCondition.SetValue = item.Value;
        madapter.getList().set(mActionIndex, item.Name);
        madapter.notifyDataSetChanged();

    }

    /**
     * Row 0 maps to items[0] and any other row r to items[r-1], undoing the offset of the inserted
     * row; e.g. with items A, B, C and sheet choice X, the rows are A, X, B, C, and completing on
     * row 3 stores C's value. With no highlight SetValue is left as is, but the condition is still
     * passed to the listener.
     */
    private void applySelectedVolume() {

        int index = madapter.getSelectIndex();
        if (index != ListView.INVALID_POSITION) {
            if (index == 0) {
                mEditCondition.SetValue = mEditCondition.items.get(index).Value;
            } else {
                mEditCondition.SetValue = mEditCondition.items.get(index - 1).Value;
            }
        }

        mOnWarrantSubViewListener.copyCondition(mEditCondition);
    }

}
