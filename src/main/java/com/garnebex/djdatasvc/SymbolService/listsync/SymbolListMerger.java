/*
 * Reconciles previously loaded symbol-list data (source) with newly fetched data (target), pairing
 * lists by position and portfolios by ID. hasVersionDiff reports whether any list version differs.
 * mergeValues lets each differing source list adopt the target's portfolios while keeping cached
 * values whose version is unchanged. collectChangedPortfolios updates portfolios in lists with a
 * matching version and returns those touched, and syncPortfolioOrder applies deletions, additions
 * and order from the first target list. The update methods write into the source objects and index
 * the target with the source's positions, so the target needs at least as many lists.
 */
package com.garnebex.djdatasvc.SymbolService.listsync;

import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolListMerger {
    private final static Logger logger = LoggerFactory.getLogger(SymbolListMerger.class);

    protected DJSymbolListData mSource = null; //old data
    protected DJSymbolListData mTarget = null; //new model

    public SymbolListMerger(DJSymbolListData source, DJSymbolListData target) {
        mSource = source;
        mTarget = target;
    }

    /**
     * A null side or a missing list collection yields false, not a difference. Lists are compared
     * by position, and a null Ver on either side counts as a change: sources with versions 1, 2
     * against targets 1, 3 return true at the second list.
     */
    public boolean hasVersionDiff() {
        if (mSource == null || mTarget == null) {
            logger.error("isSymbolListVerDifferent error source={} target={}", mSource, mTarget);
            return false;
        }
        if (mSource.symbolLists == null || mTarget.symbolLists == null) {
            logger.error("isSymbolListVerDifferent error source.symbolLists={} target.symbolLists={}", mSource.symbolLists, mTarget.symbolLists);
            return false;
        }
        if (mSource.symbolLists.size() != mTarget.symbolLists.size())
            return true;

        for (int i = 0; i < mSource.symbolLists.size(); i++) {
            DJSymbolList list = mSource.symbolLists.get(i);
            DJSymbolList target = mTarget.symbolLists.get(i);
            if (list.Ver == null || target.Ver == null)
                return true;
            if (!list.Ver.equals(target.Ver))
                return true;
        }
        return false;
    }

    /**
     * Guards the update methods, which do nothing unless both sides hold at least one list.
     */
    private boolean hasSymbolLists() {
        if (mSource == null || mTarget == null)
            return false;
        if (mSource.symbolLists == null || mTarget.symbolLists == null)
            return false;
        if (mSource.symbolLists.size() == 0 || mTarget.symbolLists.size() == 0)
            return false;
        return true;
    }

    public void mergeValues() { //carry cached values into the new lists, then adopt them
        if (!hasSymbolLists()) {
            return;
        }
        for (int i = 0; i < mSource.symbolLists.size(); i++) {
            DJSymbolList oldlist = mSource.symbolLists.get(i);
            DJSymbolList newlist = mTarget.symbolLists.get(i);

            if (oldlist.equals(newlist)) {
                continue;
            }

            // Despite its name, this map indexes the target list's portfolios by ID, and cached
            // values flow from the old portfolios into these new objects.
            HashMap<String, DJPortfolioList> oldportfolios = newlist.getPortfolioListMap();

            for (DJPortfolioList l : oldlist.portfolioLists) {
                DJPortfolioList oldf = oldportfolios.get(l.ID);
                if (oldf == null)
                    continue;

                // A cached value is carried over only when the matched portfolio has the same ID
                // and version and the value is non-empty; otherwise the new portfolio keeps the
                // value it came with.
                if (!l.equals_ID(oldf)) {
                    continue;
                }

                if (!l.equals_Version(oldf)) {
                    continue;
                }

                if (l.Value == null)
                    continue;
                if (l.Value.isEmpty())
                    continue;
                oldf.Value = l.Value;
            }

            // The old list object itself is kept, so anything holding a reference to it sees the
            // new attributes and portfolios.
            oldlist.copyAttributeFrom(newlist);
            oldlist.portfolioLists = newlist.portfolioLists;
        }
    }

    public LinkedList<DJPortfolioList> collectChangedPortfolios() {

        LinkedList<DJPortfolioList> changedTrees = new LinkedList<>();
        if (!hasSymbolLists()) {
            return changedTrees;
        }

        for (int i = 0; i < mSource.symbolLists.size(); i++) {
            DJSymbolList oldlist = mSource.symbolLists.get(i);
            DJSymbolList newlist = mTarget.symbolLists.get(i);

            // Only lists whose version is unchanged are walked here; a changed or null old version
            // skips the list.
            if (oldlist.Ver == null)
                continue;
            if (!oldlist.Ver.equals(newlist.Ver))
                continue;

            HashMap<String, DJPortfolioList> oldportfolios = oldlist.getPortfolioListMap();

            for (DJPortfolioList l : newlist.portfolioLists) {

                // Portfolios flagged unchanged, without data, or with no matching old ID are
                // neither updated nor reported.
                if (l.isNoChanged())
                    continue;
                if (l.isNoData())
                    continue;

                DJPortfolioList oldf = oldportfolios.get(l.ID);
                if (oldf == null)
                    continue;

                if (!oldf.equals_Version(l))   //portfolio version changed: take new attributes, drop the cached value
                {
                    oldf.copyAttributeFrom(l);

                    oldf.Value = null;
                    changedTrees.add(oldf);
                } else {
                    // With the same version, the old object takes the new value only if one is
                    // present and differs; a null new value leaves the cached value untouched.
                    if (l.Value != null) {
                        if (oldf.Value == null || !oldf.Value.equals(l.Value)) {
                            oldf.Value = l.Value;

                            changedTrees.add(oldf);
                        }
                    }
                }
            }

            oldlist.copyAttributeFrom(newlist);
        }
        return changedTrees;
    }

    public LinkedList<DJPortfolioList> syncPortfolioOrder() {

        LinkedList<DJPortfolioList> changedTrees = new LinkedList<>();
        if (!hasSymbolLists()) {
            return changedTrees;
        }

        // only the first symbol list is synchronized
        for (int i = 0; i < 1; i++) {
            DJSymbolList oldlist = mSource.symbolLists.get(i);
            DJSymbolList newlist = mTarget.symbolLists.get(i);

            LinkedHashMap<String, DJPortfolioList> oldportfolios = oldlist.getPortfolioListMap();
            LinkedHashMap<String, DJPortfolioList> newportfolios = newlist.getPortfolioListMap();

            //drop portfolios that the new data marks as deleted
            for (DJPortfolioList newportfolio : (new ArrayList<>(newportfolios.values()))) {
                if (newportfolio.isDeleted()) {
                    oldportfolios.remove(newportfolio.ID);
                    newportfolios.remove(newportfolio.ID);
                }
            }

            // The list is rebuilt from the map so the deletions above take effect on the list
            // itself.
            oldlist.portfolioLists = new ArrayList<>(oldportfolios.values());
            oldlist.resetListSortIndex();

            // Iterates a snapshot because entries may be removed from newportfolios inside the
            // loop. Portfolios missing from the old map are duplicated and appended to its
            // insertion order, and existing ones take the new attributes in place. Every remaining
            // new portfolio is reported as changed, whether or not anything differed.
            for (DJPortfolioList newportfolio : (new ArrayList<>(newportfolios.values()))) {
                DJPortfolioList oldportfolio = oldportfolios.get(newportfolio.ID);
                if (oldportfolio == null) {
                    oldportfolio = newportfolio.duplicate();
                    oldportfolios.put(newportfolio.ID, oldportfolio);
                } else {
                    oldportfolio.copyAttributeFrom(newportfolio);
                }
                if (!newportfolio.hasSortIdx())
                    newportfolios.remove(newportfolio.ID);

                changedTrees.add(oldportfolio);
            }

            // Starts from insertion order, then is stably sorted by sort index; an index out of
            // range is clamped to the first or last slot, and portfolios sharing an index keep
            // their insertion order.
            List<DJPortfolioList> newPortfolioLists = new ArrayList<>(oldportfolios.values());

            // Out-of-range indexes are only logged here; the comparator below clamps them.
            for (DJPortfolioList newportfolio : oldportfolios.values()) {
                int index = newportfolio.getSortIdx0Based();
                logger.info("change order {} {}", newportfolio, index);
                if (index < 0) {
                    logger.error("change order index < 0 {} {}", newportfolio, index);
                }
                if (index >= newPortfolioLists.size()) {
                    logger.error("change order index >= newOrderLists.size() {} {}", newportfolio, index);
                }
            }

            // Example: three portfolios P, Q, R in insertion order with indexes 5, 0 and -1 give
            // lastIndex 2. They clamp to 2, 0 and 0, so the sorted result is Q, R, P.
            final int lastIndex = newPortfolioLists.size() - 1;
            Collections.sort(newPortfolioLists, new Comparator<DJPortfolioList>() {
                @Override
                public int compare(DJPortfolioList a, DJPortfolioList b) {
                    return Integer.compare(Math.max(0, Math.min(a.getSortIdx0Based(), lastIndex)),
                            Math.max(0, Math.min(b.getSortIdx0Based(), lastIndex)));
                }
            });

            oldlist.portfolioLists = newPortfolioLists;
            oldlist.resetListSortIndex();

            oldlist.copyAttributeFrom(newlist);
        }

        return changedTrees;
    }
}
