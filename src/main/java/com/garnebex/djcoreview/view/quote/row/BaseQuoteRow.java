/*
 * Base for quote list rows: subclasses build the views and fill mColumnList, and this class walks
 * column configuration lists against that flat view list to bind field values, visibility, colors
 * and tags for one data row. Both column methods take a running columnIndex and return where they
 * stopped, so consecutive calls move through mColumnList in the order the views were added. Status
 * backgrounds and hint text come from the settle state and a few fields of the data source, and
 * subclasses decide where hint text appears through the two abstract setters.
 */
package com.garnebex.djcoreview.view.quote.row;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.view.ResourceIds.ColorRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuoteRow {
    private static final ThemeManager UITheme = ThemeManager.getInstance();

    public int mViewType;
    public RelativeLayout mRootView;
    public LinearLayout mHeaderLayout;
    public LinearLayout mInfoLayout;
    public QuoteHorizontalScrollView mHsv;

    /**
     * Flat list of every column view in the row, in the order subclasses add them; all binding
     * indexes into it.
     */
    public ArrayList<FieldTextView> mColumnList;
    public List<SymbolIdxDefField> mSymbolIdxDefFields;
    public List<ImageView> mPriceChangeList;
    /**
     * One status background view per symbol position, added by subclasses.
     */
    public List<View> mSettleBGViewList;

    protected QuoteHorizontalScrollView.ScrollListener mContentScrollListener;
    protected QuoteHorizontalScrollView.TouchListener mHScrollViewTouchListener;
    protected int mUpDownSignWidth;
    protected View.OnClickListener mOnFieldClickListener;
    protected List<ColumnInfo> mInfoColumnInfo;
    protected List<ColumnInfo> mTitleColumnInfo;
    protected Context mContext;
    protected boolean mEnableHintText;
    protected boolean mShowSymbolStatus;
    protected boolean showPrecentForPriceChangedField;

    /**
     * createView runs before initLists and before any subclass constructor body, so an override
     * sees subclass fields still unset and these lists still null.
     */
    public BaseQuoteRow(Context context) {
        mContext = context;
        createView();
        initLists();
    }

    private void initLists() {
        mSymbolIdxDefFields = new ArrayList<>();
        mColumnList = new ArrayList<>();
        mPriceChangeList = new ArrayList<>();
        mSettleBGViewList = new ArrayList<>();
    }

    protected abstract void createView();

    public void setContentScrollListener(QuoteHorizontalScrollView.ScrollListener contentScrollListener) {
        mContentScrollListener = contentScrollListener;
    }

    public void setHScrollViewTouchListener(QuoteHorizontalScrollView.TouchListener listener) {
        mHScrollViewTouchListener = listener;
    }

    public void setUpDownSignWidth(int width) {
        mUpDownSignWidth = width;
    }

    public void setInfoColumnInfo(List<ColumnInfo> infoColumnInfo) {
        mInfoColumnInfo = infoColumnInfo;
    }

    public void setTitleColumnInfo(List<ColumnInfo> titleColumnInfo) {
        mTitleColumnInfo = titleColumnInfo;
    }

    public void setOnFieldClickListener(View.OnClickListener listener) {
        mOnFieldClickListener = listener;
    }

    public void setShowSymbolStatus(boolean showSymbolStatus) {
        mShowSymbolStatus = showSymbolStatus;
    }

    public void setEnableHintText(boolean enableHintText) {
        mEnableHintText = enableHintText;
    }

    /**
     * Steps columnIndex over each field of each column group without binding values: views whose
     * entry is visible become INVISIBLE, keeping their space, and the rest become GONE. The source
     * argument is not read. Returns the next unused index.
     */
    protected int applyColumnVisibility(List<ColumnInfo> columns, TradeDataSource source, int columnIndex) {
        if (columns == null) return columnIndex;

        for (ColumnInfo column : columns) {
            for (int fieldIndex = 0; fieldIndex < column.m_arrFID.size(); fieldIndex++) {
                // Past the end of mColumnList the inner loop ends, but the outer loop still visits
                // later groups, which break at once.
                if (columnIndex >= mColumnList.size()) {
                    break;
                }

                if (mColumnList == null || mColumnList.size() == 0) {
                    continue;
                }

                FieldTextView textView = mColumnList.get(columnIndex);
                if (textView != null) {
                    boolean visible = column.m_arrVisible.get(fieldIndex);
                    textView.setVisibility(visible ? View.INVISIBLE : View.GONE);
                }

                columnIndex++;
            }
        }
        return columnIndex;
    }

    /**
     * Binds one list of column groups to consecutive views starting at columnIndex and returns the
     * index after the last view it used. Ids come from mFieldArray, so buildFieldArray must have
     * run on each ColumnInfo; dataIndex is stored as a tag and passed to onBindColumn.
     */
    protected int bindColumns(List<ColumnInfo> config, TradeDataSource source, int columnIndex, int dataIndex) {
        if (config == null) return columnIndex;

        // Color of the id-2 field seen earlier in this call; it starts at -1, so an id-1 column
        // bound before any id-2 column gets a transparent background.
        int nTextColor = -1;
        int rawColumnSize = mColumnList.size();
        int columnGroupSize = config.size();
        // Kept so the first view of the group can be made INVISIBLE when nothing in the info
        // columns is visible.
        int firstColumnIndex = columnIndex;
        boolean allHidden = true;

        for (int columnGroup = 0; columnGroup < columnGroupSize; columnGroup++) {
            ColumnInfo column = config.get(columnGroup);
            for (int fieldIndex = 0; fieldIndex < column.m_arrFID.size(); fieldIndex++) {
                if (columnIndex >= rawColumnSize)
                    break;

                int fieldId = column.mFieldArray[fieldIndex];
                // field id 30000 is skipped
                if (fieldId == 30000) {
                    // The skipped id still uses up one view index so later columns stay aligned,
                    // and it does not clear allHidden.
                    columnIndex++;
                    continue;
                }

                Field field = source.getField(fieldId);

                FieldTextView colTextView = mColumnList.get(columnIndex);
                // colors 12, 13 and 19 get the theme's background on fields 2 and 1
                if (fieldId == 2) {
                    if (field != null) {
                        if (field.color == 12
                                || field.color == 13
                                || field.color == 19) {
                            colTextView.setBackgroundColor(UITheme.getFieldColor(field.color).background);
                        } else {
                            colTextView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Remembered so that a later id-1 column in the same call gets the same
                        // background; a null field leaves the earlier value in place.
                        nTextColor = field.color;
                    }
                } else if (fieldId == 1) {
                    if (nTextColor == 12
                            || nTextColor == 13
                            || nTextColor == 19) {
                        colTextView.setBackgroundColor(UITheme.getFieldColor(nTextColor).background);
                    } else {
                        colTextView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // The subclass hook runs before the field is set on the view.
                onBindColumn(colTextView, field, fieldId, dataIndex);
                colTextView.setField(field);

                boolean viewVisible = column.m_arrVisible.get(fieldIndex);
                colTextView.setVisibility(viewVisible ? View.VISIBLE : View.GONE);

                // The tags record which data row and field id this view currently shows.
                colTextView.setTag(IdRes.id_quote_tag_data_index, new Integer(dataIndex));
                colTextView.setTag(IdRes.id_quote_tag_fid, new Integer(fieldId));

                columnIndex++;

                // For id 99999 this overrides the configured visibility: INVISIBLE when the
                // source's schema is StopTrading, otherwise VISIBLE even if its entry is not
                // visible.
                if (fieldId == 99999) {
                    if (source.getSchema() == SettleState.StopTrading)
                        colTextView.setVisibility(View.INVISIBLE);
                    else
                        colTextView.setVisibility(View.VISIBLE);
                }
                if (viewVisible) {
                    allHidden = false;
                }
            }
        }

        // When no bound entry of the info group is visible, the first info view is made INVISIBLE
        // instead of GONE so it keeps its space in the layout; the identity check limits this to
        // mInfoColumnInfo.
        if (config == mInfoColumnInfo && allHidden && firstColumnIndex < mColumnList.size()) {
            View colTextView = mColumnList.get(firstColumnIndex);
            if (colTextView != null) {
                colTextView.setVisibility(View.INVISIBLE);
            }
        }

        return columnIndex;
    }

    protected void onBindColumn(FieldTextView columnTextView, Field field, int fieldId, int dataIndex) {
        // for override  專門給sub Class用
    }

    /**
     * Clears the background when status display is off and the schema is not StopTrading.
     * Otherwise it uses the themed color when the schema maps to a trading status code, else the
     * symbol status color from field 6015, clearing it when there is none. A null schema, or a
     * status code with no theme color, leaves the background unchanged.
     */
    protected void setSymbolStatusBackground(View backgroundView, SettleState schema, TradeDataSource source) {
        if (!mShowSymbolStatus && schema != SettleState.StopTrading) {
            backgroundView.setBackgroundResource(0);
            return;
        }

        if (schema != null) {
            int hintState = QuoteFormatUtil.getTradingStatusCode(schema, -1);
            if (backgroundView != null) {
                if (hintState != -1) {
                    ColorPair colorPair = getUiConfig(hintState);
                    if (colorPair != null) {
                        backgroundView.setBackgroundColor(colorPair.background);
                    }
                } else {
                    int color = getSymbolStatusColor(source);
                    if (color != -1) {
                        backgroundView.setBackgroundColor(color);
                    } else {
                        backgroundView.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    /**
     * Same decision as setSymbolStatusBackground but returned as a color, transparent wherever
     * that method would clear or leave the background.
     */
    protected int getStatusBackgroundColor(SettleState schema, TradeDataSource source) {
        int bgColor = Color.TRANSPARENT;
        if (!mShowSymbolStatus && schema != SettleState.StopTrading) {
            return bgColor;
        }

        if (schema != null) {
            // The result is compared with -1, the value passed in here, to choose between the
            // themed color and the symbol status color.
            int hintState = QuoteFormatUtil.getTradingStatusCode(schema, -1);
            if (hintState != -1) {
                ColorPair colorPair = getUiConfig(hintState);
                if (colorPair != null) {
                    bgColor = colorPair.background;
                } else {
                    return bgColor;
                }
            } else {
                int color = getSymbolStatusColor(source);
                if (color != -1) {
                    bgColor = color;
                }
            }
        }
        return bgColor;
    }

    /**
     * Picks a hint text for one symbol position and where to show it. With status display on, or
     * when the schema is StopTrading, it tries in order the trade state text from field 12, the
     * settlement text for the schema and the symbol status text from field 6015; otherwise the
     * text starts empty. If it is still empty, the trade symbol id is used.
     */
    protected void updateHintText(SettleState schema, TradeDataSource source, int symbolIndex) {
        if (mEnableHintText) {
            String hintText = null;
            if (mShowSymbolStatus || schema == SettleState.StopTrading) {
                if (source != null) {
                    Field info = source.getField(12);
                    if (info != null && !QuoteFormatUtil.isBlankValue(info.value)) {
                        hintText = TradeStatusText.getTradeStateText(mContext, info.value, true);
                    }
                }
                if (DjHelper.isNullOrEmpty(hintText)) {
                    hintText = TradeStatusText.getSettlementText(mContext, schema, true);
                }

                if (DjHelper.isNullOrEmpty(hintText) && source != null) {
                    Field symbolStatus = source.getField(6015);
                    if (symbolStatus != null) {
                        String status = QuoteFormatUtil.pickSymbolStatus(symbolStatus.value);
                        if (!QuoteFormatUtil.isBlankValue(status)) {
                            hintText = TradeStatusText.getSymbolStatusText(mContext, status, true);
                        }
                    }
                }
            } else {
                hintText = "";
            }

            boolean visitForSymbolIdText = false;
            if (DjHelper.isNullOrEmpty(hintText) && source != null) {
                hintText = QuoteUtils.getTradeSymbolId(source);
                visitForSymbolIdText = !DjHelper.isNullOrEmpty(hintText);
            }

            // StopTrading text or a symbol id goes to the info hint and the header hint is hidden;
            // any other text, even an empty one, goes to the header hint.
            if (schema == SettleState.StopTrading || visitForSymbolIdText) {
                setHeaderHintText(false, "", symbolIndex);
                setInfoHintText(true, hintText, symbolIndex);
            } else {
                setHeaderHintText(true, hintText, symbolIndex);
                setInfoHintText(false, "", symbolIndex);
            }
        } else {
            setHeaderHintText(false, "", symbolIndex);
            setInfoHintText(false, "", symbolIndex);
        }
    }

    /**
     * Called with visible false and an empty text to hide the hint.
     */
    protected abstract void setHeaderHintText(boolean visible, String text, int symbolIndex);

    protected abstract void setInfoHintText(boolean visible, String text, int symbolIndex);

    private ColorPair getUiConfig(int hintState) {
        return UITheme.getFieldColor(hintState);
    }

    /**
     * Color for symbol status "1" (alerting) or "2" (attention), otherwise -1.
     */
    private int getSymbolStatusColor(TradeDataSource source) {
        // Reads from source without a null check, so callers must pass a non-null source.
        Field symbolStatus = source.getField(6015);
        if (symbolStatus != null) {
            String status = QuoteFormatUtil.pickSymbolStatus(symbolStatus.value);
            if (!QuoteFormatUtil.isBlankValue(status)) {
                if ("1".equals(status)) {
                    return ViewUtils.getColor(mContext, ColorRes.symbol_status_alerting);
                }
                if ("2".equals(status)) {
                    return ViewUtils.getColor(mContext, ColorRes.symbol_status_attention);
                }
            }
        }
        return -1;
    }
}
