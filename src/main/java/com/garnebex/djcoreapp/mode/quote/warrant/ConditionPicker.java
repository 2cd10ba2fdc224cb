/*
 * Shows one Condition as an action sheet of its items and writes the chosen item's value back into
 * that same Condition. A caller sets the listener and the condition before show(). Tapping an item
 * updates SetValue in place, then passes the same Condition object to the listener's
 * copyCondition.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

public class ConditionPicker implements ActionSheet.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(ConditionPicker.class);
    protected Context mContext;
    protected Condition mCondition;
    protected WarrantSearchListener mListener = null;

    public ConditionPicker(Context context) {
        mContext = context;
    }

    public void setListener(WarrantSearchListener listener) {
        mListener = listener;
    }

    public void setCondition(Condition condition) {
        mCondition = condition;
    }

    public void show() {
        ActionSheet actionSheet = new ActionSheet(mContext).create();
        actionSheet.setCancelable(false);
        actionSheet.setCancelOnTouchOutside(true);
        actionSheet.setTitle(mCondition.Name);

        for(ConditionItem item : mCondition.items){
            // The item whose Value matches the current SetValue, ignoring case, is drawn as
            // selected, so SetValue must be non-null when the sheet is built.
            if(mCondition.SetValue.equalsIgnoreCase(item.Value)){
                actionSheet.addItem(item.Name, ActionSheet.ItemColor.Selected, this,0);
            }else {
                actionSheet.addItem(item.Name, ActionSheet.ItemColor.Normal, this,0);
            }
        }

        actionSheet.show();
    }

    @Override
    public void onItemClick2(int i, int i1) {
        // Subtracting one maps the sheet's click index onto the items list, so an index of 1
        // selects items.get(0).
        ConditionItem selection = mCondition.items.get(i - 1);
        mCondition.SetValue = selection.Value;

        notifyListener();
    }


    private void notifyListener() {
        // setListener must have been called before any item is clicked.
        this.mListener.copyCondition(mCondition);
    }
}
