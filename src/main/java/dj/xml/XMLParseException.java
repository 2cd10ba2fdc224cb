/*
 * Checked exception for XML that cannot be read, made from a message or from the exception that
 * caused it.
 */
package dj.xml;

/**
 * XML that cannot be read.
 */
public class XMLParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLParseException(String msg) {
		super(msg);
	}

	public XMLParseException(Throwable cause) {
		super(cause);
	}
}
