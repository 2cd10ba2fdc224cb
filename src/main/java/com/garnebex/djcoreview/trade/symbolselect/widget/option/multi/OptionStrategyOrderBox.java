/*
 * Turns a checked or unchecked option strategy item into an order box: the strategy picks a box
 * type from OrderBoxFactory, the box is bound to the parameters built by the inherited
 * createStrategyParams, then cleared.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option.multi;

import android.content.Context;
import android.widget.TableLayout;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxFactory;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionStrategyOrderBox extends MultiOptionSelector {


    private static final Logger logger = LoggerFactory.getLogger(OptionStrategyOrderBox.class);

    public OptionStrategyOrderBox(List<MonthInfo> monthsInfo, TableLayout bidItemsContainer, TableLayout askItemsContainer, Context context) {
        super(monthsInfo, bidItemsContainer, askItemsContainer, context);
    }

    @Override
    protected void notifyItemChecked(Strategy type, MonthInfo monthInfo, String strategyValue, String displayText, OrderSide orderSide, boolean check, TableLayout bidItemsContainer, TableLayout askItemsContainer, boolean isMaximum, boolean isMinimum) {

        // A missing strategy falls back to the custom strategy, so the factory always gets a type.
        if (type == null) {
            type = Strategy.StrategyCustom;
        }

        OrderBoxBase orderBoxBase = OrderBoxFactory.create(mContext, type);

        // The factory may yield no box for a type, and then the call does nothing; the box is not
        // kept after this method.
        if (orderBoxBase != null) {

            orderBoxBase.bind(createStrategyParams(mMonthsList, monthInfo, strategyValue, displayText, orderSide, check, bidItemsContainer, askItemsContainer, isMaximum, isMinimum));

            orderBoxBase.clear();

        }

    }
}
