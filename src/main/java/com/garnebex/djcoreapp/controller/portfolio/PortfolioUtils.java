/*
 * Static helpers for portfolio screens. They write symbol ids into a SymbolTree, build a debug
 * string from a tree's children, and look up the first trade account of the signed-in user through
 * TradeAuthManager.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.List;

public class PortfolioUtils
{
    /**
     * 設定商品到指定Tree
     *
     * @param pTree tree,存入成員商品代號的對象
     * @param pSymbolIdList 商品代號清單
     */
    public static void setSymbolIds(SymbolTree pTree, List<String> pSymbolIdList)
    {
        // A null list does nothing. An empty list takes the rebuild path, which keeps every
        // existing pair and adds none.
        if (pSymbolIdList == null) return;

        // 為減少流程先過濾出是1會執行
        if (pSymbolIdList.size() == 1)
        {
            // A single id is inserted at the end through insertSymbol, without the filtering the
            // rebuild path does.
            pTree.insertSymbol(pTree.getSize(), pSymbolIdList.get(0));
        }
        else
        {
            /**
             * 更新清單，重寫pairs
             */
            List<Pair2<String, String>> orgPairs = pTree.getPairs();
            // Existing pairs whose id is in the list are removed, then every listed id is appended
            // with an empty name. For example, tree [A,B,C] with list [C,D] becomes [A,B,C,D]. Any
            // name C had is lost.
            List<Pair2<String, String>> newPairs = new ArrayList<>();

            if (orgPairs != null)
            {
                for (Pair2<String, String> pair : orgPairs)
                {
                    if (!pSymbolIdList.contains(pair.first))
                    {
                        newPairs.add(pair);
                    }
                }
            }

            for (String symbolId : pSymbolIdList)
            {
                newPairs.add(new Pair2<>(symbolId, ""));

            }

            pTree.setPairs(newPairs);
        }
    }

    /** 印出此自己使用的SymbolTree（設計子串中）
     * @param pSymbolTree 設計好的SymbolTree含子叢集
     * @return 回傳自定義字串
     */
    public static String describeItems(SymbolTree pSymbolTree)
    {
        if(pSymbolTree == null || pSymbolTree.getChildren() == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (SymbolTree item : pSymbolTree.getChildren())
        {
            if(item != null) {
                sb.append("ID=");
                sb.append(item.getCode());
                sb.append(" Name=");
                sb.append(item.getTitle());
            }

            // The separator is added even for null children, so the string always ends with ", "
            // when there is at least one child.
            sb.append(", ");
        }

        return sb.toString();
    }

    public static UserAccountData getDefaultTradeAccount()
    {
        // The user's TSID selects their accounts, and the first account in the returned list is
        // used as the default. The method returns null when the list is null or empty.
        String id = TradeAuthManager.getInstance2().getUserInfo().getTSID();
        ArrayList<UserAccountData> accountList = TradeAuthManager.getInstance2().getAccountsForUser(id);

        if (accountList != null && accountList.size() != 0)
        {
            return accountList.get(0);
        }

        return null;
    }
}
