/*
 * Turns a list of field definitions plus a source object into one of three encoded forms: a
 * MsonObject keyed by both JSON key and key code, an org.json JSONObject keyed by JSON key, or a
 * MsgPackObject keyed by key code. Each encoder walks the fields in order and asks the held
 * BasePacket whether to skip a field and what its value is. It then dispatches on the field's
 * class, recursing for nested object, alter and array fields and handing off to Struct or nested
 * BasePacket encoders. After the declared fields, a MapFieldObject source appends its own extra
 * entries. Flat mode, used only by the Mson and JSON paths, turns strings that look like ints into
 * ints.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.XType;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.AttrField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BooleanField;
import pkt.def.fields.BytesField;
import pkt.def.fields.CarryField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.FloatField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.RowField;
import pkt.def.fields.SoloField;
import pkt.def.fields.StringField;
import pkt.field.values.struct.Struct;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;
import pkt.java.PacketEncodeException;

/**
 * One packet is held and reused at every nesting level, so omit decisions, pt values and select
 * lookups inside child objects all go through that same packet.
 */
public class Encoder {

	// packet that supplies field values, omit rules and select fields
	BasePacket m_basePacket;
	/**
	 * The packet is kept for the encoder's lifetime, and every encode call reads field values
	 * through it, passing srcObj along, rather than reading srcObj directly.
	 */
	public Encoder(BasePacket basePacket)
	{
		this.m_basePacket = basePacket;
	}

	/**
	 * Non-string values, including null, are never treated as int strings, so callers can pass any
	 * element or map value without checking its type first.
	 */
	static boolean isIntString(Object o){
		if(o instanceof String) return _isIntString((String)o);
		else return false;
	}
		
	/**
	 * Strings under ten characters are checked character by character: an optional leading '-' and
	 * then digits, with at least one digit after the sign. Nine or fewer digits always fit in an
	 * int, so the Integer.parseInt calls made after a true result cannot overflow. Examples: "-12"
	 * gives true, "-" gives false, "0123" gives true and later parses to 123, and "+5" gives false
	 * because '+' minus '0' is negative.
	 */
	static boolean _isIntString(String s) {
		
		if(s==null) return false;

		int size = s.length();

		if(size==0) return false;

		// From ten characters up, a digit string can exceed the int range, for example
		// "2147483648", so the exact bound check is left to Integer.parseInt.
		if(size >= 10)
			return _isIntString_checkBound(s);


		int idx = 0;
		char ch = s.charAt(idx);
		int v = 0;

		if(ch == '-'){
			if(size == 1) return false;
		}
		else{
			// Subtracting '0' maps digit characters to 0..9; letters, spaces and any other
			// character fall outside that range.
			v = ch - '0';
			if(v>9 || v<0) return false;
		}

		// The loop starts at 1 because the first character, sign or digit, was already handled
		// above.
		for(int i=1;i<size;i++){
			idx = i;
			ch = s.charAt(idx);
			v = ch - '0';
			if(v>9 || v<0) return false;
		}

		return true;
	}

	/**
	 * Returns true exactly when Integer.parseInt accepts the string, so "2147483647" passes, while
	 * "2147483648" throws and the caught exception turns into false.
	 */
	static boolean _isIntString_checkBound(String s){

		if(s == null) return false;
		int size = s.length();
		if( size == 0 ) return false;

		try{
			Integer.parseInt(s);
		}
		catch(Exception ex){
			return false;
		}

		return true;
	}

    /**
     * Public entry for Mson encoding. An encoding exception is reported through
     * DJLog.assertException, and the caller then gets null rather than a partial object.
     */
    public MsonObject toMsonObject(BaseField[] fs, Object srcObj, boolean isFlatMode)
    {
        MsonObject kvs = null;

        try {
            kvs = _toMsonObject(fs, srcObj, isFlatMode);
        } catch (PacketEncodeException e) {
            DJLog.assertException(e);
        }

        return kvs;
    }

    /**
     * Recursive worker that builds a fresh MsonObject for one level, writing each field as a pair
     * that carries both its JSON key and its key code, then appending map extension entries.
     * Nested objects, selected alter objects and object array elements all come from calls back
     * into this method with the same flat-mode flag.
     */
    MsonObject _toMsonObject(BaseField[] fs, Object srcObj, boolean isFlatMode)
            throws PacketEncodeException
    {
        MsonObject msonObj = new MsonObject();
        for(BaseField f:fs)
        {
            // The omit check runs before the value is fetched, so an omitted field is never read
            // and leaves no key.
            if(m_basePacket.isOmit(f, srcObj)) continue;

            Object vObj=null;
            // A pt field takes its value from the packet itself rather than from srcObj, so every
            // nesting level that declares one writes the same value.
            if(f.isPt()){
                vObj = m_basePacket.get_pt();
            }else{
                vObj = m_basePacket.getFieldValue(f, srcObj);
            }

            // Each branch casts the value to the type its field class implies; a value of another
            // type throws ClassCastException and ends the whole encode.
            if(f instanceof IntField){
                msonObj.printIntPair(f.getJsonKey(), f.getKeyCode(), (Integer)vObj);
            }
            else if(f instanceof LongField){
                msonObj.printLongPair(f.getJsonKey(), f.getKeyCode(), (Long)vObj);
            }
            else if(f instanceof FloatField){
                msonObj.printFloatPair(f.getJsonKey(), f.getKeyCode(), (Float)vObj);
            }
			else if(f instanceof DoubleField){
				msonObj.printDoublePair(f.getJsonKey(), f.getKeyCode(), (Double)vObj);
			}
            else if(f instanceof BytesField){
                msonObj.printBytesPair(f.getJsonKey(), f.getKeyCode(), (byte[])vObj);
            }
            else if(f instanceof BooleanField){
                msonObj.printBooleanPair(f.getJsonKey(), f.getKeyCode(), (Boolean)vObj);
            }
            else if(f instanceof StringField){
                msonObj.printStringPair(f.getJsonKey(), f.getKeyCode(), (String)vObj);
            }
            else if(f instanceof PtField){
                msonObj.printIntPair(f.getJsonKey(), f.getKeyCode(), (Integer)vObj);
            }
            else if(f instanceof AlterField){
                AlterField asf = (AlterField) f;
                AlterFieldObject vsf = (AlterFieldObject)vObj;
                ObjectField ojf = m_basePacket.getSelectField(asf, vsf);

                MsonObject kvSelObj=null;
                if(ojf!=null){
                    kvSelObj = _toMsonObject(ojf.getFields(), vsf.m_objSelect, isFlatMode);
                }else{
                    // With no selected definition the failure is reported, kvSelObj stays null,
                    // and both writes below are skipped, so nothing appears for this field.
                    DJLog.assertFalse("AlterField 找不到 select object");
                }
                // put the selected object under its own key and count its members in this object
                if(ojf!=null) msonObj.printMsonValue(ojf.getJsonKey(), kvSelObj);
                if(kvSelObj!=null) msonObj.incMember(kvSelObj.getMember());
            }
            else if(f instanceof ObjectField || f instanceof MapField){
                MsonObject kvObj = null;
                kvObj = _toMsonObject(((ObjectField)f).getFields(), vObj, isFlatMode);
                msonObj.printObjectPair(f.getJsonKey(), f.getKeyCode(), kvObj);
            }
            else if(f instanceof ArrayField)
            {
                ArrayField af = (ArrayField)f;
                ArrayFieldObject vaf = (ArrayFieldObject)vObj;
                BaseField tmpMef = af.getElementField();
                // The size is read before any element is looked at, so the array value must be
                // non-null; an empty array still writes an empty MsonArray under the key.
                int size  = vaf.size();

                // The element field's class, not each element's runtime type, decides how every
                // element of the array is encoded.
                if(tmpMef instanceof ElementValueField)
                {
                    MsonArray kvArr = new MsonArray();
                    for(int i=0; i<size; i++){
                        Object tmpObj = vaf.get(i);
                        // Outside flat mode elements keep their runtime type. Flat mode trace:
                        // "42" becomes the int 42, "4x" stays a string, the Integer 7 is written
                        // unchanged, and a null element fails isIntString and is written as a null
                        // string.
                        if(isFlatMode == false){
                            kvArr.printElement("Array 裡面的 ValueField", tmpObj);
                        }else{
                            // In flat mode, element strings that look like ints are written as
                            // ints and other strings are written as strings. Elements that are
                            // not strings keep their original type.
                            if( tmpObj != null && !(tmpObj instanceof String) )
                                kvArr.printElement("Array 裡面的 ValueField", tmpObj);
                            else if( !isIntString(tmpObj) )
                                kvArr.printStringElement("Array 裡面的 ValueField",(String)tmpObj);
                            else
                                kvArr.printIntElement(Integer.parseInt((String)tmpObj));
                        }
                    }

                    msonObj.printArrayPair(f.getJsonKey(), f.getKeyCode(), kvArr);
                }
                else if(tmpMef instanceof ObjectField){
                    MsonArray kvArr = new MsonArray();
                    for(int i=0; i<size; i++){
                        Object tmpObj = vaf.get(i);
                        MsonObject mObj = null;

                        // Each alter element gets its own select lookup, so elements of one array
                        // can use different object definitions, each labelled with its selected
                        // definition's JSON key. A failed lookup skips only that element.
                        if(tmpMef instanceof AlterField) {
                            AlterField tmpAsf = (AlterField) tmpMef;
                            AlterFieldObject vsf = (AlterFieldObject) tmpObj;
                            ObjectField ojf = m_basePacket.getSelectField(tmpAsf, vsf);

                            if (ojf != null) {
                                mObj = _toMsonObject(ojf.getFields(), vsf.m_objSelect, isFlatMode);
                                kvArr.printObjectElement(ojf.getJsonKey(), mObj);
                            } else {
                                DJLog.assertFalse("AlterField 找不到 select object");
                            }
                        }
                        else{
                            mObj = _toMsonObject(((ObjectField) tmpMef).getFields(), tmpObj, isFlatMode);
                            kvArr.printObjectElement(tmpMef.getJsonKey(), mObj);
                        }
                    }
                    msonObj.printArrayPair(f.getJsonKey(), f.getKeyCode(), kvArr);
                }
                else if(tmpMef instanceof RowField) {
                    MsonArray kvArr = new MsonArray();
                    for(int i=0; i<size; i++) {
                        // Row elements are cast to Struct and encode themselves; each result is
                        // added as a plain element labelled with the array's key.
                        Object tmpObj = ((Struct)vaf.get(i)).encode2Mson();
                        kvArr.printElement(f.getJsonKey(), tmpObj);
                    }
                    msonObj.printArrayPair(f.getJsonKey(), f.getKeyCode(), kvArr);
                }
                else if(tmpMef instanceof PacketField){
                    MsonArray kvArr = new MsonArray();
                    for(int i=0; i<size; i++){
                        // Packet elements are not recursed here; each one is encoded by its own
                        // packet's toMsonObject.
                        MsonObject mObj = ((BasePacket)vaf.get(i)).toMsonObject();
                        kvArr.printObjectElement(f.getJsonKey(), mObj);
                    }
                    msonObj.printArrayPair(f.getJsonKey(), f.getKeyCode(), kvArr);
                }
                else if(tmpMef instanceof CarryField)
                    DJLog.assertFalse("RespField in Spot not implemented now!!, elmField="+tmpMef);
                else if(tmpMef instanceof AttrField)
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
                else if(tmpMef instanceof SoloField)
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
				else
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
            }
            else if(f instanceof AttrField || f instanceof SoloField || f instanceof CarryField || f instanceof RowField){
                // A struct's own encoding decides the shape. Arrays and objects are written with
                // their own pair types, and any other value as a plain pair.
                // A null struct leaves the key out entirely.
                if(vObj == null) continue;
                Object tmpValue = ((Struct)vObj).encode2Mson();

                if (tmpValue instanceof MsonArray) {
                    MsonArray mArr = (MsonArray)tmpValue;
                    msonObj.printArrayPair(f.getJsonKey(), f.getKeyCode(), mArr);
                } else if (tmpValue instanceof MsonObject) {
                    MsonObject valObj = (MsonObject)tmpValue;
                    msonObj.printObjectPair(f.getJsonKey(), f.getKeyCode(), valObj);
                }
                else
                    msonObj.printPair(f.getJsonKey(), f.getKeyCode(), tmpValue);

            }
            else if(f instanceof PacketField){
                // A nested packet is written as an object pair built by that packet's own
                // toMsonObject, so the value must be a non-null BasePacket.
                BasePacket packet = (BasePacket)vObj;
                msonObj.printObjectPair(f.getJsonKey(), f.getKeyCode(), packet.toMsonObject());
            }
            else if(f instanceof ElementValueField)
                DJLog.assertFalse("Error! 不應該出現 ValueField, f="+f);
            else
                DJLog.assertFalse("Error! 不應該出現 Field, f="+f);
        }

        // Extension entries are written after all declared fields. Each key is cast to Integer, so
        // a non-Integer key throws ClassCastException. In flat mode a String value such as "15" is
        // written as the int 15, and every other value passes through unchanged.
        if(srcObj instanceof MapFieldObject)
        {
            MapFieldObject mapObj = (MapFieldObject)srcObj;
            Object[] keys = mapObj.keys();
            for(Object k:keys)
            {
                Object v = mapObj.get(k);
                if(isFlatMode == false){
                    msonObj.printExtendField((Integer)k, v);
                }else{
                    if(v instanceof String){
                        String str = (String)v;
                        if( isIntString(str) )
                            msonObj.printExtendField((Integer)k, Integer.parseInt(str));
                        else msonObj.printExtendField((Integer)k, v);
                    }
                    else{
                        msonObj.printExtendField((Integer)k, v);
                    }
                }
            }
        }

        return msonObj;
    }

    /**
     * JSON counterpart of _toMsonObject, keyed by JSON key only. It lets JSONException reach the
     * caller, and it merges a selected alter object into this level instead of nesting it under
     * its own key.
     */
    public JSONObject toJson(BaseField[] fs, Object srcObj, boolean isFlatMode)
            throws JSONException
    {
        JSONObject kvs = new JSONObject();

        for(BaseField f:fs)
        {
            if(m_basePacket.isOmit(f, srcObj)) continue;

            Object vObj=null;
            if(f.isPt()){
                vObj = m_basePacket.get_pt();
            }else{
                vObj = m_basePacket.getFieldValue(f, srcObj);
            }

            // org.json's put removes the key when the value is null, so a null scalar leaves no
            // entry in the output.
            if(f instanceof IntField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof LongField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof FloatField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof DoubleField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof BooleanField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof BytesField){
                // Bytes are written as a Base64 string because JSON has no binary type.
                String base64 = CodecUtil.base64((byte[]) vObj);
                kvs.put(f.getJsonKey(), base64);
            }
            else if(f instanceof StringField){
                kvs.put(f.getJsonKey(), vObj);
            }
            else if(f instanceof PtField)
                kvs.put(f.getJsonKey(), vObj);
            else if(f instanceof AlterField){
                // Because put overwrites, a merged entry whose key matches an earlier key at this
                // level replaces that earlier value.
                AlterField asf = (AlterField) f;
                AlterFieldObject vsf = (AlterFieldObject)vObj;
                ObjectField ojf = m_basePacket.getSelectField(asf, vsf);

                JSONObject kvSelObj=null;
                if(ojf!=null){
                    kvSelObj = toJson(ojf.getFields(), vsf.m_objSelect, isFlatMode);
                }else{
                    DJLog.assertFalse("AlterField 找不到 select object");
                }
                // merge the selected object's entries into this object
                if(kvSelObj!=null && kvSelObj.keys()!=null) {
                    Iterator<String> it = kvSelObj.keys();
                    while(it.hasNext()) {
                        String key = it.next();
                        kvs.put(key, kvSelObj.get(key));
                    }
                }
            }
            else if(f instanceof ObjectField || f instanceof MapField){
                JSONObject obj = null;
                obj = toJson(((ObjectField)f).getFields(), vObj, isFlatMode);
                kvs.put(f.getJsonKey(), obj);
            }
            else if(f instanceof ArrayField){
                ArrayField af = (ArrayField)f;
                ArrayFieldObject vaf = (ArrayFieldObject)vObj;
                BaseField tmpMef = af.getElementField();
                int size  = vaf.size();

                String key = f.getJsonKey();

                JSONArray arr = new JSONArray();

                if(tmpMef instanceof ElementValueField) {
                    for(int i=0; i<size; i++) {
                        Object tmpObj = vaf.get(i);
                        // Each element goes through XType.getCompliantValue before the flat-mode
                        // check, so the int conversion sees the adjusted value, not the raw one.
                        tmpObj = XType.getCompliantValue(tmpObj);
                        if(isFlatMode == false){
                            arr.put(tmpObj);
                        }else {
                            // In flat mode a value that is not an int-looking string, including
                            // any non-string, is appended unchanged, while "8" is appended as 8.
                            if( !isIntString(tmpObj) )
                                arr.put(tmpObj);
                            else arr.put(Integer.parseInt((String)tmpObj));
                        }
                    }
                    kvs.put(key, arr);
                }
                else if(tmpMef instanceof ObjectField){
                    for(int i=0; i<size; i++) {
                        Object tmpObj = vaf.get(i);

                        // Alter elements are encoded from their selected definition and appended
                        // as bare objects; unlike the Mson path, no JSON key labels them.
                        if(tmpMef instanceof AlterField) {
                            JSONObject mObj;
                            AlterField tmpAsf = (AlterField) tmpMef;
                            AlterFieldObject vsf = (AlterFieldObject) tmpObj;
                            ObjectField ojf = m_basePacket.getSelectField(tmpAsf, vsf);

                            if (ojf != null) {
                                mObj = toJson(ojf.getFields(), vsf.m_objSelect, isFlatMode);
                                arr.put(mObj);
                            } else {
                                DJLog.assertFalse("AlterField 找不到 select object");
                            }
                        }
                        else{
                            arr.put(toJson(((ObjectField) tmpMef).getFields(), tmpObj, isFlatMode));
                        }
                    }
                    kvs.put(key, arr);
                }
                else if(tmpMef instanceof RowField) {
                    for(int i=0; i<size; i++) {
                        // Row elements are encoded by Struct.encode2Json, and the packet elements
                        // below by each packet's own toJson.
                        arr.put(((Struct)vaf.get(i)).encode2Json());
                    }
                    kvs.put(key, arr);
                }
                else if(tmpMef instanceof PacketField){
                    for(int i=0; i<size; i++){
                        arr.put(((BasePacket)vaf.get(i)).toJson());
                    }
                    kvs.put(key, arr);
                }
                else if(tmpMef instanceof AttrField)
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
                else if(tmpMef instanceof SoloField)
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
                else if(tmpMef instanceof CarryField)
                    DJLog.assertFalse("RespField in Spot not implemented now!!, elmField="+tmpMef);
                else
                    DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
            }
            else if(f instanceof AttrField || f instanceof SoloField || f instanceof CarryField || f instanceof RowField) {
                // A null struct is skipped and leaves the key absent, the same as in the Mson
                // path.
                Struct struct = (Struct)vObj;
                if(struct != null){
                    String key = f.getJsonKey();
                    kvs.put(key, struct.encode2Json());
                }
            }
            else if(f instanceof PacketField){
                BasePacket packet = (BasePacket)vObj;
                kvs.put(f.getJsonKey(), packet.toJson());
            }
            else if(f instanceof ElementValueField)
                DJLog.assertFalse("Error! 不應該出現 ElementValueField, f="+f);
            else
                DJLog.assertFalse("Error! 不應該出現 Field, f="+f);
        }

        // Extension keys are written through toString, so any key type is accepted here. Values
        // are made compliant by XType before the optional flat-mode int conversion.
        if(srcObj instanceof MapFieldObject)
        {
            MapFieldObject mapObj = (MapFieldObject)srcObj;
            Object[] keys = mapObj.keys();
            for(Object k:keys)
            {
                Object v = mapObj.get(k);
                v = XType.getCompliantValue(v);

                if(isFlatMode == false){
                    kvs.put(k.toString(), v);
                }else {
                    if( !isIntString(v) )
                        kvs.put(k.toString(), v);
                    else kvs.put(k.toString(), Integer.parseInt((String)v));
                }
            }
        }

        return kvs;
    }

	/**
	 * MsgPack counterpart keyed by key code only. It has no flat mode and no XType conversion:
	 * scalar, bytes and element values go in as fetched, arrays become ArrayLists, and selected
	 * alter objects are merged into this level.
	 */
	public MsgPackObject toMsgPack(BaseField[] fs, Object srcObj)
			throws InvalidMsgPackDataException
	{
		MsgPackObject msgPackObj = new MsgPackObject();


		for(BaseField f:fs)
		{
			if(m_basePacket.isOmit(f, srcObj)) continue;

			Object vObj=null;
			if(f.isPt()){
				vObj = m_basePacket.get_pt();
			}else{
				vObj = m_basePacket.getFieldValue(f, srcObj);
			}

			// Scalar values, byte arrays included, are stored under the key code exactly as
			// fetched, with no Base64 step as in toJson.
			if(f instanceof IntField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof LongField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof FloatField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof DoubleField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof BooleanField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof BytesField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof StringField)	{
				msgPackObj.put(f.getKeyCode(), vObj);
			}
			else if(f instanceof PtField)
				msgPackObj.put(f.getKeyCode(), vObj);
			else if(f instanceof AlterField){
				AlterField asf = (AlterField) f;
				AlterFieldObject vsf = (AlterFieldObject)vObj;
				ObjectField ojf = m_basePacket.getSelectField(asf, vsf);

				MsgPackObject korObj=null;
				if(ojf!=null){
					korObj = toMsgPack(ojf.getFields(), vsf.m_objSelect);
				}else{
					DJLog.assertFalse("AlterField 找不到 select object");
				}
				// merge the selected object's entries into this object
				if(korObj!=null){
					// Selected entries are copied key by key into this level rather than nested
					// under a key of their own.
					for( Object kkk : korObj.keySet() )
						msgPackObj.put(kkk, korObj.get(kkk));
				}
			}
			else if(f instanceof ObjectField || f instanceof MapField){
				MsgPackObject kvObj = null;
				kvObj = toMsgPack(((ObjectField)f).getFields(), vObj);
				msgPackObj.put(f.getKeyCode(), kvObj);
			}
			else if(f instanceof ArrayField)
			{
				ArrayField af = (ArrayField)f;
				ArrayFieldObject vaf = (ArrayFieldObject)vObj;
				BaseField tmpMef = af.getElementField();
				int size  = vaf.size();
				// One list is created per array field and filled by whichever element branch
				// applies; the error branches put nothing under the key.
				ArrayList<Object> kvArr = new ArrayList<Object>();

				if(tmpMef instanceof ElementValueField) {
					for(int i=0; i<size; i++) {
						kvArr.add(vaf.get(i));
					}
					msgPackObj.put(f.getKeyCode(), kvArr);
				}
				else if(tmpMef instanceof ObjectField){
					for(int i=0; i<size; i++) {
						Object tmpObj = vaf.get(i);

						if(tmpMef instanceof AlterField) {
							MsgPackObject mObj = null;
							AlterField tmpAsf = (AlterField) tmpMef;
							AlterFieldObject vsf = (AlterFieldObject) tmpObj;
							ObjectField ojf = m_basePacket.getSelectField(tmpAsf, vsf);

							if (ojf != null) {
								mObj = toMsgPack(ojf.getFields(), vsf.m_objSelect);
								kvArr.add(mObj);
							} else {
								DJLog.assertFalse("AlterField 找不到 select object");
							}
						}
						else
						{
							kvArr.add(toMsgPack(((ObjectField) tmpMef).getFields(), tmpObj));
						}
					}
					msgPackObj.put(f.getKeyCode(), kvArr);
				}
				else if(tmpMef instanceof RowField) {
					for(int i=0; i<size; i++) {
						kvArr.add(((Struct)vaf.get(i)).encode2MsgPack());
					}
					msgPackObj.put(f.getKeyCode(), kvArr);
				}
				else if(tmpMef instanceof PacketField){
					for(int i=0; i<size; i++){
						// Packet elements in an array use toMsgPackObj, while a single packet
						// field below uses toMsgPack; these are two separate BasePacket methods.
						kvArr.add(((BasePacket)vaf.get(i)).toMsgPackObj());
					}
					msgPackObj.put(f.getKeyCode(), kvArr);
				}
				else if(tmpMef instanceof AttrField)
					DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
				else if(tmpMef instanceof SoloField)
					DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
				else if(tmpMef instanceof CarryField)
					DJLog.assertFalse("RespField in Spot not implemented now!!, elmField="+tmpMef);
				else
					DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+tmpMef);
			}
			else if(f instanceof AttrField || f instanceof SoloField || f instanceof CarryField || f instanceof RowField) {
				Struct struct = (Struct)vObj;
				if(struct != null){
					Object obj = struct.encode2MsgPack();
					msgPackObj.put(f.getKeyCode(), obj);
				}
			}
			else if(f instanceof PacketField){
				BasePacket packet = (BasePacket)vObj;
				msgPackObj.put(f.getKeyCode(), packet.toMsgPack());
			}
			else if(f instanceof ElementValueField)
				DJLog.assertFalse("Error! 不應該出現 ElementValueField, f="+f);
			else
				DJLog.assertFalse("Error! 不應該出現 Field, f="+f);
		}

		// Map extension entries come after the declared fields and keep their original key objects
		// and raw values, with no Integer cast, toString or flat-mode conversion.
		if(srcObj instanceof MapFieldObject)
		{
			MapFieldObject mapObj = (MapFieldObject)srcObj;
			Object[] keys = mapObj.keys();

			for(Object k:keys)
			{
				Object v = mapObj.get(k);
				msgPackObj.put(k, v);
			}
		}

		return msgPackObj;
	}
}
