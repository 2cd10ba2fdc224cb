/*
 * Watches a connect attempt started by an initializer and reports a failure to the real-time
 * connection manager, tagged with the endpoint type. A successful attempt is only logged.
 */
package com.garnebex.djdatasvc.listener;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectFailureListener implements ChannelFutureListener {

    private static final Logger logger = LoggerFactory.getLogger(ConnectFailureListener.class);

    SocketChannelHandler mClient = null;

    EndPointType mEndPointType = null;


    public ConnectFailureListener(SocketChannelHandler client, EndPointType type) {
        mClient = client;
        mEndPointType = type;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {

        logger.info("Netty- operationComplete (Success:{}) (Done:{})", future.isSuccess(), future.isDone());

        // The manager is looked up on every completion, even though only the failure branch uses
        // it.
        ConnectionManager connMrtManager = NetManager.getInstance()
                                                     .getNetMrtMgr();

        // A failed future with no cause gets only the info log above: no status is reported and
        // mStartTime is left unchanged.
        if (!future.isSuccess()) {
            // connection failure - report the cause
            if (null != future.cause()) {
                String status = mEndPointType.toString() + " Failed to connect: " + future.cause();

                // Set to -1 before the status is logged, for every failure that has a cause.
                connMrtManager.mStartTime = -1;

                connMrtManager.logStatus(status);
            }
        }
    }

}
