/*
 * Contract for loading a condition's subject group and filtering it by text.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subject;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.warrant.model.Condition;

public interface SubjectPresenter {

    SymbolNode loadSubjectGroup(Condition condition);

    void filterSubjects(SymbolNode subjectGroup, String filterText);

}
