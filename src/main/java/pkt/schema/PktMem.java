/*
 * Reads the name, type and value of a reflective member that is either a field or a method, so
 * callers can treat the two alike; any other kind of member yields null.
 */
package pkt.schema;

import dj.logger.DJLog;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PktMem {

	static public String getMemberName( AccessibleObject mb ) {
		if( (mb instanceof Method) ) {
			return ((Method)mb).getName();
		} else if( (mb instanceof Field) ) {
			return ((Field)mb).getName();
		} else {
			return null;
		}
	}

	/**
	 * For a method this is its return type, which matches the value that getMemberValue gets by
	 * calling it.
	 */
	static public Class<?> getMemberClass( AccessibleObject mb ) {
		if( (mb instanceof Method) ) {
			return ((Method)mb).getReturnType();
		} else if( (mb instanceof Field) ) {
			return ((Field)mb).getType();
		} else {
			return null;
		}
	}

	/**
	 * A method is invoked with no arguments. Reflection failures are passed to
	 * DJLog.assertException, and then null is returned.
	 */
	static public Object getMemberValue( Object obj, AccessibleObject mb ) {
		try {
			if( (mb instanceof Field) ) {
				return ((Field)mb).get( obj );
			} else if( (mb instanceof Method) ) {
				return ((Method)mb).invoke( obj );
			} else {
				return null;
			}
		} catch (IllegalArgumentException e) {
			DJLog.assertException( e );
		} catch (IllegalAccessException e) {
			DJLog.assertException( e );
		} catch (InvocationTargetException e) {
			DJLog.assertException( e );
		}
		return null;
	}


}
