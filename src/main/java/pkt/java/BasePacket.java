/*
 * Holds a packet whose layout comes from a PacketDef. It reads and writes field values, per-field
 * omit flags and alter selections, and converts the packet to and from MSON, binary, JSON and
 * MsgPack forms, optionally encrypted. Field access first finds the enclosing object by walking
 * down from the top-level field, then dispatches on its type. Packets, GetMember and
 * MapFieldObject objects are reached by key code; other objects are reached through
 * java.lang.reflect.Field handles cached on each BaseField. Encoded results are kept in a
 * per-instance PacketCache and reused until clearCache is called. Most failures are logged through
 * DJLog and come back as null, false or -1 instead of being thrown.
 */
package pkt.java;

import dj.logger.DJLog;
import dj.logger.DJLogger;
import dj.sec.cipher.DJCipher;
import dj.util.Charsets;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.PktParam;
import pkt.cipher.Alg;
import pkt.codec.Decoder;
import pkt.codec.Encoder;
import pkt.codec.GetMember;
import pkt.codec.MsgPackEncoder;
import pkt.codec.MsgPackObject;
import pkt.codec.MsonObject;
import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.FieldInfo;
import pkt.def.PacketDef;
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
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.RowField;
import pkt.def.fields.SoloField;
import pkt.def.fields.StringField;
import pkt.enums.CipherType;
import pkt.enums.PayloadType;
import pkt.fields.AlterFieldObject;
import pkt.fields.MapFieldObject;
import pkt.json.PacketJSONString;
import pkt.util.BArray;

import pkts.EncryptPacket;

/**
 * Under Java serialization every field except the cache is written, including the PacketDef
 * reference, so that type must also be serializable for a packet to be serialized.
 */
public abstract class BasePacket implements Serializable
{
	/**
	 * Returned by getVer; it starts empty, and nothing in this class assigns it.
	 */
	String m_CodecVer = "";
	int m_pno = -1; // -1表示尚未設定
	String m_sPktVer = "";

	/**
	 * The cache is transient, so after deserialization it is null until getCache() creates it
	 * again.
	 */
	transient PacketCache<JSONObject, PacketJSONString> m_cache = new PacketCache<>(false);
	/**
	 * Gates only the storing of the MSON object. The bytes, JSON and MsgPack caches are still
	 * written when this is false.
	 */
	boolean m_bEnableMsonCache = true;

	// 是否為即時訊號
	boolean m_bRealTime = false;
	/**
	 * Starts true. Both setRealTime and setSnapShot clear it, and nothing here sets it back to
	 * true.
	 */
	boolean m_bOmitRealTimeFlag = true; // 是否被省略了。省略與 false 相同意義。

	public BasePacket(PacketDef t)
	{
		// Supplies the field list, pt and name lookups used by every accessor below. It is not
		// checked for null, so a null definition fails at the first call that uses it.
		m_packetDef = t;
	}
	
	PacketDef m_packetDef;

	public void setPNO(int pno)           { m_pno = pno; }
	public void setPktVer(String pktVer)  { m_sPktVer = pktVer; }

	/**
	 * 不使用 Mson Cache 的功能。
	 */
	public void disableMsonCache()  { m_bEnableMsonCache = false; };


	/**
	 * 標記封包為即時訊號封包。
	 */
	public void setRealTime()
	{
		m_bRealTime = true;
		// Clearing the omit flag marks the real-time state as set explicitly, so it is no longer
		// treated as omitted.
		m_bOmitRealTimeFlag = false;
	}


	/**
	 * 標記封包為非即時訊號。
	 */
	public void setSnapShot()
	{
		m_bRealTime = false;
		m_bOmitRealTimeFlag = false;
	}


	/**
	 * RealTime 狀態是否為被忽略了。
	 * @return 是否忽略即時旗標。
	 */
	public boolean isOmitRealTimeFlag()  { return m_bOmitRealTimeFlag; }


	/**
	 * 判斷封包是否為即時訊號。
	 * @return 是否為即時訊號。
	 */
	public boolean isRealTimePacket()    { return m_bRealTime; }

	/**
	 * 取得封包編號。
	 * @return PNO。
	 */
	public int getPNO()         { return m_pno; }
	
	/**
	 * 取得封包版本字串。
	 * @return  封包版本字串。
	 */
	public String getPktVer()   { return m_sPktVer; }
	

	/**
	 * 取得 Codec 版本。
	 * @return Codec 版本字串。
	 */
	public String getVer()      { return m_CodecVer; }

	
	/**
	 * 取得 Packet Type。
	 * @return Packet Type。
	 */
	public int get_pt()
	{
		return m_packetDef.get_pt();
	}

	
	/**
	 * 取得 Packet Type。
	 * @return Packet Type
	 */
	public PacketDef getPacketType()
	{
		return m_packetDef;
	}


	/**
	 * 取得所有備料。
	 * @return 封包所有的欄位。
	 */
	public BaseField[] getFields()
	{
		return m_packetDef.getFields();
	}


	/**
	 * 是否設有 seq 欄位
	 * @return 是否設有 seq 欄位。
	 */
	public boolean hasSeqField()
	{
		return m_packetDef.hasSeqField();
	}


	BaseField[] getAllFields()
	{
		return m_packetDef.getAllFields();
	}


	/**
	 * Omission is allowed exactly when the field is declared optional; the packet's current values
	 * play no part.
	 */
	public boolean isAllowOmit(BaseField f)
	{
		return f.isOptional();
	}


	/**
	 * 取得 java field。
	 */
	public Field getJavaField(BaseField f)
	{
		// The lookup result is stored on the BaseField itself. The reflection search therefore
		// runs once per field definition, and every packet built from that definition shares the
		// result.
		Field javaField = f.getJavaField();
		if (javaField == null)
		{
			Class<?> encloseClass = f.getJavaEnclosingClass();
			try
			{
				// getDeclaredField searches only the enclosing class itself, not its superclasses.
				// On failure the exception is logged and null is returned; nothing is cached, so
				// the next call searches again.
				javaField = encloseClass.getDeclaredField(f.getDataMember());
				f.setJavaField(javaField);
			}
			catch (NoSuchFieldException e)
			{
				DJLog.assertException(e);
			}
		}
		return javaField;
	}


	/**
	 * 取得省略旗標的 java field。
	 */
	public Field getOmitJavaField(BaseField f)
	{
		// Mandatory fields have no omit member. For them this returns whatever is cached on the
		// field, normally null, without searching.
		Field ret = f.getOmitJavaField();
		if (ret==null && f.isOptional())
		{
			Class<?> encloseClass = f.getJavaEnclosingClass();
			try
			{
				ret = encloseClass.getDeclaredField(f.getOmitDataMember());
				f.setOmitJavaField(ret);
			}
			catch (NoSuchFieldException e)
			{
				DJLog.assertException(e);
			}
		}
		return ret;
	}

	
	/**
	 * Resolves the FieldInfo to its BaseField through the definition, then uses the cached
	 * reflection lookup.
	 */
	Field getJavaField(FieldInfo fi)
	{
		return getJavaField(m_packetDef.getField(fi));
	}
	
	static Field getSelectJavaField()
	{
		return AlterFieldObject.getSelectJavaField();
	}

	/**
	 * 取得欄位所在的物件：從最上層欄位逐層往下取值，直到此欄位為止。
	 */
	Object getEncloseObject(BaseField f)
	{
		// A top-level field lives directly on the packet, so the packet itself is the enclosing
		// object.
		if (f.getParentField()==null)
		{
			return this;
		}
		// _f starts as null, and each pass moves one level down the chain toward f. For a field c
		// nested as a, then b, then c, viewer becomes the value of a, then the value of b inside
		// a, and b's value is returned when the walk reaches c.
		BaseField _f = null;
		Object viewer = this;
		while (true)
		{
			_f = f.getTopField_until(_f);
			if (_f == f)
			{
				return viewer;
			}
			// If an intermediate value is null, getFieldValue matches none of its branches and
			// returns null. The walk then ends with a null enclosing object instead of throwing.
			viewer = getFieldValue(_f, viewer);
		}
	}
	
	
	/**
	 * Combines the enclosing-object walk with the type dispatch, so it works for nested fields as
	 * well as top-level ones.
	 */
	Object getFieldValue(BaseField f)
	{
		return getFieldValue(f, getEncloseObject(f));
	}
	

	
	/**
	 * 從封包物件中取出此欄位的值。
	 * @param fi 欲取出之欄位代號。
	 * @return 欄位值 object。
	 */
	public Object getFieldValue(FieldInfo fi)
	{
		try
		{
			// Reads by reflection directly on this packet. If the field's enclosing class is not
			// this packet's class, get throws IllegalArgumentException, which is logged and gives
			// null.
			return getJavaField(fi).get(this);
		}
		catch (IllegalArgumentException ex)
		{
			DJLog.assertException(ex);
		}
		catch (IllegalAccessException ex)
		{
			DJLog.assertException(ex);
		}
		return null;
	}

	
	/**
	 * 從物件中取出此欄位的值。
	 * @param f 欲取出之欄位。
	 * @param enclose 物件。
	 * @return 欄位值 object。
	 */
	public Object getFieldValue(BaseField f, Object enclose)
	{
		Object objValue = null;
		try
		{
			// BasePacket, GetMember and MapFieldObject targets are read by key code, never by
			// reflection; only AlterFieldObject uses the Java field. Any other enclosing type,
			// including null, leaves objValue null.
			if (enclose instanceof BasePacket)
			{
				BasePacket p = (BasePacket)enclose;
				objValue = p.GetValueByKeyCode(f.getKeyCode());
				return objValue;
			}
			else if (enclose instanceof GetMember)
			{
				GetMember gm = (GetMember)enclose;
				objValue = gm.GetValueByKeyCode(f.getKeyCode());
				return objValue;
			}
			else if (enclose instanceof AlterFieldObject)
			{
				Field javaField = getJavaField(f);
				if (javaField==null) return null;
				objValue = javaField.get(enclose);
			}
			else if (enclose instanceof MapFieldObject)
			{
				MapFieldObject viewer = (MapFieldObject)enclose;
				objValue = viewer.GetValueByKeyCode(f.getKeyCode());
			}
		}
		catch (IllegalAccessException ex)
		{
			DJLogger.getLogger(BasePacket.class).assertException(ex);
		}
		catch (Throwable ex)
		{
			DJLogger.getLogger(BasePacket.class).assertException(ex);
		}
		return objValue;
	}

	
	void setFieldValue(BaseField f, Object value)
	{
		setFieldValue(f, getEncloseObject(f), value);
	}

	/**
	 * 設定封包物件值。
	 * @param fi 設定欄位代號。
	 * @param value 設定值。
	 */
	public void setFieldValue(FieldInfo fi, Object value)
	{
		try
		{
			Field field = getJavaField(fi);
			// Writes straight onto this packet by reflection and bypasses SetValueByKeyCode, so it
			// suits only members declared on the packet's own class.
			field.set(this, value);
		}
		catch (IllegalArgumentException ex)
		{
			DJLog.assertException(ex);
		}
		catch (IllegalAccessException ex)
		{
			DJLog.assertException(ex);
		}
	}

	
	/**
	 * 設定封包物件值。
	 * @param f 欲設定之欄位物件。
	 * @param enclose 封包物件。
	 * @param objValue 設定值。
	 */
	public void setFieldValue(BaseField f, Object enclose, Object objValue)
	{
		// Key-code targets return immediately. The per-type conversion below applies only to other
		// enclosing objects, such as AlterFieldObject instances.
		if (enclose instanceof BasePacket)
		{
			BasePacket p = (BasePacket)enclose;
			p.SetValueByKeyCode(f.getKeyCode(), objValue);
			return;
		}
		else if (enclose instanceof GetMember)
		{
			GetMember gm = (GetMember)enclose;
			gm.SetValueByKeyCode(f.getKeyCode(), objValue);
			return;
		}
		else if (enclose instanceof MapFieldObject)
		{
			MapFieldObject viewer = (MapFieldObject)enclose;
			viewer.SetValueByKeyCode(f.getKeyCode(), objValue);
			return;
		}
		
		try
		{
			Field field = getJavaField(f);
			if (field==null)
			{
				DJLog.assertFalse("無法設定 Java Field 值，field 不存在。field = "+f.getPropName() + "  class=" + enclose.getClass().getName() );
			}

			// An IntField value must already be an Integer. Any other boxed type fails the cast
			// with ClassCastException, which this method does not catch.
			if (f instanceof IntField)
			{
				field.set(enclose, (Integer)objValue);
			}
			else if (f instanceof LongField)
			{
				// Both Long and Integer are accepted; Field.set widens an Integer to a long
				// member, so 7 becomes 7L.
				if (objValue instanceof Long)
					field.set(enclose, (Long)objValue);
				else if (objValue instanceof Integer)
					field.set(enclose, (Integer)objValue);
				else DJLog.assertFalse("設定 LongField 值出現錯誤，objValue="+objValue);
			}
			else if (f instanceof FloatField)
			{
				// A Double is narrowed to float explicitly because Field.set only widens. Integer
				// and Long rely on that widening, so a Long of 16777217 is stored as 16777216.0f.
				if (objValue instanceof Float)
					field.set(enclose, (Float)objValue);
				else if (objValue instanceof Double)
					field.set(enclose, (float)((Double)objValue).doubleValue());
				else if (objValue instanceof Integer)
					field.set(enclose, (Integer)objValue);
				else if (objValue instanceof Long)
					field.set(enclose, (Long)objValue);
				else DJLog.assertFalse("設定 FloatField 值出現錯誤，objValue="+objValue);
			}
			else if (f instanceof DoubleField)
			{
				// Float, Integer and Long are widened by Field.set, and a Double is stored as it
				// is. Any other type, such as a String holding a number, is only reported through
				// the assert.
				if (objValue instanceof Double)
					field.set(enclose, (Double)objValue);
				else if (objValue instanceof Float)
					field.set(enclose, (Float)objValue);
				else if (objValue instanceof Integer)
					field.set(enclose, (Integer)objValue);
				else if (objValue instanceof Long)
					field.set(enclose, (Long)objValue);
				else DJLog.assertFalse("設定 DoubleField 值出現錯誤，objValue="+objValue);
			}
			else if (f instanceof BooleanField)
			{
				field.set(enclose, (Boolean)objValue);
			}
			else if (f instanceof BytesField)
			{
				// From here down, values are stored without conversion. The value's class must be
				// assignable to the member; otherwise Field.set throws IllegalArgumentException,
				// which is not caught here.
				field.set(enclose, objValue);
			}
			else if (f instanceof StringField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof PtField)
			{
				// PtField values are never written; the packet type comes from the definition
				// through get_pt.
				DJLog.assertFalse("不應設定 PtField 值");
			}
			else if (f instanceof ObjectField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof ArrayField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof AttrField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof SoloField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof CarryField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof RowField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof PacketField)
			{
				field.set(enclose, objValue);
			}
			else if (f instanceof ElementValueField)
			{
				field.set(enclose, objValue);
			}
			else
			{
				DJLog.assertFalse("BasePacket.setFieldValue fail! field not support, f=" + f);
			}
		}
		catch (IllegalAccessException e)
		{
			DJLogger.getLogger(BasePacket.class).assertException(e);
		}
	}

	

	boolean isOmit(BaseField f)
	{
		return isOmit(f, getEncloseObject(f));
	}

	
	/**
	 * 檢查特定欄位有無被省略。
	 * @param f 欄位。
	 * @param enclose 物件。
	 * @return true=被省略，false=沒有被省略
	 */
	public boolean isOmit(BaseField f, Object enclose)
	{
		try
		{
			// Mandatory fields are never omitted, so no reflection is needed for them.
			if (f.isOptional()==false)
			{
				return false;
			}
			Field field = getOmitJavaField(f);
			if (field==null)
			{
				DJLog.assertFalse("isOmit error, java field is null, field="+f);
				return false;
			}
			// The flag is read from the same enclosing object as the value. A nested optional
			// field therefore keeps its flag on the nested object, not on the packet.
			return field.getBoolean(enclose);
		}
		catch (IllegalAccessException ex)
		{
			DJLog.assertException(ex);
		}
		return false;
	}

	
	void setOmitFieldValue(BaseField f, boolean omit)
	{
		setOmitFieldValue(f, getEncloseObject(f), omit);
	}

	
	/**
	 * 設定欄位的省略旗標。
	 * @param f 欄位。
	 * @param enclose 物件。
	 * @param omit 旗標。
	 */
	void setOmitFieldValue(BaseField f, Object enclose, boolean omit)
	{
		try
		{
			// Unlike isOmit, this does not check whether the field is optional first. For a
			// mandatory field with no cached omit member, the lookup returns null and the call
			// only logs.
			Field field = getOmitJavaField(f);
			if (field==null)
			{
				DJLog.assertFalse("setOmitFieldValue error, java field is null, field="+f);
				return;
			}
			field.setBoolean(enclose, omit);
		}
		catch (IllegalAccessException ex)
		{
			DJLog.assertException(ex);
		}
	}


	ObjectField getSelectField(AlterField f)
	{
		return getSelectField(f, (AlterFieldObject) getEncloseObject(f));
	}


	/**
	 * 取得 alter 目前選取的欄位。
	 * @param f alter 欄位。
	 * @return 目前選取的欄位。
	 */
	public ObjectField getSelectField(AlterField f, AlterFieldObject obj)
    {
		// Matching uses identity (==), not equals, because the select member holds a reference to
		// one of the alternatives' values. If the selection is null, the first alternative whose
		// value is null is returned.
		Object selectValue = obj.m_objSelect;
		BaseField[] fields = f.getFields();
		for (BaseField _f : fields)
		{
			Object v = getFieldValue(_f, obj);
			if (v == selectValue)
			{
				// The cast requires the matched alternative to be an ObjectField; any other field
				// type throws ClassCastException.
				return (ObjectField)_f;
			}
		}
		return null;
    }


	AlterFieldObject getAlterFieldObject(AlterField f)
	{
		return (AlterFieldObject)getFieldValue(f);
	}


    /**
     * 設定 alter 旗標欄位內容。
     * @param obj alter 欄位物件。
     * @param field 欄位 java field。
     */
	public void setSelectField(AlterFieldObject obj, java.lang.reflect.Field field)
    {
		try
		{
			// Copies the chosen member's current value into the shared select member, which
			// getSelectField later compares by identity. If field holds object X, m_objSelect
			// becomes X and getSelectField returns that member's ObjectField.
			Field selectJavaField = AlterFieldObject.getSelectJavaField();
			selectJavaField.set(obj, field.get(obj));
		}
		catch (IllegalAccessException ex)
		{
			DJLog.assertException(ex);
		}
    }


	void setSelectField(AlterField f, BaseField field)
	{
		// Resolves the chosen alternative's Java member, finds the alter object by walking from
		// the top of the packet, then delegates.
		Field javaField = getJavaField(field);
		setSelectField(getAlterFieldObject(f), javaField);
	}


    /**
	 * 封包內是否有 seq 欄位，且沒有被省略。
	 * @return true=有，false=沒有。
	 */
	public boolean has_seq()
    {
		// Looks the field up by the name seq; a definition without it, or a packet where it is
		// omitted, answers false.
		BaseField f = m_packetDef.getField("seq");
		if (f==null || isOmit(f))
		{
			return false;
		}
		else
		{
			return true;
		}
    }


	/**
	 * 封包內是否有 sid 欄位，且沒有被省略。
	 * @return true=有 sid 欄位，false=沒有。
	 */
	public boolean has_sid()
    {
		BaseField f = m_packetDef.getField("sid");
		if (f==null || isOmit(f))
		{
			return false;
		}
		else
		{
			return true;
		}
    }


	/**
	 * 取得 seq 欄位。若欄位不存在，或被省略，則回應 -1。
	 * @return seq 值，或 -1。
	 */
	public int get_seq()
    {
		// Because -1 marks both a missing and an omitted field, callers that must tell a stored -1
		// apart should check has_seq first.
		BaseField f = m_packetDef.getField("seq");
		if (f==null || isOmit(f))
		{
			return -1;
		}
		else
		{
			// Reads through the key-code accessor on this packet, not through the enclosing-object
			// walk, and unboxes to int. It expects a top-level Integer; a null value throws
			// NullPointerException on unboxing.
			return (Integer) GetValueByKeyCode(f.getKeyCode());
		}
    }


	/**
	 * 取得 sid 欄位。若欄位不存在，或被省略，則回應 -1。
	 * @return sid 值，或 -1。
	 */
	public int get_sid()
    {
		BaseField f = m_packetDef.getField("sid");
		if (f==null || isOmit(f))
		{
			return -1;
		}
		else
		{
			// Same rules as get_seq: it uses a top-level key-code read, and -1 stands for missing
			// or omitted.
			return (Integer) GetValueByKeyCode(f.getKeyCode());
		}
    }


	/**
	 * 設定 sid 值。
	 * @param value - sid 值。
	 */
	public void set_sid(int value)
    {
		// Does nothing when the definition has no sid field. This method does not touch the omit
		// flag itself.
		BaseField f = m_packetDef.getField("sid");
		if (f!=null)
		{
			SetValueByKeyCode(f.getKeyCode(), value);
		}
    }


	/**
	 * 設定 mid 值。
	 * @param value - mid 值。
	 */
	public void set_mid(int value)
	{
		// Follows the same pattern as set_sid; there is no matching getter in this class.
		BaseField f = m_packetDef.getField("mid");
		if (f!=null)
		{
			SetValueByKeyCode(f.getKeyCode(), value);
		}
	}


	/**
	 * 設定 seq 值。
	 * @param value - seq 值。
	 */
	public void set_seq(int value)
    {
		BaseField f = m_packetDef.getField("seq");
		if (f!=null)
		{
			SetValueByKeyCode(f.getKeyCode(), value);
		}
    }


	public static Object newInstance(Class<?> clss)
	{
		try
		{
			// Needs an accessible no-argument constructor. If it is missing or not accessible, the
			// failure is logged and null is returned.
			return clss.newInstance();
		}
		catch (InstantiationException e)
		{
			DJLog.assertException(e);
		}
		catch (IllegalAccessException e)
		{
			DJLog.assertException(e);
		}
		return null;
	}



	/**
	 * Copies which alternative is selected, not its value. It finds the member of src that holds
	 * the selected object, then points target's select member at target's own value in the member
	 * of the same name.
	 */
	static void duplicateSelectValue(AlterFieldObject src, AlterFieldObject target)
	{
		try
		{
			Class<?>	srcClass	= src.getClass();
			Field		selField	= getSelectJavaField();
			Object		selValue	= src.m_objSelect;

			Field[]		fields = srcClass.getDeclaredFields();
			for (Field field : fields)
			{
				String nam = field.getName();
				// The select member itself must be skipped because it always holds selValue and
				// would otherwise match first.
				if (nam.equals(AlterFieldObject.getSelectJavaFieldName())) continue;
				Object value = field.get(src);
				// This is an identity comparison. If several members hold the same reference, or
				// several are null while the selection is null, the first one in getDeclaredFields
				// order wins, and that order is not guaranteed.
				if (selValue == value)
				{
					// Looks the member up on src's class and reads it from target, so target must
					// be an instance of that same class.
					selField.set(target, srcClass.getDeclaredField(nam).get(target));
					break;
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			DJLog.assertException(e);
		}
		catch (IllegalAccessException e)
		{
			DJLog.assertException(e);
		}
	}



	
	/**
	 * 複製封包物件。
	 * @return 新的封包物件。
	 */
	public BasePacket clonePacket()
	{
		try
		{
			// The concrete subclass needs an accessible no-argument constructor; the field values
			// are then copied by PacketUtil.duplicate.
			BasePacket p = (BasePacket)this.getClass().newInstance();
			PacketUtil.duplicate(this, p);
			return p;
		}
		catch (IllegalAccessException e)
		{
			DJLog.assertException(e);
		}
		catch (InstantiationException e)
		{
			DJLog.assertException(e);
		}
		return null;
	}


	/**
	 * 與封包值是否相等。
	 * @param p 與此封包比較。
	 * @return 欄位值是否相等。
	 */
	public boolean isEqual(BasePacket p)
	{
		// Each packet is passed both as the packet and as the enclosing object for the top-level
		// field list.
		return PacketUtil.isEqual(getFields(), this, this, p, p);
	}


	// ------------------------------------- //
	// 以下為產生與控制 Cache
	// ------------------------------------- //


	public void setUseCache()
	{
		// All cache controls go through getCache, so they still work after deserialization has
		// left m_cache null.
		getCache().setUseCache();
	}

	public void setNotUseCache()
	{
		getCache().setNotUseCache();
	}

	public void clearCache()
	{
		getCache().clearCache();
	}



	// ------------------------------------- //
	// 以下為從各種格式轉換為封包
	// ------------------------------------- //


	/**
	 * 從 byte[] 轉換到封包物件。
	 * @param pkt 資料。
	 * @return 封包物件。
	 * @throws PacketDecodeException 可能有錯誤。
	 */
	public static BasePacket fromBytes(byte[] pkt) throws PacketDecodeException
	{
		return Decoder.fromBytes(pkt);
	}


	/**
	 * 從  JSON 物件轉換到封包物件。
	 * @param obj 欲轉換之 JSON 物件。
	 * @return 封包物件。
	 * @throws PacketDecodeException 可能有錯誤。
	 */
	public static BasePacket fromJson(JSONObject obj) throws PacketDecodeException
	{
		return Decoder.fromJson(obj);
	}


	/**
	 * MsgPack byte[] 轉換到封包物件。
	 * @param msgPackBytes 欲轉換之 byte[]。
	 * @return 封包物件。
	 * @throws PacketDecodeException 可能有錯誤。
	 */
	public static BasePacket fromMsgPack(byte[] msgPackBytes) throws PacketDecodeException, InvalidMsgPackDataException
	{
		return Decoder.fromMsgPack(msgPackBytes);
	}


	/**
	 * 從 JSON 字串轉換到封包物件。
	 * @param json 欲轉換之 JSON 字串。
	 * @return 封包物件。
	 * @throws PacketDecodeException 可能有錯誤。
	 */
	public static BasePacket fromJson(String json) throws PacketDecodeException
	{
		try
		{
			// A malformed string raises JSONException, which is logged and rethrown as
			// PacketDecodeException carrying the input text. Errors from Decoder pass through
			// unchanged.
			return Decoder.fromJson(new JSONObject(json));
		}
		catch (JSONException e)
		{
			DJLog.assertException(e);
			throw new PacketDecodeException("字串不是正確的Json字串, json="+json);
		}
	}


	// ------------------------------------------- //
	// 以下為從封包物件轉換為各種格式
	// ------------------------------------------- //


	private void setMSonCache(MsonObject msonCache)
	{
		// Only storing is gated. toMsonObject still consults the cache, which stays empty while
		// this flag is off.
		if (m_bEnableMsonCache)
		{
			getCache().setMsonCache(msonCache);
		}
	}


	private MsonObject getMSONCache()
	{
		return getCache().getMsonCache();
	}


	/**
	 * 取得 MSONObject。
	 * @return MSONObject。
	 */
	public MsonObject toMsonObject()
	{
		// Once an MSON object is cached, later field changes are not reflected until clearCache is
		// called.
		MsonObject mson = getMSONCache();
		if (mson!=null) return mson;

		try
		{
			Encoder e = new Encoder(this);
			// Any exception during encoding is printed and leaves mson null. A null entry counts
			// as a miss, so the next call tries to encode again.
			mson = e.toMsonObject(getFields(), this, true);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		setMSonCache(mson);

		return mson;
	}


	/**
	 * 轉換為 MSON 字串。
	 * @return 封包的 MSON 字串。
	 */
	public String toMsonString()
	{
		MsonObject msonObject = toMsonObject();
		if (msonObject != null)
		{
			return msonObject.toString();
		}
		return null;
	}


	/**
	 * 取得二元格式內容。
	 * @return 二元內容。
	 */
	public byte[] toBytes() throws PacketEncodeException
	{
		// Uses the global default compress mode from PktParam.
		return toBytes(PktParam.COMPRESS_MODE);
	}



	public PacketCache<JSONObject, PacketJSONString> getCache()
	{
		// Needed because m_cache is transient and comes back null after Java deserialization. The
		// new cache is built with the same false argument as the field initializer.
		if (m_cache == null)
		{
			m_cache = new PacketCache<>(false);
		}
		return m_cache;
	}

	// 目前只啟用 Cache，mode 不使用。
	public void makeCache(CompressMode mode)
	{
		// Only switches caching on. The mode argument is ignored, and nothing is encoded ahead of
		// time.
		setUseCache();
	}
	


	/**
	 * 取得二元格式內容。
	 * @param mode 壓縮模式。
	 * @return 二元內容。
	 * @throws PacketEncodeException 可能有錯誤。
	 */
	public byte[] toBytes(CompressMode mode) throws PacketEncodeException
	{
		// Bytes are cached per compress mode and derived from the MSON object, so a hit skips both
		// encoding steps. On a miss, a null MSON object becomes an exception instead of a null
		// result.
		byte[] bytes = getCache().getBytesCache(mode);
		if (bytes==null)
		{
			MsonObject mson = toMsonObject();
			if (mson==null) throw new PacketEncodeException("toMson() return null!");
			bytes = mson.toBytes(mode);
			getCache().setBytesCache(mode, bytes);
		}
		else 
		{
			// Counts cache hits in a global statistics counter.
			Statis.sm_nBasePacket_UseBytesCache++;
		}
		return bytes;
	}


	/**
	 * 取得大概封包大小
	 */
	public int getRoughSize()
	{
		// This triggers, and caches, MSON encoding; 0 means encoding failed.
		MsonObject msonObject = toMsonObject();
		if (msonObject != null)
		{
			return msonObject.getRoughSize();
		}
		else
		{
			return 0;
		}
	}


	/**
	 * 取得 JSON 字串。
	 * @return JSONString。
	 */
	public String toJsonString()
	{
		PacketJSONString ret = toJsonPacketString();
		return ret.toString();
	}
	

	public PacketJSONString toJsonPacketString()
	{
		// There are three cache layers: this string cache, the JSONObject cache inside toJson, and
		// then actual encoding.
		PacketJSONString jsonString = getCache().getJsonString();
		if (jsonString==null)
		{
			JSONObject jsonObject = toJson();
			String json = jsonObject.toString();
			jsonString = new PacketJSONString(json);
			getCache().setJsonStringCache(jsonString);
		}
		else
		{
			Statis.sm_nBasePacket_UseJsonCache++;
		}
		return jsonString;
	}


	/**
	 * 取得 JSONObject。
	 * @return JSONObject。
	 */
	public JSONObject toJson()
	{
		try
		{
			JSONObject json = getCache().getJsonObject();
			if (json==null)
			{
				Encoder e = new Encoder(this);
				// A JSONException from the encoder is logged and gives null. Nothing is cached
				// then, so the next call retries.
				json = e.toJson(getFields(), this, true);
				getCache().setJsonObjectCache(json);
			}
			else 
			{
				Statis.sm_nBasePacket_UseJsonCache++;
			}
			return json;
		}
		catch (JSONException e1)
		{
			DJLog.assertException(e1);
		}
		return null;
	}
	

	/**
	 * 取得 MsgPack 編碼。
	 * @return MsgPack byte[]。
	 */
	public byte[] toMsgPack(CompressMode compressMode) throws InvalidMsgPackDataException
	{
		// The cache keeps the mode of its MsgPack bytes, so a call with a different mode encodes
		// again.
		byte[] msgPackBytes = getCache().getMsgPackObject(compressMode);
		if (msgPackBytes==null)
		{
    		// On a miss, this encodes afresh from the field values. Only the final bytes are
    		// cached under this mode; the intermediate MsgPackObject is not.
    		Encoder e = new Encoder(this);
    		MsgPackObject msgPackObject = e.toMsgPack(getFields(), this);
    		
    		msgPackBytes = MsgPackEncoder.encode(msgPackObject, compressMode);
    		getCache().setMsgPackObjectCache(compressMode, msgPackBytes);
		}
		else 
		{
			Statis.sm_nBasePacket_UseMsgPackCache++;
		}
		return msgPackBytes;
	}


	/**
     * 以 MsgPack Default 格式取得編碼。
     */
    public byte[] toMsgPack() throws InvalidMsgPackDataException
    {
        return toMsgPack(PktParam.COMPRESS_MODE);
    }


	/**
	 * 取得 MsgPackObject。
	 * @return MsgPackObject
	 */
	public MsgPackObject toMsgPackObj() throws InvalidMsgPackDataException
	{
		// Bypasses the cache entirely and rebuilds the object on every call.
		Encoder e = new Encoder(this);
        return e.toMsgPack(getFields(), this);
	}


	/**
	 * 取得 JSON String 內容。
	 */
	public byte[] toJsonUTF8Bytes()
	{
		// Goes through the JSON string cache, so encrypting the same packet repeatedly reuses one
		// encoding.
		return toJsonString().getBytes(Charsets.UTF_8);
	}


	// --------------------------------------- //
	// 加密、解密動作
	// --------------------------------------- //
	public EncryptPacket encryptAsym(PublicKey key, Alg alg, PayloadType payloadType, CodecFormat codecFmt)
	{
		try
		{
			byte[] bytes;
			// A Json payload always uses JSON text whatever codecFmt says. Otherwise the body is
			// MsgPack or the binary form, each at the PktParam default compress mode.
			if (payloadType == PayloadType.Json)
			{
				bytes = toJsonUTF8Bytes();
			}
			else
			{
				if (codecFmt == CodecFormat.MsgPack)
					bytes = toMsgPack();
				else
					bytes = toBytes();
			}

			// The plaintext length is stored next to the ciphertext, and a null cipher result
			// gives a null packet. The type label is the fixed string RSA, which _decryptRSA
			// checks through CipherType.
			byte[] de_crypt = alg.en_crypt(key, bytes);
			if (de_crypt!=null)
    		{
				return new EncryptPacket("RSA", bytes.length, de_crypt);
    		}
			return null;
		}
		catch (PacketEncodeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidKeyException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (IllegalBlockSizeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (BadPaddingException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidAlgorithmParameterException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidMsgPackDataException e)
		{
			DJLog.assertException(e);
			return null;
		}
	}


	/**
	 * Same as the public-key version but with a private key; every caught exception is logged and
	 * turns into null.
	 */
	public EncryptPacket encryptAsym(PrivateKey key, Alg alg, PayloadType payloadType, CodecFormat codecFmt)
	{
		try
		{
			byte[] bytes;
			if (payloadType == PayloadType.Json)
			{
				bytes = toJsonUTF8Bytes();
			}
			else
			{
				if (codecFmt == CodecFormat.MsgPack)
					bytes = toMsgPack();
				else
					bytes = toBytes();
			}
			byte[] de_crypt = alg.en_crypt(key, bytes);
			if (de_crypt!=null)
			{
				return new EncryptPacket("RSA", bytes.length, de_crypt);
			}
			return null;
		}
		catch (PacketEncodeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidKeyException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (IllegalBlockSizeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (BadPaddingException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidAlgorithmParameterException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidMsgPackDataException e)
		{
			DJLog.assertException(e);
			return null;
		}
	}


	public EncryptPacket encryptAES(Object aesKey, String iVec, PayloadType payloadType, CodecFormat codecFmt)
	{
		try
		{
			byte[] bytes;
			if (payloadType == PayloadType.Json)
			{
				bytes = toJsonUTF8Bytes();
			}
			else
			{
				if (codecFmt == CodecFormat.MsgPack)
					bytes = toMsgPack();
				else
					bytes = toBytes();
			}

			// The plaintext length is kept because decryptAES trims the decrypted bytes back to
			// it.
			byte[] de_crypt = DJCipher.AES.en_crypt(aesKey, bytes, iVec);
			return new EncryptPacket("AES", bytes.length, de_crypt);
		}
		catch (PacketEncodeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidKeyException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (IllegalBlockSizeException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (BadPaddingException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidAlgorithmParameterException e)
		{
			DJLog.assertException(e);
			return null;
		}
		catch (InvalidMsgPackDataException e)
		{
			DJLog.assertException(e);
			return null;
		}
	}




	/**
	 * RSA 解密。
	 * @param key        - RSA Public Key。
	 * @param packet     - 欲解密的 RSA 封包。
	 * @param payloadType - 封包零 payload 內容種類。
	 * @return BasePacket
	 */
	public static BasePacket decryptRSA(PublicKey key, EncryptPacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		return _decryptRSA(key, packet, payloadType, codecFmt);
	}


	/**
	 * RSA 解密。
	 * @param key        - RSA Private Key。
	 * @param packet     - 欲解密的 RSA 封包。
	 * @param payloadType - 封包零 payload 內容種類。
	 * @return BasePacket
	 */
	public static BasePacket decryptRSA(PrivateKey key, EncryptPacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		return _decryptRSA(key, packet, payloadType, codecFmt);
	}


	/**
	 * The public-key and private-key variants share this body through the common Key type.
	 */
	static BasePacket _decryptRSA(Key key, EncryptPacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		// The etype recorded at encryption must map to RSA; otherwise nothing is decrypted.
		CipherType ct = CipherType.getType(packet.m_etype);
		if (ct != CipherType.RSA)
        {
			DJLog.assertFalse("BasePacket.decryptRSA error, etype not support, m_etype=" +packet.m_etype);
			return null;
        }

		try
		{
			byte[] pkt = packet.m_pkt;
			byte[] bs  = DJCipher.RSA.de_crypt(key, pkt);
			byte[] convertedBytes = convert(bs);
			// A Json payload or the BytesJson format is read as UTF-8 JSON text. Otherwise the
			// decrypted bytes are parsed as MsgPack or as the binary form. Unlike the AES path,
			// nothing is trimmed to m_length here.
			if (payloadType == PayloadType.Json || codecFmt == CodecFormat.BytesJson)
				return fromJson(new String(convertedBytes, Charsets.UTF_8));
			else if (codecFmt == CodecFormat.MsgPack)
				return fromMsgPack(bs);
			else
				return fromBytes(bs);
		} catch (InvalidKeyException e)
		{
			DJLog.assertException(e);
		} catch (IllegalBlockSizeException e)
		{
			DJLog.assertException(e);
		} catch (BadPaddingException e)
		{
			DJLog.assertException(e);
		} catch (InvalidAlgorithmParameterException e)
		{
			DJLog.assertException(e);
		} catch (PacketDecodeException e)
		{
			DJLog.assertException(e);
		} catch (InvalidMsgPackDataException e)
		{
			DJLog.assertException(e);
		}

		return null;
	}


	/**
	 * AES 解密。
	 * @param key     - AES 密碼。
	 * @param iv      - AES iv(initial vector)
	 * @param packet    - 欲解密的二元資料。
	 * @param payloadType - 封包零 payload 內容種類。
	 * @return 若解密成功，傳回封包物件，否則傳回 null。
	 */
	public static BasePacket decryptAES(Object key, String iv, EncryptPacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		CipherType ct = CipherType.getType(packet.m_etype);
		if (ct != CipherType.AES)
		{
			DJLog.assertFalse("BasePacket.decryptAES error, etype not support, m_etype=" +packet.m_etype);
			return null;
		}

		try
		{
			byte[] pkt = packet.m_pkt;
			byte[] bs  = DJCipher.AES.de_crypt(key, pkt, iv);

			BArray data = new BArray(bs);
			// Keeps only the recorded plaintext length of the decrypted buffer. With m_length 37
			// and a 48-byte result, only the first 37 bytes are parsed.
			byte[] bs2 = data.getBytes(0, packet.m_length);

			byte[] convertedBytes = convert(bs2);
			if (payloadType == PayloadType.Json || codecFmt == CodecFormat.BytesJson)
				return fromJson(new String(convertedBytes, Charsets.UTF_8));
			else if (codecFmt == CodecFormat.MsgPack)
				return fromMsgPack(bs2);
			else
				return fromBytes(bs2);
		}
		catch (InvalidKeyException e)
		{
			DJLog.assertException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			DJLog.assertException(e);
		}
		catch (BadPaddingException e)
		{
			DJLog.assertException(e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			DJLog.assertException(e);
		}
		catch (PacketDecodeException e)
		{
			DJLog.assertException(e);
		}
		catch (InvalidMsgPackDataException e)
		{
			DJLog.assertException(e);
		}
		return null;
	}


	/**
	 * Sits between decryption and JSON parsing and returns the same array it receives.
	 */
	static byte[] convert(byte[] bs)
    {
		// 目前不做轉換，直接傳回。
		return bs;
    }


	// 依 key code 存取欄位值，由子類別覆寫。
	public Object GetValueByKeyCode(int keyCode)
	{
		// The default answers null for every key code. The key-code paths in getFieldValue and
		// get_seq only yield values on subclasses that override this.
		return null;
	}


	/**
	 * The default ignores every write. setFieldValue on a packet target, and set_sid, set_seq and
	 * set_mid, have no effect unless a subclass overrides this.
	 */
	public void SetValueByKeyCode(int keyCode, Object value)
	{
	}


}
