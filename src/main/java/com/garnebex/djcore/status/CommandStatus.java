/*
 * Copies a command status packet into plain public fields and keeps the ModelRequest that issued
 * the command. Each omitted packet field becomes an empty string, true or null. Status 0 means
 * success, and -2 also marks the command cancelled.
 */
package com.garnebex.djcore.status;

import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.f.d.model.ModelRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.CommandStatusPacket;

public class CommandStatus {
    private static final Logger logger = LoggerFactory.getLogger(CommandStatus.class);

    public int statusCode;
    public String errCode;
    public String errMessage;
    public boolean isCancelled;
    public boolean isFinish;
    public boolean hasMid;
    public int mid;
    public String mime;
    public String response;
    public Object data;
    public ModelRequest param;


    /**
     * Empty instance: strings are empty, statusCode is 0, flags are false, and data and param stay
     * null.
     */
    public CommandStatus()
    {
        errCode = errMessage = mime = response = "";
    }

    public CommandStatus(CommandStatusPacket packet, ModelRequest caller)
    {
        statusCode = packet.m_status;
        if (statusCode == 0)
        {
            errCode = errMessage = "";
        }
        else
        {
            errCode = packet.m_omit_err ? "" : packet.m_err;
            errMessage = packet.m_omit_msg ? "" : packet.m_msg;
            // Only -2 sets the cancelled flag; any other nonzero status, positive or negative,
            // leaves it false.
            isCancelled = (statusCode == -2);
        }

        // an omitted finish flag counts as finished
        isFinish = packet.m_omit_finish ? true : (packet.m_finish == 1);
        // mid is copied even when omitted, so check hasMid before trusting it.
        hasMid = !packet.m_omit_mid;
        mid = packet.m_mid;
        mime = packet.m_omit_mime ? "" : packet.m_mime;
        response = packet.m_omit_resp ? "" : packet.m_resp;
        if (packet.m_omit_data)
        {
            data = null;
        }
        else
        {
            data = PacketLogger.unwrapCarry(packet.m_data);
            // A null here means the carried payload could not be unwrapped; data stays null, just
            // as for an omitted payload.
            if (data == null)
            {
                logger.error("CommandStatus return a ICarry that is not supported.");
            }
        }

        param = caller;
    }


    @Override
    public String toString() {
        // Positive nonzero statuses print without their error fields even though the constructor
        // filled them.
        if (statusCode >= 0)
        {
            return String.format("<CommandStatus: statusCode=[%d]>", statusCode);
        }
        else
        {
            return String.format("<CommandStatus: statusCode=[%d] errCode=[%s] errMessage=[%s]>", statusCode, errCode, errMessage);
        }
    }
}
