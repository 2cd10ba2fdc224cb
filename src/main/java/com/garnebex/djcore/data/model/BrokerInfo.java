/*
 * Plain mutable holder for broker details, filled through setters. Every field starts null, so
 * getName returns null until setName has been called.
 */
package com.garnebex.djcore.data.model;

public class BrokerInfo {
    private String mID;
    public void setID(String ID) { mID = ID; }
    private String mIDs;
    public void setIDs(String IDs) { mIDs = IDs; }
    private String mName;
    public String getName(){
        return  mName;
    }
    public void setName(String name) { mName = name; }
    private String mPhoneNumber;
    public void setPhoneNumber(String phoneNumber) { mPhoneNumber = phoneNumber; }
    private String mUser;
    public void setUser(String user) { mUser = user; }

}
