/*
 * Presenter and view interfaces for the provider-selection screens: the presenter loads, and the
 * view renders the result.
 */
package com.garnebex.djcoreapp.controller.trade.account.select;

import java.util.List;

public class SelectContract {

    public interface Presenter {

        void load();

        void onProviderSelected(String tsid);
    }

    public interface View2 {
        void showProviders(List<ProviderItem> proProviderItemList);

        void showEmpty();


    }
}
