/*
 * Hosts the cached-order box as a mode: it inflates a layout, finds the embedded PlaceCacheBoxView
 * and forwards lifecycle and back-key events to it. The stored account type is read only in
 * onActive, where it is handed to the view together with the host just before the view is
 * activated. A value set after activation therefore takes effect only at the next activation.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeMarker;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;

public class PlaceCacheBoxMode extends DalnoRoBase implements ModeMarker {
    protected PlaceCacheBoxView mPlaceCacheBoxView;
    protected AccountType mAccountType;

    public PlaceCacheBoxMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlaceCacheBoxMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflateLayout(inflater, container);

        mPlaceCacheBoxView = (PlaceCacheBoxView) v.findViewById(AppResources.IdRes.id_place_temp_box_view);
        // The back callback dispatches a navigation-back command on the bus; the view calls it
        // from its back control and then clears its selection.
        mPlaceCacheBoxView.setPlaceCacheBoxViewListener(new PlaceCacheBoxView.PlaceCacheBoxListener() {
            @Override
            public void onBack() {
                CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
            }
        });

        return v;
    }

    /**
     * Subclasses may override this to use another layout, which must still hold a
     * PlaceCacheBoxView under the id looked up in onCreateView.
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(AppResources.LayoutRes.layout_mode_place_cache_box, container, false);
    }

    @Override
    protected void onActive(boolean activeHost, boolean activeMode) {
        super.onActive(activeHost, activeMode);

        // Activation needs both host and mode active and deactivation needs both inactive, so a
        // mixed state leaves the view as it was.
        if (activeHost && activeMode) {
            mPlaceCacheBoxView.setAccountType(mAccountType);
            mPlaceCacheBoxView.setIModeHost(mHost);
            mPlaceCacheBoxView.activate();
        } else if (!activeHost && !activeMode) {
            mPlaceCacheBoxView.deactivate();
        }
    }

    public void setAccountType(AccountType type) {
        this.mAccountType = type;
    }

    @Override
    public boolean onBackPressed() {
        // The view returns true only when its presenter reports no changes; otherwise it consumes
        // the back press.
        return mPlaceCacheBoxView.handleBackPressed();
    }
}
