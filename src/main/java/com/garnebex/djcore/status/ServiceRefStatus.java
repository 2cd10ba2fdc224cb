/*
 * Turns a service reference status packet into a success flag plus error text; status 0 is success
 * and any other value is failure.
 */
package com.garnebex.djcore.status;

import pkts.ServiceRefStatusPacket;

public class ServiceRefStatus {

    public boolean success;
    public String errCode;
    public String errMessage;


    /**
     * Default state reads as failed with empty error strings, since success starts false.
     */
    public ServiceRefStatus()
    {
        errCode = errMessage = "";
    }

    public ServiceRefStatus(ServiceRefStatusPacket packet)
    {

        success = (packet.m_status == 0);

        if (success)
        {
            errCode = errMessage = "";
        }
        else
        {
            // Omitted error fields become empty strings rather than null.
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
        }
    }


    @Override
    public String toString() {
        if (success)
        {
            return "<ServiceRefStatus: ok>";
        }
        else
        {
            return String.format("<ServiceRefStatus: errCode=[%s] errMessage=[%s]>", errCode, errMessage);
        }
    }
}
