/*
 * Two static methods that take a class, an annotation type and a flag, and return an array of
 * reflective members; both return null for every input.
 */
package pkt.schema;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;

public class AnnotCache {

    public static AccessibleObject[] getAnnotFields( Class<? extends Object> theClass, Class<? extends Annotation> aclass, boolean checkMultiple  ) {
        return null;
    }

    public static AccessibleObject[] getAnnotMethods( Class<? extends Object> theClass, Class<? extends Annotation> aclass, boolean checkMultiple  ) {
        return null;
    }

}
