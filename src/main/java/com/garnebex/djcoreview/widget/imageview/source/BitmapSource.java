/*
 * Base for bitmap sources that share one decoded bitmap per key through a reference-counted
 * BitmapRef returned by getRef. decodeScaled adds a user and decodes only when the ref holds no
 * bitmap yet, subsampling toward a requested size. release removes a user and calls evict when the
 * count reaches zero. Subclasses supply the key lookup, the actual decoding, eviction and error
 * reporting.
 */
package com.garnebex.djcoreview.widget.imageview.source;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class BitmapSource {

    protected static final Logger logger = LoggerFactory.getLogger(BitmapSource.class);

    abstract protected BitmapRef getRef();

    abstract protected Bitmap decode( BitmapFactory.Options options );

    abstract protected void evict();

    abstract protected void onError( Exception error );

    /**
     * Shared per key: mCount is the number of decodeScaled calls not yet matched by release, and
     * mBitmap is the cached result.
     */
    static protected class BitmapRef{
        int mCount= 0;
        Bitmap mBitmap= null;
    }


    /**
     * Judges only the top-left pixel by luma, 0.299 R + 0.587 G + 0.114 B, against 150: white
     * scores 255 and is light, pure blue scores about 29 and is dark. With no cached bitmap it
     * also reports dark.
     */
    public boolean isDark(){
        boolean result= true;
        int[] piexl= new int[1];
        Bitmap bm= getRef().mBitmap;
        if( bm!=null ){
            bm.getPixels( piexl, 0, 1, 0, 0, 1, 1 );
            double c= 0;
            int cColor= piexl[0];
            c+= Color.red(cColor)*0.299;
            c+= Color.green(cColor)*0.587;
            c+= Color.blue(cColor)*0.114;
            if( c>=150 ){
                result= false;
            }
        }
        return result;
    }

    public void release(){
        BitmapRef r= getRef();
        if( r!=null ){
            // Reaching zero evicts the cached bitmap; going below zero means more releases than
            // decodes and is only logged.
            r.mCount--;
            if( r.mCount==0 )
                evict();
            else if( r.mCount<0 ){
                logger.error( "BitmapRef ref count < 0" );
            }
        }
    }

    public Bitmap decodeFor( View v ){
        return decodeScaled( v.getContext(), v.getWidth(), v.getHeight() );
    }

    /**
     * A bounds-only decode fills outWidth and outHeight without allocating pixels; if decode
     * throws, the result stays (0,0).
     */
    public Point getOriginalSize(){
        Point result= new Point();
        try {

            Options options = new Options();
            options.inJustDecodeBounds= true;
            decode(options);
            result.x= options.outWidth;
            result.y= options.outHeight;

        } catch (Exception e) {
            logger.debug( "{}", e );
        }

        return result;
    }

    public Bitmap decodeScaled( Context context, int desireWidth, int desireHeight ){
        BitmapRef bitmapRef= null;

        Bitmap bm= null;
        try {
            bitmapRef= getRef();
            // The count rises before decoding and also when decoding fails, so every call counts
            // as a user.
            bitmapRef.mCount++;
            // A cached bitmap is returned as is, at whatever size its first decode chose.
            if( bitmapRef.mBitmap!=null ){
                bm= bitmapRef.mBitmap;
            }else{
                Options options = new Options();
                options.inJustDecodeBounds= true;
                decode(options);
                int nWidth = options.outWidth;
                int nHeight = options.outHeight;

                ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getLargeMemoryClass();

                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;

                // Subsamples only when a target size is known and smaller. A 2000x1000 image for
                // 400x400 gives scales 5 and 2.5, so inSampleSize becomes 5; below a factor of 2
                // it stays 1.
                if( desireWidth>0 && desireHeight>0 && ( desireWidth<nWidth|| desireHeight<nHeight ) ){
                    double scaleX= ((double)nWidth/(double)desireWidth);
                    double scaleY= ((double)nHeight/(double)desireHeight);
                    double maxScale= Math.max( scaleX, scaleY );
                    if( maxScale>= 2.0 )
                        options.inSampleSize = (int)((maxScale/2.0)*2);
                }

                logger.debug( "inSampleSize {} {} {} {} {}", options.inSampleSize, desireWidth, desireHeight, nWidth, nHeight );

                // Stops BitmapFactory from density-scaling the image, so the pixel size depends on
                // inSampleSize alone.
                options.inScaled = false;
                bm = decode(options);

                bitmapRef.mBitmap = bm;
            }
        } catch (OutOfMemoryError e) {
            onError( new Exception( e ) );
        } catch (Exception e) {
            onError(e);
        }

        return bm;
    }


}
