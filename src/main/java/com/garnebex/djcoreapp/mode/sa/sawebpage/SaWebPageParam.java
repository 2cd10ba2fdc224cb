/*
 * Carries the arguments for opening a URL-mode page: a source type fixed at construction, three
 * lookup IDs, an optional listener for mode-window notifications, a flag that asks the presenter
 * to save the current page on its back stack, and symbol details. Every String setter turns null
 * into an empty string, so the String getters never return null.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

public class SaWebPageParam {

    /**
     * ModeWindow 通知對象
     */
    private ModeWindowListener mModeWindowNotify;

    /**
     * 是否塞入程式堆疊
     */
    private boolean mIsNeedStack = false;

    /**
     * 目前Symbol
     */
    private StockDetail mSymbolInfo;

    //本次傳遞的資料
    private String mListGroupID = "";
    private String mItemGroupID = "";
    private String mApiID = "";
    private String mListID = "";
    private String mSymbolChangeSrc = "";
    /**
     * The source type cannot change after construction; SaWebPageModel.getSaParams always creates
     * one with UrlSa.
     */
    private SaApi.SaSource mSaType;

    public SaWebPageParam(SaApi.SaSource saType) {
        mSaType = saType;
    }

    public SaApi.SaSource getSaType() {
        return mSaType;
    }

    public void setModeWindowNotify(ModeWindowListener modeWindowNotify) {
        mModeWindowNotify = modeWindowNotify;
    }

    public ModeWindowListener getModeWindowNotify() {
        return mModeWindowNotify;
    }

    /**
     * SaWebPagePresenter.setSaParams reads this flag. When it is true, the page being replaced is
     * pushed so back navigation returns to it.
     */
    public void setIsNeedStack(boolean needStack) {
        mIsNeedStack = needStack;
    }

    public boolean isNeedStack() {
        return mIsNeedStack;
    }

    public void setListGroupID(String groupID) {
        mListGroupID = (groupID == null ? "" : groupID);
    }

    public String getListGroupID() {
        return mListGroupID;
    }

    public void setItemGroupID(String itemGroupID) {
        mItemGroupID = (itemGroupID == null ? "" : itemGroupID);
    }

    public String getItemGroupID() {
        return mItemGroupID;
    }

    public void setApiID(String apiID) {
        mApiID = (apiID == null ? "" : apiID);
    }

    public String getApiID() {
        return mApiID;
    }

    public void setSymbolInfo(StockDetail symbolInfo) {
        mSymbolInfo = symbolInfo;
    }

    public StockDetail getSymbolInfo() {
        return mSymbolInfo;
    }

    public void setListID(String listID) {
        mListID = (listID == null ? "" : listID);
    }

    public String getListID() {
        return mListID;
    }

    public void setSymbolChangeSrc(String symbolChangeSrc) {
        mSymbolChangeSrc = (symbolChangeSrc == null ? "" : symbolChangeSrc);
    }

    public String getSymbolChangeSrc() {
        return mSymbolChangeSrc;
    }
}
