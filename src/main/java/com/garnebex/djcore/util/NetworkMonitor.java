/*
 * Tracks which internet-capable networks are up and runs delayed one-off ping probes, through one
 * static instance that start creates. On Lollipop and later, start registers a ConnectivityManager
 * callback that adds Network objects to a concurrent set and removes them again, and it also
 * creates the worker handler that ping tasks are posted to. isNetworkAvailable reads that set on
 * Lollipop and later, and reads the active network info on earlier versions. stop unregisters the
 * callback and clears the handler but keeps the instance, so a later start registers again with
 * the first context.
 */
package com.garnebex.djcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.garnebex.djcore.mode.WorkerMessageHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkMonitor
{
    private static final Logger logger = LoggerFactory.getLogger(NetworkMonitor.class);

    private static NetworkMonitor gInstance = null;
    private Context mContext = null;
    /**
     * Written from the network callback and read by isNetworkAvailable, possibly on different
     * threads, hence a copy-on-write set.
     */
    private final Set<Network> mAvailableNetworks = new CopyOnWriteArraySet<Network>();
    private NetworkStateCallback mNetworkCallback = null;
    private WorkerMessageHandler mWorkerThreadHandler = null;

    /**
     * One PingTask per host, reused on later startPing calls so stopPing hands the same Runnable
     * instance to removeCallback.
     */
    private HashMap<String, PingTask> mPingHostRunnableMap = new HashMap<String, PingTask>();

    private NetworkMonitor()
    {
    }

    private NetworkMonitor(Context context)
    {
        mContext = context;
    }

    /**
     * Calling start again reuses the first context. Each call registers a fresh callback in place
     * of the earlier one.
     */
    public static void start(Context context)
    {
        if (gInstance == null)
        {
            gInstance = new NetworkMonitor(context);
        }

        gInstance.registerNetworkCallback2();
    }

    public static void stop()
    {
        if (gInstance != null)
            gInstance.unregisterNetworkCallback();
    }

    public static void startPing(String host)
    {
        if (gInstance != null)
            gInstance.pingHost(host, true);
        else
            logger.error("gInstance is null");
    }

    public static void stopPing(String host)
    {
        if (gInstance != null)
            gInstance.pingHost(host, false);
        else
            logger.error("gInstance is null");
    }

    /**
     * On Lollipop and later, this returns false until start has run and after every network is
     * lost. Below Lollipop it ignores the instance and asks ConnectivityManager for the active
     * network directly.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context == null)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (gInstance == null)
                return false;

            // A network leaves the set in onLost; onUnavailable empties it.
            return !gInstance.mAvailableNetworks.isEmpty();
        }
        else
        {
            ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
            logger.debug("NetworkInfo is {}", networkInfo);
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    private void registerNetworkCallback2()
    {
        if (mContext == null)
        {
            logger.error("mContext is null");
            return;
        }

        // Only Lollipop and later get a network callback; on earlier versions start only creates
        // the worker handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            if (mNetworkCallback != null)
                connMgr.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = new NetworkStateCallback();

            connMgr.registerNetworkCallback(builder.build(), mNetworkCallback);
        }

        // The handler is created once and reused by later starts, including after stop.
        if (mWorkerThreadHandler == null)
        {
            mWorkerThreadHandler = new WorkerMessageHandler();
        }
    }

    private void unregisterNetworkCallback()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The callback is unregistered if one is registered.
            if (mNetworkCallback != null)
            {
                connMgr.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        }

        if (mWorkerThreadHandler != null)
        {
            mWorkerThreadHandler.clearHandler();
        }
    }

    /**
     * Before start has created the handler, this does nothing. PingTask.run never reposts itself,
     * so each startPing produces one ping 2000 ms later, and calling startPing twice posts the
     * same task twice. Stop passes the task to removeCallback, which cannot affect a ping that is
     * already running.
     */
    private void pingHost(final String host, boolean bStart)
    {
        if (mWorkerThreadHandler == null)
            return;

        logger.debug("onPingHost {} {}", host, bStart);

        PingTask runnable = mPingHostRunnableMap.get(host);
        if (bStart)
        {
            if (runnable == null)
            {
                runnable = new PingTask(host);
                mPingHostRunnableMap.put(host, runnable);
            }

            mWorkerThreadHandler.postDelayed(runnable, 2000L);
        }
        else
        {
            if (runnable != null)
                mWorkerThreadHandler.removeCallback(runnable);
        }
    }

    /**
     * Runs on the worker handler. A failure to start ping or to read its output is logged, not
     * rethrown.
     */
    class PingTask implements Runnable
    {
        String mHost = "";

        PingTask(String host)
        {
            mHost = host;
        }

        @Override
        public void run()
        {
            Process process = null;
            try
            {
                // host is passed as a single argument so it cannot add further options
                String[] command = {"ping", "-c", "1", mHost};

                Runtime runtime = Runtime.getRuntime();

                // Only the first output line is read and logged. The process is destroyed
                // afterwards.
                process = runtime.exec(command);

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                // BufferedReaderReflector.readLine turns a read error into a RuntimeException,
                // which the catch below logs; end of output gives a null line, which is logged as
                // is.
                String line = BufferedReaderReflector.readLine(reader);

                logger.info("{}", line);
            }
            catch (Exception ex)
            {
                logger.error("{}", ex);
            }
            finally
            {
                if (process != null)
                    process.destroy();
            }
        }
    }

    /**
     * Only onAvailable, onLost and onUnavailable change the set of networks; the other overrides
     * only log.
     */
    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback
    {
        /**
         * 表示有可用的網路連入
         */
        @Override
        public void onAvailable(Network network)
        {
            mAvailableNetworks.add(network);

            logger.info("onAvailable {}", network.toString());
        }

        @Override
        public void onLosing(Network network, int maxMsToLive)
        {
            // A network that is about to be lost stays counted as available until onLost arrives.
            logger.info("onLosing {} {}", network.toString(), maxMsToLive);
        }

        /**
         * 網路斷開或不可用
         */
        @Override
        public void onLost(Network network)
        {
            logger.info("onLost {}", network.toString());

            mAvailableNetworks.remove(network);
        }

        @Override
        public void onUnavailable()
        {
            logger.info("onUnavailable ");

            mAvailableNetworks.clear();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
        {
            logger.info("onCapabilitiesChanged {} {}", network.toString(), networkCapabilities.toString());
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
        {
            logger.info("onLinkPropertiesChanged {} {}", network.toString(), linkProperties.toString());
        }
    }
}
