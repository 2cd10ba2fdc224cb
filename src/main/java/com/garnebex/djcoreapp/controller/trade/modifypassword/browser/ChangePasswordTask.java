/*
 * Web-view loader that builds the KGIAP password-change address. doInBackground asks the KGIAP
 * InfoQuery service for the user's session fields and blocks on a latch until the callback stores
 * the result in mResult. getUrl then appends those fields as query parameters. It returns the bare
 * URL when the result is null or carries an error.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword.browser;

import com.garnebex.djappbase.widget.inappwebview.InAppWebViewLoader;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.response.TradingSession;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordTask extends InAppWebViewLoader<Object, Void, TradingSession> {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * getUrl fills the five slots in order with the user ID and the result's mTTP, mTSC, mTSI and
     * mTTS.
     */
    private static final String URL_PARAM = "?TID=%s&TTP=%s&TSC=%s&TSI=%s&TTS=%s";
    private String mUserId;
    private String mUrl;
    /**
     * Written by the service callback and read after the latch opens; countDown before await's
     * return makes the write visible to this thread.
     */
    private TradingSession mResult;

    public ChangePasswordTask(String userID, String url) {
        mUserId = userID;
        mUrl = url;
    }

    @Override
    protected TradingSession doInBackground(Object... params) {
        logger.debug("start doInBackground");
        // A count of one, so the single onResult call releases the wait.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        requestTrustSeqPwd(mUserId, new TradeService.TradeInfoCallback() {
            @Override
            public void onResult(TradeService tradeService, TradingSession result, Object key) {
                if (result == null) {
                    logger.error("trustSeqPwd Result null");
                }
                if (result != null && result.error != null) {
                    logger.error("trustSeqPwd fail: {} {}", result.error.getCode(), result.error.getMessage());
                }
                mResult = result;
                countDownLatch.countDown();
            }
        });

        try {
            // If the provider or service is missing, the callback fires at once with a null result.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // The wait ends early on interrupt, and mResult may still be null, which getUrl treats
            // as failure and answers with the plain URL.
            e.printStackTrace();
        }

        return mResult;
    }

    private void requestTrustSeqPwd(String userId, TradeService.TradeInfoCallback callback) {
        DataProvider dataProvider = DataAgentFactory.getTradeManager(null)
                .getTradeSvc(TradeSystem.KGIAP.getSID());
        if (dataProvider == null) {
            logger.error("TrustSeqPwd tradeSpotSvc null");
            // Calling back with nulls instead of returning silently keeps doInBackground from
            // waiting forever.
            callback.onResult(null, null, null);
            return;
        }

        TradeService service = (TradeService) dataProvider.getService(SubSvcType.InfoQuery);
        if (service == null) {
            logger.error("TrustSeqPwd ITSInfoQuerySvc null");
            callback.onResult(null, null, null);
            return;
        }

        // The callback is passed through unchanged; its onResult releases the latch.
        service.requestQtyItem(userId, callback, null);
    }

    @Override
    protected String getUrl(TradingSession result) {
        // For user U1 with mTTP "a", mTSC "b", mTSI "c" and mTTS "d", the result is the base URL
        // plus "?TID=U1&TTP=a&TSC=b&TSI=c&TTS=d".
        if (result == null || result.error != null) {
            return mUrl;
        }
        // only the appended parameters are formatted, so '%' in the base URL stays intact
        mUrl += String.format(URL_PARAM, mUserId, result.mTTP, result.mTSC, result.mTSI, result.mTTS);
        logger.debug("Change Password URL: {}", mUrl);
        return mUrl;
    }
}
