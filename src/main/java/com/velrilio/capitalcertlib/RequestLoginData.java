package com.velrilio.capitalcertlib;

/**
 * JSON body of the gateway's key and login requests (written with Gson).
 */
public class RequestLoginData {
    public String LoginID;
    public String KeyName;
    public String Password;
    public String Source;
}
