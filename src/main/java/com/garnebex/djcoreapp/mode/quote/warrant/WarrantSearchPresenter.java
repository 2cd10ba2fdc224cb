/*
 * Contract for the search view's presenter: it is bound to a page listener and condition data,
 * loads the condition list, handles confirm and cancel, supplies recent-use history, and shows or
 * ends a full-screen editor view.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.view.View;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;

import java.util.List;

public interface WarrantSearchPresenter {
    void setWarrantSearchOptionListener(WarrantDataListener mWarrantSearchOptionListener);

    void bind(ModePageListener modePageListener, List<?> conditionData);

    void loadConditionList();

    void onCancel();

    void onSearchConfirmed(ConditionList editWarrantSearchCondition);

    WarrantSearchHistory getRecentUse();

    /**
     * 開啟全螢幕子view
     */
    void startFullScreen(View view);

    /**
     * 關閉全螢幕子view
     */
    void endFullScreen();
}
