/*
 * Keeps a table-style message box of margin data for one stock. updateMarginInfo caches the latest
 * StockMarginInfo and pushes it into the box only while it is open. show opens the box at most
 * once at a time, filled from the cache, and registers this object as its dismiss listener.
 * onDismiss and reset clear the open flag. buildItems always turns the info into eight labelled
 * rows, using a dash where data is absent.
 */
package com.garnebex.djmodetrade2.view.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.widget.messagebox.TableMessageBox;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djmodetrade2.AppResIds;

import java.util.ArrayList;
import java.util.List;

public class StockMarginInfoDialog implements DialogInterface.OnDismissListener {

    /**
     * Placeholder value for every row while no info is cached, and for a side whose description is
     * missing.
     */
    private static final String INIT_DATA  = "-";

    private TableMessageBox mTableStyleMessageBoxHandler;
    private Context                        mContext;
    private StockMarginInfo mStockMarginInfo;
    /**
     * True from show until the box is dismissed or reset is called; it gates both repeated show
     * calls and live updates.
     */
    private boolean                        mIsShowDialog  = false;

    public StockMarginInfoDialog(Context context) {
        mContext = context;
        mTableStyleMessageBoxHandler = new TableMessageBox(true, true);
    }

    /**
     * Only clears fields. A box already on screen stays open, but updateMarginInfo no longer
     * pushes data into it until show runs again.
     */
    public void reset() {
        mStockMarginInfo = null;
        mIsShowDialog = false;
    }

    /**
     * The info is cached even when no box is open, so a later show starts with the newest data.
     */
    public void updateMarginInfo(StockMarginInfo stockMarginInfo) {
        mStockMarginInfo = stockMarginInfo;

        if(mIsShowDialog) {       //Dialog有在show的狀況才更新
            // Hides any progress indicator that show turned on while waiting for data.
            mTableStyleMessageBoxHandler.setProgressVisible(false);
            mTableStyleMessageBoxHandler.updateData(buildItems(stockMarginInfo));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShowDialog = false;
    }

    public void show(String msg) {
        // A second call while the box is open returns at once, so boxes never stack.
        if (mIsShowDialog) {
            return;
        }
        mIsShowDialog = true;

        Resources res = mContext.getResources();
        String title = res.getString(AppResIds.StringIds.string_stock_margin_info_msg_list_title_item);
        String value = res.getString(AppResIds.StringIds.string_stock_margin_info_msg_list_title_data);
        // Header row with the column titles, passed separately from the data rows.
        Pair2<String, String> titleItems = new Pair2<String, String>(title, value);
        // Built from the cache; with no info yet, every value is the dash placeholder.
        List<Pair2<String, String>> items = buildItems(mStockMarginInfo);
        String messageTitle = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_msg_title);
        // Passing this as the listener is what lets onDismiss clear the open flag.
        mTableStyleMessageBoxHandler.show(FullScreenHelper.getActivity(), messageTitle, titleItems, items, this);
        // The spinner shows only when msg is non-empty and no info is cached. For example,
        // show("x") with nothing cached gives eight dash rows plus the spinner, and the next
        // updateMarginInfo hides it and fills the rows.
        if(!DjHelper.isNullOrEmpty(msg) && mStockMarginInfo == null) {
            mTableStyleMessageBoxHandler.setProgressVisible(true);
        }
    }

    /**
     * Always returns exactly eight rows in a fixed order: long quota, long ratio, short quota,
     * short ratio, long quota state, short quota state, can-mark and can-always-short.
     */
    private List<Pair2<String, String>> buildItems(StockMarginInfo stockMarginInfo) {
        List<Pair2<String, String>> items = new ArrayList<Pair2<String, String>>();

        String title1 = mContext.getResources().getString(AppResIds.StringIds.string_item_long_quota_qty_title);
        String title2 = mContext.getResources().getString(AppResIds.StringIds.string_item_long_ratio_title);
        String title3 = mContext.getResources().getString(AppResIds.StringIds.string_item_short_quota_title);
        String title4 = mContext.getResources().getString(AppResIds.StringIds.string_item_short_ratio_title);
        String title5 = mContext.getResources().getString(AppResIds.StringIds.string_item_long_quota_state_title);
        String title6 = mContext.getResources().getString(AppResIds.StringIds.string_item_short_quota_state_title);
        String title7 = mContext.getResources().getString(AppResIds.StringIds.string_item_can_mark_title);
        String title8 = mContext.getResources().getString(AppResIds.StringIds.string_item_can_always_short_title);
        String canMarkStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_can_mark);
        String noMarkStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_no_mark);
        String canShortStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_can_short);
        String noShortStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_no_short);

        if(stockMarginInfo != null) {
            // Long-side rows are filled only when marge1Desc is set, and short-side rows only when
            // marge2Desc is set; otherwise each of those rows shows the dash.
            boolean hasLong = stockMarginInfo.marge1Desc != null; //融資
            boolean hasShort = stockMarginInfo.marge2Desc != null; //融券
            items.add(new Pair2<String, String>(title1, getLongQuotaText(hasLong, stockMarginInfo)));
            items.add(new Pair2<String, String>(title2, getLongRatioText(hasLong, stockMarginInfo)));
            items.add(new Pair2<String, String>(title3, getShortQuotaText(hasShort, stockMarginInfo)));
            items.add(new Pair2<String, String>(title4, getShortRatioText(hasShort, stockMarginInfo)));
            items.add(new Pair2<String, String>(title5, getLongQuotaState(hasLong, stockMarginInfo)));
            items.add(new Pair2<String, String>(title6, getShortQuotaState(hasShort, stockMarginInfo)));
            // The last two rows come from plain booleans, so they are filled whenever info exists,
            // whatever the descriptions hold.
            items.add(new Pair2<String, String>(title7, stockMarginInfo.canMark ? canMarkStr : noMarkStr));
            items.add(new Pair2<String, String>(title8, stockMarginInfo.canAlwaysShort ? canShortStr : noShortStr));
        } else {
            items.add(new Pair2<String, String>(title1, INIT_DATA));
            items.add(new Pair2<String, String>(title2, INIT_DATA));
            items.add(new Pair2<String, String>(title3, INIT_DATA));
            items.add(new Pair2<String, String>(title4, INIT_DATA));
            items.add(new Pair2<String, String>(title5, INIT_DATA));
            items.add(new Pair2<String, String>(title6, INIT_DATA));
            items.add(new Pair2<String, String>(title7, INIT_DATA));
            items.add(new Pair2<String, String>(title8, INIT_DATA));
        }

        return items;
    }

    private String getLongQuotaText(boolean hasLong, StockMarginInfo stockMarginInfo) {
        if(hasLong && stockMarginInfo != null) {
            return String.valueOf(stockMarginInfo.longQuota);
        } else {
            return INIT_DATA;
        }
    }

    private String getLongRatioText(boolean hasLong, StockMarginInfo stockMarginInfo) {
        if(hasLong && stockMarginInfo != null) {
            return String.valueOf(stockMarginInfo.longRatio);
        } else {
            return INIT_DATA;
        }
    }

    private String getLongQuotaState(boolean hasLong, StockMarginInfo stockMarginInfo) {
        if(hasLong && stockMarginInfo != null) {
            String normalStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_normal);
            String noLongStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_no_long_quota);

            // A quota of zero or below gives the no-quota text, and anything above gives the
            // normal text; for example, 0 gives noLongStr and 1500 gives normalStr.
            return (stockMarginInfo.longQuota <= 0) ? noLongStr : normalStr;
        } else {
            return INIT_DATA;
        }
    }

    private String getShortQuotaText(boolean hasShort, StockMarginInfo stockMarginInfo) {
        if(hasShort && stockMarginInfo != null) {
            return String.valueOf(stockMarginInfo.shortQuota);
        } else {
            return INIT_DATA;
        }
    }

    private String getShortRatioText(boolean hasShort, StockMarginInfo stockMarginInfo) {
        if(hasShort && stockMarginInfo != null) {
            return String.valueOf(stockMarginInfo.shortRatio);
        } else {
            return INIT_DATA;
        }
    }

    private String getShortQuotaState(boolean hasShort, StockMarginInfo stockMarginInfo) {
        if(hasShort && stockMarginInfo != null) {
            String normalStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_normal);
            String noLongStr = mContext.getResources().getString(AppResIds.StringIds.string_stock_margin_info_no_short_quota);

            // Same rule for the short side, with the no-short-quota string; a short quota of -1
            // shows the no-quota text.
            return (stockMarginInfo.shortQuota <= 0) ? noLongStr : normalStr;
        } else {
            return INIT_DATA;
        }
    }

}
