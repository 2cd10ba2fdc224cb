/*
 * Order-entry container that hosts the stock and emerging-stock order controllers, switches
 * between them by the exchange of the chosen symbol, and shows a menu for picking regular or
 * intraday odd-lot orders when the default lot mode is NONE. Symbol changes arrive through
 * handleSymbolChange, which stores the params and account in fields, updates the trade type,
 * decides whether the menu shows, and then either dispatches the params itself or defers to the
 * parent. A menu button click writes the chosen order type onto those stored params and dispatches
 * them again. A change of the selected account's continuous-trading flag drops the cached stock
 * controller and re-resolves the trade type, and each resolution re-docks the current controller's
 * extra view.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.quoteodd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsBaseTradeOrderContainer;
import com.garnebex.djcoretrade.data.setting.OddLotMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

import java.util.HashMap;
import java.util.Map;

public class DaqTradeOrderStockEmgQuoteOddContainer extends DaqAbsBaseTradeOrderContainer {

    //初始交易類別與交易帳號
    private static final ProductType INIT_TRADETYPE = ProductType.Stock;
    /**
     * Returned by getAccountType and used as the spinner's account type in setupAccountSpinner.
     */
    private static final AccountType DEFAULT_ACCOUNT_TYPE = AccountType.Stock;
    /**
     * Holds at most one view, the current controller's extra view, filled by
     * refreshControllerCustomView.
     */
    private ViewGroup mCustomViewDock;
    private TextView mTTSetButton;
    private TextView mTTOddButton;
    /**
     * Odd-lot choice menu; it is also this container's own extra view via getExtraView.
     */
    private ViewGroup mTTOddSetMenuView;
    /**
     * Last result of TradeUtil.isTradeableHolding for the selected account; only a change in it
     * makes handleAccountChanged drop and re-resolve the stock controller.
     */
    protected boolean mIsEnableContinuousTrading = false;
    /**
     * Replaced by each handleSymbolChange; the odd buttons write mTT into this same object and
     * dispatch it again.
     */
    private TradeParams mHoldingToOrder; //最後所操作的標的
    /**
     * Paired with mHoldingToOrder; it stays null until the first handleSymbolChange, so a button
     * click before that dispatches with a null account.
     */
    private TradeAccount mHoldingToOrderAccount;

    public DaqTradeOrderStockEmgQuoteOddContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateBaseLayout() {
        mInflater.inflate(AppResources.LayoutRes.layout_trade_order_container_quote_odd_stock_emg, this);
    }

    @Override
    protected void initView() {
        super.initView();

        mCustomViewDock = (ViewGroup) findViewById(AppResources.IdRes.id_custom_view_dock);
        mTTOddSetMenuView = (ViewGroup) findViewById(AppResources.IdRes.id_trade_stock_tt_set_odd_menu);
        mTTSetButton = (TextView) findViewById(AppResources.IdRes.id_tt_set_button);
        mTTOddButton = (TextView) findViewById(AppResources.IdRes.id_tt_odd_button);

        // The dock stays hidden until a controller supplies an extra view.
        setCustomViewDockVisible(false);
        bindOddButtons();
    }


    /**
     * Both buttons share one handler, which tells them apart by view identity.
     */
    private void bindOddButtons(){
        mTTSetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOddButtonClick(v);
            }
        });

        mTTOddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOddButtonClick(v);
            }
        });
    }


    @Override
    protected void initSubModules() {

        //初始交易類別設定
        ProductType define_tradeType = INIT_TRADETYPE;
        // Only Stock or EmgStock survive as the initial type; any other initial type, or null,
        // falls back to Stock.
        mCurrentTradeType = mInitTradeType == ProductType.Stock
                || mInitTradeType == ProductType.EmgStock ? mInitTradeType : define_tradeType;

        //初始持倉回補資料
        createHoldingToOrder();
        // The placeholder params have no symbol and no order type, so when the saved lot mode is
        // NONE the menu shows at start without checking a controller.
        refreshOddSetMenu(mHoldingToOrder, true);
    }

    private void createHoldingToOrder(){
        mHoldingToOrder = new TradeParams();
        mHoldingToOrder.mTradeType = ProductType.Stock;
    }

    /**
     * The menu shows only for Stock with no symbol, no order type chosen, trade settings enabled
     * and saved mode NONE; after init the current controller must also exist and hold no symbol.
     * Every other case, including a null mode, hides it.
     */
    private void refreshOddSetMenu(TradeParams holdingParams, boolean isInit){

        //判斷是否顯示盤中零股選單
        boolean showSetOddMenu = false;
        if(mCurrentTradeType == ProductType.Stock
                && holdingParams.mSymbolData == null
                && !com.garnebex.djcoretrade.data.order.ProductType.isPresent(holdingParams.mTT)
                && TradeUtil.isTradeSettingEnabled()){

            TradeSettingHelper settingHelper = TradeSettingHelper.getInstance();
            OddLotMode tradeMode = (OddLotMode) settingHelper.getSetting(TradeSettingKey.DEFAULT_TRADE_STOCK_TT);
            if(tradeMode != null) {
                switch (tradeMode) {
                    case NONE:
                        if (isInit) {
                            showSetOddMenu = true;
                            break;
                        }
                        AbsBaseTradeOrderController controller = getCurrentController();
                        if (controller != null && !controller.hasSymbol()) {
                            showSetOddMenu = true;
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        //更新盤中零股選單顯示狀態
        if(showSetOddMenu){
            setOddMenuVisible(true);
        }
        else{
            setOddMenuVisible(false);
        }
    }

    @Override
    protected void setControllerActive(boolean active) {
        super.setControllerActive(active);

        if(active){
            // On activation the spinner is resynced to the active account.
            syncActiveAccountToSpinner();
        }
    }

    /**
     * The menu is hidden first, so it closes even when there are no params to dispatch.
     */
    private void onOddButtonClick(View view){
        setOddMenuVisible(false);

        if(mHoldingToOrder != null){

            com.garnebex.djcoretrade.data.order.ProductType selectedTT = null;
            if(view == mTTSetButton){
                selectedTT = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
            }
            else if(view == mTTOddButton){
                selectedTT = com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD;
            }

            // Dispatch happens only if isPresent accepts the chosen type; a click from any other
            // view leaves it null.
            if(com.garnebex.djcoretrade.data.order.ProductType.isPresent(selectedTT)){
                mHoldingToOrder.mTT = selectedTT;
                // Sends the same stored params back, now carrying the chosen order type.
                dispatchSymbolToController(mHoldingToOrderAccount, mHoldingToOrder);
            }
        }
    }

    /**
     * Visibility is set only when it differs; hiding uses GONE so the menu takes no layout space.
     */
    private void setOddMenuVisible(boolean visible){

        if(visible){

            if(mTTOddSetMenuView.getVisibility() != View.VISIBLE){
                mTTOddSetMenuView.setVisibility(View.VISIBLE);
            }
        }
        else{

            if(mTTOddSetMenuView.getVisibility() == View.VISIBLE){
                mTTOddSetMenuView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleSymbolChange(TradeAccount account, TradeParams holdingParams) {
        mHoldingToOrderAccount = account;
        mHoldingToOrder = holdingParams;

        // The trade type must be updated first, because the menu refresh and the check below both
        // read mCurrentTradeType.
        updateTradeTypeForSymbol(mHoldingToOrder.mSymbolData);
        refreshOddSetMenu(mHoldingToOrder, false);

        //判斷是否重新回補標的清單
        boolean isNoneForceSymbolLoad = false;
        AbsBaseTradeOrderController orderController = getCurrentController();
        // Same conditions as the menu check, but here a current controller that holds no symbol is
        // always required.
        if(mCurrentTradeType == ProductType.Stock
                && orderController != null
                && !orderController.hasSymbol()
                && holdingParams.mSymbolData == null
                && !com.garnebex.djcoretrade.data.order.ProductType.isPresent(holdingParams.mTT)
                && TradeUtil.isTradeSettingEnabled()){

            TradeSettingHelper settingHelper = TradeSettingHelper.getInstance();
            OddLotMode tradeMode = (OddLotMode) settingHelper.getSetting(TradeSettingKey.DEFAULT_TRADE_STOCK_TT);
            if(tradeMode != null){
                switch (tradeMode){
                    case NONE:
                        // NONE leaves mTT unset and skips dispatch, so the user picks the order
                        // type from the menu that the refresh above has just shown.
                        isNoneForceSymbolLoad = true;
                        break;
                    case ODD:
                        // ODD presets the intraday odd-lot type; any other mode presets the
                        // regular type, so no menu choice is needed.
                        holdingParams.mTT = com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD;
                        break;
                    default:
                        holdingParams.mTT = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
                        break;
                }
            }
        }

        if(!isNoneForceSymbolLoad){

            // Params without symbol data are sent straight to the controller; params with a symbol
            // go through the parent's handling.
            if(mHoldingToOrder != null && mHoldingToOrder.mSymbolData == null){
                dispatchSymbolToController(mHoldingToOrderAccount, mHoldingToOrder);
            }
            else{
                super.handleSymbolChange(account, holdingParams);
            }
        }
    }

    @Override
    public AccountType getAccountType() {
        return DEFAULT_ACCOUNT_TYPE;
    }

    @Override
    protected String getSubViewName() {
        // The name joins the stock and emerging resource strings with a fixed "Container" suffix.
        return getContext().getResources().getString(AppResIds.StringIds.string_stock) +
                getContext().getResources().getString(AppResIds.StringIds.string_emerge) + "Container";
    }

    @Override
    protected int getBackgroundColor() {
        return  ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }

    @Override
    protected void applySpinnerPadding() {
        // Sp dimensions are converted to pixels and rounded, giving left and right account margins
        // and a left padding.
        int leftMargin = Math.round(mContext.getResources().getDimension(AppResources.DimenRes.dimen_size_8sp));
        int rightMargin = Math.round(mContext.getResources().getDimension(AppResources.DimenRes.dimen_size_7sp));
        mAccountSpinner.setAccountMargins(leftMargin,0, rightMargin,0);
        int viewPadding = Math.round(mContext.getResources().getDimension(AppResources.DimenRes.dimen_size_8sp));
        mAccountSpinner.setPadding(viewPadding,0,0,0);
    }

    @Override
    protected void setupAccountSpinner() {
        super.setupAccountSpinner();

        //帳號切換面板監聽設定
        final AccountType accountType = DEFAULT_ACCOUNT_TYPE;
        // A spinner selection counts as neither a user action nor a first load.
        TradeQueryToolbarView.AccountChangeListener accountChangeListener = new TradeQueryToolbarView.AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                handleAccountChanged(false, false, accountType);
            }
        };
        mAccountSpinner.setOnAccountChangeListener(accountChangeListener);

        // A toolbar button press is passed on as a user action.
        TradeQueryToolbarView.ButtonClickListener buttonClickListener = new TradeQueryToolbarView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                handleAccountChanged(true, false, accountType);
            }
        };
        mAccountSpinner.setOnButtonClickListener(buttonClickListener);

        // When setAccountType returns true and no account is selected yet, an initial first-load
        // account change runs.
        if(mAccountSpinner.setAccountType(accountType)){
            if(mSelectAccount == null){
                handleAccountChanged(false, true, accountType);
            }
        }
    }

    @Override
    protected void handleAccountChanged(boolean userAct, boolean firstLoad, AccountType source) {
        // The continuous-trading check applies only while trading regular stock.
        if(mCurrentTradeType == ProductType.Stock){

            //判斷是否為連續交易集合競價帳戶
            boolean isEnableContinuous = TradeUtil.isTradeableHolding(mAccountSpinner.getSelectedAccount());
            //若該旗標狀態變更則重建交易控制模組
            if (isEnableContinuous != mIsEnableContinuousTrading) {
                mIsEnableContinuousTrading = isEnableContinuous;

                // The cached Stock controller is removed before resolveTradeType, so the map holds
                // none built under the old flag; for example, a change from false to true leads to
                // a fresh resolution.
                if(mTradeOrderControllerMap.containsKey(ProductType.Stock)){
                    mTradeOrderControllerMap.remove(ProductType.Stock);
                }

                resolveTradeType(mCurrentTradeType);
            }
        }

        // The parent's handling runs after any controller swap, in every trade type.
        super.handleAccountChanged(userAct, firstLoad, source);
    }


    @Override
    public int getControllerLayoutId(ProductType tradeType) {
        // The map is rebuilt on every call; EmgStock gets the emerging layout and Stock or any
        // unmapped type gets the odd-lot stock layout.
        final Map<ProductType, Integer> controllerLayoutMap = new HashMap<ProductType, Integer>(){
            {
                // 現股盤中零股
                put(ProductType.Stock, AppResources.LayoutRes.layout_trade_order_controller_stock_quote_odd);

                // 興櫃
                put(ProductType.EmgStock, AppResources.LayoutRes.layout_trade_order_controller_emg_v3);
            }
        };

        if(controllerLayoutMap.containsKey(tradeType)){
            return controllerLayoutMap.get(tradeType);
        }
        else{
            return AppResources.LayoutRes.layout_trade_order_controller_stock_quote_odd;
        }
    }

    @Override //判斷交易類別, 重新派發交易商品到子畫面
    public void onSymbolDataUpdate(SymbolQuery query) {

        // Queries that are null, have no base info or have an empty symbol id are ignored; the
        // trade type is updated before the current controller is fetched, so the update goes to
        // the controller for the new type.
        if(query != null && query.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(query.symbolBaseInfo.getSymbolId())) {
            updateTradeTypeForSymbol(query);

            final AbsBaseTradeOrderController currentController = getCurrentController();
            if (currentController != null) {
                currentController.onSymbolDataChanged(query);
            }
        }
    }

    /**
     * For a SimpleSymbolInfo the current type is kept; otherwise the exchange is parsed from the
     * symbol id, a TE exchange gives EmgStock and any other gives Stock. A null query returns
     * before switchTradeType; every other case calls it, even when the type is unchanged.
     */
    private void updateTradeTypeForSymbol(SymbolQuery query) {

        if(query == null){
            return;
        }

        ProductType detectedType = mCurrentTradeType;
        if (query.symbolBaseInfo instanceof SimpleSymbolInfo) {
            //SimpleSymbolInfo 時維持目前交易類別
            detectedType = mCurrentTradeType;
        } else {
            Exchange exchange = SymbolId.parseExchange(query.symbolBaseInfo.getSymbolId(), false);
            logger.debug("TRACE_TRADETYPE_UPDATE, onSymbolSelected, symbolID={}, exchID={}", query.symbolBaseInfo.getSymbolId(), exchange);
            detectedType = ProductType.Stock;
            if (Exchange.isTE(exchange)) {
                detectedType = ProductType.EmgStock;
            }
        }

        switchTradeType(detectedType);
    }

    @Override
    protected void resolveTradeType(ProductType productType) {
        super.resolveTradeType(productType);
        // Re-docks the extra view of whichever controller the resolution made current.
        refreshControllerCustomView();
    }

    /**
     * The dock holds only the current controller's custom view: the one added before is removed.
     */
    protected void refreshControllerCustomView(){
        View customView = getControllerCustomView();
        mCustomViewDock.removeAllViews();
        // The dock is hidden when the controller has no extra view.
        if(customView != null){
            setCustomViewDockVisible(true);
            mCustomViewDock.addView(customView);
        }
        else{
            setCustomViewDockVisible(false);
        }
    }

    protected void setCustomViewDockVisible(boolean visible){
        if(visible){
            if(mCustomViewDock.getVisibility() != View.VISIBLE){
                mCustomViewDock.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(mCustomViewDock.getVisibility() == View.VISIBLE){
                mCustomViewDock.setVisibility(View.GONE);
            }
        }
    }

    protected View getControllerCustomView(){

        AbsBaseTradeOrderController orderController = getCurrentController();
        if(orderController != null){
            View customView = orderController.getExtraView();
            if(customView != null){

                // The view is detached from its current parent, since Android refuses to add a
                // view that already has a parent.
                if(customView.getParent() != null){
                    ((ViewGroup)customView.getParent()).removeView(customView);
                }

                return customView;
            }
        }

        return null;
    }

    @Override
    public View getExtraView() {
        return mTTOddSetMenuView;
    }

    @Override
    protected void setupControllers() {
        //沒有動態新增Controller功能
    }

    /**
     * Connection errors are ignored by this container.
     */
    @Override
    protected void onConnectionError(String error) {

    }

    /**
     * Reconnect requests are ignored by this container.
     */
    @Override
    protected void onReconnectRequired() {

    }
}
