/*
 * Builds a login authorization object from a parsed ElemJDAuth. from() splits list strings into
 * arrays, turns exchange and news entries into ExchAuth maps keyed by ID, and sets the flags and
 * levels. It also rewrites the static SymbolId exchange/substitute maps, which all code shares, so
 * the latest from() call decides their content; reinit() rebuilds them from one instance's
 * exchange map. Getters hand out the stored arrays and maps themselves, so changes made by callers
 * reach this object.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djcore.data.login.ExchAuth;
import com.garnebex.djcore.data.membership.MemberLevel;
import com.garnebex.djcore.data.membership.PaymentLevel;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemAuthItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemJDAuth;

import java.util.HashMap;
import java.util.Map;

public class JDAuth {
    /**
     * Matched exactly against each XSAuth token to set mHasAuthTradeAuth.
     */
    private static final String AUTO_TRADE_AUTH = "AUTOTRADE";
    private String mUserFullID; //登入ＩＤ (用戶輸入的)
    private String mJDUserID; //平台 ＩＤ
    private String mUserEmail;
    private String mJDKey;
    private String mApp;
    /**
     * Only kept by instances not built through from(), which always overwrites it with the parsed
     * DataSet, even when that is null.
     */
    private String mDataSet = "XQM";
    private String[] mDefaultExchArr; //預設交易所
    private String[] mExchArr;
    private String[] mNewsArr;
    private String[] mTradeModuleArr; //交易型態
    private String mWords;
    private MemberLevel mAdviserAuthLevel;
    private PaymentLevel mPayAuthLevel; //付費型態
    private String mDisClaimerHelpUrl;
    private String mDisClaimerUrl; //免責說明連結
    private HashMap<String, ExchAuth> mExchAuthMap = new HashMap<>(); //裡面包含延遲時間，與是否有效
    private HashMap<String, ExchAuth> mNewsAuthMap = new HashMap<>();
    private HashMap<String, ExchAuth> mAppAuthMap = new HashMap<>();
    private boolean mHasAuthTradeAuth = false;
    private String[] mXSAuth; // 以";"拆解
    private String[] mFeatures; // 以";"拆解

    //從行情進入自選股新增，是否顯示XT的專屬主題
    private boolean mIsXTImportStock = false;

    public static JDAuth from(ElemJDAuth pElemJDAuth){
        if (pElemJDAuth == null){
            return null;
        }

        JDAuth  pA = new JDAuth();
        pA.mJDUserID = pElemJDAuth.JDUserID;
        pA.mUserEmail = pElemJDAuth.UserEmail;
        pA.mUserFullID = pElemJDAuth.UserID;
        pA.mJDKey = pElemJDAuth.JDKey;
        pA.mDataSet = pElemJDAuth.DataSet;
        // Splits on runs of commas and whitespace, e.g. "1, 2 3" gives ["1","2","3"]; News below
        // is split the same way, but only when present.
        pA.mDefaultExchArr = pElemJDAuth.DefExch.split("[,\\s]+");
        pA.mExchArr = pElemJDAuth.Exch.split("[,\\s]+");
        if (pElemJDAuth.News != null) {
            pA.mNewsArr = pElemJDAuth.News.split("[,\\s]+");
        }
        pA.mApp = pElemJDAuth.App;

        // Auto-trade permission is only computed when XSAuth has text; otherwise mHasAuthTradeAuth
        // keeps its false default.
        if (!DjHelper.isNullOrEmpty(pElemJDAuth.XSAuth)) {
            pA.mXSAuth = pElemJDAuth.XSAuth.split(";");
            pA.initHasAutoTradeAuth();
        }
        // Clears the static substitute maps before refilling them from this login's exchange
        // entries, so mappings from an earlier login do not survive.
        SymbolId.gExch2Substitute.clear();
        SymbolId.gSubstitute2Exch.clear();

        pA.mWords = pElemJDAuth.Words;
        pA.mAdviserAuthLevel = MemberLevel.fromCode(pElemJDAuth.ICAuth);
        pA.mPayAuthLevel = PaymentLevel.fromCode(pElemJDAuth.PayAuth);
        //從行情進入自選股新增，是否顯示XT的專屬主題
        pA.mIsXTImportStock = !DjHelper.isNullOrEmpty(pElemJDAuth.XTImportStock) && "1".equals(pElemJDAuth.XTImportStock);

        if (pElemJDAuth.ExchAuth != null) {
            for (ElemAuthItem pItem : pElemJDAuth.ExchAuth.items) {
                // A missing Delay or EOD becomes "" so the "Y" checks below give false instead of
                // reading null; only an exact "Y" counts as true, and the same holds for Valid.
                String time = DjHelper.isNullOrEmpty(pItem.Delay) ? "" : pItem.Delay;
                String eod = DjHelper.isNullOrEmpty(pItem.EOD) ? "" : pItem.EOD;
                ExchAuth cItem = new ExchAuth(pItem.ID, pItem.StartDate, pItem.EndDate,
                        pItem.Valid.equals("Y"), pItem.Substitute, time.equals("Y"), pItem.Desc, pItem.ShortDesc,eod.equals("Y"));

                // Keyed by the item ID string; a repeated ID replaces the earlier entry.
                pA.mExchAuthMap.put(pItem.ID, cItem);

                // Records a two-way link between exchange and substitute IDs, e.g. ID "5" with
                // Substitute "12" stores 5→12 and 12→5; a substitute of 0 is skipped. Both IDs
                // must be decimal integers, or Integer.valueOf throws NumberFormatException.
                if (!DjHelper.isNullOrEmpty(cItem.mSubstitute)) {
                    Integer id = Integer.valueOf(cItem.mID);
                    Integer substitute_id = Integer.valueOf(cItem.mSubstitute);

                    if (substitute_id != 0) {
                        SymbolId.gExch2Substitute.put(id, substitute_id);
                        SymbolId.gSubstitute2Exch.put(substitute_id, id);
                    }
                }
            }
        }

        // News entries carry only ID, dates and validity; substitute, delay and EOD are fixed to
        // null or false.
        if (pElemJDAuth.NewsAuth != null && pElemJDAuth.NewsAuth.items != null) {
            for (ElemAuthItem pItem : pElemJDAuth.NewsAuth.items) {
                ExchAuth cItem = new ExchAuth(pItem.ID, pItem.StartDate, pItem.EndDate,
                        pItem.Valid.equals("Y"), null, false, null, null,false);
                pA.mNewsAuthMap.put(pItem.ID, cItem);
            }
        }

        pA.mDisClaimerHelpUrl = pElemJDAuth.httpService.uriDisClaimerHelp;
        // The disclaimer link is read only when a DisClaimer element exists; otherwise it stays
        // null.
        if (pElemJDAuth.httpService.DisClaimer != null) {
            pA.mDisClaimerUrl = pElemJDAuth.httpService.DisClaimer.uriDisClaimer;
        }

        // Trade modules stay null when absent, which makes isTradeable() return false.
        if (!DjHelper.isNullOrEmpty(pElemJDAuth.TradeModule)) {
            pA.mTradeModuleArr = pElemJDAuth.TradeModule.split("[,\\s]+");
        }

        if (!DjHelper.isNullOrEmpty(pElemJDAuth.Features)) {
            pA.mFeatures = pElemJDAuth.Features.split(";");
        }
        return pA;
    }

    /**
     * Rebuilds the static SymbolId maps from this instance's stored exchange entries with the same
     * rules as from(), replacing whatever another from() call put there.
     */
    public void reinit() {

        SymbolId.gExch2Substitute.clear();
        SymbolId.gSubstitute2Exch.clear();
        HashMap<String,ExchAuth> pAuthMap = mExchAuthMap;
        for (Map.Entry<String,ExchAuth> pEntrys : pAuthMap.entrySet()){
            ExchAuth cItem = pEntrys.getValue();
            // Null values are skipped; from() never stores them, but getExchAuthMap() hands out
            // this map.
            if (cItem != null) {
                if (!DjHelper.isNullOrEmpty(cItem.mSubstitute)) {
                    Integer id = Integer.valueOf(cItem.mID);
                    Integer substitute_id = Integer.valueOf(cItem.mSubstitute);

                    if (substitute_id != 0) {
                        SymbolId.gExch2Substitute.put(id, substitute_id);
                        SymbolId.gSubstitute2Exch.put(substitute_id, id);
                    }
                }
            }
        }

    }

    //登入ＩＤ (用戶輸入的)
    public String getUserFullID() {
        return mUserFullID;
    }

    public String getJDUserID() {
        return mJDUserID;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getJDKey() {
        return mJDKey;
    }

    public String getDataSet() {
        return mDataSet;
    }

    public String[] getTradeModule() {
        return mTradeModuleArr;
    }

    public String[] getNews() {
        return mNewsArr;
    }

    public String[] getExchs() {
        return mExchArr;
    }

    public String[] getExchsDefault() {
        return mDefaultExchArr;
    }

    public String getWords() {
        return mWords;
    }

    /**
     * Returns the live map, not a copy, so edits by callers change what isExchValid() and reinit()
     * see.
     */
    public HashMap<String, ExchAuth> getExchAuthMap() {
        return mExchAuthMap;
    }

    public HashMap<String, ExchAuth> getNewsAuthMap() {
        return mNewsAuthMap;
    }

    public String getDisClaimerHelp() {
        return mDisClaimerHelpUrl;
    }

    public String getDisClaimer() {
        return mDisClaimerUrl;
    }

    /**
     * True when TradeModule produced at least one token.
     */
    public boolean isTradeable() {
        return mTradeModuleArr != null && mTradeModuleArr.length > 0;
    }

    public MemberLevel getAdviserAuthLevel() {
        return mAdviserAuthLevel;
    }

    public PaymentLevel getPayAuthLevel(){
        return mPayAuthLevel;
    }


    /**
     * Looks up the exchange by its decimal ID string, e.g. ID 3 uses key "3"; a null exchange or a
     * missing entry counts as invalid.
     */
    public boolean isExchValid(Exchange pEx) {
        if (pEx == null) return false;

        String exidStr = Integer.toString(pEx.getID());
        ExchAuth item = mExchAuthMap.get(exidStr);
        if (item == null) return false;

        return item.mValid;
    }

    public boolean hasAutoTradeAuth() {
        return mHasAuthTradeAuth;
    }

    /**
     * Scans the XSAuth tokens for an exact AUTOTRADE match; tokens are not trimmed, so "
     * AUTOTRADE" would not match.
     */
    private void initHasAutoTradeAuth() {
        if (mXSAuth == null) {
            mHasAuthTradeAuth = false;
            return;
        }

        boolean hasAuth = false;
        for (String auth : mXSAuth) {
            if (auth.equals(AUTO_TRADE_AUTH)) {
                hasAuth = true;
                break;
            }
        }
        mHasAuthTradeAuth = hasAuth;
    }

    public boolean isXTImporTStock() {
        return mIsXTImportStock;
    }

    public String[] getFeatures(){
        return mFeatures;
    }
}
