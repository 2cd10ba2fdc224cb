/*
 * Lists subject entries as text rows, colouring the row whose second value equals the selected
 * symbol with the active colour and every other row with the normal colour. Each row's selection
 * image is made invisible when its holder is created, so the highlight is carried by text colour
 * alone.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;

import java.util.List;

public class WarrantSubjectAdapter extends com.garnebex.djcoreapp.warrant.WarrantSubjectAdapter {

    /**
     * Static, so each new adapter overwrites the colours for all instances with values resolved
     * from its own context.
     */
    private static int TEXT_COLOR_NORMAL;
    private static int TEXT_COLOR_ACTIVE;

    public WarrantSubjectAdapter(Context ctx, int resID, List<Pair2<String,String>> list) {
        super(ctx, resID, list, 0);

        TEXT_COLOR_NORMAL = ViewUtils.getColor(ctx, AppResources.ColorRes.color_quote_warrant_search_item_text);
        TEXT_COLOR_ACTIVE = ViewUtils.getColor(ctx, AppResources.ColorRes.color_default_sky_blue);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        SubjectViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);

            viewHolder = new SubjectViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) view.getTag();
        }

        if (mList != null) {
            viewHolder.setItemText(mList.get(pos).first);

            // The text shown comes from first, while the match uses second with a case-sensitive
            // equals; a null selection matches no row.
            boolean isActive = mList.get(pos).second.equals(mSelectSymbolEx);

            if (isActive) {
                viewHolder.setItemActive(true);
            } else {
                viewHolder.setItemActive(false);
            }
        }

        return view;
    }

    private class SubjectViewHolder {
        protected View mView;
        protected TextView mWarrantItemText;

        public SubjectViewHolder(View view) {
            super();

            mView = view;
            mWarrantItemText = (TextView)view.findViewById(ID_WARRANT_SEARCH_SUBJECT_ITEM_TEXT);

            View selectedImageView = view.findViewById(ID_WARRANT_SEARCH_SUBJECT_SELECT_IMAGE);
            // Made INVISIBLE once, when the holder is created, so the image still keeps its space
            // in the layout.
            selectedImageView.setVisibility(View.INVISIBLE);
        }

        public void setItemText(String text) {
            mWarrantItemText.setText(text);
        }

        /**
         * Both branches set a colour, so a recycled row never keeps the previous row's highlight.
         */
        public void setItemActive(boolean active) {
            if (active) {
                mWarrantItemText.setTextColor(TEXT_COLOR_ACTIVE);
            } else {
                mWarrantItemText.setTextColor(TEXT_COLOR_NORMAL);
            }
        }
    }
}
