/*
 * Holds a fixed-length array of Tag wrappers built from a DOM NodeList, a Node array or other
 * Tags, keeping only Element nodes so text and comment nodes are dropped. Callers read it by
 * index, iterate it, or scan it for the first tag whose attribute equals a key.
 */
package dj.xml.tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tags implements Iterable<Tag> {
	Tag[] m_aTag;

	Tags() {
		m_aTag = new Tag[0];
	}

	Tags(NodeList nl) {
		List<Tag> lists = new ArrayList<Tag>();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				lists.add(new Tag((Element) node));
			}
		}
		m_aTag = lists.toArray(new Tag[0]);
	}

	Tags(Node[] nodes) {
		List<Tag> lists = new ArrayList<Tag>();
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			if (node instanceof Element) {
				lists.add(new Tag((Element) node));
			}
		}
		m_aTag = lists.toArray(new Tag[0]);
	}

	Tags(Tag[] tags) {
		m_aTag = new Tag[tags.length];
		for (int i = 0; i < m_aTag.length; i++) {
			m_aTag[i] = new Tag(tags[i]);
		}
	}

	public int size() {
		return m_aTag.length;
	}

	/**
	 * An index at or past the end gives an empty Tag instead of an exception; a negative index
	 * still throws ArrayIndexOutOfBoundsException.
	 */
	public Tag get(int n) {
		if (n < m_aTag.length) {
			return m_aTag[n];
		} else {
			return new Tag();
		}
	}

	public Tag get_byAttr(String attrName, String value) {
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			String attr = tag.getAttr(attrName);
			if (attr != null && attr.equals(value)) {
				return tag;
			}
		}
		return null;
	}

	public String getMappingAttr(String keyAttrName, String key, String valueAttrName) {
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			String attr = tag.getAttr(keyAttrName);
			if (attr != null && attr.equals(key)) {
				return tag.getAttr(valueAttrName);
			}
		}
		return null;
	}

	/**
	 * Returns the default only when no tag has the key; if the matching tag lacks the value
	 * attribute, parseInt(null) throws NumberFormatException.
	 */
	public int getMappingIntAttr(String keyAttrName, String key, String valueAttrName, int defaultValue) {
		for (int i = 0; i < m_aTag.length; i++) {
			Tag tag = m_aTag[i];
			String attr = tag.getAttr(keyAttrName);
			if (attr != null && attr.equals(key)) {
				return Integer.parseInt(tag.getAttr(valueAttrName));
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the internal array itself, so writes to it change this Tags.
	 */
	public Tag[] getTags() {
		return m_aTag;
	}

	private class InnerIterator implements Iterator<Tag> {
		int m_nIndex;
		Tag[] m_aTagNow;

		InnerIterator() {
			m_nIndex = 0;
			// Takes the array reference at creation; remove does nothing.
			m_aTagNow = m_aTag;
		}

		public boolean hasNext() {
			return m_nIndex < m_aTagNow.length;
		}

		public Tag next() {
			return m_aTagNow[m_nIndex++];
		}

		public void remove() {
		}

	}

	@Override
	public Iterator<Tag> iterator() {
		return new InnerIterator();
	}

}
