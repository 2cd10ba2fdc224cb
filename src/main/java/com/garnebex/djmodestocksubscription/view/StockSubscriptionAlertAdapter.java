/*
 * Lists one row per subscribed stock symbol, and each row shows one child line for each alert
 * condition on that symbol, with a bin icon to delete it. Call setDataEntry first, then
 * loadSubscriptions, which builds the sorted symbol list and the symbol-to-condition map that
 * getView and the row holders read. getView binds a SymbolItemHolder, which builds a fresh
 * ConditionRowHolder that inflates the condition lines. A bin click queues the pair in mDeleteList
 * and posts a UI update that removes the line, and the symbol once its last line is gone.
 * Deletions reach the presenter only through commitDeletes.
 */
package com.garnebex.djmodestocksubscription.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.dalnoro.R;
import com.garnebex.djmodestocksubscription.model.StockSubscriptionInfo;
import com.garnebex.djmodestocksubscription.model.SubscriptionPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockSubscriptionAlertAdapter extends BaseAdapter {

    private final static Logger logger = LoggerFactory.getLogger(StockSubscriptionAlertAdapter.class);

    private final static int TAG_VIEW_NEW_LISTING = R.id.id_stock_subscription_alert_new_listing_switch;
    private final static int TAG_VIEW_NEW_LISTING_DES = R.id.id_stock_subscription_alert_new_listing_switch_descTextView;
    /**
     * Key under which each row view stores its SymbolItemHolder, so a recycled view can be rebound
     * without looking its child views up again.
     */
    private static final int TAG_VIEW_WRAPPER = R.id.id_stock_subscription_alert_viewwrapper;
    /**
     * Key under which a row's condition dock stores its symbol id; the delete runnable reads it
     * back when it runs.
     */
    private static final int TAG_VIEW_SYMBOL_ID = R.id.id_stock_subscription_alert_symbol;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_COUNT = 2;

    // data model
    private List<String> mDataList;
    /**
     * Deletions queued by bin clicks, in click order. commitDeletes applies them and only
     * clearDeleteList empties the list.
     */
    private List<Pair2<StockSubscriptionInfo, AlertCondition>> mDeleteList = new ArrayList<>();
    private Context mContext;
    private SubscriptionPresenter mDataEntry;
    /**
     * Symbol id to the sorted set of its condition ids. Delete clicks remove entries from these
     * sets, so a later rebind does not bring removed lines back.
     */
    private Map<String, Set<String>> mSubscribeMap;

    private StockSubscriptionAlertAdapterListener mStockSubscriptionAlertAdapterListener = null;

    /**
     * Created in loadSubscriptions and cleared in release; delete clicks post their view updates
     * through it.
     */
    private MessageHandler mUiThreadHandler;

    public StockSubscriptionAlertAdapter(Context context) {

        mContext = context;
    }

    public void setDataEntry(SubscriptionPresenter dataEntry) {
        mDataEntry = dataEntry;
    }

    public void setAdapterListener(StockSubscriptionAlertAdapterListener listener) {
        mStockSubscriptionAlertAdapterListener = listener;
    }

    /**
     * Keeps each matched symbol id that the presenter still holds and that is not empty, drops
     * duplicates, and sorts the result. For example, matches "B", "A", "B" give ["A", "B"]. If no
     * presenter is set, the list stays empty and buildSubscribeMap leaves the map as it was.
     */
    public void loadSubscriptions() {

        mUiThreadHandler = new MessageHandler();
        mDataList = new ArrayList<>();
        if (mDataEntry != null) {

            for (Cond aMatched : mDataEntry.getMatchingSubscriptions()) {

                if (mDataEntry.hasStock(aMatched.SymID) && !DjHelper.isNullOrEmpty(aMatched.SymID)) {
                    if (!mDataList.contains(aMatched.SymID)) {
                        mDataList.add(aMatched.SymID);
                    }
                }
            }

            // Natural String order, so "ABC" sorts before "abc" because the ordering is
            // case-sensitive.
            Collections.sort(mDataList, new Comparator() {

                @Override
                public int compare(Object a, Object b) {

                    return compareSymbols((String) a, (String) b);
                }

                public int compareSymbols(String s1, String s2) {

                    return s1.compareTo(s2);
                }
            });
        }
        buildSubscribeMap();
    }

    /**
     * Drops pending handler work; loadSubscriptions creates a new handler.
     */
    public void release() throws Exception {

        if (mUiThreadHandler != null) {

            mUiThreadHandler.clearHandler();
            mUiThreadHandler = null;
        }
    }

    /**
     * For each listed symbol, collects the CondID of every subscription into a TreeSet, so
     * duplicate ids collapse and lines come out in sorted order. A symbol whose subscription list
     * is null maps to an empty set.
     */
    private void buildSubscribeMap() {

        if (mDataEntry != null) {

            mSubscribeMap = new HashMap<>();
            for (String aSymbolId : mDataList) {

                // mDataList holds no duplicates and the map is new, so this lookup finds nothing
                // and each symbol gets a new set.
                Set<String> set = mSubscribeMap.get(aSymbolId);
                if (set == null) {

                    set = new TreeSet<>();
                }

                List<Cond> acList = mDataEntry.getSubscriptionsForSymbol(aSymbolId);
                if (acList != null) {

                    for (Cond aCond : acList) {

                        set.add(aCond.CondID);
                    }
                }
                mSubscribeMap.put(aSymbolId, set);
            }
        }
    }

    @Override
    public int getCount() {

        // Zero until loadSubscriptions has run.
        if (mDataList != null) {

            return mDataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the symbol id; callers must read mDataList themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * BaseAdapter returns 0 here and 1 from getViewTypeCount, so every position takes the
     * TYPE_HEADER/default branches in getView.
     */
    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        SymbolItemHolder viewHolder;
        // A new view is inflated and its holder is stored under TAG_VIEW_WRAPPER; a recycled view
        // gives back the holder it stored earlier.
        if (convertView == null) {
            switch (viewType) {
                case TYPE_HEADER:
                default:
                    // INFLATE
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_stock_subscription_alert_item_content, parent, false);

                    viewHolder = new SymbolItemHolder(convertView);
                    convertView.setTag(TAG_VIEW_WRAPPER, viewHolder);

                    break;

            }
        } else {

            switch (viewType) {
                case TYPE_HEADER:
                default:
                    viewHolder = (SymbolItemHolder) convertView.getTag(TAG_VIEW_WRAPPER);
                    break;
            }
        }

        // Skips binding if a recycled view carries no holder under the tag.
        if (viewHolder != null) {

            switch (viewType) {
                case TYPE_HEADER:
                default:
                    // Binding rebuilds every condition line, so the row always reflects the
                    // current mSubscribeMap.
                    viewHolder.bind(mDataList.get(position));
                    break;
            }
        }

        return convertView;
    }

    /**
     * Unsubscribes each queued pair in click order. The queue is kept, so calling this twice
     * repeats the calls unless clearDeleteList runs in between.
     */
    public void commitDeletes() {

        for (int i = 0 ; i < mDeleteList.size() ; i++) {

            mDataEntry.unsubscribeCondition(mDeleteList.get(i).first, mDeleteList.get(i).second);
        }
    }

    public void clearDeleteList() {

        mDeleteList.clear();
    }

    /**
     * Builds the condition lines of one symbol row: rootDock carries the symbol id tag, and
     * viewHolder is the LinearLayout that receives the lines.
     */
    private class ConditionRowHolder {

        private ViewGroup mRootDock;
        private LinearLayout mViewHolder;

        public ConditionRowHolder(ViewGroup rootDock, View viewHolder) {


            mRootDock = rootDock;
            mViewHolder = (LinearLayout)viewHolder;
        }

        /**
         * Inflates one line for each condition id in the symbol's set. A line is added even when
         * the info lookup fails or throws; it then keeps its inflated text and has no delete
         * handler.
         */
        public void bindConditions(String symbolId) {

            TextView condNameText;
            TextView condValueText;
            ImageView deleteImageView;

            if (mDataEntry == null)
                return;

            Set<String> set = mSubscribeMap.get(symbolId);
            for (String aCondID : set) {

                FrameLayout childRow = (FrameLayout) LayoutInflater.from(mContext).inflate(
                        R.layout.layout_stock_subscription_alert_item_content_row, mViewHolder, false);
                condNameText = (TextView) childRow.findViewById(R.id.id_stock_subscription_alert_content_child_cond_name);
                condValueText = (TextView) childRow.findViewById(R.id.id_stock_subscription_alert_content_child_cond_value);
                deleteImageView = (ImageView) childRow.findViewById(R.id.id_stock_subscription_alert_content_child_cond_bin);

                // look up the subscription info of this symbol
                StockSubscriptionInfo info = mDataEntry.findItem(symbolId);
                if (info != null) {

                    try {

                        // Looks up the condition by id, then reads its display value from the
                        // info's condition map under the same CondID. A missing entry fails here
                        // and is logged below.
                        AlertCondition ac = mDataEntry.getCondition(aCondID);
                        Pair2<String, String> pair = info.getConditionInfo().get(ac.CondID);

                        condNameText.setText(ac.CondName);
                        condValueText.setText(pair.second);
                        // The listener is told first, then the deletion is queued, and the view
                        // change is posted to run after this click returns.
                        deleteImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (mStockSubscriptionAlertAdapterListener != null) {

                                    mStockSubscriptionAlertAdapterListener.onAlertDeleted();
                                }

                                mDeleteList.add(new Pair2<>(info, ac));

                                mUiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Reads the symbol id from the dock tag when the runnable
                                        // runs, not from the value captured at bind time. A
                                        // missing tag turns into an "" lookup.
                                        String symbolId = (String) mRootDock.getTag(TAG_VIEW_SYMBOL_ID);
                                        if (symbolId == null) {

                                            symbolId = "";
                                        }
                                        // Removes only the first matching condition id from the
                                        // set.
                                        Set<String> subSet = mSubscribeMap.get(symbolId);
                                        Iterator iter = subSet.iterator();
                                        while (iter.hasNext()) {

                                            String aCondId = (String) iter.next();
                                            if (aCondId.equals(ac.CondID)) {

                                                iter.remove();
                                                break;
                                            }
                                        }

                                        mViewHolder.removeView(childRow);
                                        // When the symbol's last line is gone, the symbol leaves
                                        // mDataList and notifyDataSetChanged rebuilds the list.
                                        // The ids are unique, so at most one entry is removed.
                                        if (mViewHolder.getChildCount() == 0) {

                                            Iterator iter2 = mDataList.iterator();
                                            while (iter2.hasNext()) {

                                                String id = (String) iter2.next();
                                                if (id.equals(mRootDock.getTag(TAG_VIEW_SYMBOL_ID))) {

                                                    iter2.remove();
                                                    StockSubscriptionAlertAdapter.this.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {

                        logger.error(e.getMessage());
                    }
                }

                float densityImageHeight = DensityUtils.scaleByDensity(44.0f, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = (int) DensityUtils.scaleByDensity(0.0f, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
                // Each line spans the dock width and wraps its height.
                ViewUtils.addView(mViewHolder, childRow, params);
            }
        }
    }

    /**
     * Caches the symbol label, the dock that carries the symbol tag, and the container of the
     * condition lines for one row view.
     */
    private class SymbolItemHolder {

        private TextView mSymbolView;
        private ViewGroup mChildRootDock;
        private ViewGroup mChildViewHolder;

        public SymbolItemHolder(View view) {

            mSymbolView = (TextView) view.findViewById(R.id.id_stock_subscription_alert_item_symbol);
            mChildRootDock = (ViewGroup) view.findViewById(R.id.id_stock_subscription_alert_content_root_dock);
            mChildViewHolder = (ViewGroup) view.findViewById(R.id.id_stock_subscription_alert_item_list_dock);
        }

        public void bind(String symbolId) {

            mSymbolView.setText(mDataEntry.getDisplayName(symbolId));
            mChildRootDock.setTag(TAG_VIEW_SYMBOL_ID, symbolId);
            // Old lines are removed first because the view may be recycled from another symbol.
            mChildViewHolder.removeAllViews();
            ConditionRowHolder holder = new ConditionRowHolder(mChildRootDock, mChildViewHolder);
            holder.bindConditions(symbolId);
        }
    }

    /**
     * onAlertDeleted fires on each bin click, before the deletion is queued.
     */
    public interface StockSubscriptionAlertAdapterListener {

        void onAlertDeleted();
    }
}
