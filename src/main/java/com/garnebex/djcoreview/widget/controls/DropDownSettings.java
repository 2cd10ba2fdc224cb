/*
 * Holds the settings for an auto-suggestion drop-down: the event listener, the views used to align
 * the list and its mask, the list view, a view to move up, a top mask margin and several flags.
 * Each setter only stores its argument in a package-private field, which other classes in this
 * package can read directly.
 */
package com.garnebex.djcoreview.widget.controls;

import android.view.View;
import android.widget.ListView;

public class DropDownSettings{

	AutoSuggestionEditTextController.SuggestionEventListener mEventListener = null;

	View mListAlignView = null;
	View mMaskAlignView = null;
	ListView mDropDownListView = null;
	View mMoveUpView = null;

	/**
	 * Starts at 0, so no extra top margin unless setTopMaskExtraMargin is called.
	 */
	int mTopMaskExtraMargin = 0;

	boolean mIsDropDownListWidthMatchParent = false;
	/**
	 * Unlike the width flag, this and the animation flag start out true.
	 */
	boolean mWillKeyboardOpen = true;

	boolean mIsLeftRightMaskEnabled = true;
	boolean mAnimationEnabled = true;

	public DropDownSettings(){

	}

	public void setEventListener(AutoSuggestionEditTextController.SuggestionEventListener evtListener){
		mEventListener = evtListener;
	}

	public void setListAlignView(View listAlignView){
		mListAlignView = listAlignView;
	}

	public void setMaskAlignView(View maskAlignView){
		mMaskAlignView = maskAlignView;
	}

	public void setDropDownListView(ListView listView){
		mDropDownListView = listView;
	}

	public void setMoveUpView(View views){
		mMoveUpView = views;
	}

	public void setTopMaskExtraMargin(int topMaskExtraMargin){
		mTopMaskExtraMargin = topMaskExtraMargin;
	}

	public void setDropDownListWidthMatchParent(boolean isDropDownListWidthMatchParent){
		mIsDropDownListWidthMatchParent = isDropDownListWidthMatchParent;
	}

	public void setWillKeyboardOpen(boolean willKeyboardOpen){
		mWillKeyboardOpen = willKeyboardOpen;
	}

	public void setAnimationEnabled(boolean bool){
		mAnimationEnabled = bool;
	}
}
