/*
 * Turns each typed request object into a ModelRequest for one named command. All seven builders
 * follow the same template: the command string, the request's built body as param, modelID -1, the
 * request's timestamp as timeout, and its extra params as data. Only the cmd value and the
 * accepted request type differ, so any change to the template must be repeated in every method.
 */
package com.garnebex.djcoretrade.request.trade;

import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.LoginRequest;
import com.garnebex.djcore.base.request.LogoutRequest;
import com.garnebex.djcore.base.request.PasswordChangeRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.base.request.UserIdentityRequest;
import com.garnebex.djcore.f.d.model.ModelRequest;

/**
 * 工廠類別，使用靜態函數生成ModelRequest
 */

public class TradeRequestFactory {

    /**
     * Pairs LoginRequest with the addUser command. The request must be non-null, because each
     * builder dereferences it at once.
     */
    public static ModelRequest createAddUserRequest(LoginRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "addUser";
        requestModel.param = request.buildRequestBody();
        // Every builder uses this same -1 modelID rather than a per-call value.
        requestModel.modelID = - 1;
        // timeout is filled from getTimeStamp() as returned, with no conversion, so its unit is
        // whatever the request supplies.
        requestModel.timeout = request.getTimeStamp();
        // Extra parameters travel in data, separate from the body text placed in param.
        requestModel.data = request.getExtraParam();
        return requestModel;
    }

    public static ModelRequest createRemoveUserRequest(LogoutRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "removeUser";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }

    public static ModelRequest createChangePwdRequest(PasswordChangeRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "changePWD";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }

    public static ModelRequest createGetBidRequest(UserIdentityRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "getBid";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }

    public static ModelRequest createResetUserRequest(AidResetRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "resetUser";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }

    public static ModelRequest createCheckCaSignRequest(SignatureVerifyRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "checkCASign";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }


    /**
     * This is the only builder that accepts the general CommandRequest type instead of a dedicated
     * request class.
     */
    public static ModelRequest createCheckPwdRequest(CommandRequest request) {
        ModelRequest requestModel = new ModelRequest();
        requestModel.cmd = "checkPWD";
        requestModel.param = request.buildRequestBody();
        requestModel.modelID = - 1;
        requestModel.timeout = request.getTimeStamp();
        requestModel.data = request.getExtraParam();
        return requestModel;
    }
}
