/*
 * Static helpers for object, int and byte arrays: reverse, cast, filter, map, concatenate,
 * difference, intersection, union, join to text, split into chunks, and sort. Generic arrays
 * cannot be created directly, so methods that return E[] take the element Class and allocate
 * through Array.newInstance. Most of them collect into an ArrayList and finish through toArray, so
 * its allocation rule also governs filter and map. The set-style methods compare with equals and
 * check every pair of elements, so their cost grows with the product of the two lengths. No state
 * is shared between calls; the sort overloads reorder the caller's array in place through an
 * anonymous Comparator.
 */
package dj.util;

import dj.util.intf.ICompare;
import dj.util.intf.IFilter;
import dj.util.intf.IFilterMapper;
import dj.util.intf.IMapper;
import dj.util.intf.ISort;
import dj.util.intf.MapResult;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 数组工具
 * **/
@SuppressWarnings("all")
public class ArrayUtil {

    /** 得到某数组的基类型 **/
    public static Class<?> getElementType(Object array) {
        // Returns null when the argument is not an array; a null argument throws
        // NullPointerException.
        return array.getClass().getComponentType();
    }

    /** 颠倒数组 **/
    public static <E> E[] reverse(final Class<E> eType, final E[] array) {
        // A null input gives null rather than an empty array.
        if (array == null)
            return null;

        final int len = array.length;
        // eType decides the runtime class of the result; elements that are not instances of it
        // throw ArrayStoreException on assignment.
        final E[] result = (E[]) Array.newInstance(eType, len);

        for (int i = 0; i < len; i++) {
            // Slot i takes the mirrored element, e.g. for length 4 result[0]=array[3] and
            // result[3]=array[0]; the input array is left unchanged.
            result[i] = array[len - i - 1];
        }

        return result;
    }

    /** 数组类型转换 */
    public static <Src, Dest> Dest[] castTo(final Class<Dest> opType, final Src[] array) {

        if (array == null)
            return null;

        final int len = array.length;
        // Allocating with opType makes the returned array's runtime class Dest[], not Object[].
        final Dest[] result = (Dest[]) Array.newInstance(opType, len);

        for (int i = 0; i < len; i++) {
            // Class.cast throws ClassCastException at the first element that is not an instance of
            // opType; null elements pass through as null.
            result[i] = opType.cast(array[i]);
        }
        return result;
    }

    /** 过滤 **/
    public static <E> E[] filter(final E[] array, IFilter<E> filter, Class<E> eType) {
        // A null array throws NullPointerException at array.length; there is no null guard here.
        ArrayList<E> al = new ArrayList<E>();

        for (int i = 0; i < array.length; i++) {
            // Accepted elements keep their original relative order.
            if (filter.isOK(array[i]))
                al.add(array[i]);
        }

        // The result is sized to the accepted count and may be empty.
        return toArray(eType, al);
    }

    /**
    * map(结合过滤功能)
    * <p>
    * 应用:
    * <p>
    * 1.支持数组拆分,拼接,提取属性,类型转换,过滤等操作.
    * <p>
    * 2.例如从List&lt;Class&gt;集合中提取指定类,转换成为匹配的另外的数组(过滤功能)
    * <p>
    *
    * @param sources 待转换的数组
    * @param filterMapper 转换器
    * @param targetType 目标类
    *
    */
    public static <A, B> B[] map(final A[] sources, IFilterMapper<A, B> filterMapper, Class<B> targetType) {

        if (sources == null)
            return null;
        ArrayList<B> list = new ArrayList<>();
        for (A a : sources) {
            MapResult<B> result = filterMapper.map(a);
            // A failed MapResult drops that element, so the output can be shorter than the input
            // while keeping the order of the successful results.
            if (result.isFail()) {
                continue;
            }
            list.add(result.getResult());
        }
        return toArray(targetType, list);
    }

    /** 映射数组 **/
    public static <A, B> B[] map2(final A[] sources, IMapper<A, B> formater, Class<B> targetType) {

        if (sources == null)
            return null;

        final int len = sources.length;
        // Unlike map, nothing is filtered: the output length always equals the input length and
        // slot i holds the mapper's value for sources[i].
        final B[] result = (B[]) Array.newInstance(targetType, len);

        for (int i = 0; i < len; i++) {
            result[i] = formater.map(sources[i]);
        }
        return result;
    }

    /** 拼接数组 **/
    @SafeVarargs
    public static <E> E[] concate(Class<E> eType, final E[]... arrays) {
        // The first pass sums all lengths so the result is allocated once; a null array among the
        // varargs throws NullPointerException here.
        int len = 0;
        for (int i = 0; i < arrays.length; i++) {
            len += arrays[i].length;
        }
        E[] result = (E[]) Array.newInstance(eType, len);

        int pos = 0;
        for (int i = 0; i < arrays.length; i++) {
            // pos marks where the next array starts, e.g. lengths 2 and 3 are copied to offsets 0
            // and 2 of a 5-element result.
            System.arraycopy(arrays[i], 0, result, pos, (arrays[i].length));
            pos += arrays[i].length;
        }
        return result;
    }

    /**
     * 数组的差(差集)
     * <p>
     * 1.大数组与小数组,得到大数组与小数组之间的差集
     */
    public static <E> E[] diff(final E[] bigger, final E[] smaller, Class<E> eType) {

        ArrayList<E> list = new ArrayList<E>();

        // Keeps each element of bigger that equals no element of smaller; the relative sizes are
        // never checked. Repeats in bigger are kept each time, e.g. {a,a,b} minus {b} gives {a,a}.
        for (E e : bigger) {// 遍历大数组

            boolean contains = false;

            for (int i = 0, len = smaller.length; i < len; i++) {

                // equals is called on the element from bigger, so a null there throws
                // NullPointerException.
                if (e.equals(smaller[i])) {// 小数组包含大数组的某个元素
                    contains = true;
                    break;
                }
            }
            // 小数组包含大数组的某个元素,被筛选出来
            if (!contains)
                list.add(e);
        }

        // 转换成为数组
        return list.toArray((E[]) Array.newInstance(eType, list.size()));
    }

    /** list to array **/
    public static <E> E[] toArray(final Class<? extends E> eType, final ArrayList<E> list) {
        // An array of exactly list.size() is filled and returned by ArrayList.toArray, so eType
        // sets the runtime class of the result.
        return list.toArray((E[]) Array.newInstance(eType, list.size()));
    }

    /** 数组之间的交集 **/
    public static int[] interset(int[] intArray1, int[] intArray2) {

        ArrayList<Integer> ai1 = new ArrayList<Integer>();

        // Keeps each value of intArray1 that occurs somewhere in intArray2, in intArray1's order;
        // repeats in the first array survive, e.g. {1,1,2} and {1} give {1,1}.
        for (int i : intArray1) {
            OUT: for (int j : intArray2) {
                if (i == j) {
                    ai1.add(i);
                    // The label exits only the inner loop, so each value of intArray1 is added at
                    // most once however often it appears in intArray2.
                    break OUT;
                }
            }
        }

        int len = ai1.size();
        int[] intArray = new int[len];

        // Manual unboxing copy, since an ArrayList<Integer> cannot be converted to int[] directly.
        for (int i = 0; i < len; i++) {
            intArray[i] = ai1.get(i);
        }

        return intArray;
    }

    /** 求交集--obj，需重写equals */
    public static <E> E[] interset(final E[] objs1, final E[] objs2, Class<E> eType) {

        ArrayList<E> al = new ArrayList<E>();

        for (E item1 : objs1) {
            OUT: for (E item2 : objs2) {
                // Same rule as the int version, using equals; a null item in objs1 throws
                // NullPointerException.
                if (item1.equals(item2)) {
                    al.add(item1);
                    break OUT;
                }
            }
        }

        return al.toArray((E[]) Array.newInstance(eType, al.size()));
    }

    /** 两个数组取并集 **/
    public static <E> E[] union(final E[] objs1, final E[] objs2, Class<E> type) {

        ArrayList<E> temp = new ArrayList<E>();

        // Every element of objs1 is copied unchecked, repeats included, e.g. {1,1} and {1,2} give
        // {1,1,2}.
        for (E o : objs1) {
            temp.add(o);
        }

        for (E o : objs2) {
            // indexOf uses equals against the growing list, so repeats inside objs2 are added only
            // once.
            if (temp.indexOf(o) < 0)
                temp.add(o);
        }
        return temp.toArray((E[]) Array.newInstance(type, temp.size()));
    }

    /**
     * 数组加,通过分隔符separator拼接成字符串
     *
     * @param array 例:array中有成员 {1,2,3}
     * @param separator 合并的分隔符 例:separator=:
     * @return 拼接得到的字符串,例:1:2:3
     */
    public static String toString(final int[] array, final String separator) {

        // Null gives an empty string, the same as an empty array.
        if (array == null)
            return "";

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < array.length; i++) {

            // The separator follows every element except the last, so a single element yields just
            // its number.
            if (i != (array.length - 1))
                result.append(array[i] + separator);
            else
                result.append(array[i]);
        }

        return result.toString();
    }

    /** 到 list **/
    public static <E> ArrayList<E> toList(final E[] objs) {
        ArrayList<E> result = new ArrayList<E>();
        for (E obj : objs) {
            result.add(obj);
        }
        return result;
    }

    /**
    * 拆分数组
    * <p>
    * 例: 16个byte的b, 6个byte的为一组, 分成3条数组:
    *
    * <pre>
    * {@code
    *     int length = 6
    *     byte[][] b2 = ArrayUtil.split(b, length)
    *     // 前2条数组：[0 ~ 6), [6 ~ 12)
    *     // 最后一条数组：[12 ~ 16)
    *
    *     // b2[n][i] 是 b[n * length + i] 的缩影
    *     // 判断是 b2 那一条数组
    *     int n = index / length
    *     // 判断是 b2[n] 那个索引
    *     int i = index % length
    * }
    * </pre>
    *
    * @param b 待拆分的数组
    * @param bpl 所需要的条幅、序列长度
    * @return 非空
    */
    public static byte[][] split(final byte[] b, int bpl) {
        // Example with 16 bytes and bpl 6: n=2, m=4, factor=3, giving ranges [0,6), [6,12),
        // [12,16). A bpl of zero throws ArithmeticException here; an empty b gives an outer array
        // of length zero.
        final int len = b.length;
        final int n = len / bpl;
        final int m = len % bpl;

        final int factor = m > 0 ? n + 1 : n;

        final byte[][]b2 = new byte[factor][];
        int k;
        for (int i = 0; i < factor; i++) {
            k = i * bpl;

            // 目标
            final int to = k + ((m > 0 && i == factor - 1) ? m : bpl);

            // Only the last chunk, and only when there is a remainder, uses m as its length; every
            // other chunk is bpl long and is an independent copy.
            b2[i] = Arrays.copyOfRange(b, k, to);
        }
        return b2;
    }


    /**
     * Sorts in place by delegating each comparison to ICompare; Arrays.sort on objects is stable,
     * so elements that compare equal keep their relative order.
     */
    public static <E> void sort(E[] array, final ICompare<E> comp) {
        // do sort
        Arrays.sort(array, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                return comp.compare(a, b);
            }

            @Override
            public boolean equals(Object obj) {
                // Identity equality, the same as Object's default.
                return obj == this;
            }
        });
    }

     /**
     * 排序
     */
    public static <E> void sort(E[] array, final ISort<E> sort) {
        // do sort
        Arrays.sort(array, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                // Same in-place stable sort as the ICompare overload, delegating to ISort.
                return sort.compare(a, b);
            }

            @Override
            public boolean equals(Object obj) {
                return obj == this;
            }
        });
    }

    /**
     * Sorts by a member named sField on each element: first as a field declared directly on the
     * element's runtime class, otherwise as a zero-argument method of that name whose return value
     * is compared. bAscend reverses every outcome by swapping operands or signs.
     */
    public static void sort(Object[] a, final String sField, final boolean bAscend) {
        // do sort
        Arrays.sort(a, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                try {
                    // The field is resolved from a's class only and then read from both a and b.
                    Class<?> clazz = a.getClass();
                    Field field;
                    try {
                        field = clazz.getDeclaredField(sField);
                        // setAccessible lets private fields be read.
                        field.setAccessible(true);
                    } catch (NoSuchFieldException e) {
                        // No such declared field, so the same name is tried as a method.
                        return compareByMethod(a, b);
                    }

                    Class<?> fieldType = field.getType();
                    // Field.TYPE checks match primitive fields only; boxed fields such as Integer
                    // fall through to the Comparable branch.
                    if (fieldType == Integer.TYPE) {

                        int intA = field.getInt(a);
                        int intB = field.getInt(b);
                        if (bAscend) {
                            // Integer.compare gives the correct sign for any two int values.
                            return Integer.compare(intA, intB);
                        } else {
                            return Integer.compare(intB, intA);
                        }
                    } else if (fieldType == Long.TYPE) {

                        long longA = field.getLong(a);
                        long longB = field.getLong(b);
                        // Explicit three-way comparison returns -1, 0 or 1 without narrowing a
                        // long difference to int.
                        if (longA > longB) {
                            return bAscend ? 1 : -1;
                        } else if (longA == longB) {
                            return 0;
                        } else {// longA < longB
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Boolean.TYPE) {

                        boolean booleanA = field.getBoolean(a);
                        boolean booleanB = field.getBoolean(b);

                        // Ascending puts false before true, e.g. a=false, b=true returns -1, and
                        // descending returns 1.
                        if (!booleanA && !booleanB) {// false false
                            return 0;
                        } else if (booleanA && booleanB) {// true true
                            return 0;
                        } else if (!booleanA && booleanB) {// false true
                            return bAscend ? -1 : 1;
                        } else if (booleanA && !booleanB) {// true false
                            return bAscend ? 1 : -1;
                        }

                    } else if (fieldType == Byte.TYPE) {

                        byte byteA = field.getByte(a);
                        byte byteB = field.getByte(b);
                        if (bAscend) {
                            // Byte operands are promoted to int, so the difference stays within
                            // -255 to 255 and its sign is exact.
                            return byteA - byteB;
                        } else {
                            return byteB - byteA;
                        }
                    } else if (fieldType == Character.TYPE) {

                        char charA = field.getChar(a);
                        char charB = field.getChar(b);
                        if (bAscend) {
                            // Chars are promoted to int, ordering by UTF-16 code unit value.
                            return charA - charB;
                        } else {
                            return charB - charA;
                        }
                    } else if (fieldType == Double.TYPE) {

                        double doubleA = field.getDouble(a);
                        double doubleB = field.getDouble(b);
                        // Same three-way pattern as the long branch.
                        if (doubleA > doubleB) {
                            return bAscend ? 1 : -1;
                        } else if (doubleA == doubleB) {
                            return 0;
                        } else {
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Float.TYPE) {

                        float floatA = field.getFloat(a);
                        float floatB = field.getFloat(b);
                        if (floatA > floatB) {
                            return bAscend ? 1 : -1;
                        } else if (floatA == floatB) {
                            return 0;
                        } else {
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Short.TYPE) {
                        short shortA = field.getShort(a);
                        short shortB = field.getShort(b);
                        if (bAscend) {
                            return shortA - shortB;
                        } else {
                            return shortB - shortA;
                        }
                    } else {
                        // Any other field type, including Strings and boxed numbers, is read as an
                        // object and compared through a raw Comparable call.
                        Object oa = field.get(a);
                        Object ob = field.get(b);
                        if (oa instanceof Comparable<?>) {
                            return bAscend ? ((Comparable) oa).compareTo(ob) : ((Comparable) ob).compareTo(oa);
                        } else {
                            // A non-Comparable value only prints a message and then reaches the
                            // final return 0.
                            System.out.println("ListUtil.sort error, field not Comparable, field=" + sField);
                        }

                    }
                } catch (IllegalAccessException e) {

                }
                // Reached after an IllegalAccessException or a non-Comparable value; returning 0
                // treats the pair as equal, so the stable sort keeps their current order.
                return 0;
            }

            // getDeclaredMethod with no parameter types finds only a zero-argument method declared
            // on a's own class.
            int compareByMethod(Object a, Object b) {
                try {
                    Class<?> clazz = a.getClass();
                    Method method;
                    method = clazz.getDeclaredMethod(sField);
                    method.setAccessible(true);

                    Class<?> fieldType = method.getReturnType();
                    // invoke boxes primitive return values, so the casts below unbox them
                    // according to the declared return type.
                    Object oa = method.invoke(a);
                    Object ob = method.invoke(b);
                    if (fieldType == Integer.TYPE) {
                        int intA = (int) oa;
                        int intB = (int) ob;
                        if (bAscend) {
                            return Integer.compare(intA, intB);
                        } else {
                            return Integer.compare(intB, intA);
                        }
                    } else if (fieldType == Long.TYPE) {
                        long longA = (long) oa;
                        long longB = (long) ob;
                        if (longA > longB) {
                            return bAscend ? 1 : -1;
                        } else if (longA == longB) {
                            return 0;
                        } else {// longA < longB
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Boolean.TYPE) {
                        boolean booleanA = (boolean) oa;
                        boolean booleanB = (boolean) ob;

                        if (!booleanA && !booleanB) {// false false
                            return 0;
                        } else if (booleanA && booleanB) {// true true
                            return 0;
                        } else if (!booleanA && booleanB) {// false true
                            return bAscend ? -1 : 1;
                        } else if (booleanA && !booleanB) {// true false
                            return bAscend ? 1 : -1;
                        }
                    } else if (fieldType == Byte.TYPE) {

                        byte byteA = (byte) oa;
                        byte byteB = (byte) ob;
                        if (bAscend) {
                            return byteA - byteB;
                        } else {
                            return byteB - byteA;
                        }
                    } else if (fieldType == Character.TYPE) {
                        char charA = (char) oa;
                        char charB = (char) ob;
                        if (bAscend) {
                            return charA - charB;
                        } else {
                            return charB - charA;
                        }
                    } else if (fieldType == Double.TYPE) {
                        double doubleA = (double) oa;
                        double doubleB = (double) ob;
                        if (doubleA > doubleB) {
                            return bAscend ? 1 : -1;
                        } else if (doubleA == doubleB) {
                            return 0;
                        } else {
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Float.TYPE) {
                        float floatA = (float) oa;
                        float floatB = (float) ob;
                        if (floatA > floatB) {
                            return bAscend ? 1 : -1;
                        } else if (floatA == floatB) {
                            return 0;
                        } else {
                            return bAscend ? -1 : 1;
                        }
                    } else if (fieldType == Short.TYPE) {
                        short shortA = (short) oa;
                        short shortB = (short) ob;
                        if (bAscend) {
                            return shortA - shortB;
                        } else {
                            return shortB - shortA;
                        }
                    } else if (oa instanceof Comparable<?>) {
                        // Non-primitive return values are compared through the returned object's
                        // own compareTo.
                        return bAscend ? ((Comparable) oa).compareTo(ob) : ((Comparable) ob).compareTo(oa);
                    } else {
                        System.out.println("ListUtil.sort error, method return not Comparable, method=" + sField);
                    }
                } catch (NoSuchMethodException e) {
                    // Lookup and invocation failures are printed and the pair compares as 0
                    // instead of aborting the sort; InvocationTargetException wraps whatever the
                    // invoked method threw.
                    System.out.println("NoSuchMethodException=" + e.getMessage());
                } catch (InvocationTargetException e) {
                    System.out.println("InvocationTargetException=" + e.getMessage());
                } catch (IllegalAccessException e) {
                    System.out.println("IllegalAccessException=" + e.getMessage());
                }
                return 0;
            }

            @Override
            public boolean equals(Object obj) {
                // Identity equality, the same as Object's default.
                return obj == this;
            }
        });
    }
}
