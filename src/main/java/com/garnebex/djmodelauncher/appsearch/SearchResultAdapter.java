/*
 * Feeds an ExpandableListView with search results. Each group is a MenuItem2 or a LauncherMenu,
 * and mChilds holds the items listed under each group at the same index. Rows whose item is
 * already a favorite are greyed out. Touches on disabled group rows are swallowed through a tag
 * that getGroupView writes and onTouch reads. Group icons come either from a cache keyed by kila,
 * which background downloads fill before triggering a rebind, or from local files. Clicks on
 * checked-text views toggle items in an insertion-ordered map of picks to add to favorites.
 */
package com.garnebex.djmodelauncher.appsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherMenu;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.util.ImageLoadTask;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.RCTextView;
import com.garnebex.djmodelauncher.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultAdapter extends BaseExpandableListAdapter  implements OnClickListener, OnTouchListener {
	/**
	 * View tag keys. setTag(int, Object) needs resource ids as keys, so layout ids are reused here
	 * to keep the three tags distinct.
	 */
	private static final int launcher_app_search_group_enable_tag = R.id.id_launcher_app_search_group_text;
	private static final int launcher_app_search_indicator_index = R.id.id_launcher_app_search_group_indicator;
	private static final int launcher_app_search_indicator_expanded = R.id.id_launcher_app_search_group_image;
	private static final Logger logger = LoggerFactory.getLogger(SearchResultAdapter.class);

	protected ModeHost mHost = null;
	protected Context mContext = null;
	protected ExpandableListView mListView = null;
	protected String mKeyword = null;
	protected LauncherData mLauncherData = null;
	protected LauncherSettings mLauncherConfig  = null;
	/**
	 * mChilds must have one list per group at the same index, because getChild and
	 * getChildrenCount look it up by group position.
	 */
	protected Vector<Object> mGroups = null;
	protected Vector<LinkedList<MenuItem2>> mChilds = null;
	/**
	 * Downloaded group icons keyed by kila. loadImage checks this map before starting any new
	 * fetch.
	 */
	protected HashMap<String, Bitmap> mBitmapMap = null;
	/**
	 * Picks toggled in onClick, keyed by kila. LinkedHashMap keeps them in the order they were
	 * checked.
	 */
	protected LinkedHashMap<String, MenuItem2> mAddToFavoriteMap = null;


	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(
			int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and rebound below; inflation happens only when none is
		// given.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_launcher_app_search_child_item, parent, false);
		}
		AutoFitTextView fitText = (AutoFitTextView)convertView.findViewById(R.id.id_launcher_app_search_group_child_text);
		MenuItem2 menu = (MenuItem2) getChild(groupPosition, childPosition);
		if(menu != null) {
			fitText.setText(menu.text);
		}else {
			fitText.setText("");
		}
		if(menu != null) {
			// A null result means the item is not yet a favorite, so the row stays enabled with
			// the normal background. Otherwise the row is disabled and shaded.
			if(mLauncherData.myFavorite.findMenuItem(menu.kila) == null)
			{
				fitText.setEnabled(true);
				convertView.setBackgroundColor(
						ViewUtils.getColor(mContext, R.color.color_launcher_app_search_group_child_background));
			} else {
				fitText.setEnabled(false);
				convertView.setBackgroundColor(
						ViewUtils.getColor(mContext, R.color.color_launcher_app_search_group_child_background_enable_false));
			}
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return mChilds.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(
			final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RCTextView menuText = null;
		ImageView groupIndicator = null;
		// Listeners are attached only when a row is first inflated. The indicator listener reads
		// the group position and expanded state from tags refreshed on every bind, so a recycled
		// row acts on the group it now shows.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_launcher_app_search_group_item, parent, false);
			convertView.setOnTouchListener(this);
			groupIndicator = (ImageView)convertView.findViewById(R.id.id_launcher_app_search_group_indicator);
			groupIndicator.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The group is toggled only on ACTION_UP. Returning true for every event means
					// the indicator consumes the whole touch and does the toggling itself.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						int id = (Integer)v.getTag(launcher_app_search_indicator_index);
						boolean expanded = (Boolean)v.getTag(launcher_app_search_indicator_expanded);
						if(expanded) {
							mListView.collapseGroup(id);
						}else {
							mListView.expandGroup(id);
						}
					}
					return true;
				}
			});
		}
		menuText = (RCTextView)convertView.findViewById(R.id.id_launcher_app_search_group_text);
		groupIndicator = (ImageView)convertView.findViewById(R.id.id_launcher_app_search_group_indicator);
		int n = getChildrenCount(groupPosition);
		// The indicator appears only for groups with children. INVISIBLE rather than GONE keeps
		// its layout space.
		if(n > 0) {
			groupIndicator.setVisibility(View.VISIBLE);
			groupIndicator.setTag(launcher_app_search_indicator_index, Integer.valueOf(groupPosition));
			groupIndicator.setTag(launcher_app_search_indicator_expanded, Boolean.valueOf(isExpanded));
			if(isExpanded) {
				groupIndicator.setImageDrawable(
						ViewUtils.getDrawable(mContext, R.drawable.icon_launcher_app_search_group_indicator_open));
			} else {
				groupIndicator.setImageDrawable(
						ViewUtils.getDrawable(mContext, R.drawable.icon_launcher_app_search_group_indicator_close));
			}
		}else {
			groupIndicator.setVisibility(View.INVISIBLE);
		}
		BitmapFitImageView bitmapView = (BitmapFitImageView)convertView.findViewById(R.id.id_launcher_app_search_group_image);
		Object group = getGroup(groupPosition);
		if(group instanceof MenuItem2) {
			String my_app_type = LauncherData.LauncherArea.HOST_APP.getName();
			MenuItem2 menuItem = (MenuItem2)group;
			menuText.setText(menuItem.text);
			// Entries of the host-app type show this application's own icon instead of a loaded
			// image.
			if(menuItem.type.equals(my_app_type)) {
				bitmapView.setBitmap(mContext.getApplicationInfo().icon);
			}else if(menuItem.imgPath != null && !menuItem.imgPath.isEmpty()) {
				loadImage(mHost, bitmapView, menuItem);
			}else {
				bitmapView.setImageBitmap(null);
			}
			// A group is selectable only if it is neither a favorite nor the host-app entry. The
			// result goes into the tag that onTouch checks.
			if(mLauncherData.myFavorite.findMenuItem(menuItem.kila) == null && !menuItem.type.equals(my_app_type)){
				menuText.setEnabled(true);
				convertView.setTag(launcher_app_search_group_enable_tag, Boolean.valueOf(true));
			} else {
				menuText.setEnabled(false);
				convertView.setTag(launcher_app_search_group_enable_tag, Boolean.valueOf(false));
			}
		}else {
			// Groups that are not MenuItem2, such as LauncherMenu sections, are always tagged
			// enabled.
			convertView.setTag(launcher_app_search_group_enable_tag, Boolean.valueOf(true));
		}
		if(group instanceof LauncherMenu) {
			menuText.setText(((LauncherMenu)group).title);
		}
		return convertView;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// A missing tag counts as enabled. For example, a favorite's row is tagged false, so this
		// returns true and consumes the touch before the list can act on it.
		Object enabledTag = v.getTag(launcher_app_search_group_enable_tag);
		boolean enabled = true;
		if(enabledTag != null) {
			enabled = (Boolean)enabledTag;
		}

		return !enabled;
	}

	public void onClick(View v) {
		// Only CheckedTextView clicks whose tag holds a MenuItem2 are handled. A second click on
		// the same item unchecks it and removes it from the map.
		if(v instanceof CheckedTextView) {
			CheckedTextView cv = (CheckedTextView)v;
			Object tag = v.getTag();
			if(tag != null) {
				MenuItem2 menuItem = (MenuItem2)tag;
				if(mAddToFavoriteMap.containsKey(menuItem.kila)) {
					cv.setChecked(false);
					mAddToFavoriteMap.remove(menuItem.kila);
				}else {
			    	cv.setChecked(true);
			    	mAddToFavoriteMap.put(menuItem.kila, menuItem);
				}
			}
		}
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	protected void loadImage(
			ModeHost host,
			final BitmapFitImageView imgView, 
			MenuItem2 item) {
		// A cache hit avoids any download. Only network images are cached; file images are read
		// again on each bind.
		Bitmap bitmap = mBitmapMap.get(item.kila);
		if(bitmap != null) {
			imgView.setImageBitmap(bitmap);
		} else if(item.imgPath != null && !item.imgPath.isEmpty()) {
			UrlCommand cmd = UrlParser.parseUrl(item.imgPath);
			// Schemes other than HTTP, HTTPS and FILE leave the image view unchanged.
			switch(cmd.mScheme) {
				case HTTP:
				case HTTPS:
					// The task is tagged with kila so the bitmap lands in the cache under that
					// key. notifyDataSetChanged then rebinds the rows, and the next getGroupView
					// finds the bitmap in the cache. Nothing writes to imgView here, since that
					// view may already show another group by then.
					new ImageLoadTask(item.kila, new ImageLoadTask.TagBitmapListener() {
						
						@Override
						public void onTagBitmapLoaded(String tag, Bitmap bitmap) {
							mBitmapMap.put(tag, bitmap);
							notifyDataSetChanged();
						}
					}).execute(cmd.mUrl);
					break;
				case FILE:
					// The bundle manager turns the URL's context part into text that is used as a
					// local file path. A missing file clears the image.
					String file = host.BundleManager().readText(cmd.mCtx);
					File f = new File(file);
					if(f.exists()) {
						imgView.setBitmap(file);
					} else {
						imgView.setImageBitmap(null);
					}
					break;
			}
		}else {
			imgView.setImageBitmap(null);			
		}
	}

}
