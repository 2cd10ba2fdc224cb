/*
 * Pairs the screen with its presenter. loadAccounts answers with showLoading and then
 * showAccounts, and selectType answers with showAccountList for that one type.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;

import java.util.List;
import java.util.Map;

public class DefaultAccountContract {

    interface View {

        void showLoading();

        void showAccounts(AccountType[] accountTypes, Map<AccountType, TradeAccount> defaultAccount, Map<AccountType, List<ItemType>> typeDataListMap);

        void showAccountList(List<ItemType> accountItemList);

    }

    interface Presenter {

        void loadAccounts();

        void selectType(AccountType accountType);

    }

}
