/*
 * Builds and drives one launcher page: a movable grid of menu items backed by a MenuGridAdapter,
 * an optional background image, and a bottom row of shortcut buttons chosen by a comma-separated
 * key list. The owner creates the page, sets the listener and bottom keys, then calls createView,
 * which inflates the layout once and reuses it afterward. Grid clicks go to the PageListener, with
 * long clicks posted to the main thread, while bottom-button clicks go straight to the ModeHost as
 * launch actions. Edit and freeze flags may be set before or after the view exists and are applied
 * when the grid is built. release drops the views and every reference the page holds.
 */
package com.garnebex.djmodelauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodelauncher.adapter.MenuGridAdapter;
import com.garnebex.djmodelauncher.gridview.MovableGridView;
import com.garnebex.djmodelauncher.widget.GridPageFrameLayout;

import java.util.ArrayList;

public class LauncherPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Callback for the owning mode; it receives the adapter's menu type with each item.
	 */
	public interface PageListener
	{
		void onMenuItemClick(LauncherData.LauncherArea menuType, MenuItem2 menuItem, Bitmap imgBitmap);
	
		void onMenuItemLongClick(LauncherData.LauncherArea menuType, MenuItem2 menuItem, View itemView, int position);
	}
	
	protected Context mContext = null;
	protected ModeHost mModeHost = null;
	protected LauncherSettings mLauncherConfig = null;
	/**
	 * Comma-separated menu keys for the bottom row; an empty or null list hides the row.
	 */
	protected String mBottomItemKeyList = "";
	protected ArrayList<MenuItem2> mMenuItems = new ArrayList<MenuItem2>();

	protected GridPageFrameLayout mView = null;

	protected BitmapFitImageView mBitmapImageView = null;

	protected MovableGridView mGridView = null;
	protected LinearLayout mBottomContainer = null;
	protected MenuGridAdapter mGridAdapterBase = null;

	protected boolean mEditMode = false;
	protected boolean mDraggable = false;	
	protected boolean mFreezeMode = false;
	
	protected PageListener mCallback = null;
	
	public LauncherPage(Context context, ModeHost modeHost, LauncherSettings config, MenuGridAdapter adapter)
	{
		mContext = context;
		mModeHost = modeHost;
		mLauncherConfig = config;
		mGridAdapterBase = adapter;
	}

	public void setListener(PageListener listener)
	{
		mCallback = listener;
	}
	
	public void setBottomItemKeyList(String bottomItemKeyList)
	{
		mBottomItemKeyList = bottomItemKeyList;
	}
	
	public View createView(ViewGroup root)
	{
		// The view is built only once and later calls return the same instance, so the bottom keys
		// must be set before the first call.
		if(mView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mView = (GridPageFrameLayout)inflater.inflate(LauncherResources.LayoutRes.layout_shortcut_grid_page, root, false);
			mBitmapImageView = (BitmapFitImageView)mView.findViewById(LauncherResources.IdRes.id_shortcut_page_bitmap);
			mBitmapImageView.setImageAlign(BitmapFitImageView.ImageAlign.bottom);
			setupGrid();
			populateBottomItems();
			mGridView.setOnItemClickListener(this);
			mGridView.setOnItemLongClickListener(this);
			
			// Edit mode requested before the view existed is applied here.
			if(mEditMode)
			{
				mGridView.enterEditMode();
			}
		}
		
		return mView;
	}

	public View getView()
	{
		return mView;
	}

	public MovableGridView getGridView()
	{
		return mGridView;
	}

	protected void populateBottomItems()
	{
		mBottomContainer = (LinearLayout)mView.findViewById(LauncherResources.IdRes.id_shortcut_page_bottom_container);
		
		if (mBottomItemKeyList == null || mBottomItemKeyList.isEmpty())
		{
			mBottomContainer.setVisibility(View.GONE);
		}
		else
		{
			// Each key is looked up in the APP_SHORTUCT area and keys with no match are skipped.
			// For example, "A,B" where only B exists yields one button.
			String[] keyValues = mBottomItemKeyList.split(",");
			
			for(String value : keyValues)
			{
				MenuItem2 menuItem = mLauncherConfig.getLauncherData().findMenuItemIn(LauncherData.LauncherArea.APP_SHORTUCT, value);
	
				if(menuItem != null)
				{
					mBottomContainer.addView(createBottomButton(mBottomContainer, menuItem));
				}
			}
			
			mBottomContainer.requestLayout();
		}
	}

	public View createBottomButton(ViewGroup parent, MenuItem2 menuItem)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View buttonView = inflater.inflate(LauncherResources.LayoutRes.layout_shortcut_grid_page_bottom_button, parent, false);
		AutoFitTextView textView = (AutoFitTextView)buttonView.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_text_view);
		BitmapFitImageView imageView = (BitmapFitImageView)buttonView.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_full_image_view);
		
		imageView.setAutoResizeHeight(true);
		buttonView.setTag(menuItem);

		// A null item still yields a button, left invisible so it keeps its slot. The tag holds
		// the item so the click handler can read it back from the view.
		if (menuItem == null)
		{
			buttonView.setVisibility(View.INVISIBLE);
		}
		else
		{
			textView.setText(menuItem.text);
			if (menuItem.imgPath != null && !menuItem.imgPath.isEmpty())
			{
				// Icons load through the adapter's bitmap tool only when the item has an image
				// path; otherwise only the text shows.
				mGridAdapterBase.getItemBitmapUpdateTool().bindIcon(imageView, menuItem);
			}
			
			buttonView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mModeHost.onModeWindowNotify(this, ModeAction.LauncherLaunchItem, null, (MenuItem2)v.getTag());
				}
			});
		}
		
		return buttonView;
	}
	
	public void applyBackground(int id)
	{
		Drawable drawable = ViewUtils.getDrawable(mContext, id);
		
		// Bitmap drawables go to the bottom-aligned image view, which is then shown. Any other
		// drawable becomes the grid's own background.
		if (drawable instanceof BitmapDrawable)
		{
			mBitmapImageView.setBitmap(id);
			mBitmapImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			ViewUtils.setBackground(mGridView, drawable);
		}
	}
	
	public void setGridExpandHeight(boolean value)
	{
		mGridView.setExpandHeight(value);
	}
	
	protected void setupGrid()
	{
		int columnCount = getColumnCount();
		
		mGridView = (MovableGridView)mView.findViewById(LauncherResources.IdRes.id_shortcut_page_grid);
		mGridView.setNumColumns(columnCount);

		mGridView.setAdapter(mGridAdapterBase);
		// Freeze mode set before the view existed is carried over here.
		mGridView.setFreezeMode(mFreezeMode);
	}

	public int getColumnCount()
	{
		return mContext.getResources().getInteger(LauncherResources.IntegerRes.launcher_grid_column_count);
	}

	public void release()
	{
		if(mView != null)
		{
			mView.releaseViews();
			mView = null;
		}
		
		mCallback = null;
		mModeHost = null;
		mLauncherConfig = null;
		mContext = null;
		mMenuItems = null;
		mGridAdapterBase = null;
		mGridView = null;
		mBitmapImageView = null;
		mBottomContainer = null;
	}

	public void enableEditMode()
	{
		mEditMode = true;

		if(mGridView != null)
		{
			mGridView.enterEditMode();
		}
	}

	public void setDraggable(boolean value)
	{
		mDraggable = value;
	}

	public void setFreezeMode(boolean value)
	{
		mFreezeMode = value;
		
		if(mGridView != null)
		{
			mGridView.setFreezeMode(value);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mCallback != null)
		{
			// The bitmap passed on is the one shown in the clicked cell's icon view, or null if
			// the cell has no such view.
			final MenuItem2 menuItem = (MenuItem2) mGridAdapterBase.getItem(position);
			
			Bitmap bitmap = null;
			BitmapFitImageView imageView = (BitmapFitImageView)view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_image_view);
			
			if(imageView != null)
			{
				bitmap = imageView.getBitmap();
			}
			
			mCallback.onMenuItemClick(mGridAdapterBase.getMenuType(), menuItem, bitmap);
		}		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id)
	{
		if(mCallback != null)
		{
			final MenuItem2 menuItem = (MenuItem2) mGridAdapterBase.getItem(position);
			
			// The long-click callback is posted to run later on the main thread rather than inside
			// touch handling. Returning true consumes the event, so no plain click follows.
			MainThread.post(new Runnable()
			{
				@Override
				public void run()
				{
					mCallback.onMenuItemLongClick(mGridAdapterBase.getMenuType(), menuItem, itemView, position);
				}
			});
		}
		
		return true;
	}
	
	public void clearChildAnimations()
	{
		for (int idx = 0; idx < mGridView.getChildCount(); idx++)
		{
			View child = mGridView.getChildAt(idx);

			if(child != null)
			{
				child.clearAnimation();
			}
		}		
	}
	
	public void remeasureGrid()
	{
		// Measures the grid at its current exact width with a height capped at 65535, so it
		// reports its full content height. That height is then fixed in its layout params.
		int maxSize = 65535;
		int wSpec = View.MeasureSpec.makeMeasureSpec(maxSize, View.MeasureSpec.AT_MOST);
		mGridView.measure(View.MeasureSpec.makeMeasureSpec(mGridView.getWidth(), View.MeasureSpec.EXACTLY), wSpec);
		int height = mGridView.getMeasuredHeight();
		ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
		lp.height = height;
		mGridView.setLayoutParams(lp);
	}
	
	public int getItemOffset(MenuItem2 menuItem)
	{
		// The adapter index is used directly as a child index. For a found item the result is
		// whatever height the adapter's delete animation reports; for an absent item it is 0.
		int idx = mGridAdapterBase.indexOfMenuItem(menuItem);
		
		if(idx >= 0)
		{
			View itemView = mGridView.getChildAt(idx);
			int itemHeight = mGridAdapterBase.playDeleteAnimation(itemView);
			
			return itemHeight;
		}
		
		return 0;
	}

	public void updateGridVisibility()
	{
		if ((mView != null) && (mGridAdapterBase != null))
		{
			if(mGridAdapterBase.getCount() == 0)
			{
				mGridView.setVisibility(View.GONE);
			}
			else
			{
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hidePage()
	{
		if (mView != null)
		{
			mView.setVisibility(View.GONE);
		}
	}
}
