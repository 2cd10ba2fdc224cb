/*
 * Compares decoded packet values for loose equality, so values of different but compatible types
 * count as equal when they carry the same content. isEqualStruct handles the struct wrappers and
 * hands scalar values to isEqual. isEqual picks a rule from the runtime types of both operands,
 * using the small isTwoX and isXPair predicates. Arrays recurse element by element through
 * isEqualArray. JSON-shaped values go through isJsonEqual and isJsonElementEqual, which fall back
 * to isEqual for leaf values. Numbers compare with a tolerance, integers against booleans by zero
 * versus nonzero, and strings against byte arrays after CodecUtil.unbase64.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.field.values.array.BaseArray;
import pkt.field.values.array.ObjectArrayElement;
import pkt.field.values.struct.FullStruct;
import pkt.field.values.struct.PartialStruct;
import pkt.field.values.struct.SimpleStruct;

public class EqualUtil
{
    /**
     * Two nulls are equal and a single null is not. Structs of the same kind compare by their own
     * rule. A FullStruct against a SimpleStruct matches only when the full struct holds exactly
     * one value and that value equals the simple one. Every other pairing, such as a PartialStruct
     * against a SimpleStruct, falls through to false.
     */
    public static boolean isEqualStruct(Object obj0, Object obj1)
    {
        if(obj0 == null && obj1 == null)
        {
            return true;
        }
        if(obj0==null || obj1 == null)
        {
            return false;
        }


        // isSameClass uses isInstance, so subclasses of the named struct type also take that
        // branch.
        if(isSameClass(SimpleStruct.class, obj0, obj1))
        {
            return isEqual(((SimpleStruct)obj0).getValue(), ((SimpleStruct)obj1).getValue());
        }
        else if(isSameClass(PartialStruct.class, obj0, obj1))
        {
            return ((PartialStruct)obj0).isEqual((PartialStruct) obj1);
        }
        else if(isSameClass(FullStruct.class, obj0, obj1))
        {
            return ((FullStruct)obj0).isEqual((FullStruct) obj1);
        }
        else if(isFullSimplePair(obj0, obj1))
        {
            FullStruct full;
            if(obj0 instanceof FullStruct)
            {
                full = (FullStruct)obj0;
            }
            else
            {
                full = (FullStruct)obj1;
            }
            SimpleStruct simple;
            if(obj0 instanceof SimpleStruct)
            {
                simple = (SimpleStruct)obj0;
            }
            else
            {
                simple = (SimpleStruct)obj1;
            }

            // A full struct with zero or several values never equals a simple struct and drops to
            // the false at the end.
            if(full.size()==1)
            {
                return isEqual(full.getValues()[0], simple.getValue());
            }
        }

        return false;

    }

    /**
     * Branch order matters. Integer/Long pairs are caught first and compared exactly, then
     * Float/Double pairs, then mixed integer and floating pairs. Anything no specific rule matches
     * falls back to Object.equals. For example, Integer 1 and Long 1 are equal here, although
     * Integer.valueOf(1).equals(Long.valueOf(1)) is false.
     */
    public static boolean isEqual(Object obj0, Object obj1)
    {
        if(obj0 == null && obj1 == null)
        {
            return true;
        }
        if(obj0==null || obj1 == null)
        {
            return false;
        }

        if(isTwoLong(obj0, obj1))
        {
            // Both sides are widened to long, so an Integer and a Long compare exactly by value.
            return (getLong(obj0) != getLong(obj1)) ? false: true;
        }
        else if(isTwoDouble(obj0, obj1))
        {
            double value0 = getDouble(obj0);
            double value1 = getDouble(obj1);
            double abs_value0 = Math.abs(value0);
            double abs_diff = Math.abs(value0 - value1);
            // relative difference for large values, absolute difference otherwise
            double rate = abs_value0 > 10 ? (abs_diff / abs_value0) : abs_diff;
            // For example, 1000.0 against 1000.0005 gives rate 0.0005/1000 = 5e-7 and matches. 0.5
            // against 0.5000009 gives an absolute 9e-7 and matches, while 0.5 against 0.501 does
            // not. A NaN on either side makes rate NaN, and the comparison then yields false.
            return !(rate < 0.000001) ? false: true;
        }
        else if(isLongDoublePair(obj0, obj1))
        {
            // An integer type against a floating type: both are widened to double and the same
            // tolerance applies, so Integer 3 against Double 3.0000001 gives a difference of 1e-7
            // and matches.
            double value0 = getDouble(obj0);
            double value1 = getDouble(obj1);
            double abs_value0 = Math.abs(value0);
            double abs_diff = Math.abs(value0 - value1);
            double rate = abs_value0 > 10 ? (abs_diff / abs_value0) : abs_diff;
            return !(rate < 0.000001) ? false : true;
        }
        else if(isIntBooleanPair(obj0, obj1))
        {
            // The Integer side counts as true when nonzero, so Integer 2 equals Boolean true and
            // Integer 0 equals Boolean false.
            boolean b0 = (obj0 instanceof Integer) ? ((Integer)obj0)!=0 : ((Boolean)obj0);
            boolean b1 = (obj1 instanceof Integer) ? ((Integer)obj1)!=0 : ((Boolean)obj1);
            return b0 != b1 ? false: true;
        }
        else if(isStringBytesPair(obj0, obj1))
        {
            // The String side is turned into bytes by CodecUtil.unbase64, and the two arrays are
            // then compared byte by byte.
            byte[] bytes0 = (obj0 instanceof String) ? CodecUtil.unbase64((String)obj0) : (byte[])obj0;
            byte[] bytes1 = (obj1 instanceof String) ? CodecUtil.unbase64((String)obj1) : (byte[])obj1;
            return Arrays.equals(bytes0, bytes1);
        }
        else if(isTwoBytes(obj0, obj1))
        {
            return Arrays.equals((byte[])obj0, (byte[])obj1);
        }
        else if(isStringObjectArrayElementPair(obj0, obj1))
        {
            try
            {
                // The String side is parsed as a JSON object and the element side is converted
                // with toJson. A parse or conversion failure is logged and reported as unequal.
                JSONObject json0 = (obj0 instanceof String) ? new JSONObject((String) obj0) : ((ObjectArrayElement) obj0).toJson();
                JSONObject json1 = (obj1 instanceof String) ? new JSONObject((String) obj1) : ((ObjectArrayElement) obj1).toJson();
                return isJsonEqual(json0, json1);
            }
            catch (JSONException e)
            {
                DJLog.assertException(e);
                return false;
            }
        }
        else if(isStringObjectArrayElementPair(obj0, obj1))
        {
            try
            {
                JSONObject json0 = (obj0 instanceof String) ? new JSONObject((String) obj0) : ((ObjectArrayElement) obj0).toJson();
                JSONObject json1 = (obj1 instanceof String) ? new JSONObject((String) obj1) : ((ObjectArrayElement) obj1).toJson();
                return isJsonEqual(json0, json1);
            }
            catch (JSONException e)
            {
                DJLog.assertException(e);
                return false;
            }
        }
        else if(isTwoArray(obj0, obj1))
        {
            // BaseArray pairs compare by size and then position by position.
            return isEqualArray((BaseArray)obj0, (BaseArray)obj1);
        }
        else if(isTwoObjectArrayElement(obj0, obj1))
        {
            try
            {
                // Two ObjectArrayElements compare through their JSON forms, so key order does not
                // matter.
                return isJsonEqual(((ObjectArrayElement) obj0).toJson(), ((ObjectArrayElement) obj1).toJson());
            }
            catch (JSONException e)
            {
                DJLog.assertException(e);
                return false;
            }
        }
        else
        {
            // This branch covers same-typed values such as two Strings or two Booleans. Mixed
            // numeric pairs never reach it because the branches above catch them.
            return obj0.equals(obj1);
        }


    }

    /**
     * isInstance is false for null, so a null operand always fails this check.
     */
    static boolean isSameClass(Class<?> clazz, Object obj0, Object obj1)
    {
        if(!clazz.isInstance(obj0))
        {
            return false;
        }
        else if(!clazz.isInstance(obj1))
        {
            return false;
        }
        return true;
    }

    static boolean isDouble(Object obj)
    {
        return (obj instanceof Float || obj instanceof Double);
    }

    static boolean isLong(Object obj)
    {
        return (obj instanceof Integer || obj instanceof Long);
    }

    /**
     * Callers in this class only pass values already accepted by isLong or isDouble, so the null
     * return is not reached from them.
     */
    static Double getDouble(Object obj)
    {
        if(obj instanceof Float)
        {
            return ((Float)obj).doubleValue();
        }
        else if(obj instanceof Double)
        {
            return (Double)obj;
        }
        else if(obj instanceof Integer)
        {
            return ((Integer)obj).doubleValue();
        }
        else if(obj instanceof Long)
        {
            return ((Long)obj).doubleValue();
        }
        return null;
    }

    /**
     * Anything that is not an Integer is cast to Long, so this must only be called after isTwoLong
     * has accepted both values.
     */
    static long getLong(Object obj)
    {
        if(obj instanceof Integer)
        {
            return ((Integer)obj).longValue();
        }
        else
        {
            return (Long)obj;
        }
    }

    static boolean isTwoBytes(Object obj0, Object obj1)
    {
        return obj0 instanceof  byte[] && obj1 instanceof byte[];
    }

    static boolean isTwoArray(Object obj0, Object obj1)
    {
        return obj0 instanceof BaseArray && obj1 instanceof BaseArray;
    }

    static boolean isTwoObjectArrayElement(Object obj0, Object obj1)
    {
        return obj0 instanceof ObjectArrayElement && obj1 instanceof ObjectArrayElement;
    }

    static boolean isTwoLong(Object obj0, Object obj1)
    {
        return isLong(obj0) && isLong(obj1);
    }

    static boolean isTwoDouble(Object obj0, Object obj1)
    {
        return isDouble(obj0) && isDouble(obj1);
    }

    /**
     * Each pair predicate checks both orders, so the operand order given to isEqual does not
     * matter.
     */
    static boolean isStringBytesPair(Object obj0, Object obj1)
    {
        return ((obj0 instanceof String && obj1 instanceof byte[])
                || (obj1 instanceof String && obj0 instanceof byte[]));
    }

    static boolean isIntBooleanPair(Object obj0, Object obj1)
    {
        return ((obj0 instanceof Integer && obj1 instanceof Boolean)
                || (obj1 instanceof Integer && obj0 instanceof Boolean));
    }

    static boolean isLongDoublePair(Object obj0, Object obj1)
    {
        return (isLong(obj0) && isDouble(obj1) || isLong(obj1)  && isDouble(obj0));
    }

    static boolean isFullSimplePair(Object obj0, Object obj1)
    {
        return ((obj0 instanceof FullStruct && obj1 instanceof SimpleStruct)
                || (obj1 instanceof FullStruct && obj0 instanceof SimpleStruct));
    }

    static boolean isStringObjectArrayElementPair(Object obj0, Object obj1)
    {
        return ((obj0 instanceof String && obj1 instanceof ObjectArrayElement)
                || (obj1 instanceof String && obj0 instanceof ObjectArrayElement));
    }

    static boolean isStringJsonObjectPair(Object obj0, Object obj1)
    {
        return ((obj0 instanceof String && obj1 instanceof JSONObject)
                || (obj1 instanceof String && obj0 instanceof JSONObject));
    }


    /**
     * Two empty arrays are equal. Arrays of different sizes are unequal without looking at
     * elements. Otherwise the first position where isEqual fails ends the scan with false.
     */
    public static boolean isEqualArray(BaseArray<?> obj0, BaseArray<?> obj1)
    {
        if(obj0 == null && obj1 == null)
        {
            return true;
        }
        if(obj0==null || obj1 == null)
        {
            return false;
        }
        if(obj0.size() != obj1.size())
        {
            return false;
        }

        for(int i=0 ; i<obj0.size() ; i++) {
            if (!isEqual(obj0.get(i), obj1.get(i)))
            {
                isEqual(obj0.get(i), obj1.get(i));
                return false;
            }
        }
        return true;
    }



    /**
     * Compares one JSON value. A single null is unequal, while two nulls reach the last branch,
     * where isEqual treats them as equal. A string standing in for an object is parsed first, and
     * a parse failure throws JSONException to the caller. An array against any non-array is
     * unequal. Leaves go to isEqual, so 1 and 1.0 match.
     */
    static boolean isJsonElementEqual(Object obj0, Object obj1) throws JSONException
    {
        if (obj0 == null && obj1 != null)
        {
            return false;
        }
        else if (obj0 != null && obj1 == null)
        {
            return false;
        }
        else if (obj0 instanceof JSONObject && obj1 instanceof JSONObject)
        {
            return isJsonEqual((JSONObject)obj0, (JSONObject)obj1);
        }
        else if (obj0 instanceof JSONObject || obj1 instanceof JSONObject)
        {
            if(isStringJsonObjectPair(obj0, obj1))
            {
                JSONObject json0 = (obj0 instanceof String) ? new JSONObject((String)obj0) : (JSONObject)obj0;
                JSONObject json1 = (obj1 instanceof String) ? new JSONObject((String)obj1) : (JSONObject)obj1;
                return isJsonEqual(json0, json1);
            }
            else
            {
                return false;
            }
        }

        else if (obj0 instanceof JSONArray && obj1 instanceof JSONArray)
        {
            // JSON arrays must have the same length and equal elements in the same order; nested
            // values recurse through this method.
            JSONArray array0 = (JSONArray)obj0;
            JSONArray array1 = (JSONArray)obj1;
            if(array0.length() != array1.length())
            {
                return false;
            }
            for(int i=0; i<array0.length() ; i++)
            {
                if(!isJsonElementEqual(array0.get(i), array1.get(i)))
                {
                    return false;
                }
            }
            return true;
        }
        else if (obj0 instanceof JSONArray || obj1 instanceof JSONArray)
        {
            return false;
        }
        else
        {
            return isEqual(obj0, obj1);
        }

    }

    /**
     * org.json returns null from names() for an object with no keys, so two empty objects are
     * equal. Key counts must match, and each key of obj0 is then looked up in obj1. JSONObject.get
     * throws JSONException when obj1 lacks a key, and that exception propagates to the caller.
     */
    public static boolean isJsonEqual(JSONObject obj0, JSONObject obj1) throws JSONException
    {
        JSONArray names0 = obj0.names();
        JSONArray names1 = obj1.names();
        if(names0 == null && names1 == null)
        {
            return true;
        }
        else if(names0 == null || names1 == null)
        {
            return false;
        }
        else if(names0.length() != names1.length())
        {
            return false;
        }
        else
        {
            for(int i=0 ; i< names0.length() ; i++)
            {
                String key0 = names0.getString(i);
                if(!isJsonElementEqual(obj0.get(key0), obj1.get(key0)))
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Identical text returns true without parsing. Otherwise both strings are parsed, and any
     * parse or lookup failure is logged and reported as unequal.
     */
    public static boolean isJsonEqual(String json0, String json1)
    {
        if(json0.equals(json1))
        {
            return true;
        }
        try
        {
            return isJsonEqual(new JSONObject(json0), new JSONObject(json1));
        }
        catch (JSONException e)
        {
            DJLog.assertException(e);
            return false;
        }
    }

}
