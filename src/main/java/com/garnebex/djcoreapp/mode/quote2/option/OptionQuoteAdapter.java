/*
 * Builds and fills the rows of an option quote list in which each row shows call-side and put-side
 * field columns around a strike price. For view types 4 and 5, createRowView inflates the
 * two-sided row, tags each horizontal scroll view with its side, and calls buildColumnViews twice:
 * title columns fill the call layout and info columns fill the put layout, with every field view
 * going into one list in that order. fillColumnValues lets the parent class fill the fields first.
 * It then writes the row's strike price and colours it when it matches mExecurise. The same field
 * height and header field inflation serve both the row building and the parent's sizing.
 */
package com.garnebex.djcoreapp.mode.quote2.option;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djmodequote.ModeQuoteResources;
import com.garnebex.djmodequote.StrikePriceQuoteAdapter;
import com.garnebex.djmodequote.MonthOptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionQuoteAdapter extends StrikePriceQuoteAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Text colour for the strike that equals mExecurise; mPriceColor below is used for every other
     * strike.
     */
    private int mActivePriceColor;

    private int mPriceColor;

    /**
     * Pixel height of each field cell, read once from the 36sp dimension; getDimensionPixelOffset
     * drops the fractional pixel.
     */
    private int mFieldHeight;

    public OptionQuoteAdapter(Context context, String styleKey, boolean enableFieldScroll, boolean enableMultiLine, boolean disableUpdateUIByTick) {
        super(context, styleKey, enableFieldScroll, enableMultiLine, disableUpdateUIByTick);
        Resources res = context.getResources();
        mFieldHeight = res.getDimensionPixelOffset(AppResources.DimenRes.dimen_size_36sp);
        mActivePriceColor = ContextCompat.getColor(context, AppResources.ColorRes.color_default_33);
        mPriceColor = ContextCompat.getColor(context, AppResources.ColorRes.color_default_white);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mFieldPadding becomes the right margin of every column built in buildColumnViews.
        mFieldPadding = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_6dp);
    }

    @Override
    protected View createRowView(QuoteRowViews.Holder mHolder, int viewType) {

        View convertView;
        // Only view types 4 and 5 get the two-sided option row; any other type is built by the
        // parent class.
        switch (viewType) {
            case 4:
            case 5: {
                convertView = mLayoutInflater.inflate(AppResources.LayoutRes.layout_t_quote_info_row2, null);
                // Each row gets its own lists, because the column building, price-change and
                // settle-background steps below append to them.
                mHolder.mSymbolIdxDefFields = new ArrayList<>();
                mHolder.mColumnList = new ArrayList<>();
                mHolder.mPriceChangeList = new ArrayList<>();
                mHolder.mSettleBGViewList = new ArrayList<>();
                mHolder.mPriceView = (AutoFitTextView) convertView.findViewById(ModeQuoteResources.IdRes.id_t_quote_price);
                mHolder.mPriceView.setOnTouchListener(mDoubleClickOnTouchListener);

                mHolder.mHeaderLayout = (LinearLayout) convertView.findViewById(ModeQuoteResources.IdRes.id_t_quote_call_row);
                mHolder.mInfoLayout = (LinearLayout) convertView.findViewById(ModeQuoteResources.IdRes.id_t_quote_put_row);

                mHolder.mHsv = (QuoteHorizontalScrollView) convertView.findViewById(ModeQuoteResources.IdRes.id_t_quote_put_horizontalScrollView);
                mHolder.mHsv.setPadingEnabled(mEnableFieldScroll);
                // The tag under id_quote_tag_is_put_side is true here and false on the call scroll
                // view below. Both sides share mContentScrollListener, which is attached only when
                // field scrolling is enabled.
                mHolder.mHsv.setTag(ModeQuoteResources.IdRes.id_quote_tag_is_put_side, new Boolean(true));//put
                if (mEnableFieldScroll)
                    mHolder.mHsv.setOnScrollListener(mContentScrollListener);
                mHolder.mCallScrollView = (QuoteHorizontalScrollView) convertView.findViewById(ModeQuoteResources.IdRes.id_t_quote_call_horizontalScrollView);
                mHolder.mCallScrollView.setPadingEnabled(mEnableFieldScroll);
                // Only the call side scrolls to its end automatically.
                mHolder.mCallScrollView.setAutoScrollToEnd(true);
                mHolder.mCallScrollView.setTag(ModeQuoteResources.IdRes.id_quote_tag_is_put_side, new Boolean(false));//call
                if (mEnableFieldScroll)
                    mHolder.mCallScrollView.setOnScrollListener(mContentScrollListener);


                // Price-change indicator pinned to the row's left edge. It is five up/down-sign
                // widths wide and stretches from the top down to the bottom of the header
                // container.
                ImageView mPriceChangeLeft = new ImageView(mContext);
                RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, RelativeLayout.LayoutParams.MATCH_PARENT);
                leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                leftParam.addRule(RelativeLayout.ALIGN_BOTTOM, ModeQuoteResources.IdRes.id_quote_info_row_header_container);

                mHolder.mPriceChangeList.add(mPriceChangeLeft);
                ((RelativeLayout) convertView).addView(mPriceChangeLeft, leftParam);

                // Title columns go into the call layout and info columns into the put layout. Both
                // append to the same mColumnList, so its first entries are the title fields. A
                // null column set adds nothing.
                if (mTitleColumnInfo != null)
                    buildColumnViews(convertView, mHolder.mHeaderLayout, mHolder.mColumnList, mTitleColumnInfo);
                if (mInfoColumnInfo != null)
                    buildColumnViews(convertView, mHolder.mInfoLayout, mHolder.mColumnList, mInfoColumnInfo);
                // Both side layouts are registered for the settle background, call side first.
                mHolder.mSettleBGViewList.add(mHolder.mHeaderLayout);
                mHolder.mSettleBGViewList.add(mHolder.mInfoLayout);
                convertView.setTag(mHolder);
            }
            break;
            default:
                convertView = super.createRowView(mHolder, viewType);
                break;

        }
        return convertView;
    }

    @Override
    protected void buildColumnViews(View convertView, LinearLayout mHeaderLayout, List<FieldTextView> mFieldViews, List<ColumnInfo> columnInfo) {

        // Each ColumnInfo becomes one vertical LinearLayout holding one FieldTextView per field
        // id; these layouts are added left to right to the given layout.
        for (ColumnInfo column : columnInfo) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            // One LayoutParams object is shared by every field in the column. It takes its width
            // from the column and its height from mFieldHeight, and its margins are the column's
            // left padding and mFieldPadding on the right.
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(column.m_nWidth, mFieldHeight);

            for (int i = 0; i < column.m_arrFID.size(); i++) {
                FieldTextView fieldTextView = createHeaderFieldView();
                int fid = column.m_arrFID.get(i);
                // Field ids 8 and 9 draw a filled background; the others do not.
                if (fid == 8 || fid == 9) {
                    fieldTextView.setFillBackgroundEnable(true);
                }
                // The tags carry the field id, the whole row as the hit cell and the view itself
                // as the anchor; clicks are handled by this adapter.
                fieldTextView.setTag(ModeQuoteResources.IdRes.id_quote_tag_fid, fid);
                fieldTextView.setTag(ModeQuoteResources.IdRes.id_quote_tag_hit_cell, convertView);
                fieldTextView.setTag(ModeQuoteResources.IdRes.id_quote_tag_anchor_view, fieldTextView);
                fieldTextView.setHAlignment(column.m_arrAlign.get(i));
                fieldTextView.setUIFont(2);
                fieldTextView.setOnClickListener(this);
                columnParams.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                mFieldViews.add(fieldTextView);
                // A column stacking two or more fields gives each field one line; a column with a
                // single id gets two lines.
                fieldTextView.setLineNum(column.m_arrFID.size() >= 2 ? 1.0F : 2.0F);
                layout.addView(fieldTextView, columnParams);
            }
            mHeaderLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected int fillColumnValues(List<ColumnInfo> columnInfo, QuoteRowViews.Holder viewHolder, TradeDataSource data, int rowIndex, int position) {
        // The parent's return value is passed back unchanged. data must be a MonthOptionItem, or
        // the cast throws ClassCastException.
        int startFid = super.fillColumnValues(columnInfo, viewHolder, data, rowIndex, position);
        OptionPairRow optionPairRow = ((MonthOptionItem) data).getMonthOptionRow();
        // Without an option pair row, the price view is left as it was.
        if (optionPairRow != null) {
            String realPrice = optionPairRow.getStrikePrice();
            viewHolder.mPriceView.setText(realPrice);
            // The comparison ignores case; only the strike equal to mExecurise gets
            // mActivePriceColor.
            if (realPrice.equalsIgnoreCase(mExecurise)) {
                viewHolder.mPriceView.setTextColor(mActivePriceColor);
            } else {
                viewHolder.mPriceView.setTextColor(mPriceColor);
            }
        }

        return startFid;
    }


    /**
     * Returns the same 36sp pixel height used for the column cells in buildColumnViews.
     */
    @Override
    protected int getDefaultFieldHeight() {
        return mFieldHeight;
    }


    /**
     * Inflates a new, unattached FieldTextView on every call; buildColumnViews then adds it to a
     * column layout.
     */
    @Override
    protected FieldTextView createHeaderFieldView() {
        return (FieldTextView) mLayoutInflater.inflate(AppResources.LayoutRes.layout_default_quote_field_text_view2, null);
    }
}
