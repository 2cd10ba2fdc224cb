/*
 * Gathers the navigation and command requests that strategy views send to their mode host, and
 * itself implements ModeHost by forwarding every interface call to the host given at construction.
 * Most actions pack their arguments into a params list or a data object and pass them through
 * onModeWindowNotify with a ModeAction. goSymbolPage instead uses the static host held by
 * StockStrategyMode. The class also keeps the title button's activated state, which can be set
 * before or after the button view is attached, and builds the commands that open strategy settings
 * for a group.
 */
package com.garnebex.djmodestockstrategy.common;

import static com.garnebex.djmodestockstrategy.common.StrategyConstants.APP_DEFINED_KEY_STRATEGY_PKG_CATEGORY;
import static com.garnebex.djmodestockstrategy.common.StrategyConstants.APP_DEFINED_KEY_STRATEGY_PKG_MANAGE_BTN_STATUS;
import static com.garnebex.djmodestockstrategy.common.StrategyConstants.APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_CON_STRATEGY_OBJ_STR;
import static com.garnebex.djmodestockstrategy.common.StrategyConstants.APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_TITLE;
import static com.garnebex.djmodestockstrategy.common.StrategyConstants.APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_URL;

import android.text.TextUtils;
import android.view.View;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodestockstrategy.model.login.RealIdRequest;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;
import com.garnebex.djmodestockstrategy.view.main.StrategyGroupType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 針對所有View可能會用到的一些在presenter處理的動作,
 * 這邊統一定義在此, 讓各個View呼用
 *
 */
public class StrategyPresenter implements ModeHost {

    /**
     * Receives every ModeHost call; it is never null-checked, so a null host makes each forwarding
     * method throw NullPointerException.
     */
    private ModeHost mModeHost;
    private final Logger logger = new LoggerWrapper(getClass());
    // State of the mode's title (manage) button: on while the user has own packages. The button
    // stays clickable; its state goes with the settings command (goStrategySettings(boolean)).
    private boolean mTitleButtonEnabled = false;
    /**
     * May be null until setTitleButton is called; until then, state changes are only stored in
     * mTitleButtonEnabled.
     */
    private View mTitleButton;

    public StrategyPresenter(ModeHost host) {
        mModeHost = host;
    }

    // ModeHost相關動作
    public void openFullScreenPopupView(View view) {
        // Sent with this presenter as sender and the view as data; no params list is passed.
        onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    public void openFullScreenStackView(View view) {
        onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, view);
    }

    public void endFullScreenPopupView() {
        onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
    }

    public void navigateBack() {
        // The command ID goes as the only element of the params list, and the sender is null
        // rather than this presenter.
        final List<Object> dataList = new ArrayList<>();
        dataList.add(CommandId.NAV_BACK);
        onModeWindowNotify(null, ModeAction.CommandID, dataList, null);
    }

    public void addToPortfolio(List<String> productList) {
        List<Object> params = new ArrayList<Object>();
        // Slot 0 holds an empty string ahead of the product list in slot 1.
        params.add("");
        params.add(productList);
        logger.info("batchAddPortFolio productList = {}" , productList);
        onModeWindowNotify(this, ModeAction.AddPortfolio, params, null);
    }

    public void goSymbolPage(String symbolId, String symbolIdGroup) {
        // A null or empty ID returns without logging or opening anything.
        if (TextUtils.isEmpty(symbolId)) {
            return;
        }
        OpenSymbolRequest symbolRequest = new OpenSymbolRequest();
        symbolRequest.mSymbolID = symbolId;
        symbolRequest.mGroupSymbolIDs = symbolIdGroup;
        logger.info("goSymbolPage symbolID = {}, groupSymbolIDs = {}" , symbolId , symbolIdGroup);
        // Goes through StockStrategyMode's static host, not mModeHost, so it bypasses this
        // presenter's onModeWindowNotify.
        StockStrategyMode.getModeHost().onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, symbolRequest);
    }

    /**
     * symbolInfo must be non-null, because its market and sub-type pick the trade type;
     * realSymbolInfo is only passed along.
     */
    public void goTradePage(OrderSide bs, TradeSymbolInfo symbolInfo, TradeSymbolInfo realSymbolInfo, String qty, String price) {
        TradeParams loadParams = new TradeParams();
        loadParams.setBS(bs);
        loadParams.setSymbolBaseInfos(symbolInfo, realSymbolInfo);
        // The cast selects the String overload of setListID for the null argument.
        loadParams.setListID((String) null);
        loadParams.setTradeType(TradeUtil.getTradeType(symbolInfo.getMarket(), symbolInfo.getSubType()));
        // Product and account type are set to None; the side, symbols, trade type, quantity and
        // price carry the real values.
        loadParams.setTT(ProductType.None);
        loadParams.setOT(AccountType.None);
        loadParams.setQty(qty);
        loadParams.setPrice(price);

        logger.info("goTradePage BS = {}, SuperSymbolInfo info1 = {}, SuperSymbolInfo info2 = {}, qty = {}, price = {}" , bs , symbolInfo , realSymbolInfo , qty , price);
        onModeWindowNotify(this, ModeAction.OpenTradePage, null, loadParams);
    }

    /**
     * join List<String> to String, which format like "name1,name2,name3" <br>
     * if  the list is null, or empty string will return
     */
    public String joinSymbolIds(List<String> list) {
        // Null returns an empty string, and an empty list also ends up as "".
        if(list == null) {
            return "";
        }else {
            StringBuilder builder = new StringBuilder();
            for (String symbolId : list) {
                builder.append(symbolId);
                builder.append(",");
            }
            // Strips the trailing comma: ["2330", "2317"] builds "2330,2317," and becomes
            // "2330,2317". An empty list leaves the builder empty, so this step is skipped. A null
            // element is appended as the text "null".
            if (builder.length() != 0){
                builder.deleteCharAt(builder.length()- 1);
            }
            return builder.toString();
        }
    }

    public void goCheckScript(String url, String title, String script) {
        String urlStr = String.format("%s://%s",
                UrlScheme.DJCMD.toString(), CommandId.OPEN_STRATEGY_SETTING.getName());
        UrlCommand cmd = UrlParser.parseUrl(urlStr);
        cmd.putArg(APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_URL, url);
        cmd.putArg(APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_TITLE, title);
        // The script string is set as the real ID of a RealIdRequest and sent in its JSON form.
        String strategyObjStr = GsonUtil.toJson((new RealIdRequest()).setRealId(script));
        cmd.putArg(APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_CON_STRATEGY_OBJ_STR, strategyObjStr);
        onModeWindowNotify(this, ModeAction.Command, null, cmd);

        // The page view is logged after the command has been handed to the host.
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_STRATEGY_CHECK_SCRIPT.getValue());
    }

    /**
     * Always opens the MY group and adds the manage-button state; the overload taking a group
     * sends the category only.
     */
    public void goStrategySettings(boolean manageBtnStatus) {
        List<Object> params = new ArrayList<Object>();
        Map<String, Object> param = new HashMap<String, Object>();
        params.add(CommandId.OPEN_STRATEGY_SETTING);
        param.put(APP_DEFINED_KEY_STRATEGY_PKG_CATEGORY, StrategyGroupType.MY.getValue());
        param.put(APP_DEFINED_KEY_STRATEGY_PKG_MANAGE_BTN_STATUS, manageBtnStatus);
        params.add(param);
        onModeWindowNotify(this, ModeAction.CommandID, params, null);
    }

    public void goStrategySettings(StrategyGroupType group) {
        List<Object> params = new ArrayList<>();
        Map<String, Object> param = new HashMap<>();
        params.add(CommandId.OPEN_STRATEGY_SETTING);
        param.put(APP_DEFINED_KEY_STRATEGY_PKG_CATEGORY, group.getValue());
        params.add(param);
        onModeWindowNotify(this, ModeAction.CommandID, params, null);
    }

    /**
     * The button the state applies to; the state set before it is given is applied at once.
     */
    public void setTitleButton(View titleButton) {
        mTitleButton = titleButton;
        // A null button is accepted; the stored state is applied when a non-null button is set
        // later.
        if (mTitleButton != null) {
            mTitleButton.setActivated(mTitleButtonEnabled);
        }
    }

    public void updateTitleButton(boolean enabled) {
        // Stored first, so a button attached later picks up the same state.
        mTitleButtonEnabled = enabled;
        if (mTitleButton != null) {
            mTitleButton.setActivated(enabled);
        }
    }

    public boolean isTitleButtonEnabled() {
        return mTitleButtonEnabled;
    }

    public void goMyStrategySettings() {
        goStrategySettings(StrategyGroupType.MY);
    }

    /////////////// interface ModeHost 
    @Override
    public DataManager SymbolSvc() {
        // This and the ModeHost methods below only forward to mModeHost.
        return mModeHost.SymbolSvc();
    }

    @Override
    public SystemStatus UserSvc() {
        return mModeHost.UserSvc();
    }

    @Override
    public TradeDataManager TradeSvc() {
        return mModeHost.TradeSvc();
    }

    @Override
    public QuoteService QuoteSvc() {
        return mModeHost.QuoteSvc();
    }

    @Override
    public DataStorage BundleManager() {
        return mModeHost.BundleManager();
    }

    @Override
    public String getModeHostID() {
        return mModeHost.getModeHostID();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> params, Object data) {
        mModeHost.onModeWindowNotify(sender, action, params, data);
    }

}
