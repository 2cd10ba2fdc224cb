/*
 * Turns Mson bytes, Json objects or MsgPack bytes into BasePacket instances. Each entry point
 * wraps its input in a DMap and passes it to _decode. _decode reads the packet-type value, looks
 * up a PacketDef, lets matchPacketDef choose among definitions that share that type, then
 * instantiates the packet class. decodeObject walks the declared fields, converts each DValue into
 * the Java field and recurses into objects, alter choices, arrays and nested packets. It removes
 * every entry it consumes from the map, so whatever is left in a map-field's map becomes that
 * map's entries.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.def.FieldInfo;
import pkt.def.PacketDef;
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
import pkt.def.fields.FieldVisitor;
import pkt.def.fields.FixIntField;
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
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;
import pkt.java.PacketDecodeException;
import pkt.util.BArray;

/**
 * 解码器
 *
 */
public class Decoder
{

	private static final Logger logger = LoggerFactory.getLogger( Decoder.class );

	/**
	 * 將 Mson 資料解碼成 Packet
	 */
	public static BasePacket fromBytes( byte[] cBytes ) throws PacketDecodeException
	{
		// The bytes are parsed by MsonDecoder into a map first; field-by-field conversion then
		// follows the same path as the other formats.
		return decode( MsonDecoder.decode( new BArray( cBytes ) ) );
	}


	/**
	 * 將 Json 資料解碼成 Packet
	 */
	public static BasePacket fromJson( JSONObject jobj ) throws PacketDecodeException
	{
		return decode( new JsonDMap( jobj ) );
	}

	/**
	 * 將 MsgPack 資料解碼成 Packet
	 */
	public static BasePacket fromMsgPack( byte[] cBytes ) throws InvalidMsgPackDataException, PacketDecodeException
	{
		// MsgPackDecoder yields a plain Map and may throw InvalidMsgPackDataException before any
		// packet definition is consulted.
		Map map = MsgPackDecoder.decode( cBytes );
		return decode( new MsgPackDMap( map ) );
	}



	/**
	 * Decodes without copying, so the caller's map loses every entry that decodeObject consumes.
	 */
	static <Key> BasePacket decode( DMap<Key> obj ) throws PacketDecodeException
	{
		return _decode( obj , false );
	}


	/**
	 * With bDeep set, the map handed on is a cloneMap copy, so the given map keeps its entries;
	 * the packet-type lookup below still reads the original.
	 */
	static <Key> BasePacket _decode( DMap<Key> obj , boolean bDeep ) throws PacketDecodeException
	{
		// 找到 packet type 欄位
		DValue<?> val;
		// Json maps keep the packet type under PT_JSON, while Mson and MsgPack maps use PT; any
		// other DMap implementation is rejected.
		if( obj instanceof JsonDMap )
		{
			JsonDMap jobj = (JsonDMap)obj;
			val = jobj.get_byKey( FieldInfo.PT_JSON );
		}
		else if( obj instanceof MsonDMap )
		{
			MsonDMap mobj = (MsonDMap)obj;
			val = mobj.get_byKey( FieldInfo.PT );
		}
		else if( obj instanceof MsgPackDMap )
		{
			MsgPackDMap mobj = (MsgPackDMap)obj;
			val = mobj.get_byKey( FieldInfo.PT );
		}
		else
		{
			throw new PacketDecodeException( "資料中不是 Mson 格式或 Json 格式" );
		}
		if( val == null )
			throw new PacketDecodeException( "資料中沒發現 PacketType 欄位" );
		// Only an integer packet type is accepted, so a DString such as "5" falls through to the
		// exception below.
		if( val instanceof DInt )
		{
			DInt iPT = (DInt)val;
			PacketDef def = PacketDef.getPacketDef( iPT.getValue() );
			if( def == null )
				throw new PacketDecodeException( "找不到指定的 packet, packettype=" + iPT.getValue() );
			// May replace def with another definition of the same packet type that fits the data
			// better.
			def = matchPacketDef( def , obj );
			return decode( def , bDeep ? obj.cloneMap() : obj );
		}
		throw new PacketDecodeException( "packet type 格式錯誤，需要int，值" + val );
	}


	/**
	 * Where several definitions share the packet type, the first whose required fields are all in
	 * the map and whose present fields all have the type they declare; def itself when none does.
	 */
	static <Key> PacketDef matchPacketDef( PacketDef def , DMap<Key> obj )
	{
		ArrayList<PacketDef> defs = PacketDef.getPacketDefs( def.get_pt() );
		// With only one definition for this packet type there is nothing to choose between.
		if( defs.size() < 2 )
			return def;
		for( PacketDef d : defs )
		{
			boolean bMatch = true;
			for( BaseField f : d.getFields() )
			{
				DValue<?> value = obj.get( f );
				// A missing field rejects a candidate only when it is not optional, and a present
				// field must pass matchField. Example: with variants A{x:int} and B{x:string} and
				// a DString under x, A fails and B is returned.
				if( value == null ? !f.isOptional() : !matchField( f , value ) )
				{
					bMatch = false;
					break;
				}
			}
			if( bMatch )
				return d;
		}
		return def;
	}


	/**
	 * The root packet is both pkt and objThis because top-level fields live on the packet itself.
	 * There is no enclosing field, so enclosingParentF is null. Reflection failures are reported
	 * through DJLog.assertException and then end in the PacketDecodeException at the bottom.
	 */
	static <Key> BasePacket decode( PacketDef packet_def , DMap<Key> map ) throws PacketDecodeException
	{
		try
		{
			BasePacket pkt = (BasePacket)packet_def.getJavaClass().newInstance();
			decodeObject( pkt , pkt , pkt.getFields() , map , null );
			return pkt;
		}
		catch( IllegalAccessException e )
		{
			DJLog.assertException( e );
		}
		catch( InstantiationException e )
		{
			DJLog.assertException( e );
		}
		throw new PacketDecodeException( "Decoder.decode 出現問題" );
	}


	/**
	 * Tests whether a raw value fits a field, used when choosing between packet definitions or
	 * alter children. Most kinds test only the DValue class; a fixed-int field also compares the
	 * number. This is stricter than decodeObject, which also accepts a DInt for long fields.
	 * Composite kinds report through DJLog.assertFalse and set no result.
	 */
	static boolean matchField( BaseField f , DValue<?> value )
	{
		return f.getVisitResult( new FieldVisitor<Boolean>( )
		{
			@Override
			public void visitPt( PtField f )
			{
				setResult( value instanceof DInt );
			}

			@Override
			public void visitInt( IntField f )
			{
				setResult( value instanceof DInt );
			}

			@Override
			public void visitFixInt( FixIntField f )
			{
				// A non-integer value for a fixed-int field does not match.
				if( (value instanceof DInt) == false )
				{
					setResult( false );
					return;
				}
				// A fixed-int field matches only its declared constant; for a field declared as 3,
				// DInt 3 matches and DInt 4 does not, which is how variants sharing a layout are
				// told apart.
				int i = ((DInt)value).getValue();
				setResult( f.getValue() == i );
			}

			@Override
			public void visitLong( LongField f )
			{
				setResult( value instanceof DLong );
			}

			@Override
			public void visitFloat( FloatField f )
			{
				setResult( value instanceof DFloat );
			}

			@Override
			public void visitDouble( DoubleField f )
			{
				setResult( value instanceof DDouble );
			}


			@Override
			public void visitBoolean( BooleanField f )
			{
				setResult( value instanceof DBoolean );
			}

			@Override
			public void visitBytes( BytesField f )
			{
				setResult( value instanceof DBytes );
			}

			@Override
			public void visitString( StringField f )
			{
				setResult( value instanceof DString );
			}


			@Override
			public void visitArray( ArrayField f )
			{
				setResult( value instanceof DArray );
			}

			@Override
			public void visitObject( ObjectField f )
			{
				setResult( value instanceof DObject );
			}

			@Override
			public void visitElement( ElementValueField f )
			{
				DJLog.assertFalse("Decoder.matchField not support error: f="+f);
			}

			@Override
			public void visitAlter( AlterField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitMap( MapField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitAttr( AttrField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitSolo( SoloField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitRow( RowField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitCarry( CarryField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

			@Override
			public void visitPacket( PacketField f )
			{
				DJLog.assertFalse( "Decoder.matchField not support error: f="+f );
				return;
			}

		} );
	}


	/**
	 * A child of the alter field matches when each of its fields is either absent and allowed to
	 * be omitted by pkt, or present and accepted by matchField. Child fields are looked up in obj
	 * itself, the same map as the alter field's siblings. It returns null when no child matches.
	 * With one match it returns that child; with several, the first whose hasFixField is true.
	 */
	static <Key> ObjectField findAlterMatchField( BasePacket pkt , AlterField alf , DMap<Key> obj ) throws PacketDecodeException
	{
		ArrayList<ObjectField> objField_list = new ArrayList<ObjectField>();
		for( BaseField af : alf.getFields() )
		{
			if( af instanceof ObjectField == false )
			{
				DJLog.assertFalse("AlterField 裡面的欄位必須是 Object Field，但現在不是。Field=" + af.getDataMember() );
			}
			boolean bMatch = true;
			ObjectField of = (ObjectField)af;
			for( BaseField f : of.getFields() )
			{
				DValue<?> value = obj.get( f );
				if( value == null )
				{
					if( pkt.isAllowOmit( f ) == false )
					{
						bMatch = false;
						break;
					}
				}
				else
				{
					if( matchField( f , value ) == false )
					{
						bMatch = false;
						break;
					}
				}
			}
			if( bMatch )
			{
				objField_list.add( of );
			}
		}
		if( objField_list.size() == 0 )
			return null;
		if( objField_list.size() == 1 )
			return objField_list.get( 0 );
		for( ObjectField of : objField_list )
		{
			if( of.hasFixField() )
				return of;
		}
		// Several matches with no fixed field are reported, and the first candidate is used
		// anyway.
		DJLog.assertFalse("findAlterMatchField 有兩個以上的 child field 符合，這是不可能的情況");
		return objField_list.get( 0 );
	}


	/**
	 * pkt is the root packet, which supplies reflection helpers and omit flags. objThis receives
	 * the values and may be the packet, a nested object, an alter selection or an array element. F
	 * lists its fields, and obj holds the raw values. enclosingParentF is the field owning objThis
	 * and is read only when objThis is a MapFieldObject. Each decoded entry is removed from obj.
	 */
	@SuppressWarnings( "unchecked" )
	static <Key> void decodeObject( BasePacket pkt , Object objThis , BaseField[] F , DMap<Key> obj , BaseField enclosingParentF ) throws PacketDecodeException
	{
		for( int i=0 ; i<F.length ; i++ )
		{
			BaseField f = F[ i ];
			if( f.isPt() )
			{
				// packet type 欄位，不需要解碼此欄位
				obj.remove( f );
				continue;
			}

			DValue<?> value = obj.get( f );
			// For a missing value, an omittable field gets its omit flag set to true. Alter fields
			// are skipped quietly because their children are looked up individually. Any other
			// field is logged and left unset.
			if( value == null )
			{
				// 資料中找不到該欄位，所以只好看該欄位是否為 Omit 欄位
				if( pkt.isAllowOmit( f ) )
				{
					// 設定該欄位為 omit
					try
					{
						pkt.getOmitJavaField(f).setBoolean( objThis, true );
					}
					catch (IllegalAccessException e)
					{
						DJLog.assertException( e );
					}
					continue;
				}

				//對 Alter Field 不要輸出 logger
				if( f instanceof AlterField )
					continue;

				logger.error( "pkt="+pkt.getClass().getSimpleName()+" "+ f.getJsonKey() + "("+f.getKeyCode()+") 不是 omit 的欄位，但卻找不到！" );
				continue;
			}

			// A present value clears the omit flag, so the flag follows the data in both
			// directions.
			if( pkt.isAllowOmit( f ) )
			{
				// 取消該欄位為 omit
				try
				{
					pkt.getOmitJavaField(f).setBoolean( objThis, false );
				}
				catch( IllegalAccessException e )
				{
					DJLog.assertException( e );
				}
			}

			// Integer fields are handled here and always removed from obj, even when nothing could
			// be stored. When the field is a FixIntField the value is consumed but not stored.
			if( f instanceof IntField )
			{
				boolean bMatch = value instanceof DInt;
				if( !bMatch )
				{
					logger.error( f.getJsonKey() + " 是 Int 欄位，但在 packet 中卻不是。值=>"+value+"<=" );
				}
				if( ( f instanceof FixIntField ) == false )
				{
					if( bMatch )
					{
						pkt.setFieldValue( f , objThis , ((DInt)value).getValue() );
					}
					else
					{
						// A string is parsed as a fallback, so "42" stores 42. A non-numeric
						// string makes Integer.parseInt throw NumberFormatException rather than
						// PacketDecodeException.
						if( value instanceof DString )
						{
							logger.error("Try parse {} to int", value.getValue() );
							pkt.setFieldValue( f , objThis , Integer.parseInt( ((DString)value).getValue() ) );
						}
					}
				}
				obj.remove( f );
				continue;
			}

			// A DInt is widened into a long field; any other non-long value stops decoding with an
			// exception.
			if( f instanceof LongField )
			{
				if( value instanceof DLong )
				{
					pkt.setFieldValue( f , objThis , ((DLong)value).getValue() );
					obj.remove( f );
					continue;
				}
				else if( value instanceof DInt )
				{
					pkt.setFieldValue( f , objThis , ((DInt)value).getValue() );
					obj.remove( f );
					continue;
				}
				else
				{
					throw new PacketDecodeException( f.getJsonKey() + " 是 Long 欄位，但在 packet 中卻不是。值=>"+value+"<=" );
				}
			}

			// Float and double fields take any numeric value kind, and double fields also accept
			// DLong; a non-numeric value throws.
			if( f instanceof FloatField )
			{
				if( value instanceof DFloat )
				{
					pkt.setFieldValue( f , objThis , ((DFloat)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DDouble )
				{
					pkt.setFieldValue( f , objThis , ((DDouble)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DInt )
				{
					pkt.setFieldValue( f , objThis , ((DInt)value).getValue() );
					obj.remove( f );
				}
				else
				{
					throw new PacketDecodeException( f.getJsonKey() + " 是 Float欄位，但在 packet 中卻不是。值=>"+value+"<=" );
				}
			}
			else if( f instanceof DoubleField )
			{
				if( value instanceof DDouble )
				{
					pkt.setFieldValue( f , objThis , ((DDouble)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DFloat )
				{
					pkt.setFieldValue( f , objThis , ((DFloat)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DInt )
				{
					pkt.setFieldValue( f , objThis , ((DInt)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DLong )
				{
					pkt.setFieldValue( f , objThis , ((DLong)value).getValue() );
					obj.remove( f );
				}
				else
				{
					throw new PacketDecodeException( f.getJsonKey() + " 是 Double，但在 packet 中卻不是。值=>"+value+"<=" );
				}
			}
			else if( f instanceof BooleanField )
			{
				if( value instanceof DBoolean )
				{
					pkt.setFieldValue( f , objThis , ((DBoolean)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DInt )
				{
					// An integer stands in for a boolean: 0 gives false and any other value, such
					// as 2 or -1, gives true.
					boolean bValue = true;
					if( ((DInt)value).getValue() == 0 )
						bValue = false;
					pkt.setFieldValue( f , objThis , bValue );
					obj.remove( f );
				}
				else
				{
					throw new PacketDecodeException( f.getJsonKey() + " 是 Boolean 欄位，但在 packet 中卻不是。值=>"+value+"<=" );
				}
			}
			else if( f instanceof BytesField )
			{
				if( value instanceof DBytes )
				{
					pkt.setFieldValue( f , objThis , ((DBytes)value).getValue() );
					obj.remove( f );
				}
				else if( value instanceof DString )
				{
					// A string for a bytes field is run through CodecUtil.unbase64 before being
					// stored.
					pkt.setFieldValue( f , objThis , CodecUtil.unbase64( ((DString)value).getValue() ) );
					obj.remove( f );
				}
				else
				{
					throw new PacketDecodeException( f.getJsonKey() + " 是 Bytes 欄位，但在 packet 中卻不是!" + " 值="+value );
				}
			}
			else if( f instanceof StringField )
			{
				// A mismatched string value is logged and left in obj, so a map-field's leftover
				// pass would still see it.
				if( value instanceof DString == false )
				{
					logger.error( f.getJsonKey() + " 是 String 欄位，但在 packet 中卻不是!" + " 值="+value );
				}
				else
				{
					pkt.setFieldValue( f , objThis , ((DString)value).getValue() );
					obj.remove( f );
				}
			}
			else if( f instanceof PtField )
			{
				// 此處是不可能發生的
				DJLog.assertFalse("不可能在此發生 PtField");
			}
			else if( f instanceof AlterField )
			{
				// The alter choice is made against the same map obj, and the selected child's
				// fields are decoded from that flat map into the selection that setSelectField
				// installs. With no matching child the error is logged and the entry stays.
				ObjectField of = findAlterMatchField( pkt , (AlterField)f , obj );
				if( of != null )
				{
					Field JF = pkt.getJavaField( of );
					AlterFieldObject objAlt = (AlterFieldObject)pkt.getFieldValue( f , objThis );
					pkt.setSelectField( objAlt , JF );
					decodeObject( pkt , objAlt.m_objSelect , of.getFields() , obj , of );
					obj.remove( f );
				}
				else
				{
					logger.error( "AlterField 沒有找到對應的 field {}", pkt.toJsonString() );
				}
			}
			else if( f instanceof ObjectField || f instanceof MapField )
			{
				// The nested map is decoded into the object already held by the field. The field
				// itself is passed as enclosingParentF, so for a MapField the keys left over after
				// its declared fields become map entries.
				if( (value instanceof DObject) == false )
					throw new PacketDecodeException( f.getJsonKey() + " 是 Object 欄位，但在 packet 中卻不是!" );
				DMap<Key> v = ((DObject<Key>)value).getValue();
				decodeObject( pkt , pkt.getFieldValue( f , objThis ) , ((ObjectField)f).getFields() , v , f );
				obj.remove( f );
			}
			else if( f instanceof ArrayField )
			{
				if( (value instanceof DArray) == false )
					throw new PacketDecodeException( f.getJsonKey() + " 是 Array 欄位，但在 packet 中卻不是!" );
				ArrayList<DValue<Key>> list = ((DArray<Key>)value).getValue();

				ArrayField af = (ArrayField)f;
				ArrayFieldObject array = (ArrayFieldObject)pkt.getFieldValue( f , objThis );
				BaseField elmF = af.getElementField();
				int iSize = list.size();
				// Each element must match the declared XType; a mismatch throws partway through,
				// leaving earlier elements already added to the array.
				if( elmF instanceof ElementValueField )
				{
					for( int j=0 ; j<iSize ; j++ )
					{
						DValue<Object> element = (DValue<Object>)list.get( j );
						ElementValueField valueField = (ElementValueField)elmF;
						XType type = valueField.getType();
						if( ! element.isMatch( type ) )
						{
							throw new PacketDecodeException( "Array element 宣告是與 packet 的資料型態不符合， 宣告："+valueField.getType()+" packet 資料："+element );
						}
						array.add( element.getValue_byType( type ) );
					}
					obj.remove( f );
				}
				else if( elmF instanceof RowField )
				{
					// Row elements are converted whole by StructCodec, one per list entry.
					for( int j=0 ; j<iSize ; j++ )
					{
						DValue<Object> element = (DValue<Object>)list.get( j );
						array.add( StructCodec.decodeStruct( elmF , element ) );
					}
					obj.remove( f );
				}
				else if( elmF instanceof PacketField )
				{
					// Each element is a full packet decoded by its own packet type through decode,
					// which consumes that element's map; a DString element is treated as Json
					// text.
					for( int j=0 ; j<iSize ; j++ )
					{
						DValue<Object> element = (DValue<Object>)list.get( j );
						if( element instanceof MsonDObject )
							array.add( decode( (MsonDMap)element.getValue() ) );
						else if( element instanceof JsonDObject )
							array.add( decode( (JsonDMap)element.getValue() ) );
						else if( element instanceof DString )
							array.add( BasePacket.fromJson( ((DString) element).getValue() ) );
						else if( element instanceof MsgPackDObject )
							array.add( decode( ((MsgPackDObject) element).getValue() ) );
						else
							DJLog.assertFalse("Decoder.decodeObject fail, valueNow="+element);
					}
					obj.remove( f );
				}
				else if( elmF instanceof ObjectField )
				{
					// A new element object is added to the array before it is decoded, so a
					// failure leaves a partly filled element in place. Alter elements choose their
					// child from the element's own map.
					for( int j=0 ; j<iSize ; j++ )
					{
						DValue<Object> element = (DValue<Object>)list.get( j );
						if( !(element instanceof DObject) )
							throw new PacketDecodeException( "Array element 宣告是 object，但 packet 中卻不是" );
						DObject<Object> objValue = (DObject<Object>)element;
						Object objThisNew = BasePacket.newInstance( elmF.getJavaEnclosingClass() );
						array.add( objThisNew );
						if( elmF instanceof AlterField )
						{
							ObjectField of = findAlterMatchField( pkt , (AlterField)elmF , objValue.getValue() );
							if( of!=null )
							{
								Field JF = pkt.getJavaField( of );
								AlterFieldObject objAlt = (AlterFieldObject)objThisNew;
								pkt.setSelectField( objAlt , JF );
								decodeObject( pkt , objAlt.m_objSelect , of.getFields() , objValue.getValue() , of );
							}
							else
							{
								DJLog.assertFalse("AlterField 沒有找到對應的 field");
							}
						}
						else
						{
							decodeObject( pkt , objThisNew , ((ObjectField)elmF).getFields() , objValue.getValue() , elmF );
						}
					}
					obj.remove( f );
				}
				else
				{
					DJLog.assertFalse("Error! ArrayField 不應該出現 Element Fielde, elmField="+elmF);
				}
			}
			else if( f instanceof SoloField
			 	  || f instanceof AttrField
			 	  || f instanceof CarryField
			 	  || f instanceof RowField
			 	   )
			{
				// These struct-like kinds are converted in one step by StructCodec from the whole
				// value.
				pkt.setFieldValue( f , objThis , StructCodec.decodeStruct( f , value ) );
				obj.remove( f );
			}
			else if( f instanceof PacketField )
			{
				// A nested packet is decoded independently and may have a different packet type
				// from the outer one. An unrecognized value kind is asserted, yet the entry is
				// still removed below.
				if( value instanceof MsonDObject )
				{
					pkt.setFieldValue( f , objThis , decode( (MsonDMap)value.getValue() ) );
				}
				else if( value instanceof JsonDObject )
				{
					pkt.setFieldValue( f , objThis , decode( (JsonDMap)value.getValue() ) );
				}
				else if( value instanceof DString )
				{
					pkt.setFieldValue( f , objThis , BasePacket.fromJson( ((DString) value).getValue() ) );
				}
				else if( value instanceof MsgPackDObject )
				{
					pkt.setFieldValue( f , objThis , decode( ((MsgPackDObject) value).getValue() ) );
				}
				else
				{
					DJLog.assertFalse("Decoder.decodeObject fail, value="+value);
				}
				obj.remove( f );
			}
			else if( f instanceof ElementValueField )
			{
				// 應該在 ArrayField 中處理
				DJLog.assertFalse("Error! 不應該出現 ValueField, f="+f);
			}
			else
			{
				DJLog.assertFalse("Decoder.decodeObject 錯誤! value field 沒有支援，f="+f);
			}
		}


		// Runs after the declared fields have removed their entries, so every key left in obj is
		// treated as a map entry. String keys are parsed as ints, so "7" becomes 7 and a
		// non-numeric key throws NumberFormatException. Other keys are used as they are, and
		// values are converted to the map's value type.
		if( objThis instanceof MapFieldObject )
		{
			MapFieldObject mapobj = (MapFieldObject)objThis;
			MapField mapfield = (MapField)enclosingParentF;
			XType valuetype = mapfield.getValueType();
			for( Key keyValue : obj.keys() )
			{
				DValue<Object> value = obj.get_byKey( keyValue );
				if( keyValue instanceof String )
				{
					String skey = (String)keyValue;
					int ikey = Integer.parseInt( skey );
					mapobj.put( ikey , value.getValue_byType( valuetype ) );
				}
				else
				{
					mapobj.put( keyValue , value.getValue_byType( valuetype ) );
				}
			}
		}
	}

}
