/*
 * Supplies the home page's advertisement widget and loads its banner data from a URL. The widget
 * and any not-yet-applied banner data live in static fields shared by all instances: loadBanner
 * fetches and parses XML, then applyData gives the banner list to the live widget, or keeps it
 * until createModes builds a new one. release clears that shared state.
 */
package com.garnebex.djcoreapp.mode.home.advertisement;

import android.content.Context;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;
import com.garnebex.djcoreapp.mode.home.banner.BannerResponse;
import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.WebServiceRequest;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeAdMode extends HomeMode {

    /**
     * Static logger used by the static loading code; it hides the inherited instance logger inside
     * this class.
     */
    static Logger logger = LoggerFactory.getLogger(HomeAdMode.class);

    public HomeAdMode() {
        super(HomeModeType.AdvertisementMode.getName());
    }

    @Override
    public DalnoRoBase[] createModes(Context context, ModeHost modeHost) {
        // The previous widget is kept so it can be destroyed once the new one has been registered.
        AdvertisementModeWidget lastWidget = null;
        if (Mode != null) {
            lastWidget = Mode.get();
        }

        try {
            AdvertisementModeWidget widget = new AdvertisementModeWidget(context);
            Mode = new WeakReference<>(widget);
            // Data that arrived while no widget was alive is applied now; applyData then clears
            // it, since the new widget is already current.
            if (adRefresh) {
                applyData(ADData);
            }
            return new DalnoRoBase[] {widget};
        }
        finally {
            // Runs after the new widget is returned, or if building it throws.
            if (lastWidget != null) {
                lastWidget.onDestroy();
            }
        }
    }

    @Override
    public boolean accepts(DalnoRoBase mode) {
        // Only advertisement widgets belong to this mode.
        return (mode instanceof AdvertisementModeWidget);
    }

    @Override
    public void onData(Object data) { }

    @Override
    public void release() {
        // Drops the widget reference and any pending data without destroying the widget.
        Mode = null;
        ADData = null;
        adRefresh = false;
    }

    /*
        A widget that will present on home page's banner
     */
    static WeakReference<AdvertisementModeWidget> Mode;

    /**
     * Null if no widget was created or the weakly held one has been collected.
     */
    static AdvertisementModeWidget getCurrentMode() {
        if (Mode != null) {
            return Mode.get();
        }
        return null;
    }

    /*
        Loading data
     */
    static BannerResponse ADData;
    /**
     * True while ADData holds a result that no widget has received yet.
     */
    static boolean adRefresh = false;

    public static void loadBanner(final String url) {
        // Clears any pending state, so data from an earlier load is not applied to a new widget
        // before this request finishes.
        adRefresh = false;
        RequestConfigurer configurer = new RequestConfigurer.Builder().setBaseUrl(url).build();
        new BaseRequest<String>()
                .configure(configurer)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setRequestCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stays null if reading or parsing the response throws.
                        BannerResponse result = null;
                        try {
                            String data = response.getData();
                            result = DjHelper.readXmlString(BannerResponse.class, data);

                            if (AppDebug.isLogEnabled()) {
                                logger.debug("requestBannerData - get data from remote. {}\n {}", data, result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error(" get Home AD data onRequestSuccess process fail ! ", e);
                        }
                        // Called even after a parse failure, so the widget gets a null list and
                        // does not keep old banners.
                        applyData(result);
                    }

                    @Override
                    public void onError(ServiceException e) {
                        logger.error(" get Home AD data onRequestFail ! ", e);
                        // A failed request is passed on as no data, just like a parse failure.
                        applyData((BannerResponse) null);
                    }
                }).execute();
    }

    /**
     * Stores the response as pending, then delivers it if a widget is alive. For example, if the
     * result arrives before any widget exists, ADData and adRefresh stay set until the next
     * createModes applies them. A null response is passed on as a null banner list.
     */
    static void applyData(BannerResponse response) {
        ADData = response;
        adRefresh = true;
        AdvertisementModeWidget mode = getCurrentMode();
        if (mode != null) {
            // a failed request delivers no response
            mode.setADData(ADData != null ? ADData.bannerList : null);
            // Once delivered, the pending state is cleared so the same data is not applied again
            // to a later widget.
            adRefresh = false;
            ADData = null;
        }
    }


}
