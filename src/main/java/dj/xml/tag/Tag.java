/*
 * Wraps one DOM Element and reads its name, attributes and text, or finds elements below it. A Tag
 * whose element is null stands for a missing element: every getter then returns null, a default or
 * an empty Tags, and setters do nothing, which lets lookups chain without null checks.
 */
package dj.xml.tag;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Tag {
	Element m_element;

	Tag() {
		m_element = null;
	}

	Tag(Element e) {
		m_element = e;
	}

	/**
	 * Shares the same Element, so edits through either Tag affect the same node.
	 */
	Tag(Tag t) {
		m_element = t.m_element;
	}

	public boolean isEmpty() {
		return m_element == null;
	}

	/**
	 * A missing or empty attribute gives the default; any other non-numeric text makes parseInt
	 * throw NumberFormatException.
	 */
	public int getIntAttr(String attrName, int defaultValue) {
		String val = getAttr(attrName);
		if (val == null || val.equals("")) {
			return defaultValue;
		} else {
			return Integer.parseInt(val);
		}
	}

	public int getIntAttr(Enum variable, int defaultValue) {
		return getIntAttr(variable.name(), defaultValue);
	}

	public String getAttr(String attrName) {
		String str;
		if (m_element != null) {
			Attr attr = m_element.getAttributeNode(attrName);
			if (attr == null) {
				return null;
			}
			str = attr.getValue();
		} else {
			str = null;
		}
		return str;
	}

	public String getAttr(Enum variable) {
		return getAttr(variable.name());
	}

	public String[] getAttrs() {
		if (m_element != null) {
			NamedNodeMap nnm = m_element.getAttributes();
			int n = nnm.getLength();
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				names[i] = nnm.item(i).getNodeName();
			}
			return names;
		}
		return null;
	}

	public String getName() {
		if (m_element != null) {
			return m_element.getTagName();
		} else {
			return null;
		}
	}

	/**
	 * Matches descendants at any depth, unlike children, which only looks at direct child
	 * elements.
	 */
	public Tags getTags(String name) {
		if (m_element != null) {
			return new Tags(m_element.getElementsByTagName(name));
		} else {
			return new Tags();
		}
	}

	public Tags getTags(Enum name) {
		return getTags(name.name());
	}

	public Tag getTag(String name) {
		return getTags(name).get(0);
	}

	public Tag getTag(Enum name) {
		return getTag(name.name());
	}

	public Tags children() {
		if (m_element == null) {
			return new Tags();
		}
		NodeList nl = m_element.getChildNodes();
		return new Tags(nl);
	}

	public Tags children(String name) {
		Tags tags0 = children();
		List<Tag> list = new ArrayList<Tag>();
		for (Tag tag : tags0) {
			// Name comparison ignores case, so children("item") also returns ITEM elements.
			if (tag.getName().equalsIgnoreCase(name)) {
				list.add(tag);
			}
		}
		return new Tags(list.toArray(new Tag[0]));
	}

	public Tags children(Enum name) {
		return children(name.name());
	}

	@Override
	public String toString() {
		if (m_element != null) {
			return getName() + " " + m_element.getNodeValue();
		} else {
			return null;
		}
	}

	public String getTextContent() {
		if (m_element != null) {
			// Reads and writes lock on the shared Element, so threads going through these two
			// methods on the same node do not interleave.
			synchronized (m_element) {
				return m_element.getTextContent();
			}

		} else {
			return null;
		}
	}

	/**
	 * A null content is ignored; otherwise setTextContent replaces all of the element's children
	 * with one text node.
	 */
	public void setContent(String content) {
		if (content == null) {
			return;
		}
		if (m_element != null) {
			synchronized (m_element) {
				m_element.setTextContent(content);
			}
		}
	}

	public void setContent(int content) {
		setContent(Integer.toString(content));
	}

}
