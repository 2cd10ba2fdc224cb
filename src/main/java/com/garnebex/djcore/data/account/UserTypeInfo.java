/*
 * Holds a user type code and the full user ID, created through UserTypeInfoFactory from a string
 * type code.
 */
package com.garnebex.djcore.data.account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTypeInfo {
    private static final Logger logger = LoggerFactory.getLogger(UserTypeInfo.class);

    protected int mUserType;
    protected String mUserIDFull;
    public int getUserType() {
        return mUserType;
    }
    public String getUserIDFull() {
        return mUserIDFull;
    }

    /**
     * Named type codes; create() stores the raw int and does not map it onto these values.
     */
    public static enum UserType{
        NEWUSER(1),
        FBUSER(2),
        XQLITEUSER(3);

        protected int mValue;

        UserType(int v){
            this.mValue = v;
        }

        public int getValue(){
            return mValue;
        }
    }

    public static class UserTypeInfoFactory {

        /**
         * iUserType must be decimal text; null or non-numeric text throws NumberFormatException.
         * Any integer is accepted, so "7" gives type 7.
         */
        public UserTypeInfo create(String iUserType, String fullID) {
            UserTypeInfo info = new UserTypeInfo();
            info.mUserType = Integer.parseInt(iUserType);
            info.mUserIDFull = fullID;
            return info;
        }
    }
}
