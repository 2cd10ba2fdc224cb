/*
 * Presenter calls for reacting to a field picked by tag and for turning one Field into another.
 */
package com.garnebex.djmodestockstrategy.mvp.contract;

import com.garnebex.djcore.field.Field;

/**
 * 欄位選取的 Presenter 介面
 */

public class FieldContract {

    public interface FieldPresenter {
        void onFieldSelected(String tag);

        Field transformField(Field field);
    }
}
