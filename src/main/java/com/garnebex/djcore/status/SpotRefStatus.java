/*
 * Turns a spot reference status packet into a success flag, with a start and end pair on success
 * or error text on failure; status 0 alone means success.
 */
package com.garnebex.djcore.status;

import pkts.SpotRefStatusPacket;

public class SpotRefStatus {

    public boolean success;
    public int start;
    public int end;

    public String errCode;
    public String errMessage;


    public SpotRefStatus()
    {
        errCode = errMessage = "";
    }

    public SpotRefStatus(SpotRefStatusPacket packet)
    {
        success = (packet.m_status == 0);

        if (success)
        {
            errCode = errMessage = "";

            // Range values are read only on success; a failed result keeps start and end at 0.
            start = packet.m_start;
            end = packet.m_end;
        }
        else
        {
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
        }
    }


    @Override
    public String toString() {
        if (!success)
        {
            return String.format("<SpotRefStatus: errCode=[%s] errMessage=[%s]>", errCode, errMessage);
        }
        else
        {
            return String.format("<SpotRefStatus: start=[%d] end=[%d]>", start, end);
        }
    }
}
