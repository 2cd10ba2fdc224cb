/*
 * Shows a full-screen guide that pages through images, with a title, a close button and a
 * "current/total" indicator. The constructor stores the image id array in a static field, resets
 * the position and inflates the layout. It then sends the close button to NAV_BACK, attaches a
 * GuidePagerAdapter and draws the first indicator. The static array is shared with
 * GuidePagerAdapter, which reads its length and entries. Building another SystemGuideView replaces
 * the array for every adapter. Page selection updates the position and the indicator text.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemGuideView extends RelativeLayout implements ViewPager.OnPageChangeListener{
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG = this.getClass().getSimpleName();
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected UIFontTextView mTitle;
    protected XButton mCloseButton;
    protected ViewPager mViewPager;
    /**
     * Static so the adapter can read it without a reference to this view; it must be non-null
     * whenever the adapter or indicator runs.
     */
    protected static String[] mImageFileIDs;
    protected UIFontTextView mIndicator;
    protected int mCurrentPosition;

    protected ColorPair mColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SystemGuideBG);

    public SystemGuideView(Context context, String[] imageFileIDs) {
        this(context, null, imageFileIDs);
    }

    public SystemGuideView(Context context, AttributeSet attrs, String[] imageFileIDs) {
        super(context, attrs);
        // This must come before setContentView, because attaching the adapter and drawing the
        // indicator both read the array's length.
        mImageFileIDs = imageFileIDs;
        //控制變數
        this.resetPosition();
        setContentView(AppResources.LayoutRes.layout_widget_system_guide_view);
    }

    public static String[] getimageFileIDs() {
        return mImageFileIDs;
    }

    private void resetPosition() {
        this.mCurrentPosition = 0;
    }

    private void setContentView(int layoutId){
        this.setBackgroundColor(mColorPair.background);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        //get view
        mCloseButton = (XButton)findViewById(AppResources.IdRes.id_widget_system_guide_close_button);
        mTitle = (UIFontTextView)findViewById(AppResources.IdRes.id_widget_system_guide_title);
        mViewPager = (ViewPager)findViewById(AppResources.IdRes.id_widget_system_guide_view_pager);
        mIndicator = (UIFontTextView)findViewById(AppResources.IdRes.id_widget_system_guide_indicator);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //back
                CommandBus.dispatchCommandId(CommandId.NAV_BACK);
            }
        });

        mViewPager.setAdapter(new GuidePagerAdapter(this.getContext()));
        // This view receives page changes itself, so onPageSelected keeps mCurrentPosition and the
        // indicator in step with swipes.
        mViewPager.setOnPageChangeListener(this);

        //init indicator
        this.updateIndicator();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        this.updateIndicator();
    }

    private void updateIndicator() {
        String tempString = "";
        // The shown page number is one-based; for example, position 2 of 5 images gives "3/5".
        if (getimageFileIDs().length > 0) {
            tempString = String.format("%d/%d",mCurrentPosition+1, getimageFileIDs().length);
        } else {
            // With no images this shows "0/0", because the position stays 0.
            tempString = String.format("%d/%d",mCurrentPosition, getimageFileIDs().length);
        }
        mIndicator.setText(tempString);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
