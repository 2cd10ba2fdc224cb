/*
 * Contract for one transport's setup: connect builds the channel handler and starts the connect,
 * then getClient and getServer report that handler and endpoint.
 */
package com.garnebex.djdatasvc.initializer;

import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.net.ServerManager.MarketServer;

import io.netty.bootstrap.Bootstrap;

public interface EndPointInitializer {

    SocketChannelHandler getClient();

    void connect(Bootstrap bootstrap, MarketServer host, ClientSession session);

    String getServer();
}
