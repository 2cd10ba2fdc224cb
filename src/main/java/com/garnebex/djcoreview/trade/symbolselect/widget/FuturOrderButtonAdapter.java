/*
 * Fills a list with one button per contract, each labeled with that contract's display date. The
 * adapter keeps the caller's list by reference, so setDataList swaps it in and asks the view to
 * rebind, while clear empties that same list before dropping it. getView inflates a row from the
 * resource id given at construction only when no recycled row is passed in. It stores the found
 * button in a holder set as the row's tag, and on every call writes the label from the list at
 * that position.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuturOrderButtonAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(FuturOrderButtonAdapter.class);

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    static class OrderButtonHolder {
        XButton orderButton;
    }

    protected static final int ID_FUTURE_ORDER_BUTTON = IdRes.id_trade_symbol_futeure_order_button;

    private final String TAG = this.getClass().getSimpleName();

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected List<ContractDetail> mDataList = null;
    protected int mResourceId = 0;

    public FuturOrderButtonAdapter(Context context, int resourceId, List<ContractDetail> dataList) {
        mContext = context;
        mDataList = dataList;
        mResourceId = resourceId;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empties the list the caller passed in, since mDataList is that same object, and then drops
     * the reference; no rebind is requested here.
     */
    public void clear() {
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }

    public void setDataList(List<ContractDetail> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mDataList.size();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read through getItemAt instead, which returns the typed ContractDetail; this
        // returns null for every position.
        return null;
    }

    public ContractDetail getItemAt(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        OrderButtonHolder holder;

        // The setup below runs once per inflated row; a recycled row already has its holder and
        // pressed drawable, so only its label needs rewriting.
        if (rowView == null) {

            rowView = mInflater.inflate(mResourceId, null);

            holder = new OrderButtonHolder();

            holder.orderButton = (XButton) rowView.findViewById(ID_FUTURE_ORDER_BUTTON);
            Drawable drawable = mContext.getResources().getDrawable(DrawableRes.style_symbolselfuture_background);
            holder.orderButton.setPressedDrawable(drawable, true, false);

            rowView.setTag(holder);

            // ShapeDrawable calls resize with the drawable's current size, so the vertical
            // gradient always spans the full button height: the outer color at top and bottom, the
            // inner color held flat from 0.4 to 0.6 of the height, and blends between them.
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    LinearGradient lg = new LinearGradient(0, 0, 0, height,
                            new int[]{
                                    Color.parseColor("#ff1f4ba0"),
                                    Color.parseColor("#ff6898f9"),
                                    Color.parseColor("#ff6898f9"),
                                    Color.parseColor("#ff1f4ba0")
                            },
                            new float[]{0, 0.4f, 0.6f, 1},
                            Shader.TileMode.REPEAT);
                    return lg;
                }
            };
            // A rectangle with 8-pixel rounded corners, painted by the gradient factory above, is
            // set as the pressed drawable after the resource drawable.
            PaintDrawable p = new PaintDrawable();
            float cornerRadius = 8;
            p.setShape(new RectShape());
            p.setShaderFactory(sf);
            p.setCornerRadius(cornerRadius);
            holder.orderButton.setPressedDrawable(p, true, false);

        } else {
            holder = (OrderButtonHolder) rowView.getTag();
        }

        // The null check covers a list dropped by clear; when a list is present, position must be
        // within its size.
        if (mDataList != null) {
            holder.orderButton.setText(mDataList.get(position).getDisplayDate());
        }

        return rowView;
    }
}
