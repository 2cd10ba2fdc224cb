/*
 * Bitmap source keyed by a path string. It decodes from the file system when a file exists at that
 * path and otherwise opens an app asset of the same name. All instances share a static map from
 * path to BitmapRef, so views showing the same path share one decoded bitmap and one count.
 */
package com.garnebex.djcoreview.widget.imageview.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import com.garnebex.djcore.data.AppDebug;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class FileBitmapSource extends BitmapSource{

    public FileBitmapSource( String file ) {
        mFileName = file;
    }

    private String mFileName = "";

    /**
     * Entries are added by getRef and removed only by evict.
     */
    static HashMap<String, BitmapRef> mBitmapMap = new HashMap<String, BitmapRef>();

    @Override
    protected BitmapRef getRef() {
        // / Get or create bitmap & count
        BitmapRef ref = null;
        if (mBitmapMap.containsKey(mFileName)) {
            ref = mBitmapMap.get(mFileName);
        } else {
            ref = new BitmapRef();
            mBitmapMap.put(mFileName, ref);
        }
        return ref;
    }

    @Override
    protected void evict() {
        // Removing the entry makes the next getRef start a fresh ref with count 0; the bitmap
        // reference is dropped, not recycled.
        BitmapRef ref = mBitmapMap.remove(mFileName);
        if (ref != null) {
            if (ref.mBitmap != null) {
                ref.mBitmap = null;
            }
        }
    }

    @Override
    protected Bitmap decode(Options options) {
        logger.debug( "doDecode {}", mFileName );

        Bitmap bm= null;
        if( new File(mFileName).exists() ) {
            bm= BitmapFactory.decodeFile( mFileName, options );
        }else{
            AssetManager assetManager= AppDebug.getContext().getAssets();
            try {
                InputStream in= assetManager.open( mFileName );
                try {
                    // The Rect receives the stream's padding, which is then discarded.
                    bm = BitmapFactory.decodeStream( in, new Rect(),  options );
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                logger.error( "{}", e.getLocalizedMessage() );
            }
        }

        return bm;
    }

    @Override
    protected void onError(Exception error) {
        logger.error("Load bitmap file error {} {}", mFileName, error);
    }

}
