/*
 * Wraps a W3C DOM document parsed from a string, byte array or file, and gives lookup and editing
 * by tag name, with enum overloads that pass the constant's name. Byte input first goes through
 * getEncoding, which reads the encoding from the XML prolog so the bytes can be decoded before
 * XmlUtil parses the text. A missing tag comes back as an empty Tag rather than null, so content
 * getters yield null or the given default. The tree is written back to a file or string with a
 * default Transformer.
 */
package dj.xml.tag;

import dj.util.FileUtil;
import dj.util.StringUtil;
import dj.xml.XMLParseException;
import dj.xml.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Doc {
	Document m_doc;

	public Doc(Document doc) {
		m_doc = doc;
	}

	public Doc(String xml) throws XMLParseException {
		try {
			m_doc = XmlUtil.parseXml(xml);
		} catch (IOException e) {
			throw new XMLParseException(e);
		} catch (SAXException e) {
			throw new XMLParseException(e);
		} catch (ParserConfigurationException e) {
			throw new XMLParseException(e);
		}
	}

	public static Doc parseBytes(byte[] data) throws XMLParseException {
		try {
			String encoding = getEncoding(data);
			// The decoded text is trimmed so whitespace before the prolog does not reach the
			// parser; parseFile does not trim.
			String xml = new String(data, encoding).trim();
			return new Doc(xml);
		} catch (UnsupportedEncodingException e) {
			throw new XMLParseException(e);
		}
	}

	public static Doc parseFile(String filename) throws XMLParseException {
		try {
			byte[] data = FileUtil.loadBytes(filename);
			if (data != null) {
				// Java matches charset names without regard to case, so upper-casing does not
				// change the decoder chosen; an unknown name still raises
				// UnsupportedEncodingException, rewrapped below.
				String charset = getEncoding(data).toUpperCase();
				String xml = new String(data, charset);
				return new Doc(xml);
			} else {
				throw new XMLParseException("File not found: " + filename);
			}
		} catch (UnsupportedEncodingException e) {
			throw new XMLParseException(e);
		}
	}

	/**
	 * getElementsByTagName searches the whole document in document order, so the Tags holds every
	 * match at any depth.
	 */
	public Tags getTags(String tagName) {
		NodeList nl = m_doc.getElementsByTagName(tagName);
		return new Tags(nl);
	}

	public Tags getTags(Enum variable) {
		return getTags(variable.name());
	}

	/**
	 * Returns the first match, or an empty Tag when there is none, because Tags.get returns a new
	 * empty Tag for an index past the end.
	 */
	public Tag getTag(String tagName) {
		return getTags(tagName).get(0);
	}

	public Tag getTag(Enum variable) {
		return getTag(variable.name());
	}

	/**
	 * For a missing tag this is null, since the empty Tag has no element.
	 */
	public String getTagContent(String tagName) {
		return getTag(tagName).getTextContent();
	}

	public void setTagContent(String tagName, String content) {
		Tag tag = getTag(tagName);
		if (tag != null) {
			tag.setContent(content);
		}
	}

	public void setTagContent(String tagName, int content) {
		Tag tag = getTag(tagName);
		if (tag != null) {
			tag.setContent(content);
		}
	}

	public String getTagContent(Enum n) {
		return getTagContent(n.name());
	}

	/**
	 * Only a missing tag gives the default; present but non-numeric text, including an empty
	 * element, makes parseInt throw NumberFormatException.
	 */
	public int getTagIntContent(String tagName, int defaultValue) {
		String s = getTagContent(tagName);
		if (s == null) {
			return defaultValue;
		} else {
			return Integer.parseInt(s);
		}
	}

	public int getTagIntContent(Enum variable, int defaultValue) {
		return getTagIntContent(variable.name(), defaultValue);
	}

	public String getTagStringContent(String tagName, String defaultValue) {
		String temp = getTagContent(tagName);
		if (temp == null) {
			return defaultValue;
		} else {
			return temp;
		}
	}

	public String getTagStringContent(Enum variable, String defaultValue) {
		return getTagStringContent(variable.name(), defaultValue);
	}

	/**
	 * Any failure, such as an unwritable path, is printed and reported as false rather than
	 * thrown.
	 */
	public boolean saveFile(String filename) {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(m_doc);
			transformer.transform(source, new StreamResult(new File(filename)));
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public String toXmlString() {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(m_doc);
			StringWriter writer = new StringWriter();
			transformer.transform(source, new StreamResult(writer));
			return writer.getBuffer().toString();
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Decodes the bytes with the platform default charset only to find the first prolog, then
	 * splits it on single spaces and looks for a token starting with encoding= and a quote. For
	 * encoding="ISO-8859-1", substring(9) drops the nine characters of encoding= and leaves the
	 * quoted value for trimming. No prolog, or no matching token, such as one written with spaces
	 * around the equals sign, yields UTF-8.
	 */
	static String getEncoding(byte[] xmlBytes) {
		String ls_xml = new String(xmlBytes);
		int i_begin = ls_xml.indexOf("<?");
		int i_end = ls_xml.indexOf("?>");
		if (i_begin < 0) {
			return "UTF-8";
		}
		i_begin += 2;
		String ls_prolog = ls_xml.substring(i_begin, i_end).trim();
		String as_prologs[] = ls_prolog.split(" ");
		for (String as_prolog : as_prologs) {
			as_prolog = as_prolog.trim();
			if (as_prolog.startsWith("encoding=" + "\"")) {
				return StringUtil.trimQuote(as_prolog.substring(9));
			}
			if (as_prolog.startsWith("encoding=" + "'")) {
				return StringUtil.trimSurround(as_prolog.substring(9), '\'');
			}
		}
		return "UTF-8";
	}

}
