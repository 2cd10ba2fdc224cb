/*
 * Bitmap source for an Android resource, decoded with BitmapFactory.decodeResource from the given
 * Resources. A static map keyed by resource id alone shares one BitmapRef across all instances
 * with that id, whichever Resources object they were built with.
 */
package com.garnebex.djcoreview.widget.imageview.source;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.util.HashMap;

public class ResourceBitmapSource extends BitmapSource{

    public ResourceBitmapSource( Resources res, int resId ){
        mResources= res;
        mResourceID= resId;
    }

    private Resources mResources= null;
    private int mResourceID= 0;

    /**
     * Entries are created by getRef and removed by evict when the count reaches zero.
     */
    static HashMap<Integer, BitmapRef> mBitmapMap = new HashMap<Integer, BitmapRef>();

    @Override
    protected BitmapRef getRef() {
        // / Get or create bitmap & count
        BitmapRef ref = null;
        if (mBitmapMap.containsKey(mResourceID)) {
            ref = mBitmapMap.get(mResourceID);
        } else {
            ref = new BitmapRef();
            mBitmapMap.put(mResourceID, ref);
        }
        return ref;
    }

    @Override
    protected void evict() {
        BitmapRef ref = mBitmapMap.remove(mResourceID);
        if (ref != null) {
            // Only the cached bitmap reference is dropped; a later decode creates a new entry.
            ref.mBitmap = null;
        }
    }

    @Override
    protected Bitmap decode(Options options) {
        return BitmapFactory.decodeResource(mResources, mResourceID, options);
    }

    @Override
    protected void onError(Exception error) {
        logger.error("Load bitmap resource error {} {}", mResourceID, error);
    }
}
