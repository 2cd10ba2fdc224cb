/*
 * Fragment page hosting a warrant search view, which it builds once through an overridable factory
 * on first content creation. It hands the view the option listener, binds it to the page host and
 * condition data, then loads recent-use history. Later createContentView calls return the same
 * view, so both setters must be called before it is first built. On stop it switches the window's
 * soft-input mode to pan, and on destroy it releases the view.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;

import java.util.List;

public class WarrantSearchPage extends DJPageFragment {
    /**
     * 使用view
     */
    protected WarrantSearchViewBase mWarrantSearchView;

    /**
     * 欄位設定
     */
    protected List<?> mConditionData = null;
    protected WarrantDataListener mWarrantSearchOptionListener;

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    protected String getPageTag() {
        return "DJWarrantSearchPageContainer";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        this.initWarrantSearchView();
        return mWarrantSearchView;
    }

    private void initWarrantSearchView() {
        if (mWarrantSearchView == null) {
            mWarrantSearchView = this.createWarrantSearchView();
            // Order matters: listener first, then attachPage binds the presenter, then initRecent
            // runs last against the bound presenter.
            mWarrantSearchView.setOnWarrantSearchOptionListener(mWarrantSearchOptionListener);
            mWarrantSearchView.attachPage(mIPageContainerHost, mConditionData);
            mWarrantSearchView.initRecent();
        }
    }

    protected WarrantSearchViewBase createWarrantSearchView() {
        return new WarrantSearchView(getActivity());
    }

    public void setConditionData(List<?> mConditionData) {
        this.mConditionData = mConditionData;
    }

    public void setWarrantSearchOptionListener(WarrantDataListener mWarrantSearchOptionListener) {
        this.mWarrantSearchOptionListener = mWarrantSearchOptionListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mWarrantSearchView.release();
    }

    @Override
    public void terminate() {
        super.terminate();
    }
}
