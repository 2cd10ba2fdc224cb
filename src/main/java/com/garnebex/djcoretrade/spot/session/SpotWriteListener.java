package com.garnebex.djcoretrade.spot.session;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * XQM write listeners
 */
public class SpotWriteListener implements ChannelFutureListener {


    private int mPktNo = 0;
    private String mChannel;


    /**
     * Netty calls this when the write future finishes, whether it succeeded or failed.
     */
    @Override  //ChannelFutureListener
    public void operationComplete(ChannelFuture future) throws Exception {
        onWriteComplete(future);
    }


    public SpotWriteListener(int pno, String channel) {
        mPktNo = pno;
        mChannel = channel;
    }

    /**
     * Called when writing completed
     * @param f The ChannelFuture indicating when writing succeeded or failed
     * @throws Exception Thrown if any error occurred
     */
    public void onWriteComplete(io.netty.channel.ChannelFuture f) throws Exception {
    }


}
