/*
 * Turns a spot unreference status packet into a success flag and, on failure, error text; any
 * status other than 0 is a failure.
 */
package com.garnebex.djcore.status;

import pkts.SpotUnrefStatusPacket;

public class SpotUnrefStatus {

    public boolean success;
    public String errCode;
    public String errMessage;


    /**
     * Blank instance: success is false and both error strings are empty.
     */
    public SpotUnrefStatus()
    {
        errCode = errMessage = "";
    }

    public SpotUnrefStatus(SpotUnrefStatusPacket packet)
    {

        success = (packet.m_status == 0);

        if (success)
        {
            errCode = errMessage = "";
        }
        else
        {
            // Packet text is used unless its omit flag is set, which yields an empty string.
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
        }
    }


    @Override
    public String toString() {
        if (!success)
        {
            return String.format("<SpotUnrefStatus: errCode=[%s] errMessage=[%s]>",
                    errCode, errMessage);
        }
        else
        {
            return String.format("<SpotUnrefStatus: ok>");
        }
    }
}
