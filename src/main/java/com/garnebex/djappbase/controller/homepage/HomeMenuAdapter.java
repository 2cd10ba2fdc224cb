/*
 * Supplies home page menu cells to a list view, one for each item in the list given at
 * construction. Each cell is an inflated layout whose root is a BitmapFitImageView. getView reuses
 * recycled cells through a tag holder, looks up the icon's file name through the app's bundle
 * manager and passes it to the image view. When a row height has been set, getView also applies it
 * to the cell.
 */
package com.garnebex.djappbase.controller.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.trade.broker.HomePageConfig;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter
{
    private LayoutInflater              mLayoutInflater;
    /**
     * Stored as given and read on every getCount and getView call, so it must not be null.
     */
    private List<HomePageConfig.HomePageMenuItem> mMenuItemList;

    private int                         mRowHeight = 0;

    public HomeMenuAdapter( Context context, List<HomePageConfig.HomePageMenuItem> menuItemList )
    {
        mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mMenuItemList = menuItemList;
    }

    @Override
    public int getCount()
    {
        return mMenuItemList.size();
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
        MenuCellHolder holder;
        if( convertView == null ) {
            view = mLayoutInflater.inflate( R.layout.layout_homepage_menu_cell, null );
            holder = new MenuCellHolder();
            // The layout's root view is the image view itself, so this cast fails if the root of
            // that layout becomes another view type.
            holder.icon = (BitmapFitImageView)view;
            view.setTag( holder );
        } else {
            view = convertView;
            holder = (MenuCellHolder)view.getTag();
        }

        String fullFileName =
                BaseApp.getInstance().getBundleManager().readText( mMenuItemList.get(position).icon );

        holder.icon.setBitmap(fullFileName);
        // Rewritten on every bind, including reused cells, so the holder always refers to the item
        // now shown.
        holder.item = mMenuItemList.get(position);


        // Zero means no override, so the layout keeps its own height. A height passed to
        // setRowHeight only affects views returned by later getView calls.
        if(mRowHeight != 0) {
            //利用指定item的height來設定row height
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mRowHeight));
        }

        return view;
    }

    public void setRowHeight( int height ) {
        this.mRowHeight = height;
    }

    static class MenuCellHolder
    {
        BitmapFitImageView icon;
        HomePageConfig.HomePageMenuItem item = null;
    }
}
