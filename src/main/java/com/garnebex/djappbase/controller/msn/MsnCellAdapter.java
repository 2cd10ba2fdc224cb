/*
 * Renders each push-message row, either a trade match or an order report, in a list and reuses
 * inflated views through a holder stored as the view's tag. getView inflates the cell layout only
 * for a view that is not being recycled, caches its child views in MsnCellHolder, and wires the
 * close button and swipe listener once. On every call it clears any leftover slide or fade, then
 * lets the item's type pick bindMatchRow or bindOrderRow, which fill the same holder fields from
 * an OrderRecord or an OrderReportRecord. The close button's tag and the holder's position are
 * rewritten on each bind, so a reused view reports the row it currently shows.
 */
package com.garnebex.djappbase.controller.msn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.count.OrderRecord;
import com.garnebex.djcoretrade.dataagent.count.OrderReportRecord;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.List;

public class MsnCellAdapter extends MsnItemAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Caches the views found in one inflated cell so rebinding skips findViewById; position is the
     * row last bound into it and is exposed through MsnItemAdapter.PositionTag.
     */
    static class MsnCellHolder implements MsnItemAdapter.PositionTag {
        TextView count;
        TextView closeAll;
        TextView close;
        TextView state;

        TextView title;
        TextView accountInfo;
        TextView bs1;
        AutoFitTextView prod1;
        TextView bs2;
        AutoFitTextView prod2;
        AutoFitTextView noDesc;

        int position;

        @Override
        public int getPosition() {
            return position;
        }
    }

    /**
     * The list is expected to hold MsnController.MsnItem objects, because getView casts each entry
     * to that type; the inflater is fetched once here and shared by every row.
     */
    public MsnCellAdapter(Context context, List list) {
        super(context, list);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsnCellHolder holder = null;
        // A null convertView means no view is free for reuse, so lookups, listeners and the holder
        // tag are set up once per inflated view rather than once per bind.
        if (convertView == null) {
            holder = new MsnCellHolder();
            convertView = mLayoutInflater.inflate(AppResources.AppLayout.layout_msn_matchreport_cell, null);

            RelativeLayout titleContainer = (RelativeLayout) convertView.findViewById(AppResources.AppId.id_msn_title_container);
            titleContainer.setBackgroundColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_match_title_bg));

            // The root must be a LinearLayout for the cast below to succeed; its first child is
            // made non-clickable so a tap on it is not consumed there and reaches the clickable
            // outer container.
            convertView.setClickable(true);
            LinearLayout linearLayout = ((LinearLayout) convertView);
            View childAt = linearLayout.getChildAt(0);
            childAt.setClickable(false);

            holder.closeAll = (TextView) convertView.findViewById(AppResources.AppId.id_msn_closeall);
            holder.title = (TextView) convertView.findViewById(AppResources.AppId.id_msn_title);
            holder.count = (TextView) convertView.findViewById(AppResources.AppId.id_msn_matchcount);
            holder.close = (TextView) convertView.findViewById(AppResources.AppId.id_msn_close_one);
            holder.state = (TextView) convertView.findViewById(AppResources.AppId.id_msn_match_state);
            holder.accountInfo = (TextView) convertView.findViewById(AppResources.AppId.id_msn_accinfo);
            holder.bs1 = (TextView) convertView.findViewById(AppResources.AppId.id_msn_bs1);
            holder.prod1 = (AutoFitTextView) convertView.findViewById(AppResources.AppId.id_msn_prod1);
            holder.bs2 = (TextView) convertView.findViewById(AppResources.AppId.id_msn_bs2);
            holder.prod2 = (AutoFitTextView) convertView.findViewById(AppResources.AppId.id_msn_prod2);
            holder.noDesc = (AutoFitTextView) convertView.findViewById(AppResources.AppId.id_msn_no_desc);


            // The close-all control is hidden in every cell.
            holder.closeAll.setVisibility(View.INVISIBLE);
            // The listener is attached once, so it reads the row index from the button's tag at
            // click time; the bind methods refresh that tag, so a recycled view reports its
            // current row.
            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    if (mOnMsnEventListener != null)
                        mOnMsnEventListener.onItemSwipedOut(p);
                }
            });

            setSwipeTouchListener(convertView, parent);

            convertView.setTag(holder);
        }else {
            holder = (MsnCellHolder) convertView.getTag();
        }
        // A recycled view may still carry the offset or fade left by an earlier swipe, so both the
        // outer view and its sliding child are put back in place before new content is bound.
        convertView.setX(0);
        convertView.setAlpha(1.0f);

        LinearLayout slidingContainer = ((LinearLayout)convertView);
        View slindingView = slidingContainer.getChildAt(0);

        if (slindingView.getX() != 0){
            slindingView.setX(0);
            slindingView.setAlpha(1.0f);
        }

        MsnController.MsnItem item = (MsnController.MsnItem) mList.get(position);

        // Only these two types are bound; an item of any other type leaves the texts from the
        // view's previous use in place.
        if (item.type == PushMsgType.TradeMatch) {//成交
            bindMatchRow(position, item, holder);
        }else if (item.type == PushMsgType.TradeOrder){//委託回報
            bindOrderRow(position, item, holder);
        }

        return convertView;
    }

    /**
     * Fills the cell from an OrderReportRecord: the title comes from the action text, the title
     * colour reflects failure, and a second leg shows only its symbol name.
     */
    protected void bindOrderRow (int position, MsnController.MsnItem item, MsnCellHolder holder){
        holder.title.setText(mContext.getResources().getString(AppResources.AppString.msn_order_message_title));
        holder.close.setTag(position);
        OrderReportRecord record = (OrderReportRecord) item.record;

        // The number counts down from the end of the list: with 5 items, position 0 shows 5 and
        // position 4 shows 1.
        holder.count.setText(mContext.getString(AppResources.AppString.string_msn_message_index, new Object[]{mList.size() - position}));
        holder.count.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_unread_text));

        holder.position = position;

        // A null or empty action description falls back to the default order title.
        if (record.getActionDesc() != null && !record.getActionDesc().isEmpty()){
            holder.title.setText(record.getActionDesc());
        }else {
            holder.title.setText(mContext.getResources().getString(AppResources.AppString.msn_order_message_title));
        }
        // The colour is set in both branches because a reused view may still carry the fail colour
        // from an earlier row.
        if(record.isFail()){
            holder.title.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.color_msn_single_view_title_text_color_fail));
        }else{
            holder.title.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.color_msn_single_view_title_text_color_normal));
        }
        holder.accountInfo.setText(record.getAidDisPlayName());
        holder.noDesc.setText(record.getDisplayNoDesc());
        holder.bs1.setText(record.getOrderType1());
        // Only side B gets the buy colour; any other value, including null, gets the sell colour.
        holder.bs1.setTextColor(ThemeManager.getInstance().getUiColor(record.getBS1() == OrderSide.B ? AppResources.AppColor.color_TRA_HoldingBuy : AppResources.AppColor.color_TRA_HoldingSell).foreground);

        // Joins symbol name, quantity and price with three and then two spaces, for example "ABC
        // 1  10.5".
        String prod1Text = record.getTSIDShortNameDesc() + "   " + record.getQtyDesc() + "  " + record.getPriceDesc();
        holder.prod1.setText(prod1Text);

        // getSymbolID2 must not return null here. When it is empty, the second-leg views are set
        // to GONE so a recycled cell drops any second leg it showed before.
        if (!record.getSymbolID2().isEmpty()) {
            holder.bs2.setText(record.getOrderType2());
            holder.prod2.setText(record.getSymbolNameNoWrap2());
            holder.bs2.setTextColor(ThemeManager.getInstance().getUiColor(record.getBS2() == OrderSide.B ? AppResources.AppColor.color_TRA_HoldingBuy : AppResources.AppColor.color_TRA_HoldingSell).foreground);

            holder.bs2.setVisibility(View.VISIBLE);
            holder.prod2.setVisibility(View.VISIBLE);
        }else{
            holder.bs2.setVisibility(View.GONE);
            holder.prod2.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the cell from an OrderRecord. Unlike the order row, the title colour is always normal,
     * and a second leg shows quantity and price as well as its name.
     */
    protected void bindMatchRow (int position, MsnController.MsnItem item, MsnCellHolder holder){
        holder.title.setText(mContext.getResources().getString(AppResources.AppString.msn_match_message_title));
        holder.close.setTag(position);
        OrderRecord record = (OrderRecord) item.record;

        holder.count.setText(mContext.getString(AppResources.AppString.string_msn_message_index, new Object[]{mList.size() - position}));
        holder.count.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.msn_unread_text));

        holder.position = position;

        String desc = record.getStateDesc();
        // Only null falls back to the default title; an empty state description leaves the title
        // blank.
        if (desc != null){
            holder.title.setText(desc);
        }else {
            holder.title.setText(mContext.getResources().getString(AppResources.AppString.msn_match_message_title));
        }
        // Reset on every bind because the holder may last have shown a failed order report in the
        // fail colour.
        holder.title.setTextColor(ViewUtils.getColor(mContext, AppResources.AppColor.color_msn_single_view_title_text_color_normal));
        holder.accountInfo.setText(record.getAidDisPlayName());
        holder.noDesc.setText(record.getDisplayNoDesc());
        holder.bs1.setText(record.getOrderType1());
        holder.bs1.setTextColor(ThemeManager.getInstance().getUiColor(record.getBS1() == OrderSide.B ? AppResources.AppColor.color_TRA_HoldingBuy : AppResources.AppColor.color_TRA_HoldingSell).foreground);

        String prod1Text = record.getSymbolNameNoWrap1() + "   " + record.getQtyDesc1() + "  " + record.getPriceDesc1();
        holder.prod1.setText(prod1Text);

        // getSymbolID2 must be non-null. A non-empty value shows the second leg with the same
        // three-space and two-space layout as the first.
        if (!record.getSymbolID2().isEmpty()) {
            holder.bs2.setText(record.getOrderType2());
            String prod2Text = record.getSymbolNameNoWrap2() + "   " + record.getQtyDesc2() + "  " + record.getPriceDesc2();
            holder.prod2.setText(prod2Text);
            holder.bs2.setTextColor(ThemeManager.getInstance().getUiColor(record.getBS2() == OrderSide.B ? AppResources.AppColor.color_TRA_HoldingBuy : AppResources.AppColor.color_TRA_HoldingSell).foreground);

            holder.bs2.setVisibility(View.VISIBLE);
            holder.prod2.setVisibility(View.VISIBLE);
        }else{
            holder.bs2.setVisibility(View.GONE);
            holder.prod2.setVisibility(View.GONE);
        }

    }
}
