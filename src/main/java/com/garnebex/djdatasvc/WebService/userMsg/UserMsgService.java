/*
 * Builds and starts HTTP requests against the UserMsgSvc endpoints, and every method follows one
 * pattern. A new BaseRequest takes the shared RequestConfigurer, an HTTP method, a fixed path with
 * its own query string, single-letter query parameters, an optional body and the caller's
 * callback; it is then executed and returned. The request settings are injected once in the
 * constructor and reused by every call, and the class holds no other state. Responses are typed as
 * String through the callback. Only getBadgeCount runs through executeWith with a tag; the others
 * use execute.
 */
package com.garnebex.djdatasvc.WebService.userMsg;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * Service Url: /UserMsgSvc
 */
public class UserMsgService {

    /**
     * This tag is passed to executeWith in getBadgeCount, and other code can use the same constant
     * to refer to that request.
     */
    public static final String GET_BADGE_COUNT_TAG = "GET_BADGE_COUNT_TAG";
    /**
     * Shared by every request built here; it is set only by the constructor.
     */
    private RequestConfigurer mRequestSetting;

    public UserMsgService(RequestConfigurer settings) {
        this.mRequestSetting = settings;
    }


    /**
     * Service Method: GetAlertCondition
     */
    public BaseRequest<String> getAlertCondition(String token, RequestCallback<String> callback) {
        // A GET with only the token parameter a; the Lang value is part of the fixed path, not an
        // argument of this method.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/UserMsgSvc/GetAlertCondition?Lang=TW/CN")
                .addQueryParam("a", token)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: SetUserConditionData
     * The condition data is sent as the request body.
     */
    public BaseRequest<String> setUserConditionData(String conditionData, String mode, RequestCallback<String> callback) {
        // A POST: the condition data travels as the body, and only mode goes in the query as b, so
        // no token parameter is added.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/UserMsgSvc/SetUserConditionData?Lang=TW/CN&enc=1")
                .addQueryParam("b", mode)
                .setBody(conditionData)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: GetUserSubscribe
     */
    public BaseRequest<String> getUserSubscribe(String token, String mode, RequestCallback<String> callback) {
        // The same GET shape as getAlertCondition, plus mode as parameter b.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/UserMsgSvc/GetUserSubscribe?Lang=TW/CN&enc=1")
                .addQueryParam("a", token)
                .addQueryParam("b", mode)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: RemoveUserSubscribe
     */
    public BaseRequest<String> removeUserSubscribe(String token, String mode, String deviceID, RequestCallback<String> callback) {
        // Unlike enableUserSubscribe, the device ID is sent as the POST body rather than as query
        // parameter c.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/UserMsgSvc/RemoveUserSubscribe?Lang=TW/CN&enc=1")
                .addQueryParam("a", token)
                .addQueryParam("b", mode)
                .setBody(deviceID)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: EnableUserSubscribe
     */
    public BaseRequest<String> enableUserSubscribe(String token, String mode, String deviceID, String status, RequestCallback<String> callback) {
        // All four values go in the query as a to d, so this GET carries no body.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/UserMsgSvc/EnableUserSubscribe?Lang=TW/CN&enc=1")
                .addQueryParam("a", token)
                .addQueryParam("b", mode)
                .addQueryParam("c", deviceID)
                .addQueryParam("d", status)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: GetAnnouncementMsg
     */
    public BaseRequest<String> getAnnouncementMsg(String token, String mode, String version, RequestCallback<String> callback) {
        // Its path carries enc=1 but no Lang value, unlike the subscription calls.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/UserMsgSvc/GetAnnouncementMsg?enc=1")
                .addQueryParam("a", token)
                .addQueryParam("b", mode)
                .addQueryParam("c", version)
                .setRequestCallback(callback)
                .execute();
    }

    /**
     * Service Method: GetBadgeCount
     * The request is executed under {@link #GET_BADGE_COUNT_TAG}.
     */
    public BaseRequest<String> getBadgeCount(String token, String mode, Object body, RequestCallback<String> callback) {
        // The body is typed Object, so its encoding depends on BaseRequest's setBody. This method
        // calls executeWith where every other method calls execute.
        return new BaseRequest<String>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/UserMsgSvc/GetBadgeCount?enc=1")
                .addQueryParam("a", token)
                .addQueryParam("b", mode)
                .setBody(body)
                .setRequestCallback(callback)
                .executeWith(GET_BADGE_COUNT_TAG);
    }
}
