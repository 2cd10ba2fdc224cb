/*
 * Shows one account-status row: a text line plus a selection icon. The row keeps no separate
 * selected flag; whether the icon is visible is the selection state, so toggleSelected,
 * clearSelection and isSelected all read or write that one visibility. The class is marked
 * deprecated.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.XImageView;

@Deprecated
public class TradeAccStatusListItemView extends RelativeLayout {

    private XImageView mSelectedIcon;
    private TextView mAccountStatus;

    public TradeAccStatusListItemView(Context context) {
        this(context, null);
    }

    public TradeAccStatusListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {

        Context context = this.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false and then added by hand, so the layout's root sits as a
        // single child inside this RelativeLayout.
        ViewGroup itemView = (ViewGroup) inflater.inflate( AppResources.LayoutRes.layout_trade_acc_status_list_item, this, false );
        this.addView(itemView);

        this.mSelectedIcon = (XImageView) itemView.findViewById( AppResources.IdRes.id_acc_select_icon );
        // Rows start unselected; INVISIBLE rather than GONE keeps the icon's space, so the text
        // does not shift when selection changes.
        this.mSelectedIcon.setVisibility(View.INVISIBLE);

        this.mAccountStatus = (TextView) itemView.findViewById( AppResources.IdRes.acc_status_content );

        ThemeManager mUITheme = ThemeManager.getInstance();
        // The text colour comes from the theme's foreground for this colour key, read once at
        // construction; later theme changes are not picked up.
        ColorPair UiColor = mUITheme.getUiColor( AppResources.ColorRes.color_TRA_TradeOrderAccLoginStatusListItemText );
        this.mAccountStatus.setTextColor(UiColor.foreground);
    }

    public void setAccountStatus(String accountStatus){
        this.mAccountStatus.setText(accountStatus);
    }

    private void setIconVisible(boolean show) {
        if (show) {
            this.mSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            this.mSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flips the icon: a visible icon becomes invisible and the reverse.
     */
    public void toggleSelected() {
        boolean isSelected = this.isSelected();
        this.setIconVisible(!isSelected);
    }

    /**
     * Overrides View.isSelected to report icon visibility, so setSelected on this view does not
     * affect what isSelected returns.
     */
    @Override
    public boolean isSelected() {
        return this.mSelectedIcon.getVisibility() == View.VISIBLE;
    }

    public void clearSelection() {
        this.setIconVisible(false);
    }
}
