package com.garnebex.webservice;

import java.io.BufferedReader;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectReader {

    private static final Logger logger = LoggerFactory.getLogger(ReflectReader.class);

    /**
     * mMethod2 is never assigned or read.
     */
    private static Method mMethod1 = null;
    private static Method mMethod2 = null;

    static {
        try {
            mMethod1 =
                    BufferedReader.class.getMethod("readLine");
        } catch(Exception e) {
            // If the lookup fails, mMethod1 stays null. Every readLine call then fails and returns
            // null.
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    // Calls BufferedReader.readLine through reflection; returns null on failure
    public static String readLine(BufferedReader rd) {
        try {
            return (String)mMethod1.invoke(rd);
        } catch(Exception e) {
            logger.error("read {}", e.getLocalizedMessage());
        }
        // Returning null ends the null-terminated loop in
        // ResponseUtils.readString, so a failing read stops looping.
        return null;
    }

}
