/*
 * Lists filtered symbol rows from a SymbolSearchResultAdapter and reports the tapped row. A tap
 * fades the row in over 200 ms. When the fade ends, the listener receives the position, item[0] as
 * the symbol name and item[1] as the symbol ID. setFilterSymbolResultData swaps the rows, and
 * setWidth resizes the list.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

/**
 * 濾鏡篩出的結果列表
 */
public class FilterSymbolResultView extends LinearLayout {

    private SymbolSearchResultAdapter mDataAdapter;
    private FilterSymbolResultListener mFileterSymbolResultListener;
    private ListView mListView;

    public FilterSymbolResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterSymbolResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.layout_filter_symbol_result,this);

        mListView = (ListView) findViewById(ResourceIds.IdRes.filter_symbol_result_listview);

        mDataAdapter = new SymbolSearchResultAdapter(getContext());
        mListView.setAdapter(mDataAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read when it is tapped, so each String[] needs at least two entries.
                String[] item = mDataAdapter.getDataSource().get(position);
                // Alpha goes from 0.3 to 1.0; the selection is reported only after this animation
                // ends.
                AlphaAnimation anim = new AlphaAnimation(0.3f,1.0f);
                anim.setAnimationListener(new SymbolItemAnimationListener(position, item[0], item[1]));
                anim.setDuration(200);
                view.startAnimation(anim) ;
            }
        });
    }

    public void setFileterSymbolResultListener(FilterSymbolResultListener fileterSymbolResultListener) {
        this.mFileterSymbolResultListener = fileterSymbolResultListener;
    }

    public void setFilterSymbolResultData(List<String[]> mSymbolBodyList) {
        mDataAdapter.setDataSource(mSymbolBodyList);
        mDataAdapter.notifyDataSetChanged();
    }

    public void setWidth(int width) {
        // The cast expects the list's layout params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mListView.getLayoutParams();
        layoutParams.width = width;
        mListView.setLayoutParams(layoutParams);
    }


    /**
     * Holds the values captured at tap time and sends them on animation end, if a listener is set.
     */
    private class SymbolItemAnimationListener implements Animation.AnimationListener {

        int mIndex;
        String mSymbolName;
        String mSymbolID;

        public SymbolItemAnimationListener(int index, String symbolName, String symbolID) {
            mIndex = index;
            mSymbolName = symbolName;
            mSymbolID = symbolID;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mFileterSymbolResultListener != null) {
                mFileterSymbolResultListener.onSymbolSelected(mIndex, mSymbolName, mSymbolID);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public interface FilterSymbolResultListener {

        void onSymbolSelected(int index, String symbolName, String symbolID);
    }
}
