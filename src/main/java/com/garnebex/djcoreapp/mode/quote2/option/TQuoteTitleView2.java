/*
 * Shows one row per title symbol above the option quote list, each row holding four field views
 * for field ids 2, 48, 78 and 52. createTitleRow inflates a row, configures one FieldTextView per
 * id and appends a TitleItem to mTQuoteTitleItems. bindQuote later finds that item by its key and
 * pushes the quote table's fields into the same views. A click on a row or on any of its fields
 * reads the data-index tag to find the item and, when enabled, opens the symbol summary page.
 */
package com.garnebex.djcoreapp.mode.quote2.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

public class TQuoteTitleView2 extends TQuoteTitleView {

    protected boolean mEnableInvokeSymbolPage;

    public TQuoteTitleView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TQuoteTitleView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field ids shown in each row, in column order; child j of the row layout shows
        // mDisplayFieldId[j].
        mDisplayFieldId = new int[]{2, 48, 78, 52};
    }

    /**
     * This flag is false by default, so clicks do nothing until it is set to true.
     */
    public void setEnableInvokeSymbolPage(boolean enableInvokeSymbolPage) {
        mEnableInvokeSymbolPage = enableInvokeSymbolPage;
    }


    @Override
    public void setSymbols(String symbolIDs, String symbolsName) {
        super.setSymbols(symbolIDs, symbolsName);
    }

    @Override
    protected View createTitleRow(String symbolID, int index) {
        // The row layout must have at least four FieldTextView children in order, because child j
        // is cast and bound to mDisplayFieldId[j].
        LinearLayout convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_t_quote_title_item2, this, false);
        ViewUtils.applyBackground(convertView, getBackground());
        convertView.setOnClickListener(this);


        FieldTextView[] fieldTextViews = new FieldTextView[this.mDisplayFieldId.length];
        for (int j = 0; j < mDisplayFieldId.length; j++) {
            FieldTextView fieldTextView = (FieldTextView) convertView.getChildAt(j);
            // Field id 2 keeps a fixed white colour instead of the UI colouring.
            if (mDisplayFieldId[j] == 2) {
                fieldTextView.setOptionalColorKey(AppResources.ColorRes.color_default_white);
                fieldTextView.setUIColorEnabled(false);
            }
            fieldTextView.setOnClickListener(this);
            fieldTextView.setTag(AppResources.IdRes.id_quote_tag_fid, mDisplayFieldId[j]);
            fieldTextView.setTag(AppResources.IdRes.id_quote_tag_data_index, index);
            // Until bindQuote runs, each view shows a TextField built by
            // QuoteFormatUtil.volumeText for its id.
            fieldTextView.setField(new TextField(QuoteFormatUtil.volumeText(mDisplayFieldId[j])));
            FieldDefinition fieldDefinition = mEntryFieldConfig.getField(mDisplayFieldId[j]);
            // Alignment comes from the field definition: 0 is left, 2 is right and any other value
            // is centred. Without a definition the view keeps its default alignment.
            if (fieldDefinition != null) {
                int align = fieldDefinition.getAlign();
                Alignment.HorizontalAlignment hAlign;
                switch (align) {
                    case 0: {
                        hAlign = Alignment.HorizontalAlignment.LEFT;
                        break;
                    }
                    case 2: {
                        hAlign = Alignment.HorizontalAlignment.RIGHT;
                        break;
                    }
                    default: {
                        hAlign = Alignment.HorizontalAlignment.CENTER;
                        break;
                    }
                }
                fieldTextView.setHAlignment(hAlign);
            }
            fieldTextViews[j] = fieldTextView;
        }
        //记录cell的内容
        TitleItem titleItem = new TitleItem();
        titleItem.mSymbolID = symbolID;
        titleItem.mFieldTextViews = fieldTextViews;
        // The item's position in mTQuoteTitleItems must equal index, because bindQuote and onClick
        // both look items up by it; rows therefore have to be created in index order.
        mTQuoteTitleItems.add(titleItem);
        //convertView的tag对应titleItem在list中的index

        convertView.setTag(AppResources.IdRes.id_quote_tag_data_index, index);

        return convertView;
    }


    @Override
    public void bindQuote(int key, QuoteTable quoteTable) {
        // An out-of-range key or a missing table is ignored.
        if (key < 0 || key >= mTQuoteTitleItems.size() || quoteTable == null) {
            return;
        }

        TitleItem titleItem = mTQuoteTitleItems.get(key);
        if (titleItem == null) {
            return;
        }
        FieldTextView[] fieldTextViews = titleItem.mFieldTextViews;
        if (fieldTextViews == null) {
            return;
        }
        // The symbol config is kept for the openSymbolPage call in onClick.
        titleItem.mSymbolInfo = quoteTable.getConfig();

        for (int j = 0; j < fieldTextViews.length; j++) {
            FieldTextView fieldTextView = fieldTextViews[j];
            Field field = quoteTable.getFieldById(mDisplayFieldId[j]);
            // A field missing from the table leaves that view's previous content.
            if (fieldTextView != null && field != null) {
                // Field 78, when it is a PriceChangeField, is forced to show its up/down state
                // before it is set.
                if (mDisplayFieldId[j] == 78 && field instanceof PriceChangeField) {
                    ((PriceChangeField) field).mForceShowUpdownState = true;
                }
                fieldTextView.setField(field);
            }
        }
        // The stored SymbolIdxDefField is replaced only when field 999 is present.
        Field field = quoteTable.getFieldById(999);
        if (field != null) {
            titleItem.mSymbolIdxDefField = (SymbolIdxDefField) field;
        }
    }


    @Override
    public void onClick(View view) {

        // Both the row and its field views carry the data-index tag, so a click on either finds
        // the same item. A missing tag gives -1, and nothing happens.
        if (mEnableInvokeSymbolPage) {
            Object tag = view.getTag(ResourceIds.IdRes.id_quote_tag_data_index);
            int index = -1;
            if (tag != null) {
                index = (int) tag;
            }
            if (index >= 0 && index < mTQuoteTitleItems.size()) {
                TitleItem titleItem = mTQuoteTitleItems.get(index);
                // The symbol id is passed both as the symbol and as the group symbol list.
                mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary, titleItem.mSymbolID, titleItem.mSymbolInfo, null, "", true, titleItem.mSymbolID, "", null);
            }
        }
    }


}
