/*
 * Base entry type for PushEntryMap, holding only its data key.
 */
package com.garnebex.djcore.data.pushmsg.model;

public class PushEntry {
    public String mDataKey;
}
