/*
 * Exception for a failed service call, holding a status code, the URL and the request text. The
 * code is -1 when the exception is built from a cause, and the URL and request text start empty.
 */
package com.garnebex.webservice;

public class ServiceException extends Exception {
    private int mStatusCode;
    private String mUrl;
    private String mRequestString;

    public ServiceException(int statusCode, String errMessage) {
        super(errMessage);
        mStatusCode = -1;
        mUrl = "";
        mRequestString = "";
        mStatusCode = statusCode;
    }

    public ServiceException(Throwable cause) {
        super(cause);
        mStatusCode = -1;
        mUrl = "";
        mRequestString = "";
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequestString() {
        return mRequestString;
    }

    public void setRequestString(String requestString) {
        mRequestString = requestString;
    }

    /**
     * For a 404 this builds "code = 404\n<request>\n<message>". Only status 304 omits the base
     * message, leaving "code = 304\n<request>".
     */
    @Override
    public String getMessage() {
        String errMsg = "code = " + mStatusCode + "\n" + mRequestString;
        if (isStatusReportable(mStatusCode))
            errMsg = errMsg + "\n" + super.getMessage();
        return errMsg;
    }

    private boolean isStatusReportable(int statusCode) {
        if (statusCode == 304)
            return false;
        return true;
    }
}
