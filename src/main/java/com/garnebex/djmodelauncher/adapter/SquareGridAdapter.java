/*
 * Draws launcher items as square cells with a label, an icon and a corner action button, reusing
 * cells through a ViewHolder kept in the view's tag. In edit mode the button is shown; in the app
 * shortcut area it offers adding to favourites and is disabled and dimmed for items already there.
 * Edit mode also controls shake animation, hiding the dragged cell and the hint cell, and
 * setInitDragPosition can trigger a long press on one cell after binding. playDeleteAnimation
 * swaps a cell's icon for a frame animation and reports its length so the caller can wait.
 */
package com.garnebex.djmodelauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djmodelauncher.theme.ResourcePack;
import com.garnebex.djmodelauncher.theme.ThemeManager;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;

import java.util.LinkedList;
import java.util.Random;

public class SquareGridAdapter extends MenuGridAdapter implements BitmapFitImageView.BitmapEffect {
    protected int mInitDragPosition = -1;
    /**
     * Every holder ever created, kept so release can clear their images, effects and delete
     * buttons.
     */
    protected LinkedList<ViewHolder> mViewHolderList = new LinkedList<>();

    public SquareGridAdapter(Context context, ModeHost modeHost, GridAdapterCallback gridAdapterCallBack) {
        super(context, modeHost, gridAdapterCallBack);
        mEnableShake = false;
    }

    @Override
    public void release() {
        super.release();
        for (ViewHolder viewHolder : mViewHolderList) {
            viewHolder.backgroundImage.setImageBitmap(null);
            viewHolder.backgroundImage.setBitmapEffect(null);
            ViewUtils.releaseView(viewHolder.delTextView);
        }
        mViewHolderList.clear();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResourcePack resourcePack = (ThemeManager.get());
        ViewHolder viewHolder;
        final View view;

        if (convertView == null) {
            final int resLayout = LauncherResources.LayoutRes.layout_shortcut_grid_page_square_cell;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(resLayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewContainer = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_text_view_container);
            viewHolder.textView = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_text_view);
            // The shared colour is applied only when a cell is inflated, so setTextViewColor
            // affects cells created after the call.
            viewHolder.textView.setTextColor(ViewHolder.textViewColor);
            ViewUtils.setBackground(viewHolder.textView, resourcePack.getDrawable(mContext, "drawable_launcher_shortcut_page_grid_button_text_view_bg"));

            viewHolder.backgroundImage = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_button_image_view);
            // The adapter is the bitmap effect, so each icon shown in this cell passes through
            // processBitmap.
            viewHolder.backgroundImage.setBitmapEffect(this);

            viewHolder.delTextView = view.findViewById(LauncherResources.IdRes.id_shortcut_page_grid_item_delete);
            viewHolder.delTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    deleteMenuItem((MenuItem2)v.getTag());

                }
            });

            view.setTag(viewHolder);

            mViewHolderList.add(viewHolder);

        } else {
            view = convertView;
        }

        // getItem is used so the hint item can fill the extra edit-mode slot.
        MenuItem2 menuItem = (MenuItem2)getItem(position);
        viewHolder = (ViewHolder) view.getTag();
        viewHolder.menuItem = menuItem;

        // Clears any delete animation background left on a recycled cell by playDeleteAnimation.
        viewHolder.backgroundImage.setBackgroundResource(0);
        if (menuItem == null) {
            view.setVisibility(View.INVISIBLE);

            return view;
        }

        viewHolder.textView.setText(menuItem.text);
        viewHolder.textView.setVisibility(View.VISIBLE);
        mLauncherItemBitmapUpdateTool.bindIcon(viewHolder.backgroundImage, menuItem);

        if (mEditMode) {
            viewHolder.delTextView.setVisibility(View.VISIBLE);
            viewHolder.delTextView.setEnabled(true);
            viewHolder.delTextView.setTag(menuItem);

            // Only the app shortcut area changes the button; other areas keep the button's
            // existing background.
            switch (mMenuType) {
                case APP_SHORTUCT:
                    // An item found in MY_FAVORITE gets a disabled button and the dimmed alpha
                    // from launcher_edit_mode_added_shortcut_icon_alpha.
                    MenuItem2 mfav = mLauncherData.findMenuItemIn(LauncherData.LauncherArea.MY_FAVORITE, menuItem.kila);
                    if (mfav == null) {
                        Drawable d = resourcePack.getDrawable(mContext, "drawable_launcher_grid_add_to_fav");
                        ViewUtils.setBackground(viewHolder.delTextView, d);
                        view.setEnabled(true);

                        viewHolder.backgroundImage.setAlpha(1f);
                    } else {
                        Drawable d = resourcePack.getDrawable(mContext, "drawable_launcher_grid_add_to_fav_disable");
                        ViewUtils.setBackground(viewHolder.delTextView, d);
                        view.setEnabled(false);
                        TypedValue alphaTV = new TypedValue();
                        mContext.getResources().getValue(LauncherResources.DimenRes.launcher_edit_mode_added_shortcut_icon_alpha, alphaTV, true);
                        viewHolder.backgroundImage.setAlpha(alphaTV.getFloat());

                        viewHolder.delTextView.setEnabled(false);
                    }
                    break;

                default:
                    break;

            }
        } else {
            viewHolder.delTextView.setVisibility(View.INVISIBLE);
            view.setEnabled(true);
            viewHolder.backgroundImage.setAlpha(1f);
        }

        // Shaking needs both edit mode and mEnableShake; otherwise any running animation on a
        // recycled cell is cleared.
        if (mEditMode && mEnableShake) {
            view.startAnimation(createShakeAnimation(position));
        } else {
            view.clearAnimation();
        }

        // The edit shortcut cell keeps its slot but is invisible.
        if (menuItem.kila.equals(LauncherItemBitmapUpdateTool.EDIT_LAUNCHER_SHORTCUT)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // While dragging, the cell at mDragPosition is made fully transparent so only the dragged
        // copy is seen; frozen mode leaves alpha as it was.
        if (mEditMode && !mFreezeMode) {
            if (position == mDragPosition) {
                view.setAlpha(0f);
            } else {
                view.setAlpha(1f);
            }
        }

        if (mInitDragPosition == position) {
            final View itemView = view;
            // Reset before posting so later rebinds of this position do not fire the long press
            // again.
            mInitDragPosition = -1;
            // Posting runs the long press after getView has returned the view.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    itemView.performLongClick();
                }
            });
        }
        return view;
    }

    public void deleteMenuItem(MenuItem2 menuItem)
    {
        if (mGridAdapterCallback != null)
        {
            mGridAdapterCallback.onMenuItemActionClick(mMenuType, menuItem);
        }
    }

    @Override
    public void deleteItemAt(final int position) {
        if (mGridAdapterCallback != null)
        {
            mGridAdapterCallback.onMenuItemActionClick(mMenuType, (MenuItem2)getItem(position));
        }
    }

    @Override
    public void enterEditMode() {
        if (mEditMode == false) {
            mEditMode = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Even positions swing 2 to -2 degrees and odd ones -2 to 2, so neighbouring cells move in
     * opposite directions.
     */
    private RotateAnimation createShakeAnimation(int position) {
        Random random = new Random();
        boolean left = (position%2) == 0;
        float fromDegrees = (left) ? 2.0f : -2.0f;
        float toDegrees = (left) ? -2.0f : 2.0f;
        // Pivot y is 0.5 plus an offset in [0, 0.2) for even cells and (-0.2, 0] for odd ones,
        // which varies the motion per cell.
        float center = (left) ? (random.nextFloat()*0.2f) : (-(random.nextFloat()*0.2f));

        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f+center);
        // nextInt(50) gives 0 to 49, so each half-swing lasts 100 to 149 ms, repeating back and
        // forth until cleared.
        rotate.setDuration(random.nextInt(50)+100);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        return rotate;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return processBitmap(bitmap);
    }

    static private class ViewHolder{
        /**
         * Static, so one colour is shared by all cells of all square adapters.
         */
        static public int textViewColor = 0xFFFFFFFF;
        View textViewContainer;
        TextView textView;
        BitmapFitImageView backgroundImage;
        TextView delTextView;
        View convertView;
        MenuItem2 menuItem;

        ViewHolder(){};
    }

    @Override
    public void setTextViewColor(int color) {
        ViewHolder.textViewColor = color;
    }

    @Override
    public void setInitDragPosition(int initDragPosition) {
        mInitDragPosition = initDragPosition;
    }

    @Override
    public int playDeleteAnimation(View layoutView) {
        // layoutView must be a cell created by this adapter, since its tag is cast to ViewHolder.
        ViewHolder viewHolder = (ViewHolder) layoutView.getTag();
        viewHolder.textView.setVisibility(View.INVISIBLE);
        viewHolder.delTextView.setVisibility(View.INVISIBLE);
        viewHolder.backgroundImage.setImageBitmap(null);
        viewHolder.backgroundImage.setBackgroundResource(LauncherResources.DrawableRes.drawable_del_fav_animation);
        AnimationDrawable animation = (AnimationDrawable) viewHolder.backgroundImage.getBackground();

        // Total length of the delete animation, summed over all frames
        int delayMs = 0;
        for(int i=0; i<animation.getNumberOfFrames(); i++) {
            delayMs += animation.getDuration(i);
        }

        // The returned sum is the animation length, for example 5 frames of 40 ms give 200 ms.
        animation.start();
        return delayMs;
    }

    @Override
    protected Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
