/*
 * Builds the Field objects that billing cells display, choosing by schema name or field id between
 * a multi-line text field, a tappable trade button and a plain text fallback. Each builder reads
 * the cell's text or a flag through the billing accessor, installs the chosen field on the target
 * view and returns it. A null return means the id or schema is not handled here, and the view
 * keeps its old field. Button fields are also tagged onto the column view, the row root and the
 * button itself, together with the fid, the data index and the anchor view, so the same field can
 * be reached from any of those views.
 */
package com.garnebex.djmodebilling2.controller;

import android.view.View;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.widget.TradeButtonField2;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingFieldFactory2 extends BillingFieldFactory {

    private static Logger logger = LoggerFactory.getLogger(BillingFieldFactory2.class);

    /**
     * Makes a cell multi-line only when its fid maps to one of the three schema names checked
     * below. The text is fetched before the name check. Any other schema, and any fid with no
     * schema name, returns null and leaves the view's field untouched.
     */
    @Override
    protected Field buildViewField(String header, BillingColumnType field_type, FieldTextView fieldView, int fid, int... valueIds) {
        String fieldSchema = mFieldSchemaNameArray.get(fid);
        Field field = null;

        // An fid absent from the schema-name array ends here, before any value lookup.
        if (fieldSchema == null) {
            return null;
        }

        String fieldValue = getBillingAccessor().getText(header, field_type, fid, valueIds);

        if (fieldSchema.equals("commName1Desc") ||
                fieldSchema.equals("commName2Desc") ||
                fieldSchema.equals("commNameDesc")) {
            MultipleLineTextField multiField = new MultipleLineTextField();
            // The fetched text reaches the multi-line field through a TextField that is passed to
            // copyFrom.
            multiField.copyFrom(new TextField(fieldValue));
            field = multiField;
            fieldView.setField(field);
            return field;
        }

        return null;
    }

    /**
     * Chooses the field for the column at index in the row holder, by fid. 50201 becomes
     * multi-line text. The detail, order, calculate and adjust ids become trade buttons when their
     * flag allows it, and an empty TextField otherwise. Whatever is chosen replaces the column's
     * field and is returned. An fid not listed returns null and leaves the column as it was. Every
     * button branch reads valueIds[0], so valueIds must hold at least one id there, or an
     * ArrayIndexOutOfBoundsException follows.
     */
    @Override
    protected Field buildColumnField(String header, BillingColumnType field_type, QuoteRowViews.Holder holder, int fid, int index, int... valueIds) {
        Field field = null;
        holder.mColumnList.get(index).getField();

        switch (fid) {
            // Same text path as buildViewField, but keyed on the fid instead of a schema name, and
            // set on the column.
            case 50201:
                MultipleLineTextField mt = new MultipleLineTextField();
                String text = getBillingAccessor().getText(header, field_type, fid, valueIds);
                mt.copyFrom(new TextField(text));
                holder.mColumnList.get(index).setField(mt);
                return mt;
            // Five fids share the detail button. It appears only when canDetail equals one and the
            // price cache knows the fid, because the button's caption is that definition's display
            // text in the current language.
            case 50208:
            case 50420:
            case 50530:
            case 50811:
            case 50918:
                BigDecimal canDetail = getBillingAccessor().getDecimal(header, field_type, "canDetail", valueIds);
                FieldDefinition normalField = mBillingHelper.getPriceCache().getField(fid);
                // compareTo ignores scale, so a flag of 1.00 passes just like 1, where equals
                // would reject it. A flag of 0 or 2 falls to the plain TextField.
                if (canDetail.compareTo(BigDecimal.ONE) == 0 && normalField != null) {
                    String displayId = normalField.getDisplay(AppContextHolder.getInstance().getLanguage().toString());
                    TradeButtonField2 tradeButton = new TradeButtonField2(mContext);
                    tradeButton.setClickListener(mDataAdapter);
                    tradeButton.setDisplayName(displayId);
                    field = tradeButton;

                    // The button field is stored under the same tag key on the column view, the
                    // row root and the button, so any of the three views leads back to it.
                    holder.mColumnList.get(index).setField(field);
                    holder.mColumnList.get(index).setTag(R.id.id_billing_detail_trade_button_field, field);
                    View rootView = holder.mRootView;
                    rootView.setTag(R.id.id_billing_detail_trade_button_field, field);

                    tradeButton.setButtonTag(R.id.id_billing_detail_trade_button_field, field);
                    // The button also carries the row root as hit cell, the fid, its own view as
                    // anchor and the first value id as data index.
                    tradeButton.setButtonTag(R.id.id_quote_tag_hit_cell, rootView);
                    tradeButton.setButtonTag(R.id.id_quote_tag_fid, fid);
                    tradeButton.setButtonTag(R.id.id_quote_tag_anchor_view, tradeButton.getButton());
                    tradeButton.setButtonTag(R.id.id_quote_tag_data_index, valueIds[0]);
                } else {
                    // An empty TextField replaces any button the column held before.
                    TextField textField = new TextField();
                    holder.mColumnList.get(index).setField(textField);
                    return textField;
                }

                return field;
            // The order button has a fixed string-resource caption and needs no field definition.
            // It shows only when qtyOffset and qty are both above zero: qtyOffset 2 with qty 5
            // gives the button, while qtyOffset 2 with qty 0 gives plain text. Because &&
            // short-circuits, qty is read only when qtyOffset passes.
            case 50416:
                BigDecimal qtyOffset = getBillingAccessor().getDecimal(header, field_type, "qtyOffset", valueIds);
                if (qtyOffset.compareTo(BigDecimal.ZERO) > 0
                        && getBillingAccessor().getDecimal(header, field_type, "qty", valueIds).compareTo(BigDecimal.ZERO) > 0) {
                    TradeButtonField2 tradeButton = new TradeButtonField2(mContext);
                    tradeButton.setClickListener(mDataAdapter);
                    tradeButton.setDisplayName(mContext.getResources().getString(R.string.string_billing_order_field_value));
                    field = tradeButton;

                    holder.mColumnList.get(index).setField(field);
                    holder.mColumnList.get(index).setTag(R.id.id_billing_order_trade_button_field, field);
                    View rootView = holder.mRootView;
                    rootView.setTag(R.id.id_billing_order_trade_button_field, field);

                    tradeButton.setButtonTag(R.id.id_billing_order_trade_button_field, field);
                    tradeButton.setButtonTag(R.id.id_quote_tag_hit_cell, rootView);
                    tradeButton.setButtonTag(R.id.id_quote_tag_fid, fid);
                    tradeButton.setButtonTag(R.id.id_quote_tag_anchor_view, tradeButton.getButton());
                    tradeButton.setButtonTag(R.id.id_quote_tag_data_index, valueIds[0]);
                } else {
                    TextField textField = new TextField();
                    holder.mColumnList.get(index).setField(textField);
                    return textField;
                }
                return field;
            // Same shape as the detail case, but gated on canCale and tagged under the calculate
            // key.
            case 50463:
                BigDecimal canCale = getBillingAccessor().getDecimal(header, field_type, "canCale", valueIds);
                FieldDefinition normalField77 = mBillingHelper.getPriceCache().getField(fid);
                if (canCale.compareTo(BigDecimal.ONE) == 0 && normalField77 != null) {
                    String displayId = normalField77.getDisplay(AppContextHolder.getInstance().getLanguage().toString());
                    TradeButtonField2 tradeButton11 = new TradeButtonField2(mContext);
                    tradeButton11.setDisplayName(displayId);
                    field = tradeButton11;

                    holder.mColumnList.get(index).setField(field);
                    holder.mColumnList.get(index).setTag(R.id.id_billing_calculate_trade_button_field, field);
                    View rootView = holder.mRootView;
                    rootView.setTag(R.id.id_billing_calculate_trade_button_field, field);

                    tradeButton11.setButtonTag(R.id.id_billing_calculate_trade_button_field, field);
                    tradeButton11.setButtonTag(R.id.id_quote_tag_hit_cell, rootView);
                    tradeButton11.setButtonTag(R.id.id_quote_tag_fid, fid);
                    tradeButton11.setButtonTag(R.id.id_quote_tag_anchor_view, tradeButton11.getButton());
                    tradeButton11.setButtonTag(R.id.id_quote_tag_data_index, valueIds[0]);
                } else {
                    TextField textField = new TextField();
                    holder.mColumnList.get(index).setField(textField);
                    return textField;
                }
                return field;
            // Two fids share the adjust button, gated on canAdjust equal to one and a known field
            // definition.
            case 50464:
            case 50858:
                BigDecimal canAdjust = getBillingAccessor().getDecimal(header
                        , field_type
                        , "canAdjust", valueIds);
                FieldDefinition normalField88 = mBillingHelper.getPriceCache().getField(fid);
                if (canAdjust.compareTo(BigDecimal.ONE) == 0 && normalField88 != null) {
                    String displayId889 = normalField88.getDisplay(AppContextHolder.getInstance().getLanguage().toString());
                    TradeButtonField2 tradeButton8 = new TradeButtonField2(mContext);
                    tradeButton8.setClickListener(mDataAdapter);
                    tradeButton8.setDisplayName(displayId889);
                    field = tradeButton8;

                    holder.mColumnList.get(index).setField(field);
                    holder.mColumnList.get(index).setTag(R.id.id_billing_adjust_trade_button_field, field);
                    View rootView8 = holder.mRootView;
                    rootView8.setTag(R.id.id_billing_adjust_trade_button_field, field);

                    tradeButton8.setButtonTag(R.id.id_billing_adjust_trade_button_field, field);
                    tradeButton8.setButtonTag(R.id.id_quote_tag_hit_cell, rootView8);
                    tradeButton8.setButtonTag(R.id.id_quote_tag_fid, fid);
                    tradeButton8.setButtonTag(R.id.id_quote_tag_anchor_view, tradeButton8.getButton());
                    tradeButton8.setButtonTag(R.id.id_quote_tag_data_index, valueIds[0]);
                } else {
                    TextField textField = new TextField();
                    holder.mColumnList.get(index).setField(textField);
                    return textField;
                }
                return field;
        }
        return null;
    }

    /**
     * Multi-line layout version of the detail button, handled for fid 50918 only. When canDetail
     * equals one and a definition is known, the button is built, set and tagged on the layout
     * view, which serves as the hit cell because no row root is passed here. Otherwise a new
     * TextField replaces the view's field. Any other fid returns null without changing the view.
     * valueIds[0] must exist when the button is built.
     */
    @Override
    protected Field buildMultiLineField(String header, BillingColumnType field_type, FieldTextView multipleLayoutView, int fid, int... valueIds) {
        Field field = multipleLayoutView.getField();
        Field field_view = field;

        switch (fid) {
            case 50918:

                BigDecimal canDetail = getBillingAccessor().getDecimal(header, field_type, "canDetail", valueIds);
                FieldDefinition normalField = mBillingHelper.getPriceCache().getField(fid);
                if (canDetail.compareTo(BigDecimal.ONE) == 0 && normalField != null) {
                    String displayId = normalField.getDisplay(AppContextHolder.getInstance().getLanguage().toString());
                    TradeButtonField2 tradeButton = new TradeButtonField2(mContext);
                    tradeButton.setClickListener(mDataAdapter);
                    tradeButton.setDisplayName(displayId);
                    field = tradeButton;

                    multipleLayoutView.setField(field);
                    multipleLayoutView.setTag(R.id.id_billing_detail_trade_button_field, field);
                    tradeButton.setButtonTag(R.id.id_billing_detail_trade_button_field, field);
                    tradeButton.setButtonTag(R.id.id_quote_tag_hit_cell, multipleLayoutView);
                    tradeButton.setButtonTag(R.id.id_quote_tag_fid, fid);
                    tradeButton.setButtonTag(R.id.id_quote_tag_anchor_view, tradeButton.getButton());
                    tradeButton.setButtonTag(R.id.id_quote_tag_data_index, valueIds[0]);
                    multipleLayoutView.setTag(R.id.id_billing_detail_trade_button_field, field);
                    return field;
                } else {
                    // The fallback text field is set on the view and returned.
                    field_view = new TextField();
                    multipleLayoutView.setField(field_view);
                    return field_view;
                }

        }
        return null;
    }
}
