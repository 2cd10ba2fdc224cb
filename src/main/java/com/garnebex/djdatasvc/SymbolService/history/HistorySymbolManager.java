/*
 * Keeps the user's symbol browse history in step with a session service. addHistory reorders a
 * local SymbolTree and marks the history as changed. uploadHistory sends the tree only while that
 * mark is set, and queryHistory downloads the stored list. Each static entry point builds a
 * throwaway instance that holds the caller's callback until the asynchronous reply arrives. The
 * static changed flag is the only state shared across calls, and each successful network reply
 * records the server's user-data revision header with UserDataVersionManager.
 */
package com.garnebex.djdatasvc.SymbolService.history;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJRecentSymbolList;
import com.garnebex.djdatasvc.SymbolService.UserDataVersionManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistorySymbolManager {
    private final static Logger logger = LoggerFactory.getLogger(HistorySymbolManager.class);

    /**
     * Set only by a successful addHistoryLocal; cleared by resetHistoryChanged or once pushHistory
     * has issued its request.
     */
    private static boolean gHistoryChanged = false;

    public static void resetHistoryChanged() {
        gHistoryChanged = false;
    }

    private QueryHistoryCallback mOnQueryHistorySymbolCallback;
    private UpdateHistoryCallback mOnUpdateHistorySymbolCallback;

    private HistorySymbolManager() {

    }

    public static void queryHistory(String userId, String qtSessionKey, QueryHistoryCallback callback) {
        HistorySymbolManager manager = new HistorySymbolManager();
        manager.fetchHistory(userId, qtSessionKey, callback);
    }

    /**
     * With a null callback no request is made at all. Otherwise the callback receives the parsed
     * list on success, null if header handling or parsing throws, and null on a service error.
     */
    private void fetchHistory(String userId, String qtSessionKey, QueryHistoryCallback callback) {
        mOnQueryHistorySymbolCallback = callback;
        if (mOnQueryHistorySymbolCallback == null) {
            return;
        }

        logger.debug("onQueryHistorySymbol");
        WebServiceHelper.getDataModel().getBrowseHistory(userId, qtSessionKey, ServerManager.mSessionSvc, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Map<String, String> headers = response.getHeaders();
                    // The revision is recorded before parsing, so it is stored even if the body
                    // then fails to load.
                    String userdataRev = WebServiceHelper.getValueIgnoreCase(headers, "X-Xqmsvc-Userdata-Rev");
                    UserDataVersionManager.getInstance().setLastVersion(NotifyType.SymbolHistory, userdataRev);

                    DJRecentSymbolList historyList = DJRecentSymbolList.loadFromStream(response.getStream());
                    if (mOnQueryHistorySymbolCallback != null)
                        mOnQueryHistorySymbolCallback.onQueried(historyList);
                } catch (Exception e) {
                    logger.error("{}", e);
                    if (mOnQueryHistorySymbolCallback != null)
                        mOnQueryHistorySymbolCallback.onQueried(null);
                }
            }

            @Override
            public void onError(ServiceException error) {
                ErrorInfo info = DjHelper.toErrorResult(error);
                logger.info("{}", info);
                if (mOnQueryHistorySymbolCallback != null)
                    mOnQueryHistorySymbolCallback.onQueried(null);
            }
        });
    }

    public interface QueryHistoryCallback {
        void onQueried(DJRecentSymbolList list);
    }

    public static void uploadHistory(String userId, String qtSessionKey, SymbolTree symbol, UpdateHistoryCallback callback) {
        HistorySymbolManager manager = new HistorySymbolManager();
        manager.pushHistory(userId, qtSessionKey, symbol, callback);
    }

    /**
     * Returns without sending when symbol is null or nothing changed since the last upload; a null
     * callback still sends the request but skips the notification.
     */
    private void pushHistory(String userId, String qtSessionKey, SymbolTree symbol, UpdateHistoryCallback callback) {
        if (symbol == null) {
            return;
        }
        if (!gHistoryChanged) { //nothing to upload
            return;
        }
        logger.debug("onUploadHistorySymbol");

        mOnUpdateHistorySymbolCallback = callback;

        // Only the first element of each pair is sent: for pairs (A, x) and (B, y) the body is an
        // object whose list holds two entries, each with an empty time and symbol A or B.
        List<Pair2<String, String>> symbolids = symbol.getPairs();
        Map<String, Object> obj = new HashMap<>();
        List<Map<String, String>> symbollist = new ArrayList<>();
        for (Pair2<String, String> pair : symbolids) {

            Map<String, String> one = new HashMap<>();
            one.put("time", "");
            one.put("symbol", pair.first);
            symbollist.add(one);
        }
        obj.put("list", symbollist);
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(obj);

        // The uploading mark is raised before the request and lowered in both the success and the
        // error path.
        UserDataVersionManager.getInstance().setUploading(NotifyType.SymbolHistory, true);
        WebServiceHelper.getDataModel().setBrowseHistory(userId, qtSessionKey, ServerManager.mSessionSvc, data, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                Map<String, String> headers = response.getHeaders();
                String userdataRev = WebServiceHelper.getValueIgnoreCase(headers, "X-Xqmsvc-Userdata-Rev");
                UserDataVersionManager.getInstance().setLastVersion(NotifyType.SymbolHistory, userdataRev);

                UserDataVersionManager.getInstance().setUploading(NotifyType.SymbolHistory, false);

                if (mOnUpdateHistorySymbolCallback != null)
                    mOnUpdateHistorySymbolCallback.onUpdated(true);
            }

            @Override
            public void onError(ServiceException error) {
                UserDataVersionManager.getInstance().setUploading(NotifyType.SymbolHistory, false);
                ErrorInfo info = DjHelper.toErrorResult(error);
                logger.info("{}", info);
                if (mOnUpdateHistorySymbolCallback != null)
                    mOnUpdateHistorySymbolCallback.onUpdated(false);
            }
        });

        // Cleared as soon as the request is issued rather than on success, so after a failed
        // upload the next uploadHistory sends nothing until addHistory marks a change again.
        gHistoryChanged = false;
    }

    public interface UpdateHistoryCallback {
        void onUpdated(boolean updated);
    }

    public static void addHistory(SymbolTree tree, String objectID) {
        HistorySymbolManager manager = new HistorySymbolManager();
        manager.addHistoryLocal(tree, objectID);
    }

    /**
     * Any exception, such as a null tree or a missing UIConfig, is logged and swallowed, and the
     * changed flag is then left as it was.
     */
    private void addHistoryLocal(SymbolTree tree, String objectID) {
        logger.debug("onAddHistoryWithSymbolID");
        try {
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            List<Pair2<String, String>> symbollist = tree.getPairs();
            // With a maximum of 20 and 20 entries, only the first 19 are kept before the move. A
            // maximum of 0 makes subList throw, which the catch below absorbs.
            if (symbollist != null && symbollist.size() >= uiConfig.getMaxRecentSymbol()) {
                //remove the last symbol
                tree.setPairs(symbollist.subList(0, uiConfig.getMaxRecentSymbol() - 1));
            }
            tree.moveSymbolToFront(objectID);
            gHistoryChanged = true;
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }
}
