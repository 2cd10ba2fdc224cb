/*
 * Sets up a WebSocket client channel, with TLS for wss URLs. connect parses the WebSocket URL into
 * mWebSocketUri, creates a new SocketChannelHandler bound to the session and starts the TCP
 * connect. When the channel initialises, configurePipeline builds a V13 handshaker whose headers
 * carry the session's connect-packet key, hands it to the handler, and builds the HTTP pipeline
 * that ends in that handler. Both mClient and mWebSocketUri are set by connect and read during
 * initialisation, so connect has to come first.
 */
package com.garnebex.djdatasvc.initializer;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.listener.ConnectFailureListener;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.ConnectPacket;

/**
 *
 * client side web socket
 *
 */
public class WebSocketInitializer extends ChannelInitializer<SocketChannel> implements EndPointInitializer {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketInitializer.class);

    /**
     * Set by connect and read by configurePipeline, which uses it for the handshake target, the
     * wss check and the TLS peer host and port.
     */
    private URI mWebSocketUri = null;
    public SocketChannelHandler mClient;
    private String mServer = "";

    public WebSocketInitializer(){
    }


    @Override
    protected void initChannel(SocketChannel channel) throws Exception {

        configurePipeline(channel);
    }


    protected void configurePipeline(SocketChannel channel) throws Exception {

        // A failure in this block is only logged; the pipeline below is still built, and the
        // handler is left without a new handshaker.
        try {

            // The session is reached through the handler, so mClient must already carry the
            // session that connect set.
            ConnectPacket packet = mClient.getHost().getConnectPacket();

            DefaultHttpHeaders customHeaders = new DefaultHttpHeaders();

            customHeaders.add("JD-COOKIE", packet.m_jdkey); // cookie
            customHeaders.add(HttpHeaderNames.CACHE_CONTROL, "private");
            customHeaders.add(HttpHeaderNames.PRAGMA, "private");

            // Connect with V13 (RFC 6455 aka HyBi-17).
            WebSocketClientHandshaker handshaker
                    = WebSocketClientHandshakerFactory.newHandshaker(mWebSocketUri, WebSocketVersion.V13,
                                                                     "YOUR_WS_SUBPROTOCOL", false, customHeaders);

            mClient.setHandshaker(handshaker);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }

        // when scheme is "wss", we need to have SslHandler in the pipeline before the client handler
        boolean ssl = "wss".equalsIgnoreCase(mWebSocketUri.getScheme().toLowerCase());
        SslContext sslCtx = null;
        if (ssl) {
            try {
                sslCtx = SslContextBuilder.forClient().build();
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("WSS could not create SSL context! {}", e.getMessage());
            }
        }

        ChannelPipeline pipeline = channel.pipeline();

        // io.netty.handler.ssl.SslHandler
        if (null != sslCtx) {
            String host = mWebSocketUri.getHost();
            int port = mWebSocketUri.getPort();
            // A URL without an explicit port is taken as 443 for the TLS peer, whatever port
            // connect actually dialled.
            if (port < 0) {
                port = 443;
            }
            SslHandler sslHandler = sslCtx.newHandler(channel.alloc(), host, port);
            SSLParameters sslParams = sslHandler.engine().getSSLParameters();
            // The HTTPS identification algorithm makes the TLS engine check the server certificate
            // against the host name.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslHandler.engine().setSSLParameters(sslParams);
            pipeline.addLast(sslHandler);
        }

        // Order matters: the codec encodes requests and decodes responses, the aggregator joins
        // the parts into full messages of up to 65536 bytes, and only then does the handler see
        // them.
        pipeline.addLast(new HttpClientCodec(),
                         new HttpObjectAggregator(65536),
                         mClient);
    }


    public SocketChannelHandler getClient() {
        return mClient;
    }


    public void connect(Bootstrap bootstrap, MarketServer host, ClientSession session) {

        try {
            mWebSocketUri = new URI(host.mWSServer);

            // Recorded only when the URL parses, so after a failure getServer keeps its previous
            // value.
            mServer = host.mWSServer;

        } catch (URISyntaxException e) {
            e.printStackTrace();
            logger.error("ClientMrtWebSocketInitializer Handshaker uri failed! [{}]", host.mWSServer);

        }

        mClient = new SocketChannelHandler();
        mClient.setHost(session);

        // Dials the URL's host but takes the port from mWSPort, not from the URL; a failure is
        // reported tagged as WebSocket.
        bootstrap.connect(mWebSocketUri.getHost(), host.mWSPort)
                 .addListener(new ConnectFailureListener(mClient, EndPointType.WebSocket));
    }


    @Override
    public String getServer() {
        return mServer;
    }
}
