/*
 * Holds one portfolio group's SymbolTree as an editable list of id/name pairs. It adds a map from
 * each pair's id (or its name when the id is empty) to its list position, and a cache of symbol
 * keys from SymbolDataManager. loadSymbolGroup runs first: it copies the tree's usable pairs and
 * resets both maps. After that, addSymbol, removeSymbol and moveSymbol edit the list, keep the
 * index map in step and set the dirty flag, and syncSymbolGroup writes the list back into the
 * tree. Symbol keys are created on demand by setActiveRange, addSymbol and getSymbolData,
 * refreshed by updateSymbol, and handed back to the service by releaseAllKeys.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioItemEntry extends ActiveRange
{
    // 自選股清單內容
    private SymbolTree mSymbolGroup;

    // 儲存選股清單內容（配對的string list） for 快速存取, 提供內部使用
    private List<Pair2<String, String>> mSymbolIDList = new ArrayList<>();
    // 儲存股票代號和索引對應 for 快速存取, 提供內部使用
    private Map<String, Integer> mSymbolIDIndexMap = new HashMap<>();
    // 儲存股票代號和Key對應 for 快速存取, 提供內部使用
    private Map<String, SymbolKey> mSymbolKeyMap = new HashMap<>();

    /**
     * Edits set this flag and loadSymbolGroup clears it. syncSymbolGroup reads it to decide
     * whether to mark the tree modified.
     */
    private boolean mIsDirty;

    // 自選股服務
    private SymbolDataManager mSymbolSvc = null;

    public PortfolioItemEntry()
    {
        mSymbolSvc = SymbolDataManager.getInstance();
    }

    public void loadSymbolGroup(SymbolTree pGroup)
    {
        mIsDirty = false;

        // 自選股清單內容
        mSymbolGroup = pGroup;

        // 提取自選股清單易讀內容
        mSymbolIDList.clear();

        // When the tree has no pairs, the list stays empty.
        if (null != mSymbolGroup.getPairs())
        {
            // 提取股票代號和中文名共存的值
            for (Pair2 p : mSymbolGroup.getPairs())
            {
                // id和name一定要至少有其中一個有資訊，否則略過
                if (null != p && !(DjHelper.isNullOrEmpty((String) p.first) && DjHelper.isNullOrEmpty((String) p.second)))
                {
                    mSymbolIDList.add(p);
                }
            }
        }

        // 清除股票代號和索引對應的值
        mSymbolIDIndexMap.clear();
        // 清除股票代號和物件對應的值
        mSymbolKeyMap.clear();

        // 重建股票代號和索引對應
        rebuildIndexMap();
    }

    public void setDirty(boolean dirty)
    {
        mIsDirty = dirty;
    }

    public boolean isDirty()
    {
        return mIsDirty;
    }

    /**
     * Each pair is keyed by its id, or by its name when the id is empty. For
     * [("2330",""),("","Tech")] the map is {2330=0, Tech=1}. When two pairs share a key, the later
     * index wins.
     */
    protected void rebuildIndexMap()
    {
        mSymbolIDIndexMap.clear();

        for (int i = 0; i < mSymbolIDList.size(); i++)
        {
            Pair2 p = mSymbolIDList.get(i);
            String id = (String) p.first;

            if (DjHelper.isNullOrEmpty(id))
                id = (String) p.second;

            if (!DjHelper.isNullOrEmpty(id))
                mSymbolIDIndexMap.put(id, i);
        }
    }

    public SymbolTree syncSymbolGroup()
    {
        // 內部編輯過的內容同步至選股清單內文
        mSymbolGroup.setPairs(mSymbolIDList);

        // The tree is marked modified only when this entry changed something since it was loaded.
        if (mIsDirty)
        {
            // 內文有變更才需要讓group markModified
            mSymbolGroup.markModified();
        }

        return mSymbolGroup;
    }

    // 或取某股票在選股清單中的索引
    public int indexOfSymbol(String pSymbol)
    {
        // Header names are keys too, so a header title can also be found here. -1 means the key is
        // absent.
        Integer idx = mSymbolIDIndexMap.get(pSymbol);

        if (null == idx)
            return -1;
        else
            return idx;
    }

    // 加入股票
    public void addSymbol(String pSymbol)
    {
        // 為防止例外狀況
        if (DjHelper.isNullOrEmpty(pSymbol))
            return;

        // The new pair has an empty name, and the duplicate check looks for this same (id, "")
        // pair in the list.
        Pair2 p = new Pair2(pSymbol, "");

        if (!mSymbolIDList.contains(p))
        {
            mIsDirty = true;
            mSymbolIDList.add(p);
            // The pair is appended, so its index is the last position and the map can be updated
            // without a full rebuild.
            mSymbolIDIndexMap.put(pSymbol, mSymbolIDList.size() - 1);

            // 順便加到資料中心
            loadSymbolKey(pSymbol);
        }
    }

    // 移除股票
    public void removeSymbol(int pItemIdx)
    {
        // Every later position shifts down by one, so the map is rebuilt. The tree is marked
        // modified straight away instead of waiting for syncSymbolGroup.
        mIsDirty = true;

        mSymbolIDList.remove(pItemIdx);
        rebuildIndexMap();

        // 股票內容變更需清除group的達成資料(unselect)
        mSymbolGroup.markModified();
    }

    public void moveSymbol(int pFromIdx, int pToIdx)
    {
        // pToIdx is applied after the item is taken out of the list.
        if (pFromIdx == pToIdx)
            return;

        mIsDirty = true;

        // This moves one item and shifts the rest, e.g. from 0 to 2 on [A,B,C] gives [B,C,A].
        mSymbolIDList.add(pToIdx, mSymbolIDList.remove(pFromIdx));
        rebuildIndexMap();

        // 股票內容變更需清除group的達成資料(unselect)
        mSymbolGroup.markModified();
    }

    // 加入到資料中心
    @Override
    public void setActiveRange(int pStart, int pEnd)
    {
        // pEnd is exclusive and the loop stops at the end of the list. With 8 pairs, a range of 5
        // to 15 loads keys for 5, 6 and 7 only. Header pairs with no id are skipped.
        mActiveStart = pStart;
        mActiveEnd = pEnd;

        for (int k = mActiveStart; k < mActiveEnd; k++)
        {
            if (k >= mSymbolIDList.size())
                break;

            Pair2 p = mSymbolIDList.get(k);
            String id = (String) p.first;

            if (!DjHelper.isNullOrEmpty(id))
                loadSymbolKey(id);
        }
    }

    // 每一商品的獲取權杖 for 商品資料更新用
    protected SymbolKey loadSymbolKey(String pSymbolId)
    {
        // A null key from the service is not cached, so the next call for the same id asks the
        // service again.
        SymbolKey key = mSymbolKeyMap.get(pSymbolId);

        // 為防止例外狀況
        if (null == key)
        {
            key = mSymbolSvc.createSymbolKey(pSymbolId);

            // 在此先做快取
            if (null != key)
                mSymbolKeyMap.put(pSymbolId, key);
        }

        return key;
    }

    // 釋放所有註冊到資料服務的商品權杖
    public void releaseAllKeys()
    {
        // Each cached key is handed back to the service, and the cache is then emptied, so later
        // lookups create fresh keys.
        for (String k : mSymbolKeyMap.keySet())
        {
            SymbolKey v = mSymbolKeyMap.get(k);
            // 從資料中心移除
            mSymbolSvc.releaseSymbolKey(v);
        }

        mSymbolKeyMap.clear();
    }

    public void updateSymbol(String pSymbolId)
    {
        // Only keys that are already loaded are refreshed; unknown ids are ignored.
        SymbolKey key = mSymbolKeyMap.get(pSymbolId);

        if (null != key)
        {
            key.refresh();
        }

    }

    public Pair2<String, String> getSymbolEntry(int pItemIdx)
    {
        // Returns null at or past the end of the list. The adapter treats that null as an item row
        // and skips binding.
        if (pItemIdx < mSymbolIDList.size())
            return mSymbolIDList.get(pItemIdx);
        else
            return null;
    }

    public StockDetail getSymbolData(String pSymbolId)
    {
        StockDetail data = null;

        SymbolKey key = mSymbolKeyMap.get(pSymbolId);

        if (null == key)
        {
            key = loadSymbolKey(pSymbolId);
        }

        // The result stays null when no key could be created for the id.
        if (null != key)
            data = key.getStockDetail();

        return data;
    }

    public List<String> getSymbolIds()
    {
        List<String> symbolIdList = new ArrayList<>();

        if (mSymbolIDList != null)
        {
            for (Pair2 p : mSymbolIDList)
            {
                // Header pairs, whose id is empty, are left out, so the result can be shorter than
                // getSymbolCount.
                if (!DjHelper.isNullOrEmpty((String) p.first))
                {
                    symbolIdList.add((String) p.first);
                }
            }
        }

        return symbolIdList;
    }

    public int getSymbolCount()
    {
        return mSymbolIDList.size();
    }
}
