/*
 * Logs network packets and strings off the calling path. The log methods only post a message
 * carrying the packet and an ID code to a shared WorkerMessageHandler, and PacketLogHandler
 * formats and writes it when the message is handled. The static mEnableLog flag, which
 * AppDebug.setContext sets from the debuggable flag, chooses the output style. When it is on,
 * every packet is dumped as full JSON at debug level; when it is off, condensed per-type summaries
 * go out at info level.
 */
package com.garnebex.djcore.data;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.mode.WorkerMessageHandler;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.struct.FullCarry;
import pkt.field.values.struct.ICarry;
import pkt.field.values.struct.SimpleCarry;
import pkt.java.BasePacket;

import pkts.MinTickHistUpdatePacket;
import pkts.MinTickUpdatePacket;
import pkts.NewsContentUpdatePacket;
import pkts.NewsStatusUpdatePacket;
import pkts.NewsUpdatePacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickUpdatePacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorHistUpdatePacket;
import pkts.XsSensorUpdatePacket;

public class PacketLogger {
    public static final Logger logger = LoggerFactory.getLogger(PacketLogger.class);
    /**
     * While false, dumpPacket writes condensed info-level lines; while true, it writes full JSON
     * at debug level.
     */
    private static boolean mEnableLog = false;
    /**
     * These four values travel as Message.what. dumpPacket treats only ID_OUT as outgoing, so
     * ID_IN_FULL packets take the incoming path.
     */
    private static int ID_OUT = 1000;  // outgoing packet
    private static int ID_IN = 1001;   // incoming packet
    private static int ID_IN_FULL = 1002;   // incoming packet, logged in full
    private static int ID_OUT_STRING = 1003;   // outgoing string

    /**
     * Every log call below posts here, so JSON building and the logger calls happen later in
     * PacketLogHandler, not in the caller.
     */
    private static WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler(new PacketLogHandler());


    public static void setEnableLog(boolean en) {
        mEnableLog = en;
    }

    /**
     * Retrieve internal data from FullCarry or SimpleCarry
     *
     * @param carry pkt carry
     * @return decoded value
     */
    public static Object unwrapCarry(ICarry carry) {
        // For FullCarry, values [5] give 5, [5, 6] give the array itself, and null or [] give
        // null. A SimpleCarry gives its single value. Any other carry, or null, falls through both
        // instanceof checks and gives null.
        Object val = null;
        if (carry instanceof FullCarry) {
            Object i[] = ((FullCarry) carry).getValues();
            if (i == null || i.length == 0) {
                val = null;
            } else if (i.length == 1) {
                val = i[0];
            } else {
                val = i;
            }
        } else if (carry instanceof SimpleCarry) {
            val = ((SimpleCarry) carry).getValue();
        }

        return val;
    }



    public static String packetToJson(BasePacket pkt) {
        String log = null;

        // Any exception from serialising, including a null packet, is logged and replaced by
        // "<error>", so a string is always returned.
        try {
            log = pkt.toJsonString();
        } catch (Exception exp) {
            logger.error("Packet[{}] to JSON exception={}", pkt, exp);
            log = "<error>";
        }

        return log;

    }

    public static void logPacket(BasePacket pkt, boolean isout) {
        // Null packets are dropped before posting. logString has no such check and posts whatever
        // string it gets.
        if (pkt == null) {
            return;
        }

        mWorkerThreadHandler.sendMessage(pkt, isout ? ID_OUT : ID_IN);
    }

    public static void logFullPacket(BasePacket pkt) {
        if (pkt == null) {
            return;
        }

        mWorkerThreadHandler.sendMessage(pkt, ID_IN_FULL);
    }

    public static void logString(String string) {
        mWorkerThreadHandler.sendMessage(string, ID_OUT_STRING);

    }


    static class PacketLogHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Strings are logged at info level whatever mEnableLog says.
                if (msg.what == ID_OUT_STRING) {
                    logger.info("MrtPkt => {}", (String) msg.obj);
                } else {
                    BasePacket pkt = (BasePacket) msg.obj;

                    // A null packet object is acknowledged and skipped.
                    if (pkt == null) {
                        return true;
                    }

                    // The dump works on a clone made in the handler, not on the posted packet
                    // itself.
                    pkt = pkt.clonePacket();
                    dumpPacket(pkt, msg.what);
                }
            } catch (Exception exp) {
                logger.error("dump packet log error: {}", exp);
            }

            return true;
        }

        void dumpPacket(BasePacket pkt, int what) {
            boolean isout = (what == ID_OUT) ? true : false;
            if (!mEnableLog) {
                // Outgoing packets are always logged as full JSON, even in condensed mode.
                if (isout) {
                    String log = pkt.toJsonString();
                    logger.info("MrtPkt => {} {}", pkt.getPacketType().name(), log);
                } else {
                    // log stays empty for packet types the switch does not list, and the check at
                    // the end then suppresses the line.
                    String log = "";
                    int seq = -1;

                    switch (pkt.getPacketType()) {
                        case QuoteUpdate: {
                            QuoteUpdatePacket update = (QuoteUpdatePacket) pkt;
                            seq = pkt.get_seq();
                            // Only logFullPacket forces full JSON for quotes. Otherwise JSON is
                            // written only when m_err is non-null and empty. A quote in any other
                            // state leaves log empty and is not printed, unlike the other update
                            // types, which fall back to an id summary.
                            if (what == ID_IN_FULL) {
                                log = pkt.toJsonString();
                            } else {
                                if (update.m_err != null && update.m_err.isEmpty()) {
                                    log = pkt.toJsonString();
                                }
                            }
                        }
                        break;
                        case SymInfoUpdate: {
                            seq = pkt.get_seq();
                            SymInfoUpdatePacket update = (SymInfoUpdatePacket) pkt;
                            // Full JSON when m_err is non-null and empty; otherwise only an id and
                            // checksum pair such as "<id> <chksum>".
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id + " " + update.m_chksum;
                            }
                        }
                        break;
                        case TickUpdate: {
                            seq = pkt.get_seq();
                            TickUpdatePacket update = (TickUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id;
                            }
                        }
                        break;
                        case PVHUpdate: {
                            seq = pkt.get_seq();
                            PVHUpdatePacket update = (PVHUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id;
                            }
                        }
                        break;
                        case TickHistUpdate: {
                            seq = pkt.get_seq();
                            TickHistUpdatePacket update = (TickHistUpdatePacket) pkt;
                            // History packets never print JSON, only the id, and for minute
                            // history the frequency as well.
                            log = update.m_id;
                        }
                        break;
                        case MinTickUpdate: {
                            seq = pkt.get_seq();
                            MinTickUpdatePacket update = (MinTickUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id + " " + update.m_mtype;
                            }
                        }
                        break;
                        case MinTickHistUpdate: {
                            seq = pkt.get_seq();
                            MinTickHistUpdatePacket update = (MinTickHistUpdatePacket) pkt;
                            log = update.m_id + " " + update.m_freq;
                        }
                        break;
                        case UserDataUpdate: {
                            seq = pkt.get_seq();
                            UserDataUpdatePacket update = (UserDataUpdatePacket) pkt;

                            // User-data updates always print their type, last-update time, file
                            // type and data, whatever the error state.
                            log = String.format(Locale.US, "type:%s lastUpdate:%s fileType:%s data:%s", update.m_userdata_type, update.m_lastUpdate, update.m_fileType, update.m_updatedata);

                        }
                        break;
                        case NewsUpdate: {
                            seq = pkt.get_seq();
                            NewsUpdatePacket update = (NewsUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id;
                            }

                        }
                        break;
                        case NewsContentUpdate: {
                            seq = pkt.get_seq();
                            NewsContentUpdatePacket update = (NewsContentUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id;
                            }

                        }
                        break;
                        case NewsStatusUpdate: {
                            seq = pkt.get_seq();
                            NewsStatusUpdatePacket update = (NewsStatusUpdatePacket) pkt;
                            if (update.m_err != null && update.m_err.isEmpty()) {
                                log = pkt.toJsonString();
                            } else {
                                log = update.m_id;
                            }
                        }
                        break;

                        // Status and control packets are always dumped as full JSON.
                        case RefStatus:
                        case AliveStatus:
                        case CommandStatus:
                        case ErrorStatus:
                        case SunRise:
                        case DisconnectStatus:
                        case ConnectStatus:
                        case RTMessage:
                        case TickRef:
                        case MinTickRef:
                        case NewsSunRise:
                        case XsSensorSunrise: {
                            seq = pkt.get_seq();
                            log = pkt.toJsonString();
                        }
                        break;
                        case XsSensorUpdate: {
                            seq = pkt.get_seq();
                            XsSensorUpdatePacket update = (XsSensorUpdatePacket) pkt;
                            // Sensor packets print only their index fields, not the payload.
                            log = String.format(Locale.US, "Sensor type:%s gidx:%s m_msgidx:%s m_msgid:%s", update.m_type, update.m_gidx, update.m_msgidx, update.m_msgid);
                        }
                        break;
                        case XsSensorHistUpdate: {
                            seq = pkt.get_seq();
                            XsSensorHistUpdatePacket update = (XsSensorHistUpdatePacket) pkt;
                            log = String.format(Locale.US, "server count type:%d startidx:%d endidx:%s count:%s", update.m_d.m_servercount, update.m_d.m_startidx, update.m_d.m_endidx, update.m_d.m_count);
                        }

                    }
                    // Printed lines carry the packet type and sequence number before the text; seq
                    // stays -1 only on the unlisted-type path, which is never printed.
                    if (!log.isEmpty()) {
                        logger.info("MrtPkt <= {} {} {}", pkt.getPacketType().name(), seq, log);
                    }
                }
            } else {
                // log information on debug mode
                if (isout) {
                    // These lines are at debug level, so they show only when the logback level
                    // admits debug.
                    logger.debug("MrtPkt => {} {}", pkt.getPacketType().name(), pkt.toJsonString());
                } else {
                    logger.debug("MrtPkt <= {} {}", pkt.getPacketType().name(), pkt.toJsonString());
                }
            }
        }

    }


}
