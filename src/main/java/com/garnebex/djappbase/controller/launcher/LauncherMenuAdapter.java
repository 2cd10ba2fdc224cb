/*
 * Supplies the rows of a launcher menu list. Each row shows an item's text and, when the item has
 * an image path, an icon. The icon is loaded over HTTP/HTTPS in a background task, or taken from a
 * path that is read out of the app's data storage. Rows are recycled through a holder kept in the
 * view tag.
 */
package com.garnebex.djappbase.controller.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.launcher.LauncherMenu2;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreview.util.ImageLoadTask;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.RCTextView;

public class LauncherMenuAdapter extends BaseAdapter {

    private LauncherMenu2 mMenuList;
    private LayoutInflater mLayoutInflater;

    public LauncherMenuAdapter(Context context, LauncherMenu2 menuList) {

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuList = menuList;
    }

    @Override
    public int getCount() {
        // The menu and its item list must be non-null, since the count is read straight from them.
        return mMenuList.menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuRowHolder holder;

        if (convertView == null) {

            holder = new MenuRowHolder();

            convertView = mLayoutInflater.inflate(AppResources.AppLayout.layout_launcher_sidebar_row, null);
            holder.icon = (BitmapFitImageView) convertView.findViewById(AppResources.AppId.launcher_sidebar_list_row_icon);
            holder.text = (RCTextView) convertView.findViewById(AppResources.AppId.launcher_sidebar_list_row_text);

            // The holder is stored in the tag so that a recycled row reuses its looked-up views in
            // the else branch.
            convertView.setTag(holder);

        } else {
            holder = (MenuRowHolder) convertView.getTag();
        }

        MenuItem2 item = mMenuList.menuItems.get(position);

        // The icon is cleared first, so a null or empty image path leaves the row without an icon.
        holder.icon.setImageBitmap(null);
        if (item.imgPath != null && !item.imgPath.isEmpty()) {
            // The URL scheme picks the icon source; schemes other than HTTP, HTTPS and FILE leave
            // the icon empty.
            UrlCommand urlCommand = UrlParser.parseUrl(item.imgPath);

            switch (urlCommand.mScheme) {
                case HTTP:
                case HTTPS:
                    // Loads asynchronously; when the task finishes, the listener puts the bitmap
                    // on the image view the task was given.
                    new ImageLoadTask(holder.icon, new ImageLoadTask.ImageBitmapListener() {
                        @Override
                        public void onImageBitmapLoaded(ImageView imageView, Bitmap image) {
                            imageView.setImageBitmap(image);
                        }
                    }).execute(urlCommand.mUrl);

                    break;

                case FILE:
                    // For FILE, the text that data storage holds for the command's context value
                    // is the bitmap path handed to the icon view.
                    String path = BaseApp.getInstance().getDataStorage().readText(urlCommand.mCtx);

                    holder.icon.setBitmap(path);

                    break;
            }
        }

        holder.text.setText(item.text);

        return convertView;
    }

    /**
     * Caches the icon and text views of one recycled row.
     */
    static class MenuRowHolder {
        BitmapFitImageView icon;
        RCTextView text;
    }
}
