/*
 * Feeds a RecyclerView of tick rows for one symbol, with optional header rows for odd-lot and
 * after-hours data. With a fixed mMaxVisibleRowCount the list has exactly that many rows and, when
 * odd-lot display is on, row 0 is the after-hours row. Otherwise the count is the TickPair's
 * second value plus two header rows, odd-lot then after-hours. bindRow shifts the position past
 * those headers, counts it down from the TickPair's first value and fetches that tick from the
 * SymbolTickDataWrapper. Column visibility comes from setTickColumns; row colour comes from
 * mRowOdd, which bindRow sets just before bindData reads it.
 */
package com.garnebex.djmodesymbol.tick;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.quote2.SymbolTickDataWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickListAdapter extends RecyclerView.Adapter {
    private final String TAG = getClass().getSimpleName();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * View types returned by getItemViewType; only TYPE_NORMAL rows get a TickRowColumns tag and
     * real tick data.
     */
    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_ODD = 1;
    protected static final int TYPE_AFTER_HOUR = 2;

    ///是否為奇數行（true=奇數、false=偶數）
    protected boolean mRowOdd = true;
    ///Tick pair資料列表
    protected TickPair m_dataList = null;
    ///是否開放 TickTime
    protected boolean m_TickTimeOn = false;
    ///是否開放 TickBid
    protected boolean m_TickBidOn = false;
    ///是否開放 TickAsk
    protected boolean m_TickAskOn = false;
    ///是否開放 TickPrice
    protected boolean m_TickPriceOn = false;
    ///是否開放 TickVolume
    protected boolean m_TickVolumeOn = false;
    ///是否開放 TickTotalVolume
    protected boolean m_TickTotalVolumeOn = false;
    ///是否開放 TickType
    protected boolean m_TickTypeOn = false;
    ///是否開放 TickContributor
    protected boolean m_TickContributorOn = false;

    //顯示零股
    protected boolean mEnableOdd = false;
    //零股買價
    protected FieldTextView mOddLotBid = null;
    //零股賣價
    protected FieldTextView mOddLotAsk = null;
    //零股成交價
    protected FieldTextView mOddLotPrice= null;
    //零股總量
    protected FieldTextView mOddLotTotalVolume= null;
    //盤後交易量
    protected FieldTextView mPostMatchVolume = null;
    //零股資料
    protected OddLotData mOddData = null;

    //Tick 個股設定資料
    protected SymbolTickDataWrapper mDJSymbolTickDataWrapper = null;

    protected Context mContext;
    //每Row的layout資源id
    protected int m_ResourceId;

    //目前第一個項目位置
    protected int mListFirstVisiblePosition = 0;
    //奇數排背景顏色
    protected int mRowOddBgColor = 0;
    //偶數排背景顏色
    protected int mRowEvenBgColor = 0;
    //指定的最大顯示排數
    protected int mMaxVisibleRowCount = 0;
    //奇偶排各自背景 (如果不等於 null, 則 row's background color 以此為主;否則用 Dark or Light Theme 決定適當的顏色)
    protected Drawable mRowBackground = null;
    //tick 列表各欄位的id
    protected static final int ID_TICK_LIST_TIME = SymbolResources.IdRes.id_symbol_tick_list_time;
    protected static final int ID_TICK_LIST_BID = SymbolResources.IdRes.id_symbol_tick_list_bid;
    protected static final int ID_TICK_LIST_ASK = SymbolResources.IdRes.id_symbol_tick_list_ask;
    protected static final int ID_TICK_LIST_PRICE = SymbolResources.IdRes.id_symbol_tick_list_price;
    protected static final int ID_TICK_LIST_VOLUME = SymbolResources.IdRes.id_symbol_tick_list_volume;
    protected static final int ID_TICK_LIST_TOTAL_VOLUME = SymbolResources.IdRes.id_symbol_tick_list_total_volume;
    protected static final int ID_TICK_LIST_TICKTYPE = SymbolResources.IdRes.id_symbol_tick_list_ticktype;
    protected static final int ID_TICK_LIST_CONTRIBUTOR = SymbolResources.IdRes.id_symbol_tick_list_contributor;
    protected static final int ID_EXTENDVIEW_ROOT_VIEW = SymbolResources.IdRes.id_symbol_tick_list_extend_root_view;
    //暫存，塞在layout的欄位
    protected static final int ID_TICK_LIST_TEMP1 = SymbolResources.IdRes.id_symbol_tick_list_temp1;
    protected static final int ID_TICK_LIST_TEMP2 = SymbolResources.IdRes.id_symbol_tick_list_temp2;
    //tick列表成交類型的layout
    protected static final int ID_TICK_LIST_TICKTYPE_LAYOUT = SymbolResources.IdRes.id_symbol_tick_ticktype_layout;

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * A null TickPair is replaced by an empty one so later reads have a list; the odd and even row
     * colours are read from the theme once here and kept for this adapter's lifetime.
     */
    public TickListAdapter(@NonNull Context context,int resource,  TickPair objects) {
        mContext = context;
        m_ResourceId = resource;

        if(objects == null){
            m_dataList = new TickPair();
        }else{
            m_dataList = objects;
        }

        mRowOddBgColor   = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_symbol_tick_row_odd_bg);
        mRowEvenBgColor  = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_symbol_tick_row_even_bg);
    }



    /////
    //public methods
    /////
    /**
     * 設定奇/偶數背景顏色
     * @param drawable 資料(預設為null)
     */
    public void setRowBackground(Drawable drawable){
        // When set, bindData gives every row this one drawable and the odd/even colours are
        // ignored.
        mRowBackground = drawable;
    }

    /**
     * 傳入boolean值設定是否要顯示零股資料
     * @param enableOdd
     */
    public void setEnableOdd(boolean enableOdd) {
        // Turning the flag on or off adds or removes header rows and shifts every position, so the
        // whole list is refreshed; setting the same value does nothing.
        boolean changed = mEnableOdd != enableOdd;
        mEnableOdd = enableOdd;
        if(changed) {
            notifyDataSetChanged();
        }
    }
    /**
     * The list is refreshed only when the first OddLotData arrives, so the header rows can bind to
     * it; replacing one non-null object with another requests no refresh.
     */
    public void setOddData(OddLotData oddData) {
        OddLotData oldOddData = mOddData;
        mOddData = oddData;
        if(oldOddData == null) {
            notifyDataSetChanged();
        }
    }
    /**
     * 取得內部的資料 dataList
     * @return 資料 dataList
     */
    public TickPair getDataList() {
        return m_dataList;
    }

    /**
     * 設定預設的tick個股設定
     * @param djSymbolTickDataWrapper
     */
    public void setDJSymbolTickDataWrapper(SymbolTickDataWrapper djSymbolTickDataWrapper) {
        this.mDJSymbolTickDataWrapper = djSymbolTickDataWrapper;
    }

    /**
     * 設定可視第一個item
     * @param listFirstVisiblePosition 第一個可視Item index
     */
    public void setListFirstVisiblePosition(int listFirstVisiblePosition) {
        mListFirstVisiblePosition = listFirstVisiblePosition;
    }

    /**
     * 傳入可顯示的Row數量
     * @param maxVisibleRowCount
     */
    public void setMaxVisibleRowCount(int maxVisibleRowCount) {
        mMaxVisibleRowCount = maxVisibleRowCount;
    }
    /**
     * 設定資料至內部的dataList
     * @param dataList 資料TickPair
     */
    public void setDataList(TickPair dataList) {
        // A null list is logged but still stored, and nothing is refreshed here; in computed mode
        // getItemCount then reports 0, and bindRow leaves tickFields null so shown columns read
        // "-".
        if(dataList == null) {
            logger.debug("dataList is null");
        }
        m_dataList = dataList;
    }

    /**
     * 清除所有資料
     */
    public void clear() {
        // Counting rows must happen before m_dataList is cleared, because getItemCount depends on
        // it. A fixed row count stays after clearing, so those rows are changed, not removed.
        if(m_dataList != null && getItemCount() > 0) {
            if(mMaxVisibleRowCount > 0) {
                notifyItemRangeChanged(0, getItemCount());
            } else {
                notifyItemRangeRemoved(0, getItemCount());
            }
        }
        // Odd-lot display is also switched off, so a later setEnableOdd(true) counts as a change
        // and triggers a full refresh.
        m_dataList = null;
        mEnableOdd = false;
    }

    /**
     * 設定要顯示的tick欄位
     * @param columns 欄位代碼(1:時間 2:買價 3:賣價 4:成交價 5:成交量 6:累計成交量 7:成交類型 8:成交來源)
     */
    public void setTickColumns(Integer[] columns) {
        // A null array leaves the current flags unchanged; any other array first turns every
        // column off, then turns on each listed code, ignoring unknown codes and duplicates. For
        // example {1, 4, 5} shows time, price and volume only.
        if(columns == null) {
            return;
        }
        m_TickTimeOn = false;
        m_TickBidOn = false;
        m_TickAskOn = false;
        m_TickPriceOn = false;
        m_TickVolumeOn = false;
        m_TickTotalVolumeOn = false;
        m_TickTypeOn = false;
        m_TickContributorOn = false;
        for(int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case 1:
                    m_TickTimeOn = true;
                    break;
                case 2:
                    m_TickBidOn = true;
                    break;
                case 3:
                    m_TickAskOn = true;
                    break;
                case 4:
                    m_TickPriceOn = true;
                    break;
                case 5:
                    m_TickVolumeOn = true;
                    break;
                case 6:
                    m_TickTotalVolumeOn = true;
                    break;
                case 7:
                    m_TickTypeOn = true;
                    break;
                case 8:
                    m_TickContributorOn = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Automatic UI colouring is turned off so the fixed colour key takes effect; a null view is
     * skipped because findViewById results can be null.
     */
    private void setColumnColorKey(FieldTextView textView, int colorKey){
        if(textView != null){
            textView.setUIColorEnabled(false);
            textView.setOptionalColorKey(colorKey);
        }
    }

    /**
     * Only TYPE_NORMAL views get a TickRowColumns tag, which bindRow reads back; the odd-lot and
     * after-hours layouts are fixed resources with no tag. An unknown view type yields a null
     * holder.
     */
    public TickRowViewHolder  createRowHolder(@NonNull ViewGroup parent, int viewType) {
        TickRowViewHolder holder = null;
        View view = null;
        switch (viewType){
            case TYPE_NORMAL:
                view = LayoutInflater.from(mContext).inflate(m_ResourceId, parent, false);
                //暫存tag
                view.setTag(new TickRowColumns(view));
                holder = new TickRowViewHolder(view);
                break;

            case TYPE_ODD:
                view = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_tick_detail_list_view_odd, parent, false);
                holder = new TickRowViewHolder(view);
                break;

            case TYPE_AFTER_HOUR:
                view = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_tick_detail_list_view_after_hour, parent, false);
                holder = new TickRowViewHolder(view);
                break;

            default:
                break;
        }

        return holder;
    }

    /**
     * Runs only for the odd-lot header row and only when settled odd-lot data exists; otherwise
     * nothing is bound. The found views are stored in adapter fields, so they refer to the most
     * recently bound header. Bid, ask and price show the OddLotData colour fields with filled
     * backgrounds, while total volume gets the odd-lot header text colour.
     */
    protected void bindOddLotFields(TickRowViewHolder holder){
        if(mOddData != null && mOddData.isSettled()) {
            mOddLotBid = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_oddlot_bid);
            mOddLotAsk = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_oddlot_ask);
            mOddLotPrice = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_oddlot_price);
            mOddLotTotalVolume = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_oddlot_total_volume);
            setColumnColorKey(mOddLotTotalVolume, SymbolResources.ColorRes.color_symbol_tick_header_text_odd);
            if (mOddLotBid != null) {
                mOddLotBid.setField(mOddData.getOddBidField());
                mOddLotBid.setFillBackgroundEnable(true);
            }
            if (mOddLotAsk != null) {
                mOddLotAsk.setField(mOddData.getOddAskField());
                mOddLotAsk.setFillBackgroundEnable(true);
            }
            if (mOddLotPrice != null) {
                mOddLotPrice.setField(mOddData.getOddPriceField());
                mOddLotPrice.setFillBackgroundEnable(true);
            }
            if (mOddLotTotalVolume != null) {
                mOddLotTotalVolume.setField(mOddData.getOddVolumeField());
            }
        }
    }
    /**
     * Both the volume view and the title view must be found before anything is bound.
     */
    protected void bindPostMatchFields(TickRowViewHolder holder){
        if(mOddData != null && mOddData.isSettled()) {
            mPostMatchVolume = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_post_match_volume);
            ShadowTextView postMatchTitleView = holder.mView.findViewById(SymbolResources.IdRes.id_symbol_tick_after_hour_title);

            if(mPostMatchVolume != null && postMatchTitleView != null) {
                // In fixed-row mode the after-hours row gets a black background and the time
                // colour on both title and volume; otherwise only the volume takes the after-hours
                // header colour.
                if(mMaxVisibleRowCount > 0) {
                    //盤後-固定黑色背景
                    Drawable afterHourBg = mContext.getResources().getDrawable(SymbolResources.DrawableRes.drawable_tick_list_view_after_hour_black_background);
                    ViewUtils.setBackground(holder.mView, afterHourBg);
                    setColumnColorKey(mPostMatchVolume, SymbolResources.ColorRes.color_symbol_tick_field_time);
                    postMatchTitleView.setTextColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_symbol_tick_field_time));
                }else {
                    setColumnColorKey(mPostMatchVolume, SymbolResources.ColorRes.color_symbol_tick_header_text_after_hour);
                }
                mPostMatchVolume.setField(mOddData.getPostMatchVolumeField());
            }
        }
    }

    /**
     * Shifts position past the header rows: one after-hours row in fixed mode, two rows (odd-lot,
     * then after-hours) in computed mode. For example in computed mode with odd-lot on, position 0
     * becomes -2 (odd-lot header), 1 becomes -1 (after-hours), and 2 becomes 0, the first tick
     * row.
     */
    public void bindRow(TickRowViewHolder holder, int position) {
        if(mMaxVisibleRowCount > 0) {
            if(mEnableOdd) {
                position = position - 1;
                if(position == -1) {
                    bindPostMatchFields(holder);
                }
            }
        } else {
            if(mEnableOdd) {
                position = position - 2;
                if(position == -2) {
                    bindOddLotFields(holder);
                }
                if(position == -1) {
                    bindPostMatchFields(holder);
                }
            }
        }

        // Header rows stop here, since their layouts carry no TickRowColumns tag.
        if(position < 0) return;
        int listIndex;

        TickFields tickFields = null;

        if (m_dataList != null) {
            // Ticks are indexed backwards from first: with first = 50, adjusted position 3 reads
            // tick 47. Without a data list or wrapper, tickFields stays null and bindData fills
            // every shown column with "-".
            listIndex = m_dataList.first - position;
            if(mDJSymbolTickDataWrapper != null) {
                tickFields = mDJSymbolTickDataWrapper.getTickData(listIndex);
            }
        }

        // mRowOdd is adapter-wide state that bindData reads right after, so it must be set first;
        // counting starts after the headers, so tick row 0 gets the even colour and row 1 the odd
        // colour.
        if((position % 2) == 1) {
            mRowOdd = true;
        } else {
            mRowOdd = false;
        }
        // The tag comes from createRowHolder for TYPE_NORMAL views; a null tag skips binding.
        TickRowColumns columns = (TickRowColumns)holder.mView.getTag();
        if(columns != null) {
            columns.bindData(tickFields);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        //有指定可顯示的最大排數
        if(mMaxVisibleRowCount > 0) {
            // A fixed row count ignores the data and odd-lot state, and any header row is taken
            // from within it; for example 10 rows with odd-lot on gives one after-hours row and
            // nine tick rows.
            return mMaxVisibleRowCount;
        } else {
            //透過計算而顯示的總排數
            if(m_dataList == null || mDJSymbolTickDataWrapper == null) return 0;
            // For example a second value of 20 with odd-lot on gives 22 rows, the two extra ones
            // being the headers.
            int size = m_dataList.getSecondValue();
            if(mEnableOdd && mMaxVisibleRowCount <= 0) {
                size += 2;
            }
            return size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must match bindRow's position shift: fixed mode puts after-hours at 0, computed mode
        // puts odd-lot at 0 and after-hours at 1.
        if(mMaxVisibleRowCount > 0) {
            if(mEnableOdd && position == 0) {
                return TYPE_AFTER_HOUR;
            }
        } else {
            if(mEnableOdd && position == 0) {
                return TYPE_ODD;
            }
            if(mEnableOdd && position == 1) {
                return TYPE_AFTER_HOUR;
            }
        }
        return TYPE_NORMAL;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createRowHolder, so the cast to TickRowViewHolder holds.
        bindRow((TickRowViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }



    /////
    //inner class
    /////
    public static class TickRowViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same object as itemView, kept as a public field for bindRow and the header binders.
         */
        public View mView;
        public TickRowViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }
    }

    /////
    //inner class
    /////
    private class TickRowColumns {
        ///tick行所在View的記憶體位置
        protected View m_View = null;
        ///可視欄位數量
        protected int m_ColumnFlag = 0;
        ///成交時間顯示
        protected FieldTextView m_TickTime = null;
        ///買價顯示
        protected FieldTextView m_TickBid = null;
        ///賣價顯示
        protected FieldTextView m_TickAsk = null;
        ///成交價顯示
        protected FieldTextView m_TickPrice = null;
        ///成交量顯示
        protected FieldTextView m_TickVolume = null;
        ///累計成交量顯示
        protected FieldTextView m_TickTotalVolume = null;
        ///成交類型顯示
        protected FieldTextView m_TickType = null;
        protected LinearLayout m_TickTypeLayout = null;
        ///成交來源顯示
        protected FieldTextView m_TickContributor = null;
        //暫存，塞在layout的欄位
        ///暫存欄位1
        protected FieldTextView m_TempColumn1 = null;
        ///暫存欄位2
        protected FieldTextView m_TempColumn2 = null;

        /**
         * Looks every column up once per inflated row so bindData can reuse them; the time
         * column's colour is fixed to white with automatic colouring off. bindData calls these
         * views without null checks, so the row layout must contain every id.
         */
        public TickRowColumns(View view) {
            m_View = view;
            m_TickTime = m_View.findViewById(ID_TICK_LIST_TIME);
            m_TickTime.setUIColorEnabled(false);//close color auto change.
            m_TickTime.setOptionalColorKey(SymbolResources.ColorRes.color_default_white);
            m_TickBid = m_View.findViewById(ID_TICK_LIST_BID);
            m_TickAsk = m_View.findViewById(ID_TICK_LIST_ASK);
            m_TickPrice = m_View.findViewById(ID_TICK_LIST_PRICE);
            m_TickVolume = m_View.findViewById(ID_TICK_LIST_VOLUME);
            m_TickTotalVolume = m_View.findViewById(ID_TICK_LIST_TOTAL_VOLUME);
            m_TickType = m_View.findViewById(ID_TICK_LIST_TICKTYPE);
            m_TickContributor = m_View.findViewById(ID_TICK_LIST_CONTRIBUTOR);
            m_TempColumn1 = m_View.findViewById(ID_TICK_LIST_TEMP1);
            m_TempColumn2 = m_View.findViewById(ID_TICK_LIST_TEMP2);
            m_TickTypeLayout = m_View.findViewById(ID_TICK_LIST_TICKTYPE_LAYOUT);
        }

        /**
         * Resets m_ColumnFlag, sets the row background, then shows or hides each column and counts
         * the ones shown.
         */
        public void bindData(TickFields tickFields) {
            TextField field = null;
            //初始化
            m_ColumnFlag = 0;

            if (mRowBackground == null) {
                if(mRowOdd) {
                    m_View.setBackgroundColor(mRowOddBgColor);
                } else {
                    m_View.setBackgroundColor(mRowEvenBgColor);
                }
            } else {
                ViewUtils.setBackground(m_View, mRowBackground);
            }

            // One shared "-" placeholder fills every shown column when tickFields is null.
            field = new TextField("-");
            if(m_TickTimeOn) {
                m_TickTime.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickTime.setField(tickFields.getTimeField());
                } else {
                    m_TickTime.setField(field);
                }
                m_ColumnFlag++;
            }else{
                m_TickTime.setVisibility(View.GONE);
            }

            if(m_TickBidOn) {
                m_TickBid.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickBid.setField(tickFields.getBidField());
                } else {
                    m_TickBid.setField(field);
                }
                m_TickBid.setFillBackgroundEnable(true);
                m_ColumnFlag++;
            }else{
                m_TickBid.setVisibility(View.GONE);
            }
            if(m_TickAskOn) {
                m_TickAsk.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickAsk.setField(tickFields.getAskField());
                } else {
                    m_TickAsk.setField(field);
                }
                m_TickAsk.setFillBackgroundEnable(true);
                m_ColumnFlag++;
            }else{
                m_TickAsk.setVisibility(View.GONE);
            }
            if(m_TickPriceOn) {
                m_TickPrice.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickPrice.setField(tickFields.getPriceField());
                } else {
                    m_TickPrice.setField(field);
                }
                m_TickPrice.setFillBackgroundEnable(true);
                m_ColumnFlag++;
            }else{
                m_TickPrice.setVisibility(View.GONE);
            }
            if(m_TickVolumeOn) {
                m_TickVolume.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickVolume.setField(tickFields.getVolumeField());
                } else {
                    m_TickVolume.setField(field);
                }
                m_ColumnFlag++;
            }else{
                m_TickVolume.setVisibility(View.GONE);
            }
            if(m_TickTotalVolumeOn) {
                m_TickTotalVolume.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickTotalVolume.setField(tickFields.getTotalVolumeField());
                } else {
                    m_TickTotalVolume.setField(field);
                }
                m_ColumnFlag++;
            }else{
                m_TickTotalVolume.setVisibility(View.GONE);
            }
            // Tick type is shown whenever the row has a non-empty tick type value, independent of
            // m_TickTypeOn.
            if(tickFields != null
                    && tickFields.getTickTypeField() != null
                    && tickFields.getTickTypeField().value.length() > 0) {
                m_TickType.setVisibility(View.VISIBLE);
                m_TickType.setField(tickFields.getTickTypeField());
                m_ColumnFlag++;
            }else{
                m_TickType.setVisibility(View.GONE);
            }
            if(m_TickContributorOn) {
                m_TickContributor.setVisibility(View.VISIBLE);
                if(tickFields != null) {
                    m_TickContributor.setField(tickFields.getContributorField());
                } else {
                    m_TickContributor.setField(field);
                }
                m_ColumnFlag++;
            }else{
                m_TickContributor.setVisibility(View.GONE);
            }

            // The two temp columns appear only when exactly two columns are shown, tick type
            // included; for example time and price alone give a count of 2 and reveal both.
            if(m_ColumnFlag == 2) {
                m_TempColumn1.setVisibility(View.VISIBLE);
                m_TempColumn2.setVisibility(View.VISIBLE);
            }else{
                m_TempColumn1.setVisibility(View.GONE);
                m_TempColumn2.setVisibility(View.GONE);
            }

            //成交量或成交類型可視時才顯示其layout
            if( m_TickVolume.getVisibility() == View.GONE && m_TickType.getVisibility() == View.GONE ){
                // Hidden only when both volume and tick type are gone; because bindData only ever
                // sets those two views to VISIBLE or GONE, the other branch covers every remaining
                // case.
                m_TickTypeLayout.setVisibility(View.GONE);
            }else if ( m_TickVolume.getVisibility() == View.VISIBLE || m_TickType.getVisibility() == View.VISIBLE ){
                m_TickTypeLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
