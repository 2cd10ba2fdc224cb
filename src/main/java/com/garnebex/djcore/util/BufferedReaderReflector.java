package com.garnebex.djcore.util;

import java.io.BufferedReader;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BufferedReaderReflector
{
    private static final Logger logger = LoggerFactory.getLogger(BufferedReaderReflector.class);

    private static Method readLineMethod = null;
    private static Method secondMethod = null;

    static
    {
        try
        {
            readLineMethod = BufferedReader.class.getMethod("readLine");
        }
        catch (Exception ex)
        {
            logger.error("{}", ex.getLocalizedMessage());
        }
    }

    /**
     * Throws an unchecked exception on any failure, so it cannot be mistaken for a line. End of stream
     * still returns null.
     */
    public static String readLine(BufferedReader reader)
    {
        try
        {
            return (String)readLineMethod.invoke(reader);
        }
        catch (Exception ex)
        {
            logger.error("read {}", ex.getLocalizedMessage());
            throw new RuntimeException(ex);
        }
    }
}
