/*
 * Carries the client session over HTTP long polling instead of a socket. Only the Connect packet
 * is written to the Netty channel, as a POST built by buildHttpRequest. Its 2xx response supplies
 * the command key, data key and context that later URLs carry, and it starts the poll loop. Every
 * other packet, including the alive packets a java.util.Timer sends from channelActive onward,
 * goes out through OkHttp as an asynchronous POST to the cmd URL. Empty-bodied POSTs to the data
 * URL run one at a time on a single-thread executor, and each success queues the next; response
 * bodies are split into frames on that thread and handed to the session, while any failure or
 * error packet releases the session and asks for a reconnect.
 */
package com.garnebex.djdatasvc.transport.handler;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.NetManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.concurrent.ScheduledFuture;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;
import pkt.java.InterfacePacket;

import pkts.ConnectPacket;
import pkts.ErrorStatusPacket;

import com.garnebex.djdatasvc.codec.frame.FrameDecoder;
import com.garnebex.djdatasvc.SymbolService.cache.ResponseCode;

public class LongPollingHandler extends SocketChannelHandler  {

    private static final Logger logger = LoggerFactory.getLogger(LongPollingHandler.class);

    /**
     * Response header names that carry the command key, data key and context; handleHttpResponse
     * copies their values into the three fields below.
     */
    public static String HEADERKEY_CMD = "X-HPCMD-CMDKEY";
    public static String HEADERKEY_DATA = "X-HPCMD-DATAKEY";
    public static String HEADERKEY_CTX = "X-HPCMD-CTX";

    /**
     * Session keys start empty, are filled from the Connect response and are reset by
     * releaseSession; buildUrl puts them into every cmd and data URL.
     */
    String mHeaderKeyCmd = "";
    String mHeaderKeyData = "";
	String mParamCTX = "";
    /**
     * buildUrl appends path names to this prefix with no separator, so the prefix must already end
     * with one, e.g. a value ending in a slash.
     */
    String mPollServer = "";
    private Timer mTimerAlive = null;
    private final OkHttpClient mHttpCmd;
    private final OkHttpClient mHttpClient;
    /**
     * A single thread runs every poll and every frame-decoding task in submission order, so the
     * frames of one response are handled before the next poll queued after them.
     */
    private ExecutorService mTaskDispatcher = null;
    private FrameDecoder mFrameDecoder = null;

    public LongPollingHandler(final String server) {
        super();
        mPollServer = server;
        mTaskDispatcher = Executors.newSingleThreadExecutor();
        mHttpCmd = new OkHttpClient.Builder()
                .connectTimeout(NetworkConfig.TimeoutHttp, TimeUnit.MILLISECONDS)
                .writeTimeout(NetworkConfig.TimeoutHttp, TimeUnit.MILLISECONDS)
                .readTimeout(NetworkConfig.TimeoutHttp, TimeUnit.MILLISECONDS)
                .build();
        // The poll client reads for twice TimeoutHttp, e.g. 2000 ms where TimeoutHttp is 1000, so
        // a data poll may wait longer than a command for its response.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(NetworkConfig.TimeoutHttp, TimeUnit.MILLISECONDS)
                .writeTimeout(NetworkConfig.TimeoutHttp, TimeUnit.MILLISECONDS)
                .readTimeout(NetworkConfig.TimeoutHttp*2, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public EndPointType getTransportType() {
        return EndPointType.LongPolling;
    }

    @Override
    public void channelActive(ChannelHandlerContext context) {
        // Looked up before super.channelActive, which sends the Connect packet and starts the
        // alive timer; while this is still null, handleOkResponse discards response bodies.
        mFrameDecoder = (FrameDecoder)context.pipeline().get(FrameDecoder.CODECID);
        super.channelActive(context);
    }

    /**
     * Only logs, so the base version's change to the Disconnected state is not made for this
     * transport.
     */
    @Override
    public void channelInactive(ChannelHandlerContext context) {
        logger.debug("Netty- Polling ChannelInactive");
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext context) throws Exception {
        logger.debug("Netty- Polling ChannelUnregistered");
        ConnectionManager spMgr = NetManager.getInstance().getNetMrtMgr();
        // Acts only while the manager is reconnecting; the base version's stopAlive and context
        // close are not run here.
        if (spMgr.isReconnecting()) {
            spMgr.setReconnectFuture((ScheduledFuture)null);
            releaseSession();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        cause.printStackTrace();
        logger.debug("ExceptionCaught Polling : {}",cause.getMessage());
        context.fireExceptionCaught(cause);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Object msg) throws Exception {
        handleHttpResponse(context, msg);
    }

    @Override
    public void scheduleAlive2() {
        // Any earlier timer is cancelled first, because each call creates a new Timer and a
        // cancelled Timer cannot be scheduled again.
        stopAlive();
        mTimerAlive = new Timer();
        // A delay of 0 sends the first alive at once, unlike the base handler, which waits one
        // interval; the Timer thread then calls sendAlive every TimeoutAlive ms.
        long delay = 0;
        long interval = NetworkConfig.TimeoutAlive;
        // schedule repeating task
        mTimerAlive.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendAlive();
            }
        }, delay, interval);
    }

    @Override
    public void stopAlive() {
        if (mTimerAlive != null) {
            logger.debug("shutdownAlive");
            mTimerAlive.cancel();
            mTimerAlive = null;
        }
    }

    @Override
    protected Object toWireMessage(InterfacePacket packet) {
        // Only the Connect packet becomes a Netty message. Everything else is posted through
        // OkHttp here and null is returned, so the base sendPacket writes nothing to the channel
        // but still logs the packet.
        if(packet != null && packet.getPacket() instanceof ConnectPacket) {
            return buildHttpRequest(packet);
        }
        else {
            sendHttpPoll(packet);
        }
        return null;
    }

    protected void handleHttpResponse(ChannelHandlerContext context, Object msg) {
        FullHttpResponse response = (FullHttpResponse) msg;

        HttpResponseStatus status = response.status();
        // Any status from 200 to 299 counts as success; e.g. 204 passes, while 304 releases the
        // session.
        if (status.code() >= 200 && status.code() < 300) {

            HttpHeaders headers = response.headers();
            if(headers != null) {
                String key = headers.get(HEADERKEY_CMD);
                // A missing or empty header leaves the earlier key in place.
                if(!DjHelper.isNullOrEmpty(key)) mHeaderKeyCmd = key;
                key = headers.get(HEADERKEY_DATA);
                if(!DjHelper.isNullOrEmpty(key)) mHeaderKeyData = key;
                key = headers.get(HEADERKEY_CTX);
                if(!DjHelper.isNullOrEmpty(key)) mParamCTX = key;
            }

            // Each component of the composite content goes to handleRawBuffer separately, which
            // copies its readable bytes out before the response is released.
            for (ByteBuf buf : (CompositeByteBuf) response.content()) {
                handleRawBuffer(context, buf);
            }

            // Poll again
            pollAgain();
        }
        else {
            releaseSession();
        }
    }

    @Override
    void dispatchPacket(ChannelHandlerContext ctx,BasePacket packet) {
        // The session receives every packet first, error packets included.
        super.dispatchPacket(ctx,packet);
        if(packet == null)return;

        if(packet instanceof ErrorStatusPacket) {
            String err = ((ErrorStatusPacket)packet).m_err;
            ResponseCode code = ResponseCode.fromValue(err);
            // Every listed code and the default take the same branch, so any error status ends the
            // session.
            switch (code) {
                case PollERR_Param:
                case PollERR_Key:
                case PollERR_Internal:
                case PollERR_CtxClose:
                case PollERR_ReqPkt:
                case PollERR_EmptyKey:
                case PollERR_EmptyCtx:
                case PollERR_NullRTSvc:
                default:
                    releaseSession();
                    break;
            }
        }
    }

    @Override
    public void releaseSession() {
        // Returns early while a reconnect is under way, leaving the keys and the timer untouched.
        if ( NetManager.getInstance().getNetMrtMgr().isReconnecting() ) return;

        // Clear fields
        mHeaderKeyCmd = "";
        mHeaderKeyData = "";
		mParamCTX = "";
        stopAlive();
        super.releaseSession();
    }

    public String buildUrl(InterfacePacket packet) {
        String url;

        if(packet != null && packet.getPacket() instanceof ConnectPacket) {
            url = String.format("%s%s",mPollServer,"connect");
        }
        else {
            final boolean hasPacket = (packet != null);
            // With a packet this builds the cmd path with the command key, and with null the data
            // path with the data key; e.g. prefix P, data key D and context C give P +
            // data?_key=D&_ctx=C.
            url = String.format("%s%s?_key=%s&_ctx=%s",
                                mPollServer,
                                (hasPacket) ? "cmd" : "data",
                                (hasPacket) ? mHeaderKeyCmd : mHeaderKeyData,
                                mParamCTX
                                );

        }
        return url;
    }

    public HttpRequest buildHttpRequest(InterfacePacket packet) {
        String uri = buildUrl(packet);
        URI xuri = null;
        try {
            xuri = new URI(uri);
        } catch (Exception e) {
            // A URI that fails to parse is only logged here.
            logger.error("LongPolling build request {} failed!",uri);
        }

        DefaultFullHttpRequest request = null;
        request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, uri);
        HttpHeaders headers = request.headers();
        // The Host header is taken from the parsed URI.
        headers.set(HttpHeaderNames.HOST, xuri.getHost());
        headers.set(HttpHeaderNames.ACCEPT_ENCODING, HttpHeaderValues.GZIP);
        headers.add(HttpHeaderNames.CACHE_CONTROL , "private");
        headers.add(HttpHeaderNames.PRAGMA , "private");

        int posStart,posEnd;
        if (packet != null) {
            ByteBuf byteBuf = request.content().clear();
            // Content-Length is the writer index after writing minus before, i.e. the packet's
            // byte count; a null packet gets neither a body nor a Content-Length.
            posStart = byteBuf.writerIndex();
            byteBuf.writeBytes(packet.toBinary());
            posEnd = byteBuf.writerIndex();
            request.headers().set(HttpHeaderNames.CONTENT_LENGTH, Integer.toString(posEnd - posStart));
        }

        if(packet == null) {
            logger.debug("MrtPkt Polling Request {}", request.toString());
        }

        return request;
    }

    public void sendHttpPoll(InterfacePacket packet) {
        final boolean hasPacket = (packet != null);
        String uri = buildUrl(packet);
        RequestBody rbdy;
        if (hasPacket) {
            // A non-empty binary body marks a command. A poll's empty text body has length 0,
            // which is how sendRequest tells the two apart.
            rbdy = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), packet.toBinary());
        }
        else {
            rbdy = RequestBody.create(okhttp3.MediaType.parse("text/plain"), "");
        }
        Request rqst = new okhttp3.Request.Builder()
        .url(uri)
        .header("cache-control" , "private,max-age=0")
        .addHeader("pragma", "private")
        .post(rbdy)
        .build();
        sendRequest(rqst);
    }

    public void sendRequest(Request rqst) {
        // If contentLength throws, the request stays on the command path.
        boolean isCommand = true;
        RequestBody rbdy = rqst.body();
        try {
            if (rbdy.contentLength() == 0) isCommand = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(isCommand) {
            // Commands run asynchronously on OkHttp's threads, and a successful command response
            // does not queue another poll; only the poll path does that.
            mHttpCmd.newCall(rqst).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.debug("MrtPkt *********** Request Failed {}",call.request().toString());
                    onRequestFailed(call.request());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Non-2xx responses and transport failures both end in onRequestFailed, which
                    // releases the session.
                    if (response.isSuccessful()) {
                        handleOkResponse(response);
                    }
                    else {
                        logger.debug("MrtPkt *********** Response not successful {}",response.body());
                        response.close();
                        onRequestFailed(call.request());
                    }
                }
            });
        }
        else {
        // NOTE: THIS SHOULD ONLY BE CALLED IN SUB-THREAD
            logger.debug("MrtPkt Polling Response {}",rqst.toString());
            try {
                // This is a blocking call. When queued by pollAgain it runs on the dispatcher
                // thread and holds it until a response arrives or the doubled read timeout
                // expires.
                Response resp = mHttpClient.newCall(rqst).execute();
                if (resp.isSuccessful()) {
                    handleOkResponse(resp);
                    // The next poll is queued behind the decode task, so only one poll is
                    // outstanding at a time.
                    pollAgain();    // if success
                } else {
                    logger.debug("MrtPkt *********** Response not successful {}",resp.body());
                    resp.close();
                    onRequestFailed(rqst);
                }
            } catch (IOException e) {
                logger.debug("MrtPkt *********** Request Failed {}",rqst.toString());
                onRequestFailed(rqst);
            }
        }
    }

    public void onRequestFailed(Request request) {
        releaseSession();
    }

    protected void pollAgain() {
        // Queued rather than run inline, so the blocking poll in sendRequest runs on the
        // dispatcher thread and not on the Netty thread that calls this from handleHttpResponse.
        mTaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpPoll(null);
            }
        });
    }

    protected void decodeFrames(ByteBuf bytes) {
        mTaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                Object buf;
                // Takes one delimited frame at a time from the shared buffer until the decoder
                // returns null; handleRawBuffer ignores that final null, so the loop ends without
                // dispatching it.
                do {
                    buf = mFrameDecoder.decodeDelimitedFrame(bytes);
                    // Uses the context stored by the base channelActive.
                    handleRawBuffer(mCtx, buf);
                }
                while(buf != null);
            }
        });
    }

    protected boolean handleOkResponse(Response response) {
        boolean result = false;

        if (response.isSuccessful()) {
            try {
                // Reads the whole body into memory; an empty body sends nothing to the decoder but
                // still counts as success.
                byte[] bytes = response.body().bytes();
                if(bytes.length > 0 && mFrameDecoder != null) {
                    // The bytes are copied into a Netty buffer so decoding can run later on the
                    // dispatcher thread.
                    decodeFrames(Unpooled.copiedBuffer(bytes));
                }
                result = true;
            } catch (IOException e) {
                logger.debug(e.getMessage());
            }
        }
        else {
            logger.debug("Unexpected code {}",response);
        }

        return result;
    }

};
