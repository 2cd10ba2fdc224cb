/*
 * Contract for views that take a Condition to show via bind.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subview;

import com.garnebex.djcore.data.warrant.model.Condition;

public interface ConditionBindable {

    public void bind(Condition condition);

}
