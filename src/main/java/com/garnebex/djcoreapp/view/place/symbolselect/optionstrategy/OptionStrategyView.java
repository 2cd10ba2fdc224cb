/*
 * Shows the option strategies as tabs, one per group, and each tab's page is a two-column grid of
 * strategy items. init must run right after construction: it inflates the layout, wires the back
 * button, tab bar and pager, shows loading, registers a connection-status callback and requests
 * the strategy XML. On a valid reply, updatePage runs on the main thread and builds one tab and
 * one RecyclerView per group. It opens the tab whose group matches the selected strategy. Clicking
 * an item records the selection, redraws every page and reports it to the listener. The connection
 * callback asks again on each connected status while the data is still invalid.
 */
package com.garnebex.djcoreapp.view.place.symbolselect.optionstrategy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.widget.optionstrategy.OptionStrategyItemView;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyInfo;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy.ElemGroup;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy.ElemStrategy;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class OptionStrategyView extends LinearLayout implements BackPressListener {

    public static final Logger logger = LoggerFactory.getLogger(OptionStrategyView.class);

    /**
     * Kept from the constructor and used to inflate the layout and build tabs, grids and item
     * views.
     */
    protected Context mContext;

    private ModeWindowListener mModeWindowNotify;

    /**
     * Created once with the instance, so the same object is passed to each add and remove call.
     */
    private SpotConnectionManager.StatusChangeListener mDSConnectionStatusCallback = createDSConnectionStatusCallback();

    private LinearLayout mTabBar;

    private ViewPager mViewPager;
    private StrategyPagerAdapter mPagerAdapter = new StrategyPagerAdapter();
    /**
     * Index i here is page i of the pager, child i of mTabBar and group i of the data. The pager
     * adapter and each item adapter both read this list.
     */
    private List<RecyclerView> mPagerViewList = new ArrayList<>();

    private DJOptionStrategyInfo mDJOptionStrategyInfo;
    /**
     * Read by updatePage to pick the opening tab by group ID, and by onBindViewHolder to mark the
     * selected item by ID.
     */
    private Strategy mSelectedStrategyType;

    private StatusViewHelper mCommonStatusViewController;

    private OptionStrategyListener mEventListener;

    public OptionStrategyView(Context context) {
        this(context, null);
    }

    public OptionStrategyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionStrategyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Always returns true. Without a host it only logs and never calls onBack. With a host it
     * sends the NAV_BACK command first and then calls the listener's onBack.
     */
    @Override
    public boolean onBackPressed() {
        if (mModeWindowNotify == null) {
            logger.error("createBackButtonClickListener：請在調用init()時提供ModeHost");
            return true;
        } else {
            mModeWindowNotify.onModeWindowNotify(this, ModeAction.CommandID,
                    null, CommandId.NAV_BACK);
        }

        if (mEventListener != null) {
            mEventListener.onBack();
        }
        return true;
    }

    /**
     * Must be called at the first of all the operations, other than the call of {@link OptionStrategyView}'s
     * constructors to initial this class instance.
     *
     * @param modeHost mode's handle
     */
    public void init(ModeWindowListener modeHost) {
        mModeWindowNotify = modeHost;

        setOrientation(VERTICAL);
        // Inflated into this view, so every findViewById below searches the new layout and fails
        // with a NullPointerException if init was skipped.
        inflate(mContext, getLayoutResource(), this);

        findViewById(AppResources.IdRes.id_option_strategy_view_title_back_button)
                .setOnClickListener(createBackButtonClickListener());
        mTabBar = findViewById(AppResources.IdRes.id_option_strategy_view_tab_bar);
        mViewPager = findViewById(AppResources.IdRes.id_option_strategy_view_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(createPageChangeListener());

        mCommonStatusViewController = new StatusViewHelper(this);
        // Loading stays on screen until updatePage hides it, or until a null parse result shows
        // the error text.
        mCommonStatusViewController.showLoading();

        TradeServiceHost.addStatusCallback(mDSConnectionStatusCallback);

        requestOptionStrategyInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only while the data is still missing. Once the data is valid there is
        // nothing left to request.
        if (!isStrategyInfoValid()) {
            TradeServiceHost.addStatusCallback(mDSConnectionStatusCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach, so a detached view stops requesting.
        TradeServiceHost.removeStatusCallback(mDSConnectionStatusCallback);
        super.onDetachedFromWindow();
    }

    /**
     * 可覆寫以更換 inflate 的 layout
     * @return layout Resource
     */
    protected int getLayoutResource() {
        return AppResources.LayoutRes.layout_option_strategy_view;
    }

    /**
     * Tab 選取或未選取時的 UI 顯示背景
     * @return drawable selector res
     */
    protected int getTabBackgroundResource() {
        return AppResources.DrawableRes.selector_option_strategy_view_tab_bg;
    }

    public void setSelectedStrategyType(Strategy selectedStrategy) {
        mSelectedStrategyType = selectedStrategy;
    }

    public void setEventListener(OptionStrategyListener listener) {
        mEventListener = listener;
    }

    /**
     * Only a parse result of null shows an error. Parse exceptions and service errors are only
     * logged, and a later connected status can start a new request while the data stays invalid.
     */
    private void requestOptionStrategyInfo() {
        WebServiceHelper
                .getSvcModel(false)
                .getOptionStrategyInfo(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            mDJOptionStrategyInfo = DjHelper.readByFormat(ContentType.XML.getName(),
                                    DJOptionStrategyInfo.class, response.getStream());
                            if (mDJOptionStrategyInfo != null) {
                                MainThread.post(() -> updatePage());   // the pages are views: built on the main thread, not the web reply's
                            } else {
                                MainThread.post(() -> mCommonStatusViewController.showError(
                                        ThemeManager.getInstance().getUIText(AppResources.StringRes.string_option_strategy_view_error)));
                                logger.error("requestOptionStrategyInfo：OptionStrategyInfo為Null");
                            }
                        } catch (Exception ex) {
                            logger.error("requestOptionStrategyInfo：ErrorMessage：{}", ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(ServiceException se) {
                        logger.error("requestOptionStrategyInfo：ErrorMessage：{} ErrorStatusCode：{}",
                                se.getMessage(), se.getStatusCode());
                    }
                });
    }

    private void updatePage() {
        // The loop, the tab selection and child 0 below all rely on the group list being
        // non-empty, and this check makes sure of that.
        if (!isStrategyInfoValid()) {
            logger.error("updatePage：OptionStrategyInfo 部份必要資訊為空");
            return;
        }

        // The data is now valid, so reconnects no longer need to trigger a request.
        TradeServiceHost.removeStatusCallback(mDSConnectionStatusCallback);

        mCommonStatusViewController.hideAll();
        // Tabs and pages are cleared so that a repeated call rebuilds them and does not append
        // duplicates.
        mTabBar.removeAllViews();
        mPagerViewList.clear();

        int defaultSelectedItemIndex = 0;
        Object tag;

        for (int groupIndex = 0; groupIndex < mDJOptionStrategyInfo.mData.mGroupList.size(); groupIndex++) {
            ElemGroup group = mDJOptionStrategyInfo.mData.mGroupList.get(groupIndex);

            // Width 0 with weight 1 gives every tab an equal share of the bar; three groups get a
            // third each.
            LinearLayout.LayoutParams tabBtnLayoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);

            ShadowTextView tabBtn = new ShadowTextView(mContext);
            tabBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_text_16sp));
            tabBtn.setTextColor(ContextCompat.getColorStateList(mContext,
                    AppResources.ColorRes.selector_option_strategy_view_tab_text));
            tabBtn.setBackgroundResource(getTabBackgroundResource());
            tabBtn.setLayoutParams(tabBtnLayoutParams);
            tabBtn.setText(group.mShortName);
            tabBtn.setGravity(Gravity.CENTER);
            tabBtn.setOnClickListener(createTabClickListener());
            // The group ID is stored on the tab so the selected strategy's group can be matched
            // below.
            tabBtn.setTag(group.mID);
            mTabBar.addView(tabBtn);

            RecyclerView pagerView = new RecyclerView(mContext);
            pagerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            // Each page gets its own adapter. The adapter finds its group later by locating this
            // RecyclerView in mPagerViewList.
            pagerView.setAdapter(new StrategyItemAdapter());
            mPagerViewList.add(pagerView);
        }
        mPagerAdapter.notifyDataSetChanged();

        // Example: tab tags "A", "B", "C" and a selected group "B" give index 1. With no match the
        // index stays 0, and if two tabs match, the later one wins.
        if (mSelectedStrategyType != null &&
                !DjHelper.isNullOrEmpty(mSelectedStrategyType.getGroupID())) {

            for (int i = 0; i < mTabBar.getChildCount(); i++) {
                tag = mTabBar.getChildAt(i).getTag();
                if ((tag instanceof String) &&
                        mSelectedStrategyType.getGroupID().equals(tag)) {
                    defaultSelectedItemIndex = i;
                }
            }
        }
        // The tab is selected here directly because ViewPager fires onPageSelected only when the
        // current item changes, which it may not do for index 0.
        mTabBar.getChildAt(defaultSelectedItemIndex).setSelected(true);
        mViewPager.setCurrentItem(defaultSelectedItemIndex, false);

        // Rebinds every grid so the selected item is drawn with its state.
        notifyPagersDataChanged();
    }

    private boolean isStrategyInfoValid() {
        // The data is valid only when the whole chain down to a non-empty group list exists. An
        // empty group list counts as missing, so it keeps the status callback asking.
        return mDJOptionStrategyInfo != null &&
                mDJOptionStrategyInfo.mData != null &&
                mDJOptionStrategyInfo.mData.mGroupList != null &&
                mDJOptionStrategyInfo.mData.mGroupList.size() != 0;
    }

    /**
     * Redraws all pages, because an item's selected state depends on a value shared by every page.
     */
    private void notifyPagersDataChanged() {
        RecyclerView.Adapter adapter;

        for (RecyclerView pagerView : mPagerViewList) {
            adapter = pagerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private View.OnClickListener createBackButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
    }

    private View.OnClickListener createTabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab that is already selected ignores the click.
                if (view.isSelected()) {
                    return;
                }

                for (int i = 0; i < mTabBar.getChildCount(); i++) {
                    // Tabs are matched by identity to their index. The pager change then reaches
                    // onPageSelected, which moves the tab highlight.
                    if (view == mTabBar.getChildAt(i)) {
                        mViewPager.setCurrentItem(i);
                    }
                }
                notifyPagersDataChanged();
            }
        };
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaves exactly one tab selected, the one at the new page position.
                for (int i = 0; i < mTabBar.getChildCount(); i++) {
                    mTabBar.getChildAt(i).setSelected(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * 可覆寫以提供不同的 {@link OptionStrategyItemView}
     * @return {@link OptionStrategyItemView}
     */
    protected OptionStrategyItemView createItemView() {
        // Called once for each view holder the grids create, and subclasses can return their own
        // item view.
        return new OptionStrategyItemView(mContext);
    }

    /**
     * Monitor DS connection status to request the strategy info again when it is still missing.
     *
     * @return ConnectionStatusChangeListener
     */
    private SpotConnectionManager.StatusChangeListener createDSConnectionStatusCallback() {
        return new SpotConnectionManager.StatusChangeListener() {
            @Override
            public void onStatusChange(Object sender, String connectionName,
                                       SpotConnectionManager.SpotStatus newStatus, ConnectionInfo connectionInfo) {
                // Statuses that are not a connected state are ignored, and a request is made only
                // when the data is still invalid.
                if (!SpotConnectionManager.SpotStatus.isConnectedState(newStatus)) {
                    return;
                }

                if (isStrategyInfoValid()) {
                    return;
                }

                requestOptionStrategyInfo();
            }
        };
    }

    /**
     * Pages are built beforehand and kept in mPagerViewList. instantiateItem adds that same view
     * and uses it as the key, so isViewFromObject compares by identity. destroyItem only detaches
     * the view, which stays in the list for reuse.
     */
    private class StrategyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPagerViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mPagerViewList.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPagerViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * An adapter does not store its group. It gets the group from findGroupIndex on each call, so
     * it must already be attached to a RecyclerView in mPagerViewList.
     */
    private class StrategyItemAdapter extends RecyclerView.Adapter {
        @Override
        public StrategyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StrategyItemViewHolder(createItemView());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StrategyItemViewHolder castedHolder = (StrategyItemViewHolder) holder;
            // position indexes the group's mElemStrategyList directly.
            int groupIndex = findGroupIndex();

            // Binding is skipped while the data is missing or the adapter is not found in
            // mPagerViewList.
            if (!isStrategyInfoValid() || groupIndex == Omits.OmitInt) {
                logger.info("onBindViewHolder：資料尚未完整取得");
                return;
            }

            ElemStrategy strategy = mDJOptionStrategyInfo.mData.mGroupList.get(groupIndex).mElemStrategyList.get(position);
            Strategy adapterStrategyType = Strategy.fromID(strategy.mID);

            castedHolder.mOptionStrategyItemView.setStrategyType(adapterStrategyType);
            castedHolder.mOptionStrategyItemView.setOnClickListener(createItemClickListener());
            castedHolder.mOptionStrategyItemView.setTitle(strategy.mName);

            // The state is set only when a selected strategy ID exists. Then the matching item
            // becomes Selected and every other item Normal.
            if (mSelectedStrategyType != null &&
                    !DjHelper.isNullOrEmpty(mSelectedStrategyType.getID())) {

                if (mSelectedStrategyType.getID().equals(strategy.mID)) {
                    castedHolder.mOptionStrategyItemView.setState(OptionStrategyItemView.State.Selected);
                } else {
                    castedHolder.mOptionStrategyItemView.setState(OptionStrategyItemView.State.Normal);
                }
            }
        }

        @Override
        public int getItemCount() {
            int groupIndex = findGroupIndex();

            // Returns 0 before the data arrives, so the grids stay empty until updatePage rebuilds
            // them.
            if (!isStrategyInfoValid() || groupIndex == Omits.OmitInt) {
                return 0;
            } else {
                return mDJOptionStrategyInfo.mData.mGroupList.get(groupIndex).mElemStrategyList.size();
            }
        }

        /**
         * A linear search by adapter identity. It returns Omits.OmitInt when no page holds this
         * adapter.
         */
        private int findGroupIndex() {
            for (int i = 0; i < mPagerViewList.size(); i++) {
                if (mPagerViewList.get(i).getAdapter() == this) {
                    return i;
                }
            }
            return Omits.OmitInt;
        }

        private View.OnClickListener createItemClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast holds because this listener is attached only to
                    // OptionStrategyItemView instances in onBindViewHolder.
                    OptionStrategyItemView itemView = (OptionStrategyItemView) view;
                    Strategy strategyType = itemView.getStrategyType();

                    // The selection is recorded and every page redrawn before the listener is
                    // told, so the highlight moves even when no listener is set.
                    setSelectedStrategyType(strategyType);
                    notifyPagersDataChanged();

                    if (mEventListener == null) {
                        logger.error("createItemViewClickListener：尚未設定EventListener");
                        return;
                    }

                    mEventListener.onStrategySelected(strategyType);
                }
            };
        }

        /**
         * Holds the item view already cast, so binding does not cast again. createItemView's
         * return type ensures the cast succeeds.
         */
        private class StrategyItemViewHolder extends RecyclerView.ViewHolder {
            private OptionStrategyItemView mOptionStrategyItemView;

            private StrategyItemViewHolder(View itemView) {
                super(itemView);
                mOptionStrategyItemView = (OptionStrategyItemView) itemView;
            }
        }
    }

    public interface OptionStrategyListener {
        void onStrategySelected(Strategy selectedStrategy);

        void onBack();
    }
}
