/*
 * write and writeAll call OutputStream.write(byte[], int, int) through a Method cached when the
 * class loads. Every exception, IOExceptions from the stream included, is logged and swallowed, so
 * callers such as copyStream, saveFile and GzipCodec.gzip go on without seeing write failures.
 */
package dj.util;

import java.io.OutputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputStreamUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(OutputStreamUtil.class);

	private static Method mMethod1=null,mMethod2=null;
	static{
		try {
			mMethod1=OutputStream.class.getMethod("write", new Class<?>[]{byte[].class,int.class, int.class});
		} catch (Exception e) {
			logger.error("{}",e.getLocalizedMessage());
		}
	}
	
	public static void write(OutputStream os,byte[] data,int off,int len){
		try {
			mMethod1.invoke(os,data,off,len);
		} catch (Exception e) {
			logger.error("write {}",e.getLocalizedMessage());
		}
	}
	public static void writeAll(OutputStream os,byte[] data){
		try {
			mMethod1.invoke(os,data,0,data.length);
		} catch (Exception e) {
			logger.error("write {}",e.getLocalizedMessage());
		}
	}
}
