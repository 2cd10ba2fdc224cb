/*
 * Shows the full-screen detail of one order-query row. bindData takes the row at the given index
 * from the adapter's trade data entry, inflates the layout, and builds a
 * TradeOrderDetailListViewController that lists the row's fields in a QuoteListView. initViews
 * registers the view on the EventBus under CALLBACK_KEYEVENT. It unregisters when the back
 * container is clicked or the back key is released, in both cases only when a button click
 * listener is set. The quote for the row is requested once, on the list's first global layout, and
 * onOrderQueryReady reports the order's result message.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote2.QuoteListView2;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;

public class OrderQueryDetailView extends com.garnebex.djmodeordermatch.orderquery.OrderQueryDetailView implements KeyEventListener {

    private ViewGroup mBackContainer;

    public OrderQueryDetailView(Context context, OrderQueryListController.OrderTextFormatter formatter) {
        super(context, formatter);
    }

    @Override
    public void bindData(OrderQueryView adapter, int index) {
        // The adapter, index and row are stored before anything is inflated, because fillDetail
        // reads mOrderQueryRow; the entry at the index is cast to PlainOptions, so it must be one.
        mOrderQuerySvcAdapter = adapter;
        mDataIndex = index;

        mOrderQueryRow = (PlainOptions) mOrderQuerySvcAdapter.getTradeDataEntry().getItemAt(mDataIndex);

        // initViews must run before fillDetail, since fillDetail looks up the list view inside the
        // layout that initViews inflates.
        initViews();
        fillDetail();
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.layout_daq_oq_detail, this);

        mBackContainer = findViewById(AppResources.IdRes.id_order_query_detail_back);
        mBackContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing and the view stays registered for key
                // events.
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onCloseClick();
                    EventBus.unregister("CALLBACK_KEYEVENT", OrderQueryDetailView.this);
                }
            }
        });

        // This registration is what routes the back key to onKeyUp below.
        EventBus.register("CALLBACK_KEYEVENT", this);
    }

    @Override
    protected void fillDetail() {
        mFieldSchemaConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);

        final QuoteListView2 quoteListView = findViewById(AppResources.IdRes.orderquery_detail_listview);

        // Only future accounts switch the title key; for any other account, or with no account,
        // the mTitleKey already held is kept.
        if (mSelectedAccount != null && mSelectedAccount.getAccType() == AccountType.Future) {
            mTitleKey = "TRADEQUERYORDER_DETAIL_FUT";
        }

        // The controller gets a title id of "0" and an empty style key, and the title and field
        // tables fetched just above.
        mTradeOrderDetailListViewController = new TradeOrderDetailListViewController(
                getContext(),
                quoteListView,
                mTitleKey,
                "0",
                "",
                mEntryTitleConfig,
                mFieldSchemaConfig);
        mTradeOrderDetailListViewController.setOrderQueryRow(mOrderQueryRow);
        mTradeOrderDetailListViewController.setSelectedAccount(mSelectedAccount);

        // Loading, showing and attaching this view as the order detail listener happen in this
        // order on the controller.
        mTradeOrderDetailListViewController.load();
        mTradeOrderDetailListViewController.onShow();
        mTradeOrderDetailListViewController.isReady().setOrderDetailListener(this);

        // request the quote once, after the list has been laid out
        quoteListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, and the flag keeps requestQuote
                // from being sent a second time for this view.
                if (!mHasSendRequest) {
                    mTradeOrderDetailListViewController.requestQuote();
                    mHasSendRequest = true;
                }
                quoteListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onOrderQueryReady(OrderQueryAgent adapter) {
        // Reads index 0 of the agent's entry, not mDataIndex, and shows its codeMsg in a message
        // box whenever isFail is anything other than 1.
        PlainOptions row = (PlainOptions) adapter.getTradeDataEntry().getItemAt(0);
        OrderEntry selRow = row.getOrder();
        if (selRow.isFail != 1) {
            MessageBox.MessageBoxFactory.showMessage(getContext(), selRow.codeMsg, false);
        }
    }   // onOrderQueryResult

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed, returning true, only when a listener exists to close the view;
        // otherwise false lets the key pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onCloseClick();
                EventBus.unregister("CALLBACK_KEYEVENT", this);

                return true;
            }   // if listener is not null
        }   // if back key is pressed

        return false;
    }   // onKeyUp

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are never consumed.
        return false;
    }
}   // OrderQueryDetailView
