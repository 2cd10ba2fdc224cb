/*
 * Lays out a list of quote fields, each named by a numeric FID, as a grid of label/value pairs
 * with mNumColumns pairs per list row. The constructor copies the FIDs into mRevIndexList, and
 * getCount derives the row count from it. getView inflates a row or reuses one, then has its
 * RowHolder fill the cells from the single shared mQuoteData. updateQuoteFields copies new values
 * into that data and asks the list to redraw. resetQuoteData and setFIDList swap state without
 * notifying, so the caller must trigger the redraw.
 */
package com.garnebex.djcoreview.symbolquote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.XTextViewPair;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolQuoteAdapter extends ArrayAdapter<Integer>
{

    protected static final int DEFAULT_MARGIN = -1;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected Context mContext;
    /**
     * FIDs in display order: entry i is drawn in row i / mNumColumns, column i % mNumColumns.
     */
    protected int[] mRevIndexList;//index, fid
    /**
     * A negative mCustomMargin selects the fixed default margin scheme in RowHolder.bind.
     */
    protected int mResourceId, mNumColumns, mFontIndex, mCustomMargin;
    protected FidIndexMap mQuoteSchema;
    protected boolean mIsCleanData;
    /**
     * One data object shared by every row; each row reads only the FIDs of its own cells from it.
     */
    protected SymbolQuoteData mQuoteData = new SymbolQuoteData();

    public SymbolQuoteAdapter(Context context, int resource, int numColumns, int fontIndex, FidIndexMap
            quoteSchema, Integer[] objects, int margin) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResourceId = resource;
        this.mNumColumns = numColumns;
        this.mFontIndex = fontIndex;
        this.mQuoteSchema = quoteSchema;
        this.mCustomMargin = margin;

        // A null or empty array leaves an empty list, so getCount returns 0.
        if(objects != null && objects.length != 0){
            mRevIndexList = new int[objects.length];
            for(int i = 0; i < objects.length; i++) {
                mRevIndexList[i] = objects[i];
            }
        } else {
            mRevIndexList = new int[]{};
        }
    }

    @Override
    public int getCount() {
        // A column count of zero or less returns 0 before the division below can fail.
        if(mRevIndexList == null || mRevIndexList.length <= 0 || mNumColumns <= 0) return 0;

        // one row per mNumColumns fields, rounded up
        BigDecimal a = new BigDecimal(String.valueOf(mRevIndexList.length));
        BigDecimal b = new BigDecimal(String.valueOf(mNumColumns));
        // Example: 25 FIDs over 3 columns gives 8.33, rounded up to 9 rows; the last row has one
        // filled cell and two blank ones.
        BigDecimal c = a.divide(b, 0, BigDecimal.ROUND_UP);
        return c.toBigInteger().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must be a LinearLayout, since bind adds its cells with
        // LinearLayout.LayoutParams.
        ViewGroup rowView = (LinearLayout) convertView;
        RowHolder holder;
        if (rowView == null) {
            rowView = (ViewGroup) LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            TextStyle lFont = mUITheme.getFont(mFontIndex);

            int margin = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.quote_view_row_margin);
            // Row height is the rounded font height plus the themed row margin, e.g. 17.6 and 4
            // give 22 px; it is set only when the row is inflated, so a recycled row keeps its
            // first height.
            int height =  Math.round(lFont.fontHeight) + margin;
            rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            holder = new RowHolder(rowView);
            rowView.setTag(holder);

        } else {
            holder = (RowHolder) rowView.getTag();
        }
        // The position must be set before bind, which derives the first FID index of the row from
        // it.
        holder.setPosition(position);
        holder.bind(mQuoteData);

        return rowView;
    }

    public void updateQuoteFields(Field[] fields) {
        mQuoteData.copyFields(fields);
        notifyDataSetChanged();
    }

    /**
     * The new object is blank and no redraw is requested here; SymbolQuoteView.refresh rebinds the
     * rows afterwards.
     */
    public void resetQuoteData() {
        mQuoteData = new SymbolQuoteData();
    }

    public void setFIDList(int[] tempFIDList){
        // The array is stored as given, with no notify; getCount sees the new length on the next
        // layout pass.
        this.mRevIndexList = tempFIDList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so taps neither select nor highlight.
        return false;
    }

    /**
     * Caches a row view with its position; the row's cells are created the first time it is bound.
     */
    private class RowHolder {
        protected ViewGroup mView;
        protected int mPosition;

        public RowHolder(ViewGroup view) {
            mView = view;
        }

        public void bind(SymbolQuoteData data) {
            // Example: row 2 with 3 columns covers FID indices 6, 7 and 8.
            int start = mPosition * mNumColumns;

            if (mRevIndexList.length > 0) {
                for (int index = start; index < start + mNumColumns; index++) {
                    // The child index within the row equals the column, so existing cells are
                    // reused and missing ones are appended in order.
                    XTextViewPair s = (XTextViewPair) mView.getChildAt(index - start);
                    if (s == null) {
                        s = new XTextViewPair(mContext);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        // Margins apply only when a cell is created. With a custom margin m and 3
                        // columns, column 0 gets (10, 0, m, 0), column 1 gets (m, 0, 0, 0) and
                        // column 2 gets (m, 0, 10, 0); with one column, every cell takes the first
                        // branch.
                        if(mCustomMargin >= 0) {
                            if ((index >= 0) && ((index + 1) % mNumColumns == 0)) {
                                params.setMargins(mCustomMargin, 0, 10, 0);
                            } else if ((index >= 0) && ((index) % mNumColumns == 0)) {
                                params.setMargins(10, 0, mCustomMargin, 0);
                            } else {
                                params.setMargins(mCustomMargin, 0, 0, 0);
                            }
                        } else {
                            // Default scheme: the last column gets 10 px on both sides and the
                            // others 10 px on the left only; index 0 is excluded, so with one
                            // column the first row's cell gets only a left margin.
                            if ((index > 0) && ((index + 1) % mNumColumns == 0)) {
                                params.setMargins(10, 0, 10, 0);
                            } else {
                                params.setMargins(10, 0, 0, 0);
                            }
                        }

                        mView.addView(s, params);
                    }

                    s.setFontIndex(mFontIndex);

                    s.setLabelColor(ResourceIds.ColorIds.color_GEN_BAQueueTextFG);
                    s.setValueColor(ResourceIds.ColorIds.color_GEN_BAQueueTextFG);

                    if (index < mRevIndexList.length && mRevIndexList[index] != 0) {
                        int fid = mRevIndexList[index];

                        // FID 66 takes its label from themed UI text instead of the schema.
                        if(fid == 66){
                            s.setLabelField(new TextField(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbol_quote_price_dif)));

                        } else {
                            // The label is looked up in the schema by the FID's index, in the
                            // app's current language.
                            s.setLabelField(new TextField(mQuoteSchema.getValueByIndex(mQuoteSchema.getIndexByFid(mRevIndexList[index]), AppContextHolder.getAppBuildInfo().getLang().toString())));
                        }

                        // This is an identity check against the shared static instance; a fresh
                        // object from resetQuoteData does not match it.
                        if (data == SymbolQuoteData.Empty_SymbolQuoteData2) {
                            s.setValueField(new TextField("-"));
                        } else {
                            // The FID must be one of SymbolQuoteData.summaryQuoteFIDList, since
                            // getField resolves it through that list.
                            Field v = data.getField(mRevIndexList[index]);

                            if (fid == 3) {
                                try {
                                    // The copy lets the date be reformatted without changing the
                                    // stored field.
                                    v = v.duplicate();
                                    if (v.value.length() > 1) {
                                        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                                        // An eight-digit year-month-day value is reparsed and
                                        // shown as month/day.
                                        Date dt1 = format1.parse(v.value);
                                        DateFormat format2 = new SimpleDateFormat("MM/dd");
                                        v.value = format2.format(dt1);
                                    }
                                } catch (ParseException e) {
                                    // On a parse error, the copy keeps its raw value.
                                    logger.error("{}", e);
                                }
                            }

                            // For FIDs other than 3, v is the stored field itself, so an empty
                            // value is replaced with "-" in the shared data too.
                            if (v.value.contentEquals("")) {
                                v.value = "-";
                            }

                            s.setValueField(v);
                        }
                    } else {
                        // Cells past the end of the FID list are shown blank, as is a FID of 0.
                        s.setLabelField(new TextField(""));
                        s.setValueField(new TextField(""));
                    }
                }
            }
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

    }
}
