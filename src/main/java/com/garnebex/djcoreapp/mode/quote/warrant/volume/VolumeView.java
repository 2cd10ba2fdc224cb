/*
 * Lets callers hand the volume picker the condition it edits.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.volume;

import com.garnebex.djcore.data.warrant.model.Condition;

public interface VolumeView {
    void setEditCondition(Condition condition);
}
