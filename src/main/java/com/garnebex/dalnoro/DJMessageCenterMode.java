/*
 * Hosts the message center page as a mode: the page is built once on the first view creation, and
 * values from the parameter map or from mode events steer which message type, symbol code or
 * search keyword it shows. Visibility callbacks drive the page's start and resume hooks. They also
 * switch the singleton badge controller's updates off while this page is visible and back on when
 * it is hidden. onCreateView must run first, because the visibility, destroy and ActivateClick
 * handlers call the page directly.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.message.MessageCenterPage;
import com.garnebex.djmodealert.SensorBadgeController;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 訊息中心的模式
 */
public class DJMessageCenterMode extends DalnoRoBase {

    public final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 界面跳轉需要的參數
     */
    public static final String FORCE_SWITCH_TYPE_KEY = "PushMsgType";
    /**
     * Read from the parameter map at view creation, and applied only when non-empty.
     */
    public static final String SEARCH_KEYWORD_KEY = "SearchKeyword";
    /**
     * Holds the same string as FORCE_SWITCH_TYPE_KEY, but it is looked up in the HashMap passed as
     * context with a ModeFlag event, not in the parameter map.
     */
    private static final String FLAG_PUSH_MSG_TYPE = "PushMsgType";

    private MessageCenterPage mMessageCenterView;
    /**
     * Cleared on the first onVisible, so only the first appearance gets the delayed start.
     */
    private boolean mIsFirstVisible = true;

    public DJMessageCenterMode(Context context) {
        this(context, null);
    }

    public DJMessageCenterMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Later calls reuse the same page instance and only reapply the parameters to it.
        if (mMessageCenterView == null) {
            mMessageCenterView = createMessageCenterView(getContext(), mHost);
        }
        // Parameters are reapplied on every view creation; an empty or missing value leaves the
        // page's current type or keyword unchanged.
        setMessagePageTypeIFNeed(mMessageCenterView, mParameterMap.get(FORCE_SWITCH_TYPE_KEY));
        setKeywordIfNeed(mMessageCenterView, mParameterMap.get(SEARCH_KEYWORD_KEY));
        return mMessageCenterView.getContentView();
    }

    @Override
    protected Object onAction(ModeEvent event, Object extra, List<?> parameters, Object context) {
        switch (event) {
            case AlertKeywordChange:
                // parameters must carry the symbol code at index 0 and the keyword at index 1, and
                // the keyword is used only when the symbol code is empty: ("", "gold") sets the
                // keyword, while ("X1", "gold") sets only the symbol code.
                if (!setSymbolIDIfNeed(mMessageCenterView, (String) parameters.get(0)))
                    setKeywordIfNeed(mMessageCenterView, (String) parameters.get(1));
                break;
            case ActivateClick:
                mMessageCenterView.onStart();
                break;
            case ModeFlag:
                if (context != null) {
                    // The context is cast unchecked to a string map; a push type is shown only
                    // when the map has the key and the page already exists.
                    final HashMap<String, String> map = (HashMap<String, String>) context;
                    if (map.containsKey(FLAG_PUSH_MSG_TYPE)) {
                        final PushMsgType pushMsgType = PushMsgType.fromValue(map.get(FLAG_PUSH_MSG_TYPE));
                        if (mMessageCenterView != null) {
                            mMessageCenterView.showPushMessage(pushMsgType);
                        }
                    }
                }
                break;
        }
        // Every event, handled here or not, is also passed to the base class, and its result is
        // returned.
        return super.onAction(event, extra, parameters, context);
    }

    /**
     * Protected factory, called once from onCreateView, that subclasses can override to supply
     * another page.
     */
    protected MessageCenterPage createMessageCenterView(Context context, ModeHost host) {
        return new MessageCenterPage(context, host);
    }

    /***
     * 設置訊息中心 類型
     **/
    private void setMessagePageTypeIFNeed(MessageCenterPage messageCenterPage, String messagePageType) {

        if (DjHelper.isNullOrEmpty(messagePageType)) return;
        try {
            // The string must exactly match a constant name of the list package's
            // MessageCenterPage enum; an unknown name makes valueOf throw, which is logged and
            // leaves the page type as it was.
            messageCenterPage.showMessage(com.garnebex.djcoreapp.controller.message.list.MessageCenterPage.valueOf(messagePageType));
        } catch (IllegalArgumentException e) {
            logger.error("Wrong MessagePaeType: {}", messagePageType);
        }
    }

    /***
     * 設置商品代碼 無設置 return false
     **/
    private boolean setSymbolIDIfNeed(MessageCenterPage mMessageCenterPage, String SymbolCode) {

        // Returning true when a code was set lets the AlertKeywordChange handler skip the keyword.
        if (DjHelper.isNullOrEmpty(SymbolCode)) return false;
        mMessageCenterPage.setSymbolCode(SymbolCode);
        return true;

    }

    /***
     * 關鍵詞查詢 無設置 return false
     **/
    private boolean setKeywordIfNeed(MessageCenterPage mMessageCenterPage, String keyword) {

        if (DjHelper.isNullOrEmpty(keyword)) return false;
        mMessageCenterPage.setSearchKeyword(keyword);
        return true;

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (mIsFirstVisible) {// 第一次進入時要延遲
            mIsFirstVisible = false;
            // Posted to this view's message queue, so the first start runs 300 ms after onVisible
            // returns.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMessageCenterView.onStart();
                }
            }, 300);
        } else {
            mMessageCenterView.onStart();
        }

        // Badge updates stay off while this page is visible and are switched back on in
        // onInVisible; both sides check that the controller instance exists.
        if (SensorBadgeController.getInstance() != null) {
            SensorBadgeController.getInstance().setEnableUpdateBadge(false);
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // Hiding calls the page's onResume hook, and the page's onPause is reached only from
        // onDestroy.
        mMessageCenterView.onResume();
        if (SensorBadgeController.getInstance() != null) {
            SensorBadgeController.getInstance().setEnableUpdateBadge(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessageCenterView.onPause();
    }
}
