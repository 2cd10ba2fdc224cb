/*
 * Builds the home widget for one market index page; the page type string given at construction
 * picks both the home mode type and the page config taken from the global UI config. createWidget
 * is where the UI config is read. It copies the carousel interval into a static field of
 * MarketIndexController, so each mode that builds a widget overwrites the interval for every
 * controller. The widget is kept in mHomeWidget as well as returned.
 */
package com.garnebex.djcoreapp.mode.home.marketindex;

import android.content.Context;

import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexModeConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexPageConfig;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidget;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;

/**
 * Home widget mode of a market index page of the UI config ("1" Taiwan, "2" global, "3" foreign
 * exchange, "4" subscriptions).
 */
public class MarketIndexMode extends HomeWidgetMode {

    protected final String mPageType;
    protected MarketIndexWidget mHomeWidget;

    public MarketIndexMode(Context context, ModeHost host, String pageType) {
        super(context);
        mPageType = pageType;
        setIModeHost(host);
    }

    protected HomeModeType getHomeModeType() {
        // Any type other than "1", "2" or "3", including an unknown one, gives the subscription
        // mode; a null type makes the string switch throw NullPointerException.
        switch (mPageType) {
            case "1":
                return HomeModeType.MarketIndexTwMode;
            case "2":
                return HomeModeType.MarketIndexGlobalMode;
            case "3":
                return HomeModeType.ForeignExchangeMode;
            default:
                return HomeModeType.SubscriptionMode;
        }
    }

    @Override
    protected HomeWidget createWidget(Context context, ModeHost host) {
        MarketIndexPageConfig pageConfig = null;
        XtmUIConfig uiConfig = XtmUIConfig.getXtmUIConfig();
        if (uiConfig != null && uiConfig.mMarketIndexModeConfigs != null) {
            MarketIndexModeConfig modeConfig = uiConfig.mMarketIndexModeConfigs;
            MarketIndexController.FieldCarouselInterval = modeConfig.mFieldCarouselInterval;
            pageConfig = modeConfig.findPageConfig(mPageType);
        }
        // A missing config is only logged. The widget is still built with a null page config and
        // then starts with no groups.
        if (pageConfig == null) {
            logger.warn("no market index page config of type {}", mPageType);
        }
        mHomeWidget = new MarketIndexWidget(context, host, getHomeModeType(), pageConfig);
        return mHomeWidget;
    }
}
