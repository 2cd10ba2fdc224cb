/*
 * Quote list view that, after the base column setup, narrows each title column containing field ID
 * 2 by mHeaderTitleLayoutMarginRight and then gives the settle hint text that same right margin,
 * rebuilding the header only when a width changed.
 */
package com.garnebex.djcoreapp.mode.symbol.info;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcoreapp.mode.quote2.QuoteListView2;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;

public class RelatedQuoteListView  extends QuoteListView2 {
    /**
     * Pixels taken off each matched title column and used as the hint's right margin; as an int
     * field it starts at 0.
     */
    protected int mHeaderTitleLayoutMarginRight;

    @SuppressWarnings("unused")
    public RelatedQuoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public RelatedQuoteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void setColumnData(FieldTableLoader fieldTableLoader, String styleKey, PageStyle pageStyle, boolean autoUpdate) {
        super.setColumnData(fieldTableLoader, styleKey, pageStyle, autoUpdate);

        //這邊只有處理Title的部分
        boolean needReFreshUI = false;
        if (mTitleColumnInfo != null) {
            for (ColumnInfo columnInfo : mTitleColumnInfo) {


                //titleCol
                for (Integer fieldId : columnInfo.m_arrFID) {

                    if (fieldId == 2) {
                        // Narrowed only when wider than the margin, so the width stays positive;
                        // for example width 120 with margin 20 becomes 100, and the break moves on
                        // to the next column.
                        if (mHeaderTitleLayoutMarginRight < columnInfo.m_nWidth) {
                            columnInfo.m_nWidth -= mHeaderTitleLayoutMarginRight;
                            needReFreshUI = true;
                            break;
                        }
                    }
                }
            }
        }


        // Only when some column changed is the header rebuilt from the adjusted widths and the
        // hint margin applied.
        if(needReFreshUI) {
            createTitleHeader(mTitleColumnInfo);
            RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)mSettleHintTextView.getLayoutParams();
            marginParams.setMargins(0,0,mHeaderTitleLayoutMarginRight,0);
            mSettleHintTextView.setLayoutParams(marginParams);
        }

    }


}
