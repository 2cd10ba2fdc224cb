/*
 * Decides when a symbol-group root id reported through onGroupChanged is ready, and reports it to
 * the listener through notifyGroupReady. The caller supplies the data manager, the group type, the
 * last shown root id and the listener. The group type selects which symbol tree hasGroup searches
 * and which category id isMyGroup accepts. State carries over between calls: ids that matched
 * neither rule pile up in mUpdateGruopList, and mUpdateGruopToDefault defers a Portfolio
 * notification to a later call. After clear(), onGroupChanged returns at once.
 */
package com.garnebex.djmodequote;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcoretrade.group.GroupType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupIdFinder
{
    private static final Logger logger = LoggerFactory.getLogger(GroupIdFinder.class);
    protected DataManager mSymbolSvc;
    protected GroupType mQuoteType;
    protected String mLastGroupRootID;
    /**
     * Collects ids that were neither the last root nor this type's category id. It is only ever
     * checked for "PORTFOLIO".
     */
    protected List<String> mUpdateGruopList = new ArrayList<>();
    /**
     * Set when the Portfolio category update arrives before any "PORTFOLIO" update. While it is
     * set, onGroupChanged only runs the default branch, and the flag is cleared by the
     * notification that branch makes.
     */
    protected boolean mUpdateGruopToDefault = false;

    protected GroupIdFinderListener mGroupIDFinderListener;

    public void setSymbolSvc(DataManager mSymbolSvc)
    {
        this.mSymbolSvc = mSymbolSvc;
    }

    public void setQuoteType(GroupType mQuoteType)
    {
        this.mQuoteType = mQuoteType;
    }

    public void setLastGroupRootID(String mLastGroupRootID)
    {
        this.mLastGroupRootID = mLastGroupRootID;
    }

    public void setGroupIDFinderListener(GroupIdFinderListener groupIDFinderListener)
    {
        this.mGroupIDFinderListener = groupIDFinderListener;
    }

    /**
     * When true, any id found in the tree is reported whatever mLastGroupRootID is. Nothing in
     * this class resets it to false.
     */
    protected boolean mIsUpdateGroup;

    public void enableUpdateGroup()
    {
        mIsUpdateGroup = true;
    }

    public boolean isUpdateGroup()
    {
        return mIsUpdateGroup;
    }

    public void onGroupChanged(String id) {
        // mSymbolSvc is null before setSymbolSvc or after clear(), and then the update is ignored.
        if (mSymbolSvc == null)
            return;

        logger.info("groupUpdated, LastGroupRootID {}", mLastGroupRootID);
        DataCategory category = resolveGroupType(mQuoteType);
        SymbolTree categoryGroup =mSymbolSvc.getSymbolTree(category);
        if(categoryGroup != null){
            for(SymbolTree SymbolTree : categoryGroup.getChildren()){
                for(SymbolTree childTree : SymbolTree.getChildren()){

                }
            }
        }

        logger.info("mUpdateGruopToDefault {}", mUpdateGruopToDefault);
        // Deferred mode. For Portfolio, only an id of "PORTFOLIO" that exists in the tree notifies
        // and ends the deferral, and any other id leaves the flag set. Other types notify for any
        // id present in the tree.
        if(mUpdateGruopToDefault){
            if(hasGroup(id)){
                if(mQuoteType == GroupType.Portfolio){
                    if(id.equals("PORTFOLIO")){
                        notifyGroupReady(id);
                        mUpdateGruopToDefault = false;
                    }
                }else{
                    notifyGroupReady(id);
                    mUpdateGruopToDefault = false;
                }
            }
        }else{
            logger.info("mIsUpdateGroup {}", mIsUpdateGroup);
            if (mIsUpdateGroup)
            {
                if (hasGroup(id)) {
                    notifyGroupReady(id);
                }
            }else{
                logger.info("groupID {}", id);
                // The group currently shown was updated. TREASURYSTOCK (in any letter case) is
                // reported only once the user is logged in and the data manager is ready. Other
                // ids are reported at once. id must not be null here.
                if (id.equals(mLastGroupRootID)) {
                    if (id.equalsIgnoreCase("TREASURYSTOCK"))
                    {
                        if(AccountService.getInstance().isLoggedIn() && mSymbolSvc.isReady())
                        {
                            notifyGroupReady(id);
                        }
                    } else {
                        notifyGroupReady(id);
                    }

                }else{
                    // The whole category reloaded, for example "GROUPCATEGORY_SIDEBAR" for symbol
                    // groups.
                    if (isMyGroup(id)) {
                        logger.info("isMyGroup");
                        // The last root is missing from the reloaded tree. For Portfolio, the
                        // notification waits until a "PORTFOLIO" update has been seen. If none has
                        // arrived yet, deferred mode is entered.
                        if(!hasGroup(mLastGroupRootID)){
                            if(mQuoteType == GroupType.Portfolio){
                                if(mUpdateGruopList.contains("PORTFOLIO")){
                                    logger.info("mUpdateGruopList contains portfolio");
                                    notifyGroupReady(id);
                                }else{
                                    logger.info("mUpdateGruopList not contains portfolio, set mUpdateGruopToDefault");
                                    mUpdateGruopToDefault = true;
                                }
                            }else{
                                notifyGroupReady(id);
                            }
                        }else{
                            // The last root still exists. Symbol group types re-report the
                            // category id, unless the last root is FREQACT.
                            if (GroupType.isSymbolGroup(mQuoteType) && !mLastGroupRootID.equals("FREQACT")) {
                                notifyGroupReady(id);
                            }
                        }
                    }else{
                        // Any other id is only recorded for the Portfolio check above.
                        mUpdateGruopList.add(id);
                    }
                }
            }
        }

    }

    public void notifyGroupReady(String rootID)
    {
        if (mGroupIDFinderListener != null)
            mGroupIDFinderListener.onGroupReady(rootID);
    }

    /**
     * Portfolio and the two symbol group types map to sidebar categories. Every other type yields
     * null.
     */
    private DataCategory resolveGroupType(GroupType type) {
        switch (type) {
            case Portfolio:
                return DataCategory.SidebarPortfolio;
            case PopupSymbolGroup:
            case SymbolGroup:
                return DataCategory.Sidebar;
            default:
                return null;
        }
    }

    /**
     * The tree is fetched, searched with findChild and then handed back through releaseGroup, even
     * when it was null.
     */
    private boolean hasGroup(String id) {
        DataCategory category = resolveGroupType(mQuoteType);
        SymbolTree dataGroup = mSymbolSvc.getSymbolTree(category);
        boolean result = false;
        if (dataGroup != null) {
            result = dataGroup.findChild(id)!=null;
        }
        mSymbolSvc.releaseGroup(dataGroup);
        return result;
    }

    /**
     * A type other than Portfolio or a symbol group type never matches.
     */
    private boolean isMyGroup(String id) {
        if (mQuoteType == GroupType.Portfolio) {
            return id.equals("GROUPCATEGORY_SIDEBARPORTFOLIO");
        }

        return (GroupType.isSymbolGroup(mQuoteType) && id.equals("GROUPCATEGORY_SIDEBAR"));
    }

    public interface GroupIdFinderListener
    {
        public void onGroupReady(String rootId);
    }

    /**
     * Until the setters are called again, onGroupChanged returns at once and notifyGroupReady does
     * nothing.
     */
    public void clear() {

        mSymbolSvc = null;
        mGroupIDFinderListener = null;
    }
}
