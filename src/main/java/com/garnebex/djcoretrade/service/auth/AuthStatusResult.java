/*
 * Carries a service status report: the raw error code and message, plus an AuthReason derived from
 * them. The constructor maps the online flag and the code through AuthReason.fromCode. The reason
 * is therefore fixed at construction, while the public fields can later be reassigned separately.
 */
package com.garnebex.djcoretrade.service.auth;

/**
 * 服務連線狀態結果
 */
public class AuthStatusResult
{
    public enum AuthReason
    {
        ServiceRefFail(""),
        ServiceEndDuplicate("AUTH003"),       // Duplicate
        ServiceEndAuto("AUTH004"),            // Auto logout
        ServiceEndReConnect("AUTH005"),       // ReConnect
        ServiceEndUnknown("");

        protected String m_code;

        public String getCode()
        {
            return m_code;
        }

        AuthReason(String code)
        {
            m_code = code;
        }

        /**
         * Offline always yields ServiceRefFail, whatever the code. Online codes are compared,
         * ignoring case, against every other constant in declaration order. For example, (true,
         * "auth004") gives ServiceEndAuto, and a code matching no constant falls through to
         * ServiceEndUnknown.
         */
        public static AuthReason fromCode(boolean online, String errCode)
        {
            if (!online)
                return ServiceRefFail;

            for (AuthReason reason : AuthReason.values())
            {
                if (reason == ServiceRefFail)
                    continue;

                if (reason.getCode().compareToIgnoreCase(errCode) == 0)
                    return reason;
            }
            return ServiceEndUnknown;
        }
    }

    public AuthStatusResult(boolean online, String errCode, String errMsg)
    {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.reason = AuthReason.fromCode(online, errCode);
    }

    public AuthReason reason;
    public String errCode;
    public String errMsg;
}
