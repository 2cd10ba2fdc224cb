/*
 * A horizontal LinearLayout that inflates its own layout holding one TextView and uses that
 * TextView to show and hold the current choice: its text is the choice's title and its tag is the
 * choice's tag. setItems stores two parallel arrays, titles and tags, and shows index 0. A click
 * anywhere on the widget builds a fresh ActionSheet from the title array, marking the entry equal
 * to the shown text as Selected. Picking an entry copies that index's title and tag onto the
 * TextView and then notifies the optional OnItemChangeListener. getText, getCustomTag and
 * indexOfTag read this state back, so items must be set before any of them gives a meaningful
 * answer.
 */
package com.garnebex.djcoreview.widget.combobox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.h.PopupView;

/**
 * <b>請注意，這不是真的原生的TextView</b>，而是由一個LinearLayout和一個TextView所組成，
 * 點擊後以ActionSheet列出選項
 */
public class PopupComboBox extends LinearLayout {

    public PopupComboBox(Context context, AttributeSet attrs) {
        // Passes a defStyleAttr of 0, so only the attributes in attrs and the defaults in initView
        // apply.
        this(context, attrs, 0);
    }

    public PopupComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * background 背景
     */
    protected int mBackground;

    /**
     * 顯示文字的顏色
     */
    protected int mActiveTextColor;

    private void initView(Context context, AttributeSet attrs, int defStyleAttr){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating into this must come before findViewById, because the TextView only exists once
        // the layout has been added as a child.
        layoutInflater.inflate(ResourceIds.LayoutIds.layout_widget_popup_combobox, this);
        this.setOrientation(LinearLayout.HORIZONTAL);

        mTextView = (TextView) findViewById(ResourceIds.IdRes.id_widget_popup_combobox_name);

        // The listener sits on the whole LinearLayout, not on the TextView, so a tap anywhere in
        // the widget opens the sheet.
        this.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                }
        );

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PopupComboBox, defStyleAttr, 0);
        try {
            // When the attribute is absent, the fixed rounded dark drawable is used as the
            // background.
            mBackground = typedArray.getResourceId(ResourceIds.Styleable.PopupComboBox_popup_combobox_background, ResourceIds.DrawableRes.drawable_corner_3dp_solid_color_e6262626);
            // When the attribute is absent, the text color comes from the current theme's
            // color_default_30.
            mActiveTextColor = typedArray.getColor(ResourceIds.Styleable.PopupComboBox_popup_combobox_active_text_color, ThemeManager.getInstance().getColor(ResourceIds.ColorIds.color_default_30));
        }finally{
            // recycle runs in finally, so the TypedArray is released even if reading an attribute
            // throws; both values are read into fields first so they can be applied afterwards.
            typedArray.recycle();
        }
        ViewUtils.setBackgroundDrawable(context, this, mBackground);
        mTextView.setTextColor(mActiveTextColor);
    }

    /**
     * 使用者從選單點選項目時呼叫
     */
    public interface OnItemChangeListener {
        void onItemChange(String title, Object tag);
    }

    /**
     * May stay null; the sheet's click handler checks it before calling, so selection still
     * updates the text without a listener.
     */
    private OnItemChangeListener mOnItemChangeListener;

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener){
        mOnItemChangeListener = onItemChangeListener;
    }

    private TextView mTextView;

    public TextView getTextView(){
        return mTextView;
    }

    /**
     * PopupView物件，在setItems中被清除
     */
    private PopupView mPopupView;

    private String[] mTextArray;

    private Object[] mTagArray;

    /**
     * 注意傳入的兩個陣列必為一一對應，也就是說索引位置(index)相同的話...
     * 其title, tag將對應同一項popupItem
     */
    public void setItems(String[] textArray, Object[] tagArray) {
        mTextArray = textArray;
        mTagArray = tagArray;
        if (mPopupView != null) {
            mPopupView = null;
        }
        // Shows title 0 and tag 0 at once; with an empty or null title array setSelectIndex
        // returns early and the previous text and tag stay.
        setSelectIndex(0);
    }

    private void showPopup(){
        // With no items the click does nothing, so the widget is inert until setItems receives a
        // non-empty array.
        if(mTextArray == null || mTextArray.length == 0){
            return;
        }

        // A new sheet is built on every click, so it always reflects the current arrays and the
        // current text.
        ActionSheet actionSheet = new ActionSheet(getContext()).create();
        actionSheet = actionSheet.setCancelable(false).setCancelOnTouchOutside(true);

        ActionSheet.OnItemClickListener onItemClickListener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int item, int index) {
                 // index is the i passed to addItem below, so it maps straight back into both
                 // arrays; the tag array needs an entry for every title index.
                 String title = mTextArray[index];
                 Object tag = mTagArray[index];

                 mTextView.setText(title);
                 mTextView.setTag(tag);

                 if(mOnItemChangeListener != null){
                     mOnItemChangeListener.onItemChange(title, tag);
                 }
            }
        };

        // Line breaks are removed before comparing, so a displayed "AB\nC" still marks an item
        // "ABC" as selected.
        String textViewText = ((String) mTextView.getText()).replaceAll("\n", "");
        for(int i = 0; i < mTextArray.length; i++){
            String item = mTextArray[i];

            // Every entry equal to the shown text is marked, so duplicate titles are all
            // highlighted.
            if(textViewText != null && textViewText.equals(item)){
               actionSheet.addItem(item, ActionSheet.ItemColor.Selected, onItemClickListener, i);
            }else{
               actionSheet.addItem(item, ActionSheet.ItemColor.Normal, onItemClickListener, i);
            }
        }

        actionSheet.show();
    }

    /**
     * setSelectIndex
     * <b>請注意，該selectIndex是setItems方法中，傳入的items陣列的索引</b>
     *
     * @param selectIndex 傳入0的話，顯示各item時，會先顯示items[0]的text
     */
    public void setSelectIndex(int selectIndex){
        // An index at or past the title count leaves the text and tag untouched; for example, with
        // 3 titles, setSelectIndex(3) does nothing.
        if(mTextArray == null || selectIndex >= mTextArray.length){
            return;
        }

        mTextView.setText(mTextArray[selectIndex]);

        // When the tag array is shorter, only the text changes and the TextView keeps whatever tag
        // it had before.
        if(selectIndex < mTagArray.length){
            mTextView.setTag(mTagArray[selectIndex]);
        }
    }

    /**
     * indexOfTag
     *
     * @param tag 用以查詢index前，必須要先確認該tag有存在，否則-1的話，難以判斷
     * 該-1是因為沒有產生tag，還是因為query的tag不存在
     */
    public int indexOfTag(Object tag){
        if(mTagArray == null){
            return -1;
        }

        // Returns the first matching index, so duplicate tags always resolve to the lowest
        // position; tag must be non-null because equals is called on it.
        for(int i = 0; i < mTagArray.length; i++){
            Object itemTag = mTagArray[i];
            if(tag.equals(itemTag)){
                return i;
            }
        }

        return -1;
    }

    public String getText(){
        // Returns whatever the TextView shows, which setSelectIndex, a sheet pick or direct
        // changes through getTextView may have set.
        return mTextView.getText().toString();
    }

    /**
     * 取得目前選項的tag
     */
    public Object getCustomTag(){
        // The tag is stored on the TextView, so setting a tag through getTextView() also changes
        // what this returns.
        return mTextView.getTag();
    }
}
