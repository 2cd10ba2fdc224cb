/*
 * Compares and deep-copies packet value objects by walking their structure. isEqual is driven by
 * an array of BaseField descriptors and by two BasePacket instances that answer omission, value
 * lookup and alter-select lookup. It branches on each descriptor's class, recurses into nested
 * objects, alter selections, arrays and packets, and then compares map entries. duplicate works
 * instead by reflection over the source class's own declared Java fields: it copies primitives,
 * rebuilds struct values and recurses into nested objects, and cloneObject pairs it with a new
 * instance made by the no-argument constructor. Most mismatches and unexpected shapes are reported
 * through DJLog before a result is returned.
 */
package pkt.java;

import dj.logger.DJLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pkt.codec.EqualUtil;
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
import pkt.field.values.struct.FullRow;
import pkt.field.values.struct.IntPairList;
import pkt.field.values.struct.PartialRow;
import pkt.field.values.struct.SimpleRow;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.util.BArray;

/**
 * Static helpers only; every method works on values passed in and keeps no state of its own.
 */
public class PacketUtil
{
	/**
	 * True only when both descriptor arrays have the same length and hold the very same BaseField
	 * instances at each index; identity is used, so two equal-looking but distinct descriptors
	 * make the arrays differ.
	 */
	static boolean isSameFields(final BaseField[] elements1, final BaseField[] elements2)
	{
		if (elements1.length != elements2.length)
			return false;
		
		for (int i=0; i<elements1.length; ++i)
		{
			if (elements1[i] != elements2[i])
				return false;
		}
		
		return true;
	}
	
	/**
	 * Compares by length, then element by element with equals in index order, so callers must sort
	 * or otherwise align both arrays first; a null element in array1 throws rather than returning
	 * false.
	 */
	static boolean isSameArray(final Object[] array1, final Object[] array2)
	{
		if (array1.length != array2.length)
			return false;
		
		for (int i=0; i<array1.length; ++i)
		{
			if (!array1[i].equals(array2[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * comp supplies omission, values and select lookups for obj1, and p2 does the same for obj2;
	 * alter-select lookups for both sides go through comp. Returns on the first difference found,
	 * so fields listed later in elements are not checked once one differs.
	 */
	static public boolean isEqual(final BaseField[] elements, final BasePacket comp, final Object obj1, final BasePacket p2, final Object obj2)
	{
		// 同一物件
		if (obj1 == obj2)
			return true;
		// Unreachable in practice when both are null, because the identity test above already
		// returns true; kept as an explicit null rule before the one-sided null check.
		if (obj1 == null && obj2 == null)
			return true;
		
		if (obj1 == null || obj2 == null)
			return false;
		
		// get the runtime class type
		Class cls1 = obj1.getClass();
		Class cls2 = obj2.getClass();
		
		// Exact runtime class match is required; a subclass instance never equals a parent-class
		// instance, even with equal field values.
		if (cls1 != cls2)
			return false;
		
		// go through elements /////////////////////////////////////////////////////////////////////////////////
		for (final BaseField f : elements)
		{
			// Both sides must agree on whether the field is omitted before any value is read, so a
			// field present on one side and absent on the other fails here instead of in the value
			// branches.
			if (comp.isOmit(f, obj1) != p2.isOmit(f, obj2))
			{
				DJLog.assertFalse("isEqual function 失敗，isOmit兩者不相同， field="+f);
				return false;				
			}
				
			// Omitted fields carry no value and are skipped entirely.
			if (comp.isOmit(f, obj1))
			{			
			}
			else
			{
				Object v1 = null;
				Object v2 = null;
				// Pt fields are read from the packet itself through get_pt, not from the object
				// being compared, so nested calls see the owning packet's value at every level.
				if (f.isPt())
				{
					v1 = comp.get_pt();
				}
				else
				{
					v1 = comp.getFieldValue(f, obj1);
				}
				if (f.isPt())
				{
					v2 = p2.get_pt();
				}
				else
				{
					v2 = p2.getFieldValue(f, obj2);
				}
				
				
				// When both values of a field are null, that field counts as equal and the
				// fields after it are still compared.
				if (v1 == null && v2 == null)
				{
					continue;
				}
				else if (v1 == null || v2 == null)
				{
					return false;
				}
				else
				{
					// The branches are tested in this order, so a descriptor that is an instance
					// of several tested classes takes the first matching branch.
					if (f instanceof IntField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;							
						}					
					}
					else if (f instanceof LongField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}
					}
					else if (f instanceof FloatField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							EqualUtil.isEqual(v1, v2);
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}
					}
					else if (f instanceof DoubleField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							EqualUtil.isEqual(v1, v2);
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}						
					}
					else if (f instanceof BooleanField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}				
					}
					else if (f instanceof BytesField)
					{
						if (EqualUtil.isEqual(v1, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}					
					}
					else if (f instanceof StringField)
					{
						// Strings compare with equals; v1 is known non-null at this point, so the
						// call cannot throw.
						if (v1.equals(v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}
					}
					// special case, PtField use the object.equals ////////////////////////////////////
					else if (f instanceof PtField)
					{
						if (v1.equals(v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，兩者值不相同， field="+f+" value1="+v1+" value2="+v2);
							return false;								
						}
					}
			
					else if (f instanceof AlterField)
					{
						// Both values must be AlterFieldObject here; a value of any other class
						// throws ClassCastException.
						final AlterField alterField = (AlterField)f;			
						final AlterFieldObject ao1 = (AlterFieldObject)v1;
						final AlterFieldObject ao2 = (AlterFieldObject) v2;
						
						// Because identical obj1 and obj2 already returned true at the top,
						// reaching this test with one shared select object means two distinct
						// containers point at the same selection, and that counts as unequal.
						if (ao1 == ao2 || ao1.m_objSelect == ao2.m_objSelect)
						{
							if (obj1 == obj2)
							{
								
							}
							else // 兩者是不同的 object, 卻指向同一個 select object
							{
								DJLog.assertFalse("isEqual function 失敗，兩者不同 Object，但 AlterField 指向同一個 object， field="+f);
								return false;	
							}
								
						}
						else
						{
							// Selections of different concrete classes are unequal without looking
							// at their contents.
							if (ao1.m_objSelect.getClass() != ao2.m_objSelect.getClass())
							{
								DJLog.assertFalse("isEqual function 失敗，AlterField 指向不同 class 的 object， field="+f);
								return false;
							}
							else
							{
								// Each selection's ObjectField descriptor is resolved separately,
								// and both must be the identical descriptor array before the
								// selected objects are compared field by field.
								ObjectField selectObj1 = comp.getSelectField(alterField, ao1);
								ObjectField selectObj2 = comp.getSelectField(alterField, ao2);
								
								if (selectObj1 == null || selectObj2 == null)
								{
									DJLog.assertFalse("AlterField 找不到 select object");
									return false;
								}
								else
								{
									if (isSameFields(selectObj1.getFields(), selectObj2.getFields())==false)
									{
										DJLog.assertFalse("isEqual function 失敗，AlterField 指向的 object 值不同， field="+f);
										return false;									
									}
									else
									{
										// Recursion reuses the same two packets, so the selected
										// objects are judged by the same omission and value rules
										// as the outer object.
										if (isEqual(selectObj1.getFields(), comp, ao1.m_objSelect,
																p2, ao2.m_objSelect) == false)
										{
											DJLog.assertFalse("isEqual function 失敗，AlterField 指向的 object 值不同， field="+f);
											return false;									
										}
									}
								}
							}
						}
	
					}
					else if (f instanceof ObjectField || f instanceof MapField)
					{
						// ObjectField and MapField values recurse with the descriptor's nested
						// field list, cast to ObjectField; map entries are then compared by the
						// map step at the end of that recursive call.
						if (isEqual(((ObjectField)f).getFields(), comp, v1, p2, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，ObjectField 指向的 object 值不同， field="+f);
							return false;
						}
					}
					else if (f instanceof ArrayField)
					{
												
						final ArrayField arrayField = (ArrayField)f;
						final ArrayFieldObject arr1 = (ArrayFieldObject)v1;
						final ArrayFieldObject arr2 = (ArrayFieldObject) v2;
						final BaseField elmField = arrayField.getElementField();
						
						// Sizes are compared first, so elements are only read when both arrays are
						// the same length and index i is valid on both sides.
						final  int size = arr1.size();
						if (size!=arr2.size())
						{
							DJLog.assertFalse("isEqual function 失敗，ArrayField 的 size 不同， field="+f);
							return false;	
						}
						
						// The element descriptor decides how every element is compared, so all
						// elements of one array use the same rule.
						if (elmField instanceof ElementValueField)
						{
							for (int i=0; i<size; ++i)
							{
								Object objElm1 = arr1.get(i);
								Object objElm2 = arr2.get(i);
					
								// 基礎的 value, 可以直接有 object.equals	
								if (objElm1.equals(objElm2)==false)
								{
									DJLog.assertFalse("isEqual function 失敗，ArrayField 的 element 不同， field="+f+" i="+i+"\r\n objElm1="+objElm1+" objElm2="+objElm2);
									return false;	
								}
							}
						}
						else if (elmField instanceof RowField)
						{
							// Row elements are compared as structs by EqualUtil rather than with
							// their own equals.
							for (int i=0; i<size; ++i)
							{
								Object objElm1 = arr1.get(i);
								Object objElm2 = arr2.get(i);
								
								
								if (EqualUtil.isEqualStruct(objElm1, objElm2)==false)
								{
									DJLog.assertFalse("isEqual function 失敗，ArrayField 的 element 不同， field="+f+" i="+i+"\r\n objElm1="+objElm1+" objElm2="+objElm2);
									EqualUtil.isEqualStruct(objElm1, objElm2);
									return false;	
								}
							}
						}
						else if (elmField instanceof PacketField)
						{
							for (int i=0; i<size; ++i)
							{
								// Packet elements compare through their own isEqual, so each
								// element packet uses its own field set rather than comp and p2.
								BasePacket elmPacket1 = (BasePacket)arr1.get(i);
								BasePacket elmPacket2 = (BasePacket)arr2.get(i);
								
								if (elmPacket1.isEqual(elmPacket2) == false)
								{
									DJLog.assertFalse("isEqual function 失敗，ArrayField 的 element 不同， field="+f+" i="+i+"\r\n p1="+elmPacket1+" p2="+elmPacket2);
									return false;	
								}								
							}
						}
						else if (elmField instanceof ObjectField)
						{
							for (int i=0; i<size; ++i)
							{
								Object objElm1 = arr1.get(i);
								Object objElm2 = arr2.get(i);
								
								// Same alter rules as the single-field case above, applied per
								// element; note the shared-selection test still checks the outer
								// obj1 and obj2, not the elements.
								if (elmField instanceof AlterField)
								{			
									final AlterField alterField = (AlterField)elmField;
									final AlterFieldObject ao1 = (AlterFieldObject)objElm1;
									final AlterFieldObject ao2 = (AlterFieldObject) objElm2;
									
									if (ao1 == ao2 || ao1.m_objSelect == ao2.m_objSelect)
									{
										if (obj1 == obj2)
										{
											
										}
										else // 兩者是不同的 object, 卻指向同一個 select object
										{
											DJLog.assertFalse("isEqual function 失敗，兩者不同 Object，但 AlterField 指向同一個 object， field="+f);
											return false;		
										}
										
									}
									else if (ao1.m_objSelect.getClass() != ao2.m_objSelect.getClass())
									{
										DJLog.assertFalse("isEqual function 失敗，AlterField 指向不同 class 的 object， field="+f);
										return false;
									}
									else
									{
										// Each element's selection descriptor is resolved through
										// comp for both sides, as in the single-field case.
										ObjectField selectObj1 = comp.getSelectField(alterField, ao1);
										ObjectField selectObj2 = comp.getSelectField(alterField, ao2);
										
										if (selectObj1 == null || selectObj2 == null)
										{
											DJLog.assertFalse("AlterField 找不到 select object");
											return false;
										}
										else
										{
											if (isSameFields(selectObj1.getFields(), selectObj2.getFields())==false)
											{
												DJLog.assertFalse("isEqual function 失敗，AlterField 指向的 object 值不同， field="+f);
												return false;	
											}
											else
											{
												if (isEqual(selectObj1.getFields(), comp, ao1.m_objSelect,
																		p2, ao2.m_objSelect) == false)
												{
													DJLog.assertFalse("isEqual function 失敗，AlterField 指向的 object 值不同， field="+f+"\r\n obj1="+obj1+" obj2="+obj2);
													return false;		
												}
											}
										}
									}		
								}								
								else
								{
									// Plain object elements recurse with the element descriptor's
									// field list, using the outer packets.
									if (isEqual(((ObjectField)elmField).getFields(), comp, objElm1, p2, objElm2)==false)
									{
										DJLog.assertFalse("isEqual function 失敗，ObjectField 指向的 object 值不同， field="+f);
										return false;
									}									
								}
							}
						}
						else
						{
							// An element descriptor of any other kind is only logged; no false is
							// returned, so comparison continues with the next field.
							DJLog.assertFalse("Error! ArrayField 不應該出現 Element Field, elmField="+elmField);
						}
					}
					else if (f instanceof AttrField || f instanceof SoloField || f instanceof CarryField || f instanceof RowField)
					{
						// Struct-valued fields (attr, solo, carry, row) are compared as whole
						// structs by EqualUtil.
						if (EqualUtil.isEqualStruct(v1, v2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，StructField 的 element 不同， field="+f);
							return false;	
						}
					}
					else if (f instanceof PacketField)
					{		
						// Both values must be BasePacket instances; each is compared through its
						// own isEqual.
						final BasePacket packet1 = (BasePacket)(v1);
						final BasePacket packet2 = (BasePacket)(v2);
						
						if (packet1.isEqual(packet2)==false)
						{
							DJLog.assertFalse("isEqual function 失敗，PacketField 的 element 不同， field="+f);
							return false;
						}					
					}
					else if (f instanceof ElementValueField)
					{
						// A value-only descriptor is only logged here and does not end the
						// comparison.
						DJLog.assertFalse("Error! 不應該出現 ValueField, f="+f);
					}
					else
					{
						DJLog.assertFalse("PacketUtil.isEqual 錯誤! field 沒有支援, f="+f);
					}					
				}
			}
		}

		// go through map
		if (obj1 instanceof MapFieldObject)
		{
			// obj2 is known to be the same class as obj1, so both casts succeed once obj1 is a
			// MapFieldObject.
			final MapFieldObject m1 = (MapFieldObject)obj1;
			final MapFieldObject m2 = (MapFieldObject)obj2;
			
			Object[] keys1 = m1.keys();
			Object[] keys2 = m2.keys();
			// Sorting makes the key comparison independent of insertion order, e.g. keys {b, a}
			// and {a, b} both become {a, b}; keys must be mutually comparable, otherwise
			// Arrays.sort throws ClassCastException.
			Arrays.sort(keys1);
			Arrays.sort(keys2);
			
			// A failed key match is logged either as a length difference or as a value difference
			// before returning false.
			if (isSameArray(keys1, keys2)==false)
			{
				if (keys1.length != keys2.length)
					DJLog.assertFalse("isEqual function 失敗，MapFieldObject 的 Keys 長度不同");
				else
					DJLog.assertFalse("isEqual function 失敗，MapFieldObject 的 Keys 值不同");
				return false;
			}
			
			// Keys are known to match here, so each key is present on both sides; values use
			// equals and a null value on the obj1 side would throw.
			for (Object key : keys1)
			{
				Object v1 = m1.get(key);
				Object v2 = m2.get(key);
				if (v1.equals(v2)==false)
				{
					DJLog.assertFalse("isEqual function 失敗，MapFieldObject 的值不同，Key="+key+"，Value = 「"+v1+" (type:"+v1.getClass().getName()+")」 與 「"+v2+" (type:"+v2.getClass().getName()+")」");
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Copies field values from src into dst, which is expected to be an instance of the same class
	 * and to already hold its own containers for map, array, list and alter fields, since those
	 * are filled in place. getDeclaredFields covers only fields declared by src's own class, not
	 * inherited ones.
	 */
	static void duplicate(final Object src, final Object dst)
	{
		try
		{
			for (Field field : src.getClass().getDeclaredFields())
			{
				// Static fields belong to the class, not to the instance, so they are never
				// copied.
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				
				Class type = field.getType();
				
				if (type == Integer.TYPE)
				{
					// Final int fields are left as dst already has them; other primitive types
					// below are written without this check.
					if (Modifier.isFinal(field.getModifiers()))
						;
					else
						field.setInt(dst, field.getInt(src));
				}
				else if (type == Boolean.TYPE)
				{
					field.setBoolean(dst, field.getBoolean(src));
				}
				else if (type == Long.TYPE)
				{
					field.setLong(dst, field.getLong(src));
				}
				else if (type == Double.TYPE)
				{
					field.setDouble(dst, field.getDouble(src));
				}
				else if (type == Float.TYPE)
				{
					field.setFloat(dst, field.getFloat(src));
				}
				else if (type == Byte.TYPE)
				{
					field.setByte(dst, field.getByte(src));
				}
				else if (type == Short.TYPE)
				{
					field.setShort(dst, field.getShort(src));
				}		 
				else if (type == Character.TYPE)
				{	
					field.setChar(dst, field.getChar(src));
				}
				else if (byte[].class.isAssignableFrom(type))
				{
					// A null byte array in src leaves dst's field unchanged rather than setting it
					// to null.
					byte[] ar11 = (byte[])field.get(src);
					if (ar11 != null)
					{
						field.set(dst, new BArray(ar11).getBytes());				
					}
				}
				else 
				{
					Object o = field.get(src);

					// Strings are immutable, so the source reference is stored as is.
					if (o instanceof String)
					{
						field.set(dst, field.get(src));				
					}
					else if (o instanceof HashMap)
					{
						// Entries are put into dst's existing map, so dst must already hold a
						// non-null map; entries already in dst whose keys are not in src are kept.
						HashMap hm = (HashMap)o; 						
						HashMap dhm = (HashMap)field.get(dst);
						
						for (Object k : hm.keySet())
						{
							dhm.put(k, hm.get(k));
						}
					}
					else if (o instanceof pkt.field.values.struct.Struct)
					{						
						// Struct values get a new instance of the same concrete variant built from
						// the source's values, so dst never shares the struct object itself with
						// src.
						if (o instanceof pkt.field.values.struct.FullStruct)
						{
							pkt.field.values.struct.FullStruct ss1 = (pkt.field.values.struct.FullStruct)o;
								
							if (o instanceof pkt.field.values.struct.FullSolo)
								field.set(dst, new pkt.field.values.struct.FullSolo(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.FullAttr)
								field.set(dst, new pkt.field.values.struct.FullAttr(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.FullRow)
								field.set(dst, new pkt.field.values.struct.FullRow(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.FullCarry)
								field.set(dst, new pkt.field.values.struct.FullCarry(ss1.getValues()));
							else
								DJLog.assertFalse("Error! FullStruct 有問題,  struct="+o);
						}
						else if (o instanceof pkt.field.values.struct.SimpleStruct)
						{
							pkt.field.values.struct.SimpleStruct ss1 = (pkt.field.values.struct.SimpleStruct)o;
								
							if (o instanceof pkt.field.values.struct.SimpleSolo)
								field.set(dst, new pkt.field.values.struct.SimpleSolo(ss1.getValue()));
							else if (o instanceof pkt.field.values.struct.SimpleAttr)
								field.set(dst, new pkt.field.values.struct.SimpleAttr(ss1.getValue()));
							else if (o instanceof pkt.field.values.struct.SimpleRow)
								field.set(dst, new pkt.field.values.struct.SimpleRow(ss1.getValue()));
							else if (o instanceof pkt.field.values.struct.SimpleCarry)
								field.set(dst, new pkt.field.values.struct.SimpleCarry(ss1.getValue()));
							else
								DJLog.assertFalse("Error! FullStruct 有問題,  struct="+o);
						}
						else if (o instanceof pkt.field.values.struct.PartialStruct)
						{
							pkt.field.values.struct.PartialStruct ss1 = (pkt.field.values.struct.PartialStruct)o;
							
							if (o instanceof pkt.field.values.struct.PartialSolo)
								field.set(dst, new pkt.field.values.struct.PartialSolo(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.PartialAttr)
								field.set(dst, new pkt.field.values.struct.PartialAttr(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.PartialRow)
								field.set(dst, new pkt.field.values.struct.PartialRow(ss1.getValues()));
							else if (o instanceof pkt.field.values.struct.PartialCarry)
								field.set(dst, new pkt.field.values.struct.PartialCarry(ss1.getValues()));
							else
								DJLog.assertFalse("Error! FullStruct 有問題,  struct="+o);
						}					
						else
							DJLog.assertFalse("Error! StructField 有問題,  struct="+o);
					}
					else if (o instanceof MapFieldObject)
					{
						// The map object's own declared fields are copied first by recursion, then
						// its entries are put one by one into dst's map.
						duplicate(field.get(src), field.get(dst));
						
						MapFieldObject mfo = (MapFieldObject)o;
						MapFieldObject dmfo = (MapFieldObject)field.get(dst);
						
						for (Object key : mfo.keySet())
						{
							dmfo.put(key, mfo.get(key));
						}					
					}
					else if (o instanceof ArrayFieldObject)
					{
						ArrayFieldObject afo = (ArrayFieldObject)o;
						ArrayFieldObject dafo = (ArrayFieldObject)field.get(dst);
						
						// Elements are appended to dst's existing array, so dst's array should be
						// empty beforehand for an exact copy.
						int size = afo.size();
						for (int i=0; i<size; ++i)
						{
							Object ov = afo.get(i);
							// Boxed primitives and strings are immutable, so they are added as
							// shared references without a new instance.
							Class cls = ov.getClass();
							if (cls == Integer.TYPE || cls == Integer.class) // 特別優化許多基礎型態, 免得每個都要 new instance 
							{
								dafo.add(ov);
							}
							else if (cls == Boolean.TYPE || cls == Boolean.class)
							{
								dafo.add(ov);
							}							
							else if (cls == Long.TYPE || cls == Long.class)
							{
								dafo.add(ov);
							}
							else if (cls == Short.TYPE || cls == Short.class)
							{
								dafo.add(ov);
							}
							else if (cls == Byte.TYPE || cls == Byte.class)
							{
								dafo.add(ov);
							}
							else if (cls == Character.TYPE || cls == Character.class)
							{
								dafo.add(ov);
							}
							else if (cls == Double.TYPE || cls == Double.class)
							{
								dafo.add(ov);
							}
							else if (cls == Float.TYPE || cls == Float.class)
							{
								dafo.add(ov);
							}						
							else if (cls == String.class)
							{
								dafo.add(ov);
							}
							else if (cls == SimpleRow.class)
							{
								// Row elements are rebuilt from their value or values so dst gets
								// its own row object.
								SimpleRow ss1 = (SimpleRow)ov;
								
								Object v = ss1.getValue();								
								dafo.add(new SimpleRow(v));
							}
							else if (cls == FullRow.class)
							{
								FullRow ss1 = (FullRow)ov;
								
								Object[] v = ss1.getValues();								
								dafo.add(new FullRow(v));
							}
							else if (cls == PartialRow.class)
							{
								PartialRow ss1 = (PartialRow)ov;
								
								IntPairList v = ss1.getValues();								
								dafo.add(new PartialRow(v));
							}
							else
							{
								// Any other element type needs a public no-argument constructor;
								// it is created empty and filled by recursion.
								Object nobj = cls.newInstance(); // default constructor
								duplicate(ov, nobj);
								
								if (ov instanceof AlterFieldObject)
								{
									AlterFieldObject afobj = (AlterFieldObject)ov;
									AlterFieldObject nafobj = (AlterFieldObject)nobj;
									
									// Alter objects also need their current selection copied,
									// which duplicate alone does not do.
									BasePacket.duplicateSelectValue(afobj, nafobj);								
								}
								dafo.add(nobj);
							}
						}		
					}
					else if (o instanceof ArrayList)
					{
						// Same element rules as the array case above, appended to dst's existing
						// list, except rows have no special branch and go through the constructor
						// path.
						ArrayList al = (ArrayList)o;
						ArrayList dal = (ArrayList)field.get(dst);
						
						int size = al.size();
						for (int i=0; i<size; ++i)
						{
							Object ov = al.get(i);
							Class cls = ov.getClass();
							if (cls == Integer.TYPE || cls == Integer.class) // 特別優化許多基礎型態, 免得每個都要 new instance 
							{
								dal.add(ov);
							}
							else if (cls == Boolean.TYPE || cls == Boolean.class)
							{
								dal.add(ov);
							}							
							else if (cls == Long.TYPE || cls == Long.class)
							{
								dal.add(ov);
							}
							else if (cls == Short.TYPE || cls == Short.class)
							{
								dal.add(ov);
							}
							else if (cls == Byte.TYPE || cls == Byte.class)
							{
								dal.add(ov);
							}
							else if (cls == Character.TYPE || cls == Character.class)
							{
								dal.add(ov);
							}
							else if (cls == Double.TYPE || cls == Double.class)
							{
								dal.add(ov);
							}
							else if (cls == Float.TYPE || cls == Float.class)
							{
								dal.add(ov);
							}						
							else if (cls == String.class)
							{
								dal.add(ov);
							}
							else
							{
								Object nobj = cls.newInstance(); // default constructor
								duplicate(ov, nobj);
								if (ov instanceof AlterFieldObject)
								{
									AlterFieldObject afobj = (AlterFieldObject)ov;
									AlterFieldObject nafobj = (AlterFieldObject)nobj;
									
									BasePacket.duplicateSelectValue(afobj, nafobj);								
								}							
								dal.add(nobj);
							}
						}							
					}
					else if (o instanceof AlterFieldObject)
					{
						// dst must already hold an alter object; its fields are copied by
						// recursion and then its selection is copied.
						AlterFieldObject afobj = (AlterFieldObject)o;
						AlterFieldObject dafobj = (AlterFieldObject)field.get(dst);
												
						duplicate(afobj, dafobj);
						BasePacket.duplicateSelectValue(afobj, dafobj);
					}		
					else
					{
						Object ov = field.get(src);
						
						// A null source reference is copied as null, clearing whatever dst held.
						if (ov == null) // 避免 null NG
						{
							field.set(dst, null);
						}
						else
						{
							// dst's existing object is reused when present; otherwise one is
							// created with the no-argument constructor and stored before its
							// fields are copied.
							Object osrc = field.get(dst);
							if (osrc == null)
							{
								osrc = ov.getClass().newInstance();
								field.set(dst, osrc);
							}
							
							duplicate(ov, osrc);
						}
					}
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// A reflective failure stops the copy at the current field; fields already handled
			// stay copied in dst.
			DJLog.assertException(e);
		}
		catch (InstantiationException e)
		{
			DJLog.assertException(e);
		}		
	}
	
	/**
	 * Creates an instance of src's runtime class with its no-argument constructor, then fills it
	 * with duplicate.
	 */
	static Object cloneObject(Object src)
	{
		try
		{
			Object copy = src.getClass().newInstance();
			duplicate(src, copy);
			return copy;
		}
		catch (IllegalAccessException e)
		{
			DJLog.assertException(e);
		}
		catch (InstantiationException e)
		{
			DJLog.assertException(e);
		}			
		// Returns null only when construction or field access failed and was logged.
		return null;
	}	
}
