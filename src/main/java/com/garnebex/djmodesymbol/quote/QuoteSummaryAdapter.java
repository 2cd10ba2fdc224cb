/*
 * Turns a list of field ids (FIDs) into label/value cells, laid out a fixed number per row.
 * setFIDList records the FIDs, finds the ETF net worth slot, allocates the field array and looks
 * up each label in the schema. setQuoteData and setEtfNetWorthData fill that array from two
 * separate quote tables, and each row's RowHolder reads the labels and fields for its slice.
 * setFIDList has to run before either data setter, because they write into the array it creates.
 */
package com.garnebex.djmodesymbol.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djmodesymbol.SymbolResources;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 即時報價摘要的Adapter
*/
public class QuoteSummaryAdapter extends ArrayAdapter<Integer> {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG = getClass().getSimpleName();

    protected final static int DEFAULT_MARGIN = FrameLayout.LayoutParams.MATCH_PARENT;

    protected Context mContext;
    protected int mResourceId;
    protected int mNumColumns;
    protected int mCustomMargin;

    /**
     * The FIDs to show, in display order; grid cell i shows entry i.
     */
    protected int[] mRevIndexList;

    protected FidIndexMap mQuoteSchema;

    protected boolean mIsCleanData;
    protected QuoteTable mQuoteDataTable = null;
    /**
     * One Field per FID slot, taken from the quote tables; a null slot shows "-".
     */
    protected Field[] mFieldList;

    /**
     * Slot of the ETF net worth FID in the FID list, or -1 when the list has none.
     */
    int mEtfNetWorthIndex = -1;
    protected QuoteTable mEtfNetWorthQuoteDataTable = null;

    protected String[] mFieldNamesList;

    public QuoteSummaryAdapter(Context context, int resource, int numColumns, FidIndexMap schema, Integer[] objects) {
        super(context, resource, objects);
        mContext = context;
        mResourceId = resource;
        mNumColumns = numColumns;
        mQuoteSchema = schema;

        mCustomMargin = 0;
        if (objects == null || objects.length == 0) {
            mRevIndexList = new int[0];
        } else {
            mRevIndexList = new int[objects.length];
            for (int i = 0; i < objects.length; i++) {
                mRevIndexList[i] = objects[i];
            }
        }
    }

    @Override
    public int getCount() {
        if (mRevIndexList != null && mRevIndexList.length > 0 && mNumColumns > 0) {
            // Divides the cell count by the column count and rounds to the nearest whole number: 8
            // FIDs in 3 columns give 8/3 + 0.5 = 3.17, truncated to 3 rows.
            return (int)(((float)mRevIndexList.length / (float)mNumColumns) + 0.5);

        }

        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so a hosting list does not treat rows as clickable.
        return false;
    }

    public View newView(ViewGroup parent) {
        // Inflated with the parent for layout params but not attached; the caller adds it. getView
        // depends on the RowHolder tag set here.
        ViewGroup row = (ViewGroup) LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
        row.setTag(new RowHolder(row));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView must be a row made by newView, because the holder is read from its tag and
        // no view is inflated here.
        LinearLayout row = (LinearLayout) convertView;
        RowHolder rowHolder = (RowHolder) row.getTag();
        rowHolder.setPosition(position);
        rowHolder.bindData(mQuoteDataTable, mEtfNetWorthQuoteDataTable);
        return row;
    }

    public void setQuoteData(QuoteTable quotes) {
        mQuoteDataTable = quotes;
        if (mQuoteDataTable != null) {
            // Each slot takes the Field with the matching FID from the table, except the ETF net
            // worth slot, which is filled from its own table. A null table leaves the earlier
            // fields in place.
            for (int i = 0; i < mRevIndexList.length; i++) {
                if (i == mEtfNetWorthIndex) {
                    continue;
                }
                mFieldList[i] = mQuoteDataTable.getFieldById(mRevIndexList[i]);
            }
        }
        notifyDataSetChanged();
    }

    public void setEtfNetWorthData(QuoteTable quotes) {
        mEtfNetWorthQuoteDataTable = quotes;
        if (mEtfNetWorthIndex >= 0) {
            // The slot takes the field with id 48 from the separate table; it is written, and
            // listeners notified, only when the FID list has an ETF slot.
            mFieldList[mEtfNetWorthIndex] = mEtfNetWorthQuoteDataTable.getFieldById(48);
            notifyDataSetChanged();
        }
    }

    /**
     * Only drops both table references; the field array and labels stay as they are, and no change
     * is notified.
     */
    public void clearQuoteData() {
        mQuoteDataTable = null;
        mEtfNetWorthQuoteDataTable = null;
    }

    public void setFIDList(int[] FIDList) {
        // The array is kept by reference, not copied. A null list clears the fields, the labels
        // and the ETF slot.
        mRevIndexList = FIDList;
        if (FIDList == null) {
            mFieldList = null;
            mFieldNamesList = null;
            mEtfNetWorthIndex = -1;
            return;
        } else {
            mEtfNetWorthIndex = -1;
            for (int i = 0; i < FIDList.length; i++) {
                // 30036: ETF淨值, 取自另一份報價資料
                if (FIDList[i] == 30036) {
                    mEtfNetWorthIndex = i;
                    break;
                }
            }
        }

        // Fresh all-null fields, so every cell shows "-" until data is set.
        mFieldList = new Field[mRevIndexList.length];

        mFieldNamesList = new String[mRevIndexList.length];
        for (int i = 0; i < mRevIndexList.length; i++) {
            // Each label comes from the schema entry for its FID, in the language reported by the
            // app build info.
            mFieldNamesList[i] = mQuoteSchema.getValueByIndex(mQuoteSchema.getIndexByFid(mRevIndexList[i]), AppContextHolder.getAppBuildInfo().getLang().toString());
        }
    }

    private class RowHolder {
        protected ViewGroup mView;
        protected int mPosition;

        public RowHolder(ViewGroup rootView) {
            mView = rootView;
        }

        public void bindData(QuoteTable quoteData, QuoteTable etfNetWorthQuote) {
            // Row position times column count gives this row's first FID: position 2 with 3
            // columns covers FIDs 6, 7 and 8.
            int index = mPosition * mNumColumns;
            if (mRevIndexList.length <= 0) {
                return;
            }

            for (int i = index; i < index + mNumColumns; i++) {
                QuoteSummaryRow row = null;
                // A cell is reused by child index when the child's tag is a QuoteSummaryRow, which
                // tags its own view. Otherwise a new cell is added with zero width and weight 1,
                // so all cells share the row width equally.
                View child = mView.getChildAt(i - index);
                if (child != null) {
                    row = (QuoteSummaryRow) child.getTag();
                }

                if (row == null) {
                    row = new QuoteSummaryRow(mContext);

                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1);
                    mView.addView(row.getView(), rowParams);
                }

                // On the last row, cells past the end of the FID list are still created but left
                // blank, so the row keeps its full set of equal cells.
                if (i < mRevIndexList.length) {
                    int fid = mRevIndexList[i];

                    // FID 0 的欄位不填內容
                    if (fid != 0) {
                        // These FIDs take their label from theme UI text instead of the schema
                        // name.
                        switch (fid) {
                            case 866:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_mode_quote_summary_odd_in_day_trade_open));
                                break;
                            case 851:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_mode_quote_summary_odd_in_day_trade_high));
                                break;
                            case 852:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_mode_quote_summary_odd_in_day_trade_low));
                                break;
                            case 850:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_mode_quote_summary_odd_in_day_trade_pre_close));
                                break;
                            case 6013:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_SYM_quote_summary_best_bid_size));
                                break;
                            case 6014:
                                row.setLabel(ThemeManager.getInstance().getUIText(SymbolResources.StringRes.string_SYM_quote_summary_best_ask_size));
                                break;
                            default:
                                row.setLabel(mFieldNamesList[i]);
                        }

                        Field field = mFieldList[i];

                        // Rewrites the shared Field's value in place from yyyyMMdd to MM/dd; a
                        // parse failure is logged and the value is kept.
                        if (fid == 3) {
                            try {
                                if (field != null && field.value.length() > 1) {
                                    //日期由 yyyyMMdd 轉為 MM/dd
                                    DateFormat df = DateUtils.getFormat("yyyyMMdd");
                                    Date date = df.parse(field.value);

                                    df = DateUtils.getFormat("MM/dd");
                                    field.value = df.format(date);
                                }
                            } catch (ParseException e) {
                                logger.error("{}", e);
                            }
                        }

                        // A missing field shows a new "-" text field, and an empty value is
                        // replaced by "-" in the Field itself.
                        if (field == null) {
                            row.setValue(new TextField("-"));
                        } else {
                            if (field.value.contentEquals("")) {
                                field.value = "-";
                            }
                            row.setValue(field);
                        }
                    }
                }
            }
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }
    }
}
