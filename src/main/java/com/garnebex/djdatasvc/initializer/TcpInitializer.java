/*
 * Sets up a plain TCP client channel to the real-time server. connect takes the host and port from
 * the MarketServer, creates a new SocketChannelHandler bound to the session and starts the
 * connect. Channel initialisation then builds a pipeline of idle detection, frame decoding and
 * that handler. connect must run first so that mClient is set when the pipeline is built.
 */
package com.garnebex.djdatasvc.initializer;

import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;
import com.garnebex.djdatasvc.codec.frame.FrameDecoder;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.listener.ConnectFailureListener;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpInitializer extends ChannelInitializer<SocketChannel> implements EndPointInitializer {

    private static final Logger logger = LoggerFactory.getLogger(TcpInitializer.class);

    String mNetHost;
    int mNetPort;

    public SocketChannelHandler mClient;

    /**
     * Points to the decoder of the most recently initialised channel; each pipeline gets a new
     * one.
     */
    public FrameDecoder mDecFrame;

    String mServer = "";

    public TcpInitializer() {
    }


    @Override
    protected void initChannel(SocketChannel channel) throws Exception {

        configurePipeline(channel);
    }


    protected void configurePipeline(SocketChannel channel) throws Exception {

        // Integer division turns the millisecond value into whole seconds: 30000 gives 30, 1500
        // gives 1, and anything below 1000 gives 0, which IdleStateHandler treats as disabled.
        int timeout = (NetworkConfig.TimeoutIdle / 1000); // milliseconds

        ChannelPipeline pipeline = channel.pipeline();
        // same timeout for reader and writer idle, no all-idle
        pipeline.addLast("idleStateHandler", new IdleStateHandler(timeout, timeout, 0, TimeUnit.SECONDS));
        pipeline.addLast(FrameDecoder.CODECID, mDecFrame = new FrameDecoder());
        pipeline.addLast(mClient);
    }


    public SocketChannelHandler getClient() {
        return mClient;
    }


    public void connect(Bootstrap bootstrap, MarketServer host, ClientSession session) {

        mNetHost = host.mRTServer;
        mNetPort = host.mRTPort;

        mClient = new SocketChannelHandler();
        mClient.setHost(session);

        bootstrap.connect(mNetHost, mNetPort)
                 .addListener(new ConnectFailureListener(mClient, EndPointType.TCP));
        // mServer becomes "host:port" only for a non-empty host; otherwise it keeps its previous
        // value.
        if (null != mNetHost && mNetHost.length() > 0) {
            mServer = mNetHost + ":" + mNetPort;
        }
    }

    @Override
    public String getServer() {
        return mServer;
    }
}
