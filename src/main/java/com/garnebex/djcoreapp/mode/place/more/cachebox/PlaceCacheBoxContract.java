/*
 * Declares the two sides of the cached-order box screen. The view calls the presenter side to
 * reload on activate and release on deactivate, to switch to another order group by index, and to
 * add, edit, delete or place selected cached orders for the account picked in the view. The
 * presenter calls the view side to show a group, redraw one row, enable or disable adding, and
 * clear the selection.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;

import java.util.List;

public class PlaceCacheBoxContract {
    public interface PresenterContract {
        void load();

        void release();

        void selectItem(int position);

        void addItem();

        void deleteItems(List<Integer> indexList, boolean isAll);

        void editItem(int position);

        void setAccountType(AccountType type);

        void selectAccount(TradeAccount tradeAccount);

        void placeOrders(List<Integer> indexList, TradeAccount tradeAccount);

        boolean hasChanges();

        void setHost(ModeHost host);

        void setOrderHelper(BaseOrderPresenter helper);

        List<PlaceOrderGroup> getPlaces();
    }

    public interface ViewContract {
        void showCacheBox(PlaceOrderGroup placeOrderGroup);

        void refreshItem(int i);

        void setAddButtonEnable(boolean isEnable);

        void resetSelection();
    }
}
