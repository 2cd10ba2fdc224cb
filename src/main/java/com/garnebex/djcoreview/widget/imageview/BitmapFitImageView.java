/*
 * Displays a bitmap taken from a shared, reference-counted BitmapSource, decoding it only once the
 * view has a nonzero size so the source can subsample toward that size. Setting a file, resource
 * or source releases the previous source and installs the new one. loadBitmap then decodes,
 * optionally passes the result through a BitmapEffect, and hands it to ImageView. Detaching gives
 * back the source's count and drops the bitmap, and attaching decodes again. Measuring can force a
 * square, follow the image's aspect ratio or use a fixed height, and drawing can shift a
 * center-cropped image to top or bottom alignment.
 */
package com.garnebex.djcoreview.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnebex.djcoreview.widget.imageview.source.BitmapSource;
import com.garnebex.djcoreview.widget.imageview.source.FileBitmapSource;
import com.garnebex.djcoreview.widget.imageview.source.ResourceBitmapSource;

public class BitmapFitImageView extends ImageView {

    /**
     * Current source; each decodeFor call adds one to its shared count, which setImageBitmap and
     * onDetachedFromWindow give back through release.
     */
    BitmapSource mBitmapSource= null;
    /**
     * Bitmap this view decoded and shows; null until loadBitmap runs, cleared on detach and when
     * setImageBitmap receives a different bitmap.
     */
    protected Bitmap mBitmap = null;
    protected boolean mAutoResizeHeight = false;
    protected boolean mAutoSquareSize = false;
    /**
     * Negative means unset; zero or more replaces the measured height after any aspect-ratio
     * sizing.
     */
    protected int mDesiredHeight= -1;
    protected ImageAlign mAlign= ImageAlign.center;
    protected BitmapEffect mBitmapEffect= null;

    public enum ImageAlign {
        top,
        center,
        bottom,
    }

    public BitmapFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapEffect( BitmapEffect effect ){
        mBitmapEffect= effect;
    }

    public void setImageAlign( ImageAlign align ){
        mAlign= align;
        postInvalidate();
    }

    public void setAutoResizeHeight( boolean bEnable ){
        mAutoResizeHeight = bEnable;
    }

    public void setAutoSquareSize( boolean bEnable ){
        mAutoSquareSize= bEnable;
    }

    public void setDesiredHeight( int height ){
        mDesiredHeight= height;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Decoding needs a real width and height, so a bitmap set before the first layout is
        // loaded here once the size is known; a bitmap already loaded holds its source's count.
        if( changed && mBitmap==null )
            loadBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if( mAutoSquareSize ){
            setMeasuredDimension( getMeasuredWidth(), getMeasuredWidth() );
            return;
        }

        // Height follows the source's aspect ratio: a 400 px width with an 800x600 original gives
        // 600*(400/800)=300. Without a source it returns here, so mDesiredHeight is not applied in
        // that case.
        if( mAutoResizeHeight && getMeasuredWidth() > 1 ){
            BitmapSource bitmapSource = mBitmapSource;

            Point originalSize = null;
            if( bitmapSource != null )
                originalSize = bitmapSource.getOriginalSize();

            if(originalSize==null){
                return;
            }
            int width = getMeasuredWidth();
            int height= (int)(originalSize.y*((float)width/originalSize.x));
            setMeasuredDimension( width, height );
        }

        // Applied last, so it overrides the aspect-ratio height.
        if( mDesiredHeight>=0 ){
            setMeasuredDimension( getMeasuredWidth(), mDesiredHeight );
        }

    }


    public void setBitmap( String file ){
        // setImageBitmap(null) clears the drawable and releases the previous source before the new
        // one is installed.
        setImageBitmap(null);
        if(file==null){
            if(mBitmapSource!=null){
                mBitmapSource.release();
                mBitmapSource= null;
            }
        }else{
            mBitmapSource= new FileBitmapSource(file);
        }
        loadBitmap();
    }

    public void setBitmap( int resId ){
        setImageBitmap(null);
        mBitmapSource= new ResourceBitmapSource(getContext().getResources(), resId);
        loadBitmap();
    }

    public void setBitmapSource( BitmapSource bitmapSource ){
        // The same instance is ignored, so its count is not released and then decoded again.
        if( bitmapSource==mBitmapSource )
            return;

        setImageBitmap(null);
        mBitmapSource = bitmapSource;
        loadBitmap();
    }

    public BitmapSource getBitmapSource(){
        return mBitmapSource;
    }

    protected void loadBitmap(){

        // Before layout there is no size to subsample for; onLayout or onAttachedToWindow retries
        // later.
        if( getWidth()<=0 || getHeight()<=0 )
            return;

        BitmapSource source = mBitmapSource;
        if( source!=null ){

            Bitmap b= source.decodeFor( this );
            if( mBitmapEffect!=null )
                b= mBitmapEffect.apply(b);
            mBitmap = b;
            // Calls the ImageView method directly, because this class's setImageBitmap would
            // release and clear the source just decoded.
            super.setImageBitmap( mBitmap );

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The release below gives back this view's count, and the source drops its cached bitmap
        // once no users remain. mBitmapSource itself is kept for reattaching.
        mBitmap= null;
        BitmapSource r= mBitmapSource;
        if( r!=null )
            r.release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because the source survives detach, reattaching decodes it again and takes a new count.
        if( mBitmap==null ){
            if( mBitmapSource!=null )
                loadBitmap();
        }
    }

    /**
     * Without a source it reports dark.
     */
    public boolean isDark(){
        BitmapSource r= mBitmapSource;
        if( r!=null ){
            return r.isDark();
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if( mBitmap!=null ){
            if( mBitmap!=bm )
                mBitmap= null;
        }
        BitmapSource r= mBitmapSource;
        if( r!=null ){
            r.release();
            mBitmapSource= null;
        }
    }

    /**
     * Prefers the bitmap this view decoded, else the bitmap inside a BitmapDrawable set by other
     * means; other drawables give null.
     */
    public Bitmap getBitmap(){
        if( mBitmap!=null )
            return mBitmap;
        Drawable d= getDrawable();
        if( d!=null ){
            if( d instanceof BitmapDrawable )
                return ((BitmapDrawable)d).getBitmap();
        }
        return null;
    }

    public Point getBitmapOriginalSize(){
        BitmapSource bitmapSource = mBitmapSource;
        if( bitmapSource!=null ){
            return bitmapSource.getOriginalSize();
        }
        // No source gives an empty Point, (0,0).
        return new Point();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Only center-crop with top or bottom alignment needs a shift, since center alignment is
        // what CENTER_CROP already draws.
        if( getScaleType()==ScaleType.CENTER_CROP && mAlign!= ImageAlign.center && mBitmap!=null ){

            int w= getWidth();
            int h= getHeight();

            int iw= mBitmap.getWidth();
            int ih= mBitmap.getHeight();
            float ylost= 0;
            if( iw*h>w*ih ){  // 圖片寬度被裁切: 不需垂直位移
            }else{  // 圖片高度被裁切: 計算上下被裁切的量
                float scale= (float)w/(float)iw;
                // ylost is zero or negative here. A 100x100 view and a 100x200 bitmap give scale 1
                // and ylost (100-200)*0.5 = -50. Top then translates by +50, putting the image's
                // top edge at the view's top, and bottom translates by -50, putting its bottom
                // edge at the view's bottom.
                ylost= (h-ih*scale)*0.5f;
            }

            // save and restore keep the shift from affecting later drawing on this canvas.
            canvas.save();
            if( mAlign== ImageAlign.top )
                canvas.translate( 0, -ylost );
            else
                canvas.translate( 0, +ylost );

            super.onDraw(canvas);

            canvas.restore();


        }else {
            super.onDraw(canvas);
        }

    }


    /**
     * Hook applied to each decoded or cached bitmap before display; its return value is what gets
     * shown.
     */
    public interface BitmapEffect{
        public Bitmap apply( Bitmap original );
    }
}
