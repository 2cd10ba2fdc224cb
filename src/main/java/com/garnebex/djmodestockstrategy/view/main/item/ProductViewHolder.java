package com.garnebex.djmodestockstrategy.view.main.item;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodestockstrategy.mvp.contract.FieldContract;

/**
 * One product card of a strategy package: a text per quote field the product strip subscribes
 * (BaseProductAdapter.getQuoteFieldID order). Before any quote the first text shows the symbol
 * ID. A tap selects the product through the presenter.
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    private static final int FIELD_COUNT = 4;

    private final FieldContract.FieldPresenter mPresenter;
    private final FieldTextView[] mFieldViews = new FieldTextView[FIELD_COUNT];
    private String mSymbolId;

    public ProductViewHolder(View itemView, FieldContract.FieldPresenter presenter) {
        super(itemView);
        mPresenter = presenter;
        ViewGroup card = (ViewGroup) itemView;
        for (int i = 0; i < FIELD_COUNT; i++) {
            mFieldViews[i] = new FieldTextView(itemView.getContext());
            card.addView(mFieldViews[i]);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSymbolId != null) {
                    mPresenter.onFieldSelected(mSymbolId);
                }
            }
        });
    }

    public void bindFields(Field[] fields, String symbolId) {
        mSymbolId = symbolId;
        for (int i = 0; i < FIELD_COUNT; i++) {
            Field field = (fields == null || i >= fields.length) ? null : fields[i];
            if (field == null) {
                // Back to plain text drawing; the cached field objects are not written to.
                mFieldViews[i].setField(null);
                mFieldViews[i].setText(i == 0 ? symbolId : "");
            } else {
                mFieldViews[i].setField(mPresenter.transformField(field));
            }
        }
    }
}
