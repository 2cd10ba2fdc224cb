/*
 * Caches one news provider's identity and its per-day history list. loadProvider copies the ID and
 * name from the directory record, loadHistory rebuilds mHistInfos from a news list, and reset
 * clears the identity and drops the list. Iterators over the CopyOnWriteArrayList work on a
 * snapshot, but a reader can catch the list between the clear and the later adds.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirNewsType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsListItem;
import com.garnebex.djdatasvc.SymbolService.database.NewsCacheInfo;
import com.garnebex.djdatasvc.session.SessionDataService;

import dj.util.DateUtil;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

public class NewsProvider {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(NewsProvider.class);

    public String mProviderID = null;
    public String mName = "";
    public CopyOnWriteArrayList<NewsCacheInfo> mHistInfos = new CopyOnWriteArrayList<>();
    Date mHistExpire;


    public void loadProvider(EDirNewsType nt) {
        mProviderID = nt.mProvider;
        mName = nt.mName;
    }

    /**
     * After reset, mHistInfos is null until loadHistory assigns a new list.
     */
    public void reset() {
        mProviderID = null;
        mName = "";
        if (mHistInfos != null) {
            mHistInfos.clear();
            mHistInfos = null;
        }
    }

    public void loadHistory(ENewsListData hd) {
        if (mHistInfos == null) {
            mHistInfos = new CopyOnWriteArrayList<>();
        }
        mHistInfos.clear();
        // After the clear the list is empty, so a placeholder entry is always inserted first for
        // the session's last-update day, with count 0, flag true and no expiry.
        if (mHistInfos.size() == 0) {
            // 先填一筆今日無資料
            Date d = SessionDataService.getInstance().getLastUpdate();
            // Formatting to yyyyMMdd and parsing back drops the time of day, so a last-update
            // stamp in the afternoon becomes midnight of that day.
            String today = DjHelper.formatDate(d, "yyyyMMdd");
            long l = Long.parseLong(today);
            Date dt = DjHelper.parseDateYmd(l);
            mHistInfos.add(new NewsCacheInfo(dt, 0, true, null));
        }
        mHistExpire = DateUtil.parseDate(hd.Expires, "yyyyMMdd-HHmmss", null);
        for (ENewsListItem it : hd.Item) {
            // Each item's Date is a yyyyMMdd string. The entries share the list's parsed expiry
            // and are appended after the placeholder in input order.
            long l = Integer.parseInt(it.Date);
            Date dt = DjHelper.parseDateYmd(l);
            NewsCacheInfo info = new NewsCacheInfo(dt, it.Count, false, mHistExpire);
            mHistInfos.add(info);
            logger.debug( info.mDate.toString() + "  " + info.mCount );
        }
    }

}
