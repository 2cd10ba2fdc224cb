/*
 * Parses the JSON password-check response. Codes 000 and 115 with a datas object select an
 * account, mark the certificate ready and move on to action -1; code 999 reports 100, and other
 * codes report 998 with the server Message. Empty or E999: replies report 999, and an exception
 * while parsing reports 998.
 */
package com.velrilio.capitalcertlib;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class LoginCertHandler implements HttpRequestThread.HttpStringCallback {

    public final CapitalCertManager manager;
    public final Gson gson;

    public LoginCertHandler(final CapitalCertManager manager, final Gson gson) {
        this.manager = manager;
        this.gson = gson;
    }

    @Override
    public void onString(final long token, final String value) {
        if ((value == null || value.isEmpty())
                || value.contains("E999:")) {
            manager.listener.onResult(manager.productId, 999, "密碼驗證連線失敗");
            return;
        }
        try {
            final JsonParser parser = new JsonParser();
            final JsonElement json = parser.parse(value);
            // toString() keeps the JSON quotes, so only string codes match here; a bare number
            // such as 115 falls to the final else.
            if (json.getAsJsonObject().get("Code").toString().equals("\"000\"")
                    || json.getAsJsonObject().get("Code").toString().equals("\"115\"")) {
                // 判斷是否有回傳Datas
                if (json.getAsJsonObject().get("datas") != null) {
                    final JsonElement datas = json.getAsJsonObject().get("datas");
                    final ReceivedLoginData.Account[] accounts = gson.fromJson(datas.getAsJsonObject().get("Account"), ReceivedLoginData.Account[].class);
                    // Stops at the first account whose Acno and BrokerID are both non-empty. If
                    // there is none, the last account's values stay. With no accounts at all, the
                    // fields are left cleared.
                    manager.extraInfo = null;
                    manager.extraName = null;
                    for (final ReceivedLoginData.Account account : accounts) {
                        manager.extraInfo = account.Acno;
                        manager.extraName = account.BrokerID;
                        if (manager.extraInfo != null
                                && manager.extraName != null
                                && !manager.extraInfo.isEmpty()
                                && !manager.extraName.isEmpty()) {
                            break;
                        }
                    }

                    // Only extraInfo decides success here; extraName may still be null or empty.
                    if (manager.extraInfo != null && !manager.extraInfo.isEmpty()) {
                        // set Certificate Ready
                        CapitalCertManager.setCertReady(manager, true);
                        // Ready for next step
                        manager.dispatchAction(-1);
                    } else {
                        manager.listener.onResult(manager.productId, 200, "無可用帳號");
                    }
                } else {
                    // Messages are passed through toString(), so they keep their surrounding JSON
                    // quotes.
                    manager.listener.onResult(manager.productId, 998, json.getAsJsonObject().get("Message").toString());
                }
            } else if (json.getAsJsonObject().get("Code").toString().equals("\"999\"")) {
                manager.listener.onResult(manager.productId, 100, json.getAsJsonObject().get("Message").toString());
            } else {
                manager.listener.onResult(manager.productId, 998, json.getAsJsonObject().get("Message").toString());
            }
        } catch (final Exception e) {
            // A missing Code or a body that is not a JSON object ends here with 998.
            e.printStackTrace();
            manager.listener.onResult(manager.productId, 998, "密碼驗證失敗");
        }
    }
}
