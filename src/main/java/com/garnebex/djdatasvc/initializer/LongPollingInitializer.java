/*
 * Sets up a client channel that reaches the real-time pull server over HTTP, or HTTPS when the URL
 * asks for it. connect parses the server URL, records whether TLS is needed, creates a fresh
 * LongPollingHandler bound to the session and starts the connect. When the channel initialises,
 * configurePipeline reads mSSL and mClient to build an HTTP decoding pipeline that ends in that
 * handler, so connect has to run before the channel initialises. A URL that cannot be parsed is
 * not dialled; the connection manager is told to reconnect instead.
 */
package com.garnebex.djdatasvc.initializer;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.transport.handler.LongPollingHandler;
import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;
import com.garnebex.djdatasvc.codec.frame.FrameDecoder;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.listener.ConnectFailureListener;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpContentDecompressor;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongPollingInitializer extends ChannelInitializer<SocketChannel> implements EndPointInitializer {

    private static final Logger logger = LoggerFactory.getLogger(LongPollingInitializer.class);

    /**
     * Set by connect from the URL scheme and read later in configurePipeline; it is true only for
     * https.
     */
    protected boolean mSSL = false;

    public LongPollingHandler mClient;
    String mServer = "";

    public LongPollingInitializer() {
    }

    @Override
    protected void initChannel(SocketChannel channel) throws Exception {

        configurePipeline(channel);
    }

    /**
     * <br>
     * [SslHandler] only when mSSL is set
     * [HttpClientCodec] HttpRequestEncoder / HttpResponseDecoder
     * [HttpContentDecompressor]
     * [HttpObjectAggregator]
     * [FrameDecoder]
     * [LongPollingHandler]
     */
    protected void configurePipeline(SocketChannel channel) throws Exception {

        ChannelPipeline pipeline = channel.pipeline();

        // If building the context throws, the error is logged and sslCtx stays null, so the
        // pipeline is built without an SslHandler.
        SslContext sslCtx = null;
        if (mSSL) {
            try {
                sslCtx = SslContextBuilder.forClient().build();
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("WSS could not create SSL context! {}", e.getMessage());
            }
        }

        // SSL
        if (null != sslCtx) {
            pipeline.addLast(sslCtx.newHandler(channel.alloc()));
        }

        pipeline.addLast(new HttpClientCodec());
        pipeline.addLast(new HttpContentDecompressor());
        // Joins the HTTP response parts into one full message of at most 131072 bytes (128 KiB)
        // before FrameDecoder sees it.
        pipeline.addLast(new HttpObjectAggregator(131072));
        pipeline.addLast(FrameDecoder.CODECID, new FrameDecoder());
        pipeline.addLast(mClient);
    }


    public SocketChannelHandler getClient() {
        return mClient;
    }


    public void connect(Bootstrap bootstrap, MarketServer host, ClientSession session) {

        // The URL is lowercased first, so the host passed to connect and the value stored in
        // mServer are both in lower case.
        String server = host.mRTPullServer.toLowerCase();
        String netHost = "127.0.0.1";
        // These are the defaults when the URL gives no port: 80, or 443 once the scheme is https.
        // For example, https with no port connects on 443, and http with port 8080 connects on
        // 8080.
        int netPort = 80;
        boolean parsed = false;

        try {
            URI uri = new URI(server);

            String scheme = "http";
            if (uri.getScheme() != null) {
                scheme = uri.getScheme();
            }

            netHost = (uri.getHost() != null) ? uri.getHost() : "";

            int port = uri.getPort();

            mSSL = "https".equalsIgnoreCase(scheme) ? true : false;

            if (port < 0) {
                if (mSSL) {
                    netPort = 443;
                }
            } else {
                netPort = port;
            }

            // mServer changes only on a successful parse, so after a failure it keeps any previous
            // value.
            this.mServer = server;
            parsed = true;


        } catch (Exception e) {
            e.printStackTrace();
            logger.error("ClientMrtLongPollingInitializer uri failed! [{}]", host.mRTPullServer);
        }

        // The handler is created even when parsing failed, so mClient is always set; a URL that
        // could not be parsed is not connected to, and fails over as a failed connect does.
        mClient = new LongPollingHandler(server);
        mClient.setHost(session);

        if (!parsed) {
            NetManager.getInstance().getNetMrtMgr().reconnect();
            return;
        }

        // Connects to the parsed host and port; a failed attempt is reported through
        // ConnectFailureListener, tagged as LongPolling.
        bootstrap.connect(netHost, netPort)
                 .addListener(new ConnectFailureListener(mClient, EndPointType.LongPolling));

    }


    @Override
    public String getServer() {
        return mServer;
    }
}
