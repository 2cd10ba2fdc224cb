/*
 * Checkable launcher button that shows either a text label or a pair of images, one for the
 * unchecked state and one for the checked state. Child views are looked up once inflation
 * finishes, so setters that touch them must run after onFinishInflate. setChecked updates
 * selection and the text view, notifies both listeners only on a real change, and swaps which
 * image is visible. In text mode, each measure pass picks a left, right or middle background from
 * the button's position among its parent's children.
 */
package com.garnebex.djmodelauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.chekablebutton.CheckableWidget;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedChangeListener;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;

public class LauncherModeButton extends RelativeLayout implements CheckableWidget
{
	protected boolean mImageOnly = false;
	protected boolean mChecked = false;
	protected CheckedTextView mCheckedTextView = null;
	protected BitmapFitImageView mBitmapFitImageViewNormal = null;
	protected BitmapFitImageView mBitmapFitImageViewChecked = null;
	protected CheckedChangeListener mCheckChangeListener;
	protected CheckedChangeListener mOnCheckedChangeWidgetListener;
	
	public LauncherModeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * An unchecked path alone switches the button to image-only mode, but bitmaps load only when
	 * both paths are non-empty. The visibility refresh keeps the shown image in step with the
	 * current state.
	 */
	public void setImagePaths(String stateUnchecked, String stateChecked)
	{
		if(!DjHelper.isNullOrEmpty(stateUnchecked))
		{
			this.mImageOnly = true;
		}

		if(!DjHelper.isNullOrEmpty(stateUnchecked) && !DjHelper.isNullOrEmpty(stateChecked))
		{
			mBitmapFitImageViewNormal.setBitmap(stateUnchecked);
			mBitmapFitImageViewChecked.setBitmap(stateChecked);
		}

		updateCheckedImage();
	}
	
	public void setText(String text)
	{
		mCheckedTextView.setText(text);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mCheckedTextView = (CheckedTextView)findViewById(LauncherResources.IdRes.id_launcher_mode_button_checked_text_view);
		mBitmapFitImageViewNormal = (BitmapFitImageView)findViewById(LauncherResources.IdRes.id_launcher_mode_button_image_view_normal);
		mBitmapFitImageViewNormal.setAutoResizeHeight(true);
		mBitmapFitImageViewChecked = (BitmapFitImageView)findViewById(LauncherResources.IdRes.id_launcher_mode_button_image_view_checked);
		mBitmapFitImageViewChecked.setAutoResizeHeight(true);

		setBadgeCount(0);
	}
	
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	super.onMeasure(widthMeasureSpec,heightMeasureSpec);

		// Image-only buttons keep their own background and skip the position check.
		if (mImageOnly)
		{
			return;
		}
    	
    	ViewGroup viewGroup = (ViewGroup)this.getParent();
    	
    	View first = viewGroup.getChildAt(0);
    	View last = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
    	
		// The first child gets the left background and the last gets the right one. A lone child
		// counts as first, so it gets the left background.
		if(first == this)
		{
			this.setBackgroundResource(LauncherResources.DrawableRes.drawable_launcher_mode_button_background_left);
    	}
    	else if(last == this)
    	{
    		this.setBackgroundResource(LauncherResources.DrawableRes.drawable_launcher_mode_button_background_right);
    	}
    	else
    	{
    		this.setBackgroundResource(LauncherResources.DrawableRes.drawable_launcher_mode_button_background);
    	}
    }
    
    public void setOnCheckChangeListener(CheckedChangeListener listener)
	{
		mCheckChangeListener = listener;
	}

	@Override
	public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener)
	{
		mOnCheckedChangeWidgetListener = listener;
	}

	@Override
	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}
	
	@Override
	public void setChecked(boolean checked)
	{
		// setSelected and the text view update on every call, even when the state is unchanged.
		// Listeners fire only when the state differs, so calling setChecked(true) twice notifies
		// them once.
		boolean lastChecked = isChecked();

		setSelected(checked);
		
		mCheckedTextView.setChecked(checked);

		if(lastChecked != checked)
		{
			mChecked = checked;
			if (mCheckChangeListener != null)
			{
				mCheckChangeListener.onCheckedChanged(this, checked);
			}

			if (mOnCheckedChangeWidgetListener != null)
			{
				mOnCheckedChangeWidgetListener.onCheckedChanged(this, checked);
			}
		}

		updateCheckedImage();
	}

	protected void updateCheckedImage()
	{
		if(!mChecked)
		{
			mBitmapFitImageViewNormal.setVisibility(VISIBLE);
			mBitmapFitImageViewChecked.setVisibility(INVISIBLE);
		}
		else
		{
			mBitmapFitImageViewNormal.setVisibility(INVISIBLE);
			mBitmapFitImageViewChecked.setVisibility(VISIBLE);
		}
	}
	
	public void setBadgeCount(int count)
	{
	}
}
