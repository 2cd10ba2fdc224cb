/*
 * Shows a batch order confirmation screen: a title, a back area, a list of orders, cancel and OK
 * buttons and an optional checkbox. The back area, the cancel button and the back key call
 * onCancel on the listener, and OK calls onConfirm; with no listener set, clicks do nothing.
 * setOrders creates the adapter, divider and layout manager on its first call, then on every call
 * copies this view's row flags into the adapter and replaces the items. The row-flag setters
 * therefore take effect only at the next setOrders, and updateTDate needs setOrders to have run
 * first.
 */
package com.garnebex.djcoreapp.view.place;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;

import java.util.List;

public class BatchOrderConfirmView extends LinearLayout implements BackPressListener {

    private TextView mTitleTv;
    private ViewGroup mBackVg;
    private RecyclerView mRecyclerView;
    private TextView mCancelTv;
    private TextView mOkTv;
    private CheckBox mCheckBox;
    private TextView mCheckBoxDesc;
    private ViewGroup mCheckContainer;

    private BatchOrderConfirmAdapter mAdapter;
    private OrderConfirmListener mOrderConfirmListener;

    /**
     * Defaults match the adapter's own; they reach the adapter only inside setOrders.
     */
    private boolean mEnableDateRow = true;
    private boolean mEnableOrderNoRow = true;
    private boolean mEnableDeleteQtyRow = false;

    /**
     * Receives the user's choice; the view does not close or change itself on either callback.
     */
    public interface OrderConfirmListener {
        void onConfirm();
        void onCancel();
    }

    public BatchOrderConfirmView(Context context) {
        this(context, null);
    }

    public BatchOrderConfirmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatchOrderConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        // inflateLayout must run before findViews, which looks up the inflated children and wires
        // their clicks.
        findViews();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutRes.layout_batch_order_confirm_view, this);
    }

    protected void findViews() {
        setOrientation(VERTICAL);
        mTitleTv = findViewById(IdRes.id_batch_order_title);
        mBackVg = findViewById(IdRes.id_batch_order_back);
        mRecyclerView = findViewById(IdRes.id_batch_order_recycle_view);
        mCancelTv = findViewById(IdRes.id_batch_order_cancel);
        mOkTv = findViewById(IdRes.id_batch_order_ok);
        mCheckBox = findViewById(IdRes.id_batch_order_check_box);
        mCheckBoxDesc = findViewById(IdRes.id_batch_order_check_box_desc);
        mCheckContainer = findViewById(IdRes.id_batch_order_check_box_container);

        mBackVg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancel();
            }
        });
        mCancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancel();
            }
        });
        mOkTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderConfirmListener != null) {
                    mOrderConfirmListener.onConfirm();
                }
            }
        });
        // Tapping the description text toggles the checkbox, so the text acts as part of the box.
        mCheckBoxDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }

    public void setEnableDateRow(boolean enable) {
        mEnableDateRow = enable;
    }

    public void setEnableOrderNoRow(boolean enable) {
        mEnableOrderNoRow = enable;
    }

    public void setEnableDeleteQtyRow(boolean enable) {
        mEnableDeleteQtyRow = enable;
    }

    /**
     * Takes a string resource id, not the text itself.
     */
    public void setTitle(int id) {
        mTitleTv.setText(id);
    }

    public void setCheckBoxDesc(int id) {
        mCheckBoxDesc.setText(id);
    }

    public void setCheckContainerVisible(boolean visible) {
        mCheckContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isCheckBoxChecked() {
        return mCheckBox.isChecked();
    }

    public void setCheckBoxChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setOrderConfirmListener(OrderConfirmListener listener) {
        mOrderConfirmListener = listener;
    }

    public void setOrders(List<BatchOrderItem> list) {
        // The setup inside this block runs only once, so the divider decoration is not added again
        // on later calls.
        if (mAdapter == null) {
            mAdapter = new BatchOrderConfirmAdapter(getContext());

            DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.divider_vertical_8dp));
            mRecyclerView.addItemDecoration(divider);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // Copied here every time, so flag changes made between calls apply to the next list.
        mAdapter.setEnableDateRow(mEnableDateRow);
        mAdapter.setEnableOrderNoRow(mEnableOrderNoRow);
        mAdapter.setEnableDeleteQtyRow(mEnableDeleteQtyRow);
        mAdapter.setItems(list);
        // The same adapter is attached again on each call.
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void notifyCancel() {
        if (mOrderConfirmListener != null) {
            mOrderConfirmListener.onCancel();
        }
    }

    public void updateTDate(TradeOrder tDate) {
        // Throws a NullPointerException if setOrders has never been called, since the adapter is
        // created there.
        mAdapter.updateTDate(tDate);
    }

    @Override
    public boolean onBackPressed() {
        if (mOrderConfirmListener != null) {
            mOrderConfirmListener.onCancel();
        }
        return true;
    }

}
