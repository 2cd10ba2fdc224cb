/*
 * ro calls readObject through a Method looked up once when the class loads and casts the result
 * unchecked, so a wrong type fails only where the caller uses it. Any failure, end of stream
 * included, is logged and gives null.
 */
package dj.util;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectInputStreamUtil {

	private static final Logger logger = LoggerFactory.getLogger(ObjectInputStreamUtil.class);
	
	private static Method mMethod1=null;
	
	
	static{
		try {
			mMethod1= ObjectInputStream.class.getMethod("readObject");
		} catch (Exception e) {
			logger.error("{}",e.getLocalizedMessage());
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T ro(ObjectInputStream in){
		try {
			return (T)mMethod1.invoke(in);
		} catch (Exception e) {
			logger.error("readObject {}",e.getLocalizedMessage());
			return null;
		}
	}
	
}
