/*
 * Declares how warrant condition lists are fetched, selected, refreshed and searched, with nested
 * callbacks for completion and progress; getConditionList defaults to getRootList.
 */
package com.garnebex.djcore.data.warrant;

import java.util.List;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;

public interface ConditionManager {

    interface Callback {
        void onDone();
    }

    interface ProgressListener {

        void onProgress(int current, int total);
    }

    ConditionList findCondition(String param1);

    List<Condition> getConditions();

    ConditionList getCurrentList();

    ConditionList getRootList();

    /** The master condition list (the root list) whose items fill the conditions of a search. */
    default ConditionList getConditionList() { return getRootList(); }

    void refresh();

    /**
     * Returns nothing; the outcome arrives through the ResultHandler's onResult with a success
     * flag.
     */
    void search(String param1, ConditionList param2, ResultHandler param3);

    void setListener(ProgressListener param1);

    void setSelected(String param1);
}
