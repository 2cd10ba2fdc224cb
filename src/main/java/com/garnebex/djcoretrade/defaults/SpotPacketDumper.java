/*
 * Logs outgoing and incoming network packets on a worker handler, so the calling thread only
 * enqueues. enqueueSend and enqueueRecv wrap the packet and a tag in an Object array and post it
 * under ID_OUT or ID_IN. The callback created in the static block clones the packet and turns it
 * into JSON, removing the first password parameter on sends. In non-debuggable builds the JSON is
 * Base64-encoded before it reaches the log, and some send types log an empty body. A third message
 * id logs a tag, an id and whether a Netty ChannelFuture succeeded.
 */
package com.garnebex.djcoretrade.defaults;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.mode.WorkerMessageHandler;

import io.netty.channel.ChannelFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.PktBase64;
import pkt.java.BasePacket;

import pkts.CommandStatusPacket;

public class SpotPacketDumper
{
    public static final Logger logger = LoggerFactory.getLogger(SpotPacketDumper.class);
    /**
     * Checked on every message; while false, the callback drops all messages.
     */
    private static boolean mEnableLog = true;
    /**
     * Created once when the class loads, so the enqueue methods can post to it from their first
     * use.
     */
    private static WorkerMessageHandler mWorkerThreadHandler = null;
    private final static int ID_OUT = 1000;
    private final static int ID_IN  = 1001;
    private final static int ID_OUT_COMPLECTED  = 1002;

    static
    {
        // The callback returns true on every path, so each message counts as handled, including
        // ones with an unknown id.
        mWorkerThreadHandler = new WorkerMessageHandler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (mEnableLog == false)
                {
                    return true;
                }

                final int messageId = msg.what;

                switch (msg.what) {
                    case ID_OUT:
                    case ID_IN: {

                        // For ID_OUT and ID_IN, msg.obj is the two-element array {packet, tag}
                        // built by the enqueue methods.
                        final Object[] values = (Object[]) msg.obj;
                        final BasePacket pkt = (BasePacket) values[0];
                        final String itemName = (String) values[1];

                        if ( pkt == null )
                        {
                            return true;
                        }

                        final BasePacket packet = pkt.clonePacket(); // Prevent original object being modified

                        // Both ids share this case body; only the id decides between the send and
                        // receive formats.
                        final boolean isSend = (messageId == ID_OUT);

                        try
                        {
                            if (isSend)
                            {
                                logSend(packet, itemName);
                            }
                            else
                            {
                                logRecv(packet, itemName);
                            }
                        }
                        catch ( final Exception ex )
                        {
                            // Catching here keeps one packet that fails to format from stopping
                            // the handler for later messages.
                            logger.error("SpotPacketDumpHelper error : {}",ex);
                        }

                        break;
                    }

                    case ID_OUT_COMPLECTED:
                    {
                        // Expects {Integer id, String tag, ChannelFuture future}; a null future
                        // logs nothing.
                        final Object[] values = (Object[]) msg.obj;
                        final int id = (int) values[0];
                        final String tag = (String) values[1];
                        final ChannelFuture future = (ChannelFuture) values[2];

                        if (future != null)
                        {
                            logger.info("Spot: [{} => send]={} {}", tag, id, future.isSuccess());
                        }

                        break;
                    }
                }

                return true;
            }

            // In non-debuggable builds, SchemaUpdate packets and CommandStatus packets whose
            // m_resp contains "file" get an empty body, which encode keeps empty. Other types are
            // stripped of the password parameter and then encoded. Debuggable builds log the
            // stripped JSON without encoding.
            void logSend (BasePacket packet, String tag)
            {
                String json = "";

                if (AppDebug.isDebuggable() == false)
                {
                    switch (packet.getPacketType())
                    {
                        case SchemaUpdate:
                            json = "";
                            break;
                        case CommandStatus:
                        {
                            final CommandStatusPacket pkt = (CommandStatusPacket) packet;

                            if (pkt.m_resp != null && pkt.m_resp.contains("file"))
                            {
                                json = "";
                            }
                            else
                            {
                                json = stripParam(PacketLogger.packetToJson(packet), "password");
                            }
                            break;
                        }
                        default:
                            json = stripParam(PacketLogger.packetToJson(packet), "password");

                            break;
                    }

                    json = encode(json);
                }
                else
                {
                    json = stripParam(PacketLogger.packetToJson(packet), "password");
                }

                logger.info("Spot: [{} => send]={} {}", tag, packet, json);
            }

            // Unlike logSend, no parameter is stripped before logging or encoding.
            void logRecv(final BasePacket packet,final String tag)
            {
                String json = packetToJson(packet);

                if ( AppDebug.isDebuggable() == false)
                {
                    json = encode(json);
                }

                logger.info("Spot: [{} <= recv]={} {}", tag, packet, json);
            }

            // Returns an empty string for null or empty input, or when the Base64 step throws;
            // otherwise returns the wrapped Base64 text of the string's platform-default bytes.
            public String encode(String jsonStr)
            {
                String base64 = "";

                if (jsonStr != null && jsonStr.isEmpty() != true)
                {
                    try
                    {
                        base64 = PktBase64.encode(jsonStr.getBytes());

                        String firstChar = "";
                        String lastChar = "";

                        // wrap the base64 text in a random lowercase letter on each side
                        firstChar = (char) (97 + (System.nanoTime() % 26)) + base64;
                        lastChar = String.valueOf((char) (97 + (System.nanoTime() % 26)));

                        base64 = firstChar + lastChar;
                    }

                    catch (Exception ex)
                    {
                        logger.error("encode error {}", ex);
                    }
                }

                return base64;
            }
        });
    }

    /**
     * Returns "<error>" instead of throwing if conversion fails, which includes a null packet.
     */
    public static String packetToJson(final BasePacket pkt)
    {
        String json = "<error>";

        try
        {
            json = pkt.toJsonString();
        }
        catch ( final Exception ex)
        {
            logger.error("Packet[{}] to JSON exception={}",pkt,ex);
        }
        return json;
    }

    /**
     * The array holds the packet reference; the clone is taken only when the worker handles the
     * message.
     */
    public static void enqueueSend( BasePacket packet, String tag)
    {
        mWorkerThreadHandler.sendMessage(ID_OUT,new Object[]{packet,tag});
    }

    public static void enqueueRecv( BasePacket packet, String tag)
    {
        mWorkerThreadHandler.sendMessage(ID_IN,new Object[]{packet,tag});
    }






    /**
     * Removes the text that runs from the first occurrence of param up to, but not including, the
     * next '&', or the next double quote if there is no '&'. Every occurrence of that exact text
     * is then removed. Null or empty input, an absent param or a missing terminator return the
     * input unchanged. Example: "user=a&password=x&k=1" yields the target "password=x" from index
     * 7 to 17 and returns "user=a&&k=1".
     */
    static String stripParam(String string, String param)
    {
        if (string != null && string.isEmpty() != true)
        {
            final int startIndex = string.indexOf(param);

            if (startIndex < 0 || startIndex >= string.length())
            {
                return string;
            }

            int endIndex = string.indexOf('&', startIndex);
            if (endIndex < 0)
            {
                endIndex = string.indexOf('\"', startIndex);
            }
            if (endIndex < 0)
            {
                return string; //format error , don't change string
            }

            final String target = string.substring(startIndex, endIndex);

            string = string.replace(target, "");
        }
        return string;
    }
}
