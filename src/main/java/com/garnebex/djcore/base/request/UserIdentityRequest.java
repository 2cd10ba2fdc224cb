/*
 * Formats an identity body from two public fields that are set after construction; both go through
 * StringUtil2.encode, and neither has a default.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.util.StringUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserIdentityRequest extends BaseRequest {
    private static final Logger logger = LoggerFactory.getLogger(UserIdentityRequest.class);

    public String mTradeUserID;
    public String mXQUserID;

    @Override
    public String buildRequestBody() {
        return String.format("user=%s&xqid=%s", StringUtil2.encode(mTradeUserID), StringUtil2.encode(mXQUserID));
    }
}
