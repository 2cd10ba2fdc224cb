package com.garnebex.djcoretrade.symbol;

import android.text.TextUtils;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolUtils {

    /**
     * A null list gives an empty result, and entries whose first value is null or empty are left
     * out. A null element in the list throws NullPointerException.
     */
    public static List<String> nonEmptyFirsts(List<Pair2<String,String>> symbols) {
        List<String> resultIDs = new ArrayList<>();
        if (symbols != null) {
            for (Pair2<String,String> symbol : symbols) {
                String firstId = "";
                if (!DjHelper.isNullOrEmpty(symbol.first)){
                    firstId = symbol.first;
                }
                if(!DjHelper.isNullOrEmpty(firstId)){
                    resultIDs.add(firstId);
                }
            }
        }
        return resultIDs;
    }

    /**
     * Collect symbolID strings from a list of {@link GroupInfo}.
     * Skips entries with null/empty symbolID.
     */
    public static List<String> nonEmptyIds(List<GroupInfo> groups) {
        List<String> resultIDs = new ArrayList<>();
        if (groups != null) {
            for (GroupInfo group : groups) {
                String symbolId = "";
                if (!DjHelper.isNullOrEmpty(group.getId())) {
                    symbolId = group.getId();
                }
                if (!DjHelper.isNullOrEmpty(symbolId)) {
                    resultIDs.add(symbolId);
                }
            }
        }
        return resultIDs;
    }

    /**
     * Returns all keys of a {@code Map<String, SymbolDetail>} as a {@code List<String>}.
     * Returns an empty list if the map is null.
     */
    public static List<String> keysOf(Map<String, SymbolDetail> map) {
        List<String> keys = new ArrayList<>();
        if (map != null) {
            for (String key : map.keySet()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Collects all non-null, non-empty symbol IDs ({@code symbolID} field) from a list
     * of {@link SymbolDetail} instances.
     */
    public static List<String> nonEmptySymbolIds(List<SymbolDetail> items) {
        List<String> ids = new ArrayList<>();
        if (items != null) {
            for (SymbolDetail item : items) {
                String symbolId = "";
                if (!DjHelper.isNullOrEmpty(item.symbolID)) {
                    symbolId = item.symbolID;
                }
                if (!DjHelper.isNullOrEmpty(symbolId)) {
                    ids.add(symbolId);
                }
            }
        }
        return ids;
    }

    /**
     * Builds a {@code LinkedHashMap<String, SymbolDetail>} from a list of
     * {@link GroupInfo} instances. Skips entries with
     * null/empty symbolID. Each new {@link SymbolDetail} is constructed and stored.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, SymbolDetail> toSymbolMap(List<GroupInfo> groups) {
        Map<String, SymbolDetail> map = new LinkedHashMap<>();
        if (groups != null) {
            // The cast assumes an ArrayList and throws ClassCastException for any other List.
            // Iterating a clone means changes to the caller's list during the loop do not affect
            // this iteration.
            List<GroupInfo> copy = (List<GroupInfo>) ((ArrayList<?>) groups).clone();
            for (GroupInfo group : copy) {
                String key = "";
                if (!DjHelper.isNullOrEmpty(group.getId())) {
                    key = group.getId();
                }
                if (!DjHelper.isNullOrEmpty(key)) {
                    SymbolDetail entry = new SymbolDetail();
                    entry.dispID = SymbolId.normalizeBaseId(key);
                    entry.dispName = group.getName();
                    entry.symbolID = key;
                    entry.gType = group.getOptionKey();
                    // A repeated symbolID replaces the earlier entry's value. Because this is a
                    // LinkedHashMap, the key keeps the position of its first insertion.
                    map.put(key, entry);
                }
            }
        }
        return map;
    }

    /**
     * Builds a {@code LinkedHashMap<String, SymbolDetail>} from a list of
     * {@link OverseaItem} instances.
     *
     * <p>Each entry is populated with:</p>
     * <ul>
     *   <li>{@code dispID}      — parent code derived from xqId and tradeId</li>
     *   <li>{@code dispName}    — display name resolved from name/nameC</li>
     *   <li>{@code symbolID}    — xqId</li>
     *   <li>{@code tradeID}     — tradeId</li>
     *   <li>{@code lotsize}     — lotSize</li>
     *   <li>{@code currencyCode}— currencyCode</li>
     *   <li>{@code preClose}    — preClose</li>
     * </ul>
     *
     * <p>Null entries and entries without a tradeId are skipped. The key is xqId,
     * or tradeId when xqId is empty.</p>
     */
    public static Map<String, SymbolDetail> toSymbolMapFromTrades(List<OverseaItem> items) {
        Map<String, SymbolDetail> map = new LinkedHashMap<>();
        if (items != null) {
            @SuppressWarnings("unchecked")
            List<OverseaItem> copy = (List<OverseaItem>) ((ArrayList<?>) items).clone();
            for (OverseaItem item : copy) {
                if (item == null) {
                    continue;
                }
                if (DjHelper.isNullOrEmpty(item.tradeId)) {
                    continue;
                }
                // The map key falls back to tradeId when xqId is empty, but entry.symbolID is
                // always set from xqId, so it can be empty while the key is not.
                String key = item.xqId;
                if (DjHelper.isNullOrEmpty(key)) {
                    key = item.tradeId;
                }
                if (DjHelper.isNullOrEmpty(key)) {
                    continue;
                }
                SymbolDetail entry = new SymbolDetail();
                // dispID: parent code
                entry.dispID = TradeUtil.getParentCode(item.xqId, item.tradeId);
                // dispName: resolved display name
                entry.dispName = TradeUtil.resolveDisplayName(
                        item.name, item.nameC,
                        TradeUtil.getParentCode(item.xqId, item.tradeId),
                        MarketType.fromValue(item.st), item.sst,
                        Exchange.fromValue(item.exchId));
                entry.tradeID = item.tradeId;
                entry.symbolID = item.xqId;
                entry.lotsize = item.lotSize;
                entry.currencyCode = item.currencyCode;
                entry.preClose = item.preClose;
                map.put(key, entry);
            }
        }
        return map;
    }

    public static boolean isQuoteReady(StockDetail quote) {
        // This returns true only when the quote reports both suspended and halted.
        return quote != null && quote.isValid() && quote.hasMarketType();
    }

    public static Pair2<String,String> toDispPair(String sym, StockDetail quote, boolean normalized) {
        String dispId = sym;
        if (normalized) {
            dispId = SymbolId.normalizeBaseId(sym);
        }
        // The dispId computed above is kept on this early return, so normalization still applies
        // when sym or quote is missing.
        if (DjHelper.isNullOrEmpty(sym) || quote == null) {
            return new Pair2<String,String>(dispId, sym);
        }
        // toDispPair falls back to the normalized dispId for the name, while toDispItem falls back
        // to the raw sym.
        String dispName = dispId;
        if (isQuoteReady(quote)) {
            dispName = quote.getName();
        }
        return new Pair2<String,String>(dispId, dispName);
    }

    /**
     * The display pair from a symbol key whose quote has arrived; null while the key is missing or
     * not ready, so the caller falls back to its stored symbol info.
     */
    public static Pair2<String,String> pairFromSymbolKey(SymbolKey key) {
        if (key == null || !key.isReady() || key.getStockDetail() == null) {
            return null;
        }
        StockDetail quote = key.getStockDetail();
        return toDispPair(stripLastDotSegment(quote.getCode()), quote, false);
    }

    public static SymbolDetail toDispItem(String sym, StockDetail quote, boolean normalized) {
        String dispId = sym;
        if (normalized) {
            dispId = SymbolId.normalizeBaseId(sym);
        }
        if (DjHelper.isNullOrEmpty(sym) || quote == null) {
            SymbolDetail item = new SymbolDetail();
            item.dispID = dispId;
            item.dispName = sym;
            return item;
        }
        String dispName = sym;
        if (isQuoteReady(quote)) {
            dispName = quote.getName();
        }
        SymbolDetail item = new SymbolDetail();
        item.dispID = dispId;
        item.dispName = dispName;
        return item;
    }

    public static SymbolDetail fromSymbol(String sym) {
        SymbolDetail item = new SymbolDetail();
        if (!DjHelper.isNullOrEmpty(sym)) {
            // The same string is passed as both arguments to getParentCode, and its result is used
            // for both the id and the name. An empty sym leaves both fields unset.
            String dispID = TradeUtil.getParentCode(sym, sym);
            item.dispID = dispID;
            item.dispName = dispID;
        }
        return item;
    }

    public static SymbolDetail fromTradeInfo(OverseaItem trade) {
        SymbolDetail item = new SymbolDetail();
        if (trade != null) {
            item.dispID = TradeUtil.getParentCode(trade.xqId, trade.tradeId);
            item.dispName = TradeUtil.resolveDisplayName(
                    trade.name, trade.nameC,
                    TradeUtil.getParentCode(trade.xqId, trade.tradeId),
                    MarketType.fromValue(trade.st), trade.sst,
                    Exchange.fromValue(trade.exchId));

            item.lotsize = trade.lotSize;
            item.preClose = trade.preClose;
            item.symbolID = trade.xqId;
            item.currencyCode = trade.currencyCode;
            item.tradeID = trade.tradeId;
        }
        return item;
    }

    public static Pair2<String,String> withConvertedDispId(Pair2<String,String> input) {
        if (input == null) {
            return null;
        }
        String dispId = SymbolId.normalizeBaseId(input.first);
        Pair2<String,String> result = new Pair2<String,String>(dispId, input.second);

        return result;
    }

    public static String replaceCommaInName(String name) {
        // names that are not three comma-separated parts get their commas replaced
        if (!DjHelper.isNullOrEmpty(name) && name.split("\\,").length != 3 && name.indexOf(',') != 0) {
            name = name.replace(',', '-');
        }
        return name;
    }

    /**
     * Map {@link ProductType} to the per-product trading category.
     */
    public static DataCategory toTradePageKind(ProductType productType) {
        // A null productType throws NullPointerException in this switch.
        return switch (productType) {
            case Stock    -> DataCategory.SymbolTradeStock;
            case EmgStock -> DataCategory.SymbolTradeEmg;
            case Option, OptionM -> DataCategory.SelectSymbolOption;
            case Future, FutureM -> DataCategory.SelectSymbolFuture;
            default       -> DataCategory.SymbolSearch;
        };
    }

    /**
     * Same as {@link #toTradePageKind} but maps both Stock and EmgStock to the
     * combined stock/emerging-stock category.
     */
    public static DataCategory toEmgTradePageKind(ProductType productType) {
        // A null productType throws NullPointerException here as well.
        return switch (productType) {
            case Stock    -> DataCategory.SymbolTradeStockEmg;
            case EmgStock -> DataCategory.SymbolTradeStockEmg;
            case Option, OptionM -> DataCategory.SelectSymbolOption;
            case Future, FutureM -> DataCategory.SelectSymbolFuture;
            default       -> DataCategory.SymbolSearch;
        };
    }

    /**
     * Map a market ID to the per-exchange trading category.
     */
    public static DataCategory toMarketTradeKind(int marketId) {
        // Any id other than HK, US, SH, SZ or JP, including unknown ids, maps to the oversea
        // category.
        Exchange hk = Exchange.HK;
        if (marketId == hk.getID()) return DataCategory.SymbolTradeHK;
        Exchange us = Exchange.US;
        if (marketId == us.getID()) return DataCategory.SymbolTradeUS;
        Exchange sh = Exchange.SH;
        if (marketId == sh.getID()) return DataCategory.SymbolTradeSH;
        Exchange sz = Exchange.SZ;
        if (marketId == sz.getID()) return DataCategory.SymbolTradeSZ;
        Exchange jp = Exchange.JP;
        if (marketId == jp.getID()) return DataCategory.SymbolTradeJP;
        return DataCategory.SymbolTradeOversea;
    }

    /**
     * Like {@link #toMarketTradeKind} but maps A股 (SH/SZ) to the unified CN category.
     */
    public static DataCategory toCnMarketTradeKind(int marketId) {
        Exchange hk = Exchange.HK;
        if (marketId == hk.getID()) return DataCategory.SymbolTradeHK;
        Exchange us = Exchange.US;
        if (marketId == us.getID()) return DataCategory.SymbolTradeUS;
        Exchange sh = Exchange.SH;
        if (marketId == sh.getID()) return DataCategory.SymbolTradeCN;
        Exchange sz = Exchange.SZ;
        if (marketId == sz.getID()) return DataCategory.SymbolTradeCN;
        Exchange jp = Exchange.JP;
        if (marketId == jp.getID()) return DataCategory.SymbolTradeJP;
        return DataCategory.SymbolTradeOversea;
    }

    /**
     * Resolve a trading category from a list of {@link Exchange} values.
     *
     * <p>A single non-null exchange is mapped via {@link #toMarketTradeKind}; exactly
     * the two exchanges SH + SZ give the combined SH+SZ category. Otherwise null.</p>
     */
    public static DataCategory toTradeKindForMarkets(List<Exchange> markets) {
        if (markets == null || markets.size() == 0) {
            return null;
        }
        if (markets.size() == 1) {
            Exchange firstMarket = markets.get(0);
            // A single null element gives null instead of going through the id lookup.
            return firstMarket == null ? null : toMarketTradeKind(firstMarket.getID());
        }
        // Two entries that are both SH, or both SZ, do not match here, because both SH and SZ must
        // be present.
        if (markets.size() == 2
                && markets.contains(Exchange.SH)
                && markets.contains(Exchange.SZ)) {
            return DataCategory.SymbolTradeSHSZ;
        }
        return null;
    }

    // ---- Tree stage ----

    /**
     * Build a new node from {@code node}, linked to {@code parent}, and copy
     * {@code node}'s child subtrees recursively with the new node as their parent.
     */
    public static SymbolNode copyNodeTree(SymbolNode parent, SymbolTree node) {
        SymbolNode newNode = new TreeNode();
        // The parent is passed to setParentNode on the new node, and the new node is the one returned;
        // a null node still yields a node with only this link set.
        newNode.setParentNode(parent);

        if (node != null) {
            newNode.setName(node.getTitle());
            newNode.setSymbol(node.getCode());
            newNode.setGroupInfo(node.getGroupInfo());
            newNode.setCode(node.getGroupSearch());
            newNode.setRemark(node.getGID());
            newNode.setFilterText(node.getExchange());
            List<SymbolNode> children = new ArrayList<>();

            // getLevel() is used as the child count, and each child subtree is copied recursively
            // with newNode as its parent.
            for (int i = 0; i < node.getChildCount(); i++) {
                children.add(copyNodeTree(newNode, node.getChildAt(i)));
            }
            newNode.setChildren(children);
        }
        return newNode;
    }

    public static SymbolInfo toSymbolInfo(String symbol, StockDetail quote) {
        Pair2<String, String> dispPair = toDispPair(symbol, quote, true);
        // Both branches make the same call, so the result does not depend on isQuoteReady.
        if (isQuoteReady(quote)) {
            return SymbolInfo.fromPairAndQuote(dispPair, quote);
        } else {
            return SymbolInfo.fromPairAndQuote(dispPair, quote);
        }
    }

    public static SymbolInfo toSymbolInfo(SymbolDetail symData) {
        if (symData == null) {
            return null;
        }
        return SymbolInfo.fromSymbolData(symData);
    }

    /**
     * A query for the symbol of symData: its ids and name, with the trade id, currency, lot size
     * and previous close the item carries; the exchange is parsed from the symbol ID.
     */
    public static com.garnebex.djcore.util.symbol.SymbolQuery toSymbolQuery(SymbolDetail symData) {
        com.garnebex.djcore.util.symbol.SymbolQuery query = new com.garnebex.djcore.util.symbol.SymbolQuery();
        query.symbolBaseInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(
                symData.symbolID, symData.dispID, symData.dispName, 0, 0, 0, 0);
        query.tradeID = symData.tradeID;
        query.currencyCode = symData.currencyCode;
        query.lotSize = symData.lotsize;
        query.preClose = symData.preClose;
        return query;
    }

    public static Pair2<String, String> stripDotSegmentOfFirst(Pair2<String, String> pair) {
        if (pair == null) {
            return null;
        }
        String first = pair.first;
        String stripped = stripLastDotSegment(first);
        if (stripped == null) {
            stripped = first;
        }
        return new Pair2<String, String>(stripped, pair.second);
    }

    public static String stripLastDotSegment(String text) {
        if (DjHelper.isNullOrEmpty(text)) {
            return text;
        }
        int lastDot = text.lastIndexOf('.');
        // For example, "2330.TW" becomes "2330"; text with no dot comes back unchanged, so the
        // null check in stripDotSegmentOfFirst never triggers.
        String result = lastDot != -1 ? text.substring(0, lastDot) : null;
        return result != null ? result : text;
    }

    // ---- search stage ----

    /**
     * Recursively search {@code roots} for a node whose symbol or alias matches
     * {@code key}.
     *
     * <p>A node whose symbol equals {@code key} (case-sensitive) is returned at once.
     * Otherwise, for a node with children, the children are searched first; when
     * nothing matches there, the node itself is returned if one of its filter names
     * equals {@code key} ignoring case.</p>
     *
     * @param roots  the node list to search
     * @param key    the symbol or alias to find
     * @return the matching node, or {@code null} if not found
     */
    public static SymbolNode findNodeByName(List<SymbolNode> roots, String key) {
        if (roots == null) {
            return null;
        }
        for (SymbolNode node : roots) {
            // Match rule 1: exact symbol string
            if (node.getSymbol().equals(key)) {
                return node;
            }
            if (node.getChildren() != null) {
                // The search is depth-first, so a match inside a child subtree is returned before
                // the node's own alias is checked.
                SymbolNode found = findNodeByName(node.getChildren(), key);
                if (found == null) {
                    // Match rule 2: case-insensitive alias
                    if (containsAliasIgnoreCase(node, key)) {
                        return node;
                    }
                } else {
                    // On a match the subtree is searched a second time, which gives the same
                    // result as found.
                    return findNodeByName(node.getChildren(), key);
                }
            }
        }
        return null;
    }

    public static String resolveName(com.garnebex.djcore.data.model.SymbolInfo symbolData, String fallbackName) {
        String name = "";
        if (symbolData != null && symbolData.getDetail() != null) {
            name = symbolData.getDetail().getOrgId();
        }
        // A non-empty contract id takes priority over fallbackName, and the result is never null;
        // with neither present it is "".
        if (!TextUtils.isEmpty(name)) {
            fallbackName = name;
        }
        if (!TextUtils.isEmpty(fallbackName)) {
            name = fallbackName;
        } else {
            name = "";
        }
        return name;
    }

    // ---- Helpers ------------------------------------------------------------------

    /**
     * Case-insensitive check: does {@code node}'s Filter name list contain {@code key}?
     */
    private static boolean containsAliasIgnoreCase(SymbolNode node, String key) {
        if (!DjHelper.isNullOrEmpty(key)) {
            // Assumes getGroupInfo() is not null for every node reached by the search.
            List<String> names = node.getGroupInfo().getNames();
            if (names != null) {
                for (String name : names) {
                    if (key.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
