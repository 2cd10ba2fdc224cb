/*
 * Holds one public value and exposes its reflective Field, found by the name
 * getSelectJavaFieldName returns.
 */
package pkt.fields;

import dj.logger.DJLog;

import java.io.Serializable;
import java.lang.reflect.Field;

public class AlterFieldObject implements Serializable
{
	// 修改的具体值
	public Object m_objSelect;
	
	public Object getSelect()
	{
		return m_objSelect;
	}
	
	//根据JavaField得修改的具体值
	public static Field getSelectJavaField()
	{
		try
		{
			return AlterFieldObject.class.getDeclaredField(getSelectJavaFieldName());
		} 
		catch (NoSuchFieldException e)
		{
			DJLog.assertException(e);
			// Null is returned after logging when that name matches no declared field.
			return null;
		}
	}

	//返回JavaField得修改的具体值
	public static String getSelectJavaFieldName() 
	{
		return "m_objSelect";
	}
	
}
