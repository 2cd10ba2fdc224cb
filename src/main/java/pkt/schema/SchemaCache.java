/*
 * One static lookup that takes a class, a name prefix, an annotation type and a flag; it returns
 * null for every input.
 */
package pkt.schema;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;

public class SchemaCache {

    static public AccessibleObject[] getAnnotMembers( Class<? extends Object> theClass, String prefix, Class<? extends Annotation> aclass, boolean checkMultiple ) {
        return null;
    }

}
