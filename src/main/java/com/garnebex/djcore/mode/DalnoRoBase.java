/*
 * Hosts a pluggable screen mode in a FrameLayout and drives it through a lifecycle. init stores
 * the host, then runs onInitialize and onCreate. start builds the view on its first call, replays
 * any actions that arrived before the view existed, and marks the mode as running. stop, pause and
 * resume all route through onActive, whose two flags gate key handling and data callbacks.
 * onActive also registers the mode with DataEventDispatcher on entering the foreground and
 * unregisters it on stop. Subclasses customise behaviour by overriding the protected on* hooks.
 */
package com.garnebex.djcore.mode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.R;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.util.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each quote and calculate listener method here is an empty default or returns null, for
 * subclasses to override. handleMessage forwards to onMessage.
 */
public class DalnoRoBase extends FrameLayout implements Handler.Callback,
        QuoteService.QuoteFieldListener, QuoteService.CalculateFieldListener,
        DalnoRo, DataEventDispatcher.SymbolDataListener, Runnable {

    public static final String ARG_MODEID = "modeid";
    public static final String ARG_HOSTID = "hostid";
    public ModeHost mHost = null;
    public String mModeName = "";
    public String mModeID = "";
    /**
     * Copied from the host in setIModeHost and shown in the demo view.
     */
    public String mHostID = "";
    /**
     * Once set, getParameter reads only from this element and ignores mParameterMap.
     */
    public EMode mModeData = null;

    protected Context mContext = null;
    protected View mView = null;
    protected View mModeView = null;
    /**
     * Starts true so that the first start() call reaches onActive.
     */
    protected boolean mIsStop = true;
    /**
     * mIsActive and mInForeground are written only by onActive. Both must be true for
     * isModeActive, key handling and data callbacks.
     */
    protected boolean mIsActive = false;
    protected boolean mInForeground = false;
    protected boolean mIsVisible = false;
    protected int mMessageID = 100;
    protected MessageHandler mHandler = null;

    protected HashMap<String, String> mParameterMap;
    /**
     * Shared by all instances, so modes without a mode_id attribute get "1", "2", and so on in
     * construction order.
     */
    private static AtomicInteger mIDMaker = new AtomicInteger(0);
    private final static Logger logger = LoggerFactory
            .getLogger(DalnoRoBase.class);
    /**
     * Holds calls to action() made while no mode view exists; start() replays them in arrival
     * order.
     */
    protected LinkedList<PendingAction> mPendingAction = null;

    static class PendingAction {
        PendingAction(ModeEvent actID, Object sender, List<?> params, Object userObj) {
            mActID = actID;
            mSender = sender;
            mParams = params;
            mUserObj = userObj;
        }

        ModeEvent mActID;
        Object mSender;
        List<?> mParams;
        Object mUserObj;
    }

    public DalnoRoBase(Context context) {
        this(context, null);
    }

    public DalnoRoBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DalnoRoBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mHandler = new MessageHandler(this, mMessageID);

        mParameterMap = new HashMap<String, String>();
        mPendingAction = new LinkedList<>();

        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DalnoRoBase, defStyle, 0);
        try {

            // getResourceId returns the default 0 when the attribute is absent, so 0 leaves the
            // name empty. getModeName then falls back to the class name.
            int resID = a.getResourceId(R.styleable.DalnoRoBase_mode_name, 0);
            if (resID > 0) {
                mModeName = getContext().getString(resID);
            } else {
                mModeName = "";
            }

            if (a.hasValue(R.styleable.DalnoRoBase_mode_id)) {
                mModeID = a.getString(R.styleable.DalnoRoBase_mode_id);
            } else {
                mModeID = Integer.toString(mIDMaker.incrementAndGet());
            }

            if (a.hasValue(R.styleable.DalnoRoBase_mode_parameters)) {
                String params = a
                        .getString(R.styleable.DalnoRoBase_mode_parameters);
                // Parsed with ";" as the pair separator; see addParameter(String).
                addParameter(params);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if parsing throws.
            a.recycle();
        }

        mContext = context;
    }

    @Override
    public void init(ModeHost host) {
        // The host is stored first so that onInitialize and onCreate can already use mHost and
        // mHostID. The host must not be null, since its ID is read.
        setIModeHost(host);
        Initialize();
    }

    public void setModeData(EMode mode) {
        mModeData = mode;
        // The element's ID replaces any ID taken from XML attributes or from the counter.
        mModeID = mode.ID;
    }

    public void setIModeHost(ModeHost host) {
        mHost = host;
        this.mHostID = host.getModeHostID();
    }

    @Override
    public String getModeID() {
        return mModeID;
    }

    @Override
    public String getModeName() {
        if (mModeName == null || mModeName.isEmpty()) {
            return this.getClass().getSimpleName();
        }
        return mModeName;
    }

    public void setModeID(String id) {
        mModeID = id;
    }

    public void setModeName(String name) {
        mModeName = name;
    }

    public void addParameter(String key, String value) {
        mParameterMap.put(key, value);
    }

    /**
     * Null or empty input is ignored. Parsed pairs are merged in, overwriting existing keys with
     * the same name.
     */
    public void addParameter(String params) {
        if (params == null) {
            return;
        }
        if (params.isEmpty()) {
            return;
        }
        HashMap<String, String> paramMap = UrlParser.parseParams(params, ";");

        mParameterMap.putAll(paramMap);
    }

    public String getParameter(String key) {
        if (mModeData != null) {
            return mModeData.getParamXmlValue(key);
        }
        return mParameterMap.get(key);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    final protected void create() {
        onCreate(mContext);
    }

    @Override
    public final void destroy() {
        // onDestroy runs before Terminate, while the host and views are still attached.
        onDestroy();
        Terminate();
    }

    public final void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean haveModeDataUI;
        // A non-null result from onCreateModeView is taken as already attached (attachToRoot is
        // true), so it is not added again. A null result falls back to onCreateView, whose view is
        // added below.
        View view = onCreateModeView(inflater, this, true);
        if (view == null) {
            haveModeDataUI = false;
            view = onCreateView(inflater, this);
        } else {
            haveModeDataUI = true;
        }
        // When the hook returns the same view as before, nothing changes. A different view
        // replaces the old one, which is removed first.
        if (mModeView != view) {
            if (mModeView != null) {
                logger.info("Mode {} create different view {} {}", getModeName(), mModeView, view);
                this.removeView(mModeView);
            }
            mModeView = view;
            if (haveModeDataUI == false) {
                this.addView(mModeView);
            }
        }
    }

    @Override
    public final void start() {
        if (mModeView == null) {
            createView();
        }
        // Queued actions go straight to onAction, since the view now exists. The queue is then
        // cleared so they run only once.
        if (mPendingAction.size() != 0) {
            for (PendingAction action : mPendingAction) {
                onAction(action.mActID, action.mSender, action.mParams,
                        action.mUserObj);
            }
            mPendingAction.clear();
        }
        // start leaves mInForeground false, so onVisible and event registration wait for resume().
        // For example: start gives (true,false), resume gives (true,true) and registers, pause
        // gives (true,false), and stop gives (false,false) and unregisters.
        if (mIsStop) {
            mIsStop = false;
            onActive(true, false);
        }
    }

    @Override
    public final void stop() {
        if (!mIsStop) {
            mIsStop = true;
            onActive(false, false);
        }
    }

    @Override
    public final void pause() {
        // Drops from foreground to background. With (true,false), neither onVisible nor
        // onInVisible runs, so the dispatcher registration stays in place but data callbacks are
        // filtered out.
        if (mIsActive && mInForeground) {
            onActive(true, false);
        }
    }

    @Override
    public final void resume() {
        // Acts only on an active mode that is in the background; the move to (true,true) triggers
        // onVisible.
        if (mIsActive && !mInForeground) {
            onActive(true, true);
        }
    }

    @Override
    public final void setModeViewVisible(boolean visible) {
        if (visible) {
            onModeViewVisible();
        } else {
            onModeViewInvisible();
        }
    }

    protected void onCreate(Context context) {
        logger.info("onCreate {}", getModeName());
    }

    protected void onDestroy() {
        logger.info("onDestroy {}", getModeName());
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        return createDemoView(inflater, container, false);
    }

    private View createDemoView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View v = inflater.inflate(R.layout.fragment_dalnoro_base, container, attachToRoot);
        TextView tv = (TextView) v.findViewById(R.id.text);

        tv.setText("Host:" + mHostID + " Mode:" + getModeName() + " ID:" + getModeID());

        // nextInt(255) yields 0 to 254 for each channel, giving each demo view a random opaque
        // colour.
        int color = Color.rgb(mRandomColor.nextInt(255), mRandomColor.nextInt(255), mRandomColor.nextInt(255));
        v.setBackgroundColor(color);
        return v;
    }

    protected void onModeViewVisible() {
        setVisibility(VISIBLE);
    }

    protected void onModeViewInvisible() {
        setVisibility(INVISIBLE);
    }

    public boolean isModeActive() {
        return mIsActive && mInForeground;
    }

    public final void Initialize() {
        // onInitialize always runs before onCreate.
        onInitialize();
        create();
    }

    protected void onInitialize() {
        logger.info("onInitialize {}", getModeName());
    }

    protected void onClearMemory() {
        ;
    }

    public final void Terminate() {
        // onTerminate runs before the host and handler are dropped. If mModeView is a ViewGroup it
        // is emptied and set to null, so later action() calls are queued again.
        onTerminate();
        mHost = null;

        if (mHandler != null) {
            mHandler.clearHandler();
            mHandler = null;
        }

        if (mView instanceof ViewGroup) {
            ((ViewGroup) mView).removeAllViews();
            mView = null;
        }
        if (mModeView instanceof ViewGroup) {
            final ViewGroup grp = ((ViewGroup) mModeView);
            grp.removeAllViews();
            mModeView = null;
        }
    }

    protected void onTerminate() {
        logger.info("onTerminate {}", getModeName());
    }

    @Override
    public final Object action(ModeEvent actID, Object sender, List<?> params, Object userObj) {
        // Before a view exists the call is queued and returns null; the real result is lost when
        // start() later replays it.
        if (mModeView == null) {
            mPendingAction.add(new PendingAction(actID, sender, params, userObj));
            return null;
        }
        return onAction(actID, sender, params, userObj);
    }

    protected Object onAction(ModeEvent actID, Object sender, List<?> params, Object userObj) {
        logger.info("onAction {} {}", actID, getModeName());
        switch (actID) {
            case KeyEvent:
                return onKeyEvent((KeyEvent) userObj);
            case ChangeSymbolID:
                // Missing trailing parameters become "". For example, ["2330","LIST"] calls
                // onSymbolIDChange("2330","LIST","").
                if (params.size() >= 3) {
                    onSymbolIDChange((String) params.get(0), (String) params.get(1), (String) params.get(2));
                } else if (params.size() >= 2) {
                    onSymbolIDChange((String) params.get(0), (String) params.get(1), "");
                } else {
                    onSymbolIDChange((String) params.get(0), "", "");
                }
                break;
            case ResetUIToDefault:
                onUIReset();
                break;
            case Activate:
                // Expects two Booleans, meaning active and in-foreground.
                onActive((Boolean) params.get(0), (Boolean) params.get(1));
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns false for null events, when the mode is not active in the foreground, or when this
     * view is not VISIBLE. Only ACTION_DOWN and ACTION_UP reach the hooks.
     */
    public boolean onKeyEvent(KeyEvent event) {

        if (event == null) {
            return false;
        }

        if (!isModeActive()) return false;

        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return onPreKeyDown(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return onPreKeyUp(event);
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void onUIReset() {
        logger.info("onUIReset {}", getModeName());
    }

    /**
     * Only (true,true) calls onVisible and only (false,false) calls onInVisible. The mixed states
     * change the flags but leave registration as it is.
     */
    protected void onActive(boolean active, boolean activeInForeground) {
        logger.info("onActive {} {} {}", active, activeInForeground, getModeName());

        mIsActive = active;
        mInForeground = activeInForeground;

        if (active && activeInForeground) {
            onVisible();
        }
        if (!active && !activeInForeground) {
            onInVisible();
        }
    }

    protected void onRefresh() {
    }

    protected void onSymbolIDChange(String symbolID, String listID, String source) {
        logger.info("onSymbolIDChange {} {} {} {}", symbolID, listID, source, getModeName());
    }

    protected void sendChangeSymbolID(String symbolID, String listID, String source) {
        List<String> params = new ArrayList<String>();

        params.add(symbolID);
        params.add(listID);
        params.add(source);

        // Needs mHost, which Terminate sets to null.
        mHost.onModeWindowNotify(this, ModeAction.ChangeSymbolID, params, null);
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        // Events are dropped unless the mode is active and in the foreground.
        if (mIsActive && mInForeground) {
            onDataEvent(event);
        }
    }

    public void onSymbolDataEventCallbackWorkerThread(DataEvent event) {
        if (mIsActive && mInForeground) {
            onDataEventWorkerThread(event);
        }
    }

    public void onDataEvent(DataEvent event) {

    }

    protected void onDataEventWorkerThread(DataEvent event) {

    }

    protected void registerEvent() {
        DataEventDispatcher.addListener(this);
    }

    protected void unregisterEvent() {
        DataEventDispatcher.removeListener(this);
    }

    /**
     * The default null makes createView use onCreateView.
     */
    protected View onCreateModeView(LayoutInflater inflater,
                                    ViewGroup container, boolean attachToRoot) {
        return null;
    }

    protected boolean onMessage(Message msg) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return onMessage(msg);
    }

    protected void onVisible() {
        logger.info("onVisible {}", getModeName());

        mIsVisible = true;
        registerEvent();
    }

    protected void onInVisible() {
        logger.info("onInVisible {}", getModeName());

        mIsVisible = false;
        unregisterEvent();
    }

    protected boolean onPreKeyDown(KeyEvent event) {
        return false;
    }

    protected boolean onPreKeyUp(KeyEvent event) {
        return false;
    }

    protected void registerQuoteService() {
        logger.info("registerQuoteService {}", getModeName());
        // Not called by this class; subclasses call it while mHost is set. A null QuoteSvc is
        // skipped.
        if (mHost.QuoteSvc() != null) {
            mHost.QuoteSvc().addListener(this);
        }
    }

    protected void unregisterQuoteService() {
        logger.info("unregisterQuoteService {}", getModeName());
        if (mHost.QuoteSvc() != null) {
            mHost.QuoteSvc().removeListener(this);
        }
    }

    @Override
    public void run() {

    }

    @Override
    @Deprecated
    public int[] getQuoteFieldID() {
        return null;
    }

    @Override
    @Deprecated
    public int[] getQuoteDataItemFieldID() {
        return null;
    }

    @Override
    public int[] getCalculateFieldID() {
        return null;
    }

    @Override
    @Deprecated
    public void onQuoteTableUpdate(String symbolID, SettleState state,
                                   QuoteValue[] values, Field[] fields) {

    }

    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable qTab) {

    }

    /**
     * A single generator shared by all instances for the demo-view colours.
     */
    private static Random mRandomColor = new Random();

}
