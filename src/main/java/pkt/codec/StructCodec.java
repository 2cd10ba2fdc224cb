/*
 * Converts decoded D-values into struct values and converts struct or array members back out for
 * JSON, MessagePack and Mson output. decodeStruct picks the struct shape from the value kind: an
 * array gives a positional full struct, an object gives an index-keyed partial struct, and any
 * other non-null value gives a simple one. It then picks the solo, attr, row or carry class from
 * the field type. Every member goes through decodeStructElement, which unwraps plain values and
 * turns nested lists into array values, while the output helpers map byte arrays, booleans and
 * arrays to each format's form.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.util.ArrayList;

import org.json.JSONException;

import pkt.def.fields.AttrField;
import pkt.def.fields.BaseField;
import pkt.def.fields.CarryField;
import pkt.def.fields.RowField;
import pkt.def.fields.SoloField;
import pkt.field.values.ArrayValue;
import pkt.field.values.array.BaseArray;
import pkt.field.values.array.GenericArray;
import pkt.field.values.array.GenericObjectArray;
import pkt.field.values.array.GenericObjectArrayElement;
import pkt.field.values.struct.FullAttr;
import pkt.field.values.struct.FullCarry;
import pkt.field.values.struct.FullRow;
import pkt.field.values.struct.FullSolo;
import pkt.field.values.struct.FullStruct;
import pkt.field.values.struct.IntPairList;
import pkt.field.values.struct.PartialAttr;
import pkt.field.values.struct.PartialCarry;
import pkt.field.values.struct.PartialRow;
import pkt.field.values.struct.PartialSolo;
import pkt.field.values.struct.PartialStruct;
import pkt.field.values.struct.SimpleAttr;
import pkt.field.values.struct.SimpleCarry;
import pkt.field.values.struct.SimpleRow;
import pkt.field.values.struct.SimpleSolo;
import pkt.field.values.struct.Struct;
import pkt.java.PacketDecodeException;

public class StructCodec {
    static <Key> Struct decodeStruct(BaseField field, DValue<?> val) throws NumberFormatException, PacketDecodeException {
        // DArray and DObject are tested before the general DValue case; since val is already typed
        // as a DValue, the last else is reached only for null.
        if (val instanceof DArray) {
            /* from array */
            FullStruct valDef = decodeFullStruct((DArray) val);
            if (field instanceof SoloField) {
                return new FullSolo(valDef.getValues());
            } else if (field instanceof AttrField) {
                return new FullAttr(valDef.getValues());
            } else if (field instanceof RowField) {
                return new FullRow(valDef.getValues());
            } else if (field instanceof CarryField) {
                return new FullCarry(valDef.getValues());
            } else {
                // A field that is none of the four known kinds is logged and yields null.
                DJLog.assertFalse("StructDecoder.decodeStruct 錯誤! solo or attr field error-1，field=" + field);
                return null;
            }
        } else if (val instanceof DObject) {
            /* from Object */
            PartialStruct valDef = decodePartialStruct(((DObject) val).getValue());
            if (field instanceof SoloField) {
                return new PartialSolo(valDef.getValues());
            } else if (field instanceof AttrField) {
                return new PartialAttr(valDef.getValues());
            } else if (field instanceof RowField) {
                return new PartialRow(valDef.getValues());
            } else if (field instanceof CarryField) {
                return new PartialCarry(valDef.getValues());
            } else {
                DJLog.assertFalse("StructDecoder.decodeStruct 錯誤! solo or attr field error-2，field=" + field);
                return null;
            }
        } else if (val instanceof DValue) {
            /* from simple */
            Object valDef = decodeStructElement(val);
            if(field instanceof AttrField) {
                return new SimpleAttr(valDef);
            } else if(field instanceof SoloField) {
                return new SimpleSolo(valDef);
            } else if(field instanceof RowField) {
                return new SimpleRow(valDef);
            } else if(field instanceof CarryField) {
                return new SimpleCarry(valDef);
            }
            DJLog.assertFalse("StructDecoder.decodeStruct 錯誤! solo or attr field error-3，field=" + field);
        } else {
            DJLog.assertFalse("StructDecoder.decodeStruct 錯誤! solo or attr field error-4，field=" + field);
        }
        
        /* else param fail, DJLog.assert */
        return null;
    }

    static FullStruct decodeFullStruct(DArray arr) {
        ArrayList<DValue<?>> lst =  arr.getValue();
        
        // Members keep their list positions, so element i of the array becomes member i, and an
        // empty array gives an empty struct.
        Object[] ret =new Object[lst.size()];
        
        DValue<?> v;
        for(int i = 0; i< lst.size(); i++) {
            v = lst.get(i);
            ret[i] = decodeStructElement(v);
        }
        return new FullStruct(ret);
    }

    private static<Key> PartialStruct decodePartialStruct(DMap<Key> map) throws NumberFormatException, PacketDecodeException {
        IntPairList pair = new IntPairList();
        DValue<?> vv;
        for (Key k : map.keys()) {
            vv = map.get_byKey(k);
            Object value = decodeStructElement(vv);

            // String keys must be decimal integers, so "3" maps to index 3; a non-numeric key
            // throws NumberFormatException out of this method.
            if (k instanceof String) {
                pair.add(Integer.parseInt((String) k), value);
            } else if (k instanceof Integer) {
                pair.add((Integer) k, value);
            } else {
                // Keys of any other type are logged, and their value is dropped.
                DJLog.assertFalse("StructDecoder.map2List error! key type not support, k.class=" + k.getClass().getName() + ", k=" + k);
            }
        }

        return new PartialStruct(pair);
    }

    static <T> Object decodeStructElement(DValue<T> val) {
        if (val instanceof DArray) {
            ArrayList<DValue<?>> lst = ((DArray)val).getValue();
            // Only the first element decides the array kind: if it is an object, the whole list is
            // read as an object array; otherwise, including for an empty list, it stays a generic
            // array of D-values.
            if(lst.size() > 0 && lst.get(0) instanceof DObject) {
                return new ArrayValue(lst2GenericObjectArray(lst));
            }
            else
            {
                return new ArrayValue(new GenericArray(lst));
            }
        } else if (val != null) {
            // Any other value is unwrapped to its plain Java value.
            return val.getValue();
        } else {
            /* null */
            return null;
        }
    }
    
    private static GenericObjectArray lst2GenericObjectArray(ArrayList<DValue<?>> lst) {
        GenericObjectArray genericObjectArray = new GenericObjectArray();
        // Capacity is reserved for one entry per list element.
        genericObjectArray.ensureCapacity(lst.size());

        for (Object obj : lst) {
            if (obj instanceof DObject) {
                DMap<?> dobj = ((DObject) obj).getValue();
                genericObjectArray.add(new GenericObjectArrayElement(dobj));
            } else {
                // Non-object elements after the first are logged and skipped, so the result can
                // hold fewer elements than the list.
                DJLog.assertFalse("GenericObjectArray error, not support obj:" + obj);
            }
        }
        return genericObjectArray;
    }

    public static Object structElement2Json(Object obj) throws JSONException {
        if (obj instanceof byte[]) {
            // Byte arrays are sent as a base64 string and booleans as 1 or 0, while nested arrays
            // encode themselves to JSON.
            return CodecUtil.base64((byte[]) obj);
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj)? 1 : 0;
        } else if (obj instanceof BaseArray<?>) {
            return ((BaseArray<?>) obj).encode2Json();
        } else {
            return obj;
        }
    }

    public static Object structElement2MsgPack(Object obj) {
        if (obj instanceof byte[]) {
            // For MessagePack, byte arrays pass through unchanged, while booleans still become 1
            // or 0.
            return obj;
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj)? 1 : 0;
        } else if (obj instanceof BaseArray<?>) {
            return ((BaseArray<?>) obj).encode2MsgPack();
        } else {
            return obj;
        }
    }

    /**
     * Converts exactly as structElement2Json does, but for values held inside arrays.
     */
    public static Object arrayElement2Json(Object obj) throws JSONException {
        if (obj instanceof byte[]) {
            return CodecUtil.base64((byte[]) obj);
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj)? 1 : 0;
        } else if (obj instanceof BaseArray<?>) {
            return ((BaseArray<?>) obj).encode2Json();
        } else {
            return obj;
        }
    }

    /**
     * Uses the same mapping as structElement2MsgPack, applied to array members.
     */
    public static Object arrayElement2MsgPack(Object obj) {
        if (obj instanceof byte[]) {
            return (byte[]) obj;
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj)? 1 : 0;
        } else if (obj instanceof BaseArray<?>) {
            return ((BaseArray<?>) obj).encode2MsgPack();
        } else {
            return obj;
        }
    }

    public static Object structElement2Mson(Object obj) {
        if (obj instanceof byte[]) {
            // Mson keeps byte arrays and booleans as they are, and only arrays are converted.
            return obj;
        } else if (obj instanceof Boolean) {
            return obj;
        } else if (obj instanceof BaseArray<?>) {
            // A GenericArray is cast and encoded through its own encode2Mson, and any other
            // BaseArray uses the base-type call.
            if(obj instanceof GenericArray) {
                return ((GenericArray)obj).encode2Mson();
            }
            obj = ((BaseArray<?>) obj).encode2Mson();
            return obj;
        } else {
            return obj;
        }
    }

    /**
     * Uses the same mapping as structElement2Mson, applied to array members.
     */
    public static Object arrayElement2Mson(Object obj) {
        if (obj instanceof byte[]) {
            return obj;
        } else if (obj instanceof Boolean) {
            return obj;
        } else if (obj instanceof BaseArray<?>) {
            if(obj instanceof GenericArray) {
                return ((GenericArray)obj).encode2Mson();
            }
            obj = ((BaseArray<?>) obj).encode2Mson();
            return obj;
        } else {
            return obj;
        }
    }
}
