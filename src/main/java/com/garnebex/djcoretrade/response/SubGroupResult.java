/*
 * Lists SubGroup entries, each an ID and name pair, in an initially empty list next to an error
 * slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class SubGroupResult {
    public static class SubGroup {
        public String groupID;
        public String groupName;
    }
    public List<SubGroup> mSubGroupList = new ArrayList<>();
    public NamedItem error;
}
