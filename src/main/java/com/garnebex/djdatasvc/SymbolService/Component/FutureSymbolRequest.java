/*
 * Converts futures symbols through the web service data model: make sends two ids and gets back
 * one result id, and split sends one id and gets back a list of ids. Each request records its
 * source ids into the shared mResult. The service callback then adds result ids or an error, and
 * notifyResult waits until every result symbol is ready before delivering. Delivery goes to the
 * given ConversionListener on the main thread, or to the EventBus as a FutureMake or FutureSplit
 * event when there is no listener. Because mResult only accumulates, an instance that starts a
 * second request appends to the same result lists.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFutureMakeData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFutureSplitData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureMakeItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureSplitItem;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FutureSymbolRequest {
    private static final Logger logger = LoggerFactory.getLogger(FutureSymbolRequest.class);

    public FutureSymbolRequest(String dataSet) {
        mDataSet = dataSet;
    }

    public void requestMake(String kind, String month, ConversionListener callback) {
        // A null or empty kind or month returns silently, so no callback and no event is ever
        // delivered.
        if (kind == null || kind.isEmpty()) return;
        if (month == null || month.isEmpty()) return;

        mCallback = callback;
        mSymbolID1 = kind;
        mSymbolID2 = month;
        mResult.mType = SymbolConversion.ConversionType.FUTURE_MAKE;
        mResult.mSourceSymbolID.add(mSymbolID1);
        mResult.mSourceSymbolID.add(mSymbolID2);

        WebServiceHelper.getDataModel().getSubjectPairData(kind, month, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJFutureMakeData data = DjHelper.readXml(DJFutureMakeData.class, response.getStream());
                    EFutureMakeItem item = data.mItem;
                    // The reply carries a single item, and its id is the one result symbol.
                    mResult.mResultSymbolID.add(item.mID);
                    notifyResult();
                } catch (Exception e) {
                    logger.error("{}", e);
                    ErrorInfo err = DjHelper.fromException(e);
                    // The source ids were already recorded before the request was sent.
                    mResult.mErrorMessage = err;
                    notifyResult();
                }
            }

            @Override
            public void onError(ServiceException e) {
                // On a service error no result id is added, so the readiness check passes at once
                // and the error is delivered without waiting.
                ErrorInfo err = DjHelper.toErrorResult(e);
                logger.info("{}", err);
                mResult.mErrorMessage = err;
                notifyResult();
            }
        });
    }

    public void requestSplit(String symbolID, ConversionListener callback) {
        // A null or empty id returns without any delivery.
        if (symbolID == null || symbolID.isEmpty()) return;

        mCallback = callback;
        mSymbolID1 = symbolID;
        mResult.mType = SymbolConversion.ConversionType.FUTURE_SPLIT;
        mResult.mSourceSymbolID.add(mSymbolID1);

        WebServiceHelper.getDataModel().getSubjectData(symbolID, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJFutureSplitData data = DjHelper.readXml(DJFutureSplitData.class, response.getStream());
                    // Each returned item adds one result id, in reply order; an empty list still
                    // notifies.
                    for (EFutureSplitItem item : data.mItems) {
                        mResult.mResultSymbolID.add(item.mID);
                    }
                    notifyResult();
                } catch (Exception e) {
                    // A parse failure is logged and reported as an error result.
                    logger.error("{}", e);
                    mResult.mErrorMessage = DjHelper.fromException(e);
                    notifyResult();
                }
            }

            @Override
            public void onError(ServiceException e) {
                ErrorInfo err = DjHelper.toErrorResult(e);
                logger.info("{}", err);
                mResult.mErrorMessage = err;
                notifyResult();
            }
        });
    }

    protected void notifyResult() {
        boolean ret = isAllSymbolsLoaded();
        if (!ret) {
            // retry later until every result symbol has been loaded
            MainThread.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            notifyResult();
                        }
                    }, 100L
            );
            return;
        }

        // A null listener means the result goes out as a bus event chosen by the conversion type;
        // any other type posts nothing.
        if (mCallback == null) {
            if (mResult.mType == SymbolConversion.ConversionType.FUTURE_SPLIT) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FutureSplit, mResult));
            } else if (mResult.mType == SymbolConversion.ConversionType.FUTURE_MAKE) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FutureMake, mResult));
            }
        } else {
            MainThread.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Listener exceptions are logged so they do not escape the
                                // main-thread runnable.
                                mCallback.onSymbolConverted(mResult);
                            } catch (Exception e) {
                                logger.error("{}", e);
                            }
                        }
                    }
            );
        }
    }

    protected boolean isAllSymbolsLoaded() {
        // Each check borrows a key per result id and hands it back right away, so the polling
        // holds no keys between passes; the first id that is not ready ends the scan.
        for (String id : mResult.mResultSymbolID) {
            SymbolKey key = SymbolDataManager.getInstance().createSymbolKey(id);
            boolean ready = key.isReady();
            SymbolDataManager.getInstance().releaseSymbolKey(key);
            if (!ready) {
                return false;
            }
        }
        return true;
    }

    protected String mDataSet = "";
    protected ConversionListener mCallback = null;
    protected String mSymbolID1 = "";
    protected String mSymbolID2 = "";
    /**
     * Shared by both request paths and every delayed retry; it is the same object handed to the
     * listener or put in the event.
     */
    protected SymbolConversion mResult = new SymbolConversion();
}
