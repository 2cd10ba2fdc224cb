/*
 * Runs the order-entry screen. It has a tab bar of product types (stock, future, option, emerging
 * stock, overseas) and a dock of order sub-views, one per type, each inflated on first selection
 * and kept in a map. The global flag AppConfig.mEnableTradeBrokerNewFeature chooses one of two
 * parallel sub-controller families, and every lifecycle, visibility and refresh method branches on
 * it. onCreate builds and styles the tab bar and checks its first visible tab. onCheckedChanged2
 * turns a checked tab into a switch of the docked sub-view. onStart registers event-bus receivers,
 * pushes the active account, sets isOnStart and refreshes, and onStop undoes these steps. Keyboard
 * and symbol-suggestion events from sub-views arrive through onEvent, and symbol status messages
 * are relayed to the host with repeats suppressed.
 */
package com.garnebex.djmodetrade.order;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.multi.future.controller.TradeOrderFutureController;
import com.garnebex.djmodetrade.order.multi.future.controller2.TradeOrderFutureController2;
import com.garnebex.djmodetrade.order.multi.option.controller.TradeOrderOptionController;
import com.garnebex.djmodetrade.order.multi.option.controller2.TradeOrderOptionController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides being a screen controller, it receives event-bus messages in onEvent and tab-bar checked
 * changes in onCheckedChanged2.
 */
public class TradeOrderController2 extends TradeScreenController implements
        EventBus.EventListener,
        DJRadioGroup.OnCheckedChangedListener {	
	
    /**
     * Used only for debug traces of lifecycle, tab switches and status messages; TAG is prefixed
     * to some of them.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * Static, so every instance shares it; it supplies the colors, fonts and display metrics used
     * to style and size the tab buttons.
     */
    protected static ThemeManager mUITheme = ThemeManager.getInstance(); // 主題
    
    /**
     * True only between onStart and onStop; refreshControllers does nothing while it is false, and
     * deactivateControllers acts only while it is false.
     */
    boolean isOnStart = false;

    protected LayoutInflater mInflater;
    protected DJRadioGroup mTradebar;
    protected LinearLayout mSubViewDock;
    
    /**
     * Only one of these two maps is filled, the one matching
     * AppConfig.mEnableTradeBrokerNewFeature; each holds at most one sub-controller per
     * ProductType, and entries stay until onDestroy clears them.
     */
    HashMap<ProductType, AbsTradeOrderController> mMapOrderController = new HashMap<>();
    HashMap<ProductType, AbsTradeOrderController2> mMapOrderController2 = new HashMap<>();
    /**
     * Stays null until the first successful switch; setCheckedButton compares against it so that
     * re-checking the same tab does nothing.
     */
    protected ProductType mCurrentTradeType;
    /**
     * Buttons currently shown, in tab order; rebuilt by setupTradeTypes and used for backgrounds,
     * width measuring and width layout.
     */
    protected List<DJToolbarRadioButton> mVisibleButtonList = new ArrayList<DJToolbarRadioButton>();
    /**
     * Starts as the measured width of a sample string and may be shrunk so that all visible
     * buttons fit in the tab bar.
     */
    private int mBtnWidth = 0;
    /**
     * Text of the status message last sent to the host; empty means none is showing, so the next
     * non-empty status always counts as new.
     */
    private String mLastMsnSymbolStateString = ""; // MSN狀態重複提醒
    /**
     * Starts from the app-wide default and is switched off when the page is opened in order-only
     * mode.
     */
    private boolean mNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE; // 下單提醒定單日期

    /**
     * Only passes through to the parent; child views are looked up later in initView, called from
     * onCreate.
     */
    public TradeOrderController2(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onCreate() {
        super.onCreate();

        logger.debug("TradeOrderController2.innerOnCreate()");

        // Must run before anything reads mTradebar or mSubViewDock, because those fields are
        // assigned inside initView.
        initView();

        // 鍵盤要有的services
        TradeKeyboardController.setSymbolSvc(mModeHost.SymbolSvc());
        // These are static setters, so every keyboard or suggestion list opened later, including
        // those opened from onEvent, uses the host's symbol and quote services.
        TradeKeyboardController.setQuoteSvc(mModeHost.QuoteSvc());
        // 下單選股鍵盤要有的(選股)service
        AutoSuggestionEditTextController.setSymbolSvc(mModeHost.SymbolSvc());
    }
    
    @Override
    protected void onDestroy() {
        // Each cached sub-controller is reset before the map is cleared, so a later switch would
        // inflate fresh views; QtyRuleCenter.release drops its data for the whole app.
        super.onDestroy();
        logger.debug("TradeOrderController2.innerOnDestroy()");
        // 釋放資源
        if (AppConfig.mEnableTradeBrokerNewFeature) {
            for(AbsTradeOrderController2 controller : mMapOrderController2.values()) {
                controller.onPageReset();
            }
            mMapOrderController2.clear();
        } else {
            for(AbsTradeOrderController controller : mMapOrderController.values()) {
                controller.reset();
            }
            mMapOrderController.clear();
        }

        // release data
        QtyRuleCenter.release();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Registers the two receiver names that onEvent dispatches on; the same names must be
        // unregistered in onStop.
        logger.debug("TradeOrderController2.innerOnStart(), mCurrentTradeType={}", mCurrentTradeType);
        
        // listening keyboard event
        EventBus.register("KeyboardControllerReceiver", this); 

        // 選股下單事件
        EventBus.register("SelectSymbolControlReceiver",this);

        // Trigger account change
        if (AppConfig.mEnableTradeBrokerNewFeature) {
            // Only sub-controllers whose account type equals the active account's type receive it;
            // the others keep their current account.
            if (mMapOrderController2 != null && mMapOrderController2.size() > 0) {
                for (ProductType key : mMapOrderController2.keySet()) {
                    AbsTradeOrderController2 controller = mMapOrderController2.get(key);
                    if (controller != null && mActiveAccount != null && controller.getAccountType() != null && mActiveAccount.getAccountType() == controller.getAccountType()) {
                        controller.setActiveAccount(mActiveAccount);
                    }
                }
            }
        } else {
            if (mMapOrderController != null && mMapOrderController.size() > 0) {
                for (ProductType key: mMapOrderController.keySet()) {
                    AbsTradeOrderController controller = mMapOrderController.get(key);
                    if (controller != null && mActiveAccount != null && controller.getAccountType() != null && mActiveAccount.getAccountType() == controller.getAccountType()) {
                        controller.setActiveAccount(mActiveAccount);
                    }
                }
            }
        }

        // Must be set before refreshControllers, which returns at once while the flag is false.
        isOnStart = true;

        // Before any tab switch mCurrentTradeType is null, so the map lookup for it finds nothing
        // and only the loop over other controllers does any work.
        refreshControllers(mCurrentTradeType);
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Uses the same receiver names as onStart so that no events reach this screen while it is
        // stopped.
        EventBus.unregister("KeyboardControllerReceiver", this);
        // 選股下單
        EventBus.unregister("SelectSymbolControlReceiver", this);
        // Clearing the flag first is required, because deactivateControllers returns immediately
        // while it is still true.
        isOnStart = false;

        deactivateControllers();
        
        logger.debug("TradeOrderController2.innerOnStop()");
    }

    /**
     * Reports whether the docked sub-view is ready: the new family answers with checkInputValid,
     * the legacy one with isOrderReady. The result is false when no tab is checked or the checked
     * type has no cached controller.
     */
    @Override
    public boolean isCustomToolbar() {
        if (AppConfig.mEnableTradeBrokerNewFeature) {
            AbsTradeOrderController2 tradeOrderController = getCurrentOrderController2();
            if (tradeOrderController != null) {
                return tradeOrderController.checkInputValid();
            }
        } else {
            AbsTradeOrderController tradeOrderController = getCurrentOrderController();
            if (tradeOrderController != null) {
            return tradeOrderController.isOrderReady();
            }
        }
        
        return false;
    }

    /**
     * The checked button's tag holds its ProductType, which keys the map; the result is null if no
     * button is checked or that type has not been inflated yet.
     */
    private AbsTradeOrderController getCurrentOrderController() {
        int resId = mTradebar.getCheckedRadioButtonId();
        View radioButton = mTradebar.findViewById(resId);
        if(radioButton != null) {
            return mMapOrderController.get((ProductType) radioButton.getTag());
        }
        
        return null;
    }
    
    private AbsTradeOrderController2 getCurrentOrderController2() {
        int resId = mTradebar.getCheckedRadioButtonId();
        View radioButton = mTradebar.findViewById(resId);
        if(radioButton != null) {
            return mMapOrderController2.get((ProductType) radioButton.getTag());
        }
        
        return null;
    }
    
    /**
     * Paints the screen background, gets the inflater, finds the tab bar and dock, and sets the
     * checked-change listener before setupTradeTypes checks a first tab.
     */
    private void initView() {
        // background color
        ColorPair cp = mUITheme.getUiColor(AppResources.ColorIds.color_TRA_TradeOrderDefaultBG);
        setBackgroundColor(cp.background);
        
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mTradebar           = (DJRadioGroup)findViewById(AppResources.IdRes.id_tradebar);
        mSubViewDock        = (LinearLayout)findViewById(AppResources.IdRes.id_trade_order_sub_viewdock);
        
        // Set callback
        mTradebar.setOnCheckedChangedListener(this);

        setupTradeTypes(TradeDefaults.getSupportedTradeTypes());
    }

    private int mSupportTypes = 0;

    /**
     * supportedTypes is a set of ProductType flags; a zero argument means the app defaults are
     * used instead. Each button is tagged with its type, shown or hidden by flag, and then the
     * first visible tab is checked, styled and sized.
     */
    private void setupTradeTypes(int supportedTypes) {
        int defaultSupportedTypes = TradeDefaults.getSupportedTradeTypes();
        supportedTypes = (supportedTypes == 0) ? defaultSupportedTypes : supportedTypes;
        mSupportTypes = supportedTypes;
        // If the defaults are also zero, the button visibility and mVisibleButtonList are left as
        // they were, and the styling steps below run on the old list.
        if(supportedTypes != 0) {
            // buttonRes and types are parallel arrays: entry i of one must belong to entry i of
            // the other, because the tag set here is what onCheckedChanged2 reads back.
            int buttonRes[] = {
                    AppResources.IdRes.id_tradebar_stock_button,
                    AppResources.IdRes.id_tradebar_future_button,
                    AppResources.IdRes.id_tradebar_option_button,
                    AppResources.IdRes.id_tradebar_emerge_button,
                    AppResources.IdRes.id_tradebar_oversea_button
            };
            ProductType types[] = {
                    ProductType.Stock,
                    ProductType.Future,
                    ProductType.Option,
                    ProductType.EmgStock,
                    ProductType.Oversea
            };

            mVisibleButtonList.clear();
            for (int i = 0; i < buttonRes.length; i++) {
                ProductType type = types[i];
                DJToolbarRadioButton button = (DJToolbarRadioButton)findViewById(buttonRes[i]);
                button.setTag(type);
                // Oversea always falls into the else branch here and is hidden; the block below
                // then gives its final visibility, so it is added to the list at most once.
                if (type != ProductType.Oversea && ProductType.containsFlag(type, supportedTypes)) {
                    button.setVisibility(View.VISIBLE);
                    mVisibleButtonList.add(button);
                } else {
                    button.setVisibility(View.GONE);
                }

                // 國際tab是否顯示
                if(type == ProductType.Oversea) {
                    boolean checkFlag = AppContextHolder.getAppBuildInfo().isDebug() ? ProductType.containsFlag(type, supportedTypes) : ProductType.containsFlag(type, supportedTypes);
                    if (checkFlag) {
                        button.setVisibility(View.VISIBLE);
                        mVisibleButtonList.add(button);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }

        // selectFirstButton runs before the styling steps; measureButtonWidth and
        // setupButtonWidthLayout both depend on layout params being present.
        selectFirstButton();
        applyButtonBackground();
        measureButtonWidth();
        setupButtonWidthLayout();
    }

    /**
     * The checked look is a LayerDrawable: the highlight color fills the bottom layer and the
     * normal background covers it except for a strip at the bottom, so a checked tab shows a
     * colored underline. Unchecked tabs get the plain background.
     */
    private void applyButtonBackground() {
        if(mVisibleButtonList == null || mVisibleButtonList.size() == 0) {
            return;
        }
        
        ColorPair cpNormal = mUITheme.getUiColor(AppResources.ColorIds.color_TRA_TradeOrderDefaultBG);
        Drawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {cpNormal.background, cpNormal.background});

        
        ColorPair cpPressed = mUITheme.getUiColor(AppResources.ColorIds.color_TRA_TradeOrderBtnHighlightFG);
        Drawable pressedBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {cpPressed.foreground, cpPressed.foreground});
        Drawable pressedTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {cpNormal.background, cpNormal.background});
        Drawable[] layers = new Drawable[2];
        layers[0] = pressedBottom;// 底部顏色層
        layers[1] = pressedTop; // 上層
        LayerDrawable pressed = new LayerDrawable(layers);
        // Insets only the bottom of the top layer by 2 dp converted to pixels; at a density of 3.0
        // that is 6 px of highlight showing below.
        pressed.setLayerInset(1, 0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));// 上層只留下方空出底部顏色
        
        for(final DJToolbarRadioButton button : mVisibleButtonList) {
            // Each button gets its own StateListDrawable, but the same pressed and normal drawable
            // objects are added to every one of them.
            StateListDrawable bgDrawable = new StateListDrawable();
            bgDrawable.addState(new int[]{android.R.attr.state_checked},pressed);
            bgDrawable.addState(new int[]{-android.R.attr.state_checked},normal);
            ViewUtils.setBackground(button,bgDrawable);
        }
    }
    
    /**
     * Sets mBtnWidth to the rounded advance width of a sample string resource drawn in the first
     * visible button's time-text font. It keeps the old value if no button is visible or layout
     * params are not set yet.
     */
    private void measureButtonWidth() {
        if(mVisibleButtonList == null || mVisibleButtonList.size() == 0) {
            return; //invisible
        }
        
        if(mVisibleButtonList.get(0).getLayoutParams() == null) {
            return; //layout not ready
        }
        
    	String text = mContext.getResources().getString(AppResources.StringIds.estWidthText_Text_4);
    	Paint p = new Paint();
    	TextStyle ts = mUITheme.getFont(mVisibleButtonList.get(0).getTimeTextFont());
    	p.setTypeface(ts.typeface);
    	p.setTextSize(ts.sizeInPx);
    	float txWidth = p.measureText(text);	
        mBtnWidth = Math.round(txWidth);
    }
    
    /**
     * Waits for the first global layout in which the tab bar has a positive width, removes that
     * listener, shrinks mBtnWidth if needed and applies it to every button. Each call adds a new
     * listener. If the bar has no layout params, widths are never applied here.
     */
    private void setupButtonWidthLayout() {
        if(mTradebar.getLayoutParams() == null) {
            return; //layout not ready 
        }
        
        mTradebar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mTradebar.getWidth() <= 0) {
                    return;
                }
                
                ViewUtils.removeOnGlobalLayoutListener(mTradebar, this);
                
                // 按鈕總寬超出tradebar時平均分配寬度
                if(mBtnWidth * mVisibleButtonList.size() > mTradebar.getWidth()) {
                    // Example: a 200 px sample width and 4 buttons in a 720 px bar gives 800 >
                    // 720, so each button becomes 720 / 4 = 180 px; with a 730 px bar integer
                    // division also gives 182, leaving 2 px over.
                    mBtnWidth = mTradebar.getWidth() / mVisibleButtonList.size();   
                }
                
                applyButtonWidths();
            }
        }); 
    }
    
    /**
     * Every visible button gets the same width and fills the bar's height; after that its label is
     * shrunk to fit that width.
     */
    private void applyButtonWidths() {
        for(final DJToolbarRadioButton button : mVisibleButtonList) {
            ViewGroup.LayoutParams lp = button.getLayoutParams();
            lp.width = mBtnWidth;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            button.setLayoutParams(lp);
            fitButtonText(button, mBtnWidth);
        }
    }

    /**
     * Starts from the theme font size and lowers it by one unit at a time until the measured text
     * fits within width minus padding (padding is 0), or the size reaches 0. For example, text
     * measuring 200 px at size 16 in a 180 px button steps down to 15, 14 and so on until it
     * measures 180 px or less.
     */
    private void fitButtonText(DJToolbarRadioButton button, int width) {
        int padding = 0;
        int timeTextFontId = button.getTimeTextFont();
        TextStyle ts = mUITheme.getFont(timeTextFontId);
        float textSize = ts.size;
        
        button.getTimeTextView().setTextSize(ts.unit, textSize);
        // The Paint size is set separately, in pixels through applyDimension with the theme's
        // metrics, so the measurement below uses the new size at once instead of waiting for the
        // view to update.
        button.getTimeTextView().getPaint().setTextSize(
                TypedValue.applyDimension(ts.unit, textSize, mUITheme.getDisplayMetrics2()));

        String text = button.getTimeText();
        
        Rect textBounds = new Rect();
        button.getTimeTextView().getPaint().getTextBounds(text, 0, text.length(), textBounds);
        // The right edge is replaced with left plus the advance width, so the fit test counts the
        // full advance of the text and not only its ink bounds.
        textBounds.set(textBounds.left, textBounds.top, 
                (int)Math.ceil(textBounds.left + button.getTimeTextView().getPaint().measureText(text)), textBounds.bottom);
        
        while(textBounds.width() > width - padding && textSize != 0) {
            textSize -= 1.0f;
            button.getTimeTextView().setTextSize(ts.unit, textSize);
            
            button.getTimeTextView().getPaint().setTextSize(
                    TypedValue.applyDimension(ts.unit, textSize, mUITheme.getDisplayMetrics2()));
            
            button.getTimeTextView().getPaint().getTextBounds(text, 0, text.length(), textBounds);
            textBounds.set(textBounds.left, textBounds.top, 
                    (int)Math.ceil(textBounds.left + button.getTimeTextView().getPaint().measureText(text)), textBounds.bottom);
        }
    }
    
    /**
     * Does nothing when no button is visible, so any earlier check on the tab bar is kept.
     */
    private void selectFirstButton() {
        if(mVisibleButtonList.size() > 0) {
            final DJToolbarRadioButton button = mVisibleButtonList.get(0);
            mTradebar.check(button.getId());
        }
    }

    /**
     * The checked button's tag is the ProductType set in setupTradeTypes; a button without a tag
     * would pass null on to the switch.
     */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        View radioButton = group.findViewById(checkedId);
        setCheckedButton((ProductType)radioButton.getTag());
    }
    
    /**
     * Re-checking the current type does nothing; otherwise the switch goes to the new or the
     * legacy controller family according to the app flag.
     */
    private void setCheckedButton(ProductType type) {
        logger.debug("{}, onTradebarTypeChanged, TradeType={}, mCurrentTradeType={}", TAG, type, mCurrentTradeType);
        if(mCurrentTradeType == type) {
            return;
        }
    
        if (AppConfig.mEnableTradeBrokerNewFeature) {
            switchToBrokerController(type);
        } else {
            switchToLegacyController(type);
        }
    }

    /**
     * @return layout id when drawView, otherwise button id, or -1 when the button is not found
     * */
    private int getLayoutIdForType(ProductType type, boolean drawView) {
        // With drawView, picks a layout from one of three tables: new family with trade settings
        // enabled, new family without them, or legacy. Each call builds its table anew as an
        // anonymous HashMap subclass.
        if (drawView) {
            HashMap<ProductType, Integer> controllerMap;
            if (AppConfig.mEnableTradeBrokerNewFeature) {
                if (TradeUtil.isTradeSettingEnabled()) {
                    controllerMap = new HashMap<ProductType, Integer>(){{
                        put(ProductType.Stock, AppResources.LayoutIds.layout_trade_order_stock_view_3);
                        put(ProductType.Future, AppResources.LayoutIds.layout_trade_order_future_view_2);
                        put(ProductType.Option, AppResources.LayoutIds.layout_trade_order_option_view_2);
                        put(ProductType.EmgStock, AppResources.LayoutIds.layout_trade_order_emerge_view_3);
                        put(ProductType.Oversea, AppResources.LayoutIds.layout_trade_order_oversea_view_3);
                    }};
                } else {
                    controllerMap = new HashMap<ProductType, Integer>(){{
                        put(ProductType.Stock, AppResources.LayoutIds.layout_trade_order_stock_view_2);
                        put(ProductType.Future, AppResources.LayoutIds.layout_trade_order_future_view_2);
                        put(ProductType.Option, AppResources.LayoutIds.layout_trade_order_option_view_2);
                        put(ProductType.EmgStock, AppResources.LayoutIds.layout_trade_order_emerge_view_2);
                        put(ProductType.Oversea, AppResources.LayoutIds.layout_trade_order_oversea_view_2);
                    }};
                }
            } else {
                controllerMap = new HashMap<ProductType, Integer>() {{
                    put(ProductType.Stock, AppResources.LayoutIds.layout_trade_order_stock_view);
                    put(ProductType.Future, AppResources.LayoutIds.layout_trade_order_future_view);
                    put(ProductType.Option, AppResources.LayoutIds.layout_trade_order_option_view);
                    put(ProductType.EmgStock, AppResources.LayoutIds.layout_trade_order_emerge_view);
                    put(ProductType.Oversea, AppResources.LayoutIds.layout_trade_order_oversea_view);
                }};
            }
            if (controllerMap.containsKey(type)) {
                return controllerMap.get(type);
            }
            // Types missing from the table get the legacy stock layout, so the drawView branch
            // never returns -1.
            return AppResources.LayoutIds.layout_trade_order_stock_view;
        } else {
            // A type outside the five cases leaves -1; a null type throws NullPointerException at
            // the switch.
            int btnId = -1;
            switch (type) {
                case Stock:btnId = AppResources.IdRes.id_tradebar_stock_button;
                    break;
                case Future:btnId = AppResources.IdRes.id_tradebar_future_button;
                    break;
                case Option:btnId = AppResources.IdRes.id_tradebar_option_button;
                    break;
                case EmgStock:btnId = AppResources.IdRes.id_tradebar_emerge_button;
                    break;
                case Oversea:btnId = AppResources.IdRes.id_tradebar_oversea_button;
                    break;
            }
            return btnId;
        }
    }

    /**
     * Asks the host to open the trade page in Order mode, with no data list.
     */
    public void openOrderPage() {
        TradeParams option = new TradeParams();
        option.mTradeMode = TradeParams.TradeMode.Order;
        mModeHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, option);
    }
    
    //for show model message
    public void showMsnSymbolState(boolean isShowStatus, String symbolId, SettleState settle, String state, String symbolStatus) {
        // An empty symbol id sends nothing and leaves the remembered status unchanged.
        if(DjHelper.isNullOrEmpty(symbolId)) {
            return;
        }
    
        // Untyped payload for the host: showing sends [true, symbolId, status text, time text];
        // hiding sends [false, symbolId].
        List l = new ArrayList();
        if(isShowStatus) {
            // Index 0 is read as the status text and index 1 as its time text.
            List<String> text = TradeStatusText.buildStatusTexts(mContext, symbolId, settle, state, symbolStatus);
            String symbolSttField = text.get(0);
            String symbolSttTimeField = text.get(1);
            logger.debug("showMsnSymbolState, show={}, symbolID={}, settle={}, state={}, symbolStatus={}, statusBarText={}, statusBarTime={}, mLastMsnSymbolStateString={}",
                    isShowStatus, symbolId, settle, state, symbolStatus, symbolSttField, symbolSttTimeField, mLastMsnSymbolStateString);
            // Repeats are suppressed: status "A" then "A" sends only once, while "A" then "B"
            // sends both. A suppressed repeat still returns here and does not hide the message.
            if(!DjHelper.isNullOrEmpty(symbolSttField)) {
                // MSN狀態重複提醒
                if(DjHelper.isNullOrEmpty(mLastMsnSymbolStateString) || !mLastMsnSymbolStateString.equals(symbolSttField)) {
                    logger.debug("showMsnSymbolState, mLastMsnStateString diff!!, mLastMsnSymbolStateString={}, statusBarText={}", mLastMsnSymbolStateString, text);
                    mLastMsnSymbolStateString = symbolSttField;
                    l.add(isShowStatus);
                    l.add(symbolId);
                    l.add(symbolSttField);
                    l.add(symbolSttTimeField);
                    
                    mModeHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, l, null);
                }
                return;
            }
        }

        // need hide msn
        resetLastMsnSymbolState();
        logger.debug("showMsnSymbolState, show=false, symbolID={}, settle={}, state={}, symbolStatus={}, mLastMsnSymbolStateString={}", 
                symbolId, settle, state, symbolStatus, mLastMsnSymbolStateString);
        // Reached when showing is off or the status text is empty; the remembered text was cleared
        // just above, so the next non-empty status is shown even if it matches the earlier one.
        l.add(false); //hide msn
        l.add(symbolId);
        mModeHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, l, null);
    }
    // MSN狀態重複提醒
    public void resetLastMsnSymbolState() {
        // After this, the next non-empty status passed to showMsnSymbolState counts as changed and
        // is always sent.
        logger.debug("resetLastMsnSymbolStateString");
        mLastMsnSymbolStateString = "";
    }

    /**
     * On first use of a type, inflates its layout, links it to this screen, enables its confirm
     * view, docks it and caches it. On every switch it then reloads future and option views, shows
     * only the new type, records it as current and refreshes.
     */
    private void switchToLegacyController(ProductType type) {
        AbsTradeOrderController subController = mMapOrderController.get(type);
        if(subController == null) {
            int viewId = getLayoutIdForType(type, true);
            if (viewId == -1) {
                return;
            }
            // Inflated with no parent; the layout's root view must be an AbsTradeOrderController,
            // or the cast throws ClassCastException.
            subController = (AbsTradeOrderController)mInflater.inflate(viewId, null);
            subController.setParent(this);
            subController.setConfirmViewEnable(true);
            mSubViewDock.addView(subController);
            subController.requestLayout();
            
            mMapOrderController.put(type, subController);
        }
        
        // check UI changed
        if(!ProductType.isStock(type)) {
            // Future and option sub-views are cast to their concrete classes here, so their
            // layouts must produce those classes.
            if(type == ProductType.Future) {
                ((TradeOrderFutureController)subController).reloadView();
            } else if(type == ProductType.Option) {
                ((TradeOrderOptionController)subController).resetOrderView();
            }
        }
        
        // mCurrentTradeType still holds the previous type at this point, so a missing active
        // account is taken from the sub-view being left; on the very first switch it is null and
        // this step is skipped.
        if(mActiveAccount == null 
                && mMapOrderController != null
                && mMapOrderController.size() > 0
                && mMapOrderController.get(mCurrentTradeType) != null) {
            setTradeOrderActiveAccount(mMapOrderController.get(mCurrentTradeType).getTradeAccount());
        }
        
        // Visibility changes first, then the current type is recorded; refreshControllers changes
        // nothing unless onStart has run.
        updateControllerVisibility(type);
        mCurrentTradeType = type;
        refreshControllers(mCurrentTradeType);
    }

    /**
     * Works like the legacy switch, but whether the confirm view is enabled comes from the
     * per-type trade setting when trade settings are on.
     */
    private void switchToBrokerController(ProductType type) {
        AbsTradeOrderController2 subController = mMapOrderController2.get(type);
        if(subController == null) {
            int viewId = getLayoutIdForType(type, true);
            if (viewId == -1) {
                return;
            }
            subController = (AbsTradeOrderController2) mInflater.inflate(viewId, null);
            subController.setParent(this);
            if (TradeUtil.isTradeSettingEnabled()) {
                boolean allowConfirmUI = true;
                Object confirmUIEnabled = TradeSettingHelper.getInstance().getSettingValue(type, TradeSettingKey.ENABLE_CONFIRM_UI);
                // A missing or non-Boolean setting value keeps the default of true.
                if (confirmUIEnabled != null && confirmUIEnabled instanceof Boolean) {
                    allowConfirmUI = (Boolean) confirmUIEnabled;
                }
                subController.setConfirmViewEnable(allowConfirmUI);
            } else {
                // defaultValue
                subController.setConfirmViewEnable(true);
            }
            mSubViewDock.addView(subController);
            subController.requestLayout();

            mMapOrderController2.put(type, subController);
        }

        // check UI changed
        if(!ProductType.isStock(type)) {
            if(type == ProductType.Future) {
                ((TradeOrderFutureController2) subController).reloadView();
            } else if(type == ProductType.Option) {
                ((TradeOrderOptionController2) subController).refreshOrderView();
            }
        }

        if(mActiveAccount == null
                && mMapOrderController2 != null
                && mMapOrderController2.size() > 0
                && mMapOrderController2.get(mCurrentTradeType) != null) {
            setTradeOrderActiveAccount(mMapOrderController2.get(mCurrentTradeType).getTradeAccount());
        }

        updateControllerVisibility(type);
        mCurrentTradeType = type;
        refreshControllers(mCurrentTradeType);
    }

    /**
     * Only cached sub-views are touched: the selected type is made VISIBLE and every other cached
     * type GONE.
     */
    private void updateControllerVisibility(ProductType tradeType) {
        if (AppConfig.mEnableTradeBrokerNewFeature) {
            for(ProductType type : mMapOrderController2.keySet()) {
                AbsTradeOrderController2 controller = mMapOrderController2.get(type);
                if(controller == null) {
                    continue;
                }

                int visibility = (type == tradeType) ? View.VISIBLE : View.GONE;
                controller.setVisibility(visibility);
            }
        } else {
            for(ProductType type : mMapOrderController.keySet()) {
                AbsTradeOrderController controller = mMapOrderController.get(type);
                if(controller == null) {
                    continue;
                }

                int visibility = (type == tradeType) ? View.VISIBLE : View.GONE;
                controller.setVisibility(visibility);
            }
        }
    }
    
    /**
     * Pushes the active account to each cached controller of the same account type and marks every
     * non-selected one invisible. The selected one then gets the supported-type flags and is
     * marked visible. The new family uses onPageChanged and setVisibleState; the legacy one uses
     * setOrderType and setControllerVisible.
     */
    private void refreshControllers(ProductType tradeType) {
        if(isOnStart == false) {
            return;
        }

        if (AppConfig.mEnableTradeBrokerNewFeature) {
                for(ProductType type : mMapOrderController2.keySet()) {
                    AbsTradeOrderController2 controller = mMapOrderController2.get(type);
                    if(controller == null) {
                        continue;
                    }

                    if(mActiveAccount != null && controller.getAccountType() != null && controller.getAccountType() == mActiveAccount.getAccountType()) {
                        controller.setActiveAccount(mActiveAccount);
                    }

                    if(type != tradeType) { //new controller will set visible
                        controller.setVisibleState(false);
                    }
                }

                AbsTradeOrderController2 controller = mMapOrderController2.get(tradeType);
                if(controller != null) {
                    controller.onPageChanged(mSupportTypes);
                    controller.setVisibleState(true);
                }
        } else {
            for(ProductType type : mMapOrderController.keySet()) {
                AbsTradeOrderController controller = mMapOrderController.get(type);
                if(controller == null) {
                    continue;
                }

                if(mActiveAccount != null && controller.getAccountType() != null && controller.getAccountType() == mActiveAccount.getAccountType()) {
                    controller.setActiveAccount(mActiveAccount);
                }

                if(type != tradeType) { //new controller will set visible
                    controller.setControllerVisible(false);
                }
            }

            AbsTradeOrderController controller = mMapOrderController.get(tradeType);
            if(controller != null) {
                controller.setOrderType(mSupportTypes);
                controller.setControllerVisible(true);
            }
        }

    }
    
    /**
     * Marks every cached sub-controller invisible; it acts only after isOnStart has been cleared,
     * as onStop does before calling it.
     */
    private void deactivateControllers() {
        if(isOnStart) {
            return;
        }

        if (AppConfig.mEnableTradeBrokerNewFeature) {
            for(ProductType type : mMapOrderController2.keySet()) {
                AbsTradeOrderController2 controller = mMapOrderController2.get(type);
                if(controller == null) {
                    continue;
                }
                controller.setVisibleState(false);
            }
        } else {
            for(ProductType type : mMapOrderController.keySet()) {
                AbsTradeOrderController controller = mMapOrderController.get(type);
                if(controller == null) {
                    continue;
                }
                controller.setControllerVisible(false);
            }
        }
    }
    
    /**
     * Dispatches on the receiver name and then the event name; the data is cast to KeyboardConfig
     * or DropDownSettings to match the receiver, so a payload of the wrong type throws
     * ClassCastException. Unknown names are ignored.
     */
    @Override
    public void onEvent(String receiverType, String eventType, Object data) {
        if(receiverType.equals("KeyboardControllerReceiver")) {
            TradeKeyboardConstants.KeyboardConfig config = (TradeKeyboardConstants.KeyboardConfig)data;
            if(eventType.equals("KeyboardControllerOpen")) {
                if(AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.openKeyboard(getContext(), config);
                } else {
                    // Only the legacy keyboard is told to move this whole screen up; the new
                    // keyboard is opened with the config as received.
                    config.mViewToMoveUp = this; 
                    TradeKeyboardController.openKeyboard(getContext(), config);
                }
            } else if(eventType.equals("KeyboardControllerClose")) {
                if(AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.closeKeyboard();
                } else {
                    TradeKeyboardController.closeKeyboard();
                }
            }
        } else if(receiverType.equals("SelectSymbolControlReceiver")) {
            DropDownSettings settings = (DropDownSettings) data;

            if (eventType.equals("AutoSuggestionControllerShowSuggestionList")) {
                // The suggestion dropdown is told to move this screen up before it is shown.
                settings.setMoveUpView(this);
                AutoSuggestionEditTextController.showSuggestionList(this.getContext(), settings);
            } else if (eventType.equals("AutoSuggestionControllerHideSuggestionList")) {
                AutoSuggestionEditTextController.hideSuggestionList();
            }
        }

    }

    // 下單提醒定單日期
    public boolean isNeedCheckTDate() { return mNeedCheckTDate; }

    /**
     * In order-only mode, rebuilds the tabs from the option's supported types (zero falls back to
     * defaults) and turns off the order-date check. Otherwise it checks the tab for the requested
     * type, if one exists, and passes the active account and option to that type's cached
     * sub-controller.
     */
    @Override
    public void setOpenTradePageOption(TradeParams option) {
        if(option.mIsTradeOrderOnly) {
            // 商品項目
            setupTradeTypes(option.mSupportTradeType);
            // 下單提醒定單日期
            mNeedCheckTDate = false;
        } else {// from holding to order page
            logger.debug("{}, onHoldingToOrder, TradeType={}", TAG, option.mTradeType);
            // select button and add controller if needed
            int btnId = getLayoutIdForType(option.mTradeType, false);
            if (btnId != -1) {
                mTradebar.check(btnId);
            }

            if (AppConfig.mEnableTradeBrokerNewFeature) {
                // The lookup happens after the tab is checked; if no controller is cached for this
                // type, the option is not applied.
                AbsTradeOrderController2 subController = mMapOrderController2.get(option.mTradeType);
                if(subController != null) {
                    subController.onAccountChanged(mActiveAccount,option);
                }
            } else {
                AbsTradeOrderController subController = mMapOrderController.get(option.mTradeType);
                if(subController != null) {
                    subController.applyTradeParams(mActiveAccount,option);
                }
            }
        }
    }
}
