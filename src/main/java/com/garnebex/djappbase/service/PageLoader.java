/*
 * Loads a ModeConfig for a page ID and passes it to an EventCallback, keeping each parsed result
 * in a per-loader map. loadPage checks the map first. It then tries a stream from the app's bundle
 * manager and parses it as XML. Only when both give nothing does it call the bundle manager's
 * saveCache, whose inner callback later parses the stream, caches the config and forwards either
 * the result or the error. loadPageFor only takes the page ID from a UrlCommand's mCtx.
 */
package com.garnebex.djappbase.service;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;

import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches parsed page configs by page ID. A bundled page stream is tried first, and the bundle
 * manager's saveCache (local, then remote) is the fallback.
 */
public class PageLoader {
    private static final Logger logger = LoggerFactory.getLogger(PageLoader.class);

    /**
     * Keyed by page ID. Entries are added on each successful parse and never removed here, so a
     * later call for the same ID is answered without reading again.
     */
    protected HashMap<String, ModeConfig> mMapPageData  = new HashMap<String, ModeConfig>(8);

    public void loadPageFor(UrlCommand pageCommand, EventCallback callback){
        loadPage(pageCommand.mCtx, callback);
    }

    public void loadPage(String pageID, EventCallback callback){
        InputStream is = null;
        ModeConfig md = mMapPageData.get(pageID);
        if(md == null){
            is = BaseApp.getInstance().getBundleManager().openStream(pageID);
            if(is != null){
                try {
                    // A parse failure is only logged and leaves md null, so control falls through
                    // to the saveCache path below.
                    md = DjHelper.readXml(ModeConfig.class, is);
                    mMapPageData.put(pageID, md);
                } catch (Exception e) {
                    logger.error("{}", e);
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                        logger.error("{}", e);
                    }
                }
            }
        }//if
        // A cached or freshly parsed config is delivered synchronously, before loadPage returns;
        // with a null callback it is simply dropped.
        if(md != null){
            if(callback != null){
                callback.onResult(md);
            }
            return;
        }
        // Deferred path: the outcome arrives later through this callback, which expects the
        // delivered data object to be an InputStream holding the XML.
        EventCallback iCallback = new EventCallback() {
            @Override
            public void onResult(Object data) {
                try{
                    onSuccess(DjHelper.readXml(ModeConfig.class, (InputStream)data));
                }catch(Exception e){
                    e.printStackTrace();
                    logger.debug(e.getMessage());
                    // A parse failure here is reported as an application-domain error with an
                    // empty code and the exception message.
                    notifyError(new ErrorInfo(ErrorInfo.ErrorDomain.AppDoamin, "", e.getMessage()));
                }
            }

            @Override
            public void onError(ErrorInfo err) {
                notifyError(err);
            }

            public void notifyError(ErrorInfo err){
                if(callback != null){
                    callback.onError(err);
                }//if
            }//notifyError

            public void onSuccess(ModeConfig md) {
                // Caching here means the next loadPage for this ID is answered from the map.
                mMapPageData.put(pageID, md);
                if(callback != null){
                    callback.onResult(md);
                }
            }
        };//EventCallback
        BaseApp.getInstance().getBundleManager().saveCache(pageID, iCallback);
    }
}
