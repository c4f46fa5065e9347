/*
 * Base for objects that map to SIXML elements: subclasses build an XmlNode in toXmlNode and read
 * parsed nodes through these helpers, which look up attributes and children by name or append text
 * children.
 */
package com.velneria.timapi.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class SixmlContainer {

	public SixmlContainer() {
	}

	public SixmlContainer(SixmlContainer parent) {
	}

	protected boolean xmlHasAttribute(XmlNode parent, String attributeName) {
		return parent.getAttributes().containsKey(attributeName);
	}

	protected boolean xmlHasChild(XmlNode parent, String childName) {
		for (XmlNode child : parent.getChildren()) {
			if (child.getName().equals(childName)) {
				return true;
			}
		}
		return false;
	}

	protected String xmlGetAttribute(XmlNode parent, String attributeName) {
		return parent.getAttributes().get(attributeName);
	}

	/**
	 * Returns the first matching child and throws NoSuchElementException when none exists; use
	 * xmlHasChild first for optional elements or xmlGetChildren for repeated ones.
	 */
	protected XmlNode xmlGetChild(XmlNode parent, String childName) {
		for (XmlNode child : parent.getChildren()) {
			if (child.getName().equals(childName)) {
				return child;
			}
		}
		throw new NoSuchElementException();
	}

	protected List<XmlNode> xmlGetChildren(XmlNode parent, String childName) {
		// Keeps document order and returns an empty list, not an exception, when nothing matches.
		List<XmlNode> result = new ArrayList<XmlNode>();
		for (XmlNode child : parent.getChildren()) {
			if (child.getName().equals(childName)) {
				result.add(child);
			}
		}
		return result;
	}

	protected void xmlSetAttribute(XmlNode parent, String attributeName, String attributeValue) {
		// put replaces any earlier value stored under the same attribute name.
		parent.getAttributes().put(attributeName, attributeValue);
	}

	protected void xmlAddChild(XmlNode parent, String childName, String childValue) {
		XmlNode node = new XmlNode(childName);
		node.setTextContent(childValue);
		parent.getChildren().add(node);
	}

	protected void xmlAddChild(XmlNode parent, String childName, SixmlContainer container) {
		parent.getChildren().add(container.toXmlNode());
	}

	public abstract XmlNode toXmlNode();
	
}
