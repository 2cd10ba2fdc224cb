/*
 * Watches a channel future for one endpoint type. On failure it logs and closes the channel; on
 * success it only logs.
 */
package com.garnebex.djdatasvc.listener;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectStatusListener implements ChannelFutureListener {

    private static final Logger logger = LoggerFactory.getLogger(ConnectStatusListener.class);

    EndPointType mEndPointType = null;

    public ConnectStatusListener(EndPointType type) {
        mEndPointType = type;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {

        logger.info("{} ConnectPacket operationComplete (Success:{}) (Done:{})", mEndPointType, future.isSuccess(),
                    future.isDone());

        // This listener only closes the channel and starts no reconnect itself. The channel comes
        // from the future, so the channel whose operation failed is the one that gets closed.
        if (!future.isSuccess()) {
            logger.info("Netty special case: connection status is depended on SendConnectPacket/Handshake (close channel and reconnect) {}",
                        future.toString());

            //close the connection
            future.channel().close();

        }
    }

}
