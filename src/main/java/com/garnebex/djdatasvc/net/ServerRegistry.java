/*
 * Keeps a static table of server URL lists and matching name lists, which getServerList and
 * getServerNames read at row type*2 and type*2+1. One list is active, with a current index into
 * it. configure can replace rows and then selects RTM. setServerType and setServerList change the
 * active list. getCurrentServer, nextServer and resetServerIndex walk it.
 */
package com.garnebex.djdatasvc.net;

import android.net.Uri;

import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.ServerType;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可切換的server
 */
public class ServerRegistry {
    static final String NameServer = "xqmname.config";
    protected static final Logger logger = LoggerFactory.getLogger(ServerRegistry.class);

    /**
     * Becomes true once configure() receives at least one non-null server list; it gates
     * setServerDescs().
     */
    private static boolean mIsXTM = false;
    /**
     * The start is set in applyServers from the clock, and getCurrentServer wraps it to 0 once it
     * passes the end.
     */
    private static int mServerIndex = 0;
    /**
     * Stays null until a non-empty list is applied, and getCurrentServer needs it set.
     */
    private static String[] mServers = null;
    private static ServerType mServerType = ServerType.None;

    // 預設節點
    private static String[][] ROOT_SERVERS = {
            new String[]{"https://test.server.example/mobilesvc"},
            new String[]{"開發"},
            new String[]{"https://uat.server.example/mobilesvc"},
            new String[]{"UAT"},
            new String[]{"https://prod1.server.example/mobilesvc","https://prod2.server.example/mobilesvc"},
            new String[]{"TFN正式","SeedNet正式"},
            new String[0],
            new String[0]
    };

    public static boolean isXtm() {
        return mIsXTM;
    }

    /**
     * Bundles and files come from the remote (XTM) file service only when XTM servers are
     * configured.
     */
    public static boolean useRemoteUpdate() {
        return mIsXTM;
    }

    public static void configure(String[] baseServers,String[] uatServers,String[] tfnServers,String[] externalSubVersionServers) {
        // XTM mode turns on when any one array is non-null. All four rows are then written, so the
        // null ones replace their defaults with null.
        boolean isXtm = !(baseServers==null && uatServers==null && tfnServers==null && externalSubVersionServers ==null);
        mIsXTM = isXtm;
        if(isXtm){
            ROOT_SERVERS[ServerType.DEV.getIndex()]=baseServers;
            ROOT_SERVERS[ServerType.UAT.getIndex()*2]=uatServers;
            ROOT_SERVERS[ServerType.RTM.getIndex()*2] =tfnServers;
            ROOT_SERVERS[ServerType.SIT.getIndex()*2]= externalSubVersionServers;
        }
        // default
        logger.info("server type is RTM");
        // Always selects RTM. If that row is null or empty, applyServers keeps the previous list,
        // but the type still becomes RTM.
        setServerType(ServerType.RTM);
    }

    /**
     * Has no effect unless configure() has already enabled XTM mode; the names fill the odd rows
     * next to each primary row.
     */
    public static void setServerDescs( String[] devBackUp, String[] uatBackUp, String[] tfnBackUp,String[] externalBackUp){
        if(!mIsXTM) {
            //非XTM系統，不需要備援伺服器。
            return;
        }

        ROOT_SERVERS[ServerType.DEV.getIndex()+1]=devBackUp;
        ROOT_SERVERS[ServerType.UAT.getIndex()*2+1]=uatBackUp;
        ROOT_SERVERS[ServerType.RTM.getIndex()*2+1] =tfnBackUp;
        ROOT_SERVERS[ServerType.SIT.getIndex()*2+1]= externalBackUp;
    }

    public static String[] getServerList(ServerType type) {
        String[] ret = null;
        switch (type) {
            case DEV:
            case RTM:
            case UAT:
            case SIT:
                ret = ROOT_SERVERS[type.getIndex()*2];//主機
                break;
            // None and any row left null return null.
            case None:
        }
        return ret;
    }
    public static String[] getServerNames(ServerType type) {
        String[] ret = null;
        switch (type) {
            case DEV:
            case RTM:
            case UAT:
            case SIT:
                ret = ROOT_SERVERS[type.getIndex()*2+1];//備援
                break;
            case None:
        }
        return ret;
    }

    public static ServerType getServerType() {
        return mServerType;
    }

    public static void setServerType(ServerType serverType) {
        switch (serverType) {
            case DEV:
            case RTM:
            case UAT:
            case SIT:
                applyServers(ROOT_SERVERS[serverType.getIndex()*2]);
                mServerType = serverType;
                break;
            case None:
        }

    }

    /**
     * Null or empty input is ignored, so the previous active list and index stay.
     */
    private static void applyServers(String[] servers) {
        if (servers == null || servers.length <= 0)
            return;
        mServers = servers;
        for (int i = 0; i < mServers.length; i++) {
            logger.info("root servers {} : {}", i, mServers[i]);
        }
        //使用當下時間的毫秒的除於網址數量的餘數當作起始點
        mServerIndex = (int) (System.currentTimeMillis() % mServers.length);
        logger.info("Start server index {} {}", mServerIndex, mServers[mServerIndex]);
    }



    /**
     * The type is set even when applyServers ignores the list. servers[0] is read next, so a null
     * or empty array throws. The app sub-folder is named after the first URL's host.
     */
    public  static  void setServerList(ServerType type,String[] servers) {
        mServerType = type;
        applyServers(servers);
        String server = servers[0];
        AppFileUtil.setSubFolder(Uri.parse(server).getHost());
    }

    public static String getCurrentServer() {
        if (mServerIndex >= mServers.length)
            mServerIndex = 0;

        return mServers[mServerIndex];
    }

    /**
     * Returns an empty string when the current value is not a valid URL.
     */
    public static String getCurrentHost() {
        String host = "";
        String current = getCurrentServer();
        try {
            URL url = new URL(current);
            host = url.getHost();
        } catch (Exception ignore) {
        }
        return host;
    }

    public static boolean isDefaultServers() {
        // Compares references, so this is true only when the active list is the RTM row array
        // itself, not an equal copy.
        return mServers == ROOT_SERVERS[ServerType.RTM.getIndex()*2];
    }

    public static boolean nextServer() {
        // Returns false once the index passes the end, and getCurrentServer then wraps to the
        // first server.
        ++mServerIndex;
        if (mServerIndex >= mServers.length) {
            return false;
        }
        return true;
    }

    public static void resetServerIndex() {
        mServerIndex = 0;
    }

    /**
     * Goes back to the first server of the current list, as after a failed name-server query.
     */
    public static void resetServer() {
        resetServerIndex();
    }




}
