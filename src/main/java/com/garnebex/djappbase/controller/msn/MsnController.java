/*
 * Runs an in-app notification overlay for trade match reports, order reports and pushed sensor
 * messages. Incoming items come through the holding callbacks, onPushData and addAutoTradeMessage,
 * and are filtered by the cached preferences. Each item is put at the head of mUnreadList and also
 * of either mRecordList or mPushList. The newest unread item is drawn in a single-message strip
 * with highlight and slide animations, and a sliding multi-message panel lists either list through
 * one of two adapters. Items leave through delayed handler messages, gestures, clicks, memory
 * callbacks or clearAll. The same root view also hosts a symbol-state strip, a processing
 * indicator and a network-state popup, and destroy tears all of this down.
 */
package com.garnebex.djappbase.controller.msn;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.base.callbacks.MemoryCallbacks;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.count.OrderRecord;
import com.garnebex.djcoretrade.dataagent.count.OrderReportRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.holding.api.HoldingCallback;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.StatusChangeListener;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.util.ShadowColorSpan;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.toast.StatusPopup;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements several listener interfaces so one object can serve each role. As Handler.Callback it
 * receives the delayed removal messages. As touch listener it feeds the single-message strip into
 * the gesture detector. As panel slide listener it tracks the multi panel, and as exit and memory
 * listener it reloads settings or drops items. As holding callback and status listener it receives
 * trade reports and connection changes.
 */
public class MsnController implements Handler.Callback, View.OnTouchListener, TopSlidingPaneLayout.PanelSlideListener,
        ExitCallbacks.ExitListener, MemoryCallbacks.MemoryListener, HoldingCallback, StatusChangeListener
{
    private static final Logger logger = LoggerFactory.getLogger(MsnController.class);
    private final String TAG = getClass().getSimpleName();

    /**
     * Fade length in ms shared by animateFade and animateSingleCollapse; the slide animations use
     * their own 150 ms.
     */
    private static final int MAX_ANIMATION_DURATION = 300;
    static SimpleDateFormat gDateFormat = new SimpleDateFormat("HH:mm:ss");
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    /**
     * Milliseconds the popup copy of the symbol state stays visible after
     * SymbolStateHolder.setState shows it, before a posted runnable hides it again.
     */
    private static final int STATE_POPUP_DURATION = 1000;
    /**
     * Message codes posted to mRemoveMsgHandler. handleMessage treats both alike, but
     * scheduleRemoval and cancelRemoveMessages clear them by code, which lets trade and push
     * timers be reset separately.
     */
    private static final int MSG_REMOVE_PUSH = 200;
    private static final int MSG_REMOVE_MATCH = 201;
    /**
     * Starts as SINGLE_EXPEND. onPanelExpanded switches it to MULTI_EXPEND and
     * animateSingleCollapse to SINGLE_COLLAPSE; refreshView and clearStrategyMessages branch on
     * it.
     */
    private ViewState msnViewState;
    private Context mContext;

    /**
     * Set up in initViews to show the sync string and hide after 1000 ms; destroy dismisses it.
     */
    private StatusPopup mMsnPortfolioStateToast;
    private NetworkStateToast mMsnNetworkStateToast;
    /**
     * Root frame that every overlay view is added to. It starts INVISIBLE, and only
     * updateVisibility changes that.
     */
    private FrameLayout mViewHolder;
    /**
     * Inflated container for the single and multi message layouts. refreshTopLayout and
     * showProcessing make it VISIBLE, and refreshSymbolState hides it when nothing is unread or
     * processing.
     */
    private FrameLayout mMessageTopLayout;
    private GestureDetector mDetector;
    /**
     * Cleared by destroy; every callback checks it through isRunning and returns early once it is
     * false.
     */
    private boolean mIsRunning;
    /**
     * Only while this is true can updateVisibility show the root; setForeground writes it.
     */
    protected boolean mIsForeground;

    private MsnCellAdapter mMsnMatchMessageAdapter;

    private MsnStrategyAdapter mMsnStrategyMessageAdapter;

    private ProcessingMsnViewHolder mProcessingMsnViewHolder;
    private MsnViewHolder mMsnViewHolder;
    private TradeMsnViewHolder mTradeMsnViewHolder;

    private SingleMessageViewHolder mSingleMessageViewHolder;
    private MultiMessageViewHolder mMultiMessageViewHolder;
    private AppPreferences mPreference;
    private LayoutInflater mLayoutInflater;
    /**
     * Records which content holder was last bound (sensor or trade); cleared to null when the
     * unread list empties or on clearAll.
     */
    private PushMsgType mLastViewType;
    private View mAnimationTitleView;

    /**
     * The next four notify flags are cached by loadPreferences and read by the tone and
     * report-filter code, so they change only when preferences are reloaded.
     */
    protected boolean mMatchReportHitToneEnable;
    protected boolean mPushNotificationHitToneEnable;
    protected boolean mEnableMatchNotify;
    protected boolean mEnableOrderNotify;
    /**
     * True when the logged-in trade system matches XQ; it enables the per-account hint checks in
     * the two holding callbacks.
     */
    protected boolean mIsXQMLogin;
    protected TradeManagerService mTradeManagerSvc;
    /**
     * True while the multi panel is expanded. No removal timers are armed then; onPanelCollapsed
     * rearms them for every item.
     */
    protected boolean mIsMultiMessageExpended;
    /**
     * Every shown item, newest first, mixed across types. Each item here is also in mRecordList
     * (trade types) or mPushList (SC_Sensor). Removals go by object identity, since MsnItem has no
     * equals of its own.
     */
    protected LinkedList<MsnItem> mUnreadList = new LinkedList<MsnItem>();
    /**
     * Trade match and order items, newest first, backing mMsnMatchMessageAdapter.
     */
    protected LinkedList<MsnItem> mRecordList = new LinkedList<MsnItem>();
    /**
     * Sensor push items, newest first, backing mMsnStrategyMessageAdapter.
     */
    protected LinkedList<MsnItem> mPushList = new LinkedList<MsnItem>();
    private OnMsnItemClickListener mOnMsnItemClickListener;
    private MediaPlayer mediaPlayer;
    /**
     * Views with a running highlight or fade. highlightView and animateFade both skip a view
     * already listed, so one view never runs two of these animations at once.
     */
    private Vector<View> mAnimationViewVector = new Vector<>(10);
    /**
     * Holds the persistent and popup symbol-state strips; a non-empty symbol ID counts as pending
     * state in hasPendingState.
     */
    private SymbolStateHolder mMsnSymbolState = new SymbolStateHolder();
    protected UIConfig mUiConfig;
    /**
     * Built with this controller as its callback, so the delayed removal messages land in
     * handleMessage.
     */
    private MessageHandler mRemoveMsgHandler = new MessageHandler(this);
    protected WindowManager mWindowManager;

    /**
     * Builds the views first and then registers data sources. mIsRunning turns true only after
     * both, so callbacks that arrive during setup are ignored by the isRunning checks.
     */
    public MsnController(Context context)
    {
        mContext = context;
        
        initViews();
        initDataSources();
        
        // Written under the object lock that isRunning and destroy also use, so every thread sees
        // the current value.
        synchronized (this)
        {
            mIsRunning = true;
        }
    }
    
    /**
     * Synchronized read of the running flag, so a callback on another thread sees the value
     * written by the constructor or destroy.
     */
    private synchronized boolean isRunning()
    {
        return mIsRunning;
    }
    
    // Feeds an empty match record every 15 seconds; not called anywhere.
    private void scheduleRefresh()
    {
        MainThread.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                MsnController.this.onHoldingLoaded("", "", "", new OrderRecord());
                scheduleRefresh();
            }
        }, 15000L);
    }
    
    /**
     * Must be called before any item can be clicked: the dispatch methods call this listener
     * without a null check, and destroy sets it back to null.
     */
    public void setOnMsnItemClickListener(OnMsnItemClickListener listener)
    {
        mOnMsnItemClickListener = listener;
    }
    
    public View getViewHolder()
    {
        return mViewHolder;
    }
    
    /**
     * The order matters. The root must exist before the symbol-state and top layouts are added to
     * it. The view-holder constructors look up their ids under mViewHolder, so those children must
     * already be attached. The adapters need the lists, and the match adapter is set to the list
     * to match the initially selected match tab.
     */
    protected void initViews()
    {
        // The gesture detector's callbacks (tap and fling) drive the single-message strip through
        // onTouch.
        mDetector = new GestureDetector(mContext, new GestureListener());
        
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = LayoutInflater.from(mContext);
        msnViewState = ViewState.SINGLE_EXPEND;

        createViewHolder(mContext);
        initSymbolState(mLayoutInflater, mViewHolder);

        mMsnPortfolioStateToast = new StatusPopup(mContext);
        mMsnNetworkStateToast = new NetworkStateToast(mContext);
        mMsnPortfolioStateToast.setMessageRes(AppResources.AppString.string_sync);
        mMsnPortfolioStateToast.setHideTime(1000L);

        initMessageTopLayout(mLayoutInflater, mViewHolder);

        mSingleMessageViewHolder = new SingleMessageViewHolder(mViewHolder);
        mMultiMessageViewHolder = new MultiMessageViewHolder(mViewHolder);
        mMsnMatchMessageAdapter = createMatchMessageAdapter();
        mMsnStrategyMessageAdapter = createStrategyMessageAdapter();
        mMultiMessageViewHolder.mMessageListView.setAdapter(mMsnMatchMessageAdapter);
    }

    /**
     * A full-screen app gets a top margin of one status bar height. Builds flagged for a
     * full-screen message activity fill the parent and make the root non-clickable; other builds
     * use full width and wrap-content height.
     */
    private void createViewHolder(Context context)
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        if (FullScreenHelper.isFullScreen())
        {
            lp.topMargin = ViewUtils.getStatusBarHeight(context);
        }

        mViewHolder = new FrameLayout(context);

        if (BaseApp.getInstance().getAppBuildInfo().mFullScreenActivityMsn)
        {
            mViewHolder.setLayoutParams(lp);
            mViewHolder.setClickable(false);
        }
        else
            mViewHolder.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // Kept hidden until updateVisibility finds something to show while in the foreground.
        mViewHolder.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the symbol-state strips into the root and wires the close button.
     */
    private void initSymbolState(LayoutInflater inflater, FrameLayout vewHolder)
    {
        mMsnSymbolState.init(inflater, vewHolder);
        mMsnSymbolState.mCloseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing show=false clears the text and symbol ID, so isSymbolEmpty becomes true;
                // refreshSymbolState then hides the strip and possibly the whole root.
                MsnController.this.mMsnSymbolState.setState(false, "", "", "");
                refreshSymbolState();
            }
        });
    }

    /**
     * Inflated without a parent and then added to the root at full width and wrap-content height;
     * it stays GONE until content is bound.
     */
    private void initMessageTopLayout(LayoutInflater inflater, FrameLayout vewHolder)
    {
        mMessageTopLayout = (FrameLayout) inflater.inflate(AppResources.AppLayout.layout_msn_matchreport, null);
        mMessageTopLayout.setVisibility(View.GONE);
        // Tapping the area around the panel collapses the multi panel only while it is visible.
        mMessageTopLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mMultiMessageViewHolder.mRootLayout && mMultiMessageViewHolder.mRootLayout.getVisibility() == View.VISIBLE)
                {
                    mMultiMessageViewHolder.mRootLayout.collapse();
                }
            }
        });
        vewHolder.addView(mMessageTopLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the trade-list adapter. A swipe removes the item from both lists. An empty list
     * collapses the panel, and a non-empty one is resized.
     */
    private MsnCellAdapter createMatchMessageAdapter()
    {
        mMsnMatchMessageAdapter = new MsnCellAdapter(mContext, mRecordList);
        mMsnMatchMessageAdapter.setOnMsnEventListener(new MsnItemAdapter.OnMsnEventListener()
        {

            @Override
            public void onItemSwipedOut(int position)
            {
                // The item is fetched before removal by index so that the same object can then be
                // removed from mUnreadList by identity.
                MsnItem record = mRecordList.get(position);
                mRecordList.remove(position);
                mUnreadList.remove(record);
                mMsnMatchMessageAdapter.notifyDataSetChanged();

                if (mRecordList.size() == 0)
                {
                    // The collapse is posted to the list view rather than run inside the adapter
                    // callback, so it happens after the current event finishes.
                    mMultiMessageViewHolder.mMessageListView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mMultiMessageViewHolder.mRootLayout.collapse();
                        }
                    });
                }
                else
                {
                    refreshMultiPanel();
                }
            }

            @Override
            public void onItemClicked(int position)
            {
                handleMsnItem(mRecordList.get(position));
            }

        });

        return mMsnMatchMessageAdapter;
    }

    /**
     * Mirror of createMatchMessageAdapter for mPushList. Here the collapse on an emptied list is
     * posted to the root view.
     */
    private MsnStrategyAdapter createStrategyMessageAdapter()
    {
        mMsnStrategyMessageAdapter = new MsnStrategyAdapter(mContext, mPushList);
        mMsnStrategyMessageAdapter.setOnMsnEventListener(new MsnItemAdapter.OnMsnEventListener()
        {

            @Override
            public void onItemSwipedOut(int position)
            {
                MsnItem record = mPushList.get(position);
                mPushList.remove(position);
                mUnreadList.remove(record);
                mMsnStrategyMessageAdapter.notifyDataSetChanged();

                if (mPushList.size() == 0)
                {
                    mViewHolder.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            mMultiMessageViewHolder.mRootLayout.collapse();
                        }
                    });
                }
                else
                {
                    refreshMultiPanel();
                }
            }

            @Override
            public void onItemClicked(int position)
            {
                handleMsnItem(mPushList.get(position));
            }

        });

        return mMsnStrategyMessageAdapter;
    }

    /**
     * Runs when the multi panel finishes collapsing. It hides the panel, points the tab at the
     * newest unread item's type, and re-enables clicks on the single strip. It then rebinds and
     * fades in the strip, refreshes the symbol state, restores wrap-content height and rearms the
     * removal timers that were suppressed while the panel was expanded.
     */
    @Override
    public void onPanelCollapsed(View panel)
    {
        mMultiMessageViewHolder.mRootLayout.setVisibility(View.GONE);
        mIsMultiMessageExpended = false;

        if (!mUnreadList.isEmpty())
        {
            // Only the first (newest) unread item decides the tab; with nothing unread, the
            // previous tab stays.
            selectMessageTab(mUnreadList.getFirst().type);
        }

        mSingleMessageViewHolder.mRootLayout.setClickable(true);
        refreshTopLayout();
        animateFade(mSingleMessageViewHolder.mRootLayout, true);
        animateSingleCollapse();
        refreshSymbolState();
        resetTopLayoutHeight();
        refreshRemoveMessages();
    }

    @Override
    public void onPanelSlide(View panel, int slideOffset)
    {
    }

    /**
     * Disables clicks on the single strip so touches go to the expanded list; the state becomes
     * MULTI_EXPEND.
     */
    @Override
    public void onPanelExpanded(View panel)
    {
        mIsMultiMessageExpended = true;
        mSingleMessageViewHolder.mRootLayout.setClickable(false);
        msnViewState = ViewState.MULTI_EXPEND;
    }

    /**
     * Handles a click in the list. Every unread item sharing the clicked item's request ID or
     * symbol ID is removed, the panel is hidden, and the strip collapses before the listener hears
     * about it. TradeMatch dispatches an OrderRecord, TradeOrder an OrderReportRecord, and any
     * other type goes to onPushClick.
     */
    protected void handleMsnItem(MsnItem record)
    {
        removeItemRecords(record);
        dismissMultiPanel();
        animateSingleCollapse();
        MatchReportCallbacks.notifyNotificationClick(record.type);

        if (record.type == PushMsgType.TradeMatch)
        {
            dispatchMatchClick((OrderRecord) record.record);
        } else if (record.type == PushMsgType.TradeOrder)
        {
            dispatchOrderClick((OrderReportRecord) record.record);
        }
        else {
            dispatchPushClick(record);
        }
    }

    /**
     * Fetches the trade manager and, for every account ID, takes its MSNQuery holding service and
     * calls removeAgent with this controller. A null trade manager skips the loop.
     */
    public void registerTradeListeners()
    {
        mTradeManagerSvc = DataAgentFactory.getTradeManager("");

        if (mTradeManagerSvc != null)
        {
            for (String accountID : mTradeManagerSvc.getTSIDList())
            {
                HoldingDataService holdingSvc = (HoldingDataService) mTradeManagerSvc.getTradeSvc(accountID).getService(SubSvcType.MSNQuery);
                if (holdingSvc != null)
                    holdingSvc.removeAgent(this);
            }
        }
    }

    /**
     * For each account whose data provider and MSNQuery service both exist, unregisters this
     * controller as a holding callback. A null manager or a null account list skips the loop.
     */
    private void unregisterTradeListeners()
    {
        mTradeManagerSvc = DataAgentFactory.getTradeManager("");

        if (mTradeManagerSvc != null && mTradeManagerSvc.getTSIDList() != null)
        {
            for (String accountID : mTradeManagerSvc.getTSIDList())
            {
                DataProvider dataProvider = mTradeManagerSvc.getTradeSvc(accountID);

                if (dataProvider != null)
                {
                    HoldingDataService holdingSvc = (HoldingDataService) dataProvider.getService(SubSvcType.MSNQuery);
                    if (holdingSvc != null)
                        holdingSvc.unregisterCallback(this);
                }
            }
        }
    }

    /**
     * Uses the iterator's own remove so items can be dropped while the list is walked; only
     * mUnreadList is touched, not the record or push lists.
     */
    public void clearUnreadByType(PushMsgType msnType)
    {
        if (mUnreadList.size() == 0)
            return;

        Iterator<MsnItem> iterator = mUnreadList.iterator();
        while (iterator.hasNext())
        {
            MsnItem item = iterator.next();

            if (item.type == msnType)
                iterator.remove();
        }
    }

    /**
     * Removes one item everywhere. It does nothing when the item is null or nothing is unread.
     * Trade items leave mRecordList and SC_Sensor items leave mPushList, each followed by an
     * adapter refresh. When the unread list becomes empty, the panel is dismissed and the symbol
     * state refreshed; otherwise the next item is bound and slid in from the left.
     */
    protected void removeItem(MsnItem record)
    {
        if (record == null)
            return;

        if (!mUnreadList.isEmpty())
        {
            switch (record.type.getEnum())
            {
                case TradeMatch:
                case TradeOrder:
                    mRecordList.remove(record);
                    if (mMsnMatchMessageAdapter != null)
                        mMsnMatchMessageAdapter.notifyDataSetChanged();
                    refreshMultiPanel();
                    break;
                case SC_Sensor:
                    mPushList.remove(record);
                    if (mMsnStrategyMessageAdapter != null)
                        mMsnStrategyMessageAdapter.notifyDataSetChanged();
                    refreshMultiPanel();
                    break;
                default:
                    break;
            }

            mUnreadList.remove(record);

            if (mUnreadList.size() == 0)
            {
                if (isMultiPanelShowing())
                    dismissMultiPanel();

                refreshSymbolState();
            }
            else
            {
                refreshTopLayout();
                // After removal, the head of mUnreadList is the next newest item, so its highlight
                // view is the one animated in.
                slideInLeft(getHighLightView(mUnreadList.getFirst().type), null);
            }
        }
    }

    /**
     * Chooses the highlight layout of the holder that displays the given type. TradeMatch and
     * TradeOrder need mTradeMsnViewHolder and SC_Sensor needs mMsnViewHolder; both are created
     * lazily by the bind methods, so the top layout must be bound before this is called. Other
     * types search the content container.
     */
    public View getHighLightView(PushMsgType type)
    {
        View highLightView;

        switch (type.getEnum())
        {
            case TradeMatch:
            case TradeOrder:
                highLightView = mTradeMsnViewHolder.mHighLightLayout;
                break;
            case SC_Sensor:
                highLightView = mMsnViewHolder.mHighLightLayout;
                break;
            default:
                highLightView = mSingleMessageViewHolder.mContentContainer.findViewById(AppResources.AppId.id_msn_highLightLayout);
                break;
        }

        if (highLightView != null)
            mSingleMessageViewHolder.mContentContainer.bringChildToFront(highLightView);

        return highLightView;
    }

    /**
     * Animates the newest unread item out to the right and removes it only when the slide ends, so
     * the view is not rebound mid-animation. Nothing happens when the list is empty.
     */
    public void consumeFirstUnread()
    {
        if (mUnreadList.size() > 0)
        {
            // Captured before the animation so that removal targets this item even if newer ones
            // arrive during the 150 ms slide.
            final MsnItem row = mUnreadList.getFirst();

            slideOutRight(getHighLightView(row.type), new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    removeItem(row);
                }
            });

        }
    }

    /**
     * Empties all three lists and refreshes both adapters. It forgets the last shown type, marks
     * the processing indicator hidden and cancels pending removal messages, which would otherwise
     * point at items that are gone.
     */
    public void clearAll()
    {
        mRecordList.clear();
        mMsnMatchMessageAdapter.notifyDataSetChanged();

        mPushList.clear();
        mMsnStrategyMessageAdapter.notifyDataSetChanged();

        mUnreadList.clear();

        mLastViewType = null;

        if (mProcessingMsnViewHolder != null)
            mProcessingMsnViewHolder.setShowing(false);

        cancelRemoveMessages();
    }
    
    protected void cancelRemoveMessages()
    {
        if (mRemoveMsgHandler != null)
        {
            mRemoveMsgHandler.removeMessages(MSG_REMOVE_MATCH);
            mRemoveMsgHandler.removeMessages(MSG_REMOVE_PUSH);
        }
    }

    /**
     * A repeated call with the same value returns early and does not recompute visibility.
     */
    public void setForeground(boolean isForeground)
    {
        if (mIsForeground == isForeground)
            return;

        mIsForeground = isForeground;
        updateVisibility();
    }
    
    /**
     * Arms the push auto-removal timer from the preference delay. A delay of zero or less, or an
     * expanded multi panel, arms nothing. For example, 5000 posts a MSG_REMOVE_PUSH carrying this
     * item, and 5 s later handleMessage passes it to removeItem.
     */
    private void scheduleItemRemoval(MsnItem item)
    {
        if (mIsMultiMessageExpended)
            return;
        
        int duration = mPreference.getPushDismissDelay();
        
        if (duration > 0)
            mRemoveMsgHandler.postDelayedMessage(item, duration, MSG_REMOVE_PUSH);
    }
    
    /**
     * Inserted at the head of both lists, so the newest push becomes what refreshTopLayout shows.
     */
    private void addPushItem(MsnItem item)
    {
        mPushList.addFirst(item);
        mUnreadList.addFirst(item);
        mMsnStrategyMessageAdapter.notifyDataSetChanged();
    }

    /**
     * When the holding count for a request of the given product type is zero, the request ID is
     * parsed to an int and passed to onTrimMemory, whose removeTradeRecords drops the items with
     * that request ID. A request ID that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public void onTradeDataLoaded(Object aSender, Object aData, String aAccountID, String aReqID, ProductType prodType)
    {
        if (isRunning())
        {
            if (mTradeManagerSvc == null)
                mTradeManagerSvc = DataAgentFactory.getTradeManager("");
            
            HoldingDataService holdingSvc = (HoldingDataService) mTradeManagerSvc.getTradeSvc(aAccountID).getService(SubSvcType.MSNQuery);
            
            if (holdingSvc != null)
            {
                int result = holdingSvc.getHoldingCount(aReqID, prodType);

                if (result == 0)
                    onTrimMemory(Integer.parseInt(aReqID));
            }
        }
    }

    /**
     * Adds a trade item and runs the whole display sequence: removal timer, list insert, tab
     * switch, optional tone, panel resize, top-layout rebind and highlight.
     */
    protected void addRecordItem(MsnItem item)
    {
        // While the panel is expanded, no timer is armed; onPanelCollapsed rearms one for every
        // record through scheduleRecordRemoval.
        if (!mIsMultiMessageExpended)
        {
            int duration = mPreference.getMatchDismissDelay();
            
            if (duration > 0)
                mRemoveMsgHandler.postDelayedMessage(item, duration, MSG_REMOVE_MATCH);
        }
        
        mRecordList.addFirst(item);
        mUnreadList.addFirst(item);
        mMsnMatchMessageAdapter.notifyDataSetChanged();

        // Moves the expanded list to the match tab unless it already shows this adapter.
        switchAdapter(mMsnMatchMessageAdapter, PushMsgType.TradeMatch);

        logger.debug("{}, onMatchMsnDataUpdate, mMatchReportHitToneEnable={}", TAG, mMatchReportHitToneEnable);
        if (mMatchReportHitToneEnable)
        {
            try
            {
                playMatchTone();
            } catch (IOException e)
            {
                logger.error("{}", e);
            }
        }

        refreshMultiPanel();
        refreshTopLayout();

        // refreshTopLayout above has already created mTradeMsnViewHolder through bindTradeContent,
        // so getHighLightView finds the trade highlight layout.
        if (mSingleMessageViewHolder != null)
            highlightView(getHighLightView(item.type));
    }

    /**
     * Order reports are filtered before display. A failed report always passes. A successful one
     * needs order notifications enabled and, under XQ login, the per-account order hint. For
     * example, a successful report with order notify off is dropped, but a failed one is still
     * shown.
     */
    @Override
    public void onHoldingDetailLoaded(Object sender, Object extra, String accountID, OrderReportRecord holding)
    {
        if (!isRunning())
            return;

        if (holding == null)
            return;

        if ((holding.isFail() == false) && (mEnableOrderNotify == false))
            return;

        if (mIsXQMLogin && !holding.isFail() && !mPreference.isShowOrderHintFor(accountID))
            return;

        MsnItem record = new MsnItem(PushMsgType.TradeOrder, holding);

        addRecordItem(record);
    }

    /**
     * Match reports need match notifications enabled and, under XQ login, the per-account match
     * hint; null reports and calls after destroy are ignored.
     */
    @Override
    public void onHoldingLoaded(Object sender, Object extra, String accountID, OrderRecord holding)
    {
        if (!isRunning())
            return;

        if (holding == null)
            return;

        if (mEnableMatchNotify == false)
            return;

        if (mIsXQMLogin && !mPreference.isShowMatchHintFor(accountID))
            return;

        addRecordItem(new MsnItem(PushMsgType.TradeMatch, holding));
    }

    /**
     * Reloads the cached preference flags and recomputes root visibility.
     */
    @Override
    public void onExit()
    {
        loadPreferences();
        updateVisibility();
    }

    /**
     * Only SC_Sensor has an effect: its unread entries and the whole push list are cleared. An
     * expanded panel then collapses, and otherwise the top strip is rebound.
     */
    public void clearStrategyMessages(PushMsgType msnType)
    {
        if (!isRunning())
            return;
        
        switch (msnType.getEnum())
        {
            case SC_Sensor:
                clearUnreadByType(msnType);
                mPushList.clear();
                mMsnStrategyMessageAdapter.notifyDataSetChanged();

                if (msnViewState == ViewState.MULTI_EXPEND)
                    collapseMultiPanel();
                else
                    refreshTopLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps plain text as a sensor message and sends it through the normal filter path, so the
     * preference for its type still decides whether it shows.
     */
    public void addAutoTradeMessage(String msg)
    {
        if (isRunning())
            handleSensorData(buildAutoTradeData(msg));
    }
    
    /**
     * Both the message type and the sensor type are set to SC_Auto_Trade_Connection;
     * bindSensorContent uses the sensor type to route this to bindAutoTradeContent.
     */
    private SensorPushMsg buildAutoTradeData(String msg)
    {
        SensorPushMsg data = new SensorPushMsg();
        data.mType = PushMsgType.SC_Auto_Trade_Connection;
        data.mSensorType = PushMsgType.SC_Auto_Trade_Connection;
        data.mMsg = msg;
        
        return data;
    }
    
    /**
     * Precondition: every PushMsgInfo whose type is allowed must be a SensorPushMsg, since it is
     * cast without a check.
     */
    public void onPushData(PushMsgInfo info)
    {
        if (isRunning() && PushMsgType.isAllowed(info.getType()))
            handleSensorData((SensorPushMsg) info);
    }

    /**
     * Only switches the tab when the list shows a different adapter, so a new item brings its own
     * tab forward but a repeat arrival does no rework.
     */
    private void switchAdapter(MsnItemAdapter msnMatchMessageAdapter, PushMsgType msnType)
    {
        if (mMultiMessageViewHolder.mMessageListView.getAdapter() == msnMatchMessageAdapter)
            return;

        selectMessageTab(msnType);
    }

    /**
     * Plays the same notification sound as trade matches, gated by the push tone preference; an
     * IOException is printed and otherwise ignored.
     */
    private void playPushTone()
    {
        if (mPushNotificationHitToneEnable)
        {
            try
            {
                playMatchTone();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a push may show, then inserts and displays it. The preference key starts as
     * the sensor type's name. If the message type has a parent, the parent's enable key must be
     * enabled as well. Shown items are always wrapped as SC_Sensor, and the real sensor type stays
     * in the SensorPushMsg.
     */
    protected void handleSensorData(SensorPushMsg data)
    {
        logger.debug("handleSensorData");
        String key = data.mSensorType.getName();
        
        // Alert keys are built from the alert type name followed directly by the condition's
        // TypeID and SubTypeID, with no separators, and then mapped through the registry. A
        // missing alert service or condition drops the message.
        if (data.mSensorType == PushMsgType.SC_Alert)
        {
            AlertDataSource alertDataMgr = SymbolDataManager.getInstance().getAlertConditionSvc();
            if (alertDataMgr == null)
                return;
            
            AlertCondition condition = alertDataMgr.getCondition(data.mCondID);
            if (condition == null)
                return;
            
            key = String.format("%s%s%s", data.mSensorType.getName(), condition.TypeID, condition.SubTypeID);
            key = PushMsgRegistry.getInstance().getEnableType(key);
        }
        
        if (data.getType().getParent() != null)
        {
            String msgType = PushMsgRegistry.getInstance().getEnableType(data.getType().getParent().getName());
            if (!mPreference.isPushTypeEnabled(msgType))
                return;
        }
        
        if (!mPreference.isPushTypeEnabled(key))
            return;
        
        MsnItem item = new MsnItem(PushMsgType.SC_Sensor, data);
        scheduleItemRemoval(item);
        addPushItem(item);
        
        switchAdapter(mMsnStrategyMessageAdapter, PushMsgType.SC_Sensor);

        playPushTone();
        refreshMultiPanel();
        updateVisibility();
        refreshTopLayout();
        
        // The highlight view is looked up after refreshTopLayout, which creates mMsnViewHolder on
        // first use.
        View highLightView = getHighLightView(item.type);
        
        highlightView(highLightView);
    }

    /**
     * Connected states and Disconnected both dismiss the popup; every other status shows it
     * anchored to the root view's window.
     */
    public void updateNetworkState(SpotStatus networkStatus)
    {
        if (SpotStatus.isConnectedState(networkStatus) || SpotStatus.Disconnected == networkStatus)
            mMsnNetworkStateToast.dismiss();
        else
            mMsnNetworkStateToast.showState(mViewHolder.getRootView(), networkStatus);
    }

    /**
     * Ignores empty connection IDs. On Connected_Continued_FAIL it calls removeAgent on that
     * account's MSNQuery service, and only if the trade manager and the account's provider both
     * exist.
     */
    @Override
    public void onStatusChange(Object sender, String connectID, SpotStatus aSpotStatus, ConnectionInfo aConnInfo)
    {
        if (!isRunning())
            return;
        
        if (connectID.isEmpty())
            return;

        if (aSpotStatus == SpotStatus.Connected_Continued_FAIL)
        {
            if (mTradeManagerSvc == null || mTradeManagerSvc.getTradeSvc(connectID) == null)
                return;

            HoldingDataService holdingSvc = (HoldingDataService) mTradeManagerSvc.getTradeSvc(connectID).getService(SubSvcType.MSNQuery);

            if (holdingSvc != null)
                holdingSvc.removeAgent(this);
        }
    }

    /**
     * Among the detector callbacks here, only a rightward fling in onFling reports true, so this
     * branch runs on that gesture. It returns false so the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (mDetector.onTouchEvent(event))
        {
            consumeFirstUnread();
        }

        return false;
    }

    /**
     * Brings the display in line with the lists after bulk removals. With the panel expanded and
     * nothing unread, it posts a collapse. Otherwise it rebinds the strip and either clears the
     * state for an empty list or slides in the newest item.
     */
    protected void refreshView()
    {
        refreshMultiPanel();
        
        if (msnViewState == ViewState.MULTI_EXPEND)
        {
            // Repeats the outer state check and adds the empty-list test; with unread items left,
            // the expanded panel stays open.
            if (msnViewState == ViewState.MULTI_EXPEND && mUnreadList.size() == 0)
            {
                mViewHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMultiMessageViewHolder.mRootLayout.collapse();
                    }
                });
            }
        }
        else
        {
            refreshTopLayout();

            if (mUnreadList.size() == 0)
            {
                mLastViewType = null;
                refreshSymbolState();
            }
            else
            {
                slideInLeft(getHighLightView(mUnreadList.getFirst().type), null);
            }
        }
    }

    /**
     * Drops every unread sensor item for the symbol, then redraws.
     */
    public void removeSymbolAndRefresh(String symbolID)
    {
        removeSymbolRecords(symbolID);
        refreshView();
    }

    /**
     * Sheds all push items, both the push list and their unread entries, and keeps trade records.
     */
    @Override
    public void onLowMemory()
    {
        mPushList.clear();
        mMsnStrategyMessageAdapter.notifyDataSetChanged();
        Iterator<MsnItem> iterator = mUnreadList.iterator();
        while (iterator.hasNext())
        {
            MsnItem item = iterator.next();

            if (item.type == PushMsgType.SC_Sensor)
                iterator.remove();
        }

        refreshView();
    }

    /**
     * The level value is used as a trade request ID: only trade items whose getReqID equals it are
     * removed. onTradeDataLoaded uses this path to clear a finished request. The symbol state is
     * refreshed only when the panel is not expanded and nothing is unread.
     */
    @Override
    public void onTrimMemory(int level)
    {
        removeTradeRecords(level);
        refreshTopLayout();
        
        if ((msnViewState != ViewState.MULTI_EXPEND) && (mUnreadList.size() == 0))
        {
            mLastViewType = null;
            refreshSymbolState();
        }
    }

    /**
     * Makes the target the only VISIBLE child and brings it to the front. The others become
     * INVISIBLE and keep their layout space; if the target is not a child, every child ends up
     * hidden.
     */
    private void showOnlyChild(View target)
    {
        for (int i = 0; i < mSingleMessageViewHolder.mContentContainer.getChildCount(); i++)
        {
            View child = mSingleMessageViewHolder.mContentContainer.getChildAt(i);
            if (child == target)
            {
                child.setVisibility(View.VISIBLE);
                mSingleMessageViewHolder.mContentContainer.bringChildToFront(child);
            }
            else
                child.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * True when a symbol ID is set or the processing indicator is marked showing. For example, an
     * empty symbol ID with processing showing gives true, which keeps the root visible with
     * nothing unread.
     */
    private boolean hasPendingState()
    {
        return !(mMsnSymbolState.isSymbolEmpty() && (mProcessingMsnViewHolder == null || !mProcessingMsnViewHolder.isShowing()));
    }

    /**
     * Shows the root only in the foreground and when there is an unread item or pending state;
     * otherwise hides it. Visibility is changed only on an actual transition, each followed by
     * invalidate and requestLayout.
     */
    private void updateVisibility()
    {
        boolean hasPendingState = hasPendingState();
        
        if (mIsForeground && (mUnreadList.size() != 0 || hasPendingState))
        {
            if (mViewHolder.getVisibility() != View.VISIBLE)
            {
                mViewHolder.setVisibility(View.VISIBLE);
                mViewHolder.invalidate();
                mViewHolder.requestLayout();
            }

            if (Build.VERSION.SDK_INT >= 21 && (mContext instanceof Activity))
            {}

            // While the overlay is visible, the status bar is shown unless the app runs full
            // screen; the setter runs only when the current state differs.
            boolean boolShowStatueBar = !FullScreenHelper.isFullScreen();
            
            if (FullScreenHelper.isStatusBarShown() != boolShowStatueBar)
                FullScreenHelper.setStatusBarShown(boolShowStatueBar);
        }
        else
        {
            if (mViewHolder.getVisibility() != View.INVISIBLE)
            {
                mViewHolder.setVisibility(View.INVISIBLE);
                mViewHolder.invalidate();
                mViewHolder.requestLayout();
            }
            
            if (Build.VERSION.SDK_INT >= 21 && (mContext instanceof Activity))
            {}

            // When the overlay is hidden, a status bar that is showing gets hidden.
            if(FullScreenHelper.isStatusBarShown())
                FullScreenHelper.setStatusBarShown(false);
        }
    }

    /**
     * Widens a single removal to related items: trade types remove every unread trade item with
     * the same request ID, and SC_Sensor removes every unread item for the same symbol.
     */
    private void removeItemRecords(MsnItem item)
    {
        switch (item.type.getEnum()) {
            case TradeMatch:
                removeTradeRecords(((OrderRecord) item.record).getReqID());
                break;
            case TradeOrder:
                removeTradeRecords(((OrderReportRecord) item.record).getReqID());
                break;
            case SC_Sensor:
                removeSymbolRecords(((SensorPushMsg) item.record).mSymbolID);
                break;

            default:
                break;
        }
    }

    /**
     * Walks mUnreadList, removing TradeMatch and TradeOrder items whose request ID equals reqID,
     * and collects them. Only those collected items are then removed from mRecordList; the adapter
     * is refreshed only when something matched.
     */
    private void removeTradeRecords(int reqID)
    {
        List<MsnItem> toBeRemoved = new ArrayList<MsnItem>();
        Iterator<MsnItem> iterator = mUnreadList.iterator();
        while (iterator.hasNext())
        {
            MsnItem row = iterator.next();
            
            if (row.type == PushMsgType.TradeMatch)
            {
                if (((OrderRecord) row.record).getReqID() == reqID)
                {
                    iterator.remove();
                    toBeRemoved.add(row);
                }
            }
            else if (row.type == PushMsgType.TradeOrder)
            {
                if (((OrderReportRecord)row.record).getReqID() == reqID)
                {
                    iterator.remove();
                    toBeRemoved.add(row);
                }
            }
        }
        
        if (toBeRemoved.size() != 0)
        {
            mRecordList.removeAll(toBeRemoved);
            mMsnMatchMessageAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Same pattern as removeTradeRecords for SC_Sensor items whose symbol ID equals the argument,
     * pruning mPushList afterwards.
     */
    private void removeSymbolRecords(String symbolID)
    {
        List<MsnItem> toBeRemoved = new ArrayList<MsnItem> ();
        Iterator<MsnItem> iterator = mUnreadList.iterator();
        while (iterator.hasNext())
        {
            MsnItem row = iterator.next();
            
            if (row.type == PushMsgType.SC_Sensor)
            {
                if (((SensorPushMsg) row.record).mSymbolID.equals(symbolID))
                {
                    iterator.remove();
                    toBeRemoved.add(row);
                }
            }
        }
        
        if (toBeRemoved.size() != 0)
        {
            mPushList.removeAll(toBeRemoved);
            mMsnStrategyMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the newest unread item into the strip and shows it. An empty list leaves the strip as
     * it is, since hiding it is done by refreshSymbolState. Visibility is recomputed in both
     * cases.
     */
    private void refreshTopLayout()
    {
        if (mUnreadList.size() > 0)
        {
            mMessageTopLayout.setVisibility(View.VISIBLE);
            MsnItem record = mUnreadList.getFirst();

            switch (record.type.getEnum())
            {
                case TradeMatch:
                case TradeOrder:
                    bindTradeContent(record);
                    break;
                case SC_Sensor:
                    showSensorMessage(record);
                    break;
                default:
                    break;
            }
        }

        updateVisibility();
    }

    /**
     * These three dispatchers cast the record to the type its MsnItem type implies and call the
     * click listener directly.
     */
    private void dispatchMatchClick(OrderRecord record)
    {
        mOnMsnItemClickListener.onMatchClick(record);
    }

    private void dispatchOrderClick(OrderReportRecord record)
    {
        mOnMsnItemClickListener.onOrderClick(record);
    }

    private void dispatchPushClick(MsnItem item)
    {
        mOnMsnItemClickListener.onPushClick((PushMsgInfo) item.record);
    }

    /**
     * Precondition: a trade manager must exist, since its account list is used without a null
     * check. After the holding-service loop, the status callback is registered and the XQ login
     * flag computed. Preferences load before the exit and memory listeners are added and before
     * any report can be filtered.
     */
    private void initDataSources()
    {
        mTradeManagerSvc = DataAgentFactory.getTradeManager("");

        for (String accountID : mTradeManagerSvc.getTSIDList())
        {
            HoldingDataService holdingSvc = (HoldingDataService) mTradeManagerSvc.getTradeSvc(accountID).getService(SubSvcType.MSNQuery);
            if(holdingSvc != null)
                holdingSvc.removeAgent(this);
        }

        TradeServiceHost.addStatusCallback(this);

        mIsXQMLogin = TradeSystem.XQ.matchesId(TradeAuthManager.getInstance().getLoginInfo().mTSID);

        loadPreferences();
        ExitCallbacks.addListener(this);
        loadTradeHistory();
        MemoryCallbacks.addListener(this);
    }

    /**
     * Selects the match tab for TradeMatch and TradeOrder and the strategy tab for SC_Sensor,
     * swapping the list adapter to match. Other types leave the tabs alone but still resize the
     * panel.
     */
    private void selectMessageTab(PushMsgType msnType)
    {
        switch (msnType.getEnum())
        {
            case TradeMatch:
            case TradeOrder:
                mMultiMessageViewHolder.mMatchMsg.setSelected(true);
                mMultiMessageViewHolder.mStrategyMsg.setSelected(false);
                mMultiMessageViewHolder.mMessageListView.setAdapter(mMsnMatchMessageAdapter);
                break;
            case SC_Sensor:
                mMultiMessageViewHolder.mStrategyMsg.setSelected(true);
                mMultiMessageViewHolder.mMatchMsg.setSelected(false);
                mMultiMessageViewHolder.mMessageListView.setAdapter(mMsnStrategyMessageAdapter);
                break;
            default:
                break;
        }
        
        refreshMultiPanel();
    }

    // Collects the stored match records; nothing is done with them yet.
    private void loadTradeHistory()
    {
        List<OrderRecord> holdings = new ArrayList<OrderRecord>();

        for (String accountID : mTradeManagerSvc.getTSIDList())
        {
            HoldingDataService holdingSvc = (HoldingDataService) mTradeManagerSvc.getTradeSvc(accountID).getService(SubSvcType.MSNQuery);

            if (holdingSvc != null)
                holdings.addAll(holdingSvc.getHoldings());
        }

        for (OrderRecord holding : holdings)
        {
        }
    }

    /**
     * Fades the view's background from the "from" color to the "to" color with the default
     * animator length. A view already animating is skipped.
     */
    private void highlightView(final View view)
    {
        if (mAnimationViewVector.contains(view))
            return;

        mAnimationViewVector.add(view);

        int colorFrom = ViewUtils.getColor(mContext, AppResources.AppColor.msn_single_layout_highlight_color_from);
        int colorTo = ViewUtils.getColor(mContext, AppResources.AppColor.msn_single_layout_highlight_color_to);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.addListener(new AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            // On completion the background snaps back to the "from" color, and the view is
            // released for further animations.
            public void onAnimationEnd(Animator animation)
            {
                view.setBackgroundColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_single_layout_highlight_color_from));
                mAnimationViewVector.remove(view);
            }

            // A cancelled animation keeps its last color but still frees the view, so later
            // highlights are not blocked.
            public void onAnimationCancel(Animator animation)
            {
                mAnimationViewVector.remove(view);
            }
        });

        colorAnimation.start();
    }

    /**
     * Creates and attaches the sensor holder on first use, then makes it the only visible child
     * before binding text.
     */
    private void showSensorMessage(MsnItem item)
    {
        if (mMsnViewHolder == null)
        {
            createMsnViewHolder();
            mSingleMessageViewHolder.mContentContainer.addView(mMsnViewHolder.mRootLayout);
        }

        showOnlyChild(mMsnViewHolder.mRootLayout);
        mLastViewType = PushMsgType.SC_Sensor;
        bindSensorContent(item);
    }

    /**
     * Shows a processing message in the strip. An icon resource of zero or less shows the progress
     * bar instead. A title equal to "" gives a compact wrap-content layout with the process text
     * only; any other title gives full width with the title and message lines. The title must not
     * be null.
     */
    public void showProcessing(int iconResID, CharSequence title, CharSequence content)
    {
        if (mProcessingMsnViewHolder == null)
        {
            createProcessingViewHolder();
            mSingleMessageViewHolder.mContentContainer.addView(mProcessingMsnViewHolder.mRootLayout);
        }

        if (iconResID <= 0)
        {
            mProcessingMsnViewHolder.mIcon.setVisibility(View.GONE);
            mProcessingMsnViewHolder.mProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mProcessingMsnViewHolder.mIcon.setVisibility(View.VISIBLE);
            mProcessingMsnViewHolder.mIcon.setImageResource(iconResID);
            mProcessingMsnViewHolder.mProgressBar.setVisibility(View.GONE);
        }

        // The layout params are changed in place; the visibility changes and later layout pass
        // apply the new widths.
        LayoutParams progressViewParam = mProcessingMsnViewHolder.mHighLightView.getLayoutParams();
        LayoutParams processParam = mProcessingMsnViewHolder.mProcessTextView.getLayoutParams();

        if (title.equals(""))
        {
            progressViewParam.width = LayoutParams.WRAP_CONTENT;
            processParam.width = LayoutParams.WRAP_CONTENT;

            mProcessingMsnViewHolder.mCategoryTextView.setVisibility(View.GONE);
            mProcessingMsnViewHolder.mProcessTextView.setVisibility(View.VISIBLE);
            mProcessingMsnViewHolder.mMessageTextView.setVisibility(View.GONE);
        }
        else
        {
            progressViewParam.width = LayoutParams.MATCH_PARENT;
            processParam.width = LayoutParams.MATCH_PARENT;

            mProcessingMsnViewHolder.mCategoryTextView.setVisibility(View.VISIBLE);
            mProcessingMsnViewHolder.mProcessTextView.setVisibility(View.GONE);
            mProcessingMsnViewHolder.mMessageTextView.setVisibility(View.VISIBLE);
        }

        mProcessingMsnViewHolder.mCategoryTextView.setText(title);

        mMessageTopLayout.setVisibility(View.VISIBLE);

        mSingleMessageViewHolder.mContentContainer.bringChildToFront(mProcessingMsnViewHolder.mRootLayout);
        mProcessingMsnViewHolder.mRootLayout.setVisibility(View.VISIBLE);
        mProcessingMsnViewHolder.mProcessTextView.setText(content);
        mProcessingMsnViewHolder.mMessageTextView.setText(content);
        // The showing flag, not view visibility, is what hasPendingState and refreshSymbolState
        // check, so it is set before updateVisibility.
        mProcessingMsnViewHolder.setShowing(true);

        updateVisibility();
        highlightView(mProcessingMsnViewHolder.mHighLightView);
    }

    /**
     * Clears the flag and hides the view; refreshSymbolState then hides the top layout when
     * nothing is unread.
     */
    public void hideProcessing()
    {
        if (mProcessingMsnViewHolder == null)
            return;

        mProcessingMsnViewHolder.setShowing(false);
        mProcessingMsnViewHolder.mRootLayout.setVisibility(View.GONE);
        refreshSymbolState();
    }

    /**
     * The three create methods inflate without a parent, and the holder takes its views from the
     * inflated tree. The caller adds the holder's root to the content container.
     */
    private void createTradeMsnViewHolder()
    {
        View traderootLayout = mLayoutInflater.inflate(AppResources.AppLayout.layout_msn_trade_content, null);
        mTradeMsnViewHolder = new TradeMsnViewHolder(traderootLayout);
    }

    private void createMsnViewHolder()
    {
        View rootLayout = mLayoutInflater.inflate(AppResources.AppLayout.layout_msn_content, null);
        mMsnViewHolder = new MsnViewHolder(rootLayout);
    }

    private void createProcessingViewHolder()
    {
        View rootLayout = mLayoutInflater.inflate(AppResources.AppLayout.layout_msn_processing, null);
        mProcessingMsnViewHolder = new ProcessingMsnViewHolder(rootLayout);
    }

    /**
     * Maps a sensor type to its title string. The adviser variants share one title, and so do the
     * five auto-trade types; any unlisted type gets the strategy title.
     */
    private int getTitleResId(PushMsgType type)
    {
        switch (type.getEnum())
        {
            case SC_Alert:
                return AppResources.AppString.string_msn_warning;
            case SC_Radar:
                return AppResources.AppString.string_msn_radar;
            case SC_Investment_Adviser:
            case SC_Investment_Adviser_Long:
            case SC_Investment_Adviser_Short:
                return AppResources.AppString.string_msn_adviser;
            case SC_Announcement:
                return AppResources.AppString.string_msn_announcement;
            case SC_HawkEye:
                return AppResources.AppString.string_msn_hawkEye;
            case SC_Auto_Trade:
            case SC_Auto_Trade_Command:
            case SC_Auto_Trade_Match:
            case SC_Auto_Trade_Custom:
            case SC_Auto_Trade_Connection:
                return AppResources.AppString.string_msn_autoTrade;
            default:
                return AppResources.AppString.string_msn_strategy;
        }
    }

    /**
     * Routes by sensor type. Plain sensor, radar and the adviser family get the default layout,
     * while alert, announcement and hawk-eye each have their own binder. Auto-trade types split
     * between the connection binder and the strategy binder. Types outside these groups bind
     * nothing and leave the previous text.
     */
    private void bindSensorContent(MsnItem record)
    {
        SensorPushMsg detail = (SensorPushMsg) record.record;

        if (PushMsgType.SC_Sensor == detail.mSensorType || PushMsgType.SC_Radar == detail.mSensorType
                || PushMsgType.SC_Investment_Adviser == detail.mSensorType
                || PushMsgType.SC_Investment_Adviser.hasChild(detail.mSensorType))
        {
            bindDefaultContent(detail);
        }
        else if (PushMsgType.SC_Alert == detail.mSensorType)
        {
            bindAlertContent(detail);
        }
        else if (PushMsgType.SC_Announcement == detail.mSensorType)
        {
            bindAnnouncementContent(detail);
        }
        else if (PushMsgType.SC_HawkEye == detail.mSensorType)
        {
            bindHawkEyeContent(detail);
        }
        else if (PushMsgType.SC_Auto_Trade == detail.mSensorType
                || PushMsgType.SC_Auto_Trade.hasChild(detail.mSensorType))
        {
            if (PushMsgType.SC_Auto_Trade_Connection == detail.mSensorType)
                bindAutoTradeContent(detail);
            else
                bindStrategyContent(detail);
        }
    }

    /**
     * Title line, description line, then a price line built by buildPriceText, in the one-line
     * layout.
     */
    private void bindDefaultContent(SensorPushMsg detail)
    {
        mMsnViewHolder.mCategoryTextView.setText(getTitleResId(detail.mSensorType));
        mMsnViewHolder.mMessageTextView1.setText(detail.getDescription());
        mMsnViewHolder.mMessageTextView2.setText(buildPriceText(detail, AppResources.AppString.string_msn_current_price));
        mMsnViewHolder.layoutOneLine();
    }

    /**
     * Looks the alert condition up once and derives the three flags from it; the title follows
     * getAlertTitleResId's precedence.
     */
    private void bindAlertContent(SensorPushMsg detail)
    {
        AlertCondition condition = findSymbolCondition(detail.mCondID);
        boolean isStockPurchase = isStockPurchaseCondition(condition);
        boolean isEvent = isEventCondition(condition);
        boolean isNews = isNewsCondition(condition);
        
        mMsnViewHolder.mCategoryTextView.setText(getAlertTitleResId(isStockPurchase, isEvent, isNews));

        // News alerts show the raw message across two lines.
        if (isNews)
        {
            mMsnViewHolder.mMessageTextView1.setText(detail.mMsg);
            mMsnViewHolder.layoutTwoLines();
        }
        else if (DjHelper.isEmpty(detail.mCondID) || isStockPurchase || isEvent)
        {
            // With no condition ID, or for purchase and event conditions, the symbol name and the
            // message text share the first line in the two-line layout.
            mMsnViewHolder.mMessageTextView1.setText(detail.mSymbolName);
            mMsnViewHolder.mMessageTextView1.append(" ");
            mMsnViewHolder.mMessageTextView1.append(MsnStrategyAdapter.getMessageText(mContext, detail));
            mMsnViewHolder.layoutTwoLines();
        }
        else
        {
            // All other alerts show a price line over the message text.
            mMsnViewHolder.mMessageTextView1.setText(buildPriceText(detail, AppResources.AppString.string_msn_current_price));
            mMsnViewHolder.mMessageTextView2.setText(MsnStrategyAdapter.getMessageText(mContext, detail));
            mMsnViewHolder.layoutOneLine();
        }
    }

    private void bindAnnouncementContent(SensorPushMsg detail)
    {
        mMsnViewHolder.mCategoryTextView.setText(getTitleResId(detail.mSensorType));
        mMsnViewHolder.mMessageTextView1.setText(detail.mDesc);
        mMsnViewHolder.layoutTwoLines();
    }

    private void bindHawkEyeContent(SensorPushMsg detail)
    {
        mMsnViewHolder.mCategoryTextView.setText(getTitleResId(detail.mSensorType));
        mMsnViewHolder.mMessageTextView1.setText(buildPriceText(detail, AppResources.AppString.string_msn_current_price));
        mMsnViewHolder.mMessageTextView2.setText(detail.mDesc);
        mMsnViewHolder.layoutOneLine();
    }

    private void bindAutoTradeContent(SensorPushMsg detail)
    {
        mMsnViewHolder.mCategoryTextView.setText(getTitleResId(detail.mSensorType));
        mMsnViewHolder.mMessageTextView1.setText(detail.mMsg);
        mMsnViewHolder.layoutTwoLines();
    }

    /**
     * Builds two styled lines. Each line's leading name gets a white shadow span and the normal
     * size, and the rest gets a grey shadow span and the small size. For example, a sensor name of
     * "Breakout" (8 chars) with label "L" gives "Breakout L", with spans [0,8) and [8,10).
     */
    private void bindStrategyContent(SensorPushMsg detail)
    {
        mMsnViewHolder.mCategoryTextView.setText(mContext.getString(getTitleResId(detail.mSensorType)));

        final int textSizeNormal = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_text_18sp);
        final int textSizeSmall = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_text_16sp);

        String temp = detail.mSensorName;
        if (detail.mLabel != null)
            temp += " " + detail.mLabel;

        SpannableString span = new SpannableString(temp);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, detail.mSensorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(textSizeNormal), 0, detail.mSensorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_FFB3B3B3), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), detail.mSensorName.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(textSizeSmall), detail.mSensorName.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMsnViewHolder.mMessageTextView1.setText(span);

        // The second line uses the same split at the symbol name's length, for example "ABC" + " "
        // + message, so the large white span covers only [0,3).
        String temp2 = String.format("%s %s", detail.mSymbolName, detail.mMsg);
        span = new SpannableString(temp2);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, detail.mSymbolName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(textSizeNormal), 0, detail.mSymbolName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_FFB3B3B3), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), detail.mSymbolName.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(textSizeSmall), detail.mSymbolName.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMsnViewHolder.mMessageTextView2.setText(span);

        mMsnViewHolder.layoutOneLine();
    }

    /**
     * An empty condition ID returns null without touching the alert service; otherwise the service
     * is used without a null check.
     */
    private AlertCondition findSymbolCondition(String conditionID)
    {
        if (DjHelper.isEmpty(conditionID))
            return null;
        
        AlertDataSource alertDS = SymbolDataManager.getInstance().getAlertConditionSvc();
        return alertDS.getCondition(conditionID);
    }
    
    /**
     * True only for a non-null condition whose TypeID is "3" and SubTypeID "2"; string equals
     * keeps null IDs from throwing.
     */
    private boolean isEventCondition(AlertCondition condition)
    {
        if (condition != null)
            return "3".equals(condition.TypeID) && "2".equals(condition.SubTypeID);
        
        return false;
    }

    /**
     * True only for a non-null condition whose TypeID is "4".
     */
    private boolean isNewsCondition(AlertCondition condition)
    {
        if (condition != null)
            return "4".equals(condition.TypeID);
        
        return false;
    }
    
    /**
     * Builds the same key that handleSensorData uses for alerts and checks whether the registry
     * maps it to "3.1".
     */
    private boolean isStockPurchaseCondition(AlertCondition condition)
    {
        if (condition == null)
            return false;
        
        String key = String.format("%s%s%s", PushMsgType.SC_Alert.getName(), condition.TypeID, condition.SubTypeID);
        
        return "3.1".equals(PushMsgRegistry.getInstance().getEnableType(key));
    }
    
    /**
     * Precedence is purchase, then event, then news, and the warning title otherwise.
     */
    private int getAlertTitleResId(boolean isStockPurchase, boolean isEvent, boolean isNews)
    {
        if (isStockPurchase)
            return AppResources.AppString.string_msn_stockPurchase;
        else if (isEvent)
            return AppResources.AppString.string_msn_event;
        else if (isNews)
            return AppResources.AppString.string_msn_news;
        else
            return AppResources.AppString.string_msn_warning;
    }
    
    /**
     * Concatenates symbol name, a space, the label string and the price with no space before the
     * price; for example "ABC " + label + "12.5".
     */
    private CharSequence buildPriceText(SensorPushMsg detail, int stringId)
    {
        return detail.mSymbolName + " " + mContext.getString(stringId) + detail.mPrice;
    }

    /**
     * Creates and attaches the trade holder on first use. mLastViewType is set to TradeMatch for
     * order reports too.
     */
    private void bindTradeContent(MsnItem record)
    {
        if (mTradeMsnViewHolder == null)
        {
            createTradeMsnViewHolder();
            mSingleMessageViewHolder.mContentContainer.addView(mTradeMsnViewHolder.mRootLayout);
        }
        
        showOnlyChild(mTradeMsnViewHolder.mRootLayout);
        mLastViewType = PushMsgType.TradeMatch;
        bindTradeRecord(record);
    }

    /**
     * Does nothing while the panel is hidden. Otherwise the resize is posted to the list view so
     * it runs after the pending adapter change and layout.
     */
    private void refreshMultiPanel()
    {
        if (mMultiMessageViewHolder.mRootLayout.getVisibility() != View.VISIBLE)
            return;
        
        mMultiMessageViewHolder.mMessageListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMultiMessageViewHolder.mRootLayout != null)
                    mMultiMessageViewHolder.mRootLayout.resizeListView();
            }
        });
    }

    private void bindTradeRecord(MsnItem record)
    {
        if (record.type == PushMsgType.TradeMatch)
        {
            bindTradeMatch(record);
        }
        else if (record.type == PushMsgType.TradeOrder)
            bindTradeOrder(record);
    }

    /**
     * Shows a success or fail icon from the report, and the action description as the title. The
     * first symbol line colors its order-type prefix by order side and the rest white. For
     * example, with order type "Buy" (3 chars), the side color covers [0,3).
     */
    private void bindTradeOrder(MsnItem record)
    {
        OrderReportRecord holding = (OrderReportRecord) record.record;
        mTradeMsnViewHolder.setSuccessIcon(!holding.isFail());

        mTradeMsnViewHolder.mCategoryTextView.setText(holding.getActionDesc());

        String temp = holding.getOrderType1() + " " + holding.getSymbolNameNoWrap1();

        SpannableString span = new SpannableString(temp);
        span.setSpan(
                new ShadowColorSpan(getTradeColor(holding.getBS1()), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx), ViewUtils
                        .getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, holding.getOrderType1().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), holding.getOrderType1().length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTradeMsnViewHolder.mSymbolTextView1.setText(span);

        // The sequence line puts the display name and a space before the display number only when
        // the name is non-empty.
        temp = "";
        if (!DjHelper.isEmpty(holding.getAidDisPlayName()))
            temp = holding.getAidDisPlayName() + " ";

        temp += holding.getDisplayNoDesc();
        mTradeMsnViewHolder.mSequenceTextView.setText(temp);

        // A report without a second symbol shows the price and quantity; one with a second symbol
        // shows a second styled symbol line instead.
        if (DjHelper.isEmpty(holding.getSymbolID2()))
        {
            mTradeMsnViewHolder.showMetaLayout();
            mTradeMsnViewHolder.mPriceTextView.setText(holding.getPriceDesc());
            mTradeMsnViewHolder.mQuantityTextView.setText(holding.getQtyDesc());
        }
        else
        {
            mTradeMsnViewHolder.showSymbolLayout2();

            temp = holding.getOrderType2() + " " + holding.getSymbolNameNoWrap2();
            span = new SpannableString(temp);

            span.setSpan(
                    new ShadowColorSpan(getTradeColor(holding.getBS2()), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx), ViewUtils
                            .getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, holding.getOrderType2().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(
                    new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                            ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), holding.getOrderType2().length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTradeMsnViewHolder.mSymbolTextView2.setText(span);
        }
    }

    /**
     * Maps the side to a color: B and S each have their own, and any other value, including null,
     * gets a third.
     */
    private int getTradeColor(OrderSide side)
    {
        int colorId;
        if (OrderSide.B == side)
            colorId = AppResources.AppColor.color_default_17;
        else if (OrderSide.S == side)
            colorId = AppResources.AppColor.color_default_22;
        else
            colorId = AppResources.AppColor.color_default_27;

        return ViewUtils.getColor(mContext, colorId);
    }

    /**
     * Same layout as bindTradeOrder, but a match always gets the success icon, uses the state
     * description as title and reads the leg-1 price and quantity.
     */
    private void bindTradeMatch(MsnItem record)
    {

        OrderRecord holding = (OrderRecord) record.record;
        mTradeMsnViewHolder.setSuccessIcon(true);
        mTradeMsnViewHolder.mCategoryTextView.setText(holding.getStateDesc());

        String temp = holding.getOrderType1() + " " + holding.getSymbolNameNoWrap1();

        SpannableString span = new SpannableString(temp);
        span.setSpan(new ShadowColorSpan(getTradeColor(holding.getBS1()), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx), ViewUtils
                .getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, holding.getOrderType1().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                        ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), holding.getOrderType1().length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTradeMsnViewHolder.mSymbolTextView1.setText(span);

        temp = "";
        if (!DjHelper.isEmpty(holding.getAidDisPlayName()))
            temp = holding.getAidDisPlayName() + " ";

        temp += holding.getDisplayNoDesc();
        mTradeMsnViewHolder.mSequenceTextView.setText(temp);

        if (DjHelper.isEmpty(holding.getSymbolID2()))
        {
            mTradeMsnViewHolder.showMetaLayout();
            mTradeMsnViewHolder.mPriceTextView.setText(holding.getPriceDesc1());
            mTradeMsnViewHolder.mQuantityTextView.setText(holding.getQtyDesc1());
        }
        else
        {
            mTradeMsnViewHolder.showSymbolLayout2();
            temp = holding.getOrderType2() + " " + holding.getSymbolNameNoWrap2();

            span = new SpannableString(temp);
            span.setSpan(
                    new ShadowColorSpan(getTradeColor(holding.getBS2()), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx), ViewUtils
                            .getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), 0, holding.getOrderType2().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(
                    new ShadowColorSpan(ViewUtils.getColor(mContext, AppResources.AppColor.color_default_white), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_radius), ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dx),
                            ViewUtils.getDimension(mContext, AppResources.AppDimen.dimen_shadow_dy)), holding.getOrderType2().length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTradeMsnViewHolder.mSymbolTextView2.setText(span);
        }
    }

    /**
     * Creates the player lazily and releases it when playback completes, so each finished tone
     * frees its resources and the next call creates a new one. A call while the tone is still
     * playing does not restart it.
     */
    private void playMatchTone() throws IOException
    {
        if (mediaPlayer == null)
        {
            mediaPlayer = MediaPlayer.create(mContext, AppResources.AppRaw.msnotify);
            mediaPlayer.setLooping(false);

            mediaPlayer.setOnCompletionListener(new OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        }

        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    /**
     * Re-reads the preference object from the shared store and caches the four notify and tone
     * flags used by the filters.
     */
    private void loadPreferences()
    {
        mPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        mEnableMatchNotify = mPreference.isShowMatchHint();
        mEnableOrderNotify = mPreference.isShowOrderHint();
        mMatchReportHitToneEnable = mPreference.isShowMatchHintTone();
        mPushNotificationHitToneEnable = mPreference.isPushNotificationTone();
    }

    /**
     * Fades the content container to transparent over 300 ms. The expand button is shown at the
     * start and the container is GONE at the end. The state becomes SINGLE_COLLAPSE at once,
     * before the fade finishes.
     */
    private void animateSingleCollapse()
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mSingleMessageViewHolder.mContentContainer, View.ALPHA, 0.f);
        animation.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (mSingleMessageViewHolder.mExpend != null)
                    mSingleMessageViewHolder.mExpend.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mSingleMessageViewHolder.mContentContainer.setVisibility(View.GONE);
            }
        });

        animation.setDuration(MAX_ANIMATION_DURATION);
        animation.start();

        msnViewState = ViewState.SINGLE_COLLAPSE;
    }

    /**
     * Posted to the main thread. The top layout's height is set, and when the root is attached
     * through the window manager its window height is updated as well.
     */
    private void updateTopLayoutHeight(final int height)
    {
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                View topLayout = mMessageTopLayout;
                LayoutParams params = topLayout.getLayoutParams();
                params.height = height;
                topLayout.setLayoutParams(params);
                topLayout.requestLayout();

                if (mViewHolder.getLayoutParams() instanceof WindowManager.LayoutParams)
                {
                    WindowManager.LayoutParams wmParam = (WindowManager.LayoutParams) mViewHolder.getLayoutParams();
                    wmParam.height = height;
                    mWindowManager.updateViewLayout(mViewHolder, wmParam);
                }
            }
        });
    }

    private void resetTopLayoutHeight()
    {
        updateTopLayoutHeight(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fades from 0 to 1 when showing and from 1 to 0 otherwise. At the end the view is VISIBLE or
     * INVISIBLE to match, and it is released from the shared guard, which also blocks fades while
     * a highlight runs.
     */
    private void animateFade(final View view, final boolean show)
    {
        if (mAnimationViewVector.contains(view))
            return;

        mAnimationViewVector.add(view);

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, View.ALPHA, show ? 0 : 1.f, show ? 1.f : 0.f);
        animation.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mAnimationViewVector.remove(view);
            }
        });
        animation.setDuration(MAX_ANIMATION_DURATION);
        animation.start();
    }

    /**
     * With the strip visible, the item slides out first and is acted on when the slide ends;
     * otherwise it is acted on at once. It always returns false.
     */
    private boolean handleRowTap(final MsnItem row)
    {
        if (mMessageTopLayout.getVisibility() == View.VISIBLE)
        {
            SimpleAnimationListener listener = new SimpleAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    handleRowAction(row);
                }
            };

            slideOutRight(getHighLightView(row.type), listener);
        }
        else
            handleRowAction(row);
        
        return false;
    }

    /**
     * Drops related items and redraws before the click reaches the listener. Only TradeMatch,
     * TradeOrder, SC_Sensor and SC_Announcement types are dispatched; other types are removed
     * without notifying the listener.
     */
    private void handleRowAction(MsnItem record)
    {
        removeItemRecords(record);
        refreshView();

        MatchReportCallbacks.notifyNotificationClick(record.type);

        switch (record.type.getEnum())
        {
            case TradeMatch:
                dispatchMatchClick((OrderRecord) record.record);
                break;
            case TradeOrder:
                dispatchOrderClick((OrderReportRecord) record.record);
                break;
            case SC_Sensor:
            case SC_Announcement:
                dispatchPushClick(record);
                break;
            default:
                break;
        }
    }
    
    /**
     * Leaves only onAnimationEnd for subclasses to write.
     */
    private abstract class SimpleAnimationListener implements AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }
    
    /**
     * Slides from one view-width to the left into place over 150 ms; a view not yet laid out has
     * width 0 and shows no movement. For example, a width of 720 starts at x = -720. A null view
     * or listener is allowed.
     */
    private void slideInLeft(View view, AnimationListener listener)
    {
        if (view == null)
            return;

        Animation animation = new TranslateAnimation(-view.getWidth() , 0, 0, 0);
        animation.setDuration(150);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Slides from its place to one view-width right over 150 ms; the listener's end callback is
     * where callers remove the item.
     */
    private void slideOutRight(View view, AnimationListener listener)
    {
        if (view == null)
            return;

        Animation animation = new TranslateAnimation(0, view.getWidth() , 0, 0);
        animation.setDuration(150);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
    
    public boolean isMultiPanelShowing()
    {
        return (mMultiMessageViewHolder.mRootLayout != null && mMultiMessageViewHolder.mRootLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * The collapse is posted to the main thread and happens only if the panel is visible when this
     * is called.
     */
    public void collapseMultiPanel()
    {
        if (mMultiMessageViewHolder.mRootLayout != null && mMultiMessageViewHolder.mRootLayout.getVisibility() == View.VISIBLE)
        {
            MainThread.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mMultiMessageViewHolder.mRootLayout.collapse();
                }
            });
        }
    }

    /**
     * Calls the panel's hide directly instead of collapse, only while it is visible.
     */
    public void dismissMultiPanel()
    {
        if (mMultiMessageViewHolder.mRootLayout != null && mMultiMessageViewHolder.mRootLayout.getVisibility() == View.VISIBLE)
        {
            mMultiMessageViewHolder.mRootLayout.hide();
        }
    }

    /**
     * Clears the running flag first so callbacks still arriving are ignored. It then detaches from
     * every source, empties the lists, releases adapters, popups and views, and drops the context.
     * Pending removal messages are not cancelled here; handleMessage ignores them once the flag is
     * false. No other method should be called afterwards.
     */
    public void destroy()
    {
        synchronized (this)
        {
            mIsRunning = false;
        }
        
        unregisterTradeListeners();
        TradeServiceHost.removeStatusCallback(this);

        ExitCallbacks.removeListener(this);
        MemoryCallbacks.removeListener(this);

        mUnreadList.clear();
        mRecordList.clear();
        mPushList.clear();
        
        mOnMsnItemClickListener = null;

        mSingleMessageViewHolder.unbindTouchListener();
        mMultiMessageViewHolder.release();
        mMessageTopLayout.setOnClickListener(null);

        if (mMsnMatchMessageAdapter != null)
        {
            mMsnMatchMessageAdapter.release();
            mMsnMatchMessageAdapter = null;
        }

        if (mMsnStrategyMessageAdapter != null)
        {
            mMsnStrategyMessageAdapter.release();
            mMsnStrategyMessageAdapter = null;
        }

        if (mMsnNetworkStateToast != null)
            mMsnNetworkStateToast.dismiss();

        if (mMsnPortfolioStateToast != null)
            mMsnPortfolioStateToast.dismiss();

        mViewHolder.removeAllViews();
        mContext = null;
        mWindowManager = null;
        mLayoutInflater = null;
        mDetector = null;

        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Showing the state only recomputes visibility. Clearing it goes through refreshSymbolState,
     * which can also hide the top layout when nothing else is pending.
     */
    public void setSymbolState(boolean showSymbolState, String symbolID, String symbolState, String hitTime)
    {
        mMsnSymbolState.setState(showSymbolState, symbolID, symbolState, hitTime);

        if (showSymbolState)
            updateVisibility();
        else
            refreshSymbolState();
    }

    /**
     * Hides the persistent strip once no symbol is set. With nothing unread, a showing processing
     * indicator becomes the only visible child; otherwise the top layout is hidden. Visibility is
     * recomputed last.
     */
    private void refreshSymbolState()
    {
        if (mMsnSymbolState.isSymbolEmpty())
        {
            if (mMsnSymbolState.mSymbolStateLayout.getVisibility() == View.VISIBLE)
            {
                mMsnSymbolState.mSymbolStateLayout.setVisibility(View.GONE);
            }
        }

        if (mUnreadList.size() == 0)
        {
            if (mProcessingMsnViewHolder != null && mProcessingMsnViewHolder.isShowing())
            {
                showOnlyChild(mProcessingMsnViewHolder.mRootLayout);
            }
            else if (mMessageTopLayout.getVisibility() == View.VISIBLE)
            {
                mMessageTopLayout.setVisibility(View.GONE);
            }
        }

        updateVisibility();
    }

    /**
     * Manages two copies of the same layout: a persistent strip and a popup copy shown briefly on
     * each state change. Both refresh their hit time every minute while a state is set.
     */
    private static class SymbolStateHolder
    {
        ViewGroup mViewHolder;
        View mSymbolStateLayout;
        TextView mSymbolStateHitTimeTextView;
        TextView mPopupSymbolStateHitTimeTextView;
        AutoFitTextView mSymbolStateTextView;
        AutoFitTextView mPopupSymbolStateTextView;
        View mPopupSymbolStateLayout;
        Button mCloseButton;
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
        String mSymbolID = "";
        String mSymbolState;
        String mHitTime;
        UpdateTimeRunnable mUpdateTimeRunnable = new UpdateTimeRunnable();

        void init(LayoutInflater inflater, ViewGroup viewHolder)
        {
            mViewHolder = viewHolder;
            
            // The persistent copy is added first, so later lookups through mViewHolder find its
            // views before the popup's, whose views are looked up through the popup layout itself.
            mSymbolStateLayout = inflater.inflate(AppResources.AppLayout.layout_msn_symbol_state, null);
            mSymbolStateLayout.setVisibility(View.GONE);
            mViewHolder.addView(mSymbolStateLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // Outside full screen each strip is one status bar tall.
            if (!FullScreenHelper.isFullScreen())
                mSymbolStateLayout.getLayoutParams().height = ViewUtils.getStatusBarHeight(viewHolder.getContext());

            mSymbolStateTextView = (AutoFitTextView) (mViewHolder.findViewById(AppResources.AppId.id_msn_symbol_state_text_view));
            mSymbolStateHitTimeTextView = (TextView) (mViewHolder.findViewById(AppResources.AppId.id_msn_symbol_state_time_text_view));

            mPopupSymbolStateLayout = inflater.inflate(AppResources.AppLayout.layout_msn_symbol_state, null);
            mPopupSymbolStateLayout.setVisibility(View.GONE);
            mViewHolder.addView(mPopupSymbolStateLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            if (!FullScreenHelper.isFullScreen())
                mPopupSymbolStateLayout.getLayoutParams().height = ViewUtils.getStatusBarHeight(viewHolder.getContext());

            mPopupSymbolStateTextView = (AutoFitTextView) (mPopupSymbolStateLayout.findViewById(AppResources.AppId.id_msn_symbol_state_text_view));
            mPopupSymbolStateHitTimeTextView = (TextView) (mPopupSymbolStateLayout.findViewById(AppResources.AppId.id_msn_symbol_state_time_text_view));

            // The popup copy hides its close button; the visible one comes from the persistent
            // copy through mViewHolder.
            View closeButton = mPopupSymbolStateLayout.findViewById(AppResources.AppId.id_msn_symbol_state_close);
            closeButton.setVisibility(View.INVISIBLE);

            mCloseButton = (Button) mViewHolder.findViewById(AppResources.AppId.id_msn_symbol_state_close);
        }

        /**
         * A null or empty ID both count as no symbol state.
         */
        boolean isSymbolEmpty()
        {
            return mSymbolID == null || mSymbolID.isEmpty();
        }
        
        void clear()
        {
            String emptyString = "";
            mSymbolStateTextView.setText(emptyString);
            mSymbolStateHitTimeTextView.setText(emptyString);
            mPopupSymbolStateTextView.setText(emptyString);
            mPopupSymbolStateHitTimeTextView.setText(emptyString);
            mSymbolID = emptyString;
            mSymbolState = emptyString;
            mHitTime = emptyString;
        }
        
        /**
         * Formats the system's last update time as hours and minutes and writes it to both strips.
         */
        protected void updateHitTime()
        {
            Date date = SystemStatus.getInstance().getLastUpdate();
            mHitTime = mTimeFormat.format(date);
            mSymbolStateHitTimeTextView.setText(mHitTime);
            mPopupSymbolStateHitTimeTextView.setText(mHitTime);
        }

        /**
         * The hitTime argument is not read; the time shown always comes from updateHitTime.
         * Showing stores the ID and state text, shows both strips with the popup in front, hides
         * the popup after STATE_POPUP_DURATION and schedules the minute refresh. Hiding clears
         * everything and stops the refresh.
         */
        public void setState(boolean show, String symbolID, String symbolState, String hitTime)
        {
            if (show)
            {
                updateHitTime();
                mSymbolID = symbolID;
                mSymbolState = symbolState;

                mSymbolStateTextView.setText(symbolState);
                mPopupSymbolStateTextView.setText(symbolState);

                float stateSize = mSymbolStateTextView.getTextSize();
                float hitTimeSize = mSymbolStateHitTimeTextView.getTextSize();

                // Keeps the time text no larger than the state text: with a state size of 30 px
                // and a time size of 36 px, the time becomes 29 px. A state size of 1 px or less
                // is used unchanged.
                if (hitTimeSize > stateSize)
                {
                    stateSize -= stateSize > 1f ? 1 : 0;
                    mSymbolStateHitTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateSize);
                    mPopupSymbolStateHitTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateSize);
                }

                mSymbolStateLayout.setVisibility(View.VISIBLE);
                mPopupSymbolStateLayout.setVisibility(View.VISIBLE);
                mViewHolder.bringChildToFront(mPopupSymbolStateLayout);
                mViewHolder.invalidate();
                mViewHolder.requestLayout();
                
                mViewHolder.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPopupSymbolStateLayout.setVisibility(View.GONE);
                        mViewHolder.invalidate();
                        mViewHolder.requestLayout();
                    }
                }, STATE_POPUP_DURATION);

                // Refresh the hit time at the start of the next minute.
                Date date = SystemStatus.getInstance().getLastUpdate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int seconds = calendar.get(Calendar.SECOND);
                // With the last update at 42 s past the minute, 60000 - 42000 gives 18000 ms until
                // the next minute starts; the clamp keeps the delay at zero or above.
                int ms = 60000 - seconds * 1000;

                if(ms < 0)
                    ms = 0;
                
                mViewHolder.postDelayed(mUpdateTimeRunnable, ms);
            }
            else
            {
                clear();
                
                if (mSymbolStateLayout.getVisibility() == View.VISIBLE)
                    mSymbolStateLayout.setVisibility(View.GONE);

                if (mPopupSymbolStateLayout.getVisibility() == View.VISIBLE)
                    mPopupSymbolStateLayout.setVisibility(View.GONE);
                
                // Removing the callback stops the once-a-minute chain that UpdateTimeRunnable
                // keeps reposting.
                mViewHolder.removeCallbacks(mUpdateTimeRunnable);
            }
        }
        
        /**
         * Updates the time, then reposts itself every 60 s until setState(false) removes it.
         */
        class UpdateTimeRunnable implements Runnable
        {
            @Override
            public void run()
            {
                updateHitTime();
                mViewHolder.postDelayed(mUpdateTimeRunnable, 60 * 1000);
            }
        }
    }
    
    /**
     * Status popup that remembers the last shown connection status, starting from
     * Connected_Continued_OK.
     */
    private static class NetworkStateToast extends StatusPopup
    {
        SpotStatus mConnStatus;
        
        public NetworkStateToast(Context context)
        {
            super(context);
            mConnStatus = SpotStatus.Connected_Continued_OK;
        }
        
        /**
         * Skips only when the same status is already showing as always-show. Any other case
         * dismisses and re-shows. Non-connected states stay up until dismissed, and connected
         * states use the popup's normal hiding.
         */
        public void showState(View anchor, SpotStatus connStatus)
        {
            if (mConnStatus == connStatus && mIsAlwaysShow && isShowing())
                return;
            
            mConnStatus = connStatus;
            
            if (isShowing())
                dismiss();
            
            setAlwaysShow(!isConnectedState(mConnStatus));
            setMessage(getStatusText(connStatus));
            showAtBottom(anchor);
        }

        private boolean isConnectedState(SpotStatus connStatus)
        {
            return SpotStatus.isConnectedState(connStatus);
        }

        /**
         * Connecting and Disconnected have their own text, and both Connected_Continued states
         * share the connected text; any other status gives an empty message.
         */
        private String getStatusText(SpotStatus connStatus)
        {
            String message = "";
            ThemeManager uiTheme = ThemeManager.getInstance();
            
            switch (connStatus)
            {
                case Connecting:
                    message = uiTheme.getUIText(AppResources.AppString.string_GEN_Spot_Connecting);
                    break;
                case Disconnected:
                    message = uiTheme.getUIText(AppResources.AppString.string_GEN_Spot_Disconnected);
                    break;
                case Connected_Continued_OK:
                case Connected_Continued_FAIL:
                    message = uiTheme.getUIText(AppResources.AppString.string_GEN_Spot_Connected);
                    break;
                default:
                    break;
            }
            
            return message;
        }
    }

    /**
     * Holds the views of the sensor content layout. Its close icon consumes the newest unread
     * item.
     */
    class MsnViewHolder
    {
        View mRootLayout;
        View mHighLightLayout;
        View mCategoryLayout;
        TextView mCategoryTextView;
        TextView mMessageTextView1;
        TextView mMessageTextView2;
        ImageView mCloseImageView;

        MsnViewHolder(View rootLayout)
        {
            mRootLayout = rootLayout.findViewById(AppResources.AppId.id_msn_contentRootLayout);
            mHighLightLayout = rootLayout.findViewById(AppResources.AppId.id_msn_highLightLayout);
            mCategoryLayout = rootLayout.findViewById(AppResources.AppId.id_msn_categoryLayout);
            mCategoryTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_categoryTextView);
            mMessageTextView1 = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_messageTextView1);
            mMessageTextView2 = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_messageTextView2);
            mCloseImageView = (ImageView) rootLayout.findViewById(AppResources.AppId.id_msn_closeImageView);

            mCloseImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    consumeFirstUnread();
                }
            });
            
            // Top and bottom padding is 8 dp in full screen and 18 dp otherwise; left and right
            // padding keep their values.
            int padding;
            
            if (FullScreenHelper.isFullScreen())
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_8dp);
            else
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_18dp);
            
            mHighLightLayout.setPadding(mHighLightLayout.getPaddingLeft(), padding, mHighLightLayout.getPaddingRight(), padding);
        }

        /**
         * Two-line mode gives the first text view two lines and removes the second view.
         */
        void layoutTwoLines()
        {
            mMessageTextView1.setLines(2);
            mMessageTextView2.setVisibility(View.GONE);
        }

        /**
         * One-line mode limits the first view to one line and shows the second below it.
         */
        void layoutOneLine()
        {
            mMessageTextView1.setLines(1);
            mMessageTextView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the views of the trade content layout. Its close icon consumes the newest unread item,
     * and its category padding depends on full screen like the sensor holder's.
     */
    class TradeMsnViewHolder
    {
        int mSuccessIconRes = AppResources.AppDrawable.icon_d_02;
        int mFailIconRes = AppResources.AppDrawable.icon_d_01;

        View mRootLayout;
        View mHighLightLayout;
        View mCategoryLayout;
        TextView mCategoryTextView;
        TextView mSequenceTextView;
        View mMetaLayout;
        TextView mPriceTextView;
        TextView mQuantityTextView;

        ImageView mIconImageView;

        View mSymbolLayout1;
        TextView mSymbolTextView1;
        ImageView mCloseImageView;

        View mSymbolLayout2;
        TextView mSymbolTextView2;

        public TradeMsnViewHolder(View rootLayout)
        {
            mRootLayout = rootLayout.findViewById(AppResources.AppId.id_msn_contentRootLayout);
            mHighLightLayout = rootLayout.findViewById(AppResources.AppId.id_msn_highLightLayout);
            mCategoryLayout = rootLayout.findViewById(AppResources.AppId.id_msn_categoryLayout);
            mCategoryTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_categoryTextView);

            mIconImageView = (ImageView) rootLayout.findViewById(AppResources.AppId.id_msn_iconImageView);

            mSymbolLayout1 = rootLayout.findViewById(AppResources.AppId.id_msn_symbolLayout1);
            mSymbolTextView1 = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_symbolTextView1);
            mCloseImageView = (ImageView) rootLayout.findViewById(AppResources.AppId.id_msn_closeImageView);

            mCloseImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    consumeFirstUnread();
                }
            });

            mSymbolLayout2 = rootLayout.findViewById(AppResources.AppId.id_msn_symbolLayout2);
            mSymbolTextView2 = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_symbolTextView2);

            mMetaLayout = rootLayout.findViewById(AppResources.AppId.id_msn_metaLayout);
            mPriceTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_priceTextView);
            mQuantityTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_quantityTextView);
            mSequenceTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_sequenceTextView);
            
            int padding;
            
            if (FullScreenHelper.isFullScreen())
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_8dp);
            else
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_18dp);
            
            mCategoryLayout.setPadding(0, padding, 0, padding);
        }

        public void setSuccessIcon(boolean isSuccess)
        {
            mIconImageView.setImageResource(isSuccess ? mSuccessIconRes : mFailIconRes);
        }

        /**
         * The meta layout and the second symbol layout are exclusive; each method shows one, hides
         * the other and blanks the hidden text so stale values never reappear.
         */
        public void showMetaLayout()
        {
            mMetaLayout.setVisibility(View.VISIBLE);
            mSymbolLayout2.setVisibility(View.GONE);
            mSymbolTextView2.setText("");
        }

        public void showSymbolLayout2()
        {
            mSymbolLayout2.setVisibility(View.VISIBLE);
            mMetaLayout.setVisibility(View.GONE);
            mPriceTextView.setText("");
            mQuantityTextView.setText("");
        }
    }

    /**
     * Processing indicator views plus a separate showing flag that the controller checks instead
     * of view visibility.
     */
    class ProcessingMsnViewHolder
    {
        boolean mIsShowing = false;
        View mRootLayout;
        View mHighLightView;
        TextView mCategoryTextView;
        ShadowTextView mProcessTextView;
        ShadowTextView mMessageTextView;
        ProgressBar mProgressBar;
        ImageView mIcon;

        public ProcessingMsnViewHolder(View rootLayout)
        {
            mRootLayout = rootLayout;
            mHighLightView = rootLayout.findViewById(AppResources.AppId.id_msn_highLightLayout);
            mCategoryTextView = (TextView) rootLayout.findViewById(AppResources.AppId.id_msn_categoryTextView);
            mProcessTextView = (ShadowTextView) mRootLayout.findViewById(AppResources.AppId.id_msn_progressTextView);
            mMessageTextView = (ShadowTextView) mRootLayout.findViewById(AppResources.AppId.id_msn_messageTextView);
            mProgressBar = (ProgressBar) mRootLayout.findViewById(AppResources.AppId.id_msn_progress_progressbar);
            mIcon = (ImageView) mRootLayout.findViewById(AppResources.AppId.id_msn_progress_icon);
            
            int padding;
            
            if (FullScreenHelper.isFullScreen())
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_8dp);
            else
                padding = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.dimen_size_18dp);
            
            mHighLightView.setPadding(0, padding, 0, padding);
        }

        public void setShowing(boolean value)
        {
            mIsShowing = value;
        }

        public boolean isShowing()
        {
            return mIsShowing;
        }
    }

    /**
     * Turns taps and flings on the single strip into item actions. Flings are measured in pixels
     * and pixels per second.
     */
    private class GestureListener extends SimpleOnGestureListener
    {
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        public GestureListener()
        {
        }

        /**
         * Acts on the newest unread item. When a leave dialog is required, the action waits for
         * the confirm button; otherwise it runs at once. It always returns false.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if (mUnreadList.size() <= 0)
                return false;

            // Captured before any dialog, so a confirm pressed later acts on the item that was
            // tapped even if newer ones arrived.
            final MsnItem row = mUnreadList.getFirst();

            if (MatchReportCallbacks.shouldShowLeaveDialog() == true)
            {
                DialogFactory.getInstance().createTitleMessageDialog(mContext)
                    .setTitleRes(AppResources.AppString.app_name)
                    .setMessageRes(AppResources.AppString.matchreport_confirm_message)
                    .setConfirmClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        handleRowTap(row);
                    }
                }).apply();
            }
            else
                handleRowTap(row);
            return false;
        }

        /**
         * Ignored while the panel is expanded. The checks run in order, so a diagonal fling is
         * judged by the first one that matches. A leftward swipe (over 120 px and 200 px/s) does
         * nothing, a rightward one consumes the newest item and returns true, and a downward one
         * does nothing. An upward swipe of over 80 px clears everything.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (mIsMultiMessageExpended)
                return false;

            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                return false;

            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                consumeFirstUnread();
                return true;
            }

            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
                return false;

            else if (e1.getY() - e2.getY() > 80f && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                // For example, an upward fling of 100 px at 300 px/s reaches this branch and
                // empties every list, then lets refreshSymbolState hide what is left.
                clearAll();
                refreshSymbolState();
            }

            return false;
        }
    }

    /**
     * Wraps the single-message strip and its content container. Its root sends touches to the
     * controller's onTouch.
     */
    private class SingleMessageViewHolder
    {
        private LinearLayout mRootLayout;
        private FrameLayout mContentContainer;
        private TextView mTitle;
        private TextView mCount;
        private Button mExpend;

        public SingleMessageViewHolder(View parent)
        {
            mRootLayout = (LinearLayout) parent.findViewById(AppResources.AppId.id_msn_single_message_layout);
            mContentContainer = (FrameLayout) parent.findViewById(AppResources.AppId.id_msn_single_message_container);
            bindTouchListener();
        }

        private void bindTouchListener()
        {
            mRootLayout.setOnTouchListener(MsnController.this);
        }

        public void unbindTouchListener()
        {
            mRootLayout.setOnTouchListener(null);
        }
    }

    /**
     * Wraps the sliding panel, its two tab buttons, the list and the close-all control; the panel
     * reports slide events back to the controller.
     */
    private class MultiMessageViewHolder
    {
        private TopSlidingPaneLayout mRootLayout;
        private Button mMatchMsg;
        private Button mStrategyMsg;
        private ListView mMessageListView;
        private TextView mCloseAll;

        public MultiMessageViewHolder(View parent)
        {
            mRootLayout = (TopSlidingPaneLayout) parent.findViewById(AppResources.AppId.id_msn_multi_message_layout);
            mRootLayout.setTopPanelSlideListener(MsnController.this);
            mMatchMsg = (Button) parent.findViewById(AppResources.AppId.id_msn_match_message);
            mMatchMsg.setSelected(true);
            mStrategyMsg = (Button) parent.findViewById(AppResources.AppId.id_msn_strategy_message);
            mMessageListView = (ListView) parent.findViewById(AppResources.AppId.id_msn_message_list);
            mCloseAll = (TextView) parent.findViewById(AppResources.AppId.id_msn_multi_msg_close_all);
            bindListeners();
        }

        private void bindListeners()
        {
            mMatchMsg.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectMessageTab(PushMsgType.TradeMatch);
                    refreshMultiPanel();
                }
            });

            mStrategyMsg.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectMessageTab(PushMsgType.SC_Sensor);
                    refreshMultiPanel();
                }
            });

            mMatchMsg.setSelected(true);

            // Close-all empties every list before collapsing, so onPanelCollapsed finds nothing
            // unread.
            mCloseAll.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clearAll();
                    mRootLayout.collapse();
                }
            });

            mRootLayout.setTopPanelSlideListener(MsnController.this);
        }

        /**
         * Detaches the adapter and every listener so the panel keeps no reference to the
         * controller after destroy.
         */
        public void release()
        {
            mMessageListView.setAdapter(null);
            mMatchMsg.setOnClickListener(null);
            mStrategyMsg.setOnClickListener(null);
            mCloseAll.setOnClickListener(null);
            mRootLayout.setTopPanelSlideListener(null);
        }
    }

    /**
     * Rearms both removal timers for every item, used after the panel collapses.
     */
    protected void refreshRemoveMessages()
    {
        scheduleRecordRemoval();
        schedulePushRemoval();
    }
    
    /**
     * Both removal codes remove the item carried in the message; after destroy every message is
     * declined.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (!isRunning())
            return false;
        
        switch (msg.what) {
            case MSG_REMOVE_PUSH:
            case MSG_REMOVE_MATCH:
                removeItem((MsnItem) msg.obj);
                return true;
            default:
                return false;
        }
    }
    
    public void scheduleRecordRemoval()
    {
        scheduleRemoval(MSG_REMOVE_MATCH, mPreference.getMatchDismissDelay(), mRecordList);
    }

    public void schedulePushRemoval()
    {
        scheduleRemoval(MSG_REMOVE_PUSH, mPreference.getPushDismissDelay(), mPushList);
    }
    
    /**
     * Cancels all pending messages of this code first, so repeated calls never stack timers, then
     * posts one per item with the same delay. For example, three items and 4000 ms all leave
     * together 4 s later, whatever their arrival times. A delay of zero or less only cancels.
     */
    private void scheduleRemoval(int messageType, int duration, List<MsnItem> items)
    {
        if (mRemoveMsgHandler == null)
            return;

        mRemoveMsgHandler.removeMessages(messageType);

        if (duration <= 0)
            return;

        if (items.size() > 0)
        {
            for (MsnItem item : items)
                mRemoveMsgHandler.postDelayedMessage(item, duration, messageType);
        }
    }
    
    /**
     * Display states of the overlay: the strip collapsed, the strip expanded, or the multi panel
     * expanded.
     */
    private enum ViewState
    {
        SINGLE_COLLAPSE, SINGLE_EXPEND, MULTI_EXPEND
    }

    /**
     * Receives the record of a clicked item, typed by kind: push, match or order.
     */
    public interface OnMsnItemClickListener
    {
        public void onPushClick(PushMsgInfo detail);

        public void onMatchClick(OrderRecord record);

        public void onOrderClick(OrderReportRecord record);
    }
    
    /**
     * Pairs a display type with its record. The record is an OrderRecord for TradeMatch, an
     * OrderReportRecord for TradeOrder and a SensorPushMsg for SC_Sensor; casts elsewhere depend
     * on this.
     */
    public class MsnItem
    {
        public PushMsgType type;
        public Object record;

        public MsnItem(PushMsgType type, Object record)
        {
            super();
            this.type = type;
            this.record = record;
        }
    }

    /**
     * Error callback with an empty body, so errors reported here change no state.
     */
    @Override
    public void onError(Object aSender, NamedItem aThemeObj)
    {
    }
}
