/*
 * Turns a service unreference status packet into a success flag and error text, where status 0
 * alone counts as success.
 */
package com.garnebex.djcore.status;

import pkts.ServiceUnrefStatusPacket;

public class ServiceUnrefStatus {

    public boolean success;
    public String errCode;
    public String errMessage;


    /**
     * Until filled by hand, this instance reports failure, with both error strings empty.
     */
    public ServiceUnrefStatus()
    {
        errCode = errMessage = "";
    }

    public ServiceUnrefStatus(ServiceUnrefStatusPacket packet)
    {

        success = (packet.m_status == 0);

        if (success)
        {
            errCode = errMessage = "";
        }
        else
        {
            // An omit flag replaces the packet text with an empty string.
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
        }
    }


    @Override
    public String toString() {
        if (success)
        {
            return "<ServiceUnrefStatus: ok>";
        }
        else
        {
            return String.format("<ServiceUnrefStatus: errCode=[%s] errMessage=[%s]>", errCode, errMessage);
        }
    }
}
