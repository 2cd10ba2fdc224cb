/*
 * Holds, as public fields, references to the child views of one quote row together with its view
 * type. They cover the header and info areas, the horizontal scroll views, per-column text views
 * with their symbol field definitions, settlement hint texts and background views, the subtitle
 * views, the price view with its change icons, and a chart view.
 */
package com.garnebex.djcoreview.view.quote.column;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcoreview.chart.TradeChartView;
import com.garnebex.djcoreview.widget.listview.QuoteHeaderLayout;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

public class QuoteRowViews {

    public static class Holder {
        public RelativeLayout mRootView;

        public LinearLayout mHeaderLayout;

        public LinearLayout mInfoLayout;

        public QuoteHeaderLayout mQuoteHeaderLayout;

        public SettleHintTextView mHeaderHintText;

        public AutoFitTextView mInfoHintText;

        public QuoteHorizontalScrollView mHsv;

        public QuoteHorizontalScrollView mCallScrollView;

        /**
         * The row type this holder was built for, stored with the views so a recycled row can be
         * matched to its type.
         */
        public int mViewType;

        /**
         * Column text views in display order, paired by position with mSymbolIdxDefFields.
         */
        public ArrayList<FieldTextView> mColumnList;

        public List<SymbolIdxDefField> mSymbolIdxDefFields;

        public List<AutoFitTextView> mHeaderSettleHintTextList;

        public List<AutoFitTextView> mInfoSettleHintTextList;

        public List<View> mSettleBGViewList;

        public UIFontTextView mSubtitle;

        public UIFontTextView mSubtitleCenterText;
        public View mSubtitleImage;

        public AutoFitTextView mPriceView;
        /**
         * Icons for price change, kept as a list so several can be updated together.
         */
        public List<ImageView> mPriceChangeList;

        public TradeChartView mTradeChartView;
    }
}
