/*
 * Maps an application configuration XML document onto public fields through Simple XML
 * annotations. The root is non-strict, so unknown elements are skipped, and every mapped element
 * is optional. Lists, groups and the top menu stay null when their element is missing, and the two
 * limit integers stay 0. Commands are held as a list and can be looked up by ID through
 * findCommand. The two limit values are read from child elements nested inside a MaxLimitSetting
 * element rather than from the root.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemCommand;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemCustomGroup;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemTopMenu;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemUIConfig;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root(strict = false)
public class DJAppConfig {
    private static final Logger logger = LoggerFactory.getLogger(DJAppConfig.class);
    /**
     * Fixed string keys kept as constants for callers; nothing in this class reads them.
     */
    public static final String WEBURL_KEY_SYSMSG = "0";		// 系統公告
    public static final String WEBURL_KEY_PUSHTOKEN = "1"; // push token
    public static final String WEBURL_KEY_PUSHLOGIN = "2"; // push login

    @ElementList(name ="CommandList", required = false)
    public List<ElemCommand> mCmds;

    // 依字串尋找指定的Command
    public ElemCommand findCommand(String cmdid) {
        // The result is null when there is no CommandList or no ID matches. The match ignores
        // case, so "Quote" finds an entry whose ID is "QUOTE". When IDs repeat, the loop stops at
        // the first one in list order.
        ElemCommand cmd = null;
        if(mCmds == null) {
            return cmd;
        }
        for(ElemCommand item: mCmds) {
            if(item.mID.compareToIgnoreCase(cmdid) == 0) {
                cmd = item;
                break;
            }
        }
        return cmd;
    }

    /**
     * Package-private, and this class offers no lookup for it, unlike mCmds.
     */
    @ElementList(name ="ActionPanel", required = false)
    List<ElemCommand> mCmdActionPanel;

    @Element(name ="UIConfig", required = false)
    public ElemUIConfig mUIConfig;

    @Element(name = "CustomGroup", required = false)
    public ElemCustomGroup mCustomGroup;

    @Element(name = "TradeCustomGroup", required = false)
    public ElemCustomGroup mCustomGroupTrade;

    @Element(name ="TopMenu", required = false)
    public ElemTopMenu mTopMenu;

    @Element(name ="FreqQuoteGroup", required = false)
    @Path("MaxLimitSetting")
    public int mMaxFreqQuoteGroup;
    @Element(name ="RecentSymbol", required = false)
    @Path("MaxLimitSetting")
    public int mMaxRecentSymbol;
}
