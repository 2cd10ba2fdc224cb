/*
 * Presents a panel for editing a range-valued Condition on an XRangeBar whose ticks are the
 * condition's items. The caller constructs it, then calls setWarrantSearchCondition to store the
 * condition and map item values to tick indices. Next it calls refreshRangeBar to label the ticks
 * and place the thumbs from SetValue, and refreshRecentItems to list past values from the history.
 * Dragging the bar updates the price and description labels. Complete writes
 * "leftValue;rightValue" into SetValue and reports it before finishing, while Cancel only
 * finishes. Tapping a recent row moves the thumbs to that stored pair.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantOutMoneyView extends RelativeLayout implements View.OnClickListener, XRangeBar.OnRangeBarChangeListener{
    
    private static final Logger logger = LoggerFactory.getLogger(WarrantOutMoneyView.class);
    
    protected static final int LAYOUT_WARRANT_OUT_MONEY_VIEW = AppResources.LayoutRes.layout_warrant_search_out_money_view;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_TITLE = AppResources.IdRes.id_warrant_search_out_money_title;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_out_money_complete;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN = AppResources.IdRes.id_warrant_search_out_money_cancel;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_PRICE = AppResources.IdRes.id_warrant_search_out_money_price;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_TEXT = AppResources.IdRes.id_warrant_search_out_money_text;    
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_PRICE = AppResources.IdRes.id_warrant_search_in_money_price;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_TEXT = AppResources.IdRes.id_warrant_search_in_money_text;  
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_RANGE = AppResources.IdRes.id_warrant_search_out_money_range;
    protected static final int ID_WARRANT_SEARCH_OUT_MONEY_RANGE_BAR = AppResources.IdRes.id_warrant_search_out_money_rangebar;
    
    protected ViewGroup mContentView = null;
    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    
    protected AutoFitTextView mTitle = null;
    protected XButton mCompleteBtn = null;
    protected XButton mCancelBtn = null;
    protected TextView mOutMoneyPrice = null;
    protected TextView mOutMoneyText = null;
    protected TextView mInMoneyPrice = null;
    protected TextView mInMoneyText = null;
    protected TextView mOutMoneyRange = null;
    protected XRangeBar mRangeBar = null;
    protected LinearLayout mUseRecentLayout = null;
    
    protected Condition mEditCondition = null;
    /**
     * Maps each item Value to its tick index, so stored "from;to" strings can be turned into thumb
     * positions; if two items share a value, the later index wins.
     */
    protected HashMap<String,Integer> mValueIndexMap = new HashMap<String,Integer>();
    
    /**
     * Holds the item Names by tick index. It is null until refreshRangeBar runs on a condition
     * with items, and both label methods index into it.
     */
    protected String[] mGraduationText = null;
    protected WarrantSearchListener mSearchConditionChangeListener = null;
    
    /**
     * Supplies past values for this condition; when it is null, no recent rows are built and
     * recent taps do nothing.
     */
    protected WarrantSearchHistory mWarrantRecentUse = null;
    
    public WarrantOutMoneyView(Context context,WarrantSearchHistory warrantHistory,WarrantSearchListener listener) {
        super(context);
        mContext = context;
        mSearchConditionChangeListener = listener;
        mWarrantRecentUse = warrantHistory;
        mInflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }
    
    private void initViews(){
        
        mContentView = (ViewGroup)mInflater.inflate(LAYOUT_WARRANT_OUT_MONEY_VIEW,null);
        mContentView.setOnTouchListener(new OnTouchListener() {
            /**
             * 吃掉所有Touch緩解穿透
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The content must be added as a child before the findViewById calls below, because they
        // search this view's children.
        addView(mContentView);
        
        // This typeface is applied to both price labels; the one loaded further down goes to the
        // range label.
        Typeface fontRobotoThin = Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_hight_oblique.otf");
        
        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_TITLE);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_out_money_title));
        
        mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN);
        mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        
        mOutMoneyPrice = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_PRICE);
        mOutMoneyText = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_TEXT);
        mOutMoneyPrice.setTypeface(fontRobotoThin);
        
        mInMoneyPrice = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_PRICE);
        mInMoneyText = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_TEXT);
        mInMoneyPrice.setTypeface(fontRobotoThin);
        
        Typeface fontRobotoRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/time_new_roman_bold.ttf");
        mOutMoneyRange = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_RANGE);
        mOutMoneyRange.setTypeface(fontRobotoRegular);
        
        mRangeBar = (XRangeBar)findViewById(ID_WARRANT_SEARCH_OUT_MONEY_RANGE_BAR);
        mRangeBar.setBarGradient(true);
        mRangeBar.setOnRangeBarChangeListener(this);   
        
        mUseRecentLayout = (LinearLayout)findViewById(AppResources.IdRes.id_warrant_search_out_money_use_recent_view);
    }
    
    /**
     * 更新Recent Item
     */
    public void refreshRecentItems(){   
        if(mWarrantRecentUse != null){
            // Requires setWarrantSearchCondition to have run first, since the record is looked up
            // by the edited condition's ID.
            List<RecordValue> valueList = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
            
            for(int i = 0;i < valueList.size();i++){
                 ViewGroup recentRow = createRecentItemView(
                         ConditionTextFormatter.formatConditionValue(mEditCondition.ID,valueList.get(i).getValue(),mEditCondition));
                 // The row's index is stored as its tag so a tap can find the same entry in the
                 // record list again.
                 recentRow.setTag(Integer.valueOf(i));
                 mUseRecentLayout.addView(recentRow);
            } 
        }
    }
    
    /**
     * 記錄該Condition
     * @param condition
     */
    public void setWarrantSearchCondition(Condition condition){
        
        // Must be called before refreshRangeBar, refreshRecentItems or any button press, since all
        // of them read mEditCondition.
        mEditCondition = condition;
        
        buildValueIndexMap();
    }
    
    /**
     * 將設定過的最大與最小區間轉換成index
     */
    private void buildValueIndexMap(){
        // Example: item values [a, b, c] give {a=0, b=1, c=2}.
        for(int i = 0;i < mEditCondition.items.size();i++){
            mValueIndexMap.put(mEditCondition.items.get(i).Value, i);    
        }        
    }
    
    /**
     * 更新RangeBar的資訊
     */
    public void refreshRangeBar(){
        
        // With no items, the bar is left untouched and mGraduationText stays as it was.
        if(mEditCondition.items.size() > 0){
            
            mGraduationText = new String[mEditCondition.items.size()];           
            for(int i = 0;i< mEditCondition.items.size();i++){
                mGraduationText[i] = mEditCondition.items.get(i).Name;
            }
            
            mRangeBar.setNumText(mGraduationText);

            // A SetValue equal to AllValue selects the whole range, from tick 0 to the last tick.
            if(mEditCondition.AllValue.equals(mEditCondition.SetValue)){
                mRangeBar.setThumbIndices(0,mEditCondition.items.size() - 1);
            }else{
                // Otherwise SetValue is read as "from;to". Example: if "b;d" maps to indices 1 and
                // 3, the thumbs go to (1, 3).
                String[] values = mEditCondition.SetValue.split(";");
                
                // A value without the separator leaves the thumbs where they were.
                if(values.length < 2){
                    return;
                }
                                
                Integer fromIndex = mValueIndexMap.get(values[0]);
                Integer toIndex = mValueIndexMap.get(values[1]);
                
                // An unknown left value falls back to index 0, and an unknown right value falls
                // back to the last item index.
                if(fromIndex == null){
                    fromIndex = 0;
                }
                
                if(toIndex == null){
                    toIndex = mEditCondition.items.size() - 1;
                }
                
                mRangeBar.setThumbIndices(fromIndex,toIndex);

            }            
        }
    }
    
    @Override
    public void onClick(View v){
        if(v.getId() == ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN){
            applyRangeSelection();
            // The condition is reported through applyRangeSelection before onSearchFinished is
            // called.
            mSearchConditionChangeListener.onSearchFinished();
        }else if(v.getId() == ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN){
            mSearchConditionChangeListener.onSearchFinished();
        }
    }

    @Override
    public void onRangeChanged(XRangeBar pRangeBar, int pLeftThumbIndex,
            int pRighThumbIndex) {    
        
        // Each label shows the tick's name with every "-" and "+" removed and surrounding spaces
        // trimmed; for example, " +5% " becomes "5%".
        mOutMoneyPrice.setText(mGraduationText[pLeftThumbIndex].replace("-","").replace("+","").trim());
        mInMoneyPrice.setText(mGraduationText[pRighThumbIndex].replace("-","").replace("+","").trim());
        
        // updateLabelVisibility reads the thumb indices from the bar itself rather than from this
        // method's parameters.
        updateLabelVisibility();
    }
    
    private ViewGroup createRecentItemView(String pItemText){
        
        LinearLayout layout = (LinearLayout)mInflater.inflate(AppResources.LayoutRes.layout_warrant_search_use_recent_row_view, null);
        TextView text = (TextView)layout.findViewById(AppResources.IdRes.warrant_filter_out_money_use_recent_text);
        text.setText(pItemText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the gap above each row is 5 px whatever the screen density.
        params.setMargins(0,5,0,0);
        layout.setLayoutParams(params);
        
        //點選最近使用的項目
        layout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View pView) {
                // The tag is the record index set in refreshRecentItems.
                setRangeBarRange((Integer)pView.getTag());
            }
        });
        return layout;
    }
    
    /**
     * Despite their names, maxPrice holds the left thumb index and minPrice holds the right one.
     */
    private void applyRangeSelection(){
        int maxPrice = mRangeBar.getLeftIndex();
        int minPrice = mRangeBar.getRightIndex();
        
        // Example: left 1 and right 4 give items[1].Value + ";" + items[4].Value, the format that
        // refreshRangeBar and setRangeBarRange split on ';'.
        mEditCondition.SetValue = mEditCondition.items.get(maxPrice).Value + ";" + mEditCondition.items.get(minPrice).Value;
        mSearchConditionChangeListener.onConditionChanged(mEditCondition);
    }
    
    /**
     * Chooses which labels to show from where the two thumbs sit; the four conditions cover every
     * combination, so exactly one branch runs.
     */
    private void updateLabelVisibility(){
        
        int maxPrice = mRangeBar.getLeftIndex();
        int minPrice = mRangeBar.getRightIndex();
        // middleIndex is the last tick index, and middle is half of it using integer division.
        // With 9 ticks, middleIndex is 8 and middle is 4.
        int middleIndex = mRangeBar.getTickCount() - 1;
        int middle = Math.abs(middleIndex / 2);
        
        String maxText = mGraduationText[maxPrice];
        String minText = mGraduationText[minPrice];
        
        int zeroIndex = getZeroIndex();
        
        // With both thumbs at the ends, the four price labels are hidden and only the "all" text
        // is shown.
        if((maxPrice == 0 && minPrice == middleIndex)){
            mOutMoneyText.setVisibility(View.INVISIBLE);
            mOutMoneyPrice.setVisibility(View.INVISIBLE);
            mInMoneyText.setVisibility(View.INVISIBLE);            
            mInMoneyPrice.setVisibility(View.INVISIBLE);
            
            mOutMoneyRange.setVisibility(View.VISIBLE);
            mOutMoneyRange.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_all_value));
        }
        else if(maxPrice != 0 && minPrice == middleIndex){
            mOutMoneyText.setVisibility(View.VISIBLE);
            mOutMoneyPrice.setVisibility(View.VISIBLE);
            mInMoneyText.setVisibility(View.INVISIBLE);            
            mInMoneyPrice.setVisibility(View.INVISIBLE);
            mOutMoneyRange.setVisibility(View.INVISIBLE);
            
            if(maxText.equalsIgnoreCase("0%")){
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_at_money));
            }
            else if(maxPrice > zeroIndex){
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_in_money));
            }else{
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_out_money));
            }
        }
        else if(maxPrice == 0 && minPrice != middleIndex){
            mOutMoneyText.setVisibility(View.INVISIBLE);
            mOutMoneyPrice.setVisibility(View.INVISIBLE);
            mInMoneyText.setVisibility(View.VISIBLE);            
            mInMoneyPrice.setVisibility(View.VISIBLE); 
            mOutMoneyRange.setVisibility(View.INVISIBLE);
            if(minText.equalsIgnoreCase("0%")){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_at_money));
            }
            else if(minPrice < zeroIndex){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_out_money));
            }else{
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_in_money));
            }
        }
        else if(maxPrice != 0 && minPrice != middleIndex){
            mOutMoneyText.setVisibility(View.VISIBLE);
            mOutMoneyPrice.setVisibility(View.VISIBLE);
            mInMoneyText.setVisibility(View.VISIBLE);            
            mInMoneyPrice.setVisibility(View.VISIBLE);

            if(maxText.equalsIgnoreCase("0%")){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
            }
            else if(minText.equalsIgnoreCase("0%")){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            }
            else if(maxPrice > middle){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
            }
            else if(minPrice < middle){
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            }else{
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            }
            
            mOutMoneyRange.setVisibility(View.VISIBLE);
            mOutMoneyRange.setText("~");
        }
    }
    
    /**
     * Returns the last index whose name is exactly "0%", or 0 if there is none. Example: ["-5%",
     * "0%", "5%"] gives 1.
     */
    private int getZeroIndex(){
        int index = 0;
        
        for(int i = 0;i < mGraduationText.length;i++){
            if(mGraduationText[i].equals("0%"))
                index = i; 
        }
        
        return index;
    }
    
    private void setRangeBarRange(int pRecentIndex){
        if(mWarrantRecentUse != null){
            
            List<RecordValue> valueList = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();    
            String recentValue = valueList.get(pRecentIndex).getValue();
            String[] splits = recentValue.split(";");
            
            // The thumbs move only when the stored value has at least two parts and both are known
            // item values; otherwise nothing changes.
            if(splits.length >= 2 && mValueIndexMap.containsKey(splits[0]) && mValueIndexMap.containsKey(splits[1])){
                mRangeBar.setThumbIndices(mValueIndexMap.get(splits[0]), mValueIndexMap.get(splits[1]));
            }
        }
    }
}
