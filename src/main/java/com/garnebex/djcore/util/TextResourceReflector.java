/*
 * Calls Context.getText through a Method looked up once when the class loads. Any failure, such as
 * a failed lookup or an unknown resource id, is logged and becomes an empty string, so callers
 * cannot tell a failure from empty text.
 */
package com.garnebex.djcore.util;

import android.content.Context;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextResourceReflector
{
    private static final Logger logger = LoggerFactory.getLogger(TextResourceReflector.class);

    private static Method getTextMethod = null;
    private static Method secondMethod = null;

    static
    {
        try
        {
            getTextMethod = Context.class.getMethod("getText", int.class);
        }
        catch (Exception ex)
        {
            logger.error("{}", ex.getLocalizedMessage());
        }
    }

    public static CharSequence getText(Context context, int resId)
    {
        try
        {
            return (CharSequence)getTextMethod.invoke(context, resId);
        }
        catch (Exception ex)
        {
            logger.error("read {}", ex.getLocalizedMessage());
        }

        return "";
    }
}
