/*
 * Base Netty handler that links one channel to a ClientSession, either as a plain TCP stream or,
 * when a handshaker is set, as a WebSocket. On activation it records the first connect-attempt
 * time, sends the Connect packet (after the handshake for WebSocket) and starts a repeating alive
 * task on the channel's executor. Inbound binary data is copied into byte arrays for the session,
 * and WebSocket text frames are parsed as JSON packet lists. Outbound packets go through
 * sendPacket and toWireMessage, which subclasses override. Unregistering, reader idleness and
 * exceptions stop the alive task, and releaseSession asks the connection manager to reconnect.
 */
package com.garnebex.djdatasvc.transport.handler;

import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcore.util.NetworkMonitor;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.listener.ConnectStatusListener;
import com.garnebex.djdatasvc.net.ConnectState;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;

public class SocketChannelHandler extends SimpleChannelInboundHandler<Object>{

    private static final Logger logger = LoggerFactory.getLogger(SocketChannelHandler.class);

    /**
     * Receives all decoded bytes and packets; while this is null, inbound data is dropped and no
     * Connect or alive packet is built.
     */
    protected ClientSession mHost = null;
    /**
     * Set in channelActive and cleared when the channel unregisters or closes on idle; sendPacket
     * and isConnected depend on it.
     */
    protected ChannelHandlerContext mCtx = null;
    /**
     * When non-null, both reading and writing use WebSocket framing, so it has to be set before
     * channelActive runs.
     */
    private WebSocketClientHandshaker mHandshaker = null;
    /**
     * Handle of the repeating alive task; null when none is scheduled.
     */
    private volatile ScheduledFuture<?> mAliveFuture = null;

    public SocketChannelHandler() {

    }

    public void setHandshaker(WebSocketClientHandshaker handshaker) {
        mHandshaker = handshaker;
    }

    public void setHost(ClientSession host) {
        this.mHost = host;
    }
    public ClientSession getHost() { return this.mHost; }

    public EndPointType getTransportType() {
        return mHandshaker != null ? EndPointType.TCP : EndPointType.TCP;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext context) throws Exception {
        logger.info("Netty- handlerAdded {}",context);
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext context) throws Exception {
        logger.info("Netty- handlerRemoved {}",context);
    }

    @Override
    public void channelActive(ChannelHandlerContext context) {
        logger.info("Netty- ChannelActive");
        mCtx = context;

        // 開始計時作用
        ConnectionManager spMgr = NetManager.getInstance().getNetMrtMgr();
        // A negative value means no attempt is being timed yet, so the start time is taken only
        // once.
        if (spMgr.mStartTime < 0) {
            spMgr.mStartTime = System.currentTimeMillis(); // 只要一開始嘗試連線就記錄 (連續斷線會累計)
        }

        // For WebSocket, onConnected waits until handleFrame finishes the handshake; the listener
        // only sees the outcome of writing the handshake request.
        if (mHandshaker != null) {
            try {
                mHandshaker
                        .handshake(mCtx.channel())
                        .addListener(new ConnectStatusListener(EndPointType.WebSocket))
                ;
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("WebSocket handshaking Exception: {}",e.getMessage());
            }
        }
        else {
            onConnected(context);
        }
        // This runs for both transports, so alive packets start before a WebSocket handshake has
        // finished.
        scheduleAlive2();
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) {
        logger.info("Netty- ChannelInactive");
        ConnectionManager spMgr = NetManager.getInstance().getNetMrtMgr();
        spMgr.logStatus("--- Disconnected from: "+context.channel().remoteAddress());
        // Only records the state; the session is released in channelUnregistered.
        spMgr.setConnState(ConnectState.Disconnected);
    }

    @Override
    public void channelRegistered(ChannelHandlerContext context) throws Exception {
        logger.info("Netty- channelRegistered");

    }

    @Override
    public void channelUnregistered(ChannelHandlerContext context) throws Exception {
        logger.info("Netty- ChannelUnregistered");
        stopAlive();
        // If the stored context belongs to this channel, it is closed and forgotten; otherwise the
        // given one is closed. releaseSession then asks for a reconnect.
        if(mCtx == context) {
            mCtx.close();
            mCtx = null;
        }
        else {
            context.close();
        }
        releaseSession();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        cause.printStackTrace();
        logger.error("ExceptionCaught: {}",cause.getMessage());
        // Stops alive packets and leaves the handling of the exception to later handlers.
        stopAlive();
        context.fireExceptionCaught(cause);
    }

    public void stopAlive() {
        logger.info("shutdownAlive");
        // The volatile field is copied to a local so a reset to null between the check and the
        // cancel cannot throw.
        ScheduledFuture<?> future = mAliveFuture;
        if (future != null) {
            future.cancel(true);
            mAliveFuture = null;
        }
    }

    /**
     * 處理Idle事件
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext context, Object evt) {

        if (evt instanceof IdleStateEvent) {
            IdleStateEvent idleEvt = (IdleStateEvent) evt;
            if (idleEvt.state() == IdleState.READER_IDLE) { // 在規定時間內沒有收到任何數據則關閉連線
                logger.info("no inbound traffic");
                // closeOnIdle stops alive packets and closes the channel; writer-idle and all-idle
                // events are only logged.
                closeOnIdle();
            }
            else if (idleEvt.state() == IdleState.WRITER_IDLE) {
                logger.info("no outbound traffic");
            }
            else if (idleEvt.state() == IdleState.ALL_IDLE) {
                logger.info("no in/out bound traffic");
            }
        }

    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Object msg) throws Exception {
        // The handshaker decides the framing: WebSocket messages go to handleFrame, and anything
        // else is treated as a raw ByteBuf. SimpleChannelInboundHandler releases msg after this
        // returns, so handlers must copy whatever they keep.
        if (mHandshaker != null) {
            handleFrame(context, msg);
        }
        else {
            handleRawBuffer(context, msg);
        }
    }

    // Connected
    void onConnected(ChannelHandlerContext ctx) {
        // Connect is sent first and then the state is set to Connecting, not Connected.
        sendConnectPacket();

        ConnectionManager spMgr = NetManager.getInstance().getNetMrtMgr();
        logger.info("+++ Connected to: "+ctx.channel().remoteAddress());
        spMgr.setConnState(ConnectState.Connecting);
    }

    protected void handleFrame(ChannelHandlerContext ctx, Object msg) {
        // Until the handshake completes, the only inbound message expected is the upgrade
        // response. If finishHandshake fails, the error is logged and the channel is closed.
        if (!mHandshaker.isHandshakeComplete()) {
            FullHttpResponse o = (FullHttpResponse) msg;
            try {
                mHandshaker.finishHandshake(ctx.channel(), o);
                onConnected(ctx);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("WebSocket finishHandshake Fail! {}",o.toString());
                ctx.close();
            }
            return;
        }

        // An HTTP response after the handshake is an error; the thrown exception reaches
        // exceptionCaught.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus=" + response.status() +
                            ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
        }

        WebSocketFrame frame = (WebSocketFrame) msg;

        if (frame instanceof BinaryWebSocketFrame) {
            handleRawBuffer(ctx,frame.content());
        }
        else if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
            String fields = textFrame.text();
            try {
                // A text frame carries a JSON object whose array L holds the packets; invalid JSON
                // or a missing L drops the whole frame through the outer catch.
                JSONObject jobj = new JSONObject(fields);

                JSONArray jarr = jobj.getJSONArray("L");

                for (int idx = 0; idx < jarr.length(); idx++) {
                    JSONObject jp;
                    try {
                        // An entry that is not an object, or that fails to decode, is skipped and
                        // the remaining entries are still dispatched.
                        jp = jarr.getJSONObject(idx);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logger.debug(e.getMessage());
                        continue;
                    }
                    InterfacePacket w;
                    try {
                        w = InterfacePacket.fromJson(jp);
                    } catch (PacketDecodeException e) {
                        e.printStackTrace();
                        logger.debug(e.getMessage());
                        continue;
                    }

                    BasePacket packet = w.getPacket();
                    // The packet number and version are read from the wrapper and copied onto the
                    // inner packet before dispatch.
                    packet.setPNO(w.getPacketNum());
                    packet.setPktVer(w.getVersion());

                    dispatchPacket(ctx,packet);
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
                logger.debug(ex.getMessage());
            }
        }
        else if (frame instanceof PongWebSocketFrame) {
            logger.info("WebSocket Client received pong");
        }
        else if (frame instanceof CloseWebSocketFrame) {
            logger.info("WebSocket Client received closing");
            // retain balances the release that SimpleChannelInboundHandler makes after this
            // returns, because close writes this same frame back.
            mHandshaker.close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
        }
        else {
            logger.error("unknown WebSocketFrame {}",frame);
        }
    }

    protected void dispatchBytes(ChannelHandlerContext ctx,byte[] bytes) {
        if (mHost != null) {
            mHost.handleBytes(ctx,bytes);
        }
    }

    protected void handleRawBuffer(ChannelHandlerContext ctx, Object msg) {
        // Null is ignored, which lets the LongPollingHandler decode loop end cleanly; otherwise
        // all readable bytes are copied out and the reader index advances.
        if(msg == null) return;
        ByteBuf bb = (ByteBuf)msg;
        byte[] bytes = new byte[bb.readableBytes()];
        bb.readBytes(bytes);
        dispatchBytes(ctx,bytes);
    }

    void dispatchPacket(ChannelHandlerContext ctx,BasePacket packet) {
        if (mHost != null) {
            mHost.handlePacket(ctx,packet);
        }
    }

    public void releaseSession() {
        // LongPollingHandler clears its own keys and timer before calling this.
        NetManager.getInstance().getNetMrtMgr().reconnect();
    }


    protected void scheduleAlive2() {
        logger.info("scheduleAlive");
        try {
            // The first alive goes out after one TimeoutAlive interval, then one every interval on
            // the channel's executor; if mCtx is null, the exception is caught and logged.
            mAliveFuture = mCtx.executor().scheduleAtFixedRate(
                (new Runnable() {
                    @Override
                    public void run() {
                        sendAlive();
                    }
                }),
                NetworkConfig.TimeoutAlive,
                NetworkConfig.TimeoutAlive,
                TimeUnit.MILLISECONDS);
            if (mAliveFuture == null) {
                logger.error("scheduleAlive fail");
            }
        }
        catch(Exception e) {
            logger.error("scheduleAlive() {}",e.getLocalizedMessage());
        }
    }

    protected void sendConnectPacket() {
        if (mHost == null) return;

        // The session builds the Connect packet, and the listener receives the write result along
        // with this handler's transport type.
        InterfacePacket w = mHost.sendPacket(PacketDef.Connect,null);
        sendPacket(w,new ConnectStatusListener(getTransportType()));
    }

    void sendAlive() {
        if (mHost == null) return;
        // Alive packets use no listener, and a ping to the current web server host follows each
        // one.
        sendPacket(mHost.sendPacket(PacketDef.Alive,null),null);

        // Ping
        NetworkMonitor.startPing(ServerManager.getCurrentWebServer().mHost);
    }

    protected Object toWireMessage(InterfacePacket w) {
        // The same bytes are sent either way: wrapped in a binary frame for WebSocket, and bare
        // for TCP.
        return (mHandshaker != null) ? 
            new BinaryWebSocketFrame(Unpooled.wrappedBuffer(w.toBinary()))
            :
            Unpooled.wrappedBuffer(w.toBinary())
        ;
    }

    public void sendPacket(InterfacePacket w,ChannelFutureListener listener) {
        Object msg = toWireMessage(w);

        // A null message, which LongPollingHandler returns for packets it sends itself, skips the
        // write.
        if(msg != null) {
            if(mCtx != null) {
                try {
                    ChannelFuture cf = mCtx.writeAndFlush(msg);
                    if(cf == null) {
                        logger.error("sendPacket ChannelFuture Null");
                    }
                    else if (listener != null) {
                        cf.addListener(listener);
                    }
                }
                catch (Exception e) {
                    logger.error("sendPacket failed ex: {}",e.getMessage());
                }
            }
            else {
                // Without a context, the packet is only logged here.
                logger.info("sendPacket context null MrtPkt => {} {}", w.getPacket(),w.toJsonString());
            }
        }
        // Every packet is logged as outbound, whether or not it was written.
        PacketLogger.logPacket(w.getPacket(),true);
    }

    /**
     * True from channelActive until the context is cleared; this does not check the socket itself.
     */
    public boolean isConnected() { return (mCtx != null); }

    protected void closeOnIdle() {
        stopAlive();
        // Because mCtx is cleared here, a later channelUnregistered closes the context it is given
        // and then releases the session.
        if(mCtx != null) {
            mCtx.close();
            mCtx = null;
        }
    }


};
