package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

/**
 * Builds requests for billing models and creates the spot agent that parses their details.
 */
public interface BillingRequestHandler
{

    /**
     * 建立url
     *
     * @param modelIDName   模型名稱
     * @param modelID       模型ID
     * @param otp           One Time PWD
     */
    String buildRequestUrl(String urlAuth, String otp, String modelIDName, int modelID, HashMap<String,String> userInputs, HashMap<String, String> params);

    /**
     * 建立Request的Body
     *
     * @param modelIDName   模型名稱
     * @param modelID       模型ID
     * @param otp           One Time PWD
     */
    String buildRequestBody(String urlAuth, String otp, String modelIDName, int modelID, HashMap<String,String> userInputs, HashMap<String, String> params);

    /**
     * Receives an error message text from the request flow.
     */
    void onNotify(String error);

    DetailsResult createSpotAgent(TradeSchemaHelper schemaHelper, String schemaName);
}
