/*
 * Draws launcher items as rectangular cells with a name label and an auto-height icon, delegating
 * icon choice to LauncherItemBitmapUpdateTool. It reads mMenuItems directly, so the hint item
 * never appears, and a tap sends the bound item to the mode host.
 */
package com.garnebex.djmodelauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

public class RectangleGridAdapter extends MenuGridAdapter {

    public RectangleGridAdapter(Context context, ModeHost modeHost, GridAdapterCallback gridAdapterCallBack) {
        super(context, modeHost, gridAdapterCallBack);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int resLayout = LauncherResources.LayoutRes.layout_shortcut_grid_page_rectangle_cell;

        View view = convertView;
        AutoFitTextView textViewName;
        final BitmapFitImageView shortcutImage;

        final MenuItem2 menuItem = mMenuItems.get(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(resLayout, parent, false);
        }

        textViewName = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_text_view);
        shortcutImage = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_image_view);
        shortcutImage.setAutoResizeHeight(true);

        // The click listener reads the item from the tag, so a recycled view always launches the
        // item it currently shows.
        view.setTag(menuItem);

        if (menuItem == null) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }

        view.setVisibility(View.VISIBLE);
        textViewName.setText(menuItem.text);

        mLauncherItemBitmapUpdateTool.bindIcon(shortcutImage, menuItem);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LauncherLaunchItem is sent with the listener itself as the source.
                mModeHost.onModeWindowNotify(this, ModeAction.LauncherLaunchItem, null, (MenuItem2) v.getTag());
            }
        });

        return view;
    }

}
