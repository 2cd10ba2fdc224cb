/*
 * Runs a trade-entry keyboard overlay that slides a numeric or five-price keyboard up from the
 * bottom of the screen. Two masks darken or frame the screen above and below the target edit
 * field, and a chosen view can be pushed up or shrunk out of the keyboard's way. The static
 * openKeyboard and closeKeyboard find the controller through the event-bus receiver
 * "KeyboardControllerFrameLayout" and track state in two static flags; when
 * AppConfig.mEnableNewTradeKeyboard is set, they hand everything to TradeKeyboardController2
 * instead. Every TypedTranslateAnimation adds to one shared counter, and KeyboardAnimationListener
 * counts it back down; at zero it either finishes opening (quote service, symbol lookup, event-bus
 * registration) or finishes closing (restoring views and releasing the symbol and its
 * subscriptions). The symbol is resolved through DataManager, either directly, through a
 * conversion callback, or through a FutureMake DataEvent passed to the UI-thread handler.
 */
package com.garnebex.djcoreview.trade.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboard;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericKeyboard;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易數字鍵盤控制器
 */
public class TradeKeyboardController extends RequestLayoutBlockRelativeLayout implements Handler.Callback, TradeFivePriceKeyboard.OnKeyboardClickListener, NumericKeyboard.CloseListener {

    static private final Logger logger = LoggerFactory.getLogger(TradeKeyboardController.class);

    // 單例模式
    private static TradeKeyboardController gKeyboardController = null;

    /**
     * True from the first openKeyboard until closeKeyboard. The animation listener reads it to
     * choose between reveal-on-start and finish-open-on-end handling.
     */
    private static boolean gKeyboardInOpen = false;
    /**
     * True from closeKeyboard until finishClose completes. While it is set, further closeKeyboard
     * calls return at once, so an out animation cannot be restarted mid-way.
     */
    private static boolean gKeyboardInClose = false;

    // 開啟、關閉動畫時間
    private static int gAnimationDuration = 400;

    /**
     * Mask above the band that leaves the edit field uncovered. startInAnimation sets its height
     * on each open.
     */
    private RelativeLayout mTopMask = null;
    /**
     * Mask below that band, sized to whatever height is left over after the top mask and the band.
     */
    private RelativeLayout mBottomMask = null;
    private NumericKeyboard mNumericKeyboard = null;
    /**
     * Numeric keyboards cached per style, indexed by KeyboardStyle.getVersionCode() and filled
     * lazily by getNumericKeyboard. The array length is the number of styles, so every version
     * code must fall below it.
     */
    private NumericKeyboard[] mNumericKeyboardInstanceArray = new NumericKeyboard[KeyboardStyle.values().length];
    private TradeFivePriceKeyboard mFivePriceKeyboard = null;
    private View mKeyboardContainer = null;
    /**
     * Private copy of the open request. It is null before the first open and again after
     * finishClose; startOutAnimation, hideKeyboardImmediately and restoreMoveUpView return early
     * on that null.
     */
    private TradeKeyboardConstants.KeyboardConfig mParameter = null;

    /**
     * Static, so it is shared by every controller instance. If it is still null when the keyboard
     * opens, symbol creation only logs an error.
     */
    private static DataManager mSymbolSvc = null;
    private static QuoteService mQuoteSvc = null;

    /* Last Animation information */
    private int mMoveUpViewMargin = 0;
    /**
     * The four location arrays receive getLocationOnScreen results: index 0 is X and index 1 is Y.
     * Only the Y values feed the layout arithmetic.
     */
    private int[] mFivePriceButtonScreenLocation = new int[2];
    private int[] mEditScreenLocation = new int[2];
    private int[] mTopViewScreenLocation = new int[2];
    private int[] mKeyboardScreenLocation = new int[2];
    /**
     * A new listener is created for each in or out animation. hideKeyboardImmediately reaches
     * finishClose through whichever listener was created last.
     */
    private KeyboardAnimationListener mAnimationListener = null;

    /* Used For Restore */
    private int mLastEditColor = 0;
    /**
     * Highlight color given to the edit during editing. It is loaded from resources in
     * onFinishInflate and replaced in startInAnimation whenever the edit supplies a non-zero color
     * of its own.
     */
    private int mEditColor = 0;
    /**
     * Background and text color of the five-price button, captured before the opened look is
     * applied. setFivePriceButtonDrawable(false) puts them back.
     */
    private Drawable mLastFivePriceButtonDrawable = null;
    private ColorStateList mLastFivePriceButtonTextColor;

    /**
     * Joined contract and strike id awaiting asynchronous conversion. handleMessage applies a
     * FutureMake result only when its joined source ids match this value case-insensitively; it is
     * empty when the id was applied directly.
     */
    private String mSymbolIDToMake = "";
    /**
     * Exists only between onOpenComplete and finishClose. onEvent drops events while it is null.
     */
    protected MessageHandler mUIThreadHandler;

    /**
     * Set when the close fallback is scheduled and cleared by any real onAnimationEnd, so the
     * delayed runnable only fires end callbacks that never arrived.
     */
    private boolean mIsNeedCallAnimationEnd = false;

    /**
     * Original layout height of the pushed view, saved only by the height push types. A value of 0
     * is read as nothing saved.
     */
    private int mMoveUpViewHeightLayoutParamsCatch = 0;
    /**
     * Y of the pushed view before the open animation. restoreMoveUpView writes it back, and the
     * default reverse distance is computed from it.
     */
    private float mMoveUpViewYCatch = 0;

    protected SymbolKey mSymbolKey;
    protected StockDetail mSymbolInfo;
    protected boolean mIsSymbolInfoReady;
    /**
     * Created once, on the first applySymbolId, and installed into the five-price keyboard. Later
     * symbols reuse it.
     */
    protected BidAskPresenter mBidAskWrapper;

    protected void registerEventBus() {
        EventBus.register(this);
    }

    protected void unregisterEventBus() {
        EventBus.unregister(this);
    }

    /**
     * Get KeyboardController Singleton
     *
     * @return TradeKeyboardController
     */
    public static TradeKeyboardController getInstance() {
        // Resolves the controller on every call, rather than from a cached field: it takes the
        // first view registered under "KeyboardControllerFrameLayout" and finds the controller
        // child by id. It returns null when nothing is registered.
        LinkedList<Object> listeners = com.garnebex.djcore.base.eventbus.EventBus.getReceivers("KeyboardControllerFrameLayout");

        if ((listeners != null) && (listeners.size() > 0)) {
            View keyboardControllerContainer = (View) listeners.get(0);
            View keyboardController = keyboardControllerContainer.findViewById(ResourceIds.IdRes.id_keyboard_controller);
            return (TradeKeyboardController) keyboardController;
        } else {
            logger.error("Not register KEYBOARD_CONTROLLER_FRAMELAYOUT");
        }

        return null;
    }

    /**
     * Get keyboard is Open?
     *
     * @return boolean
     */
    public static boolean isKeyboardOpen() {
        return gKeyboardInOpen;
    }

    /**
     * Set DataManager
     *
     * @param symbolSvc 資料管理員
     */
    public static void setSymbolSvc(DataManager symbolSvc) {
        // Both services must be set before a keyboard opens. Otherwise createSymbolKey and
        // createSymbolFromIds log an error and leave the symbol unset.
        if (AppConfig.mEnableNewTradeKeyboard) {
            TradeKeyboardController2.setSymbolSvc(symbolSvc);
        } else {
            TradeKeyboardController.mSymbolSvc = symbolSvc;
        }
    }

    /**
     * Set QuoteService
     *
     * @param quoteSvc 報價服務
     */
    public static void setQuoteSvc(QuoteService quoteSvc) {
        if (AppConfig.mEnableNewTradeKeyboard) {
            TradeKeyboardController2.setQuoteSvc(quoteSvc);
        } else {
            TradeKeyboardController.mQuoteSvc = quoteSvc;
        }
    }

    /**
     * 開啟鍵盤
     *
     * @param context   Context
     * @param parameter Keyboard config
     */
    public static void openKeyboard(Context context, TradeKeyboardConstants.KeyboardConfig parameter) {
        // With the new keyboard enabled, this class does none of the work below.
        if (AppConfig.mEnableNewTradeKeyboard) {
            TradeKeyboardController2.openKeyboard(context, parameter);
            return;
        }

        logger.debug("openKeyboard");
        TradeKeyboardController tradeKeyboardController = getInstance();
        if (tradeKeyboardController == null) {
            logger.error("openKeyboard ： TradeKeyboardController Instance為Null");
            return;
        }

        // A different view instance (for example a newly inflated screen) resets the open flag, so
        // that view gets a full open animation instead of being treated as already open.
        if (gKeyboardController != tradeKeyboardController) {
            gKeyboardController = tradeKeyboardController;
            gKeyboardInOpen = false;
        }

        // When the keyboard is already open, nothing is re-animated; the request can only switch
        // keyboard type or switch the target edit.
        if (gKeyboardInOpen) {
            TradeKeyboardConstants.KeyboardConfig oldParameter = gKeyboardController.mParameter;

            if (oldParameter != null) {
                // With a five-price button from the earlier request: a five-price request toggles
                // the keyboard if the edit is enabled, or closes the keyboard if it is not. A
                // numeric request toggles back only while five-price is showing, and any other
                // combination does nothing. This branch always returns, so the edit is never
                // replaced here.
                if (oldParameter.mFivePriceButton != null) {
                    if (parameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
                        if (parameter.mEdit.isEnabled()) {
                            tradeKeyboardController.toggleFivePriceKeyboard();
                        } else {
                            closeKeyboard(true);
                        }
                    } else if (parameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC &&
                            tradeKeyboardController.mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
                        tradeKeyboardController.toggleFivePriceKeyboard();
                    }

                    return;
                } else if (parameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC && parameter.mEdit != null) {
                    if (!gKeyboardController.isEditActive(parameter.mEdit)) {
                        gKeyboardController.replaceEdit(parameter);
                    }
                }
            }
        } else {
            // The flags are set before any animation starts because the listener reads them in
            // onAnimationStart.
            gKeyboardInOpen = true;
            gKeyboardInClose = false;
            tradeKeyboardController.setParameter(parameter);
            // The style has to be chosen before the animation, since startInAnimation measures the
            // current numeric keyboard's height and position.
            tradeKeyboardController.setNumericKeyboardStyle(parameter.mKeyboardStyle);
            tradeKeyboardController.openKeyboardAnimation();
        }
    }

    /**
     * 使用預設參數關閉鍵盤（會有動畫）
     */
    @Deprecated
    public static void closeKeyboard() {
        closeKeyboard(true);
    }

    /**
     * 關閉鍵盤
     *
     * @param animate 使否使用動畫
     */
    public static void closeKeyboard(boolean animate) {
        // Nothing to close if no controller has ever been opened.
        if (gKeyboardController == null) {
            return;
        }

        // Both flags change before the animation starts, so the listener's start and end callbacks
        // follow the closing path.
        if (gKeyboardInClose) {
            return;
        }

        gKeyboardInOpen = false;
        gKeyboardInClose = true;

        if (animate) {
            gKeyboardController.startOutAnimation();
        } else {
            gKeyboardController.hideKeyboardImmediately();
        }
    }

    public TradeKeyboardController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeKeyboardController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 設定鍵盤參數
     *
     * @param parameter 參數
     */
    public void setParameter(TradeKeyboardConstants.KeyboardConfig parameter) {
        // Stores a new KeyboardConfig built from the argument. toggleFivePriceKeyboard and
        // replaceEdit then write to that object, not to the one passed in.
        mParameter = new TradeKeyboardConstants.KeyboardConfig(parameter);
    }

    /**
     * 建立商品
     *
     * @param contractId  商品 ID 前段
     * @param strikePrice 商品 ID 後段
     */
    private void createSymbolFromIds(String contractId, String strikePrice) {
        // An empty strike part means the contract id is already a full symbol; it is applied at
        // once and no conversion is left pending. strikePrice must be non-null because isEmpty is
        // called on it. Example: "ABC" with "" applies "ABC" directly, while "ABC" with "100"
        // records "ABC100" and asks DataManager to convert.
        if ((contractId != null) && (strikePrice.isEmpty())) {
            applySymbolId(contractId);
            mSymbolIDToMake = "";
        } else {
            mSymbolIDToMake = contractId + strikePrice;

            if (mSymbolSvc != null) {
                // The callback applies the first result symbol only when the conversion reports no
                // error message. A matching FutureMake event can also deliver the result, through
                // handleMessage.
                mSymbolSvc.setTradeTarget(contractId, strikePrice, new ConversionListener() {
                    @Override
                    public void onSymbolConverted(SymbolConversion conversion) {
                        if (conversion.mErrorMessage == null) {
                            applySymbolId(conversion.mResultSymbolID.get(0));
                        }
                    }
                });
            } else {
                logger.error("onSymbolIDChange：SymbolService為Null，請正確調用setSymbolSvc()");
            }
        }
    }

    /**
     * 設定商品 ID
     *
     * @param symbolId SymbolID
     */
    private void applySymbolId(String symbolId) {
        // Swaps the whole symbol chain in order: load into the five-price keyboard, release the
        // old key and its quote subscription, create the new key and subscribe, then push the
        // resulting info to the presenter.
        mFivePriceKeyboard.loadSymbol(symbolId);
        mIsSymbolInfoReady = false;

        releaseSymbolKey();
        createSymbolKey(symbolId);

        // The presenter is built and attached to the quote service only while the five-price
        // keyboard has none. refreshBidAskWrapper, called next, supplies the actual symbol info.
        if (mFivePriceKeyboard.getWrapper() == null) {
            mBidAskWrapper = new BidAskPresenter(mSymbolInfo);
            mFivePriceKeyboard.setWrapper(mBidAskWrapper);
            mBidAskWrapper.attachQuoteService(mQuoteSvc);
        }

        refreshBidAskWrapper();
    }

    /**
     * 建立商品物件
     */
    protected void createSymbolKey(String symbolId) {
        // Each early return leaves mSymbolKey either null or set without a quote subscription.
        // releaseSymbolKey later calls unsubscribe whenever mSymbolKey has symbol info.
        if (!TradeUtil.isSymbolTradeable(symbolId, false)) {
            logger.debug("createSymbolKey：未支援該商品");
            return;
        }

        if (mSymbolSvc == null) {
            logger.error("createSymbolKey：SymbolService為Null，請正確調用setSymbolSvc()");
            return;
        }

        mSymbolKey = mSymbolSvc.createSymbolKey(symbolId);

        if (mSymbolKey == null) {
            logger.debug("createSymbolKey：SymbolKey為Null");
            return;
        }

        StockDetail info = mSymbolKey.getSymbolInfo();
        if (info == null) {
            logger.debug("createSymbolKey：SymbolInfo為Null");
            mSymbolInfo = null;
            return;
        }

        if (mQuoteSvc == null) {
            logger.error("createSymbolKey：QuoteService為Null，請正確調用setQuoteSvc()");
            return;
        }

        // Subscribes by the info's code. releaseSymbolKey unsubscribes with the same code taken
        // from the same key.
        mQuoteSvc.subscribe(info.getCode());
    }

    /**
     * 清除商品資訊
     */
    protected void clearSymbolInfo() {
        mSymbolInfo = null;
    }

    /**
     * 釋放商品物件
     */
    protected void releaseSymbolKey() {
        // Does nothing when no key is held. Otherwise it clears the cached info, unsubscribes the
        // quote, returns the key to DataManager and drops it, so a following createSymbolKey
        // starts from an empty state.
        if (mSymbolKey == null) {
            return;
        }

        mSymbolInfo = null;

        if (mQuoteSvc != null && mSymbolKey.getSymbolInfo() != null) {
            mQuoteSvc.unsubscribe(mSymbolKey.getSymbolInfo().getCode());
        }

        if (mSymbolSvc != null) {
            mSymbolSvc.releaseSymbolKey(mSymbolKey);
        }

        mSymbolKey = null;
    }

    /**
     * refresh Bid Ask Wrapper
     */
    protected void refreshBidAskWrapper() {
        // When no key is held, mSymbolInfo keeps its current value, which applySymbolId's
        // preceding releaseSymbolKey may already have cleared.
        if (mSymbolKey != null) {
            mSymbolInfo = mSymbolKey.getSymbolInfo();
        }

        mBidAskWrapper.setSymbolInfo(mSymbolInfo);

        // refresh is called only when there is no symbol info, so the presenter redraws its empty
        // state. When info is present, this method does not call refresh.
        if (mSymbolInfo == null) {
            mBidAskWrapper.refresh();
        }
    }

    /**
     * 選取價格時的 callback，此處不處理
     */
    @Override
    public void onPriceSelected(String contractId, String strikePrice, View view, OrderSide selectionKind) {

    }

    /**
     * 關閉鍵盤（含動畫）
     */
    @Override
    public void onClose() {
        closeKeyboard(true);
    }

    /**
     * 關閉鍵盤（含動畫）
     */
    @Override
    public void onClose2() {
        closeKeyboard(true);
    }

    /**
     * The EventBus delivers here only between registerEventBus in onOpenComplete and
     * unregisterEventBus in finishClose. The field is read once into a local, so the check and the
     * send use the same handler.
     */
    public void onEvent(DataEvent event) {
        MessageHandler handler = mUIThreadHandler;
        if (handler != null) {
            handler.sendMessage(event);
        } else {
            logger.debug("mUIThreadHandler null");
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only messages with the code 102 are handled, the same code given to the MessageHandler
        // in onOpenComplete, and message.obj is assumed to be a DataEvent. Returning false leaves
        // the message unconsumed.
        if (message.what == 102) {
            DataEvent dataEvent = (DataEvent) message.obj;

            logger.debug("onDataEvent.Kind={}", dataEvent.mKind);

            if (dataEvent.mKind == DataEvent.DataEventKind.FutureMake) {
                SymbolConversion conversion = (SymbolConversion) dataEvent.mTypeObj;
                // Rebuilds the id the same way createSymbolFromIds did. Example: sources "ABC" and
                // "100" give "ABC100", which matches a pending mSymbolIDToMake of "abc100" too,
                // because the comparison ignores case.
                String symbolID = conversion.mSourceSymbolID.get(0) + conversion.mSourceSymbolID.get(1);

                if (mSymbolIDToMake.equalsIgnoreCase(symbolID)) {
                    applySymbolId(conversion.mResultSymbolID.get(0));
                }
            }
        }

        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview, no children are looked up or wired.
        if (isInEditMode()) {
            return;
        }

        mTopMask = (RelativeLayout) findViewById(ResourceIds.IdRes.id_keyboard_top_mask);
        mBottomMask = (RelativeLayout) findViewById(ResourceIds.IdRes.id_keyboard_bottom_mask);

        // STYLE1 is the default numeric keyboard until setNumericKeyboardStyle picks another.
        mNumericKeyboard = getNumericKeyboard(KeyboardStyle.STYLE1);

        mFivePriceKeyboard = (TradeFivePriceKeyboard) findViewById(ResourceIds.IdRes.id_five_price_layout);
        mFivePriceKeyboard.setOnKeyboardClickListener(this);

        mEditColor = ViewUtils.getColor(getContext(), ResourceIds.ColorIds.text_color_tradebar_stock_subview_button_enable_five_price);

        mKeyboardContainer = findViewById(ResourceIds.IdRes.id_keyboard_container);
    }

    private NumericKeyboard getNumericKeyboard(KeyboardStyle style) {
        // Finds each style's view once, sets its style and close listener, and caches it. STYLE1,
        // and any style not listed in the switch, use the base layout id.
        if (mNumericKeyboardInstanceArray[style.getVersionCode()] == null) {
            NumericKeyboard numericKeyboard;

            switch (style) {
                case STYLE4:
                    numericKeyboard = (NumericKeyboard) findViewById(ResourceIds.IdRes.id_numeric_keyboard_layout_v4);
                    break;
                case STYLE3:
                    numericKeyboard = (NumericKeyboard) findViewById(ResourceIds.IdRes.id_numeric_keyboard_layout_v3);
                    break;
                case STYLE2:
                    numericKeyboard = (NumericKeyboard) findViewById(ResourceIds.IdRes.id_numeric_keyboard_layout_v2);
                    break;
                case STYLE1:
                default:
                    numericKeyboard = (NumericKeyboard) findViewById(ResourceIds.IdRes.id_numeric_keyboard_layout);
                    break;
            }

            numericKeyboard.setKeyboardStyle(style);
            numericKeyboard.setOnNumericKeyboardClose(this);
            mNumericKeyboardInstanceArray[style.getVersionCode()] = numericKeyboard;
        }

        return mNumericKeyboardInstanceArray[style.getVersionCode()];
    }

    protected void setKeyboardVisibility(int visibility) {
        // Only the keyboard matching the current type changes visibility; the other keeps its
        // state.
        if (mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
            mFivePriceKeyboard.setVisibility(visibility);
        } else {
            mNumericKeyboard.setVisibility(visibility);
        }
    }

    private void setNumericKeyboardStyle(KeyboardStyle style) {
        // mNumericKeyboard is null only before onFinishInflate has run.
        if (mNumericKeyboard == null) {
            logger.error("setNumericKeyboardStyle ： NumericKeyboard為Null");
            return;
        }

        // The default style uses darkened, touch-catching masks, so taps outside the keyboard and
        // the edit band are consumed. Any other style makes the masks transparent and lets touches
        // pass through to the screen behind.
        if (style == null || style == KeyboardStyle.STYLE1) {
            mNumericKeyboard = getNumericKeyboard(KeyboardStyle.STYLE1);
            mTopMask.setBackgroundColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.color_tradeOrder_keyboard_controller_mask_black_80_percent));
            setViewFocusable(mTopMask, false);
            mBottomMask.setBackgroundColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.color_tradeOrder_keyboard_controller_mask_black_80_percent));
            setViewFocusable(mBottomMask, false);
            return;
        }

        mNumericKeyboard = getNumericKeyboard(style);
        mTopMask.setBackgroundColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.Transparent));
        setViewFocusable(mTopMask, true);
        mBottomMask.setBackgroundColor(ViewUtils.getColor(getContext(), ResourceIds.ColorIds.Transparent));
        setViewFocusable(mBottomMask, true);
    }

    // passThrough 為 true 時遮罩不攔截點擊與焦點
    private void setViewFocusable(View view, boolean passThrough) {
        if (passThrough) {
            view.setClickable(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        } else {
            view.setClickable(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Switches between the two keyboards on the open overlay. Focus follows the same rule as
     * prepareEdit: the numeric type keeps the edit focused, and the five-price type clears focus.
     * The button look is updated to match.
     */
    protected void toggleFivePriceKeyboard() {
        if (mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
            /* KEYBOARD_FIVE_PRICE to KEYBOARD_NUMERIC */
            mParameter.mEdit.requestFocus();
            mParameter.mKeyboardType = TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC;

            mFivePriceKeyboard.setVisibility(View.INVISIBLE);
            mNumericKeyboard.setVisibility(View.VISIBLE);

            mParameter.mEdit.requestFocus();
            setFivePriceButtonDrawable(false);
        } else {
            /* KEYBOARD_NUMERIC to KEYBOARD_FIVE_PRICE */
            mParameter.mEdit.clearFocus();
            mParameter.mKeyboardType = TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE;

            mFivePriceKeyboard.setVisibility(View.VISIBLE);
            mNumericKeyboard.setVisibility(View.INVISIBLE);

            setFivePriceButtonDrawable(true);
        }
    }

    /**
     * Without a five-price button this does nothing. Opening paints the opened background and
     * white text; closing restores the drawable and colors saved in startInAnimation.
     */
    public void setFivePriceButtonDrawable(boolean isOpen) {
        if (mParameter.mFivePriceButton == null) {
            return;
        }

        if (isOpen) {
            mParameter.mFivePriceButton.setBackgroundResource(ResourceIds.DrawableRes.bg_fiveprice_keyboard_opened);

            if (mParameter.mFivePriceButton instanceof Button) {
                ((Button) mParameter.mFivePriceButton).setTextColor(Color.WHITE);
            }
        } else {
            ViewUtils.setBackground(mParameter.mFivePriceButton, mLastFivePriceButtonDrawable);

            if (mParameter.mFivePriceButton instanceof Button) {
                ((Button) mParameter.mFivePriceButton).setTextColor(mLastFivePriceButtonTextColor);
            }
        }
    }

    protected void startInAnimation() {
        logger.debug("startInAnimation");

        ((View) this.getParent()).setVisibility(View.VISIBLE);
        int keyboardMarginSize = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.keyboard_margin);
        int nChangeViewY = 0;

        mAnimationListener = new KeyboardAnimationListener();

        mParameter.mEdit.getLocationOnScreen(mEditScreenLocation);

        // A color of 0 means the edit has no color of its own, so the resource color is kept.
        if (mParameter.mEdit.getEditColor() != 0) {
            mEditColor = mParameter.mEdit.getEditColor();
        }

        // prepareEdit saves the edit's current text color before recoloring it. restoreEdit
        // depends on that saved value when the keyboard closes.
        prepareEdit();

        if (mParameter.mFivePriceButton != null) {
            mParameter.mFivePriceButton.getLocationOnScreen(mFivePriceButtonScreenLocation);
        }

        this.getLocationOnScreen(mTopViewScreenLocation);

        //EditText 高度。
        int nEditH = mParameter.mEdit.getHeight();

        // The five-price keyboard starts hidden. If it is the current type, showKeyboardForType
        // reveals it when the keyboard animation starts.
        mFivePriceKeyboard.setVisibility(View.INVISIBLE);

        //取得現在keyboard 的 view
        View nowKeyBoard = getCurrentTypeKeyboard();
        // The height stays 0 when the keyboard type matches neither case, so the keyboard
        // animation then has no travel.
        int nKeyboardH = 0;
        if (nowKeyBoard != null) {
            nowKeyBoard.getLocationOnScreen(mKeyboardScreenLocation);
            nKeyboardH = nowKeyBoard.getHeight();
        }

        //要設定哪個編輯行
        mFivePriceKeyboard.setEditText(mParameter.mEdit);
        mNumericKeyboard.setNumericExitText(mParameter.mEdit);

        if (mParameter.mFivePriceButton != null) {
            // Stretches the unmasked band upward to the five-price button. Example: edit at Y=500
            // with height 60 and button at Y=440 gives nEditH = 60 + 60 = 120.
            nEditH += mEditScreenLocation[1] - mFivePriceButtonScreenLocation[1];
        }

        // The keyboard slides up from one keyboard height below its resting place.
        TypedTranslateAnimation moveKeyboardAnimation = new TypedTranslateAnimation("KEYBOARD_ANIMATION", 0, 0, nKeyboardH, 0);
        moveKeyboardAnimation.setDuration(gAnimationDuration);
        moveKeyboardAnimation.setAnimationListener(mAnimationListener);

        /*Calc MoveUp Margin*/
        mMoveUpViewMargin = mEditScreenLocation[1] + mParameter.mEdit.getHeight() - mKeyboardScreenLocation[1] + keyboardMarginSize;

        if (mMoveUpViewMargin < 0) {
            mMoveUpViewMargin = 0;
        }

        TypedTranslateAnimation moveMessageAreaAnimation = null;
        if (mParameter.mViewToMoveUp != null && mParameter.mEdit != null) {
            moveMessageAreaAnimation = createMoveUpAnimation(nKeyboardH);
            moveMessageAreaAnimation.setDuration(gAnimationDuration);
            moveMessageAreaAnimation.setAnimationListener(mAnimationListener);
        }

        // With no overlap, the top mask ends at the five-price button's top, or at the edit's top
        // minus the margin. With overlap, the band is placed just above the keyboard. Example:
        // height 1800, keyboard 600, band 120, margin 20 gives 1800 - 600 - 120 - 40 = 1040.
        if (mMoveUpViewMargin == 0) {
            if (mParameter.mFivePriceButton != null) {
                mParameter.mFivePriceButton.getLocationOnScreen(mFivePriceButtonScreenLocation);

                nChangeViewY = mFivePriceButtonScreenLocation[1] - mTopViewScreenLocation[1];
            }

            // Zero either when there is no button or when the button's top lines up with this
            // view's top; both cases fall back to the edit's position.
            if (nChangeViewY == 0) {
                // keyboard Margin
                nChangeViewY = mEditScreenLocation[1] - mTopViewScreenLocation[1] - keyboardMarginSize;
            }
        } else {
            nChangeViewY = getHeight() - nKeyboardH - nEditH - keyboardMarginSize * 2;

        }

        // Top
        ViewGroup.LayoutParams lp = mTopMask.getLayoutParams();
        // The top mask's height equals the band's offset; its animation brings it down from one
        // full height above.
        lp.height = nChangeViewY;
        mTopMask.setLayoutParams(lp);

        TypedTranslateAnimation upAnimation = new TypedTranslateAnimation("TOP_MASK_ANIMATION", 0, 0, -nChangeViewY, 0);
        upAnimation.setDuration(gAnimationDuration);
        upAnimation.setAnimationListener(mAnimationListener);

        // Bottom
        int uptownTailorY = getHeight() - nChangeViewY - nEditH - keyboardMarginSize * 2;
        lp = mBottomMask.getLayoutParams();
        lp.height = uptownTailorY;
        mBottomMask.setLayoutParams(lp);

        TypedTranslateAnimation downAnimation = new TypedTranslateAnimation("BOTTOM_MASK_ANIMATION", 0, 0, this.getHeight(), this.getHeight() - uptownTailorY);
        downAnimation.setDuration(gAnimationDuration);
        downAnimation.setAnimationListener(mAnimationListener);

        if (mParameter.mFivePriceButton != null) {
            // Captured before setFivePriceButtonDrawable(true) just below overwrites the
            // background, so closing can restore the original look.
            mLastFivePriceButtonDrawable = mParameter.mFivePriceButton.getBackground();

            if (mParameter.mFivePriceButton instanceof Button) {
                mLastFivePriceButtonTextColor = (((Button) mParameter.mFivePriceButton).getTextColors());
            }
        }

        if (mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
            setFivePriceButtonDrawable(true);
        }

        logger.debug("startInAnimation trigger");

        // Each started animation's onAnimationStart reveals its own part. The last onAnimationEnd
        // to bring the shared counter to 0 runs onOpenComplete.
        mKeyboardContainer.startAnimation(moveKeyboardAnimation);

        if (mParameter.mViewToMoveUp != null && moveMessageAreaAnimation != null) {
            mParameter.mViewToMoveUp.startAnimation(moveMessageAreaAnimation);
        }

        mTopMask.startAnimation(upAnimation);
        mBottomMask.startAnimation(downAnimation);
    }

    protected void startOutAnimation() {
        // Returns when no keyboard has been opened or a close has already finished.
        if (mParameter == null) {
            return;
        }

        logger.debug("startOutAnimation trigger");

        // The counter is not reset here; the three or four animations built below each add to it.
        mAnimationListener = new KeyboardAnimationListener();

        this.getLocationOnScreen(mTopViewScreenLocation);

        View nowKeyBoard = getCurrentTypeKeyboard();
        int nKeyboardH = 0;

        if (nowKeyBoard != null) {
            nKeyboardH = nowKeyBoard.getHeight();
        }

        TypedTranslateAnimation moveKeyboardAnimation = new TypedTranslateAnimation("KEYBOARD_ANIMATION", 0, 0, 0, nKeyboardH);
        moveKeyboardAnimation.setDuration(gAnimationDuration);
        moveKeyboardAnimation.setAnimationListener(mAnimationListener);

        if (mParameter.mViewToMoveUp != null) {
            TypedTranslateAnimation moveMessageAreaAnimation = createMoveUpReverseAnimation(nKeyboardH);
            moveMessageAreaAnimation.setDuration(gAnimationDuration);
            moveMessageAreaAnimation.setAnimationListener(mAnimationListener);

            mParameter.mViewToMoveUp.startAnimation(moveMessageAreaAnimation);
        }

        // The top mask slides up by its own height, and the bottom mask slides down until it is a
        // full view height away.
        TypedTranslateAnimation upAnimation = new TypedTranslateAnimation("TOP_MASK_ANIMATION", 0, 0, 0, -mTopMask.getHeight());
        upAnimation.setDuration(gAnimationDuration);
        upAnimation.setAnimationListener(mAnimationListener);

        TypedTranslateAnimation downAnimation = new TypedTranslateAnimation("BOTTOM_MASK_ANIMATION", 0, 0, mBottomMask.getHeight(), this.getHeight());
        downAnimation.setDuration(gAnimationDuration);
        downAnimation.setAnimationListener(mAnimationListener);

        // The edit is restored right away. onAnimationStart on the closing path then clears its
        // focus again.
        restoreEdit();

        if (mLastFivePriceButtonDrawable != null && mParameter.mFivePriceButton != null) {
            setFivePriceButtonDrawable(false);
            mLastFivePriceButtonDrawable = null;
        }

        /* Trigger Animation */
        logger.debug("startInAnimation trigger");
        mTopMask.startAnimation(upAnimation);
        mBottomMask.startAnimation(downAnimation);

        mKeyboardContainer.startAnimation(moveKeyboardAnimation);

        // The move-up animation is left out of this list. Its real end still clears the fallback
        // flag like any other.
        scheduleAnimationEnd(upAnimation, downAnimation, moveKeyboardAnimation);
    }

    /**
     * Closes with no animation, then runs finishClose directly through the last listener. If no
     * animation has ever run, mAnimationListener is null and finishClose is skipped.
     */
    protected void hideKeyboardImmediately() {
        if (mParameter == null) {
            return;
        }

        restoreEdit();

        if (mLastFivePriceButtonDrawable != null && mParameter.mFivePriceButton != null) {
            setFivePriceButtonDrawable(false);
            mLastFivePriceButtonDrawable = null;
        }

        mTopMask.setVisibility(INVISIBLE);
        mBottomMask.setVisibility(INVISIBLE);
        setKeyboardVisibility(INVISIBLE);

        if (mParameter.mViewToMoveUp != null) {
            // With no animations running on this path, finishClose is called below directly.
            if (mParameter.mViewToMoveUp.getAnimation() != null) {
                mParameter.mViewToMoveUp.clearAnimation();
            }
        }

        if (gKeyboardController != null) {
            if (gKeyboardController.mAnimationListener != null) {
                gKeyboardController.mAnimationListener.finishClose();
            }
        }
    }

    /**
     * 鍵盤動畫監聽器
     */
    private class KeyboardAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Every animation given this listener is a TypedTranslateAnimation, so the cast holds.
            TypedTranslateAnimation typedAnimation = (TypedTranslateAnimation) animation;

            logger.debug("onAnimationStart {}", typedAnimation.mType);

            // The static flags decide the phase: opening reveals the part this animation moves,
            // and closing drops edit focus.
            if (gKeyboardInOpen) {
                showKeyboardForType(typedAnimation.mType);
            } else if (gKeyboardInClose) {
                clearEditFocus();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Any real end disarms the scheduleAnimationEnd fallback.
            mIsNeedCallAnimationEnd = false;

            TypedTranslateAnimation typedAnimation = (TypedTranslateAnimation) animation;
            // Counts down the shared total. The phase finishes only when the last created
            // animation has ended.
            TypedTranslateAnimation.gAnimationCount--;

            if (gKeyboardInOpen) {
                hideMaskForType(typedAnimation.mType);
            } else if (gKeyboardInClose) {
                onCloseAnimationEnd(typedAnimation.mType);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Runs for every animation start, so focus and cursor are set up to four times.
         * MOVE_UP_ANIMATION matches no case and only sets focus and cursor.
         */
        private void showKeyboardForType(String type) {
            if (mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
                mParameter.mEdit.clearFocus();
            } else {
                mParameter.mEdit.requestFocus();
            }

            Editable etext = mParameter.mEdit.getEditableText();
            // Puts the cursor after the last character. Example: text "123" gives selection 3..3.
            mParameter.mEdit.setSelection(etext.length(), etext.length());

            switch (type) {
                case "KEYBOARD_ANIMATION":
                    setKeyboardVisibility(VISIBLE);
                    break;

                case "TOP_MASK_ANIMATION":
                    mTopMask.setVisibility(VISIBLE);
                    break;

                case "BOTTOM_MASK_ANIMATION":
                    mBottomMask.setVisibility(VISIBLE);
                    break;
            }
        }

        private void clearEditFocus() {
            mParameter.mEdit.clearFocus();
            mParameter.mEdit.stopEditing();
        }

        private void hideMaskForType(String type) {
            mParameter.mEdit.setSelection(mParameter.mEdit.length());

            switch (type) {
                case "TOP_MASK_ANIMATION":
                    mTopMask.setVisibility(VISIBLE);
                    break;

                case "BOTTOM_MASK_ANIMATION":
                    mBottomMask.setVisibility(VISIBLE);
                    break;
            }

            // Any animation type can bring the count to 0 here, so onOpenComplete runs after
            // whichever animation ends last.
            if (TypedTranslateAnimation.gAnimationCount == 0) {
                onOpenComplete();
            }
        }

        /**
         * The handler is created before registerEventBus, so no event arrives while
         * mUIThreadHandler is null. mSymbolIDToMake is also set before registration, so a
         * FutureMake event can be matched against it.
         */
        private void onOpenComplete() {
            if (mBidAskWrapper != null) {
                mBidAskWrapper.attachQuoteService(mQuoteSvc);
            }

            mUIThreadHandler = new MessageHandler(TradeKeyboardController.this, 102);

            //設定商品
            createSymbolFromIds(mParameter.mSymbolID1, mParameter.mSymbolID2);

            registerEventBus();
        }

        private void onCloseAnimationEnd(String type) {
            switch (type) {
                case "KEYBOARD_ANIMATION":
                    setKeyboardVisibility(INVISIBLE);
                    break;

                case "TOP_MASK_ANIMATION":
                    mTopMask.setVisibility(INVISIBLE);
                    break;

                case "BOTTOM_MASK_ANIMATION":
                    mBottomMask.setVisibility(INVISIBLE);
                    break;
            }

            // When the count reaches 0, closing finishes, whether the ends came from the system or
            // from the scheduleAnimationEnd fallback.
            if (TypedTranslateAnimation.gAnimationCount == 0) {
                finishClose();
            }
        }

        /**
         * Order matters: restoreMoveUpView needs mParameter, so it runs before mParameter is set
         * to null. The event bus is left before the handler is cleared, and clearing
         * gKeyboardInClose lets the next close proceed.
         */
        private void finishClose() {
            restoreMoveUpView();
            hideNumericKeyboards();
            unregisterEventBus();

            if (mBidAskWrapper != null) {
                mBidAskWrapper.detachQuoteService(mQuoteSvc);
            }

            if (mUIThreadHandler != null) {
                mUIThreadHandler.clearHandler();
                mUIThreadHandler = null;
            }

            gKeyboardInClose = false;

            ((View) TradeKeyboardController.this.getParent()).setVisibility(INVISIBLE);
            mSymbolInfo = null;
            mIsSymbolInfoReady = false;
            mParameter = null;

            mFivePriceKeyboard.unsubscribe();
            mFivePriceKeyboard.clearPrices();

            onCloseHook();

            clearSymbolInfo();
            releaseSymbolKey();

            // Notifies receivers registered as "KeyboardControllerReceiver" that closing has fully
            // finished.
            com.garnebex.djcore.base.eventbus.EventBus.post("KeyboardControllerReceiver", "KeyboardControllerCloseKeyboardAnimationEnd", null);
        }

        private void hideNumericKeyboards() {
            // Hides every cached numeric style, not only the current one, so a style used earlier
            // cannot stay on screen.
            for (NumericKeyboard keyboard : mNumericKeyboardInstanceArray) {
                if (keyboard != null) {
                    keyboard.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * 鍵盤關閉動畫結束時呼叫
     */
    protected void onCloseHook() {

    }

    /**
     * 帶類型的平移動畫
     */
    static class TypedTranslateAnimation extends TranslateAnimation {

        /**
         * One of "KEYBOARD_ANIMATION", "TOP_MASK_ANIMATION", "BOTTOM_MASK_ANIMATION" or
         * "MOVE_UP_ANIMATION"; the listener's switches branch on it.
         */
        public String mType;

        /**
         * Static count shared by every instance. Constructors add to it and onAnimationEnd
         * subtracts; only openKeyboardAnimation resets it.
         */
        static int gAnimationCount = 0;

        TypedTranslateAnimation(String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);

            this.mType = type;
            // Because counting happens at construction, each created animation must end, or be
            // ended by the fallback, before a phase can complete.
            gAnimationCount++;
        }
    }

    /**
     * 容器高度改變動畫
     */
    static class ContainerHeightAnimation extends TypedTranslateAnimation {
        private View mView;
        private int mLastHeight;
        private int mMarginToMove;
        private ViewGroup.LayoutParams mLayoutParams;

        /**
         * The view's layout params and height are captured when the animation is built, and its
         * translation deltas are all zero, so only the layout height moves.
         */
        private ContainerHeightAnimation(View view, int marginToMove, String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(type, fromXDelta, toXDelta, fromYDelta, toYDelta);

            this.mView = view;
            this.mMarginToMove = marginToMove;

            mLayoutParams = view.getLayoutParams();
            mLastHeight = mView.getHeight();
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Apply it every transformation
            mLayoutParams.height = mLastHeight + (int) (mMarginToMove * interpolatedTime);
            // The height is the captured height plus a share of the margin. Example: start 800,
            // margin -180 and time 0.5 give 710.
            mView.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * 檢視平移動畫
     */
    static class ViewTranslateAnimation extends TypedTranslateAnimation {
        private View mView;
        private int mLastY;
        private int mMarginToMove;

        private ViewTranslateAnimation(View view, int marginToMove, String type, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(type, fromXDelta, toXDelta, fromYDelta, toYDelta);

            this.mView = view;
            this.mMarginToMove = marginToMove;

            // The starting Y is truncated to an int when captured.
            mLastY = (int) view.getY();
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Sets an absolute Y rather than a translation. Example: start Y 300 with margin -180
            // ends at 120.
            mView.setY(mLastY + (mMarginToMove * interpolatedTime));
        }
    }

    private TypedTranslateAnimation createMoveUpAnimation(int nKeyboardH) {
        TypedTranslateAnimation moveMessageAreaAnimation = null;

        // Saved for both the restore and the default reverse distance.
        mMoveUpViewYCatch = mParameter.mViewToMoveUp.getY();

        // 各需求設定不同Type
        switch (mParameter.mPushType) {
            // HEIGHT_All shrinks the view by the whole keyboard height; HEIGHT_CUT shrinks it only
            // by the overlap. Only these two modes save the layout height for restoreMoveUpView.
            // With zero overlap, HEIGHT_CUT and the default mode move nothing.
            case PUSH_TYPE_HEIGHT_All:
                mMoveUpViewHeightLayoutParamsCatch = mParameter.mViewToMoveUp.getLayoutParams().height;

                moveMessageAreaAnimation = new ContainerHeightAnimation(mParameter.mViewToMoveUp,
                        -nKeyboardH, "MOVE_UP_ANIMATION", 0, 0, 0, 0);
                break;

            case PUSH_TYPE_HEIGHT_CUT:
                mMoveUpViewHeightLayoutParamsCatch = mParameter.mViewToMoveUp.getLayoutParams().height;

                moveMessageAreaAnimation = new ContainerHeightAnimation(mParameter.mViewToMoveUp,
                        -mMoveUpViewMargin, "MOVE_UP_ANIMATION", 0, 0, 0, 0);
                break;

            default:
                moveMessageAreaAnimation = new ViewTranslateAnimation(mParameter.mViewToMoveUp,
                        -mMoveUpViewMargin, "MOVE_UP_ANIMATION", 0, 0, 0, 0);
                break;
        }

        return moveMessageAreaAnimation;
    }

    private TypedTranslateAnimation createMoveUpReverseAnimation(int nKeyboardH) {
        // The reverse animation starts from the view's current, already moved or shrunk, state and
        // adds this distance back.
        int nMargin = computeMoveUpDistance(mParameter.mPushType, nKeyboardH);
        TypedTranslateAnimation moveMessageAreaAnimation = null;

        switch (mParameter.mPushType) {
            case PUSH_TYPE_HEIGHT_All:
            case PUSH_TYPE_HEIGHT_CUT:
                moveMessageAreaAnimation = new ContainerHeightAnimation(mParameter.mViewToMoveUp,
                        nMargin, "MOVE_UP_ANIMATION", 0, 0, 0, 0);
                break;

            default:
                moveMessageAreaAnimation = new ViewTranslateAnimation(mParameter.mViewToMoveUp,
                        nMargin, "MOVE_UP_ANIMATION", 0, 0, 0, 0);
                break;
        }

        return moveMessageAreaAnimation;
    }

    private int computeMoveUpDistance(TradeKeyboardConstants.PushType pushType, int nKeyboardH) {
        switch (pushType) {
            case PUSH_TYPE_HEIGHT_All:
                return nKeyboardH;

            case PUSH_TYPE_HEIGHT_CUT:
                return mMoveUpViewMargin;

            default:
                // The default mode's distance is the saved Y minus the current Y. Example: moved
                // from 300 to 120 gives 180 back down.
                return (int) -mParameter.mViewToMoveUp.getY() + (int) mMoveUpViewYCatch;
        }
    }

    private void replaceEdit(TradeKeyboardConstants.KeyboardConfig config) {
        // The old edit is restored first so it keeps its own color. Only the edit reference in
        // mParameter changes, and the numeric keyboard is pointed at the new edit.
        restoreEdit();

        mParameter.mEdit = config.mEdit;
        prepareEdit();

        mNumericKeyboard.setNumericExitText(mParameter.mEdit);
    }

    private void prepareEdit() {
        // Saves the text color for restoreEdit. An edit whose parent is the number picker's text
        // group gets the picker's focus effect; any other edit gets mEditColor.
        mLastEditColor = mParameter.mEdit.getCurrentTextColor();

        if (mParameter.mEdit.getParent() instanceof View && ((View) mParameter.mEdit.getParent()).getId() == ResourceIds.IdRes.id_xnumberpicker_text_group) {
            XNumberPicker.setFocusEffect(mParameter.mEdit, true);
        } else {
            mParameter.mEdit.setEditColor(mEditColor);
        }

        mParameter.mEdit.startEditing();
        mParameter.mEdit.setCursorVisible(true);

        if (mParameter.mKeyboardType == TradeKeyboardConstants.KeyboardType.KEYBOARD_FIVE_PRICE) {
            mParameter.mEdit.clearFocus();
        } else {
            mParameter.mEdit.requestFocus();
        }

        Editable etext = mParameter.mEdit.getEditableText();
        mParameter.mEdit.setSelection(etext.length(), etext.length());
    }

    private void restoreEdit() {
        // Requires mParameter and its edit to be non-null. Both close paths check mParameter
        // before calling this.
        mParameter.mEdit.setEditColor(mLastEditColor);
        XNumberPicker.setFocusEffect(mParameter.mEdit, false);

        mParameter.mEdit.setCursorVisible(false);
        mParameter.mEdit.clearFocus();
        mParameter.mEdit.stopEditing();
    }

    private View getCurrentTypeKeyboard() {
        // Returns null for any type besides the two handled below, so callers then measure a
        // height of 0.
        switch (mParameter.mKeyboardType) {
            case KEYBOARD_NUMERIC:
                return mNumericKeyboard;

            case KEYBOARD_FIVE_PRICE:
                return mFivePriceKeyboard;

            default:
                break;
        }

        return null;
    }

    private void scheduleAnimationEnd(final Animation... animations) {
        // Fallback so closing finishes even when the system delivers no end callbacks. After 400 +
        // 50 = 450 ms, if no real end has arrived, each listed animation is ended through the
        // current listener, which counts down and can run finishClose.
        mIsNeedCallAnimationEnd = true;

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsNeedCallAnimationEnd) {
                    if (animations.length == 0) {
                        return;
                    }

                    for (Animation animation : animations) {
                        if (animation != null) {
                            mAnimationListener.onAnimationEnd(animation);
                        }
                    }
                }
            }
        }, gAnimationDuration + 50);
    }

    private void restoreMoveUpView() {
        if (mParameter == null) {
            return;
        }

        if (mParameter.mViewToMoveUp != null) {
            // Y is always written back when a view was pushed, even if only a height mode was
            // used.
            mParameter.mViewToMoveUp.setY(mMoveUpViewYCatch);
            mMoveUpViewYCatch = 0;

            // Only a non-zero saved height is restored. MATCH_PARENT and WRAP_CONTENT are
            // negative, so they are restored too.
            if (mMoveUpViewHeightLayoutParamsCatch != 0) {
                ViewGroup.LayoutParams lp = mParameter.mViewToMoveUp.getLayoutParams();
                lp.height = mMoveUpViewHeightLayoutParamsCatch;

                mParameter.mViewToMoveUp.setLayoutParams(lp);
                mMoveUpViewHeightLayoutParamsCatch = 0;
            }
        }
    }

    public boolean isEditActive(EditText edit) {
        if (mParameter == null) {
            return false;
        }

        // Compares by reference, and returns false whenever no keyboard is open.
        return edit == mParameter.mEdit;
    }

    public void openKeyboardAnimation() {
        // Clears any leftover count from an earlier close. It must come before startInAnimation,
        // because that method constructs the open animations and each construction adds to the
        // count.
        TypedTranslateAnimation.gAnimationCount = 0;
        startInAnimation();
    }

}
