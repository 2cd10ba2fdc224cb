/*
 * Builds DESedeKeySpec objects through a constructor looked up once by reflection in the static
 * initializer. newInstance logs any failure and returns null. That includes a failed lookup that
 * left the constructor null, and a key shorter than the 24 bytes DESedeKeySpec requires.
 */
package dj.util;

import java.lang.reflect.Constructor;

import javax.crypto.spec.DESedeKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DESedeKeySpecUtil {
	final static private Logger logger = LoggerFactory.getLogger(DESedeKeySpecUtil.class);	

	private static Constructor constructor = null;
	
	static {
		try {
			constructor = DESedeKeySpec.class.getConstructor(byte[].class);
		} catch (Exception e) {
			logger.error("{}", e.getLocalizedMessage());
		}
	}
	
	public static Object newInstance(byte[] key) {
		try {
			return constructor.newInstance(key);
		} catch (Exception e) {
			logger.error("new DESedeKeySpec error {}", e.getLocalizedMessage());
		}
		return null;
	}
}
