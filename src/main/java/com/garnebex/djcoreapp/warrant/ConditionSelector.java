/*
 * Shows an action sheet listing a Condition's items as soon as it is constructed, marking the item
 * whose Value matches SetValue. When the user taps an item, its Value is written into SetValue and
 * the changed condition is passed to the listener. Because the sheet is shown inside the
 * constructor, setListener has to be called right after construction, before any tap reaches
 * notifyChanged.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog.ActionSheet.ItemColor;
import com.garnebex.djcoreview.widget.dialog.ActionSheet.OnItemClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionSelector implements OnItemClickListener
{
    private static final Logger logger = LoggerFactory.getLogger(ConditionSelector.class);
   
    protected Context mContext;
    protected Condition mCondition;
    protected WarrantSearchListener mListener = null;

    
    public ConditionSelector(Context context,Condition data){
        mContext = context;
        mCondition = data;
        showOptions();
    }

    protected void setListener(WarrantSearchListener pListener){
        mListener = pListener;
    }
    
    private void showOptions(){
        ActionSheet items = new ActionSheet(mContext)
        .create()
        .setCancelable(false)
        .setCancelOnTouchOutside(true)
        .setTitle(mCondition.Name);
        
        // The comparison ignores case, and SetValue must be non-null because it is dereferenced
        // for each item.
        for(ConditionItem item : mCondition.items){
            if(mCondition.SetValue.equalsIgnoreCase(item.Value)){
                items.addItem(item.Name, ItemColor.Selected, this, 0);
            }else{
                items.addItem(item.Name, ItemColor.Normal, this, 0);    
            }
        }
        items.show();
    }

    @Override
    public void onItemClick2(int position,int id) {
        // Positions are treated as one-based: position 1 maps to items.get(0).
        ConditionItem item = mCondition.items.get(position - 1);
        mCondition.SetValue = item.Value;
        notifyChanged();
    }
    
    /**
     * The listener is dereferenced without a null check, so it must have been set through
     * setListener.
     */
    private void notifyChanged(){
        mListener.onConditionChanged(mCondition);
    }
}
