/*
 * Widens the active row range of a paged quote list as the user scrolls toward its end, and asks
 * the callback to apply the new range in ACTIVE mode. Between calls it remembers the first visible
 * index and the visible count. It checks the range only when the first visible index has changed.
 */
package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Continuous ScrollView 內部查詢類--查詢用
 */
public class ScrollPageLoader {
    private static final Logger logger = LoggerFactory.getLogger(ScrollPageLoader.class);
    /**
     * 額外顯示頁數
     */
    public static final int EXTRA_ACTIVE_PAGE = 1;
    /**
     * Number of rows the active end moves forward per extension, less EXTRA_ACTIVE_PAGE.
     */
    public static final int READ_MORE_COUNT = 200;

    protected RowCountProvider mValueProvider;
    protected int mLastVisibleFirstIndex;
    protected int mFirstVisibleItem;//目前 firstVisibleItem
    protected int mVisibleItemCount;//目前 visibleItemCount

    public ScrollPageLoader(RowCountProvider item) {
        mValueProvider = item;
    }

    public void onScroll(int initRow, int firstVisibleItem, int visibleItemCount, PagedRowSource rows, QuoteViewCallback callback) {
        if (mValueProvider == null)
            return;

        // The first call with a non-zero visible count only records the position. No range check
        // happens until a later scroll moves the first visible item.
        if (mVisibleItemCount == 0 && visibleItemCount != 0) {//尚未有初值
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            return;
        } else if (mFirstVisibleItem != firstVisibleItem) {
            //重設新的閱讀範圍
            mValueProvider.getCount();
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            logger.info("onScroll => totalCount:{}, current active:{} ~ {}, firstVisibleItem:{}, lastVisibleItem:{}, activeEnd:{} - lastVisible:{} = {}, initRow:{}", rows.getCount(), rows.mActiveStart, rows.mActiveEnd, firstVisibleItem, lastVisibleItem, rows.mActiveEnd, lastVisibleItem, (rows.mActiveEnd - lastVisibleItem), initRow);

            // Extends when the rows left after the last visible one are at most initRow and the
            // end is not already the last row. Example: count 1000, end 199, first 150, 40
            // visible, initRow 20 gives 199-190=9 ≤ 20, so the end becomes min(999, 199+200-1) =
            // 398.
            if (rows.mActiveEnd - lastVisibleItem <= initRow && rows.mActiveEnd != rows.getCount() - 1) {
                rows.mActiveEnd = Math.min(rows.getCount() - 1, rows.mActiveEnd + READ_MORE_COUNT - EXTRA_ACTIVE_PAGE);

                callback.updateRange(new ModeRange(rows.mActiveStart, rows.mActiveEnd, ModelConfig.RefMode.ACTIVE), null);
            }

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }
    }

    public void onScrollChanged(int l, int t, PagedRowSource rows, QuoteViewCallback callback) {
    }

    public interface RowCountProvider {
        int getCount();
    }
}
