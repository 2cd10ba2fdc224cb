/*
 * Calls Bundle.putString through a Method looked up once in the static initializer, and returns
 * the same bundle so calls can be chained. A failed lookup is swallowed without logging and leaves
 * the Method null, so every later putString call is logged and leaves the bundle unchanged.
 */
package com.garnebex.djcore.util;

import android.os.Bundle;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleReflector
{
    private static final Logger logger = LoggerFactory.getLogger(BundleReflector.class);

    private static Method putStringMethod = null;

    static
    {
        try
        {
            putStringMethod = Bundle.class.getMethod("putString", String.class, String.class);
        }
        catch (Exception ex)
        {
        }
    }

    public static Bundle putString(Bundle bundle, String key, String value)
    {
        try
        {
            putStringMethod.invoke(bundle, key, value);
        }
        catch (Exception ex)
        {
            logger.error("ps {}", ex.getLocalizedMessage());
        }

        return bundle;
    }
}
