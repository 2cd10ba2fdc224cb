/*
 * Formats a command body from seven values. The creator decides which template is used, and only
 * user, password and creator are passed through StringUtil2.encode.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.util.StringUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRequest extends BaseRequest {
    private static final Logger logger = LoggerFactory.getLogger(CommandRequest.class);
    
    protected String FORMAT_COMMAND_GENERAL = "type=%s&mode=%s&bid=%s&user=%s&password=%s&kind=%s"; 
    protected String FORMAT_COMMAND_WITH_CREATOR = "type=%s&mode=%s&bid=%s&user=%s&password=%s&kind=%s&creater=%s"; 
    
    
    protected String mType,mMode,mBid,mUser,mMima,mKind,mCreator;

    public CommandRequest(String type, String mode, String bid, String user, String mima, String kind, String creator) {
        mType = type;
        mMode = mode;
        mBid = bid;
        mUser = user;
        mMima = mima;
        mKind = kind;
        mCreator = creator;
    }

    @Override
    public String buildRequestBody() {
        // A null creator uses the six-field template, and any other value, even an empty one, adds
        // creater. For example, type "1", mode "2" and no creator give
        // type=1&mode=2&bid=...&kind=... with user and password encoded.
        if(mCreator==null){
            return String.format(FORMAT_COMMAND_GENERAL, mType, mMode, mBid, StringUtil2.encode(mUser), StringUtil2.encode(mMima), mKind);
        }else{
            return String.format(FORMAT_COMMAND_WITH_CREATOR, mType, mMode, mBid, StringUtil2.encode(mUser), StringUtil2.encode(mMima), mKind,StringUtil2.encode(mCreator) );
        }
    }
}
