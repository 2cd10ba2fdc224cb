/*
 * Shared presenter logic: load builds the list through the subclass's recycle() and keeps it. It
 * then reports the list to the view, calling showEmpty for a null or empty list and showProviders
 * otherwise.
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import java.util.List;

public abstract class BaseSelectPresenter implements SelectContract.Presenter{

    protected TradeAccountManager mAccountManager;
    protected SelectContract.View2 mView;

    protected List<ProviderItem> mProviderList;

    public BaseSelectPresenter(SelectContract.View2 view){
        // Account data comes from the TradeAccountManager singleton, which subclasses also use.
        mAccountManager = TradeAccountManager.getInstance();
        mView = view;
    }

    @Override
    public void load() {
        mProviderList = recycle();
        showResult();
    }

    protected void showResult() {

        if (mProviderList == null || mProviderList.isEmpty()) {
            mView.showEmpty();
        } else {
            mView.showProviders(mProviderList);
        }
    }

    protected abstract List<ProviderItem> recycle() ;
}
