/*
 * Supplies sidebar menu cells, each with an icon and a text label, for the menu items given at
 * construction. getView reuses recycled cells through SidebarCellHolder, sets the label, and
 * starts an asynchronous image load only when the cell has no image or holds a different item's
 * path. The holder remembers which image path the cell now shows, so a late load result for an
 * earlier item is discarded. It also keeps the bound item's id and URLs.
 */
package com.garnebex.djappbase.controller.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.data.trade.broker.HomePageConfig;
import com.garnebex.djcoreview.util.ImageLoadTask;

import java.util.List;

public class SidebarAdapter extends BaseAdapter
{
    private LayoutInflater              mLayoutInflater;

    List<HomePageConfig.HomePageMenuItem> mMenuList = null;

    public SidebarAdapter( Context context, List<HomePageConfig.HomePageMenuItem> menuList )
    {
        mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mMenuList = menuList;
    }

    @Override
    public int getCount()
    {
        return mMenuList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return null;
    }

    @Override
    public long getItemId( int position )
    {
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view;
        SidebarCellHolder holder;
        if( convertView == null ) {
            view = mLayoutInflater.inflate( R.layout.layout_homepage_sidebar_cell, null );
            holder = new SidebarCellHolder();
            holder.icon = (ImageView)view.findViewById( R.id.id_homepage_sidebar_icon );
            holder.text = (TextView)view.findViewById( R.id.id_homepage_sidebar_text );
            view.setTag( holder );
        } else {
            view = convertView;
            holder = (SidebarCellHolder)view.getTag();
        }

        HomePageConfig.HomePageMenuItem menuItem = mMenuList.get( position );

        Log.i("test", "image path:" + menuItem.imgPath);
        // Loading happens when the view has no image or was showing another item's image.
        if( holder.icon.getDrawable() == null || !TextUtils.equals( menuItem.imgPath, holder.imgPath ) ) {
            // Clears the previous item's image at once so it is not shown while the new one loads.
            // The new path is recorded before the load starts, so the completion check compares
            // against it.
            holder.icon.setImageDrawable( null );
            holder.imgPath = menuItem.imgPath;
            final SidebarCellHolder cellHolder = holder;
            // Captured at request time; the listener compares it with the holder's path when the
            // bitmap arrives.
            final String requestedPath = menuItem.imgPath;
            String fileName = menuItem.imgPath;
            if(fileName.startsWith("http:") || fileName.startsWith("https:")) {
                //do nothing.
            } else {
                fileName = "http:" + fileName;
            }
            ImageLoadTask imageLoadTask = new ImageLoadTask( holder.icon, new ImageLoadTask.ImageBitmapListener() {
                @Override
                public void onImageBitmapLoaded( ImageView imageView, Bitmap bitmap ) {
                    if( TextUtils.equals( requestedPath, cellHolder.imgPath ) ) {
                        imageView.setImageBitmap( bitmap );
                    }
                }
            } );
            // The load runs on its own thread; if the view is recycled before it finishes, the
            // bitmap is dropped.
            imageLoadTask.execute( fileName );
        }

        holder.text.setText( menuItem.text );

        // Refreshed on every bind, including reused cells, so the holder's id and links always
        // match the item now shown.
        holder.id = menuItem.id;
        holder.url = menuItem.url;
        holder.url2 = menuItem.url2;

        return view;
    }

    static class SidebarCellHolder
    {
        ImageView  icon;
        TextView   text;
        String     id;
        String     url;
        String     url2;
        String     imgPath;
    }
}
