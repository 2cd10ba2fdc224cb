/*
 * Shows a footer of labelled summary values for a billing query, laid out as rows of label-value
 * pairs. bindModel builds the rows from the query config's attribute lists, tagging each item with
 * its integer field id and showing a placeholder "-". fillFieldValues later walks the same rows,
 * asks the field factory for each id's field and writes its value. clearValues and refresh put the
 * placeholder back. Both walks cast every direct child to a row ViewGroup, so only bindModel
 * should add children.
 */
package com.garnebex.djmodebilling2.view.view.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.ItemList;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.List;

/**
 * 交易彙總資訊
 */
public class TradeBillingFooterView extends LinearLayout {

    /**
     * One ItemList per footer row, looked up by the config's TSID; when it is null, no rows are
     * built.
     */
    protected ItemList[] mAttrConfig;

    protected QueryConfig mModelConfig;

    protected BillingFilterControllerBase mFilterController;

    /**
     * Created on the first fillFieldValues call from the config bound at that time, and kept
     * afterwards.
     */
    protected BillingFieldFactory mBillingFieldFactory;

    protected BillingModeBase mBillingHelper;
    public TradeBillingFooterView(Context context) {
        // The helper is fetched only here, after the two-argument constructor has run;
        // fillFieldValues needs it to create the field factory.
        this(context, null);
        mBillingHelper = (BillingModeBase)(BillingConfigManager.getInstance().getBillingHelper());
    }

    public TradeBillingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindModel(QueryConfig modelConfig, BillingFilterControllerBase filterController) {
        // Clearing first lets bindModel be called again without stacking old rows.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        mModelConfig = modelConfig;
        mAttrConfig = modelConfig.mAttrItem.getAttrs(mModelConfig.mTSID);

        mFilterController = filterController;

        if(mAttrConfig != null) {
            for (int i = 0; i < mAttrConfig.length; i++) {
                ItemList footerConfig = mAttrConfig[i];
                List<Pair2<Integer, String>> footers = footerConfig.getItems();
                LinearLayout footerRow = new LinearLayout(getContext());
                footerRow.setOrientation(LinearLayout.HORIZONTAL);
                for (Pair2<Integer, String> footer : footers) {
                    FooterItemView footerItemView = new FooterItemView(getContext());
                    footerItemView.setLabelAndValue(footer.second, "-");
                    footerItemView.setTag(footer.first);
                    // Width -2 is WRAP_CONTENT, so items sit side by side at their text width,
                    // each 36dp tall. The tag is the field id later used to fetch the item's
                    // value.
                    footerRow.addView(footerItemView, new LayoutParams(-2, getContext().getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_36dp)));
                }
                ViewUtils.addView(this, footerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void fillFieldValues(){
        if(mBillingFieldFactory == null){
            mBillingFieldFactory = mBillingHelper.getModelFieldFactory(mModelConfig);
        }
        for(int i = 0; i < getChildCount(); i++){
            ViewGroup footerRow = (ViewGroup)getChildAt(i);
            for(int j = 0; j < footerRow.getChildCount(); j++){
                if(footerRow.getChildAt(j) instanceof FooterItemView) {
                    FooterItemView footerItem = (FooterItemView)footerRow.getChildAt(j);
                    Field footerField;
                    // With no factory, items keep their current text; a null field from the
                    // factory likewise leaves its item unchanged.
                    if(mBillingFieldFactory != null){
                        // The Integer tag set in bindModel is unboxed as the field id, and
                        // together with the view id and the GENERAL_ATTR column type it selects
                        // the field.
                        footerField = mBillingFieldFactory.createField(
                                mModelConfig.mViewID,
                                BillingColumnType.GENERAL_ATTR,
                                (int)footerItem.getTag());
                        if(footerField != null) {
                            footerItem.setInfoValue(footerField.value);
                        }
                    }
                }
            }
        }
    }

    public void refresh(){
        // Refresh only resets values to the placeholder; real values appear again after another
        // fillFieldValues call.
        clearValues();
    }

    public void clearValues(){
        for(int i = 0; i < getChildCount(); i++){
            ViewGroup footerRow = (ViewGroup)getChildAt(i);
            for(int j = 0; j < footerRow.getChildCount(); j++){
                if(footerRow.getChildAt(j) instanceof FooterItemView){
                    ((FooterItemView)footerRow.getChildAt(j)).setInfoValue("-");
                }
            }
        }
    }

    public String getTSID(){
        return mModelConfig.mTSID;
    }

    /**
     * One label-value pair: a label TextView followed by a value TextView, both in white, centred
     * 16dp text.
     */
    protected class FooterItemView extends LinearLayout{
        private TextView mSchemaNameTv;
        private TextView mSchemaValueTv;

        public FooterItemView(Context context) {
            this(context, null);
        }

        public FooterItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(LinearLayout.HORIZONTAL);
            initViews();
        }

        private void initViews(){
            mSchemaNameTv = new TextView(getContext());
            mSchemaValueTv = new TextView(getContext());
            mSchemaNameTv.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.color_default_white));
            mSchemaValueTv.setTextColor(ViewUtils.getColor(getContext(), BillingResources.color.color_default_white));
            mSchemaNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_text_16dp));
            mSchemaValueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_text_16dp));
            mSchemaNameTv.setGravity(Gravity.CENTER);
            mSchemaValueTv.setGravity(Gravity.CENTER);
            // One LayoutParams is shared by both text views, giving each an 8dp left and 2dp right
            // margin.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_8dp), 0, getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_2dp), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            ViewUtils.addView(this, mSchemaNameTv, layoutParams);
            ViewUtils.addView(this, mSchemaValueTv, layoutParams);
        }

        public void setLabelAndValue(String label, String value){
            // The label gets a trailing colon, e.g. "Total" shows as "Total:".
            mSchemaNameTv.setText(String.format("%s:", label));
            mSchemaValueTv.setText(value);
        }

        public void setInfoValue(String value){
            mSchemaValueTv.setText(value);
        }

        /**
         * Returns the value TextView itself rather than its text.
         */
        public TextView getInfoValue(){
            return mSchemaValueTv;
        }
    }
}
