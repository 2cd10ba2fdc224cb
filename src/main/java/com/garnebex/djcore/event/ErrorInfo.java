/*
 * Holds an error as a domain, a code string and a message. The no-argument constructor leaves
 * empty strings and NoErr, which stands for no error.
 */
package com.garnebex.djcore.event;

public class ErrorInfo {
    public enum ErrorDomain {
        NoErr("No Error"),
        Network("Network"),
        AppDoamin("Application"),
        CertDomain("Certification"),
        SymbolDomain("Symbol"),
        TradeDomain("Trade"),
        PushMsgDomain("PushMessage"),
        Htpp("Http"),
        Exception("Exception");

        private final String name;

        private ErrorDomain(String value) {
            name = value;
        }

        /**
         * Returns the readable label, for example "Certification" for CertDomain, rather than the
         * constant name.
         */
        public String toString() {
            return name;
        }
    }

    public String mErrCode = "";
    public String mErrMsg = "";
    public ErrorDomain mErrDomain = ErrorDomain.NoErr;

    public ErrorInfo() {
    }

    public ErrorInfo(ErrorDomain errDomain, String errCode, String errMsg) {
        mErrDomain = errDomain;
        mErrCode = errCode;
        mErrMsg = errMsg;
    }
}
