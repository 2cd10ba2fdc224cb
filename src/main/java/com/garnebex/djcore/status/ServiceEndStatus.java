/*
 * Holds the error code and message of a service-end packet, copied as is with no omit flags
 * checked and no status value.
 */
package com.garnebex.djcore.status;

import pkts.ServiceEndPacket;

public class ServiceEndStatus {


    public String errCode;
    public String errMessage;


    public ServiceEndStatus(ServiceEndPacket packet)
    {
        errCode = packet.m_err;
        errMessage = packet.m_msg;
    }


    @Override
    public String toString() {
        return String.format("<ServiceEndStatus: errCode=[%s] errMessage=[%s]>",
                errCode, errMessage);
    }
}
