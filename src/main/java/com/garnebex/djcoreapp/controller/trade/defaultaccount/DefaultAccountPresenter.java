/*
 * Builds the data for the default-account screen from the signed-in user's active accounts.
 * reloadData groups the accounts by account type and then by real or simulated kind. It marks as
 * default any account whose AID matches the stored default for its type, turns the groups into
 * display rows, and finally picks a fallback default where no stored one matched. loadAccounts
 * wraps this between showLoading and showAccounts, and selectType then hands over the prebuilt
 * rows of one type.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;
import com.garnebex.djcoretrade.data.setting.DefaultTradeAccountHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultAccountPresenter implements DefaultAccountContract.Presenter {

    /**
     * Sets the tab order and the types whose stored default is looked up. Accounts of any other
     * type are still grouped but never match a stored default.
     */
    private AccountType[] mAccountTypeArray = {AccountType.Stock, AccountType.Future, AccountType.Sub};

    /**
     * 顯示類型-顯示項目
     */
    private Map<AccountType, List<ItemType>> mTypeDataListMap = new HashMap<>();

    /**
     * 帳號類型-預設帳號
     */
    private Map<AccountType, TradeAccount> mDefaultTypeAccountMap = new HashMap<>();

    private TradeAccountManager mTradeAccountManager;

    private DefaultAccountContract.View mView;

    public DefaultAccountPresenter(DefaultAccountContract.View view) {
        mView = view;
        mTradeAccountManager = TradeAccountManager.getInstance();
    }

    @Override
    public void loadAccounts() {
        mView.showLoading();
        reloadData();
        // Hands over the presenter's own maps, not copies, so the view and adapter read whatever
        // later reloads put in them.
        mView.showAccounts(mAccountTypeArray, mDefaultTypeAccountMap, mTypeDataListMap);
    }

    @Override
    public void selectType(AccountType accountType) {
        // Gives null for a type that has no accounts. The view calls this only from tabs built for
        // types present in the map.
        mView.showAccountList(mTypeDataListMap.get(accountType));
    }

    private void reloadData() {
        // Both maps are cleared in place rather than replaced, because the adapter and view keep
        // references to them.
        mTypeDataListMap.clear();
        mDefaultTypeAccountMap.clear();

        // 依帳號類型分組
        Map<AccountType, Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>>> groups = new HashMap<>();
        Map<AccountType, String> typeNames = buildTypeNames();

        List<UserAccountData> visibleAccountDataList = TradeAuthManager.getInstance().getActiveAccounts();

        for (UserAccountData vAcData : visibleAccountDataList) {
            // Null entries in the active-account list are skipped.
            if (vAcData == null) {
                continue;
            }
            addAccountsToGroups(vAcData.getAccounts(), typeNames, groups);
        }

        // 建立各類型的顯示項目
        pickDefaultAccounts(groups);

        // 沒預設帳號, 依照 真 -> 模擬 取一個
        fillMissingDefaults(groups);
    }

    private Map<AccountType, String> buildTypeNames() {
        Map<AccountType, String> typeNames = new HashMap<>();
        for (AccountType accountType : mAccountTypeArray) {
            typeNames.put(accountType, getTypeName(accountType));
        }
        return typeNames;
    }

    private String getTypeName(AccountType accountType) {
        // Result is compared with each account's AID in addAccountsToGroups; a null result matches
        // no account.
        return DefaultTradeAccountHandler.getInstance().getDefaultAccount(accountType);
    }

    private void addAccountsToGroups(List<TradeAccount> accounts,
                                     Map<AccountType, String> typeNames,
                                     Map<AccountType, Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>>> groups) {
        // The list is iterated directly, so each UserAccountData must return a non-null account
        // list.
        for (TradeAccount tAcc : accounts) {
            AccountType acType = tAcc.getAccType();
            Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>> accountKindListMap = groups.get(acType);
            if (accountKindListMap == null) {
                // Each new type gets every kind pre-filled with an empty list, so the get below
                // never returns null.
                accountKindListMap = createKindMap();
                groups.put(acType, accountKindListMap);
            }

            String name = typeNames.get(acType);
            com.garnebex.djcoreapp.controller.trade.account.AccountType accountKind = getAccountKind(tAcc);
            List<TradeAccount> tAccAccountList = accountKindListMap.get(accountKind);
            tAccAccountList.add(tAcc);

            // If several accounts carry the stored AID, the last one seen wins, because put
            // replaces the earlier one.
            if (name != null && name.equals(tAcc.getAID())) {
                mDefaultTypeAccountMap.put(acType, tAcc);
            }
        }
    }

    private Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>> createKindMap() {
        // LinkedHashMap keeps the enum's declaration order, and that becomes the order of the kind
        // sections in the list.
        Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>> map = new LinkedHashMap<>();
        com.garnebex.djcoreapp.controller.trade.account.AccountType[] values = com.garnebex.djcoreapp.controller.trade.account.AccountType.values();
        for (com.garnebex.djcoreapp.controller.trade.account.AccountType accountKind : values) {
            map.put(accountKind, new ArrayList<TradeAccount>());
        }
        return map;
    }

    private com.garnebex.djcoreapp.controller.trade.account.AccountType getAccountKind(TradeAccount account) {
        // Sim system ids map to SimAccount and every other id maps to RealAccount.
        return mTradeAccountManager.isSimTsId(account.getTSID()) ? com.garnebex.djcoreapp.controller.trade.account.AccountType.SimAccount : com.garnebex.djcoreapp.controller.trade.account.AccountType.RealAccount;
    }

    private void pickDefaultAccounts(Map<AccountType, Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>>> groups) {
        // Subtitle rows are added only for users whose system passes isXqOrMdj; other users get
        // account rows only.
        boolean xqOrMDJ = TradeSystem.isXqOrMdj(TradeAuthManager.getInstance().getUserInfo().getTSID());
        for (AccountType acType : groups.keySet()) {
            // Creating the list up front gives every grouped type an entry in mTypeDataListMap,
            // and the view builds one tab per entry.
            List<ItemType> itemTypeList = listForType(acType, mTypeDataListMap);
            Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>> accountKindListMap = groups.get(acType);
            if (accountKindListMap == null || accountKindListMap.isEmpty()) {
                continue;
            }
            for (com.garnebex.djcoreapp.controller.trade.account.AccountType accountKind : accountKindListMap.keySet()) {
                List<TradeAccount> accountList = accountKindListMap.get(accountKind);
                // Empty kinds are skipped, so no subtitle appears without rows under it. Two real
                // accounts and no sim accounts, for an isXqOrMdj user, give [Real subtitle,
                // account, account].
                if (accountList == null || accountList.isEmpty()) {
                    continue;
                }
                if (xqOrMDJ) {
                    itemTypeList.add(new SubtitleItem(accountKind));
                }
                for (TradeAccount account : accountList) {
                    itemTypeList.add(new TradeAccountItem(account));
                }
            }
        }
    }

    private List<ItemType> listForType(AccountType accountType, Map<AccountType, List<ItemType>> groups) {
        List<ItemType> accountList = groups.get(accountType);
        if (accountList == null) {
            accountList = new ArrayList<>();
            groups.put(accountType, accountList);
        }
        return accountList;
    }

    private void fillMissingDefaults(Map<AccountType, Map<com.garnebex.djcoreapp.controller.trade.account.AccountType, List<TradeAccount>>> groups) {
        for (AccountType acType : groups.keySet()) {
            // A type whose stored default was found keeps it.
            if (mDefaultTypeAccountMap.get(acType) != null || groups.get(acType) == null) {
                continue;
            }

            // Real accounts win over simulated ones. With real [A, B] and sim [C], A becomes the
            // default; with no real accounts, C does. A type with neither gets no default.
            List<TradeAccount> accounts = groups.get(acType).get(com.garnebex.djcoreapp.controller.trade.account.AccountType.RealAccount);
            if (accounts == null || accounts.isEmpty()) {
                accounts = groups.get(acType).get(com.garnebex.djcoreapp.controller.trade.account.AccountType.SimAccount);
                if (accounts == null || accounts.isEmpty()) {
                    continue;
                }
            }

            mDefaultTypeAccountMap.put(acType, accounts.get(0));
        }
    }
}
