/*
 * Abstract LinearLayout base for trade order views. Each collaborator (event listener, presenter,
 * quote service, data manager, host, trade type, bottom buttons) is injected through a setter
 * after construction, so each field stays null until its setter runs. getOuterScrollView walks up
 * the ancestor chain and caches the nearest ControllableScrollView. scrollToBottom only uses that
 * cache, so getOuterScrollView must run after the view is attached to its hierarchy, or scrolling
 * does nothing.
 */
package com.garnebex.djmodetrade2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.widget.scrollview.ControllableScrollView;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.presenter.TradeMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBaseTradeOrderViewV2 extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(AbsBaseTradeOrderViewV2.class);

    protected AbsBaseTradeOrderController.ControllerEventListener 	mEventListener;
    protected TradeMode 											mPresenter;
    protected ControllableScrollView 								mOuterScrollView;
    protected TradeOrderViewHost 									mViewHost;
    protected QuoteService 											mIQuoteService;
    protected DataManager												mISymbolService;
    protected TextView[] 											mBottomButtons;
    protected ProductType											mTradeType;

    protected LayoutInflater 										mInflater;

    public AbsBaseTradeOrderViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children may draw outside this layout's bounds instead of being clipped to it.
        setClipChildren(false);
        // Cached once so subclasses can inflate their own layouts without looking up the service
        // each time.
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setIControllerEventListener(AbsBaseTradeOrderController.ControllerEventListener eventListener) {
        mEventListener = eventListener;
    }

    public TradeMode getPresenter() {
        return mPresenter;
    }

    public void setPresenter(TradeMode presenter) {
        mPresenter = presenter;
    }

    public void setIQuoteService(QuoteService quoteService) {
        mIQuoteService = quoteService;
    }

    public void setISymbolService(DataManager iSymbolService) {
        this.mISymbolService = iSymbolService;
    }

    public void setITradeOrderViewHost(TradeOrderViewHost tradeOrderViewHost) {
        this.mViewHost = tradeOrderViewHost;
    }

    public void setTradeType(ProductType type) {
        mTradeType = type;
    }

    /**
     * Stores the array as given and always returns false in this base version.
     */
    public boolean setBottomButtons(TextView[] buttons) {
        mBottomButtons = buttons;
        return false;
    }

    /**
     * 取得委託頁的外層捲動容器
     */
    protected void getOuterScrollView() {
        // Once found, the scroll view is kept for good and the parent chain is not walked again.
        if (mOuterScrollView != null) {
            return;
        }

        // The walk steps to the parent before testing, so this view itself is never taken as the
        // scroll container.
        View view = this;
        do {
            // getParent() returns null at the root, and a parent that is not a View ends the walk,
            // so the loop exits there.
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View)parent : null;
            if (view instanceof ControllableScrollView) {
                mOuterScrollView = (ControllableScrollView)view;
                break;
            }
        } while (view != null);
    }

    /**
     * 捲動到最底部
     */
    protected void scrollToBottom() {
        // Without a cached container, because getOuterScrollView was not called or found no
        // ancestor, the call returns quietly.
        if (mOuterScrollView == null) {
            return;
        }
        // Posting defers the scroll until the current work on the UI thread finishes, so layout
        // changes made just before are measured before fullScroll finds the bottom.
        mOuterScrollView.post(new Runnable() {

            @Override
            public void run() {
                mOuterScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

}
