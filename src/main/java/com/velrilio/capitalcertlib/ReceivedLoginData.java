package com.velrilio.capitalcertlib;

/**
 * The "datas" of the gateway's JSON replies, read with Gson: the public key reply and the login
 * reply.
 */
public class ReceivedLoginData {

    /** Reply of GetRSAPublicKey: the key to encrypt the password with, and its name. */
    public static class KeyData {
        public String PublicKey_PEM;
        public String KeyName;
    }

    /** One account of the login reply. */
    public static class Account {
        public String Acno;
        public String BrokerID;
    }
}
