/*
 * Pages a ViewPager through one image per id in SystemGuideView's static id array, which also sets
 * the page count. instantiateItem inflates a page, tags it with its position, adds it to the pager
 * and starts a BitmapLoadTask. The task turns the id into a file path through the bundle manager
 * and decodes it off the UI thread. On the UI thread it finds the page by that tag and shows the
 * bitmap. destroyItem recycles the shown bitmap and removes the page. The pager captured on the
 * first instantiateItem is shared state that the task uses to find pages.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuidePagerAdapter extends PagerAdapter {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected ViewPager mViewPager;
    protected LayoutInflater mInflater;
    protected Context mContext;
    public GuidePagerAdapter(Context ct){
        mContext = ct;
        mInflater = (LayoutInflater)ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        //image count
        return SystemGuideView.getimageFileIDs().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are themselves the key objects returned by instantiateItem, so identity comparison
        // is enough.
        return view == (View)object;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View)object;
        if (view != null) {
            // The tag is the Integer position set in instantiateItem.
            Integer pos = (Integer)view.getTag();
            return pos;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mViewPager == null) {
            // The first container is kept so that load tasks, which get only an index, can look
            // pages up in it later.
            mViewPager = (ViewPager)container;
        }
        View subView = mInflater.inflate(AppResources.LayoutRes.layout_widget_system_guide_subview, container, false);
        // The position tag is what setBitmapOnView later matches with findViewWithTag to place the
        // decoded image.
        subView.setTag(position);
        mViewPager.addView(subView);

        //async task
        AsyncTask<Integer, Integer, Bitmap> task = new BitmapLoadTask();
        task.execute(position);
        return subView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        ImageView iv = (ImageView)view.findViewById(AppResources.IdRes.id_widget_system_guide_drawable);
        if (iv != null) {
            //clear
            Bitmap bitmap = null;
            Drawable drawable = iv.getDrawable();
            if (drawable != null) {
                // The cast relies on the drawable having come from setImageBitmap, which installs
                // a BitmapDrawable.
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
            // Recycling frees the pixel memory at once instead of waiting for the page's bitmap to
            // be collected.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        ((ViewPager)container).removeView(view);
    }

    private class BitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
        /**
         * Each task instance handles a single position: it is written on the background thread and
         * read in onPostExecute.
         */
        private int mIndex;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Do background work.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // update UI.
            showBitmap(result);
        }

        protected Bitmap loadBitmap(Integer... params) {
            mIndex = params[0];
            String filepath = getImagePath(mIndex);
            Bitmap bmp = null;
            if (!DjHelper.isNullOrEmpty(filepath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, so a 1080 by 1920 image takes
                // 4,147,200 bytes rather than 8,294,400.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;                            //Disable Dithering mode
                options.inScaled = false;                            //Disable Pre-scaling
                bmp = BitmapFactory.decodeFile(filepath, options);
            }

            return bmp;
        }

        private String getImagePath(int index) {
            String fileId = SystemGuideView.getimageFileIDs()[index];
            // A null id gives a null path, so no decode happens and the page stays without an
            // image.
            if (fileId == null) {
                return null;
            }

            // The text stored under the id is used as the image file path.
            return BaseApp.getInstance().getBundleManager().readText(fileId);
        }

        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                setBitmapOnView(mIndex, bitmap);
            }
        }

        private void setBitmapOnView(int index, Bitmap bitmap){
            // If the page was destroyed before decoding finished, no view has the tag and the
            // bitmap is not shown.
            View subView = mViewPager.findViewWithTag(index);
            if (subView != null) {
                ImageView iv = (ImageView)subView.findViewById(AppResources.IdRes.id_widget_system_guide_drawable);
                if (iv != null) {
                    iv.setScaleType(ImageView.ScaleType.FIT_START);
                    iv.setAdjustViewBounds(true);
                    iv.setDrawingCacheEnabled(false);
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
