/*
 * A mutable element tree node; the name is fixed at construction, while attributes and children
 * change through the returned live collections and the text through its setter.
 */
package com.velneria.timapi.protocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a SIXml document: its name with prefix, its attributes in the order they were
 * set, its child elements and its text. XmlReader builds these trees and XmlWriter writes them.
 */
public class XmlNode {

	private final String name;
	/**
	 * LinkedHashMap keeps attributes in insertion order, and setting a key again replaces its
	 * value in its first place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<XmlNode> children = new ArrayList<XmlNode>();
	/**
	 * Starts empty rather than null, so reading text never needs a null check unless a caller sets
	 * null.
	 */
	private String textContent = "";

	public XmlNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public List<XmlNode> getChildren() {
		return children;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

}
