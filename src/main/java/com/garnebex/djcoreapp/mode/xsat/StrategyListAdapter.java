/*
 * Renders strategy items in a RecyclerView, one row per item, showing a status spot and label, a
 * start or stop time, the name, the account display name and a stop button. The owner passes the
 * list in with setStrategies and must call notifyDataSetChanged itself, because setting the list
 * does not refresh the rows. Stopped mode and the stop click listener are read only when a row
 * holder is created, so both must be set before the list first lays out. On each bind the item's
 * state code becomes one StrategyStatus, and that value drives the colour, label, time and button
 * choices.
 */
package com.garnebex.djcoreapp.mode.xsat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.xsat.model.StoppedListResponse;

import java.util.Date;
import java.util.List;

public class StrategyListAdapter extends RecyclerView.Adapter<StrategyListAdapter.StrategyItemViewHolder> {

    /**
     * Held by reference, not copied; a null list counts as empty in getItemCount.
     */
    private List<StoppedListResponse.StoppedListResult.StoppedStrategyItem> mDataList;
    private final LayoutInflater mInflater;
    /**
     * Shared by every row; the fragment's listener finds the tapped item through the button tag
     * set in applyStopButton.
     */
    private View.OnClickListener mStopStrategyClickListener;

    /**
     * Read only in onCreateViewHolder, so changing it later affects only holders created
     * afterwards; recycled holders keep the value they were built with.
     */
    private boolean mIsStoppedMode = false;

    public StrategyListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setStoppedMode(boolean isStoppedMode){
        mIsStoppedMode = isStoppedMode;
    }

    public void setStrategies(List<StoppedListResponse.StoppedListResult.StoppedStrategyItem> dataList) {
        mDataList = dataList;
    }

    public void setStopStrategyClickListener(View.OnClickListener listener) {
        mStopStrategyClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public StrategyItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = mInflater.inflate(AppResources.LayoutRes.layout_xsat_list_item, viewGroup, false);
        return new StrategyItemViewHolder(itemView, mStopStrategyClickListener, mIsStoppedMode);
    }

    @Override
    public void onBindViewHolder(StrategyItemViewHolder viewHolder, int position) {
        // Reads by position from the current list, so the list must not shrink unless
        // notifyDataSetChanged follows, or the position can run past its end.
        viewHolder.bind(mDataList.get(position));
    }


    /**
     * Looks up one row's views once, at construction, and refills them on every bind; holders are
     * reused across items, so a value from an earlier item stays unless a bind overwrites it.
     */
    static class StrategyItemViewHolder extends RecyclerView.ViewHolder {

        private View mStatusSpotView;
        private TextView mStatusTextView;
        private TextView mTimeTextView;
        private TextView mStrategyNameTextView;
        private TextView mStrategyDispTextView;
        private TextView mStrategyStopTextView;
        private StoppedListResponse.StoppedListResult.StoppedStrategyItem mData;

        /**
         * These are colour resource ids, not colours; ContextCompat.getColor resolves them against
         * the row's context at bind time.
         */
        private static final int STATUS_TEXT_COLOR_START = AppResources.ColorRes.color_default_FF60B078;
        private static final int STATUS_TEXT_COLOR_ERROR = AppResources.ColorRes.color_default_FFEE4071;
        private static final int STATUS_TEXT_COLOR_STOP = AppResources.ColorRes.color_default_FFC0C6CD;

        public StrategyItemViewHolder(View itemView, View.OnClickListener listener, boolean isStopped) {
            super(itemView);
            bindViews(itemView, listener, isStopped);
        }

        private void bindViews(View itemView, View.OnClickListener listener, boolean isStopped) {
            mStatusSpotView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_statusSpotView);
            mStatusTextView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_statusTextView);
            mTimeTextView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_timeTextView);
            mStrategyNameTextView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_strategyNameTextView);
            mStrategyDispTextView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_strategyDispTextView);
            //同步已停止的策略狀態不顯示停止按鈕
            mStrategyStopTextView = itemView.findViewById(AppResources.IdRes.id_xsat_list_item_strategyStopTextView);
            // In stopped mode the button is taken out of the layout and gets no listener;
            // otherwise every tap goes to the one shared listener.
            if(isStopped) {
                mStrategyStopTextView.setVisibility(View.GONE);
            } else {
                mStrategyStopTextView .setOnClickListener(listener);
            }

        }

        public void bind(StoppedListResponse.StoppedListResult.StoppedStrategyItem data) {
            mData = data;
            // fromCode turns the raw state string into the enum, and every apply step below gets
            // this same value so their choices agree.
            StrategyStatus status = StrategyStatus.fromCode(data.getState());
            applyStatus(status);
            applyTime(data, status);
            applyStrategyInfo(data);
            applyStopButton(data, status);
        }

        private void applyStatus(StrategyStatus status) {
            int color;
            int textRes;
            int spotRes;
            // START_FAIL and ERROR share the error look, STARTING uses the grey text with the
            // preparing spot, and any status not listed falls to grey with the unknown label and
            // the stopped spot.
            switch (status) {
                case STARTING://準備中
                    color = STATUS_TEXT_COLOR_STOP;
                    textRes = AppResources.StringRes.string_xsat_starting;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_preparing;
                    break;
                case PROCESSING:
                    color = STATUS_TEXT_COLOR_START;
                    textRes = AppResources.StringRes.string_xsat_processing;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_processing;
                    break;
                case STOPPING:
                    color = STATUS_TEXT_COLOR_STOP;
                    textRes = AppResources.StringRes.string_xsat_stopping;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_stopping;
                    break;
                case STOPPED:
                    color = STATUS_TEXT_COLOR_STOP;
                    textRes = AppResources.StringRes.string_xsat_stopped;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_stopped;
                    break;
                case START_FAIL:
                case ERROR:
                    color = STATUS_TEXT_COLOR_ERROR;
                    textRes = AppResources.StringRes.string_xsat_error;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_error;
                    break;
                default:
                    color = STATUS_TEXT_COLOR_STOP;
                    textRes = AppResources.StringRes.string_xsat_unknow;
                    spotRes = AppResources.DrawableRes.drawable_xsat_status_spot_stopped;
                    break;
            }
            mStatusSpotView.setBackgroundResource(spotRes);
            mStatusTextView.setText(textRes);
            mStatusTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), color));
        }

        private void applyTime(StoppedListResponse.StoppedListResult.StoppedStrategyItem data, StrategyStatus status) {
            // Stays null for any status without a case below, which clears the time text.
            String timeStr = null;
            switch (status) {
                case STARTING://準備中
                case PROCESSING:
                case STOPPING:
                case START_FAIL:
                case ERROR:
                    // Every status that is not stopped shows when the strategy started; if parsing
                    // gives null, the label still appears with an empty string in its placeholder.
                    Date startDate = DateUtils.parseCompactDateTime(data.getStartTime());
                    String startDateStr = startDate != null ?
                            DateUtils.formatDateMinute(startDate) : "";
                    timeStr = itemView.getContext().getString(AppResources.StringRes.string_xsat_start_time_xxx, startDateStr);
                    break;
                case STOPPED:
                    // A stopped item shows its end time instead, with the same empty fallback when
                    // parsing gives null.
                    Date stopDate = DateUtils.parseCompactDateTime(data.getEndTime());
                    String stopDateStr = stopDate != null ?
                            DateUtils.formatDateMinute(stopDate) : "";
                    timeStr = itemView.getContext().getString(AppResources.StringRes.string_xsat_stop_time_xxx, stopDateStr);
                    break;
            }
            mTimeTextView.setText(timeStr);
        }

        private void applyStrategyInfo(StoppedListResponse.StoppedListResult.StoppedStrategyItem data) {
            mStrategyNameTextView.setText(data.getName());
            mStrategyDispTextView.setText(data.getAccDisplayName());
            // Compares the raw state string with the STOPPED code rather than using the parsed
            // status; a stopped item's name is grey and every other item's name is white.
            if(data.getState().equals(StrategyStatus.STOPPED.getStatus())){
                mStrategyNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppResources.ColorRes.color_default_FFA6A6A6));
            }else{
                mStrategyNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppResources.ColorRes.color_default_white));
            }
        }

        private void applyStopButton(StoppedListResponse.StoppedListResult.StoppedStrategyItem data, StrategyStatus status) {
            // The tag carries the item so the shared click listener can tell which row was tapped.
            mStrategyStopTextView.setTag(data);
            switch (status) {
                case STARTING://準備中
                case PROCESSING:
                case ERROR:
                case START_FAIL:
                    mStrategyStopTextView.setText(AppResources.StringRes.string_xsat_stop);
                    mStrategyStopTextView.setEnabled(true);
                    break;
                // A stopped item shows the stopped label on a disabled button.
                case STOPPED:
                    mStrategyStopTextView.setText(AppResources.StringRes.string_xsat_stopped);
                    mStrategyStopTextView.setEnabled(false);
                    break;
                // STOPPING keeps the stop label but disables the button, so no second stop can be
                // sent from this row while one is under way.
                case STOPPING:
                    mStrategyStopTextView.setText(AppResources.StringRes.string_xsat_stop);
                    mStrategyStopTextView.setEnabled(false);
                    break;
            }
        }
    }

}
