/*
 * Popup dialog that shows profit-and-loss results as a list of label/value string pairs.
 * getLayoutRes names the layout, and bindContentView wires the close control and the list. Updates
 * then arrive through onGainLossChanged, which must come after bindContentView because the adapter
 * is created there.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog3.InfoDialogBase;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingGainLossView;

import java.util.List;

/**
 * 庫存損益試算
 */
public class HoldingGainLossPopup extends InfoDialogBase implements TradeHoldingGainLossView.GainLossListener
{
    protected ViewGroup mCloseViewGroup;
    protected ListView mListView;

    protected GainLossAdapter mGainLossDataAdapter;

    public HoldingGainLossPopup(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutRes()
    {
        return AppResources.LayoutRes.layout_daq_holding_gainloss_popup;
    }

    @Override
    protected void bindContentView(View root)
    {
        mCloseViewGroup = root.findViewById(AppResources.IdRes.id_info_dialog_close);
        mListView = root.findViewById(AppResources.IdRes.id_holding_gain_loss_list_view);

        mCloseViewGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mDialog is the base dialog instance; closing only dismisses it and leaves the
                // adapter's pairs in place.
                mDialog.dismiss();
            }
        });

        mGainLossDataAdapter = new GainLossAdapter(mContext);
        mListView.setAdapter(mGainLossDataAdapter);
    }

    @Override
    public void onGainLossChanged(List<Pair<String, String>> gainLossList)
    {
        mGainLossDataAdapter.setGainLossList(gainLossList);
        // Without this notification the ListView keeps drawing the previous pairs.
        mGainLossDataAdapter.notifyDataSetChanged();
    }
}
