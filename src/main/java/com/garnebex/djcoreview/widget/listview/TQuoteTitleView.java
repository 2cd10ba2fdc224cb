/*
 * A RelativeLayout header that stacks two rows of four quote cells, one row for a spot symbol and
 * one for a future symbol, and either shows one row or cycles between them. setSymbols must run
 * first: it loads the field schema, builds both rows through createTitleRow, which registers one
 * TitleItem per row (index 0 spot, index 1 future), then picks a mode and calls setTitleMode to
 * re-add the rows and set their visibility. In LOOP mode a Handler runs LoopRunnable every five
 * seconds; each tick, rotateTitles slides the topmost row upward and ViewRecycleListener reinserts
 * it beneath the other. bindQuote fills a row from a QuoteTable by index, and onClick reads the
 * tags on each cell to open that row's summary page or popup menu.
 */
package com.garnebex.djcoreview.widget.listview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.QuoteMenuController;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.util.ArrayList;

/**
 * 報價Title的View
 */
public class TQuoteTitleView extends RelativeLayout implements View.OnClickListener{

    protected static final int REFRESH_DURATION = 500;
    //Title切換時間
    protected static final long LOOP_DISPLAY_TIME = 5000;
    //切換動畫時間
    protected static final long LOOP_DISPLAY_FADEOUT = 1000;

    /**
     * Index 0 holds the spot ID and index 1 the future ID; null until setSymbols runs, and read by
     * hasAllSymbols and indexOfSymbol.
     */
    protected String[] mDisplaySymbolIDs = null;

    protected View[] mDisplaySymbols = null;

    //報價表單建構的要求顯示欄位
    protected static int[] mDisplayFieldId = new int[]{2, 48, 78, 79};

    /**
     * onClick calls this controller without a null check, so it must be set before any cell can be
     * tapped.
     */
    protected QuoteMenuController mQuotePopupMenuController;

    /**
     * Each entry's position equals the data-index tag stored on its cells; setSymbols clears this
     * list before rebuilding the rows.
     */
    protected ArrayList<TitleItem> mTQuoteTitleItems = new ArrayList<>();

    //紀錄前一次支援Loop的TitleMode
    protected TitleMode mLastSupportLoopTitleMode = TitleMode.LOOP;

    protected TitleMode mTitleMode = TitleMode.SPOT;

    /**
     * Created on the first startLoop, so it posts to the looper of the thread that first starts
     * the loop.
     */
    protected Handler mHandler;
    //資料欄位的資料表
    protected FieldTableLoader mEntryFieldConfig;
    //正在循環
    protected boolean mIsLoop;

    protected View mSpotView;
    protected View mFutureView;
    //動畫
    protected ObjectAnimator mObjectAnimatorY;
    //定時執行的動作
    protected LoopRunnable mLoopDisplayRunnable = new LoopRunnable();

    protected Context mContext;

    /**
     * LOOP shows both rows and rotates them; SPOT and FUTURE each show a single row.
     */
    public enum TitleMode {
        LOOP,
        SPOT,
        FUTURE
    }

    public TQuoteTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TQuoteTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setQuotePopupMenuController(QuoteMenuController quotePopupMenuController) {
        mQuotePopupMenuController = quotePopupMenuController;
    }

    /**
     * Rows are built for both IDs even when one is empty, so items 0 and 1 always exist
     * afterwards. With both IDs set, the mode last chosen while both were present is restored
     * (LOOP at first); with only a future ID, FUTURE; otherwise SPOT, even when the spot ID is
     * also empty.
     */
    public void setSymbols(String spotSymbolID, String futureSymbolID) {
        // Loaded once, before the rows are built, because createTitleRow reads each field's
        // alignment from this schema.
        if (mEntryFieldConfig == null) {
            mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        }

        mDisplaySymbolIDs = new String[]{spotSymbolID, futureSymbolID};
        // createTitleRow appends, so the list is cleared first; building spot before future makes
        // list positions 0 and 1 match the index tags.
        mTQuoteTitleItems.clear();
        mSpotView = createTitleRow(spotSymbolID, 0);
        mFutureView = createTitleRow(futureSymbolID, 1);

        mDisplaySymbols = new View[]{mSpotView, mFutureView};

        if (hasAllSymbols()) {
            mTitleMode = mLastSupportLoopTitleMode;
        } else if (!DjHelper.isNullOrEmpty(futureSymbolID)) {
            mTitleMode = TitleMode.FUTURE;
        } else {
            mTitleMode = TitleMode.SPOT;
        }

        setTitleMode(mTitleMode);
    }

    public String[] getDisPlaySymbolIDs() {
        return mDisplaySymbolIDs;
    }

    /**
     * Restarts only in LOOP mode; the mIsLoop guard in startLoop stops a second timer chain from
     * starting.
     */
    public void resumeLoop() {
        if (mTitleMode == TitleMode.LOOP) {
            startLoop();
        }
    }

    /**
     * Removing every callback also drops the self-rescheduled LoopRunnable; clearing the flag lets
     * startLoop post again later.
     */
    public void stopLoop() {
        mIsLoop = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public TitleMode getTitleMode() {
        return mTitleMode;
    }

    /**
     * Needs the rows built by setSymbols. Cancelling the animator fires onAnimationCancel, which
     * resets the moving row's y to 0, so it does not stay shifted off screen.
     */
    public void setTitleMode(TitleMode titleMode) {
        stopLoop();
        if (mObjectAnimatorY != null) {
            mObjectAnimatorY.cancel();
        }

        mTitleMode = titleMode;

        // The mode is remembered only while both symbols exist, so a later setSymbols with both
        // IDs restores the user's choice.
        if (hasAllSymbols()) {
            mLastSupportLoopTitleMode = mTitleMode;
        }

        removeAllViews();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The child added last is drawn on top, so the spot row covers the future row and is the
        // first to slide away in LOOP mode.
        addView(mFutureView, layoutParams);
        addView(mSpotView, layoutParams);

        switch (mTitleMode) {
            case LOOP:
                mSpotView.setVisibility(View.VISIBLE);
                mFutureView.setVisibility(View.VISIBLE);
                startLoop(); //皆顯示且循環
                break;
            case SPOT:
                mSpotView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden row measured, so the header keeps
                // its height.
                mFutureView.setVisibility(View.INVISIBLE);
                break;
            case FUTURE:
                mSpotView.setVisibility(View.INVISIBLE);
                mFutureView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 檢查是否有所有的商品代號
     * @return boolean
     */
    protected boolean hasAllSymbols() {
        // Before setSymbols there are no IDs, which counts as not having all symbols.
        if (mDisplaySymbolIDs == null) {
            return false;
        }
        for (int i = 0; i < mDisplaySymbolIDs.length; i++) {
            if (DjHelper.isNullOrEmpty(mDisplaySymbolIDs[i])) {
                return false;
            }
        }
        return true;
    }
    /**
     * 開始做顯示循環
     */
    protected void startLoop() {
        // Without this guard a second call would start a parallel chain, rotating twice per
        // interval.
        if (mIsLoop) {
            return;
        }

        mIsLoop = true;
        if (mHandler == null) mHandler = new Handler();
        // The first rotation comes 5000 ms after start; LoopRunnable then posts itself again every
        // 5000 ms, and each rotation animates for 1000 ms of that interval.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoopDisplayRunnable.run();
            }
        }, LOOP_DISPLAY_TIME);
    }

    /**
     * 是否傳入的商品代號，是現貨的
     * @param symbol     商品代號
     * @return boolean   現貨:T 期貨:F
     */
    public boolean isSpotSymbol(String symbol) {
        // An unknown or empty symbol gives -1, so it returns false, the same result as for the
        // future symbol.
        return indexOfSymbol(symbol) == 0;
    }

    /**
     * 傳入商品代號後，回傳Index
     * @param symbol 商品代號
     * @return Index
     */
    public int indexOfSymbol(String symbol) {
        // Matching ignores case and returns the first hit, so if both IDs are equal the result is
        // always 0.
        if (DjHelper.isNullOrEmpty(symbol) || mDisplaySymbolIDs == null) return -1;
        for (int i = 0; i < mDisplaySymbolIDs.length; i++) {
            if (symbol.equalsIgnoreCase(mDisplaySymbolIDs[i])) return i;
        }
        return -1;
    }

    /**
     * 綁定單筆報價資料
     * @param index      Index
     * @param quoteTable 單筆的報價資料
     */
    public void bindQuote(int index, QuoteTable quoteTable) {
        // Out-of-range indexes and null tables are ignored without error.
        if (index < 0 || index >= mTQuoteTitleItems.size() || quoteTable == null) return;

        TitleItem titleItem = mTQuoteTitleItems.get(index);
        if (titleItem == null) return;

        FieldTextView[] titleViews = titleItem.mFieldTextViews;
        if (titleViews == null) return;

        // Kept so onClick can pass the row's static info to the menu controller.
        titleItem.mSymbolInfo = quoteTable.getConfig();
        // Each row has one cell per entry in mDisplayFieldId, so cell i shows field
        // mDisplayFieldId[i] (cell 0 gets field 2, cell 1 field 48). A missing field leaves that
        // cell's previous content.
        for (int i = 0; i < titleViews.length; i++) {
            FieldTextView textView = titleViews[i];
            Field field = quoteTable.getField(mDisplayFieldId[i]);
            if (textView != null && field != null) textView.setField(field);
        }

        // Field 999 is kept as the row's status; the cast requires it to be a SymbolIdxDefField.
        Field field = quoteTable.getField(999);
        if (field != null) {
            //status
            titleItem.mSymbolIdxDefField=(SymbolIdxDefField)field;
        }
    }

    /**
     * 旋轉Title(第一個Title變成最後一個Title)
     */
    protected void rotateTitles() {
        // With fewer than two children there is nothing to rotate.
        if (getChildCount() > 1) {
            // The last child is the one drawn on top, which is the row currently shown.
            View view = getChildAt(getChildCount() - 1);
            view.setVisibility(View.VISIBLE);

            // The row moves from its current y to minus its own height, fully above the top edge;
            // a 60 px row ends at y = -60, uncovering the row below.
            mObjectAnimatorY = ObjectAnimator.ofFloat(view, "y", -view.getHeight());
            mObjectAnimatorY.setDuration(LOOP_DISPLAY_FADEOUT);

            // When the slide ends or is cancelled, this listener moves the row to child index 0,
            // under the other row.
            mObjectAnimatorY.addListener(new ViewRecycleListener(TQuoteTitleView.this, view));
            mObjectAnimatorY.start();
        }
    }

    /**
     * 建立Header
     * @param symbol          商品代號
     * @param TQuoteTitleItem 資料的Index
     * @return LinearLayout 容器
     */
    protected View createTitleRow(String symbol, int TQuoteTitleItem) {
        //Ｌinear Layout
        LinearLayout container = new LinearLayout(mContext);

        int padingL = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.quote_title_view_padding_left);
        int padingR = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.quote_title_view_padding_right);

        container.setPadding(padingL, 0, padingR, 0);

        container.setBackgroundColor(ViewUtils.getColor(mContext, ResourceIds.ColorIds.t_quote_listview_title_bg));

        // FieldTextView 的 Layout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        //產生每一個欄位的標題
        FieldTextView[] fieldTextViews = new FieldTextView[mDisplayFieldId.length];

        // Width 0 with weight 1 splits the container's width equally among the cells.
        for (int i = 0; i < mDisplayFieldId.length; i++) {
            //產生
            FieldTextView fieldTextView = new FieldTextView(mContext);

            fieldTextView.setOnClickListener(this);

            //給予資訊
            fieldTextView.setTag(ResourceIds.IdRes.id_quote_tag_fid, mDisplayFieldId[i]);
            // With the field-id tag, this row index lets onClick find the TitleItem and choose the
            // action.
            fieldTextView.setTag(ResourceIds.IdRes.id_quote_tag_data_index, TQuoteTitleItem);

            fieldTextView.setUIFont(2);
            //行數
            fieldTextView.setLineNum(2);
            //內容
            fieldTextView.setField(new TextField(QuoteFormatUtil.volumeText(mDisplayFieldId[i])));

            // Alignment code 2 maps to right, 0 to left and any other value to center; a field
            // without a definition keeps the view's default alignment.
            FieldDefinition fieldDefinition = mEntryFieldConfig.getField(mDisplayFieldId[i]);
            if (fieldDefinition != null) {
                Alignment.HorizontalAlignment align;
                int alignment = fieldDefinition.getAlign();
                if (alignment == 2) {
                    align = Alignment.HorizontalAlignment.RIGHT;
                } else if (alignment == 0) {
                    align = Alignment.HorizontalAlignment.LEFT;
                } else {
                    align = Alignment.HorizontalAlignment.CENTER;
                }
                fieldTextView.setHAlignment(align);
            }

            //放入view
            container.addView(fieldTextView, layoutParams);

            //放入另一個陣列
            fieldTextViews[i] = fieldTextView;
        }

        //將自己的FieldTextView 記錄下來
        TitleItem titleItem = new TitleItem();
        //要帶的info
        titleItem.mSymbolID = symbol;
        //要壓入的field
        titleItem.mFieldTextViews = fieldTextViews;

        // The TQuoteTitleItem argument must equal this list position, which holds because
        // setSymbols clears the list and then builds rows 0 and 1 in order.
        mTQuoteTitleItems.add(titleItem);

        return container;
    }

    @Override
    public void onClick(View v) {
        Object idxObject = v.getTag(ResourceIds.IdRes.id_quote_tag_data_index);
        Object fidObject = v.getTag(ResourceIds.IdRes.id_quote_tag_fid);

        // A cell without tags falls back to index -1 and field id 0.
        int index = -1;
        if (idxObject != null) {
            index = (int) idxObject;
        }
        int fid = 0;
        if (fidObject != null) {
            fid = (int) fidObject;
        }

        if (index >= mTQuoteTitleItems.size()) {
            return;
        }
        TitleItem titleItem = mTQuoteTitleItems.get(index);

        // Field id 2 (the first cell) or no id opens the popup menu anchored at the tapped cell;
        // the other cells (48, 78, 79) open the symbol summary page.
        if (fid != 0 && fid != 2) {
            mQuotePopupMenuController.openSymbolPage(SymbolModes.Mode.SymbolSummary,
                    titleItem.mSymbolID, titleItem.mSymbolInfo, null, "",
                    true, titleItem.mSymbolID, "", null);
        } else {
            mQuotePopupMenuController.showPopup(v,
                    null, "", titleItem.mSymbolID, titleItem.mSymbolInfo, "");
        }
    }

    /**
     * 負責收發資訊的物件
     */
    public class TitleItem {
        //商品代號
        public String mSymbolID;
        //報價的狀態
        public SymbolIdxDefField mSymbolIdxDefField;
        //靜態資訊
        public StockDetail mSymbolInfo;
        //上面四個欄位的Field
        public FieldTextView[] mFieldTextViews;
    }

    /**
     * End and cancel do the same thing: remove the row, reset y, and reinsert it at index 0, so it
     * sits beneath the other row and comes up again on a later rotation.
     */
    class ViewRecycleListener implements Animator.AnimatorListener {

        private ViewGroup mLayoutContainer;
        private View mTargetView;

        public ViewRecycleListener(ViewGroup container, View view) {
            mLayoutContainer = container;
            mTargetView = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //移除view
            mLayoutContainer.removeView(mTargetView);
            // The animator left the view at minus its height; without this reset the row would
            // stay off screen when it moves back to the bottom.
            mTargetView.setY(0);
            mLayoutContainer.addView(mTargetView, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mLayoutContainer.removeView(mTargetView);
            mTargetView.setY(0);
            mLayoutContainer.addView(mTargetView, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * 定時執行的動作
     */
    class LoopRunnable implements Runnable {

        /**
         * Each run rotates once and then reschedules itself; the chain ends only when stopLoop
         * removes the pending post.
         */
        @Override
        public void run() {
            rotateTitles();
            mHandler.postDelayed(this, LOOP_DISPLAY_TIME);
        }
    }
}
