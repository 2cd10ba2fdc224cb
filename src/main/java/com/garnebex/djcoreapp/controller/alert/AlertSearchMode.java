/*
 * Shows the alert list filtered by a keyword, under a title bar that displays that keyword.
 * setKeyword has to be called before the view is built, because onCreateView reads mKeyword once
 * for both the title and the list load. The list view created there is then driven by the mode
 * lifecycle: shown when the mode becomes visible, hidden when it becomes invisible, and released
 * on destroy.
 */
package com.garnebex.djcoreapp.controller.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.alert.list.AlertListView;

public class AlertSearchMode extends DalnoRoBase {

    private LinearLayout mContentView;

    private TitleBar mTitleBar;

    /**
     * Read only in onCreateView, so changing it afterwards neither retitles the bar nor reloads
     * the list.
     */
    private String mKeyword = "";

    private AlertListView mMsgListView;

    public AlertSearchMode(Context context) {
        super(context);
    }

    public void setKeyword(String str){
        this.mKeyword = str;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mContentView = (LinearLayout) inflater.inflate(AppResources.LayoutRes.layout_alert_search_result_view, container, false);
        mTitleBar = new TitleBar(mContentView);

        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setTitle(mKeyword);

        // The list is bound to this mode's host, and all alert message types are requested before
        // narrowing by the keyword.
        mMsgListView = new AlertListView(getContext() , PushMsgType.ALL_SYMBOL, mHost);
        mMsgListView.loadGroupSymbols(mKeyword);
        // -1 is MATCH_PARENT for the width; a height of 0 with weight 1 makes the list take all
        // vertical space left below the title bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1);
        mContentView.addView(mMsgListView.getContentView(), params);

        return mContentView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // mMsgListView is assigned only in onCreateView, so this and the following lifecycle
        // callbacks require the view to have been created first.
        mMsgListView.show();

    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        mMsgListView.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMsgListView.release();
    }


}
