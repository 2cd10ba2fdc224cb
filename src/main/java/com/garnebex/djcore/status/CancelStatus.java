/*
 * Builds a cancel result from a status packet: the numeric status becomes a CancelCode, and error
 * text is copied only for non-OK results.
 */
package com.garnebex.djcore.status;

import pkts.CommandStatusPacket;

public class CancelStatus {

    public CancelCode code;
    public String errCode;
    public String errMessage;


    public CancelStatus(CommandStatusPacket packet)
    {

        code = CancelCode.fromCode(packet.m_status);

        // Unknown status values also land here, since fromCode maps them to CancelInvalid.
        if (code != CancelCode.CancelOK)
        {
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
        }
        else
        {
            errCode = errMessage = "";
        }
    }


    @Override
    public String toString() {
        return String.format("<CancelStatus: code=[%s] errCode=[%s] errMessage=[%s]>",
                code, errCode, errMessage);
    }
}
