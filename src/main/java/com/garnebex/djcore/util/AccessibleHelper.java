/*
 * Looks up AccessibleObject.setAccessible once by reflection and uses it to mark fields or methods
 * accessible, silently ignoring any failure.
 */
package com.garnebex.djcore.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public class AccessibleHelper {
    private static Method mSetAccessibleMethod = null;

    static {
        try {
            // If the lookup fails the field stays null, and each makeAccessible call then throws
            // inside its own try, where the exception is swallowed.
            mSetAccessibleMethod = AccessibleObject.class.getMethod("setAccessible",boolean.class);
        } catch (Exception e) {
        }
    }

    public static void makeAccessible(AccessibleObject object){
        try {
            mSetAccessibleMethod.invoke(object,true);
        } catch (Exception e) {
        }
    }
}
