/*
 * Keeps the editing copy of the group list and a parallel list of (group, SelectState) pairs, plus
 * one flag for structural edits. Insert, replace, remove and state-setting calls raise the flag.
 * hasChanges also reports true when any cached group is itself marked modified, and
 * clearChangeFlags resets both the flag and those marks. Each list changes only through its own
 * methods.
 */
package com.garnebex.djcoreapp.controller.portfolio;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放selectGroupList相關的物件 <SelectGroupData, SelectGroupState> <br>
 * <ul>
 * <li> 可以利用getLocalCache取得目前清單內容 </li>
 * <li> 可以利用getGroupState取得指定清單的狀態資訊 </li>
 * <li> 可以利用hasChanges()判斷是否有清單被變更 </li>
 * </ul>
 */
public class PortfolioLocalCache
{
    // 清單使用的變數
    protected List<SymbolTree> mLocalCache = null;
    /**
     * Each pair links a group to its selection state. It is indexed separately from mLocalCache.
     */
    protected List<Pair2<SymbolTree, SelectState>> mGroupStateList = null;

    protected SymbolTree mAddPortfolioItem;
    
    /**
     * Raised by structural edits only. Changes inside a group are tracked by that group's own
     * modified mark.
     */
    private boolean isCacheChange = false;
    
    public PortfolioLocalCache()
    {
        isCacheChange = false;
        mLocalCache = new ArrayList<>();
        mGroupStateList = new ArrayList<>();
    }
    
    public void setAddPortfolioItem(SymbolTree pAddPortfolioItem)
    {
        mAddPortfolioItem = pAddPortfolioItem;
    }
    
    public boolean isCacheChanged()
    {
        return isCacheChange;
    }
    
    /**
     * True after any structural change, or when any group is still marked modified.
     */
    public boolean hasChanges()
    {
        if(isCacheChange)
        {
            return true;
        }

        for (SymbolTree g : mLocalCache)
        {
            if (g.isModified())
                return true;
        }

        return false;
    }
    
    public List<SymbolTree> getLocalCache()
    {
        return mLocalCache;
    }

    /**
     * The contents are copied into the existing list, so a list obtained earlier from
     * getLocalCache sees the new groups. A null argument leaves the cache empty, and the change
     * flag is not touched.
     */
    public void setLocalCache(List<SymbolTree> pLocalCache)
    {
        if (null != mLocalCache)
        {
            mLocalCache.clear();

            if (pLocalCache != null)
                mLocalCache.addAll(pLocalCache);
        }
    }

    public void replaceLocalCache(int pIdx, SymbolTree pGroup)
    {
        mLocalCache.set(pIdx, pGroup);
        isCacheChange = true;
    }

    public Pair2<SymbolTree, SelectState> getGroupState(int pIdx)
    {
        // The list is created in the constructor and never set to null here, so an out-of-range
        // index throws and does not return null.
        if (null != mGroupStateList)
            return mGroupStateList.get(pIdx);
        else
            return null;
    }

    public void insertLocalCache(int pIdx,SymbolTree pGroup)
    {
        mLocalCache.add(pIdx, pGroup);
        isCacheChange = true;
    }
    
    /**
     * Does the same as insertLocalCache, for a DefaultSymbolGroup.
     */
    public void insertLocalItem(int pIdx,DefaultSymbolGroup pGroup)
    {
    	mLocalCache.add(pIdx, pGroup);
        isCacheChange = true;
    }
    
    /**
     * 移除指定group list中指定的tree
     *
     * @param index 索引
     * @return 刪除的tree
     */
    public SymbolTree removeLocalCache(int index)
    {
        isCacheChange = true;
    	return mLocalCache.remove(index);
    }

    public List<Pair2<SymbolTree, SelectState>> getGroupStateList()
    {
        return mGroupStateList;
    }

    public void setGroupState(int pIdx, Pair2<SymbolTree, SelectState> pState)
    {
        isCacheChange = true;
        mGroupStateList.set(pIdx, pState);
    }

    public void insertGroupState(int pIdx, Pair2<SymbolTree, SelectState> pState)
    {
        isCacheChange = true;
        mGroupStateList.add(pIdx, pState);
    }

    public void clear()
    {
        // Resets the flag and empties both lists, but does not clear the modified marks on the
        // removed groups.
        isCacheChange = false;
        mLocalCache.clear();
        mGroupStateList.clear();
    }

    public void setCacheChanged(boolean isCacheChange)
    {
         this.isCacheChange = isCacheChange;
    }

    /**
     * Clears every group's modified flag, which edits set, so after this hasChanges returns false
     * until the next change.
     */
    public void clearChangeFlags()
    {
        isCacheChange = false;

        for (SymbolTree tree : mLocalCache)
        {
            tree.clearModified();
        }
    }
}
