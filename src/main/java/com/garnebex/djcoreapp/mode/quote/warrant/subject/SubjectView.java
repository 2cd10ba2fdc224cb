/*
 * Lets the presenter push search results to the subject picker, and lets callers set the condition
 * it edits.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subject;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;

public interface SubjectView {

    void setSubjectSearchGroup(SymbolNode result);

    void setEditCondition(Condition mEditCondition);
}
