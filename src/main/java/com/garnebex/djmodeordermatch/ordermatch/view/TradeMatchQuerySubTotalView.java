/*
 * Shows match-query subtotals as pages in a ViewPager, with left and right arrows showing whether
 * more pages lie on each side. bindData builds the inner SubTotalPageAdapter and its page views
 * once and stores the given MatchQueryAttr in it. It then either attaches the adapter to the pager
 * or asks it to redraw. The adapter fills each page with its labels and long/short values when the
 * pager instantiates that page. Page 0 holds the overall totals and page n holds the subtotal for
 * SUB_TOTAL_OT[n - 1], so there are always four pages.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.dataagent.query.MatchQueryAttr;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 成交查詢畫面上小計模組
 */

public class TradeMatchQuerySubTotalView extends RelativeLayout {

    protected ViewPager mViewPager;

    protected ImageView mLeftArrow;
    protected ImageView mRightArrow;

    /**
     * Created by the first bindData and reused afterwards, so its page views are inflated only
     * once for this view.
     */
    protected SubTotalPageAdapter mSubTotalPageAdapter;

    /**
     * The order here fixes the page order: page 1 is STK_CASH, 2 STK_MARGIN_LONG and 3
     * STK_MARGIN_SHORT. A new entry adds a page and needs a matching case in instantiateItem to
     * get its texts.
     */
    private static final AccountType[] SUB_TOTAL_OT = {
            AccountType.STK_CASH,
            AccountType.STK_MARGIN_LONG,
            AccountType.STK_MARGIN_SHORT,
    };

    public TradeMatchQuerySubTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(com.garnebex.djmodeordermatch.AppResources.LayoutRes.match_query_subtotal, this);
        mViewPager = (ViewPager) findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.matchquery_subtotal_view_pager);
        mLeftArrow = (ImageView) findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.matchquery_subtotal_left_arrow);
        mRightArrow = (ImageView) findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.matchquery_subtotal_right_arrow);
    }

    /**
     * A null attr is stored as is; pages still get their labels, but their value texts keep what
     * the reused views last showed.
     */
    public void bindData(MatchQueryAttr matchQueryAttr) {
        if (mSubTotalPageAdapter == null) {
            List<View> views = createPageViews();
            mSubTotalPageAdapter = new SubTotalPageAdapter(views);
        }

        // The adapter is set only on the first call below, so the page-change listener is
        // registered once.
        if (mViewPager.getAdapter() == null) {
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the arrows in step with the page the user swipes to.
                    updateArrows(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // 將matchQueryAttr設給mSubTotalPageAdapter
        mSubTotalPageAdapter.setMatchQueryAttr(matchQueryAttr);

        // The first call attaches the adapter, which makes the pager create its pages. Later calls
        // use notifyDataSetChanged; because getItemPosition returns POSITION_NONE, the shown pages
        // are rebuilt with the new attr.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mSubTotalPageAdapter);
        } else {
            mSubTotalPageAdapter.notifyDataSetChanged();
        }
        // Sets the arrows for the current page right after binding, not only after a swipe.
        updateArrows(mViewPager.getCurrentItem());
    }

    /**
     * Picks arrow visibility from the position. With four pages, 0 hides the left arrow, 3 hides
     * the right and 1 or 2 shows both. A position at or past the page count changes nothing.
     */
    private void updateArrows(int position) {
        List<View> views = mSubTotalPageAdapter.getViews();
        if (position < views.size()) {
            if (position == 0) {
                mLeftArrow.setVisibility(GONE);
                mRightArrow.setVisibility(VISIBLE);
            } else if (position == views.size() - 1) {
                mLeftArrow.setVisibility(VISIBLE);
                mRightArrow.setVisibility(GONE);
            } else {
                mLeftArrow.setVisibility(VISIBLE);
                mRightArrow.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Inflates one page for the overall totals plus one per SUB_TOTAL_OT entry, giving 1 + 3 = 4,
     * all from the same item layout and with no parent, because instantiateItem adds each to the
     * pager itself.
     */
    private List<View> createPageViews() {
        List<View> pageViews = new ArrayList<>();
        pageViews.add(LayoutInflater.from(getContext()).inflate(com.garnebex.djmodeordermatch.AppResources.LayoutRes.layout_match_query_subtotal_item, null));
        for (int i = 0; i < SUB_TOTAL_OT.length; i++) {
            pageViews.add(LayoutInflater.from(getContext()).inflate(com.garnebex.djmodeordermatch.AppResources.LayoutRes.layout_match_query_subtotal_item, null));
        }
        return pageViews;
    }

    /**
     * Serves a fixed list of prebuilt page views and rewrites their texts from the current
     * MatchQueryAttr each time the pager instantiates a page.
     */
    class SubTotalPageAdapter extends PagerAdapter {

        private List<View> mViews;
        private MatchQueryAttr mMatchQueryAttr;

        public SubTotalPageAdapter(List<View> views) {
            mViews = views;

        }

        public List<View> getViews() {
            return mViews;
        }

        public void setMatchQueryAttr(MatchQueryAttr matchQueryAttr) {
            this.mMatchQueryAttr = matchQueryAttr;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page from the pager only; the view stays in mViews and the next
            // instantiateItem for its position adds it back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mViews == null) {
                return super.instantiateItem(container, position);
            }
            // Reuses the prebuilt view for this position instead of inflating a new one, so text
            // set earlier stays until it is overwritten below.
            View view = mViews.get(position);

            AutoFitTextView longDescTextView = view.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_subtotal_long_desc);
            AutoFitTextView longTextView = view.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_subtotal_long);
            AutoFitTextView shortDescTextView = view.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_subtotal_short_desc);
            AutoFitTextView shortTextView = view.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_subtotal_short);


            // Position 0 is the overall page, with its own labels and the all-account long/short
            // values.
            if (position == 0) {
                longDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_long_desc));
                shortDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_short_desc));
                if (mMatchQueryAttr != null) {
                    longTextView.setText(mMatchQueryAttr.mAllLongDesc);
                    shortTextView.setText(mMatchQueryAttr.mAllShortDesc);
                }
            } else {
                // 透過position去判斷商品別小計
                final AccountType accountType = SUB_TOTAL_OT[position - 1];

                switch (accountType) {
                    case STK_CASH: {  // 商品別：現股
                        longDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_cash_long_desc));
                        shortDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_cash_short_desc));
                        if (mMatchQueryAttr != null) {
                            longTextView.setText(mMatchQueryAttr.mCashLongDesc);
                            shortTextView.setText(mMatchQueryAttr.mCashShortDesc);
                        }
                    }
                    break;
                    case STK_MARGIN_LONG: {
                        longDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_margin_long_long_desc));
                        shortDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_margin_long_short_desc));
                        if (mMatchQueryAttr != null) {
                            longTextView.setText(mMatchQueryAttr.mMarginLongLongDesc);
                            shortTextView.setText(mMatchQueryAttr.mMarginLongShortDesc);
                        }
                    }
                    break;
                    case STK_MARGIN_SHORT: {
                        longDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_margin_short_long_desc));
                        shortDescTextView.setText(getContext().getResources().getText(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_match_query_margin_short_short_desc));
                        if (mMatchQueryAttr != null) {
                            longTextView.setText(mMatchQueryAttr.mMarginShortLongDesc);
                            shortTextView.setText(mMatchQueryAttr.mMarginShortShortDesc);
                        }
                    }
                    break;
                }
            }

            // Added here and removed in destroyItem; returning the view itself lets
            // isViewFromObject match it by identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            if (mViews == null) {
                return 0;
            }
            // Always four once built, since createPageViews fills the list before the adapter
            // exists.
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
         * destroy and instantiate its live pages again, which rewrites their texts from the new
         * attr.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
