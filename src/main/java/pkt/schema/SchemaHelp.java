/*
 * Reflection helpers for packet schemas. They collect the fields and methods of a class together
 * with those of its superclasses, and filter a member array down to the members carrying one
 * annotation. The filter can also report, through DJLog.assertFalse, a kept member that also
 * carries another of the three field annotations AttrField, RowField and SoloField. Each member
 * the filter keeps is made accessible, so PktMem can later read it even when it is private.
 */
package pkt.schema;

import dj.logger.DJLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import pkt.annot.AttrField;
import pkt.annot.RowField;
import pkt.annot.SoloField;

public class SchemaHelp {

    // for reporting error
    static List<Class<? extends Annotation>> _getOtherAnnots(Class<? extends Annotation> aclass) {
        // Returns the three field annotations other than aclass. For RowField that is [AttrField,
        // SoloField]; an aclass outside the three leaves all three in the list.
        List<Class<? extends Annotation>> res = new ArrayList<Class<? extends Annotation>>();
        Class[] all = new Class[] { AttrField.class, RowField.class, SoloField.class };
        for (Class c : all) {
            if (c != aclass)
                res.add(c);
        }
        return res;
    }

    /**
     * True when a carries any listed annotation; an empty list gives false.
     */
    static boolean isAnnotedBy(List<Class<? extends Annotation>> annots, AccessibleObject a) {
        for (Class<? extends Annotation> c : annots)
            if (a.isAnnotationPresent(c))
                return true;
        return false;
    }

    /**
     * Keeps the input order. Only members carrying aclass are kept and made accessible. The
     * multi-annotation check runs after the member has been added.
     */
    public static AccessibleObject[] getAnnotedMembers_byAnnotCache( AccessibleObject[] mbs, Class<? extends Annotation> aclass, boolean checkMulti ) {
        ArrayList<AccessibleObject> list = new ArrayList<AccessibleObject>();
        List<Class<? extends Annotation>> othAnnots = _getOtherAnnots(aclass);

        for (AccessibleObject mb : mbs) {
            boolean isAnnoted = mb.isAnnotationPresent(aclass);
            if (isAnnoted) {
                mb.setAccessible(true); // enable annoted-member to be used by obj.method().
                list.add(mb);
            }
            if (checkMulti)
                if (isAnnotedBy(othAnnots, mb) && isAnnoted)
                    DJLog.assertFalse(PktMem.getMemberName(mb) + " is mulitple annotated!");
        }

        return list.toArray(new AccessibleObject[list.size()]);
    }

    /**
     * The public forms always include superclasses by passing recursive as true.
     */
    public static Field[] getAllFields(Class<?> ClientClass, boolean hasStatic) {
        return getAllFields(ClientClass, hasStatic, true);
    }

    public static Method[] getAllMethods(Class<?> ClientClass, boolean hasStatic) {
        return getAllMethods(ClientClass, hasStatic, true);
    }

    public static AccessibleObject[] getAllMembers(Class<?> ClientClass, boolean hasStatic) {
        return getAllMembers(ClientClass, hasStatic, true);
    }

    /**
     * Recursion stops at Object, whose own fields are never included. Parents are collected first,
     * so for B extends A the result is A's fields, then B's. Declared fields include private ones,
     * and hasStatic false drops static fields.
     */
    private static Field[] getAllFields(Class<?> ClientClass, boolean hasStatic, boolean recursive) {
        ArrayList<Field> res = new ArrayList<Field>();
        if (ClientClass == Object.class)
            return new Field[] {};

        if (recursive) {
            Field[] parentFields = getAllFields(ClientClass.getSuperclass(), hasStatic, recursive);
            for (Field p : parentFields)
                res.add(p);
        }

        Field[] fields = ClientClass.getDeclaredFields();
        for (Field f : fields) {
            if (hasStatic || Modifier.isStatic(f.getModifiers()) == false)
                res.add(f);
        }

        return res.toArray(new Field[res.size()]);
    }

    /**
     * Uses the same walk as getAllFields. A method overridden in a subclass appears once for each
     * class that declares it.
     */
    private static Method[] getAllMethods(Class<?> ClientClass, boolean hasStatic, boolean recursive) {
        ArrayList<Method> res = new ArrayList<Method>();
        if (ClientClass == Object.class)
            return new Method[] {};

        if (recursive) {
            Method[] parentMethods = getAllMethods(ClientClass.getSuperclass(), hasStatic, recursive);
            for (Method p : parentMethods)
                res.add(p);
        }

        Method[] methods = ClientClass.getDeclaredMethods();
        for (Method f : methods) {
            if (hasStatic || Modifier.isStatic(f.getModifiers()) == false)
                res.add(f);
        }

        return res.toArray(new Method[res.size()]);
    }

    /**
     * Within each class, fields come before methods, and parent classes come first: A's fields,
     * A's methods, B's fields, B's methods. The empty Field array returned at Object is still a
     * valid AccessibleObject array.
     */
    private static AccessibleObject[] getAllMembers(Class<?> ClientClass, boolean hasStatic, boolean recursive) {
        ArrayList<AccessibleObject> res = new ArrayList<AccessibleObject>();
        if (ClientClass == Object.class)
            return new Field[] {};

        if (recursive) {
            AccessibleObject[] parentMth = getAllMembers(ClientClass.getSuperclass(), hasStatic, recursive);
            for (AccessibleObject p : parentMth)
                res.add(p);
        }

        Field[] fields = ClientClass.getDeclaredFields();
        for (Field f : fields) {
            if (hasStatic || Modifier.isStatic(f.getModifiers()) == false)
                res.add(f);
        }

        Method[] methods = ClientClass.getDeclaredMethods();
        for (Method f : methods) {
            if (hasStatic || Modifier.isStatic(f.getModifiers()) == false)
                res.add(f);
        }

        return res.toArray(new AccessibleObject[res.size()]);
    }

}
