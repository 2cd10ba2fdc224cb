/*
 * Adds extras to an Intent through putExtra overloads that are resolved once by reflection and
 * chosen by parameter type. Each put helper invokes its handle and only logs a failure, so the
 * intent is left without that extra and the caller is not told.
 */
package com.garnebex.djcore.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class IntentUtil {
    private static final Logger logger = LoggerFactory.getLogger(IntentUtil.class);
    private static Method putStringMethod = null;
    private static Method putBundleMethod = null;
    private static Method putIntMethod = null;
    private static Method putStringArrayMethod = null;
    private static Method putParcelableMethod = null;
    private static Method putCharSequenceMethod = null;

    static {
        // All lookups share one try, so if one overload is missing, every handle after it stays
        // null and its helper only logs.
        try {
            putStringMethod = Intent.class.getMethod("putExtra",String.class,String.class);
            putBundleMethod = Intent.class.getMethod("putExtra",String.class,Bundle.class);
            putIntMethod = Intent.class.getMethod("putExtra",String.class,int.class);
            putStringArrayMethod = Intent.class.getMethod("putExtra",String.class,String[].class);
            putParcelableMethod = Intent.class.getMethod("putExtra",String.class,Parcelable.class);
            putCharSequenceMethod = Intent.class.getMethod("putExtra",String.class,CharSequence.class);
        } catch(Exception e) {
            logger.error("{}",e.getLocalizedMessage());
        }
    }
    public static void putStringExtra(Intent intent,String key,String value) {
        try {
            putStringMethod.invoke(intent,key,value);
        } catch(Exception e) {
            logger.error("putExtra {}",e.getLocalizedMessage());
        }
    }
    /**
     * values reaches invoke as a single argument, matching the String[] overload.
     */
    public static void putStringArrayExtra(Intent intent,String key,String[] values) {
        try {
            putStringArrayMethod.invoke(intent,key,values);
        } catch(Exception e) {
            logger.error("putExtra {}",e.getLocalizedMessage());
        }
    }
    public static void putBundleExtra(Intent intent,String key,Bundle value) {
        try {
            putBundleMethod.invoke(intent,key,value);
        } catch(Exception e) {
            logger.error("putExtra {}",e.getLocalizedMessage());
        }
    }
    /**
     * value is boxed for invoke and unboxed again to match the int overload.
     */
    public static void putIntExtra(Intent intent,String key,int value) {
        try {
            putIntMethod.invoke(intent,key,value);
        } catch(Exception e) {
            logger.error("putExtra {}",e.getLocalizedMessage());
        }
    }
}
