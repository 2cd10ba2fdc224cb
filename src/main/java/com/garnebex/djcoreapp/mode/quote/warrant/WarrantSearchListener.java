/*
 * Callback through which an editor popup returns its edited condition and asks to be closed.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import com.garnebex.djcore.data.warrant.model.Condition;

public interface WarrantSearchListener {
    /**
     * 將編輯好的條件 複製回model
     */
    void copyCondition(Condition editWarrantSearchCondition);

    /**
     * 關閉目前的popup
     */
    void onDismiss();
}
