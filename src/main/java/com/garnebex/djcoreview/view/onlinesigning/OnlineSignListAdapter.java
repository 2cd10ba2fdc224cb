/*
 * Builds list rows for sign items, each with a caption and a sign button whose text and background
 * follow the item's status. getView creates a row and its SignItemHolder the first time, reuses
 * the holder stored in the row's tag for recycled rows, updates its index, and then calls bind.
 * bind applies the caption color, the status background and, for items that cannot be signed, the
 * applicant text. Tapping a row's button passes that row's current index to the listener from
 * setClickListener.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.dataagent.attr.callback.SignItem;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.ArrayList;

/**
 * 線上簽署主畫面 ArrayAdapter 
 * 
 */
public class OnlineSignListAdapter extends ArrayAdapter<SignItem>{



	protected static final int ID_LAYOUT_ONLINE_SIGN_LISTITEM = ResourceIds.LayoutIds.layout_online_sign_list_item;
	protected static final int ID_ONLINE_SIGN_SIGNBUTTON = ResourceIds.IdRes.id_online_sign_listitem_sign;
	protected static final int ID_ONLINE_SIGN_CAPTION = ResourceIds.IdRes.id_online_sign_listitem_caption;
	
	/**
	 * Row minimum height is the theme font height times this factor; for example, a font 20 pixels
	 * high gives 50.
	 */
	protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
	
	/** 要顯示的簽署項目 arraylist */
	private ArrayList<SignItem> mSignItems = null;
	//項目點擊事件
	protected OnlineSignItemClickListener mClickListener = null;
	protected Context mContext;
	protected int mFontIndex;

	
	/**
	 * Holds the last position passed to getView.
	 */
	private int gIndex=-1;
	
	
	public OnlineSignListAdapter(Context context, 
			ArrayList<SignItem> items) 
		{
		    	super(context, ID_LAYOUT_ONLINE_SIGN_LISTITEM, items);
		    	mContext = context;
		    	mSignItems = items;

		    	// Font 0 from ThemeManager sets the row height.
		    	mFontIndex = 0;	
	}

	/**
	 * Empties the list the adapter was built with, in place.
	 */
	public void clearSignItems() {
		if (mSignItems != null) {
			mSignItems.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SignItemHolder items = null;
		SignItem item = mSignItems.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView =(ViewGroup) inflater.inflate(ID_LAYOUT_ONLINE_SIGN_LISTITEM, 
					parent, false);
			
			
			//updata ROW rang
			float itemHeight = 
					ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT;
			// Rounded to whole pixels; for example, 16.4 times 2.5 is 41.
			int ivH = Math.round(itemHeight);
			convertView.
					setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			
			items = new SignItemHolder(convertView);
			
			int index = position;				
			//公告名稱
			items.mItemCaption.setText(mSignItems.get(index).mTitle);
			items.mItemCaption.setMinHeight(ivH);
			// Updated on every call, recycled rows included, so a tap reports the row's current
			// position.
			items.mItemIndex = index;
			
			//簽署狀態
			items.mBtnSign.setText(mSignItems.get(index).mStatusDesc);
			
			// bind item
			convertView.setTag(items);
		
		} else 
		{
			int index = position;
			items = (SignItemHolder) convertView.getTag();
			items.mItemIndex = index;
			
			items.mItemCaption.setText(mSignItems.get(index).mTitle);

            items.mBtnSign.setText(mSignItems.get(index).mStatusDesc);
		}
		
		gIndex = position;
		// bind data
		items.bind(item);
		
		return convertView;
	}
	

	/**
	 * 設定點擊項目Listener.
	 */
	public void setClickListener(OnlineSignItemClickListener listener) 
	{
		mClickListener = listener;
	}

	/**
	 * 項目 Holder.
	 *
	 */
	private class SignItemHolder {

		protected View mView;
		protected int mItemIndex = 0;
		protected XButton mBtnSign;
		protected TextView mItemCaption;
		public SignItemHolder(View v) {
	
			mView = v;
			mBtnSign = (XButton) mView.findViewById(ID_ONLINE_SIGN_SIGNBUTTON);
			mBtnSign.setPressedDrawable(mBtnSign.getBackground(), true, false);
			mBtnSign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view) {
					// Calls the listener with no null check, so setClickListener must run before
					// any tap.
					mClickListener.onItemSignClick(mItemIndex);
				}
			});
			
			//顯示在listView上
			mItemCaption = (TextView) mView.findViewById(ID_ONLINE_SIGN_CAPTION);
		}
		
		public void bind (final SignItem items) 
		{
			// A null item leaves the row as getView set it.
			if (items == null) return;
			
			mItemCaption.setText(items.mTitle);
            mItemCaption.setTextColor(
                    ViewUtils.getColor(mContext,
                            ResourceIds.ColorIds.color_GEN_Default));
			
			//根據各種不同狀態顯示按鈕背景圖    
		   	int iresId = 
		   			OnlineSignPresenter.getSignButtonBackground(items.mStatus , items.mQualifiedStatus);
		    // check is QualifiedStatus = NOT, and show sign apply description.
            if (items.mQualifiedStatus.compareTo(
                    OnlineSignPresenter.QUALIFIED_SIGN_CAN_NOT_SIGN)==0) {
                // Can't-sign items show the applicant description instead of the status text.
                mBtnSign.setText(items.mQualifiedApplicantDesc);
            }
		   	mBtnSign.setBackgroundResource(iresId);
		         // The pressed drawable is rebuilt from the new background so the pressed look
		         // matches the status.
		         mBtnSign.setPressedDrawable(mBtnSign.getBackground(), true, false);
		}
	} // holder class end

}
